/*
 * Discrete variable whose step is fixed at 1. The constructors pass 1.f, a float that widens
 * exactly to 1.0.
 */
package com.pelrevik.optquest;

public class COptQuestIntegerVariable extends COptQuestDiscreteVariable {
	public COptQuestIntegerVariable(String name, double min, double max) {
		super(name, min, max, (1.f));
	}

	public COptQuestIntegerVariable(double min, double max) {
		super(min, max, (1.f));
	}

	public COptQuestIntegerVariable() {
		super();
	}

	@Override
	public void SetStepSize(double step) throws COptQuestException {
		// Only exactly 1.0 is accepted, and then nothing is stored. Any other value throws
		// EXCEPT_FIXEDSTEPSIZE.
		if (step != 1.0) {
			throw new COptQuestException(COptQuestException.EXCEPT_FIXEDSTEPSIZE);
		}
	}

	String getTypeName() {
		return typeName();
	}

	/**
	 * Static so the name is available without an instance; getTypeName returns the same string.
	 */
	static String typeName() {
		return ("COptQuestIntegerVariable");
	}

}
