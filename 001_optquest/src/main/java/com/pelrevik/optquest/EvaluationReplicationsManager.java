package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class analyzes and stores details of each evaluated solution.  
 * This class will also manage the scheduling of replications for each solution.
 * When all replications are completed, it will process the final results.
 * The results of the solution are processed and reported to the Optimization Monitor.
 */

class EvaluationReplicationsManager {

	protected boolean outputDebug = false;              // for internal debugging
	// this list contains an entry for each parallel evaluation. 
	// If a parallel process is free, the index in the list will have a value of null.
	protected List<Solution> outForEvaluation = null;
	// this list contains an entry for each parallel evaluation. 
	// When a Solution has completed, this is where it is parked until the end of the set of runs in completed.
	protected List<Solution> returnedFromEvaluation = null;
	protected int minIteration = 0;
	protected int maxIteration = Integer.MAX_VALUE;
	protected int lastPindex = 0;
	
	protected OptQuestDefinition optQuestDef;

	private boolean userParallel = false;
	protected boolean runRepeatableParallel = false;
	protected int numEvaluators = -1;
	protected Optimization.SolutionSource solutionSource = Optimization.SolutionSource.NEWSOLUTION;
	
	protected Map<Integer, Solution> replicatingSolutions;
	protected int minReps;
	protected boolean replicationDebug = false;			// for internal debugging
	
	private boolean doRestart = false;

	/**
	 * Serial runs get one slot, because a parallel evaluator count of 0 is raised to 1. The
	 * iteration window [minIteration, maxIteration] only limits anything in repeatable parallel
	 * mode.
	 */
	EvaluationReplicationsManager(OptQuestDefinition oqDefinition) {
		this.optQuestDef = oqDefinition;
		
		int evalCount = this.optQuestDef.getNumParallelEvaluators();		// returns 0 for serial process
		this.userParallel  = this.optQuestDef.getUserSetParallelEvaluators();
		this.numEvaluators = Math.max(1,evalCount);
		if (this.numEvaluators  > 1)
			this.runRepeatableParallel = this.optQuestDef.isRunRepeatableParallel();

		this.returnedFromEvaluation  = new ArrayList<Solution>(this.numEvaluators );
		this.outForEvaluation  = new ArrayList<Solution>(this.numEvaluators );
		for (int i = 0; i < this.numEvaluators ; i++) {
			this.returnedFromEvaluation .add(null);
			this.outForEvaluation .add(null);
		}

		// Repeatable parallel runs process iterations in fixed batches. With 4 evaluators the
		// first batch covers iterations 1 to 4, the next 5 to 8, and so on.
		if (this.runRepeatableParallel) {
			// set up the iterations for running in parallel replications
			this.minIteration = 1;
			this.maxIteration = this.numEvaluators;
		}
		this.solutionSource = Optimization.SolutionSource.NEWSOLUTIONWITHREPL;

		// Keyed by iteration. Completions arrive on evaluator threads, so the accumulator is a
		// concurrent map.
		this.replicatingSolutions = new ConcurrentHashMap<Integer, Solution>();
		if (this.optQuestDef.useReplications)
			this.minReps = this.optQuestDef.getReplicationSettings().getMinimumReplications();
		else
			this.minReps = 1;
	}

	Optimization.SolutionSource getSolutionSource() {
		return this.solutionSource;
	}
	
	/**
	 * The slot count can grow but never shrink: a lower count throws. Resetting lastPindex makes
	 * the next search start from slot 0, so the new slots are found.
	 */
	void updateNumberEvaluators(int numEvals) throws COptQuestException {
		int currentEvals = this.outForEvaluation.size();
		if (numEvals > currentEvals) {
			this.lastPindex = 0;
			for (int id = currentEvals+1; id <= numEvals; id++) {
				this.outForEvaluation.add(null);
				this.returnedFromEvaluation.add(null);
			}
		} else if (numEvals < currentEvals) {
			throw new COptQuestException (-11103, 0, "");
		}
	}

	boolean isUserParallel() {
		return this.userParallel;
	}
	
	void setUserParallel() {
		this.userParallel = true;
	}

	int parallelSolutionsCount() {
		return this.outForEvaluation.size();
	}

