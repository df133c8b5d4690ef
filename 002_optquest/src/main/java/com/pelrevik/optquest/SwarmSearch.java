/*
 * Runs a particle-swarm search as an iteration callback and rejects problems with design variables
 * or permutations. On the first pass it seeds once per optimizer, grows an initial population and
 * wraps each queued unevaluated solution in its own SampledGradientSearch particle. Later passes
 * run every particle, and when the unevaluated queue is empty the swarm is rebuilt. setPrecision
 * ignores its arguments and takes both precisions from the starting parameters.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class SwarmSearch extends SearchMethod {
	
	SwarmSearch (ProblemDefinition definition) {
		super (definition);
	}

	@Override
	void setPrecision (double objectivePrecision,  double variablePrecision) {
		this.objectivePrecision = optimizer.searchParameters.STARTING_OBJECTIVE_PRECISION;
		this.variablePrecision =  optimizer.searchParameters.STARTING_VARIABLE_PRECISION;
	}
	
	@Override
	void onIterationEnd (int iteration) throws COptQuestException {
		// Checked on every call, so such a problem fails before any seeding or ending-phase work.
		if (optimizer.hasDesignVariables () || optimizer.hasPermutations ())
			throw new COptQuestException (-14002);
		
		if (optimizer.endingPhase) {
			new Intensification (optimizer, variablePrecision).generate ();
			return;
		}
		
		if (!optimizer.seeded) {
			optimizer.seeded = true;
			InitialSeeder seeder = new InitialSeeder (optimizer, variablePrecision);
			seeder.generateSeeds ();
		}
		
		if (!finished) {
			finished = true;
			initializeSwarm ();
			createParticles ();
		} else {
			for (int i = 0; i < particles.size (); ++i) {
				SampledGradientSearch particle = particles.get (i);
				particle.runSearch ();
			}
			if (optimizer.unevaluatedSolutions.size () == 0) {
				finished = true;
				initializeSwarm ();
				createParticles ();
			}
		}
	}
	
	void initializeSwarm ()  throws COptQuestException {
		PopulationInitializer initializer = null; 

		int size = optimizer.searchParameters.POP_MEGA_INIT;
		// The batch size grows by POP_EXPANSION_FACTOR each round until PSO_POPULATION solutions
		// are queued or the size passes POP_MEGA_MAX; a start of 10, a factor of 2 and a max of 80
		// try 10, 20, 40 and 80.
		while  (optimizer.unevaluatedSolutions.size () < optimizer.searchParameters.PSO_POPULATION
				&&
				size <= optimizer.searchParameters.POP_MEGA_MAX)	{
			
			// When the next size would reach the maximum, this round changes MAPPINGTYPE on the
			// shared parameters, and that change stays for all later users, and also switches to
			// the ending precision.
			if  (size * optimizer.searchParameters.POP_EXPANSION_FACTOR >= optimizer.searchParameters.POP_MEGA_MAX) {
				optimizer.searchParameters.MAPPINGTYPE = 1;
				variablePrecision = optimizer.searchParameters.ENDING_VARIABLE_PRECISION;
			}

			initializer = new PopulationInitializer (optimizer, m_ReferenceSet, size, optimizer.searchParameters.PSO_POPULATION, 
					PopulationInitializer.defaultMode (), variablePrecision);
			initializer.populate();

			// Calculate a new mega population size
			size = (int) (size *  optimizer.searchParameters.POP_EXPANSION_FACTOR);
			
			// Divided by ten each round for as long as it is still above the ending value.
			if  (variablePrecision > optimizer.searchParameters.ENDING_VARIABLE_PRECISION)
				variablePrecision /= 10;
		}
	}

	void createParticles ()  {
		particles = new ArrayList<SampledGradientSearch> ();
		// One particle per queued solution, each given that solution and a fresh current solution.
		for (int i = 0; i < optimizer.unevaluatedSolutions.size (); ++i) {

			SampledGradientSearch particle = new SampledGradientSearch (optimizer, variablePrecision);
			particles.add (particle);
			particle.addSolution (optimizer.unevaluatedSolutions.getSolution (i));
			particle.setCurrentSolution (new Solution (optimizer));
		}
	}
	
	private ArrayList<SampledGradientSearch> particles = null;

}
