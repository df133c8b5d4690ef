/*
 * Bundles a constraint list with a bounds table.
 */
package com.pelrevik.optquest;

class PairConstraint extends COptQuestCompoundConstraint
{
	ConstraintList constraintList = new ConstraintList();
	BoundsTable boundsTable = new BoundsTable();
}
