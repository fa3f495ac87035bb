/*
 * Parses a text file of per-sector corridor geometry into maps of RegionCorridor objects built
 * from pairs of Polylines, read record by record until the file ends. loadStaticInfo expects one
 * record per sector: a header with the name and two vertex counts, then that many x,y lines for
 * each polyline in turn. loadMultiCorridorStaticInfo expects a header with a name and a corridor
 * count, then per corridor a line with weight and counts followed by the vertex lines. Both print
 * I/O errors and return whatever records were read before the failure; main prints the
 * multi-corridor result.
 */
package gov.priretec.gsd.fiqas.verification.aspect;

import gov.priretec.gsd.fiqas.math.coord.cartesian.Polyline;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MinCutStaticInfoReader {
	
	/**
	 * Loads one fixed multi-corridor file and prints each sector name, then each corridor's
	 * minimum distance and weight, then each of its polyline parts on a tab-indented line.
	 */
	public static void main(String[] args) {
		String fileName = "/home/jdoe/adnac2/tmp/mcjNCWDstaticInfo.txt";
		HashMap<String, RegionCorridor[]> minCutStaticInfo = MinCutStaticInfoReader.loadMultiCorridorStaticInfo(fileName);
		for (String key : minCutStaticInfo.keySet()) {
			System.out.println(key);
			RegionCorridor[] rcArray = minCutStaticInfo.get(key);
			for (RegionCorridor corridor : rcArray) {
				System.out.println(corridor.getMinDistance() +", " + corridor.weight);
				Polyline[] polys = corridor.corridorParts;
				for (Polyline poly  : polys) {
					System.out.println("\t" + poly);
				}
			}
			System.out.println();			
		}
	}
	
	public static HashMap<String, RegionCorridor> loadStaticInfo(String fileName) {
		HashMap<String, RegionCorridor> map = new HashMap<String, RegionCorridor>();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(fileName));
			String line;

			while ((line = in.readLine()) != null) {
				String[] parts = line.trim().split("[ ^\t,]+"); // split on runs of blanks, tabs, commas
													// or '^'
				String sectorName = parts[0];
				// Header is "name count1 count2"; for example "S1 3 2" is followed by three vertex
				// lines for the first polyline and then two for the second. The counts must match
				// exactly, or vertex lines are read as headers and the reading goes wrong from
				// there.
				int numVertices1 = Integer.parseInt(parts[1]);
				int numVertices2= Integer.parseInt(parts[2]);
				
				List<double[]> vertices = new ArrayList<double[]>(numVertices1);
				for (int i=0 ; i<numVertices1 ; i++) {
					// If the file ends early, readLine returns null and the trim call throws a
					// NullPointerException, which neither catch block below handles.
					line = in.readLine();
					parts = line.trim().split("[ ^\t,]+");
					// Only the first two tokens are parsed, so extra columns on a vertex line are
					// ignored.
					vertices.add(new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])});
				}
				Polyline poly1 = new Polyline(vertices, true);
				vertices = new ArrayList<double[]>(numVertices2);
				for (int i=0 ; i<numVertices2 ; i++) {
					line = in.readLine();
					parts = line.trim().split("[ ^\t,]+");
					vertices.add(new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])});
				}
				Polyline poly2 = new Polyline(vertices, true);
				// A repeated sector name replaces the earlier corridor.
				map.put(sectorName, new RegionCorridor(poly1, poly2));
			}
		} catch (FileNotFoundException e) {
			// The error is only printed, so the caller still gets the map, holding the records
			// completed before the failure.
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
	
	public static HashMap<String, RegionCorridor[]> loadMultiCorridorStaticInfo(String fileName) {
		HashMap<String, RegionCorridor[]> map = new HashMap<String, RegionCorridor[]>(300);
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(fileName));
			String line;

			while ((line = in.readLine()) != null) {
				String[] parts = line.trim().split("[ ^\t,]+"); // split on runs of blanks, tabs, commas
													// or '^'
				String sectorName = parts[0];
				int numCorridors = Integer.parseInt(parts[1]);
				// A sector with no corridors gets no map entry, and the next line is read as a new
				// header.
				if (numCorridors == 0) {
					continue;
				}
				RegionCorridor[] corridors = new RegionCorridor[numCorridors];
				// The array goes into the map before it is filled, so if the corridor loop stops
				// early the remaining slots stay null.
				map.put(sectorName, corridors);
				for (int k=0 ; k<numCorridors ; k++) {
					line = in.readLine();
					if (line == null) {
						break;
					}
					parts = line.trim().split("[ ^\t,]+");
					parts[0].trim();
					parts[0] = parts[0].substring(0, parts[0].length());
					// the weight token carries a trailing character that is dropped
					double weight = Double.parseDouble(parts[0].substring(0, parts[0].length()-1));
					
					// A corridor line holds the weight, then the vertex counts of its two
					// polylines. The weight token loses its last character before parsing, so a
					// token of a single character leaves an empty string and Double.parseDouble
					// throws NumberFormatException.
					int numVertices1 = Integer.parseInt(parts[1]);
					int numVertices2= Integer.parseInt(parts[2]);
					
					List<double[]> vertices = new ArrayList<double[]>(numVertices1);
					for (int i=0 ; i<numVertices1 ; i++) {
						line = in.readLine();
						parts = line.trim().split("[ ^\t,]+");
						vertices.add(new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])});
					}
					Polyline poly1 = new Polyline(vertices, true);
					vertices = new ArrayList<double[]>(numVertices2);
					for (int i=0 ; i<numVertices2 ; i++) {
						line = in.readLine();
						parts = line.trim().split("[ ^\t,]+");
						vertices.add(new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])});
					}
					corridors[k] = new RegionCorridor(poly1, new Polyline(vertices, true), weight);
				}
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

}
