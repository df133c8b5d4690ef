package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.COptQuestKrig;
import com.pelrevik.optquest.COptQuestWelfordAccumulator;
import com.pelrevik.optquest.AttributeMap;
import com.pelrevik.optquest.IKrigDistance;

import java.util.Iterator;

/**
 * @brief Kriged evaluator wraps one "main" COptQuestKrigCoEvaluator with any number
 * of secondary COptQuestKrigCoEvaluator's, keyed by name.
 * The main evaluator and the secondary evaluators are aggregated using a
 * COptQuestKrigAverageAggregator with PCA weighting.
 *
 * This evaluator keeps the aggregated evaluator around and only recomputes it when
 * the evaluator has changed.
 *
 * When there are no secondary evaluators, all requests are passed on to main.
 **/
public class COptQuestKrigEvaluator implements IKrigEvaluator
{

    /**
     * Control points are added to main only, and every query without sub-evaluators goes straight
     * to main.
     */
    COptQuestKrigCoEvaluator main;  ///< the primary evaluator.


    /// any number of secondary evaluators, keyed by name:

    AttributeMap<String, COptQuestKrigCoEvaluator> subEvaluators =
            new AttributeMap<> ();

    /**
     * Only built when there are sub-evaluators; it stays null if aggregation throws.
     */
    IKrigEvaluator aggregated;      ///< aggregated model of main and all sub-evaluators.
    /**
     * Set on every change; cleared only after a successful aggregation, so a failed aggregation is
     * tried again on the next evaluate.
     */
    boolean dirty = true;          ///< whether the evaluator has changed since last computed aggregated model.


    /**
     * Caches for the std summaries of the control points, filled lazily by computeStdErrors.
     */
    private Double meanStd, maxStd;
    private Double meanKrigStd, maxKrigStd;


    /**
     * @brief Constructs a new Kriged Evaluator with nomemThrottling set to false.
     */
    public COptQuestKrigEvaluator (COptQuestKrigFactory krigFactory)
            throws COptQuestException
    {
        // This calls the full constructor with nomemThrottling set to false.
        this (krigFactory, false);
    }


    /**
     * @brief Constructs a new Kriged Evaluator.
     * 
     * @param krigFactory - factory to create Kriging objects for evaluator.
     * @param nomemThrottling - passed on to the main COptQuestKrigCoEvaluator.
     * 
     * @throws COptQuestException if krigFactory is null.
     */
    public COptQuestKrigEvaluator (COptQuestKrigFactory krigFactory,
                                   boolean nomemThrottling)
            throws COptQuestException
    {
        // Checked here so that main can always be built with a usable factory.
        if (krigFactory == null)
            throw new COptQuestException (-10000,
                                          "Parameter krigFactory must not be null.");

        main = new COptQuestKrigCoEvaluator (krigFactory, nomemThrottling);
    }


    /**
     * @brief Constructs a new projection of this evaluator.
     * 
     * @return null if the projection will have no configurations.
     */
    public synchronized COptQuestKrigEvaluator getProjection (int[] projection)
            throws COptQuestException
    {
        // project main evaluator:
        COptQuestKrigCoEvaluator projEvaluator = main.getProjection (projection);
        // When main has no configurations in the projection, there is no projection at all,
        // whatever the sub-evaluators hold.
        if (projEvaluator == null)
            return null;

        // build projected evaluator:
        COptQuestKrigEvaluator eval =
            new COptQuestKrigEvaluator (main.krigFactory);
        // The main built by the constructor is replaced by the projected one.
        eval.main = projEvaluator;

        // add subEvaluator projections for each subEvaluator of the current:
        for (String key: subEvaluators.keySet ())
        {
            COptQuestKrigCoEvaluator subEval = subEvaluators.get (key).getProjection (projection);
            // Sub-evaluators that project to nothing are left out.
            if (subEval != null)
                eval.subEvaluators.put (key, subEval);
        }

        return eval;
    }


    /**
     * @brief Adds a control point to the main evaluator.
     * 
     * @param point - control point.
     */
    @Override
    public synchronized COptQuestKrigControlPoint add (COptQuestKrigControlPoint point)
    {
        dirty = true;
        return main.add (point);
    }


    /**
     * @brief Adds an unevaluated control point to the main evaluator.
     * 
     * @param point - control point.
     */
    @Override
    public synchronized COptQuestKrigControlPoint addUnevaluated (COptQuestKrigControlPoint point)
    {
        dirty = true;
        return main.addUnevaluated (point);
    }
    
