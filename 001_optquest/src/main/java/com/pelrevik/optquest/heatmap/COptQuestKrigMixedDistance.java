/*
 * Computes a Euclidean-style distance over points whose entries are typed by a character code.
 * Numeric entries add their plain difference, category entries add 0 on a match and 1 otherwise,
 * and a latitude followed by a longitude forms one pair measured by great-circle arc in degrees.
 * The constructor checks the type codes and counts dimensions. getDistance, getGradient and
 * getProjection all walk the same type array, stepping over the longitude of each pair.
 * updateState does nothing here, so the metric is fixed after construction.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.IKrigDistance;
import com.pelrevik.optquest.MultiplyAddHelper;

public class COptQuestKrigMixedDistance implements IKrigDistance {
    public final static char TYPE_LATITUDE = 'L';
    public final static char TYPE_LONGITUDE = 'l';
    public final static char TYPE_CATEGORY = 'C';
    public final static char TYPE_DEFAULT = ' ';
    public final static char TYPE_LATITUDE_DEFAULT = 'a';
    public final static char TYPE_LONGITUDE_DEFAULT = 'b';

    protected final char[] vType;
    protected final IKrigDistance sphericalDistance = new COptQuestKrigSphericalDistance();
    /**
     * Counts each entry except longitudes, so a latitude-longitude pair counts once; e.g. types
     * L,l,' ',C give 3.
     */
    protected int ndim = 0;

    public COptQuestKrigMixedDistance(char[] vType) throws COptQuestException {
        for(int i=0; i<vType.length;i++) {
            // Only the latitude, longitude, category and default codes pass; any other character,
            // including the two *_DEFAULT codes above, throws.
            if (vType[i] != TYPE_LATITUDE && vType[i] != TYPE_LONGITUDE && vType[i] != TYPE_CATEGORY && vType[i] != TYPE_DEFAULT ) {
                throw new COptQuestException(-10000, "vType is an invalid type");
            }
            if (i<vType.length-1 && vType[i] == TYPE_LATITUDE && vType[i+1] != TYPE_LONGITUDE) {
                throw new COptQuestException(-10000, "vType TYPE_LATITUDE must be followed by a TYPE_LONGITUDE type");
            }
            if(vType[i] != TYPE_LONGITUDE){
                this.ndim++;
            }
        }
        // The clone keeps later changes to the caller's array from altering the metric.
        this.vType = vType.clone();
    }

    @Override
    public double getDistance(double[] x1, double[] x2){
        double result = 0;

        double dist;
        for (int i=0; i<vType.length; i++) {
            switch(vType[i]) {
                case TYPE_CATEGORY:
                    // Category codes compare by exact equality, giving a step of 0 or 1.
                    dist = (x1[i]==x2[i]) ? 0 : 1;
                    break;
                case TYPE_LATITUDE:
                    dist = sphericalDistance.getDistance(new double[]{x1[i],x1[i+1]}, new double[]{x2[i],x2[i+1]});
                    // Skips the longitude already used by the pair.
                    i++;
                    break;
                default:
                    dist = x1[i] - x2[i];
            }
            // e.g. a category mismatch (1) and a numeric difference of 2 give sqrt(1 + 4), about
            // 2.236.
            result = MultiplyAddHelper.multiplyAdd(dist,dist,result);
        }
        return Math.sqrt(result);
    }

    @Override
    public double[] getGradient(double[] x1, double[] x2, Double dist) {
        if (dist == null){
            dist = getDistance(x1,x2);
        }
        double[] result = new double[this.vType.length];
        // Returning zeros here avoids dividing by a zero distance in the loop.
        if (dist == 0.0) return result;

        double d;
        int ii = 0;
        for (int i=0; i<this.vType.length; i++) {
            switch(this.vType[i]) {
                case TYPE_CATEGORY:
                    // Category entries report the raw 0 or 1 step rather than a value divided by
                    // the distance.
                    result[i] = (x1[i]==x2[i]) ? 0 : 1;
                    break;
                case TYPE_LATITUDE:
                    double[] gradientLatitude = sphericalDistance.getGradient(new double[]{x1[i],x1[i+1]}, new double[]{x2[i],x2[i+1]}, dist);
                    //  dist_km   dist_deg
                    //  -------   --------
                    //   1 deg    dist_km/dist_deg
                    double slope = sphericalDistance.getDistance(new double[]{x1[i],x1[i+1]}, new double[]{x2[i],x2[i+1]}) / dist;
                    // The pair's spherical gradient is scaled by its share of the total distance,
                    // its own arc divided by dist, and each coordinate of the pair gets its own
                    // component.
                    result[i]   = gradientLatitude[0]*slope;
                    result[i+1] = gradientLatitude[1]*slope;
                    i++;
                    break;
                default:
                    double a = x1[i];
                    double b = x2[i];
                    d = a - b;
                    // Derivative of the distance for a numeric entry; e.g. difference 3 with dist
                    // 5 gives 0.6.
                    result[i]  = (x1[i] - x2[i])/dist;
                    break;
            }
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
    public void updateState(double[][] ptsDistance) {  }

    @Override
    public IKrigDistance getProjection(int[] projection) throws COptQuestException{
        char[] new_vtype = new char[projection.length];
        for (int i=0; i<projection.length; i++){
            new_vtype[i] = this.vType[projection[i]];
        }

        //validate lat-lon options here
        for (int i=0; i<projection.length-1; i++){
            // e.g. types L,l,' ' projected with {0,2} give L,' ', and the latitude becomes ' '.
            if (new_vtype[i] == TYPE_LATITUDE && new_vtype[i+1] != TYPE_LONGITUDE){
                new_vtype[i] = TYPE_DEFAULT;
            }
        }
        if (new_vtype[projection.length-1] == TYPE_LATITUDE){
            new_vtype[projection.length-1] = TYPE_DEFAULT;
        }
        if (new_vtype[0] == TYPE_LONGITUDE){
            new_vtype[0] = TYPE_DEFAULT;
        }
        for (int i=1; i<projection.length; i++){
            if (new_vtype[i] == TYPE_LONGITUDE && new_vtype[i-1] != TYPE_LATITUDE){
                new_vtype[i] = TYPE_DEFAULT;
            }
        }

        // Because broken pairs were demoted above, a projection that splits a pair is rebuilt with
        // those entries as plain numbers rather than rejected by the constructor.
        return new COptQuestKrigMixedDistance(new_vtype);
    }
}
