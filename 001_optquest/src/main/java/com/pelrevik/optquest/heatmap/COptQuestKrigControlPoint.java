package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestWelfordAccumulator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * @brief A COptQuestKrigControlPoint is an update point for a COptQuestKrigCoEvaluator.
 *
 * Most of a COptQuestKrigControlPoint is just an XY data point. It is possible to have
 * multiple samples associated with the same XY point. These are stored internally
 * in a map with an individual identifier for each sample. Evaluation will use the
 * aggregated statistics of the  samples, but this datatype allows the underlying raw data to
 * be updated individually.
 */
public class COptQuestKrigControlPoint
{
    /**
     * Cloned in every constructor, so later changes to the caller's array do not move this point;
     * getX still exposes this copy.
     */
    private final double[] position;        ///< position of point in solution space.
    
    /**
     * Keys above zero come from callers and a repeated key replaces the earlier sample;
     * auto-indexed keys are negative, so the two never collide.
     */
    private Map<Integer, KrigMeasurement> entries = new HashMap<> (0);
                                            ///< collection of raw samples for this point location.
                                            ///< As more samples are added, they are simply added to
                                            ///< this map by a unique integer key. As samples are
                                            ///< removed, they are simply removed from the map.
    
    private Integer n = null;               ///< cached number of entries in .entries.
    /**
     * The three caches are null until computeStats runs, and every add or remove sets them back to
     * null, so a read after a change always recomputes.
     */
    private Double mu = null;               ///< cached mean of entries in .entries.
    private Double std = null;              ///< cached standard error of entries in .entries.
    /**
     * Zero is never a valid stored key: add() treats an index of zero or less as a request for a
     * new negative auto key.
     */
    private int index = 0;                  ///< key of this point's own entry, used by
                                            ///< add(point) and remove(point).
    private int autoIndex = 0;              ///< unique key for auto-indexed new entries in .entries.
                                            ///< values are only ever negative, and each auto-indexed
                                            ///< key must be unique for the lifetime of the point.


    /**
     * @brief Creates a new COptQuestKrigControlPoint.
     * 
     * This control point will have no entries, and the internal mu and variance variables will
     * be undefined. It is up to the user to make sure that these get filled in appropriately
     * before the COptQuestKrigControlPoint is used.
     * 
     * @param x - position of point in solution space.
     */
    public COptQuestKrigControlPoint (double[] x)
    {
        // No entry is added, so getN, getMu and getStd return 0 until a sample arrives.
        position = x.clone();
    }
    

    /**
     * @brief Creates a new COptQuestKrigControlPoint.
     * 
     * This control point will have exactly one entry. The standard error of this entry
     * will be set to zero. The index of the entry (used in add() and remove() for
     * replacing/removing) will be set to zero, which will be interpreted as auto-index in add.
     * 
     * @param x     - position of point in solution space.
     * @param mu    - mean value of the control point.
     */
    public COptQuestKrigControlPoint (double[] x, double mu)
    {
        position = x.clone();
        // The index is still zero here, so this first sample goes under auto key -1 and not under
        // key 0.
        add (mu, 0.0, index);
    }
    

    /**
     * @brief Creates a new COptQuestKrigControlPoint.
     * 
     * This control point will have exactly one entry. The standard error of this entry
     * will be set to zero. The index of the entry (used in add() and remove() for
     * replacing/removing) will be set to the parameter.
     * 
     * @param x     - position of point in solution space.
     * @param mu    - mean value of the control point.
     * @param index - user-provided identifier for this entry.
     */
    public COptQuestKrigControlPoint (double[] x, double mu, int index)
    {
        position = x.clone();
        // The field is set before add so that later add(point) and remove(point) calls use this
        // same key; a non-positive value still auto-indexes here.
        this.index = index;
        add (mu, 0.0, index);
    }
    

