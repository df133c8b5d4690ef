/*
 * Measures the distance between points whose entries are plain numbers, category codes or
 * latitude-longitude pairs, weighting each counted dimension by the inverse variance of that
 * dimension over a set of sample points. The weights start at 1.0 and only updateState changes
 * them, so getDistance and getGradient give the unweighted mixed metric until updateState has run
 * on sample points. The handling of each entry type and the projection rules follow the
 * mixed-distance base class, and a projection builds a fresh instance whose weights are back at
 * 1.0.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.COptQuestWelfordAccumulator;
import com.pelrevik.optquest.IKrigDistance;
import com.pelrevik.optquest.MultiplyAddHelper;

public class COptQuestKrigMahalanobisDistance extends COptQuestKrigMixedDistance {
    /**
     * One weight per counted dimension; a latitude-longitude pair shares a single slot, so the
     * length is ndim, not vType.length.
     */
    private double[] weights;

    public COptQuestKrigMahalanobisDistance(char[] vType) throws COptQuestException {
        super(vType);
        weights = new double[this.ndim];
        // Unit weights make the metric equal the base mixed distance until updateState sets real
        // ones.
        for(int i=0;i<this.ndim;i++){
            weights[i]=1.0;
        }
    }

    // scale each dimension by its stddev
    @Override
    public double getDistance(double[] x1, double[] x2){
        double result = 0;

        // ii walks the weights while i walks the coordinates; ii advances once per pair because i
        // also skips the longitude entry.
        int ii = 0;
        double dist;
        for (int i=0; i<vType.length; i++) {
            switch(vType[i]) {
                case TYPE_CATEGORY:
                    dist = (x1[i]==x2[i]) ? 0 : 1;
                    break;
                case TYPE_LATITUDE:
                    dist = sphericalDistance.getDistance(new double[]{x1[i],x1[i+1]}, new double[]{x2[i],x2[i+1]});
                    i++;
                    break;
                default:
                    dist = x1[i] - x2[i];
            }
            // Accumulates weight times squared difference; e.g. weights 0.25 and 1 with
            // differences 2 and 1 give 0.25*4 + 1*1 = 2, so the distance is sqrt(2), about 1.414.
            result = MultiplyAddHelper.multiplyAdd(dist*dist,this.weights[ii++], result);
        }
        return Math.sqrt(result);
    }

    @Override
    public double[] getGradient(double[] x1, double[] x2, Double dist) {
        if (dist == null){
            dist = getDistance(x1,x2);
        }
        double[] result = new double[this.vType.length];
        // A zero distance would divide by zero below, so coincident points get an all-zero
        // gradient.
        if (dist == 0.0) return result;

        int ii = 0;
        for (int i=0; i<this.vType.length; i++) {
            switch(this.vType[i]) {
                case TYPE_CATEGORY:
                    result[i] = (x1[i]==x2[i]) ? 0 : 1;
                    // Category entries give a 0 or 1 step scaled by the weight, not divided by the
                    // distance like numeric entries.
                    result[i] *= this.weights[ii];
                    break;
                case TYPE_LATITUDE:
                    double gradientLatitude[] = sphericalDistance.getGradient(new double[]{x1[i],x1[i+1]}, new double[]{x2[i],x2[i+1]}, dist);
                    //  dist_km   dist_deg
                    //  -------   --------
                    //   1 deg    dist_km/dist_deg
                    double slope1 = sphericalDistance.getDistance(new double[]{x1[i],x1[i+1]}, new double[]{x2[i],x2[i+1]}) / dist;
                    // Converts the spherical gradient to this metric by the ratio of the pair's
                    // own arc to the total distance, then applies the pair's single weight to both
                    // latitude and longitude.
                    result[i]   = gradientLatitude[0]*slope1*this.weights[ii];
                    result[i+1] = gradientLatitude[1]*slope1*this.weights[ii];
                    i++;
                    break;
                default:
                    double a = x1[i];
                    double b = x2[i];
                    double aDiffb = a-b;
                    // Numeric entries use (x1 - x2) / dist times the weight; e.g. difference 3,
                    // dist 5 and weight 0.5 give 0.3.
                    result[i]  = (x1[i] - x2[i])/dist;
                    result[i] *= this.weights[ii];
                    break;
            }
            // Advances once per counted dimension, matching the weight layout.
            ii++;
        }
        return result;
    }

    @Override
    public double[][] getCurvature(double[] x, double[] x0, Double dist) {
        if (dist == null){
            dist = getDistance(x,x0);
        }
        return null;
    }

    @Override
    public IKrigDistance getProjection(int[] projection) throws COptQuestException{
        char[] new_vtype = new char[projection.length];
        for (int i=0; i<projection.length; i++) {
            new_vtype[i] = this.vType[projection[i]];
        }

        //validate lat-lon options here
        for (int i=0; i<projection.length-1; i++) {
            // A latitude that lost its longitude partner becomes a plain numeric entry; e.g. types
            // L,l,' ' projected with {0,2} give L,' ', and the L becomes ' '.
            if (new_vtype[i] == TYPE_LATITUDE && new_vtype[i+1] != TYPE_LONGITUDE){
                new_vtype[i] = TYPE_DEFAULT;
            }
        }
        if (new_vtype[projection.length-1] == TYPE_LATITUDE) {
            new_vtype[projection.length-1] = TYPE_DEFAULT;
        }
        if (new_vtype[0] == TYPE_LONGITUDE) {
            new_vtype[0] = TYPE_DEFAULT;
        }
        for (int i=1; i<projection.length; i++) {
            // Demotes any longitude not directly after a latitude; e.g. types ' ',L,l projected
            // with {0,2} give ' ',l, and the l becomes ' '.
            if (new_vtype[i] == TYPE_LONGITUDE && new_vtype[i-1] != TYPE_LATITUDE){
                new_vtype[i] = TYPE_DEFAULT;
            }
        }

        // The new instance starts with unit weights; learned weights are not carried over, so
        // updateState must run again on it.
        return new COptQuestKrigMahalanobisDistance(new_vtype);
    }


    @Override
    public void updateState(double[][] ptsDistance) {
        // Without any counted dimension there are no weights to recompute.
        if (this.ndim < 1) {
            return;
        }
        // mean stays 0 for numeric and category entries; only latitude-longitude pairs get a
        // centre, because their spread is measured as arc distance from it.
        double[] mean = new double[this.vType.length];

        for (int i=0; i<this.vType.length; i++) {
            switch(this.vType[i]) {
                case TYPE_LATITUDE:
                    double xbar = 0;
                    double ybar = 0;
                    double zbar = 0;
                    for(int j=0;j<ptsDistance.length;j++){
                        //convert lat-lon to cartesian coord
                        double lat = Math.toRadians(ptsDistance[j][i]);
                        double lon = Math.toRadians(ptsDistance[j][i+1]);
                        // Averages unit vectors on the sphere rather than raw angles, so
                        // longitudes 179 and -179 average near 180 instead of 0.
                        xbar += Math.cos(lat)*Math.cos(lon);
                        ybar += Math.cos(lat)*Math.sin(lon);
                        zbar += Math.sin(lat);
                    }
                    xbar /= ptsDistance.length;
                    ybar /= ptsDistance.length;
                    zbar /= ptsDistance.length;

                    //convert back to lat-lon
                    double lat = Math.asin(zbar);
                    // atan2 recovers the longitude in the correct quadrant from the averaged x and
                    // y components.
                    double lon = Math.atan2(ybar,xbar);
                    mean[i] = Math.toDegrees(lat);
                    mean[i+1] = Math.toDegrees(lon);

                    //TODO check that xbar, ybar, and zbar are not 0
                    i++;
                    break;
                default:
                    mean[i] = 0;
                    break;
            }
        }
        
        // One column per counted dimension: a pair becomes a single column holding each point's
        // arc distance from the pair's centre.
        double[][] zPtsDistance = new double[ptsDistance.length][this.ndim];
        int ncol = 0;
        for (int i=0; i<this.vType.length; i++) {
            switch(this.vType[i]) {
                case TYPE_LATITUDE:
                    double[] meanPt = new double[] {mean[i], mean[i+1]};
                    for(int j=0;j<ptsDistance.length;j++){
                        zPtsDistance[j][ncol] = sphericalDistance.getDistance(meanPt,
                                        new double[] {ptsDistance[j][i], ptsDistance[j][i+1]});
                    }
                    i++;
                    break;
                default:
                    double meanVal = mean[i];
                    for(int j=0;j<ptsDistance.length;j++){
                        // Subtracting the zero mean leaves the raw value, and a shift would not
                        // change the variance anyway.
                        zPtsDistance[j][ncol] = ptsDistance[j][i] - meanVal;
                    }
                    break;
            }
            ncol ++;
        }
        
        for(int i=0; i<this.ndim;i++){
            //update covariance matrix
            COptQuestWelfordAccumulator cov = new COptQuestWelfordAccumulator();
            for(int j=0;j<zPtsDistance.length;j++){
                cov.update(zPtsDistance[j][i]);
            }
            // Welford's running method gives the column variance in a single pass.
            double var = cov.getVar();
            if (var == 0){
                var = 1; //as a setdefault to protect against div by zero
            }
            // Inverse variance; e.g. a column with variance 4 gets weight 0.25, so widely spread
            // dimensions count less in the distance.
            this.weights[i] = 1 / var;
        }
    }

}
