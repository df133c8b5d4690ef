package com.pelrevik.optquest;

class DiscreteSolutionInitializer extends SolutionMapper
{
  DiscreteSolutionInitializer(CommonUtils context, String sGeneratorName)
  {
    super(context, sGeneratorName);
  }

  /**
   * For discrete variables (mapped in steps from 0), centering pins the upper bound to 0; otherwise
   * both bounds become the number of whole steps in the range. For example, a range of 10 with
   * step 2.5 gives 4.
   */
  void setDiscreteValues(boolean bCenter) throws COptQuestException
  {
    for (COptQuestVariable var : this.variables)
    {
      int iVar = var.getGroupIndex();
      if (var instanceof COptQuestDiscreteVariable)
      {
        if (bCenter)
          SetUpperBound(iVar, 0.0);
        else
        {
          int steps = (int)(var.getVarRange()/var.GetStepSize());
          SetUpperBound(iVar, steps);
          SetLowerBound(iVar, steps);
        }
      }
    }
  }

} // DiscreteSolutionInitializer
