/*
 * Generates starting portfolio weight vectors for a portfolio optimization and adds them as
 * unevaluated solutions. generateSolutions runs Initialize first, then, for each portfolio
 * requirement (or once with none), SuggestAlgorithm picks an algorithm number from the objective
 * statistic, the requirement statistic and whether the requirement is a lower bound. AddSolutions
 * runs the matching routine, which fills rows of weights indexed by netlib id, and turns each row
 * into a Solution. Most routines solve linear programs through a fresh COptFolioSolver. The
 * mean-sweep routines reuse MaxPercentileSTMeanGE, and the risk routines use the matrix built by a
 * covariance routine. Initialize must run first, because every routine reads
 * m_NumberOfObservations or m_HighestMeanValue.
 */
package com.pelrevik.optquest;

import java.util.List;

/**
 * Relies on state inherited from SolutionGenerator (optQuestDef, searchParams, isDebug, varList,
 * modelVariables, addUnevaluatedSolution), so it must be built from the definition it will
 * generate for.
 */
class COptFolioStart extends SolutionGenerator {
  /**
   * Replaced with a new COptFolioSolver by each algorithm routine, so no solver state carries over
   * from one routine call to the next.
   */
  private COptFolioSolver m_Solver; // netlib solver for portfolio optimization
  /**
   * Filled in the constructor and fetched again in generateSolutions, so later routines see the
   * definition's current type-3 variables.
   */
  private List<COptQuestVariable> projectVars; // a locally referenced set of variables of type project only
  /**
   * Set by Initialize. It sizes the weight and matrix arrays as m_VarNum + 1 so that netlib ids up
   * to the project count can index them directly.
   */
  private int m_VarNum;  // number of variables of type project used
  /**
   * Taken from the first project variable only. It sizes every dotproduct buffer and bounds every
   * observation loop in the statistics routines.
   */
  private int m_NumberOfObservations;  // number of observations
  /**
   * Upper end of the mean-goal searches in MaxMeanSTStdDevLE and the three mean-sweep routines. It
   * is computed once by SetHighestMeanValue.
   */
  private double m_HighestMeanValue;  // highest possible mean value this portfolio environment can create
  /**
   * Guard that stops SetHighestMeanValue from recomputing, so the first computed value stays for
   * the life of this instance.
   */
  private boolean m_SetHighestMeanValue;  // set flag for highest mean value
  /**
   * Indexed by netlib id. It is rebuilt by projectsCovariance or a semi variant at the start of
   * every MinStdDevSTMeanGE call, then read in the quadratic form w'Mw.
   */
  private double m_Matrix[][];  // variance-covariance matrix
  /**
   * Written only by the semi standard deviation routines. It must start zeroed because those
   * routines accumulate into it with +=.
   */
  private double m_SemiStdDevArray[];  // array of semi standard deviations for all variables
  /**
   * Filled by correlation() and combined with m_SemiStdDevArray to form the semi covariance
   * matrix.
   */
  private double m_CorrelationMatrix[][];  // correlation matrix

  /**
   * Operator codes passed to SetConstraintType. Default uses OCLGE for lower requirements and
   * OCLLE for upper ones, and SuggestAlgorithm reuses OCLGE to mark a lower requirement.
   */
  static final int OCLLE = 0; // less than or equal to
  static final int OCLEQ = 1; // equal to
  static final int OCLGE = 2; // greater than or equal to

  /**
   * Selector for MaxMeanSTPerProbGreater. AddSolutions switches to PP_PROBABILITY only for
   * requirement statistic 10.
   */
  static final int PP_PERCENTILE = 0;  // percentile
  static final int PP_PROBABILITY = 1;  // probability

  /**
   * Selector for MaxMeanSTStdDevLE, which chooses whether the realized spread is measured as a
   * standard deviation or as a variance.
   */
  static final int SV_VARIANCE = 0;  // variance
  static final int SV_STANDARDDEVIATION = 1; // standard deviation

  /**
   * When true, AddSolutions prints each built solution and reports when it enters the unevaluated
   * pool.
   */
  private boolean m_solutionPrint = false; // print solutions flag

  COptFolioStart(OptQuestDefinition def , double varPrecision) {
    super(def,varPrecision);
    // Keeps only variables of type 3; generateSolutions re-reads the list before use.
    projectVars = def.getVariablesByType(3); // project variables
  }

  /**
   * Returns true only when the definition is a portfolio optimization and the search parameters
   * enable the portfolio algorithms.
   */
  protected boolean isValidGenerator()  {
    if(!optQuestDef.isPortfolioOptimization) {
      return (false);
    }
  if (searchParams.bPORTFOLIOALGORITHMS == false) {
    return (false);
  }
    return (true);
  }

  /**
   * Returns silently, adding nothing, when the generator is disabled, no project variables exist,
   * or any project variable has no observations. It throws COptQuestException when any algorithm
   * run reports a negative status.
   */
  public void generateSolutions() throws COptQuestException {
    int status = -1;           // return code
    COptQuestRequirement req = null;

    if(!isValidGenerator()) {
      return;
    }

    // Fetched again here so that variables added to the definition after construction are
    // included.
    projectVars = optQuestDef.getVariablesByType(3); // project variables
    if(projectVars.size() <= 0) { // no project type variables exist
      return;
    }
    // check for number of observations
    for(COptQuestVariable theVar : projectVars) {
      if(theVar instanceof COptQuestProjectVariable) {
        if(((COptQuestProjectVariable)theVar).GetNumberOfObservations() <= 0) {
          return; // can't do anything here
        }
      }
    }
    

    if(isDebug) {
      DebugTrace.println(" ");
      DebugTrace.println("COptFolio Start ================================================");
      DebugTrace.println(" ");
    }

    // Must precede the algorithm calls: SuggestAlgorithm throws when m_NumberOfObservations is not
    // positive, and the mean sweeps read m_HighestMeanValue.
    Initialize();

    boolean tryNone = true;
    String algorithmsUsed = "(";
    // Runs one algorithm per portfolio requirement. Requirements of any other type are skipped
    // here, so a definition with only non-portfolio requirements reaches the fallback below.
    for(int requirement = 0;requirement < optQuestDef.getRequirements().size();requirement++) {
      req = (COptQuestRequirement)optQuestDef.getRequirements().get(requirement);
      if(req instanceof COptQuestPortfolioRequirement) {
        int algorithm = SuggestAlgorithm((COptQuestPortfolioRequirement)req);
        // status is the number of solutions this run added. A negative status aborts the whole
        // generation, even if earlier requirements already added solutions.
        status = AddSolutions(algorithm,(COptQuestPortfolioRequirement)req);
        algorithmsUsed += algorithm + ",";
        if(status < 0) {
          throw new COptQuestException(-10000,"COptFolio: status = " + status);
        }
        tryNone = false;
      }
    }
    // With no portfolio requirement, one run is made with a null requirement, so SuggestAlgorithm
    // decides from the objective alone.
    if(tryNone) {
      int algorithm = SuggestAlgorithm(null);
      status = AddSolutions(algorithm,null);
      algorithmsUsed += algorithm + ",";
      if(status < 0) {
        throw new COptQuestException(-10000,"COptFolio: status = " + status);
      }
    }
    // Drops the trailing comma. At least one entry is always appended, either in the loop or in
    // the fallback, so the string never reduces to an empty "()". For example, "(1,6," becomes
    // "(1,6)".
    algorithmsUsed = algorithmsUsed.substring(0,algorithmsUsed.length()-1);
    algorithmsUsed += ")";
    if(isDebug) {
      DebugTrace.println("COptFolioStart" + algorithmsUsed + ": added " + status + " solutions.");
    }
  }

  /**
   * initialize member variables to be used
   */
  private void Initialize() {
    COptQuestProjectVariable project;

    m_VarNum = projectVars.size();
    // The cast and get(0) rely on the list being non-empty, which generateSolutions checks before
    // calling.
    project = (COptQuestProjectVariable)projectVars.get(0);
    m_NumberOfObservations = project.GetNumberOfObservations();
    // Only the first call computes the highest mean; later calls keep the stored value.
    SetHighestMeanValue();
  }

  /**
   * Calls the individual algorithm routines and adds the resulting solutions to the unevaluated solutions.
   *
   * @param  algorithm  algorithm chosen by SuggestAlgorithm
   * @param  req        portfolio requirement, or null if there is none
   *
   * @return  number of solutions added
   */

