/*
 * Checks and computes portfolio statistics over the problem's project variables. validate() walks
 * the variables with a shared iterator and checks that observation counts agree. It also records
 * the observation count and the largest period count, and notes whether any portfolio objective or
 * requirement exists, setting problem.portfolioEnabled from that. computePortfolioStatistic then
 * fills the shared values array with one measure value per observation and reduces it with a
 * DoubleArrayStats statistic; collectPortfolioValues does this for each portfolio requirement.
 * validate has to run first, because observationCount and maxPeriods start at -1 and only validate
 * sets them.
 */
package com.pelrevik.optquest;

/**
 *  Calculates Portfolio statistics
 */
class PortfolioEvaluator {
    
    /**
     * Constructs a Portfolio evaluator
     */
    PortfolioEvaluator(ProblemDefinition problem) {
        this.problem = problem;
        // Every method that walks the portfolio variables shares this one cursor and calls reset
        // before its walk, so one walk must finish before another starts.
        variableCursor = new VariableIterator(this.problem, 3);
    }

    /**
     * Validates portfolio variables and portfolio statistics
     */
    void validate() throws COptQuestException {
        // A size of -1 means none seen yet, so the first variable, or the first non-null period
        // array, sets the size that all later ones must match.
        int obsSize = -1, periodObsSize = -1;

        // prepare the variables
        prepareVariables();
        // The variables are prepared before anything is counted or read from them.
        variableCount = variableCursor.size();

        // determine the number of observations across all variables
        // make sure there are no conflicts with observation count
        for (variableCursor.reset();variableCursor.hasNext();) {
            COptQuestProjectVariable var =
            (COptQuestProjectVariable)variableCursor.next();
            int varObsSize = 0;
            // Null observations count as size 0, so a variable with 100 observations next to one
            // with null observations fails the check below.
            if (var.GetObservations() != null) {
                varObsSize = var.GetObservations().length;
            }

            if (obsSize < 0) {
                obsSize = varObsSize;
            }

            if (obsSize != varObsSize) {
                throw new COptQuestException(-13100);
            }

            // maxPeriods keeps the largest period count of any variable, and later sets the length
            // of periodWeights.
            int numPeriods = var.GetNumberOfPeriods();
            if (numPeriods > 0) {
                if (numPeriods > maxPeriods) {
                    maxPeriods = numPeriods;
                }

                // Periods are numbered from 1 up to numPeriods, and any period without
                // observations is skipped.
                for (int i = 1;i <= numPeriods;i++) {
                    if (var.GetPeriodObservations(i) != null) {
                        varObsSize = var.GetPeriodObservations(i).length;
                        if (periodObsSize < 0) {
                            periodObsSize = varObsSize;
                        }
                        
                        if (periodObsSize != varObsSize) {
                            throw new COptQuestException(-13100);
                        }
                    }
                }
            }
            // Both sizes build up across variables, so once plain and period observations have
            // both been seen, this variable and every later one must report combined periods.
            if (obsSize > 0 && periodObsSize > 0) {
                if (!var.isCombinedPeriods()) {
                    throw new COptQuestException(-13105);
                }
            }
        }

        // validate objective
       validateObjective(problem.objective);

        // check requirements
        for (int i = 0, limit = problem.requirements.size();i < limit;i++) {
            // Only portfolio lower and upper requirements are checked, and a measure or statistic
            // of 0 counts as unset and is rejected.
            if ((problem.requirements.get
                    (i)) instanceof COptQuestPortfolioLowerRequirement ||
                    (problem.requirements.get
                    (i)) instanceof COptQuestPortfolioUpperRequirement) {
                hasPortfolio = true;
                COptQuestRequirement req = problem.requirements.get
                (i);
                if (req.GetPortfolioMeasure() == 0) {
                    throw new COptQuestException(-13103);
                }
                
                if (req.GetPortfolioStatistic() == 0) {
                    throw new COptQuestException(-13102);
                }
                
                // measures 2 and 3 need period observations
                if (req.GetPortfolioMeasure() == 2 ||
                        req.GetPortfolioMeasure() == 3) {
                    usesSampleStatistic = true;
                }
            }
        }

        // Requirements grouped inside OR requirements get the same checks and set the same flags
        // as plain requirements.
        for (int i = 0, limit =
                problem.orRequirements.size();i < limit;i++) {
            COptQuestOrRequirement r = (COptQuestOrRequirement)
                    problem.orRequirements.get(i);
            for (int j = 0, jlimit = r.GetNumberOfRequirements();j < jlimit;j++) {
                if (r.GetRequirementAt(j) instanceof
                        COptQuestPortfolioLowerRequirement ||
                        r.GetRequirementAt(j) instanceof
                        COptQuestPortfolioUpperRequirement) {
                    hasPortfolio = true;
                    COptQuestRequirement req = (COptQuestRequirement)
                    r.GetRequirementAt(j);
                    if (req.GetPortfolioMeasure() == 0) {
                        throw new COptQuestException(-13103);
                    }
                    
                    if (req.GetPortfolioStatistic() == 0) {
                        throw new COptQuestException(-13102);
                    }
                    
                    if (req.GetPortfolioMeasure() == 2 ||
                            req.GetPortfolioMeasure() == 3) {
                        usesSampleStatistic = true;
                    }
                }
            }
        }

        // A portfolio objective or requirement with no project variables to build the measure from
        // is rejected.
        if (hasPortfolio) {
            if (variableCount == 0) {
                throw new COptQuestException(-13104);
            }
        }

        // Measures 2 and 3 read period observations, so at least one non-empty period array must
        // have been found.
        if (usesSampleStatistic) {
            if (periodObsSize <= 0) {
                throw new COptQuestException(-13101);
            }
        }

        problem.portfolioEnabled = hasPortfolio;
        // The larger size wins: a model with no plain observations (0) and 50 per period gets 50,
        // and a model with no variables stays at -1.
        observationCount = Math.max(obsSize, periodObsSize);
    }

