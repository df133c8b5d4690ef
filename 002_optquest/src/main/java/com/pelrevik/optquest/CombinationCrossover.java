/*
 * Produces offspring from pairs of reference-set solutions whose variables hold 0/1 values, then
 * runs follow-up searches. execute walks every pair in the reference set, and for each pair where
 * at least one member's generation is at least m_Definition.previousGeneration it applies
 * operators: the first pair (indices 0 and 1) gets all eight, and every other pair gets one
 * operator chosen by the rotating operatorIndex field, which persists across calls. Each operator
 * builds a child variable by variable through m_Iterator, keys it with both parents' generations
 * plus an operator tag, and hands it to storeOffspring. If any pair was combined, execute advances
 * the subset enumeration held in m_Definition.subsetState and then runs SwapSearch, Improver and
 * Intensifier over the shared state.
 */
package com.pelrevik.optquest;

class CombinationCrossover
        extends SearchBase {
    CombinationCrossover(ProblemDefinition definition, SolutionList2 solutions, double factor) {
        super(definition, solutions, factor);
    }

    @Override
    void execute()
            throws COptQuestException {
        // With no reference set there is nothing to combine; previousGeneration is also left
        // unchanged, because this return comes before its update at the end.
        if (this.m_ReferenceSet == null) {
            return;
        }
        if (this.m_debug) {
            this.logger.printLine(" ");
            this.logger.printLine("Combinations ================================================");
            this.logger.printLine(" ");
        }
        Solution first = null;
        Solution second = null;

        int i = 0;
        boolean combined = false;
        // Combine each pair of reference solutions in which at least one is newer than the last pass.
        for (int j = this.m_ReferenceSet.size(); i < j; i++) {
            // Pairs are taken with i < k, so each unordered pair is visited once and no solution
            // is paired with itself; a set of 4 gives 6 pairs.
            for (int k = i + 1; k < j; k++) {
                first = this.m_ReferenceSet.getSolution(i);
                second = this.m_ReferenceSet.getSolution(k);
                if ((first.getGeneration() >= this.m_Definition.previousGeneration) || (second.getGeneration() >= this.m_Definition.previousGeneration)) {
                    combined = true;
                    // The pair formed by the first two reference solutions gets every operator at
                    // once; if COptQuestException.e is nonzero after that, it also takes the next
                    // operator in the rotation.
                    if ((i == 0) && (k == 1)) {
                        applyAllOperators(first, second);
                        if (COptQuestException.e != 0) {
                            applyNextOperator(first, second);
                        }
                    } else {
                        applyNextOperator(first, second);
                    }
                }
            }
        }
        // Follow-up searches run only when at least one pair was new. SwapSearch, Improver and
        // Intensifier are built fresh on each pass but share sharedState, while the SolutionPool
        // is created once and kept in the pool field for later passes.
        if (combined) {
            enumerateSubsets();
            new SwapSearch(this.m_Definition, this.sharedState).explore();
            new Improver(this.m_Definition, this.sharedState).improve();
            SearchBase intensifier = new Intensifier(this.m_Definition, this.sharedState);
            if (this.pool == null) {
                this.pool = new SolutionPool();
            }
            intensifier.attachPool(this.pool);
            intensifier.execute();
        }
        // Recording the current generation here makes the next call skip pairs whose members both
        // predate it, so pairs already combined are not combined again.
        this.m_Definition.previousGeneration = this.m_Definition.currentGeneration;
    }

    // Cycles through the eight combination operators, one operator per call.
    void applyNextOperator(Solution first, Solution second)
            throws COptQuestException {
        // operatorIndex starts at 0, so the first call uses operator 1; after 8 it wraps back to
        // 1, giving the order 1, 2, ..., 8, 1, ...
        this.operatorIndex += 1;
        if (this.operatorIndex > 8) {
            this.operatorIndex = 1;
        }
        // While COptQuestException.e is zero, each case stops after its own operator; when it is
        // nonzero, control falls through, and the following operators up to pathRelink run as
        // well.
        switch (this.operatorIndex) {
            case 1:
                weightedCrossover(first, second);
                if (COptQuestException.e == 0) {
                    break;
                }
            case 2:
                keepCommonOnes(first, second);
                if (COptQuestException.e == 0) {
                    break;
                }
            case 3:
                keepCommonZeros(first, second);
                if (COptQuestException.e == 0) {
                    break;
                }
            case 4:
                mixOnesRandomly(first, second);
                if (COptQuestException.e == 0) {
                    break;
                }
            case 5:
                mixZerosRandomly(first, second);
                if (COptQuestException.e == 0) {
                    break;
                }
            case 6:
                orOnes(first, second);
                if (COptQuestException.e == 0) {
                    break;
                }
            case 7:
                andZeros(first, second);
                if (COptQuestException.e == 0) {
                    break;
                }
            case 8:
                pathRelink(first, second);
                break;
            default:
        }
    }

    /**
     * Runs the eight operators in a fixed order, so eight children are stored for the pair.
     */
    void applyAllOperators(Solution first, Solution second)
            throws COptQuestException {
        weightedCrossover(first, second);
        keepCommonOnes(first, second);
        keepCommonZeros(first, second);
        mixOnesRandomly(first, second);
        mixZerosRandomly(first, second);
        orOnes(first, second);
        andZeros(first, second);
        pathRelink(first, second);
    }

    void weightedCrossover(Solution first, Solution second)
            throws COptQuestException {
        // Sets each variable to 1 with the probability returned by blendWeight. Positions where
        // the parents agree are copied, and the rest lean toward the parent with the better
        // shifted objective.
        Solution child = new Solution(this.m_Definition);

        this.m_Iterator.reset();
        while (this.m_Iterator.hasNext()) {
            COptQuestVariable variable = this.m_Iterator.next();
            double weight = blendWeight(first, second, variable);
            if (this.m_Definition.random.nextUniform() < weight) {
                child.setValue(variable, 1.0D);
                if (COptQuestException.e == 0) {
                    continue;
                }
            }
            child.setValue(variable, 0.0D);
        }
        // The key records both parents' generations and an operator tag before the child goes to
        // storeOffspring along with its parents.
        BitBuffer key = new BitBuffer();
        key.writeInt(first.getGeneration());
        key.writeInt(second.getGeneration());
        child.setKey(key);
        key.writeTag(57);
        storeOffspring(child, first, second);
    }

    // Probability of a 1 for the variable, weighting each parent's value by its shifted objective.
    double blendWeight(Solution first, Solution second, COptQuestVariable variable)
            throws COptQuestException {
        double weight1;
        double weight2;
        // Weights are objective values oriented so that larger is better, which means they are
        // negated for minimization.
        if (this.m_Definition.objective.IsMaximize()) {
            weight1 = first.getObjective();
            weight2 = second.getObjective();
            // When COptQuestException.e is nonzero, the maximize case also uses the negated
            // objectives.
            if (COptQuestException.e != 0) {
                weight1 = -first.getObjective();
                weight2 = -second.getObjective();
            }
        } else {
            weight1 = -first.getObjective();
            weight2 = -second.getObjective();
        }
        // If either weight is not positive, both are raised by the sum of their magnitudes.
        // Example: weights -3 and 5 get a shift of 8 and become 5 and 13; weights -3 and -5 become
        // 5 and 3.
        if ((weight1 <= 0.0D) || (weight2 <= 0.0D)) {
            double shift = Math.abs(weight1) + Math.abs(weight2);
            weight1 += shift;
            weight2 += shift;
        }
        double value1 = first.getValue(variable);
        double value2 = second.getValue(variable);
        // When the parents agree, their shared value decides the result outright, before any
        // weighting.
        if ((value1 == 1.0D) && (value2 == 1.0D)) {
            return 1.0D;
        }
        if ((value1 == 0.0D) && (value2 == 0.0D)) {
            return 0.0D;
        }
        // Equal weights give an even chance. This also covers both weights being 0 after the
        // shift, which would otherwise divide by zero.
        if (weight1 == weight2) {
            return 0.5D;
        }
        // Here the values differ, so for 0/1 data the result is the weight share of the parent
        // holding the 1. Example: weights 5 and 13 with first=1 and second=0 give 5/18, about
        // 0.28.
        double blended = (weight1 * value1 + weight2 * value2) / (weight1 + weight2);
        return blended;
    }

    void keepCommonOnes(Solution first, Solution second)
            throws COptQuestException {
        // Positions where both parents hold 1 stay 1; any other position is drawn with
        // blendWeight.
        Solution child = new Solution(this.m_Definition);

        this.m_Iterator.reset();
        while (this.m_Iterator.hasNext()) {
            COptQuestVariable variable = this.m_Iterator.next();
            if ((first.getValue(variable) == 1.0D) && (second.getValue(variable) == 1.0D)) {
                child.setValue(variable, 1.0D);
                if (COptQuestException.e == 0) {
                    continue;
                }
            }
            double weight = blendWeight(first, second, variable);
            if (this.m_Definition.random.nextUniform() < weight) {
                child.setValue(variable, 1.0D);
                if (COptQuestException.e == 0) {
                    continue;
                }
            }
            child.setValue(variable, 0.0D);
        }
        BitBuffer key = new BitBuffer();
        key.writeInt(first.getGeneration());
        key.writeInt(second.getGeneration());
        child.setKey(key);
        key.writeTag(58);
        storeOffspring(child, first, second);
    }

    void keepCommonZeros(Solution first, Solution second)
            throws COptQuestException {
        // Positions where both parents hold 0 stay 0; others are drawn with blendWeight. It writes
        // the same key tag as keepCommonOnes.
        Solution child = new Solution(this.m_Definition);

        this.m_Iterator.reset();
        while (this.m_Iterator.hasNext()) {
            COptQuestVariable variable = this.m_Iterator.next();
            if ((first.getValue(variable) == 0.0D) && (second.getValue(variable) == 0.0D)) {
                child.setValue(variable, 0.0D);
                if (COptQuestException.e == 0) {
                    continue;
                }
            }
            double weight = blendWeight(first, second, variable);
            if (this.m_Definition.random.nextUniform() < weight) {
                child.setValue(variable, 1.0D);
                if (COptQuestException.e == 0) {
                    continue;
                }
            }
            child.setValue(variable, 0.0D);
        }
        BitBuffer key = new BitBuffer();
        key.writeInt(first.getGeneration());
        key.writeInt(second.getGeneration());
        child.setKey(key);
        key.writeTag(58);
        storeOffspring(child, first, second);
    }

    void mixOnesRandomly(Solution first, Solution second)
            throws COptQuestException {
        // Common 1s are kept. Every other position, common 0s included, is a fair coin flip that
        // ignores the parents' objectives.
        Solution child = new Solution(this.m_Definition);

        this.m_Iterator.reset();
        while (this.m_Iterator.hasNext()) {
            COptQuestVariable variable = this.m_Iterator.next();
            if ((first.getValue(variable) == 1.0D) && (second.getValue(variable) == 1.0D)) {
                child.setValue(variable, 1.0D);
                if (COptQuestException.e == 0) {
                    continue;
                }
            }
            if (this.m_Definition.random.nextUniform() > 0.5D) {
                child.setValue(variable, 1.0D);
                if (COptQuestException.e == 0) {
                    continue;
                }
            }
            child.setValue(variable, 0.0D);
        }
        BitBuffer key = new BitBuffer();
        key.writeInt(first.getGeneration());
        key.writeInt(second.getGeneration());
        child.setKey(key);
        key.writeTag(59);
        storeOffspring(child, first, second);
    }

    void mixZerosRandomly(Solution first, Solution second)
            throws COptQuestException {
        // Mirror of mixOnesRandomly: common 0s are kept, and every other position, common 1s
        // included, becomes 1 when the draw exceeds 0.5.
        Solution child = new Solution(this.m_Definition);

        this.m_Iterator.reset();
        while (this.m_Iterator.hasNext()) {
            COptQuestVariable variable = this.m_Iterator.next();
            if ((first.getValue(variable) == 0.0D) && (second.getValue(variable) == 0.0D)) {
                child.setValue(variable, 0.0D);
                if (COptQuestException.e == 0) {
                    continue;
                }
            }
            if (this.m_Definition.random.nextUniform() > 0.5D) {
                child.setValue(variable, 1.0D);
                if (COptQuestException.e == 0) {
                    continue;
                }
            }
            child.setValue(variable, 0.0D);
        }
        BitBuffer key = new BitBuffer();
        key.writeInt(first.getGeneration());
        key.writeInt(second.getGeneration());
        child.setKey(key);
        key.writeTag(59);
        storeOffspring(child, first, second);
    }

    void orOnes(Solution first, Solution second)
            throws COptQuestException {
        // Deterministic union: a position is 1 when either parent has a 1 there. Example: 1100 and
        // 1010 give 1110.
        Solution child = new Solution(this.m_Definition);

        this.m_Iterator.reset();
        while (this.m_Iterator.hasNext()) {
            COptQuestVariable variable = this.m_Iterator.next();
            if ((first.getValue(variable) == 1.0D) || (second.getValue(variable) == 1.0D)) {
                child.setValue(variable, 1.0D);
                if (COptQuestException.e == 0) {
                    continue;
                }
            }
            child.setValue(variable, 0.0D);
        }
        BitBuffer key = new BitBuffer();
        key.writeInt(first.getGeneration());
        key.writeInt(second.getGeneration());
        child.setKey(key);
        key.writeTag(60);
        storeOffspring(child, first, second);
    }

    void andZeros(Solution first, Solution second)
            throws COptQuestException {
        // Deterministic intersection of the 1s: a position is 1 only when both parents have a 1
        // there. Example: 1100 and 1010 give 1000.
        Solution child = new Solution(this.m_Definition);

        this.m_Iterator.reset();
        while (this.m_Iterator.hasNext()) {
            COptQuestVariable variable = this.m_Iterator.next();
            if ((first.getValue(variable) == 0.0D) || (second.getValue(variable) == 0.0D)) {
                child.setValue(variable, 0.0D);
                if (COptQuestException.e == 0) {
                    continue;
                }
            }
            child.setValue(variable, 1.0D);
        }
        BitBuffer key = new BitBuffer();
        key.writeInt(first.getGeneration());
        key.writeInt(second.getGeneration());
        child.setKey(key);
        key.writeTag(60);
        storeOffspring(child, first, second);
    }

    // Starts from the first parent and, visiting positions in random order, takes the second
    // parent's value where they differ; stops after about half as many steps as differing positions.
    void pathRelink(Solution first, Solution second)
            throws COptQuestException {
        Solution child = new Solution(this.m_Definition);

        // i is the variable count. j counts the positions where the parents differ, found while
        // the child is filled with the first parent's values.
        int i = this.m_Iterator.size();
        int j = 0;

        this.m_Iterator.reset();
        while (this.m_Iterator.hasNext()) {
            COptQuestVariable variable = this.m_Iterator.next();
            child.setValue(variable, first.getValue(variable));
            if (first.getValue(variable) != second.getValue(variable)) {
                j++;
            }
        }
        int[] order = new int[i];
        for (int k = 0; k < i; k++) {
            order[k] = k;
        }
        // order starts as 0..i-1 and is shuffled in place by a permutation whose seed is derived
        // from the current generation.
        new RandomPermutation(342 * this.m_Definition.currentGeneration).fillShuffled(0, this.m_Iterator.size() - 1, order);
        int flips = 0;
        // With only one differing position, j/2 is 0, so the loop breaks on its first visit, and
        // the child may remain a copy of the first parent.
        for (int m = 0; m < i; m++) {
            int n = order[m];
            if (first.getValueAt(n) != second.getValueAt(n)) {
                child.setValueAt(n, second.getValueAt(n));
                flips++;
            }
            // The loop stops once j/2 differences have been copied. Example: with 6 differing
            // positions it stops after the third copy.
            if ((flips >= j / 2) && (COptQuestException.e == 0)) {
                break;
            }
        }
        BitBuffer key = new BitBuffer();
        key.writeInt(first.getGeneration());
        key.writeInt(second.getGeneration());
        child.setKey(key);
        key.writeTag(61);
        storeOffspring(child, first, second);
    }

    /**
     * Rotating position used by applyNextOperator, in 1..8 after the first call. It lives on the
     * instance, so successive pairs and passes continue the rotation.
     */
    int operatorIndex = 0;

    // Advances the stored index subset to the next one (growing its size when the current size is
    // exhausted), then evaluates the solution with those positions set and its complement.
    private void enumerateSubsets()
            throws COptQuestException {
        // i is the number of variables; once topIndex reaches it, every subset size has been used
        // and nothing more is done.
        int i = this.m_Iterator.size();
        if (this.m_Definition.subsetState.topIndex >= i) {
            return;
        }
        // On the first call every slot is -1 and topIndex is 0. The subset size is therefore
        // topIndex+1 = 1, and the increment below moves slot 0 to 0.
        if (this.m_Definition.subsetState.subset == null) {
            this.m_Definition.subsetState.subset = new int[i];
            for (int k = 0; k < i; k++) {
                this.m_Definition.subsetState.subset[k] = -1;
            }
            this.m_Definition.subsetState.topIndex = 0;
        }
        int j = this.m_Definition.subsetState.topIndex;
        // Odometer step: bump the rightmost slot, where slot j may go no higher than
        // i-1-(topIndex-j), leaving room for the larger indices to its right. On overflow, move
        // left; if every slot overflows, the size grows by one. With 4 variables this yields {0},
        // {1}, {2}, {3}, then {0,1}, {0,2}, {0,3}, {1,2}, and so on.
        while (j >= 0) {
            this.m_Definition.subsetState.subset[j] += 1;
            int k = this.m_Definition.subsetState.topIndex - j;
            if ((this.m_Definition.subsetState.subset[j] >= i - k) || (COptQuestException.e != 0)) {
                j--;
                if (j == -1) {
                    this.m_Definition.subsetState.topIndex += 1;
                    if (this.m_Definition.subsetState.topIndex >= i) {
                        return;
                    }
                }
                continue;
            }
            break;
        }
        // After the size grows, enumeration restarts at the lowest subset 0..topIndex. After an
        // inner slot advances, the slots to its right restart just after it.
        if (j == -1) {
            for (int k = 0; k <= this.m_Definition.subsetState.topIndex; k++) {
                this.m_Definition.subsetState.subset[k] = k;
            }
        } else if (j < this.m_Definition.subsetState.topIndex) {
            for (int k = j + 1; k <= this.m_Definition.subsetState.topIndex; k++) {
                this.m_Definition.subsetState.subset[k] = (this.m_Definition.subsetState.subset[k - 1] + 1);
            }
        }
        // A subset covering every variable is not evaluated; with 4 variables the largest size
        // evaluated is 3.
        if (this.m_Definition.subsetState.topIndex + 1 >= i) {
            return;
        }
        // Builds a solution whose 1s are exactly the subset's positions, then evaluates it and its
        // complement under the same key tag. With 4 variables and subset {0,2} these are 1010 and
        // 0101.
        Solution subsetSolution = new Solution(this.m_Definition);
        for (j = 0; j < i; j++) {
            subsetSolution.setValueAt(j, 0.0D);
        }
        for (j = 0; j <= this.m_Definition.subsetState.topIndex; j++) {
            subsetSolution.setValueAt(this.m_Definition.subsetState.subset[j], 1.0D);
        }
        subsetSolution.setKey(new BitBuffer(65));
        evaluate(subsetSolution);
        Solution complementSolution = complement(subsetSolution);
        complementSolution.setKey(new BitBuffer(65));
        evaluate(complementSolution);
    }

    // Copy of the solution with every position flipped between 0 and 1.
    Solution complement(Solution source)
            throws COptQuestException {
        int i = this.m_Iterator.size();
        Solution flipped = new Solution(this.m_Definition);
        // Values below 0.5 become 1 and all others become 0, so fractional values are rounded as
        // they are flipped: 0.3 gives 1 and 0.7 gives 0.
        flipped.copyFrom(source);
        for (int j = 0; j < i; j++) {
            flipped.setValueAt(j, source.getValueAt(j) < 0.5D ? 1 : 0);
        }
        return flipped;
    }

    /**
     * Created lazily in execute and reused for every later Intensifier run by this instance.
     */
    private SolutionPool pool = null;
}
