/*
 * Scores airway segments by how much route traffic overlaps their pixel coordinates on a projected
 * grid. One getWeigth averages routeGrid divided by segCntGrid over each segment's pixels. The
 * other draws each route alone and counts the routes that cover more than 15 percent of a
 * segment's pixels. main runs the chain on fixed inputs and writes the route grid and the weighted
 * segments as images.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import gov.priretec.gsd.fiqas.cartography.Projection;
import gov.priretec.gsd.fiqas.util.image.ColorMapping;
import gov.priretec.gsd.fiqas.util.image.GridDrawlerer;
import gov.priretec.gsd.fiqas.util.image.LinearColorMapping;
import gov.priretec.gsd.fiqas.util.time.DateTimeFactory;
import gov.priretec.gsd.fiqas.verification.aspect.RegionCoords;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

/**
 * This class uses images that represent routes and weights for airways and uses
 * them to build a map of weights for segments of the airways.
 *
 */
public class ImageBasedWeights extends Utility {
	
	/**
	 * Limited testing
	 */
	public static void main(String[] args) {
		
		System.out.println("Start ImageBasedWeights");
		
		DateTime strDt = DateTimeFactory.newInstance("2013-6-27 0:0");
		DateTime endDt = DateTimeFactory.newInstance("2013-8-22 0:0");
		
		List<Route> routes = RouteDb.staticGetRoutes(strDt, endDt);

		// Build NatFix Map
		String faddsAwyFileName = "/mnt/share/data/fadds/AWY.txt";
		HashMap<String, Airway> awyMap = FaddsReader.readAirwaysFromAwyFile(faddsAwyFileName);
		String faddsNatfixFileName = "/mnt/share/data/fadds/NATFIX.txt";
		HashMap<String, Fna> natFixMap = FaddsReader.readFixesFromNatfixFile(faddsNatfixFileName);
		addAirwayFnaToFnaMap(awyMap, natFixMap);
		
		// Build Ders Airways Map
		String dersFileName = "/mnt/user/jdoe/tmp/ders/ENHIGH.DAT";
		HashMap<String, Airway> airwayMap = DersReader.readAirways(dersFileName, DersReader.getJAndQIdent());
		dersFileName = "/mnt/user/jdoe/tmp/ders/OCEANIC.DAT";
		airwayMap.putAll(DersReader.readAirways(dersFileName, DersReader.getAtlAndMIdent()));
		Airway.removeBadFna(airwayMap);
		
		// Segment airways
		double lenInNm = 80;
		// The coordsMap keys, and so the weights, come from the airways after this 80 nm
		// partition.
		Airway.partitionAirwaysNm(airwayMap, lenInNm);
		
		// Get Projection
		Projection proj = Projection.newCiwsInstance(6.0);
		proj.flip(); // ignore side effect
		int pixelWidth = 1;
		HashMap<String, RegionCoords> coordsMap = 
				getSegmentCoordsMap(airwayMap, proj, pixelWidth);
		
		drawCoords(proj, coordsMap);
		
		int[][] routeGrid = drawRoutes(routes, natFixMap, proj);
		
		String outFileName = "/mnt/user/jdoe/tmp/routes.png";
		ColorMapping routeCm = new LinearColorMapping(0, 50, 255, 0xFF0000);
		GridDrawlerer.write(routeGrid, routeCm, outFileName);
		System.out.println(outFileName);
		
		
		HashMap<String, Double> weightMap = getWeigth(routes, natFixMap, proj, coordsMap);
		
		
		
		double[][] airwayGrid = drawAirwayCoords(coordsMap, weightMap, 
				proj.getIntendedWidth(), proj.getIntendedHeight());
		
		outFileName = "/mnt/user/jdoe/tmp/airways.png";
		ColorMapping airwayCm = new LinearColorMapping(0.0, 30.0, 255, 0xFF0000);
		GridDrawlerer.write(airwayGrid, airwayCm, outFileName);
		System.out.println(outFileName);
		
		System.out.println("Finish ImageBasedWeights");
	}

	/**
	 * Segments whose pixels are all out of bounds or have a zero segCntGrid value get no entry.
	 * Example: two pixels with route values 4 and 6 and counts 2 and 3 give (2 + 2) / 2 = 2.
	 * routeGrid must be at least as large as segCntGrid.
	 */
	public static HashMap<String, Double> getWeigth(HashMap<String, RegionCoords> coordsMap, int[][] segCntGrid, int[][] routeGrid) {
	
		int width = segCntGrid.length;
		int height = segCntGrid[0].length;
		
		HashMap<String, Double> weightMap = new HashMap<String, Double>();
		
		for (String key : coordsMap.keySet()) {
			RegionCoords coords = coordsMap.get(key);
			
			double cnt = 0;
			double sum = 0;
			
			for (int[] xy : coords) {
				
				int x = xy[0];
				int y = xy[1];
				
				if (x < 0 || x >= width || y < 0 || y >= height || segCntGrid[x][y] == 0) {
					continue;
				}
				// The cast makes the division real, so 5 over 2 adds 2.5 rather than 2.
				sum += (double) routeGrid[x][y] / segCntGrid[x][y];
				
				cnt++;
			}
			
			if (cnt > 0) {
				weightMap.put(key, sum/cnt);
			}
			
		}

		return weightMap;
	}
	
	/**
	 * Each entry counts the routes that cover more than thresh of a segment's pixels; segments no
	 * route covers are absent.
	 */
	public static HashMap<String, Double> getWeigth(List<Route> routes, HashMap<String, Fna> natFixMap, Projection proj,
			HashMap<String, RegionCoords> coordsMap) {
	
		// FIXME: Hard coded
		double thresh = 0.15;
		
		int width = proj.getIntendedWidth();
		int height = proj.getIntendedHeight();
		
		HashMap<String, Double> weightMap = new HashMap<String, Double>();
		
		List<Route> oneRoute = new ArrayList<Route>();
		
		for (Route route : routes) {
			
			// One list is reused so drawRoutes renders only this route each pass; cost grows with
			// routes times total segment pixels.
			oneRoute.clear();
			oneRoute.add(route);
			
			int[][] grid = drawRoutes(oneRoute, natFixMap, proj);
			
			for (String key : coordsMap.keySet()) {
				RegionCoords coords = coordsMap.get(key);
				
				double cnt = 0;
				double sum = 0;
				
				for (int[] xy : coords) {
					
					int x = xy[0];
					int y = xy[1];
					
					// Out-of-bounds pixels still count in cnt, so they lower the covered fraction.
					if (x >= 0 && x < width && y >= 0 && y < height && grid[x][y] > 0) {
						sum++;
					}
					
					cnt++;
				}
				
				// The test is strict: 3 of 20 pixels gives 0.15 and is skipped, while 4 of 20
				// gives 0.2 and adds one. A segment with no pixels gives 0/0 = NaN, which fails
				// the test.
				if (sum / cnt  > thresh) {
					
					Double w = weightMap.get(key);
					
					if (w == null) {
						weightMap.put(key, 1.);
					} else {
						weightMap.put(key, w + 1);
					}
					
				}
				
			}

		}
		
		return weightMap;
	}
}
