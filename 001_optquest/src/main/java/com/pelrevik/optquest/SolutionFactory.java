/*
 * Serves as the base for the solution generators, holding the search state they share: the
 * reference set, the evaluated set, the per-generator data and the objective and variable
 * precisions. Each evaluated solution goes through processEvaluatedSolution, which logs it,
 * records new bests, adds it to both sets and then runs analyzeSolution to track stagnation. After
 * more than precisionIterations solutions without improvement, changePrecision divides both
 * precisions by ten; once they bottom out and stay there, it restores them and bumps
 * autoStopCount, which autoStop compares against AUTOSTOPCYCLES. Subclasses supply findSolutions
 * and may override the hooks, which do nothing by default.
 */
package com.pelrevik.optquest;

import java.util.List;

/**
 * Base class for the solution generators.
 */
public abstract class SolutionFactory
{
  /**
   * Counts solutions since the last improvement on the reference set best. It is reset to zero on
   * improvement, when a feasible solution follows an infeasible best, or when the precision
   * changes.
   */
  private int noChange=0;
  private int autoStopCount=0;
  protected OptQuestDefinition optQuestDef=null;
  protected EvaluatedSet evaluatedSet;
  protected ReferenceSet refSet;

  /**
   * Fraction of the reference set objective range by which a solution must beat the best to count
   * as an improvement; changePrecision shrinks it tenfold at a time.
   */
  protected double objPrecision = 0.0;
  protected double varPrecision = 0.0;
  protected boolean isPopulated = false;   // has this reference set been populated


  protected COptQuestSearchParameters searchParams;
  protected VariablesByType modelVariables;  // Reference to struct from optquest definitions
  
  protected CombinationGeneratorData combinationData;
  protected EnumerationGeneratorData enumerationData;
  protected BinaryGeneratorData binaryData;
  protected PopulateGeneratorData populateData;
  protected RegressionGeneratorData regressionData;
  protected KrigGeneratorData asyncKrigData;  // requires License
  protected KrigGeneratorData refsetKrigData; // requires License
  protected boolean runningKrigOptimization=false;
  protected boolean highMidLowHasRun = false;
  protected boolean isEnumerating=false;
  /**
   * Counts changePrecision calls made while a precision is at its floor; precisionIterations is
   * the noChange limit set by initPrecisionIterations.
   */
  protected int numAtPrecision = 0;
  protected int precisionIterations = -1;
  /**
   * Caches the canEnumerate result so the variable scan runs only once.
   */
  private boolean isEnumerationChecked=false;
  private boolean isEnumerable=false;

  protected SolutionFactory(OptQuestDefinition optQuestDef)
  {
    // Uses a default license value
    initializeFactory( optQuestDef, 999999999 );
  }


  protected SolutionFactory(OptQuestDefinition optQuestDef, int optQuestLicense)
  {
    initializeFactory( optQuestDef, optQuestLicense );
  }

  private void initializeFactory( OptQuestDefinition optQuestDef, int optQuestLicense ) {
    this.optQuestDef = optQuestDef;
    searchParams = optQuestDef.searchParams;
    objPrecision = searchParams.STARTING_OBJECTIVE_PRECISION;
    varPrecision = searchParams.STARTING_VARIABLE_PRECISION;
    modelVariables = optQuestDef.varsByType;
    initPrecisionIterations(optQuestDef.numberOfExpectedIterations(),optQuestDef.getNumberOfVariables());
    // Must follow the modelVariables assignment because canEnumerate reads it, and must precede
    // the copy of isEnumerable into enumerationData below.
    canEnumerate();
    evaluatedSet=new EvaluatedSet();
    refSet=new ReferenceSet(optQuestDef);
    combinationData=new CombinationGeneratorData();
    enumerationData=new EnumerationGeneratorData();
    enumerationData.isEnumerable=isEnumerable;
    binaryData=new BinaryGeneratorData();
	populateData=new PopulateGeneratorData(binaryData);
    regressionData=new RegressionGeneratorData();
      
    asyncKrigData=new KrigGeneratorData(optQuestLicense);
    refsetKrigData=new KrigGeneratorData(optQuestLicense);
  }

