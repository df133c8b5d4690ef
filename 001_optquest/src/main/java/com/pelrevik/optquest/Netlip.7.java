package com.pelrevik.optquest;

/**
 * Dense simplex tableau held in T with row stride N2. Row 1 is the objective. Element (I,J) is at
 * I*N2+J, and column 1 holds the right-hand side.
 */
class Netlip
{  	

  private int[] ILIST, JLIST, KSIGN, LOCI, CNGBASIS, NON0;
  private double[] T, TUB;
  private int N2, INTEG, IPIV, IR, IS, JJ, MM, NBIG, BUGTEST1, NN, RISKERR, IMAP, NRATERR;
  private int NBODERR, BIGRISK, INCPIV, RISKFLAG, LOOP, LIMREINVERT, MINEXCESS, NNFULL, PRIMALRULE;
  private int LIMPIV = 25000000;
  private int NFEAS;
  private boolean BUGLOGIC1;
  private double TOLBOD, TOLPIV,  TOLRAT, TOL1BOD, TOL0RAT, PZERO, TOLRHS, MINRATERR;
  private double PZERO3, MINBODERR, TOLBODZ, TOLRHSZ, MAXFRACERR, ZEROPIV;

  /**
   * BIG is 2^50, so BIG2 is 2^49 and BIG1 is 2^50-1. An upper bound at or above BIG2 is treated as
   * infinite by the ratio tests, and BIG1 marks an unbounded objective value.
   */
  private static final double BIG =Math.pow(2.0, 50.0);
  private static final double  BIG1 = BIG - 1.0;  
  private static final double BIG2 = BIG/2.0;
  
  private int NCOUNT;
  
  
  /*
  *****************************************************************************  
  ****      STEP ONE-C:  SELECT ENTRY COLUMN IS FOR AN ELEMENTARY MOVE    ****
  ****                   AND CHOOSE ENTRY COLUMN IS FOR NEW BASIC VARIABLE ****
  *****************************************************************************
  ****                                                                     ****
  ****  MATHEMATICAL NOTES:                                                ****
  ****       1.  THE OBJECTIVE FUNCTION (ROW 1) IS PASSED OVER WHEN        ****
  ****           EVALUATING AND RATIO-TESTING THE CANDIDATE COLUMNS.       ****
  ****       2.  THE EVALUATION RULE (PRIMALRULE) ALREADY SPECIFIED       ****
  ****           SELECTS THE METHOD OF DETERMINING IS, THE POSITION WITHIN ****
  ****           ROW ZERO OF THE NEW BASIC VARIABLE                        ****
  ****                                                                     ****
  ***************************************************************************
  */

