/*
 * Generates candidate solutions from the current members of solutionSet, with generate as the
 * driver. It first fits parabolas over triples, but only without permutation variables and with at
 * least three members. It then passes over pairs of list positions to extrapolate, cross over and
 * line-search, and finally builds single-solution moves from the best member. extrapolate,
 * midpoint, quadraticCombine and lineSearch each build Solution objects, tag them with a
 * SearchMove that records the move number and the parents' tie-break ranks, and pass the ones they
 * finish to tryAccept. The weight field carries the extrapolation divisor from pair to pair and
 * from call to call, and context2 keeps flags that let roundValues fire once per rank band.
 */
package com.pelrevik.optquest;

import java.util.Iterator;
import java.util.List;

/**
 * Builds new candidates from the solutions in solutionSet. It fits a parabola over triples,
 * extrapolates and line-searches over pairs, then rounds, mutates to a bound and blend-tags the
 * best solution. Every candidate goes through tryAccept.
 */
class CombinationSearch extends SolutionGenerator {

    /**
     * Divisor for extrapolation steps. generate reassigns it for every pair after the first, so
     * the first pair of a call uses the value left by the previous call, or 3 from the
     * constructor.
     */
    private int weight;

    /**
     * When true, generate skips the crossover on the top pair and the rounding and bound-mutation
     * moves; the constructor sets it false and generate only reads it.
     */
    boolean skipSpecial;

    /**
     * Holds the seven isRoundOff flags; roundValues only sets them, so each rank band yields at
     * most one rounded candidate while this data object stays in use.
     */
    private CombinationGeneratorData context2;

    CombinationSearch(CommonUtils optQuestEngine, double d, CombinationGeneratorData context2) {
        super(optQuestEngine, d);
        this.context2 = context2;
        weight = 3;
        skipSpecial = false;
    }

    /**
     * Always true, so the first check in generate never stops it unless a subclass overrides this.
     */
    @Override
    protected boolean hasMoreCandidates() {
        return true;
    }

