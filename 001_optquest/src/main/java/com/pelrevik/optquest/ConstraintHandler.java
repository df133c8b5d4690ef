/*
 * Eliminates equality constraints from a linear constraint set by substitution, in the manner of
 * Gaussian elimination. removeEqualityConstraints first sorts the input into equalities, which are
 * kept by reference, and all other constraints, which are cloned. Each equality then solves for
 * one variable and substitutes it into the remaining constraints and into the later equalities.
 * The print helpers only show the constraints as text while isDebug is set.
 */
package com.pelrevik.optquest;

import java.util.List;

class ConstraintHandler
{
	private OptQuestDefinition optQuestDef = null;
	private boolean isDebug = false;

	ConstraintHandler(OptQuestDefinition def)
	{
		optQuestDef = def;
	}

	private void PrintConstraints(List<COptQuestConstraint> cons)
	{
		System.out.println();
		for(int c = 0; c < cons.size(); c++)
		{
			COptQuestConstraint theCon = cons.get(c);
			PrintCon(theCon);
		}
		System.out.println();
	}

	private void PrintCon(COptQuestConstraint theCon)
	{
		for(int v = 0; v < theCon.GetNumberOfVariables(); v++)
		{
			double coeff = theCon.GetCoefficientAt(v);
			COptQuestVariable var = theCon.GetVariableAt(v);

			// The sign is printed apart from the magnitude, so each term reads as " + 2.0x" or " -
			// 2.0x"; a zero coefficient prints as blanks.
			if(coeff == 0.0)
				System.out.print("  ");
			else if(coeff > 0.0)
				System.out.print( " +");
			else
				System.out.print( " -");

			System.out.print( " " + Math.abs(coeff) + getName(var));
		}

		if(theCon instanceof COptQuestEQConstraint)
			System.out.print(" = ");
		if(theCon instanceof COptQuestLEConstraint)
			System.out.print(" <= ");
		if(theCon instanceof COptQuestGEConstraint)
			System.out.print( " >= ");

		System.out.println(theCon.GetRHS());
	}


	/**
	 * Variables without a name are shown as "VAR" followed by their ID, so every printed term has
	 * a label.
	 */
	private String getName(COptQuestVariable var)
	{
		String name = var.GetName();
		if(name == null || name.length() == 0)
			name = "VAR" + var.getID();
		
		return name;
	}

    /**
     * The caller supplies the two output lists and this method appends to them. Every constraint
     * that reaches otherCons is a clone of the input, so the input objects that are not equalities
     * are never edited. The equalities in eqCons are the input objects themselves, and the later
     * ones are rewritten in place.
     */
    void removeEqualityConstraints(List<COptQuestConstraint> oldCons, List<COptQuestConstraint> otherCons, List<COptQuestConstraint> eqCons) throws COptQuestException
    {
		if(isDebug)
			PrintConstraints(oldCons);

		for(int c = 0; c < oldCons.size(); c++)
		{
			COptQuestConstraint theCon = oldCons.get(c);
			if(theCon instanceof COptQuestEQConstraint)
				eqCons.add(theCon);
			else
			{
				COptQuestConstraint newCon = (COptQuestConstraint) theCon.clone();
				otherCons.add(newCon);
			}
		}

		// Process equalities
		for(int eqC = 0; eqC < eqCons.size(); eqC++)
		{
			COptQuestConstraint theEqCon = eqCons.get(eqC);

			// This break stops the processing of every equality that remains, not only the current
			// one.
			if(theEqCon.GetNumberOfVariables() <= 0)
				break;

			int varIdx = 0;
			// The index skips near-zero coefficients but stops at the last variable. If every
			// coefficient is zero, that last variable is chosen, and the check below then ends the
			// loop.
			while(varIdx + 1 < theEqCon.GetNumberOfVariables() && OptQuestDefinition.EPSILON_EQ(theEqCon.getCoefficientOf(theEqCon.GetVariableAt(varIdx)), 0.0))
				varIdx++;
			COptQuestVariable var = theEqCon.GetVariableAt(varIdx); // for now, just use the first var with a nonzero coefficient
			double eqRemoveCoeff = theEqCon.getCoefficientOf(var);

			// Stop when the variable to remove has a zero coefficient
			if(OptQuestDefinition.EPSILON_EQ(eqRemoveCoeff, 0.0))
				break;

			if(isDebug)
				System.out.println("Removing " + getName(var));

			// Set this variable as a calculation
			theEqCon.setCalculatedVariable(var);

			// Set the range of this now calculated variable
			COptQuestLEConstraint ubCon = new COptQuestLEConstraint();
			ubCon.AddVariable(var, 1.0);
			ubCon.SetRHS(var.GetUpperBound());
			otherCons.add(ubCon);

			COptQuestGEConstraint lbCon = new COptQuestGEConstraint();
			lbCon.AddVariable(var, 1.0);
			lbCon.SetRHS(var.GetLowerBound());
			otherCons.add(lbCon);

			if(isDebug)
				PrintConstraints(otherCons);

			// Loop through all other constraints and later equalities and substitute this equality in
			for(int c = 0; c < otherCons.size() + eqCons.size() - eqC - 1; c++)
			{
				COptQuestConstraint theOtherCon = c < otherCons.size() ? otherCons.get(c) : eqCons.get(eqC + 1 + c - otherCons.size());
				double coeff = theOtherCon.getCoefficientOf(var);

				if(OptQuestDefinition.EPSILON_EQ(coeff, 0.0))
					continue;

				// Example: the equality 2x + y = 4 removes x, and the other constraint is 3x + z
				// <= 5. The multiplier is -1.5, so the constraint becomes 0x - 1.5y + z <= 5 - 6,
				// that is -1.5y + z <= -1.
				double multiplier = - (coeff / eqRemoveCoeff);

				// Every model variable is visited, and the equality's zero terms are skipped. The
				// removed variable stays in the constraint with a coefficient of about zero.
				for(COptQuestVariable modVar : optQuestDef.getAllVariables())
				{
					double eqCoeff = theEqCon.getCoefficientOf(modVar);
					if(eqCoeff == 0.0)
						continue;

					double oldCoeff = theOtherCon.getCoefficientOf(modVar);
					double newCoeff = oldCoeff + (multiplier * eqCoeff);

					if(theOtherCon.containsVariable(modVar))
						theOtherCon.ChangeVariableCoefficient(modVar, newCoeff);
					else
						theOtherCon.AddVariable(modVar, newCoeff);
				}

				// Modify constraint's RHS
				double eqRHS = theEqCon.GetRHS();
				double oldRHS = theOtherCon.GetRHS();
				double newRHS = oldRHS + (multiplier * eqRHS);
				theOtherCon.SetRHS(newRHS);
			}
		}

		if(isDebug)
			PrintConstraints(otherCons);
	}
}
