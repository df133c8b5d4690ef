package com.pelrevik.optquest;

class DiscreteSolutionInitializer extends SolutionMapper
{
  DiscreteSolutionInitializer(CommonUtils context, String sGeneratorName)
  {
    super(context, sGeneratorName);
  }

  /**
   * For discrete variables, centering pins the lower bound to 0; otherwise the upper bound becomes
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
          setLowerBound(iVar, 0.0);
        else
          setUpperBound(iVar, (int)(var.getVarRange()/var.GetStepSize()));
      }
    }
  }

} // DiscreteSolutionInitializer
