/*
 * Holds search statistics. computeStatistics summarizes a map of SolutionGroup values by member
 * count and takes per-variable bounds from the largest group. Many package-visible counters and
 * per-type tables, with getters for most of them, sit alongside the computed fields.
 * allocateTables creates the fixed 69- and 22-entry tables only when they are still null.
 */
package com.pelrevik.optquest;

import java.util.HashMap;
import java.util.Set;

class Timer {
	private java.util.HashMap<Integer, SolutionGroup> solutions;
	private int totalSize = 0;
	private int count = -1;
	private int averageSize = -1;
	private int minSize = Integer.MAX_VALUE;
	private int maxSize = Integer.MIN_VALUE;
	private int maxIndex;
	private double lowerQuartile = 0.0;
	private double upperQuartile = 0.0;
	private double[] sizes;

	private CommonUtils problem;
	private double[] minBounds;
	private double[] maxBounds;

	
	/**
	 * Resets the summary fields before reading the map. If the map is empty, count becomes 0 and
	 * the method returns; lowerQuartile, maxIndex, sizes and the bounds keep the values from any
	 * earlier call.
	 */
	void computeStatistics(java.util.HashMap<Integer, SolutionGroup> solutions, CommonUtils problem) {
		totalSize = 0;
		count = -1;
		averageSize = -1;
		minSize = Integer.MAX_VALUE;
		maxSize = Integer.MIN_VALUE;
		upperQuartile = 0.0;
		this.solutions = solutions;
		this.problem = problem;
		
		java.util.Set<Integer> keys = this.solutions.keySet();
		count = keys.size();
		if (count == 0) {
			return;
		}
		sizes = new double[count];
		int index = 0;
		for (int k : keys) {
			int size = this.solutions.get(k).getMembers().size();
			minSize = Math.min(minSize, size);
			// Strict greater-than keeps the first key with the largest size, in HashMap iteration
			// order.
			if (size > maxSize) {
				maxSize = size;
				maxIndex = k;
			}
			sizes[index++] = size;
			totalSize += size;
		}
		// Integer division truncates: sizes 3 and 4 give an average of 3.
		averageSize = totalSize/count;
		lowerQuartile = ArrayStatistics2.quantile(sizes, 0.25);
		upperQuartile = ArrayStatistics2.quantile(sizes, 0.75);
		
		int dims = this.problem.getVariableCount();
		minBounds = new double[dims];
		maxBounds = new double[dims];
		for (int i = 0; i < dims; i++) {
			// The bounds are seeded with extreme values so that the first member sets both. If the
			// largest group has no members, they stay at plus and minus MAX_VALUE.
			minBounds[i] = Double.MAX_VALUE;
			maxBounds[i] = -Double.MAX_VALUE;
		}
		
		// Bounds come only from the members of the group at maxIndex, not from all groups.
		for (Solution solution : this.solutions.get(maxIndex).getMembers()) {
			for (int i = 0; i < dims; i++) {
				minBounds[i] = Math.min(solution.getValueAt(i), minBounds[i]);
				maxBounds[i] = Math.max(solution.getValueAt(i), maxBounds[i]);
			}
		}
	}

	
	public int getTotalSize() {
		return totalSize;
	}

	public int getCount() {
		return count;
	}

	public int getAverageSize() {
		return averageSize;
	}

