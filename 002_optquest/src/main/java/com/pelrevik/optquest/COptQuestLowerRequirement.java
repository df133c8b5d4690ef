/*
 * A requirement whose upper bound is fixed at 2147483647, the largest int value, with the lower
 * bound supplied by the caller.
 */
package com.pelrevik.optquest;

///////////////////////////////////////////////////////////////////////////////
///  @class COptQuestLowerRequirement
///
///  Just a convenience class for a requirement with only a lower bound.
public class COptQuestLowerRequirement extends COptQuestRequirement
{
    public COptQuestLowerRequirement( double dLower )
    {
        super( dLower, 2147483647.0 );
    }
    
    public COptQuestLowerRequirement( String sName, double dLower)
    {
        super( sName, dLower, 2147483647.0 );
    }
    
    /**
     * Without arguments both bounds take the ends of the int range, -2147483648 and 2147483647.
     */
    public COptQuestLowerRequirement()
    {
        super( -2147483648.0, 2147483647.0 );
    }
 
    @Override
    public String GetType()
    {   
        return "L";
    }

    @Override
    String typeName()
    {
        return className();
    }
    
    static String className()
    {
        return "COptQuestLowerRequirement";
    }
}
