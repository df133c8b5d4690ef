/*
 * Produces candidates for problems whose variables are all zero-one, when the binary-combination
 * switch is on. generate walks pairs of solutions from the set. The first pair gets all eight
 * crossover operators, and each later pair gets one operator in a rotating cycle. If any pair was
 * combined, generate then runs a subset-enumeration step, a variable swap, a regression analyzer
 * and a cross-entropy solver. Subset progress lives in the supplied CombinationState and the
 * operator rotation lives in crossoverCounter, so both carry over between calls. Every candidate
 * goes through tryAccept tagged with a SearchMove; crossover moves also record both parents'
 * tie-break ranks.
 */
package com.pelrevik.optquest;

import java.util.List;

class CombinationCrossover extends SolutionGenerator
{
    /**
     * Created on first use, then kept for this object's lifetime.
     */
    private CrossEntropyParams sharedBuffer = null;
    private CombinationState combinationState;
    private RegressionState listener;

    CombinationCrossover(CommonUtils context, double threshold, CombinationState combinationState, RegressionState listener)
    {
        super(context, threshold);

        this.combinationState = combinationState;
        this.listener = listener;
    }

    @Override
    protected boolean hasMoreCandidates()
    {
        if (solutionSet == null)
            return false;
        // All crossovers assume zero-one values, so the generator is limited to problems flagged
        // allZeroOne.
        return context.allZeroOne && parameters.bBINARYCOMBINEALGORITHMS;
    }

    @Override
    public void generate() throws COptQuestException
    {
        if (!hasMoreCandidates())
            return;

        if (exhausted)
        {
            SolutionPrinter.logText(" ");
            SolutionPrinter.logText("Combinations ================================================");
            SolutionPrinter.logText(" ");
        }

        Object axis0 = null;
        Object axis1 = null;

        boolean bNewSolution = false;
        List<Solution> list = solutionSet.getSolutions();
        int size = list.size();
        // Visits each unordered pair once; a pair is combined only if at least one member is new
        // since the last solutionSet.clear().
        for (int i = 0;i < size;i++)
        {
            Solution sol0 = (Solution)list.get(i);
            for (int j = i + 1;j < size;j++)
            {
                Solution sol1 = (Solution)list.get(j);
                if (solutionSet.contains(sol0) || solutionSet.contains(sol1))
                {
                    bNewSolution = true;
                    // Only the first pair gets every operator; each other qualifying pair gets the
                    // next one in the rotation.
                    if ((i == 0) && (j == 1))
                        applyAllCrossovers(sol0, sol1);
                    else
                        applyNextCrossover(sol0, sol1);
                }
            }
        }

        if (bNewSolution)
        {
            generateCombination();

            // The follow-on generators run only when at least one pair was combined in this call.
            new VariableSwap(context, threshold).generate();

            new RegressionAnalyzer(context, threshold, listener).generate();

            SolutionGenerator generator = new CrossEntropySolver(context, threshold);
            // The observer is created once and reused, so every CrossEntropySolver across calls
            // reports into the same buffer.
            if (sharedBuffer == null)
                sharedBuffer = new CrossEntropyParams();
            generator.setObserver(sharedBuffer);
            generator.generate();
        }

        // Empties the set, so the next call treats only solutions added afterwards as new.
        solutionSet.clear();
    }

    /**
     * Not reset by generate, so the operator rotation continues across pairs and calls. Starting
     * at 0 makes the first call use case 1, and after case 8 the counter wraps back to 1.
     */
    int crossoverCounter = 0;
    private void applyNextCrossover(Solution sol0, Solution sol1) throws COptQuestException
    {
        ++crossoverCounter;
        if (crossoverCounter > 8)
            crossoverCounter = 1;
        switch (crossoverCounter)
        {
            case 1:
              averageCrossover(sol0, sol1);
              break;
            case 2:
              orCrossover(sol0, sol1);
              break;
            case 3:
              andCrossover(sol0, sol1);
              break;
            case 4:
              orRandomCrossover(sol0, sol1);
              break;
            case 5:
              andRandomCrossover(sol0, sol1);
              break;
            case 6:
              orBitCrossover(sol0, sol1);
              break;
            case 7:
              notAndCrossover(sol0, sol1);
              break;
            case 8:
              shuffleCrossover(sol0, sol1);
              break;
        }
    }

