/*
 * Loads every stored airway run and STAR/DP row from TrafficDb and accumulates them on an int grid
 * sized to the projection's intended width and height. The grid is written twice as PNG: once as a
 * binary image and once as a white-to-black ramp spanning its minimum and maximum. Airway runs are
 * drawn from the precomputed airway XY map, and each STAR/DP row becomes a segment between two
 * projected points.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import gov.priretec.gsd.fiqas.cartography.Projection;
import gov.priretec.gsd.fiqas.util.grid.tool.GridSummary;
import gov.priretec.gsd.fiqas.util.image.ColorMapping;
import gov.priretec.gsd.fiqas.util.image.GridDrawlerer;
import gov.priretec.gsd.fiqas.util.image.LinearColorMapping;
import gov.priretec.gsd.fiqas.util.image.draw.IncrementPointOnIntGrid;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

public class TrafficDraw {

	private HashMap<String, Fna> fnaMap;
	private HashMap<String, double[][]> airwayXyMap;
	private Projection proj;
	private TrafficDb trafficDb = new TrafficDb();

	public static void draw(HashMap<String, Fna> fnaMap, HashMap<String, double[][]> airwayXyMap, Projection proj) {
		new TrafficDraw(fnaMap, airwayXyMap, proj).draw();
	}
	
	public TrafficDraw(HashMap<String, Fna> fnaMap, HashMap<String, double[][]> airwayXyMap, Projection proj) {
		this.fnaMap = fnaMap;
		this.airwayXyMap = airwayXyMap;
		this.proj = proj;
	}
	
	public void draw() {
		HashMap<String, List<double[]>> airwayRunsMap = trafficDb.getRuns();
		List<String[]> starDpSegs = trafficDb.getStarDpSegments();
		int[][] runs = drawOnGrid(airwayRunsMap, starDpSegs);
		
		
		String fileName = "/mnt/user/analyst/tmp/insite/awyRuns.png";
		GridDrawlerer.writeBinary(runs, fileName);
		System.out.println(fileName);
		fileName = "/mnt/user/analyst/tmp/insite/awyRunsGrey.png";
		ColorMapping cm = new LinearColorMapping(GridSummary.getMinMax(runs), Color.white, Color.black);
		GridDrawlerer.write(runs, cm, fileName);
		System.out.println(fileName);
	}
	
	private int[][] drawOnGrid(HashMap<String, List<double[]>> airwayRunsMap, List<String[]> starDpSegs) {
		int[][] grid = Utility.drawAirwayRuns(airwayRunsMap, airwayXyMap, proj.getIntendedWidth(), proj.getIntendedHeight());
		// ipoig is built on the same array this method returns, so segments drawn through it land
		// in the grid that already holds the airway runs.
		IncrementPointOnIntGrid ipoig = new IncrementPointOnIntGrid(grid);
		for (String[] seg : starDpSegs) {
			// seg[0] is the airport and seg[1] the fna name, and both are looked up in fnaMap; a
			// row with either key missing is skipped.
			Fna fna1 = fnaMap.get(seg[0]);
			Fna fna2 = fnaMap.get(seg[1]);
			if (fna1 != null && fna2 != null ) {
				double[] xy1 = proj.mapLatLon(fna1.getLatLon());
				double[] xy2 = proj.mapLatLon(fna2.getLatLon());
				Utility.drawSegment(xy1, xy2, ipoig);
			}
		}
		return grid;
	}
	
}
