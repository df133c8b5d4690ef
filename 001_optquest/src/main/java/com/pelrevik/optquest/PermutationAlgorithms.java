package com.pelrevik.optquest;

import java.util.List;

/**
 * Static class of operations that have to do with permutation variables only
 */
final class PermutationAlgorithms {

	/**
	 * Randomize for permutation groups only
	 */
	static void GenerateRandom(CommonUtils def, Solution sol) throws COptQuestException {
		if( !def.variableStats.hasPermutationVariables() ) return;
		for (int g = 0; g < def.permutationGroups.size(); g++) {
			PermutationIterator iter = new PermutationIterator(def.permutationGroups.get(g));
			// Each call advances the permutation seed (timeLimit), so successive groups and calls get different
			// shuffles.
			OrderedNumberEngine order = new OrderedNumberEngine(def.timeLimit++ * 266732);
			// Permutation values are 1-based, 1..N for a group of N variables.
			order.setRange(1, iter.size());
			iter.first();
			while (iter.hasNext()) {
				// Each variable gets a distinct value, so the group always holds a full
				// permutation of 1..N.
				sol.setValue(iter.next(), order.getNext());
			}
		}
	}
	/**
	 * Generate the permutation group in order 1..N
	 */
	static void GenerateInOrder(CommonUtils def, Solution sol) throws COptQuestException {
		if( !def.variableStats.hasPermutationVariables() ) return;
		for (int g = 0; g < def.permutationGroups.size(); g++) {
			PermutationIterator iter = new PermutationIterator(def.permutationGroups.get(g));
			iter.first();
			int nextValue = 1;
			while (iter.hasNext()) {
				sol.setValue(iter.next(), nextValue++);
			}
		}
	}
	/**
	 * Generate the permutation group in reverse order N..1
	 */
	static void GenerateInReverseOrder(CommonUtils def, Solution sol) throws COptQuestException {
		if( !def.variableStats.hasPermutationVariables() ) return;
		for (int g = 0; g < def.permutationGroups.size(); g++) {
			PermutationIterator iter = new PermutationIterator(def.permutationGroups.get(g));
			iter.first();
			int nextValue = iter.size();
			while (iter.hasNext()) {
				sol.setValue(iter.next(), nextValue--);
			}
		}
	}
	/**
	 * Generate the permutation group in mixed order:
	 *   1,N,2,N-1,3,N-2,...
	 */
	static void generateInMixedOrder(CommonUtils def, Solution sol) throws COptQuestException {
		if( !def.variableStats.hasPermutationVariables() ) return;
		for (int g = 0; g < def.permutationGroups.size(); g++) {
			PermutationIterator iter = new PermutationIterator(def.permutationGroups.get(g));
			iter.first();
			int nextForwardValue = 1;
			int nextBackwardValue = iter.size();
			boolean useForward = true;

			while (iter.hasNext()) {
				double val;
				if (useForward) {
					val = nextForwardValue;
					nextForwardValue++;
				} else {
					val = nextBackwardValue;
					nextBackwardValue--;
				}
				// Alternates ends, e.g. for N = 5 the values are 1,5,2,4,3.
				useForward = !useForward;
				sol.setValue(iter.next(), val);
			}
		}
	}
	/**
	 * Swap two random values in the permutation
	 */
	static void GenerateSwapTwoValues(CommonUtils def, Solution sol) throws COptQuestException {
		if( !def.variableStats.hasPermutationVariables() ) return;
		for (int g = 0; g < def.permutationGroups.size(); g++) {
			PermutationSelection twoPos = new PermutationSelection(def.permutationGroups.get(g));
			twoPos.pickTwo(def);
			SwapTwoValues(def, def.permutationGroups.get(g), sol, twoPos.position1, twoPos.position2);
		}
	}
	/**
	 * Swap two values in the permutation
	 * @param def
	 * @param group
	 * @param sol
	 * @param pos1
	 * @param pos2
	 * @throws COptQuestException
	 */
	private static void SwapTwoValues(CommonUtils def, COptQuestPermutationGroup group, Solution sol, int pos1, int pos2) throws COptQuestException {
		if( !def.variableStats.hasPermutationVariables() ) return;

		PermutationIterator iter = new PermutationIterator(group);

		double value1 = sol.getValue(iter.get(pos1));
		double value2 = sol.getValue(iter.get(pos2));

		sol.setValue(iter.get(pos1), value2);
		sol.setValue(iter.get(pos2), value1);
	}
	/**
	 * Invert a permutation within two random positions
	 */
	static void GenerateInvertWithinTwoValues(CommonUtils def, Solution sol) throws COptQuestException {
		if( !def.variableStats.hasPermutationVariables() ) return;
		for (int g = 0; g < def.permutationGroups.size(); g++) {
			PermutationSelection twoPos = new PermutationSelection(def.permutationGroups.get(g));
			twoPos.pickTwo(def);
			InvertWithinTwoValues(def, def.permutationGroups.get(g), sol, twoPos.position1, twoPos.position2);
		}
	}
	/**
	 * Invert a selection within two positions
	 * @param def
	 * @param group
	 * @param sol
	 * @param pos1
	 * @param pos2
	 * @throws COptQuestException
	 */
	private static void InvertWithinTwoValues(CommonUtils def, COptQuestPermutationGroup group, Solution sol, int pos1, int pos2) throws COptQuestException {
		if( !def.variableStats.hasPermutationVariables() ) return;

		// Sorts the two positions so the same code handles either order of the picks.
		if (pos2 < pos1) {
			int tmp = pos1;
			pos1 = pos2;
			pos2 = tmp;
		}
		// Swaps pairs from both ends moving inward; the middle element of an odd-length span stays
		// in place.
		while (pos1 < pos2) {
			SwapTwoValues(def, group, sol, pos1++, pos2--);
		}
	}

