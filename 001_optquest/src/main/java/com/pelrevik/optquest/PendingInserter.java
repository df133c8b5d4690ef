/*
 * Drains the pending list in context.solutions into the suggested solutions. flushPending checks
 * each pending solution's variable count, tags it with move 27, computes its encoded index and
 * hands it to countRejection, then clears the list.
 */
package com.pelrevik.optquest;

class PendingInserter extends SolutionGenerator {

	PendingInserter (CommonUtils context, double varPrecision) {
		super(context, varPrecision);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean hasMoreCandidates() {
		return (context.solutions.size() > 0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void generate() throws COptQuestException {
		
	}
	
	void flushPending() throws COptQuestException {
		
		if (!hasMoreCandidates())
			return;
		
		//try to put them in the list anyway
		
		for (Solution rev : context.solutions) {
			
			// validate index length: should only have the agreed number of indexes
			
			if (rev.getVariableCount() != context.getVariableCount())
				throw new COptQuestException(-11070);
			
			rev.setTag(new SearchMove(27));
	
			rev.computeEncodedIndex();

			countRejection(rev);
		}
		
		// Reached only when no solution threw, so an error such as -11070 leaves the pending list
		// uncleared.
		context.solutions.clear();
	}
	
	private boolean countRejection(Solution rev) {

		boolean bUnique = true;
		
		// A tie-break rank of 1 or more skips prepareCandidate and the cache check and needs only
		// full feasibility. Other solutions are also rejected when prepareCandidate returns null
		// or when they are cached, which is counted in duplicateCount. An exception on add counts
		// as a rejection.
		if (rev.getTieBreakRank() >= 1) {
			
			if (!rev.isFullyFeasible())
				bUnique = false;
			else {
				try {
					context.getSuggestedSolutions().add(rev);
				} catch (COptQuestException e) {
					bUnique = false;
				}
			}	
		}
		else {
			try {
				if (prepareCandidate(rev) == null)
					bUnique = false;
	
				else if (!rev.isFullyFeasible()) {
					bUnique = false;
				}
				else if (isCached(rev)) { 
					context.timer.duplicateCount++;
					bUnique = false;
				}
	
				else
					context.getSuggestedSolutions().add(rev);
			} catch (COptQuestException e) {
				bUnique = false;
			}
		}
		
		return bUnique;
	}
}
