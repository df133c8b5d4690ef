/*
 * Builds a problem with three variables, a linear constraint and an equation constraint. Optimize
 * searches it by calling Evaluate for each candidate, and main then prints the termination reason
 * and the best point found.
 */
import com.pelrevik.optquest.*;

/**
 * A small run of the library: minimize (x-1)^2 + (y-2)^2 + (n-3)^2 with x + y <= 2.5 and the
 * equation constraint x - y >= -1.5. The known optimum is x = 0.75, y = 1.75, n = 3, value 0.125.
 */
public class Example extends COptQuestOptimization {
    private final COptQuestContinuousVariable x = new COptQuestContinuousVariable("x", -2, 3);
    private final COptQuestContinuousVariable y = new COptQuestContinuousVariable("y", -2, 3);
    /**
     * n is an integer variable, so only whole values 0..6 are tried; its term (n-3)^2 is zero at n
     * = 3 whatever x and y are.
     */
    private final COptQuestIntegerVariable n = new COptQuestIntegerVariable("n", 0, 6);
    private final COptQuestUserControlledObjective objective = new COptQuestUserControlledObjective("f");

    Example() throws COptQuestException {
        AddVariable(x);
        AddVariable(y);
        AddVariable(n);
        COptQuestLEConstraint sum = new COptQuestLEConstraint("sum", 2.5);
        sum.AddVariable(x, 1);
        sum.AddVariable(y, 1);
        AddConstraint(sum);
        // The same kind of bound as sum, given as text; its names refer to the variables added
        // above under the names "x" and "y".
        AddConstraint(new COptQuestStringConstraint("diff", "x - y >= -1.5"));
        objective.SetMinimize();
        AddObjective(objective);
        SetMaximumIterations(500);
    }

    @Override
    public void Evaluate(COptQuestSolution solution) throws COptQuestException {
        double vx = solution.GetVariableValue(x), vy = solution.GetVariableValue(y), vn = solution.GetVariableValue(n);
        solution.SetObjectiveValue(objective, (vx - 1) * (vx - 1) + (vy - 2) * (vy - 2) + (vn - 3) * (vn - 3));
    }

    public static void main(String[] args) throws COptQuestException {
        Example example = new Example();
        example.Optimize();
        COptQuestSolution best = example.GetBestSolution();
        System.out.println("Termination: " + example.GetTerminationReasonString());
        // f is recomputed from the best variable values rather than read from the solution; for x
        // = 0.75, y = 1.75, n = 3 it prints 0.1250.
        double vx = best.GetVariableValue(example.x), vy = best.GetVariableValue(example.y), vn = best.GetVariableValue(example.n);
        System.out.printf("Best: x = %.4f, y = %.4f, n = %.0f, f = %.4f%n", vx, vy, vn,
                (vx - 1) * (vx - 1) + (vy - 2) * (vy - 2) + (vn - 3) * (vn - 3));
    }
}
