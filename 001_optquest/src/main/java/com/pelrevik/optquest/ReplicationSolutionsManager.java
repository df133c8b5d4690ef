package com.pelrevik.optquest;

/**
 * Solutions manager that only completes a solution's replications at
 * multiples of the replication step.
 */
class ReplicationSolutionsManager extends ParallelSolutionsManager 
{
	//--Class Variables------------------------------------
	private int			replicationStep;
	
	/**
	 * The replication step must not be zero, because isComplete takes a modulus by it.
	 */
	ReplicationSolutionsManager(CommonUtils f) 
	{
		//-init----------------------------------------------------------
		super(f);
		//-- Code ----------------------------------------------------------------------------------
		replicationStep = f.getRecorder().getReplicationIncrement();
	}

	/**
	 * Create a completely new solution for evaluation.
	 * 
	 * @return newly created solution
	 */
	@Override
	COptQuestSolution getNewSolution2() throws COptQuestException 
	{
		//-- Local Variables ---------------------------------------
		Integer     	index;
		Solution		sol;
		//-- Code --------------------------------------------------

		//-On first acquire, start over.
		if (engine.isAcquiredFirst()) {
			// On first acquire, in-flight solutions are returned and the batch window moves on.
			reset();
			return null;
		}

		//-Find the next available slot and get the origin
		index = findFreeIndex();
		if (index == null)
			return null;

		//-Select the next available solution for evaluation
		sol = selectNextSolution();
		if (sol == null)
			return null;


		//-When a solution has a sequence of 0, I need to force it to 1 and
		// assign it a new iteration/bestRank.
		if (sol.getSequenceNumber() == 0) {
			//-If we've reached the finish, skip out and put the solution back
			// in its queue
			if (isIterationLimitReached() || engine.bestRank+1 > lastId) {
				// The batch check below repeats the lastId test just done, so it is always false
				// here.
				deferSolution(sol);
				return null;
			}
			//-in batch mode, stop at the end of the batch.
			if (batched) {
				if (engine.bestRank+1 > lastId) {
					deferSolution(sol);
					return null;
				}
			}

			//-Give the solution its base identifier.
			engine.bestRank++;
			sol.setSequenceNumber(1);
			sol.setTieBreakRank(engine.bestRank);
			
		} else {
			//-when we pick up a previously deferred solution, refresh the bestRank info
			engine.bestRank = Math.max(engine.bestRank, sol.getTieBreakRank());
			
			
		}
		
		//-Place the solution in the evaluation list at the free slot so the
		// results can be matched back to it.
		sol.setOrigin(index);
		// The depth is the slot number counted from 1.
		sol.setDepth(index+1);
		evaluatingSolutions.set(index, sol);

		//-convert the solution to an external solution
		COptQuestSolution solution = new COptQuestSolution(sol);
		
		//-dump stuff...
		dumpReplicationState("getNewSolution():");
		return solution;
	}

	

	/**
	 * Select the correct solution that should be presented for evaluation.
	 * A suggested solution is skipped while another solution of the same
	 * rank is under evaluation.
	 * 
	 * @return solution to present
	 */
	@Override
	protected Solution selectNextSolution() throws COptQuestException 
	{
		//-- Local Variables ---------------------------------------
		Solution		sol;
		//-- Code --------------------------------------------------

		//-I'll take a suggested before I take anything else.
		if (engine.getSuggestedSolutions().size() > 0) {
			// Skips suggestions whose rank is still running, so two replications of one rank never
			// run at once.
			for(int i=0;i< engine.getSuggestedSolutions().size();i++) {
				sol = engine.getSuggestedSolutions().getSolution(i);
				if (!isRankEvaluating(sol.getTieBreakRank())) {
					// Called for its effect on the suggested pool; the return value is not used.
					engine.getSuggestedSolutions().getSolutionOrdered(i);
					return sol;
				}
			}
			//-getting here means that all my suggestions have an outstanding
			// sibling.
			return null;
		}
		//-next, the unevaluated ones.
		if (engine.getUnevaluatedSolutions().size() > 0) {
			//-Use the worst solution from the unevaluated list if I have
			//	one.
			sol = engine.getUnevaluatedSolutions().worst();
			if (sol != null)
				return sol;
			
			//-otherwise take the best one.
			return engine.getUnevaluatedSolutions().best();
		}
		
		//-when the unevaluated queue has emptied, nothing remains
		return null;
	}


