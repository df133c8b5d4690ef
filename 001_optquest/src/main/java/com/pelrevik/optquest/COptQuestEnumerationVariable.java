package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Bounds come from the smallest and largest values, with each gap between neighbouring values
 * excluded.
 */
public class COptQuestEnumerationVariable
extends COptQuestContinuousVariable
{
	private ArrayList<Double> enumerationValues = new ArrayList<Double>();
	private boolean dirty = true;

	public COptQuestEnumerationVariable()
	{
		super();
	}

	public COptQuestEnumerationVariable(String name)
	{
		super(name);
	}

	public void AddEnumerationValue(double value)
	{
		enumerationValues.add(value);
		dirty = true;
	}

	/**
	 * Only the first numValues entries are read, so numValues must not exceed the array length.
	 */
	public void AddEnumerationValues(int numValues, double values[])
	{
		for (int i = 0; i < numValues; ++i)
			enumerationValues.add(values[i]);
		dirty = true;
	}

	/**
	 * Digits, signs, the decimal point and exponents are kept and only ',' or ' ' ends a value,
	 * so "0.5, -2" yields 0.5 and -2; repeated delimiters add nothing.
	 */
	public void AddEnumerationValues(String delimitedValues)
	{
		StringBuilder buf = new StringBuilder();

		// Parse the delimited string of enumeration values and add them to the set
		for (int loopChar = 0; loopChar < delimitedValues.length(); loopChar++)
		{
			char value = delimitedValues.charAt(loopChar);

			// See if the character is part of a number
			if ((value >= '0' && value <= '9') || "+-.eE".indexOf(value) >= 0)
				buf.append(value);

			// See if we've found a delimiter.
			if ((value == ',' || value == ' ') && buf.length() > 0)
			{
				double enumerationValue = Double.parseDouble(buf.toString());
				enumerationValues.add(enumerationValue);
				buf = new StringBuilder();
			}
		}

		// See if the last character was part of the last value.
		if (buf.length() > 0)
		{
			double enumerationValue = Double.parseDouble(buf.toString());
			enumerationValues.add(enumerationValue);
		}

		dirty = true;
	}

	// Ignore bounds passed by user.  Use lowest and highest vals in array instead;
	void prepareValues() throws COptQuestException
	{
		// Once prepared, later calls do nothing until a value is added again.
		if (!dirty) return;
		if (enumerationValues.size() <= 0)
			throw new COptQuestException(-11094);
		// clear the exclusive ranges in the super class; they are rebuilt below.
		clearExclusiveRanges();
		// Sorting puts the minimum and maximum at the ends and makes neighbours adjacent;
		// duplicates are kept.
		Collections.sort(enumerationValues);
		// note: have to do this the long way to get clearing of excusion range
		SetLowerBound(enumerationValues.get(0));
		SetUpperBound(enumerationValues.get(enumerationValues.size() - 1));
		// E.g. values {1, 4, 9} give bounds 1 and 9 with exclusions (1,4) and (4,9).
		for (int loopRange = 0; loopRange < enumerationValues.size() - 1; ++loopRange)
			SetExclusiveRange(enumerationValues.get(loopRange), enumerationValues.get(loopRange + 1));
		dirty = false;
	}

	// Snap the input value to one of the enumeration values.
	@Override
	double transformValue(double value)
	{
		return snapToExclusiveBoundary(value);
	}

	@Override
	int classifyRange()
	{
		return enumerationValues.size();
	}

	ArrayList<Double> copyValues()
	{
		// A new list, so callers cannot reorder the stored values.
		return new ArrayList<Double>(enumerationValues);
	}

	public double[] GetEnumerationValues()
	{
		double[] results = new double[enumerationValues.size()];
		for (int loopValue = 0; loopValue < enumerationValues.size(); ++loopValue)
		{
			results[loopValue] = (enumerationValues.get(loopValue));
		}
		return results;
	}

	// Returns the number of values in the enumeration range of values (enumerationValues)
	@Override
	int getDimension()
	{
		return enumerationValues.size();
	}

	double getValue(int position)
	{
		// An out-of-range position throws IndexOutOfBoundsException.
		return enumerationValues.get(position);
	}

	// Tells the next enumeration value given a value in enumerationValues.
	double nextValue(double currentValue)
	{
		// find this value in the enumeration list
		for (int loopValue = 0; loopValue < enumerationValues.size(); loopValue++)
		{
			// Find the value in the enumeration list
			if (CommonUtils.isNearlyEqual(currentValue, enumerationValues.get(loopValue)))
			{
				// If there is one after this one, use it.
				if (loopValue < enumerationValues.size() - 1)
					return enumerationValues.get(loopValue + 1);
			}
		}
		// Also reached when the value matches no entry.
		return currentValue;		// return value on one that was asked for at end of the range.
	}

	// Tells the previous enumeration value given a value in enumerationValues.
	double previousValue(double currentValue)
	{
		// find this value in the enumeration list
		for (int loopValue = 0; loopValue < enumerationValues.size(); loopValue++)
		{
			if (CommonUtils.isNearlyEqual(currentValue, enumerationValues.get(loopValue)))
			{
				// Find the value in the enumeration list
				// If there is one before this one, use it.
				if (loopValue > 0)
					return enumerationValues.get(loopValue - 1);
			}
		}
		// Also reached when the value matches no entry.
		return currentValue;		// Return the value you asked for
	}

	// Determines the index of a given value in the enumerationValues vector.
	// Returns -1 on error.
	int indexOfValue(double findValue)
	{
		// Try to find the value in the enumeration vector.
		for (int loopIndex = 0; loopIndex < enumerationValues.size(); loopIndex++)
			if (CommonUtils.isNearlyEqual(findValue, enumerationValues.get(loopIndex)))
				return loopIndex;
		// No entry within tolerance of findValue.
		return -1;
	}

	String getTypeName()
	{
		return defaultTypeName();
	}

	static String defaultTypeName()
	{
		return "COptQuestEnumerationVariable";
	}

	@Override
	boolean isDiscrete()
	{
		return true;
	}

	@Override
	String toXML()
	{
		StringBuilder buf = new StringBuilder(256);

		buf.append(XmlWriter.openElement("DecisionVariable"));
		// add type and name of variable
		buf.append(typeToXml());
		buf.append(XmlWriter.nameToXml(GetName()));
		buf.append(XmlWriter.tagAndValueString("VariableID", Integer.toString(getID())));

		// create an xml field to hold all of the enumerated values
		StringBuilder enumString = new StringBuilder(256);
		for (Double value : enumerationValues)
			enumString.append(value.doubleValue()).append(", ");
		// Drops the last comma, leaving a trailing space as in "1.0, 9.0 "; an empty list makes
		// the index negative and throws.
		enumString.deleteCharAt(enumString.length() - 2);
		buf.append(XmlWriter.tagAndValueString("EnumerationValues", enumString.toString()));

		buf.append(XmlWriter.closeElement("DecisionVariable"));
		return buf.toString();
	}
}
