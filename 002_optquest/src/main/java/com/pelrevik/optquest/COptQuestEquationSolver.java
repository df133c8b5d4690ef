/*
 * Wraps an equation tokenizer. GetTokens tokenizes a string and exposes the names it found.
 * AddVariable registers a variable and gives it its list position as its id. The side and operator
 * getters each use a fresh clause parser.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

public
class COptQuestEquationSolver {

	public void GetTokens(String s) throws COptQuestException {
		parser.tokenize(s);
		m_Names = parser.names;
	}

	public void AddVariable(COptQuestVariable variable) {
		parser.variables.add(variable);
		variable.setVariableId(parser.variables.size()-1);
	}

	public void AddVariables(ArrayList<COptQuestVariable> vx) {
		// Unlike AddVariable, this assigns no ids to the added variables.
		parser.variables.addAll(vx);
	}

	public String GetRHSString(String name) throws COptQuestException {
		return (new ClauseParser()).getSide(name, true);
	}
	public String GetLHSString(String name) throws COptQuestException {
		return (new ClauseParser()).getSide(name, false);
	}
	public String GetOperatorString(String name) throws COptQuestException {
		return (new ClauseParser()).getOperator(name);
	}

	private EquationTokenizer parser = new EquationTokenizer(null);

	public ArrayList<String> m_Names = new ArrayList<String>();
}
