package com.pelrevik.optquest;

/**
 * Abstract base class for search techniques.
 *
 * <p>Holds the engine reference, the search parameters, the objective and
 * variable precision, the stagnation and auto-stop counters and the state
 * objects shared by subclasses. {@link #processSolution(Solution)} runs every
 * evaluated solution through recording, the solution sets, stagnation
 * tracking, neighbor generation and frontier updates.</p>
 */
public abstract class SearchTechnique
{
    // ========================================================================
    // Core references shared by all search techniques
    // ========================================================================

    /** The engine this technique belongs to. */
    protected CommonUtils context = null;

    /** List of processed solutions. A solution equal to its first entry
     *  triggers {@link #generateNeighbors()}. */
    protected SolutionList incumbentTracker;

    /** Solution set that holds the current best solution and its range. */
    protected ReferenceSetManager solutionSet;

    /** The current objective precision, scaled by the solution set's range.
     *  Starts at {@link COptQuestSearchParameters#STARTING_OBJECTIVE_PRECISION}
     *  and is reduced by {@link #reducePrecision()} when stagnation is detected. */
    protected double objectivePrecision = 0.0;

    /** The current variable precision.
     *  Starts at {@link COptQuestSearchParameters#STARTING_VARIABLE_PRECISION}
     *  and is reduced by {@link #reducePrecision()}. */
    protected double variablePrecision = 0.0;

    /** Flag for subclasses; cleared by {@link #startNewPhase()}. */
    protected boolean active = false;

    /** Configuration parameters for the search run. */
    protected COptQuestSearchParameters parameters;

    /** The problem's variables. */
    protected VariablesByType variables;

    // ========================================================================
    // Technique-specific state containers
    // ========================================================================

    /** General-purpose counters. */
    protected CombinationGeneratorData counters;

    /** Enumeration state. Its enabled flag is set from {@link #checkFeasibility()}. */
    protected EnumerationState memory;

    /** Design combination state. */
    protected CombinationState designSpace;

    /** Diversification state, built on {@link #designSpace}. */
    protected PopulateGeneratorData diversifier;

    /** Regression state. */
    protected RegressionState intensifier;

    /** Primary iteration budget. */
    protected IterationBudget primaryPool;

    /** Secondary iteration budget. */
    protected IterationBudget secondaryPool;

    /** Flag for subclasses; not used by this base class. */
    protected boolean cyclePending = false;

    /** Flag for subclasses; cleared by {@link #resetSearchState()}. */
    protected boolean moveSkipped = false;

    /** Flag for subclasses; cleared by {@link #resetSearchState()}. */
    protected boolean precisionReset = false;

    /**
     * Number of times {@link #reducePrecision()} was called while a precision
     * had already reached its ending level. Once it reaches 3, both
     * precisions are restored to their starting values and it is reset to 0.
     *
     * @see #reducePrecision()
     */
    protected int precisionStage = 0;

    // ========================================================================
    // Stagnation detection
    // ========================================================================

    /** Number of consecutive solutions that failed to improve the best solution.
     *  Reset to 0 when a solution improves. When this exceeds
     *  {@link #stagnationLimit}, precision is reduced. */
    private int stagnationCount = 0;

    /** Number of cycles counted by {@link #incrementCycle()}. Auto-stop is
     *  reached when this reaches {@link COptQuestSearchParameters#AUTOSTOPCYCLES}. */
    private int autoStopCycles = 0;

    /**
     * Number of consecutive non-improving solutions before precision reduction.
     *
     * <p>Calculated in {@link #computeStagnationLimit(int, int)} from the
     * engine's default solution count and the variable count.</p>
     */
    protected int stagnationLimit = -1;

    /** Whether {@link #checkFeasibility()} has already been computed. */
    private boolean feasibilityChecked = false;

    /** Cached result: true if all variables report full range. */
    private boolean feasible = false;

    // ========== Constructors ==========

    /**
     * Creates a SearchTechnique with the default iteration budget.
     *
     * @param engine The main engine (provides variables and parameters)
     */
    protected SearchTechnique(CommonUtils engine)
    {
        // The default budget is a very large count, so a technique built this way is effectively
        // not bounded by its iteration budget.
        initialize(engine, 999999999);
    }

    /**
     * Creates a SearchTechnique with a specific iteration budget.
     *
     * @param engine The main engine (provides variables and parameters)
     * @param budget The iteration budget for this technique
     */
    protected SearchTechnique(CommonUtils engine, int budget)
    {
        initialize(engine, budget);
    }

