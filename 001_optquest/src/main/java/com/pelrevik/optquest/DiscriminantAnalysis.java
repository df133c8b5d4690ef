package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and solves a classification linear program that separates good evaluated solutions from
 * bad ones, then turns the resulting hyperplane into a temporary less-or-equal constraint on the
 * type 1 variables.
 */
class DiscriminantAnalysis extends Netlip
{

  // If we haven't generated the good and bad solutions, then we have no
  // linear programming definition to solve again.  If they are defined,
  // we check to see if a new solution is feasible.
  private ArrayList<Solution>     goodSolutions = null;
  private ArrayList<Solution>     badSolutions = null;


  private CommonUtils      optQuestDef = null;
  private Solution      bestSolution = null;
  private List<COptQuestVariable> varList = null;

    
  /**
   * The best solution may be null; in that case new constraints are added without checking that
   * they keep it valid.
   */
  DiscriminantAnalysis(CommonUtils def, Solution bs)
  {
    super(def.random,"DiscriminantAnalysis");
    
    optQuestDef = def;
    bestSolution = bs;
    varList = optQuestDef.getVariablesByType(1);
  }

  protected static boolean isValidGenerator(CommonUtils def)
  {
      return (def.parameters.bDISCRIMINANTANALYSIS);
  }
    
  /**
   * Caps how many evaluated solutions are considered, so good and bad percentages apply to at most
   * 200 solutions.
   */
  int m_MaxSolutions = 200;
  /**
   * Clearing goodSolutions forces selectSolutions to rebuild both lists on the first pass. Later
   * passes only filter the bad list against the constraints added so far. The loop stops early
   * when the program is infeasible, so fewer than three constraints may be added.
   */
  void addAnalysis() throws COptQuestException
  {
    // We re-select our solutions, since the solutions will change contents.
    goodSolutions=null;
      
    // We iterate 3 times, to get additional constraints.
    // -------------------------------------------------
    for (int i=0; i < 3; i++)
    {
      // Select the Good and Bad Solutions.
      selectSolutions();
     
      // Setup and solve the classification linear program.
      setupLP();
      solveLP();
      if (!IsFeasible())
        return;
        
      // Create a new DiscrimiantAnalysis Constraint
      makeConstraint();
    }
  }

  /**
   * Removes every temporary constraint from the definition, not only those in cons, and rebuilds
   * the linear constraints afterwards.
   */
  void removeAnalysis() throws COptQuestException
  {
    optQuestDef.removeInactiveConstraints();
    optQuestDef.prepareSolve();
  }

  /**
   * Each constraint is printed twice, first unscaled and then divided by its Netlip scale. The
   * coefficients come from the current solver values, not from the stored constraint.
   */
  void printConstraints()
  {
    // Print our new constraints.
    // --------------------------
    for (int c=0; c < cons.size(); c++)
    {
      COptQuestConstraint newCon = cons.get(c);
          
      double NetlipScale = 1.0;
          
      System.out.println();
      for (int ivar=0; ivar < varList.size(); ivar++)
        System.out.print(
          Format.formatLargeDouble(
            GetVariableValue(ivar)/NetlipScale,14)+" ");
      
      System.out.print("<=");
          
      System.out.print(Format.formatLargeDouble(newCon.GetRHS()/NetlipScale,14));
          
      System.out.println();

      NetlipScale = newCon.getScale();
          
      for (int ivar=0; ivar < varList.size(); ivar++)
        System.out.print(
          Format.formatLargeDouble(
            GetVariableValue(ivar)/NetlipScale,14)+" ");
          
          
      System.out.print("<=");
          
      System.out.print(Format.formatLargeDouble(newCon.GetRHS()/NetlipScale,14));
          
      System.out.println();
    }
  }

    
  void printGoodAndBad()
  {
    System.out.println("Good");
    for (int g=0; g < goodSolutions.size(); g++)
      printSolutionAndConstraint(goodSolutions.get(g),true);

    System.out.println("Bad");
    for (int g=0; g < badSolutions.size(); g++)
      printSolutionAndConstraint(badSolutions.get(g),true);
  }

  ArrayList<COptQuestConstraint>
               cons = new ArrayList<COptQuestConstraint>();
  int begGoodSlack;
  int begBadSlack;
  int begAllSlack;
  int begViolation;
  int begAllViolation;
  int begB;
  int numTotalVariables;

