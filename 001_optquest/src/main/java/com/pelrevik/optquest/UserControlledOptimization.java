package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.List;

/**
 * Class specialized for user-controlled optimization runs.
 */
class UserControlledOptimization extends Optimization
{

    private List<COptQuestSolution> completedSolutions = new ArrayList<>();

    UserControlledOptimization()
    {
        super(null);
    }

    UserControlledOptimization(int licenseID)
    {
        super(null, licenseID);
    }

    UserControlledOptimization(COptQuestSearchParameters search)
    {
        super(null, search);
    }

    /** Initializes the optimization and marks it as running.
     */
    void beginOptimization() throws COptQuestException
    {
        try {
            if(logSetup != null)
                logSetup.LogProblem();
            // If initialization fails, the termination reason is set before the exception is
            // rethrown.
            initializeOptimize();
            optQuestDef.internalStats.CreateGeneratorInfo();

            optQuestDef.setTerminationReason(1);
            optQuestDef.setNumParallelEvaluators(1000);
        } catch(COptQuestException oqex) {
            optQuestDef.setTerminationReason(10);
            throw oqex;
        }
    }

    COptQuestSolution getNextSolution() throws COptQuestException
    {
        return getSolutionFromEvaluationManager();
    }

    @Override
    void monitorStatus(COptQuestSolution oqSol) throws COptQuestException
    {
        // Completed solutions accumulate here until getCompletedSolutions drains them.
        completedSolutions.add(oqSol);
    }

    List<COptQuestSolution> getCompletedSolutions()
    {
        if(completedSolutions.isEmpty())
            return new ArrayList<>();
        // The caller gets its own list and the internal one is cleared, so each solution is
        // returned only once.
        List<COptQuestSolution> copy = new ArrayList<>(completedSolutions);
        completedSolutions.clear();
        return copy;
    }

    void userEndedOptimization()
    {
        optQuestDef.setTerminationReason(8);
    }

    @Override
    protected COptQuestSolution getSolutionFromEvaluationManager() throws COptQuestException
    {
        // Error if this is a demo version and we have exceeded the demo max iterations.
        if(License.isDemoVersion(licenseID) && optQuestDef.currentIteration >= optQuestDef.getDemoMaxIters()) {
            throw new COptQuestException(-15200);
        }

        // If the objective is a frontier multi-objective ...
        if(optQuestDef.getObjective() instanceof COptQuestFrontierMultiObjective) {
            // Calculate the phase for the frontier as if the simulation completed now.
            ((COptQuestFrontierMultiObjective) optQuestDef.getObjective()).calculatePhase();
        }

        // Suggested solutions are queued first, and new ones are generated only when the
        // evaluation manager asks for them.
        addAnySuggestedSolutions();
        if(optQuestDef.getEvaluationManager().needsNewSolutions())
            generateNewSolutions(); // fills unevaluated queue
        COptQuestSolution sol = optQuestDef.getEvaluationManager().getNewSolution();
        return sol;
    }

}
