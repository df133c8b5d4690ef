/*
 * Fits a Krig interpolator to evaluated solutions and predicts the objective of new ones. The
 * constructor scales each decision variable into its bound range and uses the penalized objective
 * as the sample value. It gives every sample an error term and fits a power variogram with beta
 * 1.5 and no nugget over Euclidean distance. Both evaluate methods apply the same scaling before
 * interpolating and write the prediction into krigObjective; the second also returns the error
 * estimate.
 */
package com.pelrevik.optquest;

import java.util.List;

class KrigResponseSurface extends COptQuestOptimization {
    List<COptQuestVariable> decisionVariables;
    COptQuestObjective krigObjective;
    
    Krig krig;
    
    KrigResponseSurface(List<COptQuestVariable> decisionVariables,
                        COptQuestObjective krigObjective,
                        List<Solution> solutions,
                        double errorEstimate) throws COptQuestException {

        this.decisionVariables = decisionVariables;
        this.krigObjective = krigObjective;
        
        int nControlPoints = solutions.size();
        int nVars = decisionVariables.size();
        double xEval[][] = new double[nControlPoints][nVars];
        double yEval[] = new double[nControlPoints];
        // The first solution seeds the running min and max, so an empty list throws
        // IndexOutOfBoundsException here.
        double minY = solutions.get(0).getPenalizedObjective();
        double maxY = solutions.get(0).getPenalizedObjective();
        double eEval[] = new double[nControlPoints];
        for(int iEval=0; iEval<nControlPoints; ++iEval) {
            Solution sol = solutions.get(iEval);
            for(int iVar=0; iVar<nVars; ++iVar) {
                COptQuestVariable var = decisionVariables.get(iVar);
                xEval[iEval][iVar] = normalizeVariable(sol.getValue(var), var);
            }
            yEval[iEval] = sol.getPenalizedObjective();
            if (yEval[iEval] < minY) minY = yEval[iEval];
            if (yEval[iEval] > maxY) maxY = yEval[iEval];
            // The range used is the one seen so far, so earlier samples get smaller errors. With
            // errorEstimate 0.01 and y values 5, 9, 7, the errors are 0, 0.04 and 0.04. The first
            // sample's error is always 0.
            eEval[iEval] = (maxY-minY)*errorEstimate;
        }
        IKrigDistance dist = new EuclideanDistance();
        IKrigVariogram vgram =
            new KrigPowVariogram(xEval, yEval, dist, 1.5, 0.0);
        krig = new Krig(xEval, yEval, eEval, vgram);
    }
    
    /**
     * Maps a value to (v − lower)/(upper − lower); for example, bounds 10 and 20 map 15 to 0.5. A
     * range under 1e-5 is treated as 1, which avoids dividing by zero for a fixed variable and
     * leaves v − lower.
     */
    private double normalizeVariable(double v, COptQuestVariable var) {
    	v -= var.GetLowerBound();
    	double range = var.GetUpperBound() - var.GetLowerBound();
    	if (range < 0.00001) range = 1;
    	v /= range;
        return v;
    }

    public void evaluate(Solution sol) throws COptQuestException {
        double y;
        int nVars = decisionVariables.size();
        double x[] = new double[nVars];
        for(int iVar=0; iVar<nVars; ++iVar) {
            COptQuestVariable var = decisionVariables.get(iVar);
            x[iVar] = normalizeVariable(sol.getValue(var), var);
        }
        // Queries must be scaled exactly as the samples were, or the interpolator sees points in a
        // different space.
        y = krig.interpolate(x);
        sol.setObjectiveValue(krigObjective, y);
    }

    public void evaluate(Solution sol, double[] errorRet) throws COptQuestException {
        KrigResult res;
        double y;

        int nVars = decisionVariables.size();
        double x[] = new double[nVars];
        for(int iVar=0; iVar<nVars; ++iVar) {
            COptQuestVariable var = decisionVariables.get(iVar);
            x[iVar] = normalizeVariable(sol.getValue(var), var);
        }
        res = krig.interpolateAndGetError(x);
        y = res.getY();
        // The caller must pass an array of at least one element to receive the error.
        errorRet[0] = res.getError();
        sol.setObjectiveValue(krigObjective, y);
    }
}
