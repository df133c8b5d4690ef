package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.List;

/**
 * Class defining user model data that eventually becomes the input to the OptQuest Optimization object.
 */
class UserModelData
{
    private List<COptQuestVariable> variables = new ArrayList<>();
    private List<COptQuestVariable> decisionVariables = new ArrayList<>();
    private List<COptQuestConstraint> constraints = new ArrayList<>();
    private List<COptQuestStringConstraint> stringConstraints = new ArrayList<>();
    private List<COptQuestRequirement> requirements = new ArrayList<>();
    private COptQuestObjective objective = null;

    UserModelData()
    {
    }

    // Adds a user variable to the model.
    void addVariable(COptQuestVariable variable)
    {
        variables.add(variable);
        // User-controlled variables appear in variables but never in decisionVariables.
        if(!(variable instanceof COptQuestUserControlledVariable))
            decisionVariables.add(variable);
    }

    List<COptQuestVariable> getVariables()
    {
        // The live list is returned, so changes made by a caller alter the model.
        return variables;
    }
    List<COptQuestVariable> getDecisionVariables()
    {
        return decisionVariables;
    }

    // Adds a user constraint to the model.
    void addConstraint(COptQuestConstraint constraint)
    {
        constraints.add(constraint);
    }

    List<COptQuestConstraint> getConstraints()
    {
        return constraints;
    }

    // Adds a copy of a user string constraint to the model.
    void addStringConstraint(COptQuestStringConstraint stringConstraint)
    {
        // A new constraint is built from the name and equation, so later changes to the passed
        // object are not seen here.
        stringConstraints.add(new COptQuestStringConstraint(stringConstraint.GetName(), stringConstraint.GetEquation()));
    }

    List<COptQuestStringConstraint> getStringConstraints()
    {
        return stringConstraints;
    }

    // Adds a user requirement to the model.
    void addRequirement(COptQuestRequirement req)
    {
        requirements.add(req);
    }

    List<COptQuestRequirement> getRequirements()
    {
        return requirements;
    }

    // Sets the objective of this model.
    void setObjective(COptQuestObjective objective)
    {
        // Each call replaces the previous objective, and null is accepted.
        this.objective = objective;
    }

    COptQuestObjective getObjective()
    {
        return objective;
    }

}
