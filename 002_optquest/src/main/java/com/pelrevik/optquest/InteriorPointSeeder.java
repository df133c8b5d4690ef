package com.pelrevik.optquest;

class InteriorPointSeeder extends SearchBase {

	InteriorPointSeeder(ProblemDefinition P, double dTimeLimit) {
		super(P, dTimeLimit);
	}

	@Override
	void seedInteriorPoints() throws com.pelrevik.optquest.COptQuestException {

		// Interior points are generated upfront only when they are enabled,
		// there are no seedings and there are no equality constraints.

		if (!m_Definition.dataController.bINTERIORSOLUTIONS)
			return;
		if (m_Definition.seedings.size() > 0)
			return;
		if (m_Definition.hasEqualityConstraints())
			return;

		// The list is created once with no practical size cap, so later calls append to it.
		if (m_Definition.interiorPoints == null)
			m_Definition.interiorPoints = new com.pelrevik.optquest.SolutionList(m_Definition, "Interior Points", Integer.MAX_VALUE);

		mapInteriorPoints();

	}

	void mapInteriorPoints() throws com.pelrevik.optquest.COptQuestException {

		// Use the mapper to generate some number of interior points that will
		// be used as starting points or as seedings. The number is capped by
		// the value in the data controller.

		com.pelrevik.optquest.InteriorMapper im = new com.pelrevik.optquest.InteriorMapper(m_Definition, "Interior Mapper");

		// The count is one less than the mapper's variable count, capped at INTERIORNUM. For
		// example, 8 variables and INTERIORNUM 5 give points 1 to 5.
		int n = im.getVariableCount() - 1;
		if (n > m_Definition.dataController.INTERIORNUM)
			n = m_Definition.dataController.INTERIORNUM;

		for (int i = 1; i <= n; i++) {

			im.generatePoint(false, i);

			com.pelrevik.optquest.Solution sb = null;				// Has to be reset each time

			if (im.hasPoint()) {
				sb = solveFrom(im);
				// A null result is skipped. So is a point within threshold of one already kept, so
				// the list never gains near duplicates.
				if (sb != null && !m_Definition.interiorPoints.containsSimilar(sb, threshold)) {
					m_Definition.interiorPoints.add(sb);
				}
			}
		}
	}

}