    private void applyAllCrossovers(Solution sol0, Solution sol1) throws COptQuestException
    {
        averageCrossover(sol0, sol1);
        orCrossover(sol0, sol1);
        andCrossover(sol0, sol1);
        orRandomCrossover(sol0, sol1);
        andRandomCrossover(sol0, sol1);
        orBitCrossover(sol0, sol1);
        notAndCrossover(sol0, sol1);
        shuffleCrossover(sol0, sol1);
    }

    /**
     * Sets each bit to 1 with the probability that blendValue gives for that variable.
     */
    private void averageCrossover(Solution sol0, Solution sol1) throws COptQuestException
    {
        Solution sol = new Solution(context);
        for (COptQuestVariable aVariables : variables)
        {
            COptQuestVariable var = aVariables;
            double pp = blendValue(sol0, sol1, var);
            if (context.random.nextDouble() < pp)
                sol.setValue(var, 1.0);
            else
                sol.setValue(var, 0.0);
        }
        SearchMove move = new SearchMove();
        move.addTrail(sol0.getTieBreakRank());
        move.addTrail(sol1.getTieBreakRank());
        sol.setTag(move);
        move.SetType(57);
        tryAccept(sol);
    }

    /**
     * Returns the chance that a bit should be 1. Weights are objective values, negated when
     * minimizing so that larger is always better. If either weight is at most 0, both are shifted
     * by |w0|+|w1|, which makes them non-negative. For example, -3 and 5 become 5 and 13, so with
     * v0=1 and v1=0 the result is 5/18, about 0.28. Agreement between the parents returns 0 or 1
     * directly, and equal weights return 0.5.
     */
    private double blendValue(Solution sol0, Solution sol1, COptQuestVariable var)
    {
        double w0, w1;
        if (context.getObjective().IsMaximize())
        {
            w0 = sol0.getObjectiveValue();
            w1 = sol1.getObjectiveValue();
        }
        else
        {
            w0 = - sol0.getObjectiveValue();
            w1 = - sol1.getObjectiveValue();
        }
        if ((w0 <= 0) || (w1 <= 0))
        {
            double d = Math.abs(w0) + Math.abs(w1);
            w0 += d;
            w1 += d;
        }

        double v0 = sol0.getValue(var);
        double v1 = sol1.getValue(var);
        if ((v0 == 1.0) && (v1 == 1.0))
            return 1.0;  // consensus
        if ((v0 == 0.0) && (v1 == 0.0))
            return 0.0;  // consensus
        else if (w0 == w1)
            return 0.5;
        else
            return (w0 * v0 + w1 * v1) / (w0 + w1);
    }

    /**
     * Keeps bits that are 1 in both parents and blends the rest by objective weight.
     */
    private void orCrossover(Solution sol0, Solution sol1) throws COptQuestException
    {
        Solution sol = new Solution(context);
        for (COptQuestVariable aVariables : variables)
        {
            COptQuestVariable var = aVariables;
            if ((sol0.getValue(var) == 1.0) && (sol1.getValue(var) == 1.0))
                sol.setValue(var, 1.0);
            else
            {
                double pp = blendValue(sol0, sol1, var);
                if (context.random.nextDouble() < pp)
                    sol.setValue(var, 1.0);
                else
                    sol.setValue(var, 0.0);
            }
        }
        SearchMove move = new SearchMove();
        move.addTrail(sol0.getTieBreakRank());
        move.addTrail(sol1.getTieBreakRank());
        sol.setTag(move);
        move.SetType(58);
        tryAccept(sol);
    }

    /**
     * Forces bits that are 0 in both parents to 0 and blends the rest by objective weight.
     */
    private void andCrossover(Solution sol0, Solution sol1) throws COptQuestException
    {
        Solution sol = new Solution(context);
        for (COptQuestVariable aVariables : variables)
        {
            COptQuestVariable var = aVariables;
            if ((sol0.getValue(var) == 0.0) && (sol1.getValue(var) == 0.0))
                sol.setValue(var, 0.0);
            else
            {
                double pp = blendValue(sol0, sol1, var);
                if (context.random.nextDouble() < pp)
                    sol.setValue(var, 1.0);
                else
                    sol.setValue(var, 0.0);
            }
        }
        SearchMove move = new SearchMove();
        move.addTrail(sol0.getTieBreakRank());
        move.addTrail(sol1.getTieBreakRank());
        sol.setTag(move);
        move.SetType(58);
        tryAccept(sol);
    }