    @Override
    public void generate()
        throws COptQuestException {
        if (!hasMoreCandidates()) {
            return;
        }
        // exhausted is inherited; when it is set, a banner is logged before this round's
        // combination moves.
        if (exhausted) {
            SolutionPrinter.logText(" ");
            SolutionPrinter.logText("Combinations ================================================");
            SolutionPrinter.logText(" ");
        }
        Object obj = null;
        Object obj1 = null;
        Object obj2 = null;
        // size is fixed here, so the loops cover only the solutions counted at this point even
        // though tryAccept runs between iterations.
        List solutions = solutionSet.getSolutions();
        int size = solutions.size();
        // Split point between the front and back half of the list, by integer division: with 7
        // solutions it is 3, so positions 0 to 3 count as front and 4 to 6 as back.
        int groupFront = (int)(size / 2);
        // sol1 stays the list's first solution, so each triple is that solution with every ordered
        // pair (idx, idx2), repeats included. A triple that repeats a solution has equal search
        // values for every continuous variable, so parabolicVertex returns NaN and
        // quadraticCombine returns false without submitting.
        if (!variableSet.hasPermutationVariables() && size >= 3) {
            int idx = 0;
            Solution sol1 = (Solution)solutions.get(idx);
            for (idx = 0; idx < size; idx++) {
                Solution sol2 = (Solution)solutions.get(idx);
                for (int idx2 = 0; idx2 < size; idx2++) {
                    Solution sol3 = (Solution)solutions.get(idx2);
                    quadraticCombine(sol1, sol2, sol3);
                }
            }
        }
        // Visits each unordered pair once, idx before idx2, in list order.
        for (int idx = 0; idx < size; idx++) {
            Solution sol1 = (Solution)solutions.get(idx);
            for (int idx2 = idx + 1; idx2 < size; idx2++) {
                Solution sol2 = (Solution)solutions.get(idx2);
                // A pair is used only if at least one of its two solutions is still in
                // solutionSet.
                if (!solutionSet.contains(sol1) && !solutionSet.contains(sol2))
                    continue;
                // The first two list positions get four extrapolations. Example with search values
                // 0 and 6, weight 3 and equality constraints present, so the step is not randomly
                // scaled: move 10 gives 2, move 11 gives -2, move 12 gives -4, and move 13, which
                // starts from the second solution, gives 4.
                if (idx == 0 && idx2 == 1) {
                    extrapolate(sol1, sol2, weight, 1.0D, 10, solutions);
                    extrapolate(sol1, sol2, weight, -1D, 11, solutions);
                    extrapolate(sol1, sol2, weight, -2D, 12, solutions);
                    extrapolate(sol2, sol1, weight, 1.0D, 13, solutions);
                    if (!skipSpecial) {
                        // Crossover runs only for this top pair, with a fresh operator built from
                        // the shared context and threshold.
                        PermutationGeneticOperator crossover = new PermutationGeneticOperator(context, threshold);
                        crossover.pairedCrossover(sol1, sol2);
                    }
                    // The top pair always gets a line search, whether or not the problem has
                    // constraints.
                    lineSearch(sol1, sol2, solutions);
                } else {
                    // Since idx2 is always greater than idx, the three tests cover every remaining
                    // pair, so weight is always reassigned here: 3 when both positions are in the
                    // front half, otherwise 2. With 7 solutions, pair (1,3) gets 3 and pairs (2,5)
                    // and (4,6) get 2.
                    if (idx <= groupFront && idx2 <= groupFront) {
                        weight = 3;
                    }
                    if (idx <= groupFront && idx2 > groupFront) {
                        weight = 2;
                    }
                    if (idx > groupFront && idx2 > groupFront) {
                        weight = 2;
                    }
                    extrapolate(sol1, sol2, weight, 1.0D, 10, solutions);
                    // Other pairs get a line search only when the problem has constraints and
                    // selectionHeuristic is off.
                    if (context.hasConstraints() && !context.selectionHeuristic)
                        lineSearch(sol1, sol2, solutions);
                }
            }

        }

        // These extra candidates come after all pair moves. solutionSet.clear() is called last, after
        // every tryAccept of the round.
        if (!skipSpecial) {
            roundValues();
            mutateToBound();
        }
        // The two scramble moves are built only when permutation variables exist, and they run
        // even when skipSpecial is set.
        if (variableSet.hasPermutationVariables()) {
            tagSolutionOne();
            tagSolutionTwo();
        }
        solutionSet.clear();
    }

    /**
     * Averages every variable of the two solutions, design and tuple variables included, and tags
     * the result as move 56. With permutation variables, the order comes from a vote whose two
     * weights, passed after sol1 and sol2, are weight/(1+weight) and 1/(1+weight); weight 3 gives
     * 0.75 and 0.25.
     */
    void midpoint(Solution sol1, Solution sol2)
        throws COptQuestException {
        Solution solution = new Solution(context);
        for (Iterator iter = variables.iterator(); iter.hasNext();) {
            COptQuestVariable objVar = (COptQuestVariable)iter.next();
            double value = (sol1.getValue(objVar) + sol2.getValue(objVar)) / 2D;
            solution.setValue(objVar, value);
        }

        SearchMove tag = new SearchMove(56, context.bestRank, solutionSet.getSolutions());
        tag.addTrail(sol1.getTieBreakRank());
        tag.addTrail(sol2.getTieBreakRank());
        solution.setTag(tag);
        if (variableSet.hasPermutationVariables()) {
            boolean flag = context.random.nextBoolean();
            boolean flag1 = context.random.nextBoolean();
            tag.SetVoteSubType(flag, flag1);
            PermutationAlgorithms.GenerateVoting(context, solution, sol1, sol2, (double)weight / (1.0D + (double)weight), 1.0D / (1.0D + (double)weight), flag, flag1);
        }
        if (variableSet.hasDesignVariables())
            applyDesignValues(solution);
        tryAccept(solution);
    }

