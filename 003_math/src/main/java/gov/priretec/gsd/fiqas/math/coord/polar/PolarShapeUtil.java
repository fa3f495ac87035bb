package gov.priretec.gsd.fiqas.math.coord.polar;

import gov.priretec.gsd.fiqas.math.coord.Point2DPolar;
import java.util.ArrayList;
import java.util.List;

/**
 * Each pair of shape types has one overload that does the work, and the reversed pairs delegate to
 * it. Every intersection method returns null for no result, except the polyline one, which returns
 * an empty array.
 */
public class PolarShapeUtil {

    /**
     * Answer if a radial line and a line are co-linear.
     *
     * @param radialLine the radial line
     * @param line the line
     * @return true if they are co-linear
     */
    public static boolean
        areCoLinear(PolarRadialLine radialLine, PolarLine line) {
        boolean ans;

        ans = false;
        // A line that is not radial cannot hold the whole ray, so the answer stays false without
        // comparing angles.
        if (line.isRadialLine()) {
            // The line's omega must be a right angle, modulo π, from the ray's theta. Java's %
            // keeps the sign of the dividend, so abs folds negative differences. For example,
            // omega = 3π/2 and theta = 0 give π/2. The comparison uses no tolerance.
            if (Math.abs((line.getOmega() - radialLine.getTheta()) %
                Math.PI) == Math.PI / 2.0) {
                ans = true;
            }
        }
        return ans;
    }

    /**
     * Answer if a line and a radial line are co-linear.
     *
     * @param line the line
     * @param radialLine the radial line
     * @return true if they are co-linear
     */
    public static boolean
        areCoLinear(PolarLine line, PolarRadialLine radialLine) {
        // The argument order is reversed so that the check lives in one place.
        return PolarShapeUtil.areCoLinear(radialLine, line);
    }

