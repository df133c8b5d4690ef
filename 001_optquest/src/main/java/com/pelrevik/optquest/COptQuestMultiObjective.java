/*
 * Base class for objectives built from a list of single objectives. Subclasses add members through
 * addToObjectives, and change marking and attaching are forwarded to each member in list order.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

public abstract class COptQuestMultiObjective extends COptQuestObjective {

	protected ArrayList<COptQuestSingleObjective> objectives = new ArrayList<>();

	public COptQuestMultiObjective() {
		super();
	}

	public COptQuestMultiObjective(String name) {
		super(name);
	}

	public int GetObjectiveCount() {
		return objectives.size();
	}

	public COptQuestSingleObjective GetObjectiveAt(int index) throws COptQuestException {
		// Only the upper end is checked here. An index at or past the size throws -11045, the
		// EXCEPT_OBJECTIVENOTFOUND code, while a negative index goes on to ArrayList.get, which
		// throws IndexOutOfBoundsException.
		if (index >= objectives.size()) {
			throw new COptQuestException(-11045);
		}
		return objectives.get(index);
	}

	protected void addToObjectives(COptQuestSingleObjective objective) {
		objectives.add(objective);
	}

	/**
	 * Each member is flagged first and the container last, through super.setChanged.
	 */
	void markChanged() {
		int sz = objectives.size();
		for (int i = 0; i < sz; i++) {
			COptQuestObjective obj = objectives.get(i);
			obj.setChanged(true);
		}
		super.setChanged(true);
	}

	@Override
	void attach(CommonUtils jss) throws COptQuestException {
		int sz = objectives.size();
		for (int i = 0; i < sz; i++) {
			COptQuestObjective obj = objectives.get(i);
			obj.attach(jss);
		}
	}

	public String GetOptimizationName() {
		return optQuestDef.lastError;
	}
}
