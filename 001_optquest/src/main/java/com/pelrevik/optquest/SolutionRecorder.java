package com.pelrevik.optquest;

import java.util.Set;

/**
 * Tracks the replication limits. A negative maxReplications means there is no upper limit.
 */
public class SolutionRecorder {

    private CommonUtils optimizer;
    private int minReplications = 2;
    private int maxReplications = -1;	//This is kept updated with max
    private int replicationIncrement = 1;
    private int additionalReplications = 0;
    private int extraReplications = 0;
    private boolean replicationsCompleted = false;

    private boolean useRange = false;
    private int minRange = 1; //This is the user settings
    private int maxRange = 1;

    SolutionRecorder(CommonUtils optimizer) {
        this.optimizer = optimizer;
    }

    void setUseRange(boolean r) {
        useRange = r;
        if (useRange) {
            //If we are now using a range then we need to change min and max
            minReplications = minRange;
            maxReplications = maxRange;
        }
    }


    /**
     * Range mode requires 1 <= min <= max. Otherwise min must be at least 2, and stochastic
     * targets need max strictly greater than min, with every replication statistic equal to 1.
     */
    void validateSettings() throws COptQuestException {
        if (useRange) {
            if (minRange < 1) {
                throw new COptQuestException(-15003);
            }
            if (maxRange < minRange) {
                throw new COptQuestException(-15004);
            }

            minReplications = minRange;
            maxReplications = maxRange;
        } else {
            //need to check for errors in the non-range replications
            if (minReplications < 2) {
                throw new COptQuestException(-15003);
            }

            if (maxReplications > -1 && maxReplications < minReplications) {
                throw new COptQuestException(-15004);
            }

            if (!hasStochasticTargets()) {
                // Deterministic targets gain nothing from a spread, so min is raised to max.
                if (maxReplications > minReplications) {
                    minReplications = maxReplications;
                }
            } else {
                //If we are using replications, loop through and ensure that all user functions report back 1 per evaluation.
                //For string objectives we need to check all user controlled variables used in them
                for (COptQuestSingleObjective t : optimizer.getSingleObjectivesWithFunction()) {
                    t.applyConfidence();

                    if (t instanceof COptQuestUserControlledObjective) {

                        if (t.GetReplicationStatistic() != 1) {
                            throw new COptQuestException(-15007);
                        }
                    } else if (t instanceof COptQuestStringObjective) {
                        //If we have a string objective, we need to check this
                        COptQuestStringObjective cobj = (COptQuestStringObjective) t;
                        Set<String> usedVars = optimizer.extractVariableNames(cobj.GetEquation());

                        // Type 7 variables are the user-controlled ones named in the equation.
                        for (COptQuestVariable ovar : optimizer.getVariablesByType(7)) {
                            if (usedVars.contains(ovar.GetName())) {
                                //If this User variable is used, then we need to ensure that it's repication stat is only 1
                                COptQuestUserControlledVariable uVar = (COptQuestUserControlledVariable) ovar;
                                if (uVar.GetReplicationStatistic() != 1) {
                                    throw new COptQuestException(-15007);
                                }
                            }
                        }
                    }
                }

                for (COptQuestRequirement req : optimizer.getRequirements()) {
                    if (req.hasConfidence()) {
                        req.recordReplication();

                        if (req.GetReplicationStatistic() != 1) {
                            throw new COptQuestException(-15007);
                        }
                    }
                }

                if (maxReplications > minReplications) {
                    //nothing to be done, the user gets more than the min
                } else {
                    throw new COptQuestException(-15004);
                }
            }
        }
    }

    public int getMinReplications() {
        return minReplications;
    }

    //This is the user setting!
    void setMinRange(int m) throws COptQuestException {
        if (m < 1) {
            throw new COptQuestException(-15003);
        }
        useRange = true;
        this.minRange = m;
    }

    void setMaxRange(int m) throws COptQuestException {
        if (m < 1) {
            throw new COptQuestException(-15003);
        }
        useRange = true;
        this.maxRange = m;
    }

    public int getMinRange() {
        return minRange;
    }

    int getMaxRange() {
        return maxRange;
    }

    void setMinReplications(int m) {
        this.minReplications = m;
    }

    public int getMaxReplications() {
        return maxReplications;
    }

    void setMaxReplications(int m) {
        this.maxReplications = m;
    }

    boolean meetsMinimum(int s) {
        return s >= minReplications;
    }

    boolean reachesMax(int s) {
        if (maxReplications < 0)
            return false;

        return s >= maxReplications;
    }

    void setAdditionalReplications(int a) {
        this.additionalReplications = a;
    }

    int getAdditionalReplications() {
        return additionalReplications;
    }

    void setExtraReplications(int extraReplications) {
        this.extraReplications = extraReplications;
    }

    int getExtraReplications() {
        return extraReplications;
    }

    boolean isCompleted() {
        return replicationsCompleted;
    }

    void reset() {
        replicationsCompleted = false;
        additionalReplications = 0;
    }

    public int getReplicationIncrement() {
        return this.replicationIncrement;
    }

    public void setReplicationIncrement(int value) {
        this.replicationIncrement = value;
    }

    /**
     * Only valid after the search has started. Stochastic targets raise max and pin min to it;
     * deterministic ones raise only min.
     */
    void applyAdditional() throws COptQuestException {
        if (!optimizer.started) {
            //Not valid unless we have started a search
            throw new COptQuestException(-11092);
        }

        if (getAdditionalReplications() <= 0) {
            //We must have a number of additional replications set in order to continue
            throw new COptQuestException(-15005);
        }

        //otherwise, just increase the min since we added to additional
        if (!hasStochasticTargets()) {
            minReplications += additionalReplications;
        } else {
            //increase the max by additional and use it as the min
            maxReplications += additionalReplications;
            minReplications = maxReplications;
        }

        replicationsCompleted = true;
    }

    boolean hasStochasticTargets() {
        //need to check the objective function
        if (optimizer.getObjective() instanceof COptQuestSingleObjective) {
            COptQuestSingleObjective cobj = (COptQuestSingleObjective) optimizer.getObjective();

            if (cobj.hasConfidenceSettings()) {
                return true;    //The objective uses replication confidence
            }
        } else {
            COptQuestMultiObjective mobj = (COptQuestMultiObjective) optimizer.getObjective();

            for (COptQuestSingleObjective t : mobj.objectives) {
                if (t.hasConfidenceSettings()) {
                    return true;
                }
            }
        }

        for (COptQuestRequirement req : optimizer.getRequirements()) {
            if (req.hasConfidence()) {
                return true;    //We have a stochastic requirement
            }
        }

        return false;
    }

}