    /**
     * @brief Creates a new COptQuestKrigControlPoint.
     * 
     * This control point will have exactly one entry. The index of the entry (used in add()
     * and remove() for replacing/removing) will be set to zero, which will be interpreted
     * as auto-index in add.
     * 
     * @param x     - position of point in solution space.
     * @param mu    - mean value of the control point.
     * @param std   - standard error of mean.
     */
    public COptQuestKrigControlPoint (double[] x, double mu, double std)
    {
        position = x.clone();
        // Same as the two-argument form: index is zero, so the sample is auto-indexed to -1.
        add (mu, std, index);
    }
    

    /**
     * @brief Creates a new COptQuestKrigControlPoint.
     * 
     * This control point will have exactly one entry. The index of the entry (used in add()
     * and remove() for replacing/removing) will be set to the parameter.
     * 
     * @param x     - position of point in solution space.
     * @param mu    - mean value of the control point.
     * @param std   - standard error of mean.
     * @param index - user-provided identifier for this entry.
     */
    public COptQuestKrigControlPoint (double[] x, double mu, double std, int index)
    {
        position = x.clone();
        this.index = index;
        add (mu, std, index);
    }
    

    /**
     * @brief Creates a new COptQuestKrigControlPoint as a copy of the parameter.
     * 
     * The position, the index and the entries of the parameter are copied.
     * 
     * @param point - control point to copy.
     */
    public COptQuestKrigControlPoint (COptQuestKrigControlPoint point)
    {
        position = point.position.clone();
        index = point.index;
        autoIndex = point.autoIndex;

        // The copy shares the ControlEntry objects but not the map, so adding to or removing from
        // the copy leaves the source unchanged. The caches are not copied and the stats are rebuilt
        // on first read; autoIndex is copied, so new auto keys do not reuse the copied ones.
        entries = (point.entries != null) ? new HashMap<> (point.entries) : null;
    }
    

    /**
     * @brief It is best that control points maintain equality based on their position point
     * alone. To obtain a key for this point, simply take the string representation of the
     * position point values.
     */
    public String getKey ()
    {
        // Arrays.toString gives the same key for positions that are equal element by element,
        // which matches equals(). Because the text is the decimal form, -0.0 and 0.0 give
        // different keys even though equals() treats them as equal.
        return Arrays.toString (position);
    }


    /**
     * @brief Accesses the internal position point.
     * 
     * WARNING: the returned object is not a copy!
     */
    public double[] getX ()
    {
        // Writing into this array moves the point and makes getKey and equals disagree with any
        // map that already holds it.
        return position;
    }


    /**
     * @brief Obtain the number of replicates of the control point.
     */
    public int getN ()
    {
        if (n == null)
            computeStats ();

        // A null check after computeStats; an empty map still gives n = 0 here.
        return (n != null) ? n : 0;
    }


    /**
     * @brief Obtain the mean control value for the control point.
     */
    public double getMu ()
    {
        if (mu == null)
            computeStats ();

        // With no entries, the mean is whatever the accumulator returns for zero samples.
        return (mu != null) ? mu : 0.0;
    }


    /**
     * @brief Obtain the standard error of the control value for the control point.
     */
    public double getStd ()
    {
        if (std == null)
            computeStats ();

        // A single sample with zero error gives std 0; with no samples the division by n = 0 can
        // give NaN, which is returned as is.
        return (std != null) ? std : 0.0;
    }


    /**
     * @brief Adds a new sample to the control point that matches this point's indexing.
     * 
     * @param point - control sample to evaluate.
     * 
     * @return a pointer to this; always in case the provided parameter _is_ this.
     */
    public COptQuestKrigControlPoint add (COptQuestKrigControlPoint point)       { return add (point, point.index); }

