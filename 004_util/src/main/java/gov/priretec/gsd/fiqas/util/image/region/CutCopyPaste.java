package gov.priretec.gsd.fiqas.util.image.region;

import gov.priretec.gsd.fiqas.util.image.region.discriminate.ByteRegionDiscrimSetValue;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.ByteRegionDiscrimThreshold;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.ByteRegionDiscriminate;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.DoubleRegionDiscrimSetValue;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.DoubleRegionDiscrimThreshold;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.DoubleRegionDiscriminate;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.FloatRegionDiscrimSetValue;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.FloatRegionDiscrimThreshold;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.FloatRegionDiscriminate;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.IntRegionDiscrimSetValue;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.IntRegionDiscrimThreshold;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.IntRegionDiscriminate;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.RegionDiscriminate;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.ShortRegionDiscrimSetValue;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.ShortRegionDiscrimThreshold;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.ShortRegionDiscriminate;

import java.awt.Point;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Flood-fill region tool over a two-dimensional primitive grid indexed as grid[x][y]. A region is
 * every point reachable from the start point through the neighborhood offsets that lies inside the
 * grid and passes the membership test. The grid array is held by reference and changed in place.
 * Every operation reuses one set and one deque, so calls on one instance must not overlap, and the
 * sets handed back are copies.
 */
public class CutCopyPaste {

	/**
	 * Construct a CutCopyPaste for a grid of booleans, where the cuts are points
	 * with true values, and the default set value is true.
	 * @param boolean[][] grid: a two dimensional array of booleans.
	 */
	public CutCopyPaste(boolean[][] grid) {
		ccpc = new CutCopyPasteCoreBoolean(grid, true);
	}

	/**
	 * Construct a CutCopyPaste for a grid of booleans, where the cuts are points
	 * with the user defined set value.
	 * @param boolean[][] grid: a two dimensional array of booleans.
	 * @param boolean setValue
	 */
	public CutCopyPaste(boolean[][] grid, boolean setValue) {
		ccpc = new CutCopyPasteCoreBoolean(grid, setValue);
	}

	/**
	 * Construct a CutCopyPaste for a grid of bytes that uses the default
	 * discriminant for pushing values onto the set which is a point whose value
	 * in the grid is equal to the set value.
	 * @param byte[][] grid
	 */
	public CutCopyPaste(byte[][] grid) {
		this(grid, new ByteRegionDiscrimSetValue());
	}

	/**
	 * Construct a CutCopyPaste for a grid of bytes that uses the default
	 * discriminant for pushing values onto the set which is a point whose value
	 * in the grid is greater than a user specified threshold.
	 * @param byte[][] grid
	 * @param  byte threshold;
	 */
	public CutCopyPaste(byte[][] grid, byte threshold) {
		this(grid, new ByteRegionDiscrimThreshold(threshold));
	}

	/**
	 * Construct a CutCopyPaste for a grid of bytes with a user defined
	 * discriminant for pushing values onto the set.
	 * @param byte[][] grid
	 * @param  ByteRegionDiscriminate discrim
	 */
	public CutCopyPaste(byte[][] grid, ByteRegionDiscriminate discrim) {
		ccpc = new CutCopyPasteCoreByte(grid, discrim);
	}

	/**
	 * Construct a CutCopyPaste for a grid of shorts that uses the default
	 * discriminant for pushing values onto the set which is a point whose value
	 * in the grid is equal to the set value.
	 * @param short[][] grid
	 */
	public CutCopyPaste(short[][] grid) {
		this(grid, new ShortRegionDiscrimSetValue());
	}

	/**
	 * Construct a CutCopyPaste for a grid of shorts that uses the default
	 * discriminant for pushing values onto the set which is a point whose value
	 * in the grid is greater than a user specified threshold.
	 * @param short[][] grid
	 * @param  short threshold;
	 */
	public CutCopyPaste(short[][] grid, short threshold) {
		this(grid, new ShortRegionDiscrimThreshold(threshold));
	}

	/**
	 * Construct a CutCopyPaste for a grid of shorts with a user defined
	 * discriminant for pushing values onto the set.
	 * @param short[][] grid
	 * @param  ShortRegionDiscriminate discrim
	 */
	public CutCopyPaste(short[][] grid, ShortRegionDiscriminate discrim) {
		ccpc = new CutCopyPasteCoreShort(grid, discrim);
	}

	/**
	 * Construct a CutCopyPaste for a grid of ints that uses the default
	 * discriminant for pushing values onto the set which is a point whose value
	 * in the grid is equal to the set value.
	 * @param int[][] grid
	 */
	public CutCopyPaste(int[][] grid) {
		this(grid, new IntRegionDiscrimSetValue());
	}

	/**
	 * Construct a CutCopyPaste for a grid of ints that uses the default
	 * discriminant for pushing values onto the set which is a point whose value
	 * in the grid is greater than a user specified threshold.
	 * @param int[][] grid, int threshold
	 */
	public CutCopyPaste(int[][] grid, int threshold) {
		this(grid, new IntRegionDiscrimThreshold(threshold));
	}

	/**
	 * Construct a CutCopyPaste for a grid of ints with a user defined
	 * discriminant for pushing values onto the set.
	 * @param int[][] grid, IntRegionDiscriminate discrim
	 */
	public CutCopyPaste(int[][] grid, IntRegionDiscriminate discrim) {
		ccpc = new CutCopyPasteCoreInt(grid, discrim);
	}

	/**
	 * Construct a CutCopyPaste for a grid of floats that uses the default
	 * discriminant for pushing values onto the set which is a point whose value
	 * in the grid is equal to the set value.
	 * @param float[][] grid
	 */
	public CutCopyPaste(float[][] grid) {
		this(grid, new FloatRegionDiscrimSetValue());
	}

	/**
	 * Construct a CutCopyPaste for a grid of floats that uses the default
	 * discriminant for pushing values onto the set which is a point whose value
	 * in the grid is greater than a user specified threshold.
	 * @param float[][] grid, float threshold
	 */
	public CutCopyPaste(float[][] grid, float threshold) {
		this(grid, new FloatRegionDiscrimThreshold(threshold));
	}

	/**
	 * Construct a CutCopyPaste for a grid of floats with a user defined
	 * discriminant for pushing values onto the set.
	 * @param float[][] grid, FloatRegionDiscriminate discrim
	 */
	public CutCopyPaste(float[][] grid, FloatRegionDiscriminate discrim) {
		ccpc = new CutCopyPasteCoreFloat(grid, discrim);
	}

	/**
	 * Construct a CutCopyPaste for a grid of doubles that uses the default
	 * discriminant for pushing values onto the set which is a point whose value
	 * in the grid is equal to the set value.
	 * @param double[][] grid
	 */
	public CutCopyPaste(double[][] grid) {
		this(grid, new DoubleRegionDiscrimSetValue());
	}

	/**
	 * Construct a CutCopyPaste for a grid of doubles that uses the default
	 * discriminant for pushing values onto the set which is a point whose value
	 * in the grid is greater than a user specified threshold.
	 * @param double[][] grid, double threshold
	 */
	public CutCopyPaste(double[][] grid, double threshold) {
		this(grid, new DoubleRegionDiscrimThreshold(threshold));
	}

	/**
	 * Construct a CutCopyPaste for a grid of doubles with a user defined
	 * discriminant for pushing values onto the set.
	 * @param double[][] grid, DoubleRegionDiscriminate discrim
	 */
	public CutCopyPaste(double[][] grid, DoubleRegionDiscriminate discrim) {
		ccpc = new CutCopyPasteCoreDouble(grid, discrim);
	}

