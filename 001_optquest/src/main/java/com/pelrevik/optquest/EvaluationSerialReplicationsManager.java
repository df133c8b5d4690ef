package com.pelrevik.optquest;

/**
 * Runs the replications of one solution one after another. A finished replication queues the next
 * one until the set completes.
 */
class EvaluationSerialReplicationsManager extends EvaluationReplicationsManager {

	private int replicationBatchSize = 0;
	
	EvaluationSerialReplicationsManager(OptQuestDefinition oqDefinition) {
		super(oqDefinition);
		replicationBatchSize = oqDefinition.getReplicationSettings().getReplicationBatchSize();
	}

	@Override
	COptQuestSolution getNewSolution() throws COptQuestException {
		
		COptQuestSolution newSolution;
		
		// A user stop puts every unevaluated solution back in the list and hands out nothing more.
		if (optQuestDef.userStoppedOptimization()) {
			returnToUnevaluatedList();
			return null;
		} 
		
		// A null slot means every evaluator is busy, so the caller gets null and tries again
		// later.
		Integer available = findAvailableEvaluator();

		if (available == null)
			return null;
			
        Solution solution = getSolutionForEvaluation();
        
        if (solution == null)
        	return null;
        
        // Solution will be new (Replication ID = 0) or be the "first" in the replication set (ID=1)
        if (solution.getReplicationId() == 0) {
        	if (stopNewSolutionEvaluation() || optQuestDef.currentIteration + 1 > maxIteration) {
        		// The solution goes back to the queue rather than being dropped, so it stays
        		// available if evaluation resumes.
        		returnSolutionToQueue(solution);
        		return null;
        	}
        	// This is a new, previously unseen solution.
            if (runRepeatableParallel && optQuestDef.currentIteration + 1 > maxIteration) {
            	returnSolutionToQueue(solution);
				return null;
            }
            optQuestDef.currentIteration++;
       		solution.setReplicationId(1);
       		solution.setIteration(optQuestDef.currentIteration);
         }
        
		// The evaluator slot index is zero-based, but the PID is one-based: slot 0 gives PID 1.
		solution.setEvaluationIndex(available);
		solution.setPID(available + 1);

		outForEvaluation.set(available, solution);
        
		newSolution = new COptQuestSolution(solution);
        		
        printLists("getNewSolution():");

        return newSolution;

	}

	// Completed evaluation call
	@Override
	void completeEvaluation(COptQuestSolution oqSol, Optimization optQuest) throws COptQuestException {
		
		// The solution is marked evaluated before the rejection check, so a rejected solution is
		// also treated as evaluated.
		Solution sol = oqSol.solution;
		sol.setEvaluated();
		
		if (sol.isRejected()) {
			rejectedSolutionCleanup(sol);
			optQuest.monitorStatus(oqSol);
			return;
		}
		
		sol.completeEvaluation();
		
		// Remove from evaluation list
		outForEvaluation.set(sol.getParallelIndex(), null);
		
		// Add to Replications List
		Solution repSol = replicatingSolutions.get(sol.getIteration() );
		// Replications are grouped by iteration number. The first one to complete becomes the
		// aggregate that later replications fold into.
		if (repSol == null) {
			replicatingSolutions.put(sol.getIteration(), sol);
			repSol = sol;
		}
		
		// repSol is primary beneficiary of the aggregation activity
		// (tracks the number of replications complete, etc)
		repSol.aggregrateReplicationSolutions(sol);

		if (replicationsAreComplete(repSol) ) {
			repSol.setEvaluated();
			// Once complete, the aggregate's replication ID becomes the total count, for example 5
			// after five replications.
			repSol.setReplicationId(repSol.replicationCount());
			addToCompletedList(repSol);
			//This includes stats.
			addToEvaluatedSolutions(repSol);
			sanityCheck_addToCompletedList(repSol);
			// The entry must be removed here, or the next solution reusing this iteration key
			// would aggregate into a finished one.
			replicatingSolutions.remove(Integer.valueOf(repSol.getIteration()));
			// Comparisons, reporting happen here
			processEvaluatedSolutions();
			printLists("completeEvaluation(): ");
		} else {
	       	// Queue the next replication of the same solution
			Solution nextRepSol = new Solution(optQuestDef, repSol);
			nextRepSol.setIteration(sol.getIteration());
			nextRepSol.setReplicationId(repSol.replicationCount() + 1);
       		// The next replication keeps the same PID, so one solution's replications report under
       		// one process ID.
       		nextRepSol.setPID(sol.getPID());
       		// Reuse the algorithm of the solution info for the next replication
       		if (repSol.getSolutionInfo() != null) {
       			nextRepSol.setSolutionInfo(new SolutionInfo(repSol.getSolutionInfo().getAlgorithm()));
       		}
       		returnSolutionToQueue(nextRepSol);
		}
		// The caller is sent the aggregate, tagged with the replication ID that just finished.
		repSol.setReplicationId(sol.getReplicationId());
		COptQuestSolution theSol = new COptQuestSolution(repSol);
		optQuest.monitorStatus(theSol);
	}
	
	@Override
	protected boolean replicationsAreComplete(Solution repSol) throws COptQuestException {
     			
		boolean completed = repSol.replicationsComplete();
		
		// For termination reason 2, replications only stop at a multiple
		// of the replication batch size.
    	if (completed && repSol.getTerminationReason() == 2) {
    		int totalReplications = repSol.replicationCount();
    		// With a batch size of 5, reaching the stopping rule at 7 replications resets the
    		// reason and continues to 10. A batch size of 0 makes this modulo throw.
    		if (totalReplications % replicationBatchSize != 0) {
    			repSol.setTerminationReason(0);
    			completed = false;
    		}	
    	}
    	return completed;		
		
	}
}
