/*
 * Builds new candidate solutions by combining pairs of reference set solutions and hands each one
 * to addUnevaluatedSolution for later evaluation. generateSolutions walks every pair in which at
 * least one member is new. For each such pair it makes linear moves through simple and, in some
 * cases, moves to the bounds and constraints through generateBoundarySolutions. It then adds
 * rounded, portfolio and permutation variants of the best solution. Each generated solution
 * carries a SolutionInfo with a numeric algorithm code and the iterations of its parent solutions.
 * The block field and the flags in combinationData persist between calls and shape later output.
 */
package com.pelrevik.optquest;

import java.util.List;

/**
  * This class generates a new set solutions for the current RefSet.
  */
class Combination extends SolutionGenerator {

    /**
     * Divisor for the step taken in simple. It is reassigned for each pair in generateSolutions
     * and keeps its last value across pairs and calls, so the first pair and midPoint use whatever
     * value was stored most recently (3 before any reassignment).
     */
    private int block = 3;
    /**
     * When true, generateSolutions skips the crossover, the rounded copies and the portfolio move,
     * leaving only the linear, boundary and permutation generators.
     */
    boolean isPure = false;

    /**
     * Shared per-band rounding flags that outlive this call; roundedValues sets one flag each time
     * it claims a band, which limits it to one rounded solution per band.
     */
    private CombinationGeneratorData combinationData;

    /**
     * Create the internal data and other internal parts
     * 
     * @param def the OptQuestDefinition
     * @param varPrecision the variable precision
     * @param combinationData internal data for the combination generator 
     */
    Combination(OptQuestDefinition def, double varPrecision, CombinationGeneratorData combinationData) {
        super(def, varPrecision);
        this.combinationData = combinationData;
    }

    /**
     * The combination generator can always run.
     * @return always true
     */
    @Override
    protected boolean isValidGenerator() {
        return true;
    }

    /**
     * Generate solutions via simple combinations based on the datasets of the problem
     * @throws COptQuestException 
     */
    @Override
    public void generateSolutions() throws COptQuestException {
        if (!isValidGenerator()) {
            return;
        }

        if (isDebug) {
            DebugTrace.println(" ");
            DebugTrace.println("Combinations ================================================");
            DebugTrace.println(" ");
        }

        Solution solution1 = null;
        Solution solution2 = null;

        List<Solution> localRefSet = refSet.getRefSetSolutions();

        int SolutionCount = localRefSet.size();
        // Splits the list for choosing block. With 10 solutions midPoint is 5, so indices 0 to 5
        // count as the first half because the tests below use <=.
        int midPoint = SolutionCount / 2;

        for (int s1 = 0; s1 < SolutionCount; s1++) {
            solution1 = localRefSet.get(s1);

            // Starting s2 at s1 + 1 visits each unordered pair exactly once: n solutions give
            // n(n-1)/2 pairs.
            for (int s2 = s1 + 1; s2 < SolutionCount; s2++) {
                solution2 = localRefSet.get(s2);

                // Pairs of solutions that are both already known are skipped, so only combinations
                // involving solutions added since the last resetNewSolutions are generated.
                if (refSet.isNew(solution1) || refSet.isNew(solution2)) {
                    // The pair at list positions 0 and 1 gets four linear moves. These are codes
                    // 10 and 11 stepping from solution1 toward and away from solution2, code 12
                    // stepping twice as far away, and code 13 stepping from solution2 toward
                    // solution1. This pair always gets boundary moves as well.
                    if(s1 == 0 && s2 == 1) {
                        simple(solution1, solution2, block, 1.0, 10, localRefSet);
                        simple(solution1, solution2, block, -1.0, 11, localRefSet);
                        simple(solution1, solution2, block, -2.0, 12, localRefSet);
                        simple(solution2, solution1, block, 1.0, 13, localRefSet);

                        if(!isPure) {
                            CrossOver crossOver = new CrossOver(optQuestDef, varPrecision);
                            crossOver.uniformCrossover2(solution1, solution2);
                        }

                        generateBoundarySolutions(solution1, solution2, localRefSet);
                    }
                    else {
                        // Because s2 > s1, the case s1 > midPoint with s2 <= midPoint cannot
                        // occur, so these three tests assign block for every remaining pair. Pairs
                        // wholly in the first half take the shorter step (divisor 3); all others
                        // use 2.
                        if (s1 <= midPoint && s2 <= midPoint) {
                            block = 3;
                        }
                        if (s1 <= midPoint && s2 > midPoint) {
                            block = 2;
                        }
                        if (s1 > midPoint && s2 > midPoint) {
                            block = 2;
                        }                    

                        simple(solution1, solution2, block, 1.0, 10, localRefSet);

                        // Pairs other than the first only get boundary moves when the problem has
                        // constraints and selection mapping is off.
                        if (optQuestDef.hasConstraints() && !optQuestDef.useSelectionMapping) {
                            generateBoundarySolutions(solution1, solution2, localRefSet);
                        }
                    }
                }
            }
        }

        if(!isPure) {
            roundedValues();
            portfolioRounded();            
        }
        
        if(modelVariables.hasPermutationVariables()){
            permutationScramble();
            permutationInvert();
        }

        // Clears the new markers, so the next call ignores pairs made only of solutions already
        // combined here.
        refSet.resetNewSolutions();
    }

