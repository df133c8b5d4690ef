package com.pelrevik.optquest;

class ParetoSolver extends LinearSolver {
	protected CommonUtils problem;

	ParetoSolver(CommonUtils problem) {
		super(problem.random, "ParetoSolver");
		this.problem = problem;
	}

	/**
	 * Returns false at once for a single objective. Otherwise an LP is built with column 1 as the
	 * objective and one column per objective.
	 */
	boolean solveParetoFront(Solution solution) throws COptQuestException {
		if (problem.isSingleObjective()) {
			return false;
		}

		COptQuestMultiObjective multiObj = (COptQuestMultiObjective) problem.getObjective();
		initializeDimensions(multiObj);
		initializeBounds(multiObj);
		addDominanceConstraints(multiObj, solution);
		initializeObjectiveRows(multiObj);

		setLabel("ParetoSolver");
		if (!solve()) {
			return false;
		}		

		return true;
	}

	@Override
	double getProgress() {
		return getColumnValue(1);
	}

	private void initializeDimensions(COptQuestMultiObjective multiObj) throws COptQuestException {
		setColumnCount(multiObj.GetObjectiveCount()+1);

		// One row per feasible cached solution, plus a final row for normalization.
		setRowCount(problem.getSolutionCache().countFeasible()+1);

		setObjectiveConstant(0.0);
	}

	private void initializeBounds(COptQuestMultiObjective multiObj) throws COptQuestException {
		setInteger(1, false);
		setLowerBound(1, 0.0);
		// The upper bound of 2.147483647E9 is Integer.MAX_VALUE written as a double.
		setUpperBound(1, 2.147483647E9);

		for (int i = 0; i < multiObj.GetObjectiveCount(); i++) {
			setInteger(2+i, false);
			setLowerBound(2+i, 0.0);
			setUpperBound(2+i, 2.147483647E9);
		}
	}

	private void initializeObjectiveRows(COptQuestMultiObjective multiObj) throws COptQuestException {
		resetObjective();

		// Objective weight on the first column
		setObjectiveCoefficient(1, 1.0);

		// Zero weight for each objective column
		for (int i = 0; i < multiObj.GetObjectiveCount(); i++) {
			setObjectiveCoefficient(2+i, 0.0);
		}
	}

	private void addDominanceConstraints(COptQuestMultiObjective multiObj, Solution solution) throws COptQuestException {
		for (int s = 0; s < problem.getSolutionCache().countFeasible(); s++) {
			Solution testSolution = problem.getSolutionCache().getSolutionAt(s);

			// One row per cached solution, comparing its objective values with the given solution
			setCoefficient(s+1, 1, 1.0);
			for (int i = 0; i < multiObj.GetObjectiveCount(); i++) {
				COptQuestSingleObjective objective = multiObj.GetObjectiveAt(i);
				double coeff = solution.getObjectiveValueOf((COptQuestObjective) objective) - testSolution.getObjectiveValueOf((COptQuestObjective) objective);
				// The difference is negated for minimized objectives so that, in every row, a
				// positive coefficient means the given solution is better.
				if (multiObj.GetObjectiveAt(i).IsMinimize()) {
					coeff = -coeff;
				}
				setCoefficient(s+1, 2+i, coeff);
			}
			setRightHandSide(s+1, 0.0);
			setRowType(s+1, 2);
		}

		// Last row: zero on the first column, the objective columns sum to one.
		setCoefficient(problem.getSolutionCache().countFeasible()+1, 1, 0.0);
		for (int i = 0; i < multiObj.GetObjectiveCount(); i++) {
			setCoefficient(problem.getSolutionCache().countFeasible()+1, 2+i, 1.0);
		}
		setRightHandSide(problem.getSolutionCache().countFeasible()+1, 1.0);
		setRowType(problem.getSolutionCache().countFeasible()+1, 1);
	}
}
