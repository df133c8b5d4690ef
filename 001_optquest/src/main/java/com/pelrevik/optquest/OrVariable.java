/*
 * An OrBoundVariable that reports full coverage and the type name OrExclusiveVariable.
 * updateVarRange returns the first variable of the first member constraint.
 */
package com.pelrevik.optquest;

class OrVariable extends OrBoundVariable {
	COptQuestVariable updateVarRange() {
		return orConstraint.GetConstraintAt(0).GetVariableAt(0);
	}
	
	@Override
	boolean coversFullRange() {
		return true;
	}

	String getTypeName() {
		return defaultTypeName();
	}
	

	static String defaultTypeName() {
		return "OrExclusiveVariable";
	}
}
