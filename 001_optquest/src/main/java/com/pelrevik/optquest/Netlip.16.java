package com.pelrevik.optquest;

class Netlip {

	double m_gap = 0.0, m_coeffsum = 0.0;
	private boolean FinalMIP = false;
	private int[] ILIST, JLIST, KSIGN, LOCI, INTLIST, CNGBASIS, TABU, MATE;
	private boolean[] BASIC;
	private double[] A, BSTSOL, TESTSOL, PLB, PUB, T, TLB, TUB, XMAP;
	private int N2, ORIG_N, JMATE;
	private boolean CONSISTENT, DIDCALLTARGET;
	
	private double TOLCOST, TOLFUGIP;
	private int M, N, INTEG, ALLINT, IPIV, IPURE, IR, JJ, MM, MSAVE, IDUFEAS, NN, NUMINT, NUMV;
	private int RISKERR, IRSAVE, IMAP, BUGPIV1, INCPIV, NNFULL;
	

	/*
	 * Sets the tolerances on the first call, maps the current solution (or the
	 * best known one) into XMAP and rebuilds the working tables so that the
	 * costs pull each variable towards its mapped target value.
	 */
	private void TargetSolve() {
		int J, II, I1, JROWSTART, LM, LN2, LN3, LMM, ILN2, JSLACK, IX;
		boolean SOLUTION_KNOWN, ZERO_ONE;
		double X, XX, ZL, UBNET, XMAP0, XMINUB, XMAXUB;
		double XSPAN, UB0, SHIFTBND, INTEGER_EMPHASIS, COST, PERTMAX, PERTINC;
		double PERTURB0, PERTURB, XLB, WEIGHT;
		double COSTMIN;

		if (DIDCALLTARGET != true) {
			TOLCOST = Math.pow(10.0, -8.0);

			if (PARAMSET < 4) {
				PARAMSET++;
			}

			if (PARAMSET == 0) {
				if (SafePrint) {
					System.out.println(" * USE ORIGINAL PARAMETERS1 SETTINGS *");
				}
				TOLCOST = 5.0 * Math.pow(10.0, -8.0);
				TOLRHS = 5e-08;
				TOLRHSZ = TOLRHS * 0.001;
				TOLINT = 5e-07;
				TOLINT1 = 5e-06;
				if (WEAKTOLINT) {
					TOLINT = 5e-06;
					TOLINT1 = 10.0 * TOLINT;
				}
				TOLRHS1 = TOLINT1;
				TOLBOD = 5e-09;
				ZEROINVERT = TOLBOD;
				TOLBODZ = TOLBOD * 1000.0;
				TOL1BOD = 10.0 * TOLBOD;
				TOL0RAT = TOLBOD * 0.0001;
				TOLPIV = 5e-09;
				TOLPIVZ = TOLPIV * 0.001;
				ZEROPIV = 1e-10;
				TOLRAT = TOLBOD / 5.0;
				SMALLTOL = TOLPIV / 10.0;

			}
			else {
				if (PARAMSET == 1) {
					TOLRHS = Math.pow(10.0, -8.0);
				}
				else if (PARAMSET == 2) {
					TOLRHS = Math.pow(10.0, -9.0);
				}
				else if (PARAMSET == 3) {
					TOLRHS = Math.pow(10.0, -10.0);
				}
				else if (PARAMSET == 4) {
					TOLRHS = Math.pow(10.0, -11.0);
				}

				TOLCOST = Math.pow(10.0, -8.0);
				TOLRHSZ = TOLRHS * 0.001;
				TOLINT = 10.0 * TOLRHS;
				TOLINT1 = TOLINT;
				if (CONSISTENT) {
					TOLINT1 = 10.0 * TOLINT;
				}
				TOLRHS1 = TOLINT1;

				TOLBOD = 0.1 * TOLRHS;
				ZEROINVERT = 0.1 * TOLBOD;
				if (CONSISTENT) {
					ZEROINVERT = TOLBOD;
				}
				TOLBODZ = TOLBOD * 1000.0;
				TOL1BOD = 10.0 * TOLBOD;
				TOL0RAT = TOLBOD * 0.0001;

				TOLPIV = TOLBOD;
				TOLPIVZ = TOLPIV * 0.001;
				ZEROPIV = TOLPIVZ;

				TOLRAT = TOLBOD / 5.0;
				SMALLTOL = TOLBOD / 10.0;

				PZERO = Math.pow(10.0, -16.0);

				PZERO = Math.min(PZERO, TOL0RAT);
				NZERO = -PZERO;
				PZERO2 = TWO * PZERO;
				PZERO3 = 3.0 * PZERO;
			}

			TOLCOST = Math.max(TOLCOST, TOLRHS);
			OrigTOLBOD = TOLBOD;
			NUMTARGET++;
		}

		JROWSTART = N;
		N = ORIG_N;
		LN2 = N2;

		SOLUTION_KNOWN = FinalMIP;

		if (SOLUTION_KNOWN) {
			for (J = 1; J <= ORIG_N; J++) {
				XMAP[J] = BSTSOL[J];
				TESTSOL[J] = XMAP[J];
				KSIGN[J] = Math.abs(KSIGN[J]);
			}
		}
		else {
			for (J = 1; J <= ORIG_N; J++) {
				int ILOC = LOCI[J];
				if (ILOC > 0) {
					X = T[ILOC * LN2 + 1];
					if (Math.abs(X) < TOLRHS) {
						X = 0.0;
					}
					if (Math.abs(X - TUB[J]) < TOLRHS) {
						X = TUB[J];
					}
					if (X < 0.0) {
						X = 0.0;
					}
					if (X > TUB[J]) {
						X = TUB[J];
					}
				}
				else {
					X = 0.0;
				}
				if (KSIGN[J] < 0) {
					X = TUB[J] - X;
				}
				if (INTEG == 1) {
					XLB = TLB[J];
				}
				else {
					XLB = PLB[J];
				}
				X = X + XLB;
				if (Math.abs(KSIGN[J]) == 2 || Math.abs(KSIGN[J]) == 3) {
					if (X > NZERO) {
						// Rounds half away from zero by magnitude after adding TOLROUND, so a
						// value like 2.9999999 becomes 3 whatever its sign.
						IX = (int) (X + TOLROUND);
						X = IX;
					}
					else {
						IX = (int) (-X + TOLROUND);
						X = -IX;
					}
				}

				// A column split earlier has its remainder in MATE; the two parts are summed back
				// into one value, then held between PUB and the sum of both lower bounds.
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
						if (XX < 0.0) {
							XX = 0.0;
						}
						if (XX > TUB[JMATE]) {
							XX = TUB[JMATE];
						}
					}
					else {
						XX = 0.0;
					}
					if (KSIGN[JMATE] < 0) {
						XX = TUB[JMATE] - XX;
					}
					if (INTEG == 1) {
						XLB = TLB[JMATE];
					}
					else {
						XLB = 0.0;
					}
					XX = XLB + XX;
					// The integer test reads KSIGN[J], not KSIGN[JMATE]; mates copy KSIGN from J
					// when created, so the two agree.
					if (Math.abs(KSIGN[J]) == 2 || Math.abs(KSIGN[J]) == 3) {
						if (XX > NZERO) {
							IX = (int) (XX + TOLROUND);
							XX = IX;
						}
						else {
							IX = (int) (-XX + TOLROUND);
							XX = -IX;
						}
					}
					X = X + XX;
					if (X > PUB[J]) {
						X = PUB[J];
					}
					if (X < TLB[J] + TLB[JMATE]) {
						X = TLB[J] + TLB[JMATE];
					}
				}

				XMAP[J] = X;
				TESTSOL[J] = X;
				KSIGN[J] = Math.abs(KSIGN[J]);
			}
		}

		// From here the working tables are rebuilt around XMAP; N was reset to ORIG_N above, so
		// any mate columns from a prior call are discarded and numbered anew from JMATE = N.
		LM = M;
		LN2 = N2;
		LN3 = LN2 + 1;
		X0SCALE = ONE;
		IRSAVE = 0;
		IR = 0;
		NFEAS = 1;
		IPIV = 0;
		ALLINT = 0;
		NUMINT = 0;

		for (J = 1; J <= N; J++) {
			ZL = PLB[J];
			TLB[J] = ZL;
			UBNET = PUB[J];
			if (UBNET > BIG1) {
				TUB[J] = BIG;
			}
			else {
				TUB[J] = UBNET - ZL;
			}
		}

		// Only on the first target call with IMAP 0, the cost row (row 1 at offset LN2) is copied
		// to row M+2 so later calls still have it after the cost row is overwritten below.
		if (IMAP == 0 && NUMTARGET == 1) {
			LMM = (M + 2) * LN2;
			JJ = 1;
			while (JJ <= N + 1) {
				A[LMM + JJ] = A[LN2 + JJ];
				JJ++;
			}
		}

		ILN2 = LN2;
		// Slack columns are renumbered to 2N+I1, above the range JMATE can reach while mates are
		// added, and they are made basic in row I1+1.
		for (I1 = M; I1 >= 1; I1--) {
			ILN2 = ILN2 + LN2;
			J = 2 * (N) + I1;
			JSLACK = JROWSTART + I1;
			II = I1 + 1;
			ILIST[II] = J;
			LOCI[J] = II;
			KSIGN[J] = Math.abs(KSIGN[JSLACK]);
			TUB[J] = TUB[JSLACK];
			PUB[J] = PUB[JSLACK];
		}

		NN = 1;
		NUMINT = 0;
		INTEG = 0;
		XMAXUB = 0.0;
		XMINUB = BIG;

		// Columns whose net range is at most PZERO3 are fixed: taken out of the list (LOCI 0),
		// marked MATE -1, and tagged with KSIGN + 100 so kind tests like KSIGN == 2 skip them.
		for (J = 1; J <= N; J++) {
			JJ = J + 1;
			UBNET = TUB[J];
			if (UBNET > PZERO3) {
				XMAXUB = Math.max(XMAXUB, UBNET);
				XMINUB = Math.min(XMINUB, UBNET);
				NN++;
				LOCI[J] = -NN;
				JLIST[NN] = J;
				if (KSIGN[J] == 2) {
					NUMINT++;
					INTLIST[NUMINT] = J;
				}
			}
			else {
				LOCI[J] = 0;
				MATE[J] = -1;
				KSIGN[J] = KSIGN[J] + 100;
			}
		}

		// Span of the net upper bounds, capped at 500, sets the base cost size. Example: bounds 1
		// and 10 give 1+10-1 = 10.
		XSPAN = Math.min(ONE + XMAXUB - XMINUB, 500.0);

		if (NUMINT > 0) {
			INTEG = 1;
		}
		if (BUGPIV1 == -1) {
			INTEG = 0;
		}

		MM = LM + 1;

		NNFULL = NN;
		A[LN3] = ZERO;
		T[LN3] = ZERO;

		NNFULL = NN;
		JMATE = N;
		SHIFTBND = ONE;
		INTEGER_EMPHASIS = Math.pow(TWO, 3.0);
		PERTINC = 0.001;
		PERTMAX = .0095;
		PERTURB0 = ZERO;
		PERTURB = PERTURB0;

		ILN2 = LN2;
		for (II = 2; II <= (LM + 1); II++) {
			ILN2 = ILN2 + LN2;
			T[ILN2 + 1] = A[ILN2 + 1];
		}

		JJ = 2;
		while (JJ <= NN) {
			J = JLIST[JJ];
			XMAP0 = XMAP[J];
			if (XMAP0 < NEGBIG1) {
				A[LN2 + J + 1] = 0.005 + PERTURB;
				T[LN2 + JJ] = A[LN2 + J + 1];
				PERTURB = PERTURB + PERTINC;
				if (PERTURB > PERTMAX) {
					PERTURB = PERTURB0;
				}
			}
			else {
				XMAP0 = XMAP0 - TLB[J];
				UBNET = TUB[J];
				UB0 = Math.min(ONE + UBNET - XMINUB, XSPAN);
				// Base cost is XSPAN plus a term in (0, 1]: with SHIFTBND 1, UB0 1 adds 0.5 and
				// UB0 9 adds 0.1, so narrower columns cost slightly more.
				COST = XSPAN + SHIFTBND / (UB0 + SHIFTBND);
				ZERO_ONE = false;
				if (KSIGN[J] == 2 || KSIGN[J] == 3) {
					IX = (int) (UBNET + TOLINT);
					if (IX == 1) {
						ZERO_ONE = true;
						// For 0-1 columns a fractional target pulls linearly toward the nearer
						// end: XMAP0 0.8 gives weight 0.6 and cost -0.6*COST (favouring 1);
						// exactly 0.5 gets the small fixed cost 0.05.
						if (XMAP0 < ONE - PZERO && XMAP0 > PZERO) {
							if (XMAP0 > PT5 + PZERO) {
								WEIGHT = (XMAP0 - PT5) / PT5;
								COST = -WEIGHT * COST;
							}
							else if (XMAP0 < PT5 - PZERO) {
								WEIGHT = (PT5 - XMAP0) / PT5;
								COST = WEIGHT * COST;
							}
							else {
								COST = 0.05;
							}
						}
						else if (XMAP0 > ONE - PZERO) {
							COST = -COST;
						}

					}
					else {
						// General integer targets are rounded to the nearest integer before the
						// split test below.
						IX = (int) (XMAP0 + PT5);
						XMAP0 = IX;
					}
					// Integer columns are weighted by 2^3 = 8 over continuous ones.
					COST = COST * INTEGER_EMPHASIS;
				}

				// A target strictly inside the range splits the column in two: J keeps [0, XMAP0]
				// at cost -COST, complemented so it rises to its bound, and the mate JMATE gets
				// [0, PUB-XMAP] at +COST, so moving either way from the target costs COST per
				// unit.
				if (XMAP0 < UBNET - PZERO && XMAP0 > PZERO && !ZERO_ONE) {

					// DOUBLE THE COLUMN ADDING A COLUMN WITH UPPER BOUND TUB( )= UBNET- XMAP0
					NNFULL++;
					JMATE++;
					MATE[J] = JMATE;
					MATE[JMATE] = J;
					if (KSIGN[J] == 2) {
						NUMINT++;
						INTLIST[NUMINT] = JMATE;
					}
					KSIGN[JMATE] = KSIGN[J];
					LOCI[JMATE] = -NNFULL;
					JLIST[NNFULL] = JMATE;
					// The mate's bound comes from unshifted PUB and XMAP while TUB[J] uses the
					// shifted XMAP0; with a zero lower bound both give the same split.
					PUB[JMATE] = (PUB[J]) - (XMAP[J]);
					TUB[JMATE] = PUB[JMATE];
					PLB[JMATE] = ZERO;
					TLB[JMATE] = ZERO;
					TUB[J] = XMAP0;
					A[LN2 + J + 1] = -COST;
					ILN2 = 0;
					for (II = 1; II <= (LM + 1); II++) {
						ILN2 = ILN2 + LN2;
						X = A[ILN2 + J + 1];
						T[ILN2 + JJ] = -X;
						// Complementing at XMAP0 moves X*XMAP0 of every row into the right-hand
						// side; row 1 is the cost row.
						T[ILN2 + 1] = T[ILN2 + 1] - X * XMAP0;
						A[ILN2 + JMATE + 1] = X;
						T[ILN2 + NNFULL] = X;
					}
					A[LN2 + JMATE + 1] = COST;
					T[LN2 + NNFULL] = COST;
					KSIGN[J] = -KSIGN[J];
				}
				else {
					MATE[J] = 0;
					// Distance of the target outside [0, UBNET], relative to UBNET, raises the
					// cost. Example: target 12 with UBNET 10 adds 20%.
					XX = Math.max(XMAP0 - UBNET, -XMAP0);
					if (XX < ZERO) {
						XX = ZERO;
					}
					double COSTADJUST = XX / UBNET;
					// Targets at or above the upper bound, or negative costs, are complemented at
					// UBNET so the cost stays positive in the working table.
					if ((XMAP0 >= UBNET - PZERO) || (COST < NZERO)) {
						COST = Math.abs(COST);
						COST = COST + COST * COSTADJUST;
						A[LN2 + J + 1] = -COST;
						ILN2 = 0;
						for (II = 1; II <= LM + 1; II++) {
							ILN2 = ILN2 + LN2;
							X = A[ILN2 + J + 1];
							T[ILN2 + JJ] = -X;
							T[ILN2 + 1] = T[ILN2 + 1] - X * UBNET;
						}
						KSIGN[J] = -KSIGN[J];
					}
					else {
						COST = COST + COST * COSTADJUST;
						A[LN2 + J + 1] = COST;
						ILN2 = 0;
						for (II = 1; II <= LM + 1; II++) {
							ILN2 = ILN2 + LN2;
							T[ILN2 + JJ] = A[ILN2 + J + 1];
						}
					}
				}
			}
			JJ++;
		}

		// The objective constant built up in T[LN3] by the complementing moves into A and is
		// cleared in T.
		A[LN3] = -T[LN3];
		T[LN3] = ZERO;

		NN = NNFULL;
		N = JMATE;
		NUMV = LM + N;

		// Slacks move down to just after the last mate (index N+II-1), closing the gap left at
		// 2N+I1; LOCI and ILIST follow so both stay consistent.
		for (II = 2; II <= MM; II++) {
			JJ = ILIST[II];
			J = II + N - 1;
			KSIGN[J] = KSIGN[JJ];
			PUB[J] = PUB[JJ];
			TUB[J] = TUB[JJ];
			ILIST[II] = J;
			LOCI[J] = II;
			MATE[J] = 0;
		}

		if (INTEG == 1) {
			COSTMIN = BIG;
			JJ = 2;
			while (JJ <= NN) {
				J = JLIST[JJ];
				if (KSIGN[J] == 2) {
					X = Math.abs(A[LN2 + JJ]);
					// m_coeffsum is never reset here, so repeated calls keep adding to it.
					m_coeffsum = m_coeffsum + X;
					COSTMIN = Math.min(X, COSTMIN);
				}
				JJ++;
			}

			X = ONE;
			X = m_gap;
			// Gap target is m_gap times the mean absolute cost over the NUMINT integer columns;
			// INTEG 1 means NUMINT > 0, so the division is defined.
			X0GAP = X * m_coeffsum / NUMINT;
			X0TARG = X0GOAL;

			// A goal below -BIG2 means no real target: the meet value is set to about -BIG.
			if (X0TARG < -BIG2) {
				X0MEET = -BIG + ONE - FUGIP;
				BNDSEE = -SENSE * X0TARG;
			}

			else {
				X0MEET = X0TARG * X0SCALE;
				BNDSEE = -SENSE * X0TARG / X0SCALE;
			}

			if (IPURE == 1) {
				IX = (int) (X0GAP + PT5);
				X0GAP = IX;
			}

			X0GAP = X0GAP * X0SCALE;
			System.out.print(" *** WITHIN TARGETSOLVE: X0GAP= " + X0GAP);
			System.out.println("   IPIV = " + IPIV);
			// Fudge is a third of the gap, at most 0.05 and at least TOLFUGIP.
			FUGIP = Math.min(0.05, X0GAP / 3.0);
			FUGIP = Math.max(FUGIP, TOLFUGIP);
			X0BEST = -BIG;

		}

		// BASIC must match LOCI: positive LOCI means the column is basic in that row.
		for (J = 1; J <= NUMV; J++) {
			if (LOCI[J] > 0) {
				BASIC[J] = true;
			}
			else {
				BASIC[J] = false;
			}
		}

		for (J = 1; J <= NUMV + 1; J++) {
			CNGBASIS[J] = 0;
			TABU[J] = 0;
		}

		IDUFEAS = 1;
		RISKERR = 0;
		INCPIV = 0;
		MSAVE = MM;

		if (DebugPrint1) {
			System.out.println();
			System.out.println("   #*# End of TargetSolve");
		}
		if (AnyPrint) {
			PrintDebug("   #*# End of TargetSolve", false, true, true);
		}
		if (DebugPrint1) {
			System.out.println();
			System.out.println("      END OF TARGETSOLVE");
			System.out.println();
		}
	}
	
	
	private int NUMTARGET, PARAMSET;
	
	
	private final NumberEngine rand;
	private final static int LIMTRM = 8;
	private final static double PT5 = 0.5, HUNDRED = 100.0, BIGSEE = 99999.99;

	private boolean DODEEP;
	private boolean STORELP, INPUT_TEST, EXPERIMENT, SCRATCHOPT;

	private boolean JAVA;
	
	private boolean BUGLOGIC1, DOSCALE, DOX0SCALE;
	
	private boolean DO_PENLIM, NEWSORT, THRESHTEST, BUGCHECK;

	private static final double BIG = Math.pow(2.0, 50.0), BIGGER = Math.pow(2.0, 52.0), BIG1 = BIG - 1.0,
							   NEGBIG1 = -BIG1, BIG2 = BIG/2.0;

	private double X0TARG, X0BEST, FUGIP, LPSUM, SENSE, TOLBOD, TESTX0, X0GAP, X0_LP, UBFORCE;

	private final static int IBIG = Integer.MAX_VALUE;

	private int LEVEL0, LEV0, LMAX0, NCOUNT;

	private static final double ZERO = 0.0;
	private static final double ONE = 1.0;
	private static final double TWO = 2.0;

	private int LP_PIV;
	
	private double PENDEEP, PENLIM, PENTEST;
	
	private double TOLINT, TOLINT1, TOLRHS, TOLRHS1;

	private double MINPIVERR, MINRATERR,
				   MINRHSBUG, MINPIVBUG, MININTBUG,
				   MINBODBUG, MINBODERR;

	private double TOLPIV, TOLPIVZ, TOLBODZ, TOLRHSZ, SMALLTOL,
				   TOLRAT, TOL0RAT, TOL1BOD, CNG, X0MEET, PZERO, PZERO2, PZERO3,
				   NZERO, MAXFRACERR, MAXFRACERR0, MAXFRACERR1, ZEROPIV, ZEROINVERT;

	private boolean NOFORCE;

	private double X0SCALE, BNDSEE;

	private int WATCHPIV;

	private int NUMBRANCH;
	
	private int BESTBRANCH;
	
	private double X0GOAL;

	private int LIMPIV = 25000000;

	private int NFEAS;
	
	private static int runCount=0;
	
	private double TUB1;

	private double W1, W2, W3, SMALLRHS, OrigTOLBOD, TOLROUND, ERROR_THRESHOLD, TOLINTCHECK;

	private int GSAFECOUNT;

	private double FRACSUM, VIOLSUM, SMALLVALUE, MAXERROR, MAXERRORB, MAXERRORLIM;

	private double[] XINVAL;

	private double[] BestSolution, ReducedCostVar, ReducedCostCon;

	static int LPSTOPPED = 4;
	static int LPMILP_FAIL = 1;
	static int LPUNBOUNDED = 3;
	static int LPOPTIMAL = 0;
	static int LPINFEASIBLE = 2;

	private boolean ErrorPrint = false;
	private boolean WEAKTOLINT = false;
	
	// WEAKTOLINT = TRUE LOOSENS TOLINT AND TOLINT1 IN THE ORIGINAL PARAMETER SETTINGS

	private boolean m_debug = false;
	private boolean SkipPrint = true;
	private boolean TempPrint = false;
	private boolean RepeatPrint = false;
	private boolean FinalPrint = false;
	private boolean AnyPrint = false;
	private boolean SafePrint = false;
	private boolean DualPrint = false;
	private boolean MipPrint = false;
	private boolean InvertPrint = false;
	private boolean DebugPrint0 = false, DebugPrint1 = false, DebugPrint2 = false, DebugPrint3 = false;

	private boolean[] m_Integer;
	private double[] m_TargetValue;
	private double[] m_LowerBounds;
	private double[] m_UpperBounds;
	private double[] m_Weight;
	
	
	private int m_NumberOfConstraints = -1;
	private int[] m_ConstraintTypes;
	private double[] m_ConstraintRHS;
	private double[][] m_ConstraintCoefficient;
	

	int m_Result;
	private boolean m_Minimize = true;
	
	private final boolean NewPerturb = true;
	private double PtbMult = 0.0;
	private double PtbMultSubtract = 4.0;
	
	private int m_NumberOfVariables = -1;
	private boolean m_TargetValueSet = false;

	void setDebug(boolean debug) {
		m_debug = debug;
	}
	
}
