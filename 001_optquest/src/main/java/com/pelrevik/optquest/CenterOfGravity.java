package com.pelrevik.optquest;

/**
 * Generates a Solution from the average of the reference set solutions
 */
class CenterOfGravity extends SolutionGenerator
{
    CenterOfGravity(OptQuestDefinition def, double varPrecision)
    {
	super(def, varPrecision);
    }

    @Override
    protected boolean isValidGenerator()
    {
	//  COG can be a problem after adding simple by adding too 
	//  many solutions, but then the other solutions regenerate and are happier

	if (refSet == null)
	    return false;

	// At least two reference solutions are needed for an average to differ from a single parent.
	if (refSet.getNumberOfSolutions() < 2)
	    return false;

	if (optQuestDef.getObjective() instanceof COptQuestFrontierMultiObjective)
	{
	    // On a frontier multi-objective, the generator runs only when that objective accepts new
	    // unevaluated solutions.
	    if (!(((COptQuestFrontierMultiObjective)optQuestDef.getObjective()).isAddNewUnevaluated()))
		return false;
       	}

	return true;
    }

    @Override
    public void generateSolutions() throws COptQuestException
    {
	if (!isValidGenerator())
	    return;

	long timeIn = System.currentTimeMillis();

	addUnevaluatedSolution(createCOG());

	optQuestDef.internalStats.generatorTime[7]  += System.currentTimeMillis() - timeIn;
    }

    /**
     * Creates a solution from the average of the reference set solutions
     * solution = (1/refSetCount) * SUM( solution(k) )
     * Design variables take the most frequent value instead.
     */
    private Solution createCOG() throws COptQuestException 
    {

	if (isDebug)
	    DebugTrace.println("\nCenter Of Gravity ================================================\n");

	Solution aSolution = new Solution(optQuestDef);
	double sum = 0;
	int solutionNumber = refSet.getNumberOfSolutions(); // used for averaging in a Solution's variable total

	int[] valueCount = null; // for each value store the number of solutions that take use it
	// for all variables
	for (COptQuestVariable theVar : varList)
	  if (theVar instanceof COptQuestDesignVariable)
	  {
	    valueCount = new int[theVar.getNumberOfValues()];
	    for (Solution sol : refSet.getRefSetSolutions())
	    {
		double varValue = sol.getVariableValue(theVar);

		// find the index for this value
		double compareValue = theVar.GetLowerBound();
		// The value's slot is found by stepping from the lower bound. Values that match no step
		// are not counted.
		for (int k=0; k<valueCount.length; k++)
		{
		    if (OptQuestDefinition.EPSILON_EQ(varValue, compareValue))
		    {
			valueCount[k]++;
			break;
		    }
		    compareValue = compareValue + theVar.GetStepSize();
		}
	    }

	    // now find the max of all the value counts
	    int varCount = valueCount[0];
	    int varIndex = 0;
	    for (int k=0; k<valueCount.length; k++)
	    {
		if (valueCount[k] > varCount)
		{
		    varCount = valueCount[k];
		    varIndex = k;
		}
	    }

	    // see if there is a tie
	    int equalCount = 0;
	    for (int k=0; k<valueCount.length; k++)
	    {
		if (valueCount[k] == varCount)
		    equalCount++;
	    }
	    if (equalCount > 1)
	    {
		// pick a random one
		int selectedEqual = (int)optQuestDef.numberEngine.getNextDouble(1, equalCount);
		equalCount = 0;
		for (int k=0; k<valueCount.length; k++)
		{
		    if (valueCount[k] == varCount)
		    {
			equalCount++;
			if (equalCount==selectedEqual)
			{
			    varIndex = k;
			    break;
			}
		    }
		}
	    }

	    //  ok, we have our winner, so set COG for this variable = lower bound plus the stepsize times the count
	    aSolution.setVariableValue(theVar, theVar.GetLowerBound() + (varIndex * theVar.GetStepSize()));
   	  }

	  else
	  {
	    // clear for each remaining variable
	    sum = 0;
	    for (Solution sol : refSet.getRefSetSolutions())
	    {
		sum += sol.getVariableValue(theVar);
	    }

	    // Assign the value back to my average variable
	    aSolution.setVariableValue(theVar, sum / solutionNumber);
	  }

	if (isDebug)
	{
	    DebugTrace.print("\n       COG Solution Generator: ");
	    DebugTrace.printSolution(aSolution);
	}

	SolutionInfo info = new SolutionInfo(7, optQuestDef.currentIteration, refSet.getRefSetSolutions());
	aSolution.setSolutionInfo(info);

	// permutation variables are set by voting over the reference set
	if (modelVariables.hasPermutationVariables())
	{
	    info.setPermutationAlgorithm(1008);
	    PermutationAlgorithms.GenerateVotingFromRefSet(optQuestDef, refSet.getRefSetSolutions(), aSolution);			
	}

	return aSolution;
    }
}
