package com.pelrevik.optquest;

/**
 * Optimization that passes its evaluation and status callbacks on to a
 * <code>COptQuestOptimizationEvaluator</code>, for use from Python.
 */
public class COptQuestPythonOptimization extends COptQuestOptimization {
  /**
   * Receives every evaluation and status callback; the constructors never check it for null.
   */
  COptQuestOptimizationEvaluator evaluator;

  /**
   * Creates a Python Optimization object with no SearchParameters class object.
   * @param evaluator       receiver of the evaluation and status callbacks
   */
  public COptQuestPythonOptimization(COptQuestOptimizationEvaluator evaluator) {
    // Unlike the two-argument constructor, this one does not create an optimization driver.
    this.evaluator = evaluator;
  }

  /**
   * Creates a Python Optimization object with an associated SearchParameters
   * class object.
   * @param evaluator       receiver of the evaluation and status callbacks
   * @param params          search parameters of the optimization
   */
  public COptQuestPythonOptimization(COptQuestOptimizationEvaluator evaluator,
                                     COptQuestSearchParameters params) {
    this.evaluator = evaluator;
    this.optimization = new OptimizationDriver(this, params);
  }

  /**
   * Called by the optimizer to evaluate a solution. A null solution is passed
   * on as <code>NullEvaluate()</code>, any other as <code>Evaluate()</code>.
   * @param solution        solution to evaluate, may be null
   */
  @Override
  public void Evaluate(COptQuestSolution solution) {
    // A null solution is passed on as its own callback, so the evaluator never receives null in
    // Evaluate.
    if (solution == null) {
      this.evaluator.NullEvaluate();
    }
    else {
      evaluator.Evaluate(solution);
    }
  }

  /**
   * Called by the optimizer to report solution progress and optimizer status.
   * @param solution        current solution
   */
  @Override
  public void MonitorStatus(COptQuestSolution solution) {
    this.evaluator.MonitorStatus(solution);
  }
}
