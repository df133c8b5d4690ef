/*
 * Walks a permutation group's variables by zero-based position: first resets the cursor, hasNext
 * and next advance it, and get reads any position without moving it.
 */
package com.pelrevik.optquest;

class PermutationIterator {

	// makes it easy to iterate through
	// all permutation variables in a permutation group	
	private final COptQuestPermutationGroup group;
	private int currentVariable = -1;

	PermutationIterator(COptQuestPermutationGroup group) {
		this.group = group;
	}

	int size() {
		return group.GetNumberOfVariables();
	}

	void first() {
		currentVariable = -1;
	}

	boolean hasNext() {
		if (currentVariable < group.GetNumberOfVariables() - 1)
			return true;
		else
			return false;
	}

	COptQuestPermutationVariable next() {
		COptQuestPermutationVariable var = null;
		// Past the last variable, next returns null rather than throwing.
		if (currentVariable < group.GetNumberOfVariables() - 1) {
			var = group.getVariableAt(++currentVariable);
		}
		return var;
	}

	COptQuestPermutationVariable get(int index) {
		return group.getVariableAt(index);
	}

}
