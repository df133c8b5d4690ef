package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores a sorted list of optimization solutions. These solutions will be sorted according to
 * {@link Solution#compareTo(Solution)}.
 *
 */
public class SolutionList
{
	// the sorted list of solutions
	private ArrayList<Solution> solutions = new ArrayList<Solution>();
	private Attributes<Integer,Solution> solutionsById = new AttributeMap<Integer,Solution>();

	/**
	 * <p>Adds a solution to the list. The list will remain sorted as solutions are
	 * added.
	 *
	 * @param solution solution to add
	 */
	synchronized void add(Solution solution)
	{
		if (solution == null)
			return;

		// insert the element in sorted order
		int insert = Collections.binarySearch(this.solutions,solution);
		// binarySearch returns -(insertionPoint)-1 for a missing key, so abs-1 recovers the
		// insertion point; equal keys are inserted at the matching index that was found.
		if (insert < 0)
			insert = Math.abs(insert) - 1;
		solutions.add(insert,solution);

		// register the solution by its unique id
		solutionsById.put(solution.getTieBreakRank(), solution);
	}

	public Solution getFirst()
	{	return get(0);
	}

	// get list
	synchronized List<Solution> getAll()
	{
		// This hands back the live list, so callers can change the ordering the class relies on.
		return solutions;
	}

	/**
	 * <p>Returns the solution indicated by <code>index</code> in the list.
	 * If index is < 0 or >= size of list, then <code>null</code> is returned.
	 *
	 * @param index index of solution
	 * @return solution at the <code>index</code> in list
	 */
	// get by index
	synchronized Solution get(int index)
	{
		// Out-of-range indices give null instead of throwing, which getFirst relies on when the
		// list is empty.
		if (index < 0 || index >= solutions.size()) {
			return null;
		} else {
			return solutions.get(index);
		}
	}

	/**
	 * <p>Returns the solution with the given <code>id</code> (tie-break ranking).
	 * If <code>id</code> does not match any solutions in the list,
	 * then <code>null</code> is returned.
	 *
	 * @param id ID of solution
	 * @return solution with the given <code>id</code>
	 */
	synchronized Solution getById(int id)
	{
		return this.solutionsById.get(id);
	}

	/**
	 * Returns the size of the list.
	 *
	 * @return size of the list
	 */
	// get size
	synchronized int size()
	{
		return solutions.size();
	}

	// sort this solution collection
	synchronized void sort()
	{
		// sort the list
		Collections.sort(this.solutions);
	}
}
