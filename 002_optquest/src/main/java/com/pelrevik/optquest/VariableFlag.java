/*
 * Pairs a message buffer with one variable and an on/off flag that starts on; its methods only
 * store and return these two fields.
 */
package com.pelrevik.optquest;

class VariableFlag extends BitBuffer {

	void setVariable(COptQuestVariable s) {
		variable = s;
	}

	
	COptQuestVariable getVariable() {
		return variable;
	}

	void enable() {
		enabled = true;
	}

	boolean isEnabled() {
		return enabled;
	}

	void disable() {
		enabled = false;
	}

	private COptQuestVariable variable=null;
	private boolean enabled = true;
}