    /**
     * Common initialization for all search techniques.
     *
     * <p>Stores the engine reference, copies parameters, sets up starting
     * precision, computes the stagnation limit, creates the state objects
     * and the iteration budgets.</p>
     *
     * @param engine The main engine (provides variables and parameters)
     * @param budget The iteration budget for this technique
     */
    private void initialize(CommonUtils engine, int budget)
    {
        this.context = engine;
        this.parameters = engine.parameters;
        objectivePrecision = parameters.STARTING_OBJECTIVE_PRECISION;
        variablePrecision = parameters.STARTING_VARIABLE_PRECISION;
        this.variables = engine.variableStats;

        // The default solution count is passed in as MAXTRIALS.
        computeStagnationLimit(engine.getDefaultSolutionCount(),
            engine.getVariableCount());

        // Must run after the variables are stored and before the enumeration state is created,
        // because the enumeration state's enabled flag is copied from the cached result.
        checkFeasibility();

        // Create all state containers — each technique uses the ones it needs
        this.incumbentTracker = new SolutionList();
        // The solution set is built with the engine reference, and the other state objects are
        // built without it.
        this.solutionSet = new ReferenceSetManager(context);
        this.counters = new CombinationGeneratorData();
        this.memory = new EnumerationState();
        // Copies the cached feasibility result, so the enumeration state is enabled only when
        // every variable reports full range.
        this.memory.enabled = this.feasible;
        this.designSpace = new CombinationState();
        // The diversifier is built on the design combination state just created, so the two must
        // be created in this order.
        this.diversifier = new PopulateGeneratorData(designSpace);
        this.intensifier = new RegressionState();

        // Initialize iteration budgets
        this.primaryPool = new IterationBudget(budget);
        // Both budgets start from the same value but are separate objects, so spending one does
        // not reduce the other.
        this.secondaryPool = new IterationBudget(budget);
    }

    /**
     * Returns the incumbent tracker.
     *
     * @return The solution list of this technique
     */
    SolutionList getIncumbentTracker()
    {
        return incumbentTracker;
    }

    /**
     * Returns the solution set.
     *
     * @return The solution set of this technique
     */
    ReferenceSetManager getSolutionSet()
    {
        return solutionSet;
    }

    /**
     * Resets both precision values to their starting levels.
     */
    protected void resetPrecision()
    {
        objectivePrecision = parameters.STARTING_OBJECTIVE_PRECISION;
        variablePrecision = parameters.STARTING_VARIABLE_PRECISION;
    }

    /**
     * Resets search state for reuse.
     *
     * <p>Clears the precision reset flag and the move skipped flag, and
     * invalidates the enumeration values and subset.</p>
     */
    protected void resetSearchState()
    {
        precisionReset = false;
        moveSkipped = false;
        if (memory != null)
        {
            // Clearing the built flag and the subset makes the enumeration values get rebuilt
            // before their next use.
            memory.valuesBuilt = false;
            memory.subset = null;
        }
    }

    /**
     * Checks whether all variables are full range.
     *
     * <p>The result is cached -- only computed once per technique lifetime.</p>
     *
     * @return true if all variables span their entire range
     */
    protected boolean checkFeasibility()
    {
        // Later calls return the first answer even if the variables change afterwards.
        if (feasibilityChecked)
            return feasible;

        feasibilityChecked = true;
        // Returns at the first variable that is not full range, so an empty variable list counts
        // as feasible.
        for (COptQuestVariable var : variables.getVarsByType(5))
            if (!var.isFullRange())
            { feasible = false; return false; }
        feasible = true;
        return true;
    }

    /**
     * Calculates the stagnation limit based on problem size.
     *
     * <p>The limit is MAXTRIALS/2. If the variable count is below the cube
     * root of MAXTRIALS/2, the limit is the variable count cubed. A floor of
     * MAXTRIALS/20 applies in every case.</p>
     *
     * @param MAXTRIALS The engine's default solution count
     * @param varCount The number of variables
     */
    private void computeStagnationLimit(int MAXTRIALS, int varCount)
    {
        stagnationLimit = MAXTRIALS/2;
        // Integer division happens before the cube root. For example, MAXTRIALS 1000 gives 500,
        // whose cube root is about 7.94, so 5 variables give a limit of 125.
        if (varCount < Math.pow(MAXTRIALS/2,(double)1/3))
            stagnationLimit = (int)Math.pow(varCount,3);
        // The floor keeps small problems from reducing precision too soon. For example, MAXTRIALS
        // 1000 with 2 variables gives 8, which is raised to 50.
        if (stagnationLimit < MAXTRIALS/20)
            stagnationLimit = MAXTRIALS/20;
    }

