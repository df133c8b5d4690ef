package com.pelrevik.optquest;

/**
 * This class represents a requirement with an upper bound whose value is
 * calculated from a portfolio statistic.
 * <p>
 * A Portfolio Upper Requirement object is like a
 * <code>COptQuestRequirement</code>, except that the Requirement value is
 * calculated from a single statistic that is configured with
 * <code>SetPortfolioStatistic()</code> and <code>SetPortfolioMeasure()</code>.
 * That statistic is then compared to the Requirement upper bound.
 * <p>
 * If a Portfolio Upper Requirement's statistic exceeds the upper bound, this is
 * a violation.
 */
public class COptQuestPortfolioUpperRequirement
    extends COptQuestPortfolioRequirement {

  /**
   * Creates a new requirement with no name and the specified upper bound. No lower bound
   * is specified, so only values above the upper bound represent a violation.
   * @param upperBound  the upper Bound to assign
   */
  public COptQuestPortfolioUpperRequirement(double upperBound) {
    // The lower bound is the -2.147483648E09 sentinel, which isWithinBounds skips, so only the
    // upper bound can be violated.
    super(-2.147483648E09, upperBound);
  }

  /**
   * Creates a new requirement with the name and upper bound specified. No lower bound
   * is specified, so only values above the upper bound represent a violation.
   *
   * @param name      the name to assign
   * @param upperBound       the upper Bound to assign
   */
  public COptQuestPortfolioUpperRequirement(String name, double upperBound) {
    super(name, -2.147483648E09, upperBound);
  }

  /**
   * Creates a new requirement with no name and no bounds specified.
   */
  public COptQuestPortfolioUpperRequirement() {
    super();
  }

  /**
   * Same layout as the lower requirement, but only the upper bound is written.
   */
  @Override
  String toXml() {
    StringBuilder b = new StringBuilder(256);
    b.append(XmlWriter.openElement("Requirement"));
    b.append(getBaseXml());
    // The exception declared by GetPortfolioStatistic is swallowed, so the bound and closing tag
    // are always written.
    try {
        // add statistic
        b.append(XmlWriter.tagAndValueString("Statistic", Integer.toString(GetPortfolioStatistic())));
        b.append(XmlWriter.tagAndValueString("StatisticValue", Double.toString(GetPortfolioStatisticValue())));
        b.append(XmlWriter.tagAndValueString("Measure", Integer.toString(GetPortfolioMeasure())));
    }
    catch (COptQuestException ignored) {
    }
    b.append(getUpperBoundXml());
    b.append(XmlWriter.closeElement("Requirement"));
    return b.toString();
  }
}
