/*
 * Projects airway and route geometry from latitude/longitude into the projection's pixel space,
 * builds a corridor of two parallel polylines around each projected line, turns each corridor into
 * a set of pixel coordinates, and paints lines, coverage counts or weights onto grids. The usual
 * chain is Airway.getLatLons or getSegmentLatLons, then projectLatLon, then getCorridorMap, then
 * getCoordsMap, then drawCoords or drawAirwayCoords. The string keys stay the same at each stage,
 * so maps from different stages can be joined by key. Every grid is indexed [x][y], with the width
 * as the first dimension. The line drawers add to the pixels they touch, so where lines overlap
 * their counts or weights sum.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import gov.priretec.gsd.fiqas.cartography.GreatCircle;
import gov.priretec.gsd.fiqas.cartography.Projection;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Distance;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Polygon;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Polyline;
import gov.priretec.gsd.fiqas.math.interpolate.Linear;
import gov.priretec.gsd.fiqas.util.image.draw.IncrementPointOnDoubleGrid;
import gov.priretec.gsd.fiqas.util.image.draw.IncrementPointOnIntGrid;
import gov.priretec.gsd.fiqas.util.image.draw.LineDrawler;
import gov.priretec.gsd.fiqas.util.image.region.ObjectSummary;
import gov.priretec.gsd.fiqas.verification.aspect.RegionCoords;
import gov.priretec.gsd.fiqas.verification.aspect.RegionCorridor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

public class Utility
{
	/**
	 * Stores every Fna of every airway in navaidMap under its identifier, using the value returned
	 * by getCopy. When two airways share an identifier, the airway visited later overwrites the
	 * earlier entry.
	 */
	public static void addAirwayFnaToFnaMap(HashMap<String, Airway> airwayMap,
			HashMap<String, Fna> navaidMap)
	{
		for (String key : airwayMap.keySet())
		{
			Airway airway = airwayMap.get(key);
			for (Fna fna : airway.getFnaList())
			{
				navaidMap.put(fna.getIdentifier(), fna.getCopy());
			}
		}
	}

	public static double mapNmToPixel(Projection proj, double widthInNm)
	{
		// There are 1.852 km in a nautical mile, so 5 NM is converted to 9.26 km before the pixel
		// size is measured.
		return mapKmToPixel(proj, widthInNm * 1.852);
	}

	public static double mapKmToPixel(Projection proj, double widthInKm)
	{
		// Measures the scale only at the image centre. The centre pixel is turned into lat/lon,
		// then a point widthInKm away is found to the north (bearing 0) and to the east (bearing
		// 90), and each point is projected back. The result is the mean of the two pixel
		// distances, so 10 px north and 12 px east give 11.
		double[] xy1 =
		{ proj.getIntendedWidth() / 2, proj.getIntendedHeight() / 2 };
		double[] latLon1 = proj.mapXY(xy1);
		double[] latLon2 = GreatCircle.getPointFromDegreeAndKm(latLon1, 0.0,
				widthInKm);
		double[] xy2 = proj.mapLatLon(latLon2);
		double diff = Distance.magnitude(xy1, xy2);
		latLon2 = GreatCircle.getPointFromDegreeAndKm(latLon1, 90.0, widthInKm);
		xy2 = proj.mapLatLon(latLon2);
		return (diff + Distance.magnitude(xy1, xy2)) / 2;
	}

	public static HashMap<String, RegionCorridor> getCorridorMap(
			HashMap<String, Airway> airwayMap, Projection proj, double pixelWidth)
	{
		// Builds one corridor per whole airway polyline. getSegmentCorridorMap below does the same
		// for each segment's lat/lons.
		HashMap<String, double[][]> latlonMap = Airway.getLatLons(airwayMap);
		HashMap<String, double[][]> xyMap = projectLatLon(latlonMap, proj);
		return getCorridorMap(xyMap, pixelWidth);
	}

	public static HashMap<String, RegionCoords> getCoordsMap(
			HashMap<String, Airway> airwayMap, Projection proj, double pixelWidth)
	{
		// The single-argument call matches the varargs overload, so getCoordsNew gets an empty
		// dims array.
		return getCoordsMap(getCorridorMap(airwayMap, proj, pixelWidth));
	}

	public static HashMap<String, RegionCorridor> getSegmentCorridorMap(
			HashMap<String, Airway> airwayMap, Projection proj, double pixelWidth)
	{
		HashMap<String, double[][]> latlonMap = Airway.getSegmentLatLons(airwayMap);
		HashMap<String, double[][]> xyMap = projectLatLon(latlonMap, proj);
		return getCorridorMap(xyMap, pixelWidth);
	}

	public static HashMap<String, RegionCoords> getSegmentCoordsMap(
			HashMap<String, Airway> airwayMap, Projection proj, double pixelWidth)
	{
		return getCoordsMap(getSegmentCorridorMap(airwayMap, proj, pixelWidth));
	}

	public static HashMap<String, double[][]> projectLatLon(
			HashMap<String, double[][]> latLonMap, Projection proj)
	{
		return projectLatLon(latLonMap, proj, false);
	}

	/**
	 * With onlyIn set, a key is kept only if at least one projected vertex lies inside [0,width) x
	 * [0,height). A line that crosses the image while all of its vertices lie outside it is
	 * dropped.
	 */
	public static HashMap<String, double[][]> projectLatLon(
			HashMap<String, double[][]> latLonMap, Projection proj, boolean onlyIn)
	{
		int width = proj.getIntendedWidth();
		int height = proj.getIntendedHeight();
		HashMap<String, double[][]> xyMap = new HashMap<String, double[][]>();
		double x;
		double y;
		for (String key : latLonMap.keySet())
		{
			double[][] latlons = latLonMap.get(key);
			int len = latlons.length;
			int numIn = 0;
			double[][] xys = new double[len][];
			for (int i = 0; i < len; ++i)
			{
				xys[i] = proj.mapLatLon(latlons[i]);
				if (onlyIn)
				{
					x = xys[i][0];
					y = xys[i][1];
					if (x >= 0 && x < width && y >= 0 && y < height)
					{
						++numIn;
					}
				}
			}
			if (!onlyIn || numIn > 0) xyMap.put(key, xys);
		}
		return xyMap;
	}

	public static double[][] projectLatLon(double[][] latlons, Projection proj)
	{
		int len = latlons.length;
		double[][] xys = new double[len][];
		for (int i = 0; i < len; ++i)
		{
			xys[i] = proj.mapLatLon(latlons[i]);
		}
		return xys;
	}

	public static HashMap<String, RegionCorridor> getCorridorMap(
			HashMap<String, double[][]> xyMap, double widthInPixel)
	{
		HashMap<String, RegionCorridor> map = new HashMap<String, RegionCorridor>();
		// The keys of the result match those of xyMap. Each polyline is offset to both sides by
		// widthInPixel, and the two sides are stored together.
		for (String key : xyMap.keySet())
		{
			double[][] xy = xyMap.get(key);
			Polyline poly = new Polyline(xy);
			Polyline[] polys = poly.getBothParallelPolylines(widthInPixel);
			map.put(key, new RegionCorridor(polys));
		}
		return map;
	}

	public static HashMap<String, RegionCoords> getCoordsMap(
			HashMap<String, RegionCorridor> corridorMap, Projection proj)
	{
		return getCoordsMap(corridorMap, new int[]
		{ proj.getIntendedWidth(), proj.getIntendedHeight() });
	}

	public static HashMap<String, RegionCoords> getCoordsMap(
			HashMap<String, RegionCorridor> corridorMap, int... dims)
	{
		HashMap<String, RegionCoords> coordsMap = new HashMap<String, RegionCoords>();
		for (String key : corridorMap.keySet())
		{
			RegionCorridor corridor = corridorMap.get(key);
			RegionCoords coordsNew = getCoordsNew(key, corridor, dims);
			// A key is left out when rasterising its corridor gives null.
			if (coordsNew != null)
			{
				coordsMap.put(key, coordsNew);
			}
		}
		return coordsMap;
	}

	public static RegionCoords getCoordsNew(String name, RegionCorridor corridor,
			int... dims)
	{
		// close the corridor: one side forward, the other side reversed
		Polygon poly = new Polygon(corridor.corridorParts[0]);
		// Walking the second side backwards makes the vertex order go around the outline. In
		// forward order the closing edges would cross each other.
		Iterator<double[]> it = corridor.corridorParts[1].reverseVertexIterator();
		while (it.hasNext())
		{
			poly.addVertex(it.next());
		}
		// The four-element array is passed to ObjectSummary.getCoords for it to fill, and it then
		// goes into the RegionCoords.
		int[] foundMbr = new int[4];
		Set<int[]> coords = ObjectSummary.getCoords(poly, dims, foundMbr);
		return coords == null ? null : new RegionCoords(name, coords, foundMbr,
				true);
	}

	public static int[][] drawAirwayRuns(
			HashMap<String, List<double[]>> airwayRunsMap,
			HashMap<String, double[][]> xyMap, int width, int height)
	{
		return drawAirwayRuns(airwayRunsMap, xyMap, new int[width][height]);
	}

	public static int[][] drawAirwayRuns(
			HashMap<String, List<double[]>> airwayRunsMap,
			HashMap<String, double[][]> xyMap, int[][] grid)
	{
		drawAirwayRuns(airwayRunsMap, xyMap, new IncrementPointOnIntGrid(grid));
		return grid;
	}

	public static void drawAirwayRuns(
			HashMap<String, List<double[]>> airwayRunsMap,
			HashMap<String, double[][]> xyMap, IncrementPointOnIntGrid ipoig)
	{
		// Each double[] in a run holds two fractional vertex indices into the projected polyline
		// with the same key. Keys that have no entry in xyMap are skipped.
		for (String key : airwayRunsMap.keySet())
		{
			List<double[]> awyRuns = airwayRunsMap.get(key);
			double[][] xys = xyMap.get(key);
			if (xys != null)
			{
				for (double[] vertices : awyRuns)
				{
					double v1 = vertices[0];
					double v2 = vertices[1];
					// The run is put in ascending order so the loop below can walk forward along
					// the polyline.
					if (v1 > v2)
					{
						double tmp = v1;
						v1 = v2;
						v2 = tmp;
					}
					int[] xy1 = new int[2];
					int[] xy2 = new int[2];
					int[] last = new int[2];
					int idx1 = getPixel(v1, xys, xy1);
					int idx2 = getPixel(v2, xys, last);
					// For example, v1=1.5 and v2=2.5 give idx1=2 and idx2=3. The loop draws from
					// the midpoint of vertices 1 and 2 to vertex 2, and the last line runs from
					// vertex 2 to the midpoint of vertices 2 and 3.
					for (int i = idx1; i < idx2; ++i)
					{
						getPixel(i, xys, xy2);
						LineDrawler.addLine(xy1, xy2, ipoig);
						// The two buffers are swapped, so the end of this line becomes the start
						// of the next and the old start array is reused.
						int[] xy = xy2;
						xy2 = xy1;
						xy1 = xy;
					}
					LineDrawler.addLine(xy1, last, ipoig);
				}
			}
		}
	}

	// fractional vertex index: interpolate between neighbouring vertices
	private static int getPixel(double idx, double[][] xys, int[] ans)
	{
		// The cast truncates, so 2.25 gives i=2 and a point a quarter of the way from vertex 2 to
		// vertex 3. A fractional idx must be below the last vertex index, because xys[i + 1] is
		// read.
		int i = (int) idx;
		if (i == idx)
		{
			ans[0] = (int) Math.round(xys[i][0]);
			ans[1] = (int) Math.round(xys[i][1]);
		}
		else
		{
			double p = idx - i;
			double[] pnt1 = xys[i];
			double[] pnt2 = xys[i + 1];
			ans[0] = (int) Math.round(Linear.interpolate(pnt1[0], pnt2[0], p));
			ans[1] = (int) Math.round(Linear.interpolate(pnt1[1], pnt2[1], p));
		}
		// Returns the first whole vertex after idx, which for a whole idx is idx+1. The caller's
		// loop therefore never visits the start vertex a second time.
		return i + 1;
	}

	/**
	 * Vertices are rounded to pixels and joined in order, and every polyline in the map is drawn
	 * whatever its key. A polyline with one vertex draws nothing.
	 */
	public static int[][] drawAirway(HashMap<String, double[][]> xyMap, int width,
			int height)
	{
		int[][] grid = new int[width][height];
		IncrementPointOnIntGrid ipoig = new IncrementPointOnIntGrid(grid);
		for (double[][] xys : xyMap.values())
		{
			int[] xy1 =
			{ (int) Math.round(xys[0][0]), (int) Math.round(xys[0][1]) };
			for (int i = 1; i < xys.length; ++i)
			{
				int[] xy2 =
				{ (int) Math.round(xys[i][0]), (int) Math.round(xys[i][1]) };
				LineDrawler.addLine(xy1, xy2, ipoig);
				xy1 = xy2;
			}
		}
		return grid;
	}

	public static double[][] drawAirway(HashMap<String, double[][]> xyMap,
			HashMap<String, Double> weightMap, int width, int height)
	{
		return drawAirway(xyMap, weightMap, new double[width][height]);
	}

	public static double[][] drawAirway(HashMap<String, double[][]> xyMap,
			HashMap<String, Double> weightMap, double[][] grid)
	{
		Double value;
		double[][] xys;
		IncrementPointOnDoubleGrid ipodg = new IncrementPointOnDoubleGrid(grid);
		for (String key : xyMap.keySet())
		{
			value = weightMap.get(key);
			// Only keys that have a weight are drawn, and each pixel on a line gets that weight
			// added.
			if (value != null)
			{
				xys = xyMap.get(key);
				int[] xy1 =
				{ (int) Math.round(xys[0][0]), (int) Math.round(xys[0][1]) };
				for (int i = 1; i < xys.length; ++i)
				{
					int[] xy2 =
					{ (int) Math.round(xys[i][0]), (int) Math.round(xys[i][1]) };
					LineDrawler.addLine(xy1, xy2, value, ipodg);
					xy1 = xy2;
				}
			}
		}
		return grid;
	}

	/**
	 * Pixels of regions that overlap add up their weights, so weights 2.0 and 0.5 on one pixel
	 * give 2.5. Coordinates outside the grid are ignored.
	 */
	public static double[][] drawAirwayCoords(
			HashMap<String, RegionCoords> coordsMap,
			HashMap<String, Double> weightMap, int width, int height)
	{
		double[][] grid = new double[width][height];
		int x;
		int y;
		Double w;
		for (String key : coordsMap.keySet())
		{
			w = weightMap.get(key);
			if (w != null)
			{
				for (int[] xy : coordsMap.get(key))
				{
					x = xy[0];
					y = xy[1];
					if (x >= 0 && x < width && y >= 0 && y < height)
					{
						grid[x][y] += w;
					}
				}
			}
		}
		return grid;
	}

	public static int[][] drawRoutes(Iterable<Route> routes,
			HashMap<String, Fna> natFixMap, Projection proj)
	{
		int d1 = proj.getIntendedWidth();
		int d2 = proj.getIntendedHeight();
		int[][] grid = new int[d1][d2];
		double dist;
		double dAprtDist = 0;
		double aAprtDist = 0;
		IncrementPointOnIntGrid ipoig = new IncrementPointOnIntGrid(grid);
		Fna fna;
		for (Route route : routes)
		{
			List<String> fnaNames = route.fnaNames;
			int len = fnaNames.size();
			int strIdx = 0;
			int endIdx = len;
			// Because the threshold is 0, the start is the first listed fix that is known and
			// whose lat/lon differs from the departure airport's. If there is no such fix, strIdx
			// stays 0.
			fna = natFixMap.get(route.dArpt);
			if (fna != null)
			{
				double[] dAprt = fna.getLatLon();
				for (int i = 0; i < len; ++i)
				{
					fna = natFixMap.get(fnaNames.get(i));
					if (fna != null)
					{
						dist = Distance.magnitude(dAprt, fna.getLatLon());
						if (dist > dAprtDist)
						{
							strIdx = i;
							break;
						}
					}
				}
			}
			fna = natFixMap.get(route.aArpt);
			if (fna != null)
			{
				double[] aAprt = fna.getLatLon();
				// Scans backwards for the last fix that differs from the arrival airport, and
				// endIdx is one past it. Index 0 is never checked. For example, [DEP, A, B, ARR]
				// with the airports at DEP and ARR gives strIdx=1 and endIdx=3, so only A to B is
				// drawn.
				for (int i = len - 1; i > 0; --i)
				{
					fna = natFixMap.get(fnaNames.get(i));
					if (fna != null)
					{
						dist = Distance.magnitude(aAprt, fna.getLatLon());
						if (dist > aAprtDist)
						{
							endIdx = i + 1;
							break;
						}
					}
				}
			}
			// When strIdx is endIdx-1, the loop below draws nothing.
			if (strIdx >= 0 && strIdx < endIdx)
			{
				int[] xy1 = null;
				fna = natFixMap.get(fnaNames.get(strIdx));
				if (fna != null)
				{
					xy1 = proj.mapLatLonToPixel(fna.getLatLon());
				}
				for (int i = strIdx + 1; i < endIdx; ++i)
				{
					fna = natFixMap.get(fnaNames.get(i));
					int[] xy2 = fna == null ? null : proj.mapLatLonToPixel(fna
							.getLatLon());
					// A fix missing from natFixMap breaks the chain, so both segments that touch
					// it are skipped.
					if (xy1 != null && xy2 != null)
					{
						LineDrawler.addLine(xy1, xy2, ipoig);
					}
					xy1 = xy2;
				}
			}
		}
		return grid;
	}

	public static int[][] drawSegment(Fna fna1, Fna fna2, Projection proj,
			int[][] grid)
	{
		// A null grid is replaced by a new one sized to the projection.
		if (grid == null)
		{
			grid = new int[proj.getIntendedWidth()][proj.getIntendedHeight()];
		}
		drawSegment(fna1, fna2, proj, new IncrementPointOnIntGrid(grid));
		return grid;
	}

	public static void drawSegment(Fna fna1, Fna fna2, Projection proj,
			IncrementPointOnIntGrid ipoig)
	{
		double[] xy1 = proj.mapLatLon(fna1.getLatLon());
		double[] xy2 = proj.mapLatLon(fna2.getLatLon());
		drawSegment(xy1, xy2, ipoig);
	}

	public static int[][] drawSegment(double[] xy1, double[] xy2, Projection proj)
	{
		return drawSegment(xy1, xy2, proj.getIntendedWidth(), proj
				.getIntendedHeight());
	}

	public static int[][] drawSegment(double[] xy1, double[] xy2, int width,
			int height)
	{
		return drawSegment(xy1, xy2, new int[width][height]);
	}

	public static int[][] drawSegment(double[] xy1, double[] xy2, int[][] grid)
	{
		IncrementPointOnIntGrid ipoig = new IncrementPointOnIntGrid(grid);
		drawSegment(xy1, xy2, ipoig);
		return grid;
	}

	public static void drawSegment(double[] xy1, double[] xy2,
			IncrementPointOnIntGrid ipoig)
	{
		// A null endpoint draws nothing. The endpoints are rounded to the nearest pixel.
		if (xy1 != null && xy2 != null)
		{
			LineDrawler.addLine((int) Math.round(xy1[0]), (int) Math
					.round(xy1[1]), (int) Math.round(xy2[0]),
					(int) Math.round(xy2[1]), ipoig);
		}
	}

	public static int[][] drawSegCnt(HashMap<String, Airway> airwayMap,
			Projection proj, int pixelWidth)
	{
		int d1 = proj.getIntendedWidth();
		int d2 = proj.getIntendedHeight();
		// Each pixel ends up counting how many segment corridors cover it.
		return drawCoords(d1, d2, getSegmentCoordsMap(airwayMap, proj, pixelWidth));
	}

	public static int[][] drawCoords(Projection proj,
			HashMap<String, RegionCoords> coordsMap)
	{
		return drawCoords(proj.getIntendedWidth(), proj.getIntendedHeight(),
				coordsMap);
	}

	public static int[][] drawCoords(int width, int height,
			HashMap<String, RegionCoords> coordsMap)
	{
		int[][] grid = new int[width][height];
		int x;
		int y;
		for (String key : coordsMap.keySet())
		{
			RegionCoords coords = coordsMap.get(key);
			for (int[] xy : coords)
			{
				x = xy[0];
				y = xy[1];
				// Each coordinate a region lists adds one, and coordinates outside the grid are
				// dropped.
				if (x >= 0 && x < width && y >= 0 && y < height)
				{
					grid[x][y]++;
				}
			}
		}
		return grid;
	}

	public static void drawStarCorridor(Projection proj,
			HashMap<String, Polyline> segMap,
			HashMap<String, RegionCorridor> corridorMap, String outFileName)
	{
		// Segments are drawn in red and their two corridor edges in white, on the image's default
		// black background. Every key in segMap must have a corridor in corridorMap.
		int width = proj.getIntendedWidth();
		int height = proj.getIntendedHeight();
		BufferedImage bi = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = bi.createGraphics();
		RegionCorridor corridor;
		for (String key : segMap.keySet())
		{
			graphics.setColor(Color.red);
			graphics.draw(segMap.get(key).toAwtShape());
			graphics.setColor(Color.white);
			corridor = corridorMap.get(key);
			graphics.draw(corridor.corridorParts[0].toAwtShape());
			graphics.draw(corridor.corridorParts[1].toAwtShape());
		}
		try
		{
			// Parent folders are created first so that writing to a new path can succeed.
			File parent = new File(outFileName).getParentFile();
			if (parent != null) parent.mkdirs();
			// The image format is the text after the last dot, so "out/star.png" is written as
			// "png". An IOException is rethrown unchecked.
			ImageIO.write(bi, outFileName
					.substring(outFileName.lastIndexOf(".") + 1), new File(
					outFileName));
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}
}
