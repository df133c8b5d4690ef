/*
 * Seeds the search with solutions placed at fixed positions in each variable's range: the
 * midpoint, every lower bound and every upper bound. It adds the quarter points when the problem
 * has requirements. When the problem has constraints and selection mapping is off, it adds up to
 * two lower-bound solutions passed through BinarySolutionMapper. Each candidate gets a
 * SolutionInfo carrying a generator code, the current iteration and the reference set, and is
 * queued unevaluated through addUnevaluatedSolution. When permutation variables exist,
 * PermutationAlgorithms orders them ascending for the low point, reversed for the high point and
 * mixed for midpoints.
 */
package com.pelrevik.optquest;

/** HighMidLow is a seeding generator that establishes high, midpoint, and low values.
 * Where there are requirements or constraints, additional solutions are generated.
 */
class HighMidLow extends SolutionGenerator
{
   HighMidLow(OptQuestDefinition def, double varPrecision)
   {
      super(def,varPrecision);
   }

   protected boolean isValidGenerator()
   {
      // Always true, so the guards at the top of each method below never skip generation.
      return true;
   }

   public void generateSolutions() throws COptQuestException
   {
      if (!isValidGenerator())
         return;

      SolutionInfo info = null;
      
      // midpoint solution
      generateMidPoint(0.50);

      // Min
      generateLow();

      // Max
      generateHigh();
      
      // With requirements, also add the quarter points.
      if (optQuestDef.hasRequirements())
      { 
         generateMidPoint(0.25);
         generateMidPoint(0.75);
      }

      // With constraints, map the lower-bound solution through the binary mapper,
      // once with the binary modification switched on and once with it switched off.
      if (optQuestDef.hasConstraints() && !optQuestDef.useSelectionMapping)
      {
         // The mapper is initialised before any mapping and reused for both solutions; only the
         // first mapSolution call runs with binary modification switched on.
         BinarySolutionMapper bs = new BinarySolutionMapper(optQuestDef,"Binary");
         bs.Init();
         Solution newSol = new Solution(optQuestDef);
         for (COptQuestVariable theVar : varList)
            newSol.setVariableValue(theVar, theVar.GetLowerBound());
         if (modelVariables.hasPermutationVariables())
            PermutationAlgorithms.GenerateInOrder(optQuestDef,newSol);
         
         // Binary modification on
         bs.modifyBinary(true);
         // A mapped solution is queued only when mapSolution reports success; a failed mapping
         // drops it without any other effect.
         if (bs.mapSolution(newSol,null))
         {
            info = new SolutionInfo(4,optQuestDef.currentIteration,refSet.getRefSetSolutions());
            newSol.setSolutionInfo(info);
            if (modelVariables.hasPermutationVariables())
               info.setPermutationAlgorithm(1002);
            addUnevaluatedSolution(newSol);
         }
         bs.modifyBinary(false);
         
         // Fresh lower-bound solution
         newSol = new Solution(optQuestDef);
         for (COptQuestVariable theVar : varList)
            newSol.setVariableValue(theVar, theVar.GetLowerBound());
         if (modelVariables.hasPermutationVariables())
            PermutationAlgorithms.GenerateInOrder(optQuestDef,newSol);
         
         // Binary modification off
         if (bs.mapSolution(newSol,null))
         {
            info = new SolutionInfo(1,optQuestDef.currentIteration,refSet.getRefSetSolutions());
            newSol.setSolutionInfo(info);
            if (modelVariables.hasPermutationVariables())
               info.setPermutationAlgorithm(1002);
            addUnevaluatedSolution(newSol);
         }
      }
   }
   
   /**
    * Uses the same SolutionInfo code (4) and permutation code (1002) as the binary-on mapped
    * solution above.
    */
   void generateLow() throws COptQuestException
   {
      if (!isValidGenerator())
         return;
      
      Solution newSol = new Solution(optQuestDef);

      for (COptQuestVariable theVar : varList)
         newSol.setVariableValue(theVar, theVar.GetLowerBound());

      SolutionInfo info = new SolutionInfo(4,optQuestDef.currentIteration,refSet.getRefSetSolutions());
      newSol.setSolutionInfo(info);
      if (modelVariables.hasPermutationVariables())
      {
         info.setPermutationAlgorithm(1002);
         PermutationAlgorithms.GenerateInOrder(optQuestDef,newSol);
      }
      
      addUnevaluatedSolution(newSol);
   }
   
   /**
    * Mirrors generateLow at the upper bounds, with SolutionInfo code 1 and reversed permutation
    * order. SolutionInfo code 1 is also the one the binary-off mapped solution carries.
    */
   void generateHigh() throws COptQuestException
   {
      if (!isValidGenerator())
         return;

      Solution newSol = new Solution(optQuestDef);

      for (COptQuestVariable theVar : varList)
         newSol.setVariableValue(theVar, theVar.GetUpperBound());

      SolutionInfo info = new SolutionInfo(1,optQuestDef.currentIteration,refSet.getRefSetSolutions());
      newSol.setSolutionInfo(info);
      if (modelVariables.hasPermutationVariables())
      {
         info.setPermutationAlgorithm(1001);
         PermutationAlgorithms.GenerateInReverseOrder(optQuestDef,newSol);
      }
      
      addUnevaluatedSolution(newSol);
   }

   void generateMidPoint(double mid) throws COptQuestException 
   {
      if (!isValidGenerator())
         return;
      
      Solution newSol = new Solution(optQuestDef);

      for (COptQuestVariable theVar : varList)
      {
         // Linear interpolation from the lower bound: for bounds 10 and 30 with mid 0.25 the value
         // is 10 + 20 * 0.25 = 15, and mid 0.5 gives 20.
         double midVal = theVar.GetLowerBound()+(theVar.GetUpperBound()-theVar.GetLowerBound())*mid;
         newSol.setVariableValue(theVar, midVal);
      }
      
      SolutionInfo info = new SolutionInfo(2,optQuestDef.currentIteration,refSet.getRefSetSolutions());
      newSol.setSolutionInfo(info);
      if (modelVariables.hasPermutationVariables())
      {
         info.setPermutationAlgorithm(1003);
         PermutationAlgorithms.generateInMixedOrder(optQuestDef, newSol);
      }
      
      addUnevaluatedSolution(newSol);
   }
}
