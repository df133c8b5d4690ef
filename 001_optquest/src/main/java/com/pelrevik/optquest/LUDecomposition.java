/*
 * Factors a square matrix into packed lower and upper triangles using scaled partial pivoting. The
 * factor is computed once in the constructor and reused by every call. solve replays the recorded
 * row swaps and then does forward and back substitution. solveMatrix solves column by column,
 * inverse solves against the identity, and determinant multiplies the sign by the diagonal. For
 * example, [[1,2],[4,3]] swaps its rows (scaled candidates 0.5 and 1), stores multiplier 0.25,
 * gets lu[1][1] = 2 − 0.25·3 = 1.25, and has determinant −1·4·1.25 = −5.
 */
package com.pelrevik.optquest;

public class LUDecomposition {

  private static final double TINY = 1.0E-40D;

  private int size;
  private double[][] lu;
  private int[] pivot;
  private double sign;

  public LUDecomposition(double[][] matrix) throws COptQuestException {
    size = matrix.length;
    // Works on a copy, so the caller's matrix is never changed.
    lu = new double[size][size];
    for (int i = 0; i < size; ++i) {
      for (int j = 0; j < size; ++j) {
        lu[i][j] = matrix[i][j];
      }
    }
    sign = 1.0D;
    // Implicit row scaling for partial pivoting.
    double[] scaling = new double[size];
    for (int row = 0; row < size; ++row) {
      double tmp = 0.0D;
      for (int i = 0; i < size; ++i) {
        double a = Math.abs(lu[row][i]);
        if (a > tmp) {
          tmp = a;
        }
      }
      // Only a row that is entirely zero is rejected here; other singular matrices pass on to the
      // TINY pivot below.
      if (tmp == 0.0D) {
        throw new COptQuestException(-10000, "Matrix matA is singular.");
      }
      scaling[row] = 1.0D / tmp;
    }
    pivot = new int[size];
    for (int col = 0; col < size; ++col) {
      double max = 0.0D;
      int maxRow = col;
      for (int i = col; i < size; ++i) {
        // Each candidate pivot is measured relative to the largest entry of its own row.
        double a = scaling[i] * Math.abs(lu[i][col]);
        if (a > max) {
          max = a;
          maxRow = i;
        }
      }
      if (col != maxRow) {
        double[] swap = lu[maxRow];
        lu[maxRow] = lu[col];
        lu[col] = swap;
        sign = -sign;
        // Only the row moving down needs its scale kept, because the row now at col is finished.
        scaling[maxRow] = scaling[col];
      }
      // Records the swap partner so that solve can replay the same swaps in order.
      pivot[col] = maxRow;
      if (lu[col][col] == 0.0D) {
        // A zero pivot is replaced by TINY so elimination can go on, which gives very large values
        // for nearly singular input.
        lu[col][col] = TINY;
      }
      for (int i = col + 1; i < size; ++i) {
        // The multiplier is stored in place in the lower triangle, with a unit diagonal implied.
        double scale = lu[i][col] /= lu[col][col];
        for (int j = col + 1; j < size; ++j) {
          lu[i][j] -= scale * lu[col][j];
        }
      }
    }
  }

  public double[] solve(double[] vecB) throws COptQuestException {
    if (vecB.length != size) {
      throw new COptQuestException(-10000, "Parameter vecB is the wrong size.");
    }
    // Clones the input, so vecB is left unchanged.
    double[] x = (double[]) vecB.clone();
    // Forward substitution skips the leading zero entries of the right-hand side.
    int quickExit = 0;
    for (int i = 0; i < size; ++i) {
      int piv = pivot[i];
      double sum = x[piv];
      // Applies the recorded row swap to the right-hand side as each row is reached.
      x[piv] = x[i];
      if (quickExit != 0) {
        for (int j = quickExit - 1; j < i; ++j) {
          sum = MultiplyAddHelper.multiplyAdd(-lu[i][j], x[j], sum);
        }
      } else if (sum != 0.0D) {
        // Marks the first nonzero entry, so later rows start their sums there.
        quickExit = i + 1;
      }
      x[i] = sum;
    }
    for (int i = size - 1; i >= 0; --i) {
      double sum = x[i];
      for (int j = i + 1; j < size; ++j) {
        sum = MultiplyAddHelper.multiplyAdd(-lu[i][j], x[j], sum);
      }
      // Back substitution divides by the upper-triangle diagonal.
      x[i] = sum / lu[i][i];
    }
    return x;
  }

  public double[][] solveMatrix(double[][] matB) throws COptQuestException {
    if (matB.length != size) {
      throw new COptQuestException(-10000, "Parameter matB is the wrong size.");
    }
    // The column count is taken from the first row.
    int n = matB[0].length;
    double[][] matX = new double[size][n];
    double[] vecX = new double[size];
    for (int j = 0; j < n; ++j) {
      for (int i = 0; i < size; ++i) {
        vecX[i] = matB[i][j];
      }
      vecX = solve(vecX);
      for (int i = 0; i < size; ++i) {
        matX[i][j] = vecX[i];
      }
    }
    return matX;
  }

  public double[][] inverse() throws COptQuestException {
    double[][] matC = new double[size][size];
    for (int i = 0; i < size; ++i) {
      for (int j = 0; j < size; ++j) {
        matC[i][j] = 0.0D;
      }
      matC[i][i] = 1.0D;
    }
    return solveMatrix(matC);
  }

  public double determinant() {
    double d = sign;
    for (int j = 0; j < size; ++j) {
      d *= lu[j][j];
    }
    return d;
  }
}
