package com.pelrevik.optquest;

/**
 * Nudges the best solution one bump per variable toward each violated requirement and submits the
 * result once.
 */
class RequirementRepairer
	extends SearchBase
{
	RequirementRepairer( ProblemDefinition p_def, double p_objPrecision)
	{
		super( p_def, p_objPrecision);
	}

	@Override
	void run() throws COptQuestException
	{
		// if a requirement is violated, try to make a bump
		//  in the right direction to get feasible
		if ( m_Definition.bestSolution == null) return;
		if ( !m_Definition.hasRequirements()) return;

		Evaluation xInitValue = m_Definition.bestSolution;
		Evaluation xValue =
			new Evaluation( m_Definition);
		// The bumps are applied to a copy so the stored best solution is not changed.
		xValue.copyFrom( xInitValue);

		for ( int i = 0; i < m_Definition.requirements.size(); i++)
		{
			COptQuestRequirement req = m_Definition.requirements.get( i);
			if ( req.getVariableCount() > 0)
			{ // see if we need to fix it now and what direction
				// The violation direction is read from the unbumped best solution, so several
				// requirements sharing a variable each add their own bump.
				double reqValue = xInitValue.getRequirementValue( req);
				for ( int j = 0; j < req.getVariableCount(); j++)
				{
					COptQuestVariable v = req.variables.get( j);
					// bump the variable toward feasibility
					double m = xValue.getValue( v);
					double bump;
					// Discrete variables move by one step. Other variables move by 1% of their
					// range, so [0,200] gives a bump of 2.
					if ( v instanceof COptQuestDiscreteVariable)
						bump = v.GetStepSize();
					else
						bump = (v.GetUpperBound() -
							v.GetLowerBound()) / 100;
					// The positive flag tells whether raising the variable raises the requirement
					// value.
					boolean positive = ((Boolean)(req.positiveFlags.get(j))).booleanValue();
					if ( reqValue < req.GetLowerBound())
						if ( positive)
							m += bump;
						else
							m -= bump;
					if ( reqValue > req.GetUpperBound())
						if ( positive)
							m -= bump;
						else
							m += bump;

					xValue.setValue( v, m);
				}
			}
		}
		submitWithGenerator( xValue, new GeneratorDescriptions( 49));
	}
}
