package com.pelrevik.optquest.heatmap;

/**
 * @brief This class is passed to a COptQuestKrigEvaluator for evaluation.
 *
 * The evaluator will fill in the value of the COptQuestKrigEvalPoint.
 * How much detail the evaluator fills in will vary by evaluator and by
 * degree of configuration of the evaluator employed.
 *
 * The mask selects the extra data: bit 1 adds error and relative error,
 * bit 2 adds the gradient, and bit 4 adds the curvature.
 */
public class COptQuestKrigEvalPoint
{
    /**
     * The mask is kept as given, but the size of values depends only on the highest bit that is
     * set.
     */
    private final int mask;

    /** x coordinate of point to evaluate: */
    private final double[] position;

    /** output value, optionally with extra information: */
    private double[] values;
    
    /**
     * @brief Construct a new COptQuestKrigEvalPoint from the parameter.
     *
     * @param x the x position to evaluate.
     */
    public COptQuestKrigEvalPoint (double[] x)                                                              { this (x, 0); }

    /**
     * @brief Construct a new COptQuestKrigEvalPoint from a given position combined with
     * preferences for extra data.
     *
     * @param x the x position to evaluate.
     * @param mask the types of extra data to return.
     */
    public COptQuestKrigEvalPoint (double[] x, int mask)
    {
        this.mask = mask;
        // Cloned, so the caller's array and the stored position do not change each other.
        this.position = x.clone();

        // With no bits set, only the value slot exists, and the error getters then return 0.
        int n = 1;
        if ((mask & 4) != 0)
            n = 5;          // value, error, relative error, gradient and curvature
        else if ((mask & 2) != 0)
            n = 4;          // value, error, relative error and gradient
        else if ((mask & 1) != 0)
            n = 3;          // value, error and relative error

        // Example: mask 5 gives 5 slots, because bit 4 wins over bit 1.
        values = new double[n];
    }

    /**
     * @brief Construct a new COptQuestKrigEvalPoint with the given position and evaluation.
     *
     * @param x the x position to evaluate.
     * @param y evaluated value at x position.
     * @param err standard error of value, also used as relative error
     */
    public COptQuestKrigEvalPoint (double[] x, double y, double err)
    {
        // Mask 1 gives three slots, and err fills both the error and the relative-error slots.
        this (x, 1);
        values[0] = y;
        values[1] = err;
        values[2] = err;
    }

    /**
     * @brief Construct a new COptQuestKrigEvalPoint with the given position and given evaluation details.
     *
     * @param x the x position to evaluate.
     * @param m evaluated value at x position.
     * @param err standard error of value m
     * @param relErr - relative error of value m
     */
    public COptQuestKrigEvalPoint (double[] x, double m, double err, double relErr)
    {
        this (x, 1);
        values[0] = m;
        values[1] = err;
        values[2] = relErr;
    }

    /**
     * @brief Construct a new COptQuestKrigEvalPoint from the parameter.
     *
     * @param x the x position to evaluate.
     * @param m evaluated value at x position.
     * @param err standard error of value m
     * @param relErr - relative error of value m
     * @param gradient - gradient
     */
    public COptQuestKrigEvalPoint (double[] x, double m, double err, double relErr, double gradient)
    {
        // Mask 3 gives four slots.
        this (x, 3);
        values[0] = m;
        values[1] = err;
        values[2] = relErr;
        values[3] = gradient;
    }

    /**
     * @brief Construct a new COptQuestKrigEvalPoint from the parameter.
     *
     * @param x the x position to evaluate.
     * @param m evaluated value at x position.
     * @param err standard error of value m
     * @param relErr - relative error of value m
     * @param gradient - gradient
     * @param curvature - curvature
     */
    public COptQuestKrigEvalPoint (double[] x, double m, double err, double relErr, double gradient, double curvature)
    {
        // Mask 7 gives five slots.
        this (x, 7);
        values[0] = m;
        values[1] = err;
        values[2] = relErr;
        values[3] = gradient;
        values[4] = curvature;
    }

    /**
     * @brief Construct a new COptQuestKrigEvalPoint from the parameter by copy.
     *
     * @param ep the point to copy.
     */
    public COptQuestKrigEvalPoint (COptQuestKrigEvalPoint ep)
    {
        this.mask = ep.mask;
        this.position = ep.position.clone();
        // The arrays are cloned, so the copy is independent of the source.
        this.values = ep.values.clone();
    }

