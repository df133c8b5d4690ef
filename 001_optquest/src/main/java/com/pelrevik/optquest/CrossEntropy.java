/*
 * Generates candidate solutions by the cross-entropy method. It runs only when it is enabled,
 * there are enough evaluated solutions and binary variables, and there are no design variables,
 * permutation variables or requirements. For each variable it keeps a mean and a standard
 * deviation in the shared CrossEntropyData. On each call it blends these toward the statistics of
 * the first CROSSENTROPY_ELITE evaluated solutions and then samples new solutions from the result.
 * The solutions are tagged 35, and the time spent is added to generatorTime[35].
 */
package com.pelrevik.optquest;

class CrossEntropy extends SolutionGenerator
{
	CrossEntropyData data = null;

	CrossEntropy(OptQuestDefinition def, double varPrecision)
	{
		super(def, varPrecision);
	}
	
	@Override
	protected boolean isValidGenerator()
	{
		// Is it enabled?
		if(!searchParams.bCROSSENTROPY)
			return false;

		// Is the number of items in the sample set < tau?
		if(evaluatedSet.getNumberOfSolutions() < searchParams.CROSSENTROPY_ELITE)
			return false;

		// Are there any binary variables?
		if(!modelVariables.hasBinaryVariables())
			return false;

		// Are there any design or permutation variables?
		if(modelVariables.hasDesignVariables() || modelVariables.hasPermutationVariables())
			return false;

		// Are there any other requirements ?
		if(optQuestDef.getRequirements().size() > 0)
			return false;

		return true;
	}
	
	@Override
	public void generateSolutions() throws COptQuestException
	{
		if(!isValidGenerator()) return;
		
		// The distribution is stored in gData rather than in this object, so it carries over from
		// one call to the next; a null mu marks the first use.
		data = (CrossEntropyData)gData;
		long timeIn = System.currentTimeMillis();

		if(data.mu == null)
			setupStartingDistribution();
		
		// Recalculate distribution based on sample set
		if(!recalculateDistribution())
			return;
		
		generateNewSolutions();
		
		optQuestDef.internalStats.generatorTime[35] += System.currentTimeMillis() - timeIn;
	}

	private void generateNewSolutions() throws COptQuestException
	{
		for(int s = 1; s <= searchParams.CROSSENTROPY_SOLUTIONS; s++)
		{
			Solution newSol = new Solution(optQuestDef);
			
			// v follows the order of varList, which is the same order used to build mu and sigma.
			int v = 0;
			for (COptQuestVariable theVar : varList)
			{
				if(theVar.isZeroOne())
				{
					double val = optQuestDef.numberEngine.getNextDouble();
					// For a 0/1 variable, mu is the mean of 0/1 values, so it serves as the chance
					// of drawing a 1.
					if(val < data.mu[v])
						newSol.setVariableValue(theVar, 1.0);
					else
						newSol.setVariableValue(theVar, 0.0);
				}
				else
				{
					double val = optQuestDef.numberEngine.getNextNormal(data.mu[v], data.sigma[v]);
					newSol.setVariableValue(theVar, val);
				}
				v++;
			}
			
			newSol.setSolutionInfo(new SolutionInfo(35));
			addUnevaluatedSolution(newSol);
		}
	}
	
	private void setupStartingDistribution()
	{
		data.mu = new double[varList.size()];
		data.sigma = new double[varList.size()];
		for (int ivar = 0; ivar < varList.size(); ivar++)
		{
			// Example: bounds 0..12 give a starting mu of 6 and a sigma of 2, so about three sigma
			// reach each end.
			COptQuestVariable theVar = varList.get(ivar);
			// Example: bounds 0..12 give starting mu 6 and sigma 2, so about three sigma reach
			// each end.
			data.mu[ivar] = (theVar.GetUpperBound() + theVar.GetLowerBound()) / 2.0;
			data.sigma[ivar] = theVar.getVarRange() / 6.0;
		}
	}
	
	private boolean recalculateDistribution()
	{
		for (int ivar = 0; ivar < varList.size(); ivar++)
		{
			COptQuestVariable theVar = varList.get(ivar);
			
			double mu = 0;
			// isValidGenerator has already checked that evaluatedSet holds at least
			// CROSSENTROPY_ELITE solutions, so these indices exist.
			for(int n = 0; n < searchParams.CROSSENTROPY_ELITE; n++)
			{
				Solution sol = evaluatedSet.getSolutionAt(n);
				mu += sol.getVariableValue(theVar);
			}
			mu /= searchParams.CROSSENTROPY_ELITE;
			
			// new_mu = (alpha * mu) + ((1.0 - alpha) * old_mu)
			data.mu[ivar] = (searchParams.CROSSENTROPY_ALPHA * mu) + ((1.0 - searchParams.CROSSENTROPY_ALPHA) * data.mu[ivar]);
		
			double sigma = 0;
			for(int n = 0; n < searchParams.CROSSENTROPY_ELITE; n++)
			{
				Solution sol = evaluatedSet.getSolutionAt(n);
				// Deviations are measured from the unsmoothed elite mean, and the sum is divided
				// by n - 1 for the sample variance.
				double tempVal = sol.getVariableValue(theVar) - mu;
				sigma += tempVal * tempVal;
			}
			sigma /= (searchParams.CROSSENTROPY_ELITE - 1);
			sigma = Math.sqrt(sigma);
			
			// new_sigma = (alpha * sigma) + ((1.0 - alpha) * old_sigma)
			data.sigma[ivar] = (searchParams.CROSSENTROPY_ALPHA * sigma) + ((1.0 - searchParams.CROSSENTROPY_ALPHA) * data.sigma[ivar]);
		}
		
		return true;
	}
}
