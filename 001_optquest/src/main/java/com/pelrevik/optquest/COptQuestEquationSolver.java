/*
 * A front end over an EquationSolver model and ConstraintParser. Variables are appended to the
 * model's variable list, and each string query builds a new parser to split a constraint into its
 * left side, right side or operator.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

public class COptQuestEquationSolver
{
	public void AddVariable(COptQuestVariable variable)
	{
		model.m_vAllVariables.add(variable);
		// The ID is the index the variable now holds in the model's list.
		variable.setID(model.m_vAllVariables.size() - 1);
	}

	public void AddVariables(ArrayList<COptQuestVariable> variables)
	{
		// Unlike AddVariable, this bulk add sets no IDs.
		model.m_vAllVariables.addAll(variables);
	}

	public String GetRHSString(String constraint)
	{
		ConstraintParser parser = new ConstraintParser();
		return parser.equationSplit(constraint, true);
	}

	public String GetLHSString(String constraint)
	{
		ConstraintParser parser = new ConstraintParser();
		return parser.equationSplit(constraint, false);
	}

	public String GetOperatorString(String constraint)
	{
		ConstraintParser parser = new ConstraintParser();
		return parser.equationOperator(constraint);
	}

	private EquationSolver model = new EquationSolver(null);
}