  // -------------------------------------------------------------------------
  // This method takes the coefficients found by the solved classification
  // linear program and turns them into a temporary less-or-equal constraint
  // on the variables, with the B variable as the right hand side.  The
  // constraint is added to the definition; if it leaves the best solution
  // invalid or the constraints infeasible, the temporary constraints are
  // removed again.
  // -------------------------------------------------------------------------
  private void makeConstraint() throws COptQuestException
  {
    // Save the constraint for later.
    // ------------------------------
    COptQuestLEConstraint newCon = new COptQuestLEConstraint();
    
    // Solver variable indexes follow the numbering from one used in setupLP. The B
    // value is read with begB directly.
    for (int ivar=0; ivar < varList.size(); ivar++)
    {
      COptQuestVariable theVar = varList.get(ivar);
      double coeff = GetVariableValue(ivar+1);
      newCon.AddVariable(theVar,coeff);
    }
    newCon.SetRHS(GetVariableValue(begB));
    newCon.setTemporary(true);
    
    // The scale must be computed before the constraint is added to the definition and the linear
    // constraints are rebuilt.
    newCon.calculateNetlipScale();
  
    // Save the added constraint for later deletion.
    // ---------------------------------------------
    cons.add(newCon);
    
    // Add the discriminate analysis constraint, and recreate.
    optQuestDef.addConstraint(newCon);
    optQuestDef.prepareSolve();
  	
    // The new constraint is only checked when we have a best solution.
    if (bestSolution != null)
    {
      // If the best solution is no longer valid, reject the constraint.
      // ----------------------------------------------------------------
      if (!bestSolution.isFullyFeasible())
      {
        // A rejected constraint stays in cons, so later bad-solution filtering and printing still
        // use it.
        optQuestDef.removeInactiveConstraints();
        optQuestDef.prepareSolve();
        
    	return;
      }
        
      // If the constraints are no longer feasible, reject the constraint.
      // -----------------------------------------------------------------
      BoundTightener tempMapper = 
          new BoundTightener(optQuestDef,"DiscriminantMapper");
      // Init must run before the feasibility query, because the mapper is built from the
      // definition that already includes the new constraint.
      tempMapper.initialize();
          
      if (!tempMapper.isConstraintFeasible())
      {
        optQuestDef.removeInactiveConstraints();
        optQuestDef.prepareSolve();
        
    	return;
      }
    }
  }
    
 
  private void printSolutionAndConstraint(Solution sol,boolean good)
  {
    boolean allOkay = true;
    
    for (int c=0; c < cons.size(); c++)
    {
      COptQuestConstraint con = cons.get(c);
      double lhs = con.evaluate(sol);
      double rhs = con.GetRHS();
      
      // EPSILON_EQ makes a left side that is equal to the right side within tolerance count as
      // satisfying the constraint.
      boolean passConstraint = (lhs <= rhs || CommonUtils.isNearlyEqual(lhs,rhs));
      boolean okay = (passConstraint && good);
      
      System.out.print(okay+" "+lhs+" <= "+rhs+" ");
      
      if (!okay)
        allOkay=false;
    }
    System.out.println("("+allOkay+")");
  }
    

  void printSolution()
  {
    for (int v=1; v <= numTotalVariables; v++)
    {
      if (v < begGoodSlack)
        System.out.print("       Original");
          
      if (v >= begGoodSlack && v < begBadSlack)
        System.out.print("     Good Slack");
          
      if (v >= begBadSlack && v < begAllSlack)
        System.out.print("      Bad Slack");
          
      if (v >= begAllSlack && v < begViolation)
        System.out.print("      All Slack");
          
      if (v >= begViolation && v < begAllViolation)
        System.out.print("      Violation");

      if (v >= begAllViolation && v < begB)
        System.out.print("  All Violation");

      if (v >= begB)
        System.out.print("          B");
    }
    System.out.println();
      
    PrintCoefficientMatrix();
  }  
  

  // -------------------------------------------------------------------------
  // This is our Netlip solver of the linear program being solved.
  // -------------------------------------------------------------------------
  private void solveLP()
  {
    netlipSolve("Discriminant Analysis");
  }


