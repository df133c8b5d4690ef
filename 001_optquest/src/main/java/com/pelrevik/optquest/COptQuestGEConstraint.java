/*
 * Greater-or-equal constraint with type code 2. It is satisfied when the evaluated left side,
 * loosened by the effective tolerance when _lhs is false, reaches the bound.
 */
package com.pelrevik.optquest;

public class COptQuestGEConstraint extends COptQuestConstraint {
	public COptQuestGEConstraint(String name, double constant) {
		super(name, constant);
	}

	public COptQuestGEConstraint(double constant) {
		super(constant);
	}

	public COptQuestGEConstraint() {
		super();
	}

	@Override
	int getConstraintType() {
		return 2;
	}

	@Override
	boolean isSatisfied(Solution _sol, double _bound, boolean _lhs) {
		// Example: value 9.5, tolerance 0.5, bound 10 gives 10.0 >= 10, so the constraint is
		// satisfied.
		double adjust_con = 0.0;
		if (!_lhs) {
			adjust_con = getEffectiveTolerance();
		}
		// With no variables the left side counts as zero, so only the tolerance is compared with
		// the bound.
		if ((GetNumberOfVariables() == 0)) {
			if ((adjust_con >= _bound)) {
				return (true);
			} else {
				return (false);
			}
		} else {
			if (((evaluate(_sol) + adjust_con) >= _bound)) {
				return (true);
			} else {
				return (false);
			}
		}
	}
}
