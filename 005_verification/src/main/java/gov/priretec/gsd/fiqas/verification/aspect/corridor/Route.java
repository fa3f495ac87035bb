/*
 * Holds one flight's route as an ordered list of fix names between a departure and an arrival
 * airport, and measures that route. Each setFna variant fills fnaNames and then runs cleanUp, so
 * the list is deduplicated, runs from departure to arrival and starts and ends with the airport
 * names. Distance and filtering methods look each name up in a caller-supplied map of Fna objects
 * and skip names the map lacks. A decoded form (Decoded) may be attached, and getEnrouteDistance
 * caches its path length in enrouteDist. Segment is a static helper that pairs two fixes with the
 * airway names and distances linking them.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import gov.priretec.gsd.fiqas.cartography.GreatCircle;
import gov.priretec.gsd.fiqas.util.time.DateTimeFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class Route {
	/**
	 * Decoded result for a route: departure and arrival procedure names with their enroute bounds,
	 * optional segments and the expanded fix path; the bounds default to the full int range.
	 */
	public class Decoded {
		public String dpName, starName;
		public int strEnroute = Integer.MIN_VALUE;
		public int endEnroute = Integer.MAX_VALUE;
		public List<Segment> segs = null;
		public List<Fna> expandedPath = null;
		private boolean topPicks = false;

		public Decoded() {
		}

		/**
		 * Stores the flag and returns the stored value, so the result always equals the argument.
		 */
		public boolean setTopPicks(boolean useCorridor) {
			return topPicks = useCorridor;
		}

		public boolean hasTopPicks() {
			return topPicks;
		}

		public Decoded(String dpName, String starName, int strEnroute,
				int endEnroute, List<Fna> extendedPath) {
			this.dpName = dpName;
			this.starName = starName;
			this.strEnroute = strEnroute;
			this.endEnroute = endEnroute;
			this.expandedPath = extendedPath;
		}

		/**
		 * One header line with both names and their bounds, then one tab-indented line per fix of
		 * the expanded path when it is set.
		 */
		public String toString() {
			String string = String.format("Decoded\n\t%s(%d), %s(%d)\n",
					dpName, strEnroute, starName, endEnroute);

			if (expandedPath != null) {
				for (Fna fna : expandedPath) {
					string += String.format("\t\t%s\n", fna);
				}
			}

			return string;
		}
	}

	/**
	 * Shared by every Route: trimUnknownFna adds each name it drops, so the set grows across all
	 * routes and is never cleared here.
	 */
	static Set<String> unknown = new HashSet<>();
	final int flightId;
	public final String dArpt, aArpt;
	public final DateTime strDt, endDt;
	public List<String> fnaNames;
	/**
	 * NaN marks the enroute distance as not yet computed; getEnrouteDistance fills it once and
	 * reuses it afterwards.
	 */
	public double enrouteDist = Double.NaN;
	public Decoded decoded;

	/**
	 * Stays NaN until getAssignedEnrouteDistance turns it into 0, unless a caller assigns it
	 * directly.
	 */
	public double assignedDist = Double.NaN;

	public Route(int flightId, String dArpt, String aArpt, DateTime strDt,
			DateTime endDt) {
		this.flightId = flightId;

		// Three-letter airport codes get a one-letter prefix: "YAB" becomes "CYAB" and "ABC"
		// becomes "KABC"; any other length, or null, is kept unchanged.
		if (dArpt != null && dArpt.length() == 3) {
			if (dArpt.startsWith("Y")) {
				this.dArpt = "C" + dArpt;
			} else {
				this.dArpt = "K" + dArpt;
			}
		} else {
			this.dArpt = dArpt;
		}

		if (aArpt != null && aArpt.length() == 3) {
			if (aArpt.startsWith("Y")) {
				this.aArpt = "C" + aArpt;
			} else {
				this.aArpt = "K" + aArpt;
			}
		} else {
			this.aArpt = aArpt;
		}

		this.strDt = strDt == null ? null : strDt.plus(0);
		// With no end time, the end defaults to one hour after the start; both stay null when the
		// start is null.
		if (endDt != null) {
			this.endDt = endDt.plus(0);
		} else {
			this.endDt = strDt == null ? null : strDt.plusHours(1);
		}
	}

	public Route(Route route, Collection<String> fixes) {
		this(route.flightId, route.dArpt, route.aArpt, route.strDt, route.endDt,
				fixes);
	}

	public Route(int flightId, String dArpt, String aArpt, String strDtString,
			String endDtString, Collection<String> fixes) {
		this(flightId, dArpt, aArpt, DateTimeFactory.newInstance(strDtString),
				DateTimeFactory.newInstance(endDtString), fixes);
	}

	public Route(int flightId, String dArpt, String aArpt, DateTime strDt,
			DateTime endDt, Collection<String> fixes) {
		this(flightId, dArpt, aArpt, strDt, endDt);
		setFna(fixes);
	}

	public Route(int flightId, String dArpt, String aArpt, DateTime strDt,
			DateTime endDt, Iterable<String> fixes) {
		this(flightId, dArpt, aArpt, strDt, endDt);
		setFna(fixes);
	}

	public Route(int flightId, String dArpt, String aArpt, DateTime strDt,
			DateTime endDt, String[] fixes) {
		this(flightId, dArpt, aArpt, strDt, endDt);
		setFna(fixes);
	}

	/**
	 * Precondition: fnaNames holds at least one name, since get(0) is read after deduplication,
	 * and both airports are non-null, or a RuntimeException is thrown.
	 */
	private void cleanUp() {
		// remove consecutive repeats
		int l = fnaNames.size();
		// Removing at ii and stepping both indices back re-checks the same pair, so longer runs
		// collapse too: [A, A, B] drops index 1, then compares A with B and stops, giving [A, B].
		for (int i = 0, ii = 1; ii < l; ++i, ++ii) {
			if (fnaNames.get(i).equals(fnaNames.get(ii))) {
				fnaNames.remove(ii);
				--i;
				--ii;
				--l;
			}
		}

		if (aArpt == null) {
			throw new RuntimeException("aArpt is null: " + toString());
		}

		if (dArpt == null) {
			throw new RuntimeException("dArpt is null: " + toString());
		}

		// reverse if the fixes run from arrival to departure
		if ((aArpt.contains(fnaNames.get(0))
				|| (dArpt.contains(fnaNames.get(l - 1)))) && !dArpt.equals(aArpt)) {
			Collections.reverse(fnaNames);
		}

		// A K or C prefixed code is compared and inserted without its first letter, matching fixes
		// listed as "ABC" rather than "KABC"; the airport name goes in only if it is not already
		// first.
		if (dArpt.startsWith("K") || dArpt.startsWith("C")) {
			if (!fnaNames.get(0).equals(dArpt.substring(1))) {
				fnaNames.add(0, dArpt.substring(1));
			}
		} else if (!fnaNames.get(0).equals(dArpt)) {
			fnaNames.add(0, dArpt);
		}

		// Read after the departure insert, so it indexes the real last element of the possibly
		// longer list.
		final int last = fnaNames.size() - 1;
		if (aArpt.startsWith("K") || aArpt.startsWith("C")) {
			if (!fnaNames.get(last).equals(aArpt.substring(1))) {
				fnaNames.add(aArpt.substring(1));
			}
		} else if (!fnaNames.get(last).equals(aArpt)) {
			fnaNames.add(aArpt);
		}
	}

	public boolean setFna(Collection<String> fixes) {
		fnaNames = new ArrayList<>(fixes.size());
		fnaNames.addAll(fixes);

		cleanUp();

		return true;
	}

	public boolean setFna(Iterable<String> fixes) {
		fnaNames = new ArrayList<>();
		for (String f : fixes) {
			fnaNames.add(f);
		}

		cleanUp();

		return true;
	}

	/**
	 * Each element is trimmed, unlike the collection and iterable forms, which copy names as
	 * given.
	 */
	public boolean setFna(String[] fixes) {
		fnaNames = new ArrayList<>(fixes.length);
		for (String f : fixes) {
			fnaNames.add(f.trim());
		}

		cleanUp();

		return true;
	}

	/**
	 * Removes waypoints that are spurious: a waypoint that repeats the one two
	 * steps back, or a middle waypoint that forms an angle sharper than
	 * PI / 4 with its known neighbours.
	 * 
	 * return true if at least one waypoint was removed
	 */
	public boolean removeSperiousFna(HashMap<String, Fna> fnaMap) {
		// Middle points whose turn angle falls below 45 degrees are dropped.
		double minAngle = Math.PI / 4.0;
		boolean atLeastOne = false;

		// we need at least three points to get a valid angle
		if (fnaNames.size() <= 2) {
			return false;
		}

		// search for three valid points
		Fna fna1 = null, fna2 = null, fna3 = null;
		// Names missing from fnaMap are stepped over and left in the list; only known fixes form
		// the triples.
		int i = 0;
		while (i < fnaNames.size()) {
			if ((fna1 = fnaMap.get(fnaNames.get(i))) != null) {
				break;
			}
			++i;
		}

		++i;
		while (i < fnaNames.size()) {
			if ((fna2 = fnaMap.get(fnaNames.get(i))) != null) {
				break;
			}
			++i;
		}
		if (fna2 == null) {
			// fewer than two known fixes
			return false;
		}
		int i2 = i;

		++i;
		while (i < fnaNames.size()) {
			fna3 = fnaMap.get(fnaNames.get(i));
			if (fna3 != null) {

				// Compares object identity: an A, B, A pattern where both A lookups return the
				// same Fna removes the later A, and i is decremented so the next name, which has
				// shifted into that slot, is checked.
				if (fna1 == fna3) {
					fnaNames.remove(i--);
					atLeastOne = true;
				}

				else {

					// extract the three points and get the distances
					double[] c1 = fna1.getLatLon(), c3 = fna3.getLatLon();

					double a = GreatCircle.getDistance(c3, c1);
					// Distinct fixes at the same position: the middle point is dropped and the
					// third becomes the new middle; its index is one lower after the removal, so
					// i2 = --i tracks it.
					if (a == 0) {
						fnaNames.remove(i2);
						fna2 = fna3;
						i2 = --i;
						atLeastOne = true;
					}

					else {

						// the other two sides require passing through the
						// middle point
						double b, c, q, angle;
						double[] c2 = fna2.getLatLon();

						b = GreatCircle.getDistance(c1, c2);
						c = GreatCircle.getDistance(c2, c3);

						// get the angle for the triangle
						q = (b * b + c * c - a * a);
						// Law of cosines gives the angle at the middle fix: for a straight line a
						// = b + c, so q = -2bc, the cosine is -1 and the angle is PI, kept; a near
						// out-and-back has a small a, cosine near 1 and angle near 0, removed. If
						// b or c is zero the ratio is NaN or infinite, acos returns NaN, the
						// comparison is false and the point is kept.
						angle = Math.acos(q / (2.0 * b * c));

						if (angle < minAngle) {
							fnaNames.remove(i2);
							fna2 = fna3;
							i2 = --i;
							atLeastOne = true;
						}

						else {
							// Triple accepted: the window slides forward one known fix.
							fna1 = fna2;
							fna2 = fna3;
							i2 = i;
						}
					}
				}
			}

			++i;
		}

		return atLeastOne;
	}

	public void setDecoded(Decoded decoded) {
		this.decoded = decoded;
	}

	public Decoded getDecoded() {
		return decoded;
	}

	public int getFlightId() {
		return flightId;
	}

	/**
	 * Sums great-circle legs between consecutive known fixes, bridging unknown names. Returns NaN
	 * when no name is known and 0 when only one is.
	 */
	public double getTotalDistance(HashMap<String, Fna> fnaMap) {
		int i = 0;
		Fna fna1 = null;

		while ((i < fnaNames.size())
				&& ((fna1 = fnaMap.get(fnaNames.get(i))) == null)) {
			++i;
		}

		if (fna1 == null) {
			return Double.NaN;
		}

		++i;

		double dist = 0;
		while (i < fnaNames.size()) {
			Fna fna2 = fnaMap.get(fnaNames.get(i++));
			if (fna2 != null) {
				dist += GreatCircle.getDistance(fna1.getLatLon(),
						fna2.getLatLon());
				fna1 = fna2;
			}
		}

		return dist;
	}

	/**
	 * Straight distance between the first and last names only; NaN if either is missing from the
	 * map. Requires a non-empty list.
	 */
	public double getGreatCircleDistance(HashMap<String, Fna> fnaMap) {
		final Fna fna1 = fnaMap.get(fnaNames.get(0));
		if (fna1 == null) {
			return Double.NaN;
		}

		final Fna fna2 = fnaMap.get(fnaNames.get(fnaNames.size() - 1));
		if (fna2 == null) {
			return Double.NaN;
		}

		return GreatCircle.getDistance(fna1.getLatLon(), fna2.getLatLon());
	}

	public double getAssignedRatio() {
		final double aed = getAssignedEnrouteDistance();
		final double ed = getEnrouteDistance();

		// Equal values, including both 0 when nothing was assigned or decoded, give 1.0 rather
		// than 0/0.
		if (aed == ed) {
			return 1.0;
		} else {
			return aed / ed;
		}
	}

	/**
	 * Computed at most once: while enrouteDist is not NaN, later changes to decoded are not seen.
	 * With no decoded path the cached value becomes 0; a non-null but empty expandedPath makes
	 * get(0) throw.
	 */
	public double getEnrouteDistance() {
		int i = 1;

		if (Double.isNaN(enrouteDist)) {
			enrouteDist = 0;
			if ((decoded != null) && (decoded.expandedPath != null)) {
				final List<Fna> fnaList = decoded.expandedPath;
				double[] fna1 = fnaList.get(0).getLatLon();

				while (i < fnaList.size()) {
					final double[] fna2 = fnaList.get(i++).getLatLon();
					enrouteDist += GreatCircle.getDistance(fna1, fna2);
					fna1 = fna2;
				}
			}
		}

		return enrouteDist;
	}

	public double getAssignedEnrouteDistance() {
		if (Double.isNaN(assignedDist)) {
			assignedDist = 0;
		}

		return assignedDist;
	}

	public int getNumFna() {
		return fnaNames.size();
	}

	/**
	 * Names in neither set are dropped and recorded in the shared unknown set.
	 */
	public void trimUnknownFna(Set<String> knownFnaNames,
			Set<String> knownAwyNames) {
		for (int i = 0; i < fnaNames.size(); ++i) {
			String name = fnaNames.get(i);
			if (knownFnaNames.contains(name) || knownAwyNames.contains(name)) {
				// ok
			} else {
				fnaNames.remove(i--);
				unknown.add(name);
			}
		}

		// Dropping names can leave repeats side by side, so these are collapsed again: [A, X, A]
		// with X unknown becomes [A, A], then [A].
		if (fnaNames.size() > 1) {
			String name1 = fnaNames.get(0);
			for (int i = 1; i < fnaNames.size(); i++) {
				String name2 = fnaNames.get(i);
				if (name1.equals(name2)) {
					fnaNames.remove(i--);
				} else {
					name1 = name2;
				}
			}
		}
	}

	public boolean isSubsetOf(Route other) {
		return isSubsetOf(other.fnaNames);
	}

	/**
	 * True when every fix of this route appears in the list with non-decreasing positions. indexOf
	 * returns the first match, so with [A, B, C], this [A, C] gives 0 then 2, true, while [C, A]
	 * gives 2 then 0, false.
	 */
	public boolean isSubsetOf(List<String> fnaNames) {
		int idx = -1;

		for (String fix : this.fnaNames) {
			int i = fnaNames.indexOf(fix);
			if ((i == -1) || (i < idx)) {
				return false;
			} else {
				idx = i;
			}
		}

		return true;
	}

	/**
	 * Equality and hash use only the airports and fix list; flightId, times and decoded data are
	 * ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if ((obj == null) || (obj.getClass() != this.getClass()))
			return false;
		// object must be a Route at this point
		Route route = (Route) obj;
		return route.dArpt.equals(dArpt) && route.aArpt.equals(aArpt)
				&& route.fnaNames.equals(fnaNames);
	}

	@Override
	public int hashCode() {
		int hash = 0;
		hash += dArpt.hashCode();
		hash += aArpt.hashCode() * 10;
		// Weights the three hashes by 1, 10 and 100; int overflow wraps silently.
		hash += fnaNames.hashCode() * 100;
		return hash;
	}

	@Override
	public String toString() {
		String string = dArpt + "->" + aArpt;
		if (fnaNames != null && (fnaNames.size() > 0)) {
			string += (": " + fnaNames.get(0));
			for (int i = 1; i < fnaNames.size(); ++i) {
				string += (", " + fnaNames.get(i));
			}
		}

		return string;
	}

	public void printDecoded() {
		System.out.println(toString());
		printDecoded(fnaNames, decoded);
	}

	public static void printDecoded(List<String> fnaNames, Decoded decoded) {
		if (decoded == null) {
			System.out.println("NOT DECODED");
		} else {
			System.out.println(decoded.dpName);
			System.out.println(decoded.starName);
		}
	}

	/**
	 * A leg between two fixes with its airway candidates: an explicit airway name, and implicit
	 * and derived maps from airway name to distance, plus an optional top pick.
	 */
	public static class Segment {
		public static String getName(Fna fna1, Fna fna2) {
			return getName(fna1.getIdentifier(), fna2.getIdentifier());
		}

		/**
		 * Segment names have the form "A->B"; getFnaNames splits on the same arrow, so fix names
		 * must not contain "->".
		 */
		public static String getName(String fna1Name, String fna2Name) {
			return fna1Name + "->" + fna2Name;
		}

		public static String[] getFnaNames(String segName) {
			return segName.split("->");
		}

		public static Fna[] getFnasFromName(String segName,
				HashMap<String, Fna> fnaMap) {
			String[] fnaNames = getFnaNames(segName);
			// A name absent from fnaMap gives a null entry in the returned array.
			return new Fna[] { fnaMap.get(fnaNames[0]), fnaMap.get(fnaNames[1]) };
		}

		/**
		 * @param segName
		 *            - A->B
		 * @param implicit
		 *            - ABC:432.3, BDF:234.09
		 * @param derived
		 *            - same form as implicit
		 */
		public static Segment getSegmentFromStringRep(String segName,
				String explicit, String implicit, String derived,
				HashMap<String, Fna> fnaMap) {

			HashMap<String, Double> implicitAirways = null;
			HashMap<String, Double> derivedAirways = null;

			if (implicit != null) {
				implicitAirways = new HashMap<>();
				// Each comma-separated pair is trimmed and split on ":"; a pair with no colon
				// throws ArrayIndexOutOfBoundsException and a non-numeric value throws
				// NumberFormatException.
				final String[] pairs = implicit.split("[,]");
				for (String pair : pairs) {
					final String[] kv = pair.trim().split(":");
					implicitAirways.put(kv[0], Double.parseDouble(kv[1]));
				}
			}

			if (derived != null) {
				derivedAirways = new HashMap<>();
				final String[] pairs = derived.split("[,]");
				for (String pair : pairs) {
					final String[] kv = pair.trim().split(":");
					derivedAirways.put(kv[0], Double.parseDouble(kv[1]));
				}
			}

			return new Segment(segName, fnaMap, explicit, implicitAirways,
					derivedAirways);
		}

		Fna fna1, fna2;

		public String explicitAirway = null;
		public HashMap<String, Double> implicitAirways = null;
		public HashMap<String, Double> derivedAirways = null;

		private String topPick = null;
		public double tpDist = Double.NaN;

		public Segment(Fna fna1, Fna fna2) {
			this.fna1 = fna1;
			this.fna2 = fna2;
		}

		public Segment(Fna fna1, Fna fna2, String airwayName) {
			this(fna1, fna2);
			explicitAirway = airwayName;
		}

		public Segment(Fna fna1, Fna fna2,
				HashMap<String, Double> implicitAirways) {
			this(fna1, fna2, null, implicitAirways, null);
		}

		public Segment(Fna fna1, Fna fna2,
				HashMap<String, Double> implicitAirways,
				HashMap<String, Double> derivedAirways) {
			this(fna1, fna2, null, implicitAirways, derivedAirways);
		}

		public Segment(String segName, HashMap<String, Fna> fnaMap,
				String explicitAirway, HashMap<String, Double> implicitAirways) {
			this(getFnasFromName(segName, fnaMap), explicitAirway,
					implicitAirways, null);
		}

		public Segment(String segName, HashMap<String, Fna> fnaMap,
				String explicitAirway,
				HashMap<String, Double> implicitAirways,
				HashMap<String, Double> derivedAirways) {
			this(getFnasFromName(segName, fnaMap), explicitAirway,
					implicitAirways, derivedAirways);
		}

		public Segment(Fna[] fnas, String explicitAirway,
				HashMap<String, Double> implicitAirways) {
			this(fnas[0], fnas[1], explicitAirway, implicitAirways, null);
		}

		public Segment(Fna[] fnas, String explicitAirway,
				HashMap<String, Double> implicitAirways,
				HashMap<String, Double> derivedAirways) {
			this(fnas[0], fnas[1], explicitAirway, implicitAirways,
					derivedAirways);
		}

		public Segment(Fna fna1, Fna fna2, String explicitAirway,
				HashMap<String, Double> implicitAirways) {
			this(fna1, fna2, explicitAirway, implicitAirways, null);
		}

		public Segment(Fna fna1, Fna fna2, String explicitAirway,
				HashMap<String, Double> implicitAirways,
				HashMap<String, Double> derivedAirways) {
			this.fna1 = fna1;
			this.fna2 = fna2;
			this.explicitAirway = explicitAirway;

			// Maps are copied into new HashMaps, so later changes to the caller's map do not reach
			// this segment; null maps stay null.
			if (implicitAirways != null) {
				this.implicitAirways = new HashMap<>(implicitAirways);
			}

			if (derivedAirways != null) {
				this.derivedAirways = new HashMap<>(derivedAirways);
			}
		}

		public Segment(Fna fna1, Fna fna2, String explicitAirway,
				HashMap<String, Double> implicitAirways,
				HashMap<String, Double> derivedAirways, String topPick,
				double tpDist) {
			this(fna1, fna2, explicitAirway, implicitAirways, derivedAirways);
			setTopPick(topPick, tpDist);
		}

		/**
		 * Unlike getCopy, this copy drops the top pick and its distance.
		 */
		public Segment(Segment segment) {
			this(segment.fna1, segment.fna2, segment.explicitAirway,
					segment.implicitAirways, segment.derivedAirways, null,
					Double.NaN);
		}

		/**
		 * Only null means no top pick; an empty string counts as one and toString shows it as
		 * "Empty".
		 */
		public boolean hasTopPick() {
			return topPick != null;
		}

		public void setTopPick(String topPick, double tpDist) {
			this.topPick = topPick;
			this.tpDist = tpDist;
		}

		public String getTopPick() {
			return topPick;
		}

		public Segment getCopy() {
			return new Segment(fna1, fna2, explicitAirway, implicitAirways,
					derivedAirways, topPick, tpDist);
		}

		public double getLength() {
			return GreatCircle.getDistance(fna1.getLatLon(), fna2.getLatLon());
		}

		public String getName() {
			return getName(fna1, fna2);
		}

		public boolean hasNoAirway() {
			return (explicitAirway == null) && (implicitAirways == null)
					&& (derivedAirways == null);
		}

		@Override
		public String toString() {
			String str = getName() + ", Explicit: ";

			if (explicitAirway != null) {
				str += explicitAirway;
			}

			str += " Implicit: " + getKeysOrderedByValues(implicitAirways);
			str += " Derived: " + getKeysOrderedByValues(derivedAirways);

			if (hasTopPick()) {
				str += "    Top pick: ";
				if (topPick.isEmpty()) {
					str += "Empty";
				} else {
					str += topPick;
				}
			}

			return str;
		}

		/**
		 * Builds "key:value" pairs with two decimals, led by a key holding the smallest value
		 * (keys without a dash are tried before dashed ones); for each sorted value it then
		 * appends the first other key found for it. A null or empty map gives "".
		 */
		public String getKeysOrderedByValues(HashMap<String, Double> airwayMap) {
			String str = "";
			if ((airwayMap != null) && (airwayMap.size() > 0)) {
				final int len = airwayMap.size();
				final Double[] derivedDists = airwayMap.values().toArray(
						new Double[len]);

				Arrays.sort(derivedDists);

				Double value = derivedDists[0];
				String firstKey = null;

				// find the key of the smallest value, preferring keys without a dash
				for (String key : getSingleKeys(airwayMap.keySet())) {
					if (airwayMap.get(key) == value) {
						firstKey = key;
						break;
					}
				}

				if (firstKey == null) {
					for (String key : getDoubleKeys(airwayMap.keySet())) {
						if (airwayMap.get(key) == value) {
							firstKey = key;
							break;
						}
					}
				}

				str += String.format("%s:%.2f", firstKey, airwayMap.get(firstKey));

				for (int i = 0; i < len; ++i) {
					value = derivedDists[i];
					for (String key : airwayMap.keySet()) {
						if (((firstKey == null) || !firstKey.equals(key))
								&& (airwayMap.get(key) == value)) {
							str += (String.format(", %s:%.2f", key,
									airwayMap.get(key)));
							break;
						}
					}
				}

				return str;
			}

			return str;
		}

		private List<String> getSingleKeys(Set<String> keySet) {
			List<String> list = new ArrayList<String>();

			for (String k : keySet) {
				if (!k.contains("-")) {
					list.add(k);
				}
			}

			return list;
		}

		private List<String> getDoubleKeys(Set<String> keySet) {
			List<String> list = new ArrayList<String>();

			for (String k : keySet) {
				if (k.contains("-")) {
					list.add(k);
				}
			}

			return list;
		}
	}
}
