/*
 * Builds a disc or ring of integer grid offsets around a center cell and hands them out as
 * neighborhoods. createMask traces the inner and outer circle edges with a midpoint walk over one
 * quadrant and fills the rows between them. It mirrors every point into all four quadrants and
 * stores the distinct offsets in offsets, with their number in count. The query methods add a
 * center coordinate to each offset, optionally drop cells outside given bounds, and return sets,
 * flat x/y arrays, or one cell at a time through the index cursor. Offset order follows HashSet
 * iteration, so callers should not rely on it.
 */
package gov.priretec.gsd.fiqas.util.grid.tool;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RadialHood {
	
	/**
	 * Cursor into offsets for getNextIndex; every caller of this instance shares it, and only
	 * initNextIndex resets it.
	 */
	int index;
	
	private final double outerR;
	private final double innerR;
	private int offsets[][] = null;
	/**
	 * Set to the number of offsets by createMask, which every constructor runs, so -1 is seen only
	 * before the mask is built.
	 */
	private int count = -1;
	
	public RadialHood(double radius) {
		this(radius, true);
	}
	
	/**
	 * withEgo true gives inner radius 0, which puts offset (0,0) in the mask; false gives 1, which
	 * leaves out (0,0) but keeps its four direct neighbors. Example: radius 1 yields 5 offsets
	 * with (0,0) and 4 without.
	 */
	public RadialHood(double radius, boolean withEgo) {
		outerR = radius;
		if(withEgo)
			innerR = 0;
		else
			innerR = 1.0;
		createMask();
		initNextIndex();
	}
	
	/**
	 * createMask rounds both radii to the nearest integer, and cells on both edge curves are
	 * included.
	 */
	public RadialHood(double innerRadius, double outerRadius) {
		outerR = outerRadius;
		innerR = innerRadius;
		createMask();
		initNextIndex();
	}

	/**
	 * Call before each new walk with getNextIndex; the cursor is otherwise left at the end of the
	 * last walk.
	 */
	public void initNextIndex() {
		index = 0;
	}
	
	public static Set<int[]> getOffsets(double radius ) {
		RadialHood rhood = new RadialHood(radius);
		return rhood.getOffsets();
	}
	
	public static Set<int[]> getOffsets(double radius, boolean withEgo) {
		RadialHood rhood = new RadialHood(radius, withEgo);
		return rhood.getOffsets();
	}
	
	public static Set<int[]> getOffsets(double innerRadius, double outerRadius) {
		RadialHood rhood = new RadialHood(innerRadius, outerRadius);
		return rhood.getOffsets();
	}
		
	public double getInnerRadius() {
		return innerR;
	}
	
	public double getOuterRadius() {
		return outerR;
	}
	
	/**
	 * Returns the number of offsets, not a geometric area; radius 2 with (0,0) included gives 21.
	 */
	public double getArea() {
		if(offsets == null)
			createMask();
		return count;
	}
		
	/**
	 * Each offset is copied into a fresh int[2]; HashSet compares arrays by identity, so equal
	 * pairs are never merged and contains() with a new array will not find them.
	 */
	public Set<int[]> getOffsets() {
		if(offsets == null)
			createMask();
		Set<int[]> set = new HashSet<>();
		for (int i = 0; i < count; i++) {
			set.add(new int[] {offsets[i][0], offsets[i][1]});
		}
		return set;
	}
	
	public int[] getNeighborhoodInterlaced(int x, int y) {
		if(offsets == null)
			createMask();
		// Layout is x0, y0, x1, y1, ..., two ints per offset.
		int hood[] = new int[count * 2];
		int idx = 0;
		for (int i = 0; i < count; i++) {
			hood[idx++] = offsets[i][0] + x;
			hood[idx++] = offsets[i][1] + y;
		}
		return hood;
	}
	
	/**
	 * Bounds are inclusive on both ends. Example: center (0,0), bounds 0..10, radius 1 with (0,0)
	 * keeps (0,0), (1,0) and (0,1), giving 6 ints.
	 */
	public int[] getNeighborhoodInterlaced(int x, int y, int xMin, int yMin, int xMax, int yMax) {
		if(offsets == null)
			createMask();
		// Kept cells are collected first because the output length is only known after filtering.
		List<int[]> list = new ArrayList<>();
		int xx, yy;
		for (int i = 0; i < count; i++) {
			xx = offsets[i][0] + x;
			yy = offsets[i][1] + y;
			if(validIndex(xx, yy, xMin, yMin, xMax, yMax))
				list.add(new int[] {xx, yy});
		}
		int hood[] = new int[list.size() * 2];
		int idx = 0;
		for (int xy[] : list) {
			hood[idx++] = xy[0];
			hood[idx++] = xy[1];
		}
		return hood;
	}
	
	public Set<int[]> getNeighborhood(int xy[]) {
		return getNeighborhood(xy[0], xy[1]);
	}
	
	public Set<int[]> getNeighborhood(int x, int y) {
		if(offsets == null)
			createMask();
		// The int[2] elements come from a per-thread buffer and are overwritten by the next
		// getNeighborhood call on the same thread, so the caller must finish with or copy the set
		// first. Because arrays hash by identity, each buffer slot is a distinct element.
		int[][] hoodMemory = tlHoodMemory.get();
		// Capacity count with load factor 1 lets the set hold all count entries without resizing.
		Set<int[]> set = new HashSet<>(count, 1f);
		int[] mem;
		for (int i = 0; i < count; i++) {
			mem = hoodMemory[i];
			mem[0] = offsets[i][0] + x;
			mem[1] = offsets[i][1] + y;
			set.add(mem);
		}
		return set;
	}
	
	public Set<int[]> getNeighborhood(int x, int y, int xMin, int yMin, int xMax, int yMax) {
		if(offsets == null)
			createMask();
		int[][] hoodMemory = tlHoodMemory.get();
		Set<int[]> set = new HashSet<>(count, 1f);
		int[] mem;
		for (int i = 0; i < count; i++) {
			mem = hoodMemory[i];
			mem[0] = offsets[i][0] + x;
			mem[1] = offsets[i][1] + y;
			// Slots for out-of-bounds cells are still written but left out of the set.
			if(validIndex(mem[0], mem[1], xMin, yMin, xMax, yMax)) 
				set.add(mem);
		}
		return set;
	}
	
	/**
	 * Each call returns the next in-bounds cell around (i, j), or null once the mask is exhausted.
	 * Only the dimensions of data are read, with data.length as the x extent and data[0].length as
	 * the y extent. The cursor is not tied to (i, j), so changing the center mid-walk continues
	 * from the current offset.
	 */
	public int[] getNextIndex(double data[][], int i, int j) {
		if(offsets == null)
			createMask();
		final int width = data.length;
		final int height = data[0].length;
		int x, y;
		while(index < offsets.length) {
			x = i + offsets[index][0];
			y = j + offsets[index][1];
			if(validIndex(x, y, width, height)) {
				index++;
				return new int[] {x, y};
			}
			// Out-of-range offsets still consume the cursor.
			index++;
		}
		return null;
	}
	
    /**
     * Each thread gets its own count-by-2 buffer on its first get; initialValue runs at that
     * point, after the constructor has built the mask.
     */
    private final ThreadLocal<int[][]> tlHoodMemory = new ThreadLocal<int[][]>()
    {
        @Override
        protected int[][] initialValue() {
            return getHoodMemory();
        }
    };

	private int[][] getHoodMemory() {
		if(offsets == null)
			createMask();
		return new int[count][2];
	}

	private boolean validIndex(int x, int y, int xMin, int yMin, int xMax, int yMax) {
		if (xMin <= x && x <= xMax && yMin <= y && y <= yMax)
			return true;
		return false;
	}

	
	private boolean validIndex(int x, int y, int width, int height) {
		if ( 0 <= x && x < width && 0 <= y && y < height)
				return true;
		return false;
	}
	
	// Midpoint circle walk over one quadrant of the circle with the given radius.
	private List<Point> getQuadrantList(int radius) {
		List<Point> list = new ArrayList<>();
		int y = 0;
		// The walk starts at (r, 0) and steps y up by one, moving x in by one when the decision
		// value d is not negative; it stops once y passes x. Example: r = 2 gives (2,0), (2,1).
		int x = Math.round(radius);
		int d = 1 - x;
		
		do {
			list.add(new Point(x, y));
			y += 1;
			if (d < 0)
				d += 2 * y + 1;
			else {
				x -= 1;
				d += 2 * (y - x) + 1;
			}
		} while (y <= x);
		
		// Appending the swapped points in reverse completes the quadrant with y never decreasing
		// and ending at (0, r), an order createMask depends on. For r = 2 the list becomes (2,0),
		// (2,1), (1,2), (0,2); r = 0 yields (0,0) twice.
		for (int i = list.size() - 1; i >= 0 ; i--) {
			Point pnt = list.get(i);
			list.add(new Point(pnt.y, pnt.x));
		}
		
		return list;
	}
	
	private void createMask() {
		final List<Point> innerList = getQuadrantList((int)Math.round(innerR));
		final List<Point> outerList = getQuadrantList((int)Math.round(outerR));
		// Both edge curves go in first, with mirrors, so edge cells are always in the mask.
		final Set<Point> set = new HashSet<>();
		for (final Point pnt : innerList)
			addToSet(set, pnt);
		for (final Point pnt : outerList)
			addToSet(set, pnt);
		int innerIdx = 0;
		int outerIdx = 0;
		Point innerPnt;
		Point outerPnt;
		final int maxInnerY = innerList.get(innerList.size() - 1).y;
		// For each row up to the inner radius, the scan advances each list to its first point on
		// that row and fills from the inner edge x, inclusive, to the outer edge x, exclusive.
		for (int y = 0; y <= maxInnerY; y++) {
			do {
				innerPnt = innerList.get(innerIdx++);
			} while (innerPnt.y < y);
			do {
				outerPnt = outerList.get(outerIdx++);
			} while (outerPnt.y < y);
			for (int x = innerPnt.x; x < outerPnt.x; x++)
				addToSet(set, x, y);
		}
		final int maxOuterY = outerList.get(outerList.size() - 1).y;
		// Rows above the inner circle fill from x = 0; the top row holds only edge points, so the
		// loop stops before it. Example: outer 2, inner 0 fills (0,0), (1,0) on row 0 and (0,1),
		// (1,1) on row 1, which with mirrors and edges gives 21 offsets.
		for (int y = maxInnerY + 1; y < maxOuterY; y++) {
			do {
				outerPnt = outerList.get(outerIdx++);
			} while (outerPnt.y < y);
			for (int x = 0; x < outerPnt.x; x++)
				addToSet(set, x, y);
		}
		offsets = new int[set.size()][2];
		int idx = 0;
		for (final Point point : set) {
			offsets[idx][0] = point.x;
			offsets[idx][1] = point.y;
			idx++;
		}
		count = idx;
		
	}

	// Adds the point together with its mirror images in the other three quadrants.
	private void addToSet(Set<Point> set, Point pnt) {
		// Mirrors are added only for a new point; since -0 equals 0, points on an axis do not
		// create extra entries.
		if (set.add(pnt)) {
			int x = pnt.x;
			int y = pnt.y;
			set.add(new Point( x, -y));
			set.add(new Point(-x, -y));
			set.add(new Point(-x, y));
		}
	}

	private void addToSet(Set<Point> set, int x, int y) {
		addToSet(set, new Point(x, y));
	}
}