    /**
     * Create a new solution at the midpoint between the two 
     * @param s1 The first reference set solution
     * @param s2 The second reference set solution
     * @throws COptQuestException 
     */
    void midPoint(Solution s1, Solution s2) throws COptQuestException {
        // Each variable is set to the plain average of the two parents, e.g. 2 and 6 give 4;
        // algorithm code 56 is recorded.
        Solution newSol = new Solution(optQuestDef);

        for (COptQuestVariable theVar : varList) {
            double val = (s1.getVariableValue(theVar) + s2.getVariableValue(theVar)) / 2.0;
            newSol.setVariableValue(theVar, val);
        }


        SolutionInfo info = new SolutionInfo(56, optQuestDef.currentIteration, refSet.getRefSetSolutions());
        info.addReferenceSolution(s1.getIteration());
        info.addReferenceSolution(s2.getIteration());
        newSol.setSolutionInfo(info);

        if (modelVariables.hasPermutationVariables()) {

            boolean leftToRight = optQuestDef.numberEngine.coinFlip();
            boolean position = optQuestDef.numberEngine.coinFlip();
            info.setPermutationAlgorithmVoting(leftToRight, position);

            // Permutation values are voted with weights block/(1+block) and 1/(1+block); with
            // block 3 these are 0.75 and 0.25.
            PermutationAlgorithms.GenerateVoting(optQuestDef, newSol, s1, s2, block / (1.0 + block), 1.0 / (1.0 + block), leftToRight, position);
        }

        addUnevaluatedSolution(newSol);
    }

    /**
     * Generate a new solution at some location between the two solutions in the RefSet
     * @param s1 The origin of the move
     * @param s2 The direction for the move
     * @param block The divisor applied to the step between the two solutions
     * @param direction Whether to find to the center point or outside of the points.
     * @param algorithm The algorithm being used
     * @param localRefSet List of the top solutions
     * @throws COptQuestException 
     */
    void simple(Solution s1, Solution s2, int block, double direction, 
                int algorithm, List<Solution> localRefSet) throws COptQuestException {
        // The elapsed time is added to the statistics slot indexed by the algorithm code, so the
        // code must be a valid index into generatorTime.
        long timeIn = System.currentTimeMillis();

        Solution newSol = new Solution(optQuestDef);

        double offset = 0.0;
        double val = 0;

        for (COptQuestVariable theVar : varList) {
            // The difference uses unmapped values, and the result is stored as the new variable
            // value.
            offset = s2.getUnMappedVariableValue(theVar) - s1.getUnMappedVariableValue(theVar);

            // Without equality constraints each variable's difference is scaled by its own random
            // draw. With them the full difference is kept: every variable then moves by the same
            // fraction of the segment between the parents, which preserves any linear equality
            // both parents satisfy.
            if (!optQuestDef.hasEqualConstraints()) {
                offset = offset * optQuestDef.numberEngine.getNextDouble();
            }

            offset = offset / block;

            // Worked example without the random draw: s1 = 2, s2 = 8 and block 3 give offset 6 / 3
            // = 2. Direction 1 gives 4, direction -1 gives 0 and direction -2 gives -2.
            val = s1.getUnMappedVariableValue(theVar) + offset * direction;

            newSol.setVariableValue(theVar, val);
        }

        SolutionInfo info = new SolutionInfo(algorithm, optQuestDef.currentIteration, localRefSet);
        info.addReferenceSolution(s1.getIteration());
        info.addReferenceSolution(s2.getIteration());
        newSol.setSolutionInfo(info);

        if (modelVariables.hasPermutationVariables()) {
            boolean leftToRight = optQuestDef.numberEngine.coinFlip();
            boolean position = optQuestDef.numberEngine.coinFlip();
            info.setPermutationAlgorithmVoting(leftToRight, position);
            PermutationAlgorithms.GenerateVoting(optQuestDef, newSol, s1, s2, block / (1.0 + block), 1.0 / (1.0 + block), leftToRight, position);
        }

        addUnevaluatedSolution(newSol);

        optQuestDef.internalStats.generatorTime[algorithm] += System.currentTimeMillis() - timeIn;
    }

