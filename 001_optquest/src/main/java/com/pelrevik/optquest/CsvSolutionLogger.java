/*
 * Writes one comma-separated row per evaluated solution to a text file. The file starts with a
 * version line, and a header is written lazily before the first row. The constructor opens the
 * file and sizes the objective block. writeIteration writes the header once, then a row whose
 * columns follow the header's order: markers, rank, feasibility, objectives, requirements,
 * constraints, user-controlled variables, other variables, then optional extras. Rows are built
 * and printed under the instance lock, so concurrent writeIteration callers do not interleave
 * lines.
 */
package com.pelrevik.optquest;

class CsvSolutionLogger {

	CsvSolutionLogger(CommonUtils aProblem, String aProblemName) {
		problem = aProblem;
		fileName = aProblemName;
		// Opened with argument 1 on the problem name; writeIteration and writeHeader both print
		// through this writer.
		writer = new TextFile(fileName, 1);
		StringBuffer buf = new StringBuffer();
		buf.append("#Version ").append(COptQuestOptimization.GetVersion())
				.append("\n");
		writer.printText(buf.toString());

		// Each sub-objective adds one column beside the overall Objective column, so a
		// three-objective problem gives objectiveColumns 4; writeHeader pads the type line by this
		// count.
		if (problem.getObjective() instanceof COptQuestMultiObjective) {
			final COptQuestMultiObjective moObj = (COptQuestMultiObjective) problem
					.getObjective();
			objectiveColumns += moObj.objectives.size();
		}
	}

	void close() {
		writer.close();
	}

	/**
	 * Appends one row for the solution, and the first call also writes the header. Objective,
	 * requirement and value lookups that throw COptQuestException propagate; only the feasibility
	 * check is caught.
	 */
	synchronized void writeIteration(Solution aSolution)
			throws COptQuestException {

		// The header is deferred to the first row, so its column lists reflect the problem's
		// variables, requirements and constraints as they stand when the first solution arrives,
		// not when the logger was built.
		if (headerPending) {
			writeHeader();
		}

		if (writer == null)
			return;

		final StringBuffer buf = new StringBuffer();
		// The first cell collects markers: R for an invalid solution, P for one the frontier
		// objective calls feasible, and * when the rank equals the cached best's rank, so a
		// frontier-feasible best gives P*.
		if (aSolution.isInvalid())
			buf.append("R");
		if (problem.getObjective() instanceof COptQuestFrontierMultiObjective) {
			if (((COptQuestFrontierMultiObjective) problem.getObjective())
					.isFeasible(aSolution))
				buf.append("P");
		}
		if (problem.getBestFromCache() != null
				&& aSolution.getTieBreakRank() == problem.getBestFromCache()
						.getTieBreakRank()) {
			buf.append("*");
		}
		buf.append(",").append(Integer.toString(aSolution.getTieBreakRank())).append(",");
		// A feasibility check that throws leaves the Feasible cell empty, the same as a feasible
		// solution, instead of aborting the row.
		try {
			if (aSolution.isFeasible())
				buf.append(",");
			else
				buf.append("infeas,");
		} catch (COptQuestException e) {
			buf.append(",");
		}

		final double objVal = aSolution.getObjectiveValue();
		// For a multi-objective problem the combined value comes first, then each sub-objective in
		// list order, matching the names writeHeader emits.
		if (problem.getObjective() instanceof COptQuestMultiObjective) {
			buf.append(Double.toString(objVal)).append(",");
			for (COptQuestSingleObjective obj : ((COptQuestMultiObjective) problem
					.getObjective()).objectives) {

				buf.append(
						Double.toString(aSolution.getObjectiveValueOf((COptQuestObjective) obj)))
						.append(",");
			}
		} else
			buf.append(Double.toString(objVal)).append(",");

		// requirements
		for (COptQuestRequirement req : problem.getRequirements()) {
			buf
					.append(Double.toString(aSolution.getRequirementValue(req)))
					.append(",");
		}

		// constraints
		for (COptQuestConstraint con : problem.getConstraints()) {
			buf.append(Double.toString(con.evaluate(aSolution))).append(",");
		}

		// User-controlled variables get their own block ahead of the others, mirroring the
		// header's User columns.
		for (COptQuestVariable var : problem.getVariables()) {
			if (var instanceof COptQuestUserControlledVariable) {
				buf.append(Double.toString(aSolution.getValue(var)))
						.append(",");
			}
		}

		// Sums the values of every variable written in the loop below; for a 0/1 problem this
		// counts the ones, e.g. values 1, 0, 1 give 2.0, and it is appended only when allZeroOne
		// is set.
		double totalOnes = 0;
		for (COptQuestVariable var : problem.getVariables()) {
			if (var instanceof COptQuestUserControlledVariable)
				continue;
			if (var instanceof OrBoundVariable)
				continue;
			buf.append(Double.toString(aSolution.getValue(var)))
					.append(",");
			totalOnes += aSolution.getValue(var);
		}

		// The extra columns appear only when verbose is off, the same condition writeHeader uses
		// for the extra column names.
		if (!CommonUtils.verbose) {

			if (problem.getRequirements().size() > 0)
				buf.append(
						Double.toString(aSolution.getPenalizedObjective()))
						.append(",");

			// The tag description carries no trailing comma, so the frontier and zero-one cells
			// that follow each add their own leading comma.
			if (aSolution.getTag() != null)
				buf.append(aSolution.getTag().describe());

			if (problem.getObjective() instanceof COptQuestFrontierMultiObjective) {
				buf.append(",");
				buf.append(aSolution.serialize());
			}

			if(problem.allZeroOne){
				buf.append(",").append(totalOnes);
			}
		}

		buf.append("\n");
		writer.printText(buf.toString());
	}

