/*
 * Adapts BaseSolver to set up and feed one solver: configure sizes the variable and constraint
 * sets, then initializes them, and updateSolutions sets the objective direction and adds
 * constraint levels and constraints for each variable in m_orIter.
 */
package com.pelrevik.optquest;

class OptFolioSolver extends BaseSolver
{
	OptFolioSolver(ProblemDefinition definition)
	{
		super(definition,"OptFolio Solver");
	}
	
	void configure(int iter, int diverse) throws COptQuestException
	{
	   // The counts must be set before initializeVariables and initializeConstraints run.
	   setNumberOfVariables(m_iter.getCount()+iter);
	   setNumberOfConstraints(m_Definition.getNumberOfConstraints() + m_Definition.additionalConstraints.size() + diverse);
	   initializeVariables();
	   initializeConstraints();		
	}
   @Override
   void updateSolutions(Solution solution, double[] relaxed) throws COptQuestException
   {
   	if(m_Definition.objective.IsMaximize())
   	{
   		setMaximize();
   	} else {
   		setMinimize();
   	}
   	if(m_orIter!=null)
   	{
   		for(m_orIter.reset(); m_orIter.hasNext(); )
   		{
   			InternalVariable variable = (InternalVariable)m_orIter.next();
   			addConstraintLevels(variable.getFirstConstraintLevels());
   			if(relaxed==null)
   				addConstraint(variable.getConstraint((int)solution.getValue(variable)));
   		}
   	}
   }
}
