package com.pelrevik.optquest;

/**
 * Extends the heatmap search manager with the scheduling of further
 * replications after each evaluation.
 */
public class HeatmapSolutionsManager extends HeatmapSearch {

	// -- Class Variables ------------------------------------
	private int replicationStep;
	/**
	 * This is separate from the inherited maxReplications. maxReplication is the upper limit for
	 * heatmap candidates.
	 */
	private int maxReplication;

	/**
	 * The replication settings are read from the recorder when the manager is built.
	 */
	HeatmapSolutionsManager(CommonUtils f) {
		// -init----------------------------------------------------------
		super(f);
		// -- Code
		// ----------------------------------------------------------------------
		replicationStep = f.getRecorder().getReplicationIncrement();
		maxReplication = engine.getRecorder().getMaxReplications();
	}

	/**
	 * Create a completely new solution for evaluation.
	 * 
	 * @return newly created solution
	 */
	@Override
	COptQuestSolution getNewSolution2() throws COptQuestException {
		// -- Local Variables
		// ---------------------------------------
		Solution sol;
		// -- Code
		// --------------------------------------------------
		if (heatmap == null) {
			// Created lazily on first use. It requires the engine's memory processor to be a
			// HeatmapKrigBuilder, or the cast fails.
			heatmap = ((com.pelrevik.optquest.heatmap.HeatmapKrigBuilder) engine.getMemoryProcessor())
					.getSearch();
			heatmap.restoreCandidates();
		}

		// countCompleted is inherited from HeatmapSearch.
		Integer index = countCompleted();

		if (index == null)
			// -nothing available right now.
			return null;

		// -Select the next available solution for evaluation
		sol = selectNextSolution();
		if (sol == null)
			return null;

		// Heatmap candidates keep their rank and sequence. They are marked unevaluated before they
		// are handed out again.
		if (removeFromQueues(sol)) {
			sol.setOrigin(index);
			sol.markUnevaluated();
			evaluatingSolutions.set(index, sol);

			COptQuestSolution solution = new COptQuestSolution(sol);

			// -dump stuff...
			dumpReplicationState("getNewSolution():");
			return solution;
		} else {
			// -When a solution has a sequence of 0, I need to force it to 1 and
			// assign it a new iteration/bestRank.
			if (sol.getSequenceNumber() == 0) {
				// -Give the solution its base identifier
				engine.bestRank++;
				sol.setSequenceNumber(1);
				sol.setTieBreakRank(engine.bestRank);
			} else {
				// -when we pick up a previously deferred solution, refresh the bestRank info
				engine.bestRank = Math.max(engine.bestRank, sol.getTieBreakRank());
			}
			// -If I have a solution, set the origin in case we have replications.
			sol.setOrigin(index);
			// The depth is the slot number counted from 1.
			sol.setDepth(index + 1);
			evaluatingSolutions.set(index, sol);

			// -convert the solution to an external solution
			COptQuestSolution solution = new COptQuestSolution(sol);

			// -dump stuff...
			dumpReplicationState("getNewSolution():");
			return solution;
		}
	}

	/**
	 * This is called when an evaluation has completed. This method does a bunch of
	 * things to the completed solution, including propagating it forward to create
	 * replications.
	 * 
	 * @param solution solution that has completed
	 */
	@Override
	void processEvaluatedSolution(COptQuestSolution solution, OptimizationDriver driver)
			throws COptQuestException {

		// The base class runs first; it clears the slot and monitors the solution.
		super.processEvaluatedSolution(solution, driver);

		// Below maxReplications, the next replication is always queued. Above it, a heatmap
		// candidate keeps going until maxReplication and stops at each multiple of
		// replicationStep. For example, with maxReplications 3 and step 2, sequence 4 queues 5 and
		// sequence 5 stops.
		if (solution.GetReplication() < maxReplications) {
			// if we haven't reached our replications limit
			scheduleReplication(solution.getSolution());
		} else if (removeFromQueues(solution.getSolution())
				&& solution.GetReplication() < maxReplication
				&& (solution.GetReplication() - maxReplications) % replicationStep != 0) {
			// if we haven't reached our total replications limit
			scheduleReplication(solution.getSolution());
		}
	}

	/**
	 * The queued replication is the next sequence of the same rank and keeps its depth.
	 */
	private void scheduleReplication(Solution sol) throws COptQuestException {
		Solution other = new Solution(engine, sol);
		other.setTieBreakRank(sol.getTieBreakRank());
		other.setSequenceNumber(sol.getSequenceNumber() + 1);
		other.setDepth(sol.getDepth());
		if (sol.getTag() != null) {
			other.setTag(new SearchMove(sol.getTag().getType()));
		}
		deferSolution(other);
	}
}
