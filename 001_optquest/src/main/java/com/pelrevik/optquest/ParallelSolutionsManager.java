package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An object of this type is responsible for managing a list of solutions
 * that are under evaluation and a list of solutions that are being held for 
 * replications of evaluations.
 * Solution evaluations can act like a group or as a rolling queue.
 * A group ends under grouping when all the solutions in a batch have completed
 * their evaluations. A group ends under rolling mode when all evaluations have
 * been completed up until a specific limit.
 * For solutions that complete, they are stored by index in the queue of 
 * completed solutions. 
 */
class ParallelSolutionsManager 
{
	//--Class Testing Variables----------------------------
	protected boolean				traceEnabled			= false;
	//------------------------------------------------------------------------

	//--Class Variables------------------------------------
	protected List<Solution>    		evaluatingSolutions		= null;
	/**
	 * Slots are filled by addToCompleted2 at the first null entry. Readers locate entries by
	 * tie-break rank through findCompletedById, never by position.
	 */
	protected List<Solution>    		completedSolutions		= null;

	/**
	 * firstId and lastId bound the tie-break ranks that belong to the current batch. Outside batch
	 * mode they stay at 0 and Integer.MAX_VALUE, so the limit checks against lastId never trip.
	 */
	protected int						firstId 				= 0;
	protected int						lastId					= Integer.MAX_VALUE;
	protected int						searchIndex				= 0; 
	protected CommonUtils			engine;
	private boolean 					stopped					= false;
	protected boolean					batched 				= false;
	/**
	 * Replaced in the constructor by at least 1, so both lists always have one slot or more.
	 */
	protected int 						parallelism				= -1;
	protected OptimizationDriver.SolutionType
										searchMode				= OptimizationDriver.SolutionType.NEWSOLUTION;
	//Solutions collecting replications, keyed by tie-break rank.
	protected Map<Integer, Solution> 	replicatingSolutions;
	
	//--Class Replication Variables------------------------
	protected int						maxReplications;
	/**
	 * When false, sanityCheck and dumpReplicationState return at once and isReplicationDone prints
	 * nothing.
	 */
	protected boolean					sanityChecks = false;
	/**
	 * Set by markPendingFlush. It is consumed only when a full batch is rolled forward in
	 * flushCompletedReplications.
	 */
	private boolean					flushPending = false;

	/**
	 * Constructor
	 * 
	 * @param	f	engine that owns this manager
	 */
	ParallelSolutionsManager(CommonUtils f)
	{
		//-Init------------------------------------------------------
		engine = f;
		// A thread count of zero or below still yields one slot, through the Math.max below.
		int threads = engine.getIterationCount();
		// If iteration has already started when the manager is built, it starts out stopped.
		stopped = engine.isIterationStarted();
		
		//-Remember the parallelism setting.
		parallelism = Math.max(1, threads);
		
		//-if parallelism is 1, then we're not really doing batch threading.
		if (parallelism > 1) {
			// Batching only applies with more than one slot. With a single slot, batched stays
			// false whatever the engine mode is.
			batched = engine.isSequentialMode();
		}
		// Both lists are pre-filled with nulls so that set(index, ...) works on every slot; a null
		// entry marks a free slot. With 4 threads, each list holds 4 nulls.
		completedSolutions = new ArrayList<Solution>(parallelism);
		evaluatingSolutions = new ArrayList<Solution>(parallelism);
		for (int i = 0; i < parallelism; i++) {
			completedSolutions.add(null);
			evaluatingSolutions.add(null);
		}
		
		//-If we're using batching, setup for that.
		if (batched) {
			// The first batch covers ranks 1 through parallelism. For example, with 4 threads it
			// covers ranks 1 to 4.
			firstId = 1;
			lastId = parallelism;
		}
		
		// This overrides the field initializer, so every instance reports the replication search
		// mode.
		searchMode = OptimizationDriver.SolutionType.NEWSOLUTIONWITHREPL;
		
		//-Create the complete map.
		replicatingSolutions = new ConcurrentHashMap<Integer, Solution>();
		
		//-once the engine has started, the replications queued up front are the recorder's
		// minimum; shouldStop decides on each one past it, up to the maximum.
		if (engine.started)
			maxReplications = engine.getRecorder().getMinReplications();
		else
			maxReplications = 1;


	}
	
	/**
	 * Get the algorithm's search mode.
	 * 
	 * @return search mode
	 */
	OptimizationDriver.SolutionType getSearchMode() {
		// Always NEWSOLUTIONWITHREPL once the constructor has run.
		return searchMode;
	}


