/*
 * Memoizes evaluations of one evaluator, keyed by the text form of the coordinate array, so
 * repeated requests for the same x reuse the first result.
 */
package com.pelrevik.optquest.heatmap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class COptQuestKrigCache {
	IKrigEvaluator evaluator;
	Map<String, COptQuestKrigEvalPoint> cache;
	
	public COptQuestKrigCache(IKrigEvaluator evaluator) {
		super();
		this.evaluator = evaluator;
		cache = new HashMap<>();
	}
	
	/**
	 * The index i only goes into the point built on a miss. A hit returns the stored point,
	 * whatever i is.
	 */
	public COptQuestKrigEvalPoint get(double[] x, int i) {
		
		COptQuestKrigEvalPoint evalPoint = cache.get(Arrays.toString(x));
		if (evalPoint == null) {
			evalPoint = new COptQuestKrigEvalPoint(x, i);
			evaluator.evaluate(evalPoint);
			cache.put(Arrays.toString(x), evalPoint);
		}
		return evalPoint;
	}
}
