/*
 * Writes an XML log of an optimization problem, its settings and the commands issued during the
 * run, each write going straight through a FileHandler. The constructor leaves OptQuestProblem and
 * ProblemSetup open. LogProblem then writes every item of the definition and the settings,
 * LogOptimizationStart closes ProblemSetup, endSetupLogging may open PostOptimization, and the
 * command methods append XmlCommand entries. endLogging closes the open elements and the file and
 * nulls the writer, which turns every logging method into a no-op until AppendToLog reopens the
 * file. The XML nests correctly only when the calls come in this order.
 */
package com.pelrevik.optquest;

class LogSetup {

	/**
	 * The definition is read at the time of each log call, so the log shows its state at that
	 * moment rather than at construction.
	 */
	private OptQuestDefinition optQuestDef;
	/**
	 * Kept so that AppendToLog can reopen the same file after endLogging has closed it.
	 */
	private String filePath;
	/**
	 * A null writer means logging is closed, and each method checks this before writing anything.
	 */
	private FileHandler writer = null;

	/**
	 * Constructor, open the xml file and write header
	 */
	LogSetup(OptQuestDefinition definition, String filePath) {
		optQuestDef = definition;
		this.filePath = filePath;
		// Mode 1 is used for the first open, while AppendToLog reopens the file with mode 2.
		writer = new FileHandler(filePath, 1);

		StringBuilder xml = new StringBuilder(256);
		// Neither element is closed here: LogOptimizationStart closes ProblemSetup and endLogging
		// closes OptQuestProblem.
		xml.append(XmlWriter.openElement("OptQuestProblem"));
		xml.append(XmlWriter.tagAndValueString("Version", COptQuestOptimization.GetVersion()));

		xml.append(XmlWriter.openElement("ProblemSetup"));

		writer.write(xml.toString());
	}

	/**
	 * Opens PostOptimization at most once: after the first call hasPostOptTag is true, so later
	 * calls return without writing. endLogging reads the same flag to decide whether a closing tag
	 * is owed.
	 */
	void endSetupLogging() {
		if (writer == null)
			return;

		if (hasPostOptTag)
			return;

		StringBuilder xml = new StringBuilder(50);
		xml.append(XmlWriter.openElement("PostOptimization"));
		hasPostOptTag = true;

		writer.write(xml.toString());
	}

	/**
	 * Close the root Xml element added in constructor
	 */
	void endLogging() {
		if (writer == null)
			return;

		StringBuilder xml = new StringBuilder(50);
		// The closing tag is written only if endSetupLogging opened the element, which keeps the
		// nesting balanced.
		if (hasPostOptTag)
			xml.append(XmlWriter.closeElement("PostOptimization"));
		xml.append(XmlWriter.closeElement("OptQuestProblem"));

		writer.write(xml.toString());
		writer.close();
		// Nulling the writer makes later log calls do nothing and lets AppendToLog reopen the
		// file.
		writer = null;
	}

	/**
	 * Reopen the closed log file in append mode
	 */
	void AppendToLog() {
		// A reopen is skipped while a writer is still open, so the same file never gets a second
		// handler.
		if (writer != null)
			return;

		writer = new FileHandler(filePath, 2);
	}

	/**
	 * Like the other private Log methods, this passes serialization to the item's own toXML and
	 * writes the result unchanged.
	 */
	private void LogVariable(COptQuestVariable theVariable) {
		if (writer == null)
			return;

		String xml = theVariable.toXML();
		writer.write(xml);
	}

	private void LogConstraint(COptQuestConstraint theConstraint) {
		if (writer == null)
			return;

		String xml = theConstraint.toXML();
		writer.write(xml);
	}

	private void LogConstraint(COptQuestStringConstraint theConstraint) {
		if (writer == null)
			return;

		String xml = theConstraint.toXML();
		writer.write(xml);
	}

	private void LogConstraint(COptQuestCompoundConstraint theConstraint) {
		if (writer == null)
			return;

		String xml = theConstraint.toXML();
		writer.write(xml);
	}

