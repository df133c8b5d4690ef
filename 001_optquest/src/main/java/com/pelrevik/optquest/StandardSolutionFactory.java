/*
 * Chooses, on each findSolutions call, which solution generators fill the unevaluated queue, in a
 * fixed order. A first LP attempt runs once, and an active enumeration replaces everything else.
 * Infeasible-start moves come next, then one-time high/mid/low and initial population steps. Later
 * calls run kriging, then populate or combine, then center of gravity, with restart and
 * enumeration as fallbacks when the queue stays empty. Flags such as highMidLowHasRun,
 * isPopulated, isEnumerating and doeHasRun carry the stage from call to call.
 * setStartingInfeasibleSolution records infeasible starts, which infeasibleSolutionProcessing
 * expands on later calls.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.List;

class StandardSolutionFactory extends SolutionFactory
{
	/**
	 * Counts consecutive generateSolutionsUsingNewBest calls whose best solution came from
	 * algorithm 21; any other algorithm resets it to 0.
	 */
	private int							gradients = 0;
	/**
	 * Infeasible starting points recorded by setStartingInfeasibleSolution, created on first use;
	 * null means none have been recorded.
	 */
	private ArrayList<NandMData> 		data = null;
	private boolean						allInfeas = false;
	private boolean						isDebug = false;
	/**
	 * Created on the first combine that gets past the binary/combination step, then reused so
	 * CrossEntropy keeps its data across calls.
	 */
	private	CrossEntropyData 			ceData = null;
	/**
	 * Makes generateAnalyzedSolution run once, on the first call after initial population.
	 */
	private boolean						doeHasRun = false;

	StandardSolutionFactory(OptQuestDefinition optQuestDef, int optQuestLicense)
	{
		super(optQuestDef, optQuestLicense);
	}
	
	//Solution Generation Rules
	//The linear program is tried once, before the other algorithms
	@Override
	protected void findSolutions() throws COptQuestException
	{

		if(!optQuestDef.searchParams.generateNewSolutions) {
			return;
		}

		// triedLP lives on optQuestDef, so the LP is attempted only once per definition, whatever
		// happens later.
		if(!optQuestDef.triedLP) {
			LPSolutionGenerator plp = new LPSolutionGenerator(optQuestDef, varPrecision);
			plp.SolveLinearProblem();
			optQuestDef.triedLP = true;
		}
		
		if(optQuestDef.succeededLP && optQuestDef.stopOnSuccessfulLP) {
			return;
		}

		// Once isEnumerating is set (see 218 and 452), every later call runs enumeration only.
		if(isEnumerating) 
		{
			Enumeration enumGenerator = new Enumeration(optQuestDef, varPrecision, enumerationData);
			enumGenerator.generateSolutions();
			return;
		}

		if(isDebug) {
			DebugTrace.println("\n++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			DebugTrace.println("Iteration = "+ optQuestDef.currentIteration);

			DebugTrace.println("\n\nReference Set Before Standard Solution Factory");				
			DebugTrace.printSolutionManagerWithInfo(refSet.getSolutionManager());
		}
	

		// This runs before the one-time stages, so recorded infeasible starts get new moves on
		// every call.
		infeasibleSolutionProcessing();
		
		if(!highMidLowHasRun) 
		{
			highMidLowHasRun = true;
			HighMidLow hiMidLowGenerator = new HighMidLow(optQuestDef, varPrecision);
			hiMidLowGenerator.generateSolutions();
			// For large problems, this returns early so the high/mid/low points get evaluated;
			// isPopulated is still false, so population happens on the next call.
			if(optQuestDef.isLargeProblem() && optQuestDef.getQueueUnevaluated().getNumberOfSolutions() > 0) {
				return;
			}
		}

		if(!isPopulated) 
		{
			isPopulated = true;
			
			DOEGenerator doeGenerator = new DOEGenerator(optQuestDef, varPrecision);
			
			// When DOE can't run, a zero point plus a random populate seeds the search;
			// initialPopulate true keeps varPrecision unchanged.
			if(doeGenerator.isValidGenerator())
			{
				doeGenerator.generateSolutions();
			}
			else
			{
				ZeroGenerator zeroGenerator = new ZeroGenerator(optQuestDef, varPrecision);
				zeroGenerator.generateSolutions();

				populate(searchParams.POP_NUMSOLUTIONS, true);
			}
			
			COptFolioStart folioGenerator = new COptFolioStart(optQuestDef, varPrecision);
			folioGenerator.generateSolutions();
			if(isDebug) {
				DebugTrace.println("\nUnevaluated Solutions after initial populate");
				DebugTrace.println("----------------------------------------------");
				DebugTrace.printSolutionManagerWithInfo(optQuestDef.getQueueUnevaluated());
				
			}

			// This returns so the initial population is evaluated before any combination uses it.
			return;
		}
				
		if (!doeHasRun)
		{
			doeHasRun = true;
			DOEGenerator doeGenerator = new DOEGenerator(optQuestDef, varPrecision);
			doeGenerator.generateAnalyzedSolution();
		}

		asyncKrig();
		
		// The reference set is filled by populate while it can take more solutions; after that,
		// new points come from combining its members.
		if(refSet.canPopulate()) {
			populate(searchParams.POP_NUMSOLUTIONS, false);
		}
		else {
			combine();
		}

		CenterOfGravity cogGenerator = new CenterOfGravity(optQuestDef, varPrecision);
		cogGenerator.generateSolutions();

		// If every generator left the queue empty, repeatable parallel runs flag a restart and ask
		// for one solution. Otherwise the reference set restarts (when it has members) and
		// POP_NUMSUBSOLUTIONS are populated.
		if(optQuestDef.getQueueUnevaluated().getNumberOfSolutions() == 0) 
		{
			if( optQuestDef.getEvaluationManager().isRunningRepeatableParallel() ) {
				optQuestDef.getEvaluationManager().setDoRestart();
				populate(1,false);
			}
			else {				
				if(refSet.getNumberOfSolutions() > 0) {
					restart();
				}
				populate(searchParams.POP_NUMSUBSOLUTIONS, false);
			}
		}
			
		// Full enumeration is the last resort while it has not run; setting isEnumerating sends
		// every later call straight to enumeration.
		if(optQuestDef.getQueueUnevaluated().getNumberOfSolutions() == 0 && !optQuestDef.fullEnumerationHasRun)
		{
			Enumeration enumGenerator = new Enumeration(optQuestDef, varPrecision, enumerationData);
			
			isEnumerating = true;
			enumGenerator.generateSolutions();
		}

		if(isDebug) {
			DebugTrace.println("\nUnevaluated After Standard Solution Factory");
			DebugTrace.printSolutionManagerWithInfo(optQuestDef.getQueueUnevaluated());
			
			DebugTrace.println("\n\n");
		}
		
	}
	
	/**
	 * After the reference-set restart, frontier multi-objective searches also move the evaluated
	 * set to a new phase.
	 */
	@Override
	void restart() throws COptQuestException
	{
		refSet.restart();
		
		if(optQuestDef.getObjective() instanceof COptQuestFrontierMultiObjective) {
			evaluatedSet.phaseChange();
		}
	}
		
	private void combine() throws COptQuestException
	{
		// A frontier multi-objective that is not accepting new unevaluated solutions gets no
		// combinations.
		if(optQuestDef.getObjective() instanceof COptQuestFrontierMultiObjective && !((COptQuestFrontierMultiObjective)optQuestDef.getObjective()).isAddNewUnevaluated()){
			return;
		}
		
		//Linear Discriminant Analysis
		if(DiscriminantAnalysis.isValidGenerator(optQuestDef)) 
		{
			DiscriminantAnalysis al = new DiscriminantAnalysis(optQuestDef, refSet.getBestSolution());
			al.addAnalysis();
			
			//rebuild the linear constraints after the analysis
			optQuestDef.initializeLinearConstraints();
		}
		
		BinaryCombination binaryGenerator = new BinaryCombination(optQuestDef, varPrecision, binaryData, regressionData);

		// Binary combination is used when valid; otherwise general combination is used.
		if(binaryGenerator.isValidGenerator())
		{
			binaryGenerator.generateSolutions();
		}
		else
		{
			Combination combGenerator = new Combination(optQuestDef, varPrecision, combinationData);
			combGenerator.generateSolutions();				
		}

		// The follow-up generators run only if combination queued something.
		if(optQuestDef.getQueueUnevaluated().getNumberOfSolutions() > 0)
		{
			VariableSwap varSwapGenerator = new VariableSwap(optQuestDef, varPrecision);
			varSwapGenerator.generateSolutions();				

			Regression regressionGenerator = new Regression(optQuestDef, varPrecision, regressionData);
			regressionGenerator.generateSolutions();

			CrossEntropy crossEntGenerator = new CrossEntropy(optQuestDef, varPrecision);
			if(ceData == null)
			{
				ceData = new CrossEntropyData();
			}
			crossEntGenerator.setData(ceData);
			crossEntGenerator.generateSolutions();
			
			BoundarySolutionGenerator bsGenerator = new BoundarySolutionGenerator(optQuestDef, varPrecision);
			bsGenerator.generateSolutions();
		}

	}
	
	@Override
	protected void generateSolutionsUsingNewBest() throws COptQuestException
	{
		DiscreteMoveGenerator disMoveGenerator = new DiscreteMoveGenerator(optQuestDef, varPrecision);
		// Discrete moves, when valid, replace both gradient analysis and head regression.
		if(disMoveGenerator.isValidGenerator())
		{
			disMoveGenerator.generateSolutions();
		}
		else
		{
			//count consecutive best solutions coming from algorithm 21
			if(refSet.getBestSolution() != null) 
			{
				SolutionInfo info = refSet.getBestSolution().getSolutionInfo();
				if( info != null && info.getAlgorithm() == 21) 
				{
					gradients++;
				}
				else 
				{
					gradients = 0;
				}
			}
			
			int maxGradients = searchParams.GRADIENT_CONSECUTIVESOLUTIONS;
			if(modelVariables.hasDiscreteVariables())
			{
				maxGradients = searchParams.GRADIENT_CONSECUTIVEDISCRETESOLUTIONS;
			}
			
			// With a limit of 3, gradient analysis runs while up to two consecutive bests came
			// from algorithm 21; after the third it is skipped until a best from another algorithm
			// resets the count.
			if(gradients < maxGradients)
			{				
				GradientAnalysis gradientGenerator = new GradientAnalysis(optQuestDef, varPrecision);
				gradientGenerator.generateSolutions();
			}
			
			Regression regressionGenerator = new Regression(optQuestDef, varPrecision, regressionData);
			regressionGenerator.setHead(true);
			regressionGenerator.generateSolutions();

		}
	}

	@Override
	protected void setStartingInfeasibleSolution(Solution sol) throws COptQuestException
	{
		if(!searchParams.bFEASIBLESEARCH) {
			return;
		}
		
		// Infeasible starts are tracked only until a feasible best solution exists.
		if((refSet.getBestSolution() != null) && refSet.getBestSolution().isFeasible()) {
			return;
		}
		
		SolutionInfo info = sol.getSolutionInfo();
		if (info == null)
		{
			return;
		}
		
		if(data == null) {
			data = new ArrayList<NandMData>();
		}

		//algorithm 6 solutions are only taken while fewer than 3 are tracked
		boolean okay = false;
		// Algorithm 6 solutions are tracked only while fewer than 3 entries exist, while
		// algorithms 1, 3 and 4 are always taken.
		if( info.getAlgorithm() == 6 && data.size() < 3 ) {
			okay = true;
		}

		if(info.getAlgorithm() == 1 || info.getAlgorithm() == 4 | info.getAlgorithm() == 3) {
			okay = true;
		}

		if(!okay) {
			return;
		}

		// The entry is flagged to drive feasibility rather than the objective.
		NandMData dataItem = new NandMData(optQuestDef);
		dataItem.m_OriginalSolution = sol;
		dataItem.bObjective = false;
		dataItem.bFeasibility = true;
		data.add(dataItem);
	}

	/**
	 * Runs one N&M generator per recorded start and drops any start whose run added no ready
	 * solution to the queue.
	 */
	private void infeasibleSolutionProcessing() throws COptQuestException
	{
		if( data == null ) {
			return;
		}

		for(int d = 0; d < data.size(); d++) 
		{
			NandMData dataItem = data.get(d);
			int before = optQuestDef.getQueueUnevaluated().getNumberOfReadySolutions();
			
			NandMGenerator engine = new NandMGenerator(optQuestDef, varPrecision);
			engine.setData(dataItem);

			engine.generateSolutions();
			
			int after = optQuestDef.getQueueUnevaluated().getNumberOfReadySolutions();
			if(before == after)
			{
				data.remove(dataItem);
			}

		}
	}

	/**
	 * Populating goes on while no stop is requested, the queue is below numSolutions and
	 * population is at most POP_MEGA_MAX.
	 */
	private boolean continuePopulate(int numSolutions, int population)
	{
		if (optQuestDef.stopRequested())
		{
			return false;
		}

		return 	optQuestDef.getQueueUnevaluated().getNumberOfSolutions() < numSolutions 
			&& population <= searchParams.POP_MEGA_MAX;
	}
	
	/**
	 * Grows the sample size geometrically until enough solutions are queued. With init 100, factor
	 * 2 and max 500, rounds use 100, 200 and 400. At 400, 800 reaches the max, so ending precision
	 * applies; the next size, 800, stops the loop.
	 */
	private void populate(int numSolutions, boolean initialPopulate) throws COptQuestException
	{
		if(allInfeas) {
			return;
		}


		int population = searchParams.POP_MEGA_INIT;
		while(continuePopulate(numSolutions, population)) 
		{
			if (population * searchParams.POP_EXPANSION_FACTOR >= searchParams.POP_MEGA_MAX)
			{
				varPrecision = searchParams.ENDING_VARIABLE_PRECISION;
			}
			Populate popEngine = new Populate(optQuestDef, population, numSolutions, varPrecision, populateData);
			popEngine.generateSolutions();
			
			if (optQuestDef.stopRequested())
			{
				return;
			}

			// The cast truncates, so a factor producing a fraction rounds the size down.
			population = (int)(population * searchParams.POP_EXPANSION_FACTOR);
		
		}

		// Only non-initial populates step the variable precision.
		if(!initialPopulate)
		{
			changePrecision();
		}

		if (optQuestDef.stopRequested())
		{
			return;
		}

		
		Enumeration enumEngine = new Enumeration(optQuestDef, varPrecision, enumerationData);
		// Enumeration tops up the queue if populate still fell short of numSolutions.
		if(enumEngine.isValidGenerator() && (optQuestDef.getQueueUnevaluated().getNumberOfSolutions() < numSolutions))
		{
			isEnumerating = true;
			enumEngine.generateSolutions();
		}
		
	}
	
	private void asyncKrig() throws COptQuestException
	{
		// disabled genertor return
		if (!searchParams.bKRIG_GENERATOR)
		{
			return;
		}
		
		//no constraints
		if (optQuestDef.hasVariableConstraints())
		{
			return;
		}
		
		//no permutations
		if (optQuestDef.varsByType.hasPermutationVariables())
		{
			return;
		}
		
		//standard optimization only
		if (optQuestDef.optimizationType != OptQuestDefinition.OptimizationType.STANDARD) {
			return;
		}
		
		List<Solution> useSolutions = new ArrayList<Solution>(getEvaluatedSet().getAllSolutions()) ;
		
		//enough solutions to start
		int nSolutions = useSolutions.size();
		if (nSolutions < optQuestDef.searchParams.POP_NUMSOLUTIONS) {
			return;
		}
		
		//and we have hit the minimum threshold
		if ( (asyncKrigData.lastKrig <= 0) && nSolutions < searchParams.KRIG_FIRST_TIME_SOLUTIONS)
		{
			return;
		}
		
		//and it's time to go again
		if (nSolutions < searchParams.KRIG_SUBSEQUENT_SOLUTIONS + asyncKrigData.lastKrig)
		{
			return;
		}

		//skip unless the last 100 evaluations are slow on average
		COptQuestWelfordAccumulator statsAccumulator = new COptQuestWelfordAccumulator();
		// Averages evaluation time over the last 100 solutions in evaluated-set order, or fewer if
		// fewer exist; kriging runs only when evaluations are slow.
		for( int i = Math.max(0, nSolutions-100); i < nSolutions; i++) {
			Solution sol = useSolutions.get(i);
			statsAccumulator.update(sol.getEvaluationTime());
		}
		
		if (statsAccumulator.getMean() < searchParams.KRIG_SLOW_EVALUATIONS) {
			return;
		}
		
		// sample as few as possible.. 
		int nVars = optQuestDef.getUserModel().getDecisionVariables().size();
		
		//number of control points grows with the square root of the number of variables
		int nControlPoints = (int) (150.0 * Math.sqrt(nVars));
		
		//and select them smartly
		List<Solution> filteredSolutions = new ArrayList<Solution>(nControlPoints + 1);

		//divide sols up into group with InitialPop algorithm, and others
		int []  popMap = new int[nSolutions];
		// Fills popMap from both ends: indices of algorithm 6 solutions fill from the front in
		// order, and all others fill from the back, so the others appear in reverse order.
		int pPop = 0;
		int pOther = nSolutions - 1;
		for (int p = 0; p < nSolutions; p++) {
			SolutionInfo info = useSolutions.get(p).getSolutionInfo();
			if (info != null && info.getAlgorithm() == 6 )
			{
				popMap[pPop++] = p;
			}
			else
			{
				popMap[pOther --] = p;
			}
		}
		
		// select population points
		int nPop = pPop;
		// The stride spreads picks evenly: 600 population points with 300 control points give a
		// skip of 2, so every second point is taken; with 300 or fewer points, all are taken.
		double skip = Math.max(1.0, nPop / (double) nControlPoints);
		for (double i = 0; i < nPop; i+=skip) {
			filteredSolutions.add( useSolutions.get(popMap[(int) i]));
		}
		
		//add remaining points if there is space
		nControlPoints -= filteredSolutions.size();
		if (nControlPoints > 0 ) {
			int nOther = nSolutions - nPop;
			skip = Math.max(1.0, nOther / (double) nControlPoints);
			// The remaining budget is spent the same way over the non-population part of popMap.
			for (double i = nPop; i < nSolutions; i+=skip) {
				filteredSolutions.add( useSolutions.get(popMap[(int) i]));
			}
		}
		
		//add the first evaluated solution
		filteredSolutions.add(useSolutions.get(0));

		//run the thing
		KrigGenerator krigGenerator = new AsyncKrigGenerator(optQuestDef, varPrecision, filteredSolutions, asyncKrigData);
		krigGenerator.generateSolutions();
		
		//record lastKrig
		asyncKrigData.lastKrig = optQuestDef.getNumberOfIterations();

	}

}