	/**
	 * Set the neighborhood criterion for adjacency in the cut region, which are
	 * eight points (x,y+/-1), (x+/-1, y), (x-/+1, y+/-1). Must call if should
	 * be used.
	 */
	public void setNeighborhoodAsQueen() {
		// Only the name decides the early return. If setNeighborhood stored custom offsets under
		// the name "Queen", this call keeps them.
		String queen = "Queen";
		if (queen.equals(neighborhoodName)) {
			return;
		}
		neighborhoodName = queen;
		// All eight surrounding cells, so a point touching only at a corner joins the region.
		neighborhoodOffsets = new HashSet<>(8);
		neighborhoodOffsets.add(new Point(-1, -1));
		neighborhoodOffsets.add(new Point(-1, 0));
		neighborhoodOffsets.add(new Point(0, -1));
		neighborhoodOffsets.add(new Point(-1, 1));
		neighborhoodOffsets.add(new Point(1, -1));
		neighborhoodOffsets.add(new Point(1, 0));
		neighborhoodOffsets.add(new Point(0, 1));
		neighborhoodOffsets.add(new Point(1, 1));
	}

	/**
	 * Set the neighborhood criterion for adjacency to four points (x, y+/-1),
	 * (x+/-1, y). Must call if should be used.
	 */
	public void setNeighborhoodAsRook() {
		String rook = "Rook";
		// Only the name decides the early return, as in setNeighborhoodAsQueen.
		if (rook.equals(neighborhoodName)) {
			return;
		}
		neighborhoodName = rook;
		// Edge-sharing cells only; a point touching only at a corner stays outside the region.
		neighborhoodOffsets = new HashSet<>(4);
		neighborhoodOffsets.add(new Point(-1, 0));
		neighborhoodOffsets.add(new Point(0, -1));
		neighborhoodOffsets.add(new Point(1, 0));
		neighborhoodOffsets.add(new Point(0, 1));
	}

	/**
	 * Set the criterion for adjacency in the cut region as user defined points
	 * (q,r) relative to central point (x,y) such that (x+q, y+r) maybe in
	 * region. Must call if should be used.
	 * @param offsets
	 */
	public void setNeighborhood(Set<Point> offsets) {
		setNeighborhood(offsets, "unknown");
	}

	/**
	 * Set the criterion for adjacency in the cut region as user defined points
	 * (q,r) relative to central point (x,y) such that (x+q, y+r) maybe in
	 * region. Must call if should be used.
	 * @param offsets
	 * @param name
	 */
	public void setNeighborhood(Set<Point> offsets, String name) {
		// Takes effect at the next init. With an empty offset set, every region is just the start
		// point. Duplicate offsets collapse in the HashSet, and an offset of (0,0) only re-tests a
		// point already in set.
		this.neighborhoodName = name;
		// Points are copied because Point is mutable and its hash depends on x and y. A caller
		// changing its own Point later would otherwise change the neighborhood and break this
		// HashSet.
		this.neighborhoodOffsets = new HashSet<>(offsets.size());
		for (Point pnt : offsets) {
			neighborhoodOffsets.add(new Point(pnt));
		}
	}

	/**
	 * Get a copy of neighborhood points used for adjacency in region cutting.
	 * @return Set<Point> offsets; a set modifiable set copy Point(q,r) points
	 * relative to central point (x,y) such that (x+q, y+r) maybe in region.
	 */
	public Set<Point> getNeighborhood() {
		// Returns copies for the same reason. neighborhoodOffsets is null until a setter or the
		// first init has run, and size() would then throw NullPointerException.
		Set<Point> offsets = new HashSet<>(neighborhoodOffsets.size());
		for (Point pnt : neighborhoodOffsets) {
			offsets.add(new Point(pnt));
		}
		return offsets;
	}

	/**
	 * Get the name of the neighborhood that is used in operations on cutting
	 * regions from the grid.
	 * @return name; the name of the neighborhood.
	 */
	public String getNeighborhoodName() {
		// null until a setter runs, even after init has installed the default rook offsets.
		return neighborhoodName;
	}

	/**
	 * Initializes the cut point to cut a region from the grid, creates the set
	 * and deque the region discovery algorithm, which put starting point and
	 * neighbor region members onto the deque. Based on this members property
	 * values (currently the value in the grid that the point represents at the
	 * point) it meets the criterion for set membership it is added to the deque
	 * and the set. Subsequent points are popped from the deque and their
	 * neighbors, determined by the neighborhood, are pushed onto the deque. In
	 * pushing neighbors, they are skipped if they are not in the grid, fail the
	 * criterion or are already in the set.
	 * @param x
	 * @param y
	 * @return boolean: true if cut point passes the initial criterion; false
	 * otherwise.
	 */
	public boolean init(int x, int y) {
		return ccpc.init(x, y);
	}

	/**
	 * Clear a region in be value in the grid with default clear value at the
	 * location Point.
	 * @param pnt
	 * @return boolean true if cleared, could set all points in grid to cut
	 * value.
	 */
	public boolean clearRegion(Point pnt) {
		return clearRegion(pnt, defaultClearValue);
	}

	/**
	 * Clear a region in be value in the grid with default clear value at the
	 * location (x,y).
	 * @param x
	 * @param y;
	 * @return boolean; true if cleared, could set all points in grid to cut
	 * value.
	 */
	public boolean clearRegion(int x, int y) {
		return clearRegion(x, y, defaultClearValue);
	}

	/**
	 * Clear a region in be value in the grid with default clear value at the
	 * location [x,y], with default cut value.
	 * @param int[] xy; the start location.
	 * @return boolean; true if cleared, could set all points in grid to cut
	 * value.
	 */
	public boolean clearRegion(int[] xy) {
		// Only xy[0] and xy[1] are read, so xy needs at least two entries.
		return clearRegion(xy[0], xy[1], defaultClearValue);
	}

	/**
	 * Clear a region in be value in the grid with cut value at the location
	 * Point.
	 * @param pnt
	 * @param clearValue
	 * @return boolean: true if cleared, could set all points in grid to cut
	 * value.
	 */
	public boolean clearRegion(Point pnt, double clearValue) {
		return clearRegion(pnt.x, pnt.y, clearValue);
	}

	/**
	 * Clear a region in be value in the grid with cut value at the location
	 * (x,y).
	 * @param x;
	 * @param y;
	 * @param clearValue
	 * @return boolean; true if cleared, could set all points in grid to cut
	 * value.
	 */
	public boolean clearRegion(int x, int y, double clearValue) {
		if (!init(x, y)) {
			return false;
		}
		// Points in the deque are always inside the grid, so set never fails inside this loop. The
		// method returns false only when init rejects the start.
		boolean ans = true;
		// Push and pop both act at the head, so the deque works as a stack and the fill is
		// depth-first. Fill depth uses heap memory, not the call stack. A point is cleared after
		// its neighbors are queued; since it is already in set, a clear value that still passes
		// the criterion never brings it back.
		while (deque.size() > 0) {
			Point pnt = deque.pop();
			ccpc.addNeighbors(pnt);
			if (!ccpc.set(pnt, clearValue)) {
				ans = false;
			}
		}
		return ans;
	}

	/**
	 * Clear a region in be value in the grid with cut value at the location
	 * [x,y].
	 * @param xy;
	 * @param clearValue
	 * @return boolean; true if cleared, could set all points in grid to cut
	 * value.
	 */
	public boolean clearRegion(int[] xy, double clearValue) {
		return clearRegion(xy[0], xy[1], clearValue);
	}

	/**
	 * Clear region value in be the grid with default clear value at locations
	 * in set Set<Point> clean set.
	 * @param set
	 * @return boolean; true if cleared, could set all points in grid to cut
	 * value.
	 */
	public boolean clearRegion(Set<Point> set) {
		return clearRegion(set, defaultClearValue);
	}

