/*
 * Builds candidate portfolio solutions from the observations of project variables. It sets up
 * linear models in an OptFolioSolver, solves them, and turns the resulting weights into Solution
 * objects that are offered to the search. generate checks its preconditions and then handles each
 * portfolio requirement in turn, or runs once if there is none. For each, chooseSolveMode turns
 * the objective statistic, the requirement statistic and the requirement kind into a mode number,
 * and generateForStatus runs the matching solve routine. Most routines fill rows of a shared
 * solutions array indexed by each variable's group index, and several call solveMinStdDevMeanGE or
 * solveMaxPercentileMeanGE repeatedly while moving a mean goal. initDimensions must set the count
 * and bound fields, and a covariance builder must fill covariance, stdDevs and correlations,
 * before the routines that read them run.
 */
package com.pelrevik.optquest;

import java.util.List;

/**
 * Generates portfolio solutions by solving linear models built from the
 * observations of the project variables.
 */
class PortfolioSolver extends SolutionGenerator {            // Descendant of SolutionGenerator
    /**
     * A solve routine that builds a model replaces this with a new OptFolioSolver, so it holds
     * only the latest model. solveMinStdDevMeanGE reads variable values back from it inside its
     * step search, after each solve.
     */
    private OptFolioSolver solver;
    /**
     * Set in the constructor from the controller and set again from the context at the start of
     * generate. initDimensions and computePortfolioReturns cast the first entry to
     * COptQuestProjectVariable, so the later routines assume the list is non-empty and that this
     * entry is a project variable.
     */
    private List<COptQuestVariable> variables3;

    /**
     * Arrays indexed by group index are given variableCount + 1 slots, so any group index from 0
     * up to variableCount fits.
     */
    private int        variableCount;
    /**
     * Taken from the first type 3 variable only. The return arrays, the covariance sums and the
     * observation rows use this one count for every variable.
     */
    private int        observationCount;
    /**
     * Sum of upper bound times cached statistic over the project variables whose statistic is
     * positive; it is the top of the mean-goal sweeps and the bisection. Example: bounds 1 and 2
     * with statistics 3 and -1 give 1 * 3 = 3, and the negative one is skipped.
     */
    private double     totalUpperBound;
    /**
     * Once true, computeUpperBound returns at once. totalUpperBound is therefore computed on the
     * first generate that reaches initDimensions and kept for later calls on this instance.
     */
    private boolean    boundsComputed;
    /**
     * Square matrix indexed by group index on both sides. Each call to solveMinStdDevMeanGE
     * rebuilds it with the builder that its useSemi argument selects.
     */
    private double[][] covariance;
    /**
     * Per-variable deviations, filled by computeStdDevs or computeLowerSemiDevs and read by the
     * two builders that combine them with correlations.
     */
    private double[]   stdDevs;
    /**
     * Pairwise correlations filled by computeCorrelations. buildCovarianceFromObservations does
     * not touch stdDevs or this array.
     */
    private double[][] correlations;

    // code for NOT using semideviation, lower semideviation, and upper semideviation
    static final int SEMI_NONE = 0;
    /**
     * generateForStatus assigns these names to useSemi. The routines that receive the flag compare
     * it with the literals 1 and 2.
     */
    static final int SEMI_LOWER = 1;
    static final int SEMI_UPPER = 2;

    // code for using variance and standard deviation
    static final int VARIANCE_MODE = 0;
    /**
     * generateForStatus assigns VARIANCE_MODE by name in case 2. The routines compare the flag
     * with the literal 1 to choose the deviation form over the variance form.
     */
    static final int STD_DEV_MODE = 1;

    // code for using lower or upper
    static final int LOWER_BOUND_KIND = 0;
    static final int UPPER_BOUND_KIND = 1;

    /**
     * When true, generateForStatus prints every converted solution and logs each one that
     * tryAccept takes.
     */
    private boolean trace = false;

    /**
     * Passes both arguments to SolutionGenerator, then fetches the type 3 variables from the
     * controller so the list is set before generate runs.
     */
    PortfolioSolver(CommonUtils controller, double aggCounter)// Constructor - Instance
    {
        super(controller, aggCounter);                   // Call parent constructor
        variables3 = controller.getVariablesByType(3);
    }

    /**
     * Returns true only when context.interrupted is true and parameters.bPORTFOLIOALGORITHMS is
     * set. In every other case generate returns without doing anything.
     */
    @Override
    protected boolean hasMoreCandidates() {
        // Both conditions must hold to go on. Either one being false returns false before any
        // portfolio work.
        if(!context.interrupted || !parameters.bPORTFOLIOALGORITHMS) {
            return false;
        }

        return true;
    }

    /**
     * Runs the portfolio routines once per portfolio requirement, or once with a null requirement.
     * It throws if any routine reports a negative count, and at the end logs the modes used and
     * the last count.
     */
    @Override
    public void generate() throws COptQuestException {
        // Checked before the variable list is fetched again, so a false result leaves variables3
        // as the constructor set it.
        if(!hasMoreCandidates()) {
            return;
        }

        // test to see if there are project variables
        variables3 = context.getVariablesByType(3);

        // An empty list must end the call here. initDimensions calls get(0) on it, which throws on
        // an empty list.
        if(variables3.size() <= 0) {
            return;
        }

        // return if any project variable has no observations
        for(COptQuestVariable variable : variables3) {
            // Only entries that are COptQuestProjectVariable are checked. A single project
            // variable with no observations stops the whole call, so no model is built from empty
            // data.
            if((variable instanceof COptQuestProjectVariable) && (((COptQuestProjectVariable)variable).GetNumberOfObservations() <= 0)) {
                return;
            }
        }

        // exhausted, which this class does not declare, controls every SolutionPrinter log call
        // here and in the routines below.
        if(exhausted) {
            SolutionPrinter.logText(" ");
            SolutionPrinter.logText("COptFolio Start ================================================");
            SolutionPrinter.logText(" ");
        }

        // Must run before chooseSolveMode, which throws when observationCount is not positive. It
        // must also run before any routine that reads variableCount, observationCount or
        // totalUpperBound.
        initDimensions();

        // Holds the count from the most recent generateForStatus call. The final log line reports
        // it as the number added, so with several requirements it reflects only the last one.
        int status                              = -1;
        boolean nonePortFound                   = true;
        COptQuestPortfolioRequirement foundReqt = null;
        // Collects each mode as "mode," after an opening parenthesis. Example: modes 2 and 6 build
        // "(2,6," and this becomes "(2,6)" below.
        StringBuilder modesUsed                 = new StringBuilder("(");

        // Every portfolio requirement gets its own mode and its own generateForStatus call, so two
        // such requirements produce two separate batches of candidates.
        for(int i = 0; i < context.getRequirements().size(); ++i) {
            COptQuestRequirement tempReqt = context.getRequirements().get(i);

            if(tempReqt instanceof COptQuestPortfolioRequirement) {
                foundReqt = (COptQuestPortfolioRequirement)tempReqt;
                int mode  = chooseSolveMode(foundReqt);

                status = generateForStatus(mode, foundReqt);

                modesUsed.append(mode).append(",");

                // A negative count stops generate with an exception whose message carries the
                // status. Requirements later in the list are then not processed.
                if(status < 0) {
                    throw new COptQuestException(-10000, "COptFolio: status = " + status);
                }

                nonePortFound = false;
            }
        }

        // With no portfolio requirement, chooseSolveMode receives null and treats the requirement
        // statistic as 0. The mode then depends only on the objective statistic and direction.
        if(nonePortFound) {
            foundReqt = null;

            int mode = chooseSolveMode(foundReqt);

            status = generateForStatus(mode, foundReqt);

            modesUsed.append(mode).append(",");

            if(status < 0) {
                throw new COptQuestException(-10000, "COptFolio: status = " + status);
            }
        }

        // strip the trailing comma and close the parenthesis
        StringBuilder useString = new StringBuilder(modesUsed.substring(0, modesUsed.length() - 1));

        // The character removed on the line above is a comma. By this point the loop or the
        // no-requirement branch has appended at least one mode, or an exception has already left
        // the method.
        useString.append(")");

        if(exhausted) {
            SolutionPrinter.logText("COptFolioStart" + useString + ": added " + status + " solutions.");
        }
    }

    /**
     * Reads the observation count from the first type 3 variable only, so the other variables are
     * assumed to have at least as many observations. computeUpperBound then fills totalUpperBound,
     * at most once per instance.
     */
    private void initDimensions() {
        variableCount    = variables3.size();
        observationCount = ((COptQuestProjectVariable)variables3.get(0)).GetNumberOfObservations();

        computeUpperBound();
    }

