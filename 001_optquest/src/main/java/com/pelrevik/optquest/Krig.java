package com.pelrevik.optquest;

import com.pelrevik.optquest.Math.LinearAlgebra.Matrix;

/**
 * Kriging implements a simple kriging model of data, allowing the prediction
 * of values at other points.
 */
public class Krig
{
   // Inversion-related variables
   private double x[][], y[], err[];
   /**
    * x, y and err are kept by reference, so changing them from outside after construction makes
    * the model inconsistent.
    */
   private IKrigVariogram variogram;
   private int nPoints;
   private int nDim;
   private Matrix matCov;
   private LUDecomposition LU;

   // Vector for interpolation on the inverted kriging data
   private double vecYinv[];

   // Standard error statistics on the kriging data.
   private Double meanSE, maxSE, meanKSE, maxKSE;

   /** Construct a kriging model given x and y coordinates of measurement
    * data and a variogram describing the structure of correlation between
    * the values of the independent variable. A good default value of "errin"
    * is just a vector of 0.0's, if the y results are known to a high precision.
    * @param xin Array of independent dimension coordinates
    * @param yin Array of dependent variable values
    * @param errin Array of errors or standard deviations for each est. variable
    * @param variogramin Variogram model
    * @throws COptQuestException 
    */
   public Krig(double[][] xin, double[] yin, double[] errin, IKrigVariogram variogramin) throws COptQuestException
   {
      // Copy references to input data
      x = xin;
      y = yin;
      err = errin;
      this.nPoints = x.length;
      // At least one point is required, since x[0] is read to get the dimension.
      nDim = x[0].length;
      variogram = variogramin;

      // Build the covariance matrix based on covariance between 
      // independent points
      matCov = new Matrix(new double[this.nPoints+1][this.nPoints+1]);
      double vecY[] = new double[this.nPoints+1];

      // Symmetric covariance
      for (int i=0;i < this.nPoints;i++)
      {
         vecY[i] = yin[i];
         for (int j=i;j < this.nPoints;j++)
            matCov.getArray()[i][j] = matCov.getArray()[j][i] = variogram.getCovariance(x[i],x[j]);
         // The ones in the last row and column enforce that the interpolation weights sum to one.
         matCov.getArray()[i][this.nPoints] = matCov.getArray()[this.nPoints][i] = 1.0;
      }
      vecY[this.nPoints] = matCov.getArray()[this.nPoints][this.nPoints] = 0.0;

      // Deduct error influence from diagonal elements
      for (int i=0;i < this.nPoints;i++)
         matCov.getArray()[i][i] -= errin[i]*errin[i];

      // Invert the covariance matrix using the y vector as
      // input to get the interpolation vector
      LU = new LUDecomposition(matCov.getArray());
      // vecYinv has nPoints+1 entries, and its last entry goes with the constraint row.
      vecYinv = LU.solve(vecY);

      // Add back the error influence
      for (int i=0;i < this.nPoints;i++)
         matCov.getArray()[i][i] += errin[i]*errin[i];
   }

   /** Interpolate to an arbitrary output nD point and return an interpolated
    * value at that point. Internally this uses the inverse vector to perform
    * the interpolation.
    * @param xout Abscissa of point for output
    * @param vecCov Preallocated work array for performing the interpolation
    * @throws COptQuestException 
    * @return the interpolated value
    */
   private double interpolate(double[] xout, double[] vecCov) throws COptQuestException
   {
      // Fill the appropriate vector
      for (int i=0;i < nPoints;i++)
         vecCov[i] = variogram.getCovariance(xout,x[i]);
      // The constant 1 pairs with the Lagrange entry of vecYinv.
      vecCov[nPoints] = 1.0;

      // Calculate the interpolated estimate
      double interpout = 0;
      // vecCov must have at least nPoints+1 entries. It is filled here and may be read by the
      // caller afterwards.
      for (int i=0;i <= nPoints;i++)
         interpout += vecYinv[i]*vecCov[i];

      return interpout;
   }

   /** Interpolate to an arbitrary output nD point and return an interpolated
    * value at that point. Internally this uses the inverse vector to perform
    * the interpolation.
    * @param xout Abscissa of point for output
    * @throws COptQuestException if input is the wrong size or problem with variogram function.
    * @return the interpolated value
    */
   public double interpolate(double[] xout) throws COptQuestException
   {
      if (xout.length != nDim)
         throw new COptQuestException(-10000, "Parameter xout is the wrong size.");
      return interpolate(xout,new double[nPoints+1]);
   }

