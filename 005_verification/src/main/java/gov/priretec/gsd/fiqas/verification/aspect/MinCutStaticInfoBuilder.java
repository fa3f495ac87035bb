/*
 * Turns sector outlines into weighted pairs of corridor polylines. readSectors projects each
 * shapefile feature to pixel coordinates. splitRegions cuts every polygon with lines through its
 * bounding-box center at evenly spaced angles, and writeMultiCorridors writes the resulting side
 * polylines to a text file. Each cut goes through findIntersects, which reduces the polygon's
 * crossings to the farthest-apart pair; the boundary between those crossings is split into two
 * halves, and openHalf trims each half to the stretch near the cut line. Another path splits along
 * the principal axis of a region's pixels, and an older one cuts halves at perpendicular openings;
 * the draw methods share one lazily created image in bi.
 */
package gov.priretec.gsd.fiqas.verification.aspect;

import gov.priretec.gsd.fiqas.cartography.Projection;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Distance;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Line;
import gov.priretec.gsd.fiqas.math.coord.cartesian.LineSegment;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Point;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Polygon;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Polyline;
import gov.priretec.gsd.fiqas.util.image.region.BoundingPolygon;
import gov.priretec.gsd.fiqas.util.image.region.FindNext;
import gov.priretec.gsd.fiqas.util.image.region.ObjectSummary;
import gov.priretec.gsd.fiqas.util.io.shapefile.Shapefile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

public class MinCutStaticInfoBuilder {
	
	public MinCutStaticInfoBuilder() {
		
	}

	/**
	 * Runs the angle-based pipeline with fixed file paths: reads sectors in the projection from
	 * Projection.newNcwdInstance, calls RegionCoordsBuilder.build, splits each sector at 8 angles
	 * and writes the corridors.
	 */
	public static void main(String[] args) {
		System.out.println("start");
		MinCutStaticInfoBuilder mcsib = new MinCutStaticInfoBuilder();
		String sectorShapefile = "/home/exampleuser/adnac2/useful/sector.shp";
		String regionGridFileName = "/data/adnac2/rtvs/users/exampleuser/tmp/sectorsOnNcwd.nc.gz";
		String regionNameToIdxFileName = "/data/adnac2/rtvs/users/exampleuser/tmp/sectorsOnNcwdMapping.txt";
		HashMap<String, Polygon> regionPolygonsMap = mcsib.readSectors(sectorShapefile, Projection.newNcwdInstance());
		RegionCoordsBuilder.build(regionGridFileName, regionNameToIdxFileName);
		String fileName = "/home/exampleuser/adnac2/tmp/mcrNCWDstaticInfo.txt";
		// With 8 splits the step is 180/8 = 22.5 degrees, so cuts are tried at 0, 22.5, ..., 157.5
		// degrees; 180 is left out because it gives the same line as 0.
		HashMap<String, RegionCorridor[]> multiCorridorMap = mcsib.splitRegions(regionPolygonsMap, 8);
		mcsib.writeMultiCorridors(fileName, multiCorridorMap);
		System.out.println(fileName);
		System.out.println("done");
	}
	
	/**
	 * Debug canvas shared by the draw methods; it is created on first draw at sizeX by sizeY and
	 * set back to null once saveImage has tried to write it.
	 */
	BufferedImage bi = null;	
	/**
	 * Canvas size in pixels; drawCoords needs every coordinate inside 0..sizeX-1 and 0..sizeY-1,
	 * or setRGB throws.
	 */
	int sizeX = 1830;
	int sizeY = 918;
	
	/**
	 * Writes one block per sector: a header "name count", then for each corridor a line "weight:
	 * n0 n1" with the vertex counts of its two parts, followed by n0 and then n1 coordinate lines,
	 * so a reader can split the vertex run using the counts. Sector order follows HashMap
	 * iteration and is not fixed; an IOException is printed and the method returns.
	 */
	public void writeMultiCorridors(String fileName, HashMap<String, RegionCorridor[]> multiCorridorMap) {
		try {
			PrintWriter pw = null;
			pw = new PrintWriter(new FileWriter(fileName));
			for (String key : multiCorridorMap.keySet()) {
				RegionCorridor[] rcArray = multiCorridorMap.get(key);
				pw.println(key+" "+rcArray.length);
				for (RegionCorridor rc : rcArray) {
					Polyline[] corridorParts = rc.corridorParts;
					// Only parts 0 and 1 are counted in the header, so this format expects exactly
					// two parts per corridor, while the loop below writes the vertices of every
					// part.
					pw.println("\t"+rc.weight+": "+corridorParts[0].getNumVertices()+" "+corridorParts[1].getNumVertices());
					for (Polyline poly : rc.corridorParts) {
						Iterator<double[]> it = poly.vertexIterator();
						while (it.hasNext()) {
							double[] coord = it.next();
							pw.printf("\t\t%f %f\n", coord[0], coord[1]);
						}
					}
				}
			}
			pw.close();			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Single-corridor format: a line "name n0 n1" followed by n0 vertices of the first polyline
	 * and n1 of the second, with no indentation or weights; each header is also echoed to standard
	 * output.
	 */
	public void writeCorridors(String fileName, HashMap<String, Polyline[]> corridorMap) {
		try {
			PrintWriter pw = null;
			pw = new PrintWriter(new FileWriter(fileName));
			for (String key : corridorMap.keySet()) {
				Polyline[] corridors = corridorMap.get(key);
				System.out.println(String.format("%s %d %d\n", key, corridors[0].getNumVertices(), corridors[1].getNumVertices()));
				pw.printf("%s %d %d\n", key, corridors[0].getNumVertices(), corridors[1].getNumVertices());
				Iterator<double[]> it = corridors[0].vertexIterator();
				while (it.hasNext()) {
					double[] coord = it.next();
					pw.printf("%f %f\n", coord[0], coord[1]);
				}
				it = corridors[1].vertexIterator();
				while (it.hasNext()) {
					double[] coord = it.next();
					pw.printf("%f %f\n", coord[0], coord[1]);
				}				
			}
			pw.close();			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks each pixel green on the shared canvas, creating the canvas first if needed; x is
	 * coord[0] and y is coord[1].
	 */
	public void drawCoords(List<int[]> coords) {
		if (bi == null) {
			bi = new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_RGB);
		}
		for (int[] coord : coords) {
			bi.setRGB(coord[0], coord[1], 0xff00ff00);
		}
	}
	
	public void drawSector(Polygon sector) {
		if (bi == null) {
			bi = new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_RGB);
		}
		// Fills the polygon's AWT shape in red; drawLine and drawJetway stroke in white and
		// drawHalf in yellow, all on the same canvas, so later calls paint over earlier ones.
		Graphics2D graphics = bi.createGraphics();
		graphics.setColor(Color.red);
		graphics.fill(sector.toAwtShape());		
	}
	
	public void drawLine(Line line) {
		if (bi == null) {
			bi = new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_RGB);
		}
		Graphics2D graphics = bi.createGraphics();
		graphics.setColor(Color.white);
		graphics.draw(line.toAwtShape());		
	}
	
	public void drawJetway(Polyline jetway) {
		if (bi == null) {
			bi = new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_RGB);
		}
		Graphics2D graphics = bi.createGraphics();
		graphics.setColor(Color.white);
		graphics.draw(jetway.toAwtShape());				
	}
	
