/*
 * Runs the parent generation step only when bKRIG_GENERATOR is set and the context gate can be
 * taken. It runs inline when the gate is not enabled and otherwise on a new thread whose
 * exceptions are dropped. A finally block releases the gate on both paths.
 */
package com.pelrevik.optquest;

import java.util.List;

class KrigingTask extends KrigRefinementStep {

	KrigingTask(CommonUtils problem, double degenerateTolerance, List<Solution> crossovers, IterationBudget maxNeighbors) {
		super(problem, degenerateTolerance, crossovers, maxNeighbors);
	}	
	
	@Override
	public void generate() throws COptQuestException {
		if (parameters.bKRIG_GENERATOR) {
			if (context.tryAcquireGate()) {
				if (!context.isGateEnabled()) {
					try {
						super.generate();
					} finally {
						context.releaseGate();
					}
				} else {
					new Thread(() -> {
						try {
							super.generate();
						} catch (COptQuestException e) {
							// failures of the background run are ignored
						} finally {
							context.releaseGate();
						}
					}).start();
				}
			}
		}
	}

}
