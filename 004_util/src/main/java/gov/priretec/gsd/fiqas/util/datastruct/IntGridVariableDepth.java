/*
 * Holds a width-by-height grid in which each cell keeps its own int stack of any length; a null
 * cell is empty. currentMaxDepth tracks the longest stack and is reported as the depth. Additions
 * and removals replace a cell's array with a resized copy. Additions raise the maximum only from
 * the changed cell, but removals rescan every cell because the longest stack may have shrunk. The
 * single-sample get, set and increment methods act on element 0.
 */
package gov.priretec.gsd.fiqas.util.datastruct;

import java.lang.reflect.Array;

public class IntGridVariableDepth implements Grid<Integer> {

    // -------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------
    private int[][][] grid;
    private int width;
    private int height;
    /**
     * Length of the longest cell array; 0 when every cell is null.
     */
    private int currentMaxDepth;

    // -------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------
    public IntGridVariableDepth() {
        
    }
    
    public IntGridVariableDepth(int w, int h) {
        if((w > 0) && (h >= 0)) {
            init(w, h);
        }
    }

    // -------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------
    @Override
    public Grid<Integer> newInstance() {
        return new IntGridVariableDepth();
    }

    @Override
    public Grid<Integer> newInstance(int w, int h) {
        return new IntGridVariableDepth(w, h);
    }

    @Override
    public Grid<Integer> newInstance(Object gridData) {
        Grid<Integer> intGridVariableDepth = new IntGridVariableDepth();
        if(intGridVariableDepth.replaceData(gridData))
            return intGridVariableDepth;
        return null;
    }

    /**
     * Runs only while grid is null; all cells start null and depth starts at 0.
     */
    public void init(int w, int h) {
        if(grid == null) {
            grid = new int[w][h][];
            width = w;
            height = h;
            currentMaxDepth = 0;
        }
    }

