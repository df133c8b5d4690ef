package com.pelrevik.optquest;

import java.util.List;

/**
 * When evaluating a solution with multiple replications which statistic to report as the solution result?
 *
 */
class ReplicationStatistic {
	private int statistic;
	private double statisticValue;
	
	static boolean isValidReplicationStatistic(int statistic) {
		switch (statistic) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 8:
		case 14:
		case 15:
		case 16:
			return true;
		// These codes are explicitly rejected; calculateValue returns -1 for them.
		case 5:
		case 7:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			return false;
		default:
			return false;
		}		
	}
	static boolean isValidPercentile(int statistic, double statValue) {
		// percentile values should be between 0 - 1
		if ((statistic == 3) &&
			((statValue < 0) || (statValue > 1.0)))
				return false;
		
		return true;
	}
	
	ReplicationStatistic() {
		this(0, 0);
	}
	
	ReplicationStatistic(int statistic) {
		this(statistic, 0);
	}
	
	ReplicationStatistic(int statistic, double statisticValue) {
		this.statistic = statistic;
		this.statisticValue =  statisticValue;
	}
	
	int getStatistic() {
		return statistic;
	}
	
	double getStatisticValue() {
		return statisticValue;
	}
	
	double calculateValue(List<Double> values) {
		return calculateValue(statistic, statisticValue, values);
	}
	
	void calculateSolutionValue(OutputValues theValues) {
		//If set to report we don't have to do anything, as the standard
		//reporting of the solution will just use the last replications value.
		if(statistic == 0) //report
			return;
		
		//Set the solution value using the values from the replications.
		double solValue = calculateValue(statistic, statisticValue, theValues.getReplications());
		theValues.setSolutionValue(solValue);
	}

	static double calculateValue(int statistic, double statValue, List<Double> values) {
		// A single replication returns its own value, except for the spread statistics 4, 6 and
		// 8, which give 0.
		if(values.size() == 1)
			return (statistic == 4 || statistic == 6 || statistic == 8) ? 0 : values.get(0);
		
		//Convert replication values to a primitive.
		double [] dVals = new double[values.size()];
		for(int i = 0; i < dVals.length; i++)
			dVals[i] = values.get(i);
		double solValue = -1;
		
		switch(statistic) {
		case 0:
		case 1:
			solValue = Statistics.Mean(dVals);
			break;
		case 2:
			solValue = Statistics.Median(dVals);
			break;
		case 3:
			solValue = Statistics.Percentile(dVals, statValue);
			break;
		case 4:			
			solValue = Statistics.StandardDeviation(dVals);
			break;
		case 6:
			solValue = Statistics.variance(dVals);
			break;
		case 8:
			solValue = Statistics.CoefficientOfVariation(dVals);
			break;
		case 14:
			solValue = Statistics.Min(dVals);
			break;
		case 15:
			solValue = Statistics.Max(dVals);
			break;
		case 16:
			solValue = Statistics.Sum(dVals);
			break;
		case 5:
		case 7:
		case 9:
		case 10:
		case 11:
		case 12:
		// Unsupported and unknown codes fall through and return -1, which cannot be told apart
		// from a real result of -1.
		case 13:
			// not supported - return -1 for nothing
		default:
			// Invalid option;
		}
		
		return solValue;
	}
}
