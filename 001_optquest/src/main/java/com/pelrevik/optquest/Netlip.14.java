package com.pelrevik.optquest;

class Netlip {
    private int[] ILIST;
    private int[] JLIST;
    private int[] KSIGN;
    private int[] LOCI;
    private int[] INTLIST;
    private int[] ILISTG;
    private int[] JLISTG;
    private int[] KSIGNG;
    private int[] CNGBASIS;
    private int[] TABU;
    private boolean[] BASIC;
    private double[] PLB;
    private double[] PUB;
    private double[] T;
    private double[] TLB;
    private double[] TUB;
    private double[] A2;
    private int N2;
    private int N;
    private int IPIV;
    private int IR;
    private int IS;
    private int JJ;
    private int MM;
    private int IDUFEAS;
    private int BUGTEST1;
    private int NN;
    private int NUMINT;
    private int NUMV;
    private int RISKERR;
    private int NUMSETUP;
    private int BUGPIV1;
    private int BUGPIV2;
    private int INCPIV;
    private int RISKERRX;
    private int INCPIVX;
    private int NN1;
    private int NFEAS;
    private boolean BUGLOGIC1;
    private boolean BUGCHECK;
    private double PZERO;
    private double TOLINT;
    private double PZERO3;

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
}
