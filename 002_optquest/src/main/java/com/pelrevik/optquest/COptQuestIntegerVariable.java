/*
 * A discrete variable whose value constructors fix the step at 1, and whose step can't later be
 * set to anything else.
 */
package com.pelrevik.optquest;

///////////////////////////////////////////////////////////////////////////////
///  @class COptQuestIntegerVariable
///
///  This is just a COptQuestDiscreteVariable with a step size enforced to be
///  a constant 1. 
public class COptQuestIntegerVariable extends COptQuestDiscreteVariable
{
    public COptQuestIntegerVariable( String sName, double dLower, double dUpper )
    {
        super( sName, dLower, dUpper, 1.0 );
    }
    
    public COptQuestIntegerVariable( double dLower, double dUpper )
    {
        super( dLower, dUpper, 1.0 );
    }
    
    public COptQuestIntegerVariable()
    {
    }
    
    @Override
    public void SetStepSize( double dStep ) throws COptQuestException
    {
        // Any step other than 1.0 throws COptQuestException -11022; a step of 1.0 is accepted and
        // changes nothing, since the superclass setter is not called.
        if ( dStep != 1.0 )
            throw new COptQuestException( -11022 );
    }
    
    @Override
    String typeName()
    {
        return className();
    }
    
    static String className()
    {
        return "COptQuestIntegerVariable";
    }
}