    /**
     * Allocates PORTFOLIO_MAX_SOLUTION rows, each one slot longer than the variable count so group
     * indices can index it, and runs the routine that mode selects. For every mode except 0 it
     * converts the first num rows into Solution objects and offers each to tryAccept, returning
     * how many were taken. Mode 0 offers its solutions itself, so its count comes back unchanged.
     */
    private int generateForStatus(int mode, COptQuestPortfolioRequirement reqt) throws COptQuestException {
        int num = 0;
        int useSemi = SEMI_NONE;
        // Defaults to 1, the deviation form. Only case 2 can switch it to VARIANCE_MODE, and case
        // 4 sets its own value.
        int useStdDevOrVar = 1;
        double reqGoal = 0.0;
        double[][] solutions = new double[parameters.PORTFOLIO_MAX_SOLUTION][];

        double percentile = 0.0;

        for(int i = 0; i < parameters.PORTFOLIO_MAX_SOLUTION; ++i) {
            solutions[i] = new double[variables3.size() + 1];
        }

        double lowerBound = 0.0;
        double upperBound = 0.0;

        // Without a requirement both bounds stay 0.0, and the routines receive 0.0 as their mean
        // goal or limit.
        if(reqt != null) {
            lowerBound = reqt.GetLowerBound();
            upperBound = reqt.GetUpperBound();
        }

        // select the generator for the mode chosen by chooseSolveMode
        switch(mode) {
        case 0:
            num = solveFromObjective();

            break;

        case 1:
            // The objective's statistic, not the requirement's, chooses the semideviation kind
            // here. Codes 5, 7 and 9 give SEMI_LOWER, codes 11, 12 and 13 give SEMI_UPPER, and any
            // other code leaves SEMI_NONE. Without a requirement the check is skipped.
            if(reqt != null) {
                int tempStat = ((COptQuestPortfolioObjective)context.getObjective()).GetPortfolioStatistic();

                if(tempStat == 5) {
                    useSemi = SEMI_LOWER;
                }

                if(tempStat == 11) {
                    useSemi = SEMI_UPPER;
                }

                if(tempStat == 7) {
                    useSemi = SEMI_LOWER;
                }

                if(tempStat == 12) {
                    useSemi = SEMI_UPPER;
                }

                if(tempStat == 9) {
                    useSemi = SEMI_LOWER;
                }

                if(tempStat == 13) {
                    useSemi = SEMI_UPPER;
                }
            }

            // The requirement's lower bound becomes the right-hand side of the mean row that
            // solveMinStdDevMeanGE builds.
            num = solveMinStdDevMeanGE(solutions, lowerBound, useSemi);

            break;

        case 2:
            // Reads the requirement's own statistic. Codes 6, 7 and 12 switch to VARIANCE_MODE,
            // and the same code-to-semideviation mapping as case 1 applies. For example, code 7
            // gives the variance form with SEMI_LOWER, while code 4 keeps the deviation form with
            // SEMI_NONE.
            if(reqt != null) {
                int tempStat = reqt.GetPortfolioStatistic();

                if(tempStat == 6) {
                    useStdDevOrVar = VARIANCE_MODE;
                }

                if(tempStat == 7) {
                    useStdDevOrVar = VARIANCE_MODE;
                }

                if(tempStat == 12) {
                    useStdDevOrVar = VARIANCE_MODE;
                }

                if(tempStat == 5) {
                    useSemi = SEMI_LOWER;
                }

                if(tempStat == 11) {
                    useSemi = SEMI_UPPER;
                }

                if(tempStat == 7) {
                    useSemi = SEMI_LOWER;
                }

                if(tempStat == 12) {
                    useSemi = SEMI_UPPER;
                }

                if(tempStat == 9) {
                    useSemi = SEMI_LOWER;
                }

                if(tempStat == 13) {
                    useSemi = SEMI_UPPER;
                }

                // reqGoal becomes the target that solveMinStdDevMeanLE uses for the
                // lower-semideviation measures.
                reqGoal = reqt.GetPortfolioStatisticValue();
            }

            // The requirement's upper bound is the limit that each candidate's deviation or
            // variance must stay strictly below to be kept.
            num = solveMinStdDevMeanLE(solutions, upperBound, useStdDevOrVar, useSemi, reqGoal);

            break;

        case 3:
            // Grouping 1 puts a row on every observation up to the cap in
            // solveMaxPercentileMeanGE.
            num = solveMaxPercentileMeanGE(solutions, lowerBound, 1);

            break;

        case 4:
            // Here the flag starts at 0 and becomes 1 only for requirement statistic 10. The call
            // passes reqGoal as the stdDev parameter and lowerBound as the percentile parameter of
            // solveStdDevPercentile.
            useStdDevOrVar = 0;

            if(reqt != null) {
                reqGoal = reqt.GetPortfolioStatisticValue();

                int tempStat = reqt.GetPortfolioStatistic();

                if(tempStat == 10) {
                    useStdDevOrVar = 1;
                }
            }

            num = solveStdDevPercentile(solutions, reqGoal, lowerBound, useStdDevOrVar);

            break;

        case 5:
            // Reads the objective statistic without checking reqt and applies the same
            // code-to-semideviation mapping as case 1 before calling solveMinCoeffOfVarMeanGE.
            int tempStat = ((COptQuestPortfolioObjective)context.getObjective()).GetPortfolioStatistic();

            if(tempStat == 5) {
                useSemi              = SEMI_LOWER;
            }

            if(tempStat == 11) {
                useSemi              = SEMI_UPPER;
            }

            if(tempStat == 7) {
                useSemi              = SEMI_LOWER;
            }

            if(tempStat == 12) {
                useSemi              = SEMI_UPPER;
            }

            if(tempStat == 9) {
                useSemi = SEMI_LOWER;
            }

            if(tempStat == 13) {
                useSemi = SEMI_UPPER;
            }

            num = solveMinCoeffOfVarMeanGE(solutions, lowerBound, useSemi);

            break;

        case 6:
            num = solveMaxMean(solutions);

            break;

        case 7:
            // percentile stays 0.0 when there is no requirement, and that value goes to
            // solveMinStdDevPerGE.
            if(reqt != null) {
                percentile = reqt.GetPortfolioStatisticValue();
            }

            num = solveMinStdDevPerGE(solutions, lowerBound, percentile);

            break;

        // chooseSolveMode returns only the values 0 to 7 or throws, so this branch gives a count
        // of 0 for any other value.
        default:
            num = 0;

            break;
        }

        int numberAdded = 0;

        // num counts raw solutions. It is replaced by how many candidates tryAccept took.
        if((num > 0) && (mode != 0)) {
            numberAdded = 0;

            Solution tempSol = null;

            // convert solutions into real solutions and add to problem
            for(int j = 0; j < num; ++j) {
                // Rows past num are not read. Each row holds weights at the group indices of the
                // type 3 variables.
                tempSol = createSolution(solutions[j]);

                // When the model has design variables, those in each converted solution are replaced
                // with random values in their bounds before the candidate is offered.
                if(variableSet.hasDesignVariables()) {
                    // Runs after createSolution has rounded the values and set the slack
                    // variables, so the random design values chosen here are not rounded by this
                    // class.
                    countRejection(tempSol);
                }

                if(trace) {
                    tempSol.printValues();
                }

                // Every candidate from the non-zero modes carries SearchMove(24), the same tag
                // that solveFromObjective puts on its own solutions.
                tempSol.setTag(new SearchMove(24));

                // Only candidates for which tryAccept returns true are counted. The count returned
                // can therefore be smaller than num, down to 0.
                if(tryAccept(tempSol)) {
                    if(trace) {
                        SolutionPrinter.logText("Solution Added to Unevaluated");
                    }

                    ++numberAdded;
                }
            }

            num = numberAdded;
        }

        solutions = null;

        return num;
    }

    /**
     * Gives each design variable in the inherited variables list a uniform random value between
     * its lower and upper bounds, drawing fresh values from context.random on every call.
     * Portfolio weights are not changed.
     */
    private void countRejection(Solution sol) throws COptQuestException {
        for(COptQuestVariable variable : variables) {
            if(variable instanceof COptQuestDesignVariable) {
                sol.setValue(variable, context.random.nextUniform(variable.GetLowerBound(), variable.GetUpperBound()));
            }
        }
    }

    /**
     * Each project variable takes its weight from the row at its group index, and any other type 3
     * variable gets a uniform random value within its bounds. setSlackVariables runs on the
     * solution after rounding.
     */
    private Solution createSolution(double[] sol) throws COptQuestException {
        Solution tempSolution = new Solution(context);

        for(COptQuestVariable variable : variables3) {
            if(variable instanceof COptQuestProjectVariable) {
                tempSolution.setValue(variable, sol[variable.getGroupIndex()]);
            }
            else {
                tempSolution.setValue(variable, context.random.nextUniform(variable.GetLowerBound(), variable.GetUpperBound()));
            }
        }

        tempSolution.roundAllVariables();

        setSlackVariables(tempSolution);

        return tempSolution;
    }

    /**
     * Maps the objective statistic, the requirement statistic (0 when there is none) and the
     * requirement kind to a mode, and throws -13102 when no listed combination matches. Example:
     * maximizing objective 3 with a lower requirement of statistic 1 gives 3. With no requirement
     * it also gives 3, while objective 10 with no requirement gives 5.
     */
    private int chooseSolveMode(COptQuestPortfolioRequirement requirement) throws COptQuestException {
        // Checked before the statistics, so an empty observation set is reported with its own
        // code.
        if(observationCount <= 0) {
            throw new COptQuestException(-11087);
        }

        int objective   = ((COptQuestPortfolioObjective)context.getObjective()).GetPortfolioStatistic();
        int requirement1 = 0;
        // 2 for a COptQuestPortfolioLowerRequirement, 0 for any other requirement or for none.
        // Every branch below tests this value.
        int useLowerUpper = 0;

        if(requirement == null) {
            requirement1   = 0;
            useLowerUpper = 0;
        } else {
            requirement1 = requirement.GetPortfolioStatistic();

            // 2 for a lower requirement, 0 otherwise
            if(requirement instanceof COptQuestPortfolioLowerRequirement) {
                useLowerUpper = 2;
            } else {
                useLowerUpper = 0;
            }
        }

    switch(objective) {
    // Maximizing objective 1 or 2: no requirement gives 6, and statistic 3 or 10 gives 4 only with
    // a lower requirement. Statistics 4 to 7, 11 and 12 give 2 only with a non-lower requirement,
    // and everything else gives 0. Minimizing also gives 0.
    case 1:
    case 2:

        if(context.getObjective().IsMaximize()) {
            switch(requirement1) {
            case 0:
                return 6;

            case 3:
            case 10:
                return (useLowerUpper == 2) ? 4 : 0;

            case 4:
            case 5:
            case 6:
            case 7:
            case 11:
            case 12:
                return (useLowerUpper == 0) ? 2 : 0;

            default:
                return 0;
            }
        }

        return 0;

    // Maximizing: no requirement gives 3 for objective 3 and 5 for objective 10, and statistic 1
    // or 2 with a lower requirement gives 3. The remaining listed cases fall to the check below,
    // which gives 2 for a non-lower requirement and 0 for a lower one. Unlisted statistics and
    // minimizing give 0.
    case 3:
    case 10:

        if(context.getObjective().IsMaximize()) {
            switch(requirement1) {
            case 0:
                return (objective == 3) ? 3 : 5;

            case 1:
            case 2:
                if(useLowerUpper == 2) {
                    return 3;
                }

                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 11:
            case 12:
                break;

            default:
                return 0;
            }

            if(useLowerUpper == 0) {
                return 2;
            }
        }

        return 0;

    // Minimizing: statistic 1, 2 or 10 with a lower requirement gives 1, and statistic 3 with a
    // lower requirement gives 7. The same statistics with a non-lower requirement reach the check
    // below and end in 0, as do maximizing, no requirement and unlisted statistics.
    case 4:
    case 5:
    case 6:
    case 7:
    case 11:
    case 12:

        if(context.getObjective().IsMinimize()) {
            switch(requirement1) {
            case 1:
            case 2:
            case 10:
                if(useLowerUpper == 2) {
                    return 1;
                }

                break;

            case 3:
                break;

            default:
                return 0;
            }

            if(useLowerUpper == 2) {
                return 7;
            }
        }

        return 0;

    // Minimizing with statistic 1 or 2 and a lower requirement gives 5. Every other combination
    // here breaks out to the exception below, as do unlisted objective codes.
    case 8:
    case 9:
    case 13:

        if(context.getObjective().IsMinimize()) {
            switch(requirement1) {
            case 1:
            case 2:
                if(useLowerUpper == 2) {
                    return 5;
                }

                break;

            default:
                break;
            }
        }

        break;

    default:
        break;
    } // switch objective

    throw new COptQuestException(-13102);
    }

