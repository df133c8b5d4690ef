package com.pelrevik.optquest;

import java.util.ArrayList;

public class COptQuestEquationSolver
{
	public void AddVariable(COptQuestVariable variable)
	{
		model.variables.add(variable);
		// The ID is the variable's index in the model list, so the order of adds fixes the IDs.
		variable.setID(model.variables.size() - 1);
	}

	public void AddVariables(ArrayList<COptQuestVariable> variables)
	{
		// Unlike AddVariable, no IDs are assigned here.
		model.variables.addAll(variables);
	}

	public String GetRHSString(String constraint)
	{
		ConstraintParser parser = new ConstraintParser();
		// true selects the right-hand side; GetLHSString passes false.
		return parser.getValueSide(constraint, true);
	}

	public String GetLHSString(String constraint)
	{
		ConstraintParser parser = new ConstraintParser();
		return parser.getValueSide(constraint, false);
	}

	public String GetOperatorString(String constraint)
	{
		ConstraintParser parser = new ConstraintParser();
		return parser.getComparator(constraint);
	}

	private EquationSolver model = new EquationSolver(null);
}
