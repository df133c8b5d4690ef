/*
 * Holds the mutable state that NelderMeadSearch reads and advances across calls, through its
 * observer: the simplex points and their penalties, the best, worst and second-worst indices, the
 * coefficients, and the current state code.
 */
package com.pelrevik.optquest;

import java.util.List;

class NelderMeadState 
extends Sentinel {

	Solution bestPoint = null;
	public Solution currentPoint = null;
	/**
	 * Objective, negated when maximizing, plus requirement violations; generate() computes it from
	 * bestPoint before each advanceStep().
	 */
	double penalty = 0;

	//	search options
	
	boolean useObjective = true;
	boolean useRequirements = false;
	
	//	algorithm coefficients
	
	double reflectCoef = -1;
	double contractCoef = 0.5;
	double expandCoef = 2;
	double smallTolerance = 1e-10;
	/**
	 * Search finishes once 2|best-worst|/(|best|+|worst|+smallTolerance) falls below this.
	 */
	double convergenceTolerance = 1e-05;
	int maxIterations = 500; 
	int iterations = 0;
	
	//	algorithm data
	
	Solution[] simplex = null;
	double[] simplexValues = null;
	/**
	 * Holds the sum of simplex coordinates, not their mean; moveCentroid() divides by the variable
	 * count.
	 */
	Solution centroidPoint = null;
	double savedValue = 0;
	/**
	 * While negative, recordValue() stores no simplex value.
	 */
	int initIndex = -1;
	int shrinkIndex = -1;
	int bestIndex = 0;
	int worstIndex = 0;
	int secondWorstIndex = 0;

	//	algorithm states
	
	static final int STATE_START = 0;
	static final int STATE_INIT_SIMPLEX = 1;
	static final int STATE_SORT = 2;
	static final int STATE_FINISHED = 3;
	static final int STATE_REFLECT = 4;
	static final int STATE_EXPAND = 5;
	static final int STATE_CONTRACT = 6;
	static final int STATE_SHRINK = 7;
	
	//	algorithm state
	
	int state = STATE_START;

	//	list of variables
	
	List<COptQuestVariable> variables;
	
	/**
	 * Creates a new NelderMeadState object
	 */
	NelderMeadState(CommonUtils context) {

		variables = 
			context.getVariablesByType(2);
		
		// One more point than variables, e.g. three points for two variables.
		simplex = new Solution[variables.size() + 1];
		simplexValues = new double[variables.size() + 1];
		
		centroidPoint = new Solution(context);
		
		bestPoint = null;
		state = STATE_START;
		bestIndex = 0;
		worstIndex = 0;
		secondWorstIndex = 0;
		savedValue = 0;
		initIndex = -1;
		shrinkIndex = -1;
		iterations = 0;
	}

	/**
	 * Returns the number of iterations
	 */
	int getIterations() { return(iterations); }

}