  private int AddSolutions(int algorithm , COptQuestPortfolioRequirement req) throws COptQuestException {
    double statValue = 0.0;      // statistic value
    int useProbOrPerc = 1;    // probability or percentile flag
    int useSemi = 0;          // semistandard deviation flag
    int useStdDevOrVar = 1;   // standard deviation flag
    double reqLow;             // lower requirement
    double reqHigh;            // upper requirement

    // Scratch buffer of PORTFOLIO_MAX_SOLUTION rows. Each row has projectVars.size() + 1 entries,
    // so netlib ids can be used as indexes without offset.
    double solutions[][] = new double[searchParams.PORTFOLIO_MAX_SOLUTION][];

    for(int i = 0;i < searchParams.PORTFOLIO_MAX_SOLUTION;i++) {
      solutions[i] = new double[projectVars.size() + 1]; 
    }

    // With no requirement, both bounds are zero, so the mean-constrained routines use a mean goal
    // of 0.
    if (req == null) {
      reqLow = 0.0; reqHigh = 0.0;
    } else {
      reqLow = req.GetLowerBound();
      reqHigh = req.GetUpperBound();
    }

    int ret = 0;
    switch (algorithm) {
    case 0: // default portfolio solution generator
      // Default adds its solutions itself, so this path skips BuildValidSolution and the
      // design-variable randomization below.
      return (Default());
    case 1:
      // The semi flag comes from the objective statistic: codes 5, 7 and 9 select semi 1 and codes
      // 11, 12 and 13 select semi 2. The check is only made when a requirement exists; with no
      // requirement the plain covariance is used.
      if (req != null) {
        int objStat = ((COptQuestPortfolioObjective)optQuestDef.getObjective()).GetPortfolioStatistic();
        if (objStat == 5) useSemi = 1;  // semi 1 std dev
        if (objStat == 11) useSemi = 2; // semi 2 std dev
        if (objStat == 7) useSemi = 1;  // semi 1 variance
        if (objStat == 12) useSemi = 2; // semi 2 variance
        if (objStat == 9) useSemi = 1;  // semi 1 coefficient of variation
        if (objStat == 13) useSemi = 2; // semi 2 coefficient of variation
      }
      ret = MinStdDevSTMeanGE(solutions, reqLow, useSemi);
      break;
    case 2:
      // Starts as standard deviation and switches to variance for requirement statistics 6, 7 and
      // 12. For example, statistic 7 gives variance with semi 1 and statistic 12 gives variance
      // with semi 2.
      useStdDevOrVar = SV_STANDARDDEVIATION;
      double reqGoal = 0.0;
      if (req != null) {
        int reqStat = req.GetPortfolioStatistic();
        if (reqStat == 6) useStdDevOrVar = SV_VARIANCE;  // variance
        if (reqStat == 7) useStdDevOrVar = SV_VARIANCE;  // semi 1 variance
        if (reqStat == 12) useStdDevOrVar = SV_VARIANCE; // semi 2 variance
        if (reqStat == 5) useSemi = 1;
        if (reqStat == 11) useSemi = 2;
        if (reqStat == 7) useSemi = 1;
        if (reqStat == 12) useSemi = 2;
        if (reqStat == 9) useSemi = 1;
        if (reqStat == 13) useSemi = 2;
        // reqGoal becomes the semi-1 threshold that MaxMeanSTStdDevLE passes to the statistics
        // calls. For semi 2 and plain measures it is not used there.
        reqGoal = req.GetPortfolioStatisticValue();
      }
      // reqHigh is the requirement's upper bound and serves as the ceiling on the realized risk
      // measure.
      ret = MaxMeanSTStdDevLE(solutions, reqHigh, useStdDevOrVar, useSemi, reqGoal);
      break;
    case 3:
      // Grouping 1 puts one constraint on every observation the solver can hold.
      ret = MaxPercentileSTMeanGE(solutions, reqLow, 1);
      break;
    case 4:
      useProbOrPerc = PP_PERCENTILE;
      statValue = 0.0;
      if (req != null) {
        statValue = req.GetPortfolioStatisticValue();
        int reqStat = req.GetPortfolioStatistic();
        // Only statistic 10 measures a probability; any other requirement statistic keeps the
        // percentile measure with statValue as its level.
        if (reqStat == 10) useProbOrPerc = PP_PROBABILITY; // probability
      }
      ret = MaxMeanSTPerProbGreater(solutions, statValue, reqLow, useProbOrPerc);
      break;
    case 5:
      // Unlike case 1, the semi flag is read from the objective even when no requirement exists.
      int objStat = ((COptQuestPortfolioObjective)optQuestDef.getObjective()).GetPortfolioStatistic();
      if (objStat == 5) useSemi = 1;
      if (objStat == 11) useSemi = 2;
      if (objStat == 7) useSemi = 1;
      if (objStat == 12) useSemi = 2;
      if (objStat == 9) useSemi = 1;
      if (objStat == 13) useSemi = 2;
      ret = MinCoeffOfVarSTMeanGE(solutions, reqLow, useSemi);

      break;
    case 6:
      ret = MaxMean(solutions);
      break;
    case 7:
      statValue = 0.0;
      if (req != null)  {
        statValue = req.GetPortfolioStatisticValue();
      }
      // The requirement's lower bound is the goal, and its statistic value is the percentile that
      // MinStdDevSTPerGE evaluates.
      ret = MinStdDevSTPerGE(solutions, reqLow, statValue);

      break;
    default:
      // Unknown algorithm numbers produce no solutions and no error.
      ret = 0;
      break;
    }

    // Only rows 0 to ret - 1 were filled by the routine, so rows beyond ret are never read.
    if (ret > 0) { // build a solution from a feasible return
      int numAdded = 0;
      Solution newSol = null;
      for (int s = 0; s < ret; s++) {
        newSol = BuildValidSolution(solutions[s]);
        // Design variables are not part of the portfolio program, so each gets a uniform random
        // value within its bounds.
        if(modelVariables.hasDesignVariables()) {
          setDesignVariablesRandom(newSol);
        }
        if(m_solutionPrint) {
          newSol.printSolution();
        }
        // Tagged with the same SolutionInfo code that Default uses for its solutions.
        newSol.setSolutionInfo(new SolutionInfo(24));
        // Only solutions the pool accepts are counted, so ret below reports accepted solutions
        // rather than generated ones.
        if(addUnevaluatedSolution(newSol)) {
          if(m_solutionPrint) {
            DebugTrace.println("Solution Added to Unevaluated");
          }
          numAdded++;
        }
      }
      ret = numAdded;
    }
    solutions = null;
    return (ret);
  }

  /**
   * Walks the inherited varList rather than projectVars, so every design variable in the model is
   * covered, and each gets its own draw from the shared numberEngine.
   */
  private void setDesignVariablesRandom(Solution newSol) throws COptQuestException {
    for(COptQuestVariable theVar : varList) {
      if(theVar instanceof COptQuestDesignVariable) {
        newSol.setVariableValue(theVar, optQuestDef.numberEngine.getNextDouble(theVar.GetLowerBound(), theVar.GetUpperBound()));
      }
    }
  }

  /**
   * Creates a solution from the given project variable values, mapped to feasibility.
   *
   * @param  varValues  values indexed by netlib id
   *
   * @return  the new solution
   */
  private Solution BuildValidSolution(double[] varValues) throws COptQuestException {
    Solution newSol = new Solution(optQuestDef);

    for(COptQuestVariable var : projectVars) {
      if(var instanceof COptQuestProjectVariable) {
        newSol.setVariableValue(var, varValues[var.getNetlipID()]);
      } else {
        newSol.setVariableValue(var, optQuestDef.numberEngine.getNextDouble(var.GetLowerBound(), var.GetUpperBound()));
      }
    }
    // map to feasible without mip 
    newSol.mapToFeasibleWithoutMIP();

    // handle exclusive or variables
    setExclusiveOrVariables(newSol);

    return newSol;
  }

  /**
   * See if the OptQuest variables, statistics and requirements fit an algorithm. We use the requirement, and then objective, to suggest an algorithm for
   * creating an initial solution
   */

  private int SuggestAlgorithm(COptQuestPortfolioRequirement req) throws COptQuestException {
    int reqStat;
    int reqOper;

    // Every algorithm depends on observations, so a zero count is rejected before anything is
    // chosen.
    if (m_NumberOfObservations <= 0) {
      throw new COptQuestException(-11087); // no model observations?
    }

    int objStat = ((COptQuestPortfolioObjective)optQuestDef.getObjective()).GetPortfolioStatistic();
    if (req == null) {
      reqStat = 0;
      reqOper = 0;
    } 
    else {
      reqStat = req.GetPortfolioStatistic();
      // Only lower requirements count as OCLGE. Upper requirements share reqOper 0 with the
      // no-requirement case, and are told apart from it by reqStat being nonzero.
      if (req instanceof COptQuestPortfolioLowerRequirement) {
        reqOper = OCLGE;
      } else {
        reqOper = 0;
      }
    }

   // Switch on the objective statistic type 
    switch (objStat) {
    case 1: // mean
    case 2: // median
      // A minimized mean or median always falls back to the Default algorithm 0.
      if (optQuestDef.getObjective().IsMaximize()) {
        switch (reqStat) {
        case 0: 
          return 6;   // max mean
        case 3:  // percentile
        case 10: // probability
          if (reqOper == OCLGE)
            return(4); 
          return(0);

        case 4: // std dev and variance requirements
        case 5: 
        case 6: 
        case 7: 
        case 11: 
        case 12: 
          // An upper bound on a risk statistic, paired with a maximized mean or median, selects
          // algorithm 2, the bisection on the mean under a risk ceiling.
          if (reqOper == 0)
            return(2); 
	  else return (0);

        default:
          return(0);
        }
      }
      return(0);
    case 3:  // percentile
    case 10: // probability
      if (optQuestDef.getObjective().IsMaximize()) {
        switch (reqStat) {
        case 0:
          // With no requirement, a percentile objective maps to 3 and a probability objective maps
          // to 5.
          if (objStat == 3) {
            return(3);
          }
          return(5);
        case 1: // mean
        case 2: // median
          // A lower mean or median requirement selects 3. Any other operator breaks out to the
          // reqOper check below.
          if (reqOper == OCLGE)
            return(3);
          break;
        case 4: // std dev and variance requirements
        case 5:
        case 6:
        case 7:
        case 11:
        case 12:
          break;
        default:
          return (0);
        }
        // Reached after a break from the mean, median or risk cases: an upper requirement gives 2,
        // and anything else gives 0 at the next line.
        if (reqOper == 0)
          return(2);
      }
      return(0);
    case 4:  // std dev and variance objectives
    case 5:
    case 6:
    case 7:
    case 11:
    case 12:
      // Minimized standard deviation and variance objectives. A lower mean, median or probability
      // requirement returns 1. A lower percentile requirement breaks out and returns 7 below.
      // Every other case, including no requirement, returns 0.
      if (optQuestDef.getObjective().IsMinimize()) {
        switch (reqStat) {
        case 1:  // mean
        case 2:  // median
        case 10: // probability
          if (reqOper == OCLGE)
            return(1);
          break;
        case 3:  // percentile
          break;
        default:
          return (0);
        }
        if (reqOper == OCLGE)
          return (7);
      }
      return(0);
    case 8:  // coefficient of variation objectives
    case 9:
    case 13:
      // Only a minimized coefficient-of-variation objective with a lower mean or median
      // requirement returns 5. Every other path breaks out and throws below.
      if (optQuestDef.getObjective().IsMinimize()) {
        switch (reqStat) {
        case 1: // mean
        case 2: // median
          if (reqOper == OCLGE)
            return(5);
          break;
        default: 
          break;
        }
      }
      break;
    default:
      break;
    } 
    // Reached only by coefficient-of-variation objectives with no matching requirement and by
    // objective statistics outside the table.
    throw new COptQuestException(-13102);
  }

