package com.pelrevik.optquest;

import java.util.List;

/**
 * Computes portfolio measures over project-variable observations and applies portfolio statistics
 * to them for the objective and requirements.
 */
class PortfolioManager {

    private CommonUtils optQuestDef = null;		// the current optQuest definition
    private int numObservations = -1;		// how many observations each project variable has
    private int numProjects = 0;			// how many projects
    private int maxPeriods = -1;			// maximum number of periods for any project variable
    private double[] dotProduct = null;     // per-observation values of the current measure
    private double[] NPV = null;			// per-period cash flows of the current observation
    private boolean observationsCombined = false;	// true when we've combined all the period values
    private boolean hasPortfolioStatistic = false;		// true if one of the requirements has a portfolio statistic
    private boolean needsObsByPeriod = false;	// true if we're using a portfolio measure which needs period observations
    private List<COptQuestVariable> projectVars;

    PortfolioManager(CommonUtils optQuestDef) {
        this.optQuestDef = optQuestDef;
        projectVars = this.optQuestDef.getVariablesByType(3);
    }

    // ==============================
    void initialize() throws COptQuestException {

        int numObsByPeriod = -1;
        int numObsByProject = -1;
        int numPeriods = -1;
        int count1 = 0;
        int count2 = 0;

        // ==============================
        // Go through all the project variables combining period observations.
        combinePeriodObservations();

        // Project and period observation counts are checked for consistency across all projects
        // before any measure is computed.
        numProjects = projectVars.size();

        // The test below will ensure the same number of project obs as well as the same number of observations by period.
        // The number of project observations must be the same for all projects.
        // The number of period observations must be the same for all projects.
        for (COptQuestVariable theVar : projectVars) {
            COptQuestProjectVariable theProj = (COptQuestProjectVariable) theVar;
            count1 = 0;
            count2 = 0;
            if (theProj.GetObservations() != null)
                count1 = theProj.GetObservations().length;
            // The first project sets the expected count; any later mismatch fails with -13100. A
            // project with no observations counts as 0.
            if (numObsByProject < 0)
                numObsByProject = count1;
            else
                if (numObsByProject != count1)
                    throw new COptQuestException(-13100);

            numPeriods = theProj.GetNumberOfPeriods();
            if (numPeriods > 0) {
                if (numPeriods > maxPeriods)
                    maxPeriods = numPeriods;
                for (int iper = 1; iper <= numPeriods; iper++) {
                    if (theProj.GetPeriodObservations(iper) != null) {
                        count2 = theProj.GetPeriodObservations(iper).length;
                        if (numObsByPeriod < 0)
                            numObsByPeriod = count2;
                        else
                            if (numObsByPeriod != count2)
                                throw new COptQuestException(-13100);
                    }
                }
            }
            // Project and period observations together require the period observations to be combined
            if (numObsByProject > 0 && numObsByPeriod > 0 && !theProj.isCombined())
                throw new COptQuestException(-13105);
        }

        // check the objective
        checkObjective(optQuestDef.getObjective());

        // check the requirements
        int numReq = optQuestDef.getRequirements().size();
        int ireq;
        for (ireq = 0; ireq < numReq; ireq++) {
            if (optQuestDef.getRequirements().get(ireq) instanceof COptQuestPortfolioRequirement) {
                hasPortfolioStatistic = true;
                COptQuestPortfolioRequirement theReq = (COptQuestPortfolioRequirement) optQuestDef.getRequirements().get(ireq);
                if (theReq.GetPortfolioMeasure() == 0)
                    throw new COptQuestException(-13103);
                if (theReq.GetPortfolioStatistic() == 0)
                    throw new COptQuestException(-13102);
                // Measures 2 and 3 are computed from per-period cash flows, so they require period
                // observations.
                if (theReq.GetPortfolioMeasure() == 2 || theReq.GetPortfolioMeasure() == 3)
                    needsObsByPeriod = true;
            }
        }

        // check the or requirements
        for (COptQuestOrRequirement orReq : optQuestDef.getOrRequirements()) {
            numReq = orReq.GetNumberOfRequirements();
            for (ireq = 0; ireq < numReq; ireq++) {
                if (orReq.GetRequirementAt(ireq) instanceof COptQuestPortfolioRequirement) {
                    hasPortfolioStatistic = true;
                    COptQuestPortfolioRequirement theReq = (COptQuestPortfolioRequirement) orReq.GetRequirementAt(ireq);
                    if (theReq.GetPortfolioMeasure() == 0)
                        throw new COptQuestException(-13103);
                    if (theReq.GetPortfolioStatistic() == 0)
                        throw new COptQuestException(-13102);
                    if (theReq.GetPortfolioMeasure() == 2 || theReq.GetPortfolioMeasure() == 3)
                        needsObsByPeriod = true;
                }
            }
        }

        // ==============================
        // enforce portfolio requirement must have project variables.
        if (hasPortfolioStatistic && numProjects == 0)
            throw new COptQuestException(-13104);

        // if we're using IRR or PBP calculcations, we must have period observations for the project variables
        if (needsObsByPeriod && numObsByPeriod <= 0)
            throw new COptQuestException(-13101);

        optQuestDef.interrupted = hasPortfolioStatistic;

        // The larger of the two counts sets how many observations each measure produces; a value
        // of -1 means neither kind was found.
        numObservations = Math.max(numObsByProject, numObsByPeriod);
    }

