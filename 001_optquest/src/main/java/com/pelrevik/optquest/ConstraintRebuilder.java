/*
 * Rewrites a linear constraint set so that the returned list holds only inequalities, with every
 * usable equality eliminated by substitution. eliminateEqualities first copies each inequality. It
 * then takes each equality in turn, solves it for its first variable and substitutes that into
 * every collected row, including new bound rows for the removed variable. The caller owns the
 * three lists: finalConstraints receives clones plus the new bound rows, while tempConstraints
 * receives the equality objects themselves, which lose their first variable in the process.
 * printAll, printConstraint and variableLabel only write the intermediate sets to standard output
 * when verbose is on.
 */
package com.pelrevik.optquest;

import java.util.Iterator;
import java.util.List;

class ConstraintRebuilder {

    private CommonUtils solver;

    /**
     * Set false by the constructor; when true, eliminateEqualities prints the constraint set
     * before, during and after elimination.
     */
    private boolean verbose;

    ConstraintRebuilder(CommonUtils solver) {
        verbose = false;
        this.solver = solver;
    }

    private void printAll(List allConstraints) {
        System.out.println();
        for (int j = 0; j < allConstraints.size(); j++) {
            COptQuestConstraint constraint = (COptQuestConstraint)allConstraints.get(j);
            printConstraint(constraint);
        }

        System.out.println();
    }

    private void printConstraint(COptQuestConstraint con) {
        // Prints one row such as " + 2.0x - 1.0y <= 5.0"; a zero coefficient gets blanks instead
        // of a sign.
        for (int k = 0; k < con.GetNumberOfVariables(); k++) {
            double coeff = con.GetCoefficientAt(k);
            COptQuestVariable var = con.GetVariableAt(k);
            if (coeff == 0.0D)
                System.out.print("  ");
            else
            if (coeff > 0.0D)
                System.out.print(" +");
            else
                System.out.print(" -");
            System.out.print(" " + Math.abs(coeff) + variableLabel(var));
        }

        if (con instanceof COptQuestEQConstraint)
            System.out.print(" = ");
        if (con instanceof COptQuestLEConstraint)
            System.out.print(" <= ");
        if (con instanceof COptQuestGEConstraint)
            System.out.print(" >= ");
        System.out.println(con.GetRHS());
    }

    private String variableLabel(COptQuestVariable v) {
        String name = v.GetName();
        // Unnamed variables print as VAR followed by their ID.
        if (name == null || name.length() == 0)
            name = "VAR" + v.getID();
        return name;
    }

    // substitutes each equality constraint into the inequality constraints, replacing its first variable by bounds
    void eliminateEqualities(List<COptQuestConstraint> originalConstraints, List<COptQuestConstraint> finalConstraints, List<COptQuestConstraint> tempConstraints)
        throws COptQuestException {
        if (verbose)
            printAll(originalConstraints);
        for (int i = 0; i < originalConstraints.size(); i++) {
            COptQuestConstraint con = (COptQuestConstraint)originalConstraints.get(i);
            // Equalities go to tempConstraints uncloned and only inequalities are cloned, so the
            // later substitutions never alter the inequality objects in originalConstraints.
            if (con instanceof COptQuestEQConstraint) {
                tempConstraints.add(con);
                continue;
            }
            finalConstraints.add(con.clone());
        }

        for (int i = 0; i < tempConstraints.size(); i++) {
            COptQuestConstraint equalityConstraint = (COptQuestConstraint)tempConstraints.get(i);
            // break, not continue: an equality with no variables, or one whose first coefficient
            // is near zero, ends elimination for it and for every later equality.
            if (equalityConstraint.GetNumberOfVariables() <= 0)
                break;
            COptQuestVariable removedVariable = equalityConstraint.GetVariableAt(0);
            // The coefficient is read before RemoveVariable, because the substitution divides by
            // it after the variable is gone from the equality.
            double eqCoefficient = equalityConstraint.getCoefficientOf(removedVariable);
            if (CommonUtils.isNearlyEqual(eqCoefficient, 0.0D))
                break;
            if (verbose)
                System.out.println("Removing " + variableLabel(removedVariable));
            equalityConstraint.RemoveVariable(removedVariable);
            // The removed variable's bounds are added as x <= upper and x >= lower rows; these
            // still contain x, so the loop below rewrites them into constraints on the remaining
            // variables.
            COptQuestLEConstraint leConstraint = new COptQuestLEConstraint();
            leConstraint.AddVariable(removedVariable, 1.0D);
            leConstraint.SetRHS(removedVariable.GetUpperBound());
            finalConstraints.add(leConstraint);
            COptQuestGEConstraint geConstraint = new COptQuestGEConstraint();
            geConstraint.AddVariable(removedVariable, 1.0D);
            geConstraint.SetRHS(removedVariable.GetLowerBound());
            finalConstraints.add(geConstraint);
            if (verbose)
                printAll(finalConstraints);
            // Substitution rewrites only the rows in finalConstraints; the equalities still
            // waiting in tempConstraints are left as they are.
            for (int k = 0; k < finalConstraints.size(); k++) {
                COptQuestConstraint con = (COptQuestConstraint)finalConstraints.get(k);
                double conCoefficient = con.getCoefficientOf(removedVariable);
                if (!CommonUtils.isNearlyEqual(conCoefficient, 0.0D)) {
                    // Substituting x = (r - sum of c_j y_j) / a into p x + sum of q_j y_j gives
                    // coefficients q_j - (p/a) c_j and right-hand side R - (p/a) r, so the
                    // direction of the inequality is kept. Example: with x + y = 10, the row x <=
                    // U becomes -y <= U - 10.
                    double multiplier = -(conCoefficient / eqCoefficient);
                    // Only variables listed by the solver are carried over, and only those with a
                    // non-zero coefficient in the equality.
                    Iterator iter = solver.getVariables().iterator();
                    while (iter.hasNext()) {
                        COptQuestVariable otherVariable = (COptQuestVariable)iter.next();
                        double equalityOtherCoeff = equalityConstraint.getCoefficientOf(otherVariable);
                        if (equalityOtherCoeff != 0.0D) {
                            double constraintOtherCoeff = con.getCoefficientOf(otherVariable);
                            constraintOtherCoeff += multiplier * equalityOtherCoeff;
                            if (con.containsVariable(otherVariable))
                                con.ChangeVariableCoefficient(otherVariable, constraintOtherCoeff);
                            else
                                con.AddVariable(otherVariable, constraintOtherCoeff);
                        }
                    }
                    con.RemoveVariable(removedVariable);
                    double deltaRHS = equalityConstraint.GetRHS();
                    double oldRHS = con.GetRHS();
                    con.SetRHS(oldRHS + multiplier * deltaRHS);
                }
            }

        }

        if (verbose)
            printAll(finalConstraints);
    }
}
