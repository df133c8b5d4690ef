package com.pelrevik.optquest;

/**
 * This class represents a requirement with a lower bound whose value is
 * calculated from a portfolio statistic.
 * <p>
 * A Portfolio Lower Requirement object is like a <code>COptQuestRequirement</code>,
 * except that the Requirement value is calculated from a single statistic
 * that is configured with <code>SetPortfolioStatistic()</code> and
 * <code>SetPortfolioMeasure()</code>. That statistic is then compared to the
 * Requirement's lower bound.
 * <p>
 * If a Portfolio Lower Requirement's statistic falls short of the lower bound, this is a
 * violation.
 */
public class COptQuestPortfolioLowerRequirement
    extends COptQuestPortfolioRequirement {

  /**
   * Creates a new requirement with no name and the specified lower bound. No upper bound
   * is specified, so any value below the specified lower bound will represent a
   * violation.
   * @param lowerBound  the lowerBound to assign
   */
  public COptQuestPortfolioLowerRequirement(double lowerBound) {
    // With no upper bound given, 2.147483647E09 is used; isWithinBounds skips the upper check for
    // exactly this value, so only the lower bound can be violated.
    super(lowerBound, 2.147483647E09);
  }

  /**
   * Creates a new requirement with the name and lower bound specified.
   *
   * @param name      the name to assign
   * @param lowerBound       the lower bound to assign
   */
  public COptQuestPortfolioLowerRequirement(String name, double lowerBound) {
    // Same open upper bound as the unnamed constructor.
    super(name, lowerBound, 2.147483647E09);
  }

  /**
   * Creates a new requirement with no name and no bounds specified.
   */
  public COptQuestPortfolioLowerRequirement() {
    super();
  }

  /**
   * Gets requirement description in XML format.
   * @return XML requirement description
   */
  @Override
  String toXml() {
    StringBuilder b = new StringBuilder(256);
    b.append(XmlWriter.openElement("Requirement"));
    b.append(getBaseXml());
    // The exception declared by GetPortfolioStatistic is swallowed, so the bound and closing tag
    // are still written and the XML stays well formed.
    try {
      // add portfolio statistic
      b.append(XmlWriter.tagAndValueString("Statistic", Integer.toString(GetPortfolioStatistic())));
      b.append(XmlWriter.tagAndValueString("StatisticValue", Double.toString(GetPortfolioStatisticValue())));
      b.append(XmlWriter.tagAndValueString("Measure", Integer.toString(GetPortfolioMeasure())));
    }
    catch (COptQuestException ignored) {
    }
    // Only the lower bound is written, because the upper bound is the open one.
    b.append(getLowerBoundXml());
    b.append(XmlWriter.closeElement("Requirement"));
    return b.toString();

  }
}