	boolean isLargeParallel() {
		if (this.outForEvaluation.size() >= this.optQuestDef.searchParams.LARGEPARALLEL)
			return true;
		else
			return false;
	}

	/**
	 * After a user stop, only replications still accumulating hold up the stop. Busy slots are not
	 * checked, because returnToUnevaluatedList has already cleared them.
	 */
	boolean optQuestCanStop() {
		if (this.optQuestDef.userStoppedOptimization()) {
			// If the user stops optimization, we still need to wait for the replicating solutions to finish.
			return replicatingSolutions.isEmpty();
		}
		
		if (anyEvaluatorsBusy())
			return false;
		
		// In repeatable parallel mode a partly filled batch is still parked here and must be
		// processed before stopping.
		if (this.optQuestDef.isStopSolutionGeneration() && this.runRepeatableParallel) {
			for (Solution sol : this.returnedFromEvaluation)
				if (sol != null)
					return false;
		}
		return true;	// must always return true if using a serial process
	}

	/**
	 * Returns null when no slot is free, no solution is queued, or no new iteration may start. A
	 * null is not an error.
	 */
	COptQuestSolution getNewSolution()  throws COptQuestException {
		if (this.optQuestDef.userStoppedOptimization()) {
			returnToUnevaluatedList();
			return null;
		}
		
		Integer available = findAvailableEvaluator(); 
		if (available == null)
			return null;

		// refresh the replication solution from the replication queue
		Solution solution = getSolutionForEvaluation();
		if (solution == null)
			return null;
		// Replication id 0 marks a solution that has never been started. Only such a solution uses
		// up a new iteration number.
		if (solution.getReplicationId() == 0) {
			if (stopNewSolutionEvaluation() || this.optQuestDef.currentIteration + 1 > this.maxIteration) {
				returnSolutionToQueue(solution);
				return null;
			}

			// the solutions from the readyForEvaluation queue are assumed to be new solutions.
			// the iteration is identified by the currentIteration value
			this.optQuestDef.currentIteration++;
			solution.setReplicationId(1);
			solution.setIteration(this.optQuestDef.currentIteration);
			
			// check if we need to add replications. 
			int repsToRun = this.minReps;
			// Queues replications minReps down to 2. Each is added at the head, so with minReps =
			// 3 the queue front ends up as rep 2 then rep 3, ahead of other work.
			for (int rep = repsToRun; rep >= 2; rep--) {
				Solution repSol = createReplicationSolution(solution,rep);
				returnSolutionToQueue(repSol);
			}
		} else if (solution.getIteration() > this.optQuestDef.currentIteration) {
			// update currentIteration if necessary to capture the value from a previous execution.
			this.optQuestDef.currentIteration = solution.getIteration();
		}
	
		solution.setEvaluationIndex(available);
		this.outForEvaluation.set(available, solution);

		// hand out a copy of the solution
		COptQuestSolution newSolution = new COptQuestSolution(solution);
				
		printLists("getNewSolution():");
		return newSolution;
	}

