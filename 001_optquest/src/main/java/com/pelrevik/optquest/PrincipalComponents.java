/*
 * Computes principal components of data laid out one variable per row and one observation per
 * column. It builds the symmetric covariance matrix, using a Welford accumulator for each diagonal
 * variance and a pairwise accumulator for each upper-triangle covariance mirrored below, then
 * decomposes it by singular value decomposition. All work happens in the constructor, and the
 * getters return the stored arrays themselves.
 */
package com.pelrevik.optquest;

import com.pelrevik.optquest.Math.LinearAlgebra.Matrix;
import com.pelrevik.optquest.Math.LinearAlgebra.SingularValueDecomposition;

public class PrincipalComponents {
	double eigenValues[] = null;
	double eigenVectors[][] = null;

	// Observations are one per column
	public PrincipalComponents(double observation[][]) {
		int nVariables = observation.length;
		// The observation count is read from the first row, so at least one row is required.
		int nObservations = observation[0].length;

		double covariance[][] = new double[nVariables][nVariables];
		for (int i = 0; i < nVariables; ++i) {
			COptQuestWelfordAccumulator stats = new COptQuestWelfordAccumulator();

			for (int j = 0; j < nObservations; ++j) {
				stats.update(observation[i][j]);
			}
			covariance[i][i] = stats.getVar();

			for (int j = i + 1; j < nVariables; ++j) {
				COptQuestCovarianceAccumulator cov = new COptQuestCovarianceAccumulator();
				for (int k = 0; k < nObservations; ++k) {
					cov.update(observation[i][k], observation[j][k]);
				}
				covariance[i][j] = covariance[j][i] = cov.getCovar();
			}
		}

		SingularValueDecomposition svd = new SingularValueDecomposition(
				new Matrix(covariance));

		eigenValues = svd.getSingularValues();
		eigenVectors = svd.getU().getArray();
	}

	public double[] getEigenValues() {
		return eigenValues;
	}

	public double[][] getEigenVectors() {
		return eigenVectors;
	}
}
