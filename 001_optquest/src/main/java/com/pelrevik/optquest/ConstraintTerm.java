/*
 * Holds one variable and its coefficient as a single term of a linear constraint's left-hand side;
 * maxFeasibleStep reads these through getTerms to evaluate a constraint and its rate of change.
 */
package com.pelrevik.optquest;

class ConstraintTerm {
    private COptQuestVariable variable;
    private double coefficient;

    ConstraintTerm(COptQuestVariable variable, double coefficient) {
        this.variable = variable;
        this.coefficient = coefficient;
    }

    double getCoefficient() {
        return coefficient;
    }

    void setCoefficient(double c) {
        coefficient = c;
    }

    COptQuestVariable getVariable() {
        return variable;
    }

    void setVariable(COptQuestVariable v) {
        variable = v;
    }
}
