/*
 * Builds and solves a model over the problem's type-1 variables through the inherited Netlip
 * calls, then copies the solver's answer back into a Solution. initialize runs first: it sets the
 * column count and gap, the row count, the column bounds and one row per constraint. mapAndCheck
 * then loads either the solution's values as weighted targets or a given objective vector, solves,
 * writes the result into the solution and checks the simple constraints. Discrete variables are
 * modelled as whole numbers of steps from 0, so bounds and coefficients are scaled by the step
 * size, and extraction converts step counts back.
 */
package com.pelrevik.optquest;

import java.util.List;

class SolutionMapper extends Netlip {

    /**
     * Per-variable gap factor used outside the fast linear path; 20 variables give a gap setting
     * of 0.2.
     */
    private static double GAP_FRACTION =  0.01;
    protected CommonUtils problem;
    protected List<COptQuestVariable> variables;
    protected List<COptQuestVariable> auxVariables;
    private String mapperName;

    SolutionMapper(CommonUtils problem, String name) {
        super(problem.random, "SolutionMapper");
        this.problem = problem;
        this.mapperName = name;

       // auxVariables stays null when there are no or-constraints, and mapToVariables skips the
       // selector step in that case.
       variables = problem.getVariablesByType(1);
       if (problem.getOrConstraintCount() > 0) {
           auxVariables = problem.getVariablesByType(4);
       }
    }

    //////////////////////////////////////////
    // INITIALIZATION
    void initialize() throws COptQuestException {
        // Sizes are set first (columns, then rows) and bounds and rows are filled after; no extra
        // columns or rows are requested here.
        setIterationLimit(0);
        resetConstraints(0);
        setVariableBounds();
        setConstraintRows();
    }

    /////////////////////////////////////////////
    // QUERIES
    int getVariableCount() { return variables.size(); }

    /////////////////////////////////////////////
    // OPERATION

    void setIterationLimit(int nLimit) throws COptQuestException {
        // One column per mapped variable plus the extra nLimit.
        SetNumberOfVariables(variables.size() + nLimit);
        if (problem.fastPath && problem.isLinearProblem()) {
            // On the fast path for a linear problem, the gap factor comes from the IP_GAP
            // parameter instead of GAP_FRACTION; either way it is multiplied by the variable
            // count.
            SetIPPercentageGap(problem.parameters.IP_GAP * variables.size());
        } else {
            SetIPPercentageGap(GAP_FRACTION * variables.size());
        }
    }

    void resetConstraints(int nAdditionalRows) throws COptQuestException {
        int nConstraints = problem.getConstraintCount();
        int nOrConstraints = problem.getOrConstraintCount();

        // Constraints nested in or-constraints are prepared too, although each or-constraint adds
        // just one row to the count.
        for (COptQuestConstraint c : problem.getConstraints()) {
            c.prepare();
        }

        for (COptQuestOrConstraint o : problem.getOrConstraints()) {
            for (int i = 0; i < o.GetNumberOfConstraints(); i++) {
                COptQuestConstraint c = o.GetConstraintAt(i);
                c.prepare();
            }
        }

        SetNumberOfConstraints(nConstraints + nOrConstraints + nAdditionalRows);
    }

    /////////////////////////////////////////////
    // SOLUTION MAPPING

    boolean mapAndCheck(Solution p, double [] values) throws COptQuestException {
        mapToVariables(p, values);
        return checkFeasibility(p);
    }

    void mapToVariables(Solution p, double[] values) throws COptQuestException {
        // Anything other than a maximize objective is treated as minimize.
        if (problem.getObjective().IsMaximize()) SetMaximize();
        else SetMinimize();

        if (auxVariables != null) {

            for (COptQuestVariable v : auxVariables) {
                OrBoundVariable selector = (OrBoundVariable) v;
                // Each selector's row is cleared across columns 1 through the variable count. With
                // values null, the row is refilled from the branch that the solution's selector
                // value picks, truncated to int; with an objective vector, the row stays empty.
                clearRow(selector.getFirstVariableIndex());
                if (values == null)
                    setConstraintRow(selector.getConstraint((int)p.getValue(selector)));
            }

        }

        for (int i = 0; i < variables.size(); i++) {
            COptQuestVariable v = variables.get(i);
            if (values == null) {
                double val = p.getValue(v);
                SetTargetValue(v.getGroupIndex(), val);
                // In target mode, each column is pulled toward the solution's value with a fresh
                // random weight, so repeated calls on the same solution can produce different
                // models.
                SetWeight(v.getGroupIndex(), 40 * problem.random.nextDouble());
            } else {
                // values are 1-based objective coefficients
                double val = values[i+1];
                // Discrete columns count steps, so the coefficient is scaled by the step size, e.g.
                // 3 per unit with step 0.5 gives 1.5 per step.
                if (v instanceof COptQuestDiscreteVariable) val *= v.GetStepSize();
                SetObjectiveCoefficient(v.getGroupIndex(), val);
            }
        }
    }

