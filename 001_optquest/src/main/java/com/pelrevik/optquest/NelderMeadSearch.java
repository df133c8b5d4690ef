package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * Runs a Nelder Mead search step to propose new candidate solutions based on
 * the evaluation of continuous solutions.
 */
class NelderMeadSearch 
extends SolutionGenerator {

	ArrayList<Solution> solutions = new ArrayList<Solution>();

	NelderMeadSearch(CommonUtils context, double percent) {
		super(context, percent);
	}

	/**
	 * Returns true if the search can continue; always true
	 */
	@Override protected boolean hasMoreCandidates() {
		return(true);
	}

	/**
	 * Runs the Nelder Mead logic with the penalty computed from the best point.
	 */
	@Override public void generate() 
	throws COptQuestException {

		if (!hasMoreCandidates()) return;

		//	get the state
		NelderMeadState state = 
				(NelderMeadState)observer;

		//	if there are no continuous variables, do nothing
		if (state.variables.size() <= 0) return;
		
		Solution workPoint;

		//	loop to run through infinite tabu
		do {
		
			//	check the penalty if there is a best-found point

			if (state.bestPoint != null && 
					state.bestPoint.isEvaluated()) {

				//	calculate the value as the objective plus
				//	the sum of the violations

				double value0 = 0;

				if (state.useObjective) {

					if (context.getObjective().IsMinimize()) 
						value0 += state.bestPoint.getObjectiveValue();
					else value0 -= state.bestPoint.getObjectiveValue();
				}

				double value1 = 0;

				if (state.useRequirements) {

					//	check each requirement for feasibility
					for (int i = 0; i < context.getRequirements().size(); i++) {

						COptQuestRequirement r = 
							(COptQuestRequirement) context.getRequirements().get(i);

						//	get the requirement value
						double value = state.bestPoint.getRequirementValue(r);

						//	if the value is greater than the bound, we have
						//	a penalty for the amount to go back down to the 
						//	bound
						if (value > r.GetUpperBound() + 1e-05) {

							value1 += value - r.GetUpperBound();
						}

						//	if the value is less than the lower bound then 
						//	add the amount to go back up to the bound
						if (value + 1e-05 < r.GetLowerBound()) {

							value1 += r.GetLowerBound() - value;
						}
					}
				}

				//	if we get to this point after we have searched
				//	feasible space and we are in feasible space,
				//	then we are finished

				if (state.useRequirements && !state.useObjective && 
						CommonUtils.isNearlyEqual(value1, 0)) return;

				//	get the penalty

				state.penalty = value0 + value1;

				//	record it in the simplex

				recordValue(state.penalty, state.bestPoint);
			}

			//	copy the current point to a work point; if we are trying
			//	different operations on it (expand, reflect, contract)
			//	then we need to reset it for each operation

			workPoint = new Solution(context, state.currentPoint);

			//	get the next expansion, reflection, contraction point

			if (!advanceStep(state.penalty, workPoint, state.currentPoint)) return;

			//	create a move to tag the point

			SearchMove move = 
				new SearchMove(48);

			//	tag the point

			move.addTrail(state.currentPoint.getTieBreakRank());

			//	add the move to the work point
			workPoint.setTag(move);

			//	increment the iteration count

			state.iterations++;
		}
		// Repeats while tryAccept returns false, building a fresh work point each pass, and
		// only once the best point has been evaluated.
		while (!tryAccept(workPoint) && 

			//	only loop and run an infinite tabu check if we 
			//	have a valid best point

			state.bestPoint != null && 
			state.bestPoint.isEvaluated());
	}

	/**
	 * Records a value for the given solution and advances the Nelder Mead
	 * state based upon the current position in the search.
	 */
	private void recordValue(double value, Solution from)
	throws COptQuestException {

		NelderMeadState state = 
			(NelderMeadState)observer;

		switch (state.state) {

			case NelderMeadState.STATE_CONTRACT:
			case NelderMeadState.STATE_EXPAND:
			case NelderMeadState.STATE_REFLECT:
				
				//	add to simplex, if appropriate

				replaceIfBetter(
					state.bestIndex, 
					value, 
					from, 
					state.centroidPoint);
				
				break;
				
			case NelderMeadState.STATE_INIT_SIMPLEX:

				if (state.initIndex < 0) return;

				//	set the value in the simplex value table

				state.simplexValues[state.initIndex] = value;

				break;

			case NelderMeadState.STATE_SHRINK:

				if (state.shrinkIndex < 0) return;

				//	set the value in the simplex value table

				state.simplexValues[state.shrinkIndex] = value;

				break;
		}
	}

	/**
	 * Advances the state based on the last point evaluated.
	 */
	private boolean advanceStep(double value, Solution c, Solution s) 
	throws COptQuestException {

		NelderMeadState state = 
				(NelderMeadState)observer;

		do {

			switch(state.state)
			{
				
				//	start state
				
				case NelderMeadState.STATE_START:

					state.state = NelderMeadState.STATE_INIT_SIMPLEX;
					state.initIndex = -1;

					//	fall through to build the initial simplex
					
				//	build the initial simplex one point at a time
				
				case NelderMeadState.STATE_INIT_SIMPLEX:

					//	if this is not the first initialization value,
					//	restore the variable changed for the previous
					//	initialization point

					if (state.initIndex > 0 && 
							state.initIndex <= state.variables.size()) {

						//	copy the calling point into the workPoint
						copyVariable(state.initIndex - 1, s, c);
					}
					
					//	increment the initialization index
					
					state.initIndex++;
				
					//	if the simplex table is not complete yet,
					//	add the next point
					
					if (state.initIndex <= state.variables.size()) {

						//	offset one variable of the work point

						for (int i = 0; i < state.variables.size(); i++) {
							
							if (i == state.initIndex - 1) {

								COptQuestVariable var = state.variables.get(i);
								double varValue = c.getValue(var);

								//	if the var value is not at the upper bound
								//	then add to the var value
								if (!CommonUtils.isNearlyEqual(
										varValue, var.GetUpperBound())) {

									// Steps by range / sqrt(n), downward when the value sits at
									// its upper bound; with range 8 and 4 variables the step is 4.
									varValue += 
										var.getVarRange() / 
										Math.sqrt(state.variables.size());
								}
								else {

									//	decrement the var value
									varValue -=
											var.getVarRange() / 
											Math.sqrt(state.variables.size());
								}
								
								c.setValue(var, varValue);
							}
						}

						// The same work point object c is stored for each vertex.
						state.simplex[state.initIndex] = c;
						
						return true;
					}

					//	calculate the centroid point of the simplex

					for (int i = 0; i < state.variables.size(); i++) {
						
						COptQuestVariable var = state.variables.get(i);

						//	sum up

						double value2 = 0;

						for (int j = 0; j < state.variables.size() + 1; j++) {
							
							Solution point = state.simplex[j];

							value2 += point.getValue(var);
						}

						//	make sure the centroid point has the right value
						
						state.centroidPoint.setValue(var, value2);
					}
					
					//	done with initialization
					
					state.state = NelderMeadState.STATE_SORT;
					break;
				
				//	entry state for the main loop

				case NelderMeadState.STATE_SORT:

					//	if we are at the max of iterations, we are done,
					//	set the workPoint value to the simplex point at index 0

					if (state.iterations >= state.maxIterations) {
						
						c.copyFrom(state.simplex[0]);

						//	done, we have found our best point
						state.state = NelderMeadState.STATE_FINISHED;
						break;
					}

					//	find the best and worst point in the simplex

					state.worstIndex = 0;
					
					// Seeds best and second worst from the first two entries so the scan below
					// starts from a valid ordering.
					if (state.simplexValues[0] > state.simplexValues[1]) { 

						state.secondWorstIndex = 1;
						state.bestIndex = 0;
					}
					else {

						state.secondWorstIndex = 0;
						state.bestIndex = 1;
					}

					//	go through the simplex and see where our best index,
					//	worst index, and second worst index are

					for (int i = 0; i < state.variables.size() + 1; i++) {

						//	worst point has the smallest value

						if (state.simplexValues[i] <= 
								state.simplexValues[state.worstIndex]) {
							
							state.worstIndex = i;
						}

						//	best point has the value larger than the
						//	simplex best point; if so then remember
						//	the old best point as the second worst

						if (state.simplexValues[i] > 
								state.simplexValues[state.bestIndex]) {
								
							state.secondWorstIndex = state.bestIndex;
							state.bestIndex = i;
						}
						
						//	else if the current value is larger than the
						//	simplex second worst point, then reset the 
						//	second worst point

						else if (state.simplexValues[i] >
								state.simplexValues[state.secondWorstIndex] && i != state.bestIndex) {
							
							state.secondWorstIndex = i;
						}
					}

					//	test for convergence

					if (2 * Math.abs(state.simplexValues[state.bestIndex] - 
							state.simplexValues[state.worstIndex]) / 
							(Math.abs(state.simplexValues[state.bestIndex]) + 
							Math.abs(state.simplexValues[state.worstIndex]) +
									state.smallTolerance) < state.convergenceTolerance) {

						//	swap the point at index 0 and the worst point in the simplex

						double dval = state.simplexValues[0];

						state.simplexValues[0] = state.simplexValues[state.worstIndex];
						state.simplexValues[state.worstIndex] = dval;

						Solution pval = state.simplex[0];

						state.simplex[0] = state.simplex[state.worstIndex];
						state.simplex[state.worstIndex] = pval;

						//	copy the simplex point to the current workPoint

						c.copyFrom(state.simplex[0]);

						state.state = NelderMeadState.STATE_FINISHED;
						break;
					}

					//	prepare to generate a reflected point

					moveCentroid(
						c, 
						state.bestIndex, 
						state.reflectCoef, 
						state.centroidPoint);

					state.state = NelderMeadState.STATE_REFLECT;
					
					return true;

				case NelderMeadState.STATE_REFLECT:

					//	if the penalty is at most the worst in the simplex
					//	generate a point to the expansion point

					if (value <= state.simplexValues[state.worstIndex]) {

						moveCentroid(
							c, 
							state.bestIndex, 
							state.expandCoef, 
							state.centroidPoint);

						state.state = NelderMeadState.STATE_EXPAND;
						
						return true;
					}

					//	if the penalty is at least the simplex second worst
					//	value, then prepare to find a contraction point

					if (value >= state.simplexValues[state.secondWorstIndex]) {

						//	save the best simplex value

						state.savedValue = state.simplexValues[state.bestIndex];

						//	generate a contraction point

						moveCentroid(
							c, 
							state.bestIndex, 
							state.contractCoef, 
							state.centroidPoint);

						state.state = NelderMeadState.STATE_CONTRACT;
						
						return true;
					}

					//	else back to entry
					
					state.state = NelderMeadState.STATE_SORT;
					break;

				case NelderMeadState.STATE_EXPAND:

					state.state = NelderMeadState.STATE_SORT;
					break;
				
				case NelderMeadState.STATE_CONTRACT:

					//	if the penalty is less than the saved value we found
					//	while generating the reflection point, then adjust 
					//	the simplex and go back to the sort state

					if (state.penalty < state.savedValue) {
						
						state.state = NelderMeadState.STATE_SORT;
						break;
					}

					//	else generate a point to shrink the simplex

					state.shrinkIndex = -1;
					// No break after setting STATE_SHRINK, so control falls into the shrink case
					// immediately.
					state.state = NelderMeadState.STATE_SHRINK;

				case NelderMeadState.STATE_SHRINK:

					//	increment the shrink index

					state.shrinkIndex++;

					while (state.shrinkIndex < state.variables.size() + 1) {
						
						// Every vertex but the worst is moved halfway toward the worst, one vertex
						// per call, returning after each so it can be evaluated.
						if (state.shrinkIndex != state.worstIndex) {

							 //	each point between the shrink index and the worst index
								// point is halved, so generate a workpoint that is the
								// median value between the worst and the shrink index
								// values

							for (int i = 0; i < state.variables.size(); i++) {
								
								COptQuestVariable var = state.variables.get(i);

								//	get the value between the shrink and worst value

								double value2 = 0.5 * 
									(state.simplex[state.shrinkIndex].getValue(var) +
									state.simplex[state.worstIndex].getValue(var));
								
								//	store the value in the centroidPoint
								
								state.centroidPoint.setValue(var, value2);
							}

							//	copy the centroidPoint value to the workPoint
							
							c.copyFrom(state.centroidPoint);

							//	store in the simplex array

							state.simplex[state.shrinkIndex] = c;

							//	back to the shrink state and be ready to
							//	modify the next value

							state.state = NelderMeadState.STATE_SHRINK;
							
							return true;
						}

						//	increment the index

						state.shrinkIndex++;
					}

					//	calculate the centroid point of the simplex

					for (int i = 0; i < state.variables.size(); i++) {

						COptQuestVariable var = state.variables.get(i);

						double value2 = 0;

						for (int j = 0; j < state.variables.size() + 1; j++) {

							Solution point = state.simplex[j];

							value2 += point.getValue(var);
						}

						//	store the value in the centroidPoint

						state.centroidPoint.setValue(var, value2);
					}

					//	done, reset the state to sort
					
					state.state = NelderMeadState.STATE_SORT;
					break;
			}
		}
		while (state.state == NelderMeadState.STATE_SORT);
		
		return false;
	}

	/**
	 * Copies the value of the variable at the given index from solution s
	 * into solution c.
	 */
	private void copyVariable(int id, Solution s, Solution c) 
	throws COptQuestException {

		NelderMeadState state = 
				(NelderMeadState)observer;

		COptQuestVariable var =
				state.variables.get(id);

		double value = s.getValue(var);

		//	store the value in the solution

		c.setValue(var, value);
	}

	/**
	 * Sets the candidate point to be the centroid point multiplied by
	 * a derived coefficient minus the point in the simplex multiplied by 
	 * that coefficient less the given one.
	 */
	private void moveCentroid(Solution c, int id, double coef1, Solution centroid)
	throws COptQuestException {

		NelderMeadState state = 
				(NelderMeadState)observer;

		//	calculate the coefficients

		double coef2 = 
				(1.0 - coef1) / state.variables.size();

		double coef3 = coef2 - coef1;

		//	calculate each variable value

		for (int i = 0; i < state.variables.size(); i++) {

			COptQuestVariable var = 
					state.variables.get(i);

			double sum = 
				centroid.getValue(var) * coef2 - 
				state.simplex[id].getValue(var) * coef3;
			
			c.setValue(var, sum);
		}
	}

	/**
	 * Replaces a point in the simplex and updates the centroid point
	 * if the new value is better than the value already in the simplex.
	 * From stores the values for the point.
	 */
	private void replaceIfBetter(int id, double value, Solution from, Solution special)
	throws COptQuestException {

		NelderMeadState state = 
				(NelderMeadState)observer;

		//	if the value is better than the value stored
		//	then store it
		
		if (value < state.simplexValues[id]) {
			
			state.simplexValues[id] = value;
			
			//	run through the variables and make
			//	any needed adjustments
			
			for (COptQuestVariable var : variables) {

				//	adjust the value in the update table at the correct position

				double value2 = special.getValue(var);
				value2 += from.getValue(var) - state.simplex[id].getValue(var);

				special.setValue(var, value2);
			}
			
			//	replace the original simplex value with the from value

			state.simplex[id] = from;
		}
	}

}
