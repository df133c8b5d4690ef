/*
 * Drives the search with no evaluator and gathers every solution passed to monitorSolution in a
 * list. rebuildSolutions hands that list over as a new list and empties the internal one, so each
 * gathered solution is returned once.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.List;

class SolutionCollector extends OptimizationDriver {
	
	private List<COptQuestSolution> solutions = new ArrayList<COptQuestSolution>();
	
	SolutionCollector() {	
		super(null);
	}
	
	SolutionCollector(int maxSolutions) {	
		super(null, maxSolutions);
	}
	
	SolutionCollector(COptQuestSearchParameters parameters) {	
		super(null, parameters);
	}
	
	/**
	 * Writes the problem when a reporter is set, initializes, allocates timer tables and records
	 * status 1; any failure records status 10 before rethrowing.
	 */
	void refreshFrontier() throws COptQuestException {
		
		try {
			if (reporter != null)
				reporter.writeProblem();
			
	        initialize();
	        
			search.timer.allocateTables();
	
			search.updateStatus(1);
	
			search.recordIteration(1000);
		}
		catch (COptQuestException oe) {
			search.updateStatus(10);
			throw oe;
		}
	}
	
	COptQuestSolution applyLargeModelLimits() throws COptQuestException {
		return nextSolution();
	}
	
	@Override
	void monitorSolution(COptQuestSolution xSol) throws COptQuestException {
		solutions.add(xSol);
	}
	
	List<COptQuestSolution> rebuildSolutions() {
		
		List<COptQuestSolution> xcopy;
		
		if (solutions.isEmpty())
			return new ArrayList<COptQuestSolution>();
		else {
			xcopy = new ArrayList<COptQuestSolution>(solutions);
			solutions.clear();
		}
		
		return xcopy;
	}
	
	void addMissingDiscreteValues() {
		search.updateStatus(8);
	}

	@Override
	protected COptQuestSolution nextSolution() throws COptQuestException {
		
        // Stops with -15200 when maxIterations is the sentinel key and the best rank has reached
        // the default population limit.
        if (KeyValidator.isSentinelKey(maxIterations) && search.bestRank >= search.getDefaultPopulationLimit()) {
            throw new COptQuestException(-15200);
        }

        if (search.getObjective() instanceof COptQuestFrontierMultiObjective) {
            ((COptQuestFrontierMultiObjective)search.getObjective()).reset();
        }
        
		// Pending results are committed before the finished check, and a finished strategy
		// generates more solutions before the next one is taken.
		commitPending();
		
		if (search.getSearchStrategy().isFinished())
			generateUntilReady();
				
        return  search.getSearchStrategy().getNewSolution2();
	}
	

}
