package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * Estimates linear effect coefficients for design variables using term combinations.
 */
class EffectEstimator
{
    COptQuestVariable variable;  // The variable this is associated with
    ArrayList<TermCombination> terms;// Term combinations that need to be evaluated
    ProblemDefinition definition;    // Problem definition for metadata lookups
  /**
   * Constructs a per-variable effect estimator using a subset of term combinations.
   *
   * @param definition    problem definition declaring decision variables
   * @param variable      variable whose partial effects should be estimated
   * @param partialTerms  collection of term combinations related to the variable
   */
    EffectEstimator(ProblemDefinition definition, COptQuestVariable variable,
                           ArrayList<TermCombination> partialTerms)
    {
        // Only terms containing the variable are kept, each with that variable taken out, so
        // evaluate sums the variable's partial effect.
        terms = new ArrayList<TermCombination>();
        this.definition = definition;
        for (int i = 0; i < partialTerms.size(); i++)
        {
            TermCombination newTerm = removeVariableFromTerm(variable, partialTerms.get(i));
            if (newTerm != null) // null when the term does not contain the variable
                terms.add(newTerm);
        }
        this.variable = variable;  // The variable associated with this effect
    }
/**
 * Removes the provided variable from a term to support partial derivative calculations.
 *
 * @param variable      variable to remove from the term
 * @param originalTerm  polynomial term containing the variable
 * @return the term with the variable removed, or {@code null} if the variable is not present
 */
    TermCombination removeVariableFromTerm(COptQuestVariable variable, TermCombination originalTerm)
    {
        boolean found = false;
        for (int i = 0; i < originalTerm.variableIndices.length; i++)
        {
            if (originalTerm.variableIndices[i] == variable.getInternalIndex())
            {
                found = true;
                break;
            }
        }
        if (found == false)
            return null;

        // For example, indices {2, 5, 7} with variable index 5 give {2, 7} with the same
        // coefficient, so c*x2*x5*x7 becomes c*x2*x7.
        int[] indices = new int[originalTerm.variableIndices.length - 1];
        int nTermCount = 0;
        for (int i = 0; i < originalTerm.variableIndices.length; i++)
        {
            if (originalTerm.variableIndices[i] != variable.getInternalIndex())
                indices[nTermCount++] = originalTerm.variableIndices[i];
        }
        TermCombination returnValue = new TermCombination(indices, definition);
        returnValue.coefficient = originalTerm.coefficient;
        return returnValue;
    }
/**
 * Evaluates the estimated effect for the requested variable on a solution.
 *
 * @param solution evaluation solution to inspect
 * @param which    variable requesting the effect
 * @return numerical effect value or 0 if the variable does not match
 * @throws COptQuestException if term evaluation fails
 */
    double evaluate(Solution solution, COptQuestVariable which) throws COptQuestException
    {
        // Identity comparison: only the exact variable instance given at construction produces a
        // nonzero effect.
        if (this.variable != which)
            return 0.0;
        double effect = 0.0;
        // With no remaining terms the effect is 0.
        for (int i = 0; i < terms.size(); i++)
        {
            TermCombination currTerm = terms.get(i);
            double value = currTerm.evaluate(solution);
            effect += value;
        }
        return (effect);
    }

}
