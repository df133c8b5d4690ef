/*
 * Builds a kriging model from the real control points with the wrapped factory, interpolates it at
 * a fixed list of border points, then fits a new model to the real points plus those border
 * points. Each border point takes its interpolated value and, as its error, the largest error
 * among the real points. Any failed step returns null rather than a model.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.IKrigDistance;
import com.pelrevik.optquest.CoKrigingModel;
import com.pelrevik.optquest.PowerCovariance;

import java.util.List;

class KrigEdgeAvoidingFactory extends COptQuestKrigFactory {
	private final COptQuestKrigFactory srcKrig;
	private final List<COptQuestKrigCandidatePoint> borderPoints;

	KrigEdgeAvoidingFactory(IKrigDistance dist, COptQuestKrigFactory srcKrig, List<COptQuestKrigCandidatePoint> borderPoints) throws COptQuestException {
		super(dist);
		this.srcKrig = srcKrig;
		this.borderPoints = borderPoints;
	}

	@Override
	public CoKrigingModel getKrig(double[][] xin, double[] yin, double[] errin) {
		int nOrigControlPoints = xin.length;
		int nControlPoints = nOrigControlPoints + borderPoints.size();
		CoKrigingModel k = this.srcKrig.getKrig(xin, yin, errin);
		if (k == null) return null;

		// Assign values to the edge points
		double maxE = 0;
		// maxE starts at 0, so with no control points the border errors are 0, and negative errors
		// never push it below 0.
		for (int iCp = 0; iCp < nOrigControlPoints; iCp++)
			maxE = Math.max(maxE, errin[iCp]);
		
		for (COptQuestKrigCandidatePoint border : borderPoints) {
			try {
				// The border points are changed in place and reused across calls. A failed
				// interpolation builds no model.
				border.set(k.interpolate(border.getX()), maxE);
			} catch (COptQuestException e) {
				return null;
			}
		}

		// Set up the new control point coordinates
		double[][] xinnew   = new double[nControlPoints][];
		double[] yinnew   = new double[nControlPoints];
		double[] errinnew = new double[nControlPoints];
		
		// Real points keep indices 0 to n-1 and border points follow in list order, so the three
		// arrays stay aligned index by index.
		for (int iCp = 0; iCp < nOrigControlPoints; iCp++) {
			xinnew[iCp]   = xin[iCp];
			yinnew[iCp]   = yin[iCp];
			errinnew[iCp] = errin[iCp];
		}

		int iBp = 0;
		for (COptQuestKrigCandidatePoint bp : borderPoints) {
			xinnew[nOrigControlPoints + iBp] = bp.getX();
			yinnew[nOrigControlPoints + iBp] = bp.getY();
			errinnew[nOrigControlPoints + iBp] = bp.getErr();
			iBp++;
		}

		// Rebuild the kriging object
		try {
			// The final model always uses a power covariance with parameters 1.5 and 0 over this
			// factory's distance, whatever model the wrapped factory built.
			PowerCovariance cv = new PowerCovariance(xinnew, yinnew, this.distance, 1.5, 0);
			return new CoKrigingModel(xinnew, yinnew, errinnew, cv);
		} catch (COptQuestException e) {
			return null;
		}
	}
}
