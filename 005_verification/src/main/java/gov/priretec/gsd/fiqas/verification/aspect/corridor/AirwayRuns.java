/*
 * Turns a decoded flight route into timed runs along airways and stores them in a RouteDb. For
 * each route, addAssignedSegments records the airport legs of any departure or arrival procedure.
 * It then gives each route segment a time window from its share of the total length, and maps the
 * segment's end fixes to vertex indices on the matched airway. The runs are buffered in lists that
 * are cleared at the start of a route and written in one call at its end.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import gov.priretec.gsd.fiqas.cartography.Projection;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Polyline;
import gov.priretec.gsd.fiqas.util.time.DateTimeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class AirwayRuns {

	private HashMap<String, Airway> airwayMap;
	private HashMap<String, Fna> fnaMap;
	/**
	 * Projected x/y vertices per airway name, used to place fixes that are not in an airway's fix
	 * list.
	 */
	private HashMap<String, double[][]> xyMap;
	/**
	 * Projects fix lat/lon into the same plane as xyMap.
	 */
	private Projection proj;

	private RouteDb routeDb;

	public AirwayRuns(HashMap<String, Airway> airwayMap, HashMap<String, Fna> fnaMap, Projection proj,
			HashMap<String, double[][]> xyMap) {

		routeDb = new RouteDb();
		this.airwayMap = airwayMap;
		this.fnaMap = fnaMap;
		this.xyMap = xyMap;
		this.proj = proj;
	}

	public void addAssignedSegments(Route route) {

		Route.Decoded decoded = route.decoded;

		// Routes without decoded segments add nothing, not even procedure legs.
		if (decoded == null || decoded.segs == null || decoded.segs.size() == 0)
			return;

		// The second '.'-separated part of the departure procedure name is its fix. If enroute
		// flight starts after the first fix and both fixes are known, the airport-to-fix leg is
		// stored at the route's start time.
		if (decoded.dpName != null && decoded.strEnroute > 0) {
			Fna fna1 = fnaMap.get(route.dArpt);
			Fna fna2 = fnaMap.get(decoded.dpName.split("[.]")[1]);
			if (fna1 != null && fna2 != null)
				routeDb.add(route.flightId, route.strDt, route.dArpt, fna2.getName());
		}

		// The arrival side mirrors this, taking the first part of the arrival procedure name and
		// the route's end time.
		if (decoded.starName != null && decoded.endEnroute < route.getNumFna() - 1) {
			Fna fna1 = fnaMap.get(decoded.starName.split("[.]")[0]);
			Fna fna2 = fnaMap.get(route.aArpt);
			if (fna1 != null && fna2 != null)
				routeDb.add(route.flightId, route.endDt, route.aArpt, fna1.getName());
		}

		double dist = 0, totalDist = 0;
		for (Route.Segment seg : decoded.segs)
			totalDist += seg.getLength();

		// interpolate times for each segment
		long strSecs = route.strDt.getMillis() / 1000;
		// Times are split in proportion to cumulative length. With 1000 s and lengths 50 and 150
		// out of 200, the windows are start..start+250 and start+250..start+1000; fractional
		// seconds are truncated.
		long deltaSecs = route.endDt.getMillis() / 1000 - strSecs;

		DateTime dt1 = DateTimeFactory.newInstance(strSecs + (long) (deltaSecs * dist / totalDist));
		DateTime dt2;

		// Empties buffers left over from the previous route.
		initRuns();

		String awyNames[];
		String awyName, awyName1, awyName2;
		Fna fna;
		double[] vertices = null;

		for (Route.Segment seg : decoded.segs) {

			dist += seg.getLength();
			dt2 = DateTimeFactory.newInstance(strSecs + (long) (deltaSecs * dist / totalDist));

			awyName = seg.getTopPick();

			if (awyName == null || awyName.isEmpty()) {
				// no airway matched this segment
			} else if (awyName.contains("-")) {

				// A top pick "A-B" means the segment changes airway. It is split at the crossing
				// fix, with one run on A and one on B, and both runs share the segment's full time
				// window.
				awyNames = awyName.split("-");
				awyName1 = awyNames[0];
				awyName2 = awyNames[1];

				fna = airwayMap.get(awyName1).findIntersection(airwayMap.get(awyName2));
				vertices = getVerticesForSegment(seg.fna1, fna, airwayMap.get(awyName1), xyMap.get(awyName1));
				addRuns(route.flightId, awyName1, vertices, dt1, dt2);

				vertices = getVerticesForSegment(fna, seg.fna2, airwayMap.get(awyName2), xyMap.get(awyName2));
				addRuns(route.flightId, awyName2, vertices, dt1, dt2);
			} else {
				vertices = getVerticesForSegment(seg, airwayMap.get(awyName), xyMap.get(awyName));
				addRuns(route.flightId, awyName, vertices, dt1, dt2);
			}

			// dt1 advances even for unmatched segments, so times keep following distance.
			dt1 = dt2;
		}

		writeRuns();
	}

	// ============================================
	// Internal route database stuff
	// ============================================
	private List<String> awyNameList = new ArrayList<String>();
	private List<double[]> verticesList = new ArrayList<double[]>();

	private List<DateTime> strDtList = new ArrayList<DateTime>();
	private List<DateTime> endDtList = new ArrayList<DateTime>();

	private int flightId;

	private void initRuns() {
		awyNameList.clear();
		verticesList.clear();
		strDtList.clear();
		endDtList.clear();
	}

	/**
	 * Drops runs with no vertices or a negative vertex index. flightId keeps the id of the last
	 * run added, and writeRuns uses it.
	 */
	private void addRuns(int flightId, String awyName, double[] vertices, DateTime strDt, DateTime endDt) {

		if (vertices == null || vertices[0] < 0 || vertices[1] < 0)
			return;

		this.flightId = flightId;
		awyNameList.add(awyName);
		verticesList.add(vertices);
		strDtList.add(strDt);
		endDtList.add(endDt);
	}

	private void writeRuns() {
		routeDb.add(flightId, strDtList, endDtList, awyNameList, verticesList);
	}

	// ============================================
	// Some helper stuff
	// ============================================

	private double[] getVerticesForSegment(Route.Segment seg, Airway airway, double[][] xys) {
		return getVerticesForSegment(seg.fna1, seg.fna2, airway, xys);
	}

	/**
	 * Returns both fixes' positions on the airway. A fix found in the airway's list gives its list
	 * index. Otherwise the fix is projected and matched to the nearest vertex index on the
	 * airway's projected polyline.
	 */
	private double[] getVerticesForSegment(Fna fna1, Fna fna2, Airway airway, double[][] xys) {

		List<Fna> fnaList = airway.getFnaList();

		double vertex1 = fnaList.indexOf(fna1);
		double vertex2 = fnaList.indexOf(fna2);

		if (vertex1 < 0 || vertex2 < 0) {

			Polyline poly = new Polyline(xys, true);
			double[] xy;

			if (vertex1 < 0) {
				xy = proj.mapLatLon(fna1.getLatLon());
				vertex1 = poly.nearestPointVertexIndex(xy);
			}

			if (vertex2 < 0) {
				xy = proj.mapLatLon(fna2.getLatLon());
				vertex2 = poly.nearestPointVertexIndex(xy);
			}
		}

		return new double[] { vertex1, vertex2 };
	}
}
