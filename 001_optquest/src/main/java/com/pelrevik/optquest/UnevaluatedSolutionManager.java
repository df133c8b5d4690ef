/*
 * Holds the solutions waiting to be evaluated in one tail-sorted SolutionManager and wraps it so
 * callers can add solutions, take them from the head and query the queue. Most methods lock this
 * object and pass straight through to that manager, so concurrent callers see consistent counts
 * and removals. Index lookups return null instead of failing when the index is at or past the
 * current count.
 */
package com.pelrevik.optquest;

/** <code>UnevaluatedSolutionManager</code> manages the SolutionManager containing the solutions to be simulated.
 */
public class UnevaluatedSolutionManager
{
	private String			mgrName;
	private OptQuestDefinition	optQuestDef;

        /**
         * The single backing queue. It is created in the constructor and never replaced, so every
         * method works on the same list.
         */
        SolutionManager     readyForEvaluation = null;

	UnevaluatedSolutionManager(OptQuestDefinition def, String mgrName)
	{
		this.mgrName = mgrName;
		optQuestDef = def;
                readyForEvaluation = new SolutionManager(def, mgrName, SolutionManager.SortType.SORT_TAIL);
	}

        

        public synchronized int getNumberOfReadySolutions()
        {
            return readyForEvaluation.getNumberOfSolutions();
        }
        
        public synchronized int getNumberOfSolutions()
	{
		int num = readyForEvaluation.getNumberOfSolutions();
		return num;
	}

        public synchronized void add(Solution sol) throws COptQuestException
	{
		readyForEvaluation.add(sol);
	}

	public synchronized void addHead(Solution sol)
	{
		readyForEvaluation.addHead(sol);
	}

        synchronized Solution removeSolutionFromHead() throws COptQuestException
	{
		return readyForEvaluation.removeSolutionFromHead();
	}

        synchronized Solution getReplicationSolution() throws COptQuestException
	{
		return readyForEvaluation.getReplicationSolution();
	}

        /**
         * An index equal to or beyond the current count returns null without reaching the manager.
         */
        public synchronized Solution getSolutionAt(int index)
	{
		if(index < readyForEvaluation.getNumberOfSolutions())
			return readyForEvaluation.getSolutionAt(index);
		return null;
	}

        private Solution removeSolutionAt(int index) throws COptQuestException
	{
		if(index < readyForEvaluation.getNumberOfSolutions()) {
                    return readyForEvaluation.removeSolutionAt(index);
                }
		return null;
	}

	synchronized void clearList (int leaveCount)
	{
		readyForEvaluation.clearList(leaveCount);
	}

        synchronized boolean isDuplicateSolution(Solution newSol, double precision)
        {
             if (readyForEvaluation.isDuplicateSolution(newSol, precision))
                    return true;

            return false;
        }

        synchronized Solution getDuplicateSolution(Solution newSol, double precision)
        {
            Solution theDup = readyForEvaluation.getDuplicateSolution(newSol, precision);
            if (theDup == null) {
                return null;
            } else
                return theDup;
        }

	synchronized int countReplicatingSolutions(Solution sol)
	{
		int count = 0;

		// Recalculates sol's hash before the scan. With precision 0.0, only queued solutions that
		// match sol exactly are counted, so two queued copies of sol give 2.
		sol.calculateHashValue();
		for(Solution queuedSol : readyForEvaluation.getSolutions()) {
			// if the same solution
			if(optQuestDef.isSameSolution(sol, queuedSol, 0.0))
				count++;
		}
		return count;
	}

	synchronized void recheckSolutions() throws COptQuestException
	{
		// Walks the definition's unevaluated queue from the last index down, so removing entry
		// isol leaves the indices still to be visited unchanged.
		for(int isol = optQuestDef.getQueueUnevaluated().getNumberOfSolutions()-1; isol >= 0; isol--) {
			Solution theSolution = optQuestDef.getQueueUnevaluated().getSolutionAt(isol);

			// remove the solution if it's ever been simulated, is not w/in bounds, or has violated constraints
			if(!theSolution.isValidSolution()) {
				optQuestDef.getQueueUnevaluated().removeSolutionAt(isol);
				continue;
			}
		}
	}

	boolean solutionIsQueued(Solution newSol)
	{
		// Iteration -1 counts as never queued. Otherwise a match needs the same iteration and
		// replication id, and variable values are not compared. This method takes no lock.
		if(newSol.getIteration() == -1) return false;
                
		for(Solution suggSolution : readyForEvaluation.getSolutions()) {
			if((suggSolution.getIteration() == newSol.getIteration()) && (suggSolution.getReplicationId() == newSol.getReplicationId()))
				return true;
		}
		return false;
	}

        @Override
	public String toString()
	{
		return readyForEvaluation.toString();
	}
    
    String getName(){
        return mgrName;
    }
}
