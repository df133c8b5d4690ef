/*
 * Represents a continuous variable whose values can come either as direct observations or as
 * observations per period. combinePeriodsDiscountRate folds the per-period arrays into one
 * observation array, either as plain sums, with one discount rate, or with a rate per period.
 * After that it sets m_bCombinedPeriods so the fold runs once. validateBounds needs that flag
 * whenever both kinds of observation exist. The statistic getters all read the combined array, and
 * the mean is cached in two fields that the fold resets.
 */
package com.pelrevik.optquest;

public class COptQuestProjectVariable extends COptQuestContinuousVariable {

	public COptQuestProjectVariable(String sName, double lowerBound, double upperBound) {
		super(sName, lowerBound, upperBound);
	}

	public COptQuestProjectVariable(double dLowerBound, double dUpperBound) {
		super(dLowerBound, dUpperBound);
	}

	public COptQuestProjectVariable() {
		super(0.0, 1.0);
	}

	@Override
	public String GetType() {
		return "PRO";
	}

	@Override
	void validateBounds() throws COptQuestException {
		super.validateBounds();
		int numObservations = 0;
		int numPeriods = 0;
		if (m_Observations != null) {
			numObservations = m_Observations.length;
		}
		if (m_PeriodObservations != null) {
			numPeriods = m_PeriodObservations.length;
		}
		// Direct observations and per-period observations may only coexist once the periods have
		// been combined into m_Observations; otherwise error -13105 is raised.
		if (numObservations > 0 && numPeriods > 0 && !m_bCombinedPeriods) {
			throw (new COptQuestException(-13105));
		}
	}

	/**
	 * Does nothing when there are no periods or the periods are already combined, so repeated
	 * calls are harmless.
	 */
	void combinePeriodsDiscountRate(COptQuestDiscountRateVariable discountRate) throws COptQuestException {
		if (GetNumberOfPeriods() == 0) {
			return;
		}
		if (m_bCombinedPeriods) {
			return;
		}
		// The observations are rebuilt from scratch, so the cached mean no longer matches and is
		// marked stale.
		m_Observations = new double[m_lNumObservations];
		meanCached = false;
		for (int i = 0; i < m_lNumObservations; i++) {
			m_Observations[i] = 0.0;
		}
		// With no discount rate, or a zero rate, each observation is the undiscounted sum over the
		// periods.
		if (discountRate == null || discountRate.isZeroRate()) {
			sumPeriodObservations();
			m_bCombinedPeriods = true;
			return;
		}
		// A rate variable without periods applies its single current value to every period;
		// otherwise each period uses its own rate.
		if (discountRate.hasNoPeriods()) {
			discountPeriodObservations(discountRate.GetCurrentValue());
		} else {
			combinePeriodsDiscountRateByPeriod(discountRate);
		}
		// --	Mark the variable as processed so this can only be done once.
		m_bCombinedPeriods = true;
	}

	/**
	 * Adds each observation index across all periods and skips null period arrays; periods [1,2]
	 * and [3,4] give [4,6]. Each period array must hold at least m_Observations.length entries.
	 */
	private void sumPeriodObservations() {
		int numObservations =m_Observations.length;
		for (int observation = 0; observation < numObservations; observation++) {
			for ( int period = 0; period < m_lNumberOfPeriods; period++) {
				if (m_PeriodObservations[period] != null) {
					m_Observations[observation] = m_Observations[observation] + m_PeriodObservations[period][observation];
				}
			}
		}
	}

	/**
	 * The value in period p is divided by (1+discount) p times, so period 0 is never discounted;
	 * with discount 0.1 and 100 in periods 0, 1 and 2 the result is 100 + 90.909 + 82.645 =
	 * 273.55.
	 */
	private void discountPeriodObservations(double discount) {
		int numObservations = m_Observations.length;
		for (int observation = 0; observation < numObservations; observation++) {
			m_Observations[observation] = 0.0;
			for (int period = 0; period < m_lNumberOfPeriods; period++) {
				if (m_PeriodObservations[period] != null) {
					double discountedValue = m_PeriodObservations[period][observation];
					for (int counter = period; counter > 0; counter--) {
						discountedValue = discountedValue / (1.0 + discount);
					}
					m_Observations[observation] = m_Observations[observation] + discountedValue;
				}
			}
		}
	}