    /**
     * Get the factor as to how far we can move along this direction from the base sol
     * @param s1 - the base solution
     * @param dist - the direction object
     * @return  the amount to multiply the step size by, 0 if no move is possible
     */
    private double calculateDistanceToConstraints(Solution s1, Distance dist) {

        // A zero gradient means no movement along this direction is possible.
        if (dist.gradientZero()) {
            return 0.0;
        }

        // The value -1 marks that no positive factor has been found yet.
        double minFactor = -1;
        int constNo;

        double rhsUsedByS1;
        double rhsUsedByDistance;
        double coeff;
     
        for(COptQuestConstraint theConstraint: optQuestDef.getConstraints()) {
            
            constNo = optQuestDef.getConstraints().indexOf(theConstraint);
            
            // Constraints already marked fixed in the Distance object and equality constraints do
            // not limit the step here.
            if (dist.isConstFixed(constNo)) {
                continue;
            }
            
            if(theConstraint instanceof COptQuestEQConstraint) {
                continue;
            }

            rhsUsedByS1 = 0.0;
            rhsUsedByDistance = 0.0;

            for (ConstraintBase var : theConstraint.getConstraintVariables()) {

                COptQuestVariable theVar = var.getVariable();
                coeff = var.getCoefficient();

                // A fixed variable contributes its fixed value to the starting usage and nothing
                // to the per-step usage.
                if (dist.isVarFixed(theVar)) {
                    //get the fixed value
                    rhsUsedByS1 += coeff * dist.getFixedValue(theVar);
                    rhsUsedByDistance += 0.0;
                }
                else {
                    rhsUsedByS1 += coeff * s1.getVariableValue(theVar);
                    rhsUsedByDistance += coeff * dist.getGradientVal(theVar);
                }
            }

            double slack = theConstraint.GetRHS() - rhsUsedByS1;
            // The factor is how many full steps fit before the right-hand side is reached. With
            // RHS 10, starting usage 6 and per-step usage 2, the factor is 2. A per-step usage of
            // zero gives an infinite factor when slack is positive, or NaN on zero slack, which
            // the test below drops.
            double factor = slack / rhsUsedByDistance;

            // Only positive factors are kept, meaning limits that lie ahead in the direction of
            // travel; the smallest one is the first limit reached.
            if (factor > 0) {
                if (minFactor == -1) {
                    minFactor = factor;
                }
                else if (factor < minFactor) {
                    minFactor = factor;
                }
            }
        }

        // Factors below 1.0e-05, or no limiting constraint at all, are reported as 0 so callers
        // treat the move as impossible.
        if (minFactor < 1.0e-05 || minFactor == -1.0) {
            minFactor = 0.0;
        }

        return minFactor;
    }