   /**
    * Validates portfolio variables and portfolio statistics for
    * this objective and recursively for any objectives it is composed of
    */
    void validateObjective(COptQuestObjective obj) throws COptQuestException {
        // Raises the same flags as validate, so the checks at the end of validate also cover the
        // objective.
        if ((obj instanceof COptQuestPortfolioObjective)) {
            COptQuestPortfolioObjective porObj =
                    (COptQuestPortfolioObjective)obj;
            if (porObj.GetPortfolioMeasure() == 0) {
                throw new COptQuestException(-13103);
            }
            
            if (porObj.GetPortfolioStatistic() == 0) {
                throw new COptQuestException(-13102);
            }
         
            hasPortfolio = true;

            if (porObj.GetPortfolioMeasure() == 2 ||
                    porObj.GetPortfolioMeasure() == 3) {
                usesSampleStatistic = true;
            }
        }

        // A multi-objective's members are checked by recursion, so portfolio objectives nested at
        // any depth are found.
        if ((obj instanceof COptQuestMultiObjective)) {
            for (int i = 0;i < ((COptQuestMultiObjective)obj).GetObjectiveCount();i++) {
                validateObjective(((COptQuestMultiObjective)obj).GetObjectiveAt(i));
            }
        }

    }

    /**
     * Calculates the statistic values for portfolio requirements
    */
    void collectPortfolioValues(Evaluation evaluation) throws COptQuestException {
        // The measure vector is rebuilt for each requirement, even when several requirements use
        // the same measure.
        for (int i = 0, limit = problem.requirements.size();i < limit;i++) {
            if ((problem.requirements.get
                    (i)) instanceof COptQuestPortfolioLowerRequirement ||
                    (problem.requirements.get
                    (i)) instanceof COptQuestPortfolioUpperRequirement) {
                COptQuestRequirement req = problem.requirements.get
                (i);
                evaluation.setRequirementValue(req,
                computePortfolioStatistic(evaluation, req.GetPortfolioMeasure(),
                req.GetPortfolioStatistic(), req.GetPortfolioStatisticValue()));
            }
        }

        // Requirements inside OR groups get their values in the same way, one statistic per
        // requirement.
        for (int i = 0, limit =
                problem.orRequirements.size();i < limit;i++) {
            COptQuestOrRequirement r = problem.orRequirements.get(i);
            for (int j = 0, jlimit =
                    r.GetNumberOfRequirements();
            j < jlimit;j++) {
                if (r.GetRequirementAt(j) instanceof
                        COptQuestPortfolioLowerRequirement ||
                        r.GetRequirementAt(j) instanceof
                        COptQuestPortfolioUpperRequirement) {
                    COptQuestRequirement req = r.GetRequirementAt(j);
                    evaluation.setRequirementValue(req,
                    computePortfolioStatistic(evaluation, req.GetPortfolioMeasure(),
                    req.GetPortfolioStatistic(), req.GetPortfolioStatisticValue()));
                }
            }
        }

    }

