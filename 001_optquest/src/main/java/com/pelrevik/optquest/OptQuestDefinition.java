package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

public class OptQuestDefinition {

    static String VERSION = "109.1.1.5";

    /**
     * User flag to indicate an official build for shipping.
     */
    static boolean isRelease = true;

    private UserModelData userModel;

    int getDemoMaxIters() {
        return 50;
    }

    /**
     * Inner optimization types
     */
    enum OptimizationType {
        STANDARD,
        INNER_KRIG,
        INNER_NONLINEAR
    }

    OptimizationType optimizationType = OptimizationType.STANDARD;


    private int numParallelEvaluators = -1;
    private boolean userSetParallelEvaluators = false;

    private boolean runRepeatableParallel = false;

    /*
     Run parallel replications serially.
     */
    private boolean runSerialReplications = false;

    long debugTimer = 0;

    /**
     * Set to true when the OptQuest run has finished.
     */
    private boolean optQuestFinished = false;

    /**
     * Set when the user stops the optimization.
     */
    private boolean userStopped = false;

    /**
     * Set when the generation of new solutions should stop.
     */
    private boolean stopSolutionGeneration = false;

    /**
     * Sequential identifier of constraints as they are added to the model.
     */
    int uniqueConstraintId = 1;

    /**
     * List of best solutions found as optimization progresses
     */
    private ArrayList<BestTracker> orderedBestSolutions = new ArrayList<BestTracker>();

    ArrayList<COptQuestSelectionGroup> selectionGroup = new ArrayList<COptQuestSelectionGroup>();

    ArrayList<COptQuestPermutationGroup> permutationGroup = new ArrayList<COptQuestPermutationGroup>();

    private ArrayList<com.pelrevik.optquest.COptQuestVariable> allVariables = new ArrayList<com.pelrevik.optquest.COptQuestVariable>();

    int[] varItrNonUserNonOr = null;

    /**
     * List of decision variables included in this optimization.
     */
    List<com.pelrevik.optquest.COptQuestVariable> decVarsList;

    /**
     * The decision variables in this optimization, grouped by type of variable.
     */
    VariablesByType varsByType;

    /**
     * Linear equations for inequality equations
     */
    private List<com.pelrevik.optquest.COptQuestConstraint> currentConstraints = new ArrayList<>();

    /**
     * Constraints calculated while removing equality constraints.
     */
    private List<com.pelrevik.optquest.COptQuestConstraint> calculatedConstraints = new ArrayList<>();
    private List<com.pelrevik.optquest.COptQuestOrConstraint> orConstraints = new ArrayList<>();
    private List<com.pelrevik.optquest.COptQuestRequirement> requirements = new ArrayList<>();
    private List<com.pelrevik.optquest.COptQuestOrRequirement> orRequirements = new ArrayList<>();
    List<com.pelrevik.optquest.COptQuestStringConstraint> constraintStrings = new ArrayList<>();

    /**
     * Equation for objective function.
     */
    private COptQuestObjective objective = null;
    private List<com.pelrevik.optquest.COptQuestStringObjective> stringObjs = new ArrayList<>();
    private List<COptQuestSingleObjective> singleObjs = new ArrayList<>();
    List<Solution> suggestedSolutions = new ArrayList<>();

    COptQuestDiscountRateVariable discountRate;
    boolean isDiscountRateSet = false;

    boolean isUserControlledVariableConstraint = false;

	public static int DEFAULT_MAX_ITERATIONS = 250000;
    private int numberOfIterations = DEFAULT_MAX_ITERATIONS;
    int numberOfSeconds = -1;
    boolean isUserControlledStop = false;
    boolean isAutoStopOK = true;

    /**
     * Solutions proposed by finders.
     */

    private UnevaluatedSolutionManager queueSuggested = null;
    /**
     * Solutions ready for evaluation.
     */
    private UnevaluatedSolutionManager queueUnevaluated = null;
    /**
     * Solutions that have been computed.
     */
    private EvaluatedSolutionManager queueEvaluated = null;

    SolutionMapper solutionMapper = null;
    private Solution bestSolution = null;
    private Solution worstSolution = null;

    int randomSeed = 13171191;

    public NumberEngine numberEngine;

    /**
     * True if the user has indicated that this is a portfolio optimization.
     */
    public boolean isPortfolioOptimization = false;

    /**
     * Used to test if two floating point numbers are equal.
     */
    public static final double EPSILON = 1.0e-5;

    /**
     * Keep track of total infeasible count as a run progresses
     */
    int infeasibleSolutionCount = 0;

    /**
     * Flag to tell us the state of the factory
     */
    boolean solutionFactoryIsDone = false;

 	/**
	 * This is true if full enumeration on the problem has been done.
	 */
	boolean fullEnumerationHasRun = false;

    /**
     * True if the model has been checked for linearity
     */
    private boolean isLinearChecked = false;

    private boolean isLinear = false;

    /**
     * Number of discrete solutions in the model; -1 until it is computed.
     */
    int numberOfDiscreteSolutions = -1;

    /**
     * Reason for OptQuest termination.
     */
    private int terminationReason = 0;

    /**
     * Stores information regarding logs during optimization.
     */
    LogSolution logSolution = null;

    int permRandomSeed = 21212;
    static final int MIN_REPLICATIONS = 2;
    boolean useReplications = false;
    private ReplicationSettings replicationSettings;

    public COptQuestSearchParameters searchParams = new COptQuestSearchParameters();
    private int licenseID;

    /**
     * Tracks the current iteration being built; also used by parallel running.
     */
    public int currentIteration = -1;

    /**
     * Order that replications and evaluations complete in (for parallel tracking).
     */
    private int completionOrder = 0;

    InternalStats internalStats = new InternalStats();

    String optimizationName = null;

    private boolean hasEqualConstraints = false;

    private Map<String, Object> metadata = new HashMap<String, Object>(0);

    /**
     * If this is true, then infeasible solutions are compared by their
     * infeasibility index.
     */
    private boolean useInfeasibilityIndex = false;

    /**
     * True if selection mapping is used.
     */
    boolean useSelectionMapping = false;

    /**
     * True if m-pick-n mapping is used.
     */
    boolean useMPICKNMapping = false;

    /**
     * True if tabu mapping is used.
     */
    boolean useTabuMapping = false;

    /**
     * True when an m of n problem is detected.
     */
    boolean isMPickN = false;

    /**
     * Bounds of an m of n problem.
     */
    int mPickNMin = -1;
    int mPickNMax = -1;

    /**
     * MapToFeasible information.
     */
    private MapToFeasibleData solutionMappingData = null;

    private static final int MAX_DEMO_NITER = 50;

    private EvaluationReplicationsManager evaluationManager = null;

    private SolutionFactory solutionFactory = null;

    /**
     * The container of portfolios
     */
    PortfolioManager portfolioMgr = null;

    EfficientFrontier efficientFrontier = null;

    boolean triedLP = false;
    public boolean succeededLP = false;
    public boolean stopOnSuccessfulLP = false;

    boolean isGreedy = false;
    boolean isCanMIP = true;
    boolean isResourceMappingOK = false;
    boolean isPureBinary = false;
    boolean isCannotGenerateAsTermReason = false;
    boolean isEnglishOnly = false;

    // Thresholds for large problems
    int maxBoundVariables = -1;
    int maxBoundConstraints = -1;
    int maxBoundProduct = -1;

    // Tries to minimize the error between the required feasible percentage
    // and the actual feasible percentage.
    boolean minimizeError = false;

    // Limits the number of asynchronous tasks running at once;
    // null when running repeatable parallel.
    private int nAsync = 1;
    private Semaphore asyncSemaphore = new Semaphore(nAsync);

    OptQuestDefinition(COptQuestSearchParameters search) {
        searchParams = search;
        replicationSettings = new ReplicationSettings(this);
        numberEngine = new NumberEngine(randomSeed);
        solutionMappingData = new MapToFeasibleData();
    }

    void setUserModelData(UserModelData userModel) {
        this.userModel = userModel;
    }

    UserModelData getUserModel() {
        return userModel;
    }

    public UnevaluatedSolutionManager getQueueSuggested() {
        return queueSuggested;
    }

    public UnevaluatedSolutionManager getQueueUnevaluated() {
        return queueUnevaluated;
    }

    public EvaluatedSolutionManager getQueueEvaluated() {
        return queueEvaluated;
    }

    void setNumParallelEvaluators(int numEvaluators) throws COptQuestException {
        numParallelEvaluators = numEvaluators;
        userSetParallelEvaluators = true;
        if (evaluationManager != null) {
            // If evaluation has already started, the running manager is updated too; otherwise the
            // value is used when the manager is created.
            evaluationManager.updateNumberEvaluators(numEvaluators);
            evaluationManager.setUserParallel();
        }
    }

    int getNumParallelEvaluators() {
        return numParallelEvaluators;
    }

