package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for generators of new candidate solutions.
 *
 * <p>Provides the shared infrastructure for preparing candidates:
 * slack variable setting, constraint repair, duplicate checks against
 * the engine's solution collections, and storing accepted candidates
 * in the queue of unevaluated solutions.</p>
 */
public abstract class SolutionGenerator
{
    /** The engine. */
    protected CommonUtils context;

    /** Incumbent tracker of the engine's search technique. */
    protected final SolutionList incumbentTracker;

    /** Solution set of the engine's search technique. */
    protected final ReferenceSetManager solutionSet;

    /** The variables used for solution generation. */
    protected List<COptQuestVariable> variables;

    /** Optional observer; null if none is set. */
    protected Sentinel observer = null;

    /** Solutions stored by this generator, and cached solutions matched
     *  by rejected duplicates. */
    private ArrayList<Solution> acceptedSolutions = new ArrayList<>();

    /** When set, {@link #storeSolution} replaces instead of adding. */
    private boolean replaceMode = false;

    /** Flag for subclasses. */
    protected boolean exhausted = false;

    /** Precision used when comparing a candidate with existing solutions. */
    protected double threshold;

    /** Search parameters. */
    protected COptQuestSearchParameters parameters;

    /** The problem's variable set. */
    protected VariablesByType variableSet;

    // ========== Infrastructure ==========

    /**
     * Creates a new generator wired to the engine.
     *
     * @param context Engine reference for caches and search parameters
     * @param threshold Precision used for duplicate checks
     */
    protected SolutionGenerator(CommonUtils context, double threshold)
    {
        this.context = context;
        this.parameters = context.parameters;
        this.threshold = threshold;
        this.variableSet = context.variableStats;
        // Only the variables returned for selector 2 take part in generation.
        this.variables = variableSet.getVarsByType(2);

        // The tracker and solution set are taken from the engine's memory processor, so the
        // generator shares them with the search technique.
        incumbentTracker = this.context.getMemoryProcessor().getIncumbentTracker();
        solutionSet = this.context.getMemoryProcessor().getSolutionSet();
    }

    // ========== Abstract methods ==========

    /**
     * Generates new candidate solutions.
     */
    public abstract void generate() throws COptQuestException;

    /**
     * Returns true if more candidates can be generated.
     *
     * @return true if more candidates are available
     */
    protected abstract boolean hasMoreCandidates();

    // ========== Shared infrastructure ==========

    /**
     * Sets the observer.
     *
     * @param listener The observer, or null
     */
    public final void setObserver(Sentinel listener)
    {
        this.observer = listener;
    }

    /**
     * Prepares a candidate and stores it if it is not a duplicate.
     *
     * <p>For a duplicate, the rejection is counted and the matching existing
     * solution is added to the accepted solutions.</p>
     *
     * @param sample The candidate solution
     * @return true if the candidate was stored
     * @throws COptQuestException If the solution is invalid
     */
    public final boolean tryAccept(Solution sample) throws COptQuestException
    {
        Solution candidate = prepareCandidate(sample);
        if (candidate != null)
        {
            if (!isCached(candidate))
            {
                storeSolution(candidate);
                return true;
            }
            countRejection(sample);
            // For a duplicate, the existing match is added to the accepted list, not the
            // candidate. It may be null if no collection returns a match.
            acceptedSolutions.add(findInCaches(candidate));
        }
        return false;
    }

    /**
     * Counts a rejected duplicate, in total and by the type of its move.
     *
     * @param sample The rejected solution
     */
    private void countRejection(Solution sample)
    {
        context.timer.duplicateCount++;
        int type = 0;
        if (sample.getTag() != null)
            type = sample.getTag().getType();
        // A move with no tag is counted under type 0. The type is used as an array index without a
        // range check.
        context.timer.duplicatesByType[type]++;
    }