    /**
     * Calculates a Portfolio measure vector based on the current evaluation values
     *
     * @param measureValue The portfolio measure, 1 to 3
     */
    double[] computeMeasureVector(Evaluation evaluation,
    int measureValue) throws COptQuestException {
        // Each measure routine overwrites the shared values array in place.
        switch(measureValue) {
            case 1:
                accumulateObservations(evaluation);
                break;
            case 2:
                solveInternalRates(evaluation);
                break;
            case 3:
                solveCumulativeRates(evaluation);
                break;
            default:
                break;
        }

        // The caller gets a copy, so changing the returned array does not touch the values that
        // later statistics read.
        double[] outValues = new double[values.length];    
        for (int i = 0;i < values.length;i++) {
            outValues[i] = values[i];
        }

        return outValues;
    }


    /**
     * Calculates the Portfolio statistic and returns the statistic value
     *
     * @param measureValue The portfolio measure, 1 to 3
     * @param statValue The portfolio statistic, 1 to 13
     * @param symmetry The extra value taken by the percentile, lower partial
     * and proportion statistics
     */
    double computePortfolioStatistic(Evaluation evaluation,
    int measureValue, int statValue, double symmetry) throws COptQuestException {
        double result = 0;

        if (measureValue < 1
                || measureValue > 3) {
            throw new COptQuestException(-13103);
        }

        if (statValue < 1 ||
                statValue > 13) {
            throw new COptQuestException(-13102);
        }

        // the percentile takes a fraction between 0 and 1
        if (statValue == 3) {
            if (symmetry < 0 || symmetry > 1.0) {
                throw new COptQuestException(-13102);
            }
        }

        // The returned copy is dropped; the switch below reads the shared values array that this
        // call has just filled.
        computeMeasureVector(evaluation, measureValue);

        switch(statValue) {
            case 1:
                result = DoubleArrayStats.mean(values);
                break;
            case 2:
                result = DoubleArrayStats.median(values);
                break;
            case 3:
                result = DoubleArrayStats.percentile(values, symmetry);
                break;
            case 4:
                result = DoubleArrayStats.stdDev(values);
                break;
            case 5:
                result = DoubleArrayStats.lowerPartialDeviation(values, symmetry);
                break;
            case 6:
                result = DoubleArrayStats.variance(values);
                break;
            case 7:
                result = DoubleArrayStats.lowerPartialVariance(values, symmetry);
                break;
            case 8:
                result = DoubleArrayStats.coefficientOfVariation(values);
                break;
            case 9:
                result = DoubleArrayStats.lowerPartialDeviationRatio(values,
                symmetry);
                break;
            case 10:
                // Proportion also takes the objective's direction, so the same threshold can count
                // values from either side.
                result = DoubleArrayStats.proportionOf(values, symmetry,
                problem.objective.IsMaximize());
                break;
            case 11:
                // The three semideviation statistics use the mean of the measure vector as their
                // threshold.
                result = DoubleArrayStats.lowerSemideviation(values, DoubleArrayStats.mean(values));
                break;
            case 12:
                result = DoubleArrayStats.lowerSemideviationRatio(values, DoubleArrayStats.mean(values));
                break;
            case 13:
                result = DoubleArrayStats.lowerSemivariance(values, DoubleArrayStats.mean(values));
                break;
            default:
                throw new COptQuestException(-13102);
        }

        return result;
    }

    /**
     * Calculates for measure 1 the weighted sum of the variable
     * observations at each observation index
     */
    void accumulateObservations(Evaluation evaluation) throws COptQuestException {
        // The array is replaced only when the observation count changes. Example: weights 2 and 3
        // with observations 10 and -4 at index i give values[i] = 20 - 12 = 8.
        if (values == null || values.length != observationCount) {
            values = new double[observationCount];
        }
        for (int i = 0;i < observationCount;i++) {
            values[i] = 0;
            for (variableCursor.reset();variableCursor.hasNext();) {
                COptQuestProjectVariable var =
                (COptQuestProjectVariable)variableCursor.next();
                values[i] += evaluation.getVariableValue(var)
                        *var.GetObservationAt(i);
            }
        }
    }
    
