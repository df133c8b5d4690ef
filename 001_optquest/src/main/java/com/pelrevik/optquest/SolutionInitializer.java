/*
 * Clears the mapper's variables and then sets an objective coefficient for each variable, either
 * drawn uniformly from -1 to 1 or copied from a caller array.
 */
package com.pelrevik.optquest;

class SolutionInitializer extends SolutionMapper
{
  SolutionInitializer(CommonUtils context, String sGeneratorName)
  {
    super(context, sGeneratorName);
  }

  void randomize() throws COptQuestException
  {
      this.zeroVariables();

      for (int i=1; i<=this.getVariableCount(); ++i)
          SetObjectiveCoefficient(i, problem.random.nextUniform(-1.0, 1.0));
  }

  void setValues(double [] values) throws COptQuestException
  {
    this.zeroVariables();

    // Coefficients are 1-based, so values needs at least getVariableCount()+1 entries, and
    // values[0] is ignored.
    for (int i=1; i<=this.getVariableCount(); ++i)
        SetObjectiveCoefficient(i, values[i]);
  }

} // SolutionInitializer