  private void Primal0C()
  {
    double ABSTRJ,DELX0,ABSZZ,X;
    int LBEST=0,L1,L2,COLUMNSCALE,NMINX0ROW,NUMNON0,J,I1,II,ILN2,MINUMN0;
    int K,IK,NUMSAVE[],LASTL,L,LN2,TESTCOUNT,PCOUNT[],ITER1,ITER;
    double ZMIN[],MINRAT[],TEST1X0,Z5,Z1,Z2,Z3,Z4,MINRATIO=0.0,TIS,ZT,AT=0.0;
    double ZUB,ZZ,TRJ,TIRS,XX,MINEVALSUM,EVALSUM,TESTPROFIT,MAXPROFIT;
    double XPIVTOL, MAXDELX0=0.0;
    int IA,IS1,IS2,IS3,IS4,IS5,IS6,JA,IR0[],IS0[];
    int IIR,IIS,IRLN2;
    double ZMIN1,ZMIN2,ZMIN3,ZMIN4,ZMIN5,ZMIN6;
    boolean BIT1[],BIT2[];
    double MINX0ROWERR;

    // Column 1 is the right-hand side, so candidate columns run from 2 to NN. With fewer than two
    // columns nothing can enter.
    XPIVTOL = TOLPIV;
    NCOUNT=0;
    LN2=N2;
    NFEAS=1;
    ITER1=IPIV;
    COLUMNSCALE=1;

    NMINX0ROW=0;
    MINX0ROWERR=0.0;

    IR0 = new int[6+1];
    IS0 = new int[6+1];
    MINRAT = new double[6+1];
    ZMIN = new double[6+1];
    PCOUNT= new int[6+1];
    NUMSAVE = new int[6+1];
    BIT1=new boolean[MM+1];
    BIT2=new boolean[MM+1];

    TESTCOUNT=0;
    PCOUNT[1]=0;
    PCOUNT[2]=0;
    PCOUNT[3]=0;
    PCOUNT[4]=0;
    PCOUNT[5]=0;
    PCOUNT[6]=0;
    // Each pass of this loop performs at most one pivot or one bound flip. It exits when no
    // candidate column remains (NFEAS=2), when the problem is unbounded (NFEAS=-1), when a
    // reinversion is requested (RISKFLAG=1), or once ITER passes LIMPIV.
    for (ITER=ITER1;ITER<=LIMPIV;ITER++) {
      if (BUGLOGIC1) {
        if (IPIV<=-1 && (BUGTEST1<=-2 || BUGTEST1>=3)) {
          IK=Math.min(9,NN);
          for (I1=1;I1<=MM;I1++) {
            II=I1*LN2;
          }
          if (NN>IK) {
            J=Math.min(NN-IK,9);
            for (I1=1;I1<=MM;I1++) {
              II=I1*LN2;
            }
          }
        }
      }
      if (NN<2) {
        NFEAS=2;
        return;
      }

      IS1=0;
      IS2=0;
      IS3=0;
      IS4=0;
      IS5=0;
      IS6=0;
      // Only reduced costs below -TOLRHS qualify. With TOLRHS=1e-9, a cost of -1e-10 is ignored as
      // zero. IS6 is never filled by the scan, so slot 6 always stays empty.
      ZMIN1=-TOLRHS;
      ZMIN2=-TOLRHS;
      ZMIN3=-TOLRHS;
      ZMIN4=-TOLRHS;
      ZMIN5=-TOLRHS;
      ZMIN6=-TOLRHS;

      // COLUMNSCALE is set to 1 above, so this branch and its twin after the scan never run in
      // this method as shown.
      if (PRIMALRULE==0 && COLUMNSCALE==0) {
        ZMIN4=-BIG;
      }

      // keep the five most negative reduced costs of row one
      for (JJ=2;JJ<=NN;JJ++) {
        Z5=T[LN2+JJ];
        // This is an insertion into a sorted list. Each level shifts the slot below down before
        // testing the next slot up, so that ZMIN1<=ZMIN2<=...<=ZMIN5 always holds.
        if (Z5<ZMIN5) {
          if (Z5<ZMIN4) {
            ZMIN5=ZMIN4;
            IS5=IS4;
            if (Z5<ZMIN3) {
              ZMIN4=ZMIN3;
              IS4=IS3;
              if (Z5<ZMIN2) {
                ZMIN3=ZMIN2;
                IS3=IS2;
                if (Z5<ZMIN1) {
                  ZMIN2=ZMIN1;
                  IS2=IS1;
                  ZMIN1=Z5;
                  IS1=JJ;
                }else{
                  ZMIN2=Z5;
                  IS2=JJ;
                }
              }else{
                ZMIN3=Z5;
                IS3=JJ;
              }
            }else{
              ZMIN4=Z5;
              IS4=JJ;
            }
          }else{
            ZMIN5=Z5;
            IS5=JJ;
          }
        }else if (BUGLOGIC1) {
          if (Z5<-TOLRHSZ) {
            MINX0ROWERR=Math.max(Math.abs(Z5),MINX0ROWERR);
            NMINX0ROW++;
          }
        }
      }

      if (PRIMALRULE==0 && COLUMNSCALE==0) {
        ZMIN1=ZMIN5;
        IS1=IS5;
      }

      // IS1 is 0 only when no reduced cost is below -TOLRHS, which means the current basis is
      // optimal for row 1.
      IS=IS1;
      if (IS==0) {
        NFEAS=2;
        if (BUGLOGIC1) {
        }
        return;
      }

      IS0[1]=IS1;
      IS0[2]=IS2;
      IS0[3]=IS3;
      IS0[4]=IS4;
      IS0[5]=IS5;
      IS0[6]=IS6;
      ZMIN[1]=ZMIN1;
      ZMIN[2]=ZMIN2;
      ZMIN[3]=ZMIN3;
      ZMIN[4]=ZMIN4;
      ZMIN[5]=ZMIN5;
      ZMIN[6]=ZMIN6;
      LASTL=5;
      Z5=12.0;
      Z1=8.0;
      Z2=5.0;
      Z3=5.0;
      Z4=5.0;

// ----------------------------------------------------------------------
//  REPEATED BEST 5 1-C NEW METHOD, STANDARD METHOD
// ----------------------------------------------------------------------

      Z5=12.0;
      Z1=12.0;
      Z2=12.0;
      Z3=12.0;
      Z4=12.0;

      if (PRIMALRULE==5) {
        Z5=70.0;
        Z1=70.0;
        Z2=70.0;
        Z3=70.0;
        Z4=70.0;
      }

      // These tests run in order and each later one overrides the earlier ones. LASTL ends as the
      // last candidate whose cost is still large next to the best. With factor 12, ZMIN1=-24 and
      // ZMIN2=-1: 12*-1=-12 > -24, so LASTL=1 and only the best column is kept.
      if ((Z4*ZMIN6)>ZMIN1 || IS6==0) {
        LASTL=5;
      }
      if ((Z3*ZMIN5)>ZMIN1 || IS5==0) {
        LASTL=4;
      }
      if ((Z2*ZMIN4)>ZMIN1 || IS4==0) {
        LASTL=3;
      }
      if ((Z1*ZMIN3)>ZMIN1 || IS3==0) {
        LASTL=2;
      }
      if ((Z5*ZMIN2)>ZMIN1 || IS2==0) {
        LASTL=1;
      }

      MINEVALSUM=BIG;
      MINUMN0=Integer.MAX_VALUE;

      // With a single candidate there is nothing to compare, so the best slot is 1 and the
      // evaluation below is skipped.
      if (PRIMALRULE>=1 && LASTL==1) {
        LBEST=1;
      }

// ----------------------------------------------------------------------
//   CHECK ALL ENTRY COLUMNS UNDER CONSIDERATION
// ----------------------------------------------------------------------

      if (PRIMALRULE>=1 && LASTL>=2) {
        if (PRIMALRULE<=4) {
// ----------------------------------------------------------------------
//      SUPERORTHOGONAL CRITERION COMPUTATION
// ----------------------------------------------------------------------
          ILN2=LN2;
          // Each basic row is classed by where its value sits against its bound. BIT1 means the
          // value is under 37.5% of TUB, BIT2 means it is over 62.5%, and neither means it is near
          // the middle. Rule 1 then adds the column entry for BIT1 rows and subtracts it for BIT2
          // rows, and rules 2 and 3 count only entries of one sign. Rule 4 uses only the absolute
          // column sum.
          for (II=2;II<=MM;II++) {
            ILN2=ILN2+LN2;
            Z5=2.0*T[ILN2+1];
            J=ILIST[II];
            if (Z5<(0.75*TUB[J])) {
              BIT1[II]=true;
              BIT2[II]=false;
            } else if (Z5>(1.25*TUB[J])) {
              BIT1[II]=false;
              BIT2[II]=true;
            } else {
              BIT1[II]=false;
              BIT2[II]=false;
            }
          }
        }

        for (L=1;L<=LASTL;L++) {

          IS=IS0[L];
          EVALSUM=0.0;
          J=JLIST[IS];
          ILN2=LN2;

          if (PRIMALRULE==1) {

            for (II=2;II<=MM;II++) {
              ILN2=ILN2+LN2;
              TIS=T[ILN2+IS];
              if (BIT1[II])
                EVALSUM=EVALSUM+TIS;
              else if (BIT2[II])
                EVALSUM=EVALSUM-TIS;
              else if (!BIT2[II]) {
                EVALSUM=EVALSUM+Math.abs(TIS);
              }
            }
          } else if (PRIMALRULE==2) {

            for (II=2;II<=MM;II++) {
              ILN2=ILN2+LN2;
              TIS=T[ILN2+IS];
              if (BIT1[II]) {
                if (TIS>0.0) {
                  EVALSUM=EVALSUM+TIS;
                }
              } else if (BIT2[II]) {
                if (TIS<0.0) {
                  EVALSUM=EVALSUM+Math.abs(TIS);
                }
              } else if (!BIT2[II]) {
                EVALSUM=EVALSUM+Math.abs(TIS);
              }
            }
          } else if (PRIMALRULE==3) {

            for (II=2;II<=MM;II++) {
              ILN2=ILN2+LN2;
              TIS=T[ILN2+IS];
              if (BIT1[II]) {
                if (TIS<0.0) {
                  EVALSUM=EVALSUM+TIS;
                }
              } else if (BIT2[II]) {
                if (TIS>0.0) {
                  EVALSUM=EVALSUM-TIS;
                }
              }
            }
          } else if (PRIMALRULE==4) {
            for (II=2;II<=MM;II++) {
              ILN2=ILN2+LN2;
              TIS=T[ILN2+IS];
              EVALSUM=EVALSUM+Math.abs(TIS);
            }
// ----------------------------------------------------------------------
//   SCANNING FOR MINIMUM # NONZEROES IN ENTERING COLUMN
// ----------------------------------------------------------------------

          } else if (PRIMALRULE==5 || PRIMALRULE==6) {
            // Rules 5 and 6 first prefer the column with the fewest entries above XPIVTOL. Rule 5
            // breaks ties by the smaller absolute sum. Rule 6 breaks ties by the larger cost per
            // unit of sum, with the sum floored at 1e-5 so the division stays finite.
            NUMNON0=0;
            MAXPROFIT=-BIG;
            for (II=2;II<=MM;II++) {
              ILN2=ILN2+LN2;
              TIS=T[ILN2+IS];
              EVALSUM=EVALSUM+Math.abs(TIS);
              if (Math.abs(TIS)>XPIVTOL) {
                NUMNON0=NUMNON0+1;
              }
            }

            NUMSAVE[L]=NUMNON0;
            if (PRIMALRULE==5) {
              if (NUMNON0<MINUMN0) {
                MINUMN0=NUMNON0;
                MINEVALSUM=EVALSUM;
                LBEST=L;
              }else if (NUMNON0==MINUMN0 && EVALSUM<MINEVALSUM) {
                MINEVALSUM=EVALSUM;
                LBEST=L;
              }
            }else if (PRIMALRULE==6) {
              EVALSUM=Math.max(EVALSUM,1.0E-5);
              TESTPROFIT=-ZMIN[L]/EVALSUM;
              if (NUMNON0<MINUMN0) {
                MINUMN0=NUMNON0;
                MAXPROFIT=TESTPROFIT;
                LBEST=L;
              }else if (NUMNON0==MINUMN0 && TESTPROFIT>MAXPROFIT) {
                MAXPROFIT=TESTPROFIT;
                LBEST=L;
              }
            }
            // This skips the column scaling and the minimum-EVALSUM choice, which apply only to
            // rules 1 to 4.
            continue;
          }
          
          // The measure is divided by the size of the reduced cost, so that a column with a large
          // cost wins more easily. T[LN2+IS] is below -TOLRHS here, so the divisor is never zero.
          if (COLUMNSCALE==1) {
            EVALSUM=EVALSUM/Math.abs(T[LN2+IS]);
          }
          if (EVALSUM<MINEVALSUM) {
            MINEVALSUM=EVALSUM;
            LBEST=L;
          }
        }

// ----------------------------------------------------------------------
//   BEGINNING OF STANDARD ORIGINAL CANDIDATE LIST
// ----------------------------------------------------------------------
      }
      // Rule 0 ratio-tests every candidate and later keeps the one giving the largest objective
      // change. The other rules ratio-test only LBEST.
      if (PRIMALRULE==0) {
        L1=1;
        L2=LASTL;

        if (COLUMNSCALE==0) {
          L2=1;
        }

// ----------------------------------------------------------------------
//   END OF STANDARD ORIGINAL CANDIDATE LIST
// ----------------------------------------------------------------------
      }else{
        L1=LBEST;
        L2=LBEST;
      }

      /***************************************************************************
      ****  STEP THREE:  CHOOSE LOWEST RATIO  (LEAVING VARIABLE)
      ****               OR CHECK FOR UNBOUNDEDNESS   
      ****               IR = ROW OF LEAVING VARIABLE   
      ****               IS = COLUMN OF ABOVE --- ENTERING VARIABLE   
      ****               IR0(L) = ROW OF CHANGING VARIABLE FOR CANDIDATE L  
      ****  MATHEMATICAL NOTES:    
      ****       1.  MINRATIO (MIN. RATIO) IS INITIALIZED TO THE UPPER BOUND
      ****           OF THE ENTERING VARIABLE
      ***************************************************************************/

      for (L=L1;L<=L2;L++) {
        IS=IS0[L];
        IR=0;
        JA=JLIST[IS];
        // Starting the ratio at the entering column's own bound lets that bound win, which causes
        // a bound flip instead of a basis change.
        MINRATIO=TUB[JA];
        ILN2=LN2;
          for (I1=2;I1<=MM;I1++) {
            ILN2=ILN2+LN2;
            TIS=T[ILN2+IS];
            if (TIS>TOLPIV) {
              ZT=T[ILN2+1]/TIS;
              // A ratio within TOLRAT of the current best counts as a tie. A tie goes to the
              // larger absolute pivot, for numerical stability.
              if (ZT<(MINRATIO+TOLRAT)) {
                if (ZT<(MINRATIO-TOLRAT)) {
                  MINRATIO=ZT;
                  AT=TIS;
                  IR=I1;
                }else if (TIS>AT) {
                  AT=TIS;
                  IR=I1;
                }
              }
            }else if (TIS<-TOLPIV) {
                IA=ILIST[I1];
                if (TUB[IA]<BIG2) {
                  ZT=(T[ILN2+1]-TUB[IA])/TIS;
                  if (ZT<(MINRATIO+TOLRAT)) {
                    if (ZT<(MINRATIO-TOLRAT)) {
                      MINRATIO=ZT;
                      AT=Math.abs(TIS);
                      IR=I1;
                    }else if (Math.abs(TIS)>AT) {
                      AT=Math.abs(TIS);
                      IR=I1;
                    }
                  }
                }
            }
          }

        // A column with no finite limit makes the objective unbounded. The loop stops at once, so
        // MINRATIO still holds that value for the test below.
        if (MINRATIO>BIG2) {
          break;
        }
        IR0[L]=IR;
        MINRAT[L]=MINRATIO;
      }

// ----------------------------------------------------------------------
//   CHECK FOR UNBOUNDEDNESS IN OBJECTIVE FUNCTION
// ----------------------------------------------------------------------

      if(IS>0 && MINRATIO>BIG2) {
        NFEAS=-1;
        T[LN2+1]=BIG1;
        if (BUGLOGIC1 || INTEG==0) {
          for (I1=1;I1<=MM;I1++) {
            Z5=BIG1;
            if (I1>=2) {
              II=ILIST[I1];
              Z5=TUB[II];
            }
          }
        }
        return;
      }

      if(PRIMALRULE==0){
        MAXDELX0=-BIG;
        for (L=1;L<=LASTL;L++) {
          IR=IR0[L];
          IS=IS0[L];
          // The objective change for a candidate is its step length times its reduced cost. With a
          // step of 2 and a cost of -3, the change is 6.
          DELX0=Math.abs(MINRAT[L]*T[LN2+IS]);
          if(DELX0>MAXDELX0) {
            MAXDELX0=DELX0;
            LBEST=L;
          }
        }
      }

// ----------------------------------------------------------------------
//   RECORD PROFILE INFORMATION (HOW OFTEN METHODS ARE CHOSEN)
// ----------------------------------------------------------------------
      PCOUNT[LBEST]=PCOUNT[LBEST]+1;

//     *** CHOOSE LEAVING VARIABLES
      
      IR=IR0[LBEST];
      IS=IS0[LBEST];
      MINRATIO=MINRAT[LBEST];
      JA=JLIST[IS];
      
      // If the entering bound is not the tightest limit, a basis change happens. Otherwise control
      // goes to the bound-flip branch further down.
      if (!(TUB[JA]<(MINRATIO+TOLRAT))){
        IA=ILIST[IR];
        IRLN2=IR*LN2;
        // The leaving variable hits its upper bound. The row is rewritten in the complemented
        // variable (bound minus x), and KSIGN records the flip, so that the pivot row stays in the
        // standard sign form.
        if (T[IRLN2+IS]<0.0) {
          if (TUB[IA]>BIG1) {
            NFEAS=-1;
            T[LN2+1]=BIG1;
            if (BUGLOGIC1 || INTEG==0) {
              for (I1=1;I1<=MM;I1++) {
                Z5=BIG1;
                if (I1>=2) {
                  II=ILIST[I1];
                  Z5=TUB[II];
                }
              }
            }
            return;
          }

          T[IRLN2+1]=TUB[IA]-T[IRLN2+1];
          KSIGN[IA]=-KSIGN[IA];
          for (J=2;J<=NNFULL;J++) {
            T[IRLN2+J]=-T[IRLN2+J];
          }
        }

        if (BUGLOGIC1) {
          if (BUGTEST1>=100 || BUGTEST1<=-200) {
            if (IR>0) {
              IIR=ILIST[IR];
              if (IS>0) {
                IIS=JLIST[IS];
              }
            }
            for (I1=1;I1<=MM;I1++) {
              II=ILIST[I1];
            }
          }
        }
      
        // The expected new objective is kept so the ratio test can be checked after the pivot,
        // under rule 0.
        TEST1X0=T[LN2+1]+MAXDELX0;
        IIS=JLIST[IS];
        IIR=ILIST[IR];
        IRLN2=IR*LN2;
        TIRS=T[IRLN2+IS];
        // The pivot entry is cleared before the row list is built. This keeps the pivot row out of
        // NON0, so the row itself is not updated by the elimination and is scaled only at line
        // 590.
        T[IRLN2+IS]=0.0;

// ----------------------------------------------------------------------
//   PREPROCESS FOR MATRIX OPERATIONS
// ----------------------------------------------------------------------

        NUMNON0=0;
        ILN2=0;
        for (II=1;II<=MM;II++) {
          ILN2=ILN2+LN2;
         if (Math.abs(T[ILN2+IS])>ZEROPIV) {
            NUMNON0=NUMNON0+1;
            NON0[NUMNON0]=II;
          }
        }

// ----------------------------------------------------------------------
//   PIVOT ON ELEMENT IR-IS
// ----------------------------------------------------------------------

        for (J=1;J<=NNFULL;J++) {
          if (J!=IS) {
            TRJ=T[IRLN2+J];
            ZZ=TRJ/TIRS;
            ABSZZ=Math.abs(ZZ);
            ABSTRJ=Math.abs(TRJ);
            // Pivot-row entries below tolerance are left unchanged and no elimination is done for
            // them. This avoids spreading rounding noise, and the counters record how often this
            // happens.
            if (ABSTRJ<TOLBOD || (ABSTRJ<TOL1BOD && ABSZZ<TOL0RAT)) {
              if (BUGLOGIC1 && (ABSTRJ<=TOLBOD && ABSTRJ>PZERO)){
                NCOUNT=NCOUNT+1;
              }
              if (ABSZZ<=TOL0RAT && ABSZZ>PZERO) {
                NRATERR=NRATERR+1;
                MINRATERR=Math.max(MINRATERR,ABSZZ);
              }
            }else{
              if (BUGLOGIC1 && ABSTRJ<TOLBODZ) {
                NBODERR=NBODERR+1;
                MINBODERR=Math.min(MINBODERR,ABSTRJ);
              }

// ----------------------------------------------------------------------
//   PREPROCESS FOR MATRIX OPERATIONS
// ----------------------------------------------------------------------

              if ((NUMNON0<(MM-10))) {
                for (K=1;K<=NUMNON0;K++) {
                  II=NON0[K];
                  ILN2=II*LN2;
                  T[ILN2+J]=T[ILN2+J]-(ZZ*T[ILN2+IS]);
                }
              }else{
                ILN2=0;
                for (I1=1;I1<=MM;I1++) {
                  ILN2=ILN2+LN2;
                  T[ILN2+J]=T[ILN2+J]-(ZZ*T[ILN2+IS]);
                }
              }
              T[IRLN2+J]=ZZ;
            }
          }
        }
   
        // A variable entering or leaving again within the same run adds to RISKERR. A high count
        // can trigger a reinversion.
        if (CNGBASIS[IIS]>0) { 
          RISKERR=RISKERR+1;
        }
        if (CNGBASIS[IIR]>0) { 
          RISKERR=RISKERR+1;
        }
        CNGBASIS[IIS]=CNGBASIS[IIS]+1;
        CNGBASIS[IIR]=CNGBASIS[IIR]+1;
        LOCI[IIS]=IR;
        ILIST[IR]=IIS;
        XX=TUB[IIR];

// ----------------------------------------------------------------------
//   MOVE NONBASIC VARIABLE (ENTERING)
// ----------------------------------------------------------------------
        
        if (XX>PZERO3) {
          ILN2=0;
          for (I1=1;I1<=MM;I1++) {
            ILN2=ILN2+LN2;
             T[ILN2+IS]=-T[ILN2+IS]/TIRS;
          }
          T[IRLN2+IS]=1.0/TIRS;
          JLIST[IS]=IIR;
          LOCI[IIR]=-IS;
        }else if (XX<PZERO) {
                     
          if (IS!=NN) {
            ILN2=0;
            for (I1=1;I1<=MM;I1++) {
              ILN2=ILN2+LN2;
              T[ILN2+IS]=T[ILN2+NN];
            }
            
            JA=JLIST[NN];
            LOCI[JA]=-IS;
            JLIST[IS]=JA;
          }
          LOCI[IIR]=0;
          NN--;
        }else{
          ILN2=0;
          for (I1=1;I1<=MM;I1++) {
            ILN2=ILN2+LN2;
            X=T[ILN2+NN];
            T[ILN2+NN]=-T[ILN2+IS]/TIRS;
            T[ILN2+IS]=X;
          }
          T[IRLN2+NN]=1.0/TIRS;
          JA=JLIST[NN];
          JLIST[IS]=JA;
          LOCI[JA]=-IS;
          JLIST[NN]=IIR;
          LOCI[IIR]=-NN;
          NN--;
        }
        IPIV=IPIV+1;
        INCPIV=INCPIV+1;
        
// ------------------------------------------------------------------------
//   REINVERT MATRIX IF ALLOWED AND NECESSARY IF PIVOT LIMITS EXCEEDED
// ------------------------------------------------------------------------
        
        if (LOOP<=LIMREINVERT) {
          X=RISKERR;
          X=(X)/INCPIV;
          // Reinversion is requested when the risky pivots exceed BIGRISK, or exceed MINEXCESS
          // while making up more than MAXFRACERR of at least 11 pivots. For example, 6 risky
          // pivots out of 20 gives 0.3. IMAP must be 0.
          if ((RISKERR>BIGRISK || (RISKERR>MINEXCESS && INCPIV>10 && X>MAXFRACERR))&& IMAP==0) {
            RISKFLAG=1;
            if (BUGLOGIC1) {
            }
            return;            
          }
        }

// ----------------------------------------------------------------------
//   ESTABLISH BUGLOGIC TO CHECK EXACTNESS OF RATIO TEST
// ----------------------------------------------------------------------
        if (PRIMALRULE==0) {
          if (TEST1X0>(T[LN2+1]+TOLRHS) || TEST1X0<(T[LN2+1]-TOLRHS)) {
            TESTCOUNT=TESTCOUNT+1;
          }
        }
        // This runs only when LIMPIV is Integer.MAX_VALUE, so that IPIV wraps to zero instead of
        // overflowing, and NBIG counts the wraps.
        if (IPIV>=LIMPIV && LIMPIV==Integer.MAX_VALUE) {
          IPIV=0;
          NBIG=NBIG+1;
        }
        IR=0;
        IS=0;

// ----------------------------------------------------------------------
//   ENTERING VARIABLE MOVES TO ITS OTHER BOUND WITHOUT A BASIS CHANGE
// ----------------------------------------------------------------------
      }else{
        
        TEST1X0=Math.abs(T[LN2+IS]*MINRATIO)+T[LN2+1];

        // A bound flip negates the column and shifts each right-hand side by the bound times the
        // negated entry, with no pivot. For a bound of 4 and an entry of 2, the right-hand side
        // drops by 8.
        ZUB=TUB[JA];
        KSIGN[JA]=-KSIGN[JA];
        ILN2=0;
        for (I1=1;I1<=MM;I1++) {
          ILN2=ILN2+LN2;
          Z5=-T[ILN2+IS];
          T[ILN2+IS]=Z5;
          T[ILN2+1]=T[ILN2+1]+(ZUB*Z5);
        }      
        if (BUGLOGIC1) {
        }
        if (CNGBASIS[JA]>0) {
          RISKERR=RISKERR+1;
        }
        CNGBASIS[JA]=CNGBASIS[JA]+1;
        IPIV=IPIV+1;
        INCPIV=INCPIV+1;
   
//     REINVERT MATRIX IF ALLOWED AND NECESSARY IF PIVOT LIMITS EXCEEDED
        if (LOOP<=LIMREINVERT) {
          X=RISKERR;
          X=X/INCPIV;
          if ((RISKERR>BIGRISK || (RISKERR>MINEXCESS && INCPIV>10 && X>MAXFRACERR))&& IMAP==0) {
            RISKFLAG=1;
            if (BUGLOGIC1) {
            }
            return;
          }
        }
    
// ----------------------------------------------------------------------
//   ESTABLISH BUGLOGIC TO CHECK EXACTNESS OF RATIO TEST
// ----------------------------------------------------------------------
        if (PRIMALRULE==0) {
          if (TEST1X0>(T[LN2+1]+TOLRHS) || TEST1X0<(T[LN2+1]-TOLRHS)) {
            TESTCOUNT=TESTCOUNT+1;
          }
        }
      }
    }
    IR=0;
    IS=0;
    return;
  }
}