	void completeEvaluation(COptQuestSolution oqSol, Optimization optQuest) throws COptQuestException {

		Solution sol = oqSol.solution;
		sol.setEvaluated();
		
		if (sol.isRejected()) {
			rejectedSolutionCleanup(sol);
			optQuest.monitorStatus(oqSol);
			return;
		}
		
		// The slot is freed before accumulating, so a completion that creates the next replication
		// finds a free evaluator.
		this.outForEvaluation.set(sol.getParallelIndex(), null);		// remove the solution from the evaluator
		
		sol.completeEvaluation();
		// update the replicatingSolutions to accumulate the results. Don't parse the results/calculate objective until complete.
		Solution repSol = replicatingSolutions.putIfAbsent(sol.getIteration(), sol);
		// The first replication back for an iteration becomes the accumulator, and later
		// replications aggregate into it.
		if (repSol == null) {
			repSol = sol;
		}
		// allows GenericFactories to aggregate information from replications if necessary
		repSol.aggregrateReplicationSolutions(sol);
	    
		// No follow-up replication is queued until minReps have returned, because the minReps
		// replications were already queued in getNewSolution.
		if (minimumReplicationsComplete(repSol)) {
			if (replicationsAreComplete(repSol)) {
				repSol.setEvaluated();
				// force the replication id to the final value
				repSol.setReplicationId(repSol.replicationCount());
				addToCompletedList(repSol);
				addToEvaluatedSolutions(repSol);
				// Called after addToCompletedList, so the check sees the solution in its final
				// state, before processEvaluatedSolutions clears the slot.
				sanityCheck_addToCompletedList(repSol);
				// Removed before processing, so anyEvaluatorsBusy and optQuestCanStop stop
				// counting this iteration.
				replicatingSolutions.remove(repSol.getIteration());
				
				if (this.optQuestDef.getObjective() instanceof COptQuestFrontierMultiObjective) {
					COptQuestFrontierMultiObjective frontierMO = (COptQuestFrontierMultiObjective)this.optQuestDef.getObjective();
					frontierMO.calculateObjective(repSol);
				}
				
				processEvaluatedSolutions();
				printLists("completeEvaluation(): ");
			} else {
				// if the replications are not complete, we need to add the next replication
				Solution nextRepSol = createReplicationSolution(repSol, repSol.replicationCount()+1);
				returnSolutionToQueue(nextRepSol);
			}
		}
		
		// revert the solution to the returned replication id for reporting
		repSol.setReplicationId(sol.getReplicationId());
		COptQuestSolution theSol = new COptQuestSolution(repSol);
		optQuest.monitorStatus(theSol);
	}

	protected void rejectedSolutionCleanup(Solution sol) throws COptQuestException {
		sol.setEvaluated();
		removeRejectedSolution(sol);
		addToEvaluatedSolutions(sol);
		processEvaluatedSolutions();
	}
	
	private Solution createReplicationSolution(Solution originalSol, int replicationId) throws COptQuestException {
		Solution nextRepSol = new Solution(this.optQuestDef, originalSol);
		nextRepSol.setIteration(originalSol.getIteration());
		nextRepSol.setReplicationId(replicationId);
		return nextRepSol;
	}
	
