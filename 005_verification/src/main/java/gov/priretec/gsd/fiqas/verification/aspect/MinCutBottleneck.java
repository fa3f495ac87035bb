package gov.priretec.gsd.fiqas.verification.aspect;

import gov.priretec.gsd.fiqas.math.coord.cartesian.Polygon;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Polyline;
import gov.priretec.gsd.fiqas.util.image.draw.PolyDrawler;
import gov.priretec.gsd.fiqas.util.image.region.BoundingPolygon;
import gov.priretec.gsd.fiqas.util.image.region.CutCopyPaste;
import gov.priretec.gsd.fiqas.util.image.region.FindNext;
import gov.priretec.gsd.fiqas.util.image.region.ObjectSummary;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveTask;

import javax.imageio.ImageIO;

public class MinCutBottleneck {

	/**
	 * Back Track the order of the node list.
	 */
	public static List<float[]> getPathAsNodesAndSumLengths(float[][] distances) {
		// Walks the predecessor links that minCut leaves in column 0 of its table, starting from
		// the last row (the second corridor half), and returns {row index, cumulative distance}
		// pairs ordered from the first half outward. Example: last row {1, 4}, row 1 {0, 3}, row 0
		// {-1, 1} gives [{0, 1}, {1, 3}, {-1, 4}], where -1 stands for the last row itself.
		List<float[]> pathList = new ArrayList<>(distances.length);
		int nextNode = -1;
		float[] currentEdges = distances[distances.length - 1];
		while (true) {
			// Prepending rather than appending turns the backward walk from the target into
			// forward order; nextNode still holds the index of the row being recorded, which is -1
			// on the first pass.
			pathList.add(0, new float[] { nextNode, currentEdges[1] });
			// Column 0 holds the predecessor row index, and -1 is its initial value, meaning the
			// route reaches this row straight from the first half; the loop ends only when the
			// chain meets such a row.
			nextNode = (int) currentEdges[0];
			if (nextNode == -1)
				return pathList;
			currentEdges = distances[nextNode];
		}
	}

	/**
	 * Used to dump image in to file
	 */
	public static void draw(String fileName, int width, int height, HashMap<String, RegionCorridor[]> corridorMap,
			HashMap<String, RegionCoords> coordsMap, int xOffset, int yOffset,
			HashMap<Integer, List<int[]>> corridorHalfsPixels, double[][] grid) {

		// Picks the first key in the HashMap's iteration order, which is unspecified, and draws
		// only its first corridor; an empty map makes iterator().next() throw
		// NoSuchElementException, and the key must also exist in coordsMap.
		String key = corridorMap.keySet().iterator().next();

		draw(fileName, width, height, corridorMap.get(key)[0].corridorParts, coordsMap.get(key).getCoords(), xOffset,
				yOffset, corridorHalfsPixels, grid);

	}

