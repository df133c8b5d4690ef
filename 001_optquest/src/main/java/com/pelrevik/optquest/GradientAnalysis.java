/*
 * Builds one new candidate from the best evaluated solution and its nearest neighbour, so the
 * search probes along the direction those two solutions span. generateSolutions checks the
 * gradient flag and how far the run has progressed, then calls gradient. gradient finds the
 * neighbour either in variable space or by objective value and passes the pair to Distance, which
 * adjusts a solution seeded from the best one. It then records both parents in a SolutionInfo and
 * queues the result unevaluated. The elapsed time is added to slot 21 of the shared generatorTime
 * array.
 */
package com.pelrevik.optquest;

/** This class generates solutions by extrapolation (or interpolation). 
 * It looks for two solutions that are close, and extrapolates in the
 * "gradient" direction.
 */
class GradientAnalysis extends SolutionGenerator
{
   GradientAnalysis(OptQuestDefinition def, double varPrecision)
   {
      super(def,varPrecision);
   }

   protected boolean isValidGenerator()
   {
      if (!searchParams.bGRADIENTANALYSIS)
         return false;
      return true;
   }
   
   public void generateSolutions() throws COptQuestException
   {
      if (!isValidGenerator())
         return;

      long timeIn = System.currentTimeMillis();
      
      // Check when to kick in Gradient Analysis
      int numberOfIterations = optQuestDef.numberOfExpectedIterations();
      // The cast truncates: with 1000 expected iterations and a GRADIENT_START of 0.3, the
      // generator stays idle until iteration 300.
      numberOfIterations = (int)(numberOfIterations * searchParams.GRADIENT_START);
      if (optQuestDef.currentIteration < numberOfIterations)
         return;

      if (isDebug)
         DebugTrace.println("\nGradient Analysis ===========================================\n");

      // Get the best solution.
      Solution bestSolution = evaluatedSet.getBestSolution();
      if (bestSolution == null)
         return;

      gradient(bestSolution);

      // Only runs that reach gradient are timed; the early returns above add nothing to the slot.
      optQuestDef.internalStats.generatorTime[21] += System.currentTimeMillis() - timeIn;
   }

   void gradient(Solution bestSolution) throws COptQuestException
   {
      Solution closestSolution =  null;
      // Starting value larger than any distance expected here, so the first candidate found
      // replaces it.
      double minDistance = 1.0e25;

      // closest in variable space
      if (searchParams.GRADIENTTYPE == 2)
      {
         for (Solution other : evaluatedSet.getAllSolutions())
         {
            // Solutions are compared by reference, so a different object with identical values can
            // still be chosen at distance zero.
            if (bestSolution != other)
            {
               // Calc distance
               double distance = 0;
               for (COptQuestVariable theVar : varList)
               {
                  double diff = bestSolution.getVariableValue(theVar) - other.getVariableValue(theVar);
                  // This is the squared Euclidean distance. The square root is skipped because it
                  // does not change which solution is nearest, and the strict < keeps the first of
                  // any tied solutions.
                  distance = distance + diff * diff;
               }
               // Save the closest.
               if (distance < minDistance)
               {
                  minDistance = distance;
                  closestSolution = other;
               }
            }
         }
      }

      // closest objective function.
      if (searchParams.GRADIENTTYPE == 1)
      {
         for (Solution other : evaluatedSet.getAllSolutions())
         {
            if (bestSolution != other)
            {
               // Calc distance
               double distance = Math.abs(bestSolution.getObjectiveValue() - other.getObjectiveValue());
               // Save the closest.
               if (distance < minDistance)
               {
                  minDistance = distance;
                  closestSolution = other;
               }
            }
         }
      }

      // Stays null when GRADIENTTYPE is neither 1 nor 2, or when the set holds no other solution;
      // in both cases nothing is generated.
      if (closestSolution != null)
      {
         Solution newSol = new Solution(optQuestDef, bestSolution);

         // Set the real variables
         Distance dist = new Distance(optQuestDef, closestSolution, bestSolution);
         dist.updateSolution(newSol, searchParams.GRADIENT_INCREMENT);
         if (modelVariables.hasDesignVariables())
            setDesignVariablesBest(newSol);

         SolutionInfo info = new SolutionInfo(21);
         info.addReferenceSolution(bestSolution.getIteration());
         info.addReferenceSolution(closestSolution.getIteration());
         newSol.setSolutionInfo(info);
         setHead(true);
         addUnevaluatedSolution(newSol);
      }
   }
}
