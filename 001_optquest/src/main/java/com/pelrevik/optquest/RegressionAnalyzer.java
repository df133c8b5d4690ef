/*
 * Generates one candidate per run by regression. It fits a linear least-squares model of objective
 * value on all variable values over the most recent incumbents, then hands the coefficients to the
 * shared solution mapper, which tries to build a feasible solution from them. A mapped solution is
 * tagged with move type 23 and offered through tryAccept. A run needs regression enabled, no
 * permutation or OR variables, and enough new incumbents since the previous run, whose bestRank is
 * kept in the shared RegressionState.
 */
package com.pelrevik.optquest;

import com.pelrevik.optquest.Math.LinearAlgebra.Matrix;

import java.util.List;

class RegressionAnalyzer extends SolutionGenerator {
    private double coefficients[];
    private final List<COptQuestVariable> orVariables;
    private LevelCounter[] orLevelCounters;
    private final int minSolutions;
    private final RegressionState state;


    RegressionAnalyzer(CommonUtils owner, double w1, RegressionState state) {
        super(owner, w1);
        this.state = state;
        orVariables = owner.getVariablesByType(4);
        // Example: 8 variables with REGRESSION_MULT 1.5 need 12 solutions. This value is fixed
        // here, so the multiplier growth at the end of generate affects only analyzers built
        // later.
        minSolutions = (int) (variables.size() * parameters.REGRESSION_MULT);
    }

    @Override
    protected boolean hasMoreCandidates() {
        if (!parameters.bREGRESSIONANALYSIS) return false;
        if (variableSet.hasPermutationVariables()) return false;
        if (variableSet.hasOrVariables()) return false;

        return true;
    }

    /**
     * bestRank must exceed the last regression rank by more than minSolutions; with lastIteration
     * -1 and minSolutions 12, the first run needs bestRank 12.
     */
    private boolean hasEnoughData() {
        if ((context.bestRank <= state.lastIteration + minSolutions) ||
                (variables.size() > parameters.REGRESSION_MAX_VARIABLES)) {
            return false;
        }

        return true;
    }

    @Override
    public void generate() throws COptQuestException {
        if (!hasMoreCandidates()) return;
        if (!hasEnoughData()) return;

        boolean bDebug = false;

        if (bDebug) {
            System.out.println(
                    "REGRESSION at " + this.context.bestRank + "(" + variables.size() +
                            ") ******************************************************************************************************");
        }

        // The window is the last minSolutions tracker positions, or all of them when fewer exist;
        // e.g. 30 entries and minSolutions 12 give positions 18 to 29, which are ids 19 to 30.
        int nFirstRefSet = 0;

        if (incumbentTracker.size() > minSolutions) {
            nFirstRefSet = incumbentTracker.size() - minSolutions;
        }

        int nLastRefSet = incumbentTracker.size();

        if (nLastRefSet < 2) return;

        if (bDebug) {
            System.out.println(PlatformUtilities.getCurrentTimeString());
            System.out.println("REGRESSION at " + this.context.bestRank +
                    "(Vars:" + variables.size() + ",Sols=" + minSolutions +
                    ") ******************************************************************************************************");
        }

        if (fitCoefficients(nFirstRefSet, nLastRefSet)) {
            Solution s = new Solution(context);

            // Created and initialized on first use, then kept on the shared context for later
            // runs.
            if (this.context.solutionMapper == null) {
                this.context.solutionMapper = new SolutionMapper(context, "SolutionMapper");
                this.context.solutionMapper.initialize();
            }

            // Each OR variable takes the level seen most often across the fitted window.
            if (orVariables.size() > 0) {
                for (int k = 0; k < orVariables.size(); k++) {
                    OrBoundVariable var = (OrBoundVariable) orVariables.get(k);
                    s.setValue(
                            var,
                            orLevelCounters[k].mostFrequentLevel()
                    );
                }
            }

            if (variableSet.hasDesignVariables()) {
                applyDesignValues(s);
            }

            if (bDebug) {
                System.out.println(PlatformUtilities.getCurrentTimeString());
                for (int i = 1; i < coefficients.length; ++i) {
                    System.out.print(coefficients[i] + ",");
                }
                System.out.println();
            }

            //trying to turn the solution into a feasible one
            if (this.context.solutionMapper.mapAndCheck(s, coefficients)) {
                //now naming the solution (SearchMove)
                s.setTag(new SearchMove(
                        23, this.context.bestRank, solutionSet.getSolutions()));
                boolean blenRet = tryAccept(s);

                if (exhausted) {
                    SolutionPrinter.logText("\nRegression added the following solution");
                    SolutionPrinter.printSolution(s);
                }
                if (bDebug) {
                    System.out.println("Solution " + blenRet);
                    for (int i = 0; i < context.getVariableCount(); ++i) {
                        System.out.print(s.getValueAt(i) + ",");
                    }
                    System.out.println();
                }

            } else {
                if (exhausted) {
                    SolutionPrinter.logText("\nSolutionMapper could not find feasible solution for the following solution from regression.");
                    SolutionPrinter.printSolution(s);
                }
            }

        }


        // Recorded whether or not the fit or the mapping succeeded, so the next run again waits
        // for minSolutions new incumbents; the multiplier grows by half per run, up to 5.
        state.lastIteration = this.context.bestRank;
        parameters.REGRESSION_MULT =
                Math.min(1.5 * parameters.REGRESSION_MULT, 5.0);
    }

