package com.pelrevik.optquest;

public class COptQuestDiscreteVariable
extends COptQuestVariable
{
	private double stepSize;

	public COptQuestDiscreteVariable(String name, double lowerBound, double upperBound,
			double stepSize)
	{
		super(name, lowerBound, upperBound);
		this.stepSize = stepSize;
	}

	public COptQuestDiscreteVariable(double lowerBound, double upperBound, double stepSize)
	{
		super(lowerBound, upperBound);
		this.stepSize = stepSize;
	}

	public COptQuestDiscreteVariable()
	{
		super();
		// Default grid is whole steps of 1.0.
		stepSize = 1.0;
	}

	public void SetStepSize(double stepSize) throws COptQuestException
	{
		this.stepSize = stepSize;
	}

	@Override
	void validateBounds() throws COptQuestException
	{
		super.validateBounds();

		// if step size is zero, throw out
		if (stepSize == 0)
			throw new COptQuestException(-13000);
		// the range on the discrete variable has to be >= the step size
		double lower = GetLowerBound();
		double upper = GetUpperBound();
		// Fixed-value variable, so the step checks are skipped.
		if (lower == upper) return;
		if (stepSize > upper - lower)
			throw new COptQuestException(-13001);

		// calculate number of full steps. Add 0.5 incase we are off due to round-off,
		// then step back if that rounding went past the upper bound.
		int steps = (int) (0.5 + (upper - lower) / stepSize);
		if (lower + steps * stepSize > upper
				&& !CommonUtils.isNearlyEqual(lower + steps * stepSize, upper))
			steps--;

		// if there is at least 1 step then snap the upper bound to the last step
		if (steps > 0)
		{
			// E.g. lower 0, upper 10, step 3: steps = (int)(0.5 + 3.33) = 3, so upper is moved to
			// 9.
			double adjUpper = lower + steps * stepSize;
			if (!CommonUtils.isNearlyEqual(adjUpper, GetUpperBound()))
				SetUpperBound(adjUpper);
		}
		// if there are no full steps between the bounds, put the lower bound at the upper bound.
		else
		{
			stepSize = -stepSize;
			double adjLower = upper - steps * stepSize;
			if (!CommonUtils.isNearlyEqual(adjLower, GetLowerBound()))
				SetLowerBound(upper);
		}
	}

	@Override
	boolean isFeasible(double lower, double upper)
	{
		if (!super.isFeasible(lower, upper)) return false;

		if (GetLowerBound() == GetUpperBound()) return true;
		// Check feasibility of lower bound
		int count = (int) (0.5 + (lower - GetLowerBound()) / stepSize);
		// Lower must land on the step grid from the lower bound, e.g. bound 0, step 2.5: lower 5
		// gives count 2 and passes, lower 4 fails.
		double feasible = (GetLowerBound() + (count * stepSize));
		if (!CommonUtils.isNearlyEqual(lower, feasible))
			return false;
		return true;
	}

	@Override
	double transformValue(double value)
	{
		double feasible = value;

		double lower = GetLowerBound();
		double upper = GetUpperBound();

		if (lower < upper)
		{
			// Rounds to the nearest step, e.g. lower 0, step 2: 4.9 gives count 2 and 4.0, 5.2
			// gives count 3 and 6.0.
			int count = (int) (0.5 + (value - lower) / stepSize);
			feasible = lower + (count * stepSize);
			// if the value is close to the upper bound, return the upper bound.
			if (CommonUtils.isNearlyEqual(feasible, upper))
				feasible = upper;
			// if this step puts us over the upper bound, take one step back
			else if (value > upper)
				feasible = lower + (count - 1) * stepSize;
		}
		return feasible;
	}

	@Override
	double toSearchValue(double value)
	{
		double feasible = value;
		double lower = GetLowerBound();

		if (lower < GetUpperBound())
		{
			// The int cast truncates, so with lower 0 and step 2, 5.9 maps down to 4; values below
			// lower give lower.
			feasible = lower + (int) ((value - lower) / stepSize) * stepSize;
			if (value < lower)
				feasible = lower;
		}
		return feasible;
	}

	@Override
	double toModelValue(double solution)
	{
		double feasible = solution;

		double lower = GetLowerBound();
		double upper = GetUpperBound();

		if (lower < upper)
		{
			// Ceil rounds up instead, so with lower 0 and step 2, 4.1 maps to 6; values above
			// upper give upper.
			feasible = lower + (int) Math.ceil((solution - lower) / stepSize) * stepSize;
			if (solution > upper)
				feasible = upper;
		}
		return feasible;
	}

	// If the value is on a point, it's valid
	@Override
	boolean isValidValue(double optValue)
	{
		// Exact comparison, so a value off its grid point by round-off is not valid.
		if (optValue == transformValue(optValue))
			return true;
		return false;
	}

	@Override
	int classifyRange()
	{
		if (CommonUtils.isNearlyEqual(GetLowerBound(), GetUpperBound()))
			return 1;
		else
			return (int) Math.min((long) (0.5 + getVarRange() / stepSize) + 1L, Integer.MAX_VALUE);
	}

	@Override
	int getDimension()
	{
		return classifyRange();
	}

	@Override
	public double GetStepSize()
	{
		return stepSize;
	}

	@Override
	public boolean isZeroOne()
	{
		if (!CommonUtils.isNearlyEqual(GetLowerBound(), 0.0))
			return false;
		if (!CommonUtils.isNearlyEqual(GetUpperBound(), 1.0))
			return false;
		if (!CommonUtils.isNearlyEqual(GetStepSize(), 1.0))
			return false;

		return true;
	}

	@Override
	boolean isDiscrete()
	{
		return true;
	}

	@Override
	String toXML()
	{
		// create xml string for the discrete value
		StringBuilder xml = new StringBuilder(256);

		xml.append(XmlWriter.openElement("DecisionVariable"));
		xml.append(getBaseXml());
		xml.append(XmlWriter.tagAndValueString("StepSize", Double.toString(stepSize)));
		xml.append(XmlWriter.closeElement("DecisionVariable"));

		return xml.toString();
	}
}
