package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class used to select gaps in the frontier for more sampling
 */
class MultiObjectiveGapFinder {
	private FrontierMultiObjective frontier;
	private OptQuestDefinition optQuestDef; //  Engine parameters
	private COptQuestMultiObjective objective;
	private MultiObjectiveComparator solutionComparator;

	private ArrayList<Solution> m_vTargetUndominated = new ArrayList<Solution>();		// target solutions
	private double[/*objective*/] multiobj_targetLocation = null;		// for multi objective generation
	private ArrayList<Solution> m_vTabu1Undominated = new ArrayList<Solution>();			// tabu solutions
	private ArrayList<Solution> m_vTabu2Undominated = new ArrayList<Solution>();

	 // Used to seed in isolated regions (such as corners) of the Pareto frontier.  Makes evenly spaced
	 // patterns to speed the exploration of the frontier.
	private List<Double> gapsToSeed = new ArrayList<Double>(Arrays.asList(0.5, 0.75, 0.25, 0.875, 0.125, 0.625, 0.375));
  
	MultiObjectiveGapFinder(FrontierMultiObjective frontier, OptQuestDefinition definition, COptQuestFrontierMultiObjective objective) {
		this.frontier = frontier;
		this.optQuestDef = definition;
		this.objective = objective;
		this.solutionComparator = new MultiObjectiveComparator(objective);
	}

	/**
	 * Selects the next gap to fill in (choosing two solutions in the Pareto frontier with the best (largest) gap between them.
	 * @param objIndex
	 * @throws COptQuestException
	 */
	void selectNextGap(int objIndex) throws COptQuestException {
		// Tabu pairs are pruned before any new target is chosen, so a pair dropped here may be
		// picked again on this call.
		shortenTabu();
		// Targets from the previous call are discarded; every selector below appends to this list,
		// and the fallbacks only run while it is empty.
		clearTargets();

		selectTargetUsingSeed(objIndex);
		if (foundTargets()) {
			return;
		}

		// Optimize the equally weighted sum (ties would appear on the undominated line)
		setMultiObjectiveTarget(0, 1. / objective.GetObjectiveCount());
		// This only runs when seeding set no target. The equal weights set just above then stay in
		// place for calculateTarget.
		selectTargetWithLargestGap();
		if (foundTargets()) {
			return;
		}

		// This is the last resort when every adjacent pair is tabu or out of goal range. It
		// assumes the frontier is not empty, and both indices may be the same solution.
		selectRandomGap();
	}

	ArrayList<Solution> getTargetSolutions() {
		return m_vTargetUndominated;
	}

	private boolean foundTargets() {
		return !m_vTargetUndominated.isEmpty();
	}

	private void selectRandomGap() {
		ArrayList<Solution> nondominated = frontier.getUndominated();
		// Both indices are drawn independently in [0, size-1], so the pair can be the same
		// solution or appear in either order. setTarget sorts it afterwards.
		int idx1 = optQuestDef.numberEngine.discreteUniform(0, nondominated.size() - 1);
		int idx2 = optQuestDef.numberEngine.discreteUniform(0, nondominated.size() - 1);
		setTarget(newList(nondominated.get(idx1), nondominated.get(idx2)));
	}

	private void selectTargetWithLargestGap() throws COptQuestException {
		ArrayList<Solution> nondominated = frontier.getUndominated();
		int largestGapIndex = -1;
		double largestDist = 0.0;

		// Only neighbouring entries of the undominated list are compared, so the gap found is the
		// largest between consecutive entries in the frontier's own order.
		for (int i = 0; i < nondominated.size() - 1; i++) {
			Solution solution1 = nondominated.get(i);
			Solution solution2 = nondominated.get(i + 1);

			if (isTabu(solution1, solution2)) {
				continue;
			}
			if (!isWithinGoalRange(objective, solution1)) {
				continue;
			}
			if (!isWithinGoalRange(objective, solution2)) {
				continue;
			}

			// Find distance between the two pareto points.  The min is subtracted from each value
			// and the difference is normalized to the range of the Pareto optimal values
			double dist = 0.0;
			for (int o = 0; o < objective.GetObjectiveCount(); o++) {
				double solReqVal1 = solution1.getObjectiveValue(objective.GetObjectiveAt(o)) - frontier.getMinObjective(o);
				double solReqVal2 = solution2.getObjectiveValue(objective.GetObjectiveAt(o)) - frontier.getMinObjective(o);
				double range = frontier.getObjectiveRange(o);
				// A range below 0.0001 counts as 1 so that a flat objective neither divides by
				// zero nor inflates the distance.
				if (range < 0.0001) {
					range = 1.0;
				}
				// The distance is the sum of range-normalised absolute differences. For example,
				// gaps of 2 in a range of 10 and 3 in a range of 6 give 0.2 + 0.5 = 0.7.
				dist += Math.abs(solReqVal1 - solReqVal2) / range;
			}
			// Only a distance above zero can win, so a pair with identical objective values is
			// never chosen. Ties keep the earlier pair.
			if (dist > largestDist) {
				largestDist = dist;
				largestGapIndex = i;
			}
		}
		if (largestGapIndex >= 0) {
			setTarget(newList(nondominated.get(largestGapIndex), nondominated.get(largestGapIndex + 1)));
		}
	}