    /**
     * Applies selection groups and repairs a candidate solution.
     *
     * <p>Sequence:
     * <ol>
     *   <li>Apply selection groups and, if enabled, save the values</li>
     *   <li>Repair via {@link #repairFeasibility}; return null if that fails</li>
     *   <li>Finalize the values</li>
     *   <li>If greedy repair is enabled, step a copy towards the constraints
     *       and return the copy if it is fully feasible</li>
     *   <li>Otherwise return the sample</li>
     * </ol>
     *
     * @param sample The candidate solution (modified in place)
     * @return The prepared solution, or null if repair fails
     */
    protected Solution prepareCandidate(Solution sample) throws COptQuestException
    {
        sample.applySelectionGroups();

        // Values are saved after the selection groups are applied and before the repair changes
        // them.
        if (parameters.bCOMBINEPREMAPPED)
            sample.saveValues();

        // The repair step also records the sample and sets its slack variables, so a rejected
        // sample has already been recorded.
        if (!repairFeasibility(sample))
            return null;

        sample.roundAllVariables();

        if (context.greedyEnabled)
        {
            // The greedy pass works on a copy, so the repaired sample stays unchanged if the copy
            // never becomes fully feasible.
            Solution linearized = new Solution(context);  // create clone
            linearized.copyFrom(sample);
            // Step towards the constraints until no step is possible
            for (int cCount = 0; cCount<context.getVariableCount(); cCount++)
                if (!linearized.stepToConstraint(-1)) break;

            PermutationGenerator pg = new PermutationGenerator();
            pg.initialize(0,context.getVariableCount()-1);

            // Move across constraints according to a random permutation
            int cNdx;
            // Each index is visited once in random order.
            while ((cNdx=pg.nextRaw())>=0)
                linearized.stepToConstraint(cNdx);

            if (linearized.isFullyFeasible())
                return linearized;  // return an improved solution
        }
        return sample;
    }

    /**
     * Gives the solution random permutations unless its permutations are valid.
     *
     * @param sample The solution to check
     * @throws COptQuestException If the solution is invalid
     */
    private void storeInRepository(Solution sample) throws COptQuestException
    {
        if (!PermutationAlgorithms.checkPermutation(context, sample))
            PermutationAlgorithms.GenerateRandom(context, sample);
    }

    /**
     * Completes an invalid permutation as tryAccept does, applies selection groups, checks the
     * constraints and stores the solution if it is fully feasible and not a duplicate.
     *
     * @param sample The solution to check and add
     * @return true if the solution was stored
     * @throws COptQuestException If the solution is invalid
     */
    protected final boolean tryAcceptDirect(Solution sample) throws COptQuestException
    {
        storeInRepository(sample);
        sample.applySelectionGroups();
        // Constraints are checked after the selection groups are applied, so the check sees the
        // grouped values.
        if (!sample.constraintsSatisfied(false))
            return false;

        if (sample.isFullyFeasible())
        {
            if (!isCached(sample))
            {
                storeSolution(sample);
                return true;
            }
            countRejection(sample);
        }
        return false;
    }

    /**
     * Tries to make a solution acceptable.
     *
     * <p>Records the solution, sets the slack variables and checks it against
     * the threshold. If that fails and there are slack variables, violated
     * constraints are repaired one step at a time until the solution is fully
     * feasible, no repair is possible, or the number of attempts exceeds the
     * variable count.</p>
     *
     * @param sample The solution to repair
     * @return true if the solution was made acceptable
     * @throws COptQuestException If the solution is invalid
     */
    protected final boolean repairFeasibility(Solution sample) throws COptQuestException
    {
        storeInRepository(sample);

        // Set slack variables consistent with current values
        if (variableSet.hasOrVariables())
            setSlackVariables(sample);

        // Use tolerance to see if we can count these as feasible
        if (sample.improve(threshold))
            return true;

        // Otherwise adjust variables of violated constraints step by step
        if (variableSet.hasOrVariables())
        {
            // The attempt number also seeds the random constraint order, so each retry visits the
            // constraints in a different order.
            int repairCount = 1;
            while (repairConstraints(sample, repairCount, null))
            {
                // Reset the slack variables after the adjustment
                setSlackVariables(sample);
                // Slack variables are reset after each adjustment, so the feasibility check sees
                // matching slack values.
                if (sample.isFullyFeasible())
                    return true;
                repairCount++;
                // Returns false after about one attempt per variable, even if repair could still
                // make progress.
                if (repairCount > context.getVariableCount())
                    return false;
            }
        }
        return false;
    }