    /**
     * Keeps shared 1 bits; every other bit is a fair coin flip.
     */
    private void orRandomCrossover(Solution sol0, Solution sol1) throws COptQuestException
    {
        Solution sol = new Solution(context);
        for (COptQuestVariable aVariables : variables)
        {
            COptQuestVariable var = aVariables;
            if ((sol0.getValue(var) == 1.0) && (sol1.getValue(var) == 1.0))
                sol.setValue(var, 1.0);
            else if (context.random.nextDouble() > 0.5)
                sol.setValue(var, 1.0);
            else
                sol.setValue(var, 0.0);
        }
        SearchMove move = new SearchMove();
        move.addTrail(sol0.getTieBreakRank());
        move.addTrail(sol1.getTieBreakRank());
        sol.setTag(move);
        move.SetType(59);
        tryAccept(sol);
    }

    /**
     * Keeps shared 0 bits; every other bit is a fair coin flip.
     */
    private void andRandomCrossover(Solution sol0, Solution sol1) throws COptQuestException
    {
        Solution sol = new Solution(context);
        for (COptQuestVariable aVariables : variables)
        {
            COptQuestVariable var = aVariables;
            if ((sol0.getValue(var) == 0.0) && (sol1.getValue(var) == 0.0))
                sol.setValue(var, 0.0);
            else if (context.random.nextDouble() > 0.5)
                sol.setValue(var, 1.0);
            else
                sol.setValue(var, 0.0);
        }
        SearchMove move = new SearchMove();
        move.addTrail(sol0.getTieBreakRank());
        move.addTrail(sol1.getTieBreakRank());
        sol.setTag(move);
        move.SetType(59);
        tryAccept(sol);
    }

    /**
     * Deterministic: a bit is 1 when either parent has it at 1.
     */
    private void orBitCrossover(Solution sol0, Solution sol1) throws COptQuestException
    {
        Solution sol = new Solution(context);
        for (COptQuestVariable aVariables : variables)
        {
            COptQuestVariable var = aVariables;
            if ((sol0.getValue(var) == 1.0) || (sol1.getValue(var) == 1.0))
                sol.setValue(var, 1.0);
            else
                sol.setValue(var, 0.0);
        }
        SearchMove move = new SearchMove();
        move.addTrail(sol0.getTieBreakRank());
        move.addTrail(sol1.getTieBreakRank());
        sol.setTag(move);
        move.SetType(60);
        tryAccept(sol);
    }

    /**
     * Deterministic: a bit is 1 only when both parents have it at 1.
     */
    private void notAndCrossover(Solution sol0, Solution sol1) throws COptQuestException
    {
        Solution sol = new Solution(context);
        for (COptQuestVariable aVariables : variables)
        {
            COptQuestVariable var = aVariables;
            if ((sol0.getValue(var) == 0.0) || (sol1.getValue(var) == 0.0))
                sol.setValue(var, 0.0);
            else
                sol.setValue(var, 1.0);
        }
        SearchMove move = new SearchMove();
        move.addTrail(sol0.getTieBreakRank());
        move.addTrail(sol1.getTieBreakRank());
        sol.setTag(move);
        move.SetType(60);
        tryAccept(sol);
    }

