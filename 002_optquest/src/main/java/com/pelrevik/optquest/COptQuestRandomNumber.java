package com.pelrevik.optquest;

/**
* Random Number Generation.
*/
public class COptQuestRandomNumber {


	/**
	 * All draws share this one sequence. Reseeding replaces it, so the stream restarts from the
	 * new seed.
	 */
	private PermutationGenerator generator;
	/*
	* Default constructor.
	*/
	public COptQuestRandomNumber() {
		super();
		m_lSeed = 91380894;
		initGenerator();
	}

	/*
	* Initialize the random number generator.
	* @param seed Seed to use as the basis for generating a random number.
	* @see SetSeed
	*/
	public COptQuestRandomNumber(int seed) {
		super();
		m_lSeed = seed;
		initGenerator();
	}

	/*
	* Create a new stream from a random seed.
	* @param seed Random seed
	*/
	public void SetSeed(int seed) {
		m_lSeed = seed;
		initGenerator();
	}

	private void initGenerator() {
		generator = new PermutationGenerator(m_lSeed);

	}

	/**
	 * The draw splits at u = (median - mean) / (max - mean), and max equal to mean makes that
	 * split NaN or infinite. With mean 0, median 5 and max 10 the split is 0.5, and u = 0.5
	 * returns sqrt(5 * 10 * 0.5) = 5.
	 */
	public double Triangular(double mean, double median, double max) throws COptQuestException {
		double u = generator.nextDouble();
		if (u <= (median - mean) / (max - mean)) {
			return mean + Math.sqrt((median - mean) * (max - mean) * u);
		} else {
			return max - Math.sqrt((max - median) * (max - mean) * (1 - u));
		}
	}

	/*
	* Retrieve a uniformly distributed random number.
	* @return A random number
	* @see Uniform
	*/
	public double Uniform01() {
		return generator.nextDouble();
	}

	/*
	* Retrieve a random number from the Normal distribution with a mean of 0.0
	* and a standard deviation of 1.0.
	* @return A random number
	* @see Normal
	*/
	
	public double Normal01() {
		return generator.nextGaussian();
	}

	/*
	* Retrieve a random number from the Normal distribution with a mean of
	* \a mean and a standard deviation of \a stdDev.
	* @param mean Distribution mean.
	* @param stdDev Distribution standard deviation.
	* @return A random number
	* @see Normal01
	* @see Uniform
	*/
	public double Normal(double mean, double stdDev) {
		return mean + stdDev * Normal01();
	}

	/*
	* Retrieve a random number from the Uniform distribution between
	* \a lowerBound and \a upperBound.
	* @param lowerBound Lower bound of the uniform distribution (may be > \a upperBound).
	* @param upperBound Upper bound of the uniform distribution (may be < \a lowerBound).
	* @return A random number
	* @see Uniform01
	* @see Normal
	*/
	public double Uniform(double lowerBound, double upperBound) {
		return (generator.nextDouble()) * (upperBound - lowerBound) + lowerBound;
	}

	/*
	* Retrieve a random number from the Discrete distribution between
	* 0 and 1.
	* @param d Probability that random variate takes on value 1.
	* @return A random number
	*/
	public int Discrete01(double d) {
		if (TrueFalse(d)) {
			return 1;
		} else {
			return 0;
		}
	}

	public boolean TrueFalse(double probabilityTrue) {
		return generator.nextChance(probabilityTrue);
	}

	public boolean TrueFalse() {
		return generator.nextChance(0.5);
	}

	public int DiscreteUniform(int lowerBound, int upperBound) {
		return generator.nextDiscrete(lowerBound,upperBound);
	}

	/*
	* Retrieve a random number from the LogNormal distribution with a mean of
	* \a mean and standard deviation of \a stdDev.
	* @param mean Distribution mean.
	* @param stdDev Distribution standard deviation.
	* @return A random number
	* @see Uniform
	*/
	public double LogNormal ( double mean, double stdDev ) {
		// variance = ln(1 + (stdDev/mean)^2), and subtracting half of it keeps the mean at mean. A
		// stdDev of 0 returns mean exactly; a mean of 0 divides by zero.
		double variance = Math.log(1.0+(stdDev/mean)*(stdDev/mean));
		return mean*Math.exp(Normal01()*Math.sqrt(variance)-0.5*variance);
	}
	public void SetRandomOrderRange(int low, int high) {
		generator. initialize(low,high);
	}
	public int GetNextRandomOrder() {
		return generator.nextRaw();
	}
	public int UniformInteger(int lowerBound, int upperBound)  {
		// Adding 0.5 before the int cast rounds non-negative values to the nearest integer, so the
		// two end values get half the weight of the inner ones. Negative values truncate toward
		// zero instead.
		return (int)(Uniform(lowerBound,upperBound) + 0.5);
	}
	public int PickBasedOnWeights( final double adWeights[], int count) {
		return (generator. pickProportional(adWeights, count));
	}
	/*
	* Random number generator seed
	*/
	private int m_lSeed = 91380894;

}
