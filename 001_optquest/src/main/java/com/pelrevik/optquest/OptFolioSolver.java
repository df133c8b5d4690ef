/*
 * Sizes a SolutionMapper for the problem's variables and constraints plus extra ones requested by
 * the caller, then fills in bounds and constraint rows. mapToVariables sets the optimization
 * direction from the objective and rewrites the row of each or-bound selector variable.
 */
package com.pelrevik.optquest;

class OptFolioSolver extends SolutionMapper
{
  OptFolioSolver(CommonUtils context)
  {
    super(context, "OptFolio Solver");
  }

  void initialize(int nVars, int nConstraints) throws COptQuestException
  {
    // The caller's counts are added on top of the problem's own variables and constraints,
    // including or-constraints.
    this.SetNumberOfVariables(variables.size()+nVars);
    this.SetNumberOfConstraints(problem.getConstraintCount()+problem.getOrConstraintCount()+nConstraints);

    setVariableBounds();
    setConstraintRows();
  }

  @Override
  void mapToVariables(Solution solution, double [] poCoeffs) throws COptQuestException
  {
    if (problem.getObjective().IsMaximize())
      this.SetMaximize();
    else
      this.SetMinimize();

    if (auxVariables == null) return;

    for (COptQuestVariable aux : auxVariables)
    {
      OrBoundVariable selectorVariable = (OrBoundVariable)aux;
      this.clearRow(selectorVariable.getFirstVariableIndex()); // clear the selector's row
      // Only when no coefficients are supplied, the cleared row is refilled with the constraint
      // chosen by the selector's current value in the solution.
      if (poCoeffs == null)
      {
        // indexed by selector value
        setConstraintRow(selectorVariable.getConstraint((int)solution.getValue(selectorVariable)));
      }
    }
  }
} // OptFolioSolver
