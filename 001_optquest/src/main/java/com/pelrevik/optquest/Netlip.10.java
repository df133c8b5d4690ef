package com.pelrevik.optquest;

class Netlip
{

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

  // create a few place to turn on/off debug info
  private boolean SafePrint = false; // general debug info.

  double m_gap = 0.0;
  double m_coeffsum = 0.0;
  private int[] ILIST;
  private int[] JLIST;
  private int[] LOCI;
  private int[] CNGBASIS;
  private int[] NON0;
  private double[] T;
  private double[] TUB;
  private int N2;
  private int TABUTENURE;
  private boolean CONSISTENT;
  private double TABUMULT;
  private double TOLCOST;
  private double TOLFUGIP;
  private int M;
  private int N;
  private int CUTPEN;
  private int LIMPRTSTEP;
  private int IPIV;
  private int IR;
  private int IS;
  private int DEEPLEV0;
  private int MASK;
  private int MM;
  private int USELINK;
  private int MXIPIV;
  private int MXPOST;
  private int LIMPRTPEN;
  private int LIMPRTBB;
  private int LASTJOUT;
  private int NBIG;
  private int REINVERT;
  private int IRULE1;
  private int BUGTEST;
  private int BUGTEST1;
  private int NN;
  private int BUGWATCH;
  private int FULLTEST;
  private int RISKERR;
  private int LPN;
  private int IMAP;
  private int LEVEL;
  private int NRATERR;
  private int NBODERR;
  private int INMAP;
  private int LIMCHOICE;
  private int MAXSORT;
  private int MAXSPACE;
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
  private int LOOP;
  private int LIMREINVERT;
  private int MINEXCESS;
  private int DEEPLEV1;
  private int BUGPIVLIM;
  private int DUALSTART;
  private int PRIMALRULE;

  private int LIMPIV = 25000000;
  private boolean BUGLOGIC1;
  private boolean BUGCHECK;
  private double FUGIP;
  private double TOLBOD;
  private double X0GAP;
  private double TOLPIV;
  private double TOLRAT;
  private double TOL1BOD;
  private double TOL0RAT;
  private double X0SCALE;
  private double X0GOAL;
  private double UBFORCE;
  private double PZERO;
  private double NZERO;
  private double ZEROPIV; // zero pivot (tolerance)
  private double TOLINT;
  private double TOLINT1;
  private double TOLRHS;
  private double TOLRHS1;
  private double MINRATERR;
  private double PZERO2;
  private double PZERO3;
  private double ZEROINVERT;
  private double TOLROUND;
  private double MINBODERR;
  private double TOLBODZ;
  private double TOLRHSZ;
  private double TOLPIVZ;
  private double SMALLTOL;
  private double TESTX0;
  private double MAXFRACERR;
  private double MAXFRACERR0;
  private double MAXFRACERR1;
  private double W1;
  private double W2;
  private double W3;
  private double SMALLRHS;
  private double OrigTOLBOD;
  private double ERROR_THRESHOLD;
  private double TOLINTCHECK;
  private int PARAMSET;
  private int NUMBRANCH;
  private int BESTBRANCH;
  private static final double BIG = (Math.pow(2.0, 50.0));
  private boolean JAVA;
  private boolean EXPERIMENT;
  private boolean INPUT_TEST;
  private int NCOUNT;
  private boolean DOSCALE;
  private boolean DOX0SCALE;
  private boolean NEWSORT;
  private boolean THRESHTEST;
  private boolean DODEEP;
  private boolean WEAKTOLINT = false;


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


}