    // ========== Abstract methods ==========

    /**
     * Runs one pass of this search technique.
     *
     * @throws COptQuestException If an error occurs during solution generation
     */
    protected abstract void runSearch() throws COptQuestException;

    /**
     * Generates neighboring solutions.
     *
     * <p>Called from {@link #processSolution(Solution)} when the processed
     * solution equals the first entry of the incumbent tracker and new
     * solutions are to be generated. Does nothing by default.</p>
     *
     * @throws COptQuestException If an error occurs during generation
     */
    protected void generateNeighbors() throws COptQuestException
    {}

    /**
     * Called for each infeasible solution processed. Does nothing by default.
     */
    protected void onInfeasibleSolution(Solution soln) throws COptQuestException {}

    /**
     * Returns true if this technique should diversify.
     *
     * <p>Override to enable diversification.</p>
     */
    protected boolean shouldDiversify()
    { return false; }

    /**
     * Returns true if this technique should restart from a new area.
     *
     * <p>Override to enable restart behavior.</p>
     */
    protected boolean shouldRestart()
    { return false; }

    /**
     * Hook for subclasses. Does nothing by default.
     */
    protected void onIterationStart() throws COptQuestException {}

    /**
     * Sets the solution set's size to 0.
     */
    protected void resetQueue()
    {
        // A size of 0 leaves room for no solutions until the size is set again.
        solutionSet.setMaxSize(0);
    }

    /**
     * Sets the solution set's size.
     *
     * @param additionalSolutions The new size
     */
    protected final void setQueuePhase(int additionalSolutions)
    {
        solutionSet.setMaxSize(additionalSolutions);
    }

    /**
     * Hook for subclasses. Does nothing by default.
     */
    protected void onSearchEnd() throws COptQuestException {}

    /**
     * Clears the active flag and sets the solution set's size to 1.
     */
    protected final void startNewPhase()
    {
        active = false;
        // A size of 1 keeps only the best solution.
        solutionSet.setMaxSize(1);
    }

    /**
     * Adds a solution to the solution set.
     *
     * @param soln The solution to add
     * @throws COptQuestException If the solution set cannot accept the solution
     */
    protected void enqueueSolution(Solution soln) throws COptQuestException
    {
        solutionSet.addSolution(soln);
    }

    // ========== Auto-stop ==========

    /**
     * Checks if the auto-stop condition is met.
     *
     * <p>Auto-stop is reached when the number of counted cycles reaches
     * {@link COptQuestSearchParameters#AUTOSTOPCYCLES}.</p>
     *
     * @return true if the search should stop
     */
    protected final boolean isAutoStopReached()
    {
        return autoStopCycles >= parameters.AUTOSTOPCYCLES;
    }

    /**
     * Counts one cycle towards auto-stop.
     */
    void incrementCycle()
    {
        autoStopCycles++;
    }

    /**
     * Resets the auto-stop cycle counter.
     */
    protected final void resetCycle()
    {
        autoStopCycles = 0;
    }

    // ========== Solution processing ==========

    /**
     * Takes the best solution, resets the solution set's size and adds the
     * best solution back.
     *
     * @throws COptQuestException If the solution cannot be added
     */
    protected final void processNextSolution() throws COptQuestException
    {
        Solution soln;
        if (solutionSet == null)
            return;
        // The best solution is read before the size is reset, so it survives the reset and can be
        // added back.
        soln = solutionSet.getBestSolution();
        resetQueue();
        // If there is no best solution, the set stays at size 0.
        if (soln == null)
            return;
        enqueueSolution(soln);
    }