	/**
	 * Scramble the permutation within two values
	 */
	static void GenerateScrambleWithinTwoValues(CommonUtils def, Solution sol) throws COptQuestException {
		if( !def.variableStats.hasPermutationVariables() ) return;
		for (int g = 0; g < def.permutationGroups.size(); g++) {
			PermutationSelection twoPos = new PermutationSelection(def.permutationGroups.get(g));
			twoPos.pickTwo(def);
			ScrambleWithinTwoValues(def, def.permutationGroups.get(g), sol, twoPos.position1, twoPos.position2);
		}
	}
	/**
	 * Scramble within two positions
	 * @param def
	 * @param group
	 * @param sol
	 * @param pos1
	 * @param pos2
	 * @throws COptQuestException
	 */
	private static void ScrambleWithinTwoValues(CommonUtils def, COptQuestPermutationGroup group, Solution sol, int pos1, int pos2) throws COptQuestException {
		if( !def.variableStats.hasPermutationVariables() ) return;

		if (pos2 < pos1) {
			int tmp = pos1;
			pos1 = pos2;
			pos2 = tmp;
		}
		// The engine deals each position in pos1..pos2 exactly once, so the span is shuffled using
		// only values already inside it.
		OrderedNumberEngine order = new OrderedNumberEngine(def.timeLimit++ * 266732);

		order.setRange(pos1, pos2);

		while (pos1 <= pos2) {
			// Each getNext result lies in [pos1, pos2] while positions remain, so no swap reaches
			// outside the span.
			SwapTwoValues(def, group, sol, pos1++, order.getNext());
		}
	}
	/**
	 * Create the child solution according to the "voting algorithm"
	 * 
	 * This algorithm starts with a parent sol1 and sol2.  The choice of
	 * which parent survives to the next position is weighted by prob1
	 * and prob2.
	 * 
	 * @param sol1
	 * @param sol2
	 * @param prob1
	 * @param prob2
	 * @param bLeftToRight
	 *            direction
	 * @param bPosition
	 *            true if probability is based on position in the permutation
	 * @throws COptQuestException
	 */
	static void GenerateVoting(CommonUtils def, Solution sol, Solution sol1, Solution sol2, double prob1, double prob2, boolean bLeftToRight, boolean bPosition) throws COptQuestException {
		if( !def.variableStats.hasPermutationVariables() ) return;
		
		for (int g = 0; g < def.permutationGroups.size(); g++) {
			
			PermutationIterator iter = new PermutationIterator(def.permutationGroups.get(g));
			int votePos1 = 0;  // first value in each group
			int votePos2 = 0;  // first value in each group
			double newValue = 0;
			PermutationSelection select = new PermutationSelection(def.permutationGroups.get(g));

			// At each position the two parents vote with their first value not yet used; marking
			// the chosen value selected keeps the child a valid permutation.
			for (int newPos = 0; newPos < iter.size(); newPos++) {

				if (bLeftToRight) {
					votePos1 = 0;
					votePos2 = 0;
				} else // Right To Left
				{
					// Right-to-left voting starts each parent just after the position holding the
					// last value chosen; on the first pass newValue is 0, which matches no
					// position, so this gives position 0.
					votePos1 = select.positionAfter(sol1, (int) newValue);
					votePos2 = select.positionAfter(sol2, (int) newValue);
				}

				// find unselected
				votePos1 = select.firstNonSelectedPosition(sol1,
						votePos1);
				votePos2 = select.firstNonSelectedPosition(sol2,
						votePos2);

				double vote1 = sol1.getValue(iter.get(votePos1));
				double vote2 = sol2.getValue(iter.get(votePos2));

				if (bPosition) {
					if ( CommonUtils.isNearlyEqual(vote1, vote2))
						newValue = vote1;
					else {
						// In position mode the parent that has its candidate earlier in its
						// permutation wins, and the weighted draw only settles ties.
						if (votePos1 < votePos2)
							newValue = vote1;
						else if (votePos2 < votePos1)
							newValue = vote2;
						else
							// both point to the same location!
							newValue = choose(def, vote1, prob1, vote2, prob2);
					}
				} else
					newValue = choose(def, vote1, prob1, vote2, prob2);

				sol.setValue(iter.get(newPos), newValue);
				select.select((int) newValue);
			}
		}
	}
	/**
	 * Create a child in the style of a voting algorithm based on all
	 * reference set solutions
	 */
	static void GenerateVotingFromRefSet(CommonUtils def, List<Solution> refSetSolutions, Solution sol) throws COptQuestException {

		if (refSetSolutions == null)
			return;

		if( !def.variableStats.hasPermutationVariables() ) return;

		for (int g = 0; g < def.permutationGroups.size(); g++) {
			
			COptQuestPermutationGroup group = def.permutationGroups.get(g);
			PermutationIterator iter = new PermutationIterator(group);
			int newPos = 0;
			PermutationSelection select = new PermutationSelection(group);
			select.setupVoting();

			double newValue;
			// Every reference solution votes for its earliest unused value; the most votes wins,
			// and ties go to the value first voted for by the lowest-indexed solution.
			for (; newPos < iter.size(); newPos++) {
				select.clearVoting();
				for (int s = 0; s < refSetSolutions.size(); s++) {
					Solution voteSol = refSetSolutions.get(s);
					int vote = select.firstNonSelectedPosition(voteSol, 0);
					double value = voteSol.getValue(iter.get(vote));
					select.vote((int) value, s);
				}
				newValue = select.getVoteWinner();

				sol.setValue(iter.get(newPos), newValue);
				select.select((int) newValue);
			}
		}
	}

