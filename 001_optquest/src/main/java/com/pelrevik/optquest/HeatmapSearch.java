package com.pelrevik.optquest;

import com.pelrevik.optquest.heatmap.HeatmapKrigBuilder;
import com.pelrevik.optquest.heatmap.HeatmapSampler;
import java.util.HashMap;

/**
 * <p>Replication search that passes the evaluated solutions to the heatmap sampler.
 */
class HeatmapSearch extends ParallelSolutionsManager
{
	// the heatmap sampler of the engine
	HeatmapSampler heatmap = null;

	HeatmapSearch(CommonUtils editor)
	{
		super(editor);
		this.replicatingSolutions = new HashMap<Integer, Solution>();
		this.maxReplications = engine.getRecorder().getMinReplications();
		this.batched = false;
	}

	/**
	 * <p>Gets the next solution being replicated in this batch.
	 */
	@Override
	COptQuestSolution getNewSolution2() throws COptQuestException
	{
		if (heatmap == null)
		{	heatmap = ((HeatmapKrigBuilder)engine.getMemoryProcessor()).getSearch();
			heatmap.restoreCandidates();
		}

		Integer index = countCompleted();
		if (index == null)
			return null;

		Solution sln = this.selectNextSolution();
		if (sln == null)
			return null;

		// Solutions past maxReplications are handed out directly; all others are deferred and the
		// parent class picks one.
		if (removeFromQueues(sln))
		{
			sln.setOrigin(index);
			sln.markUnevaluated();

			// queue the solution by origin
			evaluatingSolutions.set(index,sln);

			COptQuestSolution psln = new COptQuestSolution(sln);
			dumpReplicationState("getNewSolution():");

			return psln;
		} else
		{
			deferSolution(sln);
		}

		return super.getNewSolution2();
	}

	protected Integer countCompleted()
	{
		// nothing to do if we're just clearing out the replications
		if (engine.isAcquiredFirst())
		{
			this.reset();
			return null;
		}

		// make sure an index is free and a solution is available
		Integer index = findFreeIndex();
		if (index == null)
			return null;

		Solution sln;
		try
		{	sln = selectNextSolution();
		} catch (COptQuestException e)
		{	return null;
		}
		if (sln == null)
			return null;

		// defer the selected solution
		deferSolution(sln);

		// Returns null in this case even though an index is free.
		if (engine.isAcquiredSecond() && removeFromQueues(sln))
			return null;
				
		return index;
	}

	/**
	 * <p>Records result from replication by first finding this solution in the evaluating list,
	 * then adding the result to the replicated solution.
	 */
	@Override
	void processEvaluatedSolution(COptQuestSolution solution, OptimizationDriver monitor ) throws COptQuestException
	{	Solution sln = solution.solution;

		// check to see if the result is invalid
		sln.markEvaluated();				// mark the full update received!
		if (sln.isInvalid())
		{	completeSolution(sln);
			// Invalid results are stored as rejected and passed to the heatmap repository.
			this.engine.getSolutionCache().addRejected(sln);
			monitor.monitorSolution(new COptQuestSolution(sln));

			heatmap.storeInRepository(sln);
			return;
		}

		sln.evaluate();
		heatmap.countRejection(sln);
		evaluatingSolutions.set(sln.getOrigin(),null);

		// Past maxReplications, the result is added to the solution already in the cache, which is
		// unlocked just for the update.
		if (removeFromQueues(sln))
		{
			// this result can be directly registered against the stored solution
			Solution best = engine.getSolutionCache().getSolutionById(sln.getTieBreakRank());
			if (best != null)
			{	best.unlock();
				best.recordSample(sln);
				best.setSequenceNumber(sln.getSequenceNumber());
				best.lock();
				monitor.monitorSolution(new COptQuestSolution(best));
			}
		} else
		{
			// add it to the list of results to evaluate
			Solution history = this.replicatingSolutions.get(sln.getTieBreakRank());
			if (history == null)
			{	this.replicatingSolutions.put(sln.getTieBreakRank(), sln);
				history = sln;
			}

			// Record the evaluation
			history.recordSample(sln);

			if (isReplicationDone(history))
			{
				history.markEvaluated();
				registerSolution(history);
				sanityCheck(history);
				this.replicatingSolutions.remove(history.getTieBreakRank());
				dumpReplicationState("completeEvaluation(): ");
			}
			history.setSequenceNumber(sln.getSequenceNumber());

			monitor.monitorSolution(new COptQuestSolution(history));
		}
	}

	/**
	 * <p>Every solution is complete after a single evaluation.
	 *
	 * @return Always <code>true</code>.
	 */
	@Override
	protected boolean isComplete(Solution solution)
	{
		return true;
	}

	/**
	 * <p>True when the solution's sequence number exceeds the maximum number of replications.
	 */
	protected boolean removeFromQueues(Solution solution)
	{
		// Strictly greater than: a sequence number equal to maxReplications is still a normal
		// replication.
		if (solution.getSequenceNumber() >  maxReplications)
			return true;

		return false;
	}

	boolean isTracked(Solution x)
	{
		if (this.evaluatingSolutions.contains(x))
			return true;
		return false;
	}
}
