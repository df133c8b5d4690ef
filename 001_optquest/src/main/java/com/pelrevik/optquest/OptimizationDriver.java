/*
 * Drives an optimization search for a parent COptQuestOptimization. Variables, constraints,
 * requirements and the objective are registered both on the CommonUtils engine and in a
 * UserModelData, and most settings are written straight into the engine or its parameters. run,
 * runFresh and runResumed carry out a search: initialize checks the model and builds the engine
 * structures once, then runLoop repeatedly asks shouldContinue, takes a candidate from
 * nextCandidate, hands it to the optimization's Evaluate, submits it back and calls iterate to
 * apply constraint steps and model changes. Stops are signalled through the engine's two acquired
 * flags and a status code that getTerminationMessage turns into text, and an optional
 * XmlProblemLogger records the calls.
 */
package com.pelrevik.optquest;

import com.pelrevik.optquest.heatmap.HeatmapKrigBuilder;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Internal driver that connects a COptQuestOptimization to the search engine. It keeps the model
 * definition, starts, continues and stops the search and reports its state back to the
 * optimization.
 */
class OptimizationDriver {
    /**
     * This enumeration defines the types of solutions that this search object can generate.
     */
    enum SolutionType {
        /**
         * NEWSOLUTION is the default mode chosen in initialize, and NEWSOLUTIONWITHREPL replaces
         * it when replicating. ADDITIONALREPL is installed only by startAdditionalReplications.
         * nextCandidate picks its source from the mode, and checkStopCriteria skips every limit in
         * ADDITIONALREPL.
         */
        NEWSOLUTION, NEWSOLUTIONWITHREPL, ADDITIONALREPL
    }

    // Every variable, constraint, requirement and objective added to the model
    private UserModelData model = new UserModelData();

    // The optimization that owns this driver; used for monitoring and evaluation callbacks
    private COptQuestOptimization optimization;

    // Internal access to the engine, created in the constructor
    protected CommonUtils search;

    // Optional logger that writes the optimization to a file
    protected XmlProblemLogger reporter = null;

    // The maximum number of iterations; also checked as the license key
    protected int maxIterations = 999999999;

    // Increment the maximum number of iterations or running time for continuations after stopping
    private int iterationIncrement = -1;
    /**
     * Both increments start at -1. setIterationIncrement and setTimeIncrement store the next
     * values, and resumeSearch and continueSearch apply only values above zero and then zero them.
     * stopOptimization puts them back to -1, and finishRun zeroes them.
     */
    private int timeIncrement = -1;

    // Set when a variable constraint has been changed
    private boolean constraintsChanged = false;
    // Set once a changed variable constraint was linear
    private boolean linearOnly = false;

    // Set to true whenever the user removes a constraint from the problem
    private boolean structureChanged = false;

    // Set to true whenever the user adds a constraint after the optimization has started
    private boolean constraintAdded = false;

    // Timer for the current run
    private ElapsedTimer iterationStats = null;

    /**
     * Guards initialize so its full work is done once per driver; loadSolution also logs solutions
     * to the reporter only once this is set.
     */
    private boolean initialized = false;
    /**
     * Only ever set to true in this class, so generateUntilReady tries resetAll at most once over
     * the driver's whole life.
     */
    private boolean retried = false; // Set once the search has been reset after running out of solutions

    /**
     * Constructs an empty driver
     * 
     * @param optimization a reference to the driver's parent Optimization.
     */
    OptimizationDriver(COptQuestOptimization optimization) {
        // Uses fresh default parameters and leaves maxIterations at its field default, which
        // selectFactory checks later during initialize.
        this.search = new CommonUtils(new COptQuestSearchParameters());
        this.optimization = optimization;
    }

    /**
     * Constructs an empty driver
     * 
     * @param optimization A reference to the driver's parent Optimization.
     * @param maxIterations The max number of iterations to run for.
     */
    OptimizationDriver(COptQuestOptimization optimization, int maxIterations) {
        // Unlike the other constructors, this one also passes the given value to the engine as its
        // replication count, the same pair of writes that setMaxIterations makes.
        this.maxIterations = maxIterations;
        this.search = new CommonUtils(new COptQuestSearchParameters());
        this.search.setReplicationCount(maxIterations);
        this.optimization = optimization;
    }

    /**
     * @param optimization A reference to the driver's parent Optimization.
     * @param parameters A definition for the parameters of the search engine.
     */
    OptimizationDriver(COptQuestOptimization optimization, COptQuestSearchParameters parameters) {
        // The caller's parameter object is handed to the engine, so the META_DEFAULT, auto stop
        // and precision values it carries are what initialize sees; maxIterations keeps its field
        // default.
        this.search = new CommonUtils(parameters);
        this.optimization = optimization;
    }

    /**
     * Notifies the parent optimization about a solution that was just processed.
     * 
     * @param solution The COptQuest solution that was just processed
     * @throws COptQuestException
     */
    void monitorSolution(COptQuestSolution solution) throws COptQuestException {
        // Forwards to the parent's MonitorStatus; no state in the driver changes.
        optimization.MonitorStatus(solution);
    }

    /**
     * Discrete mode turns on the engine's sequential mode and turns kriging off. Calling it with
     * false turns kriging back on and overrides an earlier setKrigGenerator(false), so the order
     * of these two calls matters.
     */
    void setDiscreteMode(boolean discrete) {
        this.search.setSequentialMode(discrete);
        search.parameters.bKRIG_GENERATOR = !discrete;
    }

    /**
     * Reads the same sequential-mode flag that setDiscreteMode writes.
     */
    boolean isRunning() {
        return this.search.isSequentialMode();
    }

    /**
     * Writes the engine's multi-threaded flag, which isStarted reads back and setDecay also turns
     * on.
     */
    void setQuickMode(boolean quick) {
        this.search.setMultiThreaded(quick);
    }

    boolean isStarted() {
        return this.search.isMultiThreaded();
    }

    /**
     * Applies pending model changes and asks the solution cache to publish its pending data.
     * 
     * @throws COptQuestException
     */
    void finish() throws COptQuestException {
        // Pending model changes are applied first, so any prepareSolve and cache refresh they
        // cause happen before clearFeasible runs on the cache.
        updateModelState();
        search.getSolutionCache().clearFeasible();
    }

    /**
     * Sets the engine label.
     * 
     * @param label
     */
    void setLabel(String label) {
        // The label lives in the engine's lastError field, and getLabel reads the same field, so
        // whatever else writes that field also changes the label.
        search.lastError = label;
    }

    /**
     * Returns the engine label.
     * 
     * @return
     */
    String getLabel() {
        return this.search.lastError;
    }

    void setCrossEntropy(boolean bCROSSENTROPY) {
        this.search.parameters.bCROSSENTROPY = bCROSSENTROPY;
    }

    boolean isCrossEntropy() {
        return this.search.parameters.bCROSSENTROPY;
    }

    void setDoe(boolean bDOE) {
        this.search.parameters.bDOE = bDOE;
    }

    /**
     * Returns the number of solutions in the solution cache.
     * 
     * @return the number of cached solutions, or 0 if there is no search strategy yet.
     */
    int getSolutionCount() {
        // The strategy is checked first, so a driver that has not yet configured a search reports
        // 0 and does not reach the cache.
        return search.getSearchStrategy() == null ? 0
            : search.getSolutionCache().countAll();
    }

    /**
     * @return true once a run has finished, until the next run starts.
     */
    boolean isStopped() {
        // finishRun sets this flag as its very last step, after the worker permits are back, so a
        // true value means no worker is still running.
        return this.search.isStopped();
    }

    /**
     * Lets the optimization update its efficient frontier and commits the engine's solutions.
     * 
     * @throws COptQuestException
     */
    private void refreshFrontier()
        throws COptQuestException {
        // The optimization gets its efficient frontier callback before the engine commits its
        // solutions; initializeConstraints, updateStructure and applyConstraintRepairs call this
        // just before they change a variable constraint.
        this.optimization.EfficientFrontier();

        search.commitSolutions();
    }

    int getStatusCode() {
        // Returns the engine's getSolutionCount value under the name status code.
        return this.search.getSolutionCount();
    }

    COptQuestSolution getSolution(int index) {
        return this.search.getSolution(index);
    }

    boolean isFeasible(int index) {
        // Answers through the engine's isSolutionAvailable for the given index.
        return this.search.isSolutionAvailable(index);
    }

    synchronized void submitSolution(COptQuestSolution solution)
        throws COptQuestException {
        // runLoop passes a null candidate while the strategy is still busy, and this return makes
        // such calls do nothing.
        if(solution == null) {
            return;
        }

        // A solution that already reports itself evaluated is neither renumbered nor processed
        // again.
        if(solution.IsEvaluated()) {
            return;
        }

        // Each processed solution takes the engine's next iteration mark as its index before the
        // strategy sees it.
        solution.getSolution().setIndex(this.search.nextIterationMark());

        // After a hard stop (the first acquired flag, which stopOptimization sets) the solution is
        // numbered but not given to the strategy. This method shares its monitor with
        // nextCandidate, so a submission and the fetch of the next candidate never interleave.
        if(!this.search.isAcquiredFirst()) {
            this.search.getSearchStrategy().processEvaluatedSolution(solution, this);
        }
    }

    void setIterationLimit(int iterationLimit) {
        // Sets the engine's max solutions. checkStopCriteria stops with status 6 once the cache
        // holds this many, and applyConstraintRepairs switches to time-based steps when the value
        // equals CommonUtils.defaultMaxSolutions.
        this.search.setMaxSolutions(iterationLimit);
    }

    int getIterationCount() {
        return this.search.getMaxSolutions();
    }

    void setTimeLimit(int seconds) {
        // The time limit in seconds is kept in the engine's lastSolutionIndex. checkStopCriteria
        // compares it with getIterationCounter and stops with status 7 when the limit is above
        // zero and has been reached.
        this.search.lastSolutionIndex = seconds;
    }

    int getTimeLimit() {
        return this.search.lastSolutionIndex;
    }

    int getIterationCounter() {
        // Returns the elapsed seconds of the run timer, or 0 before initialize creates it; the
        // time-limit checks and time-based constraint steps use this value.
        return this.iterationStats == null ? 0 : this.iterationStats.elapsedSeconds();
    }

