package com.pelrevik.optquest;

public class COptQuestCompoundConstraint {

	/**
	 * Always returns an empty string. The text field is not read here.
	 */
	String getText() throws COptQuestException {
		return "";
	}
	
	String text = "";
}
