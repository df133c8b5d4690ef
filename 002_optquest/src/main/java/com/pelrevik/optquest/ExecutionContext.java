/*
 * Holds the whole state of one optimization run: the model (variables, constraints, OR
 * constraints, requirements, string constraints, objective), index arrays derived from it, the
 * slots that hand candidate solutions out for evaluation, best and worst tracking, and the
 * multi-objective frontier. Setup goes through expandStringConstraints,
 * addExclusiveRangeConstraints, addOrConstraintVariables and prepare, which splits constraints,
 * numbers them, may run a feasibility mapper, then snapshots bounds and classifies variables into
 * index arrays. During the search, solutions move from the unevaluatedSolutions queue into
 * SolutionSlot entries through the nextXxxSlot methods, and back through rejectSolution or
 * returnPendingSolutions. For multi-objective models, addToFrontier keeps solutionPool
 * non-dominated, and assignObjectiveRanks and advanceFrontierObjective choose an adjacent pair of
 * frontier solutions to steer the metaheuristic trackers.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * One instance per run; it passes itself to the helpers it constructs (RankAndSelect, Sampler,
 * ConstraintSplitter, PointGenerator, NetlipInitializer, SolutionArchive), so they all work on
 * this same state.
 */
class ExecutionContext
{
  /**
   * One evaluation slot identified by a caller-chosen index. Status 0 means free: the nextXxxSlot
   * methods only fill status-0 slots and then set status to 1, and findAcceptedSlot looks for
   * status 2. Rank holds the evaluation number or solution id stamped on hand-out, and count is
   * the hand-out count used for replications.
   */
  private class SolutionSlot
  {
    int index = -1;
    int rank = -1;
    int count = -1;
    Evaluation solution = null;
    int status = 0;
    boolean flag = false;
  }

  static String version = "6.6.1.0";
  static boolean checkEnabled = true;
  /**
   * checked and feasible cache checkVariables; both are private and set only there, so the first
   * answer is kept for the life of the context.
   */
  private boolean checked = false;
  private boolean feasible = false;
  /**
   * classified and linearOnly cache isLinearSimple in the same way; nothing in this class clears
   * classified, resetState included.
   */
  private boolean classified = false;
  private boolean linearOnly = false;
  /**
   * Makes the very first isBetter call return true whatever it compares, so the first solution
   * passed to updateBest becomes the best.
   */
  private boolean firstEvaluation = true;
  /**
   * Rows follow the fractions array and columns follow the objectives; an entry is set once that
   * fraction's target has been tried for that objective in assignObjectiveRanks.
   */
  boolean[][] tabuMatrix = (boolean[][])null;

  /**
   * Multipliers on objMax + objMin that form the target values in assignObjectiveRanks; with
   * objMin 2 and objMax 10, fraction 0.5 gives target 6 and 0.75 gives 9. The array length fixes
   * the number of tabuMatrix rows.
   */
  double[] fractions = { 0.5D, 0.75D, 0.25D, 0.625D, 0.375D, 0.875D, 1.25D };
  /**
   * Countdown used by advanceFrontierObjective: startFrontierSearch sets it to 1 so the next call
   * advances at once, and each advance resets it to 10.
   */
  int restartCounter = 1;
  boolean frontierRestart = false;
  /**
   * Per-objective weights for getFrontierDistance, filled with equal shares 1/n by
   * advanceFrontierObjective; null until then.
   */
  double[] weights = null;
  /**
   * Objective currently in focus in the frontier phases, -1 for none; advanceFrontierObjective
   * increments it and takes it modulo the objective count.
   */
  int frontierIndex = -1;
  /**
   * When both solutions are infeasible, isBetter compares their infeasibility instead of their
   * objective values if this is set.
   */
  boolean useSecondaryKey = false;

  ArrayList<COptQuestSelectionGroup> selectionGroups = new ArrayList();

  ArrayList<COptQuestPermutationGroup> permutationGroups = new ArrayList();

  ArrayList<COptQuestVariable> variables = new ArrayList();

  /**
   * Snapshots of each variable's bounds, indexed by position in variables; updateBounds refreshes
   * them.
   */
  double[] lowerBounds = null;
  double[] upperBounds = null;

  /**
   * The index arrays below hold positions into variables and are built by classifyVariables; a
   * category with no members leaves its field untouched (null on first use), so callers must
   * expect null rather than an empty array.
   */
  int[] mixedIndices = null;
  int[] continuousIndices = null;
  int[] projectIndices = null;
  int[] penaltyIndices = null;
  int[] searchIndices = null;
  int[] designIndices = null;
  int[] userControlledIndices = null;
  int[] enumerationIndices = null;
  int[] realIndices = null;
  Sampler phaseRunner = null;

  ArrayList<COptQuestConstraint> constraints = new ArrayList();
  /**
   * Either the same list object as constraints or, after splitConstraints, reducedConstraints;
   * every constraint accessor reads through it.
   */
  private ArrayList<COptQuestConstraint> activeConstraints;
  private ArrayList<COptQuestConstraint> reducedConstraints = null;
  /**
   * Filled only by splitConstraints; addConstraint and removeInactiveConstraints drop it back to
   * null.
   */
  private ArrayList<COptQuestConstraint> auxConstraints = null;

  ArrayList<COptQuestCompoundConstraint> compoundConstraints = new ArrayList();
  ArrayList<COptQuestRequirement> requirements = new ArrayList();
  ArrayList<COptQuestOrRequirement> orRequirements = new ArrayList();
  ArrayList<COptQuestStringConstraint> stringConstraints = new ArrayList();

  COptQuestObjective objective = null;

  /**
   * solutionPool is the current non-dominated set kept by addToFrontier. frontierSolutions is the
   * pair picked by assignObjectiveRanks. tabuFirst and tabuSecond are parallel lists of recently
   * picked pairs, where entry k of each forms one pair.
   */
  ArrayList<Evaluation> candidates = new ArrayList();
  ArrayList<Evaluation> solutionPool = new ArrayList();
  ArrayList<Evaluation> frontierSolutions = new ArrayList();
  ArrayList<Evaluation> tabuFirst = new ArrayList();
  ArrayList<Evaluation> tabuSecond = new ArrayList();
  /**
   * Per-objective minimum and maximum over solutionPool, computed in assignObjectiveRanks and used
   * as normalization by withinObjectiveLimits and getFrontierDistance.
   */
  double[] objMin;
  double[] objMax;
  /**
   * Cache flag for objRanges, which isNonDominated rebuilds when this is false; addToFrontier
   * clears it whenever the pool changes.
   */
  boolean frontierBoundsReady = false;
  ArrayList<Double[]> objRanges = new ArrayList();
  COptQuestDiscountRateVariable discountRateVariable;
  boolean limitsChecked = false;
  boolean pendingCheck = false;

  /**
   * Used as the capacity of distanceMapper in createSolutionStores.
   */
  int maxIterations = 10000;
  /**
   * checkLimits requires 1 to 500 unless relaxedLimit is set; getTargetSolutionCount substitutes
   * the default when this is zero or less.
   */
  int targetSolutions = 0;
  int bestIndex = -1;
  boolean restartPending = false;
  boolean ready = true;
  /**
   * Queue of generated but not yet evaluated solutions that feeds nextUnevaluatedSlot and receives
   * returned ones through putBack.
   */
  SolutionReport unevaluatedSolutions = null;
  /**
   * Store of evaluated and rejected solutions, sized to maxIterations.
   */
  EvaluatedSolutionManager distanceMapper = null;
  SolutionCache endingEvaluator = null;
  PointGenerator solutionMapper = null;
  /**
   * Maintained by updateBest; both stay null until the first updateBest call.
   */
  Evaluation bestSolution = null;
  Evaluation worstSolution = null;
  Evaluation incumbent = null;
  int frontierStep = -1;
  int bestSolutionIndex = -1;
  int enumerationCount = -1;
  /**
   * Copied from REFSET_ENDING_SIZE in the constructor, so later changes to the parameters object
   * do not reach it.
   */
  int refSetSize;
  int seed = 13171191;
  RandomGenerator randomGenerator;
  boolean optionFlag = false;
  /**
   * Set by computeSearchParameters from the variable count and the target solution count.
   */
  int populationTarget = -1;
  boolean dominanceFlag = false;
  boolean allowWeights = false;
  boolean reuseSlots = false;
  boolean strictMode = false;
  boolean useFrontier = false;
  boolean singleObjective = false;
  boolean hasNeuralVariables = false;
  /**
   * Smallest upper-minus-lower range among the variables visited in computeSearchParameters.
   */
  double minVarRange = 0.0D;
  int iterationCounter = 0;
  boolean needsRecount = false;
  boolean reachedLimit = false;
  boolean solutionsCached = false;
  boolean dirtyFlag = false;
  int dirtyCount = 0;
  boolean hasLimit = false;
  double[][] coeffMatrix = (double[][])null;
  int[] indexBuffer = null;
  boolean useCache = false;
  int[] cacheIndices = null;
  int lastBestIndex = -1;
  /**
   * Cache for getEnumerationCount: -1 means not yet computed, and 2147483647 means the product
   * went over ENUM_MAX_TRUE. resetState puts it back to -1.
   */
  int enumerationTotal = -1;
  boolean hasInternalVariables = false;
  boolean mixedFlag = false;
  boolean permutationsPresent = false;
  boolean hasEnumerationDiscrete = false;
  boolean hasDesignVariables = false;
  boolean hasProjectVariables = false;
  boolean hasDiscreteVariables = false;
  boolean hasEnumerationVariables = false;
  boolean permutationOnly = false;
  int errorCode = 0;
  int versionCode = 0;
  boolean endingEnabled = false;

  LogWriter logWriter = null;
  SolutionLogger solutionLogger = null;

  int seedOne = 21212;
  int seedTwo = 12397;
  boolean countEvaluations = false;

  COptQuestSearchParameters searchParameters = new COptQuestSearchParameters();
  RankAndSelect searchFactory;
  COptQuestNNPredictor neuralPredictor;
  boolean skipPredictor = false;

  /**
   * Evaluation number stamped onto solutions as they are handed out; nextUnevaluatedSlot and
   * returnPendingSolutions lower it by one for each hand-out that does not happen or is undone.
   */
  int evaluationCount = -1;

  InternalStats internalStats = new InternalStats();
  SolutionCache ending = null;
  String note = null;
  boolean hasEquality = false;
  boolean selectionHeuristic = false;
  boolean pickNHeuristic = false;
  boolean tabuHeuristic = false;
  boolean singleObjectiveRule = false;
  int levelMin = -1;
  int levelMax = -1;
  boolean defaultOn = true;

  int[] sampleIndices = null;
  boolean[] visitedFlags = null;
  int seedThree = 38904;
  int[][][] tripleIndices = (int[][][])null;
  boolean[] mappedFlags = null;
  /**
   * Created on the first addSlot call; while it is null, findSlot returns null instead of
   * throwing.
   */
  private ArrayList<SolutionSlot> solutionSlots = null;
  private boolean hasInitialSolution = false;
  /**
   * Round-robin start point for the nextXxxSlot scans; addSlot resets it to 0, and a successful
   * hand-out leaves it on the slot just used.
   */
  private int slotCursor = -1;
  ArrayList<MetaHeuristic> objectiveTrackers = null;
  StatisticsCalculator sampler = null;
  SolutionArchive solutionArchive = null;
  boolean boundsDirty = false;
  boolean subsetDirty = false;
  boolean relaxedLimit = false;
  boolean greedyEnabled = false;
  boolean defaultPolicy = true;
  boolean resourceMapping = false;
  boolean allProjectVariables = false;
  LinearProgram resultStore = null;
  boolean limitedPredictor = false;
  PredictorManager objectiveMapper = null;
  COptQuestAnalysis analysis = null;
  COptQuestVariableAnalysis variableAnalysis = null;
  boolean analysisDone = false;
  /**
   * Budget markers read by isBudgetExceeded; the default -1 means no marker is set.
   */
  int lastVarIndex = -1;
  int lastConstraintIndex = -1;
  int lastPairIndex = -1;
  boolean legacyMode = false;
  ContextStatus statusHolder = new ContextStatus();

  /**
   * The random generator is seeded from the seed field as initialised above, so runs are
   * repeatable unless seed changes before construction. activeConstraints starts as an alias of
   * constraints, so constraints added later are visible through the accessors.
   */
  ExecutionContext(COptQuestSearchParameters paramCOptQuestSearchParameters)
  {
    int flowState = COptQuestException.flowState;
    this.searchParameters = paramCOptQuestSearchParameters;
    this.refSetSize = this.searchParameters.REFSET_ENDING_SIZE;
    this.searchFactory = new RankAndSelect(this);
    this.randomGenerator = new RandomGenerator(this.seed);
    this.activeConstraints = this.constraints;
    if (COptQuestVariable.verbose) {
      COptQuestException.flowState = flowState + 1;
    }
  }

  /**
   * Returns true only when every variable listed in searchIndices passes isSupportedVariable, so
   * one continuous non-degenerate variable makes it false. It needs searchIndices filled by
   * classifyVariables; if that array is null, the length read throws a NullPointerException.
   */
  boolean checkVariables()
  {
    if (this.checked) {
      return this.feasible;
    }
    this.checked = true;

    int j = this.searchIndices.length;
    for (int i = 0; i < j; i++)
    {
      COptQuestVariable localCOptQuestVariable = this.variables.get(this.searchIndices[i]);

      if (!isSupportedVariable(localCOptQuestVariable))
      {
        this.feasible = false;
        return false;
      }
    }

    this.feasible = true;
    return true;
  }

  /**
   * The instanceof tests run first, so isDegenerate is only asked of variables of other kinds; a
   * variable of no listed kind that is not degenerate is rejected.
   */
  boolean isSupportedVariable(COptQuestVariable paramCOptQuestVariable)
  {
    if (paramCOptQuestVariable instanceof COptQuestPermutationVariable) {
      return true;
    }
    if (paramCOptQuestVariable instanceof COptQuestEnumerationVariable) {
      return true;
    }
    if ((paramCOptQuestVariable instanceof COptQuestDiscreteVariable)) {
      return true;
    }
    if (paramCOptQuestVariable.isDegenerate()) {
      return true;
    }
    if ((paramCOptQuestVariable instanceof InternalVariable)) {
      return true;
    }
    return false;
  }

  /**
   * The flags read by these accessors are set to true by classifyVariables or
   * assignPermutationGroups.
   */
  boolean hasPermutations()
  {
    return this.permutationsPresent;
  }

  boolean hasEnumerationDiscrete()
  {
    return this.hasEnumerationDiscrete;
  }

  boolean hasEnumerationVariables()
  {
    return this.hasEnumerationVariables;
  }

  boolean hasDesignVariables()
  {
    return this.hasDesignVariables;
  }

  boolean hasProjectVariables()
  {
    return this.hasProjectVariables;
  }

  boolean hasDiscreteVariables()
  {
    return this.hasDiscreteVariables;
  }

