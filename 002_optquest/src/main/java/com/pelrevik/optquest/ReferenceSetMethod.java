/*
 * Caps the reference set at REFSET_STARTING_SIZE before a run, and at each iteration's end checks
 * the variables and runs one Intensification generate() step.
 */
package com.pelrevik.optquest;

class ReferenceSetMethod extends MetaHeuristic
{
	ReferenceSetMethod(ProblemDefinition definition)
	{
		super(definition);
	}
	
	@Override
	void beforeRun()
		throws COptQuestException
	{
		// Length requirements
		m_ReferenceSet = new SolutionList2(optimizer, "ReferenceSet", 4, 4);

		m_ReferenceSet.setMaxSize(optimizer.searchParameters.REFSET_STARTING_SIZE);
	}
	
	
	@Override
	void onIterationEnd(int currentIteration)
		throws COptQuestException
	{
		if (!optimizer.checkVariables())
		{
			throw new COptQuestException(-14001);
		}
		
		// A new engine is built every iteration, so enumeration resumes only through the state
		// kept on the problem definition.
		Intensification searchEngine = new Intensification(optimizer, 
			this.variablePrecision );
		
		searchEngine.generate();
	}
	
}
