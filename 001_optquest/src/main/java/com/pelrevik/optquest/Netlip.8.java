package com.pelrevik.optquest;

class Netlip {
  private int[] ILIST, JLIST, KSIGN;
  private int[] LOCI;
  private int[] ID;
  private int[] ILISTZ, JLISTZ;
  private int[] KSIGNZ, LOCZ;
  private double[] PLB, PUB;
  private double[] T, TUB, PENX0, PENZ0, TZ;

  private int N2;
  private int CUTPEN, ALLINT;
  private int IR;
  private int JJ, MM;
  private int BUGTEST, BUGTEST1;
  private int NN;
  private int NUMV;
  private int NINTBUG, NPIVBUG, NRHSBUG, NBODBUG;
  private int NFEAS;
  private boolean NEWSORT;
  private double TOLBOD, TOLPIV, TOLRAT, TOL1BOD, TOL0RAT;
  private double NZERO, PENLIM, TOLINT, TOLINT1;
  private double TOLRHS, TOLRHS1;
  private double MINRHSBUG, MINPIVBUG, MININTBUG, MINBODBUG;
  private double PZERO3, TOLPIVZ, TOLBODZ, TOLRHSZ;
  private double X0MEET;

  private static final double BIG = Math.pow(2.0, 50.0);
  private static final double BIGGER = Math.pow(2.0, 52.0);
  private static final double BIG1 = BIG - 1.0, BIG2 = BIG / 2.0;
  private int LMAX0;
  private double SMALLVALUE;

