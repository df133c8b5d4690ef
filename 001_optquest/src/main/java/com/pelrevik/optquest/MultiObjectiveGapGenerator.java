package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Produces new candidate solutions during multi-objective optimization by
 * pairing known solutions, preferring pairs that straddle a target objective
 * value or that are separated by the widest objective gap.
 */
class MultiObjectiveGapGenerator {

	private COptQuestMultiObjective objective;
	private ObjectiveComparator comparator;
	private FrontierSearch range;
	private CommonUtils context;

	/** Candidate solutions chosen by generate(). */
	private ArrayList<Solution> solutions = new ArrayList<Solution>();

	private double[] weights = null;

	/** Pairs of solutions already used, to avoid re-proposing the same gap. */
	private ArrayList<Solution> tabuFirst = new ArrayList<Solution>();
	private ArrayList<Solution> tabuSecond = new ArrayList<Solution>();

	/** Candidate interpolation ratios tried when seeking a point that
	 * straddles a target objective value. */
	private ArrayList<Double> ratios = new ArrayList<Double>(
		Arrays.asList(0.5, 0.75, 0.25, 0.875, 0.125, 0.625, 0.375));

	/**
	 * Initializes the generator with the range of known objective values, the
	 * engine context, and the multi-objective front definition.
	 */
	MultiObjectiveGapGenerator(FrontierSearch range, CommonUtils context, 
					COptQuestFrontierMultiObjective objective) {

		this.range = range;
		this.context = context;
		this.objective = objective;

		this.comparator = new ObjectiveComparator(objective);
	}

	/**
	 * Generates new candidate solutions, preferring promising interpolation
	 * ratios, then the widest gap, then a random pair as a last resort.
	 */
	void generate(int iter) throws COptQuestException {

		pruneTabu();

		clearSolutions();

		//	try a number of ratios
		searchRatios(iter);
		if (hasSolutions()) return;

		//	seek the widest gap
		setWeights(0, 1 / (double)objective.GetObjectiveCount());

		addWidestGapPair();

		if (hasSolutions()) return;

		/**
		 * as a last resort, pick a random pair
		 */

		addRandomPair();
	}

	/**
	 * Returns the candidate solutions chosen by the last call to generate().
	 */
	ArrayList<Solution> getSolutions() {

		return solutions;
	}

	/**
	 * Adds the known solution pair separated by the widest objective gap.
	 */
	private void addWidestGapPair() throws COptQuestException { 

		ArrayList<Solution> sorted = range.getSolutionList();

		//	search the list for the biggest gap
		double max = 0;
		int mark = -1;

		// Only neighbours in the range's list are compared; with fewer than two solutions the loop
		// does not run and no pair is added.
		for (int i = 0; i < sorted.size() - 1; i++) {

			//	look at the pair
			Solution s1 = sorted.get(i);
			Solution s2 = sorted.get(i+1);

			//	check the tabu list
			if (isTabu(s1, s2)) continue;

			//	are they within reasonable bounds?
			if (!withinBounds(objective, s1) ||
				!withinBounds(objective, s2)) continue;

			//	calculate the gap

			double score = 0;

			for (int j = 0; j < objective.GetObjectiveCount(); j++) {

				//	calculate the percentage gap
				
				double d1 = s1.getObjectiveValueOf(objective.GetObjectiveAt(j))
							- range.getMinValue(j);
				
				double d2 = s2.getObjectiveValueOf(objective.GetObjectiveAt(j))
							- range.getMinValue(j);

				double total = range.getRange(j);

				//	catch 0 range for the interval
				if (total < 0.0001) total = 1;

				// Each objective adds its gap as a share of its range, so the score is the sum
				// over objectives; two objectives each 30% apart score 0.6.
				score += Math.abs(d1 - d2) / total;
			}

			if (score > max) {
				max = score;
				mark = i;
			}
		}

		if (mark >= 0) {

			addPairs(
				pairOf(
					sorted.get(mark), 
					sorted.get(mark+1)));
		}
	}

	/**
	 * Attempts each interpolation ratio for the given objective until one
	 * produces a pair of known solutions that straddle the target value.
	 */
	private void searchRatios(int objective) throws COptQuestException {

		//	only used for problems with at most 2 objectives

		if (this.objective.GetObjectiveCount() > 2) return;

		//	use only for the first objective
		if (objective > 0) return;

		ArrayList<Double> tried = new ArrayList<Double>();

		//	run through the list of values

		for (Double candidate : ratios) {

			//	remember that we have used this ratio
			tried.add(candidate);

			//	try the ratio
			if (tryRatio(candidate, objective)) {

				break;
			}
		}

		//	remove all the ratios we have tried,
		//	whether or not a pair was found
		ratios.removeAll(tried);
	}

