package com.pelrevik.optquest;

class Netlip {
    /**
     * Set false only when the input test path runs. NewIPsub never sets it true.
     */
    private boolean FinalMIP = false;
    /**
     * Hard cap on main loop passes. Past it, NewIPsub returns at once and skips the NFEAS and
     * bound wrap-up at the end.
     */
    private int m_maxPivots = 50000;
    private int[] ILIST;
    private int[] JLIST;
    private int[] KSIGN;
    private int[] IPLIST;
    private int[] LOCI;
    private int[] IPCNG;
    private int[] IPUB;
    private int[] IPLB;
    private int[] ID;
    private int[] INTLISTB;
    private int[] INTLIST;
    private int[] ILISTG;
    private int[] JLISTG;
    private int[] KSIGNG;
    private int[] CNGBASIS;
    private int[] TABU;
    private int[] TRACK;
    private int[] OLDTUB;
    private int[] OLDTLB;
    private int[] MATE;
    private double[] BSTSOL;
    private double[] TESTSOL;
    private double[] CURSOL;
    private double[] PENDN;
    private double[] PENUP;
    private double[] PLB;
    private double[] PUB;
    private double[] T;
    private double[] TLB;
    private double[] TUB;
    private double[] X0_BB;
    private double[] TESTX;
    private double[] PENX0;
    private double[] A2;
    private int N2;
    private int MAXIP;
    private int ORIG_N;
    private int JMATE;
    private boolean MipSolutionChanged;
    private boolean DOTARGETSOLVE;
    private boolean MipSolSaved;
    private double TOLCOST;
    private int N;
    private int INTEG;
    private int LIMPRTSTEP;
    private int IPIV;
    private int IPURE;
    private int IR;
    private int IS;
    private int JJ;
    private int DEEPLEV0;
    private int MASK;
    private int MM;
    private int MXIPIV;
    private int MXPOST;
    private int LIMPRTPEN;
    private int LIMPRTBB;
    private int IDUFEAS;
    private int NUMIP;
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
    private int LIMCHOICE;
    private int MAXSORT;
    private int MAXSPACE;
    private int TRACKPIV;
    private int PRESTOP;
    private int LIFCHECK;
    private int BUGPIV1;
    private int BUGPIV2;
    private int BIGRISK;
    private int BIGRISK0;
    private int BIGRISK1;
    private int SMALLRISK;
    private int SMALLRISK0;
    private int SMALLRISK1;
    private int RISKFLAG;
    private int LOOP;
    private int LIMREINVERT;
    private int DEEPLEV1;
    private int BUGPIVLIM;
    private int NN1;

    /**
     * Pivot budget for the search. When IPIV passes it, the best bound is recorded and the loop
     * stops.
     */
    private int LIMPIV = 25000000;
    private int NFEAS;
    private boolean DODEEP;
    private boolean INPUT_TEST;
    private boolean SCRATCHOPT;
    private boolean STORELP;
    private boolean NOFORCE;
    private boolean DO_PENLIM;
    private boolean NEWSORT;
    private boolean THRESHTEST;
    private double X0TARG;
    private double X0BEST;
    private double FUGIP;
    private double LPSUM;
    private double SENSE;
    private double X0GAP;
    private double TOLPIV;
    private double TOLRAT;
    private double X0SCALE;
    private double BNDSEE;
    private double X0_LP;
    private double UBFORCE;
    private double PZERO;
    private double NZERO;
    private double PENDEEP;
    private double PENLIM;
    private double TOLINT;
    private double TOLRHS;
    private double MINPIVERR;
    private double MINRATERR;
    private double MINRHSBUG;
    private double MINPIVBUG;
    private double MININTBUG;
    private double MINBODBUG;
    private double PZERO3;
    private double CNG;
    private double MINBODERR;
    private double TOLPIVZ;
    private double SMALLTOL;
    private double TESTX0;
    private double MAXFRACERR;
    private double MAXFRACERR0;
    private double MAXFRACERR1;
    private double PENTEST;
    private double W1;
    private double W2;
    private double W3;
    private double X0MEET;
    private double TOLROUND;
    private double TOLINTCHECK;
    private int NUMTARGET;
    private int GSAFECOUNT;
    private int NUMBRANCH;
    private int BESTBRANCH;
    private int WATCHPIV;
    /**
     * 2^50 stands for infinity in bounds, penalties and objective values. It stays exactly
     * representable, so BIG - 1 and BIG / 2 can be compared against it.
     */
    private static final double BIG = Math.pow(2.0, 50.0);
    /**
     * A penalty above BIG1 is treated as infinite, which leaves a margin for rounding around BIG.
     */
    private static final double BIG1 = BIG - 1.0;
    /**
     * Values beyond +/- BIG2 count as unbounded when printing and when capping PENLIM.
     */
    private static final double BIG2 = BIG / 2.0;
    private int LEVEL0;
    private int LEV0;
    private int LMAX0;
    private int NCOUNT;
    private double FRACSUM;
    private double VIOLSUM;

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
}
