/*
 * Gives a cursor over one subset of the problem's variables, chosen by a type code that selects
 * one index array on ProblemDefinition. next and hasNext walk the subset from position -1, while
 * getVariable reads any entry directly by its place in the subset. An unknown code or a null array
 * yields an empty subset.
 */
package com.pelrevik.optquest;

class VariableIterator {

	VariableIterator(ProblemDefinition p, int type) {

		position = -1;

		indices = null;

		problem = p;

		// The field refers to the problem's own array, not a copy.
		switch (type) {

		case CONTINUOUS_DISCRETE_VARIABLES:
			indices = problem.continuousIndices;

			break;

		case CONTINUOUS_DISCRETE_OR_VARIABLES:
			indices = problem.mixedIndices;

			break;

		case PROJECT_VARIABLES:
			indices = problem.projectIndices;

			break;

		case OR_VARIABLES:
			indices = problem.penaltyIndices;

			break;

		case ALL_NONUSER_VARIABLES:
			indices = problem.searchIndices;

			break;

		case DESIGN:
			indices = problem.designIndices;

			break;

		case USER_VARIABLES:
			indices = problem.userControlledIndices;

			break;

		case ENUMERATOR_VARIABLES:
			indices = problem.enumerationIndices;

			break;

		case DECISION_VARIABLES:
			indices = problem.realIndices;

			break;
		}// switch

		if (indices == null)
			indices = new int[0];
	}

	void reset() {
		position = -1;
	}

	boolean hasNext() {
		// For length 3, true at positions -1, 0 and 1, false at 2.
		if (position < indices.length - 1)
			return true;

		return false;
	}

	/**
	 * Returns null once exhausted instead of throwing.
	 */
	COptQuestVariable next() {
		if (position < indices.length - 1) {
			position++;

			return problem.variables.get(indices[position]);
		}

		return null;
	}

	boolean containsNeuralVariable() {
		for (int i = 0; i < indices.length; i++)
			if (problem.variables.get(indices[i]) instanceof NeuralVariable)
				return true;

		return false;
	}

	int size() {
		return indices.length;
	}

	/**
	 * index is a place in the subset, e.g. with indices {4, 7}, getVariable(0) returns problem
	 * variable 4.
	 */
	COptQuestVariable getVariable(int index) {
		return problem.variables.get(indices[index]);
	}

	int getPosition() {
		return position;
	}

	int[] getIndices() {
		// Writing into the returned array changes the problem's array as well.
		return indices;
	}

	private int position;
	private int[] indices;
	private ProblemDefinition problem;

	public static final int CONTINUOUS_DISCRETE_VARIABLES = 1;
	public static final int CONTINUOUS_DISCRETE_OR_VARIABLES = 2;
	public static final int PROJECT_VARIABLES = 3;
	public static final int OR_VARIABLES = 4;
	public static final int ALL_NONUSER_VARIABLES = 5;
	public static final int DESIGN = 6;
	public static final int USER_VARIABLES = 7;
	public static final int ENUMERATOR_VARIABLES = 8;
	public static final int DECISION_VARIABLES = 9;

}
