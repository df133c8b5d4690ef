package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class manages the reference set of solutions used in the scatter search algorithm.
 * Scatter search is typically done in the phase 1 stage of the OptQuest algorithm.  However,
 * it is also used in later phases when doing multi-objective optimization and sometimes later
 * phases are jumped back to phase 1.
 *
 */
public class ReferenceSet {
	/**
	 * Solutions are kept sorted on penalized objective value and capped at currentRefSize.
	 */
	private SolutionManager refSet;
	private int currentRefSize;
	private int startingRefSize, endingRefSize;
	private int numRemainInRefSet;
	private int numRestarts = 0;
	/**
	 * The min and max start at opposite extremes so the first objective value seen sets both.
	 */
	private double minObjValue = Double.MAX_VALUE;
	private double maxObjValue = -Double.MAX_VALUE;
	
	//Used for calculating the penalized objective value for deviations from requirements.
	private Solution bestSolution;  //Best solution without solution to deviation from requirements.
	
	private OptQuestDefinition optQuestDef;
	
	ReferenceSet(OptQuestDefinition optQuestDef) {
		this.optQuestDef = optQuestDef;
		createRefSet(optQuestDef.searchParams);
	}
	
	/**
	 * Create the reference set using the passed search parameters.
	 * 
	 * @param searchParams
	 */
	private void createRefSet(COptQuestSearchParameters searchParams) {
		if(optQuestDef.isLargeParallel()) {
			startingRefSize = searchParams.REFSET_LG_PRLL_STARTING_SIZE;
			endingRefSize = searchParams.REFSET_LG_PRLL_ENDING_SIZE;
			numRemainInRefSet = searchParams.REFSET_LG_PRLL_NUM_REMAIN;
		}
		else {
			startingRefSize = searchParams.REFSET_STARTING_SIZE;
			endingRefSize = searchParams.REFSET_ENDING_SIZE;
			numRemainInRefSet = searchParams.REFSET_NUM_REMAIN;
		}
		
		//For pure binary models using special binary reference sets double the size of the reference set
		//if doubleRefSetSize is true.
		//For binary constrained models the reference set is also doubled to make the reference set large enough.
		VariablesByType modelVariables =  optQuestDef.varsByType;
		// Only the starting and ending sizes are doubled; numRemainInRefSet stays the same.
		if((optQuestDef.isPureBinary && searchParams.bBINARYDOUBLEREFSET)//For pure binary usually double the size.
			|| (modelVariables.hasBinaryVariables() && (optQuestDef.hasEqualConstraints() || optQuestDef.hasRequirements()))) { //For constrained binary always double the size.
			startingRefSize *= 2;
			endingRefSize *= 2;
		}
		
		// The set starts at the starting size and grows toward the ending size through restart().
		currentRefSize = startingRefSize;
		
		refSet = new SolutionManager(optQuestDef, "ReferenceSet", SolutionManager.SortType.SORT_PENALIZEDOBJ);
		refSet.setMaximumSolutions(currentRefSize);
		
		// Tracking new solutions lets isNew tell which members arrived since the last
		// resetNewSolutions.
		refSet.setTrackNewSolutions(true);//Only the new solutions are combined to make the new solutions.
	}
	
	/**
	 * Clear the entire reference set or a portion of it depending on the value of leaveCount.
	 * 
	 * @param leaveCount Minimum number of solutions to leave in reference set.
	 */
	void clearReferenceSet(int leaveCount) {
		refSet.clearList(leaveCount);
	}
	
	/**
	 * For debug purposes for multi-objective optimization.  Creates a string buffer
	 * for writing to system out with the passed string.
	 * 
	 * @param methodName
	 * @throws COptQuestException
	 */
	private void debugRefSet(String methodName, boolean newBest) throws COptQuestException {
		StringBuffer buffer = new StringBuffer(methodName);
		if(newBest)
			buffer.append("newBest ");
		for(Iterator iterator = refSet.getSolutions().iterator(); iterator.hasNext();) {
			Solution sol = (Solution) iterator.next();
			buffer.append("iteration " + sol.getIteration() + "(" + sol.getPenalizedObjectiveValue() + "), ");
		}
		System.out.println(buffer.toString());
	}
	
	/**
	 * Sorts the entire reference set by re-adding each reference set solution back
	 * to itself.
	 * 
	 * @throws COptQuestException
	 */
	private void sortRefSet() throws COptQuestException {
		// With zero or one solution there is nothing to reorder.
		if(refSet.getSolutions().size() <= 1)
			return;
		// The copy is needed because clearList empties the list being iterated; re-adding puts
		// each one back in sorted position.
		List beforeSort = new ArrayList(refSet.getSolutions());
		refSet.clearList(0);
		for(Iterator iterator=beforeSort.iterator(); iterator.hasNext();)
			refSet.add((Solution) iterator.next());
	}

