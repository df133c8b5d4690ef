/*
 * Computes descriptive statistics over a double array or over its inclusive index range f..l, and
 * each whole-array overload passes 0 and a.length-1 to the range form. Derived measures reuse each
 * other: the standard deviations are roots of the variances, and the coefficients divide those by
 * the range mean or by the target. Nothing here keeps state or reorders the input.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Collections;

class ArrayStatistics2 {
	
	
    static double sum(double[] a) {
		double total = 0.0;
		for (double s : a) {
			total += s;
		}
		return total;
	}

	/**
	 * Divides the sum of a[f..l] by l-f+1; only a fully empty array short-cuts to 0.0.
	 */
	static double mean(double[] a, int f, int l) {
		double avgVal = 0.0;
		if (a.length == 0)
			return 0.0;
		
		int num = (l-f)+1;
		for (int i=f; i<=l; i++) {
			avgVal += a[i];
		}
		return avgVal/num;
	}

	static double mean(double[] a) {
		return mean(a, 0, a.length-1);
	}
	
	static double median(double[] a, int f, int l) {
		return quantile(a, f, l, .5);
	}

	static double median(double[] a) {
		return quantile(a, .5);
	}
	
	/**
	 * Interpolates over a sorted copy of a[f..l]: n=(l-f)*q, m1=round(n-0.5), and r=n-m1 weights
	 * the next element m2. With four values and q=.5, n=1.5, m1=1 and r=0.5, so the second and
	 * third smallest are averaged; with five values n=2 and r=0, giving the middle value.
	 */
	static double quantile(double[] a, int f, int l, double q) {
		
		// sort array in ascending order
		
		double quantVal = 0.0;
		ArrayList<Double> a1 = new ArrayList<Double>(l-f+1);
		for (int i=f; i<=l; i++) {
			a1.add(a[i]);
		}
		Collections.sort(a1, null);
		
		double n = (l-f)*q;
		
		// compute upper and lower indexes into the sorted sublist

		int m1 = (int)Math.round(n - 0.5);
		double r = n - m1;
		int m2 = m1 + 1;
		
		// Clamping keeps both indexes inside the sublist; at q=1, m2 falls one past the end and is
		// pulled back onto m1, whose weight is then 1.
		if (m1 < 0)
			m1 = 0;
		if (m1 > l-f)
			m1 = l-f;
		if (m2 < 0)
			m2 = 0;
		if (m2 > l-f)
			m2 = l-f;
		
		quantVal = a1.get(m1)*(1.0-r) + (double)a1.get(m2)*r;
		
		return quantVal;
	}

	static double quantile(double[] a, double q) {
		return quantile(a, 0, a.length-1, q);
	}
	
	/**
	 * Counts with >= when bGreater is set and with <= otherwise, matching fractionAtOrAbove and
	 * fractionAtOrBelow; an empty range gives 0.0.
	 */
	static double proportion(double[] a, int f, int l, double trgt, boolean bGreater) {
		if (l-f+1 <= 0)
			return 0.0;
		int cnt = 0;
		for (int i=f; i<=l; i++) {
			if (bGreater) {
				if (a[i] >= trgt)
					cnt++;
			}
			else {
				if (a[i] <= trgt)
					cnt++;
			}
		}
		return (double)cnt/(double)(l-f+1);
	}
	
	static double proportion(double[] a, double trgt, boolean bGreater) {
		return proportion(a, 0, a.length-1, trgt, bGreater);
	}
	
	static double fractionAtOrAbove(double[] a, int f, int l, double trgt) {
		if (l-f+1 <= 0)
			return 0.0;
		int cnt = 0;
		for (int i=f; i<=l; i++) {
			if (a[i] >= trgt)
				cnt++;
		}
		return (double)cnt/(double)(l-f+1);
	}
	
	static double fractionAtOrAbove(double[] a, double trgt) {
		return fractionAtOrAbove(a, 0, a.length-1, trgt);
	}
	
	static double fractionAtOrBelow(double[] a, int f, int l, double trgt) {
		if (l-f+1 <= 0)
			return 0.0;
		int cnt = 0;
		for (int i=f; i<=l; i++) {
			if (a[i] <= trgt)
				cnt++;
		}
		return (double)cnt/(double)(l-f+1);
	}
	
	static double fractionAtOrBelow(double[] a, double trgt) {
		return fractionAtOrBelow(a, 0, a.length-1, trgt);
	}

	static double stdDev(double[] a, int f, int l) {
		return Math.sqrt(variance(a, f, l));
	}

	static double stdDev(double[] a) {
		return stdDev(a, 0, a.length-1);
	}
	
	
	
	/**
	 * Math.abs gives the root a non-negative argument, so a small negative variance from
	 * floating-point rounding yields a finite result rather than NaN.
	 */
	static double sampleStdDev(double[] a, double mean) {
		return Math.sqrt(Math.abs(variance(a, mean)));
	}
	
	/**
	 * One-pass sample variance, (Σx² − (Σx)²/n)/(n−1); for {1,2,3} this is (14 − 12)/2 = 1. Fewer
	 * than two values give 0.0.
	 */
	static double variance(double[] a, int f, int l) {

		double variance = 0.0;
		double sam = 0.0;
		double sams = 0.0;
		int numx = l-f+1;
		if (numx <= 1)
			return 0.0;
		for (int x=f; x<=l; x++) {
			sams += a[x] * a[x];
			sam += a[x];
		}
		variance = (sams - ((sam*sam)/numx))/(numx-1);
		return variance;
		
	}

	static double variance(double[] a) {
		return variance(a, 0, a.length-1);
	}	
	
	static double variance(double[] a, double mean) {
		int l = a.length;
		double variance = 0.0;
		double sam = 0.0;
		double sams = 0.0;
		for (int x=0; x<l; x++) {
			sams += a[x] * a[x];
			sam += a[x];
		}
		if (l <= 1)
			variance = 0;
		else 
			variance = ((l)*(sams - ((sam*sam)/l)))/((double) l*(l - 1));
		return variance;
	}

	/**
	 * Squares the shortfall of values strictly below target but divides by the whole range count
	 * minus one; for {1,5,9} with target 4, only 1 contributes, giving 9/2 = 4.5.
	 */
	static double semiVariance(double[] a, int f, int l, double target) {		
		double var = 0;
		int elct = l-f+1;
		if (elct <= 1)
			return 0;
		for (int i=f; i<=l; i++) {
			if (a[i] < target) {
				var+= (target-a[i])*(target-a[i]);
			}
		}
		return var / (elct - 1);
	}
	
	static double semiVariance(double[] a, double target) {
		return semiVariance(a, 0, a.length-1, target);
	}

	// variance of the values below target, divided by their count minus one
	static double downsideVariance(double[] a, int f, int l, double target) {
		
		double var = 0;
		int elct = l-f+1;
		if (elct <= 1)
			return 0;
		int elct2 = 0;
		for (int i=f; i<=l; i++) {
			if (a[i] < target) {
				var+= (target-a[i])*(target-a[i]);
				elct2++;
			}
		}
		// Divides by the below-target count minus one instead, so the same {1,5,9}, target 4 case
		// has a single such value and returns 0.
		if (elct2 <= 1)
			return 0;
		return var / (elct2 - 1);
	}
		
	static double downsideVariance(double[] a, double target) {
		return downsideVariance(a, 0, a.length-1, target);
	}
	
	/**
	 * Takes the root of semiVariance, whereas downsideDeviation takes the root of
	 * downsideVariance.
	 */
	static double downsideStdDev(double[] a, int f, int l, double target) {
		return Math.sqrt(semiVariance(a,f,l,target));
	}
	
	static double downsideStdDev(double[] a, double target) {
		return downsideStdDev(a, 0, a.length-1, target);
	}

	static double downsideDeviation(double[] a, int f, int l, double target) {
		return Math.sqrt(downsideVariance(a, f, l, target));
	}
	
	static double downsideDeviation(double[] a, double target) {
		return downsideDeviation(a, 0, a.length-1, target);
	}

	/**
	 * A target that CommonUtils.isNearlyEqual finds close to zero returns 0 instead of being
	 * divided by.
	 */
	static double downsideCoefficient(double[] a, int f, int l, double target) {
		if (CommonUtils.isNearlyEqual(target, 0)) 
			return 0;
		return downsideStdDev(a, f, l, target)/(target);
	}

	static double downsideCoefficient(double[] a, double target) {
		return downsideCoefficient(a, 0, a.length-1, target);
	}
	
	static double downsideDeviationRatio(double[] a, int f, int l, double target) {
	    if (CommonUtils.isNearlyEqual(target, 0))
	        return 0;
	    return (downsideDeviation(a, f, l, target) / (target));
	}

	static double downsideDeviationRatio(double[] a, double target) {
		return downsideDeviationRatio(a, 0, a.length-1, target);
	}

	static double coefficientOfVariation(double[] a, int f, int l) {
		double lmean = mean(a, f, l);
		if (CommonUtils.isNearlyEqual(lmean, 0)) 
			return 0;
		return stdDev(a, f, l)/lmean;
	}

	static double coefficientOfVariation(double[] a) {
		return coefficientOfVariation(a, 0, a.length-1);
	}
	
	/**
	 * An empty array returns 0; otherwise the Double.MAX_VALUE start is replaced by any smaller
	 * element.
	 */
	static double min(double[] a, int f, int l) {
		double tmpmin = Double.MAX_VALUE;
		if (a.length == 0)
			return 0;
		for (int i=f; i<=l; i++) {
			if (a[i] < tmpmin) {
				tmpmin = a[i];
			}
		}
		return tmpmin;
	}

	static double min(double[] a) {
		return min(a, 0, a.length-1);
	}

	static double max(double[] a, int f, int l) {
		double tmpmax = -Double.MAX_VALUE;
		if (a.length == 0)
			return 0;
		for (int i=f; i<=l; i++) {
			if (a[i] > tmpmax) {
				tmpmax = a[i];
			}
		}
		return tmpmax;
	}

	static double max(double[] a) {
		return max(a, 0, a.length-1);
	}
}
