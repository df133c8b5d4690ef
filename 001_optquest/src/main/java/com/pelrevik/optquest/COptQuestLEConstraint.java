/*
 * Less-or-equal constraint with type code 0. It is satisfied when the evaluated left side, minus
 * the tolerance when noset is false, does not exceed rhs.
 */
package com.pelrevik.optquest;

public class COptQuestLEConstraint extends COptQuestConstraint {
	public COptQuestLEConstraint(final String name, final double constant) {
		super(name, constant);
	}

	public COptQuestLEConstraint(final double constant) {
		super(constant);
	}

	public COptQuestLEConstraint() {
		super();
	}

	@Override
	int getConstraintType() {
		return 0;
	}

	@Override
	boolean isSatisfied(Solution sol, double rhs, boolean noset) {
		// Example: value 10.3, tolerance 0.5, rhs 10 gives 9.8 <= 10, so the constraint is
		// satisfied.
		double offset = 0.0;
		if (!noset) {
			offset = getEffectiveTolerance();
		}
		// With no variables the left side counts as zero, so the test becomes -tolerance <= rhs.
		if ((GetNumberOfVariables() == 0)) {
			if (((-offset) <= rhs)) {
				return (true);
			} else {
				return (false);
			}

		} else {
			if (((evaluate(sol) - offset) <= rhs)) {
				return (true);
			} else {
				return (false);
			}
		}
	}
}
