/*
 * Writes a comma-separated log of evaluated solutions, one row per call to write. The constructor
 * opens the file, writes a version line and counts the objective columns. The first write emits
 * two header rows through writeHeader: column names, then variable types and bounds. The column
 * order in write and writeHeader must match: flags, iteration, feasibility, objectives,
 * requirements, constraints, user-controlled variables, then the other variables, with extra
 * columns when not in release mode. write is synchronized so that rows do not interleave and the
 * header is written once.
 */
package com.pelrevik.optquest;

class LogSolution {

	/**
	 * One column for the overall objective plus one per component. For example, a multi-objective
	 * with 3 components gives 4, which matches the values write emits and sets the padding in the
	 * second header row.
	 */
	int numObjectives = 1;
	private OptQuestDefinition optQuestDef;
	private String filePath;

	/**
	 * Constructor, open the file and write the header
	 */
	LogSolution(OptQuestDefinition definition, String filePath) {
		optQuestDef = definition;
		this.filePath = filePath;
		writer = new FileHandler(this.filePath, 1);

		StringBuffer xmlString = new StringBuffer();
		xmlString.append("#Version ").append(COptQuestOptimization.GetVersion()).append("\n");
		writer.write(xmlString.toString());

		if (optQuestDef.getObjective() instanceof COptQuestMultiObjective) {
			COptQuestMultiObjective multiObj = (COptQuestMultiObjective) optQuestDef.getObjective();
			numObjectives += multiObj.objectives.size();
		}
	}

	void closeSolutionLog() {
		writer.close();
	}

	/**
	 * The header is written lazily on the first call, so its names reflect the definition at that
	 * time, including requirements or constraints added after construction.
	 */
	synchronized void write(Solution sol) throws COptQuestException {
		if (writeHeader)// Write header
		{
			writeHeader();
		}

		if (writer == null)
			return;

		StringBuffer xmlString = new StringBuffer();

		// The flag column joins R (rejected), P (on the pattern frontier) and * (best iteration).
		// For example, a rejected solution that is also the best gives "R*," and an ordinary one
		// gives just ",".
		if (sol.isRejected()) {
			xmlString.append("R");
		}

		if (optQuestDef.getObjective() instanceof COptQuestFrontierMultiObjective) {
			COptQuestFrontierMultiObjective frontierObj = (COptQuestFrontierMultiObjective) optQuestDef.getObjective();

			if (frontierObj.isOnPatternFrontier(sol)) {
				xmlString.append("P");
			}
		}

		// The best solution is matched by iteration number. The null check covers the time before
		// any best exists.
		if (optQuestDef.getBestSolution() != null && sol.getIteration() == optQuestDef.getBestSolution().getIteration()) {
			xmlString.append("*");
		}
		xmlString.append(",");

		xmlString.append(Integer.toString(sol.getIteration())).append(",");

		// A feasible solution leaves the feasibility cell empty and an infeasible one writes
		// "infeas". If the check throws, the cell is left empty just as for a feasible solution. A
		// feasible row so far reads "*,12,,".
		try {
			if (sol.isFeasible()) {
				xmlString.append(",");
			} else {
				xmlString.append("infeas,");
			}
		} catch (COptQuestException ex) {
			xmlString.append(",");
		}

		// Single or multi-objective?
		if (optQuestDef.getObjective() instanceof COptQuestMultiObjective) {
			xmlString.append(Double.toString(sol.getObjectiveValue())).append(",");

			COptQuestMultiObjective multiObj = (COptQuestMultiObjective) optQuestDef.getObjective();

			for (COptQuestSingleObjective singleObj : multiObj.objectives) {
				xmlString.append(Double.toString(sol.getObjectiveValue(singleObj))).append(",");
			}
		} else {
			xmlString.append(Double.toString(sol.getObjectiveValue())).append(",");
		}

		for (COptQuestRequirement theReq : optQuestDef.getRequirements()) {
			xmlString.append(Double.toString(sol.getRequirementValue(theReq))).append(",");
		}

		for (COptQuestConstraint theCon : optQuestDef.getConstraints()) {
			xmlString.append(Double.toString(theCon.getLHSValue(sol))).append(",");
			
		}

		// User Controlled Variables
		for (COptQuestVariable theVar : optQuestDef.getAllVariables()) {
			if (theVar instanceof COptQuestUserControlledVariable) {
				xmlString.append(Double.toString(sol.getVariableValue(theVar))).append(",");
			}
		}

		double sumVars = 0.0;
		// Write out the solution values:
		for (COptQuestVariable theVar : optQuestDef.getAllVariables()) {
			// Or-variables and user-controlled variables are skipped here, matching the variable
			// columns in writeHeader.
			if (theVar instanceof COptQuestUserControlledVariable || theVar instanceof OrVariable)
				continue;

			xmlString.append(Double.toString(sol.getVariableValue(theVar))).append(",");
			sumVars += sol.getVariableValue(theVar);
		}

		// These extra columns appear only outside release mode. The header adds "penalized," only
		// when requirements exist, which mirrors the penalized value written here.
		if (!OptQuestDefinition.isRelease) {
			if (optQuestDef.getRequirements().size() > 0) {
				xmlString.append(Double.toString(sol.getPenalizedObjectiveValue())).append(",");
			}

			if (sol.getSolutionInfo() != null) {
				xmlString.append(sol.getSolutionInfo().description());
			}

			if (optQuestDef.getObjective() instanceof COptQuestFrontierMultiObjective) {
				xmlString.append(",");
				xmlString.append(sol.getMultiComponentsXML());
			}

			if (optQuestDef.isPureBinary)
				xmlString.append("," + sumVars);
		}

		xmlString.append("\n");

		writer.write(xmlString.toString());
	}

