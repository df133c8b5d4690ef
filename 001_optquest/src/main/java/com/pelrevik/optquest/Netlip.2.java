package com.pelrevik.optquest;

class Netlip {

  String m_from = "";

  double m_gap = 0.0;
 double m_coeffsum = 0.0;

  private int[]     KSIGN;
  private int[]     ITYPE;

  private double[]  A;

  private double[] PLB,PUB;
  private double[]  XMAP;

/*
   DIMENSIONS
*/
  private int N2,ORIG_N,M,IMAP;

    /*     INTERNAL.     */
     private int    LIMPIV=25000000;
     private double SENSE;


   /**
    * 2^50 is used as the bound for clamping right-hand sides.
    */
   private static final double BIG=Math.pow(2.0,50.0);

    /*     ******* USER INTERFACE DATA AND FUNCTIONS ******* */

     private int m_NumberOfVariables = -1;
	 private double [] m_UpperBounds;
	 private double [] m_TargetValue;
     private double [] m_LowerBounds;
	 private boolean [] m_Integer;

     private int m_NumberOfConstraints = -1;
	 private int [] m_ConstraintTypes;
     private double [] m_ConstraintRHS;
     private double [][] m_ConstraintCoefficient;
     int m_Result;

     private boolean m_Minimize = true;
     private boolean m_TargetValueSet = false;
     private double [] BestSolution;
	 private double [] ReducedCostVar;
	 private double [] ReducedCostCon;
	 static int LPMILP_FAIL = 1;

     private boolean m_debug = false;

    private boolean FinalPrint = false;

private int DEEPLEV1,NNFULL,BUGPIVLIM,NUMINVERT,DUALSTART,PRIMALRULE,RISKERRX,INCPIVX,NN1,NREOPT,NORIG,REDOVERT;

   void SetIPPercentageGap(double val) throws COptQuestException
   {

      if (m_NumberOfVariables<0)
        throw new COptQuestException(-10000,"Set Number of Variables before setting attributes");
      // The fraction is stored scaled by 100, so 0.01 becomes 1.0. The coefficient sum is reset
      // along with it.
      m_gap    = val*100;
      m_coeffsum = 0.0;
   }
   /**
    * Allowed only after the variable count is set, since m_NumberOfVariables starts at -1.
    */
   private void SetMaximumPivots(int maxPivots) throws COptQuestException
   {

      if (m_NumberOfVariables<0)
        throw new COptQuestException(-10000,"Set Number of Variables before setting attributes");
      LIMPIV	= maxPivots ;
   }
   /**
    * The exception can only come from the variable count not being set yet. It is reported on
    * standard output and the pivot limit stays as it was.
    */
   protected void SetMaxPivotsHigh()
   {
     try
     {
       SetMaximumPivots(25000000);
     }
     catch (COptQuestException ex)
     {
     System.out.println("ERROR setting max pivots");
     }
   }
   protected void SetMaxPivotsLow()
   {
     try
     {
       SetMaximumPivots(50000);
     }
     catch (COptQuestException ex)
     {
     System.out.println("ERROR setting max pivots");
     }
   }

 /**
  * Variable and constraint arrays are read from index 1 up to the count, so slot 0 of each is
  * never printed here.
  */
 void DebugNetlipSetup()
 {
     if (!m_debug)
       return;
    DebugTrace.println("** Netlip Setup **");

    DebugTrace.println("Netlip Variables");
    for (int ivar=1; ivar<=m_NumberOfVariables; ivar++)
    {
        DebugTrace.println(" LB = "+m_LowerBounds[ivar]+" Target = "+m_TargetValue[ivar]+" UB = "
    	                      +m_UpperBounds[ivar]+" Integer = "+m_Integer[ivar]);
     }
    DebugTrace.println(" ");

    DebugTrace.println("Netlip Constraints");
    for (int icon=1; icon<=m_NumberOfConstraints; icon++)
    {
      String text = "Constraint " + icon + ": ";

      for (int icoeff=1; icoeff<=m_NumberOfVariables; icoeff++)
       if (icoeff==m_NumberOfVariables)
         text+=m_ConstraintCoefficient[icon][icoeff];
       else
         text+=m_ConstraintCoefficient[icon][icoeff]+", ";

      if (m_ConstraintTypes[icon]==0)
        text+=" LE ";
      else if (m_ConstraintTypes[icon]==1)
        text+=" EQ ";
      else
        text+=" GE ";

      text+=m_ConstraintRHS[icon];
      DebugTrace.println(text);
	} //end for (int icon=1; icon<=m_NumberOfConstraints; icon++)
  }  //end DebugNetlipSetup

