/*
 * A constraint met when its left-hand side plus an offset is at least the right-hand side;
 * checkFeasible tests against the constraint's own RHS, and checkAgainstBound tests against any
 * given bound.
 */
package com.pelrevik.optquest;

public class COptQuestGEConstraint extends COptQuestConstraint
{
    public COptQuestGEConstraint( String sName, double dValue )
    {
        super( sName, dValue );
    }
    
    public COptQuestGEConstraint( double dValue )
    {
        super( dValue );
    }
    
    public COptQuestGEConstraint()
    {
    }
    
    @Override
    public int GetType()
    {   
        return 2;
    }
    
    
    @Override
    String typeName()
    {
        return className();
    }
    
    
    static String className()
    {
        return "COptQuestGEConstraint";
    }
    
    @Override
    boolean checkFeasible( Solution pSolution, boolean bOffset ) throws COptQuestException
    {
        return checkAgainstBound( pSolution, GetRHS(), bOffset );
    }

    @Override
    boolean checkAgainstBound( Solution pSolution, double rhs, boolean bOffset ) throws COptQuestException
    {
        // The offset is added only when bOffset is false. Example: LHS 4, offset 1 and bound 5
        // give 4 + 1 >= 5, so the constraint is met.
        double dOffset = 0.0;
        if ( !bOffset ) 
            dOffset = getOffset();

        // With no variables there is no LHS to read, so only the offset is compared with the
        // bound.
        if ( GetNumberOfVariables() == 0 ) {
            if ( dOffset >= rhs )
                return true;
            else 
                return false;
        }
        
        return getLHSValue( pSolution ) + dOffset >= rhs;
    }
}
