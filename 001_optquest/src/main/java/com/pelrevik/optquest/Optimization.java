/*
 * Builds an optimization model and runs its search: variables, one objective, constraints,
 * requirements and suggested solutions are stored in a shared OptQuestDefinition and mirrored in a
 * UserModelData. After that, the loop asks the evaluation manager for solutions, hands them to the
 * COptQuestOptimization callback, and reacts to bound or model changes between evaluations.
 * initializeOptimize must run before any loop; optimize, continueOptimize and optimizeAdditional
 * each set their stop limits, run optimizeLoop and then completeOptimize. Almost every setting is
 * written straight into optQuestDef or its searchParams, so it is visible to every object built on
 * that definition. Model edits raise change flags that checkBoundsChanges reads once, clears, and
 * answers by rebuilding constraint data and rechecking queued solutions.
 */
package com.pelrevik.optquest;

import com.pelrevik.optquest.heatmap.KrigMaxVarianceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance serves one optimization: it owns the definition and calls back into the
 * COptQuestOptimization given at construction for evaluation, monitoring and efficient frontier
 * updates.
 */
class Optimization {
	/**
	 * Where the evaluation manager draws its solutions from: fresh solutions, fresh solutions with
	 * replications, or extra replications of solutions already evaluated. ADDITIONALREPL is
	 * installed only by initializeMoreReplications, and checkForEndOptimization skips every stop
	 * test while it is active.
	 */
	enum SolutionSource {
		NEWSOLUTION, NEWSOLUTIONWITHREPL, ADDITIONALREPL
	}

	/**
	 * A record of what the user added. It is handed to the definition only once, in
	 * initializeOptimize, through setUserModelData.
	 */
	private UserModelData userModel;
	protected OptQuestDefinition optQuestDef;

	/**
	 * Stays null unless logSetup(path) is called, so every logging call in this class is guarded
	 * by a null check.
	 */
	protected LogSetup logSetup;
	/**
	 * Passed to checkLicense and to StandardSolutionFactory. setLicenseID keeps it in step with
	 * the definition's copy.
	 */
	protected int licenseID;

	/**
	 * A value of -1 or 0 means no extra iterations or seconds were requested.
	 * initializeMoreSolutions, initializeOptimizeContinue and completeOptimize read these fields
	 * and then reset them to 0.
	 */
	private int add_MoreIterations;
	private int add_MoreTime; // In seconds

	/**
	 * isConstraintBoundChanged is raised whenever a variable constraint bound moves and is cleared
	 * by checkBoundsChanges. isVariableLinearConstraint latches to true once any moved constraint
	 * is linear, and nothing in this class resets it.
	 */
	private boolean isConstraintBoundChanged;
	private boolean isVariableLinearConstraint;

	/**
	 * Both flags are raised by model edits and then read and cleared together by
	 * checkBoundsChanges, so each addition or removal triggers one recheck.
	 */
	private boolean isConstraintRemoved;
	private boolean isConstraintAdded;

	/**
	 * Created in initializeOptimize and recreated when additional solutions or replications start.
	 * Until then getElapsedTime reports 0.
	 */
	private Timer timer;
	/**
	 * isInitialized makes initializeOptimize run once; only a failure in linear constraint setup
	 * turns it back to false. isBoundsChecked limits the cannotGenerate retry in
	 * generateNewSolutions to once per instance.
	 */
	private boolean isInitialized;
	private boolean isBoundsChecked;

	private COptQuestOptimization optQuestOptimization;

	/**
	 * Uses the default license value and a fresh set of search parameters, without pushing a
	 * license to the definition.
	 */
	Optimization(COptQuestOptimization optQuest) {
		logSetup = null;
		licenseID = 999999999;
		userModel = new UserModelData();

		add_MoreIterations = -1;
		add_MoreTime = -1;

		isConstraintRemoved = false;
		isConstraintBoundChanged = false;
		isVariableLinearConstraint = false;
		isConstraintAdded = false;

		timer = null;
		isInitialized = false;
		isBoundsChecked = false;

		optQuestDef = new OptQuestDefinition(new COptQuestSearchParameters());
		optQuestOptimization = optQuest;
	}

	/**
	 * Unlike the other constructors, this one also stores the license on the definition, which is
	 * then visible to code that reads it from there.
	 */
	Optimization(COptQuestOptimization optQuest, int license) {
		logSetup = null;
		licenseID = 999999999;
		userModel = new UserModelData();

		add_MoreIterations = -1;
		add_MoreTime = -1;

		isConstraintRemoved = false;
		isConstraintBoundChanged = false;
		isVariableLinearConstraint = false;
		isConstraintAdded = false;

		timer = null;
		isInitialized = false;
		isBoundsChecked = false;

		licenseID = license;
		optQuestDef = new OptQuestDefinition(new COptQuestSearchParameters());
		optQuestDef.setLicenseID(license);
		optQuestOptimization = optQuest;
	}

	/**
	 * Same defaults as the first constructor, except that the given search parameters back the
	 * definition.
	 */
	Optimization(COptQuestOptimization optQuest, COptQuestSearchParameters search) {
		logSetup = null;
		licenseID = 999999999;
		userModel = new UserModelData();

		add_MoreIterations = -1;
		add_MoreTime = -1;

		isConstraintBoundChanged = false;
		isVariableLinearConstraint = false;
		isConstraintRemoved = false;
		isConstraintAdded = false;

		timer = null;
		isInitialized = false;
		isBoundsChecked = false;

		optQuestDef = new OptQuestDefinition(search);
		optQuestOptimization = optQuest;
	}

	void monitorStatus(COptQuestSolution oqSol) throws COptQuestException {
		optQuestOptimization.MonitorStatus(oqSol);
	}

	/**
	 * Turning repeatable parallel evaluation on also turns the kriging generator off, and turning
	 * it off turns kriging back on. This overrides any earlier useKrigGenerator call.
	 */
	void setRepeatableEvaluations(boolean onOff) {
		optQuestDef.setRunRepeatableParallel(onOff);
		optQuestDef.searchParams.bKRIG_GENERATOR = !onOff;
	}

	boolean isRunRepeatableEvaluation() {
		return optQuestDef.isRunRepeatableParallel();
	}

	void setRunSerialReplications(boolean onOff) {
		optQuestDef.setRunSerialReplications(onOff);
	}

	boolean isRunSerialReplications() {
		return optQuestDef.isRunSerialReplications();
	}

	// This is for situations where the user has modified a model by changing
	// objective and/or
	// constraints after the simulation has been completed.
	void recalculate() throws COptQuestException {
		// Applies any pending change flags, which may rebuild constraint classes and recheck the
		// queues, before the evaluated queue is told its solutions were updated. The definition's
		// own change flags are not cleared here.
		checkBoundsChanges();
		optQuestDef.getQueueEvaluated().solutionUpdated();
	}

	void setName(String name) {
		optQuestDef.optimizationName = name;
	}

	String getName() {
		return optQuestDef.optimizationName;
	}

	void setUseCrossEntropy(boolean useCrossEntropy) {
		optQuestDef.searchParams.bCROSSENTROPY = useCrossEntropy;
	}

	boolean getUseCrossEntropy() {
		return optQuestDef.searchParams.bCROSSENTROPY;
	}

	void setUseDOE(boolean useDOE) {
		optQuestDef.searchParams.bDOE = useDOE;
	}

	/**
	 * The evaluation manager exists only after initializeOptimize, so the count is 0 until then.
	 */
	int getEvaluatedSolutionCount() {
		if (optQuestDef.getEvaluationManager() == null) {
			return 0;
		}
		return optQuestDef.getQueueEvaluated().getEvaluatedSolutionCount();
	}

	boolean isStopped() {
		return optQuestDef.isOptQuestFinished();
	}

	/**
	 * The callback is told first and the definition second. Callers run this before a bound moves,
	 * so the frontier reflects the bounds as they were.
	 */
	private void efficientFrontierChange() throws COptQuestException {
		optQuestOptimization.EfficientFrontier();
		optQuestDef.efficientFrontierChange();
	}

	int getNumberEfficientFrontier() {
		return optQuestDef.getNumberEfficientFrontier();
	}

	COptQuestSolution getNthEfficientFrontier(int n) {
		return optQuestDef.getNthEfficientFrontier(n);
	}

	boolean isNthEfficientFrontierFeasible(int n) {
		return optQuestDef.isNthEfficientFrontierFeasible(n);
	}

	/**
	 * Called by optimizeLoop for serial evaluation; with user-parallel evaluators it must be
	 * called from outside once each evaluation finishes. Null solutions and solutions already
	 * evaluated are ignored.
	 */
	void evaluateComplete(COptQuestSolution solution) throws COptQuestException {
		if (solution == null) {
			return;
		}
		if (solution.IsEvaluated()) {
			return;
		}

		Solution sol = solution.getSolution();
		// Each solution that gets this far takes the next value of a shared counter, even when the
		// user has already stopped, so the order records when evaluations finished.
		sol.setCompletionOrder(optQuestDef.completionOrderIncrementAndGet());

		if (optQuestDef.userStoppedOptimization()) {
			return;
		}

		(optQuestDef.getEvaluationManager()).completeEvaluation(solution, this);
	}

	void setMaximumIterations(int numberOfIterations) {
		optQuestDef.setNumberOfIterations(numberOfIterations);
	}

	int getMaximumIterations() {
		return optQuestDef.getNumberOfIterations();
	}

	/**
	 * checkForEndOptimization applies the time limit only when this value is above 0.
	 */
	void setMaximumTime(int NumberOfSeconds) {
		optQuestDef.numberOfSeconds = NumberOfSeconds;
	}

	int getMaximumTime() {
		return optQuestDef.numberOfSeconds;
	}

	int getElapsedTime() {
		if (timer == null) {
			return 0;
		}
		return timer.getElapsedSeconds();
	}

	void setUserControlledStop(boolean stop) {
		optQuestDef.isUserControlledStop = stop;
	}

	boolean getUserControlledStop() {
		return optQuestDef.isUserControlledStop;
	}