    /**
     * Generate solutions at the constraints and bounds of the problem between the reference set solutions
     * @param s1 The origin for the move
     * @param s2  The direction for the move.
     * @param localRefSet List of the top solutions
     * @throws COptQuestException 
     */
    void generateBoundarySolutions(Solution s1, Solution s2, 
            List<Solution> localRefSet) throws COptQuestException {
        
        
        long timeIn = System.currentTimeMillis();
        int algorithm = 15;

        // One Distance object is built for the pair and then mutated by the locking steps below,
        // so the three moves it produces build on each other in order.
        Distance dist = new Distance(optQuestDef, s2, s1);

        // boundFactor is the step multiplier that reaches the nearest variable bound from s1.
        // Without constraints constraintFactor stays 0, which also skips the code 17 move.
        double boundFactor = dist.calculateDistanceToBounds(s1);
        double nearestFactor = boundFactor;
        double constraintFactor = 0;
        
        if (optQuestDef.hasConstraints()) {
            constraintFactor = calculateDistanceToConstraints(s1, dist);
            nearestFactor = Math.min(nearestFactor, constraintFactor);
        }
        
        Solution atBounds;

        // Code 15 moves to whichever limit comes first: a bound factor of 1.5 and a constraint
        // factor of 2.5 give a move of 1.5.
        if (nearestFactor > 1.0e-05) {
            atBounds = new Solution(optQuestDef, s1);
            dist.updateSolution(atBounds, nearestFactor);

            SolutionInfo info = new SolutionInfo(algorithm, optQuestDef.currentIteration, localRefSet);
            info.addReferenceSolution(s1.getIteration());
            info.addReferenceSolution(s2.getIteration());

            atBounds.setSolutionInfo(info);

            updateForPermutationVariables(atBounds, s1, s2);

            addUnevaluatedSolution(atBounds);

            optQuestDef.internalStats.generatorTime[ algorithm] += System.currentTimeMillis() - timeIn;
        }

        // Code 17 runs only when a finite constraint limit lies beyond the nearest bound.
        // Variables that hit a bound are locked and the bound distance recomputed until it reaches
        // the constraint factor or all variables are fixed.
        if (constraintFactor > 1.0e-05 && !Double.isNaN(constraintFactor) && !Double.isInfinite(constraintFactor) && constraintFactor > boundFactor) {
            timeIn = System.currentTimeMillis();
            algorithm = 17;
            int cnt = 0;
            //fix atleast one variable
            while (boundFactor < constraintFactor) {
                dist.lockVariablesAtBound(s1, boundFactor);
                boundFactor = dist.calculateDistanceToBounds(s1);
                
                if(dist.areAllFixed()){
                    break;
                }

                cnt++;
                // More passes than there are variables ends the whole method, so the code 19 move
                // below is not produced either.
                if(cnt > optQuestDef.getNumberOfVariables()) {
                    return;
                }
            }

            Solution atConstraints = new Solution(optQuestDef, s1);
            // The constraint factor computed before locking is reused here.
            dist.updateSolution(atConstraints, constraintFactor);

            SolutionInfo info = new SolutionInfo(algorithm, optQuestDef.currentIteration, localRefSet);
            info.addReferenceSolution(s1.getIteration());
            info.addReferenceSolution(s2.getIteration());
            atConstraints.setSolutionInfo(info);

            updateForPermutationVariables(atConstraints, s1, s2);

            addUnevaluatedSolution(atConstraints);

            optQuestDef.internalStats.generatorTime[algorithm] += System.currentTimeMillis() - timeIn;
        }

        
        //and now lock more
        timeIn = System.currentTimeMillis();
        // Code 19 repeatedly locks at whichever limit is nearer, then at the other one using a
        // refreshed factor, until every variable is fixed. The pass count is capped as above.
        algorithm = 19;
        int cnt2 = 0;
        while (!dist.areAllFixed()) {
            double newBoundFactor = dist.calculateDistanceToBounds(s1);
            double newConstraintFactor = calculateDistanceToConstraints(s1, dist);

            if (newBoundFactor < newConstraintFactor) {
                dist.lockVariablesAtBound(s1, newBoundFactor);
                dist.lockVariablesAtConstraints(s1, calculateDistanceToConstraints(s1, dist));
            }
            else {
                dist.lockVariablesAtConstraints(s1, newConstraintFactor);
                dist.lockVariablesAtBound(s1, dist.calculateDistanceToBounds(s1));
            }
 
            cnt2++;
            if(cnt2 > optQuestDef.getNumberOfVariables()) {
                return;
            }
        }

        Solution atConstraints = new Solution(optQuestDef, s1);
        // A factor of 1.0 applies the direction as currently set in the Distance object after all
        // locking.
        dist.updateSolution(atConstraints, 1.0);

        SolutionInfo info = new SolutionInfo(algorithm, optQuestDef.currentIteration, localRefSet);
        info.addReferenceSolution(s1.getIteration());
        info.addReferenceSolution(s2.getIteration());
        atConstraints.setSolutionInfo(info);

        updateForPermutationVariables(atConstraints, s1, s2);

        addUnevaluatedSolution(atConstraints);

        optQuestDef.internalStats.generatorTime[algorithm] += System.currentTimeMillis() - timeIn;
    }

