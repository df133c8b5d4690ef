package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.PrincipalComponents;

import java.util.HashMap;

public class COptQuestKrigAverageAggregator extends COptQuestKrigAggregator {

	enum Type { MEAN, PCA };
	
	private Type type = Type.MEAN;
	
	public COptQuestKrigAverageAggregator() {
		super();
	}
	
	public COptQuestKrigAverageAggregator(Type type) {
		super();
		this.type = type;
	}
    
    /**
     * Builds an evaluator whose control points are the weighted average of the control points<br>
     * of all added evaluators (mean of the values, weighted sum of the variances).<br>
     * The weights are equal, or with <code>Type.PCA</code> taken from the eigenvector<br>
     * of the largest eigenvalue.<br>
     * @return the aggregated evaluator
     * @throws COptQuestException
     */
    @Override
    public COptQuestKrigEvaluator getAggregatedEvaluator() throws COptQuestException {
        
        HashMap<String, COptQuestKrigControlPoint[]> evaluated = getAllControlPoints();

        int krigCount = allEvaluators.size();
        int p = evaluated.size();

        double[] weights = new double[krigCount];
        for (int i = 0; i < krigCount; i++)
        	weights[i] = 1./krigCount;
        
        // PCA needs more points than evaluators for a usable covariance; otherwise equal weights,
        // e.g. 1/3 each for three evaluators, are kept.
        if (type == Type.PCA && krigCount > 1 && p > krigCount) {

            // One row per evaluator, one column per point, in the iteration order of
            // evaluated.values().
            double[][] vs = new double[krigCount][p];
            int i = 0;
            for (COptQuestKrigControlPoint[] ca : evaluated.values()) {
                for (int j = 0; j < krigCount; j++) {
                    vs[j][i] = ca[j].getMu();
                }
                i++;
            }

            PrincipalComponents pc = new PrincipalComponents(vs);

            // get pcA eigenvalues and eigenvectors
            double[] evals = pc.getEigenValues();
            double[][] evecs = pc.getEigenVectors();

            // find largest eigenvalue
            int maxIndex = 0;
            for (int j = 1; j < krigCount; j++)
                if (evals[j] > evals[maxIndex])
                    maxIndex = j;

            // build average using pcA eigenvector of the largest eigenvalue
            double sum = 0.;
            for (int j = 0; j < krigCount; j++)
                sum += evecs[j][maxIndex];
            for (int j = 0; j < krigCount; j++)
            	weights[j] = evecs[j][maxIndex]/sum;
        }
       
        // take a weighted average of mean and variance
        COptQuestKrigEvaluator supervisor = new COptQuestKrigEvaluator(krigFactory);

        for (COptQuestKrigControlPoint[] ca : evaluated.values()) {
        	
            double mu = 0.;
            double var = 0.;
            for (int i = 0; i < krigCount; i++) {
                mu += weights[i]*ca[i].getMu();
                // Variance is the weighted sum of variances, not of standard deviations; the
                // result's std is its square root.
                var += weights[i]*Math.pow(ca[i].getStd(), 2);
            }

            // Every slot of ca shares the same key, so the x of the first evaluator stands for the
            // point.
            supervisor.add(new COptQuestKrigControlPoint(ca[0].getX(), mu, Math.sqrt(var)));
        }
        return supervisor;
    }
}
