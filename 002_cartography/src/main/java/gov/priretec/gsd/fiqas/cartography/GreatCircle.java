package gov.priretec.gsd.fiqas.cartography;

import ucar.unidata.geoloc.Bearing;
import ucar.unidata.geoloc.EarthEllipsoid;
import ucar.unidata.geoloc.LatLonPointImpl;

/**
 * A wrapper around NetCDF-Java's Bearing class.
 * @see ucar.unidata.geoloc.Bearing
 */
public class GreatCircle {

	private Bearing bearing;
	LatLonPointImpl latLon1;
	LatLonPointImpl latLon2;
	/**
	 * The value is in km, so 1E-04 km is 0.1 m.
	 */
	static final double defaultEpsilon = 1E-04;

	public GreatCircle(double lat1, double lon1, double lat2, double lon2) {
		latLon1 = new LatLonPointImpl(lat1, lon1);
		latLon2 = new LatLonPointImpl(lat2, lon2);
		// The bearing is computed once here, so the distance and azimuth getters return these
		// fixed values.
		bearing = Bearing.calculateBearing(lat1, lon1, lat2, lon2, null);
	}

	public double getDistance() {
		return bearing.getDistance();
	}

	public double getForwardAzimuth() {
		return bearing.getAngle();
	}

	public double getBackAzimuth() {
		return bearing.getBackAzimuth();
	}

	public double[] getPath(int numPoints) {

		// A fresh Bearing is computed here instead of using the cached field. The loop passes b as
		// the result object, and reusing the field would corrupt the values later returned by
		// getDistance() and the azimuth getters.
		Bearing b = Bearing.calculateBearing(latLon1, latLon2, null);
		LatLonPointImpl ll = new LatLonPointImpl(latLon1.getLatitude(),
				latLon1.getLongitude());
		double[] path = new double[numPoints * 2];
		int idx = 0;

		// the end point is appended after the loop
		numPoints--;
		while (numPoints > 0) {

			path[idx++] = ll.getLatitude();
			path[idx++] = ll.getLongitude();

			double dist = b.getDistance();
			double azimuth = b.getAngle();
			// The instance path steps the same way as the static getPath(): remaining distance
			// over remaining steps, with the bearing re-aimed at latLon2.
			ll = Bearing.findPoint(ll, azimuth, (dist / numPoints), ll);
			b = Bearing.calculateBearing(ll, latLon2, b);

			numPoints--;
		}

		path[idx++] = latLon2.getLatitude();
		path[idx++] = latLon2.getLongitude();

		return path;
	}

	/**
	 * Calculates distance in km. Returns the distance between point 1
	 * and point 2 in km.
	 */
	public static double getDistance(double[] latLon1, double[] latLon2) {
		return Bearing.calculateBearing(latLon1[0], latLon1[1], latLon2[0],
				latLon2[1], null).getDistance();
	}

	public static double getDistance(double lat1, double lon1, double lat2,
			double lon2) {
		// This overload names WGS84 explicitly. The other distance and azimuth helpers call
		// calculateBearing without an ellipsoid.
		return Bearing.calculateBearing(EarthEllipsoid.WGS84, lat1, lon1, lat2,
				lon2, null).getDistance();
	}

	public static double getForwardAzimuth(double[] latlon1, double[] latlon2) {
		return Bearing.calculateBearing(latlon1[0], latlon1[1], latlon2[0],
				latlon2[1], null).getAngle();
	}

	public static double getForwardAzimuth(double lat1, double lon1,
			double lat2, double lon2) {
		return Bearing.calculateBearing(lat1, lon1, lat2, lon2, null).getAngle();
	}

	public static double getBackAzimuth(double lat1, double lon1, double lat2,
			double lon2) {
		return Bearing.calculateBearing(lat1, lon1, lat2, lon2, null)
				.getBackAzimuth();
	}

	public static double[] getPoint(double[] latLon, double angleInDegrees,
			double distInKm) {
		LatLonPointImpl ll = Bearing.findPoint(latLon[0], latLon[1],
				angleInDegrees, distInKm, null);
		return new double[] { ll.getLatitude(), ll.getLongitude() };
	}

	public static double[] getPoint(double lat, double lon,
			double angleInDegrees, double distInKm) {
		LatLonPointImpl ll = Bearing.findPoint(lat, lon, angleInDegrees,
				distInKm, null);
		return new double[] { ll.getLatitude(), ll.getLongitude() };
	}
	