	/**
	 * Grow the solution lists to a new size. Shrinking is not supported.
	 *
	 * @param newSize new size of the lists
	 */
	void resizeLists(int newSize) throws COptQuestException {
		//-------------------------------------------------------------
		int size = evaluatingSolutions.size();
		// Growing restarts the free-slot scan at slot 0. The loop adds newSize - size null slots
		// to each list.
		if (newSize > size) {
			searchIndex = 0;
			for (int i=size+1; i <= newSize; i++) { 
				evaluatingSolutions.add(null);
				completedSolutions.add(null);
			}
		} else if (newSize < size) {
			// Shrinking is refused, because occupied slots could be dropped and origins already
			// handed out would point past the end of the list.
			throw new COptQuestException(
					-11103, 
					0, "");
		}
	}

	/**
	 * Have the engine been requested to stop generating new solutions.
	 * 
	 * @return yes/no the engine is stopped. 
	 */
	boolean isStopped() {
		// The flag is raised only by stop() or at construction. Nothing shown clears it.
		return stopped;
	}
	
	/**
	 * Ask the engine to stop generating new solutions.
	 */
	void stop() {
		stopped = true;
	}

	/**
	 * Get the count of evaluating solutions.
	 * 
	 * @return count of evaluating solutions
	 */
	int getEvaluatingCount() {
		// This is the slot count, not the number of running evaluations. Free slots are null but
		// still counted.
		return evaluatingSolutions.size();
	}

	/**
	 * Is this a large parallel group?
	 * 
	 * @return yes/no is this a large thread count
	 */
	boolean isLargeParallel() {
		// Compares the slot count, not the number of busy slots.
		if (evaluatingSolutions.size() >= engine.parameters.LARGEPARALLEL)
			return true;
		return false;
	}

	/**
	 * Are there currently no outstanding evaluations?
	 * 
	 * @return yes/no all evaluations are finished
	 */
	boolean isIdle() {
		//-on first acquire we're idle once no replications are outstanding
		if (engine.isAcquiredFirst())
			return replicatingSolutions.isEmpty();
		
		//-if we have anything going, then we're not finished
		if (hasPending())
			return false;
		
		//-on second acquire in batch mode, we're idle only once the
		// completed list is clear
		if (engine.isAcquiredSecond()) {
			// In batch mode, completed solutions waiting for the rest of their batch keep the
			// manager busy, even with nothing evaluating.
			if (batched) {
				//-if completed is clear, then we're done
				for (Solution sol : completedSolutions) {
					if (sol != null)
						return false;
				}
			}
			// Outside batch mode, completed entries are drained right away, so no pending work
			// means idle.
			return true;
		}
		
		//-nothing is pending, so we're idle.
		return true;
	}
	
	/**
	 * Create a completely new solution for evaluation.
	 * 
	 * @return newly created solution
	 */
	COptQuestSolution getNewSolution2() throws COptQuestException 
	{
		//-- Local Variables ---------------------------------------
		Integer     	index;
		// Null is returned when there is no free slot, no candidate, or the iteration or batch
		// limit has been reached.
		Solution		sol;
		//-- Code --------------------------------------------------


		//-Nothing new is handed out on first acquire.
		if (engine.isAcquiredFirst())
			return null;
	
		//-For each solution, I first check if there are slots available. 
		// The slot number becomes the solution's origin for later
		// put back.
		index = findFreeIndex();
		// Every slot holds a running evaluation. The caller has to wait for a completion.
		if (index == null)
			return null;

		//-Select the next available solution for evaluation
		sol = selectNextSolution();
		// The suggested and unevaluated queues are both empty.
		if (sol == null)
			return null;

		//-When a solution has a sequence of 0, I need to force it to 1 and
		// assign it a new iteration/bestRank.
		if (sol.getSequenceNumber() == 0) {
			//-If we've reached the finish, skip out and put the solution back
			// in its queue
			if (isIterationLimitReached() || engine.bestRank+1 > lastId) {
				// A fresh solution past the limit goes back to its queue and keeps sequence 0, so
				// it can still be numbered in a later batch.
				deferSolution(sol);
				return null;
			}
			//-Give the solution its base identifier, then queue its
			// remaining replications.
			engine.bestRank++;
			// The first replication is evaluated now. Replications from maxReplications down to 2
			// are queued with the same rank. With maxReplications 3, the queue gets sequences 3
			// and then 2.
			sol.setSequenceNumber(1);
			sol.setTieBreakRank(engine.bestRank);
			// Nothing is queued when maxReplications is 1.
			for(int rep=maxReplications;rep>=2;rep--) {
				Solution repSol = createReplication(sol, rep);
				deferSolution(repSol);
			}
		} else {
			//-when we pick up a previously deferred solution, refresh the bestRank info
			engine.bestRank = Math.max(engine.bestRank, sol.getTieBreakRank());

		}
		
		//-Place the solution in the evaluation list at the free slot so the
		// results can be matched back to it.
		sol.setOrigin(index);
		// processEvaluatedSolution clears this slot through getOrigin, so the origin must be set
		// before the solution leaves.
		evaluatingSolutions.set(index, sol);

		//-convert the solution to an external solution
		COptQuestSolution solution = new COptQuestSolution(sol);
		
		//-dump stuff...
		dumpReplicationState("getNewSolution():");
		// A new wrapper is returned; the internal Solution stays in the evaluating slot.
		return solution;
	}

