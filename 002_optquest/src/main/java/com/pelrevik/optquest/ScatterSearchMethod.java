/*
 * Runs scatter search over a reference set that always gets the current best solution inserted. At
 * each iteration end it runs generators in order: the seeder once, the population initializer
 * while the set is short, combination crossover, then a rebuild loop that truncates, reinserts the
 * best and repopulates until solutions are pending. After 50 rebuilds within one call it switches
 * permanently to intensification. Each phase end adds discrete moves around the best solution.
 */
package com.pelrevik.optquest;

class ScatterSearchMethod extends SearchMethod {

	ScatterSearchMethod(ProblemDefinition p) {
		super(p);
	}

	@Override
    void beforeRun() throws COptQuestException {

		m_ReferenceSet = new SolutionList2(optimizer, "ReferenceSet", 4, 4);
		m_ReferenceSet.setMaxSize(optimizer.searchParameters.REFSET_STARTING_SIZE);

		referenceCount = optimizer.searchParameters.REFSET_STARTING_SIZE;

		if (optimizer.bestSolution != null)
			onBestFound(optimizer.bestSolution);
	}

	@Override
	void onIterationEnd(int iteration) throws COptQuestException {

		// Once set, every later iteration runs only intensification.
		if (optimizer.intensificationStarted) {
			SearchBase base = new Intensification(optimizer, variablePrecision);
			base.generate();

			return;
		}

		if (!(optimizer.seedsGenerated)) {
			optimizer.seedsGenerated = true;

			SearchBase base = new InitialSeeder(optimizer, variablePrecision);
			base.generate();

			// Stops here when the budget is spent but solutions still await evaluation, skipping
			// population and crossover.
			if (optimizer.isBudgetExceeded() && optimizer.unevaluatedSolutions.size() > 0)
				return;

		}// if

		if (m_ReferenceSet.size() < referenceCount) {
			SearchBase base = new PopulationInitializer(optimizer, m_ReferenceSet, optimizer.searchParameters.POP_MEGA_INIT,
					optimizer.searchParameters.POP_NUMSOLUTIONS, 1, variablePrecision);
			
			base.generate();
		}

		SearchBase base = new CombinationCrossover(optimizer, m_ReferenceSet, variablePrecision);
		base.generate();

		// C counts rebuilds within this call only and restarts at 0 on each call.
		int C = 0;

		while (true) {
			if (optimizer.unevaluatedSolutions.pendingCount() > 0)
				return; // generator has what it needs to be called again

			// after 50 rebuilds of the reference set, switch to intensification
			if (++C > 50) {
				base = new Intensification(optimizer, variablePrecision);
				optimizer.intensificationStarted = true;

				base.generate();

				return;
			}

			// Truncate to REFSET_NUM_REMAIN, put the best back, then refill the set.
			afterRun();

			if (optimizer.bestSolution != null)
				onBestFound(optimizer.bestSolution);

			base = new PopulationInitializer(optimizer, m_ReferenceSet, optimizer.searchParameters.POP_MEGA_INIT,
					optimizer.searchParameters.POP_NUMSOLUTIONS, 1, variablePrecision);
			
			base.generate();
		}
	}

	@Override
	boolean isFinished() {
		// Always reports unfinished.
		return false;
	}

	@Override
	void onSolutionAccepted(Solution s) throws COptQuestException {
	}

	@Override
	void prepareRun() throws COptQuestException {
	}

	@Override
	void afterRun() throws COptQuestException {

		m_ReferenceSet.truncate(optimizer.searchParameters.REFSET_NUM_REMAIN);
	}

	@Override
	void onBestFound(Solution s) throws COptQuestException {

		m_ReferenceSet.insertSolution(s, objectivePrecision);
	}

	@Override
	void onPhaseEnd(int phase) throws COptQuestException {
		if (optimizer.bestSolution != null) {

			SearchBase base = new DiscreteMoveStrategy(optimizer, variablePrecision);

			base.generate();
		}// if

	}

}
