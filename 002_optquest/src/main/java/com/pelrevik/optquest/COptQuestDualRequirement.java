/*
 * A requirement of type "D" that passes its bounds to the base requirement constructors and
 * reports its own class name as its type tag.
 */
package com.pelrevik.optquest;

public class COptQuestDualRequirement extends COptQuestRequirement
{
	
	public COptQuestDualRequirement(double lowerBound, double upperBound) {
		super(lowerBound, upperBound);
	}
	public COptQuestDualRequirement(String name, double lowerBound, double upperBound) {
		super(name, lowerBound, upperBound);
	}
	public COptQuestDualRequirement() {
	}

	@Override
	public String GetType() {
		return "D";
	}



	@Override
	String getTypeTag()	{
		return getStaticClassName();
	}
	static String getStaticClassName() {
		return "COptQuestDualRequirement";
	}



}
