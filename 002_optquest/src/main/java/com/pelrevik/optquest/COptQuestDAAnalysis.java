/*
 * Ties this analysis's lifecycle to a discriminant engine, which must be assigned before
 * initialize runs.
 */
package com.pelrevik.optquest;

public
class COptQuestDAAnalysis extends COptQuestAnalysis {
	
	@Override
	void initialize() throws COptQuestException {
		engine.addAnalysis();
	}
	@Override
	void finish() throws COptQuestException {
		engine.removeAnalysis();
	}
	
	DiscriminantAnalysis engine = null;
}
