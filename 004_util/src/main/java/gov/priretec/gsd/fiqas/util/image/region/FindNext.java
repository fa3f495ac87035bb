package gov.priretec.gsd.fiqas.util.image.region;

import gov.priretec.gsd.fiqas.util.image.region.discriminate.ByteRegionDiscrimSetValue;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.ByteRegionDiscriminate;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.DoubleRegionDiscrimSetValue;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.DoubleRegionDiscriminate;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.FloatRegionDiscrimSetValue;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.FloatRegionDiscriminate;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.IntRegionDiscrimSetValue;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.IntRegionDiscriminate;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.ShortRegionDiscrimSetValue;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.ShortRegionDiscriminate;

import java.awt.Point;

/**
 * The aim of FindNext is to provide an easy way of sequentially accessing
 * points that satisfy a criteria, either a fixed set value or a region
 * discriminator.
 * <p>
 * Usage:
 * <ul>
 * <li>instantiate FindNext.
 * <li>repeatedly call FindNext.hasNext()
 * <li>when FindNext.hasNext() == true, call FindNext.next() to retreive the
 * next point
 * <li>when FindNext.hasNext() == false, there are no more points and
 * FindNext.next() returns null until {@link #init()} restarts the search at
 * (0,0).
 * </ul>
 */
public abstract class FindNext {
	/**
	 * x indexes the outer array and y the inner one, so width is grid.length and height is
	 * grid[0].length. The scan finishes each grid[x] before moving on to x + 1.
	 */
	int width, height, x, y;
	/**
	 * nextKnown means hasNext has already settled the answer. point then holds the found cell, or
	 * null once the scan ran off the end. done is set when x reaches width.
	 */
	boolean done, nextKnown;
	Point point;

	public static void main(String[] args) {
		System.out.println("start");
		// With setValue 1, each of the three loops prints (0,0), (0,1), then (2,2), because init
		// rewinds the scan to the start.
		int[][] grid = { { 1, 1, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 1, 0, }, {
				0, 0, 0, 0 } };
		FindNext fn = FindNext.newInstance(grid, 1);
		Point pnt;
		while ((pnt = fn.next()) != null)
			System.out.println("\t\t" + pnt.x + ", " + pnt.y);
		fn.init();
		while ((pnt = fn.next()) != null)
			System.out.println("\t\t" + pnt.x + ", " + pnt.y);
		fn.init();
		while (fn.hasNext()) {
			pnt = fn.next();
			System.out.println("\t\t" + pnt.x + ", " + pnt.y);
		}
		System.out.println("done");
	}

	/**
	 * Only the nested typed subclasses can call this, through newInstance. x, y and nextKnown
	 * start at their defaults, which is the same state init restores.
	 */
	private FindNext(int width, int height) {
		this.width = width;
		this.height = height;
		done = false;
		this.point = new Point();
	}

	public static FindNext newInstance(boolean[][] grid) {
		return new Boolean(grid, true);
	}

	public static FindNext newInstance(boolean[][] grid, boolean setValue) {
		return new Boolean(grid, setValue);
	}

	public static FindNext newInstance(byte[][] grid, byte setValue) {
		return new Byte(grid, setValue);
	}

	/**
	 * FindNext never calls the discriminator's init, so a discriminator passed in must already
	 * hold its test value.
	 */
	public static FindNext newInstance(byte[][] grid,
			ByteRegionDiscriminate discrim) {
		return new Byte(grid, discrim);
	}

	public static FindNext newInstance(short[][] grid, short setValue) {
		return new Short(grid, setValue);
	}

	public static FindNext newInstance(short[][] grid,
			ShortRegionDiscriminate discrim) {
		return new Short(grid, discrim);
	}

	public static FindNext newInstance(int[][] grid, int setValue) {
		return new Int(grid, setValue);
	}

	public static FindNext newInstance(int[][] grid, IntRegionDiscriminate discrim) {
		return new Int(grid, discrim);
	}

	public static FindNext newInstance(float[][] grid, float setValue) {
		return new Float(grid, setValue);
	}

	public static FindNext newInstance(float[][] grid,
			FloatRegionDiscriminate discrim) {
		return new Float(grid, discrim);
	}

	public static FindNext newInstance(double[][] grid, double setValue) {
		return new Double(grid, setValue);
	}

	public static FindNext newInstance(double[][] grid,
			DoubleRegionDiscriminate discrim) {
		return new Double(grid, discrim);
	}

	/**
	 * Resets the search so that it starts again at (0,0).
	 */
	public boolean init() {
		this.x = 0;
		this.y = 0;
		done = false;
		nextKnown = false;
		// A fresh Point is needed because step sets point to null when a scan ends with no pending
		// find.
		point = new Point();
		return true;
	}

	/**
	 * @return true if one or more points remain.
	 */
	public abstract boolean hasNext();

	/**
	 * @return next point, or null if there are no more points.
	 *         <p>
	 *         If a call to hasNext() returns true, the next call to next() 
	 *         returns the point it found. The returned Point instance is
	 *         reused for later points.
	 */
	public Point next() {
		// If hasNext was not called first, this runs the search itself. Clearing nextKnown makes
		// the following hasNext search on from the cell after the one returned.
		if (!nextKnown && !hasNext())
			return null;
		nextKnown = false;
		return point;
	}

