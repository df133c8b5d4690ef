/*
 * Builds a bordered kriging system over one or more levels of sample points, solves it once for
 * weights, then predicts new points as a weighted sum of covariances to the samples plus a
 * constant. All levels are stacked into one flat index range through levelOffsets, and block (m,
 * n) of the matrix is filled by covariances[m][n]. The LU factor, weights and kernel matrix are
 * fixed in the constructor and shared by every later call. predictDetailed can add a standard
 * error and a gradient norm to the prediction. Noise and error statistics over the level-zero
 * points are computed on the first getter call and then cached.
 */
package com.pelrevik.optquest;

public class CoKrigingModel {

  public static final int FLAG_VARIANCE = 1;
  public static final int FLAG_GRADIENT_NORM = 2;
  public static final int FLAG_DERIVATIVE = 4;
  /**
   * Per-level sample data; index 0 holds the level-zero arrays, and higher levels follow in the
   * order given.
   */
  private final double[][][] levelPoints;
  private final double[][] levelValues;
  private final double[][] levelNuggets;
  /**
   * Evaluator for each pair of levels: the constructor uses only entries with n >= m, and
   * prediction uses only the diagonal [m][m].
   */
  private final Evaluator[][] covariances;
  int levelCount;
  /**
   * Start of each level in the flat index, with one extra end entry; for example, levels of 3 and
   * 2 points give {0, 3, 5} and size 5.
   */
  int[] levelOffsets;
  private final int size;
  private final int dimension;
  /**
   * Square of side size + 1, where the last row and column are the border that carries the
   * constant term.
   */
  private final double[][] kernelMatrix;
  private final LUDecomposition luSolver;
  private final double[] weights;
  private Double noiseRms;
  private Double noiseMax;
  private Double errorRms;
  private Double errorMax;

  public CoKrigingModel(double[][] levelZeroPoints, double[] levelZeroValues, double[] levelZeroNuggets, Evaluator evaluator) throws COptQuestException {
    this(levelZeroPoints, levelZeroValues, levelZeroNuggets, null, null, null, new Evaluator[][]{{evaluator}});
  }

  public CoKrigingModel(double[][] levelZeroPoints, double[] levelZeroValues, double[] levelZeroNuggets, double[][][] higherPoints, double[][] higherValues, double[][] higherNuggets, Evaluator[][] evaluators) throws COptQuestException {
    int numHigherLevels = 0;
    // If any of the three higher-level arrays is null, all higher-level data is ignored and only
    // level zero is used.
    if (higherPoints != null && higherValues != null && higherNuggets != null) {
      numHigherLevels = higherPoints.length;
      if (higherValues.length != numHigherLevels || higherNuggets.length != numHigherLevels) {
        throw new COptQuestException(-10000, "Dimensions of CoKrig Points are inconsistent");
      }
    }
    levelCount = numHigherLevels + 1;
    levelPoints = new double[levelCount][][];
    levelValues = new double[levelCount][];
    levelNuggets = new double[levelCount][];
    levelPoints[0] = levelZeroPoints;
    levelValues[0] = levelZeroValues;
    levelNuggets[0] = levelZeroNuggets;
    // Taken from the first level-zero point, so level zero must hold at least one point.
    dimension = levelPoints[0][0].length;
    for (int m = 0; m < numHigherLevels; m++) {
      levelPoints[m + 1] = higherPoints[m];
      levelValues[m + 1] = higherValues[m];
      levelNuggets[m + 1] = higherNuggets[m];
    }
    covariances = evaluators;
    levelOffsets = new int[levelCount + 1];
    levelOffsets[0] = 0;
    for (int m = 0; m < levelCount; m++) {
      levelOffsets[m + 1] = levelOffsets[m] + levelPoints[m].length;
    }
    size = levelOffsets[levelCount];
    kernelMatrix = new double[size + 1][size + 1];
    double[] rhs = new double[size + 1];
    // Fills the upper block triangle; mirroring each value keeps the matrix symmetric without
    // evaluating any pair twice.
    for (int m = 0; m < levelCount; m++) {
      int rowStart = levelOffsets[m];
      int rowEnd = levelOffsets[m + 1];
      for (int n = m; n < levelCount; n++) {
        int colStart = levelOffsets[n];
        int colEnd = levelOffsets[n + 1];
        for (int i1 = rowStart; i1 < rowEnd; i1++) {
          int i2 = i1 - rowStart;
          rhs[i1] = levelValues[m][i2];
          for (int i3 = colStart; i3 < colEnd; i3++) {
            int i4 = i3 - colStart;
            // The i3 >= i1 test writes each symmetric pair only once, even inside diagonal blocks.
            if (i3 >= i1) {
              kernelMatrix[i3][i1] = (kernelMatrix[i1][i3] = covariances[m][n].evaluateWeighted(levelPoints[m][i2], levelPoints[n][i4], null));
            }
          }
        }
      }
    }
    // Border the kernel matrix with the unbiasedness row and column.
    for (int m = 0; m < size; m++) {
      kernelMatrix[m][size] = (kernelMatrix[size][m] = 1.0);
    }
    // A zero rhs in the border row forces the sample weights to sum to zero, while the last weight
    // becomes the constant added to every prediction.
    kernelMatrix[size][size] = 0.0;
    rhs[size] = 0.0;
    // The nuggets are taken off the diagonal while the weights are solved, then put back.
    for (int m = 0; m < levelCount; m++) {
      int rowStart = levelOffsets[m];
      int rowEnd = levelOffsets[m + 1];
      for (int n = rowStart; n < rowEnd; n++) {
        int i = n - rowStart;
        kernelMatrix[n][n] -= levelNuggets[m][i] * levelNuggets[m][i];
      }
    }
    // LUDecomposition copies the matrix, so the factor keeps the reduced diagonal even after the
    // nuggets are added back below.
    luSolver = new LUDecomposition(kernelMatrix);
    weights = luSolver.solve(rhs);
    for (int m = 0; m < levelCount; m++) {
      int rowStart = levelOffsets[m];
      int rowEnd = levelOffsets[m + 1];
      for (int n = rowStart; n < rowEnd; n++) {
        int i = n - rowStart;
        // Restores the original diagonal, which crossValidationRmse later reads from kernelMatrix.
        kernelMatrix[n][n] += levelNuggets[m][i] * levelNuggets[m][i];
      }
    }
  }

