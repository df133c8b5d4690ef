/*
 * Holds state for the populate step: a combination state given at construction, a solution list,
 * and a quasi-random sequence that Populate creates when null.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.List;

class PopulateGeneratorData {
	// shared data
	CombinationState binaryData;
	
	// Populate method data
	List<Solution> popSolutions = new ArrayList<Solution>();
	public QuasiRandomRSequence sequence;
	
	PopulateGeneratorData(CombinationState binaryData) {
		this.binaryData = binaryData;
	}

}