  /**
   * Fill the portfolio solver's solutions into new unevaluated solutions.
   *
   * @return  number of solutions added
   */
  private int Default() throws COptQuestException {
    int numAdded = 0;
    int extraVars = 0;
    int extraCons = 0;
    int r;                  // requirement counter
    double val;             // objective coefficient for the current variable
    COptQuestProjectVariable pVar = null;   // current project variable
    COptQuestPortfolioRequirement req = null;  // requirement

    // Create some extra variables and constraints if any requirements or constraints for requirements are needed.  One extra variable per constraint.
    for(r = 0;r < optQuestDef.getRequirements().size();r++) {
      // req is null for non-portfolio requirements. The && on the next line tests the type first,
      // so GetPortfolioStatistic is never called on null.
      req = (optQuestDef.getRequirements().get(r) instanceof COptQuestPortfolioRequirement) ? (COptQuestPortfolioRequirement)optQuestDef.getRequirements().get(r) : null;
      if ((optQuestDef.getRequirements().get(r) instanceof COptQuestPortfolioRequirement) && 
       (req.GetPortfolioStatistic() != 0)) {
        extraVars++;
        extraCons++;
      }
    }

    if (isDebug) {
      DebugTrace.println("\nExtra Vars = " + extraVars);
      DebugTrace.println("Extra Cons = " + extraCons);
    }

    // Call solver
    m_Solver = new COptFolioSolver(optQuestDef);    // create portfolio solver
    // Sizing the solver with the extra counts lets the extra variables follow the project
    // variables and the extra constraints follow the model's constraints.
    m_Solver.Init(extraVars, extraCons); // initialize the solver with number of extra variables and constraints

    // The same solver is reused across passes; each pass rewrites the objective and the
    // requirement rows before solving.
    for (int s = 0; s < searchParams.PORTFOLIO_MAX_SOLUTION; s++) {
        Solution newSol = new Solution(optQuestDef);

       	m_Solver.buildConstraints(newSol, null);

        double sumCoeff = 0.0;      // sum of Coeff's for creating upper or lower bound requirements on statistic

        // Set variable coeff in objective function
      

	COptQuestPortfolioObjective PortfolioObj = (COptQuestPortfolioObjective)optQuestDef.getObjective();
        if(isDebug) {
          DebugTrace.println("\nPortfolio Statistic = " + PortfolioObj.GetPortfolioStatistic());
        }
	for(COptQuestVariable pVariable : projectVars) {
          if(pVariable instanceof COptQuestProjectVariable) {
            pVar = (COptQuestProjectVariable)pVariable;
            val = 0.0;
            // Each project variable's objective coefficient is its own statistic over its
            // observations. Statistic codes outside 1 to 13 throw -13102.
            switch(PortfolioObj.GetPortfolioStatistic()) {
              case 1: // mean
                val = pVar.MeanOfObservations();
                break;
              case 2: // median
                val = pVar.MedianOfObservations();
                break;
              case 3: // percentile
                val = pVar.PercentileOfObservations(PortfolioObj.GetPortfolioStatisticValue());
                break;
              case 4: // std dev
                val = pVar.StdDevOfObservations();
                break;
              case 5: // semi 1 std dev
                val = pVar.Semi1StdDevOfObservations(PortfolioObj.GetPortfolioStatisticValue());
                break;
              case 6: // variance
                val = pVar.VarianceOfObservations();
                break;
              case 7: // semi 1 variance
                val = pVar.Semi1VarianceOfObservations(PortfolioObj.GetPortfolioStatisticValue());
                break;
              case 8: // coefficient of variation
                val = pVar.CoeffOfVarianceOfObservations();
                break;
              case 9: // semi 1 coefficient of variation
                val = pVar.Semi1VarianceOfObservations(PortfolioObj.GetPortfolioStatisticValue());
                break;
              case 10: // probability
                val = pVar.ProbabilityOfObservations(PortfolioObj.GetPortfolioStatisticValue(),
                    optQuestDef.getObjective().IsMaximize());
                break;
              case 11: // semi 2 std dev
                val = pVar.Semi2StdDevOfObservations(pVar.MeanOfObservations());
                break;
              case 12: // semi 2 variance
                val = pVar.Semi2VarianceOfObservations(pVar.MeanOfObservations());
                break;
              case 13: // semi 2 coefficient of variation
                val = pVar.Semi2CoeffOfVarianceOfObservations(pVar.MeanOfObservations());
                break;
              default:
                throw new COptQuestException(-13102);
            }    

            if (isDebug) {
              DebugTrace.println("Variable " + pVariable.getNetlipID() + " = " + val);
            }
            // The sum of all objective coefficients feeds the extra variables' objective
            // coefficient below.
            sumCoeff += val;

            // Update variable coeff
            m_Solver.SetObjectiveCoefficient(pVariable.getNetlipID(), val);
          }
	 }
	  
      if (isDebug) {
        DebugTrace.println("\n");
      }
      // Scaled by 1000, and negated for maximization. For example, coefficients 0.2 and 0.3 sum to
      // 0.5, which becomes 500, or -500 when maximizing. The same value goes to every extra
      // variable.
      sumCoeff *= 1000.0;
      if (optQuestDef.getObjective().IsMaximize()) {
        sumCoeff *= -1.0;
      }

      // sumCoeff is added to extra variable(s) as coeff in objective for upper/lower bounding
      int varNum = projectVars.size();

      for (r = 0; r < optQuestDef.getRequirements().size(); r++) {
        if (optQuestDef.getRequirements().get(r) instanceof COptQuestPortfolioRequirement) {
          req = (COptQuestPortfolioRequirement)optQuestDef.getRequirements().get(r);
          if (req.GetPortfolioStatistic() != 0) {
            varNum++;
            if (isDebug) {
              DebugTrace.println("Sum Coeff Variable " + varNum + " = " + sumCoeff);
            }
            m_Solver.SetObjectiveCoefficient(varNum, sumCoeff);
          }
        }
      }
      if (isDebug) {
        DebugTrace.println("\n");
      }

      // Set Constraint coeff in constraints for requirement
      int conNum = optQuestDef.getNumberOfConstraints();
      double val2 = 0.0;

      for (r = 0; r < optQuestDef.getRequirements().size(); r++) {
        if (optQuestDef.getRequirements().get(r) instanceof COptQuestPortfolioRequirement) { // portfolio requirements
          req = (COptQuestPortfolioRequirement)optQuestDef.getRequirements().get(r);
          if (req.GetPortfolioStatistic() != 0) { // got a statistic
            conNum++;  // update constraint counter
            if (isDebug) {
              DebugTrace.println("Constraint Num = " + conNum);
            }

          for (COptQuestVariable var2 : projectVars) {
          if(var2 instanceof COptQuestProjectVariable) {
             pVar = (COptQuestProjectVariable)var2;
	    val2=0.0;

             // Each row coefficient is the requirement statistic of that single variable's
             // observations, the same per-variable approach as the objective.
             switch (req.GetPortfolioStatistic()) {
            case 1:
              val2 = pVar.MeanOfObservations();
              break;
            case 2:
              val2 = pVar.MedianOfObservations();
              break;
            case 3:
              val2 = pVar.PercentileOfObservations(req.GetPortfolioStatisticValue());
              break;
            case 4:
              val2 = pVar.StdDevOfObservations();
              break;
            case 5:
              val2 = pVar.Semi1StdDevOfObservations(req.GetPortfolioStatisticValue());
              break;
            case 6:
              val2 = pVar.VarianceOfObservations();
              break;
            case 7:
              val2 = pVar.Semi1VarianceOfObservations(PortfolioObj.GetPortfolioStatisticValue());
              break;
            case 8:
              val2 = pVar.CoeffOfVarianceOfObservations();
              break;
            case 9:
              val2 = pVar.Semi1CoeffOfVarianceOfObservations(req.GetPortfolioStatisticValue());
              break;
            case 10:
              val2 = pVar.ProbabilityOfObservations(req.GetPortfolioStatisticValue(),
                  optQuestDef.getObjective().IsMaximize());
              break;
            case 11:
              val2 = pVar.Semi2StdDevOfObservations(pVar.MeanOfObservations());
              break;
            case 12:
              val2 = pVar.Semi2VarianceOfObservations(pVar.MeanOfObservations());
              break;
            case 13:
              val2 = pVar.Semi2CoeffOfVarianceOfObservations(pVar.MeanOfObservations());
              break;
            default:
                throw new COptQuestException(-13102);
                    }

              if (isDebug) {
                DebugTrace.println("Constraint Variable " + var2.getNetlipID() + " = " + val2);
              }

	       m_Solver.SetConstraintCoefficient(conNum, var2.getNetlipID(), val2);
          }

           }

          // This yields the first extra variable after the project variables for the first
          // requirement constraint, the next for the second, and so on.
          int extraVarNum = projectVars.size() + conNum - optQuestDef.getNumberOfConstraints();
            // A lower requirement gives the extra variable +1 and a right-hand side that grows
            // with s. For example, with lower bound 10, 5 passes and s = 2, the row needs at least
            // 10 + 0.4 * 10 = 14.
            if (req instanceof COptQuestPortfolioLowerRequirement) { // we have a lower bound, so the extra variable is a slack variable
              m_Solver.SetConstraintCoefficient(conNum, extraVarNum, 1.0);
	      if(isDebug) {
	        DebugTrace.println("\nRight-Hand Side: " + req.GetLowerBound() + 
                ((double) s / searchParams.PORTFOLIO_MAX_SOLUTION) * req.GetLowerBound());
              }
              m_Solver.SetConstraintRHS(conNum, req.GetLowerBound() + 
                  ((double) s / searchParams.PORTFOLIO_MAX_SOLUTION) * req.GetLowerBound());
              m_Solver.SetConstraintType(conNum, OCLGE); // operator = 'GE'
            } else {
              // An upper requirement gives the extra variable -1 and a right-hand side that
              // shrinks with s. For example, with upper bound 10, 5 passes and s = 2, the limit is
              // 10 - 0.4 * 10 = 6.
              m_Solver.SetConstraintCoefficient(conNum, extraVarNum, -1.0);
	      if(isDebug) {
	        DebugTrace.println("\nRight-Hand Side: "+req.GetLowerBound() +
	        ((double) s / searchParams.PORTFOLIO_MAX_SOLUTION) * req.GetLowerBound());
              }
              m_Solver.SetConstraintRHS(conNum, req.GetUpperBound() - 
                  ((double) s / searchParams.PORTFOLIO_MAX_SOLUTION) * req.GetUpperBound());
              m_Solver.SetConstraintType(conNum, OCLLE);
            }
          }
        }
      }

      m_Solver.netlipSolve("OptFolio Start Default"); // call netlib solver
      if (isDebug) {
        DebugTrace.println("\nObjective value from solver = " + m_Solver.getObjective() + "\n");
      }

      // An infeasible solve ends the whole loop rather than moving on to the next s.
      if (m_Solver.IsFeasible()) {

        double solution[] = new double[projectVars.size()+1]; // vector of input variables
        pVar = (COptQuestProjectVariable)projectVars.get(0);
        // One entry per observation, holding the weighted portfolio outcome that the requirement
        // checks below are computed from.
        double dotproduct[] = new double[pVar.GetNumberOfObservations()]; // vector of observations for this solution

        if (isDebug) {
          DebugTrace.println("\nSolution");
        }

	// Copies the solver's values by netlib id so dotProduct can combine them with the
	// observations.
	for (COptQuestVariable pVariable : projectVars){
          solution[pVariable.getNetlipID()] =
                            m_Solver.GetVariableValue(pVariable.getNetlipID());
          if (isDebug) 
            DebugTrace.println("Variable " + pVariable.getNetlipID() + " = " + solution[pVariable.getNetlipID()]);
	}

        // newSol is filled from the solver and added before the requirement check runs. A pass
        // that fails the check still contributes a solution, and numAdded counts it even if the
        // pool does not accept it.
        m_Solver.buildSolution(newSol);

        // Add new solution to unevaluated solutions
        newSol.setSolutionInfo(new SolutionInfo(24));
	 addUnevaluatedSolution(newSol);
	 numAdded++;

        // Check for validity of solution
        dotProduct(solution, dotproduct);
        boolean ok = true;
        for (r = 0; (r < optQuestDef.getRequirements().size()); ++r) {
          if (optQuestDef.getRequirements().get(r) instanceof COptQuestPortfolioRequirement) {
            req = (COptQuestPortfolioRequirement)optQuestDef.getRequirements().get(r);
            if (req.GetPortfolioStatistic() != 0) {
              val2 = 0.0;
              switch (req.GetPortfolioStatistic()) {
              case 1:
                val2 = Statistics.Mean(dotproduct);
                break;
              case 2:
                val2 = Statistics.Mean(dotproduct);
                break;
              case 3:
                val2 = Statistics.Percentile(dotproduct, PortfolioObj.GetPortfolioStatisticValue());
                break;
              case 4:
                val2 = Statistics.StandardDeviation(dotproduct, Statistics.Mean(dotproduct));
                break;
              case 5:
                val2 = Statistics.Semi1StdDev(dotproduct, PortfolioObj.GetPortfolioStatisticValue());
                break;
              case 6:
                val2 = Statistics.variance(dotproduct, Statistics.Mean(dotproduct));
                break;
              case 7:
                val2 = Statistics.Semi1Variance(dotproduct, PortfolioObj.GetPortfolioStatisticValue());
                break;
              case 8:
                val2 = Statistics.CoefficientOfVariation(dotproduct);
                break;
              case 9:
                val2 =
                  Statistics.Semi1CoefficientOfVariation(dotproduct, PortfolioObj.GetPortfolioStatisticValue());
                break;
              case 10:
                val2 =
                  Statistics.Probability(dotproduct, PortfolioObj.GetPortfolioStatisticValue(),
                  optQuestDef.getObjective().IsMaximize());
                break;
              case 11:
                val2 = Statistics.Semi2StdDev(dotproduct, Statistics.Mean(dotproduct));
                break;
              case 12:
                val2 = Statistics.Semi2Variance(dotproduct, Statistics.Mean(dotproduct));
                break;
              case 13:
                val2 = Statistics.Semi2CoefficientOfVariation(dotproduct, Statistics.Mean(dotproduct));
                break;
              default:    
                solution = null;
                dotproduct = null;
                throw new COptQuestException(-13102);
              }

              // A lower requirement fails below its bound and an upper requirement fails above it.
              // One failure sends the loop to the next pass.
              if ((req instanceof COptQuestPortfolioLowerRequirement) && (val2 < req.GetLowerBound())) {
                ok = false; // failure
              }
              if ((req instanceof COptQuestPortfolioUpperRequirement) && (val2 > req.GetUpperBound())) {
                ok = false; // failure
              }
            }
          }
        }
        solution = null;
        dotproduct = null;

        // The first pass that meets every requirement ends the loop, so at most one acceptable
        // solution is produced.
        if (ok) {
          break; // we have an acceptable solution, so stop!
        }
      }  // feasible solution
      else {
        break; // not feasible
      }
    }

    return (numAdded);
  }

