/*
 * Drives COptQuestUserControlledOptimization without an Evaluate override. The caller asks for
 * candidates with GetNextSolution, computes the objective itself and hands each one back with
 * ReturnEvaluatedSolution. BeginOptimization comes before the first ask. The first test keeps
 * asking until an ask throws, then calls EndOptimization before reading the termination reason and
 * the best solutions. The tests check how many solutions were told, the order in which completed
 * solutions are reported, that reporting them empties the list, and the failure when no objective
 * was added.
 */
package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 11: ask-and-tell through COptQuestUserControlledOptimization. */
class AskAndTellTest {

    /**
     * The variables and the objective are fields shared by model(), value() and tell(), so the
     * same objects identify values in every solution.
     */
    final COptQuestIntegerVariable x = new COptQuestIntegerVariable("x", 0, 10);
    final COptQuestIntegerVariable y = new COptQuestIntegerVariable("y", 0, 10);
    final COptQuestUserControlledObjective f = new COptQuestUserControlledObjective("f");

    /** Minimize (x-3)^2 + (y-7)^2 on an 11 x 11 grid: optimum x = 3, y = 7, value 0. */
    COptQuestUserControlledOptimization model() throws COptQuestException {
        COptQuestUserControlledOptimization o = new COptQuestUserControlledOptimization();
        o.AddVariable(x);
        o.AddVariable(y);
        f.SetMinimize();
        o.AddObjective(f);
        return o;
    }

    double value(COptQuestSolution s) {
        double vx = s.GetVariableValue(x), vy = s.GetVariableValue(y);
        return (vx - 3) * (vx - 3) + (vy - 7) * (vy - 7);
    }

    /**
     * Sets the objective on the asked solution and passes that same object back to the optimizer.
     */
    void tell(COptQuestUserControlledOptimization o, COptQuestSolution s) throws COptQuestException {
        s.SetObjectiveValue(f, value(s));
        o.ReturnEvaluatedSolution(s);
    }

    @Test
    void askAndTellLoopReachesTheOptimum() throws COptQuestException {
        COptQuestUserControlledOptimization o = model();
        o.BeginOptimization();
        int told = 0;
        COptQuestException stop = null;
        // The count bound keeps the loop finite if no ask ever throws; the assertions expect the
        // exception after exactly 50 tells, well under the bound of 100.
        while (stop == null && told < 100) {
            try {
                tell(o, o.GetNextSolution());
                told++;
            } catch (COptQuestException e) {
                stop = e;
            }
        }
        assertNotNull(stop, "the demo licence ends the loop");
        assertEquals(-15200, stop.ErrorNumber());
        assertEquals(50, told);
        List<COptQuestSolution> done = o.GetCompletedSolutions();
        assertEquals(told, done.size());
        assertTrue(done.stream().allMatch(COptQuestSolution::IsEvaluated));
        o.EndOptimization();
        assertEquals(8, o.GetTerminationReason());

        COptQuestSolution best = o.GetBestSolution();
        assertEquals(3, best.GetVariableValue(x));
        assertEquals(7, best.GetVariableValue(y));
        // GetNthBestSolution(1) must be the same solution as GetBestSolution, compared by
        // iteration number.
        assertEquals(best.GetIteration(), o.GetNthBestSolution(1).GetIteration());
        double bestReturned = done.stream().mapToDouble(this::value).min().getAsDouble();
        assertEquals(bestReturned, value(best));
        assertTrue(value(o.GetNthBestSolution(2)) >= value(best));
        assertEquals(told, o.GetNumberOfFeasibleSolutions());
    }

    @Test
    void solutionsAskedTogetherMayBeToldInAnyOrder() throws COptQuestException {
        COptQuestUserControlledOptimization o = model();
        o.BeginOptimization();
        List<COptQuestSolution> asked = new ArrayList<>();
        for (int i = 0; i < 3; i++) asked.add(o.GetNextSolution());
        assertEquals(List.of(1, 2, 3), asked.stream().map(COptQuestSolution::GetIteration).toList());
        // The solutions are told in reverse order 3, 2, 1, and the completed list reports them in
        // that telling order, not by iteration.
        for (int i = 2; i >= 0; i--) tell(o, asked.get(i));
        o.ReturnEvaluatedSolution(asked.get(0));                       // told twice: ignored
        assertEquals(List.of(3, 2, 1), o.GetCompletedSolutions().stream().map(COptQuestSolution::GetIteration).toList());
        assertTrue(o.GetCompletedSolutions().isEmpty(), "completed solutions are handed over once");
        assertEquals(3, o.GetNumberofCompletedIterations());
        // GetIterationSolution takes the number GetIteration reports, so iteration 2 is the second
        // asked solution, at index 1.
        assertEquals(asked.get(1).GetVariableValue(x), o.GetIterationSolution(2).GetVariableValue(x));
    }

    @Test
    void beginWithoutObjectiveFailsAndRecordsTheException() throws COptQuestException {
        COptQuestUserControlledOptimization o = new COptQuestUserControlledOptimization();
        o.AddVariable(x);
        COptQuestException e = assertThrows(COptQuestException.class, o::BeginOptimization);
        assertEquals(-11045, e.ErrorNumber());
        // A failed BeginOptimization still sets a termination reason, which is read here without
        // calling EndOptimization.
        assertEquals(10, o.GetTerminationReason());
    }
}
