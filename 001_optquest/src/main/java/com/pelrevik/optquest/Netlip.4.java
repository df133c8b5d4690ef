package com.pelrevik.optquest;

// Fields and the deep-look routine of Netlip: it performs trial simplex pivots on the
// tableau to estimate a penalty (PENDEEP), then undoes the pivots in the bookkeeping arrays.
class Netlip  {
   
	
	private int[] ILIST, JLIST,
			KSIGN, LOCI, ID;
	
	private double[] PLB, PUB, T,
			TUB, PIVROW1, PIVROW, X0ROW,
			PIVCOL1, PIVCOL, RHSCOL,
			X0SAVE, RHSSAVE;
	
	private int M2, N2, CUTPEN, ALLINT,
			IPIV, IR, IS, JJ, MM,
			IRULE1, BUGTEST1, NN,
			NINTBUG, NPIVBUG,
			NRHSBUG, BUGPIV1, BUGPIV2,
			NFEAS;
	
	private boolean NOFORCE, NEWSORT, BUGCHECK;
	
	private double TOLBOD, TOLPIV, 
			TOLRAT, NZERO, PENDEEP,
			TOLINT, TOLINT1, TOLRHS,
			TOLRHS1, MINRHSBUG, MINPIVBUG,
			MININTBUG, PZERO3, TOLPIVZ,
			
		    TOLRHSZ, PENTEST;
	
	private static final double BIG = Math.pow(2, 50);
	private static final double BIGGER = Math.pow(2, 52);
	private static final double BIG2 = BIG / 2.0;
	
	private int LEVEL0, LEV0;
	private double FRACSUM, VIOLSUM;
	
