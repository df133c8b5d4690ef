package com.pelrevik.optquest;

class ExtremePointSearch extends SolutionGenerator
{

    /**
     * class constructor
     * @param context OptQuestEngine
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
        // Runs only for constrained problems, outside limited search phases, and with the
        // extreme-point switch on.
        if (!context.hasConstraints())
            return false;

        if (SearchPhase.isLimited())
            return false;

        if (!ConstraintTerm.bEXTREME)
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

        // With the selection heuristic on, a corner solve replaces the random boundary sampling
        // and returns early, so that time is not added to timer slot 36.
        if (context.selectionHeuristic)
        {
            CornerSearchSolver cornerSolver = new CornerSearchSolver(context, threshold);
            cornerSolver.evaluateUpperCorner();
            return;
        }

        searchBoundaries(ConstraintTerm.EXTREME_TRY, ConstraintTerm.EXTREME_ADD);

        context.timer.times[36] += System.currentTimeMillis() - time;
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
        for (int i = 1;i <= tryCount;i++)
        {
            initializer.initialize();
            initializer.randomize();
            initializer.solve();
            // Renaming happens after the solve, so only the initialize step runs under the mapper
            // name.
            initializer.setGeneratorName("Boundary Solution Generator");

            if (initializer.hasSolution())
            {
                Solution solution = buildFromSample(initializer);
                if (solution == null)
                {
                    continue;
                }

                SearchMove move = new SearchMove(36,
                        this.context.bestRank, this.solutionSet.getSolutions());
                solution.setTag(move);

                if (acceptCandidate(solution))
                    nAccepted++;
            }
            if (nAccepted >= desiredCount)
                break;
        }
    }
}
