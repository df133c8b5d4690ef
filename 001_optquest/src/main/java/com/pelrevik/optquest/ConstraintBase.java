package com.pelrevik.optquest;

/**
 * A single linear term, a variable multiplied by a coefficient,
 * used for representing simple linear constraints.
 * 
 */
class ConstraintBase {

    private COptQuestVariable variable;
    private double coefficient;

  

    /**
     * Creates a linear term for use in a constraint equation.
     *
     * @param variable
     * @param coefficient
     */
    ConstraintBase(COptQuestVariable variable, double coefficient) {
        this.variable = variable;
        this.coefficient = coefficient;
    }

    /**
     * Gets the coefficient of the variable multiplied in the constraint.
     *
     * @return
     */
    double getCoefficient() {
        return coefficient;
    }

    /**
     * Sets the coefficient of the variable being multiplied in the constraint.
     *
     * @param coefficient
     */
    void setCoefficient(double coefficient) {
       this.coefficient = coefficient; 
    }

    /**
     * Gets the variable of this term.
     *
     * @return
     */
    COptQuestVariable getVariable() {
        return variable;
    }

    /**
     *  Sets the variable of this term.
     * @param variable
     */
    void setVariable(COptQuestVariable variable) {
        this.variable = variable;
    }
}//end ConstraintBase