    /**
     * Only the value 1 marks a variable as integer (KSIGN 2). Every other value gives KSIGN 1.
     */
    private void NetlipSetInteger(int varIndex, int isInteger)
   {
	if (isInteger == 1)
  	{
      KSIGN[varIndex] = 2;
	}
    else
	{
  	    KSIGN[varIndex] = 1;
	}
   }

    private void NetlipSetLowerBound(int varIndex, double lowerbound)
    {
        PLB[varIndex] = lowerbound;
    }

    private void NetlipSetUpperBound(int varIndex, double upperbound)
    {
        PUB[varIndex] = upperbound;
    }

    private void NetlipSetMaximum()
    {
    	SENSE = -1.0;
    }

    private void NetlipSetMinimum()
    {
    	SENSE = 1.0;
    }


    /**
     * Caller codes 0, 1, 2 map to ITYPE values 1, 0, -1. Any other code leaves ITYPE unchanged.
     */
    private void NetlipSetConstraintType(int consIndex, int consType)  //0 means <= 1 means ==   2 means >=
	{
  	  if (consType == 0)
   		ITYPE[consIndex] = 1;   //<=
  	  else if (consType == 1)
      	ITYPE[consIndex] = 0;   //=
  	  else if (consType == 2)
      	ITYPE[consIndex] = -1;  //>=
    }

    private void NetlipSetMatrix(int consIndex, int varIndex, double Value)

    {    if (consIndex == 0)   // row 0 is stored without the column shift used for the other rows
             A[N2 + varIndex] = Value ;
          else
       	     A[(consIndex + 1) * N2 + (varIndex + 1)] = Value ;
    }

    private void NetlipSetRHS(int consIndex, double RHSValue)
    {  if (RHSValue > BIG)
        RHSValue = BIG;
	if (RHSValue < -BIG)
	  RHSValue = -BIG;
 	   // The right-hand side sits in column 1 of row consIndex + 1, the slot just below where
 	   // NetlipSetMatrix stores column 0. Values are first clamped to plus or minus 2^50, so an
 	   // infinite bound becomes a finite BIG.
 	   A[(consIndex + 1) * N2 + 1] = RHSValue;

    }

    /**
     * Setting any target value raises IMAP to 1, and it stays 1 for the rest of this object's
     * life.
     */
    private void NetlipSetXTARG(int varIndex, double targetValue)
    {    IMAP = 1;
           XMAP[varIndex] = targetValue ;
    }

	/**
	 * While target values are set, reduced costs are refused with an exception instead of being
	 * returned.
	 */
	double GetReducedCostOfVariable (int ID) throws COptQuestException
	{
		if (m_TargetValueSet)
			throw new COptQuestException(-10000,"Can't get shadow price when setting target values");
		else
  		  return ReducedCostVar[ID];
	}

   	double GetReducedCostOfConstraint (int ID) throws COptQuestException
	{
		if (m_TargetValueSet)
  		  throw new COptQuestException(-10000,"Can't get shadow price when setting target values");
		else
  		  return ReducedCostCon[ID];
	}