	/**
	 * Writes two rows: column names, then a row of blank cells that lines each variable's type and
	 * bounds up under its column. It returns without writing or clearing writeHeader when no
	 * writer is open.
	 */
	private void writeHeader() {
		if (writer == null)
			return;

		StringBuffer xmlString = new StringBuffer();
		int iterCount = optQuestDef.getNumberOfIterations();

		// A blank line is written when the iteration limit is the default; otherwise the line
		// reads "Iterations,N,".
		if (iterCount == OptQuestDefinition.DEFAULT_MAX_ITERATIONS) {
			xmlString.append("\n");
		} else {
			xmlString.append("Iterations,");
			xmlString.append(optQuestDef.getNumberOfIterations() + ",");
			xmlString.append("\n");
		}

		xmlString.append("#New best, Iteration, Feasible,");
		xmlString.append("Objective,");

		int id = 1;
		// Only for multi-objectives:
		if (optQuestDef.getObjective() instanceof COptQuestMultiObjective) {
			COptQuestMultiObjective multiObj = (COptQuestMultiObjective) optQuestDef.getObjective();

			for (COptQuestSingleObjective singleObj : multiObj.objectives) {
				String name = singleObj.GetName();

				if (name.length() == 0) {
					name = "Obj" + id;
				}

				xmlString.append(name).append(",");
			}
		}

		id = 1;
		for (COptQuestRequirement theReq : optQuestDef.getRequirements()) {
			String name = theReq.GetName();

			// The counter advances only for unnamed items, so the fallback numbers count only the
			// unnamed ones. For example, unnamed, "Cost", unnamed gives "Req 1,Cost,Req 2,".
			if (name.length() == 0) {
				name = "Req " + id;
				id++;
			}

			xmlString.append(name).append(",");
		}

		id = 1;
		for (COptQuestConstraint theConstraint : optQuestDef.getConstraints()) {
			String name = theConstraint.GetName();

			if (name.length() == 0) {
				name = "Con " + id;
				id++;
			}

			xmlString.append(name).append(",");
		}

		id = 1;
		for (COptQuestVariable theVar : optQuestDef.getAllVariables()) {
			if (theVar instanceof COptQuestUserControlledVariable) {
				String name = theVar.GetName();

				if (name.length() == 0) {
					name = "User " + id;
					id++;
				}

				xmlString.append(name).append(",");
			}
		}

		id = 1;
		for (COptQuestVariable theVar : optQuestDef.getAllVariables()) {
			if (theVar instanceof COptQuestUserControlledVariable || theVar instanceof OrVariable)
				continue;

			String name = theVar.GetName();

			if (name.length() == 0) {
				name = "Var " + id;
				id++;
			}

			xmlString.append(name).append(",");
		}

		if (!OptQuestDefinition.isRelease) {

			if (optQuestDef.getRequirements().size() > 0) {
				xmlString.append("penalized,");
			}
			
			xmlString.append("Algorithm,");
			xmlString.append("m_lIteration,");
			xmlString.append("Refset position,");
			xmlString.append("Reference solutions,");
			xmlString.append("Refset");
		}

		xmlString.append("\n");

		writer.write(xmlString.toString());

		// Write a second row with constraint, variable, related information
		xmlString = new StringBuffer();
		// The three cells cover the flag, iteration and feasibility columns. The loops that follow
		// add one empty cell per objective, requirement, constraint and user-controlled variable,
		// so the type descriptions start under the first variable column.
		xmlString.append("#, , ,");

		for (int i = 0; i < numObjectives; i++) {
			xmlString.append(",");
		}

		for (int i = 0; i < optQuestDef.getRequirements().size(); i++) {
			xmlString.append(",");
		}

		for (int i = 0; i < optQuestDef.getNumberOfConstraints(); i++) {
			xmlString.append(",");
		}

		for (COptQuestVariable theVar : optQuestDef.getAllVariables()) {
			if (theVar instanceof COptQuestUserControlledVariable) {
				xmlString.append(",");
			}
		}

		// Write out the type and information for the second line:
		for (COptQuestVariable theVar : optQuestDef.getAllVariables()) {
			if (theVar instanceof COptQuestUserControlledVariable) {
				continue;
			} else {
				// The first instanceof branch that matches wins. An integer variable with bounds 0
				// and 10 writes "integer (0.0 10.0), ", and types with a step size add it after
				// the upper bound.
				if (theVar instanceof COptQuestBinaryVariable) {
					xmlString.append("binary (");
					xmlString.append(Double.toString(theVar.GetLowerBound()));
					xmlString.append(" ").append(Double.toString(theVar.GetUpperBound()));
					xmlString.append("), ");
				} else if (theVar instanceof COptQuestIntegerVariable) {
					xmlString.append("integer (");
					xmlString.append(Double.toString(theVar.GetLowerBound()));
					xmlString.append(" ").append(Double.toString(theVar.GetUpperBound()));
					xmlString.append("), ");
				} else if (theVar instanceof COptQuestDesignVariable) {
					xmlString.append("design ");
					xmlString.append(Double.toString(theVar.GetLowerBound()));
					xmlString.append(" ").append(Double.toString(theVar.GetUpperBound()));
					xmlString.append(" ").append(Double.toString(theVar.GetStepSize()));
					xmlString.append("), ");
				} else if (theVar instanceof COptQuestDiscreteVariable) {
					xmlString.append("discrete (");
					xmlString.append(Double.toString(theVar.GetLowerBound()));
					xmlString.append(" ").append(Double.toString(theVar.GetUpperBound()));
					xmlString.append(" ").append(Double.toString(theVar.GetStepSize()));
					xmlString.append("), ");
				}
				else if (theVar instanceof COptQuestEnumerationVariable) {
					xmlString.append("enumeration,");
				}
				else if (theVar instanceof COptQuestProjectVariable) {
					xmlString.append("project (");
					xmlString.append(Double.toString(theVar.GetLowerBound()));
					xmlString.append(" ").append(Double.toString(theVar.GetUpperBound()));
					xmlString.append(" ").append(Double.toString(theVar.GetStepSize()));
					xmlString.append("), ");
				}
				else if (theVar instanceof COptQuestContinuousVariable) {
					xmlString.append("continuous (");
					xmlString.append(Double.toString(theVar.GetLowerBound()));
					xmlString.append(" ").append(Double.toString(theVar.GetUpperBound()));
					xmlString.append("), ");
				}
				else if (theVar instanceof COptQuestDiscountRateVariable) {
					xmlString.append("discount rate,");
				}
				else if (theVar instanceof COptQuestPermutationVariable) {
					xmlString.append("permutation,");
				}
			}
		}

		xmlString.append("\n");

		writer.write(xmlString.toString());

		// Cleared only after both rows are written, so later calls to write skip the header.
		writeHeader = false;
	}

	private FileHandler writer = null;
	/**
	 * Starts true so that the first call to write emits the header.
	 */
	private boolean writeHeader = true;
}
