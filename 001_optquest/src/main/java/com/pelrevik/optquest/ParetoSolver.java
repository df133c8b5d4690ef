/*
 * For a multi-objective problem, builds a linear program that compares a given solution with every
 * feasible solution in the cache, then solves it. Column 1 is the progress value with objective
 * coefficient 1, and columns 2 onward hold one nonnegative weight per objective. There is one row
 * per feasible cached solution, plus a final row that makes the weights sum to one.
 * solveParetoFront returns false for a single objective or an infeasible result; getProgress reads
 * column 1 after a solve.
 */
package com.pelrevik.optquest;

class ParetoSolver extends LinearSolver {
	protected CommonUtils problem;

	ParetoSolver(CommonUtils problem) {
		super(problem);
		this.problem = problem;
	}

	boolean solveParetoFront(Solution solution) throws COptQuestException {
		if (problem.isSingleObjective()) {
			return false;
		}

		COptQuestMultiObjective multiObj = (COptQuestMultiObjective) problem.getObjective();
		// Dimensions are set before any bound, row or objective coefficient is written to the
		// model.
		initializeDimensions(multiObj);
		initializeBounds(multiObj);
		addDominanceConstraints(multiObj, solution);
		initializeObjectiveRows(multiObj);

		netlipSolve("ParetoSolver");
		if (!IsFeasible()) {
			return false;
		}		

		return true;
	}

	double getProgress() {
		return GetVariableValue(1);
	}

	private void initializeDimensions(COptQuestMultiObjective multiObj) throws COptQuestException {
		// Columns are 1-based: column 1 is progress, and column 2+i is objective i.
		SetNumberOfVariables(multiObj.GetObjectiveCount()+1);

		// countFeasible is read again in addDominanceConstraints, so the row count only matches if
		// the cache does not change between the two calls.
		SetNumberOfConstraints(problem.getSolutionCache().countFeasible()+1);
	}

	private void initializeBounds(COptQuestMultiObjective multiObj) throws COptQuestException {
		SetInteger(1, false);
		SetLowerBound(1, 0.0);
		// 2.147483647E9 is Integer.MAX_VALUE written as a double.
		SetUpperBound(1, 2.147483647E9);

		for (int i = 0; i < multiObj.GetObjectiveCount(); i++) {
			SetInteger(2+i, false);
			SetLowerBound(2+i, 0.0);
			SetUpperBound(2+i, 2.147483647E9);
		}
	}

	private void initializeObjectiveRows(COptQuestMultiObjective multiObj) throws COptQuestException {
		// Objective weight on the first column
		SetObjectiveCoefficient(1, 1.0);

		// Zero weight for each objective column
		for (int i = 0; i < multiObj.GetObjectiveCount(); i++) {
			SetObjectiveCoefficient(2+i, 0.0);
		}
	}

	private void addDominanceConstraints(COptQuestMultiObjective multiObj, Solution solution) throws COptQuestException {
		for (int s = 0; s < problem.getSolutionCache().countFeasible(); s++) {
			Solution testSolution = problem.getSolutionCache().getSolutionAt(s);

			// One row per cached solution, comparing its objective values with the given solution
			SetConstraintCoefficient(s+1, 1, 1.0);
			for (int i = 0; i < multiObj.GetObjectiveCount(); i++) {
				COptQuestSingleObjective objective = multiObj.GetObjectiveAt(i);
				// The coefficient is this solution's objective minus the cached one, negated for
				// minimized objectives so that a positive value means this solution is better.
				// Example: minimize, own value 5, cached value 8 gives -3, then 3.
				double coeff = solution.getObjectiveValueOf((COptQuestObjective) objective) - testSolution.getObjectiveValueOf((COptQuestObjective) objective);
				if (multiObj.GetObjectiveAt(i).IsMinimize()) {
					coeff = -coeff;
				}
				SetConstraintCoefficient(s+1, 2+i, coeff);
			}
			SetConstraintRHS(s+1, 0.0);
			SetConstraintType(s+1, 2);
		}

		// Last row: zero on the first column, the objective columns sum to one.
		SetConstraintCoefficient(problem.getSolutionCache().countFeasible()+1, 1, 0.0);
		for (int i = 0; i < multiObj.GetObjectiveCount(); i++) {
			SetConstraintCoefficient(problem.getSolutionCache().countFeasible()+1, 2+i, 1.0);
		}
		SetConstraintRHS(problem.getSolutionCache().countFeasible()+1, 1.0);
		SetConstraintType(problem.getSolutionCache().countFeasible()+1, 1);
	}
}