  boolean hasRequirements()
  {
    if (this.requirements.size() > 0) {
      return true;
    }

    return false;
  }

  /**
   * True as soon as one requirement reports a variable count above zero; an empty requirement list
   * gives false.
   */
  boolean hasPositiveRequirement()
  {
    Iterator localIterator = this.requirements.iterator();
    while (localIterator.hasNext())
    {
      COptQuestRequirement localCOptQuestRequirement = (COptQuestRequirement)localIterator.next();

      if (localCOptQuestRequirement.getVariableCount() > 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * True if any string constraint reports IsVariable; false for an empty list.
   */
  boolean hasVariableStringConstraints()
  {
    Iterator localIterator = this.stringConstraints.iterator();
    while (localIterator.hasNext())
    {
      COptQuestStringConstraint localCOptQuestStringConstraint = (COptQuestStringConstraint)localIterator.next();

      if (localCOptQuestStringConstraint.IsVariable()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Linear-simple means no design variables, no permutations, no enumeration variables, no
   * variable string constraints, no requirements or OR requirements, OR constraints in the 0/1
   * bound shape, and a linear objective. The answer is computed once and then cached, so a call
   * made before the model is final fixes the answer for the rest of the run. The objective is only
   * asked last, so a null objective throws only when all other tests pass.
   */
  boolean isLinearSimple()
  {
    if (!this.classified) {
      if ((!hasDesignVariables()) && (!hasPermutations()) && (!hasEnumerationVariables()) && (!hasVariableStringConstraints()) && (this.requirements.size() <= 0) && (this.orRequirements.size() <= 0) && (orConstraintsAreBounds()) && (this.objective.IsLinear()))
      {
        this.linearOnly = true;
      }
      else {
        this.linearOnly = false;
        // With flowState non-zero, the model is treated as linear-simple even though the test
        // failed.
        if (COptQuestException.flowState != 0)
          this.linearOnly = true;
      }
      this.classified = true;
    }
    return this.linearOnly;
  }

  /**
   * Each compound constraint is cast to an OR constraint. Only OR constraints with exactly two
   * members are examined, and they pass when the first member reports isLowerIncluded, the first
   * right-hand side is within 1e-5 of 0 and the second within 1e-5 of 1. For example, an exclusive
   * range (0, 1) turned into "x <= 0 OR x >= 1" passes, while one built from (3, 7) fails. OR
   * constraints of any other size are not checked.
   */
  private boolean orConstraintsAreBounds() {
    if (this.compoundConstraints.size() <= 0) {
      return true;
    }

    for (int i = 0; i < this.compoundConstraints.size(); i++)
    {
      COptQuestOrConstraint localCOptQuestOrConstraint = (COptQuestOrConstraint)this.compoundConstraints.get(i);
      if (localCOptQuestOrConstraint.GetNumberOfConstraints() == 2)
      {
        COptQuestConstraint localCOptQuestConstraint1 = localCOptQuestOrConstraint.GetConstraintAt(0);

        COptQuestConstraint localCOptQuestConstraint2 = localCOptQuestOrConstraint.GetConstraintAt(1);
        if (!localCOptQuestConstraint1.isLowerIncluded())
        {
          return false;
        }
        if (!localCOptQuestConstraint1.isLowerIncluded())
          return false;
        if (!nearlyEqual(localCOptQuestConstraint1.GetRHS(), 0.0D)) {
          return false;
        }

        if (!nearlyEqual(localCOptQuestConstraint2.GetRHS(), 1.0D)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * A looser test than isLinearSimple: it only excludes design variables, permutations and a
   * non-linear objective, and ignores enumeration variables, requirements and OR constraints.
   */
  boolean canUseLinearSearch()
  {
    if (hasDesignVariables()) {
      return false;
    }
    if (hasPermutations()) {
      return false;
    }
    if (!this.objective.IsLinear()) {
      return false;
    }
    return true;
  }

  /**
   * Multiplies getBoundType over the search variables, skipping internal and permutation
   * variables. It returns -1 without caching when any remaining variable is neither discrete,
   * enumeration nor degenerate. For example, two discrete variables reporting 3 and 4 give 12; if
   * that passed ENUM_MAX_TRUE, the result would be cached as 2147483647. With permutations
   * present, the product is then multiplied by SolutionUtils.countEnumerations.
   */
  int getEnumerationCount()
  {
    if (this.enumerationTotal == -1)
    {
      long product = 1L;
      int k = this.searchIndices.length;
      for (int m = 0; m < k; m++)
      {
        COptQuestVariable localCOptQuestVariable = this.variables.get(this.searchIndices[m]);
        if ((!(localCOptQuestVariable instanceof InternalVariable)) && (!(localCOptQuestVariable instanceof COptQuestPermutationVariable)))
        {
          if ((!(localCOptQuestVariable instanceof COptQuestDiscreteVariable)) && (!(localCOptQuestVariable instanceof COptQuestEnumerationVariable)) && (!localCOptQuestVariable.isDegenerate()) && (!(localCOptQuestVariable instanceof InternalVariable)))
          {
            return -1;
          }
          // The running product is kept in a long and tested after each factor, so it is capped
          // before it can grow far past ENUM_MAX_TRUE.
          product *= (long)localCOptQuestVariable.getBoundType();
          if (product > this.searchParameters.ENUM_MAX_TRUE) {
            this.enumerationTotal = 2147483647;
            return this.enumerationTotal;
          }
        }
      }

      this.enumerationTotal = (int)product;
      if (this.enumerationTotal > this.searchParameters.ENUM_MAX_TRUE) {
        return this.enumerationTotal;
      }
      if (hasPermutations()) {
        int i = SolutionUtils.countEnumerations(this);
        if (i > this.searchParameters.ENUM_MAX_TRUE)
        {
          this.enumerationTotal = 2147483647;
          return this.enumerationTotal;
        }
        this.enumerationTotal *= i;
      }
    }
    return this.enumerationTotal;
  }

  int getVariableCount()
  {
    return this.variables.size();
  }

  /**
   * Counts every variable that is not an InternalVariable, so it excludes the helper variables
   * that addOrConstraintVariables appends.
   */
  int getNonPenaltyCount()
  {
    int i = 0;
    Iterator localIterator = this.variables.iterator();
    while (localIterator.hasNext())
    {
      COptQuestVariable localCOptQuestVariable = (COptQuestVariable)localIterator.next();
      if (!(localCOptQuestVariable instanceof InternalVariable)) {
        i++;
      }
    }
    return i;
  }

  /**
   * A single pass sorts each variable into scratch arrays sized to the full variable count, then
   * copies each non-empty category into a right-sized field. One variable can land in several
   * categories: a continuous variable goes into mixed, continuous and real, and also into
   * enumeration when it is an enumeration variable or degenerate. The has-flags are only ever set
   * to true here, never cleared. Variables added after this call, such as OR helper variables, are
   * missing from every array until it runs again.
   */
  void classifyVariables()
  {
    int mixedCount = 0;
    int continuousCount = 0;
    int projectCount = 0;
    int penaltyCount = 0;
    int searchCount = 0;
    int designCount = 0;
    int userControlledCount = 0;
    int enumerationCount = 0;
    int realCount = 0;
    int i6 = this.variables.size();
    int[] arrayOfInt1 = new int[i6];
    int[] arrayOfInt2 = new int[i6];
    int[] arrayOfInt3 = new int[i6];
    int[] arrayOfInt4 = new int[i6];
    int[] arrayOfInt5 = new int[i6];
    int[] arrayOfInt6 = new int[i6];
    int[] arrayOfInt7 = new int[i6];
    int[] arrayOfInt8 = new int[i6];
    int[] arrayOfInt9 = new int[i6];
    for (int i7 = 0; i7 < i6; i7++)
    {
      COptQuestVariable localCOptQuestVariable = this.variables.get(i7);
      // hasProjectVariables follows isBinary, not the project-variable type check used for
      // projectIndices further down.
      if (localCOptQuestVariable.isBinary())
      {
        this.hasProjectVariables = true;
      }

      if ((localCOptQuestVariable instanceof COptQuestEnumerationVariable)) {
        this.hasEnumerationVariables = true;
      }
      if ((localCOptQuestVariable instanceof COptQuestContinuousVariable))
      {
        arrayOfInt1[(mixedCount++)] = i7;

        arrayOfInt2[(continuousCount++)] = i7;

        arrayOfInt9[(realCount++)] = i7;

        if (((localCOptQuestVariable instanceof COptQuestEnumerationVariable)) || (localCOptQuestVariable.isDegenerate()))
        {
          arrayOfInt5[(enumerationCount++)] = i7;
        }
      }
      if ((localCOptQuestVariable instanceof COptQuestDiscreteVariable))
      {
        this.hasDiscreteVariables = true;

        arrayOfInt1[(mixedCount++)] = i7;

        arrayOfInt2[(continuousCount++)] = i7;

        arrayOfInt9[(realCount++)] = i7;
      }
      if ((localCOptQuestVariable instanceof InternalVariable))
      {
        this.hasInternalVariables = true;
        arrayOfInt1[(mixedCount++)] = i7;

        arrayOfInt8[(penaltyCount++)] = i7;
      }
      if ((localCOptQuestVariable instanceof COptQuestProjectVariable))
      {
        arrayOfInt6[(projectCount++)] = i7;
      }
      // Everything not user-controlled counts as a search variable, internal OR helper variables
      // included, which is what checkVariables and getEnumerationCount iterate over.
      if (!(localCOptQuestVariable instanceof COptQuestUserControlledVariable))
      {
        arrayOfInt3[(searchCount++)] = i7;
      }

      if ((localCOptQuestVariable instanceof COptQuestDesignVariable))
      {
        arrayOfInt4[(designCount++)] = i7;
      }

      if ((localCOptQuestVariable instanceof COptQuestUserControlledVariable))
      {
        arrayOfInt7[(userControlledCount++)] = i7;
      }
      if ((localCOptQuestVariable instanceof COptQuestPermutationVariable))
      {
        arrayOfInt9[(realCount++)] = i7;
      }
      if (((localCOptQuestVariable instanceof COptQuestDiscreteVariable)) || ((localCOptQuestVariable instanceof COptQuestPermutationVariable)))
      {
        arrayOfInt5[(enumerationCount++)] = i7;
      }
    }

    if (mixedCount > 0)
    {
      this.mixedIndices = new int[mixedCount];
      for (int i7 = 0; i7 < mixedCount; i7++)
      {
        this.mixedIndices[i7] = arrayOfInt1[i7];
      }
    }

    if (continuousCount > 0)
    {
      this.continuousIndices = new int[continuousCount];
      for (int i7 = 0; i7 < continuousCount; i7++)
      {
        this.continuousIndices[i7] = arrayOfInt2[i7];
      }
    }

    if (projectCount > 0)
    {
      this.projectIndices = new int[projectCount];
      for (int i7 = 0; i7 < projectCount; i7++)
      {
        this.projectIndices[i7] = arrayOfInt6[i7];
      }
    }

    if (penaltyCount > 0)
    {
      this.penaltyIndices = new int[penaltyCount];
      for (int i7 = 0; i7 < penaltyCount; i7++)
      {
        this.penaltyIndices[i7] = arrayOfInt8[i7];
      }
    }

    if (designCount > 0)
    {
      this.hasDesignVariables = true;
      this.designIndices = new int[designCount];
      for (int i7 = 0; i7 < designCount; i7++)
      {
        this.designIndices[i7] = arrayOfInt4[i7];
      }
    }

    if (searchCount > 0)
    {
      this.searchIndices = new int[searchCount];
      for (int i7 = 0; i7 < searchCount; i7++)
      {
        this.searchIndices[i7] = arrayOfInt3[i7];
      }
    }

    if (enumerationCount > 0)
    {
      this.enumerationIndices = new int[enumerationCount];
      for (int i7 = 0; i7 < enumerationCount; i7++)
      {
        this.enumerationIndices[i7] = arrayOfInt5[i7];
      }
    }

    if (realCount > 0)
    {
      this.realIndices = new int[realCount];
      for (int i7 = 0; i7 < realCount; i7++)
      {
        this.realIndices[i7] = arrayOfInt9[i7];
      }
    }

    if (userControlledCount > 0)
    {
      this.userControlledIndices = new int[userControlledCount];
      for (int i7 = 0; i7 < userControlledCount; i7++)
      {
        this.userControlledIndices[i7] = arrayOfInt7[i7];
      }
    }

    // Rebuilt on every classification, so it reflects the index arrays just written.
    this.phaseRunner = new Sampler(this, 9);
  }

  /**
   * The arrays are reallocated only when the variable count has changed, then refilled from each
   * variable's current bounds. It must run again after variables are appended or their bounds
   * change, since both arrays are indexed by position in variables.
   */
  void updateBounds()
  {
    int j = this.variables.size();
    if (this.lowerBounds == null)
    {
      this.lowerBounds = new double[j];
      this.upperBounds = new double[j];
    }
    else if (this.lowerBounds.length != j)
    {
      this.lowerBounds = new double[j];
      this.upperBounds = new double[j];
    }

    for (int k = 0; k < j; k++) {
      COptQuestVariable localCOptQuestVariable = this.variables.get(k);

      this.lowerBounds[k] = localCOptQuestVariable.GetLowerBound();
      this.upperBounds[k] = localCOptQuestVariable.GetUpperBound();
    }
  }

  /**
   * Two solutions with different signatures are never similar. Otherwise each variable is compared
   * through withinTolerance on its bound range. User-controlled and internal variables are
   * skipped, and so are paired variables while flowState is zero. The first variable that differs
   * too much returns false.
   */
  boolean isSimilar(Evaluation paramEvaluation1, Evaluation paramEvaluation2, double paramDouble)
    throws COptQuestException
  {
    int flowState = COptQuestException.flowState;
    if (paramEvaluation1.getSignature() != paramEvaluation2.getSignature()) {
      return false;
    }
    for (int k = 0; k < this.variables.size(); k++)
    {
      COptQuestVariable localCOptQuestVariable = this.variables.get(k);
      if ((!(localCOptQuestVariable instanceof COptQuestUserControlledVariable)) && (!(localCOptQuestVariable instanceof InternalVariable)) && ((!(localCOptQuestVariable instanceof PairedVariable)) || (flowState != 0)) && (!withinTolerance(localCOptQuestVariable.GetUpperBound() - localCOptQuestVariable.GetLowerBound(), paramEvaluation1.getVariableValue(localCOptQuestVariable), paramEvaluation2.getVariableValue(localCOptQuestVariable), paramDouble)))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * The test is relative to the variable's range: the solutions are similar when |a - b| <
   * tolerance * range. With range 200 and tolerance 0.01 the limit is 2, so 10 and 11.5 match
   * while 10 and 12 do not, because the test is strict. A zero or negative range is replaced by
   * 1e-5, so fixed variables must match almost exactly.
   */
  boolean withinTolerance(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4)
  {
    if (paramDouble1 <= 0.0D) {
      paramDouble1 = 0.00001D;
    }
    if (Math.abs(paramDouble2 - paramDouble3) >= paramDouble4 * paramDouble1) {
      return false;
    }
    return true;
  }

  /**
   * Counts ordinary constraints through activeConstraints and OR constraints separately;
   * requirements are not counted.
   */
  boolean hasAnyConstraints()
  {
    if (getConstraintCount() > 0) {
      return true;
    }
    if (getOrConstraintCount() > 0) {
      return true;
    }
    return false;
  }

  /**
   * After splitConstraints, this and the accessors below see the reduced list, not the full one.
   */
  int getConstraintCount()
  {
    return this.activeConstraints.size();
  }

  int getOrConstraintCount()
  {
    return this.compoundConstraints.size();
  }

  COptQuestConstraint getConstraintAt(int paramInt)
  {
    return this.activeConstraints.get(paramInt);
  }

  ArrayList<COptQuestConstraint> getConstraintList()
  {
    return this.activeConstraints;
  }

  /**
   * Zero both before any split and after the split results have been dropped.
   */
  int getAuxConstraintCount()
  {
    if (this.auxConstraints == null) {
      return 0;
    }

    return this.auxConstraints.size();
  }

  /**
   * Only valid after splitConstraints; while auxConstraints is null, the get call throws a
   * NullPointerException.
   */
  COptQuestConstraint getAuxConstraintAt(int paramInt)
  {
    return this.auxConstraints.get(paramInt);
  }

  /**
   * Adding a constraint discards any split results and points the active list back at the full
   * list, so a reduced view never misses the new constraint; the split has to be redone if it is
   * wanted.
   */
  void addConstraint(COptQuestConstraint paramCOptQuestConstraint)
  {
    this.auxConstraints = null;
    this.reducedConstraints = null;
    this.constraints.add(paramCOptQuestConstraint);
    this.activeConstraints = this.constraints;
  }

  /**
   * Membership and removal use equals. Success resets the active list to the full list, and an
   * absent constraint throws -1203.
   */
  boolean removeConstraint(COptQuestConstraint paramCOptQuestConstraint)
    throws COptQuestException
  {
    if (this.constraints.contains(paramCOptQuestConstraint))
    {
      this.constraints.remove(paramCOptQuestConstraint);
      this.activeConstraints = this.constraints;
      return true;
    }

    throw new COptQuestException(-1203, "The constraint you tried to remove is not in the optimization.");
  }

  /**
   * Removes each constraint the string constraint produced and stops with -1203 at the first one
   * not present. A string constraint that produced no constraints also ends in -1203, because i
   * stays 0.
   */
  boolean removeStringConstraint(COptQuestStringConstraint paramCOptQuestStringConstraint)
    throws COptQuestException
  {
    int i = 0;
    for (int j = 0; j < paramCOptQuestStringConstraint.getConstraintCount(); j++)
    {
      COptQuestConstraint localCOptQuestConstraint = paramCOptQuestStringConstraint.getConstraint(j);

      removeConstraint(localCOptQuestConstraint);
      i = 1;
    }
    if (i != 0)
    {
      return true;
    }

    throw new COptQuestException(-1203, "The constraint you tried to remove is not in the optimization.");
  }

  /**
   * Walks backwards so that removing an element does not shift entries not yet visited. Each
   * constraint whose isValid() returns true is removed, and the active list then points at the
   * full list again.
   */
  void removeInactiveConstraints()
  {
    this.auxConstraints = null;
    for (int i = this.constraints.size() - 1; i >= 0; i--)
    {
      COptQuestConstraint localCOptQuestConstraint = this.constraints.get(i);
      if (localCOptQuestConstraint.isValid())
      {
        this.constraints.remove(localCOptQuestConstraint);
      }
    }
    this.activeConstraints = this.constraints;
  }

  /**
   * The splitter reads the full list and fills fresh reduced and auxiliary lists; from then on the
   * reduced list is the active one.
   */
  void splitConstraints() throws COptQuestException
  {
    ConstraintSplitter localConstraintSplitter = new ConstraintSplitter(this);

    this.auxConstraints = new ArrayList();
    this.reducedConstraints = new ArrayList();
    localConstraintSplitter.split(this.constraints, this.reducedConstraints, this.auxConstraints);
    this.activeConstraints = this.reducedConstraints;
  }

  /**
   * Matches by reference, not equals, and returns -1 when the variable is not in the model.
   */
  int indexOfVariable(COptQuestVariable paramCOptQuestVariable)
  {
    for (int k = 0; k < this.variables.size(); k++)
    {
      if (paramCOptQuestVariable == this.variables.get(k)) {
        return k;
      }
    }
    return -1;
  }

  /**
   * Positions are given from 1 in the order the mode-1 sampler visits. Constraints are then
   * numbered from 1, and each OR constraint takes the next single number for all its members. For
   * example, three constraints get 1, 2 and 3, and two two-member OR constraints then get 4, 4 and
   * 5, 5.
   */
  void assignIndices()
  {
    Sampler localSampler = new Sampler(this, 1);

    localSampler.reset();
    int j = 1;
    while (localSampler.hasNext())
    {
      localSampler.next().setPosition(j++);
    }

    int k = getConstraintCount();
    int valueIndex = 1;
    for (int i = 0; i < k; i++)
    {
      getConstraintAt(i).setValueIndex(valueIndex++);
    }

    int m = this.compoundConstraints.size();
    for (int i = 0; i < m; i++)
    {
      COptQuestOrConstraint localCOptQuestOrConstraint = (COptQuestOrConstraint)this.compoundConstraints.get(i);

      int n = localCOptQuestOrConstraint.GetNumberOfConstraints();
      for (int i1 = 0; i1 < n; i1++)
      {
        // all members of one OR constraint share the same value index
        localCOptQuestOrConstraint.GetConstraintAt(i1).setValueIndex(valueIndex);
      }

      valueIndex++;
    }
  }

  /**
   * The order matters. The optional split comes first so that numbering covers the list that will
   * be active, and numbering comes before the mapper that uses it. The mapper runs only when there
   * is at least one constraint or OR constraint and either the model is linear-simple or the
   * selection heuristic is off; runMapper(true) throws -1201 when no feasible point exists. Bounds
   * and classification come last and use the final variable list.
   */
  void prepare()
    throws COptQuestException
  {
    if (this.searchParameters.reduceConstraints) {
      splitConstraints();
    }
    assignIndices();

    int i2 = getConstraintCount();
    int j = this.compoundConstraints.size();
    if (((i2 > 0) || (j > 0)) &&
      ((isLinearSimple()) || (!this.selectionHeuristic))) {
      runMapper(true);
      this.solutionMapper = new PointGenerator(this, "SolutionMapper");

      this.solutionMapper.initialize();
    }

    updateBounds();
    classifyVariables();
  }

  /**
   * The open interval (b - 1e-5, b + 1e-5): 0.999995 equals 1, but 1.00001 does not, because of
   * the strict comparison.
   */
  static boolean nearlyEqual(double paramDouble1, double paramDouble2)
  {
    if ((paramDouble2 - 0.00001D < paramDouble1) && (paramDouble1 < paramDouble2 + 0.00001D))
    {
      return true;
    }

    return false;
  }

  /**
   * Closed interval [b - tol, b + tol], unlike nearlyEqual's open interval with a fixed width.
   */
  static boolean inRange(double paramDouble1, double paramDouble2, double paramDouble3)
  {
    if ((paramDouble2 - paramDouble3 <= paramDouble1) && (paramDouble1 <= paramDouble2 + paramDouble3)) {
      return true;
    }

    return false;
  }

  /**
   * Returns null only when no slot list exists yet; if the list exists but has no slot with this
   * id, it throws -11100. Callers that test for null therefore only ever see null before the first
   * addSlot.
   */
  private SolutionSlot findSlot(int paramInt)
    throws COptQuestException
  {
    if (this.solutionSlots == null) {
      return null;
    }
    Iterator localIterator = this.solutionSlots.iterator();
    while (localIterator.hasNext())
    {
      SolutionSlot localSolutionSlot = (SolutionSlot)localIterator.next();
      if (localSolutionSlot.index == paramInt) {
        return localSolutionSlot;
      }
    }
    throw new COptQuestException(-11100);
  }

  boolean isDuplicate(Evaluation paramEvaluation, double paramDouble) throws COptQuestException
  {
    if (findDuplicate(paramEvaluation, paramDouble) != null) {
      return true;
    }

    return false;
  }

  /**
   * Returns null at once unless bDUPLICATESALLOWED is set, so duplicates are only searched for
   * when that flag is true. The candidate is normalized first, then compared only with slots in
   * status 1, those currently out for evaluation, and the first similar one is returned.
   */
  Evaluation findDuplicate(Evaluation paramEvaluation, double paramDouble) throws COptQuestException
  {
    if (!this.searchParameters.bDUPLICATESALLOWED) {
      return null;
    }

    if (this.solutionSlots == null) {
      return null;
    }

    paramEvaluation.normalize();

    Iterator localIterator = this.solutionSlots.iterator();
    while (localIterator.hasNext())
    {
      SolutionSlot localSolutionSlot = (SolutionSlot)localIterator.next();

      if ((localSolutionSlot.status == 1) && (isSimilar(localSolutionSlot.solution, paramEvaluation, paramDouble)))
      {
        return localSolutionSlot.solution;
      }
    }
    return null;
  }

  boolean hasInitialSolutionFlag() {
    return this.hasInitialSolution;
  }

  /**
   * While flowState is zero, a found slot is updated and the method returns; with no slot list at
   * all, it throws -11100.
   */
  void setSlotStatus(int paramInt1, int paramInt2) throws COptQuestException
  {
    SolutionSlot localSolutionSlot = findSlot(paramInt1);
    if (localSolutionSlot != null) {
      localSolutionSlot.status = paramInt2;
      if (COptQuestException.flowState == 0) {
        return;
      }
    }
    throw new COptQuestException(-11100);
  }

  /**
   * Needs the slot list to exist: findSlot returns null before the first addSlot, and reading flag
   * then throws a NullPointerException.
   */
  boolean getSlotFlag(int paramInt)
    throws COptQuestException
  {
    SolutionSlot localSolutionSlot = findSlot(paramInt);

    return localSolutionSlot.flag;
  }

  void setSlotFlag(int paramInt, boolean paramBoolean) throws COptQuestException
  {
    SolutionSlot localSolutionSlot = findSlot(paramInt);

    localSolutionSlot.flag = paramBoolean;
  }

  /**
   * Returns the id of the first slot in status 2, or -1; the slot list must already exist.
   */
  int findAcceptedSlot() {
    Iterator localIterator = this.solutionSlots.iterator();
    while (localIterator.hasNext())
    {
      SolutionSlot localSolutionSlot = (SolutionSlot)localIterator.next();
      if (localSolutionSlot.status == 2) {
        return localSolutionSlot.index;
      }
    }
    return -1;
  }

  /**
   * Matches by reference and returns the slot id, not the list position.
   */
  int indexOfSolution(Evaluation paramEvaluation) {
    Iterator localIterator = this.solutionSlots.iterator();
    while (localIterator.hasNext())
    {
      SolutionSlot localSolutionSlot = (SolutionSlot)localIterator.next();
      if (localSolutionSlot.solution == paramEvaluation) {
        return localSolutionSlot.index;
      }
    }
    return -1;
  }

  /**
   * Falls back to evaluationCount when there is no slot list, the slot is empty, or the id is
   * unknown, in which case findSlot's exception is caught here.
   */
  int getSlotRank(int paramInt) throws COptQuestException
  {
    try {
      SolutionSlot localSolutionSlot = findSlot(paramInt);

      if (localSolutionSlot == null) {
        return this.evaluationCount;
      }
      if (localSolutionSlot.solution == null) {
        return this.evaluationCount;
      }
      return localSolutionSlot.rank;
    } catch (COptQuestException localCOptQuestException) {
    }
    return this.evaluationCount;
  }

  /**
   * Clears every slot's data but keeps the slot ids, the list and the cursor, so the same set of
   * slots can be reused for a new phase.
   */
  void resetSlots()
  {
    if (this.solutionSlots == null)
      return;
    Iterator localIterator = this.solutionSlots.iterator();
    while (localIterator.hasNext())
    {
      SolutionSlot localSolutionSlot = (SolutionSlot)localIterator.next();

      localSolutionSlot.rank = -1;
      localSolutionSlot.count = -1;
      localSolutionSlot.status = 0;
      localSolutionSlot.solution = null;
      localSolutionSlot.flag = false;
    }
  }

  /**
   * True when every slot is free and, when evaluations are counted, no free slot still holds a
   * solution whose stats show zero pending; such a slot can still be reissued by nextReadySlot. A
   * missing slot list counts as done.
   */
  boolean allSlotsDone()
  {
    if (this.solutionSlots == null) {
      return true;
    }
    Iterator localIterator = this.solutionSlots.iterator();
    while (localIterator.hasNext())
    {
      SolutionSlot localSolutionSlot = (SolutionSlot)localIterator.next();

      if (localSolutionSlot.status != 0) {
        return false;
      }
      if ((this.countEvaluations) && (localSolutionSlot.solution != null) && (localSolutionSlot.solution.getStats().getPendingCount() == 0))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * With flowState zero, the scan skips free slots and busy slots whose solution id is below
   * targetSolutions, and returns true at the first busy slot whose id is at or above it. Without
   * slots, or with targetSolutions at 0 or less, the answer is false.
   */
  boolean hasPendingSlots()
  {
    int flowState = COptQuestException.flowState;
    if ((this.solutionSlots != null) && (this.targetSolutions > 0))
    {
      Iterator localIterator = this.solutionSlots.iterator();
      while (localIterator.hasNext())
      {
        SolutionSlot localSolutionSlot = (SolutionSlot)localIterator.next();

        if (((localSolutionSlot.status == 0) && (flowState == 0)) || (localSolutionSlot.solution.getId() < this.targetSolutions))
        {
          continue;
        }
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Creates a single slot with id 0 if none exist; id 0 does not set hasInitialSolution.
   */
  void ensureSlots()
  {
    if (this.solutionSlots == null)
      addSlot(0);
  }

  /**
   * A positive id marks that initial solutions exist. Every call resets the cursor to the first
   * slot. Ids are not checked for duplicates, and findSlot would return the first of two equal
   * ids.
   */
  void addSlot(int paramInt)
  {
    if (paramInt > 0) {
      this.hasInitialSolution = true;
    }
    this.slotCursor = 0;
    if (this.solutionSlots == null) {
      this.solutionSlots = new ArrayList();
    }
    SolutionSlot localSolutionSlot = new SolutionSlot();

    localSolutionSlot.index = paramInt;
    this.solutionSlots.add(localSolutionSlot);
  }

  /**
   * Returns right after removing, because continuing the same iterator after modifying the list
   * would throw a ConcurrentModificationException. An unknown id throws -11100.
   */
  void removeSlot(int paramInt) throws COptQuestException {
    Iterator localIterator = this.solutionSlots.iterator();
    while (localIterator.hasNext())
    {
      SolutionSlot localSolutionSlot = (SolutionSlot)localIterator.next();

      if (localSolutionSlot.index == paramInt) {
        this.solutionSlots.remove(localSolutionSlot);
        return;
      }
    }
    throw new COptQuestException(-11100);
  }

  /**
   * Can return null for a slot that has not been filled; throws -11100 when no slot list exists.
   */
  Evaluation getSlotSolution(int paramInt)
    throws COptQuestException
  {
    SolutionSlot localSolutionSlot = findSlot(paramInt);
    if (localSolutionSlot != null) {
      return localSolutionSlot.solution;
    }

    throw new COptQuestException(-11100);
  }

  int getSlotCounter(int paramInt) throws COptQuestException {
    SolutionSlot localSolutionSlot = findSlot(paramInt);

    return localSolutionSlot.count;
  }

  /**
   * Takes the next queued solution for the first free slot found, scanning from the cursor to the
   * end and then from the start. The solution and the slot rank are stamped with evaluationCount,
   * and the cursor is left on that slot. For example, with slots 0, 1 and 2, the cursor at 1, slot
   * 1 busy and slot 2 free, slot 2 is used and the cursor moves to 2; the next call finds 2 busy
   * and wraps to 0. When nothing is free, evaluationCount drops by one and -1 is returned.
   */
  int nextUnevaluatedSlot()
    throws COptQuestException
  {
    // search from the cursor to the end, then wrap around to the start
    for (int j = this.slotCursor; j < this.solutionSlots.size(); j++)
    {
      SolutionSlot localSolutionSlot = this.solutionSlots.get(j);
      if (localSolutionSlot.status == 0)
      {
        localSolutionSlot.solution = this.unevaluatedSolutions.takeNext();
        localSolutionSlot.solution.setEvaluationNumber(this.evaluationCount);
        localSolutionSlot.rank = this.evaluationCount;
        if (this.countEvaluations) {
          localSolutionSlot.count = 1;

          localSolutionSlot.solution.setSlotIndex(localSolutionSlot.index);
        }
        localSolutionSlot.status = 1;
        this.slotCursor = j;
        return localSolutionSlot.index;
      }
    }

    for (int j = 0; j < this.slotCursor; j++)
    {
      SolutionSlot localSolutionSlot = this.solutionSlots.get(j);
      if (localSolutionSlot.status == 0)
      {
        localSolutionSlot.solution = this.unevaluatedSolutions.takeNext();
        localSolutionSlot.solution.setEvaluationNumber(this.evaluationCount);
        localSolutionSlot.rank = this.evaluationCount;
        if (this.countEvaluations) {
          localSolutionSlot.count = 1;

          localSolutionSlot.solution.setSlotIndex(localSolutionSlot.index);
        }
        localSolutionSlot.status = 1;
        this.slotCursor = j;
        return localSolutionSlot.index;
      }
    }

    this.evaluationCount -= 1;
    return -1;
  }

  /**
   * Reissues a solution already held in a free slot once its stats show no pending evaluations,
   * counting one more hand-out and clearing its evaluated mark. The scan returns -1 at the first
   * empty slot it meets, and it leaves the cursor unchanged.
   */
  int nextReadySlot() throws COptQuestException
  {
    for (int j = this.slotCursor; j < this.solutionSlots.size(); j++)
    {
      SolutionSlot localSolutionSlot = this.solutionSlots.get(j);

      if (localSolutionSlot.solution == null)
      {
        return -1;
      }
      if ((localSolutionSlot.status == 0) && (localSolutionSlot.solution.getStats().getPendingCount() == 0))
      {
        localSolutionSlot.solution.setSlotIndex(localSolutionSlot.index);

        localSolutionSlot.solution.setEvaluated(false);
        localSolutionSlot.status = 1;
        localSolutionSlot.count += 1;
        return localSolutionSlot.index;
      }
    }

    for (int j = 0; j < this.slotCursor; j++)
    {
      SolutionSlot localSolutionSlot = this.solutionSlots.get(j);
      if (localSolutionSlot.solution == null)
      {
        return -1;
      }
      if ((localSolutionSlot.status == 0) && (localSolutionSlot.solution.getStats().getPendingCount() == 0))
      {
        localSolutionSlot.solution.setSlotIndex(localSolutionSlot.index);

        localSolutionSlot.solution.setEvaluated(false);
        localSolutionSlot.status = 1;
        localSolutionSlot.count += 1;
        return localSolutionSlot.index;
      }
    }

    return -1;
  }

  /**
   * Like nextUnevaluatedSlot but draws from the search factory's replication queue. Rank becomes
   * the solution id and count copies the solution's replication count, so re-evaluations keep
   * their history.
   */
  int nextSlotFromFactory() throws COptQuestException
  {
    for (int j = this.slotCursor; j < this.solutionSlots.size(); j++)
    {
      SolutionSlot localSolutionSlot = this.solutionSlots.get(j);
      if (localSolutionSlot.status == 0)
      {
        localSolutionSlot.solution = this.searchFactory.replicationSolutions.takeNext();
        localSolutionSlot.rank = localSolutionSlot.solution.getId();
        localSolutionSlot.count = localSolutionSlot.solution.getStats().getCount();
        localSolutionSlot.solution.setSlotIndex(localSolutionSlot.index);

        localSolutionSlot.solution.setEvaluated(false);
        localSolutionSlot.status = 1;
        this.slotCursor = j;
        return localSolutionSlot.index;
      }
    }

    for (int j = 0; j < this.slotCursor; j++)
    {
      SolutionSlot localSolutionSlot = this.solutionSlots.get(j);
      if (localSolutionSlot.status == 0)
      {
        localSolutionSlot.solution = this.searchFactory.replicationSolutions.takeNext();
        localSolutionSlot.rank = localSolutionSlot.solution.getId();
        localSolutionSlot.count = localSolutionSlot.solution.getStats().getCount();
        localSolutionSlot.solution.setSlotIndex(localSolutionSlot.index);

        localSolutionSlot.solution.setEvaluated(false);
        localSolutionSlot.status = 1;
        this.slotCursor = j;
        return localSolutionSlot.index;
      }
    }

    return -1;
  }

  /**
   * Puts the given solution into the first free slot, with the same round-robin scan and stamping
   * as nextSlotFromFactory; it returns -1 and leaves the solution unplaced when every slot is
   * busy.
   */
  int nextSlotWith(Evaluation paramEvaluation) throws COptQuestException {
    for (int j = this.slotCursor; j < this.solutionSlots.size(); j++)
    {
      SolutionSlot localSolutionSlot = this.solutionSlots.get(j);
      if (localSolutionSlot.status == 0)
      {
        localSolutionSlot.solution = paramEvaluation;
        localSolutionSlot.rank = localSolutionSlot.solution.getId();
        localSolutionSlot.count = localSolutionSlot.solution.getStats().getCount();
        localSolutionSlot.solution.setSlotIndex(localSolutionSlot.index);

        localSolutionSlot.solution.setEvaluated(false);
        localSolutionSlot.status = 1;
        this.slotCursor = j;
        return localSolutionSlot.index;
      }
    }

    for (int j = 0; j < this.slotCursor; j++)
    {
      SolutionSlot localSolutionSlot = this.solutionSlots.get(j);
      if (localSolutionSlot.status == 0)
      {
        localSolutionSlot.solution = paramEvaluation;
        localSolutionSlot.rank = localSolutionSlot.solution.getId();
        localSolutionSlot.count = localSolutionSlot.solution.getStats().getCount();
        localSolutionSlot.solution.setSlotIndex(localSolutionSlot.index);

        localSolutionSlot.solution.setEvaluated(false);
        localSolutionSlot.status = 1;
        this.slotCursor = j;
        return localSolutionSlot.index;
      }
    }

    return -1;
  }

  /**
   * Throws a NullPointerException when the slot holds no solution, since getSlotSolution can
   * return null.
   */
  void setSlotSolutionFlag(int paramInt, boolean paramBoolean) throws COptQuestException {
    getSlotSolution(paramInt).setFlagged(paramBoolean);
  }

  /**
   * The archive methods below take 1-based indices and translate them to the archive's 0-based
   * positions; an index outside 1..size gives null or false.
   */
  int getSolutionCount() {
    if (this.solutionArchive == null) {
      return 0;
    }
    return this.solutionArchive.size();
  }

  /**
   * Creates the archive on first use and appends the current best, which is still null if
   * updateBest has never run.
   */
  void archiveBestSolution() {
    if (this.solutionArchive == null) {
      this.solutionArchive = new SolutionArchive(this);
    }
    this.solutionArchive.add(this.bestSolution);
  }

  COptQuestSolution getArchivedSolution(int paramInt) {
    if (this.solutionArchive == null) {
      return null;
    }
    if (paramInt < 1) {
      return null;
    }
    if (paramInt > this.solutionArchive.size()) {
      return null;
    }
    Evaluation localEvaluation = this.solutionArchive.get(paramInt - 1);
    return new COptQuestSolution(localEvaluation, 0);
  }

  boolean hasArchivedSolution(int paramInt) {
    if (this.solutionArchive == null) {
      return false;
    }
    if (paramInt < 1) {
      return false;
    }
    if (paramInt > this.solutionArchive.size()) {
      return false;
    }
    return this.solutionArchive.hasSolution(paramInt - 1);
  }

  void removeLastArchived() {
    if (this.solutionArchive == null) {
      return;
    }
    if (this.solutionArchive.size() > 0) {
      this.solutionArchive.removeAt(this.solutionArchive.size() - 1);
    }
  }

  /**
   * Acts only when this exact object (compared by reference) is in the requirement list. It widens
   * the bounds to plus and minus Double.MAX_VALUE, which leaves the requirement in place but with
   * no effective limit.
   */
  void relaxRequirement(COptQuestRequirement paramCOptQuestRequirement) {
    Iterator localIterator = this.requirements.iterator();
    while (localIterator.hasNext())
    {
      if (paramCOptQuestRequirement == (COptQuestRequirement)localIterator.next()) {
        paramCOptQuestRequirement.SetLowerBound(-Double.MAX_VALUE);
        paramCOptQuestRequirement.SetUpperBound(Double.MAX_VALUE);
        return;
      }
    }
  }

  /**
   * The queue and the evaluated store must exist before any slot hand-out or rejectSolution, since
   * both dereference them.
   */
  void createSolutionStores() throws COptQuestException {
    this.unevaluatedSolutions = new SolutionReport(this, "UnevaluatedSolutions", 2, 1);
    this.distanceMapper = new EvaluatedSolutionManager(this);
    this.distanceMapper.setCapacity(this.maxIterations);
  }

  /**
   * User-controlled variables are not initialized here.
   */
  void initializeVariables() throws COptQuestException {
    Iterator localIterator = this.variables.iterator();
    while (localIterator.hasNext())
    {
      COptQuestVariable localCOptQuestVariable = (COptQuestVariable)localIterator.next();
      if (!(localCOptQuestVariable instanceof COptQuestUserControlledVariable)) {
        localCOptQuestVariable.initialize();
      }
    }
  }

  /**
   * The neural generator is switched off in the shared parameters object when the model has more
   * variables than NN_MAXVARIABLES, so the change persists for later runs that share those
   * parameters.
   */
  void createPredictor() throws COptQuestException {
    if (this.variables.size() > this.searchParameters.NN_MAXVARIABLES) {
      this.searchParameters.bNNGENERATOR = false;
    }
    if (this.searchParameters.bNNGENERATOR) {
      this.neuralPredictor = new COptQuestNNPredictor();
      this.neuralPredictor.attach(this);
      this.neuralPredictor.build();
    }
  }

  /**
   * Explicit groups are numbered in list order and each member is told its group index and the
   * group size. A member that already reports a group index of 0 or more throws -11300.
   * Permutation variables left without a group are then gathered into one new group appended at
   * the end. permutationOnly stays true only if, with flowState zero, every variable the mode-5
   * sampler visits is a permutation variable.
   */
  void assignPermutationGroups() throws COptQuestException {
    int flowState = COptQuestException.flowState;
    int groupIndex = 0;
    Iterator localIterator = this.permutationGroups.iterator();
    while (localIterator.hasNext())
    {
      COptQuestPermutationGroup localCOptQuestPermutationGroup = (COptQuestPermutationGroup)localIterator.next();
      int size = localCOptQuestPermutationGroup.variables.size();
      Iterator localIterator1 = localCOptQuestPermutationGroup.variables.iterator();
      while (localIterator1.hasNext())
      {
        COptQuestPermutationVariable localCOptQuestPermutationVariable = (COptQuestPermutationVariable)localIterator1.next();
        if (localCOptQuestPermutationVariable.getGroupIndex() >= 0) {
          throw new COptQuestException(-11300);
        }
        localCOptQuestPermutationVariable.setGroup(groupIndex, size);
        this.permutationsPresent = true;
      }
      groupIndex++;
    }

    // ungrouped permutation variables are collected into one extra group
    this.permutationOnly = true;
    Sampler localSampler = new Sampler(this, 5);
    int groupCreated = 0;
    int count = localSampler.size();
    for (int k = 0; k < count; k++)
    {
      COptQuestVariable localCOptQuestVariable = localSampler.getVariable(k);
      if (localCOptQuestVariable instanceof COptQuestPermutationVariable)
      {
        COptQuestPermutationVariable localCOptQuestPermutationVariable = (COptQuestPermutationVariable)localCOptQuestVariable;
        if (localCOptQuestPermutationVariable.getGroupIndex() < 0)
        {
          if (groupCreated == 0) {
            groupCreated = 1;
            COptQuestPermutationGroup localCOptQuestPermutationGroup = new COptQuestPermutationGroup();
            this.permutationGroups.add(localCOptQuestPermutationGroup);
          }
          int last = this.permutationGroups.size() - 1;
          this.permutationGroups.get(last).AddVariable(localCOptQuestPermutationVariable);
          // The size passed here is count, the number of variables the sampler visits, not the
          // size of the new group.
          localCOptQuestPermutationVariable.setGroup(last, count);
          this.permutationsPresent = true;
          if (flowState != 0) {
            this.permutationOnly = false;
          }
        }
      }
      else
      {
        this.permutationOnly = false;
      }
    }
  }

  /**
   * Appends one internal helper variable per OR constraint, with its index equal to its position
   * in variables. A two-member OR constraint whose first member reports isLowerIncluded gets a
   * PairedVariable while flowState is zero. This has to run before updateBounds and
   * classifyVariables so that the bounds and index arrays include the helpers.
   */
  void addOrConstraintVariables() throws COptQuestException {
    int flowState = COptQuestException.flowState;
    int size = this.compoundConstraints.size();
    for (int i = 0; i < size; i++)
    {
      COptQuestOrConstraint localCOptQuestOrConstraint = (COptQuestOrConstraint)this.compoundConstraints.get(i);
      InternalVariable localInternalVariable;
      if ((localCOptQuestOrConstraint.GetNumberOfConstraints() == 2) && (localCOptQuestOrConstraint.GetConstraintAt(0).isLowerIncluded()))
      {
        localInternalVariable = new PairedVariable();
        if (flowState != 0) {
          localInternalVariable = new InternalVariable();
        }
      }
      else
      {
        localInternalVariable = new InternalVariable();
      }
      localInternalVariable.setConstraint(localCOptQuestOrConstraint);
      localInternalVariable.setIndex(this.variables.size());
      this.variables.add(localInternalVariable);
    }
  }

  /**
   * Tags each active constraint with a type code from its coefficient pattern, then derives
   * model-wide flags that switch on at most one special heuristic plus the greedy and
   * default-policy settings. hasEquality and the selection, tabu and resource-mapping flags are
   * cleared at the start. singleObjectiveRule, pickNHeuristic, greedyEnabled, defaultPolicy and
   * allProjectVariables are only ever set, never cleared, by this method, so values from an
   * earlier call remain. Every variable met in a constraint is marked as being in one.
   */
  void analyzeConstraints() {
    int flowState = COptQuestException.flowState;
    this.hasEquality = false;
    this.selectionHeuristic = false;
    this.tabuHeuristic = false;
    this.resourceMapping = false;
    boolean allBinary = true;
    boolean allDiscrete = true;
    boolean selectionForm = true;
    boolean allLessForm = true;
    boolean allGreaterForm = true;
    boolean hasEnumeration = false;
    boolean noConstraints = true;
    Iterator localIterator = this.activeConstraints.iterator();
    while (localIterator.hasNext())
    {
      COptQuestConstraint localCOptQuestConstraint = (COptQuestConstraint)localIterator.next();
      int plusOnes = 0;
      int minusOnes = 0;
      int positives = 0;
      int negatives = 0;
      if (localCOptQuestConstraint instanceof COptQuestEQConstraint) {
        this.hasEquality = true;
      }
      for (int k = 0; k < localCOptQuestConstraint.GetNumberOfVariables(); k++)
      {
        COptQuestVariable localCOptQuestVariable = localCOptQuestConstraint.GetVariableAt(k);
        localCOptQuestVariable.setInConstraint(true);
        if (!localCOptQuestVariable.isBinary()) {
          allBinary = false;
        }
        if (localCOptQuestVariable instanceof COptQuestEnumerationVariable) {
          hasEnumeration = true;
        }
        if ((!localCOptQuestVariable.isBinary()) && (!isSupportedVariable(localCOptQuestVariable))) {
          allDiscrete = false;
        }
        // With flowState zero, each coefficient falls into exactly one bucket: within 1e-5 of +1,
        // within 1e-5 of -1, any other positive value, or any other negative value. A zero
        // coefficient falls into none.
        double d = localCOptQuestConstraint.GetCoefficientAt(k);
        coefficient: {
          if (nearlyEqual(d, 1.0D)) {
            plusOnes++;
            if (flowState == 0) {
              break coefficient;
            }
          }
          if (nearlyEqual(d, -1.0D)) {
            minusOnes++;
            if (flowState == 0) {
              break coefficient;
            }
          }
          if (d > 0.0D) {
            positives++;
            if (flowState == 0) {
              break coefficient;
            }
          }
          if (d < 0.0D) {
            negatives++;
          }
        }
      }

      // type codes by coefficient pattern: 1x (+1/-1 with zero RHS), 2x (only +1), 3x (only non-negative)
      classify: {
        // Examples: x - y <= 0 has one +1 and one -1 and gets type 11; x - y - z = 0 gets 12. A
        // +1/-1 pattern with a right-hand side away from 0 is left untyped. The first four shapes
        // overlap, and with flowState zero the first match wins.
        if ((plusOnes == 1) && (minusOnes == 1) && (positives == 0) && (negatives == 0)) {
          if (!nearlyEqual(localCOptQuestConstraint.GetRHS(), 0.0D)) {
            break classify;
          }
          localCOptQuestConstraint.setType(11);
          if (flowState == 0) {
            break classify;
          }
        }
        if ((plusOnes == 1) && (minusOnes >= 1) && (positives == 0) && (negatives == 0)) {
          if (!nearlyEqual(localCOptQuestConstraint.GetRHS(), 0.0D)) {
            break classify;
          }
          localCOptQuestConstraint.setType(12);
          if (flowState == 0) {
            break classify;
          }
        }
        if ((plusOnes >= 1) && (minusOnes == 1) && (positives == 0) && (negatives == 0)) {
          if (!nearlyEqual(localCOptQuestConstraint.GetRHS(), 0.0D)) {
            break classify;
          }
          localCOptQuestConstraint.setType(13);
          if (flowState == 0) {
            break classify;
          }
        }
        if ((plusOnes >= 1) && (minusOnes >= 1) && (positives == 0) && (negatives == 0)) {
          if (!nearlyEqual(localCOptQuestConstraint.GetRHS(), 0.0D)) {
            break classify;
          }
          localCOptQuestConstraint.setType(14);
          if (flowState == 0) {
            break classify;
          }
        }
        // An all +1 constraint over two or more variables becomes 21, 22 or 23 by sense; for
        // example x1 + x2 + x3 = 2 gets 21.
        if ((plusOnes > 1) && (minusOnes == 0) && (positives == 0) && (negatives == 0)) {
          if (localCOptQuestConstraint instanceof COptQuestEQConstraint) {
            localCOptQuestConstraint.setType(21);
          }
          if (localCOptQuestConstraint instanceof COptQuestLEConstraint) {
            localCOptQuestConstraint.setType(22);
          }
          if (!(localCOptQuestConstraint instanceof COptQuestGEConstraint)) {
            break classify;
          }
          localCOptQuestConstraint.setType(23);
          if (flowState == 0) {
            break classify;
          }
        }
        // Anything left with no negative coefficients becomes 31, 32 or 33 by sense, such as 2x +
        // 3y <= 10 (31) or a single x <= 5. A constraint with a negative coefficient other than -1
        // gets no type here and keeps whatever type it had.
        if ((plusOnes >= 0) && (minusOnes == 0) && (positives >= 0) && (negatives == 0)) {
          if (localCOptQuestConstraint instanceof COptQuestEQConstraint) {
            localCOptQuestConstraint.setType(33);
          }
          if (localCOptQuestConstraint instanceof COptQuestLEConstraint) {
            localCOptQuestConstraint.setType(31);
          }
          if (localCOptQuestConstraint instanceof COptQuestGEConstraint) {
            localCOptQuestConstraint.setType(32);
          }
        }
      }
      // selectionForm survives only if every constraint is typed 31, 22, 11 or 12. allLessForm
      // requires every constraint to be 31, and allGreaterForm every constraint to be 32.
      if ((localCOptQuestConstraint.getType() != 31) && (localCOptQuestConstraint.getType() != 22) && (localCOptQuestConstraint.getType() != 11) && (localCOptQuestConstraint.getType() != 12)) {
        selectionForm = false;
      }
      noConstraints = false;
      if (localCOptQuestConstraint.getType() != 31) {
        allLessForm = false;
      }
      if (localCOptQuestConstraint.getType() != 32) {
        allGreaterForm = false;
      }
    }

    boolean orBounds = true;
    for (int i = 0; i < this.compoundConstraints.size(); i++)
    {
      COptQuestOrConstraint localCOptQuestOrConstraint = (COptQuestOrConstraint)this.compoundConstraints.get(i);
      // OR constraints generated from exclusive ranges are skipped while flowState is zero. Every
      // other OR constraint must have the 0/1 two-member shape, or orBounds becomes false.
      if ((!localCOptQuestOrConstraint.GetConstraintAt(0).isGenerated()) || (flowState != 0))
      {
        if (localCOptQuestOrConstraint.GetNumberOfConstraints() != 2) {
          orBounds = false;
        }
        if (!localCOptQuestOrConstraint.GetConstraintAt(0).isLowerIncluded()) {
          orBounds = false;
        }
        if (!nearlyEqual(localCOptQuestOrConstraint.GetConstraintAt(0).GetRHS(), 0.0D)) {
          orBounds = false;
        }
        if (!nearlyEqual(localCOptQuestOrConstraint.GetConstraintAt(1).GetRHS(), 1.0D)) {
          orBounds = false;
        }
      }
    }

    heuristics: {
      // Pick-N case: one equality with all +1 coefficients over binary variables and no OR
      // constraints, such as x1 + x2 + x3 = 2, gives levelMin = levelMax = 2 (the right-hand side
      // truncated to int). Once a rule's shape matches, the block is left even when that rule's
      // switch in the search parameters is off, so later rules are not tried.
      if ((this.activeConstraints.size() == 1) && (this.compoundConstraints.size() == 0) && (allBinary) && (this.activeConstraints.get(0).getType() == 21)) {
        this.singleObjectiveRule = true;
        this.levelMin = (int)this.activeConstraints.get(0).GetRHS();
        this.levelMax = (int)this.activeConstraints.get(0).GetRHS();
        if (!this.searchParameters.bMPICKNHEURISTIC) {
          break heuristics;
        }
        this.pickNHeuristic = true;
        if (flowState == 0) {
          break heuristics;
        }
      }
      // Selection case: binary variables, selection-form constraints and 0/1-shaped OR
      // constraints. A single "all +1 <= k" constraint also sets levels 1..k.
      if ((orBounds) && (allBinary) && (selectionForm) && (!hasVariableStringConstraints())) {
        if ((this.activeConstraints.size() == 1) && (this.compoundConstraints.size() == 0) && (allBinary) && (this.activeConstraints.get(0).getType() == 22)) {
          this.singleObjectiveRule = true;
          this.levelMin = 1;
          this.levelMax = (int)this.activeConstraints.get(0).GetRHS();
        }
        if (!this.searchParameters.bSELECTIONHEURISTIC) {
          break heuristics;
        }
        this.selectionHeuristic = true;
        if (flowState == 0) {
          break heuristics;
        }
      }
      if ((this.searchParameters.bTABUHEURISTIC) && (orBounds) && (allDiscrete) && (hasEnumeration)) {
        this.tabuHeuristic = true;
        if (flowState == 0) {
          break heuristics;
        }
      }
      // Resource mapping needs every constraint to be of type 31, or every one of type 32, or no
      // constraints at all, and greedy mode below needs resource mapping.
      if ((this.searchParameters.bRESOURCEMAPPING) && ((allLessForm) || (allGreaterForm) || (noConstraints))) {
        this.resourceMapping = true;
      }
    }
    if ((this.searchParameters.bGREEDY) && (orBounds) && (this.resourceMapping)) {
      this.greedyEnabled = true;
    }
    if (hasEnumeration) {
      this.defaultPolicy = false;
    }
    // Counts every variable, internal helpers included, so one non-binary variable anywhere clears
    // the flag.
    this.allProjectVariables = true;
    Iterator localIterator1 = this.variables.iterator();
    while (localIterator1.hasNext())
    {
      if (!((COptQuestVariable)localIterator1.next()).isBinary()) {
        this.allProjectVariables = false;
      }
    }
  }

  /**
   * Clears the modified mark on every model element, including the members of each OR constraint
   * and OR requirement; the objective must be set, or the last line throws a NullPointerException.
   */
  void clearModifiedFlags() {
    Iterator localIterator = this.variables.iterator();
    while (localIterator.hasNext()) {
      ((COptQuestVariable)localIterator.next()).setModified(false);
    }
    Iterator localIterator1 = this.activeConstraints.iterator();
    while (localIterator1.hasNext()) {
      ((COptQuestConstraint)localIterator1.next()).setModified(false);
    }
    int size = this.compoundConstraints.size();
    for (int i = 0; i < size; i++)
    {
      COptQuestOrConstraint localCOptQuestOrConstraint = (COptQuestOrConstraint)this.compoundConstraints.get(i);
      int n = localCOptQuestOrConstraint.GetNumberOfConstraints();
      for (int k = 0; k < n; k++) {
        localCOptQuestOrConstraint.GetConstraintAt(k).setModified(false);
      }
    }
    Iterator localIterator2 = this.requirements.iterator();
    while (localIterator2.hasNext()) {
      ((COptQuestRequirement)localIterator2.next()).setModified(false);
    }
    Iterator localIterator3 = this.orRequirements.iterator();
    while (localIterator3.hasNext())
    {
      COptQuestOrRequirement localCOptQuestOrRequirement = (COptQuestOrRequirement)localIterator3.next();
      int n = localCOptQuestOrRequirement.GetNumberOfRequirements();
      for (int k = 0; k < n; k++) {
        localCOptQuestOrRequirement.GetRequirementAt(k).setModified(false);
      }
    }
    Iterator localIterator4 = this.stringConstraints.iterator();
    while (localIterator4.hasNext()) {
      ((COptQuestStringConstraint)localIterator4.next()).setModified(false);
    }
    this.objective.setModified(false);
  }

  /**
   * The size caps are seven variables and seven restrictions, counting constraints, requirements,
   * OR constraints and OR requirements together. For example, 5 constraints, 2 requirements and 1
   * OR constraint make 8 and throw -15201. The variable count includes OR helper variables already
   * appended.
   */
  void checkLimits() throws COptQuestException {
    if (getVariableCount() > 7) {
      throw new COptQuestException(-15200);
    }
    if (getConstraintCount() + this.requirements.size() + this.compoundConstraints.size() + this.orRequirements.size() > 7) {
      throw new COptQuestException(-15201);
    }
    if ((this.targetSolutions <= 0) && (!this.relaxedLimit)) {
      throw new COptQuestException(-15203);
    }
    if (this.targetSolutions > 500) {
      throw new COptQuestException(-15202);
    }
  }

  int getTargetSolutionCount() {
    int i = this.targetSolutions;
    if (i <= 0) {
      i = this.searchParameters.DEFAULTNUMSOLUTIONS;
    }
    return i;
  }

  /**
   * populationTarget is the variable count cubed, clamped to [target/20, target/2] with integer
   * division. With target 500, 4 variables give 64, 10 variables give 1000 clamped to 250, and 2
   * variables give 8 raised to 25. minVarRange is seeded from the first variable visited, so any
   * earlier value is discarded; with no variables it is left unchanged.
   */
  void computeSearchParameters() {
    int i = getTargetSolutionCount();
    this.populationTarget = (int)Math.pow(getVariableCount(), 3.0D);
    if (this.populationTarget < i / 20) {
      this.populationTarget = i / 20;
    }
    if (this.populationTarget > i / 2) {
      this.populationTarget = i / 2;
    }
    Sampler localSampler = new Sampler(this, 5);
    for (int k = 0; k < localSampler.size(); k++)
    {
      COptQuestVariable localCOptQuestVariable = localSampler.getVariable(k);
      double d = localCOptQuestVariable.GetUpperBound() - localCOptQuestVariable.GetLowerBound();
      if ((k == 0) || (d < this.minVarRange)) {
        this.minVarRange = d;
      }
    }
  }

  /**
   * Clears caches and dirty flags between runs, and resets enumerationTotal so getEnumerationCount
   * recomputes; the private isLinearSimple cache is not touched.
   */
  void resetState() throws COptQuestException {
    this.needsRecount = false;
    this.solutionsCached = false;
    this.dirtyCount = 0;
    this.hasLimit = false;
    this.useCache = false;
    this.cacheIndices = null;
    this.enumerationTotal = -1;
    this.boundsDirty = false;
    this.subsetDirty = false;
    this.dirtyFlag = false;
  }

  /**
   * Needs the queue and objectiveTrackers to exist, since both are dereferenced without a null
   * check.
   */
  void resetSearch() throws COptQuestException {
    removeInactiveConstraints();
    this.unevaluatedSolutions.truncate(0);
    Iterator localIterator = this.objectiveTrackers.iterator();
    while (localIterator.hasNext()) {
      ((MetaHeuristic)localIterator.next()).reset();
    }
  }

  /**
   * Walks backwards so removals do not skip entries; a queued solution is dropped if any string
   * constraint reports it unsatisfied.
   */
  void removeInvalidStringSolutions() throws COptQuestException {
    int d = this.unevaluatedSolutions.size();
    for (int i = d - 1; i >= 0; i--)
    {
      Evaluation localEvaluation = this.unevaluatedSolutions.get(i);
      boolean invalid = false;
      for (int k = 0; k < this.stringConstraints.size(); k++)
      {
        if (!this.stringConstraints.get(k).isSatisfied(localEvaluation, false)) {
          invalid = true;
        }
      }
      if (invalid) {
        this.unevaluatedSolutions.remove(i);
      }
    }
  }

  /**
   * A rejected solution gets a NaN objective and is stored with the evaluated solutions so it is
   * remembered, then its slot is freed for the next hand-out.
   */
  void rejectSolution(int paramInt, Evaluation paramEvaluation) throws COptQuestException {
    paramEvaluation.setObjectiveValue(Double.NaN);
    paramEvaluation.rejected = true;
    this.distanceMapper.add(paramEvaluation);
    setSlotStatus(paramInt, 0);
  }

  /**
   * Does nothing unless the model has at least one ordinary constraint. Each exclusive range (a,
   * b) of a variable becomes an OR constraint "x <= a OR x >= b"; for example, (3, 7) gives x <= 3
   * OR x >= 7. The members are marked as generated, which makes analyzeConstraints skip them in
   * its bound-shape check while flowState is zero.
   */
  void addExclusiveRangeConstraints() throws COptQuestException {
    if (getConstraintCount() == 0) {
      return;
    }
    Iterator localIterator = this.variables.iterator();
    while (localIterator.hasNext())
    {
      COptQuestVariable localCOptQuestVariable = (COptQuestVariable)localIterator.next();
      int n = localCOptQuestVariable.GetNumberOfExclusiveRanges();
      if (n > 0)
      {
        boolean isEnumeration = localCOptQuestVariable instanceof COptQuestEnumerationVariable;
        for (int k = 0; k < n; k++)
        {
          // the value must lie at or below the range start or at or above its end
          COptQuestOrConstraint localCOptQuestOrConstraint = new COptQuestOrConstraint(localCOptQuestVariable.GetName());
          double lower = localCOptQuestVariable.GetExclusiveLowerBoundAt(k);
          COptQuestLEConstraint localCOptQuestLEConstraint = new COptQuestLEConstraint(lower);
          localCOptQuestLEConstraint.addTerm(localCOptQuestVariable, 1.0D);
          localCOptQuestLEConstraint.setGenerated(true, isEnumeration);
          localCOptQuestOrConstraint.AddConstraint(localCOptQuestLEConstraint);
          double upper = localCOptQuestVariable.GetExclusiveUpperBoundAt(k);
          COptQuestGEConstraint localCOptQuestGEConstraint = new COptQuestGEConstraint(upper);
          localCOptQuestGEConstraint.addTerm(localCOptQuestVariable, 1.0D);
          localCOptQuestGEConstraint.setGenerated(true, isEnumeration);
          localCOptQuestOrConstraint.AddConstraint(localCOptQuestGEConstraint);
          this.compoundConstraints.add(localCOptQuestOrConstraint);
        }
      }
    }
  }

  void expandStringConstraints() throws COptQuestException {
    if (this.stringConstraints.size() == 0) {
      return;
    }
    Iterator localIterator = this.stringConstraints.iterator();
    while (localIterator.hasNext()) {
      expandStringConstraint((COptQuestStringConstraint)localIterator.next());
    }
  }

  /**
   * If parsing produced constraints, an OR-clause string adds its single OR constraint and
   * otherwise each constraint goes through addConstraint, which drops any split results. With
   * flowState zero the method then returns, so requirements are only looked at when no constraints
   * were produced. For OR-clause requirements, both the OR requirement and each member are
   * registered, and each member's index is its position in requirements.
   */
  void expandStringConstraint(COptQuestStringConstraint paramCOptQuestStringConstraint) throws COptQuestException {
    int flowState = COptQuestException.flowState;
    paramCOptQuestStringConstraint.parse();
    if (paramCOptQuestStringConstraint.getConstraintCount() > 0)
    {
      if (paramCOptQuestStringConstraint.IsOrClauses()) {
        this.compoundConstraints.add(paramCOptQuestStringConstraint.getOrConstraint());
        if (flowState == 0) {
          return;
        }
      }
      int count = paramCOptQuestStringConstraint.getConstraintCount();
      for (int i = 0; i < count; i++) {
        addConstraint(paramCOptQuestStringConstraint.getConstraint(i));
      }
      if (flowState == 0) {
        return;
      }
    }
    if (paramCOptQuestStringConstraint.getRequirementCount() > 0)
    {
      if (paramCOptQuestStringConstraint.IsOrClauses()) {
        this.orRequirements.add(paramCOptQuestStringConstraint.getOrRequirement());
      }
      int count = paramCOptQuestStringConstraint.getRequirementCount();
      for (int i = 0; i < count; i++)
      {
        COptQuestRequirement localCOptQuestRequirement = paramCOptQuestStringConstraint.getRequirement(i);
        if (paramCOptQuestStringConstraint.isMarked()) {
          localCOptQuestRequirement.setMarked(true);
        }
        this.requirements.add(localCOptQuestRequirement);
        localCOptQuestRequirement.setIndex(this.requirements.size() - 1);
      }
    }
  }

  /**
   * Looks for a similar solution in the ending evaluator within ENDING_VARIABLE_PRECISION, but
   * only when ending is enabled; otherwise it returns null.
   */
  Evaluation findCachedSolution(Evaluation paramEvaluation) throws COptQuestException {
    if (this.endingEnabled) {
      return this.endingEvaluator.findSimilar(paramEvaluation, this.searchParameters.ENDING_VARIABLE_PRECISION);
    }
    return null;
  }

  void clearEvaluated() {
    if (this.distanceMapper == null) {
      return;
    }
    this.distanceMapper.clear();
  }

  /**
   * Every slot out for evaluation gives its solution back to the front of the queue through
   * putBack and is cleared, and evaluationCount is lowered once for each; three busy slots lower
   * it by three.
   */
  void returnPendingSolutions() throws COptQuestException {
    Iterator localIterator = this.solutionSlots.iterator();
    while (localIterator.hasNext())
    {
      SolutionSlot localSolutionSlot = (SolutionSlot)localIterator.next();
      if (localSolutionSlot.status == 1)
      {
        this.unevaluatedSolutions.putBack(localSolutionSlot.solution);
        localSolutionSlot.solution = null;
        localSolutionSlot.rank = -1;
        localSolutionSlot.count = -1;
        localSolutionSlot.status = 0;
        localSolutionSlot.flag = false;
        this.evaluationCount -= 1;
      }
    }
  }

  /**
   * On the first call both roles are filled: isBetter returns true for best through
   * firstEvaluation, and for worst because worstSolution is still null. Afterwards the new
   * solution becomes worst when the current worst is still better than it.
   */
  boolean updateBest(Evaluation paramEvaluation) throws COptQuestException {
    boolean better = isBetter(paramEvaluation, this.bestSolution);
    if (better) {
      setBestSolution(paramEvaluation);
    }
    if (isBetter(this.worstSolution, paramEvaluation)) {
      setWorstSolution(paramEvaluation);
    }
    return better;
  }

  /**
   * Order of tests: a feasible solution beats an infeasible one. Two feasible solutions are
   * compared by objective direction. Two infeasible ones are compared by infeasibility when
   * useSecondaryKey is set, and otherwise by objective. Ties return false, so an equal solution
   * never replaces the incumbent.
   */
  private boolean isBetter(Evaluation paramEvaluation1, Evaluation paramEvaluation2) throws COptQuestException {
    if (this.firstEvaluation) {
      this.firstEvaluation = false;
      return true;
    }
    if (paramEvaluation1 == null) {
      return true;
    }
    if (paramEvaluation2 == null) {
      return true;
    }
    boolean otherFeasible = paramEvaluation2.isFeasible();
    boolean thisFeasible = paramEvaluation1.isFeasible();
    if ((!otherFeasible) && (thisFeasible)) {
      return true;
    }
    if ((otherFeasible) && (!thisFeasible)) {
      return false;
    }
    if ((otherFeasible) && (thisFeasible)) {
      if (this.objective.IsMinimize()) {
        if (paramEvaluation1.getObjectiveValue() < paramEvaluation2.getObjectiveValue()) {
          return true;
        }
      } else if (paramEvaluation1.getObjectiveValue() > paramEvaluation2.getObjectiveValue()) {
        return true;
      }
      return false;
    }
    if ((!otherFeasible) && (!thisFeasible)) {
      if (this.useSecondaryKey) {
        if (paramEvaluation1.getInfeasibility() < paramEvaluation2.getInfeasibility()) {
          return true;
        }
        return false;
      }
      if (this.objective.IsMinimize()) {
        if (paramEvaluation1.getObjectiveValue() < paramEvaluation2.getObjectiveValue()) {
          return true;
        }
      } else if (paramEvaluation1.getObjectiveValue() > paramEvaluation2.getObjectiveValue()) {
        return true;
      }
      return false;
    }
    return false;
  }

  void setBestSolution(Evaluation paramEvaluation) throws COptQuestException {
    this.bestSolution = paramEvaluation;
  }

  void setWorstSolution(Evaluation paramEvaluation) throws COptQuestException {
    this.worstSolution = paramEvaluation;
  }

  /**
   * Re-targets the frontier search on one objective: it sorts the pool by that objective, records
   * per-objective minimum and maximum over the pool, trims the tabu pair lists, picks a pair of
   * pool neighbours, records the pair as tabu, and loads the pair into every tracker. The
   * objective must be a COptQuestMultiObjective or the cast throws.
   */
  void assignObjectiveRanks(COptQuestObjective paramCOptQuestObjective) throws COptQuestException {
    int flowState = COptQuestException.flowState;
    Iterator localIterator = this.objectiveTrackers.iterator();
    while (localIterator.hasNext())
    {
      MetaHeuristic localMetaHeuristic = (MetaHeuristic)localIterator.next();
      localMetaHeuristic.clear();
      localMetaHeuristic.setPrecision(this.searchParameters.ENDING_OBJECTIVE_PRECISION, this.searchParameters.ENDING_VARIABLE_PRECISION);
    }
    Collections.sort(this.solutionPool, new ObjectiveComparator(paramCOptQuestObjective));
    COptQuestMultiObjective localCOptQuestMultiObjective = (COptQuestMultiObjective)this.objective;
    this.objMin = new double[localCOptQuestMultiObjective.objectives.size()];
    this.objMax = new double[localCOptQuestMultiObjective.objectives.size()];
    int objectiveIndex = -1;
    for (int i = 0; i < localCOptQuestMultiObjective.objectives.size(); i++)
    {
      if (paramCOptQuestObjective == localCOptQuestMultiObjective.objectives.get(i)) {
        objectiveIndex = i;
      }
      this.objMin[i] = Double.POSITIVE_INFINITY;
      this.objMax[i] = Double.NEGATIVE_INFINITY;
    }
    for (int i = 0; i < this.solutionPool.size(); i++)
    {
      Evaluation localEvaluation = this.solutionPool.get(i);
      for (int k = 0; k < localCOptQuestMultiObjective.objectives.size(); k++)
      {
        double value = localEvaluation.getRequirementValue(localCOptQuestMultiObjective.requirements.get(k));
        if (value > this.objMax[k]) {
          this.objMax[k] = value;
        }
        if (value < this.objMin[k]) {
          this.objMin[k] = value;
        }
      }
    }
    // shrink the tabu list of pairs until it fits
    while (((this.solutionPool.size() <= 2 * this.tabuFirst.size()) || (this.tabuFirst.size() >= this.searchParameters.MULTI_MAXTABU)) && (this.tabuFirst.size() > 0))
    {
      this.tabuFirst.remove(0);
      this.tabuSecond.remove(0);
    }
    // Built once per context. With exactly two objectives, column 1 starts fully marked, so the
    // fraction targets are only ever tried for objective 0.
    if (this.tabuMatrix == null)
    {
      this.tabuMatrix = new boolean[this.fractions.length][];
      for (int i = 0; i < this.fractions.length; i++) {
        this.tabuMatrix[i] = new boolean[localCOptQuestMultiObjective.objectives.size()];
      }
      for (int k = 0; k < localCOptQuestMultiObjective.objectives.size(); k++) {
        for (int i = 0; i < this.fractions.length; i++) {
          this.tabuMatrix[i][k] = false;
        }
      }
      if (localCOptQuestMultiObjective.objectives.size() == 2) {
        for (int i = 0; i < this.fractions.length; i++) {
          this.tabuMatrix[i][1] = true;
        }
      }
    }
    boolean found = false;
    if (this.solutionPool.size() >= 2)
    {
      // Each fraction not yet tried for this objective gives a target (max + min) * fraction, and
      // the first adjacent sorted pair within the objective limits whose values bracket that
      // target is taken. The fraction is marked as tried whether or not a pair was found, so each
      // target is used at most once.
      for (int i = 0; i < this.fractions.length; i++)
      {
        if (!this.tabuMatrix[i][objectiveIndex])
        {
          double target = (this.objMax[objectiveIndex] + this.objMin[objectiveIndex]) * this.fractions[i];
          for (int k = 0; k < this.solutionPool.size() - 1; k++)
          {
            Evaluation localEvaluation1 = this.solutionPool.get(k);
            Evaluation localEvaluation2 = this.solutionPool.get(k + 1);
            if (withinObjectiveLimits(localCOptQuestMultiObjective, localEvaluation1, localEvaluation2))
            {
              double value1 = localEvaluation1.getRequirementValue(localCOptQuestMultiObjective.requirements.get(objectiveIndex));
              double value2 = localEvaluation2.getRequirementValue(localCOptQuestMultiObjective.requirements.get(objectiveIndex));
              if (((value1 <= target) && (target <= value2)) || ((value2 <= target) && (target <= value1)))
              {
                this.frontierSolutions.clear();
                this.frontierSolutions.add(localEvaluation1);
                this.frontierSolutions.add(localEvaluation2);
                found = true;
                if (flowState == 0) {
                  break;
                }
              }
            }
          }
          this.tabuMatrix[i][objectiveIndex] = true;
          if (found) {
            break;
          }
        }
      }
    }
    if (!found)
    {
      // pick the adjacent non-tabu pair with the largest normalized gap
      this.frontierSolutions = new ArrayList();
      double best = Double.NEGATIVE_INFINITY;
      for (int i = 0; i < this.solutionPool.size() - 1; i++)
      {
        Evaluation localEvaluation1 = this.solutionPool.get(i);
        Evaluation localEvaluation2 = this.solutionPool.get(i + 1);
        boolean tabu = false;
        for (int k = 0; k < this.tabuFirst.size(); k++)
        {
          if ((this.tabuFirst.get(k).getId() == localEvaluation1.getId()) && (this.tabuSecond.get(k).getId() == localEvaluation2.getId())) {
            tabu = true;
          }
          if ((this.tabuFirst.get(k).getId() == localEvaluation2.getId()) && (this.tabuSecond.get(k).getId() == localEvaluation1.getId())) {
            tabu = true;
          }
        }
        if ((!tabu) && (withinObjectiveLimits(localCOptQuestMultiObjective, localEvaluation1, localEvaluation2)))
        {
          // Normalized L1 gap between the two neighbours, with a range below 1e-4 treated as 1.
          // For example, differences 5 and 1 on ranges 10 and 4 give 0.5 + 0.25 = 0.75.
          double distance = 0.0D;
          for (int k = 0; k < localCOptQuestMultiObjective.objectives.size(); k++)
          {
            double d2 = localEvaluation1.getRequirementValue(localCOptQuestMultiObjective.requirements.get(k)) - this.objMin[k];
            double d3 = localEvaluation2.getRequirementValue(localCOptQuestMultiObjective.requirements.get(k)) - this.objMin[k];
            double d4 = this.objMax[k] - this.objMin[k];
            if (d4 < 0.0001D) {
              d4 = 1.0D;
            }
            distance += Math.abs((d2 - d3) / d4);
          }
          if (distance > best)
          {
            best = distance;
            this.frontierSolutions.clear();
            this.frontierSolutions.add(localEvaluation1);
            this.frontierSolutions.add(localEvaluation2);
          }
        }
      }
      // When every neighbour pair is tabu or outside the limits, two random pool members are
      // taken, possibly the same one, and the tabu lists are cleared.
      if (this.frontierSolutions.size() == 0)
      {
        int first = this.randomGenerator.nextInt(0, this.solutionPool.size() - 1);
        int second = this.randomGenerator.nextInt(0, this.solutionPool.size() - 1);
        this.frontierSolutions.add(this.solutionPool.get(first));
        this.frontierSolutions.add(this.solutionPool.get(second));
        this.tabuFirst.clear();
        this.tabuSecond.clear();
      }
    }
    this.tabuFirst.add(this.frontierSolutions.get(0));
    this.tabuSecond.add(this.frontierSolutions.get(1));
    if (1 == 1)
    {
      // The trackers are emptied and then seeded with just the chosen pair; each solution is
      // re-evaluated by the multi-objective before it is added.
      Iterator localIterator1 = this.objectiveTrackers.iterator();
      while (localIterator1.hasNext()) {
        ((MetaHeuristic)localIterator1.next()).clear();
      }
      Iterator localIterator2 = this.frontierSolutions.iterator();
      while (localIterator2.hasNext())
      {
        Evaluation localEvaluation = (Evaluation)localIterator2.next();
        Iterator localIterator3 = this.objectiveTrackers.iterator();
        while (localIterator3.hasNext())
        {
          MetaHeuristic localMetaHeuristic = (MetaHeuristic)localIterator3.next();
          localCOptQuestMultiObjective.evaluate(localEvaluation);
          localMetaHeuristic.add(localEvaluation);
        }
      }
      return;
    }
    Iterator localIterator1 = this.objectiveTrackers.iterator();
    while (localIterator1.hasNext()) {
      ((MetaHeuristic)localIterator1.next()).clear();
    }
    this.distanceMapper.sort(new DistanceComparator(this.frontierSolutions, localCOptQuestMultiObjective, this.objMin, this.objMax));
    for (int i = 0; i < this.searchParameters.REFSET_STARTING_SIZE / 2; i++)
    {
      Evaluation localEvaluation = this.distanceMapper.get(i + 1);
      if (localEvaluation != null)
      {
        Iterator localIterator2 = this.objectiveTrackers.iterator();
        while (localIterator2.hasNext()) {
          ((MetaHeuristic)localIterator2.next()).add(localEvaluation);
        }
      }
    }
  }

  /**
   * For each objective, both solutions' values are taken as offsets from objMin and must lie
   * inside that objective's lower and upper limits. For example, objMin 2, a value of 7 and limits
   * [0, 10] give offset 5, which passes. It needs objMin filled by assignObjectiveRanks.
   */
  boolean withinObjectiveLimits(COptQuestMultiObjective paramCOptQuestMultiObjective, Evaluation paramEvaluation1, Evaluation paramEvaluation2) throws COptQuestException {
    for (int i = 0; i < paramCOptQuestMultiObjective.objectives.size(); i++)
    {
      double d = paramEvaluation1.getRequirementValue(paramCOptQuestMultiObjective.requirements.get(i)) - this.objMin[i];
      double d1 = paramEvaluation2.getRequirementValue(paramCOptQuestMultiObjective.requirements.get(i)) - this.objMin[i];
      double lower = paramCOptQuestMultiObjective.objectives.get(i).getLowerLimit();
      double upper = paramCOptQuestMultiObjective.objectives.get(i).getUpperLimit();
      if ((d < lower) || (d > upper)) {
        return false;
      }
      if ((d1 < lower) || (d1 > upper)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Sums, over the chosen frontier pair, each solution's offset from objMin on objective i divided
   * by that objective's range, then scales by weights[i]. With min 0, max 10, values 4 and 6 and
   * weight 0.5, this gives (0.4 + 0.6) * 0.5 = 0.5. A zero range leaves the offsets unscaled. It
   * needs weights from advanceFrontierObjective and throws -11045 for a single objective.
   */
  double getFrontierDistance(int paramInt) throws COptQuestException {
    if (this.objective instanceof COptQuestMultiObjective)
    {
      if ((this.frontierSolutions != null) && (this.frontierSolutions.size() != 0))
      {
        COptQuestMultiObjective localCOptQuestMultiObjective = (COptQuestMultiObjective)this.objective;
        double d = 0.0D;
        Iterator localIterator = this.frontierSolutions.iterator();
        while (localIterator.hasNext())
        {
          double d1 = ((Evaluation)localIterator.next()).getRequirementValue(localCOptQuestMultiObjective.objectives.get(paramInt).getRequirement()) - this.objMin[paramInt];
          if (this.objMax[paramInt] != this.objMin[paramInt]) {
            d1 /= this.objMax[paramInt] - this.objMin[paramInt];
          }
          d += d1;
        }
        return d * this.weights[paramInt];
      }
      return 0.0D;
    }
    throw new COptQuestException(-11045);
  }

  double[] getObjectiveMin() {
    return this.objMin;
  }

  double[] getObjectiveMax() {
    return this.objMax;
  }

  /**
   * With flowState zero: an infeasible solution is ignored. A solution that some pool member
   * dominates (no worse on every objective and better on at least one) is not added. Otherwise the
   * pool members it dominates are removed and it is appended. For example, minimizing both with
   * the pool {(3,5)}, (4,5) is discarded and (2,5) replaces (3,5). Equal-valued solutions do not
   * dominate each other, so both stay. Any change clears the cached ranges.
   */
  void addToFrontier(Evaluation paramEvaluation) throws COptQuestException {
    int flowState = COptQuestException.flowState;
    if (this.objective instanceof COptQuestMultiObjective)
    {
      COptQuestMultiObjective localCOptQuestMultiObjective = (COptQuestMultiObjective)this.objective;
      if (flowState == 0)
      {
        if (!paramEvaluation.isFeasible()) {
          return;
        }
        // skip the solution when an existing frontier member dominates it
        for (int i = 0; i < this.solutionPool.size(); i++)
        {
          Evaluation localEvaluation = this.solutionPool.get(i);
          boolean noWorse = true;
          boolean strictlyBetter = false;
          for (int k = 0; k < localCOptQuestMultiObjective.objectives.size(); k++)
          {
            COptQuestObjective localCOptQuestObjective = localCOptQuestMultiObjective.objectives.get(k);
            COptQuestRequirement localCOptQuestRequirement = localCOptQuestMultiObjective.requirements.get(k);
            double a1 = paramEvaluation.getRequirementValue(localCOptQuestRequirement);
            double a2 = localEvaluation.getRequirementValue(localCOptQuestRequirement);
            compare: {
              if (((localCOptQuestObjective.IsMinimize()) && (a2 > a1)) || ((localCOptQuestObjective.IsMaximize()) && (a2 < a1))) {
                noWorse = false;
                if (flowState == 0) {
                  break compare;
                }
              }
              if (((localCOptQuestObjective.IsMinimize()) && (a2 < a1)) || ((localCOptQuestObjective.IsMaximize()) && (a2 > a1))) {
                strictlyBetter = true;
              }
            }
          }
          if ((noWorse) && (strictlyBetter)) {
            return;
          }
        }
        // drop frontier members dominated by the new solution
        for (int i = this.solutionPool.size() - 1; i >= 0; i--)
        {
          Evaluation localEvaluation = this.solutionPool.get(i);
          boolean noWorse = true;
          boolean strictlyBetter = false;
          for (int k = 0; k < localCOptQuestMultiObjective.objectives.size(); k++)
          {
            COptQuestObjective localCOptQuestObjective = localCOptQuestMultiObjective.objectives.get(k);
            COptQuestRequirement localCOptQuestRequirement = localCOptQuestMultiObjective.requirements.get(k);
            double a1 = paramEvaluation.getRequirementValue(localCOptQuestRequirement);
            double a2 = localEvaluation.getRequirementValue(localCOptQuestRequirement);
            compare: {
              if (((localCOptQuestObjective.IsMinimize()) && (a1 > a2)) || ((localCOptQuestObjective.IsMaximize()) && (a1 < a2))) {
                noWorse = false;
                if (flowState == 0) {
                  break compare;
                }
              }
              if (((localCOptQuestObjective.IsMinimize()) && (a1 < a2)) || ((localCOptQuestObjective.IsMaximize()) && (a1 > a2))) {
                strictlyBetter = true;
              }
            }
          }
          if ((noWorse) && (strictlyBetter)) {
            this.solutionPool.remove(i);
          }
        }
        this.solutionPool.add(paramEvaluation);
        this.frontierBoundsReady = false;
        return;
      }
    }
    throw new COptQuestException(-11045);
  }

  /**
   * Returns true when the solution is already in the pool (matched by id) or is feasible and not
   * dominated by any pool member. When it is dominated, the result list receives the objective
   * values of the dominating member with the smallest normalized lead; the list must already hold
   * one entry per objective, since set is used. Per-objective ranges are rebuilt first if the pool
   * changed; an early id match during that rebuild returns before the ranges are marked ready, so
   * the next call rebuilds them again.
   */
  boolean isNonDominated(Evaluation paramEvaluation, ArrayList<Double> paramArrayList) throws COptQuestException {
    int flowState = COptQuestException.flowState;
    if (this.objective instanceof COptQuestMultiObjective)
    {
      COptQuestMultiObjective localCOptQuestMultiObjective = (COptQuestMultiObjective)this.objective;
      if (flowState == 0)
      {
        if (!this.frontierBoundsReady)
        {
          this.objRanges = new ArrayList();
          for (int i = 0; i < localCOptQuestMultiObjective.objectives.size(); i++) {
            this.objRanges.add(new Double[] { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY });
          }
          for (int i = 0; i < this.solutionPool.size(); i++)
          {
            Evaluation localEvaluation = this.solutionPool.get(i);
            if (localEvaluation.getId() == paramEvaluation.getId()) {
              return true;
            }
            for (int k = 0; k < localCOptQuestMultiObjective.objectives.size(); k++)
            {
              COptQuestRequirement localCOptQuestRequirement = localCOptQuestMultiObjective.requirements.get(k);
              paramEvaluation.getRequirementValue(localCOptQuestRequirement);
              double a2 = localEvaluation.getRequirementValue(localCOptQuestRequirement);
              if (a2 < this.objRanges.get(k)[0]) {
                this.objRanges.get(k)[0] = a2;
              }
              if (a2 > this.objRanges.get(k)[1]) {
                this.objRanges.get(k)[1] = a2;
              }
            }
          }
          this.frontierBoundsReady = true;
        }
        if (!paramEvaluation.isFeasible()) {
          return false;
        }
        boolean nonDominated = true;
        double closest = Double.POSITIVE_INFINITY;
        for (int i = 0; i < this.solutionPool.size(); i++)
        {
          Evaluation localEvaluation = this.solutionPool.get(i);
          if (localEvaluation.getId() == paramEvaluation.getId()) {
            return true;
          }
          boolean noWorse = true;
          boolean strictlyBetter = false;
          for (int k = 0; k < localCOptQuestMultiObjective.objectives.size(); k++)
          {
            COptQuestObjective localCOptQuestObjective = localCOptQuestMultiObjective.objectives.get(k);
            COptQuestRequirement localCOptQuestRequirement = localCOptQuestMultiObjective.requirements.get(k);
            double a1 = paramEvaluation.getRequirementValue(localCOptQuestRequirement);
            double a2 = localEvaluation.getRequirementValue(localCOptQuestRequirement);
            compare: {
              if (((localCOptQuestObjective.IsMinimize()) && (a2 > a1)) || ((localCOptQuestObjective.IsMaximize()) && (a2 < a1))) {
                noWorse = false;
                if (flowState == 0) {
                  break compare;
                }
              }
              if (((localCOptQuestObjective.IsMinimize()) && (a2 < a1)) || ((localCOptQuestObjective.IsMaximize()) && (a2 > a1))) {
                strictlyBetter = true;
              }
            }
          }
          if ((noWorse) && (strictlyBetter))
          {
            // record the values of the nearest dominating solution
            double distance = 0.0D;
            for (int k = 0; k < localCOptQuestMultiObjective.objectives.size(); k++)
            {
              COptQuestObjective localCOptQuestObjective = localCOptQuestMultiObjective.objectives.get(k);
              COptQuestRequirement localCOptQuestRequirement = localCOptQuestMultiObjective.requirements.get(k);
              double a1 = paramEvaluation.getRequirementValue(localCOptQuestRequirement);
              double a2 = localEvaluation.getRequirementValue(localCOptQuestRequirement);
              double range = this.objRanges.get(k)[1] - this.objRanges.get(k)[0];
              if (range != 0.0D) {
                // The lead is counted in the improving direction for each objective: (a1 -
                // a2)/range when minimizing and (a2 - a1)/range when maximizing. Objectives with
                // zero range add nothing.
                if (localCOptQuestObjective.IsMinimize()) {
                  distance += (a1 - a2) / range;
                  if (flowState != 0) {
                    distance += (a2 - a1) / range;
                  }
                } else {
                  distance += (a2 - a1) / range;
                }
              }
            }
            if (distance < closest)
            {
              for (int k = 0; k < localCOptQuestMultiObjective.objectives.size(); k++) {
                paramArrayList.set(k, localEvaluation.getRequirementValue(localCOptQuestMultiObjective.requirements.get(k)));
              }
              closest = distance;
            }
            nonDominated = false;
          }
        }
        return nonDominated;
      }
    }
    throw new COptQuestException(-11045);
  }

  /**
   * Wraps each evaluation in a new COptQuestSolution with -1 as the second argument; the source
   * list is not changed.
   */
  ArrayList<COptQuestSolution> toSolutions(ArrayList<Evaluation> paramArrayList) {
    ArrayList localArrayList = new ArrayList();
    for (int i = 0; i < paramArrayList.size(); i++) {
      localArrayList.add(new COptQuestSolution(paramArrayList.get(i), -1));
    }
    return localArrayList;
  }

  ArrayList<COptQuestSolution> getFrontier() {
    return toSolutions(this.solutionPool);
  }

  /**
   * Membership is by solution id, not by reference.
   */
  boolean isOnFrontier(Evaluation paramEvaluation) {
    Iterator localIterator = this.solutionPool.iterator();
    while (localIterator.hasNext())
    {
      if (((Evaluation)localIterator.next()).getId() == paramEvaluation.getId()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Sorts the live pool in place, so the pool order stays changed after the call.
   */
  ArrayList<COptQuestSolution> getSortedFrontier(COptQuestObjective paramCOptQuestObjective) {
    Collections.sort(this.solutionPool, new ObjectiveComparator(paramCOptQuestObjective));
    return toSolutions(this.solutionPool);
  }

  /**
   * Returns the pair most recently chosen by assignObjectiveRanks, or an empty list before any
   * choice.
   */
  public ArrayList<COptQuestSolution> GetTargetFrontier() {
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = this.frontierSolutions.iterator();
    while (localIterator.hasNext())
    {
      Evaluation localEvaluation = (Evaluation)localIterator.next();
      localArrayList.add(new COptQuestSolution(localEvaluation, -1));
    }
    return localArrayList;
  }

  /**
   * Does nothing until archiveBestSolution has created the archive.
   */
  void recordSolution(Evaluation paramEvaluation) throws COptQuestException {
    if (this.solutionArchive != null)
      this.solutionArchive.update(paramEvaluation);
  }

  void resetAndMap()
    throws COptQuestException
  {
    resetState();
    runMapper(false);
  }

  /**
   * With true, a model with no feasible point sets errorCode 12 and throws -1201 before any
   * mapping. Mapping itself is skipped for linear-simple models and whenever isBudgetExceeded
   * reports an active marker.
   */
  void runMapper(boolean paramBoolean) throws COptQuestException {
    NetlipInitializer localNetlipInitializer = new NetlipInitializer(this,
      "tempMapper");

    localNetlipInitializer.initialize();
    if ((paramBoolean) && (!localNetlipInitializer.hasFeasiblePoint())) {
      this.errorCode = 12;
      throw new COptQuestException(-1201);
    }

    if ((!isLinearSimple()) && (!isBudgetExceeded()))
    {
      localNetlipInitializer.map(paramBoolean);
    }
  }

  /**
   * A marker counts only when it is a valid index into its range. For example, with 4 variables
   * and 3 constraints, lastPairIndex 11 gives true and 12 gives false; the default -1 never
   * counts.
   */
  boolean isBudgetExceeded() {
    if ((this.lastVarIndex >= 0) && (this.lastVarIndex < getVariableCount())) {
      return true;
    }

    if ((this.lastConstraintIndex >= 0) && (this.lastConstraintIndex < getConstraintCount()))
    {
      return true;
    }

    if ((this.lastPairIndex >= 0) && (this.lastPairIndex < getVariableCount() * getConstraintCount()))
    {
      return true;
    }

    return false;
  }

  /**
   * Splits the run into equal stretches, one per objective. The int division paramInt2 /
   * objectives.size() happens before the multiplication by MULTI_PERCENTSTART, and the stretch
   * length is at least 1, so the later division is never by zero. For example, with a stretch of
   * 100, step 99 gives k = 1. A new k focuses that objective and sets its direction; once k passes
   * the last objective, the direction follows isPhaseMultiopt and frontierRestart is set, which
   * lets advanceFrontierObjective start working.
   */
  void updateMultiObjectiveStep(int paramInt1, int paramInt2)
    throws COptQuestException
  {
    int flowState = COptQuestException.flowState;

    if (!(this.objective instanceof COptQuestFrontierMultiObjective)) {
      return;
    }
    COptQuestFrontierMultiObjective localCOptQuestFrontierMultiObjective = (COptQuestFrontierMultiObjective)this.objective;
    if (!localCOptQuestFrontierMultiObjective.isPhase()) {
      return;
    }
    int j = (int)(paramInt2 / localCOptQuestFrontierMultiObjective.objectives.size() * this.searchParameters.MULTI_PERCENTSTART);
    if (j <= 0) j = 1;
    int k = (paramInt1 + 1) / j;
    if ((k != this.frontierIndex) && (k < localCOptQuestFrontierMultiObjective.objectives.size()))
    {
      this.frontierIndex = k;
      if (localCOptQuestFrontierMultiObjective.objectives.get(this.frontierIndex).IsMaximize()) {
        localCOptQuestFrontierMultiObjective.SetMaximize();
        if (flowState != 0) {
          localCOptQuestFrontierMultiObjective.SetMinimize();
        }
      }
      else {
        localCOptQuestFrontierMultiObjective.SetMinimize();
      }
      localCOptQuestFrontierMultiObjective.setObjectiveIndex(this.frontierIndex);
      if (flowState == 0) return;
    }

    if (k >= localCOptQuestFrontierMultiObjective.objectives.size())
    {
      if (localCOptQuestFrontierMultiObjective.isPhaseMultiopt()) {
        localCOptQuestFrontierMultiObjective.SetMaximize();
        if (flowState != 0) {
          localCOptQuestFrontierMultiObjective.SetMinimize();
        }
      }
      else {
        localCOptQuestFrontierMultiObjective.SetMinimize();
      }
      this.frontierRestart = true;
    }
  }

  /**
   * Sets the countdown to 1 so the very next advanceFrontierObjective call advances, and empties
   * every tracker.
   */
  void startFrontierSearch()
    throws COptQuestException
  {
    if (!(this.objective instanceof COptQuestFrontierMultiObjective)) {
      return;
    }
    if (!((COptQuestFrontierMultiObjective)this.objective).isPhase()) {
      return;
    }
    this.frontierRestart = true;
    this.restartCounter = 1;
    Iterator localIterator = this.objectiveTrackers.iterator();
    while (localIterator.hasNext())
    {
      MetaHeuristic localMetaHeuristic = (MetaHeuristic)localIterator.next();
      localMetaHeuristic.clear();
    }
  }

  /**
   * Acts only in the frontier phase after a restart has been requested. After the first advance it
   * advances on every tenth call: for example, the call following startFrontierSearch advances and
   * resets the countdown to 10, the next nine calls return false, and the tenth advances. The
   * objective cycles as frontierIndex modulo the objective count, so with 3 objectives, indices 0,
   * 1, 2, 3 focus objectives 0, 1, 2, 0.
   */
  boolean advanceFrontierObjective()
    throws COptQuestException
  {
    int flowState = COptQuestException.flowState;

    if (!(this.objective instanceof COptQuestFrontierMultiObjective)) {
      return false;
    }
    COptQuestFrontierMultiObjective localCOptQuestFrontierMultiObjective = (COptQuestFrontierMultiObjective)this.objective;
    if (!localCOptQuestFrontierMultiObjective.isPhase()) {
      return false;
    }
    if (!this.frontierRestart) {
      return false;
    }
    this.restartCounter -= 1;
    if (this.restartCounter > 0)
      return false;
    this.restartCounter = 10;

    this.frontierIndex += 1;
    int j = this.frontierIndex % localCOptQuestFrontierMultiObjective.objectives.size();
    // With fewer than two frontier solutions there is no pair to rank, so, with flowState zero,
    // the search simply optimizes objective j on its own.
    if (this.solutionPool.size() < 2)
    {
      if (localCOptQuestFrontierMultiObjective.objectives.get(j).IsMaximize()) {
        localCOptQuestFrontierMultiObjective.SetMaximize();
        if (flowState != 0) {
          localCOptQuestFrontierMultiObjective.SetMinimize();
        }
      }
      else {
        localCOptQuestFrontierMultiObjective.SetMinimize();
      }
      localCOptQuestFrontierMultiObjective.setObjectiveIndex(j);
      if (flowState == 0) {
        this.frontierStep = -1;
        return true;
      }
    }

    if (localCOptQuestFrontierMultiObjective.isPhaseMultiopt()) {
      localCOptQuestFrontierMultiObjective.SetMaximize();
      if (flowState != 0) {
        localCOptQuestFrontierMultiObjective.SetMinimize();
      }
    }
    else {
      localCOptQuestFrontierMultiObjective.SetMinimize();
    }
    localCOptQuestFrontierMultiObjective.setObjectiveIndex(this.frontierIndex);

    // Equal weights, 1/n each, are installed before ranking so getFrontierDistance treats every
    // objective alike.
    this.weights = new double[localCOptQuestFrontierMultiObjective.objectives.size()];
    for (int k = 0; k < localCOptQuestFrontierMultiObjective.objectives.size(); k++) {
      this.weights[k] = (1.0D / localCOptQuestFrontierMultiObjective.objectives.size());
    }
    COptQuestObjective localCOptQuestObjective = localCOptQuestFrontierMultiObjective.objectives.get(j);

    assignObjectiveRanks(localCOptQuestObjective);

    this.frontierStep = -1;
    return true;
  }

  /**
   * Puts the focus back to no objective (-1) on the multi-objective, but only during the frontier
   * phase.
   */
  void resetFrontierObjective()
  {
    if (!(this.objective instanceof COptQuestFrontierMultiObjective))
      return;

    COptQuestFrontierMultiObjective localCOptQuestFrontierMultiObjective = (COptQuestFrontierMultiObjective)this.objective;

    if (!localCOptQuestFrontierMultiObjective.isPhase())
      return;
    this.frontierIndex = -1;
    localCOptQuestFrontierMultiObjective.setObjectiveIndex(this.frontierIndex);
  }

  /**
   * Matches with equals. It throws -11075 when the objective has no requirement and -11045 when
   * its requirement is not registered.
   */
  int getRequirementIndex(COptQuestObjective paramCOptQuestObjective)
    throws COptQuestException
  {
    COptQuestRequirement localCOptQuestRequirement = paramCOptQuestObjective.getRequirement();

    if (localCOptQuestRequirement == null) {
      throw new COptQuestException(-11075);
    }

    for (int i = 0; i < this.requirements.size(); i++) {
      if (this.requirements.get(i).equals(localCOptQuestRequirement)) {
        return i;
      }
    }
    throw new COptQuestException(-11045);
  }

  boolean isMultiObjective()
  {
    return this.objective instanceof COptQuestMultiObjective;
  }

  boolean isEqualityPresent() {
    return this.hasEquality;
  }

  /**
   * Minimizing objectives sort descending and maximizing ones ascending, so the best value always
   * ends up last; for example, minimizing values 3, 1, 2 sort as 3, 2, 1. A failed lookup compares
   * as equal.
   */
  class ObjectiveComparator
    implements Comparator<Evaluation>
  {
    COptQuestObjective objective;

    public ObjectiveComparator(COptQuestObjective paramCOptQuestObjective)
    {
      this.objective = paramCOptQuestObjective;
    }

    @Override
    public int compare(Evaluation paramEvaluation1, Evaluation paramEvaluation2) {
      try {
        double d1 = paramEvaluation1.getRequirementValue(this.objective.getRequirement());

        double d2 = paramEvaluation2.getRequirementValue(this.objective.getRequirement());

        if (this.objective.IsMinimize()) {
          return -Double.compare(d1, d2);
        }
        return Double.compare(d1, d2);
      }
      catch (COptQuestException localCOptQuestException) {
      }
      return Double.compare(0.0D, 0.0D);
    }
  }

  /**
   * Orders solutions by how close each objective offset lies to the mean over the given solutions,
   * normalized by the min-to-max range (a range below 1e-4 counts as 1); smaller sums sort first,
   * and failures compare as equal.
   */
  class DistanceComparator
    implements Comparator<Evaluation>
  {
    ArrayList<Evaluation> solutions;
    double[] lowerBounds;
    double[] upperBounds;
    COptQuestMultiObjective multiObjective;

    public DistanceComparator(ArrayList<Evaluation> paramArrayList, COptQuestMultiObjective paramCOptQuestMultiObjective, double[] paramArrayOfDouble1, double[] paramArrayOfDouble2)
    {
      this.solutions = paramArrayList;
      this.lowerBounds = paramArrayOfDouble1;
      this.upperBounds = paramArrayOfDouble2;
      this.multiObjective = paramCOptQuestMultiObjective;
    }

    @Override
    public int compare(Evaluation paramEvaluation1, Evaluation paramEvaluation2) {
      try {
        double d1 = 0.0D;
        double d2 = 0.0D;

        for (int i = 0; i < this.multiObjective.objectives.size(); i++)
        {
          double d3 = paramEvaluation1.getRequirementValue(this.multiObjective.requirements.get(i)) - this.lowerBounds[i];

          double d4 = paramEvaluation2.getRequirementValue(this.multiObjective.requirements.get(i)) - this.lowerBounds[i];

          double d5 = this.upperBounds[i] - this.lowerBounds[i];

          if (d5 < 0.0001D) {
            d5 = 1.0D;
          }

          d1 += Math.abs((d3 - averageDistance(this.multiObjective.GetObjectiveAt(i))) / d5);

          d2 += Math.abs((d4 - averageDistance(this.multiObjective.GetObjectiveAt(i))) / d5);
        }
        return Double.compare(d1, d2);
      }
      catch (COptQuestException localCOptQuestException)
      {
        return Double.compare(0.0D, 0.0D);
      }
    }

    /**
     * The plain mean of the objective's requirement value over the stored solutions; an empty list
     * divides by zero and gives NaN.
     */
    double averageDistance(COptQuestObjective paramCOptQuestObjective) throws COptQuestException
    {
      double d1 = 0.0D;
      Iterator localIterator = this.solutions.iterator();
      while (localIterator.hasNext())
      {
        Evaluation localEvaluation = (Evaluation)localIterator.next();
        d1 += localEvaluation.getRequirementValue(paramCOptQuestObjective.getRequirement());
      }

      return d1 / this.solutions.size();
    }
  }
}
