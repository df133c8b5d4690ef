/*
 * Keeps a pool of evaluations in a list, plus a map that groups them by hash key so that duplicate
 * checks scan only one bucket. Each add updates the list, the map and the best-objective pointer.
 * Once the list grows past poolSize, the cache is marked full and the entry with the lowest index
 * is dropped. threshold rises to one above each index taken, which lets later scans stop early.
 * Ranked reads sort the list lazily by the evaluations' natural order, and they are refused once
 * the cache is full.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

class SolutionCache {
	private ArrayList<Evaluation> solutions = null;
    private Evaluation best = null;
    private String label;
    private int poolSize = -1;
    /**
     * Scans for the lowest index stop at the first entry whose index is at or below this value; it
     * is reset to one above each selected index.
     */
    private int threshold = 1;
    boolean sorted = false;
    
    /**
     * Nothing in this class clears this flag once it is set, and getSorted and updateBest throw
     * from then on.
     */
    private boolean full = false;
    private ProblemDefinition definition;
    private HashMap<Integer,SolutionBucket> buckets = new HashMap<Integer,SolutionBucket>();
    SolutionCache(ProblemDefinition definition, String label, int poolSize) throws COptQuestException {
    	this.label = label;
    	this.definition=definition;    	
    	this.poolSize = poolSize;
        // An unlimited pool gets a default-capacity list, since asking ArrayList for
        // Integer.MAX_VALUE capacity would try to allocate that whole array up front.
        if (poolSize == Integer.MAX_VALUE) {
            solutions =  new ArrayList<Evaluation>();
        }
        else {
            solutions = new ArrayList<Evaluation>(this.poolSize);
        }
    }
    void add(Evaluation evaluation) throws COptQuestException {
        solutions.add(evaluation);
        int hashCode = evaluation.getHashKey();
        
        SolutionBucket bucket = buckets.get(hashCode);
        if(bucket!=null){
        	bucket.addSolution(evaluation);
        }
        else{
        	bucket = new SolutionBucket(hashCode);
        	bucket.addSolution(evaluation);
        	this.buckets.put(hashCode, bucket);
        }        
        
        sorted = false;
        considerBest(evaluation);        
        
        // Going over the pool size by one evicts one entry: a pool of 10 that holds 11 loses its
        // lowest-index entry.
        if(solutions.size() > poolSize) {
            full = true;
            removeBest();
            
        }
    }
    Evaluation getBest() {
        return best;
    }
    int size() {
        return solutions.size();        
    }
    /**
     * Picks the lowest-index entry without removing it and raises threshold past it; the cache
     * must be non-empty. With threshold 1 and indexes 4, 2, 7, the scan takes 4 and then 2, skips
     * 7 as not lower, returns 2 and sets threshold to 3.
     */
    Evaluation takeBest() throws COptQuestException {     	
        Evaluation removed = null;
        int bestResult = Integer.MAX_VALUE;
        int size = solutions.size();
		for (int i = 0; i < size; i++) {
			Evaluation solution = solutions.get(i);
			if (solution.getIndex() < bestResult) {
				bestResult = solution.getIndex();
				removed = solution;				
				if (bestResult <= threshold) {
					break;	
				}
			}
		}
        threshold = removed.getIndex() + 1;        
        return removed;        
    }
    /**
     * Uses the same selection as takeBest, then removes the entry and updates threshold through
     * removeSolution.
     */
    void removeBest() throws COptQuestException {
        Evaluation bestEvaluation = null;
        int bestResult = Integer.MAX_VALUE;
        int size = solutions.size();
        for (int i = 0; i < size; i++) {
            Evaluation evaluation = solutions.get(i);
            if (evaluation.getIndex() < bestResult) {
                bestResult = evaluation.getIndex();
                bestEvaluation = evaluation;
                if (bestResult <= threshold)
                    break;
            }
        }
        removeSolution(bestEvaluation, true);
    }
    
    
     /**
      * Removes the entry from both the list and its hash bucket; a bucket left empty stays in the
      * map. With bUpdateThreshold, threshold moves past this entry's index and the cache is marked
      * full.
      */
     void removeSolution(Evaluation evaluation, boolean bUpdateThreshold)
    {
        if (bUpdateThreshold)
        {
            threshold = evaluation.getIndex() + 1;
            full = true;
        }
        
        solutions.remove(evaluation);
        
        SolutionBucket bucket = this.buckets.get(evaluation.getHashKey());
        if(bucket!=null){
        	bucket.getSolutions().remove(evaluation);
        }
    }

    /**
     * The index is zero-based, unlike the one-based getSorted and getAt; an index past the end
     * gives null.
     */
    Evaluation getSolution(int i) {
        if (i > solutions.size() - 1)
            return null;
        return (Evaluation)solutions.get(i);
    }
	/**
	 * Searches linearly by evaluation index, not by hash key, and returns null when nothing
	 * matches.
	 */
	Evaluation findByKey(int key) throws COptQuestException {
		Iterator iterator = solutions.iterator();
		while (iterator.hasNext()) {
            Evaluation sb = (Evaluation)iterator.next();
            if (sb.getIndex() == key) {
                return sb;
            }
        }
        
        return null;		
	}
    boolean isFull() {
        return full;
    }
    /**
     * Sorts at most once between changes, using the evaluations' natural order. nRank is
     * one-based, and a rank out of range gives null.
     */
    Evaluation getSorted(int nRank) throws COptQuestException {
        if (full)
            throw new COptQuestException(-11201);
        
        if (!sorted) {
            Collections.sort(solutions);
            sorted = true;
        }
        if (nRank > 0 && nRank <= solutions.size())
            return (Evaluation)solutions.get(nRank - 1);
        return null;
    }
    Evaluation getAt(int nRank) {
        if (nRank > 0 && nRank <= solutions.size())
            return (Evaluation)solutions.get(nRank - 1);
        return null;
    }
    /**
     * Clears sorted because this custom order need not match the natural order that getSorted
     * relies on.
     */
    void sort(Comparator<Evaluation> comparator) {
        Collections.sort(solutions, comparator);
        sorted = false;
    }
    /**
     * Takes rank 1 of the natural order, so it throws -11201 when the cache is full.
     */
    void updateBest() throws COptQuestException{
        best = getSorted(1);
    }
    boolean hasDuplicate(Evaluation solution, double dTolerance) throws COptQuestException {
        Evaluation duplicate = findDuplicate(solution, dTolerance);
        if (duplicate != null) {
            return true;
        }else {
            return false;
        }
    }
    
    /**
     * The hash key is refreshed first so the bucket lookup matches the current values. The search
     * runs only when bDUPLICATESALLOWED is set and the cache is non-empty, and it compares entries
     * within the bucket using isDuplicateOf with dTolerance.
     */
    Evaluation findDuplicate(Evaluation evaluation, double dTolerance) throws COptQuestException {
         evaluation.updateHashKey();
        if (definition.searchParameters.bDUPLICATESALLOWED && solutions.size() != 0) {
        	int hashcode = evaluation.getHashKey();
        	SolutionBucket bucket = this.buckets.get(hashcode);
        	if(bucket!=null){
        		Iterator iterator = bucket.getSolutions().iterator();
                while (iterator.hasNext()) {
                    Evaluation sb = (Evaluation)iterator.next();
                    if (evaluation.isDuplicateOf(sb, dTolerance)) {
                        return sb;
                    }
                }
        	}
       }
        
        return null;        
    }
    /**
     * Whether lower or higher wins follows the objective's minimize setting; on a tie the earlier
     * best is kept.
     */
    private void considerBest(Evaluation e) {
        if (best == null) {
            best = e;
        }else {
            if (definition.objective.IsMinimize()) {
                if (e.getObjectiveValue() < best.getObjectiveValue()) {
                    best = e;
                }
            } else if (e.getObjectiveValue() > best.getObjectiveValue()) {
                best = e;
            }
        }
    }

	void markUnsorted() {
		this.sorted = false;
	}
	
	/**
	 * Hands the hash buckets to the definition's statistics.
	 */
	void calculateStatistics(){
		definition.internalStats.CalculateStatistics(this.buckets, definition);
	}
}