	/**
	 * Trial-pivots up to LEVEL0 (capped at 9) levels from row IR, estimates PENDEEP as the negated
	 * objective entry plus a rounding penalty, then restores ILIST, JLIST, LOCI and KSIGN to their
	 * state on entry. T itself is never pivoted; only copies in PIVROW, PIVCOL, X0ROW and RHSCOL
	 * change.
	 */
	private void DeepLookO () {
		
		int JLAST = 0, LOCIR = 0, ITRICK = 0, IRFIRST = 0, NUMERR = 0, LOC2 = 0, LOC1 = 0, IX1 = 0, IX0 = 0, ROW0 = 0;
		int J0 = 0, LMAX0 = 0, LNOW0 = 0, L = 0, II = 0, J = 0, I1 = 0, LOCL = 0, LOCPRE = 0, LOCNOW = 0, PRELEV = 0,
			NOWLEV = 0, LEV = 0, ISBEGIN = 0, IX = 0, END1 = 0, IROW = 0, JS = 0, JA = 0, IRLN2 = 0, ILN2 = 0, LM2 = 0, LN2 = 0;
		int[] ILISTA = new int[21];
		int[] JLISTA = new int[21];
		int[] KSIGNA = new int[21];
		int[] ROWNDX = new int[21];
		int[] COLNDX = new int[21];
		int[] ILISTC = new int[51];
		int[] JLISTC = new int[51];
		double RHS0 = 0.0, FRACD = 0.0, FRACU = 0.0, FRAC = 0.0, XY = 0.0, Y = 0.0, XX = 0.0, X = 0.0, RHSR = 0.0, TRUEUB = 0.0, RHS = 0.0,
			   XXSAVE = 0.0, FRACSAVE = 0.0, LEASTFRAC = 0.0, SMALLFRAC = 0.0, XFRACD0 = 0.0, PEND = 0.0,  PENU = 0.0,
			   PENN = 0.0, PENDF = 0.0, PENUF = 0.0, ZZ = 0.0, ZT = 0.0, TMAX = 0.0, RHSMIN = 0.0;
		boolean BUGPRINT1 = false, BUGPRINT = false, QUICK = false;
		boolean[] COMPLEMENT = new boolean[21];
		
		QUICK = true;
		
		if (BUGCHECK) {
			if (IPIV >= BUGPIV1 && IPIV <= BUGPIV2)
				BUGPRINT = true;
			else
				BUGPRINT = false;
			
			if (IPIV >= BUGPIV1 && IPIV <= BUGPIV2+2)
				BUGPRINT1 = true;
			else
				BUGPRINT1 = false;
		}
		if (BUGPRINT)
			BUGPRINT1 = true;
		
		NUMERR = 0;
		
		// Set up row with reduced costs
		
		LN2 = N2;
		LM2 = M2;
		NFEAS = 1;
		// The cap of 9 keeps NOWLEV within the 21-slot per-level arrays such as ILISTA, ROWNDX and
		// COMPLEMENT.
		LEVEL0 = Math.min(LEVEL0, 9);
		
		// RHS column
		ILN2 = 0;
		
		// T is stored row by row with stride N2, and row 1 is the objective row, so element (i,j)
		// sits at i*N2+j. Here RHSCOL[II] takes column 1 of row II.
		for (II=1; II <= MM; II++) {
			ILN2 += LN2;
			RHSCOL[II] = T[ILN2 + 1];
		}
		
		// This reads the incoming IR row, but it is regenerated after the first-level checks.
		IRLN2 = IR*LN2;
		
		for ( JJ=1; JJ <= NN; JJ++ ) {
			PIVROW1[JJ] = T[IRLN2+JJ];
			X0ROW[JJ] = T[LN2+JJ];
			
		}
		
		if (BUGTEST1 >= 1) {
			X = - TOLBOD;
			I1 = 0;
			
			for (JJ = 2; JJ <= NN; JJ++)
				if (X0ROW[JJ] < X) {
					X = X0ROW[JJ];
					I1++;
				}
		}
		
		// Set up independent variable
		X0ROW[1] = 0.0;
		// Position 1 holds the right-hand side and objective entry. Clearing it keeps the pivot
		// and ratio loops from treating column 1 or row 1 as a variable.
		RHSCOL[1] = 0.0;
		
		// Save IS value
		ISBEGIN = IS;
		
		// Save RHS column, reduced-cost row and index lists for debugging purposes
		
		if (BUGPRINT) {
			
			J = ILIST[IR];
			ILIST[1] = 0;
			JLIST[1] = 0;
			
			for (II=1; II <= MM; II++) {
				RHSSAVE[II] = RHSCOL[II];
				ILISTC[II] = ILIST[II];
			}
			
			for (JJ=1; JJ <= NN; JJ++) {
				X0SAVE[JJ] = X0ROW[JJ];
				JLISTC[JJ] = JLIST[JJ];
			}
			
		}
		
		// We start by attempting to restore primal feasibility.
		
		IRFIRST = IR;
		LEV0 = LEVEL0;
		END1 = LEVEL0+1;
		
		for (NOWLEV=1; NOWLEV <= LEVEL0; NOWLEV++) {
			
			// Find infeasible row
			if (IRFIRST == 0) {
				IR = 0;
				if (ALLINT == 0)
					RHSMIN = -TOLRHS ;
				else
					RHSMIN = -TOLRHS1;
				
				// A row is infeasible if its value is below RHSMIN or above its upper bound, which
				// is checked as TRUEUB - RHS below RHSMIN. The most negative value wins. Bounds
				// under PZERO3 count as 0.
				for (II = 2; II <= MM; II++) {
					RHS = RHSCOL[II];
					if (RHS < RHSMIN) {
						RHSMIN = RHS;
						IR = II;
						continue;
					} else if (BUGTEST1>=1 && RHS >= -TOLRHS && RHS < -TOLRHSZ) {
						MINRHSBUG = Math.max(Math.abs(RHS), MINRHSBUG);
						NRHSBUG++;
						continue;
					}
					I1 = ILIST[II];
					if (TUB[I1] < PZERO3)
						TRUEUB = 0;
					else
						TRUEUB = TUB[I1];
					RHS = TRUEUB - RHS;
					if (RHS < RHSMIN) {
						RHSMIN = RHS;
						IR = II;
					}
					 else
						if (BUGTEST1 >= 1) {
							if (RHS >= -TOLRHS && RHS < -TOLRHSZ) {
								MINRHSBUG = Math.max(Math.abs(RHS), MINRHSBUG);
								NRHSBUG++;
							}
						}
				}
				
				// No infeasible row means the point is primal feasible. IS = -1 marks this exit,
				// and LEV0 records the levels that were actually pivoted.
				if (IR == 0) {
					IS = -1;
					END1 = NOWLEV;
					LEV0 = NOWLEV - 1;
					break;
				}
				
				J = ILIST[IR];
				// For KSIGN magnitude 2 or 3, a violation within the looser TOLRHS1 is accepted as
				// feasible.
				if ((Math.abs(KSIGN[J]) == 2 || Math.abs(KSIGN[J]) == 3) && RHSMIN >= -TOLRHS1) {
					IR = 0;
					IS = -1;
					END1 = NOWLEV;
					LEV0 = NOWLEV - 1;
					break;
				}
			}
			else {
				IRFIRST = 0;
			}
			
			// Store information needed to undo later
			I1 = ILIST[IR];
			ILISTA[NOWLEV] = I1;
			KSIGNA[NOWLEV] = KSIGN[I1];
			ROWNDX[NOWLEV] = IR;
			
			// Generate pivot row PIVROW1
			PRELEV = 0;
			
			// If this row's variable entered the basis at an earlier level, its current row
			// already exists in PIVROW. It is copied from there instead of from T, and only the
			// later levels are reapplied.
			if (NOWLEV > 1)
				
				for (LEV = NOWLEV-1; LEV >= 1; LEV--) {
					J = JLISTA[LEV];
					if (J == I1) {
						PRELEV = LEV;
						break;
					}
				}
			
			if (PRELEV == 0) {
				LOCIR = IR*LN2;
				for (JJ = 1; JJ <= NN; JJ++)
					PIVROW1[JJ] = T[LOCIR+JJ];
			} else {
				// Each level's stored row takes N2 doubles in PIVROW, and each stored column takes
				// M2 doubles in PIVCOL.
				LOCPRE = (PRELEV-1)*LN2;
				if (QUICK) {
					for (JJ = 1; JJ <= NN; JJ++)
						PIVROW1[JJ] = PIVROW[LOCPRE+JJ];
				} else {
					JS = COLNDX[PRELEV];
					X = PIVROW[LOCPRE+JS];
					for (JJ =1; JJ <= NN; JJ++)
						PIVROW1[JJ] = PIVROW[LOCPRE+JJ] / X;
					PIVROW1[JS] = 1.0/X;
				}
			}
			
		
			
			// The pivots of levels after PRELEV are replayed in order to bring the row up to date.
			// The pivot-column entry at index JS is replaced rather than accumulated, as the
			// exchanged variable requires.
			if (PRELEV < NOWLEV-1) {
				for (L = PRELEV+1; L <= NOWLEV-1; L++) {
					LOCL = (L-1)*LN2;
					JS = COLNDX[L];
					XY = -PIVROW1[JS];
					
					if (Math.abs(XY) > TOLBOD) {
						if (QUICK) {
							for (JJ = 1; JJ <= NN; JJ++) {
								PIVROW1[JJ] = PIVROW1[JJ] + XY * PIVROW[LOCL+JJ];
							}
							PIVROW1[JS] = XY * PIVROW[LOCL+JS];
						} else {
							X = PIVROW[LOCL+JS];
							for (JJ = 1; JJ <= NN; JJ++) {
								PIVROW1[JJ] = PIVROW1[JJ] + XY*PIVROW[LOCL+JJ] / X;
							}
							PIVROW1[JS] = XY / X;
						}
					}
				}
			}
			
			// Check for accuracy
			X = PIVROW1[1] - RHSCOL[IR];
			Y = Math.max(1.0, Math.abs(PIVROW1[1]));
			X /= Y;
			if (Math.abs(X) > TOLBOD)
				NUMERR++;
			
			// Find IS
			IS = 0;
			TMAX = - BIGGER;
			RHSR = RHSCOL[IR];
			// A negative RHS is a lower-bound violation. The entering column is chosen by a dual
			// ratio test over negative pivot entries. Variables with bound under PZERO3 are
			// skipped.
			if (RHSR < 0) {
				// Avoid independent variable
				
				for (JJ = 2; JJ <= NN; JJ++) {
					J = JLIST[JJ];
					
					if (TUB[J] < PZERO3)
						continue;
					
					XX = PIVROW1[JJ];
					
					// Save smallest ratio of reduced cost to pivot element
					// that qualifies.
					
					if (XX < -TOLPIV) {
						// ZT = |x0|/XX is at most 0, so the largest ZT is the smallest |ratio|.
						// Ties within TOLRAT go to the more negative pivot entry, which has the
						// larger magnitude and is more stable.
						ZT = Math.abs(X0ROW[JJ]) / XX;
						if (ZT > TMAX - TOLRAT) {
							if (ZT > TMAX + TOLRAT) {
								TMAX = ZT;
								IS = JJ;
								XXSAVE = XX;
							}
							else if (XX < XXSAVE) {
								IS = JJ;
								XXSAVE = XX;
							}
						}
						
					} else {
						if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
							MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
							NPIVBUG++;
						}
					}
				}
				
				// No eligible column means the row cannot be repaired. PENDEEP becomes BIG below,
				// and LEV0 includes this level.
				if (IS == 0) {
					END1 = NOWLEV;
					LEV0 = NOWLEV;
					break;
				}
				
				if (X0ROW[IS] < NZERO && BUGTEST1 >= 1) {
				}
				
				COMPLEMENT[NOWLEV] = false;
			} else {
				// Row is complemented
				for (JJ = 2; JJ <= NN; JJ++) {
					XX = - PIVROW1[JJ];
					PIVROW1[JJ] = XX;
					J = JLIST[JJ];
					
					if (TUB[J] < PZERO3)
						continue;
					
					if (XX < -TOLPIV) {
						ZT = Math.abs(X0ROW[JJ]) / XX;
						if (ZT > TMAX - TOLRAT) {
							if (ZT > TMAX + TOLRAT) {
								TMAX = ZT;
								IS = JJ;
								XXSAVE = XX;
							}
							else if (XX < XXSAVE) {
								IS = JJ;
								XXSAVE = XX;
							}
						}
					} else if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
						MINPIVBUG = Math.max(Math.abs(XX),MINPIVBUG);
						NPIVBUG++;
					}
				}
				
				if (IS == 0) {
					END1 = NOWLEV;
					LEV0 = NOWLEV;
					break;
				}
				
				if (X0ROW[IS] < NZERO && BUGTEST1 >= 1) {
				}
				
				I1 = ILIST[IR];
				KSIGN[I1] = -KSIGN[I1];
				if (TUB[I1] < PZERO3)
					TRUEUB = 0;
				else
					TRUEUB = TUB[I1];
				RHSR = TRUEUB - RHSR;
				PIVROW1[1] = RHSR;
				COMPLEMENT[NOWLEV] = true;
				RHSCOL[IR] = RHSR;
			}
			
