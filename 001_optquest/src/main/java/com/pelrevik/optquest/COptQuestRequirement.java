package com.pelrevik.optquest;

/**
 * This class represents a requirement that bounds a value that results from
 * the evaluation of a solution. A violation occurs if the value falls short of
 * the lower bound or exceeds the upper bound.
 * <p>
 * The Requirement class is abstract. Its subclasses include the
 * <code>COptQuestPortfolioLowerRequirement</code> and
 * <code>COptQuestPortfolioUpperRequirement</code> classes.
 * @see COptQuestPortfolioLowerRequirement
 * @see COptQuestPortfolioUpperRequirement
 */
public abstract class COptQuestRequirement {
  /**
   * Bounds are relaxed by this amount when checked. Example: lower bound 5 accepts 4.99999.
   */
  private double tolerance = 1.0e-5;
  private ReplicationConfidence confidence = null;
  private double lowerBound;
  private double upperBound;
  private String name = "";
  private int index = -1;
  private boolean modified;
  private boolean evaluated = false;
  private boolean userVariables = true;
  /**
   * Default aggregation until SetReplicationStatistic or resetReplicationStatistic replaces it.
   */
  private ObjectiveAggregation replicationStatistic = new ObjectiveAggregation();

  private boolean goalFlag = false;
  private boolean active = true;

  /**
   * These start at the extremes. updateRange lowers maxValue to the smallest level seen and raises
   * minValue to the largest.
   */
  private double maxValue = Double.MAX_VALUE;
  private double minValue = -1.7976931348623157E308;

  // unique id used by hashCode and equals
  private final int uniqueId = (int) AtomicSequence.next();

  /**
   * Constructs a new requirement with no name and the specified bounds.
   * @param lowerBound     the lowerBound to assign
   * @param upperBound     the upperBound to assign
   */
  public COptQuestRequirement(double lowerBound, double upperBound) {
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
  }

  /**
   * Constructs a new requirement with the name and bounds specified.
   * @param name           the name to assign
   * @param lowerBound     the lower Bound to assign
   * @param upperBound     the upper Bound to assign
   */
  public COptQuestRequirement(String name, double lowerBound, double upperBound) {
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
    this.name = name;

  }

  /**
   * Constructs a new requirement with no name and bounds of 0.0.
   */
  public COptQuestRequirement() {
    this.lowerBound = 0.0;
    this.upperBound = 0.0;

  }

  /*
   *Gets Requirement description in XML format.
   * @return XML Requirement description
   */
  abstract String toXml();

  String getTypeXml() {
    return XmlWriter.tagAndValueString("Type",
        CommonUtils.stripPackagePrefix(this.getClass().getName()));
  }

  String getLowerBoundXml() {
    // Sentinel bounds are written as their numeric values.
    return XmlWriter.tagAndValueString("LowerBound", Double.toString(this.lowerBound));
  }

  String getUpperBoundXml() {
    return XmlWriter.tagAndValueString("UpperBound", Double.toString(this.upperBound));
  }

  String getBaseXml() {
    StringBuilder b = new StringBuilder(256);
    b.append(this.getTypeXml());
    b.append(XmlWriter.nameToXml(this.name));
    // Confidence is written only when SetReplicationConfidence has been called.
    if (this.confidence != null)
      b.append(this.confidence.toSettingsString());

    return b.toString();
  }

  void setIndex(int index) {
    this.index = index;
  }

  int getIndex() {
    return index;
  }

  /**
   * Names the specified Requirement.
   *
   * @param name           name to assign to the requirement
   */
  public void SetName(String name) {
    this.name = name;
  }

  /**
   * Gets the name specified for the Requirement.
   *
   * @return               name assigned to the Requirement
   */
  public String GetName() {
    return this.name;
  }

  void updateRange(double requirementLevel) {
    if (requirementLevel < maxValue)
      maxValue = requirementLevel;
    if (requirementLevel > minValue)
      minValue = requirementLevel;
  }

