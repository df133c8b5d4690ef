package com.pelrevik.optquest;

public class COptQuestCompoundConstraint {

	/**
	 * Always returns an empty string. The text field is not read here.
	 */
	String getText() throws COptQuestException {
		return "";
	}
	
	String text = "";

	protected String name = "";

	/**
	 * The XML of this compound constraint: its type and name.
	 */
	String toXML() {
		return XmlWriter.tagAndValueString("Type", CommonUtils.stripPackagePrefix(getClass().getName()))
				+ XmlWriter.nameToXml(name);
	}
}