	/**
	 * Step to the next position, if there is one. Otherwise mark the search
	 * as done and set nextKnown true.
	 * 
	 * @return true if the step did not result in reaching the terminal point
	 *         (meaning, another step is possible)
	 */
	boolean step() {
		// With height 4, (0,3) steps to (1,0). Stepping from (width - 1, height - 1) ends the
		// scan.
		if (++y == height) {
			if (++x == width) {
				done = true;
				/* keep a point that was just found */
				if (!nextKnown)
					point = null;
				// From here on, hasNext answers from point and never reads grid past its end.
				nextKnown = true;
				return false;
			}
			y = 0;
		}
		return true;
	}

	/*
	 * ============================================================
	 * 
	 * Here's where things get primitively typed, literally. BLeh!
	 * 
	 * ==============================================================
	 */

	static class Boolean extends FindNext {
		private boolean[][] grid;
		private boolean setValue;

		public Boolean(boolean[][] grid, boolean setValue) {
			// grid[0] is read, so an empty outer array throws. Every inner array must be at least
			// as long as grid[0], and a zero-length grid[0] throws on the first hasNext.
			super(grid.length, grid[0].length);
			this.grid = grid;
			this.setValue = setValue;
		}

		@Override
		public boolean hasNext() {
			// Repeated hasNext calls without next return the same answer and do not move the scan.
			if (nextKnown)
				return point != null;
			if (done)
				return false;
			// Each miss advances one cell. Once step reports the end, point is null and nextKnown
			// is true, so this call and later ones report false.
			while (grid[x][y] != setValue) {
				if (!step())
					return false;
			}
			/* interior point found, so save it */
			point.setLocation(x, y);
			nextKnown = true;
			// Moving past the found cell means it is never returned twice. If it was the last
			// cell, step marks done but keeps point, because nextKnown is already true.
			step(); /* prep next pass */
			return true;
		}
	}

	/**
	 * Same scan as Boolean, with the cell test delegated to the discriminator. It is only ever
	 * called with in-range x and y.
	 */
	static class Byte extends FindNext {
		private byte[][] grid;
		private ByteRegionDiscriminate discrim;

		public Byte(byte[][] grid, byte setValue) {
			this(grid, new ByteRegionDiscrimSetValue(setValue));
		}

		public Byte(byte[][] grid, ByteRegionDiscriminate discrim) {
			super(grid.length, grid[0].length);
			this.grid = grid;
			this.discrim = discrim;
		}

		@Override
		public boolean hasNext() {
			if (nextKnown)
				return point != null;
			if (done)
				return false;
			while (!discrim.isInterior(grid, x, y)) {
				if (!step())
					return false;
			}
			/* interior point found, so save it */
			point.setLocation(x, y);
			nextKnown = true;
			step(); /* prep next pass */
			return true;
		}
	}

	static class Short extends FindNext {
		private short[][] grid;
		private ShortRegionDiscriminate discrim;

		public Short(short[][] grid, short setValue) {
			this(grid, new ShortRegionDiscrimSetValue(setValue));
		}

		public Short(short[][] grid, ShortRegionDiscriminate discrim) {
			super(grid.length, grid[0].length);
			this.grid = grid;
			this.discrim = discrim;
		}

		@Override
		public boolean hasNext() {
			if (nextKnown)
				return point != null;
			if (done)
				return false;
			while (!discrim.isInterior(grid, x, y)) {
				if (!step())
					return false;
			}
			/* interior point found, so save it */
			point.setLocation(x, y);
			nextKnown = true;
			step(); /* prep next pass */
			return true;
		}
	}

	static class Int extends FindNext {
		private int[][] grid;
		private IntRegionDiscriminate discrim;

		public Int(int[][] grid, int setValue) {
			this(grid, new IntRegionDiscrimSetValue(setValue));
		}

		public Int(int[][] grid, IntRegionDiscriminate discrim) {
			super(grid.length, grid[0].length);
			this.grid = grid;
			this.discrim = discrim;
		}

		@Override
		public boolean hasNext() {
			if (nextKnown)
				return point != null;
			if (done)
				return false;
			while (!discrim.isInterior(grid, x, y)) {
				if (!step())
					return false;
			}
			/* interior point found, so save it */
			point.setLocation(x, y);
			nextKnown = true;
			step(); /* prep next pass */
			return true;
		}
	}

	static class Float extends FindNext {
		private float[][] grid;
		private FloatRegionDiscriminate discrim;

		public Float(float[][] grid, float setValue) {
			this(grid, new FloatRegionDiscrimSetValue(setValue));
		}

		public Float(float[][] grid, FloatRegionDiscriminate discrim) {
			super(grid.length, grid[0].length);
			this.grid = grid;
			this.discrim = discrim;
		}

		@Override
		public boolean hasNext() {
			if (nextKnown)
				return point != null;
			if (done)
				return false;
			while (!discrim.isInterior(grid, x, y)) {
				if (!step())
					return false;
			}
			/* interior point found, so save it */
			point.setLocation(x, y);
			nextKnown = true;
			step(); /* prep next pass */
			return true;
		}
	}

	static class Double extends FindNext {
		private double[][] grid;
		private DoubleRegionDiscriminate discrim;

		public Double(double[][] grid, double setValue) {
			this(grid, new DoubleRegionDiscrimSetValue(setValue));
		}

		public Double(double[][] grid, DoubleRegionDiscriminate discrim) {
			super(grid.length, grid[0].length);
			this.grid = grid;
			this.discrim = discrim;
		}

		@Override
		public boolean hasNext() {
			if (nextKnown)
				return point != null;
			if (done)
				return false;
			while (!discrim.isInterior(grid, x, y)) {
				if (!step())
					return false;
			}
			/* interior point found, so save it */
			point.setLocation(x, y);
			nextKnown = true;
			step(); /* prep next pass */
			return true;
		}
	}
}
