package com.pelrevik.optquest;

/**
 * <p>Replicates the accepted solutions until each has the required number of replications.
 */
class ReplicationSearch extends ParallelSolutionsManager
{
	// replications still waiting to be evaluated
	SolutionManager2	replicationSolutions	= null;

	ReplicationSearch(CommonUtils context)
	{
		super(context);
		searchMode = OptimizationDriver.SolutionType.ADDITIONALREPL;
	}

	/**
	 * <p>Queues the outstanding replications of the accepted solutions.
	 *
	 * @throws COptQuestException
	 */
	void queueReplications() throws COptQuestException
	{
		// create the list for pending trial replications
		replicationSolutions = new SolutionManager2(engine, "ReplicationSolutions",
				SolutionManager2.SortMode.SORT_TAIL);

		SolutionRecorder repos = engine.getRecorder();
		engine.getRecorder().applyAdditional();

		maxReplications = repos.getMinReplications();
		int solutionCount = repos.getExtraReplications();
		if (solutionCount <= 0)
			solutionCount = engine.getSolutionCache().countAccepted();

		for (int nSolution = 1; nSolution <= solutionCount; ++nSolution)
		{
			Solution psln = engine.getSolutionCache().getSolution(nSolution);

			int cnt = psln.getSampleCount();
			psln.setStage(0);
			psln.markUnevaluated();

			// the solution itself becomes the next replication
			psln.setSequenceNumber(cnt+1);
			replicationSolutions.addSolution(psln);

			// queue copies for the remaining replications
			for (int nRep = cnt+2; nRep <= maxReplications; ++nRep)
			{
				Solution pReplication = new Solution(engine, psln);
				// Copies share the tie-break rank, which is how their results are grouped back
				// onto a single solution.
				pReplication.setTieBreakRank(psln.getTieBreakRank());
				pReplication.setSequenceNumber(nRep);
				pReplication.markUnevaluated();
				pReplication.setTag(psln.getTag());
				replicationSolutions.addSolution(pReplication);
			}
		}
	}

	private void printReplications()
	{
		System.out.println("replicationSolutions");
		for (Solution s : replicationSolutions.getSolutions())
			System.out.println("     Iteration "+s.getTieBreakRank()+"("+s.getSequenceNumber()+")");
	}

	/**
	 * <p>Gets the next solution being replicated in this batch.
	 */
	@Override
	COptQuestSolution getNewSolution2() throws COptQuestException
	{
		// Nothing is handed out while the engine's first acquisition flag is set.
		if (engine.isAcquiredFirst())
			return null;

		Integer index = findFreeIndex();
		if (index == null)
			return null;

		// all replications have been handed out
		if (replicationSolutions.size() == 0)
		{
			// An empty queue sets the second flag and status 6.
			engine.setAcquiredSecond();
			engine.updateStatus(6);
			return null;
		}
		Solution sln = replicationSolutions.removeHead();
		sln.setOrigin(index);
		evaluatingSolutions.set(index, sln);

		return new COptQuestSolution(sln);
	}

	/**
	 * <p>Records result from replication by first finding this solution in the evaluating list,
	 * then adding the result to the replicated solution.
	 */
	@Override
	void processEvaluatedSolution(COptQuestSolution solution, OptimizationDriver optimizer) throws COptQuestException
	{
		Solution selected = solution.solution;
		selected.markEvaluated();

		if (selected.isInvalid())
		{
			finishCompletedSolution(selected);
			optimizer.monitorSolution(solution);
			return;
		}

		selected.evaluate();
		// Frees the evaluation slot this solution occupied.
		evaluatingSolutions.set(selected.getOrigin(), null);

		// add it to the queue
		Solution sln = replicatingSolutions.get(selected.getTieBreakRank());
		// The first result for a rank becomes the record that later replications add their samples
		// to.
		if (sln == null)
		{	replicatingSolutions.put(selected.getTieBreakRank(), selected);
			sln = selected;
		}

		// Record the evaluation
		sln.recordSample(selected);

		if (isComplete(sln))
		{
			sln.markEvaluated();
			sln.setSequenceNumber(sln.getSampleCount());
			addToCompleted2(sln);
			replicatingSolutions.remove(sln.getTieBreakRank());
			clearCompleted();
			dumpReplicationState("completeEvaluation(): ");
		}
		// Runs whether or not the solution is complete, so the monitor sees the latest replication
		// number.
		sln.setSequenceNumber(selected.getSequenceNumber());

		optimizer.monitorSolution(new COptQuestSolution(sln));
	}
}
