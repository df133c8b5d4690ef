package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * This class defines objective function getObjective() = c<sub>0</sub>x<sub>0</sub>+...+c<sub>n</sub>x<sub>n</sub>. To maximize revenue of two new products with unit values UV1 and UV2, for example:
 * 
 * <pre>
 * COptQuestObjectiveFunction objective = new COptQuestObjectiveFunction();
 * objective.SetMaximize();
 * objective.AddVariable(production1, UV1);
 * objective.AddVariable(production2, UV2);
 * myModel.AddObjective(objective);
 * </pre>
 */
public class COptQuestObjectiveFunction extends COptQuestSingleObjective {

	/**
	 * The variables list and the coefficients list run in parallel; index i in one always pairs
	 * with index i in the other.
	 */
	private ArrayList<COptQuestVariable> variables = new ArrayList<COptQuestVariable>();
	private ArrayList<Double> coefficients = new ArrayList<Double>();

	public COptQuestObjectiveFunction() {
		super();
	}

	public COptQuestObjectiveFunction(String name) {
		super(name);
	}

    /**
     * Add a variable to linear objective function with a specified coefficient.
     * If the variable is already present, the coefficient is added to its current one.
     */
    public void AddVariable(COptQuestVariable var, double coeff) {
		// The match is by reference, not equals, so each variable object holds at most one slot.
		// Adding x with 2 and then x with 3 leaves one term, x with 5.
		for (int i = 0; i < variables.size(); i++) {
			if (var == variables.get(i)) {
				this.setCoefficient(i, coeff + this.GetCoefficientAt(i));
				return;
			}
		}
		variables.add(var);
		coefficients.add(coeff);    	
    	setChanged(true);
    }

    /**
     * Change the coefficient in this objective function for the
     * specified variable to the specified value.
     * @param var
     * @param value
     */
	public void ChangeVariableCoefficient(COptQuestVariable var, double value) {
		// The whole list is scanned and the objective is marked changed even when the variable is
		// absent, in which case no coefficient is altered.
		for (int i = 0; i < variables.size(); i++) {
			if (var == variables.get(i)) {
				this.setCoefficient(i, value);
			}
		}		
		this.setChanged(true);
	}

	private void setCoefficient(int ix, double value) {
		coefficients.set(ix, value);
		this.setChanged(true);
	}
    
    /**
     * Returns the number of variables in this objective function. 
     */
    public long GetNumberOfVariables() {return variables.size();}

    /**
     * Returns the nth variable in the objective function.
     *  
     */
    public COptQuestVariable GetVariableAt(int n)	{return variables.get(n);}
    
    /**
     * Returns the nth coefficient in the objective function.
     *  
     */
    public double GetCoefficientAt(int n)	{return coefficients.get(n);}
    
/**
 * Returns true if this objective function is linear.
 * 
 */    
	@Override public boolean IsLinear() {return true;}

	public int GetNumCoefficients() {
		return coefficients.size();
	}

	/**
	 * The result is the sum of coefficient times value over all terms. With coefficients 2 and 3
	 * and values 4 and 5, it gives 2*4 + 3*5 = 23. With no terms the value is 0.0.
	 */
	@Override protected void calculateObjective(Solution results) throws COptQuestException {
	    double objValue = 0.0;
	
	    final int nCoffs = this.GetNumCoefficients();
	    for (int i = 0; i < nCoffs; i++)
	    {		
	        double var_value = results.getValue(this.GetVariableAt(i)); 
	        
	        objValue += this.GetCoefficientAt(i) * var_value;
	    }
	    
		results.setObjectiveValue(this, objValue);
	}
	
	@Override protected String toXML() {
		StringBuilder sb = new StringBuilder(256);
		sb.append(XmlWriter.openElement("Objective"));
		sb.append(this.getBaseXml());
		// Each Coefficient element is written before its VariableID, in list order, so the terms
		// keep their pairing in the XML.
		for (int i = 0; i < variables.size(); i++) {
			sb.append(XmlWriter.tagAndValueString("Coefficient",Double.toString(coefficients.get(i))));
			sb.append(XmlWriter.tagAndValueString("VariableID",Integer.toString(variables.get(i).getID())));
		}
		sb.append(XmlWriter.closeElement("Objective"));
		return sb.toString();
	}
}
