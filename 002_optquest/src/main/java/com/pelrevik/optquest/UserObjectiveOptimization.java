/*
 * Optimizes a single objective whose value comes from the problem's neural predictor.
 * initObjective copies the problem's minimize or maximize direction onto a user-controlled
 * objective and registers it. Evaluate then sets each solution's objective from the predictor's
 * output on its variable values, so initObjective must run first, since problem is null until
 * then.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class UserObjectiveOptimization extends COptQuestOptimization
{
    UserObjectiveOptimization(int objectiveCount)
    {
        super(objectiveCount);
    }
    
    private ProblemDefinition problem = null;

    void initObjective(ProblemDefinition m) throws COptQuestException
    {
        problem = m;
    
        objective = new COptQuestUserControlledObjective();
        if (problem.objective.IsMinimize())
        {
            objective.SetMinimize();
        }
        else
        {
            objective.SetMaximize();
        }
        this.AddObjective(objective);
    }

    @Override
    public void Evaluate(COptQuestSolution s) throws COptQuestException
    {
    	s.SetObjectiveValue(problem.neuralPredictor.predict(s.variableValues));
    }

    @Override
    public void AddVariable(COptQuestVariable var) throws COptQuestException
    {
    	super.AddVariable(var);
        variables.add(var);
    }

    private ArrayList<COptQuestVariable> variables = new ArrayList<COptQuestVariable>();
    
    private COptQuestUserControlledObjective objective;
    

}