    /**
     * Tracks whether a solution represents improvement and manages
     * stagnation detection.
     *
     * <p>If the solution is the current best, stagnation is reset.
     * If feasibility status differs, a feasible solution resets stagnation
     * and an infeasible one increases it. Otherwise, delegates to
     * {@link #checkStagnation}.</p>
     *
     * @param soln The solution to evaluate
     * @throws COptQuestException If an error occurs
     */
    protected final void trackImprovement(Solution soln) throws COptQuestException
    {
        // With no best solution there is nothing to compare against, so the stagnation count is
        // left unchanged.
        if (solutionSet.getBestSolution() == null)
            return;
        // Compares by reference, so this matches only when this exact object became the best after
        // it was added to the set.
        if (soln == solutionSet.getBestSolution())
            stagnationCount = 0;
        else
        {
            // Adjust for feasibility -- feasible solutions always win
            boolean thisFeas = soln.isFeasible();
            boolean bestFeas = solutionSet.getBestSolution().isFeasible();
            // Only solutions with the same feasibility status are compared by objective value; a
            // feasible solution always beats an infeasible best.
            if (thisFeas == bestFeas)
                checkStagnation(soln);
            else if (thisFeas && !bestFeas)
                stagnationCount = 0;
            else if (!thisFeas && bestFeas)
                stagnationCount += 1;
        }
    }

    /**
     * Checks stagnation limit and reduces precision if exceeded.
     *
     * <p>Increments stagnation count if the solution is not better than the
     * current best by more than the objective precision. When the count exceeds
     * {@link #stagnationLimit}, precision is reduced via {@link #reducePrecision()}.</p>
     *
     * @param soln The solution to check
     */
    private void checkStagnation(Solution soln)
    {
        // Update stagnation count if current generation didn't improve current best
        if (context.getObjective().IsMinimize())
        {
            // To count as an improvement, a minimizing solution must beat the best by more than
            // precision times range. For example, with precision 0.01 and range 200, it must be
            // more than 2 lower.
            if (soln.getObjectiveValue()+objectivePrecision*solutionSet.getRange() <
                solutionSet.getBestSolution().getObjectiveValue())
                stagnationCount = 0;
            else
                stagnationCount++;
        }
        else
        {
            // To count as an improvement, a maximizing solution must exceed the best by more than
            // precision times range, using the same margin as the minimizing case.
            if (soln.getObjectiveValue() > solutionSet.getBestSolution().getObjectiveValue()+
                objectivePrecision*solutionSet.getRange())
                stagnationCount = 0;
            else
                stagnationCount++;
        }

        // See if we've exceeded the stagnation limit
        if (stagnationCount > stagnationLimit)
        {
            // The count resets after each reduction, so another full stagnationLimit of
            // non-improving solutions is needed before the next reduction.
            reducePrecision();
            stagnationCount = 0;
        }
    }

    /**
     * Reduces precision.
     *
     * <p>While both precisions are above their ending levels, each is divided
     * by ten. Otherwise {@link #precisionStage} is increased; once it has
     * reached 3, both precisions are restored to their starting values, the
     * stage is reset and, if the engine reports a single objective, a cycle is
     * counted towards auto-stop.</p>
     *
     * @see COptQuestSearchParameters#STARTING_VARIABLE_PRECISION
     * @see COptQuestSearchParameters#STARTING_OBJECTIVE_PRECISION
     * @see #resetPrecision()
     */
    protected final void reducePrecision()
    {
        // Tighten both precisions while neither has reached its ending level
        if (!(variablePrecision <= parameters.ENDING_VARIABLE_PRECISION) &&
            !(objectivePrecision <= parameters.ENDING_OBJECTIVE_PRECISION))
        {
            // Both precisions shrink together while neither has reached its ending level. Once
            // either one reaches its floor, neither shrinks any further.
            if (variablePrecision > parameters.ENDING_VARIABLE_PRECISION)
                variablePrecision /= 10.0;
            if (objectivePrecision > parameters.ENDING_OBJECTIVE_PRECISION)
                objectivePrecision /= 10.0;
        }
        else
            // At third stage, start a new cycle
            if (precisionStage>=3)
            {
                // The stage is increased on three calls after the floor is reached, and only the
                // fourth call restores the starting precisions.
                variablePrecision = parameters.STARTING_VARIABLE_PRECISION;
                objectivePrecision = parameters.STARTING_OBJECTIVE_PRECISION;
                precisionStage = 0;
                // Only single-objective runs count precision cycles towards auto-stop.
                if (context.isSingleObjective())
                    incrementCycle();
            }
            else
                precisionStage++;
    }

    // ========== Solution processing pipeline ==========

