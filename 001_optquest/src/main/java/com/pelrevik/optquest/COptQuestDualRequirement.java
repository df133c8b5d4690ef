/*
 * Serializes a requirement bounded on both sides. toXml puts the base XML, then the lower bound,
 * then the upper bound inside one Requirement element, and the constructors only pass their
 * arguments to the parent.
 */
package com.pelrevik.optquest;

public class COptQuestDualRequirement
extends COptQuestRequirement
{
	public COptQuestDualRequirement(double lowerBound, double upperBound)
	{
		super(lowerBound, upperBound);
	}

	public COptQuestDualRequirement(String name, double lowerBound, double upperBound)
	{
		super(name, lowerBound, upperBound);
	}

	public COptQuestDualRequirement()
	{
		super();
	}

	@Override
	String toXml()
	{
		StringBuilder buf = new StringBuilder(512);

		buf.append(XmlWriter.openElement("Requirement"));
		buf.append(getBaseXml());
		buf.append(getLowerBoundXml());
		buf.append(getUpperBoundXml());
		buf.append(XmlWriter.closeElement("Requirement"));

		return buf.toString();
	}
}