	/**
	 * Variables are accepted only before any suggested solution is recorded. A non-empty name,
	 * compared in lower case, must not start with a digit, be an equation keyword or match an
	 * existing variable's name; each case throws its own code.
	 */
	void addVariable(COptQuestVariable variable) throws COptQuestException {
		if (optQuestDef.suggestedSolutions.size() > 0) {
			throw new COptQuestException(-11070);
		}

		String vName = "";
		vName = variable.GetName();
		vName = vName.toLowerCase();

		// An empty name skips all three name checks.
		if (vName != null && vName.length() > 0) {
			char startC = vName.charAt(0);
			if (startC >= '0' && startC <= '9') {
				throw new COptQuestException(-11093, 0, variable.GetName());
			}

			EquationSolver tmpES = new EquationSolver(optQuestDef);
			if (tmpES.IsKeyword(vName)) {
				throw new COptQuestException(-11083, 0, variable.GetName());
			}

			for (COptQuestVariable var : optQuestDef.getAllVariables()) {
				if (var.GetName().toLowerCase().equals(vName)) {
					throw new COptQuestException(-11081, 0, variable.GetName());
				}
			}
		}

		// IDs follow the order of addition, starting at 0, so the third variable added gets ID 2.
		variable.setID(optQuestDef.getNumberOfVariables());
		optQuestDef.addVariable(variable);
		userModel.addVariable(variable);
	}

	void addSelectionGroup(COptQuestSelectionGroup group) {
		optQuestDef.selectionGroup.add(group);
	}

	/**
	 * Only one objective is allowed, whether it comes from here or from addObjectiveFunction; a
	 * second call throws.
	 */
	void addObjective(COptQuestObjective objective) throws COptQuestException {
		if (optQuestDef.getObjective() != null) {
			throw new COptQuestException(-11044);
		}
		optQuestDef.setObjective(objective);
		userModel.setObjective(objective);
		objective.setDefinition(optQuestDef);
	}

	COptQuestObjective getObjective() {
		return optQuestDef.getObjective();
	}

	/**
	 * Accepted once. The argument must really be a COptQuestDiscountRateVariable, or the cast
	 * throws ClassCastException.
	 */
	void addDiscountRate(COptQuestVariable discountRate) throws COptQuestException {
		if (optQuestDef.isDiscountRateSet) {
			throw new COptQuestException(-11086);
		}
		optQuestDef.discountRate = (COptQuestDiscountRateVariable) discountRate;
		optQuestDef.isDiscountRateSet = true;
	}

	/**
	 * IDs come from one counter shared with string constraints. A termination reason other than 0
	 * means a run has already started, so the addition is flagged for checkBoundsChanges.
	 */
	void addConstraint(COptQuestConstraint constraint) {
		constraint.setID(optQuestDef.uniqueConstraintId++);
		optQuestDef.addConstraint(constraint);
		userModel.addConstraint(constraint);
		if (optQuestDef.getTerminationReason() != 0) {
			isConstraintAdded = true;
		}
	}

	/**
	 * The ID is taken before the equation check, so a rejected empty equation still uses up an ID.
	 */
	void addConstraint(COptQuestStringConstraint constraint) throws COptQuestException {
		constraint.setID(optQuestDef.uniqueConstraintId++);

		if (constraint.GetEquation() == null || constraint.GetEquation().length() == 0) {
			throw new COptQuestException(-11061);
		}
		constraint.setDefinition(optQuestDef);
		optQuestDef.addConstraint(constraint);
		userModel.addStringConstraint(constraint);

		// String constraints are normally set up in initializeOptimize, so one added after a run
		// has started is set up here instead.
		if (optQuestDef.getTerminationReason() != 0) {
			isConstraintAdded = true;
			optQuestDef.initializeStringConstraint(constraint);
		}
	}

	/**
	 * Or constraints go to their own list. A resource constraint is split up, and each of its LE
	 * constraints is added as an ordinary constraint, without a new ID, a user-model entry or a
	 * change flag.
	 */
	void addConstraint(COptQuestCompoundConstraint constraint) {
		if (constraint instanceof COptQuestOrConstraint) {
			optQuestDef.addOrConstraint((COptQuestOrConstraint) constraint);
		}

		if (constraint instanceof COptQuestResourceConstraint) {
			COptQuestResourceConstraint theResourceConstraint = (COptQuestResourceConstraint) constraint;
			COptQuestLEConstraint[] constraints = theResourceConstraint.constraints;
			int length = constraints.length;
			for (int i = 0; i < length; i++) {
				COptQuestConstraint theConstraint = constraints[i];
				optQuestDef.addConstraint(theConstraint);
			}
		}
	}

	void removeConstraint(COptQuestConstraint constraint) throws COptQuestException {
		// The removal flag is raised only when the definition reports that it actually removed the
		// constraint.
		if (optQuestDef.RemoveConstraint(constraint)) {
			isConstraintRemoved = true;
		}

		if (logSetup != null) {
			logSetup.removeConstraint(constraint);
		}
	}

	void removeConstraint(COptQuestStringConstraint constraint) throws COptQuestException {
		if (optQuestDef.RemoveConstraint(constraint)) {
			isConstraintRemoved = true;
		}

		if (logSetup != null) {
			logSetup.removeConstraint(constraint);
		}
	}

	void addRequirement(COptQuestRequirement requirement) throws COptQuestException {
		// Reason 1 means the optimization is still running, so requirements cannot be added
		// mid-run.
		if (optQuestDef.getTerminationReason() == 1) {
			throw new COptQuestException(-11073);
		}
		optQuestDef.addRequirement(requirement);
		userModel.addRequirement(requirement);
	}

	void addRequirement(COptQuestOrRequirement requirement) throws COptQuestException {
		if (optQuestDef.getTerminationReason() == 1) {
			throw new COptQuestException(-11073);
		}

		optQuestDef.addOrRequirement(requirement);
	}

	void removeRequirement(COptQuestRequirement requirement) {
		optQuestDef.removeRequirement(requirement);
	}

	/**
	 * Allowed only in user-controlled variable-constraint mode. The frontier is recorded once, and
	 * then each variable string constraint moves its bound one user-requested step, is logged and
	 * marks the bounds as changed.
	 */
	void changeVariableConstraint() throws COptQuestException {
		if (!optQuestDef.isUserControlledVariableConstraint) {
			throw new COptQuestException(-11091);
		}

		efficientFrontierChange();

		for (COptQuestStringConstraint theConstraint : optQuestDef.constraintStrings) {
			if (theConstraint.IsVariable()) {
				theConstraint.changeVariableBoundByUserRequest();

				if (logSetup != null) {
					logSetup.changeVariableConstraint(theConstraint);
				}

				isConstraintBoundChanged = true;

				if (!isVariableLinearConstraint) {
					isVariableLinearConstraint = theConstraint.IsLinear();
				}
			}
		}
	}

	/**
	 * Each variable copies its suggested value from the given solution before the solution is
	 * queued. It is logged here only once initialization has happened.
	 */
	void addSuggestedSolution(COptQuestSolution suggSol) {
		for (COptQuestVariable theVar : optQuestDef.getAllVariables()) {
			theVar.setSuggestedValue(suggSol.getSolution());
		}
		optQuestDef.suggestedSolutions.add(suggSol.getSolution());

		if (logSetup != null) {
			if (isInitialized) {
				logSetup.LogSuggestedSolution(suggSol.getSolution());
			}
		}
	}

	/**
	 * Stops generation, records reason 8 (stopped by the user) and clears the extra-iterations
	 * request, so a later optimizeAdditional takes the more-solutions branch, not replications.
	 */
	void stopOptimization() {
		optQuestDef.setStopSolutionGeneration();
		optQuestDef.setTerminationReason(8);

		// A user stop must not be followed by additional replications
		optQuestDef.getReplicationSettings().setNumAdditionalReplications(-1);

		add_MoreIterations = -1;// Don't want to do anymore iterations
		add_MoreTime = 1; // Don't want to run any longer

		if (logSetup != null) {
			logSetup.stopOptimization();
		}
	}


	/**
	 * Unlike stopOptimization, this leaves replication and extra-run settings alone.
	 * generateSolutionsUsingFactories calls it when the factory has finished.
	 */
	void stopSolutionGeneration() {
		optQuestDef.setStopSolutionGeneration();
		optQuestDef.setTerminationReason(8);
	}

	/**
	 * Copies the size limits from the search parameters into the definition's working bounds.
	 */
	private void initializeSearchParameters() throws COptQuestException {
		optQuestDef.maxBoundVariables = optQuestDef.searchParams.LARGEVARIABLES;
		optQuestDef.maxBoundConstraints = optQuestDef.searchParams.LARGECONSTRAINTS;
		optQuestDef.maxBoundProduct = optQuestDef.searchParams.LARGEPRODUCT;
	}

