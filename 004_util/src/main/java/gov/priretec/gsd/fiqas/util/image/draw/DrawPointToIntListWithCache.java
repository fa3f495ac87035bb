/*
 * Collects truncated pixel locations as int pairs in a caller's list while reusing the pair arrays
 * between rounds. Each newly allocated pair is remembered in cacheSet; clearToCache snapshots them
 * into cacheArray, empties the list and rewinds idx so the next round overwrites those arrays in
 * order. Pairs from an earlier round are rewritten in place, so a caller must copy any it keeps
 * across clearToCache.
 */
package gov.priretec.gsd.fiqas.util.image.draw;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DrawPointToIntListWithCache implements DrawPointHandler
{
    private List<int[]> list;
    private Set<int[]> cacheSet;
    /**
     * idx is the next reusable slot in cacheArray; len is how many slots the snapshot holds.
     */
    private int[][] cacheArray = new int[0][];
    private int idx = 0;
    private int len = 0;
    private boolean checkBounds = false;
    private int minX, minY, maxX, maxY;

    public DrawPointToIntListWithCache(List<int[]> list)
    {
        this(list, 500);
    }

    public DrawPointToIntListWithCache(List<int[]> list, int initCacheSize)
    {
        this.list = list;
        this.cacheSet = new HashSet<>(initCacheSize);
    }

    /**
     * Bounds are inclusive on both ends; e.g. maxX 10 accepts x = 10.
     */
    public DrawPointToIntListWithCache(List<int[]> list, int minX, int maxX, int minY, int maxY)
    {
        this(list);
        checkBounds = true;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public void clearToCache()
    {
        // The snapshot is rebuilt only when new pairs were allocated since the last one.
        if (cacheSet.size() > len)
        {
            cacheArray = cacheSet.toArray(cacheArray);
            len = cacheArray.length;
        }
        idx = 0;
        list.clear();
    }

    @Override
    public boolean addPoint(double x, double y, double value)
    {
        return addPoint((int) x, (int) y);
    }

    public boolean addPoint(int x, int y)
    {
        if (checkBounds && (x < minX || x > maxX || y < minY || y > maxY))
        {
            return false;
        }
        else
        {
            int[] xy;
            if (idx < len)
            {
                // Reused pairs come first; only after the snapshot runs out is a new pair
                // allocated and registered.
                xy = cacheArray[idx++];
            }
            else
            {
                xy = new int[2];
                cacheSet.add(xy);
            }
            xy[0] = x;
            xy[1] = y;
            list.add(xy);
            return true;
        }
    }
}