	/**
	 * Writes three pieces: an iteration line, the column-name line, and a type line that leaves
	 * the leading blocks blank and then describes each non-user variable by kind and bounds.
	 */
	private void writeHeader() {
		if (writer == null)
			return;
		StringBuffer buf = new StringBuffer();
		// With the default iteration limit the first line is blank; otherwise a limit of 500 gives
		// the line Iterations,500,.
		if (problem.getMaxSolutions() == CommonUtils.defaultMaxSolutions) {
			buf.append("\n");
		} else {
			buf.append("Iterations,");
			buf.append(problem.getMaxSolutions()).append(",");
			buf.append("\n");
		}
		buf.append("#New best, Iteration, Feasible,");

		buf.append("Objective,");
		int objCount = 1;
		if (problem.getObjective() instanceof COptQuestMultiObjective) {
			for (COptQuestSingleObjective obj : ((COptQuestMultiObjective) problem
					.getObjective()).objectives) {
				// Unnamed items get generated names, and the counter advances only for them, so
				// names A, empty, empty become A, Obj1, Obj2; the requirement, constraint and
				// variable loops below number their unnamed items the same way.
				String name = obj.GetName();
				if (name.length() == 0) {
					name = "Obj" + objCount;
					objCount++;
				}
				buf.append(name).append(",");
			}
		}

		int reqCount = 1;
		for (COptQuestRequirement req : problem.getRequirements()) {
			String name = req.GetName();
			if (name.length() == 0) {
				name = "Req " + reqCount;
				reqCount++;
			}
			buf.append(name).append(",");
		}

		int conCount = 1;
		for (COptQuestConstraint con : problem.getConstraints()) {
			String name = con.GetName();
			if (name.length() == 0) {
				name = "Con " + conCount;
				conCount++;
			}
			buf.append(name).append(",");
		}

		int varCount = 1;
		for (COptQuestVariable var : problem.getVariables()) {
			if (var instanceof COptQuestUserControlledVariable) {
				String vn = var.GetName();
				if (vn.length() == 0) {
					vn = "User " + varCount;
					varCount++;
				}
				buf.append(vn).append(",");
			}
		}

		varCount = 1;
		for (COptQuestVariable var : problem.getVariables()) {
			if (var instanceof COptQuestUserControlledVariable)
				continue;
			if (var instanceof OrBoundVariable)
				continue;
			String vn = var.GetName();
			if (vn.length() == 0) {
				vn = "Var " + varCount;
				varCount++;
			}
			buf.append(vn).append(",");
		}

		// These names head the extra columns that writeIteration adds when verbose is off.
		if (!CommonUtils.verbose) {
			if (problem.getRequirements().size() > 0)
				buf.append("penalized,");
			buf.append("Algorithm,");
			buf.append("m_lIteration,");
			buf.append("Refset position,");
			buf.append("Reference solutions,");
			buf.append("Refset");
		}

		buf.append("\n");
		writer.printText(buf.toString());

		// The type line begins with cells for the marker, rank and feasibility columns, then adds
		// one comma per objective column, requirement, constraint and user-controlled variable, so
		// the descriptions start to the right of those blocks.
		StringBuffer typeBuf = new StringBuffer();
		typeBuf.append("#, , ,");
		for (int k = 0; k < objectiveColumns; k++) {
			typeBuf.append(",");
		}
		for (int k = 0; k < problem.getRequirements().size(); k++) {
			typeBuf.append(",");
		}
		for (int k = 0; k < problem.getConstraintCount(); k++) {
			typeBuf.append(",");
		}
		for (COptQuestVariable var : problem.getVariables()) {
			if (var instanceof COptQuestUserControlledVariable) {
				typeBuf.append(",");
			}
		}
		// Design, discrete and project kinds also print their step size, and kinds not listed add
		// nothing. The first matching instanceof wins, so when one listed class extends another,
		// the branch order decides the label.
		for (COptQuestVariable var : problem.getVariables()) {
			if (var instanceof COptQuestUserControlledVariable)
				continue;
			if (var instanceof COptQuestBinaryVariable) {
				typeBuf.append("binary (");
				typeBuf.append(Double.toString(var.GetLowerBound()));
				typeBuf.append(" ").append(Double.toString(var.GetUpperBound()));
				typeBuf.append("), ");
			} else if (var instanceof COptQuestIntegerVariable) {
				typeBuf.append("integer (");
				typeBuf.append(Double.toString(var.GetLowerBound()));
				typeBuf.append(" ").append(Double.toString(var.GetUpperBound()));
				typeBuf.append("), ");
			} else if (var instanceof COptQuestDesignVariable) {
				typeBuf.append("design ");
				typeBuf.append(Double.toString(var.GetLowerBound()));
				typeBuf.append(" ").append(Double.toString(var.GetUpperBound()));
				typeBuf.append(" ").append(Double.toString(var.GetStepSize()));
				typeBuf.append("), ");
			} else if (var instanceof COptQuestDiscreteVariable) {
				typeBuf.append("discrete (");
				typeBuf.append(Double.toString(var.GetLowerBound()));
				typeBuf.append(" ").append(Double.toString(var.GetUpperBound()));
				typeBuf.append(" ").append(Double.toString(var.GetStepSize()));
				typeBuf.append("), ");
			} else if (var instanceof COptQuestEnumerationVariable) {
				typeBuf.append("enumeration,");
			} else if (var instanceof COptQuestProjectVariable) {
				typeBuf.append("project (");
				typeBuf.append(Double.toString(var.GetLowerBound()));
				typeBuf.append(" ").append(Double.toString(var.GetUpperBound()));
				typeBuf.append(" ").append(Double.toString(var.GetStepSize()));
				typeBuf.append("), ");
			} else if (var instanceof COptQuestContinuousVariable) {
				typeBuf.append("continuous (");
				typeBuf.append(Double.toString(var.GetLowerBound()));
				typeBuf.append(" ").append(Double.toString(var.GetUpperBound()));
				typeBuf.append("), ");
			} else if (var instanceof COptQuestDiscountRateVariable) {
				typeBuf.append("discount rate,");
			} else if (var instanceof COptQuestPermutationVariable) {
				typeBuf.append("permutation,");
			}
		}

		typeBuf.append("\n");
		writer.printText(typeBuf.toString());
		// Cleared only after both lines are printed; with a null writer the method returns early
		// and the flag stays set.
		headerPending = false;
	}

	private TextFile writer = null;
	private CommonUtils problem;
	/**
	 * Starts at 1 for the single overall Objective column.
	 */
	int objectiveColumns = 1;
	/**
	 * True until writeHeader completes; checked at the start of every writeIteration.
	 */
	private boolean headerPending = true;
	private String fileName;
}
