package com.pelrevik.optquest;

/** Interface for variogram models of data. The variogram model gives
 * covariances between data points as a function of their positions.
 */
interface IKrigVariogram
{
   /** Return the covariance between two points p0 and p1.
    * @param p0 first point
    * @param p1 second point
    * @return interpolating covariance 
    */
   double getCovariance(double[] p0, double[] p1) throws COptQuestException;
}
