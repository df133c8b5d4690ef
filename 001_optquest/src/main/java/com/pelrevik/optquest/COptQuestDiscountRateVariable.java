/*
 * A decision variable that holds one current rate and whose bounds and exclusive ranges cannot be
 * set: each of those setters throws COptQuestException(-11021). Validation fails when observations
 * are attached. XML output writes the base fields, the rate only when nonzero, then the periods,
 * then any observations.
 */
package com.pelrevik.optquest;

public class COptQuestDiscountRateVariable
extends COptQuestProjectVariable
{
	private double currentValue;

	public COptQuestDiscountRateVariable(String name)
	{
		super();
		SetName(name);
	}

	public COptQuestDiscountRateVariable()
	{
		super();
	}

	public void SetCurrentValue(double currentValue)
	{
		this.currentValue = currentValue;
	}

	public double GetCurrentValue()
	{
		return currentValue;
	}

	@Override
	public void SetLowerBound(double value) throws COptQuestException
	{
		throw new COptQuestException(-11021);
	}

	@Override
	public void SetUpperBound(double value) throws COptQuestException
	{
		throw new COptQuestException(-11021);
	}

	@Override
	public void SetExclusiveRange(double lowerBound, double upperBound) throws COptQuestException
	{
		throw new COptQuestException(-11021);
	}

	@Override
	void validateBounds() throws COptQuestException
	{
		if (observations != null)
			throw new COptQuestException(-11089);
	}

	boolean hasNoPeriods()
	{
		return (GetNumberOfPeriods() == 0);
	}

	boolean isZeroRateWithoutPeriods()
	{
		if (GetNumberOfPeriods() > 0) return false;
		// With no periods, a rate within isNearlyEqual's tolerance of zero counts as zero.
		return CommonUtils.isNearlyEqual(currentValue, 0);
	}

	@Override
	String toXML()
	{
		StringBuilder buf = new StringBuilder(256);

		buf.append(XmlWriter.openElement("DecisionVariable"));
		buf.append(getBaseXml());

		// An exact comparison: a rate of exactly 0 is left out, while a tiny nonzero rate is still
		// written.
		if (currentValue != 0)
			buf.append(XmlWriter.tagAndValueString("DiscountRate", Double.toString(currentValue)));

		buf.append(periodsToXml());

		if (observations != null)
			buf.append(observationsToXml());

		buf.append(XmlWriter.closeElement("DecisionVariable"));

		return buf.toString();
	}
}