    /**
     * Steps a variable one level upward (positive direction).
     *
     * @param theV The variable to step
     * @param varValue Current value of the variable
     * @param RHS Right-hand side of the constraint
     * @param LHS Current left-hand side of the constraint
     * @param pg PermutationGenerator providing the step fraction
     * @return The next upward level value, capped at UpperBound
     */
    private double stepUp(COptQuestVariable theV, double varValue, double RHS, double LHS,
                          PermutationGenerator pg)
    {
        // Adjust the solution value based on the amount of overage (LHS-RHS)
        double nextLevel = 0;
        // A 0/1 variable jumps straight to its top value. A continuous variable moves by a random
        // fraction of the violation amount.
        if (theV.isZeroOne())
            nextLevel = 1;
        else if (theV instanceof COptQuestDiscreteVariable)
            nextLevel = varValue+theV.GetStepSize();
        else if (theV instanceof COptQuestEnumerationVariable)
            nextLevel = ((COptQuestEnumerationVariable)theV).nextValue(varValue);
        else
            // Continuous — add fraction of the overage
            nextLevel = varValue+(LHS-RHS)*pg.nextDouble();
        // Do not exceed actual bounds
        if (nextLevel>theV.GetUpperBound())
            nextLevel = theV.GetUpperBound();
        return nextLevel;
    }

    /**
     * Steps a variable one level downward (negative direction).
     *
     * @param theV The variable to step
     * @param varValue Current value of the variable
     * @param RHS Right-hand side of the constraint
     * @param LHS Current left-hand side of the constraint
     * @param pg PermutationGenerator providing the step fraction
     * @return The next downward level value, capped at LowerBound
     */
    private double stepDown(COptQuestVariable theV, double varValue, double RHS, double LHS,
                            PermutationGenerator pg)
    {
        // Adjust the solution value based on the amount of overage (LHS-RHS)
        double nextLevel = 0;
        // A 0/1 variable jumps straight to 0. A discrete variable moves down by one step size
        // before the bound is applied.
        if (theV.isZeroOne())
            nextLevel = 0;
        else if (theV instanceof COptQuestDiscreteVariable)
            nextLevel = varValue-theV.GetStepSize();
        else if (theV instanceof COptQuestEnumerationVariable)
            nextLevel = ((COptQuestEnumerationVariable)theV).previousValue(varValue);
        else
            // Continuous — subtract fraction of the overage
            nextLevel = varValue-(LHS-RHS)*pg.nextDouble();
        // Do not exceed actual bounds
        if (nextLevel<theV.GetLowerBound())
            nextLevel = theV.GetLowerBound();
        return nextLevel;
    }

