package com.pelrevik.optquest;

/**
 * Immutable result of CoKrigingModel.predictDetailed: the interpolated value, its standard error,
 * the norm of the gradient and the derivative term. Values that the mask did not ask for are 0.
 */
public class KrigPrediction {
    private final double y;
    private final double standardError;
    private final double gradient;
    private final double hessian;

    /**
     * Package-private and all fields final: predictions are created only in this package and never
     * change afterwards.
     */
    KrigPrediction(double yin, double standardErrorin, double gradientin, double hessianin) {
        y = yin;
        standardError = standardErrorin;
        gradient = gradientin;
        hessian = hessianin;
    }

    public double getY() {
        return y;
    }

    public double getStandardError() {
        return standardError;
    }

    public double getGradient() {
        return gradient;
    }

    public double getHessian() {
        return hessian;
    }
}
