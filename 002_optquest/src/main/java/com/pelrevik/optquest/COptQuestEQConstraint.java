/*
 * An equality constraint of type 1. It is satisfied when the left-hand side lies within the
 * effective tolerance of the right-hand side, or equals it exactly when exact is requested.
 */
package com.pelrevik.optquest;

public
class COptQuestEQConstraint extends COptQuestConstraint {
	
	public COptQuestEQConstraint(String name, double rhs) {
		super(name, rhs);
	}
	public COptQuestEQConstraint(double rhs) {
		super(rhs);
	}
	public COptQuestEQConstraint() {
	}

	@Override
	public int GetType() {
		return 1;
	}

	@Override
	boolean isSatisfiedBy(Solution cs, boolean e)
			throws COptQuestException
	{
		return isSatisfiedWithin(cs, GetRHS(), e);
	}
	@Override
	boolean isSatisfiedWithin(Solution cs, double rhs, boolean exact)
			throws COptQuestException
	{
		double e = 0;
		if ( !exact ) {
			e = getEffectiveTolerance();
		}

		// With no variables, only the right-hand side is checked against 0, using the same
		// tolerance.
		if ( GetNumberOfVariables() == 0 ) {
			if ( NumericUtil.inRange(rhs, 0, e) ) {
				return true;
			} else {
				return false;
			}
		}
		double lhs = computeLhs(cs);
		return lhs-e <= rhs && lhs+e >= rhs;
	}

	@Override
	String getTypeName() { return getStaticClassName(); }
	static String getStaticClassName() { return "COptQuestEQConstraint"; }
}