    /**
     * Updates the permutation variables of the created solution by voting between the two base solutions
     * @param atBounds Solution to update
     * @param s1 The first base solution
     * @param s2 The second base solution
     * @throws COptQuestException 
     */
    private void updateForPermutationVariables(Solution atBounds, Solution s1, Solution s2) throws COptQuestException { 
        if(modelVariables.hasPermutationVariables()){
            boolean leftToRight = optQuestDef.numberEngine.coinFlip();
            boolean position = optQuestDef.numberEngine.coinFlip();
            
            atBounds.getSolutionInfo().setPermutationAlgorithmVoting(leftToRight, position);
            // Boundary solutions use fixed voting weights of 0.9 and 0.1 rather than ones derived
            // from block.
            PermutationAlgorithms.GenerateVoting(optQuestDef, atBounds, s1, s2, 0.9, 0.1, leftToRight, position);
        }
    }

    /**
     * Generate a copy of the best solution with one variable moved to its lower or upper bound
     * @throws COptQuestException 
     */
    private void portfolioRounded() throws COptQuestException {

        // Applies only to portfolio optimization; otherwise nothing is added.
        if (!optQuestDef.isPortfolioOptimization) {
            return;
        }

        Solution s = refSet.getBestSolution();

        if (s == null) {
            return;
        }

        Solution newSol = new Solution(optQuestDef, s);

        // Seeding from the current iteration makes the chosen variable repeatable for a given
        // iteration.
        OrderedNumberEngine ord = new OrderedNumberEngine(4576 * optQuestDef.currentIteration);
        //pick a variable from the ordered sequence
        ord.setRange(0, varList.size() - 1);

        COptQuestVariable var = null;
        int v;
        // A negative result means no variable is picked, in which case an unchanged copy of the
        // best solution is still added.
        if ((v = ord.getNext()) >= 0) {
            var = varList.get(v);
            // The current value is compared with half of getVarRange. With a range of 10, a value
            // of 3 goes to the lower bound and 7 goes to the upper bound.
            if (s.getVariableValue(var) < var.getVarRange() / 2.0) {
                newSol.setVariableValue(var, var.GetLowerBound());
            }
            else {
                newSol.setVariableValue(var, var.GetUpperBound());
            }
        }

        SolutionInfo info = new SolutionInfo(29);
        info.addReferenceSolution(s.getIteration());
        newSol.setSolutionInfo(info);

        addUnevaluatedSolution(newSol);
    }