  // Core procedure to generate a solution
  protected abstract void findSolutions() throws COptQuestException;

  protected void generateSolutionsUsingNewBest() throws COptQuestException {};

  protected void setStartingInfeasibleSolution( Solution sol ) throws COptQuestException   {};

  protected boolean isDone()  { return false; }
  
  protected boolean isEvaluated()  { return false; }

  protected void doneProcessing()  throws COptQuestException {}

  protected void clearReferenceSet()    { refSet.clearReferenceSet(0); }

  protected final void clearReferenceSet(int leaveCount)
  {
    refSet.clearReferenceSet(leaveCount);
  }
  
  protected void checkRestart() throws COptQuestException  {}
  
  /**
   * Keeps one solution in the reference set and marks the population as needing to be rebuilt.
   */
  protected final void resetPopulation()
  {
    isPopulated = false;
    refSet.clearReferenceSet(1);
  }
  
   
  
  protected void addSolutionToReferenceSet(Solution sol) throws COptQuestException
  {  refSet.addSolution(sol);};
  
  
  
  EvaluatedSet getEvaluatedSet()
  {
    return evaluatedSet;
  }
  
  ReferenceSet getReferenceSet()
  {
    return refSet;
  }

  protected void resetPrecision()
  {
    objPrecision = searchParams.STARTING_OBJECTIVE_PRECISION;
    varPrecision = searchParams.STARTING_VARIABLE_PRECISION;
  }

  protected void resetState()
  {
    isEnumerating=false;
    highMidLowHasRun=false;
    if(enumerationData!=null)
    {
      enumerationData.fullEnumerationInitialized=false;
      enumerationData.selectedVariables=null;
    }
  }

  /**
   * If there are no type-5 variables, the loop does nothing and the result is true.
   */
  protected boolean canEnumerate()
  {
    if(isEnumerationChecked)return isEnumerable;
    isEnumerationChecked=true;
    // variables of type 5 must all be enumerable
    List<COptQuestVariable> enumVars=modelVariables.getVarsByType(5);
    for(COptQuestVariable var : enumVars )
    {
    	if(!var.canEnumerate())
    	{
    		isEnumerable=false;
    		return false;
    	}
    }
    isEnumerable=true;
    return true;
  }

  /**
   * Example: 1000 iterations and 3 variables gives 500 at first; the cube root of 500 is about
   * 7.94, and 3 is below it, so the value becomes 27; that is under 1000/20=50, so 50 is used.
   * With 10 variables the value stays 500. The halving is integer division before the cube root.
   */
  private void initPrecisionIterations( int numIterations, int numberOfVariables )
  {
    precisionIterations = numIterations/2;
    if (numberOfVariables < Math.pow(numIterations/2, 1.0/3.0) )
    {
      precisionIterations = (int)Math.pow(numberOfVariables, 3.0);
    }
    if (precisionIterations < numIterations/20)
    {
      precisionIterations = numIterations/20;
    }
  }




  // ====================================================================
  // This should only be procedures related to auto stop detection
  // ====================================================================

  /**
   * Returns true/false based on if autoStop is met.
   *
   * @return True if autoStopCycle has elapsed the predetermined amount of times.
   */
  protected final boolean autoStop()
  {
    return (autoStopCount >= searchParams.AUTOSTOPCYCLES);
  }

  void incrementAutoStopCount()
  {
    autoStopCount++;
  }

  protected final void resetAutoStopCount()
  {
    autoStopCount = 0;
  }




  // ====================================================================
  // This should be only reference set related procedures
  // ====================================================================