	private static double choose(CommonUtils def, double vote1, double prob1, double vote2, double prob2) {
		// returns vote1 with probability prob1
		//  vote2 otherwise
		double [] weights = new double[2];
		weights[0] = prob1;
		weights[1] = prob2;
		// Any result other than 0 counts as a pick for vote2.
		int choose = def.random.pickProportional(weights, 2);
		if (choose == 0)
			return vote1;
		// else any choose !=0 picks vote2	
		return vote2;
	}

	static boolean checkPermutation(CommonUtils def, Solution sol) {
		if( !def.variableStats.hasPermutationVariables() ) return true;
		for (int g = 0; g < def.permutationGroups.size(); g++) {
			
			PermutationIterator iter = new PermutationIterator(def.permutationGroups.get(g));
			PermutationSelection check = new PermutationSelection(def.permutationGroups.get(g));
			iter.first();
			
			// set all values in check from sol
			while (iter.hasNext()) {
				COptQuestVariable var = iter.next();
				check.select((int) sol.getValue(var));
			}
			// now check them
			int runThrough = 0;
			// runThrough goes from 1 to N inside the loop, so every value 1..N must appear; a
			// duplicate leaves some value unselected.
			while (runThrough++ < iter.size()) {
				if (!check.isSelected(runThrough))
					return false;
			} // runThrough
		} //group
		return true;
	}
	/**
	 * Number of possible solutions
	 */
	static int NumberOfSolutions(CommonUtils def) {

		if( !def.variableStats.hasPermutationVariables() ) return 0;
		// Multiplies N! across groups, but returns as soon as the product passes the solution
		// limit, so the result is exact only when it stays within that limit.
		int count = 1;
		for (int g = 0; g < def.permutationGroups.size(); g++) {
			PermutationIterator iter = new PermutationIterator(def.permutationGroups.get(g));
			for (int i = 1; i <= iter.size(); i++) {
				count = count * i;
				if (count > def.getMaxSolutions())
					return count;
			}
		}
		return count;
	}
	/**
	 * Product of the permutation group sizes
	 */
	static int NumberOfVariables(CommonUtils def) {
		if( !def.variableStats.hasPermutationVariables() ) return 0;
		int count = 1;
		for (int g = 0; g < def.permutationGroups.size(); g++) {
			PermutationIterator iter = new PermutationIterator(def.permutationGroups.get(g));
			// No overflow guard: a large product of group sizes wraps around as an int.
			count = count * iter.size();
		}
		return count;
	}

}
