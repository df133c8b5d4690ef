package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.CoKrigingModel;
import com.pelrevik.optquest.KrigPrediction;

/**
 * @brief A COptQuestKrigDifferenceEvaluator is a KrigCoEvaluator that works to correct
 * an arbitrary evaluator "M" to minimize difference from a given set of control points.
 */
public class COptQuestKrigDifferenceEvaluator extends COptQuestKrigCoEvaluator
{
    /**
     * This is a separate evaluator from the local named base inside evaluate(); that local is a
     * model that hides this field, so the field is reached as this.base.
     */
    COptQuestKrigEvaluator base;                ///< baseline evaluator.


    /**
     * @brief Constructs a COptQuestKrigDifferenceEvaluator that updates baseline evaluator
     * "M" to match the control points in this evaluator.
     * 
     * @param krigFactory - factory to create Kriging objects for evaluator.
     * @param baseEvaluator - base evaluator.
     */
    public COptQuestKrigDifferenceEvaluator (COptQuestKrigFactory krigFactory,
                                             COptQuestKrigEvaluator baseEvaluator)
        throws COptQuestException
    {
        // The super constructor keeps the factory, which createKrig later uses as krigFactory.
        super (krigFactory);

        base = baseEvaluator;
    }


    /**
     * With fewer than three control points no model is built, the cache is not updated, and
     * evaluate can return false.
     */
    @Override
    protected void createKrig ()
    {
        /* difference kriging requires at least three control points: */

        if (evaluatedPoints.size () < 3)
            return;

        /* allocate memory for each control position, mean correction, and correction stdev: */

        double[][] x = new double[evaluatedPoints.size ()][];
        // y holds the amount the control value sits above the baseline evaluator at each point.
        double[] y = new double[evaluatedPoints.size ()];
        // f holds the combined standard error of each difference, passed to the model as noise.
        double[] f = new double[evaluatedPoints.size ()];

        /* update contents of x, y and f with current control points: */

        int i = 0;
        // x, y and f must stay index-aligned, which this single loop over the values ensures.
        for (COptQuestKrigControlPoint point: evaluatedPoints.values ())
        {
            /* save position vector of current control point: */

            x[i] = point.getX ();

            /* evaluate baseline at given position: */

            COptQuestKrigEvalPoint base_point = new COptQuestKrigEvalPoint (x[i]);
            // If the baseline fails at any control point, no model is built.
            if (!base.evaluate (base_point))
                return;

            /* compute difference between baseline and point: */

            y[i] = point.getMu () - base_point.getY ();

            /* compute standard error by combining baseline error and control point error in quadrature: */

            f[i] = Math.sqrt (Math.pow (point.getStd (), 2.0)
                            + Math.pow (base_point.getErr (), 2.0));

            // One correction model is built and used for both slots, so evaluate's krig and base
            // are the same model.
            ++i;
        }

        /* create new kriging model given control points: */

        CoKrigingModel krig = krigFactory.getKrig (x, y, f);

        /* store the model as both the current and the other model: */

        cache.set (krig, krig);
    }


    /**
     * evaluate result = baseline value + predicted correction, with the two errors added in
     * quadrature.
     */
    @Override
    public boolean evaluate (COptQuestKrigEvalPoint point)
    {
        /* if the model is dirty, recreate the model: */

        if (cache.isIncomplete ())
            createKrig ();

        /* initialize state for evaluation: */

        CoKrigingModel krig = null, base = null;

        /* obtain copy of current model and its base model: */

        synchronized (cache)
        {
            // Both models are read under the lock so they come from the same update.
            krig = cache.getPrimary ();
            // This local hides the field base; below, this.base names the baseline evaluator.
            base = cache.getSecondary ();

            /* check that model and base are defined: */

            if (krig == null || base == null)
                return false;
        }

        // The prediction runs outside the lock, using the references already taken.
        try
        {
            /* evaluate the base model at the provided position: */

            COptQuestKrigEvalPoint point_copy = new COptQuestKrigEvalPoint (point.getX ());
            if (!this.base.evaluate (point_copy))
                return false;
            
            /* predict combined correction: */

            KrigPrediction prediction = base.predictDetailed (point.getX (), 1);
            // A point built from a position alone has mask 0, so getErr returns 0 and base_var is
            // 0.
            double base_y = point_copy.getY();
            double base_err = point_copy.getErr();
            double base_var = base_err*base_err;
            double err_y = prediction.getY ();
            // Example: baseline 5 plus correction 0.3 gives y = 5.3.
            double y = base_y + err_y;
            double err_err = prediction.getStandardError ();
            double err_var = err_err*err_err;

            /* compute basic standard error of total deviations model: */

            double err = Math.sqrt (base_var + err_var);

            /* compute error ratio using overlap of Gaussians: */
            double err_ratio = Math.sqrt (1.0 - Math.sqrt (2.0*base_err*err_err / (base_var + err_var))
                                             *Math.exp (-0.25*Math.pow (err_y, 2.0) / (base_var + err_var)));

            /* set the error to the provided error: */

            point.set (y, err, err_ratio);

            /* return success flag: */

            return true;
        }
        catch (COptQuestException e)
        {
            // A failed prediction leaves the point unchanged.
            return false;
        }
    }
}
