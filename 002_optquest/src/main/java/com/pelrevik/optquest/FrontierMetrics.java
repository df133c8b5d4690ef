package com.pelrevik.optquest;

/**
* Holds a set of values and terms together with a few summary figures.
 *
 */
class FrontierMetrics {
	/**
	 * Both arrays have the given length and start filled with zeros.
	 */
	FrontierMetrics (int size) {
		values = new double[size];
		terms = new double[size];
	}
	

    double sumTerms ()
    {
    	double total = 0.0;
    	// An empty array gives 0.0.
    	for (int i=0; i<terms.length; i++)
    	{
	        total += terms [i];
    	}
    	return total;
    }


        
	double initialValue = 0.0;
	double lowerLimit = 0.0;
	double upperLimit = 0.0;
	double accumulator = 0.0;
	double weight = 0.0;   
	double[] values;
	double[] terms;
	int emptyIndex = -999;
	int noIndex = -1;
}
