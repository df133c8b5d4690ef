/*
 * Models a variable limited to the grid lower + k*stepSize between its bounds, with a step of 1.0
 * when no step is given. validateBounds checks the step and moves the upper bound onto the grid.
 * normalize, toExternal, toInternal and isFeasible each measure values against that same grid from
 * the lower bound. getBoundType and getDimension count the grid points, and isBinary recognises
 * bounds 0..1 with step 1.
 */
package com.pelrevik.optquest;

public
class COptQuestDiscreteVariable extends COptQuestVariable
{
	
	public COptQuestDiscreteVariable(String name, double lowerBound, double upperBound, double stepSize) {
		super(name, lowerBound, upperBound);
		this.stepSize = stepSize;
	}
	public COptQuestDiscreteVariable(double lowerBound, double upperBound, double stepSize) {
		super(lowerBound, upperBound);
		this.stepSize = stepSize;
	}
	public COptQuestDiscreteVariable() {
		stepSize = 1.0;
	}

	@Override
	public void SetStepSize(double stepSize) throws COptQuestException {
		this.stepSize = stepSize;
	}

	@Override
	void validateBounds()
			throws COptQuestException {
		super.validateBounds();
		// A zero step would make the step count below a division by zero.
		if ( stepSize == 0.0 ) {
			throw new COptQuestException(-13000);
		}
		double lower = GetLowerBound();
		double upper = GetUpperBound();
		if ( lower == upper ) {
			return;
		}
		if ( stepSize > (upper - lower) ) {
			throw new COptQuestException(-13001);
		}
		int steps;
		// Rounds the span to the nearest whole number of steps: bounds 0..10 with step 3 give
		// (int)(0.5 + 3.33) = 3 steps, so the upper bound is moved to 9.
		steps = (int)(0.5 + (upper - lower) / stepSize);
		if ( steps > 0 ) {
			upper = lower + steps*stepSize;
			if ( NumericUtil.nearlyEqual(upper, GetUpperBound()) ) {
				return;
			}
			else {
				SetUpperBound(upper);
				if ( COptQuestException.controlFlag == 0 ) {
					return;
				}
			}
		}
		if ( steps > 0 ) {
			return;
		}
		stepSize = -stepSize;
		if ( !NumericUtil.nearlyEqual(upper - steps*stepSize, GetLowerBound()) ) {
			SetLowerBound(upper);
		}
	}

	@Override
	int getBoundType() {
		if (NumericUtil.nearlyEqual(GetLowerBound(), GetUpperBound())) {
			return 1;
		}
		// Counts the grid points including both ends: bounds 0..10 with step 2.5 give 4 + 1 = 5.
		return (int)(0.5 + (GetUpperBound() - GetLowerBound()) / stepSize) + 1;
	}
	@Override
	int getDimension() {
		return getBoundType();
	}

	@Override
	double normalize(double value) {
		double returnValue = value;
		double lower = GetLowerBound();
		double upper = GetUpperBound();
		double step = GetStepSize();
		if ( lower < upper )
		{
			// Rounds to the nearest grid index. A value above the upper bound is instead pulled
			// one step below that index.
			int index = (int)(0.5 + (value - lower)/step);
			returnValue = lower + index*step;
			if ( value > upper ) {
				returnValue = lower + (index - 1)*step;
			}
		}
		return returnValue;
	}

	@Override
	double toExternal(double value) {
		double returnValue = value;
		double lower = GetLowerBound();
		double upper = GetUpperBound();
		double step = GetStepSize();
		if ( lower < upper )
		{
			// Truncates down to the grid point at or below the value, and values under the lower
			// bound are clamped to it.
			returnValue = lower + (int)((value - lower)/step)*step;
			if ( value < lower ) {
				returnValue = lower;
			}
		}
		return returnValue;
	}

	@Override
	double toInternal(double value) {
		double returnValue = value;
		double lower = GetLowerBound();
		double upper = GetUpperBound();
		double step = GetStepSize();
		if ( lower < upper )
		{
			// Moves to the grid point after the truncated index: lower 0, step 2, value 3 give
			// index 2, so the result is 4. Values past the upper bound return the upper bound.
			int index = (int)((value - lower)/step);
			index++;
			returnValue = lower + index*step;;
			if ( value > upper ) {
				returnValue = upper;
			}
		}
		return returnValue;
	}

	@Override
	boolean isFeasible(double value, double tolerance) {
		if (!super.isFeasible(value, tolerance))
		{ return false; }
		if ( GetLowerBound() != GetUpperBound() ) {
			double step = GetStepSize();
			double lower = GetLowerBound();
			// The value must also nearly equal its nearest grid point, on top of the base range
			// check.
			if (!NumericUtil.nearlyEqual(value, lower + (int)(0.5 + (value - lower)/step)*step))
			{ return false; }
		}

		return true;
	}

	@Override
	boolean acceptsValue(double value) {
		if ( value != normalize(value) ) return false;
		return true;
	}


	@Override
	public double GetStepSize() {
		return stepSize;
	}

	@Override
	public String GetType() {
		return "DIS";
	}

	@Override
	String getClassName() { return getStaticClassName(); }
	static String getStaticClassName() { return "COptQuestDiscreteVariable"; }

	@Override
	String getExtraXml() {
		StringBuffer buf = new StringBuffer();
		buf.append("<StepSize>").append(Double.toString(stepSize)).append("</StepSize>\n");
		return buf.toString();
	}

	@Override
	boolean isBinary() {
		if ( !NumericUtil.nearlyEqual(GetLowerBound(), 0) ) { return false; }
		if ( !NumericUtil.nearlyEqual(GetUpperBound(), 1) ) { return false; }
		if ( !NumericUtil.nearlyEqual(GetStepSize(), 1) )   { return false; }
		return true;
	}

	private double stepSize;
}
