/*
 * Base for search strategies, supplying no-op lifecycle hooks plus shared logic for stopping,
 * stagnation tracking, constrained fitness and precision refinement. updateStall classifies each
 * new solution against the optimizer's best and feeds updateStagnation. updateStagnation counts
 * non-improving solutions in failureCount and, past the stagnation limit, calls refinePrecision to
 * tighten both precisions; isConverged reports when both reach their ending values.
 */
package com.pelrevik.optquest;

/**
 * Abstract base class representing a meta heuristic used by
 * the Optimizer.
 */
abstract class MetaHeuristic
{
	private int failureCount = 0;
	int stallCount = 0;
	int weight = 1;
	int restartCount = 0;
	
	ProblemDefinition optimizer = null;

	protected SolutionList m_ReferenceSet = null;
	int referenceCount;

	double objectivePrecision = 0.0;
	double variablePrecision = 0.0;
	boolean finished = false;

	MetaHeuristic(ProblemDefinition optimizer)
	{
		this.optimizer = optimizer;
	}

	void onPhaseEnd(int phase) throws COptQuestException
	{
		return;
	}

	void onIterationEnd(int iteration) throws COptQuestException
	{
		return;
	}

	boolean isFinished()
	{
		return false;
	}

	boolean isExhausted()
	{
		return false;
	}

	void initialize() throws COptQuestException
	{
		return;
	}

	void onSolutionAccepted(Evaluation solution) throws COptQuestException
	{
		return;
	}

	void setPrecision(double objectivePrecision, double variablePrecision)
	{
		this.objectivePrecision = objectivePrecision;
		this.variablePrecision = variablePrecision;
	}

	void beforeRun() throws COptQuestException
	{
		return;
	}

	void afterRun() throws COptQuestException
	{
		return;
	}

	void prepareRun() throws COptQuestException
	{
		return;
	}

	void onBestFound(Evaluation solution) throws COptQuestException
	{
		return;
	}

	boolean shouldStop(int source)
	{
		if (source != 0)
			return true;
		// Only source zero is judged by stalling; this class only ever resets stallCount.
		if (this.stallCount < this.optimizer.searchParameters.AUTOSTOPFREQUENCY)
			return false;
		
		return true;
	}

	void resetStall()
	{
		stallCount = 0;
	}

	void restoreBest() throws COptQuestException
	{
		if (this.m_ReferenceSet == null)
			return;
		
		// Empties the reference set before passing the best solution to onBestFound, which does
		// nothing unless overridden.
		this.m_ReferenceSet.truncate(0);
		if (this.optimizer.bestSolution == null)
			return;
		
		this.onBestFound(this.optimizer.bestSolution);
	}

	double evaluateFitness(Evaluation solution) throws COptQuestException
	{
		if (this.optimizer.requirements.size() == 0)
			return solution.getObjectiveValue();

		if (this.m_ReferenceSet == null)
			return solution.getObjectiveValue();

		double violation = solution.getViolation();
		if (ProblemDefinition.nearlyEqual(violation, 0.0))
			return solution.getObjectiveValue();

		double density = 0;
		double cnt = this.m_ReferenceSet.size();
		for (int i = 0; i < cnt; i++)
		{
			if ((m_ReferenceSet.getSolution(i).isFeasible()))
				density += 1.0;
		}

		// count of feasible solutions in the reference set lowers this factor
		double fitness = 0.0;
		double refCount = this.referenceCount;
		if (refCount > 0.0)
			fitness = refCount - (refCount * (density / refCount));

		// Minimize: objective + |objective| * violation * fitness
		// Maximize: objective - |objective| * violation * fitness

		double objvalue = solution.getObjectiveValue();
		if (ProblemDefinition.nearlyEqual(objvalue, 0.0))
			objvalue = 0.00001;

		double v1 = objvalue;
		double v2 = 0.0;

		if (this.optimizer.distanceMapper.size() > 0)
			v2 = (double) this.optimizer.distanceMapper.getFeasibleCount() / this.optimizer.distanceMapper.size();

		// Once distanceMapper's feasible share reaches FEASIBILE_RATIO, the objective is
		// penalized: minimizing with objective 100, violation 0.5 and factor 6 gives 100 + 100 *
		// 0.5 * 6 = 400.
		if (v2 >= this.optimizer.searchParameters.FEASIBILE_RATIO)
		{
			if (this.optimizer.objective.IsMinimize())
				return v1 + (Math.abs(objvalue) * violation * fitness);

			return v1 - (Math.abs(objvalue) * violation * fitness);
		}

		// Below that ratio only the violation counts, negated when maximizing, so less violation
		// ranks better.
		if (this.optimizer.objective.IsMinimize())
			return violation;

		return -violation;
	}

	void updateStall(Evaluation solution, boolean canSearch) throws COptQuestException
	{
		if (this.optimizer.bestSolution == null)
			return;

		if (solution == this.optimizer.bestSolution)
		{
			this.failureCount = 0;
			return;
		}

		// Two flags decide the case. When canSearch matches the best's feasibility, objectives are
		// compared. A searchable solution against an infeasible best resets the count, and the
		// reverse counts as a failure.
		boolean bestCanSearch = this.optimizer.bestSolution.isFeasible();

		if (canSearch && bestCanSearch)
		{
			updateStagnation(solution);
			return;
		}

		if (canSearch && !bestCanSearch)
		{
			this.failureCount = 0;
			return;
		}

		if (!canSearch && bestCanSearch)
		{
			this.failureCount++;
			return;
		}

		if ((!canSearch) && (!bestCanSearch))
		{
			updateStagnation(solution);
		}
	}

	private void updateStagnation(Evaluation solution)
	{
		if (this.optimizer.bestSolution == null)
			return;

		if (this.optimizer.objective.IsMinimize())
		{
			// A solution counts as an improvement only if it beats the best by objectivePrecision
			// times minVarRange; with 0.01 and 50 the margin is 0.5, so 9.6 against a best of 10
			// is a failure.
			if ((solution.getObjectiveValue() + (objectivePrecision * this.optimizer.minVarRange)) < this.optimizer.bestSolution.getObjectiveValue())
				this.failureCount = 0;
			else
				this.failureCount++;
		}
		else
		{
			if (solution.getObjectiveValue() > (this.optimizer.bestSolution.getObjectiveValue() + (objectivePrecision * this.optimizer.minVarRange)))
				this.failureCount = 0;
			else
				this.failureCount++;
		}

		// refine the precision after too many non-improving solutions
		if (this.failureCount > this.optimizer.stagnationLimit)
		{
			refinePrecision();
			this.failureCount = 0;
		}
	}

	boolean isConverged()
	{
		if (this.variablePrecision > this.optimizer.searchParameters.ENDING_VARIABLE_PRECISION)
			return false;

		if (this.objectivePrecision > this.optimizer.searchParameters.ENDING_OBJECTIVE_PRECISION)
			return false;

		return true;
	}

	void refinePrecision()
	{
		// Each precision shrinks tenfold until it is at or below its ending value, at which point
		// isConverged can return true.
		if (this.variablePrecision > this.optimizer.searchParameters.ENDING_VARIABLE_PRECISION)
			this.variablePrecision /= 10.0;

		if (this.objectivePrecision > this.optimizer.searchParameters.ENDING_OBJECTIVE_PRECISION)
			this.objectivePrecision /= 10.0;
	}
}
