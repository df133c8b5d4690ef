package com.pelrevik.optquest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.DoubleBinaryOperator;
import org.junit.jupiter.api.Test;

/** Jobs 4 and 5: linear constraints, equation constraints, OR and resource constraints. */
class ConstraintsTest {

    /** Integers x, y in 0..10 and a user objective f(x, y), minimized or maximized. */
    static class Model extends COptQuestOptimization {
        final COptQuestIntegerVariable x = new COptQuestIntegerVariable("x", 0, 10);
        final COptQuestIntegerVariable y = new COptQuestIntegerVariable("y", 0, 10);
        final COptQuestUserControlledObjective obj = new COptQuestUserControlledObjective("f");
        final DoubleBinaryOperator f;

        Model(DoubleBinaryOperator f, boolean maximize) throws COptQuestException {
            this.f = f;
            AddVariable(x);
            AddVariable(y);
            if (maximize) obj.SetMaximize(); else obj.SetMinimize();
            AddObjective(obj);
            SetRandomSeed(3);
        }

        @Override
        public void Evaluate(COptQuestSolution s) {
            s.SetObjectiveValue(obj, f.applyAsDouble(s.GetVariableValue(x), s.GetVariableValue(y)));
        }

        /** Best f after the run. */
        double best() {
            COptQuestSolution b = GetBestSolution();
            return f.applyAsDouble(b.GetVariableValue(x), b.GetVariableValue(y));
        }

        Model with(String equation) throws COptQuestException {
            AddConstraint(new COptQuestStringConstraint("c", equation));
            return this;
        }

        double run() throws COptQuestException {
            Optimize();
            return best();
        }
    }

    static Model max() throws COptQuestException { return new Model((a, b) -> a + b, true); }
    static Model min() throws COptQuestException { return new Model((a, b) -> a + b, false); }

    /** Job 4: maximize -(x-1)^2 + 2y + z with x + y <= 8, x >= 3, z - y = 2: optimum x=3, y=5, z=7, f=13. */
    @Test
    void linearConstraintsHoldAtTheOptimum() throws COptQuestException {
        COptQuestIntegerVariable z = new COptQuestIntegerVariable("z", 0, 10);
        Model m = new Model(null, true) {
            @Override
            public void Evaluate(COptQuestSolution s) {
                double vx = s.GetVariableValue(x);
                s.SetObjectiveValue(obj, -(vx - 1) * (vx - 1) + 2 * s.GetVariableValue(y) + s.GetVariableValue(z));
            }
        };
        m.AddVariable(z);
        COptQuestLEConstraint le = new COptQuestLEConstraint("le", 8);
        le.AddVariable(m.x, 1);
        le.AddVariable(m.y, 1);
        COptQuestGEConstraint ge = new COptQuestGEConstraint("ge", 3);
        ge.AddVariable(m.x, 1);
        COptQuestEQConstraint eq = new COptQuestEQConstraint("eq", 0);
        eq.AddVariable(z, 1);
        eq.AddVariable(m.y, -1);
        eq.SetRHS(2);
        m.AddConstraint(le);
        m.AddConstraint(ge);
        m.AddConstraint(eq);
        m.Optimize();
        COptQuestSolution b = m.GetBestSolution();
        assertEquals(3, b.GetVariableValue(m.x));
        assertEquals(5, b.GetVariableValue(m.y));
        assertEquals(7, b.GetVariableValue(z));
    }

    /** RemoveConstraint lifts a bound; ChangeVariableConstraint moves a stepped bound (4, then 6). */
    @Test
    void removeConstraintAndChangeVariableConstraint() throws COptQuestException {
        Model m = max();
        COptQuestLEConstraint le = new COptQuestLEConstraint("le", 5);
        le.AddVariable(m.x, 1);
        le.AddVariable(m.y, 1);
        m.AddConstraint(le);
        m.RemoveConstraint(le);
        assertEquals(20, m.run());
        assertEquals(-1203, assertThrows(COptQuestException.class, () -> m.RemoveConstraint(le)).ErrorNumber());

        Model stepped = max().with("x + y <= (4, 6, 8)");
        assertEquals(-11091, assertThrows(COptQuestException.class, stepped::ChangeVariableConstraint).ErrorNumber());
        stepped.SetUserControlledVariableConstraint(true);
        assertEquals(4, stepped.run());
        stepped.ChangeVariableConstraint();
        stepped.ContinueOptimize();
        assertEquals(6, stepped.best());
    }