  protected final void recheckSolutions() throws COptQuestException
  {
    // Reduces the reference set to its best solution alone, or empties it if it has none.
    if (refSet == null)
      return;

    Solution bestSol = refSet.getBestSolution();
    clearReferenceSet();

    if (bestSol == null)
    {
      return;
    }

    addSolutionToReferenceSet(bestSol);
  }



  protected final void analyzeSolution(Solution s)
      throws COptQuestException
  {
    // Solutions are not judged until the reference set has a best; the next test compares
    // identity, not equality.
    if(refSet.getBestSolution()==null) return;
	  if (s == refSet.getBestSolution())
    {
      noChange = 0; // best solution could be a add to reference set
    }
    else
    {
      // Two solutions of the same feasibility are compared by objective; a feasible solution
      // against an infeasible best counts as progress, and the reverse counts as no change.
      boolean solFeasible = s.isFeasible();
      boolean bestFeasible = refSet.getBestSolution().isFeasible();
      if (solFeasible == bestFeasible)
      {
        checkForImprovement(s);
      }
      else if (solFeasible && !bestFeasible)
      {
        noChange = 0;
      }
      else if (!solFeasible && bestFeasible)
      {
        noChange++;
      }
    }
  }

  /**
   * Example for minimizing: with best 100, objective range 50 and objPrecision 0.01, the margin is
   * 0.5, so s needs a value below 99.5 to reset noChange.
   */
  private void checkForImprovement(Solution s)
  {
    if (optQuestDef.getObjective().IsMinimize())
    {
      if (s.getObjectiveValue() + objPrecision * refSet.getObjectiveRange()
          < refSet.getBestSolution().getObjectiveValue())
      {
        // we found a better solution
        noChange = 0;
      }
      else
      {
        noChange++;
      }
    }
    else // must be Maximize
    {
      if (s.getObjectiveValue() >
          refSet.getBestSolution().getObjectiveValue() +
          objPrecision * refSet.getObjectiveRange())
      {
        // we found a better solution
        noChange = 0;
      }
      else
      {
        noChange++;
      }
    }

    // The limit is strictly exceeded, so precisionIterations+1 non-improving solutions trigger a
    // precision change.
    if (noChange > precisionIterations)
    {
      changePrecision();
      noChange = 0;
    }
  }

  protected final void changePrecision()
  {
    // if either precision has bottomed out, count how long we have stayed there
    if (varPrecision <= searchParams.ENDING_VARIABLE_PRECISION
        || objPrecision <= searchParams.ENDING_OBJECTIVE_PRECISION)
    {
      // The counter goes 0 to 3 over three calls at the floor; the fourth call resets the
      // precisions. Only a single-objective search counts toward autoStop.
      if (numAtPrecision >= 3)
      {
        // we have been here too long - reset the precision and bump the autoStop
        varPrecision = searchParams.STARTING_VARIABLE_PRECISION;
        objPrecision = searchParams.STARTING_OBJECTIVE_PRECISION;
        numAtPrecision = 0;
        if( optQuestDef.isSingleObjective() )
          incrementAutoStopCount();
      }
      else
      {
        ++numAtPrecision;
      }
    }
    else
    {
      // decrease the precision
      if (varPrecision > searchParams.ENDING_VARIABLE_PRECISION)
        varPrecision /= 10;
      // Example: a start of 0.1 and an end of 0.0001 reach the floor after three reductions, 0.01,
      // 0.001 and 0.0001.
      if (objPrecision > searchParams.ENDING_OBJECTIVE_PRECISION)
        objPrecision /= 10;
    }
  }


 