    /**
     * Answer the intersections of two shapes.
     *
     * @param shape1 the first shape
     * @param shape2 the second shape
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(PolarShape shape1, PolarShape shape2) {
        PolarShape[] ans;

        ans = null;
        // If one shape type extends another, the first branch that matches wins, so this order
        // decides which overload runs. A shape of any other type gives null.
        if (shape1 instanceof PolarCenteredCircle) {
            ans =
                PolarShapeUtil
                    .intersections((PolarCenteredCircle) shape1, shape2);
        } else if (shape1 instanceof PolarRadialLine) {
            ans =
                PolarShapeUtil.intersections((PolarRadialLine) shape1, shape2);
        } else if (shape1 instanceof PolarLine) {
            ans = PolarShapeUtil.intersections((PolarLine) shape1, shape2);
        } else if (shape1 instanceof PolarLineSegment) {
            ans =
                PolarShapeUtil.intersections((PolarLineSegment) shape1, shape2);
        } else if (shape1 instanceof PolarPolyline) {
            ans = PolarShapeUtil.intersections((PolarPolyline) shape1, shape2);
        }
        return ans;
    }

    /**
     * Answer the intersections of two shapes.
     *
     * @param centeredCircle the centered circle
     * @param shape the shape
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(
                      PolarCenteredCircle centeredCircle,
                      PolarShape shape) {
        PolarShape[] ans;

        ans = null;
        if (shape instanceof PolarCenteredCircle) {
            ans =
                PolarShapeUtil
                    .intersections(
                                   centeredCircle,
                                   (PolarCenteredCircle) shape);
        } else if (shape instanceof PolarRadialLine) {
            ans =
                PolarShapeUtil
                    .intersections(
                                   centeredCircle,
                                   (PolarRadialLine) shape);
        } else if (shape instanceof PolarLine) {
            ans =
                PolarShapeUtil
                    .intersections(centeredCircle, (PolarLine) shape);
        } else if (shape instanceof PolarLineSegment) {
            ans =
                PolarShapeUtil.intersections(
                                             centeredCircle,
                                             (PolarLineSegment) shape);
        } else if (shape instanceof PolarPolyline) {
            // The polyline overload takes the polyline first, so the arguments are swapped here.
            ans =
                PolarShapeUtil
                    .intersections((PolarPolyline) shape, centeredCircle);
        }
        return ans;
    }

    /**
     * Answer the line intersections between two polar shapes.
     *
     * @param centeredCircle the centered circle
     * @param centeredCircle2 the centered circle2
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(
                      PolarCenteredCircle centeredCircle,
                      PolarCenteredCircle centeredCircle2) {
        PolarShape[] ans;

        ans = null;
        // Only equal circles give a result, which is a copy of the circle. Any two different
        // centered circles give null.
        if (centeredCircle.equals(centeredCircle2)) {
            ans = new PolarShape[] {new PolarCenteredCircle(centeredCircle)};
        }
        return ans;
    }

    /**
     * Answer the line intersections between two polar shapes.
     *
     * @param centeredCircle the centered circle
     * @param radialLine the radial line
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(
                      PolarCenteredCircle centeredCircle,
                      PolarRadialLine radialLine) {
        PolarPoint p1;
        PolarPoint p2;

        // The point with theta below π is always p1, and the opposite point, π away, is p2. This
        // keeps the pair ordered by increasing theta whichever half the ray lies in. Both points
        // are returned even though the radial line's own direction is only one of them.
        if (radialLine.getTheta() < Math.PI) {
            p1 =
                new PolarPoint(centeredCircle.getR(), radialLine.getTheta());
            p2 =
                new PolarPoint(centeredCircle.getR(),
                               radialLine.getTheta() + Math.PI);
        } else {
            p2 =
                new PolarPoint(centeredCircle.getR(), radialLine.getTheta());
            p1 =
                new PolarPoint(centeredCircle.getR(),
                               radialLine.getTheta() - Math.PI);
        }
        return new PolarPoint[] {p1, p2};
    }

    /**
     * Answer the line intersections between a polar shape.
     *
     * @param centeredCircle the centered circle
     * @param line the line
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(PolarCenteredCircle centeredCircle, PolarLine line) {
        PolarShape[] ans;
        double acos;
        double theta1;
        double theta2;

        ans = null;
        // The ratio p / R is above 1 in magnitude when the line passes outside the circle, and
        // then acos gives NaN. That NaN reaches theta1, so the method returns null. When p equals
        // R, acos is 0 and the two angles coincide, which is the tangent case.
        acos = Math.acos(line.getP() / centeredCircle.getR());
        theta1 = acos + line.getOmega();
        theta2 = line.getOmega() - acos;
        if (!Double.isNaN(theta1)) {
            if (theta2 == theta1) {
                ans =
                    new PolarShape[] {
                        new PolarPoint(centeredCircle.getR(), theta1)};
            } else if (theta2 < 0) {
                ans =
                    new PolarShape[] {
                        new PolarPoint(centeredCircle.getR(), theta1),
                        new PolarPoint(
                                          centeredCircle.getR(),
                                          theta2 + 2.0 * Math.PI)};
            } else {
                ans =
                    new PolarShape[] {
                        new PolarPoint(centeredCircle.getR(), theta2),
                        new PolarPoint(
                                          centeredCircle.getR(),
                                          theta1)};
            }
        }
        return ans;
    }

    /**
     * Answer the line intersections between a polar shape.
     *
     * @param centeredCircle the centered circle
     * @param lineSegment the line segment
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(
                      PolarCenteredCircle centeredCircle,
                      PolarLineSegment lineSegment) {
        PolarShape[] ans;
        PolarShape[] lineAns;
        PolarPoint point1;
        PolarPoint point2;

        ans = null;
        lineAns =
            PolarShapeUtil.intersections(
                                         centeredCircle,
                                         lineSegment.getPolarLine());
        if (lineAns != null) {
            point1 = (PolarPoint) lineAns[0];
            // Both bounds are strict, so a crossing exactly at theta1 or theta2 of the segment is
            // dropped. Each point from the line result is kept only if it falls inside the open
            // range, so one, both or neither survive. Neither gives null.
            if (point1.getTheta() > lineSegment.getTheta1()
                && point1.getTheta() < lineSegment.getTheta2()) {
                if (lineAns.length > 1) {
                    point2 = (PolarPoint) lineAns[1];
                    if (point2.getTheta() > lineSegment.getTheta1()
                        && point2.getTheta() < lineSegment.getTheta2()) {
                        ans = lineAns;
                    } else {
                        ans = new PolarShape[] {point1};
                    }
                } else {
                    ans = lineAns;
                }
            } else if (lineAns.length > 1) {
                point2 = (PolarPoint) lineAns[1];
                if (point2.getTheta() > lineSegment.getTheta1()
                    && point2.getTheta() < lineSegment.getTheta2()) {
                    ans = new PolarShape[] {point2};
                }
            }
        } else {
            ans = lineAns;
        }
        return ans;
    }

    /**
     * Answer the line intersections between two polar shapes.
     *
     * @param radialLine the radial line
     * @param shape the shape
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(PolarRadialLine radialLine, PolarShape shape) {
        PolarShape[] ans;

        ans = null;
        if (shape instanceof PolarCenteredCircle) {
            ans =
                PolarShapeUtil
                    .intersections(
                                   radialLine,
                                   (PolarCenteredCircle) shape);
        } else if (shape instanceof PolarRadialLine) {
            ans =
                PolarShapeUtil
                    .intersections(radialLine, (PolarRadialLine) shape);
        } else if (shape instanceof PolarLine) {
            ans =
                PolarShapeUtil.intersections(radialLine, (PolarLine) shape);
        } else if (shape instanceof PolarLineSegment) {
            ans =
                PolarShapeUtil.intersections(
                                             radialLine,
                                             (PolarLineSegment) shape);
        } else if (shape instanceof PolarPolyline) {
            ans =
                PolarShapeUtil.intersections(
                                             (PolarPolyline) shape,
                                             radialLine);
        }
        return ans;
    }

    /**
     * Answer the line intersections between two polar shapes.
     *
     * @param radialLine the radial line
     * @param centeredCircle the centered circle
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(
                      PolarRadialLine radialLine,
                      PolarCenteredCircle centeredCircle) {
        return PolarShapeUtil.intersections(centeredCircle, radialLine);
    }

    /**
     * Answer the line intersections between two polar shapes.
     *
     * @param radialLine the radial line
     * @param radialLine2 the radial line2
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(PolarRadialLine radialLine, PolarRadialLine radialLine2) {
        PolarShape[] ans;

        ans = null;
        // Two radial lines give a copy of the first only when they are equal. Rays at different
        // angles give null, even though both touch the pole.
        if (radialLine.equals(radialLine2)) {
            ans = new PolarShape[] {new PolarRadialLine(radialLine)};
        }
        return ans;
    }

    /**
     * Answer the line intersections between two polar shapes.
     *
     * @param radialLine the radial line
     * @param line the line
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(PolarRadialLine radialLine, PolarLine line) {
        PolarShape[] ans;
        double theta;
        double r;

        ans = null;
        if (PolarShapeUtil.areCoLinear(radialLine, line)) {
            ans = new PolarShape[] {new PolarRadialLine(radialLine)};
        } else {
            theta = radialLine.getTheta();
            // The line is evaluated at the ray's angle. NaN or an infinite r means the ray does
            // not meet the line, and the method returns null.
            r = line.evaluateForR(theta);
            if (!Double.isNaN(r) && !Double.isInfinite(r)) {
                ans = new PolarShape[] {new PolarPoint(r, theta)};
            }
        }
        return ans;
    }

    /**
     * Answer the line intersections between two polar shapes.
     *
     * @param radialLine the radial line
     * @param lineSegment the line segment
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(PolarRadialLine radialLine, PolarLineSegment lineSegment) {
        PolarShape[] ans;
        PolarShape[] lineAns;
        PolarPoint point;

        ans = null;
        lineAns =
            PolarShapeUtil.intersections(
                                         radialLine,
                                         lineSegment.getPolarLine());
        if (lineAns != null) {
            // A line rather than a point in the first slot means the ray lies along the segment's
            // line, so the ray itself is returned.
            if (lineAns[0] instanceof PolarLine) {
                ans = new PolarShape[] {new PolarRadialLine(radialLine)};
            } else {
                point = (PolarPoint) lineAns[0];
                // As with the other segment checks, the point must lie strictly between the
                // segment's end angles.
                if (point.getTheta() > lineSegment.getTheta1()
                    && point.getTheta() < lineSegment.getTheta2()) {
                    ans = lineAns;
                }
            }
        }
        return ans;
    }

    /**
     * Answer the line intersections between two polar shapes.
     *
     * @param line the line
     * @param shape the shape
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(PolarLine line, PolarShape shape) {
        PolarShape[] ans;

        ans = null;
        if (shape instanceof PolarCenteredCircle) {
            ans =
                PolarShapeUtil.intersections(
                                             line,
                                             (PolarCenteredCircle) shape);
        } else if (shape instanceof PolarRadialLine) {
            ans =
                PolarShapeUtil.intersections(line, (PolarRadialLine) shape);
        } else if (shape instanceof PolarLine) {
            ans = PolarShapeUtil.intersections(line, (PolarLine) shape);
        } else if (shape instanceof PolarLineSegment) {
            ans =
                PolarShapeUtil.intersections(line, (PolarLineSegment) shape);
        } else if (shape instanceof PolarPolyline) {
            ans =
                PolarShapeUtil.intersections((PolarPolyline) shape, line);
        }
        return ans;
    }

    /**
     * Answer the line intersections between two polar shapes.
     *
     * @param line the line
     * @param centeredCircle the centered circle
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(PolarLine line, PolarCenteredCircle centeredCircle) {
        return PolarShapeUtil.intersections(centeredCircle, line);
    }

    /**
     * Answer the line intersections between two polar shapes.
     *
     * @param line the line
     * @param radialLine the radial line
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(PolarLine line, PolarRadialLine radialLine) {
        return PolarShapeUtil.intersections(radialLine, line);
    }

    /**
     * Answer the line intersections between two polar shapes.
     *
     * @param line the line
     * @param line2 the line2
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(PolarLine line, PolarLine line2) {
        PolarShape[] ans;
        double p1;
        double p2;
        double omega1;
        double omega2;
        double c;
        double r;
        double theta;

        ans = null;
        // Parallel lines meet only when they are equal. In that case the line itself is returned,
        // and otherwise the result is null.
        if (line.isParallelTo(line2)) {
            if (line.equals(line2)) {
                ans = new PolarShape[] {new PolarLine(line)};
            }
        } else {
            p1 = line.getP();
            p2 = line2.getP();
            omega1 = line.getOmega();
            omega2 = line2.getOmega();
            // These lines solve x·cos ω + y·sin ω = p for both lines. c is the distance between
            // the two foot points by the law of cosines, and dividing by |sin(ω1 − ω2)| gives the
            // distance from the pole to the crossing. Example: p1 = 1, ω1 = 0 and p2 = 1, ω2 = π/2
            // give c = √2 and r = √2.
            c =
                Math.sqrt(p1 * p1 + p2 * p2 - 2.0 * p1 * p2
                    * Math.cos(omega1 - omega2));
            r = c / Math.abs(Math.sin(omega1 - omega2));
            // The two arguments are the Cartesian x and y of the crossing, found by Cramer's rule
            // with determinant sin(ω2 − ω1). In the example above x = 1 and y = 1, so theta is
            // π/4. The parallel check above keeps both divisors away from zero.
            theta =
                Point2DPolar.getTheta(
                    (p1 * Math.sin(omega2) - p2 * Math.sin(omega1))
                        / Math.sin(omega2 - omega1),
                    (p2 * Math.cos(omega1) - p1 * Math.cos(omega2))
                        / Math.sin(omega2 - omega1));
            ans = new PolarShape[] {new PolarPoint(r, theta)};
        }
        return ans;
    }

    /**
     * Answer the line intersections between two polar shapes.
     *
     * @param line the line
     * @param lineSegment the line segment
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(PolarLine line, PolarLineSegment lineSegment) {
        PolarShape[] ans;
        PolarShape[] lineAns;
        PolarPoint point;

        ans = null;
        lineAns =
            PolarShapeUtil.intersections(line, lineSegment.getPolarLine());
        if (lineAns != null) {
            // Lines that coincide return a copy of the whole segment, because that is where the
            // line and the segment overlap.
            if (lineAns[0] instanceof PolarLine) {
                ans = new PolarShape[] {new PolarLineSegment(lineSegment)};
            } else {
                point = (PolarPoint) lineAns[0];
                if (point.getTheta() > lineSegment.getTheta1()
                    && point.getTheta() < lineSegment.getTheta2()) {
                    ans = lineAns;
                }
            }
        }
        return ans;
    }

    /**
     * Answer the line intersections between two polar shapes.
     *
     * @param lineSegment the line segment
     * @param shape the shape
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(PolarLineSegment lineSegment, PolarShape shape) {
        PolarShape[] ans;

        ans = null;
        if (shape instanceof PolarCenteredCircle) {
            ans =
                PolarShapeUtil.intersections(
                                             lineSegment,
                                             (PolarCenteredCircle) shape);
        } else if (shape instanceof PolarRadialLine) {
            ans =
                PolarShapeUtil.intersections(
                                             lineSegment,
                                             (PolarRadialLine) shape);
        } else if (shape instanceof PolarLine) {
            ans =
                PolarShapeUtil
                    .intersections(lineSegment, (PolarLine) shape);
        } else if (shape instanceof PolarLineSegment) {
            ans =
                PolarShapeUtil.intersections(
                                             lineSegment,
                                             (PolarLineSegment) shape);
        } else if (shape instanceof PolarPolyline) {
            ans =
                PolarShapeUtil.intersections(
                                             (PolarPolyline) shape,
                                             lineSegment);
        }
        return ans;
    }

    /**
     * Answer the line intersections between two polar shapes.
     *
     * @param lineSegment the line segment
     * @param centeredCircle the centered circle
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(
                      PolarLineSegment lineSegment,
                      PolarCenteredCircle centeredCircle) {
        return PolarShapeUtil.intersections(centeredCircle, lineSegment);
    }

    /**
     * Answer the line intersections between two polar shapes.
     *
     * @param lineSegment the line segment
     * @param radialLine the radial line
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(
                      PolarLineSegment lineSegment,
                      PolarRadialLine radialLine) {
        return PolarShapeUtil.intersections(radialLine, lineSegment);
    }

    /**
     * Answer the line intersections between two polar shapes.
     *
     * @param lineSegment the line segment
     * @param line the line
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(PolarLineSegment lineSegment, PolarLine line) {
        return PolarShapeUtil.intersections(line, lineSegment);
    }

    /**
     * Answer the line intersections between two polar shapes.
     *
     * @param lineSegment the line segment
     * @param lineSegment2 the line segment2
     * @return the intersections if any, null otherwise
     */
    public static PolarShape[]
        intersections(
                      PolarLineSegment lineSegment,
                      PolarLineSegment lineSegment2) {
        PolarShape[] ans;
        PolarShape[] lineAns;
        PolarPoint point;
        double theta1;
        double theta2;

        ans = null;
        lineAns =
            PolarShapeUtil.intersections(
                                         lineSegment.getPolarLine(),
                                         lineSegment2);
        if (lineAns != null) {
            // A segment, rather than a point, means the two segments share the same line.
            if (lineAns[0] instanceof PolarLineSegment) {
                // For collinear segments the overlap is the larger start angle and the smaller end
                // angle. This relies on theta1 ≤ theta2 in each segment. Equal bounds still give a
                // one-angle segment, because the test below uses <=.
                theta1 =
                    Math.max(
                             lineSegment.getTheta1(),
                             lineSegment2.getTheta1());
                theta2 =
                    Math.min(
                             lineSegment.getTheta2(),
                             lineSegment2.getTheta2());
                if (theta1 <= theta2) {
                ans =
                    new PolarShape[] {
                        new PolarLineSegment(
                                             lineSegment.getPolarLine(),
                                             theta1,
                                             theta2)};
                }
            } else {
                point = (PolarPoint) lineAns[0];
                // A single crossing point is checked only against the first segment's range. The
                // second segment was already checked in the line-and-segment call.
                if (point.getTheta() > lineSegment.getTheta1()
                    && point.getTheta() < lineSegment.getTheta2()) {
                    ans = lineAns;
                }
            }
        }
        return ans;
    }

    /**
     * Answer the intersections between each segment of a polyline and a
     * polar shape.
     *
     * @param polyline the polyline
     * @param shape the shape
     * @return the intersections, empty if none
     */
    public static PolarShape[]
        intersections(PolarPolyline polyline, PolarShape shape) {
        List<PolarShape> list;
        PolarShape[] partAns;

        list = new ArrayList<PolarShape>();
        // Each segment is intersected on its own and the results are joined in segment order.
        // Segments with no crossing add nothing, so the result is an empty array, never null.
        for (PolarLineSegment lineSegment : polyline) {
            partAns = PolarShapeUtil.intersections(lineSegment, shape);
            if (partAns != null) {
                for (PolarShape ps : partAns) {
                    list.add(ps);
                }
            }
        }
        return list.toArray(new PolarShape[list.size()]);
    }
}
