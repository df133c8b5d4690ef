/*
 * Holds an ordered list of solutions whose insertion behaviour depends on the mode given at
 * construction. Mode 2 simply appends. Mode 4 keeps the list sorted by generator value, with
 * feasibility overriding value at the head, trims it to maxSize and recomputes the spread stored
 * on the ProblemDefinition. That shared spread is the margin insertSorted uses to decide whether a
 * new solution may enter a full list. Inserts set a solution's inserted flag and removals clear
 * it.
 */
package com.pelrevik.optquest;

import java.util.Iterator;
import java.util.LinkedList;

class SolutionList2 {



	SolutionList2(ProblemDefinition p, String name, int m, int s) {
		this.name = name;
		mode = m;
		ordering = s;
		problem = p;
	}

	// add a solution to the list using the indicated insertion method
	// (mode 2 appends, mode 4 keeps the list sorted); the inserted flag is set on the new solution
	void insertSolution(Solution new_solution, double epsilon) throws COptQuestException {
		// The flag is set even when nothing is added: in modes other than 2 and 4, or when
		// insertSorted rejects the solution.
		new_solution.setInserted(true);

		switch (mode)
		{
		case 2:
			solutions.addLast(new_solution);
			break;

		case 4:
			insertSorted(new_solution,epsilon);
			// Trimming happens after the insert, so the list briefly holds one extra entry and the
			// last one is dropped, which may be the new solution.
			if (solutions.size() > maxSize) 
				discardWorst();
			updateSpread();
			break;
		}
	}

	void sortSolutions() {
		java.util.Collections.<Solution>sort(solutions);
	}

	void addFirstSolution(Solution new_solution) {
		new_solution.setInserted(true);
		solutions.addFirst(new_solution);
	}

	/**
	 * With zero or one entries the spread is 0, which makes the admission margin in insertSorted
	 * zero.
	 */
	private void updateSpread() {
		// sets the spread to the range of generator values in the list
		if (solutions.size() <= 1) {
			problem.spread = 0;
			return;
		}

		double min = 1e300;
		double max = -1e300;

		Iterator<Solution> i = solutions.iterator();
		while (i.hasNext()) {
			Solution sol = i.next();

			double gval = sol.getGeneratorValue();
			if (gval < min) min = gval;
			if (gval > max) max = gval;
		}
		problem.spread = Math.abs(max-min);
	}

	/**
	 * Example, minimizing: values [1,3,5] fill a list of size 3, spread 4 and cov_factor 0.5. Then
	 * 2.5 beats 5 - 2 = 3, so it is admitted and lands at index 1 before 3, and the caller then
	 * drops 5.
	 */
	private void insertSorted(Solution new_solution, double cov_factor) throws COptQuestException {
		double gen_val = new_solution.getGeneratorValue();

		BitBuffer mailbox = new_solution.getMessage();

		// when the list is full, the new solution must beat some solution
		// in the list by at least cov_factor times the spread
		if (solutions.size() >= getMaxSize()) {
			boolean sortedIn = false;
			for (int i=0; i<solutions.size(); i++) {
				Solution s = solutions.get(i);
				if (problem.objective.IsMinimize()) {
					if (gen_val < s.getGeneratorValue() - cov_factor*problem.spread) {
						sortedIn = true;
						break;
					}
				} else {
					if (gen_val > s.getGeneratorValue() + cov_factor*problem.spread) {
						sortedIn = true;
						break;
					}
				}
			}
			if (sortedIn == false) return;
		}


		// find sorted position that new solution belongs in
		int position = 0;
		for ( ; position < solutions.size(); position++) {
			Solution insert = solutions.get(position);
			if (problem.objective.IsMinimize()) {
				// The 1e-5 tolerance puts a new solution ahead of existing ones with an equal
				// value or one within 1e-5.
				if (gen_val < insert.getGeneratorValue() + 1.0/100000.0)
					break;
			} else {
				if (gen_val + 1.0/100000.0 > insert.getGeneratorValue() )
					break;
			}
		}

		// feasible solutions stay ahead of infeasible ones
		if (position == 0 && solutions.size() > 0)
			if (solutions.getFirst().isFeasible())
				if (!new_solution.isFeasible()) 
					position = 1;

		// If the head is infeasible, a feasible new solution goes to the front whatever its value.
		if (position > 0)
			if (!solutions.getFirst().isFeasible())
				if (new_solution.isFeasible()) 
					position = 0;

		if ( mailbox != null )
			mailbox.setPosition(position);


		solutions.add(position,new_solution);

	}

	/**
	 * Only mode 4 is handled and any other mode throws, though insertSolution calls this only in
	 * mode 4.
	 */
	private void discardWorst() throws COptQuestException {
		switch (mode)
		{
		case 4 :
			solutions.removeLast();
			break;

		default :
		throw new COptQuestException(-10000, "SolutionManager.DiscardWorstPenalizedObjective() - Not implemented.");

		}
	}

	void setMaxSize(int size) {
		maxSize = size;
	} 

	int getMaxSize() {
		return maxSize;
	}

	int size() {
		return solutions.size();
	}

	/**
	 * Returns null past the end; a negative index reaches LinkedList.get, which throws
	 * IndexOutOfBoundsException.
	 */
	Solution getSolution(int index) {
		if (index > solutions.size()-1)
			return null;
		return solutions.get(index);
	}

	Solution removeFirst() throws COptQuestException {
		if (solutions.size() == 0)
			throw new COptQuestException(-10000, "RemoveSolutionFromHead() list is empty.");

		Solution sol = solutions.removeFirst();
		sol.setInserted(false);
		return sol;
	}

	Solution removeAt(int location) throws COptQuestException {
		if (location >= solutions.size())
			throw new COptQuestException(-10000, "RemoveSolutionAt() index out of range.");

		Solution sol = solutions.remove(location);
		sol.setInserted(false);
		return sol;
	}

	void removeSolution(Solution sol) throws COptQuestException {
		// The flag is cleared before the search, so it stays cleared even when the exception is
		// thrown.
		sol.setInserted(false);

		if (solutions.remove(sol) == false)
			throw new COptQuestException(-10000, "RemoveSolution() Solution not found.");
	}


	/**
	 * Removes from the tail down to the given size; a size at or above the current length removes
	 * nothing.
	 */
	void truncate(int size) {
		if (size == 0) {
			solutions.clear();
			return;
		}

		for (int i=solutions.size()-1; i>=size; i--)
			solutions.remove(i);
	}

	/**
	 * Searches only when bDUPLICATESALLOWED is true and returns null otherwise. s is normalized in
	 * place first, and the first entry that isDuplicate matches within cov_error is returned.
	 */
	Solution findDuplicate(Solution s,double cov_error) throws COptQuestException  {
		if (!problem.options.bDUPLICATESALLOWED)
			return null;

		s.normalize();
	
		Iterator<Solution> i = solutions.iterator();
		while (i.hasNext()) {
			Solution sol = i.next();
			if ( problem.isDuplicate(sol,s,cov_error) )
				return sol;
		}

		return null;
	}

	boolean containsDuplicate(Solution sn,double cov_error) throws COptQuestException {
		Solution d = findDuplicate(sn,cov_error);
		if ( d != null )
			return true;
		return false;
	}

	private LinkedList<Solution> solutions = new LinkedList<Solution>();
	private String name;
	private int maxSize = -1;
	/**
	 * The value 2 appends and 4 keeps sorted order, as used by insertSolution and discardWorst.
	 */
	private int mode = 2;
	private int ordering = 1;
	private ProblemDefinition problem;
}
