package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * This <code>COptQuestCompoundConstraint</code> class will allow only solutions that satisfy
 * the <code>OR</code> operation of each of the constraints added.
 * 
 */

public class COptQuestOrConstraint extends COptQuestCompoundConstraint {
	
	/**
	 * An empty list means no constraint can be satisfied, so isSatisfied returns false.
	 */
	private ArrayList<COptQuestConstraint> constraints = new ArrayList<COptQuestConstraint>();

    /**
     * Constructs an <code>COptQuestOrConstraint</code> object. 
     *  
     */
    public COptQuestOrConstraint() { }
    
    /**
     * Constructs an <code>COptQuestOrConstraint</code> object with a name. 
     *  
     */
    public COptQuestOrConstraint(String name) {
        this.name = name;
    }

    /**
     * Label this compound constraint.
     * 
     * @see #GetName	
     */
    public void SetName(String name) 	{this.name = name;}
    
    /**
     * Returns the name of the this constraint.
     * 
     * @see #SetName	
     */
    public String GetName() {return name;}
    
    /**
     * Add a constraint to the multiconstraint.
     * 
     * @see #GetNumberOfConstraints	
     */
    public void AddConstraint(COptQuestConstraint cnst) {
    	constraints.add(cnst);
    }
    
    /**
     * Returns the number of constraints in this compound constraint.
     * 
     * @see #AddConstraint	
     */
    public int GetNumberOfConstraints() {return constraints.size();}
    
    /**
     * Returns the nth constraint in this compound constraint.
     * 
     * @see #AddConstraint	
     * @see #GetNumberOfConstraints
     */
    public COptQuestConstraint GetConstraintAt(int n) {return constraints.get(n);}

    /**
     * The constraints are checked in the order they were added, and the check stops at the first
     * one satisfied. With no constraints it returns false.
     */
    boolean isSatisfied(Solution results, boolean done) {
    	int n = this.GetNumberOfConstraints();
    	for (int i=0;i<n;i++) {
        	COptQuestConstraint myCon = this.GetConstraintAt(i);
    		if (myCon.isSatisfied(results,done))	return true;
    	}
    	return false;
	}
    
	String typeToXml() {
		return XmlWriter.tagAndValueString("Type", CommonUtils.stripPackagePrefix(this.getClass().getName()));
	}
	
    @Override String toXML() {
  	   final StringBuilder sb = new StringBuilder(256);

  	   // The nested constraints are written inside the OrConstraint element, after its type and
  	   // name, in the order they were added.
  	   sb.append(XmlWriter.openElement("OrConstraint"));
  	   sb.append(this.typeToXml());
  	   sb.append(XmlWriter.nameToXml(this.name));

  	   for (COptQuestConstraint constraint : constraints) {
  		   sb.append(constraint.toXML());
  	   }

  	   sb.append(XmlWriter.closeElement("OrConstraint"));

  	   return sb.toString();
     }

}
