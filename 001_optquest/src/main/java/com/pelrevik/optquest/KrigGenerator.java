/*
 * Generates candidate solutions by fitting a kriging surrogate to already evaluated solutions and
 * optimizing that surrogate in a nested optimization. generateSolutions sets up the nested run
 * with its own search parameters. It switches the shared definition to INNER_KRIG while the nested
 * run is built and used, then sets it to STANDARD. Each generateKrigSolutions pass rebuilds the
 * surface with the current error estimate, optimizes it and queues up to KRIG_TOP_N_SOLUTIONS of
 * the best results. A first kriging run makes four passes with growing error estimates; later runs
 * make one.
 */
package com.pelrevik.optquest;

import java.util.List;

class KrigGenerator extends SolutionGenerator {
	protected KrigGeneratorData krigData;
	protected List<Solution> useSolutions;
	protected boolean firstKrig = true;
	
	KrigGenerator(OptQuestDefinition def,
				  double varPrecision,
				  List<Solution> useSolutions,
				  KrigGeneratorData krigData) {
		super(def, varPrecision);
		this.useSolutions = useSolutions;
		this.krigData = krigData;
		// A lastKrig of zero or less in the shared data marks this as the first kriging run, which
		// earns the three extra passes in generateSolutions.
		firstKrig = (krigData.lastKrig <= 0);
	}

	@Override
	protected boolean isValidGenerator() {
		return true;
	}
	
	protected void generateKrigSolutions(KrigOptimization krigOptimization) throws COptQuestException {
		// The surface is rebuilt on every call so that it uses the error estimate most recently
		// set on the optimization.
		krigOptimization.buildKrig();
		krigOptimization.Optimize();
		
		// Get the top 'n' solutions and add them.
		int nth = 0;
		int nAdded = 0;
		int nToAdd = searchParams.KRIG_TOP_N_SOLUTIONS;
		// Rejected candidates do not count, so the loop keeps walking down the ranking. With a
		// top-N of 3 and the 2nd best rejected, it asks for the 4th. It stops early once the
		// ranking returns null.
		while (nAdded < nToAdd) {
			++nth;
			COptQuestSolution bestSolution = krigOptimization.GetNthBestSolution(nth);
			if (bestSolution == null)
				break;
			Solution newSol = new Solution(optQuestDef, bestSolution.getSolution());
			newSol.setSolutionInfo(new SolutionInfo(66));
			if (addUnevaluatedSolution(newSol))
				++nAdded;
		}
	}
	
	@Override
	public void generateSolutions() throws COptQuestException {
		if (!isValidGenerator()) {
			return;
		}
		// KRIGING OPTIMIZATION
		COptQuestSearchParameters theSearchParams = new COptQuestSearchParameters();
		theSearchParams.bKRIG_GENERATOR = false; // Don't allow recursion!
		theSearchParams.bHANDLE_NONLINEAR = false; // Don't handle Non linear constraints.
		theSearchParams.STARTING_VARIABLE_PRECISION = varPrecision;
		theSearchParams.ENDING_VARIABLE_PRECISION = varPrecision;
		theSearchParams.bAUTOSTOPCYCLES = true;
		
		// This prevents Kriging by the Krig Optimizer.
		optQuestDef.optimizationType = OptQuestDefinition.OptimizationType.INNER_KRIG;
		KrigOptimization krigOptimization = new KrigOptimization(theSearchParams, krigData.optQuestLicense);
		krigOptimization.buildModel(optQuestDef.getUserModel(), useSolutions);
		// The smallest error estimate is always used, and only a first run goes on to try the
		// looser values below.
		krigOptimization.setErrorEstimate(0.0001);
		generateKrigSolutions(krigOptimization);
		
		if (firstKrig) {
			krigOptimization.setErrorEstimate(0.001);
			generateKrigSolutions(krigOptimization);
			krigOptimization.setErrorEstimate(0.01);
			generateKrigSolutions(krigOptimization);
			krigOptimization.setErrorEstimate(0.1);
			generateKrigSolutions(krigOptimization);
		}
		// Restores the definition's normal optimization type once the nested runs are done.
		optQuestDef.optimizationType = OptQuestDefinition.OptimizationType.STANDARD;
	}
}
