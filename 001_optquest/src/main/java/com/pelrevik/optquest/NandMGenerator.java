package com.pelrevik.optquest;

import java.util.ArrayList;

class NandMGenerator extends SolutionGenerator {
     /**
      * This field is never read in the methods of this class.
      */
     ArrayList<Solution> internalSolutions;

    /**
     Initialize the Generator
     @param    opt   Definition of the optimization.
     @param    systemPrecision   Precision of the variables.
     */
    NandMGenerator(OptQuestDefinition opt, double systemPrecision) {
        super(opt, systemPrecision);
        internalSolutions = new ArrayList<Solution>();
    }

    protected boolean isValidGenerator() {
        return true;
    }

    /**
     * Generates Nelder and Mead solutions over the continuous variables.
     * @exception    COptQuestException  Thrown if there was a problem communicating with the Core Engine.

     */
    public void generateSolutions() throws COptQuestException {
        if (!isValidGenerator()) {
            return;
        }
        NandMData data = (NandMData) gData;
        Solution tempSolution;

        if (data.varList.size() <= 0) {
            return;
        }
        // Each pass scores the last evaluated point, asks for the next simplex point and queues
        // it. The loop continues only while the queued operating solution is already evaluated.
        do {
            if ((data.m_OperatingSolution != null) && data.m_OperatingSolution.isEvaluated()) {

                double objective = 0.;

                if (data.bObjective) {
                    if (this.optQuestDef.getObjective().IsMinimize()) // minimize, not maximization
                    {
                        objective += data.m_OperatingSolution.getObjectiveValue();
                    } else {
                        objective -= data.m_OperatingSolution.getObjectiveValue();
                    }
                }

                double feasibility = 0.;

                if (data.bFeasibility) {
                    for (int r = 0; r < this.optQuestDef.getRequirements().size(); r++) {
                        COptQuestRequirement req = (COptQuestRequirement) this.optQuestDef.getRequirements().get(r);
                        double value = data.m_OperatingSolution.getRequirementValue(req);
                        // A tolerance of 1e-05 ignores tiny bound breaches, but a counted breach
                        // adds the full distance to the bound.
                        if (value > (req.GetUpperBound() + 1e-05)) {
                            feasibility += value - req.GetUpperBound();
                        }
                        if ((value + 1e-05) < req.GetLowerBound()) {
                            feasibility += req.GetLowerBound() - value;
                        }
                    }
                }

                // In feasibility-only mode, reaching zero violation ends generation because a
                // feasible point has been found.
                if (data.bFeasibility && !data.bObjective && (OptQuestDefinition.EPSILON_EQ(feasibility, 0.))) {
                    return;
                }

                data.ytry = objective + feasibility;

                updateResults(data.ytry, data.m_OperatingSolution);
            }

            // Each candidate starts as a copy of the original solution, and the state machine then
            // overwrites some of its values.
            tempSolution = new Solution(this.optQuestDef, data.m_OriginalSolution);

            if (!findNextSimplex(data.ytry, tempSolution, data.m_OriginalSolution)) {
                return;
            }

            // The value 48 tags the solution as coming from the simplex generator.
            SolutionInfo info = new SolutionInfo(48); // simplex generator
            info.addReferenceSolution(data.m_OriginalSolution.getIteration());
            tempSolution.setSolutionInfo(info);
            data.nfunk++;
        } while (addUnevaluatedSolution(tempSolution) && (data.m_OperatingSolution != null)
                && data.m_OperatingSolution.isEvaluated());
    }

