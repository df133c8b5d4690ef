/*
 * Records a problem and the commands applied to it as an XML text file. The constructor opens the
 * root, version and ProblemSetup elements. writeProblem then emits variables, constraints,
 * requirements, the objective, suggested solutions and settings, and writeStart closes
 * ProblemSetup before the run. Later calls append command elements, writePostOptimization may open
 * a PostOptimization section, and finish closes the open elements and the file. After finish the
 * writer is null, so the guarded write methods do nothing until reopen opens the same file name
 * with argument 2.
 */
package com.pelrevik.optquest;

class XmlProblemLogger {

	private CommonUtils problem;
	private String problemName;

	XmlProblemLogger(CommonUtils aProblem, String aProblemName) {
		problem = aProblem;
		problemName = aProblemName;
		writer = new TextFile(problemName, 1);
		StringBuilder buf = new StringBuilder(256);
		// The root and ProblemSetup elements stay open after the constructor; writeStart closes
		// ProblemSetup and finish closes the root.
		buf.append(XmlWriter.openElement("OptQuestProblem"));
		buf.append(XmlWriter.tagAndValueString("Version", COptQuestOptimization.GetVersion()));
		buf.append(XmlWriter.openElement("ProblemSetup"));
		writer.printText(buf.toString());
	}

	void writePostOptimization() {
		if (writer == null)
			return;
		// The PostOptimization tag is opened at most once per logger, even across reopen. finish
		// closes it only if it was opened.
		if (postOptimizationWritten)
			return;
		StringBuilder buf = new StringBuilder(50);
		buf.append(XmlWriter.openElement("PostOptimization"));
		postOptimizationWritten = true;
		writer.printText(buf.toString());
	}

	/**
	 * Closes PostOptimization before the root so the elements nest, then closes the file. A second
	 * call does nothing because the writer is null.
	 */
	void finish() {
		if (writer == null)
			return;
		StringBuilder buf = new StringBuilder(50);
		if (postOptimizationWritten)
			buf.append(XmlWriter.closeElement("PostOptimization"));
		buf.append(XmlWriter.closeElement("OptQuestProblem"));
		writer.printText(buf.toString());
		writer.close();
		writer = null;
	}

	/**
	 * Does nothing while a writer is open. Otherwise it reopens the same file name with argument 2
	 * and writes no opening elements itself.
	 */
	void reopen() {
		if (writer != null)
			return;
		writer = new TextFile(problemName, 2);
	}

	private void writeVariable(COptQuestVariable aVariable) {
		if (writer == null)
			return;
		String xml = aVariable.toXML();
		writer.printText(xml);
	}

	private void writeConstraint(COptQuestConstraint aConstraint) {
		if (writer == null)
			return;
		String xml = aConstraint.toXML();
		writer.printText(xml);
	}

	private void writeStringConstraint(COptQuestStringConstraint aConstraint) {
		if (writer == null)
			return;
		String xml = aConstraint.toXML();
		writer.printText(xml);
	}

	private void writeCompoundConstraint(
			COptQuestCompoundConstraint aConstraint) {
		if (writer == null)
			return;
		String xml = aConstraint.toXML();
		writer.printText(xml);
	}

	private void writeRequirement(COptQuestRequirement aRequirement) {
		if (writer == null)
			return;
		String xml = aRequirement.toXml();
		writer.printText(xml);
	}

	private void writeOrRequirement(COptQuestOrRequirement aRequirement) {
		if (writer == null)
			return;
		String xml = aRequirement.toXML();
		writer.printText(xml);
	}

	/**
	 * Writes the iteration rank and, for each non-user-controlled variable, its ID and suggested
	 * value as consecutive sibling tags; writeProblem calls it once per stored solution.
	 */
	void writeSolution(Solution suggestedSolution) {
		StringBuilder buffer = new StringBuilder(256);
		buffer.append(XmlWriter.openElement("SuggestedSolution"));
		buffer.append(XmlWriter.tagAndValueString("Iteration",
				Integer.toString(suggestedSolution.getTieBreakRank())));
		// everything but user controlled variables
		for (COptQuestVariable iter : problem.getVariables()) {
			if (iter instanceof COptQuestUserControlledVariable)
				continue;
			buffer.append(XmlWriter.tagAndValueString("VariableID", Integer.toString(iter
					.getID())));
			buffer.append(XmlWriter.tagAndValueString("SuggestedValue", Double
					.toString(suggestedSolution.getValue(iter))));
		}
		buffer.append(XmlWriter.closeElement("SuggestedSolution"));
		writer.printText(buffer.toString());
	}

	private void writeObjective(COptQuestObjective aObjective) {
		if (writer == null)
			return;
		String xml = aObjective.toXML();
		writer.printText(xml);
	}