    /**
     * @brief Adds a new sample to the control point.
     * 
     * @param point - control sample to evaluate.
     * @param index - unique index in which to store the point.
     *
     * @return a pointer to this; always in case the provided parameter _is_ this.
     */
    public COptQuestKrigControlPoint add (COptQuestKrigControlPoint point, int index)
    {
        /* we can only add if points have equal x positions: */
    
        if (this.equals (point))
            /* since we already know x is the same we can just add the mu and std: */
    
            add (point.getMu (), point.getStd (), index);
    
        // If the positions differ, the call does nothing and no error is raised.
        return this;
    }

    
    /**
     * @brief Adds a new sample to the control point based on provided mu and standard error.
     * 
     * @param mu    - mean value of the control point.
     * @param std   - standard error of mean.
     * @param index - unique index in which to store the point. If not positive, the point is auto-indexed.
     *
     * @return a pointer to this; always in case the provided parameter _is_ this.
     */
    public COptQuestKrigControlPoint add (double mu, double std, int index)
    {
        /* luckily we always know all the data here, so we can reset cached values: */
    
        n = null;
        // Clearing the caches first means a later read always includes this change.
        this.mu = null;
        // Example: entries 10 and 20, each with std 0, give mu = 15 and std = sqrt((0 + var)/2).
        this.std = null;
    
        /* anything added with a positive index is inserted into the entries with the given index value. otherwise, we auto-index it: */
    
        if (index > 0)
            entries.put (index, new KrigMeasurement (mu, std));
        else
            entries.put (--autoIndex, new KrigMeasurement (mu, std));
        
        // The returned this allows calls to be chained.
        return this;
    }
    

    
    /**
     * @brief Removes a sample from the control point using the control point's internal indexing.
     * 
     * @param point - the point to remove.
     *
     * @return this control point, in case the removed point is this.
     */
    public COptQuestKrigControlPoint remove (COptQuestKrigControlPoint point)   { return remove (point.index); }

    
    /**
     * @brief Removes a sample from the control point using the parameter index.
     * 
     * @param index - index of entry to remove.
     *
     * @return this control point.
     */
    public COptQuestKrigControlPoint remove (int index)
    {
        // The caches are cleared even when the index is not present, which only costs one
        // recompute.
        n = null;
        mu = null;
        std = null;


        // Removing index 0 never matches anything, because zero is never used as a stored key.
        entries.remove (index);             ///< will be OK if element is not in map.

        // The returned this allows calls to be chained.
        return this;
    }


    /**
     * @brief Computes internal cache of number of replicates, mean, and standard error from
     * entries.
     */
    private void computeStats ()
    {
        /* initialize running size: */

        COptQuestWelfordAccumulator aMu = new COptQuestWelfordAccumulator();
        // The variances of the samples go into their own accumulator so that the mean
        // within-sample variance can be added to the spread between sample means.
        COptQuestWelfordAccumulator aVar = new COptQuestWelfordAccumulator();

        /* update statistics to include each entry: */

        for (Map.Entry<Integer, KrigMeasurement> entryIt: entries.entrySet ())
        {
            /* get current entry: */

            KrigMeasurement entry = entryIt.getValue ();

            /* get current entry statistics: */

            double e = entry.getMu ();
            // The squared standard error of each sample is used as its variance.
            double v = entry.getStd () * entry.getStd ();

            /* update size: */

            aMu.update (e);
            // The insertion order of the map does not matter, because the mean and variance do not
            // depend on order.
            aVar.update (v);
        }

        /* finalize computed statistics: */

        n = aMu.getN ();
        mu = aMu.getMean ();
        // Standard error of the pooled mean is sqrt((mean of variances + variance of means)/n).
        // Example: mu 1 and 3 with std 0 give sqrt((0+2)/2) = 1, assuming the accumulator reports
        // the sample variance as 2.
        std = Math.sqrt ((aVar.getMean () + aMu.getVar ()) / aMu.getN ());
    }


    /**
     * @brief two control points are only equal if their x vectors are equal - they do not
     * have to have the same entries.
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

        /* check that the other is actually a COptQuestKrigControlPoint: */

        if (!(o instanceof COptQuestKrigControlPoint))
            return false;

        /* as the other is a COptQuestKrigControlPoint, convert it: */

        COptQuestKrigControlPoint point = (COptQuestKrigControlPoint) o;

        /* first check that the vector size is the same: */

        if (this.position.length != point.position.length)
            return false;

        /* then check that individual components of the vector are equal: */

        for (int i = 0; i < this.position.length; ++i)
            if (this.position[i] != point.position[i])
                return false;

        // The comparison uses != on doubles, so NaN never equals itself and -0.0 equals 0.0.
        // hashCode is not overridden.
        return true;
    }
}