    boolean getUserSetParallelEvaluators() {
        return userSetParallelEvaluators;
    }
    
    /**
     * Sets whether repeatable parallel evaluation is on.
     * @param onOff
     */
    void setRunRepeatableParallel(boolean onOff) {
        runRepeatableParallel = onOff;
        // In repeatable parallel mode there is no semaphore. doAsync reports false,
        // tryAcquireAsync always succeeds and allAsyncDone is always true.
        asyncSemaphore = onOff ? null : new Semaphore(nAsync);
    }

    boolean isRunRepeatableParallel() {
    	return runRepeatableParallel;
    }

    void setRunSerialReplications(boolean onOff){
        runSerialReplications = onOff;
    }

    boolean isRunSerialReplications(){
        return runSerialReplications;
    }

    public ReplicationSettings getReplicationSettings() {
        return replicationSettings;
    }

    boolean hasEqualConstraints() {
        return hasEqualConstraints;
    }

    MapToFeasibleData getSolutionMappingData() {
        return solutionMappingData;
    }    

    EvaluationReplicationsManager getEvaluationManager() {
        return evaluationManager;
    }

    int getParallelSolutionsCount() {
        return evaluationManager.parallelSolutionsCount();
    }

    public List<com.pelrevik.optquest.COptQuestVariable> getVariablesByType(int varType) {
        return varsByType.getVarsByType(varType);
    }

    boolean isUseInfeasibilityIndex() {
        return useInfeasibilityIndex;
    }

    void setUseInfeasibilityIndex(boolean useInfeasibilityIndex) {
        this.useInfeasibilityIndex = useInfeasibilityIndex;
    }

	public boolean hasRequirements() {
		return requirements.size() > 0;
	}

	void addRequirement(COptQuestRequirement req) {
		req.setID(requirements.size());
		requirements.add(req);
	}

    List<COptQuestRequirement> getRequirements() {
        return requirements;
    }

    boolean hasVariableConstraints() {
        for (COptQuestStringConstraint theConstraint : constraintStrings) {
			if (theConstraint.IsVariable()) {
				return true;
			}
        }
        return false;
    }

    /**
     * Indicates whether the optimization problem is linear.
     *
     * @return True if the problem is linear.
     */
    boolean isProblemLinear() {

        // The result is cached after the first call and never recomputed. Changes to variables,
        // requirements or the objective after that are not reflected.
        if (isLinearChecked) {
            return isLinear;
        }

        isLinearChecked = true;
        isLinear = true;

        // Problem is not linear if there are non-continuous variables, requirements or a nonlinear objective function
        if (varsByType.hasDesignVariables() || varsByType.hasPermutationVariables() || varsByType.hasEnumerationVariables()
                || requirements.size() > 0 || orRequirements.size() > 0 || !orConstraintsAreAllZeroOneExclusiveRanges()
				|| !objective.IsLinear()) {
            isLinear = false;
        }
        return isLinear;
    }

    /**
     * Determines whether variable bounds should be tightened.
     */
    private boolean doVariableBoundTightening() {

        // Bounds are left untouched only when the problem is linear and the run stops on a
        // successful LP.
        if (isProblemLinear() && stopOnSuccessfulLP) {
            return false;
        }

        return true;
    }

    /**
     * Determines whether or not all Or Constraints are exclusive ranges for
     * Zero-One variables.
     */
    private boolean orConstraintsAreAllZeroOneExclusiveRanges() {
        if (getNumberOfOrConstraints() <= 0) {
            return true;
        }
        for (int o = 0; o < getNumberOfOrConstraints(); o++) {
            COptQuestOrConstraint orConstraint = orConstraints.get(o);
            if (orConstraint.GetNumberOfConstraints() == 2) {
                COptQuestConstraint con1 = orConstraint.GetConstraintAt(0);
                COptQuestConstraint con2 = orConstraint.GetConstraintAt(1);
                if (!con1.isCreatedByExclusiveRange()) {
					return false;
				}
                if (!con1.isCreatedByExclusiveRange()) {
					return false;
				}
                if (!EPSILON_EQ(con1.GetRHS(), 0.0)) {
					return false;
				}
                if (!EPSILON_EQ(con2.GetRHS(), 1.0)) {
					return false;
				}
            }
        }
        return true;
    }

    int getNumberOfDiscreteSolutions() {
        // -1 means the count has not been computed. A computed count is cached until
        // resetSolutionManagers sets it back to -1. The early "return -1" for a variable that
        // cannot be counted is not cached, so that case is recomputed on every call.
        if (numberOfDiscreteSolutions == -1) {
            long count = 1;
            List<com.pelrevik.optquest.COptQuestVariable> varList = getVariablesByType(5);
            for (COptQuestVariable theVar : varList) {
                if (theVar instanceof OrVariable || theVar instanceof com.pelrevik.optquest.COptQuestPermutationVariable) {
					continue;
				} else if (theVar instanceof COptQuestDiscreteVariable || theVar instanceof com.pelrevik.optquest.COptQuestEnumerationVariable || theVar.isRestrictedToBounds() || theVar instanceof OrVariable) {
                    // The product of value counts per variable. For example, variables with 4, 5
                    // and 10 values give 200 combinations.
                    count *= theVar.getNumberOfValues();
                    // Once the product passes the iteration limit, the exact size no longer
                    // matters. It saturates to Integer.MAX_VALUE, which also keeps the later int
                    // cast in range.
                    if (count > getNumberOfIterations()) {
						numberOfDiscreteSolutions = Integer.MAX_VALUE;
						return numberOfDiscreteSolutions;
					}
                } else {
					return -1;
				}
            }
            numberOfDiscreteSolutions = (int)count;
            if (varsByType.hasPermutationVariables()) {
                int numPerms = PermutationAlgorithms.NumberOfSolutions(this);
                // Permutations follow the same rule. Above the iteration limit the total saturates
                // to Integer.MAX_VALUE; otherwise it multiplies the discrete count.
                if (numPerms > getNumberOfIterations()) {
					numberOfDiscreteSolutions = Integer.MAX_VALUE;
					return numberOfDiscreteSolutions;
				} else {
					numberOfDiscreteSolutions = (int)Math.min((long)numberOfDiscreteSolutions * numPerms, Integer.MAX_VALUE);
				}
            }
        }
        return numberOfDiscreteSolutions;
    }

    public int getNumberOfVariables() {
        return allVariables.size();
    }

    public ArrayList<com.pelrevik.optquest.COptQuestVariable> getAllVariables() {
        return allVariables;
    }

    public com.pelrevik.optquest.COptQuestVariable getVariable(int varId) {
        return allVariables.get(varId);
    }

    void addVariable(COptQuestVariable variable) throws COptQuestException {
        allVariables.add(variable);
        if (variable instanceof COptQuestEnumerationVariable) {
            ((COptQuestEnumerationVariable) variable).CreateExclusiveRanges();
        }
    }

    /**
     * Get number of variables in the model that are not Or Variables or User Variables.
     */
    public int getNumberOfDecisionVariables() {
        int num = 0;
        for (COptQuestVariable theVariable : this.getAllVariables()) {
            if (theVariable instanceof OrVariable || theVariable instanceof COptQuestUserControlledVariable) {
                continue;
            }
            ++num;
        }
        return num;
    }

    void buildVariableLists() {
		// Always rebuild the lists to maintain consistency.

        varsByType = new VariablesByType(this);
        decVarsList = getVariablesByType(9);  // All decision variables
        for (COptQuestVariable decVar : decVarsList) {
            setSolutionHashMultiplier(decVar);
        }

        // Create the index values for all non-user, non-or in a separate list
        int sizeNoUserNoOr = 0;
        int count = allVariables.size();
        int[] tempNoUserNoOr = new int[count];
        for (int v = 0; v < count; ++v) {
            COptQuestVariable theVar = allVariables.get(v);
            if (theVar instanceof COptQuestUserControlledVariable || theVar instanceof OrVariable) {
                continue;
            }
            // Records indexes into allVariables, skipping user-controlled and Or variables.
            tempNoUserNoOr[sizeNoUserNoOr++] = v;
        }
        varItrNonUserNonOr = createUsableIndexArray(tempNoUserNoOr, sizeNoUserNoOr);
    }

    /**
     * Create the lists of all objectives nested within a multi objective.
     */
    void buildObjectiveLists(){
    	// Appends without clearing, so each call adds the objectives again.
    	if (objective instanceof COptQuestMultiObjective) {
	        COptQuestMultiObjective multiObjective = (COptQuestMultiObjective)objective;
	        for (COptQuestSingleObjective singleObj : multiObjective.objectives) {
	            if (singleObj instanceof COptQuestStringObjective) {
					stringObjs.add((com.pelrevik.optquest.COptQuestStringObjective) singleObj);
				}
	            singleObjs.add(singleObj);
	        }
    	} else {
	        if (objective instanceof COptQuestStringObjective) {
	            stringObjs.add((COptQuestStringObjective)objective);
    		}
            singleObjs.add((COptQuestSingleObjective)objective);
    	}
    }