	/**
	 * Clear region value in be the grid with cleaning value at locations in set
	 * Set<Point> clean set.
	 * @param set;
	 * @param clearValue;
	 * @return boolean; true if cleared, could set all points in grid to cut
	 * value.
	 */
	public boolean clearRegion(Set<Point> set, double clearValue) {
		boolean ans = true;
		// Each point is written directly, with no neighborhood or discriminant. Points outside the
		// grid are skipped and make the result false, but the rest are still written.
		for (Point pnt : set) {
			if (!ccpc.set(pnt, clearValue)) {
				ans = false;
			}
		}
		return ans;
	}

	/**
	 * Get the points of the region that a user cuts from the grid with the
	 * Point cut point pnt.
	 * @param pnt
	 * @return Set<Point>; copy of the set of points in the region.
	 */
	public Set<Point> getRegion(Point pnt) {
		return getRegion(pnt.x, pnt.y);
	}

	/**
	 * Get the points of the region that a user cuts from the grid with the
	 * cutting point (x,y).
	 * @param int x
	 * @param int y
	 * @return Set<Point>; copy of the set of points in the region.
	 */
	public Set<Point> getRegion(int x, int y) {
		// Returns null when init rejects the start. It returns an empty set when the start passes
		// init but fails the membership test.
		if (!init(x, y)) {
			return null;
		}
		while (deque.size() > 0) {
			Point pnt = deque.pop();
			ccpc.addNeighbors(pnt);
		}
		// A copy, because set is cleared and refilled by the next init.
		return new HashSet<>(set);
	}

	/**
	 * Get the points and region values from the grid that a user cuts with the
	 * cutting point (x,y).
	 * @param int x
	 * @param int y
	 * @return HashMap<Point, Double>; the points in the region with their values
	 * as doubles, the caller should cast the Double to the data type of the grid.
	 */
	public HashMap<Point, Double> getRegionValues(int x, int y) {
		// A null region means init rejected the start, and it is passed on as null.
		Set<Point> region = getRegion(x, y);
		if (region == null) {
			return null;
		}
		return getSetValues(region);
	}

	/**
	 * Get the values from the grid with a set of points a user cuts.
	 * @param Set<Point> set
	 * @return HashMap<Point, Double>; the points in the set with their values
	 * as doubles, the caller should cast the Double to the data type of the grid.
	 */
	public HashMap<Point, Double> getSetValues(Set<Point> set) {
		HashMap<Point, Double> map = new HashMap<>();
		for (Point pnt : set) {
			// Values pass through ccpc.get as Double. A point outside the grid throws for boolean,
			// byte, short and int grids, and maps to null for float and double grids.
			map.put(pnt, ccpc.get(pnt));
		}
		return map;
	}

	/**
	 * Paste a set Set<Point> set into a grid of booleans, with value true.
	 * This is the inverse of cut operation from the source grid, and can be
	 * used for example to create a boolean mask layer for the region.
	 * @param Set<Point> set
	 * @param boolean[][] grid
	 * @return boolean[][]; the grid, with true where points in set Set<Point>
	 * set are located.
	 */
	public static boolean[][] paste(Set<Point> set, boolean[][] grid) {
		return paste(set, true, grid);
	}

	/**
	 * Paste a set Set<Point> set into a grid of booleans, with boolean user
	 * supplied setValue. This is the inverse of cut operation from the source
	 * grid, and can be used for example to create a boolean mask layer for the
	 * region.
	 * @param Set<Point> set
	 * @param boolean setValue// the value to put in grid
	 * @param boolean[][] grid // in grid
	 * @return boolean[][]; the grid, with setValue where points in set
	 * Set<Point> set are located.
	 */
	public static boolean[][] paste(Set<Point> set, boolean setValue, boolean[][] grid) {
		// No bounds check. A point outside the grid throws ArrayIndexOutOfBoundsException after
		// the points before it in HashSet iteration order were already written. The grid is
		// written in place and the same array is returned.
		for (Point pnt : set) {
			grid[pnt.x][pnt.y] = setValue;
		}
		return grid;
	}

	/**
	 * Paste a set Set<Point> set into a grid of bytes, with byte user
	 * supplied setValue. This is the inverse of cut operation from the source
	 * grid, and can be used for example to create a mask layer for the
	 * region.
	 * @param Set<Point> set
	 * @param byte setValue// the value to put in grid
	 * @param byte[][] grid// in grid
	 * @return byte[][]; the grid, with setValue where points in set
	 * Set<Point> set are located.
	 */
	public static byte[][] paste(Set<Point> set, byte setValue, byte[][] grid) {
		for (Point pnt : set) {
			grid[pnt.x][pnt.y] = setValue;
		}
		return grid;
	}

	/**
	 * Paste a set Set<Point> set into a grid of shorts, with short user
	 * supplied setValue. This is the inverse of cut operation from the source
	 * grid, and can be used for example to create a mask layer for the
	 * region.
	 * @param Set<Point> set
	 * @param  short setValue// the value to put in grid
	 * @param  short[][] grid// in the grid
	 * @return  short[][]; the grid, with setValue where points in set
	 * Set<Point> set are located.
	 */
	public static short[][] paste(Set<Point> set, short setValue, short[][] grid) {
		for (Point pnt : set) {
			grid[pnt.x][pnt.y] = setValue;
		}
		return grid;
	}

	/**
	 * Paste a set Set<Point> set into a grid of ints, with int user
	 * supplied setValue. This is the inverse of cut operation from the source
	 * grid, and can be used for example to create a mask layer for the
	 * region.
	 * @param Set<Point> set
	 * @param  int setValue// the value to put in grid
	 * @param  int[][] grid // in the grid
	 * @return  int[][]; the grid, with setValue where points in set
	 * Set<Point> set are located.
	 */
	public static int[][] paste(Set<Point> set, int setValue, int[][] grid) {
		for (Point pnt : set) {
			grid[pnt.x][pnt.y] = setValue;
		}
		return grid;
	}

	/**
	 * Paste a set Set<Point> set into a grid of floats, with float user
	 * supplied setValue. This is the inverse of cut operation from the source
	 * grid, and can be used for example to create a float mask layer for the
	 * region.
	 * @param Set<Point> set
	 * @param  float setValue// the value to put in grid
	 * @param  float[][] grid // in the grid
	 * @return  float[][]; the grid, with setValue where points in set
	 * Set<Point> set are located.
	 */
	public static float[][] paste(Set<Point> set, float setValue, float[][] grid) {
		for (Point pnt : set) {
			grid[pnt.x][pnt.y] = setValue;
		}
		return grid;
	}

	/**
	 * Paste a set Set<Point> set into a grid of doubles, with double user
	 * supplied setValue. This is the inverse of cut operation from the source
	 * grid, and can be used for example to create a double mask layer for the
	 * region.
	 * @param Set<Point> set
	 * @param  double setValue// the value to put in grid
	 * @param  double[][] grid// in the grid
	 * @return  double[][]; the grid, with setValue where points in set
	 * Set<Point> set are located.
	 */
	public static double[][] paste(Set<Point> set, double setValue, double[][] grid) {
		for (Point pnt : set) {
			grid[pnt.x][pnt.y] = setValue;
		}
		return grid;
	}

	/**
	 * Paste a values in map HashMap<Point, Double> into an int grid.
	 * @param map
	 * @param int[][] grid// grid
	 * @return int[][]; the grid, with the values of the map at the map's
	 * locations.
	 */
	public static int[][] paste(HashMap<Point, Double> map, int[][] grid) {
		for (Point pnt : map.keySet()) {
			// intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. A null value,
			// which getSetValues gives for float or double points outside the grid, throws
			// NullPointerException.
			grid[pnt.x][pnt.y] = map.get(pnt).intValue();
		}
		return grid;
	}