	// for debugging
	private void monitorStatusDebug(COptQuestSolution sol) throws COptQuestException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("MonitorStatus: iteration " + sol.GetIteration());
		buffer.append("("+sol.GetReplication()+")");
		if (sol.IsLastReplication()) {
			buffer.append(" is last replication");
		}
		buffer.append(" <");
		List<Double> values = sol.GetReplicationValues((COptQuestSingleObjective)this.optQuestDef.getObjective());
		for (Double val: values) {
			buffer.append(val + ", ");
		}
		buffer.append(">");
		System.out.println(buffer.toString());
	}

	protected boolean replicationsAreComplete(Solution repSol) throws COptQuestException {
		return repSol.replicationsComplete();
	}

	/**
	 * Cancels the whole iteration. Queued replications are dropped, running ones are flagged so
	 * they come back rejected, and the partial accumulator is parked as completed.
	 */
	protected void removeRejectedSolution(Solution sol) {
		// remove any replications that haven't been run from the ready queue
		removeReplicationSolutionsFromQueue(sol);
		
		// mark any replications that are running as rejected. This is now handled in the 
		// Solution vs the Evaluator
		for (Solution evalSol : this.outForEvaluation) {
			if (evalSol == null || evalSol.getIteration() != sol.getIteration())
				continue;
			if (evalSol.getReplicationId() == sol.getReplicationId()) {
				// remove this solution from evaluation
				this.outForEvaluation.set(sol.getParallelIndex(), null);
			} else  {
				// mark this solution to get rejected
				evalSol.setUserRejected();
			}
		}
		
		// we need to get the current replication solution in order to put it into the completed list
		Solution repSol = replicatingSolutions.get(sol.getIteration());
		if (repSol != null) {
			// remove the whole solution so it won't be processed further
			replicatingSolutions.remove(sol.getIteration());
			repSol.setEvaluated();
			addToCompletedList(repSol);
		} else {
			// Did not find the solution in the replicatingSolutions list - simply add the solution to the completed list
			sol.setEvaluated();
			addToCompletedList(sol);
		}
	}

	private void removeReplicationSolutionsFromQueue(Solution sol) {
		removeReplicationSolutionsFromQueue(this.optQuestDef.getQueueUnevaluated(),sol);
		removeReplicationSolutionsFromQueue(this.optQuestDef.getQueueSuggested(),sol);
	}
	
	
	/**
	 * Removal happens in a second pass because removing while iterating the list would throw
	 * ConcurrentModificationException.
	 */
	private synchronized void removeReplicationSolutionsFromQueue(UnevaluatedSolutionManager queue, Solution sol) {
		List<Solution> readyList = queue.readyForEvaluation.getSolutions();
		List<Solution> removeList = new ArrayList<Solution>();
		for (Solution s : readyList) {
			if (s.getIteration() == sol.getIteration())
				// we cannot remove from the list here, because it is being iterated.
				removeList.add(s);
		}
		if (removeList.size() > 0)
			readyList.removeAll(removeList);
	}

	/**
	 * Pushes all started work back onto the queues as fresh solutions. currentIteration is then
	 * reset to the evaluated count, so numbering picks up where finished work ends.
	 */
	protected void returnToUnevaluatedList() {
		returnToUnevaluatedList(this.optQuestDef.getQueueSuggested());
		returnToUnevaluatedList(this.optQuestDef.getQueueUnevaluated());
		clearEvaluatingSolutions();
		this.optQuestDef.currentIteration = this.optQuestDef.getQueueEvaluated().getEvaluatedSolutionCount();
		if (this.runRepeatableParallel) {
			// used for when a run is stopped while using repeatable parallel. When restarted, the
			// iterations are uniqued.
			this.minIteration = this.maxIteration +1;
			this.maxIteration = this.minIteration + this.numEvaluators - 1;			
		}
		clearCompletedSolutions();
	}

	protected void returnToUnevaluatedList(UnevaluatedSolutionManager queue) {
		Map<Integer, Solution> cleanup = new HashMap<Integer, Solution>(); 
		// cleanup any replications that have run and are in the evaluating list
		for (Solution sol : this.outForEvaluation) {
			if (sol == null)
				continue;
			// Keying by iteration collapses several running replications of one iteration into a
			// single requeued solution.
			cleanup.put(sol.getIteration(), sol);
		}

		// check for replications that are ready to run and may or may not be in the evaluating list
		while (queue.getNumberOfReadySolutions() > 0) {
			try {
				Solution sol = queue.removeSolutionFromHead();
				// Only started solutions (iteration > 0) are drained. The first fresh one is put
				// back, and the drain stops there, since the queue is assumed to hold started
				// entries in front.
				if (sol.getIteration() > 0) {
					cleanup.put(sol.getIteration(), sol);
				} else  {
					queue.addHead(sol);
					break;
				}
			} catch (COptQuestException e) {
				// skip this solution and keep draining the queue
				continue;
			}
		}

		for (Integer iteration : cleanup.keySet()) {
			Solution sol = cleanup.get(iteration);
			// put them back in the queue. This will take care of all the proper set up
			sol.setReplicationId(0);
			sol.setIteration(-1);
			returnSolutionToQueue(sol);
		}
	}

	protected void sanityCheck_addToCompletedList(Solution sol) {
		if (!this.replicationDebug)
			return;
		
		if (sol.getIteration() < this.minIteration || sol.getIteration() > this.maxIteration)
			System.out.println("addToCompleted() Solution does not belong in set. " + sol.getIteration());
		if (!sol.isEvaluated())
			System.out.println("sanityCheck: ERROR: isEvaluated() is false");
		if (sol.getTerminationReason() == 0)
			System.out.println("sanityCheck: ERROR: termination reason is wrong.");
	}

	/**
	 * Minimum (required) number of replications have been run for this solution.
	 * @param sol (theSolution)
	 * @return true if the replicating solution has at least the minimum number of replications
	 */
	protected boolean minimumReplicationsComplete(Solution sol) {
		// lookup the solution, and check the replication count 
		Solution theRepSol = this.replicatingSolutions.get(sol.getIteration());
		// this can happen when rejecting a solution.
		if (theRepSol == null) {
			if (this.replicationDebug)
				System.out.println("ERROR - solution is not in replicatingSolutions");
			return false;
		}
		if (theRepSol.replicationCount() >= this.minReps)
			return true;
		else
			return false;
	}
	
	/**
	 * Matches a candidate against solutions that are running, parked or still replicating, so a
	 * duplicate can reuse the result in progress. Returns null straight away when duplicates are
	 * not allowed.
	 */
	Solution getDuplicateParallelSolution(Solution newSol, double precision/* Fuzzy has been precalculated */) {
		// check if this may have already been evaluated 
		if (!this.optQuestDef.searchParams.bDUPLICATESALLOWED)
			return null;

		for (Solution evalSol : this.outForEvaluation) {
			if (evalSol == null)
				continue;
			if (this.optQuestDef.isSameSolution(evalSol, newSol, precision))
				return evalSol;
		}

		for (Solution completedSol : this.returnedFromEvaluation) {
			if (completedSol == null)
				continue;
			if (this.optQuestDef.isSameSolution(completedSol, newSol, precision))
				return completedSol;
		}
		
		for (Solution repSol : this.replicatingSolutions.values()) {
			if (this.optQuestDef.isSameSolution(repSol, newSol, precision))
				return repSol;
		}

		return null;
	}

	// Counts the evaluations and replications of solutions equal to the given one.
	int countReplicatingSolutions(Solution sol) {
		int count = 0;
		for (Solution evalSol : this.outForEvaluation) {
			if (evalSol == null)
				continue;
			if (this.optQuestDef.isSameSolution(evalSol, sol, 0.0))
				count++;
		}

		for (Solution completedSol : this.returnedFromEvaluation) {
			if (completedSol == null)
				continue;
			if (this.optQuestDef.isSameSolution(completedSol, sol, 0.0)) {
				if (this.optQuestDef.isSameSolution(completedSol, sol, 0.0))
					count++;
			}
		}
		for (Solution repSol : this.replicatingSolutions.values()) {
			if (this.optQuestDef.isSameSolution(repSol, sol, 0.0))
				count += repSol.replicationCount();
		}
		
		return count;
	}

	boolean anyEvaluatorsBusy() {
		for (Solution sol : this.outForEvaluation) {
			if (sol != null )
				return true;
		}
		if (this.replicatingSolutions.size() > 0)
			return true;
		
		return false;
	}

	/**
	 * Scans from the last slot handed out, then wraps around to the start. It returns the same
	 * slot again if that slot is still free.
	 */
	protected Integer findAvailableEvaluator() {
		// use round-robin allocation of available evaluators
		for (int i = this.lastPindex; i < this.outForEvaluation.size(); i++) { 
			if (this.outForEvaluation.get(i) == null) {
				this.lastPindex = i;
				return i;
			}
		}
		for (int i = 0; i < this.lastPindex; i++) { 
			if (this.outForEvaluation.get(i) == null) {
				this.lastPindex = i;
				return i;
			}
		}
		return null;
	}

	/**
	 * Suggested solutions always come first. From the unevaluated queue, pending replications come
	 * ahead of new heads, so started iterations finish sooner.
	 */
	protected Solution getSolutionForEvaluation() throws COptQuestException {
		if (this.optQuestDef.getQueueSuggested().getNumberOfReadySolutions() > 0) {					// For meta-heuristics that suggest solutions
			return this.optQuestDef.getQueueSuggested().removeSolutionFromHead();
		} else if (this.optQuestDef.getQueueUnevaluated().getNumberOfReadySolutions() > 0) {
			// search for a replication
			Solution sol = this.optQuestDef.getQueueUnevaluated().getReplicationSolution();
			if (sol != null)
				return sol;
			
			return this.optQuestDef.getQueueUnevaluated().removeSolutionFromHead();
		} 
		else {
			return null;
		}
	}

	/**
	 * Once generation is stopped, repeatable parallel mode still fills out the current batch up to
	 * maxIteration. Serial and plain parallel modes start nothing new.
	 */
	protected boolean stopNewSolutionEvaluation() {
		if (this.optQuestDef.isStopSolutionGeneration()) {
			if (this.runRepeatableParallel) {
				return this.optQuestDef.currentIteration + 1 > this.maxIteration;
			}
			return true;
		} else {
			return this.optQuestDef.currentIteration + 1 > this.optQuestDef.getNumberOfIterations();
		}
	}

	protected void returnSolutionToQueue(Solution sol) {
		if (sol.getSolutionInfo() != null) {
			// Solutions from algorithm 27 go back to the suggested queue, without duplicates.
			// Everything else goes to the head of the unevaluated queue.
			if (sol.getSolutionInfo().getAlgorithm() == 27) {
				if (!this.optQuestDef.getQueueSuggested().solutionIsQueued(sol))
					this.optQuestDef.getQueueSuggested().addHead(sol);
			}
			else {
				this.optQuestDef.getQueueUnevaluated().addHead(sol);
			}
		} 
		else {
			this.optQuestDef.getQueueUnevaluated().addHead(sol);
		}
	}

	/**
	 * The solution takes the first free parking slot. If every slot is full it is silently not
	 * parked.
	 */
	protected void addToCompletedList(Solution sol) {
		for (int i = 0; i < this.returnedFromEvaluation.size(); i++) { 
			if (this.returnedFromEvaluation.get(i) == null) {
				this.returnedFromEvaluation.set(i, sol);
				return;
			}
		}
	}

	protected void addToEvaluatedSolutions(Solution sol) throws COptQuestException {
		this.optQuestDef.getQueueEvaluated().addSolution(sol);
	}

	boolean needsNewSolutions() {
		if (this.optQuestDef.getQueueSuggested().getNumberOfReadySolutions() > 0) 					// For meta-heuristics that suggest solutions
			return false;
		if (this.optQuestDef.getQueueUnevaluated().getNumberOfReadySolutions() > 0)
			return false;

		// check if a new solution could come from repeats
		if (!this.runRepeatableParallel) {
			return true;
		}
		if (this.optQuestDef.currentIteration < this.maxIteration) {
			return true;
		}
		return false;
	}
	
	void forceUpdate() throws COptQuestException {
		// process any completed solutions that are still parked
		List<Solution> orderedList = orderByIteration(this.returnedFromEvaluation);
		for (Solution sol : orderedList) {
			if (solutionIsComplete(sol)) {
				this.optQuestDef.getSolutionFactory().processEvaluatedSolution(sol);
			}
		}
		clearCompletedSolutions();
	}
	
	protected boolean solutionIsComplete(Solution theSolution) {
		if (this.optQuestDef.useReplications) {
			return theSolution.getTerminationReason() != 0;
		}
		else {
			return true;
		}
	}

	
	protected void processEvaluatedSolutions() throws COptQuestException {
		// Repeatable mode waits for the whole batch and processes it in iteration order, so
		// results do not depend on thread timing. The other modes process each solution as soon as
		// it is parked.
		if (this.runRepeatableParallel) {
			if (allEvalsCompleted()) {
				List<Solution> orderedList = orderByIteration(this.returnedFromEvaluation);
				for (Solution sol : orderedList) {
					this.optQuestDef.getSolutionFactory().processEvaluatedSolution(sol);
				}
				clearCompletedSolutions();
		
				// Moves the window on to the next batch. A pending restart is applied only between
				// batches.
				this.minIteration += this.numEvaluators;
				this.maxIteration += this.numEvaluators;
				
				if (this.doRestart) {
					this.optQuestDef.getSolutionFactory().restart();
					this.doRestart = false;
				}
			}
		}
		else {
			for (int i = 0; i < this.returnedFromEvaluation.size(); i++) { 
				Solution sol = this.returnedFromEvaluation.get(i);
				if (sol != null) {
					this.optQuestDef.getSolutionFactory().processEvaluatedSolution(sol);
					this.returnedFromEvaluation.set(i,null);
				}
			}
		}
	}

	/**
	 * Collects iterations consecutively from minIteration and stops at the first gap. With parked
	 * iterations 5, 6 and 8, only 5 and 6 are returned.
	 */
	private List<Solution> orderByIteration(List<Solution> completedSolutions) {
		List<Solution> outList = new ArrayList<Solution>(completedSolutions.size());
		int iterationToFind = this.minIteration;
		Solution sol = findIteration(iterationToFind);
		while (sol != null) {
			outList.add(sol);
			iterationToFind++;
			sol = findIteration(iterationToFind);
		}
		return outList;
	}

	private Solution findIteration(int iteration) {
		for (Solution sol : this.returnedFromEvaluation) {
			if (sol == null)
				continue;
			if (sol.getIteration() == iteration)
				return sol;
		}
		return null;
	}

	private void clearEvaluatingSolutions() {
		for (int i = 0; i < this.outForEvaluation.size(); i++) { 
			this.outForEvaluation.set(i,null);
		}
	}

	int getNumberOutForEvaluation() {
		Set<Integer> uniqueByIteration = new HashSet<Integer>();
		for (Solution sol : this.outForEvaluation) {
			if (sol != null)
				uniqueByIteration.add(sol.getIteration());
		}
		return uniqueByIteration.size();
	}
	
	protected void clearCompletedSolutions() {
		for (int i = 0; i < this.returnedFromEvaluation.size(); i++) { 
			this.returnedFromEvaluation.set(i, null);
		}
	}

	/**
	 * A batch is done when every slot is full, or when the parked count covers the runs still
	 * remaining. For example, 2 parked with 2 runs left counts as done.
	 */
	boolean allEvalsCompleted() {
		debugPrint("allEvalsCompleted()");
		int completed = this.numCompletedSolutions();
		int runsRemaining = this.optQuestDef.getNumberOfIterations() - this.optQuestDef.getSolutionFactory().getEvaluatedSet().getNumberOfSolutions();
		if (completed < runsRemaining && completed != this.returnedFromEvaluation.size())
			return false;

		return true;
	}
	
	boolean isRunningRepeatableParallel() {
		return this.runRepeatableParallel;
	}

	
	// number of elements in completedSolutions that have been entered.
	private int numCompletedSolutions() {
		int completed = 0;
		for (Solution sol : this.returnedFromEvaluation) {
			if (sol != null)
				completed++;
		}
		return completed;
	}
	
	void setDoRestart() {
		this.doRestart = true;
	}
	
	/**
	 * Can be zero or negative once currentIteration reaches maxIteration. In serial mode
	 * maxIteration is Integer.MAX_VALUE.
	 */
	int neededSolutionCount() {
		return this.maxIteration - this.optQuestDef.currentIteration;
	}

		protected void printLists(String methodName) {
		if (!this.replicationDebug)
			return;
		
		// Prints only iterations 30 to 50, which keeps the debug output short.
		if (this.optQuestDef.currentIteration < 30)
			return;			
		if (this.optQuestDef.currentIteration > 50)
			return;
		
		StringBuffer buffer = new StringBuffer();
	
		buffer.append("evaluatingSolutions = ");
		for (Solution sol : this.outForEvaluation) {
			if (sol != null)
				buffer.append(sol.getIteration()+ "("+ sol.getReplicationId()+"), ");
		}
		System.out.println("ParallelReplicationsSolutionsManager:" + methodName + buffer.toString());
		
		buffer = new StringBuffer();
		buffer.append("completedSolutions = ");
		for (Solution sol : this.returnedFromEvaluation) {
			if (sol != null)
				buffer.append(sol.getIteration() + ", ");
		}
		System.out.println("ParallelReplicationsSolutionsManager:" + methodName + buffer.toString());
		
		buffer = new StringBuffer();
		buffer.append("replicatingSolutions = ");
		for (Solution sol : this.replicatingSolutions.values()) {
			for (Integer repNum : sol.getCompletedReplications()) {
				buffer.append(sol.getIteration() + "("+ repNum +"), ");
			}
		}
		System.out.println("ParallelReplicationsSolutionsManager:"  + methodName + buffer.toString());
		System.out.println();
	}
	
	void debugPrint(String methodName) {
		if (!this.outputDebug)
			return;
		
		StringBuffer buffer = new StringBuffer();
	
		buffer.append("evaluatingSolutions = ");
		for (Solution sol : this.outForEvaluation) {
			if (sol != null)
				buffer.append(sol.getIteration() + ", ");
		}
		System.out.println("ParallelSolutionsManager:" + methodName + buffer.toString());
		
		buffer = new StringBuffer();
		buffer.append("completedSolutions = ");
		for (Solution sol : this.returnedFromEvaluation) {
			if (sol != null)
				buffer.append(sol.getIteration() + ", ");
		}
		System.out.println("ParallelSolutionsManager:" + methodName + buffer.toString());
	}

}