  // -------------------------------------------------------------------------
  // This method selects our good and bad solutions, defined by the percentage
  // parameters in our searchParameters class.  The good solutions are taken
  // from the top of the evaluated set and the bad solutions from its bottom.
  // -------------------------------------------------------------------------
  private void selectSolutions() throws COptQuestException
  {
    // If there is no good solution list, then we need to make new
    // good and bad solution lists.
    // ------------------------------------------------------------
    if (goodSolutions == null)
    {
      goodSolutions = new ArrayList<Solution>();
      badSolutions = new ArrayList<Solution>();
   
      // Example: with 500 evaluated solutions, DA_GOOD 20 and DA_BAD 30, numSols is capped to 200,
      // giving 40 good and 60 bad. The casts truncate, so small percentages can yield empty lists.
      int numSols = optQuestDef.getMemoryProcessor().getIncumbentTracker().size();
      if (numSols > m_MaxSolutions)
        numSols=m_MaxSolutions;
        
      int goodSols = (int) (numSols * 
        ((double)optQuestDef.parameters.DA_GOOD/100));
      int badSols = (int) (numSols * 
        ((double)optQuestDef.parameters.DA_BAD /100));
      
      // Positions count from one and the evaluated set is indexed from zero. Good solutions come
      // from the first goodSols positions and bad ones from the last badSols positions within
      // the capped range.
      for (int g=1; g <= goodSols; g++)
        goodSolutions.add(
          optQuestDef.getMemoryProcessor()
            .getIncumbentTracker().get(g-1));
            
      for (int b=numSols-badSols+1; b <= numSols; b++)
        badSolutions.add(
          optQuestDef.getMemoryProcessor()
            .getIncumbentTracker().get(b-1));
    }
      
    // Otherwise, we keep only the bad solutions that still satisfy
    // at least one of the constraints added so far.
    // --------------------------------------------------------------
    else
    {
      ArrayList<Solution> newBadSolutions = 
          new ArrayList<Solution>();
          
      for (int s=0; s < badSolutions.size(); s++)
      {
        Solution sol = badSolutions.get(s);
        
        boolean allOkay = true;
  
        for (int c=0; c < cons.size(); c++)
        {
          COptQuestConstraint con = cons.get(c);
          double lhs = con.evaluate(sol);
          double rhs = con.GetRHS();
          
          boolean passConstraint = 
            (lhs <= rhs || CommonUtils.isNearlyEqual(lhs,rhs));
          // A bad solution is kept while at least one constraint still includes it (a failing
          // check clears allOkay). It is dropped only once every constraint separates it.
          boolean okay = (!passConstraint);
          
          if (!okay)
            allOkay=false;
        }
       
        // If the solution violates every constraint, it is dropped,
        // otherwise it stays a bad solution.
        // -------------------------------------------------------
        if (!allOkay)
          newBadSolutions.add(sol);
      }
      
      badSolutions = newBadSolutions;
    }
  }
    

