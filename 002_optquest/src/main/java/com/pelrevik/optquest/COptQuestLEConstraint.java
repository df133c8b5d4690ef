/*
 * A constraint met when its left-hand side minus an offset is at most the right-hand side;
 * checkFeasible uses the constraint's own RHS, and checkAgainstBound uses any given bound.
 */
package com.pelrevik.optquest;

public class COptQuestLEConstraint extends COptQuestConstraint
{
    public COptQuestLEConstraint( String sName, double dValue)
    {
        super( sName, dValue );
    }
    
    public COptQuestLEConstraint( double dValue )
    {
        super( dValue );
    }
    
    public COptQuestLEConstraint()
    {
    }
    
    @Override
    public int GetType()
    {
        return 0;
    }
    
    
    
    @Override
    String typeName()
    {
        return className();
    }
    
    
    static String className()
    {
        return "COptQuestLEConstraint";
    }
    
    @Override
    boolean checkFeasible( Solution pSolution, boolean bOffset ) throws COptQuestException
    {
        return checkAgainstBound( pSolution, GetRHS(), bOffset );
    }
    
    @Override
    boolean checkAgainstBound( Solution pSolution, double rhs, boolean bOffset ) throws COptQuestException 
    {
        // The offset is subtracted only when bOffset is false. Example: LHS 6, offset 1 and bound
        // 5 give 6 - 1 <= 5, so the constraint is met.
        double dOffset = 0.0;
        if ( !bOffset ) 
            dOffset = getOffset();

        // With no variables there is no LHS to read, so only the negated offset is compared with
        // the bound.
        if ( GetNumberOfVariables() == 0 ) {
            if ( -dOffset <= rhs )
                return true;
            else 
                return false;
        }
        
        return getLHSValue( pSolution ) - dOffset <= rhs;
    }
}
