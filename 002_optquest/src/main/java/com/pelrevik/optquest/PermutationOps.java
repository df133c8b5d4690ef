/*
 * Static operators that set and rearrange the values of the variables in each permutation group of
 * an Evaluation, where a group of n variables should hold the values 1..n exactly once. Every
 * operator returns at once when the context is not enabled. Randomized operators seed a
 * RandomPermutation from ctx.seedCounter, which they increment, so repeated calls draw different
 * orders. PermutationTracker picks index ranges and records which values are already used, and
 * PermutationCursor gives positional access to a group's variables.
 */
package com.pelrevik.optquest;

class PermutationOps {
    static void assignRandomValues(ExecutionContext ctx, Evaluation eval) throws COptQuestException {
        if (!ctx.isEnabled()) {
            return;
        }
        for (int g = 0; g < ctx.permutationGroups.size(); ++g) {
            PermutationCursor cursor = new PermutationCursor(ctx.permutationGroups.get(g));

            // Drawing without replacement from 1..size gives each variable a distinct value.
            RandomPermutation randomSet = new RandomPermutation(ctx.seedCounter++ * 266732);
            randomSet.reset(1, cursor.size());

            for (cursor.reset(); cursor.hasNext(); ) {
                eval.setValue(cursor.next(), randomSet.takeRandom());
            }
        }
    }

    static void assignSequentialValues(ExecutionContext ctx, Evaluation eval) throws COptQuestException {
        if (!ctx.isEnabled()) {
            return;
        }
        for (int g = 0; g < ctx.permutationGroups.size(); ++g) {
            PermutationCursor cursor = new PermutationCursor(ctx.permutationGroups.get(g));
            int val = 1;
            for (cursor.reset(); cursor.hasNext(); ) {
                eval.setValue(cursor.next(), val++);
            }
        }
    }

    static void assignDescendingValues(ExecutionContext ctx, Evaluation eval) throws COptQuestException {
        if (!ctx.isEnabled()) {
            return;
        }
        for (int g = 0; g < ctx.permutationGroups.size(); ++g) {
            PermutationCursor cursor = new PermutationCursor(ctx.permutationGroups.get(g));
            int val = cursor.size();
            for (cursor.reset(); cursor.hasNext(); ) {
                eval.setValue(cursor.next(), val--);
            }
        }
    }

    /**
     * Takes values alternately from the low and high ends. Example: for five variables the values
     * are 1, 5, 2, 4, 3.
     */
    static void assignAlternatingValues(ExecutionContext ctx, Evaluation eval) throws COptQuestException {
        if (!ctx.isEnabled()) {
            return;
        }
        for (int g = 0; g < ctx.permutationGroups.size(); ++g) {
            PermutationCursor cursor = new PermutationCursor(ctx.permutationGroups.get(g));
            int low = 1;
            int high = cursor.size();
            boolean incLow = true;
            double val;

            for (cursor.reset(); cursor.hasNext(); ) {
                if (incLow) {
                    val = low++;
                } else
                    val = high--;
                incLow = !incLow;
                eval.setValue(cursor.next(), val);
            }
        }
    }

    static void swapGroupPairs(ExecutionContext ctx, Evaluation eval) throws COptQuestException {
        if (!ctx.isEnabled()) {
            return;
        }
        for (int i = 0; i < ctx.permutationGroups.size(); i++) {
            PermutationTracker tracker = new PermutationTracker(ctx.permutationGroups.get(i));
            tracker.chooseRange(ctx);

            // The tracker picks two positions in the group and their values are exchanged, which
            // keeps the group a valid permutation.
            swapValues(ctx, ctx.permutationGroups.get(i), eval, tracker.lowIndex, tracker.highIndex);
        }
    }

    static private void swapValues(ExecutionContext ctx, COptQuestPermutationGroup group, Evaluation eval, int i, int j)
            throws COptQuestException {
        if (!ctx.isEnabled()) {
            return;
        }
        PermutationCursor cursor = new PermutationCursor(group);
        double from = eval.getValue(cursor.get(i));
        double to = eval.getValue(cursor.get(j));
        eval.setValue(cursor.get(i), to);
        eval.setValue(cursor.get(j), from);
    }

