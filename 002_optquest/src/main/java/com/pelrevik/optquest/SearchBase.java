/*
 * Builds candidate solutions into feasible, non-duplicate ones and records them for the problem
 * definition. Subclasses produce candidates in generate() and pass them to tryGenerate,
 * acceptIfFeasible, tryWithIndex or the observer-taking tryGenerate. These routes go through
 * ensureFeasible, which tries the problem's random mapping first and then, for problems with
 * neural variables, rounds of repairConstraints followed by adjustRangeConstraints. Each accepted
 * solution passes through recordSolution, which adds it to or removes it from the definition's
 * evaluated list depending on the reverse flag, bumps the generated count and appends it to the
 * local solutions list. Shared state is the problem definition, the tolerance used in every
 * duplicate comparison, the internal statistics counters and the variable iterator, which each
 * walking method resets, so one walk over it cannot be nested inside another.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class for solution generators.
 */
abstract class SearchBase {

    /**
     * Constructor for a base solver, given a problem definition and tolerance.
     * @param definition the problem definition
     * @param tolerance the tolerance
     */
    SearchBase(final ProblemDefinition definition, final double tolerance) {
        // m_Definition must be assigned before createIterator runs, since the iterator is built
        // from it; m_ReferenceSet stays null on this path, so countGridCoverage returns without
        // counting.
        m_Definition = definition;
        this.tolerance = tolerance;
        m_Iterator = createIterator();
    }

    /**
     * Same setup as the other constructor, but it also keeps a reference set, which
     * countGridCoverage bins alongside the evaluated solutions.
     */
    SearchBase(ProblemDefinition definition, SolutionList referenceSet, double tolerance) {
        super();
        m_Definition = definition;
        m_ReferenceSet = referenceSet;
        this.tolerance = tolerance;
        m_Iterator = createIterator();
    }

    /**
     * Common method for performing the search.  Implemented by subtypes.
     */

    abstract void generate() throws COptQuestException;

    /**
     * Search data supplied through {@link #setGData}.
     */
    protected SpsaBase gData = null;

    void setGData(SpsaBase data) {
        this.gData = data;
    }

    /**
     * Creates an iterator used for enumerating the variables.
     * @return the iterator to use on the variables
     */
    VariableIterator createIterator() {
        // Package-visible and not final, so a subclass may supply another iterator; both
        // constructors call it once m_Definition is set.
        return new  VariableIterator(m_Definition, 2);
    }

    /**
     * Tries a single solution; the two additional solutions are not used here.
     * @param sln the solution to run
     * @param skip not used
     * @param skip2 not used
     * @return true if the solution was recorded
     * @throws COptQuestException COptQuestException if the solution could not be run
     */
    boolean tryGenerate(Solution sln, Solution skip, Solution skip2) throws COptQuestException {
       return attemptSolution(sln);
    }

    /**
     * Tries a single solution.
     * @param sln the solution to try
     * @return true if the solution was recorded
     * @throws COptQuestException if the solution could not be run
     */
    boolean tryGenerate(Solution sln ) throws COptQuestException {
        return attemptSolution(sln);
    }

    /**
     * Internal processing method to try a solution.
     * @param candidate the solution to be tried
     * @return boolean result of trying the solution
     * @throws COptQuestException COptQuestException if the solution could not be run
     */
    private boolean attemptSolution(Solution candidate) throws COptQuestException
    {
        // Every branch ends in processSolution. The only difference is that an infeasible
        // candidate first takes a random mapping when findMappedSolution yields one, so a failed
        // or absent mapping never rejects a candidate here.
        candidate.reset();
          // Check to see if already feasible
        if (candidate.isFeasible())
        {
            return processSolution(candidate);
        }

        // maybe mapping will fix
        Solution mapped = findMappedSolution(candidate);
        if (mapped != null) {
            candidate.applyMapping(mapped);
            return processSolution(candidate);
        }

        // process any way even if infeasible
        return processSolution(candidate);
    }

    /**
     * Yields a mapped solution only when the ending set is non-null, holds at least one variable
     * and MAPPINGTYPE is 2; a type of 1 or any other value gives null, and callers then fall back
     * to ordinary feasibility checks.
     */
    private Solution findMappedSolution(Solution candidate) throws COptQuestException {
        if (m_Definition.ending == null) {
            return null;
        }
        // do we have anything mapped so far??
        if (m_Definition.ending.count() <= 0) {
            return null;
        }
        if (m_Definition.searchParameters.MAPPINGTYPE == 1) {
            return null;
        }
        if (m_Definition.searchParameters.MAPPINGTYPE == 2) {
            return generateRandomSolution();
        } else {
            return null;
        }
    }

