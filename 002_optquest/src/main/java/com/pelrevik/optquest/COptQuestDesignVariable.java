/*
 * A discrete variable of type "DSN" that keeps the base class's step-based bounds and grid
 * behaviour but rejects exclusive ranges: SetExclusiveRange always throws error -11021, whatever
 * range is passed.
 */
package com.pelrevik.optquest;

public
class COptQuestDesignVariable extends COptQuestDiscreteVariable {

	public COptQuestDesignVariable(String name, double lowerBound,
			double upperBound, double stepSize) {
		super(name, lowerBound, upperBound, stepSize);
	}
	public COptQuestDesignVariable(double lowerBound, double upperBound,
			double stepSize) {
		super(lowerBound, upperBound, stepSize);
	}
	public COptQuestDesignVariable() {
	}

	@Override
	public void SetExclusiveRange(double lowerBound, double upperBound)
			throws COptQuestException {
		throw new COptQuestException(-11021);
	}
	public String GetType() {
		return "DSN";
	}

	String getClassName() {
		return getStaticClassName2();
	}
	static String getStaticClassName2() { return "COptQuestDesignVariable"; }

}
