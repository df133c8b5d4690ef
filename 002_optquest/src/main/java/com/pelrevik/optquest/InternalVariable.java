/*
 * Treats the choice among the constraints of an or-constraint as a stepped variable. setConstraint
 * sets the upper bound to the constraint count minus one, so each grid point selects one
 * constraint index. isFeasible and normalize keep values on the grid of lowerBound plus whole
 * steps, while getBoundType and getDimension count the grid points between the bounds.
 */
package com.pelrevik.optquest;

class InternalVariable extends COptQuestVariable {

    @Override
    boolean isFeasible(double aValue, double aDistributionWidth) {
      if (!super.isFeasible(aValue, aDistributionWidth)) {
          return false;
      }
      // When the bounds differ, the value must lie exactly on the grid. For example, with bounds
      // 0..3 and step 1, the value 2.0 gives index 2 and passes, while 2.4 fails.
      if (GetLowerBound() != GetUpperBound()) {
          double stepSize = GetStepSize();
          double lowerBound = GetLowerBound();
          int index = (int)(.5+(aValue-lowerBound)/stepSize);
          return (aValue == (double)lowerBound+index*stepSize);
      }
      return true;
    }    
    
    @Override
    double normalize(double aValue) {
      double value = aValue;
      double lowerBound = GetLowerBound();
      double upperBound = GetUpperBound();
      double stepSize = GetStepSize();
      // Equal bounds return the value unchanged. Otherwise the value snaps to the nearest step,
      // e.g. with lower bound 0 and step 1, 1.4 becomes 1 and 1.6 becomes 2.
      if (lowerBound < upperBound) {
          double numberOfSteps = (aValue - lowerBound) / stepSize;        
          int index = (int)(.5 + numberOfSteps);
          value=lowerBound+index*stepSize;
          // Above the upper bound the rounded index is limited to the last step, e.g. bounds 0..3, step 1,
          // value 3.6 rounds to 4 and becomes 3.
          if (aValue > upperBound) {
              index = Math.min(index, (int)(.5 + (upperBound - lowerBound) / stepSize));
              value=lowerBound+index*stepSize;
          }
      }
      return value;      
    }
    
    void setConstraint(COptQuestOrConstraint theOrConstraint)
    	 throws COptQuestException {
    	this.orConstraint = theOrConstraint;
    	// The upper bound becomes the last constraint index, e.g. three constraints give 2.
    	SetUpperBound(this.orConstraint.GetNumberOfConstraints() - 1);
    }
    
    COptQuestConstraint getConstraint(int theIndex)
    	throws COptQuestException {
    	return this.orConstraint.GetConstraintAt(theIndex);
    }
    
    int getFirstConstraintLevels() {
    	return this.orConstraint.GetConstraintAt(0).getLevels();
    }
    
    @Override
    int getBoundType() { 
      // Equal bounds count as one level. Otherwise the count is the rounded number of steps plus
      // one, e.g. bounds 0..2 with step 1 give 3.
      if (ProblemDefinition.isEqual(GetLowerBound(), GetUpperBound())) {
          return 1;
      }
      return (int)(.5+(GetUpperBound() - GetLowerBound())/this.stepSize) + 1;
    }
    
    @Override
    int getDimension() { 
    	return getBoundType(); 
    }
    
    @Override
    String getClassName() { return defaultTypeName(); }
    
    static String defaultTypeName() { return "OrVariable"; }
    
    @Override
    public double GetStepSize() {
    	return this.stepSize;
    }
    
   
    
    COptQuestOrConstraint orConstraint;
    private double stepSize = 1.0;
}
