/*
 * Turns a labelled integer grid into per-region lists of grid cells, each a RegionCoords keyed by
 * region name. build reads the grid variable "grid" through NetcdfRead and a text file of
 * name-to-code pairs, then buildSectorCoordsMap scans every cell and gathers the nonzero cells by
 * their code before rekeying the result by name. The buildNcwdArtcc, buildCospa09 and buildNcwd
 * helpers only choose fixed input file pairs for build. Other members write region cells to text,
 * read name lists and mappings, and compute bounding rectangles.
 */
package gov.priretec.gsd.fiqas.verification.aspect;

import gov.priretec.gsd.fiqas.util.io.NetcdfRead;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RegionCoordsBuilder {

	public static void main(String[] args) {
		System.out.println("start");
		long time = System.currentTimeMillis();

		RegionCoordsBuilder rcb = new RegionCoordsBuilder();

		// Prints the cells of a single ARTCC region, because of the break below; HashMap order
		// decides which region that is.
		HashMap<String, RegionCoords> artccCoordsMap = RegionCoordsBuilder.buildNcwdArtcc();
		for (Iterator iterator = artccCoordsMap.keySet().iterator(); iterator
				.hasNext();) {
			String key = (String) iterator.next();
			System.out.println(key);
			List<int[]> coords = artccCoordsMap.get(key).getCoords();
			for (int[] coord : coords) {
				System.out.println("\t"+ coord[0] +","+ coord[1]);
			}
			
			break;
		}
		System.exit(0);
		
		String regionGridFileName = "/data/adnac2/rtvs/users/jdoe/tmp/sectorsOnCospa09.nc";
		String regionNameToIdxFileName = "/data/adnac2/rtvs/users/jdoe/tmp/sectorsOnCiwsMapping.txt";
		int[][] regionGrid = rcb.getGrid(regionGridFileName, "grid");
		HashMap<Integer, String> reverseMap = RegionCoordsBuilder
				.loadReverseRegionMapping(regionNameToIdxFileName);

		HashMap<String, RegionCoords> regionCoordsMap = rcb
				.buildSectorCoordsMap(regionGrid, reverseMap);

		System.out.println("done building: " + regionCoordsMap.size());

		System.out.println(System.currentTimeMillis() - time);
	}

	public static HashMap<String, RegionCoords> buildNcwdArtcc() {
		String regionGridFileName = "/data/adnac2/rtvs/users/jdoe/study/lch/artccHiOnNcwd.nc.gz";
		String regionNameToIdxFileName = "/data/adnac2/rtvs/users/jdoe/study/lch/artccHiMapping.txt";
		return build(regionGridFileName, regionNameToIdxFileName);
	}
	
	public static HashMap<String, RegionCoords> buildCospa09() {
		String regionGridFileName = "/data/adnac2/rtvs/users/jdoe/tmp/sectorsOnCospa09.nc.gz";
		String regionNameToIdxFileName = "/data/adnac2/rtvs/users/jdoe/tmp/sectorsOnCiwsMapping.txt";
		return build(regionGridFileName, regionNameToIdxFileName);
	}

	public static HashMap<String, RegionCoords> buildNcwd() {
		String regionGridFileName = "/data/adnac2/rtvs/users/jdoe/tmp/sectorsOnNcwd.nc.gz";
		String regionNameToIdxFileName = "/data/adnac2/rtvs/users/jdoe/tmp/sectorsOnNcwdMapping.txt";
		return build(regionGridFileName, regionNameToIdxFileName);
	}
	
	public static HashMap<String, RegionCoords> build(String regionGridFileName, String regionNameToIdxFileName) {
		RegionCoordsBuilder rcb = new RegionCoordsBuilder();
		int[][] sectorGrid = rcb.getGrid(regionGridFileName, "grid");
		HashMap<Integer, String> reverseMap = RegionCoordsBuilder
				.loadReverseRegionMapping(regionNameToIdxFileName);

		return rcb.buildSectorCoordsMap(sectorGrid, reverseMap);
	}

	public void writeSectorCoords(String outDir,
			HashMap<String, RegionCoords> map) {
		for (String key : map.keySet()) {
			// outDir is joined without a separator, so it needs its own trailing one; "out/" and
			// key "A" give "out/sectorCoords-A.txt".
			String fileName = outDir + "sectorCoords-" + key + ".txt";
			writeSectorCoord(fileName, map.get(key));
			System.out.println(fileName);
		}
	}

	/**
	 * Each region is written as a header line with its name and four mbr values (minimum row,
	 * minimum column, maximum row, maximum column), then one "row col" line per cell. Passing
	 * several regions puts them all in one file.
	 */
	public void writeSectorCoord(String fileName, RegionCoords... sectorCoords) {
		try {
			PrintWriter pw = null;
			pw = new PrintWriter(new FileWriter(fileName));
			for (RegionCoords sc : sectorCoords) {
				List<int[]> coords = sc.getCoords();
				int[] mbr = sc.getMbr();
				pw.printf("%s %d %d %d %d\n", sc.getName(), mbr[0], mbr[1],
						mbr[2], mbr[3]);
				for (int[] coord : coords) {
					pw.printf("%d %d\n", coord[0], coord[1]);
				}
			}

			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public List<String> readSectorList(String fileName) {
		List<String> list = new ArrayList<String>();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(fileName));
			String line;

			while ((line = in.readLine()) != null) {
				// Blank lines become empty strings in the list.
				list.add(line.trim());
			}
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
		return list;
	}

	public HashMap<String, RegionCoords> buildSectorCoordsMap(
			int[][] regionGrid, HashMap<Integer, String> reverseMap) {
		HashMap<Integer, RegionCoords> rawCoordsMap = new HashMap<Integer, RegionCoords>();
		// Takes the column count from row 0, so the grid must be rectangular and non-empty.
		int maxJ = regionGrid[0].length - 1;
		// Scanning from the last row and column backwards adds cells in descending row-major
		// order; a 2x2 block with one code gives (1,1), (1,0), (0,1), (0,0).
		for (int i = regionGrid.length - 1; i >= 0; i--) {
			for (int j = maxJ; j >= 0; j--) {
				int value = regionGrid[i][j];
				// Value 0 is treated as outside every region.
				if (value != 0) {
					RegionCoords sc = rawCoordsMap.get(value);
					if (sc == null) {
						// A code that is absent from reverseMap gives a region named null.
						sc = new RegionCoords(reverseMap.get(value)); // the rawCoordsMap is indexed by
														// the region value, not by
														// name
						rawCoordsMap.put(value, sc);
					}
					sc.addCoord(i, j); // indexing convention: {first, second} =
									// {row, col} (not image {x,y} nor
									// coordinate {x,y})
				}
			}
		}
		HashMap<String, RegionCoords> map = new HashMap<>();
		for (Integer key : rawCoordsMap.keySet()) {
			// If two codes map to the same name, the one iterated last overwrites the other.
			map.put(reverseMap.get(key), rawCoordsMap.get(key));
		}

		return map;
	}

	/**
	 * Returns {minX, minY, maxX, maxY}; for (3,5) and (1,7) this is {1, 5, 3, 7}. An empty list
	 * fails at get(0).
	 */
	public int[] getMbr(List<int[]> coords) {
		int minX = coords.get(0)[0];
		int maxX = minX;
		int minY = coords.get(0)[1];
		int maxY = minY;

		for (int[] coord : coords) {
			int x = coord[0];
			int y = coord[1];
			if (minX > x) {
				minX = x;
			}
			if (maxX < x) {
				maxX = x;
			}
			if (minY > y) {
				minY = y;
			}
			if (maxY < y) {
				maxY = y;
			}
		}

		return new int[] { minX, minY, maxX, maxY };
	}

	/**
	 * Each line is "name code"; if a name repeats, its last code wins.
	 */
	public static HashMap<String, Integer> loadRegionMapping(String fileName) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(fileName));
			String line;

			while ((line = in.readLine()) != null) {
				String[] parts = line.trim().split("[ ^\t,]+"); // split on runs of blanks, tabs, commas
													// or '^'
				int idx = Integer.parseInt(parts[1].trim());
				map.put(parts[0], idx);
			}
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

	public static HashMap<Integer, String> loadReverseRegionMapping(
			String fileName) {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(fileName));
			String line;

			while ((line = in.readLine()) != null) {
				String[] parts = line.trim().split("[ ^\t,]+"); // split on runs of blanks, tabs, commas
													// or '^'
				int idx = Integer.parseInt(parts[1].trim());
				// If a code repeats, its last name wins.
				map.put(idx, parts[0]);
			}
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

	/**
	 * The cast assumes the variable is two-dimensional after conversion to int.
	 */
	public int[][] getGrid(String fileName, String varName) {
		return (int[][]) NetcdfRead.staticRead(fileName, varName, new int[0]).mapToInt()
				.getRaw();
	}
}
