/*
 * Measures plain Euclidean distance between two points and gives its gradient with respect to the
 * first point; projection returns the same object and state updates do nothing.
 */
package com.pelrevik.optquest;

class EuclideanDistance implements IKrigDistance {

  @Override
  public double getDistance(double[] a, double[] b) {
    double sum = 0.0D;
    // The loop length comes from a, so b must be at least as long.
    for (int i = 0; i < a.length; ++i) {
      double d = a[i] - b[i];
      sum = MultiplyAddHelper.multiplyAdd(d, d, sum);
    }
    return Math.sqrt(sum);
  }

  @Override
  public double[] getGradient(double[] a, double[] b, Double dist) {
    if (dist == null) {
      dist = getDistance(a, b);
    }
    double[] grad = new double[a.length];
    for (int i = 0; i < a.length; ++i) {
      // Gives a unit vector from b toward a, for example a = (3, 4) and b = (0, 0) give distance 5
      // and gradient (0.6, 0.8). Coincident points give zeros instead of dividing by zero.
      grad[i] = dist == 0.0D ? 0.0D : (a[i] - b[i]) / dist;
    }
    return grad;
  }

  @Override
  public double[][] getCurvature(double[] a, double[] b, Double dist) {
    if (dist == null) {
      dist = getDistance(a, b);
    }
    return null;
  }

  @Override
  public IKrigDistance getProjection(int[] indices) {
    return this;
  }

  @Override
  public void updateState(double[][] pop) {}
}
