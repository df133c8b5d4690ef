package com.pelrevik.optquest;

/**
 * Defines an arc connecting two neural net nodes.<br><br>
 */
public class COptNeuralNetArc {

    
	/**
	 * Create an Arc Object
	 */
	public COptNeuralNetArc() {
	}
	
	/**
	 * 
	 * @param n 			number of arc
	 * @param fromNode 		number of node
	 * @param toNode		number of node
	 * @param weight		weight of arc
	 */
	public COptNeuralNetArc(int n, int fromNode, int toNode, double weight) {   					
		// Only node numbers are stored here. The package-visible fromNodeRef and toNodeRef stay
		// null in this class.
		this.fromNodeNumber = fromNode;
		this.toNodeNumber = toNode;
		this.weight = weight;
		arcNumber = n;
		// A new arc starts free: neither the user flag nor the system flag fixes its weight.
		userFixed = false;	
		fixed = false;
	}
	
	/**
	 * Get arc number
	 * @return arc number for this arc
	 */
	public int GetArcNumber() {
		return arcNumber;
	}
	
	/**
	 * Get the number of the node this arc leads to
	 * @return number of the destination node
	 */
	public int GetToNodeNumber() {
		return toNodeNumber;
	}
	
	/**
	 * Get the number of the node this arc starts from
	 * @return number of the source node
	 */
	public int GetFromNodeNumber() {
		return fromNodeNumber;
	}	
	
	/**
	 * Get the weight
	 * @return weight
	 */
	public double GetWeight() {
		return weight;
	}
	
	/**
	 * Sets the weight.
	 * 
	 * @param w		weight value
	 */
	public void SetWeight(double w) {
		weight = w;
	}
	
	/** 
	 * Fixes the weight of this arc to its current value.
	 * 
	 * @param fix	false if the weight can change, true if it should stay fixed.
	 */
	public void FixNodeByUser(boolean fix) {
		// Only sets the user flag; the weight itself is not touched. The system flag from setFixed
		// is independent of it.
		userFixed = fix;
	}
	
	/** 
	 * Returns whether the weight has been fixed by the user to its current value.
	 * 
	 * @return 		false if the weight can change, true if fixed.
	 */	
	public boolean IsFixedByUser() {
		return userFixed;
	}
	
	/*
	 * Set this arc as fixed.
	 * @param fix fixed
	 */
	void setFixed(boolean fix) {
		fixed = fix;
	}
	
	/*
	 * Is this arc fixed.
	 */
	boolean getFixed() {
		return fixed;
	}
	
	/*
	 * Is any kind of fixing occurring.
	 * @return true if any fixing is occurring.
	 */
	boolean isAnyFixed() {
		// The weight counts as fixed if either flag is set. Clearing one flag leaves the other in
		// force.
		if (userFixed || fixed) {
			return true;
		}
		else
			return false;
	}	
	
	
	private int arcNumber;						// arc number
	private double weight;						// weight
	private int toNodeNumber;					// node number
	private int fromNodeNumber;					// node number
	private boolean userFixed;                  // is the weight fixed by the user
	private boolean fixed;                      // is the weight fixed by the system

	//For internal use only
	void incrementCount() {count++;}	
	/**
	 * Rises by one per incrementCount() call and is never reset in this class.
	 */
	private int count = 0;
	COptNeuralNetNode fromNodeRef = null;
	COptNeuralNetNode toNodeRef = null;
}
