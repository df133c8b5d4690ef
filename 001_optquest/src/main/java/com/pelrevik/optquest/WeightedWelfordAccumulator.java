package com.pelrevik.optquest;

/**
 * An efficient (numerically stable) class for calculating the weighted mean and variance of a stream of values
 * 
 */
class WeightedWelfordAccumulator  {

    int n;
    double wS;
    double wS2;
    double m;
    double wV;

    WeightedWelfordAccumulator()
    {
        n=0;
        wS=0;
        wS2=0;
        m=0;
        wV=0;
    }

    void update( double x)
    {
        update( x, 1.0);
    }

    /**
     * A weighted Welford step. For example, x = 2 and then x = 4, each with weight 1, give m = 2
     * and then m = 3, with wV = 0 + 1 * 2 * 1 = 2.
     */
    void update(double x, double w)
    {
        n++; wS+=w; wS2+=w*w;
        double mtmp=m;
        m=mtmp+(w/wS) * (x-mtmp);
        wV=wV+w * (x-mtmp)*(x-m);
    }

    double getN()
    {
        return n;
    }

    double getMean()
    {
        return m;
    }

    double getVar()
    {
        // This is the population variance. Before the first update wS is 0, so the result is NaN.
        return wV/wS;
    }

    double getFVar(){ 
        // Frequency-weight variance; for the example above this is 2 / (2 - 1) = 2.
        return wV/(wS-1);
    }

    double getRVar()
    { 
        // Reliability-weight variance. With two unit weights the divisor is 2 - 2/2 = 1.
        return wV/(wS-wS2/wS); 
    }
}