    /**
     * Builds one candidate that steps from sol1 along the difference to sol2, scaled by
     * direction/weight, and adds the elapsed time under moveType, which must therefore be a valid
     * index into timer.elapsedTimes. The list parameter shadows the context field, which is why
     * the field is reached through this.context.
     */
    void extrapolate(Solution sol1, Solution sol2, int weight, double direction, int moveType, List<Solution> context)
        throws COptQuestException {
        long timeStart = System.currentTimeMillis();
        Solution solution = new Solution(this.context);
        double t1 = 0.0D;
        double t2 = 0.0D;
        for (Iterator iter = variables.iterator(); iter.hasNext();) {
            COptQuestVariable objVar = (COptQuestVariable)iter.next();
            if (objVar instanceof COptQuestDesignVariable) {
                // Design variables are not interpolated: each is copied from sol1 with probability
                // 0.667, otherwise from sol2.
                if (this.context.random.nextDouble() < 0.66700000000000004D)
                    solution.setValue(objVar, sol1.getValue(objVar));
                else
                    solution.setValue(objVar, sol2.getValue(objVar));
                continue;
            }
            if (objVar instanceof COptQuestTupleVariable) {
                COptQuestTupleVariable tupleVar = (COptQuestTupleVariable)objVar;
                // Tuple variables are stepped component by component and mapped back to a tuple
                // index, and this step is never randomly scaled. Example: components 2 and 8,
                // weight 3 and direction -1 give 2 + (6/3)*(-1) = 0.
                double someDouble1[] = tupleVar.getTupleValue(sol1.getValue(tupleVar));
                double someDouble2[] = tupleVar.getTupleValue(sol2.getValue(tupleVar));
                double newValues[] = new double[tupleVar.getTupleSize()];
                for (int i = 0; i < newValues.length; i++) {
                    double slope = (someDouble2[i] - someDouble1[i]) / (double)weight;
                    double value = someDouble1[i] + slope * direction;
                    newValues[i] = value;
                }

                solution.setValue(tupleVar, tupleVar.getTupleIndex(newValues));
                continue;
            }
            double seg = sol2.getSearchValue(objVar) - sol1.getSearchValue(objVar);
            // Without equality constraints the segment is shrunk by a uniform random factor in [0,
            // 1), so the candidate lands anywhere between sol1 and the full seg/weight*direction
            // offset; with equalities the step is exact.
            if (!this.context.hasEquality())
                seg *= this.context.random.nextDouble();
            solution.setValue(objVar, sol1.getSearchValue(objVar) + seg / (double)weight * direction);
        }

        SearchMove tag = new SearchMove(moveType, this.context.bestRank, context);
        tag.addTrail(sol1.getTieBreakRank());
        tag.addTrail(sol2.getTieBreakRank());
        solution.setTag(tag);
        if (variableSet.hasPermutationVariables()) {
            boolean flag = this.context.random.nextBoolean();
            boolean flag1 = this.context.random.nextBoolean();
            tag.SetVoteSubType(flag, flag1);
            PermutationAlgorithms.GenerateVoting(this.context, solution, sol1, sol2, (double)weight / (1.0D + (double)weight), 1.0D / (1.0D + (double)weight), flag, flag1);
        }
        tryAccept(solution);
        // The time covers building and submitting the candidate.
        this.context.timer.elapsedTimes[moveType] += System.currentTimeMillis() - timeStart;
    }