    /**
     * Mode 0: objective coefficients are each project variable's value of the objective statistic,
     * with one extra variable and one extra row per portfolio requirement whose statistic is
     * nonzero. Each pass shifts every requirement's right-hand side by solutionNum /
     * PORTFOLIO_MAX_SOLUTION of its bound, solves, and offers the result to tryAccept. It stops at
     * the first infeasible model or the first result whose recomputed statistics meet all bounds,
     * and returns the number of feasible solves.
     */
    private int solveFromObjective() throws COptQuestException {
        // added to track the number of solutions and eventually return this
        int solNum = 0;

        // go through the requirements to see if any have statistics requirements
        int extraVariables = 0;
        int extraConstraints = 0;
        COptQuestPortfolioRequirement tempReqt = null;

        for(int j = 0; j < context.getRequirements().size(); ++j) {
            if(context.getRequirements().get(j) instanceof COptQuestPortfolioRequirement) {
                tempReqt = (COptQuestPortfolioRequirement)context.getRequirements().get(j);

                // Requirements with statistic 0 get no extra variable or row here, and the
                // objective, row and check loops below skip them in the same way.
                if(tempReqt.GetPortfolioStatistic() != 0) {
                    ++extraVariables;
                    ++extraConstraints;
                }
            }
        }

        if(exhausted) {
            SolutionPrinter.logText("\nExtra Vars = "  + extraVariables);
            SolutionPrinter.logText("Extra Cons = " + extraConstraints);
        }

        // set up the solver for this problem
        solver = new OptFolioSolver(context);
        // extraVariables and extraConstraints are equal by construction: one of each per
        // qualifying requirement.
        solver.initialize(extraVariables, extraConstraints);

        double d = 0.0;

        Solution localSol;

        // loop until the solver fails, a solution meets all requirements, or
        // the number of solutions found equals the number requested
        for(int solutionNum = 0; solutionNum < parameters.PORTFOLIO_MAX_SOLUTION; solutionNum++) {
            localSol = new Solution(context);
            // The one solver created above is reused across passes. Each pass maps the new
            // Solution and sets the same objective and row coefficients again.
            solver.mapToVariables(localSol, null);

            // d sums the objective coefficients of all project variables for this pass. It is
            // reset so the sums do not carry over from the previous pass.
            d = 0.0;

            COptQuestPortfolioObjective portObj = (COptQuestPortfolioObjective)context.getObjective();

            COptQuestVariable currentVariable;
            COptQuestProjectVariable projVar;
            double tempValue = 0.0;

            if(exhausted) {
                SolutionPrinter.logText("\nPortfolio Statistic = " + portObj.GetPortfolioStatistic());
            }

            for(COptQuestVariable localVar : variables3) {
                currentVariable = localVar;

                if(currentVariable instanceof COptQuestProjectVariable) {
                    projVar   = (COptQuestProjectVariable)currentVariable;
                    tempValue = 0.0;

                    // The statistic code chooses which per-variable value becomes the coefficient.
                    // Codes 3, 5, 7, 9 and 10 pass the objective's statistic value, codes 11 to 13
                    // pass the variable's cached statistic, and an unlisted code throws -13102.
                    switch(portObj.GetPortfolioStatistic()) {
                    case 1:
                        tempValue = projVar.getCachedStatistic();

                        break;

                    case 2:
                        tempValue = projVar.getMean();

                        break;

                    case 3:
                        tempValue = projVar.getStatisticAt(portObj.GetPortfolioStatisticValue());

                        break;

                    case 4:
                        tempValue = projVar.getMedian();

                        break;

                    case 5:
                        tempValue = projVar.getPercentileAt(portObj.GetPortfolioStatisticValue());

                        break;

                    case 6:
                        tempValue = projVar.getMinimum();

                        break;

                    case 7:
                        tempValue = projVar.getVarianceAt(portObj.GetPortfolioStatisticValue());

                        break;

                    case 8:
                        tempValue = projVar.getMaximum();

                        break;

                    case 9:
                        tempValue = projVar.getRangeAt(portObj.GetPortfolioStatisticValue());

                        break;

                    case 10:
                        tempValue = projVar.getStatisticWithFlag(portObj.GetPortfolioStatisticValue(), context.getObjective().IsMaximize());

                        break;

                    case 11:
                        tempValue = projVar.getLowerStatisticAt(projVar.getCachedStatistic());

                        break;

                    case 12:
                        tempValue = projVar.getDeviationAt(projVar.getCachedStatistic());

                        break;

                    case 13:
                        tempValue = projVar.getTailAt(projVar.getCachedStatistic());

                        break;

                    default:
                        throw new COptQuestException(-13102);
                    }

                    if(exhausted) {
                        SolutionPrinter.logText("Variable " + currentVariable.getGroupIndex() + " = " + tempValue);
                    }

                    d += tempValue;

                    // Columns are numbered by group index, so each project variable's coefficient
                    // sits in the column that matches its index.
                    solver.SetObjectiveCoefficient(currentVariable.getGroupIndex(), tempValue);
                }
            }

            if(exhausted) {
                SolutionPrinter.logText("\n");
            }

            // scale the sum by 1000 and switch its sign when maximizing
            d *= 1000.0;

            // Example: coefficients 2 and 3 give d = 5, scaled to 5000, or -5000 when maximizing.
            // Each extra requirement column gets that same value.
            if(context.getObjective().IsMaximize()) {
                d *= -1.0;
            }

            // one extra objective coefficient for each portfolio requirement with a statistic
            int localVarNum = variables3.size();

            // The first column after the project variables goes to the first qualifying
            // requirement, the next to the second, and so on, in step with counter in the row loop
            // below.
            for(int i2 = 0; i2 < context.getRequirements().size(); i2++) {
                if((context.getRequirements().get(i2) instanceof COptQuestPortfolioRequirement) &&
                   (((COptQuestPortfolioRequirement)context.getRequirements().get(i2)).GetPortfolioStatistic() != 0)) {
                    localVarNum += 1;

                    if(exhausted) {
                        SolutionPrinter.logText("Sum Coeff Variable " + localVarNum + " = " + d);
                    }

                    solver.SetObjectiveCoefficient(localVarNum, d);
                }
            }

            if(exhausted) {
                SolutionPrinter.logText("\n");
            }

            // now create one constraint for each portfolio requirement with a statistic
            COptQuestVariable currentVar        = null;
            COptQuestProjectVariable currentProj = null;
            // Requirement rows are numbered after the context's existing constraint count, the
            // first at count + 1.
            int constraint                      = context.getConstraintCount();
            double valueWorth                   = 0;
            COptQuestPortfolioRequirement ptReq = null;

            for(int localReqNum = 0; localReqNum < context.getRequirements().size(); ++localReqNum) {
                if(context.getRequirements().get(localReqNum) instanceof COptQuestPortfolioRequirement) {
                    ptReq          = (COptQuestPortfolioRequirement)context.getRequirements().get(localReqNum);

                    if(ptReq.GetPortfolioStatistic() != 0) {
                        ++constraint;

                        if(exhausted) {
                            SolutionPrinter.logText("Constraint Num = " + constraint);
                        }

                        for(COptQuestVariable localVar : variables3) {
                            currentVar = localVar;

                            if(currentVar instanceof COptQuestProjectVariable) {
                                currentProj = (COptQuestProjectVariable)currentVar;
                                valueWorth  = 0;

                                // Uses the same code-to-value mapping as the objective loop, but
                                // with this requirement's statistic value wherever one is passed.
                                switch(ptReq.GetPortfolioStatistic()) {
                                case 1:
                                    valueWorth = currentProj.getCachedStatistic();

                                    break;

                                case 2:
                                    valueWorth = currentProj.getMean();

                                    break;

                                case 3:
                                    valueWorth = currentProj.getStatisticAt(ptReq.GetPortfolioStatisticValue());

                                    break;

                                case 4:
                                    valueWorth = currentProj.getMedian();

                                    break;

                                case 5:
                                    valueWorth = currentProj.getPercentileAt(ptReq.GetPortfolioStatisticValue());

                                    break;

                                case 6:
                                    valueWorth =  currentProj.getMinimum();

                                    break;

                                case 7:
                                    valueWorth = currentProj.getVarianceAt(ptReq.GetPortfolioStatisticValue());

                                    break;

                                case 8:
                                    valueWorth = currentProj.getMaximum();

                                    break;

                                case 9:
                                    valueWorth = currentProj.getRangeAt(ptReq.GetPortfolioStatisticValue());

                                    break;

                                case 10:
                                    valueWorth = currentProj.getStatisticWithFlag(ptReq.GetPortfolioStatisticValue(), context.getObjective().IsMaximize());

                                    break;

                                case 11:
                                    valueWorth = currentProj.getLowerStatisticAt(currentProj.getCachedStatistic());

                                    break;

                                case 12:
                                    valueWorth = currentProj.getDeviationAt(currentProj.getCachedStatistic());

                                    break;

                                case 13:
                                    valueWorth = currentProj.getTailAt(currentProj.getCachedStatistic());

                                    break;

                                default:
                                    throw new COptQuestException(-13102);
                                }

                                if(exhausted) {
                                    SolutionPrinter.logText("Constraint Variable " + currentVar.getGroupIndex() + " = " + valueWorth);
                                }

                                solver.SetConstraintCoefficient(constraint, currentVar.getGroupIndex(), valueWorth);
                            }
                        }

                        // variable number for the constraint
                        int counter = variables3.size() + constraint - context.getConstraintCount();

                        // Example: with 4 type 3 variables and 2 existing constraints, the first
                        // qualifying requirement gets row 3 and counter 4 + 3 - 2 = 5, and the
                        // second gets row 4 and counter 6.
                        if(ptReq instanceof COptQuestPortfolioLowerRequirement) {
                            // counter is the first extra column after the project variables for
                            // the first requirement with a statistic, the next for the second, and
                            // so on. It is used as the column of that requirement's extra variable
                            // in this row.
                            solver.SetConstraintCoefficient(constraint, counter, 1.0);

                            if(exhausted) {
                                SolutionPrinter.logText("\nRight-Hand Side: " + ptReq.GetLowerBound() +
                                                        (double)solutionNum / parameters.PORTFOLIO_MAX_SOLUTION * ptReq.GetLowerBound());
                            }

                            // The lower bound grows with each pass. With a lower bound of 10 and
                            // PORTFOLIO_MAX_SOLUTION 5, passes 0 to 4 use 10, 12, 14, 16 and 18.
                            solver.SetConstraintRHS(constraint, ptReq.GetLowerBound() +
                                                                (double)solutionNum / parameters.PORTFOLIO_MAX_SOLUTION * ptReq.GetLowerBound());
                            solver.SetConstraintType(constraint, 2);
                        } else {
                            // A non-lower requirement gets -1.0 on its own column and row type 0,
                            // instead of +1.0 and type 2.
                            solver.SetConstraintCoefficient(constraint, counter, -1.0);

                            if(exhausted) {
                                SolutionPrinter.logText("\nRight-Hand Side: " + ptReq.GetLowerBound() +
                                                        (double)solutionNum / parameters.PORTFOLIO_MAX_SOLUTION * ptReq.GetLowerBound());
                            }

                            // The upper bound shrinks with each pass. With an upper bound of 10
                            // and PORTFOLIO_MAX_SOLUTION 5, passes 0 to 4 use 10, 8, 6, 4 and 2.
                            solver.SetConstraintRHS(constraint, ptReq.GetUpperBound() -
                                                                (double)solutionNum / parameters.PORTFOLIO_MAX_SOLUTION * ptReq.GetUpperBound());
                            solver.SetConstraintType(constraint, 0);
                        }
                    }
                }
            }

            // An infeasible result ends the routine with the count so far, so the later, tighter
            // right-hand sides are not tried.
            solver.netlipSolve("OptFolio Start Default");

            if(exhausted) {
                SolutionPrinter.logText("\nObjective value from solver = " + solver.getObjective() + "\n");
            }

            if(solver.IsFeasible()) {
                solNum++;
            } else {
                // there were no more possible solutions to be found
                return solNum;
            }

            // extract the values of all the variables
            double[] tempSol    = new double[variables3.size() + 1];
            // Sized by the first variable's observation count. computePortfolioReturns fills it
            // after the weights are read.
            double[] radianSols = new double[((COptQuestProjectVariable)variables3.get(0)).GetNumberOfObservations()];

            if(exhausted) {
                SolutionPrinter.logText("\nSolution");
            }

            for(COptQuestVariable localVar : variables3) {
                // Weights are read by group index, so tempSol has the same layout as the rows used
                // by the other routines.
                tempSol[localVar.getGroupIndex()] = solver.GetVariableValue(localVar.getGroupIndex());

                if(exhausted) {
                    SolutionPrinter.logText("Variable " + localVar.getGroupIndex() + " = " + tempSol[localVar.getGroupIndex()]);
                }
            }

            // Unlike the other modes, this one passes the solver's values to tryAccept itself and
            // does not count acceptances. generateForStatus skips the conversion step for mode 0.
            solver.extractSolution(localSol);
            localSol.setTag(new SearchMove(24));
            tryAccept(localSol);

            // needed to compute the returns over the observations
            computePortfolioReturns(tempSol, radianSols);

            // check the solution against all portfolio requirements, if feasible return solNum
            boolean isFeasible = true;

            for(int localReqNum = 0; localReqNum < context.getRequirements().size(); ++localReqNum) {
                if(context.getRequirements().get(localReqNum) instanceof COptQuestPortfolioRequirement) {
                    ptReq      = (COptQuestPortfolioRequirement)context.getRequirements().get(localReqNum);

                    if(ptReq.GetPortfolioStatistic() != 0) {
                        double result = 0.0;

                        // The check works on the combined per-observation returns of the
                        // portfolio, not on the per-variable values that went into the model rows,
                        // and compares the result with each requirement's own bound.
                        switch(ptReq.GetPortfolioStatistic()) {
                        case 1:
                            result = ArrayStatistics2.mean(radianSols);

                            break;

                        case 2:
                            result = ArrayStatistics2.median(radianSols);

                            break;

                        case 3:
                            result = ArrayStatistics2.quantile(radianSols, ptReq.GetPortfolioStatisticValue());

                            break;

                        case 4:
                            result = ArrayStatistics2.sampleStdDev(radianSols, ArrayStatistics2.mean(radianSols));

                            break;

                        case 5:
                            result = ArrayStatistics2.downsideStdDev(radianSols, ptReq.GetPortfolioStatisticValue());

                            break;

                        case 6:
                            result = ArrayStatistics2.variance(radianSols, ArrayStatistics2.mean(radianSols));

                            break;

                        case 7:
                            result = ArrayStatistics2.semiVariance(radianSols, ptReq.GetPortfolioStatisticValue());

                            break;

                        case 8:
                            result = ArrayStatistics2.coefficientOfVariation(radianSols);

                            break;

                        case 9:
                            result = ArrayStatistics2.downsideCoefficient(radianSols, ptReq.GetPortfolioStatisticValue());

                            break;

                        case 10:
                            result = ArrayStatistics2.proportion(radianSols, ptReq.GetPortfolioStatisticValue(), context.getObjective().IsMaximize());

                            break;

                        case 11:
                            result = ArrayStatistics2.downsideDeviation(radianSols, ArrayStatistics2.mean(radianSols));

                            break;

                        case 12:
                            result = ArrayStatistics2.downsideVariance(radianSols, ArrayStatistics2.mean(radianSols));

                            break;

                        case 13:
                            result = ArrayStatistics2.downsideDeviationRatio(radianSols, ArrayStatistics2.mean(radianSols));

                            break;

                        default:
                            // Clears the local arrays before throwing for an unlisted statistic
                            // code.
                            radianSols = null;
                            tempSol    = null;

                            throw new COptQuestException(-13102);
                        }

                        // A lower requirement fails when its result is below the lower bound, and
                        // an upper one when it is above the upper bound. A requirement of neither
                        // kind is computed but cannot fail the pass.
                        if(ptReq instanceof COptQuestPortfolioLowerRequirement) {
                            if(result < ptReq.GetLowerBound()) {
                                isFeasible = false;
                            }
                        }

                        if(ptReq instanceof COptQuestPortfolioUpperRequirement) {
                            if(result > ptReq.GetUpperBound()) {
                                isFeasible = false;
                            }
                        }
                    }
                }
            } // For all requirements calculate Value and determine if feasible

            // The first pass whose returns meet every requirement ends the search. Otherwise the
            // loop moves on to the next, shifted right-hand sides.
            if(isFeasible) {
                return solNum;
            }
        } // If no feasible solution found after PORTFOLIO_MAX_SOLUTION searches, quit

        // Reached after PORTFOLIO_MAX_SOLUTION passes without a pass that meets every requirement.
        // The count is then the number of feasible solves.
        return solNum;
    }

