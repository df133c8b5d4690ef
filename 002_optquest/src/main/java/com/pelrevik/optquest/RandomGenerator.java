/*
 * Produces pseudo-random doubles in [0, 0.99999988] from an integer recurrence whose outputs pass
 * through a 32-entry shuffle table. The other random draws (Gaussian values, ranges, coin flips,
 * weighted picks) are built on generate. The constructors leave seed at or below zero, and
 * generate treats that as the signal to seed and fill the table on the first draw.
 */
package com.pelrevik.optquest;

/**
 * A random number generator
 */
class RandomGenerator
{
	RandomGenerator()
	{
		seed = -13171191;
		initState();
	}
	
	RandomGenerator(int initialSeed)
	{
		// Positive seeds are negated so that generate sees seed <= 0 and initializes; zero and
		// negative seeds are kept as given.
		if (initialSeed > 0) {
			seed = -(int)initialSeed;
		}
		else {
			seed = initialSeed;
		}
		initState();
	}
	
	private void initState()
	{
		scale = 4.656612875245797e-10;
		maxValue = 0.99999988;
		// Integer division gives 2147483646 / 32 = 67108863, so the divisor is 67108864 and
		// lastValue / shuffleDivisor lands in 0..31.
		shuffleDivisor = (int)(1.0 + ((long)0x7fffffff - 1) / 32);
		shuffleTable = new int[32];
	}
	
	double nextUniform()
	{
		return generate();
	}

	private int		hasSpare	= 0;
	private double  spare;
	double nextGaussian()
	{
		// A negative seed means generate has not initialized yet, so any cached spare is dropped.
		if (seed < 0) hasSpare = 0;

		if (hasSpare == 0)
		{
			for(;;)
			{
				double v1 = 2 * generate() - 1;
				double v2 = 2 * generate() - 1;
				double s = v1 * v1 + v2 * v2;
				// Pairs outside the unit disc or exactly at its centre are rejected; an accepted
				// pair gives two values, one returned now and one cached in spare.
				if (s < 1 && s != 0)
				{
					double mul = Math.sqrt(-2 * Math.log(s) / s);
					spare = v1 * mul;
					hasSpare = 1;
					return(v2 * mul);
				}
			}
		}
		else
		{
			hasSpare = 0;
			return spare;
		}		
	}

	int nextIntInRange(int lo, int hi )
	{
		// Splits [0,1) into hi - lo + 1 equal slices; e.g. lo = 1, hi = 4 and chance 0.6 pass
		// bases 0.25 and 0.5, then return 3 at 0.75.
		double inv = 1.0 / ((double)hi - lo + 1);
		double chance = nextUniform();
		double base = inv;
		for (int i = lo; i <= hi; base += inv, ++i)
		{
			if (chance < base) return i;
		}
		return hi;
	}

	double nextDoubleInRange(double lo, double hi)
	{
		return nextUniform() * (hi - lo) + lo;
	}

	int nextIntRange(int lo, int hi)
	{
		// Truncating a uniform capped below 1 keeps results below hi for positive ranges: lo = 2,
		// hi = 5 gives 2, 3 or 4.
		return (int)nextDoubleInRange((double)lo, (double)hi);
	}

	boolean chance(double p)
	{
		if (nextUniform() < p) 
			return true;
		else 
			return false;
	}

	int nextBit()
	{
		if (nextUniform() < 0.5)
			return 0;
		else 
			return 1;
	}

	boolean flip()
	{
		if (nextUniform() < 0.5)
			return false;
		else 
			return true;
	}

	double sum(double array[])
	{
		double sum = 0;
		for (int i = 0; i < array.length; ++i) 
			sum += array[i];
		return sum;
	}

	int max(int array[])
	{
		// An empty array throws ArrayIndexOutOfBoundsException here.
		int best = array[0];
		for (int i = 0; i < array.length; ++i)
		{
			if (best < array[i]) best = array[i];
		}
		return best;
	}