	/**
	 * Paste a values in map HashMap<Point, Double> into a float grid.
	 * @param map
	 * @param float[][] grid// a grid
	 * @return float[][]; the grid, with the values of the map at the map's
	 * locations.
	 */
	public static float[][] paste(HashMap<Point, Double> map, float[][] grid) {
		for (Point pnt : map.keySet()) {
			// floatValue rounds to the nearest float. A null value throws NullPointerException, as
			// in the int overload.
			grid[pnt.x][pnt.y] = map.get(pnt).floatValue();
		}
		return grid;
	}

	/**
	 * Paste a values in map HashMap<Point, Double> into a double grid.
	 * @param map
	 * @param double[][] destGrid// destination grid
	 * @return double[][]; the grid, with the values of the map at the map's
	 * locations.
	 */
	public static double[][] paste(HashMap<Point, Double> map, double[][] destGrid) {
		for (Point pnt : map.keySet()) {
			destGrid[pnt.x][pnt.y] = map.get(pnt).doubleValue();
		}
		return destGrid;
	}

	/**
	 * Get the grid.
	 * @return Object; the grid array itself, calling function must cast to grid
	 * type.
	 */
	public Object getGrid() {
		return ccpc.getGrid();
	}

	/**
	 * Set default clear value used by clearRegion() and cut() when no clear
	 * value is given.
	 * @param clearValue // the default value
	 */
	public void setClearValue(double clearValue) {
		defaultClearValue = clearValue;
	}

	/**
	 * Get the current default clear value used by clearRegion() and cut().
	 * @return clearValue // the default value
	 */
	public double getClearValue() {
		return defaultClearValue;
	}

	/**
	 * Cut a region of values from the grid with the criterion of the
	 * discriminant and SET to the default cut value.
	 * @param pnt cut point
	 * @return Set<Point> cut copy of the region.
	 */
	public Set<Point> cut(Point pnt) {
		return cut(pnt, defaultClearValue);
	}

	/**
	 * Cut a region of values from the grid with the criterion of the
	 * discriminant and SET to the default cut value.
	 * @param x X coordinate of the cut point
	 * @param y Y coordinate of the cut point
	 * @return Set<Point> cut copy of the region.
	 */
	public Set<Point> cut(int x, int y) {
		return cut(x, y, defaultClearValue);
	}

	/**
	 * Cut a region of values from the grid from the cut point with the cut
	 * value.
	 * @param Point pnt ;// cut point
	 * @param double clearValue
	 * @return Set<Point>; cut copy of the region.
	 */
	public Set<Point> cut(Point pnt, double clearValue) {
		return cut(pnt.x, pnt.y, clearValue);
	}

	/**
	 * Cut a region of values from the grid from the cut point with the cut
	 * value.
	 * @param int x// cut point
	 * @param int y// cut point
	 * @param double clearValue
	 * @return Set<Point>; cut copy of the region.
	 */
	public Set<Point> cut(int x, int y, double clearValue) {
		// Same fill as clearRegion, but the result of set is ignored. It returns null when init
		// rejects the start.
		if (!init(x, y)) {
			return null;
		}
		while (deque.size() > 0) {
			Point pnt = deque.pop();
			ccpc.addNeighbors(pnt);
			ccpc.set(pnt, clearValue);
		}
		// A copy, because the shared set is cleared by the next init.
		return new HashSet<>(this.set);
	}

	/**
	 * Move a region from a source grid of booleans to a destination grid of
	 * booleans. Remove the region region values from the source grid and set
	 * them in the destination grid. The source grid is set to false!
	 * @param Point pnt: the location cutting of the region.
	 * @param boolean[][] destGrid: the destination grid.
	 * @return boolean[][]; the destGrid.
	 */
	public boolean[][] move(Point pnt, boolean[][] destGrid) {
		return move(pnt.x, pnt.y, destGrid);
	}

	/**
	 * Move a region from a source grid of booleans to a destination grid of
	 * booleans. Remove the region region values from the source grid and set
	 * them in the destination grid. The source grid is set to clearValue.
	 * @param Point pnt: the location cutting of the region.
	 * @param boolean clearValue: value to set region in source grid.
	 * @param boolean[][] destGrid: the destination grid.
	 * @return boolean[][]; the destGrid.
	 */
	public boolean[][] move(Point pnt, boolean clearValue, boolean[][] destGrid) {
		return move(pnt.x, pnt.y, clearValue, destGrid);
	}

	/**
	 * Move a region from a source grid of booleans to a destination grid of
	 * booleans. Remove the region region values from the source grid and set
	 * them in the destination grid. The source grid is set to clearValue.
	 * @param Point pnt: the location cutting of the region.
	 * @param boolean clearValue: value to set region in source grid.
	 * @param boolean setValue: value to set region in destination grid.
	 * @param boolean[][] destGrid: the destination grid.
	 * @return boolean[][]; the destGrid.
	 */
	public boolean[][] move(Point pnt, boolean clearValue, boolean setValue, boolean[][] destGrid) {
		return move(pnt.x, pnt.y, clearValue, setValue, destGrid);
	}

	/**
	 * Move a region from a source grid of booleans to a destination grid of
	 * booleans. Remove the region region values from the source grid and set
	 * them in the destination grid. The source grid is set to false (note to
	 * get region set all values equal to true, use new CutCopyPaste(grid,
	 * value).move(x, y, destGrid).
	 * @param int x: the location cutting of the region.
	 * @param int y: the location cutting of the region.
	 * @param boolean[][] destGrid: the destination grid.
	 * @return boolean[][]; the destGrid.
	 */
	public boolean[][] move(int x, int y, boolean[][] destGrid) {
		// Uses false, not defaultClearValue, so setClearValue has no effect on this overload.
		return move(x, y, false, destGrid);
	}

	/**
	 * Move a region from a source grid of booleans to a destination grid of
	 * booleans. Remove the region region values from the source grid and set
	 * them in the destination grid. The source grid is set to clearValue (note
	 * to get region set all values equal to true, use new CutCopyPaste(grid,
	 * value).move(x, y, destGrid).
	 * @param int x: the location cutting of the region.
	 * @param int y: the location cutting of the region.
	 * @param boolean clearValue: value to set region in source grid.
	 * @param boolean[][] destGrid: the destination grid.
	 * @return boolean[][]; the destGrid.
	 */
	public boolean[][] move(int x, int y, boolean clearValue, boolean[][] destGrid) {
		// destGrid is indexed with source coordinates and is not bounds-checked. If destGrid is
		// smaller, this throws ArrayIndexOutOfBoundsException partway, and the source already has
		// part of the region cleared.
		if (!init(x, y)) {
			return null;
		}
		while (deque.size() > 0) {
			Point pnt = deque.pop();
			ccpc.addNeighbors(pnt);
			// The source value is copied before it is cleared. Swapping the two lines would copy
			// the clear value. get gives 1.0 or 0.0, so != 0 restores the boolean.
			destGrid[pnt.x][pnt.y] = ccpc.get(pnt) != 0;
			// clearValue ? 1 : 0 goes through set(Point, int). The boolean core turns any non-zero
			// value into true.
			ccpc.set(pnt, clearValue ? 1 : 0);
		}
		return destGrid;
	}

	/**
	 * Move a region from a source grid of booleans to a destination grid of
	 * booleans. Remove the region region values from the source grid and set
	 * them in the destination grid. The source grid is set to clearValue (note
	 * to get region set all values equal to true, use new CutCopyPaste(grid,
	 * value).move(x, y, destGrid).
	 * @param int x: the location cutting of the region.
	 * @param int y: the location cutting of the region.
	 * @param boolean clearValue: value to set region in source grid.
	 * @param boolean setValue: value to set region in destination grid.
	 * @param boolean[][] destGrid: the destination grid.
	 * @return boolean[][]; the destGrid.
	 */
	public boolean[][] move(int x, int y, boolean clearValue, boolean setValue, boolean[][] destGrid) {
		if (!init(x, y)) {
			return null;
		}
		while (deque.size() > 0) {
			Point pnt = deque.pop();
			ccpc.addNeighbors(pnt);
			// If destGrid is the source grid itself, the clear on the next line overwrites
			// setValue at every point.
			destGrid[pnt.x][pnt.y] = setValue;
			ccpc.set(pnt, clearValue ? 1 : 0);
		}
		return destGrid;
	}

