package com.pelrevik.optquest;

/**
 * An objective whose evaluation is a user-specified project variable, project state
 * variable, or run conditional statistic. A portfolio objective
 * may be minimized or maximized, with optional coefficient, minimum goal, and maximum goal.
 * @see COptQuestObjective
 */
public class COptQuestPortfolioObjective extends COptQuestObjective{
	/**
	 * Default constructor. Be sure to call SetName() with a meaningful value, unless you intend to place this
	 * object in a COptQuestFrontierMultiObjective or COptQuestWeightedMultiObjective, which may specify a
	 * meaningful name for each objective.
	 */
	public COptQuestPortfolioObjective ( )
	{
		super( );
	}


	/**
	 * Constructor with optional user-defined string
	 * @param name Any string that clearly identifies the purpose of the objective
	 */
	public COptQuestPortfolioObjective ( String name )
	{
		super( name );

	}

	/**
	 * OptQuest internal flag only. This method is part of the optimizer's internal solution
	 * optimization process. Do not use.
     * @param evaluation The current evaluation
	 */
	@Override
	void evaluate( Evaluation evaluation ) throws COptQuestException
	{
		// Measure, statistic and statistic value are all passed on, so they must be set before
		// evaluation.
		double total = m_Definition.portfolioModel.evaluate( evaluation, GetPortfolioMeasure(), GetPortfolioStatistic(), GetPortfolioStatisticValue() );
		if( isInMultiObjective())
        {
			evaluation.setValue( getRequirement(), total );
			return;
		}
		evaluation.setValue( total );

		return;
	}

	@Override
	public boolean IsLinear(){
		// Only measure 1 combined with statistic 1 counts as linear. Every other combination is
		// nonlinear.
		if( GetPortfolioMeasure() == 1 && GetPortfolioStatistic() == 1 ){
			return true;
		} else {
			return false;
		}
	}

	double coefficientOf( COptQuestVariable a_rVar ) throws COptQuestException
	{
		// A coefficient is only defined for a linear objective. Asking for one otherwise throws.
		if( !IsLinear())
		{
			throw new COptQuestException(-10000, "COptQuestPortfolioObjective.GetCoefficientAt(): Objective is not linear");
		}
		if( a_rVar instanceof COptQuestProjectVariable )
		{
			return ((COptQuestProjectVariable)a_rVar).getObjectiveCoefficient();
		}
		// Variables that are not project variables do not take part, so they get a coefficient of
		// 0.
		return 0;
	}

	/**
	 * Select the model state statistic and measure of the objective.
     *
     * @param stat The statistic, from 1 to 13
     * @param percentage For statistic 3, a value in the range [0.0,1.0]. Ignored otherwise.
     * @throws COptQuestException If the statistic or its value is out of range.
	 */
	public void SetPortfolioStatistic( int stat, double percentage ) throws COptQuestException{
		if ( stat < 1 || stat > 13 )
		{
			throw new COptQuestException( -13102 );
		}
		// Only statistic 3 uses the percentage. It must fall in [0,1], with both ends allowed.
		if ( stat == 3 &&
			 (percentage < 0.0 || percentage > 1.0 )
           )
		{
			throw new COptQuestException( -13102 );
		}
		statistic = stat;
		// The value is stored whatever the statistic is, even though only statistic 3 uses it.
		statisticValue = percentage;
		setDirty( true );
	}
	/**
     *
     * @return The model state statistic of the objective
	 */
	public int GetPortfolioStatistic( ){
		return statistic;
	}
	/**
     *
     * @return The model state statistic value of the objective
	 */
	public double GetPortfolioStatisticValue( ){
		return statisticValue;
	}

	/**
	 * Distinguish project and run conditional variables
     *
     * @param meas The measure, from 1 to 3
     * @throws COptQuestException If the measure is out of range.
	 */
	public void SetPortfolioMeasure( int meas ) throws COptQuestException{
		if ( meas < 1 || meas > 3 )
		{
			throw new COptQuestException( -13102 );
		}
		measure = meas;
		setDirty( true );
	}
	/**
     *
     * @return The measure of the objective
	 */
	public int GetPortfolioMeasure( ){
		return measure;
	}

	/**
	 * Zero is outside the allowed ranges. It means the statistic or measure has not been set yet.
	 */
	private int statistic=0;
	private double statisticValue=0;
	private int measure = 0;
}
