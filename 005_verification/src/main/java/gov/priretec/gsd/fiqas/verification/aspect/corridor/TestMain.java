/*
 * Reads the Vertically_Integrated_Water grid from a NetCDF file. It resamples the grid by nearest
 * neighbor onto an HRRR projection rescaled by one quarter, then writes it as a color-mapped PNG
 * heat map and exits. The color ramp comes from the grid's own minimum and maximum, trimmed at
 * both ends. getMbr returns the latitude/longitude bounding box of an airway's points.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import gov.priretec.gsd.fiqas.cartography.Projection;
import gov.priretec.gsd.fiqas.cartography.Reprojection;
import gov.priretec.gsd.fiqas.util.grid.tool.GridSummary;
import gov.priretec.gsd.fiqas.util.image.ColorMappingBase;
import gov.priretec.gsd.fiqas.util.image.GridDrawlerer;
import gov.priretec.gsd.fiqas.util.image.RainbowColorMapping;
import gov.priretec.gsd.fiqas.util.io.NetcdfRead;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class TestMain {

	public static void main(String[] args) {
		
		
		String fileName = "/mnt/user/analyst/tmp/hrrr.ncf";
		NetcdfRead.dumpHeader(fileName);
		
		// The cast needs the variable's raw data to be a float[][]; any other array shape throws
		// ClassCastException.
		float[][] grid = (float[][])NetcdfRead.staticRead(fileName, "Vertically_Integrated_Water", true).getRaw();
		System.out.println(grid.length + ", " + grid[0].length);
		
		// send to higher resolution grid for inspection
		Projection hrrr = Projection.newHrrrInstance();
		Projection destProj = Projection.newHrrrInstance();
		double startSca = hrrr.getScaleForX();
		double scale = 4.0;
		// Only destProj gets scale 1/4 = 0.25; hrrr is the source that nearestNeighbor samples
		// from, and the second print shows the resampled size.
		destProj.setScale(1 / scale);
		grid = Reprojection.nearestNeighbor(hrrr, grid, destProj);
		System.out.println(grid.length + ", " + grid[0].length);
		
		boolean doGrid = true;
		if (doGrid) {
			fileName = "/mnt/user/analyst/tmp/hrrrHeatMap_12km.png";
			// hasAlpha is true and the alpha byte is zero, so the background color is fully
			// transparent and values at the bottom anchor are not painted.
			Color background = new Color(0x00a0a0a0, true);
			float[] minMax = GridSummary.getMinMax(grid);
			float minValue = minMax[0];
			float maxValue = minMax[1];
			float delta = maxValue - minValue;
			// Narrows the range to between 10% above the minimum and 30% below the maximum: min 0
			// and max 50 give delta 50, a range of 5 to 35, and a new delta of 30.
			minValue += .1 * delta;
			maxValue -= .3 * delta;
			delta = maxValue - minValue;
			// Anchors sit at 0%, 20%, 60% and 100% of the trimmed range (5, 11, 23 and 35 in that
			// example), matching the four colors one to one.
			float[] anchors = new float[] {
					minValue,
					(float) (minValue + .2 * delta),
					(float) (minValue + .6 * delta),
					maxValue,
			};
			Color[] colors = new Color[] {
					background,
					new Color(240, 210, 0, 200),
					new Color(255, 150, 0, 200),
					new Color(0xf0ff0000, true)
			};
			ColorMappingBase cm = new RainbowColorMapping(anchors, colors);
			cm.setMinValue(minValue);
			cm.setMaxValue(maxValue);
			GridDrawlerer.write(grid, cm, fileName);
			System.out.println(fileName);
		}
		System.exit(0);
		
		String faddsAwyFileName = "/mnt/share/data/fadds/AWY.txt";
		HashMap<String, Airway> awyMap = FaddsReader.readAirwaysFromAwyFile(faddsAwyFileName);
		String dersFileName = "/mnt/user/analyst/tmp/ders/ENHIGH.DAT";
		HashMap<String, Airway> airwayMap = DersReader.readAirways(dersFileName, DersReader.getJAndQIdent());
		Set<String> missingSet = new HashSet<String>();
		for (String key : awyMap.keySet()) {
			if (!airwayMap.keySet().contains(key)) {
				missingSet.add(key);
			} else {
				Airway faddsAwy = awyMap.get(key);
				Airway dersAwy = airwayMap.get(key);
				double[] faddsMbr = getMbr(faddsAwy);
				double[] dersMbr = getMbr(dersAwy);
				for (int i=0; i<faddsMbr.length; i++) {
					if (Math.abs(faddsMbr[i] - dersMbr[i]) > 0.05) {
						System.out.println("Different: " + key + ": " + faddsAwy.getNumFna() + ", " + dersAwy.getNumFna() + ": " + faddsMbr[i] + " vs " + dersMbr[i]);
						// list them
						System.out.println("FADDS");
						for (Fna fna : faddsAwy.getFnaList()) {
							System.out.println("\t" + fna);
						}
						System.out.println("DERS");
						for (Fna fna : dersAwy.getFnaList()) {
							System.out.println("\t" + fna);
						}
						break;
					}
				}
			}
		}
		
	}

	/**
	 * Returns {minLat, minLon, maxLat, maxLon}, where index 0 of each pair is latitude and index 1
	 * is longitude. Each bound starts at the opposite infinity so the first point replaces it, and
	 * an airway with no points yields {+inf, +inf, -inf, -inf]. For example, points (40, -105) and
	 * (42, -100) give {40, -105, 42, -100}.
	 */
	private static double[] getMbr(Airway airway) {
		double minLat = Double.POSITIVE_INFINITY;
		double minLon = Double.POSITIVE_INFINITY;
		double maxLat = Double.NEGATIVE_INFINITY;
		double maxLon = Double.NEGATIVE_INFINITY;
		for (double[] latLon : airway.getLatLons()) {
			double lat = latLon[0];
			double lon = latLon[1];
			if (minLat > lat) {
				minLat = lat;
			}
			if (maxLat < lat) {
				maxLat = lat;
			}
			if (minLon > lon) {
				minLon = lon;
			}
			if (maxLon < lon) {
				maxLon = lon;
			}
		}
		return new double[] { minLat, minLon, maxLat, maxLon };
	}
	
}
