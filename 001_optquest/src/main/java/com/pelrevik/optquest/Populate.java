package com.pelrevik.optquest;

/**
 * Fills the unevaluated queue with quasi-random points scaled into each decision variable's
 * bounds.
 */
class Populate extends SolutionGenerator {
	private final int poolSize;
	private final int setSize;
	private PopulateGeneratorData populateData;
	
	Populate(OptQuestDefinition optQuestDef, int poolSize, int setSize, double varPrecision, PopulateGeneratorData populateData) throws COptQuestException {
		super(optQuestDef, varPrecision);
		this.poolSize = poolSize;
		this.setSize = setSize;
		this.populateData = populateData;
		// The sequence lives in the shared data so it resumes where it stopped on later calls
		// instead of repeating the same points.
		if (populateData.sequence == null) {
			populateData.sequence = new QuasiRandomRSequence(optQuestDef.getNumberOfDecisionVariables());
		}
	}

	@Override
	protected boolean isValidGenerator() {
		return true;
	}
 

	@Override
	public void generateSolutions() throws COptQuestException {
		
		if (!isValidGenerator())
			return;
		
		// Only tops up the queue; when it already holds setSize solutions nothing is generated.
		if (optQuestDef.getQueueUnevaluated().getNumberOfSolutions() < setSize) {
				generatePopulation();
		}
	}
	
	/**
	 * Generates up to poolSize quasi-random solutions, adding them to the unevaluated queue until it holds setSize.
	 * @throws COptQuestException if an error occurs.
	 */
	void generatePopulation() throws COptQuestException {

		long timeIn = System.currentTimeMillis();

		if (isDebug) {
			DebugTrace.println(" ");
			DebugTrace.println("CPopulate ================================================");
			DebugTrace.println(" ");
		}

		int solutionsAdded = optQuestDef.getQueueUnevaluated().getNumberOfSolutions();
		// Stops at poolSize attempts even if fewer than setSize solutions were accepted, so
		// rejected points cannot loop forever.
		for (int i = 0; i < poolSize && solutionsAdded < setSize; i++) {

			// next point of the quasi-random sequence
			double[] r = populateData.sequence.getNext();
			Solution s = new Solution(optQuestDef);

			// scale each coordinate of the point into the bounds of its decision variable
			int ir = 0;
			for (COptQuestVariable theVar : optQuestDef.getUserModel().getDecisionVariables()) {
				double lBound = theVar.GetLowerBound();
				double uBound = theVar.GetUpperBound();
				// Each coordinate lies in [0,1), so the value spans [lBound, uBound); for example
				// bounds 10 and 20 with r = 0.25 give 12.5. The point must have one coordinate per
				// decision variable, in the same order.
				double newValue = lBound + (uBound - lBound) * r[ir++]; // Linear transformation
				s.setVariableValue(theVar, newValue);
			}

			// Create solution info
			SolutionInfo info = new SolutionInfo(6, optQuestDef.currentIteration, refSet.getRefSetSolutions());
			s.setSolutionInfo(info);
			
			if (modelVariables.hasExclusiveOrVariables()) {
				setExclusiveOrVariables(s);
			}

			//set the PermutationInformation as random
			if (modelVariables.hasPermutationVariables()) {
				info.setPermutationAlgorithm(1004);
				PermutationAlgorithms.GenerateRandom(optQuestDef, s);
			}

			// A rejected solution is offered a second time before the loop moves on.
			if (addUnevaluatedSolution(s)) {
				solutionsAdded++;
			} else if (addUnevaluatedSolution(s)) {
				solutionsAdded++;
			} 
		} 
		// Slot 6 matches the generator id passed to SolutionInfo above.
		optQuestDef.internalStats.generatorTime[6] += System.currentTimeMillis() - timeIn;
	}
}