	private void LogRequirement(COptQuestRequirement theRequirement) {
		if (writer == null)
			return;

		String xml = theRequirement.toXML();
		writer.write(xml);
	}

	private void LogRequirement(COptQuestOrRequirement theOrRequirement) {
		if (writer == null)
			return;

		String xml = theOrRequirement.toXML();
		writer.write(xml);
	}

	/**
	 * Automatically record a suggested solution to the log file when the
	 * solution is suggested
	 */
	void LogSuggestedSolution(Solution suggested) {
		if (writer == null)
			return;

		StringBuilder xml = new StringBuilder(256);
		xml.append(XmlWriter.openElement("SuggestedSolution"));
		xml.append(XmlWriter.tagAndValueString("Iteration", Integer.toString(suggested.getIteration())));

		for (COptQuestVariable theVar : optQuestDef.getAllVariables()) {
			// User-controlled variables are left out. For example, with variable A (ID 1) and one
			// user-controlled variable, the element holds a single VariableID/SuggestedValue pair.
			if (theVar instanceof COptQuestUserControlledVariable)
				continue;

			// The pairs are written as flat sibling elements in variable order, not wrapped in an
			// element per variable, so a reader must pair them by position.
			xml.append(XmlWriter.tagAndValueString("VariableID", Integer.toString(theVar.getID())));
			xml.append(
					XmlWriter.tagAndValueString("SuggestedValue", Double.toString(suggested.getVariableValue(theVar))));
		}

		xml.append(XmlWriter.closeElement("SuggestedSolution"));
		writer.write(xml.toString());
	}

	private void LogObjective(COptQuestObjective theObjective) {
		if (writer == null)
			return;

		String xml = theObjective.toXML();
		writer.write(xml);
	}

	/**
	 * Automatically record that the optimization has started in the log file
	 */
	void LogOptimizationStart() {
		if (writer == null)
			return;

		StringBuilder xml = new StringBuilder(50);
		// This closes the ProblemSetup element opened in the constructor, so problem definitions
		// logged after this point fall outside it.
		xml.append(XmlWriter.closeElement("ProblemSetup"));
		xml.append("<!--OptimizationStarted-->\n");
		writer.write(xml.toString());
	}

