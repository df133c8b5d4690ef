/*
 * Power-law covariance nugget + scale·d^exponent over a pluggable distance. The scale is either
 * given directly or fitted by least squares to differences between values. evaluate returns only
 * the raw distance, so callers compute it once and pass it to evaluateWeighted and evaluateVector.
 */
package com.pelrevik.optquest;

public class PowerCovariance implements Evaluator {

  private double scale;
  private double exponent;
  private double nugget;
  private IKrigDistance metric;

  PowerCovariance(double scale, IKrigDistance metric, double exponent, double isoNugget) {
    this.scale = scale;
    this.exponent = exponent;
    // Stored squared, so isoNugget 0.1 adds 0.01 to every covariance.
    nugget = isoNugget * isoNugget;
    this.metric = metric;
  }

  public PowerCovariance(double[][] allPoints, double[] allValues, IKrigDistance metric, double exponent, double isoNugget) throws COptQuestException {
    this(allPoints, allValues, allPoints, allValues, metric, exponent, isoNugget);
  }

  public PowerCovariance(double[][] points1, double[] values1, double[][] points2, double[] values2, IKrigDistance metric, double exponent, double isoNugget) throws COptQuestException {
    if (points1.length != values1.length) {
      throw new COptQuestException(-10000, "Parameter x1 and y1 need to be the same length");
    }
    if (points2.length != values2.length) {
      throw new COptQuestException(-10000, "Parameter x2 and y2 need to be the same length");
    }
    this.exponent = exponent;
    nugget = isoNugget * isoNugget;
    this.metric = metric;
    // Least-squares fit of the scale against the half squared differences of the values.
    double num = 0.0D;
    double denom = 0.0D;
    for (int i = 0; i < points1.length; ++i) {
      for (int j = 0; j < points2.length; ++j) {
        // Negative distances are clamped to zero before raising to the power.
        double cov = Math.pow(Math.max(0.0D, metric.getDistance(points1[i], points2[j])), exponent);
        double diff = values1[i] - values2[j];
        // Fits half the squared difference minus the nugget against scale·d^p; for example, one
        // pair at distance 1 with values differing by 2 gives num 2, denom 1 and scale 2.
        // Same-point pairs add nothing, because their distance term is 0.
        num += cov * (0.5D * diff * diff - nugget);
        denom += cov * cov;
      }
    }
    if (num != 0.0D && denom != 0.0D) {
      scale = num / denom;
    } else {
      scale = 1.0D;
    }
  }

  @Override
  public double evaluate(double[] a, double[] b) {
    return metric.getDistance(a, b);
  }

  @Override
  public double evaluateWeighted(double[] a, double[] b, Double distance) {
    if (distance == null) {
      distance = evaluate(a, b);
    }
    return nugget + scale * Math.pow(Math.max(0.0D, (double) distance), exponent);
  }

  @Override
  public double[] evaluateVector(double[] a, double[] b, Double distance) {
    if (distance == null) {
      distance = evaluate(a, b);
    }
    // Derivative of scale·d^p is scale·p·d^(p−1); it is multiplied by the distance gradient for
    // the chain rule.
    double value = scale * exponent * Math.pow(distance, exponent - 1.0D);
    double[] vec = metric.getGradient(a, b, distance);
    for (int i = 0; i < vec.length; ++i) {
      vec[i] *= value;
    }
    return vec;
  }

  @Override
  public double[][] evaluateMatrix(double[] a, double[] b, Double distance) {
    if (distance == null) {
      distance = evaluate(a, b);
    }
    return null;
  }
}