	/**
	 * Attempts to seed in isolated regions in the Pareto frontier.
	 * @param objIndex
	 * @throws COptQuestException
	 */
	private void selectTargetUsingSeed(int objIndex) throws COptQuestException {
		// Seeding only runs for one or two objectives.
		if (objective.GetObjectiveCount() > 2) {
			return; // Not really implemented for 3+ objectives for now.
		}
		if (objIndex > 0) {
			// We only want to do this for one objective set of weights because we'd do
			// the same thing for each value.
			return;
		}
		ArrayList<Double> seedPointsToRemove = new ArrayList<Double>();

		// Seed points are consumed in list order up to and including the first one that yields a
		// target. Points that were tried and failed are removed as well, so each seed is tried at
		// most once.
		for (Double point : gapsToSeed) {
			seedPointsToRemove.add(point);
			if (selectSolutionsForSeedGap(point, objIndex)) {
				break;
			}
		}
		gapsToSeed.removeAll(seedPointsToRemove);
	}

	/**
	 * Seed points (similar to the DOE style points) are selected in the Pareto frontier for regions
	 * where they aren't solutions yet.  First we check to see if there is already a solution within
	 * those corners.  If not, we check feasible solutions in a similar search fashion.
	 *
	 * @param point
	 * @param objIndex
	 * @return true if a pair of solutions bracketing the seed point was set as target
	 * @throws COptQuestException
	 */
	private boolean selectSolutionsForSeedGap(Double point, int objIndex) throws COptQuestException {
		ArrayList<Solution> nondominated = frontier.getUndominated();
		Solution lowerSolution = null;
		double lowerSolutionDistance = Double.MAX_VALUE;

		Solution upperSolution = null;
		double upperSolutionDistance = Double.MAX_VALUE;

		// The seed is a linear interpolation from the frontier minimum (point 0) to the maximum
		// (point 1). For example, with point 0.75, min 10 and max 30, the target is 25.
		double objTarget = point * frontier.getMaxObjective(objIndex) + (1. - point) * frontier.getMinObjective(objIndex);

		// Note although we have a Pareto frontier for the overall objective, we are generating for simple objectives
		// with the seed points below.  
		for (Solution solution : nondominated) {
			if (!isWithinGoalRange(objective, solution)) {
				continue;
			}
			double objValue = solution.getObjectiveValue(objective.GetObjectiveAt(objIndex));
			// A solution already sitting on the seed value means this seed needs no sampling.
			// Returning false still lets the caller drop the seed and try the next one.
			if (OptQuestDefinition.EPSILON_EQ(objValue, objTarget)) {
				// Found this point in the frontier - no need to sample but we also remove it from
				// the list of seeds we are looking for since we don't have to try for it anymore.
				return false;
			}
			double dist = Math.abs(objValue - objTarget);
			// A solution exactly equal to the target cannot reach here, so each solution goes
			// strictly below (lower side) or strictly above (upper side).
			if ((objValue < objTarget) && (dist < lowerSolutionDistance)) {
				lowerSolutionDistance = dist;
				lowerSolution = solution;
			} else if ((objValue > objTarget) && (dist < upperSolutionDistance)) {
				upperSolutionDistance = dist;
				upperSolution = solution;
			}
		}
		if ((lowerSolution == null) || (upperSolution == null)) {
			// We couldn't find a point in the Pareto frontier for this one corner so we look for
			// some evaluated points that are feasible and within the goal ranges.
			for (Solution s : optQuestDef.getSolutionFactory().getEvaluatedSet().getAllSolutions()) {
				if (!s.isFeasible()) {
					continue;
				}
				if (!isWithinGoalRange(objective, s)) {
					continue;
				}

				double objValue = s.getObjectiveValue(objective.GetObjectiveAt(objIndex));
				if ((lowerSolution == null) && (objValue < objTarget)) {
					lowerSolution = s;
					lowerSolutionDistance = Math.abs(objTarget - objValue);
					break; // Done here. 
				} else if ((upperSolution == null) && (objValue > objTarget)) {
					upperSolution = s;
					upperSolutionDistance = Math.abs(objTarget - objValue);
					break;
				}
			}
		}

		if ((lowerSolution == null) || (upperSolution == null)) {
			// No non-dominated or feasible/evaluated solutions bracket this seed point.
			return false;
		} else if (isTabu(lowerSolution, upperSolution)) {
			return false;
		}

		setTarget(newList(lowerSolution, upperSolution));
		// Lambda is the lower side's share of the bracketing distance. With a lower distance of 1
		// and an upper distance of 3, lambda is 1 / (1 + 3) = 0.25.
		double lambda = lowerSolutionDistance / (lowerSolutionDistance + upperSolutionDistance);
		setMultiObjectiveTarget(objIndex, lambda);
		return true;
	}