	/**
	 * MaximumIterations is always written. Every other element appears only when its flag is set
	 * or its value is positive or non-default, so a missing element means that setting was off or
	 * at its default.
	 */
	private void optimizationSettings() {
		if (writer == null)
			return;

		StringBuilder xml = new StringBuilder(512);
		xml.append(XmlWriter.openElement("OptimizationSettings"));
		// MaximumIterations
		xml.append(XmlWriter.tagAndValueString("MaximumIterations",
				Integer.toString(optQuestDef.getNumberOfIterations())));

		// A time limit of zero or less produces no MaximumTime element.
		if (optQuestDef.numberOfSeconds > 0)
			xml.append(XmlWriter.tagAndValueString("MaximumTime", Integer.toString(optQuestDef.numberOfSeconds)));

		if (optQuestDef.searchParams.bAUTOSTOPCYCLES) {
			xml.append(XmlWriter.tagAndValueString("AutoStopCyclesOn", "true"));
			xml.append(XmlWriter.tagAndValueString("AutoStopCycles",
					Integer.toString(optQuestDef.searchParams.AUTOSTOPCYCLES)));
		}

		if (optQuestDef.searchParams.bAUTOSTOPPERCENTIMPROVE) {
			xml.append(XmlWriter.tagAndValueString("AutoStopPercentImproveOn", "true"));
			xml.append(XmlWriter.tagAndValueString("NumberSolutions",
					Integer.toString(optQuestDef.searchParams.AUTOSTOPNUMSOLUTIONS)));
			xml.append(XmlWriter.tagAndValueString("PercentImprove",
					Double.toString(optQuestDef.searchParams.AUTOSTOPPERCENTIMPROVE)));
		}

		if (optQuestDef.isUserControlledStop)
			xml.append(XmlWriter.tagAndValueString("UserStop", "true"));

		// ParallelEvaluators is written only for more than one evaluator, and RepeatableParallel
		// is checked only inside that branch.
		if (optQuestDef.getNumParallelEvaluators() > 1) {
			xml.append(XmlWriter.tagAndValueString("ParallelEvaluators",
					Integer.toString(optQuestDef.getNumParallelEvaluators())));
			if (optQuestDef.isRunRepeatableParallel())
				xml.append(XmlWriter.tagAndValueString("RepeatableParallel", "true"));
		}

		if (optQuestDef.stopOnSuccessfulLP)
			xml.append(XmlWriter.tagAndValueString("StopOnSuccessfulLP", "true"));

		// Replications:
		if (optQuestDef.useReplications) {
			xml.append(XmlWriter.openElement("ReplicationSettings"));
			xml.append(XmlWriter.tagAndValueString("MinimumReplications",
					Integer.toString(optQuestDef.getReplicationSettings().getMinimumReplications())));
			xml.append(XmlWriter.tagAndValueString("MaximumReplications",
					Integer.toString(optQuestDef.getReplicationSettings().getMaximumReplications())));
			xml.append(XmlWriter.closeElement("ReplicationSettings"));
		}

		if (optQuestDef.isUseInfeasibilityIndex()) {
			xml.append(XmlWriter.tagAndValueString("UseInfeasibilityIndex", "true"));
		}

		if (optQuestDef.searchParams.bHANDLE_NONLINEAR) {
			xml.append(XmlWriter.tagAndValueString("HandleNonLinear", "true"));
		}

		// Precisions are only written when they differ from 0.001 / 0.01 / 1e-8
		if (0.001 != optQuestDef.searchParams.STARTING_OBJECTIVE_PRECISION) {
			xml.append(XmlWriter.tagAndValueString("ObjectivePrecision",
					Double.toString(optQuestDef.searchParams.STARTING_OBJECTIVE_PRECISION)));
		}

		if (0.01 != optQuestDef.searchParams.STARTING_VARIABLE_PRECISION) {
			xml.append(XmlWriter.tagAndValueString("StartingVariablePrecision",
					Double.toString(optQuestDef.searchParams.STARTING_VARIABLE_PRECISION)));
		}

		if (0.00000001 != optQuestDef.searchParams.ENDING_VARIABLE_PRECISION) {
			xml.append(XmlWriter.tagAndValueString("EndingVariablePrecision",
					Double.toString(optQuestDef.searchParams.ENDING_VARIABLE_PRECISION)));
		}

		if (optQuestDef.searchParams.bPORTFOLIOALGORITHMS) {
			xml.append(XmlWriter.tagAndValueString("UsePortfolioAlgorithms", "true"));
		}

		if (optQuestDef.isUserControlledVariableConstraint) {
			xml.append(XmlWriter.tagAndValueString("UserControlledVariableConstraint", "true"));
		}

		xml.append(XmlWriter.closeElement("OptimizationSettings"));
		writer.write(xml.toString());
	}

	/**
	 * Automatically record a command to log change a variable constraint
	 */
	void changeVariableConstraint(COptQuestStringConstraint stringConstraint) {
		if (writer == null)
			return;

		// The iteration is read from the definition when the call is made, so it records when the
		// change happened, along with the constraint's ID.
		XmlCommand command = new XmlCommand("ChangeVariableConstraint");
		command.addParameter("Iteration", Integer.toString(optQuestDef.currentIteration));
		command.addParameter("ConstraintID", Integer.toString(stringConstraint.getID()));
		writer.write(command.toXML());
	}

	/**
	 * Log a command to optimize additional iterations
	 */
	void optimizeAdditional() {
		if (writer == null)
			return;

		// These command methods write only the command name with no parameters, so the log records
		// that the command happened but no values.
		XmlCommand command = new XmlCommand("OptimizeAdditional");
		writer.write(command.toXML());
	}

