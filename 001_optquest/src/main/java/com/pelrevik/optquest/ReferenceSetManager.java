/*
 * Maintains a size-limited, duplicate-tracking set of solutions sorted by penalized objective.
 * addSolution scores each incoming solution against the current best, counts its move type and
 * widens the observed objective range, and that range in turn scales the penalty for requirement
 * violations. Between iterations, updateIteration trims the set and raises its capacity from the
 * starting size toward the ending size.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.List;

public class ReferenceSetManager {
    private SolutionManager2 referenceSet;
    private int targetSize;
    private int startingSize;
    private int endingSize;
    private int numRemain;

    private int iterationCount = 0;
    private double minObjective = Double.MAX_VALUE, maxObjective = -Double.MAX_VALUE;
    private Solution bestSolution;
    private CommonUtils owner;

    ReferenceSetManager(CommonUtils optimizer) {
        this.owner = optimizer;
        configure(optimizer.parameters);
    }

    /**
     * Uses the large-parallel size group when the owner already reports the search complete,
     * otherwise the normal group. Starting and ending sizes, but not numRemain, are doubled for
     * all-binary problems with the doubling flag, or for discrete problems with equalities or
     * requirements; e.g. starting 10 and ending 20 become 20 and 40.
     */
    private void configure(COptQuestSearchParameters params) {
        if (owner.isSearchComplete()) {
            startingSize = params.REFSET_LG_PRLL_STARTING_SIZE;
            endingSize = params.REFSET_LG_PRLL_ENDING_SIZE;
            numRemain = params.REFSET_LG_PRLL_NUM_REMAIN;
        } else {
            startingSize = params.REFSET_STARTING_SIZE;
            endingSize = params.REFSET_ENDING_SIZE;
            numRemain = params.REFSET_NUM_REMAIN;
        }

        var varStats = owner.variableStats;
        if ((owner.allZeroOne && params.bBINARYDOUBLEREFSET) ||
                (varStats.hasDiscreteVariables()
                        && (owner.hasEquality() || owner.hasRequirements()))
        ) {
            startingSize *= 2;
            endingSize *= 2;
        }

        targetSize = startingSize;
        referenceSet = new SolutionManager2(owner, "ReferenceSet", SolutionManager2.SortMode.SORT_PENALIZEDOBJ);
        referenceSet.setMaxSize(targetSize);
        referenceSet.setTrackDuplicates(true);
    }

    /**
     * Truncates the stored solutions to maxSize rather than changing the capacity of the
     * underlying manager.
     */
    void setMaxSize(int maxSize) {
        referenceSet.truncate(maxSize);
    }

    @SuppressWarnings("unused")
    private void printReport(String title, boolean globalBest) throws COptQuestException {
        StringBuffer sb = new StringBuffer(title);
        if (globalBest) sb.append("newBest ");
        for (Solution sltn : referenceSet.getSolutions()) {
            sb.append("iteration ").append(sltn.getTieBreakRank())
                    .append("(").append(sltn.getPenalizedObjective()).append("), ");
        }
        System.out.println(sb.toString());
    }

    /**
     * Re-sorts by emptying the manager and re-inserting a copy of its former contents; the copy
     * keeps the solutions after truncate(0). Zero or one solution needs no re-sort.
     */
    private void rebuildSortedList() throws COptQuestException {
        var solutions = referenceSet.getSolutions();
        if (solutions.size() > 1) {
            // Re-add every solution so the list is sorted by the updated penalized objectives
            List<Solution> reverseSorted = new ArrayList<Solution>(solutions);
            referenceSet.truncate(0);
            for (var s : reverseSorted) {
                referenceSet.addSolution(s);
            }
        }
    }

    /**
     * When v beats the current best, it becomes the new anchor, so every stored score is
     * recomputed and the set re-sorted before v is scored. v is therefore scored against the
     * updated best, using a range that does not yet include v.
     */
    void addSolution(Solution v) throws COptQuestException {
        if (owner.isBetter(v, bestSolution)) {
            bestSolution = v;
            for (Solution r : referenceSet.getSolutions()) {
                r.setPenalizedObjective(penalizedValue(r));
            }
            rebuildSortedList();
        }

        v.setPenalizedObjective(penalizedValue(v));
        referenceSet.addSolution(v);

        //lets record some information
        updateFrequencies(v);

        //now adjust the min and max for the various dimensions
        updateExtremes(v);
    }

    /**
     * Solutions without a tag are not counted, and negative move types are counted under type 0.
     */
    private void updateFrequencies(Solution v) {
        SearchMove tag = v.getTag();

        if (tag != null) {
            int type = tag.getType();
            if (type < 0) type = 0;
            owner.timer.moveCounts[type]++;
        }
    }

    /**
     * For a frontier multi-objective, runs one phase with numRemain and then rebuilds the
     * objective range from only the first and last feasible and the first and last infeasible
     * cache entries, counting from 1. Otherwise the set is truncated to numRemain. Capacity then
     * grows by one on each even iteration until endingSize; e.g. starting 10 and ending 12 reach
     * 11 at iteration 2 and 12 at iteration 4.
     */
    void updateIteration() throws COptQuestException {
        ++iterationCount;

        if (owner.getObjective() instanceof COptQuestFrontierMultiObjective) {
            minObjective = Double.MAX_VALUE;
            maxObjective = -Double.MAX_VALUE;

            ((COptQuestFrontierMultiObjective) owner.getObjective()).runPhase(numRemain);

            int paretoSize = owner.getSolutionCache().countFeasible();
            int trSize = owner.getSolutionCache().countInfeasible();

            if (paretoSize > 0) {
                updateMinMax(owner.getSolutionCache().getSolution(1));
                updateMinMax(owner.getSolutionCache().getSolution(paretoSize));
            }

            if (trSize > 0) {
                updateMinMax(owner.getSolutionCache().getSolution(paretoSize + 1));
                updateMinMax(owner.getSolutionCache().getSolution(paretoSize + trSize));
            }
        } else if (referenceSet != null) {
            setMaxSize(numRemain);
        }

        if (targetSize < startingSize) {
            // Handle an increase in the starting size
            targetSize = startingSize;
        } else {
            // Grow the reference set every other iteration
            if (iterationCount % 2 == 0) {
                // Check to see if there is room to grow
                if (targetSize < endingSize) {
                    ++targetSize;
                    referenceSet.setMaxSize(targetSize);
                }
            }
        }
    }

    boolean canGrow() {
        return (referenceSet.size() < targetSize) && !owner.isSearchComplete();
    }

    Solution getBestSolution() {
        return bestSolution;
    }

    List<Solution> getSolutions() {
        return new ArrayList<Solution>(referenceSet.getSolutions());
    }

    int size2() {
        return referenceSet.getSolutions().size();
    }

    /**
     * Answers from the seen-id record kept by the manager, not by scanning the current list.
     */
    boolean contains(Solution v) {
        return referenceSet.isSeen(v);
    }

    /**
     * Only resets the seen-id record; the stored solutions are not truncated.
     */
    void clear() {
        referenceSet.clearSeenIds();
    }

    /**
     * Returns the raw objective when there are no requirements or none is violated. Otherwise it
     * adds (minimizing) or subtracts (maximizing) range × violation × (1 − distance), with the
     * violation floored at 0.001. When v's raw objective beats a feasible best, the base is the
     * best value and the distance is their gap over the range, capped at 0.95; in any other case
     * the base is v's own value and the distance is 0. Example, minimizing: best 10, v at 8, range
     * 20, violation 0.5 gives 10 + 20 × 0.5 × 0.9 = 19.
     */
    private final double penalizedValue(Solution v) throws COptQuestException {
        if (owner.getRequirements().size() == 0) {
            return v.getObjectiveValue();
        }

        double totVIolation = maxViolation(v);
        if (totVIolation == 0.0) {
            return v.getObjectiveValue();
        }

        double currentValue = v.getObjectiveValue();
        Solution bestSolution = this.bestSolution;
        double bestValue = this.bestSolution.getObjectiveValue();
        double scale = getRange();
        double penalizedValue = 0.0;
        double bestDistance = 0.0;
        double penalty = Math.max(totVIolation, 0.001);

        if (owner.getObjective().IsMinimize()) {
            //if the bestSolution is feasible, we will take it as an anchor
            //otherwise, take the current value
            if (bestSolution.isFeasible() == true && currentValue < bestValue) {
                penalizedValue = bestValue;
                bestDistance = Math.min(Math.abs(bestValue - currentValue) / scale, 0.95);
            } else {
                penalizedValue = currentValue;
            }
            penalizedValue += scale * penalty * (1.0 - bestDistance);
        } else {
            //if the bestSolution is feasible, we will take it as an anchor
            //otherwise, take the current value
            if (bestSolution.isFeasible() && (currentValue > bestValue)) {
                penalizedValue = bestValue;
                bestDistance = Math.min(Math.abs(currentValue - bestValue) / scale, 0.95);
            } else {
                penalizedValue = currentValue;
            }
            penalizedValue -= scale * penalty * (1.0 - bestDistance);
        }

        return penalizedValue;
    }

    /**
     * Takes the largest single violation rather than a sum. An OR group contributes 0 if any
     * member is nearly satisfied, and otherwise its smallest member penalty. Example: OR penalties
     * 0.4 and 0.2 give 0.2, and a plain requirement at 0.3 then makes the result 0.3.
     */
    private double maxViolation(Solution v) {
        double totVIolation = 0;

        for (COptQuestRequirement req : owner.getRequirements()) {
            if (!req.isActive()) continue;

            totVIolation = Math.max(v.getRequirementPenalty(req,
                    req.GetLowerBound(), req.GetUpperBound()), totVIolation);
        }

        // handle the "OR"s requirements
        //assume that if one possible value is feasible, we can consider the OR is fully satisfied
        for (COptQuestOrRequirement orReq : owner.getOrRequirements()) {
            double dMinViolation = 0;
            for (COptQuestRequirement req : orReq.getRequirements()) {
                double re = v.getRequirementPenalty(req,
                        req.GetLowerBound(), req.GetUpperBound());
                if (CommonUtils.isNearlyEqual(re, 0)) {
                    //There is one possible value that is feasible for the OR
                    dMinViolation = 0;
                    break;
                }
                dMinViolation = (dMinViolation == 0) ? re : Math.min(re, dMinViolation);
            }
            totVIolation = Math.max(dMinViolation, totVIolation);
        }
        return totVIolation;
    }

    /**
     * Falls back to 100 before any objective is seen, and for a constant objective to 2|value| +
     * 100 (value 5 gives 110), so the scale is never zero.
     */
    double getRange() {
        if (minObjective == Double.MAX_VALUE)
            return 100.0;    //TODO: handle this better...
        if (maxObjective == minObjective) {
            //Its possible that we got a constant objective value but
            //still need to have a search range to calculate the penalizedValue of the solution
            return (2 * Math.abs(maxObjective)) + 100.0;
        }
        return Math.abs(maxObjective - minObjective);
    }

    private void updateExtremes(Solution v) {
        updateMinMax(v);
        updateRequirements(v);
    }

    private void updateMinMax(Solution v) {
        double sample = v.getObjectiveValue();

        if (sample < minObjective) {
            minObjective = sample;
        }

        if (sample > maxObjective) {
            maxObjective = sample;
        }
    }

    private void updateRequirements(Solution v) {
        for (COptQuestRequirement req : owner.getRequirements()) {
            req.updateRange(v.getRequirementValue(req));
        }
    }

    public SolutionManager2 getReferenceSet() {
        return referenceSet;
    }
}
