package com.pelrevik.optquest;

/**
 * Numerical routines for decomposing and solving linear systems.
 * Arrays are indexed from 1.
 */
class MatrixMath
{
static boolean approxEquals(double d1, double d2)
    {
    // Tolerance is an absolute 1e-5, not relative to the magnitudes.
    if(d2 - 0.00001 < d1 && d1 < d2 + 0.00001)
        return true;
    return false;
    }

/**
 * Applies the stored reflections of the decomposed matrix a to b and then
 * solves the triangular system by back substitution.
 */
static void forwardEliminate(double[][] a,int nrow,double[] diag,double []aa,
                             double []b)
   {
   // Stops before nrow because the decomposition stores no reflection for the last column.
   for(int i=1; i<nrow; i++)
      {
      double sum = 0.0;
      for(int j=i; j<=nrow; j++)
         sum = sum + a[j][i] * b[j];
      sum = sum / diag[i];
      for(int j=i; j<=nrow; j++)
         b[j] = b[j] - sum * a[j][i];
      }
   backSubstitute(a,nrow,aa,b);
   }

/**
 * Solves the upper triangular system held above the diagonal of a, with the
 * diagonal in aa, in place in x.
 */
static void backSubstitute(double[][] a,int nrow,double []aa,double []x)
   {
   // A zero in aa yields infinity or NaN; no check is made here.
   x[nrow] = x[nrow] / aa[nrow];
   for(int i=nrow-1; i>=1; i--)
      {
      double sum = 0.0;
      for(int j=i+1; j<=nrow; j++)
         sum = sum + a[i][j] * x[j];
      x[i] = (x[i] - sum) / aa[i];
      }
   }

// PRIVATE METHODS

private static double square(double d)
    { return (d == 0.0 ? 0.0 : d * d); }

private static double copySign(double d1, double d2)
    { return (d2 >= 0.0 ? Math.abs(d1) : -Math.abs(d1)); }

/**
 * Decomposes the n-by-n matrix a in place; error[0] becomes 1 when a is
 * singular.
 */
static void choleskyDecompose(
    double[][] a, int n, double []p,double []w, int []error)
    {
    error[0] = 0;
    for(int i = 1; i < n; i++)
        {
        double scale = 0.0;
        for(int j = i; j <= n; j++)
            scale = Math.max(scale,Math.abs(a[j][i]));
        // An all-zero column marks the matrix singular but the remaining columns are still
        // processed.
        if(scale == 0.0)
            {
            error[0] = 1;
            w[i] = p[i] = 0.0;
            continue;
            }
        // Scaling by the largest entry keeps the sum of squares from overflowing or underflowing.
        for(int j = i; j <= n; j++)
            a[j][i] /= scale;

        double sum = 0.0;
        for(int j = i; j <= n; j++)
            sum += square(a[j][i]);

        double sigma = copySign(Math.sqrt(sum),a[i][i]);
        a[i][i] += sigma;
        p[i] = sigma * a[i][i];
        // w keeps the transformed diagonal in the original scale; forwardEliminate divides by diag
        // and backSubstitute by aa.
        w[i] = -scale * sigma;
        for(int k = i+1; k <= n; k++)
            {
            sum = 0.0;
            for(int j = i; j <= n; j++)
                sum += a[j][i] * a[j][k];

            double tau = sum / p[i];
            for(int j = i; j <= n; j++)
                a[j][k] -= tau * a[j][i];
            }
        }
    // The last column has no reflection; its remaining entry is the final diagonal.
    w[n] = a[n][n];
    if(w[n] == 0.0)
        error[0] = 1;
    }

}