    /**
     * Rows are filled from index 1, with column 1 holding the constant 1, columns 2 onward holding
     * the variables in list order, and optVal holding the matching objective. Tracker ids are i +
     * 1 because they start at 1, and ids with no solution leave their row at zero. The solved row
     * is copied from index 1, so coefficients[0] is the constant term and coefficients[k] belongs
     * to variable k − 1.
     */
    private boolean fitCoefficients(int nFirstRefSet, int nLastRefSet) throws COptQuestException {
        //trying to fit least square regression
        int nVariables = variables.size() + 1;
        double data[][] =
                new double[nLastRefSet - nFirstRefSet + 1][];

        // allocate the rows
        for (int t = 0; t < nLastRefSet - nFirstRefSet + 1; ++t) {
            data[t] = new double[nVariables + 1];
        }
        coefficients = new double[nVariables];

        int numOrVariables = orVariables.size();
        if (numOrVariables > 0) {
            orLevelCounters = new LevelCounter[numOrVariables];

            for (int k = 0; k < orVariables.size(); k++) {
                OrBoundVariable var = (OrBoundVariable) orVariables.get(k);
                orLevelCounters[k] = new LevelCounter(var);
            }
        }

        double[] optVal = new double[nLastRefSet - nFirstRefSet + 1];
        int t = 1;

        for (int i = nFirstRefSet; i < nLastRefSet; ++i) {
            //trying to find the OQ_ID from inc-tracker
            Solution ep = incumbentTracker.getById(i + 1); //optquest tracker OQ_ID start from 1
            COptQuestVariable var;

            if (ep != null) {
                data[t][1] = 1;    //constant term
                // get the data
                for (int j = 2; j <= nVariables; ++j) {
                    var = variables.get(j - 2);
                    data[t][j] = ep.getValue(var);
                }
                optVal[t] = ep.getObjectiveValue();

                // An infeasible incumbent abandons the fit by returning false, while a feasible
                // but not fully feasible one is raised as an error.
                if (numOrVariables > 0) {
                    for (int k = 0; k < orVariables.size(); k++) {
                        OrBoundVariable var1 = (OrBoundVariable) orVariables.get(k);
                        orLevelCounters[k].countLevel(
                                ep.getValue(var1)
                        );
                    }

                    if (!ep.isFeasible()) return false;
                    if (!ep.isFullyFeasible()) {
                        throw new COptQuestException(-10000, "OQRegression() Solution is not valid.");
                    }
                }

                t++;
            }
        }

        // fit
        final Matrix m = new Matrix(data);
        final Matrix rs = m.solve((new Matrix(new double[][]{optVal})).transpose()).transpose();

        double[][] coeff = rs.getArray();

        System.arraycopy(coeff[0], 1, coefficients, 0, coeff[0].length - 1);

        return true;
    }

    private class LevelCounter {
        private double[] levels;
        private int[] counts;

        /**
         * Steps up from the lower bound, with a 0.00001 tolerance so the upper bound survives
         * rounding, keeping at most classifyRange levels; e.g. 0 to 1 by 0.5 with classifyRange 3
         * gives 0, 0.5 and 1.
         */
        LevelCounter(OrBoundVariable var) {
            levels = new double[var.classifyRange()];
            counts = new int[var.classifyRange()];

            int i = 0;
            for (
                    double value = var.GetLowerBound();
                    value <= var.GetUpperBound() + 0.00001;
                    value += var.GetStepSize()
            ) {
                if (i < levels.length) {
                    levels[i++] = value;
                }
            }
        }

        /**
         * Matches within 0.00001; a value matching no level throws.
         */
        private void countLevel(double value) throws COptQuestException {
            for (int i = 0; i < levels.length; i++) {
                if (Math.abs(value - levels[i]) < 0.00001) {
                    ++counts[i];
                    return;
                }
            }
            //THIS SHOULD NEVER HAPPEN!
            throw new COptQuestException(-10000, "Regression: Or variable value incorrect");
        }

        /**
         * Only a strictly higher count replaces the leader, so ties go to the earliest level;
         * counts {3, 5, 5} give the second level, and all-zero counts give the first.
         */
        private double mostFrequentLevel() {
            int maxPos = 0;
            int maxFreq = counts[maxPos];

            for (int i = 0; i < levels.length; i++) {
                if (counts[i] > maxFreq) {
                    maxPos = i;
                    maxFreq = counts[i];
                }
            }


            return levels[maxPos];
        }
    }
}
