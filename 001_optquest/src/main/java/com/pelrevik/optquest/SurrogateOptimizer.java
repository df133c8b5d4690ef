/*
 * Runs an inner optimization that copies the user model's variables, constraints, string
 * constraints and requirements, adds its own objective with the same direction, and scores
 * candidates through a SurrogateObjective. Calls must go setup, then buildSurrogate, then
 * optimization, because Evaluate uses the surrogate, which stays null until it is built. tolerance
 * is read only in buildSurrogate, so setTolerance must come before it to take effect.
 */
package com.pelrevik.optquest;

import java.util.List;

class SurrogateOptimizer extends COptQuestOptimization {
  private SurrogateObjective surrogate = null;
  private UserModelData problem;
  private List<Solution> seeds;
  private COptQuestUserControlledObjective objective;
  private double tolerance = 0.1D;

  SurrogateOptimizer(COptQuestSearchParameters params, int licenseId) throws COptQuestException {
    super(params);
    // The second argument is stored as the license ID.
    this.SetLicenseID(licenseId);
    // Iteration and time limits are applied only when they are positive.
    if (params.KRIG_MAX_ITER > 0) {
      this.SetMaximumIterations(params.KRIG_MAX_ITER);
    }
    if (params.KRIG_MAX_TIME > 0) {
      this.SetMaximumTime(params.KRIG_MAX_TIME);
    }
  }

  void setup(UserModelData engine, List<Solution> archive) throws COptQuestException {
    problem = engine;
    seeds = archive;
    java.util.Iterator iterator = engine.getVariables().iterator();
    while (iterator.hasNext()) {
      COptQuestVariable variable = (COptQuestVariable) iterator.next();
      AddVariable(variable);
    }
    iterator = engine.getConstraints().iterator();
    while (iterator.hasNext()) {
      COptQuestConstraint constraint = (COptQuestConstraint) iterator.next();
      AddConstraint(constraint);
    }
    iterator = engine.getStringConstraints().iterator();
    while (iterator.hasNext()) {
      COptQuestStringConstraint stringConstraint = (COptQuestStringConstraint) iterator.next();
      // String constraints are rebuilt from their name and equation, while the others are added as
      // the same objects.
      AddConstraint(new COptQuestStringConstraint(stringConstraint.GetName(), stringConstraint.GetEquation()));
    }
    iterator = engine.getRequirements().iterator();
    while (iterator.hasNext()) {
      COptQuestRequirement requirement = (COptQuestRequirement) iterator.next();
      AddRequirement(requirement);
    }
    objective = new COptQuestUserControlledObjective();
    if (engine.getObjective().IsMinimize()) {
      objective.SetMinimize();
    } else {
      objective.SetMaximize();
    }
    AddObjective(objective);
  }

  void buildSurrogate() throws COptQuestException {
    // Fits only the decision variables, while setup added every variable; the tolerance scales the
    // per-point noise.
    surrogate = new SurrogateObjective(problem.getDecisionVariables(), objective, seeds, tolerance);
  }

  @Override
  public void Evaluate(COptQuestSolution sol) throws COptQuestException {
    // Writes the surrogate prediction into the wrapped solution in place of a real evaluation.
    surrogate.evaluate(sol.getSolution());
  }

  public void setTolerance(double eps) {
    tolerance = eps;
  }
}