    /**
     * @brief Adds a control point to the main evaluator under the given key.
     * 
     * @param point - control point.
     */
    public synchronized COptQuestKrigControlPoint addCo (COptQuestKrigControlPoint point, String awg)
    {
        dirty = true;
        return main.addCo (point, awg);
    }


    /**
     * @brief Adds a control point to the secondary evaluator associated with the given key.
     * The secondary evaluator is created if it does not exist yet.
     * 
     * @param point - control point.
     */
    public synchronized COptQuestKrigControlPoint addSp (COptQuestKrigControlPoint point, String awg)
    {
        // lookup subEvaluator for this awg. if it does not exist, create it:

        COptQuestKrigCoEvaluator eval = subEvaluators.get (awg);
        if (eval == null)
        {
            try
            {
                // A failure to build is reported as null, and nothing is added.
                eval = new COptQuestKrigCoEvaluator (main.krigFactory);
            }
            catch (COptQuestException e)
            {
                return null;
            }
            subEvaluators.put (awg, eval);
        }

        dirty = true;
        return eval.add (point);
    }


    /**
     * @brief Removes a ControlPoint from the main evaluator.
     * 
     * @param point - the control point to be removed.
     */
    @Override
    public synchronized void remove (COptQuestKrigControlPoint point)
    {
        // remove the data point from the main:

        dirty = true;
        main.remove (point);
    }


    @Override
    public synchronized Iterator<COptQuestKrigControlPoint> iterator ()
    {
        return main.iterator ();
    }


    @Override
    public synchronized Iterator<COptQuestKrigControlPoint> unevaluatedIterator ()
    {
        return main.unevaluatedIterator ();
    }


    @Override
    public synchronized int size ()
    {
        return main.size ();
    }


    /**
     * @brief Evaluate a coordinate and assign the value, possibly with extra data.
     * 
     * @param res - the COptQuestKrigEvalPoint at the coordinate in solution space.
     * @return whether evaluation was successful.
     */
    @Override
    public synchronized boolean evaluate (COptQuestKrigEvalPoint res)
    {
        // if there are no sub-evaluations of main, just return the evaluation on main:

        if (subEvaluators.isEmpty ())
            return main.evaluate (res);


        // if the evaluator has changed since the time of last eval, recompute the combined model:

        if (dirty)
        {
            // evaluators have changed. reset cached statistics:

            meanStd = null;
            // The summaries depend on the aggregated model, so all four are cleared together.
            maxStd = null;
            meanKrigStd = null;
            maxKrigStd = null;

            try
            {
                // recreate combined model using PCA aggregation:

                COptQuestKrigAggregator agg =
                        new COptQuestKrigAverageAggregator (COptQuestKrigAverageAggregator.Type.PCA);
                agg.addEvaluator (main);
                for (COptQuestKrigCoEvaluator sub: subEvaluators.values ())
                    agg.addEvaluator (sub);
                aggregated = agg.getAggregatedEvaluator ();
                // dirty is cleared only on success.
                dirty = false;
            }
            catch (Exception e)
            {
                // swallow. if evaluator is unable to produce model, do nothing:
                
                aggregated = null;
            }
        }


        // get the main evaluation:

        COptQuestKrigEvalPoint mainPoint = new COptQuestKrigEvalPoint (res);
        // The main evaluation is always required, even when the aggregated model exists.
        if (!main.evaluate (mainPoint))
            return false;


        // if there is a combined model then correct the evaluation:

        if (aggregated != null)
        {
            // get the error of the aggregated model:

            COptQuestKrigEvalPoint aggregatedPoint = new COptQuestKrigEvalPoint (res);
            // If the aggregated model fails, the whole evaluation fails, and res is left
            // unchanged.
            if (!aggregated.evaluate (aggregatedPoint))
                return false;

            // compute relative error between aggregated model and main model:

            double e1 = mainPoint.getY ();
            double o1 = mainPoint.getRelErr ();
            double v1 = o1*o1;
            double e2 = aggregatedPoint.getY ();
            double o2 = aggregatedPoint.getRelErr ();
            double v2 = o2*o2;
            // Hellinger distance between N(e1, v1) and N(e2, v2): 0 when they are identical, and
            // it rises toward 1 as they separate. If o1 or o2 is 0, the log term becomes infinite
            // or NaN.
            double ef = Math.sqrt (1.0 - Math.exp (-(Math.pow (e1 - e2, 2.0)/(4.0*(v1 + v2)) + Math.log ((v1 + v2)/(2.0*o1*o2)) / 2.0)));

            // The value, gradient and curvature come from main. The error comes from the aggregated
            // model. The relative error is the distance scaled by the RMS of the two relative errors.
            res.set (mainPoint.getY (), aggregatedPoint.getErr (),
                     ef*Math.sqrt (0.5*(v1 + v2)), mainPoint.getGradient (), mainPoint.getCurvature ());
        }
        else
            res.set (mainPoint.getY (), mainPoint.getErr (), mainPoint.getRelErr (),
                     mainPoint.getGradient (), mainPoint.getCurvature ());


        // return success flag:

        return true;
    }


