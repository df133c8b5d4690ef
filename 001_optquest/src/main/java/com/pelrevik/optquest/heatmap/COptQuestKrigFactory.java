package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.COptQuestWelfordAccumulator;
import com.pelrevik.optquest.CoKrigingModel;
import com.pelrevik.optquest.IKrigDistance;
import com.pelrevik.optquest.PowerCovariance;

/**
 * @brief The COptQuestKrigFactory functions as a template for configuring KrigCoEvaluator's.
 *
 * When an evaluator recomputes its Kriging model, it does so using its KrigFactory
 * as a reference for how to build it.
 * 
 * The KrigFactory is the source of the distance function for a KrigEvaluator.
 */
public class COptQuestKrigFactory
{

    IKrigDistance distance; ///< distance function to use for evaluator.

    public COptQuestKrigFactory (IKrigDistance dist)
            throws COptQuestException
    {
        if (dist == null)
            throw new COptQuestException (-10000,
                                          "Parameter dist must not be null.");
        // Every model from this factory shares this distance object, and getKrig changes its
        // state.
        distance = dist;
    }
    
    
    /**
     * @brief constructs a projection of this factory to represent a KrigCoEvaluator of the projected size.
     * 
     * @param projection - which dimensions of the distance function to project.
     * @return a projected COptQuestKrigFactory.
     */
    public COptQuestKrigFactory getProjection (int[] projection) throws COptQuestException
    {
        // The projected factory gets a new distance, so its state is separate from this one.
        return new COptQuestKrigFactory (distance.getProjection (projection));
    }


    /**     
     * @brief Obtain a CoKrigingModel using the factory objects, the x and y vectors,
     * and the f vector of standard errors.
     *
     * @return null if the model cannot be constructed.
     */
    public CoKrigingModel getKrig (double[][] x, double[] y, double[] f)
    {
        // configure krig model using this factory:

        try
        {
            // add current x positions to the distance model:

            distance.updateState (x);

            // define covariance function on input coordinates:

            PowerCovariance cv = new PowerCovariance (x, y, distance, 1.5, 0.0);

            // construct kriging model:

            return new CoKrigingModel (x, y, f, cv);
        }
        catch (COptQuestException e)
        {
            // the model could not be constructed:

            return null;
        }
    }
    
    
    /**
     * @brief Obtain a CoKrigingModel using the factory objects, the x, y, and f vectors, and
     * the multi-fidelity model point locations, values and errors.
     *
     * @return null if the multi-fidelity arrays differ in length or the model cannot be constructed.
     */
    public CoKrigingModel getKrig (double[][] x, double[] y, double[] f, double[][][] gX, double[][] gY, double[][] gF)
    {
        // configure krig model using this factory:

        try
        {
            // first check that g-arrays have the same number of surfaces:
            
            int n_g_surfaces = gX.length;
            // Mismatched surface counts return null, not an exception.
            if (gY.length != n_g_surfaces || gF.length != n_g_surfaces)
                return null;

            // total number of fidelity layers:

            int n_total_surfaces = 1 + n_g_surfaces;

            // quantify input stochastics:
            
            COptQuestWelfordAccumulator aw = new COptQuestWelfordAccumulator ();
            for (double flt: y)
                aw.update (flt);
            double qMu = aw.getMean ();
            // This is the spread of the main values; each secondary surface is rescaled to it.
            double qStd = Math.sqrt (aw.getVar ());
            
            // adjust g input stochastics:
            
            double[][] gY_adj = gY.clone ();
            // clone() is shallow, so each row is cloned below before the in-place edits, and the
            // caller's gY and gF stay as they were.
            double[][] gF_adj = gF.clone ();
            for (int i_chain = 0; i_chain < n_g_surfaces; ++i_chain)
            {
                gY_adj[i_chain] = gY[i_chain].clone ();
                gF_adj[i_chain] = gF[i_chain].clone ();
                COptQuestWelfordAccumulator aw2 = new COptQuestWelfordAccumulator ();
                for (double flt: gY[i_chain])
                    aw2.update (flt);
                // Example: sMu 2, sStd 1, qMu 10, qStd 4 turns 3 into 14.
                double sMu = aw2.getMean ();
                double sStd = Math.sqrt (aw2.getVar ());
                // A constant surface has no spread; 1 keeps it at qMu instead of dividing by zero.
                if (sStd == 0)
                    sStd = 1;
                
                // scale factor applied to the err surfaces:
                double varRatio = 1.0;
                
                for (int k = 0; k < gY_adj[i_chain].length; ++k)
                {
                    // adjust the short-run fidelity to match long-run values:
                    
                    gY_adj[i_chain][k] -= sMu;
                    gY_adj[i_chain][k] /= sStd;
                    gY_adj[i_chain][k] *= qStd;
                    gY_adj[i_chain][k] += qMu;
                    
                    // adjust err surfaces:
                    
                    gF_adj[i_chain][k] /= sStd;
                    gF_adj[i_chain][k] *= qStd;
                    // varRatio is always 1 here, so this line does not change the value.
                    gF_adj[i_chain][k] *= varRatio;
                }
            }
            
            // add current x positions to the distance model:

            distance.updateState (x);

            // Only the upper triangle, where right >= left, is filled; the entries below the
            // diagonal stay null.
            PowerCovariance[][] cv = new PowerCovariance[n_total_surfaces][n_total_surfaces];
            
            for (int iChainLeft = 0; iChainLeft < n_total_surfaces; ++iChainLeft)
            {
                // get chain left:
                
                double[][] l_x;
                double[] l_y;
                
                if (iChainLeft == 0)
                {
                    l_x = x;
                    l_y = y;
                }
                else
                {
                    l_x = gX[iChainLeft - 1];
                    l_y = gY_adj[iChainLeft - 1];
                }

                // Starts at the diagonal, so each pair of surfaces is computed once.
                for (int iChainRight = iChainLeft; iChainRight < n_total_surfaces; ++iChainRight)
                {
                    // get chain right:
                    
                    double[][] r_x;
                    double[] r_y;
                    
                    if (iChainRight == 0)
                    {
                        r_x = x;
                        r_y = y;
                    }
                    else
                    {
                        r_x = gX[iChainRight - 1];
                        r_y = gY_adj[iChainRight - 1];
                    }

                    // quantify covariance on input chains:

                    cv[iChainLeft][iChainRight] = new PowerCovariance (l_x, l_y, r_x, r_y, distance, 1.5, 0.0);
                }
            }

            // construct kriging model:
            
            return new CoKrigingModel (x, y, f, gX, gY_adj, gF_adj, cv);
        }
        catch (COptQuestException e)
        {
            // the model could not be constructed:

            return null;
        }
    }


    /**
     * @brief Get the distance function used by this factory.
     */
    public IKrigDistance getDistanceFunction ()
    {
        return distance;
    }
}
