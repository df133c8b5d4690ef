package com.pelrevik.optquest;

/**
 * An object of this class represents a decision variable that takes on
 * integer values from the set.
 * <pre>
 *
 *                   1,2,...,N
 *
 * except those values chosen by other decision variables that represent
 * values from the same set.
 *
 * In other words, it is possible to create K permutation decision variables,
 * with each representing values out of the set of integers:
 *
 *                   1,2,...,N
 *
 * where K <= N
 *
 *   Required decision variables: 0 or more of this type
 *
 *</pre>
 */
public class COptQuestPermutationVariable
    extends COptQuestVariable {
  /**
   * Stays -1 with size 0 until setRange is called, and goes back to that after reset().
   */
  private int index = -1;
  private int size = 0;

  /**
   * Creates a variable with name assigned to the parameter.
   * @param name the name of the new variable
   */
  public COptQuestPermutationVariable(String name) {
    super(name);
  }

  /**
   * Creates a variable with no name.
   */
  public COptQuestPermutationVariable() {
  }

  /**
   * Bounds always run from 1 to the set size, so any attempt to change them fails with code
   * -11021.
   */
  @Override
  public void SetLowerBound(double value) throws COptQuestException {
    throw new COptQuestException(-11021);
  }

  @Override
  public void SetUpperBound(double value) throws COptQuestException {
    throw new COptQuestException(-11021);
  }

  @Override
  public void SetExclusiveRange(double lo, double hi) throws COptQuestException {
    throw new COptQuestException(-11021);
  }

  /**
   * Only strictly positive values pass, so 0 and negative values are rejected.
   */
  boolean isPositive(double var) {
    return var > 0 ? true : false;
  }

  /**
   * The feasibility tolerance is ignored; every positive value counts as feasible.
   */
  @Override
  boolean isFeasible(double value, double feasibility) {
    return value > 0 ? true : false;
  }

  /**
   * Assigns this variable's slot and the size N of the shared set 1..N; the upper bound follows
   * size.
   */
  void setRange(int index, int size) {
    this.index = index;
    this.size = size;
  }

  @Override
  public double GetLowerBound() {
    return 1;
  }

  /**
   * Returns 0 until setRange gives a size.
   */
  @Override
  public double GetUpperBound() {
    return size;
  }

  @Override
  double getInitialLowerBound() {
    return 1;
  }

  @Override
  double getInitialUpperBound() {
    return size;
  }

  /**
   * Returns the slot index given to setRange, without changing any range.
   */
  int updateVarRange() {
    return index;
  }

  void reset() {
    setRange( -1, 0);
  }

  /**
   * Values are returned as they are; no rounding or clamping toward the range 1..N is done.
   */
  @Override
  double getNearestFeasibleValue(double varIndex) {
    return varIndex;
  }

  /**
   * Always reports the full range, since the bounds cannot be narrowed.
   */
  @Override
  boolean isFullRange() {
    return true;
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
    b.append(XmlWriter.closeElement("DecisionVariable"));
    return (b.toString());
  }
}
