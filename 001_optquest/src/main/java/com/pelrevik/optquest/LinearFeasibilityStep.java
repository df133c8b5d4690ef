/*
 * Uses a LinearSolver on the engine context to build solutions directly for linear problems,
 * offering each to tryAccept with a move tag that marks which path made it. Each method renumbers
 * the constraints before creating its solver. runInitialization runs only for linear problems. It
 * fails with status 12 and error -1201 when the problem is not solved, and marks the context
 * converged when the seed is accepted and OverPivots is false. generate runs only without design
 * or permutation variables and with a linear objective.
 */
package com.pelrevik.optquest;

class LinearFeasibilityStep extends SolutionGenerator {

  LinearFeasibilityStep(CommonUtils engine, double threshold) {
    super(engine, threshold);
  }

  @Override
  protected boolean hasMoreCandidates() {
    return context.isLinearProblem();
  }

  void runInitialization() throws COptQuestException {
    if (!hasMoreCandidates()) {
      return;
    }
    context.renumberConstraints();
    LinearSolver solver = new LinearSolver(context);
    solver.initialize();
    Solution seed = new Solution(context);
    solver.runSolver(seed);
    if (!solver.isSolved()) {
      // Records status 12 on the context before raising the error.
      context.updateStatus(12);
      throw new COptQuestException(-1201);
    }
    seed.setTag(new SearchMove(50));
    // Convergence is set only when the seed is accepted and OverPivots is false.
    if (tryAccept(seed) && !solver.OverPivots()) {
      context.converged = true;
    }
  }

  /**
   * Fixes the given coordinates with a zero integer gap. The slack argument becomes the move tag,
   * and an unsolved result is silently dropped.
   */
  void evaluatePoint(double[] coords, int slack) throws COptQuestException {
    context.renumberConstraints();
    LinearSolver solver = new LinearSolver(context);
    solver.applyValues(coords);
    solver.SetIPPercentageGap(0.0D);
    Solution candidate = new Solution(context);
    solver.runSolver(candidate);
    if (solver.isSolved()) {
      candidate.setTag(new SearchMove(slack));
      tryAccept(candidate);
    }
  }

  @Override
  public void generate() throws COptQuestException {
    if (!usesLinearSolver(context)) {
      return;
    }
    context.renumberConstraints();
    LinearSolver solver = new LinearSolver(context);
    solver.initialize();
    Solution candidate = new Solution(context);
    solver.runSolver(candidate);
    if (solver.isSolved()) {
      candidate.setTag(new SearchMove(27));
      tryAccept(candidate);
    }
  }

  private boolean usesLinearSolver(CommonUtils engine) {
    return !variableSet.hasDesignVariables() && !variableSet.hasPermutationVariables() && engine.getObjective().IsLinear();
  }
}