    /**
     * Assign a hash map multiplier for generating unique solution IDs.
     *
     * @param theVar The variable.
     */
    private void setSolutionHashMultiplier(COptQuestVariable theVar) {
        // These variable kinds are not part of a solution's identity, so they get no multiplier.
        // isSameSolution skips the same kinds.
        if (theVar instanceof COptQuestUserControlledVariable || theVar instanceof OrVariable || theVar instanceof OrExclusiveVariable) {
            return;
        }

        int mult;
        if (theVar.isZeroOne()) {
            mult = 2;
        } else if (theVar instanceof com.pelrevik.optquest.COptQuestDiscreteVariable) {
            // Number of grid steps across the original range. For example, bounds 0..10 with step
            // 0.5 give (int)(0.5 + 20) = 20. The 0.5 rounds to the nearest integer rather than
            // truncating.
            mult = (int)(0.5 + (theVar.getOriginalUpperBound() - theVar.getOriginalLowerBound()) / theVar.GetStepSize());
        } else if (theVar instanceof com.pelrevik.optquest.COptQuestEnumerationVariable) {
            mult = theVar.getNumberOfValues();
        } else if( theVar instanceof com.pelrevik.optquest.COptQuestPermutationVariable) {
            mult = (int)(0.5 + (theVar.getOriginalUpperBound() - theVar.getOriginalLowerBound()));
        } else {
            // Continuous variables get a step that is a fraction of their range. With range 100
            // and a precision of 0.01, the step is 1 and the multiplier is 100.
            double stepsize = (theVar.getOriginalUpperBound() - theVar.getOriginalLowerBound()) * searchParams.STARTING_VARIABLE_PRECISION;
            // A zero-width range would give a zero step and a division by zero, so the step falls
            // back to EPSILON.
            if (EPSILON_EQ(stepsize, 0.0)) {
                stepsize = EPSILON;
            }
            mult = (int)(0.5 + (theVar.getOriginalUpperBound() - theVar.getOriginalLowerBound()) / stepsize);
        }

        theVar.setHashMultiplier(mult);
    }

    /**
     * For some arrays, we may not need the entire size for iteration. So we
     * create our own array that has the correct size and all indexes are used.
     *
     * @param tempValues The temporary array with excess size.
     * @param size The useful size.
     */
    private static int[] createUsableIndexArray(int[] tempValues, int size) {
        // Returns null, not an empty array, when no entries are used. Callers of
        // varItrNonUserNonOr must check for null.
        if (size <= 0) {
            return null;
        }
        // Copy into usable array finally
        int[] newValues = new int[size];
        for (int i = 0; i < size; ++i) {
            newValues[i] = tempValues[i];
        }
        return newValues;
    }

    /**
     * Check to see if all the variables within the two solutions are the same.
     *
     * @param s1 Solution 1
     * @param s2 Solution 2
     * @param precision Tolerance for two values to be considered the same.
     * @return True if the two solutions are the same.
     */
    boolean isSameSolution(Solution s1, Solution s2, double precision) {
        // Hash values help a lot in cutting down compute time.
        if (s1.getHashValue() != s2.getHashValue()) {
            return false;
        }
        for (COptQuestVariable theVar : allVariables) {
            if (theVar instanceof COptQuestUserControlledVariable || theVar instanceof OrVariable || theVar instanceof OrExclusiveVariable) {
                continue;
            }
            // The tolerance is relative to each variable's range. With precision 0.001 and range
            // 200, values within 0.2 count as equal.
            if (Math.abs(s1.getVariableValue(theVar) - s2.getVariableValue(theVar)) > precision * theVar.getVarRange()) {
                return false;
            }
        }

        return true;
    }
    
    boolean hasConstraints() {
    	return getNumberOfConstraints() > 0 || getNumberOfOrConstraints() > 0;
    }

    int getNumberOfConstraints() {
        return currentConstraints.size();
    }

    int getNumberOfOrConstraints() {
        return orConstraints.size();
    }

    List<COptQuestOrConstraint> getOrConstraints() {
        return orConstraints;
    }

    COptQuestConstraint getConstraint(int v) {
        return currentConstraints.get(v);
    }

    List<com.pelrevik.optquest.COptQuestConstraint> getConstraints() {
        return currentConstraints;
    }

    int getNumberOfCalculatedConstraints() {
        return calculatedConstraints.size();
    }

    COptQuestConstraint getCalculatedConstraint(int v) {
        return calculatedConstraints.get(v);
    }

    List<com.pelrevik.optquest.COptQuestConstraint> getCalculatedConstraints() {
        return calculatedConstraints;
    }

    void addOrConstraint(COptQuestOrConstraint constraint) {
        orConstraints.add(constraint);
    }

    void addConstraint(COptQuestConstraint con) {
        // Any new constraint invalidates constraints derived while removing equalities, so that
        // derived list is cleared and must be rebuilt.
        calculatedConstraints = new ArrayList<COptQuestConstraint>();
        currentConstraints.add(con);
    }
    
    void addConstraint(COptQuestStringConstraint stringConstraint) {
    	constraintStrings.add(stringConstraint);
    }

    /**
     * Remove a constraint from the optimization.
     *
     * @param con The constraint.
     * @return True if the constraint exists in the optimization.
     * @throws COptQuestException if the constraint is not in the optimization.
     */
    boolean RemoveConstraint(COptQuestConstraint con) throws COptQuestException {
        // A missing constraint throws rather than returning false, so the method never returns
        // false.
        if (currentConstraints.contains(con)) {
            currentConstraints.remove(con);
            return true;
        }
        throw new COptQuestException(-1203, "The constraint you tried to remove is not in the optimization.");
    }

    boolean RemoveConstraint(COptQuestCompoundConstraint compoundConstraint) throws COptQuestException {
        if (compoundConstraint instanceof COptQuestOrConstraint) {
            COptQuestOrConstraint orCon = (COptQuestOrConstraint) compoundConstraint;
            for (int iOrCon = 0; iOrCon < getNumberOfOrConstraints(); ++iOrCon) {
                // Matching is by identity, not equals. Each member constraint must be present in
                // the current list.
                if (orCon == orConstraints.get(iOrCon)) {
                    for (int iCon = 0; iCon < orCon.GetNumberOfConstraints(); ++iCon) {
                        RemoveConstraint(orCon.GetConstraintAt(iCon));
                    }
                    return true;
                }			
            }
        }
        throw new COptQuestException(-1203, "The constraint you tried to remove is not in the optimization.");
    }

    boolean RemoveConstraint(COptQuestStringConstraint stringConstraint) throws COptQuestException {
    	// The removal counts as successful either when the string constraint was in the list or
    	// when it produced any constraints. Each produced constraint must still be in the current
    	// list, or the inner call throws.
    	boolean constraintRemoved = constraintStrings.remove(stringConstraint);
    	for (int iCon = 0; iCon < stringConstraint.getConstraintCount(); ++iCon) {
    		RemoveConstraint(stringConstraint.getConstraint(iCon));
    		constraintRemoved = true;
    	}
        if (constraintRemoved) {	
        	return true;
        }
        throw new COptQuestException(-1203, "The constraint you tried to remove is not in the optimization.");
    }

    /**
     * Clear the calculated constraints and remove temporary constraints from
     * the current constraints.
     */
    void removeTemporaryConstraints() {
        calculatedConstraints = new ArrayList<>();
        // Iterating from the end keeps the indexes of unvisited entries valid while entries are
        // removed.
        for (int c = currentConstraints.size() - 1; c >= 0; c--) {
            COptQuestConstraint con = currentConstraints.get(c);
            if (con.isTemporary()) {
                currentConstraints.remove(con);
            }
        }
    }

    /**
     * Remove all equality constraints from the problem so correct solutions can
     * be built.
     */
    void removeEqualityConstraints() throws COptQuestException {
        ConstraintHandler chandler = new ConstraintHandler(this);
        calculatedConstraints = new ArrayList<COptQuestConstraint>();
        List<COptQuestConstraint> modifiedConstraints = new ArrayList<COptQuestConstraint>();
        // The handler splits the current constraints into a reduced set and the derived ones. The
        // reduced set then replaces the current list.
        chandler.removeEqualityConstraints(currentConstraints, modifiedConstraints, calculatedConstraints);
        currentConstraints = modifiedConstraints;
    }

    List<COptQuestOrRequirement> getOrRequirements() {
        return orRequirements;
    }

    void addOrRequirement(COptQuestOrRequirement orRequirement) {
        orRequirements.add(orRequirement);
    }

