/*
 * Generates one gradient-style move per call. Once enough solutions exist, it takes the first
 * incumbent and finds the nearest other incumbent by objective or variable distance. It then
 * shifts a copy of the first along the difference between them and offers the result for
 * acceptance in replace mode.
 */
package com.pelrevik.optquest;

class GradientStep extends SolutionGenerator
{
   GradientStep(CommonUtils engine, double precision) {
      super(engine, precision);
   }

   @Override
   protected boolean hasMoreCandidates() {

      // Returning false here makes generate do nothing whenever gradient analysis is off.
      if (!parameters.bGRADIENTANALYSIS) return false;

      return true;
   }


   @Override
   public void generate() throws COptQuestException {
      
      if (!hasMoreCandidates()) return;

      long tickCounts = System.currentTimeMillis();
      
      // Waits until the best rank reaches a fraction of the default solution count; for example,
      // 1000 and 0.25 give 250. The early returns skip the timer update below.
      int numIterations = (int) ((context.getDefaultSolutionCount() * parameters.GRADIENT_START));
      
      if (context.bestRank < numIterations) return;

      if (exhausted) {
         SolutionPrinter.logText("\nGradient Analysis ===========================================\n");
      }
      
      Solution solutionFrom = incumbentTracker.getFirst();

      if (solutionFrom == null) {
         return;
      }

      countRejection(solutionFrom);

      // timer slot 21 accumulates gradient analysis time
      context.timer.elapsedTimes[21] += 
            (System.currentTimeMillis() - tickCounts);
   }

   /**
    * distanceType 1 compares objective values and 2 sums squared variable differences; any other
    * value finds no target, so nothing happens. Ties keep the first incumbent found, and the
    * source is skipped by reference.
    */
   void countRejection(Solution solutionFrom) throws COptQuestException {

      Solution solutionTo = null;
      double dist, minDist = 1e+25;

      if (parameters.distanceType == 1) {
         for (Solution s : incumbentTracker.getAll()) {
            if (solutionFrom == s) continue;
            dist = Math.abs(solutionFrom.getObjectiveValue() - s.getObjectiveValue()); 
            if (dist < minDist) {
               solutionTo = s;
               minDist = dist;
            }
         }
      }

      if (parameters.distanceType == 2) {

         for (Solution s : incumbentTracker.getAll()) {

            if (solutionFrom == s) continue;

            dist = 0;
            double vi = 0; 

            double xf, xt;
            for (COptQuestVariable var : variables) { 

               if (var instanceof COptQuestTupleVariable) {
                  COptQuestTupleVariable xTuple = (COptQuestTupleVariable) var; 

                  double[] tf = xTuple.getTupleValue(solutionFrom.getValue(xTuple));
                  double[] tt = xTuple.getTupleValue(s.getValue(xTuple));
                  vi = xTuple.getTupleDistance(tf, tt);
               } else {
                  xf = solutionFrom.getValue(var); 
                  xt = s.getValue(var);
                  vi = xf - xt;
               }
               // The distance stays squared, so differences 3 and 4 give 25; picking the minimum
               // needs no square root.
               dist += vi*vi;
            }

            if (dist < minDist) {
               solutionTo = s;
               minDist = dist;
            }
         }
      }

      if (solutionTo != null) {
         Solution solutionMove = new Solution(context, solutionFrom);

         Distance gmr = new Distance(context, solutionTo, solutionFrom);
         gmr.updateSolution(solutionMove, parameters.GRADIENT_INCREMENT);

         if (variableSet.hasDesignVariables()) applyDesignValues(solutionMove);

         // Tags the move with source 21 and the tie-break ranks of both parents, then accepts it
         // in replace mode.
         SearchMove sourceInfo = new SearchMove(21);
         sourceInfo.addTrail(solutionFrom.getTieBreakRank());
         sourceInfo.addTrail(solutionTo.getTieBreakRank());
         solutionMove.setTag(sourceInfo);

         setReplaceMode(true);
         tryAccept(solutionMove);
      }
   }

}
