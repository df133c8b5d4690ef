/*
 * Measures the great-circle separation of two [latitude, longitude] points given in degrees,
 * returning the central angle in degrees rather than a length. getGradient returns the partial
 * derivatives of that angle with respect to the first point's latitude and longitude, computed
 * from the coordinates alone. The class holds no state, so projection returns the same instance
 * and updateState has nothing to update.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.IKrigDistance;

public class COptQuestKrigSphericalDistance implements IKrigDistance {
    public COptQuestKrigSphericalDistance() {
    }

    public double getDistance(double[] x1, double[] x2) {
        double a = Math.toRadians(x1[0]);
        double b = Math.toRadians(x1[1]);
        double c = Math.toRadians(x2[0]);
        double d = Math.toRadians(x2[1]);

        double sinLat = Math.sin((c-a)/2);
        double sinLon = Math.sin((d-b)/2);
        double t = sinLat*sinLat +
                    Math.cos(a) * Math.cos(c) * (sinLon*sinLon);

        // Haversine form; e.g. (0,0) to (0,90) gives t = 0.5 and 2*atan2(0.707, 0.707) = 90
        // degrees.
        return Math.toDegrees(2*Math.atan2(Math.sqrt(t),Math.sqrt(1-t)));
    }

    public double[] getGradient(double[] x1, double[] x2, Double dist) {
        double a  = Math.toRadians(x1[0]);
        double a0 = Math.toRadians(x1[1]);
        double b  = Math.toRadians(x2[0]);
        double b0 = Math.toRadians(x2[1]);

        double da = -1*Math.sin(a)*Math.pow(Math.sin(.5*a0 - .5*b0),2)*Math.cos(b) + .5*Math.sin(1*a - 1*b);
        double den = Math.sqrt(Math.pow(Math.sin(.5*a - .5*b),2) + Math.pow(Math.sin(.5*a0 - .5*b0),2)*Math.cos(a)*Math.cos(b))*Math.sqrt(-Math.pow(Math.sin(.5*a - .5*b),2) - Math.pow(Math.sin(.5*a0 - .5*b0),2)*Math.cos(a)*Math.cos(b) + 1);

        // The denominator is sqrt(t)*sqrt(1-t), the derivative factor of 2*asin(sqrt t). It is
        // zero when the points coincide, which is why callers return early on a zero distance.
        da /= den;

        // db0 is the derivative with respect to a0, the longitude of x1; as a ratio of radians to
        // radians it holds equally in degrees.
        double db0 = 1*Math.sin(.5*a0 - .5*b0)*Math.cos(a)*Math.cos(b)*Math.cos(.5*a0 - .5*b0);
        den = Math.sqrt(Math.pow(Math.sin(.5*a - .5*b),2) + Math.pow(Math.sin(.5*a0 - .5*b0),2)*Math.cos(a)*Math.cos(b))*Math.sqrt(-Math.pow(Math.sin(.5*a - .5*b),2) - Math.pow(Math.sin(.5*a0 - .5*b0),2)*Math.cos(a)*Math.cos(b) + 1);

        db0 /= den;

        return new double[]{da, db0};
    }

    public double[][] getCurvature(double[] x, double[] x0, Double dist) {
        if (dist == null){
            dist = getDistance(x,x0);
        }
        return null;
    }

    public IKrigDistance getProjection(int[] projection){
        return this;
    }

    public void updateState(double[][] ptsDistance) {  }
}
