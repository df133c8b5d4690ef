package com.pelrevik.optquest;

/**
 * SuggestedSolutionGenerator is a SolutionGenerator class that moves user suggested solutions into the 
 * simulation queue.
 */
class SuggestedSolutionGenerator extends SolutionGenerator
{

        SuggestedSolutionGenerator(CommonUtils def, double varPrecision)
        {
            super(def, varPrecision);
        }

        @Override
	protected boolean hasMoreCandidates()
	{
		// The generator is valid only while at least one suggested solution is waiting.
		return (context.solutions.size() > 0);
	}

	/** Does nothing in this class, but overriding this method in the various different generators.
     */
        @Override
	public void generate() throws COptQuestException
	{
	}

	/** Moves user suggested solutions to the simulation queue.
	 */
	void addSuggestedSolutionsToUnevaluated() throws COptQuestException
	{
		if(!hasMoreCandidates())
			return;

		for(Solution suggSolution : context.solutions) {
                
                
			// The first solution with the wrong number of values throws. Solutions queued before
			// it stay queued, and the list is not cleared in that case.
			if(suggSolution.getVariableCount() != context.getVariableCount())
				throw new COptQuestException(-11070);
                
			suggSolution.setTag(new SearchMove(27));
			// The hash is recomputed after the solution info is set and before the solution is
			// queued.
			suggSolution.computeEncodedIndex();
                        addToSuggestedQueue(suggSolution);
		}
                
		// The list is cleared even when addToSuggestedQueue rejected some solutions, so rejected
		// ones are dropped.
		context.solutions.clear(); // since added to the queue, it's no longer in this list
		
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
		if(newSol.getTieBreakRank() >= 1) {
                
			if(!newSol.isFullyFeasible())
				return false;
                
			try {
				context.getSuggestedSolutions().add(newSol);
			} catch(COptQuestException oqex) {
				return false;
			}
                        return true;
		}
                
		try {
			Solution mappedSol = prepareCandidate(newSol);
                        
			// A solution that cannot be mapped is rejected.
			if(mappedSol == null)
				return false;
			if(!newSol.isFullyFeasible()) // checks for constraint violation
				return false;
			// Each rejected duplicate is counted in the internal statistics.
			if(isCached(newSol)) { // search duplicates
				context.timer.duplicateCount++;
				return false;
			}
                        
			context.getSuggestedSolutions().add(newSol);
		} catch(COptQuestException oqex) {
			// Queue errors are reported as a false result rather than propagated.
			return false;
		}
                return true;
	}

}
