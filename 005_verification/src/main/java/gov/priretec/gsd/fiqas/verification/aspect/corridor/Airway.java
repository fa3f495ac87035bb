/*
 * Holds an airway as an ordered list of copied fixes. On construction it drops any fix that would
 * make a turn sharper than 90 degrees. It can cut the path into segments of a set length so
 * traffic can be counted per segment. The static helpers apply these steps to a whole map of
 * airways. Segment bounds are fractional fix indices taken from PathWalker, so a segment can start
 * or end between fixes, and Segment turns them back into vertices with interpolated end points.
 * The segment list stays null until partion runs, so segment and traffic calls must come after
 * partitioning.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import gov.priretec.gsd.fiqas.cartography.GreatCircle;
import gov.priretec.gsd.fiqas.cartography.PathWalker;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Point;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Polyline;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Shape;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Airway extends HasName {

	private String name;
	/**
	 * Owned copies of the fixes, in path order. clean and removeFna shrink it in place, and
	 * Segment reads fixes from it by index, so removing fixes after partitioning shifts what the
	 * segments point at.
	 */
	private List<Fna> fnaList;

	/***
	 * Removes from every airway the fixes that have no valid latitude or
	 * longitude.
	 * 
	 * @param airwayMap
	 *            a map of airway names to airways
	 */
	public static void removeBadFna(HashMap<String, Airway> airwayMap) {
		for (Airway awy : airwayMap.values()) {
			for (int i = 0; i < awy.size(); i++) {
				Fna fna = awy.getFna(i);
				if (Double.isNaN(fna.getLat()) || Double.isNaN(fna.getLon())) {
					// The following fixes shift down one slot, so i steps back and the fix now in
					// slot i is checked too.
					awy.removeFna(i);
					i--;
				}
			}
		}
	}

	public static void partitionAirwaysNm(HashMap<String, Airway> airwayMap, double lenInNm) {
		// nautical miles to kilometers
		partitionAirwaysKm(airwayMap, lenInNm * 1.852);
	}

	public static void partitionAirwaysKm(HashMap<String, Airway> airwayMap, double lenInKm) {
		for (Airway airway : airwayMap.values()) {
			// Each call replaces the airway's segment list, so any traffic counted before is
			// discarded.
			airway.partion(lenInKm);
		}
	}

	public static void clearTraffic(HashMap<String, Airway> airwayMap) {
		for (Airway awy : airwayMap.values()) {
			// segList is null until the airway has been partitioned, so this must follow
			// partitionAirwaysNm or partitionAirwaysKm.
			for (Segment seg : awy.segList) {
				seg.trafficOn = 0;
			}
		}
	}

	public static HashMap<String, double[][]> getLatLons(HashMap<String, Airway> airwayMap) {
		HashMap<String, double[][]> latLonMap = new HashMap<String, double[][]>();

		for (String key : airwayMap.keySet()) {
			Airway airway = airwayMap.get(key);
			// Keyed by the airway's own name rather than the map key, so two airways with the same
			// name keep only the last one put.
			latLonMap.put(airway.getName(), airway.getLatLons());
		}

		return latLonMap;
	}

	public static HashMap<String, double[][]> getSegmentLatLons(HashMap<String, Airway> airwayMap) {
		HashMap<String, double[][]> segmentLatLonMap = new HashMap<String, double[][]>();

		for (String key : airwayMap.keySet()) {
			Airway airway = airwayMap.get(key);
			// Keys are segment names, which join the airway name and the segment's position; each
			// value skips consecutive repeated points.
			for (Segment seg : airway.getSegments())
				segmentLatLonMap.put(seg.getName(), seg.getUniqueLatLons());
		}

		return segmentLatLonMap;
	}

	/**
	 * Null until partion builds it; each Segment carries the traffic count for its stretch of the
	 * path.
	 */
	private List<Segment> segList = null;
	/**
	 * Largest heading change, in degrees, allowed between consecutive legs. Field initializers run
	 * before the constructor body, so clean already sees 90.
	 */
	private double maxSharpTurn = 90.0;

	Airway(String name, List<Fna> fnaList) {
		this.name = name;
		this.fnaList = new ArrayList<Fna>(fnaList.size());
		for (Fna n : fnaList)
			this.fnaList.add(n.getCopy());
		clean();
	}

	/**
	 * Drops fixes that make a turn sharper than maxSharpTurn by comparing each new leg's azimuth
	 * with the last kept leg. When a fix is removed, the previous point and azimuth stay, so the
	 * next fix is measured from the last kept fix. The first two fixes are never removed, and
	 * lists with fewer than three fixes are left as they are.
	 */
	private void clean() {

		if (fnaList == null)
			return;

		int len = fnaList.size();
		if (len < 3)
			return;

		double[] curLatlon, prevLatlon = fnaList.get(1).getLatLon();
		double curAz, prevAz = GreatCircle.getForwardAzimuth(fnaList.get(0).getLatLon(), prevLatlon);

		for (int i = 2; i < len; i++) {

			curLatlon = fnaList.get(i).getLatLon();
			curAz = GreatCircle.getForwardAzimuth(prevLatlon, curLatlon);

			// IEEEremainder folds the difference into -180..180, so wraparound is handled. prevAz
			// 350 and curAz 10 give -20, so the fix is kept. prevAz 0 and curAz 135 give 135,
			// which is over 90, so the fix is removed.
			if (Math.abs(Math.IEEEremainder(prevAz - curAz, 360)) > maxSharpTurn) {
				fnaList.remove(i);
				i--;
				len--;
			} else {
				prevAz = curAz;
				prevLatlon = curLatlon;
			}
		}
	}

	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return name;
	}

	public int getNumFna() {
		return fnaList.size();
	}

	public String getFnaIdent(int idx) {
		return fnaList.get(idx).getIdentifier();
	}

	public List<Fna> getFnaList() {
		return fnaList;
	}

	public Fna getFna(int idx) {
		return fnaList.get(idx);
	}

	/**
	 * Linear search by identifier; returns the first match, or null if none matches.
	 */
	public Fna getFna(String name) {
		for (Fna n : fnaList)
			if (n.getIdentifier().equals(name))
				return n;
		return null;
	}

	public Fna removeFna(int idx) {
		return fnaList.remove(idx);
	}

	public boolean contains(Fna fna) {
		return fnaList.contains(fna);
	}

	public int getNumSegments() {
		return segList.size();
	}

	public Segment getSegment(int idx) {
		return segList.get(idx);
	}

	public List<Segment> getSegments() {
		return segList;
	}

	public double[] getLats() {
		int len = size();
		double[] lats = new double[len];
		for (int i = 0; i < len; i++)
			lats[i] = fnaList.get(i).getLat();
		return lats;
	}

	public double[] getLons() {
		int len = size();
		double[] lons = new double[len];
		for (int i = 0; i < len; i++)
			lons[i] = fnaList.get(i).getLon();
		return lons;
	}

	public double[][] getLatLons() {
		int len = size();
		double[][] latLons = new double[len][2];
		for (int i = 0; i < len; i++) {
			Fna fna = fnaList.get(i);
			latLons[i][0] = fna.getLat();
			latLons[i][1] = fna.getLon();
		}
		return latLons;
	}

	/**
	 * Like getLatLons but skips a point equal to the one before it. The infinite starting values
	 * make sure the first point is always added.
	 */
	public double[][] getUniqueLatLons() {
		int len = size();

		double prevLat = Double.NEGATIVE_INFINITY, lat;
		double prevLon = Double.POSITIVE_INFINITY, lon;
		List<double[]> latLons = new ArrayList<double[]>();

		for (int i = 0; i < len; i++) {

			Fna fna = fnaList.get(i);

			lat = fna.getLat();
			lon = fna.getLon();

			if (lat != prevLat || lon != prevLon)
				latLons.add(new double[] { lat, lon });

			prevLat = lat;
			prevLon = lon;
		}

		return latLons.toArray(new double[latLons.size()][]);
	}

	public int size() {
		return fnaList.size();
	}

	/**
	 * Sums great-circle distances between consecutive fixes, with i trailing ii by one; gives 0
	 * for fewer than two fixes.
	 */
	public double getPathLength() {
		double[] lats = getLats(), lons = getLons();
		double dist = 0;
		int i = 0;
		for (int ii = 1; ii < lats.length; ii++) {
			dist += GreatCircle.getDistance(lats[i], lons[i], lats[ii], lons[ii]);
			i++;
		}
		return dist;
	}

	/**
	 * Finds where this airway meets airway2. It first looks up the first common identifier as
	 * airway2's own fix. Failing that, it intersects the two lat/lon polylines.
	 */
	public Fna findIntersection(Airway airway2) {
		List<Fna> fnaList1 = getFnaList();
		List<Fna> fnaList2 = airway2.getFnaList();

		List<String> intersection = getInCommon(fnaList1, fnaList2);
		if (intersection != null)
			return airway2.getFna(intersection.get(0));

		Polyline poly1 = new Polyline(getLatLons(), true);
		Polyline poly2 = new Polyline(airway2.getLatLons(), true);

		Shape[] shps = poly1.intersections(poly2);

		// A single crossing point is needed; no crossing or several crossings give null.
		if (shps == null || shps.length != 1)
			return null;

		Point pnt = (Point) shps[0];

		// The new fix is named from both airway names joined by X. The point's x and y serve as
		// lat and lon, matching the order the polylines were built in.
		return new Fna(getName() + "X" + airway2.getName(), pnt.x, pnt.y);
	}

	/**
	 * Rebuilds segList by walking the path in steps of lenInKm. Each step ends at a fractional fix
	 * index and position, which becomes the start of the next segment. Once walk returns null, the
	 * rest of the path up to the last fix forms the final segment, so a path shorter than one step
	 * gets the single segment 0..last.
	 */
	public void partion(double lenInKm) {

		segList = new ArrayList<Segment>();

		PathWalker pw = new PathWalker(getLats(), getLons());

		double strIdx = 0, endIdx;
		double[] strLatLon = pw.getCurrentLatLon(), endLatLon;

		Segment seg;

		// walk towards end of path
		while (pw.walk(lenInKm) != null) {

			endIdx = pw.getCurrentIdx();

			endLatLon = pw.getCurrentLatLon();

			seg = new Segment(strIdx, endIdx, strLatLon, endLatLon);

			segList.add(seg);

			strIdx = endIdx;
			strLatLon = endLatLon;
		}

		// add remainder of path
		int lastIdx = fnaList.size() - 1;
		segList.add(new Segment(strIdx, lastIdx, strLatLon, fnaList.get(lastIdx).getLatLon()));
	}

	/**
	 * @param idxs
	 *            array containing start and end fix index
	 */
	public void addTraffic(double[] idxs) {
		addTraffic(idxs[0], idxs[1]);
	}

	/**
	 * @param strIdx
	 *            start fix index
	 * @param endIdx
	 *            end fix index
	 */
	public void addTraffic(double strIdx, double endIdx) {

		// Puts the indices in order so a run given in either direction counts the same segments.
		double tmp;
		if (strIdx > endIdx) {
			tmp = strIdx;
			strIdx = endIdx;
			endIdx = tmp;
		}

		// Scans segments in order. The segment holding strIdx (start inclusive, end exclusive)
		// starts the count, later segments count while it is on, and the first segment starting
		// after endIdx switches it off. Example: with segments [0,1.5), [1.5,3), [3,4], a run from
		// 1 to 2 counts the first two.
		boolean onSeg = false;
		for (Segment seg : segList) {
			if (strIdx >= seg.strIdx && strIdx < seg.endIdx) {
				onSeg = true;
				seg.trafficOn++;
			} else if (endIdx < seg.strIdx) {
				onSeg = false;
				continue;
			} else if (onSeg) {
				seg.trafficOn++;
			}
		}
	}

	@Override
	public String toString() {

		String string = name + " fna(" + size() + "), seg(" + (segList == null ? 0 : segList.size()) + "): " + getFnaIdent(0);
		for (int i = 1; i < size(); i++)
			string += ", " + getFnaIdent(i);
		return string;
	}

	/**
	 * A stretch of the airway between two fractional fix indices, with its end coordinates and a
	 * traffic counter. As an inner class it reads the fixes in between from the outer fnaList.
	 */
	public class Segment {

		private int trafficOn;

		final double strIdx, endIdx;
		final double strLat, endLat;
		final double strLon, endLon;

		final int length;

		public Segment(double strIdx, double endIdx, double[] strLatLon, double[] endLatLon) {
			this(strIdx, endIdx, strLatLon[0], strLatLon[1], endLatLon[0], endLatLon[1]);
		}

		public Segment(double strIdx, double endIdx, double strLat, double strLon, double endLat, double endLon) {

			trafficOn = 0;

			this.strIdx = strIdx;
			this.endIdx = endIdx;

			this.strLat = strLat;
			this.endLat = endLat;

			this.strLon = strLon;
			this.endLon = endLon;

			// Vertex count covers both end positions and the whole fixes between them. Example:
			// strIdx 1.4 and endIdx 3.7 give 4 - 1 + 1 = 4, namely the start point, fix 2, fix 3
			// and the end point.
			length = (int) (Math.ceil(endIdx) - Math.floor(strIdx)) + 1;
		}

		public String getName() {
			// The name follows the segment's current position in the outer segList.
			return Airway.this.name + "-" + Airway.this.segList.indexOf(this);
		}

		public int getTrafficCount() {
			return trafficOn;
		}

		public int getNumVertices() {
			return length;
		}

		/**
		 * Maps a vertex index to a latitude, with negative indices counting from the end. When
		 * strIdx is fractional, slot 0 is strLat and later slots shift onto whole fixes from
		 * ceil(strIdx). Past endIdx, a fractional end gives endLat. Tracing 1.4..3.7: idx 1 gives
		 * fix 2, and idx 3 gives i=4 > 3.7, so endLat. Out of range gives NaN.
		 */
		public double getLat(int idx) {

			if (idx < 0)
				idx += length;

			if (idx < 0 || idx >= length) {
				return Double.NaN;
			}

			int i = idx;

			if ((int) strIdx != strIdx) {
				if (i == 0)
					return strLat;
				i--;
			}

			i += (int) Math.ceil(strIdx);
			if (i <= endIdx)
				return fnaList.get(i).getLat();

			else if ((int) endIdx != endIdx)
				return endLat;

			else
				return Double.NaN;
		}

		/**
		 * Same index mapping as getLat, returning longitudes.
		 */
		public double getLon(int idx) {

			if (idx < 0)
				idx += length;

			if (idx < 0 || idx >= length) {
				return Double.NaN;
			}

			int i = idx;

			if ((int) strIdx != strIdx) {
				if (i == 0)
					return strLon;
				i--;
			}

			i += (int) Math.ceil(strIdx);
			if (i <= endIdx)
				return fnaList.get(i).getLon();

			else if ((int) endIdx != endIdx)
				return endLon;

			else
				return Double.NaN;
		}

		public double[][] getLatLons() {
			int len = getNumVertices();
			double[][] latLons = new double[len][2];
			for (int i = 0; i < len; i++) {
				latLons[i][0] = getLat(i);
				latLons[i][1] = getLon(i);
			}
			return latLons;
		}

		public double[][] getUniqueLatLons() {
			int len = getNumVertices();

			double prevLat = Double.NEGATIVE_INFINITY, lat;
			double prevLon = Double.POSITIVE_INFINITY, lon;
			List<double[]> latLons = new ArrayList<double[]>();

			for (int i = 0; i < len; i++) {

				lat = getLat(i);
				lon = getLon(i);

				if (lat != prevLat || lon != prevLon)
					latLons.add(new double[] { lat, lon });

				prevLat = lat;
				prevLon = lon;
			}

			return latLons.toArray(new double[latLons.size()][]);
		}

		public double[] getLats() {
			int len = getNumVertices();
			double[] lats = new double[len];
			for (int i = 0; i < len; i++)
				lats[i] = getLat(i);
			return lats;
		}

		public double[] getLons() {
			int len = getNumVertices();
			double[] lons = new double[len];
			for (int i = 0; i < len; i++)
				lons[i] = getLon(i);
			return lons;
		}

		/**
		 * Same summing as the airway's path length, but over this segment's vertices, end points
		 * included.
		 */
		public double getPathLength() {
			double[] lats = getLats(), lons = getLons();
			double dist = 0;
			int i = 0;
			for (int ii = 1; ii < lats.length; ii++) {
				dist += GreatCircle.getDistance(lats[i], lons[i], lats[ii], lons[ii]);
				i++;
			}
			return dist;
		}

		public Iterator<Line2D> iterator() {
			return new SegmentIterator(0);
		}

		@Override
		public String toString() {
			double[][] latLons = getLatLons();
			String str = String.format("%.3f,%.3f", latLons[0][0], latLons[0][1]);
			for (int i = 1; i < latLons.length; i++)
				str += String.format("->%.3f,%.3f", latLons[i][0], latLons[i][1]);
			return str;
		}

		/**
		 * Yields each pair of consecutive vertices as a Line2D, with latitude as x and longitude
		 * as y. next returns null instead of throwing once done, and remove is not supported.
		 */
		public class SegmentIterator implements Iterator<Line2D> {

			boolean done;
			int strIdx;

			private SegmentIterator(int startIdx) {

				if (startIdx < 0)
					startIdx += length;

				if (startIdx < 0 || startIdx + 1 >= length)
					done = true;
				else
					done = false;
			}

			@Override
			public boolean hasNext() {
				return !done;
			}

			@Override
			public Line2D next() {

				if (done)
					return null;

				int idx1 = strIdx, idx2 = ++strIdx;

				// Stops once idx2 reaches the last vertex.
				if (idx2 + 1 == length)
					done = true;

				return new Line2D.Double(getLat(idx1), getLon(idx1), getLat(idx2), getLon(idx2));
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("This method has not been implemented");
			}
		}
	}
}