  /**
   * Fills caller-supplied scratch arrays of length size and size + 1 with the raw distances and
   * the covariances to every sample, then returns their dot product with the weights.
   */
  private double predictInto(double[] x, double[] outKernelValues, double[] outFullKernel) throws COptQuestException {
    if (x.length != dimension) {
      throw new COptQuestException(-10000, "Parameter xout is the wrong size.");
    }
    for (int m = 0; m < levelCount; m++) {
      int rowStart = levelOffsets[m];
      int rowEnd = levelOffsets[m + 1];
      for (int n = rowStart; n < rowEnd; n++) {
        int i = n - rowStart;
        outKernelValues[n] = covariances[m][m].evaluate(x, levelPoints[m][i]);
        // Passes in the distance just computed, so it is not evaluated a second time.
        outFullKernel[n] = covariances[m][m].evaluateWeighted(x, levelPoints[m][i], outKernelValues[n]);
      }
    }
    // A trailing 1 makes the border weight act as the constant term in the sum.
    outFullKernel[size] = 1.0;
    double interpolated = 0.0;
    for (int m = 0; m <= size; m++) {
      interpolated = MultiplyAddHelper.multiplyAdd(weights[m], outFullKernel[m], interpolated);
    }
    return interpolated;
  }

  public double interpolate(double[] x) throws COptQuestException {
    return predictInto(x, new double[size], new double[size + 1]);
  }

  /**
   * The mask bits match FLAG_VARIANCE, FLAG_GRADIENT_NORM and FLAG_DERIVATIVE. Work is done only
   * for the parts that are asked for, and any part not asked for is returned as 0.
   */
  public KrigPrediction predictDetailed(double[] x, int mask) throws COptQuestException {
    double[] rawKernel = new double[size];
    double[] augKernel = new double[size + 1];
    double interpolated = predictInto(x, rawKernel, augKernel);
    double variance = 0.0;
    if ((mask & 1) != 0) {
      // Solves K s = k and sums s·k. The square root of its absolute value is stored in the slot
      // that callers read as the standard error.
      double[] solved = luSolver.solve(augKernel);
      for (int m = 0; m <= size; m++) {
        variance = MultiplyAddHelper.multiplyAdd(solved[m], augKernel[m], variance);
      }
      variance = Math.sqrt(Math.abs(variance));
    }
    double gradientNorm = 0.0;
    if ((mask & 2) != 0) {
      double[][] perLevel = new double[size][dimension];
      for (int m = 0; m < levelCount; m++) {
        int rowStart = levelOffsets[m];
        int rowEnd = levelOffsets[m + 1];
        for (int n = rowStart; n < rowEnd; n++) {
          // Each row is the gradient of one sample's covariance with respect to x, reusing the
          // distance stored by predictInto.
          perLevel[n] = covariances[m][m].evaluateVector(x, levelPoints[m][n - rowStart], rawKernel[n]);
        }
      }
      for (int m = 0; m < dimension; m++) {
        double component = 0.0;
        // The border weight is left out because the constant term has no gradient.
        for (int n = 0; n < size; n++) {
          component = MultiplyAddHelper.multiplyAdd(weights[n], perLevel[n][m], component);
        }
        gradientNorm = MultiplyAddHelper.multiplyAdd(component, component, gradientNorm);
      }
      gradientNorm = Math.sqrt(gradientNorm);
    }
    double derivative = 0.0;
    if ((mask & 4) != 0) {
      double[] derivativeTerms = new double[size];
      for (int m = 0; m < levelCount; m++) {
        int rowStart = levelOffsets[m];
        int rowEnd = levelOffsets[m + 1];
        for (int n = rowStart; n < rowEnd; n++) {
          int offset = n - rowStart;
        }
      }
      for (int m = 0; m < size; m++) {
        derivative = MultiplyAddHelper.multiplyAdd(weights[m], derivativeTerms[m], derivative);
      }
    }
    return new KrigPrediction(interpolated, variance, gradientNorm, derivative);
  }