  /**
   * Synchronized so that the sets and counters are updated for one solution at a time. The
   * new-best check runs before the solution enters the sets, and analyzeSolution runs after, so a
   * solution that became the reference set best resets noChange.
   */
  synchronized void processEvaluatedSolution(Solution sol) throws COptQuestException
  {
  // Write to the log file if one was requested
    if( optQuestDef.logSolution != null )
    {
      if( sol.isRejected() )
      {
        // A rejected solution is logged only when the evaluated queue holds no solution with the
        // same iteration.
        if( optQuestDef.getQueueEvaluated().getSolutionAtIteration( sol.getIteration() ) == null )
          optQuestDef.logSolution.write( sol );
      }
      else
      {
        optQuestDef.logSolution.write( sol );
      }
    }
    // The penalized objective starts equal to the raw objective before the sets rank the solution.
    sol.setPenalizedObjectiveValue(sol.getObjectiveValue());
    checkForNewBest(sol);
    refSet.addSolution(sol);
    evaluatedSet.addSolution(sol);
    analyzeSolution(sol);
    if (sol.equals(evaluatedSet.getBestSolution()) && optQuestDef.searchParams.generateNewSolutions )
    {
      // New solutions are generated around a fresh best unless an LP has succeeded and the search
      // is set to stop on that success.
      if(!optQuestDef.succeededLP || !optQuestDef.stopOnSuccessfulLP ) generateSolutionsUsingNewBest();
    }    
    if (optQuestDef.getObjective() instanceof COptQuestFrontierMultiObjective)
    {
      COptQuestFrontierMultiObjective frontierObj =
          (COptQuestFrontierMultiObjective) optQuestDef.getObjective();
      // Frontier objectives need the ranges and the undominated list updated with every evaluated
      // solution.
      frontierObj.updateObjectiveRanges(sol); // updateRanges for Normalization
      frontierObj.updateUndominated(sol);      // update undominated list for Solution Rank
    }
    if( !sol.isFeasible() )
    {
      setStartingInfeasibleSolution(sol);
    }
  }

  protected void checkForNewBest(Solution sol) throws COptQuestException
  {
    // The statistics take the new-best flag from this check, before the solution is added to any
    // set.
    boolean newBest=optQuestDef.isNewBestSolution(sol);
    if(newBest) optQuestDef.addToNewBests( sol );
    updateInternalStats(sol,newBest);
    optQuestDef.efficientFrontierCheck( sol );
  }

  private void updateInternalStats(Solution sol,boolean isNewBest)
  {
    SolutionInfo solInfo=sol.getSolutionInfo();
    if(solInfo==null) return;
    int indexToUpdate=solInfo.getAlgorithm();
    // Negative algorithm codes are counted under index 0, and codes beyond the array are skipped.
    if(indexToUpdate<0)indexToUpdate=0;
    if(indexToUpdate<optQuestDef.internalStats.m_GeneratorSuccess.length)
    {
      optQuestDef.internalStats.m_GeneratorSuccess[indexToUpdate]++;
      if(solInfo.referenceSetPosition>=0) optQuestDef.internalStats.m_GeneratorRefSuccess[indexToUpdate]++;
      if (isNewBest) optQuestDef.internalStats.m_GeneratorBestSuccess[indexToUpdate]++;
    }
    // Permutation codes are offset by 1000; codes of 1000 or less clamp to 0 and fail the >0 test,
    // so only codes above 1000 are counted.
    int pIndexToUpdate=solInfo.getPermutationAlgorithm()-1000;
    if(pIndexToUpdate<0)pIndexToUpdate=0;
    if(pIndexToUpdate>0 && pIndexToUpdate<optQuestDef.internalStats.m_PGeneratorSuccess.length)
    {
      optQuestDef.internalStats.m_PGeneratorSuccess[pIndexToUpdate]++;
      if(solInfo.referenceSetPosition>=0) optQuestDef.internalStats.m_PGeneratorRefSuccess[pIndexToUpdate]++;
      if (isNewBest) optQuestDef.internalStats.m_PGeneratorBestSuccess[pIndexToUpdate]++;
    }
  }

  /**
   * Does nothing by default; subclasses may override it.
   */
  void restart() throws COptQuestException {}

}
