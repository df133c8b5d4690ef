/*
 * Two-dimensional tuple variable whose points are (latitude, longitude) pairs in degrees. Distance
 * between points is the great-circle angle rather than the inherited tuple distance.
 */
package com.pelrevik.optquest;

public class COptQuestGeolocationVariable extends COptQuestTupleVariable {
	public COptQuestGeolocationVariable(String name, double[][] points) throws COptQuestException {
		super(name, points);
		// nDim comes from the tuple constructor. Any width other than two throws -11096, the
		// EXCEPT_BADGEOVAR code.
		if (nDim != 2) {
			throw new COptQuestException(-11096);
		}
	}

	public COptQuestGeolocationVariable(double[][] points) throws COptQuestException {
		this("", points);
	}

	// Haversine formula; returns the central angle between the two points in radians.
	@Override
	public double getTupleDistance(final double[] pt1, final double[] pt2) {
		final double lat1 = Math.toRadians(pt1[0]);
		final double long1 = Math.toRadians(pt1[1]);
		final double lat2 = Math.toRadians(pt2[0]);
		final double long2 = Math.toRadians(pt2[1]);

		final double dLon = (long2 - long1);

		final double dLat = (lat2 - lat1);

		double a = (Math.sin(dLat / 2)) * (Math.sin(dLat / 2)) + (Math.cos(lat1)) * (Math.cos(lat2))
				* (Math.sin(dLon / 2)) * (Math.sin(dLon / 2));
		// The result lies between 0 and pi. For example, (0, 0) to (0, 90) gives a = 0.5 and c =
		// pi/2. Multiply by a sphere radius to get a length.
		final double c = 2 * (Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));

		return c;
	}
}
