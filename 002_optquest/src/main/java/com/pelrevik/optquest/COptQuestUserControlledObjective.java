package com.pelrevik.optquest;

/**
 * Class which defines an objective which is controlled by the user. It 
 * inherits the functions from the COptQuestObjective class.
 */

public class COptQuestUserControlledObjective extends COptQuestObjective
{
    /**
     * Creates a new user-controlled objective.
     */
    public COptQuestUserControlledObjective()
    {
    }

    /**
    * @param theName The name of the objective
    */
    public COptQuestUserControlledObjective(String theName)
    {
        // The name is stored by the parent objective class; the no-argument constructor leaves it
        // at the parent's default.
        super(theName);
    }
}
