package com.pelrevik.optquest;

/**
 * SuggestedSolutionGenerator is a SolutionGenerator class that moves user suggested solutions into the 
 * simulation queue.
 */
class SuggestedSolutionGenerator extends SolutionGenerator
{

        SuggestedSolutionGenerator(OptQuestDefinition def, double varPrecision)
        {
            super(def, varPrecision);
        }

        @Override
	protected boolean isValidGenerator()
	{
		// The generator is valid only while at least one suggested solution is waiting.
		return (optQuestDef.suggestedSolutions.size() > 0);
	}

	/** Does nothing in this class, but overriding this method in the various different generators.
     */
        @Override
	public void generateSolutions() throws COptQuestException
	{
	}

	/** Moves user suggested solutions to the simulation queue.
	 */
	void addSuggestedSolutionsToUnevaluated() throws COptQuestException
	{
		if(!isValidGenerator())
			return;

		for(Solution suggSolution : optQuestDef.suggestedSolutions) {
                
                
			// The first solution with the wrong number of values throws. Solutions queued before
			// it stay queued, and the list is not cleared in that case.
			if(suggSolution.getVarValueLength() != optQuestDef.getNumberOfVariables())
				throw new COptQuestException(-11070);
                
			suggSolution.setSolutionInfo(new SolutionInfo(27));
			// The hash is recomputed after the solution info is set and before the solution is
			// queued.
			suggSolution.calculateHashValue();
                        addToSuggestedQueue(suggSolution);
		}
                
		// The list is cleared even when addToSuggestedQueue rejected some solutions, so rejected
		// ones are dropped.
		optQuestDef.suggestedSolutions.clear(); // since added to the queue, it's no longer in this list
		
	}

	/** Places a solution in the end of the simulation queue.
	*
	* @param  newSol      A reference to the solution to be added to the queue.
	*
	* @return             true if added, false if not
	*/
	private boolean addToSuggestedQueue(Solution newSol)
	{
		// Solutions with an iteration of 1 or more skip mapping and the duplicate search. They
		// only need to pass the validity check.
		if(newSol.getIteration() >= 1) {
                
			if(!newSol.isValidSolution())
				return false;
                
			try {
				optQuestDef.getQueueSuggested().add(newSol);
			} catch(COptQuestException oqex) {
				return false;
			}
                        return true;
		}
                
		try {
			Solution mappedSol = mapSolution(newSol);
                        
			// A solution that cannot be mapped is rejected.
			if(mappedSol == null)
				return false;
			if(!newSol.isValidSolution()) // checks for constraint violation
				return false;
			// Each rejected duplicate is counted in the internal statistics.
			if(anyDuplicateSolution(newSol)) { // search duplicates
				optQuestDef.internalStats.m_DuplicateSolution++;
				return false;
			}
                        
			optQuestDef.getQueueSuggested().add(newSol);
		} catch(COptQuestException oqex) {
			// Queue errors are reported as a false result rather than propagated.
			return false;
		}
                return true;
	}

}
