package com.pelrevik.optquest;

import java.util.List;

//Computes Aggreagation value for stochastic outputs
class ObjectiveAggregation
{
	private int type;
	private double param;	//Required for percentile

	/**
	 * Types 5, 7 and 9-13 are known but not supported; aggregate would return -1 for them.
	 */
	static boolean isSupportedType(int type)
	{
		switch (type)
		{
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
	
	static boolean isValidParameter(int type, double param)
	{
		// percentile parameter must lie in [0, 1]
		if (type == 3)
		{
			// Only type 3 takes a parameter, a fraction such as 0.9 for the 90th percentile.
			if (param < 0 || param > 1.0)
				return false;
		}		
		return true;
	}

	ObjectiveAggregation()
	{
		this(0, 0);
	}
	ObjectiveAggregation(int type)
	{
		this(type, 0);
	}
	ObjectiveAggregation(int type, double param)
	{
		this.type = type;
		this.param = param;
	}

	int getType()
	{
		return type;
	}

	double getParam()
	{
		return param;
	}
	
	double evaluate(List<Double> values)
	{
		return aggregate(type, param, values);
	}

	// Calculate aggregation function for the values contained in outs
	void reportTo(OutputValues outs)
	{
		// Type 0 is skipped because its value is already the solution value.
		if (type == 0)
			return; //Already done		
		outs.setSolutionValue (aggregate(type, param, outs.getReplications()));
	}

	
	static double aggregate(int type, double param, List<Double> reps)
	{
		// A single replication is returned as is, except for the spread types 4, 6 and 8,
		// which give 0. An empty list is not handled here.
		if (reps.size() == 1)
		{
			if (type == 4 || type == 6 || type == 8)
				return 0;
			return reps.get(0);
		}

		double vals[] = new double[reps.size()];
		for (int i = 0; i < vals.length; i++)
			vals[i] = reps.get(i);
		
		switch (type)
		{
		case 0:
		case 1:
			return ArrayStatistics2.mean(vals);
		case 2:
			return ArrayStatistics2.median(vals);			
		case 3:			
			return ArrayStatistics2.quantile(vals, param);
		case 4:
			return ArrayStatistics2.stdDev(vals);
		case 6:
			return ArrayStatistics2.variance(vals);
		case 8:
			return ArrayStatistics2.coefficientOfVariation(vals);
		case 14:
			return ArrayStatistics2.min(vals);
		case 15:
			return ArrayStatistics2.max(vals);
		case 16:
			return ArrayStatistics2.sum (vals);
		default:
			return -1;
		}
	}

	
}
