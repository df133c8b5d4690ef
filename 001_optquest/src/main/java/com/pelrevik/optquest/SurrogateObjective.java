/*
 * Fits a CoKrigingModel to a population of solutions so that a solution can be scored from the
 * surrogate. Each variable is scaled into its bounds in the same way when fitting and when
 * evaluating, so the model always sees one consistent space. evaluate writes the prediction as the
 * objective value. evaluateWithVariance also passes back the standard error through a one-element
 * array.
 */
package com.pelrevik.optquest;

import java.util.List;

class SurrogateObjective extends COptQuestOptimization {
  List<COptQuestVariable> variables;
  COptQuestObjective objective;
  CoKrigingModel kriging;

  SurrogateObjective(List<COptQuestVariable> vars, COptQuestObjective obj, List<Solution> pop, double epsilon) throws COptQuestException {
    variables = vars;
    objective = obj;
    int n = pop.size();
    int k = vars.size();
    double[][] points = new double[n][k];
    double[] values = new double[n];
    // The population must be non-empty, because the starting range comes from the first solution.
    double yMin = pop.get(0).getObjectiveValue();
    double yMax = pop.get(0).getObjectiveValue();
    double[] noise = new double[n];
    for (int i = 0; i < n; ++i) {
      Solution x = pop.get(i);
      for (int j = 0; j < k; ++j) {
        COptQuestVariable var = vars.get(j);
        points[i][j] = this.normalize(x.getValue(var), var);
      }
      double y = x.getObjectiveValue();
      values[i] = y;
      if (y < yMin) {
        yMin = y;
      }
      if (y > yMax) {
        yMax = y;
      }
      // Uses the range seen so far, so earlier points get smaller noise; for example, values 5, 9,
      // 7 with epsilon 0.01 give noise 0, 0.04, 0.04.
      noise[i] = (yMax - yMin) * epsilon;
    }
    EuclideanDistance distance = new EuclideanDistance();
    // Exponent 1.5 and zero nugget, with the scale fitted to this population.
    PowerCovariance covariance = new PowerCovariance(points, values, distance, 1.5D, 0.0D);
    kriging = new CoKrigingModel(points, values, noise, covariance);
  }

  private double normalize(double v, COptQuestVariable var) {
    v -= var.GetLowerBound();
    double width = var.GetUpperBound() - var.GetLowerBound();
    // Bounds narrower than 1e-5 use width 1, so the variable is only shifted, not stretched. For
    // example, bounds 10..20 map 15 to 0.5.
    if (width < 1.0E-5D) {
      width = 1.0D;
    }
    return v / width;
  }

  public void evaluate(Solution sol) throws COptQuestException {
    int n = variables.size();
    double[] x = new double[n];
    for (int i = 0; i < n; ++i) {
      COptQuestVariable var = variables.get(i);
      x[i] = this.normalize(sol.getValue(var), var);
    }
    double y = kriging.interpolate(x);
    sol.setObjectiveValue(objective, y);
  }

  public void evaluateWithVariance(Solution sol, double[] var) throws COptQuestException {
    int n = variables.size();
    double[] x = new double[n];
    for (int i = 0; i < n; ++i) {
      COptQuestVariable v = variables.get(i);
      x[i] = this.normalize(sol.getValue(v), v);
    }
    // Mask 1 asks only for the standard error.
    KrigPrediction pred = kriging.predictDetailed(x, 1);
    double y = pred.getY();
    // Written into the caller's array, since Java passes parameters by value.
    var[0] = pred.getStandardError();
    sol.setObjectiveValue(objective, y);
  }
}