  /**
   * Generate up to the maximum count of solutions that minimize the std dev subject to the mean >= meanGoal.
   *
   * @param  solutions   array receiving the solutions
   * @param  meanGoal    lower bound on the mean
   * @param  useSemi     0 = covariance, 1 = semi 1 covariance, 2 = semi 2 covariance
   *
   * @return  number of solutions added
   */
  private int MinStdDevSTMeanGE(double[][] solutions, double meanGoal, int useSemi) throws COptQuestException {
    COptQuestProjectVariable pVar;                 // variable for statistic calculations
    double w[];                 // current best weight combo
    double tmpW[];              // new working copy of solver output
    double coefficient[];       // next current coefficients as calculated
    int iter;                   // iteration counter
    double minCoefficient;      // current minimum coefficient
    double tmpObj;              // temporary objective function
    double lastObj;             // last objective function
    double wObj;                // worst objective function
    double bestObj;             // best objective function
    int bestIncrement;          // increment number with the best objective function
    double newVal;              // new value

    int numAdded = 0;

    if (isDebug) {
      DebugTrace.println("\nMinStdDevSTMeanGE Called\n");
    }

    int conNum = optQuestDef.getNumberOfConstraints();
    // Weight arrays are indexed by netlib id, so they need one slot more than the project count.
    w = new double[m_VarNum + 1];
    tmpW = new double[m_VarNum + 1];
    coefficient = new double[m_VarNum + 1];

    for(COptQuestVariable pVariable : projectVars) {
      if(pVariable instanceof COptQuestProjectVariable) {
        // Zero-one variables start at 1.0 and all other project variables start at 0.5.
        if(pVariable.isZeroOne()) { // zero to one
          w[pVariable.getNetlipID()] = 1.0; // set variable one to one
        } else { // normal range
          w[pVariable.getNetlipID()] = 0.5;
        }
      }
      if (isDebug) {
        DebugTrace.println("initialValues[" + pVariable.getNetlipID() + "] = " + w[pVariable.getNetlipID()]);
      }
	}

    // The matrix is rebuilt for the chosen measure on every call, so m_Matrix always matches the
    // current useSemi.
    if (useSemi == 1) {
      projectsSemi1Covariance();
    } else if (useSemi == 2) {
      projectsSemi2Covariance();
    } else {
      projectsCovariance();
    }

    m_Solver = new COptFolioSolver(optQuestDef); // portfolio solver
    // One extra constraint, numbered conNum + 1, carries the mean requirement; no extra variables
    // are needed.
    m_Solver.Init(0, 1); // initialize solver with 0 extra variables and 1 extra constraint
    numAdded = 0;

    for (iter = 1; iter <= searchParams.PORTFOLIO_MAX_SOLUTION; ++iter) {
      if (isDebug) {
        DebugTrace.println("\nNumber of constraints + 1 = " + (conNum + 1) + "\n");
      }

	for (COptQuestVariable pVariable: projectVars) {
          if (pVariable instanceof COptQuestProjectVariable) {
            pVar = (COptQuestProjectVariable) pVariable;
            if (isDebug) {
             DebugTrace.println("Mean of variable " + pVar.getNetlipID() + " = " + pVar.MeanOfObservations());
	    }
            // The mean row is rewritten with the same coefficients on every iteration: the sum of
            // each variable's mean times its weight must reach meanGoal.
            m_Solver.SetConstraintCoefficient(conNum + 1, pVar.getNetlipID(), pVar.MeanOfObservations());
          }
    }

      m_Solver.SetConstraintRHS(conNum + 1, meanGoal);
      m_Solver.SetConstraintType(conNum + 1, OCLGE);
      if (isDebug) {
        DebugTrace.println("\n>= " + meanGoal);
      }

      // Determine the objective coefficients from the current weights and the covariance matrix.
      minCoefficient = 0.0;
      // coefficient[i] = sum over j of w[j] * M[i][j], that is Mw for the current weights, which
      // is proportional to the gradient of the risk w'Mw.
      for(COptQuestVariable pVariable : projectVars) {
	coefficient[pVariable.getNetlipID()] = 0.0;
        if(pVariable instanceof COptQuestProjectVariable) {
     	  pVar=(COptQuestProjectVariable)pVariable;
	  for(COptQuestVariable pVariable2 : projectVars) {
	    if(pVariable2 instanceof COptQuestProjectVariable) {
      	     coefficient[pVar.getNetlipID()] += 
	         (w[pVariable2.getNetlipID()] * m_Matrix[pVar.getNetlipID()][pVariable2.getNetlipID()]);
	     }
	   }
	   // minCoefficient is reset to the magnitude found at netlib id 1, and a later smaller
	   // magnitude replaces it.
	   if ((pVar.getNetlipID() == 1) || (Math.abs(coefficient[pVar.getNetlipID()]) < minCoefficient)) {
                minCoefficient = Math.abs(coefficient[pVar.getNetlipID()]);
           }
	 }
      }

      if (isDebug) {
        DebugTrace.println("\nminCoefficient = " + minCoefficient);
      }
      if (isDebug) {
        DebugTrace.println("\nObjectives");
      }
	 for (COptQuestVariable pVariable: projectVars) {
        if(pVariable instanceof COptQuestProjectVariable) {
          pVar = (COptQuestProjectVariable)pVariable;
          // Dividing by a positive constant leaves the LP optimum unchanged. For example,
          // coefficients 4 and 8 with minimum 4 become 1 and 2. No scaling happens when the
          // minimum is 1 or less.
          if (minCoefficient > 1.0) {
          // scale coefficients down by the minimum coefficient
             coefficient[pVar.getNetlipID()] /= minCoefficient;
            }
            m_Solver.SetObjectiveCoefficient(pVariable.getNetlipID(), coefficient[pVar.getNetlipID()]);
            if (isDebug) {
            DebugTrace.println("Variable " + pVariable.getNetlipID() + " = " + coefficient[pVar.getNetlipID()]);
            }
        }
      }

      //-------------------------------- OK, we have coefficients and constraints, let's solve
      m_Solver.netlipSolve("OptFolio Start Min StdDev ST Mean GE"); // call netlib solver

      // Check if solution is feasible
      if ( ! m_Solver.IsFeasible()) { // not feasible
        if (isDebug) {
          DebugTrace.println("\nInfeasible\n");
        }
        break;
      }

      // wObj is the risk of the weights before this iteration's update, used as the baseline the
      // line search must beat.
      wObj = 0.0;

     for (COptQuestVariable pVariable: projectVars) {
        if(pVariable instanceof COptQuestProjectVariable) {
          pVar = (COptQuestProjectVariable)pVariable;

         for (COptQuestVariable pVariable2: projectVars) {
            if(pVariable2 instanceof COptQuestProjectVariable) {
          wObj += ((w[pVariable.getNetlipID()] * w[pVariable2.getNetlipID()]) * 
                    m_Matrix[pVariable.getNetlipID()][pVariable2.getNetlipID()]);
          }//var2
      } //var
	}
    }

      // The first iteration takes the LP solution directly, then stores it without a line search.
      if (iter == 1) { // first time handle as a special case
        for (COptQuestVariable pVariable : projectVars) {
          w[pVariable.getNetlipID()] = m_Solver.GetVariableValue(pVariable.getNetlipID());
        }
      } 
      else { // handle other cases, just choose best from several increment choices
        // Step k sets tmpW = w + k / 10000 * (lp - w). The search starts at k = 1 and stops at the
        // first step whose risk exceeds the previous step's.
        int numIncrements = 10000;
        int stopIncrements = numIncrements;
        bestIncrement = 1;
        bestObj = 0.0;
        lastObj = wObj;

        for (int increment = 1; increment < stopIncrements; ++increment) {

            for (COptQuestVariable pVariable: projectVars) {
                    if (pVariable instanceof COptQuestProjectVariable) {
                       // Zero-one variables are not interpolated. For the first half of the steps
                       // they take the rounded current weight, and for the second half the
                       // opposite value. For example, w = 0.3 gives 0 for steps 1 to 4999 and 1
                       // from step 5000.
                       if (pVariable.isZeroOne())
                       {  // select different tmpW for variable
                        if (increment < numIncrements / 2) {
		        if(w[pVariable.getNetlipID()]<0.5) {
			 tmpW[pVariable.getNetlipID()]=0.0;
                         }
			else {
			  tmpW[pVariable.getNetlipID()]=1.0;
			}
		         }	
			 else {
			  if(w[pVariable.getNetlipID()]>0.5) {
			    tmpW[pVariable.getNetlipID()]=0.0;				  }
			  else {
			    tmpW[pVariable.getNetlipID()]=1.0;
			    }
			 }
			} 	
		         else {
				tmpW[pVariable.getNetlipID()] = w[pVariable.getNetlipID()] +
                             (double) increment / numIncrements * (m_Solver.GetVariableValue(pVariable.getNetlipID()) - w[pVariable.getNetlipID()]);
				}
		         } // handle project variable
	    } // var

        tmpObj = 0.0;
        for (COptQuestVariable pVariable: projectVars) {
            if(pVariable instanceof COptQuestProjectVariable) {
            pVar=(COptQuestProjectVariable) pVariable;
              for (COptQuestVariable pVariable2: projectVars) {
                if(pVariable2 instanceof COptQuestProjectVariable) {
                  tmpObj += ((tmpW[pVariable.getNetlipID()] * tmpW[pVariable2.getNetlipID()]) * 
                               m_Matrix[pVariable.getNetlipID()][pVariable2.getNetlipID()]);
                  }//var2 
              }//var
           }//check for project variable 
        }//var1

        // bestObj tracks the lowest risk seen; step 1 always seeds it.
        if ((increment == 1) || (tmpObj < bestObj)) {
          bestObj = tmpObj;
          bestIncrement = increment;
        }
        if (tmpObj > lastObj) {
          break;
        }
        lastObj = tmpObj;
      }// increment

      if (isDebug) {
        DebugTrace.println("\nBest Obj = " + bestObj);
        DebugTrace.println("Worst Obj = " + wObj);
      }
      // Stops when the best step is not at least 0.0001 below the starting risk. The weights are
      // then left unchanged and nothing is stored for this iteration.
      if ((bestObj + 0.0001) > wObj) { // too close
        if (isDebug) {
          DebugTrace.println("\nCannot improve\n");
        }
        break; // no use in continuing
      }

      if (isDebug) {
        DebugTrace.println("\nBest Increment = " + bestIncrement);
        DebugTrace.println("Number of Increment = " + numIncrements);
      }

      // The chosen step is applied with the continuous interpolation to every project variable,
      // zero-one variables included.
      for (COptQuestVariable pVariable : projectVars) {
        if (pVariable instanceof COptQuestProjectVariable) {
          newVal = w[pVariable.getNetlipID()] + (double) bestIncrement / numIncrements * 
          		(m_Solver.GetVariableValue(pVariable.getNetlipID()) - w[pVariable.getNetlipID()]);

          if (isDebug) {
            DebugTrace.println("Variable " + pVariable.getNetlipID() + ": " + w[pVariable.getNetlipID()] + " | " + newVal);
          }
          w[pVariable.getNetlipID()] = newVal;
        }
      }
      }// end if()

      if (isDebug) {
        DebugTrace.println("\nStoring solution.\n");
      }

	// Each completed iteration writes the current weights into the next row, so successive rows
	// trace the path of improving weights.
	for (COptQuestVariable pVariable : projectVars) {
               solutions[numAdded][pVariable.getNetlipID()] = w[pVariable.getNetlipID()];
            if (isDebug) {
                  DebugTrace.println("Variable " + pVariable.getNetlipID() + ": " + w[pVariable.getNetlipID()]);
                 }
           }

      ++numAdded; // account for the latest solution added
      if (numAdded >= searchParams.PORTFOLIO_MAX_SOLUTION) {
        break;
      }

    }// iter
    w = null;
    tmpW = null;
    coefficient = null;
    return (numAdded);
  }