    void SetNetlipIDs() {
        List<COptQuestVariable> netLipVars = getVariablesByType(1);
        // Netlip IDs start at 1, not 0.
        int varID = 1;
        for (COptQuestVariable theVar : netLipVars) {
            theVar.setNetlipID(varID++);
        }
        int consID = 1;
        for (COptQuestConstraint theConstraint : getConstraints()) {
            theConstraint.setNetlipID(consID++);
        }

        for (COptQuestOrConstraint orConstraint : orConstraints) {
            for (int icon = 0; icon < orConstraint.GetNumberOfConstraints(); ++icon) {
                COptQuestConstraint theConstraint = orConstraint.GetConstraintAt(icon);
                // All constraints inside one Or constraint share a single netlip ID. The ID
                // advances per Or constraint, continuing after the plain constraints' numbering.
                theConstraint.setNetlipID(consID);
            }
            consID++;
        }
    }

    /**
     * Get the lower and upper bounds on variables and constraints if we have a
     * linear problem.
     */
    void initializeLinearConstraints() throws COptQuestException {
        // Remove all equality constraints from the optimization.
        if (searchParams.bREMOVEEQUALITY) {
            removeEqualityConstraints();
        }

        // Set the netlip ID's for all variables and constraints
        // prior to the building of the Netlip classes.
        SetNetlipIDs();

        // If we have constraints then we have a linear program and should
        // run an initial check on the constraints for feasibility.
        if (getNumberOfConstraints() > 0 || getNumberOfOrConstraints() > 0) {
            // A linear problem that stops on a successful LP skips the initial feasibility check
            // and bound tightening.
            if (!isProblemLinear() || !stopOnSuccessfulLP) {
                checkFeasibilityAndTightenBounds(true);
            }
            solutionMapper = new SolutionMapper(this, "SolutionMapper");
            solutionMapper.Init();
        }
        // Get lists of variables for use in solution generation.
        buildVariableLists();
    }

    /**
     * Check for floating point equality, +/- EPSILON.
     *
     * @param x The value being checked
     * @param v The desired value
     * @return True if the value is within EPSILON of the desired value.
     */
    public static boolean EPSILON_EQ(double x, double v) {
        // Strict bounds: a value exactly EPSILON away is not equal. TOLERANCE_EQ uses inclusive
        // bounds instead.
        return v - EPSILON < x && x < v + EPSILON;
    }

    /**
     * Check for floating point equality, +/- tolerance.
     *
     * @param x The value being checked
     * @param v The desired value
     * @param tolerance The desired tolerance
     * @return True if the value is within tolerance of the desired value.
     */
    static boolean TOLERANCE_EQ(double x, double v, double tolerance) {
        return v - tolerance <= x && x <= v + tolerance;
    }

    /**
     * Check if the new solution is a duplicate of a solution being evaluated
     * with parallel run.
     *
     * @param newSol The new solution.
     * @param precision Tolerance for two values to be considered the same.
     * @return True if the solution is a duplicate.
     */
    boolean isDuplicateParallelSolution(Solution newSol, double precision) {
        return evaluationManager.getDuplicateParallelSolution(newSol, precision) != null;
    }

    /**
     * Get the solution if the new solution is a duplicate of a solution being
     * evaluated with parallel run.
     *
     * @param newSol The new solution.
     * @param precision Tolerance for two values to be considered the same.
     * @return The solution if the solution is a duplicate; null otherwise.
     */
    Solution getDuplicateParallelSolution(Solution newSol, double precision) {
        return evaluationManager.getDuplicateParallelSolution(newSol, precision);
    }

    int countReplicatingSolution(Solution sol) {
    	return evaluationManager.countReplicatingSolutions(sol);
    }

    /**
     * Based on evaluation engine type, create an evaluation manager.
     *
     * @param solutionSource Used when solution iterating as the source.
     * @throws COptQuestException
     */
    void initEvaluationManager(Optimization.SolutionSource solutionSource) throws COptQuestException {
        if (!useReplications) {
            // Without replications the settings are replaced, so every solution gets exactly one
            // replication.
            replicationSettings = new ReplicationSettings(this);
            replicationSettings.setMinimumReplications(1);
            replicationSettings.setMaximumReplications(1);
        }

        // If the default is heat map, then we need to assign the solution source
        // so that it falls into this code for it.
        if (searchParams.META_DEFAULT == 15) {
    		solutionSource = Optimization.SolutionSource.NEWSOLUTIONWITHREPL;
    		if(this.runSerialReplications)
                evaluationManager = new EvaluationSerialHeatmapManager(this);
    		else
                evaluationManager = new EvaluationHeatMapManager(this);
    	}
    	else if (solutionSource == Optimization.SolutionSource.NEWSOLUTION) {
            evaluationManager = new EvaluationReplicationsManager(this);
        } else if (solutionSource == Optimization.SolutionSource.NEWSOLUTIONWITHREPL) {
    		if(this.runSerialReplications)
    			evaluationManager = new EvaluationSerialReplicationsManager(this);
    		else
    			evaluationManager = new EvaluationReplicationsManager(this);
        } else if (solutionSource == Optimization.SolutionSource.ADDITIONALREPL) {
        	evaluationManager = new EvaluationAdditionalReplicationsManager(this);
        } else {
        	evaluationManager = new EvaluationReplicationsManager(this);
        }
    }

	int getNumberEfficientFrontier() {
		if (efficientFrontier == null) {
			return 0;
		} else {
			return efficientFrontier.GetNumberOfPoints();
		}
	}

	/**
     * Save the best solution within the initial efficient frontier.
     */
    private void saveEFSolution() {
        if (efficientFrontier == null) {
            efficientFrontier = new EfficientFrontier(this);
        }
        efficientFrontier.AddPoint(bestSolution);
    }

    void efficientFrontierChange() {
        if (efficientFrontier == null) {
            efficientFrontier = new EfficientFrontier(this);
        }
        // Moving to the next frontier index first stores the current best, if there is one.
        if (bestSolution != null) {
            saveEFSolution();
        }

        efficientFrontier.IncrementIndex();
    }

	COptQuestSolution getNthEfficientFrontier(int n) {
		if (efficientFrontier == null) {
			return null;
		}
		// n is 1-based. Out-of-range values return null here and false in
		// isNthEfficientFrontierFeasible instead of throwing.
		if (n < 1) {
			return null;
		}
		if (n > efficientFrontier.GetNumberOfPoints()) {
			return null;
		}
		Solution nSol = efficientFrontier.GetPoint(n - 1);
		COptQuestSolution sol = new COptQuestSolution(nSol);
		return sol;
	}    
    
	boolean isNthEfficientFrontierFeasible(int n) {
		if (efficientFrontier == null) {
			return false;
		}
		if (n < 1) {
			return false;
		}
		if (n > efficientFrontier.GetNumberOfPoints()) {
			return false;
		}
		return efficientFrontier.GetPointFeasibility(n - 1);
	}

    /**
     * Remove a requirement from the model. We do this by unconstraining
     * it so it doesn't impact the infeasibility index, but stays in the
     * model in case referenced by requests.
     * @param requirement
     */
	void removeRequirement(COptQuestRequirement requirement) {
		for (COptQuestRequirement req : requirements) {
			if (requirement == req) {
				// The requirement stays in the list, so IDs and references keep working; only its
				// bounds become unlimited. A requirement not in the list is ignored silently.
				requirement.SetLowerBound(-Double.MAX_VALUE);
				requirement.SetUpperBound(Double.MAX_VALUE);
				return;
			}
		}
	}

    void initializeSolutionManagers() {
        queueSuggested = new UnevaluatedSolutionManager(this, "SuggestedSolutions");
        queueUnevaluated = new UnevaluatedSolutionManager(this, "UnevaluatedSolutions");
        queueEvaluated = new EvaluatedSolutionManager(this);
    }

	void validateVariables() throws COptQuestException {
		for (COptQuestVariable theVar : getAllVariables()) {
			if (theVar instanceof COptQuestUserControlledVariable) {
				continue;
			}
			theVar.makeValid();
		}
	}

    /**
     * Lets client apps store any metadata in the optimization that they want.
     * @param key
     * @return
     */
    public Object getCustomMetadata(String key) {
        return metadata.get(key);
    }

    /**
     * Lets client apps store any metadata in the optimization that they want.
     * @param key
     * @param value
     */
    void setCustomMetadata(String key, Object value) {
        metadata.put(key, value);
    }