    /**
     * Processes an evaluated solution.
     *
     * <ol>
     *   <li>Notify the listener (if registered)</li>
     *   <li>Set the penalized objective to the objective value</li>
     *   <li>Record the solution via {@link #recordSolution(Solution)}</li>
     *   <li>Add to the solution set and the incumbent tracker</li>
     *   <li>Track improvements and manage stagnation</li>
     *   <li>Generate neighbors (if this is the first solution in the incumbent
     *       tracker and {@link COptQuestSearchParameters#generateNewSolutions} is true)</li>
     *   <li>Update the frontier (for multiobjective problems)</li>
     *   <li>Handle infeasible solutions</li>
     * </ol>
     *
     * @param soln The solution to process (must be evaluated)
     * @throws COptQuestException If processing fails
     */
    synchronized void processSolution(Solution soln) throws COptQuestException
    {
        // Step 1: Notify the listener
        if (context.listener != null)
        {
            // An invalid solution is reported only if the cache has no entry at its tie-break
            // rank, so repeated invalid solutions are not reported twice.
            if (soln.isInvalid())
            { if (context.getSolutionCache().getSolutionById(soln.getTieBreakRank()) == null) context.listener.writeIteration(soln); }
            else context.listener.writeIteration(soln);
        }

        // Step 2: Set initial penalized objective for ranking
        soln.setPenalizedObjective(soln.getObjectiveValue());

        // Step 3: Record solution with the engine
        recordSolution(soln);

        // Step 4: Add to reference sets
        solutionSet.addSolution(soln);
        // The tracker is updated before the improvement check and the neighbor check, so its first
        // entry may be this solution.
        incumbentTracker.add(soln);

        // Step 5: Track improvement and manage stagnation
        trackImprovement(soln);

        // Step 6: Generate new neighbors when this solution leads the incumbent tracker
        if (soln.equals(incumbentTracker.getFirst()) && context.parameters.generateNewSolutions
                   && (!context.converged || !context.fastPath))
            generateNeighbors();

        // Step 7: Update frontier for multiobjective problems
        if (context.getObjective() instanceof COptQuestFrontierMultiObjective)
        {
            // The frontier is given the solution after it has been recorded and ranked.
            COptQuestFrontierMultiObjective objective = (COptQuestFrontierMultiObjective)context.getObjective();
            objective.store(soln);
            objective.addSolution(soln);
        }

        // Step 8: Handle infeasible solutions
        if (!soln.isFeasible())
            onInfeasibleSolution(soln);
    }

    // ========== Solution recording ==========

    /**
     * Records a solution with the engine.
     *
     * <p>Offers the solution to the engine, records it if accepted, updates
     * the statistics and adds it to the engine's pool.</p>
     *
     * @param soln The solution to record
     * @throws COptQuestException If the solution is invalid
     */
    protected void recordSolution(Solution soln) throws COptQuestException
    {
        // The solution is added to the pool and counted in the statistics even if the engine
        // rejects it; only recording depends on acceptance.
        boolean cacheAccepted = context.offerSolution(soln);
        if (cacheAccepted)
            context.recordSolution(soln);
        updateStatistics(soln, cacheAccepted);
        context.addToPool(soln);
    }

    /**
     * Updates the per-type and per-subtype counters of the solution's move.
     *
     * @param soln The solution to record statistics for
     * @param accepted Whether the solution was accepted by the engine
     */
    private void updateStatistics(Solution soln, boolean accepted)
    {
        SearchMove tag = soln.getTag();
        if (tag != null)
        {
            int level = tag.getType();
            // Negative types are counted in bin 0. Types beyond the array length are not counted
            // at all.
            if (level < 0)
                level = 0;
            if (level < context.timer.levelVisits.length)
            {
                context.timer.levelVisits[level]++;
                // A move with a non-negative rank counts as a hit.
                if (tag.rank >= 0) context.timer.levelHits[level]++;
                if (accepted) context.timer.levelAccepted[level]++;
            }
            // Subtypes are offset by 1000. Subtypes of 1000 or less map to 0 and are never
            // counted, because only bins greater than 0 are used.
            int bin = tag.getSubType()-1000;
            if (bin < 0)
                bin = 0;
            if (bin > 0 && bin < context.timer.binVisits.length)
            {
                context.timer.binVisits[bin]++;
                if (tag.rank >= 0) context.timer.binHits[bin]++;
                if (accepted) context.timer.binAccepted[bin]++;
            }
        }
    }

    /**
     * Hook called to prepare for a search. Does nothing by default.
     */
    void prepareSearch() throws COptQuestException
    {}
}
