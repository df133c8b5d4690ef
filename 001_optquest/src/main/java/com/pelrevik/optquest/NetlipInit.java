/*
 * Narrows the bounds of the decision variables by solving linear programs over the model's
 * constraints, through the solver calls inherited from SolutionMapper. tightenVariableBounds
 * maximizes and then minimizes each variable in turn, collecting candidate bounds in arrays
 * indexed by Netlip ID, and updateLowerAndUpperBounds then applies them after adjusting for
 * exclusive ranges. updateVariableBoundUsingSumBound caps upper bounds using the largest
 * attainable sum of all variables. Init must run before every solve so each LP starts from the
 * original bounds.
 */
package com.pelrevik.optquest;

import java.util.List;

class NetlipInit extends SolutionMapper {

    /**
     * Maximum of the variables' sum over the constraints; stays NaN until a feasible, bounded
     * solve of calculateSumUpperBound sets it.
     */
    private Double sumUpperBound = Double.NaN;
    /**
     * Holds the magnitude of the summed negative lower bounds once calculateSumUpperBound has run;
     * NaN before that, which is also its value when there are no constraints.
     */
    private Double sumNegativePartLowerBound = Double.NaN;

    //////////////////////////////////////////////////////////////////////////////
    ////////////////////////////// Constructors  ////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    NetlipInit(OptQuestDefinition def, String mapperName) {

