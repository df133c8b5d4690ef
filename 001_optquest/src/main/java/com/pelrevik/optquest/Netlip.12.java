package com.pelrevik.optquest;

/**
 * <p>
 * Initialization and wrap-up logic of the <b>NETLIP</b> LP solver engine
 * used by the OptQuest tabu search engine.
 * </p>
 */
    class Netlip {
    private int[] ILIST;
    private int[] JLIST;
    private int[] KSIGN;
    private int[] LOCI;
    private int[] INTLIST;
    private int[] CNGBASIS;
    private int[] TABU;
    private int[] MATE;
    private boolean[] BASIC;
    private double[] A;
    private double[] APERTURB;
    private double[] BSTSOL;
    private double[] TESTSOL;
    private double[] PLB;
    private double[] PUB;
    private double[] T;
    private double[] TLB;
    private double[] TUB;
    private int N2;
    private int ORIG_N;
    private int JMATE;
    private boolean MipSolSaved;
    private int M;
    private int N;
    private int INTEG;
    private int IPIV;
    private int IPURE;
    private int IR;
    private int IS;
    private int JJ;
    private int MASK;
    private int MM;
    private int MMSAVE;
    private int USELINK;
    private int LASTJOUT;
    private int IDUFEAS;
    private int NUMIP;
    private int REINVERT;
    private int BUGTEST1;
    private int NN;
    private int BUGWATCH;
    private int NUMINT;
    private int NUMV;
    private int TESTLIST;
    private int RISKERR;

    /**
     * Number of LP setups performed; incremented on each reset.
     */
    private int NUMSETUP;
    private int IRSAVE;
    private int IMAP;
    private int BUGPIV1;
    private int BUGPIV2;
    private int INVTEST;
    private int INCPIV;
    private int NNFULL;

    private int LIMPIV = 25000000;
    private int NFEAS;
    private boolean INPUT_TEST;
    private boolean BUGLOGIC1;
    private double SENSE;
    private double X0GAP;
    private double PZERO;
    private double NZERO;
    private double TOLINT;
    private double TOLRHS;
    private double PZERO3;
    private double TOLROUND;
    private double ERROR_THRESHOLD;
    private int NUMTARGET;
    private int NUMBRANCH;
    private int BESTBRANCH;
    private double MAXERROR;
    private double MAXERRORB;
    private double PtbMult = 0.0;
    private double PtbMultSubtract = 4.0;
    private boolean m_debug = false;
    private boolean TempPrint = false;
    private boolean AnyPrint = false;
    private boolean DebugPrint0 = false;
    private boolean DebugPrint1 = false;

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

        if (INVTEST == 0) {
        }
        return;
    }
    
}