	/**
	 * Matches on rank only, whatever the sequence.
	 */
	private boolean isRankEvaluating(int id) {
		for(Solution sol : evaluatingSolutions) {
			if (sol == null) continue;
			if (sol.getTieBreakRank() == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This is called when an evaluation has completed. This method does a bunch of things to the 
	 * completed solution, including propagating it forward to create 
	 * replications.
	 * 
	 * @param solution solution that has completed
	 */
	@Override
	void processEvaluatedSolution(COptQuestSolution solution, OptimizationDriver driver) throws COptQuestException 
	{
		//-- Local Variables ---------------------------------------
		Solution		sol;
		// Unlike the base class, completion does not wait for maxReplications; each sample goes
		// straight to isComplete.
		Solution 		evaluated = solution.solution;
		//-- Code --------------------------------------------------

		//-Record the evaluated state that comes with the solution.
		evaluated.markEvaluated();

		//-An invalid replications means we're going to consider this solution
		// as invalid.
		if (evaluated.isInvalid()) {
			//-Apply everything that you would apply to a normal solution
			//	which has completed its evaluation and all replications.
			finishCompletedSolution(evaluated);
			driver.monitorSolution(solution);
			return;
		}
		
		//-Evaluate and record the sample.
		evaluated.evaluate();

		//-Find the controller that collects the replications of this solution.
		sol = replicatingSolutions.get(evaluated.getTieBreakRank());
		if (sol == null) {
			//-nope, this guy is now the controller.
			replicatingSolutions.put(evaluated.getTieBreakRank(), evaluated);
			sol = evaluated;
		}
		sol.recordSample(evaluated);
		
		//-is the solution complete now?
		if (isComplete(sol))
		{
			//-so, move the finished solution into the completed
			// queue and process it completely.
			sol.markEvaluated();
			sol.setSequenceNumber(sol.getSampleCount());
			addToCompleted2(sol);

			registerSolution(sol);

			sanityCheck(sol);
			
			//--finish the controllers with the completed solution------
			
			//-all we're going to do is free the controllers map,
			replicatingSolutions.remove(sol.getTieBreakRank());

			//-This is the last thing that I have to do to finish the whole
			//	solution.
			flushCompletedReplications();
			
			dumpReplicationState("completeEvaluation(): ");
		
		} else {
			// One replication at a time: the next sequence is queued only when it is not already
			// queued or running.
			if (!isAlreadyScheduled(evaluated.getTieBreakRank(), sol.getSampleCount()+1))
				deferSolution(createReplication(sol,sol.getSampleCount()+1));
		}

		//-finally, clear out the evaluating solution so its slot can be used.
		evaluatingSolutions.set(evaluated.getOrigin(), null);

		//-I have all the info, I need to copy stuff over from the
		//	incoming solution.
		sol.setSequenceNumber(evaluated.getSequenceNumber());
		//-create clone solutions for all monitor calls
		driver.monitorSolution(new COptQuestSolution(sol));

	}
	
	/**
	 * A stage 2 stop is accepted only at multiples of the step past maxReplications. Otherwise the
	 * stage is reset to 0 and sampling goes on. With maxReplications 5 and step 3, stops are kept
	 * at samples 5, 8, 11 and so on.
	 */
	@Override
	protected boolean isComplete(Solution sol) throws COptQuestException {
		boolean complete = sol.shouldStop();
		//-stage 2 only completes at multiples of the replication step.
		if (complete && sol.getStage() == 2) {
			if ((sol.getSampleCount()-maxReplications) % replicationStep != 0) {
				sol.setStage(0);
				complete = false;
			}
		}
		return complete;
	}


}