    // ==============================
    private void checkObjective(COptQuestObjective obj) throws COptQuestException {

        // Applies the same checks as for requirements, and also recurses into the parts of a
        // multi-objective.
        if (obj instanceof COptQuestPortfolioObjective) {
            COptQuestPortfolioObjective pObj = (COptQuestPortfolioObjective) obj;
            if (pObj.GetPortfolioMeasure() == 0)
                throw new COptQuestException(-13103);
            if (pObj.GetPortfolioStatistic() == 0)
                throw new COptQuestException(-13102);
            hasPortfolioStatistic = true;
            if (pObj.GetPortfolioMeasure() == 2 || pObj.GetPortfolioMeasure() == 3)
                needsObsByPeriod = true;
        }

        if (obj instanceof COptQuestMultiObjective) {
            COptQuestMultiObjective mObj = (COptQuestMultiObjective) obj;
            for (int o = 0; o < mObj.GetObjectiveCount(); o++)
                checkObjective(mObj.GetObjectiveAt(o));
        }
    }

    // ==============================
    void evaluatePortfolio(Solution sol) throws COptQuestException {

        // evaluate all the portfolio requirements in the regular requirments.
        int numReqs = optQuestDef.getRequirements().size();
        for (int ireq = 0; ireq < numReqs; ireq++) {
            if (optQuestDef.getRequirements().get(ireq) instanceof COptQuestPortfolioRequirement) {
                COptQuestPortfolioRequirement theReq = (COptQuestPortfolioRequirement) optQuestDef.getRequirements().get(ireq);
                double result = calculateStatisticOnMeasure(sol, theReq.GetPortfolioMeasure(), theReq.GetPortfolioStatistic(), theReq.GetPortfolioStatisticValue());
                sol.setRequirementValue(theReq, result);
            }
        }

        // evaluate all the portfolio requirements in the or requirments.
        for (COptQuestOrRequirement theOrReq : optQuestDef.getOrRequirements()) {
            numReqs = theOrReq.GetNumberOfRequirements();
            for (int ireq = 0; ireq < numReqs; ireq++) {
                if (theOrReq.GetRequirementAt(ireq) instanceof COptQuestPortfolioRequirement) {
                    COptQuestPortfolioRequirement theReq = (COptQuestPortfolioRequirement) theOrReq.GetRequirementAt(ireq);
                    double result = calculateStatisticOnMeasure(sol, theReq.GetPortfolioMeasure(), theReq.GetPortfolioStatistic(), theReq.GetPortfolioStatisticValue());
                    sol.setRequirementValue(theReq, result);
                }
            }
        }
    }

    // ====================
    // get an array of dot products for all the observations.
    double[] calculateObservationsOnMeasure(Solution sol, int measure) throws COptQuestException {

        // Any other measure leaves dotProduct as computed by the previous call, or null if there
        // has been none.
        switch (measure) {
            case 1:
                npvDotProduct(sol);
                break;
            case 2:
                irrDotProduct(sol);
                break;
            case 3:
                pbpDotProduct(sol);
                break;
            default:
                break;
        }

        // Returns a copy because dotProduct is reused and overwritten by the next evaluation.
        double[] obs = new double[dotProduct.length];
        for (int o = 0; o < dotProduct.length; o++)
            obs[o] = dotProduct[o];
        return obs;
    }