    boolean checkFeasibility(Solution p) throws COptQuestException {
        // netlipSolve loads the model set so far into the solver and solves it.
        netlipSolve("Solution Mapper");

        // p is overwritten with the solver values as soon as the model is feasible, even when a
        // simple constraint then fails and false is returned.
        if (IsFeasible()) {
            extractSolution(p);

            // simple constraints only
            int nSimpleConstraints = problem.getSimpleConstraintCount();
            for (int i = 0; i < nSimpleConstraints; i++) {
                COptQuestConstraint c = problem.getSimpleConstraint(i);
                if (!c.isSatisfied(p, false)) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Copies the solver's column values into p, snapping discrete values to their steps.
     */
    void extractSolution(Solution p) throws COptQuestException {
        for (COptQuestVariable v : variables) {
            double val = GetVariableValue(v.getGroupIndex());

            if (v instanceof COptQuestDiscreteVariable) {
                // The lower-bound terms cancel, so s is the column value rounded to the nearest
                // whole step by adding .5 before the int cast. For example, lower bound 2, step
                // 0.5 and column 3.4 give s 3 and value 3.5.
                int s = (int) (.5 +
                        (val * v.GetStepSize() + v.GetLowerBound() - v.GetLowerBound()) / v.GetStepSize());
                val = v.GetLowerBound() + s * v.GetStepSize();
            }

            p.setValue(v, val);
        }
    }

    //////////////////////////////////////////////
    // helpers

    void setVariableBounds() throws COptQuestException {
        for (COptQuestVariable v : variables) {
            int index = v.getGroupIndex();

            if (v instanceof COptQuestDiscreteVariable) {

                SetInteger(index, true);
                // Range in steps. When it is within isNearlyEqual of its ceiling it is rounded up;
                // otherwise the int cast drops the fraction, so 9.9999999 becomes 10 but 3.4
                // becomes 3.
                double frange = v.getVarRange() / v.GetStepSize();
                double iCeil = (double) Math.ceil(frange);

                if (CommonUtils.isNearlyEqual(frange, iCeil)) frange = iCeil;

                int range = (int) frange;
                SetLowerBound(index, 0.0);  // zero is always lower bound in mapping
                SetUpperBound(index, range);

            } else {

                // Continuous variables keep their own bounds and are made integer only when
                // bZEROONEDISCRETE is set and the variable is zero-one.
                if (problem.parameters.bZEROONEDISCRETE && v.isZeroOne()) {
                    SetInteger(index, true);
                } else {
                    SetInteger(index, false);
                }

                SetLowerBound(index, v.GetLowerBound());
                SetUpperBound(index, v.GetUpperBound());
            }
        }
    }

    void setConstraintRows() throws COptQuestException {
        for (COptQuestConstraint c : problem.getConstraints()) {
            c.prepare();
            setConstraintRow(c);
        }
    }

    void setConstraintRow(COptQuestConstraint c) throws COptQuestException {

        // The right-hand side and every coefficient are divided by the constraint's scale, after
        // discrete coefficients are multiplied by the step size. For example, coefficient 4 on a
        // discrete variable with step 0.25 and scale 2 becomes 0.5. Any constraint that is neither
        // LE nor EQ is typed GE.
        double scale = c.getScale();

        // row type: 0 = LE, 1 = EQ, 2 = GE
        if (c instanceof COptQuestLEConstraint)
            SetConstraintType(c.getRow(), 0);
        else if (c instanceof COptQuestEQConstraint)
            SetConstraintType(c.getRow(), 1);
        else
            SetConstraintType(c.getRow(), 2);

        SetConstraintRHS(c.getRow(), c.getRightHandSide() / scale);

        for (ConstraintTerm ct : c.getTerms()) {
            COptQuestVariable v = ct.getVariable();
            double coeff = ct.getCoefficient();

            if (v instanceof COptQuestDiscreteVariable)
                coeff = coeff * v.GetStepSize();

            SetConstraintCoefficient(c.getRow(), v.getGroupIndex(), coeff / scale);
        }
    }

    /**
     * Writes zero into columns 1 through the variable count of one row, leaving its type and
     * right-hand side as they were.
     */
    void clearRow(int row) throws COptQuestException {
        for (int i = 0; i < variables.size(); i++) {
            SetConstraintCoefficient(row, i + 1, 0.0);
        }
    }

    /**
     * Zeroes the objective coefficients of columns 1 through the variable count.
     */
    void zeroVariables() throws COptQuestException {
        for (int i = 0; i < variables.size(); i++) {
            SetObjectiveCoefficient(i + 1, 0.0);
        }
    }

    String getMapperName() {
        return mapperName;
    }

}