	/**
	 * Automatically record a command to log the additional iterations setting
	 */
	void setAdditionalIterations(int iterations) {
		if (writer == null)
			return;

		XmlCommand command = new XmlCommand("SetAdditionalIterations");
		command.addParameter("AdditionalIterations", Integer.toString(iterations));
		writer.write(command.toXML());
	}

	/**
	 * Automatically record a command to log the change to the added time
	 */
	void setAdditionalTime(int seconds) {
		if (writer == null)
			return;

		XmlCommand command = new XmlCommand("SetAdditionalTime");
		command.addParameter("AdditionalTime", Integer.toString(seconds));
		writer.write(command.toXML());
	}

	/**
	 * Automatically record the addition replications setting in the log file
	 */
	void setAdditionalReplications(int numReplications) {
		if (writer == null)
			return;

		XmlCommand command = new XmlCommand("SetAdditionalReplications");
		command.addParameter("AdditionalReplications", Integer.toString(numReplications));
		writer.write(command.toXML());
	}

	/**
	 * Automatically record that the stop command was sent
	 */
	void stopOptimization() {
		if (writer == null)
			return;

		XmlCommand command = new XmlCommand("StopOptimization");
		writer.write(command.toXML());
	}

	/**
	 * Log a command to continue optimization
	 */
	void continueOptimize() {
		if (writer == null)
			return;

		XmlCommand command = new XmlCommand("ContinueOptimize");
		writer.write(command.toXML());
	}

	void checkOptimization() {
		if ( writer == null )
			return;
		
		XmlCommand command = new XmlCommand ("CheckOptimization");
		writer.write(command.toXML());
	}
	
	/**
	 * Automatically record a linear constraint removal event to the log file
	 */
	void removeConstraint(COptQuestConstraint constraint) {
		if (writer == null)
			return;

		XmlCommand command = new XmlCommand("RemoveConstraint");
		command.addParameter("ConstraintID", Integer.toString(constraint.getID()));
		writer.write(command.toXML());
	}

	/**
	 * Automatically record the variable constraint removed event
	 */
	void removeConstraint(COptQuestStringConstraint constraint) {
		if (writer == null)
			return;

		XmlCommand command = new XmlCommand("RemoveConstraint");
		command.addParameter("ConstraintID", Integer.toString(constraint.getID()));
		writer.write(command.toXML());
	}

	/**
	 * Automatically log the entire problem to target file
	 */
	void LogProblem() {

		// All the variables
		for (COptQuestVariable var : optQuestDef.getAllVariables()) {
			LogVariable(var);
		}

		// The discount rate, if any
		if (optQuestDef.isDiscountRateSet)
			LogVariable(optQuestDef.discountRate);

		// Linear constraints
		for (COptQuestConstraint con : optQuestDef.getConstraints()) {
			LogConstraint(con);
		}

		// Variable constraints
		for (COptQuestStringConstraint stringCon : optQuestDef.constraintStrings) {
			LogConstraint(stringCon);
		}

		// Compound constraints
		for (COptQuestOrConstraint compound : optQuestDef.getOrConstraints()) {
			LogConstraint(compound);
		}

		// Linear requirements
		for (COptQuestRequirement req : optQuestDef.getRequirements()) {
			LogRequirement(req);
		}

		// Compound ones
		for (COptQuestOrRequirement orReq : optQuestDef.getOrRequirements()) {
			LogRequirement(orReq);
		}

		// The objective(s)
		LogObjective(optQuestDef.getObjective());

		// All the suggested solutions, if any
		for (Solution sugg : optQuestDef.suggestedSolutions) {
			// Suggested solutions already in the definition use the same format as ones logged
			// later through LogSuggestedSolution.
			LogSuggestedSolution(sugg);
		}

		// The optimization settings
		optimizationSettings();
	}

	/**
	 * Set by endSetupLogging and never cleared in this class.
	 */
	private boolean hasPostOptTag = false;

}
