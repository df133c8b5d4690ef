package com.pelrevik.optquest;

public
class COptQuestDOEPredictor extends COptQuestPredictor {

	@Override
	void prepare() throws COptQuestException {
		// defined in base class		
	}

	/**
	 * Updates the mean error as a side effect only; the result is always false, even when no
	 * analysis is set.
	 */
	@Override
	boolean predictFeasible(Solution solution) throws COptQuestException {
		if (variableAnalysis == null ) return false;
		variableAnalysis.updateMeanError(solution);
		return false;
	}

	/**
	 * The predicted value is the analysis error for the solution; call only after isReady returns
	 * true.
	 */
	@Override
	double predictValue(Solution solution) throws COptQuestException {
		return variableAnalysis.computeError(solution);
	}

	@Override
	boolean isReady() {
		// defined in base class
		if (variableAnalysis != null) return true;
		return false;
	}
    // used to predict the value of a solution based on the results from the design of experiments
	private COptQuestVariableAnalysis variableAnalysis;
	void setVariableAnalysis(COptQuestVariableAnalysis variableAnalysis) {
		this.variableAnalysis = variableAnalysis;
	}

}
