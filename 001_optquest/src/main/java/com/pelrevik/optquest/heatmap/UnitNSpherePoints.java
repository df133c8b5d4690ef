/*
 * Builds nPoints unit-length direction vectors in nDims dimensions, choosing a method per
 * dimension count. The 3-D and higher cases draw from a Random seeded with 1, so every call with
 * the same arguments returns the same points.
 */
package com.pelrevik.optquest.heatmap;

import java.util.Random;

class UnitNSpherePoints {
	static double[][] Generate(int nDims, int nPoints) {
		switch (nDims) {
			case 1:
				return Generate1(nPoints);
			case 2:
				return Generate2(nPoints);
			case 3:
				return Generate3(nPoints);
			default:
				return GenerateN(nDims, nPoints);
		}
	}
	
	/**
	 * Points alternate starting at -1: index 0 gives 2*0 - 1 = -1, index 1 gives +1.
	 */
	private static double[][] Generate1(int nPoints) {
		double[][] x = new double[nPoints][1];
		for (int iPoint = 0; iPoint < nPoints; ++iPoint) {
			x[iPoint][0] = 2*(iPoint % 2) - 1;
		}
		return x;
	}

	/**
	 * Places points at equal angles around the unit circle; nPoints = 4 gives (1,0), (0,1),
	 * (-1,0), (0,-1).
	 */
	private static double[][] Generate2(int nPoints) {
		double[][] x = new double[nPoints][2];
		for (int iPoint = 0; iPoint < nPoints; ++iPoint) {
			double theta = 2*Math.PI*iPoint/nPoints;
			x[iPoint][0] = Math.cos(theta);
			x[iPoint][1] = Math.sin(theta);
		}
		return x;
	}
	
	private static double[][] Generate3(int nPoints) {
		Random rng = new Random(1);
		double[][] x = new double[nPoints][3];
		for (int iPoint = 0; iPoint < nPoints; ++iPoint) {
			double theta = 2*Math.PI*rng.nextDouble();
			// Taking phi as acos of a uniform value in [-1, 1] makes cos(phi) uniform, which
			// spreads points evenly over the sphere's surface instead of crowding the poles.
			double phi = Math.acos(2*rng.nextDouble() - 1);
			x[iPoint][0] = Math.cos(theta) * Math.sin(phi);
			x[iPoint][1] = Math.sin(theta) * Math.sin(phi);
			x[iPoint][2] = Math.cos(phi);
		}
		return x;
	}
	
	private static double[][] GenerateN(int nDims, int nPoints) {
		Random rng = new Random(1);
		double[][] x = new double[nPoints][nDims];
		for (int iPoint = 0; iPoint < nPoints; ++iPoint) {
			double norm;
			do {
				norm = 0;
				for (int iDim = 0; iDim < nDims; ++iDim) {
					x[iPoint][iDim] = rng.nextGaussian();
					norm += Math.pow(x[iPoint][iDim], 2);
				}
				norm = Math.sqrt(norm);
			} while (norm < 1e-4);
			
			for (int iDim = 0; iDim < nDims; ++iDim) {
				x[iPoint][iDim] /= norm;
			}
		}
		return x;
	}
}
