package com.pelrevik.optquest;

/**
 * Resource constraint made up of one less-or-equal constraint per index.
 */
public class COptQuestResourceConstraint extends COptQuestCompoundConstraint {
  /**
   * Stays -1 until setSize runs; until then every setter fails.
   */
  private int size = -1;

  // array of LE constraints
  COptQuestLEConstraint[] constraints;

  // create a named resource constraint
  public COptQuestResourceConstraint(String name) {
    this.name = name;
  }
  // create empty constraint
  public COptQuestResourceConstraint() {
  }

  /**
   * Zero or negative sizes fail with -11085. Calling it again replaces every constraint, dropping
   * the right-hand sides and variables already added.
   */
  public void setSize(int size) throws COptQuestException {
    if (size <= 0) {
      throw new COptQuestException(-11085);
    }
    this.size = size;
    constraints = new COptQuestLEConstraint[this.size];
    for (int i=0; i < size; i++) {
      constraints[i]=new COptQuestLEConstraint();
    }
  }

  // constraint index - from 1 to size
  public void setConstraintRhs(int constraintIndex, double value) throws COptQuestException {
    // Indices are 1-based and stored 0-based.
    if (constraintIndex < 1 || constraintIndex > this.size || size <1){
      throw new COptQuestException(-11085);
    }
    constraints[constraintIndex-1].SetRHS(value);
  }

  /**
   * No range check is done here: before setSize, or with an index outside 1..size, Java throws
   * instead of returning -11085.
   */
  public void addConstraintVariable(int constraintIndex, COptQuestVariable var, double coeff) throws COptQuestException {
    constraints[constraintIndex-1].AddVariable(var, coeff);
  }

  int getSize() {
    return size;
  }
}
