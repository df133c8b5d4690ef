/*
 * A variable subclass that always reports itself as degenerate, under a fixed type name, and
 * returns the first variable of the first constraint in orConstraint.
 */
package com.pelrevik.optquest;

class OrExclusiveVariable extends InternalVariable 
{
	COptQuestVariable firstVariable()
	{
		return orConstraint.GetConstraintAt(0).GetVariableAt(0);
	}
	
	@Override
	String getClassName()
	{
		return typeName();
	}
	
	static String typeName()
	{
		return "OrExclusiveVariable";
	}

	@Override
	boolean isDegenerate()
	{
		return true;
	}
}