  /**
   * With no level recorded, the range is 100. With a single distinct level v, it is 100 + 2|v|,
   * for example 140 for v = -20. Otherwise it is the largest level minus the smallest.
   */
  double getRange() {
    if (maxValue == Double.MAX_VALUE) { // value did not exist...
      return 100.0;
    }
    if (minValue == maxValue) {
      return 100.0 + 2 * Math.abs(minValue);
    }
    return minValue - maxValue;
  }

  /**
   * Sets whether the Requirement is a goal. A goal is always satisfied.
   * <br>
   * @param goalFlag    specifies whether the Requirement is a goal
   */
  public void SetGoal(boolean goalFlag) {
    // Making a requirement a goal, or undoing it, also reactivates it.
    setGoalFlag(goalFlag);
    setActive(true);
  }

  /**
   * Returns if the Requirement is a goal.
   * @return               true if the Requirement is a goal
   */
  public boolean IsGoal() {
    return this.isGoalFlag();
  }

  // changed bounds flag - set on bound setting
  void setModified(boolean modified) {
    this.modified = modified;
  }

  boolean isModified() {
    return modified;
  }

  /**
   * Returns if the Requirement contain any decision variables
   * @return               true, if the Requirement contains users variables
   */
  public boolean hasUserVariables() {
    return this.userVariables;
  }

  /**
   * Sets whether the Requirement contains user variables.
   * @param userVariables   true if the Requirement contains user variables
   */
  public void setHasUserVariables(boolean userVariables) {
    this.userVariables = userVariables;
  }

  /**
   * Specifies the new lower bounds for the requirement.
   * @param lowerBound    the lower bound value to assign
   */
  public void SetLowerBound(double lowerBound) {
    // Marks the bounds as changed so later steps can notice the new value; SetUpperBound does the
    // same.
    this.lowerBound = lowerBound;
    // set the modified flag
    setModified(true);
  }

  /**
   * Specifies the new upper bounds for the requirement.
   * @param upperBound    the upper bound value to assign
   */
  public void SetUpperBound(double upperBound) {
    this.upperBound = upperBound;
    // set the modified flag
    setModified(true);
  }

  /**
   * Returns the lower bounds for the requirement.
   *
   * @return               lower bound value for requirement
   */
  public double GetLowerBound() {
    return this.lowerBound;
  }

  /**
   * Gets the upper bounds for the requirement.
   *
   * @return               upper bound value for requirement
   */
  public double GetUpperBound() {
    return this.upperBound;
  }

  /**
   * Specifies the replication statistic for the requirement and the value
   * that belongs to it.
   *
   * @param statisticType The statistic that is used
   * @param statisticValue the value for the statistic; checked for statistic 3
   * @see #GetReplicationStatistic
   */
  public void SetReplicationStatistic(int statisticType, double statisticValue)
      throws COptQuestException {
    // An unsupported type fails with -13102. Only statistic 3 has its value checked, failing with
    // -15011; the current statistic stays if either check fails.
    if (!ObjectiveAggregation.isSupportedType(statisticType)) {
      throw new COptQuestException(-13102);
    }
    if (statisticType == 3 &&
        !ObjectiveAggregation.isValidParameter(statisticType, statisticValue)) {
      throw new COptQuestException(-15011);
    }
    this.replicationStatistic = new ObjectiveAggregation(statisticType,
        statisticValue);
  }

  void resetReplicationStatistic() {
    replicationStatistic = new ObjectiveAggregation(0, 0.0);
  }

  /**
   * Returns the replication statistic of the requirement.
   *
   * @return              the replication statistic
   */
  public int GetReplicationStatistic() {
    return this.replicationStatistic.getType();
  }

  /**
   * Returns the value that belongs to the replication statistic.
   *
   * @return              value of the replication statistic
   */
  public double GetReplicationStatisticValue() {
    return this.replicationStatistic.getParam();
  }

