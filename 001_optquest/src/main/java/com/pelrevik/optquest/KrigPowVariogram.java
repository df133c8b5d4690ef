/*
 * Power-law variogram: nugget plus alpha times the distance raised to beta, over a pluggable
 * distance. The fitting constructor estimates alpha by least squares from every pair of sample
 * points. Both constructors square the nugget argument.
 */
package com.pelrevik.optquest;

public class KrigPowVariogram implements IKrigVariogram {
    private double alpha;
    private double beta;
    private double nugget;
    private IKrigDistance dist;

    KrigPowVariogram(double alphain, IKrigDistance distin,
            double betain, double nuggetin) {
        alpha = alphain;
        beta = betain;
        // The argument is squared, so 0.1 gives a stored nugget of 0.01.
        nugget = nuggetin * nuggetin;
        dist = distin;
    }

    
    public KrigPowVariogram(double x[][], double y[],
                             IKrigDistance distin, double betain, double nuggetin) throws COptQuestException {
        if(x.length != y.length) {
            throw new COptQuestException( -10000,
                    "Parameter x and y need to"+
                            " be the same length");
        }
        beta = betain;
        nugget = nuggetin * nuggetin;
        dist = distin;

        double num = 0;
        double denom = 0;

        double r;
        // Pairs run with i < j, so each unordered pair counts once. Alpha is the through-origin
        // least-squares slope of the semivariance, minus nugget, against r^beta. For example,
        // points 2 apart with beta 1.5 give r ≈ 2.828; a y difference of 2 gives semivariance 2,
        // so alpha = 2.828·2/8 ≈ 0.707.
        for(int i=0; i < x.length; i++) {
            for(int j=i+1; j<x.length; j++) {
                r = dist.getDistance(x[i], x[j]);
                // Clamping to zero keeps pow from returning NaN for a negative distance and a
                // fractional beta.
                r = Math.pow(Math.max(0,r), beta);
                num += (r * (0.5 * (y[i]-y[j]) * (y[i]-y[j])
                               - nugget));
                denom += (r*r);
            }
        }
       // A zero sum, as with fewer than two points or all y equal with no nugget, falls back to
       // alpha 1.
       if(num == 0 || denom == 0)
           alpha = 1.0;
        else
            alpha = (num / denom);
    }

    
    @Override
    public double getCovariance(double v1[], double v2[]) throws COptQuestException {
        return nugget + alpha * (
                        Math.pow(Math.max(0,dist.getDistance(v1,v2)), beta));
    }
}