    /**
     * Minimizes the portfolio variance subject to the mean being at least the
     * given value, stepping from the current point toward each solver solution.
     */
    private int solveMinStdDevMeanGE(double[][] solutions, double mean, int useSemi) throws COptQuestException {
        int status = 0;

        if(exhausted) {
            SolutionPrinter.logText("\nMinStdDevSTMeanGE Called\n");
        }

        // The mean row is numbered one past the context's constraint count, which matches the
        // single row that initialize(0, 1) reserves below.
        int      localConCount    = context.getConstraintCount();
        // initialValues is the current point the routine walks from, and currentSolution holds
        // trial points along the step line. Both are indexed by group index.
        double[] initialValues    = new double[variableCount + 1];
        double[] currentSolution  = new double[variableCount + 1];
        double[] coefObjFunction = new double[variableCount + 1];

        // start at 1.0 for 0/1 variables and at 0.5 for the others
        for(COptQuestVariable localVar : variables3) {
            // Entries that are not project variables keep 0.0, so they add nothing to the variance
            // sums.
            if(localVar instanceof COptQuestProjectVariable) {
                if(localVar.isZeroOne()) {
                    initialValues[localVar.getGroupIndex()] = 1.0;
                } else {
                    initialValues[localVar.getGroupIndex()] = 0.5;
                }
            }

            if(exhausted) {
                SolutionPrinter.logText("initialValues[" + localVar.getGroupIndex() + "] = " + initialValues[localVar.getGroupIndex()]);
            }
        }

       // useSemi 1 selects buildCovarianceStdDev, 2 selects buildCovarianceSemi, and any other
       // value builds the covariance from the observations. The matrix is rebuilt on every call,
       // including every bisection step of solveMinStdDevMeanLE.
       if(useSemi == 1) {
            buildCovarianceStdDev();
        } else if(useSemi == 2) {
            buildCovarianceSemi();
        }
        else {
            buildCovarianceFromObservations();
        }

        //
        // Initialize the OptFolio model
        //
        solver = new OptFolioSolver(context);
        // No extra variables and one row, the mean row, which each pass rewrites with the same
        // values.
        solver.initialize(0, 1);

        int numberSolutions = 0;
        COptQuestVariable currentVariable;
        COptQuestProjectVariable projVar;

        // Each of up to PORTFOLIO_MAX_SOLUTION passes solves a linear model whose coefficients are
        // the covariance times the current point, which is half the gradient of the variance x'Cx
        // there. It then moves the point toward the solver's answer.
        for(int solutionNum = 1; solutionNum <= parameters.PORTFOLIO_MAX_SOLUTION; ++solutionNum) {
            if(exhausted) {
                SolutionPrinter.logText("\nNumber of constraints + 1 = " + (localConCount + 1) + "\n");
            }

            // Need to add the constraint for the mean
            // loop through the list of variables
            for(COptQuestVariable localVar : variables3) {
                currentVariable = localVar;

                // check to see if the current variable is a project variable
                if(currentVariable instanceof COptQuestProjectVariable) {
                    projVar = (COptQuestProjectVariable)currentVariable;

                    if(exhausted) {
                        SolutionPrinter.logText("Mean of variable " + currentVariable.getGroupIndex() +
                                                " = " + projVar.getCachedStatistic());
                    }

                    // The coefficients are each variable's cached statistic, and the trace prints
                    // this row as at least mean.
                    solver.SetConstraintCoefficient(localConCount + 1, currentVariable.getGroupIndex(), projVar.getCachedStatistic());
                }
            }

            solver.SetConstraintRHS(localConCount + 1, mean);
            solver.SetConstraintType(localConCount + 1, 2);

            if(exhausted) {
                SolutionPrinter.logText("\n>= " + mean);
            }

            // objective coefficients: covariance times the current point,
            // scaled by the smallest magnitude when that is above 1
            double minCoefObjFunction = 0;

            for(COptQuestVariable localVar : variables3) {
                currentVariable                                     = localVar;
                coefObjFunction[currentVariable.getGroupIndex()] = 0.0;

                if(currentVariable instanceof COptQuestProjectVariable) {
                    projVar = (COptQuestProjectVariable)currentVariable;

                    for(COptQuestVariable currentVariable2 : variables3) {
                        if(currentVariable2 instanceof COptQuestProjectVariable) {
                            coefObjFunction[currentVariable.getGroupIndex()] += initialValues[currentVariable2.getGroupIndex()] *
                                    covariance[currentVariable.getGroupIndex()][currentVariable2.getGroupIndex()];
                        }
                    }

                    // minCoefObjFunction is set to the magnitude at group index 1 and then lowered
                    // by any smaller magnitude that comes later in the list. If no variable has
                    // group index 1 it stays 0. Example: coefficients 4, -3 and 6 at indices 1 to
                    // 3 give 3.
                    if((currentVariable.getGroupIndex() == 1) ||
                       (Math.abs(coefObjFunction[currentVariable.getGroupIndex()]) < minCoefObjFunction)) {
                        minCoefObjFunction = Math.abs(coefObjFunction[currentVariable.getGroupIndex()]);
                    }
                }
            }

            if(exhausted) {
                SolutionPrinter.logText("\nminCoefficient = " + minCoefObjFunction);
            }

            if(exhausted) {
                SolutionPrinter.logText("\nObjectives");
            }

            for(COptQuestVariable localVar : variables3) {
                currentVariable = localVar;

                if(currentVariable instanceof COptQuestProjectVariable) {
                    projVar = (COptQuestProjectVariable)currentVariable;

                    // Dividing every coefficient by the same positive number changes their size
                    // but not which direction the linear objective prefers. In the example, 4, -3
                    // and 6 become 1.333, -1 and 2.
                    if(minCoefObjFunction > 1.0) {
                        coefObjFunction[currentVariable.getGroupIndex()] /= minCoefObjFunction;
                    }

                    solver.SetObjectiveCoefficient(currentVariable.getGroupIndex(), coefObjFunction[currentVariable.getGroupIndex()]);

                    if(exhausted) {
                        SolutionPrinter.logText("Variable " + currentVariable.getGroupIndex() + " = " + coefObjFunction[currentVariable.getGroupIndex()]);
                    }
                }
            }

            // An infeasible model ends the routine at once and returns the rows stored so far.
            solver.netlipSolve("OptFolio Start Min StdDev ST Mean GE");

            if(solver.IsFeasible()) {
                status++;
            } else {
                if(exhausted) {
                    SolutionPrinter.logText("\nInfeasible\n");
                }

                coefObjFunction = null;
                initialValues   = null;
                currentSolution = null;

                return numberSolutions;
            }

            // compute the variance at the current point
            double currentVariance = 0.0;

            // currentVariance is x'Cx at the current point, before this pass moves it.
            for(COptQuestVariable variable2 : variables3) {
                if(variable2 instanceof COptQuestProjectVariable) {
                    for(COptQuestVariable variable3 : variables3) {
                        if(variable3 instanceof COptQuestProjectVariable) {
                            currentVariance += initialValues[variable2.getGroupIndex()] *
                                               initialValues[variable3.getGroupIndex()] *
                                               covariance[variable2.getGroupIndex()][variable3.getGroupIndex()];
                        }
                    }
                }
            }

                // The first pass jumps straight to the solver's answer (the else branch). Later
                // passes search the segment from the current point to that answer in 10000 steps.
                if(solutionNum != 1) {
                // i_MinVariance is fixed at 10000. For steps below 5000 a 0/1 variable takes its
                // current value rounded, and from step 5000 on it takes the opposite of that
                // rounding; a value of exactly 0.5 gives 1 either way.
                int i_MinVariance = 10000;
                int numIncs       = 10000;
                int i_BestInc     = 1;
                double bestVariance = 0.0;
                double lastVariance;

                lastVariance = currentVariance;

                // step from the current point toward the solver's solution
                for(int i_Delta = 1; i_Delta < numIncs; i_Delta++) {
                    for(COptQuestVariable localVar : variables3) {
                        currentVariable = localVar;

                        if(currentVariable instanceof COptQuestProjectVariable) {
                            projVar = (COptQuestProjectVariable)currentVariable;

                            if(currentVariable.isZeroOne()) {
                                if(i_Delta < (i_MinVariance / 2)) {
                                    if(initialValues[currentVariable.getGroupIndex()] < 0.5) {
                                        currentSolution[currentVariable.getGroupIndex()] = 0.00;
                                    } else {
                                        currentSolution[currentVariable.getGroupIndex()] = 1.00;
                                    }
                                } else {
                                    if(initialValues[currentVariable.getGroupIndex()] > 0.5) {
                                        currentSolution[currentVariable.getGroupIndex()] = 0.00;
                                    } else {
                                        currentSolution[currentVariable.getGroupIndex()] = 1.00;
                                    }
                                }
                            } // 0/1 approach
                            else {
                                // Example: current value 0.5, solver value 0.9 and step 2500 give
                                // 0.5 + 0.25 * 0.4 = 0.6.
                                currentSolution[currentVariable.getGroupIndex()] = (initialValues[currentVariable.getGroupIndex()] +
                                                                                    (double)i_Delta / (double)numIncs *
                                                                                    (solver.GetVariableValue(currentVariable.getGroupIndex()) - initialValues[currentVariable.getGroupIndex()]));
                            }
                        }
                    }

                    // compute the variance at the trial point
                    double trialVariance = 0.0;

                    for(COptQuestVariable variable2 : variables3) {
                        if(variable2 instanceof COptQuestProjectVariable) {
                            for(COptQuestVariable variable3 : variables3) {
                                if(variable3 instanceof COptQuestProjectVariable) {
                                    trialVariance += currentSolution[variable2.getGroupIndex()] * currentSolution[variable3.getGroupIndex()] *
                                                     covariance[variable2.getGroupIndex()][variable3.getGroupIndex()];
                                }
                            }
                        }
                    }

                    // The first step always sets bestVariance, so its starting value of 0.0 is
                    // never used in a comparison.
                    if((i_Delta == 1) || ((trialVariance) < (bestVariance))) {
                        bestVariance  = trialVariance;
                        i_BestInc = i_Delta;
                    }

                    // The search stops at the first step where the variance rises, so it settles
                    // on the first local low point along the segment instead of trying all 9999
                    // steps.
                    if((trialVariance) > (lastVariance)) {
                        break;
                    } else {
                        lastVariance = trialVariance;
                    }
                }

                if(exhausted) {
                    SolutionPrinter.logText("\nBest Obj = " + bestVariance);
                    SolutionPrinter.logText("Worst Obj = " + currentVariance);
                }

                // If the best step does not beat the current variance by more than 0.0001, this
                // break leaves the pass loop, and nothing is stored for this pass.
                if((bestVariance + 0.0001) > currentVariance) {
                    if(exhausted) {
                        SolutionPrinter.logText("\nCannot improve\n");
                    }

                    break;
                }

                if(exhausted) {
                    SolutionPrinter.logText("\nBest Increment = " + i_BestInc);
                    SolutionPrinter.logText("Number of Increment = " + numIncs);
                }

                for(COptQuestVariable localVar : variables3) {
                    currentVariable = localVar;

                    if(currentVariable instanceof COptQuestProjectVariable) {
                        projVar = (COptQuestProjectVariable)currentVariable;

                        // The move uses the best step found, not the last step tried, and applies
                        // the continuous formula to every project variable, 0/1 ones included.
                        double newVal = initialValues[currentVariable.getGroupIndex()] +
                                        ((double)i_BestInc / (double)numIncs * (solver.GetVariableValue(currentVariable.getGroupIndex()) -
                                                                                initialValues[currentVariable.getGroupIndex()]));

                        if(exhausted) {
                            SolutionPrinter.logText("Variable " + currentVariable.getGroupIndex() + ": " + initialValues[currentVariable.getGroupIndex()]
                                                    + " | " + newVal);
                        }

                        initialValues[currentVariable.getGroupIndex()] = newVal;
                    }
                }
            } // Not Solution Number 1
            else {
                for(COptQuestVariable localVar : variables3) {
                    // Copies the solver value for every type 3 variable, not only for project
                    // variables.
                    initialValues[localVar.getGroupIndex()] = solver.GetVariableValue(localVar.getGroupIndex());
                }
            }

            if(exhausted) {
                SolutionPrinter.logText("\nStoring solution.\n");
            }

            // copy the current point into the solution list
            for(COptQuestVariable localVar : variables3) {
                // Each stored row is the point after this pass's move, so successive rows trace
                // the walk toward lower variance.
                solutions[numberSolutions][localVar.getGroupIndex()] = initialValues[localVar.getGroupIndex()];

                if(exhausted) {
                    SolutionPrinter.logText("Variable " + localVar.getGroupIndex() + ": " + initialValues[localVar.getGroupIndex()]);
                }
            }

            numberSolutions += 1;

            // Keeps numberSolutions within the PORTFOLIO_MAX_SOLUTION rows that the caller
            // allocated.
            if(numberSolutions >= parameters.PORTFOLIO_MAX_SOLUTION) {
                break;
            }
        }

        coefObjFunction = null;
        initialValues   = null;
        currentSolution = null;

        return numberSolutions;
    }

