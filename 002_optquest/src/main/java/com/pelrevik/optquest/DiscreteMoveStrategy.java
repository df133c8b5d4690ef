/*
 * Builds neighbour solutions around the best solution held by the distance mapper, changing one
 * variable per neighbour, and submits each through tryWithListener tagged with the origin's id.
 * generate runs only when discrete moves are enabled and a best exists, sets reverse mode, then
 * dispatches by problem kind. The binary path flips one randomly chosen 0/1 variable per move. The
 * integer path makes two neighbours per chosen variable: random different values for design
 * variables, one step up and one step down for discrete variables. evaluateMove repairs
 * constraints before submitting whenever a moved variable is named.
 */
package com.pelrevik.optquest;

class DiscreteMoveStrategy extends SearchBase {
 
	DiscreteMoveStrategy(ProblemDefinition problemDefinition, double j) {
		super(problemDefinition, j);
	}

	@Override
	void generate() throws COptQuestException {
		
		if (!m_Definition.searchParameters.bDISCRETEMOVE)
			return;

		Solution b = m_Definition.distanceMapper.getBest();

		if (b == null)
			return;

		setReverse(true);

		generateMoves(b);
	}

	void generateMoves(Solution b) throws COptQuestException {
		// Binary moves are used for pure binary problems, or for problems that only contain binary
		// variables when binary improvement is switched on; every other case takes the integer
		// path.
		if (m_Definition.binaryProblem || (m_Definition.containsBinaryVariables && m_Definition.searchParameters.bBINARYIMPROVEMENTALGORITHMS)) {
			generateBinaryMoves(b);
			
			return;
		}//if 
		
		generateIntegerMoves(b);
	}

	void generateBinaryMoves(Solution b) throws COptQuestException {
		
		RandomPermutation r = new RandomPermutation(23156 * m_Definition.seed);

		for (int c = 0; c < m_Definition.searchParameters.DISCRETEMOVE_NUMBER; c++) {
			Solution s = new Solution(m_Definition);
			s.copyFrom(b);

			// Reset on every pass, so each move draws its variable from the full range 0..size-1
			// and the same variable can be chosen again.
			r.reset(0, m_Iterator.size() - 1);

			int index = r.takeRandom();

			// With a negative index, s stays an exact copy of b and is still passed to
			// evaluateMove.
			if (index >= 0) {

				COptQuestVariable v = m_Iterator.getVariable(index);

				// make it opposite
				double value = s.getValue(v);

				if (ProblemDefinition.nearlyEqual(value, 0.0))
					s.setValue(v, 1.0);

				// This test reads the original value, so a 0 turned into 1 above is not flipped
				// back; values near neither 0 nor 1 stay as they were.
				if (ProblemDefinition.nearlyEqual(value, 1.0))
					s.setValue(v, 0.0);
			}

			// A null variable makes evaluateMove skip constraint repair.
			evaluateMove(b, s, (COptQuestVariable) null);
		}//for
	}

	private void generateIntegerMoves(Solution b) throws COptQuestException {
		
		RandomPermutation r = new RandomPermutation(23156 * m_Definition.seed);

		//start with a reset so we get the size of the variables
		r.reset(0, m_Iterator.size() - 1);

		int counter = 0;
		int index = 0;

		// counter only rises for design or discrete variables, so other kinds use up a permutation
		// entry without counting; the loop also ends once the permutation is exhausted.
		while (counter < m_Definition.searchParameters.DISCRETEMOVE_NUMBER) { //cutoff parameter

			Solution s = new Solution(m_Definition);
			s.copyFrom(b);

			Solution s2 = new Solution(m_Definition);
			s2.copyFrom(b);

			index = r.takeRandom();

			if (index < 0)
				break;

			COptQuestVariable v = null;

			// index points to the v that is the guinea pig to mutate
			v = m_Iterator.getVariable(index);

			// mutate into a new value
			if (v instanceof COptQuestDesignVariable) {

				int randomNumber = -1;

				// pick a different value
				double value = b.getValue(v);

				//create an array of possibilities

				RandomPermutation rr = new RandomPermutation(25346 * m_Definition.seed);

				// Bounds are truncated to int to form the candidate range, e.g. 0.0..4.0 gives
				// 0..4.
				rr.reset((int) v.GetLowerBound(), (int) v.GetUpperBound());

				// Draws until a value differs from b's current value; if the range holds only that
				// value, s stays equal to b.
				while ((randomNumber = rr.takeRandom()) >= v.GetLowerBound()) {

					if (ProblemDefinition.nearlyEqual(value, (double) randomNumber))
						continue;

					s.setValue(v, (double) randomNumber);

					break;
				}

				value = b.getValue(v);

				// A different seed multiplier than above, so s2 can receive a different value than
				// s.
				rr = new RandomPermutation(25226 * m_Definition.seed);

				rr.reset((int) v.GetLowerBound(), (int) v.GetUpperBound());

				while ((randomNumber = rr.takeRandom()) >= (double) v.GetLowerBound()) {

					if (ProblemDefinition.nearlyEqual(value, (double) randomNumber))
						continue;

					s2.setValue(v, (double) randomNumber);

					break;
				}

				evaluateMove(b, s, v);
				evaluateMove(b, s2, v);

				counter++;
			}
			else if (v instanceof COptQuestDiscreteVariable) {
				// one step up and one step down
				double value = b.getValue(v);

				s.setValue(v, value + (double) v.GetStepSize());
				s2.setValue(v, value - (double) v.GetStepSize());

				evaluateMove(b, s, v);
				evaluateMove(b, s2, v);

				counter++;
			}
		}//while
	}

	void evaluateMove(Solution origin, Solution dest, COptQuestVariable variableToMove) throws COptQuestException {
 
		Solution s = dest;

		// Repair runs only when a variable was moved, constraints exist and the problem is not
		// purely binary.
		if (variableToMove != null && m_Definition.hasAnyConstraints() && !m_Definition.binaryProblem) {
			
			// counter is incremented before each repair, so repairConstraints receives 2, 3, and
			// so on; with 5 variables the loop gives up once counter passes 500, and s is then not
			// submitted.
			int counter = 1;
 
			while (true) {
				// while we repair -- if it fails, just return
				// we don't need to evaluate this s if we can't repair
				// the constraints - time wasted
				if (s.isFeasible()) {
					BitBuffer bt = new BitBuffer(28);

					bt.add(origin.getId()); 
					
					tryWithListener(s, bt);

					return; // success
				}
				
				counter++;
				
				if (counter > m_Definition.variables.size() * 100)
					break;
				
				if (!repairConstraints(s, counter, variableToMove))
					return;
			}
			
			return;
		}//if
		
		// Unconstrained or binary moves are submitted without a feasibility check.
		BitBuffer bt2 = new BitBuffer(28);

		bt2.add(origin.getId()); 
		
		tryWithListener(s, bt2);
	}
}