   /** Interpolate to an arbitrary output nD point and return an interpolated
    * value at that point, plus an error estimate. The error estimate is
    * based on the forward covariance function.
    * @param xout Abscissa of point for output
    * @throws COptQuestException 
    * @return the interpolated value and its error estimate
    */
   public KrigResult interpolateAndGetError(double[] xout) throws COptQuestException
   {
      if (xout.length != nDim)
         throw new COptQuestException(-10000, "Parameter xout is the wrong size.");

      double []vecCov = new double[nPoints+1];
      double interpout = interpolate(xout,vecCov);

      // Compute covariance (direct covariance of vector) 
      // The system is solved with the error-adjusted LU built in the constructor.
      double []vecCovInv = LU.solve(vecCov);

      // Error estimate is the dot product of these two vectors
      double errout = 0;
      for (int i=0;i <= nPoints;i++)
         errout += vecCovInv[i]*vecCov[i];

      // Rounding can make the quadratic form slightly negative, so it is clamped to 0 before
      // taking the square root.
      errout = Math.sqrt(Math.max(0,errout));

      // Build the result object to hold the interpolation and error estimate
      return new KrigResult(interpout,errout);
   }

   /** Cross-validate the data using the forward covariance matrix of points.
    * For each point, an estimate for the dependent variable is made with that
    * point's row/column dropped from the inverted covariance matrix. By looping
    * over all of the points, one can compute an RMS error for the interpolator.
    * @throws COptQuestException 
    */
   public double computeCrossValidation() throws COptQuestException
   {
      // Working arrays
      int p[] = new int[nPoints];
      double workspace[] = new double[nPoints+1];

      // Accumulates the squared residuals
      COptQuestWelfordAccumulator wResidual = new COptQuestWelfordAccumulator();

      // Invert the model
      double matCovInv[][] = matCov.inverse().getArray();

      // Loop over vertices
      for (int is=0;is < nPoints;is++)
         if (matCovInv[is][is] != 0.0)
         {
            // Make the picker be p[i]
            int ip = 0;
            for (int js=0;js < nPoints;js++)
               if (is != js)
                  p[ip++] = js;
            // p lists every point except is, then the constraint row, giving nPoints entries in
            // all.
            p[ip] = nPoints; // last slot is the Lagrange multiplier row

            // Compute the interpolation vector for the point
            double ypred = 0;
            for (int i=0;i < nPoints;i++)
            {
               double yinv = 0;
               for (int j=0;j < nPoints-1;j++)
                  yinv += (matCovInv[p[i]][p[j]] - matCovInv[p[i]][is]*matCovInv[is][p[j]]/matCovInv[is][is])*y[p[j]];
               ypred += matCov.getArray()[is][p[i]]*yinv;
            }

            // Compute the residual
            double residual = interpolate(x[is],workspace) - ypred;
            wResidual.update(residual*residual);
         }
      
      // RMS of the residuals
      return Math.sqrt(wResidual.getMean());
   }

   /** Computing the Root Mean Square Standard Error from Y data is trivial. */
   public void computeRMSStandardError() throws COptQuestException
   {
      // Using the error array
      COptQuestWelfordAccumulator wErr = new COptQuestWelfordAccumulator();
      for (int i=0;i < nPoints;i++)
      {
         wErr.update(err[i]*err[i]);
         // A null maxSE means not yet computed. The first error always sets it.
         if ((maxSE == null) || (err[i] > maxSE))
            maxSE = err[i];
      }
      meanSE = Math.sqrt(wErr.getMean());
   }

   /** Compute the RMS Krig Standard Error at the model points as a function
    * of how well it interpolates the measurement values. This estimate is not
    * necessarily as rigorous as a cross-validation estimate.
    * @throws COptQuestException 
    */
   public void computeRMSKrigStandardError() throws COptQuestException
   {
      COptQuestWelfordAccumulator wErr = new COptQuestWelfordAccumulator();
      for (int i=0;i < nPoints;i++)
      {
         KrigResult res = interpolateAndGetError(x[i]);
         wErr.update(res.getError()*res.getError());
         if ((maxKSE == null) || (res.getError() > maxKSE))
            maxKSE = res.getError();
      }
      meanKSE = Math.sqrt(wErr.getMean());
   }

   public double getRMSStandardError() throws COptQuestException
   {
      // The results are cached once computed. They are never cleared, because the model data does
      // not change after construction.
      if (meanSE == null)
         computeRMSStandardError();
      return meanSE;
   }

   public double getMaxRMSStandardError() throws COptQuestException
   {
      if (maxSE == null)
         computeRMSStandardError();
      return maxSE;
   }

   public double getRMSKrigStandardError() throws COptQuestException
   {
      if (meanKSE == null)
         computeRMSKrigStandardError();
      return meanKSE;
   }

   public double getMaxRMSKrigStandardError() throws COptQuestException
   {
      if (maxKSE == null)
         computeRMSKrigStandardError();
      return maxKSE;
   }
}