    /**
     * Bisects on the mean goal of solveMinStdDevMeanGE and keeps the solutions
     * whose deviation or variance is below the given value.
     *
     * @param useStdDevOrVar
     *            a flag that says to use variance or standard deviation in the
     *            calculation
     * @param useSemi
     *            a flag that says whether to use standard deviation, upper
     *            standard deviation or lower standard deviation
     */
    private int solveMinStdDevMeanLE(double[][] solutions, double stdDev, int useStdDevOrVar, int useSemi, double reqGoal) throws COptQuestException {
        // Bisects a mean goal between 0 and totalUpperBound. When some solution that
        // solveMinStdDevMeanGE returns at the midpoint has a measure below stdDev, that solution
        // is kept and the lower end rises; otherwise the upper end falls.
        int numSolutions = 0;

        // Scratch rows for each call to solveMinStdDevMeanGE, overwritten on every bisection step.
        double[][] currentSolutions        = new double[parameters.PORTFOLIO_MAX_SOLUTION][];

        for(int i = 0; i < parameters.PORTFOLIO_MAX_SOLUTION; ++i) {
            currentSolutions[i] = new double[variables3.size() + 1];
        }

        // Per-observation returns of the candidate under test, refilled by
        // computePortfolioReturns.
        double[] rarnyums = new double[observationCount];

        if(exhausted) {
            SolutionPrinter.logText("\nMinStdDevSTMeanLE Called\n");
            SolutionPrinter.logText("Std Dev = " + stdDev);
            SolutionPrinter.logText("useStdDevOrVar = " + useStdDevOrVar);
            SolutionPrinter.logText("useSemi = " + useSemi);
            SolutionPrinter.logText("reqGoal = " + reqGoal);
        }

        double lowerBound = 0.0;
        double upperBound = totalUpperBound;

        do {
            boolean hasInfeasible = false;
            // Example: totalUpperBound 8 gives a first goal of 4, then 6 if a solution was kept or
            // 2 if not.
            double avgBound       = (upperBound + lowerBound) / 2.0;

            int      numFound      = solveMinStdDevMeanGE(currentSolutions, avgBound, useSemi);

            if(exhausted) {
                SolutionPrinter.logText("\nNew Num Added for " + avgBound + " = " + numFound);
            }

            // for each of the solutions found, test to see if they are feasible
            for(int i = 0; i < numFound; ++i) {
                // calculate the results and see if it is feasible
                computePortfolioReturns(currentSolutions[i], rarnyums);

                if(exhausted) {
                    double mean = ArrayStatistics2.mean(rarnyums);

                    SolutionPrinter.printValues(currentSolutions[i]);
                    SolutionPrinter.logText("Real Mean = " + mean);
                }

                double result;

                // useSemi 1 measures against reqGoal as the target, while 2 and any other value
                // measure around the mean of the returns. useStdDevOrVar 1 picks the deviation
                // form and any other value the variance form.
                if(useSemi == 1) {
                    double target = reqGoal;

                    if(useStdDevOrVar == 1) {
                        result = ArrayStatistics2.downsideStdDev(rarnyums, target);
                    } else {
                        result = ArrayStatistics2.semiVariance(rarnyums, target);
                    }
                } else if(useSemi == 2) {
                    double mean = ArrayStatistics2.mean(rarnyums);

                    if(useStdDevOrVar == 1) {
                        result = ArrayStatistics2.downsideDeviation(rarnyums, mean);
                    } else {
                        result = ArrayStatistics2.downsideVariance(rarnyums, mean);
                    }
                } else {
                    double mean = ArrayStatistics2.mean(rarnyums);

                    if(useStdDevOrVar == 1) {
                        result = ArrayStatistics2.sampleStdDev(rarnyums, mean);
                    } else {
                        result = ArrayStatistics2.variance(rarnyums, mean);
                    }
                }

                if(exhausted) {
                    SolutionPrinter.logText("\nVariance: " + result + " < Std Dev: " + stdDev);
                }

                // Strictly below: a result equal to stdDev is not kept.
                if(result < stdDev) {
                    // store this solution in the list of solutions
                    if(exhausted) {
                        SolutionPrinter.logText("\nStoring Solution");
                        SolutionPrinter.printValues(currentSolutions[i]);
                    }

                    for(COptQuestVariable variable : variables3) {
                        solutions[numSolutions][variable.getGroupIndex()] = currentSolutions[i][variable.getGroupIndex()];
                    }

                    numSolutions++;

                    if(numSolutions < parameters.PORTFOLIO_MAX_SOLUTION) {
                        // The lower end rises only while the list still has room. A step that
                        // fills the list moves the upper end instead, and the loop condition then
                        // ends the bisection.
                        hasInfeasible = true;
                    }

                    // Only the first qualifying solution in each step is kept, so each bisection
                    // step adds at most one row.
                    break;
                }
            }

            if(hasInfeasible) {
                lowerBound = avgBound;
            } else {
                upperBound = avgBound;
            }
        }
        // Stops when the interval has nearly closed, when the upper end is nearly 0, or when the
        // list is full. As a do-while it always makes at least one solve, even when
        // totalUpperBound is 0.
        while(!CommonUtils.isNearlyEqual(upperBound, lowerBound) && !CommonUtils.isNearlyEqual(upperBound, 0.0) &&
              (numSolutions < parameters.PORTFOLIO_MAX_SOLUTION));

        return numSolutions;
    }

