/*
 * Runs a nested search for a point that meets the nonlinear requirements while staying close to a
 * starting solution. The constructor loads the model, records the normalized start, and suggests
 * the start and any feasible cached best to the search. Evaluate scores each trial point, and
 * solveForFeasibility runs the search and copies a feasible best back into the starting solution.
 */
package com.pelrevik.optquest;

// An optimization subtask called to solving the nonlinear implied constraints
class NonlinearOptimizer extends COptQuestOptimization
{

	private Solution startSolution;
	private final double[] scaledPoint;
	private final double penaltyScale;
	private UserModelData model;
	private COptQuestUserControlledObjective objective;

	@SuppressWarnings("deprecation")
	NonlinearOptimizer(CommonUtils problem, Solution s, COptQuestSearchParameters parameters) throws COptQuestException
	{
		super(parameters);

		startSolution = s;
		SetLicenseID(problem.getReplicationCount());

		// Load our model
		loadModel(problem.getEvaluator());

		// This must follow loadModel, because normalizedValues reads the model's decision
		// variables.
		scaledPoint = normalizedValues(s);
		penaltyScale = Math.sqrt(problem.getVariableCount());

		// Need to tell OptQuest about the best solutions so far
		COptQuestSolution cs = CreateSolution();

		// OrBoundVariable entries are left out of suggested solutions.
		for (COptQuestVariable var : problem.getVariables())
			if (!(var instanceof OrBoundVariable))
				cs.SetVariableValue(var, s.getValue(var));
		AddSuggestedSolution(cs);

		// Try to remember a feasible solution in the global cache
		// (otherwise will just aim for feasibility)
		Solution gsol = problem.getBestFromCache();
		COptQuestSolution cgs = CreateSolution();
		// With a feasible cached best, that best is also suggested and the run is kept short with
		// NONLINEAR_FEAS_MAX_ITER and one auto-stop cycle; otherwise NONLINEAR_INFEAS_MAX_ITER
		// applies.
		if (gsol != null && gsol.isFeasible())
		{
			//Quick optimization
			SetMaximumIterations(parameters.NONLINEAR_FEAS_MAX_ITER);
			SetAutoStopCycles(1);

			for (COptQuestVariable var : problem.getVariables())
				if (!(var instanceof OrBoundVariable))
					cgs.SetVariableValue(var, gsol.getValue(var));
			AddSuggestedSolution(cgs);
		}
		else
		{
			SetMaximumIterations(parameters.NONLINEAR_INFEAS_MAX_ITER);
		}
	}

	private double normalize(double fValue, COptQuestVariable variable)
	{
		double fConstrainedValue = fValue - variable.GetLowerBound();
		double fRange = variable.GetUpperBound() - variable.GetLowerBound();
		// Values within bounds map into [0, 1]: lower 2, upper 6 and value 5 give 0.75. A range
		// below 1e-5 is treated as 1, so a fixed variable does not divide by almost zero.
		if (fRange < 1e-5)
			fRange = 1;
		fConstrainedValue /= fRange; // now normalized

		return fConstrainedValue;
	}

	void loadModel(UserModelData model) throws COptQuestException
	{
		this.model = model;
		for (COptQuestVariable var : model.getVariables())
		{
			AddVariable(var);
		}
		for (COptQuestConstraint con: model.getConstraints())
		{
			AddConstraint(con);
		}
		for (COptQuestStringConstraint con : model.getStringConstraints())
		{
			AddConstraint(new COptQuestStringConstraint(con.GetName(), con.GetEquation(), con.isGoalFlag()));
		}
		for (COptQuestRequirement req : model.getRequirements())
		{
			AddRequirement(req);
		}
		this.objective = new COptQuestUserControlledObjective();
		this.objective.SetMinimize();
		AddObjective(objective);
	}

	

