package com.pelrevik.optquest;

import com.pelrevik.optquest.heatmap.KrigMaxVarianceFactory;

/**
 * This class analyzes and stores details of each evaluated solution.  
 * This class will also manage the scheduling of replications for each solution.
 * When all replications are completed, it will process the final results.
 * The results of the solution are processed and reported to the Optimization Monitor.
 */

public class EvaluationSerialHeatmapManager extends EvaluationHeatMapManager {

	private int replicationBatchSize;
	private int maxReps;

    EvaluationSerialHeatmapManager(OptQuestDefinition oqDefinition) {
		super(oqDefinition);
		this.replicationBatchSize = oqDefinition.getReplicationSettings().getReplicationBatchSize();
		this.maxReps = this.optQuestDef.getReplicationSettings().getMaximumReplications();
	}
    
	@Override
	COptQuestSolution getNewSolution() throws COptQuestException {

		// The generator is looked up on first use. This needs the solution factory to be a
		// KrigMaxVarianceFactory, or the cast throws.
		if (this.heatmapGenerator == null) {
			KrigMaxVarianceFactory factory = (KrigMaxVarianceFactory)this.optQuestDef.getSolutionFactory();
			this.heatmapGenerator = factory.getKrigMaxVarianceGenerator();
			this.heatmapGenerator.initializeSuggestedSolutions();
		}

		Integer available = canSendNewSolution(); 
		if (available == null)
			return null;

		Solution solution = getSolutionForEvaluation();
		if (solution == null)
			return null;
		
		// A revisited solution keeps its iteration and replication, and its evaluated flag is
		// cleared so it can be evaluated again.
		if (isRevisitSolution(solution)) {
			solution.setEvaluationIndex(available);
			solution.clearEvaluated();
			this.outForEvaluation.set(available, solution);

			// hand out a copy of the solution
			COptQuestSolution newSolution = new COptQuestSolution(solution);
					
			printLists("getNewSolution():");
			return newSolution;
		}

		if (solution.getReplicationId() == 0) {
			this.optQuestDef.currentIteration++;
			solution.setReplicationId(1);
			solution.setIteration(this.optQuestDef.currentIteration);
		}

		solution.setEvaluationIndex(available);
		// heatmap doesn't run in a parallel mode. The iteration/replication is tightly coordinated with the PID
		solution.setPID(available + 1);
		this.outForEvaluation.set(available, solution);

		// hand out a copy of the solution
		COptQuestSolution newSolution = new COptQuestSolution(solution);
				
		printLists("getNewSolution():");
		return newSolution;
	}

	@Override
	void completeEvaluation(COptQuestSolution oqSol, Optimization optQuest) throws COptQuestException {
		super.completeEvaluation(oqSol, optQuest);
		
		// Fills up to minReps one at a time. After that, revisits add replications in batches
		// until the remainder reaches zero or maxReps. With minReps 3 and batch 5, the batch runs
		// through replications 3 to 8.
		if (oqSol.GetReplication() < this.minReps) {
			createNextRepSolution(oqSol.getSolution());
		} else if (isRevisitSolution(oqSol.getSolution()) && oqSol.GetReplication() < this.maxReps
					&& (oqSol.GetReplication() - this.minReps) % this.replicationBatchSize !=0) {
			createNextRepSolution(oqSol.getSolution());
		}
	}

	/**
	 * Copies the algorithm into a new SolutionInfo, so returnSolutionToQueue sends the replication
	 * back to the same queue as its source.
	 */
	private void createNextRepSolution(Solution sol) throws COptQuestException {
		Solution nextRepSol = new Solution(this.optQuestDef, sol);
		nextRepSol.setIteration(sol.getIteration());
		nextRepSol.setReplicationId(sol.getReplicationId()+1);
		nextRepSol.setPID(sol.getPID());
		if (sol.getSolutionInfo() != null)
			nextRepSol.setSolutionInfo(new SolutionInfo(sol.getSolutionInfo().getAlgorithm()));
		returnSolutionToQueue(nextRepSol);
	}

}
