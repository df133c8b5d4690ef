/*
 * Probes each variable alone at its bounds while every other variable sits at the midpoint of its
 * range, and hands each probe to the inherited try methods. generate walks every variable in the
 * iterator and builds two solutions for it, one at the upper bound and one at the lower bound.
 * Each of the two is tagged with a flag that names the variable: the flag is enabled for the upper
 * probe and disabled for the lower one. scanVariable builds a single probe for the variable at the
 * counter's index, and the counter's phase chooses which bound it uses.
 */
package com.pelrevik.optquest;

class CoordinateSearch extends SearchBase {
	
	CoordinateSearch (ProblemDefinition definition, double precision) {
		super (definition, precision);
	}
	
	void scanVariable (AlternatingCounter height) throws COptQuestException {
		final Solution solution = new Solution (m_Definition);
		final BitBuffer direction = new BitBuffer ();
		direction.setFlags (8);
		
		COptQuestVariable variable = m_Iterator.getVariable (height.counter);
		
		if (height.phase) {
			solution.assign(variable, variable.GetUpperBound());
		} else {
			solution.assign(variable, variable.GetLowerBound());
		}
		
		// All other variables sit at the middle of their range
		for (int i = 0; i < m_Iterator.size (); ++i) {
			// Skips the probed variable so its bound assignment is not overwritten by the
			// midpoint.
			if (height.counter != i) {
				COptQuestVariable var2 = m_Iterator.getVariable (i);
				// Midpoint of the range: bounds 2 and 10 give 2+(10-2)/2 = 6.
				solution.assign(var2, var2.GetLowerBound ()+(var2.GetUpperBound ()-var2.GetLowerBound ()) / 2);
			}
		}
		
		tryWithListener (solution, direction);
	}

	@Override
	 void generate() throws COptQuestException {
		
		for (int iteration = 0; iteration < m_Iterator.size (); ++iteration) {
			// One solution at the upper bound and one at the lower bound of this variable
			final Solution solutionHigh = new Solution (m_Definition);
			final VariableFlag flagHigh = new VariableFlag ();
			
			final Solution solutionLow = new Solution (m_Definition);
			final VariableFlag flagLow = new VariableFlag ();
			
			COptQuestVariable variable = m_Iterator.getVariable (iteration);
			solutionHigh.assign (variable, variable.GetUpperBound ());
			solutionLow.assign (variable, variable.GetLowerBound ());
			
			for (int i = 0; i < m_Iterator.size (); ++i) {
				// Same skip as in scanVariable, so only the probed variable keeps its bound value.
				if (iteration != i) {
					COptQuestVariable var2 = m_Iterator.getVariable (i);
					solutionHigh.assign(var2, var2.GetLowerBound ()+(var2.GetUpperBound ()-var2.GetLowerBound ()) / 2);
					solutionLow.assign(var2, var2.GetLowerBound ()+(var2.GetUpperBound ()-var2.GetLowerBound ()) / 2);
				}
			}
			
			flagHigh.setFlags(8);
			flagHigh.setVariable (variable);
			flagHigh.enable ();
			tryWithFlag (solutionHigh, flagHigh);

			flagLow.setFlags(8);
			flagLow.setVariable (variable);
			flagLow.disable ();
			tryWithFlag (solutionLow, flagLow);
		}
	}

	

}
