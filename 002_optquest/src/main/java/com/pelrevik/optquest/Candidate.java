package com.pelrevik.optquest;

/**
 * State for a simplex search: the points, their values, the centroid, best and worst indices, and
 * cycle counters.
 */
class Candidate extends  SpsaBase {
	
	Candidate (ProblemDefinition definition) {
		simplexSampler = new VariableIterator (definition, 2);
		// One more point than the sampled variable count. Three variables give four points and
		// four values.
		simplexPoints = new Solution[simplexSampler.size()+1];
		simplexValues = new double[simplexSampler.size()+1];

		bestPoint = null;

		iterationCount = 0;
		restartCount = 0;
		// -1 means no best or worst point has been chosen yet. secondWorstIndex starts at 0
		// instead.
		bestIndex = -1;

		// initialize the centroid
		centroidPoint = new Solution (definition);
		centroidValue = 0.0;
		worstIndex = -1;
		secondWorstIndex = 0;
		contractCount = 0;
		shrinkCount = 0;
	}


	// The best solution
	Solution bestPoint = null;

	// The worst solution
	Solution worstPoint = null;
	
	// The worst value
	double worstValue = 0.0;
	
	boolean isMinimizing = true;
	
	boolean converged = false;

	double lowerLimit = -1.0;
	double contractionFactor = 0.5;
	double expansionFactor= 2. ;
	double absoluteTolerance = 1e-10;
	double relativeTolerance =1e-5;
	int maxIterations = 500;
	
	// Current iteration count
	int iterationCount;
	
    // the set of all simplex points, one more than the number of variables
	Solution[] simplexPoints = null;

    // the values for those simplex points
	double[] simplexValues = null;

    // the centroid of the simplex points
	Solution centroidPoint = null;

    // the value for the centroid
	double centroidValue = 0.0;

    // the index of the best and worst simplex points in our set
    // of simplex point values
	int bestIndex = -1;
	int worstIndex = -1;
	int secondWorstIndex = 0;

	int contractCount = 0; // the number of contraction cycles
	int shrinkCount = 0;    // the number of shrink cycles
	int restartCount = 0;
	
	// Iterator over the simplex variables
	VariableIterator simplexSampler = null;
}