  public double crossValidationRmse() throws COptQuestException {
    COptQuestWelfordAccumulator accumulator = new COptQuestWelfordAccumulator();
    // Full inverse of the factored matrix, which has the reduced diagonal.
    double[][] inverse = luSolver.inverse();
    int[] subKernelIndices = new int[size];
    double[] outKernelValues = new double[size];
    double[] outFullKernel = new double[size + 1];
    double[] allValues = new double[size];
    for (int m = 0; m < levelCount; m++) {
      int rowStart = levelOffsets[m];
      int rowEnd = levelOffsets[m + 1];
      for (int n = rowStart; n < rowEnd; n++) {
        allValues[n] = levelValues[m][n - rowStart];
      }
    }
    // Leave-one-out prediction for each level-zero point, using the inverse with point m removed.
    for (int m = 0; m < levelOffsets[1]; m++) {
      // Points whose inverse diagonal is zero are skipped and do not enter the mean.
      if (inverse[m][m] != 0.0) {
        int next = 0;
        for (int n = 0; n < size; n++) {
          if (m != n) {
            subKernelIndices[next++] = n;
          }
        }
        // The border index goes last, so the inner sum over size - 1 entries covers only sample
        // indices.
        subKernelIndices[next] = size;
        double predicted = 0.0;
        for (int n = 0; n < size; n++) {
          double inner = 0.0;
          for (int i1 = 0; i1 < size - 1; i1++) {
            // Gives the inverse with row and column m removed by a rank-one correction, A⁻¹[a][b]
            // − A⁻¹[a][m]·A⁻¹[m][b]/A⁻¹[m][m], so no new factorization is needed.
            inner += (inverse[subKernelIndices[n]][subKernelIndices[i1]] - inverse[subKernelIndices[n]][m] * inverse[m][subKernelIndices[i1]] / inverse[m][m]) * allValues[subKernelIndices[i1]];
          }
          predicted += kernelMatrix[m][subKernelIndices[n]] * inner;
        }
        // Error is the full-model prediction at point m minus the leave-one-out prediction.
        double error = predictInto(levelPoints[0][m], outKernelValues, outFullKernel) - predicted;
        accumulator.update(error * error);
      }
    }
    return Math.sqrt(accumulator.getMean());
  }

  public void computeNoiseStats() {
    COptQuestWelfordAccumulator accumulator = new COptQuestWelfordAccumulator();
    // Only level-zero nuggets count. The RMS is taken from their squares, and the max from their
    // raw values.
    for (int m = 0; m < levelOffsets[1]; m++) {
      accumulator.update(levelNuggets[0][m] * levelNuggets[0][m]);
      if (noiseMax == null || levelNuggets[0][m] > noiseMax) {
        noiseMax = levelNuggets[0][m];
      }
    }
    noiseRms = Math.sqrt(accumulator.getMean());
  }

  public void computeErrorStats() throws COptQuestException {
    COptQuestWelfordAccumulator accumulator = new COptQuestWelfordAccumulator();
    for (int m = 0; m < levelOffsets[1]; m++) {
      // Mask 1 asks only for the standard error at each level-zero sample.
      KrigPrediction prediction = predictDetailed(levelPoints[0][m], 1);
      accumulator.update(prediction.getStandardError() * prediction.getStandardError());
      if (errorMax == null || prediction.getStandardError() > errorMax) {
        errorMax = prediction.getStandardError();
      }
    }
    errorRms = Math.sqrt(accumulator.getMean());
  }

  /**
   * Computed once on the first call and cached after that.
   */
  public double getNoiseRms() {
    if (noiseRms == null) {
      computeNoiseStats();
    }
    return noiseRms;
  }

  public double getNoiseMax() {
    if (noiseMax == null) {
      computeNoiseStats();
    }
    return noiseMax;
  }

  public double getErrorRms() throws COptQuestException {
    if (errorRms == null) {
      computeErrorStats();
    }
    return errorRms;
  }

  public double getErrorMax() throws COptQuestException {
    if (errorMax == null) {
      computeErrorStats();
    }
    return errorMax;
  }
}
