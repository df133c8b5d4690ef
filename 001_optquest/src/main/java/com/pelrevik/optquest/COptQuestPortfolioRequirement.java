package com.pelrevik.optquest;

/**
 * This class represents a portfolio requirement whose value is calculated
 * from a portfolio statistic and compared to the lower and upper bounds.
 * <p>
 * The Portfolio Requirement class is abstract. Its subclasses are the
 * <code>COptQuestPortfolioLowerRequirement</code> and
 * <code>COptQuestPortfolioUpperRequirement</code> classes.
 */
public abstract class COptQuestPortfolioRequirement
    extends COptQuestRequirement {
  /**
   * One holder keeps all three settings: iterations holds the statistic, value holds its extra
   * value, and index holds the measure.
   */
  protected PortfolioStatistic portfolioStatistic;

  /**
   * Constructs a new requirement with no name and the specified bounds.
   * @param lowerBound     the lower bound to assign
   * @param upperBound     the upper bound to assign
   */
  COptQuestPortfolioRequirement(double lowerBound, double upperBound) {
    super(lowerBound, upperBound);
  }

  /**
   * Constructs a new requirement with the name and bounds specified.
   * @param name           the name to assign
   * @param lowerBound     the lower bound to assign
   * @param upperBound     the upper bound to assign
   */
  COptQuestPortfolioRequirement(String name, double lowerBound,
                                       double upperBound) {
    super(name, lowerBound, upperBound);
  }

  /**
   * Constructs a new requirement with no name and no bounds specified.
   */
  COptQuestPortfolioRequirement() {
    // With no bounds given, the two sentinel values are used, and isWithinBounds treats both as
    // "no bound".
    super(-2.147483648E09, 2.147483647E09);
  }

  /**
   * Specifies the portfolio statistic for the requirement and the value
   * that belongs to it.
   *
   * @param statisticType          type of statistic
   * @param value       additional information for the statistic
   */
  public void SetPortfolioStatistic(int statisticType, double value) {
    // No range check is done here, unlike the objective; the holder is updated in place so a
    // measure set earlier is kept.
    if (portfolioStatistic == null) {
      this.portfolioStatistic = new PortfolioStatistic(statisticType, value);
    }
    else {
      portfolioStatistic.setIterations(statisticType);
      portfolioStatistic.setValue(value);
    }
  }

  /**
   * Returns the portfolio statistic for the requirement. To get the value
   * that belongs to it, use the <code>GetPortfolioStatisticValue()</code> method.
   *
   * @return portfolio statistic for the requirement, or 0 if none is set
   * @see #SetPortfolioStatistic
   */
  public int GetPortfolioStatistic() throws COptQuestException {
    if (portfolioStatistic == null) {
      return 0;
    }
    return this.portfolioStatistic.getIterations();
  }

  /**
   * Returns auxiliary data required by some portfolio statistics.
   *
   * @return auxiliary data required by some portfolio statistics, or 0 if none is set
   * @see #SetPortfolioStatistic
   */
  public double GetPortfolioStatisticValue() {
    if (portfolioStatistic == null) {
      return 0;
    }
    return this.portfolioStatistic.getValue();
  }

  /**
   * Assigns a measure to the portfolio requirement.
   *
   * @param measure        measure to be assigned to the portfolio
   */
  public void SetPortfolioMeasure(int measure) throws COptQuestException {
    // The measure is stored without range checks; an empty holder is made first if no statistic
    // was set.
    if (portfolioStatistic == null) {
      portfolioStatistic = new PortfolioStatistic();
    }
    portfolioStatistic.setIndex(measure);
  }

  /**
   * Gets the portfolio measure for the Portfolio Requirement.
   *
   * @return the portfolio measure, or 0 if none is set
   */
  public int GetPortfolioMeasure() {
    if (portfolioStatistic == null) {
      return 0;
    }
    return portfolioStatistic.getIndex();
  }
}
