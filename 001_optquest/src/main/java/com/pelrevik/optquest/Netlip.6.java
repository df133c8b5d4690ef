package com.pelrevik.optquest;

/**
 * Holds the dual simplex pivoting routine, which picks the leaving and
 * entering variables, updates the tableau, and tracks tabu, cycling and
 * round-off state.
 */
class Netlip {

	/** Text report print flag */
	private boolean DualPrint = false;

	/** Debug print flag */
	private boolean DebugPrint2 = false;

	/** Debug print flag */
	private boolean DebugPrint3 = false;

	/** Tableau, stored row by row with rows N2 entries apart */
	private double[] T;

	/** Variable held in each tableau row @see LOCI */
	private int[] ILIST;

	/** Variable held in each tableau column @see LOCI */
	private int[] JLIST;

	/** Sign of each variable, flipped when it is complemented against its upper bound */
	private int[] KSIGN;

	/** Position of each variable: row if positive, minus the column if negative */
	private int[] LOCI;

	/** Number of basis changes of each variable */
	private int[] CNGBASIS;

	/** Pivot count up to which each variable is tabu */
	private int[] TABU;

	/** Non-Zero index list for column pivot */
	private int[] NON0;

	/** Row length of T */
	private int N2;

	/** Upper bound of each variable */
	private double[] TUB;

	/**
	 * Number of successive reverse pivots after which the solution is taken as
	 * optimal
	 */
	private int LIMREPEAT;

	/** Number of pivots a variable stays tabu after it is pivoted */
	private int TABUTENURE;

	/**
	 * Basis change count up to which a tabu row may still be chosen
	 */
	private int SMALLCHANGE;

	/** Set when the routine is not run during reinversion */
	private boolean NotInReinvert;

	/** Multiplier on the most negative RHS giving the row selection threshold */
	private double TABUMULT;

	/** Max size of basis */
	private int M;

	/** Maximum number of variables including slacks */
	private int N;

	/** Pivot counter */
	private int IPIV;

	/** Pivot row */
	private int IR;

	/** Pivot column */
	private int IS;

	/** Column loop index */
	private int JJ;

	/** Number of tableau rows */
	private int MM;

	/** Saved MM since modified, recover before return */
	private int MSAVE;

	/** Number of times IPIV was wrapped back to zero */
	private int NBIG;

	/** Active number of columns */
	private int NN;

	/** Number of variables */
	private int NUMV;

	/**
	 * Number of risky pivots, on variables that already changed basis
	 */
	private int RISKERR;

	/**
	 * Number of skipped updates whose ratio was tiny but not zero
	 */
	private int NRATERR;

	/**
	 * Number of updates made with a pivot row entry below TOLBODZ
	 */
	private int NBODERR;

	/** Max risk tolerance */
	private int BIGRISK;

	/**
	 * Pivot count used for the risky pivot fraction
	 */
	private int INCPIV;

	/**
	 * Set to 1 when pivoting stops because of too many risky pivots
	 */
	private int RISKFLAG;

	/** Internal counter */
	private int LOOP;

	/** Risky pivot check is done while LOOP is at most this */
	private int LIMREINVERT;

	/** RISKERR above which the risky pivot fraction is checked */
	private int MINEXCESS;

	/**
	 * Index of the extra row that keeps the original objective row
	 */
	private int MMPLUS1;

	/** INCPIV above which the risky pivot fraction is checked */
	private int LIMINCPIV;

	/** Selects how the objective row is perturbed at the start (1 to 4) */
	private int DUALSTART;

	/** If BUGLOGIC1, count of tiny nonzero pivot row entries that were skipped */
	private int NCOUNT;

	/** Pivot limit */
	private int LIMPIV = 25000000;

	/** Result: 0 infeasible, 1 stopped, 2 feasible */
	private int NFEAS;

	private boolean RepeatPrint = false;

	/** Pivot row entries below this are not used for updates */
	private double TOLBOD;

	/** Pivot tolerance */
	private double TOLPIV;

	/**
	 * Tolerance for ties in the ratio test
	 */
	private double TOLRAT;

	/**
	 * Pivot row entry size below which updates with small ratios are skipped
	 */
	private double TOL1BOD;

	/** Ratio below which updates are skipped */
	private double TOL0RAT;

	/** Set PZERO very close to, but not exactly, 0 (epsilon) */
	private double PZERO;

	/** Feasibility tolerance on right hand sides */
	private double TOLRHS;

	/** Threshold for counting small pivot row entries if BUGLOGIC1 */
	private double TOLBODZ;

	/** Set PZERO3 very close to, but not exactly, 0 */
	private double PZERO3;

