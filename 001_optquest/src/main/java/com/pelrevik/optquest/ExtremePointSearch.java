/*
 * Generates feasible boundary candidates for constrained problems. It repeatedly solves a linear
 * mapper whose objective coefficients are random. generate either hands off to an upper-corner
 * evaluation when selectionHeuristic is set, or runs searchBoundaries with EXTREME_TRY attempts
 * and a target of EXTREME_ADD acceptances. Only the boundary path adds its elapsed time to timer
 * slot 36.
 */
package com.pelrevik.optquest;

class ExtremePointSearch extends SolutionGenerator
{

    /**
     * class constructor
     * @param context CommonUtils
     * @param threshold double
     */
    ExtremePointSearch(CommonUtils context, double threshold)
    {
        super(context, threshold);
    }

    /**
     * hasMoreCandidates
     * @return boolean
     */
    @Override
    protected boolean hasMoreCandidates()
    {
        // Runs only for constrained problems without project variables, and with the
        // extreme-point switch on.
        if (!context.hasConstraints())
            return false;

        if (variableSet.hasProjectVariables())
            return false;

        if (!parameters.bEXTREME)
            return false;

        return true;
    }

    /**
     * generate
     *
     */
    @Override
    public void generate() throws COptQuestException
    {
        if (!hasMoreCandidates())
            return;
        long time = System.currentTimeMillis();

        if (context.selectionHeuristic)
        {
            CornerSearchSolver cornerSolver = new CornerSearchSolver(context, threshold);
            cornerSolver.evaluateUpperCorner();
            // Returning here skips the timing update below.
            return;
        }

        searchBoundaries(parameters.EXTREME_TRY, parameters.EXTREME_ADD);

        context.timer.elapsedTimes[36] += System.currentTimeMillis() - time;
    }
    
    /**
     * tries random boundary points until desiredCount of them are accepted
     * 
     * @param tryCount
     * @param desiredCount
     */
    private void searchBoundaries(int tryCount, int desiredCount) throws COptQuestException
    {
        int nAccepted = 0;
        SolutionInitializer initializer = new SolutionInitializer(context, "Boundary Mapper");
        // Each try resets the mapper, draws a fresh random objective, lowers the pivot limit and
        // solves. The loop ends after tryCount tries or once desiredCount candidates are accepted,
        // whichever comes first.
        for (int i = 1;i <= tryCount;i++)
        {
            initializer.initialize();
            initializer.randomize();
            initializer.SetMaxPivotsLow();
            initializer.netlipSolve("Boundary Solution Generator");

            if (initializer.IsFeasible())
            {
                Solution solution = buildFromSample(initializer);
                // An infeasible solve or a sample that cannot be built still uses up one of the
                // tryCount attempts.
                if (solution == null)
                {
                    continue;
                }

                SearchMove move = new SearchMove(36,
                        this.context.bestRank, this.solutionSet.getSolutions());
                solution.setTag(move);

                if (tryAccept(solution))
                    nAccepted++;
            }
            if (nAccepted >= desiredCount)
                break;
        }
    }
}
