package com.pelrevik.optquest;

class Netlip
{
    private int[]    ILIST;
    private int[]    JLIST;
    private int[]    KSIGN;
    private int[]    LOCI;
    private int[]    CNGBASIS;
    private int[]    TABU;
    private int[]    NON0;
    private double[] T;
    private double[] TUB;
    private int      N2;
    private int      LIMREPEAT;
    private int      TABUTENURE;
    private int      SMALLCHANGE;
    private boolean  PASS;
    private boolean  NotInReinvert;
    private double   TABUMULT;
    private int      IPIV;
    private int      IR;
    private int      IS;
    private int      JJ;
    private int      MM;
    private int      NBIG;
    private int      NN;
    private int      NUMV;
    private int      RISKERR;
    private int      IMAP;
    private int      NRATERR;
    private int      NBODERR;
    private int      BIGRISK;
    private int      INCPIV;
    private int      RISKFLAG;
    private int      LOOP;
    private int      LIMREINVERT;
    private int      MINEXCESS;
    private int      LIMINCPIV;

    private int      LIMPIV = 25000000;
    private int      NFEAS;
    private boolean  BUGLOGIC1;
    private boolean  DO_PENLIM;
    private double   TOLBOD;
    private double   TOLPIV;
    private double   TOLRAT;
    private double   TOL1BOD;
    private double   TOL0RAT;
    private double   X0_LP;
    private double   PZERO;
    private double   TOLRHS;
    private double   MINRATERR;
    private double   PZERO3;
    private double   MINBODERR;
    private double   TOLBODZ;
    private double   MAXFRACERR;
    private double   ZEROPIV;
    private double   X0MEET;
    private double   OrigTOLBOD;
    private int      NUMTARGET;
    private static final double BIG = Math.pow(2.0,50.0);
    private static final double BIGGER = Math.pow(2.0,52.0);
    private static final double BIG2 = BIG/2;
    private int      NCOUNT;
    private boolean TempPrint = false;               // TempPrint: No for standard runs
    private boolean RepeatPrint = false;             // RepeatPrint: No for standard runs
    private boolean DualPrint = false;               // DualPrint: No for standard runs
    private boolean MipPrint = false;                // MipPrint: No for standard runs
    private boolean DebugPrint2 = false;             // DebugPrint2: No for standard runs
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
}
