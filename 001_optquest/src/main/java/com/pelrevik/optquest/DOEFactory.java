/*
 * Produces design-of-experiments solutions of the kind chosen by searchParams.DOE_TYPE. Type 1
 * builds them from the best Taguchi table, type 2 builds a two-level full factorial in batches
 * that resume from lastPoint, and type 3 builds a fractional design. The constructor sets bDOE on
 * the shared search parameters. isEvaluated reports whether every solution of the latest batch has
 * been evaluated.
 */
package com.pelrevik.optquest;

import java.util.List;

class DOEFactory extends SolutionFactory
{
	private int numFactorialLevels = 2;
	private boolean isDone = false;
	private int lastPoint = -1;
	private List<Solution> doeSolutions;
	
	DOEFactory(OptQuestDefinition optQuestDef)
	{
		super(optQuestDef);
		searchParams = optQuestDef.searchParams;
		
		objPrecision = searchParams.STARTING_OBJECTIVE_PRECISION;
		varPrecision = searchParams.STARTING_VARIABLE_PRECISION;
		
		// searchParams is the object held by optQuestDef, so this flag is visible to everything
		// else that uses those parameters.
		searchParams.bDOE = true;
	}
	
	@Override
	protected void findSolutions() throws COptQuestException
	{
		DOEGenerator gen = null;

		switch(searchParams.DOE_TYPE)
		{
			case 1:
			{
				TaguchiTables t = new TaguchiTables(optQuestDef);
				DOEExperiment exp = t.findBest(2);
				
				// When no Taguchi design is found, the method returns without setting isDone.
				if(exp == null)
					return;
				
				gen = new DOEGenerator(optQuestDef, varPrecision);
				gen.generateExperiments(exp);

				doeSolutions = gen.getAddedSolutions();
				isDone = true;
				break;
			}
			case 2:
			{
				gen = new DOEGenerator(optQuestDef, varPrecision);
				lastPoint = gen.generateFactorialDOE(numFactorialLevels, lastPoint);
				// Example: 3 variables at 2 levels give 8 points, numbered 0 to 7, and the factory
				// is done once lastPoint reaches 7.
				if(lastPoint >= Math.pow(numFactorialLevels,  gen.getNumberVariables()) - 1.0)
					isDone = true;
				doeSolutions = gen.getAddedSolutions();
				break;
			}
			case 3:
			{
				gen = new DOEGenerator(optQuestDef, varPrecision);
				gen.generateFractionalDOE(false);
				isDone = true;
				doeSolutions = gen.getAddedSolutions();
				break;
			}
		}
	}
	
	@Override
	protected boolean isDone()
	{
		return isDone;
	}

	@Override
	protected boolean isEvaluated()
	{
		for(int s = 0; s < doeSolutions.size(); s++)
			if(!doeSolutions.get(s).isEvaluated())
				return false;
		return true;
	}

	@Override
	void processEvaluatedSolution(Solution sol) throws COptQuestException
	{
		// Nothing to do
	}
}
