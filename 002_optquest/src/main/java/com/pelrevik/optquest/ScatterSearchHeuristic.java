package com.pelrevik.optquest;

/**
 * Scatter search. The reference set starts small, is filled in batches, and is then combined
 * repeatedly until no improvement is seen, at which point intensification takes over.
 */
class ScatterSearchHeuristic
	extends MetaHeuristic
{
	ScatterSearchHeuristic( ProblemDefinition p_definition)
	{
		super( p_definition);
	}

	// create a thin reference set to start - will grow and be truncated
	@Override
	void createReferenceSet()
	{
		m_ReferenceSet = new SolutionList( definition, "ReferenceSet", 4, 4);
		m_ReferenceSet.setMaxSize( definition.parameters.REFSET_STARTING_SIZE);
	}

	// seed, bootstrap, grow / truncate, start combining
	@Override
	void runIteration( int p_iteration) throws COptQuestException
	{
		// if we're in intensification mode, run it instead
		if (definition.intensifying)
		{
			(new Intensification( definition, variablePrecision)).run();
			return;
		}

		// if we haven't seeded results yet, do the initial seeds
		if ( !definition.seeded)
		{
			// The flag is set before seeding, so a seeding exception does not cause a reseed on
			// the next iteration.
			definition.seeded = true;
			(new InitialSeeder( definition, variablePrecision)).run();
		}

		// find feasible inits and get into ref set
		if ( !populated)
		{
			populated = true;
			populateMegaBatches();
		}
		else
		{
			CombinationSearch iterator = new CombinationSearch( definition, m_ReferenceSet, variablePrecision);
			iterator.skipExtraMoves = true;
			iterator.run();

			// if we made no new solutions, repopulate
			if ( definition.stats.getSolutionCount() == 0)
			{
				updateCounters();
				populateMegaBatches();
			}
		}

		// if converged and have a feasible, switch to intensification
		if ( definition.stats.getImprovementCount() <= 0 && definition.hasFeasibleSolution())
		{
			definition.intensifying = true;
			(new Intensification( definition, variablePrecision)).run();
		}
	}

	// grow the batch size by the expansion factor until enough solutions are found
	//  or the maximum batch size is passed; near the end switch the mapping type
	//   and use the ending variable precision
	void populateMegaBatches() throws COptQuestException
	{
		int limit = definition.parameters.POP_MEGA_INIT;
		// The loop stops when enough solutions exist or the batch limit grows past POP_MEGA_MAX.
		// Example: init 10, factor 2, max 100 runs batches 10, 20, 40, 80.
		while( definition.stats.getSolutionCount() < definition.parameters.POP_NUMSOLUTIONS && limit <= definition.parameters.POP_MEGA_MAX)
		{
			// On the last batch before the maximum, the definition's mapping type is changed
			// globally and the ending precision is used.
			if (limit * definition.parameters.POP_EXPANSION_FACTOR >= definition.parameters.POP_MEGA_MAX)
			{
				definition.parameters.MAPPINGTYPE = 1;
				variablePrecision = definition.parameters.ENDING_VARIABLE_PRECISION;
			}

			PopulationInitializer rPop =
				new PopulationInitializer( definition, m_ReferenceSet, limit,
					definition.parameters.POP_NUMSOLUTIONS, PopulationInitializer.defaultMode(), variablePrecision);

			rPop.populate();

			limit *= definition.parameters.POP_EXPANSION_FACTOR;

			// Precision shrinks tenfold per batch but only while it is above the ending precision.
			// A step can still land below it.
			if ( variablePrecision > definition.parameters.ENDING_VARIABLE_PRECISION)
				variablePrecision /= 10;
		}
	}

	// truncate the reference set and advance the counters
	@Override
	void updateCounters()
	{
		if ( m_ReferenceSet != null)
			m_ReferenceSet.truncate( definition.parameters.REFSET_NUM_REMAIN);

		// The level is capped at maxLevel. The cycle counters are unbounded.
		if ( level < definition.maxLevel)
			level += 1;
		cycleCount++;
		if ( isImproved())
			improvedCycleCount++;
	}

	// insert the solution into the reference set
	@Override
	void combineIntoReferenceSet( Evaluation p_value) throws COptQuestException
	{
		m_ReferenceSet.insertSolution( p_value, objectivePrecision);
	}
}
