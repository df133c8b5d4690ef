package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives one round of solution generation. Each runSearch call does at most one stage and returns
 * early once that stage has queued work, so later stages only run on later calls.
 */
class ScatterPhase extends SearchTechnique {

	/**
	 * Counts how many times in a row the best solution carried move type 21. Reset to zero by any
	 * other best solution.
	 */
	private int gradientStreak = 0;
	/**
	 * Stays null until the first infeasible solution qualifies. reevaluateCandidates relies on the
	 * null check to skip work.
	 */
	private ArrayList<NelderMeadState> feasibleCandidates = null;

	private boolean expansionDisabled = false;

	private boolean traceEnabled = false;
	private Sentinel solutionCache = null;
	private boolean referenceSetInitialized = false;

	ScatterPhase(CommonUtils context, int idx) {
		super(context, idx);
	}

	@Override
	protected void runSearch() throws COptQuestException {

		// With solution generation turned off, nothing here runs, including the one-time
		// initialization below.
		if (!context.parameters.generateNewSolutions)
			return;

		// Runs the linear feasibility initialization only once per engine, because the flag lives
		// on the shared context.
		if (!context.heuristicSkipped) {
			(new LinearFeasibilityStep(context, variablePrecision)).runInitialization();
			context.heuristicSkipped = true;
		}

		if (context.converged && context.fastPath) {
			return;
		}

		// Once precisionReset is set, every later call goes straight to enumeration and skips the
		// rest of this method.
		if (precisionReset) {
			(new EnumerationSearch(context, variablePrecision, memory)).generate();
			return;
		}

		if (traceEnabled) {
			SolutionPrinter.logText("\n++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			SolutionPrinter.logText("Iteration = " + context.bestRank);
			SolutionPrinter.logText("\n\nReference Set Before Standard Solution Factory");
			SolutionPrinter.printAllSolutions(solutionSet.getReferenceSet());
		}

		// Feasible-point searches for earlier infeasible solutions run before everything else, so
		// their candidates go into the queue first.
		reevaluateCandidates();

		if (!moveSkipped) {

			moveSkipped = true;

			(new CornerSearchSolver(context, variablePrecision)).generate();

			// On large problems, a corner search that queued any solutions ends the round here, so
			// they get evaluated before the initial design.
			if (context.isLargeProblem2()) {
				if (context.getUnevaluatedSolutions().count() > 0) {
					return;
				}
			}
		}

		// The first pass through here builds the initial population and then returns. Improvement
		// only starts on a later call.
		if (!active) {

			active = true;

			//first check factorial design

			FactorialDesignSearch fdesg = new FactorialDesignSearch(context, variablePrecision);

			// A factorial design takes priority. The initial design and the full population are
			// only used when it has nothing left.
			if (fdesg.hasMoreCandidates()) {

				fdesg.generate();
			} else {

				(new ZeroGenerator(context, variablePrecision)).generate();

				populateSolutions(parameters.POP_NUMSOLUTIONS, true);
			}

			(new PortfolioSolver(context, variablePrecision)).generate();

			if (traceEnabled) {
				SolutionPrinter.logText("\nUnevaluated Solutions after initial populate");
				SolutionPrinter.logText("----------------------------------------------");
				SolutionPrinter.printResult(context.getUnevaluatedSolutions());
			}
			return;
		}

		// Move computation from the factorial design runs once, on the first call that reaches the
		// improvement stage.
		if (!referenceSetInitialized) {
			referenceSetInitialized = true;
			FactorialDesignSearch fdesg = new FactorialDesignSearch(context, variablePrecision);
			fdesg.computeMoves();
		}

		buildKrigingSample();

		// A reference set that can still grow is repopulated instead of improved.
		if (solutionSet.canGrow()) {
			populateSolutions(parameters.POP_NUMSOLUTIONS, false);
		} else {
			runImprovement();
		}

		// Center Of Gravity
		(new CenterOfGravitySearch(context, variablePrecision)).generate();

		// Fallbacks apply only when nothing is queued. A batched strategy is asked to flush after
		// its batch and gets a single new solution. Otherwise a non-empty reference set is cleared before a smaller
		// repopulation.
		if (context.getUnevaluatedSolutions().count() == 0) {
			if (context.getSearchStrategy().isBatched()) {
				context.getSearchStrategy().markPendingFlush();
				populateSolutions(1, false);
			} else {
				if (solutionSet.size2() > 0)
					prepareSearch();

				this.populateSolutions(parameters.POP_NUMSUBSOLUTIONS, false);
			}
		}

		// If still nothing is queued and no reset is pending, switch to enumeration for good by
		// setting precisionReset.
		if (context.getUnevaluatedSolutions().count() == 0 && !context.needsReset) {

			EnumerationSearch enumer = new EnumerationSearch(context, variablePrecision, memory);

			precisionReset = true;

			enumer.generate();
		}

		if (traceEnabled) {
			SolutionPrinter.logText("\nUnevaluated After Standard Solution Factory");
			SolutionPrinter.printResult(context.getUnevaluatedSolutions());
			SolutionPrinter.logText("\n\n");
		}
	}

	@Override
	void prepareSearch() throws COptQuestException {
		// Clearing the reference set also re-sorts the incumbent tracker, but only for frontier
		// multi-objective searches.
		solutionSet.clear();
		if (context.getObjective() instanceof COptQuestFrontierMultiObjective) {
			incumbentTracker.sort();
		}
	}

	private void runImprovement() throws COptQuestException {

		// For frontier multi-objective searches, improvement runs only while the frontier
		// objective's search is enabled.
		if (context.getObjective() instanceof COptQuestFrontierMultiObjective && !((COptQuestFrontierMultiObjective) context.getObjective()).isSearchEnabled())
			return;

		if (DiscriminantAnalysis.isValidGenerator(context)) {

			new DiscriminantAnalysis(context, solutionSet.getBestSolution()).addAnalysis();

			// Runs after the refiner generates, whenever the refiner applies.
			context.prepareSolve();
		}

		CombinationCrossover cross = new CombinationCrossover(context, variablePrecision, designSpace, intensifier);

		if (cross.hasMoreCandidates()) {
			cross.generate();
		} else {
			(new CombinationSearch(context, variablePrecision, counters)).generate();
		}

		// The follow-up generators only run when the crossover or the alternative search queued at
		// least one solution.
		if (context.getUnevaluatedSolutions().count() > 0) {

			(new VariableSwap(context, variablePrecision)).generate();

			RegressionAnalyzer reg = new RegressionAnalyzer(context, variablePrecision, intensifier);

			reg.generate();

			CrossEntropySolver combo = new CrossEntropySolver(context, variablePrecision);

			// The same Sentinel is created lazily and reused across calls, so the cross-entropy
			// search sees state from earlier rounds.
			if (solutionCache == null)
				solutionCache = new CrossEntropyParams();

			combo.setObserver(solutionCache);

			combo.generate();

			(new ExtremePointSearch(context, variablePrecision)).generate();
		}
	}

	@Override
	protected void generateNeighbors() throws COptQuestException {

		DiscreteMoveSearch dms = new DiscreteMoveSearch(context, variablePrecision);

		// Gradient and regression neighbors are only used once the discrete move search has no
		// candidates left.
		if (dms.hasMoreCandidates()) {
			dms.generate();
		} else {

			// reset streak
			if (solutionSet.getBestSolution() != null) {
				SearchMove move = solutionSet.getBestSolution().getTag();
				if (move != null && move.getType() == 21)
					gradientStreak++;
				else
					gradientStreak = 0;
			}

			int streakCnt = parameters.GRADIENT_CONSECUTIVESOLUTIONS;
			if (variables.hasDiscreteVariables())
				streakCnt = parameters.GRADIENT_CONSECUTIVEDISCRETESOLUTIONS;

			// Gradient steps stop after a run of type-21 best solutions as long as the configured
			// streak, which differs for discrete variables. The neighborhood-mode regression still
			// runs.
			if (gradientStreak < streakCnt) {

				(new GradientStep(context, variablePrecision)).generate();

			}

			RegressionAnalyzer reg = new RegressionAnalyzer(context, variablePrecision, intensifier);

			reg.setReplaceMode(true);

			reg.generate();
		}
	}

	@Override
	protected void onInfeasibleSolution(Solution rev) throws COptQuestException {

		// Only records candidates while the feasible search is switched on and no feasible best
		// solution exists yet.
		if (!parameters.bFEASIBLESEARCH)
			return;

		Solution best = solutionSet.getBestSolution();

		if (best != null && best.isFeasible())
			return;

		// get the tagged move

		SearchMove tag = rev.getTag();

		if (tag == null)
			return;

		// initialize data sets

		if (feasibleCandidates == null)
			feasibleCandidates = new ArrayList<NelderMeadState>();

		boolean isNewInfeas = false;

		// Type 6 moves are taken only while fewer than three candidates are stored. Types 1, 3 and
		// 4 are always taken.
		if (tag.getType() == 6 && feasibleCandidates.size() < 3)
			isNewInfeas = true;

		if (tag.getType() == 1 || tag.getType() == 4 || tag.getType() == 3)
			isNewInfeas = true;

		if (!isNewInfeas)
			return;

		// set up the feasible point search

		NelderMeadState state = new NelderMeadState(context);

		// Starts a Nelder-Mead search from the infeasible point, guided only by the requirements
		// and not by the objective.
		state.currentPoint = rev;

		state.useObjective = false;

		state.useRequirements = true;

		feasibleCandidates.add(state);
	}

	private void reevaluateCandidates() throws COptQuestException {

		if (feasibleCandidates == null)
			return;

		// A candidate is dropped when its search queued nothing. After the removal the loop index
		// still advances, so the element that shifted into slot i is skipped until the next call.
		for (int i = 0; i < feasibleCandidates.size(); i++) {

			NelderMeadState state = feasibleCandidates.get(i);

			int cnt1 = context.getUnevaluatedSolutions().size();

			NelderMeadSearch nm = new NelderMeadSearch(context, variablePrecision);

			nm.setObserver(state);

			nm.generate();

			int cnt2 = context.getUnevaluatedSolutions().size();

			if (cnt1 == cnt2) {

				// clear the candidate
				feasibleCandidates.remove(state);
			}
		}
	}

	// whether more solutions should be generated for the given limit and populate offset
	private boolean computeStagnationLimit(int solutionLimit, int populateOffset) {

		if (context.isLocked())
			return false;

		int currSolutionCnt = context.getUnevaluatedSolutions().count();

		// Stops once the queue reaches the limit or the offset passes POP_MEGA_MAX.
		if (currSolutionCnt < solutionLimit && populateOffset <= parameters.POP_MEGA_MAX)
			return true;

		return false;
	}

	private void populateSolutions(int solutionLimit, boolean resetPrecision) throws COptQuestException {

		if (expansionDisabled)
			return;

		// The offset grows geometrically from POP_MEGA_INIT. For example, starting at 2 with
		// factor 2, the offsets go 2, 4, 8 and so on until the stagnation check fails.
		for (int increasingPopulateOffset = parameters.POP_MEGA_INIT; computeStagnationLimit(solutionLimit, increasingPopulateOffset); increasingPopulateOffset *= parameters.POP_EXPANSION_FACTOR) {

			// The last expansion before the cap switches to the ending precision, and that value
			// stays in the field afterwards.
			if (increasingPopulateOffset * parameters.POP_EXPANSION_FACTOR >= parameters.POP_MEGA_MAX)
				variablePrecision = parameters.ENDING_VARIABLE_PRECISION;

			(new Populate(context, increasingPopulateOffset, solutionLimit, variablePrecision, diversifier)).generate();

			if (context.isLocked())
				return;
		}

		// Precision is lowered only when the caller did not ask for a reset.
		if (!resetPrecision)
			reducePrecision();

		if (context.isLocked())
			return;

		EnumerationSearch enm = new EnumerationSearch(context, variablePrecision, memory);

		// Enumeration fills the gap when expansion left fewer queued solutions than the limit.
		// Once it runs, precisionReset locks runSearch into enumeration.
		if (enm.hasMoreCandidates() && context.getUnevaluatedSolutions().count() < solutionLimit) {
			precisionReset = true;
			enm.generate();
		}

	}

	private void buildKrigingSample() throws COptQuestException {

		// restrict this feature

		if (!parameters.bKRIG_GENERATOR)
			return;

		if (context.hasVariableStringConstraint())
			return;

		if (context.variableStats.hasPermutationVariables())
			return;

		if (context.searchType != CommonUtils.SearchType.STANDARD)
			return;

		// Copies the tracker's solutions so the indexing below works on a fixed list.
		List<Solution> xlist = new ArrayList<Solution>(getIncumbentTracker().getAll());

		int solnCnt = xlist.size();

		//need at least one production population generated

		if (solnCnt < context.parameters.POP_NUMSOLUTIONS)
			return;

		// only run first time if have sufficient solutions

		if (primaryPool.count <= 0 && solnCnt < parameters.KRIG_FIRST_TIME_SOLUTIONS)
			return;

		// run subsequent times only if have sufficient solutions

		if (solnCnt < parameters.KRIG_SUBSEQUENT_SOLUTIONS + primaryPool.count)
			return;

		// compute whether to use kriging or not from the evaluation times of the last 100 solutions

		COptQuestWelfordAccumulator ev = new COptQuestWelfordAccumulator();

		for (int i = Math.max(0, solnCnt - 100); i < solnCnt; i++)
			ev.update(xlist.get(i).getElapsedTime());

		// have easy evaluations so don't need help to find points to explore

		if (ev.getMean() < parameters.KRIG_SLOW_EVALUATIONS)
			return;

		//sample size

		int maxX = (int) (150.0 * Math.sqrt(context.getEvaluator().getVariables().size()));

		List<Solution> sample = new ArrayList<Solution>(maxX + 1);

		// solutions tagged with move type 6 go to the front, all others to the back

		int[] ax = new int[solnCnt];

		int idxS0 = 0;
		int idxSN = solnCnt - 1;

		for (int i = 0; i < solnCnt; i++) {

			SearchMove tag = xlist.get(i).getTag();

			if (tag != null && tag.getType() == 6)
				ax[idxS0++] = i;
			else
				ax[idxSN--] = i;
		}

		double mK = idxS0;

		// 1st pass use the front solutions

		double k = 0.0;

		while (k < mK) {
			Solution inx = xlist.get(ax[(int) k]);
			sample.add(inx);
			// The stride is at least 1. For example, 1200 front solutions with maxX 600 take every
			// second one.
			k = k + Math.max(1.0, mK / maxX);
		}

		// 2nd pass use the remaining solutions

		int cntX = maxX - sample.size();

		// Remaining slots are spread evenly over the back block. This pass can add one more point
		// than cntX because of the fractional stride.
		if (cntX > 0) {

			mK = Math.max(1.0, (double) (solnCnt - idxS0) / cntX);

			k = idxS0;

			while (k < solnCnt) {
				Solution inx = xlist.get(ax[(int) k]);
				sample.add(inx);
				k = k + mK;
			}
		}

		// 3rd pass use the first solution as last point

		sample.add(xlist.get(0));

		(new KrigingTask(context, variablePrecision, sample, primaryPool)).generate();

		// Stores the engine's maximum solution count as the baseline for the next threshold, not
		// the number of solutions sampled.
		primaryPool.count = context.getMaxSolutions();
	}
}
