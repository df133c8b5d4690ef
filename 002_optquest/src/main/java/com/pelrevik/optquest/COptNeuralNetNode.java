package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * Defines a node in the neural network. Each node has a type, a level,
 * an activation function and optional scaling of its input values.
 */
public class COptNeuralNetNode {

	/** 
	 * Create a new NN node
	 */
	public COptNeuralNetNode() {
		// Type, number and level stay 0 here. Type 0 matches no node type constant, so
		// nodeTypeToString gives an empty string until SetType is called.
		activationFunction = DEFAULTACTIVATION;		
	}
	
	/**
	 * Create a new neural network node
	 * 
	 * @param type			define the NN type.
	 * @param nodeNumber	number of node
	 * @param level			level
	 */
	public COptNeuralNetNode(int type, int nodeNumber, int level) {
		this.type = type;
		this.nodeNumber = nodeNumber;
		this.level = level;
		activationFunction = DEFAULTACTIVATION;
	}
	
	public void SetNodeNumber(int n) {
		nodeNumber = n;
	}
	
	public int GetNodeNumber() {
		return nodeNumber;
	}
	
	public void SetLevel(int l) {
		level = l;
	}
	
	public int GetLevel() {
		return level;
	}
	
	/**
	 * Set the node type
	 * @param type 		node type
	 */
	public void SetType(int type) {
		this.type = type;
	}
	
	/**
	 * Get the node type
	 * @return type 		node type
	 */	
	public int GetType() {
		return type;
	}
	
	/**
	 * Set the activation function type
	 * @param type 		activation function type
	 */
	public void SetActivationFunction(int type) {
		activationFunction = type;
	}

	/**
	 * Get the activation function type
	 * @return activation function type
	 */	
	public int GetActivationFunction() {
		return activationFunction;
	}

	/** 
	 * Sets the range used to scale the input values of this node and
	 * marks the node as scaled.
	 * 
	 * @param minimumScale	the minimum value expected for this node
	 * @param maximumScale  the maximum value expected for this node
	 */
	public void SetScale(double minimumScale, double maximumScale) {
		this.minimumScale = minimumScale;
		this.maximumScale = maximumScale;
		// Any call marks the node as scaled, and nothing in this class clears that flag again.
		scaled = true;
	}	
	
	/** 
	 * Return true if the node input values are scaled.
	 * 
	 * @return true if values scaled, false otherwise
	 */	
	public boolean IsScaled() {
		return scaled;
	}	
	
	/** 
	 * Get the minimum scale.
	 * 
	 * @return double minimum scale
	 */	
	public double GetMinimumScale() {
		return minimumScale;
	}

	/** 
	 * Get the maximum scale.
	 * 
	 * @return double maximum scale
	 */	
	public double GetMaximumScale() {
		return maximumScale;
	}	
	
	/**
	 * Format for a node type
	 * @param type
	 * @return String node type
	 */
	static String nodeTypeToString (int type) {
		// Only the four valid node types map to names. BADNODE and any other value give an empty
		// string, which nodeTypeFromString turns into BADNODE.
		if (type == INPUTNODE) {
			return STRING_TYPEINPUT;
		}
		else if (type == BIASNODE) {
			return STRING_TYPEBIAS;
		}
		else if (type == SUMNODE) {
			return STRING_TYPESUM;
		}		
		else if (type == PRODUCTNODE) {
			return STRING_TYPEPRODUCT;
		}		
		return "";
	}

	/**
	 * How to compute node type from string
	 * @param t String representation of node type
	 * @return Type
	 */
	static int nodeTypeFromString(String t) {
		// The match is exact and case sensitive, and t must not be null. Unknown text yields
		// BADNODE rather than an exception.
		if (t.equals(STRING_TYPEINPUT) ){
			return INPUTNODE;
		}
		else if (t.equals(STRING_TYPEBIAS) ){
			return BIASNODE;
		}
		else if (t.equals(STRING_TYPESUM) ){
			return SUMNODE;
		}
		else if (t.equals(STRING_TYPEPRODUCT) ){
			return PRODUCTNODE;
		}
		//else assume bad node type
		return BADNODE;
	}

	/**
	 * How to format an activation function type
	 * @param type Activation function type
	 * @return String representation
	 */
	static String activationToString (int type) {
		// Round-trips with activationFromString for the five valid types only. BADACTIVATION and
		// any other value give an empty string.
		if (type == IDENTITYACTIVATION) {
			return STRING_ACTIVATIONIDENTITY;
		}
		else if (type == DEFAULTACTIVATION) {
			return STRING_ACTIVATIONDEFAULT;
		}		
		else if (type == SIGMOID01ACTIVATION) {
			return STRING_ACTIVATION01;
		}	
		else if (type == SIGMOIDNEG11ACTIVATION) {
			return STRING_ACTIVATIONMINUS11;
		}		
		else if (type == BINARYACTIVATION) {
			return STRING_ACTIVATIONBINARY;
		}			
		return "";
	}	
	