	/**
	 * Move a region from a source grid of bytes to a destination grid of bytes.
	 * Remove the region region values from the source grid and set them in the
	 * destination grid.
	 * @param Point pnt: the location cutting of the region.
	 * @param byte[][] destGrid: the destination grid.
	 * @return byte[][]; the destGrid.
	 */
	public byte[][] move(Point pnt, byte[][] destGrid) {
		return move(pnt.x, pnt.y, destGrid);
	}

	/**
	 * Move a region from a source grid of bytes to a destination grid of bytes.
	 * Remove the region region values from the source grid and set them in the
	 * destination grid.
	 * @param Point pnt: the location cutting of the region.
	 * @param byte clearValue: value to set region in source grid.
	 * @param byte[][] destGrid: the destination grid.
	 * @return byte[][]; the destGrid.
	 */
	public byte[][] move(Point pnt, byte clearValue, byte[][] destGrid) {
		return move(pnt.x, pnt.y, clearValue, destGrid);
	}

	/**
	 * Move a region from a source grid of bytes to a destination grid of bytes.
	 * Remove the region region values from the source grid and set them in the
	 * destination grid.
	 * @param Point pnt: the location cutting of the region.
	 * @param byte clearValue: value to set region in source grid.
	 * @param byte setValue: value to set region in destination grid.
	 * @param byte[][] destGrid: the destination grid.
	 * @return byte[][]; the destGrid.
	 */
	public byte[][] move(Point pnt, byte clearValue, byte setValue, byte[][] destGrid) {
		return move(pnt.x, pnt.y, clearValue, setValue, destGrid);
	}

	/**
	 * Move a region from a source grid of bytes to a destination grid of bytes.
	 * Remove the region region values from the source grid and set them in the
	 * destination grid. The source grid is set to the default clear value.
	 * @param int x: the location of cutting the region.
	 * @param int y: the location of cutting the region.
	 * @param byte[][] destGrid: the destination grid.
	 * @return byte[][]; the destGrid.
	 */
	public byte[][] move(int x, int y, byte[][] destGrid) {
		// The default clear value narrows like Double.byteValue. For example 0.0 gives 0, 255.0
		// gives -1 and 2.7 gives 2.
		return move(x, y, new Double(defaultClearValue).byteValue(), destGrid);
	}

	/**
	 * Move a region from a source grid of bytes to a destination grid of bytes.
	 * Remove the region region values from the source grid and set them in the
	 * destination grid.
	 * @param int x: the location of cutting the region.
	 * @param int y: the location of cutting the region.
	 * @param byte clearValue: value to set region in source grid.
	 * @param byte[][] destGrid: the destination grid.
	 * @return byte[][]; the destGrid.
	 */
	public byte[][] move(int x, int y, byte clearValue, byte[][] destGrid) {
		if (!init(x, y)) {
			return null;
		}
		while (deque.size() > 0) {
			Point pnt = deque.pop();
			ccpc.addNeighbors(pnt);
			// Reads the source value before the next line clears it. byteValue of a value that
			// came from a byte is exact.
			destGrid[pnt.x][pnt.y] = ccpc.get(pnt).byteValue();
			ccpc.set(pnt, clearValue);
		}
		return destGrid;
	}

	/**
	 * Move a region from a source grid of bytes to a destination grid of bytes.
	 * Remove the region region values from the source grid and set them in the
	 * destination grid.
	 * @param int x: the location of cutting the region.
	 * @param int y: the location of cutting the region.
	 * @param byte clearValue: value to set region in source grid.
	 * @param byte setValue: value to set region in destination grid.
	 * @param byte[][] destGrid: the destination grid.
	 * @return byte[][]; the destGrid.
	 */
	public byte[][] move(int x, int y, byte clearValue, byte setValue, byte[][] destGrid) {
		if (!init(x, y)) {
			return null;
		}
		while (deque.size() > 0) {
			Point pnt = deque.pop();
			ccpc.addNeighbors(pnt);
			destGrid[pnt.x][pnt.y] = setValue;
			ccpc.set(pnt, clearValue);
		}
		return destGrid;
	}

	/**
	 * Move a region from a source grid of shorts to a destination grid of
	 * shorts. Remove the region region values from the source grid and set them
	 * in the destination grid.
	 * @param Point pnt: the location cutting of the region.
	 * @param short[][] destGrid: the destination grid.
	 * @return short[][]; the destGrid.
	 */
	public short[][] move(Point pnt, short[][] destGrid) {
		return move(pnt.x, pnt.y, destGrid);
	}

	/**
	 * Move a region from a source grid of shorts to a destination grid of
	 * shorts. Remove the region region values from the source grid and set them
	 * in the destination grid.
	 * @param Point pnt: the location cutting of the region.
	 * @param short clearValue: value to set region in source grid.
	 * @param short[][] destGrid: the destination grid.
	 * @return short[][]; the destGrid.
	 */
	public short[][] move(Point pnt, short clearValue, short[][] destGrid) {
		return move(pnt.x, pnt.y, clearValue, destGrid);
	}

	/**
	 * Move a region from a source grid of shorts to a destination grid of
	 * shorts. Remove the region region values from the source grid and set them
	 * in the destination grid.
	 * @param Point pnt: the location cutting of the region.
	 * @param short clearValue: value to set region in source grid.
	 * @param short setValue: value to set region in destination grid.
	 * @param short[][] destGrid: the destination grid.
	 * @return short[][]; the destGrid.
	 */
	public short[][] move(Point pnt, short clearValue, short setValue, short[][] destGrid) {
		return move(pnt.x, pnt.y, clearValue, setValue, destGrid);
	}

	/**
	 * Move a region from a source grid of shorts to a destination grid of
	 * shorts. Remove the region region values from the source grid and set them
	 * in the destination grid. The source grid is set to the default clear
	 * value.
	 * @param int x: the location of cutting the region.
	 * @param int y: the location of cutting the region.
	 * @param short[][] destGrid: the destination grid.
	 * @return short[][]; the destGrid.
	 */
	public short[][] move(int x, int y, short[][] destGrid) {
		// The default clear value narrows like Double.shortValue. For example 40000.0 gives
		// -25536.
		return move(x, y, new Double(defaultClearValue).shortValue(), destGrid);
	}

	/**
	 * Move a region from a source grid of shorts to a destination grid of
	 * shorts. Remove the region region values from the source grid and set them
	 * in the destination grid.
	 * @param int x: the location of cutting the region.
	 * @param int y: the location of cutting the region.
	 * @param short clearValue: value to set region in source grid.
	 * @param short[][] destGrid: the destination grid.
	 * @return short[][]; the destGrid.
	 */
	public short[][] move(int x, int y, short clearValue, short[][] destGrid) {
		if (!init(x, y)) {
			return null;
		}
		while (deque.size() > 0) {
			Point pnt = deque.pop();
			ccpc.addNeighbors(pnt);
			destGrid[pnt.x][pnt.y] = ccpc.get(pnt).shortValue();
			ccpc.set(pnt, clearValue);
		}
		return destGrid;
	}

