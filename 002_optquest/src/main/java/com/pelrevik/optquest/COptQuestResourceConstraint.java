/*
 * A compound constraint that carries a resource index and an array of less-or-equal constraints.
 */
package com.pelrevik.optquest;

public class COptQuestResourceConstraint extends COptQuestCompoundConstraint {
	COptQuestResourceConstraint() {
		super();
	}

	private int resourceIndex = -1;

	COptQuestLEConstraint[] constraints;
}
