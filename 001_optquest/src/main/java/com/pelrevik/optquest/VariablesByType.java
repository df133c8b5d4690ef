package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds subsets of the model's variables, organized into specialized lists.
 *
 * All of the constants are list types accepted by getVarsByType, which returns the matching variable subset. This class has
 * additional conveniences for holding some of the more common subsets of variables search operations may be interested in.
 *
 */
public class VariablesByType
{

    /** Continuous and discrete variables but not or */
    public static final int CONTINUOUS_DISCRETE_VARIABLES = 1;
    /** Continuous, discrete, and or variables */
    public static final int CONTINUOUS_DISCRETE_OR_VARIABLES = 2;
    /** PROJECT variables */
    static final int PROJECT_VARIABLES = 3;
    /** OR variables */
    static final int OR_VARIABLES = 4;
    /** All variables that are not of USER type */
    static final int ALL_NONUSER_VARIABLES = 5;
    /** Design variables only */
    static final int DESIGN = 6;
    /** User controlled variables only */
    public static final int USER_VARIABLES = 7;
    /** Variables whose values can be enumerated: discrete, permutation, enumeration and bound-restricted continuous variables */
    static final int ENUMERATOR_VARIABLES = 8;
    /** All variables that the algorithms can manipulate: continuous, discrete and permutation variables */
    public static final int DECISION_VARIABLES = 9;
    /** Models all variables that are not USER or OR type */
    static final int ALL_NONUSER_NONOR_VARIABLES = 10;

    private List<COptQuestVariable> varItrConDis = null;
    private List<COptQuestVariable> varItrConDisOr = null;
    private List<COptQuestVariable> varItrProject = null;
    private List<COptQuestVariable> varItrOr = null;
    private List<COptQuestVariable> varItrAllNonUser = null;
    private List<COptQuestVariable> varItrNonUserNonOr = null;
    private List<COptQuestVariable> varItrDesign = null;
    private List<COptQuestVariable> varItrUserVars = null;
    private List<COptQuestVariable> varItrEnumerator = null;
    private List<COptQuestVariable> varItrDecisionVars = null;

    private boolean hasOrVariables = false;
    private boolean hasExclusiveOrVariables = false;
    private boolean hasPermutationVariable = false;
    private boolean hasProjectVariable = false;
    private boolean hasDesignVariables = false;
    private boolean hasBinaryVariables = false;
    private boolean hasDiscreteVariables = false;
    private boolean hasEnumerationVariable = false;
    private boolean hasOnlyPermutationVariables = false;