	/**
	 * Belongs after writeProblem: closing ProblemSetup here ends the section writeProblem fills,
	 * and the comment line marks where the run began.
	 */
	void writeStart() {
		if (writer == null)
			return;
		StringBuilder buf = new StringBuilder(50);
		buf.append(XmlWriter.closeElement("ProblemSetup"));
		buf.append("<!--OptimizationStarted-->\n");
		writer.printText(buf.toString());
	}

	/**
	 * Writes only settings that are switched on or differ from the constants compared below, so
	 * with everything at those values the element holds just MaximumIterations.
	 */
	private void writeSettings() {
		if (writer == null)
			return;
		StringBuilder buf = new StringBuilder(512);
		buf.append(XmlWriter.openElement("OptimizationSettings"));
		buf.append(XmlWriter.tagAndValueString("MaximumIterations", Integer.toString(problem
				.getMaxSolutions())));

		// A zero or negative lastSolutionIndex omits MaximumTime.
		if (problem.lastSolutionIndex > 0)
			buf.append(XmlWriter.tagAndValueString("MaximumTime",
					Integer.toString(problem.lastSolutionIndex)));

		if (problem.parameters.bAUTOSTOPCYCLES) {
			buf.append(XmlWriter.tagAndValueString("AutoStopCyclesOn", "true"));
			buf.append(XmlWriter.tagAndValueString("AutoStopCycles", Integer
					.toString(problem.parameters.AUTOSTOPCYCLES)));
		}

		if (problem.parameters.bAUTOSTOPPERCENTIMPROVE) {
			buf.append(XmlWriter.tagAndValueString("AutoStopPercentImproveOn", "true"));
			buf.append(XmlWriter.tagAndValueString("NumberSolutions", Integer
					.toString(problem.parameters.AUTOSTOPNUMSOLUTIONS)));
			buf.append(XmlWriter.tagAndValueString("PercentImprove", Double
					.toString(problem.parameters.AUTOSTOPPERCENTIMPROVE)));
		}

		if (problem.quickStop) {
			buf.append(XmlWriter.tagAndValueString("UserControlledStop", "true"));
		}

		// ParallelEvaluators appears only for more than one evaluator, and RepeatableParallel only
		// within that case.
		if (problem.getIterationCount() > 1) {
			buf.append(XmlWriter.tagAndValueString("ParallelEvaluators", Integer
					.toString(problem.getIterationCount())));
			if (problem.isSequentialMode()) {
				buf.append(XmlWriter.tagAndValueString("RepeatableParallel", "true"));
			}
		}

		if (problem.fastPath) {
			buf.append(XmlWriter.tagAndValueString("StopOnSuccessfulLP", "true"));
		}

		// Replication settings are read from the recorder only when started is set.
		if (problem.started) {
			buf.append(XmlWriter.openElement("ReplicationSettings"));
			buf.append(XmlWriter.tagAndValueString("MinimumReplications", Integer
					.toString(problem.getRecorder().getMinReplications())));
			buf.append(XmlWriter.tagAndValueString("MaximumReplications", Integer
					.toString(problem.getRecorder().getMaxReplications())));
			buf.append(XmlWriter.tagAndValueString("RunSerialReplications", String
					.valueOf(problem.isMultiThreaded())));
			buf.append(XmlWriter
					.tagAndValueString("ReplicationBatchSize",
							Integer.toString(problem.getRecorder()
									.getReplicationIncrement())));
			buf.append(XmlWriter.closeElement("ReplicationSettings"));
		}

		if (problem.isUseSecondaryObjective()) {
			buf.append(XmlWriter.tagAndValueString("UseInfeasibilityIndex", "true"));
		}

		if (problem.parameters.bHANDLE_NONLINEAR) {
			buf.append(XmlWriter.tagAndValueString("HandleNonLinear", "true"));
		}

		// Exact comparison with each constant: any other value, even one that differs only by
		// rounding, is written.
		if (0.001 != problem.parameters.STARTING_OBJECTIVE_PRECISION) {
			buf.append(XmlWriter.tagAndValueString("ObjectivePrecision", Double
					.toString(problem.parameters.STARTING_OBJECTIVE_PRECISION)));
		}

		if (0.01 != problem.parameters.STARTING_VARIABLE_PRECISION) {
			buf.append(XmlWriter.tagAndValueString("StartingVariablePrecision", Double
					.toString(problem.parameters.STARTING_VARIABLE_PRECISION)));
		}

		if (1e-08 != problem.parameters.ENDING_VARIABLE_PRECISION) {
			buf.append(XmlWriter.tagAndValueString("EndingVariablePrecision", Double
					.toString(problem.parameters.ENDING_VARIABLE_PRECISION)));
		}

		if (problem.parameters.bPORTFOLIOALGORITHMS) {
			buf.append(XmlWriter.tagAndValueString("UsePortfolioAlgorithms", "true"));
		}

		if (problem.initialized) {
			buf.append(XmlWriter.tagAndValueString("UserControlledVariableConstraint", "true"));
		}

		buf.append(XmlWriter.closeElement("OptimizationSettings"));
		writer.printText(buf.toString());
	}