    /**
     * This function updates the state of the generator based on the result of the last solution.  The NM algorithm is stateful and it is
     * based on interpolation so we maintain and update that state here.
     * @param    result  Result of the last solution's evaluation.
     * @param    newSolution Solution we just evaulated.
     * @exception    COptQuestException  Thrown if there was a problem communicating with the Engine.
     *
     */
    private void updateResults(double result, Solution newSolution) throws COptQuestException {
        NandMData data = (NandMData) gData;

        switch (data.nm_state) {
            case NandMData.NM_NOTSTARTED:
                break;
            case NandMData.NM_INITIALSIMPLEX:
                if (data.iInitialSimplex < 0) {
                    return;
                }
                data.y[data.iInitialSimplex] = result;
                break;
            case NandMData.NM_TRIEDALPHA:
            case NandMData.NM_TRIEDGAMMA:
            case NandMData.NM_TRIEDBETA:
                updateY(data.ihi, result, newSolution, data.psum);
                break;
            case NandMData.NM_NEXTITERATION:
                break;
            case NandMData.NM_NDIMENSIONS:
                if (data.iNewSimplex < 0) {
                    return;
                }
                data.y[data.iNewSimplex] = result;
                break;
        }
    }

    /**
     * This function finds the next simplex for evaluation.  The NM algorithm is stateful and it is
     * based on interpolation so we maintain and use that state here.
     *
     * @param    ytry    Current value of the simplex.
     * @param    newSolution Solution just evaulated.
     * @param    originalSolution    Solution used as the start values during the simplex initialization.
     * @exception    COptQuestException  Thrown if there was a problem communicating with the Engine.
     */
    private boolean findNextSimplex(double ytry, Solution newSolution, Solution originalSolution) throws COptQuestException {
        int jInitial, iSum, j;
        NandMData data = (NandMData) gData;

        do {
            switch (data.nm_state) {
                case NandMData.NM_NOTSTARTED:
                    data.nm_state = NandMData.NM_INITIALSIMPLEX;
                    data.iInitialSimplex = -1;
    // now fall through
                case NandMData.NM_INITIALSIMPLEX:
                    // Before the next vertex is built, the variable perturbed in the previous
                    // vertex is restored from the original, so each vertex differs from the
                    // original in exactly one variable.
                    if ((data.iInitialSimplex > 0) && (data.iInitialSimplex <= data.varList.size())) {
                        copyVariable(data.iInitialSimplex - 1, originalSolution, newSolution);
                    }
                    data.iInitialSimplex++;

                    // Step 0 perturbs nothing, so p[0] is the original point. Step k shifts
                    // variable k-1 by range/sqrt(n), or shifts it down when it sits at its upper
                    // bound. For example, a range of 8 with n = 4 gives a shift of 4.
                    if (data.iInitialSimplex <= data.varList.size()) {
                        for (jInitial = 0; jInitial < data.varList.size(); jInitial++) {
                            if (jInitial == (data.iInitialSimplex - 1)) {
                                COptQuestVariable var = data.varList.get(jInitial);
                                double value = newSolution.getVariableValue(var);
                                if (!OptQuestDefinition.EPSILON_EQ(value, var.GetUpperBound())) {
                                    value += var.getVarRange() / Math.sqrt(data.varList.size());
                                } else {
                                    value -= var.getVarRange() / Math.sqrt(data.varList.size());
                                }
                                newSolution.setVariableValue(var, value);
                            }
                        }
                        // The candidate is returned for evaluation, and its score is recorded into
                        // y at this index on the next call.
                        data.p[data.iInitialSimplex] = newSolution;
                        return true;
                    }

                    // Once all n+1 vertices exist, their coordinate sums form psum for the
                    // reflections that follow.
                    for (j = 0; j < data.varList.size(); j++) {
                        COptQuestVariable var = data.varList.get(j);
                        double sum = 0.;
                        for (iSum = 0; iSum < data.varList.size() + 1; iSum++) {
                            sum += data.p[iSum].getVariableValue(var);
                        }
                        data.psum.setVariableValue(var, sum);
                    }
                    data.nm_state = NandMData.NM_NEXTITERATION;
                    break;
                case NandMData.NM_NEXTITERATION:
                    // Once the evaluation budget is used up, the search stops and p[0] is offered
                    // as the final point.
                    if (data.nfunk >= data.NMAX) {
                        newSolution.copyValuesFrom(data.p[0]);
                        data.nm_state = NandMData.NM_DONE;
                        break;
                    }
                    data.ilo = 0;
                    // The high and next-high indices are seeded from the first two points, so the
                    // scan below needs at least two points, which holds for one or more variables.
                    if (data.y[0] > data.y[1]) {
                        data.inhi = 1;
                        data.ihi = 0;

                    } else {
                        data.inhi = 0;
                        data.ihi = 1;
                    }

                    for (int i = 0; i < data.varList.size() + 1; i++) {
                        if (data.y[i] <= data.y[data.ilo]) {
                            data.ilo = i;
                        }
                        if (data.y[i] > data.y[data.ihi]) {
                            data.inhi = data.ihi;
                            data.ihi = i;
                        } else if ((data.y[i] > data.y[data.inhi]) && (i != data.ihi)) {
                            data.inhi = i;
                        }
                    }
                    // This is the relative spread between the worst and best scores. For example,
                    // y values of 1.0 and 1.00001 give about 1e-5, which is not below ftol.
                    double rtol = 2.0 * Math.abs(data.y[data.ihi] - data.y[data.ilo]) /
                            (Math.abs(data.y[data.ihi]) + Math.abs(data.y[data.ilo]) + data.TINY);
                    if (rtol < data.ftol) {
                        // On convergence the best vertex is moved to index 0 so that p[0] holds
                        // it.
                        double psave = data.y[0];
                        data.y[0] = data.y[data.ilo];
                        data.y[data.ilo] = psave;
                        Solution solSwap = data.p[0];
                        data.p[0] = data.p[data.ilo];
                        data.p[data.ilo] = solSwap;
                        newSolution.copyValuesFrom(data.p[0]);
                        data.nm_state = NandMData.NM_DONE;
                        break;
                    }
                    // Reflect the high point through the simplex
                    createNewSolution(newSolution, data.ihi, data.alpha, data.psum);
                    data.nm_state = NandMData.NM_TRIEDALPHA;
                    return true;
                case NandMData.NM_TRIEDALPHA:
                    // If the reflection beats the best point, the search tries expanding further.
                    // If it is still at least as bad as the second worst, it tries contracting
                    // instead.
                    if (ytry <= data.y[data.ilo]) {
                        createNewSolution(newSolution, data.ihi, data.gamma, data.psum);
                        data.nm_state = NandMData.NM_TRIEDGAMMA;
                        return true;

                    } else if (ytry >= data.y[data.inhi]) {
                        data.ysave = data.y[data.ihi];
                        createNewSolution(newSolution, data.ihi, data.beta, data.psum);
                        data.nm_state = NandMData.NM_TRIEDBETA;
                        return true;
                    } else {
                        data.nm_state = NandMData.NM_NEXTITERATION;
                        break;
                    }
                case NandMData.NM_TRIEDGAMMA:
                    data.nm_state = NandMData.NM_NEXTITERATION;
                    break;
                case NandMData.NM_TRIEDBETA:
                    // The contraction is kept if it beats the old high value; otherwise every
                    // vertex except the best is shrunk halfway towards it.
                    if (data.ytry < data.ysave) {
                        data.nm_state = NandMData.NM_NEXTITERATION;
                        break;                    // Go back to next iteration
                    }
                    data.iNewSimplex = -1;
                    data.nm_state = NandMData.NM_NDIMENSIONS;
                // Execution falls through from the branch above into the shrink step.
                case NandMData.NM_NDIMENSIONS:
                    // Contract all around.
                    data.iNewSimplex++;
                    // Each pass shrinks one vertex and returns it for evaluation. The loop resumes
                    // at the next index on the following call, and the best vertex itself is
                    // skipped.
                    for (; data.iNewSimplex < data.varList.size() + 1; data.iNewSimplex++) {
                        if (data.iNewSimplex != data.ilo) {
                            for (j = 0; j < data.varList.size(); j++) {
                                COptQuestVariable var = data.varList.get(j);
                                double value = 0.5 * (data.p[data.iNewSimplex].getVariableValue(var) + data.p[data.ilo].getVariableValue(var));
                                data.psum.setVariableValue(var, value);
                            }
                            newSolution.copyValuesFrom(data.psum);
                            data.p[data.iNewSimplex] = newSolution;
                            data.nm_state = NandMData.NM_NDIMENSIONS;
                            return true;
                        }
                    }
                    // psum is rebuilt after shrinking because every vertex except the best has
                    // moved.
                    for (j = 0; j < data.varList.size(); j++) {
                        COptQuestVariable var = data.varList.get(j);
                        double sum = 0.;
                        for (int i = 0; i < data.varList.size() + 1; i++) {
                            sum += data.p[i].getVariableValue(var);
                        }
                        data.psum.setVariableValue(var, sum);
                    }
                    data.nm_state = NandMData.NM_NEXTITERATION;
                    break;
            }
        } while (data.nm_state == NandMData.NM_NEXTITERATION);


        // Returning false means the search has finished or gave no point to evaluate, and
        // generation stops.
        return false;
    }