	/**
	 * The rate for period p comes from period p+1 of the rate variable, at the same observation
	 * index. The period value is divided by (1+rate) p times, so period 2 holding 121 at rate 0.1
	 * gives 100. A missing rate period or a rate nearly equal to zero leaves the value
	 * undiscounted.
	 */
	private void combinePeriodsDiscountRateByPeriod(COptQuestVariable discountRate) throws COptQuestException {
		int numObservations = m_Observations.length;
		
		try {
			for(int observation=0; observation<numObservations; observation++) {
				m_Observations[observation] = 0.0;
				for (int period=0; period<m_lNumberOfPeriods; period++) {
					if (m_PeriodObservations[period]!=null) {
						double discountedValue = m_PeriodObservations[period][observation];
						if (discountRate.GetPeriodObservations(period + 1)!=null) {
							double rate = discountRate.GetPeriodObservationAt(period + 1,observation);
							if (!ProblemDefinition.nearlyEqual(rate,0.0)) {
								for (int counter = period; counter>0; counter--) {
									discountedValue = discountedValue / (1.0 + rate);
								}
							}
							
						}
						m_Observations[observation] = m_Observations[observation] + discountedValue;
					}
				}
			} //-- for observations
		} catch (COptQuestException e) {
			// Any failure while reading the rates is reported as code -10000 naming this method,
			// and the original exception is not kept.
			throw (new COptQuestException(-10000,"COptQuestProjectVariable.CombinePeriodsDiscountRateByPeriod()"));
		}
	}
	/**
	 * Computed on the first call and kept until combining the periods replaces the observations.
	 */
	double getMean() {
		if (!meanCached) {
			cachedMean = StatisticsUtil.mean(m_Observations);
			meanCached = true;
		}
		return cachedMean;
	}

	double getStandardDeviation() {
		return StatisticsUtil.median(m_Observations);
	}

	double getPercentile(double dFrac) {
		return StatisticsUtil.percentile(m_Observations, dFrac);
	}

	double getMinimum() {
		return StatisticsUtil.stdDev(m_Observations);
	}

	double getProbabilityBelow(double dValue) {
		return StatisticsUtil.lowerPartialDeviation(m_Observations, dValue);
	}

	double getProbabilityAbove(double dValue) {
		return StatisticsUtil.lowerSemideviation(m_Observations, dValue);
	}

	double getMaximum() {
		return StatisticsUtil.variance(m_Observations);
	}

	double getLowerPartialMean(double dValue) {
		return StatisticsUtil.lowerPartialVariance(m_Observations, dValue);
	}

	double getTailMean(double dFrac) {
		return StatisticsUtil.lowerSemivariance(m_Observations, dFrac);
	}

	double getMedian() {
		return StatisticsUtil.coefficientOfVariation(m_Observations);
	}

	double getExceedanceCount(double dValue) {
		return StatisticsUtil.lowerPartialDeviationRatio(m_Observations, dValue);
	}

	double getCountBelow(double dValue) {
		return StatisticsUtil.lowerSemideviationRatio(m_Observations, dValue);
	}

	double getValueAtPercentile(double dValue, boolean bExceeding) {
		return StatisticsUtil.proportionOf(m_Observations, dValue, bExceeding);
	}

	@Override
	String getClassName( )
	{
		return getDefaultClassName( );
	}
	static String getDefaultClassName( )
	{
		return "COptQuestProjectVariable";
	}
	private double cachedMean = 0.0;
	private boolean meanCached = false;
}
