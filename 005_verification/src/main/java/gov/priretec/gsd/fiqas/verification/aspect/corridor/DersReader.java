package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads airways from the airway files of the FAA's Digital Aeronautical Chart
 * Supplement (DACS, "DERS"): ENHIGH.DAT (high altitude airways of the
 * conterminous U.S.) and OCEANIC.DAT (oceanic routes).
 * <p>
 * Record layout read here (fixed columns, 1-based, one point of an airway per
 * line, the points of an airway in route order):
 * 
 * <pre>
 *  cols  1- 5  airway designator, left-justified      e.g. "J80  ", "Q100 ", "AR16 "
 *  cols  7-11  point (fix/navaid) identifier          e.g. "BRIGS", "DCA  "
 *  cols 13-24  latitude,  hemisphere + DD-MM-SS.ss   e.g. "N39-31-13.66"
 *  cols 26-38  longitude, hemisphere + DDD-MM-SS.ss  e.g. "W074-32-47.96"
 * </pre>
 * 
 * Lines shorter than 11 characters (blank lines, headers) are skipped. A blank
 * or unreadable latitude or longitude gives NaN; callers drop such points with
 * {@link Airway#removeBadFna(HashMap)}. The points of one designator form one
 * airway, in the order they appear; airways with fewer than two points are
 * dropped.
 */
public class DersReader {

	/**
	 * @return the designator prefixes of jet routes (J) and RNAV routes (Q).
	 */
	public static Collection<String> getJAndQIdent() {
		return Arrays.asList("J", "Q");
	}

	/**
	 * @return the designator prefixes of Atlantic routes (AR) and RNAV oceanic
	 *         routes (M).
	 */
	public static Collection<String> getAtlAndMIdent() {
		return Arrays.asList("AR", "M");
	}

	/**
	 * Reads the airways whose designator is one of the prefixes followed by a
	 * number (with prefix "J": J80, not JX1).
	 * 
	 * @param fileName
	 *            a DACS airway file.
	 * @param designators
	 *            designator prefixes, or null for every airway.
	 * @return a map of designator to airway.
	 */
	public static HashMap<String, Airway> readAirways(String fileName, Collection<String> designators) {
		LinkedHashMap<String, List<Fna>> map = new LinkedHashMap<String, List<Fna>>();
		BufferedReader in = null;
		String str;

		try {
			in = new BufferedReader(new FileReader(fileName));
			while ((str = in.readLine()) != null) {
				if (str.length() < 11) {
					continue;
				}
				String awy = column(str, 0, 5);
				if (awy.isEmpty() || !isWanted(awy, designators)) {
					continue;
				}
				String ident = column(str, 6, 11);
				double lat = parseAngle(column(str, 12, 24));
				double lon = parseAngle(column(str, 25, 38));

				List<Fna> list = map.get(awy);
				if (list == null) {
					list = new ArrayList<Fna>();
					map.put(awy, list);
				}
				list.add(new Fna(ident, lat, lon));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		HashMap<String, Airway> ans = new HashMap<String, Airway>(map.size(), 1);
		for (String key : map.keySet()) {
			List<Fna> list = map.get(key);
			if (list.size() > 1) {
				ans.put(key, new Airway(key, list));
			}
		}
		return ans;
	}

	private static boolean isWanted(String awy, Collection<String> designators) {
		if (designators == null) {
			return true;
		}
		for (String prefix : designators) {
			int len = prefix.length();
			if (awy.length() > len && awy.startsWith(prefix) && Character.isDigit(awy.charAt(len))) {
				return true;
			}
		}
		return false;
	}

	private static String column(String str, int start, int end) {
		if (str.length() <= start) {
			return "";
		}
		return str.substring(start, Math.min(end, str.length())).trim();
	}

	// "N39-31-13.66" or "W074-32-47.96" to signed degrees; NaN if blank or bad
	private static double parseAngle(String str) {
		if (str.length() < 2) {
			return Double.NaN;
		}
		char hemisphere = str.charAt(0);
		String[] parts = str.substring(1).split("-");
		if (parts.length != 3) {
			return Double.NaN;
		}
		try {
			double degree = Double.parseDouble(parts[0]);
			double minutes = Double.parseDouble(parts[1]);
			double seconds = Double.parseDouble(parts[2]);
			double angle = degree + (minutes + seconds / 60.0) / 60.0;
			if (hemisphere == 'S' || hemisphere == 'W') {
				angle *= -1;
			}
			return angle;
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}
