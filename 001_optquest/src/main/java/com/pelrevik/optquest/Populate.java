package com.pelrevik.optquest;

/**
 * Fills the unevaluated queue with quasi-random points scaled into each decision variable's
 * bounds.
 */
class Populate extends SolutionGenerator {
	private final int poolSize;
	private final int setSize;
	private PopulateGeneratorData populateData;
	private boolean isDebug = false;
	
	Populate(CommonUtils optQuestDef, int poolSize, int setSize, double varPrecision, PopulateGeneratorData populateData) throws COptQuestException {
		super(optQuestDef, varPrecision);
		this.poolSize = poolSize;
		this.setSize = setSize;
		this.populateData = populateData;
		// The sequence lives in the shared data so it resumes where it stopped on later calls
		// instead of repeating the same points.
		if (populateData.sequence == null) {
			populateData.sequence = new QuasiRandomRSequence(optQuestDef.countDecisionVariables());
		}
	}

	@Override
	protected boolean hasMoreCandidates() {
		return true;
	}
 

	@Override
	public void generate() throws COptQuestException {
		
		if (!hasMoreCandidates())
			return;
		
		// Only tops up the queue; when it already holds setSize solutions nothing is generated.
		if (context.getUnevaluatedSolutions().size() < setSize) {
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

		int solutionsAdded = context.getUnevaluatedSolutions().size();
		// Stops at poolSize attempts even if fewer than setSize solutions were accepted, so
		// rejected points cannot loop forever.
		for (int i = 0; i < poolSize && solutionsAdded < setSize; i++) {

			// next point of the quasi-random sequence
			double[] r = populateData.sequence.getNext();
			Solution s = new Solution(context);

			// scale each coordinate of the point into the bounds of its decision variable
			int ir = 0;
			for (COptQuestVariable theVar : variableSet.getVarsByType(VariablesByType.DECISION_VARIABLES)) {
				double lBound = theVar.GetLowerBound();
				double uBound = theVar.GetUpperBound();
				// Each coordinate lies in [0,1), so the value spans [lBound, uBound); for example
				// bounds 10 and 20 with r = 0.25 give 12.5. The point must have one coordinate per
				// decision variable, in the same order.
				double newValue = lBound + (uBound - lBound) * r[ir++]; // Linear transformation
				s.setValue(theVar, newValue);
			}

			// Create solution info
			SearchMove info = new SearchMove(6, context.bestRank, solutionSet.getSolutions());
			s.setTag(info);
			
			if (variableSet.hasOrVariables()) {
				setSlackVariables(s);
			}

			//set the PermutationInformation as random
			if (variableSet.hasPermutationVariables()) {
				info.SetSubType(1004);
				PermutationAlgorithms.GenerateRandom(context, s);
			}

			// A rejected solution is offered a second time before the loop moves on.
			if (tryAccept(s)) {
				solutionsAdded++;
			} else if (tryAccept(s)) {
				solutionsAdded++;
			} 
		} 
		// Slot 6 matches the generator id passed to SearchMove above.
		context.timer.elapsedTimes[6] += System.currentTimeMillis() - timeIn;
	}
}
