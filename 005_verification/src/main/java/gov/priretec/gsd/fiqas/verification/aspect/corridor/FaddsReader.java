/*
 * Loads fixed-width aviation data files from one directory into lookup maps of procedures, points
 * and airways keyed by name. Each reader goes through its file line by line, keeps only records
 * with a given prefix, slices fields at fixed columns, and turns degree-minute-second text into
 * signed decimal degrees. It builds Fna points from these and groups them into DP, Star or Airway
 * objects. The get* methods call the readers with file names inside the directory. getAirwayMap
 * keeps the last airway map in static state and getFnaMap reuses it, so both share one cached
 * result per directory.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import gov.priretec.gsd.fiqas.util.time.DateTimeFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class FaddsReader {
	/**
	 * Three-letter month abbreviations; getMonth in getDateRange turns a match at index i into
	 * month number i + 1.
	 */
	static String[] months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

	/**
	 * Directory the cached airwayMap was built from; getAirwayMap compares against it to decide
	 * whether to reread the files.
	 */
	private static String currentDirName = "";
	/**
	 * Result of the last getAirwayMap read, shared by every caller and replaced whole when the
	 * directory changes.
	 */
	private static HashMap<String, Airway> airwayMap;

	/**
	 * Reads STARDP.txt afresh on every call; there is no caching here as there is for airways.
	 */
	public static HashMap<String, Star> getStarMap(String faddsDirName) {
		return readStarFromStarDpFile(faddsDirName + "/STARDP.txt");
	}

	public static HashMap<String, DP> getDpMap(String faddsDirName) {
		return readDpFromStarDpFile(faddsDirName + "/STARDP.txt");
	}

	public static HashMap<String, Airway> getAirwayMap(String faddsDirName) {
		// Rereads only when the directory differs from the last one, so repeated calls for one
		// directory return the same map instance and changes made by one caller are seen by later
		// ones.
		if (!currentDirName.equals(faddsDirName)) {
			airwayMap = readAirwaysFromAwyFile(faddsDirName + "/AWY.txt");
			// ATS airways, limited to designation "AT", are merged after the AWY airways, so an
			// ATS airway replaces an AWY airway of the same name.
			airwayMap.putAll(readAirwaysFromAtsFile(faddsDirName + "/ATS.txt", "AT"));
			currentDirName = faddsDirName;
		}

		return airwayMap;
	}
	
	/**
	 * Builds a new point map on each call from FIX.txt and then NATFIX.txt; a NATFIX point
	 * replaces a FIX point of the same name because it is put second.
	 */
	public static HashMap<String, Fna> getFnaMap(String faddsDirName) {
		HashMap<String, Fna> fnaMap = readFixesFromFixFile(faddsDirName + "/FIX.txt");
		fnaMap.putAll(readFixesFromNatfixFile(faddsDirName + "/NATFIX.txt"));
		// Uses the cached airway map, which loads AWY.txt and ATS.txt the first time this
		// directory is seen.
		Utility.addAirwayFnaToFnaMap(getAirwayMap(faddsDirName), fnaMap);

		return fnaMap;
	}

	/**
	 * Returns null when there is no archive subdirectory and an empty string when no subdirectory
	 * name spans wantedDt. Otherwise it returns the first matching name in the order File.list
	 * yields.
	 */
	public static String getDateRange(final String faddsDir, final DateTime wantedDt) {
		File dir = new File(faddsDir + "/archive/");
		if (dir.exists()) {
			final DateTime dt = wantedDt;
			// archive directory names encode a start and end date, e.g. MmmDDYYYYMmmDDYYYY
			FilenameFilter filter = new FilenameFilter() {
				// Maps a three-letter abbreviation to 1..12, or to -1 when it is not in months,
				// which makes accept reject the name.
				int getMonth(String mon) {
					for (int i = 0; i < months.length; i++) {
						if (mon.equals(months[i])) {
							return i + 1;
						}
					}
					return -1;
				}

				public boolean accept(File dir, String name) {
					// A name needs 19 characters: start month at 0-2, day at 3-4, year at 5-8, one
					// unread character at 9, then end month at 10-12, day at 13-14 and year at
					// 15-18.
					if (name.length() < 19) {
						return false;
					}
					int strMonth = getMonth(name.substring(0, 3));
					int endMonth = getMonth(name.substring(10, 13));
					if (strMonth >= 1 && endMonth >= 1) {
						// Only the month is converted, to a two-digit number; the day and year
						// text is copied in unchecked to form year-month-day at midnight.
						DateTime strDt = DateTimeFactory.newInstance(String.format("%s-%02d-%s 0:0", name.substring(5, 9), strMonth, name.substring(3, 5)));
						DateTime endDt = DateTimeFactory.newInstance(String.format("%s-%02d-%s 0:0", name.substring(15, 19), endMonth, name.substring(13, 15)));
						// The span is half-open: a wantedDt equal to the start date matches and
						// one equal to the end date does not, so two spans sharing a boundary
						// never both match.
						return !dt.isBefore(strDt) && dt.isBefore(endDt);
					} else {
						return false;
					}
				}
			};

			String[] dirs = dir.list(filter);
			if (dirs.length > 0) {
				return dirs[0];
			} else {
				return "";
			}
		}

		return null;
	}

	/**
	 * Each line is split on commas and needs at least five fields. Fields 1 and 2 go to the Route
	 * as given, field 4 is split on single spaces into the point list, and fields 0 and 3 are not
	 * read. On an IOException the routes read so far are returned.
	 */
	public static List<Route> readCodedDepartureRoutes(String fileName) {
		List<Route> list = new ArrayList<Route>();
		String str;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(fileName));
			while ((str = in.readLine()) != null) {
				String[] strings = str.split(",");
				list.add(new Route(-1, strings[1], strings[2], null, null, strings[4].split("[ ]")));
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

		return list;
	}

	/**
	 * Rows starting with "D" are departure rows, and rows sharing the sequence number in columns
	 * 0-4 form one DP. Within a DP, a non-empty body code starts a new body. Only rows with code
	 * "AA" add a result entry. Each is keyed by the airport ident, ": " and the current DP's name,
	 * and holds a new DP built from that ident and the current DP.
	 */
	public static HashMap<String, DP> readDpFromStarDpFile(String fileName) {
		HashMap<String, DP> map = new HashMap<String, DP>();
		BufferedReader in = null;
		String str;

		try {
			String lastSeqNum = "";
			String prevIdent = null;
			String basicIdent = null;
			String tranIdent = null;
			String seqNum, code, bodyCode, bodyName, facOrInt, ident, latString, lonString;
			DP dp = null;
			in = new BufferedReader(new FileReader(fileName));
			while ((str = in.readLine()) != null) {
				if (!str.startsWith("D")) {
					continue;
				}
				seqNum = str.substring(0, 5).trim();
				code = str.substring(10, 12).trim();
				latString = str.substring(13, 21).trim();
				lonString = str.substring(21, 30).trim();
				ident = str.substring(30, 36).trim();
				bodyCode = str.substring(38, 51).trim();
				bodyName = str.substring(51, 161).trim();
				facOrInt = str.substring(161, 223).trim();
				
				// Latitude text is a hemisphere letter, two degree digits, two minute digits, two
				// second digits and one tenth-of-second digit.
				char declination = latString.charAt(0);
				double degree = Double.parseDouble(latString.substring(1, 3));
				double minutes = Double.parseDouble(latString.substring(3, 5));
				double seconds = Double.parseDouble(latString.substring(5, 7));
				double tenth = Double.parseDouble(latString.substring(7, 8));
				// Example: "N4012345" gives 40 + (12 + (34 + 5/10)/60)/60 = 40.20958; an 'S'
				// prefix makes it negative.
				double lat = degree + (minutes + (seconds + tenth / 10.0) / 60.0) / 60.0;
				if (declination == 'S') {
					lat *= -1;
				}

				declination = lonString.charAt(0);
				// Longitude uses the same layout with three degree digits, and a 'W' prefix makes
				// it negative.
				degree = Double.parseDouble(lonString.substring(1, 4));
				minutes = Double.parseDouble(lonString.substring(4, 6));
				seconds = Double.parseDouble(lonString.substring(6, 8));
				tenth = Double.parseDouble(lonString.substring(8, 9));
				double lon = degree + (minutes + (seconds + tenth / 10.0) / 60.0) / 60.0;
				if (declination == 'W') {
					lon *= -1;
				}

				// A point code missing from codeMap gives the point a null description.
				Fna fna = new Fna(ident, facOrInt, codeMap.get(code), lat, lon);
				
				if (!seqNum.equals(lastSeqNum)) {
				}
				// A non-empty body code opens a new body. Names containing TRANSITION set the
				// transition ident from the second dotted part of the code; other names set the
				// basic ident from the first part. The ident not chosen is cleared.
				if (!bodyCode.isEmpty()) {
					if (bodyName.contains("TRANSITION")) {
						tranIdent = bodyCode.split("[.]")[1];
						basicIdent = null;
					} else {
						basicIdent = bodyCode.split("[.]")[0];
						tranIdent = null;
					}
					// Clearing the previous ident gives the first point of each body a null
					// predecessor, so bodies are not chained to one another.
					prevIdent = null;
				}

				// A new sequence number starts a new DP named after this row's body and using the
				// basic ident just chosen.
				if (!seqNum.equals(lastSeqNum)) {
					dp = new DP(null, null, bodyName, basicIdent);
					lastSeqNum = seqNum;
				}
				// Airport rows are stored, not added as points. prevIdent still becomes the
				// airport ident, so the next point in the same body is linked after the airport.
				if (code.equals("AA")) {
					map.put(ident + ": " + dp.getName(), new DP(null, ident, dp));
				} else if (basicIdent != null) {
					dp.addToBasic(prevIdent, fna, bodyName, basicIdent);
				} else if (tranIdent != null) {
					dp.addToTransition(prevIdent, fna, bodyName, tranIdent);
				}

				prevIdent = ident;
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

		return map;
	}

	/**
	 * Uses the same columns, coordinate parsing and grouping as readDpFromStarDpFile, but reads
	 * rows starting with "S" and adds basic points as arrival legs.
	 */
	public static HashMap<String, Star> readStarFromStarDpFile(String fileName) {
		HashMap<String, Star> map = new HashMap<String, Star>();
		BufferedReader in = null;
		String str;

		try {
			String lastSeqNum = "";
			String prevIdent = null;
			String basicIdent = null;
			String tranIdent = null;
			String seqNum, code, bodyCode, bodyName, facOrInt, ident, latString, lonString;
			Star star = null;
			in = new BufferedReader(new FileReader(fileName));
			while ((str = in.readLine()) != null) {
				if (!str.startsWith("S")) {
					continue;
				}
				seqNum = str.substring(0, 5).trim();
				code = str.substring(10, 12).trim();
				latString = str.substring(13, 21).trim();
				lonString = str.substring(21, 30).trim();
				ident = str.substring(30, 36).trim();
				bodyCode = str.substring(38, 51).trim();
				bodyName = str.substring(51, 161).trim();
				facOrInt = str.substring(161, 223).trim();
				
				char declination = latString.charAt(0);
				double degree = Double.parseDouble(latString.substring(1, 3));
				double minutes = Double.parseDouble(latString.substring(3, 5));
				double seconds = Double.parseDouble(latString.substring(5, 7));
				double tenth = Double.parseDouble(latString.substring(7, 8));
				double lat = degree + (minutes + (seconds + tenth / 10.0) / 60.0) / 60.0;
				if (declination == 'S') {
					lat *= -1;
				}

				declination = lonString.charAt(0);
				degree = Double.parseDouble(lonString.substring(1, 4));
				minutes = Double.parseDouble(lonString.substring(4, 6));
				seconds = Double.parseDouble(lonString.substring(6, 8));
				tenth = Double.parseDouble(lonString.substring(8, 9));
				double lon = degree + (minutes + (seconds + tenth / 10.0) / 60.0) / 60.0;
				if (declination == 'W') {
					lon *= -1;
				}

				Fna fna = new Fna(ident, facOrInt, codeMap.get(code), lat, lon);
				
				if (!seqNum.equals(lastSeqNum)) {
				}
				// The dotted body code is read the other way round from departures: a transition
				// takes the first part and an arrival body the second.
				if (!bodyCode.isEmpty()) {
					if (bodyName.contains("TRANSITION")) {
						tranIdent = bodyCode.split("[.]")[0];
						basicIdent = null;
					} else {
						basicIdent = bodyCode.split("[.]")[1];
						tranIdent = null;
					}
					prevIdent = null;
				}

				if (!seqNum.equals(lastSeqNum)) {
					star = new Star(null, null, bodyName, basicIdent);
					lastSeqNum = seqNum;
				}
				if (code.equals("AA")) {
					map.put(ident + ": " + star.getName(), new Star(null, ident, star));
				} else if (basicIdent != null) {
					star.addToArrival(prevIdent, fna, bodyName, basicIdent);
				} else if (tranIdent != null) {
					star.addToTransition(prevIdent, fna, bodyName, tranIdent);
				}

				prevIdent = ident;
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

		return map;
	}

	/**
	 * With no designations or a null array the set stays null, which makes the reader keep every
	 * record; otherwise the values become a set for lookup.
	 */
	public static HashMap<String, Fna> readFixesFromNatfixFile(String fileName, String... designations) {
		Set<String> disg = null;
		if (designations != null && designations.length > 0) {
			disg = new HashSet<String>();
			for (String d : designations) {
				disg.add(d);
			}
		}
		return readFixesFromNatfixFile(fileName, disg);
	}

	/**
	 * Reads points from rows starting with "I". The designations filter on the type text in
	 * columns 37-43, and a null collection keeps every type.
	 */
	public static HashMap<String, Fna> readFixesFromNatfixFile(String fileName, Collection<String> designations) {
		HashMap<String, Fna> map = new HashMap<String, Fna>();
		BufferedReader in = null;
		String str;

		try {
			in = new BufferedReader(new FileReader(fileName));
			while ((str = in.readLine()) != null) {
				if (!str.startsWith("I")) {
					continue;
				}
				String type = str.substring(37, 44).trim();
				if (designations != null && !designations.contains(type)) {
					continue;
				}

				String name = str.substring(2, 8).trim();
				String latString = str.substring(8, 16).trim();
				String lonString = str.substring(16, 25).trim();
				// Latitude is two degree, two minute and two second digits, then the hemisphere
				// letter, with no tenths; "401234N" gives 40 + (12 + 34/60)/60 = 40.20944.
				double degree = Double.parseDouble(latString.substring(0, 2));
				double minutes = Double.parseDouble(latString.substring(2, 4));
				double seconds = Double.parseDouble(latString.substring(4, 6));
				char declination = latString.charAt(6);
				double lat = degree + (minutes + seconds / 60.0) / 60.0;
				if (declination == 'S') {
					lat *= -1;
				}
				degree = Double.parseDouble(lonString.substring(0, 3));
				minutes = Double.parseDouble(lonString.substring(3, 5));
				seconds = Double.parseDouble(lonString.substring(5, 7));
				declination = lonString.charAt(7);
				double lon = degree + (minutes + seconds / 60.0) / 60.0;
				if (declination == 'W') {
					lon *= -1;
				}

				// A repeated name keeps the later point and prints that name on standard error.
				Fna oldNavaid = map.put(name, new Fna(name, lat, lon));
				if (oldNavaid != null) {
					System.err.println("repeat for: " + name);
				}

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

		return map;
	}
	
	/**
	 * Reads points from rows starting with "FIX1", keyed by the name in columns 4-33, and stores
	 * the type text from columns 213-227 on each point.
	 */
	public static HashMap<String, Fna> readFixesFromFixFile(String fileName) {
		HashMap<String, Fna> map = new HashMap<String, Fna>();
		BufferedReader in = null;
		String str;

		try {
			in = new BufferedReader(new FileReader(fileName));
			while ((str = in.readLine()) != null) {
				if (!str.startsWith("FIX1")) {
					continue;
				}
				String name = str.substring(4, 34).trim();
				String latString = str.substring(66, 80).trim();
				String lonString = str.substring(80, 94).trim();
				String type = str.substring(213, 228).trim();
				// Latitude is dash-separated, as in "40-12-34.500N", which gives 40 + (12 +
				// 34.5/60)/60 = 40.20958. Longitude shifts each part by one position for its three
				// degree digits.
				double degree = Double.parseDouble(latString.substring(0, 2));
				double minutes = Double.parseDouble(latString.substring(3, 5));
				double seconds = Double.parseDouble(latString.substring(6, 12));
				char declination = latString.charAt(12);
				double lat = degree + (minutes + seconds / 60.0) / 60.0;
				if (declination == 'S') {
					lat *= -1;
				}
				degree = Double.parseDouble(lonString.substring(0, 3));
				minutes = Double.parseDouble(lonString.substring(4, 6));
				seconds = Double.parseDouble(lonString.substring(7, 13));
				declination = lonString.charAt(13);
				double lon = degree + (minutes + seconds / 60.0) / 60.0;
				if (declination == 'W') {
					lon *= -1;
				}

				Fna oldNavaid = map.put(name, new Fna(name, null, type, lat, lon));
				if (oldNavaid != null) {
					System.err.println("repeat for: " + name);
				}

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

		return map;
	}

	/**
	 * Reads AWY.txt in one pass. AWY1 rows gather altitude figures per airway in altMap, and AWY2
	 * rows gather points per airway keyed by sequence number. After reading, airways are filtered
	 * by altitude and built with their points in ascending sequence order.
	 */
	public static HashMap<String, Airway> readAirwaysFromAwyFile(String fileName) {
		HashMap<String, HashMap<Integer, Fna>> map = new HashMap<String, HashMap<Integer, Fna>>();
		HashMap<String, int[]> altMap = new HashMap<String, int[]>();
		BufferedReader in = null;
		String str;

		try {
			in = new BufferedReader(new FileReader(fileName));
			while ((str = in.readLine()) != null) {
				if (str.startsWith("AWY1")) {
					String awy1 = str.substring(4, 9).trim();
					// { count of segments without minimum altitude, lowest minimum altitude, highest minimum altitude }
					int[] alts = altMap.get(awy1);
					if (alts == null) {
						alts = new int[] { 0, Integer.MAX_VALUE, Integer.MIN_VALUE };
						altMap.put(awy1, alts);
					}
					// A blank or non-numeric altitude field leaves minAlt at 0, so the segment
					// counts as having no minimum altitude.
					int minAlt = 0;
					try {
						minAlt = Integer.parseInt(str.substring(74, 79).trim());
					} catch (Exception e) {
					}
					if (minAlt == 0) {
						alts[0]++;
					} else {
						if (alts[1] > minAlt) {
							alts[1] = minAlt;
						}
						if (alts[2] < minAlt) {
							alts[2] = minAlt;
						}
					}
				}
				if (!str.startsWith("AWY2")) {
					continue;
				}
				String awy = str.substring(4, 9).trim();
				String type = str.substring(64, 79).trim();
				String latString = str.substring(83, 97).trim();
				String lonString = str.substring(97, 111).trim();
				// Points with no latitude are left out, which leaves gaps in the sequence numbers.
				if (latString.isEmpty()) {
					continue;
				}
				Integer seqNum = Integer.parseInt(str.substring(10, 15).trim());
				String[] latStrings = latString.split("-");
				String[] lonStrings = lonString.split("-");
				double degree = Double.parseDouble(latStrings[0]);
				double minutes = Double.parseDouble(latStrings[1]);
				// Each coordinate part comes from a dash split, and the last part drops its final
				// letter, so "40-12-34.50N" gives 40 + (12 + 34.5/60)/60.
				double seconds = Double.parseDouble(latStrings[2].substring(0, latStrings[2].length() - 1));
				double lat = degree + (minutes + seconds / 60.0) / 60.0;
				degree = Double.parseDouble(lonStrings[0]);
				minutes = Double.parseDouble(lonStrings[1]);
				seconds = Double.parseDouble(lonStrings[2].substring(0, lonStrings[2].length() - 1));
				// Longitude is made negative whatever letter ends the text.
				double lon = -(degree + (minutes + seconds / 60.0) / 60.0);

				HashMap<Integer, Fna> awyMap = map.get(awy);
				if (awyMap == null) {
					awyMap = new HashMap<Integer, Fna>();
					map.put(awy, awyMap);
				}
				// The point name is the text between the first and second '*' of the row. A later
				// row with the same sequence number replaces the earlier point.
				awyMap.put(seqNum, new Fna(str.split("[*]")[1], null, type, lat, lon));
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
			// alts[1] stays Integer.MAX_VALUE when no AWY1 row of an airway gave a minimum
			// altitude, so such an airway passes the test. J and Q airways that fail it have their
			// names printed before being skipped.
			int[] alts = altMap.get(key);
			// keep only airways whose lowest minimum altitude is at least 18000
			if (alts[1] < 18000) {
				if (key.startsWith("J") || key.startsWith("Q")) {
					System.out.println(key);
					continue;
				} else {
					continue;
				}
			}
			HashMap<Integer, Fna> awyMap = map.get(key);
			int size = awyMap.size();
			// Airways with a single point are dropped.
			if (size > 1) {
				List<Fna> list = new ArrayList<Fna>(size);
				// Probes sequence numbers upward from 0, skipping gaps, until as many points as
				// stored are found. For stored keys 10, 20 and 30 it probes 0 through 30 and
				// collects three points in order.
				for (int i = 0; size > 0; i++) {
					Fna navaid = awyMap.get(i);
					if (navaid != null) {
						list.add(navaid);
						size--;
					}
				}
				ans.put(key, new Airway(key, list));
			}
		}
		return ans;
	}

	public static HashMap<String, Airway> readAirwaysFromAtsFile(String fileName, String... designations) {
		Set<String> disg = null;
		if (designations != null && designations.length > 0) {
			disg = new HashSet<String>();
			for (String d : designations) {
				disg.add(d);
			}
		}
		return readAirwaysFromAtsFile(fileName, disg);
	}

	/**
	 * Reads ATS2 rows into points per airway keyed by sequence number, then orders them by sorting
	 * those keys. Unlike the AWY reader, there is no altitude filter and single-point airways are
	 * kept.
	 */
	public static HashMap<String, Airway> readAirwaysFromAtsFile(String fileName, Collection<String> designations) {
		HashMap<String, HashMap<Integer, Fna>> map = new HashMap<String, HashMap<Integer, Fna>>();
		BufferedReader in = null;
		String str;

		try {
			in = new BufferedReader(new FileReader(fileName));
			while ((str = in.readLine()) != null) {
				if (!str.startsWith("ATS2")) {
					continue;
				}
				// The two-character designation in columns 4-5 is checked against designations;
				// getAirwayMap passes only "AT".
				String awyId = str.substring(4, 6).trim();
				if (designations != null && !designations.contains(awyId)) {
					continue;
				}
				String awy = str.substring(6, 18).trim();
				Integer seqNum = Integer.parseInt(str.substring(20, 25).trim());
				String type = str.substring(65, 90).trim();
				String latString = str.substring(109, 123).trim();
				String lonString = str.substring(123, 137).trim();
				// The ident runs from column 161 to the next '*' and is read before the
				// blank-latitude check, so every ATS2 row that passes the designation filter needs
				// that '*'.
				String ident = str.substring(161, str.indexOf("*", 161)).trim();
				if (latString.isEmpty()) {
					continue;
				}

				String[] latStrings = latString.split("-");
				String[] lonStrings = lonString.split("-");
				double degree = Double.parseDouble(latStrings[0]);
				double minutes = Double.parseDouble(latStrings[1]);
				double seconds = Double.parseDouble(latStrings[2].substring(0, latStrings[2].length() - 1));
				double lat = degree + (minutes + seconds / 60.0) / 60.0;
				degree = Double.parseDouble(lonStrings[0]);
				minutes = Double.parseDouble(lonStrings[1]);
				seconds = Double.parseDouble(lonStrings[2].substring(0, lonStrings[2].length() - 1));
				double lon = -(degree + (minutes + seconds / 60.0) / 60.0);

				HashMap<Integer, Fna> awyMap = map.get(awy);
				if (awyMap == null) {
					awyMap = new HashMap<Integer, Fna>();
					map.put(awy, awyMap);
				}
				awyMap.put(seqNum, new Fna(ident, null, type, lat, lon));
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
			HashMap<Integer, Fna> awyMap = map.get(key);
			Integer[] keys = awyMap.keySet().toArray(new Integer[awyMap.size()]);
			// Sorting the keys puts points in route order even when the numbers are sparse, such
			// as 10, 20, 30.
			Arrays.sort(keys);
			List<Fna> list = new ArrayList<Fna>(keys.length);
			for (Integer i: keys) {
				list.add(awyMap.get(i));
			}
			ans.put(key, new Airway(key, list));
		}
		return ans;
	}

	/**
	 * Maps the point-type codes found in columns 10-11 of STARDP rows to the descriptions stored
	 * on each Fna. It is filled by the static block below when the class is initialized.
	 */
	static HashMap<String, String> codeMap = new HashMap<String, String>();
	static {
		codeMap.put("AA", "ADAPTED AIRPORT");
		codeMap.put("B", "BREAK IN ROUTE");
		codeMap.put("C", "COORDINATED FIX");
		codeMap.put("CN", "COMPUTER NAVIGATION FIX");
		codeMap.put("D", "DISTANCE MEASURING EQUIPMENT (DME)");

		codeMap.put("E", "ENTRY (ARTCC)");
		codeMap.put("I", "BEARING INTERSECTION");
		codeMap.put("IB", "AIR ROUTES BEARING INTERSECTION");
		codeMap.put("IS", "SEGMENT BEARING INTERSECTION");
		codeMap.put("NA", "NAVAID - AIRPORT");

		codeMap.put("ND", "NAVAID - VOR WITH DME");
		codeMap.put("NV", "NAVAID - VOR");
		codeMap.put("NW", "NAVAID - VORTAC");
		codeMap.put("NX", "NAVAID - RBN");
		codeMap.put("NT", "NAVAID - TACAN");

		codeMap.put("NZ", "NAVAID - ILS");
		codeMap.put("N7", "NAVAID - LFR");
		codeMap.put("N8", "NAVAID - VHFRBN");
		codeMap.put("N9", "NAVAID - VHFRBN");
		codeMap.put("P", "WAYPOINT");

		codeMap.put("R", "REPORTING POINT");
		codeMap.put("SS", "START DPS DEPARTING");
		codeMap.put("ST", "START DPS TRANSITION");
		codeMap.put("T", "TURNING POINT");
		codeMap.put("TA", "TURNING POINT");

		codeMap.put("TP", "TURNING POINT");
		codeMap.put("TT", "TRAINING POINT");
		codeMap.put("U", "ARTCC BOUNDARY POINT");
		codeMap.put("XA", "AIRWAY CROSSING");
		codeMap.put("XT", "TRANSITION CROSSING");

		codeMap.put("Z", "ARTCC BOUNDARY CROSSING");
	}
}
