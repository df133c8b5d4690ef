package com.pelrevik.optquest;

/** Class BestSolutionTracker maintains the best solution found thus far
during the search. */
class BestSolutionTracker extends SearchBase
{ /*-------------------------------------------------------------
   |
   |  Constructor
   |
   *-------------------------------------------------------------*/
   BestSolutionTracker(ProblemDefinition pd,  double lowest)
   {super(pd, lowest);}  /* BestSolutionTracker(ProblemDefinition, double) */


  /*-------------------------------------------------------------
   |
   |  initialize
   |
   |  Nothing to do for this tracker.
   *-------------------------------------------------------------*/
   @Override
   void initialize() throws COptQuestException
   {}  /* initialize() */


  /*-------------------------------------------------------------
   |
   |  replaceIfBetter
   |
   |  Replace the previous best solution only if the candidate
   |  passes the improvement test.
   *-------------------------------------------------------------*/
   void replaceIfBetter(Evaluation s, GeneratorDescriptions gd) throws
            COptQuestException
   {
      if (isImprovement(s, gd))
         bestSolution = s;
   }  /* replaceIfBetter(Evaluation, GeneratorDescriptions) */


  /*-------------------------------------------------------------
   |
   |  getBestSolution
   |
   |  Return the best found thus far.
   *-------------------------------------------------------------*/
   Evaluation getBestSolution()
   {return bestSolution;}  /* .getBestSolution() */


  /*-------------------------------------------------------------
   |
   |  setBestSolution
   |
   |  Replace the best solution.
   *-------------------------------------------------------------*/
   void setBestSolution(Evaluation s)
   {bestSolution = s;}  /* .setBestSolution() */


   /**
    * This stays null until a candidate passes or setBestSolution is called, so callers must handle
    * null.
    */
   private Evaluation bestSolution = null;  /* instance data */

}  /* class BestSolutionTracker */