	/**
	 * Tagged with bestRank as the Iteration parameter, next to the constraint's ID.
	 */
	void writeChangeVariableConstraint(COptQuestStringConstraint aConstraint) {
		if (writer == null)
			return;
		XmlCommand tag = new XmlCommand("ChangeVariableConstraint");
		tag.addParameter("Iteration", Integer.toString(problem.bestRank));
		tag.addParameter("ConstraintID", Integer.toString(aConstraint.getConstraintId()));
		writer.printText(tag.toXML());
	}

	void writeOptimizeAdditional() {
		if (writer == null)
			return;
		XmlCommand tag = new XmlCommand("OptimizeAdditional");
		writer.printText(tag.toXML());
	}

	void writeAdditionalIterations(int anIterations) {
		if (writer == null)
			return;
		XmlCommand tag = new XmlCommand("SetAdditionalIterations");
		tag.addParameter("AdditionalIterations", Integer.toString(anIterations));
		writer.printText(tag.toXML());
	}

	void writeAdditionalTime(int aTime) {
		if (writer == null)
			return;
		XmlCommand tag = new XmlCommand("SetAdditionalTime");
		tag.addParameter("AdditionalTime", Integer.toString(aTime));
		writer.printText(tag.toXML());
	}

	void writeAdditionalReplications(int aReplications) {
		if (writer == null)
			return;
		XmlCommand tag = new XmlCommand("SetAdditionalReplications");
		tag.addParameter("AdditionalReplications", Integer.toString(aReplications));
		writer.printText(tag.toXML());
	}

	void writeStop() {
		if (writer == null)
			return;
		XmlCommand tag = new XmlCommand("StopOptimization");
		writer.printText(tag.toXML());
	}

	/**
	 * Unlike writeStop, writes a nested element whose StopSolutionGeneration flag comes from
	 * isAcquiredSecond.
	 */
	void writeStopSolutionGeneration() {
		if (writer == null)
			return;
		StringBuilder buf = new StringBuilder(50);
		buf.append(XmlWriter.openElement("StopOptimization"));
		buf.append(XmlWriter.tagAndValueString("StopSolutionGeneration", String
				.valueOf(problem.isAcquiredSecond())));
		buf.append(XmlWriter.closeElement("StopOptimization"));
		writer.printText(buf.toString());
	}

	void writeContinue() {
		if (writer == null)
			return;
		XmlCommand tag = new XmlCommand("ContinueOptimize");
		writer.printText(tag.toXML());
	}

	void writeCheck() {
		if (writer == null)
			return;
		XmlCommand tag = new XmlCommand("CheckOptimization");
		writer.printText(tag.toXML());
	}

	/**
	 * Both remove methods emit the same RemoveConstraint command and differ only in the constraint
	 * type they accept.
	 */
	void writeRemoveConstraint(COptQuestConstraint aConstraint) {
		if (writer == null)
			return;
		XmlCommand tag = new XmlCommand("RemoveConstraint");
		tag.addParameter("ConstraintID", Integer.toString((aConstraint.getConstraintId())));
		writer.printText(tag.toXML());
	}

	void writeRemoveStringConstraint(COptQuestStringConstraint aConstraint) {
		if (writer == null)
			return;
		XmlCommand tag = new XmlCommand("RemoveConstraint");
		tag.addParameter("ConstraintID", Integer.toString(aConstraint.getConstraintId()));
		writer.printText(tag.toXML());
	}

	/**
	 * Writes the setup in a fixed order: variables, the discount-rate variable when stopRequested
	 * is set, linear, string and Or constraints, requirements and Or requirements, the objective,
	 * stored solutions, then settings. All of it lands inside ProblemSetup only if it runs before
	 * writeStart.
	 */
	void writeProblem() {

		for (COptQuestVariable iter : problem.getVariables())
			writeVariable(iter);
		if (problem.stopRequested)
			writeVariable(problem.discountRateVariable);
		for (COptQuestConstraint iter : problem.getConstraints())
			writeConstraint(iter);
		for (COptQuestStringConstraint iter : problem.stringConstraints)
			writeStringConstraint(iter);
		for (COptQuestOrConstraint iter : problem.getOrConstraints())
			writeCompoundConstraint(iter);
		for (COptQuestRequirement iter : problem.getRequirements())
			writeRequirement(iter);
		for (COptQuestOrRequirement iter : problem.getOrRequirements())
			writeOrRequirement(iter);

		writeObjective(problem.getObjective());

		for (Solution iter : problem.solutions)
			writeSolution(iter);

		writeSettings();
	}

	private TextFile writer = null;
	/**
	 * Set by writePostOptimization and never cleared, so finish writes the closing tag only when
	 * the opening tag was written.
	 */
	private boolean postOptimizationWritten = false;
}
