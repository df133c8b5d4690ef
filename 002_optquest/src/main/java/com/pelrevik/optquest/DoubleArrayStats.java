/*
 * Computes descriptive statistics over arrays of doubles: mean, percentiles, shares of values on
 * one side of a threshold, sample variance and standard deviation, downside spread below a target
 * L, coefficient of variation, min and max. Most measures come as a pair: a form over the
 * inclusive index range lo..hi does the work, and a whole-array form passes 0 and length-1.
 * Derived measures call the base ones: deviations take square roots of variances, and ratios
 * divide a deviation by the mean or by L. Every method is static, keeps no state and leaves the
 * input array unchanged.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Collections;

class DoubleArrayStats
{
    static double mean(double arr[], int lo, int hi) {

        // Only a zero-length array is caught here; the range itself is summed inclusively and
        // divided by its element count.
        if ( arr.length == 0 )
            return 0.0;

        int n = hi - lo + 1;
        double m = 0.0;
        for ( int i = lo; i <= hi; )
            m += arr[i++];
        m /= n;

        return m;
    }

    static double mean(double arr[]) {

        return mean(arr, 0, arr.length-1);
    }


    static double median(double arr[]) {

        return percentile(arr, 0.5);
    }


    static double percentile(double arr[], int lo, int hi, double percentile) {

        // The range is copied into a list and sorted, so the caller's array keeps its order.
        ArrayList list = new ArrayList(hi - lo + 1);
        for ( int i = lo; i <= hi; i++ )
            list.add(new Double(arr[i]));

        Collections.sort(list);

        // The index is scaled over the n-1 gaps between sorted values. y is its
        // fractional part and weights the blend of the two neighbouring entries.
        double idx = percentile * (hi - lo + 1 - 1);
        // Subtracting 0.5 before rounding gives the floor of idx. For example, with five values
        // and percentile 0.3, idx is 1.2, lbIdx is 1 and y is 0.2, so the result is 0.8 of
        // sorted[1] plus 0.2 of sorted[2]. With percentile 0.5, idx is 2.0, lbIdx is 2 and y is 0,
        // so the middle value comes back exactly.
        int lbIdx = (int)Math.round(idx - 0.5);
        double y = idx - lbIdx;
        int ubIdx = lbIdx + 1;
        // Both neighbours are clamped into the copied list's 0..n-1, so a percentile of 0 or 1 lands on an end value
        // instead of falling off the list.
        if ( lbIdx < 0 ) lbIdx = 0;
        if ( lbIdx > hi - lo ) lbIdx = hi - lo;
        if ( ubIdx < 0 ) ubIdx = 0;
        if ( ubIdx > hi - lo ) ubIdx = hi - lo;

        Double lower = (Double)list.get(lbIdx);
        Double upper = (Double)list.get(ubIdx);
        double lVal = lower.doubleValue();
        double uVal = upper.doubleValue();
        double p = (1.0 - y)*lVal + y*uVal;

        return p;
    }


    static double percentile(double arr[], double percentile) {

        return percentile(arr, 0, arr.length-1, percentile);
    }


    static double proportionOf(double arr[], int lo, int hi, double value, boolean strict) {

        int count = 0;
        int n = hi - lo + 1;
        if ( n <= 0 )
            return 0.0;

        for ( int i = lo; i <= hi; i++ ) {
            // When strict is true, values greater than or equal to value are counted. Otherwise,
            // values less than or equal to value are counted.
            if ( strict ) {
                if ( arr[i] >= value )
                    count++;
            }
            else if ( arr[i] <= value )
                count++;
        }

        double p = (double)count / n;
        return p;
    }


    static double proportionOf(double arr[], double value, boolean strict) {

        return proportionOf(arr, 0, arr.length - 1, value, strict);
    }


    static double proportionAtLeast(double arr[], int lo, int hi, double cutoff) {

        int count = 0;
        int n = hi - lo + 1;
        if ( n <= 0 )
            return 0.0;

        for ( int i = lo; i <= hi; i++ ) {
            if ( arr[i] >= cutoff )
                count++;
        }

        double p = (double)count / n;
        return p;
    }


    static double proportionAtLeast(double arr[], double cutoff) {

        return proportionAtLeast(arr, 0, arr.length-1, cutoff);
    }


    static double stdDev(double arr[], int lo, int hi) {

        return Math.sqrt(variance(arr, lo, hi));
    }


    static double stdDev(double arr[]) {

        return stdDev(arr, 0, arr.length-1);
    }


    static double lowerDeviation(double arr[], double L) {

        // The shortcut variance formula can round to a tiny negative number, and Math.abs keeps
        // the square root from returning NaN.
        double d = Math.abs(variance(arr, L));
        return Math.sqrt(d);
    }


    static double variance(double arr[], int lo, int hi) {

        double sumsq = 0.0;
        double sum = 0.0;
        int n = hi - lo + 1;
        // A single value or an empty range gives 0 instead of dividing by n-1 = 0.
        if ( n <= 1 )
            return 0.0;

        for ( int i = lo; i <= hi; i++ ) {
            sumsq += arr[i] * arr[i];
            sum += arr[i];
        }

        // Uses the sum-of-squares shortcut for sample variance. For {1,2,3}, sumsq is 14 and sum
        // is 6, so (14 - 36/3) / 2 = 1.
        return (sumsq - sum * sum / n) / (n-1);
    }


    static double variance(double arr[]) {

        return variance(arr, 0, arr.length-1);
    }


    static double variance(double arr[], double deviation) {

        double sumsq = 0.0;
        double sum = 0.0;
        int n = arr.length;

        for ( int i = 0; i < n; i++ ) {
            sumsq += arr[i] * arr[i];
            sum += arr[i];
        }

        double v;

        if ( n <= 1 )
            v = 0.0;
        else
            v = n * (sumsq - sum * sum / n) / ((double) n * (n-1));

        return v;
    }


    /**
     * LowerPartialVariance: calculate lower partial variance
     */
    static double lowerPartialVariance(double arr[], int lo, int hi, double L) {

        double sumsq = 0.0;
        int n = hi - lo + 1;
        if ( n <= 1 )
            return 0.0;

        for ( int i = lo; i <= hi; i++ ) {
            // Only values below L add their squared shortfall, but every value counts in n. For
            // {1,4,6} with L=5, the sum is 16 + 1 = 17, divided by 2 gives 8.5.
            if ( arr[i] < L )
                sumsq += (L - arr[i])*(L - arr[i]);
        }

        return sumsq / (n-1);
    }


    static double lowerPartialVariance(double arr[], double deviation) {

        return lowerPartialVariance(arr, 0, arr.length-1, deviation);
    }


    static double lowerSemivariance(double arr[], int lo, int hi, double L) {

        double sumsq = 0.0;
        int n = hi - lo + 1;
        if ( n <= 1 )
            return 0.0;

        int count = 0;
        for ( int i = lo; i <= hi; i++ ) {
            // Unlike the partial variance, the divisor uses only the values below L. The same
            // {1,4,6} with L=5 gives 17 / (2-1) = 17.
            if ( arr[i] < L ) {
                sumsq += (L - arr[i])*(L - arr[i]);
                count++;
            }
        }

        // Fewer than two values below L leave no spread to estimate, so 0 is returned.
        if ( count <= 1 )
            return 0.0;

        sumsq /= (count-1);

        return sumsq;
    }


    static double lowerSemivariance(double arr[], double deviation) {

        return lowerSemivariance(arr, 0, arr.length-1, deviation);
    }


    static double lowerPartialDeviation(double arr[], int lo, int hi, double L) {

        return Math.sqrt(lowerPartialVariance(arr, lo, hi, L));
    }


    static double lowerPartialDeviation(double arr[], double L) {

        return lowerPartialDeviation(arr, 0, arr.length-1, L);
    }


    static double lowerSemideviation(double arr[], int lo, int hi, double L) {

        return Math.sqrt(lowerSemivariance(arr, lo, hi, L));
    }


    static double lowerSemideviation(double arr[], double L) {

        return lowerSemideviation(arr, 0, arr.length-1, L);
    }


    static double coefficientOfVariation(double arr[], int lo, int hi) {

        double M = mean(arr, lo, hi);
        // A mean that ExecutionContext.approxEqual treats as zero returns 0 rather than dividing
        // by a value close to zero.
        if ( ExecutionContext.approxEqual(M, 0.0) )
            return 0.0;
        else
            return stdDev(arr, lo, hi) / M;
    }


    static double coefficientOfVariation(double arr[]) {

        return coefficientOfVariation(arr, 0, arr.length-1);
    }


    static double lowerPartialDeviationRatio(double arr[], int lo, int hi, double L) {

        // The target L is the divisor here, so a zero target is guarded the same way the mean is
        // in coefficientOfVariation.
        if ( ExecutionContext.approxEqual(L, 0.0) )
            return 0.0;
        else
            return lowerPartialDeviation(arr, lo, hi, L) / L;
    }


    static double lowerPartialDeviationRatio(double arr[], double L) {

        return lowerPartialDeviationRatio(arr, 0, arr.length-1, L);
    }


    static double lowerSemideviationRatio(double arr[], int lo, int hi, double L) {

        if ( ExecutionContext.approxEqual(L, 0.0) )
            return 0.0;
        else
            return lowerSemideviation(arr, lo, hi, L) / L;
    }


    static double lowerSemideviationRatio(double arr[], double L) {

        return lowerSemideviationRatio(arr, 0, arr.length-1, L);
    }


    static double min(double arr[]) {

        return min(arr, 0, arr.length-1);
    }


    static double min(double arr[], int lo, int hi) {

        // An empty array returns 0.0. A non-empty array with an empty range returns the
        // Double.MAX_VALUE start value.
        if ( arr.length == 0 )
            return 0.0;

        double v = Double.MAX_VALUE;
        for ( int i = lo; i <= hi; i++ ) {
            if ( arr[i] < v )
                v = arr[i];
        }

        return v;
    }


    static double max(double arr[]) {

        return max(arr, 0, arr.length-1);
    }


    static double max(double arr[], int lo, int hi) {

        if ( arr.length == 0 )
            return 0.0;

        // The start value is -Double.MAX_VALUE, the most negative finite double, so the first
        // element in range always replaces it.
        double v = -Double.MAX_VALUE;
        for ( int i = lo; i <= hi; i++ ) {
            if ( arr[i] > v )
                v = arr[i];
        }

        return v;
    }
}