    /**
     * This function copies the value of one variable from one solution to another.
     * @param    idx Index of the current variable.
     * @param    fromSolution    Solution that we will copy from.
     * @param    toSolution  Solution that will take on the value of fromSolution[idx].
     * @exception    COptQuestException  Thrown if there was a problem communicating with the Engine.
     */
    private void copyVariable(int idx, Solution fromSolution, Solution toSolution) throws COptQuestException {
        NandMData data = (NandMData) gData;
        COptQuestVariable var = data.varList.get(idx);
        toSolution.setVariableValue(var, fromSolution.getVariableValue(var));
        return;
    }

    /**
     * Sets newSolution to a point along the line through the high point and the simplex centroid.
     * @param    newSolution Solution receiving the new values.
     * @param    ihi Index of the highest point of the simplex.
     * @param    fac Factor along the line.
     * @param    psum    Sum of the simplex points.
     * @exception    COptQuestException  Thrown if there was a problem communicating with the Engine.
     */
    private void createNewSolution(Solution newSolution, int ihi, double fac, Solution psum) throws COptQuestException {
        NandMData data = (NandMData) gData;

        // The result is centroid*(1-fac) + p[ihi]*fac, with the centroid taken over the other n
        // points. For fac = -1 this reflects the high point through that centroid.
        double fac1 = (1.0 - fac) / data.varList.size();
        double fac2 = fac1 - fac;

        for (int j = 0; j < data.varList.size(); j++) {
            COptQuestVariable var = data.varList.get(j);
            newSolution.setVariableValue(var, psum.getVariableValue(var) * fac1 -
                    data.p[ihi].getVariableValue(var) * fac2);
        }
    }

    /**
     * Replaces the high point of the simplex with newSolution if ytry is better.
     * @param    ihi Index of the highest point of the simplex.
     * @param    ytry    Value of newSolution.
     * @param    newSolution Candidate solution.
     * @param    psum    Sum of the simplex points.
     * @exception    COptQuestException  Thrown if there was a problem communicating with the Engine.
     */
    private void updateY(int ihi, double ytry, Solution newSolution, Solution psum) throws COptQuestException {
        NandMData data = (NandMData) gData;
        // Only an improvement replaces the high vertex, and psum is adjusted incrementally instead
        // of being re-summed.
        if (ytry < data.y[ihi]) {
            data.y[ihi] = ytry;

            for (COptQuestVariable theVar : varList) {
                double value = psum.getVariableValue(theVar) + newSolution.getVariableValue(theVar) -
                        data.p[ihi].getVariableValue(theVar);
                psum.setVariableValue(theVar, value);
            }
            data.p[ihi] = newSolution;
        }
    }
}