	private boolean BUGLOGIC1;

	private double MINRATERR;

	private double MINBODERR;

	private double MAXFRACERR;

	private double ZEROPIV;

	private double OrigTOLBOD;

	private int NUMTARGET;

	private static final double BIG = Math.pow(2.0, 50.0);

	private static final double BIGGER = Math.pow(2.0, 52.0);

	private static final double BIG2 = BIG / 2.0;

	/**
	 * Dual simplex pass. Unless a pivot row IR is given, picks the row with the
	 * most negative right hand side (or a right hand side above its upper
	 * bound), preferring rows that are not tabu, then picks the entering column
	 * by a ratio test with tabu tie-breaking and pivots. Repeats until the
	 * tableau is feasible, found infeasible, or stopped by the pivot or risk
	 * limits. The objective row is perturbed while pivoting and restored at the
	 * end.
	 */
	private void DualB() {

		int NREPEAT = 0;
		int PREIIS = 0, PREIIR = 0;
		int MAXCYCL = 0, CYCL = 0, NUMBUILD = 0, NEXTITER = 0, REPEAT0 = 0;
		int ITER = 0, REPEAT = 0;
		int NUMNON0 = 0, IRFIRST = 0, ITER1 = 0, MALN2 = 0, JA = 0;
		int IIS = 0, IIR = 0, II = 0, K = 0, J = 0, I1 = 0;
		int IRLN2 = 0, ILN2 = 0, LN2 = 0;
		int MINTABU = 0, IRTABU = 0, LOCALPIV = 0, TABUJ = 0;

		double XPOSMIN = 0.0, PERTURB = 0.0, XNORM2 = 0.0, XNORM1 = 0.0, XNORM = 0.0, FACTOR = 0.0, MULTSHIFT = 0.0;
		double SHIFT = 0.0, TRUEUB = 0.0, XINC = 0.0, XSTART = 0.0, XSCALE = 0.0, XMAX = 0.0, XMIN = 0.0, THRESH = 0.0;
		double XY = 0.0, X = 0.0, XX = 0.0, XABSMIN = 0.0, XPOSMAX = 0.0, XNEGMIN = 0.0;
		double ABSTRJ = 0.0, ABSZZ = 0.0, ZZ = 0.0, TIRS = 0.0, RHSR = 0.0, RHS = 0.0, ZT = 0.0, TRJ = 0.0, TMAX = 0.0;
		double RHSMIN = 0.0, THRESHRHS = 0.0, TABURHS = 0.0, TRJSAVE = 0.0;

		LOCALPIV = 0;

		// ; NO PIVOT ROW GIVEN: CLEAR ALL TABU MARKS
		if (IR == 0) {
			for (J = 1; J <= NUMV; J++) {
				TABU[J] = 0;
			}
		}
		PREIIR = 0;
		PREIIS = 0;
		NREPEAT = 0;
		NCOUNT = 0;

		LN2 = N2;
		THRESH = 20.0;

		XMIN = BIG;
		XMAX = -BIG;
		XNEGMIN = 0.0;
		XPOSMAX = 0.0;
		XABSMIN = BIG;
		XPOSMIN = BIG;
		PERTURB = .005;

		for (J = 2; J <= NN; J++) {
			XY = T[LN2 + J];
			XMIN = Math.min(XY, XMIN);
			XMAX = Math.max(XY, XMAX);
			if (XY > TOLBOD || XY < -TOLBOD) {
				XPOSMAX = Math.max(XY, XPOSMAX);
				XX = Math.abs(XY);
				XABSMIN = Math.min(XX, XABSMIN);
				if (XY < -TOLBOD) {
					XNEGMIN = Math.min(XNEGMIN, XY);
				}
				if (XY > TOLBOD) {
					XPOSMIN = Math.min(XPOSMIN, XY);
				}
			}
		}

		// Row MMPLUS1, just past the last tableau row, holds the unperturbed objective row. It is
		// updated by every pivot along with the other rows, so restoring from it gives the true
		// objective for the final basis.
		MMPLUS1 = MM + 1;
		MSAVE = MM;
		MALN2 = MMPLUS1 * LN2;
		ILIST[MMPLUS1] = 0;
		T[MALN2 + 1] = T[LN2 + 1];

		// ; PERTURB THE OBJECTIVE ROW, KEEPING THE ORIGINAL IN ROW MMPLUS1
		CYCL = 1;
		if (DUALSTART <= 3) {
			MAXCYCL = 30;
		} else if (DUALSTART == 4) {
			MAXCYCL = 20;
		}

		if (DUALSTART == 1) {
			// ; REPLACE EACH ENTRY BY A CYCLING SEQUENCE
			XSTART = 5.0;
			XX = XSTART;
			XINC = 5.0;
			for (J = 2; J <= NN; J++) {
				T[MALN2 + J] = T[LN2 + J];
				T[LN2 + J] = XX;
				// ; CYCLE THROUGH NUMBERS
				XX += XINC;
				CYCL++;
				if (CYCL > MAXCYCL) {
					CYCL = 1;
					XX = XSTART;
				}
			}
		} else if (DUALSTART == 2) {
			// ; SCALE THE ENTRIES AND ADD A CYCLING SEQUENCE
			if ((XMAX - XMIN) < 0.1) {
				XSCALE = 1.0;
			} else {
				XSCALE = 10.0 * MAXCYCL / (XMAX - XMIN);
			}
			XSTART = 5.0;
			XX = XSTART;
			XINC = 5.0;
			for (J = 2; J <= NN; J++) {
				XY = T[LN2 + J];
				T[MALN2 + J] = XY;
				T[LN2 + J] = (XY - XMIN) * XSCALE + XX;
				// ; CYCLE THROUGH NUMBERS
				XX += XINC;
				CYCL++;
				if (CYCL > MAXCYCL) {
					CYCL = 1;
					XX = XSTART;
				}
			}
		} else if (DUALSTART == 3) {
			// ; SHIFT AND EXPAND THE ENTRIES, THEN ADD A CYCLING SEQUENCE
			XSTART = 5.0;
			XX = XSTART;
			XINC = 5.0;
			if (XMIN < 1.0) {
				SHIFT = -XMIN + 1.0;
			} else {
				SHIFT = 0.0;
			}
			FACTOR = 20.0;
			// The scale lifts the shifted entries well above the largest cycling term. With
			// MAXCYCL = 30, the largest term is 5 + 29 * 5 = 150, so the entries are spread to 20
			// * 150 over the shifted maximum, and never scaled below 1.
			MULTSHIFT = FACTOR * (XSTART + (MAXCYCL - 1) * XINC) / (XMAX + SHIFT);
			MULTSHIFT = Math.max(1.0, MULTSHIFT);
			for (J = 2; J <= NN; J++) {
				T[MALN2 + J] = T[LN2 + J];
				T[LN2 + J] = (T[LN2 + J] + SHIFT) * MULTSHIFT + XX;
				// ; CYCLE THROUGH NUMBERS
				XX += XINC;
				CYCL++;
				if (CYCL > MAXCYCL) {
					CYCL = 1;
					XX = XSTART;
				}
			}
		} else if (DUALSTART == 4) {
			// ; NORMALIZE THE ENTRIES AND ADD SMALL CYCLING PERTURBATIONS
			if (XABSMIN > BIG2) {
				XABSMIN = 1.0;
			}
			if (XPOSMIN > BIG2) {
				XPOSMIN = 1.0;
			}
			SHIFT = -XNEGMIN;

			XSTART = 0.005;
			XINC = XSTART;
			PERTURB = XINC;

			T[MALN2 + 1] = T[LN2 + 1];
			XABSMIN = Math.max(XABSMIN, 0.05);
			XPOSMIN = Math.max(XPOSMIN, 0.05);
			THRESH = 2.0;
			// Under DUALSTART 4, the smallest nonzero magnitude, at least 0.05, is scaled to
			// THRESH = 2. Entries are shifted by -XNEGMIN so none stays negative; entries above
			// XPOSMIN get the equivalent factor XNORM2 instead of an added shift.
			XNORM = THRESH / XABSMIN;
			XNORM1 = (XPOSMIN + SHIFT) / XPOSMIN;
			XNORM2 = XNORM * XNORM1;
			for (JJ = 2; (JJ <= NN); JJ++) {
				X = T[LN2 + JJ];
				T[MALN2 + JJ] = X;
				if (X > XPOSMIN) {
					T[LN2 + JJ] = XNORM2 * X + PERTURB;
				} else {
					T[LN2 + JJ] = XNORM * (X + SHIFT) + PERTURB;
				}
				// ; CYCLE THROUGH PERTURBATIONS
				PERTURB += XINC;
				CYCL++;
				if (CYCL > MAXCYCL) {
					CYCL = 1;
					XINC += 0.002;
					if (XINC > .014) {
						XINC = XSTART;
					}
					PERTURB = XINC;
				}
			}
		}

		IS = 0;
		NUMBUILD = 0;
		// The objective RHS is cleared while pivoting with the perturbed costs; the final restore
		// copies back column 1 from row MMPLUS1.
		T[LN2 + 1] = 0.0;
		NFEAS = 1;

		IRFIRST = IR;
		ITER1 = IPIV;
		if (DUALSTART == 4) {
			// ; REBUILD THE PERTURBATION EVERY REPEAT PIVOTS
			REPEAT0 = Math.min(M, N) / 2;
			REPEAT0 = Math.max(REPEAT0, 10);
			NEXTITER = ITER1 + REPEAT0;
			REPEAT = REPEAT0;
		} else {
			NEXTITER = LIMPIV + 1;
			XSTART = 0.005;
			XINC = XSTART;
			PERTURB = XINC;
		}

		// ; PIVOT LOOP
		for (ITER = ITER1; ITER <= LIMPIV; ITER++) {
			if (ITER > NEXTITER) {
				// ; REBUILD THE PERTURBED OBJECTIVE ROW FROM THE ORIGINAL
				NUMBUILD++;
				XNEGMIN = 0.0;
				XABSMIN = BIG;
				XPOSMIN = BIG;
				for (JJ = 2; JJ <= NN; JJ++) {
					XY = T[MALN2 + JJ];
					if (XY > TOLBOD || XY < -TOLBOD) {
						XX = Math.abs(XY);
						XABSMIN = Math.min(XX, XABSMIN);
						if (XY < -TOLBOD) {
							XNEGMIN = Math.min(XNEGMIN, XY);
						}
						if (XY > TOLBOD) {
							XPOSMIN = Math.min(XPOSMIN, XY);
						}
					}
				}
				if (XABSMIN > BIG2) {
					XABSMIN = 1.0;
				}
				if (XPOSMIN > BIG2) {
					XPOSMIN = 1.0;
				}
				SHIFT = -XNEGMIN;
				XSTART = 0.005;
				XINC = XSTART;
				PERTURB = XINC;
				CYCL = 1;
				MAXCYCL = 20;
				XABSMIN = Math.max(XABSMIN, 0.05);
				XPOSMIN = Math.max(XPOSMIN, 0.05);

				THRESH = 2.0;
				XNORM = THRESH / XABSMIN;
				XNORM1 = (XPOSMIN + SHIFT) / XPOSMIN;
				XNORM2 = XNORM * XNORM1;
				for (JJ = 2; JJ <=  NN; JJ++) {
					X = T[MALN2 + JJ];
					if (X > XPOSMIN) {
						T[LN2 + JJ] = XNORM2 * X + PERTURB;
					} else {
						T[LN2 + JJ] = XNORM * (X + SHIFT) + PERTURB;
					}
					// ; CYCLE THROUGH PERTURBATIONS
					PERTURB += XINC;
					CYCL++;
					if (CYCL > MAXCYCL) {
						CYCL = 1;
						XINC += 0.002;
						if (XINC > .014) {
							XINC = XSTART;
						}
						PERTURB = XINC;
					}
				}
				T[LN2 + 1] = 0.0;
				REPEAT += REPEAT0;
				NEXTITER = ITER + REPEAT;

			}
			if (IRFIRST == 0) {
				IR = 0;
				// ; MOST NEG RHS, OR RHS ABOVE ITS UPPER BOUND, PREFERRING NON-TABU ROWS
				RHSMIN = -TOLRHS;
				IR = 0;
				RHSMIN = BIG;
				TABURHS = BIG;
				IRTABU = 0;
				ILN2 = LN2;
				for (II = 2; (II <= MM); II++) {
					J = ILIST[II];
					TABUJ = TABU[J];
					ILN2 += LN2;
					RHS = T[ILN2 + 1];
					if (RHS < -TOLRHS) {
						RHSMIN = Math.min(RHSMIN, RHS);
						if (RHS < TABURHS) {
							// A tabu row still qualifies if its tenure has run out, meaning TABU
							// is at most LOCALPIV, or if its variable has changed basis at most
							// SMALLCHANGE times.
							if ((TABUJ <= LOCALPIV) || (CNGBASIS[J] <= SMALLCHANGE)) {
								TABURHS = RHS;
								IRTABU = II;
							}
						}
					}

					else if (RHS > TOLRHS) {
						TRUEUB = TUB[J];
						if (TRUEUB > BIG2) {
							// NOOP
						} else {
							if (TRUEUB < PZERO3) {
								TRUEUB = 0.0;
							}
							// For a basic value above its finite upper bound, the violation is
							// measured as bound minus value, which is negative. Bounds above BIG2
							// count as having no upper bound.
							RHS = TRUEUB - RHS;
							if (RHS < -TOLRHS) {
								RHSMIN = Math.min(RHSMIN, RHS);
								if (RHS < TABURHS) {
									if ((TABUJ <= LOCALPIV) || (CNGBASIS[J] <= SMALLCHANGE)) {
										TABURHS = RHS;
										IRTABU = II;
									}
								}
							}
						}
					}

				}
				// RHSMIN starts at BIG and moves only when some row violates its bounds, so a
				// positive value means every row is feasible within TOLRHS.
				if (RHSMIN > 0.0) {
					IR = 0;
					NFEAS = 2;
					break;
				} else if (NN < 2) {
					NFEAS = 0;
					break;
				}
				// The threshold is a fraction of the most negative RHS, but never above -TOLRHS.
				// The best row allowed by its tabu state is taken only when it lies below this
				// threshold; otherwise the least tabu row below it is chosen. For example,
				// TABUMULT = 0.5 and RHSMIN = -8 give THRESHRHS = -4.
				THRESHRHS = TABUMULT * RHSMIN;
				THRESHRHS = Math.min(THRESHRHS, -TOLRHS);
				if ((IRTABU > 0) && (TABURHS < THRESHRHS)) {
					IR = IRTABU;
				} else {
					// ; OTHERWISE THE LEAST TABU ROW BELOW THE THRESHOLD
					MINTABU = Integer.MAX_VALUE;
					ILN2 = LN2;
					for (II = 2; (II <= MM); II++) {
						J = ILIST[II];
						TABUJ = TABU[J];
						ILN2 += LN2;
						RHS = T[ILN2 + 1];
						if (RHS < THRESHRHS && TABUJ < MINTABU) {
							MINTABU = TABUJ;
							IR = II;
						}

						else if (RHS > TOLRHS) {
							TRUEUB = TUB[J];
							if (TRUEUB > BIG2) {
								// NOOP
							} else{
								if (TRUEUB < PZERO3) {
									TRUEUB = 0.0;
								}
								RHS = TRUEUB - RHS;
								if (RHS < THRESHRHS && TABUJ < MINTABU) {
									MINTABU = TABUJ;
									IR = II;
								}
							}
						}

					}
				}
			} else {
				if (NN < 2) {
					NFEAS = 0;
					break;
				}
				J = ILIST[IR];
				// A pivot row passed in by the caller is used once without the search. Its basis
				// change count is lowered first, so the increment after the pivot leaves it
				// unchanged overall.
				CNGBASIS[J] = CNGBASIS[J] - 1;
				IRFIRST = 0;
			}

			IS = 0;
			TMAX = -BIGGER;
			IRLN2 = IR * LN2;
			RHSR = T[IRLN2 + 1];
			// A positive RHS in the chosen row means it was picked for exceeding its upper bound.
			// Complementing the variable turns the row into one with a negative RHS, TRUEUB -
			// RHSR, so the same ratio test applies to both cases.
			if (RHSR > 0.0) {
				// ; COMPLEMENT THE VARIABLE AGAINST ITS UPPER BOUND: CHANGE SIGNS OF ROW
				J = ILIST[IR];
				KSIGN[J] = -KSIGN[J];
				TRUEUB = TUB[J];
				if (TRUEUB < PZERO3) {
					TRUEUB = 0.0;
				}
				RHSR = TRUEUB - RHSR;
				T[IRLN2 + 1] = RHSR;
				for (JJ = 2; JJ <= NN; JJ++) {
					T[IRLN2 + JJ] = -T[IRLN2 + JJ];
				}
			}
			// ; RATIO TEST; TIES WITHIN TOLRAT GO TO THE LESS TABU COLUMN, THEN THE LARGER |TRJ|
			for (JJ = 2; JJ <= NN; JJ++) {
				TRJ = T[IRLN2 + JJ];
				if (TRJ < -TOLPIV) {
					// Only negative row entries qualify. The ratio is nonpositive, so the largest
					// ZT is the smallest |objective| / |TRJ|. A tie within TOLRAT goes to the
					// lower TABU value, and then to the more negative TRJ.
					ZT = Math.abs(T[LN2 + JJ]) / TRJ;
					if (ZT > TMAX - TOLRAT) {
						J = JLIST[JJ];
						TABUJ = TABU[J];
						if (ZT > TMAX + TOLRAT) {
							TMAX = ZT;
							IS = JJ;
							TRJSAVE = TRJ;
							MINTABU = TABUJ;
						} else if (TABUJ < MINTABU) {
							TMAX = Math.max(TMAX, ZT);
							IS = JJ;
							TRJSAVE = TRJ;
							MINTABU = TABUJ;
						} else if (TABUJ == MINTABU) {
							if (TRJ < TRJSAVE) {
								TMAX = Math.max(TMAX, ZT);
								IS = JJ;
								TRJSAVE = TRJ;
							}
						}
					}
				}
			}

			if (IS == 0) {
				// ; NO ENTERING COLUMN: LOOSEN TOLBOD AND RETRY, ELSE NO FEASIBLE SOLUTION
				if (DualPrint) {
					System.out.println();
					System.out.print("      *** DUALB: IS = 0, No Feas Sol ***");
					System.out.print("   IPIV = " + IPIV);
					System.out.println("   NUMTARGET = " + NUMTARGET);
				}
				// With no entering column, TOLBOD is divided by 5 and the same row is tried again
				// on the next iteration, because IR is not cleared here. Pivoting stops as
				// infeasible only when TOLBOD is no longer above TOLRHS.
				if (TOLBOD > TOLRHS) {
					TOLBOD = TOLBOD / 5.0;
					if (DualPrint) {
						System.out.print(" ** ORIG TOLBOD = " + OrigTOLBOD);
						System.out.println("    RESET TOLBOD = " + TOLBOD);
					}
				} else {
					NFEAS = 0;
					break;
				}
			} else {
				IIS = JLIST[IS];
				IIR = ILIST[IR];
				// The leaving variable is the one that just entered, and the entering variable is
				// the one that just left, so the last pivot is being reversed. LIMREPEAT
				// successive reversals end the pass with NFEAS = 2 after the original objective
				// row is restored.
				if ((IIR == PREIIS) && (IIS == PREIIR)) {
					// ; SAME PAIR PIVOTED BACK; LIMREPEAT TIMES IN A ROW IMPLIES OPTIMAL
					NREPEAT += 1;
					if (RepeatPrint) {
						System.out.println();
						System.out.println(" *** DUALB: REVERSE PIVOT NREPEAT SUCCESSIVE TIMES");
						System.out.print("  NREPEAT = " + NREPEAT);
						System.out.println("  IPIV = " + IPIV);
					}
					if (NREPEAT == LIMREPEAT) {
						if (RepeatPrint) {
							System.out.println();
							System.out.println(" *** END DUALB: REVERSE PIVOT LIMREPEAT SUCCESSIVE TIMES - IMPLIES OPT *** ");
							System.out.print("  LIMREPEAT = " + LIMREPEAT);
							System.out.print("  IPIV = " + IPIV);
							System.out.println("   NUMTARGET = " + NUMTARGET);
							System.out.println();
						}
						for (JJ = 1; JJ <=  NN; JJ++) {
							T[LN2 + JJ] = T[MALN2 + JJ];
						}
						NFEAS = 2;
						IR = 0;
						IS = 0;
						MM = MSAVE;
						return;
					}
				} else {
					NREPEAT = 0;
				}
				IRLN2 = IR * LN2;
				TIRS = T[IRLN2 + IS];
				// ; SET THIS TO 0 SO THE PIVOT ROW IS NOT UPDATED IN THE PIVOT COLUMN
				T[IRLN2 + IS] = 0.0;
				NUMNON0 = 0;
				ILN2 = 0;
				for (II = 1; (II <=  MMPLUS1); II++) {
					ILN2 += LN2;
					if (Math.abs(T[ILN2 + IS]) > ZEROPIV) {
						NUMNON0++;
						NON0[NUMNON0] = II;
					}
				}

				// ; UPDATE THE OTHER COLUMNS
				for (J = 1; J <= NN; J++) {
					if (J != IS) {
						TRJ = T[IRLN2 + J];
						ZZ = TRJ / TIRS;
						ABSZZ = Math.abs(ZZ);
						ABSTRJ = Math.abs(TRJ);
						if (ABSTRJ < TOLBOD || (ABSTRJ < TOL1BOD && ABSZZ < TOL0RAT)) {
							if (BUGLOGIC1 && ABSTRJ <= TOLBOD && ABSTRJ > PZERO) {
								NCOUNT++;
							}
							if (ABSZZ <= TOL0RAT && ABSZZ > PZERO) {
								NRATERR++;
								MINRATERR = Math.max(MINRATERR, ABSZZ);
							}
						} else {
							if (BUGLOGIC1 && (ABSTRJ < TOLBODZ)) {
								NBODERR++;
								MINBODERR = Math.min(MINBODERR, ABSTRJ);
							}
							// With few nonzero entries in the pivot column, only the rows listed
							// in NON0 are updated; otherwise every row through MMPLUS1 is swept,
							// which avoids the index lookups.
							if (NUMNON0 < (MM - 10)) {
								for (K = 1; K <= NUMNON0; K++) {
									II = NON0[K];
									ILN2 = II * LN2;
									T[ILN2 + J] = T[ILN2 + J] - ZZ * T[ILN2 + IS];
								}
							} else {
								ILN2 = 0;
								for (I1 = 1; I1 <= MMPLUS1; I1++) {
									ILN2 += LN2;
									T[ILN2 + J] = T[ILN2 + J] - ZZ * T[ILN2 + IS];
								}
							}
							// After the other rows are updated, the pivot row entry becomes its
							// ratio to the pivot element, TRJ / TIRS.
							T[IRLN2 + J] = ZZ;
							THRESH = 2147483647.0;
							if (T[MALN2 + J] > THRESH) {
								T[LN2 + J] = T[MALN2 + J] + PERTURB;
								PERTURB += XINC;
								CYCL++;
								if (CYCL > MAXCYCL) {
									CYCL = 1;
									XINC += 0.002;
									if (XINC > .014) {
										XINC = XSTART;
									}
									PERTURB = XINC;
								}
							}
						}
					}

				}
				LOCALPIV++;

				// ; COUNT RISKY PIVOTS ON VARIABLES THAT ALREADY CHANGED BASIS
				if (CNGBASIS[IIS] > 0 || CNGBASIS[IIR] > 0) {
					if (DebugPrint2) {
						System.out.println();
					}
					if (CNGBASIS[IIS] > 0) {
						RISKERR++;
						if (DebugPrint2) {
							System.out.print("   IIS = " + IIS);
						}
					}
					if (CNGBASIS[IIR] > 0) {
						RISKERR++;
						if (DebugPrint2) {
							System.out.print("   IIR = " + IIR);
						}
					}
					if (DebugPrint2) {
						System.out.print("  DUALB RIsKERR = " + RISKERR);
						System.out.println("   IPIV = " + IPIV);
					}
				}
				CNGBASIS[IIS] = CNGBASIS[IIS] + 1;
				CNGBASIS[IIR] = CNGBASIS[IIR] + 1;
				TABU[IIS] = LOCALPIV + TABUTENURE;
				TABU[IIR] = LOCALPIV + TABUTENURE;
				LOCI[IIS] = IR;
				ILIST[IR] = IIS;

				// ; UPDATE THE PIVOT COLUMN FOR THE LEAVING VARIABLE
				XX = TUB[IIR];
				// A positive upper bound keeps the leaving variable as a nonbasic column in place
				// of the entering one. A zero bound (below PZERO) drops the column for good. A
				// bound between PZERO and PZERO3 swaps the column to the end and shrinks NN, so it
				// is no longer scanned.
				if (XX > PZERO3) {
					ILN2 = 0;
					for (I1 = 1; I1 <= MMPLUS1; I1++) {
						ILN2 += LN2;
						// Entries in the pivot column become minus the old entry divided by the
						// pivot; the pivot entry itself becomes its reciprocal. For example, TIRS
						// = -4 gives 0.25 in the pivot row and -(2)/(-4) = 0.5 for an entry of 2.
						T[ILN2 + IS] = (-T[ILN2 + IS]) / TIRS;
					}
					T[IRLN2 + IS] = 1.0 / TIRS;
					JLIST[IS] = IIR;
					LOCI[IIR] = -IS;
					if (T[MALN2 + J] > THRESH) {
						T[LN2 + J] = T[MALN2 + J] + PERTURB;
						PERTURB += XINC;
						CYCL++;
						if (CYCL > MAXCYCL) {
							CYCL = 1;
							XINC += 0.002;
							if (XINC > .014) {
								XINC = XSTART;
							}
							PERTURB = XINC;
						}
					}
				} else if (XX < PZERO) {
					// ; ZERO UPPER BOUND: DROP THE COLUMN BY MOVING THE LAST COLUMN INTO IT
					if (IS != NN) {
						ILN2 = 0;
						for (I1 = 1; I1 <=  MMPLUS1; I1++) {
							ILN2 += LN2;
							T[ILN2 + IS] = T[ILN2 + NN];
						}
						JA = JLIST[NN];
						LOCI[JA] = -IS;
						JLIST[IS] = JA;
					}
					LOCI[IIR] = 0;
					// Once NN is reduced, the old last column sits in slot IS, and the leaving
					// variable has no position left in LOCI.
					NN--;
				} else {
					// ; SWAP THE PIVOT COLUMN WITH THE LAST COLUMN AND SHRINK NN
					ILN2 = 0;
					for (I1 = 1; I1 <= MMPLUS1; I1++) {
						ILN2 += LN2;
						X = T[ILN2 + NN];
						T[ILN2 + NN] = (-T[ILN2 + IS]) / TIRS;
						T[ILN2 + IS] = X;
					}
					T[IRLN2 + NN] = 1.0 / TIRS;
					JA = JLIST[NN];
					JLIST[IS] = JA;
					LOCI[JA] = -IS;
					JLIST[NN] = IIR;
					LOCI[IIR] = -NN;
					NN--;
				}

				IPIV++;
				INCPIV++;
				if (DebugPrint3) {
					System.out.println();
					System.out.print("DUALB AFTER PIVOT FOR IPIV = " + IPIV);
					System.out.print("   IR = " + IR);
					System.out.print("   IS = " + IS);
					System.out.println("   NFEAS = " + NFEAS);
					System.out.print("JLIST[] =  ");
					for (JJ = 2; JJ <= NN; JJ++) {
						System.out.print(" " + Format.formatSmallDouble(JLIST[JJ], 10));
					}
					System.out.println();
					System.out.print("KSIGN[] =  ");
					for (JJ = 2; JJ <=  NN; JJ++) {
						System.out.print(" " + Format.formatSmallDouble(KSIGN[JLIST[JJ]], 10));
					}
					System.out.println();
					System.out.println("T[] matrix = ");
					ILN2 = 0;
					for (I1 = 1; I1 <= MM; I1++) {
						ILN2 += LN2;
						for (JJ = 1; JJ <= NN; JJ++) {
							System.out.print(" " + Format.formatSmallDouble(T[ILN2 + JJ], 10));
						}
						System.out.println();
					}
					System.out.println();
					System.out.print("ILIST[] =  ");
					for (II = 2; II <=  MM; II++) {
						System.out.print(" " + Format.formatSmallDouble(ILIST[II], 10));
					}
					System.out.println();
					System.out.print("KSIGN[] =  ");
					for (II = 2; II <= MM; II++) {
						System.out.print(" " + Format.formatSmallDouble(KSIGN[ILIST[II]], 10));
					}
					System.out.println();
				}

				PREIIR = IIR;
				PREIIS = IIS;
				// The risk check runs only while LOOP is within LIMREINVERT. It stops on an
				// absolute count above BIGRISK, or on a risky-pivot fraction above MAXFRACERR once
				// both counts pass their minimums.
				if (LOOP <= LIMREINVERT) {
					X = (double) RISKERR;
					X /= (double) INCPIV;
					LIMINCPIV = 10;
					if (RISKERR > BIGRISK || (RISKERR > MINEXCESS && INCPIV > LIMINCPIV && X > MAXFRACERR)) {
						// ; TOO MANY RISKY PIVOTS: STOP
						RISKFLAG = 1;
						NFEAS = 1;
						if (DualPrint && NotInReinvert) {
							System.out.print("DUALB ENDS: COMPLEX RISKFLAG = 1: RISKERR = " + RISKERR);
							System.out.print("  MINEXCESS = " + MINEXCESS);
							System.out.println("  BIGRISK = " + BIGRISK);
							System.out.println("    RISKERR/INCPIV = " + X);
							System.out.print("    IPIV = " + IPIV);
							System.out.print("  INCPIV = " + INCPIV);
							System.out.println("   NUMTARGET = " + NUMTARGET);
						}
						break;
					}

				}

				if (IPIV >= LIMPIV) {

					// When LIMPIV is Integer.MAX_VALUE, the pivot counter wraps to zero and NBIG
					// counts the wraps instead of stopping.
					if (LIMPIV != Integer.MAX_VALUE) {
						if (DualPrint) {
							System.out.println(" END DUALB BECAUSE IPIV >= LIMPIV: SET NFEAS = 1");
							System.out.print("  IPIV = " + IPIV);
							System.out.print("   LIMPIV = " + LIMPIV);
							System.out.println("   NUMTARGET = " + NUMTARGET);
						}
						NFEAS = 1;
						break;

					} else {
						IPIV = 0;
						NBIG++;
					}
				}

				IR = 0;
				IS = 0;
			}
		}

		// The loop can also end at LIMPIV with a row still chosen and no column; that case is
		// reported as infeasible.
		if (IS == 0 && IR > 0) {
			NFEAS = 0;
			if (DualPrint) {
				System.out.println(" DualB determines NO FEAS SOL, IS = 0 & IR > 0: NFEAS = " + NFEAS);
			}
		}

		// ; RESTORE THE ORIGINAL OBJECTIVE ROW
		for (JJ = 1; JJ <= NN; JJ++) {
			T[LN2 + JJ] = T[MALN2 + JJ];
		}

		MM = MSAVE;

	}

}
