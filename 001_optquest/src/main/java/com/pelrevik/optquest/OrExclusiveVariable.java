package com.pelrevik.optquest;

/**
 * An or-variable that is restricted to its bounds and refers to the variable of its first or-constraint.
 */

class OrExclusiveVariable extends OrVariable {

    /*************************** GetProjectVariable ********************************************************************
     *
     * @return returns the first variable of the first constraint of the or-constraint
     *******************************************************************************************************************/

    COptQuestVariable GetProjectVariable() {
        // Expects the or-constraint's first constraint to hold at least one variable.
        return orConstraint.GetConstraintAt(0).GetVariableAt(0);
    }

    String type() {
        return sType();
    }

    static String sType() {
        return "OrExclusiveVariable";
    }

    @Override
    boolean isFullRange() {
        // Every instance of this class is restricted to its bounds.
        return true;
    }
}