	public int getMinSize() {
		return minSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public double getLowerQuartile() {
		return lowerQuartile;
	}
	
	public double getUpperQuartile() {
		return upperQuartile;
	}
	
	public int getMaxIndex() {
		return maxIndex;
	}

	/**
	 * Reads through problem, so this throws NullPointerException until computeStatistics has set
	 * it.
	 */
	public int getDimensionCount() {
		return problem.getVariableCount();
	}

	/**
	 * Returns the internal array, not a copy, so writes by the caller change the stored bounds.
	 */
	public double[] getMinBounds() {
		return minBounds;
	}

	public double[] getMaxBounds() {
		return maxBounds;
	}

	/**
	 * This and the other table getters below return the arrays themselves, and they return null
	 * until allocateTables has run.
	 */
	public long[] getBitMasks() {
		return bitMasks;
	}

	public int[] getDegrees() {
		return degrees;
	}

	public int[] getMultipliers() {
		return multipliers;
	}

	public int[] getInitialDirections() {
		return initialDirections;
	}

	public int[] getOffsets() {
		return offsets;
	}

	public int[] getStartIndices() {
		return startIndices;
	}

	public int[] getDimensionFlags() {
		return dimensionFlags;
	}

	public int[] getStopIndices() {
		return stopIndices;
	}

	public int[] getLimits() {
		return limits;
	}

	/**
	 * Allocates only the tables that are null, so tables that already exist keep their contents
	 * when this is called again.
	 */
	void allocateTables() {
		if (bitMasks == null)
			bitMasks = new long[69];
		if (degrees == null)
			degrees = new int[69];
		if (multipliers == null)
			multipliers = new int[69];
		if (initialDirections == null)
			initialDirections = new int[69];
		if (offsets == null)
			offsets = new int[69];
		if (startIndices == null)
			startIndices = new int[22];
		if (dimensionFlags == null)
			dimensionFlags = new int[22];
		if (stopIndices == null)
			stopIndices = new int[22];
		if (limits == null)
			limits = new int[22];
	}

	long[] bitMasks = null;
	int[] degrees = null;
	int[] multipliers = null;
	int[] initialDirections = null;
	int[] offsets = null;
	int[] dimensionFlags = null;
	int[] startIndices = null;
	int[] stopIndices = null;
	int[] limits = null;
	public int getSampleCount() {
		return sampleCount;
	}


	public int getIterationCount() {
		return iterationCount;
	}


	public int getRestartCount() {
		return restartCount;
	}


	public int getEvaluationCount() {
		return evaluationCount;
	}


	public int getFeasibleCount() {
		return feasibleCount;
	}


	public int getImprovementCount() {
		return improvementCount;
	}


	public int getRejectionCount() {
		return rejectionCount;
	}


	public int getInfeasibleCount() {
		return infeasibleCount;
	}


	public int getMutationCount() {
		return mutationCount;
	}


	public int getCrossoverCount() {
		return crossoverCount;
	}


	public int getSelectionCount() {
		return selectionCount;
	}


	public int getGenerationCount() {
		return generationCount;
	}


	public int getBestCount() {
		return bestCount;
	}


	public int getWorstCount() {
		return worstCount;
	}


	public int getStagnationCount() {
		return stagnationCount;
	}


	/**
	 * Plain int counters with no synchronization and no reset method shown here; they start at
	 * zero and only a new Timer starts them again.
	 */
	int sampleCount = 0;
	int iterationCount = 0;
	int restartCount = 0;
	int evaluationCount = 0;
	int feasibleCount = 0;
	int infeasibleCount = 0;
	int improvementCount = 0;
	int rejectionCount = 0;
	int mutationCount = 0;
	int crossoverCount = 0;
	int selectionCount = 0;
	int generationCount = 0;
	int bestCount = 0;
	int worstCount = 0;
	int stagnationCount = 0;
	// bound-tightening LP outcomes (BoundTightener)
	int feasibleSkips = 0;
	int infeasibleSkips = 0;
	int crossedSkips = 0;
	// time spent per generator move type, in milliseconds (move types 0 to 68)
	long[] elapsedTimes = new long[69];
	// repair outcomes counted by Solution (tabu search, resource repair, heuristics, mapping, fallback)
	int tabuSuccessCount = 0;
	int tabuFailureCount = 0;
	int repairSuccessCount = 0;
	int repairFailureCount = 0;
	int heuristicSuccessCount = 0;
	int mapSuccessCount = 0;
	int mapFailureCount = 0;
	int fallbackFailureCount = 0;
	// reference-set additions per move type (move types 0 to 68) and duplicate candidates rejected
	int[] moveCounts = new int[69];
	int duplicateCount = 0;
	// duplicates per move type and candidates stored by the generators (SolutionGenerator)
	int[] duplicatesByType = new int[69];
	int storedCount = 0;
	// processed solutions per move type and per permutation subtype: visited, ranked, accepted (SearchTechnique)
	int[] levelVisits = new int[69];
	int[] levelHits = new int[69];
	int[] levelAccepted = new int[69];
	/**
	 * The 22-entry bins match the length of the 22-entry tables in allocateTables.
	 */
	int[] binVisits = new int[22];
	int[] binHits = new int[22];
	int[] binAccepted = new int[22];
	
}
