package com.pelrevik.optquest;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.pow;

/**
 * Solver state lives in these fields and is shared by the routines that Solve calls. The arrays
 * are used 1-based, so slot 0 goes unused. TUB is the one exception: TUB[0] is set to BIG, and TUB
 * has only MN2 slots.
 *
 * <p>
 * Holds the dual simplex pivoting routine, which picks the leaving and
 * entering variables, updates the tableau, and tracks tabu, cycling and
 * round-off state.
 *
 * <p>
 * Dense simplex tableau held in T with row stride N2. Row 1 is the objective. Element (I,J) is at
 * I*N2+J, and column 1 holds the right-hand side.
 *
 * <p>
 * Holds a dense simplex tableau T with row stride N2; row II starts at II*N2, column 1 is the
 * right-hand side and row 1 (offset N2) is the cost row. Arrays are 1-based, so index 0 is unused.
 *
 * <p>
 * Initialization and wrap-up logic of the <b>NETLIP</b> LP solver engine
 * used by the OptQuest tabu search engine.
 * </p>
 */
class Netlip
{  
   
  /**
   * IPIV above this value makes SetAndCheck add 10 to the result code.
   * <p>
   * Pivot budget for the search. When IPIV passes it, the best bound is recorded and the loop
   * stops.
   */
  private int LIMPIV = 25000000; // Pivot limit
  /** Result: 0 infeasible, 1 stopped, 2 feasible */
  private int NFEAS;
  /** Pivot row entries below this are not used for updates */
  private double TOLBOD;
  private double X0GAP;
  private int NUMTARGET;
  private int LP_PIV;
  static int LPMILP_FAIL = 1;
  static int LPUNBOUNDED = 3;
  static int LPOPTIMAL = 0;
  static int LPINFEASIBLE = 2;
  private final RandomStream rand;
  /**
   * BIG is 2^50, about 1.1e15. Bounds and ranges are limited to this size.
   * <p>
   * 2^50 is used as the bound for clamping right-hand sides.
   * <p>
   * BIG is 2^50, so BIG2 is 2^49 and BIG1 is 2^50-1. An upper bound at or above BIG2 is treated as
   * infinite by the ratio tests, and BIG1 marks an unbounded objective value.
   * <p>
   * 2^50 stands for infinity in bounds, penalties and objective values. It stays exactly
   * representable, so BIG - 1 and BIG / 2 can be compared against it.
   */
  private static final double BIG = Math.pow(2.0, 50);
  
  // Defines the number of variables
  private int m_NumberOfVariables = -1;
  // Variable data
  private double m_UpperBounds[];
  private double m_TargetValue[];
  private double m_LowerBounds[];
  private boolean m_Integer[];
  private double m_Weight[];
  // Defines the number of constraints
  private int m_NumberOfConstraints = -1;
  // Constraint data (0 is objective function)
  private int m_ConstraintTypes[];
  private double m_ConstraintRHS[];
  private double m_ConstraintCoefficient[][];
  int m_Result;
  // Minimize if true, else maximize
  private boolean m_Minimize = true;
  private boolean m_TargetValueSet = false;
  // These are the "optimal" solution values (index 0 is the objective)
  private double BestSolution[];
  
   private boolean m_debug = false;
   private boolean SkipPrint = true;
   private boolean DebugPrint1 = false;
  
   private static int runCount = 0;
   String m_from = "";
   
	Netlip(RandomStream r, String from) {
	    rand=r;
	    m_from=from;
	}
   /**
    * Prints the input coefficient matrix and bounds
    */
   /*****************************************************
    * PrintCoefficientMatrix
    *****************************************************/
   void PrintCoefficientMatrix()
   {
      // This prints nothing unless m_debug is set. The matrix dump also needs SkipPrint to be
      // false.
      if(!m_debug) return;
      int v;
      int c;
      System.out.println();
      System.out.println();
      System.out.println(" ***### Netlip Experiment 2C - TABU - HYBRID 7-1 (GSAFECOUNT=10) PARAMSET=0 SMALLCHANGE=1 TENURE=MN1 ###***");
            System.out.println(" \t   \t \t  TABU SCREENING FIRST, COEF SIZE SECOND FOR DEGENERACY");
      System.out.println(" \t                    TABUMULT=0.75  TABUTENURE= 1(M,N)  MINEXCESS=500"); 
      System.out.println("  PREPROCESS INTEGER RHS, DODEEP=TRUE, IRULE1=1 (UNLESS DODEEP=FALSE), DOSCALE= FALSE , LIMPIV="+LIMPIV);
      System.out.println();       
      if(!SkipPrint)
      {
         System.out.println("Coefficient Matrix for "+m_from);
         System.out.println("Variables:");
         System.out.print("LB:    ");
         for(v = 1; v <= m_NumberOfVariables; v++)
         {
            System.out.print(Format.formatSmallDouble(m_LowerBounds[v],12)+" ");
         }
         System.out.println("");
         
         System.out.print("UB:    ");
         for(v = 1; v <= m_NumberOfVariables; v++)
         {
            System.out.print(Format.formatSmallDouble(m_UpperBounds[v],12)+" ");
         }
         System.out.println("");
         
         System.out.print("KSIGN: ");
         for(v = 1; v <= m_NumberOfVariables; v++)
         {
            System.out.print((m_Integer[v] ? "     INTEGER" : "  CONTINUOUS")+" ");
         }
         System.out.println("");
         
         System.out.println("Constraints:");
         for(c = 0; c <= m_NumberOfConstraints; c++)
         {
            for(v = 1; v <= m_NumberOfVariables; v++)
            {    
               System.out.print(Format.formatSmallDouble(m_ConstraintCoefficient[c][v],12)+" ");
            }
            if(c != 0)
            {
               if(m_ConstraintTypes[c] == 0) System.out.print("<=");
               if(m_ConstraintTypes[c] == 1) System.out.print("==");
               if(m_ConstraintTypes[c] == 2) System.out.print(">=");
               System.out.println(" "+Format.formatSmallDouble(m_ConstraintRHS[c],12));
            }else
            {
               System.out.println();
            }
         }
      }
   }
   
   private void PrintDebug(String where, boolean printAMatrix, boolean printJlist, boolean printMate)
   {
      if(!m_debug) return;
      int I1, J;
      System.out.println();
      System.out.println(where);
      System.out.print("IPIV = " + IPIV);
      System.out.print("   LP_PIV = " + LP_PIV);
      System.out.print("   NUMLP = " + NUMLP);
      System.out.print("   NUMTARGET = " + NUMTARGET);
      System.out.println("  NFEAS = " + NFEAS);
      // With SkipPrint set, only the counter line above is printed.
      if(SkipPrint) return;
      if(printAMatrix)
      {
         System.out.println("A[] matrix =");
         ILN2 = 0;
         for(I1 = 1;I1 <= MM;I1++)
         {
            ILN2 += LN2;
            for(J = 1;J <= N + 1;J++)
            {
               System.out.print(" " + Format.formatSmallDouble(A[ILN2 + J], 10));
            }
            System.out.println();
         }
         System.out.println();
      }
      if(printMate)
      {
         System.out.print("TUB[] =    ");
         for(JJ = 2;JJ <= NN;JJ++)
            System.out.print(" " + Format.formatSmallDouble(TUB[JLIST[JJ]], 10));    
         
         System.out.println();       
         System.out.print("TLB[] =    ");
         for(JJ = 2;JJ <= NN;JJ++)
            System.out.print(" " + Format.formatSmallDouble(TLB[JLIST[JJ]], 10));    
         
         System.out.println();       
         System.out.print("MATE[] =   ");
         for(JJ = 2;JJ <= NN;JJ++)
            System.out.print(" " + Format.formatSmallDouble(MATE[JLIST[JJ]], 10));   
         
         System.out.println();       
      }
      if(printJlist)
      {
         System.out.print("JLIST[] =  ");
         for(JJ = 2;JJ <= NN;JJ++)
            System.out.print(" " + Format.formatSmallDouble(JLIST[JJ], 10));    
         
         System.out.println();
      
         System.out.print("KSIGN[] =  ");
         for(JJ = 2;JJ <= NN;JJ++)
            System.out.print(" " + Format.formatSmallDouble(KSIGN[(JLIST[JJ])], 10));
         
         System.out.println();
      }
      System.out.println("T[] matrix = ");
      ILN2 = 0;
      for(I1 = 1;I1 <= MM;I1++)
      {
         ILN2 += LN2;
         for(JJ = 1;JJ <= NN;JJ++)
            System.out.print(" " + Format.formatSmallDouble(T[(ILN2 + JJ)], 10));
         
         System.out.println();
      }
      
      System.out.println();
      System.out.print("ILIST[] =  ");
      for(II = 2;II <= MM;II++)
         System.out.print(" " + Format.formatSmallDouble(ILIST[II], 10));    
      
      System.out.println();
      
      System.out.print("KSIGN[] =  ");
      for(II = 2;II <= MM;II++)
         System.out.print(" " + Format.formatSmallDouble(KSIGN[(ILIST[II])], 10));
      
      System.out.println();
      
      System.out.println("TUB[] = ");
     
      for(II = 2;II <= MM;II++)
         System.out.print(" " + Format.formatSmallDouble(TUB[(ILIST[II])], 10));
      
      System.out.println();
      System.out.print("TESTSOL[] =");
      for(J = 1;J <= ORIG_N;J++)
         System.out.print(" " + Format.formatSmallDouble(TESTSOL[J], 10));
      
      System.out.println();
      System.out.println();
      System.out.println("               Current Solution Trial = " + SolutionTrial);
      
      if(INTEG == 1)
      {
         if(MipSolutionChanged) 
         {
            System.out.println("         MIP Solution ***Updated*** since last print");
            System.out.println();
         }else
         {
            System.out.println("         MIP Solution ***NOT Changed*** since last print");
            System.out.println();
         }
      }
      // The change flag is cleared on every debug print, so "Updated" means changed since the last
      // call that got past the SkipPrint return.
      MipSolutionChanged = false;
      
      if(NUMTARGET >= 0)
      if(DebugPrint1)
      if(!SkipPrint)
      {
         for(J = 1;J <= ORIG_N;J++)
         {
            System.out.print("TESTSOL[" + J);
            System.out.println("] = " + TESTSOL[J]);
         }
      }
      System.out.println();
   }
   /*****************************************************
    * SetAndCheck
    *****************************************************/
   
   void SetAndCheck(boolean solveAsContinuous)
   {
         if(m_debug)
         {
            System.out.println();
            System.out.println(" *** Launch SetAndCheck ***");
         }
         
         // A MIP solve with no saved integer solution fails here, before BestSolution is touched,
         // so any earlier values in it are left unchanged.
         if(!solveAsContinuous && INTEG == 1 && !MipSolSaved)
         {
            if(m_debug)
               System.out.println("  MIP PROBLEM HAS NO FEASIBLE INTEGER SOLUTIONS");
            m_Result = LPMILP_FAIL;
            return;
         }
         // Index 0 holds the objective and is copied as is. Only the variables 1..ORIG_N below are
         // clamped and rounded.
         BestSolution[0] = TESTSOL[0];
         // Copy the test solution, clamped to the bounds, with integers rounded and near-zeros snapped
         for(LoopI = 1;LoopI <= ORIG_N;LoopI++)
         {
            if (TESTSOL[LoopI] < PLB[LoopI])
            {
               if(m_debug)
                  System.out.println("LOWER BOUND ERROR "+ LoopI +": "+Format.formatSmallDouble(TESTSOL[LoopI], 10)+"<"+Format.formatSmallDouble(PLB[LoopI]));
               TESTSOL[LoopI] = PLB[LoopI];
            }
            if (TESTSOL[LoopI] > PUB[LoopI])
            {
               if(m_debug)
                  System.out.println("UPPERBOUND ERROR "+LoopI+": "+Format.formatSmallDouble(TESTSOL[LoopI], 10)+">"+Format.formatSmallDouble(PUB[LoopI]));
               TESTSOL[LoopI] = PUB[LoopI];
            }
            // A KSIGN magnitude of 2 marks an integer variable. It is rounded by adding 0.5 and
            // truncating, so 3.6 becomes 4. For negative values truncation moves toward zero, so
            // -2.7 becomes -2.
            if (Math.abs(KSIGN[LoopI]) == 2)
            {
               // The clamp to PLB/PUB runs before rounding, so the rounded value can still fall
               // half a unit outside a bound that is not an integer.
               int BSTINT = (int) (TESTSOL[LoopI]+0.5);
               if (TESTSOL[LoopI] != BSTINT && m_debug)
                  System.out.println("INTEGER ERROR "+LoopI+": "+Format.formatSmallDouble(TESTSOL[LoopI],10)+"!="+Format.formatSmallDouble( BSTINT));
               BestSolution[LoopI] = BSTINT;
            }
            else
            {
               // A continuous value within TOLBOD of zero is snapped to its lower bound, but only
               // when that lower bound is itself within TOLBOD of zero.
               if (TESTSOL[LoopI] <= TOLBOD && TESTSOL[LoopI] >= -TOLBOD
                  && PLB[LoopI] < TOLBOD && PLB[LoopI] > -TOLBOD)
               {
                  if (TESTSOL[LoopI] != PLB[LoopI] && m_debug)
                     System.out.println("ZERO ERROR "+LoopI+": "+Format.formatSmallDouble(TESTSOL[LoopI],10)+"!="+Format.formatSmallDouble(PLB[LoopI]));
                  BestSolution[LoopI] = PLB[LoopI];
               }else
               {
                  BestSolution[LoopI] = TESTSOL[LoopI];
               }
            }
         }
         if(m_debug)
            System.out.println("Run = "+runCount+", NFEAS = "+NFEAS+", IPIV = "+IPIV+", X0GAP = "+X0GAP);
         // NFEAS selects the result code: 1000 gives LPMILP_FAIL, -1 or 1 give LPUNBOUNDED, 2 or 3
         // give LPOPTIMAL, and any other value gives LPINFEASIBLE.
         if(NFEAS == 1000)
         {
            m_Result = LPMILP_FAIL; //Lp too weak for MIP
         }else if(NFEAS == -1 || NFEAS == 1)
         {
            m_Result = LPUNBOUNDED;
         }else if(NFEAS == 2 || NFEAS == 3)
         {
            m_Result = LPOPTIMAL;
         }else
         {
            m_Result = LPINFEASIBLE;
         }
         // Going past the pivot limit adds 10 to the base code, so 2 becomes 12. IsFeasible,
         // IsUnbounded and OverPivots depend on this offset of exactly 10.
         if(IPIV > LIMPIV)
         {
            m_Result = m_Result+10;
            //End up over pivot.
         }
         if(DoSanityCheck)
            SanityCheck();
   }
   
   /**
    * Arrays are 1-based and slot 0 goes unused, so each one has NumberOfVariables+1 entries.
    * Calling this again reallocates them and resets every bound, target and integer flag.
    */
   void SetNumberOfVariables(int NumberOfVariables)
   {
      m_NumberOfVariables = NumberOfVariables;
      
      m_UpperBounds = new double[m_NumberOfVariables + 1];
      m_TargetValue = new double[m_NumberOfVariables + 1];
      m_LowerBounds = new double[m_NumberOfVariables + 1];
      m_Integer = new boolean[m_NumberOfVariables + 1];
      m_Weight = new double[m_NumberOfVariables + 1];
      for(int v = 1; v <= m_NumberOfVariables; v++)
      {
         m_UpperBounds[v] = 0;
         m_LowerBounds[v] = 0;
         m_TargetValue[v] = 0;
         m_Integer[v] = false;
         // The default weight for every variable is 40.0.
         m_Weight[v] = 40.0;
      }
   }
   
   /**
    * Row 0 of the coefficient matrix is the objective, and rows 1..N are constraints. Variables
    * must be sized first because each row gets NumberOfVariables+1 columns.
    */
   void SetNumberOfConstraints(int NumberOfConstraints)
   throws COptQuestException
   {
      if(m_NumberOfVariables < 0)
         throw new COptQuestException(-10000,"Set Number of Variables before setting constraints");
      m_NumberOfConstraints = NumberOfConstraints;
      m_ConstraintTypes = new int[m_NumberOfConstraints + 1];
      m_ConstraintRHS = new double[m_NumberOfConstraints + 1];
      // Each row is a separate array of NumberOfVariables+1 entries, so a later
      // SetNumberOfVariables call leaves these rows at their old width.
      m_ConstraintCoefficient = new double[m_NumberOfConstraints + 1][];
      for (int ii = 0; ii < m_NumberOfConstraints+1; ii++) {
         m_ConstraintCoefficient[ii] = new double[m_NumberOfVariables + 1];
      }
      // Row 0 (the objective) is not cleared here. Java's default zeros leave it all zero after
      // allocation anyway.
      for(int c = 1; c <= m_NumberOfConstraints; c++)
      {
         // Type codes are 0 for <=, 1 for ==, and 2 for >=, matching PrintCoefficientMatrix.
         m_ConstraintTypes[c] = 0;
         m_ConstraintRHS[c] = 0;
         for(int v = 1; v <= m_NumberOfVariables; v++)
         {
            m_ConstraintCoefficient[c][v] = 0;
         }
      }
   }
   
   void SetMinimize()
   {
      m_Minimize = true;
   }
   
   void SetMaximize()
   {
      m_Minimize = false;
   }
   
   void SetUpperBound(int VariableNumber, double UpperBound)
   throws COptQuestException
   {
      // The setters check only that sizing has happened. An index outside 0..N still throws
      // ArrayIndexOutOfBoundsException.
      if(m_NumberOfVariables < 0)
         throw new COptQuestException(-10000,"Set Number of Variables before setting attributes");
      m_UpperBounds[VariableNumber] = UpperBound;
   }
   
   void SetLowerBound(int VariableNumber, double LowerBound)
   throws COptQuestException
   {
      if(m_NumberOfVariables < 0)
         throw new COptQuestException(-10000,"Set Number of Variables before setting attributes");
      m_LowerBounds[VariableNumber] = LowerBound;
   }
   
   void SetInteger(int VariableNumber, boolean isInteger)
   throws COptQuestException
   {
      if(m_NumberOfVariables < 0)
         throw new COptQuestException(-10000,"Set Number of Variables before setting attributes");
      m_Integer[VariableNumber] = isInteger;
   }
   
   void SetConstraintType(int ConstraintNumber, int type)
   throws COptQuestException
   {
      if(m_NumberOfConstraints < 0)
         throw new COptQuestException(-10000,"Set Number of Constraints before setting attributes");
      m_ConstraintTypes[ConstraintNumber] = type;
   }
   int GetConstraintType(int ConstraintNumber)
   throws COptQuestException
   {
      if(m_NumberOfConstraints < 0)
         throw new COptQuestException(-10000,"Set Number of Constraints before setting attributes");
      return(m_ConstraintTypes[ConstraintNumber]);
   }
   
   void SetConstraintRHS(int ConstraintNumber, double rhs)
   throws COptQuestException
   {
      if(m_NumberOfConstraints < 0)
         throw new COptQuestException(-10000,"Set Number of Constraints before setting attributes");
      m_ConstraintRHS[ConstraintNumber] = rhs;
   }
   
   void SetObjectiveCoefficient(int VariableNumber, double coefficient)
   throws COptQuestException
   {
      SetConstraintCoefficient(0,VariableNumber,coefficient);
      // Changing an objective coefficient clears the target flag, so CheckVariables stops clamping
      // target values until SetTargetValue is called again.
      m_TargetValueSet = false;
   }
   
   void SetConstraintCoefficient(int ConstraintNumber, int VariableNumber, double coefficient)
   throws COptQuestException
   {
      if(m_NumberOfConstraints < 0)
         throw new COptQuestException(-10000,"Set Number of Constraints before setting attributes");
      m_ConstraintCoefficient[ConstraintNumber][VariableNumber] = coefficient;
   }  
   
   // Clamps bounds to +/-BIG and narrows any range that is not below BIG
   private void CheckVariables()
   {
      // A bound whose magnitude is at most CLOSE (1000) is treated as an anchor. The range is
      // extended from it, and the far bound is moved instead.
      double CLOSE=1000;
      double range, adjValue;
      for(int v = 1; v <= m_NumberOfVariables; v++)
      {
         if( m_LowerBounds[v]<-BIG)
         m_LowerBounds[v]=-BIG;
         if( m_UpperBounds[v]>BIG)
         m_UpperBounds[v]=BIG;
         // After clamping, a range of 2*BIG is still possible, for example -BIG..BIG. Only ranges
         // of BIG or more are narrowed below.
         range=m_UpperBounds[v]-m_LowerBounds[v];
         if(range<BIG)
            continue;
        double absLowBound=Math.abs(m_LowerBounds[v]);
        double absHighBound=Math.abs(m_UpperBounds[v]);
         // If the lower bound is near zero, the upper bound is pulled in to lower+BIG. For
         // example, lower 5 gives upper 5+2^50.
         if(absLowBound<=CLOSE)
            m_UpperBounds[v]=m_LowerBounds[v]+BIG;  
         else if(absHighBound<CLOSE)
            m_LowerBounds[v]=m_UpperBounds[v]-BIG;  
         else // >increment up and down by (r-BIG)/2)
         {
            // Both ends move inward by (range-BIG)/2+1, so the final range is BIG-2. For -BIG..BIG
            // the step is BIG/2+1, which leaves about -BIG/2+1..BIG/2-1.
            adjValue=(range-BIG)/2+1;
            // For integer variables the step is rounded to a whole number, so integer bounds stay
            // integral.
            if(m_Integer[v])
            {
               long iVal=Math.round(adjValue);
               adjValue=iVal;
            }
            m_LowerBounds[v]=m_LowerBounds[v]+adjValue;
            m_UpperBounds[v]=m_UpperBounds[v]-adjValue;
             // Target values are clamped only to +/-BIG. They are not pulled inside the narrowed
             // bounds.
             if(m_TargetValueSet)
            {
               if(m_TargetValue[v]>BIG)
                  m_TargetValue[v]=BIG;
               else if(m_TargetValue[v]<-BIG)
                  m_TargetValue[v]=-BIG;
            }
         }
      }
   }
   
   
   boolean IsFeasible()
   {
      // An optimal result still counts as feasible when the pivot limit was exceeded (code 10).
      if(m_Result != LPOPTIMAL && m_Result != LPOPTIMAL+10)
         return false;
      return true;
   }
   
   boolean IsUnbounded()
   {
      // An unbounded result still counts as unbounded when the pivot limit was exceeded (code 13).
      if(m_Result != LPUNBOUNDED && m_Result != LPUNBOUNDED+10)
         return false;
      return true;
   }
   
   boolean OverPivots()
   {
      // The base codes run from 0 to 3, so any value of 10 or more can only come from the
      // pivot-limit offset in SetAndCheck.
      if(m_Result >= 10)
         return true;
      return false;
   }
   
   double getObjective()
   {
      return BestSolution[0];
   }
   
   double GetVariableValue(int VariableNumber)
   {
      return BestSolution[VariableNumber];
   }
   int GetResult()
   {
      return m_Result;
   }
   void SetTargetValue(int VariableNumber, double val)
   throws COptQuestException
   {
      if(m_NumberOfVariables < 0)
         throw new COptQuestException(-10000,"Set Number of Variables before setting attributes");
      m_TargetValue[VariableNumber] = val;
      // Any single call sets the flag for every variable. Targets that were not set stay at 0 from
      // SetNumberOfVariables.
      m_TargetValueSet = true;
   }
   
   void SetWeight(int VariableNumber, double val)
   throws COptQuestException
   {
      if(m_NumberOfVariables < 0)
         throw new COptQuestException(-10000,"Set Number of Variables before setting attributes");
      m_Weight[VariableNumber] = val;
   }
   double m_gap = 0;
   double m_coeffsum = 0;
   /**
    * Set false only when the input test path runs. NewIPsub never sets it true.
    */
   private boolean FinalMIP = false;
   private int LoopI;
   /**
    * Hard cap on main loop passes. Past it, NewIPsub returns at once and skips the NFEAS and
    * bound wrap-up at the end.
    */
   private int m_maxPivots = 50000;
   /** Variable held in each tableau row @see LOCI */
   private int ILIST[];
   /** Variable held in each tableau column @see LOCI */
   private int JLIST[];
   /** Sign of each variable, flipped when it is complemented against its upper bound */
   private int KSIGN[];
   private int IPLIST[];
   /** Position of each variable: row if positive, minus the column if negative */
   private int LOCI[];
   private int IPCNG[];
   private int IPUB[];
   private int IPLB[];
   private int ITYPE[];
   private int ID[];
   private int INTLISTB[];
   private int INTLIST[];
   private int ILISTG[];
   private int JLISTG[];
   private int KSIGNG[];
   private int LINK[];
   private int COVER[];
   /** Number of basis changes of each variable */
   private int CNGBASIS[];
   /** Pivot count up to which each variable is tabu */
   private int TABU[];
   private int TRACK[];
   private int ILISTZ[];
   private int JLISTZ[];
   private int KSIGNZ[];
   private int LOCZ[];
   private int OLDTUB[];
   private int OLDTLB[];
   /** Non-Zero index list for column pivot */
   private int NON0[];
   private int MATE[];
   private boolean BASIC[];
   private double A[];
   private double APERTURB[];
   private double BSTSOL[];
   private double TESTSOL[];
   private double CURSOL[];
   private double PENDN[];
   private double PENUP[];
   private double PLB[];
   private double PUB[];
   /** Tableau, stored row by row with rows N2 entries apart */
   private double T[];
   private double TLB[];
   /** Upper bound of each variable */
   private double TUB[];
   private double X0_BB[];
   private double TESTX[];
   private double XMAP[];
   private double PENX0[];
   private double PENZ0[];
   private double PIVROW1[];
   private double PIVROW[];
   private double X0ROW[];
   private double PIVCOL1[];
   private double PIVCOL[];
   private double RHSCOL[];
   private double TZ[];
   private double A2[];
   private double X0SAVE[];
   private double RHSSAVE[];
   private int LN2;
   private int ILN2;
   private int NP2;
   private int MP2;
   private int MNP2;
   private int MNP2_2;
   private int M3_NP2;
   private int M3_NQ2;
   private int II;
   private int N6;
   private int IDMAX;
   private int M2;
   /** Row length of T */
   private int N2;
   private int N12;
   private int M210;
   private int N210;
   private int MN2;
   private int MN2_2;
   private int M3_N2;
   private int MAXIP;
   private int TARGETSOL;
   private int ORIG_N;
   private int JMATE;
   private int NEWMAP;
   private int SolutionTrial;
   /**
    * Number of successive reverse pivots after which the solution is taken as
    * optimal
    */
   private int LIMREPEAT;
   /** Number of pivots a variable stays tabu after it is pivoted */
   private int TABUTENURE;
   /**
    * Basis change count up to which a tabu row may still be chosen
    */
   private int SMALLCHANGE;
   private boolean CONSISTENT;
   private boolean PASS;
   private boolean MipSolutionChanged;
   private boolean CALLTARGET;
   private boolean DIDCALLTARGET;
   private boolean DOTARGETSOLVE;
   private boolean DoSanityCheck;
   private boolean MipSolSaved;
   /** Set when the routine is not run during reinversion */
   private boolean NotInReinvert;
   /** Multiplier on the most negative RHS giving the row selection threshold */
   private double TABUMULT;
   private double TOLCOST;
   private double TOLFUGIP;
   /** Max size of basis */
   private int M;
   /** Maximum number of variables including slacks */
   private int N;
   private int INTEG;
   private int CUTPEN;
   private int ALLINT;
   private int LIMPRTSTEP;
   /** Pivot counter */
   private int IPIV;
   private int IPURE;
   /** Pivot row */
   private int IR;
   /** Pivot column */
   private int IS;
   /** Column loop index */
   private int JJ;
   private int DEEPLEV0;
   private int MASK;
   private int FIRSTLINK;
   /** Number of tableau rows */
   private int MM;
   /** Saved MM since modified, recover before return */
   private int MSAVE;
   private int MMSAVE;
   private int USELINK;
   private int MXIPIV;
   private int MXPOST;
   private int NUMC;
   private int LIMPRTPEN;
   private int LIMPRTBB;
   private int LASTJOUT;
   private int IDUFEAS;
   private int NUMIP;
   /** Number of times IPIV was wrapped back to zero */
   private int NBIG;
   private int REINVERT;
   private int IRULE1;
   private int BUGTEST;
   private int BUGTEST1;
   /** Active number of columns */
   private int NN;
   private int BUGWATCH;
   private int NUMFORCE;
   private int NUMINT;
   private int NUMLP;
   /** Number of variables */
   private int NUMV;
   private int FULLTEST;
   private int TESTLIST;
   /**
    * Number of risky pivots, on variables that already changed basis
    */
   private int RISKERR;
   /**
    * Number of LP setups performed; incremented on each reset.
    */
   private int NUMSETUP;
   private int IRSAVE;
   private int LIFEND;
   private int LPN;
   private int IMAP;
   private int NEWSTART;
   private int LEVEL;
   private int NMINRHS;
   private int NMINPIV;
   private int NMININT;
   private int NINTBUG;
   private int NPIVBUG;
   private int NRHSBUG;
   private int NDPIVERR;
   /**
    * Number of skipped updates whose ratio was tiny but not zero
    */
   private int NRATERR;
   private int NBODBUG;
   /**
    * Number of updates made with a pivot row entry below TOLBODZ
    */
   private int NBODERR;
   private int INMAP;
   private int LIMCHOICE;
   private int MAXSORT;
   private int MAXSPACE;
   private int TRACKPIV;
   private int PRESTOP;
   private int LIFCHECK;
   private int INDUAL;
   private int INPRIMAL;
   private int BUGPIV1;
   private int BUGPIV2;
   private int INVTEST;
   /** Max risk tolerance */
   private int BIGRISK;
   private int BIGRISK0;
   private int BIGRISK1;
   private int SMALLRISK;
   private int SMALLRISK0;
   private int SMALLRISK1;
   /**
    * Pivot count used for the risky pivot fraction
    */
   private int INCPIV;
   /**
    * Set to 1 when pivoting stops because of too many risky pivots
    */
   private int RISKFLAG;
   /** Internal counter */
   private int LOOP;
   /** Risky pivot check is done while LOOP is at most this */
   private int LIMREINVERT;
   /** RISKERR above which the risky pivot fraction is checked */
   private int MINEXCESS;
   /**
    * Index of the extra row that keeps the original objective row
    */
   private int MMPLUS1;
   /** INCPIV above which the risky pivot fraction is checked */
   private int LIMINCPIV;

    /*     INTERNAL.     */
     private double SENSE;

    /*     ******* USER INTERFACE DATA AND FUNCTIONS ******* */

	 private double [] ReducedCostVar;
	 private double [] ReducedCostCon;

    private boolean FinalPrint = false;

private int DEEPLEV1,NNFULL,BUGPIVLIM,NUMINVERT,PRIMALRULE,RISKERRX,INCPIVX,NN1,NREOPT,NORIG,REDOVERT;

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

    /** Selects how the objective row is perturbed at the start (1 to 4) */
    private int DUALSTART;

    // Resets the solver state, sizes the work arrays, loads the problem data and
    // runs either the integer search or the primal/dual LP passes.
    private boolean Solve (boolean solveAsContinuous, boolean stopAtFirstFeasible) {
        int ZEROCOUNT;
        int SAFECOUNT;
        int K;
        int J;
        int I1;
        double X;
        // Every field is cleared on entry so that a repeated call does not inherit counters, flags
        // or tolerances from an earlier run. runCount is the one value that is kept.
        REDOVERT = 0;
        NORIG = 0;
        NREOPT = 0;
        NN1 = 0;
        INCPIVX = 0;
        RISKERRX = 0;
        PRIMALRULE = 0;
        DUALSTART = 0;
        NUMINVERT = 0;
        BUGPIVLIM = 0;
        NNFULL = 0;
        DEEPLEV1 = 0;
        LIMINCPIV = 0;
        MMPLUS1 = 0;
        MINEXCESS = 0;
        LIMREINVERT = 0;
        LOOP = 0;
        RISKFLAG = 0;
        INCPIV = 0;
        SMALLRISK1 = 0;
        SMALLRISK0 = 0;
        SMALLRISK = 0;
        BIGRISK1 = 0;
        BIGRISK0 = 0;
        BIGRISK = 0;
        INVTEST = 0;
        BUGPIV2 = 0;
        BUGPIV1 = 0;
        INPRIMAL = 0;
        INDUAL = 0;
        LIFCHECK = 0;
        PRESTOP = 0;
        TRACKPIV = 0;
        MAXSPACE = 0;
        MAXSORT = 0;
        LIMCHOICE = 0;
        INMAP = 0;
        NBODERR = 0;
        NBODBUG = 0;
        NRATERR = 0;
        NDPIVERR = 0;
        NRHSBUG = 0;
        NPIVBUG = 0;
        NINTBUG = 0;
        NMININT = 0;
        NMINPIV = 0;
        NMINRHS = 0;
        LEVEL = 0;
        NEWSTART = 0;
        IMAP = 0;
        LPN = 0;
        LIFEND = 0;
        IRSAVE = 0;
        NUMSETUP = 0;
        RISKERR = 0;
        TESTLIST = 0;
        FULLTEST = 0;
        NUMV = 0;
        NUMLP = 0;
        NUMINT = 0;
        NUMFORCE = 0;
        BUGWATCH = 0;
        NN = 0;
        BUGTEST1 = 0;
        BUGTEST = 0;
        IRULE1 = 0;
        REINVERT = 0;
        NBIG = 0;
        NUMIP = 0;
        IDUFEAS = 0;
        LASTJOUT = 0;
        LIMPRTBB = 0;
        LIMPRTPEN = 0;
        NUMC = 0;
        NFEAS = 0;
        MXPOST = 0;
        MXIPIV = 0;
        USELINK = 0;
        MMSAVE = 0;
        MSAVE = 0;
        MM = 0;
        FIRSTLINK = 0;
        MASK = 0;
        DEEPLEV0 = 0;
        JJ = 0;
        IS = 0;
        IR = 0;
        IPURE = 0;
        IPIV = 0;
        LIMPRTSTEP = 0;
        ALLINT = 0;
        CUTPEN = 0;
        INTEG = 0;
        N = 0;
        M = 0;
        BUGCHECK = false;
        THRESHTEST = false;
        NEWSORT = false;
        DO_PENLIM = false;
        DOX0SCALE = false;
        DOSCALE = false;
        BUGLOGIC1 = false;
        JAVA = false;
        EXPERIMENT = false;
        NOFORCE = false;
        STORELP = false;
        SCRATCHOPT = false;
        INPUT_TEST = false;
        DODEEP = false;
        TOL0RAT = 0.0;
        TOL1BOD = 0.0;
        TOLRAT = 0.0;
        TOLPIV = 0.0;
        X0GAP = 0.0;
        TOLBOD = 0.0;
        SENSE = 0.0;
        LPSUM = 0.0;
        FUGIP = 0.0;
        X0BEST = 0.0;
        X0TARG = 0.0;
        X0MEET = 0.0;
        NCOUNT = 0;
        NN1 = 0;
        LMAX0 = 0;
        LEV0 = 0;
        LEVEL0 = 0;
        TUB1 = 0.0;
        SMALLVALUE = 0.0;
        VIOLSUM = 0.0;
        FRACSUM = 0.0;
        XINVAL = new double[40];
        MAXIP = 0;
        M3_N2 = 0;
        MN2_2 = 0;
        MN2 = 0;
        N210 = 0;
        M210 = 0;
        N12 = 0;
        N2 = 0;
        M2 = 0;
        IDMAX = 0;
        N6 = 0;
        II = 0;
        M3_NQ2 = 0;
        M3_NP2 = 0;
        MNP2_2 = 0;
        MNP2 = 0;
        MP2 = 0;
        NP2 = 0;
        ZEROCOUNT = 0;
        SAFECOUNT = 0;
        K = 0;
        J = 0;
        I1 = 0;
        ILN2 = 0;
        LN2 = 0;
        X = 0.0;
        CONSISTENT = false;
        SMALLCHANGE = 1;
        GSAFECOUNT = 10;
        SAFECOUNT = GSAFECOUNT;
        NotInReinvert = true;
        MipSolSaved = false;
        DoSanityCheck = true;

        TARGETSOL = 0;
        LIMREPEAT = 3;
        // A retry pass runs only while MAXERROR or MAXERRORB exceeds 1e-11.
        MAXERRORLIM = Math.pow(10, -11);
        CALLTARGET = false;
        if (DebugPrint1 && AnyPrint) {
            System.out.println();
            if (CALLTARGET) {
                System.out.println("       CALL TARGETSOLVE INSTEAD OF NEWINVERT2");
            }
            else {
                System.out.println("       CALL NEWINVERT2 INSTEAD OF TARGETSOLVE");
            }
          
        }
        DIDCALLTARGET = false;
        PASS = false;
        MipSolutionChanged = false;
        LP_PIV = 0;
        MAXERROR = 0.0;
        MAXERRORB = 0.0;
        NUMINVERT = 0;
        SCRATCHOPT = true;
        DO_PENLIM = false;
        FULLTEST = 2;
        // A target value switches IMAP on. IMAP later chooses NewPremap over Preset in the LP
        // path.
        if (m_TargetValueSet){
            IMAP = 1;
        }
        else{
            IMAP = 0;
        }
        M = m_NumberOfConstraints;
        N = m_NumberOfVariables;
        // Parameters1 runs after the reset, and stopAtFirstFeasible is applied after it, so the
        // BIG gap setting is not overwritten by the defaults.
        Parameters1();
        if (stopAtFirstFeasible){
            // With the gap at BIG, any feasible point meets the gap test.
            X0GAP = BIG;
        }
        if (IMAP <= 0) {
            M2 = M + 4;
            N2 = N + 2;
        }
        else {
            M2 = M + N + 4;
            N2 = 2 * N + 2;
        }
        NEWMAP = 1;

        // NEWMAP is set to 1 on the line above, so this branch sets the final sizes and the
        // IMAP-based sizes are replaced. For example, M=5 and N=10 give M2=8 and N2=22. From
        // those, MN2=30, MN2_2=60, M3_N2=176, M210=160 and N210=440.
        if (NEWMAP > 0) {
            M2 = M + 3;
            N2 = 2 * N + 2;
        }

        ORIG_N = N;
        // PIVROW and PIVCOL get room for 20 rows' or columns' worth of values. With N2=22 and M2=8
        // that is 441 and 161 doubles.
        N210 = 20 * N2;
        M210 = 20 * M2;
        MN2 = M2 + N2;
        MN2_2 = MN2 * 2;
        // T and A hold the tableau as M2 rows of stride N2, addressed as T[row*LN2 + col] further
        // down.
        M3_N2 = M2 * N2;
        // The integer-search lists get at least 10000 slots. For example, N=10 gives
        // 4*10+2000=2040, which is raised to 10000. N=3000 gives 14000.
        MAXIP = N * 4 + 2000;
        MAXIP = Math.max(MAXIP, 10000);
        N6 = 20;
        IDMAX = 64;
        if (FULLTEST >= 1) {
            M3_NQ2 = M3_N2;
        }
        else {
            M3_NQ2 = 1;
        }
        if (FULLTEST >= 2) {
            MP2 = M2;
            NP2 = N2;
            MNP2 = MN2;
            MNP2_2 = MN2_2;
            M3_NP2 = M3_N2;
        }
        else {
            MP2 = 1;
            NP2 = 1;
            MNP2 = 1;
            MNP2_2 = 1;
            M3_NP2 = 6 * N2;
        }
        // The work lists always get full size here, whatever the FULLTEST branch above chose for
        // them. Only M3_NP2 and M3_NQ2 keep the branch's value.
        MP2 = M2;
        NP2 = N2;
        MNP2 = MN2;
        MNP2_2 = MN2_2;
        NEWSTART = 1;
        if (NEWSTART == 0) {
            N12 = N2;
        }
        else {
            N12 = 1;
        }
        ILISTZ = new int[MP2 + 1];
        JLISTZ = new int[NP2 + 1];
        KSIGNZ = new int[MNP2 + 1];
        LOCZ = new int[MNP2_2];
        TZ = new double[M3_NP2    + 1];
        A2 = new double[M3_NQ2 + 1];
        ID = new int[IDMAX + 1];
        INTLISTB = new int[IDMAX + 1];
        ILIST = new int[M2 + 1];
        ILISTG = new int[M2 + 1];
        PIVCOL1 = new double[M2 + 1];
        PIVCOL = new double[M210 + 1];
        RHSCOL = new double[M2 + 1];
        RHSSAVE = new double[M2 + 1];
        JLIST = new int[N2 + 1];
        JLISTG = new int[N2 + 1];
        INTLIST = new int[N2 + 1];
        NON0 = new int[M2 + 1];
        LINK = new int[N12 + 1];
        COVER = new int[N12 + 1];
        ITYPE = new int[M2 + 1];
        CNGBASIS = new int[MN2 + 1];
        TABU = new int[MN2 + 1];
        MATE = new int[MN2 + 1];
        BASIC = new boolean[MN2 + 1];
        KSIGN = new int[MN2 + 1];
        KSIGNG = new int[MN2 + 1];
        IPLIST = new int[MAXIP + 1];
        LOCI = new int[MN2_2];
        IPCNG = new int[MAXIP + 1];
        OLDTUB = new int[MAXIP + 1];
        OLDTLB = new int[MAXIP + 1];
        IPUB = new int[MAXIP + 1];
        IPLB = new int[MAXIP + 1];
        CURSOL = new double[N2 + 1];
        TRACK = new int[N2 + 1];
        TESTX = new double[N2 + 1];
        XMAP = new double[N2 + 1];
        PENX0 = new double[N6 + 1];
        PENZ0 = new double[N6 + 1];
        PIVROW1 = new double[N2 + 1];
        PIVROW = new double[N210 + 1];
        X0ROW = new double[N2 + 1];
        X0SAVE = new double[N2 + 1];
        PENDN = new double[N2 + 1];
        PENUP = new double[N2 + 1];
        TLB = new double[MN2 + 1];
        PLB = new double[MN2 + 1];
        PUB = new double[MN2 + 1];
        BSTSOL = new double[MN2 + 1];
        TESTSOL = new double[MN2 + 1];
        X0_BB = new double[MAXIP + 1];
        // TUB is indexed 0..MN2-1, so TUB[MN2] is out of range.
        TUB = new double[MN2];
        T = new double[M3_N2 + 1];
        APERTURB = new double[N2 + 1];
        A = new double[M3_N2 + 1];
        T = new double[M3_N2 + 1];
        BestSolution = new double[MN2 + 1];
        ReducedCostVar = new double[N+M+1];
        ReducedCostCon = new double[N+M+1];
        NUMTARGET = 0;
        for (J = 1; J <= MN2; J++) {
            MATE[J] = 0;
        }
        for (J = 1; J <= MN2; J++) {
            TLB[J] = 0.0;
        }
        LN2 = N2;
        SENSE = 1.0;
        NFEAS = 1;
        IPURE = 0;
        IR = 0;
        IS = 0;
        // TUB[0] = BIG acts as an unbounded entry for any lookup through a zero index.
        TUB[0] = BIG;
        X0MEET = -BIG2;
        NUMLP = 0;
        IPIV = 0;
        INCPIV = 0;
        for (J = 1; J <= N2; J++) {
            PLB[J] = 0.0;
            XMAP[J] = 0.0;
            PENUP[J] = 0.0;
        }
        for (J = 1; J <= MN2; J++) {
            KSIGN[J] = 0;
            PUB[J] = BIG;
            BSTSOL[J] = 0.0;
            TESTSOL[J] = 0.0;
        }
        for (K = 1; K <= M3_N2; K++) {
            A[K] = 0.0;
        }
        // Every row starts as type 2. The real types are loaded later through
        // NetlipSetConstraintType, for constraint rows only.
        for (I1 = 1; I1 <= M2; I1++) {
            ITYPE[I1] = 2;
        }
        MAXSPACE = Math.min(MAXSPACE, IDMAX);
        INTEG = 0;
        // M and N are read again from the problem before the data is loaded.
        M = m_NumberOfConstraints;
        N = m_NumberOfVariables;
        CheckVariables();
        // The objective sense is set before bounds and coefficients are loaded, and before X0GOAL
        // is scaled by SENSE below.
        if (m_Minimize) {
            NetlipSetMinimum();
        }
        else {
            NetlipSetMaximum();
        }
        // Variables are numbered 1..m_NumberOfVariables. Row 0 of m_ConstraintCoefficient is
        // passed as the objective row, and constraints are numbered 1..m_NumberOfConstraints.
        for (int v = 1; v <= m_NumberOfVariables; v++) {
            if (m_Integer[v]){
                NetlipSetInteger(v, 1);
            }
            else{
                NetlipSetInteger(v, 0);
            }
            NetlipSetLowerBound(v, m_LowerBounds[v]);
            NetlipSetUpperBound(v, m_UpperBounds[v]);
            if (m_TargetValueSet){
                NetlipSetXTARG(v, m_TargetValue[v]);
            }
        }
        for (int v = 1; v <= m_NumberOfVariables; v++) {
            NetlipSetMatrix(0, v, m_ConstraintCoefficient[0][v]);
        }
        for (int c = 1; c <= m_NumberOfConstraints; c++) {
            NetlipSetConstraintType(c, m_ConstraintTypes[c]);
            NetlipSetRHS(c, m_ConstraintRHS[c]);
            for (int v = 1; v <= m_NumberOfVariables; v++) {
                NetlipSetMatrix(c, v, m_ConstraintCoefficient[c][v]);
            }
        }

        // MM and NN are one past M and N, because row 1 and column 1 of T hold the objective and
        // the right-hand side.
        MM = M + 1;
        NN = N + 1;
        // The goal is flipped into the internal sign convention only when it was set, meaning it
        // is above -BIG2.
        if (X0GOAL > -BIG2) {
            X0GOAL = -X0GOAL * SENSE;
        }
        if (INTEG == 0) {
            MXIPIV = LIMPIV + 1;
        }
        if (FULLTEST <= 1) {
            BUGTEST = 0;
            if (FULLTEST == 0) {
                NEWSTART = 0;
            }
        }
        MINPIVERR = 0.0;
        NMINPIV = 0;
        NMINRHS = 0;
        MINBODERR = 1.0;
        NBODERR = 0;
        NDPIVERR = 0;
        // TOLINT1 never exceeds TOLINT.
        TOLINT1 = Math.min(TOLINT, TOLINT1);
        if (DOSCALE) {
            I1 = 1;
        }
        else {
            I1 = 0;
        }
        if (DOX0SCALE) {
            II = 1;
        }
        else {
            II = 0;
        }
        if (NEWSORT) {
            K = 1;
        }
        else {
            K = 0;
        }
        if (THRESHTEST) {
            J = 1;
        }
        else {
            J = 0;
        }
        NUMSETUP = 0;
        // BUGPIV1 == -1 clears INTEG. The scan below still sets INTEG back to 1 if any variable is
        // marked integer.
        if (BUGPIV1 == -1) {
            INTEG = 0;
        }
        TRACKPIV = IPIV;
        // INTEG becomes 1 when any of the first N variables has KSIGN 2. This runs after loading,
        // so it reflects the NetlipSetInteger calls.
        for (int i = 1; i <= N; i++) {
            if (KSIGN[i] == 2) {
                INTEG = 1;
            }
        }
        runCount++;
        // MAXERROR starts at BIG so that the first pass of every retry loop below runs. TARGETSOL
        // is 0, so each loop makes only that one pass.
        MAXERROR = BIG;
        SolutionTrial = 0;
        // The integer search runs only when integers are present and a continuous solve was not
        // requested. Otherwise the problem is solved as an LP.
        if (INTEG == 1 && !solveAsContinuous) {
            if (!EXPERIMENT) {
                DOTARGETSOLVE = false;
                for (I1 = 0; I1 <= TARGETSOL; I1++) {
                    if (MAXERROR > MAXERRORLIM || MAXERRORB > MAXERRORLIM) {
                        SolutionTrial = I1 + 1;
                        if (I1 > 0) {
                            // TargetSolve is requested only on passes after the first.
                            DOTARGETSOLVE = true;
                        }
                        NewIPsub();
                        FinalMIP = true;
                        // Without a saved MIP solution there is nothing to wrap up, so the loop
                        // stops.
                        if (MipSolSaved) {
                            Wrapup();
                            if (AnyPrint) {
                                if (DebugPrint1) {
                                    System.out.println(" WRAPUP CALLED AFTER NEWIPSUB");
                                    System.out.println();
                                }
                                SetAndCheck(solveAsContinuous);
                              
                            }
                        }
                        else {
                            break;
                        }
                    }
                }
            }
        }
        else {
            // FinalMIP = false marks the result as coming from the LP path.
            FinalMIP = false;
            if (IMAP <= 0) {
                Preset();
            }
            else {
                NewPremap();
            }
            if (INPUT_TEST) {
                NFEAS = 2;
                if (AnyPrint) {
                    Wrapup();
                }
            }
            RISKERR = 0;
            // CNGBASIS and TABU are cleared for the first NUMV+1 entries only. NUMV is set during
            // Preset or NewPremap.
            for (J = 1; J <= NUMV + 1; J++) {
                CNGBASIS[J] = 0;
                TABU[J] = 0;
            }
            NUMINVERT = 0;
            RISKFLAG = 0;
            // Under this debug condition Solve returns before any LP pass and before the final
            // SetAndCheck.
            if (BUGCHECK && IPIV >= BUGPIV1 && IPIV <= BUGPIV2 && BUGPIVLIM == 0) {
                return true;
            }
            // Checks the dual side: the reduced costs in row 1, T[LN2+2..LN2+NN], are tested. Any
            // cost below -TOLCOST makes the start dual infeasible. The start is also treated as
            // not dual feasible when more than SAFECOUNT costs are within TOLCOST of zero, which
            // is 10 here.
            if (IDUFEAS != 1 || SAFECOUNT < 100) {
                IDUFEAS = 1;
                ZEROCOUNT = 0;
                for (JJ = 2; JJ <= NN; JJ++) {
                    X = T[LN2 + JJ];
                    if (Math.abs(X) < TOLCOST) {
                        ZEROCOUNT++;
                    }
                    if (X < -TOLCOST) {
                        IDUFEAS = 0;
                        break;
                    }
                }
                if (ZEROCOUNT > SAFECOUNT) {
                    IDUFEAS = 0;
                }
            }
            // When the start is not dual feasible, the right-hand sides are checked for primal
            // feasibility. Row I's value sits at T[I*LN2 + 1]. It must lie in [0, TUB[ILIST[I]]]
            // within TOLRHS.
            if (IDUFEAS != 1) {
                ILN2 = LN2;
                PASS = true;
                for (I1 = 2; I1 <= MM; I1++) {
                    ILN2 += LN2;
                    X = T[ILN2 + 1];
                    II = ILIST[I1];
                    if (X < -TOLRHS || X > TUB[II] + TOLRHS) {
                        PASS = false;
                        break;
                    }
                }
                // Primal feasible start: the primal routine Primal0C runs directly.
                if (PASS) {
                    for (I1 = 0; I1 <= TARGETSOL; I1++) {
                        if (MAXERROR > MAXERRORLIM || MAXERRORB > MAXERRORLIM) {
                            SolutionTrial = I1 + 1;
                            if (I1 == 0) {
                                Primal0C();
                                // A RISKFLAG of 1 or less after a phase triggers a fresh
                                // inversion. RISKFLAG is then set to 2 so the closing check
                                // further down does not invert again.
                                if (RISKFLAG <= 1) {
                                    if (DualPrint) {
                                        System.out.println(" PRIMAL0C FOLLOWED BY NewInvert2() BECAUSE RISKFLAG = " + RISKFLAG);
                                        System.out.print("  IPIV = " + IPIV);
                                        System.out.print("   LIMPIV = " + LIMPIV);
                                        System.out.println("   NUMTARGET = " + NUMTARGET);
                                    }
                                    
                                    X = RISKERR;
                                    X /= INCPIV;
                                    NewInvert2();
                                    RISKFLAG = 2;
                                    TRACKPIV = IPIV;
                                }
                                // An NFEAS other than 2 ends the loop before Wrapup, so no
                                // solution is reported from this pass.
                                if (NFEAS != 2) {
                                    break;
                                }
                            }
                            else {
                                // Later passes re-solve toward the target and then restore
                                // feasibility with DualA, starting with no pending pivot row or
                                // column.
                                TargetSolve();
                                // IR and IS are cleared so the dual routine does not start from a
                                // stale pivot position.
                                IR = 0;
                                IS = 0;
                                DualA();
                                if (RISKFLAG <= 1) {
                                    if (DualPrint) {
                                        System.out.println(" DUALA FOLLOWED BY NewInvert2() BECAUSE RISKFLAG = " + RISKFLAG);
                                        System.out.print("  IPIV = " + IPIV);
                                        System.out.print("   LIMPIV = " + LIMPIV);
                                        System.out.println("   NUMTARGET = " + NUMTARGET);
                                    }
                                    
                                    X = RISKERR;
                                    X /= INCPIV;
                                    NewInvert2();
                                    RISKFLAG = 2;
                                    TRACKPIV = IPIV;
                                }
                                if (NFEAS != 2) {
                                    break;
                                }
                            }
                            Wrapup();
                            if (AnyPrint) {
                                if (DebugPrint1) {
                                    System.out.println(" WRAPUP CALLED AFTER LP (3) ");
                                    System.out.println();
                                }
                                SetAndCheck(solveAsContinuous);
                              
                            }
                        }
                    }
                }
                else {
                    // Neither primal nor dual feasible: DualB runs first to reach primal
                    // feasibility, then Primal0C finishes.
                    for (I1 = 0; I1 <= TARGETSOL; I1++) {
                        if (MAXERROR > MAXERRORLIM || MAXERRORB > MAXERRORLIM) {
                            SolutionTrial = I1 + 1;
                            if (I1 == 0) {
                                IR = 0;
                                IS = 0;
                                DualB();
                                // After DualB, and in the later-pass branch after DualA, only
                                // RISKFLAG == 1 triggers the inversion, and only while NFEAS is 2.
                                if (RISKFLAG == 1) {
                                    if (NFEAS != 2) {
                                        X = RISKERR;
                                        X /= INCPIV;
                                        if (DualPrint) {
                                            System.out.println(" DUALB FOLLOWED BY NewInvert2() BECAUSE RISKFLAG = 1");
                                            System.out.print("  IPIV = " + IPIV);
                                            System.out.print("   LIMPIV = " + LIMPIV);
                                            System.out.println("   NUMTARGET = " + NUMTARGET);
                                        }
                                        
                                        NewInvert2();
                                        RISKFLAG = 2;
                                        TRACKPIV = IPIV;
                                    }
                                }
                                // If DualB ends with NFEAS other than 2, Primal0C is skipped.
                                if (NFEAS != 2) {
                                    break;
                                }
                                Primal0C();
                                if (RISKFLAG <= 1) {
                                    if (NFEAS != 2) {
                                        if (DualPrint) {
                                            System.out.println(" PRIMAL0C FOLLOWED BY NewInvert2() BECAUSE RISKFLAG = " + RISKFLAG);
                                            System.out.print("  IPIV = " + IPIV);
                                            System.out.print("   LIMPIV = " + LIMPIV);
                                            System.out.println("   NUMTARGET = " + NUMTARGET);
                                        }
                                        
                                        X = RISKERR;
                                        X /= INCPIV;
                                        NewInvert2();
                                        RISKFLAG = 2;
                                        TRACKPIV = IPIV;
                                    }
                                }
                                if (NFEAS != 2) {
                                    break;
                                }
                            }
                            else {
                                TargetSolve();
                                IR = 0;
                                IS = 0;
                                DualA();
                                if (RISKFLAG == 1) {
                                    if (NFEAS != 2) {
                                        X = RISKERR;
                                        X /= INCPIV;
                                        NewInvert2();
                                        RISKFLAG = 2;
                                        TRACKPIV = IPIV;
                                    }
                                }
                                if (NFEAS != 2) {
                                    break;
                                }
                            }
                            Wrapup();
                            if (AnyPrint) {
                                if (DebugPrint1) {
                                    System.out.println(" WRAPUP CALLED AFTER LP (4)");
                                    System.out.println();
                                }
                                SetAndCheck(solveAsContinuous);
                              
                            }
                        }
                    }
                }
            }
            else {
                // Dual feasible start: DualA alone is enough, with TargetSolve added only on
                // passes after the first.
                for (I1 = 0; I1 <= TARGETSOL; I1++) {
                    if (MAXERROR > MAXERRORLIM || MAXERRORB > MAXERRORLIM) {
                        SolutionTrial = I1 + 1;
                        if (I1 > 0) {
                            TargetSolve();
                        }
                        IR = 0;
                        IS = 0;
                        DualA();
                        if (RISKFLAG <= 1) {
                            if (DualPrint) {
                                System.out.println();
                                System.out.println("DUALA FOLLOWED BY NewInvert2() BECAUSE RISKFLAG " + RISKFLAG);
                                System.out.print("  IPIV = " + IPIV);
                                System.out.print("   LIMPIV = " + LIMPIV);
                                System.out.println("   NUMTARGET = " + NUMTARGET);
                            }
                            
                            X = RISKERR;
                            X /= INCPIV;
                            NewInvert2();
                            RISKFLAG = 2;
                            TRACKPIV = IPIV;
                        }
                        if (NFEAS != 2) {
                            break;
                        }
                        Wrapup();
                        if (AnyPrint) {
                            if (DebugPrint1) {
                                System.out.println(" WRAPUP CALLED AFTER DUALA - LP (2)");
                                System.out.println();
                            }
                            SetAndCheck(solveAsContinuous);
                          
                        }
                    }
                }
            }
            // If no phase raised RISKFLAG but the accumulated RISKERR exceeds SMALLRISK, the
            // tableau is inverted once more before the final report.
            if (RISKFLAG == 0 && RISKERR > SMALLRISK) {
                NewInvert2();
                TRACKPIV = IPIV;
            }
            X = RISKERR;
            X /= INCPIV;
        }
        if (BUGPIV2 == -2) {
        }
        // INVTEST is set to 1 before the final wrap-up and check.
        INVTEST = 1;
        if (DebugPrint1 || FinalPrint) {
            System.out.println();
            System.out.println();
            System.out.println();
            System.out.print("        *** FINAL WRAPUP *** ");
        }

        // FinalPrint forces the print flags on so that this Wrapup produces output even when
        // printing was off during the run.
        if(FinalPrint){
            AnyPrint = true;
            TempPrint = true;
            Wrapup();
        }

        // The final SetAndCheck runs with the sanity check disabled, unlike the per-pass calls
        // above.
        DoSanityCheck = false;
        SetAndCheck(solveAsContinuous);

        // Solve returns true on every path shown, including the early debug exit.
        return true;
    }

	// Fields and the deep-look routine of Netlip: it performs trial simplex pivots on the
	// tableau to estimate a penalty (PENDEEP), then undoes the pivots in the bookkeeping arrays.
	private boolean NOFORCE, NEWSORT, BUGCHECK;
	
	private double NZERO, PENDEEP,
			TOLINT, TOLINT1,
			TOLRHS1, MINRHSBUG, MINPIVBUG,
			MININTBUG, TOLPIVZ,
			
		    TOLRHSZ, PENTEST;

	private static final double BIGGER = Math.pow(2, 52);
	/**
	 * Values beyond +/- BIG2 count as unbounded when printing and when capping PENLIM.
	 */
	private static final double BIG2 = BIG / 2.0;
	
	private int LEVEL0, LEV0;
	private double FRACSUM, VIOLSUM;
	
	/**
	 * Trial-pivots up to LEVEL0 (capped at 9) levels from row IR, estimates PENDEEP as the negated
	 * objective entry plus a rounding penalty, then restores ILIST, JLIST, LOCI and KSIGN to their
	 * state on entry. T itself is never pivoted; only copies in PIVROW, PIVCOL, X0ROW and RHSCOL
	 * change.
	 */
	private void DeepLookO () {
		
		int JLAST = 0, LOCIR = 0, ITRICK = 0, IRFIRST = 0, NUMERR = 0, LOC2 = 0, LOC1 = 0, IX1 = 0, IX0 = 0, ROW0 = 0;
		int J0 = 0, LMAX0 = 0, LNOW0 = 0, L = 0, II = 0, J = 0, I1 = 0, LOCL = 0, LOCPRE = 0, LOCNOW = 0, PRELEV = 0,
			NOWLEV = 0, LEV = 0, ISBEGIN = 0, IX = 0, END1 = 0, IROW = 0, JS = 0, JA = 0, IRLN2 = 0, ILN2 = 0, LM2 = 0, LN2 = 0;
		int[] ILISTA = new int[21];
		int[] JLISTA = new int[21];
		int[] KSIGNA = new int[21];
		int[] ROWNDX = new int[21];
		int[] COLNDX = new int[21];
		int[] ILISTC = new int[51];
		int[] JLISTC = new int[51];
		double RHS0 = 0.0, FRACD = 0.0, FRACU = 0.0, FRAC = 0.0, XY = 0.0, Y = 0.0, XX = 0.0, X = 0.0, RHSR = 0.0, TRUEUB = 0.0, RHS = 0.0,
			   XXSAVE = 0.0, FRACSAVE = 0.0, LEASTFRAC = 0.0, SMALLFRAC = 0.0, XFRACD0 = 0.0, PEND = 0.0,  PENU = 0.0,
			   PENN = 0.0, PENDF = 0.0, PENUF = 0.0, ZZ = 0.0, ZT = 0.0, TMAX = 0.0, RHSMIN = 0.0;
		boolean BUGPRINT1 = false, BUGPRINT = false, QUICK = false;
		boolean[] COMPLEMENT = new boolean[21];
		
		QUICK = true;
		
		if (BUGCHECK) {
			if (IPIV >= BUGPIV1 && IPIV <= BUGPIV2)
				BUGPRINT = true;
			else
				BUGPRINT = false;
			
			if (IPIV >= BUGPIV1 && IPIV <= BUGPIV2+2)
				BUGPRINT1 = true;
			else
				BUGPRINT1 = false;
		}
		if (BUGPRINT)
			BUGPRINT1 = true;
		
		NUMERR = 0;
		
		// Set up row with reduced costs
		
		LN2 = N2;
		LM2 = M2;
		NFEAS = 1;
		// The cap of 9 keeps NOWLEV within the 21-slot per-level arrays such as ILISTA, ROWNDX and
		// COMPLEMENT.
		LEVEL0 = Math.min(LEVEL0, 9);
		
		// RHS column
		ILN2 = 0;
		
		// T is stored row by row with stride N2, and row 1 is the objective row, so element (i,j)
		// sits at i*N2+j. Here RHSCOL[II] takes column 1 of row II.
		for (II=1; II <= MM; II++) {
			ILN2 += LN2;
			RHSCOL[II] = T[ILN2 + 1];
		}
		
		// This reads the incoming IR row, but it is regenerated after the first-level checks.
		IRLN2 = IR*LN2;
		
		for ( JJ=1; JJ <= NN; JJ++ ) {
			PIVROW1[JJ] = T[IRLN2+JJ];
			X0ROW[JJ] = T[LN2+JJ];
			
		}
		
		if (BUGTEST1 >= 1) {
			X = - TOLBOD;
			I1 = 0;
			
			for (JJ = 2; JJ <= NN; JJ++)
				if (X0ROW[JJ] < X) {
					X = X0ROW[JJ];
					I1++;
				}
		}
		
		// Set up independent variable
		X0ROW[1] = 0.0;
		// Position 1 holds the right-hand side and objective entry. Clearing it keeps the pivot
		// and ratio loops from treating column 1 or row 1 as a variable.
		RHSCOL[1] = 0.0;
		
		// Save IS value
		ISBEGIN = IS;
		
		// Save RHS column, reduced-cost row and index lists for debugging purposes
		
		if (BUGPRINT) {
			
			J = ILIST[IR];
			ILIST[1] = 0;
			JLIST[1] = 0;
			
			for (II=1; II <= MM; II++) {
				RHSSAVE[II] = RHSCOL[II];
				ILISTC[II] = ILIST[II];
			}
			
			for (JJ=1; JJ <= NN; JJ++) {
				X0SAVE[JJ] = X0ROW[JJ];
				JLISTC[JJ] = JLIST[JJ];
			}
			
		}
		
		// We start by attempting to restore primal feasibility.
		
		IRFIRST = IR;
		LEV0 = LEVEL0;
		END1 = LEVEL0+1;
		
		for (NOWLEV=1; NOWLEV <= LEVEL0; NOWLEV++) {
			
			// Find infeasible row
			if (IRFIRST == 0) {
				IR = 0;
				if (ALLINT == 0)
					RHSMIN = -TOLRHS ;
				else
					RHSMIN = -TOLRHS1;
				
				// A row is infeasible if its value is below RHSMIN or above its upper bound, which
				// is checked as TRUEUB - RHS below RHSMIN. The most negative value wins. Bounds
				// under PZERO3 count as 0.
				for (II = 2; II <= MM; II++) {
					RHS = RHSCOL[II];
					if (RHS < RHSMIN) {
						RHSMIN = RHS;
						IR = II;
						continue;
					} else if (BUGTEST1>=1 && RHS >= -TOLRHS && RHS < -TOLRHSZ) {
						MINRHSBUG = Math.max(Math.abs(RHS), MINRHSBUG);
						NRHSBUG++;
						continue;
					}
					I1 = ILIST[II];
					if (TUB[I1] < PZERO3)
						TRUEUB = 0;
					else
						TRUEUB = TUB[I1];
					RHS = TRUEUB - RHS;
					if (RHS < RHSMIN) {
						RHSMIN = RHS;
						IR = II;
					}
					 else
						if (BUGTEST1 >= 1) {
							if (RHS >= -TOLRHS && RHS < -TOLRHSZ) {
								MINRHSBUG = Math.max(Math.abs(RHS), MINRHSBUG);
								NRHSBUG++;
							}
						}
				}
				
				// No infeasible row means the point is primal feasible. IS = -1 marks this exit,
				// and LEV0 records the levels that were actually pivoted.
				if (IR == 0) {
					IS = -1;
					END1 = NOWLEV;
					LEV0 = NOWLEV - 1;
					break;
				}
				
				J = ILIST[IR];
				// For KSIGN magnitude 2 or 3, a violation within the looser TOLRHS1 is accepted as
				// feasible.
				if ((Math.abs(KSIGN[J]) == 2 || Math.abs(KSIGN[J]) == 3) && RHSMIN >= -TOLRHS1) {
					IR = 0;
					IS = -1;
					END1 = NOWLEV;
					LEV0 = NOWLEV - 1;
					break;
				}
			}
			else {
				IRFIRST = 0;
			}
			
			// Store information needed to undo later
			I1 = ILIST[IR];
			ILISTA[NOWLEV] = I1;
			KSIGNA[NOWLEV] = KSIGN[I1];
			ROWNDX[NOWLEV] = IR;
			
			// Generate pivot row PIVROW1
			PRELEV = 0;
			
			// If this row's variable entered the basis at an earlier level, its current row
			// already exists in PIVROW. It is copied from there instead of from T, and only the
			// later levels are reapplied.
			if (NOWLEV > 1)
				
				for (LEV = NOWLEV-1; LEV >= 1; LEV--) {
					J = JLISTA[LEV];
					if (J == I1) {
						PRELEV = LEV;
						break;
					}
				}
			
			if (PRELEV == 0) {
				LOCIR = IR*LN2;
				for (JJ = 1; JJ <= NN; JJ++)
					PIVROW1[JJ] = T[LOCIR+JJ];
			} else {
				// Each level's stored row takes N2 doubles in PIVROW, and each stored column takes
				// M2 doubles in PIVCOL.
				LOCPRE = (PRELEV-1)*LN2;
				if (QUICK) {
					for (JJ = 1; JJ <= NN; JJ++)
						PIVROW1[JJ] = PIVROW[LOCPRE+JJ];
				} else {
					JS = COLNDX[PRELEV];
					X = PIVROW[LOCPRE+JS];
					for (JJ =1; JJ <= NN; JJ++)
						PIVROW1[JJ] = PIVROW[LOCPRE+JJ] / X;
					PIVROW1[JS] = 1.0/X;
				}
			}
			
		
			
			// The pivots of levels after PRELEV are replayed in order to bring the row up to date.
			// The pivot-column entry at index JS is replaced rather than accumulated, as the
			// exchanged variable requires.
			if (PRELEV < NOWLEV-1) {
				for (L = PRELEV+1; L <= NOWLEV-1; L++) {
					LOCL = (L-1)*LN2;
					JS = COLNDX[L];
					XY = -PIVROW1[JS];
					
					if (Math.abs(XY) > TOLBOD) {
						if (QUICK) {
							for (JJ = 1; JJ <= NN; JJ++) {
								PIVROW1[JJ] = PIVROW1[JJ] + XY * PIVROW[LOCL+JJ];
							}
							PIVROW1[JS] = XY * PIVROW[LOCL+JS];
						} else {
							X = PIVROW[LOCL+JS];
							for (JJ = 1; JJ <= NN; JJ++) {
								PIVROW1[JJ] = PIVROW1[JJ] + XY*PIVROW[LOCL+JJ] / X;
							}
							PIVROW1[JS] = XY / X;
						}
					}
				}
			}
			
			// Check for accuracy
			X = PIVROW1[1] - RHSCOL[IR];
			Y = Math.max(1.0, Math.abs(PIVROW1[1]));
			X /= Y;
			if (Math.abs(X) > TOLBOD)
				NUMERR++;
			
			// Find IS
			IS = 0;
			TMAX = - BIGGER;
			RHSR = RHSCOL[IR];
			// A negative RHS is a lower-bound violation. The entering column is chosen by a dual
			// ratio test over negative pivot entries. Variables with bound under PZERO3 are
			// skipped.
			if (RHSR < 0) {
				// Avoid independent variable
				
				for (JJ = 2; JJ <= NN; JJ++) {
					J = JLIST[JJ];
					
					if (TUB[J] < PZERO3)
						continue;
					
					XX = PIVROW1[JJ];
					
					// Save smallest ratio of reduced cost to pivot element
					// that qualifies.
					
					if (XX < -TOLPIV) {
						// ZT = |x0|/XX is at most 0, so the largest ZT is the smallest |ratio|.
						// Ties within TOLRAT go to the more negative pivot entry, which has the
						// larger magnitude and is more stable.
						ZT = Math.abs(X0ROW[JJ]) / XX;
						if (ZT > TMAX - TOLRAT) {
							if (ZT > TMAX + TOLRAT) {
								TMAX = ZT;
								IS = JJ;
								XXSAVE = XX;
							}
							else if (XX < XXSAVE) {
								IS = JJ;
								XXSAVE = XX;
							}
						}
						
					} else {
						if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
							MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
							NPIVBUG++;
						}
					}
				}
				
				// No eligible column means the row cannot be repaired. PENDEEP becomes BIG below,
				// and LEV0 includes this level.
				if (IS == 0) {
					END1 = NOWLEV;
					LEV0 = NOWLEV;
					break;
				}
				
				if (X0ROW[IS] < NZERO && BUGTEST1 >= 1) {
				}
				
				COMPLEMENT[NOWLEV] = false;
			} else {
				// Row is complemented
				for (JJ = 2; JJ <= NN; JJ++) {
					XX = - PIVROW1[JJ];
					PIVROW1[JJ] = XX;
					J = JLIST[JJ];
					
					if (TUB[J] < PZERO3)
						continue;
					
					if (XX < -TOLPIV) {
						ZT = Math.abs(X0ROW[JJ]) / XX;
						if (ZT > TMAX - TOLRAT) {
							if (ZT > TMAX + TOLRAT) {
								TMAX = ZT;
								IS = JJ;
								XXSAVE = XX;
							}
							else if (XX < XXSAVE) {
								IS = JJ;
								XXSAVE = XX;
							}
						}
					} else if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
						MINPIVBUG = Math.max(Math.abs(XX),MINPIVBUG);
						NPIVBUG++;
					}
				}
				
				if (IS == 0) {
					END1 = NOWLEV;
					LEV0 = NOWLEV;
					break;
				}
				
				if (X0ROW[IS] < NZERO && BUGTEST1 >= 1) {
				}
				
				I1 = ILIST[IR];
				KSIGN[I1] = -KSIGN[I1];
				if (TUB[I1] < PZERO3)
					TRUEUB = 0;
				else
					TRUEUB = TUB[I1];
				RHSR = TRUEUB - RHSR;
				PIVROW1[1] = RHSR;
				COMPLEMENT[NOWLEV] = true;
				RHSCOL[IR] = RHSR;
			}
			
			// Record column J at position IS
			
			J = JLIST[IS];
			JLISTA[NOWLEV] = J;
			COLNDX[NOWLEV] = IS;
			PRELEV = 0;
			
			if (NOWLEV > 1)
				for (LEV=NOWLEV-1; LEV >= 1; LEV--) {
					I1 = ILISTA[LEV];
					if (J == I1) {
						PRELEV = LEV;
						break;
					}
				}
			
			// Generate pivot column PIVCOL1
			
			if (PRELEV == 0) {
				ILN2 = 0;
				for (II = 1; II <= MM; II++) {
					ILN2 += LN2;
					PIVCOL1[II] = T[ILN2+IS];
				}
			}
			else {
				LOCPRE = (PRELEV-1)*LM2;
				if (QUICK) {
					
					for (II = 1; II <= MM; II++) {
						PIVCOL1[II] = PIVCOL[LOCPRE+II];
					}
				} else {
					IROW = ROWNDX[PRELEV];
					X = PIVCOL[LOCPRE+IROW];
					Y = - X;
					for (II = 1; II <= MM; II++) {
						PIVCOL1[II] = PIVCOL[LOCPRE+II] / Y;
					}
					PIVCOL1[IROW] = 1.0 / X;
				}
			}
			
			if (PRELEV < NOWLEV - 1) {
				for (L = PRELEV+1; L <= NOWLEV-1; L++) {
					LOCL = (L-1) * LM2;
					IROW = ROWNDX[L];
					XX = PIVCOL1[IROW];
					
					if (Math.abs(XX) > TOLBOD) {
						// A complemented earlier row has its entries negated, so its multiplier is
						// negated here to match.
						if (COMPLEMENT[L])
							XX = -XX;
						if (QUICK) {
							for (II = 1; II <= MM; II++)
								PIVCOL1[II] = PIVCOL1[II] + XX * PIVCOL[LOCL+II];
							PIVCOL1[IROW] = XX * PIVCOL[LOCL+IROW];
						} else {
							X = PIVCOL[LOCL+IROW];
							Y = - X;
							for (II = 1; II <= MM; II++)
								PIVCOL1[II] = PIVCOL1[II] + XX * PIVCOL[LOCL+II] / Y;
							PIVCOL1[IROW] = XX / X;
						}
						
						// Check for accuracy
						LOCL = (L-1)*LN2;
						// The pivot column's entry in an earlier row must equal that level's
						// stored pivot-row entry at IS. A mismatch is counted as a numeric error.
						X = PIVROW[LOCL+IS] - PIVCOL1[IROW];
						Y = Math.max(1.0, Math.abs(PIVCOL1[IROW]));
						X /= Y;
						if (Math.abs(X) > TOLBOD)
							NUMERR++;
					}
				}
			}
			
			// The current row was negated in PIVROW1, so its entry in the column is negated too,
			// keeping the pivot element consistent.
			if (COMPLEMENT[NOWLEV])
				PIVCOL1[IR] = -PIVCOL1[IR];
			
			// Check for accuracy
			X = PIVCOL1[1] - X0ROW[IS];
			Y = Math.max(1, Math.abs(PIVCOL1[1]));
			X /= Y;
			if (Math.abs(X) > TOLBOD)
				NUMERR++;
			
			// Row and column are built independently, so their common pivot element must agree.
			X = PIVROW1[IS] - PIVCOL1[IR];
			Y = Math.max(1.0, Math.abs(PIVROW1[IS]));
			X /= Y;
			if (Math.abs(X) > TOLBOD)
				NUMERR++;
			
			X = PIVROW1[IS];
			// The objective row X0ROW is updated by the pivot. It is skipped when its IS entry is
			// within TOLBOD, because the update would add nothing.
			XY = -X0ROW[IS];
			
			// Update PIVROW
			LOCNOW = (NOWLEV-1) * LN2;
			if (Math.abs(XY) > TOLBOD) {
				if (QUICK) {
					for (JJ=1; JJ <= NN; JJ++) {
						ZZ = PIVROW1[JJ] / X;
						PIVROW[LOCNOW+JJ] = ZZ;
						X0ROW[JJ] = X0ROW[JJ] + XY * ZZ;
					}
					// In QUICK mode the stored row is already divided by the pivot. Slot IS holds
					// the inverse, which is what the regeneration above expects.
					PIVROW[LOCNOW+IS] = 1.0 / X;
					X0ROW[IS] = XY / X;
				} else {
					for (JJ=1; JJ <= NN; JJ++) {
						ZZ = PIVROW1[JJ];
						PIVROW[LOCNOW+JJ] = ZZ;
						X0ROW[JJ] = X0ROW[JJ] + XY * ZZ / X;
					}
					X0ROW[IS] = XY / X;
				}
			} else {
				if (QUICK) {
					for (JJ=1; JJ <= NN; JJ++) {
						ZZ = PIVROW1[JJ] / X;
						PIVROW[LOCNOW+JJ] = ZZ;
					}
					PIVROW[LOCNOW+IS] = 1.0 / X;
				} else {
					for (JJ=1; JJ <= NN; JJ++) {
						ZZ = PIVROW1[JJ];
						PIVROW[LOCNOW+JJ] = ZZ;
					}
				}
			}
			
			
			X = PIVCOL1[IR];
			Y = -X;
			XX = RHSCOL[IR];
			LOCNOW = (NOWLEV-1)*LM2;
				if (QUICK) {
					if (Math.abs(XX) > TOLBOD) {
						for (II = 1; II <= MM; II++) {
							ZZ = PIVCOL1[II] / Y;
							PIVCOL[LOCNOW+II] = ZZ;
							RHSCOL[II] = RHSCOL[II] + XX * ZZ;
						}
						PIVCOL[LOCNOW+IR] = 1.0 / X;
						RHSCOL[IR] = XX / X;
					} else {
						for (II = 1; II <= MM; II++) {
							ZZ = PIVCOL1[II] / Y;
							PIVCOL[LOCNOW+II] = ZZ;
						}
						PIVCOL[LOCNOW+IR] = 1.0 / X;
					}
				} else {
					if (Math.abs(XX) > TOLBOD) {
						for (II = 1; II <= MM; II++) {
							ZZ = PIVCOL1[II];
							PIVCOL[LOCNOW+II] = ZZ;
							RHSCOL[II] = RHSCOL[II] + XX * ZZ / Y;
						}
						RHSCOL[IR] = XX / X;
					} else {
						for (II = 1; II <= MM; II++) {
							ZZ = PIVCOL1[II];
							PIVCOL[LOCNOW+II] = ZZ;
						}
					}
				}
		
			if (BUGPRINT) {
				I1 = ILIST[IR];
				J = JLIST[IS];
				LOCNOW = (NOWLEV-1) * LN2;
				LOCNOW = (NOWLEV-1)*LM2;
			}
			
			// Check for accuracy
			X = RHSCOL[1] - X0ROW[1];
			Y = Math.max(1.0, Math.abs(RHSCOL[1]));
			X /= Y;
			if (Math.abs(X) > TOLBOD)
				NUMERR++;
			
			X = PIVROW1[IS]-PIVCOL1[IR];
			Y = Math.max(1.0, Math.abs(PIVROW1[IS]));
			X /= Y;
			if (Math.abs(X) > TOLBOD)
				NUMERR++;
			
			// Finally, update the ILIST and JLIST pointer vectors
			
			I1 = ILIST[IR];
			J = JLIST[IS];
			ILIST[IR] = J;
			JLIST[IS] = I1;
			LOCI[J] = ((IR));
			LOCI[I1] = - IS;
			ROWNDX[NOWLEV] = ((IR));
			COLNDX[NOWLEV] = IS;
			
			JLAST = J;
		}
		
		
		// Penalty of the deep look
		if (IS == 0)
			PENDEEP = BIG;
		 else
			PENDEEP = - X0ROW[1];
		PENTEST = PENDEEP;
		
		// All rows are feasible at this point. The basic integer variable from ID with the most
		// fractional value (optionally scaled by its range) is chosen, and a one-row rounding
		// penalty is added.
		if (IR == 0 && PENDEEP < BIG2) {
			for (ITRICK = 1; ITRICK <= 1; ITRICK++) {
				NOWLEV = END1;
				LEASTFRAC = 0.0;
				
				// LMAX0 is local and stays 0, so this loop never runs. The candidate comes only
				// from JLAST below.
				for (LNOW0 = 1; LNOW0 <= LMAX0; LNOW0++) {
					J0 = ID[LNOW0];
					ROW0 = LOCI[J0];
					
					if (ROW0 <= 0)
						continue;
					
					RHS = RHSCOL[ROW0];
					// The integer part uses truncation with TOLINT slack, so 2.9999999 counts as
					// 3. For example, RHS 3.4 gives fraction 0.4, and its distance to the nearest
					// integer is 0.4.
					IX0 = (int)(RHS + TOLINT);
					XFRACD0 = RHS - IX0;
					SMALLFRAC = Math.min(XFRACD0, 1.0 - XFRACD0);
					
					if (SMALLFRAC < TOLINT)
						continue;
					
					if (NEWSORT) {
						XX = Math.min(PUB[J0] - PLB[J0], 20);
						XY = Math.min(TUB[J0], 20);
						
						if (XX < 1.0 + TOLINT)
							XX = 1.0;
						else
							XX = (XX + XY) / 2.0;
						// The distance is divided by the average of the capped range and bound.
						// For example, range 4 and TUB 6 give a divisor of 5, so 0.4 becomes 0.08.
						SMALLFRAC /= XX;
					}
					
					if (SMALLFRAC > LEASTFRAC) {
						FRACSAVE = XFRACD0;
						IR = ROW0;
						LEASTFRAC = SMALLFRAC;
					}
				}
				
				if (Math.abs(KSIGN[JLAST]) != 2)
					;
				else {
					II = LOCI[JLAST];
					RHS = RHSCOL[II];
					IX0 = (int)(RHS + TOLINT);
					XFRACD0 = RHS - IX0;
					SMALLFRAC = Math.min(XFRACD0, 1.0 - XFRACD0);
					
					if (SMALLFRAC > TOLINT) {
						if(NEWSORT) {
							J0 = JLAST;
							XX = Math.min((PUB[J0] - PLB[J0]), 20.0);
							XY = Math.min(TUB[J0], 20);
							
							if (XX < 1.0 + TOLINT)
								XX = 1.0;
							else
								XX = (XX + XY) / 2.0;
							SMALLFRAC /= XX;
						}
						if (SMALLFRAC > LEASTFRAC){
							FRACSAVE = XFRACD0;
							IR = II;
							LEASTFRAC = SMALLFRAC;
						}
					}
				}
				
				if (IR == 0)
					continue;
				I1 = ILIST[IR];
				PRELEV = 0;
				
				if (NOWLEV > 1)
					for (LEV = NOWLEV-1; LEV >= 1; LEV--) {
						J = JLISTA[LEV];
						if (J == I1) {
							PRELEV = LEV;
							break;
						}
					}
				
				if (PRELEV == 0) {
					LOCIR = IR*LN2;
					for (JJ = 1; JJ <= NN; JJ++)
						PIVROW1[JJ] = T[LOCIR+JJ];
				} else {
					LOCPRE = (PRELEV-1)*LN2;
					if (QUICK) {
						for (JJ = 1; JJ <= NN; JJ++)
							PIVROW1[JJ] = PIVROW[LOCPRE+JJ];
					} else {
						JS = COLNDX[PRELEV];
						X = PIVROW[LOCPRE+JS];
						for (JJ =1; JJ <= NN; JJ++)
							PIVROW1[JJ] = PIVROW[LOCPRE+JJ] / X;
						PIVROW1[JS] = 1.0/X;
					}
				}
				
				if (PRELEV < NOWLEV-1) {
					for (L = PRELEV+1; L <= NOWLEV-1; L++) {
						LOCL = (L-1)*LN2;
						JS = COLNDX[L];
						XY = -PIVROW1[JS];
						
						if (Math.abs(XY) > TOLBOD) {
							if (QUICK) {
								for (JJ = 1; JJ <= NN; JJ++) {
									PIVROW1[JJ] = PIVROW1[JJ] + XY * PIVROW[LOCL+JJ];
								}
								PIVROW1[JS] = XY * PIVROW[LOCL+JS];
							} else {
								X = PIVROW[LOCL+JS];
								for (JJ = 1; JJ <= NN; JJ++) {
									PIVROW1[JJ] = PIVROW1[JJ] + XY*PIVROW[LOCL+JJ] / X;
								}
								PIVROW1[JS] = XY / X;
							}
						}
					}
				}
				
				// Check for accuracy
				X = PIVROW1[1] - RHSCOL[IR];
				Y = Math.max(1.0, Math.abs(PIVROW1[1]));
				X /= Y;
				
				if (Math.abs(X) > TOLBOD)
					NUMERR++;
				
				// Penalty function techniques
				// PENU: smallest ratio x(i,0) / -mu(i,0) over negative mu(i,0),
				// PEND: smallest ratio x(i,0) / mu(i,0) over positive mu(i,0)
				
					PENU = BIG;
				PEND = BIG;
				// Loop to consider all nonbasic variables x(i,0)
				if (CUTPEN == 0)  {
					for (JJ = 2; JJ <= NN; JJ++) {
						JA = JLIST[JJ];
						if (TUB[JA] > PZERO3) {	// skip dead variables
							XX = PIVROW1[JJ]; // mu(i,0)
							if (XX < -TOLPIV) {
								ZT = - Math.abs(X0ROW[JJ]) / XX; // x(i,0) /-mu(i,0)
								if (ZT < PENU)
									PENU = ZT;
							} else if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
								MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
								NPIVBUG++;
							} else if (XX > TOLPIV) {
								ZT = Math.abs(X0ROW[JJ]) / XX;
								if (ZT < PEND)
									PEND = ZT;
							} else if (BUGTEST1 >= 1 && XX > TOLPIVZ) {
								MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
								NPIVBUG++;
							}
						}
					}
				} else {
					// With cuts, an integer nonbasic column uses the fractional part of mu, as in
					// a Gomory cut. Fractional parts above FRACSAVE-1 feed PENU; the others are
					// shifted by +1 and feed PEND.
					RHS = FRACSAVE - 1;
					for (JJ = 2; JJ <= NN; JJ++) {
						JA = JLIST[JJ];
						if (TUB[JA] > PZERO3) { // skip dead variables
							XX = PIVROW1[JJ]; //mu(i,0)
							if (Math.abs(KSIGN[JA]) != 2 &&
								Math.abs(KSIGN[JA]) != 3) {
								// continuous variable
								if (XX < -TOLPIV) {
									ZT = - Math.abs(X0ROW[JJ]) / XX;
									if (ZT < PENU)
										PENU = ZT;
								} else if (BUGTEST1 >= 1 && XX < - TOLPIVZ) {
									MINPIVBUG = Math.max(Math.abs(XX),
											MINPIVBUG);
									NPIVBUG++;
								} else if (XX > TOLPIV) {
									ZT = Math.abs(X0ROW[JJ]) / XX;
									
									if (ZT < PEND)
										PEND = ZT;
								} else if (BUGTEST1 >= 1 &&
										XX > TOLPIVZ) {
									MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
									NPIVBUG++;
								}
							} else {
								
								// Negative mu is first raised by a whole number so the truncating
								// cast below gives the floor.
								if (XX < 0) {
									IX1 = (int)(Math.abs(XX) + 2.0);
									XX+= IX1;
								}
								IX1 = (int)(XX + 1.0-TOLINT1);
								XX -= IX1;
								if (XX > RHS) {
									if (XX < -TOLINT1) {
										ZT = - Math.abs(X0ROW[JJ]) / XX;
										
										if (ZT < PENU)
											PENU = ZT;
									} else if (BUGTEST1 >= 1 && XX < - TOLPIVZ) {
										MININTBUG = Math.max(Math.abs(XX),
												MININTBUG);
										NINTBUG++;
									}
								} else {
									XX = 1.0 + XX;
									ZT = Math.abs(X0ROW[JJ]) / XX;
									if (ZT < PEND)
										PEND = ZT;
								}
							}
						}
					}
				}
				// PENU and PEND are now known.
				
				if (PENU > BIG2)
					PENUF = BIG;
				else
					PENUF = PENU*(1.0 - FRACSAVE);
				
				if (PEND > BIG2)
					PENDF = BIG;
				else
					PENDF = PEND*(FRACSAVE);
				
				PENN = Math.min(PENUF, PENDF);
				// PENN is the penalty, used to adjust PENDEEP.
				
				if (PENN > BIG2)
					PENDEEP = BIG;
				else
					PENDEEP += PENN;
				
				
			}
		}
		
		if (PENDEEP > BIG2) {
			PENDEEP = BIG;
		} else {
			
			// If PENDEEP < BIG2, compute VIOLSUM and FRACSUM
			VIOLSUM = 0.0;
			FRACSUM = 0.0;
			// VIOLSUM totals the bound violations and FRACSUM the integer fractions of basic
			// variables with KSIGN magnitude 2. They are computed only when PENDEEP is finite.
			if (IRULE1 == 0 && NOFORCE) {
				for (II = 2; II <= MM; II++) {
					RHS = RHSCOL[II];
					
					if (RHS < 0)
						VIOLSUM -= RHS;
					else {
						I1 = ILIST[II];
						
						if (TUB[I1] < PZERO3)
							TRUEUB = 0;
						else
							TRUEUB = TUB[I1];
						
						RHS0 = TRUEUB - RHS;
						
						if (RHS0 < 0)
							VIOLSUM -= RHS0;
						else if (Math.abs(KSIGN[I1]) != 2)
							;
						else {
							RHS0 = RHS;
							IX = (int)(RHS0 + TOLINT);
							FRACD = RHS0 - IX;
							if (FRACD > TOLINT) {
								FRACU = 1.0 - FRACD;
								FRAC = Math.min(FRACD, FRACU);
								FRACSUM += FRAC;
							}
						}
					}
				}
			}
		}
		
		
		// Undo simplex pivots
		if (END1 > 1)
			for (LEV = END1 - 1; LEV >= 1; LEV--) {
				I1 = ILISTA[LEV];
				LOC1 = - LOCI[I1];
				J = JLISTA[LEV];
				LOC2 = LOCI[J];
				IR = ROWNDX[LEV];
				IS = COLNDX[LEV];
				if (IR != LOC2 || IS != LOC1) {
					NUMERR++;
				}
				ILIST[LOC2] = I1;
				JLIST[LOC1] = J;
				LOCI[I1] = LOC2;
				LOCI[J] = -LOC1;
				KSIGN[I1] = KSIGNA[LEV];
			}
		
		// Verify that the index lists were restored
		if (BUGPRINT) {
			for (II = 2; II <= MM; II++)
				if (ILIST[II] != ILISTC[II])
					NUMERR++;
			
			for (JJ = 2; JJ <= NN; JJ++)
				if (JLIST[JJ] != JLISTC[JJ])
					NUMERR++;
		}
		
		if (NUMERR > 0 || BUGPRINT1) {
			J = ILIST[IR];
		}
		
		// On numeric error, rows complemented during the trial are negated back in T and given TUB
		// - RHS.
		if (NUMERR > 0) {
			
			// Restore complemented rows in the tableau
			
			T[LN2+1] = 0.0;
			
			
			for (LEV = 1; LEV <= END1-1; LEV++) {
				IR = ROWNDX[LEV];
				IS = COLNDX[LEV];
				if (COMPLEMENT[LEV]) {
					IR = ROWNDX[LEV];
					I1 = ILIST[IR];
					IRLN2 = IR*LN2;
					for (JJ = 2; JJ <= NN; JJ++) {
						T[IRLN2 + JJ] = -T[IRLN2 + JJ];
					}
					T[IRLN2+1] = TUB[I1] - T[IRLN2+1];
					JA = Math.min(NN, 12);
				}
			}
			
			return;
		}
		
		if (NUMERR > 0 && ISBEGIN != -10)
			return;
		
	}

    private boolean  BUGLOGIC1;
    private boolean  DO_PENLIM;
    /** Pivot tolerance */
    private double   TOLPIV;
    /**
     * Tolerance for ties in the ratio test
     */
    private double   TOLRAT;
    /**
     * Pivot row entry size below which updates with small ratios are skipped
     */
    private double   TOL1BOD;
    /** Ratio below which updates are skipped */
    private double   TOL0RAT;
    private double   X0_LP;
    /** Set PZERO very close to, but not exactly, 0 (epsilon) */
    private double   PZERO;
    /** Feasibility tolerance on right hand sides */
    private double   TOLRHS;
    private double   MINRATERR;
    /** Set PZERO3 very close to, but not exactly, 0 */
    private double   PZERO3;
    private double   MINBODERR;
    /** Threshold for counting small pivot row entries if BUGLOGIC1 */
    private double   TOLBODZ;
    private double   MAXFRACERR;
    private double   ZEROPIV; // zero pivot (tolerance)
    private double   X0MEET;
    private double   OrigTOLBOD;
    /** If BUGLOGIC1, count of tiny nonzero pivot row entries that were skipped */
    private int      NCOUNT;
    private boolean TempPrint = false;               // TempPrint: No for standard runs
    private boolean RepeatPrint = false;             // RepeatPrint: No for standard runs
    /** Text report print flag */
    private boolean DualPrint = false;               // DualPrint: No for standard runs
    private boolean MipPrint = false;                // MipPrint: No for standard runs
    /** Debug print flag */
    private boolean DebugPrint2 = false;             // DebugPrint2: No for standard runs
    /** Debug print flag */
    private boolean DebugPrint3 = false;             // DebugPrint3: No for standard runs

    /* When many rows are close to the most negative right hand side,
       the normal ratio test meets a high probability of degeneracy.
       A threshold criterion is therefore used so that a value for IR
       (to be exited) is chosen from the set near the minimum, with
       preference to rows with a low tabu value, and then a standard
       tight ratio test is performed to select an appropriate column
       IS to "enter".
    ================================================
       This routine solves LPs by the dual simplex. Rows whose basic
       variable exceeds its upper bound are complemented.

       NFEAS = 2   :  Feasible optimum reached
       NFEAS = 1   :  Incomplete (pivot or risk limit reached)
       NFEAS = 0   :  It was primal infeasible  */
    private void DualA()
    {
        int  NREPEAT = 0;  // # consecutive reverses

        int  PREIIS = 0;   // Temporary storage
        int  PREIIR = 0;   // Temporary storage
        int  LNUM = 0;     // Number of candidate rows tested for infeasibility
        int  NUMNON0 = 0;  // Number of non-zero entries in the pivot column
        int  TESTCOUNT = 0;
        int  L = 0;        // Work variable - private to DualA routine
        int  IR4 = 0;      // Work variable - private to DualA routine
        int  IR3 = 0;      // Work variable - private to DualA routine
        int  IR2 = 0;      // Work variable - private to DualA routine
        int  IR1 = 0;      // Work variable - private to DualA routine
        int  IRFIRST = 0;  // Row preselected on entry, 0 if none
        int  ITER1 = 0;    // Loop iterator that starts at first value of IPIV
        int  ITER = 0;     // Loop iterator
        int  JA = 0;
        int  IIS = 0;
        int  IIR = 0;
        int  II = 0;       // Work variable - private to DualA routine
        int  K = 0;        // Work variable - private to DualA routine
        int  J = 0;        // Work variable - private to DualA routine
        int  I1 = 0;       // Work variable - private to DualA routine
        int  IRLN2 = 0;
        int  ILN2 = 0;
        int  LN2 = 0;
        int  LN3 = 0;
        int  MINTABU = 0;
        int  IRTABU = 0;
        int  LOCALPIV = 0;   // Pivots done in this call
        int  TABUJ = 0;
        int[] IR0 = new int[7]; // Candidate rows with the most negative right hand sides

        double  DELX0 = 0.0;
        double  TEST1X0 = 0.0;
        double  RHSMIN4 = 0.0;
        double  RHSMIN3 = 0.0;
        double  RHSMIN2 = 0.0;
        double  RHSMIN1 = 0.0;
        double  TRUEUB = 0.0;
        double  X = 0.0;
        double  XX = 0.0;
        double  ABSTRJ = 0.0;
        double  ABSZZ = 0.0;
        double  TRJSAVE = 0.0;
        double  ZZ = 0.0;
        double  TIRS;
        double  RHSR;
        double  RHS;
        double  ZT;
        double  TRJ;
        double  TMAX = 0.0;
        double  RHSMIN;
        double  THRESHRHS = 0;
        double  TABURHS;
        boolean INFEAS;

        NFEAS = 1;	   // 1 = Incomplete
        LOCALPIV = 0;  // Reset local pivot count
        
        // Clear the tabu values unless a starting row was given
        if (IR == 0)
        {
            for (J = 1; J <= NUMV; J++)
                TABU[J] = 0;
        }
        
        PREIIR = 0;
        PREIIS = 0;
        NREPEAT = 0;
        NCOUNT = 0;

        LNUM = 4;
        NCOUNT = 0;
        TESTCOUNT = 0;
        LN2 = N2;
        LN3 = LN2 + 1;
        NFEAS = 1;
        IRFIRST = IR;
        ITER1 = IPIV;
    // Each pass makes at most one dual simplex pivot. T is stored row by row with stride LN2, so
    // entry (row I, column J) is T[I*LN2+J]. Row 1 is the objective row and column 1 the right
    // hand side, so T[LN3] = T[LN2+1] holds the objective value X0.
    l1: for (ITER = ITER1; ITER <= LIMPIV; ITER++)
        {
            IS = 0;
            // IRFIRST is cleared after the first pass, so a row given on entry is used only for
            // the first pivot. Every later row comes from the selection below.
            if (IRFIRST == 0)
            {   // Choose the row
                IR = 0;
                RHSMIN = -TOLRHS;	// Feasibility tolerance
                IR1 = 0;
                IR2 = 0;
                IR3 = 0;
                IR4 = 0;
                RHSMIN1 = RHSMIN;
                RHSMIN2 = RHSMIN;
                RHSMIN3 = RHSMIN;
                RHSMIN4 = RHSMIN;
                // ILN2 starts at LN2 and is advanced before its first use, so the loop reads row 2
                // at 2*LN2 first. Row 1 is the objective and is never a candidate.
                ILN2 = LN2;

                // Locate the four most negative right hand sides (measured against the
                // upper bound for positive values) and their rows
                for (II = 2; II <= MM; II++)
                {
                    ILN2 = ILN2 + LN2;
                    RHS = T[ILN2+1];
                    
                    // A positive RHS is measured against the variable's upper bound, so an excess
                    // shows as a negative value. For example, TUB = 5 and RHS = 7 give 5 - 7 = -2,
                    // which is 2 over the bound.
                    if (RHS > 0.0)
                    {
                        J = ILIST[II];
                        TRUEUB = TUB[J];
                        
                        // Upper bounds below PZERO3 are treated as exactly zero, so tiny bounds do
                        // not create spurious slack.
                        if (TRUEUB < PZERO3) TRUEUB = 0.0;
                        RHS = TRUEUB - RHS;
                    }
                    // This is an insertion into a sorted list of four, with RHSMIN1 the most
                    // negative. Only values below -TOLRHS are kept, so IR1 = 0 means no row is
                    // infeasible beyond the tolerance.
                    if (RHS < RHSMIN4)
                    {
                        if (RHS < RHSMIN3)
                        {
                            RHSMIN4 = RHSMIN3;
                            IR4 = IR3;
                            if (RHS < RHSMIN2)
                            {
                                RHSMIN3 = RHSMIN2;
                                IR3 = IR2;
                                if (RHS < RHSMIN1)
                                {
                                    RHSMIN2 = RHSMIN1;
                                    IR2 = IR1;
                                    RHSMIN1 = RHS;
                                    IR1 = II;
                                }
                                else
                                {
                                    RHSMIN2 = RHS;
                                    IR2 = II;
                                }
                            }
                            else
                            {
                                RHSMIN3 = RHS;
                                IR3 = II;
                            }
                        }
                        else
                        {
                            RHSMIN4 = RHS;
                            IR4 = II;
                        }
                    }
                }
                IR = IR1;
                if (IR == 0)
                {
                    NFEAS = 2;
                    if (TempPrint || DualPrint)
                    {
                        System.out.print("*** DUALA: Optimal for IR=IR1=0 ***");
                        System.out.println("  IPIV = " + IPIV);
                    }
                    break;
                }
                // With NN < 2 there is no non-basic column left (column 1 is the RHS), so no pivot
                // can repair an infeasible row.
                if (NN < 2)
                {
                    NFEAS = 0;
                    break;
                }

                IR0[1] = IR1;
                IR0[2] = IR2;
                IR0[3] = IR3;
                IR0[4] = IR4;
                INFEAS = false;
                L = 1;
                // This walks the up to four worst rows in order and stops at the first one that
                // proves infeasibility. It also stops at an empty slot or once L passes LNUM.
                // INFEAS stays true only when the last examined row had no usable pivot entry.
                while (true)
                {
                    if (L <= LNUM)
                    {
                        IR = IR0[L];
                        if (IR != 0)
                        {
                            INFEAS = true;
                            IRLN2 = IR * LN2;
                            // A row with negative RHS can only be raised by a negative entry. If
                            // none is below -TOLPIV, the row cannot be made feasible.
                            if (T[IRLN2+1] < 0.0)
                            {
                                for (JJ = 2; JJ <= NN; JJ++)
                                {
                                    if (T[IRLN2+JJ] < -TOLPIV)
                                    {
                                        INFEAS = false;
                                        break;
                                    }
                                }
                                if (!INFEAS)
                                {
                                    L = L + 1;
                                    continue;
                                }
                                else
                                {
                                    break;
                                }
                            }
                            else
                            {
                                // This row is over its upper bound and has not been complemented
                                // yet. Complementing negates its entries, so a positive entry here
                                // is the usable one.
                                for (JJ = 2; JJ <= NN; JJ++)
                                {
                                    if (T[IRLN2+JJ] > TOLPIV)
                                    {
                                        INFEAS = false;
                                        break;
                                    }
                                }
                                if (!INFEAS)
                                {
                                    L = L + 1;
                                    continue;
                                }
                                else
                                {
                                    break;
                                }
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                if (INFEAS)
                {
                    if (DualPrint)
                    {
                        System.out.println();
                        System.out.print("      *** DUALA: IFEAS=true, No Feas Sol ***");
                        System.out.print("   IPIV = " + IPIV);
                        System.out.println("   NUMTARGET = " + NUMTARGET);
                    }
                  // Before declaring infeasibility, TOLBOD is cut by a factor of 5 and the pass is
                  // retried. This repeats until TOLBOD is no larger than TOLRHS. Each retry still
                  // consumes one ITER.
                  if (TOLBOD > TOLRHS) {
                        TOLBOD /= 5.0;
                        if( DualPrint){
                            System.out.print(" ** ORIG TOLBOD = " + OrigTOLBOD);
                            System.out.println("    RESET TOLBOD = " + TOLBOD);
                        }
                        continue l1;
                  }
                  else {
                        NFEAS = 0;
                        break;
                  }
                }
                // This is a second, tabu-aware selection over all rows. RHSMIN is the most
                // negative violation found. IRTABU is the worst row whose variable is out of
                // tenure (TABU[J] <= LOCALPIV) or has changed basis at most SMALLCHANGE times.
                IR = 0;  // Restart the choice of IR
                RHSMIN = BIG;
                TABURHS = BIG;
                IRTABU = 0;
                ILN2 = LN2;
                for (II = 2; II <= MM; II++)
                {
                    J = ILIST[II];
                    ILN2 = ILN2 + LN2;
                    RHS = T[ILN2+1];
            //      Reduce the IR choices to those with very infeasible right hand
            //      sides and which have not been used very often (TABU).
            //	abs(RHS) > TOLRHS must be cond'n for any choice, -abs() for a very infeasible choice
                    if (RHS < -TOLRHS)
                    {
                        RHSMIN = Math.min(RHSMIN,RHS);
                        if ((RHS < TABURHS) && (TABU[J] <= LOCALPIV || CNGBASIS[J] <= SMALLCHANGE))
                        {
                            TABURHS = RHS;
                            IRTABU = II;
                        }
                    }
                    else if (RHS > TOLRHS) 
                    {
                       // An upper bound above BIG2 is treated as infinite, so no excess over it is
                       // possible.
                       TRUEUB = TUB[J];
                       // If bound is effectively infinite, then not relevant
                       if (TRUEUB > BIG2)
                           continue;
                       if (TRUEUB < PZERO3)
                           TRUEUB = 0.0;
                       RHS = TRUEUB - RHS;
                       if (RHS < -TOLRHS) 
                       {
                            RHSMIN = Math.min(RHSMIN,RHS);
                            if ((RHS < TABURHS) && (TABU[J] <= LOCALPIV || CNGBASIS[J] <= SMALLCHANGE))
                            {
                                TABURHS = RHS;
                                IRTABU = II;
                            }
                       }
                    }
                }
                if (TempPrint)
                {
                    System.out.print("*** DUALA TEMP-PRINT 1ST LOOP ***");
                    System.out.print("  IPIV = " + IPIV);
                    System.out.println("   IRTABU = " + IRTABU);
                    System.out.print("   TABURHS = " + TABURHS);
                    System.out.print("   RHSMIN = " + RHSMIN);
                    System.out.println();
                }
                // RHSMIN stays at BIG when no row is violated beyond TOLRHS. That counts as
                // optimal.
                if (RHSMIN > 0.0)
                {
                    IR = 0;
                    NFEAS = 2;
                    if (TempPrint || DualPrint)
                        System.out.println("*** DUALA: OPTIMAL WITH RHSMIN > ZERO ***");
                    break;
                }
                if (NN < 2)
                {
                    NFEAS = 0;      // It is not-feasible
                    break;          // Break out of l1 for-loop
                }

        // Step 2: Determine set of values near extreme point; given RHSMIN: Most negative RHS of all basic, upper and lower variables.
        //      TABUMULT:  Multiplier used to determine range for tight ratio test
        //      THRESHRHS: TABUMULT's product with RHSMIN, at most -TOLRHS, is the threshold for very infeasible rows
        //      TABURHS:   Value of RHS associated with IRTABU value.
                THRESHRHS = TABUMULT*RHSMIN;
                // The threshold is capped at -TOLRHS so it never admits a row that is within
                // tolerance. For example, TABUMULT = 0.8 and RHSMIN = -10 give -8. Rows below -8
                // count as very infeasible.
                THRESHRHS = Math.min(THRESHRHS,-TOLRHS);
                if (TempPrint)
                    System.out.println("*** DUALA TEMP-PRINT: DETERMINE RHS THRESHOLD = " + THRESHRHS);

        //   Step 3: Fill choice with one from the TABU candidates (IR)
                if (IRTABU > 0 && TABURHS < THRESHRHS)
                {
                    IR = IRTABU;
                    if (TempPrint)
                        System.out.println("*** DUALA TEMP-PRINT: IR SELECTED FROM TABUTENURE 1ST LOOP CHOICE IRTABU = " + IR);
                }
                else
                {
            //	Step 4: Make a final choice for IR from the FEW choices with very low RHS
            //        and which have not been used very often (TABU).
                    MINTABU = Integer.MAX_VALUE;
                    ILN2 = LN2;
                    for (II = 2; II <= MM; II++)
                    {
                        J = ILIST[II];
                        TABUJ = TABU[J];
                        ILN2 = ILN2 + LN2; 
                        RHS = T[ILN2+1];
                        // On ties in tabu value, the first row found is kept, because the
                        // comparison is strict.
                        if (RHS < THRESHRHS && TABUJ < MINTABU)
                        {
                            MINTABU = TABUJ;
                            IR = II;
                        }
                        else if (RHS > TOLRHS)
                        {
                           TRUEUB = TUB[J];
                           // If bound is effectively infinite, then not relevant
                           if (TRUEUB > BIG2)
                               continue;
                           if (TRUEUB < PZERO3)
                               TRUEUB = 0.0;
                           RHS = TRUEUB - RHS;
                           if (RHS < THRESHRHS && TABUJ < MINTABU)
                           {
                                MINTABU = TABUJ;
                                IR = II;
                           }
                        }
                    }
                    if (TempPrint)
                    {
                        System.out.println("*** DUALA TEMP-PRINT: IR CHOSEN FROM 2ND LOOP ***");
                        System.out.print("  IPIV = " + IPIV);
                        System.out.println("   IR = " + IR);
                        System.out.print("   MINTABU = " + MINTABU);
                        System.out.println();
                    }
                }
            }    // END IF (IRFIRST == 0)
            else
            {
                if (NN < 2)
                {
                    NFEAS = 0;      // It is not-feasible
                    break;          // Break out of l1 for-loop
                }
                J = ILIST[IR];
                // The preselected row's leaving variable has its change count reduced by one. This
                // offsets the increment made after the pivot.
                CNGBASIS[J]--;        // Subtract 1 to change in basis
                IRFIRST = 0;
            }
        IS = 0;
        MINTABU = Integer.MAX_VALUE;
        TMAX = -BIGGER;
        IRLN2 = IR * LN2;
        RHSR = T[IRLN2+1];
        // The row is over its upper bound. The basic variable is replaced by its complement (TUB -
        // x) and KSIGN records the flip. The row is negated so that the usual negative-RHS ratio
        // test applies.
        if (RHSR > 0.0)
        {  // COMPLEMENTATION CASE
            if (TempPrint)
            {
                System.out.println("*** DUALA TEMP-PRINT: complementation case ***");
                System.out.print("  IPIV = " + IPIV);
                System.out.println("   IR = " + IR);
                System.out.println();
            }
            J = ILIST[IR];
            KSIGN[J] = -KSIGN[J];
            TRUEUB = TUB[J];
            if (TRUEUB < PZERO3) TRUEUB = 0.0;
            RHSR = TRUEUB - RHSR;
            T[IRLN2+1] = RHSR;
            for (JJ = 2; JJ <= NN; JJ++)
                T[IRLN2+JJ] = -T[IRLN2+JJ];
        }

        // Dual ratio test over the negative pivot-row entries. ZT is -|objective entry| / |entry|,
        // so the largest ZT is the smallest ratio. For example, objective 3 with entry -1 gives
        // -3, and objective 2 with entry -4 gives -0.5, so the second column is chosen.
        for (JJ = 2; JJ <= NN; JJ++)
        {
            TRJ = T[IRLN2+JJ];
            if (TRJ < -TOLPIV)
            {
                ZT = Math.abs (T[LN2+JJ]) / TRJ; // T[LN2+JJ] is the objective row
                // Ratios within TOLRAT of the best are treated as ties. Ties are broken first by
                // lower tabu value, then by the more negative pivot entry, for numerical
                // stability.
                if (ZT > TMAX - TOLRAT)
                {
                    J = JLIST[JJ];
                    TABUJ = TABU[J];
                    if (ZT > TMAX + TOLRAT)
                    {  // Clearly larger ratio: take this column
                        TMAX = ZT;
                        IS = JJ;
                        TRJSAVE = TRJ;
                        MINTABU = TABUJ;
                    }
                    else if (TABUJ < MINTABU)
                    {  // Tie within TOLRAT: prefer the lower tabu value
                        TMAX = Math.max(TMAX, ZT);  // Replace TMAX by max for small diff
                        IS = JJ;      // set column # IS to current column
                        TRJSAVE = TRJ;  // and save value - may be picked up later
                        MINTABU = TABUJ;
                    }
                    else if (TABUJ == MINTABU)
                    {  // Same tabu value: prefer the larger pivot magnitude
                        if (TRJ < TRJSAVE)
                        {
                            TMAX = Math.max(TMAX, ZT);  // Replace TMAX by max for small diff
                            IS = JJ;      // set column # IS to current column
                            TRJSAVE = TRJ;  // and save value - may be picked up later
                        }
                    }
                }
            }
        }
        // No negative entry exists in the chosen row, so no column can enter. The same TOLBOD
        // relaxation as above is tried before reporting infeasibility.
        if (IS == 0)
        {    // NO FEASIBLE SOLUTION
            if (DualPrint)
            {
                System.out.println();
                System.out.print("      *** DUALA: IS = 0, No Feas Sol ***");
                System.out.print("   IPIV = " + IPIV);
                System.out.println("   NUMTARGET = " + NUMTARGET);
            }
            if (TOLBOD > TOLRHS)
            {
                TOLBOD /= 5.0;
                if( DualPrint)
                {
                    System.out.print(" ** ORIG TOLBOD = " + OrigTOLBOD);
                    System.out.println("    RESET TOLBOD = " + TOLBOD);
                }
                continue;
            }
            else
            {
                NFEAS = 0;  // 0 = Infeasible result
                break;
            }
        }
        
        // Predicted new value of objective function, X0
        TRJ = T[IRLN2+IS];
        // This is the expected change in the objective from this pivot. It is compared later
        // against the value actually produced by the update.
        DELX0 = (T[LN2+IS] * RHSR /TRJ);
        TEST1X0 = T[LN3] - DELX0;

        if (DO_PENLIM)
        {   // Exceptional case for exact penalty method
            X0_LP = TEST1X0;  //    x0 is the linear programming objective function
            // Under the exact penalty method, the run stops as soon as the LP objective drops
            // below X0MEET. The pivot is counted but not performed.
            if (X0_LP < X0MEET)
            {
                T[LN3] = X0_LP;
                IPIV++;
                if (DualPrint)
                {
                    System.out.println();
                    System.out.println("     DUALA ENDS FROM X0_LP TEST FOR IP PROBLEM");
                }
                NFEAS = 0;    // 0 = Infeasible result
                break;
            }
        }
        
        IIS = JLIST[IS];   // IIS is the non-basic variable entering the basis
        IIR = ILIST[IR];   // IIR is the basic variable leaving the basis
        // A pivot that exactly undoes the previous one is counted. LIMREPEAT successive reversals
        // are taken as optimal, and the method returns at once.
        if (IIR == PREIIS && IIS == PREIIR)
        {  // This pivot reverses the previous one
            NREPEAT++;
            if (RepeatPrint)
            {
              System.out.println();
              System.out.println(" *** DUALA: REVERSE PIVOT NREPEAT SUCCESSIVE TIMES *** ");
              System.out.print("  NREPEAT = " + NREPEAT);
              System.out.println("  IPIV = " + IPIV);
            }
            if (NREPEAT == LIMREPEAT)
            {
                if (RepeatPrint)
                {
                  System.out.println();
                  System.out.println(" *** END DUALA: REVERSE PIVOT LIMREPEAT SUCCESSIVE TIMES - IMPLIES OPT *** ");
                  System.out.print("  LIMREPEAT = " + LIMREPEAT);
                  System.out.print("  IPIV = " + IPIV);
                  System.out.println("   NUMTARGET = " + NUMTARGET);
                  System.out.println();
                }
                IR = 0;
                IS = 0;
                NFEAS = 2;
                return;
            }
        }
        else NREPEAT = 0;  // IIS & IIR different from previous - re-init NREPEAT

        // VECTOR UPDATE
        IRLN2 = IR * LN2;
        TIRS = T[IRLN2+IS];
        // The pivot element is zeroed before the non-zero scan, so the pivot row is left out of
        // NON0. The elimination below therefore leaves row IR unchanged until its entry is set to
        // ZZ.
        T[IRLN2+IS] = 0.0;

        // Create Non-zero List from the pivot column
        NUMNON0 = 0;
        ILN2 = 0;
        for (II = 1; II <= MM; II++)
        {
            ILN2 = ILN2 + LN2;
            if (Math.abs(T[ILN2 + IS]) > ZEROPIV)
            {
              NUMNON0++;
              NON0[NUMNON0] = II;
            }
        }

        for (J = 1; J <= NN; J++)
        {  // Update each non-pivot column
            if (J == IS) continue;
            TRJ = T[IRLN2+J];
            ZZ = TRJ / TIRS;
            ABSZZ = Math.abs(ZZ);
            ABSTRJ = Math.abs(TRJ);
            // Columns whose pivot-row entry is negligible are not eliminated. Both the column and
            // its pivot-row entry are left as they are, and only the error counters are updated.
            if((ABSTRJ < TOLBOD) || ((ABSTRJ < TOL1BOD) && (ABSZZ < TOL0RAT)))
            {
                if (BUGLOGIC1)
                {
                    if ( ABSTRJ <= TOLBOD && ABSTRJ > PZERO)
                        NCOUNT++;
                }
                if (ABSZZ <= TOL0RAT && ABSZZ > PZERO)
                {
                    NRATERR++;
                    MINRATERR = Math.max(MINRATERR,ABSZZ);
                }
            }
            else
            {  // Otherwise, eliminate the pivot column from column J
                if (BUGLOGIC1)
                {
                    if (ABSTRJ < TOLBODZ)
                    {
                        NBODERR++;
                        MINBODERR = Math.min(MINBODERR,ABSTRJ);
                    }
                }
                // The short NON0 list is used unless the pivot column has non-zeros in all but
                // about 10 rows. In that case a straight pass over all rows costs the same.
                if (NUMNON0 < MM-10)
                { // Sparse pivot column: update only its non-zero rows
                  for (K = 1; K <= NUMNON0; K++)
                  {
                    II = NON0[K];
                    ILN2 = II*LN2;
                    T[ILN2+J] = T[ILN2+J] - ZZ * T[ILN2+IS];
                  }
                }
                else
                {   // Dense pivot column: update all rows
                  ILN2 = 0;
                  for (I1 = 1; I1 <= MM; I1++)
                  {
                    ILN2 = ILN2 + LN2;
                    T[ILN2+J] = T[ILN2+J] - ZZ * T[ILN2+IS];
                  }
                }
                // The pivot row is divided by the pivot element.
                T[IRLN2+J] = ZZ;
            }
        }
//------------------------------------------------------------------
        LOCALPIV++;
        // RISKERR counts pivots involving variables that have already changed basis. It feeds the
        // risk test that stops the method further down.
        if( CNGBASIS[IIS] > 0 || CNGBASIS[IIR] > 0)
        {
            if( DebugPrint2)
                System.out.println();
            if( CNGBASIS[IIS] > 0)
            {  // Count pivots on variables that changed basis before
                RISKERR++;
                if( DebugPrint2)
                    System.out.print("   IIS = " + IIS);
            }
            if( CNGBASIS[IIR] > 0)
            {  // Count pivots on variables that changed basis before
                RISKERR++;
                if( DebugPrint2)
                    System.out.print("   IIR = " + IIR);
            }
            if( DebugPrint2)
            {
                System.out.print("  DUALA RIsKERR = " + RISKERR);
                System.out.println("   IPIV = " + IPIV);
            }
        }

//------------------------------------------------------------------
        // Here we do the tabu tenure calculations
        CNGBASIS[IIS]++;
        CNGBASIS[IIR]++;
        // Both variables become tabu until LOCALPIV passes the current count plus TABUTENURE.
        TABU[IIS] = LOCALPIV + TABUTENURE;
        TABU[IIR] = LOCALPIV + TABUTENURE;
        // LOCI maps each variable to its position. A positive value is its basic row, a negative
        // value is minus its non-basic column, and 0 means it has been dropped.
        LOCI[IIS] = IR;
        ILIST[IR] = IIS;
        XX = TUB[IIR];
        // The leaving variable takes the entering column's place. The column becomes
        // -column/pivot, with 1/pivot in the pivot row, which is the standard product-form update.
        if (XX > PZERO3)
        {   // Leaving variable becomes non-basic in column IS
            ILN2 = 0;
            for (I1 = 1; I1 <= MM; I1++)
            {
                ILN2 = ILN2 + LN2;
                T[ILN2+IS] = -T[ILN2+IS] / TIRS;
            }
            T[IRLN2+IS] = 1.0 / TIRS;
            JLIST[IS] = IIR;
            LOCI[IIR] = -IS;
        }
        else
        {
          // A variable with an upper bound below PZERO is fixed at zero and its column is
          // discarded. The last active column fills the gap, so columns 2..NN stay contiguous.
          if (XX < PZERO)
          {   // Zero upper bound: the leaving variable's column is dropped
            if (IS != NN)
            {  // Move column NN into column IS
                ILN2 = 0;
                for (I1 = 1; I1 <= MM; I1++)
                { 
                    ILN2 = ILN2 + LN2;
                    T[ILN2+IS] = T[ILN2+NN];
                }
                JA = JLIST[NN];
                LOCI[JA] = -IS;
                JLIST[IS] = JA;
            }
            LOCI[IIR] = 0;
            NN--;
          }
          else
          {   // Swap columns IS and NN, then leave the new column out of the active range
            // For bounds between PZERO and PZERO3, the updated column is stored at position NN and
            // then excluded by decrementing NN. JLIST and LOCI still record where it is.
            ILN2 = 0;
            for (I1 = 1; I1 <= MM; I1++)
            {
                ILN2 = ILN2 + LN2;
                X = T[ILN2+NN];
                T[ILN2+NN] = -T[ILN2+IS] / TIRS;
                T[ILN2+IS] = X;
            }
            T[IRLN2+NN] = 1.0 / TIRS;
            JA = JLIST[NN];
            JLIST[IS] = JA;
            LOCI[JA] = -IS;
            JLIST[NN] = IIR;
            LOCI[IIR] = -NN;
            NN--;
          }
        }
        IPIV++;
        INCPIV++;
        if( DebugPrint3)
        {
            System.out.println();
            System.out.print("DUALA AFTER PIVOT FOR IPIV = " + IPIV);
            System.out.print("   IR = " + IR);
            System.out.print("   IS = " + IS);
            System.out.println("   NFEAS = " + NFEAS);
            System.out.print("JLIST[] =  ");
            for(JJ = 2; JJ <= NN; JJ++)
               System.out.print(" " + Format.formatSmallDouble(JLIST[JJ],10) );
            System.out.println();
            System.out.print("KSIGN[] =  ");
            for(JJ = 2; JJ <= NN; JJ++)
                System.out.print(" " + Format.formatSmallDouble(KSIGN[JLIST[JJ]],10));
            System.out.println();

            System.out.println("T[] matrix = ");
            ILN2 = 0;
            for (I1 = 1; I1 <= MM; I1++)
            {
                ILN2 = ILN2 + LN2;
                for(JJ = 1; JJ <= NN; JJ++)
                   System.out.print(" " + Format.formatSmallDouble(T[ILN2 + JJ],10) );
                System.out.println();
            }
            System.out.println();
            System.out.print("ILIST[] =  ");
            for(II = 2; II <= MM; II++)
                System.out.print(" " + Format.formatSmallDouble(ILIST[II],10) );
            System.out.println();
            System.out.print("KSIGN[] =  ");
            for(II = 2; II <= MM; II++)
                System.out.print(" " + Format.formatSmallDouble(KSIGN[ILIST[II]],10));
            System.out.println();
        }

        PREIIR = IIR;
        PREIIS = IIS;
        // The risk test runs only while LOOP <= LIMREINVERT and IMAP == 0. It stops with RISKFLAG
        // = 1 when RISKERR exceeds BIGRISK, or when it exceeds MINEXCESS with a fraction over
        // MAXFRACERR after more than 10 pivots. For example, 12 risks in 40 pivots gives 0.3.
        if (LOOP <= LIMREINVERT)
        {
            X = RISKERR;
            X =  X / INCPIV;
            LIMINCPIV = 10;
            if ((RISKERR > BIGRISK || (RISKERR > MINEXCESS && INCPIV > LIMINCPIV && X > MAXFRACERR)) && IMAP == 0)
            {
                RISKFLAG = 1;
                NFEAS = 1;
                if (DualPrint && NotInReinvert)
                {
                    System.out.println();
                    System.out.print("DUALA ENDS: COMPLEX RISKFLAG = 1: RISKERR = " + RISKERR);
                    System.out.print("  MINEXCESS = " + MINEXCESS);
                    System.out.println("  BIGRISK = " + BIGRISK);
                    System.out.println("    RISKERR/INCPIV = " + X);
                    System.out.print("    IPIV = " + IPIV);
                    System.out.print("   INCPIV = " + INCPIV);
                    System.out.println("   NUMTARGET = " + NUMTARGET);
                }
                break;
            }
        }
        // This compares the predicted objective with the updated value. It is only counted and
        // reported, and at most the first 5 mismatches are printed.
        if( TEST1X0 > T[LN2+1]+TOLRHS || TEST1X0 < T[LN2+1]-TOLRHS)
        {
            TESTCOUNT++;
            if( (DualPrint || MipPrint) && TESTCOUNT <= 5)
            {
                System.out.println(" CAUTION: TEST1X0 = " + TEST1X0);
                System.out.println(" TRUE X0 = " + T[LN2+1]);
                System.out.print("  IPIV = " + IPIV);
                System.out.println("   NUMTARGET = " + NUMTARGET);
            }
        }
        // When targets are set, the method gives up as incomplete after 2000 total pivots.
        // Returning here also skips the TOLBOD reset after the loop.
        if (IPIV > 2000 && NUMTARGET > 0)
        {
            if( DualPrint)
            {
                System.out.println();
                System.out.println("DUALA ENDS: IPIV > 2000 & NUMTARGET > 0: SET NFEAS = 1");
                System.out.print("     IPIV = " + IPIV);
                System.out.println("   NUMTARGET = " + NUMTARGET);
            }
            NFEAS = 1;
            return;
        }

    	if (IPIV >= LIMPIV)
    	{
    	    // With an unlimited LIMPIV, the pivot counter wraps to zero and NBIG counts the wraps.
    	    // Otherwise the method ends as incomplete.
    	    if (LIMPIV == Integer.MAX_VALUE)
    	    {
    	        IPIV = 0;
    	        NBIG++;
    	    }
    	    else
    	    {
        		if (DualPrint)
        		{
                    System.out.println();
        		    System.out.println("DUALA ENDS: IPIV >= LIMPIV: SET NFEAS = 1");
        		    System.out.print("     IPIV = " + IPIV);
        		    System.out.print("   LIMPIV = " + LIMPIV);
        		    System.out.println("   NUMTARGET = " + NUMTARGET);
        		}
        		NFEAS = 1;
        		return;
    	    }
    	}
    } // loop l1:

    // Undoes any TOLBOD reductions made by the infeasibility retries.
    TOLBOD = OrigTOLBOD;     // reset TOLBOD
    // A row was chosen but no entering column was found, so the run ends infeasible.
    if (IS == 0 && IR > 0)
    {
        NFEAS = 0;
        if( DualPrint)
        {
            System.out.println();
            System.out.println("DUALA ENDS - INFEASIBLE: IS = 0 & IR > 0: SET NFEAS = 0");
        }
        return;
    }
    else if (NFEAS == 2)
    {
        ILN2 = LN2;
        // This local PASS hides the field of the same name. The feasibility check below only runs
        // when DualPrint is set and does not change NFEAS.
        boolean PASS = true;
        for (II = 2; II <= MM; II++)
        {
            ILN2 = ILN2 + LN2;
            X = T[ILN2+1];
            J = ILIST[II];
            if (DualPrint && X < -TOLRHS)
            {
                System.out.println();
                System.out.print("DUALA ENDS WITH ERROR: NOT PRIMAL FEASIBLE BUT NFEAS = 2");
                System.out.println("   IPIV = " + IPIV);
                System.out.print("     X[" + J);
                System.out.println("] = " + X);
                System.out.println("BELOW TOLERANCE THRESHOLD: - TOLRHS = " + -TOLRHS);
                PASS = false;
                break;
            }
            if (DualPrint && X > TUB[J]+TOLRHS)
            {
                System.out.println();
                System.out.print("DUALA ENDS WITH ERROR: NOT PRIMAL FEASIBLE BUT NFEAS = 2");
                System.out.println("   IPIV = " + IPIV);
                System.out.print("     X[" + J);
                System.out.println("] = " + X);
                System.out.println("EXCEEDS TOLERANCE THRESHOLD: TUB[J] + TOLRHS = " +(TUB[J]+TOLRHS));
                PASS = false;
                break;
            }
        }
        if (DualPrint && PASS)
        {
            System.out.println();
            System.out.print("DUALA ENDS NORMALLY WITH PRIMAL FEASIBLE & OPTIMAL SOLUTION");
            System.out.print("   NFEAS = " + NFEAS);
            System.out.println("   IPIV = " + IPIV);
        }
        return;
    }
    else if (NFEAS == 1)
    {
        if( DualPrint)
        {
            System.out.println();
            System.out.print("DUALA ENDS WITH INCOMPLETE SOLUTION");
            System.out.print("   NFEAS = " + NFEAS);
            System.out.println("   IPIV = " + IPIV);
        }
    }
    else if (NFEAS == 0)
    {
        if( DualPrint)
        {
            System.out.println();
            System.out.print("DUALA ENDS WITH NO FEAS SOLUTION");
            System.out.print("   NFEAS = " + NFEAS);
            System.out.println("   IPIV = " + IPIV);
        }
    }
} // END OF DUALA SUB-ROUTINE

	/**
	 * Dual simplex pass. Unless a pivot row IR is given, picks the row with the
	 * most negative right hand side (or a right hand side above its upper
	 * bound), preferring rows that are not tabu, then picks the entering column
	 * by a ratio test with tabu tie-breaking and pivots. Repeats until the
	 * tableau is feasible, found infeasible, or stopped by the pivot or risk
	 * limits. The objective row is perturbed while pivoting and restored at the
	 * end.
	 */
	private void DualB() {

		int NREPEAT = 0;
		int PREIIS = 0, PREIIR = 0;
		int MAXCYCL = 0, CYCL = 0, NUMBUILD = 0, NEXTITER = 0, REPEAT0 = 0;
		int ITER = 0, REPEAT = 0;
		int NUMNON0 = 0, IRFIRST = 0, ITER1 = 0, MALN2 = 0, JA = 0;
		int IIS = 0, IIR = 0, II = 0, K = 0, J = 0, I1 = 0;
		int IRLN2 = 0, ILN2 = 0, LN2 = 0;
		int MINTABU = 0, IRTABU = 0, LOCALPIV = 0, TABUJ = 0;

		double XPOSMIN = 0.0, PERTURB = 0.0, XNORM2 = 0.0, XNORM1 = 0.0, XNORM = 0.0, FACTOR = 0.0, MULTSHIFT = 0.0;
		double SHIFT = 0.0, TRUEUB = 0.0, XINC = 0.0, XSTART = 0.0, XSCALE = 0.0, XMAX = 0.0, XMIN = 0.0, THRESH = 0.0;
		double XY = 0.0, X = 0.0, XX = 0.0, XABSMIN = 0.0, XPOSMAX = 0.0, XNEGMIN = 0.0;
		double ABSTRJ = 0.0, ABSZZ = 0.0, ZZ = 0.0, TIRS = 0.0, RHSR = 0.0, RHS = 0.0, ZT = 0.0, TRJ = 0.0, TMAX = 0.0;
		double RHSMIN = 0.0, THRESHRHS = 0.0, TABURHS = 0.0, TRJSAVE = 0.0;

		LOCALPIV = 0;

		// ; NO PIVOT ROW GIVEN: CLEAR ALL TABU MARKS
		if (IR == 0) {
			for (J = 1; J <= NUMV; J++) {
				TABU[J] = 0;
			}
		}
		PREIIR = 0;
		PREIIS = 0;
		NREPEAT = 0;
		NCOUNT = 0;

		LN2 = N2;
		THRESH = 20.0;

		XMIN = BIG;
		XMAX = -BIG;
		XNEGMIN = 0.0;
		XPOSMAX = 0.0;
		XABSMIN = BIG;
		XPOSMIN = BIG;
		PERTURB = .005;

		for (J = 2; J <= NN; J++) {
			XY = T[LN2 + J];
			XMIN = Math.min(XY, XMIN);
			XMAX = Math.max(XY, XMAX);
			if (XY > TOLBOD || XY < -TOLBOD) {
				XPOSMAX = Math.max(XY, XPOSMAX);
				XX = Math.abs(XY);
				XABSMIN = Math.min(XX, XABSMIN);
				if (XY < -TOLBOD) {
					XNEGMIN = Math.min(XNEGMIN, XY);
				}
				if (XY > TOLBOD) {
					XPOSMIN = Math.min(XPOSMIN, XY);
				}
			}
		}

		// Row MMPLUS1, just past the last tableau row, holds the unperturbed objective row. It is
		// updated by every pivot along with the other rows, so restoring from it gives the true
		// objective for the final basis.
		MMPLUS1 = MM + 1;
		MSAVE = MM;
		MALN2 = MMPLUS1 * LN2;
		ILIST[MMPLUS1] = 0;
		T[MALN2 + 1] = T[LN2 + 1];

		// ; PERTURB THE OBJECTIVE ROW, KEEPING THE ORIGINAL IN ROW MMPLUS1
		CYCL = 1;
		if (DUALSTART <= 3) {
			MAXCYCL = 30;
		} else if (DUALSTART == 4) {
			MAXCYCL = 20;
		}

		if (DUALSTART == 1) {
			// ; REPLACE EACH ENTRY BY A CYCLING SEQUENCE
			XSTART = 5.0;
			XX = XSTART;
			XINC = 5.0;
			for (J = 2; J <= NN; J++) {
				T[MALN2 + J] = T[LN2 + J];
				T[LN2 + J] = XX;
				// ; CYCLE THROUGH NUMBERS
				XX += XINC;
				CYCL++;
				if (CYCL > MAXCYCL) {
					CYCL = 1;
					XX = XSTART;
				}
			}
		} else if (DUALSTART == 2) {
			// ; SCALE THE ENTRIES AND ADD A CYCLING SEQUENCE
			if ((XMAX - XMIN) < 0.1) {
				XSCALE = 1.0;
			} else {
				XSCALE = 10.0 * MAXCYCL / (XMAX - XMIN);
			}
			XSTART = 5.0;
			XX = XSTART;
			XINC = 5.0;
			for (J = 2; J <= NN; J++) {
				XY = T[LN2 + J];
				T[MALN2 + J] = XY;
				T[LN2 + J] = (XY - XMIN) * XSCALE + XX;
				// ; CYCLE THROUGH NUMBERS
				XX += XINC;
				CYCL++;
				if (CYCL > MAXCYCL) {
					CYCL = 1;
					XX = XSTART;
				}
			}
		} else if (DUALSTART == 3) {
			// ; SHIFT AND EXPAND THE ENTRIES, THEN ADD A CYCLING SEQUENCE
			XSTART = 5.0;
			XX = XSTART;
			XINC = 5.0;
			if (XMIN < 1.0) {
				SHIFT = -XMIN + 1.0;
			} else {
				SHIFT = 0.0;
			}
			FACTOR = 20.0;
			// The scale lifts the shifted entries well above the largest cycling term. With
			// MAXCYCL = 30, the largest term is 5 + 29 * 5 = 150, so the entries are spread to 20
			// * 150 over the shifted maximum, and never scaled below 1.
			MULTSHIFT = FACTOR * (XSTART + (MAXCYCL - 1) * XINC) / (XMAX + SHIFT);
			MULTSHIFT = Math.max(1.0, MULTSHIFT);
			for (J = 2; J <= NN; J++) {
				T[MALN2 + J] = T[LN2 + J];
				T[LN2 + J] = (T[LN2 + J] + SHIFT) * MULTSHIFT + XX;
				// ; CYCLE THROUGH NUMBERS
				XX += XINC;
				CYCL++;
				if (CYCL > MAXCYCL) {
					CYCL = 1;
					XX = XSTART;
				}
			}
		} else if (DUALSTART == 4) {
			// ; NORMALIZE THE ENTRIES AND ADD SMALL CYCLING PERTURBATIONS
			if (XABSMIN > BIG2) {
				XABSMIN = 1.0;
			}
			if (XPOSMIN > BIG2) {
				XPOSMIN = 1.0;
			}
			SHIFT = -XNEGMIN;

			XSTART = 0.005;
			XINC = XSTART;
			PERTURB = XINC;

			T[MALN2 + 1] = T[LN2 + 1];
			XABSMIN = Math.max(XABSMIN, 0.05);
			XPOSMIN = Math.max(XPOSMIN, 0.05);
			THRESH = 2.0;
			// Under DUALSTART 4, the smallest nonzero magnitude, at least 0.05, is scaled to
			// THRESH = 2. Entries are shifted by -XNEGMIN so none stays negative; entries above
			// XPOSMIN get the equivalent factor XNORM2 instead of an added shift.
			XNORM = THRESH / XABSMIN;
			XNORM1 = (XPOSMIN + SHIFT) / XPOSMIN;
			XNORM2 = XNORM * XNORM1;
			for (JJ = 2; (JJ <= NN); JJ++) {
				X = T[LN2 + JJ];
				T[MALN2 + JJ] = X;
				if (X > XPOSMIN) {
					T[LN2 + JJ] = XNORM2 * X + PERTURB;
				} else {
					T[LN2 + JJ] = XNORM * (X + SHIFT) + PERTURB;
				}
				// ; CYCLE THROUGH PERTURBATIONS
				PERTURB += XINC;
				CYCL++;
				if (CYCL > MAXCYCL) {
					CYCL = 1;
					XINC += 0.002;
					if (XINC > .014) {
						XINC = XSTART;
					}
					PERTURB = XINC;
				}
			}
		}

		IS = 0;
		NUMBUILD = 0;
		// The objective RHS is cleared while pivoting with the perturbed costs; the final restore
		// copies back column 1 from row MMPLUS1.
		T[LN2 + 1] = 0.0;
		NFEAS = 1;

		IRFIRST = IR;
		ITER1 = IPIV;
		if (DUALSTART == 4) {
			// ; REBUILD THE PERTURBATION EVERY REPEAT PIVOTS
			REPEAT0 = Math.min(M, N) / 2;
			REPEAT0 = Math.max(REPEAT0, 10);
			NEXTITER = ITER1 + REPEAT0;
			REPEAT = REPEAT0;
		} else {
			NEXTITER = LIMPIV + 1;
			XSTART = 0.005;
			XINC = XSTART;
			PERTURB = XINC;
		}

		// ; PIVOT LOOP
		for (ITER = ITER1; ITER <= LIMPIV; ITER++) {
			if (ITER > NEXTITER) {
				// ; REBUILD THE PERTURBED OBJECTIVE ROW FROM THE ORIGINAL
				NUMBUILD++;
				XNEGMIN = 0.0;
				XABSMIN = BIG;
				XPOSMIN = BIG;
				for (JJ = 2; JJ <= NN; JJ++) {
					XY = T[MALN2 + JJ];
					if (XY > TOLBOD || XY < -TOLBOD) {
						XX = Math.abs(XY);
						XABSMIN = Math.min(XX, XABSMIN);
						if (XY < -TOLBOD) {
							XNEGMIN = Math.min(XNEGMIN, XY);
						}
						if (XY > TOLBOD) {
							XPOSMIN = Math.min(XPOSMIN, XY);
						}
					}
				}
				if (XABSMIN > BIG2) {
					XABSMIN = 1.0;
				}
				if (XPOSMIN > BIG2) {
					XPOSMIN = 1.0;
				}
				SHIFT = -XNEGMIN;
				XSTART = 0.005;
				XINC = XSTART;
				PERTURB = XINC;
				CYCL = 1;
				MAXCYCL = 20;
				XABSMIN = Math.max(XABSMIN, 0.05);
				XPOSMIN = Math.max(XPOSMIN, 0.05);

				THRESH = 2.0;
				XNORM = THRESH / XABSMIN;
				XNORM1 = (XPOSMIN + SHIFT) / XPOSMIN;
				XNORM2 = XNORM * XNORM1;
				for (JJ = 2; JJ <=  NN; JJ++) {
					X = T[MALN2 + JJ];
					if (X > XPOSMIN) {
						T[LN2 + JJ] = XNORM2 * X + PERTURB;
					} else {
						T[LN2 + JJ] = XNORM * (X + SHIFT) + PERTURB;
					}
					// ; CYCLE THROUGH PERTURBATIONS
					PERTURB += XINC;
					CYCL++;
					if (CYCL > MAXCYCL) {
						CYCL = 1;
						XINC += 0.002;
						if (XINC > .014) {
							XINC = XSTART;
						}
						PERTURB = XINC;
					}
				}
				T[LN2 + 1] = 0.0;
				REPEAT += REPEAT0;
				NEXTITER = ITER + REPEAT;

			}
			if (IRFIRST == 0) {
				IR = 0;
				// ; MOST NEG RHS, OR RHS ABOVE ITS UPPER BOUND, PREFERRING NON-TABU ROWS
				RHSMIN = -TOLRHS;
				IR = 0;
				RHSMIN = BIG;
				TABURHS = BIG;
				IRTABU = 0;
				ILN2 = LN2;
				for (II = 2; (II <= MM); II++) {
					J = ILIST[II];
					TABUJ = TABU[J];
					ILN2 += LN2;
					RHS = T[ILN2 + 1];
					if (RHS < -TOLRHS) {
						RHSMIN = Math.min(RHSMIN, RHS);
						if (RHS < TABURHS) {
							// A tabu row still qualifies if its tenure has run out, meaning TABU
							// is at most LOCALPIV, or if its variable has changed basis at most
							// SMALLCHANGE times.
							if ((TABUJ <= LOCALPIV) || (CNGBASIS[J] <= SMALLCHANGE)) {
								TABURHS = RHS;
								IRTABU = II;
							}
						}
					}

					else if (RHS > TOLRHS) {
						TRUEUB = TUB[J];
						if (TRUEUB > BIG2) {
							// NOOP
						} else {
							if (TRUEUB < PZERO3) {
								TRUEUB = 0.0;
							}
							// For a basic value above its finite upper bound, the violation is
							// measured as bound minus value, which is negative. Bounds above BIG2
							// count as having no upper bound.
							RHS = TRUEUB - RHS;
							if (RHS < -TOLRHS) {
								RHSMIN = Math.min(RHSMIN, RHS);
								if (RHS < TABURHS) {
									if ((TABUJ <= LOCALPIV) || (CNGBASIS[J] <= SMALLCHANGE)) {
										TABURHS = RHS;
										IRTABU = II;
									}
								}
							}
						}
					}

				}
				// RHSMIN starts at BIG and moves only when some row violates its bounds, so a
				// positive value means every row is feasible within TOLRHS.
				if (RHSMIN > 0.0) {
					IR = 0;
					NFEAS = 2;
					break;
				} else if (NN < 2) {
					NFEAS = 0;
					break;
				}
				// The threshold is a fraction of the most negative RHS, but never above -TOLRHS.
				// The best row allowed by its tabu state is taken only when it lies below this
				// threshold; otherwise the least tabu row below it is chosen. For example,
				// TABUMULT = 0.5 and RHSMIN = -8 give THRESHRHS = -4.
				THRESHRHS = TABUMULT * RHSMIN;
				THRESHRHS = Math.min(THRESHRHS, -TOLRHS);
				if ((IRTABU > 0) && (TABURHS < THRESHRHS)) {
					IR = IRTABU;
				} else {
					// ; OTHERWISE THE LEAST TABU ROW BELOW THE THRESHOLD
					MINTABU = Integer.MAX_VALUE;
					ILN2 = LN2;
					for (II = 2; (II <= MM); II++) {
						J = ILIST[II];
						TABUJ = TABU[J];
						ILN2 += LN2;
						RHS = T[ILN2 + 1];
						if (RHS < THRESHRHS && TABUJ < MINTABU) {
							MINTABU = TABUJ;
							IR = II;
						}

						else if (RHS > TOLRHS) {
							TRUEUB = TUB[J];
							if (TRUEUB > BIG2) {
								// NOOP
							} else{
								if (TRUEUB < PZERO3) {
									TRUEUB = 0.0;
								}
								RHS = TRUEUB - RHS;
								if (RHS < THRESHRHS && TABUJ < MINTABU) {
									MINTABU = TABUJ;
									IR = II;
								}
							}
						}

					}
				}
			} else {
				if (NN < 2) {
					NFEAS = 0;
					break;
				}
				J = ILIST[IR];
				// A pivot row passed in by the caller is used once without the search. Its basis
				// change count is lowered first, so the increment after the pivot leaves it
				// unchanged overall.
				CNGBASIS[J] = CNGBASIS[J] - 1;
				IRFIRST = 0;
			}

			IS = 0;
			TMAX = -BIGGER;
			IRLN2 = IR * LN2;
			RHSR = T[IRLN2 + 1];
			// A positive RHS in the chosen row means it was picked for exceeding its upper bound.
			// Complementing the variable turns the row into one with a negative RHS, TRUEUB -
			// RHSR, so the same ratio test applies to both cases.
			if (RHSR > 0.0) {
				// ; COMPLEMENT THE VARIABLE AGAINST ITS UPPER BOUND: CHANGE SIGNS OF ROW
				J = ILIST[IR];
				KSIGN[J] = -KSIGN[J];
				TRUEUB = TUB[J];
				if (TRUEUB < PZERO3) {
					TRUEUB = 0.0;
				}
				RHSR = TRUEUB - RHSR;
				T[IRLN2 + 1] = RHSR;
				for (JJ = 2; JJ <= NN; JJ++) {
					T[IRLN2 + JJ] = -T[IRLN2 + JJ];
				}
			}
			// ; RATIO TEST; TIES WITHIN TOLRAT GO TO THE LESS TABU COLUMN, THEN THE LARGER |TRJ|
			for (JJ = 2; JJ <= NN; JJ++) {
				TRJ = T[IRLN2 + JJ];
				if (TRJ < -TOLPIV) {
					// Only negative row entries qualify. The ratio is nonpositive, so the largest
					// ZT is the smallest |objective| / |TRJ|. A tie within TOLRAT goes to the
					// lower TABU value, and then to the more negative TRJ.
					ZT = Math.abs(T[LN2 + JJ]) / TRJ;
					if (ZT > TMAX - TOLRAT) {
						J = JLIST[JJ];
						TABUJ = TABU[J];
						if (ZT > TMAX + TOLRAT) {
							TMAX = ZT;
							IS = JJ;
							TRJSAVE = TRJ;
							MINTABU = TABUJ;
						} else if (TABUJ < MINTABU) {
							TMAX = Math.max(TMAX, ZT);
							IS = JJ;
							TRJSAVE = TRJ;
							MINTABU = TABUJ;
						} else if (TABUJ == MINTABU) {
							if (TRJ < TRJSAVE) {
								TMAX = Math.max(TMAX, ZT);
								IS = JJ;
								TRJSAVE = TRJ;
							}
						}
					}
				}
			}

			if (IS == 0) {
				// ; NO ENTERING COLUMN: LOOSEN TOLBOD AND RETRY, ELSE NO FEASIBLE SOLUTION
				if (DualPrint) {
					System.out.println();
					System.out.print("      *** DUALB: IS = 0, No Feas Sol ***");
					System.out.print("   IPIV = " + IPIV);
					System.out.println("   NUMTARGET = " + NUMTARGET);
				}
				// With no entering column, TOLBOD is divided by 5 and the same row is tried again
				// on the next iteration, because IR is not cleared here. Pivoting stops as
				// infeasible only when TOLBOD is no longer above TOLRHS.
				if (TOLBOD > TOLRHS) {
					TOLBOD = TOLBOD / 5.0;
					if (DualPrint) {
						System.out.print(" ** ORIG TOLBOD = " + OrigTOLBOD);
						System.out.println("    RESET TOLBOD = " + TOLBOD);
					}
				} else {
					NFEAS = 0;
					break;
				}
			} else {
				IIS = JLIST[IS];
				IIR = ILIST[IR];
				// The leaving variable is the one that just entered, and the entering variable is
				// the one that just left, so the last pivot is being reversed. LIMREPEAT
				// successive reversals end the pass with NFEAS = 2 after the original objective
				// row is restored.
				if ((IIR == PREIIS) && (IIS == PREIIR)) {
					// ; SAME PAIR PIVOTED BACK; LIMREPEAT TIMES IN A ROW IMPLIES OPTIMAL
					NREPEAT += 1;
					if (RepeatPrint) {
						System.out.println();
						System.out.println(" *** DUALB: REVERSE PIVOT NREPEAT SUCCESSIVE TIMES");
						System.out.print("  NREPEAT = " + NREPEAT);
						System.out.println("  IPIV = " + IPIV);
					}
					if (NREPEAT == LIMREPEAT) {
						if (RepeatPrint) {
							System.out.println();
							System.out.println(" *** END DUALB: REVERSE PIVOT LIMREPEAT SUCCESSIVE TIMES - IMPLIES OPT *** ");
							System.out.print("  LIMREPEAT = " + LIMREPEAT);
							System.out.print("  IPIV = " + IPIV);
							System.out.println("   NUMTARGET = " + NUMTARGET);
							System.out.println();
						}
						for (JJ = 1; JJ <=  NN; JJ++) {
							T[LN2 + JJ] = T[MALN2 + JJ];
						}
						NFEAS = 2;
						IR = 0;
						IS = 0;
						MM = MSAVE;
						return;
					}
				} else {
					NREPEAT = 0;
				}
				IRLN2 = IR * LN2;
				TIRS = T[IRLN2 + IS];
				// ; SET THIS TO 0 SO THE PIVOT ROW IS NOT UPDATED IN THE PIVOT COLUMN
				T[IRLN2 + IS] = 0.0;
				NUMNON0 = 0;
				ILN2 = 0;
				for (II = 1; (II <=  MMPLUS1); II++) {
					ILN2 += LN2;
					if (Math.abs(T[ILN2 + IS]) > ZEROPIV) {
						NUMNON0++;
						NON0[NUMNON0] = II;
					}
				}

				// ; UPDATE THE OTHER COLUMNS
				for (J = 1; J <= NN; J++) {
					if (J != IS) {
						TRJ = T[IRLN2 + J];
						ZZ = TRJ / TIRS;
						ABSZZ = Math.abs(ZZ);
						ABSTRJ = Math.abs(TRJ);
						if (ABSTRJ < TOLBOD || (ABSTRJ < TOL1BOD && ABSZZ < TOL0RAT)) {
							if (BUGLOGIC1 && ABSTRJ <= TOLBOD && ABSTRJ > PZERO) {
								NCOUNT++;
							}
							if (ABSZZ <= TOL0RAT && ABSZZ > PZERO) {
								NRATERR++;
								MINRATERR = Math.max(MINRATERR, ABSZZ);
							}
						} else {
							if (BUGLOGIC1 && (ABSTRJ < TOLBODZ)) {
								NBODERR++;
								MINBODERR = Math.min(MINBODERR, ABSTRJ);
							}
							// With few nonzero entries in the pivot column, only the rows listed
							// in NON0 are updated; otherwise every row through MMPLUS1 is swept,
							// which avoids the index lookups.
							if (NUMNON0 < (MM - 10)) {
								for (K = 1; K <= NUMNON0; K++) {
									II = NON0[K];
									ILN2 = II * LN2;
									T[ILN2 + J] = T[ILN2 + J] - ZZ * T[ILN2 + IS];
								}
							} else {
								ILN2 = 0;
								for (I1 = 1; I1 <= MMPLUS1; I1++) {
									ILN2 += LN2;
									T[ILN2 + J] = T[ILN2 + J] - ZZ * T[ILN2 + IS];
								}
							}
							// After the other rows are updated, the pivot row entry becomes its
							// ratio to the pivot element, TRJ / TIRS.
							T[IRLN2 + J] = ZZ;
							THRESH = 2147483647.0;
							if (T[MALN2 + J] > THRESH) {
								T[LN2 + J] = T[MALN2 + J] + PERTURB;
								PERTURB += XINC;
								CYCL++;
								if (CYCL > MAXCYCL) {
									CYCL = 1;
									XINC += 0.002;
									if (XINC > .014) {
										XINC = XSTART;
									}
									PERTURB = XINC;
								}
							}
						}
					}

				}
				LOCALPIV++;

				// ; COUNT RISKY PIVOTS ON VARIABLES THAT ALREADY CHANGED BASIS
				if (CNGBASIS[IIS] > 0 || CNGBASIS[IIR] > 0) {
					if (DebugPrint2) {
						System.out.println();
					}
					if (CNGBASIS[IIS] > 0) {
						RISKERR++;
						if (DebugPrint2) {
							System.out.print("   IIS = " + IIS);
						}
					}
					if (CNGBASIS[IIR] > 0) {
						RISKERR++;
						if (DebugPrint2) {
							System.out.print("   IIR = " + IIR);
						}
					}
					if (DebugPrint2) {
						System.out.print("  DUALB RIsKERR = " + RISKERR);
						System.out.println("   IPIV = " + IPIV);
					}
				}
				CNGBASIS[IIS] = CNGBASIS[IIS] + 1;
				CNGBASIS[IIR] = CNGBASIS[IIR] + 1;
				TABU[IIS] = LOCALPIV + TABUTENURE;
				TABU[IIR] = LOCALPIV + TABUTENURE;
				LOCI[IIS] = IR;
				ILIST[IR] = IIS;

				// ; UPDATE THE PIVOT COLUMN FOR THE LEAVING VARIABLE
				XX = TUB[IIR];
				// A positive upper bound keeps the leaving variable as a nonbasic column in place
				// of the entering one. A zero bound (below PZERO) drops the column for good. A
				// bound between PZERO and PZERO3 swaps the column to the end and shrinks NN, so it
				// is no longer scanned.
				if (XX > PZERO3) {
					ILN2 = 0;
					for (I1 = 1; I1 <= MMPLUS1; I1++) {
						ILN2 += LN2;
						// Entries in the pivot column become minus the old entry divided by the
						// pivot; the pivot entry itself becomes its reciprocal. For example, TIRS
						// = -4 gives 0.25 in the pivot row and -(2)/(-4) = 0.5 for an entry of 2.
						T[ILN2 + IS] = (-T[ILN2 + IS]) / TIRS;
					}
					T[IRLN2 + IS] = 1.0 / TIRS;
					JLIST[IS] = IIR;
					LOCI[IIR] = -IS;
					if (T[MALN2 + J] > THRESH) {
						T[LN2 + J] = T[MALN2 + J] + PERTURB;
						PERTURB += XINC;
						CYCL++;
						if (CYCL > MAXCYCL) {
							CYCL = 1;
							XINC += 0.002;
							if (XINC > .014) {
								XINC = XSTART;
							}
							PERTURB = XINC;
						}
					}
				} else if (XX < PZERO) {
					// ; ZERO UPPER BOUND: DROP THE COLUMN BY MOVING THE LAST COLUMN INTO IT
					if (IS != NN) {
						ILN2 = 0;
						for (I1 = 1; I1 <=  MMPLUS1; I1++) {
							ILN2 += LN2;
							T[ILN2 + IS] = T[ILN2 + NN];
						}
						JA = JLIST[NN];
						LOCI[JA] = -IS;
						JLIST[IS] = JA;
					}
					LOCI[IIR] = 0;
					// Once NN is reduced, the old last column sits in slot IS, and the leaving
					// variable has no position left in LOCI.
					NN--;
				} else {
					// ; SWAP THE PIVOT COLUMN WITH THE LAST COLUMN AND SHRINK NN
					ILN2 = 0;
					for (I1 = 1; I1 <= MMPLUS1; I1++) {
						ILN2 += LN2;
						X = T[ILN2 + NN];
						T[ILN2 + NN] = (-T[ILN2 + IS]) / TIRS;
						T[ILN2 + IS] = X;
					}
					T[IRLN2 + NN] = 1.0 / TIRS;
					JA = JLIST[NN];
					JLIST[IS] = JA;
					LOCI[JA] = -IS;
					JLIST[NN] = IIR;
					LOCI[IIR] = -NN;
					NN--;
				}

				IPIV++;
				INCPIV++;
				if (DebugPrint3) {
					System.out.println();
					System.out.print("DUALB AFTER PIVOT FOR IPIV = " + IPIV);
					System.out.print("   IR = " + IR);
					System.out.print("   IS = " + IS);
					System.out.println("   NFEAS = " + NFEAS);
					System.out.print("JLIST[] =  ");
					for (JJ = 2; JJ <= NN; JJ++) {
						System.out.print(" " + Format.formatSmallDouble(JLIST[JJ], 10));
					}
					System.out.println();
					System.out.print("KSIGN[] =  ");
					for (JJ = 2; JJ <=  NN; JJ++) {
						System.out.print(" " + Format.formatSmallDouble(KSIGN[JLIST[JJ]], 10));
					}
					System.out.println();
					System.out.println("T[] matrix = ");
					ILN2 = 0;
					for (I1 = 1; I1 <= MM; I1++) {
						ILN2 += LN2;
						for (JJ = 1; JJ <= NN; JJ++) {
							System.out.print(" " + Format.formatSmallDouble(T[ILN2 + JJ], 10));
						}
						System.out.println();
					}
					System.out.println();
					System.out.print("ILIST[] =  ");
					for (II = 2; II <=  MM; II++) {
						System.out.print(" " + Format.formatSmallDouble(ILIST[II], 10));
					}
					System.out.println();
					System.out.print("KSIGN[] =  ");
					for (II = 2; II <= MM; II++) {
						System.out.print(" " + Format.formatSmallDouble(KSIGN[ILIST[II]], 10));
					}
					System.out.println();
				}

				PREIIR = IIR;
				PREIIS = IIS;
				// The risk check runs only while LOOP is within LIMREINVERT. It stops on an
				// absolute count above BIGRISK, or on a risky-pivot fraction above MAXFRACERR once
				// both counts pass their minimums.
				if (LOOP <= LIMREINVERT) {
					X = (double) RISKERR;
					X /= (double) INCPIV;
					LIMINCPIV = 10;
					if (RISKERR > BIGRISK || (RISKERR > MINEXCESS && INCPIV > LIMINCPIV && X > MAXFRACERR)) {
						// ; TOO MANY RISKY PIVOTS: STOP
						RISKFLAG = 1;
						NFEAS = 1;
						if (DualPrint && NotInReinvert) {
							System.out.print("DUALB ENDS: COMPLEX RISKFLAG = 1: RISKERR = " + RISKERR);
							System.out.print("  MINEXCESS = " + MINEXCESS);
							System.out.println("  BIGRISK = " + BIGRISK);
							System.out.println("    RISKERR/INCPIV = " + X);
							System.out.print("    IPIV = " + IPIV);
							System.out.print("  INCPIV = " + INCPIV);
							System.out.println("   NUMTARGET = " + NUMTARGET);
						}
						break;
					}

				}

				if (IPIV >= LIMPIV) {

					// When LIMPIV is Integer.MAX_VALUE, the pivot counter wraps to zero and NBIG
					// counts the wraps instead of stopping.
					if (LIMPIV != Integer.MAX_VALUE) {
						if (DualPrint) {
							System.out.println(" END DUALB BECAUSE IPIV >= LIMPIV: SET NFEAS = 1");
							System.out.print("  IPIV = " + IPIV);
							System.out.print("   LIMPIV = " + LIMPIV);
							System.out.println("   NUMTARGET = " + NUMTARGET);
						}
						NFEAS = 1;
						break;

					} else {
						IPIV = 0;
						NBIG++;
					}
				}

				IR = 0;
				IS = 0;
			}
		}

		// The loop can also end at LIMPIV with a row still chosen and no column; that case is
		// reported as infeasible.
		if (IS == 0 && IR > 0) {
			NFEAS = 0;
			if (DualPrint) {
				System.out.println(" DualB determines NO FEAS SOL, IS = 0 & IR > 0: NFEAS = " + NFEAS);
			}
		}

		// ; RESTORE THE ORIGINAL OBJECTIVE ROW
		for (JJ = 1; JJ <= NN; JJ++) {
			T[LN2 + JJ] = T[MALN2 + JJ];
		}

		MM = MSAVE;

	}

  /**
   * A penalty above BIG1 is treated as infinite, which leaves a margin for rounding around BIG.
   */
  private static final double  BIG1 = BIG - 1.0;  
  
  
  /*
  *****************************************************************************  
  ****      STEP ONE-C:  SELECT ENTRY COLUMN IS FOR AN ELEMENTARY MOVE    ****
  ****                   AND CHOOSE ENTRY COLUMN IS FOR NEW BASIC VARIABLE ****
  *****************************************************************************
  ****                                                                     ****
  ****  MATHEMATICAL NOTES:                                                ****
  ****       1.  THE OBJECTIVE FUNCTION (ROW 1) IS PASSED OVER WHEN        ****
  ****           EVALUATING AND RATIO-TESTING THE CANDIDATE COLUMNS.       ****
  ****       2.  THE EVALUATION RULE (PRIMALRULE) ALREADY SPECIFIED       ****
  ****           SELECTS THE METHOD OF DETERMINING IS, THE POSITION WITHIN ****
  ****           ROW ZERO OF THE NEW BASIC VARIABLE                        ****
  ****                                                                     ****
  ***************************************************************************
  */

  private void Primal0C()
  {
    double ABSTRJ,DELX0,ABSZZ,X;
    int LBEST=0,L1,L2,COLUMNSCALE,NMINX0ROW,NUMNON0,J,I1,II,ILN2,MINUMN0;
    int K,IK,NUMSAVE[],LASTL,L,LN2,TESTCOUNT,PCOUNT[],ITER1,ITER;
    double ZMIN[],MINRAT[],TEST1X0,Z5,Z1,Z2,Z3,Z4,MINRATIO=0.0,TIS,ZT,AT=0.0;
    double ZUB,ZZ,TRJ,TIRS,XX,MINEVALSUM,EVALSUM,TESTPROFIT,MAXPROFIT;
    double XPIVTOL, MAXDELX0=0.0;
    int IA,IS1,IS2,IS3,IS4,IS5,IS6,JA,IR0[],IS0[];
    int IIR,IIS,IRLN2;
    double ZMIN1,ZMIN2,ZMIN3,ZMIN4,ZMIN5,ZMIN6;
    boolean BIT1[],BIT2[];
    double MINX0ROWERR;

    // Column 1 is the right-hand side, so candidate columns run from 2 to NN. With fewer than two
    // columns nothing can enter.
    XPIVTOL = TOLPIV;
    NCOUNT=0;
    LN2=N2;
    NFEAS=1;
    ITER1=IPIV;
    COLUMNSCALE=1;

    NMINX0ROW=0;
    MINX0ROWERR=0.0;

    IR0 = new int[6+1];
    IS0 = new int[6+1];
    MINRAT = new double[6+1];
    ZMIN = new double[6+1];
    PCOUNT= new int[6+1];
    NUMSAVE = new int[6+1];
    BIT1=new boolean[MM+1];
    BIT2=new boolean[MM+1];

    TESTCOUNT=0;
    PCOUNT[1]=0;
    PCOUNT[2]=0;
    PCOUNT[3]=0;
    PCOUNT[4]=0;
    PCOUNT[5]=0;
    PCOUNT[6]=0;
    // Each pass of this loop performs at most one pivot or one bound flip. It exits when no
    // candidate column remains (NFEAS=2), when the problem is unbounded (NFEAS=-1), when a
    // reinversion is requested (RISKFLAG=1), or once ITER passes LIMPIV.
    for (ITER=ITER1;ITER<=LIMPIV;ITER++) {
      if (BUGLOGIC1) {
        if (IPIV<=-1 && (BUGTEST1<=-2 || BUGTEST1>=3)) {
          IK=Math.min(9,NN);
          for (I1=1;I1<=MM;I1++) {
            II=I1*LN2;
          }
          if (NN>IK) {
            J=Math.min(NN-IK,9);
            for (I1=1;I1<=MM;I1++) {
              II=I1*LN2;
            }
          }
        }
      }
      if (NN<2) {
        NFEAS=2;
        return;
      }

      IS1=0;
      IS2=0;
      IS3=0;
      IS4=0;
      IS5=0;
      IS6=0;
      // Only reduced costs below -TOLRHS qualify. With TOLRHS=1e-9, a cost of -1e-10 is ignored as
      // zero. IS6 is never filled by the scan, so slot 6 always stays empty.
      ZMIN1=-TOLRHS;
      ZMIN2=-TOLRHS;
      ZMIN3=-TOLRHS;
      ZMIN4=-TOLRHS;
      ZMIN5=-TOLRHS;
      ZMIN6=-TOLRHS;

      // COLUMNSCALE is set to 1 above, so this branch and its twin after the scan never run in
      // this method as shown.
      if (PRIMALRULE==0 && COLUMNSCALE==0) {
        ZMIN4=-BIG;
      }

      // keep the five most negative reduced costs of row one
      for (JJ=2;JJ<=NN;JJ++) {
        Z5=T[LN2+JJ];
        // This is an insertion into a sorted list. Each level shifts the slot below down before
        // testing the next slot up, so that ZMIN1<=ZMIN2<=...<=ZMIN5 always holds.
        if (Z5<ZMIN5) {
          if (Z5<ZMIN4) {
            ZMIN5=ZMIN4;
            IS5=IS4;
            if (Z5<ZMIN3) {
              ZMIN4=ZMIN3;
              IS4=IS3;
              if (Z5<ZMIN2) {
                ZMIN3=ZMIN2;
                IS3=IS2;
                if (Z5<ZMIN1) {
                  ZMIN2=ZMIN1;
                  IS2=IS1;
                  ZMIN1=Z5;
                  IS1=JJ;
                }else{
                  ZMIN2=Z5;
                  IS2=JJ;
                }
              }else{
                ZMIN3=Z5;
                IS3=JJ;
              }
            }else{
              ZMIN4=Z5;
              IS4=JJ;
            }
          }else{
            ZMIN5=Z5;
            IS5=JJ;
          }
        }else if (BUGLOGIC1) {
          if (Z5<-TOLRHSZ) {
            MINX0ROWERR=Math.max(Math.abs(Z5),MINX0ROWERR);
            NMINX0ROW++;
          }
        }
      }

      if (PRIMALRULE==0 && COLUMNSCALE==0) {
        ZMIN1=ZMIN5;
        IS1=IS5;
      }

      // IS1 is 0 only when no reduced cost is below -TOLRHS, which means the current basis is
      // optimal for row 1.
      IS=IS1;
      if (IS==0) {
        NFEAS=2;
        if (BUGLOGIC1) {
        }
        return;
      }

      IS0[1]=IS1;
      IS0[2]=IS2;
      IS0[3]=IS3;
      IS0[4]=IS4;
      IS0[5]=IS5;
      IS0[6]=IS6;
      ZMIN[1]=ZMIN1;
      ZMIN[2]=ZMIN2;
      ZMIN[3]=ZMIN3;
      ZMIN[4]=ZMIN4;
      ZMIN[5]=ZMIN5;
      ZMIN[6]=ZMIN6;
      LASTL=5;
      Z5=12.0;
      Z1=8.0;
      Z2=5.0;
      Z3=5.0;
      Z4=5.0;

// ----------------------------------------------------------------------
//  REPEATED BEST 5 1-C NEW METHOD, STANDARD METHOD
// ----------------------------------------------------------------------

      Z5=12.0;
      Z1=12.0;
      Z2=12.0;
      Z3=12.0;
      Z4=12.0;

      if (PRIMALRULE==5) {
        Z5=70.0;
        Z1=70.0;
        Z2=70.0;
        Z3=70.0;
        Z4=70.0;
      }

      // These tests run in order and each later one overrides the earlier ones. LASTL ends as the
      // last candidate whose cost is still large next to the best. With factor 12, ZMIN1=-24 and
      // ZMIN2=-1: 12*-1=-12 > -24, so LASTL=1 and only the best column is kept.
      if ((Z4*ZMIN6)>ZMIN1 || IS6==0) {
        LASTL=5;
      }
      if ((Z3*ZMIN5)>ZMIN1 || IS5==0) {
        LASTL=4;
      }
      if ((Z2*ZMIN4)>ZMIN1 || IS4==0) {
        LASTL=3;
      }
      if ((Z1*ZMIN3)>ZMIN1 || IS3==0) {
        LASTL=2;
      }
      if ((Z5*ZMIN2)>ZMIN1 || IS2==0) {
        LASTL=1;
      }

      MINEVALSUM=BIG;
      MINUMN0=Integer.MAX_VALUE;

      // With a single candidate there is nothing to compare, so the best slot is 1 and the
      // evaluation below is skipped.
      if (PRIMALRULE>=1 && LASTL==1) {
        LBEST=1;
      }

// ----------------------------------------------------------------------
//   CHECK ALL ENTRY COLUMNS UNDER CONSIDERATION
// ----------------------------------------------------------------------

      if (PRIMALRULE>=1 && LASTL>=2) {
        if (PRIMALRULE<=4) {
// ----------------------------------------------------------------------
//      SUPERORTHOGONAL CRITERION COMPUTATION
// ----------------------------------------------------------------------
          ILN2=LN2;
          // Each basic row is classed by where its value sits against its bound. BIT1 means the
          // value is under 37.5% of TUB, BIT2 means it is over 62.5%, and neither means it is near
          // the middle. Rule 1 then adds the column entry for BIT1 rows and subtracts it for BIT2
          // rows, and rules 2 and 3 count only entries of one sign. Rule 4 uses only the absolute
          // column sum.
          for (II=2;II<=MM;II++) {
            ILN2=ILN2+LN2;
            Z5=2.0*T[ILN2+1];
            J=ILIST[II];
            if (Z5<(0.75*TUB[J])) {
              BIT1[II]=true;
              BIT2[II]=false;
            } else if (Z5>(1.25*TUB[J])) {
              BIT1[II]=false;
              BIT2[II]=true;
            } else {
              BIT1[II]=false;
              BIT2[II]=false;
            }
          }
        }

        for (L=1;L<=LASTL;L++) {

          IS=IS0[L];
          EVALSUM=0.0;
          J=JLIST[IS];
          ILN2=LN2;

          if (PRIMALRULE==1) {

            for (II=2;II<=MM;II++) {
              ILN2=ILN2+LN2;
              TIS=T[ILN2+IS];
              if (BIT1[II])
                EVALSUM=EVALSUM+TIS;
              else if (BIT2[II])
                EVALSUM=EVALSUM-TIS;
              else if (!BIT2[II]) {
                EVALSUM=EVALSUM+Math.abs(TIS);
              }
            }
          } else if (PRIMALRULE==2) {

            for (II=2;II<=MM;II++) {
              ILN2=ILN2+LN2;
              TIS=T[ILN2+IS];
              if (BIT1[II]) {
                if (TIS>0.0) {
                  EVALSUM=EVALSUM+TIS;
                }
              } else if (BIT2[II]) {
                if (TIS<0.0) {
                  EVALSUM=EVALSUM+Math.abs(TIS);
                }
              } else if (!BIT2[II]) {
                EVALSUM=EVALSUM+Math.abs(TIS);
              }
            }
          } else if (PRIMALRULE==3) {

            for (II=2;II<=MM;II++) {
              ILN2=ILN2+LN2;
              TIS=T[ILN2+IS];
              if (BIT1[II]) {
                if (TIS<0.0) {
                  EVALSUM=EVALSUM+TIS;
                }
              } else if (BIT2[II]) {
                if (TIS>0.0) {
                  EVALSUM=EVALSUM-TIS;
                }
              }
            }
          } else if (PRIMALRULE==4) {
            for (II=2;II<=MM;II++) {
              ILN2=ILN2+LN2;
              TIS=T[ILN2+IS];
              EVALSUM=EVALSUM+Math.abs(TIS);
            }
// ----------------------------------------------------------------------
//   SCANNING FOR MINIMUM # NONZEROES IN ENTERING COLUMN
// ----------------------------------------------------------------------

          } else if (PRIMALRULE==5 || PRIMALRULE==6) {
            // Rules 5 and 6 first prefer the column with the fewest entries above XPIVTOL. Rule 5
            // breaks ties by the smaller absolute sum. Rule 6 breaks ties by the larger cost per
            // unit of sum, with the sum floored at 1e-5 so the division stays finite.
            NUMNON0=0;
            MAXPROFIT=-BIG;
            for (II=2;II<=MM;II++) {
              ILN2=ILN2+LN2;
              TIS=T[ILN2+IS];
              EVALSUM=EVALSUM+Math.abs(TIS);
              if (Math.abs(TIS)>XPIVTOL) {
                NUMNON0=NUMNON0+1;
              }
            }

            NUMSAVE[L]=NUMNON0;
            if (PRIMALRULE==5) {
              if (NUMNON0<MINUMN0) {
                MINUMN0=NUMNON0;
                MINEVALSUM=EVALSUM;
                LBEST=L;
              }else if (NUMNON0==MINUMN0 && EVALSUM<MINEVALSUM) {
                MINEVALSUM=EVALSUM;
                LBEST=L;
              }
            }else if (PRIMALRULE==6) {
              EVALSUM=Math.max(EVALSUM,1.0E-5);
              TESTPROFIT=-ZMIN[L]/EVALSUM;
              if (NUMNON0<MINUMN0) {
                MINUMN0=NUMNON0;
                MAXPROFIT=TESTPROFIT;
                LBEST=L;
              }else if (NUMNON0==MINUMN0 && TESTPROFIT>MAXPROFIT) {
                MAXPROFIT=TESTPROFIT;
                LBEST=L;
              }
            }
            // This skips the column scaling and the minimum-EVALSUM choice, which apply only to
            // rules 1 to 4.
            continue;
          }
          
          // The measure is divided by the size of the reduced cost, so that a column with a large
          // cost wins more easily. T[LN2+IS] is below -TOLRHS here, so the divisor is never zero.
          if (COLUMNSCALE==1) {
            EVALSUM=EVALSUM/Math.abs(T[LN2+IS]);
          }
          if (EVALSUM<MINEVALSUM) {
            MINEVALSUM=EVALSUM;
            LBEST=L;
          }
        }

// ----------------------------------------------------------------------
//   BEGINNING OF STANDARD ORIGINAL CANDIDATE LIST
// ----------------------------------------------------------------------
      }
      // Rule 0 ratio-tests every candidate and later keeps the one giving the largest objective
      // change. The other rules ratio-test only LBEST.
      if (PRIMALRULE==0) {
        L1=1;
        L2=LASTL;

        if (COLUMNSCALE==0) {
          L2=1;
        }

// ----------------------------------------------------------------------
//   END OF STANDARD ORIGINAL CANDIDATE LIST
// ----------------------------------------------------------------------
      }else{
        L1=LBEST;
        L2=LBEST;
      }

      /***************************************************************************
      ****  STEP THREE:  CHOOSE LOWEST RATIO  (LEAVING VARIABLE)
      ****               OR CHECK FOR UNBOUNDEDNESS   
      ****               IR = ROW OF LEAVING VARIABLE   
      ****               IS = COLUMN OF ABOVE --- ENTERING VARIABLE   
      ****               IR0(L) = ROW OF CHANGING VARIABLE FOR CANDIDATE L  
      ****  MATHEMATICAL NOTES:    
      ****       1.  MINRATIO (MIN. RATIO) IS INITIALIZED TO THE UPPER BOUND
      ****           OF THE ENTERING VARIABLE
      ***************************************************************************/

      for (L=L1;L<=L2;L++) {
        IS=IS0[L];
        IR=0;
        JA=JLIST[IS];
        // Starting the ratio at the entering column's own bound lets that bound win, which causes
        // a bound flip instead of a basis change.
        MINRATIO=TUB[JA];
        ILN2=LN2;
          for (I1=2;I1<=MM;I1++) {
            ILN2=ILN2+LN2;
            TIS=T[ILN2+IS];
            if (TIS>TOLPIV) {
              ZT=T[ILN2+1]/TIS;
              // A ratio within TOLRAT of the current best counts as a tie. A tie goes to the
              // larger absolute pivot, for numerical stability.
              if (ZT<(MINRATIO+TOLRAT)) {
                if (ZT<(MINRATIO-TOLRAT)) {
                  MINRATIO=ZT;
                  AT=TIS;
                  IR=I1;
                }else if (TIS>AT) {
                  AT=TIS;
                  IR=I1;
                }
              }
            }else if (TIS<-TOLPIV) {
                IA=ILIST[I1];
                if (TUB[IA]<BIG2) {
                  ZT=(T[ILN2+1]-TUB[IA])/TIS;
                  if (ZT<(MINRATIO+TOLRAT)) {
                    if (ZT<(MINRATIO-TOLRAT)) {
                      MINRATIO=ZT;
                      AT=Math.abs(TIS);
                      IR=I1;
                    }else if (Math.abs(TIS)>AT) {
                      AT=Math.abs(TIS);
                      IR=I1;
                    }
                  }
                }
            }
          }

        // A column with no finite limit makes the objective unbounded. The loop stops at once, so
        // MINRATIO still holds that value for the test below.
        if (MINRATIO>BIG2) {
          break;
        }
        IR0[L]=IR;
        MINRAT[L]=MINRATIO;
      }

// ----------------------------------------------------------------------
//   CHECK FOR UNBOUNDEDNESS IN OBJECTIVE FUNCTION
// ----------------------------------------------------------------------

      if(IS>0 && MINRATIO>BIG2) {
        NFEAS=-1;
        T[LN2+1]=BIG1;
        if (BUGLOGIC1 || INTEG==0) {
          for (I1=1;I1<=MM;I1++) {
            Z5=BIG1;
            if (I1>=2) {
              II=ILIST[I1];
              Z5=TUB[II];
            }
          }
        }
        return;
      }

      if(PRIMALRULE==0){
        MAXDELX0=-BIG;
        for (L=1;L<=LASTL;L++) {
          IR=IR0[L];
          IS=IS0[L];
          // The objective change for a candidate is its step length times its reduced cost. With a
          // step of 2 and a cost of -3, the change is 6.
          DELX0=Math.abs(MINRAT[L]*T[LN2+IS]);
          if(DELX0>MAXDELX0) {
            MAXDELX0=DELX0;
            LBEST=L;
          }
        }
      }

// ----------------------------------------------------------------------
//   RECORD PROFILE INFORMATION (HOW OFTEN METHODS ARE CHOSEN)
// ----------------------------------------------------------------------
      PCOUNT[LBEST]=PCOUNT[LBEST]+1;

//     *** CHOOSE LEAVING VARIABLES
      
      IR=IR0[LBEST];
      IS=IS0[LBEST];
      MINRATIO=MINRAT[LBEST];
      JA=JLIST[IS];
      
      // If the entering bound is not the tightest limit, a basis change happens. Otherwise control
      // goes to the bound-flip branch further down.
      if (!(TUB[JA]<(MINRATIO+TOLRAT))){
        IA=ILIST[IR];
        IRLN2=IR*LN2;
        // The leaving variable hits its upper bound. The row is rewritten in the complemented
        // variable (bound minus x), and KSIGN records the flip, so that the pivot row stays in the
        // standard sign form.
        if (T[IRLN2+IS]<0.0) {
          if (TUB[IA]>BIG1) {
            NFEAS=-1;
            T[LN2+1]=BIG1;
            if (BUGLOGIC1 || INTEG==0) {
              for (I1=1;I1<=MM;I1++) {
                Z5=BIG1;
                if (I1>=2) {
                  II=ILIST[I1];
                  Z5=TUB[II];
                }
              }
            }
            return;
          }

          T[IRLN2+1]=TUB[IA]-T[IRLN2+1];
          KSIGN[IA]=-KSIGN[IA];
          for (J=2;J<=NNFULL;J++) {
            T[IRLN2+J]=-T[IRLN2+J];
          }
        }

        if (BUGLOGIC1) {
          if (BUGTEST1>=100 || BUGTEST1<=-200) {
            if (IR>0) {
              IIR=ILIST[IR];
              if (IS>0) {
                IIS=JLIST[IS];
              }
            }
            for (I1=1;I1<=MM;I1++) {
              II=ILIST[I1];
            }
          }
        }
      
        // The expected new objective is kept so the ratio test can be checked after the pivot,
        // under rule 0.
        TEST1X0=T[LN2+1]+MAXDELX0;
        IIS=JLIST[IS];
        IIR=ILIST[IR];
        IRLN2=IR*LN2;
        TIRS=T[IRLN2+IS];
        // The pivot entry is cleared before the row list is built. This keeps the pivot row out of
        // NON0, so the row itself is not updated by the elimination and is scaled only at line
        // 590.
        T[IRLN2+IS]=0.0;

// ----------------------------------------------------------------------
//   PREPROCESS FOR MATRIX OPERATIONS
// ----------------------------------------------------------------------

        NUMNON0=0;
        ILN2=0;
        for (II=1;II<=MM;II++) {
          ILN2=ILN2+LN2;
         if (Math.abs(T[ILN2+IS])>ZEROPIV) {
            NUMNON0=NUMNON0+1;
            NON0[NUMNON0]=II;
          }
        }

// ----------------------------------------------------------------------
//   PIVOT ON ELEMENT IR-IS
// ----------------------------------------------------------------------

        for (J=1;J<=NNFULL;J++) {
          if (J!=IS) {
            TRJ=T[IRLN2+J];
            ZZ=TRJ/TIRS;
            ABSZZ=Math.abs(ZZ);
            ABSTRJ=Math.abs(TRJ);
            // Pivot-row entries below tolerance are left unchanged and no elimination is done for
            // them. This avoids spreading rounding noise, and the counters record how often this
            // happens.
            if (ABSTRJ<TOLBOD || (ABSTRJ<TOL1BOD && ABSZZ<TOL0RAT)) {
              if (BUGLOGIC1 && (ABSTRJ<=TOLBOD && ABSTRJ>PZERO)){
                NCOUNT=NCOUNT+1;
              }
              if (ABSZZ<=TOL0RAT && ABSZZ>PZERO) {
                NRATERR=NRATERR+1;
                MINRATERR=Math.max(MINRATERR,ABSZZ);
              }
            }else{
              if (BUGLOGIC1 && ABSTRJ<TOLBODZ) {
                NBODERR=NBODERR+1;
                MINBODERR=Math.min(MINBODERR,ABSTRJ);
              }

// ----------------------------------------------------------------------
//   PREPROCESS FOR MATRIX OPERATIONS
// ----------------------------------------------------------------------

              if ((NUMNON0<(MM-10))) {
                for (K=1;K<=NUMNON0;K++) {
                  II=NON0[K];
                  ILN2=II*LN2;
                  T[ILN2+J]=T[ILN2+J]-(ZZ*T[ILN2+IS]);
                }
              }else{
                ILN2=0;
                for (I1=1;I1<=MM;I1++) {
                  ILN2=ILN2+LN2;
                  T[ILN2+J]=T[ILN2+J]-(ZZ*T[ILN2+IS]);
                }
              }
              T[IRLN2+J]=ZZ;
            }
          }
        }
   
        // A variable entering or leaving again within the same run adds to RISKERR. A high count
        // can trigger a reinversion.
        if (CNGBASIS[IIS]>0) { 
          RISKERR=RISKERR+1;
        }
        if (CNGBASIS[IIR]>0) { 
          RISKERR=RISKERR+1;
        }
        CNGBASIS[IIS]=CNGBASIS[IIS]+1;
        CNGBASIS[IIR]=CNGBASIS[IIR]+1;
        LOCI[IIS]=IR;
        ILIST[IR]=IIS;
        XX=TUB[IIR];

// ----------------------------------------------------------------------
//   MOVE NONBASIC VARIABLE (ENTERING)
// ----------------------------------------------------------------------
        
        if (XX>PZERO3) {
          ILN2=0;
          for (I1=1;I1<=MM;I1++) {
            ILN2=ILN2+LN2;
             T[ILN2+IS]=-T[ILN2+IS]/TIRS;
          }
          T[IRLN2+IS]=1.0/TIRS;
          JLIST[IS]=IIR;
          LOCI[IIR]=-IS;
        }else if (XX<PZERO) {
                     
          if (IS!=NN) {
            ILN2=0;
            for (I1=1;I1<=MM;I1++) {
              ILN2=ILN2+LN2;
              T[ILN2+IS]=T[ILN2+NN];
            }
            
            JA=JLIST[NN];
            LOCI[JA]=-IS;
            JLIST[IS]=JA;
          }
          LOCI[IIR]=0;
          NN--;
        }else{
          ILN2=0;
          for (I1=1;I1<=MM;I1++) {
            ILN2=ILN2+LN2;
            X=T[ILN2+NN];
            T[ILN2+NN]=-T[ILN2+IS]/TIRS;
            T[ILN2+IS]=X;
          }
          T[IRLN2+NN]=1.0/TIRS;
          JA=JLIST[NN];
          JLIST[IS]=JA;
          LOCI[JA]=-IS;
          JLIST[NN]=IIR;
          LOCI[IIR]=-NN;
          NN--;
        }
        IPIV=IPIV+1;
        INCPIV=INCPIV+1;
        
// ------------------------------------------------------------------------
//   REINVERT MATRIX IF ALLOWED AND NECESSARY IF PIVOT LIMITS EXCEEDED
// ------------------------------------------------------------------------
        
        if (LOOP<=LIMREINVERT) {
          X=RISKERR;
          X=(X)/INCPIV;
          // Reinversion is requested when the risky pivots exceed BIGRISK, or exceed MINEXCESS
          // while making up more than MAXFRACERR of at least 11 pivots. For example, 6 risky
          // pivots out of 20 gives 0.3. IMAP must be 0.
          if ((RISKERR>BIGRISK || (RISKERR>MINEXCESS && INCPIV>10 && X>MAXFRACERR))&& IMAP==0) {
            RISKFLAG=1;
            if (BUGLOGIC1) {
            }
            return;            
          }
        }

// ----------------------------------------------------------------------
//   ESTABLISH BUGLOGIC TO CHECK EXACTNESS OF RATIO TEST
// ----------------------------------------------------------------------
        if (PRIMALRULE==0) {
          if (TEST1X0>(T[LN2+1]+TOLRHS) || TEST1X0<(T[LN2+1]-TOLRHS)) {
            TESTCOUNT=TESTCOUNT+1;
          }
        }
        // This runs only when LIMPIV is Integer.MAX_VALUE, so that IPIV wraps to zero instead of
        // overflowing, and NBIG counts the wraps.
        if (IPIV>=LIMPIV && LIMPIV==Integer.MAX_VALUE) {
          IPIV=0;
          NBIG=NBIG+1;
        }
        IR=0;
        IS=0;

// ----------------------------------------------------------------------
//   ENTERING VARIABLE MOVES TO ITS OTHER BOUND WITHOUT A BASIS CHANGE
// ----------------------------------------------------------------------
      }else{
        
        TEST1X0=Math.abs(T[LN2+IS]*MINRATIO)+T[LN2+1];

        // A bound flip negates the column and shifts each right-hand side by the bound times the
        // negated entry, with no pivot. For a bound of 4 and an entry of 2, the right-hand side
        // drops by 8.
        ZUB=TUB[JA];
        KSIGN[JA]=-KSIGN[JA];
        ILN2=0;
        for (I1=1;I1<=MM;I1++) {
          ILN2=ILN2+LN2;
          Z5=-T[ILN2+IS];
          T[ILN2+IS]=Z5;
          T[ILN2+1]=T[ILN2+1]+(ZUB*Z5);
        }      
        if (BUGLOGIC1) {
        }
        if (CNGBASIS[JA]>0) {
          RISKERR=RISKERR+1;
        }
        CNGBASIS[JA]=CNGBASIS[JA]+1;
        IPIV=IPIV+1;
        INCPIV=INCPIV+1;
   
//     REINVERT MATRIX IF ALLOWED AND NECESSARY IF PIVOT LIMITS EXCEEDED
        if (LOOP<=LIMREINVERT) {
          X=RISKERR;
          X=X/INCPIV;
          if ((RISKERR>BIGRISK || (RISKERR>MINEXCESS && INCPIV>10 && X>MAXFRACERR))&& IMAP==0) {
            RISKFLAG=1;
            if (BUGLOGIC1) {
            }
            return;
          }
        }
    
// ----------------------------------------------------------------------
//   ESTABLISH BUGLOGIC TO CHECK EXACTNESS OF RATIO TEST
// ----------------------------------------------------------------------
        if (PRIMALRULE==0) {
          if (TEST1X0>(T[LN2+1]+TOLRHS) || TEST1X0<(T[LN2+1]-TOLRHS)) {
            TESTCOUNT=TESTCOUNT+1;
          }
        }
      }
    }
    IR=0;
    IS=0;
    return;
  }

  private double PENLIM;
  private double MINBODBUG;

  private int LMAX0;
  private double SMALLVALUE;

  /**
   * Runs up to MAXDEEP dual pivots on private copies (TZ, ILISTZ, JLISTZ, KSIGNZ, LOCZ), so T and
   * the original lists stay unchanged. SUCCESS and SUCCESS1 are indexed by pivot count KPIV and
   * must hold at least MAXDEEP + 2 entries.
   */
  private void DUALBUG(int[] SUCCESS, int[] SUCCESS1) {
    // ITRICK makes it easier to break out of the one-pass trick loop.
    int ITRICK = 0, MAXDEEP = 0, IDEEP = 0;
    int IRFIRST = 0, PREGOOD = 0, IX1 = 0, IX0 = 0;
    int ROW0 = 0, J0 = 0, JXCOL1 = 0, ROW1 = 0, LNOW0 = 0;
    int BIGPRINT = 0, MK = 0, JA = 0, ISZ = 0, IRZ = 0;
    int IISZ = 0, IIRZ = 0, KPIV = 0, II = 0, J = 0;
    int IA = 0, I1 = 0, IRZLN2 = 0, ILN2 = 0;
    int LN3 = 0, LN2 = 0;
    double ABSTRJ = 0.0, ABSZZ = 0.0, TIRZS = 0.0, RHSR = 0.0;
    double RHS = 0.0, XXSAVE = 0.0, TRUEUB = 0.0, TESTPEN = 0.0;
    double FRACSAVE = 0.0, LEASTFRAC = 0.0, SMALLFRAC = 0.0;
    double XFRACD0 = 0.0, PEND = 0.0, PENU = 0.0, PENN = 0.0;
    double PENDF = 0.0, PENUF = 0.0;
    double XY = 0.0, XX = 0.0, PREVALUE = 0.0, ZZ = 0.0;
    double ZT = 0.0, TRJ = 0.0, TMAX = 0.0;
    double RHSMIN = 0.0;

    BIGPRINT = 0;
    LN2 = N2;
    LN3 = LN2 + 1;
    NFEAS = 1;
    PREGOOD = 0;
    KPIV = 0; // KPIV penalty pivots done.

    // Fill up work arrays with data for search
    MK = Math.min(MM, 150);
    for (J = 2; J <= NN; ++J)
      JLISTZ[J] = JLIST[J]; // Copy lists to preserve them for later
    for (I1 = 2; I1 <= MM; ++I1)
      ILISTZ[I1] = ILIST[I1];
    for (I1 = 1; I1 <= NUMV; ++I1) {
      KSIGNZ[I1] = KSIGN[I1];
      LOCZ[I1] = LOCI[I1];
    }
    II = 0;
    // Row I1 starts at I1*LN2, so row 0 at offset 0 is never copied here. Entry 1 of each row is
    // its rhs, and row 1 (offset LN2) holds the values whose absolute value is used in the ratios.
    for (I1 = 1; I1 <= MM; ++I1) {
      II += LN2;
      for (J = 1; J <= NN; ++J)
        TZ[II + J] = T[II + J];
    }
    // Offset LN3 is row 1, column 1. Its negation is the value recorded in PENX0 and PENZ0.
    TZ[LN3] = 0.0; // Want this to be zero always.
    PREVALUE = 0.0; // Must be zero for comparison to PEN vals below

    // Use the infeasible row with the most negative value as a pivot row.
    IRZ = IR;
    IRFIRST = IR; // Pivot this one first.
    MAXDEEP = 20; // Do at most this many pivots.

    deep_loop: for (IDEEP = 1; IDEEP <= MAXDEEP; ++IDEEP) {
      // Runs a single pass, so any "continue trick_loop" acts as a jump past the rest of the
      // selection step.
      trick_loop: for (ITRICK = 1; ITRICK <= 1; ++ITRICK) {
        if (IRFIRST == 0) { // If one was specified, don't mess with it.
          // Find the most negative rhs.
          IRZ = 0; // Infeasible row with the most negative value.
          if (ALLINT == 0)// If not all integer
            RHSMIN = -TOLRHS;
          else
            RHSMIN = -TOLRHS1;
          ILN2 = LN2;
          for (I1 = 2; I1 <= MM; ++I1) {
            ILN2 += LN2;
            RHS = TZ[ILN2 + 1]; // TZ may have changed since T.
            if (RHS < RHSMIN) {
              RHSMIN = RHS;
              IRZ = I1;
            } else if (BUGTEST1 >= 1 && RHS >= -TOLRHS && RHS < -TOLRHSZ) {
              MINRHSBUG = Math.max(Math.abs(RHS), MINRHSBUG);
              ++NRHSBUG;
            } else {
              // Otherwise check the row against its upper bound (TUB)
              IA = ILISTZ[I1];
              if (TUB[IA] < PZERO3)
                TRUEUB = 0.0;
              else
                TRUEUB = TUB[IA];
              // Measures how far the rhs is above its bound. For example, TRUEUB 3 and rhs 4.5
              // give -1.5, which competes with negative rhs values for the most violated row.
              RHS = TRUEUB - RHS;
              if (RHS < RHSMIN) {
                RHSMIN = RHS;
                IRZ = I1;
              } else if (BUGTEST1 >= 1 && RHS >= -TOLRHS && RHS < -TOLRHSZ) {
                MINRHSBUG = Math.max(Math.abs(RHS), MINRHSBUG);
                ++NRHSBUG;
              }
            }
          }

          if (IRZ == 0) {
            ISZ = -1; // Set ISZ to dummy, IRZ to no entry in row,
            continue trick_loop;
          }
          J = ILISTZ[IRZ];
          // An integer-type row (|KSIGN| 2 or 3) is not pivoted when its best violation is still
          // at least TOLRHS1. In that case the code falls through to the fractional-row search.
          if ((Math.abs(KSIGNZ[J]) == 2 || Math.abs(KSIGNZ[J]) == 3) && RHSMIN >= TOLRHS1) {
            IRZ = 0;
            ISZ = -1;
            continue trick_loop;
          }

        } else {
          IRFIRST = 0; // Only used once.
        }

        // Ratio test for the entering column
        ISZ = 0;
        TMAX = -BIGGER; // TMAX = a very low number
        IRZLN2 = IRZ * LN2;
        RHSR = TZ[IRZLN2 + 1];
        if (RHSR < 0.0) { // standard infeasibility reduction
          j_tmax1: for (J = 2; J <= NN; ++J) {
            JA = JLISTZ[J];
            if (TUB[JA] < PZERO3)
              continue j_tmax1; // Can't drop non-existent nonbasics
            XX = TZ[IRZLN2 + J];
            if (XX < -TOLPIV) {
              ZT = Math.abs(TZ[LN2 + J]) / XX;
              // Treats ratios within TOLRAT of each other as ties and breaks a tie by the most
              // negative pivot entry. For example, with TOLRAT 1e-9, ratios -2.0 and -2.0+1e-12
              // tie.
              if (ZT > TMAX - TOLRAT)
                if (ZT > TMAX + TOLRAT) {
                  TMAX = ZT;
                  ISZ = J;
                  XXSAVE = XX;
                } else if (XX < XXSAVE) {
                  ISZ = J;
                  XXSAVE = XX;
                }
            } else if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
              MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
              ++NPIVBUG;
            }
          } // End j_tmax1 (selecting z)
        } else { // Row is above its upper bound: use the complemented row
          j_tmax2: for (J = 2; J <= NN; ++J) {
            XX = -TZ[IRZLN2 + J];
            TZ[IRZLN2 + J] = XX;
            JA = JLISTZ[J];
            if (TUB[JA] < PZERO3)
              continue j_tmax2; // Can't drop non-existent nonbasics
            if (XX < -TOLPIV) {
              ZT = Math.abs(TZ[LN2 + J]) / XX;
              if (ZT > TMAX - TOLRAT)
                if (ZT > TMAX + TOLRAT) {
                  TMAX = ZT;
                  ISZ = J;
                  XXSAVE = XX;
                } else if (XX < XXSAVE) {
                  ISZ = J;
                  XXSAVE = XX;
                }
            } else if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
              MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
              ++NPIVBUG;
            }
          } // end j_tmax2
          // Complement the row's RHS against its upper bound.
          IA = ILISTZ[IRZ];
          // Flipping KSIGNZ records that the basic variable now stands for its complement against
          // TUB. The rhs becomes TRUEUB - rhs, for example 3 - 4.5 = -1.5.
          KSIGNZ[IA] = -KSIGNZ[IA];
          if (TUB[IA] < PZERO3)
            TRUEUB = 0.0;
          else
            TRUEUB = TUB[IA];
          RHSR = TRUEUB - RHSR;
          TZ[IRZLN2 + 1] = RHSR;
        } // endif standard/complemented row

        // No entering column found.
        if (ISZ == 0) {
          PENX0[KPIV + 1] = BIG;
          // Counts a failure against pivot depth KPIV+1. If the previous pivot had been counted as
          // a success, that count is taken back.
          SUCCESS[KPIV + 1] += 1; // Note this is the NEXT K value!
          if (PREGOOD == 1)
            --(SUCCESS[KPIV]); // Since this clearly was NOT a success!
          continue trick_loop;
        }
        if (TZ[LN2 + ISZ] < NZERO && BUGTEST1 >= 1) {
        }

        // Check for PENLIM for the point just generated
        if (X0MEET > -BIG2 && BUGTEST > 100) {
          // Predicts the value after pivoting, from the current value plus TMAX times the rhs. If
          // it already exceeds PENLIM, the pivot is recorded without being performed.
          TESTPEN = -TZ[LN3] + TMAX * RHSR;
          if (TESTPEN > PENLIM) {
            ++KPIV;
            PENX0[KPIV] = TESTPEN;
            ++(SUCCESS[KPIV]);
            // The last one was NOT successful.
            if (PREGOOD == 1)
              --(SUCCESS[KPIV - 1]);
            ISZ = 0;
            continue trick_loop; // With no pivot, might as well go home.
          }
        }
      } // end trick_loop

      if (BUGTEST >= 4) {
        if (BUGTEST >= 3) {
        }

        if (IRZ > 0) {
          IIRZ = ILISTZ[IRZ];
          if (ISZ > 0) {
            IISZ = JLISTZ[ISZ];
          }
        }
        for (I1 = 1; I1 <= MK; ++I1) {
          II = ILISTZ[I1];
        }
      }

      if (BUGTEST >= 2) {
        if (BUGTEST >= 3) {
        }

        if (IRZ > 0) {
          II = IRZ * LN2;
          IIRZ = ILISTZ[IRZ];
          if (ISZ > 0)
            IISZ = JLISTZ[ISZ];
        }
      }

      // Stop when there is no pivot or after ten penalty pivots.
      if (ISZ == 0 || KPIV == 10)
        break deep_loop;

      // Reached only when no infeasible row was chosen but ISZ > 0. This happens after a PENLIM
      // record or when a fractional-row path exists.
      if (IRZ == 0) {
        // No infeasible row: pick the row with the most fractional X.
        LEASTFRAC = 0.0;
        for_LNOW0: for (LNOW0 = 1; LNOW0 <= LMAX0; ++LNOW0) {
          // Pick out the row with the most fractional X
          J0 = ID[LNOW0];
          ROW0 = LOCZ[J0];
          if (ROW0 > 0) {
            RHS = TZ[LN2 * ROW0 + 1];
            // Adding TOLINT before truncating keeps a value like 2.9999999 from being read as
            // fraction 0.9999999. Truncation moves toward zero, so a negative rhs gives a negative
            // XFRACD0.
            IX0 = (int) (RHS + TOLINT);
            XFRACD0 = RHS - IX0;
            SMALLFRAC = Math.min(XFRACD0, 1.0 - XFRACD0);
            if (SMALLFRAC < TOLINT)
              continue for_LNOW0;
            if (NEWSORT) {
              // With NEWSORT, the fractionality is scaled by range size. For example, PUB-PLB 10
              // and TUB 6 give XX (10+6)/2 = 8, so 0.4 becomes 0.05. A range under about 1 leaves
              // the value unscaled.
              XX = Math.min(PUB[J0] - PLB[J0], 20.0);
              XY = Math.min(TUB[J0], 20.0);
              if (XX < 1.0 + TOLINT)
                XX = 1.0;
              else
                XX = (XX + XY) / 2.0;
              SMALLFRAC = SMALLFRAC / XX;
            } // Fraction of integer and average of range and term bound
            if (SMALLFRAC > LEASTFRAC) {
              FRACSAVE = XFRACD0; // Fraction that must change
              IRZ = ROW0;
              LEASTFRAC = SMALLFRAC;
            }
          }
        }

        // Also consider the row of the last pivot.
        if (Math.abs(KSIGNZ[JXCOL1]) == 2) {
          RHS = TZ[LN2 * ROW1 + 1];
          IX0 = (int) (RHS + TOLINT);
          XFRACD0 = RHS - IX0;
          SMALLFRAC = Math.min(XFRACD0, 1.0 - XFRACD0);
          if (SMALLFRAC > TOLINT) {
            if (NEWSORT) {
              J0 = ILISTZ[ROW1];
              XX = Math.min(PUB[J0] - PLB[J0], 20.0);
              XY = Math.min(TUB[J0], 20.0);
              if (XX < 1.0 + TOLINT)
                XX = 1.0;
              else
                XX = (XX + XY) / 2.0;
              SMALLFRAC = SMALLFRAC / XX;
            } // Fraction of integer divided by average range an term bound
            if (SMALLFRAC > LEASTFRAC) {
              FRACSAVE = XFRACD0; // Fraction that must change
              IRZ = ROW1;
              LEASTFRAC = SMALLFRAC;
            }
          }
        }

        // No fractional row found.
        if (IRZ == 0)
          break deep_loop;

        // Ratio tests for the up and down penalties of row IRZ.
        PENU = BIG;
        PEND = BIG;
        ILN2 = IRZ * LN2;
        if (CUTPEN == 0) {
          // Normal ratio with no chi-fraction
          j_pen: for (JJ = 2; JJ <= NN; ++JJ) {
            JA = JLISTZ[JJ];
            // If a free don't need ratio
            if (TUB[JA] > PZERO3) {
              XX = TZ[ILN2 + JJ];
              if (XX < -TOLPIV) {
                ZT = -Math.abs(TZ[LN2 + JJ]) / XX;
                if (ZT < PENU)
                  PENU = ZT;
              } else if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
                MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
                ++NPIVBUG;
              } else if (XX > TOLPIV) {
                ZT = Math.abs(TZ[LN2 + JJ]) / XX;
                if (ZT < PEND)
                  PEND = ZT;
              } else if (BUGTEST1 >= 1 && XX > TOLPIVZ) {
                MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
                ++NPIVBUG;
              }
            }
          }
        } else {
          // Integer columns use the fractional part of their entries.
          RHS = FRACSAVE - 1.0;

          j_pen2: for (JJ = 2; JJ <= NN; ++JJ) {
            JA = JLISTZ[JJ];
            // If a free don't need ratio
            if (TUB[JA] > PZERO3) {
              XX = TZ[ILN2 + JJ];
              // Translate chi-grade to appropriate fraction change
              if (Math.abs(KSIGNZ[JA]) == 2 || Math.abs(KSIGNZ[JA]) == 3) {
                // Shifts a negative entry into the nonnegative range before taking its fractional
                // part. For example, -1.3 plus 3 gives 1.7, whose fraction is 0.7.
                if (XX < 0.0) {
                  IX1 = (int) (Math.abs(XX) + 2.0);
                  XX = XX + IX1;
                }
                IX1 = (int) (XX + 1.0 - TOLINT1);
                XX = XX - IX1;
                if (XX > RHS) {
                  if (XX < -TOLINT1) {
                    ZT = -Math.abs(TZ[LN2 + JJ]) / XX;
                    if (ZT < PENU)
                      PENU = ZT;
                  } else if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
                    MININTBUG = Math.max(Math.abs(XX), MININTBUG);
                    ++NINTBUG;
                  }
                } else {
                  // In this branch XX is at most FRACSAVE-1, so 1+XX is at most FRACSAVE. This
                  // stays positive for fractions above TOLINT1.
                  XX = 1.0 + XX;
                  ZT = Math.abs(TZ[LN2 + JJ]) / XX;
                  if (ZT < PEND)
                    PEND = ZT;
                }
              } else {
                if (XX < -TOLPIV) {
                  ZT = -Math.abs(TZ[LN2 + JJ]) / XX;
                  if (ZT < PENU)
                    PENU = ZT;
                } else if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
                  MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
                  ++NPIVBUG;
                } else if (XX > TOLPIV) {
                  ZT = Math.abs(TZ[LN2 + JJ]) / XX;
                  if (ZT < PEND)
                    PEND = ZT;
                } else if (BUGTEST1 >= 1 && XX > TOLPIVZ) {
                  MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
                  ++NPIVBUG;
                }
              }
            } // end of not a free variable ratio test
          } // end of for j_pen2 (looking at all the nonfreevars)
        } // end of else NOT old logic
        // BIG marks that no column bounded that direction. Otherwise the rate is scaled by the
        // distance to the next integer, for example fraction 0.3 gives PENU*0.7 up and PEND*0.3
        // down.
        if (PENU > BIG1)
          PENUF = BIG;
        else
          PENUF = PENU * (1.0 - FRACSAVE);
        if (PEND > BIG1)
          PENDF = BIG;
        else
          PENDF = PEND * FRACSAVE;
        PENN = Math.min(PENUF, PENDF);

        if (PENN > BIG2)
          PENZ0[KPIV] = BIG;
        else
          PENZ0[KPIV] = -TZ[LN3] + PENN; // Objective ONLY.

        // Records in SUCCESS1 whether the bound from this branching penalty beats the last pivot
        // value.
        if (PENZ0[KPIV] - PREVALUE > SMALLVALUE)
          ++(SUCCESS1[KPIV]);

        break deep_loop;
      }

      // Make a pivot!
      IISZ = JLISTZ[ISZ];
      IIRZ = ILISTZ[IRZ];
      ROW1 = IRZ;
      JXCOL1 = IISZ;
      IRZLN2 = IRZ * LN2;
      TIRZS = TZ[IRZLN2 + ISZ];

      // Update columns J != ISZ.
      j_reduce: for (J = 1; J <= NN; ++J) {
        if (J == ISZ)
          continue j_reduce;
        // Calculate the factor that is used when appropriate.
        TRJ = TZ[IRZLN2 + J];
        ZZ = TRJ / TIRZS;
        ABSZZ = Math.abs(ZZ);
        ABSTRJ = Math.abs(TRJ);
        // Skips columns whose row entry is negligible, either absolutely or as a small entry with
        // a tiny ratio. Skipping them saves the column update.
        if (ABSTRJ < TOLBOD || ABSTRJ < TOL1BOD && ABSZZ < TOL0RAT)
          continue j_reduce;
        if (BUGTEST1 >= 1 && ABSTRJ < TOLBODZ) {
          ++NBODBUG;
          MINBODBUG = Math.max(MINBODBUG, ABSTRJ);
          if (BUGTEST1 >= 4) {
          }
        }

        ILN2 = 0;
        for (I1 = 1; I1 <= MM; ++I1) {
          ILN2 += LN2;
          // Standard pivot update, applied before the pivot column is rescaled below so that it
          // uses the old pivot-column values.
          TZ[ILN2 + J] = TZ[ILN2 + J] - ZZ * TZ[ILN2 + ISZ];
        }
        TZ[IRZLN2 + J] = ZZ;
      } // end for j_reduce (updating row entries to reduced costs)

      // Update the pivot column.
      ILN2 = 0;
      for (I1 = 1; I1 <= MM; ++I1) {
        ILN2 += LN2;
        // Must follow the column loop, since that loop reads the unscaled pivot column.
        TZ[ILN2 + ISZ] = -TZ[ILN2 + ISZ] / TIRZS;
      }

      // Set the pivot element and swap the row and column lists.
      TZ[IRZLN2 + ISZ] = 1.0 / TIRZS;
      ILISTZ[IRZ] = IISZ;
      JLISTZ[ISZ] = IIRZ;

      // Adjust the locator basis vectors identifying the basis
      LOCZ[IISZ] = IRZ;
      // A positive LOCZ gives the basic row of a variable, and a negative one gives its nonbasic
      // column.
      LOCZ[IIRZ] = -ISZ;

      ++KPIV;
      PENX0[KPIV] = -TZ[LN3];
      // Count a success when the value improved on the previous pivot.
      if (PENX0[KPIV] - PREVALUE > SMALLVALUE) {
        ++(SUCCESS[KPIV]);
        // The last one was successful too, loses
        if (PREGOOD == 1)
          --(SUCCESS[KPIV - 1]);
        PREGOOD = 1;
      } else {
        PREGOOD = 0;
      }
      PREVALUE = PENX0[KPIV];
    } // end deep_loop
  }

  private boolean SCRATCHOPT;
  private boolean STORELP;
  private double PZERO2;
  private double SMALLTOL;
  private double MAXFRACERR0;
  private double ZEROINVERT;
  private int PARAMSET;
  private int GSAFECOUNT;
  private boolean ErrorPrint = false;
  // WEAKTOLINT = TRUE LOOSENS TOLINT AND TOLINT1 IN THE ORIGINAL PARAMETER SETTINGS
  private boolean WEAKTOLINT = false; // Normally false.
  private boolean AnyPrint = false;
  // create a few place to turn on/off debug info
  private boolean SafePrint = false; // general debug info.
  /** Controls NewInvert2 printout */
  private boolean InvertPrint = false;

  /** ReInvert and repair process */

  private void NewInvert2() {
    int J = 0;
    int II = 0;
    int I1 = 0;
    int ILN2 = 0;
    int LN2 = 0;
    int LN3 = 0;
    int MAXTIE = 0, TIEBEST = 0, TIELAST = 0, KK = 0, MAXNUM0 = 0, NUM0 = 0;
    int KMAX = 0, KLAST = 0, KFIRST = 0, END1 = 0, END2 = 0, IL = 0, JL = 0, ILSAVE = 0, JLSAVE = 0;
    int INVPIVOTS = 0, III = 0;
    int ENDPIV = 0, INVERTPIV = 0;
    int VARIANT = 0;
    int SOLVETRY = 0;
    int NEWPIV = 0, CLEANUP = 0;
    int ZEROCOUNT = 0, SAFECOUNT = 0;
    int LIMCLEANUP = 0, NUMCLEANUP = 0;
    int IRLN2 = 0;
    boolean PASS, FINALSOLVE;
    double X = 0.0, XMAX = 0.0, XX = 0.0, ZMIN = 0.0;
    double CLEANUPFRAC = 0.0;
    double HOLD;

    // At most LIMTIE tied candidates are kept. MAXTIE (8 below) stays under this, so TIESAVE
    // indices 1..MAXTIE always fit.
    final int LIMTIE = 30;
    int[] TIESAVE = new int[LIMTIE + 1];

    NUMCLEANUP = 0;
    LIMCLEANUP = 4;
    SAFECOUNT = GSAFECOUNT;
    PASS = false;
    FINALSOLVE = false;
    NotInReinvert = false;
    // A call made with RISKFLAG clear and NFEAS positive already counts as the final solve, so
    // tolerances are tightened before the rebuild starts.
    if ((RISKFLAG == 0) && (NFEAS > 0)) {
      FINALSOLVE = true;
      if (SafePrint) {
        System.out.println();
        System.out.println();
        System.out.println();
        System.out.print("**** NewInvert2 CALLED FOR RISKFLAG == 0: CALL WRAPUP ****");
        System.out.println("  IPIV = " + IPIV);
        PASS = AnyPrint;
        AnyPrint = true;
        Wrapup();
        AnyPrint = PASS;
      }
      // This block is repeated as it stands near the end of the loop. Keep both copies the same
      // when either one changes.
      TOLCOST = pow(10.0, -8.0);
      // PARAMSET stops at 4, so TOLRHS never drops below 1e-11. Each later call stays at the
      // tightest set.
      if (PARAMSET < 4) PARAMSET++;
      if (PARAMSET == 0) {
        if (SafePrint) System.out.println(" * USE ORIGINAL PARAMETERS1 SETTINGS *");
        TOLCOST = 5.0 * pow(10.0, -8.0);
        TOLRHS = 5e-8;
        TOLRHSZ = .001 * TOLRHS;
        TOLINT = 5e-7;
        TOLINT1 = 5e-6;
        if (WEAKTOLINT) {
          TOLINT = 5e-6;
          TOLINT1 = 10.0 * TOLINT;
        }
        TOLRHS1 = TOLINT1;
        TOLBOD = 5e-9;
        ZEROINVERT = TOLBOD;
        TOLBODZ = 1000.0 * TOLBOD;
        TOL1BOD = 10.0 * TOLBOD;
        TOL0RAT = .0001 * TOLBOD;
        TOLPIV = 5e-9;
        TOLPIVZ = .001 * TOLPIV;
        ZEROPIV = 1e-10;
        // With TOLBOD = 5e-9, TOLRAT = 1e-9 and TOL0RAT = 5e-13.
        TOLRAT = TOLBOD / 5;
        SMALLTOL = TOLPIV / 10.0;
      } else {
        if (PARAMSET == 1) {
          // Each step down tightens TOLRHS tenfold. The other tolerances follow from it: at
          // PARAMSET 2, TOLRHS = 1e-9, TOLINT = 1e-8, TOLBOD = 1e-10 and ZEROINVERT = 1e-11.
          TOLRHS = pow(10.0, -8.0);
        } else if (PARAMSET == 2) {
          TOLRHS = pow(10.0, -9.0);
        } else if (PARAMSET == 3) {
          TOLRHS = pow(10.0, -10.0);
        } else if (PARAMSET == 4) {
          TOLRHS = pow(10.0, -11.0);
        }
        TOLCOST = pow(10.0, -8.0);
        TOLRHSZ = .001 * TOLRHS;
        TOLINT = 10.0 * TOLRHS;
        TOLINT1 = TOLINT;
        if (CONSISTENT) TOLINT1 = 10.0 * TOLINT;
        TOLRHS1 = TOLINT1;
        TOLBOD = .1 * TOLRHS;
        ZEROINVERT = .1 * TOLBOD;
        if (CONSISTENT) ZEROINVERT = TOLBOD;
        TOLBODZ = 1000.0 * TOLBOD;
        TOL1BOD = 10.0 * TOLBOD;
        TOL0RAT = .0001 * TOLBOD;
        TOLPIV = TOLBOD;
        TOLPIVZ = .001 * TOLPIV;
        ZEROPIV = TOLPIVZ;
        TOLRAT = TOLBOD / 5;
        SMALLTOL = TOLBOD / 10.0;
        // PZERO is capped by TOL0RAT, so it never exceeds 1e-4 * TOLBOD. At PARAMSET 4 that gives
        // 1e-16 against 1e-16.
        PZERO = pow(10.0, -16.0);
        PZERO = min(PZERO, TOL0RAT);
        NZERO = -PZERO;
        PZERO2 = 2 * PZERO;
        PZERO3 = 3 * PZERO;
      }
      // The cost tolerance is never looser than TOLRHS. In practice it stays 1e-8, because TOLRHS
      // is at most 1e-8.
      TOLCOST = max(TOLCOST, TOLRHS);
      OrigTOLBOD = TOLBOD;
      if (SafePrint) {
        System.out.println();
        System.out.print("*** NEWINVERT2: SPECIAL TIGHTENING TOLRHS & TOLBOD ***");
        System.out.println("  IPIV = " + IPIV);
        System.out.print("      SOLVETRY= " + SOLVETRY);
        System.out.println("   RISKERR = " + RISKERR);
        System.out.println();
        System.out.println("         *** NEW PARAMSET = " + PARAMSET);
        System.out.print("      KEY PARAMETERS UPDATE");
        System.out.print("   TABUMULT = " + TABUMULT);
        System.out.println("   TABUTENURE = " + TABUTENURE);
        System.out.println();
        System.out.print("    TOLRHS = " + TOLRHS);
        System.out.println("       TOLBOD = " + TOLBOD);
        System.out.print("ZEROINVERT = " + ZEROINVERT);
        System.out.println("      ZEROPIV = " + ZEROPIV);
        System.out.print(" TOLRHS1 = " + TOLRHS1);
        System.out.println("  TOLINT = " + TOLINT);
        System.out.print(" TOLPIV = " + TOLPIV);
        System.out.println("  TOLRAT = " + TOLRAT);
        System.out.println();
      }
    }
    VARIANT = 0;
    LN2 = N2;
    LN3 = LN2 + 1;
    BIGRISK = BIGRISK0;
    SMALLRISK = SMALLRISK0;
    MAXFRACERR = MAXFRACERR0;
    // SOLVETRY counts attempts in this call. The outer loop stops after 500 of them, even if no
    // attempt has succeeded.
    NUMINVERT++;
    SOLVETRY = 1;
    DO:
    do {
      // From the third attempt on, INMAP is reset to IMAP, so a retry does not repeat the same
      // remap choice.
      if (SOLVETRY >= 3) INMAP = IMAP;
      if (SOLVETRY > 1) REDOVERT++;
      NCOUNT = 0;
      IRSAVE = 0;
      IR = 0;
      IS = 0;
      END1 = 0;
      END2 = 0;
      // The first assignment is overwritten at once. Only TRACKPIV = IPIV takes effect.
      TRACKPIV = IPIV - TRACKPIV;
      TRACKPIV = IPIV;
      RISKFLAG = 0;
      CNGBASIS[NUMV + 1] = 0;
      // Both branches do the same thing: they take KSIGNZ/LOCZ from the current basis as the
      // target to rebuild toward, and clear the per-variable CNGBASIS and TABU marks.
      if (INMAP > 1) {
        for (J = 1; J <= NUMV; J++) {
          CNGBASIS[J] = 0;
          TABU[J] = 0;
          KSIGNZ[J] = KSIGN[J];
          LOCZ[J] = LOCI[J];
        }
      } else {
        for (J = 1; J <= NUMV; J++) {
          CNGBASIS[J] = 0;
          TABU[J] = 0;
          KSIGNZ[J] = KSIGN[J];
          LOCZ[J] = LOCI[J];
        }
      }
      // The map is rebuilt first: INMAP 0 means Reset or NewReMap (depending on NUMTARGET), 1
      // means NewReMap and anything else means LP_REOPT. LOCI, ILIST and JLIST must agree with T
      // before pivoting starts.
      if (INMAP == 0) {
        NORIG++;
        if (NUMTARGET == 0) {
          if (InvertPrint) {
            System.out.print("NewInvert2 TABU (1A) CALL RESET: SOLVETRY = " + SOLVETRY);
            System.out.println("   NORIG = " + NORIG);
          }
          Reset();
        } else {
          if (InvertPrint) {
            System.out.print("NewInvert2 TABU (1B) CALL NEWREMAP: SOLVETRY = " + SOLVETRY);
            System.out.println("   NORIG = " + NORIG);
          }
          IDUFEAS = -1;
          NewReMap();
        }
      } else if (INMAP == 1) {
        NORIG++;
        if (InvertPrint) {
          System.out.print("NewInvert2 TABU (1C) CALL NEWREMAP: SOLVETRY = " + SOLVETRY);
          System.out.println("   NORIG = " + NORIG);
        }
        NewReMap();
      } else {
        NREOPT++;
        if (InvertPrint) {
          System.out.print("NewInvert2 TABU (1D) CALL NEWREMAP: SOLVETRY = " + SOLVETRY);
          System.out.println("   NREOPT = " + NREOPT);
        }
        LP_REOPT();
      }
      /* we have remapped. */

      for (J = 1; J <= NUMV; J++) {
        JJ = LOCI[J];
        if (JJ < 0) {
          // J is nonbasic.
          JJ = -JJ;
          if (J != JLIST[JJ]) {
            if (SafePrint) {
              System.out.println("   *** NEWINVERT2 ERROR: J != JLIST[JJ] FOR COL VBL X[J]");
            }
            NotInReinvert = true;
            return;
          }
        } else if (JJ > 0) {
          // J is basic
          if (J != ILIST[JJ]) {
            if (SafePrint) {
              System.out.println("   *** NEWINVERT2 ERROR: J != ILIST[JJ] FOR ROW VBL X[J]");
            }
            NotInReinvert = true;
            return;
          }
        }
      } /* for J */
      if (InvertPrint) {
        System.out.print("NewInvert2 TABU (2): NO ERRORS DETECTED: SOLVETRY = " + SOLVETRY);
        System.out.println("   VARIANT = " + VARIANT);
      }
      // VARIANT is set to 0 above and never changed in this method, so the VARIANT 1 and 2
      // branches do not run here.
      if (VARIANT == 1)
      {
        // * FLIP ALL NONBASICS BACK TO AT LOWER BOUND *
        for (JJ = 2; JJ <= NN; JJ++) {
          J = JLIST[JJ];
          if ((KSIGN[J] != KSIGNZ[J]) && (TUB[J] < PZERO3)) {
            KSIGNZ[J] = KSIGN[J];
          }
          if (KSIGN[J] != KSIGNZ[J]) {
            ILN2 = 0;
            X = TUB[J];
            for (II = 1; II <= MM; II++) {
              ILN2 += LN2;
              XX = -T[ILN2 + JJ];
              T[ILN2 + JJ] = XX;
              HOLD = T[ILN2 + 1];
              T[ILN2 + 1] = HOLD + X * XX;
            }
            KSIGN[J] = -KSIGN[J];
          }
        }
        ILN2 = LN2;
        for (II = 2; II <= MM; II++) {
          ILN2 += LN2;
          I1 = ILIST[II];
          if ((KSIGN[I1] != KSIGNZ[I1]) && (TUB[I1] < PZERO3)) {
            KSIGNZ[I1] = KSIGN[I1];
          }
          if (KSIGN[I1] != KSIGNZ[I1]) {
            for (JJ = 2; JJ <= NN; JJ++) {
              T[ILN2 + JJ] = -T[ILN2 + JJ];
            }
            T[ILN2 + 1] = TUB[I1] - T[ILN2 + 1];
            KSIGN[I1] = -KSIGN[I1];
          }
        }
        for (J = 1; J <= NUMV; J++) {
        }
      }
  
      // Nonbasic columns whose target is basic are queued in JLISTZ. Columns that stay nonbasic
      // but have the wrong bound sign are flipped: the column is negated and the right-hand side
      // is shifted by TUB times the column entry.
      for (JJ = 2; JJ <= NN; JJ++) {
        J = JLIST[JJ];
        if (LOCZ[J] > 0) {
          END1++;
          JLISTZ[END1] = J;
        } else if (KSIGNZ[J] != KSIGN[J]) {
          ILN2 = 0;
          XX = TUB[J];
          for (II = 1; II <= MM; II++) {
            ILN2 += LN2;
            X = -T[ILN2 + JJ];
            T[ILN2 + JJ] = X;
            HOLD = T[ILN2 + 1];
            T[ILN2 + 1] = HOLD + X * XX;
          }
          KSIGN[J] = -KSIGN[J];
        }
      }
      ILN2 = LN2;
      // Basic rows whose target is nonbasic are queued in ILISTZ. A row whose sign differs is
      // complemented: every entry is negated and the rhs becomes TUB - rhs. When TUB < PZERO3 the
      // variable is effectively fixed, so the target sign is simply taken over instead of
      // flipping.
      for (II = 2; II <= MM; II++) {
        ILN2 += LN2;
        I1 = ILIST[II];
        if (LOCZ[I1] <= 0) {
          END2++;
          ILISTZ[END2] = I1;
        }
        if ((KSIGN[I1] != KSIGNZ[I1]) && (TUB[I1] < PZERO3)) {
          KSIGNZ[I1] = KSIGN[I1];
        }
        if (KSIGN[I1] != KSIGNZ[I1]) {
          for (JJ = 2; JJ <= NN; JJ++) {
            T[ILN2 + JJ] = -T[ILN2 + JJ];
          }
          T[ILN2 + 1] = TUB[I1] - T[ILN2 + 1];
          KSIGN[I1] = -KSIGN[I1];
        }
      }
      // Each pivot swaps one entering column for one leaving row, so END1 and END2 must be equal.
      // The loop below uses END1 for both lists, and mismatched counts are only reported.
      if ((END1 != END2) && ErrorPrint) {
        System.out.println();
        System.out.print(" *#*# NEWINVERT2C ERROR: END1 != END2");
        System.out.print("    END1 = " + END1);
        System.out.println("   END2 = " + END2);
        System.out.println("   IPIV = " + IPIV);
        System.out.println();
      }
      /*
       * IDENTIFY PIVOT ELEMENTS TO FILL BASIS.
       */
      INVPIVOTS = END1;
      // The candidate window holds KMAX = 9 entries, and ties are capped at MAXTIE = 8. The window
      // slides cyclically through the queue from one pivot to the next.
      KMAX = 8 + 1;
      MAXTIE = KMAX - 1;
      KLAST = 0;
      III = 1;
      DO2:
      do {
        if (III > INVPIVOTS) break DO2;
        KMAX = min(KMAX, END1);
        MAXNUM0 = -1;
        KFIRST = KLAST + 1;
        // Once the window runs past END1 it starts again at 1. When the whole queue fits in the
        // window, every entry is scanned.
        if (KFIRST > END1) KFIRST = 1;
        KLAST = KFIRST + KMAX - 1;
        if (KMAX >= END1) {
          KFIRST = 1;
          KLAST = END1;
        }
        // The scan runs along whichever dimension is smaller: rows when M <= N, columns otherwise.
        // The candidate with the most near-zero entries (below ZEROINVERT) among the queued lines
        // is preferred, to limit fill-in.
        if (M <= N) {
          // Wrap-around case: the tail of the queue is scanned here, then KLAST is set so the next
          // loop covers the rest from index 1. For example, with KMAX 9, KFIRST 7 and END1 10,
          // entries 7..10 are scanned here and 1..5 below.
          if (KLAST > END1) {
            for (IL = KFIRST; IL <= END1; IL++) {
              NUM0 = 0;
              I1 = ILISTZ[IL];
              /*  fr LOCI[] */
              II = LOCI[I1];
              ILN2 = II * LN2;
              for (JL = 1; JL <= END1; JL++) {
                J = JLISTZ[JL];
                /*  fr LOCI[] */
                JJ = -LOCI[J];
                X = abs(T[ILN2 + JJ]);
                if (X < ZEROINVERT) NUM0++;
              }
              if (NUM0 > MAXNUM0) {
                MAXNUM0 = NUM0;
                TIELAST = 1;
                TIESAVE[TIELAST] = IL;
              } else if (NUM0 == MAXNUM0) if (TIELAST < MAXTIE) {
                TIELAST++;
                TIESAVE[TIELAST] = IL;
              }
            }
            KLAST = KMAX - (KFIRST + 1 - END1);
            KFIRST = 1;
          }
          for (IL = KFIRST; IL <= KLAST; IL++) {
            NUM0 = 0;
            /*  fr ILISTZ[] */
            I1 = ILISTZ[IL];
            /*  fr LOCI[] */
            II = LOCI[I1];
            ILN2 = II * LN2;
            for (JL = 1; JL <= END1; JL++) {
              /*  fr JLISTZ[] */
              J = JLISTZ[JL];
              /*  fr LOCI[] */
              JJ = -LOCI[J];
              X = abs(T[ILN2 + JJ]);
              if (X < ZEROINVERT) NUM0++;
            }
            if (NUM0 > MAXNUM0) {
              MAXNUM0 = NUM0;
              TIELAST = 1;
              TIESAVE[TIELAST] = IL;
            } else if (NUM0 == MAXNUM0) if (TIELAST < MAXTIE) {
              TIELAST++;
              TIESAVE[TIELAST] = IL;
            }
          }
          // A tie is broken by counting near-zero entries across the whole row or column, not just
          // the queued part. On an equal count the first candidate is kept.
          if (TIELAST == 1) {
            TIEBEST = 1;
          } else {
            MAXNUM0 = -1;
            for (KK = 1; KK <= TIELAST; KK++) {
              NUM0 = 0;
              IL = TIESAVE[KK];
              /*  fr ILISTZ[] */
              I1 = ILISTZ[IL];
              /*  fr LOCI[] */
              II = LOCI[I1];
              ILN2 = II * LN2;
              for (JJ = 2; JJ <= NN; JJ++) {
                X = abs(T[ILN2 + JJ]);
                if (X < ZEROINVERT) NUM0++;
              }
              if (NUM0 <= MAXNUM0) continue;
              /* We have a new maximum: */
              TIEBEST = KK;
              MAXNUM0 = NUM0;
            }
          }
          ILSAVE = TIESAVE[TIEBEST];
          /*  fr ILISTZ[] */
          I1 = ILISTZ[ILSAVE];
          /*  fr LOCI[] */
          IR = LOCI[I1];
          IS = 0;
          // The pivot is the largest entry in the chosen line, and it must exceed ZEROINVERT. If
          // no entry does, the pivot loop ends and the remaining queued variables stay where they
          // are.
          XMAX = ZEROINVERT;
          IRLN2 = IR * LN2;
          for (JL = 1; JL <= END1; JL++) {
            J = JLISTZ[JL];
            /*  fr LOCI[] */
            JJ = -LOCI[J];
            X = abs(T[IRLN2 + JJ]);
            if (X <= XMAX) continue;
            JLSAVE = JL;
            IS = JJ;
            XMAX = X;
          }
          if (IS == 0) {
            break DO2;
          }
        } else {
          if (KLAST > END1) {
            for (JL = KFIRST; JL <= END1; JL++) {
              NUM0 = 0;
              /*  fr JLISTZ[] */
              J = JLISTZ[JL];
              /*  fr LOCI[] */
              JJ = -LOCI[J];
              for (IL = 1; IL <= END1; IL++) {
                /*  fr ILISTZ[] */
                I1 = ILISTZ[IL];
                /*  fr LOCI[] */
                II = LOCI[I1];
                X = abs(T[II * LN2 + JJ]);
                if (X < ZEROINVERT) NUM0++;
              }
              if (NUM0 > MAXNUM0) {
                MAXNUM0 = NUM0;
                TIELAST = 1;
                TIESAVE[TIELAST] = JL;
              } else if (NUM0 == MAXNUM0) if (TIELAST < MAXTIE) {
                TIELAST++;
                TIESAVE[TIELAST] = JL;
              }
            }
            KLAST = KMAX - (KFIRST + 1 - END1);
            KFIRST = 1;
          }
          for (JL = KFIRST; JL <= KLAST; JL++) {
            NUM0 = 0;
            /*  fr JLISTZ[] */
            J = JLISTZ[JL];
            /*  fr LOCI[] */
            JJ = -LOCI[J];
            for (IL = 1; IL <= END1; IL++) {
              /*  fr ILISTZ[] */
              I1 = ILISTZ[IL];
              /*  fr LOCI[] */
              II = LOCI[I1];
              X = abs(T[II * LN2 + JJ]);
              if (X < ZEROINVERT) NUM0++;
            }
            if (NUM0 > MAXNUM0) {
              MAXNUM0 = NUM0;
              TIELAST = 1;
              TIESAVE[TIELAST] = JL;
            } else if (NUM0 == MAXNUM0) if (TIELAST < MAXTIE) {
              TIELAST++;
              TIESAVE[TIELAST] = JL;
            }
          }
          if (TIELAST == 1) {
            TIEBEST = 1;
          } else {
            MAXNUM0 = -1;
            for (KK = 1; KK <= TIELAST; KK++) {
              NUM0 = 0;
              JL = TIESAVE[KK];
              /*  fr JLISTZ[] */
              J = JLISTZ[JL];
              /*  fr LOCI[] */
              JJ = -LOCI[J];
              ILN2 = LN2;
              for (II = 2; II <= MM; II++) {
                ILN2 += LN2;
                X = abs(T[ILN2 + JJ]);
                if (X < ZEROINVERT) NUM0++;
              }
              if (NUM0 <= MAXNUM0) continue;
              /* We have a new maximum: */
              TIEBEST = KK;
              MAXNUM0 = NUM0;
            }
          }
          JLSAVE = TIESAVE[TIEBEST];
          /*  fr JLISTZ[] */
          J = JLISTZ[JLSAVE];
          IS = -LOCI[J];
          IR = 0;
          XMAX = ZEROINVERT;
          for (IL = 1; IL <= END1; IL++) {
            /*  fr ILISTZ[] */
            I1 = ILISTZ[IL];
            /*  fr LOCI[] */
            II = LOCI[I1];
            X = abs(T[II * LN2 + IS]);
            if (X <= XMAX) continue;
            ILSAVE = IL;
            IR = II;
            XMAX = X;
          }
          if (IR == 0) {
            break DO2;
          }
        }
        // Pivot() may change IR, so it is saved first and restored afterwards. The ILIST[IR]
        // lookup below needs the row that was just pivoted.
        IRSAVE = IR;
        Pivot();
        IR = IRSAVE;
        /*  fr JLISTZ[] */
  
        J = JLISTZ[JLSAVE];
  
        I1 = ILIST[IR];
        if (VARIANT == 0) {
          /* Converting all x[] to be positive in the rhs. */
          if ((KSIGNZ[J] != KSIGN[J]) && (TUB[J] < PZERO3)) KSIGNZ[J] = KSIGN[J];
          if (KSIGNZ[J] != KSIGN[J]) {
            KSIGN[J] = -KSIGN[J];
            IRLN2 = IR * LN2;
            T[IRLN2 + 1] = TUB[J] - T[IRLN2 + 1];
            for (JJ = 2; JJ <= NN; JJ++) {
              T[IRLN2 + JJ] = -T[IRLN2 + JJ];
            }
          }
        }
  
        /* Having dealt with lower-bound sign and upper-bound sign. */
        IR = 0;
        IS = 0;
        // The used entries are removed by moving the last element of each queue into their place.
        // Queue order is therefore not kept.
        JLISTZ[JLSAVE] = JLISTZ[END1];
        ILISTZ[ILSAVE] = ILISTZ[END2];
        END1--;
        END2--;
        III++;
      } while (true);
      if (VARIANT == 2) {
        for (J = 1; J <= NUMV; J++) {
          II = LOCI[J];
          if ((KSIGN[J] != KSIGNZ[J]) && (TUB[J] > PZERO3)) {
            ILN2 = II * LN2;
            for (JJ = 1; JJ <= NN; JJ++) {
              T[ILN2 + JJ] = -T[ILN2 + JJ];
            }
            T[ILN2 + 1] = T[ILN2 + 1] + TUB[J];
            KSIGN[J] = -KSIGN[J];
          }
        }
      }
      // ENDPIV records the pivot count once the rebuild is done. Later, IPIV - ENDPIV gives the
      // number of repair pivots made in this attempt.
      ENDPIV = IPIV;
      INVERTPIV = INCPIV;
  
      NCOUNT = 0;
      IR = 0;
      IS = 0;
      IDUFEAS = 1;
      /*
      * CHECK DUAL FEASIBILITY OF THE COST ROW AND COUNT ITS NEAR-ZERO ENTRIES.
      */
      ZEROCOUNT = 0;
      // The scan stops at the first negative reduced cost, so in that case ZEROCOUNT is only a
      // partial count.
      for (JJ = 2; JJ <= NN; JJ++) {
        X = T[LN2 + JJ];
        if (abs(X) < TOLCOST) ZEROCOUNT++;
        if (X < -TOLCOST) {
          IDUFEAS = 0;
          break;
        }
      }
      /*
      * PERHAPS TOO MANY ZEROS COMPARED TO SAFECOUNT.
      */
      if (ZEROCOUNT > SAFECOUNT) IDUFEAS = 0;
      DO3: 
      do {
        // When the basis is not taken as dual feasible, primal feasibility decides what comes
        // next. If it holds, Primal0C runs (unless the basis is already optimal); otherwise DualB
        // runs first. When the basis is dual feasible, DualA runs.
        if (IDUFEAS != 1) {
          ILN2 = LN2;
          PASS = true;
          for (I1 = 2; I1 <= MM; I1++) {
            ILN2 += LN2;
            X = T[ILN2 + 1];
            II = ILIST[I1];
            /*
      * RANGES ARE ALLOWED.
      *
      *         -TOLRHS <= X[] <= TUB[] + TOLRHS
      *
            */
            if ((X < -TOLRHS) || (X > TUB[II] + TOLRHS)) {
              PASS = false;
              break;
            }
          }
          IR = 0;
          IS = 0;
          if (PASS) {
            if (SafePrint) {
              System.out.print("NewInvert2 TABU: INVERTED TABLEAU PRIMAL FEAS: SOLVETRY = " + SOLVETRY);
              System.out.println("   INDUAL = " + INDUAL);
            }
            /*
            * DO WE HAVE DUAL FEASIBILITY?
             */
            IDUFEAS = 1;
            for (JJ = 2; JJ <= NN; JJ++) {
              if (T[LN2 + JJ] < -TOLCOST) {
                IDUFEAS = 0;
                break;
              }
            }
            if (IDUFEAS == 1) {
              if (SafePrint) {
                System.out.print("NewInvert2: INVERTED TABLEAU PRIMAL & DUAL FEAS - HENCE LP OPTIMAL: SOLVETRY = " + SOLVETRY);
                System.out.println("   INDUAL = " + INDUAL);
              }
              // Primal and dual feasible: NFEAS = 2 marks the LP as optimal.
              NFEAS = 2;
            } else {
              if (SafePrint) {
                System.out.print("NEWINVERT2 TABU: APPLY PRIMAL0C (WITHOUT DUALB PRECEDING) ");
                System.out.print("    IPIV = " + IPIV);
                System.out.println("   RISKERR = " + RISKERR);
              }
              if (INVTEST > 0) {
                if (AnyPrint) Wrapup();
                if (InvertPrint) if (AnyPrint) {
                  System.out.println();
                  System.out.println("WRAPUP CALLED INSIDE TABU NEWINVERT2");
                  System.out.println();
                }
                FinalMIP = false;
              }
              Primal0C();
              if (RISKFLAG == 1) {
                if (SafePrint) {
                  System.out.println();
                  System.out.println("NEWINVERT2: PRIMAL0C MAKES NewInvert2() REPEAT: RISKERR = " + RISKERR);
                  System.out.print("   SOLVETRY= " + SOLVETRY);
                  System.out.println("   IPIV = " + IPIV);
                }
                // X is computed but not used afterwards.
                X = RISKERR;
                X /= (double) INCPIV;
                SOLVETRY++;
                continue DO;
              }
            }
            if (INVTEST > 0) {
              if (AnyPrint) Wrapup();
              FinalMIP = false;
            }
            break DO3;
          } else if (SafePrint) {
            System.out.print("NEWINVERT2 TABU: APPLY DUALB ");
            System.out.print("    IPIV = " + IPIV);
            System.out.println("   RISKERR = " + RISKERR);
          }
          /*
           * USE DUALB.
           */
          IR = 0;
          DualB();
          if (RISKFLAG == 1) {
            if (SafePrint) {
              System.out.println();
              System.out.print("NEWINVERT2: DUALB MAKES NewInvert2() REPEAT: RISKERR = " + RISKERR);
              System.out.print("   SOLVETRY= " + SOLVETRY);
              System.out.println("   IPIV = " + IPIV);
            }
            X = RISKERR;
            X /= (double) INCPIV;
            SOLVETRY++;
            continue DO;
          }
          /*
           * APPLY PRIMAL0C.
           */
          if (NFEAS == 0) break DO3;
          if (SafePrint) {
            System.out.print("NEWINVERT2 TABU: APPLY PRIMAL0C ");
            System.out.print("    IPIV = " + IPIV);
            System.out.println("   RISKERR = " + RISKERR);
          }
          if (INVTEST > 0) {
            if (AnyPrint) Wrapup();
            FinalMIP = false;
          }
          NEWPIV = IPIV;
          Primal0C();
          if (RISKFLAG == 1) {
            if (SafePrint) {
              System.out.println();
              System.out.print("NEWINVERT2: PRIMAL0C AFTER DUALB MAKES NewInvert2() REPEAT: RISKERR = " + RISKERR);
              System.out.print("   SOLVETRY= " + SOLVETRY);
              System.out.println("   IPIV = " + IPIV);
            }
            X = RISKERR;
            X /= (double) INCPIV;
            SOLVETRY++;
            continue DO;
          }
          break DO3;
        }
        if (SafePrint) {
          System.out.println();
          System.out.print("NEWINVERT2 TABU: APPLY DUALA ");
          System.out.print("    IPIV = " + IPIV);
          System.out.println("   RISKERR = " + RISKERR);
        }
        DualA();
        if (RISKFLAG == 1) {
          if (SafePrint) {
            System.out.println();
            System.out.println("NEWINVERT2: DUALA MAKES NewInvert2() REPEAT: RISKERR = " + RISKERR);
            System.out.print("   SOLVETRY= " + SOLVETRY);
            System.out.println("   IPIV = " + IPIV);
          }
          X = RISKERR;
          X /= (double) INCPIV;
          SOLVETRY++;
          continue DO;
        }
        /*
        * REPEAT THE TEST FOR IDUFEAS.
        */
        IDUFEAS = 1;
        /* Set ZMIN to D.F. cutoff. */
        ZMIN = -TOLCOST;
        // ZMIN ends as the most negative reduced cost, but only if that value is below -TOLCOST.
        for (JJ = 2; JJ <= NN; JJ++) {
          X = T[LN2 + JJ];
          if (X < ZMIN) {
            IDUFEAS = 0;
            ZMIN = X;
          }
        }
        if (IDUFEAS == 0) {
          if (SafePrint) {
            System.out.println();
            System.out.print("     NEWINVERT2: DUALA ENDS WITHOUT DUAL FEASIBILITY");
            System.out.println("     IPIV = " + IPIV);
            System.out.print("   ZMIN= " + ZMIN);
            System.out.println("   < -TOLCOST = " + -TOLCOST);
            System.out.println(" LAUNCH PRIMAL0C");
          }
          Primal0C();
          if (RISKFLAG == 1) {
            if (SafePrint) {
              System.out.println();
              System.out.println("NEWINVERT2: PRIMAL0C MAKES NewInvert2() REPEAT: RISKERR = " + RISKERR);
              System.out.print("   SOLVETRY= " + SOLVETRY);
              System.out.println("   IPIV = " + IPIV);
            }
            X = RISKERR;
            X /= (double) INCPIV;
            SOLVETRY++;
            continue DO;
          }
        }
      } while (false);
      IR = 0;
      IS = 0;
      X0_LP = T[LN3];
      NEWPIV = IPIV - ENDPIV;
      CLEANUPFRAC = 1.00 / 20;
      // Each of these bounds is overwritten on the next line. CLEANUP is effectively INVERTPIV.
      CLEANUP = (int) (CLEANUPFRAC * (INVERTPIV));
      CLEANUP = max(CLEANUP, 10);
      CLEANUP = min(CLEANUP, 5);
      // The following overrides the bounds computed above:
      CLEANUP = INVERTPIV;
      // A fresh rebuild is forced when the repair needed more pivots than the previous rebuild and
      // the error exceeds SMALLRISK. It applies only with SCRATCHOPT set, and at most LIMCLEANUP
      // (4) times per call.
      if ((NUMCLEANUP < LIMCLEANUP) && (NEWPIV > CLEANUP) && (RISKERR > SMALLRISK)) if (SCRATCHOPT) {
        NUMCLEANUP++;
        if (SafePrint) {
          System.out.println();
          System.out.print("NEWINVERT2: SPECIAL CLEANUP LAUNCHED");
          System.out.print("   IPIV = " + IPIV);
          System.out.print("   SOLVETRY= " + SOLVETRY);
          System.out.println("   RISKERR = " + RISKERR);
        }
        SOLVETRY++;
        continue DO;
      }
      // The second solve under tightened tolerances ends the loop. Otherwise one final solve is
      // started with the next, tighter PARAMSET.
      if (FINALSOLVE) {
        break DO;
      }
      FINALSOLVE = true;
      if (SafePrint) {
        System.out.println();
        System.out.println();
        System.out.println();
        System.out.print("*** NEWINVERT2: SPECIAL FINAL SOLVE LAUNCHED: CALL WRAPUP ***");
        System.out.println("  IPIV = " + IPIV);
        PASS = AnyPrint;
        AnyPrint = true;
        Wrapup();
        AnyPrint = PASS;
      }
      TOLCOST = pow(10.0, -8.0);
      if (PARAMSET < 4) PARAMSET++;
      if (PARAMSET == 0) {
        if (SafePrint) System.out.println(" * USE ORIGINAL PARAMETERS1 SETTINGS *");
        TOLCOST = 5.0 * pow(10.0, -8.0);
        TOLRHS = 5e-8;
        TOLRHSZ = .001 * TOLRHS;
        TOLINT = 5e-7;
        TOLINT1 = 5e-6;
        if (WEAKTOLINT) {
          TOLINT = 5e-6;
          TOLINT1 = 10.0 * TOLINT;
        }
        TOLRHS1 = TOLINT1;
        TOLBOD = 5e-9;
        ZEROINVERT = TOLBOD;
        TOLBODZ = 1000.0 * TOLBOD;
        TOL1BOD = 10.0 * TOLBOD;
        TOL0RAT = .0001 * TOLBOD;
        TOLPIV = 5e-9;
        TOLPIVZ = .001 * TOLPIV;
        ZEROPIV = 1e-10;
        TOLRAT = TOLBOD / 5;
        SMALLTOL = TOLPIV / 10.0;
      } else {
        if (PARAMSET == 1) {
          TOLRHS = pow(10.0, -8.0);
        } else if (PARAMSET == 2) {
          TOLRHS = pow(10.0, -9.0);
        } else if (PARAMSET == 3) {
          TOLRHS = pow(10.0, -10.0);
        } else if (PARAMSET == 4) {
          TOLRHS = pow(10.0, -11.0);
        }
        TOLCOST = pow(10.0, -8.0);
        TOLRHSZ = .001 * TOLRHS;
        TOLINT = 10.0 * TOLRHS;
        TOLINT1 = TOLINT;
        if (CONSISTENT) TOLINT1 = 10.0 * TOLINT;
        TOLRHS1 = TOLINT1;
        TOLBOD = .1 * TOLRHS;
        ZEROINVERT = .1 * TOLBOD;
        if (CONSISTENT) ZEROINVERT = TOLBOD;
        TOLBODZ = 1000.0 * TOLBOD;
        TOL1BOD = 10.0 * TOLBOD;
        TOL0RAT = .0001 * TOLBOD;
        TOLPIV = TOLBOD;
        TOLPIVZ = .001 * TOLPIV;
        ZEROPIV = TOLPIVZ;
        TOLRAT = TOLBOD / 5;
        SMALLTOL = TOLBOD / 10.0;
        PZERO = pow(10.0, -16.0);
        PZERO = min(PZERO, TOL0RAT);
        NZERO = -PZERO;
        PZERO2 = 2 * PZERO;
        PZERO3 = 3 * PZERO;
      }
      TOLCOST = max(TOLCOST, TOLRHS);
      OrigTOLBOD = TOLBOD;
      if (SafePrint) {
        System.out.println();
        System.out.print("*** NEWINVERT2: SPECIAL FINAL SOLVE, TIGHTENING TOLRHS & TOLBOD ***");
        System.out.println("  IPIV = " + IPIV);
        System.out.print("      SOLVETRY= " + SOLVETRY);
        System.out.println("   RISKERR = " + RISKERR);
        System.out.println();
        System.out.println("         *** NEW PARAMSET = " + PARAMSET);
        System.out.print("      KEY PARAMETERS UPDATE");
        System.out.print("   TABUMULT = " + TABUMULT);
        System.out.println("   TABUTENURE = " + TABUTENURE);
        System.out.println();
        System.out.print("    TOLRHS = " + TOLRHS);
        System.out.println("       TOLBOD = " + TOLBOD);
        System.out.print("ZEROINVERT = " + ZEROINVERT);
        System.out.println("      ZEROPIV = " + ZEROPIV);
        System.out.print(" TOLRHS1 = " + TOLRHS1);
        System.out.println("  TOLINT = " + TOLINT);
        System.out.print(" TOLPIV = " + TOLPIV);
        System.out.println("  TOLRAT = " + TOLRAT);
        System.out.println();
      }
        SOLVETRY++;
        continue DO;
    } while (SOLVETRY <= 500);
    /*
     * OPTIMIZATION LOOP FINISHED.
     */
    if (INMAP <= 1) STORELP = true;
    else STORELP = false;
    if (SafePrint) {
      System.out.println();
      System.out.println("NewInvert2 COMPLETE:  IPIV= " + IPIV);
      System.out.println();
    }
    NotInReinvert = true;
  }

  /**
   * Pivots the tableau T on row IR and column IS and updates the basis
   * lists; IR and IS are cleared afterwards.
   */
  private void Pivot ()
  {
    int J = 0;
    int K = 0;
    int II = 0;

    int LN2 = N2;
    int ILN2 = 0;
    int IRLN2 = 0;
    int IIR = 0;
    int IIS = 0;
    double ZZ = 0.0;
    double TIRS = 0.0;
    double TRJ = 0.0;
    double ABSZZ = 0.0;
    double ABSTRJ = 0.0;
    int JA = 0;
    double X = 0.0;
    int NUMNON0 = 0;
    int I1 = 0;
    double XX = 0.0;

    if ((BUGLOGIC1) && (BUGTEST1 >= 100 || BUGTEST1 <= -200))
    {
      if (IR > 0)
      {
        IIR = ILIST[IR];
        if (IS > 0)
        {
          IIS = JLIST[IS];
        }
      }
      for (I1 = 1; I1 <= MM; I1++)
      {
        II = ILIST[I1];
      }
    }// bug1

    IIS = JLIST[IS];
    IIR = ILIST[IR];

    // T is row-major with N2 slots per row; entry (i, j) sits at i*N2 + j, so with N2 = 8 row 2
    // starts at 16. Row 0 and column 0 are never touched by the loops here, which run from 1.
    IRLN2 = (IR * LN2);
    // The pivot element is read before being zeroed; every later division uses this saved value,
    // and a zero here would spread infinities through the row.
    TIRS = T[IRLN2 + IS];
    // Clearing the pivot cell keeps the column IS update below from subtracting the pivot row from
    // itself.
    T[(IRLN2) + IS] = 0.0;
    NUMNON0 = 0;
    ILN2 = 0;
    // Collects the rows whose entry in column IS is above ZEROPIV into NON0[1..NUMNON0], so the
    // column updates can skip rows that would only change by a negligible amount.
    for (II = 1; II <= MM; II++)
    {
      ILN2 += LN2;
      if (Math.abs(T[(ILN2) + IS]) > ZEROPIV)
      {
        NUMNON0++;
        NON0[NUMNON0] = II;
      }// tol
		}// ii loop
    for (J = 1; J <= NN; J++)
    {
      if (J == IS)
        continue;
      TRJ = T[(IRLN2) + J];
      ZZ = TRJ / TIRS;
      ABSZZ = Math.abs(ZZ);
      ABSTRJ = Math.abs(TRJ);
      // Row entries below TOLBOD, or below TOL1BOD with a ratio under TOL0RAT, are left as they
      // are and the column is not updated; only the error counters record how often this happens.
      if (ABSTRJ < TOLBOD || (ABSTRJ < TOL1BOD && ABSZZ < TOL0RAT))
      {
        if (BUGLOGIC1)
        {
          if ((ABSTRJ <= TOLBOD) && ABSTRJ > PZERO)
          {
            NCOUNT++;
          }
        }
        if (ABSZZ <= TOL0RAT && ABSZZ > PZERO)
        {
          NRATERR++;
          MINRATERR = Math.max(MINRATERR, ABSZZ);
        }
      } else
      {// tol
        if (BUGLOGIC1 && ABSTRJ < TOLBODZ)
        {
          NBODERR++;
          MINBODERR = Math.min(MINBODERR, ABSTRJ);
        }
        // The sparse row list pays off only when clearly fewer rows are nonzero; with MM = 50 it
        // is used up to 39 nonzero rows, otherwise every row is updated.
        if (NUMNON0 < MM - 10)
        {
          for (K = 1; K <= NUMNON0; K++)
          {
            II = NON0[K];
            ILN2 = II * LN2;
            T[(ILN2) + J] = T[(ILN2) + J] - ZZ * T[(ILN2) + IS];
          }// k
        } else
        {
          ILN2 = 0;
          for (II = 1; II <= MM; II++)
          {
            ILN2 += LN2;
            T[(ILN2) + J] = T[(ILN2) + J] - (ZZ * T[(ILN2) + IS]);
          }// ii
        }
        // The pivot row receives the ratio only after the other rows have been updated from column
        // IS, which still holds the old values at this point.
        T[(IRLN2) + J] = ZZ;
      }// tol
		}// j loop

    // CNGBASIS counts how often each variable has entered or left the basis; a repeat visit by
    // either variable adds to RISKERR.
    if (CNGBASIS[IIS] > 0)
    {
      RISKERR++;
    }
    if (CNGBASIS[IIR] > 0)
    {
      RISKERR++;
    }
    CNGBASIS[IIS] += 1;
    CNGBASIS[IIR] += 1;

    // The entering variable takes basic row IR; LOCI is positive for a basic position and negative
    // for a nonbasic column.
    LOCI[IIS] = IR;
    ILIST[IR] = IIS;
    XX = TUB[IIR];

    // The leaving variable's TUB decides its fate: above PZERO3 it stays as nonbasic column IS,
    // below PZERO it is dropped, and in between it is moved to column NN and the active width
    // shrinks.
    if (XX > PZERO3)
    {
      ILN2 = 0;
      for (I1 = 1; I1 <= MM; I1++)
      {
        ILN2 += LN2;
        // The pivot column becomes the column of the leaving variable: each entry is -t/pivot and
        // the pivot cell becomes 1/pivot.
        T[(ILN2) + IS] = -T[(ILN2) + IS] / TIRS;
      }//i1
      T[(IRLN2) + IS] = 1.0 / TIRS;
      JLIST[IS] = IIR;
      LOCI[IIR] = -IS;
    } else if (XX < PZERO)
    {
      // Dropping column IS copies the last active column NN into its slot so columns 1..NN stay
      // contiguous; when IS is already NN, shrinking NN is enough.
      if (IS != NN)
      {
        ILN2 = 0;
        for (I1 = 1; I1 <= MM; I1++)
        {
          ILN2 += LN2;
          T[(ILN2) + IS] = T[(ILN2) + NN];
        }//i1
        JA = JLIST[NN];
        LOCI[JA] = -IS;
        JLIST[IS] = JA;
      }
      // LOCI of 0 marks the leaving variable as no longer in the tableau.
      LOCI[IIR] = 0;
      NN--;
    } else
    {
      // Swaps column IS with column NN while transforming it, so the leaving variable ends up just
      // beyond the shrunken active range at old NN.
      ILN2 = 0;
      for (I1 = 1; I1 <= MM; I1++)
      {
        ILN2 += LN2;
        X = T[(ILN2) + NN];
        T[(ILN2) + NN] = -T[(ILN2) + IS] / TIRS;
        T[(ILN2) + IS] = X;
      }//i1
      T[(IRLN2) + NN] = 1.0 / TIRS;
      JA = JLIST[NN];
      JLIST[IS] = JA;
      LOCI[JA] = -IS;
      JLIST[NN] = IIR;
      LOCI[IIR] = -NN;
      NN--;
    }
    IPIV++;
    INCPIV++;
    // The reset fires only when LIMPIV equals Integer.MAX_VALUE; with the default LIMPIV of
    // 25000000 IPIV keeps counting.
    if (IPIV >= LIMPIV && LIMPIV == Integer.MAX_VALUE)
    {
      IPIV = 0;
      NBIG++;
    }
    // Clearing IR and IS means a later call needs a fresh row and column to be chosen first.
    IR = 0;
    IS = 0;
  }

  private double FUGIP;
  private double X0SCALE;
  private double X0GOAL;
  private double UBFORCE;
  private double TOLROUND;
  private double TESTX0;
  private double MAXFRACERR1;
  private double W1;
  private double W2;
  private double W3;
  private double SMALLRHS;
  private double ERROR_THRESHOLD;
  private double TOLINTCHECK;
  private int NUMBRANCH;
  private int BESTBRANCH;
  private boolean JAVA;
  private boolean EXPERIMENT;
  private boolean INPUT_TEST;
  private boolean DOSCALE;
  private boolean DOX0SCALE;
  private boolean THRESHTEST;
  private boolean DODEEP;


  private void Parameters1()
  {

    int I = 0;
    double X = 0.0;


    NUMBRANCH = 0;
    BESTBRANCH = 0;
    NBIG = 0; // set big pivot counter


    EXPERIMENT = true;

    INPUT_TEST = false;
    // 3 * M / 2 is integer division before the cast, so M = 7 gives 10, not 10.5.
    X = (3 * M / 2);
    I = (int) X;

    BIGRISK0 = Math.max(500, I);
    SMALLRISK0 = 50;
    MAXFRACERR0 = 0.55;
    BIGRISK1 = Math.max(250, I);
    SMALLRISK1 = 50;
    MAXFRACERR1 = 0.55;


    MINEXCESS = 500;
    BIGRISK = BIGRISK0;
    SMALLRISK = SMALLRISK0;
    MAXFRACERR = MAXFRACERR0;

    REINVERT = 2;
    if (IMAP == 1)
      REINVERT = 2;
    LIMREINVERT = 1;
    if (LIMREINVERT == 0)
      REINVERT = 0;
    LOOP = 1;
    INVTEST = 2;
    INDUAL = 0;
    INPRIMAL = 1;
    INDUAL = Math.min(INDUAL, 2);
    INPRIMAL = Math.min(INPRIMAL, 1);
    BUGPIV1 = 0;
    BUGPIV2 = -1;

    BUGPIVLIM = Integer.MAX_VALUE;

    BUGWATCH = 0;
    LIFCHECK = -1;

    TESTX0 = 0.0;

    TOLRHS = 0.00000005;
    TOLRHSZ = TOLRHS * .001;
    TOLINT = 0.0000005;
    TOLINT1 = 0.000005;
    TOLINT1 = Math.min(TOLINT, TOLINT1);
    TOLRHS1 = 0.00005;
    TOLRHS1 = Math.min(TOLRHS1, TOLINT1);
    TOLBOD = 0.000000005;
    ZEROINVERT = TOLBOD;
    TOLBODZ = TOLBOD * 1000.0;
    TOL1BOD = 10.0 * TOLBOD;
    TOL0RAT = TOLBOD * .0001;
    TOLPIV = 0.000000005;
    ZEROPIV = 0.0000000001; // zero pivot (tolerance)
    TOLPIVZ = TOLPIV * .001;

    TOLRAT = 0.000000001;
    // Tied to tolBD/pivtol - start with pivot at least twice rat
    TOLRAT = Math.min(TOLRAT, TOLPIV / 2.0);
    // PZERO is combined with its current field value, which is 0.0 unless set elsewhere, so the
    // result can stay at 0.0 in this pass.
    PZERO = Math.min(PZERO, TOLRAT);

    NZERO = -PZERO;
    PZERO2 = 2.0 * PZERO;
    PZERO3 = 3.0 * PZERO;

    FUGIP = 0.05;
    SMALLTOL = TOLPIV / 10.0;

    MXIPIV = 1400;
    MXPOST = 100;

    IRULE1 = 1;
    W1 = 100.0;
    W2 = 10.0;
    W3 = 1.0;

    THRESHTEST = false;

    LIMCHOICE = 16;
    LIMCHOICE = Math.min(LIMCHOICE, 64);
    if (THRESHTEST) LIMCHOICE = 32;
    MAXSORT = 32;
    MAXSORT = 8;
    MAXSPACE = 128;
    NEWSORT = false;


    CUTPEN = 0;
    LEVEL = 10;
    DEEPLEV0 = 0;
    DEEPLEV1 = 10;
    DODEEP = true;
    MASK = 3;
    BUGTEST1 = 0;
    if (BUGTEST1 > 0)
    {
      BUGLOGIC1 = true;
    } else
    {
      BUGLOGIC1 = false;
    }
    BUGTEST = 0;
    if (FULLTEST == 0) BUGTEST = 0;

    LIMPRTPEN = 5;
    LIMPRTPEN = 100;
    LIMPRTBB = 1;
    LIMPRTBB = 100;
    LIMPRTSTEP = 1000;
    LPN = 30;
    LASTJOUT = 100;

    PRESTOP = -1;

    USELINK = 1;
    DOSCALE = false;
    DOX0SCALE = false;
    if (IMAP == 1) DOX0SCALE = false;
    SMALLRHS = 0.001;
    X0SCALE = 1.0;
    DUALSTART = 3;

    PRIMALRULE = 5;
    UBFORCE = 0.0;
    X0GOAL = -BIG;
    X0GAP = m_gap * m_coeffsum;
    if (SafePrint)
      System.out.println(" WITHIN PARAMETERS: X0GAP= " + X0GAP);

    JAVA = true;

    // Special JAVA settings
    if (JAVA)
    {
      IRULE1 = 1;
      LEVEL = 10;
      DUALSTART = 3;
      INDUAL = 0;
      INPRIMAL = 1;
      CUTPEN = 0;
      DEEPLEV0 = 0;
      DEEPLEV1 = 7;
      PRESTOP = -1;
      BUGTEST = 0;
      BUGPIV1 = 0;
      BUGPIV2 = -1;
      EXPERIMENT = false;
    }

    FUGIP = 0.05;
    TOLFUGIP = 0.00000005;
    TABUMULT = 0.75;
    I = Math.min(M, N);
    TABUTENURE = I;
    TABUTENURE = Math.max(TABUTENURE, 10);
    PARAMSET = 0;

    // PARAMSET is fixed at 0 just above, so only this branch runs and the PARAMSET 1-4 branch is
    // never taken here.
    if (PARAMSET == 0)
    {
      if (SafePrint)
        System.out.println(" * USE ORIGINAL PARAMETERS1 SETTINGS *");
      TOLCOST = 5.0 * (Math.pow(10.0, -8.0));
      TOLRHS = .00000005;
      TOLRHSZ = TOLRHS * .001;
      TOLINT = .0000005;
      TOLINT1 = .000005;
      // With WEAKTOLINT, TOLINT becomes 5e-6 and TOLINT1 becomes 5e-5, ten times looser than the
      // default pair.
      if (WEAKTOLINT)
      {
        TOLINT = .000005;
        TOLINT1 = 10 * TOLINT;
      }
      TOLRHS1 = TOLINT1;
      TOLBOD = .000000005;
      ZEROINVERT = TOLBOD;
      TOLBODZ = TOLBOD * 1000.0;
      TOL1BOD = 10.0 * TOLBOD;
      TOL0RAT = TOLBOD * .0001;
      TOLPIV = .000000005;
      TOLPIVZ = TOLPIV * .001;
      ZEROPIV = .0000000001;
      TOLRAT = TOLBOD / 5.0;
      SMALLTOL = TOLPIV / 10.0;
    } else
    {
      if (PARAMSET == 1)
      {
        TOLRHS = Math.pow(10.0, -8.0);
      } else if (PARAMSET == 2)
      {
        TOLRHS = Math.pow(10.0, -9.0);
      } else if (PARAMSET == 3)
      {
        TOLRHS = Math.pow(10.0, -10.0);
      } else if (PARAMSET == 4)
      {
        TOLRHS = Math.pow(10.0, -11.0);
      }
      TOLCOST = Math.pow(10.0, -8.0);
      TOLRHSZ = TOLRHS * .001;
      TOLINT = 10.0 * TOLRHS;
      TOLINT1 = TOLINT;
      if (CONSISTENT) TOLINT1 = 10 * TOLINT;
      TOLRHS1 = TOLINT1;
      TOLBOD = 0.1 * TOLRHS;
      ZEROINVERT = 0.1 * TOLBOD;
      if (CONSISTENT) ZEROINVERT = TOLBOD;
      TOLBODZ = TOLBOD * 1000.0;
      TOL1BOD = 10.0 * TOLBOD;
      TOL0RAT = TOLBOD * .0001;
      TOLPIV = TOLBOD;
      TOLPIVZ = TOLPIV * .001;
      ZEROPIV = TOLPIVZ;
      TOLRAT = TOLBOD / 5.0;
      SMALLTOL = TOLBOD / 10.0;
      PZERO = (Math.pow(10.0, -16.0));
      PZERO = Math.min(PZERO, TOL0RAT);
      NZERO = -PZERO;
      PZERO2 = 2.0 * PZERO;
      PZERO3 = 3.0 * PZERO;
    } //PARAMSET 1-4
    TOLROUND = 0.000005;
    // TOLINTCHECK follows the TOLINT of the first pass and is not recomputed in the second pass.
    TOLINTCHECK = 10 * TOLINT;
    ERROR_THRESHOLD = Math.pow(10.0, -12.0);
    // TOLCOST is never smaller than TOLRHS; with the default values 5e-8 and 5e-8 both equal.
    TOLCOST = Math.max(TOLCOST, TOLRHS);

    // OrigTOLBOD records the TOLBOD of the first pass, 5e-9; the second pass sets TOLBOD to the
    // same value.
    OrigTOLBOD = TOLBOD;

    // second pass: the working settings overwrite most of the values above
    NBIG = 0;
    EXPERIMENT = true;
    INPUT_TEST = false;
    X = (3 * M / 2);
    I = (int) X;

    BIGRISK0 = Math.max(250, I);
    SMALLRISK0 = 45;
    MAXFRACERR0 = 0.47;
    MINEXCESS = 50;
    BIGRISK1 = Math.max(250, I);
    SMALLRISK1 = 50;
    MAXFRACERR1 = 0.55;
    BIGRISK = BIGRISK0;
    SMALLRISK = SMALLRISK0;
    MAXFRACERR = MAXFRACERR0;

    REINVERT = 2;
    if (IMAP == 1)
      REINVERT = 2;
    LIMREINVERT = 1;
    if (LIMREINVERT == 0)
      REINVERT = 0;
    LOOP = 1;
    INVTEST = 2;
    INDUAL = 0;
    INPRIMAL = 1;
    INDUAL = Math.min(INDUAL, 2);
    INPRIMAL = Math.min(INPRIMAL, 1);
    BUGPIV1 = 0;
    BUGPIV2 = -1;
    BUGPIVLIM = Integer.MAX_VALUE;
    BUGWATCH = 0;
    LIFCHECK = -1;
    TESTX0 = 0.0;

    // PZERO is given a concrete value here before being capped by TOLRAT, so the second pass
    // yields PZERO = min(1e-9, 1e-9) = 1e-9, NZERO = -1e-9 and PZERO3 = 3e-9.
    PZERO = 0.000000001;
    NZERO = -PZERO;
    PZERO2 = 2.0 * PZERO;
    PZERO3 = 3.0 * PZERO;

    TOLRHS = 0.00000005;
    TOLRHSZ = TOLRHS * .001;
    TOLINT = 0.0000005;
    TOLINT1 = 0.000005;
    TOLINT1 = Math.min(TOLINT, TOLINT1);
    TOLRHS1 = 0.00005;
    TOLRHS1 = Math.min(TOLRHS1, TOLINT1);
    TOLBOD = 0.000000005;
    ZEROINVERT = TOLBOD;
    // With TOLBOD = 5e-9: TOLBODZ = 5e-6, TOL1BOD = 5e-8 and TOL0RAT = 5e-13, the thresholds used
    // by the pivot row tests.
    TOLBODZ = TOLBOD * 1000.0;
    TOL1BOD = 10.0 * TOLBOD;
    TOL0RAT = TOLBOD * .0001;
    TOLPIV = 0.000000005;
    ZEROPIV = 0.0000000001;
    TOLPIVZ = TOLPIV * .001;
    TOLRAT = 0.000000001;
    // TOLRAT stays no larger than half of TOLPIV: min(1e-9, 2.5e-9) = 1e-9.
    TOLRAT = Math.min(TOLRAT, TOLPIV / 2.0);
    PZERO = Math.min(PZERO, TOLRAT);
    NZERO = -PZERO;
    PZERO2 = 2.0 * PZERO;
    PZERO3 = 3.0 * PZERO;

    FUGIP = 0.05;
    SMALLTOL = TOLPIV / 10.0;
    MXIPIV = 1400;
    MXPOST = 100;
    IRULE1 = 1;
    W1 = 100.0;
    W2 = 10.0;
    W3 = 1.0;
    THRESHTEST = false;
    LIMCHOICE = 16;
    LIMCHOICE = Math.min(LIMCHOICE, 64);
    if (THRESHTEST) LIMCHOICE = 32;
    MAXSORT = 32;
    MAXSORT = 8;
    MAXSPACE = 128;
    NEWSORT = false;
    CUTPEN = 0;
    LEVEL = 10;
    DEEPLEV0 = 0;
    DEEPLEV1 = 10;
    DODEEP = true;
    MASK = 3;
    BUGTEST1 = 0;
    if (BUGTEST1 > 0)
    {
      BUGLOGIC1 = true;
    } else
    {
      BUGLOGIC1 = false;
    }
    BUGTEST = 0;
    if (FULLTEST == 0) BUGTEST = 0;
    LIMPRTPEN = 5;
    LIMPRTPEN = 100;
    LIMPRTBB = 1;
    LIMPRTBB = 100;
    LIMPRTSTEP = 1000;
    LPN = 30;
    LASTJOUT = 100;
    PRESTOP = -1;
    USELINK = 1;
    DOSCALE = false;
    DOX0SCALE = false;
    if (IMAP == 1) DOX0SCALE = false;
    SMALLRHS = 0.001;
    X0SCALE = 1.0;
    DUALSTART = 3;
    PRIMALRULE = 5;
    UBFORCE = 0.0;
    X0GOAL = -BIG;
    X0GAP = m_gap * m_coeffsum;

    JAVA = false;
    JAVA = true;

    // Special JAVA settings
    if (JAVA)
    {
      IRULE1 = 1;
      LEVEL = 10;
      DUALSTART = 3;
      INDUAL = 0;
      INPRIMAL = 1;
      CUTPEN = 0;
      DEEPLEV0 = 0;
      DEEPLEV1 = 7;
      PRESTOP = -1;
      BUGTEST = 0;
      BUGPIV1 = 0;
      BUGPIV2 = -1;
      EXPERIMENT = false;
    }
    ERROR_THRESHOLD = Math.pow(10.0, -12.0);

    if (SafePrint)
    {
      System.out.println();
      System.out.print("*** KEY PARAMETERS INITIAL SETTING (ORIGINAL CODE) ***");
      System.out.print("TOLRHS = " + TOLRHS);
      System.out.println("      TOLBOD = " + TOLBOD);
      System.out.print("ZEROINVERT = " + ZEROINVERT);
      System.out.println("      ZEROPIV = " + ZEROPIV);
      System.out.print("   TOLRHS1 = " + TOLRHS1);
      System.out.println("   TOLINT = " + TOLINT);
      System.out.print("   TOLPIV = " + TOLPIV);
      System.out.println("   TOLRAT = " + TOLRAT);
      System.out.println();
    }
    INMAP = IMAP;
    // With BUGPIV1 = 0 and BUGPIV2 = -1 this always sets BUGCHECK to false.
    if (BUGPIV1 > BUGPIV2)
    {
      BUGCHECK = false;
    } else
    {
      BUGCHECK = true;
    }
    // DODEEP is set to true above, so this fallback to LEVEL 1 is not reached with these settings.
    if (!DODEEP)
    {
      LEVEL = 1;
      IRULE1 = 1;
    }
  }  //parameters1()

    private double X0TARG;
    private double X0BEST;
    private double BNDSEE;
    private double PtbMult = 0.0;
    private double PtbMultSubtract = 4.0;

    /**
     * Prepares the tableau for the integer/linear solver: shifts lower bounds to zero, adds slacks
     * as the starting basis, flips the objective to minimize, rounds rhs where allowed, optionally
     * scales rows, and saves a perturbed copy in T. Arrays are used 1-based, with row r of A
     * starting at r*N2.
     */
    private void Preset() {

        int J, II, IXX, IX, ADDCOVER, MALN2, IMPSLACK, MA;
        int I1, JCHECK, JSLACK, ILN2;
        double XMIN, XSUM, Z1, ZL, ZU;
        double costMin;
        int IMPINT, LN2, NUMNEG, NUMPOS, INTVAL, NUMCOVER;
        int NUM01;
        boolean PASS;
        double ABSRHS, X, XX, XNUM, SCALE1, SCALE2, SCALE;

        //  NUMINT = number of integer variables used in LIP
        //  ALLINT = 1 means ALL variables are integer
        //  INTEG = 1 means we are solving a linear integer problem
        //
        // setup work space for LIP

        NUMSETUP = 1;

        LN2 = N2;

        if (IMAP == -1) {
            for (J = 1; J <= N; J++) {
                A[LN2 + J] = 100.0;
            }
        }

        IMAP = 0;
        INMAP = 0;

        //-----------------------------------------------------------------------
        // add a slot in A(,) for the z-row.
        //
        for (J = N; J >= 1; J--) {
            // Shifts the objective coefficients one slot right so that column 1 can hold the rhs;
            // this runs from N down to 1 so that no entry is overwritten before it has been moved.
            A[LN2 + J + 1] = A[LN2 + J];
        }
        A[LN2 + 1] = 0.0;

        IRSAVE = 0;

        IR = 0;

        NFEAS = 1;

        IPIV = 0;

        NUMV = N + M; //NUMBER OF AVAILABLE VARIABLES

        X0SCALE = 1.0;

        //-----------------------------------------------------------------------

        // Count how many integer variables there are.
        INTEG = 0;
        ALLINT = 0;
        NUMINT = 0;
        IMPINT = 0;
        NUM01 = 0;
        IMPSLACK = 0;

        for (J = 1; J <= N; J++) {
            // ksign = 2 INTEGER, 3 implied integer
            if (KSIGN[J] == 2 || KSIGN[J] == 3) {
                // round both bounds to the nearest integer
                X = PUB[J];
                if (X > NZERO) {
                    // Rounds half away from zero. For example, 2.5 becomes 3 and -2.5 becomes -3,
                    // so negative bounds are rounded on their magnitude and then negated.
                    IX = (int) (X + 0.5);
                    PUB[J] = IX;
                } else {
                    IX = (int) (-X + 0.5);
                    PUB[J] = -(IX);
                }

                X = PLB[J];
                if (X > NZERO) {
                    IX = (int) (X + 0.5);
                    PLB[J] = IX;
                } else {
                    IX = (int) (-X + 0.5);
                    PLB[J] = -(IX);
                }
            }

            if (KSIGN[J] == 2) {
                // INTEGER
                NUMINT = NUMINT + 1;
                // The range is truncated after TOLINT is added, so a 0..1 range stored as
                // 0.9999999 still counts as width 1 and is treated as binary.
                INTVAL = (int) (PUB[J] - PLB[J] + TOLINT);
                if (INTVAL == 1) {
                    NUM01 = NUM01 + 1;
                }
            }

            if (KSIGN[J] == 3) {
                IMPINT = IMPINT + 1;
                INTVAL = (int) (PUB[J] - PLB[J] + TOLINT);
            }
        }

        if (NUMINT > 0) {
            INTEG = 1;
        }

        // BUGPIV1 == -1 solves the LP relaxation only
        if (BUGPIV1 == -1) {
            INTEG = 0;
        }

        //-----------------------------------------------------------------------

        // Now we will remove nonzero lower bounds: TLB keeps the lower bound
        // and TUB becomes the range allowed above it.

        for (J = 1; J <= N; J++) {
            ZL = PLB[J];
            TLB[J] = ZL;
            ZU = PUB[J];
            if (ZU > BIG1) {
                // Bounds above BIG1 are treated as infinite, so the range stays at BIG and is not
                // reduced by the lower bound.
                TUB[J] = BIG;
            } else {
                TUB[J] = ZU - ZL;
            }

            // adjust the real rhs by the lower bound
            if (Math.abs(ZL) > PZERO) {
                JJ = J + 1;
                ILN2 = 0;

                //Just MM is the lenght of the column lip
                for (II = 1; II <= MM; II++) {
                    // ILN2 steps to the start of row II (II*LN2). Row 1 is the objective, so its
                    // constant term also absorbs ZL times the cost.
                    ILN2 += LN2; //AT second loop is 2* LN2, at tird loop is 3*LN2 ...
                    // Substitutes x = ZL + x' into each row, moving ZL times the column into the
                    // rhs. For example, a row with rhs 10, coefficient 3 and ZL 2 gets a new rhs
                    // of 4.
                    A[ILN2 + 1] = A[ILN2 + 1] - ZL * A[ILN2 + JJ];
                }
            }
        }

        //-----------------------------------------------------------------------
        // add slacks and establish the initial basis: each slack is basic in its row

        ILN2 = LN2;
        for (I1 = 1; I1 <= M; I1++) {
            ILN2 += LN2;
            J = N + I1;
            II = I1 + 1;
            // Row II (a constraint row plus 1, since row 1 is the objective) starts with its slack
            // N+I1 basic; a positive LOCI marks a basic column by its row.
            ILIST[II] = J;
            LOCI[J] = II;
            KSIGN[J] = 1; // used. SLACK variable 1=continue, 2=integer, 3=implied

            // MULTIPLY BY MINUS 1, if ITYPE=-1
            if (ITYPE[I1] == -1) {
                for (JJ = 1; JJ <= N + 1; JJ++) {
                    // Negating the row, rhs included, turns a constraint of the other direction
                    // into the form a slack can satisfy.
                    A[ILN2 + JJ] = -A[ILN2 + JJ];
                }
            }
            // Set upper bounds
            if (ITYPE[I1] == 0) {
                // Rows with ITYPE 0 get a zero-range slack, which makes them equalities.
                TUB[J] = 0.0;
                PUB[J] = 0.0;
            } else {
                TUB[J] = BIG;
                PUB[J] = BIG;
            }
        }

        NN = 1;
        // NUMINT is recounted here to cover only the active integer columns listed in INTLIST.
        NUMINT = 0;
        // SENSE is applied to the objective row and to its constant, so the rest of the solver
        // always minimizes.
        A[LN2 + 1] = A[LN2 + 1] * SENSE;

        // The SENSE of A(1,j) is changed to minimize.
        for (J = 1; J <= N; J++) {
            JJ = J + 1;
            A[LN2 + JJ] = A[LN2 + JJ] * SENSE;
            LOCI[J] = 0;
            ZU = TUB[J];

            // this adds a column if upper bound > 0, i.e NOT LOST/redundant
            // Array JLIST contains active columns
            if (ZU > PZERO3) {
                NN = NN + 1;
                // negative LOCI marks a nonbasic active column
                LOCI[J] = -NN;
                JLIST[NN] = J;
                if (KSIGN[J] == 2) {
                    NUMINT = NUMINT + 1;
                    INTLIST[NUMINT] = J;
                }
            }
            //If UB < 0 then this is a lost column, tag it
            else if (ZU < PZERO) {
                KSIGN[J] = KSIGN[J] + 100;
            }
        }

        NNFULL = NN; //NN includes the z-row
        ILN2 = LN2;

        // Scan for a right hand side outside its slack range
        for (II = 2; II <= MM; II++) {
            ILN2 += LN2;
            X = A[ILN2 + 1];
            I1 = ILIST[II];
            if (X < -TOLRHS || X > TUB[I1] + TOLRHS) {
                // The loop stops at the first row whose rhs lies outside its slack range; nothing
                // after the loop uses where it stopped.
                break;
            }
        }

        if (INTEG == 1) {
            ILN2 = LN2;

            // Round a fractional rhs in rows whose active entries are all integer
            // and belong to integer variables.
            for (II = 2; II <= MM; II++) {
                ILN2 += LN2;

                XX = Math.abs(A[ILN2 + 1]);
                IXX = (int) (XX + TOLINT1);
                // Only fractional right-hand sides are considered for rounding.
                if (!(Math.abs(XX - IXX) < TOLINT1)) {
                    // See if ALL involved variables are integer
                    JCHECK = 1;
                    JSLACK = 0;

                    for (JJ = 2; JJ <= NN; JJ++) {
                        J = JLIST[JJ];

                        // SKIP close to Zero
                        X = Math.abs(A[ILN2 + J + 1]);
                        if (X < PZERO) {
                            continue;
                        }
                        if (KSIGN[J] == 1) {
                            // continuous variable in row, quit
                            JCHECK = 0;
                        } else {
                            IX = (int) (X + TOLINT1);
                            if (Math.abs(X - IX) > TOLINT1) {
                                JCHECK = 0;
                            } else {
                                continue;
                            }
                        }
                        // The scan stops on a continuous variable or a fractional coefficient, and
                        // JCHECK 0 then blocks the rounding.
                        break;
                    }

                    // round the rhs
                    if (JCHECK == 1) {
                        // Once an rhs has been rounded, row scaling is turned off for every row.
                        DOSCALE = false;
                        XX = A[ILN2 + 1];
                        if (XX > 0.0) {
                            IXX = (int) (XX + TOLINT1);
                            A[ILN2 + 1] = IXX;
                        } else {
                            // A negative rhs is rounded toward zero on its magnitude. For example,
                            // -3.4 becomes -3.
                            IXX = (int) (-XX + 1.0 - TOLINT1);
                            A[ILN2 + 1] = -(IXX);
                        }
                    }
                }
            }

            // For each row with an integer rhs and only integer entries on continuous
            // variables, mark the slack as implied integer; a zero-range slack may also
            // mark one continuous variable with a unit coefficient as implied integer.
            ILN2 = LN2;
            for (II = 2; II <= MM; II++) {
                ILN2 += LN2;
                X = Math.abs(A[ILN2 + 1]);
                IX = (int) (X + TOLINT1);
                if (Math.abs(X - IX) > TOLINT1) {
                    continue;
                }

                // Row II belongs to slack N+II-1, which matches the numbering of J = N + I1 used
                // when the slacks were added.
                JSLACK = II + N - 1;
                if (TUB[JSLACK] < PZERO) {
                    JCHECK = -1;
                } else {
                    JCHECK = 0;
                }

                PASS = false;

                for (J = 1; J <= N; J++) {
                    if (TUB[J] < PZERO3) {
                        continue;
                    }

                    X = Math.abs(A[ILN2 + J + 1]);
                    IX = (int) (X + TOLINT1);

                    if (Math.abs(X - IX) > TOLINT1) {
                        PASS = true;
                        break;
                    } else if (KSIGN[J] == 1 && X > PZERO) {
                        // In an equality row, a single continuous column with coefficient ±1 is
                        // forced to take integer values by the other terms; a second such column,
                        // or a non-unit coefficient, sets PASS.
                        if (JCHECK < 0 && !(Math.abs(X - 1.0) > PZERO)) {
                            JCHECK = J;
                            continue;
                        }
                        PASS = true;
                        break;
                    }
                }
                if (!PASS) {
                    KSIGN[JSLACK] = 3;
                    IMPSLACK = IMPSLACK + 1;
                    if (JCHECK > 0) {
                        KSIGN[JCHECK] = 3;
                        IMPINT = IMPINT + 1;
                    }
                }
            }

            if (NUMINT + IMPINT == N) {
                ALLINT = 1;
            }

            X = Math.abs(A[LN2 + 1]);
            IX = (int) (X + TOLINT);
            // IPURE is 1 only when the objective constant and every active cost are integral and
            // every active column is integer or implied integer.
            if (Math.abs(X - IX) > PZERO2) {
                IPURE = 0;
            } else {
                IPURE = 1;
                DOX0SCALE = false;
                JJ = 1;
                for (J = 1; J <= N; J++) {

                    if (KSIGN[J] > 100) {
                        continue;
                    }

                    JJ = J + 1;
                    X = Math.abs(A[LN2 + JJ]);
                    if (X < PZERO3) {
                        continue;
                    } else if (KSIGN[J] == 2 || KSIGN[J] == 3) {
                        IX = (int) (X + TOLINT);
                        if (Math.abs(X - IX) > PZERO) {
                            IPURE = 0;
                            break;
                        }
                    } else {
                        IPURE = 0;
                        break;
                    }
                }
            }

            if (SafePrint) {
                System.out.println();
                System.out.print(" *** WITHIN PRESET: IPURE= " + IPURE);
                System.out.println("   IPIV = " + IPIV);
            }
        }

        //-----------------------------------------------------------------------
        // Process newstart the FIRST time through.

        IDUFEAS = 0;

        if (NEWSTART == 0) {
            NUMCOVER = 0;
            MA = MM + 1;
            MALN2 = MA * LN2;

            A[MALN2 + 1] = 0.0;
            IDUFEAS = 1;

            for (J = 1; J <= N; J++) {
                // JJ still holds the value left by the loops above, so on each pass this clears
                // the previous column's slot in the extra row rather than column J.
                A[MALN2 + JJ] = 0.0;
                COVER[J] = 0;
                if (TUB[J] < PZERO3) {
                    continue;
                }
                JJ = J + 1;
                // A cost below -TOLCOST means the start is not dual feasible. Columns with
                // nonnegative cost are covered from the start and marked -1.
                if (A[LN2 + JJ] < -TOLCOST) {
                    IDUFEAS = 0;
                } else {
                    COVER[J] = -1;
                    NUMCOVER = NUMCOVER + 1;
                }
            }

            if (INTEG == 1 && IDUFEAS == 0) {
                // Rows that cover columns are added, weighted, into the extra row MA.
                // Covered columns are chained through LINK starting at FIRSTLINK.
                FIRSTLINK = 0;
                NUMC = 0;
                ILN2 = LN2;

                for (II = 2; II <= MM; II++) {
                    ILN2 += LN2;

                    NUMNEG = 0;
                    NUMPOS = 0;
                    PASS = false;

                    for (J = 1; J <= N; J++) {
                        // skip lost
                        if (TUB[J] < PZERO3) {
                            continue;
                        }

                        JJ = J + 1;
                        if (A[ILN2 + JJ] < NZERO) {
                            NUMNEG = NUMNEG + 1;
                            if (NUMPOS > 0) {
                                // negative coefficient after a positive one, so exit
                                PASS = true;
                                break;
                            }
                        } else if (A[ILN2 + JJ] > PZERO) {
                            // positive
                            NUMPOS = NUMPOS + 1;
                            if (NUMNEG > 1) {
                                PASS = true;
                                break;
                            }
                        }
                    }

                    if (PASS) {
                        continue;
                    }
                    if (NUMPOS <= 0) {
                        continue;
                    }
                    // RHS MUST BE NON-NEGATIVE
                    Z1 = A[ILN2 + 1];
                    if (Z1 < NZERO) {
                        continue;
                    }

                    // Tighten bounds of integer columns and cover the positive columns
                    ADDCOVER = 0;

                    for (J = 1; J <= N; J++) {
                        if (TUB[J] < PZERO3) {
                            continue; // skip lost
                        }
                        JJ = J + 1;
                        X = A[ILN2 + JJ];
                        if (!(X > PZERO)) {
                            continue;
                        }

                        if (KSIGN[J] == 2 || KSIGN[J] == 3) {
                            // Since the rhs is nonnegative, an integer column x with positive
                            // coefficient X satisfies x <= Z1/X. For example, with Z1 = 7 and X =
                            // 2 the range becomes 3.
                            XX = Math.min(TUB[J], Z1 / X);
                            IX = (int) (XX + TOLINT);
                            TUB[J] = IX;
                            PUB[J] = TUB[J] + PLB[J];
                        }
                        if (COVER[J] == 0) {
                            COVER[J] = II;
                            LINK[J] = FIRSTLINK;
                            FIRSTLINK = J;
                            NUMCOVER = NUMCOVER + 1;
                            ADDCOVER = 1;
                        }
                    }

                    if (ADDCOVER == 1) {
                        // insert weighted row into extra row set aside.
                        NUMC = NUMC + 1;
                        // Rows with a smaller rhs get more weight. For example, rhs 7 gives a
                        // weight of 128/8 = 16.
                        SCALE = Math.pow(2.0, 7.0) / (1 + Z1);

                        for (J = 1; J <= N; J++) {
                            // skip lost
                            if (TUB[J] < PZERO3) {
                                continue;
                            }
                            JJ = J + 1;
                            A[MALN2 + JJ] = A[MALN2 + JJ] + A[ILN2 + JJ] * SCALE;
                        }
                    }
                }

                // IDUFEAS is 0 whenever this block is reached, so this branch never runs here and
                // MM stays as it was.
                if (IDUFEAS >= 2 && USELINK == 0) {
                    MM = MA;
                    NUMV = N + M + 1;
                }

                MMSAVE = MM;
            }
        }

        //-----------------------------------------------------------------------
        // scale rows, scale = max(2/xmin, 2**5/xbar)
        //   Where xmin = min non-zero value in the row,
        //         xbar = average of the row non-zeros and the rhs
        // do not scale implied integer rows
        // Regardless, do not scale the rhs below SMALLRHS

        if (DOSCALE) {
            ILN2 = LN2;

            for (II = 2; II <= MM; II++) {
                ILN2 += LN2;
                J = ILIST[II];

                //  do not scale implied integer rows.
                if (KSIGN[J] == 3) {
                    continue;
                }

                XSUM = 0.0;
                XNUM = 0.0;
                XMIN = BIG;
                for (J = 1; J <= N; J++) {
                    // skip if lost column
                    if (TUB[J] < PZERO3) {
                        continue;
                    }
                    JJ = J + 1;
                    X = Math.abs(A[ILN2 + J + 1]);
                    if (X > PZERO) {
                        XNUM = XNUM + 1.0;
                        XSUM = XSUM + X;
                        XMIN = Math.min(XMIN, X);
                    }
                }

                // Rows in which every column is lost or zero are left unscaled, which also avoids
                // dividing by XMIN = BIG or by XNUM = 0.
                if (XNUM > 1.0 - PZERO) {
                    // Have at least one non-fixed variable
                    SCALE1 = 2.0 / XMIN;
                    // Here the rhs is divided by XNUM before it is added, unlike the objective
                    // version below, which leaves the rhs out of the average.
                    XX = XSUM + Math.abs(A[ILN2 + 1]) / XNUM;
                    XX = XX / (XNUM + 1.0);
                    SCALE2 = Math.pow(2.0, 5) / XX;
                    SCALE = Math.max(SCALE1, SCALE2);
                    ABSRHS = Math.abs(A[ILN2 + 1]);

                    // Handle the case of scaled down rhs near zero.
                    if (ABSRHS > TOLRHS) {
                        // use the fractional part of the rhs when it is significant
                        IX = (int) (ABSRHS);
                        X = ABSRHS - IX;
                        // When the rhs has a significant fractional part, that part is used to
                        // test against SMALLRHS. For example, with 12.25 the 0.25 must stay at
                        // least SMALLRHS after scaling.
                        if (X > 8.0 * TOLRHS) {
                            ABSRHS = X;
                        }
                        XX = SCALE * ABSRHS;
                        if (XX < SMALLRHS) {
                            // This raises the scale so that the scaled rhs reaches exactly
                            // SMALLRHS.
                            SCALE = SMALLRHS / ABSRHS;
                        }
                    }
                    for (JJ = 1; JJ <= N + 1; JJ++) {
                        // To include the rhs in col 1.
                        A[ILN2 + JJ] = A[ILN2 + JJ] * SCALE;
                    }
                }
            }
        }

        X0SCALE = 1.0;

        if (DOX0SCALE) {

            // Scale the objective row
            XSUM = 0.0;
            XNUM = 0.0;
            XMIN = BIG;

            for (J = 1; J <= N; J++) {
                // skip if lost column
                if (TUB[J] < PZERO3) {
                    continue;
                }
                X = Math.abs(A[LN2 + J + 1]);
                if (X > PZERO) {
                    XNUM = XNUM + 1.0;
                    XSUM = XSUM + X;
                    XMIN = Math.min(XMIN, X);
                }
            }

            if (XNUM > 1.0 - PZERO) {
                // At least one Nonfixed variable
                SCALE1 = 2.0 / XMIN;
                XX = XSUM / XNUM;
                XX = XX / (XNUM + 1.0);
                SCALE2 = Math.pow(2.0, 5) / XX;
                // X0SCALE is kept because the goal, the gap and the bounds below have to be
                // converted with the same factor.
                X0SCALE = Math.max(SCALE1, SCALE2);
                for (JJ = 1; JJ <= N + 1; JJ++) {
                    A[LN2 + JJ] = A[LN2 + JJ] * X0SCALE;
                }
            }
        }

        //APERTURB = Perturbation vector array

        PtbMult = Math.pow(2.0, 7.0);

        costMin = BIG;

        II = 0;
        XMIN = 0.0;

        //  findCostMin
        for (JJ = 2; JJ <= NN; JJ++) {
            J = JLIST[JJ];
            XX = A[LN2 + J + 1];
            X = Math.abs(XX);
            // smallest cost
            if (X >= 0.001) {
                II = II + 1;
                if (X < costMin) {
                    costMin = X;
                    XMIN = XX;
                }
            }
        }

        II = 0;

        //Add a random pertubation vector for each of the object function tilde column
        for (JJ = 2; JJ <= NN; JJ++) {
            J = JLIST[JJ];
            XX = A[LN2 + J + 1];
            X = Math.abs(XX);

            if (X < 0.001) {
                II = II + 1;
                // The noise is in [1/128, 2/128) and takes the sign of the cost. A cost of zero
                // counts as non-negative, so its noise is positive.
                Z1 = (1.0 + rand.nextDouble()) / Math.pow(2.0, 7);
                if (XX < 0.0) {
                    Z1 = -(Z1);
                }
                APERTURB[J + 1] = Z1 + XX;
            } else {
                Z1 = (1.0 + rand.nextDouble()) / Math.pow(2.0, 7);
                if (XX < 0.0) {
                    Z1 = -(Z1);
                }
                // Larger costs are first multiplied by 128, so the noise only separates ties and
                // cannot reorder costs that really differ.
                APERTURB[J + 1] = XX * PtbMult + Z1;
            }
        }

        // Save RHS and objective row, also APERTURB
        ILN2 = 0;
        for (II = 1; II <= MM; II++) {
            ILN2 = ILN2 + LN2;
            // Column 1 of T, holding the rhs and the objective constant, is copied for every row
            // before the columns are packed.
            T[ILN2 + 1] = A[ILN2 + 1];
        }

        //JLIST is used to go one column at a time
        for (JJ = 2; JJ <= NN; JJ++) {
            J = JLIST[JJ];
            // T holds the columns packed in JLIST order (index JJ), while A is indexed by J+1; the
            // objective row of T holds the perturbed costs.
            T[LN2 + JJ] = APERTURB[J + 1];
        }

        ILN2 = LN2;
        for (II = 2; II <= MM; II++) {
            ILN2 += LN2;
            for (JJ = 2; JJ <= NN; JJ++) {
                J = JLIST[JJ];
                T[ILN2 + JJ] = A[ILN2 + J + 1];
            }
        }

        // Set inital polish criterion
        if (IPURE == 1) {
            // For pure integer problems the gap is set to at least 128-4 before it is rounded to
            // an integer below.
            X0GAP = Math.max(PtbMult - PtbMultSubtract, X0GAP);
        } else {
            X0GAP = Math.max(PtbMult / 2.0, X0GAP);
        }

        IDUFEAS = 0;

        if (INTEG == 1) {
            X0TARG = X0GOAL;

            // A goal below -BIG2 means no goal was set, so X0MEET is placed just under -BIG.
            if (X0TARG < -BIG2) {
                X0MEET = -BIG + 1.0 - FUGIP;
                BNDSEE = -SENSE * X0TARG;
            } else {
                X0MEET = X0TARG * X0SCALE;
                BNDSEE = -SENSE * X0TARG / X0SCALE;
            }

            // Be sure x0gap is integer for a purely integer problem
            if (IPURE == 1) {
                IX = (int) (X0GAP + 0.5);
                X0GAP = IX;
            }

            X0GAP = X0GAP * X0SCALE;

            if (SafePrint) {
                System.out.println();
                System.out.print(" *** WITHIN PRESET: X0GAP= " + X0GAP);
                System.out.println("   IPIV = " + IPIV);
            }

            // FUGIP is kept between TOLFUGIP and min(0.05, gap/3). For example, a gap of 0.09
            // gives 0.03.
            FUGIP = Math.min(0.05, X0GAP / 3.0);
            FUGIP = Math.max(FUGIP, TOLFUGIP);
            X0BEST = -BIG;
        }

        //All basic columns have LOCI(J) > 0
        for (J = 1; J <= NUMV; J++) {
            // Only the slacks have positive LOCI at this point, so exactly the M slacks start out
            // basic.
            if (LOCI[J] > 0) {
                BASIC[J] = true;
            } else {
                BASIC[J] = false;
            }
        }

        // These loops run to NUMV+1, so CNGBASIS and TABU need at least NUMV+2 entries.
        for (J = 1; J <= NUMV + 1; J++) {
            CNGBASIS[J] = 0;
            TABU[J] = 0;
        }

        RISKERR = 0;
        INCPIV = 0;
        MSAVE = MM;

        if (AnyPrint) {
            PrintDebug(" ### End of Preset", true, true, true);
        }

    }

    private double MAXERROR;
    private double MAXERRORB;
    private boolean DebugPrint0 = false;

    private void Reset() {
      int INTVAL = 0;
      int J = 0;
      int ILN2 = 0;
      int II = 0;
      int I1 = 0;
      int LN2 = 0;
      double ZL = 0;
      double ZU = 0;
      boolean ACTP = false;
      NUMSETUP++;
      LN2 = N2;

      if (USELINK == 0 && MMSAVE != 0) {
        MM = MMSAVE;
      }

      IRSAVE = 0;
      IR = 0;
      IS = 0;
      NFEAS = 1;

      for(int J1=1;J1<=NUMV;J1++) {
      // Under REINVERT 0 or 2 every complemented flag (negative KSIGN) is cleared, so all
      // variables restart at their lower bounds.
      if (REINVERT == 0 || REINVERT == 2) {
        KSIGN[J1] = Math.abs(KSIGN[J1]);
      }
      }

      T[LN2 + 1] = A[LN2 + 1];
      ILN2 = LN2;

      // Rows 2..MM get slack variables numbered N+1 onward, each basic in its own row; T is
      // row-major with row length LN2, so row II starts at II*LN2.
      for(II=2;II<=MM;II++) {
        ILN2 += LN2;
        T[ILN2 + 1] = A[ILN2 + 1];
        // For example, with N = 10, row 2 gets slack 11 and row 3 gets slack 12.
        J = II + N - 1;
        LOCI[J] = II;
        ILIST[II] = J;

        if (REINVERT == 0 || REINVERT == 2) {
          KSIGN[J] = Math.abs(KSIGN[J]);
        }

       }

      NUMINT = 0;
      NN = 1;
      rdatarow: {
      for (int J1 = 1; J1 <= N; J1++) {
          if (REINVERT == 0 || REINVERT == 2) {
            KSIGN[J1] = Math.abs(KSIGN[J1]);
          }

          // KSIGN magnitudes above 100 mark variables left out of the tableau.
          if (Math.abs(KSIGN[J1]) <= 100) {
            JJ = J1 + 1;

            // Round the bounds of integer variables
            if (Math.abs(KSIGN[J1]) == 2) {
              if (TLB[J1] >= 0.0) {
                // Nonnegative bounds round to nearest via truncation after adding TOLROUND; e.g.
                // with TOLROUND 0.5, 2.7 becomes 3 and 2.2 becomes 2.
                INTVAL = (int) (TLB[J1] + TOLROUND);
                TLB[J1] = INTVAL;
              }
              else {
                // Negative bounds are rounded on their magnitude and the sign is restored, because
                // an int cast truncates toward zero; e.g. -2.7 gives -3, not -2.
                INTVAL = (int) ( -TLB[J1] + TOLROUND);
                TLB[J1] = -INTVAL;
              }

              // Negative upper bounds are rounded as well as those above PZERO3; bounds in the
              // band between PZERO and PZERO3 keep their value.
              if (TUB[J1] > PZERO3 || TUB[J1] < PZERO) {
                INTVAL = (int) (TUB[J1] + TOLROUND);
                TUB[J1] = INTVAL;
              }
            }

            // ZL is the shift from PLB to TLB; when positive, the right-hand side column (column 1
            // of each row) is reduced by ZL times the variable's column, so the variable is
            // measured from its tightened lower bound.
            ZL = TLB[J1] - PLB[J1];
            ZU = TUB[J1];

            if (ZL > PZERO) {
              // Row 1 uses APERTURB rather than A, so the objective row takes the perturbed costs
              // while the constraint rows below use A.
              T[LN2 + 1] = T[LN2 + 1] - ZL * APERTURB[JJ];
              ILN2 = LN2;

              for (I1 = 2; I1 <= MM; I1++) {
                ILN2 += LN2;
                T[ILN2 + 1] = T[ILN2 + 1] - ZL * A[ILN2 + JJ];
              }

              if (ACTP) {
                break rdatarow;
              }
            }

            // Only variables with an upper bound above PZERO3 become nonbasic columns of the
            // working tableau T; each takes the next column NN, starting at 2 because column 1
            // holds the right-hand side.
            if (ZU > PZERO3) {
              if (Math.abs(KSIGN[J1]) == 2) {
                NUMINT = NUMINT + 1;
                INTLIST[NUMINT] = J1;
              }

              NN = NN + 1;
              T[LN2 + NN] = APERTURB[JJ];
              ILN2 = LN2;

              for (I1 = 2; I1 <= MM; I1++) {
                ILN2 += LN2;
                T[ILN2 + NN] = A[ILN2 + JJ];
              }

              if (IPURE == 1) {
                X0GAP = Math.max(PtbMult - PtbMultSubtract,
                                 X0GAP);
              }
              else {
                X0GAP = Math.max(PtbMult / 2,
                                 X0GAP);
              }

              if (ACTP) {
                break rdatarow;
              }

              // A negative LOCI marks a nonbasic column index, while positive LOCI values set
              // earlier are row indices of basic slacks; BASIC below is derived from this sign.
              LOCI[J1] = -NN;
              JLIST[NN] = J1;
            }
            else if (ZU < PZERO)LOCI[J1] = 0;
          }
        }
      }

      // NNFULL records the full number of tableau columns, including the right-hand side column.
      NNFULL = NN;
      RISKERR = 0;
      INCPIV = 0;

      if (BUGLOGIC1) {
        if (NUMSETUP <= 3) {
          if (BUGTEST1 <= -1 || BUGTEST1 >= 2) {
            if (REINVERT != 0) {
            }
          }
        }
      }

      for (J = 1; J <= NUMV; J++) {
        if (LOCI[J] > 0) {
          BASIC[J] = true;
        }
        else {
          BASIC[J] = false;
        }
      }

      // The arrays run to NUMV+1, so they must hold at least NUMV+2 entries because indexing is
      // 1-based.
      for (J = 1; J <= NUMV + 1; J++) {
        CNGBASIS[J] = 0;
        TABU[J] = 0;
      }

      II = 0;
      if (BUGTEST1 <= -2 || BUGTEST1 >= 3) {
        II = 1;
      }

      if (BUGWATCH == 1 || (IPIV == 0 && II == 1)) {
      }	else if (IPIV >= BUGPIV1 && IPIV <= BUGPIV2) {
      }	else if (BUGTEST1 >= 3) {
      }
      IDUFEAS = 0;

    if (DebugPrint1) {
        System.out.println();
        System.out.println(" ### End of Reset");
    }
    if (AnyPrint) {
        PrintDebug(" ### End of Reset", false, true, true);
    }

      return;
    } //end Reset

  /**
   * WRAPUP ROUTINE FOR FINAL ANALYSIS AND OUTPUT
   */
    private void Wrapup() {
        int LMM = 0;
        int IX = 0;
        int DANGERCOUNT = 0;
        int ILN2 = 0;
        int LN2 = 0;
        int II = 0;
        int I1 = 0;
        int J = 0;
        int NumLargeError = 0;
        int NumHugeError = 0;
        int NumError = 0;
        int DangerPrintLim = 0;
        int DANGERCOUNTB = 0;
        double X0B = 0;
        double XX = 0;
        double X = 0;
        double XLB = 0;
        double XDIF = 0;
        double SUM = 0;
        double SumLargeError = 0;
        double SumError = 0;
        double LargeErrorThreshold = 0;
        double HugeErrorThreshold = 0;
        boolean ACTINTFIX = false;
        boolean INTFIX = false;

         /* Controls how many constraint violation diagnostics are printed;
          * now just uses M */
        DangerPrintLim = M;

         /* Thresholds used to classify constraint violations */
        LargeErrorThreshold = 0.5 * Math.pow(10.0,
                -7.0);
        HugeErrorThreshold = Math.pow(10.0,
                -5.0);

        /* Initialize counters and related values */
        NumError = 0;
        NumLargeError = 0;
        NumHugeError = 0;
        SumError = 0;
        SumLargeError = 0;
        double SumHugeError = 0;
        MAXERROR = 0;
        MAXERRORB = 0;
        DANGERCOUNT = 0;
        DANGERCOUNTB = 0;

        if (AnyPrint && IPIV >= LIMPIV)
          System.out.println(
              "TERMINATION BY REACHING PIVOT LIMIT LIMPIV =" +
              LIMPIV);

          if (AnyPrint) {
            System.out.println(
              "                               IPIV = " +
              IPIV);
            System.out.println(
              "                          NUMBRANCH = " +
              NUMBRANCH);
            System.out.println(
              "                         BESTBRANCH = " +
              BESTBRANCH);
            System.out.println(
              "                              NUMIP = " +
              NUMIP);
        }

        INTFIX = false;

        ACTINTFIX = false;
        // INTFIX is set to false just above, so ACTINTFIX is always false here and the truncation
        // pass further down never runs.
        if (INVTEST == 0 && INTEG > 0 && INTFIX) {
            if (!INPUT_TEST)
                ACTINTFIX = true;
        }

        TESTLIST = 1;

         /* Pure IP for which no integer solution was found */
        if (INTEG == 1 && NUMIP == 0 && INVTEST == 0) {
            if (!MipSolSaved) {
                if (AnyPrint) {
                    System.out.println(
                    "*** PROBLEM HAS NO INTEGER FEASIBLE SOLUTIONS ***");
                }
            }
            return;
        }
        LN2 = N2;
        if (NFEAS == -1) {
            if (AnyPrint)
                System.out.println(
                    " *** PROBLEM HAS UNBOUNDED OPTIMUM ***");
            return;
        }

        if (NFEAS == 0) {
            if (INTEG > 0) {
                if (!MipSolSaved) {
                    if (AnyPrint)
                        System.out.println(
                        "*** PROBLEM HAS NO INTEGER FEASIBLE SOLUTIONS ***");
                    return;
                }
            } else {
                if (AnyPrint) {
                    System.out.println(
                        "*** LP PROBLEM HAS NO FEASIBLE SOLUTION ***");

                    System.out.println(
                        " INFEASIBLE TRIAL SOLUTION FOLLOWS (POSSIBLE CLUE)");
                }
            }
        } else if (NFEAS != 2 && NFEAS != 3 && INVTEST == 0 && !MipSolSaved) {
            NFEAS = 3;
            if (AnyPrint)
                System.out.println("TERMINATION BY EXCEEDING PARAMETER LIMITS");
            if (MASK != 6)
                return;
        }

        // Drops the last variable, which is added for a dual-feasibility phase, before the
        // solution is read out.
        if (USELINK == 0 && IDUFEAS > 1)
            NUMV--;

        if (INPUT_TEST) {
            // TESTSOL is 1-based, so these fill entries 1 through 8.
            TESTSOL[0 + 1] = 0.0;
            TESTSOL[1 + 1] = 0.0;
            TESTSOL[2 + 1] = 1.0;
            TESTSOL[3 + 1] = 1.0;
            TESTSOL[4 + 1] = 0.0;
            TESTSOL[5 + 1] = 0.0;
            TESTSOL[6 + 1] = 1.0;
            TESTSOL[7 + 1] = 1.0;
        } else if (MipSolSaved) {
            for (J = 1; J <= ORIG_N; J++) {
                TESTSOL[J] = BSTSOL[J];
            }
        } else {
            for (J = 1; J <= ORIG_N; J++) {
                int ILOC = LOCI[J];
                if (ILOC > 0) {
                    // A basic variable's value is the right-hand side entry of its row; values
                    // within TOLRHS of 0 or of the upper bound snap to those values.
                    X = T[ILOC * LN2 + 1];
                    if (Math.abs(X) < TOLRHS)
                        X = 0.0;
                    if (Math.abs(X - TUB[J]) < TOLRHS)
                        X = TUB[J];
                } else {
                    X = 0.0;
                }

                // Complemented variables are stored as distance from the upper bound, so they are
                // mapped back; e.g. with TUB 5 and a stored value 2, the result is 3.
                if (KSIGN[J] < 0)
                    X = TUB[J] - X;

                XLB = 0.0;
                // Integer problems shift by the rounded TLB; otherwise the original PLB is added
                // back.
                if (INTEG == 1) {
                    XLB = TLB[J];
                } else {
                    XLB = PLB[J];
                }

                X = XLB + X;
                if ((Math.abs(KSIGN[J]) == 2) || (Math.abs(KSIGN[J]) == 3)) {
                    if (X > NZERO) {
                        IX = (int) (X + TOLROUND);
                        X = IX;
                    } else {
                        IX = (int) ( -X + TOLROUND);
                        X = -IX;
                    }
                }


                JMATE = MATE[J];
                // A positive MATE names a companion column whose value is added into this
                // variable, so a split variable is reported as one value.
                if (JMATE > 0) {
                    ILOC = LOCI[JMATE];
                    if (ILOC > 0) {
                        XX = T[ILOC * LN2 + 1];
                        if (Math.abs(XX) < TOLRHS)
                            XX = 0.0;
                        if (Math.abs(XX - TUB[JMATE]) < TOLRHS)
                            XX = TUB[JMATE];
                    } else {
                        XX = 0.0;
                    }

                    if (KSIGN[JMATE] < 0)
                        XX = TUB[JMATE] - XX;

                    XLB = 0.0;
                    if (INTEG == 1)
                        XLB = TLB[JMATE];
                    XX = XLB + XX;
                    // Rounding of the mate is decided by this variable's integer type, not the
                    // mate's.
                    if (Math.abs(KSIGN[J]) == 2 || Math.abs(KSIGN[J]) == 3) {
                        if (XX > NZERO) {
                            IX = (int) (XX + TOLROUND);
                            XX = IX;
                        } else {
                            IX = (int) ( -XX + TOLROUND);
                            XX = -IX;
                        }
                    }

                    X = X + XX;
                }

                TESTSOL[J] = X;
            } //End for
        } //End else if(MipSolSaved) and else.


        if (m_debug && AnyPrint) {
        }

        if (DebugPrint1) {
            System.out.println();
            System.out.println(" ### Within WRAPUP");
        }

        // Objective and feasibility checks run only for an optimal status (NFEAS 2).
        if (NFEAS != 2)
          return;

        // The objective starts from the negated right-hand side entry of row 1.
        X0B = -A[LN2 + 1];
        if (INVTEST < 2) {
        }

         /* Truncate integer variables as needed */
        if (ACTINTFIX) {
            for (J = 1; J <= ORIG_N; J++) {
                if (Math.abs(KSIGN[J]) == 2 || Math.abs(KSIGN[J]) == 3) {
                    if (TESTSOL[J] > 0) {
                        IX = (int) (TESTSOL[J] + TOLINT + PZERO3);
                        TESTSOL[J] = IX;
                    } else {
                        IX = (int) ( -TESTSOL[J] + TOLINT + PZERO3);
                        TESTSOL[J] = -IX;
                    }
                }
            }
        }

        SUM = 0;
        II = 1;

        // With targets and no mapping, the objective coefficients are read from row M+2 instead of
        // row 1.
        if (IMAP == 0 && NUMTARGET > 0) {
            LMM = (M + 2) * LN2;
        } else {
            LMM = LN2;
        }

        for (J = 1; J <= ORIG_N; J++) {
            X = TESTSOL[J];

            // The objective pass skips only KSIGN above 100, while the constraint check skips
            // KSIGN of 100 and above, so a variable with exactly 100 counts in the objective but
            // not in the constraints.
            if (KSIGN[J] > 100)
                continue;
            XX = X - PLB[J];
            JJ = J + 1;
            X0B = X0B + (XX * A[LMM + JJ]);
            SUM += XX;
            if (X > 0.00001)
                II++;

            if ((INVTEST == 2 && !INPUT_TEST) || II > LASTJOUT || X <= 0.00001) {
            }
        }

    /**
     * MULTIPLY BY SENSE
     */
        {
            // SENSE converts the internal objective back to the user's optimization direction.
            X0B = X0B * SENSE;
            if (DebugPrint1 || AnyPrint) {
                System.out.println("OBJECTIVE VALUE X0B = " + X0B);
            }
        }
        if (MASK <= 5 && INVTEST == 0) {
        }

      /*
       * Check constraint and bound satisfaction of the solution.
       */

        if (TESTLIST == 1) {
            if (DebugPrint0 || AnyPrint) {
                System.out.println();
            }
            ILN2 = LN2;
            for(I1=1;I1<=M;I1++) {

            ILN2 += LN2;
            X = 0.0;
            for (J = 1; J <= ORIG_N; J++) {

                if (KSIGN[J] >= 100)
                    continue;
                JJ = J + 1;
                X += (TESTSOL[J]-PLB[J])* A[ILN2 + JJ];
            }

            boolean bGood = true;
            // Slack rows with a positive upper bound are inequalities, so only excess over the
            // right-hand side counts; other rows are equalities and use the absolute gap.
            if (TUB[N + I1] > PZERO) {
                XDIF = X - A[ILN2 + 1];
                MAXERROR = Math.max(MAXERROR, XDIF);
                if (XDIF > ERROR_THRESHOLD) {
                    NumError++;
                    SumError += XDIF;
                    if (XDIF > LargeErrorThreshold) {
                        SumLargeError += XDIF;
                        NumLargeError++;
                        if (XDIF > HugeErrorThreshold) {
                            SumHugeError += XDIF;
                            NumHugeError++;
                        }
                    }
                    bGood = false;
                }
            } else {
                XDIF = Math.abs(X - A[ILN2 + 1]);
                MAXERROR = Math.max(MAXERROR, XDIF);
                if (XDIF > ERROR_THRESHOLD) {
                    NumError++;
                    SumError += XDIF;
                    if (XDIF > LargeErrorThreshold) {
                        SumLargeError += XDIF;
                        NumLargeError++;
                        if (XDIF > HugeErrorThreshold) {
                            SumHugeError += XDIF;
                            NumHugeError++;
                        }
                    }
                    bGood = false;
                }
            }

            if (!bGood) {
                // DANGERCOUNT is incremented for every violation, even when printing is off or
                // past the limit.
                if (++DANGERCOUNT <= DangerPrintLim && DebugPrint0) {
                    System.out.print(
                        "INFEASIBLE CONSTRAINT " + I1);
                    System.out.println(":   VIOLATION = " + XDIF);
                }
            }

        }

            if (DebugPrint0 || TempPrint) {
                System.out.println();
            }

                for (J = 1; J <= ORIG_N; J++) {
                    X = TESTSOL[J];
                    if (AnyPrint && TempPrint) {
                        System.out.print("VARIABLE x[" + J);
                        System.out.println("] = " + X);
                    }

                    XDIF = PLB[J] - X;
                    if (XDIF > ERROR_THRESHOLD) {
                        MAXERRORB = Math.max(MAXERRORB, XDIF);
                        if (++DANGERCOUNTB <= DangerPrintLim && DebugPrint0)   {
                            System.out.print("VARIABLE " + J);
                            System.out.println("   VIOLATES LB BY " + XDIF);
                        }
                    }

                    XDIF = X - PUB[J];
                    if (XDIF > ERROR_THRESHOLD) {
                        MAXERRORB = Math.max(MAXERRORB, XDIF);
                        if (++DANGERCOUNTB <= DangerPrintLim && DebugPrint0)   {
                            System.out.print("VARIABLE " + J);
                            System.out.println("   VIOLATES UB BY " + XDIF);
                        }
                    }
                }

            if (DANGERCOUNT >= 0 && (DebugPrint0 || AnyPrint)) {
                System.out.println(
                    "             ****$*$*$*$* MAX VIOLATION = " +
                    MAXERROR);

                System.out.println(
                    "                               IPIV = " +
                IPIV);
                System.out.print(
                    "NumError = " + NumError);
                System.out.print(
                "    NumLargeError = " + NumLargeError);
                System.out.println(
                "    NumHugeError = " + NumHugeError);
                // Averages divide by counts that may be zero, which prints NaN rather than
                // throwing, since this is double division.
                System.out.println(
                "    AverageError = " + SumError / NumError);
                System.out.println(
                "    AverageLargeError = " + SumLargeError / NumLargeError);
                System.out.println(
                    "    AverageHugeError = " + SumHugeError / NumHugeError);
            }

            if (DANGERCOUNTB >= 0 && (DebugPrint0 || AnyPrint)) {
                    System.out.println();
                    System.out.print(
                        "      BOUNDS VIOLATED = " + DANGERCOUNTB);
                    System.out.println(
                        "   MAX VIOLATION = " + MAXERRORB);
            }


            if ((DANGERCOUNT + DANGERCOUNTB >= 0) && (DebugPrint0 || AnyPrint)) {
                System.out.print(
                    "Error Threshold = " + ERROR_THRESHOLD);
                System.out.println(
                    "     Large Error Threshold = " + LargeErrorThreshold);
                System.out.println(
                    "     Huge Error Threshold = " + HugeErrorThreshold);
            }

            if (DebugPrint0 || AnyPrint)
                System.out.println();
        }



        if (IMAP == 1 && INTEG == 0) {
            // For a mapped LP the reported objective is replaced by the negated tableau right-hand
            // side of row 1, which overrides X0B computed above.
            X0B = -T[LN2 + 1];
        }
        TESTSOL[0] = X0B; // index 0 holds the objective, which SetAndCheck copies to BestSolution[0]

        if (INVTEST == 0) {
        }
        return;
    }

    private double LPSUM;
    private double MINPIVERR;
    private double CNG;
    private int WATCHPIV;

    // Branch and bound driver for the mixed integer problem: solves the LP
    // relaxations, branches on fractional integer columns and backtracks on
    // the LIFO branch stack.
    private void NewIPsub() {
        // Outcome codes on exit: NFEAS 0 means no integer solution, 2 means an integer solution
        // was found, and 3 means one was found but the remaining gap was not closed. Stack entries
        // are IPLIST (column, negative once no alternative branch remains), X0_BB (objective bound
        // for that node), and OLDTLB / OLDTUB (bounds to restore).
        int NEWCNG = 0;
        int MAXC = 0;
        int LASTC = 0;
        int SWITCHPIV = 0;
        int IDROP = 0;
        int NUMDROPC = 0;
        int STARTSTATE = 0;
        int NUMDROPI = 0;
        int NUMSCORE = 0;
        int NUMCHECK = 0;
        int LP_PIV = 0;
        int NUMPRTBB = 0;
        int NUMPRTPEN = 0;
        int ALLBASICS = 0;
        int KLN2 = 0;
        int ILN2 = 0;
        int LN2 = 0;
        int NEG = 0;
        int POS = 0;
        int ROWSHIFT1 = 0;
        int INTVAL1 = 0;
        int CBUG = 0;
        int NBACK = 0;
        int LCHOICE = 0;
        int NUMSORT = 0;
        int ISUM = 0;
        int CHECKPIV = 0;
        int LEFTSPACE = 0;
        int LN3 = 0;
        int LASTBAS = 0;
        int INTDEC = 0;
        int INTINC = 0;
        int LMAX = 0;
        int MAXLIFO = 0;
        int NEWPIV = 0;
        int LASTPIV = 0;
        int NSTEP = 0;
        int INTVAL = 0;
        int LNOW = 0;
        int TRUELAST = 0;
        int LSTART = 0;
        int LAS = 0;
        int LFORCE = 0;
        int JWIN = 0;
        int IPIVZ = 0;
        int NUMCNG = 0;
        int ILOC = 0;
        int NDX = 0;
        int L2 = 0;
        int LB = 0;
        int I2 = 0;
        int I1 = 0;
        int KK = 0;
        int K = 0;
        int KB = 0;
        int L1 = 0;
        int LMCOL = 0;
        int IFEAS = 0;
        int L = 0;
        int JBRANCH = 0;
        int IPVOLD = 0;
        int JA = 0;
        int IX = 0;
        int I3 = 0;
        int II = 0;
        int J = 0;
        int POSTOPTX = 0;
        int TABPRINT = 0;
        int NCHOICE = 0;
        int AGGRESSIVE = 0;
        int DUMMY1 = 0;
        int DUMMY0 = 0;
        int LOOPSTATE = 0;
        int HUGE = 0;
        int BUGPIV5 = 0;
        int BUGPIV4 = 0;
        int BUGPIV3 = 0;
        int BRANCHPRINT = 0;
        int SAFECOUNT = 0;
        int ZEROCOUNT = 0;
        int[] NTBD = new int[17];
        int[] NTDX = new int[17];
        int[] SUCCESS = new int[21];
        int[] SUCCESS1 = new int[21];
        int[] SUCCESS2 = new int[21];
        boolean BUBBLE6 = false;
        boolean BUBBLE5 = false;
        boolean BUBBLE3 = false;
        boolean BUBBLE2 = false;
        boolean BUBBLE1 = false;
        boolean PASS = false;
        int[] INTLISTC = new int[65];
        double XDNSAVE = 0.0;
        double XUPSAVE = 0.0;
        double PSCALE = 0.0;
        double LIMFRAC = 0.0;
        double PIVRHS1 = 0.0;
        double X0ADJUST = 0.0;
        double XLOW = 0.0;
        double MINEVAL0 = 0.0;
        double EVALDN0 = 0.0;
        double EVALUP0 = 0.0;
        double XTIE = 0.0;
        double XMAX = 0.0;
        double XMIN = 0.0;
        double X0DEV = 0.0;
        double XB = 0.0;
        double XA = 0.0;
        double XLB = 0.0;
        double LEASTFRAC = 0.0;
        double SMALLFRAC = 0.0;
        double DIFMOS = 0.0;
        double DIFPEN = 0.0;
        double PENDNWIN = 0.0;
        double PENUPWIN = 0.0;
        double XNEWL = 0.0;
        double XNEWU = 0.0;
        double TRYPEN = 0.0;
        double PENDF = 0.0;
        double PENUF = 0.0;
        double PEND = 0.0;
        double PENU = 0.0;
        double PENN = 0.0;
        double XFRACD = 0.0;
        double XFRACU = 0.0;
        double X0GAP1 = 0.0;
        double CHECKPIV1 = 0.0;
        double TX = 0.0;
        double ZT = 0.0;
        double XSENSE = 0.0;
        double X0 = 0.0;
        double X0XUP = 0.0;
        double X0BTOP = 0.0;
        double SEEBND = 0.0;
        double XLP = 0.0;
        double XY = 0.0;
        double XX = 0.0;
        double BNDMAX = 0.0;
        double X = 0.0;
        double XCHECK = 0.0;
        double[] MINFRAC = new double[34];
        // The counters are reset on each call, but SAFECOUNT is taken from the global GSAFECOUNT
        // so the tie limit can be tuned outside.
        NUMBRANCH = 0;
        BESTBRANCH = 0;
        SAFECOUNT = GSAFECOUNT;
        LP_PIV = 0;
        for (J = 1; J <= N2; J++) {
            CURSOL[J] = 0.0;
        }

        if (DebugPrint1) {
            System.out.println();
            System.out.println(" %%%% LAUNCH NEWIPSUB %%%% ");
        }

        BRANCHPRINT = 0;
        // Tracing starts 10 pivots before the first watched pivot. With no watched pivot the
        // threshold is unreachable.
        if (BUGPIV1 > 0) {
            BUGPIV3 = BUGPIV1 - 10;
            BUGPIV4 = BUGPIV1 - 10;
        } else {
            BUGPIV3 = Integer.MAX_VALUE;
            BUGPIV4 = Integer.MAX_VALUE;
        }
        BUGPIV5 = Integer.MAX_VALUE;
        // NEWCNG is 1 here and is never changed later. Backtracking therefore restores bounds from
        // OLDTLB / OLDTUB rather than from the IPCNG deltas.
        NEWCNG = 1; // set old bound
        PSCALE = 0.0;

        TESTLIST = 1;
        if (FULLTEST == 0 && NEWSTART == 1) {
            TESTLIST = 0;
        }

        // INTLISTC has 65 slots (index 0 unused), so it holds at most 64 integral basic columns.
        MAXC = 64;

        SMALLVALUE = TOLPIV;
        // ID and INTLISTB share MAXSPACE slots. The first MAXSORT are the sorted candidates and
        // the rest hold the overflow.
        LEFTSPACE = MAXSPACE - MAXSORT;

        // sentinel for the insertion sort of fractional candidates
        MINFRAC[0] = BIG;

        ILIST[1] = 0;
        LN2 = N2;
        LN3 = LN2 + 1;
        // No incumbent yet. X0MEET starts at -BIG2, so no LP is pruned until an integer solution
        // exists.
        X0BEST = -BIG;
        X0MEET = -BIG2;
        AGGRESSIVE = 0;
        // The objective is kept in maximize form. XSENSE flips it back for the reported bound
        // BNDSEE.
        XSENSE = -SENSE;

        NUMSETUP = 0;
        NCOUNT = 0;
        // Slot MAXIP is cleared because saved bounds are written at LIFEND + 1 before the
        // stack-full check.
        OLDTUB[MAXIP] = 0;
        OLDTLB[MAXIP] = 0;
        RISKERR = 0;
        TRACKPIV = IPIV;
        for (J = 1; J <= N; J++) {
            TRACK[J] = 0;
        }
        IPIVZ = 0;
        STARTSTATE = NEWSTART;
        // SWITCHPIV is set above any reachable pivot count until the first LP records its own
        // pivot count.
        SWITCHPIV = LIMPIV + 1;
        // With IMAP on, the gap widening starts much earlier: at 6000 pivots rather than 200000.
        if (IMAP == 1) {
            CHECKPIV = 6000;
        } else {
            CHECKPIV = 200000;
        }
        CHECKPIV1 = CHECKPIV;
        X0GAP1 = X0GAP;
        // debug areas
        MINPIVERR = 0.0;
        NMINPIV = 0;
        NMINRHS = 0;
        NMININT = 0;
        MINRATERR = 0.0;
        NRATERR = 0;
        MINBODERR = 1.0;
        NBODERR = 0;
        NDPIVERR = 0;
        NRHSBUG = 0;
        MINRHSBUG = 0.0;
        NPIVBUG = 0;
        MINPIVBUG = 0.0;
        NINTBUG = 0;
        MININTBUG = 0.0;
        MINBODBUG = 0.0;
        NBODBUG = 0;
        NUMCHECK = 0;
        NUMSCORE = 0;
        NUMDROPI = 0;
        NUMDROPC = 0;
        IDROP = 0;
        NUMPRTPEN = 1;
        NUMPRTBB = 1;
        NSTEP = 0;
        for (I3 = 1; I3 <= 20; I3++) {
            SUCCESS1[I3] = 0;
            SUCCESS2[I3] = 0;
            SUCCESS[I3] = 0;
        }
        CBUG = 0;
        // backtrack variables
        LIFEND = 0;
        LSTART = 1;
        MAXLIFO = 0;
        NUMLP = 0;
        NUMIP = 0;
        DO_PENLIM = false;
        IPIV = 0;
        LASTPIV = 0;
        NBACK = 0;
        NCHOICE = 0;
        X0XUP = BIG;
        IRSAVE = 0;
        IR = 0;
        IS = 0;

        // Builds the starting tableau. Exactly one of target solve, fresh preset or remap runs.
        if (DOTARGETSOLVE) {
            TargetSolve();
        } else if (IMAP <= 0) {
            Preset();
        } else {
            NewPremap();
        }

        for (J = 1; J <= NUMV + 1; J++) {
            CNGBASIS[J] = 0;
            TABU[J] = 0;
        }
        STORELP = true;
        SCRATCHOPT = true;

        if (INPUT_TEST) {
            NFEAS = 2;
            if (AnyPrint) {
                Wrapup();
            }
            if (DebugPrint1) {
                System.out.println("WRAPUP CALLED INSIDE NEWIPSUB");
                System.out.println();
            }
            FinalMIP = false;
        }

        // A call made entirely inside the watched pivot window with BUGPIVLIM 0 returns before any
        // search.
        if (IPIV >= BUGPIV1 && IPIV <= BUGPIV2 && BUGPIVLIM == 0) {
            return;
        }

        // From the second pass on, these looser risk limits replace the caller's (saved in the *0
        // copies), because reoptimized tableaus collect more numerical error.
        BIGRISK1 = 200;
        SMALLRISK1 = 40;
        MAXFRACERR1 = 0.5;

        BIGRISK0 = BIGRISK;
        SMALLRISK0 = SMALLRISK;
        MAXFRACERR0 = MAXFRACERR;

        if (LOOP <= LIMREINVERT) {
            RISKFLAG = 1;
        }

        LOOPSTATE = 1;
        // HUGE only bounds the while condition. The real stop is m_maxPivots, checked at the top
        // of each pass.
        HUGE = 2000000000;
        WATCHPIV = IPIV;

        // LOOPSTATE selects how the next LP is solved: 1 solves from scratch (primal or dual), 2
        // post-optimizes the current tableau with DualA, and 3 runs LP_REOPT first and then falls
        // into state 2.
        LOOP = 1;
        mainLoop: while (LOOP <= HUGE) {
            if (LOOP > m_maxPivots) {
                return;
            }
            boolean stackEmptied = false;

            // widen the target gap as the pivot count grows
            if (IPIV > CHECKPIV && NUMIP > 0) {
                // Example: with IPIV 12000 and CHECKPIV1 6000, XX = 2, so the gap grows by
                // max(0.04 * |X0BEST|, 0.01). The gap only widens after an integer solution exists
                // (NUMIP > 0).
                XX = IPIV / CHECKPIV1;
                X = XX * 0.02 * Math.abs(X0BEST);
                X = Math.max(X, 0.005 * XX);
                X0GAP += X;
                // The gap is never allowed below the PtbMult floor: PtbMult - PtbMultSubtract for
                // pure integer problems and PtbMult / 2 otherwise.
                if (IPURE == 1) {
                    X0GAP = Math.max(PtbMult - PtbMultSubtract, X0GAP);
                } else {
                    X0GAP = Math.max(PtbMult / 2.0, X0GAP);
                }
                if (SafePrint || AnyPrint) {
                    System.out.println();
                    System.out.print(" *** WITHIN NEWIPSUB: X0GAP= " + X0GAP);
                    System.out.print("   IPURE = " + IPURE);
                    System.out.println("   IPIV = " + IPIV);
                    System.out.println("   CHECKPIV = " + CHECKPIV);
                }
                X0TARG = X0BEST + X0GAP;
                // For pure integer problems the target is rounded away from zero to a whole
                // number. For example, 12.3 becomes 13 and -12.3 becomes -13.
                if (IPURE == 1) {
                    I3 = (int) (Math.abs(X0TARG) + 0.99999);
                    if (X0TARG < 0.0) {
                        I3 = -I3;
                    }
                    X0TARG = I3;
                }
                // Raising X0MEET makes more nodes fall below it and be pruned. CHECKPIV moves 6000
                // ahead, so widening happens at most once per 6000 pivots.
                X0MEET = X0TARG;
                CHECKPIV += 6000;
            }

            RISKFLAG = 0;
            if (LOOP > 1) {
                BIGRISK = BIGRISK1;
                SMALLRISK = SMALLRISK1;
                MAXFRACERR = MAXFRACERR1;
            }

            BUBBLE6 = false;
            BUBBLE5 = false;
            BUBBLE3 = false;
            BUBBLE2 = false;
            BUBBLE1 = false;
            // LP_REOPT runs only when STARTSTATE is nonzero. Otherwise state 3 falls back to a
            // full solve.
            if (LOOPSTATE == 3 && STARTSTATE == 0) {
                LOOPSTATE = 1;
            }

            if (LOOPSTATE == 3) {
                if (MipPrint) {
                    System.out.println();
                    System.out.print(" TRACE (3a) START LP_REOPT: NFEAS = " + NFEAS);
                    System.out.println("   IPIV = " + IPIV);
                }
                LP_REOPT();
                if (MipPrint) {
                    System.out.println();
                    System.out.print(" TRACE (3b) END LP_REOPT: NFEAS = " + NFEAS);
                    System.out.println("   IPIV = " + IPIV);
                }
                // After reoptimizing there is no pending pivot row. The pivot baselines restart,
                // so the post-opt counters measure from here.
                IRSAVE = 0;
                IR = 0;
                POSTOPTX = 0;
                IPVOLD = IPIV;
                TRACKPIV = IPIV;
                LOOPSTATE = 2;
            }

            if (LOOPSTATE == 1) {
                // The first pass uses the tableau already built by the setup call. Later full
                // solves rebuild it with Reset or NewReMap.
                if (LOOP > 1) {
                    if (IMAP == 0 && NUMTARGET == 0) {
                        if (MipPrint) {
                            System.out.println();
                            System.out.println(" TRACE (5a) FOR LOOPSTATE = 1 & LOOP > 1, CALL RESET");
                            System.out.println();
                        }
                        Reset();
                    } else {
                        if (MipPrint) {
                            System.out.println();
                            System.out.println(" TRACE (5b) FOR LOOPSTATE = 1 & LOOP > 1, CALL NEWREMAP");
                            System.out.println();
                        }
                        NewReMap();
                    }
                }
                IRSAVE = 0;
                IR = 0;

                // check dual feasibility of the cost row
                if (IDUFEAS != 1 || SAFECOUNT < 100) {
                    IDUFEAS = 1;
                    ZEROCOUNT = 0;
                    JJ = 2;
                    // Cost row columns 2..NN: any reduced cost below -TOLCOST breaks dual
                    // feasibility. More than SAFECOUNT near-zero costs also forces the primal/dual
                    // route, since ties are likely.
                    while (JJ <= NN) {
                        X = T[LN2 + JJ];
                        if (Math.abs(X) < TOLCOST) {
                            ZEROCOUNT++;
                        }
                        if (X < -TOLCOST) {
                            IDUFEAS = 0;
                            break;
                        }
                        JJ++;
                    }
                    if (ZEROCOUNT > SAFECOUNT) {
                        IDUFEAS = 0;
                    }
                }

                if (IDUFEAS != 1) {
                    // check primal feasibility of the right hand side
                    ILN2 = LN2;
                    PASS = true;
                    // Rows 2..MM: every basic value must lie within [0, TUB] of its column, up to
                    // TOLRHS. Only then can Primal0C start from this basis.
                    for (I3 = 2; I3 <= MM; I3++) {
                        ILN2 += LN2;
                        X = T[ILN2 + 1];
                        II = ILIST[I3];
                        if (X < -TOLRHS || X > TUB[II] + TOLRHS) {
                            PASS = false;
                            break;
                        }
                    }

                    if (PASS) {
                        if (MipPrint || DualPrint) {
                            System.out.println();
                            System.out.println(" TRACE (6) solve by Primal0C");
                            System.out.println();
                        }
                        Primal0C();
                        // A solver that raised RISKFLAG to 1 has its basis reinverted once.
                        // RISKFLAG 2 then marks that reinversion, and the pivot baselines are
                        // reset.
                        if (RISKFLAG == 1 && LOOP <= LIMREINVERT) {
                            if (MipPrint || DualPrint) {
                                System.out.println(" *** Trace (7) NEWINVERT2 ***");
                            }
                            NewInvert2();
                            RISKFLAG = 2;
                            POSTOPTX = 0;
                            IPVOLD = IPIV;
                            TRACKPIV = IPIV;
                        }
                    } else {
                        if (MipPrint || DualPrint) {
                            System.out.println();
                            System.out.println(" TRACE (7a) solve by DualB");
                            System.out.println();
                        }
                        IR = 0;
                        DualB();
                        if (RISKFLAG == 1 && LOOP <= LIMREINVERT) {
                            if (MipPrint || DualPrint) {
                                System.out.println(" *** Trace (7ab) NEWINVERT2 ***");
                            }
                            NewInvert2();
                            RISKFLAG = 2;
                            POSTOPTX = 0;
                            IPVOLD = IPIV;
                            TRACKPIV = IPIV;
                        }
                        // The dual pass either failed or left infeasibility, so a primal pass
                        // finishes the solve. It is skipped right after a reinversion.
                        if (NFEAS != 0 && RISKFLAG != 2) {
                            if (MipPrint || DualPrint) {
                                System.out.println();
                                System.out.println(" TRACE (7b) solve by Primal0C");
                                System.out.println();
                            }
                            Primal0C();
                            if (RISKFLAG == 1 && LOOP <= LIMREINVERT) {
                                if (MipPrint || DualPrint) {
                                    System.out.println(" *** Trace (7bb) NEWINVERT2 ***");
                                }
                                NewInvert2();
                                RISKFLAG = 2;
                                POSTOPTX = 0;
                                IPVOLD = IPIV;
                                TRACKPIV = IPIV;
                            }
                        }
                    }
                } else {
                    if (MipPrint || DualPrint) {
                        System.out.println();
                        System.out.print("MIP - FROM SCRATCH - START DUALA: NFEAS = " + NFEAS);
                        System.out.println("   IPIV = " + IPIV);
                    }
                    DualA();
                    if (MipPrint || DualPrint) {
                        System.out.print("MIP - FROM SCRATCH - END DUALA: NFEAS = " + NFEAS);
                        System.out.println("   IPIV = " + IPIV);
                    }
                    if (RISKFLAG == 1 && LOOP <= LIMREINVERT) {
                        if (MipPrint || DualPrint) {
                            System.out.println(" *** CALL (5ab) NEWINVERT2 ***");
                        }
                        NewInvert2();
                        RISKFLAG = 2;
                        POSTOPTX = 0;
                        IPVOLD = IPIV;
                        TRACKPIV = IPIV;
                    }
                }

                // reinvert to clear accumulated risk
                if (RISKFLAG == 0 && RISKERR > SMALLRISK && LOOP <= LIMREINVERT) {
                    if (MipPrint || DualPrint) {
                        System.out.println(" *** Trace (5-7) NEWINVERT2 ***");
                    }
                    NewInvert2();
                }
                RISKFLAG = 0;
                IRSAVE = 0;
            } else if (LOOPSTATE == 2) {
                NEWPIV = IPIV;
                // Post-optimization resumes from the row saved in IRSAVE, which is the row of the
                // column whose bound was just changed.
                IR = IRSAVE;
                if (MipPrint) {
                    System.out.println();
                    System.out.println("           LOOPSTATE = 2 - TRACE (8)");
                    System.out.print("MIP - POST-OPT - START DUALA: NFEAS = " + NFEAS);
                    System.out.println("   IPIV = " + IPIV);
                }
                DualA();
                if (MipPrint) {
                    System.out.print("MIP - POST-OPT - END DUALA:  NFEAS = " + NFEAS);
                    System.out.println("   IPIV = " + IPIV);
                }
                IRSAVE = 0;
                IR = 0;
                IS = 0;
                if (RISKFLAG == 1) {
                    if (MipPrint) {
                        System.out.println(" TRACE (9) - POST-OPTIMIZE - CALL NEWINVERT2 ***");
                    }
                    NewInvert2();
                    RISKFLAG = 2;
                    POSTOPTX = 0;
                    IPVOLD = IPIV;
                    TRACKPIV = IPIV;
                }
            }

            // keep a copy of the first optimized tableau
            if (STORELP) {
                // If the first LP is infeasible, the search ends here with NFEAS 0 and no tableau
                // is stored.
                if (NFEAS == 0) {
                    if (MipPrint) {
                        System.out.println();
                        System.out.println(" TRACE (10) DON'T STORE OPTIMIZED INITIAL TABLEAU IN A2 BECAUSES INFEAS");
                        System.out.println();
                    }
                    return;
                }
                if (MipPrint) {
                    System.out.println();
                    System.out.println(" TRACE (11) STORE CURRENT OPTIMIZED LP TABLEAU IN A2 MATRIX");
                    System.out.println();
                }
                // A2 keeps rows 1..MM and columns 1..NN of the first optimal tableau, together
                // with its row and column maps and sign flags. STORELP turns false, so this copy
                // is taken once per call.
                STORELP = false;
                NN1 = NN;
                ILN2 = 0;
                for (I3 = 1; I3 <= MM; I3++) {
                    ILN2 += LN2;
                    ILISTG[I3] = ILIST[I3];
                    for (J = 1; J <= NN; J++) {
                        A2[ILN2 + J] = T[ILN2 + J];
                    }
                }
                for (J = 2; J <= NN; J++) {
                    JLISTG[J] = JLIST[J];
                }
                for (J = 1; J <= NUMV; J++) {
                    KSIGNG[J] = KSIGN[J];
                }
                // Outside the debug window, NewIPsub returns right after storing the first LP.
                if ((IPIV < BUGPIV1 || IPIV > BUGPIV2) && BUGTEST1 < 3 && IPIV >= BUGPIVLIM) {
                    return;
                }
            }
            RISKFLAG = 0;
            if (IPIV >= BUGPIV5) {
                return;
            }

            // NFEAS values of 20 and above skip node processing and end the pass.
            if (NFEAS < 20) {
                X0_LP = T[LN3];
                // Pivots spent on this LP since the previous one.
                NEWPIV = IPIV - LASTPIV;
                if (NUMLP == 0) {
                    WATCHPIV = IPIV;
                    if (MipPrint) {
                        System.out.println();
                        System.out.println(" TRACE (15) NUMLP = 0");
                        System.out.println();
                    }
                    LP_PIV = IPIV;
                    SWITCHPIV = LP_PIV + LIMPIV;
                } else if (NEWPIV > SWITCHPIV && POSTOPTX == 0 && NEWSTART == 1) {
                    STARTSTATE = 1 - STARTSTATE;
                    if (NFEAS == 20 || NFEAS == 30) {
                        LIMPIV = IPIV - 1;
                    }
                }

                // debug areas
                if (BUGTEST1 >= 1 && IPIV >= CHECKPIV) {
                    if (IPIV < 10000) {
                        CHECKPIV += 5000;
                    } else {
                        CHECKPIV += 20000;
                    }
                    NEWPIV = IPIV - LASTPIV;
                    I3 = 0;
                    II = NMINRHS + NMINPIV + NDPIVERR + NMININT;
                    if (II >= 1) {
                        I3 = 1;
                    }
                    if (BUGTEST >= 1) {
                        II = NRHSBUG + NPIVBUG + NINTBUG + NBODBUG;
                        if (II >= 1) {
                            I3 = 1;
                        }
                    }
                }

                if (MASK <= 5 && NEWSTART == 0 && NUMLP == 1 && IDUFEAS != 0 && IDUFEAS != 1 && IDUFEAS != 2
                        && IDUFEAS != 3 && IDUFEAS == 4) {
                }
                // Once the step or print budgets run out, MASK is raised so that later listings
                // are suppressed.
                NSTEP++;
                LIMPRTSTEP = Math.max(LIMPRTSTEP, 1);
                if (NSTEP > LIMPRTSTEP) {
                    MASK = Math.max(MASK, 5);
                }
                if (NUMPRTBB > LIMPRTBB && NUMPRTPEN > LIMPRTPEN) {
                    MASK = Math.max(5, MASK);
                }
                if (NUMPRTPEN > LIMPRTPEN && LIMPRTPEN > 0) {
                    MASK = Math.max(MASK, 2);
                }
                if (MASK <= 4 && (NUMPRTPEN <= LIMPRTPEN || LIMPRTPEN == 0)) {
                    BRANCHPRINT = 0;
                    if (IPIV > BUGPIV3) {
                        BRANCHPRINT = 1;
                    }
                    if (MASK <= 2 && IPIV > BUGPIV4) {
                    }
                }

                LASTPIV = IPIV;

                if (NUMLP == 0) {
                    // record the first LP relaxation
                    LP_PIV = IPIV;
                    WATCHPIV = IPIV;
                    if (MipPrint) {
                        System.out.println();
                        System.out.println(" TRACE (16): RECORD FIRST LP:  NUMLP = 0, IPIV= " + IPIV);
                        System.out.println();
                    }
                    // The first LP value is the root bound. XLP is later used as the cap on the
                    // final bound.
                    XLP = X0_LP;
                    X = Math.abs(XLP);
                    // AGGRESSIVE is 0 in this method, so this early target is never set here.
                    if (AGGRESSIVE == 1) {
                        DO_PENLIM = true;
                        if (XLP >= 0.0) {
                            // The target is set at least 12 below the root bound. For XLP = 100 it
                            // is min(90, 88) = 88.
                            X0MEET = Math.min(0.9 * XLP, XLP - 12.0);
                        } else {
                            X0MEET = Math.min(1.1 * XLP, XLP - 12.0);
                        }
                    }
                    // scale factor for the objective values in the branch printout
                    X0ADJUST = 1.0;
                    // Example: XX = 80000 tries factors 0.1 (8000) and 0.01 (800), giving X0ADJUST
                    // 0.01. If four steps are not enough, the factor is one more power of ten
                    // beyond the last one tried.
                    XX = X / X0SCALE;
                    if (MASK <= 2) {
                        BUBBLE1 = false;
                        TX = 1.0;
                        if (XX > 5000.0) {
                            for (I3 = 1; I3 <= 4; I3++) {
                                TX /= 10.0;
                                if (XX * TX < 5000.0) {
                                    X0ADJUST = TX;
                                    BUBBLE1 = true;
                                    break;
                                }
                            }
                            if (!BUBBLE1) {
                                X0ADJUST = TX / 10.0;
                            }
                        } else if (XX < 50.0 && XX > 0.001) {
                            for (I3 = 1; I3 <= 4; I3++) {
                                TX *= 10.0;
                                if (XX * TX > 50.0) {
                                    X0ADJUST = TX;
                                    BUBBLE1 = true;
                                    break;
                                }
                            }
                            if (!BUBBLE1) {
                                X0ADJUST = TX * 10.0;
                            }
                        }
                    }
                    X0ADJUST /= X0SCALE;
                    // The initial upper bound is the root LP value, rounded down for pure integer
                    // problems. For example, 7.4 gives 7 and -7.4 gives -8.
                    if (IPURE == 0) {
                        X0XUP = XLP;
                    } else {
                        IX = (int) (Math.abs(XLP) + TOLINT);
                        if (XLP < 0.0) {
                            IX = -IX;
                            X = IX;
                            if (Math.abs(XLP - X) > TOLINT) {
                                IX--;
                            }
                        }
                        X0XUP = IX;
                    }
                    if (SafePrint) {
                        System.out.println();
                        System.out.print(" *** WITHIN NEWIPSUB: X0XUP= " + X0XUP);
                        System.out.print("   IPURE = " + IPURE);
                        System.out.println("   IPIV = " + IPIV);
                    }
                    if (NFEAS == 0) {
                        if (MipPrint) {
                            System.out.println();
                            System.out.println(" %%%% NFEAS = 0 - end NEWIPSUB - 1st LP not feasible %%%% ");
                        }
                        return;
                    }
                    // An NFEAS of 1 from the first LP leaves the main loop at once. It is reported
                    // as 2 if an earlier call saved a MIP solution.
                    if (NFEAS == 1) {
                        if (MipPrint) {
                            System.out.println();
                            System.out.println(" TRACE (19) BRANCH NFEAS == 1, BREAK TO JUMP OUT OF MAIN LOOP");
                            System.out.println();
                        }
                        if (MipSolSaved) {
                            NFEAS = 2;
                        }
                        break;
                    }
                    if (MASK <= 5) {
                    }
                    // The post-opt pivot allowance becomes at least 4/3 of the pivots the first LP
                    // needed.
                    MXIPIV = Math.max(MXIPIV, NEWPIV + NEWPIV / 3);
                    if (MASK <= 6) {
                        // LPSUM adds up the root values of the original columns with KSIGN at most
                        // 100, undoing the complement for flipped columns (KSIGN < 0).
                        LPSUM = 0.0;
                        for (J = 1; J <= N; J++) {
                            if (KSIGN[J] <= 100) {
                                ILOC = LOCI[J];
                                X = 0.0;
                                if (ILOC > 0) {
                                    X = T[ILOC * LN2 + 1];
                                    if (Math.abs(X) < TOLRHS) {
                                        X = 0.0;
                                    }
                                    if (Math.abs(X - TUB[J]) < TOLRHS) {
                                        X = TUB[J];
                                    }
                                }
                                if (KSIGN[J] < 0) {
                                    X = TUB[J] - X;
                                }
                                LPSUM += X;
                            }
                        }
                    }
                }

                // Tracing stops 50 pivots after the first LP, so long searches do not flood the
                // output.
                if (NUMLP > 0 && IPIV - WATCHPIV > 50) {
                    MipPrint = false;
                    DualPrint = false;
                }

                NUMLP++;

                // A node whose LP value is below X0MEET cannot beat the target, so it is pruned.
                // Its value still raises the best upper bound X0XUP.
                if (X0_LP < X0MEET || NFEAS == 0) {
                    if (MipPrint) {
                        System.out.println();
                        System.out.println(" TRACE (21) NO IMPROVED SOL POSSIBLE SET IFEAS=0 TO BACKTRACK");
                        System.out.println();
                    }
                    IFEAS = 0;
                    if (X0_LP < X0MEET) {
                        X0XUP = Math.max(X0XUP, X0_LP);
                    }
                } else {
                    IFEAS = 1;
                }

                // pivot limit exceeded: record the best bound and stop
                if (IPIV > LIMPIV) {
                    // The reported bound is the best over this LP, the upper bound and every open
                    // stack entry.
                    X0BTOP = Math.max(X0_LP, X0XUP);
                    if (LIFEND > 0) {
                        for (LAS = 1; LAS <= LIFEND; LAS++) {
                            X0BTOP = Math.max(X0BTOP, X0_BB[LAS]);
                        }
                        X0XUP = X0BTOP;
                    }
                    break;
                }

                DUMMY0 = 1;
                // DUMMY0 and DUMMY1 act as one-shot blocks: pass 1 does the work, pass 2 falls
                // through to the checks after it.
                while (true) {
                    if (DUMMY0 <= 1) {
                        if (IFEAS != 0) {
                            NUMSORT = 0;
                            BUBBLE3 = false;
                            DUMMY1 = 1;
                            while (true) {
                                if (DUMMY1 <= 1) {
                                    // With no integer columns, the sort is skipped. NUMSORT stays
                                    // 0, so this LP is taken as an integer solution.
                                    if (NUMINT == 0) {
                                        DUMMY1++;
                                        continue;
                                    }
                                    // With no nonbasic columns left, the only check is whether
                                    // some basic integer column is fractional.
                                    if (NN < 2) {
                                        for (L = 1; L <= NUMINT; L++) {
                                            J = INTLIST[L];
                                            ILOC = LOCI[J];
                                            if (ILOC > 0) {
                                                ILN2 = ILOC * LN2;
                                                X = T[ILN2 + 1];
                                                // Adding TOLINT before truncating treats
                                                // near-integers as integral. For example, 2.9999995
                                                // gives IX 3 and a fraction of about -5e-7, which
                                                // counts as integral. A value of 2.4 gives IX 2 and
                                                // fraction 0.4.
                                                IX = (int) (X + TOLINT);
                                                XFRACD = X - IX;
                                                if (XFRACD > TOLINT) {
                                                    BUBBLE3 = true;
                                                    break;
                                                }
                                            }
                                        }
                                        DUMMY1++;
                                        continue;
                                    }
                                    IDROP = 0;
                                    // IPIV is never negative here, so this row reduction block
                                    // does not run in normal use.
                                    if (IPIV < -100) {
                                        NUMCHECK++;
                                        ILN2 = LN2;
                                        ISUM = 0;
                                        BUBBLE1 = false;
                                        for (II = 2; II <= MM; II++) {
                                            ILN2 += LN2;
                                            I3 = ILIST[II];
                                            if (TUB[I3] < PZERO) {
                                                ISUM++;
                                                POS = 0;
                                                NEG = 0;
                                                JJ = 2;
                                                while (JJ <= NN) {
                                                    X = T[ILN2 + JJ];
                                                    if (X < -TOLPIV) {
                                                        if (POS > 0) {
                                                            BUBBLE1 = true;
                                                            break;
                                                        }
                                                        NEG++;
                                                    } else if (X > TOLPIV) {
                                                        if (NEG > 0) {
                                                            BUBBLE1 = true;
                                                            break;
                                                        }
                                                        POS++;
                                                    }
                                                    JJ++;
                                                }
                                                if (!BUBBLE1) {
                                                    NUMSCORE++;
                                                    if (I3 > N) {
                                                        TUB[I3] = BIG;
                                                    }
                                                    T[ILN2 + 1] = 0.0;
                                                    JJ = NN;
                                                    while (JJ >= 2) {
                                                        if (Math.abs(T[ILN2 + JJ]) > TOLPIV) {
                                                            J = JLIST[JJ];
                                                            if (Math.abs(KSIGN[J]) == 2) {
                                                                NUMDROPI++;
                                                                IDROP++;
                                                                T[LN2 + JJ] = BIG;
                                                            } else {
                                                                NUMDROPC++;
                                                                if (JJ < NN) {
                                                                    KLN2 = 0;
                                                                    for (K = 1; K <= MM; K++) {
                                                                        KLN2 += LN2;
                                                                        T[KLN2 + ILOC] = T[KLN2 + NN];
                                                                    }
                                                                    JA = JLIST[NN];
                                                                    LOCI[JA] = -ILOC;
                                                                    JLIST[ILOC] = JA;
                                                                }
                                                                LOCI[J] = 0;
                                                                NN--;
                                                            }
                                                        } else {
                                                            T[ILN2 + JJ] = 0.0;
                                                        }
                                                        JJ--;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Any branch penalty above PENLIM takes the LP below X0MEET.
                                    // With no incumbent, X0MEET is -BIG2, so the limit is capped
                                    // at BIG2.
                                    PENLIM = X0_LP - X0MEET;
                                    if (PENLIM > BIG2) {
                                        PENLIM = BIG2;
                                    }
                                    NUMCNG = 0;
                                    NUMFORCE = 0;
                                    NOFORCE = true;
                                    IRSAVE = 0;
                                    DIFMOS = -BIG;
                                    JWIN = 0;
                                    NUMSORT = 0;
                                    LEASTFRAC = 0.0;
                                    LASTBAS = 0;
                                    LASTC = 0;
                                    TRUELAST = 0;
                                    ALLBASICS = 0;
                                    BUBBLE6 = false;
                                    BUBBLE3 = false;
                                    // sort the fractional basic integer columns by fractionality
                                    for (L = 1; L <= NUMINT; L++) {
                                        J = INTLIST[L];
                                        ILOC = LOCI[J];
                                        if (ILOC > 0) {
                                            ALLBASICS++;
                                            ILN2 = ILOC * LN2;
                                            X = T[ILN2 + 1];
                                            IX = (int) (X + TOLINT);
                                            XFRACD = X - IX;
                                            if (XFRACD < TOLINT) {
                                                // Integral basic integer columns are recorded, up to
                                                // MAXC of them.
                                                if (LASTC < MAXC) {
                                                    LASTC++;
                                                    INTLISTC[LASTC] = J;
                                                }
                                            } else {
                                                // Distance to the nearest integer, 0 to 0.5.
                                                // Candidates are kept in descending order, so the
                                                // most fractional comes first.
                                                SMALLFRAC = Math.min(XFRACD, 1.0 - XFRACD);
                                                if (NEWSORT) {
                                                    // With NEWSORT on, the distance is divided by the
                                                    // column's width, capped at 20. For example,
                                                    // original range 10 and current range 4 give (10 +
                                                    // 4) / 2 = 7, so a fraction of 0.5 scores about
                                                    // 0.071. A binary column keeps its raw fraction.
                                                    XX = Math.min(PUB[J] - PLB[J], 20.0);
                                                    XY = Math.min(TUB[J], 20.0);
                                                    if (XX < 1.0 + TOLINT) {
                                                        XX = 1.0;
                                                    } else {
                                                        XX = (XX + XY) / 2.0;
                                                    }
                                                    SMALLFRAC /= XX;
                                                }
                                                // Only scores above LEASTFRAC can enter. That floor
                                                // stays 0 until the sorted list is full.
                                                if (SMALLFRAC > LEASTFRAC) {
                                                    BUBBLE1 = false;
                                                    // Insertion sort into ID[1..NUMSORT]: smaller
                                                    // entries shift one slot toward the end until a
                                                    // larger one (or the sentinel) is met.
                                                    if (NUMSORT < MAXSORT) {
                                                        II = NUMSORT;
                                                        NUMSORT++;
                                                        I1 = NUMSORT;
                                                        I3 = II;
                                                        while (I3 >= 0) {
                                                            if (SMALLFRAC > MINFRAC[I3]) {
                                                                MINFRAC[I1] = MINFRAC[I3];
                                                                ID[I1] = ID[I3];
                                                                I1 = I3;
                                                                I3--;
                                                                continue;
                                                            }
                                                            MINFRAC[I1] = SMALLFRAC;
                                                            ID[I1] = J;
                                                            // Once the list is full, LEASTFRAC becomes the
                                                            // smallest kept score, so weaker candidates go
                                                            // straight to the overflow list.
                                                            if (NUMSORT == MAXSORT) {
                                                                LEASTFRAC = MINFRAC[MAXSORT];
                                                            }
                                                            BUBBLE1 = true;
                                                            break;
                                                        }
                                                        continue;
                                                    }
                                                    // list full: the last entry moves to the overflow list
                                                    BUBBLE2 = false;
                                                    // LASTBAS is clamped to LEFTSPACE, so once the
                                                    // overflow list is full each new entry overwrites
                                                    // its last slot. TRUELAST still counts every entry.
                                                    LASTBAS = Math.min(LASTBAS + 1, LEFTSPACE);
                                                    TRUELAST++;
                                                    // II still holds the last sorted index. The
                                                    // displaced last entry is saved before the insertion
                                                    // overwrites it.
                                                    INTLISTB[LASTBAS] = ID[NUMSORT];
                                                    I1 = NUMSORT;
                                                    I3 = II;
                                                    while (I3 >= 0) {
                                                        if (SMALLFRAC > MINFRAC[I3]) {
                                                            MINFRAC[I1] = MINFRAC[I3];
                                                            ID[I1] = ID[I3];
                                                            I1 = I3;
                                                            I3--;
                                                            continue;
                                                        }
                                                        MINFRAC[I1] = SMALLFRAC;
                                                        ID[I1] = J;
                                                        LEASTFRAC = MINFRAC[MAXSORT];
                                                        BUBBLE2 = true;
                                                        break;
                                                    }
                                                    continue;
                                                }
                                                // These candidates scored at or below LEASTFRAC and
                                                // skip the sort.
                                                LASTBAS = Math.min(LASTBAS + 1, LEFTSPACE);
                                                TRUELAST++;
                                                INTLISTB[LASTBAS] = J;
                                            }
                                        } else if (ILOC < 0) {
                                            // nonbasic at upper bound: force down if the penalty is too high
                                            ILOC = Math.abs(ILOC);
                                            PENU = T[LN2 + ILOC];
                                            // Penalty above PENLIM: the column is fixed at 0 and
                                            // pushed as a forced (negative) stack entry with no
                                            // alternative branch.
                                            if (PENU > PENLIM) {
                                                NUMCNG++;
                                                XNEWU = 0.0;
                                                if (TLB[J] < 0.0) {
                                                    // Old bounds are rounded half a tolerance outward.
                                                    // Negative lower bounds move down, so truncation
                                                    // toward zero does not raise them.
                                                    INTVAL = (int) (TLB[J] - TOLROUND);
                                                } else {
                                                    INTVAL = (int) (TLB[J] + TOLROUND);
                                                }
                                                OLDTLB[LIFEND + 1] = INTVAL;
                                                OLDTUB[LIFEND + 1] = (int) (TUB[J] + TOLROUND);
                                                // Node bound for the forced entry: the LP value
                                                // minus the penalty of moving one unit.
                                                X0 = X0_LP - PENU * (XNEWU + 1.0);
                                                X0XUP = Math.max(X0XUP, X0);
                                                NUMFORCE++;
                                                NOFORCE = false;
                                                CURSOL[J] = 1.0;
                                                IDROP = -1;
                                                if (KSIGN[J] > 0) {
                                                    CNG = XNEWU - TUB[J];
                                                } else {
                                                    CNG = TUB[J] - XNEWU;
                                                    TLB[J] = TLB[J] + CNG;
                                                }
                                                INTVAL = (int) (XNEWU + TOLINT);
                                                TUB[J] = INTVAL;
                                                LIFEND++;
                                                MAXLIFO = Math.max(MAXLIFO, LIFEND);
                                                // A full branch stack ends the whole search through
                                                // BUBBLE6. This check runs before the stack arrays
                                                // are written.
                                                if (LIFEND >= MAXIP) {
                                                    BUBBLE6 = true;
                                                    break;
                                                }
                                                IPLIST[LIFEND] = -J;
                                                X0_BB[LIFEND] = X0;
                                            }
                                        }
                                    }
                                    DUMMY1++;
                                    continue;
                                }
                                if (BUBBLE3 || BUBBLE6) {
                                    break;
                                }
                                // No fractional candidate was found, so this LP solution is
                                // integral.
                                if (NUMSORT == 0) {
                                    // no fractional integer column: new integer solution
                                    if (BUGWATCH == 1 && NUMIP == 0) {
                                        MASK = 0;
                                        LIMPRTBB = 1;
                                    }
                                    NUMIP++;
                                    // Each new incumbent pushes the next gap widening at least 500
                                    // pivots ahead and restores the gap in force before the
                                    // widening.
                                    CHECKPIV = Math.max(CHECKPIV, IPIV + 500);
                                    CHECKPIV1 = CHECKPIV;
                                    X0GAP = X0GAP1;
                                    if (IPURE == 1) {
                                        X0GAP = Math.max(PtbMult - PtbMultSubtract, X0GAP);
                                    } else {
                                        X0GAP = Math.max(PtbMult / 2.0, X0GAP);
                                    }
                                    if (SafePrint || AnyPrint) {
                                        System.out.println();
                                        System.out.print(" *** WITHIN NEWIPSUB (after 5.0): X0GAP= " + X0GAP);
                                        System.out.println(" RETURNS TO PREVIOUS VALUE FOR  IPIV = " + IPIV);
                                    }
                                    X0GAP1 = X0GAP;
                                    DO_PENLIM = true;
                                    BESTBRANCH = NUMBRANCH;
                                    if (IPURE == 1) {
                                        // For pure integer problems the LP value is rounded to the
                                        // nearest integer (half away from zero). The target is
                                        // that value plus the gap rounded up to a whole step. For
                                        // example, X0GAP 0.3 gives a target 1 above the incumbent.
                                        I3 = (int) (Math.abs(X0_LP) + 0.5);
                                        if (X0_LP < 0.0) {
                                            I3 = -I3;
                                        }
                                        X0_LP = I3;
                                        X0BEST = X0_LP;
                                        X = X0GAP + 1.0;
                                        IX = (int) (X + 0.5);
                                        X0TARG = I3 + IX;
                                    } else {
                                        X0BEST = X0_LP;
                                        X0TARG = X0BEST + X0GAP;
                                    }
                                    X0XUP = X0BEST;
                                    if (IPURE == 0) {
                                        // In the mixed case X0MEET stays at least 100 * TOLRHS
                                        // above the incumbent, so an equal-value solution cannot
                                        // be accepted again.
                                        X0MEET = Math.max(X0BEST + 100.0 * TOLRHS, X0TARG - FUGIP);
                                    } else {
                                        X0MEET = X0TARG - FUGIP;
                                    }
                                    if (SafePrint) {
                                        System.out.println();
                                        System.out.print(" *** WITHIN NEWIPSUB AFTER (5.1): X0XUP= " + X0XUP);
                                        System.out.print("   IPURE = " + IPURE);
                                        System.out.println("   IPIV = " + IPIV);
                                        System.out.println("   X0MEET = " + X0MEET);
                                    }
                                    if (X0TARG == -BIG + 1.0 || NUMIP == 0) {
                                        BNDSEE = XSENSE * X0TARG;
                                    } else {
                                        BNDSEE = XSENSE * X0TARG / X0SCALE;
                                    }
                                    // store the solution
                                    for (J = 1; J <= ORIG_N; J++) {
                                        ILOC = LOCI[J];
                                        if (ILOC > 0) {
                                            X = T[ILOC * LN2 + 1];
                                            if (Math.abs(X) < TOLRHS) {
                                                X = 0.0;
                                            }
                                            if (Math.abs(X - TUB[J]) < TOLRHS) {
                                                X = TUB[J];
                                            }
                                        } else {
                                            X = 0.0;
                                        }
                                        XLB = 0.0;
                                        if (KSIGN[J] < 0) {
                                            X = TUB[J] - X;
                                        }
                                        if (INTEG == 1) {
                                            XLB = TLB[J];
                                        } else {
                                            XLB = PLB[J];
                                        }
                                        X += XLB;
                                        // Integer columns (|KSIGN| 2 or 3) are rounded to the
                                        // nearest integer, with a half-tolerance margin on each
                                        // side of zero. Drift above TOLINTCHECK is only reported.
                                        if (Math.abs(KSIGN[J]) == 2 || Math.abs(KSIGN[J]) == 3) {
                                            if (X > NZERO) {
                                                IX = (int) (X + TOLROUND);
                                                XCHECK = IX;
                                                if (Math.abs(XCHECK - X) > TOLINTCHECK && DebugPrint1) {
                                                    System.out.println();
                                                    System.out.println(" %%%% ROUNDING ERROR %%%%  X = " + X);
                                                    System.out.println("   XCHECK = " + XCHECK);
                                                }
                                                X = IX;
                                            } else {
                                                IX = (int) (-X + TOLROUND);
                                                XCHECK = -IX;
                                                if (Math.abs(XCHECK - X) > TOLINTCHECK && DebugPrint1) {
                                                    System.out.println();
                                                    System.out.println(" %%%% ROUNDING ERROR %%%%  X = " + X);
                                                    System.out.println("   XCHECK = " + XCHECK);
                                                }
                                                X = -IX;
                                            }
                                        }
                                        // A column with a mate gets the mate's value added to its
                                        // own. The mate is rounded by the column's own KSIGN type.
                                        JMATE = MATE[J];
                                        if (JMATE > 0) {
                                            ILOC = LOCI[JMATE];
                                            if (ILOC > 0) {
                                                XX = T[ILOC * LN2 + 1];
                                                if (Math.abs(XX) < TOLRHS) {
                                                    XX = 0.0;
                                                }
                                                if (Math.abs(XX - TUB[JMATE]) < TOLRHS) {
                                                    XX = TUB[JMATE];
                                                }
                                            } else {
                                                XX = 0.0;
                                            }
                                            if (KSIGN[JMATE] < 0) {
                                                XX = TUB[JMATE] - XX;
                                            }
                                            XLB = 0.0;
                                            if (INTEG == 1) {
                                                XLB = TLB[JMATE];
                                            }
                                            XX = XLB + XX;
                                            if (Math.abs(KSIGN[J]) == 2 || Math.abs(KSIGN[J]) == 3) {
                                                if (XX > NZERO) {
                                                    IX = (int) (XX + TOLROUND);
                                                    XCHECK = IX;
                                                    if (Math.abs(XCHECK - XX) > TOLINTCHECK && DebugPrint1) {
                                                        System.out.println();
                                                        System.out.println(" %%%% ROUNDING ERROR %%%%  XX = " + XX);
                                                        System.out.println("   XCHECK = " + XCHECK);
                                                    }
                                                    XX = IX;
                                                } else {
                                                    IX = (int) (-XX + TOLROUND);
                                                    XCHECK = -IX;
                                                    if (Math.abs(XCHECK - XX) > TOLINTCHECK && DebugPrint1) {
                                                        System.out.println();
                                                        System.out.println(" %%%% ROUNDING ERROR %%%%  XX = " + XX);
                                                        System.out.println("   XCHECK = " + XCHECK);
                                                    }
                                                    XX = -IX;
                                                }
                                            }
                                            X += XX;
                                        }
                                        BSTSOL[J] = X;
                                        TESTSOL[J] = X;
                                    }
                                    MipSolSaved = true;
                                    MipSolutionChanged = true;
                                    if (DebugPrint1) {
                                        System.out.println();
                                        System.out.println(" ##### NEW MIP SOLUTION OBTAINED: IPIV = " + IPIV);
                                        System.out.println();
                                    }
                                    if (MASK <= 3 && NUMIP < 5) {
                                        K = 0;
                                        for (J = 1; J <= N && (Math.abs(KSIGN[J]) != 2 || ++K <= 20); J++) {
                                        }
                                        X0BTOP = Math.max(X0_LP, X0XUP);
                                        if (LIFEND > 0) {
                                            for (LAS = 1; LAS <= LIFEND; LAS++) {
                                                X0BTOP = Math.max(X0BTOP, X0_BB[LAS]);
                                            }
                                        }
                                    }
                                    // If the root LP is already integral, the search is over.
                                    if (NUMLP == 1) {
                                        X0TARG = X0BEST;
                                        BUBBLE6 = true;
                                        break;
                                    }
                                    // The target is already at or above the root bound, so nothing
                                    // better can be found and the search stops.
                                    if (X0TARG >= XLP) {
                                        BUBBLE6 = true;
                                        break;
                                    }
                                    if (NUMIP == PRESTOP) {
                                        break;
                                    }
                                    // Otherwise the node is closed (IFEAS 0) and the loop falls
                                    // through to backtracking.
                                    IFEAS = 0;
                                    if (MASK <= 0) {
                                    }
                                    break;
                                }
                                if (NN < 2) {
                                    break;
                                }

                                // choose the branching variable among the sorted candidates
                                NUMCNG = 0;
                                NUMFORCE = 0;
                                NOFORCE = true;
                                IRSAVE = 0;
                                // The overflow candidates are appended after the sorted ones in
                                // ID, so they are scored too.
                                LMAX = NUMSORT + LASTBAS;
                                if (LASTBAS > 0) {
                                    for (I3 = NUMSORT + 1; I3 <= LMAX; I3++) {
                                        ID[I3] = INTLISTB[I3 - NUMSORT];
                                    }
                                }
                                // Between 4 and 30 candidates, never more than the sorted count,
                                // are scored for the branch choice. The rest only get force
                                // checks.
                                LCHOICE = LIMCHOICE;
                                LCHOICE = Math.max(LCHOICE, 4);
                                LCHOICE = Math.min(LCHOICE, NUMSORT);
                                LMAX0 = Math.min(LCHOICE, 30);
                                J = ID[1];
                                ILOC = LOCI[J];
                                ILN2 = ILOC * LN2;
                                X = T[ILN2 + 1];
                                IX = (int) (X + TOLINT);
                                XFRACD = X - IX;
                                SMALLFRAC = Math.min(XFRACD, 1.0 - XFRACD);
                                if (NEWSORT) {
                                    XX = Math.min(PUB[J] - PLB[J], 20.0);
                                    XY = Math.min(TUB[J], 20.0);
                                    if (XX < 1.0 + TOLINT) {
                                        XX = 1.0;
                                    } else {
                                        XX = (XX + XY) / 2.0;
                                    }
                                    SMALLFRAC /= XX;
                                }
                                // The fractional threshold starts at 35% of the best candidate's
                                // score. Raised floors of 0.1, 0.08 and 0.06 (scaled by width) are
                                // each capped at 40%, 45% and 50% of that score.
                                LIMFRAC = 0.35 * SMALLFRAC;
                                if (LIMFRAC < 0.1 / XX) {
                                    LIMFRAC = Math.min(0.1 / XX, 0.4 * SMALLFRAC);
                                }
                                if (LIMFRAC < 0.08 / XX) {
                                    LIMFRAC = Math.min(0.08 / XX, 0.45 * SMALLFRAC);
                                }
                                if (LIMFRAC < 0.06 / XX) {
                                    LIMFRAC = Math.min(0.06 / XX, 0.5 * SMALLFRAC);
                                }
                                // The candidate loop runs only inside the watched pivot window or
                                // below BUGPIVLIM. Otherwise control reaches the final return and
                                // the search ends.
                                if (IPIV >= BUGPIV1 && IPIV <= BUGPIV2 || IPIV < BUGPIVLIM) {
                                    TRYPEN = 0.0;
                                    MINEVAL0 = BIG;
                                    LNOW = 1;
                                    candidateLoop: while (LNOW <= LMAX) {
                                        J = ID[LNOW];
                                        PENU = BIG;
                                        PEND = BIG;
                                        ILOC = LOCI[J];
                                        ILN2 = ILOC * LN2;
                                        X = T[ILN2 + 1];
                                        IX = (int) (X + TOLINT);
                                        XFRACD = X - IX;
                                        LFORCE = 0;
                                        XNEWU = BIG;
                                        if (MASK <= 3) {
                                            if (KSIGN[J] > 0) {
                                                CURSOL[J] = X + TLB[J];
                                            } else {
                                                CURSOL[J] = TUB[J] - X + TLB[J];
                                            }
                                        }
                                        XUPSAVE = 0.0;
                                        XDNSAVE = 0.0;
                                        BUBBLE2 = false;
                                        BUBBLE3 = false;
                                        DUMMY1 = 1;
                                        while (true) {
                                            if (DUMMY1 <= 1) {
                                                // up and down penalties from the candidate's tableau row
                                                if (X < TUB[J] - TOLINT && X > TOLINT) {
                                                    JJ = 2;
                                                    while (JJ <= NN) {
                                                        JA = JLIST[JJ];
                                                        if (TUB[JA] > PZERO3) {
                                                            XX = T[ILN2 + JJ];
                                                            if (XX < -TOLPIV) {
                                                                ZT = -Math.abs(T[LN2 + JJ]) / XX;
                                                                if (ZT < PENU + TOLRAT) {
                                                                    if (ZT < PENU - TOLRAT) {
                                                                        PENU = ZT;
                                                                        XUPSAVE = XX;
                                                                    } else if (XX < XUPSAVE) {
                                                                        XUPSAVE = XX;
                                                                    }
                                                                }
                                                            } else if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
                                                                MINPIVERR = Math.max(Math.abs(XX), MINPIVERR);
                                                                NMINPIV++;
                                                            } else if (XX > TOLPIV) {
                                                                ZT = Math.abs(T[LN2 + JJ]) / XX;
                                                                if (ZT < PEND + TOLRAT) {
                                                                    if (ZT < PEND - TOLRAT) {
                                                                        PEND = ZT;
                                                                        XDNSAVE = XX;
                                                                    } else if (XX > XDNSAVE) {
                                                                        XDNSAVE = XX;
                                                                    }
                                                                }
                                                            } else if (BUGTEST1 >= 1 && XX > TOLPIVZ) {
                                                                MINPIVERR = Math.max(XX, MINPIVERR);
                                                                NMINPIV++;
                                                            }
                                                        }
                                                        JJ++;
                                                    }
                                                } else if (X < TUB[J] - TOLINT) {
                                                    JJ = 2;
                                                    while (JJ <= NN) {
                                                        JA = JLIST[JJ];
                                                        if (TUB[JA] > PZERO3) {
                                                            XX = T[ILN2 + JJ];
                                                            if (XX < -TOLPIV) {
                                                                ZT = -Math.abs(T[LN2 + JJ]) / XX;
                                                                if (ZT < PENU + TOLRAT) {
                                                                    if (ZT < PENU - TOLRAT) {
                                                                        PENU = ZT;
                                                                        XUPSAVE = XX;
                                                                    } else if (XX < XUPSAVE) {
                                                                        XUPSAVE = XX;
                                                                    }
                                                                }
                                                            } else if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
                                                                MINPIVERR = Math.max(Math.abs(XX), MINPIVERR);
                                                                NMINPIV++;
                                                            }
                                                        }
                                                        JJ++;
                                                    }
                                                } else if (X > TOLINT) {
                                                    JJ = 2;
                                                    while (JJ <= NN) {
                                                        JA = JLIST[JJ];
                                                        if (TUB[JA] > PZERO3) {
                                                            XX = T[ILN2 + JJ];
                                                            if (XX > TOLPIV) {
                                                                ZT = Math.abs(T[LN2 + JJ]) / XX;
                                                                if (ZT < PEND + TOLRAT) {
                                                                    if (ZT < PEND - TOLRAT) {
                                                                        PEND = ZT;
                                                                        XDNSAVE = XX;
                                                                    } else if (XX > XDNSAVE) {
                                                                        XDNSAVE = XX;
                                                                    }
                                                                }
                                                            } else if (BUGTEST1 >= 1 && XX > TOLPIVZ) {
                                                                MINPIVERR = Math.max(XX, MINPIVERR);
                                                                NMINPIV++;
                                                            }
                                                        }
                                                        JJ++;
                                                    }
                                                }
                                                XNEWL = 0.0;
                                                if (XFRACD > TOLINT) {
                                                    if (DODEEP) {
                                                        // deep look on the up branch
                                                        ROWSHIFT1 = ILN2;
                                                        PIVRHS1 = T[ROWSHIFT1 + 1];
                                                        XLOW = IX + 1;
                                                        T[ROWSHIFT1 + 1] = PIVRHS1 - XLOW;
                                                        TUB1 = TUB[J];
                                                        INTVAL1 = (int) (TUB1 - XLOW + TOLINT);
                                                        TUB[J] = INTVAL1;
                                                        IR = ILOC;
                                                        IS = -10;
                                                        if (LNOW <= DEEPLEV0) {
                                                            LEVEL0 = 20;
                                                        } else {
                                                            if (LNOW <= DEEPLEV1) {
                                                                LEVEL0 = LEVEL;
                                                            } else if (LNOW > DEEPLEV1) {
                                                                LEVEL0 = 3;
                                                            }
                                                            DeepLookO();
                                                        }
                                                        X = FRACSUM + VIOLSUM;
                                                        // A zero fraction-plus-violation total means the
                                                        // branch looks integral, so it gets a very low
                                                        // (preferred) score.
                                                        if (X < TOLRHS) {
                                                            EVALUP0 = -BIG2 + PENDEEP;
                                                        } else if (X < 50.0) {
                                                            if (INTVAL1 <= 20 && INTVAL1 + 3 < IX) {
                                                                L = Math.min(IX - INTVAL1, 20);
                                                                EVALUP0 = INTVAL1 + L;
                                                            } else {
                                                                EVALUP0 = 100.0 + W1 * FRACSUM + W2 * VIOLSUM
                                                                        + W3 * PENDEEP;
                                                            }
                                                        } else {
                                                            EVALUP0 = 100.0 + W1 * FRACSUM + W2 * VIOLSUM
                                                                    + W3 * PENDEEP;
                                                        }
                                                        IR = 0;
                                                        IS = 0;
                                                        T[ROWSHIFT1 + 1] = PIVRHS1;
                                                        INTVAL = (int) (TUB1 + TOLINT);
                                                        TUB[J] = INTVAL;
                                                        PENUF = PENDEEP;
                                                    } else {
                                                        XFRACU = 1.0 - XFRACD;
                                                        if (PENU > BIG1) {
                                                            PENUF = BIG;
                                                        } else {
                                                            // Linear penalty for moving up by the remaining
                                                            // fraction. For example, PENU 4 at X 2.3 gives 4 *
                                                            // 0.7 = 2.8.
                                                            PENUF = PENU * XFRACU;
                                                        }
                                                    }
                                                    // The penalty check re-runs the up branch through
                                                    // DUALBUG and compares the result with PENTEST.
                                                    // After five mismatches TOLRAT is set to 0, and
                                                    // after 20 the method returns.
                                                    if (BUGTEST >= 1 && DEEPLEV0 == 0) {
                                                        ROWSHIFT1 = ILN2;
                                                        PIVRHS1 = T[ROWSHIFT1 + 1];
                                                        XLOW = IX + 1;
                                                        T[ROWSHIFT1 + 1] = PIVRHS1 - XLOW;
                                                        TUB1 = TUB[J];
                                                        INTVAL = (int) (TUB1 - XLOW + TOLINT);
                                                        TUB[J] = INTVAL;
                                                        IR = ILOC;
                                                        DUALBUG(SUCCESS, SUCCESS1);
                                                        if (IPIV == -100) {
                                                            BUGTEST = 0;
                                                        }
                                                        IR = 0;
                                                        IS = 0;
                                                        T[ROWSHIFT1 + 1] = PIVRHS1;
                                                        INTVAL = (int) (TUB1 + TOLINT);
                                                        TUB[J] = INTVAL;
                                                        if (PENX0[LEV0] < PENTEST - TOLRHS
                                                                || PENX0[LEV0] > PENTEST + TOLRHS) {
                                                            I3 = 1;
                                                            if (++CBUG == 5) {
                                                                TOLRAT = 0.0;
                                                                IPIVZ = IPIV;
                                                            }
                                                            if (CBUG > 20 && IPIV > IPIVZ) {
                                                                return;
                                                            }
                                                        }
                                                    }
                                                    PENUP[J] = PENUF;
                                                    // If the up branch alone exceeds PENLIM, only the
                                                    // down branch can survive, so the column is capped
                                                    // at IX.
                                                    if (PENUF > PENLIM) {
                                                        NUMFORCE++;
                                                        NOFORCE = false;
                                                        LFORCE = 1;
                                                        XNEWU = IX;
                                                        PENN = PENUF;
                                                        if (MASK <= 1 && BUGTEST >= 2 && KSIGN[J] > 0) {
                                                        }
                                                    } else if (PENU * (UBFORCE + XFRACU) > PENLIM) {
                                                        // The upper bound can still be tightened to the last
                                                        // step that stays within PENLIM. For example, PENLIM
                                                        // 10, PENU 4 and XFRACU 0.7 give INTINC = int(2.5 -
                                                        // 0.7) = 1, so XNEWU = IX + 2.
                                                        INTINC = (int) (PENLIM / PENU - XFRACU + SMALLTOL);
                                                        XNEWU = IX + 1 + INTINC;
                                                        PENN = PENUF + (INTINC + 1) * PENU;
                                                    }
                                                } else {
                                                    XFRACD = 0.0;
                                                    XFRACU = 0.0;
                                                    X = IX;
                                                    if (PENU > BIG1) {
                                                        XNEWU = IX;
                                                        PENN = PENU;
                                                    } else if (PENU * (UBFORCE + 1.0) > PENLIM) {
                                                        // Same cut for a column already at an integer value,
                                                        // counting whole unit steps.
                                                        INTINC = (int) (PENLIM / PENU + SMALLTOL);
                                                        XNEWU = INTINC + IX;
                                                        PENN = PENU * (INTINC + 1);
                                                    }
                                                    PENUP[J] = PENU;
                                                }
                                                DUMMY1++;
                                                continue;
                                            }
                                            if (BUBBLE3) {
                                                break;
                                            }
                                            for (DUMMY1 = 1; DUMMY1 <= 1; DUMMY1++) {
                                                // apply a forced upper bound change
                                                if (XNEWU < TUB[J] + NZERO) {
                                                    NUMCNG++;
                                                    if (NEWCNG == 1) {
                                                        if (TLB[J] < 0.0) {
                                                            INTVAL = (int) (TLB[J] - TOLINT);
                                                        } else {
                                                            INTVAL = (int) (TLB[J] + TOLINT);
                                                        }
                                                        OLDTLB[LIFEND + 1] = INTVAL;
                                                        OLDTUB[LIFEND + 1] = (int) (TUB[J] + TOLINT);
                                                    }
                                                    // A forced column's row becomes the restart row for
                                                    // post-optimization.
                                                    if (LFORCE == 1) {
                                                        IRSAVE = LOCI[J];
                                                    }
                                                    if (KSIGN[J] > 0) {
                                                        // A complemented column has its change moved into
                                                        // the lower bound instead.
                                                        INTVAL = (int) (TUB[J] - XNEWU + TOLINT);
                                                        CNG = -INTVAL;
                                                        if (MASK <= 0 || BRANCHPRINT == 1) {
                                                            I3 = (int) (TLB[J] + XNEWU);
                                                        }
                                                    } else {
                                                        INTVAL = (int) (TUB[J] - XNEWU + TOLINT);
                                                        CNG = INTVAL;
                                                        TLB[J] = TLB[J] + CNG;
                                                        if (MASK <= 0 || BRANCHPRINT >= 1) {
                                                            I3 = (int) TLB[J];
                                                        }
                                                    }
                                                    TUB[J] = XNEWU;
                                                    if (PENN > BIG1) {
                                                        X0 = -BIG;
                                                    } else {
                                                        X0 = X0_LP - PENN;
                                                        X0XUP = Math.max(X0XUP, X0);
                                                    }
                                                    LIFEND++;
                                                    MAXLIFO = Math.max(MAXLIFO, LIFEND);
                                                    if (LIFEND >= MAXIP) {
                                                        BUBBLE6 = true;
                                                        continue;
                                                    }
                                                    I3 = 2;
                                                    IPLIST[LIFEND] = -J;
                                                    X0_BB[LIFEND] = X0;
                                                    if (NEWCNG == 0) {
                                                        if (CNG > NZERO) {
                                                            INTVAL = (int) (CNG + TOLINT);
                                                            IPCNG[LIFEND] = INTVAL;
                                                        } else {
                                                            INTVAL = (int) (Math.abs(CNG) + TOLINT);
                                                            IPCNG[LIFEND] = -INTVAL;
                                                        }
                                                    }
                                                    IPLB[LIFEND] = (int) TLB[J];
                                                    IPUB[LIFEND] = (int) (TLB[J] + TUB[J]);
                                                    // Debug check: once the bounds exclude the reference
                                                    // point TESTX, listing is turned on and the search
                                                    // stops.
                                                    if (LIFEND < LIFCHECK
                                                            && (TLB[J] > TESTX[J] || TLB[J] + TUB[J] < TESTX[J])) {
                                                        I3 = 2;
                                                        MASK = 0;
                                                        NUMPRTBB = -100;
                                                        LSTART = 1;
                                                        BUBBLE3 = true;
                                                        continue;
                                                    }
                                                }
                                                // XNEWU is reset so the up result cannot be applied
                                                // a second time.
                                                XNEWU = BIG;
                                                if (XFRACD > TOLINT) {
                                                    if (DODEEP) {
                                                        // deep look on the down branch
                                                        TUB1 = TUB[J];
                                                        // Down branch look: the range is capped at IX for
                                                        // the call and restored after it. No RHS shift is
                                                        // needed.
                                                        TUB[J] = IX;
                                                        IR = ILOC;
                                                        IS = -20;
                                                        if (LNOW <= DEEPLEV0) {
                                                            LEVEL0 = 20;
                                                        } else {
                                                            if (LNOW <= DEEPLEV1) {
                                                                LEVEL0 = LEVEL;
                                                            } else if (LNOW > DEEPLEV1) {
                                                                LEVEL0 = 3;
                                                            }
                                                            DeepLookO();
                                                        }
                                                        X = FRACSUM + VIOLSUM;
                                                        if (X < TOLRHS) {
                                                            EVALDN0 = -BIG2 + PENDEEP;
                                                        } else if (X < 50.0) {
                                                            if (IX <= 20 && IX + 3 < INTVAL1) {
                                                                L = Math.min(INTVAL1 - IX, 20);
                                                                EVALDN0 = IX + L;
                                                            } else {
                                                                EVALDN0 = 100.0 + W1 * FRACSUM + W2 * VIOLSUM
                                                                        + W3 * PENDEEP;
                                                            }
                                                        } else {
                                                            EVALDN0 = 100.0 + W1 * FRACSUM + W2 * VIOLSUM
                                                                    + W3 * PENDEEP;
                                                        }
                                                        INTVAL = (int) (TUB1 + TOLINT);
                                                        TUB[J] = INTVAL;
                                                        IR = 0;
                                                        IS = 0;
                                                        PENDF = PENDEEP;
                                                    } else if (PEND > BIG1) {
                                                        PENDF = BIG;
                                                    } else {
                                                        PENDF = PEND * XFRACD;
                                                    }
                                                    if (BUGTEST >= 1 && DEEPLEV0 == 0) {
                                                        TUB1 = TUB[J];
                                                        TUB[J] = IX;
                                                        IR = ILOC;
                                                        DUALBUG(SUCCESS, SUCCESS1);
                                                        INTVAL = (int) (TUB1 + TOLINT);
                                                        TUB[J] = INTVAL;
                                                        IR = 0;
                                                        IS = 0;
                                                        if (PENX0[LEV0] < PENTEST - TOLRHS
                                                                || PENX0[LEV0] > PENTEST + TOLRHS) {
                                                            I3 = 1;
                                                            if (++CBUG == 5) {
                                                                TOLRAT = 0.0;
                                                                IPIVZ = IPIV;
                                                            }
                                                            if (CBUG > 20 && IPIV > IPIVZ) {
                                                                return;
                                                            }
                                                        }
                                                    }
                                                    PENDN[J] = PENDF;
                                                    if (PENDF > PENLIM) {
                                                        X0 = X0_LP - PENDF;
                                                        X0XUP = Math.max(X0XUP, X0);
                                                        // If both directions exceed PENLIM the node is
                                                        // infeasible for the target, so candidate scoring
                                                        // stops and the node is backtracked.
                                                        if (LFORCE == 1) {
                                                            // both directions exceed the limit
                                                            if (MASK <= 2) {
                                                            }
                                                            if (BUGTEST == 4) {
                                                                return;
                                                            }
                                                            BUBBLE3 = true;
                                                        } else {
                                                            if (MASK <= 1 && BUGTEST >= 2 && KSIGN[J] > 0) {
                                                            }
                                                            LFORCE = 1;
                                                            NUMFORCE++;
                                                            NOFORCE = false;
                                                            // Only the up branch survives, so the lower bound is
                                                            // raised to IX + 1.
                                                            XNEWL = IX + 1;
                                                            PENN = PENDF;
                                                            if (BUGTEST == 4) {
                                                                return;
                                                            }
                                                        }
                                                    } else if (PEND * (UBFORCE + XFRACD) > PENLIM) {
                                                        // Same cut as on the up side. For example, PENLIM
                                                        // 10, PEND 4 and XFRACD 0.3 give INTDEC 2, so XNEWL
                                                        // = IX - 2.
                                                        INTDEC = (int) (PENLIM / PEND - XFRACD + SMALLTOL);
                                                        XNEWL = IX - INTDEC;
                                                        PENN = PENDF + (INTDEC + 1) * PEND;
                                                    }
                                                } else {
                                                    if (PEND > BIG1) {
                                                        XNEWL = IX;
                                                        PENN = PEND;
                                                    } else if (PEND * (UBFORCE + 1.0) > PENLIM) {
                                                        NUMCNG++;
                                                        INTDEC = (int) (PENLIM / PEND + SMALLTOL);
                                                        XNEWL = IX - INTDEC;
                                                        PENN = PEND * (INTDEC + 1);
                                                    }
                                                    PENDN[J] = PEND;
                                                }
                                            }
                                            if (BUBBLE3 || BUBBLE6) {
                                                break;
                                            }
                                            // apply a forced lower bound change
                                            if (XNEWL > PZERO) {
                                                NUMCNG++;
                                                if (NEWCNG == 1) {
                                                    if (TLB[J] < 0.0) {
                                                        INTVAL = (int) (TLB[J] - TOLINT);
                                                    } else {
                                                        INTVAL = (int) (TLB[J] + TOLINT);
                                                    }
                                                    OLDTLB[LIFEND + 1] = INTVAL;
                                                    OLDTUB[LIFEND + 1] = (int) (TUB[J] + TOLINT);
                                                }
                                                if (LFORCE == 1) {
                                                    IRSAVE = LOCI[J];
                                                }
                                                if (KSIGN[J] > 0) {
                                                    CNG = XNEWL;
                                                    TLB[J] = TLB[J] + XNEWL;
                                                    INTVAL = (int) (TUB[J] - XNEWL + TOLINT);
                                                    TUB[J] = INTVAL;
                                                    if (MASK <= 0 || BRANCHPRINT == 1) {
                                                        I3 = (int) TLB[J];
                                                    }
                                                } else {
                                                    CNG = -XNEWL;
                                                    INTVAL = (int) (TUB[J] - XNEWL + TOLINT);
                                                    TUB[J] = INTVAL;
                                                    if (MASK <= 0 || BRANCHPRINT == 1) {
                                                        I3 = (int) (TLB[J] + TUB[J]);
                                                    }
                                                }
                                                T[ILN2 + 1] = T[ILN2 + 1] - XNEWL;
                                                if (PENN > BIG1) {
                                                    X0 = -BIG;
                                                } else {
                                                    X0 = X0_LP - PENN;
                                                    X0XUP = Math.max(X0XUP, X0);
                                                }
                                                if (LFORCE == 0) {
                                                    NUMBRANCH++;
                                                }
                                                LIFEND++;
                                                MAXLIFO = Math.max(MAXLIFO, LIFEND);
                                                if (LIFEND >= MAXIP) {
                                                    BUBBLE6 = true;
                                                    break;
                                                }
                                                I3 = 3;
                                                IPLIST[LIFEND] = -J;
                                                if (NEWCNG == 0) {
                                                    if (CNG > NZERO) {
                                                        INTVAL = (int) (CNG + TOLINT);
                                                    } else {
                                                        INTVAL = (int) (Math.abs(CNG) + TOLINT);
                                                        INTVAL = -INTVAL;
                                                    }
                                                    IPCNG[LIFEND] = INTVAL;
                                                }
                                                X0_BB[LIFEND] = X0;
                                                IPLB[LIFEND] = (int) TLB[J];
                                                IPUB[LIFEND] = (int) (TLB[J] + TUB[J]);
                                                if (LIFEND < LIFCHECK
                                                        && (TLB[J] > TESTX[J] || TLB[J] + TUB[J] < TESTX[J])) {
                                                    I3 = 3;
                                                    MASK = 0;
                                                    NUMPRTBB = -100;
                                                    LSTART = 1;
                                                    BUBBLE3 = true;
                                                    break;
                                                }
                                            }
                                            // score the candidate when nothing was forced
                                            scoring: {
                                                // Candidates are scored only while nothing has been
                                                // forced. Once any bound is forced, the node is
                                                // reoptimized instead of branched.
                                                if (NUMFORCE <= 0) {
                                                    PENN = Math.min(PENUF, PENDF);
                                                    // TRYPEN keeps the largest min(up, down) penalty
                                                    // seen. It becomes a floor for the winning branch's
                                                    // node bound.
                                                    TRYPEN = Math.max(TRYPEN, PENN);
                                                    if (LNOW <= LCHOICE) {
                                                        if (THRESHTEST) {
                                                            SMALLFRAC = Math.min(XFRACD, 1.0 - XFRACD);
                                                            if (NEWSORT) {
                                                                XX = Math.min(PUB[J] - PLB[J], 20.0);
                                                                XY = Math.min(TUB[J], 20.0);
                                                                if (XX < 1.0 + TOLINT) {
                                                                    XX = 1.0;
                                                                } else {
                                                                    XX = (XX + XY) / 2.0;
                                                                }
                                                                SMALLFRAC /= XX;
                                                            }
                                                            // Below the fractional threshold the scoring list
                                                            // ends at this candidate.
                                                            if (SMALLFRAC < LIMFRAC) {
                                                                LCHOICE = LNOW;
                                                                break scoring;
                                                            }
                                                        }
                                                        if (NUMLP < 20) {
                                                            SMALLVALUE = Math.max(SMALLVALUE, TRYPEN * 0.005);
                                                        }
                                                        XMAX = Math.max(PENDF, PENUF);
                                                        // XTIE, 1/1024 of the larger penalty, breaks ties in
                                                        // favour of larger penalties.
                                                        XTIE = XMAX / Math.pow(2.0, 10.0);
                                                        XMIN = Math.min(PENDF, PENUF);
                                                        DIFPEN = XMAX - XMIN;
                                                        // IRULE1 0 picks the lowest deep-look score. The
                                                        // other rules reward a large max penalty and, in
                                                        // most forms, a large gap between up and down.
                                                        if (IRULE1 == 0) {
                                                            XX = Math.min(EVALDN0, EVALUP0);
                                                            if (XX <= MINEVAL0) {
                                                                MINEVAL0 = XX;
                                                                JWIN = J;
                                                                PENUPWIN = PENUF;
                                                                PENDNWIN = PENDF;
                                                                // negative JWIN selects the up branch
                                                                if (EVALDN0 < EVALUP0) {
                                                                    JWIN = -JWIN;
                                                                }
                                                            }
                                                        } else {
                                                            if (IRULE1 == 1) {
                                                                XX = 1.3 * XMAX - XMIN;
                                                            }
                                                            if (IRULE1 == 2) {
                                                                XX = XMAX - 0.01 * XMIN;
                                                            }
                                                            if (IRULE1 == 3) {
                                                                XX = XMAX * DIFPEN;
                                                            }
                                                            if (IRULE1 == 4) {
                                                                XX = XMAX * (XMIN + 1.0);
                                                            }
                                                            if (IRULE1 == 5) {
                                                                XX = (XMAX + XMIN) * DIFPEN;
                                                            }
                                                            if (IRULE1 == 6) {
                                                                XX = Math.pow(XMAX + XMIN, 1.5) * DIFPEN;
                                                            }
                                                            if (IRULE1 == 7) {
                                                                XX = Math.pow(XMIN, 0.3) * (XMIN + XMAX);
                                                            }
                                                            if (IRULE1 == 8) {
                                                                XX = Math.pow(XMIN, 0.5) * (XMIN + XMAX);
                                                            }
                                                            XX += XTIE;
                                                            if (XX > DIFMOS) {
                                                                DIFMOS = XX;
                                                                JWIN = J;
                                                                PENUPWIN = PENUF;
                                                                PENDNWIN = PENDF;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            LNOW++;
                                            continue candidateLoop;
                                        }
                                        break;
                                    }
                                    if (BUBBLE3 || BUBBLE6) {
                                        break;
                                    }
                                    if (MASK <= 1) {
                                    }
                                    // penalty listing values
                                    if (MASK <= 1 && NUMPRTPEN <= LIMPRTPEN) {
                                        TABPRINT = 2;
                                        TABPRINT = 0;
                                        KB = Math.min(LMAX, LPN);
                                        NUMPRTPEN++;
                                        // The display scale is chosen once per call from the
                                        // largest unit-rate penalty. Fractions are floored at 0.15
                                        // so near-integers do not blow the value up.
                                        if (PSCALE < PZERO) {
                                            PSCALE = 1.0;
                                            XMAX = 1.0;
                                            for (LNOW = 1; LNOW <= KB; LNOW++) {
                                                J = ID[LNOW];
                                                if (LOCI[J] != 0) {
                                                    XA = PENDN[J];
                                                    XB = PENUP[J];
                                                    // Shifting by 100000 keeps the value positive, so
                                                    // truncation yields the floor for values down to
                                                    // -100000.
                                                    X = CURSOL[J] + 100000.0;
                                                    IX = (int) (X + TOLINT);
                                                    XFRACD = X - IX;
                                                    if (XFRACD > TOLINT) {
                                                        XFRACU = 1.0 - XFRACD;
                                                        XFRACD = Math.max(XFRACD, 0.15);
                                                        XFRACU = Math.max(XFRACU, 0.15);
                                                        if (XA < BIG2) {
                                                            PEND = XA / XFRACD;
                                                            XMAX = Math.max(XMAX, PEND);
                                                        }
                                                        if (XB < BIG2) {
                                                            PENU = XB / XFRACU;
                                                            XMAX = Math.max(XMAX, PENU);
                                                        }
                                                    }
                                                }
                                            }
                                            if (XMAX >= 1.0E6) {
                                                PSCALE = 0.01;
                                            } else if (XMAX >= 1.0E5) {
                                                PSCALE = 0.1;
                                            }
                                        }
                                        for (LNOW = 1; LNOW <= KB; LNOW++) {
                                            J = ID[LNOW];
                                            TX = Math.min(TLB[J] + TUB[J], 99999.99);
                                            XX = Math.min(PUB[J], 99999.99);
                                            ZT = 1.0;
                                            if (LOCI[J] == 0) {
                                                XA = 99999.99;
                                                XB = 99999.99;
                                                CURSOL[J] = TX;
                                                XFRACD = 0.0;
                                            } else if (KSIGN[J] > 0) {
                                                XA = PENDN[J] * PSCALE;
                                                XB = PENUP[J] * PSCALE;
                                                X = CURSOL[J] + 100000.0;
                                                IX = (int) (X + TOLINT);
                                                XFRACD = X - IX;
                                                if (XFRACD > TOLINT) {
                                                    if (XA < BIG2) {
                                                        PEND = Math.min(99999.98, XA / XFRACD);
                                                    } else {
                                                        PEND = 99999.99;
                                                    }
                                                    if (XB < BIG2) {
                                                        PENU = Math.min(99999.98, XB / (1.0 - XFRACD));
                                                    } else {
                                                        PENU = 99999.99;
                                                    }
                                                }
                                            } else {
                                                XB = PSCALE * PENDN[J];
                                                XA = PSCALE * PENUP[J];
                                                X = CURSOL[J] + 100000.0;
                                                IX = (int) (X + TOLINT);
                                                XFRACD = X - IX;
                                                if (XFRACD > TOLINT) {
                                                    if (XB < BIG2) {
                                                        PENU = Math.min(99999.98, XB / XFRACD);
                                                    } else {
                                                        PENU = 99999.99;
                                                    }
                                                    if (XA < BIG2) {
                                                        PEND = Math.min(99999.98, XA / (1.0 - XFRACD));
                                                    } else {
                                                        PEND = 99999.99;
                                                    }
                                                }
                                            }
                                            if (XA < BIG2) {
                                                XA = Math.min(99999.98, XA * ZT);
                                            } else {
                                                XA = 99999.99;
                                            }
                                            if (XB < BIG2) {
                                                XB = Math.min(99999.98, XB * ZT);
                                            } else {
                                                XB = 99999.99;
                                            }
                                        }
                                    }
                                    // If bounds were forced this pass, the node is reoptimized
                                    // first. LOOPSTATE 3 runs when the pivot budget MXIPIV or the
                                    // post-opt count MXPOST is exceeded; otherwise
                                    // post-optimization continues.
                                    if (NUMFORCE > 0) {
                                        // bounds were forced: reoptimize before branching
                                        if (IPIV > IPVOLD + MXIPIV) {
                                            LOOPSTATE = 3;
                                        } else {
                                            POSTOPTX++;
                                            if (POSTOPTX > MXPOST) {
                                                LOOPSTATE = 3;
                                            } else {
                                                LOOPSTATE = 2;
                                            }
                                        }
                                        BUBBLE5 = true;
                                        break;
                                    }
                                    // branch on the winning candidate
                                    NCHOICE++;
                                    J = Math.abs(JWIN);
                                    IRSAVE = LOCI[J];
                                    if (NEWCNG == 1) {
                                        if (TLB[J] < 0.0) {
                                            INTVAL = (int) (TLB[J] - TOLINT);
                                        } else {
                                            INTVAL = (int) (TLB[J] + TOLINT);
                                        }
                                        OLDTLB[LIFEND + 1] = INTVAL;
                                        OLDTUB[LIFEND + 1] = (int) (TUB[J] + TOLINT);
                                    }
                                    IS = 0;
                                    ILN2 = IRSAVE * LN2;
                                    X = T[ILN2 + 1];
                                    IX = (int) (X + TOLINT);
                                    // With IRULE1 0, a negative JWIN gives JBRANCH -1 and the
                                    // branch that caps the column at IX. With other rules, the
                                    // side with the larger down penalty is branched up.
                                    if (IRULE1 == 0) {
                                        if (JWIN < 0) {
                                            JBRANCH = -1;
                                        } else {
                                            JBRANCH = 1;
                                        }
                                        JWIN = Math.abs(JWIN);
                                    } else if (PENDNWIN >= PENUPWIN) {
                                        JBRANCH = 1;
                                    } else {
                                        JBRANCH = -1;
                                    }
                                    if (JBRANCH > 0) {
                                        XNEWL = IX + 1;
                                        // The node bound subtracts the penalty of the branch not
                                        // taken. That branch is the one left for backtracking.
                                        PENN = Math.max(PENDNWIN, TRYPEN);
                                        if (KSIGN[J] > 0) {
                                            CNG = XNEWL;
                                            TLB[J] = TLB[J] + XNEWL;
                                            INTVAL = (int) (TUB[J] - XNEWL + TOLINT);
                                            TUB[J] = INTVAL;
                                            if (MASK <= 1 || BRANCHPRINT == 1) {
                                                I3 = (int) TLB[J];
                                            }
                                        } else {
                                            CNG = -XNEWL;
                                            INTVAL = (int) (TUB[J] - XNEWL + TOLINT);
                                            TUB[J] = INTVAL;
                                            if (MASK <= 1 || BRANCHPRINT == 1) {
                                                I3 = (int) (TLB[J] + TUB[J]);
                                            }
                                        }
                                        T[ILN2 + 1] = T[ILN2 + 1] - XNEWL;
                                    } else {
                                        XNEWU = IX;
                                        PENN = Math.max(PENUPWIN, TRYPEN);
                                        if (KSIGN[J] > 0) {
                                            CNG = XNEWU - TUB[J];
                                            if (MASK <= 1 || BRANCHPRINT == 1) {
                                                I3 = (int) (TLB[J] + XNEWU);
                                            }
                                        } else {
                                            CNG = TUB[J] - XNEWU;
                                            TLB[J] = TLB[J] + CNG;
                                            if (MASK <= 1 || BRANCHPRINT == 1) {
                                                I3 = (int) TLB[J];
                                            }
                                        }
                                        INTVAL = (int) (XNEWU + TOLINT);
                                        TUB[J] = INTVAL;
                                    }
                                    if (LFORCE == 0) {
                                        NUMBRANCH++;
                                    }
                                    LIFEND++;
                                    MAXLIFO = Math.max(MAXLIFO, LIFEND);
                                    if (LIFEND >= MAXIP) {
                                        BUBBLE6 = true;
                                        break;
                                    }
                                    // A positive entry marks a true branch whose other side is
                                    // still open for backtracking.
                                    IPLIST[LIFEND] = J;
                                    if (NEWCNG == 0) {
                                        if (CNG > NZERO) {
                                            INTVAL = (int) (CNG + TOLINT);
                                        } else {
                                            INTVAL = (int) (Math.abs(CNG) + TOLINT);
                                            INTVAL = -INTVAL;
                                        }
                                        IPCNG[LIFEND] = INTVAL;
                                    }
                                    X0_BB[LIFEND] = X0_LP - PENN;
                                    IPLB[LIFEND] = (int) TLB[J];
                                    IPUB[LIFEND] = (int) (TLB[J] + TUB[J]);
                                    if (LIFEND < LIFCHECK && (TLB[J] > TESTX[J] || TLB[J] + TUB[J] < TESTX[J])) {
                                        LIFCHECK = LIFEND;
                                        XX = X0_BB[LIFEND];
                                        if (XX < TESTX0 || XX < X0MEET) {
                                            MASK = 0;
                                            NUMPRTBB = -100;
                                            LSTART = 1;
                                            break;
                                        }
                                    }
                                    // After branching, the next LP is a full solve (LOOPSTATE 1)
                                    // once the pivot or post-opt limits are reached. Otherwise it
                                    // is a post-opt pass.
                                    if (IPIV > IPVOLD + MXIPIV) {
                                        LOOPSTATE = 1;
                                    } else {
                                        POSTOPTX++;
                                        if (POSTOPTX > MXPOST) {
                                            LOOPSTATE = 1;
                                        } else {
                                            LOOPSTATE = 2;
                                        }
                                    }
                                    BUBBLE5 = true;
                                    break;
                                }
                                return;
                            }
                        } else {
                            if (MipPrint) {
                                System.out.println();
                                System.out.println(" TRACE (21A) GO BACKTRACK FOR IFEAS == 0");
                                System.out.println();
                            }
                            if (MASK <= 0) {
                            }
                        }
                        DUMMY0++;
                        continue;
                    }
                    if (BUBBLE5) {
                        break;
                    }
                    if (BUBBLE6) {
                        break mainLoop;
                    }

                    // branch stack listing values
                    if (MASK <= 2 && NUMPRTBB <= LIMPRTBB) {
                        NUMPRTBB++;
                        if (BUGWATCH == 1) {
                            LIMPRTBB = 0;
                            MASK = 0;
                            NUMPRTBB = 1;
                        }
                        if (NUMIP > 0) {
                        }
                        LMCOL = 9;
                        SEEBND = Math.max(BNDSEE, -99999.99);
                        SEEBND = Math.min(SEEBND, 99999.99);
                        L1 = LSTART;
                        // Printing starts from the root column, and its objective value is clamped
                        // to the column width.
                        if (L1 == 1) {
                            X = XLP * X0ADJUST;
                            if (X < -9999.99) {
                                if (X < -BIG2) {
                                    X = -9999.99;
                                } else {
                                    X = -9999.98;
                                }
                            }
                            if (X > 99999.99) {
                                if (X > BIG2) {
                                    X = 99999.99;
                                } else {
                                    X = 99999.98;
                                }
                            }
                            XINVAL[1] = X;
                            NTDX[1] = 0;
                            NTBD[1] = (int) SEEBND;
                            JJ = 1;
                            LB = Math.min(LIFEND, LMCOL - 1);
                            L2 = LB + 1;
                        } else {
                            LB = Math.min(LSTART + LMCOL - 1, LIFEND);
                            L2 = LB;
                            JJ = 0;
                        }
                        // The branch stack is listed in groups of LMCOL columns until LIFEND is
                        // reached.
                        for (DUMMY0 = 1; DUMMY0 <= 999999; DUMMY0++) {
                            if (LIFEND > 0 || L1 > 1) {
                                for (L = L1; L <= LB; L++) {
                                    JJ++;
                                    NDX = IPLIST[L];
                                    NTDX[JJ] = Math.abs(NDX);
                                    NTBD[JJ] = IPUB[L];
                                    if (NEWCNG == 0 ? IPCNG[L] >= 0
                                            : NEWCNG != 1 || NDX != 0 && !(TLB[Math.abs(NDX)] < OLDTLB[L] + 0.5)) {
                                        NTBD[JJ] = IPLB[L];
                                    }
                                }
                            }
                            KB = 8 + 9 * (JJ - 1);
                            I3 = 0;
                            II = L2 - 1;
                            I2 = L2 + 1 - L1;
                            KK = 0;
                            if (L1 == 1) {
                                KK = 1;
                            }
                            for (K = L1; K <= L2; K++) {
                                X = X0_BB[K];
                                if (Math.abs(X) < BIG2) {
                                    X *= X0ADJUST;
                                }
                                if (X < -9999.99) {
                                    if (X < -BIG2) {
                                        X = -9999.99;
                                    } else {
                                        X = -9999.98;
                                    }
                                }
                                if (X > 9999.99) {
                                    if (X > BIG2) {
                                        X = 9999.99;
                                    } else {
                                        X = 9999.98;
                                    }
                                }
                                KK++;
                                XINVAL[KK] = X;
                            }
                            if (LB >= LIFEND) {
                                break;
                            }
                            L1 = LB + 1;
                            L2 = Math.min(LIFEND, LB + LMCOL);
                            LB = L2;
                            JJ = 0;
                        }
                    }
                    if (NUMPRTBB == -99) {
                        return;
                    }

                    // backtrack on the branch stack
                    if (LIFEND != 0 && NUMIP != PRESTOP) {
                        I2 = LIFEND;
                        for (I1 = 1; I1 <= I2; I1++) {
                            J = IPLIST[LIFEND];
                            if (NEWCNG == 0) {
                                CNG = IPCNG[LIFEND];
                            }
                            if (J < 0 && X0_BB[LIFEND] >= X0MEET) {
                            }
                            if (J > 0 && X0_BB[LIFEND] >= X0MEET) {
                                break;
                            }
                            if (LIFEND == LIFCHECK) {
                                I3 = 1;
                                MASK = 0;
                                NUMPRTBB = -100;
                                LSTART = 1;
                                break;
                            }
                            J = Math.abs(J);
                            // restore the bounds saved for this stack entry
                            if (NEWCNG == 0) {
                                if (CNG > 0.0) {
                                    INTVAL = (int) (TUB[J] + CNG + TOLINT);
                                    TUB[J] = INTVAL;
                                    TLB[J] = TLB[J] - CNG;
                                } else {
                                    INTVAL = (int) (TUB[J] - CNG + TOLINT);
                                    TUB[J] = INTVAL;
                                }
                            } else if (NEWCNG == 1) {
                                // The bounds saved before the entry was pushed are restored.
                                TLB[J] = OLDTLB[LIFEND];
                                TUB[J] = OLDTUB[LIFEND];
                            }
                            LIFEND--;
                            // An empty stack means the whole tree has been explored.
                            if (LIFEND == 0) {
                                stackEmptied = true;
                                break;
                            }
                        }
                        if (!stackEmptied) {
                            // switch the entry to the opposite branch
                            if (NEWCNG == 0) {
                                if (CNG > 0.0) {
                                    IPCNG[LIFEND] = (int) -(TUB[J] + 1.0);
                                    INTVAL = (int) (CNG - 1.0 + TOLINT);
                                    TUB[J] = INTVAL;
                                    TLB[J] = TLB[J] - CNG;
                                } else {
                                    IPCNG[LIFEND] = (int) (TUB[J] + 1.0);
                                    TLB[J] = TLB[J] + TUB[J] + 1.0;
                                    INTVAL = (int) (-(CNG + 1.0) + TOLINT);
                                    TUB[J] = INTVAL;
                                }
                            } else if (NEWCNG == 1) {
                                // A lower bound above the saved one means the up side was taken,
                                // so switching gives [old TLB, TLB - 1]. Otherwise the down side
                                // was taken. For example, saved range 0..5 with x <= 2 switches to
                                // TLB 3, TUB 2, which is 3..5.
                                if (TLB[J] > OLDTLB[LIFEND] + 0.5) {
                                    INTVAL = (int) (TLB[J] - OLDTLB[LIFEND] - 1.0 + TOLINT);
                                    TUB[J] = INTVAL;
                                    TLB[J] = OLDTLB[LIFEND];
                                } else {
                                    INTVAL = (int) (TUB[J] + 1.0 + TOLINT);
                                    TLB[J] = OLDTLB[LIFEND] + INTVAL;
                                    TUB[J] = OLDTUB[LIFEND] - INTVAL;
                                }
                            }
                            IPLIST[LIFEND] = -J;
                            // The switched entry is negative with bound -BIG, so the next
                            // backtrack always pops it.
                            X0_BB[LIFEND] = -BIG;
                            IPLB[LIFEND] = (int) TLB[J];
                            IPUB[LIFEND] = (int) (TLB[J] + TUB[J]);
                            LSTART = LIFEND;
                            NBACK++;
                            if (LIFEND == LIFCHECK) {
                                LIFCHECK = Integer.MAX_VALUE;
                            } else if (LIFEND < LIFCHECK && X0BEST < TESTX0 - FUGIP) {
                                I3 = 2;
                                MASK = 0;
                                NUMPRTBB = -100;
                                LSTART = 1;
                                break mainLoop;
                            }
                            // The switched node is solved through LP_REOPT next pass.
                            LOOPSTATE = 3;
                            break;
                        }
                    }
                    // Reached when the stack empties, the node was pruned with nothing to
                    // backtrack, or PRESTOP was hit.
                    break mainLoop;
                }
            }
            LOOP++;
        }

        if (MipPrint) {
            System.out.println();
            System.out.println("      %%%% end NEWIPSUB solution completed %%%% ");
        }
        if (MASK >= 7) {
            return;
        }

        if (MASK <= 6 && (BUGTEST1 >= 1 || BUGTEST1 < 0)) {
            II = NMINRHS + NMINPIV + NDPIVERR + NMININT;
            if (BUGTEST >= 1 && DEEPLEV0 == 0) {
                II = NRHSBUG + NPIVBUG + NINTBUG + NBODBUG;
            }
            if (BUGTEST >= 1) {
            }
        }

        // The result is 2 if any integer solution was found during the search, otherwise 0.
        if (NUMIP > 0) {
            NFEAS = 2;
        } else {
            NFEAS = 0;
        }

        if (NUMLP == 1) {
            return;
        }

        // The best bound is capped at the root LP value in the mixed case. If the run stopped at
        // PRESTOP, the bound gathered then is used instead.
        BNDMAX = X0XUP;
        if (BNDMAX > XLP && IPURE == 0) {
            BNDMAX = XLP;
        }
        if (NUMIP == PRESTOP) {
            BNDMAX = X0BTOP;
        }

        if (IPURE == 1) {
            if (BNDMAX < 0.0) {
                // For pure integer problems the bound is rounded to an integer with FUGIP / 2
                // slack. Negative values take one extra step down before truncating.
                IX = (int) (BNDMAX - 1.0 + FUGIP / 2.0);
            } else {
                IX = (int) (BNDMAX + FUGIP / 2.0);
            }
            BNDMAX = IX;
        }
        // The gap between best bound and incumbent is measured in scaled units.
        X0DEV = (BNDMAX - X0BEST) / X0SCALE;
        if (SafePrint) {
            System.out.print(" *** WITHIN NEWIPSUB AFTER (11.0): X0DEV= " + X0DEV);
            System.out.print("   IPURE = " + IPURE);
            System.out.println("   IPIV = " + IPIV);
            System.out.println("   BNDMAX = " + BNDMAX);
        }
        // remaining gap too large: optimality not proven
        if (X0DEV > TOLRHS * 100.0) {
            NFEAS = 3;
        }

        XX = X0GAP / X0SCALE;
        if (MASK <= 6 && (BUGTEST1 >= 3 || BUGTEST >= 2 || MASK <= 0)) {
            II = MAXLIFO + 1;
        }
    }

    //---------------------------------------------------------------------/
    // === REOPT ===
    /**
     * Rebuilds the LP state from the saved lists: resets the counters, the
     * basis labels and the integer column list, copies the basic and
     * non-basic columns into T, and shifts the basic values for integer
     * columns whose bound offset is not zero.
     */
    private void LP_REOPT( ) {
        int INTVAL = 0;
        int K = 0;
        int J = 0;
        int N1 = 0;
        int II = 0;
        int I1 = 0;
        int LN2 = 0;
        double XY = 0.;
        double XX = 0.;

        NUMSETUP = NUMSETUP + 1;

        LN2 = N2;

        IR  = 0;
        IS  = 0;
        NFEAS = 1;

        for (J = 1; J <= NUMV; J++) { LOCI[J] = 0; }    // erase LOCI info

        NUMINT = 0;               // number of unfixed integer columns

        // T and A2 are flat row-major arrays with row stride N2, so row I's cell in column C sits
        // at I*N2 + C; column 1 holds the right-hand side.
        T[LN2+1] = A2[LN2+1];
        N1 = LN2;
        // Row 1 was already copied above; N1 tracks the start of row II, stepping by N2 each pass.
        for (II = 2; II <= MM; II++) {                           // loop over basic rows 2 thru MM
            J = ILISTG[II];
            ILIST[II] = J;
            K = KSIGNG[J];
            KSIGN[J] = K;
            // KSIGN magnitude 2 marks an integer column; the sign picks which bound the offset is
            // measured from.
            if (Math.abs(K) == 2) { // integer variable
                // Bounds are rounded toward zero after adding TOLINT, so a value within TOLINT
                // below an integer snaps up to it; a negative bound is rounded on its magnitude to
                // keep that symmetric.
                if (TLB[J] >= 0.) {
                    INTVAL = (int)(TLB[J] + TOLINT);
                    TLB[J] = INTVAL;
                } else {
                    INTVAL = (int)( -TLB[J] + TOLINT);
                    TLB[J] = -INTVAL;
                }
                // Only a bound range clearly above zero or clearly below zero is rounded; values
                // between PZERO and PZERO3 are left as they are.
                if ((TUB[J] > PZERO3) || (TUB[J] < PZERO)) {
                    INTVAL = (int)(TUB[J] + TOLINT);
                    TUB[J] = INTVAL;
                }
                // XX is minus the whole-number distance of the current bound from its original
                // bound, e.g. TLB 3.0 and PLB 1.0 give XX = -2.
                if (K > 0) {
                    INTVAL = (int)( TLB[J] - PLB[J] + TOLINT);
                } else {
                    INTVAL = (int)( PUB[J] - (TUB[J] + TLB[J]) + TOLINT);
                }
                XX = -INTVAL;
                // Only integer columns with a range still open go into INTLIST; fixed ones are
                // skipped.
                if (TUB[J] > PZERO3) {
                    NUMINT = NUMINT + 1;
                    INTLIST[NUMINT] = J;
                }
            } else { // unrestricted or continuous
                if (J > N) TUB[J] = PUB[J];
                XX = 0.;
            }

            if (BUGLOGIC1) { if (BUGTEST1 >= 3) { }
            }
            if (Math.abs(XX) <= PZERO) { }
            else { }
            // A positive LOCI marks a basic column by its row; a negative one gives minus its
            // position in T; zero means not held in T.
            LOCI[J] = II;
            N1 = N1 + LN2;
            T[N1+1] = A2[N1+1] + XX;
        }

        // Copy the non-basic columns into T.

        NN = 1;                                    // NN is the last column used in T
        JJ = 2;                                    // copy sub-matrix from A2
        // JJ is the column in A2; NN is the next free column in T, so columns dropped as fixed
        // leave no gap in T.
        for (JJ = JJ; JJ <= NN1; JJ++) {
            J = JLISTG[JJ];
            K = KSIGNG[J];
            KSIGN[J] = K;
            N1 = 0;
            if (Math.abs(K) == 2) {                // integer variable X
                if (TLB[J] >= 0.) {
                    INTVAL = (int)(TLB[J] + TOLINT);
                    TLB[J] = INTVAL;
                } else {
                    INTVAL = (int)( -TLB[J] + TOLINT);
                    TLB[J] = -INTVAL;
                }
                if ((TUB[J] > PZERO3) || (TUB[J] < PZERO)) {
                    INTVAL = (int)(TUB[J] + TOLINT);
                    TUB[J] = INTVAL;
                }
                if (K > 0) {
                    INTVAL = (int)( TLB[J] - PLB[J] + TOLINT);
                } else {
                    INTVAL = (int)( PUB[J] - (TUB[J] + TLB[J]) + TOLINT);
                }
                XX = -INTVAL;
                // A fixed integer column is not copied into T; its offset is folded into the
                // right-hand side of every row instead.
                if (TUB[J] < PZERO) {              // fixed feasible, not basic  X
                    LOCI[J] = 0;
                    if (Math.abs(XX) > PZERO) {    // shift the basic values by the bound offset
                        if (BUGLOGIC1) { if (BUGTEST1 >= 3) { }
                        }
                        // N1 starts at 0 for each column, so this covers rows 1 to MM.
                        for (I1 = 1; I1 <= MM; I1++) {
                            N1 = N1 + LN2;
                            T[N1+1] = T[N1+1] + XX*A2[N1+JJ];
                        }
                    }
                    continue;
                }
                if (TUB[J] > PZERO3) {             // unfixed integer variable  X
                    NUMINT = NUMINT + 1;
                    INTLIST[NUMINT] = J;
                }
            } else {                       // unfixed continuous and unrestricted variables
                if (J > N) TUB[J] = PUB[J];
            }
   // Unfixed non-basic column
            NN = NN + 1;
            LOCI[J] = -NN;
            JLIST[NN] = J;
            // When the column is shifted, the right-hand side takes XX times the column's entries,
            // as for fixed columns.
            if (Math.abs(K) == 2 && Math.abs(XX) > PZERO) {
                if (BUGLOGIC1) { }
                for (I1 = 1; I1 <= MM; I1++) {
                    N1 = N1 + LN2;
                    XY = A2[N1+JJ];
                    T[N1+NN] = XY;
                    T[N1+1] = T[N1+1] + XX*XY;
                } // I
            } else { // plain copy
                for (I1 = 1; I1 <= MM; I1++) {
                    N1 = N1 + LN2;
                    T[N1+NN] = A2[N1+JJ];
                } // I
            }
        } // J

        IDUFEAS = 1;                               // dual feasible
        RISKERR = RISKERRX;                        // error tolerance
        INCPIV  = INCPIVX;                         // pivot element increment
        // BASIC must be set after both loops, since LOCI is final only then.
        for (J = 1; J <= NUMV; J++) {
            if (LOCI[J] > 0) {
                BASIC[J] = true;
            } else {
                BASIC[J] = false;
            }
        }
        // These arrays run to NUMV+1, one past the column count.
        for (J = 1; J <= NUMV + 1; J++) {
            CNGBASIS[J] = 0;
            TABU[J] = 0;  // erase the tabu list
        }
        if (BUGCHECK) {
            if (IPIV >= BUGPIV1) {
                if (IPIV <= BUGPIV2) {
                }
            }
        }
    }                                              // REOPT

    // This is the module for solving Mixed Integer Programs
    private static final double NEGBIG1 = -BIG1;


    /**
     * Prepares the problem for pivoting: rounds integer bounds, shifts variables to zero lower
     * bounds, adds slacks, marks implied integers, scales mixed rows, builds the cost toward XMAP
     * and splits some columns in two. N, NN and NUMV grow here, so it must start from ORIG_N each
     * time.
     */
    private void   NewPremap(){

        int NUM01;
        int IMPINT;
        int IMPSLACK;
        int IXX;
        int IX;
        int INTVAL;
        int LN2;
        int LN3;
        int II;
        int J;
        int ILN2;
        int I1;
        int JCHECK;
        int JSLACK;

        double XSPAN;
        double XMINUB;
        double XMAXUB;

        double SHIFTBND;
        double INTEGER_EMPHASIS;

        double XX;
        double X;

        double weight;
        double ZL;
        double UBNET;
        double XMAP0;
        double UB0;
        double COST;
        double PERTINC;
        double PERTURB;
        double PERTMAX;
        double PERTURB0 = 0;
        double COSTADJUST = 0;
        double XNUM;
        double XSUM;
        double XMIN;
        double SCALE;
        double SCALE2;
        double SCALE1 = 0;
        double COSTMIN;

        double ABSRHS;

        boolean ZERO_ONE;
        boolean PASS;

    // *** Start of executable code

        NUM01   = 0;
        IMPINT  = 0;
        IMPSLACK= 0;

        // Reset to the original column count because a previous setup may have added mate columns
        // beyond ORIG_N.
        N = ORIG_N;
        NUMSETUP = NUMSETUP + 1;
        ZERO_ONE = false;

        LN2 = N2;
        LN3 = LN2+ 1;
        X0SCALE = 1;
        IRSAVE  = 0;
        IR      = 0;
        NFEAS   = 1;
        IPIV    = 0;
        ALLINT  = 0;
        
        NUMINT  = 0;
        IMPINT  = 0;
        NUM01   = 0;
        IMPSLACK= 0;
        
        for(J = 1; J <= N; J++){
            KSIGN[J]= Math.abs(KSIGN[J]);
            if((KSIGN[J]==2) || (KSIGN[J]==3)){

    //* ROUND OFF UPPER AND LOWER             

                X = PUB[J];
                if(X>NZERO){
                   // Rounds to the nearest integer symmetrically about zero: 2.6 becomes 3 and
                   // -2.6 becomes -3.
                   IX      = (int)(X+.5);
                   PUB[J]  = IX;
                }
                else{
                    IX      = (int)(-X+.5);
                    PUB[J]  = -IX;
                }
                
                X = PLB[J];
                if(X>NZERO){
                    IX      = (int)(X+.5);
                    PLB[J]  = IX;
                }
                else{
                    IX      = (int)(-X+.5);
                    PLB[J]  = -IX;
                }
            }

            if(KSIGN[J]==2){
                // TOLINT guards against truncation, so a span of 0.9999999 still counts as 1 and
                // the column is counted as zero-one.
                INTVAL = (int)(PUB[J]-PLB[J]+TOLINT);
                if(INTVAL==1)NUM01++;
            }

            if(KSIGN[J]==3)IMPINT++;
            if(KSIGN[J]==3) INTVAL = (int)(PUB[J]-PLB[J]+TOLINT);
        }

        // *** ADJUST FOR NONZERO LOWER BOUNDS

        for(J = 1; J <= N; J++){

            ZL      = PLB[J];
            TLB[J]  = ZL;
            UBNET   = PUB[J];
            // Bounds above BIG1 are treated as infinite and given the fixed value BIG instead of a
            // shifted range.
            if(UBNET>BIG1){
                TUB[J] = BIG;
            }
            else{
                TUB[J] = UBNET - ZL;
            }

            // Substituting x = x' + ZL moves ZL times the column out of every constraint
            // right-hand side; row 1, the objective, is skipped.
            if(Math.abs(ZL)>PZERO){
                ILN2 = LN2;
                for(II = 2; II<= MM; II++){
                    ILN2 =ILN2+LN2;
                    A[ILN2+1] = A[ILN2+1]-ZL*A[ILN2+J+1];
                }
            }
        }

    // *** Ready for net change to slack variables.

        ILN2 = LN2;
        for(I1 = 1; I1<= M; I1++){

            ILN2 =ILN2+LN2;
            // Slack columns are numbered from 2N+1 so they cannot collide with mate columns, which
            // are numbered from N+1. The relink loop below renumbers them to N+row once the final
            // N is known.
            J = 2*N + I1;
            II = I1 + 1;
            ILIST[II] = J;
            LOCI[J] = II;
            KSIGN[J] = 1;
            // Rows of type -1 are negated so every slack is nonnegative. Type 0 rows get a slack
            // fixed at zero, which makes them equalities.
            if(ITYPE[I1]==-1){
                for(JJ=1; JJ <= N+1; JJ++)A[ILN2+JJ] = -A[ILN2+JJ];
            }

            if(ITYPE[I1]==0){
                PUB[J] = 0;
            }
            else{
                PUB[J] = BIG;
            }

            TUB[J] = PUB[J];
        }

        NN = 1;
        NUMINT = 0;
        INTEG  = 0;
        XMAXUB = 0;
        XMINUB = BIG;

        for (J=1; J<= N; J++){

            JJ = J+1;
            UBNET = TUB[J];

            // Columns whose range is not above PZERO3 are fixed: they leave the column list, get
            // LOCI 0, and have 100 added to KSIGN so later passes skip them.
            if(UBNET>PZERO3){
                XMAXUB = Math.max(XMAXUB, UBNET);
                XMINUB = Math.min(XMINUB, UBNET);
                NN = NN+1;
                LOCI[J] = -NN;
                JLIST[NN] = J;

                if(KSIGN[J]==2){
                    NUMINT++;
                    INTLIST[NUMINT] = J;
                }
            }
            else{
                LOCI[J] = 0;
                MATE[J]=-1;
                KSIGN[J] = KSIGN[J]+100;
            }
        }

        // XSPAN is capped at 500 so the base cost stays bounded when the bound ranges are wide.
        // For example, ranges from 1 to 10 give 1+10-1 = 10.
        XSPAN = Math.min(1.+XMAXUB-XMINUB, 500.);
        if(NUMINT>0)INTEG = 1;
        if(BUGPIV1==-1)INTEG = 0;
        MM = M + 1;
        NNFULL = NN;

    // *** CHECK FOR PURE INTEGER ROWS

        if(INTEG == 1){

            ILN2 = LN2;
            // First pass: a row with a fractional right-hand side whose nonzero coefficients are
            // all integral on integer columns gets its right-hand side rounded. Positive values go
            // down and negative values go toward minus infinity, so 3.4 becomes 3 and -3.4 becomes
            // -4. It also turns off scaling.
            for (II = 2; II<= MM; II++){

                ILN2 =ILN2+LN2;
                XX = Math.abs(A[ILN2+1]);
                IXX = (int)(XX+TOLINT1);
                if(Math.abs(XX-IXX)<TOLINT1)continue;
                JCHECK = 1;
                JSLACK = 0;

                for(JJ = 2; JJ <= NN; JJ++){

                    J = JLIST[JJ];
                    X = Math.abs(A[ILN2+J+1]);
                    if(X<PZERO)continue;
                    if(KSIGN[J]==1){JCHECK = 0;break;}
                    IX = (int)(X +TOLINT1);
                    if(Math.abs(X-IX)>TOLINT1){JCHECK = 0;break;}
                }

                if(JCHECK==1){
                    DOSCALE = false;
                    XX = A[ILN2+1];
                    if(XX>0){
                        IXX = (int)(XX+TOLINT1);
                        A[ILN2+1] = IXX;
                        continue;
                    }
                    
                    IXX = (int)(-XX+1.-TOLINT1);
                    A[ILN2+1] = -IXX;
                }
            }

            // Second pass: a row with an integral right-hand side and integer coefficients gets an
            // implied-integer slack (KSIGN 3). If its slack is fixed at zero, one continuous
            // column with coefficient 1 may also be marked implied integer.
            ILN2 = LN2;
            for (II = 2; II<= MM; II++){

                ILN2 =ILN2+LN2;
                X = Math.abs(A[ILN2+1]);
                IX = (int)(X+TOLINT1);
                if(Math.abs(X-IX)>TOLINT1)continue;
                JSLACK = ILIST[II];
                if(TUB[JSLACK]<PZERO){
                    JCHECK = -1;
                }
                else{
                    JCHECK = 0;
                }

                PASS = false;
                for(JJ = 2; JJ <= NN; JJ++){

                    J = JLIST[JJ];
                    X = Math.abs(A[ILN2+J+1]);
                    IX = (int)(X+TOLINT1);
                    if(Math.abs(X-IX)>TOLINT1){PASS = true;break;}
                    if(KSIGN[J]!=1)continue;
                    if(X<=PZERO)continue;
                    if(JCHECK < 0 && Math.abs(X-1.)<=PZERO){
                        JCHECK = J;
                        continue;
                    }
                    PASS = true;
                    break;
                }

                if(PASS)continue;
                KSIGN[JSLACK] = 3;
                IMPSLACK++;

                if(JCHECK>0){
                   KSIGN[JCHECK] = 3;
                   IMPINT++;
                }
            }
        }

        if(NUMINT+IMPINT == N)ALLINT = 1;
    // *** SCALE CONSTRAINTS 
        //      OF MIXED INTEGER/CONTINUOUS TYPE

        if(DOSCALE){

            ILN2 = LN2;
            for(II=2; II <= MM; II++){

                ILN2 =ILN2+LN2;
                J  = ILIST[II];
                if(KSIGN[J]==3)continue;
                XSUM= 0;
                XNUM= 0;
                XMIN= BIG;

                for(JJ=2; JJ<=NN; JJ++){
                    J = JLIST[JJ];
                    X = Math.abs(A[ILN2+J+1]);
                    if(X>PZERO){
                        XNUM = XNUM+1.;
                        XSUM = XSUM+X;
                        XMIN = Math.min(XMIN,X);
                    }
                }

                if(XNUM<=(1.-PZERO))continue;
                // Operator precedence means only the RHS is divided by XNUM. The scale aims the
                // row's average magnitude near 2^5 = 32.
                XX = XSUM+Math.abs(A[ILN2+1])/XNUM;
                XX = XX/(XNUM+1.);
                SCALE2 = Math.pow(2,5)/XX;
                SCALE = Math.max(SCALE1,SCALE2);

                ABSRHS= Math.abs(A[ILN2+1]);
                if(ABSRHS>TOLRHS){
                    IX = (int)ABSRHS;
                    X = ABSRHS - IX;
                    // If the fractional part of the right-hand side is significant, it is the
                    // fractional part that must stay at least SMALLRHS after scaling, not the
                    // whole value.
                    if(X>8*TOLRHS){
                        ABSRHS = X;
                    }
                    XX = SCALE*ABSRHS;
                    if(XX<SMALLRHS)SCALE = SMALLRHS/ABSRHS;
                }

                for(JJ=1; JJ<=N+1; JJ++)A[ILN2+JJ] = A[ILN2+JJ]*SCALE;
            }
        }

    // *** Use mapping table, XMAP, to shift variables

        A[LN3] = 0;
        T[LN3] = 0;
        NNFULL = NN;
        JMATE = N;

        SHIFTBND = 1.;
        INTEGER_EMPHASIS = Math.pow(2,4);
        PERTINC = .001;
        PERTMAX = .0095;
        PERTURB = PERTURB0;

        ILN2 = LN2;
        for(II = 2; II <= MM; II++){
            ILN2 = ILN2 + LN2;
            T[ILN2+1] = A[ILN2+1];
        }
        for(JJ = 2; JJ <= NN; JJ++){

            J = JLIST[JJ];
            XMAP0 = XMAP[J];
            // A free variable has no target value in XMAP, so it only gets a small cost that grows
            // by PERTINC on each one and wraps back once it passes PERTMAX, which breaks ties
            // between free columns.
            if(XMAP0<NEGBIG1){ // FREE VARIABLES

                A[LN2+J+1] = .005+PERTURB;
                T[LN2+JJ] = A[LN2+J+1];
                PERTURB = PERTURB+PERTINC;
                if(PERTURB>PERTMAX)PERTURB=PERTURB0;
                continue;
            }

            XMAP0 = XMAP0-TLB[J];
            UBNET= TUB[J];
            UB0 = Math.min(1. + UBNET - XMINUB, XSPAN);
            // The cost is larger for narrow ranges, and a random addition of at most about
            // COST/100 breaks ties between equal columns.
            COST= XSPAN + SHIFTBND/(UB0 + SHIFTBND);
            double random = Math.ceil(COST*rand.nextDouble())/100.;
            COST = COST + random;
            ZERO_ONE = false;

            if((KSIGN[J]==2)||(KSIGN[J]==3)){

                IX = (int)(UBNET + TOLINT);
                if(IX==1){
                    ZERO_ONE = true;
                    // For a zero-one column with a fractional target, the cost sign pulls toward
                    // the nearer end and its size grows with distance from 0.5. For example, a
                    // target of 0.8 gives weight 0.6 and a negative cost that favours 1.
                    if(XMAP0 < 1.-PZERO && XMAP0 > PZERO){
                        if(XMAP0>.5+PZERO){
                            weight = (XMAP0 - .5)/.5;
                            COST = -weight*COST;
                        }
                        else if(XMAP0<.5-PZERO){
                            weight = (.5 - XMAP0)/.5;
                            COST = weight*COST;
                        }
                        else{
                            COST =.05;
                        }
                     }
                     else if(XMAP0 > 1.-PZERO){
                         COST = -COST;
                     }
                }
                else{
                    IX = (int)(XMAP0 + .5);
                    XMAP0 = IX;
                }

                COST = INTEGER_EMPHASIS*COST;
            }

            // If the target sits at a bound, or the column is zero-one, one column is enough.
            // Otherwise the column is split at the target into J (0..XMAP0) and a mate JMATE (the
            // rest) with opposite costs.
            if(XMAP0 >= UBNET - PZERO || XMAP0<=PZERO || ZERO_ONE){

                MATE[J] = 0;
                XX = Math.max(XMAP0-UBNET, -XMAP0);
                if(XX<0)XX=0;
                COSTADJUST = XX/UBNET;
                // Columns to be driven toward the upper bound are complemented: x becomes UB - x,
                // the column is negated, and the RHS is reduced by the column times UB. A negative
                // KSIGN records the complement.
                if(XMAP0>=UBNET - PZERO || COST<NZERO){

                    COST = Math.abs(COST);
                    COST= COST+COST*COSTADJUST;
                    A[LN2+J+1] = -COST;
                    ILN2 = 0;
                    for(II = 1; II <= MM; II++){

                        ILN2 = ILN2+LN2;
                        X = A[ILN2+J+1];
                        T[ILN2+JJ] = -X;
                        T[ILN2+1] = T[ILN2+1]-X*UBNET;
                    }

                    KSIGN[J] = -KSIGN[J];
                }
                else{

                    COST= COST+COST*COSTADJUST;
                    A[LN2+J+1] = COST;
                    ILN2 = 0;
                    for(II = 1; II <= MM; II++){
                        ILN2 = ILN2+LN2;
                        T[ILN2+JJ] = A[ILN2+J+1];
                    }
                }
            }
            else{

                // The mate's index comes after all current columns, so MATE must be sized for
                // about twice N. MATE links the two halves in both directions.
                NNFULL = NNFULL+1;
                JMATE = JMATE+1;
                MATE[J] = JMATE;
                MATE[JMATE] =J;
                if(KSIGN[J]==2){
                    NUMINT++;
                    INTLIST[NUMINT] = JMATE;
                }

                KSIGN[JMATE] = KSIGN[J];
                LOCI[JMATE] = -NNFULL;
                JLIST[NNFULL] = JMATE;
                PUB[JMATE] = PUB[J]-XMAP[J];
                TUB[JMATE] = PUB[JMATE];
                PLB[JMATE] = 0;
                TLB[JMATE] = 0;

                TUB[J] = XMAP0;
                A[LN2+J+1] = -COST;

                ILN2 = 0;
                for(II = 1; II <= MM; II++){

                    ILN2 = ILN2+LN2;
                    X = A[ILN2+J+1];
                    T[ILN2+JJ] = -X;
                    T[ILN2+1] = T[ILN2+1]-X*XMAP0;
                    A[ILN2+JMATE+1] = X;
                    T[ILN2+NNFULL] = X;
                }

                A[LN2+JMATE+1] = COST;
                T[LN2+NNFULL] = COST;
                KSIGN[J] = -KSIGN[J];
            }
        }

        // The objective constant built up in T[LN3] by complementing moves into A with its sign
        // flipped.
        A[LN3] = -T[LN3];
        T[LN3] = 0;
        NN     = NNFULL;
        N      = JMATE;
        NUMV   = M+N;

    // *** Link slacks to their parent variables
        //     set LOCI and current basis

        for(II = 2; II <= MM; II++){

            JJ = ILIST[II];
            // Slacks are renumbered to N+row now that the final N, including mates, is known;
            // their KSIGN and bounds are copied from the temporary 2N+row slots.
            J = II+N - 1;
            KSIGN[J] = KSIGN[JJ];
            PUB[J] = PUB[JJ];
            TUB[J] = TUB[JJ];
            ILIST[II] = J;
            LOCI[J] = II;
        }

        for(J=1; J<=NUMV; J++){

            // Only columns with a positive LOCI, the slacks, start in the basis; this forms the
            // all-slack starting basis.
            if(LOCI[J]>0){
                BASIC[J] = true;
                continue;
            }

            BASIC[J] = false;
        }

        for(J=1; J<= NUMV+1; J++){CNGBASIS[J]=0;TABU[J]=0;}
        MSAVE  = MM;
        IDUFEAS= 1;

        RISKERR= 0;
        INCPIV = 0;

    //*** FORM GAP
        
        boolean reloop = false;
        
        if(INTEG==1){

            COSTMIN = BIG;
            for (JJ = 2; JJ <= NN; JJ++){
                J = JLIST[JJ];
                if(KSIGN[J]!=2)continue;
                // This reads objective entry JJ, not J+1, so it indexes by list position just like
                // the rows of T.
                X      = Math.abs(A[LN2+JJ]);
                m_coeffsum = m_coeffsum + X;
                COSTMIN= Math.min(X, COSTMIN);
            }

            X = 3.;
            X = m_gap;
            // The gap is m_gap times the mean absolute objective coefficient over the integer
            // columns. NUMINT is positive here because INTEG is 1.
            X0GAP= X*m_coeffsum/NUMINT;
            if(SafePrint){
                System.out.print(" *** WITHIN NEWPREMAP: X0GAP= "+X0GAP);
                System.out.println("   IPIV = "+IPIV);
            }

            X0TARG = X0GOAL;
            
            reloop = true;
        }
        
        while(reloop) {
            
            // A target below -BIG2 means there is no goal, so the bound is left far below.
            if(X0TARG<-BIG2){
                X0MEET = -BIG+1-FUGIP;
                BNDSEE = -SENSE*X0TARG;
            }
            else{
                X0MEET = X0TARG*X0SCALE;
                BNDSEE = -SENSE*X0TARG/X0SCALE;
            }

            if(IPURE==1){
                IX=(int)(X0GAP+.5);
                X0GAP = IX;
            }

            X0GAP = X0GAP*X0SCALE;

            // FUGIP is one third of the gap, capped at 0.05 and never below TOLFUGIP.
            FUGIP = Math.min(.05, X0GAP/3);
            FUGIP = Math.max(FUGIP, TOLFUGIP);
            X0BEST = -BIG;
            MSAVE = MM;
            
            reloop = false;
        }


        if(DebugPrint1){
            System.out.println();
            System.out.println(" ### End of NewPremap");
        }

        if(AnyPrint)PrintDebug(" ### End of NewPremap",false,true,true);
    }
    
    /**
     * Rebuilds the working tableau T from A after bound changes in TLB and TUB, keeping the split
     * columns and the variable numbering set up by NewPremap.
     */
    private void   NewReMap(){

        int INTVAL;
        int LN3;
        int J;
        int ILN2;
        int I1;
        int II;
        int LN2;

        double X;
        double ZL;
        double UBNET;

        NUMSETUP = NUMSETUP +1;
        LN2 = N2;
        LN3 = LN2+1;
        MM = M+1;
        NUMV = N+M;
        IRSAVE =0;
        IR = 0;
        IS = 0;
        NFEAS = 1;
        T[LN3] = A[LN3];
        ILN2 = LN2;

        for(II=2; II <= MM; II++){
            ILN2 = ILN2 + LN2;
            T[ILN2+1] = A[ILN2+1];
            J = II + N - 1;
            LOCI[J] = II;
            ILIST[II]= J;
            KSIGN[J]= Math.abs(KSIGN[J]);
        }

    // *** ADJUST FOR NONZERO LOWER BOUNDS
        //      SEE IF ANY INTEGER
        //      SEE IF ANY FREE
        // *** SEE IF ANY RANGES ARE < PZERO3
        //     IF ANY ARE, ZERO OUT

        NUMINT = 0;
        NN = 1;
        
        for(J=1; J<=N; J++){
            
            KSIGN[J] = Math.abs(KSIGN[J]);
            
            // Columns fixed by NewPremap carry KSIGN above 100 and are left out.
            if(Math.abs(KSIGN[J])>100)continue;

           if(KSIGN[J]==2){

        //* ROUND OFF LOWER AND UPPER LIMITS
            
                if(TLB[J]>=0){
                    INTVAL  = (int)(TLB[J]+TOLROUND);
                    TLB[J]  = INTVAL;
                }
                else{
                    INTVAL = (int)(-TLB[J]+TOLROUND);
                    TLB[J] = -INTVAL;
                }
               
                INTVAL = (int)(TUB[J]+TOLROUND);
                TUB[J] = INTVAL;
            }

            JJ  = J+1;
            // Only the increase of the lower bound over the original PLB is moved into the RHS,
            // since A already holds the right-hand side shifted by PLB.
            ZL  = TLB[J] - PLB[J];
            UBNET   = TUB[J];
            
            if(ZL>PZERO){
                
            //    SHIFT RHS

                ILN2 = 0;
                for(I1 = 1; I1<= MM; I1++){
                    ILN2=ILN2+LN2;
                    T[ILN2+1] = T[ILN2+1]-ZL*A[ILN2+JJ];
                }
            }

            if(UBNET>PZERO3){

                NN = NN+1;
                LOCI[J] = -NN;
                JLIST[NN] = J;
                if(KSIGN[J]==2){
                    NUMINT++;
                    INTLIST[NUMINT] = J;
                }

            //    MAKE A NONBASIC COLUMN

                
                ILN2 = 0;
                
                // Columns with a nonpositive cost are complemented to their upper bound, unless
                // IDUFEAS is negative.
                if(A[LN2+JJ]>0||IDUFEAS<0){

                    
                    for(I1 = 1; I1<= MM; I1++){

                        ILN2=ILN2+LN2;
                        T[ILN2+NN] = A[ILN2+JJ];
                    }
                }
                else{
                    
                    KSIGN[J] = -KSIGN[J];
                    
                    for(I1 = 1; I1<= MM; I1++){

                        ILN2=ILN2+LN2;
                        X = -A[ILN2+JJ];
                        T[ILN2+NN] = X;
                        T[ILN2+1] = T[ILN2+1]+UBNET*X;
                    }
                }
            }
            else{
                LOCI[J] = 0;
            }
        }

        IR = 0;
        NFEAS = 1;
        
        for(J = 1; J<= NUMV; J++){

            if(LOCI[J]>0){
                BASIC[J] = true;
                continue;
            }

            BASIC[J] = false;
        }

        for(J = 1; J<= NUMV+1; J++){
            CNGBASIS[J] = 0;
            TABU[J] = 0;
        }
        
        // IDUFEAS is set to 0 so later calls complement columns with nonpositive costs.
        IDUFEAS = 0;
        MSAVE = MM;
        RISKERR=0;
        INCPIV=0;
        NNFULL    = NN;
        IR = 0; // RETURN TO REAL OBJECTIVE

    // *** WRITE MODIFIED PROBLEM TO OUTPUT

        if(DebugPrint1){
            System.out.println();
            System.out.println(" ### End of NewRemap");
        }

        if(AnyPrint)PrintDebug(" ### End of NewRemap",false,true,true);
      }

	/*
	 * Sets the tolerances on the first call, maps the current solution (or the
	 * best known one) into XMAP and rebuilds the working tables so that the
	 * costs pull each variable towards its mapped target value.
	 */
	private void TargetSolve() {
		int J, II, I1, JROWSTART, LM, LN2, LN3, LMM, ILN2, JSLACK, IX;
		boolean SOLUTION_KNOWN, ZERO_ONE;
		double X, XX, ZL, UBNET, XMAP0, XMINUB, XMAXUB;
		double XSPAN, UB0, SHIFTBND, INTEGER_EMPHASIS, COST, PERTMAX, PERTINC;
		double PERTURB0, PERTURB, XLB, WEIGHT;
		double COSTMIN;

		if (DIDCALLTARGET != true) {
			TOLCOST = Math.pow(10.0, -8.0);

			if (PARAMSET < 4) {
				PARAMSET++;
			}

			if (PARAMSET == 0) {
				if (SafePrint) {
					System.out.println(" * USE ORIGINAL PARAMETERS1 SETTINGS *");
				}
				TOLCOST = 5.0 * Math.pow(10.0, -8.0);
				TOLRHS = 5e-08;
				TOLRHSZ = TOLRHS * 0.001;
				TOLINT = 5e-07;
				TOLINT1 = 5e-06;
				if (WEAKTOLINT) {
					TOLINT = 5e-06;
					TOLINT1 = 10.0 * TOLINT;
				}
				TOLRHS1 = TOLINT1;
				TOLBOD = 5e-09;
				ZEROINVERT = TOLBOD;
				TOLBODZ = TOLBOD * 1000.0;
				TOL1BOD = 10.0 * TOLBOD;
				TOL0RAT = TOLBOD * 0.0001;
				TOLPIV = 5e-09;
				TOLPIVZ = TOLPIV * 0.001;
				ZEROPIV = 1e-10;
				TOLRAT = TOLBOD / 5.0;
				SMALLTOL = TOLPIV / 10.0;

			}
			else {
				if (PARAMSET == 1) {
					TOLRHS = Math.pow(10.0, -8.0);
				}
				else if (PARAMSET == 2) {
					TOLRHS = Math.pow(10.0, -9.0);
				}
				else if (PARAMSET == 3) {
					TOLRHS = Math.pow(10.0, -10.0);
				}
				else if (PARAMSET == 4) {
					TOLRHS = Math.pow(10.0, -11.0);
				}

				TOLCOST = Math.pow(10.0, -8.0);
				TOLRHSZ = TOLRHS * 0.001;
				TOLINT = 10.0 * TOLRHS;
				TOLINT1 = TOLINT;
				if (CONSISTENT) {
					TOLINT1 = 10.0 * TOLINT;
				}
				TOLRHS1 = TOLINT1;

				TOLBOD = 0.1 * TOLRHS;
				ZEROINVERT = 0.1 * TOLBOD;
				if (CONSISTENT) {
					ZEROINVERT = TOLBOD;
				}
				TOLBODZ = TOLBOD * 1000.0;
				TOL1BOD = 10.0 * TOLBOD;
				TOL0RAT = TOLBOD * 0.0001;

				TOLPIV = TOLBOD;
				TOLPIVZ = TOLPIV * 0.001;
				ZEROPIV = TOLPIVZ;

				TOLRAT = TOLBOD / 5.0;
				SMALLTOL = TOLBOD / 10.0;

				PZERO = Math.pow(10.0, -16.0);

				PZERO = Math.min(PZERO, TOL0RAT);
				NZERO = -PZERO;
				PZERO2 = TWO * PZERO;
				PZERO3 = 3.0 * PZERO;
			}

			TOLCOST = Math.max(TOLCOST, TOLRHS);
			OrigTOLBOD = TOLBOD;
			NUMTARGET++;
		}

		JROWSTART = N;
		N = ORIG_N;
		LN2 = N2;

		SOLUTION_KNOWN = FinalMIP;

		if (SOLUTION_KNOWN) {
			for (J = 1; J <= ORIG_N; J++) {
				XMAP[J] = BSTSOL[J];
				TESTSOL[J] = XMAP[J];
				KSIGN[J] = Math.abs(KSIGN[J]);
			}
		}
		else {
			for (J = 1; J <= ORIG_N; J++) {
				int ILOC = LOCI[J];
				if (ILOC > 0) {
					X = T[ILOC * LN2 + 1];
					if (Math.abs(X) < TOLRHS) {
						X = 0.0;
					}
					if (Math.abs(X - TUB[J]) < TOLRHS) {
						X = TUB[J];
					}
					if (X < 0.0) {
						X = 0.0;
					}
					if (X > TUB[J]) {
						X = TUB[J];
					}
				}
				else {
					X = 0.0;
				}
				if (KSIGN[J] < 0) {
					X = TUB[J] - X;
				}
				if (INTEG == 1) {
					XLB = TLB[J];
				}
				else {
					XLB = PLB[J];
				}
				X = X + XLB;
				if (Math.abs(KSIGN[J]) == 2 || Math.abs(KSIGN[J]) == 3) {
					if (X > NZERO) {
						// Rounds half away from zero by magnitude after adding TOLROUND, so a
						// value like 2.9999999 becomes 3 whatever its sign.
						IX = (int) (X + TOLROUND);
						X = IX;
					}
					else {
						IX = (int) (-X + TOLROUND);
						X = -IX;
					}
				}

				// A column split earlier has its remainder in MATE; the two parts are summed back
				// into one value, then held between PUB and the sum of both lower bounds.
				JMATE = MATE[J];
				if (JMATE > 0) {
					ILOC = LOCI[JMATE];
					if (ILOC > 0) {
						XX = T[ILOC * LN2 + 1];
						if (Math.abs(XX) < TOLRHS) {
							XX = 0.0;
						}
						if (Math.abs(XX - TUB[JMATE]) < TOLRHS) {
							XX = TUB[JMATE];
						}
						if (XX < 0.0) {
							XX = 0.0;
						}
						if (XX > TUB[JMATE]) {
							XX = TUB[JMATE];
						}
					}
					else {
						XX = 0.0;
					}
					if (KSIGN[JMATE] < 0) {
						XX = TUB[JMATE] - XX;
					}
					if (INTEG == 1) {
						XLB = TLB[JMATE];
					}
					else {
						XLB = 0.0;
					}
					XX = XLB + XX;
					// The integer test reads KSIGN[J], not KSIGN[JMATE]; mates copy KSIGN from J
					// when created, so the two agree.
					if (Math.abs(KSIGN[J]) == 2 || Math.abs(KSIGN[J]) == 3) {
						if (XX > NZERO) {
							IX = (int) (XX + TOLROUND);
							XX = IX;
						}
						else {
							IX = (int) (-XX + TOLROUND);
							XX = -IX;
						}
					}
					X = X + XX;
					if (X > PUB[J]) {
						X = PUB[J];
					}
					if (X < TLB[J] + TLB[JMATE]) {
						X = TLB[J] + TLB[JMATE];
					}
				}

				XMAP[J] = X;
				TESTSOL[J] = X;
				KSIGN[J] = Math.abs(KSIGN[J]);
			}
		}

		// From here the working tables are rebuilt around XMAP; N was reset to ORIG_N above, so
		// any mate columns from a prior call are discarded and numbered anew from JMATE = N.
		LM = M;
		LN2 = N2;
		LN3 = LN2 + 1;
		X0SCALE = ONE;
		IRSAVE = 0;
		IR = 0;
		NFEAS = 1;
		IPIV = 0;
		ALLINT = 0;
		NUMINT = 0;

		for (J = 1; J <= N; J++) {
			ZL = PLB[J];
			TLB[J] = ZL;
			UBNET = PUB[J];
			if (UBNET > BIG1) {
				TUB[J] = BIG;
			}
			else {
				TUB[J] = UBNET - ZL;
			}
		}

		// Only on the first target call with IMAP 0, the cost row (row 1 at offset LN2) is copied
		// to row M+2 so later calls still have it after the cost row is overwritten below.
		if (IMAP == 0 && NUMTARGET == 1) {
			LMM = (M + 2) * LN2;
			JJ = 1;
			while (JJ <= N + 1) {
				A[LMM + JJ] = A[LN2 + JJ];
				JJ++;
			}
		}

		ILN2 = LN2;
		// Slack columns are renumbered to 2N+I1, above the range JMATE can reach while mates are
		// added, and they are made basic in row I1+1.
		for (I1 = M; I1 >= 1; I1--) {
			ILN2 = ILN2 + LN2;
			J = 2 * (N) + I1;
			JSLACK = JROWSTART + I1;
			II = I1 + 1;
			ILIST[II] = J;
			LOCI[J] = II;
			KSIGN[J] = Math.abs(KSIGN[JSLACK]);
			TUB[J] = TUB[JSLACK];
			PUB[J] = PUB[JSLACK];
		}

		NN = 1;
		NUMINT = 0;
		INTEG = 0;
		XMAXUB = 0.0;
		XMINUB = BIG;

		// Columns whose net range is at most PZERO3 are fixed: taken out of the list (LOCI 0),
		// marked MATE -1, and tagged with KSIGN + 100 so kind tests like KSIGN == 2 skip them.
		for (J = 1; J <= N; J++) {
			JJ = J + 1;
			UBNET = TUB[J];
			if (UBNET > PZERO3) {
				XMAXUB = Math.max(XMAXUB, UBNET);
				XMINUB = Math.min(XMINUB, UBNET);
				NN++;
				LOCI[J] = -NN;
				JLIST[NN] = J;
				if (KSIGN[J] == 2) {
					NUMINT++;
					INTLIST[NUMINT] = J;
				}
			}
			else {
				LOCI[J] = 0;
				MATE[J] = -1;
				KSIGN[J] = KSIGN[J] + 100;
			}
		}

		// Span of the net upper bounds, capped at 500, sets the base cost size. Example: bounds 1
		// and 10 give 1+10-1 = 10.
		XSPAN = Math.min(ONE + XMAXUB - XMINUB, 500.0);

		if (NUMINT > 0) {
			INTEG = 1;
		}
		if (BUGPIV1 == -1) {
			INTEG = 0;
		}

		MM = LM + 1;

		NNFULL = NN;
		A[LN3] = ZERO;
		T[LN3] = ZERO;

		NNFULL = NN;
		JMATE = N;
		SHIFTBND = ONE;
		INTEGER_EMPHASIS = Math.pow(TWO, 3.0);
		PERTINC = 0.001;
		PERTMAX = .0095;
		PERTURB0 = ZERO;
		PERTURB = PERTURB0;

		ILN2 = LN2;
		for (II = 2; II <= (LM + 1); II++) {
			ILN2 = ILN2 + LN2;
			T[ILN2 + 1] = A[ILN2 + 1];
		}

		JJ = 2;
		while (JJ <= NN) {
			J = JLIST[JJ];
			XMAP0 = XMAP[J];
			if (XMAP0 < NEGBIG1) {
				A[LN2 + J + 1] = 0.005 + PERTURB;
				T[LN2 + JJ] = A[LN2 + J + 1];
				PERTURB = PERTURB + PERTINC;
				if (PERTURB > PERTMAX) {
					PERTURB = PERTURB0;
				}
			}
			else {
				XMAP0 = XMAP0 - TLB[J];
				UBNET = TUB[J];
				UB0 = Math.min(ONE + UBNET - XMINUB, XSPAN);
				// Base cost is XSPAN plus a term in (0, 1]: with SHIFTBND 1, UB0 1 adds 0.5 and
				// UB0 9 adds 0.1, so narrower columns cost slightly more.
				COST = XSPAN + SHIFTBND / (UB0 + SHIFTBND);
				ZERO_ONE = false;
				if (KSIGN[J] == 2 || KSIGN[J] == 3) {
					IX = (int) (UBNET + TOLINT);
					if (IX == 1) {
						ZERO_ONE = true;
						// For 0-1 columns a fractional target pulls linearly toward the nearer
						// end: XMAP0 0.8 gives weight 0.6 and cost -0.6*COST (favouring 1);
						// exactly 0.5 gets the small fixed cost 0.05.
						if (XMAP0 < ONE - PZERO && XMAP0 > PZERO) {
							if (XMAP0 > PT5 + PZERO) {
								WEIGHT = (XMAP0 - PT5) / PT5;
								COST = -WEIGHT * COST;
							}
							else if (XMAP0 < PT5 - PZERO) {
								WEIGHT = (PT5 - XMAP0) / PT5;
								COST = WEIGHT * COST;
							}
							else {
								COST = 0.05;
							}
						}
						else if (XMAP0 > ONE - PZERO) {
							COST = -COST;
						}

					}
					else {
						// General integer targets are rounded to the nearest integer before the
						// split test below.
						IX = (int) (XMAP0 + PT5);
						XMAP0 = IX;
					}
					// Integer columns are weighted by 2^3 = 8 over continuous ones.
					COST = COST * INTEGER_EMPHASIS;
				}

				// A target strictly inside the range splits the column in two: J keeps [0, XMAP0]
				// at cost -COST, complemented so it rises to its bound, and the mate JMATE gets
				// [0, PUB-XMAP] at +COST, so moving either way from the target costs COST per
				// unit.
				if (XMAP0 < UBNET - PZERO && XMAP0 > PZERO && !ZERO_ONE) {

					// DOUBLE THE COLUMN ADDING A COLUMN WITH UPPER BOUND TUB( )= UBNET- XMAP0
					NNFULL++;
					JMATE++;
					MATE[J] = JMATE;
					MATE[JMATE] = J;
					if (KSIGN[J] == 2) {
						NUMINT++;
						INTLIST[NUMINT] = JMATE;
					}
					KSIGN[JMATE] = KSIGN[J];
					LOCI[JMATE] = -NNFULL;
					JLIST[NNFULL] = JMATE;
					// The mate's bound comes from unshifted PUB and XMAP while TUB[J] uses the
					// shifted XMAP0; with a zero lower bound both give the same split.
					PUB[JMATE] = (PUB[J]) - (XMAP[J]);
					TUB[JMATE] = PUB[JMATE];
					PLB[JMATE] = ZERO;
					TLB[JMATE] = ZERO;
					TUB[J] = XMAP0;
					A[LN2 + J + 1] = -COST;
					ILN2 = 0;
					for (II = 1; II <= (LM + 1); II++) {
						ILN2 = ILN2 + LN2;
						X = A[ILN2 + J + 1];
						T[ILN2 + JJ] = -X;
						// Complementing at XMAP0 moves X*XMAP0 of every row into the right-hand
						// side; row 1 is the cost row.
						T[ILN2 + 1] = T[ILN2 + 1] - X * XMAP0;
						A[ILN2 + JMATE + 1] = X;
						T[ILN2 + NNFULL] = X;
					}
					A[LN2 + JMATE + 1] = COST;
					T[LN2 + NNFULL] = COST;
					KSIGN[J] = -KSIGN[J];
				}
				else {
					MATE[J] = 0;
					// Distance of the target outside [0, UBNET], relative to UBNET, raises the
					// cost. Example: target 12 with UBNET 10 adds 20%.
					XX = Math.max(XMAP0 - UBNET, -XMAP0);
					if (XX < ZERO) {
						XX = ZERO;
					}
					double COSTADJUST = XX / UBNET;
					// Targets at or above the upper bound, or negative costs, are complemented at
					// UBNET so the cost stays positive in the working table.
					if ((XMAP0 >= UBNET - PZERO) || (COST < NZERO)) {
						COST = Math.abs(COST);
						COST = COST + COST * COSTADJUST;
						A[LN2 + J + 1] = -COST;
						ILN2 = 0;
						for (II = 1; II <= LM + 1; II++) {
							ILN2 = ILN2 + LN2;
							X = A[ILN2 + J + 1];
							T[ILN2 + JJ] = -X;
							T[ILN2 + 1] = T[ILN2 + 1] - X * UBNET;
						}
						KSIGN[J] = -KSIGN[J];
					}
					else {
						COST = COST + COST * COSTADJUST;
						A[LN2 + J + 1] = COST;
						ILN2 = 0;
						for (II = 1; II <= LM + 1; II++) {
							ILN2 = ILN2 + LN2;
							T[ILN2 + JJ] = A[ILN2 + J + 1];
						}
					}
				}
			}
			JJ++;
		}

		// The objective constant built up in T[LN3] by the complementing moves into A and is
		// cleared in T.
		A[LN3] = -T[LN3];
		T[LN3] = ZERO;

		NN = NNFULL;
		N = JMATE;
		NUMV = LM + N;

		// Slacks move down to just after the last mate (index N+II-1), closing the gap left at
		// 2N+I1; LOCI and ILIST follow so both stay consistent.
		for (II = 2; II <= MM; II++) {
			JJ = ILIST[II];
			J = II + N - 1;
			KSIGN[J] = KSIGN[JJ];
			PUB[J] = PUB[JJ];
			TUB[J] = TUB[JJ];
			ILIST[II] = J;
			LOCI[J] = II;
			MATE[J] = 0;
		}

		if (INTEG == 1) {
			COSTMIN = BIG;
			JJ = 2;
			while (JJ <= NN) {
				J = JLIST[JJ];
				if (KSIGN[J] == 2) {
					X = Math.abs(A[LN2 + JJ]);
					// m_coeffsum is never reset here, so repeated calls keep adding to it.
					m_coeffsum = m_coeffsum + X;
					COSTMIN = Math.min(X, COSTMIN);
				}
				JJ++;
			}

			X = ONE;
			X = m_gap;
			// Gap target is m_gap times the mean absolute cost over the NUMINT integer columns;
			// INTEG 1 means NUMINT > 0, so the division is defined.
			X0GAP = X * m_coeffsum / NUMINT;
			X0TARG = X0GOAL;

			// A goal below -BIG2 means no real target: the meet value is set to about -BIG.
			if (X0TARG < -BIG2) {
				X0MEET = -BIG + ONE - FUGIP;
				BNDSEE = -SENSE * X0TARG;
			}

			else {
				X0MEET = X0TARG * X0SCALE;
				BNDSEE = -SENSE * X0TARG / X0SCALE;
			}

			if (IPURE == 1) {
				IX = (int) (X0GAP + PT5);
				X0GAP = IX;
			}

			X0GAP = X0GAP * X0SCALE;
			System.out.print(" *** WITHIN TARGETSOLVE: X0GAP= " + X0GAP);
			System.out.println("   IPIV = " + IPIV);
			// Fudge is a third of the gap, at most 0.05 and at least TOLFUGIP.
			FUGIP = Math.min(0.05, X0GAP / 3.0);
			FUGIP = Math.max(FUGIP, TOLFUGIP);
			X0BEST = -BIG;

		}

		// BASIC must match LOCI: positive LOCI means the column is basic in that row.
		for (J = 1; J <= NUMV; J++) {
			if (LOCI[J] > 0) {
				BASIC[J] = true;
			}
			else {
				BASIC[J] = false;
			}
		}

		for (J = 1; J <= NUMV + 1; J++) {
			CNGBASIS[J] = 0;
			TABU[J] = 0;
		}

		IDUFEAS = 1;
		RISKERR = 0;
		INCPIV = 0;
		MSAVE = MM;

		if (DebugPrint1) {
			System.out.println();
			System.out.println("   #*# End of TargetSolve");
		}
		if (AnyPrint) {
			PrintDebug("   #*# End of TargetSolve", false, true, true);
		}
		if (DebugPrint1) {
			System.out.println();
			System.out.println("      END OF TARGETSOLVE");
			System.out.println();
		}
	}

	private final static int LIMTRM = 8;
	private final static double PT5 = 0.5, HUNDRED = 100.0, BIGSEE = 99999.99;

	private final static int IBIG = Integer.MAX_VALUE;

	private static final double ZERO = 0.0;
	private static final double ONE = 1.0;
	private static final double TWO = 2.0;
	
	private double TUB1;

	private double MAXERRORLIM;

	private double[] XINVAL;

	static int LPSTOPPED = 4;
	
	private final boolean NewPerturb = true;

	void setDebug(boolean debug) {
		m_debug = debug;
	}
}
