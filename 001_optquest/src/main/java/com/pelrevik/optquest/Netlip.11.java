package com.pelrevik.optquest;

class Netlip {
    private int[] ILIST;
    private int[] JLIST;
    private int[] KSIGN;
    private int[] LOCI;
    private int[] ITYPE;
    private int[] INTLIST;
    private int[] LINK;
    private int[] COVER;
    private int[] CNGBASIS;
    private int[] TABU;
    private boolean[] BASIC;
    private double[] A;
    private double[] APERTURB;
    private double[] PLB;
    private double[] PUB;
    private double[] T;
    private double[] TLB;
    private double[] TUB;
    private int N2;
    private double TOLCOST;
    private double TOLFUGIP;
    private int M;
    private int N;
    private int INTEG;
    private int ALLINT;
    private int IPIV;
    private int IPURE;
    private int IR;
    private int JJ;
    private int FIRSTLINK;
    private int MM;
    private int MSAVE;
    private int MMSAVE;
    private int USELINK;
    private int NUMC;
    private int IDUFEAS;
    private int NN;
    private int NUMINT;
    private int NUMV;
    private int RISKERR;
    private int NUMSETUP;
    private int IRSAVE;
    private int IMAP;
    private int NEWSTART;
    private int INMAP;
    private int BUGPIV1;
    private int INCPIV;
    private int NNFULL;
    private int NFEAS;
    private boolean DOSCALE;
    private boolean DOX0SCALE;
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
    private double PZERO2;
    private double PZERO3;
    private double SMALLRHS;
    private double X0MEET;
    private final NumberEngine rand;
    private static final double BIG = Math.pow(2.0, 50.0);
    private static final double BIG1 = Netlip.BIG - 1.0;
    private static final double BIG2 = Netlip.BIG / 2.0;
    private double PtbMult = 0.0;
    private double PtbMultSubtract = 4.0;
    private boolean AnyPrint = false;
    private boolean SafePrint = false;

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
                Z1 = (1.0 + rand.getNextDouble()) / Math.pow(2.0, 7);
                if (XX < 0.0) {
                    Z1 = -(Z1);
                }
                APERTURB[J + 1] = Z1 + XX;
            } else {
                Z1 = (1.0 + rand.getNextDouble()) / Math.pow(2.0, 7);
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

}
