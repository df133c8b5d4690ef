package com.pelrevik.optquest;

import com.pelrevik.optquest.heatmap.KrigMaxVarianceFactory;
import com.pelrevik.optquest.heatmap.KrigMaxVarianceGenerator;

import java.util.HashMap;

class EvaluationHeatMapManager extends EvaluationReplicationsManager
{
	KrigMaxVarianceGenerator heatmapGenerator;
	
	
	EvaluationHeatMapManager(OptQuestDefinition oqDefinition)
	{
		super(oqDefinition);
		
		this.replicatingSolutions = new HashMap<Integer, Solution>();
		this.minReps = this.optQuestDef.getReplicationSettings().getMinimumReplications();
		this.runRepeatableParallel = false;
	}
	
	//-----------------------------------------------------------------------
	//	getNewSolution
	//		Sends a revisit solution out directly to an available evaluator; 
	//		other solutions are returned to the queue and sent by the base class.
	//	    Returns null if no solution can be sent. 
	//
	@Override
	COptQuestSolution getNewSolution() throws COptQuestException
	//
	{
		// The generator is fetched lazily on the first request; this cast requires the solution
		// factory to be a KrigMaxVarianceFactory.
		if (this.heatmapGenerator == null)
		{
			KrigMaxVarianceFactory factory = (KrigMaxVarianceFactory) this.optQuestDef.getSolutionFactory();
			this.heatmapGenerator = factory.getKrigMaxVarianceGenerator();
			this.heatmapGenerator.initializeSuggestedSolutions();
		}
		Solution solution = null;
		Integer available = this.canSendNewSolution();
		if (available == null)
		{
			return null;
		}

		// canSendNewSolution has already put this solution back in the queue, so it is taken again
		// here.
		solution = this.getSolutionForEvaluation();
		
		if (solution == null)
		{
			return null;
		}
		else if (isRevisitSolution(solution))
		{
			solution.setEvaluationIndex(available);
			solution.clearEvaluated();
			outForEvaluation.set(available, solution);
			COptQuestSolution newSolution = new COptQuestSolution(solution);
			printLists("getNewSolution():");
			
			return newSolution;
		}
		else
		{
			// not a revisit: put it back and let the base class send it
			this.returnSolutionToQueue(solution);
			COptQuestSolution oqSol = super.getNewSolution();
			return oqSol;
		}
	}

	
	protected Integer canSendNewSolution()
	{
		if (this.optQuestDef.userStoppedOptimization())
		{
			returnToUnevaluatedList();
			return null;
		}

		// see if any processors are available
		Integer available = findAvailableEvaluator();
		if (available == null)
		{
			return null;
		}
		
		Solution solution;

		try
		{
			// The solution is only looked at here; an exception while taking it is treated as
			// nothing to send.
			solution = this.getSolutionForEvaluation();
		}
		catch (COptQuestException e)
		{
			return null;
		}

		if (solution == null)
		{
			return null;
		}
		
		// the solution was only looked at, so return it to the queue
		this.returnSolutionToQueue(solution);

		// Once solution generation is stopped, revisit solutions are held back, while first
		// replications may still go out.
		if (this.optQuestDef.isStopSolutionGeneration() && isRevisitSolution(solution))
		{
			return null;
		}
		else
		{
			return available;
		}
	}

	//-----------------------------------------------------------------------
	//	completeEvaluation
	//		Called when the optimizer signals it has completed a solution.
	//		A revisit solution is aggregated into the already evaluated 
	//		solution of the same iteration.  Other replications are aggregated
	//		with the first one, and once the minimum replications are complete
	//		the solution is added to the evaluated solutions.
	//
	@Override
	@SuppressWarnings("unused")
	void completeEvaluation(COptQuestSolution oqSol, Optimization optQuest) throws COptQuestException
	//
	{
		Solution sol = oqSol.solution;
		sol.setEvaluated();
		
		if (sol.isRejected())
		{
			// place the evaluated sol in the rejected list
			this.removeRejectedSolution(sol);
			// The rejected result is stored directly as rejected, whatever its own flags say, and
			// the generator is told of it.
			optQuestDef.getQueueEvaluated().addRejectedSolution(sol);
			optQuest.monitorStatus(new COptQuestSolution(sol));	// pass on the rejected solution
			this.heatmapGenerator.rejectSolution(sol);
		}
		else
		{
			sol.completeEvaluation();
			
			this.heatmapGenerator.evaluateComplete(sol);
			
			outForEvaluation.set(sol.getParallelIndex(), null);
			
			if (isRevisitSolution(sol))
			{
				Solution evaluatedSol = 
					optQuestDef.getQueueEvaluated().getSolutionAtIteration(sol.getIteration());
				if (evaluatedSol != null)
				{
					// The stored solution is locked inside the evaluated lists, so it is unlocked
					// to fold in the revisit and locked again afterwards.
					evaluatedSol.unlock();
					evaluatedSol.aggregrateReplicationSolutions(sol);
					evaluatedSol.setReplicationId(sol.getReplicationId());
					evaluatedSol.lock();
					
					optQuest.monitorStatus(new COptQuestSolution(evaluatedSol));
				}
			}
			else
			{
				Solution repSol = null;
				repSol = replicatingSolutions.get(sol.getIteration());
				
				if (repSol == null)
				{
					// first replication for this iteration
					replicatingSolutions.put(sol.getIteration(), sol);
					repSol = sol;
				}
				repSol.aggregrateReplicationSolutions(sol);
				// Here the solution enters the evaluated lists once minReps replications are done;
				// later replications arrive as revisits.
				if (minimumReplicationsComplete(repSol))
				{
					repSol.setEvaluated();
					this.addToEvaluatedSolutions(repSol);
					this.sanityCheck_addToCompletedList(repSol);
					replicatingSolutions.remove(repSol.getIteration());
					printLists("completeEvaluation(): ");
				}
				repSol.setReplicationId(sol.getReplicationId());
				optQuest.monitorStatus(new COptQuestSolution(repSol));	// passes each evaluated rep
			}
		}
	}
	
	@Override
	protected boolean replicationsAreComplete(Solution repSol)
	{
		// Always complete, so base class logic that uses this check never holds a solution back
		// for more replications.
		return true;
	}
	protected boolean isRevisitSolution(Solution sol)
	{
		// Replication ids above minReps mark a revisit; ids up to and including minReps are first
		// replications.
		if (sol.getReplicationId() > this.minReps)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	boolean solutionIsOutForEvaluation(Solution sol)
	{
		if (this.outForEvaluation.contains(sol))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