    /**
     * Adjusts one variable of a violated inequality constraint.
     *
     * <p>Constraints are visited in random order; equality constraints are
     * skipped. For the first violated constraint that has a variable which can
     * still move in the direction that reduces the violation, that variable
     * is stepped and the method returns.</p>
     *
     * @param sln The solution to repair
     * @param altNum Multiplier for the seed of the random order
     * @param exclude Variable to exclude from adjustment (may be null)
     * @return true if a variable was adjusted, false if none could be
     * @throws COptQuestException If the solution is invalid
     */
    protected final boolean repairConstraints(Solution sln, int altNum, COptQuestVariable exclude)
        throws COptQuestException
    {
        // Fixed seed times attempt number: the same attempt number always gives the same
        // constraint order.
        PermutationGenerator pg = new PermutationGenerator(3489*altNum);
        pg.initialize(0,context.getConstraintCount()-1);
        int cNdx;
        while ((cNdx=pg.nextRaw())>=0)
        {
            COptQuestConstraint theC = context.getConstraint(cNdx);
            // Equality constraints cannot be used to adjust feasibility
            if (theC instanceof COptQuestEQConstraint)
                continue;

            // The left-hand side is the sum of coefficient times current value over all terms of
            // the constraint.
            double LHS = 0,RHS = theC.GetRHS();

            for (ConstraintTerm term : theC.getTerms())
            {
                COptQuestVariable theV = term.getVariable();
                double coeff = term.getCoefficient();
                double varValue = sln.getValue(theV);
                LHS += coeff*varValue;
            }
            // We can either adjust up or down according to amount of infeasibility
            if (theC instanceof COptQuestLEConstraint)
            {
                // A tolerance of 1e-5 means violations smaller than this are ignored.
                if (LHS>RHS+1.0e-5)
                {
                    // We need to reduce the left-hand side; try variables in random order
                    PermutationGenerator vg = new PermutationGenerator(3489*altNum);
                    vg.initialize(0,theC.GetNumberOfVariables()-1);
                    int vNdx;
                    while ((vNdx=vg.nextRaw())>=0)
                    {
                        COptQuestVariable theV = theC.GetVariableAt(vNdx);
                        // Variables are compared by ID, so the excluded variable is skipped even
                        // when it is a different object with the same ID.
                        if (exclude != null && exclude.getID() == theV.getID())
                            continue;
                        double varValue = sln.getValue(theV);
                        double coeff = theC.GetCoefficientAt(vNdx);
                        // Only decrease variables that would reduce the constraint
                        if (coeff > 0.0 && varValue > theV.GetLowerBound())
                        {
                            sln.setValue(theV,stepDown(theV,varValue,RHS,LHS,pg));
                            return true;
                        }
                        else if (coeff < 0.0 && varValue < theV.GetUpperBound())
                        {
                            // Only increase variables that would reduce constraint
                            sln.setValue(theV,stepUp(theV,varValue,RHS,LHS,pg));
                            return true;
                        }
                    }
                }
            }
            else if (theC instanceof COptQuestGEConstraint)
            {
                // Only a shortfall larger than 1e-5 below the right-hand side counts as a
                // violation.
                if (LHS<RHS-1.0e-5)
                {
                    // We need to increase the left-hand side; try variables in random order
                    PermutationGenerator vg = new PermutationGenerator(3489*altNum);
                    vg.initialize(0,theC.GetNumberOfVariables()-1);
                    int vNdx;
                    while ((vNdx=vg.nextRaw())>=0)
                    {
                        COptQuestVariable theV = theC.GetVariableAt(vNdx);
                        if (exclude != null && exclude.getID() == theV.getID())
                            continue;
                        double varValue = sln.getValue(theV);
                        double coeff = theC.GetCoefficientAt(vNdx);
                        // Only increase variables that would increase the constraint
                        if (coeff > 0.0 && varValue < theV.GetUpperBound())
                        {
                            sln.setValue(theV,stepUp(theV,varValue,LHS,RHS,pg));
                            return true;
                        }
                        else if (coeff < 0.0 && varValue > theV.GetLowerBound())
                        {
                            // Only decrease variables that would increase constraint
                            sln.setValue(theV,stepDown(theV,varValue,LHS,RHS,pg));
                            return true;
                        }
                    }
                }
            }
        }
        // If we can't adjust, then let it go infeasible
        return false;
    }

