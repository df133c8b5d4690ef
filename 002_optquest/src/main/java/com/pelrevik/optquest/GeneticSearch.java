/*
 * Runs a genetic search as an iteration callback on the shared optimizer. beforeRun creates the
 * reference set, capped at startingPopulation as that field stands at the time, and the field
 * stays 0 until setPrecision computes it. On each onIterationEnd the search seeds once, builds the
 * first population on the first pass and recombines the elites on later passes. When no solutions
 * are pending and checkVariables holds, it sets the optimizer's ending phase, and from then on
 * each call only runs Intensification. setPrecision derives the starting, elite and new population
 * sizes from the search parameters.
 */
package com.pelrevik.optquest;

class GeneticSearch extends SearchMethod {

	GeneticSearch (ProblemDefinition definition) {
		super (definition);
	}

	@Override
	void beforeRun () throws COptQuestException {
		m_ReferenceSet = new SolutionList2 (optimizer, "GA Population", 2, 1);
		m_ReferenceSet.setMaxSize (startingPopulation);
	}

	@Override
	void onIterationEnd (int iteration) throws COptQuestException {
		if (optimizer.endingPhase) {
			new Intensification (optimizer, variablePrecision).generate ();
			return;
		}
		
		// seeded is held on the optimizer, not on this object, so seeding runs once per optimizer.
		if (!optimizer.seeded) {
			optimizer.seeded = true;
			InitialSeeder seeder = new InitialSeeder (optimizer, variablePrecision);
			seeder.generateSeeds ();
		}
		
		// Here finished marks that the first population has been built; every later pass
		// recombines instead.
		if (!finished) {
			finished = true;
			fillPopulation (startingPopulation);
		} else {
			recombine ();
		}
		if (optimizer.unevaluatedSolutions.pendingCount () <= 0 && optimizer.checkVariables ()) {
			optimizer.endingPhase = true;
			new Intensification (optimizer, variablePrecision).generate ();
		}
	}
	
	private void fillPopulation(int size) throws COptQuestException {
		PopulationInitializer initializer = null; 
		
		final int oldSolutions = optimizer.unevaluatedSolutions.size ();
		int attempts = 0;
			
		// Generates until size solutions are queued beyond those present at entry, or until the
		// attempt limit is reached; an initializer that adds nothing stops after
		// GA_MAXPOPULATIONATTEMPTS rounds.
		while  ((optimizer.unevaluatedSolutions.size () < oldSolutions + size)
				&& 
				attempts < optimizer.searchParameters.GA_MAXPOPULATIONATTEMPTS)	{
			++attempts;
			initializer = new PopulationInitializer (optimizer, m_ReferenceSet, size, size, 3, variablePrecision);
			initializer.generate ();
		}

	}
	
	private void recombine ()  throws COptQuestException {
		m_ReferenceSet.sortSolutions ();
			
		int size = m_ReferenceSet.size();

		// Do parent selection only among the elites
		size = Math.min(elitePopulation, size);
			
		// Recombine all possible pairs
		for (int parentI = 0; parentI < size; ++parentI) {
			// Each unordered pair is used once: a size of 4 gives 6 recombinations, from (0,1) up
			// to (2,3).
			for (int parentJ = parentI + 1; parentJ < size; ++parentJ) {
				Solution parent1 = m_ReferenceSet.getSolution (parentI);
				Solution parent2 = m_ReferenceSet.getSolution (parentJ);

        		GeneticOperators op =  new GeneticOperators (optimizer, variablePrecision);
        		op.recombineBounded (parent1, parent2);
			}
		}
		
		// Mutate individuals selectively
		for (int i = 0; i < size; ++i) {
			// Each elite is mutated on its own with probability GA_MUTATIONPROBABILITY, so any
			// number from none to all may mutate.
			if (optimizer.randomGenerator.chance (optimizer.searchParameters.GA_MUTATIONPROBABILITY)) {
				Solution parent = m_ReferenceSet.getSolution (i);
				GeneticOperators op =  new GeneticOperators (optimizer, variablePrecision);
				op.mutate (parent);
			}
		}
		
		// Add new individuals, falling back to a full starting population
		fillPopulation (newPopulation);
		if (optimizer.unevaluatedSolutions.pendingCount () == 0) {
			fillPopulation (startingPopulation);
			optimizer.unevaluatedSolutions.pendingCount ();
		}
		
		// Cuts the reference set back to the elite count that was used for selection.
		m_ReferenceSet.truncate (size);
	}

	@Override
	void setPrecision (double objectivePrecision,  double variablePrecision) {
		super.setPrecision (objectivePrecision, variablePrecision);
		
		// Compute the population sizes
		startingPopulation = optimizer.searchParameters.GA_STARTINGPOPULATION;

		// Zero means unset: the size becomes GA_STARTINGMULTIPLE times the number of variables,
		// truncated to int.
		if (startingPopulation == 0)
			startingPopulation = (int) (optimizer.searchParameters. GA_STARTINGMULTIPLE * optimizer.variables.size ());
		
		// With a target budget the size is capped, so 1000 targets and a divisor of 10 allow at
		// most 100; the min clamp and then the max clamp apply after this cap.
		if (optimizer.targetSolutions > 0)
			startingPopulation = Math.min (startingPopulation, (int) (optimizer.targetSolutions / optimizer.searchParameters. GA_STARTINGITERATIONDIVISOR));
		
		if  (startingPopulation  <  optimizer.searchParameters.GA_MINSTARTINGPOPULATION)
			startingPopulation = optimizer.searchParameters.GA_MINSTARTINGPOPULATION;
		
		if  (startingPopulation  >  optimizer.searchParameters.GA_MAXSTARTINGPOPULATION)
			startingPopulation = optimizer.searchParameters.GA_MAXSTARTINGPOPULATION;
		
		elitePopulation  =  optimizer.searchParameters.GA_ELITEPOPULATION;
		
		// Zero means unset: the elite count is a share of the starting population, so 100 at 0.2
		// gives 20, and its own clamps follow.
		if  (elitePopulation  ==  0)
			elitePopulation  =  (int) (startingPopulation  * optimizer.searchParameters.GA_ELITEPERCENTAGEOFSTART);
		
		if  (elitePopulation  <  optimizer.searchParameters.GA_MINELITEPOPULATION)
			elitePopulation  =  optimizer.searchParameters.GA_MINELITEPOPULATION;
		
		if  (elitePopulation  >  optimizer.searchParameters.GA_MAXELITEPOPULATION)
			elitePopulation  =  optimizer.searchParameters.GA_MAXELITEPOPULATION;
		
		newPopulation  =  optimizer.searchParameters.GA_NEWPOPULATION;
		
		// Zero means unset: the new-population size is a share of the elite count, clamped the
		// same way.
		if  (newPopulation  ==  0)
			newPopulation  =  (int) (elitePopulation  * optimizer.searchParameters.GA_NEWPOPULATIONPERCENTAGEOFELITE);
		
		if  (newPopulation  <  optimizer.searchParameters.GA_MINNEWPOPULATION)
			newPopulation  =  optimizer.searchParameters.GA_MINNEWPOPULATION;
		
		if  (newPopulation  >  optimizer.searchParameters.GA_MAXNEWPOPULATION)
			newPopulation  =  optimizer.searchParameters.GA_MAXNEWPOPULATION;
	}
	
	int startingPopulation = 0;
	int elitePopulation = 0;
	int newPopulation = 0;
}