    /**
     * Generate a new solution with all values rounded to multiple digits
     * @throws COptQuestException 
     */
    private void roundedValues() throws COptQuestException {
       //create a rounded copy of the best solution, once per iteration band
        int iteration = optQuestDef.currentIteration;
        // Splits the expected run into eighths; with 1000 solutions the cut-offs are 125, 250,
        // 375, 500, 625, 750 and 875. Nothing happens before the first cut-off.
        int expectedIterations = searchParams.DEFAULTNUMSOLUTIONS;

        int cutOff1 = expectedIterations * 1 / 8;
        int cutOff2 = expectedIterations * 2 / 8;
        int cutOff3 = expectedIterations * 3 / 8;
        int cutOff4 = expectedIterations * 4 / 8;
        int cutOff5 = expectedIterations * 5 / 8;
        int cutOff6 = expectedIterations * 6 / 8;
        int cutOff7 = expectedIterations * 7 / 8;

        if (iteration < cutOff1) {
            return;
        }

        int roundoff;

        // The multipliers 100, 10 and 1 repeat across the bands, and the last band uses 100. The
        // flag is set before the best solution is checked, so a band is used up even when no
        // solution results.
        if (iteration >= cutOff1 && iteration < cutOff2) {
            if (combinationData.isRoundOff1) {
                return;
            }
            roundoff = 100;
            combinationData.isRoundOff1 = true;
        }
        else if (iteration >= cutOff2 && iteration < cutOff3) {
            if (combinationData.isRoundOff2) {
                return;
            }
            roundoff = 10;
            combinationData.isRoundOff2 = true;
        }
        else if (iteration >= cutOff3 && iteration < cutOff4) {
            if (combinationData.isRoundOff3) {
                return;
            }
            roundoff = 1;
            combinationData.isRoundOff3 = true;
        }
        else if (iteration >= cutOff4 && iteration < cutOff5) {
            if (combinationData.isRoundOff4) {
                return;
            }
            roundoff = 100;
            combinationData.isRoundOff4 = true;
        }
        else if (iteration >= cutOff5 && iteration < cutOff6) {
            if (combinationData.isRoundOff5) {
                return;
            }
            roundoff = 10;
            combinationData.isRoundOff5 = true;
        }
        else if (iteration >= cutOff6 && iteration < cutOff7) {
            if (combinationData.isRoundOff6) {
                return;
            }
            roundoff = 1;
            combinationData.isRoundOff6 = true;
        }
        else {
            if (combinationData.isRoundOff7) {
                return;
            }
            roundoff = 100;
            combinationData.isRoundOff7 = true;
        }

        Solution s = refSet.getBestSolution();

        if (s == null) {
            return;
        }

        Solution newSol = new Solution(optQuestDef);

        for (COptQuestVariable theVar : varList) {
            double value = s.getVariableValue(theVar);

            // Worked example: 3.14159 with roundoff 100 becomes 314.159, rounds to 314 and divides
            // back to 3.14. A roundoff of 1 gives whole numbers.
            double rValue = (double) Math.round((float) (value * roundoff)) / roundoff;
            newSol.setVariableValue(theVar, rValue);
        }

        SolutionInfo info = new SolutionInfo(26, optQuestDef.currentIteration, refSet.getRefSetSolutions());
        info.addReferenceSolution(s.getIteration());
        newSol.setSolutionInfo(info);

        addUnevaluatedSolution(newSol);
    }
    
    /**
     * Run the permutation scramble within bounds algorithm on the best value if available
     * @throws COptQuestException 
     */
    private void permutationScramble() throws COptQuestException {
        Solution s = refSet.getBestSolution();

        if (s == null) {
            return;
        }
        
        // A best solution without SolutionInfo is skipped because the copy reuses its algorithm
        // code.
        SolutionInfo sInfo = s.getSolutionInfo();

        if (sInfo == null) {
            return;
        }

        Solution newSol = new Solution(optQuestDef, s);
        SolutionInfo newInfo = new SolutionInfo(sInfo.getAlgorithm(), optQuestDef.currentIteration, 
                                                refSet.getRefSetSolutions());
        
        // The copy keeps the parent's algorithm code and is tagged with permutation algorithm 1005
        // before the scramble is applied.
        newInfo.setPermutationAlgorithm(1005);
        newInfo.addReferenceSolution(s.getIteration());
        newSol.setSolutionInfo(newInfo);
        
        PermutationAlgorithms.GenerateScrambleWithinTwoValues(optQuestDef, newSol);

        addUnevaluatedSolution(newSol);
    }

    
    /**
     * Run the permutation invert within bounds algorithm on the best value if available
     * @throws COptQuestException 
     */
    private void permutationInvert() throws COptQuestException {
        Solution s = refSet.getBestSolution();

        if (s == null) {
            return;
        }
        
        SolutionInfo sInfo = s.getSolutionInfo();

        if (sInfo == null) {
            return;
        }

        Solution newSol = new Solution(optQuestDef, s);
        SolutionInfo newInfo = new SolutionInfo(sInfo.getAlgorithm(), optQuestDef.currentIteration, 
                                                refSet.getRefSetSolutions());
        
        // Same as the scramble step but tagged 1006 and using the invert algorithm.
        newInfo.setPermutationAlgorithm(1006);
        newInfo.addReferenceSolution(s.getIteration());
        newSol.setSolutionInfo(newInfo);
        
        PermutationAlgorithms.GenerateInvertWithinTwoValues(optQuestDef, newSol);

        addUnevaluatedSolution(newSol);
    }    
    
}//end Combination