    /**
     * Fits a parabola per coordinate through the three (search value, objective value) points,
     * moves each coordinate to the vertex x, and tags the candidate as move 68 with three trail
     * ranks. It returns false without submitting as soon as any coordinate gives a non-finite
     * vertex; otherwise it returns tryAccept's result. Design variables use the same 0.667 copy
     * rule as extrapolate and ignore sol3.
     */
    private boolean quadraticCombine(Solution sol1, Solution sol2, Solution sol3)
        throws COptQuestException {
        Solution solution = new Solution(context);
        double y1 = sol1.getObjectiveValue();
        double y2 = sol2.getObjectiveValue();
        double y3 = sol3.getObjectiveValue();
        for (Iterator iter = variables.iterator(); iter.hasNext();) {
            COptQuestVariable objVar = (COptQuestVariable)iter.next();
            if (objVar instanceof COptQuestDesignVariable) {
                if (context.random.nextDouble() < 0.66700000000000004D)
                    solution.setValue(objVar, sol1.getValue(objVar));
                else
                    solution.setValue(objVar, sol2.getValue(objVar));
                continue;
            }
            if (objVar instanceof COptQuestTupleVariable) {
                COptQuestTupleVariable tupleVar = (COptQuestTupleVariable)objVar;
                double someDouble1[] = tupleVar.getTupleValue(sol1.getValue(tupleVar));
                double someDouble2[] = tupleVar.getTupleValue(sol2.getValue(tupleVar));
                double someDouble3[] = tupleVar.getTupleValue(sol3.getValue(tupleVar));
                double newValues[] = new double[tupleVar.getTupleSize()];
                for (int dim = 0; dim < newValues.length; dim++) {
                    double vertex = parabolicVertex(someDouble1[dim], y1, someDouble2[dim], y2, someDouble3[dim], y3);
                    if (!Double.isFinite(vertex))
                        return false;
                    newValues[dim] = vertex;
                }

                solution.setValue(tupleVar, tupleVar.getTupleIndex(newValues));
                continue;
            }
            double vertex = parabolicVertex(sol1.getSearchValue(objVar), y1, sol2.getSearchValue(objVar), y2, sol3.getSearchValue(objVar), y3);
            if (!Double.isFinite(vertex))
                return false;
            solution.setValue(objVar, vertex);
        }

        SearchMove tag = new SearchMove(68, context.bestRank, solutionSet.getSolutions());
        tag.addTrail(sol1.getTieBreakRank());
        tag.addTrail(sol2.getTieBreakRank());
        tag.addTrail(sol3.getTieBreakRank());
        solution.setTag(tag);
        return tryAccept(solution);
    }

    // x of the vertex of the parabola through three points; NaN when the points are degenerate
    private double parabolicVertex(double x1, double y1, double x2, double y2, double x3, double y3) {
        // Zero when any two x values are equal; the 1e-6 tolerance also rejects nearly equal ones.
        double denominator = (x1 - x2) * (x1 - x3) * (x2 - x3);
        if (Math.abs(denominator) < 1e-006D)
            return (0.0D / 0.0D);
        double a = (x3 * (y2 - y1) + x2 * (y1 - y3) + x1 * (y3 - y2)) / denominator;
        // A near-zero a means the three points lie almost on a line, which has no vertex.
        if (Math.abs(a) < 1e-006D)
            return (0.0D / 0.0D);
        double b = (x3 * x3 * (y1 - y2) + x2 * x2 * (y3 - y1) + x1 * x1 * (y2 - y3)) / denominator;
        // Worked example for y = (x-1)^2 through (0,1), (2,1) and (3,4): denominator -6, a = 1, b
        // = -2, vertex 1. The sign of a is not checked, so a downward parabola yields its top
        // point.
        return -b / (2D * a);
    }

    // smallest positive step along the direction before an inactive inequality constraint is reached
    private double maxFeasibleStep(Solution base, Distance b) {
        // With a zero direction no step is possible.
        if (b.gradientZero())
            return 0.0D;
        // -1 marks that no positive step limit has been found yet.
        double k = -1D;
        for (int i = 0; i < context.getConstraintCount(); i++) {
            // Constraints that Distance has already fixed are ignored, and equalities are skipped
            // below.
            if (b.isConstFixed(i))
                continue;
            COptQuestConstraint constraint = (COptQuestConstraint)context.getConstraints().get(i);
            if (constraint instanceof COptQuestEQConstraint)
                continue;
            double lhs = 0.0D;
            double dLhs = 0.0D;
            for (Iterator iterator = constraint.getTerms().iterator(); iterator.hasNext();) {
                ConstraintTerm ct = (ConstraintTerm)iterator.next();
                COptQuestVariable var = ct.getVariable();
                double coeff = ct.getCoefficient();
                // Fixed variables add their fixed value to the left-hand side but nothing to its
                // rate of change along the direction.
                if (b.isVarFixed(var)) {
                    lhs += coeff * b.getFixedValue(var);
                    dLhs += coeff * 0.0D;
                } else {
                    lhs += coeff * base.getValue(var);
                    dLhs += coeff * b.getGradientVal(var);
                }
            }

            // trialK is the step at which the left-hand side reaches the right-hand side,
            // whichever way the constraint points. Example: x + y <= 10 at (2, 3) with direction
            // (1, 1) gives lhs 5, dLhs 2, headroom 5 and trialK 2.5. A zero dLhs gives an infinite
            // trialK, kept only if no finite positive step is found, or NaN when the headroom is
            // also zero, which fails the positive test.
            double headroom = constraint.GetRHS() - lhs;
            double trialK = headroom / dLhs;
            if (trialK > 0.0D && (k == -1D || trialK < k))
                k = trialK;
        }

        // Steps under 1e-5 and the case with no limit at all both come back as 0.
        if (k < 1e-005D || k == -1D)
            k = 0.0D;
        return k;
    }

