package com.pelrevik.optquest;

/**
 * Solver state lives in these fields and is shared by the routines that Solve calls. The arrays
 * are used 1-based, so slot 0 goes unused. TUB is the one exception: TUB[0] is set to BIG, and TUB
 * has only MN2 slots.
 */
class Netlip {
    private boolean FinalMIP = false;
    private int[] ILIST;
    private int[] JLIST;
    private int[] KSIGN;
    private int[] IPLIST;
    private int[] LOCI;
    private int[] IPCNG;
    private int[] IPUB;
    private int[] IPLB;
    private int[] ITYPE;
    private int[] ID;
    private int[] INTLISTB;
    private int[] INTLIST;
    private int[] ILISTG;
    private int[] JLISTG;
    private int[] KSIGNG;
    private int[] LINK;
    private int[] COVER;
    private int[] CNGBASIS;
    private int[] TABU;
    private int[] TRACK;
    private int[] ILISTZ;
    private int[] JLISTZ;
    private int[] KSIGNZ;
    private int[] LOCZ;
    private int[] OLDTUB;
    private int[] OLDTLB;
    private int[] NON0;
    private int[] MATE;
    private boolean[] BASIC;
    private double[] A;
    private double[] APERTURB;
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
    private double[] XMAP;
    private double[] PENX0;
    private double[] PENZ0;
    private double[] PIVROW1;
    private double[] PIVROW;
    private double[] X0ROW;
    private double[] PIVCOL1;
    private double[] PIVCOL;
    private double[] RHSCOL;
    private double[] TZ;
    private double[] A2;
    private double[] X0SAVE;
    private double[] RHSSAVE;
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
    private int NEWMAP;
    private int SolutionTrial;
    private int LIMREPEAT;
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
    private double TOLCOST;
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
    private int DEEPLEV1;
    private int NNFULL;
    private int BUGPIVLIM;
    private int NUMINVERT;
    private int DUALSTART;
    private int NN1;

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
}
