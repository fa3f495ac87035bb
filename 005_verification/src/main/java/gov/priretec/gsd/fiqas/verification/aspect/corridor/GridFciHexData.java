/*
 * Lays per-hex impact scores onto a regular two-dimensional grid and writes packed grids,
 * threshold values and masks to a NetCDF file through NetcdfWrite. grid looks up each hex cell's
 * three scores by the key from FciHexCorridor.buildRegionName and places them in a checkerboard,
 * leaving the other cells at -1. useBiilinearToFill then fills those -1 cells from their
 * neighbours, and getInterpMask reuses grid to find them. getWidthHeight and the two getProjection
 * methods size the target grid, either from an array of at least eight hex projections or from
 * fixed literals. The write overloads fill in defaults and all end in the generic write, which
 * packs grids to shorts and builds parallel lists of names, attributes and data.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import gov.priretec.gsd.fiqas.cartography.HexProjection;
import gov.priretec.gsd.fiqas.cartography.Projection;
import gov.priretec.gsd.fiqas.math.interpolate.Bilinear;
import gov.priretec.gsd.fiqas.math.interpolate.Linear;
import gov.priretec.gsd.fiqas.util.bitpack.ShortPack;
import gov.priretec.gsd.fiqas.util.io.NetcdfWrite;
import gov.priretec.gsd.fiqas.util.time.DateTimeFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTime;

public class GridFciHexData {
	
	/**
	 * Default variable and dimension names used by the byte-threshold write overload; title is the
	 * default global Title attribute.
	 */
	public static final String etVarName = "et_threshods";
	public static final String etDimName = "et";
	public static final String fciVarName = "gridded_fci";
	public static final String title = "Gridded FCI";

	/**
	 * Sums the included widths of hexes 5, 6, 4, 7 and of hexes 0, 2, 1, 3, keeps the larger, then
	 * halves and doubles it so the width is even: sums 11 and 9 give 11 / 2 = 5 and a width of 10.
	 * Height is the included heights of hexes 5, 0, 4, 1 plus 2.
	 */
	public static int[] getWidthHeight(HexProjection[] hexProjs) {
		
		int w1 = 
				hexProjs[5].getIncludedWidth()
				+ hexProjs[6].getIncludedWidth()
				+ hexProjs[4].getIncludedWidth()
				+ hexProjs[7].getIncludedWidth();
		
		int w2 = 
				hexProjs[0].getIncludedWidth()
				+ hexProjs[2].getIncludedWidth()
				+ hexProjs[1].getIncludedWidth()
				+ hexProjs[3].getIncludedWidth();
		
		int w = Math.max(w1, w2) / 2;
		
		int h = 
				hexProjs[5].getIncludedHeight() 
				+ hexProjs[0].getIncludedHeight() 
				+ hexProjs[4].getIncludedHeight() 
				+ hexProjs[1].getIncludedHeight(); 
		
		return new int[] {2*w, h + 2};
	}
	
	/**
	 * Takes a zero-offset sub-domain of refProj and sets its scale from hex 0's X backing scale
	 * divided by 0.75 and hex 1's Y backing scale divided by 0.5. It then cuts a sub-domain at
	 * offsets 1/3 and 0.8, sized by getWidthHeight.
	 */
	public static Projection getProjection(Projection refProj, HexProjection[] hexProjs) {
		
		int[] widthHeight = GridFciHexData.getWidthHeight(hexProjs);

		Projection proj = refProj.getSubDomain(0.0, 0.0);
		proj.setScale(
				hexProjs[0].getBackingScaleForX() / 0.75, 
				hexProjs[1].getBackingScaleForY() / 0.5);
		
		proj = proj.getSubDomain(0.3333333333333333, 0.8, widthHeight[0], widthHeight[1]);
		
		return proj;
	}
	
	/**
	 * Needs no hex projections: returns a fixed 185 by 109 Lambert azimuthal equal-area projection
	 * named HexFci built only from literals.
	 */
	public static Projection getProjection() {
		
		double falseEast = 2550.762108717865; // X position in km on Map
		double falseNorth = 1734.2920860067895; // Y position in km on Map
		double dx = 27.71367384640637; // Dimension of pixels in x (km)
		double dy = 32.134892491512865; // Dimension of pixels in y (km)
		int width = 185; // Number of pixels
		int height = 109; // Number of pixels
		
		return Projection.newLambertAzimuthalEqualAreaInstance("HexFci",
				38, -98, falseEast, falseNorth, 
				6370.997, width, height, dx, dy);
		
	}
	
	/**
	 * Sizes the grid from proj's intended width and height and always interpolates the gaps.
	 */
	public static double[][][] grid(Projection proj, Map<String, double[]> impactMap) {
		return GridFciHexData.grid(impactMap, proj.getIntendedWidth(), proj.getIntendedHeight(), true);
	}
	
	public static double[][][] grid(Map<String, double[]> impactMap, int[] widthHeight, boolean interpulate) {
		return GridFciHexData.grid(impactMap, widthHeight[0], widthHeight[1], interpulate);
	}	
	
	/**
	 * Returns three layers, one per score index, each indexed [x][y]. A cell keeps -1 unless its
	 * hex key is in impactMap, so -1 marks both interleaved gaps and absent hexes. With
	 * interpulate true those cells are filled in place; with false the raw layers come back.
	 */
	public static double[][][] grid(Map<String, double[]> impactMap, int width, int height, boolean interpulate) {
		
		// Integer division runs before the conversion to double, so an odd width leaves the last
		// column unwritten: width 185 gives 92 values of i and columns only up to 183.
		double halfWidth = width / 2;
		
		double[][][] grids = new double[3][width][height];

		// Set filler value, That is used for interpolation.
		for (int l = 0; l < 3; l++) {
			for (int i = 0; i < width; i++) {
				// -1 is the sentinel that useBiilinearToFill tests with == and getInterpMask tests
				// with < 0, so a score equal to -1 is treated as a gap too.
				Arrays.fill(grids[l][i], -1);
			}
		}
		
		// Hex order within a column: even i cycles 5, 1, 4, 0 and odd i cycles 7, 3, 6, 2, one
		// entry per row.
		int[][] evenOddIdx = {{7, 3, 6, 2}, {5, 1, 4, 0}};
		
		for (int i = 0; i < halfWidth; i++) {
			
			// (i+1)&1 is 1 for even i, which picks the second row of evenOddIdx.
			int[] indexs = evenOddIdx[(i+1)&1];
			
			// Starting state per column: i = 0..4 gives x 0,1,1,2,2, y 1,0,0,1,1 and k 0,2,2,0,0.
			// Because * binds tighter than >>, k equals (i+1)&2, so it is always 0 or 2.
			int x = (i+1)/2;
			int y = ((i+3)&2)>>1;
			int k = 2*((i+1)&2)>>1;
			
			for (int j = 0; j < height; j++) {
				
				// k runs 0..3 over the four hex indices, and y steps after each full cycle. Trace
				// for i = 0: rows 0-3 give keys (5,0,1), (1,0,1), (4,0,1), (0,0,1) at columns
				// 0,1,0,1, then row 4 restarts at hex 5 with y = 2. A column starting at k = 2
				// reaches its first y step after two rows.
				int idx = indexs[k];
				
				int ii = 2*i;
				
				// Odd rows shift one column right, so row j writes column 2i or 2i+1. The written
				// cells form a checkerboard, and the other half stays -1 for interpolation.
				if ((j & 1) == 1) {
					ii++;
				}
				
				// Check for region/hex at x,y

				// Region
				String key = FciHexCorridor.buildRegionName(idx, x, y);

				// Check for value
				double[] scores;
				// Only the first three scores are copied, so each array needs at least three
				// entries; a missing key leaves the cell at -1.
				if ((scores = impactMap.get(key)) != null) {
					for (int corrIdx = 0; corrIdx < 3; corrIdx++) {
						grids[corrIdx][ii][j] = scores[corrIdx];
					}
				}
				
				// Incremental step for hext idx
				if ((k = k + 1) == 4) {
					k = 0;
					y = y + 1;
				}
			}
		}
		
		if (interpulate) {
			return useBiilinearToFill(grids);
		} 
		
		return grids;
	}

	/**
	 * Sets 1 for the cells that grid leaves at -1 even when every hex is present, which are the
	 * cells interpolation fills; hex cells stay 0.
	 */
	public static byte[][] getInterpMask(int width, int height) {
		
		// Use hack to get what grid locations need interpolation
		Map<String, double[]> hackMap = new TreeMap<String, double[]>((a,b) -> 0);
		// The comparator reports every pair of keys as equal, so this single entry answers get for
		// any region key. Every hex cell is therefore set to 0 whatever its name.
		hackMap.put("", new double[]{0,0,0});
		
		// Prep data/
		double[][] grid = GridFciHexData.grid(hackMap, width, height, false)[0];
		
		
		byte[][] mask = new byte[width][height];
		
		// Set mask
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				// Only layer 0 is read; all three layers share the same layout.
				if (grid[i][j] < 0) {
					mask[i][j] = 1;
				}
			}
		}
		
		return mask;
	}
	
	/**
	 * Fills the -1 cells of each layer in place and returns the same array. Interior cells go
	 * first, then the borders, then the corners, because each pass reads cells the earlier pass
	 * may have filled. Each layer needs at least two cells in each direction.
	 */
	private static double[][][] useBiilinearToFill(double[][][] grids) {

		// Reused for every interior cell: row 0 holds the two x neighbours and row 1 the two y
		// neighbours.
		double[][] neighbors = new double[2][2];
		
		// Iterate through grids
		for (double[][] grid : grids) {
			
			int d1 = grid.length; 
			int d2 = grid[0].length;
			
			// Core
			for (int i = d1-2; i > 0; i--) {
				for (int j = d2-2; j > 0; j--) {
					// Because the walk runs down from the high end, the i+1 and j+1 neighbours may
					// already be filled, while i-1 and j-1 gaps still hold -1. In a full
					// checkerboard all four neighbours are hex cells.
					if (grid[i][j] == -1) {
						neighbors[0][0] = grid[i-1][j];
						neighbors[0][1] = grid[i+1][j];
						
						neighbors[1][0] = grid[i][j-1];
						neighbors[1][1] = grid[i][j+1];
						
						grid[i][j] = Bilinear.interpolate(neighbors);
					}
								
				}
			}		

			// Edges
			for (int i = d1-2; i > 0; i--) {
				// Cells on the first and last y row mix their two x neighbours at weight 0.5.
				int j = 0;
				if (grid[i][j] == -1) {
					grid[i][j] = Linear.interpolate(grid[i-1][j], grid[i+1][j], 0.5);
				}
				
				j = d2 - 1;
				if (grid[i][j] == -1) {
					grid[i][j] = Linear.interpolate(grid[i-1][j], grid[i+1][j], 0.5);
				}
			}
			
			for (int j = d2-2; j > 0; j--) {
				// Cells on the first and last x column mix their two y neighbours the same way.
				int i = 0;
				if (grid[i][j] == -1) {
					grid[i][j] = Linear.interpolate(grid[i][j-1], grid[i][j+1], 0.5);
				}
				
				i = d1 - 1;
				if (grid[i][j] == -1) {
					grid[i][j] = Linear.interpolate(grid[i][j-1], grid[i][j+1], 0.5);
				}
			}
			
			// Corners
			int i = d1 - 1;
			int j = d2 - 1;
			
			// Corners read the adjacent border cells, which the border passes have already filled.
			if (grid[0][0] == -1) {
				grid[0][0] = Linear.interpolate(grid[1][0], grid[0][1], 0.5);
			}
			
			if (grid[i][0] == -1) {
				grid[i][0] = Linear.interpolate(grid[i-1][0], grid[i][1], 0.5);
			}
			
			if (grid[0][j] == -1) {
				grid[0][j] = Linear.interpolate(grid[1][j], grid[0][j-1], 0.5);
			}
			
			if (grid[i][j] == -1) {
				grid[i][j] = Linear.interpolate(grid[i-1][j], grid[i][j-1], 0.5);
			}
			
		}
		
		return grids;
	}

	/**
	 * Writes only a masks variable and a title. Passing -1 lead and persistence leaves those
	 * attributes out, and no grids are written.
	 */
	public static boolean write(String title, String masksVarName,
			byte[][][] masks, String fileName) {
		return GridFciHexData.write(title, null, null, null, -1, -1, null, null, masksVarName, masks, fileName);
	}
	
	
	/**
	 * Writes threshold-keyed grids with the default title and no stage, product, time or masks.
	 */
	public static boolean write(byte[] etThresholds, 
			Map<Byte ,double[][][]> gridsMap, String fileName) {
		return write(null, null, null, -1, -1, etThresholds, gridsMap, fileName);
	}
	
	/**
	 * Supplies the class title and leaves masks out.
	 */
	public static boolean write(String stage, String product, DateTime issueDt, 
			int leadInMin, int persInMin, byte[] etThresholds,
			Map<Byte ,double[][][]> gridsMap, String fileName) {
		return write(title, stage, product, issueDt, leadInMin, persInMin, 
				etThresholds, gridsMap, null, null, fileName);
	}
	
	public static boolean write(String title, String stage, String product, DateTime issueDt, 
			int leadInMin, int persInMin, byte[] etThresholds,
			Map<Byte, double[][][]> gridsMap, String masksVarName, byte[][][] masks, String fileName) {

		Byte[] etThreshs = null;
		
		// Boxes the thresholds so the generic write runs with T as Byte, matching the Byte keys of
		// gridsMap; when grids are present the thresholds are required.
		if (etThresholds != null) {
			etThreshs = new Byte[etThresholds.length];
			for (int i = 0; i < etThreshs.length; i++) {
				etThreshs[i] = etThresholds[i];
			}
		}
		
		return write(title, stage, product, issueDt, leadInMin, persInMin, 
				etVarName, etDimName, etThreshs, fciVarName, 
				gridsMap, masksVarName, masks, fileName);
	}
	
	/**
	 * Builds varNames, attrList and dataList in the order threshold, corridor, grids, optional
	 * confidence grids, optional masks, then hands them with the global attributes to
	 * NetcdfWrite.staticWrite. Returns true once that call returns.
	 */
	public static <T> boolean write(String title, String stage, String product, DateTime issueDt, 
			int leadInMin, int persInMin, String stratVarName, String stratDimName, T[] stratVar,
			String gridVarName, Map<T, double[][][]> gridsMap, String masksVarName, byte[][][] masks, String fileName) {
		
		boolean hasGrids, hasConf, hasMask; 
		int numCorr = 3;
		hasGrids = gridsMap != null;
		// The first map value decides the layout for all entries: six layers mean three score
		// layers followed by three confidence layers, and any other count means plain grids. A
		// non-null empty map makes next() throw NoSuchElementException.
		hasConf = hasGrids && gridsMap.values().iterator().next().length == numCorr*2;
		hasMask = masks != null;
		
		// One value per score layer, written as the corridor variable.
		byte[] corridors = new byte[] {-30, 0, 30};

		double[] scaleOffsetFill = null;
		short[][][][] fciGrids = null;
		short[][][][] fciConfGrids = null;
		
		int numStrat = -1;
		
		if (hasGrids) {
			numStrat = stratVar.length;
			// Sorts the caller's array in place; grids are then looked up in that order, so the
			// strat values and their grids stay aligned and ascending.
			Arrays.sort(stratVar);
			
			// Grids are packed to shorts using the scale and offset for bounds 0 and 1, with -1 as
			// fill, the same value grid uses for gaps.
			double[] scaleOffset = ShortPack.getScalarAndOffset(0, 1);
			scaleOffsetFill = new double[] {scaleOffset[0], scaleOffset[1], -1};

			fciGrids = new short[numStrat][][][];
			
			if (!hasConf) {
				for (int stratIdx = 0; stratIdx < numStrat; stratIdx++) {
					fciGrids[stratIdx] = ShortPack.pack(gridsMap.get(stratVar[stratIdx]), scaleOffsetFill);
				}
			} else {
				fciConfGrids = new short[numStrat][][][];
				for (int etIdx = 0; etIdx < numStrat; etIdx++) {
					double[][][] grids = gridsMap.get(stratVar[etIdx]);
					// Layers 0-2 go to the main grids and layers 3-5 to the confidence grids.
					fciGrids[etIdx] = ShortPack.pack(Arrays.copyOf(grids, numCorr), scaleOffsetFill);
					fciConfGrids[etIdx] = ShortPack.pack(Arrays.copyOfRange(grids, numCorr, numCorr*2), scaleOffsetFill);
					
				}
			}
			
		}
		
		
		String corrDimName = "corridor";
		String xDimName = "x";
		String yDimName = "y";
		
		String corrVarName = "corridor_angle"; 		

		String[] varNames = new String[0];
		List<Map<String, ?>> attrList = new ArrayList<Map<String, ?>>();
		List<Object> dataList = new ArrayList<Object>();
		
		if (hasGrids) {
			// Positions here must match attrList and dataList, which staticWrite pairs by index.
			varNames = new String[] {stratVarName, corrVarName, gridVarName};
			
			Map<String, Object> stratAttrMap = new HashMap<String, Object>();
			Map<String, Object> corrAttrMap = new HashMap<String, Object>();
			Map<String, Object> fciGridsAttrMap = new HashMap<String, Object>();
			
			NetcdfWrite.addDimNamesToAttrMap(stratAttrMap, new String[] {stratDimName});
			NetcdfWrite.addDimNamesToAttrMap(corrAttrMap, new String[] {corrDimName});
			NetcdfWrite.addDimNamesToAttrMap(fciGridsAttrMap, new String[] {stratDimName, corrDimName, xDimName, yDimName});
			NetcdfWrite.addAscendingOrderToAttrMap(fciGridsAttrMap, 4);
			NetcdfWrite.addScaleOffsetFillToAttrMap(fciGridsAttrMap, scaleOffsetFill);
			
			attrList.add(stratAttrMap);
			attrList.add(corrAttrMap);
			attrList.add(fciGridsAttrMap);
			
			// getSimpleName of a boxed array gives names such as Byte[]. Each case unboxes to the
			// matching primitive array, and any other element type throws.
			switch (stratVar.getClass().getSimpleName()) {
			case "Byte[]":
				Byte[] tbVar = (Byte[]) stratVar;
				byte[] bVar = new byte[numStrat];
				for (int i = 0; i < numStrat; i++) {
					bVar[i] = tbVar[i];
				}
				dataList.add(bVar);
				break;
			case "Short[]":
				Short[] tsVar = (Short[]) stratVar;
				short[] sVar = new short[numStrat];
				for (int i = 0; i < numStrat; i++) {
					sVar[i] = tsVar[i];
				}
				dataList.add(sVar);
				break;
			case "Integer[]":
				Integer[] tiVar = (Integer[]) stratVar;
				int[] iVar = new int[numStrat];
				for (int i = 0; i < numStrat; i++) {
					iVar[i] = tiVar[i];
				}
				dataList.add(iVar);
				break;
			case "Float[]":
				Float[] tfVar = (Float[]) stratVar;
				float[] fVar = new float[numStrat];
				for (int i = 0; i < numStrat; i++) {
					fVar[i] = tfVar[i];
				}
				dataList.add(fVar);
				break;
			case "Double[]":
				Double[] tdVar = (Double[]) stratVar;
				double[] dVar = new double[numStrat];
				for (int i = 0; i < numStrat; i++) {
					dVar[i] = tdVar[i];
				}
				dataList.add(dVar);
				break;
			default:
				throw new RuntimeException("Currently type ("
						+ stratVar.getClass().getSimpleName()
						+ ") is not supported");
			}

			dataList.add(corridors);
			dataList.add(fciGrids);
			
			// Appended after the main grids so the three lists stay aligned.
			if (hasConf) {
				
				String gridConfVarName = gridVarName + "_conf";
				int numNames = varNames.length;
				varNames = Arrays.copyOf(varNames, numNames+1);
				varNames[numNames] = gridConfVarName;
				
				Map<String, Object> fciConfGridsAttrMap = new HashMap<String, Object>();
				NetcdfWrite.addDimNamesToAttrMap(fciConfGridsAttrMap, new String[] {stratDimName, corrDimName, xDimName, yDimName});
				NetcdfWrite.addAscendingOrderToAttrMap(fciConfGridsAttrMap, 4);				
				NetcdfWrite.addScaleOffsetFillToAttrMap(fciConfGridsAttrMap, scaleOffsetFill);
				
				attrList.add(fciConfGridsAttrMap);
				dataList.add(fciConfGrids);				
			}
		}
		
		// Masks get no packing attributes and use only the corridor, x and y dims. This part runs
		// without grids too, where masks are the only variable.
		if (hasMask) {
			int numNames = varNames.length;
			varNames = Arrays.copyOf(varNames, numNames+1);
			varNames[numNames] = masksVarName;
			
			Map<String, Object> masksAttrMap = new HashMap<String, Object>();
			NetcdfWrite.addDimNamesToAttrMap(masksAttrMap, new String[] {corrDimName, xDimName, yDimName});
			NetcdfWrite.addAscendingOrderToAttrMap(masksAttrMap, 3);
			
			attrList.add(masksAttrMap);
			dataList.add(masks);
		}
		
		// LinkedHashMap keeps the global attributes in insertion order.
		Map<String, Object> globalAttrMap = new LinkedHashMap<>();
		
		if (title != null) 
			globalAttrMap.put("Title", title);
		
		if (stage != null) 
			globalAttrMap.put("Stage", stage);
		
		if (product != null) 
			globalAttrMap.put("Product", product);
		
		if (issueDt != null) 
			globalAttrMap.put("IssueDateTime", DateTimeFactory.getDateTimeString(issueDt));
			
		// A negative lead or persistence, such as the -1 from the shorter overloads, omits the
		// attribute.
		if (leadInMin >= 0) 
			globalAttrMap.put("LeadInMin", leadInMin);
		
		if (persInMin >= 0) 
			globalAttrMap.put("PersInMin", persInMin);
		
		// Institution and contact are written on every call, whatever the arguments.
		globalAttrMap.put("Institution", "Example Forecast Lab : Example Institute : http://weather-lab.example/");
		globalAttrMap.put("Contact", "contact@weather-lab.example");
		
		NetcdfWrite.staticWrite(fileName, globalAttrMap, varNames, attrList, dataList);
		
		return true;
	}
}
