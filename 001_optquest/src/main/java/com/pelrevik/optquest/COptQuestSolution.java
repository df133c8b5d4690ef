package com.pelrevik.optquest;

import java.util.List;

/**
 * The public view of one solution of the search. It wraps the internal Solution: reading or
 * setting a value here reads or sets it on that Solution.
 */
public class COptQuestSolution {
	Solution solution;

	/**
	 * Wraps by reference, so two wrappers of one Solution see and change the same values.
	 */
	COptQuestSolution(Solution solution) {
		this.solution = solution;
	}

	Solution getSolution() {
		return solution;
	}

	/** The iteration that created the solution; all its replications share it. */
	public int GetIteration() {
		// The iteration number is read from the tie-break rank of the wrapped Solution.
		return solution.getTieBreakRank();
	}

	/** The replication number of this evaluation of the solution. */
	public int GetReplication() {
		// The replication number is read from the sequence number of the wrapped Solution.
		return solution.getSequenceNumber();
	}

	/** True once the replications of the solution have stopped (the stage records why). */
	public boolean IsLastReplication() {
		// Any nonzero stage counts as last; stage 0 means replications are still going on.
		return solution.getStage() != 0;
	}

	public List<Double> GetReplicationValues(COptQuestSingleObjective objective) {
		return solution.getObjectiveHistory(objective);
	}

	public double GetVariableValue(COptQuestVariable variable) {
		return solution.getValue(variable);
	}

	public void SetVariableValue(COptQuestVariable variable, double value) throws COptQuestException {
		// Writes through to the wrapped Solution, which may throw COptQuestException.
		solution.setValue(variable, value);
	}

	/** The value of the problem's objective for this solution. */
	public double GetObjectiveValue() {
		return solution.getObjectiveValue();
	}

	public void SetObjectiveValue(COptQuestUserControlledObjective objective, double value) {
		solution.setObjectiveValue(objective, value);
	}

	public boolean IsEvaluated() {
		return solution.isEvaluated();
	}
}
