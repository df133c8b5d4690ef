package com.pelrevik.optquest;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.pow;

/**
 * Holds a dense simplex tableau T with row stride N2; row II starts at II*N2, column 1 is the
 * right-hand side and row 1 (offset N2) is the cost row. Arrays are 1-based, so index 0 is unused.
 */
class Netlip {
  private boolean FinalMIP = false;
  private int[] ILIST;
  private int[] JLIST;
  private int[] KSIGN;
  private int[] LOCI;
  private int[] CNGBASIS;
  private int[] TABU;
  private int[] ILISTZ;
  private int[] JLISTZ;
  private int[] KSIGNZ;
  private int[] LOCZ;
  private double[] T;
  private double[] TUB;
  private int N2;
  private int TABUTENURE;
  private boolean CONSISTENT;
  private boolean NotInReinvert;
  private double TABUMULT;
  private double TOLCOST;
  private int M;
  private int N;
  private int IPIV;
  private int IR;
  private int IS;
  private int JJ;
  private int MM;
  private int IDUFEAS;
  private int NN;
  private int NUMV;
  private int RISKERR;
  private int IRSAVE;
  private int IMAP;
  private int INMAP;
  private int TRACKPIV;
  private int INDUAL;
  private int INVTEST;
  private int BIGRISK;
  private int BIGRISK0;
  private int SMALLRISK;
  private int SMALLRISK0;
  private int INCPIV;
  private int RISKFLAG;
  private int NUMINVERT;
  private int NREOPT;
  private int NORIG;
  private int REDOVERT;
  private int NFEAS;
  private boolean SCRATCHOPT;
  private boolean STORELP;
  private double TOLBOD;
  private double TOLPIV;
  private double TOLRAT;
  private double TOL1BOD;
  private double TOL0RAT;
  private double X0_LP;
  private double PZERO;
  private double NZERO;
  private double TOLINT;
  private double TOLINT1;
  private double TOLRHS;
  private double TOLRHS1;
  private double PZERO2;
  private double PZERO3;
  private double TOLPIVZ;
  private double TOLBODZ;
  private double TOLRHSZ;
  private double SMALLTOL;
  private double MAXFRACERR;
  private double MAXFRACERR0;
  private double ZEROPIV;
  private double ZEROINVERT;
  private double OrigTOLBOD;
  private int NUMTARGET;
  private int PARAMSET;
  private int GSAFECOUNT;
  private int NCOUNT;
  private boolean ErrorPrint = false;
  private boolean WEAKTOLINT = false; // Normally false.
  private boolean AnyPrint = false;
  private boolean SafePrint = false;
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
}
