package com.pelrevik.optquest;

/**
 * Represents an abstract portfolio requirement on the optimization model.
 */
public abstract class COptQuestPortfolioRequirement extends COptQuestRequirement
{
	/**
	 * The portfolio statistic settings (measure, statistic type and value).
	 */
	protected aK portfolioStatistic; 

	/**
	 * Creates a new COptQuestPortfolioRequirement having the specified lower and
	 * upper bounds.
	 * 
	 * @param lowerBound
	 *            The lower bound.
	 * @param upperBound
	 *            The upper bound.
	 */
	COptQuestPortfolioRequirement(double lowerBound, double upperBound)
	{
		super(lowerBound, upperBound);
	}

	/**
	 * Creates a new COptQuestPortfolioRequirement having the specified name and
	 * lower and upper bounds.
	 * 
	 * @param name
	 *            The name associated with the constraint.
	 * @param lowerBound
	 *            The lower bound.
	 * @param upperBound
	 *            The upper bound.
	 */
	COptQuestPortfolioRequirement(String name, double lowerBound, double upperBound)
	{
		super(name, lowerBound, upperBound);
	}

	/**
	 * Creates a new COptQuestPortfolioRequirement spanning the full int range.
	 *
	 */
	COptQuestPortfolioRequirement()
	{
		// The int limits are widened to double bounds.
		super(Integer.MIN_VALUE, Integer.MAX_VALUE);
	}	

	/**
	 * Allows the user to set the portfolio statistic that will be used to
	 * compute the constraint.
	 * 
	 * @param measureType
	 *            The measure type.
	 * @param percentile
	 *            The percentile.
	 */
	public void SetPortfolioStatistic(int measureType, double percentile) throws COptQuestException
	{
		// Built lazily on first use. Once it exists it is updated in place, not replaced, so a
		// measure stored earlier through SetPortfolioMeasure stays in the same object.
		if(portfolioStatistic == null)
		{
			portfolioStatistic = new aK(measureType, percentile);
		}
		else
		{
			portfolioStatistic.b(measureType);
			portfolioStatistic.a(percentile);
		}
	}

	/**
	 * Returns the measure type.
	 * 
	 * @return The measure type.
	 */
	public int GetPortfolioStatistic() throws COptQuestException
	{
		// Until a setter has run, the getters return 0 rather than failing.
		if(portfolioStatistic == null)
			return 0;
		return portfolioStatistic.b();
	}

	/**
	 * Returns the percentile.
	 * 
	 * @return The percentile.
	 */
	public double GetPortfolioStatisticValue() throws COptQuestException
	{
		if(portfolioStatistic == null)
			return 0;
		return portfolioStatistic.c();
	}
	
	/**
	 * Allows the user to set the metric that will be used to compute the metric
	 * vector statistics.
	 * 
	 * @param metric
	 *            The metric that will be used.
	 */
	public void SetPortfolioMeasure(int metric) throws COptQuestException
	{
		if(portfolioStatistic == null)
			portfolioStatistic = new aK();
		
		// Java chooses this a overload by argument type: the int metric here, versus the double
		// percentile in SetPortfolioStatistic. Changing metric's type would silently call the
		// other one.
		portfolioStatistic.a(metric);
	}

	/**
	 * Returns the metric that is used to compute metric vector statistics.
	 * 
	 * @return The metric that will be used.
	 */
	public int GetPortfolioMeasure() throws COptQuestException
	{
		if(portfolioStatistic == null)
			return 0;
		
		return portfolioStatistic.a();
	}
	
}
