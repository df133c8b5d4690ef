package com.pelrevik.optquest;

import java.util.List;

class Distance
{
  private List<COptQuestVariable> varList = null;
  CommonUtils  optQuestDef = null;
  
  double[] gradient;
  double[] fixedValue;
  boolean[] varFixed;
  boolean[] constFixed;

  /**
   * The arrays are indexed by variable ID and by constraint index, so they are sized count + 1 to
   * allow both a zero-based and a one-based largest index.
   */
  Distance(CommonUtils def,Solution fromSoln,Solution toSoln)
  {
    optQuestDef = def;
    
    gradient = new double[optQuestDef.getVariableCount()+1];
    fixedValue = new double[optQuestDef.getVariableCount()+1];
    varFixed = new boolean[optQuestDef.getVariableCount()+1];        
    for (int b=0; b <=optQuestDef.getVariableCount(); b++)
      varFixed[b]=false;

    constFixed = new boolean[optQuestDef.getConstraintCount()+1];        
    for (int b=0; b <= optQuestDef.getConstraintCount(); b++)
      constFixed[b]=false;
    
    varList = optQuestDef.getVariablesByType(1);
    
    calculateGradient(fromSoln,toSoln);
  }
    
  /**
   * The gradient is the step from fromSoln to toSoln. It is zero for variables outside varList.
   */
  private void calculateGradient(Solution fromSoln,Solution toSoln)
  {
    // The gradient is calculated in terms of the to distance measured from
    // the "from" location.
    for (COptQuestVariable theVar : varList)
      gradient[theVar.getID()] = 
        toSoln.getValue(theVar)-
        fromSoln.getValue(theVar);
  }

  double getGradientVal(COptQuestVariable var) { return(gradient[var.getID()]); }
  double getFixedValue(COptQuestVariable var) { return(fixedValue[var.getID()]); }
  boolean isVarFixed(COptQuestVariable var) { return (varFixed[var.getID()]); }
  boolean isConstFixed(int index) { return(constFixed[index]); }

  boolean areAllFixed()
  {
    for (COptQuestVariable theVar : varList)
      if (!varFixed[theVar.getID()])
        return (false);
    return (true);
  }
  
  boolean gradientZero()
  {
    // Only the variables in varList are checked.
    // --------------------------------------------------
    for (COptQuestVariable theVar : varList)
      if (Math.abs(gradient[theVar.getID()]) > .00001)
        return(false);
    
    return(true);
  }

  /*
   * This method calculates the minimum distance based on the bounds
   * of all of our unlocked variables.
   */
  double calculateDistanceToBounds(Solution s1)
  {
    // A zero gradient would divide by zero below, so the distance is 0.
    if (gradientZero())
      return(0);
    
    double f, factor, minFactor = 1e25;
    for (COptQuestVariable theVar : varList)
    {
      // If we've already fixed this variable, then we don't
      // need to include it in our distance measure.
      if (isVarFixed(theVar))
        continue;
      else
        factor = 0;

      // For each unfixed variable, f is the multiple of the gradient that reaches a bound. Only
      // positive f count. For example, a value of 2, an upper bound of 10 and a gradient of 4 give
      // f = 2.
      if (!CommonUtils.isNearlyEqual(getGradientVal(theVar),0.0))
      {
        // Potential upper bound distance to move along the gradient.
        f = (theVar.GetUpperBound() - s1.getValue(theVar)) / getGradientVal(theVar);
        if (f > 0 && f < minFactor)
          minFactor = f;

        // Potential lower bound distance to move along the gradient.
        f = (theVar.GetLowerBound() - s1.getValue(theVar)) / getGradientVal(theVar);
        if (f > 0 && f < minFactor)
          minFactor = f;
      }
    }
    
    // Tiny or unbounded factors mean no movement.
    if (minFactor < .00001 || minFactor > 1e24)
      minFactor = 0;
    
    return(minFactor);
  }
 
  void lockVariablesAtBound(Solution s1,double factor)
  {
    // Lock all variables that resulted in a distance equal to the minimum
    // going to the next solution.  The variables (all) have already been
    // loaded with the gradient for the next solution, based on the current
    // solution.
    double newValue;
    for (COptQuestVariable theVar : varList)
    {
      // Any variable that lands on a bound at this step is locked at that bound. Variables already
      // fixed may have their fixed values overwritten.
      newValue = s1.getValue(theVar)+gradient[theVar.getID()]*factor;
      if (CommonUtils.isNearlyEqual(newValue,theVar.GetUpperBound()))
      {
        fixedValue[theVar.getID()] = theVar.GetUpperBound();
        varFixed[theVar.getID()] = true;
      }
      else if (CommonUtils.isNearlyEqual(newValue,theVar.GetLowerBound()))
      {
        fixedValue[theVar.getID()] = theVar.GetLowerBound();
        varFixed[theVar.getID()] = true;
      }
    }
  }

  void lockVariablesAtConstraints(Solution s1,double factor)
  {
    // Steps that are negligible or not finite lock nothing.
    if (factor < .00001)
      return;
    
    if (Double.isNaN(factor) || Double.isInfinite(factor))
      return;
    
    for (int c=0; c < optQuestDef.getConstraintCount(); c++)
    {
      COptQuestConstraint theConstraint = optQuestDef.getConstraint(c);
      
      // Calculate how much the path to the next solution
      // would move us towards the constraint bounds.
      double rhsUsedByS1 = 0;
      double rhsUsedByDistance = 0;
      for (int v=0; v < theConstraint.GetNumberOfVariables(); v++)
      {
        COptQuestVariable var = theConstraint.GetVariableAt(v);
        double coeff = theConstraint.GetCoefficientAt(v);
        rhsUsedByS1 += coeff*s1.getValue(var);
        rhsUsedByDistance += coeff*gradient[var.getID()];
      }
      double rhsPotential = rhsUsedByS1+rhsUsedByDistance*factor;
      double rhs = theConstraint.GetRHS();
      
      // Only constraints that become exactly tight, within tolerance, are locked. Each of their
      // variables is frozen at the value it reaches on the path.
      if (CommonUtils.isNearlyEqual(rhsPotential,rhs))
      {
        // Lock any constraint that would have its bindings satisfied
        // by following the gradient to the selected next solution,
        // together with all of its variables.
        for (int v=0; v < theConstraint.GetNumberOfVariables(); v++)
        {
          COptQuestVariable var = theConstraint.GetVariableAt(v);
          fixedValue[var.getID()] = s1.getValue(var)+gradient[var.getID()]*factor;
          varFixed[var.getID()] = true;
          constFixed[c] = true;
        }
      }
    }
  }
  
  /**
   * Loops over all variables, not only varList. Those with no gradient move only when they are
   * fixed.
   */
  void updateSolution(Solution atConstraints,double multiplier) throws COptQuestException
  {
    // Now we can update the solution with the final move to the constraints.
    for (COptQuestVariable theVar : optQuestDef.getVariables())
    {
      if (isVarFixed(theVar))
        atConstraints.setValue(theVar,getFixedValue(theVar));
      else
      {
        double newVal = atConstraints.getValue(theVar)+
              multiplier*(getGradientVal(theVar));
        atConstraints.setValue(theVar,newVal);
      }
    }
  }
}
