package com.pelrevik.optquest;

/**
 * An interface used to filter solutions when retrieving lists of {@link com.pelrevik.optquest.COptQuestSolution COptQuestSolution} objects. 
 * <p>
 */

public interface ISolutionFilter 
{
	/**
	 * A {@link com.pelrevik.optquest.COptQuestSolution COptQuestSolution} filter method indicating whether to include 
	 * a solution in a solution set. Any implementation of this method will return a boolean that indicates 
	 * whether the solution should or should not be added to a set of solutions.
	 * @param s A {@link com.pelrevik.optquest.COptQuestSolution COptQuestSolution} object being processed.
	 * @return A boolean value where true indicates the solution should be included in the set.
	 */
	abstract public boolean IncludeInSet(COptQuestSolution s);
}