  /**
   * Runs up to MAXDEEP dual pivots on private copies (TZ, ILISTZ, JLISTZ, KSIGNZ, LOCZ), so T and
   * the original lists stay unchanged. SUCCESS and SUCCESS1 are indexed by pivot count KPIV and
   * must hold at least MAXDEEP + 2 entries.
   */
  private void DUALBUG(int[] SUCCESS, int[] SUCCESS1) {
    // ITRICK makes it easier to break out of the one-pass trick loop.
    int ITRICK = 0, MAXDEEP = 0, IDEEP = 0;
    int IRFIRST = 0, PREGOOD = 0, IX1 = 0, IX0 = 0;
    int ROW0 = 0, J0 = 0, JXCOL1 = 0, ROW1 = 0, LNOW0 = 0;
    int BIGPRINT = 0, MK = 0, JA = 0, ISZ = 0, IRZ = 0;
    int IISZ = 0, IIRZ = 0, KPIV = 0, II = 0, J = 0;
    int IA = 0, I1 = 0, IRZLN2 = 0, ILN2 = 0;
    int LN3 = 0, LN2 = 0;
    double ABSTRJ = 0.0, ABSZZ = 0.0, TIRZS = 0.0, RHSR = 0.0;
    double RHS = 0.0, XXSAVE = 0.0, TRUEUB = 0.0, TESTPEN = 0.0;
    double FRACSAVE = 0.0, LEASTFRAC = 0.0, SMALLFRAC = 0.0;
    double XFRACD0 = 0.0, PEND = 0.0, PENU = 0.0, PENN = 0.0;
    double PENDF = 0.0, PENUF = 0.0;
    double XY = 0.0, XX = 0.0, PREVALUE = 0.0, ZZ = 0.0;
    double ZT = 0.0, TRJ = 0.0, TMAX = 0.0;
    double RHSMIN = 0.0;

    BIGPRINT = 0;
    LN2 = N2;
    LN3 = LN2 + 1;
    NFEAS = 1;
    PREGOOD = 0;
    KPIV = 0; // KPIV penalty pivots done.

    // Fill up work arrays with data for search
    MK = Math.min(MM, 150);
    for (J = 2; J <= NN; ++J)
      JLISTZ[J] = JLIST[J]; // Copy lists to preserve them for later
    for (I1 = 2; I1 <= MM; ++I1)
      ILISTZ[I1] = ILIST[I1];
    for (I1 = 1; I1 <= NUMV; ++I1) {
      KSIGNZ[I1] = KSIGN[I1];
      LOCZ[I1] = LOCI[I1];
    }
    II = 0;
    // Row I1 starts at I1*LN2, so row 0 at offset 0 is never copied here. Entry 1 of each row is
    // its rhs, and row 1 (offset LN2) holds the values whose absolute value is used in the ratios.
    for (I1 = 1; I1 <= MM; ++I1) {
      II += LN2;
      for (J = 1; J <= NN; ++J)
        TZ[II + J] = T[II + J];
    }
    // Offset LN3 is row 1, column 1. Its negation is the value recorded in PENX0 and PENZ0.
    TZ[LN3] = 0.0; // Want this to be zero always.
    PREVALUE = 0.0; // Must be zero for comparison to PEN vals below

    // Use the infeasible row with the most negative value as a pivot row.
    IRZ = IR;
    IRFIRST = IR; // Pivot this one first.
    MAXDEEP = 20; // Do at most this many pivots.

    deep_loop: for (IDEEP = 1; IDEEP <= MAXDEEP; ++IDEEP) {
      // Runs a single pass, so any "continue trick_loop" acts as a jump past the rest of the
      // selection step.
      trick_loop: for (ITRICK = 1; ITRICK <= 1; ++ITRICK) {
        if (IRFIRST == 0) { // If one was specified, don't mess with it.
          // Find the most negative rhs.
          IRZ = 0; // Infeasible row with the most negative value.
          if (ALLINT == 0)// If not all integer
            RHSMIN = -TOLRHS;
          else
            RHSMIN = -TOLRHS1;
          ILN2 = LN2;
          for (I1 = 2; I1 <= MM; ++I1) {
            ILN2 += LN2;
            RHS = TZ[ILN2 + 1]; // TZ may have changed since T.
            if (RHS < RHSMIN) {
              RHSMIN = RHS;
              IRZ = I1;
            } else if (BUGTEST1 >= 1 && RHS >= -TOLRHS && RHS < -TOLRHSZ) {
              MINRHSBUG = Math.max(Math.abs(RHS), MINRHSBUG);
              ++NRHSBUG;
            } else {
              // Otherwise check the row against its upper bound (TUB)
              IA = ILISTZ[I1];
              if (TUB[IA] < PZERO3)
                TRUEUB = 0.0;
              else
                TRUEUB = TUB[IA];
              // Measures how far the rhs is above its bound. For example, TRUEUB 3 and rhs 4.5
              // give -1.5, which competes with negative rhs values for the most violated row.
              RHS = TRUEUB - RHS;
              if (RHS < RHSMIN) {
                RHSMIN = RHS;
                IRZ = I1;
              } else if (BUGTEST1 >= 1 && RHS >= -TOLRHS && RHS < -TOLRHSZ) {
                MINRHSBUG = Math.max(Math.abs(RHS), MINRHSBUG);
                ++NRHSBUG;
              }
            }
          }

          if (IRZ == 0) {
            ISZ = -1; // Set ISZ to dummy, IRZ to no entry in row,
            continue trick_loop;
          }
          J = ILISTZ[IRZ];
          // An integer-type row (|KSIGN| 2 or 3) is not pivoted when its best violation is still
          // at least TOLRHS1. In that case the code falls through to the fractional-row search.
          if ((Math.abs(KSIGNZ[J]) == 2 || Math.abs(KSIGNZ[J]) == 3) && RHSMIN >= TOLRHS1) {
            IRZ = 0;
            ISZ = -1;
            continue trick_loop;
          }

        } else {
          IRFIRST = 0; // Only used once.
        }

        // Ratio test for the entering column
        ISZ = 0;
        TMAX = -BIGGER; // TMAX = a very low number
        IRZLN2 = IRZ * LN2;
        RHSR = TZ[IRZLN2 + 1];
        if (RHSR < 0.0) { // standard infeasibility reduction
          j_tmax1: for (J = 2; J <= NN; ++J) {
            JA = JLISTZ[J];
            if (TUB[JA] < PZERO3)
              continue j_tmax1; // Can't drop non-existent nonbasics
            XX = TZ[IRZLN2 + J];
            if (XX < -TOLPIV) {
              ZT = Math.abs(TZ[LN2 + J]) / XX;
              // Treats ratios within TOLRAT of each other as ties and breaks a tie by the most
              // negative pivot entry. For example, with TOLRAT 1e-9, ratios -2.0 and -2.0+1e-12
              // tie.
              if (ZT > TMAX - TOLRAT)
                if (ZT > TMAX + TOLRAT) {
                  TMAX = ZT;
                  ISZ = J;
                  XXSAVE = XX;
                } else if (XX < XXSAVE) {
                  ISZ = J;
                  XXSAVE = XX;
                }
            } else if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
              MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
              ++NPIVBUG;
            }
          } // End j_tmax1 (selecting z)
        } else { // Row is above its upper bound: use the complemented row
          j_tmax2: for (J = 2; J <= NN; ++J) {
            XX = -TZ[IRZLN2 + J];
            TZ[IRZLN2 + J] = XX;
            JA = JLISTZ[J];
            if (TUB[JA] < PZERO3)
              continue j_tmax2; // Can't drop non-existent nonbasics
            if (XX < -TOLPIV) {
              ZT = Math.abs(TZ[LN2 + J]) / XX;
              if (ZT > TMAX - TOLRAT)
                if (ZT > TMAX + TOLRAT) {
                  TMAX = ZT;
                  ISZ = J;
                  XXSAVE = XX;
                } else if (XX < XXSAVE) {
                  ISZ = J;
                  XXSAVE = XX;
                }
            } else if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
              MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
              ++NPIVBUG;
            }
          } // end j_tmax2
          // Complement the row's RHS against its upper bound.
          IA = ILISTZ[IRZ];
          // Flipping KSIGNZ records that the basic variable now stands for its complement against
          // TUB. The rhs becomes TRUEUB - rhs, for example 3 - 4.5 = -1.5.
          KSIGNZ[IA] = -KSIGNZ[IA];
          if (TUB[IA] < PZERO3)
            TRUEUB = 0.0;
          else
            TRUEUB = TUB[IA];
          RHSR = TRUEUB - RHSR;
          TZ[IRZLN2 + 1] = RHSR;
        } // endif standard/complemented row

        // No entering column found.
        if (ISZ == 0) {
          PENX0[KPIV + 1] = BIG;
          // Counts a failure against pivot depth KPIV+1. If the previous pivot had been counted as
          // a success, that count is taken back.
          SUCCESS[KPIV + 1] += 1; // Note this is the NEXT K value!
          if (PREGOOD == 1)
            --(SUCCESS[KPIV]); // Since this clearly was NOT a success!
          continue trick_loop;
        }
        if (TZ[LN2 + ISZ] < NZERO && BUGTEST1 >= 1) {
        }

        // Check for PENLIM for the point just generated
        if (X0MEET > -BIG2 && BUGTEST > 100) {
          // Predicts the value after pivoting, from the current value plus TMAX times the rhs. If
          // it already exceeds PENLIM, the pivot is recorded without being performed.
          TESTPEN = -TZ[LN3] + TMAX * RHSR;
          if (TESTPEN > PENLIM) {
            ++KPIV;
            PENX0[KPIV] = TESTPEN;
            ++(SUCCESS[KPIV]);
            // The last one was NOT successful.
            if (PREGOOD == 1)
              --(SUCCESS[KPIV - 1]);
            ISZ = 0;
            continue trick_loop; // With no pivot, might as well go home.
          }
        }
      } // end trick_loop