    /**
     * @brief Evaluate the cross-validation error on the main evaluator.
     * 
     * @return the cross-validation error of the main evaluator.
     */
    public synchronized double getCrossValidation ()
    {
        return main.getCrossValidation ();
    }


    private void computeStdErrors ()
    {
        // Squared values are averaged so the mean reported is RMS, not the mean std.
        COptQuestWelfordAccumulator aStd = new COptQuestWelfordAccumulator ();
        maxStd = 0.0;

        for (Iterator<COptQuestKrigControlPoint> cpIt = main.iterator (); cpIt.hasNext ();)
        {
            COptQuestKrigControlPoint cp = cpIt.next ();

            double s = cp.getStd ();
            aStd.update (s * s);

            if (maxStd == null || s > maxStd)
                maxStd = s;
        }

        // With no control points, this takes the root of an empty mean, and maxStd stays 0.
        meanStd = Math.sqrt (aStd.getMean ());
    }
    

    /**
     * @brief Root-mean-square standard error of the control points on main.
     */
    public synchronized double getStandardError ()
    {
        // if there is no sub-evaluation, use main statistics:

        if (subEvaluators.isEmpty ())
            return main.getStandardError ();

        // there is at least one subEvaluator. check for dirty and recompute if needed:

        if (dirty || meanStd == null)
            computeStdErrors ();

        return meanStd;
    }


    /**
     * @brief Maximum standard error of __any__ control point on main.
     */
    public synchronized double getMaxStandardError ()
    {
        // if there is no sub-evaluation, use main statistics:

        if (subEvaluators.isEmpty ())
            return main.getMaxStandardError ();

        // there is at least one subEvaluator. check for dirty and recompute if needed:

        if (dirty || maxStd == null)
            computeStdErrors ();

        // This is 0 when main has no control points.
        return maxStd;
    }


    private void computeKrigStdErrors ()
    {
        COptQuestWelfordAccumulator aKrigStd = new COptQuestWelfordAccumulator ();
        maxKrigStd = 0.0;

        for (Iterator<COptQuestKrigControlPoint> cpIt = main.iterator (); cpIt.hasNext ();)
        {
            COptQuestKrigControlPoint cp = cpIt.next ();

            // create evaluation point at the control point position:

            COptQuestKrigEvalPoint ep = new COptQuestKrigEvalPoint (cp.getX (), COptQuestKrig.ERROR);
            // This goes through the aggregated evaluate and can rebuild the model. A failed
            // evaluation leaves the error at 0.
            this.evaluate (ep);

            // lookup error on it
            double s = ep.getErr ();
            aKrigStd.update (s * s);

            if (maxKrigStd == null || s > maxKrigStd)
                maxKrigStd = s;
        }

        // The RMS of the model error at each control point.
        meanKrigStd = Math.sqrt (aKrigStd.getMean ());
    }


    public synchronized double getKrigStandardError ()
    {
        // if there is no sub-evaluation, use main statistics:

        if (subEvaluators.isEmpty ())
            return main.getKrigStandardError ();

        // there is at least one subEvaluator. check for dirty and recompute if needed:

        if (dirty || meanKrigStd == null)
            computeKrigStdErrors ();

        return meanKrigStd;
    }


    public synchronized double getMaxKrigStandardError ()
    {
        // if there is no sub-evaluation, use main statistics:

        if (subEvaluators.isEmpty ())
            return main.getMaxKrigStandardError ();

        // there is at least one subEvaluator. check for dirty and recompute if needed:

        if (dirty || maxKrigStd == null)
            computeKrigStdErrors ();

        return maxKrigStd;
    }


    @Override
    public synchronized IKrigDistance getDistanceFunction ()
    {
        return main.getDistanceFunction ();
    }


    @Override
    public void update ()
    {
        // Only main is updated; the sub-evaluators and the dirty flag are left as they are.
        main.update ();
    }
}
