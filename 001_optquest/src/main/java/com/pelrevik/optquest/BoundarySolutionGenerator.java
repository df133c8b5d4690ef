/*
 * Generates candidate solutions on constraint boundaries by repeatedly solving the linear model
 * under random objectives. It runs only with constraints, no project variables and the extreme
 * flag set. With selection mapping on, it delegates to HighMidLow.generateHigh instead.
 */
package com.pelrevik.optquest;

class BoundarySolutionGenerator extends SolutionGenerator
{
    BoundarySolutionGenerator(OptQuestDefinition def, double varPrecision)
    {
	super(def, varPrecision);
    }

    @Override
    protected boolean isValidGenerator()
    {
	if (!optQuestDef.hasConstraints()) 
	    return false;

	if (modelVariables.hasProjectVariables()) 
	    return false;

	if (!searchParams.bEXTREME) 
	    return false;

       return true;
    }

    @Override
    public void generateSolutions() throws COptQuestException
    {
	if (!isValidGenerator())
	    return;

	long timeIn = System.currentTimeMillis();
	
	// This early return skips the timing update below, so generatorTime[36] only counts the
	// boundary path.
	if (optQuestDef.useSelectionMapping)
	{
	   HighMidLow engine = new HighMidLow(optQuestDef, varPrecision);
	   engine.generateHigh();
	   return;
	}
	
	generateBoundarySolutions(searchParams.EXTREME_TRY, searchParams.EXTREME_ADD);
	optQuestDef.internalStats.generatorTime[36]  += System.currentTimeMillis() - timeIn;		
    }

    /**
     * Generates solutions that are at limits of constraint boundaries
     */
    private void generateBoundarySolutions(int maxTry, int maxAdded) throws COptQuestException 
    {
	int numAdded = 0;
    BoundaryMapper Mapper = new BoundaryMapper(optQuestDef, "Boundary Mapper");
		
        for (int i=1; i<=maxTry; i++)
        {
	    Mapper.Init();
	    // Each try draws fresh random coefficients in [-1, 1], steering the solver toward a
	    // different boundary point.
	    Mapper.buildObjective();			
	    Mapper.SetMaxPivotsLow();
	    Mapper.netlipSolve("Boundary Solution Generator");
	    Solution sol = null;
	    if (Mapper.IsFeasible())
	    {
		sol = getSolution(Mapper);
		if (sol!=null)
		{
		    sol.setSolutionInfo(new SolutionInfo(36, optQuestDef.currentIteration, refSet.getRefSetSolutions()));
		    if (addUnevaluatedSolution(sol))
			numAdded++;
		}
		    
	    }

	    // The loop stops after maxTry solves or maxAdded accepted solutions; infeasible or
	    // rejected tries still use up a try.
	    if (numAdded >= maxAdded)
		break;
	}
    }
}
