/*
 * Holds one optimization model and the state of its search: the variables, plain, OR and string
 * constraints, requirements and objectives, plus the best solutions, solution pools, the chosen
 * search strategy and a one-permit gate. Setup runs in steps whose order matters: string clauses
 * and exclusive ranges become constraints and OR constraints, createOrVariables appends one
 * synthetic variable per OR constraint, and prepareSolve renumbers constraints, runs the bound
 * tightener, builds the mapper and ends with initializeIndices, which builds the variableStats
 * that getVariablesByType and the checks built on it read. configureSearch then picks the
 * ParallelSolutionsManager variant that drives evaluation. During search each solution goes
 * through offerSolution, which uses isBetter to keep the best overall and the best feasible
 * solution, and commitSolutions copies the best into the 1-based pool that getSolution reads.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

public class CommonUtils
{
  static String version = "109.1.3.5";
  static boolean verbose = true;
  /**
   * Stored by setEvaluator and returned unchanged by getEvaluator; no other method here reads it.
   */
  private UserModelData evaluator;
  int getDefaultPopulationLimit() {
    return 50;
  }
  
  /**
   * searchType below starts at STANDARD and no method in this class reassigns it.
   */
  enum SearchType {
    STANDARD,
    INNER_KRIG,
    INNER_NONLINEAR;
  }
  
  SearchType searchType = SearchType.STANDARD;
  
  /**
   * Stays -1 until recordIteration stores a value; iterationStarted turns true at the same moment
   * and is never cleared in this class.
   */
  private int iterationCount = -1;
  private boolean iterationStarted = false;
  private boolean sequentialMode = false;
  private boolean multiThreaded = false;

  long startTime = 0;

  /**
   * stopped, acquiredFirst and acquiredSecond are only raised by their setters and are cleared
   * together by resetAcquired.
   */
  private boolean stopped = false;
  
  private boolean acquiredFirst = false;

  private boolean acquiredSecond = false;

  int threadCount = 1;
  
  /**
   * Filled by recordSolution in call order; getObjValueAtIteration stops at the first entry past
   * the asked iteration, so it expects the stored iterations to rise.
   */
  private ArrayList<IterationRecord> bestRecords = new ArrayList<>();
  ArrayList<COptQuestSelectionGroup> selectionGroups = new ArrayList<>();
  ArrayList<COptQuestPermutationGroup> permutationGroups = new ArrayList<>();
  /**
   * User-added variables come first, then the synthetic OR variables that createOrVariables
   * appends; variableIndices and the ids given to OR variables are positions in this list.
   */
  private ArrayList<COptQuestVariable> variables = new ArrayList<>();
  
  /**
   * Built by initializeIndices: the positions in variables of every variable that is neither
   * user-controlled nor an OR bound variable, or null when there is none.
   */
  int[] variableIndices = null;
  
  List<COptQuestVariable> steppedVariables;
  
  VariablesByType variableStats;
  
  /**
   * The working constraint list; reorderConstraints replaces it with the rebuilt list and puts the
   * rest into simpleConstraints, which addConstraint and removeInactiveConstraints empty again.
   */
  private List<COptQuestConstraint> constraints = new ArrayList<>();
  
  private List<COptQuestConstraint> simpleConstraints = new ArrayList<>();
  private List<COptQuestOrConstraint> orConstraints = new ArrayList<>();
  private List<COptQuestRequirement> requirements = new ArrayList<>();
  private List<COptQuestOrRequirement> orRequirements = new ArrayList<>();
  
  List<COptQuestStringConstraint> stringConstraints = new ArrayList<>();
  /**
   * Null until setObjective; isLinearProblem, isBetter and resetChangeFlags call methods on it.
   */
  private COptQuestObjective objective = null;
  
  private List<COptQuestStringObjective> stringObjectives = new ArrayList<>();
  
  private List<COptQuestSingleObjective> singleObjectives = new ArrayList<>();
  
  List<Solution> solutions = new ArrayList<>();
  
  COptQuestDiscountRateVariable discountRateVariable;
  
  boolean stopRequested = false;
  
  boolean initialized = false;
  
  /**
   * getDefaultSolutionCount treats a maxSolutions equal to this value as not chosen by the caller.
   */
  public static int defaultMaxSolutions = 250000;
  private int maxSolutions = defaultMaxSolutions;
  int lastSolutionIndex = -1;
  boolean quickStop = false;
  boolean preferLinear = true;
  
  /**
   * The two pools and the cache stay null until initPools; reset, resetSearch and getBestFromCache
   * use them without a null check, while flushSolutionCache skips its work when the cache is
   * missing.
   */
  private SolutionPool2 suggestedSolutions = null;
  
  private SolutionPool2 unevaluatedSolutions = null;
  
  private SolutionManager solutionCache = null;
  
  SolutionMapper solutionMapper = null;
  
  /**
   * bestSolution follows isBetter over all solutions; bestFeasibleSolution is only replaced
   * through setBestFeasible, which accepts feasible solutions only.
   */
  private Solution bestSolution = null;
  
  private Solution bestFeasibleSolution = null;
  
  /**
   * Read once in the constructor to seed random; changing it later does not reseed the stream.
   */
  int randomSeed = 13171191;
  public RandomStream random;
  public boolean interrupted = false;
  /**
   * Same width as the literal 1.0E-5 used by isNearlyEqual and by the zero-step fallback in
   * assignPrecision.
   */
  public static final double EPSILON = 1.0E-5D;
  int evaluationCount = 0;
  boolean solving = false;
  boolean needsReset = false;
  /**
   * -1 means not yet computed; countCombinations caches its result here and reset sets it back to
   * -1.
   */
  int totalCombinations = -1;
  CsvSolutionLogger listener = null;
  /**
   * 0 at start; updateStatus only overwrites 0 or 1, runTempMapper sets 12 before throwing on an
   * infeasible model, and clearStatus returns it to 0.
   */
  private int status = 0;
  int timeLimit = 21212;
  static final int MAX_COMPUTE_ROUNDS = 2;
  boolean started = false;
  
  private SolutionRecorder recorder;
  
  public COptQuestSearchParameters parameters = new COptQuestSearchParameters();
  
  private int replicationCount;
  
  public int bestRank = -1;
  
  private int iterationMark = 0;
  
  Timer timer = new Timer();
  
  String lastError = null;
  private boolean hasEquality = false;
  private Attributes<String, Object> attributes = new AttributeMap<>(0);
  private boolean useSecondaryObjective = false;
  
  boolean selectionHeuristic = false;
  boolean pickNHeuristic = false;
  boolean tabuHeuristic = false;
  boolean hasCountBounds = false;
  /**
   * Both stay -1 until detectSpecialStructure recognizes a single count-style constraint and
   * copies its right-hand side into them.
   */
  int minCount = -1;
  int maxCount = -1;
  
  private SearchStateBuffer memory = null;
  private static final int DEFAULT_BEST_LIMIT = 50;
  /**
   * Null until configureSearch picks an implementation; recordIteration checks for null, but
   * getSearchStatus, isFeasibleAt, getSolutionAt, getRank and isSearchComplete call it directly.
   */
  private ParallelSolutionsManager searchStrategy = null;
  /**
   * Set through setMemoryProcessor; reset and resetSearch call it without a null check.
   */
  private SearchTechnique memoryProcessor = null;
  
  PortfolioManager rankedSolutions = null;
  /**
   * Created lazily by commitSolutions or recordBestSolution; while it is null, getSolutionCount
   * gives 0, getSolution null, isSolutionAvailable false, and addToPool drops the solution.
   */
  SolutionPool solutionPool = null;
  

  boolean heuristicSkipped = false;
  
  public boolean converged = false;
  
  public boolean fastPath = false;
  boolean greedyEnabled = false;
  boolean allowsTabuMoves = true;
  boolean resourceMapping = false;
  boolean allZeroOne = false;
  boolean pending = false;
  boolean structureFlag = false;
  /**
   * A negative limit turns that check in isLargeProblem2 off; a non-negative one is compared
   * strictly against the current counts.
   */
  int largeVariableLimit = -1;
  int largeConstraintLimit = -1;
  int largeProductLimit = -1;
  boolean largeProblem = false;
  
  /**
   * Serves both as the gate's initial permit count and as the level hasAvailablePermits compares
   * against.
   */
  private int permits = 1;
  
  /**
   * Null in sequential mode; every gate method then behaves as if a permit were always free.
   */
  private Semaphore gate = new Semaphore(permits);
  
  /**
   * Field initializers run before this body, so random is seeded with the default randomSeed, and
   * the parameters object created by the field initializer is replaced by the argument.
   */
  CommonUtils(COptQuestSearchParameters searchParameters)
  {
    this.parameters = searchParameters;
    this.recorder = new SolutionRecorder(this);
    this.random = new RandomStream(this.randomSeed);
    
    this.memory = new SearchStateBuffer();
  }
  
  void setEvaluator(UserModelData evaluator) {
    this.evaluator = evaluator;
  }
  
  UserModelData getEvaluator() {
    return this.evaluator;
  }
  
  public SolutionPool2 getSuggestedSolutions() {
    return this.suggestedSolutions; }
  
  public SolutionPool2 getUnevaluatedSolutions() { return this.unevaluatedSolutions; }
  
  public SolutionManager getSolutionCache() {
    return this.solutionCache;
  }
  
  /**
   * Stores the iteration and, when a strategy exists, resizes its lists to that count and then
   * stops it; before configureSearch only the two fields change.
   */
  void recordIteration(int iteration) throws COptQuestException {
    this.iterationCount = iteration;
    this.iterationStarted = true;
    
    if (this.searchStrategy != null) {
      this.searchStrategy.resizeLists(iteration);
      this.searchStrategy.stop();
    }
  }
  
  public int getIterationCount() {
    return this.iterationCount;
  }
  
  boolean isIterationStarted() {
    return this.iterationStarted;
  }
  
  /**
   * Sequential mode drops the gate, so tryAcquireGate always succeeds and releaseGate does
   * nothing; leaving it builds a fresh semaphore with all permits free, whatever was held on the
   * old one.
   */
  void setSequentialMode(boolean sequential) { this.sequentialMode = sequential;
    this.gate = (sequential ? null : new Semaphore(permits));
  }
  
  boolean isSequentialMode() {
    return this.sequentialMode;
  }
  
  void setMultiThreaded(boolean multiThreaded) {
    this.multiThreaded = multiThreaded;
  }
  
  boolean isMultiThreaded() {
    return this.multiThreaded;
  }
  
  public SolutionRecorder getRecorder()
  {
    return this.recorder;
  }
  
  boolean hasEquality() {
    return this.hasEquality;
  }
  
  SearchStateBuffer getMemory() {
    return this.memory;
  }
  
  ParallelSolutionsManager getSearchStrategy() {
    return this.searchStrategy;
  }
  
  /**
   * Delegates to the strategy's evaluating count, so configureSearch must have run first.
   */
  int getSearchStatus() {
    return this.searchStrategy.getEvaluatingCount();
  }
  
  /**
   * Reads variableStats, so initializeIndices must have run; the type code is passed through
   * unchanged.
   */
  public List<COptQuestVariable> getVariablesByType(int type) {
    return this.variableStats.getVarsByType(type);
  }
  
  boolean isUseSecondaryObjective()
  {
    return this.useSecondaryObjective;
  }
  
  void setUseSecondaryObjective(boolean useSecondary) {
    this.useSecondaryObjective = useSecondary;
  }
  
  public boolean hasRequirements() {
    return this.requirements.size() > 0;
  }
  
  /**
   * The index equals the requirement's position in the list; addStringConstraintClauses assigns
   * indices the same way.
   */
  void addRequirement(COptQuestRequirement requirement) {
    requirement.setIndex(this.requirements.size());
    this.requirements.add(requirement);
  }
  
  List<COptQuestRequirement> getRequirements() {
    return this.requirements;
  }
  
  /**
   * A linear scan; setBestSolution, runTempMapper and detectSpecialStructure each call it, so its
   * cost grows with the number of string constraints.
   */
  boolean hasVariableStringConstraint() {
    for (COptQuestStringConstraint constraint : this.stringConstraints) {
      if (constraint.IsVariable())
        return true;
    }
    return false;
  }
  
  private boolean linearCached = false;
  
  private boolean linearResult = false;
  
  // The result is computed once and cached.
  boolean isLinearProblem()
  {
    if (this.linearCached)
    {
      return this.linearResult;
    }
    
    // The cache flag is raised before the checks and nothing in this class lowers it, so variables
    // or constraints added afterwards do not change the cached answer.
    this.linearCached = true;
    this.linearResult = true;
    
    // Any one of these makes the problem nonlinear: design, permutation or enumeration variables,
    // any requirement or OR requirement, an OR constraint that fails checkOrConstraintBounds, or a
    // nonlinear objective. variableStats and objective must both be set.
    if ((this.variableStats.hasDesignVariables()) || (this.variableStats.hasPermutationVariables()) || (this.variableStats.hasEnumerationVariables()) || (this.requirements.size() > 0) || (this.orRequirements.size() > 0) || (!checkOrConstraintBounds()) || (!this.objective.IsLinear()))
    {
      this.linearResult = false;
    }
    
    return this.linearResult;
  }
  
  /**
   * False only for a linear problem with fastPath set; runTempMapper then skips bound computation
   * unless a variable string constraint exists.
   */
  private boolean isNotFastPath() {
    if ((isLinearProblem()) && (this.fastPath)) {
      return false;
    }
    
    return true;
  }
  
  /**
   * Only two-member OR constraints are tested; an OR with any other member count passes. A pair
   * passes when both members report isSingleVariableBound and their right-hand sides lie within
   * 1.0E-5 of 0 and of 1 in that order, so right-hand sides 0.000003 and 1.0 pass while 1.0 and
   * 0.0 fail.
   */
  private boolean checkOrConstraintBounds()
  {
    if (getOrConstraintCount() <= 0) {
      return true;
    }
    
    for (int i = 0; i < getOrConstraintCount(); i++) {
      COptQuestOrConstraint orConstraint = this.orConstraints.get(i);
      if (orConstraint.GetNumberOfConstraints() == 2)
      {
        COptQuestConstraint first = orConstraint.GetConstraintAt(0);
        COptQuestConstraint second = orConstraint.GetConstraintAt(1);
        
        if (!first.isSingleVariableBound()) {
          return false;
        }
        
        if (!second.isSingleVariableBound()) {
          return false;
        }
        
        if (!isNearlyEqual(first.GetRHS(), 0.0D)) {
          return false;
        }
        
        if (!isNearlyEqual(second.GetRHS(), 1.0D)) {
          return false;
        }
      }
    }
    
    return true;
  }
  

  /**
   * Multiplies the value counts of the type-5 variables, skipping OR bound and permutation
   * variables, then folds in the permutation count. A variable that is neither discrete nor
   * enumeration and does not cover its full range makes it return -1 without caching, so later
   * calls recompute. Once the product passes getMaxSolutions the result is cached as
   * Integer.MAX_VALUE.
   */
  int countCombinations()
  {
    if (this.totalCombinations == -1) {
      long count = 1L;
      for (COptQuestVariable variable : getVariablesByType(5)) {
        if ((variable instanceof OrBoundVariable) || (variable instanceof COptQuestPermutationVariable)) {
          continue;
        }
        if (!(variable instanceof COptQuestDiscreteVariable) && 
          (!(variable instanceof COptQuestEnumerationVariable)) && 
          (!variable.coversFullRange()) && (!(variable instanceof OrBoundVariable)))
        {
          return -1; }
        // The product is checked after every factor, so it never exceeds getMaxSolutions before
        // the next multiply and cannot overflow the long. Three variables with 10, 4 and 5 values
        // give 10, 40, then 200.
        count *= (long) variable.classifyRange();
        if (count > getMaxSolutions()) {
          this.totalCombinations = Integer.MAX_VALUE;
          return this.totalCombinations;
        }
      }
      
      // Lossless, because count is at most getMaxSolutions at this point.
      this.totalCombinations = ((int)count);
      
      if (this.variableStats.hasPermutationVariables()) {
        // Example: 200 from the loop and 24 permutation orders give 4800, well under the default
        // limit of 250000.
        int permutationCount = PermutationAlgorithms.NumberOfSolutions(this);
        if (permutationCount > getMaxSolutions()) {
          this.totalCombinations = Integer.MAX_VALUE;
          return this.totalCombinations;
        }
        // Both factors are at most getMaxSolutions(); their product is formed in long and capped
        // like the product above.
        long total = (long) this.totalCombinations * permutationCount;
        this.totalCombinations = (total > getMaxSolutions()) ? Integer.MAX_VALUE : (int) total;
      }
    }
    
    return this.totalCombinations;
  }
  
  public int getVariableCount() {
    return this.variables.size();
  }
  
  public ArrayList<COptQuestVariable> getVariables() {
    return this.variables;
  }
  
  public COptQuestVariable getVariable(int index) {
    return this.variables.get(index);
  }
  
  /**
   * Enumeration variables prepare their values as soon as they are added; no id is assigned here,
   * unlike the OR variables from createOrVariables.
   */
  void addVariable(COptQuestVariable variable) throws COptQuestException {
    this.variables.add(variable);
    if ((variable instanceof COptQuestEnumerationVariable)) {
      ((COptQuestEnumerationVariable)variable).prepareValues();
    }
  }
  
  /**
   * Uses the same filter as initializeIndices, so while no variable has been added since that
   * call, the result matches the length of variableIndices, or 0 when that array is null.
   */
  public int countDecisionVariables() {
    int i = 0;
    
    for (COptQuestVariable variable : getVariables())
    {
      if (((variable instanceof OrBoundVariable)) || ((variable instanceof COptQuestUserControlledVariable))) {
        continue;
      }
      i++; }
    return i;
  }
  
  /**
   * Rebuilds variableStats on every call, gives each type-9 variable its search steps, then
   * collects decision-variable positions: with variables [x, userVar, y, orVar] the result is {0,
   * 2}.
   */
  void initializeIndices()
  {
    this.variableStats = new VariablesByType(this);
    this.steppedVariables = getVariablesByType(9);
    
    for (COptQuestVariable variable : this.steppedVariables) {
      assignPrecision(variable);
    }
    int count = 0;
    int size = this.variables.size();
    int[] indices = new int[size];
    for (int m = 0; m < size; m++) {
      COptQuestVariable variable = this.variables.get(m);
      if ((variable instanceof COptQuestUserControlledVariable)) {
        continue;
      }
      if ((variable instanceof OrBoundVariable)) {
        continue;
      }
      
      indices[(count++)] = m;
    }
    
    this.variableIndices = copyPrefix(indices, count);
  }
  
  /**
   * A string objective lands in both stringObjectives and singleObjectives. The lists are appended
   * to, not cleared, so each call adds the objectives again, and a non-multi objective must be a
   * COptQuestSingleObjective or the cast throws.
   */
  void initObjectives() {
    if ((this.objective instanceof COptQuestMultiObjective)) {
      for (COptQuestSingleObjective singleObjective : ((COptQuestMultiObjective)this.objective).objectives) {
        if ((singleObjective instanceof COptQuestStringObjective)) {
          this.stringObjectives.add((COptQuestStringObjective)singleObjective);
        }
        this.singleObjectives.add(singleObjective);
      }
    } else {
      if ((this.objective instanceof COptQuestStringObjective)) {
        this.stringObjectives.add((COptQuestStringObjective)this.objective);
      }
      this.singleObjectives.add((COptQuestSingleObjective)this.objective);
    }
  }
  
  /**
   * Each kind gets the number of steps across its bounds; adding 0.5 before truncating rounds
   * non-negative values to the nearest integer. The isZeroOne test comes first, so a 0/1 discrete
   * variable gets 2 steps.
   */
  private void assignPrecision(COptQuestVariable variable)
  {
    if (((variable instanceof COptQuestUserControlledVariable)) || 
      ((variable instanceof OrBoundVariable)) || 
      ((variable instanceof OrVariable)))
      return;
    int steps;
    if (variable.isZeroOne()) {
      steps = 2;
    } else if ((variable instanceof COptQuestDiscreteVariable)) {
      // Bounds 0 and 10 with step 2.5 give 0.5 + 4 = 4.5, truncated to 4.
      steps = (int)(0.5D + (variable.GetUpperBound() - variable.GetLowerBound()) / variable.GetStepSize());
    } else if ((variable instanceof COptQuestEnumerationVariable)) {
      steps = variable.classifyRange();
    } else if ((variable instanceof COptQuestPermutationVariable)) {
      // Bounds 1 and 5 give 0.5 + 4 = 4.5, so 4.
      steps = (int)(0.5D + (variable.GetUpperBound() - variable.GetLowerBound()));
    } else {
      // The step is the range scaled by STARTING_VARIABLE_PRECISION; with a range of 100 and a
      // precision of 0.01 the step is 1 and the count 100.
      double d = (variable.GetUpperBound() - variable.GetLowerBound()) * this.parameters.STARTING_VARIABLE_PRECISION;
      // A near-zero step is replaced by 1.0E-5 so the division stays finite: equal bounds then
      // give 0 steps, and a range of 1 gives 100000.
      if (isNearlyEqual(d, 0.0D)) {
        d = 1.0E-5D;
      }
      steps = (int)(0.5D + (variable.GetUpperBound() - variable.GetLowerBound()) / d);
    }
    variable.setSearchSteps(steps);
  }
  
  /**
   * Returns null, not an empty array, when length is 0 or less; otherwise copies the first length
   * entries.
   */
  private static int[] copyPrefix(int[] source, int length) {
    int[] result = null;
    if (length <= 0) return result;
    result = new int[length];
    for (int i = 0; i < length; i++) {
      result[i] = source[i];
    }
    return result;
  }
  
  /**
   * Solutions with different encoded indices are never similar. Otherwise each decision variable
   * may differ by at most tolerance times getVarRange(): with tolerance 0.01 and a range of 200
   * the allowed gap is 2. OrVariable is a subtype of OrBoundVariable, so every synthetic OR
   * variable is skipped along with user-controlled ones.
   */
  boolean areSolutionsSimilar(Solution first, Solution second, double tolerance)
  {
    if (first.getEncodedIndex() != second.getEncodedIndex()) {
      return false;
    }
    
    for (COptQuestVariable variable : this.variables) {
      if ((variable instanceof COptQuestUserControlledVariable)) {
        continue;
      }
      if ((variable instanceof OrBoundVariable)) {
        continue;
      }
      if ((variable instanceof OrVariable)) {
        continue;
      }
      if (Math.abs(first.getValue(variable) - second.getValue(variable)) > tolerance * variable.getVarRange()) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * String constraints count only after addStringConstraintClauses has copied their clauses into
   * these lists.
   */
  boolean hasConstraints() {
    return (getConstraintCount() > 0) || (getOrConstraintCount() > 0);
  }
  
  int getConstraintCount() {
    return this.constraints.size();
  }
  
  int getOrConstraintCount() {
    return this.orConstraints.size();
  }
  
  List<COptQuestOrConstraint> getOrConstraints() {
    return this.orConstraints;
  }
  
  COptQuestConstraint getConstraint(int index) {
    return this.constraints.get(index);
  }
  
  List<COptQuestConstraint> getConstraints() {
    return this.constraints;
  }
  
  int getSimpleConstraintCount() {
    return this.simpleConstraints.size();
  }
  
  COptQuestConstraint getSimpleConstraint(int index) {
    return this.simpleConstraints.get(index);
  }
  
  List<COptQuestConstraint> getSimpleConstraints() {
    return this.simpleConstraints;
  }
  
  void addOrConstraint(COptQuestOrConstraint orConstraint) {
    this.orConstraints.add(orConstraint);
  }
  
  /**
   * Each add empties simpleConstraints, so the split made by reorderConstraints is gone until it
   * runs again.
   */
  void addConstraint(COptQuestConstraint constraint) {
    this.simpleConstraints = new ArrayList<>();
    this.constraints.add(constraint);
  }
  
  void addStringConstraint(COptQuestStringConstraint constraint) {
    this.stringConstraints.add(constraint);
  }
  
  /**
   * Searches only the plain constraint list, not OR members or simpleConstraints; a miss throws
   * -1203.
   */
  boolean removeConstraint(COptQuestConstraint constraint) throws COptQuestException
  {
    if (this.constraints.contains(constraint)) {
      this.constraints.remove(constraint);
      return true;
    }
    
    throw new COptQuestException(-1203, "The constraint you tried to remove is not in the optimization.");
  }
  

  /**
   * Matches the OR by identity and also removes its members from the plain list, where remove
   * leaves the list unchanged for members not in it. A non-OR compound, or an OR not registered
   * here, throws -1203.
   */
  boolean removeCompoundConstraint(COptQuestCompoundConstraint compoundConstraint)
    throws COptQuestException
  {
    if ((compoundConstraint instanceof COptQuestOrConstraint)) {
      COptQuestOrConstraint orConstraint = (COptQuestOrConstraint)compoundConstraint;
      for (int i = 0; i < getOrConstraintCount(); i++) {
        if (orConstraint == this.orConstraints.get(i)) {
          for (int j = 0; j < orConstraint.GetNumberOfConstraints(); j++) {
            this.constraints.remove(orConstraint.GetConstraintAt(j));
          }
          this.orConstraints.remove(i);
          return true;
        }
      }
    }
    throw new COptQuestException(-1203, "The constraint you tried to remove is not in the optimization.");
  }
  

  /**
   * The string constraint is removed from its list first, then each generated constraint from the
   * plain list. A generated constraint missing from the plain list makes removeConstraint throw
   * although the string constraint is already gone; with no generated constraints the result
   * depends only on the first removal.
   */
  boolean removeStringConstraint(COptQuestStringConstraint constraint)
    throws COptQuestException
  {
    boolean removed = this.stringConstraints.remove(constraint);
    for (int i = 0; i < constraint.getNumberOfConstraints(); i++) {
      removeConstraint(constraint.getConstraint(i));
      removed = true; }
    if (removed) return true;
    throw new COptQuestException(-1203, "The constraint you tried to remove is not in the optimization.");
  }
  

  /**
   * Walks backwards so removals do not shift entries not yet visited; simpleConstraints is emptied
   * as in addConstraint.
   */
  void removeInactiveConstraints()
  {
    this.simpleConstraints = new ArrayList<>();
    for (int i = this.constraints.size() - 1; i >= 0; i--) {
      COptQuestConstraint constraint = this.constraints.get(i);
      if (constraint.isRemovable()) {
        this.constraints.remove(constraint);
      }
    }
  }
  
  /**
   * eliminateEqualities fills a new list, which becomes constraints, and a fresh
   * simpleConstraints; the old constraint list object is dropped.
   */
  void reorderConstraints() throws COptQuestException
  {
    ConstraintRebuilder rebuilder = new ConstraintRebuilder(this);
    this.simpleConstraints = new ArrayList<>();
    ArrayList rebuilt = new ArrayList<>();
    rebuilder.eliminateEqualities(this.constraints, rebuilt, this.simpleConstraints);
    this.constraints = rebuilt;
  }
  
  List<COptQuestOrRequirement> getOrRequirements() {
    return this.orRequirements;
  }
  
  void addOrRequirement(COptQuestOrRequirement orRequirement) {
    this.orRequirements.add(orRequirement);
  }
  
  /**
   * Type-1 variables get group indices from 1. Plain constraints are numbered from 1 and each OR
   * then takes the next number: 3 plain constraints and two ORs of two members give 1, 2, 3, then
   * 4, 4, then 5, 5.
   */
  void renumberConstraints() {
    int variableNumber = 1;
    for (COptQuestVariable variable : getVariablesByType(1)) {
      variable.setGroupIndex(variableNumber++);
    }
    int constraintNumber = 1;
    for (COptQuestConstraint constraint : getConstraints()) {
      constraint.setNumber(constraintNumber++);
    }
    // All members of one OR constraint share a single number.
    for (COptQuestOrConstraint orConstraint : this.orConstraints) {
      for (int i = 0; i < orConstraint.GetNumberOfConstraints(); i++) {
        orConstraint.GetConstraintAt(i).setNumber(constraintNumber);
      }
      constraintNumber++;
    }
  }
  

  /**
   * Runs in a fixed order: optional rebuild, numbering, feasibility check and bounds, mapper, then
   * indices. With constraints present, isLinearProblem is reached before initializeIndices, so
   * variableStats must already exist from an earlier call, and its answer stays cached. An
   * infeasible constraint set ends the call with -1201 and status 12 before the mapper or indices
   * are built.
   */
  void prepareSolve()
    throws COptQuestException
  {
    if (this.parameters.rebuildConstraints) {
      reorderConstraints();
    }
    renumberConstraints();
    
    if ((getConstraintCount() > 0) || (getOrConstraintCount() > 0)) {
      if ((!isLinearProblem()) || (!this.fastPath)) {
        runTempMapper(true);
      }
      this.solutionMapper = new SolutionMapper(this, "SolutionMapper");
      this.solutionMapper.initialize();
    }
    
    initializeIndices();
  }
  
  /**
   * An open interval of 1.0E-5 on each side: 1.000004 matches 1.0, while 1.00002 does not.
   */
  public static boolean isNearlyEqual(double value, double target) {
    return (target - 1.0E-5D < value) && (value < target + 1.0E-5D);
  }
  
  /**
   * A closed interval of the given width, unlike the fixed open one of isNearlyEqual.
   */
  static boolean isWithinTolerance(double value, double target, double tolerance) {
    return (target - tolerance <= value) && (value <= target + tolerance);
  }
  
  /**
   * True when the strategy finds a stored solution within tolerance of this one; configureSearch
   * must have run.
   */
  boolean isFeasibleAt(Solution solution, double tolerance) {
    return this.searchStrategy.findDuplicate(solution, tolerance) != null;
  }
  
  Solution getSolutionAt(Solution solution, double tolerance) {
    return this.searchStrategy.findDuplicate(solution, tolerance);
  }
  
  int getRank(Solution solution) {
    return this.searchStrategy.countDuplicates(solution);
  }
  

  /**
   * While started is false the recorder is replaced by one fixed at one replication. Bit
   * 0x40000000 of META_DEFAULT overrides the requested type and picks a heatmap strategy;
   * otherwise the type and multiThreaded choose it, so setMultiThreaded must run first. Any other
   * type gets ParallelSolutionsManager.
   */
  void configureSearch(OptimizationDriver.SolutionType solutionType)
    throws COptQuestException
  {
    if (!this.started) {
      this.recorder = new SolutionRecorder(this);
      this.recorder.setMinReplications(1);
      this.recorder.setMaxReplications(1);
    }
    
    if ((this.parameters.META_DEFAULT & 0x40000000) != 0) {
      solutionType = OptimizationDriver.SolutionType.NEWSOLUTIONWITHREPL;
      
      if (this.multiThreaded) this.searchStrategy = new HeatmapSolutionsManager(this); else {
        this.searchStrategy = new HeatmapSearch(this);
      }
    } else if (solutionType == OptimizationDriver.SolutionType.NEWSOLUTION) {
      this.searchStrategy = new ParallelSolutionsManager(this);
    } else if (solutionType == OptimizationDriver.SolutionType.NEWSOLUTIONWITHREPL) {
      if (this.multiThreaded) this.searchStrategy = new ReplicationSolutionsManager(this); else {
        this.searchStrategy = new ParallelSolutionsManager(this);
      }
    } else if (solutionType == OptimizationDriver.SolutionType.ADDITIONALREPL) {
      this.searchStrategy = new ReplicationSearch(this);
    } else {
      this.searchStrategy = new ParallelSolutionsManager(this);
    }
  }
  
  int getSolutionCount() {
    if (this.solutionPool == null) {
      return 0;
    }
    return this.solutionPool.size();
  }
  
  private void recordBestSolution() {
    if (this.solutionPool == null) {
      this.solutionPool = new SolutionPool(this);
    }
    this.solutionPool.add(this.bestSolution);
  }
  
  /**
   * Creates the pool when needed, adds the current best if there is one, then calls finish on the
   * pool.
   */
  void commitSolutions() {
    if (this.solutionPool == null) {
      this.solutionPool = new SolutionPool(this);
    }
    if (this.bestSolution != null) {
      recordBestSolution();
    }
    this.solutionPool.finish();
  }
  
  /**
   * Numbers are 1-based: 1 reads pool entry 0, and anything outside 1..size gives null. Each call
   * wraps the entry in a new COptQuestSolution.
   */
  COptQuestSolution getSolution(int number) {
    if (this.solutionPool == null)
      return null;
    if (number < 1) {
      return null;
    }
    if (number > this.solutionPool.size())
      return null;
    Solution solution = this.solutionPool.getSolution(number - 1);
    return new COptQuestSolution(solution);
  }
  
  /**
   * Same 1-based range checks as getSolution.
   */
  boolean isSolutionAvailable(int number)
  {
    if (this.solutionPool == null)
      return false;
    if (number < 1) {
      return false;
    }
    if (number > this.solutionPool.size())
      return false;
    return this.solutionPool.isAvailable(number - 1);
  }
  
  /**
   * Acts only on the same instance registered here, widening its bounds to -Double.MAX_VALUE and
   * Double.MAX_VALUE so that any finite value lies within them; an unregistered requirement is
   * left unchanged.
   */
  void resetRequirementBounds(COptQuestRequirement requirement) {
    for (COptQuestRequirement existing : this.requirements) {
      if (requirement == existing) {
        requirement.SetLowerBound(-1.7976931348623157E308D);
        requirement.SetUpperBound(Double.MAX_VALUE);
        return;
      }
    }
  }
  
  /**
   * Each call replaces both pools and the cache with new, empty ones.
   */
  void initPools()
  {
    this.suggestedSolutions = new SolutionPool2(this, "SuggestedSolutions");
    this.unevaluatedSolutions = new SolutionPool2(this, "UnevaluatedSolutions");
    
    this.solutionCache = new SolutionManager(this);
  }
  
  /**
   * User-controlled variables are skipped; the first validateBounds exception ends the loop.
   */
  void resetVariables() throws COptQuestException {
    for (COptQuestVariable variable : getVariables()) {
      if (!(variable instanceof COptQuestUserControlledVariable)) {
        variable.validateBounds();
      }
    }
  }
  
  public Object getAttribute(String key) {
    return this.attributes.get(key);
  }
  
  void setAttribute(String key, Object value) {
    this.attributes.put(key, value);
  }
  
  /**
   * Explicit groups take their list position as group index, so groups of 3 and 2 variables give
   * (0, 3) and (1, 2); a member whose updateVarRange() is already non-negative aborts with -11300.
   * The scan of the type-5 list afterwards leaves the only-permutation flag true when every entry
   * is a permutation variable, including when the list is empty.
   */
  void assignPermutationGroups() throws COptQuestException {
    int groupIndex = 0;
    for (COptQuestPermutationGroup group : this.permutationGroups) {
      int groupSize = group.GetNumberOfVariables();
      
      for (COptQuestPermutationVariable variable : group.getVariables()) {
        if (variable.updateVarRange() >= 0) {
          throw new COptQuestException(-11300);
        }
        variable.setRange(groupIndex, groupSize);
      }
      groupIndex++;
    }
    
    this.variableStats.setHasOnlyPermutationVariables(true);
    
    List<COptQuestVariable> list = getVariablesByType(5);
    int groupCreated = 0;
    int size = list.size();
    for (int m = 0; m < size; m++) {
      COptQuestVariable candidate = list.get(m);
      if ((candidate instanceof COptQuestPermutationVariable)) {
        COptQuestPermutationVariable variable = (COptQuestPermutationVariable)candidate;
        // Ungrouped permutation variables are collected into one new group.
        if (variable.updateVarRange() < 0) {
          // Only the first loose variable creates the group, so every loose one joins a single
          // group at the end of permutationGroups.
          if (groupCreated == 0) {
            groupCreated = 1;
            COptQuestPermutationGroup group = new COptQuestPermutationGroup();
            this.permutationGroups.add(group);
          }
          int lastGroup = this.permutationGroups.size() - 1;
          this.permutationGroups.get(lastGroup).AddVariable(variable);
          // The group size passed here is provisional; the final size of the new group is set
          // after the loop.
          variable.setRange(lastGroup, size);
        }
      } else {
        this.variableStats.setHasOnlyPermutationVariables(false);
      }
    }
    // With two loose variables after groups 0 and 1, both end as (2, 2).
    if (groupCreated != 0) {
      int lastGroup = this.permutationGroups.size() - 1;
      COptQuestPermutationGroup group = this.permutationGroups.get(lastGroup);
      for (COptQuestPermutationVariable variable : group.getVariables()) {
        variable.setRange(lastGroup, group.GetNumberOfVariables());
      }
    }
  }
  
  /**
   * Appends one synthetic variable per OR constraint at the end of variables, so it must run
   * before initializeIndices. A two-member OR made from an exclusive range gets an OrVariable;
   * every other OR gets the general bound variable.
   */
  void createOrVariables() throws COptQuestException
  {
    for (COptQuestOrConstraint orConstraint : this.orConstraints) {
      OrBoundVariable orVariable;
      if ((orConstraint.GetNumberOfConstraints() == 2) && 
        (orConstraint.GetConstraintAt(0).isExclusiveRange())) {
        orVariable = new OrVariable();
      } else
        orVariable = new OrBoundVariable();
      orVariable.setOrConstraint(orConstraint);
      // getVariableCount is read before the add, so the id equals the new variable's index: with 5
      // variables the first OR variable gets id 5. OR constraints added after this call get no
      // variable.
      orVariable.setID(getVariableCount());
      this.variables.add(orVariable);
    }
  }
  

  /**
   * Classifies every plain constraint by its coefficients, then runs at most one of the
   * count-bound, selection, tabu and resource-mapping branches, tried in that order and each gated
   * by a parameters flag. The last steps derive greedyEnabled, allowsTabuMoves and allZeroOne.
   */
  void detectSpecialStructure()
  {
    // Only these four flags start over on each call; hasCountBounds, pickNHeuristic and
    // greedyEnabled are only raised here and allowsTabuMoves only lowered, so they carry over
    // between calls.
    this.hasEquality = false;
    this.selectionHeuristic = false;
    this.tabuHeuristic = false;
    this.resourceMapping = false;
    
    // These ints act as booleans: 1 while every term or constraint seen so far fits, 0 once one
    // does not.
    int allZeroOneTerms = 1;
    int allDiscreteTerms = 1;
    int allSelectionTypes = 1;
    int allResourceLE = 1;
    int allResourceGE = 1;
    int hasEnumeration = 0;
    int noConstraints = 1;
    for (COptQuestConstraint constraint : this.constraints) {
      // Per-constraint tallies: coefficients within 1.0E-5 of +1 and of -1, then other positive
      // and negative ones; a zero coefficient is counted in none.
      int plusOnes = 0;
      int minusOnes = 0;
      int positives = 0;
      int negatives = 0;
      
      if ((constraint instanceof COptQuestEQConstraint)) {
        this.hasEquality = true;
      }
      for (ConstraintTerm term : constraint.getTerms()) {
        COptQuestVariable variable = term.getVariable();
        
        if (!variable.isZeroOne()) {
          allZeroOneTerms = 0;
        }
        
        if ((variable instanceof COptQuestEnumerationVariable)) {
          hasEnumeration = 1;
        }
        if ((!variable.isZeroOne()) && (!variable.isDiscrete())) {
          allDiscreteTerms = 0;
        }
        double coefficient = term.getCoefficient();
        if (isNearlyEqual(coefficient, 1.0D)) {
          plusOnes++;
        }
        else if (isNearlyEqual(coefficient, -1.0D)) {
          minusOnes++;
        }
        else if (coefficient > 0.0D) {
          positives++;
        }
        else if (coefficient < 0.0D)
          negatives++;
      }
      // Classify the constraint by the signs and sizes of its coefficients.
      if ((plusOnes == 1) && (minusOnes == 1) && (positives == 0) && (negatives == 0)) {
        // x - y <= 0 gets type 11. With a non-zero right-hand side no type is set, and the later
        // branches are not tried for this constraint.
        if (isNearlyEqual(constraint.GetRHS(), 0.0D)) {
          constraint.setStructureType(11);
        }
      }
      else if ((plusOnes == 1) && (minusOnes >= 1) && (positives == 0) && (negatives == 0)) {
        if (isNearlyEqual(constraint.GetRHS(), 0.0D)) {
          // x - y - z <= 0 gets type 12; type 13 below mirrors it with one -1 and several +1, and
          // type 14 has several of each.
          constraint.setStructureType(12);
        }
      }
      else if ((plusOnes >= 1) && (minusOnes == 1) && (positives == 0) && (negatives == 0)) {
        if (isNearlyEqual(constraint.GetRHS(), 0.0D)) {
          constraint.setStructureType(13);
        }
      }
      else if ((plusOnes >= 1) && (minusOnes >= 1) && (positives == 0) && (negatives == 0)) {
        if (isNearlyEqual(constraint.GetRHS(), 0.0D)) {
          constraint.setStructureType(14);
        }
      }
      else if ((plusOnes > 1) && (minusOnes == 0) && (positives == 0) && (negatives == 0)) {
        // Needs at least two +1 terms and nothing else: x + y + z = 2 is type 21, with <= it is 22
        // and with >= it is 23.
        if ((constraint instanceof COptQuestEQConstraint))
          constraint.setStructureType(21);
        if ((constraint instanceof COptQuestLEConstraint))
          constraint.setStructureType(22);
        if ((constraint instanceof COptQuestGEConstraint))
          constraint.setStructureType(23);
      }
      else if ((plusOnes >= 0) && (minusOnes == 0) && (positives >= 0) && (negatives == 0))
      {
        // Every other constraint without negative coefficients lands here, including a single +1
        // term: x <= 4 and 2x + 3y <= 10 both get 31.
        if ((constraint instanceof COptQuestEQConstraint))
          constraint.setStructureType(33);
        if ((constraint instanceof COptQuestLEConstraint))
          constraint.setStructureType(31);
        if ((constraint instanceof COptQuestGEConstraint)) {
          constraint.setStructureType(32);
        }
      }
      // allSelectionTypes survives only if every constraint has type 31, 22, 11 or 12;
      // allResourceLE and allResourceGE need every constraint at 31 or at 32.
      if ((constraint.getStructureType() != 31) && (constraint.getStructureType() != 22) && (constraint.getStructureType() != 11) && (constraint.getStructureType() != 12))
      {
        allSelectionTypes = 0;
      }
      noConstraints = 0;
      if (constraint.getStructureType() != 31) {
        allResourceLE = 0;
      }
      if (constraint.getStructureType() != 32) {
        allResourceGE = 0;
      }
    }
    
    // OR constraints made from exclusive ranges are skipped; every other OR must be a two-member
    // 0/1 single-variable bound, the test of checkOrConstraintBounds plus the member count. With
    // no OR constraints orBounds stays 1.
    int orBounds = 1;
    for (COptQuestOrConstraint orConstraint : this.orConstraints) {
      if (orConstraint.GetConstraintAt(0).isExclusiveRange()) continue;
      if (orConstraint.GetNumberOfConstraints() != 2) {
        orBounds = 0;
      }
      if (!orConstraint.GetConstraintAt(0).isSingleVariableBound()) {
        orBounds = 0;
      }
      if (!isNearlyEqual(orConstraint.GetConstraintAt(0).GetRHS(), 0.0D)) {
        orBounds = 0;
      }
      if (!isNearlyEqual(orConstraint.GetConstraintAt(1).GetRHS(), 1.0D)) {
        orBounds = 0;
      }
    }
    // A single equality over 0/1 variables with all coefficients +1 fixes the count: x1 + x2 + x3
    // = 2 gives minCount and maxCount 2. The int cast truncates, so a right-hand side of 2.7 gives
    // 2.
    if ((this.constraints.size() == 1) && (getOrConstraintCount() == 0) && (allZeroOneTerms != 0) && (this.constraints.get(0).getStructureType() == 21))
    {
      this.hasCountBounds = true;
      this.minCount = ((int)this.constraints.get(0).GetRHS());
      this.maxCount = ((int)this.constraints.get(0).GetRHS());
      
      if (this.parameters.bMPICKNHEURISTIC) this.pickNHeuristic = true;
    }
    else if ((orBounds != 0) && (allZeroOneTerms != 0) && (allSelectionTypes != 0) && (!hasVariableStringConstraint()))
    {
      // x1 + ... + x5 <= 3 over 0/1 variables gives a count range of 1 to 3.
      if ((this.constraints.size() == 1) && (getOrConstraintCount() == 0) && (allZeroOneTerms != 0) && (this.constraints.get(0).getStructureType() == 22))
      {
        this.hasCountBounds = true;
        this.minCount = 1;
        this.maxCount = ((int)this.constraints.get(0).GetRHS());
      }
      
      // Tabu needs discrete-only terms and at least one enumeration variable; resource mapping
      // needs every constraint at type 31, every one at 32, or no plain constraints at all.
      if (this.parameters.bSELECTIONHEURISTIC) this.selectionHeuristic = true;
    } else if ((this.parameters.bTABUHEURISTIC) && (orBounds != 0) && (allDiscreteTerms != 0) && (hasEnumeration != 0)) { this.tabuHeuristic = true;
    }
    else if ((this.parameters.bRESOURCEMAPPING) && ((allResourceLE != 0) || (allResourceGE != 0) || (noConstraints != 0))) { this.resourceMapping = true;
    }
    
    // Depends on resourceMapping as decided just above in this call, plus 0/1 OR bounds.
    if ((this.parameters.bGREEDY) && (orBounds != 0) && (this.resourceMapping)) {
      this.greedyEnabled = true;
    }
    
    // One enumeration variable in any constraint term turns tabu moves off.
    if (hasEnumeration != 0) {
      this.allowsTabuMoves = false;
    }
    
    // Checked over all variables, synthetic and user-controlled ones included; an empty list
    // leaves it true.
    this.allZeroOne = true;
    for (COptQuestVariable variable : getVariables()) {
      if (!variable.isZeroOne()) this.allZeroOne = false;
    }
  }
  
  /**
   * Clears the change marks on every model element, including OR members and each member of a
   * multi-objective; objective must be set.
   */
  void resetChangeFlags() {
    for (COptQuestVariable variable : getVariables()) {
      variable.setDirty(false);
    }
    for (COptQuestConstraint constraint : this.constraints) {
      constraint.setDirty(false);
    }
    for (COptQuestOrConstraint orConstraint : this.orConstraints) {
      int count = orConstraint.GetNumberOfConstraints();
      for (int j = 0; j < count; j++) {
        orConstraint.GetConstraintAt(j).setDirty(false);
      }
    }
    for (COptQuestRequirement requirement : this.requirements) {
      requirement.setModified(false);
    }
    for (COptQuestOrRequirement orRequirement : this.orRequirements) {
      int count = orRequirement.GetNumberOfRequirements();
      for (int j = 0; j < count; j++) {
        orRequirement.GetRequirementAt(j).setModified(false);
      }
    }
    for (COptQuestStringConstraint constraint : this.stringConstraints) {
      constraint.setEquationChanged(false);
    }
    this.objective.setChanged(false);
    
    if ((this.objective instanceof COptQuestMultiObjective)) {
      for (COptQuestSingleObjective singleObjective : ((COptQuestMultiObjective)this.objective).objectives) {
        singleObjective.setChanged(false);
      }
    }
  }
  
  /**
   * Lowers larger limits to 50 and leaves smaller ones alone.
   */
  void capMaxSolutions() {
    if (getMaxSolutions() > 50) {
      setMaxSolutions(50);
    }
  }
  
  /**
   * With the limit left at defaultMaxSolutions, the parameters' DEFAULTNUMSOLUTIONS is used; any
   * other limit, such as 50 after capMaxSolutions, is returned as it is.
   */
  int getDefaultSolutionCount()
  {
    if (getMaxSolutions() == defaultMaxSolutions)
    {
      return this.parameters.DEFAULTNUMSOLUTIONS;
    }
    return getMaxSolutions();
  }
  
  public int getMaxSolutions() {
    return this.maxSolutions;
  }
  
  void setMaxSolutions(int max) {
    this.maxSolutions = max;
  }
  
  /**
   * Only feasible solutions are recorded, with the tie-break rank stored in the iteration slot.
   */
  void recordSolution(Solution solution) throws COptQuestException {
    if (solution.isFeasible()) {
      this.bestRecords.add(new IterationRecord(solution.getTieBreakRank(), solution.getObjectiveValue()));
    }
  }
  
  private void printBestSolutions(Solution solution) throws COptQuestException
  {
    System.out.println("Checking sol " + solution.getTieBreakRank() + " objValue = " + solution.getObjectiveValue());
    System.out.println("OrderBestSolutions:");
    
    for (IterationRecord record : this.bestRecords) {
      System.out.println("    Iteration " + record.getIteration() + " objValue = " + record.getObjValue());
    }
  }
  
  /**
   * Returns the objective of the last record whose iteration is at most the one asked, or NaN
   * before the first: with records at 3 (10.0), 7 (8.5) and 12 (8.0), iteration 9 gives 8.5 and
   * iteration 2 gives NaN.
   */
  double getObjValueAtIteration(int iteration) {
    double d = Double.NaN;
    for (IterationRecord record : this.bestRecords) {
      if (record.getIteration() > iteration)
        break;
      d = record.getObjValue();
    }
    return d; }
  
  /**
   * Clears the run flags and the cached combination count and resets the memory processor's state;
   * with clearPools it also calls removeAt(0) on both pools and starts a new phase, so initPools
   * and setMemoryProcessor must have run.
   */
  void reset(boolean clearPools) { this.needsReset = false;
    this.solving = false;
    this.totalCombinations = -1;
    this.heuristicSkipped = false;
    this.converged = false;
    this.memoryProcessor.resetSearchState();
    if (clearPools) {
      this.suggestedSolutions.removeAt(0);
      this.unevaluatedSolutions.removeAt(0);
      this.memoryProcessor.startNewPhase();
    }
  }
  
  /**
   * Drops removable constraints, calls removeAt(0) on both pools and tells the memory processor
   * the search ended; unlike reset it leaves the run flags alone.
   */
  void resetSearch()
    throws COptQuestException
  {
    removeInactiveConstraints();
    this.suggestedSolutions.removeAt(0);
    this.unevaluatedSolutions.removeAt(0);
    this.memoryProcessor.onSearchEnd();
  }
  
  // Each exclusive range of a variable becomes an OR of "below the range" and "above the range".
  void addExclusiveRangeConstraints()
    throws COptQuestException
  {
    // With no plain constraints, exclusive ranges are not turned into OR constraints at all.
    if (getConstraintCount() == 0) {
      return;
    }
    for (COptQuestVariable variable : getVariables()) {
      int rangeCount = variable.GetNumberOfExclusiveRanges();
      if (rangeCount > 0)
      {
        boolean isEnumeration = variable instanceof COptQuestEnumerationVariable;
        for (int j = 0; j < rangeCount; j++) {
          // Each range gives its own OR: an exclusive range from 3 to 7 becomes x <= 3 OR x >= 7.
          // These go straight into orConstraints, so createOrVariables must run afterwards to give
          // them variables.
          COptQuestOrConstraint orConstraint = new COptQuestOrConstraint(variable.GetName());
          
          double lower = variable.GetExclusiveLowerBoundAt(j);
          COptQuestLEConstraint leConstraint = new COptQuestLEConstraint(lower);
          
          leConstraint.addTerm(variable, 1.0D);
          leConstraint.setExclusiveRange(true, isEnumeration);
          
          orConstraint.AddConstraint(leConstraint);
          
          double upper = variable.GetExclusiveUpperBoundAt(j);
          COptQuestGEConstraint geConstraint = new COptQuestGEConstraint(upper);
          
          geConstraint.addTerm(variable, 1.0D);
          geConstraint.setExclusiveRange(true, isEnumeration);
          
          orConstraint.AddConstraint(geConstraint);
          this.orConstraints.add(orConstraint);
        }
      } }
  }
  

  void applyStringConstraints()
    throws COptQuestException
  {
    if (this.stringConstraints.size() == 0) return;
    for (COptQuestStringConstraint constraint : this.stringConstraints) {
      addStringConstraintClauses(constraint);
    }
  }
  
  void addStringConstraintClauses(COptQuestStringConstraint constraint)
    throws COptQuestException
  {
    // build() runs first. Generated constraints win over requirements, which are used only when
    // the build produced no constraints; OR clauses go in as one OR constraint, while plain
    // clauses go through addConstraint and so empty simpleConstraints.
    constraint.build();
    COptQuestRequirement requirement;
    if (constraint.getNumberOfConstraints() > 0) {
      if (constraint.IsOrClauses())
        this.orConstraints.add(constraint.getOrConstraint()); else {
        int count = constraint.getNumberOfConstraints();
        for (int i = 0; i < count; i++) {
          addConstraint(constraint.getConstraint(i));
        }
      }
    } else if (constraint.getNumberOfRequirements() > 0) {
      // The OR requirement is stored and each member is also added to the plain list, with the
      // goal flag set first for goal constraints and the index set to its position.
      if (constraint.IsOrClauses()) {
        this.orRequirements.add(constraint.getOrRequirement());
      }
      int count = constraint.getNumberOfRequirements();
      for (int i = 0; i < count; i++) {
        requirement = constraint.getRequirement(i);
        
        if (constraint.IsGoal())
          requirement.setGoalFlag(true);
        this.requirements.add(requirement);
        requirement.setIndex(this.requirements.size() - 1);
      }
    }
  }
  
  void flushSolutionCache()
  {
    if (this.solutionCache == null) {
      return;
    }
    this.solutionCache.resetFeasible();
  }
  
  /**
   * Both isBetter calls pass the new solution as the candidate. setBestFeasible
   * ignores infeasible solutions.
   */
  boolean offerSolution(Solution solution) throws COptQuestException {
    // A null best, as at the start, makes any solution the new best; a tie keeps the old best
    // because isBetter needs a strict improvement.
    boolean improved = isBetter(solution, this.bestSolution);
    if (improved) {
      setBestSolution(solution);
    }
    if (isBetter(solution, this.bestFeasibleSolution)) {
      setBestFeasible(solution);
    }
    return improved;
  }
  
  // Feasible beats infeasible; otherwise the objective decides, or the infeasibility measure when enabled.
  boolean isBetter(Solution candidate, Solution reference)
    throws COptQuestException
  {
    // Either side being null counts as better. When minimizing, an objective of 4.0 beats 5.0,
    // while 5.0 does not beat 5.0.
    if (candidate == null) return true;
    if (reference == null) { return true;
    }
    boolean referenceFeasible = reference.isFeasible();
    boolean candidateFeasible = candidate.isFeasible();
    if ((!referenceFeasible) && (candidateFeasible))
      return true;
    if ((referenceFeasible) && (!candidateFeasible))
      return false;
    if ((referenceFeasible) && (candidateFeasible)) {
      if (this.objective.IsMinimize()) {
        if (candidate.getObjectiveValue() < reference.getObjectiveValue()) return true;
      } else if (candidate.getObjectiveValue() > reference.getObjectiveValue()) return true;
      return false;
    }
    if ((!referenceFeasible) && (!candidateFeasible)) {
      // With the secondary objective on, infeasible pairs compare total violation and the lower
      // one wins: 0.3 beats 1.2 whatever their objectives.
      if (this.useSecondaryObjective) {
        if (candidate.getTotalViolation() < reference.getTotalViolation()) return true;
        return false;
      }
      
      if (this.objective.IsMinimize()) {
        if (candidate.getObjectiveValue() < reference.getObjectiveValue()) return true;
      } else if (candidate.getObjectiveValue() > reference.getObjectiveValue()) return true;
      return false;
    }
    
    return false;
  }
  
  /**
   * When a variable string constraint exists, every new best is also added to the solution pool
   * right away.
   */
  void setBestSolution(Solution solution)
  {
    this.bestSolution = solution;
    if (hasVariableStringConstraint())
      recordBestSolution();
  }
  
  public Solution getBestFromCache() {
    return this.solutionCache.getBest();
  }
  
  public COptQuestObjective getObjective() { return this.objective; }
  
  void setObjective(COptQuestObjective objective)
  {
    this.objective = objective;
  }
  
  void setBestFeasible(Solution solution) throws COptQuestException {
    // Null and infeasible solutions are ignored, so the stored value is feasible or null.
    if ((solution == null) || (!solution.isFeasible())) return;
    this.bestFeasibleSolution = solution;
  }
  
  Solution getBestFeasibleSolution()
  {
    return this.bestFeasibleSolution;
  }
  
  void addToPool(Solution solution) {
    if (this.solutionPool != null)
      this.solutionPool.offer(solution);
  }
  
  /**
   * Unlike prepareSolve, the tightener here does not require feasibility.
   */
  void resetAll() throws COptQuestException {
    reset(false);
    runTempMapper(false);
  }
  
  private void runTempMapper(boolean requireFeasible)
    throws COptQuestException
  {
    // A fresh tightener is built on each call. With requireFeasible, a failed check sets status 12
    // and throws -1201; bounds are computed except on the linear fast path, and always when a
    // variable string constraint exists.
    BoundTightener tempMapper = new BoundTightener(this, "tempMapper");
    tempMapper.initialize();
    if ((requireFeasible) && (!tempMapper.isConstraintFeasible())) {
      this.status = 12;
      throw new COptQuestException(-1201);
    }
    
    if ((isNotFastPath()) || (hasVariableStringConstraint())) {
      tempMapper.computeBounds();
    }
    tempMapper = null;
  }
  
  private void printLargeProblemInfo()
  {
    if (!isLargeProblem2()) { return;
    }
    System.out.println("");
    System.out.println("isLargeProblem()");
    System.out.println("     num variables = " + getVariableCount());
    System.out.println("     num constraints = " + getConstraintCount());
    
    System.out.println("");
  }
  

  public boolean isLargeProblem2()
  {
    // True when any enabled limit is strictly exceeded. The product check multiplies variables by
    // constraints: 40 variables and 30 constraints against a limit of 1000 give 1200 and return
    // true. The variable count includes synthetic OR variables.
    if ((this.largeVariableLimit >= 0) && (this.largeVariableLimit < getVariableCount()))
      return true;
    if ((this.largeConstraintLimit >= 0) && (this.largeConstraintLimit < getConstraintCount()))
      return true;
    if ((this.largeProductLimit >= 0) && (this.largeProductLimit < getVariableCount() * getConstraintCount()))
      return true;
    return false;
  }
  
  boolean isSingleObjective() {
    return this.objective instanceof COptQuestSingleObjective;
  }
  
  boolean isFrontierMultiObjective() {
    return this.objective instanceof COptQuestFrontierMultiObjective;
  }
  
  boolean isSearchComplete() {
    return this.searchStrategy.isLargeParallel();
  }
  
  SearchTechnique getMemoryProcessor()
  {
    return this.memoryProcessor;
  }
  
  boolean hasMemoryProcessor() {
    return this.memoryProcessor != null;
  }
  
  void setMemoryProcessor(SearchTechnique memoryProcessor) {
    this.memoryProcessor = memoryProcessor;
  }
  
  public boolean hasNonUserRequirement() {
    for (COptQuestRequirement requirement : getRequirements()) {
      if (!requirement.hasUserVariables()) {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * iteration holds whatever recordSolution passes, which is the solution's tie-break rank.
   */
  private class IterationRecord {
    private final int iteration;
    private final double objValue;
    
    IterationRecord(int iteration, double objValue) {
      this.iteration = iteration;
      this.objValue = objValue;
    }
    
    int getIteration() {
      return this.iteration;
    }
    
    double getObjValue() {
      return this.objValue;
    }
  }
  
  boolean isGateEnabled() {
    return this.gate != null;
  }
  
  /**
   * Never blocks: fails at once when no permit is free and succeeds when the gate is off.
   */
  boolean tryAcquireGate() {
    return (this.gate == null) || (this.gate.tryAcquire());
  }
  
  /**
   * Releases without checking that a permit was taken, so each call must follow a successful
   * tryAcquireGate.
   */
  void releaseGate() {
    if (this.gate != null)
      this.gate.release();
  }
  
  /**
   * With a single permit this is true only while nobody holds it.
   */
  boolean hasAvailablePermits() {
    return (this.gate == null) || (this.gate.availablePermits() >= this.permits);
  }
  
  public boolean isLocked()
  {
    return (this.acquiredFirst) || (this.acquiredSecond);
  }
  
  public boolean isAcquiredFirst()
  {
    return this.acquiredFirst;
  }
    
 
  public void setAcquiredFirst()
  {
    this.acquiredFirst = true;
  }
  
  public boolean isAcquiredSecond()
  {
    return this.acquiredSecond;
  }
  
  public void setAcquiredSecond()
  {
    this.acquiredSecond = true;
  }
  
  /**
   * Also clears stopped, so a stopped run can start again.
   */
  void resetAcquired()
  {
    this.stopped = false;
    this.acquiredFirst = false;
    this.acquiredSecond = false;
  }
  
  public boolean isStopped() {
    return this.stopped;
  }
  
  public void setStopped()
  {
    this.stopped = true;
  }
  
  /**
   * Checks for conflicting statistics first, then gives statistic 1 with 0.0 to each
   * user-controlled variable, requirement and user-controlled objective still at 0. Requirements
   * produced by string constraints are left alone, as is a variable whose name appears in a string
   * objective with a statistic of its own.
   */
  void applyReplicationStatistics() throws COptQuestException {
    validateReplicationStatistics();
    
    for (COptQuestVariable variable : getVariablesByType(7)) {
      // The cast relies on every type-7 variable being user-controlled.
      COptQuestUserControlledVariable userVariable = (COptQuestUserControlledVariable)variable;
      if ((userVariable.GetReplicationStatistic() == 0) && 
        (isUsedInObjectives(userVariable))) {
        userVariable.SetReplicationStatistic(1, 0.0D);
      }
    }
    
    List<Object> generatedRequirements = new ArrayList<>();
    for (COptQuestStringConstraint constraint : this.stringConstraints) {
      generatedRequirements.addAll(constraint.getAllRequirements());
    }
    for (COptQuestRequirement requirement : this.requirements)
    {
      if ((generatedRequirements.contains(requirement)) || (requirement.GetReplicationStatistic() != 0)) continue;
      requirement.SetReplicationStatistic(1, 0.0D);
    }
    
    for (COptQuestUserControlledObjective userObjective : getUserControlledObjectives())
    {
      if (userObjective.GetReplicationStatistic() == 0) {
        userObjective.SetReplicationStatistic(1, 0.0D);
      }
    }
  }
  
  /**
   * Returns false exactly when the variable's name appears in a string objective with a non-zero
   * statistic, and true otherwise, including when there are no string objectives.
   */
  private boolean isUsedInObjectives(COptQuestUserControlledVariable variable) throws COptQuestException {
    for (COptQuestStringObjective stringObjective : this.stringObjectives) {
      if ((stringObjective.GetReplicationStatistic() != 0) && 
        (extractVariableNames(stringObjective.GetEquation()).contains(variable.GetName()))) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Every square bracket is stripped from each token, so [Cost] becomes Cost; repeated names
   * collapse in the set.
   */
  Set<String> extractVariableNames(String equation) throws COptQuestException {
    List<String> references = new EquationSolver(this).TokenRetrieval(equation);
    
    Set<String> names = new HashSet<>();
    
    for (String reference : references) {
      names.add(reference.replace("[", "").replace("]", ""));
    }
    
    return names;
  }
  
  List<COptQuestSingleObjective> getSingleObjectives() {
    return this.singleObjectives;
  }
  
  private List<COptQuestUserControlledObjective> getUserControlledObjectives() {
    List<COptQuestUserControlledObjective> result = new ArrayList<>();
    if ((this.objective instanceof COptQuestUserControlledObjective)) {
      result.add((COptQuestUserControlledObjective)this.objective);
    } else if ((this.objective instanceof COptQuestMultiObjective))
    {
      for (COptQuestSingleObjective singleObjective : ((COptQuestMultiObjective)this.objective).objectives)
        if ((singleObjective instanceof COptQuestUserControlledObjective)) {
          result.add((COptQuestUserControlledObjective)singleObjective);
        }
    }
    return result;
  }
  
  private void validateReplicationStatistics() throws COptQuestException
  {
    // A user-controlled variable with its own statistic may not appear in a string objective that
    // also has one; the first such pair throws -15009.
    for (COptQuestVariable variable : getVariablesByType(7))
      for (COptQuestStringObjective stringObjective : this.stringObjectives)
        if ((stringObjective.GetReplicationStatistic() != 0) && 
          (extractVariableNames(stringObjective.GetEquation()).contains(variable.GetName())) && 
          (((COptQuestUserControlledVariable)variable).GetReplicationStatistic() != 0))
        {
          throw new COptQuestException(-15009);
        }
  }
  
  /**
   * Collects the objectives whose confidence settings are set, from the single objective or from
   * each member of a multi-objective; for any other kind the list is empty.
   */
  List<COptQuestSingleObjective> getSingleObjectivesWithFunction() {
    List<COptQuestSingleObjective> result = new ArrayList<>();
    if ((this.objective instanceof COptQuestSingleObjective)) {
      COptQuestSingleObjective singleObjective = (COptQuestSingleObjective)this.objective;
      if (singleObjective.getConfidenceSettings() != null)
        result.add(singleObjective);
    } else if ((this.objective instanceof COptQuestMultiObjective))
    {
      for (COptQuestSingleObjective singleObjective : ((COptQuestMultiObjective)this.objective).objectives)
        if (singleObjective.getConfidenceSettings() != null)
          result.add(singleObjective);
    }
    return result;
  }
  
  public int getStatus() {
    return this.status;
  }
  
  public void updateStatus(int newStatus) {
    // Only 0 and 1 can be overwritten, so a status such as 12 stays until clearStatus:
    // updateStatus(1) after a failed feasibility check leaves 12.
    if ((this.status == 0) || (this.status == 1)) {
      this.status = newStatus;
    }
  }
  
  public void clearStatus() {
    this.status = 0;
  }
  
  static String stripPackagePrefix(String name)
  {
    // Cuts at the first occurrence: pkg.COptQuestVariable becomes COptQuestVariable, and names
    // without the marker come back unchanged.
    int i = name.indexOf("COptQuest");
    if (i >= 0) return name.substring(i);
    return name;
  }
  
  int getIterationMark() {
    return this.iterationMark;
  }
  
  void setIterationMark(int mark) {
    this.iterationMark = mark;
  }
  
  int nextIterationMark() {
    // Pre-increments, so after construction the first call returns 1.
    return ++this.iterationMark;
  }
  
  public int getReplicationCount() {
    return this.replicationCount;
  }
  
  public void setReplicationCount(int count) {
    this.replicationCount = count;
  }
}