	/**
	 * Tests a single interpolation ratio for the given objective.
	 * 
	 * @return true if a pair of known solutions bracketing the target value
	 *         was found and added, false otherwise.
	 */
	private boolean tryRatio(Double ratio, int objective) throws COptQuestException {

		ArrayList<Solution> sorted = range.getSolutionList();

		Solution lower = null;
		double minDistLower = Double.MAX_VALUE;

		Solution upper = null;
		double minDistUpper = Double.MAX_VALUE;

		//	calculate the target value

		double target = (range.getMaxValue(objective) * ratio)
			+ (range.getMinValue(objective) * (1.0 - ratio));

		//	search the solutions for a pair that straddles
		//	the target value

		for (Solution candidate : sorted) {

			//	check bounds
			if (!withinBounds(this.objective, candidate)) continue;

			//	get the objective value
			double value = candidate.getObjectiveValueOf(this.objective.GetObjectiveAt(objective));

			//	a solution already at the target ends the search
			if (CommonUtils.isNearlyEqual(value, target)) {

				return false;
			}

			double distance = Math.abs(value - target);

			if (value < target && distance < minDistLower) {

				minDistLower = distance;
				lower = candidate;
			}
			else if (value > target && distance < minDistUpper) {

				minDistUpper = distance;
				upper = candidate;
			}
		}

		//	try the evaluated solutions if we can
		if (lower == null || upper == null) {

			for (Solution candidate : 
					context.getMemoryProcessor().getIncumbentTracker().getAll()) {

				if (!candidate.isFeasible()) continue;

				if (!withinBounds(this.objective, candidate)) continue;

				double value = candidate.getObjectiveValueOf(
						this.objective.GetObjectiveAt(objective));

				if (lower == null && value < target) {

					lower = candidate;
					minDistLower = Math.abs(target - value);

					break;
				}

				if (upper == null && value > target) {

					upper = candidate;
					minDistUpper = Math.abs(target - value);

					break;
				}
			}
		}

		//	add the solutions if we have them

		if ((lower != null) && (upper != null)) { 

			if (isTabu(lower, upper)) return false;

			//	add both solutions

			addPairs(pairOf(lower, upper));

			//	set the weights so that we know the search
			//	direction is for this objective and ratio

			setWeights(
				objective, 
				minDistLower / (minDistLower + minDistUpper));

			return true;
		}

		return false;
	}

	/**
	 * Adds two randomly selected known solutions as a candidate pair.
	 */
	private void addRandomPair() { 

		ArrayList<Solution> sorted = range.getSolutionList();

		// Both indices are drawn independently, so the same solution can appear twice in the pair.
		int i1 = context.random.nextDiscrete(0, sorted.size() - 1);
		int i2 = context.random.nextDiscrete(0, sorted.size() - 1);

		addPairs(
			pairOf(
				sorted.get(i1),
				sorted.get(i2)));
	}

	/**
	 * Discards the oldest tabu entries when the list grows too large relative
	 * to the size of the solution set.
	 */
	private void pruneTabu() {

		// Drops the oldest entries first, while the tabu list holds at least half as many pairs as
		// there are known solutions or has reached MULTI_MAXTABU; with 10 known solutions, no more
		// than 4 pairs survive.
		while (tabuFirst.size() > 0 &&
				(range.getSolutionList().size() <= 2 * tabuFirst.size() ||
				tabuFirst.size() >= context.parameters.MULTI_MAXTABU)) {

			int mark = 0;

			tabuFirst.remove(mark);
			tabuSecond.remove(mark);
		}		
	}

	/**
	 * Records the pair of solutions currently held as candidates so that
	 * they are not proposed again.
	 */
	private void addTabuPair() {

		tabuFirst.add(solutions.get(0));
		tabuSecond.add(solutions.get(1));
	}

	/**
	 * Tests whether the pair of solutions matches a previously used pair
	 * within the per-objective tolerance.
	 */
	private boolean isTabu(Solution s1, Solution s2) 
	throws COptQuestException {

		Solution sc1 = s1;
		Solution sc2 = s2;

		if (comparator.compareSolutions(sc1, sc2) > 0) {

			sc1 = s2;
			sc2 = s1;
		}

		//	run through the list

		for (int i = 0; i < tabuFirst.size(); i++) {

			boolean found = true;

			//	set up the solutions
			Solution t1 = tabuFirst.get(i);
			Solution t2 = tabuSecond.get(i);

			//	check each objective

			for (int j = 0; j < objective.GetObjectiveCount(); j++) {

				//	get a tolerance

				double tolerance = 
					range.getRange(j) * 0.01;

				//	check it

				if (!CommonUtils.isWithinTolerance(
						sc1.getObjectiveValueOf(objective.GetObjectiveAt(j)),
						t1.getObjectiveValueOf(objective.GetObjectiveAt(j)), 
						tolerance)) {

					found = false;
					break;
				}

				if (!CommonUtils.isWithinTolerance(
						sc2.getObjectiveValueOf(objective.GetObjectiveAt(j)),
						t2.getObjectiveValueOf(objective.GetObjectiveAt(j)), 
						tolerance)) {

					found = false;
					break;
				}
			}

			if (found) return true;
		}

		return false;
	}

