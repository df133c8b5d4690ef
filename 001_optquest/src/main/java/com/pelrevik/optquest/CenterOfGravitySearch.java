/*
 * Builds one candidate that summarizes the current solution set and offers it through tryAccept.
 * Design variables take their most frequent step value, with ties broken at random. Tuple
 * variables take the component-wise mean, mapped back to a tuple index, and every other variable
 * takes the arithmetic mean. generate runs only after hasMoreCandidates passes and adds its
 * elapsed time to timer slot 7. The result is tagged with a SearchMove built with 7 from the set,
 * and is blended by voting when permutation variables exist.
 */
package com.pelrevik.optquest;

/** implements the center of gravity search process
 */
class CenterOfGravitySearch extends SolutionGenerator
{

    CenterOfGravitySearch(CommonUtils context, double threshold)
    {
        super(context, threshold);
    }

    @Override
    protected boolean hasMoreCandidates()
    {
        // A center needs at least two solutions; with no set there is nothing to summarize.
        if (solutionSet == null)
            return false;
        if (solutionSet.size2() < 2)
            return false;
        // Objectives that are not multi-objective frontiers always allow the search; frontier
        // objectives must also have search enabled.
        if (!(context.getObjective() instanceof COptQuestFrontierMultiObjective))
            return true; // not multi-objective
        if (!((COptQuestFrontierMultiObjective)context.getObjective()).isSearchEnabled())
            return false;
        return true;
    }

    @Override
    public void generate() throws COptQuestException
    {
        if (!hasMoreCandidates())
            return;
        long time = System.currentTimeMillis();

        tryAccept(computeCenterOfGravity());

        context.timer.elapsedTimes[7] += System.currentTimeMillis() - time;
    }

    private Solution computeCenterOfGravity() throws COptQuestException
    {
        // Result printing is tied to the exhausted flag instead of a separate switch.
        final boolean bPRINTALLRESULTS = exhausted;
        if (bPRINTALLRESULTS)
        {
            SolutionPrinter.logText("\nCenter Of Gravity ================================================\n");
        }

        Solution sol = new Solution(context); // allocate the current center of gravity
        double sum;
        int divisor = 0;
        // This is at least 2 here, because generate reaches this method only after
        // hasMoreCandidates, so the divisions below never divide by zero.
        int nSolutions = solutionSet.size2();
        Object axis = null;
        for (COptQuestVariable var : variables)
        {
            if (var instanceof COptQuestDesignVariable)
            {
                // One counter for each step value, sized by classifyRange.
                int[] tally = new int[var.classifyRange()];
                // tally up all the values in the solution set
                for (Solution s : solutionSet.getSolutions())
                {
                    double x = s.getValue(var);
                    double y = var.GetLowerBound();
                    // Walks y up from the lower bound one step per slot until it nearly equals x.
                    // For example, with lower bound 0, step 0.5 and x = 1.0, slot 2 is counted. A
                    // value that matches no step is not counted at all.
                    for (int i = 0; i < tally.length; i++)
                    {
                        if (CommonUtils.isNearlyEqual(x, y))
                        {
                            tally[i]++;
                            break;
                        }
                        y = y + var.GetStepSize();
                    }
                }
                // find the maximum tally
                int bestTally = tally[0], bestIndex = 0;
                // The strict comparison keeps the lowest index among equal tallies, so bestIndex
                // is already valid when there is no tie.
                for (int i = 0; i < tally.length; i++)
                {
                    if (tally[i] > bestTally)
                    {
                        bestTally = tally[i];
                        bestIndex = i;
                    }
                }
                // resolve ties, if any
                int nTies = 0;
                for (int i = 0; i < tally.length; i++)
                {
                    if (tally[i] == bestTally)
                        nTies++;
                }

                // pick one of the tied values at random
                if (nTies > 1)
                {
                    // The truncated draw chooses which tied slot to use, counting from 1. With
                    // tallies {3,1,3} there are 2 ties, so winner 1 gives index 0 and winner 2
                    // gives index 2.
                    int winner = (int)context.random.nextUniform(1, nTies);
                    int n = 0;
                    for (int i = 0; i < tally.length; i++)
                    {
                        if (tally[i] == bestTally)
                        {
                            ++n;
                            if (n == winner)
                            {
                                bestIndex = i;
                                break;
                            }
                        }
                    }
                }
                // Converts the winning slot back to a value, so index 2 with lower bound 0 and
                // step 0.5 gives 1.0.
                sol.setValue(var, var.GetLowerBound() + bestIndex * var.GetStepSize());
            }
            else if (var instanceof COptQuestTupleVariable)
            {
                COptQuestTupleVariable tupleVar = (COptQuestTupleVariable)var;
                double[] average = new double[tupleVar.getTupleSize()];
                for (Solution s : solutionSet.getSolutions())
                {
                    double[] oneSol = tupleVar.getTupleValue(s.getValue(tupleVar));
                    for (int i = 0; i < average.length; i++)
                        average[i] += oneSol[i];
                }

                // Component-wise mean: tuples (1,2) and (3,6) give (2,4), which getTupleIndex
                // turns back into an index value.
                for (int i = 0; i < average.length; i++)
                    average[i] = average[i] / nSolutions;
                sol.setValue(tupleVar, tupleVar.getTupleIndex(average));
            }
            else
            {
                // Any other variable gets the plain mean of its values across the set.
                sum = 0;
                for (Solution s : solutionSet.getSolutions())
                    sum += s.getValue(var);
                sol.setValue(var, sum / nSolutions);
            }
        }

        if (bPRINTALLRESULTS)
        {
            SolutionPrinter.printText("\n       COG Solution Generator: ");
            SolutionPrinter.printSolution(sol);
        }
        // The move records bestRank and the whole set the center was built from.
        SearchMove move = new SearchMove(7, this.context.bestRank,
                this.solutionSet.getSolutions());
        sol.setTag(move);
        // With permutation variables, the center is mixed with the set's solutions after it is
        // tagged, so the subtype marks the blended result.
        if (variableSet.hasPermutationVariables())
        {
            move.SetSubType(1008);
            PermutationAlgorithms.GenerateVotingFromRefSet(context, solutionSet.getSolutions(), sol);
        }
        return sol;
    }
}
