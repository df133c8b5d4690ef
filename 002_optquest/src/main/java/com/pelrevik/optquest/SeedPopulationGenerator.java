/*
 * Builds a pool of binary candidate solutions and then picks a spread-out subset of them for the
 * reference set. initPopulation fills the pool up to stepLimit from a base solution by adding
 * strided bit flips with their complements, recursive random-subset flips, and random bit
 * patterns, taking a fresh random base on each pass. selectDiverse then greedily takes the
 * candidate farthest from everything already chosen, the reference set and previous solutions,
 * offering it through tryAddSolution until populationSize are accepted or every candidate has been
 * tried.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class SeedPopulationGenerator extends SearchBase
{
	SeedPopulationGenerator(ProblemDefinition pd, SolutionList2 c, int step_limit, int real_population_limit, int population_limit, double tolerance)
	{
		super(pd,c,tolerance);
		stepLimit = step_limit;
		// stepLimit caps the candidate pool; populationSize caps how many candidates selectDiverse
		// gets accepted.
		populationSize = real_population_limit;
	}
	
	@Override
	void initPopulation() throws COptQuestException
	{
		population = new ArrayList<Solution>(stepLimit);
		fillPopulation();
		selectDiverse();
	}
	
	private void seedPopulation(int num) throws COptQuestException
	{
		for(int i=0; i<num; ++i)
		{
			Solution solution = new Solution(m_Definition);
			// pick a number of '1' bits
			m_Iterator.reset();
			int num_bits = m_Iterator.getCount();
			int num_bits_on =  m_Definition.random.nextInt(0, m_Iterator.getCount());
			// set that number of bits on, chosen with permutation
			int[] permutation = new int[num_bits];
			for(int j=0; j<num_bits; ++j)
				permutation[j] = j;
			RandomPermutation rp = new RandomPermutation(537*m_Definition.seed);
			// After the shuffle, the first num_bits_on positions in permutation order are set to 1
			// and the rest to 0.
			rp.fillShuffled(0, num_bits-1, permutation);
			for(int j=0; j<num_bits; ++j)
			{
				int index = permutation[j];
				if(j < num_bits_on)
				{
					solution.setValue(index, 1.0);
				} else {
					solution.setValue(index, 0.0);
				}
			}
			
			solution.setFlags(new BitBuffer(62));
			population.add(solution);
		}
	}
	
	void fillPopulation() throws COptQuestException
	{
		Solution trial0 = m_Definition.initialSolution;
		
		// Without a stored initial solution the first base is random; that first base is not added
		// to the pool itself, while later bases are.
		if(trial0==null)
			trial0 = randomSolution(); // base solution

		while (population.size()<stepLimit)
		{
			addSingleFlips(trial0);
			if(population.size()>=stepLimit) break;
			
			addIndexedSeeds(trial0);
			if(population.size()>=stepLimit) break;
			
			// Random seeds are added in batches of at most populationSize, and never more than the
			// room left under stepLimit.
			seedPopulation(Math.min(stepLimit-population.size(), populationSize));
			
			trial0 = randomSolution();
			trial0.setFlags(new BitBuffer(62));
			population.add(trial0);
		}
	}
	
	Solution randomSolution() throws COptQuestException
	{
		int num_bits = m_Iterator.getCount();
		Solution solution = new Solution(m_Definition);
		for(int i=0; i<num_bits; ++i)
		{
			if(m_Definition.random.nextDouble() < 0.5)
			{
				solution.setValue(i, 1.0);
			} else {
				solution.setValue(i, 0.0);
			}
		}
		return solution;
	}
	
	// skipped when the flips for this base solution were already recorded
	void addSingleFlips(Solution trial0) throws COptQuestException
	{
		int num_bits = m_Iterator.getCount();
		boolean do_single_flip = true;
		// The record lives on the definition, so a base whose strides up to num_bits/2 were all
		// done already is not flipped again.
		if(m_Definition.singleFlipRecord.solution!=null && m_Definition.singleFlipRecord.solution.getId()==trial0.getId() && m_Definition.singleFlipRecord.step >= num_bits/2)
		{
			do_single_flip = false;
		}
		
		if(do_single_flip)
		{
			// Each stride adds a variant and its complement: with 6 bits, strides 1, 2 and 3 are
			// tried, and fewer than 2 bits gives none.
			for(int i=1; i<=num_bits/2; ++i)
			{
				addFlipVariant(trial0, i, true);
				m_Definition.singleFlipRecord.step = i;
				m_Definition.singleFlipRecord.solution = trial0;
				if(population.size()>=stepLimit) break;
			}
		}
	}
	
	void addFlipVariant(Solution seed, int skip, boolean inverse) throws COptQuestException
	{
		Solution trial = new Solution(m_Definition);
		trial.copyFrom(seed);
		
		int num_bits = m_Iterator.getCount();
		for(int i=0; i<num_bits; i += skip)
		{
			// Every skip-th bit from index 0 is flipped: seed 101100 with skip 2 flips bits 0, 2
			// and 4, giving 000110.
			trial.setValue(i, (seed.getValue(i)<0.5)?1:0);
		}
		trial.setFlags(new BitBuffer(63));
		population.add(trial);
		if(!inverse) return;
		
		// also set the inverse
		Solution trial2 = new Solution(m_Definition);
		for(int i=0; i<num_bits; ++i)
		{
			// The second trial is the full complement of the first, so 000110 yields 111001.
			trial2.setValue(i, (trial.getValue(i)<0.5)?1:0);
		}
		trial2.setFlags(new BitBuffer(63));
		population.add(trial2);
	}
	
	// seeds that flip trial0's bits over random, recursively split index sets
	void addIndexedSeeds(Solution trial0) throws COptQuestException
	{
		int num_bits = m_Iterator.getCount();
		int[] index = new int[num_bits];
		// first set all the indexes
		for(int i=0; i<num_bits; ++i)
			index[i] = i;
		// now generate the seeds
		addCrossoverSeeds(trial0, index);
	}
	
	void addCrossoverSeeds(Solution trial0, int index[]) throws COptQuestException
	{
		if(population.size()>=stepLimit) return;
		// generate a trial solution
		Solution trial = applyIndexMask(trial0, index);
		
		trial.setFlags(new BitBuffer(64));
		// and add it
		population.add(trial);
		
		// split this at random and recurse
		int num_bits = m_Iterator.getCount();
		int[] left_index = new int[num_bits];
		int[] right_index = new int[num_bits];

		for(int i=0; i<num_bits; ++i)
		{
			left_index[i] = -1;
			right_index[i] = -1;
		}
		int left_idx = 0, right_idx = 0;
		for(int i=0; i<num_bits; ++i)
		{
			if(index[i] == -1) break;
			if(m_Definition.random.nextDouble()<0.5)
			{
				left_index[left_idx++] = index[i];
			} else {
				right_index[right_idx++] = index[i];
			}
		}
		if(left_idx>0 && right_idx>0)
		{
			addCrossoverSeeds(trial0,left_index);
			addCrossoverSeeds(trial0,right_index);
		}
	}
	
	Solution applyIndexMask(Solution trial0, int[] index) throws COptQuestException
	{
		Solution trial = new Solution(m_Definition);
		trial.copyFrom(trial0);
		for(int i=0; i<index.length; ++i)
		{
			int var = index[i];
			// Entries of -1 fill the unused tail of a split index set and are skipped.
			if(var >= 0)
			{
				trial.setValue(index[i], (trial0.getValue(index[i])<0.5)?1:0);
			}
		}
		return trial;
	}
	
	private void selectDiverse() throws COptQuestException
	{
		int found = 0;
		int generations = 0;
		
		double worstDistance = 0;
		int bestIndex = 0;
		Solution bestSolution = null;
		
		double[] distances = new double[population.size()];
		for(int i=0; i<population.size(); ++i)
		{
			// A candidate with nothing to compare against keeps the maximum distance.
			distances[i] = Double.MAX_VALUE;
			Solution current = population.get(i);
			if(m_ReferenceSet!=null)
			for(int j=0; j<m_ReferenceSet.getCount(); ++j)
			{
				double d = distance(current, m_ReferenceSet.getSolution(j));
				if(distances[i] > d) distances[i] = d;
			}
			for(int j=0; j<m_Definition.previousSolutions.getCount(); ++j)
			{
				double d = distance(current, m_Definition.previousSolutions.getSolution(j));
				if(distances[i] > d) distances[i] = d;
			}
		}
		
		while(found<populationSize && generations<population.size())
		{
			bestIndex = 0;
			worstDistance = distances[bestIndex];
			// find the most distant
			for(int i=0; i<population.size(); ++i)
			{
				// The comparison is strict, so ties keep the lowest index.
				if(worstDistance < distances[i])
				{
					worstDistance = distances[i];
					bestIndex = i;
				}
			}
			// best index points to most distant
			++generations;
			// move that one to final
			if(tryAddSolution(population.get(bestIndex)))
				++found;
			// mark this one used
			distances[bestIndex] = Double.NEGATIVE_INFINITY;
			bestSolution = population.get(bestIndex);
			// compute new distances
			for(int i=0; i<population.size(); ++i)
			{
				if(i==bestIndex) continue;
				double d = distance(population.get(i), bestSolution);
				// Each remaining candidate's distance becomes the smaller of its old distance and
				// its distance to the candidate just picked, a max-min spread.
				if(distances[i] > d) distances[i] = d;
			}						
		}
	}
	
	/**
	 * Compute the distance between two solutions
	 * @param s1 One of the solutions
	 * @param s2 Another solution
	 * @return The distance between the solution in solution space
	 */
	private double distance(Solution s1,Solution s2) throws COptQuestException
	{
		double d = 0.0;
		
		for(m_Iterator.reset(); m_Iterator.hasNext(); )
		{
			COptQuestVariable v = m_Iterator.next();
			// Each difference is divided by the variable's bound range and squared with no square
			// root: for a variable bounded 0 to 1, values 1 and 0 add 1. Ranges below 1e-05 count
			// as 1.
			double range = v.GetUpperBound()-v.GetLowerBound();
			if(range < 1e-05) range = 1.0;
			d += Math.pow((s1.getValue(v)-s2.getValue(v))/range,2);
		}
		
		return d;
	}
	
	// variables
	private ArrayList<Solution> population;
	private int stepLimit, populationSize;

}
