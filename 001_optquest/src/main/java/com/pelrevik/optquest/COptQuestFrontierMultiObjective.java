/*
 * Multi-objective that keeps a frontier of solutions instead of a single score. Each search-facing
 * method forwards to a FrontierSearch built with this object, passing the inherited optQuestDef
 * where the search needs it. Objectives are added as single objectives, and each one holds its own
 * min/max goal range, which is written into the XML after that objective.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

public class COptQuestFrontierMultiObjective extends COptQuestMultiObjective {

	private FrontierSearch frontier;

	public COptQuestFrontierMultiObjective() {
		super();
		// Created in each constructor, so no delegating method ever finds frontier null.
		frontier = new FrontierSearch(this);
	}

	public COptQuestFrontierMultiObjective(final String name) {
		super(name);
		frontier = new FrontierSearch(this);
	}

	public void AddObjective(COptQuestSingleObjective objective) {
		addToObjectives(objective);
		// Besides adding the member through addToObjectives, this also sets the container's
		// changed flag.
		setChanged(true);
	}

	public void SetObjectiveRange(COptQuestObjective objective, double min, double max) {
		// The range is stored on the objective, not in this class, and the two getters below read
		// it back from there.
		objective.setGoal(min, max);
	}

	public double GetObjectiveMinimum(COptQuestObjective objective) {
		return objective.getLowerGoal();
	}

	public double GetObjectiveMaximum(COptQuestObjective objective) {
		return objective.getUpperGoal();
	}

	ArrayList<COptQuestSolution> getSolutions() {
		return frontier.getSolutions();
	}

	ArrayList<COptQuestSolution> getSolutions(COptQuestSingleObjective obj) {
		return frontier.getSolutionsSortedBy(obj);
	}

	SearchMetrics evaluate2(Solution sol) throws COptQuestException {
		return frontier.computeSimpleScore(optQuestDef, sol);
	}

	void store(Solution sol) throws COptQuestException {
		frontier.updateRangesAndPhase(optQuestDef, sol);
	}

	void addSolution(Solution sol) throws COptQuestException {
		frontier.addSolution(sol);
	}

	void reset() {
		frontier.maybeDisableSearch(optQuestDef);
	}

	void begin() {
		frontier.resetFocus(optQuestDef);
	}

	void finish() {
		frontier.clearSolutions(optQuestDef);
	}

	void runPhase( int factor ) throws COptQuestException {
		frontier.nextPhase(optQuestDef, factor);
	}

	boolean isSearchEnabled() {
		return frontier.isSearchEnabled();
	}

	/**
	 * Feasibility here means membership among the frontier's stored solutions, not a constraint
	 * check.
	 */
	boolean isFeasible(Solution sol) {
		return frontier.containsSolution(sol);
	}

	@Override
	protected String toXML() {
		final StringBuilder _xmlSB = new StringBuilder(512);

		_xmlSB.append(XmlWriter.openElement("MultiObjective"));

		_xmlSB.append(typeToXml());

		if (name.length() > 0) {
			_xmlSB.append(XmlWriter.tagAndValueString(("MultiObjectiveName"), name));
		}

		// Each objective's own XML is followed by its minimum and maximum range tags, so a reader
		// must pair each range with the objective just before it.
		for (COptQuestObjective obj : objectives) {
			_xmlSB.append(obj.toXML());

			_xmlSB.append(XmlWriter.tagAndValueString(("MultiObjectiveMinimumRange"), String.valueOf(GetObjectiveMinimum(obj))));
			_xmlSB.append(XmlWriter.tagAndValueString(("MultiObjectiveMaxRange"), String.valueOf(GetObjectiveMaximum(obj))));
		}
		_xmlSB.append(XmlWriter.closeElement("MultiObjective"));
		return _xmlSB.toString();
	}

	@Override
	protected void calculateObjective(Solution sol) throws COptQuestException
	{
		frontier.assignScore(optQuestDef, sol);
	}

	void logSolutions() {
		frontier.updateThresholds(optQuestDef);
	}

	void nextPhase() {
		frontier.recordPhase();
	}

	public void logSolutionsInPhase() {

		frontier.printPhases();
	}

};