    static void reverseGroups(ExecutionContext ctx, Evaluation eval) throws COptQuestException {
        if (!ctx.isEnabled()) {
            return;
        }
        for (int i = 0; i < ctx.permutationGroups.size(); i++) {
            PermutationTracker tracker = new PermutationTracker(ctx.permutationGroups.get(i));
            tracker.chooseRange(ctx);

            reverseRange(ctx, ctx.permutationGroups.get(i), eval, tracker.lowIndex, tracker.highIndex);
        }
    }

    static private void reverseRange(ExecutionContext ctx, COptQuestPermutationGroup group, Evaluation eval, int start, int end)
            throws COptQuestException {
        if (!ctx.isEnabled()) {
            return;
        }
        // Ordering the bounds lets callers pass the tracker's indices in either order.
        if (end < start) {
            int t = start;
            start = end;
            end = t;
        }
        // Swaps the two ends and moves inward, so the inclusive range is reversed. Example: start
        // 1 and end 4 swap positions 1 and 4, then 2 and 3.
        while (start < end) {
            swapValues(ctx, group, eval, start, end);
            start++;
            end--;
        }
    }

    static void randomSwapGroups(ExecutionContext ctx, Evaluation eval) throws COptQuestException {
        if (!ctx.isEnabled()) {
            return;
        }
        for (int i = 0; i < ctx.permutationGroups.size(); i++) {
            PermutationTracker tracker = new PermutationTracker(ctx.permutationGroups.get(i));
            tracker.chooseRange(ctx);

            randomSwapRange(ctx, ctx.permutationGroups.get(i), eval, tracker.lowIndex, tracker.highIndex);
        }
    }

    static private void randomSwapRange(ExecutionContext ctx, COptQuestPermutationGroup group, Evaluation eval, int start, int end)
            throws COptQuestException {
        if (!ctx.isEnabled()) {
            return;
        }
        if (end < start) {
            int t = start;
            start = end;
            end = t;
        }
        RandomPermutation randomSet = new RandomPermutation(ctx.seedCounter++ * 266732);
        randomSet.reset(start, end);

        // Each position in the range is swapped with a random partner drawn without repetition
        // from the same range, so values stay inside the range and the group stays a permutation.
        while (start <= end) {
            swapValues(ctx, group, eval, start, randomSet.takeRandom());
            start++;
        }
    }

    /**
     * Builds each group of target position by position from the two parents, choosing between the
     * next not-yet-used values that the tracker finds in each parent. The f_ arguments serve only
     * as weights when the choice is left to chance.
     */
    static void crossoverValues(ExecutionContext ctx, Evaluation target, Evaluation mappedSolution1,
                                Evaluation mappedSolution2, double f_mappedSolution1, double f_mappedSolution2, boolean useCutIndices,
                                boolean preferBetterSolution) throws COptQuestException {
        if (!ctx.isEnabled()) {
            return;
        }

        for (int g = 0; g < ctx.permutationGroups.size(); g++) {
            PermutationCursor cursor = new PermutationCursor(ctx.permutationGroups.get(g));

            int m1, m2;
            int p1, p2;
            double v1, v2;
            double last = 0;

            PermutationTracker tracker = new PermutationTracker(ctx.permutationGroups.get(g));
            for (int i = 0; i < cursor.size(); i++) {
                // With cut indices both searches start from position 0; otherwise each starts from
                // where the previously chosen value sits in that parent.
                if (useCutIndices) {
                    m1 = m2 = 0;
                } else {
                    m1 = tracker.findMatchingIndex(mappedSolution1, (int) last);
                    m2 = tracker.findMatchingIndex(mappedSolution2, (int) last);
                }
                p1 = tracker.nextUnvisited(mappedSolution1, m1);
                p2 = tracker.nextUnvisited(mappedSolution2, m2);
                v1 = mappedSolution1.getValue(cursor.get(p1));
                v2 = mappedSolution2.getValue(cursor.get(p2));

                // Equal values need no choice. Otherwise the value found at the earlier position
                // wins, and when both sit at the same position the choice is random, weighted by
                // the two f_ values.
                if (preferBetterSolution) {
                    if (ExecutionContext.nearlyEqual(v1, v2)) {
                        last = v1;
                    } else if (p1 < p2) {
                        last = v1;
                    } else if (p2 < p1) {
                        last = v2;
                    } else {
                        last = chooseBoundValue(ctx, v1, f_mappedSolution1, v2, f_mappedSolution2);
                    }
                } else {
                    last = chooseBoundValue(ctx, v1, f_mappedSolution1, v2, f_mappedSolution2);
                }
                target.setValue(cursor.get(i), last);
                // Recording the chosen value lets the tracker skip it in later searches.
                tracker.markVisited((int) last);
            }
        }
    }

