package com.pelrevik.optquest.Math.LinearAlgebra;

/**
 * Singular value decomposition A = U*S*V' of a matrix; the work is done by commons-math3.
 */
public class SingularValueDecomposition {

	private final org.apache.commons.math3.linear.SingularValueDecomposition svd;

	public SingularValueDecomposition(Matrix Arg) {
		// The decomposition is computed once here; the getters read from it.
		svd = new org.apache.commons.math3.linear.SingularValueDecomposition(Arg.toRealMatrix());
	}

	/** Left singular vectors, one per column. */
	public Matrix getU() {
		// getData copies, so changing the returned Matrix leaves the decomposition as it is.
		return new Matrix(svd.getU().getData());
	}

	/** Singular values in decreasing order. */
	public double[] getSingularValues() {
		return svd.getSingularValues();
	}
}
