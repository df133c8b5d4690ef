/*
 * Adds constraint-satisfying candidates found by repeated randomized sampler runs, or hands the
 * work to an InitialSeeder. generate() does nothing when the problem has no constraints or has
 * enumeration discrete variables. With the seeder flag set it runs the seeder; otherwise it
 * searches only when the extreme flag is set. Each attempt resets and reseeds a PointSampler and
 * extracts any solution. The solution is recorded in the ending set when it is not already present
 * within tolerance, then submitted through tryWithListener.
 */
package com.pelrevik.optquest;

/**
 * Searches the solution space boundary for constraint-satisfying solutions.
 */
class BoundarySolutionGenerator extends SearchBase {
    BoundarySolutionGenerator(ProblemDefinition definition, double tolerance) {
        super(definition, tolerance);
    }

    @Override
    void generate() throws COptQuestException {
        if (m_Definition.hasAnyConstraints() == false)
            return;
        if (m_Definition.hasEnumerationDiscrete())
            return;

        // When the seeder runs, the boundary search below is skipped entirely.
        if (m_Definition.useInitialSeeder) {
            InitialSeeder seeder = new InitialSeeder(m_Definition, tolerance);
            seeder.run();
            return;
        }

        if (m_Definition.searchParameters.bEXTREME == false)
            return;

        runBoundarySearch(m_Definition.searchParameters.EXTREME_TRY,
                m_Definition.searchParameters.EXTREME_ADD);
    }

    private void runBoundarySearch(int maxAttempts, int maxAdds) throws COptQuestException {
        int successfulAdds = 0;
        PointSampler sampler = new PointSampler(m_Definition, "Interior Mapper");
        for (int attempt = 1; attempt <= maxAttempts; ++attempt) {
            sampler.resetModel();
            sampler.randomizeStart();
            sampler.generate("Boundary Solution Generator");
            Solution solution = null;
            if (sampler.hasSolution()) {
                solution = extractSolution(sampler);
                if (solution != null) {
                    // A null ending set means the solution is only submitted, not recorded.
                    if (m_Definition.ending != null) {
                        if (m_Definition.ending.contains(solution, tolerance) == false) {
                            m_Definition.ending.add(solution);
                        }
                    }

                    boolean added = tryWithListener(solution, new BitBuffer(36));
                    if (added) {
                        ++successfulAdds;
                    }
                }
            }
            // Stops early once maxAdds submissions were accepted; with maxAdds 3, the third
            // accepted add ends the loop even if attempts remain.
            if (successfulAdds >= maxAdds)
                break;
        }
    }
}
