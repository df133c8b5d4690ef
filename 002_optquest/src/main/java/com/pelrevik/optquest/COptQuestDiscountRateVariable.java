/*
 * A variable of type "PDR" that only stores a current value: every bound, step-size and
 * exclusive-range setter throws error -11021. Bound validation fails with -11089 once any
 * observation exists. hasNoPeriods and isZeroRate read the period count from the base class, and a
 * rate counts as zero only when there are no periods and the current value is nearly 0.
 */
package com.pelrevik.optquest;

public class COptQuestDiscountRateVariable
		extends COptQuestVariable
{
	
	public COptQuestDiscountRateVariable(String name) {
		super(name);
	}
	public COptQuestDiscountRateVariable() {
	}

	@Override
	public void SetCurrentValue(double value) {
		currentValue = value;
	}
	@Override
	public double GetCurrentValue() {
		return currentValue;
	}

	@Override
	public void SetStepSize(double stepSize) throws COptQuestException
	{
		throw new COptQuestException(-11021);
	}
	@Override
	public void SetLowerBound(double lowerBound) throws COptQuestException
	{
		throw new COptQuestException(-11021);
	}
	@Override
	public void SetUpperBound(double upperBound) throws COptQuestException
	{
		throw new COptQuestException(-11021);
	}
	@Override
	public void SetExclusiveRange(double lowerBound, double upperBound) throws COptQuestException
	{
		throw new COptQuestException(-11021);
	}

	@Override
	public String GetType()
	{
		return "PDR";
	}

	@Override
	String getClassName() { return getStaticClassName(); }
	static String getStaticClassName() { return "COptQuestDiscountRateVariable"; }



	@Override
	void validateBounds() throws COptQuestException
	{
		// An empty observation array passes, and any length above zero is rejected.
		if (m_Observations.length > 0) {
			throw new COptQuestException(-11089);
		}
	}

	boolean hasNoPeriods()
	{
		if (GetNumberOfPeriods() == 0)
		{ return true; }

		return false;
	}

	boolean isZeroRate()
		throws COptQuestException
	{
		if (GetNumberOfPeriods() > 0)
		{ return false; }

		return NumericUtil.nearlyEqual(currentValue, 0.0);
	}


	private double currentValue;

}
