package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.OptQuestDefinition;
import com.pelrevik.optquest.Solution;
import com.pelrevik.optquest.SolutionGenerator;
import com.pelrevik.optquest.SolutionInfo;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Picks one candidate point per call, the one whose kriging prediction is least certain across the
 * included objectives, and turns it into a new solution or a further replication of an existing
 * one.
 */
public class KrigMaxVarianceGenerator extends SolutionGenerator {
	private boolean isValid = true;
	
	private final List<Integer> dimIdx;
	private final IKrigCandidatePointSet candidates;
	private final COptQuestKrigEvaluator[] evaluator;
	
	private long weightOptimizeCount = 0;
	private long refills = 0;
	
	private int minReps;
	private int maxReps;
	private int replicationBatchSize;
	
	private Map<Solution, COptQuestKrigCandidatePoint> solutionToCandidateMap = new HashMap<Solution, COptQuestKrigCandidatePoint>();
	private Map<COptQuestKrigCandidatePoint, Solution> candidateToSolutionMap = new HashMap<COptQuestKrigCandidatePoint, Solution>();

	KrigMaxVarianceGenerator(IKrigCandidatePointSet candidates, COptQuestKrigEvaluator[] evaluator, List<Integer> dimIdx, OptQuestDefinition def, double varPrecision) {
		super(def, varPrecision);
		this.candidates = candidates;
		this.evaluator = evaluator;
		this.dimIdx = dimIdx;
		minReps = optQuestDef.getReplicationSettings().getHeatMapMinimumReplications();
		maxReps = optQuestDef.getReplicationSettings().getMaximumReplications();
		replicationBatchSize = optQuestDef.getReplicationSettings().getReplicationBatchSize();
	}
		
	protected boolean isValidGenerator() {
		boolean test = isValid && candidates != null && evaluator != null;
		if (!test)
			return false;
		for (int e = 0; e < evaluator.length; e++) {
			if (evaluator[e] == null)
				return false;
		}
		return true;
	}
    
