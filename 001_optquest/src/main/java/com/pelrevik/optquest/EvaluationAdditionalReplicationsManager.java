package com.pelrevik.optquest;

class EvaluationAdditionalReplicationsManager extends EvaluationReplicationsManager
{
	SolutionManager replicationSolutions = null;
	
	EvaluationAdditionalReplicationsManager(OptQuestDefinition oqDefinition)
	{
		super(oqDefinition);
		this.solutionSource = Optimization.SolutionSource.ADDITIONALREPL;
	}

	void initForMoreReplications() throws COptQuestException
	{
		// get the top replication solutions from the evaluated solutions
		replicationSolutions = new SolutionManager(optQuestDef, "ReplicationSolutions",
				SolutionManager.SortType.SORT_TAIL);
		ReplicationSettings repSettings = optQuestDef.getReplicationSettings();
		optQuestDef.getReplicationSettings().initMoreReplications();

		this.minReps = repSettings.getMinimumReplications();
		int topN = repSettings.getReplicationSolutions();
		// A setting of zero or less means every evaluated solution gets more replications.
		if (topN <= 0)
		{
			topN = optQuestDef.getQueueEvaluated().getNumberOfSolutions();
		}
		
		for (int isol = 1; isol <= topN; isol++)
		{
			// getNthBestSolution counts from 1, so the loop runs from 1 to topN inclusive.
			Solution evalSol = optQuestDef.getQueueEvaluated().getNthBestSolution(isol);
			int numReps = evalSol.replicationCount();
			evalSol.setTerminationReason(0);
			evalSol.clearEvaluated();
			// the evaluated solution is sent out again as the next replication,
			// and copies are added for the remaining replications up to minReps
			evalSol.setReplicationId(numReps + 1);
			replicationSolutions.add(evalSol);
			for (int rep = numReps + 2; rep <= minReps; rep++)
			{
				Solution repSol = new Solution(optQuestDef, evalSol);
				repSol.setIteration(evalSol.getIteration());
				repSol.setReplicationId(rep);
				repSol.clearEvaluated();
				repSol.setSolutionInfo(evalSol.getSolutionInfo());
				replicationSolutions.add(repSol);
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void debugReplicationSolutions()
	{
		System.out.println("replicationSolutions");
		for (Solution sol : replicationSolutions.getSolutions())
		{
			System.out.println("     Iteration " + sol.getIteration() 
							 + "(" + sol.getReplicationId() + ")");
		}
	}

	//-----------------------------------------------------------------------
	//	getNewSolution
	//		Takes the next replication solution and sends it out to an 
	//		available evaluator.
	//	    Returns null if the optimization was stopped, no evaluator is 
	//		available, or no replication solutions are left. 
	//
	@Override
	COptQuestSolution getNewSolution() throws COptQuestException
	//
	{
		COptQuestSolution newSolution = null;
		if (this.optQuestDef.userStoppedOptimization())
		{
			return null;
		}
		
		Integer available = findAvailableEvaluator();
		if (available == null)
		{
			return null;
		}
		
		if (this.replicationSolutions.getNumberOfSolutions() == 0)
		{
			// An empty replication list ends solution generation with termination reason 6.
			optQuestDef.setStopSolutionGeneration();
			optQuestDef.setTerminationReason(6);
			return null;
		}
		
		Solution solution = this.replicationSolutions.removeSolutionFromHead();
		// The evaluator index is stored on the solution and its slot in outForEvaluation is
		// filled, so completeEvaluation can clear that slot through the parallel index.
		solution.setEvaluationIndex(available);
		
		outForEvaluation.set(available, solution);
		newSolution = new COptQuestSolution(solution);
		return newSolution;
	}

	//-----------------------------------------------------------------------
	//	completeEvaluation
	//		Called when the optimizer signals it has completed a solution.
	//		This can indicate the solution is complete or aggregation should
	//		continue.  This method determines if all replications are complete
	//		or if additional replications are needed.
	//
	@Override
	@SuppressWarnings("unused")
	void completeEvaluation(COptQuestSolution oqSol, Optimization optQuest) throws COptQuestException
	{
		Solution sol = oqSol.solution;
		sol.setEvaluated();
		
		if (sol.isRejected())
		{
			rejectedSolutionCleanup(sol);
			optQuest.monitorStatus(oqSol);	// pass on the rejected solution
		}
		else
		{
			sol.completeEvaluation();
			Solution repSol = null;
			outForEvaluation.set(sol.getParallelIndex(), null);
			
			// Replications are grouped by iteration; the first to finish becomes the aggregate the
			// others are folded into.
			repSol = replicatingSolutions.putIfAbsent(sol.getIteration(), sol);
			
			if (repSol == null)
			{
				// first replication for this iteration
				repSol = sol;
			}
			repSol.aggregrateReplicationSolutions(sol);
			if (replicationsAreComplete(repSol))
			{
				repSol.setEvaluated();
				repSol.setReplicationId(repSol.replicationCount());
				addToCompletedList(repSol);
				replicatingSolutions.remove(repSol.getIteration());
				clearCompletedSolutions();
				printLists("completeEvaluation(): ");
			}
			
			// The aggregate is given the replication id of the one just finished before it is
			// reported, so monitorStatus sees that id.
			repSol.setReplicationId(sol.getReplicationId());
			COptQuestSolution theSol = new COptQuestSolution(repSol);
			optQuest.monitorStatus(theSol);	// passes on only the last evaluated rep
		}
	}	
}