	/**
	 * Merges one finished evaluation into the controller for its rank. The controller is the first
	 * replication that arrives for that rank, and it collects the samples of every other
	 * replication. Once all replications are in and shouldStop agrees, the solution is completed,
	 * cached and flushed. Otherwise the next replication is queued unless it is already queued or
	 * running.
	 */
	void processEvaluatedSolution(COptQuestSolution solution, OptimizationDriver driver) throws COptQuestException 
	{
			//-- Local Variables ---------------------------------------
			Solution		sol;
			// Work continues on the internal solution behind the external wrapper.
			Solution 		incoming = solution.solution;
			//-- Code --------------------------------------------------

			//-Record the evaluated state that comes with the solution.
			incoming.markEvaluated();

			//-An invalid replication means we're going to consider this solution
			// as invalid.
			if (incoming.isInvalid()) {
				//-Apply everything that you would apply to a normal solution
				//	which has completed its evaluation and all replications.
				finishCompletedSolution(incoming);
				// The invalid path returns before the evaluating slot is cleared here.
				// completeSolution only clears slots holding a same-rank, same-sequence entry.
				driver.monitorSolution(solution);
				return;
			}

			
			//-Evaluate and record the sample.
			incoming.evaluate();

			//-Find the controller that collects the replications of this solution.
			sol = replicatingSolutions.get(incoming.getTieBreakRank());
			// The first replication back for a rank becomes the controller, whatever its sequence
			// number.
			if (sol == null) {
				//-nope, this guy is now the controller.
				replicatingSolutions.put(incoming.getTieBreakRank(), incoming);
				sol = incoming;
			}
			// The controller records its own sample as well when it has just been registered.
			sol.recordSample(incoming);
			
			//-did the recording of this guy complete the replications?
			if (isReplicationDone(sol)) {
				
				// Reaching maxReplications alone is not enough; shouldStop decides.
				if (isComplete(sol))
				{
					//-so, move the finished solution into the completed
					// queue and process it completely.
					sol.markEvaluated();
					// The sequence becomes the total number of samples collected.
					sol.setSequenceNumber(sol.getSampleCount());
					addToCompleted2(sol);

					registerSolution(sol);

					// Runs only when sanityChecks is set.
					sanityCheck(sol);
					
					//--finish the controllers with the completed solution------
					
					//-all we're going to do is free the controllers map,
					replicatingSolutions.remove(sol.getTieBreakRank());

					//-I might need to fix the objective function...
					if (engine.getObjective() instanceof COptQuestFrontierMultiObjective)
					{
						COptQuestFrontierMultiObjective objective =
							(COptQuestFrontierMultiObjective)engine.getObjective();
						// For frontier multi-objective runs, the objective is recomputed from the
						// full set of samples.
						objective.calculateObjective(sol);
					}

					//-This is the last thing that I have to do to finish the whole
					//	solution.
					flushCompletedReplications();
					
					dumpReplicationState("completeEvaluation(): ");
				
				} else {
					// Asks for one more replication past the current sample count. With 3 samples,
					// sequence 4 is queued, unless sequence 4 is already suggested or running.
					if (!isAlreadyScheduled(incoming.getTieBreakRank(), sol.getSampleCount()+1))
					{
						deferSolution(createReplication(sol,sol.getSampleCount()+1));
					}
				}
			}

			//-finally, clear out the evaluating solution so its slot can be used.
			evaluatingSolutions.set(incoming.getOrigin(), null);

			//-I have all the info, I need to copy stuff over from the
			//	incoming solution.
			sol.setSequenceNumber(incoming.getSequenceNumber());
			//-create clone solutions for all monitor calls
			driver.monitorSolution(new COptQuestSolution(sol));

	}
	