    @Override
    public GridIterator getIterator() {
        return new GridIterator(getWidth(),
                                getHeight(),
                                getDepth());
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
    public void addSample(int x, int y, Integer s) {
        // A null sample is ignored. Otherwise the value is appended at the end of the cell, so a
        // cell [3,4] given 7 becomes [3,4,7] and the depth rises to 3 if it was lower.
        if (s != null) {
            if (grid[x][y] == null) {
                grid[x][y] = new int[1];
                grid[x][y][0] = s;
            } else {
                int[] depthArray = grid[x][y];
                grid[x][y] = new int[depthArray.length + 1];
                System.arraycopy(depthArray, 0, grid[x][y], 0,
                        depthArray.length);
                grid[x][y][depthArray.length] = s;
            }
            if (grid[x][y].length > currentMaxDepth) {
                currentMaxDepth = grid[x][y].length;
            }
        }
    }

    @Override
    public void addSamples(int x, int y, Integer[] s) {
        // A null or empty s is ignored. Otherwise all of s is appended in order after any existing
        // values.
        if ((s != null) && (s.length != 0)) {
            int[] depthArray = grid[x][y];
            int oldLength = 0;
            if (depthArray != null) {
                oldLength = depthArray.length;
            }
            grid[x][y] = new int[oldLength + s.length];
            if (oldLength != 0) {
                System.arraycopy(depthArray, 0, grid[x][y], 0, oldLength);
            }
            for (int i = 0; i < s.length; i++) {
                grid[x][y][oldLength + i] = s[i];
            }
            if (grid[x][y].length > currentMaxDepth) {
                currentMaxDepth = grid[x][y].length;
            }
        }
    }

    @Override
    public int getDepth() {
        return currentMaxDepth;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public Integer getSample(GridIterator git) {
        // git.getZ() indexes the cell directly, so the cell must be non-null and longer than that
        // z.
        return grid[git.getX()][git.getY()][git.getZ()];
    }

    @Override
    public Integer getSample(int x, int y) {
        if (grid[x][y] == null) {
            return null;
        }
        return grid[x][y][0];
    }

    @Override
    public Integer[] getSamples(int x, int y) {
        Integer[] array = null;
        // Returns null for an empty cell, otherwise a boxed copy of its values.
        if (grid[x][y] != null) {
            array = new Integer[grid[x][y].length];
            for (int i = 0; i < grid[x][y].length; i++) {
                array[i] = grid[x][y][i];
            }
        }
        return array;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void incrementSample(int x, int y) {
        incrementSample(x, y, new Integer(1));
    }

    @Override
    public void incrementSample(int x, int y, Integer s) {
        // An empty cell takes s as its first value; otherwise only element 0 is increased.
        if (grid[x][y] == null) {
            addSample(x, y, s);
        } else {
            grid[x][y][0] += s;
        }
    }

    @Override
    public void incrementSamples(int x, int y, Integer[] s) {
        if (grid[x][y] == null) {
            addSamples(x, y, s);
        } else {
            // Values are added element by element over the shared length, then any extra tail of s
            // is appended. Example: cell [1,2] with s [10,20,30] becomes [11,22,30].
            for (int i = 0; i < grid[x][y].length && i < s.length; i++) {
                grid[x][y][i] += s[i];
            }
            int deltaLength;
            if ((deltaLength = s.length - grid[x][y].length) > 0) {
                Integer[] array = new Integer[deltaLength];
                System.arraycopy(s, grid[x][y].length, array, 0, deltaLength);
                addSamples(x, y, array);
            }
        }
    }

    @Override
    public void removeSample(int x, int y, Integer s) {
        if (grid[x][y] == null) {
            return;
        } else if (grid[x][y][0] == s) {
            int[] depthArray = grid[x][y];
            grid[x][y] = new int[depthArray.length - 1];
            System.arraycopy(depthArray, 1, grid[x][y], 0,
                    depthArray.length - 1);
            if (grid[x][y].length == 0) {
                grid[x][y] = null;
            }
            currentMaxDepth = 0;
            // x and y are reused as loop variables to rescan the whole grid, so they no longer
            // name the changed cell after this point.
            for (x = 0; x < grid.length; x++) {
                for (y = 0; y < grid[x].length; y++) {
                    if (grid[x][y] != null
                            && grid[x][y].length > currentMaxDepth) {
                        currentMaxDepth = grid[x][y].length;
                    }
                }
            }
        }
    }

    @Override
    public void removeSamples(int x, int y, Integer[] s) {
        if (grid[x][y] == null) {
            return;
        } else {
            int i;
            // Counts the leading values of the cell that match s in order, then drops that prefix.
            // Example: cell [5,6,7] with s [5,6,9] gives a count of 2 and leaves [7]; a mismatch
            // at the first value changes nothing.
            for (i = 0; i < grid[x][y].length && i < s.length; i++) {
                if (grid[x][y][i] != s[i]) {
                    break;
                }
            }
            if (i > 0) {
                int[] depthArray = grid[x][y];
                grid[x][y] = new int[depthArray.length - i];
                System.arraycopy(depthArray, i, grid[x][y], 0,
                        depthArray.length - i);
                if (grid[x][y].length == 0) {
                    grid[x][y] = null;
                }
                currentMaxDepth = 0;
                for (x = 0; x < grid.length; x++) {
                    for (y = 0; y < grid[x].length; y++) {
                        if (grid[x][y] != null
                                && grid[x][y].length > currentMaxDepth) {
                            currentMaxDepth = grid[x][y].length;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setSample(int x, int y, Integer s) {
        // An empty cell gets s through addSample; otherwise only element 0 is overwritten.
        if (grid[x][y] == null) {
            addSample(x, y, s);
        } else {
            grid[x][y][0] = s;
        }
    }

    @Override
    public void setSamples(int x, int y, Integer[] s) {
        if (grid[x][y] == null) {
            addSamples(x, y, s);
        } else {
            // Overwrites the shared length and appends the extra tail of s, but never shortens the
            // cell: cell [1,2,3] with s [9] becomes [9,2,3].
            for (int i = 0; i < grid[x][y].length && i < s.length; i++) {
                grid[x][y][i] = s[i];
            }
            int deltaLength;
            if ((deltaLength = s.length - grid[x][y].length) > 0) {
                Integer[] array = new Integer[deltaLength];
                System.arraycopy(s, grid[x][y].length, array, 0, deltaLength);
                addSamples(x, y, array);
            }
        }
    }

    @Override
    public boolean replaceData(Object gridData) {
        boolean ans = false;
        Object outer = gridData;
        int w;
        // Has the same checks as the single-depth grid but needs an int[][][]. The caller's array
        // is stored itself and the depth is recomputed over every row's actual length. A failed
        // cast is swallowed and returns false with nothing changed.
        if ((outer != null) && outer.getClass().isArray()
                && ((w = Array.getLength(outer)) > 0)) {
            Object row = Array.get(outer, 0);
            int h;
            if ((row != null) && row.getClass().isArray()
                    && ((h = Array.getLength(row)) > 0)) {
                try {
                    grid = (int[][][]) gridData;
                    width = w;
                    height = h;
                    currentMaxDepth = 0;
                    for (int x = 0; x < grid.length; x++) {
                        for (int y = 0; y < grid[x].length; y++) {
                            if (grid[x][y] != null
                                    && grid[x][y].length > currentMaxDepth) {
                                currentMaxDepth = grid[x][y].length;
                            }
                        }
                    }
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
        // Cells start null and each is filled through setSamples. That reaches addSamples, which
        // updates currentMaxDepth; a null from getSamples leaves the cell empty.
        grid = new int[width][height][];
        currentMaxDepth = 0;
        for (int i = 0; i < width; i++)
            for (int j = 0; j < height; j++)
                setSamples(i, j, fromGrid.getSamples(i, j));
    }
}