    double calculateStatisticOnMeasure(Solution sol, int measure, int statistic, double statisticValue) throws COptQuestException {

        if (measure < 1 || measure > 3)
            throw new COptQuestException(-13103);
        if (statistic < 1 || statistic > 13)
            throw new COptQuestException(-13102);
        // Statistic 3 takes its value as a fraction between 0 and 1.
        if (statistic == 3 && (statisticValue < 0.0 || statisticValue > 1.0))
            throw new COptQuestException(-13102);

        switch (measure) {
            case 1:
                npvDotProduct(sol);
                break;
            case 2:
                irrDotProduct(sol);
                break;
            case 3:
                pbpDotProduct(sol);
                break;
            default:
                // already validated above
                break;
        }

        double result = 0.0;
        switch (statistic) {
            case 1:
                result = Statistics.Mean(dotProduct);
                break;
            case 2:
                result = Statistics.Median(dotProduct);
                break;
            case 3:
                result = Statistics.Percentile(dotProduct, statisticValue);
                break;
            case 4:
                result = Statistics.StandardDeviation(dotProduct);
                break;
            case 5:
                result = Statistics.Semi1StdDev(dotProduct, statisticValue);
                break;
            case 6:
                result = Statistics.variance(dotProduct);
                break;
            case 7:
                result = Statistics.Semi1Variance(dotProduct, statisticValue);
                break;
            case 8:
                result = Statistics.CoefficientOfVariation(dotProduct);
                break;
            case 9:
                result = Statistics.Semi1CoefficientOfVariation(dotProduct, statisticValue);
                break;
            case 10:
                result = Statistics.Probability(dotProduct, statisticValue, optQuestDef.getObjective().IsMaximize());
                break;
            case 11:
                // the target for the SEMI_2 statistics is the mean
                result = Statistics.Semi2StdDev(dotProduct, Statistics.Mean(dotProduct));
                break;
            case 12:
                // the target for the SEMI_2 statistics is the mean
                result = Statistics.Semi2Variance(dotProduct, Statistics.Mean(dotProduct));
                break;
            case 13:
                // the target for the SEMI_2 statistics is the mean
                result = Statistics.Semi2CoefficientOfVariation(dotProduct, Statistics.Mean(dotProduct));
                break;
            default:
                // validated above
                throw new COptQuestException(-13102);
        }

        return result;
    }

    // ====================
    private void npvDotProduct(Solution sol) {
        // The buffer is reused across calls and is only reallocated when the observation count
        // changes.
        if (dotProduct == null || dotProduct.length != numObservations)
            dotProduct = new double[numObservations];

        // generate all the observations
        for (int iobs = 0; iobs < numObservations; iobs++) {

            dotProduct[iobs] = 0.0;
            for (COptQuestVariable theVar : projectVars) {
                COptQuestProjectVariable theProj = (COptQuestProjectVariable) theVar;
                // Observation iobs of the portfolio is the sum over projects of the decision value
                // times that project's observation.
                dotProduct[iobs] += sol.getValue(theProj) * theProj.GetObservationAt(iobs);
            }
        }
    }

    // ====================
    private void irrDotProduct(Solution sol) throws COptQuestException {
        if (dotProduct == null || dotProduct.length != numObservations)
            dotProduct = new double[numObservations];
        if (NPV == null || NPV.length != maxPeriods)
            NPV = new double[maxPeriods];

        // generate all the observations
        for (int iobs = 0; iobs < numObservations; iobs++) {
            // clear our array of cash flows
            for (int iper = 0; iper < maxPeriods; iper++)
                NPV[iper] = 0.0;

            // load up the cash flows for this observation.
            for (COptQuestVariable theVar : projectVars) {
                COptQuestProjectVariable theProj = (COptQuestProjectVariable) theVar;
                int numPeriods = theProj.GetNumberOfPeriods();
                for (int iper = 0; iper < numPeriods; iper++) {
                    if (theProj.GetPeriodObservations(iper + 1) != null) {
                        // Period numbers are 1-based in the project API and 0-based in NPV.
                        // Projects with fewer periods than maxPeriods contribute nothing to the
                        // later slots.
                        NPV[iper] += theProj.GetPeriodObservationAt(iper + 1, iobs) * sol.getValue(theProj);
                    }
                }
            }

            // start with 0 to 10 and bisect it.  It will end one of two ways:
            //		a) lowerBound will be a number very close to upperBound and result = that number
            //		b) the NCF will always be positive (all positive flows)...we use a convention
            //			that the maximum IRR in this case we will define as 1000% (10.0)
            double upperIRR = 10.0;
            double lowerIRR = 0.0;
            boolean bFoundIt = false;
            // Bisection assumes NCF falls as the rate rises. If NCF is positive at every rate, the
            // result approaches 10.0; if it is never positive, the result stays at 0.0.
            for (; !bFoundIt; ) {
                double irr = (upperIRR + lowerIRR) / 2.0;
                // calculate the NCF given this irr
                double NCF = 0.0;
                for (int iper = 0; iper < maxPeriods; iper++) {
                    double cashFlow = NPV[iper];
                    // Period index iper is discounted iper + 1 times; for example a flow of 110 at
                    // iper 0 with irr 0.1 contributes 100.
                    NCF += cashFlow / Math.pow(1.0 + irr, iper + 1);
                }
                if (NCF > 0.0)
                    lowerIRR = irr;
                else
                    upperIRR = irr;

                // if we have converged, we've got the IRR
                if (CommonUtils.isNearlyEqual(lowerIRR, upperIRR))
                    bFoundIt = true;

            } // iterations
            dotProduct[iobs] = lowerIRR;

        } // for all observations
    }

