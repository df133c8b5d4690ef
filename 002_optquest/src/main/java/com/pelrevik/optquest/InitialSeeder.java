/*
 * Submits fixed starting evaluations before any search. These are points at fractions of each
 * variable's range, an all-lower-bound point and an all-upper-bound point. Problems with discrete
 * variables also get two lower-bound points whose discrete values come from a
 * DiscreteVariableInitializer. Each seed walks the shared m_Iterator from reset, gets a
 * GeneratorDescriptions code and, when permutation variables exist, an ordering, then goes to
 * submit.
 */
package com.pelrevik.optquest;

class InitialSeeder
	extends SearchBase
{

	InitialSeeder( ProblemDefinition p_def, double p_objPrecision)
	{
		super( p_def, p_objPrecision);
	}

	@Override
	void run() throws COptQuestException
	{
		// Seeds go out as midpoint, lower bounds, upper bounds, then quarter and three-quarter
		// points only for multi-objective problems.
		seedBetween( 0.5);
		seedLowerBounds();
		seedUpperBounds();
		if (m_Definition.isMultiObjective()) // add a few more starts for multi-obj problems
		{
			seedBetween( 0.25);
			seedBetween( 0.75);
		}

		// The discrete seeds are skipped when there are no discrete variables or skipDiscreteSeeds
		// is set.
		if(!m_Definition.hasDiscreteVariables()||m_Definition.skipDiscreteSeeds)
			return;

		DiscreteVariableInitializer disbinInit = new DiscreteVariableInitializer( m_Definition, "Binary");

		// One initializer serves both discrete seeds, so it is prepared once before either range
		// setting is applied.
		disbinInit.prepare();

		// generate a solution from the lower bounds with permutations ascending
		Evaluation ev = new Evaluation( m_Definition);
		for ( m_Iterator.reset(); m_Iterator.hasNext(); )
		{
			COptQuestVariable var = m_Iterator.next();
			ev.setValue( var, var.GetLowerBound());
		}
		if ( m_Definition.hasPermutationVariables())
			PermutationOps.assignSequentialValues( m_Definition, ev);

		disbinInit.applyDiscreteRange(true);
		// A seed is submitted only when assignValues reports success; otherwise it is dropped with
		// no retry.
		if (disbinInit.assignValues(ev, null))
		{
			GeneratorDescriptions gen = new GeneratorDescriptions( 4);
			ev.setGenerator( gen);
			if ( m_Definition.hasPermutationVariables())
				gen.setPermutationCode( 1002);
			this.submit( ev);
		}

		disbinInit.applyDiscreteRange(false); // remove discrete range from valid domain

		// generate a solution from the lower bounds with permutations ascending
		Evaluation ev2 = new Evaluation( m_Definition);
		for ( m_Iterator.reset(); m_Iterator.hasNext(); )
		{
			COptQuestVariable var = m_Iterator.next();
			ev2.setValue( var, var.GetLowerBound());
		}
		if ( m_Definition.hasPermutationVariables())
			PermutationOps.assignSequentialValues( m_Definition, ev2);

		// This seed repeats the first one's construction, but it is assigned with the discrete
		// range turned off and tagged with generator code 1 instead of 4.
		if (disbinInit.assignValues(ev2, null))
		{
			GeneratorDescriptions gen = new GeneratorDescriptions( 1);
			ev2.setGenerator( gen);
			if ( m_Definition.hasPermutationVariables())
				gen.setPermutationCode( 1002);
			this.submit( ev2);
		}
	}

	void seedLowerBounds() throws COptQuestException
	{
		// seed 1: generate a solution from the lower bounds
		//  with permutations ascending
		Evaluation ev = new Evaluation( m_Definition);
		for ( m_Iterator.reset(); m_Iterator.hasNext(); )
		{
			COptQuestVariable var = m_Iterator.next();
			ev.setValue( var, var.GetLowerBound());
		}
		// Generator code 4 with permutation code 1002 is the same pair run gives its first
		// discrete seed.
		GeneratorDescriptions gen = new GeneratorDescriptions( 4);
		ev.setGenerator( gen);
		if ( m_Definition.hasPermutationVariables())
		{
			gen.setPermutationCode( 1002);
			PermutationOps.assignSequentialValues( m_Definition, ev);
		}

		this.submit( ev);
	}

	void seedUpperBounds() throws COptQuestException
	{
		// seed 2: generate a solution from the upper bounds
		//  with permutations descending
		Evaluation ev = new Evaluation( m_Definition);
		for ( m_Iterator.reset(); m_Iterator.hasNext(); )
		{
			COptQuestVariable var = m_Iterator.next();
			ev.setValue( var, var.GetUpperBound());
		}
		GeneratorDescriptions gen = new GeneratorDescriptions( 1);
		ev.setGenerator( gen);
		if ( m_Definition.hasPermutationVariables())
		{
			gen.setPermutationCode( 1001);
			PermutationOps.assignDescendingValues( m_Definition, ev);
		}

		this.submit( ev);
	}

	void seedBetween( double p_fractionOfDomain) throws COptQuestException
	{
		// seed 3: generate a solution at the given fraction between the initial
		// bounds, clipped to the current bounds, with permutations alternating
		  Evaluation ev = new Evaluation(this.m_Definition);
		  for (this.m_Iterator.reset(); this.m_Iterator.hasNext(); )
		  {
		    COptQuestVariable var = this.m_Iterator.next();

		    // The point uses the initial bounds: initial [0, 10] at fraction 0.25 gives 2.5, and
		    // if the current bounds narrowed to [4, 8] the checks below raise it to 4.
		    double d = var.getInitialLowerBound() + (var.getInitialUpperBound() - var.getInitialLowerBound()) * p_fractionOfDomain;
		    if (d > var.GetUpperBound()) {
		    	d = var.GetUpperBound();
		    }
		    if (d < var.GetLowerBound()) {
		    	d = var.GetLowerBound();
		    }
		    ev.setValue(var, d);
		  }

		  GeneratorDescriptions gen = new GeneratorDescriptions(2);
		  ev.setGenerator(gen);
		  if (this.m_Definition.hasPermutationVariables())
		  {
		    gen.setPermutationCode(1003);
		    PermutationOps.assignAlternatingValues(this.m_Definition, ev);
		  }

		  submit(ev);
	}

	/**
	 * Unlike seedBetween, this interpolates between the current bounds, so fractions in [0, 1]
	 * need no clipping: [2, 6] at 0.5 gives 4.
	 */
	void seedFromLower( double p_fractionOfDomain) throws COptQuestException
	{
		// generate a solution at the given fraction between the bounds
		// with permutations descending
		Evaluation ev = new Evaluation( m_Definition);
		for ( m_Iterator.reset(); m_Iterator.hasNext(); )
		{
			COptQuestVariable var = m_Iterator.next();
			ev.setValue( var, var.GetLowerBound() +
				 (var.GetUpperBound() -
				  var.GetLowerBound()) * p_fractionOfDomain);
		}

		GeneratorDescriptions gen = new GeneratorDescriptions( 3);
		ev.setGenerator( gen);
		if ( m_Definition.hasPermutationVariables())
		{
			gen.setPermutationCode( 1001);
			PermutationOps.assignDescendingValues( m_Definition, ev);
		}

		this.submit( ev);
	}


}
