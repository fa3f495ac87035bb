/*
 * Adds truncated pixel locations as int pairs to a caller's set, ignoring the value. Int arrays
 * hash by identity, so a private set of Point objects decides whether a location is new, and a
 * pair is added only then.
 */
package gov.priretec.gsd.fiqas.util.image.draw;

import gov.priretec.gsd.fiqas.math.coord.cartesian.Point;

import java.util.HashSet;
import java.util.Set;

public class DrawPointToIntSet implements DrawPointHandler
{
    private Set<int[]> set;
    private Set<Point> pointSet;

    public DrawPointToIntSet(Set<int[]> set)
    {
        this.set = set;
        this.pointSet = new HashSet<>();
    }

    /**
     * Add the truncated pixel location to the set; value is ignored.
     */
    @Override
    public boolean addPoint(double x, double y, double value)
    {
        return addPoint((int) x, (int) y);
    }

    public boolean addPoint(int x, int y)
    {
        if (pointSet.add(new Point(x, y)))
        {
            set.add(new int[] {x, y});
        }
        // Returns true even when the location was already present.
        return true;
    }
}
