package com.pelrevik.optquest;

/**
 * <p>
 * An objective whose value is a statistic calculated for a project portfolio.
 * The statistic and measure properties of the objective determine how the
 * value is calculated.
 */
public class COptQuestPortfolioObjective
    extends COptQuestSingleObjective {
  /**
   * One holder keeps all three settings: iterations holds the statistic, value holds its extra
   * value, and index holds the measure.
   */
  private PortfolioStatistic statistic;

  /**
   * Creates a portfolio objective with no name.
   */
  public COptQuestPortfolioObjective() {
    super();

  }

  /**
   * Creates a portfolio objective with the name specified.
   */
  public COptQuestPortfolioObjective(String name) {
    super(name);
  }

  /**
   *
   * @param var            decision variable for which coefficient is to be returned
   * @return               value of coefficient
   * @throws COptQuestException
   */
  double getCoefficient(COptQuestVariable var) throws COptQuestException {
    // A coefficient only exists when IsLinear holds, that is, when both measure and statistic are
    // 1.
    if (!IsLinear()) {
      throw new COptQuestException(-10000,
                                   "COptQuestPortfolioObjective.GetCoefficientAt(): Objective is not linear");
    }
    // For project variables the coefficient is the cached mean of their observations; any other
    // variable type gives 0.
    if (var instanceof COptQuestProjectVariable) {
      return ( (COptQuestProjectVariable) var).getCachedStatistic();
    }
    return 0;
  }

  /**
   * Sets the portfolio statistic and its value for the objective.
   * The statistic must be between 1 and 13; for statistic 3 the value
   * must be between 0 and 1.
   *
   * <br>
   * @param statistic      the portfolio statistic to set
   * @param value          value of statistic to set
   * @throws COptQuestException
   */
  public void SetPortfolioStatistic(int statistic, double value) throws
      COptQuestException {
    // Statistic 3 takes a value from 0 to 1, both ends allowed; for other statistics the value is
    // not checked.
    if (statistic < 1 || statistic > 13) {
      throw new COptQuestException(-13102);
    }
    if (statistic == 3 && (value < 0 || value > 1)) {
      throw new COptQuestException(-13102);
    }
    // The holder may already exist from SetPortfolioMeasure, so it is updated in place to keep the
    // measure already set.
    if (this.statistic == null) {
      this.statistic = new PortfolioStatistic(statistic, value);
    }
    else {
      this.statistic.setIterations(statistic);
      this.statistic.setValue(value);
    }
    // Marks the objective as changed so the new statistic takes effect.
    setChanged(true);
  }

  /**
   * Gets the portfolio statistic for the objective. The method
   * <code>GetPortfolioStatisticValue()</code> returns the value that
   * belongs to this statistic.
   * @return the portfolio statistic for the objective, or 0 if none is set
   */
  public int GetPortfolioStatistic() {
    if (statistic == null) {
      return 0;
    }
    return this.statistic.getIterations();
  }

  /**
   * Gets the portfolio statistic value for the objective.
   *
   * <br>
   * @return               Returns portfolio statistic value of objective, or 0 if none is set
   */
  public double GetPortfolioStatisticValue() {
    if (statistic == null) {
      return 0;
    }
    return this.statistic.getValue();
  }

  /**
   * Assigns the specified measure to the portfolio. The measure must be
   * between 1 and 3.
   *
   * @param measure        measure to be assigned to the variable
   * @throws COptQuestException
   */
  public void SetPortfolioMeasure(int measure) throws COptQuestException {
    // Measures outside 1..3 fail with -13102 before the holder is touched, so the previous setting
    // stays.
    if (measure < 1 ||
        measure > 3) {
      throw new COptQuestException(-13102);
    }
    // If the measure is set first, an empty holder is made; the statistic is then 0 until
    // SetPortfolioStatistic is called.
    if (statistic == null) {
      statistic = new PortfolioStatistic();
    }
    statistic.setIndex(measure);
    setChanged(true);
  }

  /**
   * Gets the portfolio measure of the objective.
   *
   * @return the portfolio measure, or 0 if none is set
   */
  public int GetPortfolioMeasure() {
    if (statistic == null) {
      return 0;
    }
    return statistic.getIndex();
  }

  /**
   * Calculates value of grouping function for portfolio. The grouping function is
   * determined by the statistic and measure properties of the objective.
   * @param o              solution for which grouping function is calculated
   * @throws COptQuestException
   */
  @Override
  protected void calculateObjective(Solution o) throws COptQuestException {
    // The ranked solutions compute the value from measure, statistic and statistic value, which
    // are 0 when never set.
    double grouping = optQuestDef.rankedSolutions.calculateStatisticOnMeasure(o, GetPortfolioMeasure(), GetPortfolioStatistic(), GetPortfolioStatisticValue());
    o.setObjectiveValue(this, grouping);

  }

  /**
   * Returns true only when both the measure and the statistic are 1.
   * @return true if the objective is linear
   */
  @Override
  public boolean IsLinear() {
    // With nothing set, both getters return 0, so the objective counts as not linear.
    if (GetPortfolioMeasure() == 1
        &&
        GetPortfolioStatistic() == 1) {
      return true;
    }
    return false;
  }

  /**
   * Returns XML description of the objective.
   * @return XML description of the objective
   */
  @Override
  protected String toXML() {
    StringBuilder b = new StringBuilder(256);
    b.append(XmlWriter.openElement("Objective"));
    b.append(this.getBaseXml());
    b.append(XmlWriter.tagAndValueString("Statistic", Integer.toString(GetPortfolioStatistic())));
    b.append(XmlWriter.tagAndValueString("StatisticValue", Double.toString(GetPortfolioStatisticValue())));
    b.append(XmlWriter.tagAndValueString("Measure", Integer.toString(GetPortfolioMeasure())));
    b.append(XmlWriter.closeElement("Objective"));
    return(b.toString());
  }
}