   /**
    * Debug-only check that the stored dimensions match the solver's and that the solution
    * satisfies each constraint. Equality is compared exactly, so any rounding difference is
    * reported.
    */
   private void SanityCheck()
   {
    if (m_debug)
    {
	   if (m_NumberOfVariables!=ORIG_N)
	  	 System.out.println("ERROR: Number of Variables");
	   if (m_NumberOfConstraints!=M)
  		 System.out.println("ERROR: Number of Constraints");
	   System.out.println("Resulting Variable Values");
	   for (int v=1; v<=m_NumberOfVariables; v++)
        System.out.print(Format.formatSmallDouble(BestSolution[v],12));
   	   System.out.println();

       for (int c=1; c<=m_NumberOfConstraints; c++)
	   {
  		  double sum = 0.0;
  		  for (int v=1; v<=m_NumberOfVariables; v++)
  		    sum += m_ConstraintCoefficient[c][v] * BestSolution[v];
  		  if (m_ConstraintTypes[c]==0 && sum > m_ConstraintRHS[c])     //0 means <=
  			System.out.println("LE "+c+" constraint infeasible by "+(sum-m_ConstraintRHS[c]));
  		  if (m_ConstraintTypes[c]==2 && sum < m_ConstraintRHS[c])     //2 means >=
  			System.out.println("GE "+c+" constraint infeasible by "+(m_ConstraintRHS[c]-sum));
  		  if (m_ConstraintTypes[c]==1 && Math.abs(sum-m_ConstraintRHS[c]) > 0)  //1 means ==
  			System.out.println("EQ "+c+" constraint infeasible by "+Math.abs(sum-m_ConstraintRHS[c]));
	   }
    }
  }

  void netlipSolve(String from)
  {
    netlipSolve(from, false, false);
  }

  void netlipSolveAsLP(String from)
  {
    netlipSolve(from, true, false);
  }

  void netlipSolveFirstIPFeasible(String from)
  {
    netlipSolve(from, false, true);
  }



  /**
   * Only an ArrayIndexOutOfBoundsException from Solve is caught. It sets m_Result to LPMILP_FAIL
   * and returns before the sanity check and the final print.
   */
  private void netlipSolve(String from, boolean solveAsContinuous, boolean stopAtFirstFeasible)
   { if (m_debug)
     {
		System.out.println();
		System.out.println();
             System.out.println(" ***### Netlip Experiment 2C - TABU - HYBRID 7-1 (GSAFECOUNT=10) PARAMSET=0 SMALLCHANGE=1 TENURE=MN1 ###***" );
             System.out.println(" \t   \t \t  TABU SCREENING FIRST, COEF SIZE SECOND FOR DEGENERACY" );
             System.out.println(" \t                    TABUMULT=0.75  TABUTENURE= "+1 +"(M,N)  MINEXCESS=500" );
             System.out.println("  PREPROCESS INTEGER RHS, DODEEP=TRUE, IRULE1=1 (UNLESS DODEEP=FALSE), DOSCALE= FALSE , LIMPIV=" +LIMPIV);
             System.out.println(); System.out.println();
             if (m_Minimize )
                System.out.println("MINIMIZE for " +from+" using "+m_from);
             else
                System.out.println("MAXIMIZE for " +from+" using "+m_from);
      if (m_TargetValueSet)
       {  System.out.println("Target Values");
          for (int v=1; v<=m_NumberOfVariables; v++)
            System.out.print(Format.formatSmallDouble(m_TargetValue[v],12)+" ");
	      System.out.println();
       }
	 else
	 {
	   System.out.println("Coefficients");
	   // Row 0 of the coefficient matrix is printed as the objective coefficients.
	   for (int v=1; v<=m_NumberOfVariables; v++)
	      System.out.print(Format.formatSmallDouble(m_ConstraintCoefficient[0][v],12));
	     System.out.println(         );
	 }
     }
   try
   {
      Solve(solveAsContinuous, stopAtFirstFeasible);
   }
   catch ( ArrayIndexOutOfBoundsException e)
	  {  m_Result = LPMILP_FAIL;
		 e.printStackTrace();
         return;
	  }
   if (m_debug)
      SanityCheck();
   if (FinalPrint)
   { System.out.println();
     System.out.println();
     System.out.println("****** NETLIP DONE - BEGIN NEW PROBLEM OR END GLOBALLY ******");
     System.out.println();
     System.out.println();
     System.out.println();
     System.out.println();
   }
  }
}
