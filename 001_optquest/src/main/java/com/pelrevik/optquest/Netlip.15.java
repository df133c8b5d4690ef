package com.pelrevik.optquest;

// This is the module for solving Mixed Integer Programs

class Netlip {

    double m_gap              = 0.0;
    double m_coeffsum         = 0.0;

    
    private int ILIST[];
    private int JLIST[];
    private int KSIGN[];
    private int LOCI[];
    private int ITYPE[];
    private int INTLIST[];
    private int CNGBASIS[];
    private int TABU[];
    private int MATE[];
    private boolean BASIC[];
    private double A[];
    private double PLB[];
    private double PUB[];
    private double T[];
    private double TLB[];
    private double TUB[];
    private double XMAP[];
    private int N2;

    private int M;
    private int N;
    private int ORIG_N;
    private int INTEG;
    private int ALLINT;
    private int IPIV;
    private int IPURE;
    private int IRSAVE;
    private int BUGPIV1;
    private int INCPIV;
    private int NN;
    private int NUMSETUP;
    private int MM;
    private int NNFULL;
    private int JJ;
    private int IR;
    private int IS;
    private int NFEAS;
    private boolean DOSCALE;
    private int JMATE;
    private int NUMV;
    private int NUMINT;
    private int MSAVE;
    private int IDUFEAS;
    private int RISKERR;
    
    private double TOLFUGIP;
    private double X0TARG;
    private double X0BEST;
    private double FUGIP;
    private double SENSE;
    private double X0GAP;
    private double X0SCALE;
    private double BNDSEE;
    private double X0GOAL;
    private double PZERO;
    private double NZERO;
    private double TOLINT;
    private double TOLINT1;
    private double TOLRHS;
    private double PZERO3;
    private double SMALLRHS;
    private double TOLROUND;
    private double X0MEET;

    private final NumberEngine rand;


    private static final double BIG = Math.pow(2,50);
    private static final double BIG1 = BIG - 1;
    private static final double NEGBIG1 = -BIG1;
    private static final double BIG2 = BIG/2;

    private boolean AnyPrint = false;
    private boolean SafePrint = false;
    private boolean DebugPrint1 = false;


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
            double random = Math.ceil(COST*rand.getNextDouble())/100.;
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
}