    /**
     * Order the permutation groups.
     */
    void initializePermutationGroups() throws COptQuestException {
        // Process all permutation variables of interest.
        int permID = 0;
        for (COptQuestPermutationGroup group : permutationGroup) {
            int numInGroup = group.GetNumberOfVariables();
            for (COptQuestPermutationVariable var : group.getVariables()) {
				// A variable that already has a permutation ID belongs to an earlier group. This
				// rejects one variable placed in two groups, or a second call after IDs are set.
				if (var.GetPermutationID() >= 0) {
					throw new COptQuestException(-11300);
				}
                var.SetPermutationID(permID, numInGroup);
            }
            ++permID;
        }

        // Find all the permutation variables and add to an appropriate group
        varsByType.setHasOnlyPermutationVariables(true);      // Will be set to false if any other variable is found
        List<com.pelrevik.optquest.COptQuestVariable> permVars = getVariablesByType(5);
        boolean newGroup = false;
        int numInGroup2 = permVars.size();
        for (int v = 0; v < numInGroup2; ++v) {
            COptQuestVariable var = permVars.get(v);
            if (var instanceof com.pelrevik.optquest.COptQuestPermutationVariable) {
                COptQuestPermutationVariable pVar = (COptQuestPermutationVariable) var;
                if (pVar.GetPermutationID() < 0) {
                    // All permutation variables without a user group share one new group, and it
                    // is created only once.
                    if (!newGroup) {
                        newGroup = true;
                        COptQuestPermutationGroup group = new COptQuestPermutationGroup();
                        permutationGroup.add(group);
                    }
                    int indexOfNew = permutationGroup.size() - 1;
                    COptQuestPermutationGroup group = permutationGroup.get(indexOfNew);
                    group.AddVariable(pVar);
                    // The group size passed here is the length of the whole variable list, not the
                    // count in the group.
                    pVar.SetPermutationID(indexOfNew, numInGroup2);
                }
            } else {
				varsByType.setHasOnlyPermutationVariables(false);
			}
        }
    }

    /**
     * Or Constraint variables can't be created until all constraints have ID's.
     * For each Or constraint, create a surrogate variable and add it to the
     * variables.
     */
    void initializeOrConstraintVariables() throws COptQuestException {

		for (COptQuestOrConstraint orConstraint : orConstraints) {
        	OrVariable OrVar;
            // A two-part Or constraint built from an exclusive range gets the exclusive variant of
            // the surrogate variable.
            if (orConstraint.GetNumberOfConstraints() == 2 && orConstraint.GetConstraintAt(0).isCreatedByExclusiveRange()) {
                OrVar = new OrExclusiveVariable();
            } else {
            	OrVar = new OrVariable();
            }
            OrVar.SetOrConstraint(orConstraint);
            // The ID equals the variable's index in allVariables, because it is read just before
            // the add.
            OrVar.setID(getNumberOfVariables());
            allVariables.add(OrVar);
        }
    }

    /**
     * Classify all the constraints in the model and determine if particular
     * mappers should be used. First, set all constraint status information,
     * then set most appropriate mappings.
     */
    void initializeConstraintClassification() {
        hasEqualConstraints = false;
        useSelectionMapping = false;
        useTabuMapping = false;
        isResourceMappingOK = false;

        boolean allZeroOnesInConstraints = true;
        boolean allEnumerablesOrZeroOnesInConstraints = true;
        boolean allConstraintsAreOkayForSelection = true;
        boolean bAllConstraintsResource = true;
        boolean bAllConstraintsResourceReverse = true;
        boolean oneEnumerationInConstraint = false;
        boolean bAllConstraintsResourceExact = true;

        for (COptQuestConstraint con : currentConstraints) {
            int posOne = 0;
            int negOne = 0;
            int posNonOne = 0;
            int negNonOne = 0;

            if (con instanceof com.pelrevik.optquest.COptQuestEQConstraint) {
                hasEqualConstraints = true;
            }

            for (ConstraintBase conVar : con.getConstraintVariables()) {
                COptQuestVariable theVar = conVar.getVariable();
                // Marks each variable as used by a constraint. This is a side effect of
                // classification.
                theVar.setInConstraint(true);


                if (!theVar.isZeroOne()) {
					allZeroOnesInConstraints = false;
				}
                if (theVar instanceof com.pelrevik.optquest.COptQuestEnumerationVariable) {
					oneEnumerationInConstraint = true;
				}
                if (!theVar.isZeroOne() && !theVar.canEnumerate()) {
					allEnumerablesOrZeroOnesInConstraints = false;
				}

                double coefficient = conVar.getCoefficient();
                // Coefficients within EPSILON of +1 or -1 count as unit coefficients. Zero
                // coefficients are counted in no bucket.
                if (EPSILON_EQ(coefficient, 1.0)) {
                    ++posOne;
                } else if (EPSILON_EQ(coefficient, -1.0)) {
                    ++negOne;
                } else if (coefficient > 0.0) {
					++posNonOne;
				} else if (coefficient < 0.0) {
					++negNonOne;
				}
            }
            
            // Classify the constraint by the signs and sizes of its coefficients.
            if (posOne == 1 && negOne == 1 && posNonOne == 0 && negNonOne == 0) {
                if (EPSILON_EQ(con.GetRHS(), 0.0)) {
                    con.setClassification(11);
                }
            } else if (posOne == 1 && negOne >= 1 && posNonOne == 0 && negNonOne == 0) {
                if (EPSILON_EQ(con.GetRHS(), 0.0)) {
                    con.setClassification(12);
                }
            } else if (posOne >= 1 && negOne == 1 && posNonOne == 0 && negNonOne == 0) {
                if (EPSILON_EQ(con.GetRHS(), 0.0)) {
                    con.setClassification(13);
                }
            } else if (posOne >= 1 && negOne >= 1 && posNonOne == 0 && negNonOne == 0) {
                if (EPSILON_EQ(con.GetRHS(), 0.0)) {
                    con.setClassification(14);
                }
            } else if (posOne > 1 && negOne == 0 && posNonOne == 0 && negNonOne == 0) {
                if (con instanceof com.pelrevik.optquest.COptQuestEQConstraint) {
					con.setClassification(21);
				}
                if (con instanceof com.pelrevik.optquest.COptQuestLEConstraint) {
					con.setClassification(22);
				}
                if (con instanceof com.pelrevik.optquest.COptQuestGEConstraint) {
					con.setClassification(23);
				}
            } else if (posOne >= 0 && negOne == 0 && posNonOne >= 0 && negNonOne == 0) {
                if (con instanceof com.pelrevik.optquest.COptQuestEQConstraint) {
					con.setClassification(33);
				}
                if (con instanceof com.pelrevik.optquest.COptQuestLEConstraint) {
					con.setClassification(31);
				}
                if (con instanceof com.pelrevik.optquest.COptQuestGEConstraint) {
					con.setClassification(32);
				}
            }

            // Selection mapping requires every plain constraint to fall into one of these four
            // classes.
            if (con.getClassification() != 31
                    && con.getClassification() != 22
                    && con.getClassification() != 11
                    && con.getClassification() != 12) {
				allConstraintsAreOkayForSelection = false;
			}

            // This is cleared for every plain constraint, so it stays true only when there are no
            // plain constraints.
            bAllConstraintsResourceExact = false;
            if (con.getClassification() != 31) {
				bAllConstraintsResource = false;
			}
            if (con.getClassification() != 32) {
				bAllConstraintsResourceReverse = false;
			}
        }

        boolean orsAreOkay = true;
        for (COptQuestOrConstraint orConstraint : orConstraints) {
            // Or constraints created by enumeration variables do not affect whether selection,
            // tabu or greedy mapping is allowed.
            if (orConstraint.GetConstraintAt(0).isCreatedByEnumerationVariable()) {
                continue;
            }
            if (orConstraint.GetNumberOfConstraints() != 2) {
				orsAreOkay = false;
			}
            if (!orConstraint.GetConstraintAt(0).isCreatedByExclusiveRange()) {
				orsAreOkay = false;
			}

            COptQuestConstraint con1 = orConstraint.GetConstraintAt(0);
            if (!EPSILON_EQ(con1.GetRHS(), 0.0)) {
				orsAreOkay = false;
			}

            COptQuestConstraint con2 = orConstraint.GetConstraintAt(1);
            if (!EPSILON_EQ(con2.GetRHS(), 1.0)) {
				orsAreOkay = false;
			}
        }

        // A single equality constraint over zero-one variables alone (class 21) fixes the pick
        // count. Both bounds equal its right-hand side, truncated to int.
        if (currentConstraints.size() == 1 && getNumberOfOrConstraints() == 0 
        		&& allZeroOnesInConstraints && currentConstraints.get(0).getClassification() == 21) {
            isMPickN = true;
            mPickNMin = (int)currentConstraints.get(0).GetRHS();
            mPickNMax = (int)currentConstraints.get(0).GetRHS();
        	if(searchParams.bMPICKNHEURISTIC){
        		useMPICKNMapping = true;
        	}
        }
        else if (orsAreOkay && allZeroOnesInConstraints && allConstraintsAreOkayForSelection && !hasVariableConstraints()) {
        	// A single class 22 constraint over zero-one variables bounds the pick count between 1
        	// and its right-hand side.
        	if(currentConstraints.size() == 1 && getNumberOfOrConstraints() == 0 
            		&& allZeroOnesInConstraints && currentConstraints.get(0).getClassification() == 22) {
                isMPickN = true;
                mPickNMin = 1;
                mPickNMax = (int)currentConstraints.get(0).GetRHS();
        	}
        	if(searchParams.bSELECTIONHEURISTIC){
        		useSelectionMapping = true;
        	}
        } else if (searchParams.bTABUHEURISTIC && orsAreOkay && allEnumerablesOrZeroOnesInConstraints && oneEnumerationInConstraint) {
            useTabuMapping = true;
        } else if (searchParams.bRESOURCEMAPPING && (bAllConstraintsResource || bAllConstraintsResourceReverse || bAllConstraintsResourceExact)) {
            isResourceMappingOK = true;
        }
        // Greedy algorithm
        if (searchParams.bGREEDY && orsAreOkay && isResourceMappingOK) {
            isGreedy = true;
        }

        if (oneEnumerationInConstraint) {
            isCanMIP = false;
        }

        // This covers all variables, including user-controlled and Or variables.
        isPureBinary = true;
        for (COptQuestVariable var : getAllVariables()) {
            if (!var.isZeroOne()) {
                isPureBinary = false;
            }
        }
    }

