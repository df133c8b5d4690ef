package com.pelrevik.optquest;

class SpsaSearch
	extends MetaHeuristic
{
	SpsaSearch( ProblemDefinition p_definition)
	{
		super( p_definition);
	}

	// create an empty reference set
	@Override
	void createReferenceSet()
	{
		m_ReferenceSet = new SolutionList( definition, "ReferenceSet", 4, 4);
		m_ReferenceSet.setMaxSize( definition.parameters.REFSET_STARTING_SIZE);
	}

	// always use the starting precisions, ignoring the arguments
	@Override
	void setPrecisions( double p_dumb1, double p_dumb2)
	{
		objectivePrecision = definition.parameters.STARTING_OBJECTIVE_PRECISION;
		variablePrecision = definition.parameters.STARTING_VARIABLE_PRECISION;
	}

	// run a gradient step, according to the method and options
	@Override
	void runIteration( int p_iteration) throws COptQuestException
	{
		// Iteration 0 always runs so the seeding and population happen. Later iterations run only
		// when SPSA is enabled and allowed and the problem has a single objective.
		if (( p_iteration != 0) && (!definition.parameters.bSPSA))
			return;
		if (( p_iteration != 0) && (definition.excludesSpsa()))
			return;
		if (( p_iteration != 0) && (definition.excludesGradientSearch()))
			return;
		if (( p_iteration != 0) && (definition.isMultiObjective()))
			return;

		if ( spsaState == null)
			spsaState = new SpsaState( definition);
		// If the best solution changed since the last gradient step, another method moved it and
		// the stale gradient is not reused.
		if (( p_iteration != 0) && (spsaState.lastSolution != null) &&
			(spsaState.lastSolution != definition.bestSolution))
		{	// someone else jumped in here perhaps or the first one didn't pick up feasibles
			return;
		}

		// if we are intensifying, run it instead
		if ( definition.intensifying)
		{
 			(new Intensification( definition, variablePrecision)).run();
			return;
		}

		// if we haven't seeded results yet, do the initial seeds
		if ( !definition.seeded)
		{
			definition.seeded = true;
			(new InitialSeeder( definition, variablePrecision)).run();
		}

		// find feasible inits and get into ref set
		if ( !populated)
		{
			(new InitialPopulation( definition, variablePrecision)).run();
			populated = true;
			// InitialPopulation runs before the SPSA-specific population on the first pass only.
			populateSpsa( definition.parameters.SPSA_POPULATE);
		}
		else
		{
			int counter = 0;

			// run gradient steps until something improves or 10 steps were made
			do
			{
				SearchBase gradientStep = new GradientStep( definition, variablePrecision);

				gradientStep.setSpsaState( spsaState);
				gradientStep.run();
				counter += 1;
			}
			while ( (definition.stats.getImprovementCount() <= 0) && (counter < 10));

			// After 10 steps with no improvement, the population is rebuilt and the gradient
			// memory is reset.
			if ( definition.stats.getImprovementCount() <= 0)
			{
				// repopulate and start learning over
				populateSpsa( definition.parameters.SPSA_POPULATE);

				spsaState.lastSolution = null;
				spsaState.lastObjective = 0;
			}
		}

		// if converged and have a feasible, switch to intensification
		if ((definition.stats.getImprovementCount() <= 0) && definition.hasFeasibleSolution())
		{
			definition.intensifying = true;
			(new Intensification( definition, variablePrecision)).run();
		}
	}

	private SpsaState					spsaState = null;

	/**
	 * Tries to add p_number new solutions. It gives up after SPSA_MAXPOPULATIONATTEMPTS batches,
	 * so fewer may be added.
	 */
	void populateSpsa( int p_number) throws COptQuestException
	{
		// SPSA might spend a lot of iterations populating
		int loop = 0;
		double tempLevel = variablePrecision;

		int startSize = definition.stats.getSolutionCount();

		// temporary population
		while (( definition.stats.getSolutionCount() < (startSize + p_number)) &&
			(loop < definition.parameters.SPSA_MAXPOPULATIONATTEMPTS))
		{
			loop++;
			PopulationInitializer rPop =
				new PopulationInitializer( definition, m_ReferenceSet, p_number, p_number, 3, tempLevel);

			rPop.generate();
		}

		return;
	}

	@Override
	void resetSpsaState( int p_iteration) throws COptQuestException
	{
		// if anyone else showed up, particularly if we didn't find
		//  the feasibles (like a population round) then start over
		if (( p_iteration != 0) && (spsaState.lastSolution != definition.bestSolution))
		{
			spsaState.lastSolution = null;
			spsaState.lastObjective = 0;
		}
	}
}
