/*
 * Offers a fixed set of starting candidates to the generator's tryAccept: the center, the lower
 * corner, the upper corner, and the 0.25 and 0.75 points when the context has requirements. When
 * constraints exist and selectionHeuristic is off, it also maps lower-corner solutions through a
 * DiscreteSolutionInitializer in two passes, first with discrete values and then without. Each
 * candidate is tagged with a SearchMove whose type records how it was built. For permutation
 * variables, a subtype is added and the arrangement comes from PermutationAlgorithms.
 */
package com.pelrevik.optquest;

/**
 * Corner search. The points are the 2 corners and the center,
 * plus the quarter points in between when requirements are present.
 */
class CornerSearchSolver extends SolutionGenerator {
	CornerSearchSolver(CommonUtils utils, double countdown) {
		super(utils, countdown);
	}

	/**
	 * Returns true unconditionally, so in this class the guard at the top of each method never
	 * cuts the sequence short.
	 */
	@Override
	protected boolean hasMoreCandidates() {
		return true;
	}
	
	@Override
	public void generate() throws COptQuestException {
		if (!hasMoreCandidates()) {
			return;
		}
		
		Solution solution = null;
		
		// Candidates are offered in this order: center, lower corner, upper corner, then the
		// quarter points, which come only when requirements are present.
		evaluateInterpolatedPoint(0.5);
		evaluateLowerCorner();
		evaluateUpperCorner();
		if (context.hasRequirements()) {
			evaluateInterpolatedPoint(0.25);
			evaluateInterpolatedPoint(0.75);
		}

		// Start the discrete initializer from the lower corner, first with discrete values and then without
		if (context.hasConstraints() && !context.selectionHeuristic) {
			// One initializer serves both passes; setDiscreteValues switches how mapAndCheck
			// treats the lower-corner solution, first true and then false.
			DiscreteSolutionInitializer init1 = new DiscreteSolutionInitializer(context, "Binary");
			init1.initialize();
			solution = new Solution(context);
			for (COptQuestVariable var : variables) {
				solution.setValue(var, var.GetLowerBound());
			}
			if (variableSet.hasPermutationVariables()) {
				PermutationAlgorithms.GenerateInOrder(context, solution);
			}
			
			init1.setDiscreteValues(true);
			// A solution is tagged and offered only when mapAndCheck succeeds; a failed mapping is
			// dropped without error.
			if (init1.mapAndCheck(solution, null)) {
				SearchMove swap1 = new SearchMove(4, context.bestRank, solutionSet.getSolutions());
				solution.setTag(swap1);

				if (variableSet.hasPermutationVariables()) {
					swap1.SetSubType(1002);
				}
				tryAccept(solution);
			}
			
			init1.setDiscreteValues(false);
			// A fresh Solution is built so that the second pass starts from the raw lower bounds,
			// not from values mapped in the first pass.
			solution = new Solution(context);
			for (COptQuestVariable var : variables) {
				solution.setValue(var, var.GetLowerBound());
			}
			if (variableSet.hasPermutationVariables()) {
				PermutationAlgorithms.GenerateInOrder(context, solution);
			}

			if (init1.mapAndCheck(solution, null)) {
				// This pass uses move type 1, the same type as evaluateUpperCorner, but keeps the
				// in-order arrangement and subtype 1002 of the lower corner.
				SearchMove swap1 = new SearchMove(1, context.bestRank, solutionSet.getSolutions());
				solution.setTag(swap1);

				if (variableSet.hasPermutationVariables()) {
					swap1.SetSubType(1002);
				}
				tryAccept(solution);
			}
		}
	}

	void evaluateLowerCorner() throws COptQuestException {
		if (!hasMoreCandidates()) {
			return;
		}

		Solution solution = new Solution(context);
		for (COptQuestVariable var : variables) {
			// A tuple variable is set to the index that getTupleIndex returns for its lower-bound
			// vector, not to a scalar bound.
			if (var instanceof COptQuestTupleVariable) {
				COptQuestTupleVariable tupleVariable = (COptQuestTupleVariable) var;
				solution.setValue(tupleVariable, tupleVariable.getTupleIndex(tupleVariable.GetTupleLowerBound()));				
			} else {
				solution.setValue(var, var.GetLowerBound());
			}
		}
		SearchMove swap1 = new SearchMove(4, context.bestRank, solutionSet.getSolutions());
		solution.setTag(swap1);
		if (variableSet.hasPermutationVariables()) {
			swap1.SetSubType(1002);
			// With permutation variables, the candidate gets subtype 1002 and the in-order
			// arrangement from GenerateInOrder after the bounds are set.
			PermutationAlgorithms.GenerateInOrder(context, solution);
		}
		tryAccept(solution);	
	}

	void evaluateUpperCorner() throws COptQuestException {
		if (!hasMoreCandidates()) {
			return;
		}

		Solution solution = new Solution(context);
		for (COptQuestVariable var : variables) {
			if (var instanceof COptQuestTupleVariable) {
				COptQuestTupleVariable tupleVariable = (COptQuestTupleVariable) var;
				solution.setValue(tupleVariable, tupleVariable.getTupleIndex(tupleVariable.GetTupleUpperBound()));				
			} else {
				solution.setValue(var, var.GetUpperBound());
			}
		}
		SearchMove swap1 = new SearchMove(1, context.bestRank, solutionSet.getSolutions());
		solution.setTag(swap1);

		if (variableSet.hasPermutationVariables()) {
			swap1.SetSubType(1001);
			// The upper corner pairs subtype 1001 with the reverse arrangement, the mirror of the
			// lower corner's 1002 and in-order arrangement.
			PermutationAlgorithms.GenerateInReverseOrder(context, solution);
		}
		tryAccept(solution);
	}

	/**
	 * Sets each variable to lb + (ub - lb) * t; for bounds 2 and 10, t = 0.5 gives 6 and t = 0.25
	 * gives 4.
	 */
	void evaluateInterpolatedPoint(double t) throws COptQuestException {
		if (!hasMoreCandidates()) {
			return;
		}

		Solution solution = new Solution(context);
		for (COptQuestVariable var : variables) {
			if (var instanceof COptQuestTupleVariable) {
				COptQuestTupleVariable tupleVariable = (COptQuestTupleVariable) var;
				double[] b1 = tupleVariable.GetTupleUpperBound();
				double[] b2 = tupleVariable.GetTupleLowerBound();
				double[] value = new double[tupleVariable.getTupleSize()];
				for (int i = 0; i < value.length; i++) {
					// Each tuple component is interpolated on its own before getTupleIndex maps
					// the whole vector to an index.
					value[i] = b2[i] + (b1[i]-b2[i]) * t;
				}
				solution.setValue(tupleVariable, tupleVariable.getTupleIndex(value));				
			} else {
				double value = var.GetLowerBound() + (var.GetUpperBound()-var.GetLowerBound()) * t;
				solution.setValue(var, value);
			}
		}
		// Interpolated points use move type 2 and, for permutations, subtype 1003 with a mixed
		// arrangement.
		SearchMove swap1 = new SearchMove(2, context.bestRank, solutionSet.getSolutions());
		solution.setTag(swap1);

		if (variableSet.hasPermutationVariables()) {
			swap1.SetSubType(1003);
			PermutationAlgorithms.generateInMixedOrder(context, solution);
		}
		tryAccept(solution);
	}
}
