package com.pelrevik.optquest;

/**
 * Writes the problem setup and later user actions as XML into a text file. Once finish has closed
 * the writer, nearly every method becomes a no-op until reopen is called.
 */
class XmlProblemLogger {

	private CommonUtils problem;
	private String problemName;

	XmlProblemLogger(CommonUtils aProblem, String aProblemName) {
		problem = aProblem;
		problemName = aProblemName;
		// The opening tags are written here and closed later by writeStart and finish, so the
		// order of calls decides whether the file is well formed.
		writer = new TextFile(problemName, 1);
		StringBuilder buf = new StringBuilder(256);
		buf.append(XmlTags.openTag("OptQuestProblem"));
		buf.append(XmlTags.element("Version", COptQuestOptimization.GetVersion()));
		buf.append(XmlTags.openTag("ProblemSetup"));
		writer.printText(buf.toString());
	}

	void writePostOptimization() {
		if (writer == null)
			return;
		// The PostOptimization tag is opened at most once per logger, even across reopen. finish
		// closes it unconditionally.
		if (postOptimizationWritten)
			return;
		StringBuilder buf = new StringBuilder(50);
		buf.append(XmlTags.openTag("PostOptimization"));
		postOptimizationWritten = true;
		writer.printText(buf.toString());
	}

	/**
	 * The writer is set to null so later writes are skipped and reopen can create a new file.
	 */
	void finish() {
		if (writer == null)
			return;
		StringBuilder buf = new StringBuilder(50);
		buf.append(XmlTags.closeTag("PostOptimization"));
		buf.append(XmlTags.closeTag("OptQuestProblem"));
		writer.printText(buf.toString());
		writer.close();
		writer = null;
	}

