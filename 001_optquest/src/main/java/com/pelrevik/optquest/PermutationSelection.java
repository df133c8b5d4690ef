/*
 * Tracks the values 1..N of one permutation group: which values are already taken, vote tallies,
 * and two random positions for move operators. select, isSelected and vote ignore values outside
 * 1..N.
 */
package com.pelrevik.optquest;

class PermutationSelection {
	
	// Used for a variety of permutation value selection/permutation/voting tasks.

	private PermutationIterator iter;
	private boolean [] selected;
	private int [] votes;
	private int [] lowestNumber;
	int position1;
	int position2;
	
	
	PermutationSelection(COptQuestPermutationGroup group) {
		iter = new PermutationIterator(group);
		// Sized N+1 so that value v indexes slot v directly; slot 0 stays unused.
		selected = new boolean[iter.size()+1];
		for (int s = 0 ; s < iter.size() ; s++) {
			selected[s+1] = false;
		}
	}
	
	void setupVoting() {
		votes = new int[iter.size()+1];
		lowestNumber = new int[iter.size()+1];
		for (int s = 0 ; s < iter.size() ; s++) {
			votes[s+1] = 0;
			// N+2 marks a value that has no voter yet; vote lowers it to the smallest voter index
			// seen.
			lowestNumber[s+1] = iter.size() + 2;
		}
	}
	
	void clearVoting() {
		for (int s = 0 ; s < iter.size() ; s++) {
			votes[s+1] = 0;
			lowestNumber[s+1] = iter.size() + 2;
		}
	}
	
	// used for value selection
	boolean isSelected(int index) {
		if (index < 1) return false;
		if (index > iter.size()) return false;
		return selected[index];
	}
	
	void select(int index) {
		if (index < 1) return;
		if (index > iter.size()) return;
		selected[index] = true;
	}
	
	void vote(int index, int solNumber) {
		// 1-based
		if (index < 1) return;
		if (index > iter.size()) return;
		votes[index]++;
		if (solNumber < lowestNumber[index]) lowestNumber[index] = solNumber;
	}
	
	/**
	 * Most votes wins, and a tie goes to the value whose lowest voter index is smaller. For
	 * example, votes 2 and 2 with lowest voters 3 and 1 pick the second value.
	 */
	int getVoteWinner() {
		int ret = 1;
		int mostVotes = votes[1];
		int voteNumber = lowestNumber[1];
		for (int s = 0 ; s < iter.size() ; s++) {
			if (votes[s+1] > mostVotes) {
				mostVotes = votes[s+1];
				voteNumber = lowestNumber[s+1];
				ret = s + 1;
			} else if ((votes[s+1] == mostVotes) && lowestNumber[s+1] < voteNumber) {
				mostVotes = votes[s+1];
				voteNumber = lowestNumber[s+1];
				ret = s + 1;
			}
		}
		return ret;
	}
	
	/**
	 * Scans circularly from pos; if all N values are selected, it returns pos after a full lap.
	 */
	int firstNonSelectedPosition(Solution sol, int pos) {
		int maxPos = 0;
		while ( maxPos++ < iter.size() ) {
			double val = sol.getValue(iter.get(pos));
			if (!isSelected((int) val))
				return pos;
			// now, the circle
			pos++;
			if (pos >= iter.size())
				pos = 0;
		}
		return pos;
	}
	
	/**
	 * Returns the position after the last one holding lastValue, wrapping to 0; a value that is
	 * absent also gives 0.
	 */
	int positionAfter(Solution sol, int lastValue) {
		int nextPos = 0;
		for (int pos = 0 ; pos < iter.size() ; pos++) {
			int value = (int) sol.getValue(iter.get(pos));
			if (value == lastValue) {
				nextPos = pos + 1;
			}
		}
		if (nextPos >= iter.size())
			nextPos = 0;
		return nextPos;
	}
	
	void pickTwo(CommonUtils def) {
		// 0 based
		position1 = def.random.nextIntRange(0, iter.size()-1);
		position2 = def.random.nextIntRange(0, iter.size()-1);
		
		// Equal picks are separated by moving position1 one step; with N = 1, both stay 0.
		if (position1 == position2) {
			// slip one to the side
			if (position1 != 0)
				position1--;
			else // this is position1 == 0
				if (position1 != iter.size()-1)
					position1++;
		}
	}
	
}
