package com.pelrevik.optquest;

class EnumerationState
{
	// Enumeration only runs when enabled.
	boolean		enabled	= false;

	// If there are too many subsets for subset enumeration, it is disabled.
	boolean		tooLarge = false;

	// If the enumeration has gotten exhausted once, it does not try to restart.
	boolean		exhausted = false;

	// If values need to be built, create a mapping between parameters and allowable values
	// as well as an array to keep track of which is being tested.
	boolean		valuesBuilt = false;
	/**
	 * levelValues holds the candidate values for each variable, and levelIndices holds the
	 * position currently reached at each level; together they are the resume point.
	 */
	double[][]	levelValues	= null;
	int[]               levelIndices = null;

	// Subset search uses the following data members:
	// the indices of the variables in the current subset, the subset size,
	// and whether a new subset size must be started
	int[]			subset = null;
	/**
	 * -1 means no size has been started yet; the first subset size is minCount.
	 */
	int				subsetSize = -1;
	/**
	 * True when a new subset size must be set up before stepping through subsets.
	 */
	boolean			firstSubset = true;
}
