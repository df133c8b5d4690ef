/*
 * Builds n unit-length direction vectors for a given dimension count. A line gets alternating ±1
 * and a circle gets evenly spaced angles. A sphere or higher-dimensional sphere gets random
 * directions from a generator seeded with 1, so repeated calls return identical sets.
 */
package com.pelrevik.optquest.heatmap;

import java.util.Random;

class PointSetGenerator {
	
	static double[][] generate(int dimensions, int n) {
		switch(dimensions) {
		case 1:
			return generateLine(n);
		case 2:
			return generateCircle(n);
		case 3:
			return generateSphere(n);
		default:
			return generateRandomDirections(dimensions, n);
		}
	}
	
	private static double[][] generateLine(int n) {
		double[][] x = new double[n][1];
		for (int i=0; i<n; i++) {
			// Even i gives -1 and odd i gives +1.
			x[i][0] = 2.*(i%2)-1.;
		}
		return x;
	}
	
	private static double[][] generateCircle(int n) {
		double[][] x = new double[n][2];
		for (int i=0; i<n; i++) {
			// n = 4 yields (1,0), (0,1), (-1,0), (0,-1), up to rounding.
			double angle = 2*Math.PI*i/n;
			x[i][0] = Math.cos(angle);
			x[i][1] = Math.sin(angle);
		}
		return x;
	}
	
	private static double[][] generateSphere(int n) {
		Random g = new Random(1);
		double[][] x = new double[n][3];
		for (int i=0; i<n; i++) {
			double lat = Math.PI * 2 * g.nextDouble();
			// Taking acos of a uniform value in [-1, 1] makes this angle's cosine uniform, which
			// spreads points evenly over the sphere instead of bunching them at the poles.
			double lon = Math.acos(2 * g.nextDouble() - 1);
			x[i][0] = Math.cos(lat) * Math.sin(lon);
			x[i][1] = Math.sin(lat) * Math.sin(lon);
			x[i][2] = Math.cos(lon);
		}
		return x;
	}
	
	private static double[][] generateRandomDirections(int dimensions, int n) {
		Random g = new Random(1);
		double[][] x = new double[n][dimensions];
		for (int i=0; i<n; i++) {
			while (true) {
				double r = 0;
				for (int j=0; j<dimensions; j++) {
					// Normalized Gaussian vectors point in uniformly distributed directions.
					x[i][j] = g.nextGaussian();
					r += Math.pow(x[i][j], 2.);
				}
				r = Math.sqrt(r);
				// redraw vectors too short to normalize safely
				if (r < 0.0001)
					continue;
				for (int j=0; j<dimensions; j++) {
					x[i][j] = x[i][j] / r;
				}
				break;
			}
		}
		return x;
	}
}
