package com.pelrevik.optquest;

class DiscreteSolutionInitializer extends SolutionMapper
{
  DiscreteSolutionInitializer(CommonUtils context, String sGeneratorName)
  {
    super(context, sGeneratorName);
  }

  /**
   * For discrete variables, centering pins the upper bound to 0; otherwise the lower bound becomes
   * the number of whole steps in the range. For example, a range of 10 with step 2.5 gives 4.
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
          SetLowerBound(iVar, (int)(var.getVarRange()/var.GetStepSize()));
      }
    }
  }

} // DiscreteSolutionInitializer