    /**
     * Calculates for measure 2 the internal rate of return of the
     * weighted period cash flows of each observation
     */
    void solveInternalRates(Evaluation evaluation) throws COptQuestException {
        // Both buffers are reused and only reallocated when their size no longer matches.
        if (values == null || values.length != observationCount) {
            values = new double[observationCount];
        }

        // periodWeights has maxPeriods entries, so a variable with fewer periods adds only to the
        // leading entries.
        if (periodWeights == null || periodWeights.length != maxPeriods) {
            periodWeights = new double[maxPeriods];
        }

        // for each observation
        for (int i = 0;i < observationCount;i++) {
            // zero out period weights
            for (int j = 0;j < maxPeriods;j++) {
                periodWeights[j] = 0;
            }

            // determine period weights
            for (variableCursor.reset();variableCursor.hasNext();) {
                COptQuestProjectVariable var =
                (COptQuestProjectVariable)variableCursor.next();
                int numPeriods = var.GetNumberOfPeriods();
                // Period j + 1 of the variable goes into periodWeights[j], weighted by the
                // variable's current value.
                for (int j = 0;j < numPeriods;j++) {
                    if (var.GetPeriodObservations(j + 1) != null) {
                        periodWeights[j] += var.GetPeriodObservationAt(j + 1,
                        i)
                        * evaluation.getVariableValue(var);
                    }
                }
            }

            // Bisection on [0, 10]. Period j + 1 is discounted by (1 + mid)^(j + 1), and a
            // positive NPV raises the lower bound. Example: flows -100 and 110 give NPV -100/(1+r)
            // + 110/(1+r)^2, which is negative at mid 5 (max drops to 5) and converges to r =
            // 0.10. An NPV that stays positive drives the result toward 10, and one that stays
            // negative drives it toward 0.
            double min = 0;
            double max = 10; // upper bound of a 1000% return

            // bisect for the rate at which the net present value is zero
            while (true) {
                double mid = (max + min) / 2;
                double NPV = 0;
                for (int j = 0;j < maxPeriods;j++) {
                    NPV += periodWeights[j] / Math.pow(1 + mid, j + 1);
                }

                if (NPV > 0) {
                    min = mid;
                } else {
                    max = mid;
                }

                // The loop ends only when the bounds meet under ProblemDefinition.nearlyEqual, and
                // the lower bound is stored.
                if (ProblemDefinition.nearlyEqual(min, max)) {
                    break;
                }

            }

            values[i] = min;

        }

    }
    