  /**
   * @param  solutions  array receiving the solutions
   * @param  stddev     upper bound on the std dev or variance
   * @param  useStdDevOrVar
   * @param  useSemi
   * @param  reqGoal
   *
   * @return  <PRE>
   * This routine calls down to the minimum stddev solver to
   * run it with a bisected mean for all variables to find
   * the mean return with the std dev and pattern desired
   * </PRE>
   */
  private int MaxMeanSTStdDevLE(double[][] solutions, double stddev, int useStdDevOrVar, int useSemi, double reqGoal) throws COptQuestException {
    double NextMeanValue;   // the desired next mean value to try in the solver
    int numAdded = 0;

    double[][] newsolutions = new double[searchParams.PORTFOLIO_MAX_SOLUTION][];
    for (int i = 0; i < searchParams.PORTFOLIO_MAX_SOLUTION; i++) {
      newsolutions[i] = new double[projectVars.size()+1]; 
    }

    // Reused for every candidate row, so its length must match the observation count.
    double[] dotproduct = new double[m_NumberOfObservations]; // dot product between solution params and observations
    if (isDebug) {
      DebugTrace.println("\nMinStdDevSTMeanLE Called\n");
      DebugTrace.println("Std Dev = " + stddev);
      DebugTrace.println("useStdDevOrVar = " + useStdDevOrVar);
      DebugTrace.println("useSemi = " + useSemi);
      DebugTrace.println("reqGoal = " + reqGoal);
    }

    double LowestMeanValue = 0.0;
    double HighestMeanValue = m_HighestMeanValue;
    do {
      boolean met = false;
      NextMeanValue = (HighestMeanValue + LowestMeanValue) / 2.0;
      int newNumAdded = 1;

      // newsolutions is overwritten on every bisection step; only rows copied into solutions
      // survive.
      newNumAdded = MinStdDevSTMeanGE(newsolutions, NextMeanValue, useSemi);
      if (isDebug) {
        DebugTrace.println("\nNew Num Added for " + NextMeanValue + " = " + newNumAdded);
      }
      int s = 0;
      while (s < newNumAdded) {

        dotProduct(newsolutions[s], dotproduct);

        if (isDebug) {
          double realMean = Statistics.Mean(dotproduct);
          DebugTrace.printArray(newsolutions[s]);
          DebugTrace.println("Real Mean = " + realMean);
        }
        double variance;
        if (useSemi == 1) {
          // Semi 1 measures deviation below the requirement goal, while semi 2 and the plain
          // measures use the portfolio's own realized mean.
          double mean = reqGoal;
          if (useStdDevOrVar == SV_STANDARDDEVIATION) {
            variance = Statistics.Semi1StdDev(dotproduct, mean);
          } else {
            variance = Statistics.Semi1Variance(dotproduct, mean);
          }
        } else if (useSemi == 2) {
          double mean = Statistics.Mean(dotproduct);
          if (useStdDevOrVar == SV_STANDARDDEVIATION) {
            variance = Statistics.Semi2StdDev(dotproduct, mean);
          } else {
            variance = Statistics.Semi2Variance(dotproduct, mean);
          }
        } else {
          double mean = Statistics.Mean(dotproduct);
          if (useStdDevOrVar == SV_STANDARDDEVIATION) {
            variance = Statistics.StandardDeviation(dotproduct, mean);
          } else {
            variance = Statistics.variance(dotproduct, mean);
          }
        }

        if (isDebug) {
          DebugTrace.println("\nVariance: " + variance + " < Std Dev: " + stddev);
        }
        // The test is strict, so a row exactly at the ceiling counts as a failure and lowers the
        // high end.
        if (variance < stddev) {
          if (isDebug) {
            DebugTrace.println("\nStoring Solution");
            DebugTrace.printArray(newsolutions[s]);
          }
          for (COptQuestVariable pVariable : projectVars) {
            solutions[numAdded][pVariable.getNetlipID()] = newsolutions[s][pVariable.getNetlipID()];
          }

          ++numAdded;
          // Either way only the first passing row per step is stored. met stays false when the
          // buffer has just filled, but the loop condition then ends the search anyway.
          if (numAdded < searchParams.PORTFOLIO_MAX_SOLUTION) {
            met = true;
            break;
          } else {
            break;
          }
        }
        ++s;
      }

      if (met) {
        LowestMeanValue = NextMeanValue;
      } else {
        HighestMeanValue = NextMeanValue;
      }
    } while (!OptQuestDefinition.EPSILON_EQ(HighestMeanValue, LowestMeanValue) && !OptQuestDefinition.EPSILON_EQ(HighestMeanValue, 0.0) && 
             numAdded < searchParams.PORTFOLIO_MAX_SOLUTION);
    // The loop also ends when the highest mean is zero, so a model without positive means gets at
    // most one bisection step.
    return (numAdded);
  }