	void reopen() {
		if (writer != null)
			return;
		// Mode 2 is used here rather than the 1 used in the constructor.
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
	 * Unlike the other writers, this has no null check on writer, so it must not be called after
	 * finish.
	 */
	void writeSolution(Solution suggestedSolution) {
		StringBuilder buffer = new StringBuilder(256);
		buffer.append(XmlTags.openTag("SuggestedSolution"));
		buffer.append(XmlTags.element("Iteration",
				Integer.toString(suggestedSolution.getTieBreakRank())));
		// everything but user controlled variables
		for (COptQuestVariable iter : problem.getVariables()) {
			if (iter instanceof COptQuestUserControlledVariable)
				continue;
			buffer.append(XmlTags.element("VariableID", Integer.toString(iter
					.getID())));
			buffer.append(XmlTags.element("SuggestedValue", Double
					.toString(suggestedSolution.getValue(iter))));
		}
		buffer.append(XmlTags.closeTag("SuggestedSolution"));
		writer.printText(buffer.toString());
	}

	private void writeObjective(COptQuestObjective aObjective) {
		if (writer == null)
			return;
		String xml = aObjective.toXML();
		writer.printText(xml);
	}

	void writeStart() {
		if (writer == null)
			return;
		StringBuilder buf = new StringBuilder(50);
		buf.append(XmlTags.closeTag("ProblemSetup"));
		// This marker separates the setup from the actions logged during the run.
		buf.append("<!--OptimizationStarted-->\n");
		writer.printText(buf.toString());
	}

	private void writeSettings() {
		if (writer == null)
			return;
		StringBuilder buf = new StringBuilder(512);
		buf.append(XmlTags.openTag("OptimizationSettings"));
		buf.append(XmlTags.element("MaximumIterations", Integer.toString(problem
				.getMaxSolutions())));

		// Optional settings are written only when they are set. The precision values are written
		// only when they differ from the literals they are compared with, for example 0.001 for
		// objective precision.
		if (problem.lastSolutionIndex > 0)
			buf.append(XmlTags.element("MaximumTime",
					Integer.toString(problem.lastSolutionIndex)));

		if (problem.parameters.bAUTOSTOPCYCLES) {
			buf.append(XmlTags.element("AutoStopCyclesOn", "true"));
			buf.append(XmlTags.element("AutoStopCycles", Integer
					.toString(problem.parameters.AUTOSTOPCYCLES)));
		}

		if (problem.parameters.bAUTOSTOPPERCENTIMPROVE) {
			buf.append(XmlTags.element("AutoStopPercentImproveOn", "true"));
			buf.append(XmlTags.element("NumberSolutions", Integer
					.toString(problem.parameters.AUTOSTOPNUMSOLUTIONS)));
			buf.append(XmlTags.element("PercentImprove", Double
					.toString(problem.parameters.AUTOSTOPPERCENTIMPROVE)));
		}

		if (problem.quickStop) {
			buf.append(XmlTags.element("UserControlledStop", "true"));
		}

		if (problem.getIterationCount() > 1) {
			buf.append(XmlTags.element("ParallelEvaluators", Integer
					.toString(problem.getIterationCount())));
			if (problem.isSequentialMode()) {
				buf.append(XmlTags.element("RepeatableParallel", "true"));
			}
		}

		if (problem.fastPath) {
			buf.append(XmlTags.element("StopOnSuccessfulLP", "true"));
		}

		if (problem.started) {
			buf.append(XmlTags.openTag("ReplicationSettings"));
			buf.append(XmlTags.element("MinimumReplications", Integer
					.toString(problem.getRecorder().getMinReplications())));
			buf.append(XmlTags.element("MaximumReplications", Integer
					.toString(problem.getRecorder().getMaxReplications())));
			// The element name says serial, but the value written is isMultiThreaded.
			buf.append(XmlTags.element("RunSerialReplications", String
					.valueOf(problem.isMultiThreaded())));
			buf.append(XmlTags
					.element("ReplicationBatchSize",
							Integer.toString(problem.getRecorder()
									.getBatchSize())));
			buf.append(XmlTags.closeTag("ReplicationSettings"));
		}

		if (problem.isUseSecondaryObjective()) {
			buf.append(XmlTags.element("UseInfeasibilityIndex", "true"));
		}

		if (problem.parameters.bHANDLE_NONLINEAR) {
			buf.append(XmlTags.element("HandleNonLinear", "true"));
		}

		if (0.001 != problem.parameters.STARTING_OBJECTIVE_PRECISION) {
			buf.append(XmlTags.element("ObjectivePrecision", Double
					.toString(problem.parameters.STARTING_OBJECTIVE_PRECISION)));
		}

		if (0.01 != problem.parameters.STARTING_VARIABLE_PRECISION) {
			buf.append(XmlTags.element("StartingVariablePrecision", Double
					.toString(problem.parameters.STARTING_VARIABLE_PRECISION)));
		}

		if (1e-08 != problem.parameters.ENDING_VARIABLE_PRECISION) {
			buf.append(XmlTags.element("EndingVariablePrecision", Double
					.toString(problem.parameters.ENDING_VARIABLE_PRECISION)));
		}

		if (problem.parameters.bPORTFOLIOALGORITHMS) {
			buf.append(XmlTags.element("UsePortfolioAlgorithms", "true"));
		}

		if (problem.initialized) {
			buf.append(XmlTags.element("UserControlledVariableConstraint", "true"));
		}

		buf.append(XmlTags.closeTag("OptimizationSettings"));
		writer.printText(buf.toString());
	}

	void writeChangeVariableConstraint(COptQuestStringConstraint aConstraint) {
		if (writer == null)
			return;
		XmlTag tag = new XmlTag("ChangeVariableConstraint");
		tag.addAttribute("Iteration", Integer.toString(problem.bestRank));
		tag.addAttribute("ConstraintID", Integer.toString(aConstraint.getConstraintId()));
		writer.printText(tag.toXml());
	}

	void writeOptimizeAdditional() {
		if (writer == null)
			return;
		XmlTag tag = new XmlTag("OptimizeAdditional");
		writer.printText(tag.toXml());
	}

	void writeAdditionalIterations(int anIterations) {
		if (writer == null)
			return;
		XmlTag tag = new XmlTag("SetAdditionalIterations");
		tag.addAttribute("AdditionalIterations", Integer.toString(anIterations));
		writer.printText(tag.toXml());
	}

	void writeAdditionalTime(int aTime) {
		if (writer == null)
			return;
		XmlTag tag = new XmlTag("SetAdditionalTime");
		tag.addAttribute("AdditionalTime", Integer.toString(aTime));
		writer.printText(tag.toXml());
	}

	void writeAdditionalReplications(int aReplications) {
		if (writer == null)
			return;
		XmlTag tag = new XmlTag("SetAdditionalReplications");
		tag.addAttribute("AdditionalReplications", Integer.toString(aReplications));
		writer.printText(tag.toXml());
	}

	void writeStop() {
		if (writer == null)
			return;
		XmlTag tag = new XmlTag("StopOptimization");
		writer.printText(tag.toXml());
	}

	void writeStopSolutionGeneration() {
		if (writer == null)
			return;
		StringBuilder buf = new StringBuilder(50);
		buf.append(XmlTags.openTag("StopOptimization"));
		buf.append(XmlTags.element("StopSolutionGeneration", String
				.valueOf(problem.isAcquiredSecond())));
		buf.append(XmlTags.closeTag("StopOptimization"));
		writer.printText(buf.toString());
	}

	void writeContinue() {
		if (writer == null)
			return;
		XmlTag tag = new XmlTag("ContinueOptimize");
		writer.printText(tag.toXml());
	}

	void writeCheck() {
		if (writer == null)
			return;
		XmlTag tag = new XmlTag("CheckOptimization");
		writer.printText(tag.toXml());
	}

	void writeRemoveConstraint(COptQuestConstraint aConstraint) {
		if (writer == null)
			return;
		XmlTag tag = new XmlTag("RemoveConstraint");
		tag.addAttribute("ConstraintID", Integer.toString((aConstraint.getConstraintId())));
		writer.printText(tag.toXml());
	}

	void writeRemoveStringConstraint(COptQuestStringConstraint aConstraint) {
		if (writer == null)
			return;
		XmlTag tag = new XmlTag("RemoveConstraint");
		tag.addAttribute("ConstraintID", Integer.toString(aConstraint.getConstraintId()));
		writer.printText(tag.toXml());
	}

	/**
	 * Order matters for reading the file back: variables, then constraints, requirements and the
	 * objective, then the solutions and settings.
	 */
	void writeProblem() {

		for (COptQuestVariable iter : problem.getVariables())
			writeVariable(iter);
		// The discount rate variable is not in getVariables, so it is written separately.
		if (problem.hasDiscountRate)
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
	private boolean postOptimizationWritten = false;
}
