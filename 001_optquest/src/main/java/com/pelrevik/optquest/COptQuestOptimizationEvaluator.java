/*
 * Declares evaluator callbacks for evaluating a solution, null evaluation, and status monitoring.
 */
package com.pelrevik.optquest;

public interface COptQuestOptimizationEvaluator {

public abstract void Evaluate(COptQuestSolution optSolution);
public abstract void NullEvaluate();
public abstract void MonitorStatus(COptQuestSolution optSolution);

}
