/*
 * Counts advance calls and flips the boolean phase each time the count reaches the size of a
 * two-argument Sampler, then restarts at zero.
 */
package com.pelrevik.optquest;

class AlternatingCounter
{
	AlternatingCounter( ProblemDefinition p_definition)
	{
		owner = p_definition;
		history = new Sampler( owner, 2);
	}

	void advance()
	{
		counter += 1;
		if ( counter >= history.getSize())
		{
			counter = 0;
			phase = !phase;
		}
	}

	private ProblemDefinition			owner = null;
	private Sampler						history;

	int									counter = 0;
	boolean								phase = true;
}
