/*
 * An equality constraint, reported as type 1, that is satisfied when the left-hand value lies
 * within the effective tolerance of the right-hand side.
 */
package com.pelrevik.optquest;

public class COptQuestEQConstraint
extends COptQuestConstraint
{
	public COptQuestEQConstraint(String name, double term)
	{
		super(name, term);
	}

	public COptQuestEQConstraint(double term)
	{
		super(term);
	}

	public COptQuestEQConstraint()
	{
		super();
	}

	@Override
	int getConstraintType()
	{
		return 1;
	}

	@Override
	boolean isSatisfied(Solution values, double rhsValue,
			boolean ignoreTolerance)
	{
		double tol = 0;
		if (!ignoreTolerance)
			tol = getEffectiveTolerance();

		// With no variables the left side counts as zero, so a right side of 0.05 with tolerance
		// 0.1 passes.
		if (GetNumberOfVariables() == 0)
			return (CommonUtils.isWithinTolerance(rhsValue, 0, tol));

		// For example, with a left side of 3, tolerance 0.1 and a right side of 3.05: 2.9 <= 3.05
		// and 3.1 >= 3.05, so the constraint is satisfied.
		double lhsValue = evaluate(values);

		// determine if it meets the constraint
		return ((lhsValue - tol) <= rhsValue &&
				(lhsValue + tol) >= rhsValue);
	}

}