    // ====================
    private void pbpDotProduct(Solution sol) throws COptQuestException {
        if (dotProduct == null || dotProduct.length != numObservations)
            dotProduct = new double[numObservations];
        if (NPV == null || NPV.length != maxPeriods)
            NPV = new double[maxPeriods];

        // generate all the observations
        for (int iobs = 0; iobs < numObservations; iobs++) {
            // clear our array of cash flows
            for (int iper = 0; iper < maxPeriods; iper++)
                NPV[iper] = 0.0;

            // load up the cash flows for this observation.
            for (COptQuestVariable theVar : projectVars) {
                COptQuestProjectVariable theProj = (COptQuestProjectVariable) theVar;
                int numPeriods = theProj.GetNumberOfPeriods();
                for (int iper = 0; iper < numPeriods; iper++) {
                    if (theProj.GetPeriodObservations(iper + 1) != null) {
                        NPV[iper] += theProj.GetPeriodObservationAt(iper + 1, iobs) * sol.getValue(theProj);
                    }
                }
            }

            // now we've got the NPV's for this observations, ready to calculate the PBP value
            double NCF = 0.0;
            double previousCashFlow = 0.0;
            // maxPeriods + 1 marks an observation that never pays back within the horizon.
            dotProduct[iobs] = maxPeriods + 1;
            for (int iper = 0; iper < maxPeriods; iper++) {
                // before adding the cash flow to the NCF, we discount it to the present
                double discCashFlow = NPV[iper];
                if (optQuestDef.discountRateVariable != null && !optQuestDef.discountRateVariable.isZeroRateWithoutPeriods()) {
                    if (optQuestDef.discountRateVariable.hasNoPeriods())
                        discCashFlow = pbpDiscountRateConstant(optQuestDef.discountRateVariable.GetCurrentValue(), iper, NPV[iper]);
                    else
                        discCashFlow = pbpDiscountRateByPeriod(optQuestDef.discountRateVariable, iper, iobs, NPV[iper]);
                }
                NCF += discCashFlow;

                if (NCF > 0.0) {
                    if (iper == 0) {
                        // this doesn't work off a fraction, we'll give it a value of zero
                        // no need to use the fractional stuff since the previous cash flow is not there
                        dotProduct[iobs] = 0.0;
                    } else {
                        dotProduct[iobs] = iper;			// this is how many we've waded through
                        if (discCashFlow > 0.0)
                            // we want the fractional part of the final cash that was required to wake up - allowing for positive or negative cash flows
                            dotProduct[iobs] += Math.abs(previousCashFlow / discCashFlow);
                    }
                    break;
                } else
                    previousCashFlow = NCF;
            }

        } // for all observations
    }

    // ====================
    private double pbpDiscountRateConstant(double dRate, int iper, double periodNPV) {
        double discCashFlow = periodNPV;
        // Period index iper is discounted iper times, so the first period is not discounted at
        // all. This differs from the IRR calculation, which starts at iper + 1.
        for (int dp = iper; dp > 0; dp--)
            discCashFlow /= 1.0 + dRate;
        return discCashFlow;
    }

    // ====================
    private double pbpDiscountRateByPeriod(COptQuestDiscountRateVariable discountRate, int iper, int iobs, double periodNPV) throws COptQuestException {
        double discCashFlow = periodNPV;

        // A period without rate observations, or with a rate of zero, leaves the cash flow
        // undiscounted.
        if (discountRate.GetPeriodObservations(iper + 1) == null) {
            return discCashFlow;
        }

        // retrieve the discount rate for this observation
        double dRate = discountRate.GetPeriodObservationAt(iper + 1, iobs);
        if (CommonUtils.isNearlyEqual(dRate, 0.0)) {
            return discCashFlow;
        }

        for (int dp = iper; dp > 0; dp--)
            discCashFlow /= 1.0 + dRate;
        return discCashFlow;
    }

    // ====================

    /**
     * Combines the period observations of every project variable.
     *
     * @throws COptQuestException
     */
    private void combinePeriodObservations() throws COptQuestException {

        // Nothing here sets observationsCombined, so this guard never returns early in the shown
        // code.
        if (observationsCombined)
            return;
        for (COptQuestVariable theVar : projectVars) {
            COptQuestProjectVariable theProj = (COptQuestProjectVariable) theVar;
            theProj.combinePeriods(optQuestDef.discountRateVariable);
        }
    }

}