    /**
     * Draws one random value per ending-set variable into a fresh Solution through setMappedValue
     * and keeps it only if it is feasible. With zero or one variable it returns null at once, so a
     * set of exactly one passes findMappedSolution's check yet still gives null.
     */
    Solution generateRandomSolution() throws COptQuestException {
        if (m_Definition.ending.count() <= 1) {
            return null;
        }
        double[] binaryArray = new double[m_Definition.ending.count()];
        m_Definition.randomGenerator.fill(binaryArray, m_Definition.ending.count());
        Solution mappedSolution = new Solution(m_Definition);
        for (int i = 0; i < m_Definition.ending.count(); i++) {
            COptQuestVariable var = m_Definition.ending.getVariable(i);
            mappedSolution.setMappedValue(var, binaryArray[i]);
        }
        return (mappedSolution.isFeasible()? mappedSolution:null);
    }

    /**
     * Steps run in a fixed order: strip premapped values when configured, fix neural range
     * constraints, then make the solution feasible. If it cannot be made feasible, false comes
     * back without touching the statistics. A feasible solution has its binary assignment repaired
     * when invalid, is finalized, and then goes through either the permutation branch or a single
     * duplicate check.
     */
    private boolean processSolution(Solution solution) throws COptQuestException {
        if (m_Definition.searchParameters.bCOMBINEPREMAPPED && m_Definition.hasMappedVariables()) {
            // need to subtract anything due to mapping prior to constraint support
            solution.removeMappedValues();
        }

        if (m_Definition.hasNeuralVariables) {
            adjustRangeConstraints(solution);
        }

        if (ensureFeasible(solution)) {
            if (m_Definition.hasBinaryVariables()) {
                if (!SolutionUtils.validateAssignment(m_Definition, solution)) {
                    BitBuffer buffer = solution.getBuffer();
                    if (buffer != null) {
                        // The buffer may be null on this path, unlike in tryWithIndex, where one
                        // is always attached first.
                        buffer.setStatus(1004);
                    }
                    SolutionUtils.assignRandomValues(m_Definition, solution);
                }
            }
            solution.finalizeValues();
            // With permutations on, a perturbed copy is tried first and the original only if the
            // copy is infeasible or a duplicate. Either success returns true, and a duplicate
            // original returns false without the alternative lookup done below.
            if (m_Definition.usePermutations) {
                Solution perm = new Solution(m_Definition);
                perm.copyFrom(solution);
                int vid = -1;
                for (int i=0; i<m_Definition.variables.size(); i++) {
                    // perturb(-1) repeats at most once per variable and stops as soon as it
                    // reports false; afterwards each index from 0 to size-1 is perturbed exactly
                    // once in random order.
                    if (!perm.perturb(vid)) {
                        break;
                    }
                }
                // generate random permutation
                RandomPermutation rp = new RandomPermutation();
                rp.reset(0, m_Definition.variables.size()-1);
                while ((vid = rp.takeRandom()) >= 0) {
                    perm.perturb(vid);
                }
                if (perm.isFeasible()) {
                    if (!tryAcceptSolution(perm)) {
                            // The copy takes over the original's buffer, so any status written
                            // there stays attached to the recorded solution.
                            perm.setBuffer(solution.getBuffer());
                        recordSolution(perm);
                        return true;
                    } else
                        m_Definition.internalStats.duplicateCount++;

                }
                if (!tryAcceptSolution(solution)) {
                    recordSolution(solution);
                    return true;
                } else {
                    m_Definition.internalStats.duplicateCount++;
                }
                return false;
            }
            if (!tryAcceptSolution(solution)) {
                recordSolution(solution);
                return true;
            } else {
                m_Definition.internalStats.duplicateCount++;
            }
            // After a duplicate, the matching stored solution, or null when none of the three
            // sources yields one, is appended to solutions. The method still returns false and the
            // generated count is not raised.
            Solution found = findAlternativeSolution(solution);
            solutions.add(found);
        }
        return false;
    }