  /**
   * @param  solutions  array receiving the solution
   * @param  meanGoal   lower bound on the mean, ignored if negative
   * @param  grouping   step between the observations used as constraints
   *
   * @return  <PRE>
   * Purpose: Generate one solution that has the maximum percentile subject to the desired mean
   * </PRE>
   */

  private int MaxPercentileSTMeanGE(double[][] solutions, double meanGoal, int grouping) throws COptQuestException {
    COptQuestProjectVariable pVar;        // variable for statistic calculations
    int const_plus_index_plus_1;          // calculating the current constraint number

    int conNum = optQuestDef.getNumberOfConstraints();
    if (isDebug) {
      DebugTrace.println("\nMaxPercentileSTMeanGE called\n");
      DebugTrace.println("meanGoal = " + meanGoal);
      DebugTrace.println("grouping = " + grouping);
      DebugTrace.println("Number of Observations = " + m_NumberOfObservations);
    }

    m_Solver = new COptFolioSolver(optQuestDef);

    // Calculate numObs
    int numObs = Math.min(10000 / projectVars.size(), m_NumberOfObservations);

    // Initialize m_Solver
    if (meanGoal >= 0.0) {
      m_Solver.Init(1, numObs + 1);
    } else {
      m_Solver.Init(1, numObs);
    }

    m_Solver.SetMaximize();

    // Set bounds for the extra variable
    m_Solver.SetLowerBound(projectVars.size() + 1 , - 999999.0);
    m_Solver.SetUpperBound(projectVars.size() + 1 , 999999.0);
 
    // grouping is the stride between used observations. For example, grouping 6 uses observations
    // 0, 6, 12 and so on. Rows numbered for skipped indexes get no coefficients in this call.
    for (int index = 0; index < numObs; index += grouping) {
      const_plus_index_plus_1 = conNum + index + 1;
      if (isDebug)
        DebugTrace.println("const+index+1 = " + const_plus_index_plus_1);

	for(COptQuestVariable pVariable : projectVars) {
        if (pVariable instanceof COptQuestProjectVariable) {
          pVar = (COptQuestProjectVariable)pVariable;
          if (isDebug)
            DebugTrace.print("+ (" + pVar.GetObservationAt(index) + "*" + pVariable.getNetlipID() + ") ");
          m_Solver.SetConstraintCoefficient(const_plus_index_plus_1, pVariable.getNetlipID(), 
                                                         pVar.GetObservationAt(index));
	  }
	}

      m_Solver.SetConstraintCoefficient(const_plus_index_plus_1, projectVars.size() + 1, -1.0);
      m_Solver.SetConstraintRHS(const_plus_index_plus_1, 0.0);
      m_Solver.SetConstraintType(const_plus_index_plus_1, OCLGE);
      if (isDebug)
        DebugTrace.print("+ -1.0" + (projectVars.size() + 1) + " >= 0\n");
    }

    if (meanGoal >= 0.0) {
      // The mean row is numbered after every observation slot, conNum + numObs + 1, so it never
      // collides with an observation row.
      int conPlusObservPlusOne = conNum + numObs + 1;
      if (isDebug)
        DebugTrace.println("\n\nConstraints + Observations + 1 = " + conPlusObservPlusOne);
      for(COptQuestVariable pVariable: projectVars) {
      if (pVariable instanceof COptQuestProjectVariable) {
        pVar = (COptQuestProjectVariable)pVariable;
        if (isDebug)
          DebugTrace.print(" + " + pVar.MeanOfObservations() + " " + pVariable.getNetlipID());

        m_Solver.SetConstraintCoefficient(conPlusObservPlusOne, pVariable.getNetlipID(), 
                                                     pVar.MeanOfObservations());
      }
    }

      m_Solver.SetConstraintRHS(conPlusObservPlusOne, meanGoal);
      m_Solver.SetConstraintType(conPlusObservPlusOne, OCLGE);
      if (isDebug)
        DebugTrace.println("\n\nmeanGoal " + meanGoal);
    }

    // z is the only variable with a nonzero objective coefficient, so the solver maximizes it
    // alone.
    m_Solver.SetObjectiveCoefficient(projectVars.size() + 1, 1.0);
    if (isDebug)
      DebugTrace.println("Solve...\n");
    m_Solver.netlipSolve("OptFolio Start Max Percentile ST Mean GE"); // call netlib solver
    if (m_Solver.IsFeasible()) {
      if (isDebug)
        DebugTrace.println(
          "\nValue of variable " + (projectVars.size() + 1) + " = " + m_Solver.GetVariableValue(projectVars.size() + 1));
	for (COptQuestVariable pVariable: projectVars) {
          solutions[0][pVariable.getNetlipID()] = m_Solver.GetVariableValue(pVariable.getNetlipID());
	}

      if (isDebug)
        DebugTrace.printArray(solutions[0]);
      return (1);
    }

    if (isDebug)
      DebugTrace.println("Infeasible\n");
    return (0);
  }

  /**
   * @param  solutions   array receiving the solutions
   * @param  percentile  percentile or probability threshold
   * @param  reqGoal     requirement goal
   * @param  useProbOrPer
   *
   * @return  <PRE>
   * For increasing mean goals, call the max percentile routine ST mean GE
   * and store the solutions found
   * </PRE>
   */
  private int MaxMeanSTPerProbGreater(double[][] solutions, double percentile, double reqGoal, long useProbOrPer) throws COptQuestException {
    double[] dotproduct = new double[m_NumberOfObservations];

    int numAdded = 0;
    int grouping = 1;
    double[][] newsolutions = new double[searchParams.PORTFOLIO_MAX_SOLUTION][];
    for (int i = 0; i < searchParams.PORTFOLIO_MAX_SOLUTION; i++) {
      newsolutions[i] = new double[projectVars.size() + 1];
    }

    double HighestMeanValue = m_HighestMeanValue;
    double NextMeanValue = 0.0;
    do {
      int newNumAdded = MaxPercentileSTMeanGE(newsolutions, NextMeanValue, grouping);
      if (newNumAdded == 0) {
        return (numAdded);
      }

      grouping += 5;

      for (int s = 0; s < newNumAdded; ++s) {
        dotProduct(newsolutions[s], dotproduct);

        double P;
        // P is only printed in debug output; every row the solver returns is stored whether or not
        // it meets reqGoal.
        if (useProbOrPer == PP_PROBABILITY) { // compute probability of dotproduct >= percentile
          P = Statistics.ProbabilityGE(dotproduct, percentile);
        } else {
          P = Statistics.Percentile(dotproduct, percentile);
        }

        if (isDebug) {
          DebugTrace.println(P + " < " + reqGoal + " < " + percentile + "\n");
        }

        if (isDebug) {
          DebugTrace.println("Storing Solution\n");
        }
        for (COptQuestVariable pVariable : projectVars) {
          solutions[numAdded][pVariable.getNetlipID()] = newsolutions[s][pVariable.getNetlipID()];
        }
        if (isDebug) {
          DebugTrace.printArray(solutions[numAdded]);
        }
        ++numAdded;
        if (numAdded >= searchParams.PORTFOLIO_MAX_SOLUTION) { // enough solutions
          break;
        }
      }
      // For example, a highest mean of 100 with 10 solutions gives goals 0, 10, 20 and so on. The
      // sweep stops once a goal passes 100, once the buffer is full, or immediately when the
      // highest mean is zero.
      NextMeanValue += (HighestMeanValue / searchParams.PORTFOLIO_MAX_SOLUTION);
    } while (!(NextMeanValue > HighestMeanValue) && !OptQuestDefinition.EPSILON_EQ(HighestMeanValue, 0.0) && 
             numAdded < searchParams.PORTFOLIO_MAX_SOLUTION);
    return (numAdded);
  }

