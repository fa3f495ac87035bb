/*
 * Holds a fixed-size grid of ints as int[x][y], with width as the outer dimension, and one sample
 * per cell, so depth is always 1. The grid is built either by init with a size or by replaceData
 * adopting an existing int[][]. The array forms of the sample methods use only the first element.
 * No method checks bounds, so a bad x or y throws from the array access.
 */
package gov.priretec.gsd.fiqas.util.datastruct;

import java.lang.reflect.Array;

public class IntGrid implements Grid<Integer> {

	// -------------------------------------------------------------------
	// Fields
	// -------------------------------------------------------------------
	private int[][] grid = null;
	private int width;
	private int height;

	// -------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------
	public IntGrid() {
	}

	/**
	 * A width of zero or less or a negative height leaves grid null, so sample access fails until
	 * init or replaceData supplies one.
	 */
	public IntGrid(int w, int h) {
		if ((w > 0) && (h >= 0)) {
			init(w, h);
		}
	}

	// -------------------------------------------------------------------
	// Methods
	// -------------------------------------------------------------------
	@Override
	public Grid<Integer> newInstance() {
		return new IntGrid();
	}

	@Override
	public Grid<Integer> newInstance(int w, int h) {
		return new IntGrid(w, h);
	}

	@Override
	public Grid<Integer> newInstance(Object gridData) {
		Grid<Integer> intGrid = new IntGrid();
		if (intGrid.replaceData(gridData)) {
			return intGrid;
		}
		return null;
	}

	/**
	 * Runs only while grid is null, so a second call keeps the first size and contents.
	 */
	public void init(int w, int h) {
		if (grid == null) {
			grid = new int[w][h];
			width = w;
			height = h;
		}
	}

	@Override
	public GridIterator getIterator() {
		return new GridIterator(getWidth(), getHeight(), getDepth());
	}

	@Override
	public String getClassName() {
		return this.getClass().getName();
	}

	@Override
	public String getClassSimpleName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getDepth() {
		return 1;
	}

	@Override
	public Integer getSample(GridIterator git) {
		return grid[git.getX()][git.getY()];
	}

	@Override
	public Integer getSample(int x, int y) {
		return grid[x][y];
	}

	@Override
	public Integer[] getSamples(int x, int y) {
		// A single-element array, since each cell holds exactly one sample.
		Integer[] list = { grid[x][y] };
		return list;
	}

	@Override
	public void setSample(int x, int y, Integer s) {
		grid[x][y] = s;
	}

	@Override
	public void setSamples(int x, int y, Integer[] s) {
		grid[x][y] = s[0];
	}

	@Override
	public void addSample(int x, int y, Integer s) {
		grid[x][y] += s;
	}

	@Override
	public void addSamples(int x, int y, Integer[] s) {
		grid[x][y] += s[0];
	}

	@Override
	public void removeSample(int x, int y, Integer s) {
		grid[x][y] -= s;
	}

	@Override
	public void removeSamples(int x, int y, Integer[] s) {
		grid[x][y] -= s[0];
	}

	@Override
	public void incrementSample(int x, int y) {
		incrementSample(x, y, Integer.valueOf(1));
	}

	@Override
	public void incrementSample(int x, int y, Integer s) {
		grid[x][y] += s;
	}

	@Override
	public void incrementSamples(int x, int y, Integer[] s) {
		grid[x][y] += s[0];
	}

	/**
	 * Accepts only a non-empty array whose first row is a non-empty array. Height is taken from
	 * that row. The cast fails for anything but int[][]; the exception is swallowed, nothing
	 * changes and false is returned. On success the caller's array itself is stored, so writes
	 * through either reference are shared.
	 */
	@Override
	public boolean replaceData(Object gridData) {
		boolean ans = false;
		Object outer = gridData;
		int w;
		if ((outer != null) && outer.getClass().isArray() && ((w = Array.getLength(outer)) > 0)) {
			Object row = Array.get(outer, 0);
			int h;
			if ((row != null) && row.getClass().isArray() && ((h = Array.getLength(row)) > 0)) {
				try {
					grid = (int[][]) gridData;
					width = w;
					height = h;
					ans = true;
				} catch (ClassCastException cce) {
				}
			}
		}
		return ans;
	}

	@Override
	public void copyFrom(Grid<Integer> fromGrid) {
		width = fromGrid.getWidth();
		height = fromGrid.getHeight();
		grid = new int[width][height];
		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++)
				grid[i][j] = fromGrid.getSample(i, j).intValue();
	}
}
