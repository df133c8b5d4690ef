/*
 * Runs one experimental-design pass per runSearch call, chosen by parameters.DOE_TYPE, and stores
 * the accepted solutions of the FactorialDesignSearch it builds. Type 1 runs the best combination
 * from a Taguchi table; type 2 enumerates base-2 combinations and carries its position across
 * calls in lastResult; type 3 builds a factorial design. The done flag drives shouldDiversify.
 * shouldRestart reads the stored solutions, so runSearch must run first.
 */
package com.pelrevik.optquest;

import java.util.List;

/**
 * Runs Design of Experiments Search.
 */

class DOESearchStrategy extends SearchTechnique {
	
	private int base = 2;
	private boolean done = false;
	/**
	 * The starting point handed to enumerateCombinations on the first type-2 call; each call
	 * stores the value it returns.
	 */
	private int lastResult = -1;
	private List<Solution> solutions;
	
	
	DOESearchStrategy(CommonUtils engine) {
		super(engine);
		
		parameters = engine.parameters;
		
		objectivePrecision = parameters.STARTING_OBJECTIVE_PRECISION;
		variablePrecision  = parameters.STARTING_VARIABLE_PRECISION;
		
		parameters.bDOE = true;
	}
	
	
	@Override
	protected void runSearch()
		throws COptQuestException
	{
		FactorialDesignSearch design = null;
		
		switch (parameters.DOE_TYPE) {
			case 1 : {
				Taguchi table = new Taguchi(context);
				
				DOEExperiment combination = table.findBest(2);
				if (combination == null) break;
				
				design = new FactorialDesignSearch(context, variablePrecision);
				design.runDesign(combination);
				solutions = design.getAcceptedSolutions();
				done = true;
				break;
			}
			case 2 : {
				design = new FactorialDesignSearch(context, variablePrecision);
				
				lastResult = design.enumerateCombinations(base, lastResult);
				// Every combination has been covered once lastResult reaches base^n - 1; with 3
				// variables that is 2^3 - 1 = 7.
				if ( (lastResult >= Math.pow(base, design.getVariableCount())-1) ) {
					done = true;
				}
				
				solutions = design.getAcceptedSolutions();
				break;
			}
			case 3 : {
				design = new FactorialDesignSearch(context, variablePrecision);
				design.buildFactorialDesign(false);
				done = true;
				solutions = design.getAcceptedSolutions();
				break;
			}
		}
	}
	
	@Override
	protected boolean shouldRestart() {
		
		// Any solution still unevaluated blocks a restart. With an empty list the loop does not
		// run and the method returns true.
		for (int i=0; i < solutions.size(); i++) {
			if ( !solutions.get(i).isEvaluated() ) return false;
		}
		
		return true;
	}
	
	@Override
	protected boolean shouldDiversify() {
		return done;
	}
	
	
	@Override
	void processSolution(Solution newSolution)
		throws COptQuestException
	{
		// Solutions are not processed by this search.
	}
}
