/*
 * Summarises solutions grouped into buckets by hash key. CalculateStatistics counts keys and
 * solutions, finds the minimum, maximum, integer average and quartiles of bucket sizes, and
 * records each variable's low and high values within the largest bucket. The rest of the class
 * holds frequency arrays and success and failure counters in package-visible fields. The getters
 * read these fields directly, and nothing in this class increments the counters.
 */
package com.pelrevik.optquest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class InternalStats
{
	// Calculates statistics for bucket size and problem
	InternalStats() { }
	
	/**
	 * Resets the summary fields on every call. With an empty map it returns after setting
	 * hashCount to 0 and leaves averageCount at -1, min at MAX_VALUE and max at MIN_VALUE. The
	 * arrays, maxKey and percentile25 keep their old values.
	 */
	public void CalculateStatistics(HashMap<Integer,SolutionBucket> solutionsByKey, ProblemDefinition problem)
	{
		int hashKey = 0;
		
		totalSolutions = 0;
		hashCount = -1;
		averageCount = -1;
		minSolutionCount = Integer.MAX_VALUE;
		maxSolutionCount = Integer.MIN_VALUE;
		percentile75 = 0.0;
			
		this.solutionsByKey = solutionsByKey;
		this.problem = problem;
		
		Set keys = this.solutionsByKey.keySet();
		hashCount = keys.size();
			
		if (hashCount == 0)
		{
			return;
		}
			
		solutionCounts = new double[hashCount];
			
		hashKey = 0;
			
		for (Iterator iter=keys.iterator();iter.hasNext();) 
		{
			int mapKey = ((Integer) iter.next()).intValue();
			int count = solutionsByKey.get(Integer.valueOf(mapKey)).getSolutions().size();
			minSolutionCount = Math.min(minSolutionCount, count);
				
			// The strict comparison keeps the first key seen on ties, and that key depends on
			// HashMap iteration order. Because max starts at MIN_VALUE, the first key always sets
			// maxKey.
			if (count > maxSolutionCount)
			{
				maxSolutionCount = count;
				maxKey = mapKey;
			}
				
			solutionCounts[hashKey++] = count;
			totalSolutions += count;
		}
			
		// Integer division truncates, so 7 solutions over 2 keys give 3.
		averageCount = totalSolutions / hashCount;
			
		percentile25 = DoubleArrayStats.percentile(solutionCounts, .25);
		percentile75 = DoubleArrayStats.percentile(solutionCounts, .75);

		int numVars = this.problem.variables.size();
			
		varLowValues = new double[numVars];
		varHighValues = new double[numVars];
			
		for (int i = 0; i<numVars; i++)
		{
			// These start values are replaced by the first solution scanned; if the largest bucket
			// is empty they stay as they are.
			varLowValues[i] = Double.MAX_VALUE;
			varHighValues[i] = -Double.MAX_VALUE;
		}
			
		SolutionBucket maxKeyBucket = solutionsByKey.get(Integer.valueOf(maxKey));
		
		try
		{
			for (Iterator iter = maxKeyBucket.getSolutions().iterator(); iter.hasNext();)
			{
				// Only the largest bucket is scanned, so the ranges describe that bucket and not
				// all solutions.
				Solution s = (Solution)iter.next();
				for (int i = 0; i<numVars; i++)
				{
					// If getValueAt throws, the scan stops and the catch below keeps the partial
					// ranges.
					varLowValues[i] = Math.min(s.getValueAt(i), varLowValues[i]);
						varHighValues[i] = Math.max(s.getValueAt(i), varHighValues[i]);
				}
			}
		}
		catch (COptQuestException e) 
		{
			// the ranges computed so far are kept
		}
	}
	
	public int GetSolutionCount() 				{ return totalSolutions; 		}
	public int GetHashCount() 					{ return hashCount; 			}
	public int GetAverageCount() 				{ return averageCount;			}
	public int GetMinSolutionCount() 			{ return minSolutionCount; 		}
	public int GetMaxSolutionCount() 			{ return maxSolutionCount; 		}
	public double GetPercentile25() 			{ return percentile25; 			}
	public double GetPercentile75() 			{ return percentile75;			}
	public int GetMaxKey() 						{ return maxKey;				}
	/**
	 * Reads problem, so calling it before CalculateStatistics throws NullPointerException.
	 */
	public int GetNumVariables()				{ return problem.variables.size(); 		}
	public double [] GetVarLowValues() 			{ return varLowValues;			}
	public double [] GetVarHighValues()			{ return varHighValues; 		}
	
	// accumulated, generator frequency counts
	public int[] GetGeneratorFrequency()		{ return generatorFrequency; 				}
	public int[] GetGeneratorRefFrequency()		{ return generatorRefFrequency;				}
	public int[] GetGeneratorBestFrequency()	{ return generatorBestFrequency;			}
	public int[] GetPermutationGeneratorFrequency()		{ return permutationGeneratorFrequency; 				}
	public int[] GetPermutationGeneratorRefFrequency()	{ return permutationGeneratorRefFrequency;				}
	public int[] GetPermutationGeneratorBestFrequency()	{ return permutationGeneratorBestFrequency;			}
	
	/**
	 * Only arrays that are still null get allocated, so calling it again keeps counts already
	 * stored.
	 */
	void allocateFrequencyArrays()
	{
		// set up the frequency arrays if they haven't been already
		if (generatorFrequency == null)
		{
			generatorFrequency = new int[66];
		}

		if (generatorRefFrequency == null)
		{
			generatorRefFrequency = new int[66];
		}

		if (generatorBestFrequency == null)
		{
			generatorBestFrequency = new int[66];
		}

		if (permutationGeneratorFrequency == null)
		{
			permutationGeneratorFrequency = new int[22];
		}

		if (permutationGeneratorRefFrequency == null)
		{
			permutationGeneratorRefFrequency = new int[22];
		}

		if (permutationGeneratorBestFrequency == null)
		{
			permutationGeneratorBestFrequency = new int[22];
		}

	}

	// MILP success and failure counts
	public int GetMILPSuccess() 			{ return milpSuccess; }
	public int GetMILPSuccessRemap()	 	{ return milpSuccessRemap; }
	public int GetMILPSuccessFix()			{ return milpSuccessFix; }
	public int GetMILPSuccessFixRemap()		{ return milpSuccessFixRemap; }
	public int GetMILPSuccessRound()		{ return milpSuccessRound; }
	public int GetMILPSuccessRoundRemap()	{ return milpSuccessRoundRemap; }
	public int GetMILPSuccessMoreTolerant() { return milpSuccessMoreTolerant; }
	public int GetMILPFailure() 			{ return milpFailure; }
	public int GetMILPInvalid() 			{ return milpInvalid; }
	
	// retrieve info on exploring resources, interior and selection
	public int GetInteriorSuccess()				{ return interiorSuccess; }
	public int GetInteriorFailure()				{ return interiorFailure; }
	public int GetResourceSuccess() 			{ return resourceSuccess; }
	public int GetResourceFailure() 			{ return resourceFailure; }
	public int GetSelectionSuccess()			{ return selectionSuccess; }
	public int GetSelectionFailure()			{ return selectionFailure; }
	
	// retrieve info on tabu filtering and bounds
	public int GetTabuSuccess()					{ return tabuSuccess; }
	public int GetTabuFailure()					{ return tabuFailure; }
	public int GetBoundsSuccess()				{ return boundsSuccess; }
	public int GetBoundsFailure()				{ return boundsFailure; }
	public int GetBoundsInvalid()				{ return boundsInvalid; }
	
	// solutions added and duplicated
	public int GetDuplicateSolutions()		{ return duplicateSolutions; }
	public int GetAddedSolutions()			{ return addedSolutions; }
	
	/**
	 * hashCount and averageCount at -1 mean CalculateStatistics has not filled them.
	 */
	private int totalSolutions = 0;
	private int hashCount = -1;
	private int averageCount = -1;
	private int minSolutionCount = Integer.MAX_VALUE;
	private int maxSolutionCount = Integer.MIN_VALUE;
	/**
	 * Key of the largest bucket from the last non-empty CalculateStatistics run.
	 */
	private int maxKey;
	
	private double [] varLowValues;
	private double [] varHighValues;
	/**
	 * Sizes of every bucket, used only for the two percentiles.
	 */
	private double [] solutionCounts;
	private double percentile75 = 0.0;
	private double percentile25 = 0.0;
			
	// A reference to the solutions grouped by key.
	private HashMap<Integer,SolutionBucket> solutionsByKey;
		
	// A reference to the current problem definition.
	private ProblemDefinition problem;

	// accumulated generator counts
	int [] generatorFrequency = null;
	int [] generatorRefFrequency = null;
	int [] generatorBestFrequency = null;
	int [] permutationGeneratorFrequency = null;
	int [] permutationGeneratorRefFrequency = null;
	int [] permutationGeneratorBestFrequency = null;
	
	// set all the accumulated flag success and failure rates here...
	int milpSuccess = 0;
	int milpSuccessRemap = 0;
	int milpSuccessFix = 0;
	int milpSuccessFixRemap = 0;
	int milpSuccessRound = 0;
	int milpSuccessRoundRemap = 0;
	int milpSuccessMoreTolerant = 0;
	
	int milpFailure = 0;
	
	int milpInvalid = 0;
	
	int interiorSuccess = 0;
	int interiorFailure = 0;
	
	int selectionSuccess = 0;
	int selectionFailure = 0;
	
	int resourceSuccess = 0;
	int resourceFailure = 0;
	
	// set all the accumulated tabu success and failure information
	int tabuSuccess = 0;
	int tabuFailure = 0;
	
	// bounds exceeded?
	int boundsSuccess = 0;
	int boundsFailure = 0;
	
	int boundsInvalid = 0;

	int duplicateSolutions = 0;
	int addedSolutions = 0;
}