    /**
     * Submits up to three candidates along the direction Distance sets from sol1. The first step
     * is limited by both stepLimit and the constraints (move 15). The second is a longer
     * constrained step past the first limits (move 17). The third is the end point after
     * alternating forward and back moves (move 19). The state in b carries over from phase to
     * phase.
     */
    void lineSearch(Solution sol1, Solution sol2, List<Solution> context)
        throws COptQuestException {
        long timeStart = System.currentTimeMillis();
        int moveType = 15;
        // candkMax and maxFk are step lengths along b from sol1, which is the base point of every
        // phase; they come from calculateDistanceToBounds and maxFeasibleStep.
        Distance b = new Distance(this.context, sol2, sol1);
        double candkMax = b.calculateDistanceToBounds(sol1);
        double k = candkMax;
        double maxFk = 0.0D;
        // Without constraints maxFk stays 0, so the second phase is skipped and the first step is
        // limited by candkMax alone.
        if (this.context.hasConstraints()) {
            maxFk = maxFeasibleStep(sol1, b);
            k = Math.min(k, maxFk);
        }
        // The first candidate is skipped when the allowed step is 1e-5 or less, but b is still
        // used by the later phases.
        if (k > 1e-005D) {
            Solution solution = new Solution(this.context, sol1);
            b.updateSolution(solution, k);
            SearchMove tag = new SearchMove(moveType, this.context.bestRank, context);
            tag.addTrail(sol1.getTieBreakRank());
            tag.addTrail(sol2.getTieBreakRank());
            solution.setTag(tag);
            applyBlend(solution, sol1, sol2);
            if (variableSet.hasDesignVariables())
                applyDesignValues(solution);
            tryAccept(solution);
            // Time is recorded only when the first candidate is built, and it includes
            // constructing b.
            this.context.timer.elapsedTimes[moveType] += System.currentTimeMillis() - timeStart;
        }
        // The second phase runs only for a finite constraint step longer than the bound step.
        // Variables that reach bounds are locked one round at a time until the bound step catches
        // up or all are fixed. If this takes more rounds than there are variables, the whole
        // method returns, so the third phase is skipped too.
        if (maxFk > 1e-005D && !Double.isNaN(maxFk) && !Double.isInfinite(maxFk) && maxFk > candkMax) {
            long timeStart2 = System.currentTimeMillis();
            int moveType2 = 17;
            int guard = 0;
            while (candkMax < maxFk) {
                b.lockVariablesAtBound(sol1, candkMax);
                candkMax = b.calculateDistanceToBounds(sol1);
                if (b.areAllFixed())
                    break;
                if (++guard > this.context.getVariableCount())
                    return;
            }

            Solution solution = new Solution(this.context, sol1);
            b.updateSolution(solution, maxFk);
            SearchMove tag = new SearchMove(moveType2, this.context.bestRank, context);
            tag.addTrail(sol1.getTieBreakRank());
            tag.addTrail(sol2.getTieBreakRank());
            solution.setTag(tag);
            applyBlend(solution, sol1, sol2);
            if (variableSet.hasDesignVariables())
                applyDesignValues(solution);
            tryAccept(solution);
            this.context.timer.elapsedTimes[moveType2] += System.currentTimeMillis() - timeStart2;
        }
        long timeStart3 = System.currentTimeMillis();
        int moveType3 = 19;
        int guard = 0;
        // Each round applies whichever limit is nearer first, bounds or constraints, then applies
        // the other limit recomputed from the new state. The loop ends only when every variable is
        // fixed, and the same variable-count guard returns from the method otherwise.
        while (!b.areAllFixed()) {
            double fwdLimit = b.calculateDistanceToBounds(sol1);
            double bkLimit = maxFeasibleStep(sol1, b);
            if (fwdLimit < bkLimit) {
                b.lockVariablesAtBound(sol1, fwdLimit);
                b.lockVariablesAtConstraints(sol1, maxFeasibleStep(sol1, b));
            } else {
                b.lockVariablesAtConstraints(sol1, bkLimit);
                b.lockVariablesAtBound(sol1, b.calculateDistanceToBounds(sol1));
            }
            if (++guard > this.context.getVariableCount()) {
                return;
            }
        }
        Solution solution = new Solution(this.context, sol1);
        // The end point is taken at step 1.0 from sol1 once b has every variable fixed.
        b.updateSolution(solution, 1.0D);
        SearchMove tag = new SearchMove(moveType3, this.context.bestRank, context);
        tag.addTrail(sol1.getTieBreakRank());
        tag.addTrail(sol2.getTieBreakRank());
        solution.setTag(tag);
        applyBlend(solution, sol1, sol2);
        if (variableSet.hasDesignVariables())
            applyDesignValues(solution);
        tryAccept(solution);
        this.context.timer.elapsedTimes[moveType3] += System.currentTimeMillis() - timeStart3;
    }

