/*
 * Runs an electromagnetism-style population search: the first call seeds and fills the population
 * and builds one best-solution tracker and one Nelder-Mead candidate per member. Later calls run a
 * Nelder-Mead search from each candidate. Only when none of those searches updates the population
 * does it charge each tracked solution by its objective gap to the global best, sum attraction and
 * repulsion forces between pairs, and move each non-best point toward a variable bound. The
 * trackers, candidates, weights and points are parallel structures indexed the same way.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class ElectroMagnetismHeuristic extends MetaHeuristic 
{
	private ArrayList<BestSolutionTracker> solutions = null;
	private ArrayList<Candidate> candidates = null;
	private double weights[] = null;
	private Solution points[] = null;
	
	ElectroMagnetismHeuristic(ProblemDefinition problem)
	{
		super(problem);
	}
	
	@Override
	void setPrecisions(double obj_top, double var_top)
	{
		this.objectivePrecision = problem.settings.STARTING_OBJECTIVE_PRECISION;
		this.variablePrecision = problem.settings.STARTING_VARIABLE_PRECISION;
	}
	

	
	// overriding base class improve method
	@Override
	void improve(int count) throws COptQuestException 
	{
		if (problem.isStopped() || problem.isAborted())
			throw new COptQuestException(-14003);
					
		// trigger intensification mode if called
		if (problem.intensifyMode)
		{
			new Intensification(problem, variablePrecision).run();
			return;
		}
		
		if (!problem.initialSeedDone)
		{
			problem.initialSeedDone = true;
			new InitialSeeder(problem, variablePrecision).run();			
		}
		
		// Initialization is redone whenever no best solution exists yet, and this call does no
		// search.
		if (!initialized  || problem.bestSolution == null)
		{
			initialized = true;
			// fill the initial solution pool
			fillPopulation();
			
			initSolutions();
			return;
		}
		
		int iterations = problem.population.getUpdateCount();
		
		for (int i=0; i < candidates.size(); i++)
		{
			// fetch the next unused candidate
			Candidate nextCandidate = candidates.get(i);
						
			int markIterations = problem.population.getUpdateCount();
			
			NelderMeadSearch nmSearch = new NelderMeadSearch(problem, variablePrecision);
			nmSearch.setCandidate(nextCandidate);
			nmSearch.runSearch();
			
			// drop the candidate when its search changed nothing
			if (markIterations == problem.population.getUpdateCount())
				candidates.remove(nextCandidate);
		}
		
		// The force step runs only when the local searches stalled.
		if (iterations != problem.population.getUpdateCount())
			return;
		
		// Sum of every tracked solution's objective gap to the global best, used to normalise the
		// gaps below.
		double delta = 0;
		Solution bestSolution = problem.bestSolution;
		
		for (int i=0; i < solutions.size(); i++)
		{
			BestSolutionTracker bsTracker = solutions.get(i);
			
			if (problem.objective.IsMinimize())
			{
				delta += bsTracker.getBestSolution().getObjective() - bestSolution.getObjective();
			}
			else
			{
				delta += bestSolution.getObjective() - bsTracker.getBestSolution().getObjective();
			}
		}
		
		for (int i=0; i < solutions.size(); i++)
		{
			BestSolutionTracker bsTracker = solutions.get(i);
			
			if (problem.objective.IsMinimize())
			{
				// Charge is exp(-dimension * gap / delta), so the best gets 1. With dimension 2
				// and gaps 0, 1, 3 (delta 4), the charges are 1, about 0.607 and about 0.223.
				weights[i] = Math.exp((-problem.getDimension()) * (bsTracker.getBestSolution().getObjective() - bestSolution.getObjective()) / delta);
			}
			else
			{
				weights[i] = Math.exp((-problem.getDimension()) * (bestSolution.getObjective() - bsTracker.getBestSolution().getObjective()) / delta);
			}
			
			points[i] = new Solution(problem);
		}
		
		for (int i=0; i < solutions.size(); i++)
		{
			double mDist = 0.0;
			double cForce = 0.0;
			BestSolutionTracker bsTracker1 = solutions.get(i);
			
			for (int j=0; j < solutions.size(); j++)
			{
				// we don't care about self
				if (i==j)
					continue;
				
				BestSolutionTracker bsTracker2 = solutions.get(j);
				mDist = 0.0;
				
				for (int k=0; k < problem.variables.size(); k++)
				{
					COptQuestVariable var = (COptQuestVariable)problem.variables.get(k);
					mDist += Math.pow(bsTracker1.getBestSolution().getValue(var) - bsTracker2.getBestSolution().getValue(var), 2.0);
				}
				
				// Euclidean distance between the two tracked solutions over all variables.
				mDist = Math.sqrt(mDist);
				
				for (int k=0; k < problem.variables.size(); k++)
				{
					COptQuestVariable var = (COptQuestVariable)problem.variables.get(k);
					double x = bsTracker1.getBestSolution().getValue(var);
					
					cForce = weights[i] * weights[j];
					// Force component along this variable, scaled by both charges and divided by
					// the distance.
					double fn = (bsTracker2.getBestSolution().getValue(var) - x) * cForce / mDist;
					x = points[i].getValue(var);
					
					if (problem.objective.IsMinimize())
					{
						// A better neighbour attracts and a worse one repels. The result is
						// accumulated into points[i] across all j.
						if (bsTracker2.getBestSolution().getObjective() < bsTracker1.getBestSolution().getObjective())
							x = x + fn;
						else
							x = x - fn;					
					}
					else
					{
						if (bsTracker1.getBestSolution().getObjective() < bsTracker2.getBestSolution().getObjective())
							x = x + fn;
						else
							x = x - fn;					
					}
					
					
					points[i].setValue(var, x);
				}
			}
		}
		
		for (int i=0; i < points.length; i++)
		{
			BestSolutionTracker bsTracker1 = solutions.get(i);
			
			// One random fraction is shared by all variables of this point.
			double rNumber = problem.random.nextDouble();
			
			// don't change the best solution
			if (bestSolution.getId() == bsTracker1.getBestSolution().getId())
				continue;
			
			for (int k=0; k < problem.variables.size(); k++)
			{
				COptQuestVariable var = (COptQuestVariable)problem.variables.get(k);
				double x = points[i].getValue((COptQuestVariable)problem.variables.get(k));
				double x_hat = bsTracker1.getBestSolution().getValue(var);
				
				// The sign of the summed force picks the bound. A positive force moves the value a
				// random fraction of the way from the current value to the upper bound, and
				// anything else moves it toward the lower bound.
				if (x > 0)
				{
					points[i].setValue(var, x_hat + rNumber * (var.GetUpperBound() - x_hat));
				}
				else
					points[i].setValue(var, x_hat - rNumber * (x_hat - var.GetLowerBound()));
			}
			
			GeneratorDescriptions gen = new GeneratorDescriptions(52);
			gen.setSourceId(bsTracker1.getBestSolution().getId());
			
			// The moved point replaces the tracked solution only if the tracker judges it better.
			bsTracker1.replaceIfBetter(points[i], gen);
		}
		
		for (int i=0; i < solutions.size(); i++)
			solutions.get(i).update();
		
		// An emptied population triggers a full reseed and rebuild of trackers and candidates.
		if (problem.population.size() == 0)
		{
			initialized = true;
			fillPopulation();
			initSolutions();
		}	
	}
	
	private void fillPopulation() throws COptQuestException
	{
		Object population = null;
		int pop_size = problem.settings.POP_MEGA_INIT;
		
		// The size passed to the initializer grows by the expansion factor each round. For
		// example, with initial size 100, factor 2 and maximum 800, it tries 100, 200, 400 and 800
		// before stopping.
		while (problem.population.size() < problem.settings.ELECTRO_POPULATION && pop_size <= problem.settings.POP_MEGA_MAX)
		{
			// When the next expansion would reach the maximum, the mapping type is set to 1 and
			// the final precision is used.
			if (pop_size * problem.settings.POP_EXPANSION_FACTOR >= problem.settings.POP_MEGA_MAX)
			{
				problem.settings.MAPPINGTYPE = 1;
				variablePrecision = problem.settings.ENDING_VARIABLE_PRECISION;
			}
			
			new PopulationInitializer(problem, m_ReferenceSet, pop_size, problem.settings.ELECTRO_POPULATION, PopulationInitializer.defaultMode(), variablePrecision).run();
			
			pop_size *= problem.settings.POP_EXPANSION_FACTOR;
			
			// The precision is divided by ten per round until it reaches the ending value.
			if (variablePrecision > problem.settings.ENDING_VARIABLE_PRECISION)
				variablePrecision = variablePrecision / 10;
		}
	}
	
	private void initSolutions()
	{
		solutions = new ArrayList<BestSolutionTracker>();
		candidates = new ArrayList<Candidate>();
		
		for (int i=0; i < problem.population.size(); i++)
		{
			// set up the local candidate tracking
			BestSolutionTracker bsTracker = new BestSolutionTracker(problem, variablePrecision);
			solutions.add(bsTracker);
			
			// get the next solution from the population
			Solution pSolution = problem.population.get(i);
			
			bsTracker.setBestSolution(pSolution);
			
			Candidate cTemp = new Candidate(problem);
			cTemp.solution = pSolution;
			
			candidates.add(cTemp);
		}
		
		// These arrays must match the solutions list, because the move loop walks points by index
		// into solutions.
		weights = new double[solutions.size()];
		points = new Solution[solutions.size()];
	}

}
