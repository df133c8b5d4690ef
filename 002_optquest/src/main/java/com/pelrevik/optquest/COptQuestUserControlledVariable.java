package com.pelrevik.optquest;

/**
 * Class which identifies a special type of decision variable whose
 * value is provided from an external source, not from the OptQuest engine.
 */

public class COptQuestUserControlledVariable extends COptQuestVariable
{
    
    public COptQuestUserControlledVariable(String name)
    {
        super(name);
    }

    public COptQuestUserControlledVariable()
    {
        super();
    }

    /**
     * Sets the step size of the variable. This method is not used
       with user-controlled decision variables and always throws.
      @param num A step size.
      @throws com.pelrevik.optquest.COptQuestException
    */
    @Override
    public void SetStepSize(double num)
            throws COptQuestException
    {
        // The value of a user-controlled variable comes from outside the engine, so a step size
        // has no meaning here and the call always fails with -11021.
        throw new COptQuestException(-11021);
    }

    /**
     * Not used with user-controlled decision variables.
     @param bound The lower bound to be set.
     @throws COptQuestException
    */
    @Override
    public void SetLowerBound(double bound)
            throws COptQuestException
    {
        // Bounds do not apply to externally supplied values; this call always fails with -11021.
        throw new COptQuestException(-11021);
    }

    /**
     * Not used with user-controlled decision variables.
     @param bound The upper bound to be set.
     @throws COptQuestException
    */
    @Override
    public void SetUpperBound(double bound)
            throws COptQuestException
    {
        // Same rule as SetLowerBound: this call always fails with -11021.
        throw new COptQuestException(-11021);
    }

    /**
    * Not used with user-controlled decision variables.
    @throws COptQuestException
    */
    @Override
    public void SetExclusiveRange(double lowerBound, double upperBound)
            throws COptQuestException
    {
        // Exclusive ranges are refused as well, so the inherited lists of exclusive ranges stay
        // empty for this type.
        throw new COptQuestException(-11021);
    }

    @Override
    public String GetType()
    {
        // Type code for a user-controlled variable.
        return "USR";
    }

    @Override
    String getClassName()
    {
        return classTypeName();
    }

    static String classTypeName()
    {
        // Must match the string in createFromType, but this class is not listed there, so
        // parseVariable returns null for it.
        return "COptQuestUserControlledVariable";
    }
}
