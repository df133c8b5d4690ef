/*
 * Base for objectives built from child objectives, kept in one list with their requirements in a
 * parallel list where index i of each belongs together. bindObjectives gives each child the
 * requirement at its index and this objective's problem definition, so requirements must be at
 * least as long as objectives. setDirty and onDefinitionChanged pass the call to every child, and
 * setDirty then marks this objective too.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

public abstract class COptQuestMultiObjective extends COptQuestObjective
{
    public COptQuestMultiObjective()
    {
    }

    public COptQuestMultiObjective( String sTitle )
    {
        super( sTitle );
    }

    public String GetOptimizationName()
    {
       return m_Definition.optimizationName;
    }
    
    @Override
    void onDefinitionChanged( ProblemDefinition pDefinition) throws COptQuestException 
    {
        for ( int i = 0; i < objectives.size(); ++i )
            objectives.get( i ).onDefinitionChanged( pDefinition );
    }
    
    @Override
    void setDirty( boolean bDirty )
    {
        for ( int i = 0; i < objectives.size(); ++i )
            objectives.get( i ).setDirty( bDirty );

        super.setDirty( bDirty );
    }
    
    public int GetObjectiveCount()
    {   
        return objectives.size();
    }
    
    public COptQuestObjective GetObjectiveAt( int nIndex ) throws COptQuestException
    {
        // Only an index at or past the end raises COptQuestException -11045.
        if ( nIndex >= objectives.size() )
            throw new COptQuestException( -11045 );

        return objectives.get( nIndex );
    }
    
    public COptQuestRequirement GetRequirementAt( int nIndex) throws COptQuestException
    {
        if ( nIndex >= requirements.size() )
            throw new COptQuestException( -11045 );

        return requirements.get( nIndex );
    }

    void bindObjectives() 
    {
        for ( int i = 0; i < objectives.size(); ++i )
        {
            COptQuestObjective obj = objectives.get( i );
            obj.setRequirement( requirements.get( i ) );
            obj.setDefinition( m_Definition );
        }
    }
    
    /**
     * Weight a subclass gives to the objective it focuses on.
     */
    double weightPositive = 1.0;

    /**
     * Weight for every other objective; at 0 only the focused one counts.
     */
    double weightNegative = 0.0;
    
    ArrayList<COptQuestObjective> objectives = new ArrayList<>();

    ArrayList<COptQuestRequirement> requirements = new ArrayList<>();


}