	int selectProportional(double prob[], int count)
	{
		double[] lo = new double[count];
		double[] hi = new double[count];

		return selectCumulative(prob, count, lo, hi);
	}

	/**
	 * lowBounds and highBounds must hold at least count entries; both are overwritten with each
	 * probability's cumulative interval.
	 */
	int selectCumulative(final double probs[], int count, double lowBounds[], double highBounds[])
	{
		// compute lo, hi of each prob
		double marker = 0;
		double lastVal = 0;
		for (int i = 0; i < count; ++i)
		{
			lowBounds[i] = marker;
			highBounds[i] = marker + probs[i];
			marker = highBounds[i];
			lastVal += probs[i];
		}

		int selection = -1;
		double chance = nextUniform();
		for (int i = 0; i < count; ++i) 
		{
			// The 0.00001 slack lets a draw just past a boundary still pick that interval.
			if (chance < highBounds[i] + 0.00001) 
			{ 
				selection = i; 
				break; 
			}
		}

		// If no interval matches, as when probabilities sum well below 1, the largest probability
		// wins, the first one on ties.
		if (selection == -1)
		{
			selection = 0;
			double best = probs[0];
			for (int i = 0; i < count; ++i)
			{
				if (best < probs[i]) 
				{
					best = probs[i];
					selection = i;
				}
			}
		}

		return selection;
	}

	int pickWeighted(double weights[], int count)
	{
		double scale = 0;
		for (int i = 0; i < count; ++i) 
			scale += weights[i];
		// E.g. weights {1, 3}: scale is 4, and a draw of 2.5 becomes 1.5, then -1.5, returning 1.
		double chance = nextDoubleInRange(0.0, scale);
		for (int i = 0; i < count; ++i) 
		{
			chance -= weights[i];
			if (chance <= 0) return i;
		}
		return count - 1;
	}

	/**
	 * Input contents are ignored: the array is refilled with count uniform draws scaled to sum to
	 * 1.
	 */
	void normalize(double reals[], int count)
	{
		double sum = 0;
		for (int i = 0; i < count; ++i )
		{
			reals[i] = nextUniform();
			sum += reals[i];
		}
		for (int i = 0; i < count; ++i) 
			reals[i] /= sum;
	}

	double generate()
	{
		int i, j;
		
		// Runs on the first call; a zero seed becomes 1 and a negative one is negated.
		if (seed <= 0 || 0 == lastValue)
		{
			// Initialize.
			if (-seed < 1) 
			{ 
				seed = 1; 
			}
			else seed = -seed;

			// Forty steps are taken, and the last 32 values fill the shuffle table.
			for (i = 39; i >= 0; --i)
			{
				j = seed / 127773;
				seed = 16807 * (seed - j * 127773) - 2836 * j;
				if (seed < 0) seed += 2147483647L;
				if (i < 32) shuffleTable[i] = seed;
			}
			lastValue = shuffleTable[0];
		}

		// Start here when not initializing.
		j = seed / 127773;
		seed = 16807 * (seed - j * 127773) - 2836 * j;
		if (seed < 0) seed += 2147483647L;
		// The previous output picks the slot returned next, and the fresh seed takes that slot.
		j = lastValue / shuffleDivisor;
		lastValue = shuffleTable[j];
		shuffleTable[j] = seed;

		double rnScaled = scale * lastValue;
		// The cap keeps every result at or below 0.99999988.
		if (rnScaled > maxValue) return(maxValue);
		else return(rnScaled);
	}

	double nextNormal(double mean, double stdev)
	{
		double sum = 0.0;
		// Twelve uniforms sum to mean 6 and variance 1, so subtracting 6 gives an approximately
		// standard normal draw.
		for (int i = 1; i <= 12; ++i)
		{
			sum += nextUniform();
		}
		return mean + stdev * (sum - 6.0);
	}

	private int seed;
	private int lastValue;
	private double	 scale;
	private double	 maxValue;
	private int shuffleDivisor;
	private int shuffleTable[];
}