    /**
     * Starts from a copy of sol0 and takes sol1's value at half of the positions where they
     * differ, visited in shuffled order.
     */
    private void shuffleCrossover(Solution sol0, Solution sol1) throws COptQuestException
    {
        Solution solution = new Solution(context);
        int nVars = variables.size();
        int diff = 0;
        for (COptQuestVariable aVariables : variables)
        {
            COptQuestVariable var = aVariables;
            solution.setValue(var, sol0.getValue(var));
            // diff counts the positions where the parents disagree; the loop below flips at most
            // diff/2 of them.
            if (sol0.getValue(var) != sol1.getValue(var))
                ++diff;
        }
        int[] map = new int[nVars];
        for (int iVar = 0;iVar < nVars;++iVar)
            map[iVar] = iVar;

        // The shuffle comes from a generator built from bestRank, not from context.random.
        PermutationGenerator pg = new PermutationGenerator(342 * context.bestRank);
        pg.permuteRange(0, variables.size() - 1, map);

        int flips = 0;
        for (int i = 0;i < nVars;++i)
        {
            int iVar = map[i];
            if (sol0.getValueAt(iVar) != sol1.getValueAt(iVar))
            {
                solution.setValueAt(iVar, sol1.getValueAt(iVar));
                ++flips;
            }
            // Stops once diff/2 of the differing bits have been flipped.
            if (flips >= (diff / 2))
                break;
        }

        SearchMove move = new SearchMove();
        move.addTrail(sol0.getTieBreakRank());
        move.addTrail(sol1.getTieBreakRank());
        solution.setTag(move);
        move.SetType(61);
        tryAccept(solution);
    }

    /**
     * Advances the lexicographic enumeration of index subsets by one step per call. The active
     * indices are positions 0 through subsetSize, so the subset holds subsetSize+1 indices. With 4
     * variables the subsets run {0},{1},{2},{3}, then {0,1},{0,2},{0,3},{1,2}, and so on. Each
     * built subset yields a solution with those bits set and a second solution that is its
     * complement. Subsets containing every variable are never built.
     */
    private void generateCombination() throws COptQuestException
    {
        int nVars = variables.size();
        if (combinationState.subsetSize >= nVars)
            return; // already enumerated all possible subsets.

        if (combinationState.indices == null)
        {
            // first time through
            combinationState.indices = new int[nVars];
            for (int i = 0;i < nVars;i++)
                combinationState.indices[i] = -1; // first increment makes it zero
            combinationState.subsetSize = 0;
        }

        int pos = combinationState.subsetSize; // start with the current size
        while (pos >= 0)
        {
            // Tries the next value at this position; it must leave room for the nValues larger
            // indices that follow it.
            combinationState.indices[pos]++; // move thru' all possible valid values
            int nValues = combinationState.subsetSize - pos; // what's left
            if (combinationState.indices[pos] < (nVars - nValues))
                break; // this one works.
            --pos; // Try to backtrack
            if (pos == -1)
            {
                // Make subset one larger
                combinationState.subsetSize++;
                if (combinationState.subsetSize >= nVars)
                    return; // done with full set
            }
        } // if could not backtrack, make subset one larger and reset them all.
        // The size just grew, so the enumeration restarts at the first subset of the new size,
        // 0,1,...,subsetSize.
        if (pos == -1)
        {
            for (int i = 0;i <= combinationState.subsetSize;i++)
                combinationState.indices[i] = i;
        }
        else if (pos < combinationState.subsetSize)
        {
            // After position pos advances, each later position restarts one above its predecessor,
            // keeping indices strictly increasing.
            for (int i = pos + 1;i <= combinationState.subsetSize;i++)
            {
                if (i > 0)
                    combinationState.indices[i] = combinationState.indices[i - 1] + 1;
            }
        }

        if ((combinationState.subsetSize + 1) >= nVars)
            return; // don't try to build a solution just yet, wait until next time

        Solution sol = new Solution(context);
        for (int i = 0;i < nVars;i++)
            sol.setValueAt(i, 0.0);
        for (int i = 0;i <= combinationState.subsetSize;i++)
            sol.setValueAt(combinationState.indices[i], 1.0);
        sol.setTag(new SearchMove(65));
        tryAccept(sol);

        // build the complement of that
        sol = countRejection(sol);
        sol.setTag(new SearchMove(65));
        tryAccept(sol);
    }

    /**
     * Copies sol, then sets each bit to 1 where sol is below 0.5 and to 0 otherwise.
     */
    private Solution countRejection(Solution sol) throws COptQuestException
    {
        int nVars = variables.size();
        Solution complement = new Solution(context, sol);
        for (int i = 0;i < nVars;i++)
            complement.setValueAt(i, (sol.getValueAt(i) < 0.5) ? 1.0 : 0.0);
        return complement;
    }

}
