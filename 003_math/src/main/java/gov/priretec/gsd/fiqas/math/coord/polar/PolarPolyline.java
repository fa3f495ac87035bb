package gov.priretec.gsd.fiqas.math.coord.polar;

import gov.priretec.gsd.fiqas.math.coord.Point2DCartesian;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class PolarPolyline is a list of PolarLineSegments with convenient methods
 * for computation and a means to construct from a cartesian model.
 *
 */
public class PolarPolyline implements PolarShape, Iterable<PolarLineSegment> {

    /** list of line segments maintained as a polyline. */
    List<PolarLineSegment> pls = null;

    /**
     * Creates a PolarPolyline from a list of cartesian points that represents
     * the polyline.
     *
     * @param vertices
     *            a list of points, each consecutive pair forming a line
     *            segment.
     * @return PolarPolyline
     */
    public static PolarPolyline newInstanceFromCartesian(List<Point> vertices) {

        // n vertices give n - 1 segments, so 4 vertices give 3. One vertex gives none; an empty
        // list makes the capacity -1, which ArrayList rejects with IllegalArgumentException.
        int numVertices = vertices.size();

        PolarPolyline pp = new PolarPolyline();
        pp.pls = new ArrayList<PolarLineSegment>(numVertices - 1);

        Point2DCartesian pnt1 = new Point2DCartesian(vertices.get(0));
        for (int i = 1; i < numVertices; i++) {

            Point2DCartesian pnt2 = new Point2DCartesian(vertices.get(i));
            pp.pls.add(new PolarLineSegment(pnt1, pnt2));
            // Each end becomes the next segment's start, so adjacent segments share a vertex.
            pnt1 = pnt2;
        }

        return pp;
    }

    /**
     * @return the polarLineSegments
     */
    public List<PolarLineSegment> getLineSegments() {
        // The live list is returned, so changes to it change this polyline.
        return pls;
    }

    /**
     * Returns true if shape is a {@code PolarPolyline} with line segments
     * equal to the line segments of this polyline.
     *
     * @param shape
     * @return boolean
     */
    @Override
    public boolean equals(PolarShape shape) {

        boolean ans = false;
        if (shape instanceof PolarPolyline) {
            PolarPolyline polarPolyline = (PolarPolyline) shape;
            if (polarPolyline == this) {
                ans = true;
            } else {
                List<PolarLineSegment> shapePls = polarPolyline.getLineSegments();
                if (this.pls.size() == shapePls.size()) {
                    int size = this.pls.size();
                    int i = 0;
                    while (i < size) {
                        // The argument's static type is a PolarShape, so this calls
                        // equals(PolarShape), comparing p, omega and both thetas. Order matters:
                        // the same segments reversed are unequal.
                        if (this.pls.get(i).equals(shapePls.get(i))) {
                            i++;
                        } else {
                            break;
                        }
                    }
                    ans = (i == size);
                }
            }
        }
        return ans;
    }

    /**
     * returns the intersection(s) between this shape and the specified shape.
     *
     * @param shape
     * @return PolarShape[]
     */
    @Override
    public PolarShape[] intersections(PolarShape shape) {
        return PolarShapeUtil.intersections(this, shape);
    }

    /**
     * String representation of the class.
     *
     * @return string representation
     */
    @Override
    public String toString() {
        return "PolarPolyline: with " + pls.size() + " line segments";
    }

    /**
     * @return iterator to step thru each polar-line segment in the class.
     */
    @Override
    public Iterator<PolarLineSegment> iterator() {
        return pls.iterator();
    }

    /**
     * Returns the maximum distance between any of the line segments from the
     * origin.
     *
     * @return maximum distance from the origin to any part of the polyline.
     */
    @Override
    public double maxDistanceFromOrigin() {

        // Starting below every real distance means no segments leave max infinite, reported as
        // NaN; a NaN segment distance never passes the < test and is skipped.
        double max = Double.NEGATIVE_INFINITY;

        Iterator<PolarLineSegment> it = this.iterator();
        while (it.hasNext()) {

            double dist = it.next().maxDistanceFromOrigin();
            if (max < dist) {
                max = dist;
            }
        }

        // A positive-infinite segment distance also lands here and becomes NaN.
        if (Double.isInfinite(max)) {
            return Double.NaN;
        } else {
            return max;
        }
    }

}
