package com.pelrevik.optquest;

class LPSolutionGenerator extends SolutionGenerator {

	LPSolutionGenerator(OptQuestDefinition def, double varPrecision) {
		super(def, varPrecision);
	}

	@Override
	protected boolean isValidGenerator() {
		// Only a linear problem can be passed to the LP solver.
		return optQuestDef.isProblemLinear();
	}
	
	void SolveLinearProblem() throws COptQuestException {
		if (!isValidGenerator()) {
			return;
		}
		// The NETLIP IDs must be assigned before the LinearSolver maps variables to columns.
		optQuestDef.SetNetlipIDs();
		LinearSolver linearSolver = new LinearSolver(optQuestDef);
		linearSolver.Init(); // This will set up the objective function.
		
		Solution sol = new Solution(optQuestDef);
		linearSolver.SolveLinearProblem(sol);
		if (!linearSolver.IsFeasible()) {
			// An infeasible LP means the whole problem is infeasible, so the optimization is
			// stopped with an error.
			optQuestDef.setTerminationReason(12);
			throw new COptQuestException(-1201);
		}
		sol.setSolutionInfo(new SolutionInfo(50));
		if (addUnevaluatedSolution(sol)) {
			// If it's added, then it's the best we found.
			// If we've not done too much pivoting then we're done.
			if (!linearSolver.OverPivots())
				optQuestDef.succeededLP = true;
		}
	}
	
	/**
	 * Solves with caller-given objective coefficients, indexed like the definition's variables. It
	 * requires a zero integer gap, and an infeasible result is simply dropped.
	 */
	void SolveLinearProblem(double[] coefficients, int infoAlgorithm) throws COptQuestException {
		optQuestDef.SetNetlipIDs();
		LinearSolver linearSolver = new LinearSolver(optQuestDef);
		linearSolver.Init(coefficients);
		linearSolver.SetIPPercentageGap(0.0);
		
		Solution sol = new Solution(optQuestDef);
		linearSolver.SolveLinearProblem(sol);
		if (!linearSolver.IsFeasible()) {
			return;
		}
		sol.setSolutionInfo(new SolutionInfo(infoAlgorithm));
		addUnevaluatedSolution(sol);
	}

	
	@Override
	public void generateSolutions() throws COptQuestException {
		if (!tryLP(optQuestDef)) {
			return;
		}
		optQuestDef.SetNetlipIDs(); // Reset the IDs.
		LinearSolver lp = new LinearSolver(optQuestDef);
		lp.Init();
		Solution sol = new Solution(optQuestDef);
		lp.SolveLinearProblem(sol);
		if (lp.IsFeasible()) {
			sol.setSolutionInfo(new SolutionInfo(27));
			addUnevaluatedSolution(sol);
		}
	}
	
	private boolean tryLP(OptQuestDefinition def) {
		// The LP solver can only run when there are no design or permutation variables
		// and the objective is linear.
		if (modelVariables.hasDesignVariables()
				|| modelVariables.hasPermutationVariables()
				|| !def.getObjective().IsLinear()) {
			return false;
		}
		return true;
	}

}
