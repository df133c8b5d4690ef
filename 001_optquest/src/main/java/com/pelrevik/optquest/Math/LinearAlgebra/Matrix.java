package com.pelrevik.optquest.Math.LinearAlgebra;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Dense real matrix backed by a two-dimensional array; the numerical work is done by commons-math3.
 */
public class Matrix {

	/** Row-major entries, held by reference. */
	private final double[][] A;

	/**
	 * Wraps the array without copying it, so changes through getArray() reach the matrix.
	 */
	public Matrix(double[][] A) {
		this.A = A;
	}

	/** The array of entries itself, not a copy. */
	public double[][] getArray() {
		return A;
	}

	public Matrix transpose() {
		// getData returns a copy, so the transpose shares no array with this matrix.
		return new Matrix(toRealMatrix().transpose().getData());
	}

	/**
	 * The least squares solution of A*X = B, by the pseudo-inverse, so that a rank-deficient A (such
	 * as the all-zero first column of the regression data) still gives an answer.
	 */
	public Matrix solve(Matrix B) {
		// The SVD solver gives the least squares answer for a singular or non-square A instead of
		// failing. B must have as many rows as A.
		return new Matrix(new org.apache.commons.math3.linear.SingularValueDecomposition(toRealMatrix()).getSolver()
				.solve(B.toRealMatrix()).getData());
	}

	/** Inverse of a square matrix, or the pseudo-inverse by least squares of a rectangular one. */
	public Matrix inverse() {
		// The identity has A.length rows to match A, so for an m x n A the result is n x m.
		return solve(new Matrix(MatrixUtils.createRealIdentityMatrix(A.length).getData()));
	}

	/** A commons-math3 view of the same array. */
	RealMatrix toRealMatrix() {
		// copyArray is false: the view shares A, so no copy is made on each call.
		return new Array2DRowRealMatrix(A, false);
	}
}
