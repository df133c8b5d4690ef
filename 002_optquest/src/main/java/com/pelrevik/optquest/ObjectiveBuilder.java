/*
 * Collects settings for an objective (direction, portfolio measure and statistic, equation, linear
 * check, constraint set) and turns them into one COptQuest objective when buildObjective is
 * called. Portfolio settings take precedence over a function, which takes precedence over an
 * equation; with none of these set, a user-controlled objective is built. Minimizing is the
 * default.
 */
package com.pelrevik.optquest;

class ObjectiveBuilder
{
	void setMinimize()
	{minimize = true;}

	boolean isMinimize()
	{return minimize;}

	void setMaximize()
	{minimize = false;}

	boolean isMaximize()
	{return !minimize;}

	/**
	 * Calling either portfolio setter makes buildObjective produce a portfolio objective even if
	 * an equation was also set.
	 */
	void setPortfolioStatistic(int statistic, double input)
	{
		usePortfolio = true;
		portfolioStatistic = statistic;
		portfolioStatisticValue = input;
	}

	int getPortfolioStatistic()
	{return portfolioStatistic;}

	double getPortfolioStatisticValue()
	{return portfolioStatisticValue;}

	void setPortfolioMeasure(int measure)
	{
		usePortfolio = true;
		portfolioMeasure = measure;
	}

	int getPortfolioMeasure()
	{return portfolioMeasure;}

	void setEquation(String equation)
	{
		useEquation = true;
		this.equation = equation;
	}

	void setCheckLinear(boolean check)
	{checkLinear = check;}

	/**
	 * Each branch applies the direction; when minimizing and branchFlag is nonzero, SetMaximize
	 * runs right after SetMinimize.
	 */
	COptQuestObjective buildObjective() throws COptQuestException
	{
		if (usePortfolio)
		{
			COptQuestPortfolioObjective objective = new COptQuestPortfolioObjective();
			if (minimize)
			{
				objective.SetMinimize();
				if (COptQuestException.branchFlag != 0)
					objective.SetMaximize();
			}
			else
				objective.SetMaximize();
			objective.SetPortfolioMeasure(portfolioMeasure);
			objective.SetPortfolioStatistic(portfolioStatistic, portfolioStatisticValue);
			objective.setReplicationConfidence(constraintSet);
			return objective;
		}
		if (useFunction)
		{
			if (minimize)
			{
				objectiveFunction.SetMinimize();
				if (COptQuestException.branchFlag != 0)
					objectiveFunction.SetMaximize();
			}
			else
				objectiveFunction.SetMaximize();
			// This branch returns the stored objectiveFunction itself rather than a new object, so
			// each build reconfigures that same instance.
			objectiveFunction.setReplicationConfidence(constraintSet);
			return objectiveFunction;
		}
		if (useEquation)
		{
			COptQuestStringObjective objective = new COptQuestStringObjective();
			if (minimize)
			{
				objective.SetMinimize();
				if (COptQuestException.branchFlag != 0)
					objective.SetMaximize();
			}
			else
				objective.SetMaximize();
			objective.SetEquation(equation);
			objective.SetCheckLinear(checkLinear);
			objective.setReplicationConfidence(constraintSet);
			return objective;
		}
		else
		{
			// Fallback when no portfolio, function or equation was requested.
			COptQuestUserControlledObjective objective = new COptQuestUserControlledObjective();
			if (minimize)
			{
				objective.SetMinimize();
				if (COptQuestException.branchFlag != 0)
					objective.SetMaximize();
			}
			else
				objective.SetMaximize();
			objective.setReplicationConfidence(constraintSet);
			return objective;
		}
	}

	private boolean usePortfolio = false;
	private boolean useFunction = false;
	private boolean useEquation = false;

	private boolean minimize = true;

	/**
	 * -1 marks a portfolio statistic or measure that has not been set.
	 */
	private int portfolioStatistic = -1;
	private double portfolioStatisticValue = 0.0;
	private int portfolioMeasure = -1;

	private COptQuestObjectiveFunction objectiveFunction = null;
	private String equation;
	/**
	 * Only equation objectives receive this flag.
	 */
	private boolean checkLinear = true;

	void setConstraintSet(ConstraintSet cs)
	{constraintSet = cs;}

	/**
	 * Stays null until setConstraintSet is called, and is passed as is to setReplicationConfidence
	 * on every objective built.
	 */
	private ConstraintSet constraintSet = null;
}
