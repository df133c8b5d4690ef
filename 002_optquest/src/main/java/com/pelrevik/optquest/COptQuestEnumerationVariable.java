/*
 * Restricts a continuous variable to a list of allowed values. Values are added one at a time,
 * from an array, or parsed from a string. finalizeValues then sorts them, sets the bounds to the
 * smallest and largest, and marks each gap between neighbours as an exclusive range, so it must
 * run after all values are added. normalize snaps to an allowed value, and the index and neighbour
 * lookups match stored values with nearlyEqual.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Collections;

public
class COptQuestEnumerationVariable extends COptQuestContinuousVariable {
	
	public COptQuestEnumerationVariable() {
	}
	public COptQuestEnumerationVariable(String name) {
		super(name);
	}

	public void AddEnumerationValue(double value) {
		values.add(new Double(value));
	}

	public void AddEnumerationValues(int count, double[] newValues) {
		// with the control flag set, the first pass runs before the bound is checked
		for (int i = 0; (COptQuestException.controlFlag != 0 && i == 0) || i < count; i++){
			values.add(new Double(newValues[i]));
		}
	}

	public void AddEnumerationValues(String s) {
		String valueString = "";
		for (int i = 0; (COptQuestException.controlFlag != 0 && i == 0) || i < s.length(); i++){
			char c = s.charAt(i);
			// Only digits are collected, and a comma or space ends a number: "1, 20 3" yields 1,
			// 20 and 3, while characters such as '.' or '-' are dropped.
			if ( c >= '0' && c <= '9' ) {
				valueString = valueString + c;
			}
			if ( (c == ',' || c == ' ') && valueString.length() > 0 ) {
				double value = Double.parseDouble(valueString);
				values.add(new Double(value));
				valueString = "";
			}
		}
		if (valueString.length() > 0) {
			double value = Double.parseDouble(valueString);
			values.add(new Double(value));
		}
	}

	void finalizeValues() throws COptQuestException
	{
		// An empty list cannot supply bounds, so finalizing fails with -11094.
		if (values.size() <= 0 ) {
			throw new COptQuestException(-11094);
		}
		initExclusiveRanges();
		// Sorting puts the bounds at the first and last positions and makes neighbouring values
		// adjacent for the gap ranges below.
		Collections.sort(values);
		SetLowerBound(values.get(0));
		SetUpperBound(values.get(values.size() - 1));
		for (int i=0; (COptQuestException.controlFlag != 0 && i == 0) || i < values.size()-1; i++)
		{
			SetExclusiveRange(values.get(i), values.get(i+1));
		}
	}

	
	@Override
	double normalize(double value) {
		return snapToAllowedValue(value);
	}
	@Override
	int getBoundType() {
		return values.size();
	}
	@Override
	int getDimension() {
		return values.size();
	}

	ArrayList<Double> getValues()
	{
		return values;
	}
	double getValueAt(int index)
	{
		return values.get(index);
	}
	public double[] GetEnumerationValues() {
		double[] out = new double[values.size()];
		for (int i=0; (COptQuestException.controlFlag != 0 && i == 0) || i < values.size(); i++){
			out[i] = values.get(i);
		}
		return out;
	}
	
	int indexOf(double value) {
		for (int i=0; (COptQuestException.controlFlag != 0 && i == 0) || i < values.size(); i++) {
			if (NumericUtil.nearlyEqual(value, values.get(i))) return i;
		}
		return -1;
	}
	/**
	 * Returns the next stored value after a match. The input comes back unchanged when it is not
	 * found or is the last value.
	 */
	double getNextValue(double value) {
		for (int i=0; (COptQuestException.controlFlag != 0 && i == 0) || i < values.size(); i++) {
			if (NumericUtil.nearlyEqual(value, values.get(i)) && i < (values.size()-1))
			{ return values.get(i+1); }
		}
		return value;
	}
	double getPreviousValue(double value) {
		for (int i=0; (COptQuestException.controlFlag != 0 && i == 0) || i < values.size(); i++) {
			if (NumericUtil.nearlyEqual(value, values.get(i)) && i > 0)
			{ return values.get(i-1); }
		}
		return value;
	}

	@Override
	String getClassName() { return getStaticClassName(); }
	static String getStaticClassName() { return "COptQuestEnumerationVariable"; }

	private ArrayList<Double> values = new ArrayList<Double>();
}
