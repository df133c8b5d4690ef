/*
 * Builds an initial set of candidate solutions and submits some or all of them for evaluation.
 * populate first tries the seed generator on binary problems when that option is on, then falls
 * back to generate while the population holds fewer than minCount solutions. generate fills
 * members with size candidates, then either submits every one or, when minCount is below size,
 * picks up to minCount by spread, nearest-to-center or random selection according to mode. Each
 * submitted candidate gets a fresh tag and, for permutation problems, random permutation values.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.HashMap;

class PopulationInitializer extends SeedingBase
{
	/**
	 * Candidates built so far in the current build pass.
	 */
	private int generatedCount = 0;
	
	private int size;
	
	/**
	 * Accepted submissions wanted; a member counts only when submit returns true.
	 */
	private int minCount;
	
	PopulationInitializer(ProblemDefinition definition, SolutionList2 referenceSet, int size, int minCount, int mode, double factor) {
		super(definition, referenceSet, factor);
		this.size = size;
		this.minCount = minCount;
		this.mode = mode;
	}
		
	@Override
	void populate() throws COptQuestException
	{
		if ((m_Definition.binaryProblem) && (m_Definition.options.bBINARYPOPULATEALGORITHMS)) { 
			SeedPopulationGenerator generator = new SeedPopulationGenerator(m_Definition, m_ReferenceSet, this.size, this.minCount, this.mode, this.factor);
			generator.initPopulation();
		}
		if (m_Definition.population.size() < this.minCount) {
			// if population generator is unable to produce a full set then use standard method
			generate();
		}
	}
	
	void generate() throws COptQuestException
	{	
		if (m_debug)
		{
			SolutionLogger.printLine(" ");
			SolutionLogger.printLine("CPopulate ================================================");
			SolutionLogger.printLine(" ");
		}

		if (spreadInit)
		{		
			buildSpread();
		}
		else
		{
			buildRandom();
		}


		// When minCount reaches size every candidate is submitted; otherwise only a selected
		// subset is.
		if (minCount < size)
		{
			if (members.size() > 0)
			{
				// the mode selects how the members to evaluate are chosen
				if (mode == 2)
				{
					evaluateNearest();
				}

				if (mode == 1)
				{
					evaluateSpread();
				}

				if (mode == 3)
				{
					evaluateRandom();
				}
			}
		}
		else
		{
			evaluateFirst();
		}
		
		if (m_debug)
		{
			for (int i = 0; i < members.size(); i++)
			{
				SolutionLogger.printLine("");
				SolutionLogger.printSolution((Solution) members.get(i));
				SolutionLogger.printLine("");
			}
		}

		// Dropping the list means generate rebuilds members on each call.
		members = null;       

	}

	/**
	 * Spreads each variable by splitting its range into subranges and favoring the ones used least
	 * across the candidates built so far.
	 */
	private void buildSpread() throws COptQuestException
	{
		members = new ArrayList<>(size);
		generatedCount = 0;
		HashMap map = new HashMap();
		int[] totals = new int[m_Iterator.count()];
		COptQuestVariable v;

		// every subrange of every variable starts with a count of one
		m_Iterator.reset();
		while (m_Iterator.hasNext())
		{
			v = m_Iterator.next();
			int[] counts = new int[subrangeCount(v, size)];
			for (int i = 0; i < counts.length; i++)
			{
				// Counts start at one, and seedFrequencies receives these counts and totals before
				// any candidate is built.
				counts[i] = 1;
			}
			map.put(v, counts);
			totals[m_Iterator.index()] = subrangeCount(v, size);
		}
		seedFrequencies(map, totals, m_Iterator, size);

		while (generatedCount < size)
		{
			generatedCount++;
			Solution x = new Solution(m_Definition);
			m_Iterator.reset();
			while (m_Iterator.hasNext())
			{
				v = m_Iterator.next();
				// Variables of kind 1 are fixed at their lower bound and skip subrange selection.
				if (v.getKind() == 1)
				{
					x.setValue(v, v.GetLowerBound());
					continue;
				}
				int ranges = subrangeCount(v, size);
				double[] prob = new double[ranges];
				int[] counts = (int[]) map.get(v);
				double maxCount = m_Definition.random.maxOf(counts);
				// subranges chosen less often so far get a higher weight
				for (int i = 0; i < ranges; i++)
				{
					// Example: counts 1, 3 and 2 give weights 3, 1 and 2, which normalize to 0.5,
					// 0.167 and 0.333.
					prob[i] = maxCount + 1.0 - counts[i];
				}
				double total = m_Definition.random.sumOf(prob);
				for (int i = 0; i < ranges; i++)
				{
					prob[i] /= total;
				}
				double[] low = new double[ranges];
				double[] high = new double[ranges];
				// low and high are then read as fractions of the variable's span, so the value
				// falls in the chosen subrange before rounding to the domain.
				int pick = m_Definition.random.selectInterval(prob, ranges, low, high);
				double value;
				if (v instanceof COptQuestEnumerationVariable)
				{
					// Enumeration variables take the value at the picked index rather than a point
					// inside the subrange.
					value = ((COptQuestEnumerationVariable) v).getValueAt(pick);
				}
				else
				{
					double r = low[pick] + (high[pick] - low[pick]) * m_Definition.random.nextDouble();
					value = v.roundToDomain(v.GetLowerBound() + (v.GetUpperBound() - v.GetLowerBound()) * r);
				}
				x.setValue(v, value);
				// Raising the count lowers this subrange's weight for the next candidate.
				counts[pick]++;
				totals[m_Iterator.index()]++;
			}
			members.add(x);
		}
	}

	/**
	 * Draws each variable by scaling nextDouble across its bounds, with no subrange weighting or
	 * rounding.
	 */
	private void buildRandom() throws COptQuestException
	{
		members = new ArrayList<>(size);
		generatedCount = 0;
		while (generatedCount < size)
		{
			generatedCount++;
			Solution x = new Solution(m_Definition);
			m_Iterator.reset();
			while (m_Iterator.hasNext())
			{
				COptQuestVariable v = m_Iterator.next();
				double lower = v.GetLowerBound();
				x.setValue(v, lower + (v.GetUpperBound() - lower) * m_Definition.random.nextDouble());
			}
			members.add(x);
		}
	}
	
	/**
	 * Submits every member in list order, removing each one from the front.
	 */
	private void evaluateFirst() throws COptQuestException
	{		
		while (members.size() > 0)
		{
			BitBuffer flag = new BitBuffer(6);
			((Solution) members.get(0)).setTag(flag);
			if (m_Definition.hasPermutations())
			{
				flag.setBit(1004);
				PermutationOps.assignRandomValues(m_Definition, (Solution) members.get(0));
			}
			submit((Solution) members.get(0));
			members.remove(0); 
		}		
	}
	
	private void evaluateRandom() throws COptQuestException
	{
		int count = 0;
		
		// Each drawn member is removed whether or not it is accepted, so the loop also ends when
		// the members run out.
		while ((count < minCount) && 
			   (members.size() > 0))
		{
			// This draw uses size minus one as its upper argument, like the one in
			// computeDistances.
			int index = m_Definition.random.nextInt(0, members.size()-1);
			
			BitBuffer flag = new BitBuffer(6);
			((Solution) members.get(index)).setTag(flag);
			if (m_Definition.hasPermutations())
			{
				flag.setBit(1004);
				PermutationOps.assignRandomValues(m_Definition, (Solution) members.get(index));
			}
			if (submit((Solution) members.get(index)))
			{
				count++;    
			}
			members.remove(index);
		}		
	}

	/**
	 * Farthest-point selection: each member's score is its smallest distance to the reference set
	 * and the population, and the member with the highest score is submitted next.
	 */
	private void evaluateSpread() throws COptQuestException
	{			
		int count = 0;
		double maxD = 0;
		double f = 0;
		int susp;
		Solution cur=null;



		double[] sm = new double[members.size() ];
		int i,j;

		for (i=0; i<members.size(); i++)
		{
			// With no reference set and an empty population, every score stays at Double.MAX_VALUE
			// and the first member is picked.
			sm[i] = Double.MAX_VALUE;
			cur = (Solution) members.get(i);
			if (m_ReferenceSet!=null)
			{
				for (j=0; j<m_ReferenceSet.size(); j++)
				{
					maxD = distance(cur, (Solution) m_ReferenceSet.get(j));
					if ( sm[i] > maxD )
					{
						sm[i] = maxD;
					}
				}
			}
			for (j=0; j<m_Definition.population.size(); j++)
			{
				maxD = distance(cur, m_Definition.population.get(j));
				if ( sm[i] > maxD )
				{
					sm[i] = maxD;
				}
			}
		}

		i=0;

		// i only counts picks; members are not removed here, so at most members.size() are
		// submitted.
		while ((count < minCount) && 
				(i < members.size()))
		{
			i++;

			susp=0;f=sm[0];

			for (int k=0; k<members.size(); k++)
				if (sm[k]>f)
				{
					susp=k;f=sm[k];
				}

			BitBuffer tag = new BitBuffer(6);
			((Solution) members.get(susp)).setTag(tag);
			if (m_Definition.hasPermutations())
			{
				tag.setBit(1004);
				PermutationOps.assignRandomValues(m_Definition, (Solution) members.get(susp));
			}
			if (submit((Solution) members.get(susp)))
			{
				count++;      				
			}

			// Negative infinity keeps a picked member from being picked again; the other members
			// then lower their scores to their distance from it.
			sm[susp] = Double.NEGATIVE_INFINITY;
			cur = (Solution) members.get(susp);
			for (int k=0; k<members.size(); k++)
				if (k!=susp)
				{
					maxD = distance( (Solution) members.get(k), cur );
					if ( sm[k]>maxD )
					{
						sm[k] = maxD;
					}
				}
		}
	}

	/**
	 * Sum of squared differences, each scaled by the variable's span, with no square root.
	 * Example: bounds 0 and 10 with values 2 and 7 add (5 / 10)^2 = 0.25. Spans under 0.00001
	 * divide by 1.0 instead.
	 */
	private double distance(Solution x1, Solution x2) throws COptQuestException
	{
		double sum = 0;  
		
		COptQuestVariable v;        
		m_Iterator.reset();

		while (m_Iterator.hasNext()) 
		{
			double diff;
			double deno;
			v = (COptQuestVariable) m_Iterator.next();
			deno = v.GetUpperBound() - v.GetLowerBound();
			diff = x1.getValue(v) - x2.getValue(v);
			if (deno < 0.00001)
			{
				deno = 1.0;
			}
			sum += Math.pow( diff / deno, 2);
		}

		return sum;
	}

	private void evaluateNearest() throws COptQuestException
	{
		// for each solution x in P 
		//          compute d(x)
		// choose y in P such that d(y)is maximum
		// evaluate y
		// remove y from P    
		// P=P-{y} 

		int countEvaluated = 0;
		// computeDistances runs every round, so the center is recomputed each time.
		while ((countEvaluated < minCount) && (members.size() > 0)) 
		{
			double[] u;
			double maxf = 0.0;
			int maxpos = 0;
			u = computeDistances();
			if (members.size() > 0)
			{
				for (int i=0; i<members.size(); i++)
				{
					Solution x = (Solution) members.get(i);
					double f = 0.0;
					COptQuestVariable v;                
					m_Iterator.reset();
					int count = 0;
					while (m_Iterator.hasNext()) // for each variable
					{
						try
						{
							v = m_Iterator.next();
							// u is indexed by count, which advances with each variable, so every
							// variable is compared against its own entry of u.
							f += Math.pow( x.getValue(v) - u[count], 2); 
							count++;
						}
						catch (COptQuestException Excep)
						{
							throw new COptQuestException(-10000, "CPopulate: Could not get variable's value");
						}
					}
					// The strict comparison, with maxf starting at 0, picks index 0 when every
					// distance is zero.
					if (f>maxf)        
					{
						maxpos = i;
						maxf = f;
					}
				}
				
				Solution z = (Solution) members.get(maxpos);
				BitBuffer flag = new BitBuffer(6);
				z.setTag(flag);
				if (m_Definition.hasPermutations())
				{
					flag.setBit(1004);
					PermutationOps.assignRandomValues(m_Definition, z);
				}
				if (submit(z))
				{
					countEvaluated++;    				
				}
				// The picked member is removed even if submit rejects it.
				members.remove(z);            
			}
		}
	}	

	/**
	 * When the population is empty, first submits random members until one is accepted, removing
	 * each one drawn; then returns centerOf over the population and, if present, the reference
	 * set.
	 */
	private double[] computeDistances() throws COptQuestException
	{
		if ( m_Definition.population.size() == 0 )
		{
			while (members.size() > 0)                      
			{
				int index = m_Definition.random.nextInt(0, members.size()-1);
				Solution u = (Solution) members.get(index);
				BitBuffer flag = new BitBuffer(6);
				u.setTag(flag);
				if (m_Definition.hasPermutations())
				{
					flag.setBit(1004);
					PermutationOps.assignRandomValues(m_Definition, u);					
				}

				members.remove(u);
				if (submit(u))
				{
					break;
				}
			}
		}

		ArrayList mset = new ArrayList();
		mset.add(m_Definition.population);
		if (m_ReferenceSet != null)
		{
			mset.add(m_ReferenceSet);
		}
		return centerOf(mset);   
	}

	static int defaultMode()
	{
		return 1;
	}
	
	/**
	 * Cycles through modes 1, 2 and 3; for example, 3 becomes 4, which wraps to 1.
	 */
	static int nextMode(int mode)
	{
		int nextmode = mode + 1;
		if (nextmode > 3)
		{
			nextmode = 1;
		}
		return nextmode;
	}

	private boolean spreadInit = true;
	private ArrayList<Solution> members;
	/**
	 * Selection rule used by generate: 1 spread, 2 nearest, 3 random.
	 */
	private int mode;
}
