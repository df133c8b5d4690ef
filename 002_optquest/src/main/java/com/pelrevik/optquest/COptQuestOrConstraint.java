package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * The constructors are the only methods in this class intended for developer use.
 * It is public only so that it can be safely down-cast from COptQuestConstraint.
 * <p>
 * This compound constraint evaluates both COptQuestConstraint and COptQuestCompoundConstraint derived objects.
 * When it evaluates TRUE, any contained logical operations cease.
 * </p>
 */

public class COptQuestOrConstraint extends COptQuestCompoundConstraint{
    public COptQuestOrConstraint(String name){
        super();
        m_Name = name;
    }
    public COptQuestOrConstraint(){
        super();
    }
    /**
     * Attach an identifying string to this constraint.
     * @param name A constraint identifier
     */
    public void SetName( String name )
    {
        m_Name = name;
    }

    /**
     *
     * @return The string identifying this constraint
     */
    public String GetName()
    {
        return m_Name;
    }

    /**
     * Adds an additional COptQuestConstraint object to this compound constraint.
     * The order of evaluation is from first to last.
     * This approach works well with constraint constant replacement, if a specific order of evaluation is desired.
     * <p><b>No</b> object cloning is performed.</p>
     * @param rCst The subordinate specified constraint
     */
    public void AddConstraint( COptQuestConstraint rCst )
    {
        m_rConstraints.add( rCst );
    }

    /**
     *
     * @return The number of attached contained constraints
     */
    public int GetNumberOfConstraints()
    {
        return m_rConstraints.size();
    }

    /**
     *
     * @param index The index of the attached constraint to be returned
     * @return The constraint attached at the given index
     */
    public COptQuestConstraint GetConstraintAt( int index )
    {
        return ( m_rConstraints.get( index ) );
    }

    /**
     * Determine if the operation is satisfied by the provided evaluation
     * parameter.
     * @param eval An evaluation
     * @param flag Passed on to each subordinate constraint
     * @return True if any subordinate constraint is satisfied
     */
    boolean isSatisfied( Evaluation eval, boolean flag ) throws COptQuestException
    {
        // Subordinates are checked in the order they were added. Checking stops at the first one
        // that is satisfied. An empty list is never satisfied.
        for( int i=0, nn=GetNumberOfConstraints(); i<nn; i++ )
        {
            if( GetConstraintAt(i).isSatisfied( eval, flag ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * OptQuest internal method only. This method is part of the optimizer's internal
     * processing. Do not use.
     * @return An XML stream representing the constraint.
     */
    @Override
    String toXml() throws COptQuestException
    {
        StringBuffer b = new StringBuffer();

        b.append("<CompoundConstraint>\n");
        // The type tag written is COptOrConstraint, not the class name.
        b.append("<Type>COptOrConstraint</Type>\n");

        // Name
        if ( m_Name.length() > 0 ){
            b.append("<Name>").append(XmlUtil.escape(m_Name)).append("</Name>\n");
        }

        for( int i=0, nn=GetNumberOfConstraints(); i<nn; i++ ){
            b.append( GetConstraintAt(i).getXml() );
       }

        b.append("</CompoundConstraint>\n");


        return b.toString();

    }

    private ArrayList<COptQuestConstraint> m_rConstraints = new ArrayList();
}