    /**
     * Builds one row per sampled observation on the weighted observations minus an auxiliary
     * variable in column size + 1, and maximizes that variable. When reqGoal is not negative it
     * adds a row on the weighted cached statistics. At most one solution is written, into
     * solutions[0], and the return value is 1 or 0.
     */
    private int solveMaxPercentileMeanGE(double[][] solutions, double reqGoal, int groupBy) throws COptQuestException {
        int lclNumCons        = context.getConstraintCount();
        int numberSolutions   = 0;
        boolean isFeasible    = false;

        if(exhausted) {
            SolutionPrinter.logText("\nMaxPercentileSTMeanGE called\n");
            SolutionPrinter.logText("meanGoal = " + reqGoal);
            SolutionPrinter.logText("grouping = " + groupBy);
            SolutionPrinter.logText("Number of Observations = " + observationCount);
        }

        solver = new OptFolioSolver(context);

        // calculate cap: max number of observations for this run
        int    minimumObsTaken     = java.lang.Math.min(10000 / variables3.size(), observationCount);

        // initialize model
        if(reqGoal >= 0.0) {
            // Caps the observation rows near 10000 divided by the variable count. Example: 50
            // variables with 1000 observations give min(200, 1000) = 200 rows, plus one for the
            // mean row when reqGoal is not negative.
            solver.initialize(1, minimumObsTaken + 1);
        } else {
            solver.initialize(1, minimumObsTaken);
        }

        solver.SetMaximize();

        // The auxiliary column gets wide bounds on both sides, so it can take negative values as
        // well as positive ones.
        solver.SetLowerBound(variables3.size() + 1, -999999.);
        solver.SetUpperBound(variables3.size() + 1, +999999.);

        // add constraint for each round observation
        for(int observationNum = 0; observationNum < minimumObsTaken; observationNum += groupBy) {
            // Row numbers follow the observation index. With groupBy 6, rows count + 1, count + 7,
            // count + 13 and so on are set.
            int referenceNum = lclNumCons + observationNum + 1;

            if(exhausted) {
                SolutionPrinter.logText("const+index+1 = " + referenceNum);
            }

            //
            // Travel on each Observation
            //
            COptQuestVariable currentVariable;
            COptQuestProjectVariable projVar;

            for(COptQuestVariable localVar : variables3) {
                currentVariable = localVar;

                if(localVar instanceof COptQuestProjectVariable) {
                    projVar = (COptQuestProjectVariable)currentVariable;

                    if(exhausted) {
                        SolutionPrinter.printText("+ (" + projVar.GetObservationAt(observationNum) + "*" +
                                                  currentVariable.getGroupIndex() + ") ");
                    }

                    solver.SetConstraintCoefficient(referenceNum, currentVariable.getGroupIndex(), projVar.GetObservationAt(observationNum));
                }
            }

            // The trace prints each row as the weighted observation minus the auxiliary variable
            // being at least 0. Read that way, maximizing the auxiliary variable makes it the
            // smallest weighted return over these rows.
            solver.SetConstraintCoefficient(referenceNum, variables3.size() + 1, -1.0);
            solver.SetConstraintRHS(referenceNum, 0.0);
            solver.SetConstraintType(referenceNum, 2);

            if(exhausted) {
                SolutionPrinter.printText("+ -1.0" + (variables3.size() + 1) + " >= 0\n");
            }
        } // For all observations add a new constraint of form

        //
        // Input constraint for Sum (Individual Mean * weight) >= reqGoal
        //
        if(reqGoal >= 0.0) {
            // The mean row sits after the highest row number reserved for observations, at count +
            // cap + 1.
            int localConCount = lclNumCons + minimumObsTaken + 1;

            if(exhausted) {
                SolutionPrinter.logText("\n\nConstraints + Observations + 1 = " + localConCount);
            }

            // loop through the list of variables
            COptQuestVariable currentVariable;
            COptQuestProjectVariable projVar;

            for(COptQuestVariable localVar : variables3) {
                currentVariable = localVar;

                // check to see if the current variable is a project variable
                if(currentVariable instanceof COptQuestProjectVariable) {
                    projVar = (COptQuestProjectVariable)currentVariable;

                    if(exhausted) {
                        SolutionPrinter.printText(" + " + projVar.getCachedStatistic() + " " + currentVariable.getGroupIndex());
                    }

                    solver.SetConstraintCoefficient(localConCount, currentVariable.getGroupIndex(), projVar.getCachedStatistic());
                }
            }

            solver.SetConstraintRHS(localConCount, reqGoal);
            solver.SetConstraintType(localConCount, 2);

            if(exhausted) {
                SolutionPrinter.logText("\n\nmeanGoal " + reqGoal);
            }
        }

        // Enter the objective
        solver.SetObjectiveCoefficient(variables3.size() + 1, 1.0);

        // solve model
        if(exhausted) {
            SolutionPrinter.logText("Solve...\n");
        }

        solver.netlipSolve("OptFolio Start Max Percentile ST Mean GE");

        if(solver.IsFeasible()) {
            isFeasible = true;
            numberSolutions++;
        }

        // extract solution
        if(isFeasible == true) {
            if(exhausted) {
                SolutionPrinter.logText("\nValue of variable " +
                                        (variables3.size() + 1) + " = " + solver.GetVariableValue(variables3.size() + 1));
            }

            for(COptQuestVariable localVar : variables3) {
                // Only solutions[0] is written, so callers read one row per call.
                solutions[0][localVar.getGroupIndex()] = solver.GetVariableValue(localVar.getGroupIndex());
            }

            if(exhausted) {
                SolutionPrinter.printValues(solutions[0]);
            }

            return 1;
        } // isFeasible
        else {
            if(exhausted) {
                SolutionPrinter.logText("Infeasible\n");
            }

            return 0;
        }
    }

    /**
     * Mode 4: calls solveMaxPercentileMeanGE with a mean goal that rises by totalUpperBound /
     * PORTFOLIO_MAX_SOLUTION each round and a grouping that starts at 1 and grows by 5. It stores
     * every solution returned and stops at the first empty round, after the goal passes
     * totalUpperBound, or when the list is full.
     */
    private int solveStdDevPercentile(double[][] solutions, double stdDev, double percentile, long a_b_lComparison) throws COptQuestException {
        int newSolution = 0;
        double[] rarnyums   = new double[observationCount];
        int numSolutions    = 0;
        int switchIter      = 1;
        // Receives one row per call, at index 0.
        double[][] requirement2 = new double[parameters.PORTFOLIO_MAX_SOLUTION][];

        for(int i = 0; i < parameters.PORTFOLIO_MAX_SOLUTION; ++i) {
            requirement2[i] = new double[variables3.size() + 1];
        }

        double upperBound = totalUpperBound;
        double realReqMin  = 0.0;

        do {
            newSolution = solveMaxPercentileMeanGE(requirement2, realReqMin, switchIter);

            // A call that finds nothing ends the routine, even if higher goals remain.
            if(!(newSolution != 0)) {
                break;
            }

            // The grouping grows after each round that returned a solution, so later models have
            // fewer observation rows: rounds use 1, 6, 11 and so on.
            switchIter += 5;

            for(int tempSolNum = 0; tempSolNum < newSolution; ++tempSolNum) {
                computePortfolioReturns(requirement2[tempSolNum], rarnyums);

                double result;

                // a_b_lComparison 1 computes fractionAtOrAbove of the returns at stdDev; any other
                // value computes the quantile at stdDev.
                if(a_b_lComparison == 1) {
                    result = ArrayStatistics2.fractionAtOrAbove(rarnyums, stdDev);
                } else {
                    result = ArrayStatistics2.quantile(rarnyums, stdDev);
                }

                if(exhausted) {
                    SolutionPrinter.logText(result + " < " + percentile + " < " + stdDev + "\n");
                }

                // store this solution in the list of solutions
                if(exhausted) {
                    SolutionPrinter.logText("Storing Solution\n");
                }

                for(COptQuestVariable localVar : variables3) {
                    solutions[numSolutions][localVar.getGroupIndex()] = requirement2[tempSolNum][localVar.getGroupIndex()];
                }

                if(exhausted) {
                    SolutionPrinter.printValues(solutions[numSolutions]);
                }

                numSolutions++;

                if(numSolutions >= parameters.PORTFOLIO_MAX_SOLUTION) {
                    break;
                }
            }

            // Example: totalUpperBound 10 and PORTFOLIO_MAX_SOLUTION 5 give goals 0, 2, 4, 6, 8
            // and 10, and 12 > 10 ends the loop. The list can hold only five rows, though.
            realReqMin += upperBound / parameters.PORTFOLIO_MAX_SOLUTION;
        }
        while(!(realReqMin > upperBound) && !CommonUtils.isNearlyEqual(upperBound, 0.0) && (numSolutions < parameters.PORTFOLIO_MAX_SOLUTION));

        return numSolutions;
    }