  ObjectiveAggregation getReplicationStatisticObject() {
    return this.replicationStatistic;
  }

  /**
   * Specifies the replication confidence for the requirement. The values are
   * read back with <code>GetReplicationConfidenceLevel()</code> and
   * <code>GetReplicationConfidenceErrorPercent()</code>.
   *
   * @param confidenceType confidence level
   * @param confidenceArg error percent
   */

  public void SetReplicationConfidence(int confidenceType,
                                       double confidenceArg) {
    // The leading 1 is passed as it stands.
    this.confidence = new ReplicationConfidence(1,
                                                confidenceType, confidenceArg);
  }

  /**
   * Gets the replication confidence level for the requirement.
   *
   * @return               the replication confidence level
   * @see #GetReplicationConfidenceErrorPercent
   */
  public int GetReplicationConfidenceLevel() {
    return this.confidence == null ? 0 : this.confidence.getLevel();
  }

  public double GetReplicationConfidenceErrorPercent() {
    return this.confidence == null ? 0 : this.confidence.getErrorPercent();

  }

  String getExtraXml() {
    return "";
  }

  void setGoalFlag(boolean goalFlag) {
    this.goalFlag = goalFlag;
  }

  boolean isGoalFlag() {
    return this.goalFlag;
  }

  void setActive(boolean active) {
    this.active = active;
  }

  boolean isActive() {
    return this.active;
  }

  boolean isSatisfied(Solution solution) {
    return this.isSatisfiedBy(solution, this.lowerBound, this.upperBound);
  }
  boolean isValueWithinBounds(double value) {
    return this.isWithinBounds(value, this.lowerBound, this.upperBound);
  }

  boolean isSatisfiedBy(Solution solution, double lowerBd, double upperBd) {
    double value = solution.getRequirementValue(this);
    return this.isWithinBounds(value, lowerBd, upperBd);
  }

  /**
   * Order matters: goals pass even with a NaN value, and otherwise NaN always fails. A bound equal
   * to its sentinel is not checked at all.
   */
  boolean isWithinBounds(double value, double lowerBd, double upperBd) {
    // a goal is always satisfied
    if (this.isGoalFlag()) {
      return true;
    }
    if (Double.isNaN(value)) {
      return false;
    }
    // range checks value with bounds (minus tolerance)
    if (lowerBd != -2.147483648E09 && value < (lowerBd - tolerance)) {
      return false;
    }
    if (upperBd != 2.147483647E09 && value > (upperBd + tolerance)) {
      return false;
    }
    return true;
  }

  double getTolerance() {
    return tolerance;
  }

  public void SetTolerance(double tolerance) {
    this.tolerance = tolerance;
  }

  ReplicationConfidence getConfidence() {
    return confidence;
  }

  boolean hasConfidence() {
    return (this.confidence != null);
  }

  /**
   * Does nothing when no confidence is set.
   */
  void recordReplication() throws COptQuestException {
    if (confidence != null) {
      confidence.validate(replicationStatistic);
    }
  }

  // used to track whether a requirement was evaluated
  void markEvaluated() {
    evaluated = true;
  }

  boolean isEvaluated() {
    return evaluated;
  }

  /**
   * Returns the unique id of the requirement.
   *
   * @return               hash code for the requirement
   */
  @Override
  public int hashCode() {
    return (int) this.uniqueId;
  }

  /**
   * Determines whether two requirements are the same, that is, whether they
   * have the same unique id.
   *
   * @param otherOb        COptQuestRequirement object with which to test equality
   * @return               <code>true</code> if both have the same unique id;
   * <code>false</code> otherwise
   */
  @Override
  public boolean equals(Object otherOb) {
    if (otherOb == null) {
      return false;
    }
    if (!(otherOb instanceof COptQuestRequirement)) {
      return false;
    }
    COptQuestRequirement other = (COptQuestRequirement)otherOb;
    return (this.uniqueId == other.uniqueId);
  }


}