    static void applyMappings(ExecutionContext ctx, SolutionList mappings, Evaluation to) throws COptQuestException {
        if (mappings == null) {
            return;
        }
        if (!ctx.isEnabled()) {
            return;
        }
        for (int g = 0; g < ctx.permutationGroups.size(); g++) {
            COptQuestPermutationGroup group = ctx.permutationGroups.get(g);
            PermutationCursor cursor = new PermutationCursor(group);
            PermutationTracker tracker = new PermutationTracker(group);

            tracker.allocateCounts();

            // For each target position, every stored solution votes with its first value not yet
            // used. The value the tracker reports as least used is taken and then marked used so
            // it is not picked again.
            for (int i = 0; i < cursor.size(); i++) {
                tracker.clearCounts();
                for (int k = 0; k < mappings.size(); k++) {
                    Evaluation best = mappings.getSolution(k);

                    tracker.recordPosition((int) best.getValue(cursor.get(tracker.nextUnvisited(best, 0))), k);
                }
                double val = tracker.findLeastUsed();
                to.setValue(cursor.get(i), val);
                tracker.markVisited((int) val);
            }
        }
    }

    /**
     * Picks f1 with probability w1/(w1+w2), otherwise f2, so the f arguments are the candidate
     * values and the w arguments their weights.
     */
    static private double chooseBoundValue(ExecutionContext ctx, double f1, double w1, double f2, double w2)
            throws COptQuestException {
        double[] weights = new double[]{w1, w2};
        return ctx.random.pickWeighted(weights, 2) == 0 ? f1 : f2;
    }

    static boolean validateAssignment(ExecutionContext ctx, Evaluation evaluation) throws COptQuestException {
        if (!ctx.isEnabled()) {
            return true;
        }
        for (int g = 0; g < ctx.permutationGroups.size(); g++) {
            PermutationCursor cursor = new PermutationCursor(ctx.permutationGroups.get(g));
            PermutationTracker tracker = new PermutationTracker(ctx.permutationGroups.get(g));

            for (cursor.reset(); cursor.hasNext(); ) {
                tracker.markVisited((int) evaluation.getValue(cursor.next()));
            }

            // A group of n variables covers every value 1..n only if each of its n values appears
            // exactly once, so any gap means a duplicate or a value outside the range.
            for (int i = 1; i <= cursor.size(); i++) {
                if (!tracker.isVisited(i)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Multiplies the factorials of all group sizes. Example: groups of 3 and 2 give 3! · 2! = 12.
     * It stops as soon as the product exceeds ENUM_MAX_TRUE, so a caller learns only that the
     * limit was passed, not the exact count.
     */
    static int countEnumerations(ExecutionContext ctx) {
        if (!ctx.isEnabled()) {
            return 0;
        }
        int e = 1;
        for (int g = 0; g < ctx.permutationGroups.size(); g++) {
            PermutationCursor cursor = new PermutationCursor(ctx.permutationGroups.get(g));

            for (int j = 1; j <= cursor.size(); ++j) {
                e *= j;
                if (e > ctx.settings.ENUM_MAX_TRUE) {
                    return e;
                }
            }
        }
        return e;
    }
}