    /**
     * Unlike processSolution, the binary repair happens only after the duplicate check passes, so
     * the duplicate test sees the unrepaired values.
     */
    boolean acceptIfFeasible(Solution sln, double threshold) throws COptQuestException {
        sln.reset();
        if (ensureFeasible(sln)) {
            if (!tryAcceptSolution(sln)) {
                if (m_Definition.hasBinaryVariables()) {
                    if (!SolutionUtils.validateAssignment(m_Definition, sln)) {
                        BitBuffer b = sln.getBuffer();
                        if (b != null)
                            b.setStatus(1004);
                        SolutionUtils.assignRandomValues(m_Definition, sln);
                    }
                }
                recordSolution(sln);
                return true;
            } else
                m_Definition.internalStats.duplicateCount++;
            Solution match = findAlternativeSolution(sln);
            solutions.add(match);
        }
        return false;
    }

    /**
     * Attaches the listener as the solution's buffer, then runs the full attemptSolution path, so
     * mapping, repair, duplicate checks and recording all apply.
     */
    boolean tryWithListener(Solution solution, BitBuffer listener) throws COptQuestException {
        solution.setBuffer(listener);
        return tryGenerate(solution);
    }

    /**
     * Gives back the stored match when the repaired solution duplicates one, the solution itself
     * after recording it when it is new, and null when it cannot be made feasible. observer must
     * be non-null whenever the binary assignment fails validation, since its status is set without
     * a check.
     */
    Solution tryGenerate(ProblemDefinition definition, Solution solution, BitBuffer observer) throws COptQuestException {
        solution.setBuffer(observer);
        if (m_Definition.hasNeuralVariables) {
            adjustRangeConstraints(solution);
        }
        if (ensureFeasible(solution)) {
            if (m_Definition.hasBinaryVariables()) {
                if (!SolutionUtils.validateAssignment(m_Definition, solution)) {
                    observer.setStatus(1004);
                    SolutionUtils.assignRandomValues(m_Definition, solution);
                }
            }
            // Return an existing matching solution if there is one
            Solution match = findAlternativeSolution(solution);
            if (match != null) {
                return match;
            }
            recordSolution(solution);
            return solution;
        }
        return null;
    }

    /**
     * Rejects at once if validate(false) fails, then applies neural range fixes and attaches a new
     * buffer carrying mode. Only isFeasible is checked, with no call to ensureFeasible, so an
     * infeasible solution returns false without repair and without a duplicate count.
     */
    boolean tryWithIndex(Solution sln, int mode) throws COptQuestException {
        sln.reset();
        if (!sln.validate(false)) {
            return false;
        }

        if (m_Definition.hasNeuralVariables) {
            adjustRangeConstraints(sln);
        }

        BitBuffer ptr = new BitBuffer();
        ptr.setMode(mode);
        sln.setBuffer(ptr);

        if (sln.isFeasible()) {
            if (!tryAcceptSolution(sln)) {
                if (m_Definition.hasBinaryVariables()) {
                    if (!SolutionUtils.validateAssignment(m_Definition, sln)) {
                        ptr.setStatus(1004);
                        SolutionUtils.assignRandomValues(m_Definition, sln);
                    }
                }
                recordSolution(sln);
                return true;
            } else
                m_Definition.internalStats.duplicateCount++;
        }

        return false;
    }

    /**
     * When a mapping is available, it decides alone: a successful applyMapping means feasible,
     * otherwise repair starts. Without a mapping, checkFeasibility decides. Repair runs only for
     * problems with neural variables, one round per variable at most. Each round moves one
     * variable of one violated inequality and re-fixes the range constraints. For example, with 3
     * variables rounds i=1,2,3 run, unless a round finds nothing to move, which fails at once.
     */
    boolean ensureFeasible(Solution solution) throws COptQuestException {
        Solution mapped = findMappedSolution(solution);
        if (mapped != null) {
            if (solution.applyMapping(mapped)) {
                return true;
            }
        } else if (solution.checkFeasibility()) {
            return true;
        }

        // Repair violated constraints until the solution becomes feasible
        int contSwaps = 0;
        if (m_Definition.hasNeuralVariables) {
            int i = 1;
            do {
                if (!repairConstraints(solution, i, null)) {
                    return false;
                }
                contSwaps++;
                adjustRangeConstraints(solution);
                if (solution.isFeasible()) {
                    return true;
                }
                i++;
            } while (i <= m_Definition.variables.size());
        } else
            return false;
        return false;
    }