    /**
     * Sets all slack variables according to their paired constraints.
     *
     * <p>For each slack variable, the less violated of its two constraints
     * (ties broken at random) decides whether the slack variable is set to
     * 0 or 1; a positive violation of that constraint is then removed from
     * the source variable's value.</p>
     *
     * @param sln The solution with slack variables
     * @throws COptQuestException If a slack variable's constraints are not an
     *         LE and a GE constraint
     */
    protected final void setSlackVariables(Solution sln) throws COptQuestException
    {
        COptQuestLEConstraint leC = null;
        COptQuestGEConstraint geC = null;
        double leftSum = 0, rightSum = 0, leftSide, rightSide;
        int varNdx = 0;
        for (COptQuestVariable theV : variables)
            if (theV instanceof OrVariable theO)
            {
                // The value comes from the variable returned by updateVarRange, and the shortfall
                // is later applied to that same variable.
                double theVValue = sln.getValue(theO.updateVarRange());
                COptQuestConstraint constr0 = theO.getConstraint(0);
                COptQuestConstraint constr1 = theO.getConstraint(1);
                leftSum = 0;
                rightSum = 0;
                if (constr0 instanceof COptQuestLEConstraint &&
                    constr1 instanceof COptQuestGEConstraint)
                {
                    // leftSide is how far the LE constraint is exceeded. rightSide is how far the
                    // GE constraint falls short. For example, value 10, LE coefficient 1 and RHS 8
                    // give leftSide 2.
                    leftSide = (theVValue*constr0.GetCoefficientAt(0)-constr0.GetRHS());
                    rightSide = (constr1.GetRHS()-theVValue*constr1.GetCoefficientAt(0));
                    int chosenConstraint;
                    // The constraint with the smaller violation is chosen. A larger LE excess
                    // means the GE side is less violated, so the choice goes to the GE side.
                    if (leftSide<rightSide) chosenConstraint = 1;
                    else if (leftSide>rightSide) chosenConstraint = 0;
                    // Break ties at random
                    else if (context.random.nextBit()==1) chosenConstraint = 0;
                    else chosenConstraint = 1;
                    if (chosenConstraint != 0)
                    {
                        sln.setValue(theO,0); // Turn off slack variable
                        // The source value is changed only when the violation is positive, so a
                        // satisfied constraint leaves it unchanged.
                        if (leftSide > 0.0) // Use if positive
                            sln.setValue(theO.updateVarRange(),theVValue-leftSide);
                    }
                    else
                    {
                        sln.setValue(theO,1); // Turn on slack variable
                        if (rightSide > 0.0) // Use if positive
                            sln.setValue(theO.updateVarRange(),theVValue+rightSide);
                    }
                }
                else
                    throw new COptQuestException(-10000,"CSolutionGenerator: Constraint type incorrect");
            }
    }

    /**
     * Copies design variable values from the best solution, if there is one.
     *
     * @param candSoln Solution to modify with the best solution's design values
     */
    protected final void applyDesignValues(Solution candSoln) throws COptQuestException
    {
        for (COptQuestVariable theV : variables)
            if (theV instanceof COptQuestDesignVariable &&
               solutionSet.getBestSolution() != null)
            {
                candSoln.setValue(theV,solutionSet.getBestSolution().getValue(theV));
            }
    }

    /**
     * Builds a Solution from per-dimension values sampled by a mapper.
     *
     * <p>Constraint selector variables are skipped. Discrete variables are
     * snapped to a level of their step size.
     * Other variables use the raw mapped value.</p>
     *
     * @param sampledValues Per-dimension values from a SolutionMapper
     * @return A Solution with per-variable values set
     * @throws COptQuestException If value setting fails
     */
    protected final Solution buildFromSample(SolutionMapper sampledValues) throws COptQuestException
    {
        Solution candSoln = new Solution(context);
        for (COptQuestVariable theV : variables)
        {
            if (theV instanceof OrBoundVariable)
                continue;
            double varVal = sampledValues.GetVariableValue(theV.getGroupIndex());
            if (theV instanceof COptQuestDiscreteVariable)
            {
                // The lower bound is added and then subtracted, so it cancels out. The value is
                // snapped to the nearest step. For example, a mapped value of 2.6 with step 1
                // gives level 3.
                int dInt = (int)(0.5+(varVal*theV.GetStepSize()+
                    theV.GetLowerBound()-theV.GetLowerBound())/theV.GetStepSize());
                // The snapped level is measured from the lower bound.
                varVal = theV.GetLowerBound()+dInt*theV.GetStepSize();
            }
            candSoln.setValue(theV,varVal);
        }
        return candSoln;
    }

