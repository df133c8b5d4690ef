package com.pelrevik.optquest;

/**
 * <p>An interface for the distance function used by kriging.
 *
 */
public interface IKrigDistance
{
	/**
	 * Calculates distance between two points.
	 *
	 * @return distance between <code>x</code> and <code>y</code>
	 */
	public double getDistance(double[] x, double[] y);
	
	/**
	 * Calculates gradient at given point.
	 *
	 * @return gradient at <code>x</code>
	 */
	public double[] getGradient(double[] x, double[] mu, Double neglambda);
	
	/**
	 * Calculates curvature at given point.
	 */
	public double[][] getCurvature(double[] x, double[] mu, Double neglambda);
	
	/**
	 * <p>Updates the state of the distance function with new state.
	 */
	public void updateState(double[][] states);
	
	/**
	 * Get projected version with specified number of dimensions.
	 *
	 * @param dindexPart dindex in original space of projected coordinates
	 * @throws COptQuestException 
	 */
	public IKrigDistance getProjection(int[] dindexPart) throws COptQuestException;
}