			// Record column J at position IS
			
			J = JLIST[IS];
			JLISTA[NOWLEV] = J;
			COLNDX[NOWLEV] = IS;
			PRELEV = 0;
			
			if (NOWLEV > 1)
				for (LEV=NOWLEV-1; LEV >= 1; LEV--) {
					I1 = ILISTA[LEV];
					if (J == I1) {
						PRELEV = LEV;
						break;
					}
				}
			
			// Generate pivot column PIVCOL1
			
			if (PRELEV == 0) {
				ILN2 = 0;
				for (II = 1; II <= MM; II++) {
					ILN2 += LN2;
					PIVCOL1[II] = T[ILN2+IS];
				}
			}
			else {
				LOCPRE = (PRELEV-1)*LM2;
				if (QUICK) {
					
					for (II = 1; II <= MM; II++) {
						PIVCOL1[II] = PIVCOL[LOCPRE+II];
					}
				} else {
					IROW = ROWNDX[PRELEV];
					X = PIVCOL[LOCPRE+IROW];
					Y = - X;
					for (II = 1; II <= MM; II++) {
						PIVCOL1[II] = PIVCOL[LOCPRE+II] / Y;
					}
					PIVCOL1[IROW] = 1.0 / X;
				}
			}
			
			if (PRELEV < NOWLEV - 1) {
				for (L = PRELEV+1; L <= NOWLEV-1; L++) {
					LOCL = (L-1) * LM2;
					IROW = ROWNDX[L];
					XX = PIVCOL1[IROW];
					
					if (Math.abs(XX) > TOLBOD) {
						// A complemented earlier row has its entries negated, so its multiplier is
						// negated here to match.
						if (COMPLEMENT[L])
							XX = -XX;
						if (QUICK) {
							for (II = 1; II <= MM; II++)
								PIVCOL1[II] = PIVCOL1[II] + XX * PIVCOL[LOCL+II];
							PIVCOL1[IROW] = XX * PIVCOL[LOCL+IROW];
						} else {
							X = PIVCOL[LOCL+IROW];
							Y = - X;
							for (II = 1; II <= MM; II++)
								PIVCOL1[II] = PIVCOL1[II] + XX * PIVCOL[LOCL+II] / Y;
							PIVCOL1[IROW] = XX / X;
						}
						
						// Check for accuracy
						LOCL = (L-1)*LN2;
						// The pivot column's entry in an earlier row must equal that level's
						// stored pivot-row entry at IS. A mismatch is counted as a numeric error.
						X = PIVROW[LOCL+IS] - PIVCOL1[IROW];
						Y = Math.max(1.0, Math.abs(PIVCOL1[IROW]));
						X /= Y;
						if (Math.abs(X) > TOLBOD)
							NUMERR++;
					}
				}
			}
			