    /**
     * @brief Construct a new COptQuestKrigEvalPoint from the parameter by copy.
     *
     * @param ep the point to copy.
     * @param mask the new mask to copy the data into.
     */
    public COptQuestKrigEvalPoint (COptQuestKrigEvalPoint ep, int mask)
    {
        // The mask decides the new length. Slots that overlap are copied; extra slots stay 0 and
        // data beyond the new length is dropped.
        this (ep.position, mask);
        int metric_count = values.length;

        if (ep.values.length < metric_count)
            metric_count = ep.values.length;

        for (int i = 0; i < metric_count;++i)
            values[i] = ep.values[i];
    }

    
    /**
     * @brief Returns the mask indicating which data of the evaluation point are set.
     */
    public int getMask ()
    {
        return mask;
    }
    
    /**
     * @brief Return the x position of the evaluation point.
     */
    public double[] getX ()
    {
        return position;
    }

    /**
     * @brief Return the predicted value at the evaluation point.
     */
    public double getY ()
    {
        return values[0];
    }

    /**
     * @brief Return the actual error in the predicted value.
     */
    public double getErr ()
    {
        // The getters check the array length rather than the mask, so fields that were not
        // requested read as 0 instead of throwing.
        return values.length >= 2 ? values[1] : 0;
    }

    public double getRelErr ()
    {
        return values.length >= 3 ? values[2] : 0;
    }
    
    public double getGradient ()
    {
        return values.length >= 4 ? values[3] : 0;
    }
    
    public double getCurvature ()
    {
        return values.length >= 5 ? values[4] : 0;
    }
    
    /**
     * The switch falls through on purpose: each case writes its own slot and then all lower slots.
     * Lengths other than those listed write nothing at all, not even the value; for example,
     * length 3 or more writes nothing here.
     */
    public COptQuestKrigEvalPoint set (double m, double err)
    {
        switch (values.length)
        {
            case 2:
                values[1] = err;
            case 1:
                values[0] = m;
                break;
        }

        return this;
    }

    /**
     * Length 4 or 5 writes nothing, including the value.
     */
    public COptQuestKrigEvalPoint set (double m, double err, double relErr)
    {
        switch (values.length)
        {
            case 3:
                values[2] = relErr;
            case 2:
                values[1] = err;
            case 1:
                values[0] = m;
                break;
        }

        return this;
    }

    /**
     * Length 5 writes nothing.
     */
    public COptQuestKrigEvalPoint set (double m, double err, double relErr, double gradient)
    {
        switch (values.length)
        {
            case 4:
                values[3] = gradient;
            case 3:
                values[2] = relErr;
            case 2:
                values[1] = err;
            case 1:
                values[0] = m;
                break;
        }

        return this;
    }

    /**
     * Every valid length from 1 to 5 is covered.
     */
    public COptQuestKrigEvalPoint set (double m, double err, double relErr, double gradient, double curvature)
    {
        switch (values.length)
        {
            case 5:
                values[4] = curvature;
            case 4:
                values[3] = gradient;
            case 3:
                values[2] = relErr;
            case 2:
                values[1] = err;
            case 1:
                values[0] = m;
                break;
        }

        return this;
    }
    
    /**
     * @brief two eval points are only equal if their x vectors are equal - they do not
     * check for equivalent extra data fields.
     */
    @Override
    public boolean equals (Object o)
    {
        /* check for references to the same object: */

        if (o == this)
            return true;

        /* check that the other is not undefined: */

        if (o == null)
            return false;

        /* check that the other is actually a COptQuestKrigEvalPoint: */

        if (!(o instanceof COptQuestKrigEvalPoint))
            return false;

        /* as the other is a COptQuestKrigEvalPoint, convert it: */

        COptQuestKrigEvalPoint point = (COptQuestKrigEvalPoint) o;

        /* first check that the vector size is the same: */

        if (this.position.length != point.position.length)
            return false;

        /* then check that individual components of the vector are equal: */

        for (int i = 0; i < this.position.length; ++i)
            if (this.position[i] != point.position[i])
                return false;

        // Equal positions are enough; values and mask are ignored, and hashCode is not overridden.
        return true;
    }
}