	public void generateSolutions() throws COptQuestException {
		if (this.isValidGenerator()) {
			try {
		   		COptQuestHeatmapObjective hmObj = (COptQuestHeatmapObjective)optQuestDef.getObjective();
		   		int includedCount = 0; //number of included objectives
				// Refills the candidate set once per optimizer iteration so it catches up with
				// currentIteration; several refills run here if iterations passed without a call.
				while (refills <= optQuestDef.currentIteration) {
					candidates.refill();
					++refills;
				}
		
				// Reset the candidate ranks
				Iterator<COptQuestKrigCandidatePoint> it = candidates.iterator();
				while (it.hasNext()) {
					COptQuestKrigCandidatePoint candidate = it.next();
					candidate.setRank(0);
				}
				
				// heat map evaluations:
				// add to the rank of each point based on the variance of the objective functions
				for (int e = 0; e < evaluator.length; e++) { // for each evaluator, add each point's position in the sorted order to its rank.
					//skip objectives that are not included
					if(!hmObj.isObjectiveIncluded(hmObj.GetObjectiveAt(2*e)))
					{
						continue;		
					}

					includedCount++;
					
					// Evaluate all candidates
					it = candidates.iterator();
					while (it.hasNext()) {
						COptQuestKrigCandidatePoint candidate = it.next();
						evaluator[e].evaluate(candidate);
					}
					
					// Sort by relErr, revisits, err
					candidates.sort(new Comparator<COptQuestKrigCandidatePoint>() {
						public int compare(COptQuestKrigCandidatePoint a, COptQuestKrigCandidatePoint b) {
							double relErrDiff = a.getRelErr() - b.getRelErr();
							if (relErrDiff < 0.0)
								return 1;
							if (relErrDiff > 0.0)
								return -1;
							int revDiff = a.getRevisits() - b.getRevisits();
							if (revDiff > 0)
								return 1;
							if (revDiff < 0)
								return -1;
							double errDiff = a.getErr() - b.getErr();
							if (errDiff < 0.0)
								return 1;
							if (errDiff > 0.0)
								return -1;
							return 0;
						}	
					});
			
					// Rank candidates by obj order
					int curRank = 1;
					it = candidates.iterator();
					while (it.hasNext()) {
						COptQuestKrigCandidatePoint candidate = it.next();
						int candidateRank = candidate.getRank();
						candidateRank += curRank;
						++curRank;
						candidate.setRank(candidateRank);
					}
				}
				
				// With a single included objective the variance order from the last sort already
				// holds, so re-sorting by rank is needed only when ranks were summed.
				if (includedCount > 1) {
					
					// Sort by summed rank, revisits
					candidates.sort(new Comparator<COptQuestKrigCandidatePoint>() {
						public int compare(COptQuestKrigCandidatePoint a, COptQuestKrigCandidatePoint b) {
							int rankDiff = a.getRank() - b.getRank();
							if (rankDiff > 0)
								return 1;
							if (rankDiff < 0)
								return -1;
							int revDiff = a.getRevisits() - b.getRevisits();
							if (revDiff > 0)
								return 1;
							if (revDiff < 0)
								return -1;
							return 0;
						}
					});
				}
				
				// Find one unrejected variance candidate and convert to a solution
				boolean generated = false;
				it = candidates.iterator();
				while (!generated && it.hasNext()) {
					COptQuestKrigCandidatePoint candidate = it.next();
					if (!candidate.isRejected()) {
						Solution oldSol = candidateToSolutionMap.get(candidate);
						if (oldSol == null) {
							// No matching solution, convert and evaluate
							Solution newSol = new Solution(optQuestDef);
							// The 67 passed to SolutionInfo tags solutions made by this generator.
							newSol.setSolutionInfo(new SolutionInfo(67));
							int iDim = 0;
							double[] xVar = candidate.getX();
		
							// Candidate coordinates map in order onto the variables listed in
							// dimIdx, so xVar must hold at least dimIdx.size() values.
							for (Integer iVariable : dimIdx) {
								newSol.setVariableValue(iVariable, xVar[iDim]);
								++iDim;
							}
		
							mapSolution(newSol);
		
							Solution dupSol = getAnyDuplicateSolution(newSol);
							if (dupSol == null) {
								// A N E W !
								
								// If the candidate has not already been generated minReps times, add it to metrics model the old way
								// that is, for the case of hard constraints and new solutions pop up unexpectidly.
								while (candidate.getRevisits() < minReps) {
									candidate.addRevisit();
								}
								
								//Now, pre-evaluate the new solution.
								preEvaluate(newSol);
								
								addToUneval(newSol);
								solutionToCandidateMap.put(newSol, candidate);
								candidateToSolutionMap.put(candidate, newSol);
								generated = true;
							} else if (dupSol.isRejected()) {
								// A R E J E C T E D
								rejectSolution(dupSol);
							} else {
								// A D U P !
								int replicationCount = countReplicatingSolutions(dupSol);
								// The point already has maxReps replications, so it is rejected
								// instead of being offered again.
								if (replicationCount >= maxReps) {
									// Further replications were not allowed to begin with	
									candidate.reject();
									
								} else {
									// Try to maintain the current number of revisits on the 
									// solution in spite of any hard constraints.
									while (candidate.getRevisits() < replicationCount) {
										candidate.addRevisit();
									}
									
									// Generate a replicate solution to try and get more info
									Solution copySol = new Solution(optQuestDef, dupSol);
									solutionToCandidateMap.put(copySol, candidate);
									candidateToSolutionMap.put(candidate, copySol);
									
									//This might have to do more work to deal with other replications
									//of this point if they exist
									copySol.setIteration(dupSol.getIteration());
									copySol.setReplicationId(candidate.getRevisits() + 1);
									
									//This is a little tricky:  If we're replication batching, we also have to fire off 
									//the other new replicates.  Determine where the batch ends...
									int repId = copySol.getReplicationId();
									// With a batch size of 3, repId 4 and maxReps 5, the batch
									// covers replications 4 and 5 only, cut off by the min.
									int lastRep = Math.min(repId + replicationBatchSize - 1, maxReps);
								
									//Increment the candidate revisit counts (notice the 1 was included already)
									for(int rep=repId; rep <= lastRep; rep++)
									{
										candidate.addRevisit();
									}

									//Now, pre-evaluate the other batch members...
									preEvaluate(copySol, repId, lastRep);
									
									// Replicates go to the head of the suggested queue so they run
									// before other suggestions.
									optQuestDef.getQueueSuggested().addHead(copySol);
									solutionToCandidateMap.put(copySol, candidate);
									candidateToSolutionMap.put(candidate, copySol);
									generated = true;
								}
							}
						} else if (candidate.getRevisits() >= maxReps) {
							// Further replications are not allowed for this point
							candidate.reject();
						} else {
							// Candidate already has a solution: generate another replication of it
							Solution newSol = new Solution(optQuestDef, oldSol);
							solutionToCandidateMap.put(newSol, candidate);
							candidateToSolutionMap.put(candidate, newSol);

							//This might have to do more work to deal with other replications
							//of this point if they exist
							newSol.setIteration(oldSol.getIteration());
							newSol.setReplicationId(candidate.getRevisits() + 1);

							//This is a little tricky:  If we're replication batching, we also have to fire off 
							//the other new replicates.  Determine where the batch ends...
							int repId = newSol.getReplicationId();
							int lastRep = Math.min(repId + replicationBatchSize - 1, maxReps);

							//Increment the candidate revisit counts (notice the 1 was included already)
							for(int rep=repId; rep <= lastRep; rep++)
							{
								candidate.addRevisit();
							}

							//Now, pre-evaluate the other batch members...
							preEvaluate(newSol, repId, lastRep);
							
							optQuestDef.getQueueSuggested().addHead(newSol);
							generated = true;
						}
					}
					// Every candidate visited is removed, whether or not it was used, so a skipped
					// or rejected point is not offered again until the next refill.
					it.remove();
				}
	
				if (!generated) {
					// The candidates ran out
					isValid = false;
					// No candidate could be turned into a solution, so the generator stops and
					// records termination reason 13.
					optQuestDef.setTerminationReason(13);
				}
				
			} catch (COptQuestException e) {
				isValid = false;
			}
		} else {
			optQuestDef.setTerminationReason(13);
		}
	}
	
