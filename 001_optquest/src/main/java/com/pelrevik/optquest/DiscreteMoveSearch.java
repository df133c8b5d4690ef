/*
 * Generates neighbours of the first incumbent by changing one variable at a time. Each neighbour
 * goes through tryMove to tryAccept, tagged as move type 28 with the parent's tie-break rank in
 * its trail. Binary problems get single 0/1 flips. Otherwise, design variables jump to other
 * integer values within their bounds and discrete variables step up and down by their step size.
 * When the problem has constraints, a variable is named and the selection heuristic is off, each
 * neighbour is repaired until fully feasible, or dropped once a try limit is reached.
 */
package com.pelrevik.optquest;

/** Handles the discrete move problem */
class DiscreteMoveSearch extends SolutionGenerator
{
  DiscreteMoveSearch(CommonUtils problem, double r)
  {
    super(problem, r);
  }

  @Override
  protected boolean hasMoreCandidates()
  {
    // Yields candidates only when discrete moves are on, the problem is all zero-one and binary
    // improvement is enabled; every other case produces nothing.
    if (!parameters.bDISCRETEMOVE)
      return false;
    if (context.allZeroOne && parameters.bBINARYIMPROVEMENTALGORITHMS)
      return true;
    return false;
  }
  
  @Override
  public void generate() throws COptQuestException
  {
    if (!hasMoreCandidates())
      return;

    // Only the first tracked incumbent serves as the base; with none, nothing is generated.
    Solution mQuest = incumbentTracker.getFirst();
    if (mQuest == null)
      return;

    setReplaceMode(true);
    countRejection(mQuest);
  }

	void countRejection(Solution current) throws COptQuestException 
  {
    if (context.selectionHeuristic || (context.allZeroOne && parameters.bBINARYIMPROVEMENTALGORITHMS)) 
      storeInRepository(current);
    else
      applyDiscreteMoves(current);
	}

  private void storeInRepository(Solution s1)  throws COptQuestException 
  {
    PermutationGenerator pg = new PermutationGenerator(23156 * context.bestRank);
    for (int iii = 0; iii < parameters.DISCRETEMOVE_NUMBER; iii++) 
    {
      Solution s2 = new Solution(context,s1);

      int n;
      pg.initialize(0, variables.size()-1);
      // flip one randomly chosen binary variable
      if ((n = pg.nextRaw()) >= 0) 
      {
        COptQuestVariable var = (COptQuestVariable) variables.get(n);
        double value = s2.getValue(var);
        // Both tests read the value saved before the change, so a 0 turned into 1 is not flipped
        // back by the second test; a value near neither 0 nor 1 stays as it is.
        if (CommonUtils.isNearlyEqual(value,  (double) 0.0)) 
          s2.setValue(var, (double) 1.0);
        if (CommonUtils.isNearlyEqual(value, (double) 1.0)) 
          s2.setValue(var, (double) 0.0);
      }
      // A null variable makes tryMove skip the constraint repair and offer the neighbour directly.
      tryMove(s1,s2,null);
    }

  }

	private void applyDiscreteMoves(Solution s1) throws COptQuestException {
		PermutationGenerator pg1 = new PermutationGenerator(23156 * context.bestRank);
		pg1.initialize(0, variables.size()-1);
		// iii counts only moves made on design or discrete variables, so other types do not use up
		// the quota; the loop also ends once pg1 returns a negative index.
		for (int iii = 0; iii < parameters.DISCRETEMOVE_NUMBER;) 
		{
			Solution s2 = new Solution(context,s1);
			Solution s3 = new Solution(context,s1);

			int n = pg1.nextRaw();
			if (n < 0) {
				break;
			}
			COptQuestVariable var = (COptQuestVariable) variables.get(n);
			
			if (var instanceof COptQuestDesignVariable) 
			{
              // pick a random integer value different from the current one
              double value = s1.getValue(var);
              PermutationGenerator pg2 = new PermutationGenerator(25346 * context.bestRank);
              pg2.initialize((int)var.GetLowerBound(),(int)var.GetUpperBound());
              // Takes the first drawn integer in the bounds that differs from the current value;
              // if none does, s2 keeps the base value.
              while ((n=pg2.nextRaw()) >= var.GetLowerBound()) {
                if (!CommonUtils.isNearlyEqual(value, n)) {
                  s2.setValue(var,n);
                  break;
                }
              }
              // and a second one from another random order
              value = s1.getValue(var);
              pg2 = new PermutationGenerator(25226 * context.bestRank);
              pg2.initialize((int)var.GetLowerBound(),(int)var.GetUpperBound());
              while ((n=pg2.nextRaw()) >= var.GetLowerBound()) {
                if (!CommonUtils.isNearlyEqual(value, n)) {
                  s3.setValue(var,n);
                  break;
                }
              }
			  tryMove(s1,s2,var);
			  tryMove(s1,s3,var);

			  // Counted here because continue skips the shared increment at the end of the loop.
			  iii++;
			  continue;
			} 
			else if (var instanceof COptQuestDiscreteVariable) 
			{
				double value = s1.getValue(var);
				// The two neighbours lie one step either side: value 5 with step 2 gives 7 and 3.
				s2.setValue(var, value + var.GetStepSize());
				s3.setValue(var, value - var.GetStepSize());

			  tryMove(s1,s2,var);
			  tryMove(s1,s3,var);
			  	
			} 
			else
				continue;

			iii++;
		}

	}

  private void tryMove(Solution s1, Solution s2, COptQuestVariable var) throws COptQuestException {
    if (var != null && context.hasConstraints() && !context.selectionHeuristic) 
    {
      // repair until feasible; give up if the repair fails or takes too long
      int numTries = 1;
      do 
      {
        if (s2.isFullyFeasible()) 
        {
          SearchMove move = new SearchMove(28);
          move.addTrail(s1.getTieBreakRank());
          s2.setTag(move);
          tryAccept(s2);
          return;
        }
        numTries++;
        // Tries are capped at 100 per variable, e.g. 500 for five variables, after which the
        // neighbour is dropped without being offered; the loop also stops once repairConstraints
        // returns false.
        if (numTries > 100 * context.getVariableCount()) 
        {
          return;
        }
      } while (repairConstraints(s2, numTries, var));
    }
    else
    {
      SearchMove move = new SearchMove(28);
      move.addTrail(s1.getTieBreakRank());
      s2.setTag(move);
      tryAccept(s2);
    }
  }
  
}