    /**
     * Raises the mean goal of solveMaxPercentileMeanGE step by step and keeps
     * the solutions whose mean reaches the required value.
     */
    private int solveMinCoeffOfVarMeanGE(double[][] solutions, double reqGoal, int useSemi) throws COptQuestException {
        // Mode 5: for each rising mean goal, solves solveMaxPercentileMeanGE with grouping 1 and
        // keeps a solution when the mean of its returns is at least reqGoal. rNums, the chosen
        // deviation divided by that mean, is logged and kept in currentSolution but does not
        // decide which solutions are stored.
        int numberSolutions;
        int newSolution;
        double currentSolution;

        double[][] requirement2 = new double[parameters.PORTFOLIO_MAX_SOLUTION][];

        for(int i = 0; i < parameters.PORTFOLIO_MAX_SOLUTION; ++i) {
            requirement2[i] = new double[variables3.size() + 1];
        }

        double mean                = 0.0;
        double[] tempRarnums       = new double[observationCount];
        numberSolutions            = 0;
        newSolution                = 0;
        // Starts at -1.0 and afterwards holds the ratio of the most recently stored solution while
        // the list still has room. The trace shows it as "best".
        currentSolution            = -1.0;

        if(exhausted) {
            SolutionPrinter.logText("\nMinCoeffOfVarSTMeanGE called\n");
            SolutionPrinter.logText("reqGoal = " + reqGoal);
            SolutionPrinter.logText("useSemi = " + useSemi);
        }

        double upperBound = totalUpperBound;
        double realReqMin = 0.0;

        while(true) {
            newSolution = solveMaxPercentileMeanGE(requirement2, realReqMin, 1);

            for(int tempNumSolutions = 0; tempNumSolutions < newSolution; ++tempNumSolutions) {
                computePortfolioReturns(requirement2[tempNumSolutions], tempRarnums);

                mean = ArrayStatistics2.mean(tempRarnums);

                double rNums;

                // useSemi 1 uses downsideStdDev and 2 uses downsideDeviation, both taken about the
                // mean; any other value uses sampleStdDev.
                if(useSemi == 1) {
                    rNums = ArrayStatistics2.downsideStdDev(tempRarnums, mean);
                    rNums /= mean;
                } else if(useSemi == 2) {
                    rNums = ArrayStatistics2.downsideDeviation(tempRarnums, mean);
                    rNums /= mean;
                } else {
                    rNums = ArrayStatistics2.sampleStdDev(tempRarnums, mean);
                    rNums /= mean;
                }

                if(exhausted) {
                    SolutionPrinter.logText("\nbest = " + currentSolution);
                    SolutionPrinter.logText("coeff = " + rNums);
                    SolutionPrinter.logText("mean = " + mean);
                }

                // A solution is stored only if the portfolio's own mean reaches reqGoal. Rounds
                // with low goals can return solutions that fail this test.
                if(mean >= reqGoal) {
                    // store this solution in the list of solutions
                    if(exhausted) {
                        SolutionPrinter.logText("Storing Solution\n");
                    }

                    for(COptQuestVariable localVar : variables3) {
                        solutions[numberSolutions][localVar.getGroupIndex()] = requirement2[tempNumSolutions][localVar.getGroupIndex()];
                    }

                    numberSolutions++;

                    if(exhausted) {
                        SolutionPrinter.printValues(solutions[numberSolutions - 1]);
                    }

                    // This break leaves only the inner loop. The check after the goal update ends
                    // the outer one.
                    if(numberSolutions >= parameters.PORTFOLIO_MAX_SOLUTION) {
                        break;
                    } else {
                        currentSolution = rNums;
                    }
                } // point found in bounds
            }

            realReqMin += upperBound / parameters.PORTFOLIO_MAX_SOLUTION;

            // The same three stopping tests as the do-while sweeps, made after the increment. A
            // round with no solution does not end this loop, unlike in solveStdDevPercentile.
            if((realReqMin > upperBound) || CommonUtils.isNearlyEqual(upperBound, 0.0) || (numberSolutions >= parameters.PORTFOLIO_MAX_SOLUTION)) {
                break;
            }
        } // end while loop

        tempRarnums = null;

        return numberSolutions;
    }