	/**
	 * The approach taken here is to have the reference set be sorted on the penalized
	 * objective value in which the penalization of the objective function is based
	 * on the deviations from requirements.  If the solution is better than the
	 * previous best, the whole reference set is repriced based on the best solution.
	 * 
	 * @param sol
	 * @throws COptQuestException 
	 */
	void addSolution(Solution sol) throws COptQuestException {
		// The new best is recorded before any repricing, because the penalty of infeasible
		// solutions is measured against bestSolution.
		if(optQuestDef.isBetter(sol, bestSolution)) {
			//For constrained problem when we have a new best solution, the objective value is
			//penalized based on its relation to this new best solution.
			bestSolution = sol;
			
			//Recalculate penalized objective value and readd. Sort the reference set.
			for(Iterator iterator=refSet.getSolutions().iterator(); iterator.hasNext();) {
				Solution s = (Solution) iterator.next();
				// Every stored penalized value depends on bestSolution, so all of them go stale
				// when it changes and are recomputed here.
				s.setPenalizedObjectiveValue(calculatePenalizedObjValue(s));
			}
			
			sortRefSet();//Re-add the reference set to resort the solution list.
		}
		
		// The incoming solution is priced only after bestSolution may have become this solution
		// itself.
		sol.setPenalizedObjectiveValue(calculatePenalizedObjValue(sol));
		refSet.add(sol);

		// Ranges are updated after pricing, so a solution's own objective does not widen the range
		// used for its own penalty.
		updateRanges(sol);
	}
	/**
	 * Restarts the reference set, keeping a number of solutions and growing the
	 * reference set size on every second restart.
	 * 
	 * @throws COptQuestException
	 */
	void restart() throws COptQuestException {
		// The count starts at 1 on the first restart, so growth happens on the 2nd, 4th, 6th
		// restart and so on.
		numRestarts++;
		
		//When in phase 3 (Frontier), then we reduce the frontier set based on performance during phase 3.
		if(optQuestDef.getObjective() instanceof COptQuestFrontierMultiObjective) {
			//At this point we need to reduce the frontier set based on performance
			//during phase 3.
			((COptQuestFrontierMultiObjective) optQuestDef.getObjective()).multiObjectivePhaseSwitch(numRemainInRefSet);
		}
		else if(refSet != null)
			clearReferenceSet(numRemainInRefSet);

		// This branch only resets the counter field; the manager's maximum is not changed here.
		if(currentRefSize < startingRefSize) {
			currentRefSize = startingRefSize;
		}
		else if(numRestarts % 2 == 0 && currentRefSize < endingRefSize) {
			//Grow the reference set every second restart until the ending size is reached.
			currentRefSize++;
			refSet.setMaximumSolutions(currentRefSize);
		}
	}

	/**
	 * Returns true if more solutions should be added to the reference set. False otherwise.
	 * May return false if running Large-Parallel. Triggers use of a mutator rather than a combiner.
	 * 
	 * @return boolean true if more solutions should be added to reference set.
	 */
	boolean canPopulate() {
		// Under Large-Parallel this is always false, even when the set is not full.
		return(refSet.getNumberOfSolutions() < currentRefSize && !optQuestDef.isLargeParallel());
	}
	
	Solution getBestSolution() {
		return bestSolution;
	}
	
	List<Solution> getRefSetSolutions() {
		// A copy is returned, so callers can change the list without reordering the set.
		return new ArrayList<>(refSet.getSolutions());
	}
	
	int getNumberOfSolutions() {
		return refSet.getSolutions().size();
	}
	
	boolean isNew(Solution sol) {
		return refSet.isNew(sol);
	}
	
	void resetNewSolutions() {
		refSet.resetNewSolutions();
	}
	