    /**
     * Calculates for measure 3 the (fractional, 0 based) period in which the
     * cumulative discounted cash flow of each observation turns positive
     */
    private void solveCumulativeRates(Evaluation evaluation) throws COptQuestException {
        // Builds the same weighted period flows as solveInternalRates, then finds where their
        // running total first goes above zero.
        if (values == null || values.length != observationCount) {
            values = new double[observationCount];
        }

        if (periodWeights == null || periodWeights.length != maxPeriods) {
            periodWeights = new double[maxPeriods];
        }

        // for each observation
        for (int i = 0;i < observationCount;i++) {
            // zero out period weights
            for (int j = 0;j < maxPeriods;j++) {
                periodWeights[j] = 0;
            }

            // determine period weights
            for (variableCursor.reset();variableCursor.hasNext();) {
                COptQuestProjectVariable var =
                (COptQuestProjectVariable)variableCursor.next();
                int numPeriods = var.GetNumberOfPeriods();
                for (int j = 0;j < numPeriods;j++) {
                    if (var.GetPeriodObservations(j + 1) != null) {
                        periodWeights[j] += var.GetPeriodObservationAt(j + 1,
                        i)
                        * evaluation.getVariableValue(var);
                    }
                }
            }

            double TWRR = 0;
            double prev = 0;
            // maxPeriods + 1 is left in place when the running total never becomes positive.
            values[i] = maxPeriods + 1;
            for (int j = 0;j < maxPeriods;j++) {
                // Calculate period return value
                double IRR = periodWeights[j];
                double NPV = periodWeights[j];
                // Flows are discounted only when a discount rate variable is set and its rate is
                // not zero. A rate without periods uses its single current value; otherwise the
                // rate observed for this period and observation is used.
                if (problem.discountRateVariable != null &&
                !problem.discountRateVariable.isZeroRate()) {
                    if (problem.discountRateVariable.hasNoPeriods()) {
                        NPV = discountValue(problem.discountRateVariable.
                        GetCurrentValue(), j, periodWeights[j]);
                    } else {
                        NPV = discountPeriodValue(problem.discountRateVariable,
                        j, i, periodWeights[j]);
                    }
                }

                // Accumulate return value
                TWRR += NPV;

                // Once the accumulated return is positive, set the element value
                if (TWRR > 0) {
                    // Period index j is the whole part of the result, so the first period gives 0.
                    if (j == 0) {
                        values[i] = 0;
                    } else {
                        values[i] = (double)j; // Start 0 based
                    }

                    // Avoid dividing by zero
                    if (NPV > 0) {
                        // The fraction is the previous period's weight over this period's value.
                        // Example, with no discounting: flows -100 and 150 reach a total of 50 at
                        // j = 1, which gives 1 + |-100/150| = 1.667.
                        values[i] += Math.abs(prev / NPV);
                    }
                    break;
                }

                // prev keeps the undiscounted weight, while the divisor above may be discounted.
                prev = IRR;
            }
        }
    }

/**
 * Discounts cash flow value for the specified periods.
 */
private double discountValue(double rate, int periods, double IRR) {
	// Divides by (1 + rate) once per period, so period 0 is returned unchanged. Example: 121 at
	// rate 0.1 over 2 periods gives 100.
	double NPV = IRR;
	for (int i = periods; i > 0; i--) {
		NPV /= (1 + rate);
	}
	return NPV;
}

/**
 * Discounts the cash flow value for the specified periods with the rate
 * observed for that period and observation
 */
private double discountPeriodValue(COptQuestDiscountRateVariable discountRateVariable,
                                   int period, int obsNum, double IRR) throws COptQuestException {
	double NPV = IRR;

    // When the rate has no observations for this period, the value comes back undiscounted.
    if(discountRateVariable.GetPeriodObservations(period + 1) == null)
        return NPV;

	double rate = discountRateVariable.GetPeriodObservationAt(period + 1, obsNum);
	// A rate that is nearly zero also returns the value unchanged, which skips the loop.
	if (ProblemDefinition.nearlyEqual(rate, 0)) {
		return NPV;
	}

	for (int i = period; i > 0; i--) {
		NPV /= (1 + rate);
	}

	return NPV;
}

/**
 * Prepares the portfolio variables with the discount rate variable
 *
 */

private void prepareVariables() throws COptQuestException {
    // Returns without touching the variables when prepared is set.
    if (prepared) {
        return;
    }
    // hand the discount rate variable to each variable
    for (variableCursor.reset();variableCursor.hasNext();) {
        COptQuestProjectVariable var =
        (COptQuestProjectVariable)variableCursor.next();
		// Each project variable is handed the problem's discount rate variable, which may be null,
		// before validate reads its observations.
		var.combinePeriodsDiscountRate(problem.discountRateVariable);
	}
}

    /**
     * The problem being evaluated
     */
    private ProblemDefinition problem = null;

    /**
     * The number of observations.
     */
    private int observationCount = -1;
    /**
     * Set by validate from the iterator's size, and used only to reject portfolio expressions that
     * have no variables.
     */
    private int variableCount = 0;
    /**
     * The largest period count of any variable, found by validate; it sets the length of
     * periodWeights in both period measures.
     */
    private int maxPeriods = -1;

    /** The measure values, one per observation */
    private double[] values = null;

    
    /** The summed cash flow of each period */
    private double[] periodWeights = null;

    
    /** Portfolio variables are prepared */
    private boolean prepared = false;

    /**
    * Indicates the model has portfolio expressions
    */
    boolean 	   hasPortfolio = false;    
    /**
     * Set when any portfolio objective or requirement uses measure 2 or 3, and it makes validate
     * require period observations.
     */
    boolean 	   usesSampleStatistic = false;
    /**
     * The one iterator over portfolio variables that validate, preparation and all three measure
     * routines share.
     */
    private VariableIterator variableCursor = null;
}
