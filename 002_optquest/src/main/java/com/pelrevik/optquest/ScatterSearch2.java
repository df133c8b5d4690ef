/*
 * Runs each candidate of a population through Nelder-Mead local search and keeps only those that
 * grow the shared solution set. The first iterate call only builds the population; later calls
 * search and rebuild once every candidate is dropped.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class ScatterSearch2 extends SearchMethod {

	ScatterSearch2(ProblemDefinition problemDefinition) {
		super(problemDefinition);
	}

	@Override
	void iterate(int iter) throws COptQuestException {
		if (isInitialized == false) {
			population = new ArrayList<>();
			buildPopulation();
			isInitialized = true;
			return ;
		}

		// Drop candidates whose local search added nothing to the solution set.
		for (int i = population.size()-1; i >= 0 ; --i) {
			final Candidate candidate = population.get(i);
			final NelderMeadSearch runner = new NelderMeadSearch(m_Definition, distributionWidth);
			final int p0 = m_Definition.solutionSet.size();
			runner.setStart(candidate);
			runner.run();
			final int p1 = m_Definition.solutionSet.size();
			if (p0 == p1) {
				population.remove(candidate);
			}
		}

		if (population.size() <= 0) {
			buildPopulation();
		}
	}
	
	void buildPopulation() throws COptQuestException {
		// Seeding of midpoints and bounds happens only on the first build, so a rebuild relies on
		// the generator alone.
		if (isInitialized == false) {
			final InitialSeeder seeder = new InitialSeeder(m_Definition, distributionWidth);
			seeder.seedBetween(0.5);
			seeder.seedUpperBounds();
			seeder.seedLowerBounds();
		}

		int iter = 0;
		while ((m_Definition.solutionSet.getValidCount() <= 10) && (iter < 100)) {
			++iter;
			final PopulationInitializer init = new PopulationInitializer(m_Definition, m_ReferenceSet, 100, 10, 3, distributionWidth);
			init.generate();
			// Each round narrows the sampling width tenfold, e.g. 1.0 to 0.1, until it no longer
			// exceeds the ending precision.
			if (distributionWidth > m_Definition.parameters.ENDING_VARIABLE_PRECISION) {
				distributionWidth /= 10;
			}
		}

		// Every solution in the set becomes a candidate, including solutions from earlier rounds.
		for (int i = 0; i < m_Definition.solutionSet.size(); ++i) {
			Candidate candidate = new Candidate(m_Definition);
			candidate.solution = m_Definition.solutionSet.get(i);
			population.add(candidate);
		}
	}

	private ArrayList<Candidate> population = null;
}
