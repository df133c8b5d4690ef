/*
 * Keeps a group of permutation variables in insertion order, supporting append, count, index
 * lookup and membership checks.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.List;

public class COptQuestPermutationGroup {
	// defines that a set of variables must be permuted
	
	private List<COptQuestPermutationVariable> variables = new ArrayList<COptQuestPermutationVariable>();
	
	/**
	 * Duplicates are not rejected, so adding one variable twice stores it twice.
	 */
	public void AddVariable(COptQuestPermutationVariable var) {
		variables.add(var);
	}

	public int GetNumberOfVariables() {
		return variables.size();
	}

	public boolean ContainsVariable(COptQuestPermutationVariable variable) {
		for (int i = 0; i < variables.size(); i++)
		{
			// Identity comparison, so a distinct but equal variable object is not found.
			if (variable == variables.get(i))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public COptQuestPermutationVariable getVariableAt(int i) {
		return variables.get(i);
	}

	public List<COptQuestPermutationVariable> getVariables() {
		return variables;
	}
	
}
