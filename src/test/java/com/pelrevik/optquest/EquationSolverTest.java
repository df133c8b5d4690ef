/*
 * Checks COptQuestEquationSolver directly. split gathers its three string getters for one
 * equation, trimming both sides but not the operator, and the tests compare that triple for
 * well-formed and malformed input. A second part adds variables and checks the IDs the solver
 * assigns.
 */
package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 18: COptQuestEquationSolver splits an equation into its sides and operator and holds its variables. */
class EquationSolverTest {

    static String[] split(COptQuestEquationSolver s, String eq) {
        return new String[] {s.GetLHSString(eq).trim(), s.GetOperatorString(eq), s.GetRHSString(eq).trim()};
    }

    @Test
    void splitsEquationIntoSidesAndOperatorAndNumbersItsVariables() {
        COptQuestEquationSolver s = new COptQuestEquationSolver();
        assertArrayEquals(new String[] {"x + 2*y", "<=", "10"}, split(s, "x + 2*y <= 10"));
        assertArrayEquals(new String[] {"3*x", ">=", "y - 4"}, split(s, "  3*x >= y - 4 "));
        assertArrayEquals(new String[] {"x*y", "=", "6"}, split(s, "x*y = 6"));
        // whole-equation parentheses are dropped; a strict operator is reported as its non-strict form
        assertArrayEquals(new String[] {"(x + 1)*y", "<=", "5"}, split(s, "((x + 1)*y < 5)"));

        COptQuestContinuousVariable x = new COptQuestContinuousVariable("x", 0, 1);
        COptQuestIntegerVariable y = new COptQuestIntegerVariable("y", 0, 3);
        COptQuestIntegerVariable z = new COptQuestIntegerVariable("z", 0, 3);
        s.AddVariable(x);
        s.AddVariable(y);
        // z's ID is read before AddVariables, so the last assertion can show the call left it
        // unchanged.
        int zId = z.getID();
        s.AddVariables(new ArrayList<>(List.of(z)));
        // AddVariable numbers variables by order of addition from 0: x gets 0, y gets 1.
        assertEquals(0, x.getID());
        assertEquals(1, y.getID());
        assertEquals(zId, z.getID()); // AddVariables assigns no IDs
    }

    @Test
    void malformedEquationGivesEmptyParts() {
        COptQuestEquationSolver s = new COptQuestEquationSolver();
        // A missing operator, a missing side, an empty string and a blank string each give three
        // empty strings rather than an exception.
        for (String eq : new String[] {"x + y", "<= 5", "x >", "", "   "})
            assertArrayEquals(new String[] {"", "", ""}, split(s, eq), eq);
    }
}