  /**
   * @param  solutions
   * @param  reqGoal
   * @param  useSemi
   *
   * @return  <PRE>
   * Purpose: For increasing mean goals, store the solutions whose mean is
   * at least the requirement goal
   * </PRE>
   */
  private int MinCoeffOfVarSTMeanGE(double[][] solutions, double reqGoal, int useSemi) throws COptQuestException {
    double[][] newsolutions = new double[searchParams.PORTFOLIO_MAX_SOLUTION][];
    for (int i = 0; i < searchParams.PORTFOLIO_MAX_SOLUTION; i++) {
      newsolutions[i] = new double[projectVars.size() + 1];
    }
    double[] dotproduct = new double[m_NumberOfObservations];
    int numAdded;      // number of new solutions added
    double bestCoefficientOfVar; // coefficient of variation of the last stored solution

    numAdded = 0;
    bestCoefficientOfVar = -1.0;

    if (isDebug) {
      DebugTrace.println("\nMinCoeffOfVarSTMeanGE called\n");
      DebugTrace.println("reqGoal = " + reqGoal);
      DebugTrace.println("useSemi = " + useSemi);
    }

    double HighestMeanValue = m_HighestMeanValue;
    double NextMeanValue = 0.0;
    do {
      int newNumAdded = MaxPercentileSTMeanGE(newsolutions, NextMeanValue, 1);

      for (int s = 0; s < newNumAdded; ++s) {
        double coeffOfVar;

        dotProduct(newsolutions[s], dotproduct);

        double mean = Statistics.Mean(dotproduct);

        // The coefficient of variation divides the chosen spread measure by the realized mean.
        // Semi 1 here takes the realized mean as its threshold.
        if (useSemi == 1) {
          coeffOfVar = Statistics.Semi1StdDev(dotproduct, mean) / mean;
        } else if (useSemi == 2) {
          coeffOfVar = Statistics.Semi2StdDev(dotproduct, mean) / mean;
        } else {
          coeffOfVar = Statistics.StandardDeviation(dotproduct, mean) / mean;
        }

        if (isDebug) {
          DebugTrace.println("\nbest = " + bestCoefficientOfVar);
          DebugTrace.println("coeff = " + coeffOfVar);
          DebugTrace.println("mean = " + mean);
        }

        // Keep solutions whose mean meets the goal
        if (mean >= reqGoal) {
          if (isDebug) {
            DebugTrace.println("Storing Solution\n");
          }
          for (COptQuestVariable pVariable : projectVars) {
            solutions[numAdded][pVariable.getNetlipID()] = newsolutions[s][pVariable.getNetlipID()];
          }
          ++numAdded;
          if (isDebug) {
            DebugTrace.printArray(solutions[numAdded - 1]);
          }
          if (numAdded >= searchParams.PORTFOLIO_MAX_SOLUTION) { // enough solutions
            break;
          }
          bestCoefficientOfVar = coeffOfVar;
        }
      }
      NextMeanValue += (HighestMeanValue / searchParams.PORTFOLIO_MAX_SOLUTION);
    } while (!(NextMeanValue > HighestMeanValue) && !OptQuestDefinition.EPSILON_EQ(HighestMeanValue, 0.0) && 
             numAdded < searchParams.PORTFOLIO_MAX_SOLUTION);
    return (numAdded);
  }

  /**
   * @param  solutions  array receiving the solution
   *
   * @return  <PRE>
   * Purpose: Generate one solution that maximizes the mean
   * </PRE>
   */
  private int MaxMean(double[][] solutions) throws COptQuestException {
    if (isDebug) {
      DebugTrace.println("MaxMean Called\n");
    }
    m_Solver = new COptFolioSolver(this.optQuestDef);
    m_Solver.Init(0, 0);

    m_Solver.SetMaximize();

	for(COptQuestVariable pVariable : projectVars) {
    if(pVariable instanceof COptQuestProjectVariable) {
           COptQuestProjectVariable pVar = (COptQuestProjectVariable)pVariable;
	   if(isDebug) {
            DebugTrace.print("+ " + pVar.MeanOfObservations() + " " + pVariable.getNetlipID());
	  }  
	   m_Solver.SetObjectiveCoefficient(pVariable.getNetlipID(), pVar.MeanOfObservations());
    }
  }

    if (isDebug) {
      DebugTrace.println(" ");
    }

    m_Solver.netlipSolve("OptFolio Start MaxMean");
    if (m_Solver.IsFeasible()) {  // got a feasible solution
	for(COptQuestVariable pVariable: projectVars) {
          if(pVariable instanceof COptQuestProjectVariable) {
        solutions[0][pVariable.getNetlipID()] = m_Solver.GetVariableValue(pVariable.getNetlipID());
          }
	}
    
      if (isDebug) {
        DebugTrace.printArray(solutions[0]);
      }
      return (1);
    }

    return (0);
  }

  /**
   * @param  solutions   array receiving the solutions
   * @param  reqGoal     requirement goal
   * @param  percentile  percentile to compute
   *
   * @return  <PRE>
   * Purpose: For increasing mean goals, store the solutions from the
   * max percentile routine
   * </PRE>
   */
  private int MinStdDevSTPerGE(double[][] solutions, double reqGoal, double percentile) throws COptQuestException {
    int numAdded = 0;
    double[][] newsolutions = new double[searchParams.PORTFOLIO_MAX_SOLUTION][];
    for (int i = 0; i < searchParams.PORTFOLIO_MAX_SOLUTION; i++) {
      newsolutions[i] = new double[projectVars.size() + 1];
    }
    double[] dotproduct = new double[m_NumberOfObservations];

    if (isDebug) {
      DebugTrace.println("\nMinStdDevSTPerGE called\n");
      DebugTrace.println("reqGoal = " + reqGoal);
      DebugTrace.println("percentile = " + percentile);
    }

    double HighestMeanValue = m_HighestMeanValue;
    double NextMeanValue = 0.0;
    do {
      int newNumAdded = MaxPercentileSTMeanGE(newsolutions, NextMeanValue, 1);
      for (int s = 0; s < newNumAdded; ++s) {
        dotProduct(newsolutions[s], dotproduct);
        double P = Statistics.Percentile(dotproduct, percentile);
        if (isDebug) {
          DebugTrace.println(P + " > " + reqGoal + " for mean = " + NextMeanValue + "\n");
        }

        if (isDebug) {
          DebugTrace.println("Storing Solution\n");
        }
        for (COptQuestVariable pVariable : projectVars) {
          solutions[numAdded][pVariable.getNetlipID()] = newsolutions[s][pVariable.getNetlipID()];
        }
        ++numAdded;
        if (isDebug) {
          DebugTrace.printArray(solutions[numAdded - 1]);
        }
        if (numAdded >= searchParams.PORTFOLIO_MAX_SOLUTION) { // enough solutions
          break;
        }
      }
      NextMeanValue += (HighestMeanValue / searchParams.PORTFOLIO_MAX_SOLUTION);
    } while (!(NextMeanValue > HighestMeanValue) && !OptQuestDefinition.EPSILON_EQ(HighestMeanValue, 0.0) && 
             numAdded < searchParams.PORTFOLIO_MAX_SOLUTION);
    return (numAdded);
  }

  /**
   * Set the DotProduct.
   *
   * @param  values      variable values indexed by netlib id
   * @param  dotproduct  receives the weighted sum of the observations
   */
  private void dotProduct(double[] values, double[] dotproduct) {
    COptQuestProjectVariable pVar = (COptQuestProjectVariable)projectVars.get(0);
    for (int i = 0; i < pVar.GetNumberOfObservations(); ++i) {
      dotproduct[i] = 0.0;
    }

    for(COptQuestVariable pVariable : projectVars) {
	    pVar = (COptQuestProjectVariable)pVariable;
    
      for (int i = 0; i < pVar.GetNumberOfObservations(); ++i) {
              dotproduct[i] += values[pVariable.getNetlipID()] * pVar.GetObservationAt(i);
            }
      }
  }

  /**
   * Do separate semi1 variance calculation, called by MinStdDev etc.
   */
  private void projectsSemi1Covariance() {

    m_Matrix = new double[m_VarNum + 1][];
    for (int i = 0; i < m_VarNum + 1; i++) {
      m_Matrix[i] = new double[m_VarNum + 1];
    }

    m_SemiStdDevArray = new double[m_VarNum + 1];
    m_CorrelationMatrix = new double[m_VarNum + 1][];
    for (int i = 0; i < m_VarNum + 1; i++) {
      m_CorrelationMatrix[i] = new double[m_VarNum + 1];
    }

    projectsSemi1StandardDeviation();
    correlation();

	for (COptQuestVariable pVariable: projectVars) {
			if(pVariable instanceof COptQuestProjectVariable) {
			for (COptQuestVariable pVariable2: projectVars) {
				if(pVariable2 instanceof COptQuestProjectVariable) {
				 m_Matrix[pVariable.getNetlipID()][pVariable2.getNetlipID()] =
                m_SemiStdDevArray[pVariable.getNetlipID()] * m_SemiStdDevArray[pVariable2.getNetlipID()] * 
                m_CorrelationMatrix[pVariable.getNetlipID()][pVariable2.getNetlipID()];
                }
			}
		}  
	}
}