    /**
     * Binary variables jump to 1, discrete ones move up one step, enumerations take their next
     * value, and continuous ones rise by (RBound-LBound) times rp.nextDouble(). The result is
     * clamped to the upper bound. Example: discrete step 0.5 at 9.8 with upper bound 10 gives
     * 10.3, clamped to 10.
     */
    double increaseValue(COptQuestVariable var, double defltVal, double LBound, double RBound, RandomPermutation rp) {
        double value = 0.0;
        if (var.isBinary()) {
            value = 1.0;
        } else if (var instanceof COptQuestDiscreteVariable) {
            value = defltVal + var.GetStepSize();
        } else if (var instanceof COptQuestEnumerationVariable) {
            value = ((COptQuestEnumerationVariable)var).getNextValue(defltVal);
        } else {
            value = defltVal+(RBound-LBound)*rp.nextDouble();
        }
        if (value > var.GetUpperBound()) {
            value = var.GetUpperBound();
        }
        return value;
    }

    /**
     * Mirrors increaseValue: binary goes to 0, discrete drops one step, enumeration takes its
     * previous value, continuous falls by a random share of RBound-LBound, and the result is
     * clamped to the lower bound.
     */
    double decreaseValue(COptQuestVariable var, double defltVal, double LBound, double RBound, RandomPermutation rp) {
        double value = 0.0;
        if (var.isBinary()) {
            value = 0.0;
        } else if (var instanceof COptQuestDiscreteVariable) {
            value = defltVal - var.GetStepSize();
        } else if (var instanceof COptQuestEnumerationVariable) {
            value = ((COptQuestEnumerationVariable)var).getPreviousValue(defltVal);
        } else {
            value = defltVal-(RBound-LBound)*rp.nextDouble();
        }
        if (value < var.GetLowerBound()) {
            value = var.GetLowerBound();
        }
        return value;
    }