	/**
	 * Always false when the suggested queue is empty, even if a matching replication is running.
	 */
	protected boolean isAlreadyScheduled(int id, int sequence) {
		if (engine.getSuggestedSolutions().size() == 0)
			return false;
		if (isEvaluating(id,sequence))
			return true;
		for (int idx=0;idx< engine.getSuggestedSolutions().size();idx++) {
			Solution sol = engine.getSuggestedSolutions().getSolution(idx);
			if (sol.getTieBreakRank() == id
					&& sol.getSequenceNumber() == sequence) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches on both tie-break rank and sequence number.
	 */
	protected boolean isEvaluating(int id, int sequence) {
		for (Solution sol : evaluatingSolutions) {
			if (sol != null
					&& sol.getTieBreakRank() == id
					&& sol.getSequenceNumber() == sequence)
				return true;
		}
		return false;
	}



	/**
	 * Takes the completion path without collecting samples. Used for invalid evaluations.
	 */
	protected void finishCompletedSolution(Solution sol) throws COptQuestException {
		sol.markEvaluated();
		completeSolution(sol);
		registerSolution(sol);
		
		//-This is the last thing that I have to do to finish the whole
		//	solution.
		flushCompletedReplications();
	}

	/**
	 * The copy keeps the rank and gets its own sequence. A tagged source gets a fresh SearchMove
	 * of the same type rather than a shared one.
	 */
	protected Solution createReplication(Solution sol, int sequence) throws COptQuestException {
		Solution other = new Solution(engine,sol);
		other.setTieBreakRank(sol.getTieBreakRank());
		other.setSequenceNumber(sequence);
		if (sol.getTag() != null) {
			other.setTag(new SearchMove(sol.getTag().getType()));
		}

		return other;
	}

	/**
	 * Writes to standard output. It needs a single-objective engine because of the cast.
	 */
	private void printStatus(COptQuestSolution solution) throws COptQuestException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("MonitorStatus: iteration ").append(solution.GetIteration());
		buffer.append("(").append(solution.GetReplication()).append(")");
		if (solution.IsLastReplication())
			buffer.append(" is last replication");
		buffer.append(" <");
		for(Double d: solution.GetReplicationValues((COptQuestSingleObjective) engine.getObjective())) {
			buffer.append(d).append(", ");
		}
		buffer.append(">");
		System.out.println(buffer.toString());
	}

	/**
	 * Completion is left to shouldStop on the solution; subclasses add conditions.
	 */
	protected boolean isComplete(Solution sol) throws COptQuestException {
		boolean complete = sol.shouldStop();
		return complete;
	}
	/**
	 * Move a solution on to the completed list.
	 * 
	 * @param sol the solution to complete
	 */
	protected void completeSolution(Solution sol) 
	{
		//-Now that I'm complete, I have to remove any similar solutions from 
		//	my unevaluated lists.
		removeFromQueues(sol);
	
		//-Scan the evaluating list for other solutions of the same rank
		//	that are currently running in other threads.
		List<Integer>	doomed = new ArrayList<Integer>();
		// Other same-rank replications still running are marked invalid. That way they take the
		// invalid path when they come back.
		for (Solution other : evaluatingSolutions) {
			if (other != null && other.getTieBreakRank() == sol.getTieBreakRank()) {
				if (other.getSequenceNumber() == sol.getSequenceNumber()) {
					// This records the origin of the completed solution itself, not of the
					// matching entry.
					doomed.add(sol.getOrigin());
				} else {
					//-ah but it's a different replications, so mark it as invalid.
					other.markInvalid();
				}
			}
		}

		//-NOW, iterate through the doomed evaluations.
		for (int origin : doomed) {
			// Cleared after the scan so that the list is not modified while it is being iterated.
			evaluatingSolutions.set(origin, null);
		}
		
		//-Last! Make sure it is cleared 
		Solution other = replicatingSolutions.get(sol.getTieBreakRank());
		// If a controller holds the samples for this rank, it is the one completed instead of the
		// incoming solution.
		if (other != null) {
			replicatingSolutions.remove(sol.getTieBreakRank());
			other.markEvaluated();
			addToCompleted2(other);
		} else {
			sol.markEvaluated();
			addToCompleted2(sol);
		}

	}
		
	/**
	 * Drops every queued replication with this rank from both queues.
	 */
	private void removeFromQueues(Solution sol) {
		removeFromQueue(engine.getUnevaluatedSolutions(), sol);
		removeFromQueue(engine.getSuggestedSolutions(), sol);
	}

	/**
	 * Removal works on the pool's underlying list, so the queue contents change directly.
	 */
	private synchronized void removeFromQueue(SolutionPool2 solutionPool, Solution sol) {
		List<Solution>	list = solutionPool.pool.getSolutions();
		List<Solution>	reject = new ArrayList<Solution>();
		for (Solution other : list) {
			if (other.getTieBreakRank() == sol.getTieBreakRank()) {
				reject.add(other);
			}
		}
		// Matches are collected first; calling remove inside the for-each would throw
		// ConcurrentModificationException.
		if (reject.size() > 0)
			list.removeAll(reject);
	}

	/**
	 * Return the evaluating solutions to the suggested queue and start over.
	 */
	public void reset() {
		//-Clear out all the evaluating solutions
		for(int i=0;i<evaluatingSolutions.size();i++) {
			// In-flight solutions go back to the suggested queue and their slots are freed.
			Solution sol = evaluatingSolutions.get(i);
			if (sol != null) {
				engine.getSuggestedSolutions().addFirst(sol);
				evaluatingSolutions.set(i, null);
			}
		}
		
		//-and start over
		engine.bestRank = engine.getSolutionCache().countAll();
		// The batch window moves past the old lastId. For example, lastId 4 with 4 threads gives
		// ranks 5 to 8.
		if (batched) {
			firstId = lastId+1;
			lastId = firstId+parallelism-1;
		}
		clearCompleted();
		
	}

	/**
	 * Diagnostic only. Problems are printed and nothing is thrown.
	 */
	protected void sanityCheck(Solution sol) {
		if (!sanityChecks) return;
		//-this should never happen....
		if (sol.getTieBreakRank() < firstId || sol.getTieBreakRank() > lastId) {
			System.out.println("addToCompleted() Solution does not belong in set. "+sol.getTieBreakRank());
		}
		//-verify solution has finished.
		if (!sol.isEvaluated()) {
			System.out.println("sanityCheck: ERROR: isEvaluated() is false");
		}
		if (sol.getStage() == 0) {
			System.out.println("sanityCheck: ERROR: termination reason is wrong.");
		}

	}
	
	/**
	 * Has the controller of this solution collected all its replications?
	 * 
	 * @param myReplications solution whose replications are checked
	 * @return yes/no the replications are done
	 */
	protected boolean isReplicationDone(Solution myReplications) 
	{
		//-Get the controller so I know when I have the requested number
		//	of replications/trials
		Solution	controller = replicatingSolutions.get(myReplications.getTieBreakRank());
		// With no controller for the rank, this reports not done.
		if (controller == null) {
			if (sanityChecks)
				System.out.println("ERROR - solution is not in replicatingSolutions");
			return false;
		}
		// Only the controller's sample count is compared with maxReplications.
		if (controller.getSampleCount() >= maxReplications)
			return true;
		return false;
	}


	/**
	 * Find a duplicate solution in one of the solution lists.
	 * 
	 * @param candidate possible dup
	 * @return the solution or null
	 */
	Solution findDuplicate(Solution candidate, double tolerance) 
	{
		//-Nothing to find unless duplicates are allowed.
		if (!engine.parameters.bDUPLICATESALLOWED)
			return null;

		// Returns the first similar solution. Evaluating slots are searched first, then completed
		// ones, then controllers.
		for (Solution sol : evaluatingSolutions) {
			if (sol != null && engine.areSolutionsSimilar(sol, candidate, tolerance)) {
				return sol;
			}
		}
		for (Solution sol : completedSolutions) {
			if (sol != null && engine.areSolutionsSimilar(sol, candidate, tolerance)) {
				return sol;
			}
		}
		
		//-also check the solutions still collecting replications.
		for (Solution other : replicatingSolutions.values()) {
			if (engine.areSolutionsSimilar(other, candidate, tolerance))
				return other;
		}

		return null;
	}

	/**
	 * Count the duplicates of a solution in the solution lists.
	 * 
	 * @param candidate possible dup
	 * @return number of duplicates
	 */
	int countDuplicates(Solution candidate) 
	{
		//-- Local Variables ---------------------------------------
		int count=0;
		//-- Code --------------------------------------------------
		
		
		for (Solution sol : evaluatingSolutions) {
			// Each evaluating or completed entry counts once, using an exact match at tolerance 0.
			if (sol != null && engine.areSolutionsSimilar(sol, candidate, 0)) {
				count++;
			}
		}
		for (Solution sol : completedSolutions) {
			if (sol != null && engine.areSolutionsSimilar(sol, candidate, 0)) {
				if (engine.areSolutionsSimilar(sol, candidate, 0))
					count++;
			}
		}
		
		//-also check the solutions still collecting replications.
		for (Solution other : replicatingSolutions.values()) {
			// A controller counts once for each sample it holds. A controller with 3 samples adds
			// 3.
			if (engine.areSolutionsSimilar(other, candidate, 0)) {
				//-I have to return the number of samples in this replications so 
				//	the multiplicites are right.
				count += other.getSampleCount();
				}
		}

		//-and return
		return count;
	}

	/**
	 * Are there pending solutions?
	 * 
	 * @return yes/no we have pending
	 */
	boolean hasPending() 
	{
		// Open replications count as pending even when every slot is free.
		for (Solution sol : evaluatingSolutions) {
			if (sol != null)
				return true;
		}
		if (replicatingSolutions.size() > 0)
			return true;
		return false;
	}


	/**
	 * Find the next available slot, if any, for the evaluation of a solution.
	 * @return slot index or null
	 */
	protected Integer findFreeIndex() 
	{
		//-- Local Variables ---------------------------------------
		//-- Code --------------------------------------------------

		//-First, I want to automatically visit the guys that come after the last visit.
		//	then come back and visit the guy that hasn't been visited.
		for (int idx = searchIndex ; idx < evaluatingSolutions.size() ; idx++) 
		{
			// The scan starts where the last search ended and wraps around. searchIndex stays on
			// the returned slot, so that slot is tried first next time.
			if (evaluatingSolutions.get(idx) == null) {
				searchIndex = idx;
				return idx;
			}
		}
		for (int i = 0 ; i < searchIndex ; i++)
		{
			if (evaluatingSolutions.get(i) == null) {
				searchIndex = i;
				return i;
			}
		}
		return null;
	}
	
	/**
	 * Select the correct solution that should be presented for evaluation.
	 * 
	 * @return solution to present
	 */
	protected Solution selectNextSolution() throws COptQuestException 
	{
		//-- Local Variables ---------------------------------------
		Solution		sol;
		//-- Code --------------------------------------------------

		//-I'll take a suggested before I take anything else.
		if (engine.getSuggestedSolutions().size() > 0)
			return engine.getSuggestedSolutions().best();
		// Suggested solutions take priority over unevaluated ones.
		if (engine.getUnevaluatedSolutions().size() > 0) {
			//-Use the worst solution from the unevaluated list if I have
			//	one.
			sol = engine.getUnevaluatedSolutions().worst();
			// The best one is only used when worst() returns null.
			if (sol != null)
				return sol;
			
			//-otherwise take the best one.
			return engine.getUnevaluatedSolutions().best();
		}
		
		//-when the unevaluated queue has emptied, nothing remains
		return null;
	}

	/**
	 * On second acquire, only batch mode goes on up to lastId; otherwise it stops at once. In all
	 * other cases the limit is the engine's maximum solutions.
	 */
	protected boolean isIterationLimitReached() 
	{
		if (engine.isAcquiredSecond()) {
			if (batched)
				return engine.bestRank+1 > lastId;
			else
				return true;
		}
		// Compared with the next rank. For example, with bestRank 99 and maxSolutions 100, one
		// more is allowed.
		if (engine.bestRank+1 > engine.getMaxSolutions())
			return true;
		return false;

	}

	/**
	 * The queue is chosen by tag type. "remove" is the pool call used to place a solution back
	 * into a queue.
	 */
	protected void deferSolution(Solution sol) {
		//-solutions whose move type is 27 go back to the suggested queue,
		//	all others to the unevaluated queue.
		if (sol.getTag() != null) {
			if (sol.getTag().getType() == 27)
			{
				// A tag type 27 solution is not added to the suggested queue when a duplicate is
				// already there.
				if (!engine.getSuggestedSolutions().containsDuplicate(sol))
					engine.getSuggestedSolutions().addFirst(sol);
			} else
				engine.getUnevaluatedSolutions().addFirst(sol);
		} else {
			// Untagged solutions always go to the unevaluated queue.
			engine.getUnevaluatedSolutions().addFirst(sol);
		}
	}


	/**
	 * Add a completed solution to the first free spot of the completed list.
	 * 
	 * @param sol the solution to complete
	 */
	protected void addToCompleted2(Solution sol) 
	{
		// If every slot is taken, the solution is silently not stored.
		for(int i=0;i<completedSolutions.size();i++) {
			if (completedSolutions.get(i) == null) {
				completedSolutions.set(i, sol);
				return;
			}
		}
	}

	/**
	 * Add a finished solution to the solution cache.
	 * 
	 * @param sol the finished solution
	 */
	protected void registerSolution(Solution sol) throws COptQuestException
	{
		// Each completed solution is added to the solution cache once per completion path.
		engine.getSolutionCache().add(sol);

	}


	/**
	 * @return yes/no there is nothing left to hand out
	 */
	boolean isFinished() 
	{
		//-if I have suggested or unevaluated ones, then I must still be
		//	processing them.
		if (engine.getSuggestedSolutions().size() > 0) 
			return false;
		
		// Outside batch mode, no queued work means finished.
		if (engine.getUnevaluatedSolutions().size() > 0)
			return false;

		//-if I'm not batched, then being here means I'm out of
		//	unevaluated solutions.
		if (!batched)
			return true;
		
		// In batch mode, it reports finished while ranks remain below lastId.
		if (engine.bestRank < lastId)
			return true;
		
		return false;
	}



	/**
	 * Memorize the completed solutions in order and clear the completed list.
	 * 
	 * @throws COptQuestException passed from memorize
	 */
	void flushCompleted() throws COptQuestException 
	{
		// Only the contiguous run of ranks from firstId is memorized. Entries after a gap are
		// cleared without being memorized.
		for(Solution sol : collectOrdered(completedSolutions)) {
			if (isTerminated(sol)) {
				engine.getMemoryProcessor().processSolution(sol);
			}				
		}
		clearCompleted();
	}

	/**
	 * Before the engine starts, every solution counts as terminated; after that, stage 0 means not
	 * terminated.
	 */
	protected boolean isTerminated(Solution sol) {
		if (engine.started)
			return sol.getStage() != 0;
		else
			return true;
	}


	/**
	 * Pass the completed solutions on to memorize. In batch mode this only
	 * happens once all evaluations of the batch have completed.
	 */
	protected void flushCompletedReplications() throws COptQuestException 
	{
		//-If we're batched, then I'm going to roll the completed ones
		//	if they are all present. Otherwise I'm going to just roll
		//	any that are present, but keep the holes.
		
		if (batched) {
			// Nothing is memorized until the batch is full or the completed count reaches the
			// threshold in allEvalsCompleted2.
			if (allEvalsCompleted2()) {
				
				//-Run the full completed list and memorize them
				for(Solution sol: collectOrdered(completedSolutions)) {
					engine.getMemoryProcessor().processSolution(sol);
				}
				//-clear them out and set the next slice
				clearCompleted();
				// The batch window moves by parallelism. For example, ranks 1 to 4 become 5 to 8.
				firstId += parallelism;
				lastId += parallelism;
				
				if (flushPending) {
					// The deferred flush from markPendingFlush happens only after a whole batch
					// has rolled.
					engine.getMemoryProcessor().prepareSearch();
					flushPending = false;
				}
			}
		} else {
			//-with no completion slice, I drain the completed list
			//	with the hole in place
			for (int i = 0; i < completedSolutions.size(); i++) {
				// Outside batch mode, entries are memorized in slot order, not rank order.
				Solution sol = completedSolutions.get(i);
				if (sol != null) {
					engine.getMemoryProcessor().processSolution(sol);
					completedSolutions.set(i, null);
				}
			}
		}
	}

	/**
	 * Collect a list of contiguous solutions until you find a discontinuity.
	 * 
	 * @param list list whose size sizes the result
	 * @return the longest contiguous sample list you can find
	 */
	private List<Solution> collectOrdered(List<Solution> list)
	{
		// Sized to the list, but filled only with consecutive ranks found from firstId.
		List<Solution>	results = new ArrayList<Solution>(list.size());
		int nextId=firstId;
		
		//-collect completed solutions with consecutive ids starting at the first id
		Solution lead = findCompletedById(nextId);
		while (lead != null)
		{
			results.add(lead);
			// Stops at the first missing rank. With ranks 1, 2 and 4 completed and firstId 1, the
			// result is ranks 1 and 2.
			lead = findCompletedById(++nextId);
		}
		return results;
	}

	/**
	 * Find an id in the completed list.
	 *  
	 * @param id 
	 * @return completed solution
	 */
	private Solution findCompletedById(int id)
	{
		// A linear scan. The first slot with that rank wins.
		for (Solution sol : completedSolutions) {
			if (sol != null && sol.getTieBreakRank() == id)
				return sol;
		}
		return null;
	}

	/**
	 * @return number of distinct solutions under evaluation
	 */
	int countDistinctSolutions() 
	{
		//-- Local Variables ---------------------------------------
		Set<Integer>		ids = new HashSet<Integer>();
		//-- Code --------------------------------------------------
		
		for (Solution sol : evaluatingSolutions) {
			// Replications of one rank running in several slots count once.
			if (sol != null)
				ids.add(sol.getTieBreakRank());
		}
		return ids.size();
	}


	/**
	 * Completely wipe the completed list to prepare for the next loop.
	 */
	protected void clearCompleted() {
		for(int i=0;i<completedSolutions.size();i++) {
			completedSolutions.set(i, null);
		}
	}

	/**
	 * True when every slot is filled, or when the number completed has reached maxSolutions minus
	 * the solutions already processed. For example, with 100 maximum and 95 processed, 5
	 * completions are enough.
	 */
	boolean allEvalsCompleted2() {
		dumpEvaluationState("allEvalsCompleted()");
		int done = countCompleted();
		if (done < (engine.getMaxSolutions()-engine.getMemoryProcessor().getIncumbentTracker().size()) && 
				done != completedSolutions.size()
		) {
			return false;
		}
		
		return true;
	}

	boolean isBatched()
	{
		return batched;
	}

	private int countCompleted() {
		int count = 0;
		for(Solution sol : completedSolutions) {
			if (sol != null) count++;
		}
		return count;
	}

	/**
	 * Tell me when you get your next completion.
	 */
	void markPendingFlush() {
		flushPending = true;
	}

	/**
	 * @return number of solutions left in the current batch
	 */
	int getRemainingSolutions() {
		// Can be negative if bestRank has run past lastId.
		return lastId - engine.bestRank;
	}

	/**
	 * dump the state
	 */
	protected void dumpReplicationState(String prefix) 
	{
		if (!sanityChecks) return;
		// Only ranks 30 to 50 are printed, and only when sanityChecks is set.
		if (engine.bestRank < 30) return;
		if (engine.bestRank > 50) return;
		StringBuffer	buff;
		
		//-so we can see what's going on here while I'm troubleshooting.
		buff = new StringBuffer();
		buff.append("evaluatingSolutions = ");
		for (Solution sol : evaluatingSolutions) {
			if (sol != null) {
				buff.append(sol.getTieBreakRank()).append("(").append(sol.getSequenceNumber()).append("), ");
			}
		}
		System.out.println("ParallelReplicationsSolutionsManager:" +prefix+ buff);

		
		buff = new StringBuffer();
		buff.append("completedSolutions = ");
		for (Solution sol : completedSolutions) {
			if (sol != null) {
				buff.append(sol.getTieBreakRank()).append(", ");
			}
		}
		System.out.println("ParallelReplicationsSolutionsManager:" +prefix+ buff);
		
		buff = new StringBuffer();
		buff.append("replicatingSolutions = ");
		for (Solution sol : replicatingSolutions.values()) {
			// One entry is printed per id held by the controller.
			for(Integer rep:sol.getSingleObjectiveIds()) {
				buff.append(sol.getTieBreakRank()).append("(").append(rep).append("), ");
			}
		}
		System.out.println("ParallelReplicationsSolutionsManager:" +prefix+ buff);
		
		System.out.println();

	}

	/**
	 * Print the evaluating and completed solutions when tracing is enabled.
	 */
	void dumpEvaluationState(String prefix) 
	{
		// Printing needs traceEnabled, which defaults to false.
		if (!traceEnabled) return;
		StringBuffer buff = new StringBuffer();
		buff.append("evaluatingSolutions = ");
		for (Solution sol : evaluatingSolutions) {
			if (sol != null) {
				buff.append(sol.getTieBreakRank()).append(", ");
			}
		}
		System.out.println("ParallelSolutionsManager:" +prefix+ buff);
		buff = new StringBuffer();
		buff.append("completedSolutions = ");
		for (Solution sol : completedSolutions) {
			if (sol != null) {
				buff.append(sol.getTieBreakRank()).append(", ");
			}
		}
		System.out.println("ParallelSolutionsManager:" +prefix+ buff);
		
	}



}