	/**
	 * Get the penalized objective value for the given solution. We take the maximum percent deviation from the requirements, then
	 * calculate the range of the objective values found so far. Then we multiply the range by the percent deviation and add that value to 
	 * (or subtract it from, when maximizing) the objective value, or the best objective value when the solution improves on a feasible best.
	 * This ensures any points that are infeasible will be penalized.
	 * 
	 * @throws COptQuestException 
	 */
	private final double calculatePenalizedObjValue(Solution sol) throws COptQuestException {
		//When there are no requirements, return the true objective function.
		if(optQuestDef.getRequirements().size() == 0)
			return sol.getObjectiveValue();
		
		//Get the maximum percent deviation.
		double maxPctDev = getMaxPercentDeviation(sol);
		// A feasible solution keeps its raw objective; only infeasible ones are shifted.
		if(maxPctDev == 0)  //Return the true objective value for feasible solutions.
			return sol.getObjectiveValue();
		
		double objValue = sol.getObjectiveValue();
		Solution currentBest = bestSolution;
		// Reaching this line needs a non-null bestSolution; addSolution sets it before any
		// pricing.
		double currentBestObjValue = bestSolution.getObjectiveValue();
		
		double objRange = getObjectiveRange();//Take best to worst range.
		double startingObj = 0.0, pctRangeImproved = 0.0;
		
		//Since objectiveRange is calculated as the best objective value minus the worst objective value,
		//we need to handle rare cases when maxPctDev > 0, but objectiveRange = 0.0.
		maxPctDev = Math.max(maxPctDev, 0.001);
		
		if (optQuestDef.getObjective().IsMinimize()) {
			if (currentBest.isFeasible() && objValue < currentBestObjValue) {
				//The starting point to use for computing the percent deviation line.
				startingObj = currentBestObjValue;
				// Example: best 100, objValue 90, range 50 gives 0.2, and with maxPctDev 0.1 the
				// result is 100 + 50*0.1*0.8 = 104.
				pctRangeImproved = Math.abs(currentBestObjValue - objValue)/objRange;
				// The cap of 0.95 keeps at least 5% of the penalty, so an infeasible point never
				// ties the feasible best.
				pctRangeImproved = Math.min(pctRangeImproved, 0.95);
			} else 
				startingObj = objValue;
			// When minimizing the penalty is added, which makes the solution rank worse.
			return (startingObj + (objRange * maxPctDev * (1.0 - pctRangeImproved)));
		} else {
			if (currentBest.isFeasible() && objValue > currentBestObjValue) {
				//The starting point to use for computing the percent deviation line.
				startingObj = currentBestObjValue;
				pctRangeImproved = Math.abs(objValue - currentBestObjValue)/objRange;
				pctRangeImproved = Math.min(pctRangeImproved, 0.95);
			} else 
				startingObj = objValue;
			// When maximizing the penalty is subtracted, which has the same effect as adding it
			// when minimizing.
			return (startingObj - (objRange * maxPctDev * (1.0 - pctRangeImproved)));
		}
	}
	
	/**
	 * Return the maximum percent deviation from a hard constraint for all hard requirement and or requirements.
	 * 
	 * @param sol
	 * @return maximum percent deviation.
	 */
	private double getMaxPercentDeviation(Solution sol) {
		double maxPctDev = 0.0;
		for (COptQuestRequirement theReq:optQuestDef.getRequirements()) {
			// Only penalized AND requirements count toward the deviation.
			if (!theReq.isPenalized()) //skip if not penalized
				continue;
			
			maxPctDev = Math.max(sol.getPercentDeviation(theReq, theReq.GetLowerBound(), theReq.GetUpperBound()), maxPctDev);
		}

		for (COptQuestOrRequirement theOrReq:optQuestDef.getOrRequirements()) {
			double orMaxPctDev = 0.0;
			for (COptQuestRequirement theReq:theOrReq.getRequirements()) {
				double pctDev = sol.getPercentDeviation(theReq, theReq.GetLowerBound(), theReq.GetUpperBound());
				// An OR group is met when any one member is met, so the group then adds no
				// deviation.
				if (OptQuestDefinition.EPSILON_EQ(pctDev, 0))
				{
					orMaxPctDev = 0.0;
					break;
				}
				// When no member is met, the group's deviation is the smallest member deviation.
				orMaxPctDev = (orMaxPctDev == 0.0) ? pctDev : Math.min(pctDev, orMaxPctDev);
			}
			
			maxPctDev = Math.max(orMaxPctDev, maxPctDev);
		}
		
		return maxPctDev;
	}

	double getObjectiveRange() {
		// If no solution has been recorded yet, a fixed range of 100 is used.
		if (minObjValue == Double.MAX_VALUE)
			return 100;  //Assuming that this is the first reference set initialization
		
		// With one distinct value the range would be 0. Example: both equal 5 gives 2*5+100 = 110.
		if (maxObjValue == minObjValue)
			return (2*Math.abs(maxObjValue) + 100);
				
		return Math.abs(maxObjValue - minObjValue);
	}
	
	private void updateRanges(Solution sol) {
		updateObjectiveRange(sol);
		updateRequirementRanges(sol);
	}

	private void updateObjectiveRange(Solution sol) {
		double obj = sol.getObjectiveValue();
		
		if (obj < minObjValue) 
			minObjValue = obj;
		if (obj > maxObjValue) 
			maxObjValue = obj;
		
	}

	private void updateRequirementRanges(Solution sol) {
		for(COptQuestRequirement req:optQuestDef.getRequirements())
			req.updateRanges(sol.getRequirementValue(req));
	}
	
	public SolutionManager getSolutionManager()
	{
		return this.refSet;
	}
}