    VariablesByType(CommonUtils def)
    {
        varItrConDis = new ArrayList<>();
        varItrConDisOr = new ArrayList<>();
        varItrProject = new ArrayList<>();
        varItrOr = new ArrayList<>();
        varItrAllNonUser = new ArrayList<>();
        varItrNonUserNonOr = new ArrayList<>();
        varItrDesign = new ArrayList<>();
        varItrUserVars = new ArrayList<>();
        varItrEnumerator = new ArrayList<>();
        varItrDecisionVars = new ArrayList<>();

        // A variable can belong to several lists at once; for example, a discrete variable goes
        // into the continuous-discrete, decision and enumerator lists and also into every non-user
        // list that fits.
        for(COptQuestVariable theVar : def.getVariables())
        {
            if(theVar.isZeroOne())
                hasBinaryVariables = true;

            if(theVar instanceof COptQuestEnumerationVariable)
                hasEnumerationVariable = true;

            if(theVar instanceof COptQuestContinuousVariable)
            {
                varItrConDisOr.add(theVar);
                varItrConDis.add(theVar);
                varItrDecisionVars.add(theVar);

                // A continuous variable is enumerable only when it is an enumeration variable or
                // is restricted to its bounds.
                if(theVar instanceof COptQuestEnumerationVariable || theVar.isFullRange())
                    varItrEnumerator.add(theVar);
            }

            if(theVar instanceof COptQuestDiscreteVariable)
            {
                hasDiscreteVariables = true;
                varItrConDisOr.add(theVar);
                varItrConDis.add(theVar);
                varItrDecisionVars.add(theVar);
                varItrEnumerator.add(theVar);
            }

            // Or variables join the continuous-discrete-or list but never the decision list, so
            // algorithms that work on decision variables do not change them.
            if(theVar instanceof OrVariable)
            {
                hasOrVariables = true;
                varItrConDisOr.add(theVar);
                varItrOr.add(theVar);
            }

            if(theVar instanceof COptQuestProjectVariable)
            {
                varItrProject.add(theVar);
                hasProjectVariable = true;
            }

            // A variable counts as non-user whenever it is not a COptQuestUserControlledVariable,
            // whatever its other type.
            if(!(theVar instanceof COptQuestUserControlledVariable))
            {
                varItrAllNonUser.add(theVar);

                if(!(theVar instanceof OrVariable))
                {
                    varItrNonUserNonOr.add(theVar);
                }
            }

            if(theVar instanceof COptQuestDesignVariable)
            {
                varItrDesign.add(theVar);
                hasDesignVariables = true;
            }

            if(theVar instanceof COptQuestUserControlledVariable)
            {
                varItrUserVars.add(theVar);
            }

            // Permutation variables go into the decision and enumerator lists but not the
            // continuous-discrete lists.
            if(theVar instanceof COptQuestPermutationVariable)
            {
                varItrDecisionVars.add(theVar);
                varItrEnumerator.add(theVar);
                hasPermutationVariable = true;
            }
        }

        // Exclusive-or detection scans the continuous-discrete-or list, so it must run after that
        // list has been filled above.
        List<COptQuestVariable> vars = getVarsByType(CONTINUOUS_DISCRETE_OR_VARIABLES);
        for (COptQuestVariable theVar : vars)
        {
            if(theVar instanceof OrExclusiveVariable)
                hasExclusiveOrVariables = true;
        }
    }

    /**
     * @return A list with the subset of OptQuest variables that meet the requested type specified as a constant defined in this class,
     * or an empty list for an unknown type
     */
    public List<COptQuestVariable> getVarsByType(int listType)
    {
        // The lists themselves are returned, not copies, so a caller that changes one changes this
        // object's view of the model.
        switch (listType)
        {
            case CONTINUOUS_DISCRETE_VARIABLES:
                return varItrConDis;
            case CONTINUOUS_DISCRETE_OR_VARIABLES:
                return varItrConDisOr;
            case PROJECT_VARIABLES:
                return varItrProject;
            case OR_VARIABLES:
                return varItrOr;
            case ALL_NONUSER_VARIABLES:
                return varItrAllNonUser;
            case DESIGN:
                return varItrDesign;
            case USER_VARIABLES:
                return varItrUserVars;
            case ENUMERATOR_VARIABLES:
                return varItrEnumerator;
            case DECISION_VARIABLES:
                return varItrDecisionVars;
            case ALL_NONUSER_NONOR_VARIABLES:
                return varItrNonUserNonOr;
            default:
                // An unknown type gets a fresh empty list, never null.
                return new ArrayList<>();
        }
    }

    boolean hasOrVariables()
    {
        return hasOrVariables;
    }

    boolean hasExclusiveOrVariables()
    {
        return hasExclusiveOrVariables;
    }

    public boolean hasPermutationVariables()
    {
        return hasPermutationVariable;
    }

    boolean hasProjectVariables()
    {
        return hasProjectVariable;
    }

    boolean hasEnumerationVariables()
    {
        return hasEnumerationVariable;
    }

    public boolean hasDesignVariables()
    {
        return hasDesignVariables;
    }

    boolean hasBinaryVariables()
    {
        return hasBinaryVariables;
    }

    public boolean hasDiscreteVariables()
    {
        return hasDiscreteVariables;
    }
    
    /**
     * This flag is set only from outside; the constructor never works it out.
     */
    void setHasOnlyPermutationVariables(boolean onOff)
    {
        hasOnlyPermutationVariables = onOff;
    }

    boolean hasOnlyPermutationVariables() {
        return hasOnlyPermutationVariables;
    }
}