  /**
   * Do separate semi2 variance calculation, called by MinStdDev etc.
   */
  private void projectsSemi2Covariance() {

    m_Matrix = new double[m_VarNum + 1][];
    for (int i = 0; i < m_VarNum + 1; i++) {
      m_Matrix[i] = new double[m_VarNum + 1];
    }

    m_SemiStdDevArray = new double[m_VarNum + 1];
    m_CorrelationMatrix = new double[m_VarNum + 1][];
    for (int i = 0; i < m_VarNum + 1; i++) {
      m_CorrelationMatrix[i] = new double[m_VarNum + 1];
    }

    projectsSemi2StandardDeviation();
    correlation();

	for (COptQuestVariable pVariable: projectVars) {
			if(pVariable instanceof COptQuestProjectVariable) {
			for (COptQuestVariable pVariable2: projectVars) {
				if(pVariable2 instanceof COptQuestProjectVariable) {
				 m_Matrix[pVariable.getNetlipID()][pVariable2.getNetlipID()] =
                m_SemiStdDevArray[pVariable.getNetlipID()] * m_SemiStdDevArray[pVariable2.getNetlipID()] * 
                m_CorrelationMatrix[pVariable.getNetlipID()][pVariable2.getNetlipID()];
                }
			}
	}
}
  }

  /**
   * Compute covariance.
   */
  private void projectsCovariance() {
    double minAbs = 0.0;
	
    m_Matrix = new double[m_VarNum + 1][];
    for (int i = 0; i < m_VarNum + 1; i++) {
      m_Matrix[i] = new double[m_VarNum + 1];
    }

	for (COptQuestVariable pVariable: projectVars) {
			if(pVariable instanceof COptQuestProjectVariable) {
			 for (COptQuestVariable pVariable2: projectVars) {
				if(pVariable2 instanceof COptQuestProjectVariable) {
				   COptQuestProjectVariable pVarI = (COptQuestProjectVariable) pVariable;
           	                   COptQuestProjectVariable pVarJ = (COptQuestProjectVariable) pVariable2;
                                   m_Matrix[pVariable.getNetlipID()][pVariable2.getNetlipID()] = 0.0;
                                    for (int s = 0; s < m_NumberOfObservations; ++s) {
                                      m_Matrix[pVariable.getNetlipID()][pVariable2.getNetlipID()] += (pVarI.MeanOfObservations() - pVarI.GetObservationAt(s))* (pVarJ.MeanOfObservations() - pVarJ.GetObservationAt(s));
                                                  }
                                  m_Matrix[pVariable.getNetlipID()][pVariable2.getNetlipID()] /= (m_NumberOfObservations - 1);
                                   if (Math.abs(m_Matrix[pVariable.getNetlipID()][pVariable2.getNetlipID()])  < 
minAbs) {
					minAbs = Math.abs(m_Matrix[pVariable.getNetlipID()][pVariable2.getNetlipID()]);
          				}
				}
			}  
	}
  }
  if (isDebug) {
       DebugTrace.println("minAbs = " + minAbs);
	  }
		if (minAbs > 1.0) {
			for (COptQuestVariable pVariable: projectVars) {
				if(pVariable instanceof COptQuestProjectVariable) {
					for (COptQuestVariable pVariable2: projectVars) {     
                        if(pVariable2 instanceof COptQuestProjectVariable) {
					                  m_Matrix[pVariable.getNetlipID()][pVariable2.getNetlipID()] /= 
                                          minAbs;
				        } 
				}
			}
		}
  }
		// Prints each matrix row in debug mode, by netlib id.
		for (COptQuestVariable pVariable : projectVars) {
			if (isDebug) {
			DebugTrace.printArray(m_Matrix[pVariable.getNetlipID()]);
			}
		}
}

  /**
   * Compute std deviation for each column using a general sample approach, *semi* deviations since we only accumulate all those below the mean.
   */
  private void projectsSemi1StandardDeviation() {
    COptQuestProjectVariable pVar;

	for (COptQuestVariable pVariable : projectVars) {
           if(pVariable instanceof COptQuestProjectVariable) {
		pVar=(COptQuestProjectVariable) pVariable;
		for(int irow=0;irow<m_NumberOfObservations;++irow) {
			if (pVar.GetObservationAt(irow) < pVar.MeanOfObservations()) {
  				m_SemiStdDevArray[pVariable.getNetlipID()] += (pVar.GetObservationAt(irow) -
				pVar.MeanOfObservations()) * (pVar.GetObservationAt(irow) - pVar.MeanOfObservations());
			}
		}
	}
	}

	 for (COptQuestVariable pVariable : projectVars) {
             if(pVariable instanceof COptQuestProjectVariable) {
			if(m_NumberOfObservations<=1) {
				m_SemiStdDevArray[pVariable.getNetlipID()] =0.0;
			}
			else {
				m_SemiStdDevArray[pVariable.getNetlipID()] = Math.sqrt(m_SemiStdDevArray[pVariable.getNetlipID()]/(m_NumberOfObservations-1));
			}
	}
}
  }

  /**
   * Compute std deviation for each column using a general sample approach, *semi* deviations since we only accumulate all those below the mean.
   */
  private void projectsSemi2StandardDeviation() {
    int[] NumObservations = new int[projectVars.size() + 1];
    COptQuestProjectVariable pVar;

	for(COptQuestVariable pVariable: projectVars) {
		if(pVariable instanceof COptQuestProjectVariable) {
		  pVar=(COptQuestProjectVariable) pVariable;
                  NumObservations[pVariable.getNetlipID()] = 0;
                 for(int observation=0; observation<m_NumberOfObservations; ++observation) {
		   if((pVar.GetObservationAt(observation))<(pVar.MeanOfObservations())) {
		        m_SemiStdDevArray[pVariable.getNetlipID()] += 
			((pVar.GetObservationAt(observation)-pVar.MeanOfObservations()) * 
			(pVar.GetObservationAt(observation)-pVar.MeanOfObservations()));
                          ++NumObservations[pVariable.getNetlipID()];
          }
	}
}
	}

	for (COptQuestVariable pVariable: projectVars) {
            if(pVariable instanceof COptQuestProjectVariable) {
		pVar=(COptQuestProjectVariable) pVariable;
                if(NumObservations[pVariable.getNetlipID()] <=1) {
			m_SemiStdDevArray[pVariable.getNetlipID()] = 0.0;
			}
                else {
			m_SemiStdDevArray[pVariable.getNetlipID()] =
			Math.sqrt(m_SemiStdDevArray[pVariable.getNetlipID()]/ (NumObservations[pVariable.getNetlipID()] - 1));
		}
	}
}
  }

  /**
   * Compute "regular" correlation of pairs of columns.
   */
  private void correlation() {
    double sumX;
    double sumY;
    double sumXY;
    double sumX2;
    double sumY2;

    sumX = 0.0;
    sumY = 0.0;
    sumXY = 0.0;
    sumX2 = 0.0;
    sumY2 = 0.0;

    for (COptQuestVariable pVariable : projectVars) {

        if(pVariable instanceof COptQuestProjectVariable) {
              for (COptQuestVariable pVariable2 : projectVars ) {
                      // The sums are cleared for every pair before the type check, so no pair
                      // inherits totals from the previous one.
                      sumX = 0.0;
                      sumY = 0.0;
                      sumXY = 0.0;
                      sumX2 = 0.0;
                      sumY2 = 0.0;

                  if(pVariable2 instanceof COptQuestProjectVariable) {
                              if (pVariable.getNetlipID() == pVariable2.getNetlipID()) { // a variable is fully correlated with itself
                                    m_CorrelationMatrix[pVariable.getNetlipID()][pVariable2.getNetlipID()] = 1.0;
                                    continue;
                                  }
                      COptQuestProjectVariable pVarI = (COptQuestProjectVariable)pVariable;
                      COptQuestProjectVariable pVarJ = (COptQuestProjectVariable)pVariable2;
                          for (int index = 0; index < m_NumberOfObservations; ++index) {
                              // Counters for sum of X, Y, XY, X ^ 2, Y ^ 2
                          sumX += pVarI.GetObservationAt(index);
                          sumY += pVarJ.GetObservationAt(index);
                          sumXY += pVarI.GetObservationAt(index) * pVarJ.GetObservationAt(index);
                          sumX2 += pVarI.GetObservationAt(index) * pVarI.GetObservationAt(index);
                          sumY2 += pVarJ.GetObservationAt(index) * pVarJ.GetObservationAt(index);
                      }  
                      double numerator = m_NumberOfObservations * sumXY - sumX * sumY;
                      double denominator = Math.sqrt((m_NumberOfObservations *
                       sumX2 - sumX * sumX) * 
                      (m_NumberOfObservations * sumY2 - sumY * sumY));
    
                    // A zero denominator, as when one variable's observations are all equal,
                    // yields a correlation of 1.0 instead of a division by zero.
                    if (OptQuestDefinition.EPSILON_EQ(denominator, 0.0)) { // avoid division by zero
                               m_CorrelationMatrix[pVariable.getNetlipID()][pVariable2.getNetlipID()] = 1.0;
                                } else {
                      m_CorrelationMatrix[pVariable.getNetlipID()][pVariable2.getNetlipID()] = numerator / denominator;
                    }
                  }  
              }
        }
    }
  }

  /**
   * Find the highest possible mean we can hit here.
   */
  private void SetHighestMeanValue() {
    if (m_SetHighestMeanValue == false) {
      m_HighestMeanValue = 0.0;
      for (COptQuestVariable pVariable : projectVars) {
        if(pVariable instanceof COptQuestProjectVariable) {
          COptQuestProjectVariable pVar = (COptQuestProjectVariable)pVariable;
          if (pVar.MeanOfObservations() > 0.0) {  // positive values then!
            m_HighestMeanValue += pVar.GetUpperBound() * pVar.MeanOfObservations();
          }
        }
      }
      m_SetHighestMeanValue = true;
    }
  }

}
