package com.pelrevik.optquest;

/**
 * A specialized type of COptQuestDiscreteVariable that can only
 * take on the values of 0 or 1.
 * The binary variable class has all the functionality
 * of the discrete variable class except that the
 * upper and lower bound can only be 0 or 1. The exclusive range
 * also cannot be modified.
 */
public class COptQuestBinaryVariable extends COptQuestDiscreteVariable {

    /**
     * Creates a binary variable with the given name.
     *
     * @param name The name of this variable.
     */
    public COptQuestBinaryVariable(String name) {
        // Starts with lower bound 0 and upper bound 1, the only bounds the overridden setters
        // allow.
        super(name,0.0,1.0,1.0);
    }
    /**
     * Creates a binary variable.
     */
    public COptQuestBinaryVariable() {
        super(0.0,1.0,1.0);
    }
    
    /**
     * Overridden method that prevents you from setting the lower bound
     * unless it is 0.0 or 1.0.
     *
     * @param lowerBound The new lower bound.
     * @exception COptQuestException    if an invalid lower bound is
     * specified.
     */
    @Override
    public void SetLowerBound(double lowerBound) throws COptQuestException {
        // Only exactly 0.0 or 1.0 passes. For example, 0.5 or 2 raises code -11021, the same code
        // used for every rejected change in this class.
        if (lowerBound != 0.0 && lowerBound != 1.0)
            throw new COptQuestException(-11021);
        
        super.SetLowerBound(lowerBound);
    }
    
    /**
     * Overridden method that prevents you from setting the upper bound
     * unless it is 0.0 or 1.0.
     *
     * @param upperBound The new upper bound.
     * @exception COptQuestException    if an invalid upper bound is
     * specified.
     */
    @Override
    public void SetUpperBound(double upperBound) throws COptQuestException {
        if (upperBound != 1.0 && upperBound != 0.0)
            throw new COptQuestException(-11021);
        
        super.SetUpperBound(upperBound);
    }
    
    /**
     * Overridden method that prevents you from setting the exclusive range.
     * 
     * @param exclusiveLowerBound The lower bound of the exclusive range.
     * @param exclusiveUpperBound The upper bound of the exclusive range.
     * @exception COptQuestException    thrown in all cases.
     */
    @Override
    public void SetExclusiveRange(double exclusiveLowerBound, double exclusiveUpperBound) throws COptQuestException {
        // Always throws, so the exclusive range inherited from the discrete variable can never
        // change through this method.
        throw new COptQuestException(-11021);
    }   
    
    /**
     * Package-level setters that skip the 0/1 check and call the discrete variable's bound setters
     * directly.
     */
    void setLowerBoundRaw2(double d) throws COptQuestException {
        super.SetLowerBound(d);
    }
    
    void setUpperBoundRaw2(double d) throws COptQuestException {
        super.SetUpperBound(d);
    }    
    
    /**
     * Always true for this class.
     */
    @Override
    public boolean isZeroOne() {
        return true;
    }
}
