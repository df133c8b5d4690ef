/*
 * Measures distance relative to a span for each entry. Numeric entries are mapped by (x - min) /
 * range, and the arc of each latitude-longitude pair is divided by the largest great-circle arc
 * found inside its bounding box. The constructor computes that arc once by sampling the box,
 * replaces non-positive ranges with 1, and keeps the caller's spans separately so a projection can
 * rebuild from them. Category handling, pair stepping and the projection repair rules match the
 * mixed-distance base class.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.IKrigDistance;
import com.pelrevik.optquest.MultiplyAddHelper;

public class COptQuestKrigNormalizedDistance extends COptQuestKrigMixedDistance {
    /**
     * Lower bound per entry; for a pair, slot i holds the minimum latitude and slot i+1 the
     * minimum longitude.
     */
    protected final double[] vMin;
    /**
     * Working spans: a latitude slot becomes the box's largest arc in degrees, while its longitude
     * slot keeps the raw span; every value is positive once the constructor finishes.
     */
    protected final double[] vRange;
    private final double[] vRangeIn;

    public COptQuestKrigNormalizedDistance(double[] vMin, double[] vRange, char[] vType) throws COptQuestException {
        super(vType);
        // super has already validated vType, so a bad type code is reported before a length
        // mismatch.
        if (vMin.length != vRange.length || vMin.length != vType.length){
            throw new COptQuestException(-10000,"Parameters are unequal lengths");
        }
        this.vMin = vMin.clone();
        this.vRange = vRange.clone();
        this.vRangeIn = vRange.clone();

        for (int i=0; i<vType.length; i++) {
            int cnt=10;
            // 4 corners plus 6 points for each of the 10 steps gives 64 samples.
            int nPt = 4+6*cnt;
            double[][] pts = new double[nPt][2];
            if (vType[i] == TYPE_LATITUDE){
                // get bbox
                //bottom left, bottom right, top left, top right, ...
                double minLat = vMin[i];
                double maxLat = vMin[i] + vRange[i];
                // Dividing by cnt+1 = 11 places the 10 grid steps strictly inside the box.
                double dLat = vRange[i] / (cnt+1);
                double minLon = vMin[i+1];
                double maxLon = vMin[i+1] + vRange[i+1];
                double dLon = vRange[i+1] / (cnt+1);
                int pi = 0;

                // first 4 points are corners
                pts[pi++] = new double[]{minLat, minLon};
                pts[pi++] = new double[]{minLat, maxLon};
                pts[pi++] = new double[]{maxLat, minLon};
                pts[pi++] = new double[]{maxLat, maxLon};

                // fill in a grid
                for (int j=1;j<=cnt;j++){
                    double lat = minLat + j * dLat;
                    double lon1 = minLon + j * dLon;
                    double lon2 = maxLon - j * dLon;
                    pts[pi++] = new double[]{minLat, lon1};
                    pts[pi++] = new double[]{maxLat, lon1};
                    pts[pi++] = new double[]{lat, minLon};
                    pts[pi++] = new double[]{lat, maxLon};
                    // Each step adds points on the bottom and top edges, the left and right edges,
                    // and both diagonals.
                    pts[pi++] = new double[]{lat, lon1};
                    pts[pi++] = new double[]{lat, lon2};

                }

                // get distance between all points
                double maxDist = 0;
                // All 2016 pairs among the 64 samples are compared, so the maximum may come from
                // edge or diagonal points rather than only from the corners.
                for (int j=0; j<nPt; j++){
                    for (int k=j+1; k<nPt; k++){
                        maxDist = Math.max(maxDist, sphericalDistance.getDistance(pts[j],pts[k]));
                    }
                }
                // Only the latitude slot is overwritten; the longitude slot vRange[i+1] keeps its
                // raw span.
                this.vRange[i] = maxDist;
            }
        }

        // sanitize ranges
        for (int i=0; i<vRange.length; i++) {
            // A zero or negative span, e.g. from a constant entry, becomes 1 so the divisions in
            // getDistance and getGradient stay finite.
            if (this.vRange[i] <= 0) {
                this.vRange[i] = 1;
            }
        }
    }

    @Override
    public double getDistance(double[] x1, double[] x2){
        double result = 0;

        double dist;
        for (int i=0; i<vType.length; i++) {
            switch(vType[i]) {
                case TYPE_CATEGORY:
                    dist = (x1[i]==x2[i]) ? 0 : 1;
                    break;
                case TYPE_LATITUDE:
                    double denom = this.vRange[i];
                    // Dividing by the box's largest arc brings the pair to roughly a 0..1 scale,
                    // like the numeric entries.
                    dist = sphericalDistance.getDistance(new double[]{x1[i],x1[i+1]}, new double[]{x2[i],x2[i+1]}) / denom;
                    i++;
                    break;
                default:
                    double x1n = (x1[i] - vMin[i])/vRange[i];
                    double x2n = (x2[i] - vMin[i])/vRange[i];
                    // Normalised difference; e.g. min 0, range 10 and values 7 and 2 give 0.7 -
                    // 0.2 = 0.5.
                    dist = x1n - x2n;
            }
            result = MultiplyAddHelper.multiplyAdd(dist,dist, result);
        }
        return Math.sqrt(result);
    }

    @Override
    public double[] getGradient(double[] x1, double[] x2, Double dist) {
        if (dist == null){
            dist = getDistance(x1,x2);
        }
        double[] result = new double[this.vType.length];
        // Coincident points get a zero gradient instead of dividing by zero.
        if (dist == 0.0) return result;

        int ii = 0;
        for (int i=0; i<this.vType.length; i++) {
            switch(this.vType[i]) {
                case TYPE_CATEGORY:
                    result[i] = (x1[i]==x2[i]) ? 0 : 1;
                    break;
                case TYPE_LATITUDE:
                    double gradientLatitude[] = sphericalDistance.getGradient(new double[]{x1[i],x1[i+1]}, new double[]{x2[i],x2[i+1]}, dist);
                    //  dist_km   dist_deg
                    //  -------   --------
                    //   1 deg    dist_km/dist_deg
                    double slope1 = sphericalDistance.getDistance(new double[]{x1[i],x1[i+1]}, new double[]{x2[i],x2[i+1]}) / dist / this.vRange[i];
                    // slope1 includes the extra division by vRange[i] that getDistance applies to
                    // the pair's arc.
                    result[i]   = gradientLatitude[0]*slope1;
                    result[i+1] = gradientLatitude[1]*slope1;
                    i++;
                    break;
                default:
                    double a = (x1[i]-vMin[i])/vRange[i];
                    double b = (x2[i]-vMin[i])/vRange[i];
                    double aDiffb = a-b;
                    // Chain rule through the normalisation: (a - b)/dist is the derivative with
                    // respect to the normalised value, and the extra /vRange[i] converts it to raw
                    // units; e.g. range 10, a - b = 0.5 and dist 0.5 give 0.1.
                    result[i]  = (a - b)/dist/vRange[i];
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
    public IKrigDistance getProjection(int[] projection) throws COptQuestException{
        double[] new_vMin = new double[projection.length];
        double[] new_vRange = new double[projection.length];
        char[] new_vtype = new char[projection.length];
        for (int i=0; i<projection.length; i++){
            new_vMin[i]   = this.vMin[projection[i]];
            // Copies the ranges as given to the constructor, so the new instance adjusts them
            // again from the original spans.
            new_vRange[i] = this.vRangeIn[projection[i]];
            new_vtype[i]  = this.vType[projection[i]];
        }

        //validate lat-lon options here
        for (int i=0; i<projection.length-1; i++){
            // Same pairing repair as the base class; a latitude without a following longitude
            // becomes a numeric entry normalised by its raw span.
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

        return new COptQuestKrigNormalizedDistance(new_vMin, new_vRange, new_vtype);
    }

}