	/**
	 * Validates and prepares the model in a fixed order: limits, model checks, search parameters,
	 * variable and objective lists, requirements, constraints, evaluation manager, portfolio,
	 * license, linear constraints, factory, solution managers, and finally suggested solutions.
	 * Calling it again does nothing once it has succeeded.
	 */
	protected void initializeOptimize() throws COptQuestException {
		if (isInitialized) {
			return;
		}

		isInitialized = true;

		optQuestDef.setUserModelData(userModel);

		timer = new Timer();

		initializeSearchParameters();

		// META_DEFAULT 15 is the value that selects KrigMaxVarianceFactory in
		// createSolutionFactory, and it also switches replications on in heat-map mode.
		if (optQuestDef.searchParams.META_DEFAULT == 15) {
			// Force replications mode for Heat Map Analysis
			setUseReplications(true);
			optQuestDef.getReplicationSettings().setRunningHeatMapReplications(true);
		}

		if (optQuestDef.getNumberOfDecisionVariables() == 0) {
			throw new COptQuestException(-11071);
		}

		if (optQuestDef.getObjective() == null) {
			throw new COptQuestException(-11045);
		}

		// A frontier multi-objective needs at least two objectives.
		if (optQuestDef.getObjective() instanceof COptQuestFrontierMultiObjective) {
			COptQuestFrontierMultiObjective frontier = (COptQuestFrontierMultiObjective) optQuestDef.getObjective();
			if (frontier.GetObjectiveCount() < 2) {
				throw new COptQuestException(-11046);
			}
		}

		validateSearchParameters();

		optQuestDef.buildVariableLists();

		optQuestDef.buildObjectiveLists();

		optQuestDef.currentIteration = 0;

		optQuestDef.resetStopFlags();

		// Requirements inside Or requirements are added as regular requirements too
		for (COptQuestOrRequirement orRequirement : optQuestDef.getOrRequirements()) {
			for (COptQuestRequirement req : orRequirement.getRequirements()) {
				req.setIsInOrRequirement();
				// Each member of an Or requirement is marked as such and then added through
				// addRequirement, so it is also stored in the definition's regular requirement
				// list.
				addRequirement(req);
			}
		}

		optQuestDef.validateVariables();

		optQuestDef.initializeStringConstraints();

		// Replication settings are checked only when replications are in use.
		if (optQuestDef.useReplications) {
			optQuestDef.validateReplicationModel();
			optQuestDef.getReplicationSettings().checkReplicationSettings();
		}

		// Decides which kind of evaluation manager is built: with or without replications.
		SolutionSource source = SolutionSource.NEWSOLUTION;
		if (optQuestDef.useReplications) {
			source = SolutionSource.NEWSOLUTIONWITHREPL;
		}

		optQuestDef.initEvaluationManager(source);

		if (optQuestDef.getObjective() instanceof COptQuestFrontierMultiObjective) {
			((COptQuestFrontierMultiObjective) optQuestDef.getObjective()).initialize();
		}

		optQuestDef.initializeExclusiveRanges();
		optQuestDef.getObjective().checkExpression(optQuestDef);

		optQuestDef.portfolioMgr = new PortfolioManager(optQuestDef);

		optQuestDef.portfolioMgr.initialize();

		// Now it is time to check if the license is valid.
		checkLicense(licenseID);

		optQuestDef.initializeOrConstraintVariables();

		optQuestDef.initializePermutationGroups();

		optQuestDef.initializeConstraintClassification();

		// If linear constraint setup fails, the run is marked with reason 10 (an exception) and
		// isInitialized is reset, so initialization can be tried again.
		try {
			optQuestDef.initializeLinearConstraints();
		} catch (COptQuestException oqex) {
			optQuestDef.setTerminationReason(10);
			isInitialized = false;
			throw oqex;
		}

		// Clears the change flags raised while setting up, so the first checkForChanges does not
		// treat them as edits.
		optQuestDef.clearChangeFlags();// Reset for changed bounds

		// The factory must exist before the solution managers start and before suggested solutions
		// are fed in.
		createSolutionFactory();

		optQuestDef.initializeSolutionManagers();

		// Now add any solutions from the add solutions command
		addUserSolutions();
	}

	/**
	 * The license number is tested in its decimal string form. Demo limits are applied only after
	 * the license has passed validation.
	 */
	private void checkLicense(int licenseID) throws COptQuestException {
		// Licenses starting with 7 or 6 are checked as expiring licenses
		String sLicense = ((Integer) licenseID).toString();

		if (sLicense.startsWith("7") || sLicense.startsWith("6")) {
			if (!ExpiringLicense.isValidLicense(optQuestDef, licenseID))
				throw new COptQuestException(-5000);
		}
		else {
			if (!License.isValidLicense(optQuestDef, licenseID))
				throw new COptQuestException(-5000);
		}

		if (License.isDemoVersion(licenseID)) {
			optQuestDef.checkDemoLimits();
		}
	}

	/**
	 * Pads missing replications first, so padded copies are converted too. Then each suggested
	 * solution is rebuilt in place as a Solution on this definition, keeping its user-controlled
	 * values, iteration and replication ID, and the list is queued for evaluation.
	 */
	private void addUserSolutions() throws COptQuestException {
		if (optQuestDef.suggestedSolutions.size() == 0) {
			return;
		}

		SuggestedSolutionGenerator suggestedSolutionGenerator = new SuggestedSolutionGenerator(optQuestDef,
				optQuestDef.searchParams.ENDING_VARIABLE_PRECISION);

		checkReplicationSolutions();

		// Convert all of the suggested solutions into Solution objects that
		// Optquest would generate
		for (int isugg = 0; isugg < optQuestDef.suggestedSolutions.size(); isugg++) {
			Solution suggSolution = optQuestDef.suggestedSolutions.get(isugg);
			Solution newSolution = new Solution(optQuestDef, suggSolution);
			newSolution.copyUserControlledFrom(suggSolution);
			newSolution.setIteration(suggSolution.getIteration());
			newSolution.setReplicationId(suggSolution.getReplicationId());
			optQuestDef.suggestedSolutions.set(isugg, newSolution);
		}

		suggestedSolutionGenerator.addSuggestedSolutionsToUnevaluated();
	}

	/**
	 * Only suggested solutions with a replication ID above 0 take part; they are grouped by
	 * iteration. In heat-map mode (META_DEFAULT 15) the heat-map minimum is used instead of the
	 * normal minimum replications.
	 */
	private void checkReplicationSolutions() {
		if (!optQuestDef.useReplications) {
			return;
		}

		int minReps = 0;
		if (optQuestDef.searchParams.META_DEFAULT == 15) {
			minReps = optQuestDef.getReplicationSettings().getHeatMapMinimumReplications();
		} else {
			minReps = optQuestDef.getReplicationSettings().getMinimumReplications();
		}

		// For each iteration, track it's replications so we can
		// verify that we have at least the minimum required
		HashMap<Integer, List<Solution>> repMap = new HashMap<Integer, List<Solution>>();

		// Group the suggested replication solutions by iteration
		for (int isugg = 0; isugg < optQuestDef.suggestedSolutions.size(); isugg++) {
			Solution suggSolution = optQuestDef.suggestedSolutions.get(isugg);
			if (suggSolution.getReplicationId() > 0) {
				List<Solution> sols = repMap.get(suggSolution.getIteration());
				if (sols == null) {
					sols = new ArrayList<Solution>();
					repMap.put(suggSolution.getIteration(), sols);
				}
				sols.add(suggSolution);
			}
		}

		/*
		 * Now for every iteration that has some solutions, if it doesn't have
		 * enough, then add the required amount
		 */
		for (Integer iteration : repMap.keySet()) {
			List<Solution> sols = repMap.get(iteration);

			// Each missing ID from 1 to minReps is added as a copy of the group's first solution.
			// For example, with minReps 3 and only replication 2 given for iteration 5, copies
			// with IDs 1 and 3 are appended.
			if (sols.size() < minReps) {
				Solution suggSol = sols.get(0);

				// Build up a list of replications we already have
				List<Integer> existingReps = new ArrayList<Integer>();
				for (Solution s : sols) {
					existingReps.add(s.getReplicationId());
				}

				try {
					for (int irep = 1; irep <= minReps; irep++) {
						if (!existingReps.contains(irep)) {
							Solution newSolution = new Solution(optQuestDef, suggSol);
							newSolution.setIteration(suggSol.getIteration());
							newSolution.setReplicationId(irep);
							optQuestDef.suggestedSolutions.add(newSolution);
						}
					}
				}
				catch (COptQuestException e) {
				}
			}
		}
	}

	void addPermutationGroup(COptQuestPermutationGroup group) {
		optQuestDef.permutationGroup.add(group);
	}