	public static double[] getPointFromDegreeAndKm(double[] latlon, double angle, double dist) {
		return getPointFromDegreeAndKm(latlon[0], latlon[1], angle, dist);
	}

	/**
	 * @param lat
	 *            latitude in degrees
	 * @param lon
	 *            longitude in degrees
	 * @param angle
	 *            azimuthal angle in degrees measured down from north to east
	 * @param dist
	 *            distance in km
	 * @return point given distance and angle from another point
	 */
	public static double[] getPointFromDegreeAndKm(double lat, double lon,
			double angle, double dist) {
		LatLonPointImpl ll = Bearing
				.findPoint(lat, lon, angle, dist, null);
		return new double[] { ll.getLatitude(), ll.getLongitude() };
	}

	/**
	 * @param lat
	 *            latitude in degrees
	 * @param lon
	 *            longitude in degrees
	 * @param angle
	 *            azimuthal angle in radians measured down from north to east
	 * @param dist
	 *            distance in km
	 * @return point given distance and angle from another point
	 */
	public static double[] getPointFromRadianAndKm(double lat, double lon,
			double angle, double dist) {

		// Only the angle is converted, and the distance stays in km.
		return getPointFromDegreeAndKm(lat, lon, Math.toDegrees(angle), dist);
	}

	public static double[] getPointFromDegreeAndNm(double[] latlon, double angle, double dist)
	{
		return getPointFromDegreeAndNm(latlon[0], latlon[1], angle, dist);
	}
	
	/**
	 * @param lat
	 *            latitude in degrees
	 * @param lon
	 *            longitude in degrees
	 * @param angle
	 *            azimuthal angle in degrees measured down from north to east
	 * @param dist
	 *            distance in nm
	 * @return point given distance and angle from another point
	 */
	public static double[] getPointFromDegreeAndNm(double lat, double lon,
			double angle, double dist) {
		// One nautical mile is 1.852 km, so 10 nm becomes 18.52 km before the km version runs.
		return getPointFromDegreeAndKm(lat, lon, angle, dist * 1.852);
	}

	public static double[] getPointFromRadianAndNm(double[] latlon, double angle, double dist)
	{
		return getPointFromRadianAndNm(latlon[0], latlon[1], angle, dist);
	}

	/**
	 * @param lat
	 *            latitude in degrees
	 * @param lon
	 *            longitude in degrees
	 * @param angle
	 *            azimuthal angle in radians measured down from north to east
	 * @param dist
	 *            distance in nm
	 * @return point given distance and angle from another point
	 */
	public static double[] getPointFromRadianAndNm(double lat, double lon,
			double angle, double dist) {

		return getPointFromDegreeAndKm(lat, lon, Math.toDegrees(angle),
				dist * 1.852);
	}

	// ---- Path ----

	public static double[] getPath(double[] latLon1, double[] latLon2,
			int numPoints) {
		return getPath(latLon1[0], latLon1[1], latLon2[0], latLon2[1],
				numPoints);
	}

	public static double[] getPath(double lat1, double lon1, double lat2,
			double lon2, int numPoints) {

		Bearing b = Bearing.calculateBearing(lat1, lon1, lat2, lon2, null);
		LatLonPointImpl ll = new LatLonPointImpl(lat1, lon1);
		double[] path = new double[numPoints * 2];
		int idx = 0;

		// The decrement reserves the last slot, because the end point is appended after the loop.
		// With numPoints = 3 the loop stores the start and the midpoint, then the end. With
		// numPoints = 1 only the end point is stored. Below 1 the array cannot hold the end point
		// and an array exception is thrown.
		numPoints--;
		while (numPoints > 0) {

			path[idx++] = ll.getLatitude();
			path[idx++] = ll.getLongitude();

			double dist = b.getDistance();
			double azimuth = b.getAngle();
			// The remaining distance is divided by the number of steps left, and the bearing is
			// recomputed from the new point. A great circle's azimuth changes along the way, so
			// one fixed heading would drift off the path.
			ll = Bearing.findPoint(ll, azimuth, (dist / numPoints), ll);
			b = Bearing.calculateBearing(ll.getLatitude(), ll.getLongitude(),
					lat2, lon2, b);

			numPoints--;
		}

		// The exact end coordinates are written rather than the last computed point, so
		// step-by-step rounding never shifts the endpoint.
		path[idx++] = lat2;
		path[idx++] = lon2;

		return path;
	}

