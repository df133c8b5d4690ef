package com.pelrevik.optquest;

/**
 * Represents a continuous variable that will take on
 * values between a specified range.
 */
public class COptQuestContinuousVariable extends COptQuestVariable {		
	
	/**
	 * Creates a new continuous variable
	 * 
	 * @param name Name of variable
	 * @param lowerBound Lower bound of variable.
	 * @param upperBound Upper bound of variable.
	 */
	public COptQuestContinuousVariable(String name, double lowerBound, double upperBound) {
		super(name, lowerBound, upperBound);
	}

	/**
	 * Creates a new continuous variable
	 * 
	 * @param lowerBound Lower bound of variable.
	 * @param upperBound Upper bound of variable.
	 */	
	public COptQuestContinuousVariable(double lowerBound, double upperBound) {
		super(lowerBound, upperBound);
	}	
	
	/**
	 * Creates a new continuous variable
	 * 
	 * @param name Name of variable
	 */	
	public COptQuestContinuousVariable(String name) {
		super(name);	
	}	
	
    /**
     * Creates a new continuous variable
     * 
     */   
    public COptQuestContinuousVariable() {
        super();    
    }                 
	
	@Override
	int getDimension() {
		// Every continuous variable reports 4.
		return 4;
	}

	public String GetType() {
		// A short type code, unlike getClassName, which gives the full class name.
		return "CON";	
	}

    String getClassName() {
        return typeName();	
    }

    /**
     * Static, so the class name is available without an instance.
     */
    static String typeName() {
        return "COptQuestContinuousVariable";	
    }

    @Override
    String toXML() {
        StringBuilder xml = new StringBuilder(256);
        xml.append(XmlWriter.openElement("DecisionVariable"));
        xml.append(getBaseXml());
        xml.append(XmlWriter.closeElement("DecisionVariable"));
        return xml.toString();
    }
}
