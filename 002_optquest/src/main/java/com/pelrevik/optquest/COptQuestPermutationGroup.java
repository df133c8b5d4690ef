package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * A set of COptQuestPermutationVariable objects that share the same permutation space.
 *
 * @see COptQuestPermutationVariable
 */
public class COptQuestPermutationGroup{

    /**
     *
     * @param rPerVar A permutation variable to be added to the group
     */
    public void AddVariable(COptQuestPermutationVariable rPerVar)
    {
        m_rVariables.add(rPerVar);
    }

    /**
     *
     * @return The number of permutation variables contained in the group
     */
    public int GetNumberOfVariables()
    {
        return m_rVariables.size();
    }

    /**
     *
     * @param rPerVar A permutation variable
     * @return True if the permutation variable is present in the group
     */
    public boolean ContainsVariable(COptQuestPermutationVariable rPerVar)
    {
        for (int i = 0, nn = GetNumberOfVariables(); i < nn; i++)
        {
            // Membership is by reference, not by equality.
            if (rPerVar == (COptQuestPermutationVariable) m_rVariables.get(i))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * This list is package-visible, so other classes in the package can read or change it
     * directly.
     */
    ArrayList<COptQuestPermutationVariable> m_rVariables = new ArrayList();
}
