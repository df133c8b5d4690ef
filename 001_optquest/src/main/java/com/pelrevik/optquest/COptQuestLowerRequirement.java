/*
 * Requirement with only a lower bound. The upper bound passed up is Integer.MAX_VALUE, and the XML
 * carries just the base fields and the lower bound.
 */
package com.pelrevik.optquest;

public class COptQuestLowerRequirement extends COptQuestRequirement {
	public COptQuestLowerRequirement(double lowerBound) {
		super(lowerBound, Integer.MAX_VALUE);
	}

	public COptQuestLowerRequirement(String name, double lowerBound) {
		super(name, lowerBound, Integer.MAX_VALUE);
	}

	public COptQuestLowerRequirement() {
		// The no-argument form spans the whole int range, from Integer.MIN_VALUE to
		// Integer.MAX_VALUE.
		super(Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	@Override
	String toXml() {
		final StringBuilder _xmlSB = new StringBuilder(512);

		_xmlSB.append(XmlWriter.openElement("Requirement"));
		_xmlSB.append(getBaseXml());
		_xmlSB.append(getLowerBoundXml());
		_xmlSB.append(XmlWriter.closeElement("Requirement"));
		return _xmlSB.toString();
	}

}
