package com.pelrevik.optquest;

public class COptQuestUpperRequirement extends COptQuestRequirement
{

    /**
     * Creates an upper requirement object 
     * @param bound The upper bound
     */
    public COptQuestUpperRequirement(double bound)
    {
        // Integer.MIN_VALUE serves as the lower limit, so only the upper bound constrains the
        // value.
        super(Integer.MIN_VALUE, bound);
    }

    /**
     * Creates an upper requirement object
     * @param name The name of the requirement
     * @param bound The upper bound
     */
    public COptQuestUpperRequirement(String name, double bound)
    {
        super(name,Integer.MIN_VALUE, bound);
    }

    public COptQuestUpperRequirement()
    {
        // With no bound given, the range spans the whole int range, so the requirement is
        // unconstrained until a bound is set.
        super(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Get the type name for this requirement object. 
     * @return a string that represents the type of requirement object. 
     */
    @Override
    public String GetType()
    {
        // Short type code that identifies an upper requirement.
        return "U";
    }

    @Override
    String getClassName()
    {
        return classTypeName();
    }

    static String classTypeName()
    {
        return "COptQuestUpperRequirement";
    }
}