			// The current row was negated in PIVROW1, so its entry in the column is negated too,
			// keeping the pivot element consistent.
			if (COMPLEMENT[NOWLEV])
				PIVCOL1[IR] = -PIVCOL1[IR];
			
			// Check for accuracy
			X = PIVCOL1[1] - X0ROW[IS];
			Y = Math.max(1, Math.abs(PIVCOL1[1]));
			X /= Y;
			if (Math.abs(X) > TOLBOD)
				NUMERR++;
			
			// Row and column are built independently, so their common pivot element must agree.
			X = PIVROW1[IS] - PIVCOL1[IR];
			Y = Math.max(1.0, Math.abs(PIVROW1[IS]));
			X /= Y;
			if (Math.abs(X) > TOLBOD)
				NUMERR++;
			
			X = PIVROW1[IS];
			// The objective row X0ROW is updated by the pivot. It is skipped when its IS entry is
			// within TOLBOD, because the update would add nothing.
			XY = -X0ROW[IS];
			
			// Update PIVROW
			LOCNOW = (NOWLEV-1) * LN2;
			if (Math.abs(XY) > TOLBOD) {
				if (QUICK) {
					for (JJ=1; JJ <= NN; JJ++) {
						ZZ = PIVROW1[JJ] / X;
						PIVROW[LOCNOW+JJ] = ZZ;
						X0ROW[JJ] = X0ROW[JJ] + XY * ZZ;
					}
					// In QUICK mode the stored row is already divided by the pivot. Slot IS holds
					// the inverse, which is what the regeneration above expects.
					PIVROW[LOCNOW+IS] = 1.0 / X;
					X0ROW[IS] = XY / X;
				} else {
					for (JJ=1; JJ <= NN; JJ++) {
						ZZ = PIVROW1[JJ];
						PIVROW[LOCNOW+JJ] = ZZ;
						X0ROW[JJ] = X0ROW[JJ] + XY * ZZ / X;
					}
					X0ROW[IS] = XY / X;
				}
			} else {
				if (QUICK) {
					for (JJ=1; JJ <= NN; JJ++) {
						ZZ = PIVROW1[JJ] / X;
						PIVROW[LOCNOW+JJ] = ZZ;
					}
					PIVROW[LOCNOW+IS] = 1.0 / X;
				} else {
					for (JJ=1; JJ <= NN; JJ++) {
						ZZ = PIVROW1[JJ];
						PIVROW[LOCNOW+JJ] = ZZ;
					}
				}
			}
			
			
			X = PIVCOL1[IR];
			Y = -X;
			XX = RHSCOL[IR];
			LOCNOW = (NOWLEV-1)*LM2;
				if (QUICK) {
					if (Math.abs(XX) > TOLBOD) {
						for (II = 1; II <= MM; II++) {
							ZZ = PIVCOL1[II] / Y;
							PIVCOL[LOCNOW+II] = ZZ;
							RHSCOL[II] = RHSCOL[II] + XX * ZZ;
						}
						PIVCOL[LOCNOW+IR] = 1.0 / X;
						RHSCOL[IR] = XX / X;
					} else {
						for (II = 1; II <= MM; II++) {
							ZZ = PIVCOL1[II] / Y;
							PIVCOL[LOCNOW+II] = ZZ;
						}
						PIVCOL[LOCNOW+IR] = 1.0 / X;
					}
				} else {
					if (Math.abs(XX) > TOLBOD) {
						for (II = 1; II <= MM; II++) {
							ZZ = PIVCOL1[II];
							PIVCOL[LOCNOW+II] = ZZ;
							RHSCOL[II] = RHSCOL[II] + XX * ZZ / Y;
						}
						RHSCOL[IR] = XX / X;
					} else {
						for (II = 1; II <= MM; II++) {
							ZZ = PIVCOL1[II];
							PIVCOL[LOCNOW+II] = ZZ;
						}
					}
				}
		
