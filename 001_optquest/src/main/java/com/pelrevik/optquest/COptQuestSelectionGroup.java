package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * A selector variable and the variables it switches: when the selector holds the value that
 * indicates the selection is off, each variable of the group is set to its lower bound.
 */
public class COptQuestSelectionGroup {
	COptQuestVariable selector;
	ArrayList<COptQuestVariable> variables = new ArrayList<COptQuestVariable>();
	private double valueIndicatingSelectionIsOff;

	/**
	 * The selector is held by reference; the off value is kept as given, with no check against the
	 * selector's bounds.
	 */
	public COptQuestSelectionGroup(COptQuestVariable selector, double valueIndicatingSelectionIsOff) {
		this.selector = selector;
		this.valueIndicatingSelectionIsOff = valueIndicatingSelectionIsOff;
	}

	/**
	 * Variables stay in the order added; adding one twice keeps both entries.
	 */
	public void AddVariable(COptQuestVariable variable) {
		variables.add(variable);
	}

	double getValueIndicatingSelectionIsOff() {
		return valueIndicatingSelectionIsOff;
	}
}