    /**
     * Clear all change flags prior to returning control. We do this to make
     * sure we know what changes during a pause.
     */
    void clearChangeFlags() {
        for (COptQuestVariable theVar : getAllVariables()) {
            theVar.setChanged(false);
        }
        for (COptQuestConstraint theConstraint : currentConstraints) {
            theConstraint.setChanged(false);
        }
        for (COptQuestOrConstraint orConstraint : orConstraints) {
            int numCons = orConstraint.GetNumberOfConstraints();
            for (int iCons = 0; iCons < numCons; ++iCons) {
                orConstraint.GetConstraintAt(iCons).setChanged(false);
            }
        }
        for (COptQuestRequirement theReq : requirements) {
            theReq.setChanged(false);
        }
        for (COptQuestOrRequirement theOrReq : orRequirements) {
            int numReqs = theOrReq.GetNumberOfRequirements();
            for (int ireq = 0; ireq < numReqs; ++ireq) {
                theOrReq.GetRequirementAt(ireq).setChanged(false);
            }
        }
        for (COptQuestStringConstraint sConstraint : constraintStrings) {
        	sConstraint.setEquationChanged(false);
        }
        // The objective must be set before this call; there is no null check.
        objective.setChanged(false);
        if (objective instanceof COptQuestMultiObjective) {
            COptQuestMultiObjective multiObj = (COptQuestMultiObjective)objective;
            for (COptQuestSingleObjective singleObj : multiObj.objectives) {
                singleObj.setChanged(false);
            }
        }
    }

    void checkDemoLimits() {
        // This caps the run at MAX_DEMO_NITER only when the limit is higher; lower limits are
        // kept.
        if (getNumberOfIterations() > MAX_DEMO_NITER) {
			setNumberOfIterations(MAX_DEMO_NITER);
		}
    }

    /**
     * Provides an initial estimate of the number of solutions to generate, which
     * will be subsequently modified. Does not include replications.
     *
     * @return The number of unique solutions to generate.
     */
    int numberOfExpectedIterations() {
        // The default limit means the user set no limit, so the estimate uses the search
        // parameter's default solution count instead.
        if (getNumberOfIterations() == DEFAULT_MAX_ITERATIONS) {
			return searchParams.DEFAULTNUMSOLUTIONS;
		}
        return getNumberOfIterations();
    }

	public int getNumberOfIterations() {
        return numberOfIterations;
    }

	void setNumberOfIterations(int numberOfIterations) {
        this.numberOfIterations = numberOfIterations;
    }

    /**
     * Add the solution to a list which tracks how the best builds up.
     *
     * @param sol The new solution.
     * @throws COptQuestException
     */
    void addToNewBests(Solution sol) throws COptQuestException {
        if (sol.isFeasible()) {
            // Only feasible solutions are tracked, so the history shows how the best feasible
            // objective improved over iterations.
            orderedBestSolutions.add(new BestTracker(sol.getIteration(), sol.getObjectiveValue()));
        }
    }

    private void orderedBestSolutionDebug(Solution sol) throws COptQuestException {
        System.out.println("Checking sol " + sol.getIteration() + " objValue = " + sol.getObjectiveValue());
        System.out.println("OrderBestSolutions:");
        for (BestTracker best : orderedBestSolutions) {
            System.out.println("    Iteration " + best.iteration + " objValue = " + best.objective);
        }
    }

    double getBestObjectiveAt(int compareIteration) {
        // NaN means no feasible best had been recorded by compareIteration. Callers must test with
        // Double.isNaN, because NaN never compares equal.
        double bestAtIteration = Double.NaN;
        for (BestTracker entry : orderedBestSolutions) {
            // Entries are appended in the order bests are found, so iterations ascend. The loop
            // keeps the last objective at or before compareIteration and stops at the first later
            // entry. If no feasible best was recorded by then, the result stays NaN.
            if (entry.getIteration() > compareIteration) {
                break;
            }
            bestAtIteration = entry.getObjective();
        }
        return bestAtIteration;
    }

    /**
     * Restart or save_and_restart has occurred so prepare for new list.
     *
     * @param resetSolutions If false, then the solution list remains
     */
    void resetSolutionManagers(boolean resetSolutions) {
		fullEnumerationHasRun = false;
        solutionFactoryIsDone = false;
        numberOfDiscreteSolutions = -1;
        triedLP = false;
        succeededLP = false;
		// The factory state is reset on every restart. Its population and the pending queues are
		// cleared only when resetSolutions is true.
		solutionFactory.resetState();

        if (resetSolutions) {
            queueSuggested.clearList(0);
            queueUnevaluated.clearList(0);

            solutionFactory.resetPopulation();      // Clears out population members within engine
        }
    }

    /**
     * Prepare for a search restart.
     *
     * @throws COptQuestException
     */
    void searchRestart() throws COptQuestException {
        // Temporary constraints and calculated constraints are dropped before the queues are
        // cleared and the factory checks for a restart.
        removeTemporaryConstraints();
        queueSuggested.clearList(0);
        queueUnevaluated.clearList(0);
        solutionFactory.checkRestart();
    }

    /**
     * Get all constraints created by exclusive range variables and put into
     * the OrConstraint array for processing.
     * ** Call AFTER variables are loaded.
     */
    void initializeExclusiveRanges() throws COptQuestException {

        // Exclusive ranges are only turned into Or constraints when the model has plain
        // constraints.
        if (getNumberOfConstraints() == 0) {
			return;
		}

        for (COptQuestVariable theVar : getAllVariables()) {
            int numRanges = theVar.GetNumberOfExclusiveRanges();
            if (numRanges <= 0) {
				continue;
			}

            boolean bEnumVar = theVar instanceof com.pelrevik.optquest.COptQuestEnumerationVariable;

            // Create two constraints for each exclusive range and add to OrConstraint.
            for (int irange = 0; irange < numRanges; ++irange) {
                COptQuestOrConstraint orConstraint = new COptQuestOrConstraint(theVar.GetName());

                // Lower end - LESS THAN OR EQUAL
                double lBound = theVar.GetExclusiveLowerBoundAt(irange);
                // The pair "x <= lower end" OR "x >= upper end" excludes the open interval between
                // them.
                COptQuestLEConstraint LEConstraint = new COptQuestLEConstraint(lBound);
                LEConstraint.addVariableForExclusive(theVar, 1.0);
                LEConstraint.setCreatedByExclusiveRange(true, bEnumVar);
                orConstraint.AddConstraint(LEConstraint);

                // Upper end - GREATER THAN OR EQUAL
                double uBound = theVar.GetExclusiveUpperBoundAt(irange);
                COptQuestGEConstraint GEConstraint = new COptQuestGEConstraint(uBound);
                GEConstraint.addVariableForExclusive(theVar, 1.0);
                GEConstraint.setCreatedByExclusiveRange(true, bEnumVar);
                orConstraint.AddConstraint(GEConstraint);
                orConstraints.add(orConstraint);
            }
        }
    }
    
    void initializeStringConstraints() throws COptQuestException {
    	if (constraintStrings.size() == 0) {
    		return;
    	}
    	for (COptQuestStringConstraint stringCon : constraintStrings) {
    		initializeStringConstraint(stringCon);
    	}
    }