    void setRandomStart(boolean randomStart) {
        // Stored in the engine's quickStop field; resumeSearch accepts a resume when it is true,
        // even with no increment pending.
        this.search.quickStop = randomStart;
    }

    boolean isRandomStart() {
        return this.search.quickStop;
    }

    void addVariable(COptQuestVariable variable)
        throws COptQuestException {

        // Once loadSolution has put any solution into the engine, adding a variable is refused.
        if(this.search.solutions.size() > 0) {
            throw new COptQuestException(-11070);
        }

        String name = "";
        // Names are compared in lower case, so "Cost" and "cost" count as the same name. An empty
        // name skips every check below, so several unnamed variables can coexist.
        String traitName = variable.GetName().toLowerCase();
        if(traitName != null && traitName.length() > 0) { // name is optional
            char firstCharacter = traitName.charAt(0);
            // A name that starts with a digit, such as "2x", is rejected.
            if(firstCharacter >= '0' && firstCharacter <= '9') {
                throw new COptQuestException(
                    -11093,
                    0,
                    variable.GetName());
            }

            // Check for reserved names
            EquationSolver term = new EquationSolver(this.search);
            // Reserved words are checked with a fresh EquationSolver bound to this engine, using
            // the lower-case name.
            if(term.IsKeyword(traitName)) {
                throw new COptQuestException(
                    -11083,
                    0,
                    variable.GetName());
            }

            // Scans every registered variable, so adding n named variables costs on the order of n
            // squared comparisons in total.
            for(COptQuestVariable compare : this.search.getVariables()) {
                String other = compare.GetName().toLowerCase();
                if(other.equals(traitName)) {
                    throw new COptQuestException(
                        -11081,
                        0,
                        variable.GetName());
                }
            }

        }

        // The id is the variable count before the add, so ids run 0, 1, 2 in insertion order.
        variable.setID(this.search.getVariableCount());

        this.search.addVariable(variable);

        // Also record it in the model definition
        this.model.addVariable(variable);
    }

    void addSelectionGroup(COptQuestSelectionGroup group) {
        // Selection groups go only to the engine; the model definition does not record them.
        this.search.selectionGroups.add(group);
    }

    void setObjective(COptQuestObjective objective)
        throws COptQuestException {
        // Only one objective may be set. setObjectiveFunction makes the same check, so a second
        // call to either method fails.
        if(this.search.getObjective() != null) {
            throw new COptQuestException(-11044);
        }

        this.search.setObjective(objective);

        // Also record it in the model definition
        this.model.setObjective(objective);
        // The objective gets its link to the engine only after both the engine and the model hold
        // it.
        objective.setDefinition(this.search);
    }

    COptQuestObjective getObjective() {
        return this.search.getObjective();
    }

    void setDiscountRateVariable(COptQuestVariable variable)
        throws COptQuestException {
        // stopRequested marks that a discount rate variable is already set, so a second call is
        // refused. The cast throws ClassCastException for any other variable type.
        if(this.search.stopRequested) {
            throw new COptQuestException(-11086);
        }

        this.search.discountRateVariable = (COptQuestDiscountRateVariable) variable;
        this.search.stopRequested = true;
    }

    void addConstraint(COptQuestConstraint constraint) {
        // Ids come from the engine's threadCount counter, which addStringConstraint also advances,
        // so ids are unique across both kinds of constraint.
        constraint.setConstraintId(this.search.threadCount++);
        this.search.addConstraint(constraint);

        this.model.addConstraint(constraint);

        // A non-zero status means a run has begun; constraintAdded then makes the next
        // updateModelState treat the structure as changed.
        if(this.search.getStatus() != 0) {
            this.constraintAdded = true;
        }
    }

    void addStringConstraint(COptQuestStringConstraint constraint)
        throws COptQuestException {
        // The id is taken before the empty-equation check, so a refused constraint still advances
        // the counter.
        constraint.setConstraintId(this.search.threadCount++);

        if(constraint.GetEquation() == null || constraint.GetEquation().length() == 0) {
            throw new COptQuestException(-11061);
        }

        // The constraint gets its engine link before the engine stores it.
        constraint.setOptQuestDef(this.search);
        this.search.addStringConstraint(constraint);

        this.model.addStringConstraint(constraint);

        // When a run has already begun, the constraint's clauses are built here at once, and
        // constraintAdded makes the next updateModelState apply the change.
        if(this.search.getStatus() != 0) {
            this.constraintAdded = true;
            this.search.addStringConstraintClauses(constraint);
        }
    }

    void addCompoundConstraint(COptQuestCompoundConstraint constraint) {
        // Only two compound types are handled. OR constraints go to the engine as a whole, and a
        // resource constraint adds each of its LE constraints as an ordinary engine constraint.
        // Neither path assigns ids or records the model definition, and any other compound type is
        // ignored.
        if(constraint instanceof COptQuestOrConstraint) {
            this.search.addOrConstraint((COptQuestOrConstraint) constraint);
        }

        if(constraint instanceof COptQuestResourceConstraint) {
            COptQuestResourceConstraint resource = (COptQuestResourceConstraint) constraint;
            for(COptQuestLEConstraint le : resource.constraints) {
                this.search.addConstraint(le);
            }
        }
    }

    void removeConstraint(COptQuestConstraint constraint)
        throws COptQuestException {
        // structureChanged is set only when the engine actually held the constraint; the reporter
        // logs the removal either way.
        if(this.search.removeConstraint(constraint)) {
            this.structureChanged = true;
        }

        if(this.reporter != null) {
            this.reporter.writeRemoveConstraint(constraint);
        }
    }

    void removeStringConstraint(COptQuestStringConstraint constraint)
        throws COptQuestException {
        // As in removeConstraint, only an actual removal marks the structure as changed, while the
        // reporter logs the call regardless.
        if(this.search.removeStringConstraint(constraint)) {
            this.structureChanged = true;
        }

        if(this.reporter != null) {
            this.reporter.writeRemoveStringConstraint(constraint);
        }
    }

    void addRequirement(COptQuestRequirement requirement)
        throws COptQuestException {
        // Status 1 is the running status that runLoop sets, so requirements cannot be added during
        // a run but can be added between runs.
        if(this.search.getStatus() == 1) {
            throw new COptQuestException(-11073);
        }

        this.search.addRequirement(requirement);

        this.model.addRequirement(requirement);
    }

    void addOrRequirement(COptQuestOrRequirement requirement)
        throws COptQuestException {
        // Same rule as addRequirement. OR requirements are not recorded in the model definition;
        // initialize later adds their members as inactive ordinary requirements.
        if(this.search.getStatus() == 1) {
            throw new COptQuestException(-11073);
        }

        this.search.addOrRequirement(requirement);
    }

    void removeRequirement(COptQuestRequirement requirement) {
        // Only the requirement's bounds are reset in the engine; the requirement itself stays
        // registered.
        this.search.resetRequirementBounds(requirement);
    }

    void initializeConstraints()
        throws COptQuestException {
        // Allowed only in strict mode, because setStrictMode stores its flag in the engine's
        // initialized field, which is the field tested here.
        if(!this.search.initialized) {
            throw new COptQuestException(-11091);
        }

        // The frontier is refreshed before any variable constraint rebuilds its steps.
        this.refreshFrontier();

        for(COptQuestStringConstraint constraint : this.search.stringConstraints) {
            if(constraint.IsVariable()) {
                // Each variable constraint rebuilds its steps, is logged, and raises
                // constraintsChanged, so the next updateModelState calls prepareSolve.
                constraint.refreshSteps();

                if(this.reporter != null) {
                    this.reporter.writeChangeVariableConstraint(constraint);
                }
                this.constraintsChanged = true;
                // linearOnly is sticky: once any variable constraint reports linear it stays true,
                // and later non-linear ones do not clear it.
                if(!this.linearOnly) {
                    this.linearOnly = constraint.IsLinear();
                }
            }
        }
    }

    void loadSolution(COptQuestSolution solution) {
        // Every variable takes its suggested value from the loaded solution, and
        // createInitialSolution later reads those suggested values.
        for(COptQuestVariable variable : this.search.getVariables()) {
            variable.updateSuggestedValue(solution.getSolution());
        }
        // The engine keeps the raw solution. From then on addVariable refuses new variables, and
        // initialize rebuilds these solutions against the prepared engine.
        this.search.solutions.add(solution.getSolution());
        // Solutions loaded before initialize are not logged; only those loaded afterwards are.
        if(this.reporter != null && this.initialized) {
            this.reporter.writeSolution(solution.getSolution());
        }
    }

    void stopOptimization() {
        // Setting both acquired flags makes shouldContinue end the loop at once and makes
        // submitSolution skip the strategy, while status 8 reports a user stop.
        this.search.setAcquiredSecond();
        this.search.setAcquiredFirst();
        this.search.updateStatus(8);
        // Additional replications are set to -1, so a later runFresh resumes the search instead of
        // replicating, because it only replicates for a value above zero.
        this.search.getRecorder().setAdditionalReplications(-1);
        this.iterationIncrement = -1;
        // Like the iteration increment, the time increment is reset to -1, so a following resume
        // gets no time limit unless one is set.
        this.timeIncrement = -1;

        if(this.reporter != null) {
            this.reporter.writeStop();
        }

        // The strategy is reset last, after the stop has been logged.
        this.search.getSearchStrategy().reset();
    }

    void stopSearch() {
        // Only the second acquired flag is set, so shouldContinue keeps the loop going until the
        // strategy is idle and outstanding evaluations still come back. stopOptimization sets both
        // flags and ends the loop at once.
        this.search.setAcquiredSecond();

        this.search.updateStatus(8);

        if(this.reporter != null) {
            this.reporter.writeStopSolutionGeneration();
        }
    }

    /**
     * Copies the large model limits from the parameters to the engine and selects the
     * multiply-add kernel.
     */
    private void applyLargeModelLimits()
        throws COptQuestException {
        // The three large-model limits are copied from the parameters into engine fields each time
        // initialize reaches this call.
        this.search.largeVariableLimit = this.search.parameters.LARGEVARIABLES;
        this.search.largeConstraintLimit = this.search.parameters.LARGECONSTRAINTS;
        this.search.largeProductLimit = this.search.parameters.LARGEPRODUCT;

        MultiplyAddHelper.selectKernel(this.search.parameters.DO_LEGACY_FMA);
    }

