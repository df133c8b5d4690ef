package com.pelrevik.optquest;

/**
 * Gains and per-iteration memory for one SPSA run. The step constants are fixed at construction
 * from the parameters.
 */
class SpsaState
	extends SpsaBase
{
	SpsaState( ProblemDefinition p_definition)
	{
		lastObjective = 0;

		// calculate A term (gets carried into gradient steps)
		double a;
		// A non-positive solution count means none was set, so the default count is used to size
		// the A term.
		if ( p_definition.numSolutions <= 0)
			a = p_definition.parameters.DEFAULTNUMSOLUTIONS * p_definition.parameters.SPSA_A_ITERMULT;
		else
			a = p_definition.numSolutions * p_definition.parameters.SPSA_A_ITERMULT;

		stabilityConstant = a;
		decayExponent = p_definition.parameters.SPSA_ALPHA;
		perturbDecay = p_definition.parameters.SPSA_GAMMA;
		cRange = p_definition.parameters.SPSA_C_RANGEMULT;

		// calculate A-based stepsize (gets carried into gradient steps)
		stepScale = p_definition.parameters.SPSA_A_MULT * Math.pow(stabilityConstant,
			decayExponent);

		// One gradient slot per problem variable. Variables added after construction are not
		// covered.
		gradient = new double[p_definition.variables.size()];
	}

	double  						stepScale;				// scale size for step size
	double  						stabilityConstant;		// A term
	double  						decayExponent;			// step size decay exponent
	double  						perturbDecay;			// gamma parameter
	double							cRange;					// c mult applied to range

	// iteration-specific variables
	double							lastObjective;
	Evaluation						gradientSolution = null;
	Evaluation						perturbedSolution = null;
	Evaluation						lastSolution = null;
	double[]						gradient = null;
}
