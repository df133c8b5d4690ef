package com.pelrevik.optquest;

/**
 * Creates new solutions by moving a candidate part of the way toward its nearest stored solutions.
 * It runs only once enough evaluations have been made.
 */
class GradientSearch extends SearchBase {
	
	/**
	 * Field initializers run after the superclass constructor returns, so this reads whatever
	 * m_Definition that constructor leaves behind.
	 */
	private int gradientSolutionCount =  m_Definition.searchParameters.GRADIENT_NUMSOLUTIONS;
	
	GradientSearch (ProblemDefinition definition, double precision) {
		super (definition, precision);
	}
	
	@Override
	void generate () throws COptQuestException {
		if (!m_Definition.searchParameters.bGRADIENTANALYSIS)
			return;
		
		int solutionCount = m_Definition.targetSolutions;
		if (solutionCount <= 0)
			solutionCount = m_Definition.searchParameters.DEFAULTNUMSOLUTIONS;

		// The cast truncates the product. With 1000 solutions and GRADIENT_START 0.2 this gives
		// 200, so nothing happens before evaluation 200.
		int gradientStart = (int) (solutionCount * m_Definition.searchParameters.GRADIENT_START);	
		if (m_Definition.evaluationCount < gradientStart)
			return;
		
		if (m_debug)
			SolutionLogger.printLine ("\nGradient Analysis ===========================================\n");
		
		Solution candidate = m_Definition.distanceMapper.nextCandidate ();
		if (candidate == null)
			return;
		
		addGradientPoints (candidate);
	}

	void addGradientPoints(final Solution current) throws COptQuestException {
		
		Solution[] neighbors = new Solution[gradientSolutionCount];
		double[] distances = new double[gradientSolutionCount];
		
		// 1e25 marks an empty slot, so any real distance beats it. A slot that is never filled
		// keeps a null neighbor and is skipped when solutions are built.
		for (int i = 0; i < gradientSolutionCount; ++i) {
			neighbors[i] = null;
			distances[i] = 1e25;
		}
		
		Solution vertex;
		double error;
		
		// Squared distance over all variables
		if (m_Definition.searchParameters.distanceMode == 2) {
			// Search the stored solutions for the closest ones
			for (int i = 0; i < m_Definition.distanceMapper.size (); ++i) {
				vertex = m_Definition.distanceMapper.getSolution (i);
				// Distance from candidate to itself is zero. Ignore.
				if (current == vertex)
					continue;
				// Compute the distance from center to the vertex
				error = 0;
				m_Iterator.reset ();
				while (m_Iterator.hasNext ()) {
					COptQuestVariable variable = m_Iterator.next ();
					// Squared differences with no square root. The ranking of neighbors comes out
					// the same and the call is cheaper.
					error += Math.pow (current.valueOf (variable) - vertex.valueOf (variable), 2);
				}
				// See if this distance is less than ones we've found before
				int bin = 0;
				// Picks the slot holding the largest kept distance. Ties keep the lowest index, so
				// empty slots fill in order 0, 1, 2 and so on.
				for (int j = 0; j < gradientSolutionCount; ++j) {
					if (distances[j] > distances[bin])
						bin = j;
				}
				if (error < distances[bin]) {
					// Replace the largest distance kept so far
					distances[bin] = error;
					neighbors[bin] = vertex;
				}
			}
		}
	
		// Difference of magnitudes
		if (m_Definition.searchParameters.distanceMode == 1) {
			for (int i = 0; i < m_Definition.distanceMapper.size (); ++i) {
				vertex = m_Definition.distanceMapper.getSolution (i);
				// Distance from candidate to itself is zero. Ignore.
				if (current == vertex)
					continue;
				// Compute the absolute magnitude difference
				error = Math.abs(current.magnitude () - vertex.magnitude ());
				// See if this distance is less than ones we've found before
				int bin = 0;
				for (int j = 0; j < gradientSolutionCount; ++j) {
					if (distances[j] > distances[bin])
						bin = j;
				}
				if (error < distances[bin]) {
					// Replace the largest distance kept so far
					distances[bin] = error;
					neighbors[bin] = vertex;
				}
			}
		}
		
		// Only distance modes 1 and 2 fill neighbors. Any other mode leaves every slot null and no
		// solution is produced.
		for (int i = 0; i < gradientSolutionCount; ++i) {
			if (neighbors[i] == null)
				continue;
			// Create a new solution moved along the direction toward the neighbor
			Solution solution = new Solution (m_Definition);
			
			CoverageSolver direction = new CoverageSolver (m_Definition);
			direction.setDifference (neighbors[i], current);
			direction.scale (m_Definition.searchParameters.GRADIENT_INCREMENT);
			
			solution.copyFrom (current);
			solution.setDirection (direction);
			
			// Fill in the design values as well
			if (m_Definition.hasDesignVariables ())
				assignDefaultDesignValues (solution);
			
			// Record the origin of this solution
			BitBuffer bits = new BitBuffer (21);
			// The current solution's bits go first, then the neighbor's.
			bits.append (current.getBits ()); 
			bits.append (neighbors[i].getBits ()); 
			solution.setBits (bits);
			setMoved (true);
			tryGenerate (solution, current, null);
		}
		
	}
	
}