	public void drawHalf(Polyline half) {
		if (bi == null) {
			bi = new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_RGB);
		}
		Graphics2D graphics = bi.createGraphics();
		graphics.setColor(Color.yellow);
		graphics.draw(half.toAwtShape());		
	}
	
	/**
	 * Writes the canvas only if at least one pixel differs from the pixel at (0,0), which is taken
	 * as the background; a blank canvas is kept, so later drawing adds to it. bi must already have
	 * been created by a draw method.
	 */
	public void saveImage(String fileName) {
		int width  = bi.getWidth();
        int height = bi.getHeight();
		int fillValue = bi.getRGB(0, 0);
		boolean somethingToDraw = false;
		for (int i=0; i<width; i++) {
			for (int j=0; j<height; j++) {
				if (bi.getRGB(i, j) != fillValue) {
					somethingToDraw = true;
					break;
				}
			}
			if (somethingToDraw) {
				break;
			}
		}
		if (somethingToDraw) {
			try {
				// The image format is the text after the last dot, so "out.png" gives "png"; a
				// name without a dot yields the whole name as the format.
				ImageIO.write(bi, fileName.substring(fileName.lastIndexOf(".")+1), new File(fileName));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs whether or not the write failed, so the next draw starts on a fresh canvas.
				bi = null;
			}
		}
	}
	
	/**
	 * Major-axis variant: sectors with no entry in regionCoordsMap are left out of the result, and
	 * a failed split prints the sector name and ends the process.
	 */
	public HashMap<String, Polyline[]> splitRegions(HashMap<String, Polygon> regionPolygons, HashMap<String, RegionCoords> regionCoordsMap) {
		HashMap<String, Polyline[]> corridorMap = new HashMap<>();
		for (String key : regionPolygons.keySet()) {
			Polygon polygon = regionPolygons.get(key);
			RegionCoords rc = regionCoordsMap.get(key);
			if (rc != null) {
				Polyline[] corridor = splitPolygonOnMajorAxis(polygon, rc);
				if (corridor == null || corridor[0] == null || corridor[1] == null) {
					System.err.println("bad split: "+key+", "+(corridor == null ? 0 : corridor.length));
					System.exit(0);
				}
				corridorMap.put(key, corridor);
			}
		}
		return corridorMap;
	}
	
	/**
	 * Angle variant: for each sector, cuts at numSplits angles from 0 up to 180 degrees and keeps
	 * the successful cuts as RegionCorridor objects whose weights are each cut's share of the
	 * sector's total.
	 */
	public HashMap<String, RegionCorridor[]> splitRegions(HashMap<String, Polygon> regionPolygons, int numSplits) {
		HashMap<String, RegionCorridor[]> corridorMap = new HashMap<>();
		// One list is reused across sectors: it is cleared for each sector, and its contents are
		// copied into a new array before the next clear.
		List<RegionCorridor> list = new ArrayList<>();
		for (String key : regionPolygons.keySet()) {
			list.clear();
			Polygon polygon = regionPolygons.get(key);
			// A numSplits of 0 gives an infinite step, so only angle 0 is tried.
			double delta =  180.0/numSplits;
			for (double angle=0.0; angle<180.0; angle+=delta) {
				RegionCorridor rc = splitPolygonOnAngle(polygon, angle);
				Polyline[] corridor = rc.corridorParts;
				// A failed cut is reported and skipped, so it adds nothing to the weight sum
				// below.
				if (corridor == null || corridor[0] == null || corridor[1] == null) {
					System.err.println("bad split: "+key);
				} else {
					list.add(rc);
				}
			}
			// normalize the weights so they sum to one
			double sum = 0.0;
			for (RegionCorridor rc : list) {
				sum += rc.weight;
			}
			RegionCorridor[] rcArray = new RegionCorridor[list.size()];
			int idx = 0;
			// Example: raw weights 30 and 10 sum to 40 and become 0.75 and 0.25. If every kept
			// weight is 0, the sum is 0, each division gives NaN and the sector is dropped; with
			// no kept cuts the array is empty and the sector maps to it.
			boolean hasNaN = false;
			for (RegionCorridor rc : list) {
				rcArray[idx++] = new RegionCorridor(rc, rc.weight/sum);
				if (Double.isNaN(rcArray[idx-1].weight)) {
					hasNaN = true;
				}
			}
			if (!hasNaN) {
				corridorMap.put(key, rcArray);
			}
		}
		return corridorMap;
	}
	
	/**
	 * Reads a plain-text outline file in which a line with one token starts a new polygon named by
	 * that line, and other lines give "lat lon" split on spaces, commas or tabs, with further
	 * fields ignored. Points are projected with proj.mapLatLon, and a later polygon with the same
	 * name replaces the earlier one.
	 */
	public HashMap<String, Polygon> readArtcc(String fileName, Projection proj) {
		HashMap<String, Polygon> map = new HashMap<>();
		List<double[]> list = new ArrayList<>();
		String name = null;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(fileName));
			String line = null;
			while ((line=in.readLine()) != null) {
				String[] strings = line.trim().split("[ ,\t]+");
				// A blank line also splits into one token and therefore starts a new polygon.
				if (strings.length == 1) {
					// Points read before the first name line go into the initial list, which is
					// replaced here without being stored.
					if (name != null) {
						map.put(name, new Polygon(list));
					}
					// The stored name is the raw line, so surrounding whitespace is kept.
					name = line;
					list = new ArrayList<>();
				} else {
					// Field 1 is longitude and field 0 latitude, so the file lists latitude first.
					double lon = Double.parseDouble(strings[1]);
					double lat = Double.parseDouble(strings[0]);
					list.add(proj.mapLatLon(lat, lon));
				}
			}
			// Stores the last polygon, which has no following name line to trigger its storing.
			if (name != null) {
				map.put(name, new Polygon(list));
			}			
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Reads each shapefile feature as a named polygon in pixel coordinates, naming it by field 0
	 * trimmed and taking its vertices from the feature's AWT path. Features sharing a name
	 * overwrite each other; an IOException is printed and whatever was read is returned.
	 */
	public HashMap<String, Polygon> readSectors(String fileName, Projection proj) {
		HashMap<String, Polygon> map = new HashMap<>();
		Shapefile shpFile = new Shapefile();
		try {
			shpFile.read(fileName);
			int numFeatures = shpFile.getNumFeatures();
			for (int i=0, color=1; i<numFeatures; i++, color++) {
				String name = shpFile.getStringFieldValue(i, 0).trim();
				Shape shp = shpFile.getFeatureAsAwtShape(i);
				List<double[]> polygonData = new ArrayList<>();
				double[] coords = new double[6];
				int segType;
				PathIterator pIt = shp.getPathIterator(null);
				while (!pIt.isDone()) {
					segType = pIt.currentSegment(coords);
					// Every segment's coordinates are projected, but only move-to and line-to
					// points are kept, so close and curve segments add nothing.
					int[] xy = proj.mapLatLonToPixel(coords);
					// A move-to that begins a later ring of a multi-part shape is appended to the
					// same list, so all rings end up in one vertex sequence.
					if (segType == PathIterator.SEG_MOVETO) {
						polygonData.add(new double[] {xy[0], xy[1]});
					} else if (segType == PathIterator.SEG_LINETO) {
						polygonData.add(new double[] {xy[0], xy[1]});
					}
					pIt.next();
				}
				map.put(name, new Polygon(polygonData, true));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Splits a sector along the principal axis of its pixel region. ObjectSummary gives the
	 * orientation and centroid, majorMinorAxes turns them into an axis segment, and the polygon's
	 * crossings with that axis mark where the boundary splits into two halves, each then trimmed
	 * near the axis. Returns null when two crossings cannot be found.
	 */
	public Polyline[] splitPolygonOnMajorAxis(Polygon polygon, RegionCoords rc) {
		ObjectSummary os = new ObjectSummary(rc.getCoords());
		LineSegment[] majorMinor = majorMinorAxes(os.getOrientation(), os.getCenterX(), os.getCenterY(), rc.getMbr());
		LineSegment majorAxis = majorMinor[0];
		// A region thinner than 4 along its minor axis is not split; the two segments offset 1 on
		// either side of the major axis are returned as the corridor.
		if (os.getMinorAxisLength() < 4.0) {
			LineSegment[] goodEnough = majorAxis.getBothParallelLineSegments(1.0);
			Polyline[] polys = {new Polyline(goodEnough[0]), new Polyline(goodEnough[1])};
			return polys;
		}
		Polyline jetwayAsPoly = new Polyline(majorAxis);
		int[] sectorIndices = new int[10];
		int[] jetwayIndices = new int[10];
		Point[] intersections = new Point[10];
		int numIntersections = findIntersects(polygon, jetwayAsPoly, sectorIndices, jetwayIndices, intersections);		
		// With a single crossing, the outline is replaced by the traced outline of the region's
		// pixels and the test is repeated; that replacement polygon is then used to build the
		// halves below.
		if (numIntersections == 1) {
			polygon = buildBoundingPolygon(rc);
			numIntersections = findIntersects(polygon, jetwayAsPoly, sectorIndices, jetwayIndices, intersections);
			if (numIntersections == 1) {
				return null;
			}
		} else if (numIntersections < 1 || numIntersections > 2) {
			throw new RuntimeException("Bad number of intersections: "+numIntersections);			
		}

		List<double[]> list = new ArrayList<>();
		list.add(intersections[0].asArray());
		// Taking edge i as running from vertex i to i+1, the first half is the crossing on edge
		// sectorIndices[0], vertices sectorIndices[0]+1 through sectorIndices[1], then the
		// crossing on edge sectorIndices[1]; findIntersects keeps sectorIndices[0] no larger than
		// sectorIndices[1].
		int idx=sectorIndices[0]+1, lastIdx=sectorIndices[1];
		while (idx<=lastIdx) {
			list.add(polygon.getVertex(idx++));
		}
		list.add(intersections[1].asArray());
		Polyline[] halfs = new Polyline[2];
		halfs[0] = new Polyline(list);
		list.clear();
		// The second half walks from past the second crossing round to the first, using negative
		// indices counted from the end: with 10 vertices and crossings on edges 2 and 6, it visits
		// indices -3 to 2, which are vertices 7, 8, 9, 0, 1, 2.
		idx = sectorIndices[1]+1 - polygon.getNumVertices();
		lastIdx=sectorIndices[0];
		list.add(intersections[1].asArray());
		while (idx<=lastIdx) {
			list.add(polygon.getVertex(idx++));
		}
		list.add(intersections[0].asArray());
		halfs[1] = new Polyline(list);
		
		double distance = 0.7*os.getMinorAxisLength()/2.0;
		distance = 20;
		Polyline majorAsPolyline = new Polyline(majorAxis);
		halfs[0] = openHalf(halfs[0], majorAsPolyline, distance);
		halfs[1] = openHalf(halfs[1], majorAsPolyline, distance);

		return halfs;
	}
	
	// Trims the half between its first and last crossings of the lines parallel to the jetway,
	// shrinking the parallel distance until both crossings are found.
	public Polyline openHalf(Polyline half, Polyline jetway, double distance) {
		// Tries distances 20, 19, ..., 1 for a start of 20 and returns at the first distance the
		// half crosses; a fractional start such as 0.5 is tried only once.
		for ( ; distance>0.0; distance -= 1.0) {
			Polyline[] parallelJetways = jetway.getBothParallelPolylines(distance);
			int idx1=0;
			int numEdges = half.getNumEdges();
			double[] pnt1 = null;
			// Forward scan: the first edge of the half that crosses either offset line gives idx1
			// and the start point; within one edge, offset 0 is tested before offset 1 and the
			// first hit is kept, not the nearest.
			edgeLoop:
			for (int j=0; j<numEdges; j++) {
				LineSegment edge = half.getEdge(j);
				for (int k=0; k<2; k++) {
					for (LineSegment jetwayEdge : parallelJetways[k]) {
						gov.priretec.gsd.fiqas.math.coord.cartesian.Shape shape = edge.intersection(jetwayEdge);
						if (shape != null && shape instanceof Point) {
							double[] pnt = ((Point)shape).asArray();
							idx1 = j;
							pnt1 = pnt;
							break edgeLoop;
						}
					}
				}
			}
			// Backward scan from the last edge. It tests the same pairs of edges and lines as the
			// forward scan, so it finds a crossing exactly when the forward scan did and pnt1 is
			// set. If both crossings lie on one edge, the result is just those two points.
			for (int j=numEdges-1; j>=0; j--) {
				LineSegment edge = half.getEdge(j);
				for (int k=0; k<2; k++) {
					for (LineSegment jetwayEdge : parallelJetways[k]) {
						gov.priretec.gsd.fiqas.math.coord.cartesian.Shape shape = edge.intersection(jetwayEdge);
						if (shape != null && shape instanceof Point) {
							double[] pnt = ((Point)shape).asArray();
							List<double[]> list = new ArrayList<>();
							list.add(pnt1);
							for (int l=idx1+1; l<=j; l++) {
								list.add(half.getVertex(l));
							}
							list.add(pnt);
							return new Polyline(list);
						}
					}
				}
			}
		}
		// No distance produced a crossing, so the half is returned untrimmed as a new Polyline.
		return new Polyline(half);
	}
	
	/**
	 * Maps an angle in degrees to a line slope after reducing the angle to the range (-180, 180];
	 * 90 and -90 map to positive infinity instead of a huge tan value. Example: 135 gives
	 * tan(135°) = -1.
	 */
	public double getSlope(double angleInDegrees) {
		// Java's % keeps the sign of the dividend: -270 % 360 is -270, which is raised to 90
		// below, and 450 % 360 is 90; both give infinity.
		angleInDegrees %= 360.0;
		if (angleInDegrees <= -180.0) {
			angleInDegrees += 360.0;
		}
		if (angleInDegrees > 180.0) {
			angleInDegrees -= 360;
		}
		if (angleInDegrees != 90 && angleInDegrees != -90) {
			return Math.tan(angleInDegrees*Math.PI/180.0);
		} else {
			return Double.POSITIVE_INFINITY;
		}
	}
	
	static int countIdx = 1;
	
	/**
	 * Cuts a polygon with the line at the given angle through the center of its bounding box and
	 * returns the two trimmed halves, weighted by the length of the cut between the two crossings.
	 */
	public RegionCorridor splitPolygonOnAngle(Polygon polygon, double angleInDegrees) {
		double[][] mbr = polygon.getMbr();
		double centerX = (mbr[0][0] + mbr[1][0])/2.0;
		double centerY = (mbr[0][1] + mbr[1][1])/2.0;
		double slope = getSlope(angleInDegrees);
		Line majorAxis = null;
		Line minorAxis = null;
		// The second point of each line is placed on the x = mbr[1][0] or y = mbr[1][1] edge,
		// using x when the slope is at most 1 in size and y otherwise, which keeps the two points
		// well apart. Example: box (0,0)-(100,50) at 45 degrees has center (50,25) and second
		// point (100,75), and the minor axis goes to (25,50), perpendicular to it.
		if (Double.isInfinite(slope)) {
			majorAxis = new Line(centerX, centerY, centerX, mbr[1][1]);
			minorAxis = new Line(centerX, centerY, mbr[1][0], centerY);
		} else if (slope == 0) {
			majorAxis = new Line(centerX, centerY, mbr[1][0], centerY);
			minorAxis = new Line(centerX, centerY, centerX, mbr[1][1]);
		} else if (slope <= 1 && slope >=-1) {
			majorAxis = new Line(centerX, centerY, mbr[1][0], slope*(mbr[1][0]-centerX)+centerY);
			minorAxis = new Line(centerX, centerY, centerX-(mbr[1][1]-centerY)*slope, mbr[1][1]);
		} else {
			majorAxis = new Line(centerX, centerY, centerX+(mbr[1][1]-centerY)/slope, mbr[1][1]);
			minorAxis = new Line(centerX, centerY, mbr[1][0], centerY-(mbr[1][0]-centerX)/slope);			
		}
		int[] sectorIndices = new int[10];
		Point[] intersections = new Point[10];
		// An edge lying on the line counts as its two endpoints, more than two crossings are
		// reduced to the farthest pair, and zero crossings throw below.
		int numIntersections = findIntersects(polygon, majorAxis, sectorIndices, intersections);
		if (numIntersections < 1 || numIntersections > 2) {
			throw new RuntimeException("Bad number of intersections: "+numIntersections);			
		}
		List<double[]> list = new ArrayList<>();
		list.add(intersections[0].asArray());
		int idx=sectorIndices[0]+1, lastIdx=sectorIndices[1];
		while (idx<=lastIdx) {
			list.add(polygon.getVertex(idx++));
		}
		list.add(intersections[1].asArray());
		Polyline[] halfs = new Polyline[2];
		halfs[0] = new Polyline(list);
		list.clear();
		// The second half wraps past the last vertex in the same way as in
		// splitPolygonOnMajorAxis.
		idx = sectorIndices[1]+1 - polygon.getNumVertices();
		lastIdx=sectorIndices[0];
		list.add(intersections[1].asArray());
		while (idx<=lastIdx) {
			list.add(polygon.getVertex(idx++));
		}
		list.add(intersections[0].asArray());
		halfs[1] = new Polyline(list);
		
		// The weight is the chord between the two crossings, measured before trimming: crossings
		// at (0,0) and (30,40) give 50.
		double weight = Distance.magnitude(halfs[0].getVertex(0),halfs[0].getVertex(-1));
		double bigValue = 10000.0;
		double distance = 20;
		// openHalf offsets a polyline, so the cut line is turned into a two-point polyline from
		// points bigValue along it from its defining points.
		Polyline majorAsPoly = new Polyline(new double[][] { majorAxis.getPointAwayFromFirst(-bigValue), majorAxis.getPointAwayFromSecond(bigValue) });
		halfs[0] = openHalf(halfs[0], majorAsPoly, distance);
		halfs[1] = openHalf(halfs[1], majorAsPoly, distance);				
		
		return new RegionCorridor(halfs, weight);
	}
	
	/**
	 * Traces the outline of a region's pixels: they are marked as 1 in a grid covering the
	 * bounding box, FindNext supplies a marked start cell, BoundingPolygon walks the boundary from
	 * it, and the points are shifted back to full-image coordinates.
	 */
	public Polygon buildBoundingPolygon(RegionCoords sc) {
		int[] mbr = sc.getMbr();
		int xOffset = mbr[0];
		int yOffset = mbr[1];
		// The box bounds are inclusive, so mbr {10, 20, 14, 22} gives a 5 by 3 grid; a pixel
		// outside the box would index outside the grid.
		int width = mbr[2] - xOffset + 1;
		int height = mbr[3] - yOffset + 1;
		int[][] grid = new int[width][height];
		List<int[]> coords = sc.getCoords();
		for (int[] coord : coords) {
			grid[coord[0]-xOffset][coord[1]-yOffset] = 1;
		}
		java.awt.Point startPnt = FindNext.newInstance(grid, 1).next();
		BoundingPolygon bp = new BoundingPolygon(grid);
		List<java.awt.Point> list = bp.getBoundingPolygon(startPnt.x, startPnt.y, true);
		double[][] points = new double[list.size()][];
		int idx = 0;
		for (java.awt.Point pnt : list) {
			points[idx++] = new double[] { (double)(pnt.x+xOffset), (double)(pnt.y+yOffset) };
		}
		return new Polygon(points, true);
	}
	
	/**
	 * Collects every crossing between the polygon's edges and the polyline's edges into three
	 * parallel arrays, with the polygon edge index, polyline edge index and point stored at the
	 * same position. The arrays must hold every raw crossing (callers pass length 10), and an
	 * overlapping, non-point intersection throws.
	 */
	public int findIntersects(Polygon polygon, Polyline polyline, int[] polygonIndices, int[] polylineIndices, Point[] intersections) {
		int count = 0;
		for (int i=0, numPolygonEdges=polygon.getNumEdges(); i<numPolygonEdges; i++) {
			for (int j=0, numPolylineEdges=polyline.getNumEdges(); j<numPolylineEdges; j++) {
				gov.priretec.gsd.fiqas.math.coord.cartesian.Shape shp = polyline.getEdge(j).intersection(polygon.getEdge(i));
				if (shp != null) {
					if (!(shp instanceof Point)) {
						throw new RuntimeException("this is bad "+shp);
					}
					polygonIndices[count] = i;
					polylineIndices[count] = j;
					intersections[count++] = (Point)shp;
				}
			}
		}
		// More than two crossings are reduced to the farthest-apart pair. The search keeps the
		// first maximum found, which has i < j, and hits were stored in rising polygon-edge order,
		// so polygonIndices[0] stays no larger than polygonIndices[1], which the half-building
		// code depends on.
		if (count>2) {
			double maxDist = 0.0;
			int pnt1Idx = -1;
			int pnt2Idx = -1;
			for (int i=0; i<count; i++) {
				Point pnt1 = intersections[i];
				for (int j=0; j<count; j++) {
					Point pnt2 = intersections[j];
					double dist = Distance.magnitude(pnt1.asArray(), pnt2.asArray());
					if (maxDist < dist) {
						maxDist = dist;
						pnt1Idx = i;
						pnt2Idx = j;
					}
				}
			}
			int ans1 = polygonIndices[pnt1Idx];
			int ans2 = polygonIndices[pnt2Idx];
			polygonIndices[0] = ans1;
			polygonIndices[1] = ans2;
			ans1 = polylineIndices[pnt1Idx];
			ans2 = polylineIndices[pnt2Idx];
			polylineIndices[0] = ans1;
			polylineIndices[1] = ans2;
			Point pnt1 = intersections[pnt1Idx];
			Point pnt2 = intersections[pnt2Idx];
			intersections[0] = pnt1;
			intersections[1] = pnt2;
			count = 2;
		}
		return count;
	}
	
	/**
	 * Line version: a polygon edge lying on the line yields a segment whose two endpoints are both
	 * stored with that edge's index, and any other non-point shape throws.
	 */
	public int findIntersects(Polygon polygon, Line line, int[] polygonIndices, Point[] intersections) {
		int count = 0;
		for (int i=0, numPolygonEdges=polygon.getNumEdges(); i<numPolygonEdges; i++) {
			gov.priretec.gsd.fiqas.math.coord.cartesian.Shape shp = line.intersection(polygon.getEdge(i));
			if (shp != null) {
				if (shp instanceof Point) {
					polygonIndices[count] = i;
					intersections[count++] = (Point)shp;
				} else {
					if (!(shp instanceof LineSegment)) {
						throw new RuntimeException("this is bad "+shp);
					}
					LineSegment ls = (LineSegment)shp;
					polygonIndices[count] = i;
					intersections[count++] = new Point(ls.getFirst());
					polygonIndices[count] = i;
					intersections[count++] = new Point(ls.getSecond());
				}
			}
		}
		if (count>2) {
			// Starting below zero means a pair is chosen even when all crossings coincide.
			double maxDist = Double.NEGATIVE_INFINITY;
			int pnt1Idx = -1;
			int pnt2Idx = -1;
			for (int i=0; i<count; i++) {
				Point pnt1 = intersections[i];
				for (int j=0; j<count; j++) {
					Point pnt2 = intersections[j];
					double dist = Distance.magnitude(pnt1.asArray(), pnt2.asArray());
					if (maxDist < dist) {
						maxDist = dist;
						pnt1Idx = i;
						pnt2Idx = j;
					}
				}
			}
			int ans1 = polygonIndices[pnt1Idx];
			int ans2 = polygonIndices[pnt2Idx];
			polygonIndices[0] = ans1;
			polygonIndices[1] = ans2;
			Point pnt1 = intersections[pnt1Idx];
			Point pnt2 = intersections[pnt2Idx];
			intersections[0] = pnt1;
			intersections[1] = pnt2;
			count = 2;
		}
		return count;
	}
	
	/**
	 * Fixed-distance form of openHalf for several halves against two offset polylines, cutting
	 * each half to the stretch between its first and last crossings of them; a half with no
	 * crossing leaves a null in the result.
	 */
	public Polyline[] openHalfs(Polyline[] halfs, Polyline[] parallelJetways) {
		Polyline[] openedHalfs = new Polyline[halfs.length];
		for(int i=0; i<halfs.length; i++) {
			Polyline half =  halfs[i];
			int idx1=halfs.length;
			int numEdges = half.getNumEdges();
			double[] pnt1 = null;
			for (int j=0; j<numEdges; j++) {
				LineSegment edge = half.getEdge(j);
				for (int k=0; k<2; k++) {
					Polyline jetway = parallelJetways[k];
					for (LineSegment jetwayEdge : jetway) {
						gov.priretec.gsd.fiqas.math.coord.cartesian.Shape shape = edge.intersection(jetwayEdge);
						if (shape != null && shape instanceof Point) {
							double[] pnt = ((Point)shape).asArray();
							idx1 = j;
							pnt1 = pnt;
							// Setting j and k past their bounds and breaking ends all three loops
							// after the first hit.
							j = numEdges;
							k = 2;
							break;
						}
					}
				}
			}
			// Scans back from the last edge and stops at the first crossing, so idx1 <= j and the
			// kept vertices run from idx1+1 through j.
			for (int j=numEdges-1; j>=0; j--) {
				LineSegment edge = half.getEdge(j);
				for (int k=0; k<2; k++) {
					Polyline jetway = parallelJetways[k];
					for (LineSegment jetwayEdge : jetway) {
						gov.priretec.gsd.fiqas.math.coord.cartesian.Shape shape = edge.intersection(jetwayEdge);
						if (shape != null && shape instanceof Point) {
							double[] pnt = ((Point)shape).asArray();
							List<double[]> list = new ArrayList<>();
							list.add(pnt1);
							for (int l=idx1+1; l<=j; l++) {
								list.add(half.getVertex(l));
							}
							list.add(pnt);
							openedHalfs[i] = new Polyline(list);
							j=-1;
							k=2;
							break;
						}
					}
				}
			}			
		}
		return openedHalfs;
	}

	/**
	 * Same trimming against two infinite lines, using labeled breaks to leave the nested loops;
	 * halves with no crossing stay null.
	 */
	public Polyline[] openHalfs(Polyline[] halfs, Line[] parallelLines) {
		Polyline[] openedHalfs = new Polyline[halfs.length];
		for(int i=0; i<halfs.length; i++) {
			Polyline half =  halfs[i];
			int idx1=halfs.length;
			int numEdges = half.getNumEdges();
			double[] pnt1 = null;
			edgeLoop:
			for (int j=0; j<numEdges; j++) {
				LineSegment edge = half.getEdge(j);
				for (int k=0; k<2; k++) {
					Line jetway = parallelLines[k];
					gov.priretec.gsd.fiqas.math.coord.cartesian.Shape shape = edge.intersection(jetway);
					if (shape != null && shape instanceof Point) {
						double[] pnt = ((Point)shape).asArray();
						idx1 = j;
						pnt1 = pnt;
						break edgeLoop;
					}
				}
			}
			reverseEdgeLoop:
			for (int j=numEdges-1; j>=0; j--) {
				LineSegment edge = half.getEdge(j);
				for (int k=0; k<2; k++) {
					Line jetway = parallelLines[k];
					gov.priretec.gsd.fiqas.math.coord.cartesian.Shape shape = edge.intersection(jetway);
					if (shape != null && shape instanceof Point) {
						double[] pnt = ((Point)shape).asArray();
						List<double[]> list = new ArrayList<>();
						list.add(pnt1);
						for (int l=idx1+1; l<=j; l++) {
							list.add(half.getVertex(l));
						}
						list.add(pnt);
						openedHalfs[i] = new Polyline(list);
						break reverseEdgeLoop;
					}
				}
			}			
		}
		return openedHalfs;
	}
	
	/**
	 * Segment form that also closes the ends, producing the sequence pnt0, first crossing, inner
	 * vertices, last crossing, end point, where pnt0 and the end point are the endpoints of the
	 * crossed offset segments nearest to the half's first and last vertices.
	 */
	public Polyline[] openHalfs(Polyline[] halfs, LineSegment[] parallelMajors) {
		Polyline[] openedHalfs = new Polyline[halfs.length];
		for(int i=0; i<halfs.length; i++) {
			Polyline half =  halfs[i];
			int idx1=halfs.length;
			int numEdges = half.getNumEdges();
			double[] pnt0 = half.getVertex(0);
			double[] pnt1 = null;
			for (int j=0; j<numEdges; j++) {
				LineSegment edge = half.getEdge(j);
				for (int k=0; k<2; k++) {
					LineSegment parallelMajor = parallelMajors[k];
					gov.priretec.gsd.fiqas.math.coord.cartesian.Shape shape = edge.intersection(parallelMajor);
					if (shape != null && shape instanceof Point) {
						double[] pnt = ((Point)shape).asArray();
						idx1 = j;
						// pnt0 starts as the half's first vertex and is replaced by the endpoint
						// of the crossed segment nearest to it.
						pnt0 = parallelMajor.closestEndPoint(pnt0);
						pnt1 = pnt;
						j = numEdges;
						break;
					}
				}
			}
			for (int j=numEdges-1; j>=0; j--) {
				LineSegment edge = half.getEdge(j);
				for (int k=0; k<2; k++) {
					LineSegment parallelMajor = parallelMajors[k];
					gov.priretec.gsd.fiqas.math.coord.cartesian.Shape shape = edge.intersection(parallelMajor);
					if (shape != null && shape instanceof Point) {
						double[] pnt = ((Point)shape).asArray();
						List<double[]> list = new ArrayList<>();
						list.add(pnt0);
						list.add(pnt1);
						for (int l=idx1+1; l<=j; l++) {
							list.add(half.getVertex(l));
						}
						list.add(pnt);
						list.add(parallelMajor.closestEndPoint(half.getVertex(-1)));
						openedHalfs[i] = new Polyline(list);
						j=-1;
						break;
					}
				}
			}			
		}
		return openedHalfs;
	}
	
	/**
	 * Earlier major-axis split: finds where the sector opens to at least 80% of its width toward
	 * each end, splits the outline on the major axis, then cuts each half at those openings.
	 */
	public Polyline[] splitPolygonOnMajorAxis_old(Polygon polygon, RegionCoords sc) {
		ObjectSummary os = new ObjectSummary(sc.getCoords());
		LineSegment[] majorMinor = majorMinorAxes(os.getOrientation(), os.getCenterX(), os.getCenterY(), sc.getMbr());
		LineSegment majorAxis = majorMinor[0];
		LineSegment minorAxis = majorMinor[1];
		LineSegment[] openingPerp = findOpeningPerp(polygon, majorAxis, minorAxis);
		Polyline[] halfs = firstSplitOnMajor(polygon, majorAxis);
		halfs[0] = cutAtOpenings(halfs[0], openingPerp);
		halfs[1] = cutAtOpenings(halfs[1], openingPerp);
		return halfs;
	}

	/**
	 * Builds a principal axis pair for a region: a line through (meanX, meanY) at majorAngle
	 * degrees is clipped to the bounding rectangle, doubled in length about its midpoint, and
	 * paired with a minor axis through that midpoint.
	 */
	public LineSegment[] majorMinorAxes(Double majorAngle, Double meanX, Double meanY, int[] mbr) {
		majorAngle = Math.toRadians(majorAngle);
		double deltaX = Math.cos(majorAngle);
		double deltaY = Math.sin(majorAngle);
		// The y step is negated, so an angle of 30 degrees gives a slope of -tan(30°), about
		// -0.577.
		double slope = -deltaY/deltaX;
		double minX = mbr[0];
		double minY = mbr[1];
		double maxX = mbr[2];
		double maxY = mbr[3];
		double x1 = minX-10;
		double x2 = maxX+10;
		double deltaX1 = x1 - meanX;
		double deltaX2 = x2 - meanX;
		// The line is first extended 10 beyond the box on each side in x so that it crosses the
		// rectangle, and its first two crossings with the rectangle then become the endpoints.
		LineSegment majorAxis = new LineSegment(x1, slope*deltaX1 + meanY, x2, slope*deltaX2 + meanY);
		double[][] polyData = new double[][] { {minX, minY}, {minX, maxY}, {maxX, maxY}, {maxX, minY} };
		Polygon mbrPolygon = new Polygon(polyData);
		gov.priretec.gsd.fiqas.math.coord.cartesian.Shape[] endPnts = mbrPolygon.intersections(majorAxis);
		double[] endPnt1 = ((Point)endPnts[0]).asArray();
		double[] endPnt2 = ((Point)endPnts[1]).asArray();
		majorAxis = new LineSegment(endPnt1, endPnt2); 
		// double the length of the major axis about its midpoint
		double[] midPoint = majorAxis.getMidPoint();
		// Example: endpoints (0,0) and (10,0) with midpoint (5,0) become (-5,0) and (15,0).
		endPnt1[0] = midPoint[0] + 2*(endPnt1[0] - midPoint[0]);
		endPnt1[1] = midPoint[1] + 2*(endPnt1[1] - midPoint[1]);
		endPnt2[0] = midPoint[0] + 2*(endPnt2[0] - midPoint[0]);
		endPnt2[1] = midPoint[1] + 2*(endPnt2[1] - midPoint[1]);
		majorAxis = new LineSegment(endPnt1, endPnt2);
		
		double[][] majorEndPoints = majorAxis.getEndPoints();
		deltaY = majorEndPoints[1][1]-majorEndPoints[0][1];
		LineSegment minorAxis = null;
		if (deltaY == 0.0) {
			double x = majorAxis.getMidPoint()[0];
			minorAxis = new LineSegment(x, majorEndPoints[0][1], x, majorEndPoints[1][1]);
		} else {
			midPoint = majorAxis.getMidPoint();
			deltaX = majorEndPoints[0][0]-midPoint[0];
			deltaY = majorEndPoints[0][1]-midPoint[1];
			// Each endpoint's offset from the midpoint (dx, dy) is turned 90 degrees to (-dy, dx),
			// so the minor axis has the major axis's length and crosses it at the midpoint.
			endPnt1 = new double[] {midPoint[0]-deltaY, midPoint[1]+deltaX};
			deltaX = majorEndPoints[1][0]-midPoint[0];
			deltaY = majorEndPoints[1][1]-midPoint[1];
			endPnt2 = new double[] {midPoint[0]-deltaY, midPoint[1]+deltaX};
			minorAxis = new LineSegment(endPnt1, endPnt2);
		}
		return new LineSegment[] {majorAxis, minorAxis};
	}
	
	/**
	 * Finds, from each end of the major axis, the first minor-axis parallel whose span across the
	 * polygon reaches 80% of the polygon's span along the minor axis itself; either result is null
	 * when no step reaches it.
	 */
	private LineSegment[] findOpeningPerp(Polygon polygon, LineSegment majorAxis, LineSegment minorAxis) {
		double minOpening = 0.8*Distance.magnitude(getPointsOfIntersection(polygon, minorAxis));
		double[][] pnts = getPointsOfIntersection(polygon, majorAxis);
		double[] pnt1 = pnts[0];
		double[] pnt2 = pnts[1];
		double[] midPoint = majorAxis.getMidPoint();
		double stepSize = .01;
		LineSegment first = findOpeningPerpLineSegment(polygon, minorAxis, pnt1, midPoint, minOpening, stepSize);
		LineSegment second = findOpeningPerpLineSegment(polygon, minorAxis, pnt2, midPoint, minOpening, stepSize);
		return new LineSegment[] {first, second};
	}

	/**
	 * Flattens the shapes into points, taking both endpoints of each segment and ignoring other
	 * shape types, then returns the farthest-apart pair of points that are not equal.
	 */
	public double[][] getLongestLineSegmentEndPoints(gov.priretec.gsd.fiqas.math.coord.cartesian.Shape[] shapes) {
		List<Point> points = new ArrayList<>(shapes.length);
		for (gov.priretec.gsd.fiqas.math.coord.cartesian.Shape s1 : shapes) {
			if (s1 instanceof Point) {
				points.add((Point)s1);
			} else if (s1 instanceof LineSegment) {
				LineSegment lineSeg = (LineSegment)s1;
				points.add(new Point(lineSeg.getFirst()));
				points.add(new Point(lineSeg.getSecond()));
			}
		}
		double max = 0.0;
		Point pnt1 = null, pnt2 = null;
		double dist;
		for (Point p1 : points) {
			for (Point p2 : points) {
				if (!p1.equals(p2)) {
					if (max < (dist=Distance.magnitude(p1.asArray(), p2.asArray()))) {
						max = dist;
						pnt1 = p1;
						pnt2 = p2;
					}
				}
			}
		}
		return new double[][] {pnt1.asArray(), pnt2.asArray()};
	}

	/**
	 * Moves toward endPnt in steps of stepSize, translating the minor axis through each sample
	 * point, and returns the first translated copy whose span across the polygon is at least
	 * minOpening.
	 */
	private LineSegment findOpeningPerpLineSegment(Polygon polygon, LineSegment minorAxis, double[] strPnt, double[] endPnt, double minOpening, double stepSize) {
		for (double i=0.0; i<=1.0; i+=stepSize) {
			double[] pnt = pointBetween(strPnt, endPnt, i);
			// The minor axis passes through endPnt, the major axis midpoint, so shifting it by the
			// sample minus endPnt puts it through the sample; at i = 0 it sits on the crossing
			// strPnt.
			double deltaX = pnt[0] - endPnt[0];
			double deltaY = pnt[1] - endPnt[1];
			LineSegment lineSeg = new LineSegment(minorAxis.getX1()+deltaX, minorAxis.getY1()+deltaY, minorAxis.getX2()+deltaX, minorAxis.getY2()+deltaY);
			double[][] openingPnt = getPointsOfIntersection(polygon, lineSeg);
			if (Distance.magnitude(openingPnt) >= minOpening) {
				return lineSeg;
			}
		}
		return null;
	}

	/**
	 * Linear interpolation: p = 0 gives pnt1, p = 1 gives pnt2, and p = 0.25 between (0,0) and
	 * (8,4) gives (2,1).
	 */
	private double[] pointBetween(double[] pnt1, double[] pnt2, double p) {
		double q = 1.0-p;
		return new double[] { q*pnt1[0]+p*pnt2[0], q*pnt1[1]+p*pnt2[1] };
	}

	/**
	 * Returns the endpoints of the longest span covered by the polygon's intersections with
	 * lineSeg; callers use its magnitude as the polygon's width along that segment.
	 */
	public double[][] getPointsOfIntersection(Polygon polygon, LineSegment lineSeg) {
		gov.priretec.gsd.fiqas.math.coord.cartesian.Shape[] inter = polygon.intersections(lineSeg);
		return getLongestLineSegmentEndPoints(inter);
	}

	/**
	 * Splits the outline at the two edges the axis crosses into two polylines that share the
	 * crossing points. Example with crossings on edges 2 and 5 of 8: the first half is X0, v3, v4,
	 * v5, X1 and the second is X1, v6, v7, v0, v1, v2, X0.
	 */
	public Polyline[] firstSplitOnMajor(Polygon polygon, LineSegment majorAxis) {
		int[] indices = polygon.getEdgeIndexThatItersect(majorAxis);
		int idx = indices[0];
		int endIdx = indices[1];
		List<double[]> list = new ArrayList<>();
		Iterator<LineSegment> it = polygon.iterator(idx++);
		list.add(((Point)(it.next().intersection(majorAxis))).asArray());
		// idx is post-incremented in the test, so the loop adds the start vertex of each edge
		// after the first crossed edge, up to but not including the second; that edge's start
		// vertex is added next.
		while (idx++<endIdx && it.hasNext()) {
			list.add(it.next().getFirst());
		}
		LineSegment lineSeg = it.next();
		list.add(lineSeg.getFirst());
		double[] tmp = ((Point)lineSeg.intersection(majorAxis)).asArray();
		list.add(tmp);
		Polyline poly1 = new Polyline(list);
		list.clear();
		idx = endIdx+1;
		endIdx = indices[0];
		// When the first crossed edge comes before the start, the end index is raised by the
		// vertex count, and the iterator is expected to continue past the last edge back to the
		// first.
		if (endIdx < idx) {
			endIdx += polygon.getNumVertices();
		}
		it = polygon.iterator(idx);
		list.add(tmp);
		while (idx++<endIdx && it.hasNext()) {
			list.add(it.next().getFirst());
		}
		lineSeg = it.next();
		list.add(lineSeg.getFirst());
		list.add(((Point)lineSeg.intersection(majorAxis)).asArray());
		return new Polyline[] { poly1, new Polyline(list) };
	}

	/**
	 * Trims a half to the stretch between its crossings of the two openings, adding an end point
	 * beyond each crossing that is shifted by the offset from that opening's midpoint to the
	 * half's matching end vertex. Returns null unless both openings are crossed.
	 */
	public Polyline cutAtOpenings(Polyline polyline, LineSegment[] openings) {
		double[] first = polyline.getVertex(0);
		double[] last = polyline.getVertex(-1);
		double[][] midPoints = new double[][] { openings[0].getMidPoint(), openings[1].getMidPoint() };
		// Puts the opening whose midpoint is nearer the half's first vertex in slot 0; this swaps
		// the caller's array in place.
		if (Distance.magnitude(first, midPoints[0]) > Distance.magnitude(first, midPoints[1])) {
			LineSegment tmpLS;
			double[] tmpMP;
			tmpLS = openings[0];
			tmpMP = midPoints[0];
			openings[0] = openings[1];
			midPoints[0] = midPoints[1];
			openings[1] = tmpLS;
			midPoints[1] = tmpMP;
		}
		List<Integer> indices = new ArrayList<>(2);
		indices.add(0);
		indices.add(1);
		List<double[]> list = null;
		Iterator<LineSegment> it = polyline.iterator();
		while (it.hasNext()) {
			LineSegment lineSeg = it.next();
			if (list != null) {
				list.add(lineSeg.getFirst());
			}
			gov.priretec.gsd.fiqas.math.coord.cartesian.Shape shape = null;
			// indices holds the openings not yet crossed; remove(i) receives an Integer, so it
			// removes by value, not by position.
			for (Integer i : indices) {
				int idx;
				if ((shape = lineSeg.intersection(openings[idx=i])) != null) {
					indices.remove(i);
					if (list == null) {
						double[] point = ((Point)shape).asArray();
						list = new ArrayList<>();
						// Example: crossing (10,3), first vertex (12,1) and opening midpoint
						// (10,0) give the added point (12,4).
						list.add(new double[] {point[0]+first[0]-midPoints[idx][0], point[1]+first[1]-midPoints[idx][1]});
						list.add(point);
						// If that first crossing was opening 0 and the same segment also crosses
						// opening 1, the trimmed half is finished on this segment.
						if (idx == 0 && (shape = lineSeg.intersection(openings[1])) != null) {
							point = ((Point)shape).asArray();
							list.add(point);
							list.add(new double[] {point[0]+last[0]-midPoints[1][0], point[1]+last[1]-midPoints[1][1]});
							return new Polyline(list);
						} else {
							break;
						}
					}
					double[] point = ((Point)shape).asArray();
					list.add(point);
					list.add(new double[] {point[0]+last[0]-midPoints[idx][0], point[1]+last[1]-midPoints[idx][1]});
					return new Polyline(list);
				}
			}
		}
		// Reached when fewer than two crossings are found.
		return null;
	}
}
