/*
 * Combines single objectives into one multi-objective and records, for each pair added, whether
 * the first objective of the pair is flagged as present. AddObjective registers both objectives
 * with the parent, marks the objective as changed and stores the flag under the first one.
 * isObjectiveIncluded reads that flag back.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.COptQuestMultiObjective;
import com.pelrevik.optquest.COptQuestSingleObjective;
import com.pelrevik.optquest.Solution;

import java.util.HashMap;
import java.util.Map;

// -------------------------------------------------------------------------------------------------
// Customized objective for heatmaps
// -------------------------------------------------------------------------------------------------
public class COptQuestHeatmapObjective extends COptQuestMultiObjective {

	/**
	 * Keyed by the first objective of each pair. Adding the same first objective again overwrites
	 * its earlier flag.
	 */
	Map<COptQuestSingleObjective, Boolean> includedFlags;

	// Constructor/Initializers ----
	public COptQuestHeatmapObjective() {
		super();
		includedFlags = new HashMap<>();
	}
	
	public COptQuestHeatmapObjective(String id) {
		super(id);
		includedFlags = new HashMap<>();
	}

	/**
	 * The second objective is registered but gets no flag of its own, so isObjectiveIncluded
	 * reports false for it unless it was also passed as a first argument.
	 */
	public void AddObjective(COptQuestSingleObjective obj1, COptQuestSingleObjective obj2, boolean present) {
	   addToObjectives(obj1);
	   addToObjectives(obj2);
	   setChanged(true);
	   includedFlags.put(obj1, present);
	}
	
	public boolean isObjectiveIncluded(COptQuestSingleObjective obj) {
		// A missing key comes back as null, which is mapped to false here instead of being
		// unboxed.
		Boolean value = includedFlags.get(obj);
		if (value == null)
			return false;
		else
			return value;
	}

	@Override
	protected void calculateObjective(Solution solution) throws COptQuestException {
	}

	@Override
	protected String toXML() {
		return null;
	}
	
// - end class COptQuestHeatmapObjective ----------------------------------------------------------
}