    void initializeStringConstraint(COptQuestStringConstraint stringCon) throws COptQuestException {
        stringCon.optimizeInit();
        
        if (stringCon.getConstraintCount() > 0) {
        	// Add constraints or orConstraints of this StringConstraint
        	if (stringCon.IsOrClauses()) {
        		orConstraints.add(stringCon.getOrConstraint());
        	} else {
				int count = stringCon.getConstraintCount();
				for (int index = 0; index < count; ++index) {
					COptQuestConstraint oneConstraint = stringCon.getConstraint(index);
					addConstraint(oneConstraint);
				}
        	}
        } else if (stringCon.getRequirementCount() > 0) {
        	// Add Requirements or Or-Requirements of this StringConstraint
        	if (stringCon.IsOrClauses()) {
        		orRequirements.add(stringCon.getOrRequirement());
        	}
        	int count = stringCon.getRequirementCount();
        	for (int index = 0; index < count; ++index) {
        		COptQuestRequirement oneReq = stringCon.getRequirement(index);
        		if (stringCon.isSoft()) {
        			oneReq.setSoft(true);
        		}
        		requirements.add(oneReq);
        		// A requirement's ID equals its index in the requirements list. addRequirement
        		// keeps the same rule.
        		oneReq.setID(requirements.size() - 1);
        	}

        }
    }

    /**
     * Perform hashmap analysis to determine recommended capacity.
     * This is a useful test item.
     */
    void hashMapAnalysis() {
        if (queueEvaluated == null) {
			return;
		}
        queueEvaluated.hashMapAnalysis();
    }

    /**
     * Test if a new solution is a new best overall and if so, replace the
     * solution.
     *
     * @param newSolution The new solution.
     * @return True if the new solution is the best as of now.
     * @throws COptQuestException
     */
    boolean isNewBestSolution(Solution newSolution) throws COptQuestException {
    	boolean newBest = isBetter(newSolution, bestSolution);
    	if (newBest) {
    		setBestSolution(newSolution);
    	}
    	// The worst solution is updated by reversing the comparison. setWorstSolution then ignores
    	// infeasible candidates, so worstSolution only ever holds a feasible solution or null.
    	if (isBetter(worstSolution, newSolution)) {
    		setWorstSolution(newSolution);
    	}
		return newBest;
    }