	// ---- Interpolate ----

	public static double[] interpolate(double[] latLon1, double[] latLon2,
			double p) {
		return interpolate(latLon1[0], latLon1[1], latLon2[0], latLon2[1], p,
				defaultEpsilon);
	}

	public static double[] interpolate(double lat1, double lon1, double lat2,
			double lon2, double p) {
		return interpolate(lat1, lon1, lat2, lon2, p, defaultEpsilon);
	}

	public static double[] interpolate(double[] latLon1, double[] latLon2,
			double p, double epsilon) {
		return interpolate(latLon1[0], latLon1[1], latLon2[0], latLon2[1], p,
				epsilon);
	}

	/**
	 * Calculate a proportional distance along the path between two points. For
	 * instance, interpolate(latLon1, latLon2, .5) will return the lat/lon value
	 * half way between latLon 1 and latLon 2.
	 * @param lat1
	 *            latitude in degrees for the first point
	 * @param lon1
	 *            longitude in degrees for the first point
	 * @param lat2
	 *            latitude in degrees for the second point
	 * @param lon2
	 *            longitude in degrees for the second point
	 * @param p
	 *            proportion (between 0 and 1) this will be the inverse
	 *            value for interpolating from point 2 to point 1
	 * @param epsilon
	 *            minimum great circle path distance in km allowed between a
	 *            geographic point and another for determining difference; use a
	 *            very small number with no distance guarantee or determine
	 *            minimum distance that might be required.
	 * @return interpolated location according to the proportion
	 */
	public static double[] interpolate(double lat1, double lon1, double lat2,
			double lon2, double p, double epsilon) {

		// if start and end point are close enough, then just return first
		// point.
		if (getDistance(lat1, lon1, lat2, lon2) < epsilon) {
			// The answer is the start of the last segment, so it can sit up to epsilon short of
			// the exact proportional point.
			return new double[] { lat1, lon1 };
		}

		// The proportion is split into one of ten equal segments and the fraction left inside it.
		// For p = 0.57, p becomes 5.7, i = 5, the remainder is 0.7, and i becomes 10, so points 5
		// and 6 of the 11-point path are refined with p = 0.7. Capping i at 9 sends p = 1.0 to the
		// last segment with a remainder of 1.0.
		p = p * 10;
		int i = Math.min((int) p, 9);
		p = p - i;
		i *= 2;
		// Eleven points give ten segments. Each recursion works on a segment one tenth as long,
		// and it stops once a segment is shorter than epsilon. A 1000 km span with the default
		// 1E-04 km takes about 7 levels.
		double[] latLons = getPath(lat1, lon1, lat2, lon2, 11);
		return interpolate(latLons[i], latLons[i + 1], latLons[i + 2],
				latLons[i + 3], p, epsilon);
	}

	/**
	 * Calculate the shortest distance in km between a line segment and a point known as the "cross
	 * track distance" or "XTD" which is insignificant for very small
	 * path-lengths, but good for larger distances and long paths.
	 */
	public static double shortestDistancePathPoint(double[] pathLatLon1,
			double[] pathLatLon2, double[] pntLatLon) {
		return shortestDistancePathPoint(pathLatLon1[0], pathLatLon1[1],
				pathLatLon2[0], pathLatLon2[1], pntLatLon[0], pntLatLon[1],
				defaultEpsilon, null);
	}

	/**
	 * Calculate the shortest distance in km between a line segment and a point known as the "cross
	 * track distance" or "XTD" which is insignificant for very small
	 * path-lengths, but good for larger distances and long paths.
	 */
	public static double shortestDistancePathPoint(double[] pathLatLon1,
			double[] pathLatLon2, double[] pntLatLon, double epsilon) {
		return shortestDistancePathPoint(pathLatLon1[0], pathLatLon1[1],
				pathLatLon2[0], pathLatLon2[1], pntLatLon[0], pntLatLon[1],
				epsilon, null);
	}

	/**
	 * Calculate the shortest distance in km between a line segment and a point known as the "cross
	 * track distance" or "XTD" which is insignificant for very small
	 * path-lengths, but good for larger distances and long paths.
	 */
	public static double shortestDistancePathPoint(double[] pathLatLon1,
			double[] pathLatLon2, double[] pntLatLon, double[] destPntOnPath) {
		return shortestDistancePathPoint(pathLatLon1[0], pathLatLon1[1],
				pathLatLon2[0], pathLatLon2[1], pntLatLon[0], pntLatLon[1],
				defaultEpsilon, destPntOnPath);
	}

