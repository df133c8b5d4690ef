/*
 * Wraps a SolutionManager2 in SORT_TAIL mode so it can be shared across threads, with every pool
 * accessor except toString and getName synchronized on the wrapper. best and getSolutionOrdered
 * remove what they return, while getSolution leaves it in place; both index accessors unlock the
 * solution before returning it.
 */
package com.pelrevik.optquest;

// objects in this class need to be shared across threads

public class SolutionPool2 {

	private String name;
	private CommonUtils engine;
	
	SolutionManager2 pool = null;
	
	SolutionPool2(CommonUtils context, String name) {
		this.name = name;
		this.engine = context;
		
		this.pool = new SolutionManager2(context, name, SolutionManager2.SortMode.SORT_TAIL);  
	}

	public synchronized int size() {
		return pool.size();
	}
	
	public synchronized int count() {
		return pool.size();
	}
	
	//**** Higher level API calls ****
	
	public synchronized void add(Solution s) throws COptQuestException {	
		pool.addSolution(s);
	}
	
	public synchronized void addFirst(Solution s) {
		pool.addFirst(s);
	}
	
	synchronized Solution best() throws COptQuestException {
		//will return the best no matter what
		return pool.removeHead();
	}
	
	synchronized Solution worst() throws COptQuestException {
		return pool.removeFirstPositive();
	}

	public synchronized Solution getSolution(int ndx) {
		// An index past the end returns null rather than throwing.
		if (ndx < pool.size()) {	
			Solution x = pool.getSolution(ndx);
			x.unlock();
			return x;
		}
		return null;
	}

	/**
	 * Synchronized, like the other accessors.
	 */
	public synchronized Solution getSolutionOrdered(int ndx) throws COptQuestException {
		if (ndx < pool.size()) {	
			Solution x = pool.removeAt(ndx);
			x.unlock();
			return x;
		}
		return null;
	}

	synchronized void removeAt(int from) {
		pool.truncate(from);
	}

	
	/**
	 * Reports whether the pool already holds a solution within width of rev; the pool itself is
	 * not changed.
	 */
	synchronized boolean tryInsertWithin(Solution rev, double width) {
		if (pool.hasDuplicate(rev, width))
			return true;
		else
			return false;
	}
	
	synchronized Solution findNear(Solution rev, double width) {
		Solution found = pool.findDuplicate(rev, width);
		if (found == null)
			return null;
		return found;
	}
	
	synchronized int countDominatedBy(Solution rev) {
		int cnt = 0;
		rev.computeEncodedIndex();
		// Counts pool members that areSolutionsSimilar judges similar to rev at tolerance 0.
		for (Solution rev2 : pool.getSolutions()) {
			if (engine.areSolutionsSimilar(rev, rev2, 0)) {
				cnt++;
			}
		}
		return cnt;
	}
	
	synchronized void removeInfeasible() throws COptQuestException {
		// Works on the engine's unevaluated-solutions pool, walking from the last index down so
		// that each removal leaves the lower, not yet visited indexes unchanged.
		for (int i=engine.getUnevaluatedSolutions().count()-1; i >= 0; i--) {
			Solution q = engine.getUnevaluatedSolutions().getSolution(i);
			if (!q.isFullyFeasible()) {
				engine.getUnevaluatedSolutions().getSolutionOrdered(i);
			}
		}
	}
	
	//** End Higher Level API calls  ***
	
	synchronized boolean containsDuplicate(Solution rev) {
		// A tie-break rank of -1 never counts as a duplicate; otherwise a match needs both an
		// equal rank and an equal sequence number.
		if (rev.getTieBreakRank() == -1)
			return false;
		for (Solution rev2: pool.getSolutions()) {				
			if (rev2.getTieBreakRank() == rev.getTieBreakRank() && rev2.getSequenceNumber() == rev.getSequenceNumber())
				return true;
		}
		return false;
	}
		
	@Override
	public String toString() {
		return pool.toString();
	}

	String getName() {
		return this.name;
	}
}