	/**
	 * Keeps asking the factory for solutions until something is ready in the unevaluated or
	 * suggested queues. It returns false when the user stops or the factory can give no more; a
	 * factory that is done and has had all its solutions evaluated is finished off and ends
	 * generation.
	 */
	private boolean generateSolutionsUsingFactories() throws COptQuestException {
		SolutionFactory solutionFactory = optQuestDef.getSolutionFactory();

		while (unevaluatedSolutionCount() <= 0) {
			if (!solutionFactory.isDone()) {
				solutionFactory.findSolutions();

				if (optQuestDef.userStoppedOptimization()) {
					return false;
				}
			}

			// Saved so that setTerminationReason and optimizeLoop can report reason 11 (factories
			// completed) later.
			optQuestDef.solutionFactoryIsDone = optQuestDef.getSolutionFactory().isDone();

			if (solutionFactory.isDone() && solutionFactory.isEvaluated()) {
				solutionFactory.doneProcessing();
				stopSolutionGeneration();
			}

			if (unevaluatedSolutionCount() <= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The frontier phase is recalculated before every request. If the manager needs new solutions
	 * and none can be made, generation stops and null is returned; optimizeLoop still passes that
	 * null on while evaluators are busy.
	 */
	protected COptQuestSolution getSolutionFromEvaluationManager() throws COptQuestException {
		if (optQuestDef.getObjective() instanceof COptQuestFrontierMultiObjective) {
			((COptQuestFrontierMultiObjective) optQuestDef.getObjective()).calculatePhase();
		}

		addAnySuggestedSolutions();

		if (optQuestDef.getEvaluationManager().needsNewSolutions()) {
			if (!generateNewSolutions()) {
				optQuestDef.setStopSolutionGeneration();
				return null;
			}
		}

		return optQuestDef.getEvaluationManager().getNewSolution();
	}

	/**
	 * Builds a new generator on every call, which moves whatever the definition's suggested list
	 * holds into the unevaluated queue.
	 */
	protected void addAnySuggestedSolutions() throws COptQuestException {
		if (optQuestDef.suggestedSolutions.size() > 0) {
			SuggestedSolutionGenerator suggestedSolutionGenerator = new SuggestedSolutionGenerator(optQuestDef,
					optQuestDef.searchParams.ENDING_VARIABLE_PRECISION);

			suggestedSolutionGenerator.addSuggestedSolutionsToUnevaluated();
		}
	}

	/**
	 * Counts solutions that are ready to hand out from both the unevaluated and the suggested
	 * queues.
	 */
	private int unevaluatedSolutionCount() {
		int count = 0;
		count = optQuestDef.getQueueUnevaluated().getNumberOfReadySolutions()
				+ optQuestDef.getQueueSuggested().getNumberOfReadySolutions();

		return count;
	}

	/**
	 * Tries harder step by step until a solution is ready. First the factories; then, once per
	 * instance and only if neither an LP solve nor full enumeration has happened, cannotGenerate
	 * and one more factory pass; then forced moves of variable constraint bounds, looping again
	 * after each move. If nothing can move, the run winds down with a termination reason and
	 * false.
	 */
	protected boolean generateNewSolutions() throws COptQuestException {
		while (unevaluatedSolutionCount() <= 0) {
			generateSolutionsUsingFactories();

			if (unevaluatedSolutionCount() <= 0 && !isBoundsChecked && !optQuestDef.succeededLP
					&& !optQuestDef.fullEnumerationHasRun) {
				// Nothing found. Let the definition react and try once more
				optQuestDef.cannotGenerate();
				generateSolutionsUsingFactories();
				isBoundsChecked = true;
			}

			if (unevaluatedSolutionCount() <= 0) {
				// nope. The variable bounds need to be moved.
				if (moveVariableSteps()) {
					// Our bounds moved. Now lets evaluate things again...
					checkForChanges();
				} else {
					// Go ahead and finish up the evaluations from before
					optQuestDef.getEvaluationManager().forceUpdate();
					setTerminationReason();

					optQuestDef.setStopSolutionGeneration();

					// Nothing found. And no variables to move. End of
					// optimization.
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Checks the causes in a fixed order and records the first that applies: infeasible (12, which
	 * also throws), all solutions generated (5), factories completed (11), LP solved (3), cannot
	 * generate (13), user stop (8), generation disabled (11). -14000 matches no case in
	 * getTerminationReasonString, so it reads as unknown.
	 */
	private void setTerminationReason() throws COptQuestException {
		if (isModelConstraintInfeasible()) {
			optQuestDef.setTerminationReason(12);
			throw new COptQuestException(-1201);
		}
		if (optQuestDef.fullEnumerationHasRun) {
			optQuestDef.setTerminationReason(5);
			optQuestDef.setStopSolutionGeneration();
		} else if (optQuestDef.solutionFactoryIsDone) {
			optQuestDef.setTerminationReason(11);
		} else if (optQuestDef.succeededLP) {
			optQuestDef.setTerminationReason(3);
		} else if (optQuestDef.isCannotGenerateAsTermReason) {
			optQuestDef.setTerminationReason(13);
		} else if (optQuestDef.stopRequested()) {
			optQuestDef.setTerminationReason(8);
		} else if (!optQuestDef.searchParams.generateNewSolutions) {
			optQuestDef.setTerminationReason(11);
		} else {
			optQuestDef.setTerminationReason(-14000);
		}
	}

	/**
	 * Counted as infeasible only when full enumeration has run, nothing has been evaluated and no
	 * evaluator is still busy.
	 */
	private boolean isModelConstraintInfeasible() {
		if (optQuestDef.fullEnumerationHasRun && optQuestDef.getQueueEvaluated().getEvaluatedSolutionCount() <= 0
				&& !optQuestDef.getEvaluationManager().anyEvaluatorsBusy()) {
			return true;
		} else {
			return false;
		}
	}

	void setCannotGenerateAsTermReason(boolean set) {
		optQuestDef.isCannotGenerateAsTermReason = set;
	}

	/**
	 * Does nothing when a stop was requested, there are no variable constraints, or the user
	 * controls them. The frontier is recorded once before any forced move if any constraint can
	 * move; the result is true if at least one bound actually moved.
	 */
	private boolean moveVariableSteps() throws COptQuestException {
		if (optQuestDef.stopRequested()) {
			return false;
		}
		if (!optQuestDef.hasVariableConstraints()) {
			return false;
		}
		if (getUserControlledVariableConstraint()) {
			return false;
		}

		boolean bCallEFC = false;

		for (COptQuestStringConstraint theConstraint : optQuestDef.constraintStrings) {
			if (theConstraint.IsVariable()) {
				if (theConstraint.canChangeVariableBoundsByForce()) {
					bCallEFC = true;
				}
			}
		}

		if (bCallEFC) {
			efficientFrontierChange();
		}

		boolean movedAConstraint = false;
		for (COptQuestStringConstraint theConstraint : optQuestDef.constraintStrings) {
			if (theConstraint.IsVariable()) {
				if (theConstraint.changeVariableBoundsByForce()) {
					movedAConstraint = true;
				}
				if (!isVariableLinearConstraint) {
					isVariableLinearConstraint = theConstraint.IsLinear();
				}
			}
		}
		return movedAConstraint;
	}

	/**
	 * Applies scheduled moves of variable constraint bounds. When the iteration limit differs from
	 * the default, the schedule follows iterations; otherwise it follows elapsed seconds against
	 * the time limit. The frontier is recorded before each move.
	 */
	private void checkVariableSteps() throws COptQuestException {
		if (optQuestDef.stopRequested()) {
			return;
		}
		if (!optQuestDef.hasVariableConstraints()) {
			return;
		}
		if (getUserControlledVariableConstraint()) {
			return;
		}

		for (COptQuestStringConstraint theConstraint : optQuestDef.constraintStrings) {
			if (theConstraint.IsVariable()) {
				if (optQuestDef.getNumberOfIterations() != OptQuestDefinition.DEFAULT_MAX_ITERATIONS) // Defined by iterations
				{
					if (theConstraint.checkChangeVariableBoundsByIteration(optQuestDef.currentIteration,
							optQuestDef.getNumberOfIterations())) {
						efficientFrontierChange();

						theConstraint.changeVariableBoundsByIteration(optQuestDef.currentIteration,
								optQuestDef.getNumberOfIterations());

						isConstraintBoundChanged = true;
						if (!isVariableLinearConstraint) {
							isVariableLinearConstraint = theConstraint.IsLinear();
						}
					}
				} else // DefinedByTime
				{
					int secondsRunning = getElapsedTime();

					if (theConstraint.checkChangeVariableBoundsByTime(secondsRunning, optQuestDef.numberOfSeconds)) {
						efficientFrontierChange();

						theConstraint.changeVariableBoundsByTime(secondsRunning, optQuestDef.numberOfSeconds);

						isConstraintBoundChanged = true;
						if (!isVariableLinearConstraint) {
							isVariableLinearConstraint = theConstraint.IsLinear();
						}
					}
				}
			}
		}
	}

	/**
	 * Checks the stop conditions in priority order, and only the first match sets a reason: demo
	 * iteration cap (14), evaluated count reaching the iteration limit (6), time limit (7), auto
	 * stop by cycles (4), then auto stop by improvement (4).
	 */
	void checkForEndOptimization() throws COptQuestException {
		SolutionSource source = optQuestDef.getEvaluationManager().getSolutionSource();

		// Just not doing anything to stop the process if this is a bonus
		// replication
		if (source == SolutionSource.ADDITIONALREPL) {
			return;
		}

		if (License.isDemoVersion(licenseID) && optQuestDef.currentIteration >= optQuestDef.getDemoMaxIters()) {
			optQuestDef.setStopSolutionGeneration();
			optQuestDef.setTerminationReason(14);
			optQuestDef.getEvaluationManager().debugPrint("Stopping on max demo iterations");
		} else if (optQuestDef.getQueueEvaluated().getEvaluatedSolutionCount() >= optQuestDef.getNumberOfIterations()) {
			optQuestDef.setStopSolutionGeneration();
			optQuestDef.setTerminationReason(6);
			optQuestDef.getEvaluationManager().debugPrint("Stopping on max iterations");
		} else if (optQuestDef.numberOfSeconds > 0 && getElapsedTime() >= optQuestDef.numberOfSeconds) {
			optQuestDef.setStopSolutionGeneration();
			optQuestDef.setTerminationReason(7);
		} else if (optQuestDef.searchParams.bAUTOSTOPCYCLES && optQuestDef.isAutoStopOK
				&& optQuestDef.getSolutionFactory().autoStop()) {
			optQuestDef.setStopSolutionGeneration();
			optQuestDef.setTerminationReason(4);
		} else if (optQuestDef.searchParams.bAUTOSTOPPERCENTIMPROVE && optQuestDef.isAutoStopOK
				&& optQuestDef.isSingleObjective()) {
			// Compares the current best with the best seen AUTOSTOPNUMSOLUTIONS evaluations ago.
			// For example, with 100 and 350 evaluated, iteration 250 is used; best 90, worst 190
			// and best-at-250 92 give a change of 2 over a range of 100, which is 0.02, so it
			// stops if AUTOSTOPPERCENTIMPROVE is at least 0.02.
			int compareIteration = getEvaluatedSolutionCount() - optQuestDef.searchParams.AUTOSTOPNUMSOLUTIONS;
			if (compareIteration > 0) {
				double compareObjective = optQuestDef.getBestObjectiveAt(compareIteration);
				// NaN means no best value was recorded at that point, so no decision is made.
				if (!Double.isNaN(compareObjective)) {
					double objRange = Math.abs(optQuestDef.getBestSolution().getObjectiveValue()
							- optQuestDef.getWorstSolution().getObjectiveValue());
					double measuredChange = Math.abs(optQuestDef.getBestSolution().getObjectiveValue() - compareObjective);

					double percentChange = measuredChange / objRange;

					if (percentChange <= optQuestDef.searchParams.AUTOSTOPPERCENTIMPROVE) {
						optQuestDef.setStopSolutionGeneration();
						optQuestDef.setTerminationReason(4);
					}
				}
			}
		}
	}

	/**
	 * Sets up a fresh stretch of search after a finished run. The new iteration limit is counted
	 * from the current iteration (current 500 plus 200 extra gives 700), while time is a new
	 * budget on a new timer, not an extension. Auto stop is disabled for this stretch.
	 */
	private void initializeMoreSolutions() throws COptQuestException {
		// Make sure that we have some goal to work towards!
		if (add_MoreIterations <= 0 && add_MoreTime <= 0 && !optQuestDef.isUserControlledStop
				&& optQuestDef.getNumberOfIterations() < optQuestDef.currentIteration) {
			throw new COptQuestException(-15100);
		}

		if (add_MoreIterations > 0) {
			optQuestDef.setNumberOfIterations(optQuestDef.currentIteration + add_MoreIterations);
		}
		else {
			optQuestDef.setNumberOfIterations(-1);
		}

		if (add_MoreTime > 0) {
			optQuestDef.numberOfSeconds = add_MoreTime;
		} else {
			optQuestDef.numberOfSeconds = -1;
		}

		if (optQuestDef.getObjective() instanceof COptQuestFrontierMultiObjective) {
			((COptQuestFrontierMultiObjective) optQuestDef.getObjective()).multiObjectiveReset();
		}

		optQuestDef.isAutoStopOK = false;

		optQuestDef.resetStopFlags();

		add_MoreIterations = 0;
		add_MoreTime = 0;

		optQuestDef.setTerminationReason(0);

		// Reinitialize and reset the timer to get the elapsed time from the new
		// starting point
		timer = new Timer();

		optQuestDef.getSolutionFactory().resetPrecision();

		checkForChanges();
	}

	/**
	 * Swaps in an additional-replications evaluation manager and removes the iteration and time
	 * limits, so checkForEndOptimization's early return for ADDITIONALREPL leaves stopping to that
	 * manager.
	 */
	private void initializeMoreReplications() throws COptQuestException {
		optQuestDef.initEvaluationManager(SolutionSource.ADDITIONALREPL);
		EvaluationAdditionalReplicationsManager mgr = (EvaluationAdditionalReplicationsManager) optQuestDef.getEvaluationManager();
		mgr.initForMoreReplications();

		optQuestDef.setNumberOfIterations(-1);
		optQuestDef.numberOfSeconds = -1;

		optQuestDef.isAutoStopOK = false;

		optQuestDef.resetStopFlags();

		optQuestDef.setTerminationReason(0);

		// Reinitialize and reset the timer to get the elapsed time from the new
		// starting point
		timer = new Timer();

		optQuestDef.getSolutionFactory().resetPrecision();

		checkForChanges();
	}

	/**
	 * Extends the existing limits instead of replacing them: a limit of 500 with 200 more becomes
	 * 700. Extra time is added only when no extra iterations were given, and the existing timer is
	 * reused instead of being recreated.
	 */
	private void initializeOptimizeContinue() throws COptQuestException {
		if (add_MoreIterations > 0) {
			optQuestDef.setNumberOfIterations(optQuestDef.getNumberOfIterations() + add_MoreIterations);
		} else if (add_MoreTime > 0) {
			optQuestDef.numberOfSeconds = optQuestDef.numberOfSeconds + add_MoreTime;
		}

		// Initialize auto solution generator status
		optQuestDef.getSolutionFactory().resetAutoStopCount();

		optQuestDef.resetStopFlags();

		add_MoreIterations = 0;
		add_MoreTime = 0;

		optQuestDef.setTerminationReason(0);

		timer.reSetForElapsedTime();

		checkForChanges();
	}

	void setMetaHeuristic(int meta) {
		optQuestDef.searchParams.META_DEFAULT = meta;
	}

	void setGenerateNewSolutions(boolean onOff) {
		optQuestDef.searchParams.generateNewSolutions = onOff;
	}

	void setCustomMetadata(String key, Object value) {
		optQuestDef.setCustomMetadata(key, value);
	}

	void setDOEType(int type) {
		optQuestDef.searchParams.DOE_TYPE = type;
	}

	/**
	 * Chooses the factory from META_DEFAULT: 0 and 1 give the standard factory, 2 diversity, 8
	 * DOE, 15 kriging. Any other value returns early and leaves whatever factory the definition
	 * already had.
	 */
	private void createSolutionFactory() throws COptQuestException {
		SolutionFactory factory = null;
		switch (optQuestDef.searchParams.META_DEFAULT) {
		case 0:
			factory = new StandardSolutionFactory(optQuestDef, licenseID);
			break;
		case 1:
			factory = new StandardSolutionFactory(optQuestDef, licenseID);
			break;
		case 2:
			factory = new DiversityFactory(optQuestDef);
			break;
		case 8:
			factory = new DOEFactory(optQuestDef);
			break;
		case 15:
			factory = new KrigMaxVarianceFactory(optQuestDef);
			// The kriging factory is registered on the definition before initializeFactory runs;
			// it is registered again after the switch.
			optQuestDef.setSolutionFactory(factory);
			((KrigMaxVarianceFactory)factory).initializeFactory();
			break;
		default:
			return;
		}

		optQuestDef.setSolutionFactory(factory);
	}

	/**
	 * Runs initialization without running the search, so model errors show up as exceptions before
	 * optimize is called.
	 */
	void checkOptimization() throws COptQuestException {
		initializeOptimize();

		if (logSetup != null) {
			logSetup.checkOptimization();
		}
	}

	/**
	 * The problem is logged before initialization and the start after it. Any COptQuestException
	 * records reason 10 before it is rethrown.
	 */
	void optimize() throws COptQuestException {
		try {
			if (logSetup != null) {
				logSetup.LogProblem();
			}

			initializeOptimize();

			if (logSetup != null) {
				logSetup.LogOptimizationStart();
			}

			optimizeLoop();
			completeOptimize();
		} catch (COptQuestException oqex) {
			optQuestDef.setTerminationReason(10);
			throw oqex;
		}
	}

	/**
	 * The manager's current source decides the path. Additional replications skip the frontier
	 * phase and suggested-solution steps, and any solution handed out is marked as being
	 * evaluated.
	 */
	private COptQuestSolution getSolution() throws COptQuestException {
		COptQuestSolution evalSolution = null;

		switch (optQuestDef.getEvaluationManager().getSolutionSource()) {
		case NEWSOLUTION:
		case NEWSOLUTIONWITHREPL:
			evalSolution = getSolutionFromEvaluationManager();
			break;
		case ADDITIONALREPL:
			EvaluationAdditionalReplicationsManager mgr = (EvaluationAdditionalReplicationsManager) optQuestDef.getEvaluationManager();
			evalSolution = mgr.getNewSolution();
			break;
		}
		if (evalSolution != null) {
			evalSolution.getSolution().setBeingEvaluated(true);
		}
		return evalSolution;
	}

	/**
	 * Records reason 1 (running) and keeps evaluating until continueOptimizeLoop says to stop,
	 * checking for bound and model changes after every pass.
	 */
	private void optimizeLoop() throws COptQuestException {
		// This is a test method to throw exceptions if there are paths in the
		// monitor code that can't be followed
		optQuestOptimization.testMonitorInitialization();

		optQuestDef.internalStats.CreateGeneratorInfo();

		optQuestDef.setTerminationReason(1);

		while (continueOptimizeLoop()) {
			COptQuestSolution oqSolution = getSolution();

			// Make sure we don't evaluate a null solution and there are still
			// active evaluators
			if (oqSolution != null || !optQuestDef.getEvaluationManager().optQuestCanStop()) {
				optQuestOptimization.Evaluate(oqSolution);
				if (!optQuestDef.getEvaluationManager().isUserParallel()) {
					// In serial mode each evaluation is completed right away; with user-parallel
					// evaluators, completion comes back later through evaluateComplete.
					evaluateComplete(oqSolution);
				}
			}

			checkForChanges();
		}

		// A finished factory overrides whatever reason was set before with 11, and its final
		// processing runs only once all of its solutions have been evaluated.
		if (optQuestDef.solutionFactoryIsDone) {
			optQuestDef.setTerminationReason(11);

			SolutionFactory solutionFactory = optQuestDef.getSolutionFactory();
			if (solutionFactory.isDone() && solutionFactory.isEvaluated()) {
				solutionFactory.doneProcessing();
			}
		}

		timer.stopTimer();
		if (optQuestDef.hasVariableConstraints()) {
			// Do a final calculation, so the information is all available for
			// the final save
			optQuestOptimization.EfficientFrontier();
		}
	}

	/**
	 * Finishes the run. A frontier objective gets its final phase and the evaluated queue is
	 * rechecked; then the extra-run counters are reset and replication mode is closed. The method
	 * busy-waits with Thread.yield until asynchronous work is done before marking the run
	 * finished.
	 */
	private void completeOptimize() throws COptQuestException {
		if (optQuestDef.getObjective() instanceof COptQuestFrontierMultiObjective) {
			COptQuestFrontierMultiObjective frontierObj = (COptQuestFrontierMultiObjective) optQuestDef.getObjective();
			frontierObj.finalPhase();
			optQuestDef.getQueueEvaluated().recheckSolutions();// Get rid of the
																// non pattern
																// solutions
		}

		if (logSetup != null) {
			logSetup.endSetupLogging();
		}

		// The add'l counts need to be reset for the next add'l start
		// This is true for additional replications or for more solutions
		add_MoreIterations = 0;
		add_MoreTime = 0;

		optQuestDef.getReplicationSettings().setMoreReplicationsCompleted();

		while (!optQuestDef.allAsyncDone()) {
			Thread.yield();
		}

		optQuestDef.setOptQuestFinished();
	}

	/**
	 * Scheduled bound moves come first so that checkBoundsChanges sees them. The change flags are
	 * cleared last, so the same edits are not handled twice.
	 */
	private void checkForChanges() throws COptQuestException {
		checkVariableSteps();

		checkBoundsChanges();

		optQuestDef.clearChangeFlags();
	}

	/**
	 * Takes each instance flag and clears it at once, then scans variables, constraints, Or
	 * constraints, string constraints, requirements and the objective for change markers.
	 */
	private void checkBoundsChanges() throws COptQuestException {
		boolean bVarBoundsChanged = false;
		boolean bConstraintBoundChanged = isConstraintBoundChanged;
		isConstraintBoundChanged = false;
		boolean bRequirementChanged = false;
		boolean bObjectiveChanged = false;
		boolean bStringConstraintChanged = false;
		boolean bConstraintAdded = isConstraintAdded;
		isConstraintAdded = false;
		boolean bConstraintRemoved = isConstraintRemoved;
		isConstraintRemoved = false;

		/*
		 * Check for any bound changes (upper or lower)
		 */
		for (COptQuestVariable theVar : optQuestDef.getAllVariables()) {
			if (theVar.getChanged()) {
				bVarBoundsChanged = true;
			}
		}
		for (COptQuestConstraint constraint : optQuestDef.getConstraints()) {
			if (constraint.getChanged()) {
				bConstraintBoundChanged = true;
			}
		}
		for (COptQuestOrConstraint orConstraint : optQuestDef.getOrConstraints()) {
			for (int iCons = 0; iCons < orConstraint.GetNumberOfConstraints(); iCons++) {
				COptQuestConstraint constraint = orConstraint.GetConstraintAt(iCons);
				if (constraint.getChanged()) {
					bConstraintBoundChanged = true;
				}
			}
		}
		for (COptQuestStringConstraint theStringConstraint : optQuestDef.constraintStrings) {
			if (theStringConstraint.hasEquationChanged()) {
				theStringConstraint.resetForNewEquation();
				bStringConstraintChanged = true;
			}
		}

		/*
		 * Check for any requirements changes
		 */
		for (COptQuestRequirement theReq : optQuestDef.getRequirements()) {
			// Only top-level requirements have their marker cleared here; members of Or
			// requirements keep theirs.
			if (theReq.getChanged()) {
				bRequirementChanged = true;
				theReq.setChanged(false);
			}
		}
		for (COptQuestOrRequirement theOrReq : optQuestDef.getOrRequirements()) {
			int numReqs = theOrReq.GetNumberOfRequirements();
			for (int ireq = 0; ireq < numReqs; ireq++) {
				COptQuestRequirement aReq = theOrReq.GetRequirementAt(ireq);
				if (aReq.getChanged()) {
					bRequirementChanged = true;
				}
			}
		}

		/*
		 * Check for any objective changes
		 */
		bObjectiveChanged = optQuestDef.getObjective().getChanged();

		boolean variablesOrConstraintsChanged = (bVarBoundsChanged || bConstraintBoundChanged || bRequirementChanged
				|| bConstraintRemoved || bStringConstraintChanged || bConstraintAdded);

		// With no change at all, the queues and managers are left untouched.
		if (!variablesOrConstraintsChanged && !bObjectiveChanged) {
			return;
		}

		// Constraint classification and linear setup are rebuilt only for bound, removal or
		// equation changes; an added constraint, a requirement change or an objective change alone
		// only triggers the rechecks below.
		if (bVarBoundsChanged || bConstraintBoundChanged || bConstraintRemoved || bStringConstraintChanged) {
			optQuestDef.initializeConstraintClassification();
			optQuestDef.initializeLinearConstraints();
		}

		optQuestDef.getQueueEvaluated().recheckSolutions();
		optQuestDef.getQueueUnevaluated().recheckSolutions();

		/*
		 * Reset any factories involved with the optimization
		 */
		optQuestDef.getSolutionFactory().recheckSolutions();
		// Passes false when only the objective changed.
		optQuestDef.resetSolutionManagers(variablesOrConstraintsChanged);
	}

	/**
	 * After generation stops, the loop keeps going until the evaluation manager allows a stop, so
	 * evaluations already handed out can finish; a user stop ends it at once.
	 */
	private boolean continueOptimizeLoop() throws COptQuestException {
		checkForEndOptimization();

		if (optQuestDef.userStoppedOptimization()) {
			return false;
		}

		if (optQuestDef.isStopSolutionGeneration()) {
			return !optQuestDef.getEvaluationManager().optQuestCanStop();
		}

		return true;
	}

	void setEvaluate(int numberOfParallelEvaluators) throws COptQuestException {
		// Accepts 1 to 5000 parallel evaluators, both ends included.
		if (numberOfParallelEvaluators < 1 || numberOfParallelEvaluators > 5000) {
			throw new COptQuestException(-11100);
		}

		optQuestDef.setNumParallelEvaluators(numberOfParallelEvaluators);
	}

	int getNumParallelEvaluators() {
		return optQuestDef.getNumParallelEvaluators();
	}

	void setLicenseID(int license) {
		licenseID = license;
		optQuestDef.setLicenseID(license);
	}

	void setRegressionAnalysis(boolean Value) {
		optQuestDef.searchParams.bREGRESSIONANALYSIS = Value;
	}

	void setGradientAnalysis(boolean Value) {
		optQuestDef.searchParams.bGRADIENTANALYSIS = Value;
	}

	void setObjPrecision(double precision) {
		optQuestDef.searchParams.STARTING_OBJECTIVE_PRECISION = precision;
	}

	void setStartingVarPrecision(double precision) {
		optQuestDef.searchParams.STARTING_VARIABLE_PRECISION = precision;
	}

	void setEndingVarPrecision(double precision) {
		optQuestDef.searchParams.ENDING_VARIABLE_PRECISION = precision;
	}

	void setCheckDup(boolean checkDup) {
		optQuestDef.searchParams.bDUPLICATESALLOWED = checkDup;
	}

	void setAutoStopByCycles(boolean stop) {
		optQuestDef.searchParams.bAUTOSTOPCYCLES = stop;
	}

	void setAutoStopByPercentImprovement(boolean stop) {
		optQuestDef.searchParams.bAUTOSTOPPERCENTIMPROVE = stop;
	}

	void setAutoStopCycles(int frequency) {
		optQuestDef.searchParams.AUTOSTOPCYCLES = frequency;
	}

	void setAutoStopNumberSolutions(int numberSolutions) {
		optQuestDef.searchParams.AUTOSTOPNUMSOLUTIONS = numberSolutions;
	}

	void setAutoStopPercentImprove(double percentImprove) {
		optQuestDef.searchParams.AUTOSTOPPERCENTIMPROVE = percentImprove;
	}

	void setHandleNonLinear(boolean onOff) {
		optQuestDef.searchParams.bHANDLE_NONLINEAR = onOff;
	}

	void setUserControlledVariableConstraint(boolean Value) {
		optQuestDef.isUserControlledVariableConstraint = Value;
	}

	void setRandomSeed(int seed) {
		optQuestDef.randomSeed = seed;
		// The number engine is rebuilt from the seed, so setting the same seed again restarts its
		// sequence.
		optQuestDef.numberEngine = new NumberEngine(seed);
	}

	boolean getRegressionAnalysis() {
		return optQuestDef.searchParams.bREGRESSIONANALYSIS;
	}

	boolean getGradientAnalysis() {
		return optQuestDef.searchParams.bGRADIENTANALYSIS;
	}

	double getObjPrecision() {
		return optQuestDef.searchParams.STARTING_OBJECTIVE_PRECISION;
	}

	double getStartingVarPrecision() {
		return optQuestDef.searchParams.STARTING_VARIABLE_PRECISION;
	}

	double getEndingVarPrecision() {
		return optQuestDef.searchParams.ENDING_VARIABLE_PRECISION;
	}

	boolean getCheckDup() {
		return optQuestDef.searchParams.bDUPLICATESALLOWED;
	}

	boolean isAutoStopByCycles() {
		return optQuestDef.searchParams.bAUTOSTOPCYCLES;
	}

	int getAutoStopCycles() {
		return optQuestDef.searchParams.AUTOSTOPCYCLES;
	}

	boolean isAutoStopByPercentImprovement() {
		return optQuestDef.searchParams.bAUTOSTOPPERCENTIMPROVE;
	}

	double getAutoStopPercentImprove() {
		return optQuestDef.searchParams.AUTOSTOPPERCENTIMPROVE;
	}

	int getAutoStopNumberSolutions() {
		return optQuestDef.searchParams.AUTOSTOPNUMSOLUTIONS;
	}

	boolean getHandleNonLinear() {
		return optQuestDef.searchParams.bHANDLE_NONLINEAR;
	}

	boolean getUserControlledVariableConstraint() {
		return optQuestDef.isUserControlledVariableConstraint;
	}

	int getTerminationReason() {
		return optQuestDef.getTerminationReason();
	}

	String getTerminationReasonString() {
		return getTerminationReasonString(optQuestDef.getTerminationReason());
	}

	private String getTerminationReasonString(int reason) {
		switch (reason) {
		case 0:
			return "The optimization has not been started.";
		case 1:
			return "The optimization is still running.";
		case 3:
			return "The optimization was solved using an Linear/Integer/Mixed Integer Program.";
		case 4:
			return "The optimization stopped due to the Auto Stop feature";
		case 5:
			return "All solutions have been generated.";
		case 6:
			return "The optimization stopped when the maximum number of iterations was reached.";
		case 7:
			return "The optimization stopped when the maximum time was reached.";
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
		default:
			return "Unknown termination reason.";
		}
	}

	/**
	 * Text for replication stop codes 0 to 3; this is separate from the optimization termination
	 * reasons above.
	 */
	static String GetReplicationTerminationReason(int reason) {
		switch (reason) {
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

	void setUseReplications(boolean Value) {
		optQuestDef.useReplications = Value;
	}

	boolean getUseReplications() {
		return optQuestDef.useReplications;
	}

	void setMinimumReplications(int minimum) {
		optQuestDef.getReplicationSettings().setMinimumReplications(minimum);
	}

	int getMinimumReplications() {
		return optQuestDef.getReplicationSettings().getMinimumReplications();
	}

	void setMaximumReplications(int maximum) {
		optQuestDef.getReplicationSettings().setMaximumReplications(maximum);
	}

	int getMaximumReplications() {
		return optQuestDef.getReplicationSettings().getMaximumReplications();
	}

	void setHeatMapMinimumReplications(int minimum) throws COptQuestException {
		optQuestDef.getReplicationSettings().setHeatMapMinimumReplications(minimum);
	}

	int getHeatMapMinimumReplications() throws COptQuestException {
		return optQuestDef.getReplicationSettings().getHeatMapMinimumReplications();
	}

	void setHeatMapMaximumReplications(int maximum) throws COptQuestException {
		optQuestDef.getReplicationSettings().setHeatMapMaximumReplications(maximum);
	}

	int getHeatMapMaximumReplications() {
		return optQuestDef.getReplicationSettings().getHeatMapMaximumReplications();
	}

	void setAdditionalReplicationsSolutions(int Value) throws COptQuestException {
		// Replications must be switched on first.
		if (!optQuestDef.useReplications) {
			throw new COptQuestException(-11092);
		}

		optQuestDef.getReplicationSettings().setReplicationSolutions(Value);
	}

	/**
	 * Checks that replications are on and that an evaluated solution exists at that iteration,
	 * throwing otherwise.
	 */
	void addAdditionalReplicationsSolution(int iteration) throws COptQuestException {
		if (!optQuestDef.useReplications) {
			throw new COptQuestException(-11092);
		}

		// Just a quick check to make sure the solution exists
		Solution sol = optQuestDef.getQueueEvaluated().getSolutionAtIteration(iteration);

		if (sol == null) {
			throw new COptQuestException(-13107);
		}
	}

	boolean isAdditionalReplicationsMode() {
		return optQuestDef.getReplicationSettings().runningMoreReplications();
	}

	void searchRestart() throws COptQuestException {
		optQuestDef.searchRestart();
	}

	void setAdditionalReplications(int MoreReplications) throws COptQuestException {
		if (!optQuestDef.useReplications) {
			throw new COptQuestException(-11092);
		}
		optQuestDef.getReplicationSettings().setNumAdditionalReplications(MoreReplications);
		if (logSetup != null) {
			logSetup.setAdditionalReplications(MoreReplications);
		}
	}

	void setAdditionalIterations(int MoreIterations) {
		add_MoreIterations = MoreIterations;
		if (logSetup != null) {
			logSetup.setAdditionalIterations(add_MoreIterations);
		}
	}

	void setAdditionalTime(int NumberOfSeconds) {
		add_MoreTime = NumberOfSeconds;
		if (logSetup != null) {
			logSetup.setAdditionalTime(add_MoreTime);
		}
	}

	/**
	 * Requested extra replications take priority over extra iterations or time. Any
	 * COptQuestException records reason 10 before it is rethrown.
	 */
	void optimizeAdditional() throws COptQuestException {
		try {
			if (logSetup != null) {
				logSetup.AppendToLog();
				logSetup.optimizeAdditional();
			}

			checkForSolutionSizeChange();

			if (optQuestDef.getReplicationSettings().getNumAdditionalReplications() > 0) {
				initializeMoreReplications();

				optimizeLoop();
			}
			else {
				initializeMoreSolutions();

				optimizeLoop();
			}

			completeOptimize();
		}
		catch (COptQuestException oqex) {
			optQuestDef.setTerminationReason(10);
			throw oqex;
		}
	}

	void continueOptimize() throws COptQuestException {
		try {
			if (logSetup != null) {
				logSetup.continueOptimize();
			}

			// The model must still match the size of the stored solutions before the previous run
			// is resumed.
			checkForSolutionSizeChange();

			initializeOptimizeContinue();

			optimizeLoop();
			completeOptimize();
		} catch (COptQuestException oqex) {
			optQuestDef.setTerminationReason(10);
			throw oqex;
		}
	}

	/**
	 * Before a run is extended, the best stored solution must have the same number of variables
	 * and requirements as the current model; adding either between runs makes this throw. Nothing
	 * is checked if no best solution exists.
	 */
	private void checkForSolutionSizeChange() throws COptQuestException {
		if (optQuestDef.getBestSolution() == null) {
			return;
		}

		Solution aSol = optQuestDef.getBestSolution();
		if (aSol != null) {

			if (aSol.getVarValueLength() != optQuestDef.getNumberOfVariables()) {
				throw new COptQuestException(-11072);
			}
			if (aSol.getNumberOfRequirements() != optQuestDef.getRequirements().size()) {
				throw new COptQuestException(-11073);
			}
		}
	}

	void setUsePortfolioAlgorithms(boolean Value) {
		optQuestDef.searchParams.bPORTFOLIOALGORITHMS = Value;
	}

	void addObjectiveFunction(COptQuestObjectiveFunction objectiveFunction) throws COptQuestException {
		if (optQuestDef.getObjective() != null) {
			throw new COptQuestException(-11044);
		}
		optQuestDef.setObjective(objectiveFunction);
		userModel.setObjective(objectiveFunction);
		objectiveFunction.setDefinition(optQuestDef);
	}

	/**
	 * A second call replaces the earlier logger without closing it.
	 */
	void logSetup(String logFilePath) throws IOException {
		logSetup = new LogSetup(optQuestDef, logFilePath);
	}

	void closeLogSetupFile() {
		if (logSetup != null) {
			logSetup.endLogging();
		}
	}

	void logSolutions(String logFilePath) throws IOException {
		optQuestDef.logSolution = new LogSolution(optQuestDef, logFilePath);
	}

	void closeSolutionLog() {
		if (optQuestDef.logSolution != null) {
			optQuestDef.logSolution.closeSolutionLog();
		}
	}

	private boolean validateSearchParameters() throws COptQuestException {
		try {
			optQuestDef.searchParams.validateSearchParameters();
		} catch (COptQuestException oqex) {
			throw oqex;
		}
		return true;
	}

	/**
	 * Counts variables that are instances of the given class, subclasses included.
	 */
	int testGetNumberOfVariables(Class<?> variableClass) {
		int num = 0;
		for (COptQuestVariable var : optQuestDef.getAllVariables()) {
			if (variableClass.isInstance(var)) {
				num++;
			}
		}
		return num;
	}

	int testGetNumberOfConstraints(Class<?> constraintClass) {
		int num = 0;
		for (int v = 0; v < optQuestDef.getNumberOfConstraints(); v++) {
			if (constraintClass.isInstance(optQuestDef.getConstraint(v))) {
				num++;
			}
		}
		return num;
	}

	int testGetNumberOfRequirements(Class<?> requirementClass) {
		int num = 0;
		for (int v = 0; v < optQuestDef.getRequirements().size(); v++) {
			if (requirementClass.isInstance(optQuestDef.getRequirements().get(v))) {
				num++;
			}
		}
		return num;
	}

	/**
	 * Names are matched exactly, case included, unlike the case-insensitive duplicate check in
	 * addVariable. The first match wins, and null is returned if there is none.
	 */
	COptQuestVariable getVariable(String Name) {
		for (COptQuestVariable var : optQuestDef.getAllVariables()) {
			if (var.GetName().equals(Name)) {
				return var;
			}
		}
		return null;
	}

	COptQuestRequirement getRequirement(String Name) {
		for (COptQuestRequirement req : optQuestDef.getRequirements()) {
			if (req.GetName().equals(Name)) {
				return req;
			}
		}
		return null;
	}

	/**
	 * A new list of every variable except OrVariable instances; changing the list does not affect
	 * the definition.
	 */
	ArrayList<COptQuestVariable> getVariables() {
		ArrayList<COptQuestVariable> newList = new ArrayList<COptQuestVariable>();
		for (COptQuestVariable var : optQuestDef.getAllVariables()) {
			if (!(var instanceof OrVariable)) {
				newList.add(var);
			}
		}
		return newList;
	}

	int getNumberOfStringConstraints() {
		return optQuestDef.constraintStrings.size();
	}

	/**
	 * Returns null for an index past the end.
	 */
	COptQuestStringConstraint getStringConstraint(int index) {
		if (index >= optQuestDef.constraintStrings.size()) {
			return null;
		}
		return optQuestDef.constraintStrings.get(index);
	}

	COptQuestSolution getBestSolution() {
		return getNthBestSolution(1);
	}

	COptQuestSolution testGetWorstSolution() {
		if (optQuestDef.getWorstSolution() == null) {
			return null;
		}
		return new COptQuestSolution(optQuestDef.getWorstSolution());
	}

	/**
	 * Returns null before any iteration has run, or when nth is outside 1 to the evaluated count.
	 * Otherwise the queue's Solution is wrapped in a new COptQuestSolution.
	 */
	COptQuestSolution getNthBestSolution(int nth) {
		if (optQuestDef.currentIteration <= 0) {
			return null;
		}
		if (nth > optQuestDef.getQueueEvaluated().getEvaluatedSolutionCount() || nth < 1) {
			return null;
		}

		Solution nthBest = optQuestDef.getQueueEvaluated().getNthBestSolution(nth);
		if (nthBest == null) {
			return null;
		}
		return new COptQuestSolution(nthBest);

	}

	/**
	 * A missing iteration is turned into an exception and then into null, so callers only ever see
	 * null.
	 */
	COptQuestSolution getIterationSolution(int iteration) {
		try {
			Solution sol = optQuestDef.getQueueEvaluated().getSolutionAtIteration(iteration);
			if (sol == null) {
				throw new COptQuestException(-12001);
			}
			return new COptQuestSolution(sol);
		} catch (COptQuestException oqex) {
			return null;
		}
	}

	int getNumberOfFeasibleSolutions() {
		int count = optQuestDef.getQueueEvaluated().getNumberOfFeasibleSolutions();
		return count;
	}

	int getNumberOfInfeasibleSolutions() {
		int count = optQuestDef.getQueueEvaluated().getNumberOfInfeasibleSolutions();
		return count;
	}

	int getNumberOfRejectedSolutions() {
		int count = optQuestDef.getQueueEvaluated().getNumberOfRejectedSolutions();
		return count;
	}

	/**
	 * True only when each variable is a permutation, enumeration, discrete or Or variable, is
	 * zero-one, or is restricted to its bounds. A model with no variables also gives true.
	 */
	boolean isEnumerable() {
		for (COptQuestVariable theVar : optQuestDef.getAllVariables()) {
			if ((theVar instanceof COptQuestPermutationVariable)
					|| (theVar instanceof COptQuestEnumerationVariable) || theVar.isZeroOne()
					|| (theVar instanceof COptQuestDiscreteVariable) || theVar.isRestrictedToBounds()
					|| (theVar instanceof OrVariable)) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns -1 in release builds or when the factory cannot enumerate.
	 */
	int testGetNumberOfDiscreteSolutions() {
		if (OptQuestDefinition.isRelease) {
			return -1;
		}
		if (!optQuestDef.getSolutionFactory().canEnumerate()) {
			return -1;
		}
		return optQuestDef.getNumberOfDiscreteSolutions();
	}

	/**
	 * Builds a solution from each variable's current suggested value, as set by
	 * addSuggestedSolution or by the variable itself.
	 */
	COptQuestSolution createSolution() throws COptQuestException {
		Solution theSol = new Solution(optQuestDef);

		for (COptQuestVariable theVar : optQuestDef.getAllVariables()) {
			theSol.setVariableValue(theVar, theVar.GetSuggestedValue());
		}

		return new COptQuestSolution(theSol);
	}

	COptQuestSolutionSet createSolutionSet() {
		COptQuestSolutionSet theSet = new COptQuestSolutionSet(optQuestDef);
		return theSet;
	}

	/**
	 * Gives an empty list when the objective is not a frontier multi-objective.
	 */
	ArrayList<COptQuestSolution> getPatternFrontier() {
		if (optQuestDef.getObjective() instanceof COptQuestFrontierMultiObjective) {
			return ((COptQuestFrontierMultiObjective) optQuestDef.getObjective()).getPatternFrontier();
		}
		return new ArrayList<COptQuestSolution>();
	}

	ArrayList<COptQuestSolution> getPatternFrontier(COptQuestSingleObjective obj) throws COptQuestException {
		if (optQuestDef.getObjective() instanceof COptQuestFrontierMultiObjective) {
			return ((COptQuestFrontierMultiObjective) optQuestDef.getObjective()).getPatternFrontier(obj);
		}
		throw new COptQuestException(-11045);
	}

	void stopOnSuccessfulMILP(boolean stop) {
		optQuestDef.stopOnSuccessfulLP = stop;
	}

	void setUseInfeasibilityIndex(boolean use) {
		optQuestDef.setUseInfeasibilityIndex(use);
	}

	boolean getUseInfeasibilityIndex() {
		return optQuestDef.isUseInfeasibilityIndex();
	}

	/**
	 * Ignored in release builds.
	 */
	void setUseMinimizeError(boolean use) {
		if (OptQuestDefinition.isRelease) {
			return;
		}
		optQuestDef.minimizeError = use;
	}

	InternalStats testGetInternalStats() {
		optQuestDef.hashMapAnalysis();
		return optQuestDef.internalStats;
	}

	void useEnglishOnly(boolean onOff) {
		optQuestDef.isEnglishOnly = onOff;
	}

	/**
	 * Checks the mapping flags in a fixed order, so the first one set decides the label, and MIP
	 * is the fallback.
	 */
	String testGetMappingType() {
		if (OptQuestDefinition.isRelease) {
			return "";
		}
		if (!optQuestDef.hasConstraints()) {
			return "None";
		}

		if (optQuestDef.useMPICKNMapping) {
			return "M pick N";
		}

		if (optQuestDef.useSelectionMapping) {
			return "Selection";
		}

		if (optQuestDef.isResourceMappingOK) {
			return "Resource";
		}

		if (optQuestDef.useTabuMapping) {
			return "Tabu";
		}

		return "MIP";
	}

	boolean testIsPureBinary() {
		return optQuestDef.isPureBinary;
	}

	/**
	 * Estimates the bytes one solution takes. For 10 variables, 2 requirements and a single
	 * objective: 16 + 80 + 80 + 16 + 16 + 8 + 8 = 224. A frontier with 3 objectives adds 48 for
	 * statistics and 3 for phase information, giving 275.
	 */
	int getApproxSolutionSize()
	{
		int size = 0;
		int DOUBLE_SIZE = 8; // Primitive doubles take up 8 bytes
		int INT_SIZE = 4; // Primitive ints take up 4 bytes
		int REFERENCE_SIZE = 8; // Heap references take up 8 bytes

		/*
		 * Solution's properties which do not grow as the number of variables
		 * increases or the objectives are computed
		 */
		size += 2 * DOUBLE_SIZE; // 2 doubles
		size += optQuestDef.getNumberOfVariables() * DOUBLE_SIZE; // Variable
																	// values
		size += optQuestDef.getNumberOfVariables() * DOUBLE_SIZE; // Variable
																	// Rounded
																	// values
		size += optQuestDef.getRequirements().size() * DOUBLE_SIZE; // Requirement
																	// values

		size += (2 * INT_SIZE) + REFERENCE_SIZE; // replications related stuff
		if (optQuestDef.getObjective() != null && optQuestDef.isFrontierMultiObjective()) {
			/*
			 * Solution's properties which grow as the number of variables
			 * increases or the objectives are evaluated
			 */
			size += 2 * INT_SIZE + 5 * DOUBLE_SIZE; // Internally used replicated
												// objective statistics values
			size += (((COptQuestFrontierMultiObjective) optQuestDef.getObjective()).GetObjectiveCount()); // Phase
																											// Information
		}
		size += REFERENCE_SIZE;// Simulation score hash map reference

		size += REFERENCE_SIZE;// Behavior structure reference

		return size;
	}
	
	/**
	 * Returns the estimated lower and upper number of iterations to run.
	 */
	List<Integer> getEstimatedIterations() throws COptQuestException {

		if (optQuestDef.getObjective() == null) {
			throw new COptQuestException(-11045);
		}
		// Both bounds grow linearly with the variable count, with steeper slopes at 40 and at 200
		// variables, and are then scaled by nObj(nObj-1)/2 + nObj.
		int nVars = optQuestDef.getNumberOfVariables();
		if (nVars < 1) {
			throw new COptQuestException(-11071);
		}
		int nObj = 1;
		if (optQuestDef.isFrontierMultiObjective()) {
			nObj = ((COptQuestFrontierMultiObjective) optQuestDef.getObjective()).GetObjectiveCount();
		}
		double lowerBound = 0.0;
		double upperBound = 0.0;

		// For 50 variables and 2 objectives: lower 120 + 150 = 270 and upper 170 + 250 = 420;
		// times 3 gives 810 and 1260; adding 100 and 200 gives 910 and 1460.
		if (nVars < 40) {
			lowerBound = 50 + 1.7 * nVars;
			upperBound = 50 + 3.0 * nVars;
		} else if (nVars < 200) {
			lowerBound = 120 + 3.0 * nVars;
			upperBound = 170 + 5.0 * nVars;
		} else {
			lowerBound = 720 + 6.0 * nVars;
			upperBound = 1170 + 8.0 * nVars;
		}
		double objFactor = (double) (nObj * (nObj - 1)) / 2.0 + (double) nObj;
		lowerBound *= objFactor;
		upperBound *= objFactor;

		lowerBound += 100 * (nObj - 1);
		upperBound += 200 * (nObj - 1);
		List<Integer> ret = new ArrayList<Integer>(2);
		
		// Round up to two significant digits
		int digits = (int)Math.log10(lowerBound);
		if (digits > 1) {
			lowerBound /= Math.pow(10, digits - 1);
			lowerBound = Math.ceil(lowerBound);
			lowerBound *= Math.pow(10, digits - 1);
		}
		
		
		ret.add((int) lowerBound);
		
		digits = (int)Math.log10(upperBound);
		if (digits > 1) {
			upperBound /= Math.pow(10, digits - 1);
			upperBound = Math.ceil(upperBound);
			upperBound *= Math.pow(10, digits - 1);
			// The cap at DEFAULT_MAX_ITERATIONS is applied only inside this rounding branch.
			upperBound = Math.min(OptQuestDefinition.DEFAULT_MAX_ITERATIONS, upperBound);
		}
		
		ret.add((int) upperBound);
	
		return ret;

	}

	/**
	 * Returns estimated number of evaluators to use
	 */
	Integer getEstimatedParallelEvaluators() throws COptQuestException {
		if (optQuestDef.getObjective() == null) {
			throw new COptQuestException(-11045);
		}
		int nVars = optQuestDef.getNumberOfVariables();
		if (nVars < 1) {
			throw new COptQuestException(-11071);
		}
		int nObj = 1;
		if (optQuestDef.isFrontierMultiObjective()) {
			nObj = ((COptQuestFrontierMultiObjective) optQuestDef.getObjective()).GetObjectiveCount();
		}

		// Starts from 20 and doubles if any counted variable is binary, doubles again if all of
		// them are, then multiplies by the objective count. User-controlled variables are not
		// counted. For example, 10 variables with 4 binary give 40, all binary give 80, and all
		// binary with 2 objectives give 160.
		int ret = 20;
		int varCt = 0;
		int varBinCt = 0;
		for(COptQuestVariable var: optQuestDef.getAllVariables()) {
			if(var instanceof COptQuestUserControlledVariable)
				continue;
			varCt++;
			if(var.isZeroOne()) {
				varBinCt++;
			}
		}

		if (varBinCt > 0)
			ret *= 2;
		if (varBinCt == varCt)
			ret *= 2;
		ret *= nObj;

		return ret;
	}



	/**
	 * The setting only holds until setRepeatableEvaluations is called, which sets kriging to the
	 * opposite of its own argument.
	 */
	void useKrigGenerator(boolean onOff) {
		if(optQuestDef.isRunRepeatableParallel())
			// Kriging stays off for repeatable parallel evaluations
			optQuestDef.searchParams.bKRIG_GENERATOR = false;
		else
			optQuestDef.searchParams.bKRIG_GENERATOR = onOff;
	}

	void setReplicationBatchSize(int batchSize) {
		optQuestDef.getReplicationSettings().setReplicationBatchSize(batchSize);
		// Setting a batch size also switches to serial replications.
		setRunSerialReplications(true);
	}
}
