/*
 * Keeps a set of feasible, mutually nondominated solutions across several objectives and steers
 * the search through phases that diversify, focus on one objective, or fill gaps between frontier
 * points. Candidates reach it through addSolution and updateRangesAndPhase, which keep the
 * frontier list, the observed objective bounds and the tie-break tolerance current. assignScore
 * then turns each candidate into one objective value according to the phase held in
 * objectiveIndex. nextPhase advances that index, restarts after a stall limit and queues seed
 * solutions into the engine's memory processor. It reads stallLimit and phaseThreshold, which stay
 * 0 until updateThresholds runs.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class FrontierSearch
{
   FrontierSearch(COptQuestFrontierMultiObjective frontier)
   {
      this.frontier = frontier;
   }

   /**
    * Sets the restart limit to two phases per objective and the per-phase solution window. For
    * example, 1000 default solutions, 2 objectives and a start fraction of 0.1 give 50, which is
    * raised to three times the search status if that is larger and never left below 1.
    */
   void updateThresholds(CommonUtils engine)
   {
      stallLimit = 2 * frontier.GetObjectiveCount();

      phaseThreshold = (int) (engine.getDefaultSolutionCount() / frontier.GetObjectiveCount() * engine.parameters.MULTI_PERCENTSTART);

      phaseThreshold = Math.max(phaseThreshold, 3 * engine.getSearchStatus());

      if (phaseThreshold <= 0) phaseThreshold = 1;
   }

   /**
    * Writes one score into the engine's objective slot, chosen by phase: a negative index scores
    * how far the solution trails the frontier, an index below the objective count scores that
    * objective, and any larger index scores the gap metrics.
    */
   void assignScore(CommonUtils engine, Solution solution)
         throws COptQuestException
   {
      double score = 0;

      if (getObjectiveIndex() < 0)
      {
         score = computeDiversity(engine, solution);
      }
      else if (getObjectiveIndex() < frontier.GetObjectiveCount())
      {
         // The focused objective counts fully and the others only by tolerance, as a tie-break;
         // objectives whose direction differs from the frontier's are subtracted so all terms
         // point one way. For example, focus 0, tolerance 1e-6 and values 10 and 200 in the
         // frontier's direction give 10.0002.
         for (int index = 0; index < frontier.GetObjectiveCount(); index++)
         {
            COptQuestSingleObjective obj = frontier.GetObjectiveAt(index);
            if (frontier.IsMinimize() != obj.IsMinimize())
            {
               if (getObjectiveIndex() == index)
                  score -= solution.getObjectiveValueOf(obj);
               else
                  score -= tolerance * solution.getObjectiveValueOf(obj);
            }
            else
            {
               if (getObjectiveIndex() == index)
                  score += solution.getObjectiveValueOf(obj);
               else
                  score += tolerance * solution.getObjectiveValueOf(obj);
            }
         }

         // This call only records a raw-value snapshot on the solution; its return value is not
         // used here.
         computeSimpleScore(engine, solution);
      }
      else
      {
         SearchMetrics metrics = computeScore(engine, solution);

         // Only mean and worst contribute, since the other coefficients are zero. For example,
         // mean 0.425, worst 0.5 and a weight sum of 1.0 give 0.425 + 100 × 0.5 = 50.425.
         double meanCoeff = 1.0;
         double worstCoeff = 100.0*metrics.sumWeights();
         double totalCoeff = 0.0; 
         double bestCoeff = 0.0;
         double varianceCoeff = 0.0;

         score += meanCoeff * metrics.mean;
         score += worstCoeff * metrics.worst;
         score += totalCoeff * metrics.total;
         score += bestCoeff * metrics.best;
         score += varianceCoeff * metrics.variance;
      }

      solution.setObjectiveValue(engine.getObjective(), score);
   }

   /**
    * Builds a new list, so adding to or removing from the result does not change the frontier
    * list.
    */
   ArrayList<COptQuestSolution> getSolutions()
   {
      return toSolutionList(solutions);
   }

   /**
    * Membership is decided by tie-break rank, not by reference, so a different object with the
    * same rank counts as present.
    */
   boolean containsSolution(Solution candidate) {
      for (Solution member : solutions)
      {
         if (member.getTieBreakRank() == candidate.getTieBreakRank())
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Switches to the diversify phase, starts that phase at the engine's current best rank and
    * re-enables search.
    */
   void resetFocus(CommonUtils engine) {
      setObjectiveFocus(FOCUS_DIVERSIFY, engine.bestRank);
   }

   private int getObjectiveIndex() { return objectiveIndex; }

   /**
    * Sorts the frontier list itself in place, so later index-based reads see this order, with the
    * worst value on that objective first.
    */
   ArrayList<COptQuestSolution> getSolutionsSortedBy(COptQuestSingleObjective objective)
   {
      Collections.sort(solutions, new ObjectiveComparator(objective));
      return toSolutionList(solutions);
   }

   /**
    * Empties only the memory processor's queue; the frontier list is kept as it is.
    */
   void clearSolutions(CommonUtils engine)
   {
      engine.getMemoryProcessor().resetQueue();
   }
   
   /**
    * The bounds exist only after the first updateRangesAndPhase call, and the getters read the
    * arrays directly, so callers check this first.
    */
   boolean hasRanges() { return minValues != null; }

   /**
    * An index past the tracked objectives returns -1 instead of failing.
    */
   double getMinValue(int index) { 
      if (index < minValues.length) {
         return minValues[index]; 
      } else {
         return -1;
      }
   }

   double getMaxValue(int index) { 
      if (index < maxValues.length) {
         return maxValues[index]; 
      } else {
         return -1;
      }
   }

   double getRange(int index) { return (getMaxValue(index) - getMinValue(index)); }

   /**
    * The sampler is created in optimizeObjective, which nextPhase runs whenever it enters a gap
    * phase, so this call works only after that.
    */
   double sampleValue(int index) throws COptQuestException {
      return sampler.weightedValue(index);
   }

   /**
    * The bounds start at +infinity and -infinity so the first candidate sets both. A widened bound
    * may shrink the tolerance, and only then are cached objective values recomputed, because
    * assignScore's single-objective scores depend on it.
    */
   void updateRangesAndPhase(CommonUtils engine, Solution candidate) throws COptQuestException {
      if (minValues == null) {
         minValues = initBounds(frontier, true);
         maxValues = initBounds(frontier, false);
      }
      if (updateBounds(frontier, minValues, maxValues, candidate)) {
         if (updateTolerance(minValues, maxValues)) {
            engine.getSolutionCache().updateObjectives();   
         }
      }
   }

   boolean isSearchEnabled() { return searchEnabled; }

   /**
    * Both tests must pass, so search stops once best rank reaches phaseStart plus threshold times
    * the larger of 1 and MULTI_MAXPERPHASE. For example, start 100, threshold 50 and factor 3
    * disable search at rank 250.
    */
   void maybeDisableSearch(CommonUtils engine) {
      if (engine.bestRank >= (getPhaseStart() + phaseThreshold) && engine.bestRank >= (getPhaseStart() + phaseThreshold * engine.parameters.MULTI_MAXPERPHASE))
      {
         setSearchEnabled(false);
      }
   }

   /**
    * Returns true when sol is already on the frontier or no member strictly dominates it. If a
    * member does, it returns false and writes the closest such member's values into frontierPoint,
    * which must already hold one entry per objective. An infeasible sol returns false and leaves
    * frontierPoint untouched.
    */
   boolean findNearestFrontierPoint(Solution sol, ArrayList<Double> frontierPoint) throws COptQuestException
   {
      // The per-objective spans of frontier members are cached until addSolution clears
      // rangesComputed.
      if (!rangesComputed)
      {
         objectiveRanges = new ArrayList<Double[]>();

         for (int i=0; i<frontier.GetObjectiveCount(); i++)
         {
            Double[] range =  {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
            objectiveRanges.add(range);
         }

         for (int idx=0; idx<solutions.size(); idx++)
         {
            Solution current = solutions.get(idx);

            if (current.getTieBreakRank() == sol.getTieBreakRank()) // already in list
            {
               return true;
            }

            for (int i=0; i<frontier.GetObjectiveCount(); i++)
            {
               double vCur = current.getObjectiveValueOf(frontier.GetObjectiveAt(i));
               if (vCur < objectiveRanges.get(i)[0])
                  objectiveRanges.get(i)[0] = vCur;

               if (vCur > objectiveRanges.get(i)[1])
                  objectiveRanges.get(i)[1] = vCur;
            }
         }

         rangesComputed = true;
      }

      if (sol.isFeasible())
      {
         boolean frontierPointFound = true;
         double leastDist = Double.POSITIVE_INFINITY;

         for (int idx=0; idx<solutions.size(); idx++)
         {
            Solution current = solutions.get(idx);

            if (current.getTieBreakRank() == sol.getTieBreakRank()) // already in list
            {
               return true;
            }

            // isDominated stays true while current is no worse than sol in every objective
            // checked; strictlyDominates records that current is better in at least one.
            boolean isDominated = true;
            boolean strictlyDominates = false;

            for (int i=0; i<frontier.GetObjectiveCount(); i++)
            {
               COptQuestSingleObjective curObj = frontier.GetObjectiveAt(i);
               double vCur = sol.getObjectiveValueOf(curObj);
               double vOther = current.getObjectiveValueOf(curObj);

               if ((curObj.IsMinimize() && vOther > vCur)
                     || (curObj.IsMaximize() && vOther < vCur))
               {
                  isDominated = false;
                  break;
               }
               else if ((curObj.IsMinimize() && vOther < vCur)
                     || (curObj.IsMaximize() && vOther > vCur))
               {
                  strictlyDominates = true;
               }
            }

            // For example, with minimize spans 10 and 4, sol (7, 3) and member (5, 2), the
            // distance is 2/10 + 1/4 = 0.45. Zero spans are skipped to avoid dividing by zero.
            if (isDominated && strictlyDominates)
            {
               frontierPointFound = false;

               double curDist = 0;

               // range-normalized distance of sol from this frontier point
               for (int i=0; i<frontier.GetObjectiveCount(); i++)
               {
                  COptQuestSingleObjective curObj = frontier.GetObjectiveAt(i);
                  double vCur = sol.getObjectiveValueOf(curObj);
                  double vOther = current.getObjectiveValueOf(curObj);
                  double curRange = objectiveRanges.get(i)[1] - objectiveRanges.get(i)[0];

                  if (curRange != 0) {
                     if (curObj.IsMinimize())
                        curDist += (vCur - vOther) / curRange;
                     else
                        curDist += (vOther - vCur) / curRange;
                  }
               }

               // The strict comparison keeps the first member found among equally close
               // dominators.
               if (curDist < leastDist) 
               {
                  for (int i=0; i<frontier.GetObjectiveCount(); i++)
                  {
                     COptQuestSingleObjective curObj = frontier.GetObjectiveAt(i);
                     frontierPoint.set(i, current.getObjectiveValueOf(curObj));
                  }

                  leastDist = curDist;
               }
            }
         }

         return frontierPointFound;

      } // end if feasible

      return false;
   }

   private static ArrayList<COptQuestSolution> toSolutionList(ArrayList<Solution> list)
   {
      ArrayList<COptQuestSolution> result = new ArrayList<COptQuestSolution>();
      for (int i = 0; i < list.size(); ++i)
      {
         result.add(new COptQuestSolution(list.get(i)));
      }

      return result;
   }

   /**
    * Widens each objective's bounds to include the candidate and reports whether any bound moved.
    */
   private static boolean updateBounds(COptQuestMultiObjective moo, double[] minVals, double[] maxVals, Solution candidate) throws COptQuestException
   {
      boolean rangeChanged = false;

      for (int index = 0; index < moo.GetObjectiveCount(); index++)
      {
         double val = candidate.getObjectiveValueOf(moo.GetObjectiveAt(index));
         if (val > maxVals[index])
         {
            maxVals[index] = val;
            rangeChanged = true;
         }

         if (val < minVals[index])
         {
            minVals[index] = val;
            rangeChanged = true;
         }
      }
      return rangeChanged;
   }

   private int getPhaseStart() { return phaseStart; }

   /**
    * This is a raw comparator. If reading a value throws, the trace is printed and any value not
    * yet read stays 0 for the comparison.
    */
   private static class ObjectiveComparator implements Comparator
   {
      COptQuestSingleObjective objective;

      ObjectiveComparator(COptQuestSingleObjective obj)
      {
         objective = obj;
      }

      public int compareByObjective(Solution sol1, Solution sol2)
      {
         double val1 = 0, val2 = 0;
         try {
            val1 = sol1.getObjectiveValueOf(objective);
            val2 = sol2.getObjectiveValueOf(objective);
         } catch (COptQuestException e) {
            e.printStackTrace();
         }

         // Minimize objectives sort descending and maximize objectives sort ascending, so in both
         // cases the worst value comes first. For example, minimize values 3, 8 and 5 sort to 8,
         // 5, 3.
         if (objective.IsMinimize())
            return -Double.compare(val1, val2);
         else
            return Double.compare(val1, val2);
      }

      @Override
      public int compare(Object o1, Object o2)
      {
         return compareByObjective((Solution)o1, (Solution)o2);
      }

   }

   /**
    * Minimums start at +infinity and maximums at -infinity, so the first real value replaces each.
    */
   private static double[] initBounds(COptQuestMultiObjective moo, boolean min)
   {
      double[] bounds = new double[moo.GetObjectiveCount()];
      for (int idx = 0; idx < moo.GetObjectiveCount(); idx++)
      {
         if (min)
            bounds[idx] = Double.POSITIVE_INFINITY;
         else
            bounds[idx] = Double.NEGATIVE_INFINITY;
      }
      return bounds;
   }

   /**
    * Orders the frontier by the chosen objective, lets the gap sampler generate for it, and then
    * replaces the memory queue with the sampler's solutions. The sampler is built once and reused
    * in later phases.
    */
   private void optimizeObjective(CommonUtils engine, int objectiveIndex) throws COptQuestException
   {
      COptQuestSingleObjective objective = frontier.GetObjectiveAt(objectiveIndex);
      Collections.sort(solutions, new ObjectiveComparator(objective));

      if (sampler == null)
         sampler = new MultiObjectiveGapGenerator(this, engine, frontier);
      sampler.generate(objectiveIndex);

      addFrontier(engine);
   }

   /**
    * Clears the queue and refreshes the cache before seeding, so the queue holds only incumbents 1
    * through solutionCount; position 0 is not requested.
    */
   private void addTopSolutions(CommonUtils engine, int solutionCount) throws COptQuestException
   {
      SearchTechnique memProc = engine.getMemoryProcessor();
      memProc.resetQueue();
      engine.getSolutionCache().refresh();

      for (int idx = 1; idx < solutionCount+1; idx++)
      {
         memProc.enqueueSolution(memProc.getIncumbentTracker().get(idx));
      }
   }

   private void addFrontier(CommonUtils engine) throws COptQuestException
   {
      SearchTechnique memProc = engine.getMemoryProcessor();
      memProc.resetQueue();
      engine.getSolutionCache().refresh();

      for (Solution sol : sampler.getSolutions())
         memProc.enqueueSolution(sol);
   }

   /**
    * Phases 0 to n-1 focus on single objectives, and indexes n and above are gap phases that cycle
    * the sort objective through nextIndex % n. With 2 objectives the sequence is 0, 1, 2 (gap on
    * 0), 3 (gap on 1), and so on until a restart.
    */
   void nextPhase(CommonUtils engine, int solutionCount) throws COptQuestException
   {
      iterations++;
      int nextIndex = getObjectiveIndex() + 1;

      // after too many phases, restart from the first objective
      if (iterations > stallLimit + restartCount)
      {
         // Each restart allows one more phase before the next. With stallLimit 4, the first
         // restart comes on the fifth call and the second after six more.
         nextIndex = 0;
         iterations = 0;
         restartCount++;
         engine.getMemoryProcessor().incrementCycle();
      }

      // Precision is reset and then reduced once per restart, so it drops one step further after
      // every restart.
      resetRestarts(engine);

      if (engine.parameters.bMULTI_ALWAYS_DO_GAP)
         nextIndex = frontier.GetObjectiveCount();

      // with fewer than two frontier points, stay with a single objective
      if (nextIndex >= frontier.GetObjectiveCount() && solutions.size() < 2)
         nextIndex = iterations % frontier.GetObjectiveCount();

      // Marks the phase start at the current best rank and re-enables search before the seeds are
      // queued.
      setObjectiveFocus(nextIndex, engine.bestRank);

      // The frontier's direction follows the focused objective, because assignScore compares each
      // objective's direction against it.
      if (nextIndex < frontier.GetObjectiveCount())
      {
         if (frontier.GetObjectiveAt(nextIndex).IsMaximize())
            frontier.SetMaximize();
         else
            frontier.SetMinimize();

         addTopSolutions(engine, solutionCount);
      }
      else
      {
         // Gap scores are treated as maximized.
         frontier.SetMaximize();
         optimizeObjective(engine, nextIndex % frontier.GetObjectiveCount());
      }
   }

   /**
    * Stores the raw objective values with zero weights as the candidate's snapshot; bestIndex
    * holds the phase index and worstIndex the frontier size.
    */
   SearchMetrics computeSimpleScore(CommonUtils engine, Solution candidate) throws COptQuestException
   {
      SearchMetrics metrics = new SearchMetrics(frontier.GetObjectiveCount());

      metrics.bestIndex = getObjectiveIndex();
      metrics.worstIndex = solutions.size();

      for (int index = 0; index < frontier.GetObjectiveCount(); ++index)
      {
         COptQuestSingleObjective obj = frontier.GetObjectiveAt(index);
         metrics.values[index] = candidate.getObjectiveValueOf(obj);

         metrics.weights[index] = 0.0;
      }

      candidate.setSnapshot(metrics);

      return metrics;
   }

   ArrayList<Solution> getSolutionList() { return solutions; }

   private void resetRestarts(CommonUtils engine) {
      SearchTechnique memProc = engine.getMemoryProcessor();
      memProc.resetPrecision();
      for (int i=0; i<restartCount; i++)
         memProc.reducePrecision();

   }

   /**
    * Keeps the list nondominated. Infeasible candidates and candidates strictly dominated by a
    * member are dropped, members the candidate strictly dominates are removed, and the candidate
    * is appended. A candidate equal to a member in every objective dominates nothing and is added
    * alongside it.
    */
   void addSolution(Solution candidate) throws COptQuestException
   {
      if (!candidate.isFeasible()) // don't bother with infeasible solutions
         return;

      // other solutions dominate, so don't bother adding
      for (int idx=0; idx<solutions.size(); idx++)
      {
         Solution current = solutions.get(idx);

         boolean isDominated = true;
         boolean strictlyDominates = false;

         for (int i=0; i<frontier.GetObjectiveCount(); i++)
         {
            COptQuestSingleObjective curObj = frontier.GetObjectiveAt(i);
            double vCur = candidate.getObjectiveValueOf(curObj);
            double vOther = current.getObjectiveValueOf(curObj);

            if ((curObj.IsMinimize() && vOther > vCur)
                  || (curObj.IsMaximize() && vOther < vCur))
            {
               isDominated = false;
               break;
            }
            else if ((curObj.IsMinimize() && vOther < vCur)
                  || (curObj.IsMaximize() && vOther > vCur))
            {
               strictlyDominates = true;
            }
         }

         if (isDominated && strictlyDominates)
            return;
      }

      // new solution dominates, so remove others
      for (int idx=solutions.size()-1; idx>=0; idx--)
      {
         // Walking backwards lets remove(idx) run without skipping the element that shifts into
         // the freed slot.
         Solution current = solutions.get(idx);

         boolean isDominated = true;
         boolean strictlyDominates = false;

         for (int i=0; i<frontier.GetObjectiveCount(); i++)
         {
            COptQuestSingleObjective curObj = frontier.GetObjectiveAt(i);
            double vCur = candidate.getObjectiveValueOf(curObj);
            double vOther = current.getObjectiveValueOf(curObj);

            if ((curObj.IsMinimize() && vCur > vOther)
                  || (curObj.IsMaximize() && vCur < vOther))
            {
               isDominated = false;
               break;
            }
            else if ((curObj.IsMinimize() && vCur < vOther)
                  || (curObj.IsMaximize() && vCur > vOther))
            {
               strictlyDominates = true;
            }
         }

         if (isDominated && strictlyDominates)
            solutions.remove(idx);
      }

      solutions.add(candidate);
      // Frontier membership has changed, so findNearestFrontierPoint must recompute the cached
      // spans.
      rangesComputed = false;         
   }

   /**
    * Every focus change re-enables search; maybeDisableSearch is the only place that turns it off.
    */
   private void setObjectiveFocus(int engineMode, int adjustedSolNum)
   {
      objectiveIndex = engineMode;

      phaseStart = adjustedSolNum;

      setSearchEnabled(true);
   }


   private void setSearchEnabled(boolean flag)
   {
      searchEnabled = flag;
   }

   /**
    * Without bounds yet, it returns the metrics as constructed. Otherwise each objective gets a
    * sampled weight and a normalized value, and for minimize objectives both are flipped to 1 - x
    * so that larger is better.
    */
   private SearchMetrics computeScore(CommonUtils engine, Solution candidate) throws COptQuestException
   {
      SearchMetrics metrics = new SearchMetrics(frontier.GetObjectiveCount());

      metrics.bestIndex = getObjectiveIndex();
      metrics.worstIndex = solutions.size();

      if (!hasRanges())
      {
         return metrics;
      }

      metrics.worst = Double.POSITIVE_INFINITY;

      for (int index = 0; index < frontier.GetObjectiveCount(); ++index)
      {
         COptQuestSingleObjective obj = frontier.GetObjectiveAt(index);

         metrics.weights[index] = sampleValue(index);

         double normVal = RatioCalculator.normalize(candidate.getObjectiveValueOf(obj), getMinValue(index), getMaxValue(index));

         if (obj.IsMinimize())
         {
            normVal = 1 - normVal;
            metrics.weights[index] = 1 - metrics.weights[index];
         }

         metrics.values[index] = normVal;

         // mean is the weighted sum, and worst is the smallest value-to-weight ratio over nonzero
         // weights; worst stays +infinity if every weight is zero.
         metrics.mean += metrics.weights[index] * metrics.values[index];

         if (metrics.weights[index] != 0.0)
         {
            metrics.worst = Math.min(metrics.worst, metrics.values[index] / metrics.weights[index]);
         }
      }

      // For example, weights 0.3 and 0.7 with values 0.6 and 0.35 give mean 0.425, worst min(2,
      // 0.5) = 0.5, and total (0.6 - 0.15) + (0.35 - 0.35) = 0.45.
      for (int index = 0; index < frontier.GetObjectiveCount(); ++index)
      {
         metrics.total += (metrics.values[index] - metrics.worst * metrics.weights[index]); 
         metrics.best += metrics.weights[index] * (metrics.values[index] - metrics.worst * metrics.weights[index]);
      }

      metrics.variance = computeDiversity(engine, candidate);

      candidate.setSnapshot(metrics);

      return metrics;
   }

   /**
    * Returns zero for a solution that no member strictly dominates. Otherwise it returns the
    * span-normalized amount by which sol trails the nearest dominating member, summed over
    * objectives. frontierPoint is pre-filled with one infinity per objective because
    * findNearestFrontierPoint writes into it by index.
    */
   private double computeDiversity(CommonUtils engine, Solution sol) throws COptQuestException
   {
      double diversityScore = 0.0;

      ArrayList<Double> frontierPoint = new ArrayList<Double>();

      Double bestVal;
      if (frontier.IsMinimize())
         bestVal = Double.POSITIVE_INFINITY;
      else
         bestVal = Double.NEGATIVE_INFINITY;

      for (int i=0; i<frontier.GetObjectiveCount(); i++)
         frontierPoint.add(bestVal);

      if (!findNearestFrontierPoint(sol, frontierPoint))
      {
         diversityScore = 0.0;
         for (int i=0; i<frontier.GetObjectiveCount(); i++)
         {
            COptQuestSingleObjective curObj = frontier.GetObjectiveAt(i);
            double vCur = sol.getObjectiveValueOf(curObj);
            double curRange = objectiveRanges.get(i)[1] - objectiveRanges.get(i)[0];

            if (curRange != 0) {
               if (curObj.IsMinimize())
                  diversityScore += (vCur - frontierPoint.get(i))/curRange;
               else
                  diversityScore += (frontierPoint.get(i) - vCur)/curRange;
            }
         }
      }

      return diversityScore;
   }

   /**
    * Scales the tie-break tolerance to the product of the objective spans, each floored at 1. For
    * example, spans 50 and 20 give 1000 and so 10^-(3+3) = 1e-6. The tolerance only ever
    * decreases, and the method returns true when it did.
    */
   private boolean updateTolerance(double[] minValues, double[] maxValues) {
      double tolScale = 1.0;
      for (int index = 0; index < frontier.GetObjectiveCount(); index++)
      {
         tolScale *= Math.max(maxValues[index] - minValues[index], 1); 
      }
      double newTol = Math.pow(10, -Math.ceil(Math.log10((double) tolScale)) - 3); 
      if (newTol < tolerance) {
         tolerance = newTol;
         return true;
      }
      return false;
   }

   /**
    * Current nondominated feasible solutions, maintained by addSolution.
    */
   private ArrayList<Solution> solutions = new ArrayList<Solution>();

   private MultiObjectiveGapGenerator sampler;

   private COptQuestFrontierMultiObjective frontier;

   /**
    * Phases since the last restart.
    */
   private int iterations = 0;
   /**
    * -1 diversifies, 0 to n-1 focuses on one objective, and n and above run gap phases.
    */
   private int objectiveIndex = 0;
   /**
    * Engine best rank when the current phase began.
    */
   private int phaseStart = -1;
   private boolean searchEnabled = true;

   private static final int FOCUS_DIVERSIFY = -1;

   private int phaseThreshold = 0;
   private int stallLimit = 0;
   private int restartCount = 0;
   /**
    * Whether objectiveRanges reflects the current frontier list.
    */
   private boolean rangesComputed = false;

   // gap maintenance
   private double[] minValues;
   /**
    * minValues and maxValues cover every candidate passed to updateRangesAndPhase, not only
    * frontier members, and both stay null until its first call.
    */
   private double[] maxValues;
   /**
    * Per-objective min and max over frontier members only, used to normalize distances.
    */
   private ArrayList<Double[]> objectiveRanges = new ArrayList<Double[]>();

   /**
    * Weight on non-focused objectives in single-objective scoring; it starts at 1e-6 and only
    * shrinks.
    */
   private double tolerance = 1e-6;

   /**
    * Number of recordPhase calls per objective index, printed by printPhases.
    */
   private Attributes<Integer, Integer> phaseCounts = new AttributeMap<Integer, Integer>();

   void recordPhase()
   {
      if (phaseCounts.get(objectiveIndex) == null)
         phaseCounts.put(objectiveIndex, 1);
      else
         phaseCounts.put(objectiveIndex, phaseCounts.get(objectiveIndex) + 1);
   }

   void printPhases()
   {
      for (Integer phase : phaseCounts.keySet())
         System.out.println("Phase " + phase + ": " + phaseCounts.get(phase));
   }
}