      if (BUGTEST >= 4) {
        if (BUGTEST >= 3) {
        }

        if (IRZ > 0) {
          IIRZ = ILISTZ[IRZ];
          if (ISZ > 0) {
            IISZ = JLISTZ[ISZ];
          }
        }
        for (I1 = 1; I1 <= MK; ++I1) {
          II = ILISTZ[I1];
        }
      }

      if (BUGTEST >= 2) {
        if (BUGTEST >= 3) {
        }

        if (IRZ > 0) {
          II = IRZ * LN2;
          IIRZ = ILISTZ[IRZ];
          if (ISZ > 0)
            IISZ = JLISTZ[ISZ];
        }
      }

      // Stop when there is no pivot or after ten penalty pivots.
      if (ISZ == 0 || KPIV == 10)
        break deep_loop;

      // Reached only when no infeasible row was chosen but ISZ > 0. This happens after a PENLIM
      // record or when a fractional-row path exists.
      if (IRZ == 0) {
        // No infeasible row: pick the row with the most fractional X.
        LEASTFRAC = 0.0;
        for_LNOW0: for (LNOW0 = 1; LNOW0 <= LMAX0; ++LNOW0) {
          // Pick out the row with the most fractional X
          J0 = ID[LNOW0];
          ROW0 = LOCZ[J0];
          if (ROW0 > 0) {
            RHS = TZ[LN2 * ROW0 + 1];
            // Adding TOLINT before truncating keeps a value like 2.9999999 from being read as
            // fraction 0.9999999. Truncation moves toward zero, so a negative rhs gives a negative
            // XFRACD0.
            IX0 = (int) (RHS + TOLINT);
            XFRACD0 = RHS - IX0;
            SMALLFRAC = Math.min(XFRACD0, 1.0 - XFRACD0);
            if (SMALLFRAC < TOLINT)
              continue for_LNOW0;
            if (NEWSORT) {
              // With NEWSORT, the fractionality is scaled by range size. For example, PUB-PLB 10
              // and TUB 6 give XX (10+6)/2 = 8, so 0.4 becomes 0.05. A range under about 1 leaves
              // the value unscaled.
              XX = Math.min(PUB[J0] - PLB[J0], 20.0);
              XY = Math.min(TUB[J0], 20.0);
              if (XX < 1.0 + TOLINT)
                XX = 1.0;
              else
                XX = (XX + XY) / 2.0;
              SMALLFRAC = SMALLFRAC / XX;
            } // Fraction of integer and average of range and term bound
            if (SMALLFRAC > LEASTFRAC) {
              FRACSAVE = XFRACD0; // Fraction that must change
              IRZ = ROW0;
              LEASTFRAC = SMALLFRAC;
            }
          }
        }

        // Also consider the row of the last pivot.
        if (Math.abs(KSIGNZ[JXCOL1]) == 2) {
          RHS = TZ[LN2 * ROW1 + 1];
          IX0 = (int) (RHS + TOLINT);
          XFRACD0 = RHS - IX0;
          SMALLFRAC = Math.min(XFRACD0, 1.0 - XFRACD0);
          if (SMALLFRAC > TOLINT) {
            if (NEWSORT) {
              J0 = ILISTZ[ROW1];
              XX = Math.min(PUB[J0] - PLB[J0], 20.0);
              XY = Math.min(TUB[J0], 20.0);
              if (XX < 1.0 + TOLINT)
                XX = 1.0;
              else
                XX = (XX + XY) / 2.0;
              SMALLFRAC = SMALLFRAC / XX;
            } // Fraction of integer divided by average range an term bound
            if (SMALLFRAC > LEASTFRAC) {
              FRACSAVE = XFRACD0; // Fraction that must change
              IRZ = ROW1;
              LEASTFRAC = SMALLFRAC;
            }
          }
        }

        // No fractional row found.
        if (IRZ == 0)
          break deep_loop;

        // Ratio tests for the up and down penalties of row IRZ.
        PENU = BIG;
        PEND = BIG;
        ILN2 = IRZ * LN2;
        if (CUTPEN == 0) {
          // Normal ratio with no chi-fraction
          j_pen: for (JJ = 2; JJ <= NN; ++JJ) {
            JA = JLISTZ[JJ];
            // If a free don't need ratio
            if (TUB[JA] > PZERO3) {
              XX = TZ[ILN2 + JJ];
              if (XX < -TOLPIV) {
                ZT = -Math.abs(TZ[LN2 + JJ]) / XX;
                if (ZT < PENU)
                  PENU = ZT;
              } else if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
                MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
                ++NPIVBUG;
              } else if (XX > TOLPIV) {
                ZT = Math.abs(TZ[LN2 + JJ]) / XX;
                if (ZT < PEND)
                  PEND = ZT;
              } else if (BUGTEST1 >= 1 && XX > TOLPIVZ) {
                MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
                ++NPIVBUG;
              }
            }
          }
        } else {
          // Integer columns use the fractional part of their entries.
          RHS = FRACSAVE - 1.0;

          j_pen2: for (JJ = 2; JJ <= NN; ++JJ) {
            JA = JLISTZ[JJ];
            // If a free don't need ratio
            if (TUB[JA] > PZERO3) {
              XX = TZ[ILN2 + JJ];
              // Translate chi-grade to appropriate fraction change
              if (Math.abs(KSIGNZ[JA]) == 2 || Math.abs(KSIGNZ[JA]) == 3) {
                // Shifts a negative entry into the nonnegative range before taking its fractional
                // part. For example, -1.3 plus 3 gives 1.7, whose fraction is 0.7.
                if (XX < 0.0) {
                  IX1 = (int) (Math.abs(XX) + 2.0);
                  XX = XX + IX1;
                }
                IX1 = (int) (XX + 1.0 - TOLINT1);
                XX = XX - IX1;
                if (XX > RHS) {
                  if (XX < -TOLINT1) {
                    ZT = -Math.abs(TZ[LN2 + JJ]) / XX;
                    if (ZT < PENU)
                      PENU = ZT;
                  } else if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
                    MININTBUG = Math.max(Math.abs(XX), MININTBUG);
                    ++NINTBUG;
                  }
                } else {
                  // In this branch XX is at most FRACSAVE-1, so 1+XX is at most FRACSAVE. This
                  // stays positive for fractions above TOLINT1.
                  XX = 1.0 + XX;
                  ZT = Math.abs(TZ[LN2 + JJ]) / XX;
                  if (ZT < PEND)
                    PEND = ZT;
                }
              } else {
                if (XX < -TOLPIV) {
                  ZT = -Math.abs(TZ[LN2 + JJ]) / XX;
                  if (ZT < PENU)
                    PENU = ZT;
                } else if (BUGTEST1 >= 1 && XX < -TOLPIVZ) {
                  MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
                  ++NPIVBUG;
                } else if (XX > TOLPIV) {
                  ZT = Math.abs(TZ[LN2 + JJ]) / XX;
                  if (ZT < PEND)
                    PEND = ZT;
                } else if (BUGTEST1 >= 1 && XX > TOLPIVZ) {
                  MINPIVBUG = Math.max(Math.abs(XX), MINPIVBUG);
                  ++NPIVBUG;
                }
              }
            } // end of not a free variable ratio test
          } // end of for j_pen2 (looking at all the nonfreevars)
        } // end of else NOT old logic
        // BIG marks that no column bounded that direction. Otherwise the rate is scaled by the
        // distance to the next integer, for example fraction 0.3 gives PENU*0.7 up and PEND*0.3
        // down.
        if (PENU > BIG1)
          PENUF = BIG;
        else
          PENUF = PENU * (1.0 - FRACSAVE);
        if (PEND > BIG1)
          PENDF = BIG;
        else
          PENDF = PEND * FRACSAVE;
        PENN = Math.min(PENUF, PENDF);

        if (PENN > BIG2)
          PENZ0[KPIV] = BIG;
        else
          PENZ0[KPIV] = -TZ[LN3] + PENN; // Objective ONLY.

        // Records in SUCCESS1 whether the bound from this branching penalty beats the last pivot
        // value.
        if (PENZ0[KPIV] - PREVALUE > SMALLVALUE)
          ++(SUCCESS1[KPIV]);

        break deep_loop;
      }

      // Make a pivot!
      IISZ = JLISTZ[ISZ];
      IIRZ = ILISTZ[IRZ];
      ROW1 = IRZ;
      JXCOL1 = IISZ;
      IRZLN2 = IRZ * LN2;
      TIRZS = TZ[IRZLN2 + ISZ];

      // Update columns J != ISZ.
      j_reduce: for (J = 1; J <= NN; ++J) {
        if (J == ISZ)
          continue j_reduce;
        // Calculate the factor that is used when appropriate.
        TRJ = TZ[IRZLN2 + J];
        ZZ = TRJ / TIRZS;
        ABSZZ = Math.abs(ZZ);
        ABSTRJ = Math.abs(TRJ);
        // Skips columns whose row entry is negligible, either absolutely or as a small entry with
        // a tiny ratio. Skipping them saves the column update.
        if (ABSTRJ < TOLBOD || ABSTRJ < TOL1BOD && ABSZZ < TOL0RAT)
          continue j_reduce;
        if (BUGTEST1 >= 1 && ABSTRJ < TOLBODZ) {
          ++NBODBUG;
          MINBODBUG = Math.max(MINBODBUG, ABSTRJ);
          if (BUGTEST1 >= 4) {
          }
        }

        ILN2 = 0;
        for (I1 = 1; I1 <= MM; ++I1) {
          ILN2 += LN2;
          // Standard pivot update, applied before the pivot column is rescaled below so that it
          // uses the old pivot-column values.
          TZ[ILN2 + J] = TZ[ILN2 + J] - ZZ * TZ[ILN2 + ISZ];
        }
        TZ[IRZLN2 + J] = ZZ;
      } // end for j_reduce (updating row entries to reduced costs)

      // Update the pivot column.
      ILN2 = 0;
      for (I1 = 1; I1 <= MM; ++I1) {
        ILN2 += LN2;
        // Must follow the column loop, since that loop reads the unscaled pivot column.
        TZ[ILN2 + ISZ] = -TZ[ILN2 + ISZ] / TIRZS;
      }

      // Set the pivot element and swap the row and column lists.
      TZ[IRZLN2 + ISZ] = 1.0 / TIRZS;
      ILISTZ[IRZ] = IISZ;
      JLISTZ[ISZ] = IIRZ;

      // Adjust the locator basis vectors identifying the basis
      LOCZ[IISZ] = IRZ;
      // A positive LOCZ gives the basic row of a variable, and a negative one gives its nonbasic
      // column.
      LOCZ[IIRZ] = -ISZ;

      ++KPIV;
      PENX0[KPIV] = -TZ[LN3];
      // Count a success when the value improved on the previous pivot.
      if (PENX0[KPIV] - PREVALUE > SMALLVALUE) {
        ++(SUCCESS[KPIV]);
        // The last one was successful too, loses
        if (PREGOOD == 1)
          --(SUCCESS[KPIV - 1]);
        PREGOOD = 1;
      } else {
        PREGOOD = 0;
      }
      PREVALUE = PENX0[KPIV];
    } // end deep_loop
  }
}