  private void setupLP() throws COptQuestException
  {
    // The column layout is: variables, one good slack per good solution, one bad slack per bad
    // solution, a shared slack, one violation per bad solution, a shared violation, then B.
    int numVar = varList.size();
       
    int numGoodSlack = goodSolutions.size();
    int numBadSlack = badSolutions.size();
    int numAllSlack = 1;
   
    int numViolation = badSolutions.size();
    int numAllViolation = 1;
    int numB = 1;
  
    // Keep the total in the class so we can use it
    // when interpreting values in Netlip solution space.
    // --------------------------------------------------
    numTotalVariables =
      numVar + 
      numGoodSlack + numBadSlack + numAllSlack +
      numViolation + numAllViolation +
      numB;
    
    SetNumberOfVariables(numTotalVariables);
    
    begGoodSlack = numVar + 1;
    begBadSlack = begGoodSlack + numGoodSlack;
    begAllSlack = begBadSlack + numBadSlack;
        
    // begViolation is offset by numAllViolation, which equals numAllSlack (both 1), so the
    // shared-slack column ends up in the right place.
    begViolation = begAllSlack + numAllViolation;
    begAllViolation = begViolation + numViolation;
    begB = begAllViolation + numAllViolation;
      
    // All variables are continuous, bounded by 999999.
    // Slack and violation variables are non-negative.
    // ---------------------------------------------------
    int nextID=1;
    for (int v=0; v < numVar; v++)
    {
      SetInteger(nextID,false);
      SetLowerBound(nextID,-999999);
      SetUpperBound(nextID,+999999);
      nextID++;
    }
    
    for (int s=0; s < numGoodSlack+numBadSlack+numAllSlack; s++)
    {
      SetInteger(nextID,false);
      SetLowerBound(nextID,+000000);
      SetUpperBound(nextID,+999999);
      nextID++;
    }

    for (int s=0; s < numViolation+numAllViolation; s++)
    {
      SetInteger(nextID,false);
      SetLowerBound(nextID,+000000);
      SetUpperBound(nextID,+999999);
      nextID++;
    }
    
    SetInteger(nextID,false);
    SetLowerBound(nextID,-999999);
    SetUpperBound(nextID,+999999);

    nextID++;

    // There is one row per good solution, one per bad solution and one normalising row.
    SetNumberOfConstraints(
         goodSolutions.size() + badSolutions.size()+1);
    
    int goodSlackID = begGoodSlack;
    int violationID = begViolation;
        
    int conID = 1;
    for (int g=0; g < goodSolutions.size(); g++)
    {
      Solution sol = goodSolutions.get(g);
      
      int varID=0;
      for (int ivar=0; ivar < varList.size(); ivar++)
      {
        COptQuestVariable theVar = varList.get(ivar);
        varID++;
        
        double coeff = sol.getValue(theVar);
        SetConstraintCoefficient(conID,varID,coeff);
      }
      
      // Good row: the solution's coefficients, plus its own slack, plus the shared slack, minus B,
      // under constraint type 1 with right side 0.
      SetConstraintCoefficient(conID,goodSlackID,1);
      goodSlackID++;
     
      SetConstraintCoefficient(conID,begAllSlack,1);
      
      SetConstraintCoefficient(conID,begB,-1);
      SetConstraintRHS(conID,0);
      SetConstraintType(conID, 1);
      
      // Go to the next constraint
      conID++;
    }
    
    int badSlackID = begBadSlack;
    for (int b=0; b < badSolutions.size(); b++)
    {
      Solution sol = badSolutions.get(b);
      
      int varID=0;
      for (int ivar=0; ivar < varList.size(); ivar++)
      {
        COptQuestVariable theVar = varList.get(ivar);
        varID++;
        
        double coeff = sol.getValue(theVar);
        SetConstraintCoefficient(conID,varID,coeff);
      }
      
      // Bad row: the same coefficients, with the slack and shared slack terms negated and the
      // violation terms added. The side of B is reversed relative to the good rows.
      SetConstraintCoefficient(conID,badSlackID,-1);
      badSlackID++;
      
      SetConstraintCoefficient(conID,violationID,1);
      violationID++;
      
      SetConstraintCoefficient(conID,begAllSlack,-1);
      SetConstraintCoefficient(conID,begAllViolation,1);
      SetConstraintCoefficient(conID,begB,-1);
    
      SetConstraintRHS(conID,0);
      SetConstraintType(conID, 1);
      
      // Go to the next constraint.
      conID++;
    }
   
    // All slack should be N0 + N1 <= 1;
    // ---------------------------------
    int n0 = goodSolutions.size();
    int n1 = badSolutions.size();
   
    goodSlackID = begGoodSlack;
    for (int g=0; g < n0; g++)
    {
      SetConstraintCoefficient(conID,goodSlackID,n0);
      goodSlackID++;
    }
    
    badSlackID = begBadSlack;
    violationID = begViolation;
    for (int b=0; b < n1; b++)
    {
      SetConstraintCoefficient(conID, badSlackID,n1);
      badSlackID++;
      
      SetConstraintCoefficient(conID, violationID,-n1);
      violationID++;
    }
    
    SetConstraintCoefficient(
        conID, begAllViolation,-n1);
    
    SetConstraintCoefficient(
        conID, begAllSlack, n0+n1);
    
    SetConstraintRHS(conID,1);
    SetConstraintType(conID, 1);

    int hi = 10;
    int ki = 1;
    // Example with 3 good and 2 bad solutions: h0 = 50 and k0 = 49, so the shared violation is
    // weighted most heavily.
    int h0 = hi*(goodSolutions.size()+badSolutions.size());
    int k0 = hi*(goodSolutions.size()+badSolutions.size())-1;

    // Slack is rewarded in the objective, violations are penalized.
    // -------------------------------------------------------
    violationID = begViolation;
    goodSlackID = begGoodSlack;
    for (int g=0; g < goodSolutions.size(); g++)
    {
      // Negative slack weights reward separation margin when minimising, while the violation terms
      // are penalised by hi.
      SetObjectiveCoefficient(goodSlackID,-ki);
      goodSlackID++;
    }
    
    badSlackID = begBadSlack;
    violationID = begViolation;
    for (int b=0; b < badSolutions.size(); b++)
    {
      SetObjectiveCoefficient(badSlackID,-ki);
      badSlackID++;
      
      SetObjectiveCoefficient(violationID,hi);
      violationID++;
    }
  
    SetObjectiveCoefficient(begAllSlack,-k0);
    SetObjectiveCoefficient(begAllViolation,h0);
  }



}