	/**
	 * Move a region from a source grid of shorts to a destination grid of
	 * shorts. Remove the region region values from the source grid and set them
	 * in the destination grid.
	 * @param int x: the location of cutting the region.
	 * @param int y: the location of cutting the region.
	 * @param short clearValue: value to set region in source grid.
	 * @param short setValue: value to set region in destination grid.
	 * @param short[][] destGrid: the destination grid.
	 * @return short[][]; the destGrid.
	 */
	public short[][] move(int x, int y, short clearValue, short setValue, short[][] destGrid) {
		if (!init(x, y)) {
			return null;
		}
		while (deque.size() > 0) {
			Point pnt = deque.pop();
			ccpc.addNeighbors(pnt);
			destGrid[pnt.x][pnt.y] = setValue;
			ccpc.set(pnt, clearValue);
		}
		return destGrid;
	}

	/**
	 * Move a region from a source grid of ints to a destination grid of ints.
	 * Remove the region region values from the source grid and set them in the
	 * destination grid.
	 * @param Point pnt: the location cutting of the region.
	 * @param int[][] destGrid: the destination grid.
	 * @return int[][]; the destGrid.
	 */
	public int[][] move(Point pnt, int[][] destGrid) {
		return move(pnt.x, pnt.y, destGrid);
	}

	/**
	 * Move a region from a source grid of ints to a destination grid of ints.
	 * Remove the region region values from the source grid and set them in the
	 * destination grid.
	 * @param Point pnt: the location cutting of the region.
	 * @param int clearValue: value to set region in source grid.
	 * @param int[][] destGrid: the destination grid.
	 * @return int[][]; the destGrid.
	 */
	public int[][] move(Point pnt, int clearValue, int[][] destGrid) {
		return move(pnt.x, pnt.y, clearValue, destGrid);
	}

	/**
	 * Move a region from a source grid of ints to a destination grid of ints.
	 * Remove the region region values from the source grid and set them in the
	 * destination grid.
	 * @param Point pnt: the location cutting of the region.
	 * @param int clearValue: value to set region in source grid.
	 * @param int setValue: value to set region in destination grid.
	 * @param int[][] destGrid: the destination grid.
	 * @return int[][]; the destGrid.
	 */
	public int[][] move(Point pnt, int clearValue, int setValue, int[][] destGrid) {
		return move(pnt.x, pnt.y, clearValue, setValue, destGrid);
	}

	/**
	 * Move a region from a source grid of ints to a destination grid of ints.
	 * Remove the region region values from the source grid and set them in the
	 * destination grid. The source grid is set to the default clear value.
	 * @param int x: the location of cutting the region.
	 * @param int y: the location of cutting the region.
	 * @param int[][] destGrid: the destination grid.
	 * @return int[][]; the destGrid.
	 */
	public int[][] move(int x, int y, int[][] destGrid) {
		// The default clear value truncates toward zero. For example -0.5 gives 0 and 3.9 gives 3.
		return move(x, y, new Double(defaultClearValue).intValue(), destGrid);
	}

	/**
	 * Move a region from a source grid of ints to a destination grid of ints.
	 * Remove the region region values from the source grid and set them in the
	 * destination grid.
	 * @param int x: the location of cutting the region.
	 * @param int y: the location of cutting the region.
	 * @param int clearValue: value to set region in source grid.
	 * @param int[][] destGrid: the destination grid.
	 * @return int[][]; the destGrid.
	 */
	public int[][] move(int x, int y, int clearValue, int[][] destGrid) {
		if (!init(x, y)) {
			return null;
		}
		while (deque.size() > 0) {
			Point pnt = deque.pop();
			ccpc.addNeighbors(pnt);
			destGrid[pnt.x][pnt.y] = ccpc.get(pnt).intValue();
			ccpc.set(pnt, clearValue);
		}
		return destGrid;
	}

	/**
	 * Move a region from a source grid of ints to a destination grid of ints.
	 * Remove the region region values from the source grid and set them in the
	 * destination grid.
	 * @param int x: the location of cutting the region.
	 * @param int y: the location of cutting the region.
	 * @param int clearValue: value to set region in source grid.
	 * @param int setValue: value to set region in destination grid.
	 * @param int[][] destGrid: the destination grid.
	 * @return int[][]; the destGrid.
	 */
	public int[][] move(int x, int y, int clearValue, int setValue, int[][] destGrid) {
		if (!init(x, y)) {
			return null;
		}
		while (deque.size() > 0) {
			Point pnt = deque.pop();
			ccpc.addNeighbors(pnt);
			destGrid[pnt.x][pnt.y] = setValue;
			ccpc.set(pnt, clearValue);
		}
		return destGrid;
	}

	/**
	 * Move a region from a source grid of floats to a destination grid of
	 * floats. Remove the region region values from the source grid and set them
	 * in the destination grid.
	 * @param Point pnt: the location cutting of the region.
	 * @param float[][] destGrid: the destination grid.
	 * @return float[][]; the destGrid.
	 */
	public float[][] move(Point pnt, float[][] destGrid) {
		return move(pnt.x, pnt.y, destGrid);
	}

	/**
	 * Move a region from a source grid of floats to a destination grid of
	 * floats. Remove the region region values from the source grid and set them
	 * in the destination grid.
	 * @param Point pnt: the location cutting of the region.
	 * @param float clearValue: value to set region in source grid.
	 * @param float[][] destGrid: the destination grid.
	 * @return float[][]; the destGrid.
	 */
	public float[][] move(Point pnt, float clearValue, float[][] destGrid) {
		return move(pnt.x, pnt.y, clearValue, destGrid);
	}

	/**
	 * Move a region from a source grid of floats to a destination grid of
	 * floats. Remove the region region values from the source grid and set them
	 * in the destination grid.
	 * @param Point pnt: the location cutting of the region.
	 * @param float clearValue: value to set region in source grid.
	 * @param float setValue: value to set region in destination grid.
	 * @param float[][] destGrid: the destination grid.
	 * @return float[][]; the destGrid.
	 */
	public float[][] move(Point pnt, float clearValue, float setValue, float[][] destGrid) {
		return move(pnt.x, pnt.y, clearValue, setValue, destGrid);
	}

	/**
	 * Move a region from a source grid of floats to a destination grid of
	 * floats. Remove the region region values from the source grid and set them
	 * in the destination grid. The source grid is set to the default clear
	 * value.
	 * @param int x: the location of cutting the region.
	 * @param int y: the location of cutting the region.
	 * @param float[][] destGrid: the destination grid.
	 * @return float[][]; the destGrid.
	 */
	public float[][] move(int x, int y, float[][] destGrid) {
		// The default clear value is rounded to the nearest float.
		return move(x, y, new Double(defaultClearValue).floatValue(), destGrid);
	}

	/**
	 * Move a region from a source grid of floats to a destination grid of
	 * floats. Remove the region region values from the source grid and set them
	 * in the destination grid.
	 * @param int x: the location of cutting the region.
	 * @param int y: the location of cutting the region.
	 * @param float clearValue: value to set region in source grid.
	 * @param float[][] destGrid: the destination grid.
	 * @return float[][]; the destGrid.
	 */
	public float[][] move(int x, int y, float clearValue, float[][] destGrid) {
		if (!init(x, y)) {
			return null;
		}
		while (deque.size() > 0) {
			Point pnt = deque.pop();
			ccpc.addNeighbors(pnt);
			destGrid[pnt.x][pnt.y] = ccpc.get(pnt).floatValue();
			ccpc.set(pnt, clearValue);
		}
		return destGrid;
	}

	/**
	 * Move a region from a source grid of floats to a destination grid of
	 * floats. Remove the region region values from the source grid and set them
	 * in the destination grid.
	 * @param int x: the location of cutting the region.
	 * @param int y: the location of cutting the region.
	 * @param float clearValue: value to set region in source grid.
	 * @param float setValue: value to set region in destination grid.
	 * @param float[][] destGrid: the destination grid.
	 * @return float[][]; the destGrid.
	 */
	public float[][] move(int x, int y, float clearValue, float setValue, float[][] destGrid) {
		if (!init(x, y)) {
			return null;
		}
		while (deque.size() > 0) {
			Point pnt = deque.pop();
			ccpc.addNeighbors(pnt);
			destGrid[pnt.x][pnt.y] = setValue;
			ccpc.set(pnt, clearValue);
		}
		return destGrid;
	}