	/**
	 * How to compute activation function from a String
	 * @param a String representation
	 * @return activation function type
	 */
	static int activationFromString(String a) {
		// The match is exact and case sensitive. Unknown text gives BADACTIVATION (-1), which lies
		// outside the valid range 1 to 5.
		if (a.equals(STRING_ACTIVATIONIDENTITY) ){
			return IDENTITYACTIVATION;
		}
		else if (a.equals(STRING_ACTIVATIONDEFAULT) ){
			return DEFAULTACTIVATION;
		}
		else if (a.equals(STRING_ACTIVATION01) ){
			return SIGMOID01ACTIVATION;
		}
		else if (a.equals(STRING_ACTIVATIONMINUS11) ){
			return SIGMOIDNEG11ACTIVATION;
		}
		else if (a.equals(STRING_ACTIVATIONBINARY) ){
			return BINARYACTIVATION;
		}		
		//else assume bad 
		return BADACTIVATION;		
	}	
	
	/**
	 * Package-visible lists of the arcs ending at and starting from this node. Nothing in this
	 * class fills or reads them.
	 */
	ArrayList<COptNeuralNetArc> incomingArcs = new ArrayList<COptNeuralNetArc>();
	ArrayList<COptNeuralNetArc> outgoingArcs = new ArrayList<COptNeuralNetArc>();
	
	private int nodeNumber;						// node number
	private int level;							// level
	private int type;							// type
	private int activationFunction;				// activation function
	
	/**
	 * Package-visible working values that nothing in this class sets or reads.
	 */
	double firstValue;
	double secondValue;
	double thirdValue;
	
	private boolean scaled = false;
	/**
	 * Until SetScale is called, the range is 0 to 1 and IsScaled() returns false.
	 */
	private double minimumScale = 0;
	private double maximumScale = 1;	
	
	/**
	 * Threshold for the binary activation, defaulting to 0.5. SetBinaryCutOff accepts any value.
	 */
	double binaryCutOff = .5;

	/**
	 * Set a binary value to be used in the binary activation function.
	 */
	public void SetBinaryCutOff(double d) {
		binaryCutOff = d;
	}
	
	/**
	 * Get a binary value to be used in the binary activation function.
	 */
	public double GetBinaryCutOff() {
		return binaryCutOff;
	}	
	
	/** Input node */
	public static final int INPUTNODE = 1;
	/** Bias node */
	public static final int BIASNODE = 2;
	/** Sum node */
	public static final int SUMNODE = 3;
	/** Product node */
	public static final int PRODUCTNODE = 4;
	/** bad Node type */
	public static final int BADNODE = 5;
	
	/** String representation of INPUTNODE */
	public static final String STRING_TYPEINPUT = "INPUTNODE";
	/** String representation of BIASNODE */
	public static final String STRING_TYPEBIAS = "BIASNODE";
	/** String representation of SUMNODE */
	public static final String STRING_TYPESUM = "SUMNODE";
	/** String representation of PRODUCTNODE */
	public static final String STRING_TYPEPRODUCT = "PRODUCTNODE";
	
	/** Bad activation - internal use only */
	public static final int BADACTIVATION = -1;
	/** If nothing given, use default activation */
	public static final int DEFAULTACTIVATION = 1;
	/** Sigmoid function bounded between 0 and 1 */
	public static final int SIGMOID01ACTIVATION = 2;
	/** Sigmoid function bounded between -1 and 1 */
	public static final int SIGMOIDNEG11ACTIVATION = 3;
	/** Identity function */
	public static final int IDENTITYACTIVATION = 4;
	/** 0 or 1 are the output values */
	public static final int BINARYACTIVATION = 5;
		
	/** String representation of DEFAULTACTIVATION */
	public static final String STRING_ACTIVATIONDEFAULT = "DEFAULT";
	/** String representation of SIGMOID01ACTIVATION */
	public static final String STRING_ACTIVATION01 = "SIGMOIDZEROONE";
	/** String representation of SIGMOIDNEG11ACTIVATION */
	public static final String STRING_ACTIVATIONMINUS11 = "SIGMOIDMINUSONEONE";
	/** String representation of IDENTITYACTIVATION */
	public static final String STRING_ACTIVATIONIDENTITY = "IDENTITY";
	/** String representation of BINARYACTIVATION */
	public static final String STRING_ACTIVATIONBINARY = "BINARY";
}