    /**
     * Moves one variable of a violated inequality constraint towards feasibility.
     * @return true if a variable was changed
     */
    boolean repairConstraints(Solution sln, int nmax, COptQuestVariable ignore) throws COptQuestException {
        // The permutation is seeded from nmax, so each repair round from ensureFeasible visits
        // constraints in a different random order. Equality constraints are skipped. The first LE
        // or GE constraint violated by more than 1e-05 that has a movable variable gets exactly
        // one variable moved, and the method returns true.
        RandomPermutation rperm = new RandomPermutation(3489*nmax);
        rperm.reset(0, m_Definition.getConstraintCount()-1);
        int cid = 0;
        while((cid = rperm.takeRandom()) >= 0) {
            COptQuestConstraint constrnt = m_Definition.getConstraintAt(cid);
            if (constrnt instanceof COptQuestEQConstraint) continue;

            double lhsVal = 0.0;
            double rhsVal = constrnt.GetRHS();

            for (int j=0; j<constrnt.GetNumberOfVariables(); j++) {
                COptQuestVariable var = constrnt.GetVariableAt(j);
                lhsVal += constrnt.GetCoefficientAt(j)*(sln.getValue(var));
            }

            if (constrnt instanceof COptQuestEQConstraint) {
                if (!ProblemDefinition.nearlyEqual(rhsVal, lhsVal)) {
                }
            }
            // For LE, lhs minus rhs is the excess; passing rhsVal and lhsVal as the bounds makes a
            // continuous step a random share of it. Example: x + y <= 10 with lhs 14 gives excess
            // 4, so a continuous x with positive coefficient drops by 4 times the random draw,
            // never below its bound.
            if (constrnt instanceof COptQuestLEConstraint && lhsVal > rhsVal + 1e-05) {
                // The same permutation object is reset over this constraint's variable indices, so
                // the variable to move is also picked at random.
                rperm.reset(0, constrnt.GetNumberOfVariables()-1);

                int vid = 0;
                while ((vid = rperm.takeRandom()) >= 0) {
                    COptQuestVariable var = constrnt.GetVariableAt(vid);
                    if (ignore != null && ignore.getVariableId() == var.getVariableId()) {
                        continue;
                    }
                    double defltVal = sln.getValue(var);
                    double coefficient = constrnt.GetCoefficientAt(vid);
                    // A positive coefficient needs the variable lowered and a negative one raised;
                    // a variable already at its bound in that direction is passed over for the
                    // next one.
                    if (coefficient > 0.0 && defltVal > var.GetLowerBound()) {
                        double value = decreaseValue(var, defltVal, rhsVal, lhsVal, rperm);
                        sln.setValue(var, value);
                        return true;
                    } else if (coefficient < 0.0 && defltVal < var.GetUpperBound()) {
                        double value = increaseValue(var, defltVal, rhsVal, lhsVal, rperm);
                        sln.setValue(var, value);
                        return true;
                    }
                }

            }
            // For GE the bound arguments are swapped, so RBound-LBound is the shortfall rhs minus
            // lhs, again positive, and the directions of change are reversed.
            if (constrnt instanceof COptQuestGEConstraint && lhsVal < rhsVal - 1e-05) {
                rperm.reset(0, constrnt.GetNumberOfVariables()-1);
                int vid = 0;
                while ((vid = rperm.takeRandom()) >= 0) {
                    COptQuestVariable var = constrnt.GetVariableAt(vid);
                    if (ignore != null && ignore.getVariableId() == var.getVariableId()) {
                        continue;
                    }
                    double defltVal = sln.getValue(var);
                    double coefficient = constrnt.GetCoefficientAt(vid);
                    if (coefficient > 0.0 && defltVal < var.GetUpperBound()) {
                        double value = increaseValue(var, defltVal, lhsVal, rhsVal, rperm);
                        sln.setValue(var, value);
                        return true;
                    } else if (coefficient < 0.0 && defltVal > var.GetLowerBound()) {
                        double value = decreaseValue(var, defltVal, lhsVal, rhsVal, rperm);
                        sln.setValue(var, value);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Mean value of each variable over all solutions in the given populations.
     */
    double[] computeAverageValues(ArrayList<Object> populations) throws COptQuestException {
        // Each population may be a SolutionList, a SolutionSets or, failing both, is cast to
        // ArrayList<Solution>. Means are stored at each variable's iterator position, and a
        // variable found in no solution gets 0.0. Example: values 2 and 4 in a list plus 6 in a
        // vector give 4.0.
        SolutionList list = null;
        SolutionSets sets = null;
        ArrayList<Solution> vector = null;
        double sum = 0.0;
        int count = 0;
        double[] means = new double[m_Iterator.size()];
        m_Iterator.reset();
        while (m_Iterator.hasNext()) {
            COptQuestVariable var = m_Iterator.next();
            count = 0;
            sum = 0.0;
            for (int i=0; i<populations.size(); i++) {
                Object base = populations.get(i);
                if (base instanceof SolutionList) {
                    list = (SolutionList)base;
                    int k = list.size();
                    for (int j=0; j<k; j++) {
                        Solution sol = list.getSolution(j);
                        sum += sol.getValue(var);
                        count++;
                    }
                } else if (base instanceof SolutionSets) {
                    sets = (SolutionSets)base;
                    int k = sets.getTotalCount();
                    for (int j=0; j<k; j++) {
                        Solution sol = sets.getSolution(j);
                        sum += sol.getValue(var);
                        count++;
                    }
                } else {
                    vector = (ArrayList<Solution>)base;
                    int k = vector.size();
                    for (int j=0; j<k; j++) {
                        Solution sol = vector.get(j);
                        sum += sol.getValue(var);
                        count++;
                    }
                }
            }
            means[m_Iterator.getPosition()] = (count==0? 0.0 : sum / count);
        }
        return means;
    }

    /**
     * Counts, per variable, the grid cells occupied by the reference set and the evaluated solutions.
     */
    void countGridCoverage(HashMap<COptQuestVariable, int[]> gridCounts, int[] sliceCounts, VariableIterator iterator, int gridDimension)
            throws COptQuestException {
        // Without a reference set nothing is counted, evaluated solutions included.
        if (m_ReferenceSet == null) {
            return;
        }

        for (int i=0; i<m_ReferenceSet.size(); i++) {
            Solution sol = m_ReferenceSet.getSolution(i);
            iterator.reset();
            while (iterator.hasNext()) {
                COptQuestVariable var = iterator.next();
                int[] counts = gridCounts.get(var);
                double LB = var.GetLowerBound();
                double RB = var.GetUpperBound();
                int gdim = getStepCount(var, gridDimension);
                // The range is cut into gdim equal cells, and a value lands in the first cell
                // whose upper edge it does not exceed, with 1e-05 slack. Both that cell and the
                // variable's slice total go up. Example: bounds 0 and 10 with gdim 5 give width 2;
                // 3.1 passes edge 2, fits under 4, so counts[1] rises. gridCounts needs an array
                // per iterated variable.
                double grid = (RB-LB)/gdim;

                // Reference-set values are not binned for a variable whose cell width is nearly
                // zero.
                if (ProblemDefinition.nearlyEqual(grid, 0.0)) {
                    continue;
                }

                int cnt = 0;
                double value = LB+grid;
                while (value < var.GetUpperBound()+1e-05) {
                    if (sol.getValue(var) <= value+1e-05) {
                        counts[cnt]++;
                        sliceCounts[iterator.getPosition()]++;
                        break;
                    }
                    value += grid;
                    cnt++;
                }
            }
        }

        // Evaluated solutions are binned into the same arrays with the same edge rule.
        for (int i=0; i<m_Definition.evaluatedSolutions.size(); i++) {
            Solution sol = m_Definition.evaluatedSolutions.getSolution(i);
            iterator.reset();
            while (iterator.hasNext()) {
                COptQuestVariable var = iterator.next();
                int[] counts = gridCounts.get(var);
                int cnt = 0;
                double LB = var.GetLowerBound();
                int gdim = getStepCount(var, gridDimension);
                double RB = var.GetUpperBound();
                double grid = (RB-LB)/gdim;
                double value = LB+grid;
                while (value < var.GetUpperBound()+1e-05) {
                    if (sol.getValue(var) <= value+1e-05) {
                        counts[cnt]++;
                        sliceCounts[iterator.getPosition()]++;
                        break;
                    }
                    value += grid;
                    cnt++;
                }
            }
        }
    }

    /**
     * The variable's own dimension is used, capped at defltCnt when defltCnt is positive and
     * replaced by defltCnt when negative. Example with defltCnt 10: dimension 50 gives 10, 4 gives
     * 4, and -1 gives 10.
     */
    int getStepCount(COptQuestVariable variable, int defltCnt) {
        int cnt = variable.getDimension();
        if (defltCnt > 0) {
            if (cnt > defltCnt) {
                cnt = defltCnt;
            }
        }
        if (cnt < 0) {
            cnt = defltCnt;
        }
        return cnt;
    }

    /**
     * For each neural variable, its two constraints must be LE then GE on its first variable x, or
     * an exception is thrown. d1 is how far x times the LE coefficient exceeds the LE right side,
     * and d2 is how far x times the GE coefficient falls below the GE right side.
     */
    void adjustRangeConstraints(Solution sln) throws COptQuestException {
        NeuralVariable var = null;
        double defltVal = 0.0;
        m_Iterator.reset();
        while (m_Iterator.hasNext()) {
            COptQuestVariable rng = m_Iterator.next();
            if (!(rng instanceof NeuralVariable)) {
                continue;
            }
            var = (NeuralVariable)rng;
            defltVal = sln.getValue(var.firstVariable());
            COptQuestConstraint cstr1 = var.getConstraint(0);
            COptQuestConstraint cstr2 = var.getConstraint(1);
            double d1 = 0.0, d2 = 0.0;

            if (!(cstr1 instanceof COptQuestLEConstraint) || !(cstr2 instanceof COptQuestGEConstraint)) {
                throw new COptQuestException(-10000, "CSolutionGenerator: Constraint type incorrect");
            }

            d1 = defltVal*cstr1.GetCoefficientAt(0) - cstr1.GetRHS();
            d2 = cstr2.GetRHS()-defltVal*cstr2.GetCoefficientAt(0);

            // The smaller of d1 and d2 wins, with ties broken by a random bit. Example: x=5, LE
            // coefficient 1 with rhs 3 gives d1=2, and GE coefficient 1 with rhs 8 gives d2=3.
            // Down wins, so the neural variable becomes 0 and x moves down by 2 to 3; the up side
            // would set it to 1 and raise x by d2.
            boolean down = false;
            if (d1 < d2) {
                down = true;
            } else if (d1 > d2) {
                down = false;
            } else if (m_Definition.randomGenerator.nextBit() != 1) {
                down = true;
            }
            if (down) {
                sln.setValue(var, 0.0);
                if (d1 > 0.0) {
                    sln.setValue(var.firstVariable(), defltVal-d1);
                }
            } else {
                sln.setValue(var, 1.0);
                if (d2 > 0.0) {
                    sln.setValue(var.firstVariable(), defltVal+d2);
                }
            }
        }
    }

    /**
     * Copies each design variable's value from the definition's best solution; until a best
     * solution exists, design variables are left unchanged.
     */
    void assignDefaultDesignValues(Solution sln) throws COptQuestException {
        m_Iterator.reset();
        while (m_Iterator.hasNext()) {
            COptQuestVariable var = m_Iterator.next();
            if (var instanceof COptQuestDesignVariable) {
                if (m_Definition.bestSolution == null) {
                    continue;
                }
                sln.setValue(var, m_Definition.bestSolution.getValue(var));
            }
        }
    }

    /**
     * Draws each design variable uniformly between its bounds from the definition's random
     * generator; other variables are left untouched.
     */
    void assignRandomDesignValues(Solution sln) throws COptQuestException {
        m_Iterator.reset();
        while (m_Iterator.hasNext()) {
            COptQuestVariable var = m_Iterator.next();
            if (var instanceof COptQuestDesignVariable) {
                sln.setValue(var, m_Definition.randomGenerator.uniform(var.GetLowerBound(), var.GetUpperBound()));
            }
        }
    }

    /**
     * Reads each variable's coordinate from samplePoint at the variable's position, skipping
     * OrVariable instances, which keep whatever the new Solution holds.
     */
    Solution createFromPoint(BaseSolver samplePoint) throws COptQuestException
    {
        Solution sln = new Solution(m_Definition);
        m_Iterator.reset();
        while (m_Iterator.hasNext()) {
            COptQuestVariable var = m_Iterator.next();
            if (var instanceof OrVariable)     // skip these
                continue;
            double value = samplePoint.getCoordinate(var.getPosition());
            if (var instanceof COptQuestDiscreteVariable) {
                // The lower-bound terms cancel, so the coordinate acts as a step count, rounded by
                // adding 0.5 and truncating, then mapped back onto the step grid. Example:
                // coordinate 2.6, lower bound 1 and step 0.5 give step 3 and value 2.5.
                int step = (int)(0.5 + (value * var.GetStepSize() + var.GetLowerBound() - var.GetLowerBound())/var.GetStepSize());
                value = var.GetLowerBound() + step*var.GetStepSize();

            }
            sln.setValue(var, value);
        }
        return sln;
    }

    /**
     * Looks for a stored solution within tolerance first through
     * evaluatedSolutions.insertSolution, then in candidateSolutions, then through the definition's
     * own duplicate search, returning the first hit or null.
     */
    Solution findAlternativeSolution(Solution sln) throws COptQuestException
    {
        Solution match = null;
        if ((match = m_Definition.evaluatedSolutions.insertSolution(sln, tolerance)) != null)
            return match;
        if ((match = m_Definition.candidateSolutions.findMatch(sln, tolerance)) != null)
            return match;
        if ((match = m_Definition.findDuplicate(sln, tolerance)) != null)
            return match;
        return null;
    }

    /**
     * True means sln matches something already held in the same three places, checked in the same
     * order as findAlternativeSolution. Callers record the solution only on false, and otherwise
     * raise duplicateCount.
     */
    boolean tryAcceptSolution(Solution sln) throws COptQuestException
    {
        if (m_Definition.evaluatedSolutions.tryInsert(sln, tolerance))
            return true;
        if (m_Definition.candidateSolutions.containsMatch(sln, tolerance))
            return true;
        if (m_Definition.isDuplicate(sln, tolerance))
            return true;
        return false;
    }

    /**
     * Receives each recorded solution, plus the stored matches appended after duplicates in
     * processSolution and acceptIfFeasible.
     */
    ArrayList<Solution> solutions = new ArrayList<Solution>();

    protected ProblemDefinition m_Definition;

    protected SolutionList m_ReferenceSet = null;
    protected VariableIterator m_Iterator;

    /**
     * When true, recordSolution removes solutions from the evaluated list instead of adding them;
     * set through setReverse.
     */
    private boolean reverse = false;
    void setReverse(boolean value)
    {
        reverse = value;
    }

    /**
     * Called on every success path; the generated count and the local list grow whichever way
     * reverse points.
     */
    private void recordSolution(Solution sln) throws COptQuestException
    {
        if (reverse) {
            m_Definition.evaluatedSolutions.removeAccepted(sln);
        } else {
            m_Definition.evaluatedSolutions.addAccepted(sln);
        }
        m_Definition.internalStats.generatedCount++;
        solutions.add(sln);
    }

    protected boolean m_debug = false;

    /**
     * Distance within which two solutions count as the same in every duplicate lookup; set by the
     * constructors.
     */
    double tolerance;
}
