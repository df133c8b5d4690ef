/*
 * An integer variable whose value selects one member of a COptQuestOrConstraint. setOrConstraint
 * sets the upper bound from the member count, and values are kept on whole-unit steps from the
 * lower bound. findBestConstraintIndex picks the member that a solution violates least.
 */
package com.pelrevik.optquest;

class OrBoundVariable extends COptQuestVariable {
	
	@Override
	boolean isFeasible(double value, double boundTolerance) {
		if (!super.isFeasible(value, boundTolerance)) {
			return false;
		}

		if (GetLowerBound()!=GetUpperBound()) {
			double stepSize = GetStepSize();
			double lb = GetLowerBound();
			// Rejects values off the unit grid (the step size is fixed at 1): with lower bound 0,
			// 2.0 passes, while 2.4 rounds to 2, fails the equality and is rejected.
			if (value != lb + ((int)(0.5 + (value-lb)/stepSize))*stepSize) {
				return false;
			}
		}

		return true;
	}
	
	int findBestConstraintIndex(Solution soln) {
		double error;
		int bestIndex = 0;
		// Needs at least one member constraint. It returns at the first zero violation; otherwise
		// the smallest violation wins, and ties keep the lower index.
		double bestError = getConstraint(0).getViolation(soln);
		
		if (bestError == 0.0)
			return bestIndex;
		
		for (int i = 1; i < getOrConstraint().GetNumberOfConstraints(); i++) {
			error = getConstraint(i).getViolation(soln);
		
			if (error == 0.0)
				return i;
		
			if (error < bestError) {
				bestError = error;
				bestIndex = i;
			}
		}
		
		return(bestIndex);
	}

	
	
	
	@Override
	double transformValue(double value) {
		double newValue = value;
		
		double lowerBound = GetLowerBound();
		double upperBound = GetUpperBound(); 
		
		if (lowerBound < upperBound) {
			// Rounds to the nearest whole offset from the lower bound; a value above the upper
			// bound gives the upper bound.
			int temp = (int) (0.5 
							+ value 
							- lowerBound);
			
			newValue = lowerBound 
					+ temp;
			
			if (value > upperBound) 
				newValue = upperBound;
		}		
		return newValue;
	}
	
	
	void setOrConstraint(COptQuestOrConstraint theConstraint) throws COptQuestException {
		orConstraint = theConstraint;
		// The upper bound is the member count minus one, which matches the zero-based indexes that
		// getConstraint takes; for 4 members it is 3.
		SetUpperBound((double) orConstraint.GetNumberOfConstraints() - 1);
	}
	
	COptQuestConstraint getConstraint(int i) {
		return getOrConstraint().GetConstraintAt(i);
	}
	
	int getFirstVariableIndex() {
		return getOrConstraint().GetConstraintAt(0).getRow();
	}
	
	COptQuestOrConstraint getOrConstraint() {
		return orConstraint;
	}



	@Override
	int classifyRange() {
		if (CommonUtils.isNearlyEqual(GetLowerBound(), GetUpperBound())) {
			return 1;
		}

		// Counts the whole values up to the upper bound, capped at Integer.MAX_VALUE: an upper
		// bound of 3 gives 4. A variable whose bounds are nearly equal counts as 1.
		return (int) Math.min((long) GetUpperBound() + 1, Integer.MAX_VALUE);
	}

	@Override
	int getDimension() {
		return classifyRange();
	}

	@Override
	public double GetStepSize() {
		return 1.0;
	}

	@Override
	boolean isFullRange() {
		return true;
	}

	@Override
	String toXML() {
		return "";
	}

	
	COptQuestOrConstraint orConstraint;

}