	/**
	 * Move a region from a source grid of doubles to a destination grid of
	 * doubles. Remove the region region values from the source grid and set
	 * them in the destination grid.
	 * @param Point pnt: the location cutting of the region.
	 * @param double[][] destGrid: the destination grid.
	 * @return double[][]; the destGrid.
	 */
	public double[][] move(Point pnt, double[][] destGrid) {
		return move(pnt.x, pnt.y, destGrid);
	}

	/**
	 * Move a region from a source grid of doubles to a destination grid of
	 * doubles. Remove the region region values from the source grid and set
	 * them in the destination grid.
	 * @param Point pnt: the location cutting of the region.
	 * @param double clearValue: value to set region in source grid.
	 * @param double[][] destGrid: the destination grid.
	 * @return double[][]; the destGrid.
	 */
	public double[][] move(Point pnt, double clearValue, double[][] destGrid) {
		return move(pnt.x, pnt.y, clearValue, destGrid);
	}

	/**
	 * Move a region from a source grid of doubles to a destination grid of
	 * doubles. Remove the region region values from the source grid and set
	 * them in the destination grid.
	 * @param Point pnt: the location cutting of the region.
	 * @param double clearValue: value to set region in source grid.
	 * @param double setValue: value to set region in destination grid.
	 * @param double[][] destGrid: the destination grid.
	 * @return double[][]; the destGrid.
	 */
	public double[][] move(Point pnt, double clearValue, double setValue, double[][] destGrid) {
		return move(pnt.x, pnt.y, clearValue, setValue, destGrid);
	}

	/**
	 * Move a region from a source grid of doubles to a destination grid of
	 * doubles. Remove the region region values from the source grid and set
	 * them in the destination grid. The source grid is set to the default clear
	 * value.
	 * @param int x: the location of cutting the region.
	 * @param int y: the location of cutting the region.
	 * @param double[][] destGrid: the destination grid.
	 * @return double[][]; the destGrid.
	 */
	public double[][] move(int x, int y, double[][] destGrid) {
		return move(x, y, defaultClearValue, destGrid);
	}

	/**
	 * Move a region from a source grid of doubles to a destination grid of
	 * doubles. Remove the region region values from the source grid and set
	 * them in the destination grid.
	 * @param int x: the location of cutting the region.
	 * @param int y: the location of cutting the region.
	 * @param double clearValue: value to set region in source grid.
	 * @param double[][] destGrid: the destination grid.
	 * @return double[][]; the destGrid.
	 */
	public double[][] move(int x, int y, double clearValue, double[][] destGrid) {
		if (!init(x, y)) {
			return null;
		}
		while (deque.size() > 0) {
			Point pnt = deque.pop();
			ccpc.addNeighbors(pnt);
			// Points in the deque are always inside the grid, so get never returns null here and
			// the unboxing does not throw.
			destGrid[pnt.x][pnt.y] = ccpc.get(pnt);
			ccpc.set(pnt, clearValue);
		}
		return destGrid;
	}

	/**
	 * Move a region from a source grid of doubles to a destination grid of
	 * doubles. Remove the region region values from the source grid and set
	 * them in the destination grid.
	 * @param int x: the location of cutting the region.
	 * @param int y: the location of cutting the region.
	 * @param double clearValue: value to set region in source grid.
	 * @param double setValue: value to set region in destination grid.
	 * @param double[][] destGrid: the destination grid.
	 * @return double[][]; the destGrid.
	 */
	public double[][] move(int x, int y, double clearValue, double setValue, double[][] destGrid) {
		if (!init(x, y)) {
			return null;
		}
		while (deque.size() > 0) {
			Point pnt = deque.pop();
			ccpc.addNeighbors(pnt);
			destGrid[pnt.x][pnt.y] = setValue;
			ccpc.set(pnt, clearValue);
		}
		return destGrid;
	}

	/**
	 * Boolean grid core. There is no discriminant object; a point belongs to the region when its
	 * value equals setValue. Values cross the Double interface as 1.0 for true and 0.0 for false.
	 */
	private class CutCopyPasteCoreBoolean extends CutCopyPasteCore<boolean[][]> {
		private boolean setValue;

		CutCopyPasteCoreBoolean(boolean[][] grid, boolean setValue) {
			// width is grid.length, the x extent, and height is grid[0].length, the y extent.
			// Every row must be at least height long. A zero-length grid throws
			// ArrayIndexOutOfBoundsException here.
			super(grid.length, grid[0].length);
			// The caller's array is kept, not copied. getGrid returns this same array, and every
			// clear, cut and move writes into it.
			this.grid = grid;
			this.setValue = setValue;
		}

		@Override
		boolean initDiscrim(int x, int y) {
			// For boolean grids initDiscrim checks only bounds. An in-bounds start whose value
			// differs from setValue therefore makes init return true, and addPoint then leaves
			// both the region and the deque empty.
			if (x < 0 || x >= width || y < 0 || y >= height) {
				return false;
			}
			return true;
		}

		@Override
		boolean checkIfOnEdge(int x, int y) {
			// only offsets pointing backwards (negative sum) are checked
			for (Point pnt : neighborhoodOffsets) {
				if (pnt.x + pnt.y < 0) {
					int xx = pnt.x + x;
					int yy = pnt.y + y;
					if (xx >= 0 && xx < width && yy >= 0 && yy < height && grid[xx][yy] == setValue) {
						return false;
					}
				}
			}
			return true;
		}

		@Override
		void addPoint(Point pnt) {
			// Membership here means the value equals setValue. The set.contains test ends the fill
			// even when the clear value equals setValue and cleared points still match.
			if (pnt.x >= 0 && pnt.x < width && pnt.y >= 0 && pnt.y < height && grid[pnt.x][pnt.y] == setValue && !set.contains(pnt)) {
				deque.push(pnt);
				set.add(pnt);
			}
		}

		@Override
		Double get(Point pnt) {
			if (grid[pnt.x][pnt.y]) {
				return 1.0;
			} else {
				return 0.0;
			}
		}

