package com.pelrevik.optquest;

/**
 * Searches for a solution that meets every penalized requirement while staying as close as
 * possible, in normalised space, to an original infeasible solution.
 */
class NonlinearOptimization extends COptQuestOptimization {

    private Solution origSolution;
    private final double[] normOrigVarVals;             // the variable values of the original infeasible solution
    /**
     * With n variables normalised to [0, 1], two points within bounds are at most sqrt(n) apart.
     */
    private final double maxDistanceBetweenTwoSolutions;

    private UserModelData modelData;
    private COptQuestUserControlledObjective nonlinearObjective;

    //////////////////////////////////////////////////////////////////////////////
    ////////////////////////////// Constructors  ////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    NonlinearOptimization(OptQuestDefinition optQuestDef, Solution origSolution, COptQuestSearchParameters searchParams) throws COptQuestException {

        super(searchParams);

        this.origSolution = origSolution;

        SetLicenseID(optQuestDef.getLicenseID());

        // Build the model

        buildModel(optQuestDef.getUserModel());

        // Must follow buildModel, which sets the modelData that getNormVarVals reads.
        normOrigVarVals = getNormVarVals(origSolution);

        maxDistanceBetweenTwoSolutions = Math.sqrt(optQuestDef.getNumberOfVariables());

        // first the original solution

        COptQuestSolution origSuggested = CreateSolution();

        for (COptQuestVariable theVar : optQuestDef.getAllVariables()) {

            if (theVar instanceof OrVariable) {
                continue;
            }

            double varValue = origSolution.getVariableValue(theVar);
            origSuggested.SetVariableValue(theVar, varValue);
        }

        // The original solution is seeded first, so the search starts from the point its distance
        // is measured against.
        AddSuggestedSolution(origSuggested);

        Solution bestSolution = optQuestDef.getBestSolution();
        COptQuestSolution bestSuggested = CreateSolution();

        // now the best solution

