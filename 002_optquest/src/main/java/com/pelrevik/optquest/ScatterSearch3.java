/*
 * Drives one scatter-search run as callbacks on a shared optimizer. beforeRun sizes the reference
 * set and seeds it with any known best. onIterationEnd chooses which generators fill
 * optimizer.unevaluatedSolutions: the first iteration builds an initial population, and later ones
 * either top up the reference set through populate or combine its members, then hand it to
 * ReferenceSetStep. When the queue runs dry, prepareRun shrinks the reference set and lets it grow
 * before repopulating. onPhaseEnd runs gradient, repair and improvement steps, and accepted
 * solutions feed Nelder-Mead candidates that the next iteration works on first.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

/** This class represents the standard Scatter Search search method */
class ScatterSearch3 extends SearchMethod
{
    ScatterSearch3(ProblemDefinition o) {
        super(o);
    }
    
    @Override
    void beforeRun() throws COptQuestException
    {
        // The reference set is built before its size is settled; setMaxSize below applies the
        // final referenceCount.
        m_ReferenceSet = new SolutionList(optimizer, "ReferenceSet", 4, 4);

        referenceCount = optimizer.settings.REFSET_STARTING_SIZE;

        // if this is a 0/1 problem, double our reference set size for better mixing
        if ((optimizer.isBinary) && (optimizer.settings.bBINARYDOUBLEREFSET) )
        {
            referenceCount *= 2;
            // optimizer.refSetSize is the ceiling that prepareRun grows referenceCount toward, so
            // it doubles as well; e.g. a starting size of 5 and ceiling of 10 become 10 and 20.
            optimizer.refSetSize *= 2;
        }

        m_ReferenceSet.setMaxSize(referenceCount);

        // A best solution already known to the optimizer enters the reference set at once through
        // onBestFound.
        if (optimizer.bestSolution != null)
            onBestFound(optimizer.bestSolution);
    }