	/**
	 * Calculates the weighted sum of the normalized objective values of the
	 * candidate solutions.
	 */
	double weightedValue(int objective) throws COptQuestException {

		//	return 0 if there are no solutions

		if (solutions == null || solutions.size() == 0) return 0;

		//	get the value

		double value = 0;

		for (Solution s : solutions) {

			//	get the value

			double nval = s.getObjectiveValueOf(this.objective.GetObjectiveAt(objective));

			//	normalize it
			value += RatioCalculator.normalize(
				nval, 
				range.getMinValue(objective), 
				range.getMaxValue(objective));
		}
		
		//	apply the weight

		return value * weights[objective];
	}

	/**
	 * Stores the pair of solutions as the current candidate solutions,
	 * sorted in search order.
	 */
	private void addPairs(ArrayList<Solution> list) {

		Collections.sort(list, comparator);

		solutions.addAll(list);

		// Must run after addAll, because addTabuPair reads solutions.get(0) and get(1); solutions
		// is cleared at the start of generate(), so those are the pair just added.
		addTabuPair();
	}

	/**
	 * Tests whether this generator currently holds candidate solutions.
	 */
	private boolean hasSolutions() {

		return !solutions.isEmpty();
	}

	/**
	 * Clears all previously generated candidate solutions.
	 */
	private void clearSolutions() {

		solutions.clear();
	}

	/**
	 * Tests whether a solution falls within the multi-objective bounds.
	 */
	private boolean withinBounds(COptQuestMultiObjective objective, Solution s) 
	throws COptQuestException {

		//	run through the objectives

		for (int i = 0; i < objective.GetObjectiveCount(); i++) {

			// Goals are compared with the distance above the range minimum, not with the raw
			// objective value.
			double d =
				s.getObjectiveValueOf(objective.GetObjectiveAt(i)) 
				- range.getMinValue(i);

			double lower = 
				objective.GetObjectiveAt(i).getLowerGoal();

			double upper = 
				objective.GetObjectiveAt(i).getUpperGoal();

			if ((d < lower) || (d > upper)) return false;
		}

		return true;
	}

	/**
	 * Sets the objective weights, emphasizing a single objective if one is
	 * specified.
	 */
	private void setWeights(int objective, double ratio) {

		//	make sure the table is the size we want
	
		int size = this.objective.GetObjectiveCount();

		if (weights == null || weights.length != size) {

			weights = new double[size];
		}

		//	don't set anything if there is only one objective

		if (size <= 1) return;

		//	set all the weights to equal values

		double weight = (1 - ratio) /(double)(size - 1);

		for (int i = 0; i < size; i++) {

			if (i == objective) weights[i] = ratio;
			else weights[i] = weight;
		}
	}

	/**
	 * Compares solutions according to the multi-objective front, using the
	 * tie-break rank of the solutions as a final tie breaker.
	 */
	private static class ObjectiveComparator implements Comparator {

		private COptQuestMultiObjective objective;

		ObjectiveComparator(COptQuestMultiObjective objective) {

			this.objective = objective;
		}

		public int compareSolutions(Solution s1, Solution s2) {

			try {

				//	go down the objective list, returning whichever
				//	one is the better

				for (int i = 0; i < objective.GetObjectiveCount(); i++) {

					COptQuestSingleObjective obj = objective.GetObjectiveAt(i);

					double v1 = s1.getObjectiveValueOf(obj);
					double v2 = s2.getObjectiveValueOf(obj);

					int c2 = 0;

					// Negating the result for minimized objectives puts the better value first
					// when sorting; later objectives and then tie-break rank settle ties.
					if (obj.IsMinimize()) c2 = 0 - Double.compare(v1, v2);
					else c2 = Double.compare(v1, v2);

					if (c2 != 0) return c2;
				}

				int rank1 = s1.getTieBreakRank();
				int rank2 = s2.getTieBreakRank();

				return rank1 - rank2;
			}
			catch (COptQuestException e) { }

			return 0;
		}

		@Override
		public int compare(Object obj1, Object obj2) {

			return compareSolutions((Solution)obj1, (Solution)obj2);
		}
	}

	/**
	 * Returns a two part ArrayList for ease of use
	 */
	private ArrayList<Solution> pairOf(Solution s1, Solution s2) { 

		ArrayList<Solution> list = new ArrayList<Solution>(2);

		list.add(s1);
		list.add(s2);

		return list;
	}

	/**
	 * Describes the current candidate solutions
	 */
	@Override public String toString() {

		return("multiobjective gap: " + solutions);
	}
}