        if (bestSolution != null && bestSolution.isFeasible()) {

            // When a feasible best solution exists it is seeded as well, and the feasible
            // iteration limit applies with auto-stop after one cycle.
            SetMaximumIterations(searchParams.NONLINEAR_FEAS_MAX_ITER);
            SetAutoStopCycles(1);

            for (COptQuestVariable theVar : optQuestDef.getAllVariables()) {

                if (theVar instanceof OrVariable) {
                    continue;
                }

                double varValue = bestSolution.getVariableValue(theVar);
                bestSuggested.SetVariableValue(theVar, varValue);
            }

            AddSuggestedSolution(bestSuggested);
        }
        else { // if there is no feasible best solution, use the infeasible iteration limit

            SetMaximumIterations(searchParams.NONLINEAR_INFEAS_MAX_ITER);
        }
    }

    private double normalizeVariable(double v, COptQuestVariable var) {

        v -= var.GetLowerBound();

        double range = var.GetUpperBound() - var.GetLowerBound();

        // A range below 1e-5 is treated as 1 to avoid dividing by nearly zero. Example: lower 10,
        // upper 20 and value 15 give 0.5.
        if (range < 1e-05) {
            range = 1.0;
        }

        v /= range;

        return v;
    }

    /*************************** buildModel ************************************************************************
     *
     * Purpose: Builds the model based on the original User's Model, plus a user controlled objective
     *******************************************************************************************************************/

    void buildModel(UserModelData modelData) throws COptQuestException {

        this.modelData = modelData;

        for (COptQuestVariable var : modelData.getVariables()) {

            AddVariable(var);
        }

        for (COptQuestConstraint constraint : modelData.getConstraints()) {

            AddConstraint(constraint);
        }

        for (COptQuestStringConstraint constraint : modelData.getStringConstraints()) {

            // String constraints are added as new objects built from their name and equation.
            // Other constraints and requirements are added as given.
            COptQuestStringConstraint copyConstraint =
                    new COptQuestStringConstraint(constraint.GetName(), constraint.GetEquation());

            AddConstraint(copyConstraint);
        }

        for (COptQuestRequirement req : modelData.getRequirements()) {

            AddRequirement(req);
        }

        // Add the user controlled objective.

        nonlinearObjective = new COptQuestUserControlledObjective();
        nonlinearObjective.SetMinimize();

        AddObjective(nonlinearObjective);
    }

    /*************************** Evaluate ************************************************************************
     *
     * Purpose:
     * top priority objective function is to minimize the sum of absolute deviations of the requirements.
     * if sum is larger than zero, change it to a large positive value.
     * second priority objective is to minimize the distance between current solution and the infeasible solution
     *******************************************************************************************************************/

    @Override
    public void Evaluate(COptQuestSolution optQuestSolution) throws COptQuestException {

        try {

            double obj;
            double sumAbsoluteDeviation = getSumAbsoluteDeviation(optQuestSolution.solution);

            if (sumAbsoluteDeviation > 0.0) {

                // Adding sqrt(n) makes any solution that misses a requirement score worse than
                // every solution that meets them all, since normalised points within bounds are at
                // most sqrt(n) apart. Example: with 4 variables, a deviation of 0.1 gives 2.1
                // against a largest distance of 2.
                obj = sumAbsoluteDeviation + maxDistanceBetweenTwoSolutions; // worse than any distance of a feasible solution
            }
            else {

                double[] normVarVals = getNormVarVals(optQuestSolution.solution);
                obj = getDistance(normOrigVarVals, normVarVals);
            }

            optQuestSolution.SetObjectiveValue(nonlinearObjective, obj);

        } catch (Exception e) {

            // On an exception, no objective value is set for this solution and evaluation returns
            // normally.
            e.printStackTrace();
        }
    }

    /*************************** getDistance ************************************************************************
     *
     * Purpose: the Euclidean distance between two vectors
     *******************************************************************************************************************/

    private double getDistance(double[] v1, double[] v2) throws COptQuestException {

        // Both vectors must have equal length; a mismatch throws.
        if (v1.length != v2.length) {

            throw new COptQuestException(-10000, "Parameter v1 and v2 need to be the same length");
        }

        double sum = 0.0;

        for(int i = 0; i < v1.length; i++) {

            double diff = v1[i] - v2[i];
            sum += diff * diff;
        }

        return Math.sqrt(sum);
    }

    /*************************** getNormVarVals ************************************************************************
     *
     * Purpose: This method returns the normalized decision variable values of a specified solution.
     *******************************************************************************************************************/

    private double[] getNormVarVals(Solution solution) {

        int nVars = modelData.getDecisionVariables().size();
        double[] x = new double[nVars];
        int iVar = 0;

        for (COptQuestVariable var : modelData.getDecisionVariables()) {

            x[iVar] = normalizeVariable(solution.getVariableValue(var), var);
            iVar++;
        }

        return x;
    }

    /*************************** getSumAbsoluteDeviation ************************************************************************
     *
     * Purpose: sum of the absolute deviations of the requirements of a solution
     *******************************************************************************************************************/

    private double getSumAbsoluteDeviation(Solution solution) {

        // Equations that carry requirements are solved first, so the deviations below are computed
        // from current values.
        for (COptQuestStringConstraint theConstraint : solution.optQuestDef.constraintStrings) {

            if (theConstraint.getRequirementCount() > 0) {
                theConstraint.solveEquation(solution);
            }
        }

        double sumAbsDev = 0.0;

        for (COptQuestRequirement req : solution.optQuestDef.getRequirements()) {

            if (req.hasUserVariables() || !req.isPenalized()) { // only penalized requirements without user variables

                continue;
            }

            sumAbsDev += solution.getAbsoluteDeviation(req, req.GetLowerBound(), req.GetUpperBound());
        }

        for (COptQuestOrRequirement theOrReq : solution.optQuestDef.getOrRequirements()) {

            if (theOrReq.hasUserVariables()) {

                continue;
            }

            // An or-requirement costs only its smallest deviation, so meeting any one alternative
            // adds zero. An or-requirement with no requirements adds Double.MAX_VALUE.
            double smallestDeviation = Double.MAX_VALUE;

            for (COptQuestRequirement req : theOrReq.getRequirements()) {

                double absDev = solution.getAbsoluteDeviation(req, req.GetLowerBound(), req.GetUpperBound());
                smallestDeviation = Math.min(absDev, smallestDeviation);
            }

            sumAbsDev += smallestDeviation;
        }

        return sumAbsDev;
    }

    /*************************** improveSolutions ************************************************************************
     *
     * Purpose:use the results of this algorithm to attempt to adjust the original solution if possible. If not we will return the original, infeasible solution.
     * update the original solution
     *******************************************************************************************************************/

    protected boolean improveSolutions() throws COptQuestException {

        Optimize();
        COptQuestSolution bestSolution = GetBestSolution();

        if (bestSolutionIsFeasible(bestSolution.solution)) { //update the original solution replace variable values with the new optimal vals

            // Every variable of the best solution is copied into the original one, so the caller's
            // solution is changed in place.
            for (COptQuestVariable theVar : bestSolution.solution.optQuestDef.getAllVariables()) {

                double varValue = bestSolution.GetVariableValue(theVar);
                origSolution.setVariableValue(theVar, varValue);
            }

            origSolution.optQuestDef.internalStats.nonLinearSuccess++;
            return true;
        }

        origSolution.optQuestDef.internalStats.nonLinearFailure++;

        // The search gives up only after 500 failures with no success at all. After a single
        // success, this exception is never thrown.
        if (origSolution.optQuestDef.internalStats.nonLinearSuccess == 0 &&
                origSolution.optQuestDef.internalStats.nonLinearFailure >= 500) {

            throw new COptQuestException(
                    -1204, "No feasible solutions can be found for the nonlinear input constraints.");
        }

        return false;
    }

    /*************************** bestSolutionIsFeasible ***************************************************************************
     *
     * Purpose: the solution is feasible if sum of absolute deviation is zero, i.e. all requirements have been met.
     *******************************************************************************************************************/

    private boolean bestSolutionIsFeasible(Solution bestSolution) {

        // Only penalized requirements without user variables count here, so other requirements may
        // still be unmet.
        if (getSumAbsoluteDeviation(bestSolution) > 0) {
            return false;
        }

        return true;
    }
}
