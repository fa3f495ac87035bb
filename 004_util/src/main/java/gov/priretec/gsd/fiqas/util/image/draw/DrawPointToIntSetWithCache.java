/*
 * Collects the distinct integer pixel locations drawn through DrawPointHandler into a
 * caller-supplied set of two-element arrays. Arrays are reused: clearToCache empties the set into
 * a cache, and addPoint takes arrays back out of it.
 */
package gov.priretec.gsd.fiqas.util.image.draw;

import gov.priretec.gsd.fiqas.math.coord.cartesian.Point;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DrawPointToIntSetWithCache implements DrawPointHandler
{
    private Set<int[]> set;
    private Set<int[]> cacheSet;
    /**
     * Tracks coordinates by value, because int[] hashes by identity and the set alone cannot
     * reject repeats.
     */
    private Set<Point> pointSet;

    public DrawPointToIntSetWithCache(Set<int[]> set)
    {
        this(set, 500);
    }

    public DrawPointToIntSetWithCache(Set<int[]> set, int initCacheSize)
    {
        this.set = set;
        this.cacheSet = new HashSet<>(initCacheSize);
        this.pointSet = new HashSet<>();
    }

    public void clearToCache()
    {
        cacheSet.addAll(set);
        set.clear();
        pointSet.clear();
    }

    /**
     * Add the truncated pixel location to the set; value is ignored.
     */
    @Override
    public boolean addPoint(double x, double y, double value)
    {
        // Casts truncate toward zero, so both 0.7 and -0.7 become 0.
        return addPoint((int) x, (int) y);
    }

    public boolean addPoint(int x, int y)
    {
        if (!pointSet.add(new Point(x, y)))
        {
            // A repeated location adds nothing but still returns true, so this method always
            // returns true.
            return true;
        }
        int[] xy;
        // Takes any cached array and removes it so that it is not handed out twice.
        if (!cacheSet.isEmpty())
        {
            Iterator<int[]> it = cacheSet.iterator();
            xy = it.next();
            it.remove();
        }
        else
        {
            xy = new int[2];
        }
        xy[0] = x;
        xy[1] = y;
        set.add(xy);
        return true;
    }
}