    /**
     * This procedure uses the OptFolio process to find a solution which will
     * maximize the mean statistic in the Observations.
     */
    private int solveMaxMean(double[][] solutions) throws COptQuestException {
        if(exhausted) {
            SolutionPrinter.logText("MaxMean Called\n");
        }

        solver = new OptFolioSolver(context);
        // initialize(0, 0) asks for no extra variables or rows. The objective set below is the
        // weighted sum of cached statistics, maximized.
        solver.initialize(0, 0);
        solver.SetMaximize();

        COptQuestVariable currentVariable;
        COptQuestProjectVariable projVar;

        for(COptQuestVariable localVar : variables3) {
            currentVariable = localVar;

            // check to see if the current variable is a project variable
            if(currentVariable instanceof COptQuestProjectVariable) {
                projVar = (COptQuestProjectVariable)currentVariable;

                if(exhausted) {
                    SolutionPrinter.printText("+ " + projVar.getCachedStatistic() + " " + currentVariable.getGroupIndex());
                }

                solver.SetObjectiveCoefficient(currentVariable.getGroupIndex(), projVar.getCachedStatistic());
            }
        }

        if(exhausted) {
            SolutionPrinter.logText(" ");
        }

        // solve model
        solver.netlipSolve("OptFolio Start MaxMean");

        // extract solution
        if(solver.IsFeasible()) {
            for(COptQuestVariable localVar : variables3) {
                currentVariable = localVar;

                if(currentVariable instanceof COptQuestProjectVariable) {
                    projVar                                  = (COptQuestProjectVariable)currentVariable;
                    // Only project variables are written. Other entries of solutions[0] keep what
                    // the row held, which is zero for a fresh row from generateForStatus.
                    solutions[0][currentVariable.getGroupIndex()] = solver.GetVariableValue(currentVariable.getGroupIndex());
                }
            }

            if(exhausted) {
                SolutionPrinter.printValues(solutions[0]);
            }

            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Raises the mean goal of solveMaxPercentileMeanGE step by step and stores
     * each solution found.
     */
    private int solveMinStdDevPerGE(double[][] solutions, double reqGoal, double percentile) throws COptQuestException {
        // Mode 7 uses the same rising mean-goal sweep as solveStdDevPercentile, with the grouping
        // fixed at 1. It computes and logs the quantile of each solution's returns at percentile,
        // and stores every solution returned until the list is full.
        int numberSolutions = 0;

        double[][] tempSolutions = new double[parameters.PORTFOLIO_MAX_SOLUTION][];

        for(int i = 0; i < parameters.PORTFOLIO_MAX_SOLUTION; ++i) {
            tempSolutions[i] = new double[variables3.size() + 1];
        }

        double[] tempRarnums = new double[observationCount];

        if(exhausted) {
            SolutionPrinter.logText("\nMinStdDevSTPerGE called\n");
            SolutionPrinter.logText("reqGoal = " + reqGoal);
            SolutionPrinter.logText("percentile = " + percentile);
        }

        double upperBound = totalUpperBound;
        double realReqMin  = 0.0;

        do {
            int newSolutions = solveMaxPercentileMeanGE(tempSolutions, realReqMin, 1);

            for(int tempNumSolutions = 0; tempNumSolutions < newSolutions; ++tempNumSolutions) {
                computePortfolioReturns(tempSolutions[tempNumSolutions], tempRarnums);

                double result = ArrayStatistics2.quantile(tempRarnums, percentile);

                if(exhausted) {
                    SolutionPrinter.logText(result + " > " + reqGoal + " for mean = " + realReqMin + "\n");
                }

                // store this solution in the list of solutions
                if(exhausted) {
                    SolutionPrinter.logText("Storing Solution\n");
                }

                for(COptQuestVariable variable : variables3) {
                    solutions[numberSolutions][variable.getGroupIndex()] = tempSolutions[tempNumSolutions][variable.getGroupIndex()];
                }

                numberSolutions++;

                if(exhausted) {
                    SolutionPrinter.printValues(solutions[numberSolutions - 1]);
                }

                if(numberSolutions >= parameters.PORTFOLIO_MAX_SOLUTION) {
                    break;
                }
            }

            // Example: totalUpperBound 6 and PORTFOLIO_MAX_SOLUTION 3 give goals 0, 2, 4 and 6,
            // and 8 > 6 ends the loop.
            realReqMin += upperBound / parameters.PORTFOLIO_MAX_SOLUTION;
        }
        while(!(realReqMin > upperBound) && !CommonUtils.isNearlyEqual(upperBound, 0.0) && (numberSolutions < parameters.PORTFOLIO_MAX_SOLUTION));

        tempRarnums   = null;
        tempSolutions = null;

        return numberSolutions;
    }

    /**
     * Fills returns[k] with the sum, over type 3 variables, of the weight at the group index times
     * that variable's observation k. Every entry is cast to COptQuestProjectVariable, and returns
     * must have room for each variable's observations. Example: weights 0.5 and 0.5 with
     * observations 4 and 2 give 3.
     */
    private void computePortfolioReturns(double[] solution, double[] returns) {
        COptQuestProjectVariable localVar1 = (COptQuestProjectVariable)variables3.get(0);

        // The array is zeroed first because the loop below only adds, and callers reuse one
        // returns array across candidates.
        for(int localIndex1 = 0; localIndex1 < localVar1.GetNumberOfObservations(); ++localIndex1) {
            returns[localIndex1] = 0.0;
        }

        for(COptQuestVariable tempVariable : variables3) {
            localVar1 = (COptQuestProjectVariable)tempVariable;

            for(int localIndex2 = 0; localIndex2 < localVar1.GetNumberOfObservations(); localIndex2++) {
                returns[localIndex2] += solution[localVar1.getGroupIndex()] * localVar1.GetObservationAt(localIndex2);
            }
        }
    }

    /**
     * Computes the square covariance matrix from the standard deviations and
     * the correlations.
     */
    private void buildCovarianceStdDev() {
        // Fresh arrays on every call start at zero. computeStdDevs only adds to stdDevs, so
        // earlier values must not be left in it.
        covariance = new double[variableCount + 1][];

        for(int i = 0; i < (variableCount + 1); ++i) {
            covariance[i] = new double[variableCount + 1];
        }

        stdDevs      = new double[variableCount + 1];
        correlations = new double[variableCount + 1][];

        for(int i = 0; i < (variableCount + 1); ++i) {
            correlations[i] = new double[variableCount + 1];
        }

        // stdDevs and correlations must both be filled before the products below. computeStdDevs
        // sums squared gaps for observations below each cached statistic and divides by
        // observationCount - 1.
        computeStdDevs();
        computeCorrelations();

        // covariance = deviation * deviation * correlation for each pair of variables
        for(COptQuestVariable variable1 : variables3) {
            if(variable1 instanceof COptQuestProjectVariable) {
                for(COptQuestVariable variable2 : variables3) {
                    if(variable2 instanceof COptQuestProjectVariable) {
                        // Example: deviations 2 and 3 with correlation 0.5 give 3. Diagonal
                        // entries are the squared deviation, because the correlation there is 1.
                        covariance[variable1.getGroupIndex()][variable2.getGroupIndex()]
                                = stdDevs[variable1.getGroupIndex()] * stdDevs[variable2.getGroupIndex()] *
                                   correlations[variable1.getGroupIndex()][variable2.getGroupIndex()];
                    }
                }
            }
        }
    }

    /** Computes the square covariance matrix from the lower semi-deviations and the correlations. */
    private void buildCovarianceSemi() {
        // Same layout and products as buildCovarianceStdDev, but it fills stdDevs through
        // computeLowerSemiDevs, which divides by the number of observations used minus one.
        covariance = new double[variableCount + 1][];

        for(int i = 0; i < (variableCount + 1); ++i) {
            covariance[i] = new double[variableCount + 1];
        }

        stdDevs = new double[variableCount + 1];
        correlations = new double[variableCount + 1][];

        for(int i = 0; i < (variableCount + 1); ++i) {
            correlations[i] = new double[variableCount + 1];
        }

        computeLowerSemiDevs();
        computeCorrelations();

        // covariance = deviation * deviation * correlation for each pair of variables
        for(COptQuestVariable variable1 : variables3) {
            if(variable1 instanceof COptQuestProjectVariable) {
                for(COptQuestVariable variable2 : variables3) {
                    if(variable2 instanceof COptQuestProjectVariable) {
                        covariance[variable1.getGroupIndex()][variable2.getGroupIndex()]
                                = stdDevs[variable1.getGroupIndex()] * stdDevs[variable2.getGroupIndex()] *
                                        correlations[variable1.getGroupIndex()][variable2.getGroupIndex()];
                    }
                }
            }
        }
    }

    /**
     * Sums the products of each pair's gaps from their cached statistics over all observations and
     * divides by observationCount - 1. minCoeff tracks the smallest absolute entry, and the
     * scaling step divides every entry by it when it exceeds 1.
     */
    private void buildCovarianceFromObservations(){
        double minCoeff = 0;

        covariance = new double[variableCount + 1][];

        for(int i = 0; i < (variableCount + 1); ++i) {
            covariance[i] = new double[variableCount + 1];
        }

        // Search through all the variables
        for(COptQuestVariable variable1 : variables3) {
            if(variable1 instanceof COptQuestProjectVariable) {
                for(COptQuestVariable variable2 : variables3) {
                    if(variable2 instanceof COptQuestProjectVariable) {
                        COptQuestProjectVariable projVar1 = (COptQuestProjectVariable)variable1;
                        COptQuestProjectVariable projVar2 = (COptQuestProjectVariable)variable2;

                        covariance[variable1.getGroupIndex()][variable2.getGroupIndex()] = 0.0;

                        // Acumulate the all OBSERVATIONS
                        for(int i = 0; i < observationCount; i++) {
                            // Example: statistic 5 with observations 4 and 7 for one variable and
                            // statistic 1 with observations 2 and 0 for another give (1 * -1) +
                            // (-2 * 1) = -3, divided by 1 = -3.
                            double elem1 = projVar1.getCachedStatistic() - projVar1.GetObservationAt(i);
                            double elem2 = projVar2.getCachedStatistic() - projVar2.GetObservationAt(i);
                            covariance[variable1.getGroupIndex()][variable2.getGroupIndex()] += (elem1) * (elem2);
                        }

                        // Divide by Number() - 1
                        covariance[variable1.getGroupIndex()][variable2.getGroupIndex()] /= (observationCount - 1);

                        if(Math.abs(covariance[variable1.getGroupIndex()][variable2.getGroupIndex()]) < minCoeff) {
                            minCoeff = Math.abs(covariance[variable1.getGroupIndex()][variable2.getGroupIndex()]);
                        }
                    }
                }
            }
        }

        if(exhausted) {
            SolutionPrinter.logText("minAbs = " + minCoeff);
        }

        if(minCoeff > 1.0) {
            for(COptQuestVariable variable1 : variables3) {
                if(variable1 instanceof COptQuestProjectVariable) {
                    for(COptQuestVariable variable2 : variables3) {
                        if(variable2 instanceof COptQuestProjectVariable) {
                            covariance[variable1.getGroupIndex()][variable2.getGroupIndex()] /= minCoeff;
                        }
                    }
                }
            }
        }

        // Logs one covariance row for each type 3 variable.
        for(COptQuestVariable variable1 : variables3) {
            if(exhausted) {
                SolutionPrinter.printValues(covariance[variable1.getGroupIndex()]);
            }
        }
    }

    /** Computes the deviations from the observations below each variable's statistic. */
    private void computeStdDevs() {
        // sum the squared deviations of the observations below the statistic
        for(COptQuestVariable variable : variables3) {
            // Adds into stdDevs, so it relies on buildCovarianceStdDev having just allocated the
            // array as zeros. Observations at or above the cached statistic contribute nothing.
            if(variable instanceof COptQuestProjectVariable) {
                COptQuestProjectVariable projVar = (COptQuestProjectVariable)variable;

                for(int i = 0; i < observationCount; i++) {
                    if(projVar.GetObservationAt(i) < projVar.getCachedStatistic()) {
                        stdDevs[variable.getGroupIndex()] += (projVar.GetObservationAt(i) - projVar.getCachedStatistic()) *
                                                             (projVar.GetObservationAt(i) - projVar.getCachedStatistic());
                    }
                }
            }
        }

        // here we assume the STD Dev is a sample std dev
        for(COptQuestVariable variable : variables3) {
            if(variable instanceof COptQuestProjectVariable) {
                // With one observation or none the value is set to 0.0 rather than divided.
                // Example: squared gaps summing to 8 over 5 observations give sqrt(8 / 4) ≈ 1.414.
                if(observationCount <= 1) {
                    stdDevs[variable.getGroupIndex()] = 0.0;
                } else {
                    stdDevs[variable.getGroupIndex()] = Math.sqrt(stdDevs[variable.getGroupIndex()] / (observationCount - 1));
                }
            }
        }
    }

    /** Computes correlations between any two given variables. */
    private void computeCorrelations() {
        // Computes the Pearson correlation from running sums that are reset for every pair. Equal
        // group indices give 1.0, as does a nearly zero denominator, which arises when either
        // variable is constant over all observations.
        double X     = 0.0;
        double Y     = 0.0;
        double XY    = 0.0;
        double X2    = 0.0;
        double Y2    = 0.0;
        double denom = 0.0;
        COptQuestProjectVariable projVar1;
        COptQuestProjectVariable projVar2;

        for(COptQuestVariable variable1 : variables3) {
            if(variable1 instanceof COptQuestProjectVariable) {
                for(COptQuestVariable variable2 : variables3) {
                    X     = 0.0;
                    Y     = 0.0;
                    XY    = 0.0;
                    X2    = 0.0;
                    Y2    = 0.0;
                    denom = 0.0;

                    if(variable2 instanceof COptQuestProjectVariable) {
                        // two by two
                        if(variable1.getGroupIndex() == variable2.getGroupIndex()) {
                            correlations[variable1.getGroupIndex()][variable2.getGroupIndex()] = 1.0;
                        } else {
                            projVar1 = (COptQuestProjectVariable)variable1;
                            projVar2 = (COptQuestProjectVariable)variable2;

                            // search through all OBSERVATIONS
                            for(int i_Obs = 0; i_Obs < observationCount; i_Obs++) {
                                X  += projVar1.GetObservationAt(i_Obs);
                                Y  += projVar2.GetObservationAt(i_Obs);
                                XY += projVar1.GetObservationAt(i_Obs) * projVar2.GetObservationAt(i_Obs);
                                X2 += projVar1.GetObservationAt(i_Obs) * projVar1.GetObservationAt(i_Obs);
                                Y2 += projVar2.GetObservationAt(i_Obs) * projVar2.GetObservationAt(i_Obs);
                            }

                            // Example: X = (1, 2, 3) and Y = (2, 4, 6) give numerator 3 * 28 - 6 *
                            // 12 = 12 and denominator sqrt((42 - 36) * (168 - 144)) = 12, so the
                            // correlation is 1.0.
                            double numerator = (observationCount * XY - X * Y);

                            denom = Math.sqrt(((observationCount * X2 - X * X) * (observationCount * Y2 - Y * Y)));

                            if(CommonUtils.isNearlyEqual(denom, 0.0)) {
                                correlations[variable1.getGroupIndex()][variable2.getGroupIndex()] = 1.0;
                            } else {
                                correlations[variable1.getGroupIndex()][variable2.getGroupIndex()] = numerator / denom;
                            }
                        }
                    }
                }
            }
        }
    }

    /** Computes lower semi-deviations. */
    private void computeLowerSemiDevs() {
        // Counts, for each variable, the observations strictly below its cached statistic while
        // adding their squared gaps into the freshly zeroed stdDevs.
        int[] obsUsed    = new int[variableCount + 1];
        COptQuestProjectVariable projVar;
        // sum the squared deviations of the observations below the statistic and count them
        for(COptQuestVariable variable : variables3) {
            if(variable instanceof COptQuestProjectVariable) {
                projVar = (COptQuestProjectVariable)variable;

                obsUsed[variable.getGroupIndex()] = 0;

                for(int i = 0; i < observationCount; ++i) {
                    if(projVar.GetObservationAt(i) < projVar.getCachedStatistic()) {
                        stdDevs[variable.getGroupIndex()] += (projVar.GetObservationAt(i) - projVar.getCachedStatistic()) *
                                                             (projVar.GetObservationAt(i) - projVar.getCachedStatistic());
                        obsUsed[variable.getGroupIndex()] += 1;
                    }
                }
            }
        }

        // here we assume the STD Dev is a sample std dev
        for(COptQuestVariable variable : variables3) {
            if(variable instanceof COptQuestProjectVariable) {
                projVar = (COptQuestProjectVariable)variable;

                // Fewer than two such observations give 0.0; otherwise the sum is divided by the
                // count minus one. Example: gaps -1 and -3 give sqrt((1 + 9) / 1) ≈ 3.162.
                if(obsUsed[variable.getGroupIndex()] <= 1) {
                    stdDevs[variable.getGroupIndex()] = 0.0;
                } else {
                    stdDevs[variable.getGroupIndex()] = Math.sqrt(stdDevs[variable.getGroupIndex()] / (obsUsed[variable.getGroupIndex()] - 1));
                }
            }
        }
    }

    /**
     * Only positive cached statistics count. If every statistic is zero or negative,
     * totalUpperBound stays 0.0 and each mean-goal sweep ends after its first round.
     */
    private void computeUpperBound() {
        if(boundsComputed) {
            return;
        }

        totalUpperBound = 0.0;

        for(COptQuestVariable variable : variables3) {
            if(variable instanceof COptQuestProjectVariable) {
                COptQuestProjectVariable projVar = (COptQuestProjectVariable)variable;

                if(projVar.getCachedStatistic() > 0.0) {
                    totalUpperBound += projVar.GetUpperBound() * projVar.getCachedStatistic();
                }
            }
        }

        boundsComputed = true;
    }
}