			if (BUGPRINT) {
				I1 = ILIST[IR];
				J = JLIST[IS];
				LOCNOW = (NOWLEV-1) * LN2;
				LOCNOW = (NOWLEV-1)*LM2;
			}
			
			// Check for accuracy
			X = RHSCOL[1] - X0ROW[1];
			Y = Math.max(1.0, Math.abs(RHSCOL[1]));
			X /= Y;
			if (Math.abs(X) > TOLBOD)
				NUMERR++;
			
			X = PIVROW1[IS]-PIVCOL1[IR];
			Y = Math.max(1.0, Math.abs(PIVROW1[IS]));
			X /= Y;
			if (Math.abs(X) > TOLBOD)
				NUMERR++;
			
			// Finally, update the ILIST and JLIST pointer vectors
			
			I1 = ILIST[IR];
			J = JLIST[IS];
			ILIST[IR] = J;
			JLIST[IS] = I1;
			LOCI[J] = ((IR));
			LOCI[I1] = - IS;
			ROWNDX[NOWLEV] = ((IR));
			COLNDX[NOWLEV] = IS;
			
			JLAST = J;
		}
		
		
		// Penalty of the deep look
		if (IS == 0)
			PENDEEP = BIG;
		 else
			PENDEEP = - X0ROW[1];
		PENTEST = PENDEEP;
		
		// All rows are feasible at this point. The basic integer variable from ID with the most
		// fractional value (optionally scaled by its range) is chosen, and a one-row rounding
		// penalty is added.
		if (IR == 0 && PENDEEP < BIG2) {
			for (ITRICK = 1; ITRICK <= 1; ITRICK++) {
				NOWLEV = END1;
				LEASTFRAC = 0.0;
				
				// LMAX0 is local and stays 0, so this loop never runs. The candidate comes only
				// from JLAST below.
				for (LNOW0 = 1; LNOW0 <= LMAX0; LNOW0++) {
					J0 = ID[LNOW0];
					ROW0 = LOCI[J0];
					
					if (ROW0 <= 0)
						continue;
					
					RHS = RHSCOL[ROW0];
					// The integer part uses truncation with TOLINT slack, so 2.9999999 counts as
					// 3. For example, RHS 3.4 gives fraction 0.4, and its distance to the nearest
					// integer is 0.4.
					IX0 = (int)(RHS + TOLINT);
					XFRACD0 = RHS - IX0;
					SMALLFRAC = Math.min(XFRACD0, 1.0 - XFRACD0);
					
					if (SMALLFRAC < TOLINT)
						continue;
					
					if (NEWSORT) {
						XX = Math.min(PUB[J0] - PLB[J0], 20);
						XY = Math.min(TUB[J0], 20);
						
						if (XX < 1.0 + TOLINT)
							XX = 1.0;
						else
							XX = (XX + XY) / 2.0;
						// The distance is divided by the average of the capped range and bound.
						// For example, range 4 and TUB 6 give a divisor of 5, so 0.4 becomes 0.08.
						SMALLFRAC /= XX;
					}
					
					if (SMALLFRAC > LEASTFRAC) {
						FRACSAVE = XFRACD0;
						IR = ROW0;
						LEASTFRAC = SMALLFRAC;
					}
				}
				
				if (Math.abs(KSIGN[JLAST]) != 2)
					;
				else {
					II = LOCI[JLAST];
					RHS = RHSCOL[II];
					IX0 = (int)(RHS + TOLINT);
					XFRACD0 = RHS - IX0;
					SMALLFRAC = Math.min(XFRACD0, 1.0 - XFRACD0);
					
					if (SMALLFRAC > TOLINT) {
						if(NEWSORT) {
							J0 = JLAST;
							XX = Math.min((PUB[J0] - PLB[J0]), 20.0);
							XY = Math.min(TUB[J0], 20);
							
							if (XX < 1.0 + TOLINT)
								XX = 1.0;
							else
								XX = (XX + XY) / 2.0;
							SMALLFRAC /= XX;
						}
						if (SMALLFRAC > LEASTFRAC){
							FRACSAVE = XFRACD0;
							IR = II;
							LEASTFRAC = SMALLFRAC;
						}
					}
				}
				
				if (IR == 0)
					continue;
				I1 = ILIST[IR];
				PRELEV = 0;
				
				if (NOWLEV > 1)
					for (LEV = NOWLEV-1; LEV >= 1; LEV--) {
						J = JLISTA[LEV];
						if (J == I1) {
							PRELEV = LEV;
							break;
						}
					}
				
				if (PRELEV == 0) {
					LOCIR = IR*LN2;
					for (JJ = 1; JJ <= NN; JJ++)
						PIVROW1[JJ] = T[LOCIR+JJ];
				} else {
					LOCPRE = (PRELEV-1)*LN2;
					if (QUICK) {
						for (JJ = 1; JJ <= NN; JJ++)
							PIVROW1[JJ] = PIVROW[LOCPRE+JJ];
					} else {
						JS = COLNDX[PRELEV];
						X = PIVROW[LOCPRE+JS];
						for (JJ =1; JJ <= NN; JJ++)
							PIVROW1[JJ] = PIVROW[LOCPRE+JJ] / X;
						PIVROW1[JS] = 1.0/X;
					}
				}
				
				if (PRELEV < NOWLEV-1) {
					for (L = PRELEV+1; L <= NOWLEV-1; L++) {
						LOCL = (L-1)*LN2;
						JS = COLNDX[L];
						XY = -PIVROW1[JS];
						
						if (Math.abs(XY) > TOLBOD) {
							if (QUICK) {
								for (JJ = 1; JJ <= NN; JJ++) {
									PIVROW1[JJ] = PIVROW1[JJ] + XY * PIVROW[LOCL+JJ];
								}
								PIVROW1[JS] = XY * PIVROW[LOCL+JS];
							} else {
								X = PIVROW[LOCL+JS];
								for (JJ = 1; JJ <= NN; JJ++) {
									PIVROW1[JJ] = PIVROW1[JJ] + XY*PIVROW[LOCL+JJ] / X;
								}
								PIVROW1[JS] = XY / X;
							}
						}
					}
				}
				
				// Check for accuracy
				X = PIVROW1[1] - RHSCOL[IR];
				Y = Math.max(1.0, Math.abs(PIVROW1[1]));
				X /= Y;
				
				if (Math.abs(X) > TOLBOD)
					NUMERR++;
				
				// Penalty function techniques
				// PENU: smallest ratio x(i,0) / -mu(i,0) over negative mu(i,0),
				// PEND: smallest ratio x(i,0) / mu(i,0) over positive mu(i,0)
				
					PENU = BIG;
				PEND = BIG;
				// Loop to consider all nonbasic variables x(i,0)
				if (CUTPEN == 0)  {
					for (JJ = 2; JJ <= NN; JJ++) {
						JA = JLIST[JJ];
						if (TUB[JA] > PZERO3) {	// skip dead variables
							XX = PIVROW1[JJ]; // mu(i,0)
							if (XX < -TOLPIV) {
								ZT = - Math.abs(X0ROW[JJ]) / XX; // x(i,0) /-mu(i,0)
								if (ZT < PENU)
									PENU = ZT;
							} else if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
								MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
								NPIVBUG++;
							} else if (XX > TOLPIV) {
								ZT = Math.abs(X0ROW[JJ]) / XX;
								if (ZT < PEND)
									PEND = ZT;
							} else if (BUGTEST1 >= 1 && XX > TOLPIVZ) {
								MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
								NPIVBUG++;
							}
						}
					}
				} else {
					// With cuts, an integer nonbasic column uses the fractional part of mu, as in
					// a Gomory cut. Fractional parts above FRACSAVE-1 feed PENU; the others are
					// shifted by +1 and feed PEND.
					RHS = FRACSAVE - 1;
					for (JJ = 2; JJ <= NN; JJ++) {
						JA = JLIST[JJ];
						if (TUB[JA] > PZERO3) { // skip dead variables
							XX = PIVROW1[JJ]; //mu(i,0)
							if (Math.abs(KSIGN[JA]) != 2 &&
								Math.abs(KSIGN[JA]) != 3) {
								// continuous variable
								if (XX < -TOLPIV) {
									ZT = - Math.abs(X0ROW[JJ]) / XX;
									if (ZT < PENU)
										PENU = ZT;
								} else if (BUGTEST1 >= 1 && XX < - TOLPIVZ) {
									MINPIVBUG = Math.max(Math.abs(XX),
											MINPIVBUG);
									NPIVBUG++;
								} else if (XX > TOLPIV) {
									ZT = Math.abs(X0ROW[JJ]) / XX;
									
									if (ZT < PEND)
										PEND = ZT;
								} else if (BUGTEST1 >= 1 &&
										XX > TOLPIVZ) {
									MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
									NPIVBUG++;
								}
							} else {
								
								// Negative mu is first raised by a whole number so the truncating
								// cast below gives the floor.
								if (XX < 0) {
									IX1 = (int)(Math.abs(XX) + 2.0);
									XX+= IX1;
								}
								IX1 = (int)(XX + 1.0-TOLINT1);
								XX -= IX1;
								if (XX > RHS) {
									if (XX < -TOLINT1) {
										ZT = - Math.abs(X0ROW[JJ]) / XX;
										
										if (ZT < PENU)
											PENU = ZT;
									} else if (BUGTEST1 >= 1 && XX < - TOLPIVZ) {
										MININTBUG = Math.max(Math.abs(XX),
												MININTBUG);
										NINTBUG++;
									}
								} else {
									XX = 1.0 + XX;
									ZT = Math.abs(X0ROW[JJ]) / XX;
									if (ZT < PEND)
										PEND = ZT;
								}
							}
						}
					}
				}
				// PENU and PEND are now known.
				
				if (PENU > BIG2)
					PENUF = BIG;
				else
					PENUF = PENU*(1.0 - FRACSAVE);
				
				if (PEND > BIG2)
					PENDF = BIG;
				else
					PENDF = PEND*(FRACSAVE);
				
				PENN = Math.min(PENUF, PENDF);
				// PENN is the penalty, used to adjust PENDEEP.
				
				if (PENN > BIG2)
					PENDEEP = BIG;
				else
					PENDEEP += PENN;
				
				
			}
		}
		
		if (PENDEEP > BIG2) {
			PENDEEP = BIG;
		} else {
			
			// If PENDEEP < BIG2, compute VIOLSUM and FRACSUM
			VIOLSUM = 0.0;
			FRACSUM = 0.0;
			// VIOLSUM totals the bound violations and FRACSUM the integer fractions of basic
			// variables with KSIGN magnitude 2. They are computed only when PENDEEP is finite.
			if (IRULE1 == 0 && NOFORCE) {
				for (II = 2; II <= MM; II++) {
					RHS = RHSCOL[II];
					
					if (RHS < 0)
						VIOLSUM -= RHS;
					else {
						I1 = ILIST[II];
						
						if (TUB[I1] < PZERO3)
							TRUEUB = 0;
						else
							TRUEUB = TUB[I1];
						
						RHS0 = TRUEUB - RHS;
						
						if (RHS0 < 0)
							VIOLSUM -= RHS0;
						else if (Math.abs(KSIGN[I1]) != 2)
							;
						else {
							RHS0 = RHS;
							IX = (int)(RHS0 + TOLINT);
							FRACD = RHS0 - IX;
							if (FRACD > TOLINT) {
								FRACU = 1.0 - FRACD;
								FRAC = Math.min(FRACD, FRACU);
								FRACSUM += FRAC;
							}
						}
					}
				}
			}
		}
		
		
		// Undo simplex pivots
		if (END1 > 1)
			for (LEV = END1 - 1; LEV >= 1; LEV--) {
				I1 = ILISTA[LEV];
				LOC1 = - LOCI[I1];
				J = JLISTA[LEV];
				LOC2 = LOCI[J];
				IR = ROWNDX[LEV];
				IS = COLNDX[LEV];
				if (IR != LOC2 || IS != LOC1) {
					NUMERR++;
				}
				ILIST[LOC2] = I1;
				JLIST[LOC1] = J;
				LOCI[I1] = LOC2;
				LOCI[J] = -LOC1;
				KSIGN[I1] = KSIGNA[LEV];
			}
		
		// Verify that the index lists were restored
		if (BUGPRINT) {
			for (II = 2; II <= MM; II++)
				if (ILIST[II] != ILISTC[II])
					NUMERR++;
			
			for (JJ = 2; JJ <= NN; JJ++)
				if (JLIST[JJ] != JLISTC[JJ])
					NUMERR++;
		}
		
		if (NUMERR > 0 || BUGPRINT1) {
			J = ILIST[IR];
		}
		
		// On numeric error, rows complemented during the trial are negated back in T and given TUB
		// - RHS.
		if (NUMERR > 0) {
			
			// Restore complemented rows in the tableau
			
			T[LN2+1] = 0.0;
			
			
			for (LEV = 1; LEV <= END1-1; LEV++) {
				IR = ROWNDX[LEV];
				IS = COLNDX[LEV];
				if (COMPLEMENT[LEV]) {
					IR = ROWNDX[LEV];
					I1 = ILIST[IR];
					IRLN2 = IR*LN2;
					for (JJ = 2; JJ <= NN; JJ++) {
						T[IRLN2 + JJ] = -T[IRLN2 + JJ];
					}
					T[IRLN2+1] = TUB[I1] - T[IRLN2+1];
					JA = Math.min(NN, 12);
				}
			}
			
			return;
		}
		
		if (NUMERR > 0 && ISBEGIN != -10)
			return;
		
	}

	
}