	// This is called internally by OptQuest to generate an objective function value from a given point
	@Override
	public void Evaluate(COptQuestSolution solution) throws COptQuestException
	{
		try
		{
			double v = this.violation(solution.solution);
			double ev;
			// An infeasible point scores its violation plus the square root of the problem's
			// variable count. A feasible point scores its normalized distance to the start, which
			// is at most the square root of the decision-variable count when all values are within
			// bounds. The search is therefore drawn to feasibility first and then to the nearest
			// feasible point.
			if (v > 0)
			{
				ev = v + penaltyScale;
			}
			else
			{
				double[] lastPoint = normalizedValues(solution.solution);
				ev = distance(scaledPoint, lastPoint);
			}
			solution.SetObjectiveValue(objective, ev);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private double distance(double v1[], double v2[]) throws COptQuestException
	{
		if (v1.length != v2.length)
			throw new COptQuestException(-10000, "Parameter v1 and v2 need to be the same length");
		double total = 0;
		for (int n = 0; n < v1.length; n++)
		{
			double d = v1[n] - v2[n];
			total += d * d;
		}
		return Math.sqrt(total);
	}

	private double[] normalizedValues(Solution s)
	{
		double[] ns = new double[model.getDecisionVariables().size()];

		int cnt = 0;
		for (COptQuestVariable var: model.getDecisionVariables())
		{
			double val = s.getValue(var);
			double norm = normalize(val, var);
			ns[cnt++] = norm;
		}

		return ns;
	}

	// return total Sum of Squared violations
	private double violation(Solution s)
	{
		double squaredviolations = 0.0;

		// Evaluate the string constraints once
		for (COptQuestStringConstraint sc : s.problem.stringConstraints)
		{
			if (sc.getNumberOfRequirements() > 0)
			{
				sc.evaluateRequirements(s);
			}
		}

		for (COptQuestRequirement reg : s.problem.getRequirements())
		{
			// Requirements with user variables, goal requirements and inactive ones add nothing
			// here.
			if (reg.hasUserVariables() || reg.isGoalFlag() || !reg.isActive())
			{
				continue;
			}

			double fViolation = s.getRequirementViolation(reg, reg.GetLowerBound(), reg.GetUpperBound());
			squaredviolations += fViolation;
		}

		for (COptQuestOrRequirement orReq : s.problem.getOrRequirements())
		{
			if (orReq.hasUserVariables())
			{
				continue;
			}

			// An or-requirement is met when any one alternative is, so only the smallest violation
			// counts: violations of 4 and 0.5 add 0.5.
			double orReqValue = Double.MAX_VALUE;

			for (COptQuestRequirement reqt : orReq.getRequirements())
			{
				double fViolation = s.getRequirementViolation(reqt, reqt.GetLowerBound(), reqt.GetUpperBound());
				orReqValue = Math.min(fViolation, orReqValue);
			}
			squaredviolations += orReqValue;
		}

		return squaredviolations;
	}
	
	
	
	/**
	 * Copies variable values into startSolution only when the best point has no violation. The
	 * feasible and rejection counters live on the problem's timer, so the limit of 500 rejections
	 * without any feasible result counts across every run for that problem.
	 */
	protected boolean solveForFeasibility() throws COptQuestException
	{
		Optimize(); // aim for feasibility or minimal objective function
		COptQuestSolution c = GetBestSolution();
		if (isFeasible(c.solution))
		{
			for (COptQuestVariable var : c.solution.problem.getVariables())
			{
				double value = c.GetVariableValue(var);
				startSolution.setValue(var, value);
			}
			startSolution.problem.timer.feasibleCount++;
			return true;
		}
		else
		{
			startSolution.problem.timer.rejectionCount++;
			if (startSolution.problem.timer.feasibleCount == 0 && startSolution.problem.timer.rejectionCount >= 500) {
				throw new COptQuestException(-1204, "No feasible solutions can be found for the nonlinear input constraints.");
			}

		}
		return false;
	}

	private boolean isFeasible(Solution startSolution)
	{
		double v = violation(startSolution);
		if (v > 0)
		{
			return false;
		}
		return true;
	}

	
	
}
