/*
 * Keeps primary and secondary predictors over the problem's solution pool, tracks running averages
 * of objectives and of each primary predictor's error, and prunes pooled solutions by predictor
 * votes. updatePredictors handles each new solution: it folds the objective into the mean, and if
 * any primary predictor flags it, resets the pool and walks it through processNewSolutions, where
 * nextSolution and discardSolution share solutionCursor. trainPredictors prepares primary
 * predictors before rebuilding the pool and secondary ones after.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class PredictorManager {

	ProblemDefinition solver;

	int updateCount = 0;
	double meanObjective = 0;
	int predictorCounts[] = null;
	double predictorErrors[] = null;
	boolean dropOnFailure = true;
	boolean keepOnIdle = false;
	int solutionCursor = 0;

	ArrayList<COptQuestPredictor> predictors = new ArrayList<COptQuestPredictor>();
	ArrayList<COptQuestPredictor> secondaryPredictors = new ArrayList<COptQuestPredictor>();

	PredictorManager(ProblemDefinition solver) throws COptQuestException {
		this.solver = solver;
	}

	void addPredictor(COptQuestPredictor predictor, boolean primary) {
		if (primary) {
			predictors.add(predictor);
			return;
		}

		secondaryPredictors.add(predictor);
	}

	void refreshPredictors() throws COptQuestException {
		clearPredictorState();
	}

	void clearPredictorState() throws COptQuestException {
		solver.solutionPool.reset();
	}

	void updatePredictors(Solution S) throws COptQuestException {
		boolean failed = false;
		// Incremental mean, e.g. with mean 4 after one update and objective 10, 4·(1/2) + 10/2 =
		// 7.
		meanObjective = meanObjective * (updateCount / (updateCount + 1.0)) + S.getObjective() / (updateCount + 1.0);
		updateCount++;

		// Ask each predictor whether it flags this solution.
		for (int k = 0; k < predictors.size(); k++) {
			if (predictors.get(k).predictFeasible(S)) {
				failed = true;
			}
		}

		// If any predictor flagged it, reset and filter the pending solutions.

		if (failed) {
			clearPredictorState();
			processNewSolutions();
		}

		// Find out how well each predictor did

		if (predictorErrors == null || predictorErrors.length < predictors.size()) {
			predictorErrors = new double[predictors.size()];
			predictorCounts = new int[predictors.size()];
		}

		for (int k = 0; k < predictors.size(); k++) {
			COptQuestPredictor predictor = predictors.get(k);

			if (predictor.isReady()) {
				double pt = predictor.predictTime(S);
				double pv = predictor.predictValue(S);

				// Error is the gap between a predictor's predictTime and predictValue for the same
				// solution, averaged per predictor the same way as meanObjective.
				double predictorError = Math.abs(pt - pv);

				predictorErrors[k] = predictorErrors[k] * (predictorCounts[k] / (predictorCounts[k] + 1.0)) + predictorError
						/ (predictorCounts[k] + 1.0);
				predictorCounts[k]++;
			}
		}
	}

	void savePredictors() {
		CFileHandler fh = new CFileHandler("predictors.txt", 2);

		// Columns are the predictor text, its average error and its count, with zeros before any
		// error is recorded.
		for (int k = 0; k < predictors.size(); k++)
			fh.writeLine(predictors.get(k).toString() + ","
					+ (predictorErrors != null && k < predictorErrors.length ? predictorErrors[k] : 0.0) + ","
					+ (predictorCounts != null && k < predictorCounts.length ? predictorCounts[k] : 0));

		fh.writeLine("");
	}

	void trainPredictors() throws COptQuestException {

		for (int k = 0; k < predictors.size(); k++)
			predictors.get(k).prepare();

		solver.solutionPool.rebuild();

		for (int k = 0; k < secondaryPredictors.size(); k++)
			secondaryPredictors.get(k).prepare();
	}

	void processNewSolutions() throws COptQuestException {

		Solution S = null;

		while ((S = nextSolution(S)) != null) {

			boolean stop = false;
			boolean idle = true;

			for (int k = 0; k < predictors.size(); k++) {
				if (predictors.get(k).isReady()) {

					// A ready predictor scoring below 0.5 sets stop; idle stays true only if no
					// ready predictor scored 0.5 or more, including when none is ready.
					if (predictors.get(k).predictValue(S) < 0.5) {
						stop = true;
					} else {
						idle = false;
					}
				}
			}

			if (dropOnFailure && stop)
				discardSolution(S);
			else if (keepOnIdle && idle)
				discardSolution(S);

		}

		fillIfEmpty();
	}

	Solution nextSolution(Solution S) throws COptQuestException {

		if (S == null) {
			// Starting at -1 makes the increment below yield index 0.
			solutionCursor = -1;
		}

		solutionCursor++;

		while (solutionCursor >= 0) {

			if (solutionCursor < solver.solutionPool.size()) {
				com.pelrevik.optquest.Solution S2 = solver.solutionPool.get(solutionCursor);
				if (S2 != S) {
					com.pelrevik.optquest.BitBuffer bits = S2.getBits();
					// Skips the previous solution and entries with no bits or in state 6.
					if (bits != null && bits.getState() != 6)
						return S2;
				}
			} else
				break;
			solutionCursor++;
		}

		return null;
	}

	void discardSolution(Solution S) throws COptQuestException {
		// Stepping back makes the next call's increment land on the element that shifted into the
		// removed slot.
		solutionCursor--;
		solver.solutionPool.remove(S);
		if (solver.solutionCache != null)
			solver.solutionCache.remove(S);
	}

	void fillIfEmpty() throws COptQuestException {

		if (solver.solutionPool.size() > 0)
			return;
		solver.solutionPool.fill();
	}

	COptQuestPredictor findPredictor(Class<?> c) {
		for (int i = 0; i < predictors.size(); i++)
			if (c.isInstance(predictors.get(i)))
				return predictors.get(i);
		return null;
	}

	// Removes the first predictor of the given class.

	void removePredictors(Class<?> c) {

		for (int i = 0; i < predictors.size(); i++) {
			if (c.isInstance(predictors.get(i))) {
				predictors.remove(i);
				return;
			}
		}
	}
}