    /** A refused permutation or user-controlled term leaves the constraint as it was: max x + y with x + y <= 5 is 5. */
    @Test
    void refusedTermLeavesTheConstraintWhole() throws COptQuestException {
        Model m = max();
        COptQuestLEConstraint le = new COptQuestLEConstraint("le", 5);
        le.AddVariable(m.x, 1);
        assertEquals(-11020, assertThrows(COptQuestException.class,
                () -> le.AddVariable(new COptQuestPermutationVariable("p"), 1)).ErrorNumber());
        assertEquals(-11023, assertThrows(COptQuestException.class,
                () -> le.addTerm(new COptQuestUserControlledVariable("u"), 1)).ErrorNumber());
        le.AddVariable(m.y, 1);
        m.AddConstraint(le);
        assertEquals(5, m.run());
    }

    /** Job 5: a linear, a nonlinear and a two-sided equation constraint bind at the optimum. */
    @Test
    void equationConstraintsReachTheOptimum() throws COptQuestException {
        assertEquals(10, max().with("x + 2*y <= 10").run());
        Model nonlinear = min(); // the nested nonlinear repair is off: it waits ~10 s in KeyValidator
        nonlinear.SetHandleNonLinear(false);
        assertEquals(4, nonlinear.with("x*y >= 4").run());
        Model two = min().with("2 <= x - y <= 4");
        assertEquals(2, two.run());
        assertEquals(0, two.GetBestSolution().GetVariableValue(two.y));
        assertEquals(10, max().with("x + y <= 1e+1").run());   // an exponent may carry a plus sign
        Model log = max();   // log10 is the base-10 logarithm: x + y <= 10
        log.SetHandleNonLinear(false);
        assertEquals(10, log.with("log10(x + y) <= 1").run());
    }

    /** x >= 3 or y >= 2, as an OR constraint and as an or-clause equation: min x + y is 2 at (0, 2). */
    @Test
    void orAndResourceConstraints() throws COptQuestException {
        Model m = min();
        COptQuestOrConstraint or = new COptQuestOrConstraint("or");
        COptQuestGEConstraint a = new COptQuestGEConstraint(3);
        a.AddVariable(m.x, 1);
        COptQuestGEConstraint b = new COptQuestGEConstraint(2);
        b.AddVariable(m.y, 1);
        or.AddConstraint(a);
        or.AddConstraint(b);
        m.AddConstraint(or);
        assertEquals(2, m.run());
        assertEquals(2, m.GetBestSolution().GetVariableValue(m.y));
        assertEquals(2, min().with("x >= 3 or y >= 2").run());
        Model named = min();   // the "or" inside "motor" does not split the equation
        COptQuestIntegerVariable motor = new COptQuestIntegerVariable("motor", 0, 10);
        named.AddVariable(motor);
        assertEquals(0, named.with("motor >= 3 or y >= 2").run());
        assertTrue(named.GetBestSolution().GetVariableValue(motor) >= 3);

        // Resource rows x + y <= 8 and 3x + y <= 12 limit max 2x + y to 10 at (2, 6), as the same LE rows do.
        Model r = new Model((u, v) -> 2 * u + v, true), le = new Model((u, v) -> 2 * u + v, true);
        COptQuestResourceConstraint rc = new COptQuestResourceConstraint("rc");
        rc.setSize(2);
        double[][] rows = {{1, 1, 8}, {3, 1, 12}};
        for (int i = 0; i < 2; i++) {
            rc.setConstraintRhs(i + 1, rows[i][2]);
            rc.addConstraintVariable(i + 1, r.x, rows[i][0]);
            rc.addConstraintVariable(i + 1, r.y, rows[i][1]);
            COptQuestLEConstraint row = new COptQuestLEConstraint(rows[i][2]);
            row.AddVariable(le.x, rows[i][0]);
            row.AddVariable(le.y, rows[i][1]);
            le.AddConstraint(row);
        }
        r.AddConstraint(rc);
        assertEquals(10, le.run());
        assertEquals(10, r.run());
        assertEquals(2, r.GetBestSolution().GetVariableValue(r.x));
        assertEquals(-11085, assertThrows(COptQuestException.class, () -> rc.setConstraintRhs(3, 1)).ErrorNumber());
    }

    /** A goal does not restrict the search; malformed equations give their COptQuestException. */
    @Test
    void goalsAndMalformedEquations() throws COptQuestException {
        assertEquals(6, min().with("x + y >= 6").run());
        Model goal = min();
        goal.AddConstraint(new COptQuestStringConstraint("g", "x + y >= 6", true));
        assertEquals(0, goal.run());

        for (String bad : new String[] {"x + * y >= 6", "x + y >= ", "x + q >= 3", "1 <= x <= 3 or y >= 2"}) {
            Model m = min().with(bad);
            assertEquals(-11064, assertThrows(COptQuestException.class, m::Optimize).ErrorNumber(), bad);
        }
        assertEquals(-11061, assertThrows(COptQuestException.class, () -> min().with("")).ErrorNumber());
    }
}