	private void shortenTabu() {
		// Oldest tabu pairs are dropped first. Pruning continues while the frontier has no more
		// than twice as many solutions as tabu pairs, or while the tabu list is at or above
		// MULTI_MAXTABU.
		while ((m_vTabu1Undominated.size() > 0)
				&& ((frontier.getUndominated().size() <= (2 * m_vTabu1Undominated.size()))
					|| (m_vTabu1Undominated.size() >= optQuestDef.searchParams.MULTI_MAXTABU))) {
			// Both tabu lists are always appended and trimmed together, so each index forms one
			// pair.
			m_vTabu1Undominated.remove(0);
			m_vTabu2Undominated.remove(0);
		}
	}

	private void addTabu() {
		// This relies on setTarget having just added exactly two sorted solutions, so they are the
		// first two targets after clearTargets.
		m_vTabu1Undominated.add(m_vTargetUndominated.get(0));
		m_vTabu2Undominated.add(m_vTargetUndominated.get(1));
		return;
	}

	private boolean isTabu(Solution solution1, Solution solution2) throws COptQuestException {
		// Pairs are put in comparator order so that a pair matches its tabu entry regardless of
		// the order it was passed in.
		if (solutionComparator.compare(solution1, solution2) > 0) {
			Solution temp = solution1;
			solution1 = solution2;
			solution2 = temp;
		}
		for (int t = 0; t < m_vTabu1Undominated.size(); t++) {
			boolean isTabu = true;
			Solution tabuSolution1 = m_vTabu1Undominated.get(t);
			Solution tabuSolution2 = m_vTabu2Undominated.get(t);

			for (int i = 0; i < objective.GetObjectiveCount(); i++) {
				// A match tolerance of 1% of each objective's frontier range is used. For a range
				// of 50, values within 0.5 count as equal.
				double objDelta = 0.01 * frontier.getObjectiveRange(i);

				double solution1ObjValue = solution1.getObjectiveValue(objective.GetObjectiveAt(i));
				double tabu1ObjValue = tabuSolution1.getObjectiveValue(objective.GetObjectiveAt(i));
				if (!OptQuestDefinition.TOLERANCE_EQ(solution1ObjValue, tabu1ObjValue, objDelta)) {
					isTabu = false;
					break;
				}

				double solution2ObjValue = solution2.getObjectiveValue(objective.GetObjectiveAt(i));
				double tabu2ObjValue = tabuSolution2.getObjectiveValue(objective.GetObjectiveAt(i));
				if (!OptQuestDefinition.TOLERANCE_EQ(solution2ObjValue, tabu2ObjValue, objDelta)) {
					isTabu = false;
					break;
				}
			}
			if (isTabu) {
				return true;
			}
		}
		return false;
	}

	// Determine the absolute value of the target point
	double calculateTarget(int objIndex) throws COptQuestException {
		if ((m_vTargetUndominated == null)
				|| (m_vTargetUndominated.size() == 0)) {
			return 0.;
		}
		double sumNormalizedObjective = 0.;

		for (Solution sol : m_vTargetUndominated) {
			double normalizedObjective = MathUtil.normalize(
					sol.getObjectiveValue(objective.GetObjectiveAt(objIndex)),
					frontier.getMinObjective(objIndex),
					frontier.getMaxObjective(objIndex));
			sumNormalizedObjective += normalizedObjective;
		}

		// The normalised objective values of both target solutions are summed, then scaled by this
		// objective's weight. This requires setMultiObjectiveTarget to have been called so the
		// weight array is not null.
		return sumNormalizedObjective * multiobj_targetLocation[objIndex];	// target is an interpolation of the two bracketing solutions
	}

