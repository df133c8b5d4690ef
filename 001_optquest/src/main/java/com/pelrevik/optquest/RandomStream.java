/*
 * Pseudo-random source driven by one 64-bit state: each draw advances the state by a fixed step
 * and mixes it into a double in [0, 1). The other methods build ranges, coin flips, weighted picks
 * and normal samples from those draws. The same seed always gives the same sequence, and setSeed
 * and reset also drop any cached Gaussian value.
 */
package com.pelrevik.optquest;

public class RandomStream
{
	/**
	 * 1 while cachedGaussian holds the unused second value of the last polar-method pair.
	 */
	private int gaussianCached = 0;
	private double cachedGaussian;
	private long seed = 0;

	RandomStream()
	{
		reset();
	}

	RandomStream(int seed)
	{
		setSeed(seed);
	}
	
	void reset ()
	{
		seed = 0;
		gaussianCached = 0; 
	}

	void setSeed(long seed)
	{
		this.seed = seed;
		gaussianCached = 0;
	}

	int nextIntRange(int lower, int upper)
	{
		// Truncation means that for a non-negative lower bound the result runs from lower to upper
		// minus one: nextIntRange(2, 5) gives 2, 3 or 4.
		return (int) nextUniform(lower, upper);
	}

	public double nextDouble()
	{
		return nextRaw();
	}

	public double nextUniform(double lower, double upper)
	{
		return (nextDouble() * (upper - lower)) + lower;
	}

	//
	// Marsaglia polar method
	//
	double nextGaussian()
	{
		double u1;
		double u2;
		double r;

		if (gaussianCached == 0)
		{
			// Normal generator
			do
			{
				u1 = (2.0 * nextRaw()) - 1.0;
				u2 = (2.0 * nextRaw()) - 1.0;
				// Points outside the unit circle are rejected, and so is r == 0, where log is
				// undefined; each accepted point yields two independent normal values.
				r = u1 * u1 + u2 * u2;
			} while ((r >= 1) || (r == 0));

			r = Math.sqrt(-2.0 * Math.log(r) / r); // log natural
			cachedGaussian = u1 * r;
			gaussianCached = 1;
			return u2 * r;
		}
		else
		{
			// Cached normal value from pair
			gaussianCached = 0;
			return cachedGaussian;
		}
	}

	double nextNormalApprox(double mean, double stdDev)
	{
		double sample = 0;
		for (int i = 1; i <= 12; i++)
			sample += nextDouble();
		// Twelve uniforms sum to mean 6 and variance 1, so subtracting 6 gives a roughly standard
		// normal value before scaling.
		sample = (sample - 6.0) * stdDev + mean;
		return sample;
	}

	int nextDiscrete(int i, int j)
	{
		int k;
		int nBuckets = j - i + 1;

		// Splits [0, 1) into equal buckets: for i = 1 and j = 4 each is 0.25 wide, and r = 0.6
		// gives 3.
		double step = 1.0 / (double) (nBuckets);
		double highBound = step;
		double r = nextDouble();

		for (k = i; k <= j; k++)
		{
			if (r < highBound)
				return k;
			highBound += step;
		}

		return j;
	}

	public boolean nextChance(double value)
	{
		// always generate a number
		double rand = nextDouble();

		if ((rand < value))
		{
			return true;
		}
		return false;
	}

	public int nextBit()
	{
		double rand = nextDouble();

		if ((rand < 0.5))
		{
			return 0;
		}
		return 1;
	}

	public boolean nextBoolean()
	{
		double rand = nextDouble();

		if ((rand < 0.5))
		{
			return false;
		}
		return true;
	}

	int pickIndex(double[] weights, int count)
	{
		double[] minv = new double[count];
		double[] maxv = new double[count];
		return pickIndexCumulative(weights, count, minv, maxv);
	}

	/**
	 * Weights are compared against a draw from [0, 1), so they should sum to about 1; minv and
	 * maxv receive each index's cumulative interval. With weights 0.2, 0.5 and 0.3, a draw of 0.65
	 * gives 1.
	 */
	int pickIndexCumulative(double[] weights, int count, double[] minv, double[] maxv)
	{
		int selectedIndex = -1;

		double totalWeight;
		double currentValue;

		totalWeight = 0;

		for (int i = 0; i < count; i++)
		{
			minv[i] = totalWeight;
			maxv[i] = totalWeight + weights[i];
			totalWeight = maxv[i];
		}

		selectedIndex = -1;
		currentValue = nextDouble();

		for (int i = 0; i < count; i++)
		{
			if ((currentValue < (maxv[i] + 0.00001)))
			{
				selectedIndex = i;
				break;
			}
		}

		// When the weights sum below the draw, the index of the largest weight is returned, the
		// first one on ties.
		if (selectedIndex == -1)
		{
			selectedIndex = 0;
			double bestMaxProb = weights[0];

			for (int i = 0; i < count; i++)
			{
				if (bestMaxProb < weights[i])
				{
					selectedIndex = i;
					bestMaxProb = weights[i];
				}
			}
		}

		return selectedIndex;
	}

	int pickProportional(double[] weights, int count)
	{
		int selectedIndex;
		double x;

		double totalWeight = 0;
		for (int i = 0; i < count; i++)
			totalWeight += weights[i];

		selectedIndex = -1;

		// Scaling the draw to the total means weights need not sum to 1: with weights 1 and 3, a
		// draw of 2.5 leaves -1.5 after the second weight, giving 1.
		x = nextUniform(0, totalWeight);

		for (selectedIndex = 0; selectedIndex < count; selectedIndex++)
		{
			x = x - weights[selectedIndex];
			if (x <= 0)
			{
				return selectedIndex;
			}
		}
		return count - 1;
	}

	/**
	 * SplitMix64-style generation.
	 *
	 * @return The next pseudo-random value from the sequence.
	 */
	private double nextRaw()
	{
		final long GOLDEN_GAMMA = 0x9e3779b97f4a7c15L;

		seed = seed + GOLDEN_GAMMA;
		long x = seed;
		x = (x ^ (x >>> 30)) * 0xbf58476d1ce4e5b9L;
		x = (x ^ (x >>> 27)) * 0x94d049bb133111ebL;
		x = x ^ (x >>> 31);
		// Keeps the top 53 bits, which times 2^-53 give a double in [0, 1).
		x = x >>> 11;
		return x * (1.0 / (1L << 53));
	}
}
