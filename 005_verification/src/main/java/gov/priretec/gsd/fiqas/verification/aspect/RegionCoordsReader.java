/*
 * Reads region outlines from text files into RegionCoords objects, either one region per file or
 * many regions collected into a map keyed by name. Each record is a header line with a name and
 * four bounding-box integers, followed by lines of integer x y points. Fields may be separated by
 * runs of spaces, tabs, commas or carets. I/O failures are printed rather than thrown, so callers
 * get null or a partly filled map instead of an exception.
 */
package gov.priretec.gsd.fiqas.verification.aspect;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegionCoordsReader {

	/**
	 * Times one map read and prints the elapsed milliseconds.
	 */
	public static void main(String[] args) {
		System.out.println("start");
		long startTime = System.currentTimeMillis();
		String fileName = "/data/adnac2/rtvs/users/someuser/tmp/sectorCoordsCospa09.txt";
		HashMap<String, RegionCoords> map = readSectorCoordsToMap(fileName);
		if (map == null) {
			System.out.println("error");
		}
		System.out.println(System.currentTimeMillis() - startTime);
		System.out.println("done");
	}

	/**
	 * Only the first line is taken as the header (name, minX, minY, maxX, maxY), and every later
	 * line must hold at least two integers. Returns null if the file cannot be opened or read.
	 */
	public static RegionCoords readSectorCoords(String fileName) {
		BufferedReader in = null;
		RegionCoords sc = null;
		try {
			List<int[]> coords = new ArrayList<int[]>();
			in = new BufferedReader(new FileReader(fileName));
			String str = in.readLine();
			String[] strings = str.trim().split("[ ^\t,]+"); // in case multiple
			// spaces
			String name = strings[0];
			int minX = Integer.parseInt(strings[1]);
			int minY = Integer.parseInt(strings[2]);
			int maxX = Integer.parseInt(strings[3]);
			int maxY = Integer.parseInt(strings[4]);
			while ((str = in.readLine()) != null) {
				strings = str.trim().split("[ ^\t,]+"); // in case multiple
				// spaces
				int x = Integer.parseInt(strings[0]);
				int y = Integer.parseInt(strings[1]);
				coords.add(new int[] { x, y });
			}
			sc = new RegionCoords(name, coords, new int[] { minX, minY, maxX,
					maxY }, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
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
		return sc;
	}

	public static HashMap<String, RegionCoords> readSectorCoordsToMap(
			String fileName) {
		BufferedReader in = null;
		HashMap<String, RegionCoords> map = new HashMap<String, RegionCoords>();
		try {
			String name = null;
			int minX, minY, maxX, maxY;
			int[] mbr = null;
			List<int[]> coords = null;
			in = new BufferedReader(new FileReader(fileName));

			String str;
			while ((str = in.readLine()) != null) {
				String[] strings = str.trim().split("[ ^\t,]+"); // in case
				// multiple
				// spaces
				if (strings.length > 2) {
					if (name != null) {
						map.put(name,
								new RegionCoords(name, coords, mbr, true));
					}
					name = strings[0];

					minX = Integer.parseInt(strings[1]);
					minY = Integer.parseInt(strings[2]);
					maxX = Integer.parseInt(strings[3]);
					maxY = Integer.parseInt(strings[4]);
					mbr = new int[] { minX, minY, maxX, maxY };
					coords = new ArrayList<int[]>();
				} else {
					int x = Integer.parseInt(strings[0]);
					int y = Integer.parseInt(strings[1]);
					coords.add(new int[] { x, y });
				}

			}
			// The last region has no following header, so it is stored here after the loop.
			map.put(name, new RegionCoords(name, coords, mbr, true));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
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

}