    /**
     * Only touches the order of permutation variables, voting with weights 0.9 and 0.1 passed
     * after sol1 and sol2; without permutation variables the candidate is left as it is.
     */
    private void applyBlend(Solution solution, Solution sol1, Solution sol2)
        throws COptQuestException {
        if (variableSet.hasPermutationVariables()) {
            boolean flag = context.random.nextBoolean();
            boolean flag1 = context.random.nextBoolean();
            solution.getTag().SetVoteSubType(flag, flag1);
            PermutationAlgorithms.GenerateVoting(context, solution, sol1, sol2, 0.90000000000000002D, 0.10000000000000001D, flag, flag1);
        }
    }

    /**
     * Runs only while context.interrupted is set. It copies the best solution, picks one variable
     * through a PermutationGenerator seeded from bestRank over indices 0 to variables.size()-1,
     * pushes that variable to a bound, and submits the result as move 29.
     */
    private void mutateToBound()
        throws COptQuestException {
        if (!context.interrupted)
            return;
        Solution mutSeed = solutionSet.getBestSolution();
        if (mutSeed == null)
            return;
        Solution solution = new Solution(context, mutSeed);
        PermutationGenerator perm = new PermutationGenerator(4576 * context.bestRank);
        perm.initialize(0, variables.size() - 1);
        COptQuestVariable selected = null;
        int index = perm.nextRaw();
        // A negative index leaves the copy unchanged, but it is still submitted.
        if (index >= 0) {
            selected = (COptQuestVariable)variables.get(index);
            // The threshold is half the variable's range: with a range of 10, values under 5 go to
            // the lower bound and the rest to the upper bound.
            if (mutSeed.getValue(selected) < selected.getVarRange() / 2D)
                solution.setValue(selected, selected.GetLowerBound());
            else
                solution.setValue(selected, selected.GetUpperBound());
        }
        SearchMove tag = new SearchMove(29);
        tag.addTrail(mutSeed.getTieBreakRank());
        solution.setTag(tag);
        if (variableSet.hasDesignVariables())
            applyDesignValues(solution);
        tryAccept(solution);
    }