	/**
	 * Counts every call and passes the count to each evaluator; stops at the first evaluator that
	 * returns false and skips the rest.
	 */
	boolean optimizeKrigWeights() {
		++weightOptimizeCount;
		for (int e = 0; e < evaluator.length; e++) {
			if (!evaluator[e].optimizeKrigWeights(weightOptimizeCount)) {
				return false;
			}
		}
		return true;
	}
	
	private COptQuestKrigCandidatePoint getCandidatePoint(Solution solution) {
	  	int iDim = 0;
		double[] xVar = new double[dimIdx.size()];
		for (Integer iVariable : dimIdx) {
			xVar[iDim] = solution.getVariableValue(iVariable);
			++iDim;
		}
	
		COptQuestKrigCandidatePoint addedCandidate = new COptQuestKrigCandidatePoint(xVar);
		return addedCandidate;
	}
	
	/**
	 * A new solution is pre-registered for replications 1 through minReps, matching the revisits
	 * counted for it.
	 */
	private void preEvaluate(Solution solution) {
		preEvaluate(solution, 1, minReps);
	}
	
	private void preEvaluate(Solution solution, int replication) {
		preEvaluate(solution, replication, replication);
	}

	/**
	 * Adds a placeholder control point with zero mean and zero deviation for every evaluator and
	 * every replication in the inclusive range, so the model knows these points are pending.
	 */
	private void preEvaluate(Solution solution, int replicationStart, int replicationStop) {
		COptQuestKrigCandidatePoint addedCandidate = getCandidatePoint(solution);
	    for (int e = 0; e < evaluator.length; e++) {
	    	for(int r = replicationStart; r <= replicationStop; r++)
			evaluator[e].addUnevaluated(new COptQuestKrigControlPoint(addedCandidate.getX(), 0.0, 0.0, r));
	    }
	}

	/**
	 * Records the solution that ran for its candidate, then feeds each evaluator its measured mean
	 * and deviation, taken from the paired objectives 2*e and 2*e+1.
	 */
	public void evaluateComplete(Solution solution) {
		try {
			COptQuestKrigCandidatePoint candidate = solutionToCandidateMap.get(solution);
			if (candidate != null)
				candidateToSolutionMap.put(candidate, solution);
	
		  	int iDim = 0;
			double[] xVar = new double[dimIdx.size()];
			for (Integer iVariable : dimIdx) {
				xVar[iDim] = solution.getVariableValue(iVariable);
				++iDim;
			}
			
			COptQuestHeatmapObjective hmObj = (COptQuestHeatmapObjective)optQuestDef.getObjective();
			for (int e = 0; e < evaluator.length; e++) {
				double mu = solution.getObjectiveValue(hmObj.GetObjectiveAt(2*e));
				double sigma = solution.getObjectiveValue(hmObj.GetObjectiveAt(2*e+1));
				evaluator[e].add(new COptQuestKrigControlPoint(xVar, mu, sigma, solution.getReplicationId()));
			}
		} catch (COptQuestException e) {
		}
	}
	
	/**
	 * Rejecting marks the linked candidate so it is skipped later, and removes the point from
	 * every evaluator's model by its coordinates.
	 */
	public void rejectSolution(Solution solution) {
		COptQuestKrigCandidatePoint candidate = solutionToCandidateMap.get(solution);
		if (candidate != null)
			candidate.reject();
		
	  	int iDim = 0;
		double[] xVar = new double[dimIdx.size()];
		for (Integer iVariable : dimIdx) {
			xVar[iDim] = solution.getVariableValue(iVariable);
			++iDim;
		}

		for (int e = 0; e < evaluator.length; e++) {
			evaluator[e].remove(new COptQuestKrigControlPoint(xVar));
		}
	}
	
	/**
	 * Suggested solutions that already carry a replication id are registered for that replication
	 * only; all others are registered for 1 through minReps.
	 */
	public void initializeSuggestedSolutions() {
		for (int i = 0; i < optQuestDef.getQueueSuggested().getNumberOfSolutions(); ++i) {
			Solution sol = optQuestDef.getQueueSuggested().getSolutionAt(i);
			if(sol.getReplicationId() > 0)
			{
				preEvaluate(sol, sol.getReplicationId());
			}
			else
			{
				preEvaluate(sol);
			}
		}
	}
}