	/**
	 * Calculate the shortest distance in km between a line segment and a point known as the "cross
	 * track distance" or "XTD" which is insignificant for very small
	 * path-lengths, but good for larger distances and long paths.
	 */
	public static double shortestDistancePathPoint(double[] pathLatLon1,
			double[] pathLatLon2, double[] pntLatLon, double epsilon,
			double[] destPntOnPath) {
		return shortestDistancePathPoint(pathLatLon1[0], pathLatLon1[1],
				pathLatLon2[0], pathLatLon2[1], pntLatLon[0], pntLatLon[1],
				epsilon, destPntOnPath);
	}

	/**
	 * Calculates the shortest distance in km between a line segment and a point
	 * known as the "cross track distance" or "XTD" which is insignificant for
	 * very small path-lengths, but good for larger distances and long paths.
	 */
	public static double shortestDistancePathPoint(double pathLat1,
			double pathLon1, double pathLat2, double pathLon2, double pntLat,
			double pntLon) {
		return shortestDistancePathPoint(pathLat1, pathLon1, pathLat2,
				pathLon2, pntLat, pntLon, defaultEpsilon, null);
	}

	/**
	 * Calculates the shortest distance in km between a line segment and a point
	 * known as the "cross track distance" or "XTD" which is insignificant for
	 * very small path-lengths, but good for larger distances and long paths.
	 */
	public static double shortestDistancePathPoint(double pathLat1,
			double pathLon1, double pathLat2, double pathLon2, double pntLat,
			double pntLon, double epsilon) {
		return shortestDistancePathPoint(pathLat1, pathLon1, pathLat2,
				pathLon2, pntLat, pntLon, epsilon, null);
	}

	/**
	 * Calculates the shortest distance in km between a line segment and a point
	 * known as the "cross track distance" or "XTD" which is insignificant for
	 * very small path-lengths, but good for larger distances and long paths.
	 */
	public static double shortestDistancePathPoint(double pathLat1,
			double pathLon1, double pathLat2, double pathLon2, double pntLat,
			double pntLon, double[] destPntOnPath) {
		return shortestDistancePathPoint(pathLat1, pathLon1, pathLat2,
				pathLon2, pntLat, pntLon, defaultEpsilon, destPntOnPath);
	}

	/**
	 * Calculates the shortest distance in km between a line segment and a point
	 * known as the "cross track distance" or "XTD" which is insignificant for
	 * very small path-lengths, but good for larger distances and long paths.
	 */
	public static double shortestDistancePathPoint(double pathLat1,
			double pathLon1, double pathLat2, double pathLon2, double pntLat,
			double pntLon, double epsilon, double[] destPntOnPath) {

		// distance from the start of line segment to the point
		double dist1 = getDistance(pathLat1, pathLon1, pntLat, pntLon);

		// origin and destination are the same
		if (getDistance(pathLat1, pathLon1, pathLat2, pathLon2) < epsilon) {
			// The nearest path point is written only when the caller supplies an array of at least
			// two slots. Otherwise it is dropped.
			if (destPntOnPath != null && destPntOnPath.length >= 2) {
				destPntOnPath[0] = pathLat1;
				destPntOnPath[1] = pathLon1;
			}
			// The result is the distance from the start of the final tiny segment. It is not a
			// perpendicular distance to the full path.
			return dist1;
		}

		// The midpoint comes from interpolate() with the default epsilon, not the one passed in.
		double[] latLon = interpolate(pathLat1, pathLon1, pathLat2, pathLon2,
				.5);

		// distance from the end of line segment to the point
		double dist2 = getDistance(pathLat2, pathLon2, pntLat, pntLon);

		// recursively search in segment with minimum distance
		if (dist1 <= dist2) {
			// This is a bisection toward whichever endpoint is nearer, and ties go to the first
			// half. Each level halves the segment until it is under epsilon, so 1000 km at 1E-04
			// km takes about 24 levels. Each level also runs a full interpolate().
			return shortestDistancePathPoint(pathLat1, pathLon1, latLon[0],
					latLon[1], pntLat, pntLon, epsilon, destPntOnPath);
		}
		return shortestDistancePathPoint(latLon[0], latLon[1], pathLat2,
				pathLon2, pntLat, pntLon, epsilon, destPntOnPath);
	}
}