        super(def, mapperName);
        this.optQuestDef = def;
    }

    @Override
    void Init() throws COptQuestException {

        List<COptQuestVariable> varList = optQuestDef.getVariablesByType(1);

        for (COptQuestVariable theVar : varList) {

            // Each solve starts again from the original bounds, so a bound tightened earlier
            // cannot feed into a later LP by accident.
            theVar.SetLowerBound(theVar.getOriginalLowerBound());
            theVar.SetUpperBound(theVar.getOriginalUpperBound());
            theVar.setChanged(false);
        }

        super.Init();
    }

    /*************************** Tighten Variable Bounds **********************************************
    *
    * Purpose: Tighten the bounds of each variable by maximizing and then minimizing it over the constraints.
    *          The LP is solved once per variable and direction.
    *******************************************************************************************************************/

    void tightenVariableBounds() throws COptQuestException {

        List<COptQuestVariable> vars = optQuestDef.getVariablesByType(1);

        // Sized one past the variable count so that Netlip IDs 1 through vars.size(), the same
        // range the objective loop uses, index the arrays directly.
        double[] newLowerBound = new double[vars.size() + 1];
        double[] newUpperBound = new double[vars.size() + 1];

        // NaN marks a bound that has not been found yet, so the skip test in solveAndUpdateBounds
        // does not match it.
        for (int i = 0; i < vars.size() + 1; i++) {

            newLowerBound[i] = Double.NaN;
            newUpperBound[i] = Double.NaN;
        }

        for (COptQuestVariable theVar : vars) {

            // Init resets both the bounds and the solver state before each single-variable
            // objective is set.
            Init();
            SetMaximize();

            int varID = theVar.getNetlipID();
            double currentBound = theVar.GetUpperBound();

            solveAndUpdateBounds(varID, theVar, currentBound, vars, newLowerBound, newUpperBound, MODE.UPPER_BOUND);
        }

        for (COptQuestVariable theVar : vars) {

            Init();
            SetMinimize();

            int varID = theVar.getNetlipID();
            double currentBound = theVar.GetLowerBound();

            solveAndUpdateBounds(varID, theVar, currentBound, vars, newLowerBound, newUpperBound, MODE.LOWER_BOUND);
        }

        updateLowerAndUpperBounds(vars, newLowerBound, newUpperBound);

        boolean moreThanOne = false;

        // Check if one solution.

        for (COptQuestVariable theVar : vars) {

            // Any variable whose lower and upper bounds still differ means the feasible region is
            // more than one point.
            if (!OptQuestDefinition.EPSILON_EQ(newLowerBound[theVar.getNetlipID()] , newUpperBound[theVar.getNetlipID()])) {
                moreThanOne = true;
                break;
            }
        }

        // The bounds may be equal but the single solution may still not meet the constraints

        if (!moreThanOne) {

            // With every range collapsed to a point, the candidate is built from the lower bounds
            // and checked against the constraints directly.
            Solution onlySol = new Solution(optQuestDef);

            for (COptQuestVariable theVar : vars) {

                onlySol.setVariableValue(theVar, newLowerBound[theVar.getNetlipID()]);
            }

            if (!onlySol.areConstraintsValid(false)) {

                optQuestDef.setTerminationReason(12);
                throw new COptQuestException(-1201);
            }
        }
    }

    private enum MODE {UPPER_BOUND, LOWER_BOUND}

    private void solveAndUpdateBounds(int varID, COptQuestVariable theVar, double currentBound, List<COptQuestVariable> vars,
        double[] newLowerBound, double[] newUpperBound, MODE boundType) throws COptQuestException {

        // Enumeration variables are not tightened by LP; they keep their current bound.
        if (theVar instanceof COptQuestEnumerationVariable) {

            if (boundType == MODE.UPPER_BOUND) {

                newUpperBound[varID] = currentBound;
            }
            else {

                newLowerBound[varID] = currentBound;
            }

            return;
        }

        // if the bound is already changed, then don't bother calculating it since it won't change

        if (boundType == MODE.UPPER_BOUND && OptQuestDefinition.EPSILON_EQ(newUpperBound[varID], currentBound) || boundType == MODE.LOWER_BOUND && OptQuestDefinition.EPSILON_EQ(newLowerBound[varID], currentBound)) {

            // An earlier LP solution of another variable already showed this bound is reached, and
            // tightening cannot go past the current bound, so the solve is skipped.
            return;
        }

        for (int id = 1; id <= vars.size(); id++) {

            SetObjectiveCoefficient(id, 0);
        }

        // The objective is this variable alone, so maximizing or minimizing it gives its
        // attainable extreme.
        SetObjectiveCoefficient(varID, 1.0);

        netlipSolve("Netlip Init Check Variable Bounds Upper");

        if (IsFeasible()) {

            double value = GetVariableValue(varID); // the current value for this variable

            optQuestDef.internalStats.m_BoundsSuccess++;

            // Any other variable sitting at one of its bounds in this solution proves that bound
            // is reachable, so it is recorded and that variable's own solve can be skipped later.
            for (COptQuestVariable innerVar : vars) {

                if (theVar == innerVar) {

                    continue;
                }

                int innerVarID = innerVar.getNetlipID();
                double innerVal = GetVariableValue(innerVarID);

                // For discrete variables the LP value is a step count. For example, lower 2, step
                // 0.5 and LP value 4 give 4*0.5+2 = 4.
                if (innerVar instanceof COptQuestDiscreteVariable) {

                    innerVal = (innerVal * innerVar.GetStepSize()) + innerVar.GetLowerBound();
                }

                if (OptQuestDefinition.EPSILON_EQ(innerVal, innerVar.GetLowerBound())) {

                    newLowerBound[innerVarID] = innerVar.GetLowerBound();
                }

                if (OptQuestDefinition.EPSILON_EQ(innerVal, innerVar.GetUpperBound())) {
                    newUpperBound[innerVarID] = innerVar.GetUpperBound();
                }
            }

            if (boundType == MODE.UPPER_BOUND) {

                newUpperBound[varID] = getAdjustedUpperBound(theVar, value);
            }
            else {

                newLowerBound[varID] = getAdjustedLowerBound(theVar, value);
            }
        }
        else if (IsUnbounded()) {

            // An unbounded direction gives no tighter bound, but it still counts as a successful
            // check.
            optQuestDef.internalStats.m_BoundsSuccess++;

            if (boundType == MODE.UPPER_BOUND) {

                newUpperBound[varID] = currentBound;
            }
            else {

                newLowerBound[varID] = currentBound;
            }
        }
        else {

            // An infeasible or failed solve leaves the bound unchanged and is counted as a
            // failure.
            optQuestDef.internalStats.m_BoundsFailure++;

            if (boundType == MODE.UPPER_BOUND) {

                newUpperBound[varID] = currentBound;
            }
            else {

                newLowerBound[varID] = currentBound;
            }
        }
    }

    private void updateLowerAndUpperBounds(List<COptQuestVariable> vars, double[] newLowerBound, double[] newUpperBound) throws COptQuestException {

        for (COptQuestVariable theVar : vars) {

            int varID = theVar.getNetlipID();

            // Crossed bounds are counted and not applied; the variable keeps its constrained
            // bounds.
            if (newUpperBound[varID] < newLowerBound[varID]) { // no solution

                optQuestDef.internalStats.m_BoundsInvalid++;
            }
            else {

                // Check for exclusive range

                if (theVar.GetNumberOfExclusiveRanges() > 0) {

                    for (int i = 0; i < theVar.GetNumberOfExclusiveRanges(); i++) {

                        double lowEx = theVar.GetExclusiveLowerBoundAt(i);
                        double upperEx = theVar.GetExclusiveUpperBoundAt(i);

                        // Bounds within epsilon of an exclusive-range endpoint snap to that exact
                        // endpoint, so the strict interior tests below do not catch them.
                        if (OptQuestDefinition.EPSILON_EQ(newLowerBound[varID] , lowEx)) {

                            newLowerBound[varID] = lowEx;
                        }

                        if (OptQuestDefinition.EPSILON_EQ(newLowerBound[varID] , upperEx)) {

                            newLowerBound[varID] = upperEx;
                        }

                        if (OptQuestDefinition.EPSILON_EQ(newUpperBound[varID] , lowEx)) {

                            newUpperBound[varID] = lowEx;
                        }

                        if (OptQuestDefinition.EPSILON_EQ(newUpperBound[varID] , upperEx)) {

                            newUpperBound[varID] = upperEx;
                        }

                        // A bound strictly inside an excluded range moves to its nearest allowed
                        // edge. With exclusive range (3,5), a lower of 4 becomes 5 and an upper of
                        // 4.5 becomes 3.
                        if (newLowerBound[varID] > (lowEx + 1e-05) && newLowerBound[varID] < (upperEx - 1e-05)) {

                            newLowerBound[varID] = upperEx;
                        }

                        if (newUpperBound[varID] > (lowEx + 1e-05) && newUpperBound[varID] < (upperEx - 1e-05)) {

                            newUpperBound[varID] = lowEx;
                        }
                    }

                    // Pushing both bounds out of an excluded range can leave lower above upper,
                    // which means no value is allowed.
                    if (newLowerBound[varID] > (newUpperBound[varID] + 1e-05)) {

                        throw new COptQuestException(-1202);
                    }
                }

                theVar.setConstrainedLowerBound(newLowerBound[varID]);
                theVar.setConstrainedUpperBound(newUpperBound[varID]);
            }
        }
    }

    /**
     * Prints only the bounds that differ from the originals, to standard output.
     */
    private void debugVariableBounds(COptQuestVariable theVar) {

        double originalLower = theVar.getOriginalLowerBound();
        double originalUpper = theVar.getOriginalUpperBound();

        double newLower = theVar.GetLowerBound();
        double newUpper = theVar.GetUpperBound();
        if (originalLower != newLower) System.out.println(theVar.GetName() + " original lower = " + originalLower + "  newLower = " + newLower);
        if (originalUpper != newUpper) System.out.println(theVar.GetName() + " original Upper = " + originalUpper + "  newUpper = " + newUpper);
    }

    // Purpose: Determine Lower bound of a newly tightened variable.

    private double getAdjustedLowerBound(COptQuestVariable variable, double currentValue) {

        double value = currentValue;

        // Converts a discrete step count to a value, as in the inner-variable loop.
        if (variable instanceof COptQuestDiscreteVariable) {
            value = (value * variable.GetStepSize()) + variable.GetLowerBound();
        }

        if (OptQuestDefinition.EPSILON_EQ(value, variable.GetLowerBound())) {

            value = variable.GetLowerBound();
        }

        // The result never goes below the current lower bound. For example, lower 1, step 0.5 and
        // count 3 give 2.5, which is kept.
        value = Math.max(variable.GetLowerBound(), value);

        return value;
    }

    private double getAdjustedUpperBound(COptQuestVariable variable, double currentValue) {

        double value = currentValue;

        if (variable instanceof COptQuestDiscreteVariable) {

            value = (value * variable.GetStepSize()) + variable.GetLowerBound();
        }

        if (OptQuestDefinition.EPSILON_EQ(value, variable.GetUpperBound())) {

            value = variable.GetUpperBound();
        }

        // The result never goes above the current upper bound. Discrete values are offset from the
        // lower bound, not the upper.
        value = Math.min(variable.GetUpperBound(), value);

        return value;
    }

    /*************************** Check constraint feasibility ******************************************************
    *
    * Purpose: Find a feasible solution, on LP.
    *******************************************************************************************************************/

    boolean IsConstraintFeasible() throws COptQuestException {

        // Without constraints any point within the bounds is accepted.
        if (!optQuestDef.hasConstraints()) {
            return true;
        }

        // The objective only gives the solver something to work on; only feasibility is returned.
        SetMinimize();

        for (COptQuestVariable theVar : varList) {

            SetObjectiveCoefficient(theVar.getNetlipID(), 1.0);
        }

        // Stops at the first integer-feasible solution instead of solving to optimality.
        netlipSolveFirstIPFeasible("Netlip Init Is Constraint Feasible");

        return IsFeasible();
    }

    /*************************** updateVariableBoundUsingSumBound ***************************************************
     * Tightens the upper bound of each variable using the upper bound of the sum of all variables,
     * e.g. when the constraints bound x + y <= 20
     * */

    void updateVariableBoundUsingSumBound() throws COptQuestException {

        calculateSumUpperBound();

        // NaN means there were no constraints, or the sum LP was infeasible or unbounded, so no
        // cap is available.
        if (Double.isNaN(sumUpperBound) || Double.isNaN(sumNegativePartLowerBound)) {
            return;
        }

        List<COptQuestVariable> vars = optQuestDef.getVariablesByType(1);

        double[] newLowerBound = new double[vars.size() + 1];
        double[] newUpperBound = new double[vars.size() + 1];

        for (COptQuestVariable variable : vars) {

            int variableId = variable.getNetlipID();
            newLowerBound[variableId] = variable.GetLowerBound();

            // Zero-one and enumeration variables keep their upper bound.
            if (!variable.isZeroOne() && !(variable instanceof COptQuestEnumerationVariable)) {

                // If the sum is at most S, one variable can reach S plus the magnitude of the
                // other variables' negative lower bounds. For example, S = 20 with one lower bound
                // of -5 gives 25.
                double newValue = getAdjustedUpperBound(variable, sumUpperBound + sumNegativePartLowerBound);
                newUpperBound[variableId] = Math.min(variable.GetUpperBound(), newValue);
            }
            else {

                newUpperBound[variableId] = variable.GetUpperBound();
            }
        }

        updateLowerAndUpperBounds(vars, newLowerBound, newUpperBound);
    }

    /*************************** calculateSumUpperBound ******************************************************
     * calculate the upper bound of sum of all variables.
     * Assuming, when maximizing sum of variable within feasible constraint space, the lower bounds for negative part variables will be chosen
     *******************************************************************************************************************/

    private void calculateSumUpperBound() throws COptQuestException {

        if (!optQuestDef.hasConstraints()) {
            return;
        }

        // Reset before summing so repeated calls do not accumulate.
        sumNegativePartLowerBound = 0.0;
        SetMaximize();

        for (COptQuestVariable theVar : varList) {

            SetObjectiveCoefficient(theVar.getNetlipID(), 1.0);

            // Only negative lower bounds add to this sum; nonnegative ones are skipped.
            if (theVar.GetLowerBound() < 0.0) {
                sumNegativePartLowerBound += theVar.GetLowerBound();
            }
        }

        netlipSolve("Netlip Init Sum Upper Bound");

        // reverse the sum of lower bound for negative variables with a positive sign

        sumNegativePartLowerBound = sumNegativePartLowerBound * -1.0;

        // This return leaves sumUpperBound as it was, which the caller's NaN check relies on.
        if (!IsFeasible() || IsUnbounded()) {
            return;
        }

        // get the sum of the variable values

        sumUpperBound = getVariableValueSum();
    }

    /**
     * Sums the raw solver values of all variables in varList, which are the objective of the sum
     * LP.
     */
    private Double getVariableValueSum() {

        double sum = 0;

        for (COptQuestVariable theVar : varList) {

            sum += GetVariableValue(theVar.getNetlipID());
        }
        return sum;
    }

}
