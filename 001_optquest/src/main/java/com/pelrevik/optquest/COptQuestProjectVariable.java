package com.pelrevik.optquest;

/**
 * A project decision variable holds a set of observations, either directly or
 * split into periods. Period observations are combined into a single set of
 * observations, discounted by a constant rate or by a rate per period when a
 * discount rate variable is given. Statistics are calculated over the
 * combined observations.
 */
public class COptQuestProjectVariable
    extends COptQuestContinuousVariable {

  /**
   * Observations are either given directly or built from the period observations by
   * combinePeriods; validateBounds rejects having both before they are combined.
   */
  protected double observations[];
  protected double periodObservations[][];
  /**
   * All periods must share this count, which is set by the first SetObservations or
   * SetPeriodObservations call.
   */
  protected int numObservations = 0;
  protected int numberOfPeriods = 0;
  protected boolean isCombinedPeriods = false;


  /**
   * Construct a variable with a name.
   * @param name object's optimization variable name
   * @param lowerBound of object's optimization variable range
   * @param upperBound of object's optimization variable range
   */
  public COptQuestProjectVariable(String name, double lowerBound,
                                     double upperBound) {
    super(name, lowerBound, upperBound);
  }

  /**
   * Construct a variable with no name.
   * @param lowerBound of object's optimization variable range
   * @param upperBound of object's optimization variable range
   */
  public COptQuestProjectVariable(double lowerBound, double upperBound) {
    super(lowerBound, upperBound);
  }

  /**
   * Construct a variable with no name.
   */
  public COptQuestProjectVariable() {
    // With no arguments, the range is 0 to 1.
    super(0, 1);
  }

  boolean isCombined() {
    return isCombinedPeriods;
  }

  @Override
  void validateBounds() throws COptQuestException {
    super.validateBounds();
    int n1 = 0;
    int n2 = 0;
    if (observations != null) {
      n1 = observations.length;
    }
    if (periodObservations != null) {
      n2 = periodObservations.length;
    }
    // Direct observations together with period observations are only allowed once the periods have
    // been combined, since combining overwrites the observations.
    if (n1 > 0 && (n2 > 0 && !isCombinedPeriods)) {
      throw new COptQuestException(-13105);
    }
  }

  /**
   * Runs at most once: with no periods, or once combined, it returns without change. Any direct
   * observations are replaced by the combined ones.
   */
  void combinePeriods(COptQuestDiscountRateVariable discount) throws COptQuestException {
    if (GetNumberOfPeriods() == 0) {
      return;
    }
    if (this.isCombinedPeriods == true) {
      return;
    }
    // initialize target array
    observations = new double[numObservations];
    for (int i=0; i < numObservations; i++) {
      observations[i] = 0.0;
    }
    if (discount == null || discount.isZeroRateWithoutPeriods()) {
      sumPeriods();
    }
    else {
      // discount rates do exist
      if (discount.hasNoPeriods()) {
        // single discount rate defined
        discountPeriods(discount.GetCurrentValue());
      }
      else {
        // multiple discount rates are defined - must combine by periods
        combineByDiscountRate(discount);
      }
    }
    this.isCombinedPeriods = true;
    this.cached = false;
  }

  /**
   * Plain sum per observation across periods; a period that was never set adds nothing.
   */
  private void sumPeriods() {
    final int n = observations.length;
    for (int i = 0; i < n; i++) {
      for (int t = 0; t < this.numberOfPeriods; t++) {
        if (this.periodObservations[t] != null) {
          observations[i] += periodObservations[t] [i];
        }
      }
    }
  }

  /**
   * A value in period t (0-based) is divided by (1+rate) t times. Example: rate 0.1, value 121 in
   * the third period gives 121/1.1/1.1 = 100.
   */
  private void discountPeriods(double discountRate) {
    final int n = observations.length;
    for (int i = 0; i < n; i++) {
      observations[i] = 0.0;
      for (int t = 0; t < this.numberOfPeriods; t++) {
        if (this.periodObservations[t] != null) {
          double v = periodObservations[t] [i];
          int p = t;
          while (p > 0) {
            v = v / (1.0 + discountRate);
            p--;
          }
          observations[i] += v;
        }
      }
    }
  }

  /**
   * Like discountPeriods, but the rate comes from the discount variable's own observation i of the
   * same period. A missing period or a rate near 0 leaves the value undiscounted.
   */
  private void combineByDiscountRate(COptQuestDiscountRateVariable discount)
      throws COptQuestException {
    // must combine the periods one at a time
    final int n = observations.length;
    try {
      for (int i = 0; i < n; i++) {
        observations[i] = 0.0;
        for (int t = 0; t < this.numberOfPeriods; t++) {
          if (this.periodObservations[t] != null) {
            double v = periodObservations[t] [i];
            if (discount.GetPeriodObservations(t+1) != null) {
              double dr = discount.GetPeriodObservationAt(t+1, i);
              if (!CommonUtils.isNearlyEqual(dr, 0.0)) {
                int p = t;
                while (p > 0) {
                  v = v / (1.0 + dr);
                  p--;
                }
              }
            }
            observations[i] += v;
          }
        }
      }
    }
    catch (COptQuestException e) {
      // Any failure while reading rates is reported under a single general code, -10000.
      throw new COptQuestException(-10000,
                                   "COptQuestProjectVariable.CombinePeriodsDiscountRateByPeriod()");
    }
  }


  /**
   * The mean is computed once and kept until the observations are replaced.
   */
  private double cachedValue = 0.0;
  private boolean cached = false;

  /**
   * Used as the linear coefficient by the portfolio objective.
   */
  double getCachedStatistic() {
    if (!cached) {
      cachedValue = ArrayStatistics2.mean(this.observations);
      cached = true;
    }
    return cachedValue;
  }



  double getMean() {
    return ArrayStatistics2.median(this.observations);
  }
  double getStatisticAt(double prob) {
    return ArrayStatistics2.quantile(this.observations, prob);
  }

  double getMedian() {
    return ArrayStatistics2.stdDev(this.observations);
  }
  double getPercentileAt(double stat) {
    return ArrayStatistics2.downsideStdDev(this.observations, stat);
  }

  double getLowerStatisticAt(double stat) {
    return ArrayStatistics2.downsideDeviation(this.observations, stat);
  }

  double getMinimum() {
    return ArrayStatistics2.variance(this.observations);
  }
  double getVarianceAt(double stat) {
    return ArrayStatistics2.semiVariance(this.observations, stat);
  }

  double getDeviationAt(double stat) {
    return ArrayStatistics2.downsideVariance(this.observations, stat);
  }

  double getMaximum() {
    return ArrayStatistics2.coefficientOfVariation(this.observations);
  }
  double getRangeAt(double stat) {
    return ArrayStatistics2.downsideCoefficient(this.observations, stat);
  }

  double getTailAt(double stat) {
    return ArrayStatistics2.downsideDeviationRatio(this.observations, stat);
  }

  double getStatisticWithFlag(double proportionIndicator, boolean isLEgoal) {
    return ArrayStatistics2.proportion(this.observations, proportionIndicator,
                                       isLEgoal);
  }

  /**
   * Write XML representation of variable to a string.
   * @return            XML markup text
   */
  @Override
  String toXML() {
    StringBuilder b = new StringBuilder(256);
    b.append(XmlWriter.openElement("DecisionVariable"));
    b.append(this.getBaseXml());
    b.append(periodsToXml());
    // The combined or direct observations are written only when they exist, after the period
    // blocks.
    if (observations != null) {
      b.append(observationsToXml());
    }
    b.append(XmlWriter.closeElement("DecisionVariable"));
    return (b.toString());
  }

  /**
   * Write XML description of the period observations to a string.
   * @return                          XML description of the period observations
   */
  protected String periodsToXml() {
    StringBuilder b = new StringBuilder(256);
    if (numberOfPeriods > 0) {
      b.append(XmlWriter.tagAndValueString("NumberOfPeriods",
                         Integer.toString(numberOfPeriods)));
      // Periods are numbered from 1 in the XML; a period that was never set is written as zeros.
      for (int p = 1; p <= numberOfPeriods; p++) {
        b.append(XmlWriter.openElement("PeriodObservations"));
        b.append(XmlWriter.tagAndValueString("Period", Integer.toString(p)));
        StringBuilder sb = new StringBuilder(256);
        for (int i = 0; i < numObservations; i++) {
          sb.append(Double.toString(this.GetPeriodObservationAt(p, i))).
              append(" ");
        }
        b.append(XmlWriter.tagAndValueString("Observations",
                           sb.toString()));
        b.append(XmlWriter.closeElement("PeriodObservations"));
      }
    }
    return (b.toString());
  }

  /**
   * Write XML description of the observations to a string.
   * @return                          XML description of the observations
   */
  protected String observationsToXml() {
    StringBuilder b = new StringBuilder(256);
    if (numObservations > 0) {
      b.append(XmlWriter.tagAndValueString("NumberOfObservations",
                         Integer.toString(numObservations)));
      StringBuilder sb = new StringBuilder(256);
      for (int i = 0; i < numObservations; i++) {
        sb.append(Double.toString(this.GetObservationAt(i))).append(" ");
      }
      b.append(XmlWriter.tagAndValueString("Observations", sb.toString()));
    }
    return (b.toString());
  }

  /**
   * Specifies user-provided observations for a Project Decision Variable.
   *
   * @param numObservations number of observations to use
   * @param extEndArray     array of observations to use
   */
  public void SetObservations(int numObservations, double extEndArray[]) {
    // Copies the first numObservations entries, so later changes to the caller's array have no
    // effect. The array must hold at least that many entries.
    this.observations = new double[numObservations];
    for (int i = 0; i < numObservations; i++) {
      this.observations[i] = extEndArray[i];
    }
    this.numObservations = numObservations;
    this.cached = false;
  }

  /**
   * Returns number of observations assigned to optimization variable.
   * @return                number of observations
   */
  public int GetNumberOfObservations() {
    return this.numObservations;
  }

  /**
   * Returns list of observations assigned to optimization variable.
   * @return                the observations
   */
  public double[] GetObservations() {
    return this.observations;
  }

  /**
   * Returns indexed observation assigned to optimization variable.
   * @param index           index of observation (0-based).
   * @return                the indexed observation
   */
  public double GetObservationAt(int index) {
    // Throws if observations were never set or the index is out of range.
    return this.observations[index];
  }

  /**
   * Returns specified observation for specified period.
   * @param period          period (1-based)
   * @param observation     observation (0-based)
   * @return                specified observation for specified period, or 0 if the period has none
   */
  public double GetPeriodObservationAt(int period, int observation) {
    // Periods are 1-based here but stored 0-based. Requires SetNumberOfPeriods to have run first.
    if (periodObservations[period - 1] == null) {
      return 0.0;
    }
    else {
      return periodObservations[period - 1] [observation];
    }
  }

  /**
   * Specifies number of observation periods.
   * @param numPeriods the number of observation periods in this design variable
   * @throws COptQuestException
   */
  public void SetNumberOfPeriods(int numPeriods) throws COptQuestException {
    // Zero or negative counts fail with -11085. Any period data already set is dropped, because
    // the array is recreated.
    if (numPeriods <= 0) {
      throw new COptQuestException(-11085, 0, GetName());
    }
    this.numberOfPeriods = numPeriods;
    periodObservations = new double[numPeriods][];
  }

  /**
   * Gets number of observation periods.
   * @return the number of periods assigned to the object
   */
  public int GetNumberOfPeriods() {
    return this.numberOfPeriods;
  }

  /**
   * Specifies the observations of one period. The number of periods must
   * have been previously set using <code>SetNumberOfPeriods()</code>, and
   * every period must use the same number of observations.
   *
   * @param numObservations     number of observations to use
   * @param period                period to use (1-based)
   * @param extEndArray           array of observations
   * @throws COptQuestException
   */
  public void SetPeriodObservations(int numObservations, int period,
                                    double extEndArray[]) throws
      COptQuestException {
    // Periods are 1-based, so period 1 is stored at slot 0; the number of periods must already be
    // set.
    if (period < 1 || period > numberOfPeriods || numberOfPeriods < 1) {
      throw new COptQuestException(-11085, 0, GetName());
    }
    // Every period must use the same observation count: the first call fixes it, and a different
    // count later fails with -11087.
    if (numObservations < 1 || (this.numObservations > 0 && this.numObservations != numObservations)) {
      throw new COptQuestException(-11087, 0, GetName());
    }
    this.numObservations = numObservations;
    // An existing period array is reused, which is safe because its length always matches the
    // fixed count.
    if (periodObservations[period - 1] == null) {
      periodObservations[period - 1] = new double[numObservations];
    }
    for (int i = 0; i < numObservations; i++) {
      periodObservations[period - 1] [i] = extEndArray[i];
    }
  }

  /**
   * Returns the observations of the specified period.
   * @param period            period (1-based)
   * @return                  observations of the period
   * @throws COptQuestException
   */
  public double[] GetPeriodObservations(int period) throws COptQuestException {
    if (period < 1 || period > numberOfPeriods) {
      throw new COptQuestException(-11085, 0, GetName());
    }
    // Returns the stored array itself, or null when the period was never set.
    return periodObservations[period - 1];
  }
}
