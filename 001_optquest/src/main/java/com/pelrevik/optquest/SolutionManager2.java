/*
 * Keeps an ordered list of solutions under one of two sort modes: SORT_TAIL appends in arrival
 * order, while SORT_PENALIZEDOBJ inserts by penalized objective and trims to maxSize. Adding a
 * solution calls lock on it, and the remove methods call unlock. When duplicate tracking is on,
 * the tie-break ranks of added solutions go into a seen-set. Most methods synchronize on the
 * manager, so the private insert helpers run inside addSolution's lock.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SolutionManager2 {

	private CommonUtils problem;
	private String name;
	private List<Solution> solutions = new ArrayList<>();
	/**
	 * When false, recordSeen adds nothing, though isSeen still answers from whatever the set
	 * already holds.
	 */
	private boolean trackDuplicates = false;
	private Set<Integer> seenIds = new HashSet<>();
	/**
	 * -1 means no limit; only the SORT_PENALIZEDOBJ path consults it.
	 */
	private int maxSize = -1;

	public enum SortMode {SORT_TAIL, SORT_PENALIZEDOBJ}

	;

	private SortMode sortMode = SortMode.SORT_TAIL;

	SolutionManager2(CommonUtils problem, String name, SortMode sortMode) {
		this.name = name;
		this.sortMode = sortMode;
		this.problem = problem;
	}

	synchronized SortMode getSortMode() {
		return sortMode;
	}

	/////////////////////////////////////////////
	public void setSortMode(SortMode sortMode) {
		this.sortMode = sortMode;
	}

	///////////////////////////////////////////
	synchronized void setMaxSize(int size) {
		maxSize = size;
	}

	synchronized int getMaxSize() {
		return maxSize;
	}

	///////////////////////////////////////////
	synchronized void setTrackDuplicates(boolean tf) {
		// Changing the flag in either direction empties the set, so ids recorded under the old
		// setting are not carried over.
		if (trackDuplicates != tf) clearSeenIds();
		trackDuplicates = tf;
	}

	synchronized void clearSeenIds() {
		seenIds.clear();
	}

	synchronized boolean isSeen(Solution s) {
		return seenIds.contains(s.getTieBreakRank());
	}

	synchronized void recordSeen(Solution s) {
		if (trackDuplicates) {
			seenIds.add(s.getTieBreakRank());
		}
	}

	/////////////////////////////////////////////
	synchronized void addSolution(Solution p) throws COptQuestException {
		p.lock();
		switch (sortMode) {
			case SORT_TAIL:
				// In this mode maxSize is not consulted, so the list can grow without bound.
				solutions.add(p);
				recordSeen(p);
				break;

			case SORT_PENALIZEDOBJ:

				insertSorted(p);
				// With maxSize left at -1 the list is unbounded and no entry is dropped.
				if (getMaxSize() >= 0 && solutions.size() > getMaxSize()) {
					discardWorst();
				}

				break;
		}
	}

	synchronized void sortSolutions() {
		Collections.sort(solutions);
	}

	synchronized void addFirst(Solution p) {
		p.lock();
		solutions.add(0, p);
		recordSeen(p);
	}

	/**
	 * Scans from the head for the insertion point. When minimizing with objectives [1, 3, 5] and
	 * pval 3, the loop stops at index 1, so a tie lands ahead of the existing entry. A POPULATE
	 * move also stops at the first exactly equal objective.
	 */
	private void insertSorted(Solution p) throws COptQuestException {
		int nh;
		double pval = p.getPenalizedObjective();
		for (nh = 0; nh < solutions.size(); nh++) {
			Solution s = solutions.get(nh);
			if (p.getTag().getType() == SearchMove.POPULATE &&
					pval == s.getPenalizedObjective()) {
				break;
			} else {
				// insert ahead of the first solution that is not better
				if (problem.getObjective().IsMinimize() ?
						pval <= s.getPenalizedObjective() :
						pval >= s.getPenalizedObjective()) {
					break;
				}
			}
		}

		// When maxSize is set, a position at or beyond it is not inserted, so the list never grows
		// past maxSize through this path.
		if (getMaxSize() < 0 || nh < getMaxSize()) {
			insertAt(p, nh);
		}
	}

	/**
	 * Sets the tag's rank before the list shifts, and records the id as seen whenever the solution
	 * is placed.
	 */
	private void insertAt(Solution p, int nh) {
		SearchMove tag = p.getTag();
		if (tag != null) tag.setRank(nh);
		solutions.add(nh, p);
		recordSeen(p);
	}

	private void discardWorst() throws COptQuestException {
		if (sortMode == SortMode.SORT_PENALIZEDOBJ) {
			// The list is kept best-first in this mode, so the last entry is the worst.
			solutions.remove(solutions.size() - 1);
		} else {
			throw new COptQuestException(-10000,
					"SolutionManager.DiscardWorstPenalizedObjective() - Not implemented.");
		}
	}

	/////////////////////////////////////////////
	synchronized int size() {
		return solutions.size();
	}

	/**
	 * Returns null for a position past the end instead of throwing.
	 */
	synchronized Solution getSolution(int pos) {
		if (pos > solutions.size() - 1) {
			return null;
		}
		return solutions.get(pos);
	}

	synchronized List<Solution> getSolutions() {
		// Returns the internal list itself, not a copy.
		return solutions;
	}

	synchronized Solution removeHead() throws COptQuestException {
		if (solutions.size() == 0)
			throw new COptQuestException(-10000,
					"RemoveSolutionFromHead() list is empty.");

		Solution p = solutions.get(0);
		solutions.remove(0);
		p.unlock();
		return p;
	}

	synchronized Solution removeAt(int pos) throws COptQuestException {
		if (pos >= solutions.size())
			throw new COptQuestException(-10000,
					"RemoveSolutionAt() index out of range.");
		Solution p = solutions.get(pos);
		solutions.remove(pos);
		p.unlock();
		return p;
	}

	synchronized void removeSolution(Solution p) throws COptQuestException {
		p.unlock();
		if (!solutions.remove(p)) {
			throw new COptQuestException(-10000,
					"RemoveSolution() Solution not found.");
		}
	}

	synchronized void truncate(int leave) {
		if (leave == 0) {
			solutions.clear();
		} else if (solutions.size() > leave) {
			solutions.subList(leave, solutions.size()).clear();
		}
	}

	/**
	 * Computes p's encoded index, then returns the first solution in list order that
	 * areSolutionsSimilar matches within epsilon. The scan runs only when bDUPLICATESALLOWED is
	 * set; otherwise null is returned at once.
	 */
	synchronized Solution findDuplicate(Solution p, double epsilon) {
		if (!problem.parameters.bDUPLICATESALLOWED) {
			return null;
		}
		p.computeEncodedIndex();
		for (Solution existingSolution : solutions) {
			if (problem.areSolutionsSimilar(existingSolution, p, epsilon)) {
				return existingSolution;
			}
		}

		return null;
	}

	synchronized boolean hasDuplicate(Solution p, double epsilon) {
		return findDuplicate(p, epsilon) != null;
	}

	/**
	 * Removes through removeAt, so the returned solution is unlocked; returns null when no
	 * tie-break rank is above zero.
	 */
	synchronized Solution removeFirstPositive() throws COptQuestException {

		for (int i = 0; i < solutions.size(); i++) {
			if (solutions.get(i).getTieBreakRank() > 0) {
				return removeAt(i);
			}
		}
		return null;
	}


	@Override
	public synchronized String toString() {
		// Output starts with a dash, and each entry ends with a space, e.g. "-S3 S7 ".
		StringBuilder sb = new StringBuilder("-");
		for (Solution s : solutions) {
			sb.append("S").append(s.getTieBreakRank()).append(" ");
		}
		return sb.toString();
	}

	String getName() { return name; }

}