    /**
     * Indicates if the first solution parameter is better than the second.
     *
     * @param sol1 The new solution.
     * @param sol2 The solution we are comparing against.
     * @return True if the first solution is the best as of now.
     * @throws COptQuestException
     */
    boolean isBetter(Solution sol1, Solution sol2) throws COptQuestException {

        // A null on either side counts as "better". The first solution therefore always becomes
        // the best. isNewBestSolution also relies on this to seed worstSolution through
        // isBetter(null, newSolution).
        if (sol1 == null) {
			return true;
		}
        if (sol2 == null) {
			return true;
		}

    	// Tests for feasibility and allowed infeasibility
    	boolean compFeasible = sol2.isFeasible();
    	boolean currFeasible = sol1.isFeasible();
        // Feasibility dominates. A feasible solution always beats an infeasible one, whatever the
        // objective values.
        if (!compFeasible && currFeasible) {
            return true;
        }
        if (compFeasible && !currFeasible) {
			return false;
		}

        // At this point we are either both infeasible or both feasible
        if (compFeasible && currFeasible) {
			// Ties are not better. Only a strict improvement in the objective's direction replaces
			// the comparison solution.
			if (objective.IsMinimize()) {
				if (sol1.getObjectiveValue() < sol2.getObjectiveValue()) {
					return true;
				}
			} else if (sol1.getObjectiveValue() > sol2.getObjectiveValue()) {
				return true;
			}
			return false;
        }
        // Then they are infeasible. If we just want to go for lowest infeasible index,
        // then we do that now.
        if (!compFeasible && !currFeasible) {
            // Among infeasible solutions, a lower infeasibility index wins when that mode is on.
            // Otherwise they are ranked by objective, like feasible ones.
            if (useInfeasibilityIndex) {
                if (sol1.getInfeasibilityIndex() < sol2.getInfeasibilityIndex()) {
                    return true;
                }
                return false;
            } else {
                if (objective.IsMinimize()) {
                    if (sol1.getObjectiveValue() < sol2.getObjectiveValue()) {
                        return true;
                    }
                } else if (sol1.getObjectiveValue() > sol2.getObjectiveValue()) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

	void setBestSolution(Solution sol) {
		bestSolution = sol;
		// When any string constraint is variable, every new best is also recorded as an efficient
		// frontier point.
		if (hasVariableConstraints()) {
			saveEFSolution();
		}
	}
    
	/**
	 * Returns best solution for this optimization.
	 * @return
	 */
	public Solution getBestSolution() {
		return queueEvaluated.getBestSolution();
	}

	public COptQuestObjective getObjective() {
        return objective;
    }

	void setObjective(COptQuestObjective obj) {
        objective = obj;
    }

	void setWorstSolution(Solution sol) throws COptQuestException {
		if (sol != null && sol.isFeasible()) {
			worstSolution = sol;
		}
    }

	Solution getWorstSolution() {
		return worstSolution;
    }

	void efficientFrontierCheck(Solution sol) {
		if (efficientFrontier != null) {
			efficientFrontier.EfficientFrontierCheck(sol);
		}
    }


    /**
     * Process when finders can't generate a solution.
     *
     * @throws COptQuestException
     */
    void cannotGenerate() throws COptQuestException {

    	// The solution list is kept; only counters and flags are reset before bounds are
    	// re-tightened.
    	resetSolutionManagers(false);

        checkFeasibilityAndTightenBounds(false);
    }

    private void checkFeasibilityAndTightenBounds(boolean bFirstCheck) throws COptQuestException {

        NetlipInit tempMapper = new NetlipInit(this, "tempMapper");
        tempMapper.Init();

        // Infeasible constraints are fatal only on the first check: the termination reason is
        // recorded and the run throws. Later checks from cannotGenerate only tighten bounds.
        if (bFirstCheck && !tempMapper.IsConstraintFeasible()) {
        	terminationReason = 12;
            throw new com.pelrevik.optquest.COptQuestException(-1201);
        }

        // Variable constraints force tightening even when doVariableBoundTightening would skip it.
        if(doVariableBoundTightening() || hasVariableConstraints())
            tempMapper.tightenVariableBounds();
        tempMapper = null;  // Let garbage collector get it
    }

    private void debugLargeProblem() {
        if (!isLargeProblem()) {
            return;
        }

        System.out.println("");
        System.out.println("isLargeProblem()");
        System.out.println("     num variables = " + getNumberOfVariables());
        System.out.println("     num constraints = " + getNumberOfConstraints());
        System.out.println("");
    }

    /**
     * Check feasibility limits to determine if this is a large problem.
     *
     * @return True if the number of variables, the number of constraints or
     * their product exceeds its set bound.
     */
    public boolean isLargeProblem() {
        if (maxBoundVariables >= 0 && maxBoundVariables < getNumberOfVariables()) {
            return true;
        }
        if (maxBoundConstraints >= 0 && maxBoundConstraints < getNumberOfConstraints()) {
            return true;
        }
        // Each limit applies only when it is non-negative; -1 disables it.
        if (maxBoundProduct >= 0 && maxBoundProduct < getNumberOfVariables() * getNumberOfConstraints()) {
            return true;
        }
        return false;
    }


	/**
	 * Is the objective a Single Objective
	 * @return true for a single objective, false otherwise
	 */
    boolean isSingleObjective() {
    	// A multi objective is not a single objective, even with one member.
    	return objective instanceof COptQuestSingleObjective;
    }

	/**
	 * Is the objective a Frontier Multi-Objective
	 * @return whether the objective is a COptQuestFrontierMultiObjective
	 */
    boolean isFrontierMultiObjective() {
    	return objective instanceof COptQuestFrontierMultiObjective;
    }
    
    boolean isLargeParallel(){
    	return evaluationManager.isLargeParallel();
    }

	SolutionFactory getSolutionFactory(){
		return solutionFactory;
	}

	boolean hasSolutionFactory(){ return solutionFactory != null; }

	void setSolutionFactory(SolutionFactory factory){
		solutionFactory = factory;
	}

	public boolean hasNonlinearInputRequirements() {
		for (COptQuestRequirement req : getRequirements()) {
			// Any requirement without user variables counts here.
			if (!req.hasUserVariables()) {
				return true;
			}
		}
		return false;
	}

    private class BestTracker {

        private final int iteration;
        private final double objective;

        BestTracker(int iteration, double objective) {
            this.iteration = iteration;
            this.objective = objective;
        }

        int getIteration() {
            return iteration;
        }

        double getObjective() {
            return objective;
        }
    }

    boolean doAsync() {
        return asyncSemaphore != null;
    }

    boolean tryAcquireAsync() {
        // Non-blocking. This returns false when all nAsync permits are taken, and the caller must
        // call releaseAsync for each successful acquire.
        return asyncSemaphore == null || asyncSemaphore.tryAcquire();
    }

    void releaseAsync() {
        if (asyncSemaphore != null) {
			asyncSemaphore.release();
		}
    }

    boolean allAsyncDone() {
        // All tasks are done when every permit has been returned, that is, when the available
        // permits are back to at least nAsync.
        return asyncSemaphore == null || asyncSemaphore.availablePermits() >= nAsync;
    }

	/**
	 * Determines if the user stopped or the stop solution flag has been set.
	 *
	 * @return true if the user stopped or if the stop solution flag is set; false otherwise
	 */
	public boolean stopRequested() {
		return userStopped || stopSolutionGeneration;
	}

    /**
     * Indicates whether the optimization was stopped by the user.
     *
     * @return True if the user stopped the optimization.
     */
    public boolean userStoppedOptimization() {
        return userStopped;
    }

	/**
	 * Set the flag to stop the optimization.
	 */
	public void setUserStopped() {
		userStopped = true;
	}

	public boolean isStopSolutionGeneration() {
		return stopSolutionGeneration;
	}

	/**
	 * Set the flag to stop at the next opportunity to generate new solutions.
	 */
	public void setStopSolutionGeneration() {
		stopSolutionGeneration = true;
	}

    void resetStopFlags() {
        optQuestFinished = false;
        userStopped = false;
        stopSolutionGeneration = false;
    }

	/**
	 * Indicates whether the OptQuest algorithm finished.
	 *
	 * @return True if the OptQuest algorithm finished.
	 */
	public boolean isOptQuestFinished() {
		return optQuestFinished;
	}

	/**
	 * Set the flag to indicate the OptQuest algorithm finished its work.
	 */
	public void setOptQuestFinished() {
		optQuestFinished = true;
	}

	void validateReplicationModel() throws COptQuestException {

    	checkForNestedStatistic();

        List<com.pelrevik.optquest.COptQuestVariable> userVars = getVariablesByType(7);
    	for (COptQuestVariable theVar : userVars) {
    		COptQuestUserControlledVariable userVar = (COptQuestUserControlledVariable)theVar;
    		// When no statistic is set, user variables default to the mean, unless a string
    		// objective with its own statistic references the variable by name.
    		if (userVar.getReplicationStatistic().getStatistic() == 0 && canSetStatisticToMean(userVar)) {
				userVar.SetReplicationStatistic(1, 0.0);
			}
    	}

    	// Iterate requirements. If it is not part of a String Constraint, then if it
    	// has no statistic set, set it to Mean.
    	List<com.pelrevik.optquest.COptQuestRequirement> fromStringConstraint = new ArrayList<COptQuestRequirement>();
    	for (COptQuestStringConstraint stringCon : constraintStrings) {
    		fromStringConstraint.addAll(stringCon.getAllRequirements());
    	}
    	for (COptQuestRequirement req : requirements) {			
    		// Requirements that come from string constraints keep their unset statistic; only
    		// direct requirements default to the mean.
    		if (fromStringConstraint.contains(req)) {
				continue;
			}
    		if (req.getReplicationStatistic().getStatistic() != 0) {
				continue;
			}
    		req.SetReplicationStatistic(1, 0.0);
    	}

    	// Set the replication statistic to mean if nothing was set.
    	List<com.pelrevik.optquest.COptQuestUserControlledObjective> userObjs = getUserControlledObjectives();
    	for (COptQuestUserControlledObjective userObj : userObjs) {
    		if (userObj.getReplicationStatistic().getStatistic() == 0) {
				userObj.SetReplicationStatistic(1, 0.0);
			}
    	}
    }

	private boolean canSetStatisticToMean(COptQuestUserControlledVariable userVar) throws COptQuestException {

        // Check all String Objectives that use the Equation input.
    	// If those equations use the variable, but no statistic
    	// then we must have a user-defined statistic.
        for (COptQuestStringObjective obj : stringObjs) {
            if (obj.GetReplicationStatistic() == 0) {
				continue; // Not used for statistic
			}

            Set<String> tokens = getExpressionTokens(obj);
            if (tokens.contains(userVar.GetName())) {
                return false;
            }
        }

        return true;
    }

	Set<String> getExpressionTokens(COptQuestStringObjective stringObj) throws COptQuestException {
        EquationSolver eq = new EquationSolver(this);
        // Get the tokens in the Expression. Variables are enclosed in brackets.
        List<String> tokens = eq.TokenRetrieval(stringObj.GetEquation());
        Set<String> cleanTokens = new HashSet<String>();

        for (String t : tokens) {
            // Variable tokens come back wrapped in brackets, so the brackets are removed before
            // matching against variable names.
            t = t.replace("[", "");
            t = t.replace("]", "");
            cleanTokens.add(t);
        }
        return cleanTokens;
    }

    /**
     * Get the objective if it is not a multi objective or get all of the
     * objectives if this is a multi objective.
     *
     * @return The single objectives.
     */
    List<COptQuestSingleObjective> getSingleObjectives() {
    	return singleObjs;
    }

    private List<COptQuestUserControlledObjective> getUserControlledObjectives() {

        List<COptQuestUserControlledObjective> userObjs = new ArrayList<COptQuestUserControlledObjective>();

        if (objective instanceof COptQuestUserControlledObjective) {
            userObjs.add((COptQuestUserControlledObjective)objective);
        } else if (objective instanceof COptQuestMultiObjective) {
    		COptQuestMultiObjective multiObj = (COptQuestMultiObjective)objective;
    		for (COptQuestSingleObjective singleObj : multiObj.objectives) {
    			if (singleObj instanceof COptQuestUserControlledObjective) {
    				userObjs.add((COptQuestUserControlledObjective)singleObj);
    			}
    		}
        }
    	return userObjs;
    }

    /**
     * Putting a user-defined statistic on another user-defined statistic
     * is not allowed; throw an exception when it is found.
     *
     * @throws COptQuestException
     */
    private void checkForNestedStatistic() throws COptQuestException {

        List<com.pelrevik.optquest.COptQuestVariable> userVars = getVariablesByType(7);

        for (COptQuestVariable theVar : userVars) {

            for (COptQuestStringObjective subObj : stringObjs) {
                if (subObj.getReplicationStatistic().getStatistic() == 0) {
					continue;
				}
                Set<String> tokens = getExpressionTokens(subObj);
                if (tokens.contains(theVar.GetName())) {
                    // A user variable carrying its own statistic may not appear in a string
                    // objective that also applies a statistic.
                    if (((COptQuestUserControlledVariable)theVar).GetReplicationStatistic() != 0) {
                        throw new com.pelrevik.optquest.COptQuestException(-15009);
                    }
                }
            }
        }
    }

    List<COptQuestSingleObjective> getObjectivesWithConfidence() {

        List<COptQuestSingleObjective> confObjs = new ArrayList<COptQuestSingleObjective>();
        if (objective instanceof COptQuestSingleObjective) {
        	COptQuestSingleObjective singleObj = (COptQuestSingleObjective)objective;
        	if (singleObj.getConfidenceSettings() != null) {
        		confObjs.add(singleObj);
        	}
        } else if (objective instanceof COptQuestMultiObjective) {
    		COptQuestMultiObjective multiObj = (COptQuestMultiObjective)objective;
    		for (COptQuestSingleObjective singleObj : multiObj.objectives) {
            	if (singleObj.getConfidenceSettings() != null) {
            		confObjs.add(singleObj);
        		}
    		}
        }

        return confObjs;
    }

	public int getTerminationReason() {
		return terminationReason;
	}

	/**
	 * Allows setting the termination reason. It is only changed while the
	 * current reason is 0 or 1.
	 *
	 * @param	termReason 	new termination reason
	 */
	public void setTerminationReason(int termReason) {
		// Once the reason is anything other than 0 or 1, it is fixed; later calls are ignored.
		if (terminationReason == 0 || terminationReason == 1)
			terminationReason = termReason;
	}

    /**
     * Get the name of the type without packages or classes. This helps simplify
     * the UI since it expects this format.
     *
     * @param className The name of the class being displayed.
     * @return The name of the class to use in the XML file.
     */
    static String typeToXml(String className) {
        // Everything before the first "COptQuest" is dropped. For example,
        // "com.pelrevik.optquest.COptQuestLEConstraint" becomes "COptQuestLEConstraint". Names
        // without that marker are returned unchanged.
        int index = className.indexOf("COptQuest");
        if (index >= 0) {
            return className.substring(index);
        }
        return className;
    }

	int getCompletionOrder() {
		return completionOrder;
	}

	void setCompletionOrder(int completionOrder) {
		this.completionOrder = completionOrder;
	}

	/**
	 * Pre-increment: the first call after a reset to 0 returns 1.
	 */
	int completionOrderIncrementAndGet() {
		return ++completionOrder;
	}

	public int getLicenseID() {
		return licenseID;
	}

	/**
	 * User API to assign a license ID to the model.
	 * @param licenseID
	 */
	public void setLicenseID(int licenseID) {
		this.licenseID = licenseID;
	}

}