	/**
	 * Renders one debug image: region pixels, corridor-half pixel sets, non-zero grid cells and
	 * the polylines, in that order, so each layer paints over the one before; the grid must span
	 * at least width by height cells.
	 */
	public static void draw(String fileName, int width, int height, Polyline[] polylines, List<int[]> coords,
			int xOffset, int yOffset, HashMap<Integer, List<int[]>> corridorHalfsPixels, double[][] grid) {

		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = bi.createGraphics();

		// Region coordinates are global, so subtracting the offsets turns them into image
		// positions; a coordinate that lands outside the image makes setRGB throw.
		for (int[] coord : coords) {
			bi.setRGB(coord[0] - xOffset, coord[1] - yOffset, Color.LIGHT_GRAY.getRGB());
		}

		// The corridor-half pixels are drawn without subtracting offsets because
		// getCorridorsPixels already stores them in sub-grid coordinates.
		if (corridorHalfsPixels != null) {

			for (Integer i : corridorHalfsPixels.keySet()) {
				for (int[] coord : corridorHalfsPixels.get(i)) {
					int x = coord[0];
					int y = coord[1];
					bi.setRGB(x, y, Color.red.getRGB());
				}

			}
		}

		// Positive cells go green and negative cells pink, overwriting any gray or red pixel
		// beneath; zero cells keep whatever was drawn earlier.
		for (int i = width - 1; i >= 0; --i) {
			for (int j = height - 1; j >= 0; --j) {
				if (grid[i][j] > 0) {
					bi.setRGB(i, j, Color.green.getRGB());
				}
				if (grid[i][j] < 0) {
					bi.setRGB(i, j, Color.pink.getRGB());
				}
			}
		}

		// draw annotation
		graphics.setColor(Color.YELLOW);
		for (Polyline poly : polylines) {
			graphics.draw(poly.toAwtShape());
		}

		try {
			// The image format is the text after the last dot, so "cut.png" writes PNG; with no
			// dot, lastIndexOf gives -1 and the whole name is used as the format. Write failures
			// are only printed, so the caller gets no signal.
			ImageIO.write(bi, fileName.substring(fileName.lastIndexOf(".") + 1), new File(fileName));

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scores each key by a weighted average, over all of its corridors, of 1 minus the cheapest
	 * crossing cost through the probability complement divided by the cheapest crossing cost of
	 * the same region on a grid of ones. Keys without corridors get NaN, regions whose values are
	 * all zero get 0, and the loop runs on the calling thread.
	 */
	public static RegionMechanicsResults calculateMultiCorridors(double[][] dataGrid,
			HashMap<String, RegionCoords> coordsMap, HashMap<String, RegionCorridor[]> corridorMap) {

		HashMap<String, double[]> mcbMap = new HashMap<>();

		// Both pixel sets are created once and reused for every corridor, with getCorridorsPixels
		// clearing them before it refills them. Because int[] uses identity equality, the sets
		// never merge two arrays that hold the same coordinates.
		HashMap<Integer, Set<int[]>> corridorHalfsPixels = new HashMap<>();
		corridorHalfsPixels.put(1, new HashSet<int[]>());
		corridorHalfsPixels.put(2, new HashSet<int[]>());

		// A grid of ones measures pure geometric path length. Starting at 1x1 forces a real
		// allocation on first use, and after that the grid is replaced only when a region needs
		// more columns or rows than it has.
		double[][] emptyGrid = { { 1 } };

		for (String key : corridorMap.keySet()) {

			RegionCorridor[] orgCorridors = corridorMap.get(key);

			if (orgCorridors == null) {
				mcbMap.put(key, new double[] { Double.NaN });
				continue;
			}

			RegionCoords sc = coordsMap.get(key);

			int[] mbr = sc.getMbr();

			// The box is widened by one cell on every side. With x from 10 to 14, xOffset is 9 and
			// the width 14 - 9 + 2 = 7 covers columns 9 to 15, which leaves a false mask border
			// around the region.
			int xOffset = mbr[0] - 1;
			int yOffset = mbr[1] - 1;

			int subGridWidth = mbr[2] - xOffset + 2;
			int subGridHeight = mbr[3] - yOffset + 2;

			List<int[]> coords = sc.getCoords();

			// take subGrid
			double[][] subGrid = getProbComplementSubGrid(dataGrid, xOffset, yOffset, subGridWidth, subGridHeight,
					coords);

			// getProbComplementSubGrid returns null when every region value is 0, that is, when
			// every cell would cost 1; such a region is scored 0 without examining its corridors.
			if (subGrid == null) {// empty region
				mcbMap.put(key, new double[] { 0 });
				continue;
			}

			int corridorsLen = orgCorridors.length;

			RegionCorridor[] corridors = new RegionCorridor[corridorsLen];
			for (int i = corridorsLen - 1; i >= 0; --i) {
				// Corridors are mapped with the same offsets as the sub-grid, so their polylines
				// and the pixel sets share one coordinate frame.
				corridors[i] = orgCorridors[i].mapCorridorParts(xOffset, yOffset);
			}

			boolean[][] regionMask = buildBooleanGrid(xOffset, yOffset, subGridWidth, subGridHeight, coords);

			double sum = 0, count = 0;

			for (RegionCorridor rc : corridors) {

				// Fills set 1 and set 2 with region pixels whose nearest corner lies less than one
				// unit from the first or second half, falling back to the nearest pixels when none
				// qualify.
				getCorridorsPixels(rc.corridorParts, coords, xOffset, yOffset, corridorHalfsPixels);

				// The ones grid is rebuilt only when this sub-grid is wider or taller than it. A
				// larger grid can be reused because the masked search reads only cells within the
				// mask's bounds.
				if (emptyGrid.length < subGridWidth || emptyGrid[0].length < subGridHeight) {
					emptyGrid = new double[subGridWidth][subGridHeight];

					for (int i = subGridWidth - 1; i >= 0; --i) {
						Arrays.fill(emptyGrid[i], 1);
					}

				}
				// find the min value over the corridor halves

				double minDistance = minCutFaster(regionMask, emptyGrid, corridorHalfsPixels, 1);

				// minDistance is the crossing cost on the ones grid: the start cell plus 1 per
				// straight step and about 1.414 per diagonal step. A value of 0 means the two
				// pixel sets share a pixel, so that corridor is skipped and adds no weight.
				if (minDistance == 0) {
					continue;
				}

				// find the min cut normalized by min value
				double minCut = minCutFaster(regionMask, subGrid, corridorHalfsPixels, minDistance);

				// minCut is the probability-weighted cost relative to the plain cost, so 1 -
				// minCut rises as the crossing runs through high-probability cells. Example:
				// weights 2 and 1 with minCut 0.25 and 0.5 give sum 2 * 0.75 + 1 * 0.5 = 2.0,
				// count 3 and a score of 0.667.
				sum += rc.weight * (1 - minCut);
				count += rc.weight;

			}

			// If every corridor was skipped, count is 0 and the stored value is 0/0, which is NaN
			// in Java double arithmetic.
			mcbMap.put(key, new double[] { sum / count });
		}

		return new RegionMechanicsResults(mcbMap);
	}

	/**
	 * Scores one corridor per key in parallel. The keys are copied into an array and CalculateProb
	 * splits that array across mincutPool, whose invoke blocks until every slice has been merged
	 * into one map.
	 */
	public static RegionMechanicsResults calculate(double[][] dataGrid, HashMap<String, RegionCoords> coordsMap,
			HashMap<String, RegionCorridor> corridorMap) {

		int len = corridorMap.keySet().size();
		String[] keys = corridorMap.keySet().toArray(new String[len]);

		Map<String, double[]> map = mincutPool.invoke(new CalculateProb(keys, 0, len, dataGrid, coordsMap, corridorMap));

		return new RegionMechanicsResults(map);
	}

	/**
	 * Handles keys[strIdx..endIdx). Each key gets {1 - crossing cost through the probability
	 * complement divided by crossing cost on the ones grid}, or {0} when the region is all zero or
	 * the halves' pixels overlap. The pixel sets and the ones grid belong to this call only, so
	 * parallel slices do not share them.
	 */
	private static Map<String, double[]> calculateCore(String[] keys, int strIdx, int endIdx, double[][] dataGrid,
			HashMap<String, RegionCoords> coordsMap, HashMap<String, RegionCorridor> corridorMap) {

		HashMap<String, double[]> mcbMap = new HashMap<>();

		HashMap<Integer, Set<int[]>> corridorHalfsPixels = new HashMap<>();
		corridorHalfsPixels.put(1, new HashSet<int[]>());
		corridorHalfsPixels.put(2, new HashSet<int[]>());

		double[][] emptyGrid = { { 1 } };

		for (int idx = strIdx; idx < endIdx; ++idx) {

			String key = keys[idx];

			RegionCoords sc = coordsMap.get(key);

			int[] mbr = sc.getMbr();

			int xOffset = mbr[0] - 1;
			int yOffset = mbr[1] - 1;

			// Here the box gets one extra cell only on the low side. With x from 10 to 14, xOffset
			// is 9 and the width 14 - 9 + 1 = 6 covers columns 9 to 14, so the high edge of the
			// region sits on the last column.
			int subGridWidth = mbr[2] - xOffset + 1;
			int subGridHeight = mbr[3] - yOffset + 1;

			List<int[]> coords = sc.getCoords();

			boolean[][] regionMask = buildBooleanGrid(xOffset, yOffset, subGridWidth, subGridHeight, coords);

			// take subGrid
			double[][] subGrid = getProbComplementSubGrid(dataGrid, xOffset, yOffset, regionMask);

			// A null sub-grid means every in-bounds masked region value is 0.
			if (subGrid == null) {// empty region
				mcbMap.put(key, new double[] { 0 });
				continue;
			}

			Polyline[] corridorHalfs = getMappedCorridors(corridorMap, key, xOffset, yOffset);

			getCorridorsPixels(corridorHalfs, coords, xOffset, yOffset, corridorHalfsPixels);

			if (emptyGrid.length < subGridWidth || emptyGrid[0].length < subGridHeight) {
				emptyGrid = new double[subGridWidth][subGridHeight];
				for (int i = subGridWidth - 1; i >= 0; --i) {
					Arrays.fill(emptyGrid[i], 1);
				}

			}

			// find the min value over the corridor halves

			double minDistance = minCutFaster(regionMask, emptyGrid, corridorHalfsPixels, 1);

			// The ones-grid cost is 0 only when the two pixel sets share a pixel, so the halves
			// count as touching and the key scores 0.
			if (minDistance == 0.0) {
				// contours overlap
				mcbMap.put(key, new double[] { 0.0 });
				continue;
			}

			// find the min cut normalized by min value
			double[] mcb = new double[] {
					1 - minCutFaster(regionMask, subGrid, corridorHalfsPixels, minDistance) };
			// Unlike the polygon variants, this score is not clamped; it is 1 minus the cost ratio
			// exactly as computed.
			mcbMap.put(key, mcb);

		}

		return mcbMap;
	}

	/**
	 * Boolean-grid variant with several corridors per key and no region coordinates.
	 * CalculateSimulBoolNoCoords spreads the keys over mincutPool, and each corridor gets its own
	 * score.
	 */
	public static RegionMechanicsResults calculateSimul(boolean[][] dataGrid,
			HashMap<String, RegionCorridor[]> corridorMap) {

		int len = corridorMap.keySet().size();
		String[] keys = corridorMap.keySet().toArray(new String[len]);

		Map<String, double[]> map = mincutPool
				.invoke(new CalculateSimulBoolNoCoords(keys, 0, len, dataGrid, corridorMap));

		return new RegionMechanicsResults(map);
	}

	/**
	 * For each key, cuts the box around its corridors out of the boolean grid and traces the
	 * connected true cells into outline polylines. Each corridor then scores 1 minus the cheapest
	 * chain of gaps between outlines divided by the direct gap between its halves, with the ratio
	 * clamped at 1. A key without corridors maps to null, and an all-false box leaves its scores
	 * at 0.
	 */
	private static Map<String, double[]> calculateSimulCore(String[] keys, int strIdx, int endIdx, boolean[][] dataGrid,
			HashMap<String, RegionCorridor[]> corridorMap) {

		HashMap<String, double[]> mcbMap = new HashMap<>();

		// for to distributed to threads, over process groups
		for (int idx = strIdx; idx < endIdx; ++idx) {

			String key = keys[idx];

			RegionCorridor[] orgCorridors = corridorMap.get(key);

			// no corriors were found for this group.
			if (orgCorridors == null) {
				mcbMap.put(key, null);
				continue;
			}

			int corridorsLen = orgCorridors.length;

			double[] mcb = new double[corridorsLen];
			// The score array is stored before it is filled, so every early continue below leaves
			// zeros in the slots not yet computed.
			mcbMap.put(key, mcb);

			// find the bounding box of the region and corridors
			// bounding box will be used as a mask. so, the further processing
			// will be over the bounding box instead of the entire grid
			int[] mbr = getMbr(orgCorridors);
			// The corridor box gets a one-cell margin on each side, the same +2 widening the
			// region-based variants use.
			int xOffset = mbr[0] - 1;
			int yOffset = mbr[1] - 1;
			int subGridWidth = mbr[2] - xOffset + 2;
			int subGridHeight = mbr[3] - yOffset + 2;

			// Cells of the box that lie outside the data grid stay false; null means no cell in
			// the box is true.
			boolean[][] subGrid = getSubGrid(dataGrid, xOffset, yOffset, subGridWidth, subGridHeight);

			if (subGrid == null) {// empty region, all false
				// grid
				continue;
			}

			// region extraction
			List<Polyline> cellPolys = extractPolygons(subGrid, subGridWidth * subGridHeight);

			// contour analysis
			for (int i = 0; i < corridorsLen; ++i) {

				// Each corridor is shifted separately into the box's frame so its polylines line
				// up with the traced outlines.
				Polyline[] corridorHalfs = getMappedCorridors(orgCorridors[i].corridorParts, xOffset, yOffset);

				// find the distance between the corridor halves
				double minDistance = corridorHalfs[0].shortestConnection(corridorHalfs[1]).getLength();
				// Touching halves leave no gap to normalise by, so the whole call stops with an
				// exception instead of scoring this key; through mincutPool the exception surfaces
				// from invoke.
				if (minDistance == 0) { // contours overlap
					throw new RuntimeException("No space between corridor halfs");
				}

				if (cellPolys == null) {
					continue;
				}

				// find the affected cells and find them edge evaluation
				// (distances)
				float[][] distances = minCut(corridorHalfs, minDistance, cellPolys);

				// find the min cut normalized by distance
				double minCut = distances[distances.length - 1][1] / minDistance;

				// The target row of minCut starts at (float) minDistance and is only ever lowered,
				// so the ratio exceeds 1 only through float rounding of that start value; the
				// clamp keeps the score from dropping below 0. Example: a direct gap of 10 and a
				// best chain of 4 give ratio 0.4 and score 0.6.
				if (minCut > 1) {
					minCut = 1;
				}
				mcb[i] = 1 - minCut;
			}

		}

		return mcbMap;
	}

	// find the max x,y from the corridors
	private static int[] getMbr(RegionCorridor[] corridors) {

		// Starts from the widest possible sentinels, so an empty corridor array returns them
		// unchanged. Row 0 of each polyline's box updates the minima and row 1 the maxima.
		int[] mbr = { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };

		for (RegionCorridor corridor : corridors) {
			for (Polyline poly : corridor.corridorParts) {

				double[][] tmp = poly.getMbr();

				// Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
				// cell, so 3.6 becomes 4 and 3.4 becomes 3. For negative values the cast truncates
				// toward zero, so -0.6 becomes 0.
				int x = (int) (tmp[0][0] + .5);
				int y = (int) (tmp[0][1] + .5);

				if (mbr[0] > x) {
					mbr[0] = x;
				}
				if (mbr[1] > y) {
					mbr[1] = y;
				}

				x = (int) (tmp[1][0] + .5);
				y = (int) (tmp[1][1] + .5);

				if (mbr[2] < x) {
					mbr[2] = x;
				}
				if (mbr[3] < y) {
					mbr[3] = y;
				}

			}
		}

		return mbr;
	}

	/**
	 * Runs the region-aware boolean core on the calling thread for all keys at once; when
	 * coordsMap is null, each key's region is derived from its corridors.
	 */
	public static RegionMechanicsResults calculateSimul(boolean[][] dataGrid, HashMap<String, RegionCoords> coordsMap,
			HashMap<String, RegionCorridor[]> corridorMap) {

		int len = corridorMap.keySet().size();
		String[] keys = corridorMap.keySet().toArray(new String[len]);

		Map<String, double[]> map = calculateSimulCore(keys, 0, len, dataGrid, coordsMap, corridorMap);

		return new RegionMechanicsResults(map);
	}

	/**
	 * Works like the no-coords boolean core but restricts the sub-grid to the region's own
	 * coordinates, so only region cells can become outlines. A key without corridors or without a
	 * derivable region maps to null, and a region with no true cell keeps zeros.
	 */
	private static Map<String, double[]> calculateSimulCore(String[] keys, int strIdx, int endIdx, boolean[][] dataGrid,
			HashMap<String, RegionCoords> coordsMap, HashMap<String, RegionCorridor[]> corridorMap) {

		int[] dims = null;

		// The full grid size is needed only to bound the cells derived from corridor polygons, so
		// dims stays null when regions are given.
		if (coordsMap == null) {
			dims = new int[] { dataGrid.length, dataGrid[0].length };
		}

		HashMap<String, double[]> mcbMap = new HashMap<>();

		// for to distributed to threads, over process groups
		for (int idx = strIdx; idx < endIdx; ++idx) {

			String key = keys[idx];

			RegionCorridor[] orgCorridors = corridorMap.get(key);

			// no corriors were found for this group.
			if (orgCorridors == null) {
				mcbMap.put(key, null);
				continue;
			}

			int corridorsLen = orgCorridors.length;

			RegionCoords rc;

			if (coordsMap != null) {
				rc = coordsMap.get(key);
			} else {

				// Without given regions, the cells enclosed between the two halves of every
				// corridor become the region.
				rc = getCoords(key, orgCorridors, dims);
			}

			// Reached when coordsMap lacks the key or when the derived polygons cover no cell.
			if (rc == null) {
				mcbMap.put(key, null);
				continue;
			}

			int[] mbr = rc.getMbr();

			int xOffset = mbr[0] - 1;
			int yOffset = mbr[1] - 1;

			int subGridWidth = mbr[2] - xOffset + 2;
			int subGridHeight = mbr[3] - yOffset + 2;

			List<int[]> coords = rc.getCoords();

			int regionSize = coords.size();

			// take the sub grid
			boolean[][] subGrid = getSubGrid(dataGrid, xOffset, yOffset, subGridWidth, subGridHeight, coords);

			// Created empty so that a region with no true cell reports zeros for every corridor.
			double[] mcb = new double[corridorsLen];

			// if the subGrid doesn't have anything, the mcb vector will be
			// inited w/ 0s
			if (subGrid != null) {

				// region extraction
				List<Polyline> cellPolys = extractPolygons(subGrid, regionSize);

				// contour analysis
				for (int i = 0; i < corridorsLen; ++i) {

					Polyline[] corridorHalfs = getMappedCorridors(orgCorridors[i].corridorParts, xOffset, yOffset);

					// find the distance between the corridor halves
					double minDistance = corridorHalfs[0].shortestConnection(corridorHalfs[1]).getLength();
					if (minDistance == 0) { // contours overlap
						throw new RuntimeException("No space between corridor halfs");
					}

					if (cellPolys == null) {
						continue;
					}

					// find the affected cells and find them edge evaluation
					// (distances)
					float[][] distances = minCut(corridorHalfs, minDistance, cellPolys);

					// find the min cut normalized by distance
					double minCut = distances[distances.length - 1][1] / minDistance;

					if (minCut > 1) {
						minCut = 1;
					}
					mcb[i] = 1 - minCut;
				}
			}
			// Stored after the corridor loop, so an empty region is recorded with its zeros as
			// well.
			mcbMap.put(key, mcb);

		}

		return mcbMap;
	}

	// the grid cells covered by the polygons closed by the corridor halves
	private static RegionCoords getCoords(String key, RegionCorridor[] corridors, int[] boundingDims) {

		// Gathers cells from all corridors in a set of int[]; because arrays compare by identity,
		// a cell covered by two corridors can appear twice.
		Set<int[]> set = new HashSet<>();

		for (RegionCorridor corridor : corridors) {

			// Adding the second half in reverse joins the end of the first half to the end of the
			// second, closing a ring around the band between them.
			Polygon poly = new Polygon(corridor.corridorParts[0]);
			poly.addAllVertices(corridor.corridorParts[1].reverseVertexIterator());

			set.addAll(ObjectSummary.getCoords(poly, boundingDims));
		}

		// An empty union yields null, which the caller records for the key.
		if (set != null && set.size() > 0) {
			return new RegionCoords(key, set, true);
		}

		return null;
	}

	/**
	 * Probability-grid variant without region coordinates, spread over mincutPool by
	 * CalculateSimulProbNoCoords; the search runs over the whole corridor box with no mask.
	 */
	public static RegionMechanicsResults calculateSimul(double[][] probGrid,
			HashMap<String, RegionCorridor[]> corridorMap) {

		int len = corridorMap.keySet().size();
		String[] keys = corridorMap.keySet().toArray(new String[len]);

		// for to distributed to threads, over process groups

		Map<String, double[]> map = mincutPool
				.invoke(new CalculateSimulProbNoCoords(keys, 0, len, probGrid, corridorMap));

		return new RegionMechanicsResults(map);
	}

	/**
	 * For each key, cuts the corridor box out of the probability grid as 1 - p. For each corridor
	 * it compares the cheapest eight-neighbour crossing between the rasterised halves with the
	 * same crossing on a ones grid. Scores are 1 minus that ratio, capped at 1; keys without
	 * corridors map to null, and boxes with no positive probability keep zeros.
	 */
	private static Map<String, double[]> calculateSimulCore(String[] keys, int strIdx, int endIdx, double[][] probGrid,
			HashMap<String, RegionCorridor[]> corridorMap) {

		HashMap<String, double[]> mcbMap = new HashMap<>();

		// Left null so the first getCorridorsPixels call creates the two sets; later calls clear
		// and refill the same map.
		HashMap<Integer, Set<int[]>> corridorHalfsPixels = null;

		double[][] emptyGrid = { { 1 } };

		// for to distributed to threads, over process groups
		for (int idx = strIdx; idx < endIdx; ++idx) {

			String key = keys[idx];

			RegionCorridor[] orgCorridors = corridorMap.get(key);

			if (orgCorridors == null) {
				mcbMap.put(key, null);
				continue;
			}

			int corridorsLen = orgCorridors.length;

			double[] mcb = new double[corridorsLen];
			mcbMap.put(key, mcb);

			// find the bounding box of the region && corridors
			// this will generate mask, so further proccessing will be
			// done only at the bounding box
			int[] mbr = getMbr(orgCorridors);
			// No margin here: the box runs exactly from the rounded minimum to the rounded
			// maximum, so x from 10 to 14 gives xOffset 10 and width 5.
			int xOffset = mbr[0];
			int yOffset = mbr[1];
			int subGridWidth = mbr[2] - xOffset + 1;
			int subGridHeight = mbr[3] - yOffset + 1;

			// generate the sub-grid data, inverted to 1-x
			double[][] subGrid = getProbComplementSubGrid(probGrid, xOffset, yOffset, subGridWidth, subGridHeight);

			// null means no probability in the box is positive, so every cost would be 1; the key
			// keeps its zero scores.
			if (subGrid == null) {// empty region, all false
				continue;
			}

			// contour analysis
			for (int i = 0; i < corridorsLen; ++i) {

				Polyline[] corridorHalfs = getMappedCorridors(orgCorridors[i].corridorParts, xOffset, yOffset);

				// find the pixels around the corridor halvse that we will use
				// groups for path finding.
				// pixels near corridor half A will be source, pixels near corr.
				// half B will be target

				corridorHalfsPixels = getCorridorsPixels(corridorHalfs, corridorHalfsPixels);

				// The pixel sets come from drawing each half with PolyDrawler rather than from
				// nearby region pixels, because this variant has no region coordinates. The ones
				// grid is replaced only when it is too narrow or too short for this box.
				if (emptyGrid.length < subGridWidth || emptyGrid[0].length < subGridHeight) {
					emptyGrid = new double[subGridWidth][subGridHeight];

					for (int j = subGridWidth - 1; j >= 0; --j) {
						Arrays.fill(emptyGrid[j], 1);
					}
				}

				// find the distance between the corridor halves

				double minDistance = minCutFaster(emptyGrid, corridorHalfsPixels, 1);

				// A zero crossing means the drawn halves share a pixel; the slot keeps 0.
				if (minDistance == 0) { // contours overlap
					continue;
				}
				// find the min cut normalized by distance
				mcb[i] = 1 - minCutFaster(subGrid, corridorHalfsPixels, minDistance);

				// The score can pass 1 only when the ratio is negative, which requires
				// probabilities above 1 in the box.
				if (mcb[i] > 1) {
					mcb[i] = 1;
				}

			}

		}

		return mcbMap;
	}

	public static RegionMechanicsResults calculateSimul(double[][] dataGrid, HashMap<String, RegionCoords> coordsMap,
			HashMap<String, RegionCorridor[]> corridorMap) {

		int len = corridorMap.keySet().size();
		String[] keys = corridorMap.keySet().toArray(new String[len]);

		Map<String, double[]> map = calculateSimulCore(keys, 0, len, dataGrid, coordsMap, corridorMap);

		return new RegionMechanicsResults(map);
	}

	// per thread sets of the pixels near the corridor halves
	private static SetOfIntArrayTL corridorHalf1AsPixels = new SetOfIntArrayTL();
	/**
	 * Each thread gets its own pair of sets, so ForkJoin workers can fill and read them at the
	 * same time. A getCorridorsPixels call without a map must come before the mask-only
	 * minCutFaster on the same thread, which reads whatever that call left behind.
	 */
	private static SetOfIntArrayTL corridorHalf2AsPixels = new SetOfIntArrayTL();

	/**
	 * Supplies a fresh empty HashSet the first time each thread calls get, so no set is shared
	 * between threads.
	 */
	private static class SetOfIntArrayTL extends ThreadLocal<Set<int[]>> {

		@Override
		protected Set<int[]> initialValue() {
			return new HashSet<>();
		}

	}

	/**
	 * For each key and corridor, compares the cheapest masked crossing through the probability
	 * complement with the same crossing on a ones grid, using the per-thread pixel sets. A score
	 * is NaN when no route exists inside the region, stays 0 when the halves' pixels overlap, and
	 * is 1 minus the ratio otherwise; keys without corridors map to null.
	 */
	private static Map<String, double[]> calculateSimulCore(String[] keys, int strIdx, int endIdx, double[][] dataGrid,
			HashMap<String, RegionCoords> coordsMap, HashMap<String, RegionCorridor[]> corridorMap) {

		HashMap<String, double[]> mcbMap = new HashMap<>();

		double[][] emptyGrid = { { 1 } };

		for (int idx = strIdx; idx < endIdx; ++idx) {

			String key = keys[idx];

			RegionCorridor[] orgCorridors = corridorMap.get(key);

			if (orgCorridors == null) {
				mcbMap.put(key, null);
				continue;
			}

			int corridorsLen = orgCorridors.length;

			RegionCoords sc = coordsMap.get(key);

			int[] mbr = sc.getMbr();

			int xOffset = mbr[0] - 1;
			int yOffset = mbr[1] - 1;

			int subGridWidth = mbr[2] - xOffset + 2;
			int subGridHeight = mbr[3] - yOffset + 2;

			List<int[]> coords = sc.getCoords();

			// Only region cells are true, so the search cannot leave the region; the one-cell
			// false margin surrounds it.
			boolean[][] regionMask = buildBooleanGrid(xOffset, yOffset, subGridWidth, subGridHeight, coords);

			// take subGrid
			double[][] subGrid = getProbComplementSubGrid(dataGrid, xOffset, yOffset, regionMask);

			double[] mcb = new double[corridorsLen];

			// A null sub-grid, meaning all region values are 0, leaves every score at 0.
			if (subGrid != null) {

				// Corridors are processed from last to first; the order does not matter because
				// each corridor writes only its own slot.
				for (int i = corridorsLen - 1; i >= 0; --i) {

					// Only the mapped polylines are kept; the mapped corridor object itself is not
					// stored.
					Polyline[] corridorHalfs = orgCorridors[i].mapCorridorParts(xOffset, yOffset).corridorParts;

					// fills the per thread sets of the corridor halves pixels
					getCorridorsPixels(corridorHalfs, coords, xOffset, yOffset);

					// The ones grid is resized only when it is too small in a dimension; the
					// masked search reads only cells inside the mask's bounds, so a larger grid
					// still works.
					if (emptyGrid.length < subGridWidth || emptyGrid[0].length < subGridHeight) {
						emptyGrid = new double[subGridWidth][subGridHeight];

						for (int col = subGridWidth - 1; col >= 0; --col) {
							Arrays.fill(emptyGrid[col], 1);
						}
					}

					// find the min value over the corridor halves
					double minDistance = minCutFaster(regionMask, emptyGrid, 1);

					// minCutFaster returns infinity divided by 1 when no target pixel was reached,
					// including when either pixel set is empty.
					if (Double.isInfinite(minDistance)) {
						// no path between the corridor halves inside the region
						mcb[i] = Double.NaN;
					} else if (minDistance != 0) {
						// find the min cut normalized by min value
						mcb[i] = 1 - minCutFaster(regionMask, subGrid, minDistance);
					}
				}
			}

			mcbMap.put(key, mcb);

		}

		return mcbMap;
	}

	/**
	 * Thresholded, multi-corridor variant run on the calling thread. For each key it returns one
	 * value per threshold, each a weighted average of corridor scores over the cells at or above
	 * that threshold.
	 */
	public static RegionMechanicsResults calculateMultiCorridors(double[][] dataGrid,
			HashMap<String, RegionCoords> coordsMap, HashMap<String, RegionCorridor[]> corridorMap,
			double... thresholds) {

		int len = corridorMap.keySet().size();
		String[] keys = corridorMap.keySet().toArray(new String[len]);

		Map<String, double[]> map = calculateMultiCore(keys, 0, len, dataGrid, coordsMap, corridorMap, thresholds);

		return new RegionMechanicsResults(map);

	}

	/**
	 * For each threshold, the region's cells at or above it are traced into outlines. Every
	 * corridor then gets 1 minus its cheapest gap chain over its own minimum distance, clamped,
	 * and the corridor scores are averaged by weight. Keys without corridors get all NaN, and
	 * regions without a positive value get all zeros.
	 */
	private static Map<String, double[]> calculateMultiCore(String[] keys, int strIdx, int endIdx,
			double[][] dataGrid, HashMap<String, RegionCoords> coordsMap,
			HashMap<String, RegionCorridor[]> corridorMap, double[] thresholds) {

		int threshLen = thresholds.length;

		HashMap<String, double[]> mcbMap = new HashMap<>();

		for (int idx = strIdx; idx < endIdx; ++idx) {

			String key = keys[idx];

			RegionCorridor[] orgCorridors = corridorMap.get(key);

			// One NaN per threshold keeps the result length the same for every key.
			if (orgCorridors == null) {

				double[] mcb = new double[threshLen];

				Arrays.fill(mcb, Double.NaN);
				mcbMap.put(key, mcb);
				continue;
			}
			// for each gid, there could be multiple regions
			RegionCoords sc = coordsMap.get(key);

			// find the bounding box of the region
			// this will generate mask, so further proccessing will be
			// over small area

			int[] mbr = sc.getMbr();

			int xOffset = mbr[0] - 1;
			int yOffset = mbr[1] - 1;
			int subGridWidth = mbr[2] - xOffset + 2;
			int subGridHeight = mbr[3] - yOffset + 2;

			List<int[]> coords = sc.getCoords();
			int regionSize = coords.size();

			// take the sub grid
			double[][] subGrid = getSubGrid(dataGrid, xOffset, yOffset, subGridWidth, subGridHeight, coords);

			// getSubGrid with Double.MIN_VALUE returns null when no region value is positive.
			// Cells outside the region hold 0, so they pass only thresholds of 0 or below.
			if (subGrid == null) {// empty region, all false grid
				mcbMap.put(key, new double[threshLen]);
				continue;
			}

			int corridorsLen = orgCorridors.length;

			RegionCorridor[] corridors = new RegionCorridor[corridorsLen];
			for (int i = corridorsLen - 1; i >= 0; --i) {
				corridors[i] = orgCorridors[i].mapCorridorParts(xOffset, yOffset);
			}

			double[] mcb = new double[threshLen];

			for (int i = threshLen - 1; i >= 0; --i) {

				// Each threshold is handled independently, so visiting them from last to first
				// does not change the results.
				boolean[][] grid = isolateCellsForRegion(subGrid, thresholds[i]);

				// No cell reaches this threshold, so there are no outlines and the score is 0.
				if (grid == null) {// empty region, all false grid
					mcb[i] = 0;
					continue;
				}

				// identify the polygon boundaries of the regions
				List<Polyline> cellPolys = extractPolygons(grid, regionSize);

				if (cellPolys == null) {
					mcb[i] = 0;
					continue;
				}

				double sum = 0, count = 0;

				for (RegionCorridor rc : corridors) {

					// find the distance between the corridor halves
					double minDistance = rc.getMinDistance();

					// The corridor's own minimum distance replaces a shortestConnection call here;
					// a corridor with zero distance is left out of both sum and count.
					if (minDistance == 0) {
						continue;
					}

					// find the min cut normalized by distance
					float[][] distances = minCut(rc.corridorParts, minDistance, cellPolys);

					// The target-row reasoning used elsewhere keeps this ratio at most 1, apart
					// from float rounding.
					double minCut = distances[distances.length - 1][1] / minDistance;

					if (minCut > 1) {
						minCut = 1;
					}

					sum += rc.weight * (1 - minCut);
					count += rc.weight;

				}

				// Weighted mean of 1 - minCut; it is NaN when every corridor had zero distance,
				// because count stays 0.
				mcb[i] = sum / count;
				cellPolys = null;
				grid = null;
			}

			mcbMap.put(key, mcb);
			corridors = null;

			sc = null;
			mbr = null;

			subGrid = null;

		}

		return mcbMap;
	}

	/**
	 * Boolean, single-corridor variant run directly on the calling thread; each key gets a
	 * one-element array.
	 */
	public static RegionMechanicsResults calculate(boolean[][] dataGrid, HashMap<String, RegionCoords> coordsMap,
			HashMap<String, RegionCorridor> corridorMap) {

		int len = corridorMap.keySet().size();
		String[] keys = corridorMap.keySet().toArray(new String[len]);

		Map<String, double[]> map = calculateCore(keys, 0, len, dataGrid, coordsMap, corridorMap);

		return new RegionMechanicsResults(map);
	}

	/**
	 * For each key, cuts the region's booleans into a padded sub-grid, traces the true cells into
	 * outlines, and stores {1 - min(1, gap chain / direct gap)}. An all-false region gets {0}, and
	 * touching halves throw.
	 */
	private static Map<String, double[]> calculateCore(String[] keys, int strIdx, int endIdx, boolean[][] dataGrid,
			HashMap<String, RegionCoords> coordsMap, HashMap<String, RegionCorridor> corridorMap) {

		HashMap<String, double[]> map = new HashMap<>();

		for (int idx = strIdx; idx < endIdx; ++idx) {

			String key = keys[idx];

			RegionCoords sc = coordsMap.get(key);

			int[] mbr = sc.getMbr();

			int xOffset = mbr[0] - 1;
			int yOffset = mbr[1] - 1;

			int subGridWidth = mbr[2] - xOffset + 2;
			int subGridHeight = mbr[3] - yOffset + 2;

			List<int[]> coords = sc.getCoords();

			int regionSize = coords.size();

			// take subGrid
			boolean[][] subGrid = getSubGrid(dataGrid, xOffset, yOffset, subGridWidth, subGridHeight, coords);

			// new double[1] holds {0}, because an all-false region has no outlines.
			if (subGrid == null) {// empty region
				map.put(key, new double[1]);

				continue;
			}

			// The key's single corridor is shifted into the sub-grid frame, so the key must be
			// present in corridorMap.
			Polyline[] corridorHalfs = getMappedCorridors(corridorMap, key, xOffset, yOffset);

			// find the distance between the corridor halves
			double minDistance = corridorHalfs[0].shortestConnection(corridorHalfs[1]).getLength();

			double[] mcb = new double[1];

			// Checked before any outline work, so a touching corridor stops the whole call however
			// large its region is.
			if (minDistance == 0) {
				throw new RuntimeException("No space between corridor halfs");
			}

			// identify the polygon boundaries of the regions

			List<Polyline> cellPolys = extractPolygons(subGrid, regionSize);

			if (cellPolys == null) // empty region
			{
				mcb[0] = 0;
			} else {

				// find the min cut normalized by distance
				float[][] distances = minCut(corridorHalfs, minDistance, cellPolys);

				// find the min cut normalized by distance
				double minCut = distances[distances.length - 1][1] / minDistance;

				if (minCut > 1) {
					minCut = 1;
				}

				// Example: with a direct gap of 8 between the halves and a cheapest chain of 2,
				// the ratio is 0.25 and the stored score is 0.75.
				mcb[0] = 1 - minCut;

			}

			map.put(key, mcb);

		}

		return map;
	}

	/**
	 * Thresholded single-corridor variant on double data, run in parallel through Calculate; each
	 * key gets one score per threshold, in the order the thresholds were passed.
	 */
	public static RegionMechanicsResults calculate(double[][] dataGrid, HashMap<String, RegionCoords> coordsMap,
			HashMap<String, RegionCorridor> corridorMap, double... thresholds) {
		int len = corridorMap.keySet().size();
		String[] keys = corridorMap.keySet().toArray(new String[len]);

		Map<String, double[]> map = mincutPool.invoke(new Calculate(keys, 0, len, dataGrid, coordsMap,
				corridorMap, thresholds));

		return new RegionMechanicsResults(map);
	}

	/**
	 * For each key, computes one score per threshold. Cells at or above the threshold become
	 * outlines, and the score is 1 - min(1, cheapest gap chain / direct gap). Regions with no
	 * positive value give all zeros, and touching halves throw.
	 */
	private static Map<String, double[]> calculateCore(String[] keys, int strIdx, int endIdx, double[][] dataGrid,
			HashMap<String, RegionCoords> coordsMap, HashMap<String, RegionCorridor> corridorMap,
			double[] thresholds) {

		HashMap<String, double[]> map = new HashMap<>();

		int len = thresholds.length;

		for (int idx = strIdx; idx < endIdx; ++idx) {

			String key = keys[idx];

			RegionCoords sc = coordsMap.get(key);

			int[] mbr = sc.getMbr();

			int xOffset = mbr[0] - 1;
			int yOffset = mbr[1] - 1;

			int subGridWidth = mbr[2] - xOffset + 2;
			int subGridHeight = mbr[3] - yOffset + 2;

			List<int[]> coords = sc.getCoords();

			int regionSize = coords.size();

			// take subGrid
			double[][] subGrid = getSubGrid(dataGrid, xOffset, yOffset, subGridWidth, subGridHeight, coords);

			// getSubGrid returns null when no region value is positive; the key then gets a zero
			// for each threshold.
			if (subGrid == null) {// empty region
				map.put(key, new double[len]);

				continue;
			}

			Polyline[] corridorHalfs = getMappedCorridors(corridorMap, key, xOffset, yOffset);

			// find the distance between the corridor halves
			double minDistance = corridorHalfs[0].shortestConnection(corridorHalfs[1]).getLength();

			double[] mcb = new double[len];

			if (minDistance == 0) {
				throw new RuntimeException("No space between corridor halfs");
			}

			// The corridor halves and their direct gap are computed once per key and reused for
			// every threshold.
			for (int i = len - 1; i >= 0; --i) {

				// Cells outside the region are 0 in the sub-grid, so for positive thresholds only
				// region cells are kept.
				boolean[][] grid = isolateCellsForRegion(subGrid, thresholds[i]);

				if (grid == null) {// empty region
					mcb[i] = 0;

					continue;
				}

				// identify the polygon boundaries of the regions
				List<Polyline> cellPolys = extractPolygons(grid, regionSize);

				if (cellPolys == null) // empty region
				{
					mcb[i] = 0;
				} else {

					// find the min cut normalized by distance
					float[][] distances = minCut(corridorHalfs, minDistance, cellPolys);

					// find the min cut normalized by distance
					double minCut = distances[distances.length - 1][1] / minDistance;

					if (minCut > 1) {
						minCut = 1;
					}

					// mcb[i] belongs to thresholds[i], whatever order the loop visits them in.
					mcb[i] = 1 - minCut;
				}

			}

			map.put(key, mcb);

		}

		return map;
	}

	/**
	 * Two-grid variant in which a cell counts only when its short value reaches a g1 threshold and
	 * its byte value reaches a g2 threshold. CalculateShortByte computes g1ThreshLen * g2ThreshLen
	 * scores per key in parallel, and then both threshold lists are widened to double for the
	 * results object.
	 */
	public static RegionMechanicsResults calculate(short[][] grid1, byte[][] grid2,
			HashMap<String, RegionCoords> coordsMap, HashMap<String, RegionCorridor> corridorMap, short[] g1Thresholds,
			byte[] g2Thresholds) {
		int len = corridorMap.keySet().size();
		String[] keys = corridorMap.keySet().toArray(new String[len]);

		Map<String, double[]> map = mincutPool.invoke(new CalculateShortByte(keys, 0, len, grid1, grid2, coordsMap,
				corridorMap, g1Thresholds, g2Thresholds));

		// len is reused for the threshold count now that the pool has finished with the key count.
		len = g1Thresholds.length;
		double[] thresholds1 = new double[len];
		for (int i = 0; i < len; ++i) {
			thresholds1[i] = g1Thresholds[i];
		}

		len = g2Thresholds.length;
		double[] thresholds2 = new double[len];
		for (int i = 0; i < len; ++i) {
			thresholds2[i] = g2Thresholds[i];
		}

		return new RegionMechanicsResults(map, thresholds1, thresholds2);
	}

	/**
	 * For every key and every (g1, g2) threshold pair, traces the cells that pass both thresholds
	 * and stores 1 - min(1, gap chain / direct gap), with the g2 index varying fastest. Example:
	 * with g1 thresholds {a, b} and g2 thresholds {x, y, z}, slot 1 * 3 + 1 = 4 holds (b, y).
	 */
	private static Map<String, double[]> calculateCore(String[] keys, int strIdx, int endIdx, short[][] grid1,
			byte[][] grid2, HashMap<String, RegionCoords> coordsMap, HashMap<String, RegionCorridor> corridorMap,
			short[] g1Thresholds, byte[] g2Thresholds) {

		int g1ThreshLen = g1Thresholds.length;
		int g2ThreshLen = g2Thresholds.length;

		int len = g1ThreshLen * g2ThreshLen;

		short minG1Thresh = Short.MIN_VALUE;
		byte minG2Thresh = Byte.MIN_VALUE;

		for (short t : g1Thresholds) {
			if (minG1Thresh > t) {
				minG1Thresh = t;
			}
		}

		for (byte t : g2Thresholds) {
			if (minG2Thresh > t) {
				minG2Thresh = t;
			}
		}

		HashMap<String, double[]> map = new HashMap<>();

		for (int keyIdx = strIdx; keyIdx < endIdx; ++keyIdx) {

			String key = keys[keyIdx];

			RegionCoords sc = coordsMap.get(key);

			int[] mbr = sc.getMbr();

			int xOffset = mbr[0] - 1;
			int yOffset = mbr[1] - 1;

			int subGridWidth = mbr[2] - xOffset + 2;
			int subGridHeight = mbr[3] - yOffset + 2;

			List<int[]> coords = sc.getCoords();

			int regionSize = coords.size();

			// take subGrid
			short[][] subGrid1 = getSubGrid(grid1, xOffset, yOffset, subGridWidth, subGridHeight, coords, minG1Thresh);
			byte[][] subGrid2 = getSubGrid(grid2, xOffset, yOffset, subGridWidth, subGridHeight, coords, minG2Thresh);

			// An empty short sub-grid gives a zero for every threshold pair.
			if (subGrid1 == null) {// empty region
				map.put(key, new double[len]);

				continue;
			}

			Polyline[] corridorHalfs = getMappedCorridors(corridorMap, key, xOffset, yOffset);

			// find the distance between the corridor halves
			double minDistance = corridorHalfs[0].shortestConnection(corridorHalfs[1]).getLength();

			double[] mcb = new double[len];

			if (minDistance == 0) {
				throw new RuntimeException("No space between corridor halfs");
			}

			// calculate the minCut for all combinations of the grid 1 and grid 2 thresholds

			int idx = 0;
			// Each short threshold builds a base mask once, and every byte threshold narrows that
			// mask, so the short grid is scanned g1ThreshLen times rather than once per pair.
			for (int i = 0; i < g1ThreshLen; ++i) {

				boolean[][] baseGrid = isolateCellsForRegion(subGrid1, g1Thresholds[i]);

				// The zeros are already in place, but idx must still advance by g2ThreshLen so
				// that the next base threshold's scores land in their own slots.
				if (baseGrid == null) {// empty region
					for (int j = 0; j < g2ThreshLen; ++j) {

						mcb[(idx)] = 0;
						idx++;
					}
					continue;
				}

				for (int j = 0; j < g2ThreshLen; ++j) {

					// A cell stays true only when it passed the short threshold and its byte value
					// reaches this one.
					boolean[][] grid = isolateCellsForRegion(baseGrid, subGrid2, g2Thresholds[j]);

					if (grid == null) {// empty region
						mcb[idx] = 0;

					} else {
						// identify the polygon boundaries of the regions
						List<Polyline> cellPolys = extractPolygons(grid, regionSize);

						if (cellPolys == null) // empty region
						{
							mcb[idx] = 0;
						} else {

							// find the min cut normalized by distance
							float[][] distances = minCut(corridorHalfs, minDistance, cellPolys);

							// find the min cut normalized by distance
							double minCut = distances[distances.length - 1][1] / minDistance;

							if (minCut > 1) {
								minCut = 1;
							}

							mcb[idx] = 1 - minCut;
						}
					}
					// idx advances once per pair whether or not a score was computed, which keeps
					// it equal to i * g2ThreshLen + j.
					idx++;
				}

			}

			map.put(key, mcb);

		}

		return map;
	}

	/**
	 * Thresholded multi-corridor variant on double data, run on the calling thread; each key gets
	 * the threshold count times the corridor count in scores.
	 */
	public static RegionMechanicsResults calculateSimul(double[][] dataGrid, HashMap<String, RegionCoords> coordsMap,
			HashMap<String, RegionCorridor[]> corridorMap, double... thresholds) {

		int len = corridorMap.keySet().size();
		String[] keys = corridorMap.keySet().toArray(new String[len]);

		Map<String, double[]> map = calculateSimulCore(keys, 0, len, dataGrid, coordsMap, corridorMap, thresholds);

		return new RegionMechanicsResults(map);
	}

	/**
	 * For each key, threshold and corridor, stores 1 - min(1, gap chain / corridor minimum
	 * distance) at index threshold + corridor * threshLen, so each corridor owns a contiguous
	 * block. Example: with 3 thresholds, corridor 1 and threshold 2 land in slot 2 + 1 * 3 = 5.
	 * Missing corridors give null, and skipped thresholds or corridors keep 0.
	 */
	private static Map<String, double[]> calculateSimulCore(String[] keys, int strIdx, int endIdx, double[][] dataGrid,
			HashMap<String, RegionCoords> coordsMap, HashMap<String, RegionCorridor[]> corridorMap,
			double[] thresholds) {

		HashMap<String, double[]> map = new HashMap<>();

		int threshLen = thresholds.length;

		// The smallest threshold decides emptiness: if no region value reaches it, no threshold
		// can select any region cell.
		double minThresh = Double.POSITIVE_INFINITY;
		for (double t : thresholds) {
			if (minThresh > t) {
				minThresh = t;
			}
		}

		for (int idx = strIdx; idx < endIdx; ++idx) {

			String key = keys[idx];

			RegionCorridor[] orgCorridors = corridorMap.get(key);

			if (orgCorridors == null) {
				map.put(key, null);
				continue;
			}

			int corridorsLen = orgCorridors.length;

			RegionCoords sc = coordsMap.get(key);

			int[] mbr = sc.getMbr();

			int xOffset = mbr[0] - 1;
			int yOffset = mbr[1] - 1;

			int subGridWidth = mbr[2] - xOffset + 2;
			int subGridHeight = mbr[3] - yOffset + 2;

			List<int[]> coords = sc.getCoords();

			int regionSize = coords.size();

			// take subGrid
			double[][] subGrid = getSubGrid(dataGrid, xOffset, yOffset, subGridWidth, subGridHeight, coords,
				minThresh);

			// Nothing reaches even the smallest threshold, so every threshold-corridor slot is 0.
			if (subGrid == null) {// empty region
				map.put(key, new double[threshLen * corridorsLen]);

				continue;
			}

			RegionCorridor[] corridors = new RegionCorridor[corridorsLen];
			for (int i = corridorsLen - 1; i >= 0; --i) {
				corridors[i] = orgCorridors[i].mapCorridorParts(xOffset, yOffset);

			}

			// One slot per threshold-corridor pair, each zero until computed.
			double[] mcb = new double[threshLen * corridorsLen];

			for (int i = 0; i < threshLen; ++i) {

				boolean[][] grid = isolateCellsForRegion(subGrid, thresholds[i]);

				if (grid == null) {// empty region
					continue;
				}

				// identify the polygon boundaries of the regions
				List<Polyline> cellPolys = extractPolygons(grid, regionSize);

				if (cellPolys == null) // empty region
				{
					continue;
				}

				// min cut evaluation
				for (int j = 0; j < corridorsLen; ++j) {

					RegionCorridor rc = corridors[j];

					double minDistance = rc.getMinDistance();

					if (minDistance == 0) {
						continue;
					}

					// find the min cut normalized by distance
					float[][] distances = minCut(rc.corridorParts, minDistance, cellPolys);

					// find the min cut normalized by distance
					double minCut = distances[distances.length - 1][1] / minDistance;

					if (minCut > 1) {
						minCut = 1;
					}

					mcb[i + j * threshLen] = 1 - minCut;
				}
				grid = null;
				cellPolys = null;

			}

			map.put(key, mcb);
			corridors = null;

			sc = null;
			mbr = null;

			subGrid = null;

		}

		return map;
	}

	/**
	 * Two-grid, multi-corridor variant spread over mincutPool by CalculateSimulShortByte; as in
	 * the single-corridor form, the thresholds are widened to double for the results.
	 */
	public static RegionMechanicsResults calculateSimul(short[][] grid1, byte[][] grid2,
			HashMap<String, RegionCoords> coordsMap, HashMap<String, RegionCorridor[]> corridorMap,
			short[] g1Thresholds, byte[] g2Thresholds) {

		int len = corridorMap.keySet().size();
		String[] keys = corridorMap.keySet().toArray(new String[len]);

		// for to distributed to threads, over process groups
		Map<String, double[]> map = mincutPool.invoke(new CalculateSimulShortByte(keys, 0, len, grid1, grid2, coordsMap,
				corridorMap, g1Thresholds, g2Thresholds));

		len = g1Thresholds.length;
		double[] thresholds1 = new double[len];
		for (int i = 0; i < len; ++i) {
			thresholds1[i] = g1Thresholds[i];
		}

		len = g2Thresholds.length;
		double[] thresholds2 = new double[len];
		for (int i = 0; i < len; ++i) {
			thresholds2[i] = g2Thresholds[i];
		}

		return new RegionMechanicsResults(map, thresholds1, thresholds2);
	}

	/**
	 * For each key, scores every corridor under every (short, byte) threshold pair and lays the
	 * scores out as j + i * g2ThreshLen + k * threshLen, so each corridor has one block of pairs
	 * with the byte index fastest. Example: 2 short and 3 byte thresholds give threshLen 6, and
	 * corridor 1 with pair (1, 2) lands in slot 2 + 3 + 6 = 11.
	 */
	private static Map<String, double[]> calculateSimulCore(String[] keys, int strIdx, int endIdx, short[][] grid1,
			byte[][] grid2, HashMap<String, RegionCoords> coordsMap, HashMap<String, RegionCorridor[]> corridorMap,
			short[] g1Thresholds, byte[] g2Thresholds) {

		HashMap<String, double[]> map = new HashMap<>();

		int g1ThreshLen = g1Thresholds.length;
		int g2ThreshLen = g2Thresholds.length;

		short minG1Thresh = Short.MIN_VALUE;
		byte minG2Thresh = Byte.MIN_VALUE;

		for (short t : g1Thresholds) {
			if (minG1Thresh > t) {
				minG1Thresh = t;
			}
		}

		for (byte t : g2Thresholds) {
			if (minG2Thresh > t) {
				minG2Thresh = t;
			}
		}

		for (int idx = strIdx; idx < endIdx; ++idx) {

			String key = keys[idx];

			RegionCorridor[] orgCorridors = corridorMap.get(key);

			if (orgCorridors == null) {
				map.put(key, null);
				continue;
			}

			int corridorsLen = orgCorridors.length;

			RegionCoords sc = coordsMap.get(key);

			int[] mbr = sc.getMbr();

			int xOffset = mbr[0] - 1;
			int yOffset = mbr[1] - 1;

			int subGridWidth = mbr[2] - xOffset + 2;
			int subGridHeight = mbr[3] - yOffset + 2;

			List<int[]> coords = sc.getCoords();
			int regionSize = coords.size();

			short[][] subGrid1 = getSubGrid(grid1, xOffset, yOffset, subGridWidth, subGridHeight, coords, minG1Thresh);
			byte[][] subGrid2 = getSubGrid(grid2, xOffset, yOffset, subGridWidth, subGridHeight, coords, minG2Thresh);

			// If either sub-grid is null, every pair and corridor gets a zero.
			if (subGrid1 == null || subGrid2 == null) {// empty region
				map.put(key, new double[g1ThreshLen * g2ThreshLen * corridorsLen]);

				continue;
			}

			RegionCorridor[] corridors = new RegionCorridor[corridorsLen];
			for (int i = corridorsLen - 1; i >= 0; --i) {
				corridors[i] = orgCorridors[i].mapCorridorParts(xOffset, yOffset);

			}

			// Number of threshold pairs; the result holds one block of this size per corridor.
			int threshLen = g1ThreshLen * g2ThreshLen;
			double[] mcb = new double[threshLen * corridorsLen];

			for (int i = 0; i < g1ThreshLen; ++i) {

				// The base mask from the short threshold is reused for all byte thresholds; when
				// it is empty, those pairs keep 0.
				boolean[][] baseGrid = isolateCellsForRegion(subGrid1, g1Thresholds[i]);

				if (baseGrid == null) {// empty region
					continue;
				}

				for (int j = 0; j < g2ThreshLen; ++j) {

					boolean[][] grid = isolateCellsForRegion(baseGrid, subGrid2, g2Thresholds[j]);

					if (grid == null) {// empty region
						continue;
					}

					// identify the polygon boundaries of the regions
					List<Polyline> cellPolys = extractPolygons(grid, regionSize);

					if (cellPolys == null) // empty region
					{
						continue;
					}

					// min cut evaluation
					for (int k = 0; k < corridorsLen; ++k) {

						RegionCorridor rc = corridors[k];

						double minDistance = rc.getMinDistance();

						if (minDistance == 0) {
							continue;
						}

						// find the min cut normalized by distance
						float[][] distances = minCut(rc.corridorParts, minDistance, cellPolys);

						// find the min cut normalized by distance
						double minCut = distances[distances.length - 1][1] / minDistance;

						if (minCut > 1) {
							minCut = 1;
						}

						mcb[j + i * g2ThreshLen + k * threshLen] = 1 - minCut;

					}

					grid = null;

				}

			}
			map.put(key, mcb);
			corridors = null;

			sc = null;
			mbr = null;

			subGrid1 = null;

		}

		return map;
	}

	/**
	 * Shared pool for every parallel entry point; setForkJoinPool replaces it for all later calls.
	 */
	private static ForkJoinPool mincutPool = new ForkJoinPool();

	/**
	 * With a limit of 1, the tasks split until each leaf handles a single key, so each key's work
	 * can run on its own worker.
	 */
	private static int splitThreshold = 1;

	/**
	 * A call already inside invoke keeps the pool it started with; only later calls see the new
	 * one.
	 */
	public static void setForkJoinPool(ForkJoinPool fjp) {
		mincutPool = fjp;
	}

	/**
	 * Fork-join task over keys[strIdx..endIdx) for the boolean single-corridor core; the grids and
	 * maps are passed to every subtask by reference.
	 */
	static class CalculateBool extends RecursiveTask<Map<String, double[]>> {

		final String[] keys;
		final int strIdx, endIdx;

		final boolean[][] dataGrid;
		final HashMap<String, RegionCoords> coordsMap;
		final HashMap<String, RegionCorridor> corridorMap;

		CalculateBool(String[] keys, int strIdx, int endIdx, boolean[][] dataGrid, HashMap<String, RegionCoords> coordsMap,
				HashMap<String, RegionCorridor> corridorMap) {
			this.keys = keys;
			this.strIdx = strIdx;
			this.endIdx = endIdx;
			this.dataGrid = dataGrid;
			this.coordsMap = coordsMap;
			this.corridorMap = corridorMap;
		}

		@Override
		protected Map<String, double[]> compute() {

			int deltaIdx = endIdx - strIdx;

			// A range of 0 or 1 keys is a leaf, so an empty key set returns an empty map without
			// splitting.
			if (deltaIdx <= splitThreshold) {
				return calculateCore(keys, strIdx, endIdx, dataGrid, coordsMap, corridorMap);
			} else {

				// The unsigned shift halves the sum without going negative if the sum passes
				// Integer.MAX_VALUE.
				int midIdx = (strIdx + endIdx) >>> 1;

				CalculateBool c1 = new CalculateBool(keys, strIdx, midIdx, dataGrid, coordsMap, corridorMap);
				// The left half is forked so another worker can steal it while this thread
				// computes the right half itself.
				c1.fork();

				CalculateBool c2 = new CalculateBool(keys, midIdx, endIdx, dataGrid, coordsMap, corridorMap);

				// Each leaf returns a fresh map and the two halves hold disjoint keys, so putAll
				// adds the left results without overwriting any.
				Map<String, double[]> map = c2.invoke();
				map.putAll(c1.join());
				return map;
			}
		}
	}

	/**
	 * The same split-and-merge task as CalculateBool, applied to the thresholded double
	 * single-corridor core, with the threshold array passed unchanged to every leaf.
	 */
	static class Calculate extends RecursiveTask<Map<String, double[]>> {

		final String[] keys;
		final int strIdx, endIdx;

		final double[][] dataGrid;
		final HashMap<String, RegionCoords> coordsMap;
		final HashMap<String, RegionCorridor> corridorMap;
		final double[] thresholds;

		Calculate(String[] keys, int strIdx, int endIdx, double[][] dataGrid, HashMap<String, RegionCoords> coordsMap,
				HashMap<String, RegionCorridor> corridorMap, double[] thresholds) {
			this.keys = keys;
			this.strIdx = strIdx;
			this.endIdx = endIdx;
			this.dataGrid = dataGrid;
			this.coordsMap = coordsMap;
			this.corridorMap = corridorMap;
			this.thresholds = thresholds;
		}

		@Override
		protected Map<String, double[]> compute() {

			int deltaIdx = endIdx - strIdx;

			if (deltaIdx <= splitThreshold) {
				return calculateCore(keys, strIdx, endIdx, dataGrid, coordsMap, corridorMap, thresholds);
			} else {

				int midIdx = (strIdx + endIdx) >>> 1;

				Calculate c1 = new Calculate(keys, strIdx, midIdx, dataGrid, coordsMap, corridorMap, thresholds);
				c1.fork();

				Calculate c2 = new Calculate(keys, midIdx, endIdx, dataGrid, coordsMap, corridorMap, thresholds);

				Map<String, double[]> map = c2.invoke();
				map.putAll(c1.join());
				return map;
			}
		}
	}

	/**
	 * Split-and-merge task for the two-grid single-corridor core; both grids and both threshold
	 * arrays go to every leaf unchanged.
	 */
	static class CalculateShortByte extends RecursiveTask<Map<String, double[]>> {

		final String[] keys;
		final int strIdx, endIdx;

		final short[][] shortGrid;
		final byte[][] byteGrid;
		final HashMap<String, RegionCoords> coordsMap;
		final HashMap<String, RegionCorridor> corridorMap;
		final short[] shortThresholds;
		final byte[] byteThresholds;

		CalculateShortByte(String[] keys, int strIdx, int endIdx, short[][] shortGrid, byte[][] byteGrid,
				HashMap<String, RegionCoords> coordsMap, HashMap<String, RegionCorridor> corridorMap,
				short[] shortThresholds, byte[] byteThresholds) {
			this.keys = keys;
			this.strIdx = strIdx;
			this.endIdx = endIdx;
			this.shortGrid = shortGrid;
			this.byteGrid = byteGrid;
			this.coordsMap = coordsMap;
			this.corridorMap = corridorMap;
			this.shortThresholds = shortThresholds;
			this.byteThresholds = byteThresholds;
		}

		@Override
		protected Map<String, double[]> compute() {

			int deltaIdx = endIdx - strIdx;

			if (deltaIdx <= splitThreshold) {
				return calculateCore(keys, strIdx, endIdx, shortGrid, byteGrid, coordsMap, corridorMap,
					shortThresholds, byteThresholds);
			} else {

				int midIdx = (strIdx + endIdx) >>> 1;

				CalculateShortByte c1 = new CalculateShortByte(keys, strIdx, midIdx, shortGrid, byteGrid, coordsMap,
						corridorMap, shortThresholds, byteThresholds);
				c1.fork();

				CalculateShortByte c2 = new CalculateShortByte(keys, midIdx, endIdx, shortGrid, byteGrid, coordsMap,
						corridorMap, shortThresholds, byteThresholds);

				Map<String, double[]> map = c2.invoke();
				map.putAll(c1.join());
				return map;
			}
		}
	}

	/**
	 * Split-and-merge task for the probability single-corridor core, which normalises by a
	 * ones-grid crossing.
	 */
	static class CalculateProb extends RecursiveTask<Map<String, double[]>> {

		final String[] keys;
		final int strIdx, endIdx;

		final double[][] dataGrid;
		final HashMap<String, RegionCoords> coordsMap;
		final HashMap<String, RegionCorridor> corridorMap;

		CalculateProb(String[] keys, int strIdx, int endIdx, double[][] dataGrid, HashMap<String, RegionCoords> coordsMap,
				HashMap<String, RegionCorridor> corridorMap) {
			this.keys = keys;
			this.strIdx = strIdx;
			this.endIdx = endIdx;
			this.dataGrid = dataGrid;
			this.coordsMap = coordsMap;
			this.corridorMap = corridorMap;
		}

		@Override
		protected Map<String, double[]> compute() {

			int deltaIdx = endIdx - strIdx;

			if (deltaIdx <= splitThreshold) {
				return calculateCore(keys, strIdx, endIdx, dataGrid, coordsMap, corridorMap);
			} else {
				int midIdx = (strIdx + endIdx) >>> 1;

				CalculateProb c1 = new CalculateProb(keys, strIdx, midIdx, dataGrid, coordsMap, corridorMap);
				c1.fork();

				CalculateProb c2 = new CalculateProb(keys, midIdx, endIdx, dataGrid, coordsMap, corridorMap);

				Map<String, double[]> map = c2.invoke();
				map.putAll(c1.join());
				return map;
			}
		}
	}

	/**
	 * Split-and-merge task for the thresholded multi-corridor core on double data.
	 */
	static class CalculateSimul extends RecursiveTask<Map<String, double[]>> {

		final String[] keys;
		final int strIdx, endIdx;

		final double[][] dataGrid;
		final HashMap<String, RegionCoords> coordsMap;
		final HashMap<String, RegionCorridor[]> corridorMap;
		final double[] thresholds;

		CalculateSimul(String[] keys, int strIdx, int endIdx, double[][] dataGrid, HashMap<String, RegionCoords> coordsMap,
				HashMap<String, RegionCorridor[]> corridorMap, double[] thresholds) {
			this.keys = keys;
			this.strIdx = strIdx;
			this.endIdx = endIdx;
			this.dataGrid = dataGrid;
			this.coordsMap = coordsMap;
			this.corridorMap = corridorMap;
			this.thresholds = thresholds;
		}

		@Override
		protected Map<String, double[]> compute() {

			int deltaIdx = endIdx - strIdx;

			if (deltaIdx <= splitThreshold) {
				return calculateSimulCore(keys, strIdx, endIdx, dataGrid, coordsMap, corridorMap, thresholds);
			} else {

				int midIdx = (strIdx + endIdx) >>> 1;

				CalculateSimul c1 = new CalculateSimul(keys, strIdx, midIdx, dataGrid, coordsMap, corridorMap, thresholds);
				c1.fork();

				CalculateSimul c2 = new CalculateSimul(keys, midIdx, endIdx, dataGrid, coordsMap, corridorMap, thresholds);

				Map<String, double[]> map = c2.invoke();
				map.putAll(c1.join());
				return map;
			}
		}
	}

	/**
	 * Split-and-merge task for the two-grid multi-corridor core, halving the key range as the
	 * other tasks do.
	 */
	static class CalculateSimulShortByte extends RecursiveTask<Map<String, double[]>> {

		final String[] keys;
		final int strIdx, endIdx;

		final short[][] shortGrid;
		final byte[][] byteGrid;
		final HashMap<String, RegionCoords> coordsMap;
		final HashMap<String, RegionCorridor[]> corridorMap;
		final short[] shortThresholds;
		final byte[] byteThresholds;

		CalculateSimulShortByte(String[] keys, int strIdx, int endIdx, short[][] shortGrid, byte[][] byteGrid,
				HashMap<String, RegionCoords> coordsMap, HashMap<String, RegionCorridor[]> corridorMap,
				short[] shortThresholds, byte[] byteThresholds) {
			this.keys = keys;
			this.strIdx = strIdx;
			this.endIdx = endIdx;
			this.shortGrid = shortGrid;
			this.byteGrid = byteGrid;
			this.coordsMap = coordsMap;
			this.corridorMap = corridorMap;
			this.shortThresholds = shortThresholds;
			this.byteThresholds = byteThresholds;
		}

		@Override
		protected Map<String, double[]> compute() {

			int deltaIdx = endIdx - strIdx;

			if (deltaIdx <= splitThreshold) {
				return calculateSimulCore(keys, strIdx, endIdx, shortGrid, byteGrid, coordsMap, corridorMap,
					shortThresholds, byteThresholds);
			} else {

				int midIdx = (strIdx + endIdx) >>> 1;

				CalculateSimulShortByte c1 = new CalculateSimulShortByte(keys, strIdx, midIdx, shortGrid, byteGrid,
						coordsMap, corridorMap, shortThresholds, byteThresholds);
				c1.fork();

				CalculateSimulShortByte c2 = new CalculateSimulShortByte(keys, midIdx, endIdx, shortGrid, byteGrid,
						coordsMap, corridorMap, shortThresholds, byteThresholds);

				Map<String, double[]> map = c2.invoke();
				map.putAll(c1.join());
				return map;
			}
		}
	}

	/**
	 * Split-and-merge task for the boolean multi-corridor core that takes region coordinates.
	 */
	static class CalculateSimulBool extends RecursiveTask<Map<String, double[]>> {

		final String[] keys;
		final int strIdx, endIdx;

		final boolean[][] dataGrid;
		final HashMap<String, RegionCoords> coordsMap;
		final HashMap<String, RegionCorridor[]> corridorMap;

		CalculateSimulBool(String[] keys, int strIdx, int endIdx, boolean[][] dataGrid, HashMap<String, RegionCoords> coordsMap,
				HashMap<String, RegionCorridor[]> corridorMap) {
			this.keys = keys;
			this.strIdx = strIdx;
			this.endIdx = endIdx;
			this.dataGrid = dataGrid;
			this.coordsMap = coordsMap;
			this.corridorMap = corridorMap;
		}

		@Override
		protected Map<String, double[]> compute() {

			int deltaIdx = endIdx - strIdx;

			if (deltaIdx <= splitThreshold) {
				return calculateSimulCore(keys, strIdx, endIdx, dataGrid, coordsMap, corridorMap);
			} else {

				int midIdx = (strIdx + endIdx) >>> 1;

				CalculateSimulBool c1 = new CalculateSimulBool(keys, strIdx, midIdx, dataGrid, coordsMap, corridorMap);
				c1.fork();

				CalculateSimulBool c2 = new CalculateSimulBool(keys, midIdx, endIdx, dataGrid, coordsMap, corridorMap);

				Map<String, double[]> map = c2.invoke();
				map.putAll(c1.join());
				return map;
			}
		}
	}

	/**
	 * Split-and-merge task for the boolean multi-corridor core that takes its region from the
	 * corridor box; calculateSimul(boolean[][], corridorMap) starts it.
	 */
	static class CalculateSimulBoolNoCoords extends RecursiveTask<Map<String, double[]>> {

		final String[] keys;
		final int strIdx, endIdx;

		final boolean[][] dataGrid;
		final HashMap<String, RegionCorridor[]> corridorMap;

		CalculateSimulBoolNoCoords(String[] keys, int strIdx, int endIdx, boolean[][] dataGrid,
				HashMap<String, RegionCorridor[]> corridorMap) {
			this.keys = keys;
			this.strIdx = strIdx;
			this.endIdx = endIdx;
			this.dataGrid = dataGrid;
			this.corridorMap = corridorMap;
		}

		@Override
		protected Map<String, double[]> compute() {

			int deltaIdx = endIdx - strIdx;

			if (deltaIdx <= splitThreshold) {
				return calculateSimulCore(keys, strIdx, endIdx, dataGrid, corridorMap);
			} else {

				int midIdx = (strIdx + endIdx) >>> 1;

				CalculateSimulBoolNoCoords c1 = new CalculateSimulBoolNoCoords(keys, strIdx, midIdx, dataGrid, corridorMap);
				c1.fork();

				CalculateSimulBoolNoCoords c2 = new CalculateSimulBoolNoCoords(keys, midIdx, endIdx, dataGrid, corridorMap);

				Map<String, double[]> map = c2.invoke();

				map.putAll(c1.join());

				return map;
			}
		}
	}

	/**
	 * Split-and-merge task for the unmasked probability multi-corridor core;
	 * calculateSimul(double[][], corridorMap) starts it.
	 */
	static class CalculateSimulProbNoCoords extends RecursiveTask<Map<String, double[]>> {

		final String[] keys;
		final int strIdx, endIdx;

		final double[][] probGrid;
		final HashMap<String, RegionCorridor[]> corridorMap;

		CalculateSimulProbNoCoords(String[] keys, int strIdx, int endIdx, double[][] probGrid,
				HashMap<String, RegionCorridor[]> corridorMap) {
			this.keys = keys;
			this.strIdx = strIdx;
			this.endIdx = endIdx;
			this.probGrid = probGrid;
			this.corridorMap = corridorMap;
		}

		@Override
		protected Map<String, double[]> compute() {

			int deltaIdx = endIdx - strIdx;

			if (deltaIdx <= splitThreshold) {
				return calculateSimulCore(keys, strIdx, endIdx, probGrid, corridorMap);
			} else {

				int midIdx = (strIdx + endIdx) >>> 1;

				CalculateSimulProbNoCoords c1 = new CalculateSimulProbNoCoords(keys, strIdx, midIdx, probGrid, corridorMap);
				c1.fork();

				CalculateSimulProbNoCoords c2 = new CalculateSimulProbNoCoords(keys, midIdx, endIdx, probGrid, corridorMap);

				Map<String, double[]> map = c2.invoke();

				map.putAll(c1.join());

				return map;
			}
		}
	}

	/**
	 * Split-and-merge task for the masked probability multi-corridor core with region coordinates.
	 */
	static class CalculateSimulProb extends RecursiveTask<Map<String, double[]>> {

		final String[] keys;
		final int strIdx, endIdx;

		final double[][] dataGrid;
		final HashMap<String, RegionCoords> coordsMap;
		final HashMap<String, RegionCorridor[]> corridorMap;

		CalculateSimulProb(String[] keys, int strIdx, int endIdx, double[][] dataGrid,
				HashMap<String, RegionCoords> coordsMap, HashMap<String, RegionCorridor[]> corridorMap) {
			this.keys = keys;
			this.strIdx = strIdx;
			this.endIdx = endIdx;
			this.dataGrid = dataGrid;
			this.coordsMap = coordsMap;
			this.corridorMap = corridorMap;
		}

		@Override
		protected Map<String, double[]> compute() {

			int deltaIdx = endIdx - strIdx;

			if (deltaIdx <= splitThreshold) {
				return calculateSimulCore(keys, strIdx, endIdx, dataGrid, coordsMap, corridorMap);
			} else {

				int midIdx = (strIdx + endIdx) >>> 1;

				CalculateSimulProb c1 = new CalculateSimulProb(keys, strIdx, midIdx, dataGrid, coordsMap, corridorMap);
				c1.fork();

				CalculateSimulProb c2 = new CalculateSimulProb(keys, midIdx, endIdx, dataGrid, coordsMap, corridorMap);

				Map<String, double[]> map = c2.invoke();
				map.putAll(c1.join());
				return map;
			}
		}
	}

	/**
	 * calculate the shortest path between two corridor halfs. Useful for unorganized regions
	 *
	 * @param dataGrid
	 * @param coordsMap
	 * @param corridorMap
	 */
	public static RegionMechanicsResults shortestPath(double[][] dataGrid, HashMap<String, RegionCoords> coordsMap,
			HashMap<String, Polyline[]> corridorMap) {
		// Unlike the cut variants, this uses the raw data values as cell costs rather than 1 -
		// value. The result {cost} is the cheapest masked crossing divided by 1, so it is not
		// normalised. It runs on the calling thread; all-zero regions get {0}, and an unreachable
		// target gives infinity.
		HashMap<String, double[]> mcbMap = new HashMap<>();

		HashMap<Integer, Set<int[]>> corridorHalfsPixels = new HashMap<>();
		corridorHalfsPixels.put(1, new HashSet<int[]>());
		corridorHalfsPixels.put(2, new HashSet<int[]>());

		for (String key : corridorMap.keySet()) {

			RegionCoords sc = coordsMap.get(key);

			int[] mbr = sc.getMbr();

			int xOffset = mbr[0] - 1;
			int yOffset = mbr[1] - 1;

			// The +1 widening leaves a margin only on the low side, the same as in the probability
			// single-corridor core.
			int subGridWidth = mbr[2] - xOffset + 1;
			int subGridHeight = mbr[3] - yOffset + 1;

			List<int[]> coords = sc.getCoords();

			boolean[][] regionMask = buildBooleanGrid(xOffset, yOffset, subGridWidth, subGridHeight, coords);

			// take subGrid
			double[][] subGrid = getSubGrid(dataGrid, xOffset, yOffset, regionMask);

			// The masked getSubGrid returns null only when every in-bounds masked value is 0.
			if (subGrid == null) {// empty region
				mcbMap.put(key, new double[] { 0 });
				continue;
			}

			// Here corridorMap maps each key straight to its polylines, which are shifted into the
			// sub-grid frame.
			Polyline[] corridorHalfs = getMappedCorridors(corridorMap.get(key), xOffset, yOffset);

			getCorridorsPixels(corridorHalfs, coords, xOffset, yOffset, corridorHalfsPixels);

			// find the min value over the corridor halves

			double minDistance = minCutFaster(regionMask, subGrid, corridorHalfsPixels, 1);

			// mcb as distance
			double[] mcbMapValue = new double[] { minDistance };

			mcbMap.put(key, mcbMapValue);

		}

		return new RegionMechanicsResults(mcbMap);
	}

	/**
	 * Marks each region coordinate true in a width-by-height mask; a coordinate that falls outside
	 * the box after subtracting the offsets throws ArrayIndexOutOfBoundsException.
	 */
	protected static boolean[][] buildBooleanGrid(int xOffset, int yOffset, int subGridWidth, int subGridHeight,
			List<int[]> coords) {
		boolean[][] grid = new boolean[subGridWidth][subGridHeight];

		for (int[] coord : coords) {
			grid[coord[0] - xOffset][coord[1] - yOffset] = true;
		}

		return grid;
	}

	/**
	 * Copies the masked cells of the data grid into a box-sized array, leaving unmasked cells at 0
	 * and giving masked cells beyond the data grid a cost of 1.
	 */
	private static double[][] getSubGrid(double[][] dataGrid, int xOffset, int yOffset, boolean[][] mask) {

		int width = mask.length;
		int height = mask[0].length;

		int dgWidth = dataGrid.length;
		int dgHeight = dataGrid[0].length;

		boolean emptyGrid = true;

		double[][] grid = new double[width][height];

		// ii tracks the data column for column i; it is declared once and steps down with i. jj
		// restarts from jMax + yOffset for every column because the inner initialiser runs each
		// time.
		for (int i = width - 1, jMax = height - 1, ii = i + xOffset; i >= 0; --i, --ii) {

			for (int j = jMax, jj = j + yOffset; j >= 0; --j, --jj) {

				if (!mask[i][j]) {
					continue;
				}

				if (0 <= ii && ii < dgWidth && 0 <= jj && jj < dgHeight) {

					double value = dataGrid[ii][jj];

					if (value != 0) {
						emptyGrid = false;
					}

					grid[i][j] = value;
				} else {
					// Masked cells outside the data grid cost 1 but do not make the grid count as
					// non-empty.
					grid[i][j] = 1;
				}
			}

		}

		// Emptiness is decided only by in-bounds masked values that are non-zero.
		if (emptyGrid) {
			return null;
		}

		return grid;
	}

	/**
	 * Uses the same walk as the masked getSubGrid but stores 1 - value and starts every cell at 1,
	 * so unmasked cells cost 1 instead of 0.
	 */
	private static double[][] getProbComplementSubGrid(double[][] dataGrid, int xOffset, int yOffset,
			boolean[][] mask) {

		int width = mask.length;
		int height = mask[0].length;

		int dgWidth = dataGrid.length;
		int dgHeight = dataGrid[0].length;

		boolean emptyGrid = true;

		double[][] grid = new double[width][height];
		// Prefilled with 1 so that cells outside the mask, and masked cells beyond the data grid,
		// carry full cost.
		for (double[] g : grid) {
			Arrays.fill(g, 1);
		}

		for (int i = width - 1, jMax = height - 1, ii = i + xOffset; i >= 0; --i, --ii) {

			for (int j = jMax, jj = j + yOffset; j >= 0; --j, --jj) {

				if (!mask[i][j]) {
					continue;
				}

				if (0 <= ii && ii < dgWidth && 0 <= jj && jj < dgHeight) {

					double value = dataGrid[ii][jj];

					if (value != 0) {
						emptyGrid = false;
					}

					// A probability of 0.8 becomes a cost of 0.2, so high-probability cells are
					// cheap to cross.
					grid[i][j] = 1.0 - value;
				} else {
					grid[i][j] = 1;
				}
			}

		}

		// null when every in-bounds masked value is 0, that is, when every cell would cost 1.
		if (emptyGrid) {
			return null;
		}

		return grid;
	}

	/**
	 * Builds the 1 - p grid from a region's coordinate list, with every other cell costing 1.
	 * There is no bounds check, so every coordinate must lie inside dataGrid and, after
	 * subtracting the offsets, inside the box.
	 */
	public static double[][] getProbComplementSubGrid(double[][] dataGrid, int xOffset, int yOffset, int width,
			int height, List<int[]> coords) {

		double[][] grid = new double[width][height];

		for (double[] g : grid) {
			Arrays.fill(g, 1);
		}

		boolean emptyGrid = true;

		for (int[] coord : coords) {

			int x = coord[0];
			int y = coord[1];

			double value = dataGrid[x][y];

			if (value != 0) {
				emptyGrid = false;
			}

			// For example, coordinate (12, 7) with offsets (9, 4) lands at (3, 3).
			grid[x - xOffset][y - yOffset] = 1.0 - value;

		}

		// null means every region value was exactly 0.
		if (emptyGrid) {
			return null;
		}
		return grid;
	}

	/**
	 * Copies the box as 1 - p, clipping it to the data grid and leaving a cost of 1 in the part
	 * that was clipped off.
	 */
	public static double[][] getProbComplementSubGrid(double[][] dataGrid, int xOffset, int yOffset, int width,
			int height) {

		double[][] grid = new double[width][height];

		boolean emptyGrid = true;

		// do we need to fill the grid?
		boolean fillGrid = false;

		int iStr = 0;
		int jStr = 0;

		// A negative offset moves the start inside the output instead. xOffset -2 with width 10
		// gives iStr 2, width 8 and xOffset 0, so output columns 2 to 9 read data columns 0 to 7.
		if (xOffset < 0) {
			iStr -= xOffset;
			width += xOffset;
			xOffset = 0;
			fillGrid = true;
		}

		if (yOffset < 0) {
			jStr -= yOffset;
			height += yOffset;
			yOffset = 0;
			fillGrid = true;
		}

		// Clips the far edge: xOffset 95 and width 10 on a 100-column grid leave width 5.
		if (xOffset + width > dataGrid.length) {
			width = dataGrid.length - xOffset;
			fillGrid = true;
		}

		if (yOffset + height > dataGrid[0].length) {
			height = dataGrid[0].length - yOffset;
			fillGrid = true;
		}

		// The prefill is needed only when something was clipped; otherwise the copy loop writes
		// every cell.
		if (fillGrid) {
			for (double[] g : grid) {
				Arrays.fill(g, 1);
			}
		}

		for (int i = iStr, ii = xOffset; i < iStr + width; ++i, ++ii) {
			for (int j = jStr, jj = yOffset; j < jStr + height; ++j, ++jj) {

				double value = 1.0 - dataGrid[ii][jj];

				// A cost below 1 means a positive probability, which makes the box non-empty.
				if (value < 1) {
					emptyGrid = false;
				}

				grid[i][j] = value;

			}
		}

		if (emptyGrid) {
			return null;
		}
		return grid;
	}

	/**
	 * Copies a boolean box, leaving cells outside the data grid false; null when none of the
	 * copied cells is true.
	 */
	public static boolean[][] getSubGrid(boolean[][] dataGrid, int xOffset, int yOffset, int width, int height) {

		int dgWidth = dataGrid.length;
		int dgHeight = dataGrid[0].length;

		boolean[][] grid = new boolean[width][height];

		boolean emptyGrid = true;

		for (int i = 0, x = xOffset; i < width; ++i, ++x) {

			for (int j = 0, y = yOffset; j < height; ++j, ++y) {

				if (0 <= x && x < dgWidth && 0 <= y && y < dgHeight) {
					// The assignment inside the condition copies the cell and tests the copied
					// value in one step.
					if (grid[i][j] = dataGrid[x][y]) {
						emptyGrid = false;
					}
				}
			}

		}

		if (emptyGrid) {
			return null;
		}

		return grid;
	}

	/**
	 * Copies only the region's coordinates and ignores those outside the data grid; in-bounds
	 * coordinates must lie inside the box after subtracting the offsets.
	 */
	public static boolean[][] getSubGrid(boolean[][] dataGrid, int xOffset, int yOffset, int width, int height,
			List<int[]> coords) {

		int dgWidth = dataGrid.length;
		int dgHeight = dataGrid[0].length;

		boolean[][] grid = new boolean[width][height];

		boolean emptyGrid = true;

		for (int[] coord : coords) {
			int x = coord[0];
			int y = coord[1];

			if (0 <= x && x < dgWidth && 0 <= y && y < dgHeight) {
				if ((grid[(x - xOffset)][(y - yOffset)] = dataGrid[x][y])) {
					emptyGrid = false;
				}
			}
		}

		if (emptyGrid) {
			return null;
		}

		return grid;
	}

	/**
	 * Copies a box of raw values; out-of-range cells stay 0, and null means no copied value is
	 * positive.
	 */
	public static double[][] getSubGrid(double[][] probGrid, int xOffset, int yOffset, int width, int height) {

		int dgWidth = probGrid.length;
		int dgHeight = probGrid[0].length;

		double[][] grid = new double[width][height];

		boolean emptyGrid = true;

		for (int i = 0, x = xOffset; i < width; ++i, ++x) {

			for (int j = 0, y = yOffset; j < height; ++j, ++y) {

				if (0 <= x && x < dgWidth && 0 <= y && y < dgHeight) {
					if ((grid[i][j] = probGrid[x][y]) > 0) {
						emptyGrid = false;
					}
				}
			}

		}

		if (emptyGrid) {
			return null;
		}

		return grid;
	}

	public static double[][] getSubGrid(double[][] dataGrid, int xOffset, int yOffset, int width, int height,
			List<int[]> coords) {
		// Double.MIN_VALUE is the smallest positive double, so value >= it means value > 0, and
		// the grid is empty when no region value is positive.
		return getSubGrid(dataGrid, xOffset, yOffset, width, height, coords, Double.MIN_VALUE);
	}

	/**
	 * Copies every in-bounds region byte value; the grid counts as non-empty only if some
	 * in-bounds value reaches minThresh.
	 */
	public static byte[][] getSubGrid(byte[][] dataGrid, int xOffset, int yOffset, int width, int height,
			List<int[]> coords, byte minThresh) {

		int dgWidth = dataGrid.length;
		int dgHeight = dataGrid[0].length;

		byte[][] grid = new byte[width][height];

		boolean emptyGrid = true;

		for (int[] coord : coords) {
			int x = coord[0];
			int y = coord[1];

			if (0 <= x && x < dgWidth && 0 <= y && y < dgHeight) {
				byte value = dataGrid[x][y];

				if (value >= minThresh) {
					emptyGrid = false;
				}
				grid[(x - xOffset)][(y - yOffset)] = value;

			}
		}

		if (emptyGrid) {
			return null;
		}

		return grid;
	}

	/**
	 * Short counterpart of the byte copy: every in-bounds region value is copied, and emptiness is
	 * judged against minThresh.
	 */
	public static short[][] getSubGrid(short[][] dataGrid, int xOffset, int yOffset, int width, int height,
			List<int[]> coords, short minThresh) {

		int dgWidth = dataGrid.length;
		int dgHeight = dataGrid[0].length;

		short[][] grid = new short[width][height];

		boolean emptyGrid = true;

		for (int[] coord : coords) {
			int x = coord[0];
			int y = coord[1];

			if (0 <= x && x < dgWidth && 0 <= y && y < dgHeight) {
				short value = dataGrid[x][y];

				if (value >= minThresh) {
					emptyGrid = false;
				}
				grid[(x - xOffset)][(y - yOffset)] = value;

			}
		}

		if (emptyGrid) {
			return null;
		}

		return grid;
	}

	/**
	 * Double counterpart; a caller that passes its smallest threshold learns from a null result
	 * that no threshold can select a region cell.
	 */
	public static double[][] getSubGrid(double[][] dataGrid, int xOffset, int yOffset, int width, int height,
			List<int[]> coords, double minThresh) {

		int dgWidth = dataGrid.length;
		int dgHeight = dataGrid[0].length;

		double[][] grid = new double[width][height];

		boolean emptyGrid = true;

		for (int[] coord : coords) {
			int x = coord[0];
			int y = coord[1];

			if (0 <= x && x < dgWidth && 0 <= y && y < dgHeight) {
				double value = dataGrid[x][y];

				if (value >= minThresh) {
					emptyGrid = false;
				}
				grid[(x - xOffset)][(y - yOffset)] = value;

			}
		}

		if (emptyGrid) {
			return null;
		}

		return grid;
	}

	/**
	 * Debug image of a region: its pixels in red, filled polygons in blue over them, and polylines
	 * in yellow on top. The format comes from the file extension, and write errors are only
	 * printed.
	 */
	static void dumpImage(String fileName, int xOffset, int yOffset, int width, int height, List<int[]> coords,
			Polyline[] polylines, Polygon[] polygons) {

		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = bi.createGraphics();

		for (int[] coord : coords) {
			bi.setRGB(coord[0] - xOffset, coord[1] - yOffset, Color.RED.getRGB());
		}

		graphics.setColor(Color.BLUE);
		for (Polygon poly : polygons) {
			graphics.fill(poly.toAwtShape());
		}

		graphics.setColor(Color.YELLOW);
		for (Polyline poly : polylines) {
			graphics.draw(poly.toAwtShape());
		}

		try {
			ImageIO.write(bi, fileName.substring(fileName.lastIndexOf(".") + 1), new File(fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Keeps a cell only where the base mask is true and the byte value reaches the threshold; null
	 * when no cell survives.
	 */
	private static boolean[][] isolateCellsForRegion(boolean[][] baseGrid, byte[][] dataGrid, byte dataThresh) {
		int width = baseGrid.length;
		int height = baseGrid[0].length;

		boolean emptyGrid = true;

		boolean[][] grid = new boolean[width][height];

		for (int i = width - 1; i >= 0; --i) {
			for (int j = height - 1; j >= 0; --j) {

				if (baseGrid[i][j] && dataGrid[i][j] >= dataThresh) {
					grid[i][j] = true;
					emptyGrid = false;
				}

			}
		}

		if (emptyGrid) {
			return null;
		}

		return grid;
	}

	/**
	 * Marks short cells at or above the threshold; cells left at 0 outside the region pass only
	 * thresholds of 0 or below.
	 */
	private static boolean[][] isolateCellsForRegion(short[][] dataGrid, short dataThresh) {
		int width = dataGrid.length;
		int height = dataGrid[0].length;

		boolean emptyGrid = true;

		boolean[][] grid = new boolean[width][height];

		for (int i = width - 1; i >= 0; --i) {
			for (int j = height - 1; j >= 0; --j) {

				if (dataGrid[i][j] >= dataThresh) {
					grid[i][j] = true;
					emptyGrid = false;
				}

			}
		}

		if (emptyGrid) {
			return null;
		}

		return grid;
	}

	/**
	 * Marks double cells at or above the threshold; null when none qualifies, which the callers
	 * score as 0.
	 */
	private static boolean[][] isolateCellsForRegion(double[][] dataGrid, double dataThresh) {
		int width = dataGrid.length;
		int height = dataGrid[0].length;

		boolean emptyGrid = true;

		boolean[][] grid = new boolean[width][height];

		for (int i = width - 1; i >= 0; --i) {
			for (int j = height - 1; j >= 0; --j) {

				if (dataGrid[i][j] >= dataThresh) {
					grid[i][j] = true;
					emptyGrid = false;
				}

			}
		}

		if (emptyGrid) {
			return null;
		}

		return grid;
	}

	/**
	 * Cost multiplier for a diagonal step, the length of a unit square's diagonal.
	 */
	private static final double rootTwo = Math.sqrt(2);

	private static double getMinDistance(Polyline polyline, int x, int y, double curMinDist, Set<int[]> set) {

		// Tests one pixel against a polyline: the pixel joins the set when any of its four corners
		// lies less than 1 from the polyline. The return value is the running minimum of the (x,
		// y) corner distance, which getCorridorsPixels uses for its fallback.
		double dist = polyline.nearestPointDistance(new double[] { x, y });
		double pointDist = dist;

		// The other corners lie within √2 of (x, y), so when this corner is more than √2 beyond
		// the best distance so far, the pixel is skipped. Example: a best of 2.0 and this corner
		// at 3.5 give 3.5 - 1.414 = 2.09 > 2.0, so 2.0 comes back unchanged.
		if (dist - rootTwo > curMinDist) {
			return curMinDist;
		}

		double minDist = Double.POSITIVE_INFINITY;

		if (minDist > dist) {
			minDist = dist;
		}

		dist = polyline.nearestPointDistance(new double[] { x + 1, y });
		if (minDist > dist) {
			minDist = dist;
		}

		dist = polyline.nearestPointDistance(new double[] { x + 1, y + 1 });
		if (minDist > dist) {
			minDist = dist;
		}

		dist = polyline.nearestPointDistance(new double[] { x, y + 1 });
		if (minDist > dist) {
			minDist = dist;
		}

		// Example: corner distances 1.3, 0.7, 1.1 and 1.6 give a minimum of 0.7, so the pixel is
		// added.
		if (minDist < 1) {
			set.add(new int[] { x, y });
		}

		// Only the (x, y) corner feeds the running minimum, so the fallback in getCorridorsPixels
		// can match it with the same single distance call.
		return Math.min(curMinDist, pointDist);
	}

	private static HashMap<Integer, Set<int[]>> getCorridorsPixels(Polyline[] corridorHalfs,
			HashMap<Integer, Set<int[]>> map) {

		// Creates the map with keys 1 and 2 on first use; otherwise clears both sets so that no
		// pixels survive from the previous corridor.
		if (map == null) {
			map = new HashMap<>();
			map.put(1, new HashSet<int[]>());
			map.put(2, new HashSet<int[]>());

		} else {
			map.get(1).clear();
			map.get(2).clear();
		}

		// PolyDrawler rasterises each half straight into its set, in the polyline's own
		// coordinates, which the callers have already shifted into the box.
		PolyDrawler.drawPolyline(corridorHalfs[0], map.get(1));

		PolyDrawler.drawPolyline(corridorHalfs[1], map.get(2));

		return map;
	}

	/**
	 * Uses the calling thread's own sets, for callers that then run minCutFaster without a map.
	 */
	private static void getCorridorsPixels(Polyline[] corridorHalfs, List<int[]> coords, int xOffset, int yOffset) {
		getCorridorsPixels(corridorHalfs, coords, xOffset, yOffset, null);
	}

	/**
	 * Fills two pixel sets, in sub-grid coordinates, with region pixels next to each corridor
	 * half. Pixels whose nearest corner lies within 1 of a half are taken first, and a half that
	 * gets none falls back to the pixels at the smallest (x, y) corner distance.
	 */
	private static void getCorridorsPixels(Polyline[] corridorHalfs, List<int[]> coords, int xOffset, int yOffset,
			HashMap<Integer, Set<int[]>> map) {

		Set<int[]> set1 = null, set2 = null;

		if (map == null) {
			set1 = corridorHalf1AsPixels.get();
			set2 = corridorHalf2AsPixels.get();
		} else {
			set1 = map.get(1);
			set2 = map.get(2);
		}

		// Clearing first matters because the same sets serve every corridor on this thread or in
		// this map.
		set1.clear();
		set2.clear();

		double minDist1 = Double.POSITIVE_INFINITY;
		double minDist2 = Double.POSITIVE_INFINITY;

		// Both halves are tested in one pass over the region, each with its own running minimum.
		for (int[] coord : coords) {

			int x = coord[0] - xOffset;
			int y = coord[1] - yOffset;

			minDist1 = getMinDistance(corridorHalfs[0], x, y, minDist1, set1);

			minDist2 = getMinDistance(corridorHalfs[1], x, y, minDist2, set2);

		}

		// When no pixel came within 1 of a half, the pixels whose (x, y) corner distance equals
		// that half's recorded minimum are added. The minimum came from the same
		// nearestPointDistance call, so the exact comparison matches the pixel that produced it,
		// and ties add every tied pixel.
		if (set1.size() == 0 && set2.size() == 0) {
			for (int[] coord : coords) {

				int x = coord[0] - xOffset;
				int y = coord[1] - yOffset;

				double distToCorridorOne = corridorHalfs[0].nearestPointDistance(new double[] { x, y });

				if (distToCorridorOne == minDist1) {
					set1.add(new int[] { x, y });
				}

				double distToCorridorTwo = corridorHalfs[1].nearestPointDistance(new double[] { x, y });

				if (distToCorridorTwo == minDist2) {
					set2.add(new int[] { x, y });
				}

			}

		} else if (set1.size() == 0) {

			// Only the first half needs the fallback here, because set 2 already holds close
			// pixels.
			for (int[] coord : coords) {

				int x = coord[0] - xOffset;
				int y = coord[1] - yOffset;

				double distToCorridorOne = corridorHalfs[0].nearestPointDistance(new double[] { x, y });

				if (distToCorridorOne == minDist1) {
					set1.add(new int[] { x, y });
				}

			}

		} else if (set2.size() == 0) {

			for (int[] coord : coords) {

				int x = coord[0] - xOffset;
				int y = coord[1] - yOffset;

				double distToCorridorTwo = corridorHalfs[1].nearestPointDistance(new double[] { x, y });

				if (distToCorridorTwo == minDist2) {
					set2.add(new int[] { x, y });
				}

			}

		}

	}

	/**
	 * Looks up the key's single corridor and shifts its parts; a missing key throws
	 * NullPointerException.
	 */
	private static Polyline[] getMappedCorridors(HashMap<String, RegionCorridor> corridorMap, String key, int xOffset,
			int yOffset) {
		Polyline[] corridors = corridorMap.get(key).corridorParts;

		return getMappedCorridors(corridors, xOffset, yOffset);
	}

	/**
	 * Subtracts the offsets from the vertices that getVertices returns and wraps them in new
	 * Polylines, keeping the input order.
	 */
	private static Polyline[] getMappedCorridors(Polyline[] corridors, int xOffset, int yOffset) {
		int len = corridors.length;

		Polyline[] mappedCorridors = new Polyline[len];

		for (int i = len - 1; i >= 0; --i) {

			double[][] vertices = corridors[i].getVertices();

			for (int j = vertices.length - 1; j >= 0; --j) {
				double[] vertex = vertices[j];
				vertex[0] -= xOffset;
				vertex[1] -= yOffset;
			}

			mappedCorridors[i] = new Polyline(vertices, true);
		}

		return mappedCorridors;
	}

	/**
	 * Two-index form of the shift: builds a pair from corridors[idx1] and corridors[idx2], in that
	 * order.
	 */
	private static Polyline[] getMappedCorridors(Polyline[] corridors, int idx1, int idx2, int xOffset, int yOffset) {

		Polyline[] mappedCorridors = new Polyline[2];

		double[][] vertices = corridors[idx1].getVertices();

		for (int j = vertices.length - 1; j >= 0; --j) {
			double[] vertex = vertices[j];
			vertex[0] -= xOffset;
			vertex[1] -= yOffset;
		}

		mappedCorridors[0] = new Polyline(vertices, true);

		vertices = corridors[idx2].getVertices();

		for (int j = vertices.length - 1; j >= 0; --j) {
			double[] vertex = vertices[j];
			vertex[0] -= xOffset;
			vertex[1] -= yOffset;
		}

		mappedCorridors[1] = new Polyline(vertices, true);

		return mappedCorridors;
	}

	/**
	 * Public form of extractPolygons, passing Integer.MAX_VALUE as the size.
	 */
	public static List<Polyline> extractPolygons(boolean[][] grid) {
		return extractPolygons(grid, Integer.MAX_VALUE);
	}

	/**
	 * Turns each connected group of true cells into one outline polyline. Each pass takes the next
	 * cell FindNext reports, cuts its object out through CutCopyPaste, paints it as 1 into the
	 * scratch objGrid so BoundingPolygon traces that object alone, and then clears it again. The
	 * list is returned even when it is empty.
	 */
	private static List<Polyline> extractPolygons(boolean[][] grid, int regionSize) {

		int width = grid.length;
		int height = grid[0].length;

		double[][] objGrid = new double[width][height];

		List<Polyline> polyList = new ArrayList<>();

		FindNext fn = FindNext.newInstance(grid);

		CutCopyPaste gridCopyCcp = new CutCopyPaste(grid);
		CutCopyPaste objGridCcp = new CutCopyPaste(objGrid);

		BoundingPolygon bp = new BoundingPolygon(objGrid);
		double clearValue = 0;
		double setValue = 1;

		Point pnt;

		// Stops when FindNext reports no further cell.
		while ((pnt = fn.next()) != null) {

			Set<Point> obj = gridCopyCcp.cut(pnt.x, pnt.y, clearValue);

			CutCopyPaste.paste(obj, setValue, objGrid);

			List<Point> bpList = bp.getBoundingPolygon(pnt.x, pnt.y, true);

			// Clearing objGrid after tracing keeps the next object's outline from including this
			// one.
			objGridCcp.clearRegion(obj);

			polyList.add(Polyline.newInstanceFromAwtPoint(bpList));

		}

		return polyList;
	}

	/**
	 * Cheapest masked crossing with four neighbours. It seeds set 1 with each cell's own cost,
	 * relaxes left, right, up and down through a FIFO queue, then takes the lowest distance over
	 * set 2 and divides it by minDistance. Neighbour indexes are not bounds-checked, so every seed
	 * and reached cell must sit at least one cell inside the arrays, as a false mask border
	 * provides.
	 */
	private static double minCut(boolean[][] regionMask, double[][] grid, HashMap<Integer, List<int[]>> corridorHalfsPixels,
			double minDistance) {

		int width = regionMask.length;
		int height = regionMask[0].length;

		double[][] distanceGrid = new double[width][height];

		for (int i = width - 1; i >= 0; --i) {
			Arrays.fill(distanceGrid[i], Double.POSITIVE_INFINITY);
		}

		Deque<int[]> deque = new ArrayDeque<>();
		List<int[]> coords = corridorHalfsPixels.get(1);

		for (int[] coord : coords) {
			int x = coord[0];
			int y = coord[1];

			distanceGrid[x][y] = grid[x][y];
			deque.add(coord);
		}

		while (deque.size() > 0) {
			int[] coord = deque.pop();

			int x = coord[0];
			int y = coord[1];

			// this the distance for the current cell
			double currentDist = distanceGrid[x][y];

			// now for the neighbor cells

			// left
			if (regionMask[--x][y] && updateDistanceGrid(grid, distanceGrid, currentDist, x, y, 1)) {
				// x and y move in place: left is x - 1, right is x + 1 after += 2, up is (x, y -
				// 1) after stepping back, and down is (x, y + 1) after += 2.
				deque.add(new int[] { x, y });
			}
			// right
			if (regionMask[x += 2][y] && updateDistanceGrid(grid, distanceGrid, currentDist, x, y, 1)) {
				deque.add(new int[] { x, y });
			}
			// up
			if (regionMask[--x][--y] && updateDistanceGrid(grid, distanceGrid, currentDist, x, y, 1)) {
				deque.add(new int[] { x, y });
			}
			// down
			if (regionMask[x][y += 2] && updateDistanceGrid(grid, distanceGrid, currentDist, x, y, 1)) {
				deque.add(new int[] { x, y });
			}
		}

		// Infinity stays when no pixel of set 2 was reached.
		double minDist = Double.POSITIVE_INFINITY;

		coords = corridorHalfsPixels.get(2);

		for (int[] coord : coords) {
			double dist = distanceGrid[coord[0]][coord[1]];

			if (minDist > dist) {
				minDist = dist;
			}

		}

		// Prints the raw minimum to standard output on every call.
		System.out.println("    : " + minDist);

		return minDist / minDistance;
	}

	/**
	 * Mask-only form that reads the calling thread's pixel sets, so getCorridorsPixels without a
	 * map must have run just before on the same thread.
	 */
	private static double minCutFaster(boolean[][] regionMask, double[][] grid, double minDistance) {
		return minCutFaster(regionMask, grid, null, minDistance);
	}

	/**
	 * Label-correcting cheapest-path search from set 1 to set 2 over masked cells with eight
	 * neighbours. Entering a cell costs its grid value, times √2 on a diagonal, and a start cell
	 * costs its own value. maxDistance holds the cheapest target cost found so far and prunes any
	 * cell that cannot beat it. The result is that cost over minDistance: 0 on overlap, infinity
	 * when no target is reached. Example: start 1, middle 0.2 and target 1 in a row give 2.2, and
	 * over 3 on ones the ratio is 0.733.
	 */
	private static double minCutFaster(boolean[][] regionMask, double[][] grid,
			HashMap<Integer, Set<int[]>> corridorHalfsPixels, double minDistance) {

		Set<int[]> coords1, coords2;

		if (corridorHalfsPixels != null) {
			coords1 = corridorHalfsPixels.get(1);
			coords2 = corridorHalfsPixels.get(2);
		} else {
			coords1 = corridorHalf1AsPixels.get();
			coords2 = corridorHalf2AsPixels.get();
		}

		// The pixel sets hold int[] compared by identity, so overlap is found by comparing
		// coordinates pairwise, costing set-1 size times set-2 size checks.
		for (int[] coord1 : coords1) {
			for (int[] coord2 : coords2) {
				if (coord1[0] == coord2[0] && coord1[1] == coord2[1]) {
					return 0.0;
				}
			}
		}

		int width = regionMask.length;
		int height = regionMask[0].length;

		double[][] distanceGrid = new double[width][height];

		for (int i = width - 1; i >= 0; --i) {
			Arrays.fill(distanceGrid[i], Double.POSITIVE_INFINITY);
		}

		boolean[][] currentGrid = new boolean[width][height];

		// The capacity is only a starting size; ArrayDeque grows as cells are queued.
		Deque<Point> deque = new ArrayDeque<>(4 * coords1.size());

		for (int[] coord : coords1) {
			int x = coord[0];
			int y = coord[1];

			// A start cell's distance is its own cost, so a seed inside a costly cell is charged
			// for it.
			distanceGrid[x][y] = grid[x][y];
			deque.add(pointGetter.get(x, y));
			currentGrid[x][y] = true;
		}

		// Target cells are marked once so updateMaxDistance can recognise them in constant time.
		boolean[][] finishGrid = new boolean[width][height];

		for (int[] coord : coords2) {
			finishGrid[coord[0]][coord[1]] = true;
		}

		// Starts at infinity and only decreases, each time a target is reached more cheaply; any
		// cell that is not cheaper than it stays out of the queue.
		double maxDistance = Double.POSITIVE_INFINITY;

		Point coord = null;

		// A cell may be queued again after its distance improves; currentGrid keeps it from
		// sitting in the queue twice at once.
		while ((coord = deque.pollFirst()) != null) {

			int x = coord.x;
			int y = coord.y;

			// indicate that its not in the queue anymore
			currentGrid[x][y] = false;

			// this the distance for the current cell
			double currentDist = distanceGrid[x][y];

			// now for the eight neighbor cells, starting at the left one

			if (--x >= 0 && regionMask[x][y]
					&& updateDistanceGrid(grid, distanceGrid, currentDist, x, y, 1)) {

				// The first neighbour is the left one, (x - 1, y); only x can have left the array,
				// so only x >= 0 is tested.
				maxDistance = updateMaxDistance(x, y, distanceGrid, finishGrid, currentGrid, deque,
						maxDistance);
			}

			// Moves to the upper-left diagonal (x - 1, y - 1), which needs both checks.
			--y;

			if (x >= 0 && y >= 0 && regionMask[x][y]
					&& updateDistanceGrid(grid, distanceGrid, currentDist, x, y, rootTwo)) {

				maxDistance = updateMaxDistance(x, y, distanceGrid, finishGrid, currentGrid, deque,
						maxDistance);
			}

			// Now directly above, (x, y - 1); x is back to its original value, so only y is
			// checked.
			++x;

			if (y >= 0 && regionMask[x][y]
					&& updateDistanceGrid(grid, distanceGrid, currentDist, x, y, 1)) {

				maxDistance = updateMaxDistance(x, y, distanceGrid, finishGrid, currentGrid, deque,
						maxDistance);
			}

			// Upper-right diagonal (x + 1, y - 1).
			++x;

			if (x < width && y >= 0 && regionMask[x][y]
					&& updateDistanceGrid(grid, distanceGrid, currentDist, x, y, rootTwo)) {
				maxDistance = updateMaxDistance(x, y, distanceGrid, finishGrid, currentGrid, deque,
						maxDistance);
			}

			// Right neighbour (x + 1, y); y is back to its original value, so only x < width is
			// checked.
			++y;

			if (x < width && regionMask[x][y]
					&& updateDistanceGrid(grid, distanceGrid, currentDist, x, y, 1)) {

				maxDistance = updateMaxDistance(x, y, distanceGrid, finishGrid, currentGrid, deque,
						maxDistance);
			}

			// Lower-right diagonal (x + 1, y + 1).
			++y;

			if (x < width && y < height && regionMask[x][y]
					&& updateDistanceGrid(grid, distanceGrid, currentDist, x, y, rootTwo)) {

				maxDistance = updateMaxDistance(x, y, distanceGrid, finishGrid, currentGrid, deque,
						maxDistance);
			}

			// Below, (x, y + 1), where only y < height is needed.
			--x;

			if (y < height && regionMask[x][y]
					&& updateDistanceGrid(grid, distanceGrid, currentDist, x, y, 1)) {

				maxDistance = updateMaxDistance(x, y, distanceGrid, finishGrid, currentGrid, deque,
						maxDistance);
			}

			// Lower-left diagonal (x - 1, y + 1), the last of the eight.
			--x;

			if (x >= 0 && y < height && regionMask[x][y]
					&& updateDistanceGrid(grid, distanceGrid, currentDist, x, y, rootTwo)) {
				maxDistance = updateMaxDistance(x, y, distanceGrid, finishGrid, currentGrid, deque,
						maxDistance);

			}

		}

		// Example: a target reached at 2.2 with minDistance 3 returns 0.733; when no target is
		// reached, infinity comes back.
		return maxDistance / minDistance;
	}

	/**
	 * The same eight-neighbour search without a mask: every cell of grid is walkable, so the
	 * search spans the grid's full size rather than a region.
	 */
	private static double minCutFaster(double[][] grid, HashMap<Integer, Set<int[]>> corridorHalfsPixels,
			double minDistance) {

		Set<int[]> coords1, coords2;

		if (corridorHalfsPixels != null) {
			coords1 = corridorHalfsPixels.get(1);
			coords2 = corridorHalfsPixels.get(2);
		} else {
			coords1 = corridorHalf1AsPixels.get();
			coords2 = corridorHalf2AsPixels.get();
		}

		for (int[] coord1 : coords1) {
			for (int[] coord2 : coords2) {
				if (coord1[0] == coord2[0] && coord1[1] == coord2[1]) {
					return 0.0;
				}
			}
		}

		// The dimensions come from grid itself here, so the pixel sets must lie within it.
		int width = grid.length;
		int height = grid[0].length;

		double[][] distanceGrid = new double[width][height];

		for (int i = width - 1; i >= 0; --i) {
			Arrays.fill(distanceGrid[i], Double.POSITIVE_INFINITY);
		}

		boolean[][] currentGrid = new boolean[width][height];

		Deque<Point> deque = new ArrayDeque<>(4 * coords1.size());

		for (int[] coord : coords1) {
			int x = coord[0];
			int y = coord[1];

			distanceGrid[x][y] = grid[x][y];
			deque.add(pointGetter.get(x, y));
			currentGrid[x][y] = true;
		}

		boolean[][] finishGrid = new boolean[width][height];

		for (int[] coord : coords2) {
			finishGrid[coord[0]][coord[1]] = true;
		}

		double maxDistance = Double.POSITIVE_INFINITY;

		Point coord = null;

		while ((coord = deque.pollFirst()) != null) {

			int x = coord.x;
			int y = coord.y;

			// indicate that its not in the queue anymore
			currentGrid[x][y] = false;

			// this the distance for the current cell
			double currentDist = distanceGrid[x][y];

			// now for the eight neighbor cells, starting at the left one

			if (--x >= 0 && updateDistanceGrid(grid, distanceGrid, currentDist, x, y, 1)) {

				maxDistance = updateMaxDistance(x, y, distanceGrid, finishGrid, currentGrid, deque,
						maxDistance);
			}

			--y;

			if (x >= 0 && y >= 0 && updateDistanceGrid(grid, distanceGrid, currentDist, x, y, rootTwo)) {

				maxDistance = updateMaxDistance(x, y, distanceGrid, finishGrid, currentGrid, deque,
						maxDistance);
			}

			++x;

			if (y >= 0 && updateDistanceGrid(grid, distanceGrid, currentDist, x, y, 1)) {

				maxDistance = updateMaxDistance(x, y, distanceGrid, finishGrid, currentGrid, deque,
						maxDistance);
			}

			++x;

			if (x < width && y >= 0 && updateDistanceGrid(grid, distanceGrid, currentDist, x, y, rootTwo)) {
				maxDistance = updateMaxDistance(x, y, distanceGrid, finishGrid, currentGrid, deque,
						maxDistance);
			}

			++y;

			if (x < width && updateDistanceGrid(grid, distanceGrid, currentDist, x, y, 1)) {

				maxDistance = updateMaxDistance(x, y, distanceGrid, finishGrid, currentGrid, deque,
						maxDistance);
			}

			++y;

			if (x < width && y < height && updateDistanceGrid(grid, distanceGrid, currentDist, x, y, rootTwo)) {

				maxDistance = updateMaxDistance(x, y, distanceGrid, finishGrid, currentGrid, deque,
						maxDistance);
			}

			--x;

			if (y < height && updateDistanceGrid(grid, distanceGrid, currentDist, x, y, 1)) {

				maxDistance = updateMaxDistance(x, y, distanceGrid, finishGrid, currentGrid, deque,
						maxDistance);
			}

			--x;

			if (x >= 0 && y < height && updateDistanceGrid(grid, distanceGrid, currentDist, x, y, rootTwo)) {
				maxDistance = updateMaxDistance(x, y, distanceGrid, finishGrid, currentGrid, deque,
						maxDistance);

			}

		}

		// Returns 0 on overlap, the cheapest target cost over minDistance otherwise, and infinity
		// when no target is reached or a set is empty.
		return maxDistance / minDistance;
	}

	/**
	 * A newly lowered cell either improves the best target cost, if it is a target, or is queued
	 * for expansion if it is cheaper than that cost and not already waiting; targets themselves
	 * are never queued.
	 */
	private static double updateMaxDistance(int x, int y, double[][] distanceGrid, boolean[][] finishGrid,
			boolean[][] currentGrid, Deque<Point> deque, double currentMaxDistance) {

		double dist = distanceGrid[x][y];

		// Cells whose distance is not below the best target cost so far are dropped; with
		// non-negative grid values, further steps could only add cost.
		if (dist < currentMaxDistance) {
			if (finishGrid[x][y]) {
				currentMaxDistance = dist;
			} else if (!currentGrid[x][y]) {
				currentGrid[x][y] = true;
				deque.add(pointGetter.get(x, y));
			}
		}
		return currentMaxDistance;
	}

	/**
	 * Relaxes one neighbour: entering it costs its grid value times the step length, and the
	 * neighbour is updated only if that beats its current distance. Example: current 1.5 and a
	 * diagonal step into a cell of 0.4 give 1.5 + 0.4 * 1.414 = 2.07.
	 */
	private static boolean updateDistanceGrid(double[][] grid, double[][] distanceGrid, double currentDist, int x,
			int y, double stepCost) {

		double newDist = currentDist + grid[x][y] * stepCost;

		if (distanceGrid[x][y] > newDist) {
			distanceGrid[x][y] = newDist;
			return true;
		}
		return false;
	}

	/**
	 * Cheapest chain from the first half to the second that hops between cell outlines and pays
	 * only for the gaps between them, with the direct gap between the halves as the starting
	 * bound. Returns a table of numPolys + 1 rows whose last row holds {predecessor, best chain
	 * length}, ready for getPathAsNodesAndSumLengths.
	 */
	public static float[][] minCut(Polyline[] corridorHalfs, List<Polyline> convectionPolys) {

		// find the distance between the corridor halves
		double minDistance = corridorHalfs[0].shortestConnectionDistance(corridorHalfs[1]);

		int numPolys = convectionPolys.size();

		// The rows are triangular: row i holds its predecessor, its distance from the first half,
		// the gaps to every later outline i+1 .. numPolys-1, and the gap to the second half; the
		// last row stands for the second half.
		float[][] distances = new float[numPolys + 1][];

		Deque<Integer> deque = new ArrayDeque<>();

		for (int i = 0, len = numPolys; i < numPolys; ++i, --len) {

			deque.add(i);

			Polyline cell = convectionPolys.get(i);

			// len is numPolys - i, so row i has len + 2 entries, and column j, counting from 2,
			// belongs to outline i + j - 1; column len + 1 therefore points to row numPolys, the
			// target.
			distances[i] = new float[len + 2];
			distances[i][0] = -1;
			// The first half is the source, so this gap is the outline's starting distance, and -1
			// marks it as reached directly.
			distances[i][1] = (float) cell.shortestConnectionDistance(corridorHalfs[0]);

			int ii = i + 1;

			for (int j = 2; j <= len; ++j) {
				distances[i][j] = (float) cell.shortestConnectionDistance(convectionPolys.get(ii));
				++ii;
			}
			distances[i][len + 1] = (float) cell.shortestConnectionDistance(corridorHalfs[1]);
		}

		// The target starts at the direct gap, so any chain that is used must be shorter than
		// crossing straight over.
		distances[numPolys] = new float[] { -1, (float) minDistance };

		float[] last = distances[numPolys];

		// Worked example: outlines A and B, with A 1 from the first half and B 6, an A-B gap of 2,
		// B 1 and A 5 from the second half, and a direct gap of 10. Popping A sets B to 3 via A
		// and the target to 6 via A; popping B then lowers the target to 4 via B, for a ratio of
		// 0.4.
		while (deque.size() > 0) {
			int currentIdx = deque.pop();

			float[] currentEdges = distances[currentIdx];

			// i runs over the later rows and j over the matching gap column, so currentEdges[j] is
			// the gap between this outline and row i.
			for (int i = currentIdx + 1, j = 2; i <= numPolys; ++i, ++j) {
				float[] nextEdges = distances[i];
				// First tries reaching the current outline through row i; if that wins, the
				// predecessor becomes i, written as currentIdx + j - 1.
				float newDist = nextEdges[1] + currentEdges[j];
				if (newDist < currentEdges[1]) {
					currentEdges[0] = currentIdx + j - 1;
					currentEdges[1] = newDist;
					// A row is requeued only while its distance is below the target's, because a
					// longer route cannot shorten the target. The target row is never queued,
					// because its new value equals last[1].
					if (newDist < last[1]) {
						deque.add(currentIdx);
					}
				} else {
					// Otherwise tries reaching row i through the current outline, which is how the
					// target row is updated when i reaches numPolys.
					newDist = currentEdges[1] + currentEdges[j];
					if (newDist < nextEdges[1]) {
						nextEdges[0] = currentIdx;
						nextEdges[1] = newDist;
						if (newDist < last[1]) {
							deque.add(i);
						}
					}
				}
			}
		}

		return distances;
	}

	/**
	 * The same chain search, with the caller's minDistance as the target's starting bound; gaps
	 * between outlines use shortestConnectionBetweenVerticesDistance, while gaps to the halves use
	 * shortestConnectionDistance.
	 */
	private static float[][] minCut(Polyline[] corridorHalfs, double minDistance, List<Polyline> convectionPolys) {

		int numPolys = convectionPolys.size();

		float[][] distances = new float[numPolys + 1][];

		Deque<Integer> deque = new ArrayDeque<>();

		for (int i = 0, len = numPolys; i < numPolys; ++i, --len) {

			deque.add(i);

			Polyline cell = convectionPolys.get(i);
			distances[i] = new float[len + 2];
			distances[i][0] = -1;
			distances[i][1] = (float) cell.shortestConnectionDistance(corridorHalfs[0]);

			int ii = i + 1;
			for (int j = 2; j <= len; ++j) {
				distances[i][j] = (float) cell.shortestConnectionBetweenVerticesDistance(convectionPolys.get(ii));
				++ii;
			}
			distances[i][len + 1] = (float) cell.shortestConnectionDistance(corridorHalfs[1]);
		}

		distances[numPolys] = new float[] { -1, (float) minDistance };

		float[] last = distances[numPolys];

		while (deque.size() > 0) {
			int currentIdx = deque.pop();

			float[] currentEdges = distances[currentIdx];

			for (int i = currentIdx + 1, j = 2; i <= numPolys; ++i, ++j) {
				float[] nextEdges = distances[i];
				float newDist = nextEdges[1] + currentEdges[j];
				if (newDist < currentEdges[1]) {
					currentEdges[0] = currentIdx + j - 1;
					currentEdges[1] = newDist;
					if (newDist < last[1]) {
						deque.add(currentIdx);
					}
				} else {
					newDist = currentEdges[1] + currentEdges[j];
					if (newDist < nextEdges[1]) {
						nextEdges[0] = currentIdx;
						nextEdges[1] = newDist;
						if (newDist < last[1]) {
							deque.add(i);
						}
					}
				}
			}
		}

		return distances;
	}

	/**
	 * Supplies Point objects for the search queue; the default allocates a new one on each call.
	 */
	private static PointGetter pointGetter = new DefualtPointGetter();

	/**
	 * Switches every later search to cached Points for a width-by-height area, after which a
	 * coordinate outside that area throws ArrayIndexOutOfBoundsException. The cache is shared by
	 * all threads, and the code shown only reads the points' fields.
	 */
	public static void setPointGetterAsGrid(int width, int height) {
		pointGetter = new GridPointGetter(width, height);
	}

	/**
	 * The single method maps a cell to the Point that represents it in the queue.
	 */
	private interface PointGetter {
		public Point get(int x, int y);
	}

	/**
	 * Allocates a fresh Point on each call, so no size limit applies.
	 */
	private static class DefualtPointGetter implements PointGetter {

		@Override
		public Point get(int x, int y) {
			return new Point(x, y);
		}

	}

	/**
	 * Precomputes one Point per cell so that queue entries reuse them instead of allocating.
	 */
	private static class GridPointGetter implements PointGetter {

		private final Point[][] pointGrid;

		GridPointGetter(int width, int height) {
			pointGrid = new Point[width][height];

			for (int i = 0; i < width; ++i) {
				for (int j = 0; j < height; ++j) {
					pointGrid[i][j] = new Point(i, j);
				}
			}
		}

		@Override
		public Point get(int x, int y) {
			// Returns the same Point object for repeated calls with the same coordinates.
			return pointGrid[x][y];
		}

	}

}