    /**
     * Contains all calculation that to be performed after construction but prior to any runs. Do
     * not call Run/OptimizeAdditional/Continue from within this method!
     */
    protected void initialize()
        throws COptQuestException {
        if(this.initialized) {
            return;
        }
        // initialized is set once the problem checks below have passed, so a call that fails one
        // of them is retried. A later failure is not retried, except for a prepareSolve failure,
        // which resets the flag.

        this.search.setEvaluator(this.model);
        // The run timer is created before the model checks below, so each retry after a failed
        // check starts a new timer; getIterationCounter returns 0 until this line has run.
        this.iterationStats = new ElapsedTimer();

        // Let's take some attempt to allow user to specify large models
        this.applyLargeModelLimits();

        // Heatmap mode always replicates
        if((this.search.parameters.META_DEFAULT & 0x40000000) != 0) {
            // The same 0x40000000 bit of META_DEFAULT also makes createSearchEngine build a
            // HeatmapKrigBuilder and makes addMissingDiscreteValues use the minimum range as its
            // group size.
            setReplicating(true);
            this.search.getRecorder().setUseRange(true);
        }

        // A model needs at least one decision variable and an objective, and a frontier
        // multi-objective needs at least two objectives.
        if(this.search.countDecisionVariables() == 0) {
            throw new COptQuestException(-11071);
        }
        if(this.search.getObjective() == null) {
            throw new COptQuestException(-11045);
        }

        if(this.search.getObjective() instanceof COptQuestFrontierMultiObjective &&
            ((COptQuestFrontierMultiObjective) this.search.getObjective())
                .GetObjectiveCount() < 2) {
            throw new COptQuestException(-11046);
        }
        this.initialized = true;

        // The boolean result is ignored here; a failed validation surfaces as the exception that
        // validate throws.
        this.applyGlobalSettings();

        // Assign variable indexes
        this.search.initializeIndices();

        // Create the drive objective function
        this.search.initObjectives();
        // bestRank starts at 0. getSolutionAt returns null while it is 0, and checkStopCriteria,
        // resumeSearch and applyConstraintRepairs compare against it.
        this.search.bestRank = 0;
        this.search.resetAcquired();

        // Add the requirements of any OR clauses.
        for(COptQuestOrRequirement or : this.search.getOrRequirements()) {
            for(COptQuestRequirement requirement : or.getRequirements()) {
                requirement.markEvaluated();
                requirement.setActive(false);
                // Each OR clause requirement is added as an inactive ordinary requirement, so its
                // value is kept and only the OR decides. The search status is not 1 during
                // initialize, so addRequirement does not throw here.
                this.addRequirement(requirement);
            }
        }

        this.search.resetVariables();
        this.search.applyStringConstraints();

        // Replication statistics only apply when replicating
        if(this.search.started) {
            // Replication statistics and recorder settings are applied only when
            // setReplicating(true) or the heatmap bit has set the engine's started field.
            this.search.applyReplicationStatistics();
            this.search.getRecorder().validateSettings();
        }

        SolutionType option = SolutionType.NEWSOLUTION;

        // No way to generate replicated solutions otherwise
        if(this.search.started) {
            option = SolutionType.NEWSOLUTIONWITHREPL;
        }

        // The chosen mode decides the strategy that configureSearch sets up, and nextCandidate
        // later dispatches on it.
        this.search.configureSearch(option);

        if(this.search.getObjective() instanceof COptQuestFrontierMultiObjective) {
            ((COptQuestFrontierMultiObjective) this.search.getObjective()).logSolutions();
        }

        this.search.addExclusiveRangeConstraints();

        // Let the objective function assign its variables
        this.search.getObjective().attach(this.search);

        // A new PortfolioManager replaces any earlier ranked solutions each time initialize runs
        // its full path.
        this.search.rankedSolutions = new PortfolioManager(this.search);
        this.search.rankedSolutions.initialize();

        // Check the license key
        this.selectFactory(this.maxIterations);

        // Create the variables for OR constraints
        this.search.createOrVariables();

        // Permutation groups added with addPermutationGroup are assigned here, so to take part
        // they must be added before the first successful initialize.
        this.search.assignPermutationGroups();

        // Prepare the engine to run.
        this.search.detectSpecialStructure();

        // Initialize our search structures and methods
        try {
            this.search.prepareSolve();
        }
        catch(COptQuestException e) {
            this.search.updateStatus(10);
            this.initialized = false;
            throw e;
        }

        this.search.resetChangeFlags();

        // The technique is created after prepareSolve and before the pools, and loaded solutions
        // are rebuilt last, once the engine structures exist.
        this.createSearchEngine();

        this.search.initPools();

        this.rebuildSolutions();
    }

    /**
     * Validates the license key, which is passed as the maximum number of iterations.
     * 
     * @param maxIterations The key to check.
     * @throws COptQuestException if the key is not valid
     */
    private void selectFactory(int maxIterations)
        throws COptQuestException {
        // Keys starting with 6 or 7 are checked by date
        String key = Integer.valueOf(maxIterations).toString();
        if(key.startsWith("7") || key.startsWith("6")) {
            if(!DateLimitChecker.checkValidity(this.search, maxIterations)) {
                throw new COptQuestException(-5000);
            }
        }
        else {
            // Every other key goes to KeyValidator; both checks throw the same -5000 exception
            // when they fail.
            if(!KeyValidator.isAuthorized(this.search, maxIterations)) {
                throw new COptQuestException(-5000);
            }
        }

        // A sentinel key also caps the engine's max solutions, and checkStopCriteria stops such
        // runs with status 14.
        if(KeyValidator.isSentinelKey(maxIterations)) {
            this.search.capMaxSolutions();
        }
    }

    /**
     * Recreates the loaded solutions against the current engine.
     */
    private void rebuildSolutions()
        throws COptQuestException {
        // Nothing to rebuild when no solution has been loaded.
        if(this.search.solutions.size() == 0) {
            return;
        }

        // The inserter is created before the missing copies are added and the solutions rebuilt;
        // flushPending runs only after every stored solution has been replaced.
        PendingInserter inserter = new PendingInserter(this.search, this.search.parameters.ENDING_VARIABLE_PRECISION);

        addMissingDiscreteValues();

        // Each stored solution is replaced in place by a new Solution built against the prepared
        // engine, copying the user variable values, tie-break rank and sequence number so the
        // replication grouping survives.
        for(int i = 0; i < this.search.solutions.size(); i++) {
            Solution old = this.search.solutions.get(i);
            Solution current = new Solution(this.search, old);
            current.copyUserVariablesFrom(old);
            current.setTieBreakRank(old.getTieBreakRank());
            current.setSequenceNumber(old.getSequenceNumber());
            this.search.solutions.set(i, current);
        }

        inserter.flushPending();
    }

    // When replicating, adds copies for the replications that are missing from loaded solutions
    private void addMissingDiscreteValues() {
        // Only replicated runs group solutions into replications.
        if(!this.search.started) {
            return;
        }

        // The wanted replication count n is the recorder's minimum range in heatmap mode and its
        // minimum replications otherwise.
        int n = 0;
        if((this.search.parameters.META_DEFAULT & 0x40000000) != 0) {
            n = this.search.getRecorder().getMinRange();
        }
        else {
            n = this.search.getRecorder().getMinReplications();
        }

        AttributeMap<Integer, List<Solution>> groups = new AttributeMap<>();

        // Solutions are grouped by tie-break rank. Only those with a positive sequence number take
        // part, so unnumbered solutions are never copied.
        for(int i = 0; i < search.solutions.size(); i++) {
            Solution solution = search.solutions.get(i);
            if(solution.getSequenceNumber() > 0) {
                List<Solution> group = groups.get(solution.getTieBreakRank());
                if(group == null) {
                    group = new ArrayList<Solution>();
                    groups.put(solution.getTieBreakRank(), group);
                }
                group.add(solution);
            }
        }
        // For a group smaller than n, the first member is copied once for each sequence number
        // from 1 to n that no member has. With n = 3 and members numbered 2 and 5, copies numbered
        // 1 and 3 are added and the group ends with four solutions. A group of n or more members
        // is left alone even if numbers are missing.
        for(Integer key : groups.keySet()) {
            List<Solution> group = groups.get(key);
            if(group.size() < n) {
                Solution old = group.get(0);

                List<Integer> remaining = new ArrayList<>();
                for(Solution check : group) {
                    remaining.add(check.getSequenceNumber());
                }

                // An exception while building a copy ends the copies for that group only; it is
                // swallowed and the remaining groups are still processed.
                try {
                    for(int i = 1; i <= n; i++) {
                        if(!remaining.contains(i)) {
                            Solution current = new Solution(search, old);
                            current.setTieBreakRank(old.getTieBreakRank());
                            current.setSequenceNumber(i);
                            search.solutions.add(current);
                        }
                    }
                }
                catch(COptQuestException e) {
                }
            }
        }
    }

    /**
     * Adds the specified permutation group to the model definition.
     * 
     * @param group
     */
    void addPermutationGroup(COptQuestPermutationGroup group) {
        // Groups are only stored here; initialize assigns them.
        this.search.permutationGroups.add(group);
    }