    /**
     * Returns the number of matching solutions in the unevaluated and
     * suggested queues and in the solution cache, plus the engine's rank
     * for the solution.
     *
     * @param sln Solution to count
     * @return The summed count
     */
    protected int countMatches(Solution sln)
    {
        return
            context.getUnevaluatedSolutions().countDominatedBy(sln) +
            context.getSuggestedSolutions().countDominatedBy(sln) +
            context.getSolutionCache().getSolutionIndex(sln) +
            context.getRank(sln);
    }

    /**
     * Finds an existing solution within the threshold of the candidate.
     *
     * <p>Check order: unevaluated queue → suggested queue → solution
     * cache → engine. Returns the first match found.</p>
     *
     * @param sln Solution to search for
     * @return The matching solution, or null if no match found
     */
    protected Solution findInCaches(Solution sln)
    {
        Solution matchSoln = null;
        // Check the queue of unevaluated solutions
        if ((matchSoln = context.getUnevaluatedSolutions().findNear(sln, threshold)) != null)
            return matchSoln;
        // Check the suggested solutions
        if ((matchSoln = context.getSuggestedSolutions().findNear(sln, threshold)) != null)
            return matchSoln;
        // Check to see if exists in cache currently
        if ((matchSoln = context.getSolutionCache().findSolution(sln, threshold)) != null)
            return matchSoln;
        // Finally ask the engine
        if ((matchSoln = context.getSolutionAt(sln, threshold)) != null)
            return matchSoln;
        return null;
    }

    /**
     * Returns true if the candidate is within the threshold of a solution in
     * the unevaluated queue, the suggested queue, the solution cache, or
     * known to the engine.
     *
     * @param sln Solution to search for
     * @return True if a matching solution exists
     */
    protected boolean isCached(Solution sln)
    {
        // Check the queue of unevaluated solutions
        if (context.getUnevaluatedSolutions().tryInsertWithin(sln, threshold))
            return true;

        // Check the suggested solutions
        if (context.getSuggestedSolutions().tryInsertWithin(sln, threshold))
            return true;
        // Check to see if exists in cache currently
        if (context.getSolutionCache().containsSolution(sln, threshold))
            return true;
        // Finally ask the engine
        if (context.isFeasibleAt(sln, threshold))
            return true;
        return false;
    }

    /**
     * Adds a solution to the unevaluated queue (or replaces it there in
     * replace mode), counts it and tracks it as accepted.
     *
     * @param sln Solution to add
     * @throws COptQuestException If the solution cannot be stored
     */
    protected void storeSolution(Solution sln) throws COptQuestException
    {
        if (replaceMode)
            context.getUnevaluatedSolutions().addFirst(sln);
        else
            context.getUnevaluatedSolutions().add(sln);
        context.timer.storedCount++;
        acceptedSolutions.add(sln);
    }

    /**
     * Sets whether {@link #storeSolution} replaces instead of adding.
     *
     * @param replace Whether to use replace mode
     */
    protected final void setReplaceMode(boolean replace)
    {
        this.replaceMode = replace;
    }

    /**
     * Returns the list of accepted solutions.
     *
     * @return List of accepted solutions; empty if none
     */
    protected final List<Solution> getAcceptedSolutions()
    {
        // The live list is returned, so callers see and can change this generator's own accepted
        // list.
        return acceptedSolutions;
    }
}
