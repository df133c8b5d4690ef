/*
 * Builds a linear program from the problem's objective, solves it through the inherited solver,
 * and copies the variable values into a Solution. applyValues must run before runSolver: it runs
 * the base initialization, sets the direction and loads one coefficient per variable group, either
 * from a given array or from the objective. runSolver solves, snaps discrete values back onto
 * their grid, recomputes the objective on the solution and records success in solved.
 */
package com.pelrevik.optquest;

class LinearSolver extends SolutionMapper {

	LinearSolver(CommonUtils aProblem) {
		super(aProblem, "LinearSolver");
	}

	@Override
	void initialize() throws COptQuestException {

		// A null array makes applyValues take its coefficients from the problem's objective.
		applyValues((double[]) null);
	}

	void applyValues(double[] theValues) throws COptQuestException {

		super.initialize();

		if (problem.getObjective().IsMaximize())
			SetMaximize();
		else
			SetMinimize();

		if (theValues != null) {
			// Entry i is the coefficient for problem variable i.
			for (int i = 0; i < theValues.length; i++) {
				double coef = theValues[i];
				COptQuestVariable var = problem.getVariable(i);
				// A discrete variable is modelled as a count of steps, so its coefficient is
				// scaled by the step size: coefficient 3 with step 0.5 becomes 1.5 per step.
				if (var instanceof COptQuestDiscreteVariable)
					coef *= var.GetStepSize();
				SetObjectiveCoefficient(var.getGroupIndex(), coef);
			}
		} else if (problem.getObjective() instanceof COptQuestObjectiveFunction) {
			COptQuestObjectiveFunction objective = (COptQuestObjectiveFunction) problem
					.getObjective();
			int count = objective.GetNumCoefficients();
			for (int i = 0; i < count; i++) {
				double coef = objective.GetCoefficientAt(i);
				COptQuestVariable var = objective.GetVariableAt(i);
				if (var instanceof COptQuestDiscreteVariable)
					coef *= var.GetStepSize();
				SetObjectiveCoefficient(var.getGroupIndex(), coef);
			}
		} else if (problem.getObjective() instanceof COptQuestStringObjective) {
			COptQuestStringObjective objective = (COptQuestStringObjective) problem
					.getObjective();
			// String objectives skip user-controlled and OrBound variables; the portfolio branch
			// below skips only OrBound ones.
			for (int i = 0; i < problem.getVariableCount(); i++) {
				COptQuestVariable variable = problem.getVariable(i);
				if (variable instanceof COptQuestUserControlledVariable
						|| variable instanceof OrBoundVariable)
					continue;
				double coef = objective.getCoefficientAt(variable);
				if (variable instanceof COptQuestDiscreteVariable)
					coef *= variable.GetStepSize();
				SetObjectiveCoefficient(variable.getGroupIndex(), coef);
			}
		} else if (problem.getObjective() instanceof COptQuestPortfolioObjective) {
			COptQuestPortfolioObjective objective = (COptQuestPortfolioObjective) problem
					.getObjective();
			for (int i = 0; i < problem.getVariableCount(); i++) {
				COptQuestVariable variable = problem.getVariable(i);
				if (variable instanceof OrBoundVariable)
					continue;
				double coef = objective.getCoefficient(variable);
				if (variable instanceof COptQuestDiscreteVariable)
					coef *= variable.GetStepSize();
				SetObjectiveCoefficient(variable.getGroupIndex(), coef);
			}
		}
	}

	void runSolver(Solution theSolution) throws COptQuestException {

		// Solve using linear solver
		netlipSolve("Linear Solver");
		// Values are copied only after a feasible solve; otherwise the solution is left untouched
		// and solved becomes false.
		if (IsFeasible()) {
			for (COptQuestVariable var : variables) {
				double val = GetVariableValue(var
						.getGroupIndex());
				if (var instanceof COptQuestDiscreteVariable) {
					// Rounds the solver value to the nearest whole step and maps it onto the grid:
					// value 2.6, lower bound 1 and step 0.5 give index 3 and value 2.5.
					int index = (int) (0.5 + ((val * var.GetStepSize()
							+ var.GetLowerBound() - var.GetLowerBound()) / var
							.GetStepSize()));
					val = var.GetLowerBound() + index * var.GetStepSize();
				}
				theSolution.setValue(var, val);
			}

			// The objective is recomputed from the copied values when the objective type can do
			// so; a plain single objective takes the solver's own objective value instead.
			if (problem.getObjective() instanceof COptQuestStringObjective)
				((COptQuestStringObjective) problem.getObjective())
						.calculateObjective(theSolution);
			else if (problem.getObjective() instanceof COptQuestObjectiveFunction)
				((COptQuestObjectiveFunction) problem.getObjective())
						.calculateObjective(theSolution);
			else if (problem.getObjective() instanceof COptQuestPortfolioObjective)
				((COptQuestPortfolioObjective) problem.getObjective())
						.calculateObjective(theSolution);
			else if (problem.getObjective() instanceof COptQuestSingleObjective) {
				theSolution.setObjectiveValue(
						(COptQuestSingleObjective) problem.getObjective(),
						getObjective());
			}

			solved = true;
		} else
			solved = false;
	}

	/**
	 * Reports the outcome of the most recent runSolver call; false before any call.
	 */
	boolean isSolved() {
		return solved;
	}

	private boolean solved = false;

}