    @Override
    void onIterationEnd(int iteration) throws COptQuestException
    {
        // needsReset starts true, so the full reset, update and apply happens only at the first
        // iteration end; onPhaseEnd later updates and applies without resetting.
        if (optimizer.variableAnalysis != null && needsReset) {
            optimizer.variableAnalysis.reset();
            optimizer.variableAnalysis.update();
            optimizer.variableAnalysis.apply();
            needsReset = false;
        }

        if (optimizer.isLinearSimple() && !optimizer.relaxationDone) { // this is a one-time per optimization activity
            RelaxationSolver generator = new RelaxationSolver(optimizer, this.variablePrecision);
            generator.solveRelaxation();
            optimizer.relaxationDone = true;
        }

        // For linear problems no more solutions are generated once the optimizer reports the
        // search complete and in its final phase.
        if (optimizer.isLinearSimple() && optimizer.searchComplete && optimizer.finalPhase) {
            return;
        }

        // Nothing is generated until beforeRun has created the reference set.
        if (m_ReferenceSet == null)
            return;

        SearchBase generator = null;

        // intensifyNow is set both by populate and by the empty-queue check below, so a stalled
        // search spends its next iteration on Intensification alone.
        if (optimizer.intensifyNow) {
            generator = new Intensification(optimizer, variablePrecision);
            generator.generate();
            return; // intensification handles the whole iteration
        }

        if (verbose) {
            SolutionLogger.printLine("\n++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            SolutionLogger.printLine("Iteration = " + optimizer.generationCount);
            SolutionLogger.printLine("\n\nReference Set Before Standard Solution Factory");
            SolutionLogger.printSolutions(m_ReferenceSet);
        }

        // Nelder-Mead steps on candidates gathered by onSolutionAccepted run before any other
        // generator adds to the queue.
        evaluateFeasibleCandidates(iteration);

        // run the seeder once per optimization
        if (!optimizer.seederRan) {
            optimizer.seederRan = true;
            generator = new InitialSeeder(optimizer, variablePrecision);
            generator.generate();
            if (optimizer.isBudgetExceeded() && optimizer.unevaluatedSolutions.size() > 0)
            {
                return; // the seeded solutions are evaluated first
            }
        }

        // the first factory runs only once
        if (!finished) {
            finished = true;
            if (optimizer.hasAnyConstraints() && !optimizer.interiorSeeded) {
                // we only do this for problems with constraints
                generator = new InteriorPointSeeder(optimizer, variablePrecision);
                generator.generate();
            }


            // With design of experiments on, DoeSampler replaces the random initial population and
            // populate is skipped; the main-effect designs follow on the next iteration.
            if (optimizer.settings.bDOE) {
                generator = new DoeSampler(optimizer, variablePrecision);
                generator.generate();
            } else {
                // generate population of initial solutions and filter
                generator = new InitialPopulation(optimizer, variablePrecision);
                generator.generate();

                // generate the initial reference set based on initial populate and filtering
                populate(optimizer.settings.POP_NUMSOLUTIONS);
            }

            // we overlay a regular sampler for more sampling options to explore the search space
            generator = new SampleSolutions(optimizer, optimizer.sampler, variablePrecision);
            generator.generate();

            if (verbose) {
                SolutionLogger.printLine("\nUnevaluated Solutions after initial populate");
                SolutionLogger.printLine("----------------------------------------------");
                SolutionLogger.printSolutions(optimizer.unevaluatedSolutions);
            }
            // The first iteration stops after queueing initial solutions, so reference-set work
            // begins on a later iteration.
            return;
        }

        // if DOE is turned on and hasn't run yet, do it
        if (optimizer.settings.bDOE && !optimizer.doeRan) {
            optimizer.doeRan = true;
            DoeSampler mainEffectSearch = new DoeSampler(optimizer, variablePrecision);
            mainEffectSearch.buildMainEffectDesigns();
        }

        // An underfilled reference set is topped up with new population instead of combined; e.g.
        // with referenceCount 10 and 7 members, populate runs.
        if (m_ReferenceSet.size() < referenceCount) {
            populate(optimizer.settings.POP_NUMSOLUTIONS);
        } else {
            combineReferenceSet();
        }

        generator = new ReferenceSetStep(optimizer, m_ReferenceSet, variablePrecision);
        generator.generate();

        if (optimizer.objectiveMapper != null) {
            optimizer.objectiveMapper.update();
        }

        // out of solutions -- re-populate
        if (optimizer.unevaluatedSolutions.size() == 0) {
            // prepareRun truncates the reference set and may raise referenceCount before
            // repopulating toward the smaller POP_NUMSUBSOLUTIONS goal.
            prepareRun();
            if (optimizer.advanceFrontierObjective()) {
                populate(optimizer.settings.POP_NUMSUBSOLUTIONS);
            } else {
                populate(optimizer.settings.POP_NUMSUBSOLUTIONS);
            }
        }

        // If repopulating still queued nothing and the optimizer is not marked exhausted,
        // Intensification fills the gap, and intensifyNow makes the next iteration intensification
        // only.
        if (optimizer.unevaluatedSolutions.size() == 0 && (!optimizer.exhausted)) {
            generator = new Intensification(optimizer, variablePrecision);
            optimizer.intensifyNow = true;
            generator.generate();
        }

        if (verbose) {
            SolutionLogger.printLine("\nUnevaluated After Standard Solution Factory");
            SolutionLogger.printSolutions(optimizer.unevaluatedSolutions);
            SolutionLogger.printLine("\n\n");
        }
        generator = null;
    }

    /**
     * Combines reference-set members into new solutions, crossover for binary problems when
     * enabled, and only if that queued anything runs a fixed chain of further generators. With
     * discriminant analysis on, analyze and then optimizer.prepare run on every combine.
     */
    void combineReferenceSet() throws COptQuestException
    {
        // if discriminant analysis is turned on, do it every combine and refresh
        if (optimizer.settings.bDISCRIMINANTANALYSIS)
        {
            DiscriminantAnalysis da = new DiscriminantAnalysis(optimizer);
            da.analyze();
            optimizer.prepare();
        }

        // generate solutions based on problem characteristics
        SearchBase generator;
        // all binary variables use the combination crossover
        if (optimizer.isBinary && optimizer.settings.bBINARYCOMBINEALGORITHMS)
            generator = new CombinationCrossover(optimizer, m_ReferenceSet, variablePrecision);
        else
            generator = new CombinationSearch(optimizer, m_ReferenceSet, variablePrecision);

        generator.generate();

        if (optimizer.unevaluatedSolutions.size() > 0)
        {
            generator = new SwapSearch(optimizer, variablePrecision);
            generator.generate();

            generator = new Improver(optimizer, variablePrecision);
            generator.generate();

            generator = new Intensifier(optimizer, variablePrecision);
            // The Intensifier's pool is created on first use and kept in ordering, so the same
            // pool carries over between combines.
            if (ordering == null)
                ordering = new SolutionPool();
            generator.setPool(ordering);
            generator.generate();

            generator = new TripleSearch(optimizer, variablePrecision);
            generator.generate();

            generator = new BoundarySolutionGenerator(optimizer, variablePrecision);
            generator.generate();

        }
        generator = null;
    }

    @Override
    boolean isFinished()
    {
        // The method itself never ends the search; stopping is left to the caller.
        return false;
    }

    @Override
    void onPhaseEnd(int phase) throws COptQuestException
    {
        SearchBase generator;

        // For binary problems with binary improvement enabled, DiscreteMoveStrategy replaces the
        // whole phase-end sequence.
        if (optimizer.isBinary && optimizer.settings.bBINARYIMPROVEMENTALGORITHMS) {
            generator = new DiscreteMoveStrategy(optimizer, this.variablePrecision);
            generator.generate();
            return;
        }

        // count consecutive best solutions found by the gradient search (generator id 21)
        if (optimizer.bestSolution != null) {
            GeneratorDescriptions gen = optimizer.bestSolution.getGenerator();
            if (gen != null && gen.getID() == 21) {
                gradientStreak++;
            } else {
                gradientStreak = 0;
            }
        }

        // Discrete problems use their own limit; e.g. with a limit of 3, GradientSearch is skipped
        // once the best solution's generator has had id 21 at three consecutive phase ends, and
        // runs again after a best from another generator resets the streak.
        int limit = optimizer.settings.GRADIENT_CONSECUTIVESOLUTIONS;
        if (optimizer.isDiscrete()) {
            limit = optimizer.settings.GRADIENT_CONSECUTIVEDISCRETESOLUTIONS;
        }

        if (gradientStreak < limit) {
            generator = new GradientSearch(optimizer, variablePrecision);
            generator.generate();
        }

        // Repair and the reverse-mode Improver run at every phase end, whatever the streak.
        generator = new RequirementRepairer(optimizer, variablePrecision);
        generator.generate();

        if (optimizer.variableAnalysis != null) {
            optimizer.variableAnalysis.update();
            optimizer.variableAnalysis.apply();
        }

        generator = new Improver(optimizer, variablePrecision);
        generator.setReverse(true);
        generator.generate();

    }

    /**
     * Number of consecutive phase ends whose best solution had generator id 21; a best from any
     * other generator resets it to 0.
     */
    int gradientStreak = 0;
    /**
     * True until the first onIterationEnd has reset the variable analysis.
     */
    boolean needsReset = true;

    /**
     * Turns accepted solutions into Nelder-Mead candidates, only when feasible search is on and
     * the solution names its generator. Id 6 qualifies only while fewer than 3 candidates are
     * held; ids 1, 3 and 4 qualify at any time. Each qualifying solution adds a non-minimizing
     * candidate, preceded by a minimizing one when the optimizer's best is feasible and its
     * generation exceeds lastBestValue.
     */
    @Override
    void onSolutionAccepted(Evaluation firstPoint) throws COptQuestException
    {
        if (!optimizer.settings.bFEASIBLESEARCH) return;

        // considerations for feasible solution searches with regards to the search method
        // that found this feasible solution.
        GeneratorDescriptions gen = firstPoint.getGenerator();
        if (gen == null) {
            return;
        }

        if (feasibleCandidates == null) {
            feasibleCandidates = new ArrayList<Candidate>();
        }

        boolean isValid = false;

        if (gen.getID() == 6) {
            if (feasibleCandidates.size() < 3) {
                isValid = true;
            }
        }

        if (gen.getID() == 1
                || gen.getID() == 4
                || gen.getID() == 3
                || gen.getID() == 3) {
            isValid = true;
        }

        if (!isValid) {
            return;
        }

        if (optimizer.bestSolution != null
                && optimizer.bestSolution.getGeneration() > lastBestValue && optimizer.bestSolution.isFeasible()) {
            Candidate feasible = new Candidate(this.optimizer);
            feasible.worstPoint = firstPoint;
            feasible.isMinimizing = true;
            feasible.converged = true;
            feasibleCandidates.add(feasible);
        }

        Candidate minimizer = new Candidate(this.optimizer);
        minimizer.worstPoint = firstPoint;
        minimizer.isMinimizing = false;
        minimizer.converged = true;
        feasibleCandidates.add(minimizer);
    }

    /**
     * Created by the first accepted solution that has a generator; while null,
     * evaluateFeasibleCandidates does nothing.
     */
    private ArrayList<Candidate> feasibleCandidates = null;
    /**
     * Generation a feasible best solution must exceed before onSolutionAccepted adds a minimizing
     * candidate.
     */
    private int lastBestValue = -1;

    /**
     * Runs one Nelder-Mead step per candidate and drops a candidate when its step leaves the
     * queue's addedCount unchanged. The size is reread on each pass because removals shrink the
     * list during the loop.
     */
    void evaluateFeasibleCandidates(int iteration) throws COptQuestException
    {
        if (feasibleCandidates == null) {
            return;
        }

        NelderMeadSearch nmSearch;
        for (int i = 0;; i++) {
            if (i >= feasibleCandidates.size()) {
                break;
            }
            Candidate candidate = feasibleCandidates.get(i);

            int count = optimizer.unevaluatedSolutions.addedCount();
            nmSearch = new NelderMeadSearch(optimizer, this.variablePrecision);
            nmSearch.setCandidate(candidate);
            nmSearch.generate();

            if (count == optimizer.unevaluatedSolutions.addedCount()) // if no movement was yielded, get rid of the candidate
            {
                feasibleCandidates.remove(candidate);
            }
        }
    }

    /**
     * Grows stride from POP_MEGA_INIT by POP_EXPANSION_FACTOR, running PopulationInitializer with
     * a rotating mode until the queue holds goal solutions or stride passes POP_MEGA_MAX. E.g.
     * init 100, factor 2, max 800 tries strides 100, 200, 400 and 800; the 400 and 800 passes use
     * mapping type 1 and the ending precision because 400 times 2 reaches 800.
     */
    void populate(int goal) throws COptQuestException
    {
        // After one pass has used a full stride of iterations, no later call populates.
        if (megaPopDone) return;

        int stride = optimizer.settings.POP_MEGA_INIT; // number of new solutions we'll try to generate
        int type = PopulationInitializer.defaultMode();

        while (optimizer.unevaluatedSolutions.size() < goal && stride <= optimizer.settings.POP_MEGA_MAX) {

            // near the maximum stride, switch the mapping type and use the ending precision
            if (stride * optimizer.settings.POP_EXPANSION_FACTOR >= optimizer.settings.POP_MEGA_MAX) {
                optimizer.settings.MAPPINGTYPE = 1;
                variablePrecision = optimizer.settings.ENDING_VARIABLE_PRECISION;
            }

            int before = optimizer.iterationCounter;
            SearchBase generator = new PopulationInitializer(optimizer, m_ReferenceSet, stride, goal, type, this.variablePrecision);
            generator.generate();
            generator = null;


            // If the optimizer's iteration counter advanced by at least stride during this pass,
            // megaPopDone is set and population ends for good.
            if (optimizer.iterationCounter - before >= stride) {
                megaPopDone = true;
                return;
            }

            stride *= optimizer.settings.POP_EXPANSION_FACTOR;

            // If checkVariables holds while the queue is still short, population gives way to
            // Intensification, which also flags the next iteration for intensification.
            if (optimizer.checkVariables() && optimizer.unevaluatedSolutions.size() < goal) {
                SearchBase intensification = new Intensification(optimizer, variablePrecision);
                optimizer.intensifyNow = true;
                intensification.generate();
                return;
            }
            // Otherwise the next, larger stride uses refined precision and the initializer's next
            // mode.
            refinePrecision();
            type = PopulationInitializer.nextMode(type);
        }
    }

    private boolean megaPopDone = false;

    /**
     * Runs before repopulating: keeps REFSET_NUM_REMAIN members, none under a dominance-based
     * frontier objective, raises referenceCount by one up to optimizer.refSetSize, and counts
     * restarts and converged restarts. E.g. referenceCount 10 with refSetSize 12 becomes 11, then
     * 12, then stays at 12.
     */
    @Override
    void prepareRun() throws COptQuestException
    {
        int n = optimizer.settings.REFSET_NUM_REMAIN;
        if ((optimizer.objective instanceof COptQuestFrontierMultiObjective)
            && ((COptQuestFrontierMultiObjective) optimizer.objective).isDominance()) {
            n = 0;
        }

        if (m_ReferenceSet != null) {
            m_ReferenceSet.truncate(n);
        }

        // grow the reference set size up to its limit
        if (referenceCount < optimizer.refSetSize) {
            referenceCount++;
            if (m_ReferenceSet != null) {
                m_ReferenceSet.setMaxSize(referenceCount);
            }
        }
        restartCount++;
        // count the restarts at which the search has converged
        if (isConverged()) {
            stallCount++;
        }
    }

    @Override
    void afterRun() throws COptQuestException
    {
        m_ReferenceSet.truncate(0);
    }

    private boolean verbose = false;

    @Override
    void onBestFound(Evaluation best) throws COptQuestException
    {
        // Each newly found best is inserted into the reference set using objectivePrecision.
        m_ReferenceSet.insertSolution(best, this.objectivePrecision);
    }

    /**
     * Pool shared by successive Intensifier runs; created on first use in combineReferenceSet.
     */
    SolutionPool ordering = null;

}
