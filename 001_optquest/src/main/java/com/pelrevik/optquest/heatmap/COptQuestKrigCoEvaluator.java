/*
 * Fits co-kriging models to the evaluated points of a primary variable, to pending unevaluated
 * points and, per header, to points of secondary variables. It then answers predictions and error
 * figures from those models. Mutators change three key-indexed maps under the instance lock, and
 * createKrig snapshots those maps. createKrig weights each secondary variable by its squared
 * correlation with the primary and fits a strict model on real data. When pending points exist, it
 * also fits a full model that adds them with interpolated values. In non-incremental mode each
 * mutation clears the model pair and the next query refits; in incremental mode mutations leave it
 * in place and update refits on a background thread.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestCovarianceAccumulator;
import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.COptQuestWelfordAccumulator;
import com.pelrevik.optquest.IKrigDistance;
import com.pelrevik.optquest.CoKrigingModel;
import com.pelrevik.optquest.KrigPrediction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class COptQuestKrigCoEvaluator implements IKrigEvaluator {
	
	/**
	 * Holds the strict and full models as one pair. Readers call both getters inside
	 * synchronized(cache), so they never mix a model from one build with a model from another.
	 */
	protected class Cache {
		private CoKrigingModel primary;
		private CoKrigingModel secondary;
		
		synchronized void set(CoKrigingModel a, CoKrigingModel b) {
			primary = a;
			secondary = b;
		}
		
		synchronized void clear() {
			primary = secondary = null;
		}
		
		synchronized boolean isIncomplete() {
			return (primary == null) || (secondary == null);
		}
		
		CoKrigingModel getPrimary() {
			return primary;
		}
		
		CoKrigingModel getSecondary() {
			return secondary;
		}
	}
	
	/**
	 * Passed unchanged to the helper evaluators built in createKrig. getProjection hands on
	 * krigFactory.getProjection(map) instead.
	 */
	COptQuestKrigFactory krigFactory;
	Cache cache = new Cache();
	/**
	 * When false, each mutation empties the cache and the next query refits. When true, the old
	 * models stay until update rebuilds them.
	 */
	boolean incremental = false;
	/**
	 * True while a worker thread owns the rebuild loop.
	 */
	AtomicBoolean updateRunning = new AtomicBoolean();
    /**
     * Set whenever update is called; cleared by the worker as it starts each rebuild.
     */
    AtomicBoolean rebuildRequested = new AtomicBoolean();
	
	/**
	 * Repeated observations at one key merge into a single entry. coPoints holds one such map per
	 * header.
	 */
	HashMap<String, COptQuestKrigControlPoint> evaluatedPoints = new HashMap<>();
	HashMap<String, COptQuestKrigControlPoint> unevaluatedPoints = new HashMap<>();
	HashMap<String, HashMap<String, COptQuestKrigControlPoint>> coPoints = new HashMap<>();

	public COptQuestKrigCoEvaluator(COptQuestKrigFactory factory) throws COptQuestException {
		if (factory == null) {
			throw new COptQuestException(-10000, "Parameter krigFactory must not be null.");
		}
		krigFactory = factory;
	}
	
	public COptQuestKrigCoEvaluator(COptQuestKrigFactory factory, boolean incremental) throws COptQuestException {
		this(factory);
		this.incremental = incremental;
	}
	
	/**
	 * n is the length of the first non-empty coordinate array found in evaluated, then pending,
	 * then co-variable points. With none found, null is returned. Each point's coordinate i is
	 * taken from position map[i], so map {2,0} turns (a,b,c) into (c,a). The result is
	 * non-incremental, since it uses the one-argument constructor.
	 */
	@SuppressWarnings("null")
	public synchronized COptQuestKrigCoEvaluator getProjection(int[] map) throws COptQuestException {
		int n = 0;
		for (COptQuestKrigControlPoint cp : evaluatedPoints.values()) {
			n = cp.getX().length;
			if (n != 0)
				break;
		}
		if (n == 0) {
			for (COptQuestKrigControlPoint cp : unevaluatedPoints.values()) {
				n = cp.getX().length;
				if (n != 0)
					break;
			}
		}
		if (n == 0) {
			for (HashMap<String, COptQuestKrigControlPoint> hm : coPoints.values()) {
				for (COptQuestKrigControlPoint cp : hm.values()) {
					n = cp.getX().length;
					if (n != 0)
						break;
				}
				if (n != 0)
					break;
			}
		}

		if (n == 0) {
			return null;
		}

		COptQuestKrigCoEvaluator krig = new COptQuestKrigCoEvaluator(krigFactory.getProjection(map));

		double[] x = new double[map.length];

		for (COptQuestKrigControlPoint cp : evaluatedPoints.values()) {
			for (int i = 0; i < map.length; i++)
				x[i] = cp.getX()[map[i]];
			krig.add(new COptQuestKrigControlPoint(x, cp.getMu(), cp.getStd()));
		}

		for (COptQuestKrigControlPoint cp : unevaluatedPoints.values()) {
			for (int i = 0; i < map.length; i++)
				x[i] = cp.getX()[map[i]];
			krig.addUnevaluated(new COptQuestKrigControlPoint(x, cp.getMu(), cp.getStd()));
		}

		for (String header : coPoints.keySet()) {
			for (COptQuestKrigControlPoint cp : coPoints.get(header).values()) {
				for (int i = 0; i < map.length; i++)
					x[i] = cp.getX()[map[i]];
				krig.addCo(new COptQuestKrigControlPoint(x, cp.getMu(), cp.getStd()), header);
			}
		}
		return krig;
	}

	/**
	 * Moves a key from pending to evaluated: the pending entry is reduced and then dropped once
	 * getN reaches zero. Only points with a finite mean and deviation are stored or merged.
	 * Returns null when cp is not finite and nothing was stored at its key before.
	 */
	@Override
	public synchronized COptQuestKrigControlPoint add(COptQuestKrigControlPoint cp) {
		if (!incremental)
			cache.clear();

		String key = cp.getKey();

		if (unevaluatedPoints.get(key) != null) {
			unevaluatedPoints.get(key).remove(cp);
			if (unevaluatedPoints.get(key).getN() == 0) {
				unevaluatedPoints.remove(key);
			}
		}

		COptQuestKrigControlPoint ecp = evaluatedPoints.get(key);
		if (Double.isFinite(cp.getMu()) && Double.isFinite(cp.getStd()))
			if (ecp == null)
				evaluatedPoints.put(key, ecp = cp);
			else
				ecp.add(cp);

		return ecp;
	}

	/**
	 * Uses the same merge rule as add but with no finiteness test. createKrig takes only the
	 * coordinates of these points and replaces their values by interpolation.
	 */
	@Override
	public synchronized COptQuestKrigControlPoint addUnevaluated(COptQuestKrigControlPoint cp) {
		if (!incremental)
			cache.clear();

		String key = cp.getKey();

		COptQuestKrigControlPoint ucp = unevaluatedPoints.get(key);
		if (ucp == null)
			unevaluatedPoints.put(key, ucp = cp);
		else
			ucp.add(cp);

		return ucp;
	}

	/**
	 * The header's map is created on first use. The stored entry is a new control point built from
	 * cp, so later merges at that key go into it rather than into cp.
	 */
	public synchronized COptQuestKrigControlPoint addCo(COptQuestKrigControlPoint cp, String header) {
		if (!incremental)
			cache.clear();

		HashMap<String, COptQuestKrigControlPoint> hm = coPoints.get(header);

		if (hm == null) {
			hm = new HashMap<>();
			coPoints.put(header, hm);
		}

		String key = cp.getKey();

		COptQuestKrigControlPoint coCP = hm.get(key);
		if (coCP == null) {
			coPoints.get(header).put(key, coCP = new COptQuestKrigControlPoint(cp));
		} else
			coCP.add(cp);

		return coCP;
	}

	/**
	 * Drops the key from both maps whatever its count. Co-variable points stay.
	 */
	@Override
	public synchronized void remove(COptQuestKrigControlPoint cp) {
		if (!incremental)
			cache.clear();

		String key = cp.getKey();

		evaluatedPoints.remove(key);
		unevaluatedPoints.remove(key);
	}

	@Override
	public synchronized Iterator<COptQuestKrigControlPoint> iterator() {
		return evaluatedPoints.values().iterator();
	}

	@Override
	public synchronized Iterator<COptQuestKrigControlPoint> unevaluatedIterator() {
		return unevaluatedPoints.values().iterator();
	}

	/**
	 * Counts distinct keys, not merged observations.
	 */
	@Override
	public synchronized int size() {
		return evaluatedPoints.size();
	}

	/**
	 * Only the snapshot into arrays runs under the instance lock. The fitting after it runs
	 * outside the lock, so a background rebuild does not block add while the models are solved.
	 */
	protected void createKrig() {
		CoKrigingModel krig = null, strictKrig = null;
		COptQuestKrigControlPoint[] expansion;
		HashMap<String, COptQuestKrigControlPoint[]> joint;
		HashMap<String, double[]> allX;
		double[] correlation;
		
		double[][] head=null;
		double[] hMu=null, hSd=null;
		double[][][] cHead=null;
		double[][] cMu=null, cSd=null;
		double[][] xTrain=null;
		double[] yTrain=null, noise=null;
		int cNt;

		synchronized (this) {

			int nt = evaluatedPoints.size();
			int nc = coPoints.size();

			correlation = null;
			// The weights start at 1, so any failure, or too few joint rows, leaves every
			// co-variable at full weight.
			if (nc > 0) {
				correlation = new double[nc];
				for (int i = 0; i < nc; i++)
					correlation[i] = 1;
				// weight of each co-variable: squared correlation with the primary values

				try {

					COptQuestKrigCoEvaluator[] ecs;
					ecs = new COptQuestKrigCoEvaluator[nc + 1];
					// Each evaluator is trained on one variable's points and fills that
					// variable's missing joint slots.
					for (int i = 0; i < nc+1; i++)
						ecs[i] = new COptQuestKrigCoEvaluator(krigFactory);

					// Slot 0 of each joint row is the primary variable and slot k+1 is the k-th
					// header in coPoints order. The cHead loop below walks coPoints in the same
					// order, so correlation[k] lines up with cHead[k].
					joint = new HashMap<>();
					allX = new HashMap<>();

					int i=0;
					for (COptQuestKrigControlPoint cp : evaluatedPoints.values()) {
						String key = cp.getKey();
						if (!joint.containsKey(key)) {
							joint.put(key, new COptQuestKrigControlPoint[nc+1]);
							allX.put(key, cp.getX());
						}
						joint.get(key)[i] = new COptQuestKrigControlPoint(cp.getX(), cp.getMu(), cp.getStd());
						ecs[i].add(new COptQuestKrigControlPoint(cp.getX(), cp.getMu(), cp.getStd()));
					}

					for (HashMap<String, COptQuestKrigControlPoint> hm : coPoints.values()) {
						i++;
						for (COptQuestKrigControlPoint cp : hm.values()) {
							String key = cp.getKey();
							if (!joint.containsKey(key)) {
								joint.put(key, new COptQuestKrigControlPoint[nc+1]);
								allX.put(key, cp.getX());
							}
							joint.get(key)[i] = new COptQuestKrigControlPoint(cp.getX(), cp.getMu(), cp.getStd());
							ecs[i].add(new COptQuestKrigControlPoint(cp.getX(), cp.getMu(), cp.getStd()));
						}
					}

					// An empty slot is interpolated by that variable's helper evaluator. A helper
					// with fewer than three points builds no model, so its evaluate returns false.
					// The throw then reaches the catch, which resets every weight to 1.
					for (String key : joint.keySet())
						for (int j = 0; j < nc+1; j++) {
							if (joint.get(key)[j] == null) {
								COptQuestKrigEvalPoint evalPoint = new COptQuestKrigEvalPoint(allX.get(key));
								if (!ecs[j].evaluate(evalPoint))
									throw new IllegalStateException("Joint value could not be interpolated.");
								joint.get(key)[j] = new COptQuestKrigControlPoint(evalPoint.getX(), evalPoint.getY(), evalPoint.getErr());
							}
						}

					// Correlation is computed only with more than three joint rows.
					if (joint.size() > 3) {

						COptQuestWelfordAccumulator w = new COptQuestWelfordAccumulator();
						for (COptQuestKrigControlPoint[] cps : joint.values())
							w.update(cps[0].getMu());
						double sigma0 = Math.sqrt(w.getVar());

						for (int k = 0; k < nc; k++) {

							w = new COptQuestWelfordAccumulator();
							COptQuestCovarianceAccumulator v = new COptQuestCovarianceAccumulator();
							for (COptQuestKrigControlPoint[] cps : joint.values()) {
								w.update(cps[k+1].getMu());
								v.update(cps[0].getMu(), cps[k+1].getMu());
							}
							double sigmaI = Math.sqrt(w.getVar());
							// For example, a covariance of 0.5 with deviations of 1 and 1 gives
							// 0.5, which is squared to 0.25. A zero deviation gives a non-finite
							// value, which is reset to 1.
							correlation[k] = v.getCovar()/(sigma0*sigmaI);
							correlation[k] *= correlation[k];
							if (!Double.isFinite(correlation[k]))
								correlation[k] = 1;
						}
					}

				} catch (Exception e) {
					for (int i = 0; i < nc; i++)
						correlation[i] = 1;
				}
			}

			head = new double[nt][];
			hMu = new double[nt];
			hSd = new double[nt];

			int i = 0;

			for (COptQuestKrigControlPoint cp : evaluatedPoints.values()) {
				head[i] = cp.getX();
				hMu[i] = cp.getMu();
				hSd[i] = cp.getStd();
				i++;
			}

			if (nc > 0) {
				cHead = new double[nc][][];
				cMu = new double[nc][];
				cSd = new double[nc][];

				i = 0;
				for (HashMap<String, COptQuestKrigControlPoint> hm : coPoints.values()) {
					int t = hm.size();
					cHead[i] = new double[t][];
					cMu[i] = new double[t];
					cSd[i] = new double[t];
					int s = 0;
					for (COptQuestKrigControlPoint cp : hm.values()) {
						cHead[i][s] = cp.getX();
						cMu[i][s] = cp.getMu();
						// Dividing by the weight inflates the noise of a weakly related variable,
						// and nc*nc scales it with the header count. For example, nc = 2, std =
						// 0.1 and weight = 0.25 give 4*0.1/0.25 = 1.6.
						cSd[i][s] = nc*nc*cp.getStd()/correlation[i];
						s++;
					}
					i++;
				}
			}

			cNt = unevaluatedPoints.size();

			if (cNt > 0) {

				// The full model's training set lists evaluated points first with their own noise,
				// then pending points with zero noise. The y values of the pending points are
				// filled in after the lock.
				expansion = new COptQuestKrigControlPoint[cNt];
				xTrain = new double[nt + cNt][];
				yTrain = new double[nt + cNt];
				noise = new double[nt + cNt];

				int j = 0;
				i = 0;

				// inherit evaluated points
				for (j = 0; j < head.length; j++) {
					xTrain[j] = head[j];
					yTrain[j] = hMu[j];
					noise[j] = hSd[j];
				}

				// expand kriging space using interpolated points
				i = 0;
				for (COptQuestKrigControlPoint cp : unevaluatedPoints.values()) {
					expansion[i] = cp;
					xTrain[j+i] = expansion[i].getX();
					noise[j+i] = 0.;
					i++;
				}
			}
		}
		// end synchronize

		if (head.length >= 3) {
			// With fewer than three evaluated points both models stay null. The cache then stays
			// incomplete, so a non-incremental evaluator retries on each query and evaluate
			// returns false.
			if (cHead != null)
				strictKrig = krig = krigFactory.getKrig(head, hMu, hSd, cHead, cMu, cSd);
			else
				strictKrig = krig = krigFactory.getKrig(head, hMu, hSd);
		}

		// If the refit with interpolated points throws, the full model falls back to the strict
		// one.
		if (xTrain != null && krig != null) {
			try {

				int j;
				for (j = head.length; j < xTrain.length; j++)
					yTrain[j] = krig.interpolate(xTrain[j]);

				if (cHead != null)
					krig = krigFactory.getKrig(xTrain, yTrain, noise, cHead, cMu, cSd);
				else
					krig = krigFactory.getKrig(xTrain, yTrain, noise);
			} catch (Exception e) {
				krig = strictKrig;
			}
		}

		// Without a separate full model, both slots hold the same object, which evaluate tests by
		// identity.
		cache.set(strictKrig, krig);
	}

    /**
     * Sets y, gradient and Hessian from the strict model, plus the strict and full standard
     * errors. When both slots hold one object, the strict error is passed twice. The full model
     * gets a fixed 1 in place of the point's mask.
     */
    @Override
	public synchronized boolean evaluate(COptQuestKrigEvalPoint evalPoint) {
    	// Non-incremental mode rebuilds lazily here. Incremental mode reads whatever update last
    	// stored.
    	if (!incremental && cache.isIncomplete())
    		createKrig();
        
        CoKrigingModel strictKrig = null;
		CoKrigingModel fullKrig = null;
		
		synchronized (cache) {
			strictKrig = cache.getPrimary();
			fullKrig = cache.getSecondary();
		}
		
		if (strictKrig == null || fullKrig == null)
			return false;

        try {
            KrigPrediction strictPrediction = strictKrig.predictDetailed(evalPoint.getX(), evalPoint.getMask());
            
            if (strictKrig == fullKrig) {
                evalPoint.set(strictPrediction.getY(), strictPrediction.getStandardError(), strictPrediction.getStandardError(), strictPrediction.getGradient(),
                     strictPrediction.getHessian());
            }
            else {
                KrigPrediction fullPrediction = fullKrig.predictDetailed(evalPoint.getX(), 1);
                evalPoint.set(strictPrediction.getY(), strictPrediction.getStandardError(), fullPrediction.getStandardError(), strictPrediction.getGradient(),
                     strictPrediction.getHessian());
            }
        }
        catch (Exception e) {
            return false;
        }
        
        return true;
    }
    
	/**
	 * This and the four getters below work the same way: they rebuild lazily when non-incremental
	 * and read the full model. They return 0.0 when there is no model or the call throws.
	 */
	public synchronized double getCrossValidation() {
    	if (!incremental && cache.isIncomplete())
    		createKrig();
        
    	CoKrigingModel strictKrig = null;
		CoKrigingModel fullKrig = null;
		
		synchronized (cache) {
			strictKrig = cache.getPrimary();
			fullKrig = cache.getSecondary();
		}
		
		if (strictKrig == null || fullKrig == null)
			return 0.0;
		
		try {
			return fullKrig.crossValidationRmse();
		}
		catch (Exception e) {
			return 0.0;
		}
    }
    
	public synchronized double getStandardError() {
    	if (!incremental && cache.isIncomplete())
    		createKrig();
        
    	CoKrigingModel strictKrig = null;
		CoKrigingModel fullKrig = null;
		
		synchronized (cache) {
			strictKrig = cache.getPrimary();
			fullKrig = cache.getSecondary();
		}
		
		if (strictKrig == null || fullKrig == null)
			return 0.0;
		
		try {
			return fullKrig.getNoiseRms();
		}
		catch (Exception e) {
			return 0.0;
		}	
	}
    
	public synchronized double getMaxStandardError() {
    	if (!incremental && cache.isIncomplete())
    		createKrig();
        
    	CoKrigingModel strictKrig = null;
		CoKrigingModel fullKrig = null;
		
		synchronized (cache) {
			strictKrig = cache.getPrimary();
			fullKrig = cache.getSecondary();
		}
		
		if (strictKrig == null || fullKrig == null)
			return 0.0;
		
		try {
			return fullKrig.getNoiseMax();
		}
		catch (Exception e) {
			return 0.0;
		}	
	}
    
	public synchronized double getKrigStandardError() {
    	if (!incremental && cache.isIncomplete())
    		createKrig();
        
    	CoKrigingModel strictKrig = null;
		CoKrigingModel fullKrig = null;
		
		synchronized (cache) {
			strictKrig = cache.getPrimary();
			fullKrig = cache.getSecondary();
		}
		
		if (strictKrig == null || fullKrig == null)
			return 0.0;
		
		try {
			return fullKrig.getErrorRms();
		}
		catch (Exception e) {
			return 0.0;
		}
    }
	
	public synchronized double getMaxKrigStandardError() {
    	if (!incremental && cache.isIncomplete())
    		createKrig();
        
    	CoKrigingModel strictKrig = null;
		CoKrigingModel fullKrig = null;
		
		synchronized (cache) {
			strictKrig = cache.getPrimary();
			fullKrig = cache.getSecondary();
		}
		
		if (strictKrig == null || fullKrig == null)
			return 0.0;
		
		try {
			return fullKrig.getErrorMax();
		}
		catch (Exception e) {
			return 0.0;
		}
    }
    
	@Override
	public synchronized IKrigDistance getDistanceFunction() {
        return krigFactory.getDistanceFunction();
	}

	/**
	 * A non-incremental evaluator returns at once, because its cache was already cleared.
	 */
	@Override
	public void update() {
		if (!incremental) {
			return;	
		}
		
	    // The request is raised before the start attempt, so a worker that is already running sees
	    // it even when this call starts none.
	    rebuildRequested.set(true);
	    // Only the caller that flips the flag from false starts a worker, so only one worker runs
	    // createKrig at a time.
	    if (updateRunning.compareAndSet(false, true)) {
	    	// A daemon thread, like a virtual one, does not keep the JVM alive.
	    	Thread worker = new Thread(() -> {

	    		for (;;) {
					// Each pass consumes all requests so far. Requests made during createKrig set
					// the flag again and trigger another pass.
					if (rebuildRequested.compareAndSet(true, false)) {
						createKrig();
						continue;
					}
					// Clears the flag, then rechecks; a request set meanwhile is picked up
					// here or by a newly started worker.
					updateRunning.set(false);
					if (!rebuildRequested.get() || !updateRunning.compareAndSet(false, true)) {
						break;
					}
	    		}
	    	});
	    	worker.setDaemon(true);
	    	worker.start();
	    }
	}
}