    /**
     * Rounds every variable of the best solution to a grid whose step depends on where bestRank
     * falls among eight equal bands of DEFAULTNUMSOLUTIONS. The lowest band does nothing, and each
     * of the other seven runs once, cycling steps of 1/100, 1/10 and 1. Example with 800: rank 250
     * lies in 200 to 299, so values round to 0.1. Ranks from 7/8 upward, including any beyond the
     * horizon, share the last band.
     */
    private void roundValues()
        throws COptQuestException {
        int stepSize = 0;
        int rank = context.bestRank;
        int horizon = parameters.DEFAULTNUMSOLUTIONS;
        int ssize1 = 1 * horizon / 8;
        int ssize2 = 2 * horizon / 8;
        int ssize3 = 3 * horizon / 8;
        int ssize4 = 4 * horizon / 8;
        int ssize5 = 5 * horizon / 8;
        int ssize6 = 6 * horizon / 8;
        int ssize7 = 7 * horizon / 8;
        if (rank < ssize1)
            return;
        if (rank >= ssize1 && rank < ssize2) {
            // Each band's flag is set before the best solution is checked, so a band is used up
            // even when nothing is submitted.
            if (context2.isRoundOff1)
                return;
            stepSize = 100;
            context2.isRoundOff1 = true;
        } else if (rank >= ssize2 && rank < ssize3) {
            if (context2.isRoundOff2)
                return;
            stepSize = 10;
            context2.isRoundOff2 = true;
        } else if (rank >= ssize3 && rank < ssize4) {
            if (context2.isRoundOff3)
                return;
            stepSize = 1;
            context2.isRoundOff3 = true;
        } else if (rank >= ssize4 && rank < ssize5) {
            if (context2.isRoundOff4)
                return;
            stepSize = 100;
            context2.isRoundOff4 = true;
        } else if (rank >= ssize5 && rank < ssize6) {
            if (context2.isRoundOff5)
                return;
            stepSize = 10;
            context2.isRoundOff5 = true;
        } else if (rank >= ssize6 && rank < ssize7) {
            if (context2.isRoundOff6)
                return;
            stepSize = 1;
            context2.isRoundOff6 = true;
        } else {
            if (context2.isRoundOff7)
                return;
            stepSize = 100;
            context2.isRoundOff7 = true;
        }
        Solution normalSol = solutionSet.getBestSolution();
        if (normalSol == null)
            return;
        Solution solution = new Solution(context);
        for (Iterator iter = variables.iterator(); iter.hasNext();) {
            COptQuestVariable objVar = (COptQuestVariable)iter.next();
            // The product is cast to float before Math.round, so rounding happens at float
            // precision and gives an int: 3.14159 at step 100 becomes 314.159, then 314, then
            // 3.14.
            double roundedVal = Math.round((float)(normalSol.getValue(objVar) * stepSize));
            double newVal = roundedVal / (double)stepSize;
            solution.setValue(objVar, newVal);
        }

        SearchMove tag = new SearchMove(26, context.bestRank, solutionSet.getSolutions());
        tag.addTrail(normalSol.getTieBreakRank());
        solution.setTag(tag);
        if (variableSet.hasDesignVariables())
            applyDesignValues(solution);
        tryAccept(solution);
    }

    /**
     * Copies the best solution, keeps its move type, sets subtype 1005 and passes it through
     * PermutationAlgorithms.GenerateScrambleWithinTwoValues. Does nothing when there is no best or it has no tag.
     */
    private void tagSolutionOne()
        throws COptQuestException {
        Solution normalSol = solutionSet.getBestSolution();
        if (normalSol == null)
            return;
        SearchMove searchMove = normalSol.getTag();
        if (searchMove == null)
            return;
        Solution solution = new Solution(context, normalSol);
        SearchMove tag = new SearchMove(searchMove.getType(), context.bestRank, solutionSet.getSolutions());
        tag.SetSubType(1005);
        tag.addTrail(normalSol.getTieBreakRank());
        solution.setTag(tag);
        PermutationAlgorithms.GenerateScrambleWithinTwoValues(context, solution);
        if (variableSet.hasDesignVariables())
            applyDesignValues(solution);
        tryAccept(solution);
    }

    /**
     * Same as tagSolutionOne, using subtype 1006 and GenerateInvertWithinTwoValues.
     */
    private void tagSolutionTwo()
        throws COptQuestException {
        Solution normalSol = solutionSet.getBestSolution();
        if (normalSol == null)
            return;
        SearchMove searchMove = normalSol.getTag();
        if (searchMove == null)
            return;
        Solution solution = new Solution(context, normalSol);
        SearchMove tag = new SearchMove(searchMove.getType(), context.bestRank, solutionSet.getSolutions());
        tag.SetSubType(1006);
        tag.addTrail(normalSol.getTieBreakRank());
        solution.setTag(tag);
        PermutationAlgorithms.GenerateInvertWithinTwoValues(context, solution);
        if (variableSet.hasDesignVariables())
            applyDesignValues(solution);
        tryAccept(solution);
    }
}