		@Override
		boolean set(Point pnt, Double value) {
			if (pnt.x >= 0 && pnt.x < width && pnt.y >= 0 && pnt.y < height) {
				// Any non-zero value becomes true, NaN included. For example 0.5 gives true and
				// 0.0 gives false.
				grid[pnt.x][pnt.y] = value != 0.0;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Byte grid core; the discriminant decides membership.
	 */
	private class CutCopyPasteCoreByte extends CutCopyPasteCore<byte[][]> {
		CutCopyPasteCoreByte(byte[][] grid, RegionDiscriminate<byte[][]> discrim) {
			super(grid.length, grid[0].length);
			this.grid = grid;
			this.discrim = discrim;
		}

		@Override
		public Double get(Point pnt) {
			// No bounds check, so a point outside the grid throws ArrayIndexOutOfBoundsException.
			// The byte widens with its sign, so values read back in -128 to 127.
			return new Double(grid[pnt.x][pnt.y]);
		}

		@Override
		boolean set(Point pnt, Double value) {
			if (pnt.x >= 0 && pnt.x < width && pnt.y >= 0 && pnt.y < height) {
				// byteValue truncates to int, then keeps the low 8 bits. For example 300.0 gives
				// 44, 2.9 gives 2 and -1.5 gives -1.
				grid[pnt.x][pnt.y] = value.byteValue();
				return true;
			} else {
				return false;
			}
		}
	}

	private class CutCopyPasteCoreShort extends CutCopyPasteCore<short[][]> {
		CutCopyPasteCoreShort(short[][] grid, RegionDiscriminate<short[][]> discrim) {
			super(grid.length, grid[0].length);
			this.grid = grid;
			this.discrim = discrim;
		}

		@Override
		public Double get(Point pnt) {
			// No bounds check, as in the byte core. Values read back signed, in -32768 to 32767.
			return new Double(grid[pnt.x][pnt.y]);
		}

		@Override
		boolean set(Point pnt, Double value) {
			if (pnt.x >= 0 && pnt.x < width && pnt.y >= 0 && pnt.y < height) {
				// shortValue truncates, then keeps the low 16 bits. For example 70000.0 gives
				// 4464, which is 70000 - 65536.
				grid[pnt.x][pnt.y] = value.shortValue();
				return true;
			} else {
				return false;
			}
		}
	}

	private class CutCopyPasteCoreInt extends CutCopyPasteCore<int[][]> {
		CutCopyPasteCoreInt(int[][] grid, RegionDiscriminate<int[][]> discrim) {
			super(grid.length, grid[0].length);
			this.grid = grid;
			this.discrim = discrim;
		}

		@Override
		public Double get(Point pnt) {
			// No bounds check, as in the byte core.
			return new Double(grid[pnt.x][pnt.y]);
		}

		@Override
		boolean set(Point pnt, Double value) {
			if (pnt.x >= 0 && pnt.x < width && pnt.y >= 0 && pnt.y < height) {
				// intValue truncates toward zero and saturates at the int limits. For example 2.9
				// gives 2, -2.9 gives -2, 3e10 gives 2147483647 and NaN gives 0.
				grid[pnt.x][pnt.y] = value.intValue();
				return true;
			} else {
				return false;
			}
		}
	}

	private class CutCopyPasteCoreFloat extends CutCopyPasteCore<float[][]> {
		CutCopyPasteCoreFloat(float[][] grid, RegionDiscriminate<float[][]> discrim) {
			super(grid.length, grid[0].length);
			this.grid = grid;
			this.discrim = discrim;
		}

		@Override
		public Double get(Point pnt) {
			// A point outside the grid gives null here, where the byte, short and int cores throw.
			if (pnt.x >= 0 && pnt.x < width && pnt.y >= 0 && pnt.y < height) {
				return new Double(grid[pnt.x][pnt.y]);
			} else {
				return null;
			}
		}

		@Override
		boolean set(Point pnt, Double value) {
			if (pnt.x >= 0 && pnt.x < width && pnt.y >= 0 && pnt.y < height) {
				// Narrowing to float rounds to the nearest float. Values beyond the float range
				// become infinity, so 1e40 gives Infinity.
				grid[pnt.x][pnt.y] = value.floatValue();
				return true;
			} else {
				return false;
			}
		}
	}

	private class CutCopyPasteCoreDouble extends CutCopyPasteCore<double[][]> {
		CutCopyPasteCoreDouble(double[][] grid, RegionDiscriminate<double[][]> discrim) {
			super(grid.length, grid[0].length);
			this.grid = grid;
			this.discrim = discrim;
		}

		@Override
		public Double get(Point pnt) {
			// A point outside the grid gives null, as in the float core.
			if (pnt.x >= 0 && pnt.x < width && pnt.y >= 0 && pnt.y < height) {
				return grid[pnt.x][pnt.y];
			} else {
				return null;
			}
		}

		@Override
		boolean set(Point pnt, Double value) {
			if (pnt.x >= 0 && pnt.x < width && pnt.y >= 0 && pnt.y < height) {
				grid[pnt.x][pnt.y] = value;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Per-type grid access behind one Double-valued interface. As a non-static inner class it
	 * reads and writes the enclosing instance's set, deque and neighborhoodOffsets, so one
	 * CutCopyPaste holds one fill state at a time.
	 */
	private abstract class CutCopyPasteCore<F> {

		F grid;
		RegionDiscriminate<F> discrim;
		final int width;
		final int height;

		CutCopyPasteCore(int width, int height) {
			this.width = width;
			this.height = height;
		}

		abstract Double get(Point pnt);

		abstract boolean set(Point pnt, Double value);

		/**
		 * Defaults to the four rook offsets, but neighborhoodName stays null, so
		 * getNeighborhoodName returns null until one of the setters is called.
		 */
		void initNeighborhoodOffsets() {
			if (neighborhoodOffsets == null) {
				neighborhoodOffsets = new HashSet<>();
				neighborhoodOffsets.add(new Point(-1, 0));
				neighborhoodOffsets.add(new Point(1, 0));
				neighborhoodOffsets.add(new Point(0, -1));
				neighborhoodOffsets.add(new Point(0, 1));
			}
		}

		boolean initDiscrim(int x, int y) {
			return discrim.init(grid, x, y);
		}

		boolean checkIfOnEdge(int x, int y) {
			// only offsets pointing backwards (negative sum) are checked
			for (Point pnt : neighborhoodOffsets) {
				if (pnt.x + pnt.y < 0 && discrim.isInterior(grid, x + pnt.x, y + pnt.y)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Runs before every fill. It installs the default offsets if none are set, resets the
		 * shared set and deque, and seeds them with the start point. It returns false only when
		 * initDiscrim rejects the start.
		 */
		boolean init(int x, int y) {
			initNeighborhoodOffsets();
			if (!initDiscrim(x, y)) {
				return false;
			}
			// The same set object is reused on every call. That is why getRegion and cut return
			// copies: a copy taken earlier is not touched by this clear.
			if (set == null) {
				set = new HashSet<>(defaultInitSize);
			} else {
				set.clear();
			}
			if (deque == null) {
				deque = new ArrayDeque<>(defaultInitSize);
			} else {
				deque.clear();
			}
			addPoint(x, y);
			return true;
		}

		/**
		 * These overloads let byte, short and int clear values (widened to int) and float clear
		 * values reach the Double setter without casts at the call site.
		 */
		boolean set(Point pnt, int value) {
			return set(pnt, new Double(value));
		}

		boolean set(Point pnt, float value) {
			return set(pnt, new Double(value));
		}

		boolean set(Point pnt, double value) {
			return set(pnt, new Double(value));
		}

		public F getGrid() {
			return grid;
		}

		void addNeighbors(Point pnt) {
			addNeighbors(pnt.x, pnt.y);
		}

		/**
		 * Each offset is added to (x,y). Results outside the grid are dropped by addPoint.
		 */
		void addNeighbors(int x, int y) {
			for (Point pnt : neighborhoodOffsets) {
				addPoint(x + pnt.x, y + pnt.y);
			}
		}

		void addPoint(int x, int y) {
			addPoint(new Point(x, y));
		}

		/**
		 * A point goes into set when it is pushed, not when it is popped, so set.contains stops
		 * any point from reaching the deque twice. Because of this check, every point in the deque
		 * is inside the grid and passed the discriminant.
		 */
		void addPoint(Point pnt) {
			if ((pnt.x >= 0 && pnt.x < width && pnt.y >= 0 && pnt.y < height) &&
					discrim.isInteriorWORC(grid, pnt.x, pnt.y) && !set.contains(pnt)) {
				deque.push(pnt);
				set.add(pnt);
			}
		}
	}

	/**
	 * Initial capacity of set and deque; both grow past it when needed.
	 */
	private int defaultInitSize = 2500;
	/**
	 * 0.0 clears numeric grids to zero and boolean grids to false.
	 */
	private double defaultClearValue = 0d;
	/**
	 * Points found by the latest fill. init clears and reseeds it each time.
	 */
	private Set<Point> set;
	private Set<Point> neighborhoodOffsets;
	private String neighborhoodName;
	/**
	 * Points found but not yet expanded. Every point in it is also in set.
	 */
	private Deque<Point> deque;
	/**
	 * Chosen once by the constructor to match the grid type.
	 */
	final private CutCopyPasteCore<?> ccpc;
}