	private void setTarget(List<Solution> targetSolutions) {
		// Targets are stored in comparator order, so index 0 and index 1 are consistent for
		// addTabu and for tabu matching.
		Collections.sort(targetSolutions, solutionComparator);
		m_vTargetUndominated.addAll(targetSolutions);
		addTabu();
	}

	private void clearTargets() {
		m_vTargetUndominated.clear();
	}

	/**
	 * Returns false if the solution is outside the range allowed for the multiobjective optimization.
	 * @param multiObj
	 * @param solution
	 * @return
	 * @throws COptQuestException
	 */
	private boolean isWithinGoalRange(COptQuestMultiObjective multiObj, Solution solution) throws COptQuestException {
		for (int o = 0; o < multiObj.GetObjectiveCount(); o++) {
			// Goals are checked against the offset from the frontier minimum, not against the raw
			// objective value.
			double solReqVal = solution.getObjectiveValue(multiObj.GetObjectiveAt(o)) - frontier.getMinObjective(o);
			double minValue = multiObj.GetObjectiveAt(o).getMinGoal();
			double maxValue = multiObj.GetObjectiveAt(o).getMaxGoal();
			if ((solReqVal < minValue) || (solReqVal > maxValue)) {
				return false;
			}
		}
		return true;
	}

	//
	//  Sets the weights for multi objective optimization. Optimizes the objective with
	//  index 'objectiveIndex' with a weight of 'lambda' and all other objectives with a
	//  combined weight of '1.0-lambda'.
	private void setMultiObjectiveTarget(int objectiveIndex, double lambda) {
		int n = objective.GetObjectiveCount();
		if ((multiobj_targetLocation == null)
				|| (multiobj_targetLocation.length != n)) {
			// The weight array is reallocated only when the objective count changes; otherwise the
			// existing weights are overwritten.
			multiobj_targetLocation = new double[n];
		}
      
		// initialization for multi-objective
		if (n <= 1) {
			// nothing to do for single objective optimization
			return;
		}

		// The remaining weight is split evenly among the other objectives. With lambda 0.25 and n
		// 3, each of the others gets 0.375, and the weights sum to 1.
		double f = (1.0 - lambda) / (n - 1);
		for (int i = 0; i < n; i++) {
			if (i == objectiveIndex) {
				multiobj_targetLocation[i] = lambda;
			} else {
				multiobj_targetLocation[i] = f;
			}
		}
	}

	@Override
	public String toString() {
		return "multiobjective gap: " + m_vTargetUndominated;
	}

	private static class MultiObjectiveComparator implements Comparator<Solution> {
		private COptQuestMultiObjective multiObj;

		MultiObjectiveComparator(COptQuestMultiObjective multiObj) {
			this.multiObj = multiObj;
		}

		@Override
		public int compare(Solution sol1, Solution sol2) {
			try {
				for (int i = 0; i < multiObj.GetObjectiveCount(); i++) {
					COptQuestSingleObjective obj = multiObj.GetObjectiveAt(i);
					double val1 = sol1.getObjectiveValue(obj);
					double val2 = sol2.getObjectiveValue(obj);
					int result = 0;
					if (obj.IsMinimize()) {
						// The comparison is reversed for minimised objectives, so a smaller value
						// sorts as the larger one. Later objectives are only consulted on ties.
						result = -Double.compare(val1, val2);
					} else {
						result = Double.compare(val1, val2);
					}
					if (result != 0) {
						return result;
					}
				}
				// When all objectives tie, the iteration number orders the pair, so distinct
				// solutions rarely compare equal.
				return Integer.compare(sol1.getIteration(), sol2.getIteration());
			} catch (COptQuestException e) {
				// A failure to read an objective value makes the pair compare as equal.
				return Double.compare(0.,0.);
			}
		}
	}

	private List<Solution> newList(Solution s1, Solution s2) {
		List<Solution> list = new ArrayList<Solution>(2);
		list.add(s1);
		list.add(s2);
		return list;
	}
}
