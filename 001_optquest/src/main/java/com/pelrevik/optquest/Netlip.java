package com.pelrevik.optquest;

class Netlip
{  
   
  /**
   * IPIV above this value makes SetAndCheck add 10 to the result code.
   */
  private int LIMPIV = 25000000; // Pivot limit
  private int NFEAS;
  private double TOLBOD;
  private double X0GAP;
  private int NUMTARGET;
  private int LP_PIV;
  static int LPMILP_FAIL = 1;
  static int LPUNBOUNDED = 3;
  static int LPOPTIMAL = 0;
  static int LPINFEASIBLE = 2;
  private final NumberEngine rand;
  /**
   * BIG is 2^50, about 1.1e15. Bounds and ranges are limited to this size.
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
   
	Netlip(NumberEngine r, String from) {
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
   private boolean FinalMIP = false;
   private int LoopI;
   private int m_maxPivots = 50000;
   private int ILIST[];
   private int JLIST[];
   private int KSIGN[];
   private int IPLIST[];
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
   private int CNGBASIS[];
   private int TABU[];
   private int TRACK[];
   private int ILISTZ[];
   private int JLISTZ[];
   private int KSIGNZ[];
   private int LOCZ[];
   private int OLDTUB[];
   private int OLDTLB[];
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
   private double T[];
   private double TLB[];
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
   private int LIMREPEAT;
   private int TABUTENURE;
   private int SMALLCHANGE;
   private boolean CONSISTENT;
   private boolean PASS;
   private boolean MipSolutionChanged;
   private boolean CALLTARGET;
   private boolean DIDCALLTARGET;
   private boolean DOTARGETSOLVE;
   private boolean DoSanityCheck;
   private boolean MipSolSaved;
   private boolean NotInReinvert;
   private double TABUMULT;
   private double TOLCOST;
   private double TOLFUGIP;
   private int M;
   private int N;
   private int INTEG;
   private int CUTPEN;
   private int ALLINT;
   private int LIMPRTSTEP;
   private int IPIV;
   private int IPURE;
   private int IR;
   private int IS;
   private int JJ;
   private int DEEPLEV0;
   private int MASK;
   private int FIRSTLINK;
   private int MM;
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
   private int NBIG;
   private int REINVERT;
   private int IRULE1;
   private int BUGTEST;
   private int BUGTEST1;
   private int NN;
   private int BUGWATCH;
   private int NUMFORCE;
   private int NUMINT;
   private int NUMLP;
   private int NUMV;
   private int FULLTEST;
   private int TESTLIST;
   private int RISKERR;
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
   private int NRATERR;
   private int NBODBUG;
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
   private int BIGRISK;
   private int BIGRISK0;
   private int BIGRISK1;
   private int SMALLRISK;
   private int SMALLRISK0;
   private int SMALLRISK1;
   private int INCPIV;
   private int RISKFLAG;
   private int LOOP;
   private int LIMREINVERT;
   private int MINEXCESS;
   private int MMPLUS1;
   private int LIMINCPIV;
}