    /**
     * Lets the meta-heuristic generate solutions until some are pending.
     * 
     * @return true if solutions are pending, false otherwise
     * @throws COptQuestException
     */
    private boolean advanceSearch()
        throws COptQuestException {
        // The loop makes at most one pass: afterwards either solutions are pending and the loop
        // condition ends it with true, or the final check returns false.
        SearchTechnique technique = this.search.getMemoryProcessor();

        while(this.getPendingCount() <= 0) {
            // While the technique is not diversifying it runs one search step; its exceptions are
            // swallowed only when CommonUtils.verbose is set.
            if(!technique.shouldDiversify()) {
                try {
                    technique.runSearch();
                }
                catch(COptQuestException e) {
                    if(!CommonUtils.verbose) {
                        throw e;
                    }
                }

                // A hard stop during the step ends generation without running the final step.
                if(this.search.isAcquiredFirst()) {
                    return false;
                }
            }

            // solving records whether the technique has switched to diversifying;
            // setTerminationReason and runLoop report status 11 from it.
            this.search.solving = this.search.getMemoryProcessor().shouldDiversify();

            // The final step runs once the technique has finished, and then the search is stopped
            // as completed (11), which the status 8 of stopSearch cannot then replace.
            if(technique.shouldDiversify() && technique.shouldRestart()) {
                try {
                    technique.onIterationStart();
                }
                catch(COptQuestException e) {
                    if(!CommonUtils.verbose) {
                        throw e;
                    }
                }
                this.search.updateStatus(11);
                this.stopSearch();
            }

            if(this.getPendingCount() <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the next solution to evaluate.
     * 
     * @return The next solution, or null if no more solutions can be generated.
     */
    protected COptQuestSolution nextSolution()
        throws COptQuestException {
        // A frontier objective is reset before every fetch.
        if(this.search.getObjective() instanceof COptQuestFrontierMultiObjective) {
            ((COptQuestFrontierMultiObjective) this.search.getObjective()).reset();
        }

        // Loaded solutions are flushed into the engine before a new one is requested.
        this.commitPending();

        // New generation starts only once the strategy reports it is finished. When nothing more
        // can be produced, the second acquired flag is set and null is returned, which runLoop
        // passes to Evaluate only while the strategy still has work outstanding.
        if(this.search.getSearchStrategy().isFinished()) {
            if(!this.generateUntilReady()) {
                this.search.setAcquiredSecond();
                return null;
            }
        }

        // The strategy's getNewSolution2 supplies the candidate in both new-solution modes.
        return this.search.getSearchStrategy().getNewSolution2();
    }

    // Inserts the loaded solutions that are still pending
    protected void commitPending()
        throws COptQuestException {
        if(this.search.solutions.size() > 0) {
            PendingInserter inserter = new PendingInserter(this.search, this.search.parameters.ENDING_VARIABLE_PRECISION);
            inserter.flushPending();
        }
    }

    /**
     * Figures out the number of pending solutions
     * 
     * @return the number of pending solutions
     */
    private int getPendingCount() {
        // Pending means unevaluated plus suggested solutions; advanceSearch and generateUntilReady
        // both loop on this count.
        return this.search.getUnevaluatedSolutions().size()
            + this.search.getSuggestedSolutions().size();
    }

    /**
     * Ensures that we have a solution to pass to the user or fails the generation and returns false
     * if we have no more solutions to process
     */
    protected boolean generateUntilReady()
        throws COptQuestException {
        // Each pass tries, in order, one advanceSearch pass, then a single resetAll retry over the
        // driver's life when the search has neither converged nor needs a reset, and then a
        // structure step on the variable constraints. It gives up only when no variable constraint
        // can advance.
        while(this.getPendingCount() <= 0) {
            this.advanceSearch();

            if(this.getPendingCount() <= 0) {
                if(!this.retried && !this.search.converged && !this.search.needsReset) {
                    this.search.resetAll();
                    this.advanceSearch();
                    this.retried = true;
                }
            }

            if(this.getPendingCount() <= 0) {
                if(!this.updateStructure()) {
                    // Completed work is flushed, the status is chosen, and the second acquired
                    // flag ends the loop; setTerminationReason throws instead when nothing at all
                    // was left.
                    this.search.getSearchStrategy().flushCompleted();
                    this.setTerminationReason();
                    this.search.setAcquiredSecond(); // Force stop
                    return false;
                }

                // A variable constraint advanced, so the model changes are applied and generation
                // is tried again with the new steps.
                this.iterate();
            }
        }

        return true;
    }

    private void setTerminationReason()
        throws COptQuestException {
        // The reasons are tried in a fixed order and the first match wins: no solutions at all
        // (status 12, also thrown as -1201), a needed reset (5), then solving (11), converged (3),
        // pending (13), locked (8), generation turned off (11), and otherwise -14000, which
        // describeTermination shows as unknown.
        if(this.isNoSolutionsLeft()) {
            this.search.updateStatus(12);
            throw new COptQuestException(-1201);
        }

        if(this.search.needsReset) {
            this.search.updateStatus(5);
            this.search.setAcquiredSecond();
        }
        else {
            if(this.search.solving) {
                this.search.updateStatus(11);
            }
            else if(this.search.converged) {
                this.search.updateStatus(3);
            }
            else if(this.search.pending) {
                this.search.updateStatus(13);
            }
            else if(this.search.isLocked()) {
                this.search.updateStatus(8);
            }
            else if(!this.search.parameters.generateNewSolutions) {
                this.search.updateStatus(11);
            }
            else {
                this.search.updateStatus(-14000);
            }
        }
    }

    private boolean isNoSolutionsLeft() {
        // True only when the search needs a reset, the cache is empty and the strategy holds
        // nothing pending.
        if(this.search.needsReset) {
            if(this.search.getSolutionCache().countAll() <= 0 &&
                !this.search.getSearchStrategy().hasPending()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the engine's pending flag.
     * 
     * @param bPending A boolean value of true to set pending, or false to reset pending.
     */
    void setPending(boolean bPending) {
        // setTerminationReason reports status 13 when this flag is set and no earlier reason in
        // its order applies.
        this.search.pending = bPending;
    }

    private boolean updateStructure()
        throws COptQuestException {
        // Do not advance beyond a minimal point, there is no place to go from here
        if(this.search.isLocked()) {
            return false;
        }

        // Structure steps need a variable string constraint and are turned off in strict mode.
        if(!this.search.hasVariableStringConstraint()) {
            return false;
        }

        if(this.isStrictMode()) {
            return false;
        }

        // If any variable constraint has free steps, the frontier is refreshed once before any
        // step advances.
        boolean freeSteps = false;
        for(COptQuestStringConstraint string : this.search.stringConstraints) {
            if(string.IsVariable() && string.hasFreeSteps()) {
                freeSteps = true;
            }
        }

        if(freeSteps) {
            this.refreshFrontier();
        }

        boolean advanced = false;

        // Advance each variable constraint
        for(COptQuestStringConstraint string : this.search.stringConstraints) {
            // Every variable constraint gets the chance to advance, not only the first; the result
            // is true if at least one did.
            if(string.IsVariable()) {
                if(string.advanceStep()) {
                    advanced = true;
                }
                if(!this.linearOnly) {
                    this.linearOnly = string.IsLinear();
                }
            }
        }

        return advanced;
    }

    /**
     * Advances each variable constraint whose step has been reached, either by iterations or by
     * elapsed time.
     */
    private void applyConstraintRepairs()
        throws COptQuestException {
        // Do not advance beyond a minimal point, there is no place to go from here
        if(this.search.isLocked()) {
            return;
        }

        if(!this.search.hasVariableStringConstraint()) {
            return;
        }

        if(this.isStrictMode()) {
            return;
        }

        for(COptQuestStringConstraint string : this.search.stringConstraints) {
            if(string.IsVariable()) {
                // The stepping clock depends on the iteration limit. With a user limit, meaning
                // anything but CommonUtils.defaultMaxSolutions, steps follow bestRank against that
                // limit; otherwise they follow elapsed seconds against the time limit in
                // lastSolutionIndex.
                if(this.search.getMaxSolutions() != CommonUtils.defaultMaxSolutions) {
                    if(string.isStepReached(this.search.bestRank, this.search.getMaxSolutions())) {
                        // The frontier is refreshed before each constraint moves, and
                        // constraintsChanged makes the next updateModelState prepare the engine
                        // again.
                        this.refreshFrontier();
                        string.advanceToStep(this.search.bestRank, this.search.getMaxSolutions());
                        this.constraintsChanged = true;
                        if(!this.linearOnly) {
                            this.linearOnly = string.IsLinear();
                        }
                    }
                }
                else {
                    // Read per constraint, so each time-based check uses the current elapsed
                    // seconds.
                    int elapsed = this.getIterationCounter();
                    if(string.hasStepReached(elapsed, this.search.lastSolutionIndex)) {
                        this.refreshFrontier();
                        string.advanceStepTo(elapsed, this.search.lastSolutionIndex);
                        this.constraintsChanged = true;
                        if(!this.linearOnly) {
                            this.linearOnly = string.IsLinear();
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks various stop criteria after each iteration, so this routine is called repeatedly while
     * solutions are being generated. It only marks the engine as stopping and sets the status.
     */
    void checkStopCriteria()
        throws COptQuestException {
        // Additional replications are not limited by these criteria
        if(this.search.getSearchStrategy().getSearchMode() == SolutionType.ADDITIONALREPL) {
            return;
        }

        // A sentinel key caps the run at the demo limit, as in SolutionCollector. That check comes
        // before the user iteration limit, so status 14 takes precedence over 6.
        if(KeyValidator.isSentinelKey(this.maxIterations) && this.search.bestRank >= this.search.getDefaultPopulationLimit()) {
            this.search.setAcquiredSecond();
            this.search.updateStatus(14);
            this.search.getSearchStrategy().dumpEvaluationState("Stopping on max demo iterations");
            return;
        }

        // Check to see if we have processed enough solutions
        if(this.search.getSolutionCache().countAll() >= this.search.getMaxSolutions()) {
            // The whole cache count, feasible or not, is compared with the limit.
            this.search.setAcquiredSecond();
            this.search.updateStatus(6);
            this.search.getSearchStrategy().dumpEvaluationState("Stopping on max iterations");
            return;
        }

        // Check to ensure that we have not exceeded the user limit
        if(this.search.lastSolutionIndex > 0 &&
            this.getIterationCounter() >= this.search.lastSolutionIndex) {
            // A time limit of zero or less, such as the -1 that resumeSearch and
            // startAdditionalReplications can set, disables this check.
            this.search.setAcquiredSecond();
            this.search.updateStatus(7);
            return;
        }

        // Both auto stop checks apply only while the engine's preferLinear flag is set;
        // resumeSearch and startAdditionalReplications clear that flag.
        if(this.search.parameters.bAUTOSTOPCYCLES && this.search.preferLinear &&
            this.search.getMemoryProcessor().isAutoStopReached()) {
            this.search.setAcquiredSecond();
            this.search.updateStatus(4);
            return;
        }

        if(this.search.parameters.bAUTOSTOPPERCENTIMPROVE && this.search.preferLinear) {
            if(this.search.isSingleObjective()) {
                // Detect the convergence
                int count = this.getSolutionCount() - this.search.parameters.AUTOSTOPNUMSOLUTIONS;
                // count points AUTOSTOPNUMSOLUTIONS solutions back: with 500 solutions and a
                // window of 100, the objective at iteration 400 is used.
                if(count > 0) {
                    double past = this.search.getObjValueAtIteration(count);
                    if(!Double.isNaN(past)) {
                        // The improvement over the window is scaled by the gap between the best
                        // cached and the best feasible objective. For best 100, best feasible 80
                        // and past value 99, the range is 20 and the proportion 0.05, which stops
                        // the run when AUTOSTOPPERCENTIMPROVE is 0.1. A range of 0 gives an
                        // infinite or NaN proportion, and neither passes the comparison.
                        double range = Math.abs(this.search.getBestFromCache().getObjectiveValue() -
                            this.search.getBestFeasibleSolution().getObjectiveValue());

                        double proportion = Math.abs(
                            this.search.getBestFromCache().getObjectiveValue() - past) / range;

                        if(proportion <= this.search.parameters.AUTOSTOPPERCENTIMPROVE) {
                            this.search.setAcquiredSecond();
                            this.search.updateStatus(4);
                        }
                    }
                }
            }
        }
    }

    private void resumeSearch()
        throws COptQuestException {
        // Validate conditions that prevent any more solutions from being generated
        if(this.iterationIncrement > 0 || this.timeIncrement > 0 || this.search.quickStop == true ||
            this.search.getMaxSolutions() >= this.search.bestRank) {

            // A resume is allowed when an increment is pending, quickStop is set, or the limit is
            // at least bestRank; otherwise -15100 is thrown. The new iteration limit counts from
            // bestRank: with bestRank 500 and an increment of 200 the limit becomes 700.
            if(this.iterationIncrement > 0) {
                this.search.setMaxSolutions(this.search.bestRank + this.iterationIncrement);
            }
            else {
                // No iteration limit: the engine default, as -1 would stop the run at once (6)
                this.search.setMaxSolutions(CommonUtils.defaultMaxSolutions);
            }

            // The time increment becomes the whole new limit, measured by the fresh timer created
            // below; -1 disables the time check.
            if(this.timeIncrement > 0) {
                this.search.lastSolutionIndex = this.timeIncrement;
            }
            else {
                this.search.lastSolutionIndex = -1;
            }

            // Rebuild the frontier
            if(this.search.getObjective() instanceof COptQuestFrontierMultiObjective)
                ((COptQuestFrontierMultiObjective) this.search.getObjective()).finish();

            // Reset our status flags
            this.search.preferLinear = false;
            // All stop flags are cleared, the increments consumed, the status put back to 0 and a
            // new timer started before iterate applies pending model changes.
            this.search.resetAcquired();
            this.iterationIncrement = 0;
            this.timeIncrement = 0;
            this.search.updateStatus(0);
            this.iterationStats = new ElapsedTimer();
            this.search.getMemoryProcessor().resetPrecision();

            this.iterate();
            return;
        }

        throw new COptQuestException(-15100);
    }

    private void startAdditionalReplications()
        throws COptQuestException {
        // Reset our status flags
        this.search.configureSearch(SolutionType.ADDITIONALREPL);
        ((ReplicationSearch) this.search.getSearchStrategy()).queueReplications();
        // The cast above only works if configureSearch installed a ReplicationSearch. Both limits
        // are -1, and checkStopCriteria skips the ADDITIONALREPL mode in any case.
        this.search.setMaxSolutions(-1);
        this.search.lastSolutionIndex = -1;
        this.search.preferLinear = false;
        this.search.resetAcquired();
        this.search.updateStatus(0);
        this.iterationStats = new ElapsedTimer();
        this.search.getMemoryProcessor().resetPrecision();

        this.iterate();
    }

    private void continueSearch()
        throws COptQuestException {
        // Unlike resumeSearch, this extends the existing limit, and only one increment applies,
        // with an iteration increment winning over a time increment. A limit of 1000 with an
        // increment of 200 becomes 1200; a 60 second limit with 30 more becomes 90.
        if(this.iterationIncrement > 0) {
            this.search.setMaxSolutions(this.search.getMaxSolutions() + this.iterationIncrement);
        }
        else if(this.timeIncrement > 0) {
            this.search.lastSolutionIndex = this.search.lastSolutionIndex + this.timeIncrement;
        }

        this.search.getMemoryProcessor().resetCycle();
        this.search.resetAcquired();
        this.iterationIncrement = 0;
        this.timeIncrement = 0;
        this.search.clearStatus();

        // The timer is resumed rather than replaced, so elapsed seconds keep counting from the
        // earlier run, matching the extended time limit; this needs the timer that initialize
        // created.
        this.iterationStats.resume();

        this.iterate();
    }

    void setMaxIterationsInternal(int maxIterationsInternal) {
        // META_DEFAULT is read by createSearchEngine only during the first successful initialize,
        // so a later change does not replace the technique.
        this.search.parameters.META_DEFAULT = maxIterationsInternal;
    }

    void setGenerateNewSolutions(boolean generateNewSolutionsInternal) {
        // With generation turned off and no earlier reason matching, setTerminationReason reports
        // status 11.
        this.search.parameters.generateNewSolutions = generateNewSolutionsInternal;
    }

    void setParameter(String name, Object value) {
        this.search.setAttribute(name, value);
    }

    void setDoeType(int doeType) {
        this.search.parameters.DOE_TYPE = doeType;
    }

    /**
     * Creates the meta-heuristic technique selected by META_DEFAULT.
     * 
     * @throws COptQuestException
     */
    private void createSearchEngine()
        throws COptQuestException {
        SearchTechnique technique = null;
        // The 0x40000000 bit takes precedence over the value switch below. The memory processor is
        // set before build() is called and set again at the end.
        if((this.search.parameters.META_DEFAULT & 0x40000000) != 0) {
            technique = new HeatmapKrigBuilder(this.search);
            this.search.setMemoryProcessor(technique);
            ((HeatmapKrigBuilder) technique).build();
        }
        else {
            // Values 0 and 1 both select ScatterPhase, 2 selects DiversityFactory and 8 selects
            // DOESearchStrategy. Any other value returns without setting a technique, leaving the
            // engine's memory processor as it was.
            switch(this.search.parameters.META_DEFAULT) {
                case 0:
                    technique = new ScatterPhase(this.search, this.maxIterations);
                    break;
                case 1:
                    technique = new ScatterPhase(this.search, this.maxIterations);
                    break;
                case 2:
                    technique = new DiversityFactory(this.search);
                    break;
                case 8:
                    technique = new DOESearchStrategy(this.search);
                    break;
                default:
                    return;
            }
        }

        this.search.setMemoryProcessor(technique);
    }

    /**
     * Prepare the engine to be run but do not generate and evaluate any solutions.
     * 
     * @throws COptQuestException
     */
    void prepare()
        throws COptQuestException {
        // initialize does nothing after a successful call, so prepare followed by run initializes
        // only once.
        this.initialize();
        if(this.reporter != null) {
            this.reporter.writeCheck();
        }
    }

    /**
     * This is the main call that is used to command the optimization routine to begin runs. The
     * run ends when:
     * <ul>
     * <li>The optimization is stopped</li>
     * <li>The time limit</li>
     * <li>The max solutions</li>
     * <li>The search space becomes exhausted</li>
     * <li>The auto stop criteria are met</li>
     * </ul>
     */
    void run()
        throws COptQuestException {
        try {
            // The problem is logged before initialize, and the start is logged only after
            // initialize succeeds.
            if(this.reporter != null) {
                this.reporter.writeProblem();
            }

            this.initialize();

            if(this.reporter != null) {
                this.reporter.writeStart();
            }

            this.runLoop();
            this.finishRun();
        }
        catch(COptQuestException e) {
            // Any failure, including one in initialize, leaves status 10 before the exception is
            // rethrown.
            this.search.updateStatus(10);
            throw e;
        }
    }

    private synchronized COptQuestSolution nextCandidate()
        throws COptQuestException {
        COptQuestSolution candidate = null;
        // The strategy's mode picks the source: the new-solution modes go through nextSolution
        // with its generation and retries, and additional replications ask the ReplicationSearch
        // directly.
        switch(this.search.getSearchStrategy().getSearchMode()) {
            case NEWSOLUTION:
            case NEWSOLUTIONWITHREPL:
                candidate = this.nextSolution();
                break;
            case ADDITIONALREPL:
                candidate = ((ReplicationSearch) this.search.getSearchStrategy()).getNewSolution2();
                break;
            default:
                break;
        }

        if(candidate != null) {
            // Timing is turned on for each returned candidate.
            candidate.getSolution().setTiming(true);
        }

        return candidate;
    }

    private void runLoop()
        throws COptQuestException {
        this.optimization.testMonitorInitialization();

        this.search.timer.allocateTables();
        // Status 1 marks the run as active, and addRequirement and addOrRequirement refuse while
        // it holds.
        this.search.updateStatus(1);

        COptQuestSolution candidate = null;

        // Each pass checks the stop criteria in shouldContinue, fetches a candidate, has the
        // optimization evaluate it, submits it unless a stop arrived meanwhile, and then applies
        // constraint steps and model changes in iterate.
        while(this.shouldContinue()) {
            candidate = this.nextCandidate();

            // Evaluate is also called with a null candidate while the strategy still has evaluations
            // outstanding; once it is idle, a null candidate is skipped.
            if(candidate != null || !this.search.getSearchStrategy().isIdle()) {
                this.optimization.Evaluate(candidate);

                // Submission is skipped when the strategy has stopped or a hard stop was requested
                // during the evaluation.
                if(!this.search.getSearchStrategy().isStopped() && !this.search.isAcquiredFirst()) {
                    this.submitSolution(candidate);
                }

            }
            this.iterate();
        }

        // If the technique had switched to diversifying, the run is reported as completed and the
        // final step runs here too when the technique asks for a restart.
        if(this.search.solving) {
            this.search.updateStatus(11);
            SearchTechnique technique = this.search.getMemoryProcessor();
            if(technique.shouldDiversify() && technique.shouldRestart()) {
                technique.onIterationStart();
            }
        }

        // Stop the run timer
        this.iterationStats.pause();

        // With variable constraints present, the frontier callback runs once more after the loop.
        if(this.search.hasVariableStringConstraint()) {
            this.optimization.EfficientFrontier();
        }
    }

    private void finishRun()
        throws COptQuestException {
        if(this.search.getObjective() instanceof COptQuestFrontierMultiObjective) {
            ((COptQuestFrontierMultiObjective) this.search.getObjective()).begin();
            this.search.getSolutionCache().refresh();
        }

        if(this.reporter != null) {
            this.reporter.writePostOptimization();
        }
        // Increments are zeroed, so a following resume needs new ones or must meet the other
        // conditions in resumeSearch.
        this.iterationIncrement = 0;
        this.timeIncrement = 0;
        this.search.getRecorder().reset();

        // Wait until all worker threads have finished.
        while(!this.search.hasAvailablePermits()) {
            // Busy-waits, yielding the thread, until the engine reports its permits available;
            // only then is the run marked stopped.
            Thread.yield();
        }

        this.search.setStopped();
    }

    /**
     * Runs after each evaluated solution to advance variable constraints and apply model changes.
     * 
     * @throws COptQuestException
     */
    private void iterate()
        throws COptQuestException {
        // Constraint steps are advanced first so the model update that follows sees them through
        // constraintsChanged, and the engine's change flags are cleared last.
        this.applyConstraintRepairs();

        this.updateModelState();

        this.search.resetChangeFlags();
    }

    /**
     * Call each of the definition objects to see if the application has changed something that the
     * engine needs to apply to its structures and processes
     * 
     * @throws COptQuestException
     */
    private void updateModelState()
        throws COptQuestException {
        boolean dirtyVariables = false;
        // Pending variable constraint, added constraint and removal flags are consumed here. Each
        // is cleared once it has been read.
        boolean dirtyConstraints = this.constraintsChanged;
        this.constraintsChanged = false;
        boolean dirtyRequirements = false;
        boolean dirtyText = false;
        boolean dirtyObjective = false;
        boolean dirtyListings = false;
        boolean dirtyStructure = this.constraintAdded;
        this.constraintAdded = false;
        boolean removed = this.structureChanged;
        this.structureChanged = false;

        // A single dirty variable or ordinary constraint is enough, so these scans stop at the
        // first hit.
        for(COptQuestVariable variable : this.search.getVariables()) {
            if(variable.isDirty()) {
                dirtyVariables = true;
                break;
            }
        }

        for(COptQuestConstraint constraint : this.search.getConstraints()) {
            if(constraint.isDirty()) {
                dirtyConstraints = true;
                break;
            }
        }

        // Members of OR constraints are all scanned, with no early exit.
        for(COptQuestOrConstraint clause : this.search.getOrConstraints()) {
            for(int i = 0; i < clause.GetNumberOfConstraints(); i++) {
                if(clause.GetConstraintAt(i).isDirty()) {
                    dirtyConstraints = true;
                }
            }
        }

        // Every changed equation is rebuilt here, so this loop cannot stop early.
        for(COptQuestStringConstraint text : this.search.stringConstraints) {
            if(text.isEquationChanged()) {
                text.updateExpression();
                dirtyText = true;
            }
        }

        // Ordinary requirements have their modified flag cleared once read; members of OR
        // requirements are only read, not cleared, here.
        for(COptQuestRequirement requirement : this.search.getRequirements()) {
            if(requirement.isModified()) {
                dirtyRequirements = true;
                requirement.setModified(false);
            }
        }

        for(COptQuestOrRequirement clause : this.search.getOrRequirements()) {
            int total = clause.GetNumberOfRequirements();
            for(int i = 0; i < total; i++) {
                if(clause.GetRequirementAt(i).isModified()) {
                    dirtyRequirements = true;
                }
            }
        }

        dirtyObjective = this.search.getObjective().isChanged();

        // Every change except the objective counts toward evalable, which is passed to reset
        // below.
        boolean evalable = dirtyVariables || dirtyConstraints || dirtyRequirements || removed || dirtyText || dirtyStructure;

        // No changes made, do nothing.
        if(!evalable && !dirtyObjective) {
            return;
        }

        // Only changes to variables, constraints, removals or equations prepare the engine again.
        // Requirement and added-structure changes skip prepareSolve but still refresh the cache
        // and call reset(true), and an objective change alone calls reset(false).
        if(dirtyVariables || dirtyConstraints || removed || dirtyText) {
            this.search.detectSpecialStructure();
            this.search.prepareSolve();
        }

        // Clear the solution cache and the unevaluated solutions
        this.search.getSolutionCache().refresh();
        this.search.getUnevaluatedSolutions().removeInfeasible();

        this.search.getMemoryProcessor().processNextSolution();

        this.search.reset(evalable);
    }

    // Returns true while the engine should keep generating solutions.
    private boolean shouldContinue()
        throws COptQuestException {

        // Stop criteria are evaluated before the flags are read, so a limit reached by the last
        // evaluation ends the loop on this pass.
        this.checkStopCriteria();

        // The first acquired flag, which stopOptimization sets, stops the loop at once.
        if(this.search.isAcquiredFirst()) {
            return false;
        }
        else if(this.search.isAcquiredSecond()) {
            // After the second acquisition, the loop keeps running only until the strategy is idle.
            return !this.search.getSearchStrategy().isIdle();
        }
        return true;
    }

    void setPopulationSize(int populationSize)
        throws COptQuestException {
        // The accepted range is 1 to 5000 inclusive, so 0 or 5001 throws.
        if(!(populationSize >= 1 && populationSize <= 5000)) {
            throw new COptQuestException(-11100);
        }
        // The size is passed to the engine through recordIteration.
        this.search.recordIteration(populationSize);
    }

    int getCycleCount() {
        return this.search.getIterationCount();
    }

    void setMaxIterations(int maxIterations) {
        // The value goes to the engine as the replication count and is also the key that
        // selectFactory checks in initialize, so it must be set before the first run for that
        // check.
        this.maxIterations = maxIterations;
        this.search.setReplicationCount(maxIterations);
    }

    void setRegressionAnalysis(boolean bREGRESSIONANALYSIS) {
        this.search.parameters.bREGRESSIONANALYSIS = bREGRESSIONANALYSIS;
    }

    void setGradientAnalysis(boolean bGRADIENTANALYSIS) {
        this.search.parameters.bGRADIENTANALYSIS = bGRADIENTANALYSIS;
    }

    void setStartingObjectivePrecision(double startOPTPrecision) {
        this.search.parameters.STARTING_OBJECTIVE_PRECISION = startOPTPrecision;
    }

    void setStartingVariablePrecision(double startVarPrecision) {
        this.search.parameters.STARTING_VARIABLE_PRECISION = startVarPrecision;
    }

    void setEndingVariablePrecision(double endVarPrecision) {
        this.search.parameters.ENDING_VARIABLE_PRECISION = endVarPrecision;
    }

    void setDuplicatesAllowed(boolean duplicatesAllowed) {
        this.search.parameters.bDUPLICATESALLOWED = duplicatesAllowed;
    }

    void setAutoStopCycles(boolean autoStopCycles) {
        this.search.parameters.bAUTOSTOPCYCLES = autoStopCycles;
    }

    void setAutoStopPercentImprove(boolean autoStopPerImprove) {
        this.search.parameters.bAUTOSTOPPERCENTIMPROVE = autoStopPerImprove;
    }

    void setAutoStopCyclesCount(int autoStopCycCount) {
        this.search.parameters.AUTOSTOPCYCLES = autoStopCycCount;
    }

    void setAutoStopNumSolutions(int autoStopNumSolutions) {
        this.search.parameters.AUTOSTOPNUMSOLUTIONS = autoStopNumSolutions;
    }

    void setAutoStopPercentImproveValue(double autoStopPerImprValue) {
        this.search.parameters.AUTOSTOPPERCENTIMPROVE = autoStopPerImprValue;
    }

    void setHandleNonlinear(boolean handleNonlinear) {
        this.search.parameters.bHANDLE_NONLINEAR = handleNonlinear;
    }

    void setStrictMode(boolean strict) {
        // Strict mode lives in the engine's initialized field; it blocks structure steps and
        // constraint repairs and is required by initializeConstraints.
        this.search.initialized = strict;
    }

    void setDimension(int nDimension) {
        // A new RandomStream seeded with this value replaces the current one.
        this.search.randomSeed = nDimension;
        this.search.random = new RandomStream(nDimension);
    }

    boolean isRegressionAnalysis() {
        return this.search.parameters.bREGRESSIONANALYSIS;
    }

    boolean isGradientAnalysis() {
        return this.search.parameters.bGRADIENTANALYSIS;
    }

    double getStartingObjectivePrecision() {
        return this.search.parameters.STARTING_OBJECTIVE_PRECISION;
    }

    double getStartingVariablePrecision() {
        return this.search.parameters.STARTING_VARIABLE_PRECISION;
    }

    double getEndingVariablePrecision() {
        return this.search.parameters.ENDING_VARIABLE_PRECISION;
    }

    boolean isDuplicatesAllowed() {
        return this.search.parameters.bDUPLICATESALLOWED;
    }

    boolean isAutoStopCycles() {
        return this.search.parameters.bAUTOSTOPCYCLES;
    }

    int getAutoStopCyclesCount() {
        return this.search.parameters.AUTOSTOPCYCLES;
    }

    boolean isAutoStopPercentImprove() {
        return this.search.parameters.bAUTOSTOPPERCENTIMPROVE;
    }

    double getAutoStopPercentImproveValue() {
        return this.search.parameters.AUTOSTOPPERCENTIMPROVE;
    }

    int getAutoStopNumSolutions() {
        return this.search.parameters.AUTOSTOPNUMSOLUTIONS;
    }

    boolean isHandleNonlinear() {
        return this.search.parameters.bHANDLE_NONLINEAR;
    }

    boolean isStrictMode() {
        return this.search.initialized;
    }

    int getTerminationCode() {
        return this.search.getStatus();
    }

    String getTerminationMessage() {
        return this.describeTermination(this.search.getStatus());
    }

    private String describeTermination(int statusCode) {
        // Maps the engine status to text. The driver sets 1 in runLoop, 6 and 7 for limits, 8 for
        // user stops, 10 after exceptions and 3, 5 and 11 to 14 in its termination logic, while
        // -14000 falls to the default text.
        switch(statusCode) {
            case 0:
                return "The optimization has not been started.";
            case 1:
                return "The optimization is still running.";
            case 3:
                return "The optimization was solved using an " +
                    "Linear/Integer/Mixed Integer Program.";
            case 4:
                return "The optimization stopped due to the Auto Stop feature";
            case 5:
                return "All solutions have been generated.";
            case 6:
                return "The optimization stopped when the maximum number of " +
                    "iterations was reached.";
            case 7:
                return "The optimization stopped when the maximum time was " +
                    "reached.";
            case 8:
                return "The optimization was stopped by the user.";
            case 10:
                return "The optimization stopped due to an exception.";
            case 11:
                return "The Meta-Heuristic factories have completed.";
            case 12:
                return "There are no solutions that satisfy the constraints.";
            case 13:
                return "New (different) solutions cannot be generated.";
            case 14:
                return "The optimization stopped because the maximum number " +
                    "of iterations allowed in the demo version was reached.";
            default:
                return "Unknown termination reason.";
        }
    }

    static String describeReplicationStop(int reason) {
        // Static, so a replication stop reason can be described without a driver.
        switch(reason) {
            case 0:
                return "More replications are needed.";
            case 1:
                return "The maximum number of replications has been reached.";
            case 2:
                return "The objective value has met the confidence level.";
            case 3:
                return "The objective value is not near the best.";
            default:
                return "Unknown termination reason.";
        }
    }

    void setReplicating(boolean replicating) {
        // The replicating setting is the engine's started field, which initialize,
        // addMissingDiscreteValues and the replication setters read.
        this.search.started = replicating;
    }

    boolean isReplicating() {
        return this.search.started;
    }

    void setBatchSize(int batchSize) {
        // The batch size is the recorder's minimum replications, which addMissingDiscreteValues
        // uses as the group size outside heatmap mode.
        this.search.getRecorder().setMinReplications(batchSize);
    }

    int getBatchSize() {
        return this.search.getRecorder().getMinReplications();
    }

    void setWarmup(int warmup) {
        // Stored as the recorder's maximum replications.
        this.search.getRecorder().setMaxReplications(warmup);
    }

    int getWarmup() {
        return this.search.getRecorder().getMaxReplications();
    }

    void setSampleLimit(int sampleLimit)
        throws COptQuestException {
        // Stored as the recorder's minimum range, the group size that addMissingDiscreteValues
        // uses in heatmap mode.
        this.search.getRecorder().setMinRange(sampleLimit);
    }

    int getSampleLimit() {
        return this.search.getRecorder().getMinRange();
    }

    void setMinSamples(int minSamples)
        throws COptQuestException {
        // Stored as the recorder's maximum range, which getWarmupCount returns.
        this.search.getRecorder().setMaxRange(minSamples);
    }

    int getWarmupCount() {
        return this.search.getRecorder().getMaxRange();
    }

    void setReplicationLimit(int replicationLimit)
        throws COptQuestException {
        // Only allowed when replicating.
        if(!this.search.started) {
            throw new COptQuestException(-11092);
        }

        this.search.getRecorder().setExtraReplications(replicationLimit);
    }

    void checkSolution(int index)
        throws COptQuestException {
        if(!this.search.started) {
            throw new COptQuestException(-11092);
        }

        // The solution must be in the cache under this id.
        if(this.search.getSolutionCache().getSolutionById(index) == null) {
            throw new COptQuestException(-13107);
        }
    }

    boolean isComplete() {
        return this.search.getRecorder().isCompleted();
    }

    void reset()
        throws COptQuestException {
        // Delegates to the engine's resetSearch; the driver's own flags, such as initialized and
        // retried, stay as they are.
        this.search.resetSearch();
    }

    void setCurrentPhase(int phase)
        throws COptQuestException {
        if(!this.search.started) {
            throw new COptQuestException(-11092);
        }

        // A value above zero makes the next runFresh run additional replications instead of
        // resuming the search.
        this.search.getRecorder().setAdditionalReplications(phase);

        if(this.reporter != null) {
            this.reporter.writeAdditionalReplications(phase);
        }
    }

    void setIterationIncrement(int iterationIncrement) {
        // The increment waits until the next runFresh or runResumed consumes it.
        this.iterationIncrement = iterationIncrement;

        if(this.reporter != null) {
            this.reporter.writeAdditionalIterations(this.iterationIncrement);
        }
    }

    void setTimeIncrement(int timeIncrement) {
        this.timeIncrement = timeIncrement;

        if(this.reporter != null) {
            this.reporter.writeAdditionalTime(this.timeIncrement);
        }
    }

    void runFresh()
        throws COptQuestException {
        try {
            if(this.reporter != null) {
                // The reporter is reopened before the additional run is logged.
                this.reporter.reopen();
                this.reporter.writeOptimizeAdditional();
            }

            this.search.clearStatus();
            // The stored best solution must still match the model before anything restarts.
            this.checkResultConsistency();

            if(this.search.getRecorder().getAdditionalReplications() > 0) {
                this.startAdditionalReplications();
                this.runLoop();
            }
            else {
                this.resumeSearch();

                this.runLoop();
            }

            this.finishRun();
            return;
        }

        catch(COptQuestException e) {
            this.search.updateStatus(10);
            throw e;
        }
    }

    void runResumed()
        throws COptQuestException {
        try {
            if(this.reporter != null) {
                this.reporter.writeContinue();
            }

            this.search.clearStatus();

            this.checkResultConsistency();

            // continueSearch extends the existing limits and resumes the earlier timer instead of
            // starting over.
            this.continueSearch();

            this.runLoop();

            this.finishRun();
            return;
        }

        catch(COptQuestException e) {
            this.search.updateStatus(10);
            throw e;
        }
    }

    private void checkResultConsistency()
        throws COptQuestException {
        // Nothing is checked before a best solution exists. Otherwise the best cached solution
        // must have as many variables and requirements as the model has now, so requirements added
        // between runs make a continuation fail.
        if(this.search.getBestFromCache() == null) {
            return;
        }

        Solution data = this.search.getBestFromCache();
        if(data != null) {
            if(data.getVariableCount() != this.search.getVariableCount()) {
                throw new COptQuestException(-11072);
            }
            if(data.getRequirementCount() != this.search.getRequirements().size()) {
                throw new COptQuestException(-11073);
            }
        }
    }

    void setPortfolioAlgorithms(boolean algorithms) {
        this.search.parameters.bPORTFOLIOALGORITHMS = algorithms;
    }

    void setObjectiveFunction(COptQuestObjectiveFunction function)
        throws COptQuestException {
        if(this.search.getObjective() != null) {
            throw new COptQuestException(-11044);
        }

        this.search.setObjective(function);
        this.model.setObjective(function);
        function.setDefinition(this.search);
    }

    void setOutputFile(String fileName)
        throws IOException {
        // A new logger replaces any earlier one.
        this.reporter = new XmlProblemLogger(this.search, fileName);
    }

    void closeOutput() {
        if(this.reporter != null) {
            this.reporter.finish();
        }
    }

    void setCacheFile(String fileName)
        throws IOException {
        // The CSV logger is stored in the engine's listener field, which flushCache closes.
        this.search.listener = new CsvSolutionLogger(this.search, fileName);
    }

    void flushCache() {
        if(this.search.listener != null) {
            this.search.listener.close();
        }
    }

    private boolean applyGlobalSettings()
        throws COptQuestException {
        try {
            // When this returns, it returns true; a failure leaves as the exception from validate.
            this.search.parameters.validate();
            return true;
        }
        catch(COptQuestException e) {
            throw e;
        }
    }

    // Returns the number of variables of the specified type.
    int countVariablesOfType(Class<?> varClass) {
        int count = 0;
        for(COptQuestVariable v : this.search.getVariables()) {
            // isInstance counts subclasses of the given class too.
            if(varClass.isInstance(v)) {
                ++count;
            }
        }
        return count;
    }

    int countDesignPoints(Class<?> constraintClass) {
        int count = 0;
        // Constraints are checked by index, and subclasses of the given class count as matches.
        for(int i = 0; i < this.search.getConstraintCount(); i++) {
            if(constraintClass.isInstance(this.search.getConstraint(i))) {
                count++;
            }
        }

        return count;
    }

    int countRequirementsOfType(Class<?> requirementClass) {
        int count = 0;
        for(int i = 0; i < this.search.getRequirements().size(); i++) {
            if(requirementClass.isInstance(this.search.getRequirements().get(i))) {
                count++;
            }
        }

        return count;
    }

    // Returns the variable that has exactly the specified name, or null if there is none.
    COptQuestVariable findVariable(String name) {
        for(COptQuestVariable v : this.search.getVariables()) {
            // The match is exact and case-sensitive, while addVariable rejects names that differ
            // only in case.
            if(v.GetName().equals(name)) {
                return v;
            }
        }
        return null;
    }

    // Returns the requirement that has exactly the specified name, or null if there is none.
    COptQuestRequirement findRequirement(String name) {
        for(COptQuestRequirement req : this.search.getRequirements()) {
            if(req.GetName().equals(name)) {
                return req;
            }
        }
        return null;
    }

    ArrayList<COptQuestVariable> getPublicVariables() {
        ArrayList<COptQuestVariable> all = new ArrayList<COptQuestVariable>();
        for(COptQuestVariable item : this.search.getVariables()) {
            // OrBoundVariable entries are left out; every other variable is returned in engine
            // order.
            if(!(item instanceof OrBoundVariable)) {
                all.add(item);
            }
        }

        return all;
    }

    int getStringConstraintCount() {
        return this.search.stringConstraints.size();
    }

    COptQuestStringConstraint getStringConstraint(int index) {
        // An index past the end yields null.
        if(index >= this.search.stringConstraints.size()) {
            return null;
        }
        return this.search.stringConstraints.get(index);
    }

    COptQuestSolution getFirstSolution() {
        // Cache positions start at 1.
        return this.getSolutionAt(1);
    }

    COptQuestSolution getFinalSolution() {
        // The best feasible solution is wrapped in a new COptQuestSolution, or null is returned
        // when there is none.
        if(this.search.getBestFeasibleSolution() == null) {
            return null;
        }
        else {
            return new COptQuestSolution(this.search.getBestFeasibleSolution());
        }
    }

    COptQuestSolution getSolutionAt(int index) {
        // Null before any solution has been ranked, or when the index lies outside 1 to the cache
        // count.
        if(this.search.bestRank <= 0) {
            return null;
        }
        else if(index > this.search.getSolutionCache().countAll() || index < 1) {
            return null;
        }
        else {
            Solution current = this.search.getSolutionCache().getSolution(index);
            if(current == null) {
                return null;
            }
            return new COptQuestSolution(current);
        }
    }

    COptQuestSolution getSolutionByIndex(int index) {
        try {
            // Returns null when the solution is not in the cache
            Solution current = this.search.getSolutionCache().getSolutionById(index);
            if(current == null) {
                // A missing id becomes an exception that the catch below swallows, so callers only
                // ever see null.
                throw new COptQuestException(-12001);
            }
            return new COptQuestSolution(current);
        }
        catch(COptQuestException e) {
        }
        return null;
    }

    int getFeasibleCount() {
        return this.search.getSolutionCache().countFeasible();
    }

    int getInfeasibleCount() {
        return this.search.getSolutionCache().countInfeasible();
    }

    int getRejectedCount() {
        return this.search.getSolutionCache().countRejected();
    }

    boolean isAllDiscrete() {
        for(COptQuestVariable v : this.search.getVariables()) {
            // Each variable must be a permutation, enumeration, zero-one, discrete, full-range or
            // OR bound variable; an empty variable list counts as all discrete.
            if(v instanceof COptQuestPermutationVariable ||
                v instanceof COptQuestEnumerationVariable || v.isZeroOne() ||
                v instanceof COptQuestDiscreteVariable || v.coversFullRange() ||
                v instanceof OrBoundVariable) {
                continue;
            }
            return false;
        }
        return true;
    }

    int getWorkerCount() {
        // Returns -1 in verbose mode or when the technique reports infeasible, and otherwise the
        // engine's combination count.
        if(CommonUtils.verbose) {
            return -1;
        }

        if(!this.search.getMemoryProcessor().checkFeasibility()) {
            return -1;
        }

        return this.search.countCombinations();
    }

    COptQuestSolution createInitialSolution()
        throws COptQuestException {
        // Each value is the variable's suggested value, which loadSolution may have updated.
        Solution current = new Solution(this.search);
        for(COptQuestVariable v : this.search.getVariables()) {
            current.setValue(v, v.GetSuggestedValue());
        }
        return new COptQuestSolution(current);
    }

    COptQuestSolutionSet getSolutionSet() {
        return new COptQuestSolutionSet(this.search);
    }

    ArrayList<COptQuestSolution> getFrontierSolutions() {
        // A new empty list is returned when the objective is not a frontier objective.
        if(this.search.getObjective() instanceof COptQuestFrontierMultiObjective) {
            return ((COptQuestFrontierMultiObjective) this.search.getObjective()).getSolutions();
        }
        return new ArrayList<COptQuestSolution>();
    }

    ArrayList<COptQuestSolution> getFrontierFor(COptQuestSingleObjective objective)
        throws COptQuestException {
        if(this.search.getObjective() instanceof COptQuestFrontierMultiObjective) {
            return ((COptQuestFrontierMultiObjective) this.search.getObjective())
                .getSolutions(objective);
        }
        throw new COptQuestException(-11045);
    }

    void setFastPath(boolean fastPath) {
        this.search.fastPath = fastPath;
    }

    void setUseSecondaryObjective(boolean hasSecondaryObjective) {
        this.search.setUseSecondaryObjective(hasSecondaryObjective);
    }

    boolean isUseSecondaryObjective() {
        return this.search.isUseSecondaryObjective();
    }

    void setLargeProblem(boolean largeProblem) {
        // The setting is ignored while the static verbose flag is on.
        if(CommonUtils.verbose) {
            return;
        }
        this.search.largeProblem = largeProblem;
    }

    Timer getResultStore() {
        // Clears the static CommonUtils.verbose, which all drivers share, before flushing the
        // cache. Afterwards advanceSearch rethrows technique errors, and getWorkerCount,
        // setLargeProblem and getSolverName no longer take their verbose shortcuts.
        CommonUtils.verbose = false;
        this.search.flushSolutionCache();
        return this.search.timer;
    }

    void setStopped(boolean stopped) {
        // Stored in the engine's structureFlag field.
        this.search.structureFlag = stopped;
    }

    String getSolverName() {
        if(CommonUtils.verbose) {
            return "";
        }

        // Checked in order: no constraints first, then each heuristic flag in turn, with MIP as
        // the fallback; the first match wins.
        if(!this.search.hasConstraints()) {
            return "None";
        }

        if(this.search.pickNHeuristic) {
            return "M pick N";
        }
        if(this.search.selectionHeuristic) {
            return "Selection";
        }
        if(this.search.resourceMapping) {
            return "Resource";
        }
        if(this.search.tabuHeuristic) {
            return "Tabu";
        }

        return "MIP";
    }

    boolean isFeasibleOnly() {
        return this.search.allZeroOne;
    }

    int estimateMemory() {
        // Adds fixed byte sizes: 8 per object or counter and 4 per pointer. With 3 variables, 2
        // requirements and a single objective, the sum is 16 + 24 + 24 + 16 + 16 = 96, plus 16 at
        // the return, giving 112. A frontier objective with 3 objectives adds 48 + 3, for 163.
        int ptrSize = 4;
        int size = 0;
        int counterSize = 8;
        int objectSize = 8;
        size += 2 * objectSize; // sets
        size += this.search.getVariableCount() * objectSize; // variable array
        size += this.search.getVariableCount() * objectSize; // engine variable array
        size += this.search.getRequirements().size() * objectSize; // requirements array
        size += 2 * ptrSize + counterSize;
        if(this.search.getObjective() != null && this.search.isFrontierMultiObjective()) {
            size += 2 * ptrSize + 5 * objectSize;
            size += ((COptQuestFrontierMultiObjective) this.search.getObjective())
                .GetObjectiveCount();
        }
        // The compound assignment adds the two counters and returns the new sum.
        return size += counterSize + counterSize;
    }

    // Returns two sample sizes based on the number of variables and objectives in this project.
    List<Integer> getDefaultSampleSizes()
        throws COptQuestException {
        if(this.search.getObjective() == null) {
            throw new COptQuestException(-11045);
        }

        int numVars = this.search.getVariableCount();
        if(numVars < 1) {
            throw new COptQuestException(-11071);
        }

        int numObjs = 1;
        if(this.search.isFrontierMultiObjective()) {
            numObjs = ((COptQuestFrontierMultiObjective) this.search.getObjective())
                .GetObjectiveCount();
        }
        double sizeSmall = 0;
        double sizeLarge = 0;

        // Determine the range of rule of thumb to apply depending upon the number of
        // variables
        if(numVars < 40) {
            // Rule-of-thumb sizes grow with the number of variables in three bands: below 40,
            // below 200, and 200 or more.
            sizeSmall = 50 + 1.7 * numVars;
            sizeLarge = 50 + 3 * numVars;
        }
        else if(numVars < 200) {
            sizeSmall = 120 + 3 * numVars;
            sizeLarge = 170 + 5 * numVars;
        }
        else {
            sizeSmall = 720 + 6 * numVars;
            sizeLarge = 1170 + 8 * numVars;
        }

        // Scale by the number of objectives and objective pairs
        double nps = sizeSmall * (numObjs * (numObjs - 1) / 2 + numObjs);
        // Both sizes are multiplied by the number of objectives plus the number of objective
        // pairs, then raised by 100 and 200 for each extra objective. The pair count uses integer
        // division, which is exact because n(n-1) is always even.
        double npl = sizeLarge * (numObjs * (numObjs - 1) / 2 + numObjs);

        nps += 100 * (numObjs - 1);
        npl += 200 * (numObjs - 1);

        // Round up to two significant digits
        List<Integer> sizes = new ArrayList<>(2);
        // Values of 100 or more are rounded up to two significant digits. With 10 variables and 2
        // objectives, the small size 67 times 3 is 201, plus 100 gives 301, rounded to 310; the
        // large size 80 times 3 is 240, plus 200 gives 440, which stays 440. Only the large size
        // is capped at CommonUtils.defaultMaxSolutions, and only when it is rounded.
        int digit = (int) Math.log10(nps);
        if(digit > 1) {
            nps = Math.ceil(nps / Math.pow(10.0, digit - 1)) * Math.pow(10.0, digit - 1);
        }
        sizes.add((int) nps);

        digit = (int) Math.log10(npl);
        if(digit > 1) {
            npl = Math.ceil(npl / Math.pow(10.0, digit - 1)) * Math.pow(10.0, digit - 1);
            npl = Math.min(CommonUtils.defaultMaxSolutions, npl);
        }
        sizes.add((int) npl);

        return sizes;
    }

    // Returns a default number of iterations, based on the number of
    // variables and objectives in this project.
    Integer getDefaultIterationBudget()
        throws COptQuestException {
        if(this.search.getObjective() == null) {
            throw new COptQuestException(-11045);
        }

        if(this.search.getVariableCount() < 1) {
            throw new COptQuestException(-11071);
        }

        // The base budget of 20 doubles when any variable is zero-one and doubles again when all
        // counted variables are, then scales with the number of objectives. User-controlled
        // variables are not counted, so if every variable is one, both counts are 0 and the budget
        // becomes 40. For 5 variables, 2 of them zero-one, and 2 objectives: 40 times 2 gives 80.
        int naive = 2 * 10;
        int mixed = 0;
        int zeroOnes = 0;

        int realObjCount = 1;
        if(this.search.isFrontierMultiObjective()) {
            realObjCount = ((COptQuestFrontierMultiObjective) this.search.getObjective())
                .GetObjectiveCount();
        }

        for(COptQuestVariable item : this.search.getVariables()) {
            if(item instanceof COptQuestUserControlledVariable) {
                continue;
            }

            mixed += 1;
            if(item.isZeroOne()) {
                ++zeroOnes;
            }
        }

        if(zeroOnes > 0) {
            naive *= 2;
        }
        if(zeroOnes == mixed) { // all variables are 0/1
            naive *= 2;
        }

        return naive * realObjCount;
    }

    void setKrigGenerator(boolean bKRIG_GENERATOR) {
        // The kriging generator is always off in sequential mode
        if(this.search.isSequentialMode()) {
            this.search.parameters.bKRIG_GENERATOR = false;
        }
        else {
            this.search.parameters.bKRIG_GENERATOR = bKRIG_GENERATOR;
        }
    }

    void setDecay(int decayCount) {
        // Setting a decay also turns quick mode on, which writes the engine's multi-threaded flag.
        this.search.getRecorder().setReplicationIncrement(decayCount);
        this.setQuickMode(true);
    }

}
