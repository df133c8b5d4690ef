package com.pelrevik.optquest;

/**
 * A set of solutions of one problem, created by COptQuestOptimization.CreateSolutionSet.
 */
public class COptQuestSolutionSet {
	/**
	 * Final, so a set stays with the problem it was created for.
	 */
	final CommonUtils problem;

	COptQuestSolutionSet(CommonUtils problem) {
		this.problem = problem;
	}
}
