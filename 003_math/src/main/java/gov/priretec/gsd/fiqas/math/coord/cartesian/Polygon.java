/*
 * Models a closed polygon on top of Polyline's vertex list. The list is stored as an open ring:
 * the edge from the last vertex back to the first is implicit, most constructors drop a repeated
 * closing vertex, and indexes wrap through modIndex. Point-in-polygon tests use a crossing count
 * that treats boundary points as inside. Intersections with lines and segments collect boundary
 * hits, sort them along the line and merge neighbouring hits into segments when the midpoint
 * between them lies inside. Polygon overlaps go through java.awt.geom.Area, and the nested
 * Centroid class accumulates shoelace sums one vertex at a time.
 */
package gov.priretec.gsd.fiqas.math.coord.cartesian;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Polygon extends Polyline {

    /**
     * Null until the Shape constructor meets a second MOVETO; each later subpath then becomes one
     * Polygon here, and reverseVertices recurses into them.
     */
    List<Polygon> additionalParts;

    private Polygon() {
    }

    /**
     * Reads xys as flat x,y pairs: j steps over the y of each pair and i over its x, so an odd
     * trailing value is ignored. For example (0,0,4,0,4,3) gives vertices (0,0),(4,0),(4,3).
     * Unlike the array constructors, this one does not run unclose, so a repeated closing pair is
     * kept as a vertex.
     */
    public Polygon(int... xys) {
        this();
        int i = 0;
        for (int j = 1; j < xys.length; j += 2) {
            // A fresh two-element array is built for each pair, so the stored vertices share
            // nothing with xys.
            addVertexUseMemory(new double[] { xys[i], xys[j] });
            i += 2;
        }
        computeMBR();
    }

    /**
     * Same pairing rule as the int version: an odd trailing value is ignored and no unclose step
     * runs.
     */
    public Polygon(double... xys) {
        this();
        int i = 0;
        for (int j = 1; j < xys.length; j += 2) {
            addVertexUseMemory(new double[] { xys[i], xys[j] });
            i += 2;
        }
        computeMBR();
    }

    public Polygon(int[]... polygon) {
        // Polyline builds the vertex list; unclose then removes a last vertex equal to the first,
        // so the closing edge stays implicit.
        super(polygon);
        unclose();
    }

    public Polygon(double[]... polygon) {
        super(polygon);
        unclose();
    }

    public Polygon(double[][] polygon, boolean usePassedListsMemory) {
        super(polygon, usePassedListsMemory);
        unclose();
    }

    public Polygon(List<double[]> polygon) {
        super(polygon);
        unclose();
    }

    public Polygon(List<double[]> polygon, boolean usePassedVerticicesMemory) {
        super(polygon, usePassedVerticicesMemory);
        unclose();
    }

    public Polygon(List<double[]> polygon, boolean usePassedListsMemory, boolean usePassedVerticesMemory) {
        // Unlike most other constructors, this one and the next do not run unclose, so a closing
        // repeat in the list stays in place.
        super(polygon, usePassedListsMemory, usePassedVerticesMemory);
    }

    public Polygon(List<double[]> polygon, double[][] mbr, boolean usePassedListsMemory, boolean usePassedVerticesMemory) {
        super(polygon, mbr, usePassedListsMemory, usePassedVerticesMemory);
    }

    public Polygon(Polyline polyline) {
        super(polyline);
        unclose();
    }

    public Polygon(Polygon polygon) {
        super(polygon);
        unclose();
    }

    /**
     * Accepts only straight-line paths: MOVETO and LINETO add vertices, curve segments throw. The
     * first subpath fills this polygon, and each later MOVETO starts a new Polygon in
     * additionalParts. A SEG_CLOSE is accepted only as the last segment of the whole path.
     */
    public Polygon(java.awt.Shape shape) {

        this();
        Polygon polygon = this;
        double[] coords = new double[6];
        PathIterator pIt = shape.getPathIterator(null);
        while (!pIt.isDone()) {
            int pathType = pIt.currentSegment(coords);

            if (pathType == PathIterator.SEG_MOVETO) {
                // The first MOVETO writes into this object; only a MOVETO that arrives after
                // vertices exist starts a new part.
                if (this.getNumVertices() != 0) {
                    polygon = new Polygon();
                    if (this.additionalParts == null) {
                        this.additionalParts = new ArrayList<Polygon>();
                    }
                    this.additionalParts.add(polygon);
                }
                // The iterator reuses coords for every segment, so each vertex gets its own copy
                // of the first two slots.
                polygon.addVertexUseMemory(Arrays.copyOf(coords, 2));
            } else if (pathType == PathIterator.SEG_LINETO) {
                polygon.addVertexUseMemory(Arrays.copyOf(coords, 2));
            } else if (pathType == PathIterator.SEG_CLOSE) {
                // Looks one step past the close; if any segment follows it, the shape is rejected.
                pIt.next();
                if (!pIt.isDone()) {
                    throw new UnsupportedOperationException("Can NOT make Polygon from given java.awt.Shape");
                }
                break;
            } else {
                throw new UnsupportedOperationException("Can NOT make Polygon from given java.awt.Shape");
            }
            pIt.next();
        }
        // The bounds and the unclose step act on this object's own vertex list.
        computeMBR();
        unclose();

    }

    public static Polygon newInstanceFromPoint(List<Point> polygon) {
        // Converts the points through Polyline and passes the resulting list on with the memory
        // flag set; the called constructor also runs unclose.
        return new Polygon(Polyline.newInstanceFromPoint(polygon).vertices, true);
    }

    public static Polygon newInstanceFromAwtPoint(List<java.awt.Point> polygon) {
        return new Polygon(Polyline.newInstanceFromAwtPoint(polygon).vertices, true);
    }

    /**
     * Each vertex starts one edge, including the implicit closing edge, so a triangle with 3
     * stored vertices has 3 edges.
     */
    @Override
    public int getNumEdges() {
        return vertices.size();
    }

    @Override
    public LineSegment getEdge(int index) {

        // Returns null for an index at or past the edge count. A negative index still works
        // because getVertex wraps: index -1 uses the last vertex and next becomes 0, which gives
        // the closing edge.
        if (index >= getNumEdges()) {
            return null;
        }
        // The last edge wraps its end back to vertex 0.
        int next = index + 1;
        if (next == getNumVertices()) {
            next = 0;
        }

        return new LineSegment(getVertex(index), getVertex(next));
    }

    @Override
    public void reverseVertices() {
        int j = vertices.size() - 1;
        for (int i = 1; i < j; i++, j--) {
            double[] tmp = vertices.get(i);
            vertices.set(i, vertices.get(j));
            vertices.set(j, tmp);
        }
        if (additionalParts != null) {
            for (Polygon ap : additionalParts) {
                ap.reverseVertices();
            }
        }
    }

    public Polygon getMbrAsPolygon() {
        // Takes the bounding-rectangle outline from Polyline; that constructor's unclose removes
        // the corner that repeats the first one, if the outline has one.
        return new Polygon(getMbrAsPolyline().vertices, true);
    }

    /**
     * Polyline's version sees only open paths, so vertex 0 is appended to both polygons to make
     * their closing edges visible. The extra vertex is removed again afterwards. Both polygons are
     * changed while the call runs.
     */
    public LineSegment shortestConnection(Polygon polygon) {

        this.addVertexUseMemory(this.getVertex(0));
        polygon.addVertexUseMemory(polygon.getVertex(0));
        LineSegment ans = super.shortestConnection(polygon);
        this.removeVertex(-1);
        polygon.removeVertex(-1);
        return ans;
    }

    @Override
    public Shape[] intersections(Line line) {

        double[][] mbr = this.getMbr();

        // mbr[0] holds the minimum corner and mbr[1] the maximum. Padding by 1 keeps the box edges
        // strictly outside the polygon.
        mbr[0][0] -= 1;
        mbr[0][1] -= 1;
        mbr[1][0] += 1;
        mbr[1][1] += 1;
        Polyline boundingBox = new Polyline(new double[] { mbr[0][0], mbr[0][1], //
                mbr[1][0], mbr[0][1], //
                mbr[1][0], mbr[1][1], //
                mbr[0][0], mbr[1][1], //
                mbr[0][0], mbr[0][1], //
        });

        Shape[] shapes = boundingBox.intersections(line);
        int len = shapes.length;
        // No box hit means the line misses the bounds, so the empty array is returned. Any count
        // other than 2 also returns empty.
        if (len == 0) {
            return shapes;
        } else if (len != 2) {
            return new Shape[0];
        } else if (!Point.class.isInstance(shapes[0])) {
            throw new RuntimeException("I don't know");
        }

        double[] pnt = ((Point) shapes[0]).asArray();

        shapes = super.intersections(line);
        len = shapes.length;
        // Zero or one edge hit needs no merging.
        if (len <= 1) {
            return shapes;
        }

        List<Shape> shapeList = new ArrayList<Shape>(len);
        for (Shape shape : shapes) {
            shapeList.add(shape);
        }

        // Orders hits by their distance from the entry point, which is the order in which they lie
        // along the line.
        class ShapeDistComparator implements Comparator<Shape> {

            double[] pnt;

            ShapeDistComparator(double[] pnt) {
                this.pnt = pnt;
            }

            @Override
            public int compare(Shape o1, Shape o2) {
                double dist1 = o1.minDistanceFrom(pnt);
                double dist2 = o2.minDistanceFrom(pnt);
                if (dist1 < dist2) {
                    return -1;
                }
                else if (dist1 > dist2) {
                    return 1;
                }
                return 0;
            }
        }

        Collections.sort(shapeList, new ShapeDistComparator(pnt));

        List<Shape> ansList = new ArrayList<Shape>();
        Shape currentShape = shapeList.get(0);
        if (!Point.class.isInstance(currentShape)) {
            throw new UnsupportedOperationException("intersections(Line) only support when all intersecitons are at Points");
        }
        Point currentPnt = (Point) currentShape;
        double currentDist = currentPnt.minDistanceFrom(pnt);
        double[] currentPnts = currentPnt.asArray();

        // Finds which direction along the line leads from the entry point to the hits. If the
        // point placed at currentDist lands far from the first hit, the other direction was taken.
        // For example, with currentDist 5 the wrong direction gives a gap near 10, which is more
        // than 5, so distSign becomes -1.
        double[] onLinePnt = line.getPointAwayFrom(pnt, currentDist);

        double dist = Distance.magnitude(currentPnts, onLinePnt);
        double distSign = 1;
        if (dist > currentDist) {
            distSign = -1;
        }

        for (int i = 1; i < len; i++) {
            Shape nextShape = shapeList.get(i);

            if (!Point.class.isInstance(nextShape)) {
                throw new UnsupportedOperationException("intersections(Line) only support when all intersecitons are at Points");
            }
            Point nextPnt = (Point) nextShape;
            double nextDist = nextPnt.minDistanceFrom(pnt);

            // Midpoint between two neighbouring hits, measured from the entry point. Hits at 3 and
            // 7 give a test point 5 along the line.
            double dist2 = distSign * (currentDist + nextDist) / 2d;
            double[] midPnt = line.getPointAwayFrom(pnt, dist2);
            if (pointInPoly(midPnt[0], midPnt[1])) {

                // currentPnts holds 2 values while the current run is a single point, and 4 once
                // it has grown into a segment. Each further inside midpoint moves only the
                // segment's end to the new hit.
                if (currentPnts.length == 2) {
                    currentPnts = Arrays.copyOf(currentPnts, 4);
                }
                else if (currentPnts.length == 4) {
                    // do nothing
                }
                else {
                    throw new RuntimeException("something bad happened");
                }
                currentPnts[2] = nextPnt.x;
                currentPnts[3] = nextPnt.y;
            }
            else {
                // An outside midpoint closes the current run, which is emitted as a point or a
                // segment, and a new run starts at the next hit.
                if (currentPnts.length == 2) {
                    ansList.add(new Point(currentPnts));
                }
                else if (currentPnts.length == 4) {
                    ansList.add(new LineSegment(currentPnts[0], currentPnts[1], currentPnts[2], currentPnts[3]));
                }
                else {
                    throw new RuntimeException("something bad happened");
                }
                currentPnts = nextPnt.asArray();
            }

            currentPnt = nextPnt;
            currentDist = nextDist;
        }
        // The last open run is emitted after the loop.
        if (currentPnts.length == 2) {
            ansList.add(new Point(currentPnts));
        }
        else if (currentPnts.length == 4) {
            ansList.add(new LineSegment(currentPnts[0], currentPnts[1], currentPnts[2], currentPnts[3]));
        }
        else {
            throw new RuntimeException("something bad happened");
        }

        return ansList.toArray(new Shape[ansList.size()]);

    }

    /**
     * Temporarily appends vertex 0 so Polyline's segment test covers the closing edge. Segment
     * hits are passed through as they are. Point hits are sorted by distance from the segment's
     * first end and merged in neighbouring pairs whose midpoint passes contains.
     */
    public Shape[] intersectionsOld(LineSegment lineSeg) {
        this.addVertexUseMemory(this.getVertex(0));
        Shape[] intersections = super.intersections(lineSeg);
        this.removeVertex(-1);

        if (intersections == null) {
            return null;
        } else if (intersections.length == 1) {
            return intersections;
        }

        double[] lineSegEnd1 = lineSeg.getFirst();

        List<double[]> distAndPointList = new ArrayList<double[]>();
        List<Shape> shapeList = new ArrayList<Shape>();
        for (Shape shp : intersections) {
            if (shp instanceof LineSegment) {
                shapeList.add(shp);
            } else {
                double[] pnt = ((Point) shp).asArray();
                distAndPointList.add(new double[] { Distance.magnitude(lineSegEnd1, pnt), pnt[0], pnt[1] });
            }
        }
        // A single point hit needs no pairing and is added straight away; len is then zero, so the
        // early return below is taken.
        int len = distAndPointList.size();
        if (len == 1) {
            double[] point = distAndPointList.remove(0);
            shapeList.add(new Point(point[1], point[2]));
            len = 0;
        }
        if (len == 0) {
            return shapeList.toArray(new Shape[shapeList.size()]);
        }

        double[][] distAndPoints = distAndPointList.toArray(new double[distAndPointList.size()][]);

        Arrays.sort(distAndPoints, new Comparator<double[]>() {

            @Override
            public int compare(double[] p1, double[] p2) {
                double diff = p1[0] - p2[0];
                if (diff < 0) {
                    return -1;
                } else if (diff > 0) {
                    return 1;
                }
                return 0;
            }
        });

        // A pair with an inside midpoint starts or extends prevLs. An outside midpoint flushes
        // prevLs, or records pnt1 as a lone point when no run is open.
        LineSegment prevLs = null;
        double[] pnt1 = { distAndPoints[0][1], distAndPoints[0][2] };
        for (int i = 1; i < len; i++) {
            double[] pnt2 = { distAndPoints[i][1], distAndPoints[i][2] };

            LineSegment ls = new LineSegment(pnt1, pnt2);

            double[] midPoint = ls.getMidPoint();
            if (this.contains(midPoint[0], midPoint[1])) {
                if (prevLs != null) {
                    prevLs.setSecond(pnt2);
                } else {
                    prevLs = ls;
                }
            } else if (prevLs != null) {
                shapeList.add(prevLs);
                prevLs = null;
            } else {
                shapeList.add(new Point(pnt1));
            }
            pnt1 = pnt2;
        }
        if (prevLs != null) {
            shapeList.add(prevLs);
        } else {
            shapeList.add(new Point(pnt1));
        }

        return shapeList.toArray(new Shape[shapeList.size()]);
    }

    /**
     * Returns the sign of the 2D cross product of the directions pnt1→pnt2 and pnt3→pnt4: 1 for a
     * counterclockwise turn, -1 for clockwise, and 0 when |c| is below epsilon (near-collinear).
     * For example (1,0) with (0,1) gives c = 1, so the result is 1.
     */
    int crossUpOrDown(double[] pnt1, double[] pnt2, double[] pnt3, double[] pnt4) {

        double u1 = pnt2[0] - pnt1[0];
        double v1 = pnt2[1] - pnt1[1];
        double u2 = pnt4[0] - pnt3[0];
        double v2 = pnt4[1] - pnt3[1];

        double c = u1 * v2 - v1 * u2;
        if (Math.abs(c) < epsilon) {
            return 0;
        } else if (c > 0) {
            return 1;
        }
        return -1;
    }

    @Override
    public Shape[] intersections(LineSegment lineSeg) {

        // first get all intersections with this polygon's edges
        Set<Point> pointSet = new HashSet<Point>();
        // The sets keep each hit once under Point's equals, so a vertex reached from both of its
        // edges is not counted twice.
        Set<Point> endPointSet = new HashSet<Point>();

        // An endpoint inside the polygon or on its boundary starts or ends a run. It also covers
        // hits at the segment's start: there first equals pnt, crossUpOrDown returns 0, and the
        // edge loop does not record them.
        if (this.contains(lineSeg.getFirst())) {
            endPointSet.add(lineSeg.getFirstAsPoint());
        }

        for (int i = 0; i < getNumEdges(); i++) {
            LineSegment part = getEdge(i);

            Shape shape = part.intersection(lineSeg);
            if (shape != null) {
                if (shape instanceof Point) {

                    Point point = (Point) shape;
                    // prev and next are the boundary's neighbours on either side of the hit. At an
                    // edge's first vertex, prev steps back one vertex, wrapping through getVertex,
                    // so i = 0 uses the last vertex. Otherwise prev is the edge's own start, and
                    // next is chosen the same way.
                    double[] prev;
                    if (point.equals(part.getFirstAsPoint())) {
                        prev = this.getVertex(i - 1);
                    } else {
                        prev = part.getFirst();
                    }

                    double[] next;
                    if (point.equals(part.getSecondAsPoint())) {
                        next = this.getVertex(i + 1);
                    } else {
                        next = part.getSecond();
                    }

                    double[] first = lineSeg.getFirst();
                    double[] pnt = point.asArray();

                    // Compares which side of the direction first→pnt the two neighbours lie on.
                    // Opposite sides mean the boundary passes through the segment, which is a run
                    // boundary. The same side means it touches and turns back, which gives an
                    // isolated point. If either side is 0 (a neighbour is collinear), the hit is
                    // not recorded in this branch.
                    int cross1 = crossUpOrDown(first, pnt, pnt, prev);
                    int cross2 = crossUpOrDown(first, pnt, pnt, next);
                    if (cross1 != 0 && cross2 != 0) {
                        if (cross1 != cross2) {
                            endPointSet.add(point);
                        } else {
                            pointSet.add(point);
                        }
                    }
                } else if (shape instanceof LineSegment) {
                    LineSegment ls = (LineSegment) shape;
                    // An overlap with an edge contributes both of its ends as run boundaries.
                    endPointSet.add(ls.getFirstAsPoint());
                    endPointSet.add(ls.getSecondAsPoint());
                } else {
                    throw new RuntimeException("Unexpected Shape type found as intersection");
                }
            }
        }

        if (this.contains(lineSeg.getSecond())) {
            endPointSet.add(lineSeg.getSecondAsPoint());
        }

        // With no run boundaries, only touch points, if any, are returned.
        if (endPointSet.isEmpty()) {
            if (pointSet.isEmpty()) {
                return new Shape[0];
            }
            return pointSet.toArray(new Shape[pointSet.size()]);
        }

        // Each boundary is stored as {distance from the segment's first end, x, y} so that sorting
        // puts them in order along the segment.
        double[] firstPnt = lineSeg.getFirst();
        double[][] distAndPoints = new double[endPointSet.size()][];
        int len = 0;
        for (Point point : endPointSet) {
            double[] pnt = point.asArray();
            distAndPoints[len] = new double[] { Distance.magnitude(firstPnt, pnt), pnt[0], pnt[1] };
            len++;
        }

        Arrays.sort(distAndPoints, new Comparator<double[]>() {

            @Override
            public int compare(double[] p1, double[] p2) {
                double diff = p1[0] - p2[0];
                if (diff < 0) {
                    return -1;
                } else if (diff > 0) {
                    return 1;
                }
                return 0;
            }
        });

        List<LineSegment> lineSegList = new ArrayList<LineSegment>();
        List<Point> pointList = new ArrayList<Point>();
        // Walks neighbouring boundaries. For boundaries at 0, 2, 5 and 6 with inside midpoints at
        // 1 and 5.5 and an outside one at 3.5, the result is the segments [0,2] and [5,6]. A
        // boundary with outside midpoints on both sides becomes a lone point.
        LineSegment prevLs = null;
        double[] pnt1 = { distAndPoints[0][1], distAndPoints[0][2] };
        for (int i = 1; i < len; i++) {
            double[] pnt2 = { distAndPoints[i][1], distAndPoints[i][2] };

            LineSegment ls = new LineSegment(pnt1, pnt2);

            double[] midPoint = ls.getMidPoint();
            if (this.contains(midPoint[0], midPoint[1])) {
                if (prevLs != null) {
                    prevLs.setSecond(pnt2);
                } else {
                    prevLs = ls;
                }
            } else if (prevLs != null) {
                lineSegList.add(prevLs);
                prevLs = null;
            } else {
                pointList.add(new Point(pnt1));
            }
            pnt1 = pnt2;
        }
        if (prevLs != null) {
            lineSegList.add(prevLs);
        } else {
            pointList.add(new Point(pnt1));
        }

        // Touch points that lie on a reported run are dropped because that segment already covers
        // them.
        Set<Shape> shapeSet = new HashSet<Shape>();
        for (Point point : pointSet) {
            boolean unique = true;
            for (LineSegment ls : lineSegList) {
                if (ls.contains(point)) {
                    unique = false;
                    break;
                }
            }
            if (unique) {
                shapeSet.add(point);
            }
        }

        shapeSet.addAll(pointList);
        shapeSet.addAll(lineSegList);
        return shapeSet.toArray(new Shape[shapeSet.size()]);
    }

    /**
     * Intersects the two areas with java.awt.geom.Area and splits the result path at each MOVETO
     * into separate Path2D pieces. Later pieces whose last point lies inside the first piece are
     * appended to it, so the first piece carries them as holes. Returns null, not an empty array,
     * when the intersection is empty.
     */
    public Shape[] intersections(Polygon polygon) {

        Area area = new Area(this.toAwtShape());
        area.intersect(new Area(polygon.toAwtShape()));

        Path2D path = null;
        List<Path2D> list = null;
        double[] coords = new double[6];

        PathIterator pIt = area.getPathIterator(null);
        while (!pIt.isDone()) {
            int pathType = pIt.currentSegment(coords);

            // Each MOVETO after the first saves the finished piece and starts a new one.
            if (pathType == PathIterator.SEG_MOVETO) {
                if (path != null) {
                    if (list == null) {
                        list = new ArrayList<Path2D>();
                    }
                    list.add(path);
                    path = null;
                }
                path = new Path2D.Double();
                path.moveTo(coords[0], coords[1]);
            } else if (pathType == PathIterator.SEG_LINETO) {
                path.lineTo(coords[0], coords[1]);
            } else if (pathType == PathIterator.SEG_CLOSE) {
                // do nothing
            } else {
                throw new UnsupportedOperationException("Can NOT make Polygon for given java.awt.Shape");
            }
            pIt.next();
        }
        if (list != null) {
            list.add(path);
            // paths lying inside the first one are merged into it as holes
            Path2D outer = list.get(0);
            for (int i = 1; i < list.size();) {
                path = list.get(i);
                // getCurrentPoint is the last point added to that piece, and it is tested only
                // against the first piece. Appending with connect false keeps the hole as its own
                // subpath, which Polygon(Shape) then stores in additionalParts.
                if (outer.contains(path.getCurrentPoint())) {
                    outer.append(path, false);
                    list.remove(i);
                } else {
                    i++;
                }
            }

            Shape[] shapes = new Shape[list.size()];
            for (int i = shapes.length - 1; i >= 0; i--) {
                // Path2D is a java.awt.Shape, so this uses the Shape constructor.
                shapes[i] = new Polygon(list.get(i));
            }
            return shapes;
        } else if (path == null) {
            return null;
        }
        return new Shape[] { new Polygon(path) };
    }

    @Override
    public double minDistanceFrom(double... pnt) {
        // A point inside or on the boundary has distance 0; otherwise Polyline measures the
        // distance to the edges.
        if (this.contains(pnt)) {
            return 0;
        }

        return super.minDistanceFrom(pnt);
    }

    @Override
    public Iterator<double[]> vertexIterator() {
        // Yields the stored vertices only; the first vertex is not repeated at the end.
        return vertices.iterator();
    }

    @Override
    public Iterator<LineSegment> iterator() {
        return iterator(0);
    }

    public Iterator<LineSegment> iterator(int startIdx) {
        return new PolygonIterator(startIdx);
    }

    public Iterator<LineSegment> iterator(double[] startVertex) {
        return iterator(getVertexIndex(startVertex));
    }

    @Override
    public Iterator<LineSegment> iteratorReverse() {
        return new PolygonIteratorReverse(0);
    }

    public Iterator<LineSegment> iteratorReverse(int startIdx) {
        return new PolygonIteratorReverse(startIdx);
    }

    public Iterator<LineSegment> iteratorReverse(double[] startVertex) {
        return iteratorReverse(getVertexIndex(startVertex));
    }

    /**
     * Walks edges backwards from startIdx and wraps from index -1 to the last vertex. It stops
     * after the edge that returns to startIdx. With 4 vertices and start 1 it yields (1,0), (0,3),
     * (3,2), (2,1). A negative start counts from the end; an out-of-range start yields nothing.
     * next() returns null after the end instead of throwing.
     */
    public class PolygonIteratorReverse implements Iterator<LineSegment> {

        int idx;
        boolean done;
        double[] pnt1;
        int startIdx;

        private PolygonIteratorReverse(int startIdx) {
            if (startIdx < 0) {
                startIdx += vertices.size();
            }
            if (startIdx < 0 || startIdx >= vertices.size()) {
                done = true;
            } else {
                this.startIdx = startIdx;
                idx = startIdx;
                pnt1 = vertices.get(idx--);
            }
        }

        @Override
        public boolean hasNext() {
            return !done;
        }

        @Override
        public LineSegment next() {

            if (done) {
                return null;
            }

            if (idx == -1) {
                idx = vertices.size() - 1;
            }
            double[] pnt2 = vertices.get(idx--);
            // idx has already been decremented, so idx + 1 is the vertex just taken; reaching
            // startIdx closes the loop.
            if (idx + 1 == startIdx) {
                done = true;
            }
            LineSegment lineSeg = new LineSegment(pnt1, pnt2);
            pnt1 = pnt2;
            return lineSeg;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("This method has not been implemented");
        }

    }

    /**
     * Walks edges forwards from startIdx and restarts the list iterator when it runs out. It stops
     * when the vertex taken is the same array object as the start, so the check compares identity,
     * not coordinates. With 3 vertices and start 2 it yields (2,0), (0,1), (1,2). next() returns
     * null after the end.
     */
    public class PolygonIterator implements Iterator<LineSegment> {

        Iterator<double[]> it = null;
        boolean done;
        double[] pnt1;
        double[] startPnt;

        private PolygonIterator(int startIdx) {
            if (startIdx < 0) {
                startIdx += vertices.size();
            }
            if (startIdx < 0 || startIdx >= vertices.size()) {
                done = true;
            } else {
                it = vertices.iterator();
                if (it == null || !it.hasNext()) {
                    done = true;
                } else {
                    for (int i = 0; i < startIdx; i++) {
                        it.next();
                    }
                    pnt1 = it.next();
                    startPnt = pnt1;
                    done = false;
                }
            }
        }

        @Override
        public boolean hasNext() {
            return !done;
        }

        @Override
        public LineSegment next() {

            if (done) {
                return null;
            }

            if (!it.hasNext()) {
                it = vertices.iterator();
            }
            double[] pnt2 = it.next();
            if (pnt2 == startPnt) {
                done = true;
            }
            LineSegment lineSeg = new LineSegment(pnt1, pnt2);
            pnt1 = pnt2;
            return lineSeg;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("This method has not been implemented");
        }

    }

    public boolean contains(Point point) {
        return this.contains(point.x, point.y);
    }

    /**
     * Crossing test that counts edges lying below the point on its vertical. An odd count means
     * inside. Fewer than 3 vertices, or a point outside minX..maxY, gives false, so the bounds
     * from computeMBR must be current. For example, with the square (0,0),(4,0),(4,4),(0,4) and
     * the point (2,1), only the bottom edge lies below, so the count is 1 and the result is
     * inside.
     */
    public boolean contains(double... point) {

        // crossing test; points on the boundary count as inside

        int size = vertices.size();
        if (size < 3) {
            return false;
        }

        double x = point[0];
        double y = point[1];

        if (x < minX || x > maxX || y < minY || y > maxY) {
            return false;
        }

        int crossings = 0;
        boolean inside = true;
        boolean onBoundary = true;

        double[] pnt = vertices.get(0);
        double x1 = pnt[0];
        double y1 = pnt[1];
        double x2;
        double y2;

        // x0 tracks the x of the vertex before x1; it starts at the last vertex so vertex 0 sees
        // its closing neighbour.
        double x0 = vertices.get(size - 1)[0];

        int iStop = size - 1, i;
        for (i = 0; i < iStop; i++) {

            pnt = vertices.get(i + 1);
            x2 = pnt[0];
            y2 = pnt[1];

            // The edge spans x strictly, so cy is its height at x; a point exactly on it is on the
            // boundary.
            if ((x1 < x && x < x2) || (x1 > x && x > x2)) {
                double t = (x - x2) / (x1 - x2);
                double cy = t * y1 + (1 - t) * y2;
                if (y == cy) {
                    return onBoundary;
                }
                if (y > cy) {
                    crossings++;
                }
            }
            // A vertex directly below the point counts once for each neighbour to its right. When
            // both neighbours are to the right, the count rises by 2 and parity is unchanged. When
            // one is to the right and one to the left, the count rises by 1.
            if (x1 == x && y1 <= y) {

                if (y1 == y) {
                    return onBoundary;
                } else if (x2 == x) {
                    if (y <= y2) {
                        return onBoundary;
                    }
                } else if (x2 > x) {
                    crossings++;
                }
                if (x0 > x) {
                    crossings++;
                }
            }
            x0 = x1;
            x1 = x2;
            y1 = y2;
        }

        // closing edge from the last vertex back to the first
        pnt = vertices.get(0);
        x2 = pnt[0];
        y2 = pnt[1];

        if ((x1 < x && x < x2) || (x1 > x && x > x2)) {
            double t = (x - x2) / (x1 - x2);
            double cy = t * y1 + (1 - t) * y2;
            if (y == cy) {
                return onBoundary;
            }
            if (y > cy) {
                crossings++;
            }
        }
        if (x1 == x && y1 <= y) {

            if (y1 == y) {
                return onBoundary;
            } else if (x2 == x) {
                if (y <= y2) {
                    return onBoundary;
                }
            } else if (x2 > x) {
                crossings++;
            }
            if (x0 > x) {
                crossings++;
            }
        }

        if ((crossings & 1) != 0) {
            return inside;
        }
        return !inside;
    }

    /**
     * Same crossing rule as contains, but run on copied arrays with the first vertex repeated at
     * the end. There is no bounds check and no minimum vertex count, and a vertical edge is
     * treated as boundary whichever way it runs. Because of the i > 0 guard, vertex 0's left
     * neighbour is counted at the repeated end entry instead.
     */
    public boolean pointInPoly(double x, double y) {

        double xp[] = new double[vertices.size() + 1];
        double yp[] = new double[vertices.size() + 1];
        int idx = 0;
        for (double[] xy : vertices) {
            xp[idx] = xy[0];
            yp[idx] = xy[1];
            idx += 1;
        }
        xp[idx] = xp[0];
        yp[idx] = yp[0];

        int crossings = 0;
        boolean inside = true;
        boolean onBoundary = true;

        for (int i = 0; i < xp.length; i++) {

            if (i < xp.length - 1 && ((xp[i] < x && x < xp[i + 1]) || (xp[i] > x && x > xp[i + 1]))) {
                double t = (x - xp[i + 1]) / (xp[i] - xp[i + 1]);
                double cy = t * yp[i] + (1 - t) * yp[i + 1];
                if (y == cy) {
                    return onBoundary;
                }
                if (y > cy) {
                    crossings++;
                }
            }
            if (xp[i] == x && yp[i] <= y) {

                if (yp[i] == y) {
                    return onBoundary;
                }
                if (i < xp.length - 1) {
                    if (xp[i + 1] == x) {
                        if ((yp[i] <= y) && (y <= yp[i + 1]) || (yp[i] >= y) && (y >= yp[i + 1])) {
                            return onBoundary;
                        }
                    } else if (xp[i + 1] > x) {
                        crossings++;
                    }
                }
                if (i > 0 && xp[i - 1] > x) {
                    crossings++;
                }
            }
        }

        if ((crossings % 2) != 0) {
            return inside;
        }
        return !inside;
    }

    /**
     * Appends vertices 0 and 1 so that the offset of the open line also has corners at the closing
     * edge. The last offset vertex is then removed, and the one before it overwrites index 0. If
     * the offset keeps one vertex per input vertex, that entry is the corner at the repeated
     * vertex 0, where the closing edge meets the first edge. Needs at least two vertices.
     */
    public Polygon getParallelPolygon(double distance) {

        Polyline poly = new Polyline(vertices);
        poly.vertices.add(vertices.get(0));
        poly.vertices.add(vertices.get(1));
        poly = poly.getParallelPolyline(distance);
        List<double[]> verts = poly.vertices;
        int size = verts.size();
        verts.remove(size - 1);
        verts.set(0, verts.remove(size - 2));

        return new Polygon(verts);

    }

    /**
     * Returns {minX, minY, maxX, maxY}. Both arrays must be non-empty and yp at least as long as
     * xp, otherwise indexing throws.
     */
    public static float[] getBoundingBox(float[] xp, float[] yp) {
        float bounds[] = new float[4];

        float minX = xp[0];
        float maxX = xp[0];

        float minY = yp[0];
        float maxY = yp[0];

        for (int i = 0; i < xp.length; i++) {
            if (xp[i] < minX)
                minX = xp[i];
            if (xp[i] > maxX)
                maxX = xp[i];
            if (yp[i] < minY)
                minY = yp[i];
            if (yp[i] > maxY)
                maxY = yp[i];
        }
        bounds[0] = minX;
        bounds[1] = minY;
        bounds[2] = maxX;
        bounds[3] = maxY;
        return bounds;

    }

    /**
     * Wraps any index into 0..size-1: with 5 vertices, -1 becomes 4 and 7 becomes 2. Needs at
     * least one vertex.
     */
    private int modIndex(int index) {

        int size = vertices.size();
        while (index < 0) {
            index += size;
        }
        while (index >= size) {
            index -= size;
        }
        return index;
    }

    @Override
    public double[] getVertex(int index) {
        return super.getVertex(modIndex(index));
    }

    @Override
    public double[][] getVertices(int startIdx, int len) {

        startIdx = modIndex(startIdx);
        if (startIdx + len >= vertices.size()) {
            int l = vertices.size() - startIdx;
            double[][] vertices1 = super.getVertices(startIdx, l);
            double[][] vertices2 = super.getVertices(0, len - l);

            double[][] vertices = new double[vertices1.length + vertices2.length][];
            int idx = 0;
            for (double[] vertex : vertices1) {
                vertices[idx++] = vertex;
            }
            for (double[] vertex : vertices2) {
                vertices[idx++] = vertex;
            }

            return vertices;
        }

        return super.getVertices(startIdx, len);
    }

    @Override
    public List<double[]> getVerticesAsList() {
        return getVerticesAsList(0, getNumVertices());
    }

    @Override
    public List<double[]> getVerticesAsList(int startIdx, int len) {
        double[][] vertices = getVertices(startIdx, len);

        List<double[]> vertexList = new ArrayList<double[]>(len);
        for (double[] vertex : vertices) {
            vertexList.add(vertex);
        }
        return vertexList;
    }

    /**
     * Magnitude of signedArea, independent of vertex order.
     */
    public double area() {
        return Math.abs(signedArea());
    }

    /**
     * Shoelace sum in which getVertex(i + 1) wraps, so the closing edge is included. The square
     * (0,0),(4,0),(4,4),(0,4) gives terms 0, 16, 16, 0, so the result is 32/2 = 16. The result is
     * positive for counterclockwise order with y pointing up.
     */
    public double signedArea() {

        double current[];
        double next[];
        double sum = 0;
        int numVerts = getNumVertices();

        for (int i = 0; i < numVerts; i++) {
            current = vertices.get(i);
            next = getVertex(i + 1);
            sum += current[0] * next[1] - current[1] * next[0];
        }

        return sum / 2;
    }

    @Override
    public java.awt.Shape toAwtShape() {
        Path2D path = (Path2D) super.toAwtShape();
        if (path == null) {
            return null;
        }
        // Closing the path makes AWT treat the ring as closed, which the Area operations in
        // intersections(Polygon) use.
        path.closePath();
        return path;
    }

    @Override
    public String toString() {
        String string = null;
        int numVertices = getNumVertices();
        // Up to five vertices are printed in full with four decimals; larger polygons show the
        // first two and the last with two decimals.
        if (numVertices == 2) {
            double[] v1 = getVertex(0);
            double[] v2 = getVertex(1);
            string = String.format("Polygon w/ 2 vertices: (%.4f,%.4f),(%.4f,%.4f)", v1[0], v1[1], v2[0], v2[1]);
        } else if (numVertices == 3) {
            double[] v1 = getVertex(0);
            double[] v2 = getVertex(1);
            double[] v3 = getVertex(2);
            string = String.format("Polygon w/ 3 vertices: (%.4f,%.4f),(%.4f,%.4f),(%.4f,%.4f)", v1[0], v1[1], v2[0], v2[1], v3[0], v3[1]);
        } else if (numVertices == 4) {
            double[] v1 = getVertex(0);
            double[] v2 = getVertex(1);
            double[] v3 = getVertex(2);
            double[] v4 = getVertex(3);
            string = String.format("Polygon w/ 4 vertices: (%.4f,%.4f),(%.4f,%.4f),(%.4f,%.4f),(%.4f,%.4f)", v1[0], v1[1], v2[0], v2[1], v3[0], v3[1], v4[0], v4[1]);
        } else if (numVertices == 5) {
            double[] v1 = getVertex(0);
            double[] v2 = getVertex(1);
            double[] v3 = getVertex(2);
            double[] v4 = getVertex(3);
            double[] v5 = getVertex(4);
            string = String.format("Polygon w/ 5 vertices: (%.4f,%.4f),(%.4f,%.4f),(%.4f,%.4f),(%.4f,%.4f),(%.4f,%.4f)", v1[0], v1[1], v2[0], v2[1], v3[0], v3[1], v4[0], v4[1], v5[0], v5[1]);
        } else {
            double[] v1 = getVertex(0);
            double[] v2 = getVertex(1);
            double[] vN = getVertex(-1);
            string = String.format("Polygon w/ %d vertices: (%.2f,%.2f),(%.2f,%.2f)...(%.2f,%.2f)", numVertices, v1[0], v1[1], v2[0], v2[1], vN[0], vN[1]);
        }
        return string;
    }

    // drops the last vertex if it repeats the first one
    private void unclose() {

        // Coordinates are compared exactly over their shared length, and only one trailing copy is
        // removed, so [A,B,C,A] becomes [A,B,C]. Needs a non-empty list because getVertex wraps
        // through modIndex.
        double[] firstVertex = getVertex(0);
        double[] lastVertex = getVertex(-1);
        for (int i = Math.min(firstVertex.length, lastVertex.length) - 1; i >= 0; i--) {
            if (firstVertex[i] != lastVertex[i]) {
                return;
            }
        }

        vertices.remove(vertices.size() - 1);
    }

    /**
     * Accumulates the centroid and signed area as vertices arrive. Adding a vertex equal to the
     * first closes the ring and finishes the division; after that addVertex throws until clear is
     * called. A ring with zero area divides by zero, so the coordinates come out NaN or infinite.
     */
    public static class Centroid {
        /**
         * firstX is NaN until the first vertex arrives, and that is how an empty accumulator is
         * recognised.
         */
        private double firstX;
        private double firstY;
        private double lastX;
        private double lastY;
        private double centroidX;
        private double centroidY;
        private double area;
        private boolean computed;

        public Centroid() {
            clear();
        }

        public Centroid(Polygon poly) {
            this();
            for (double[] vertex : poly.vertices) {
                addVertex(vertex);
            }
            // If the input did not return to its first vertex, the closing term is added here, but
            // the division is left for the getters.
            if (!computed) {
                increment(firstX, firstY);
            }
        }

        public Centroid(Point2D[] vertices) {
            this();
            for (Point2D vertex : vertices) {
                addVertex(vertex);
            }
            if (!computed) {
                increment(firstX, firstY);
            }
        }

        public Centroid(java.awt.Point[] vertices) {
            this();
            for (java.awt.Point vertex : vertices) {
                addVertex(vertex);
            }
            if (!computed) {
                increment(firstX, firstY);
            }
        }

        public Centroid(Point[] vertices) {
            this();
            for (Point vertex : vertices) {
                addVertex(vertex);
            }
            if (!computed) {
                increment(firstX, firstY);
            }
        }

        public double[] getCentroid() {
            if (!computed) {
                // After the constructors' closing term, last equals first, so this increment adds
                // 0 and only triggers compute. Once this has run, no further vertices are
                // accepted.
                addVertex(firstX, firstY);
            }
            return new double[] { centroidX, centroidY };
        }

        public double getSignedArea() {
            // The sign follows vertex order in the same way as signedArea.
            if (!computed) {
                addVertex(firstX, firstY);
            }
            return area;
        }

        public void addVertex(Point2D pnt) {
            addVertex(pnt.getX(), pnt.getY());
        }

        public void addVertex(java.awt.Point pnt) {
            addVertex(pnt.getX(), pnt.getY());
        }

        public void addVertex(Point pnt) {
            addVertex(pnt.getX(), pnt.getY());
        }

        public void addVertex(double[] xy) {
            addVertex(xy[0], xy[1]);
        }

        public void addVertex(double x, double y) {
            if (computed) {
                throw new RuntimeException("Polygon has already been closed, clear and start over");
            }
            // The first vertex is only remembered; terms start with the second one.
            if (Double.isNaN(firstX)) {
                lastX = x;
                firstX = x;
                lastY = y;
                firstY = y;
            } else {
                // Any vertex equal to the first closes the ring, even if it appears early.
                if (x == firstX && y == firstY) {
                    increment(x, y);
                    compute();
                } else {
                    increment(x, y);
                }
            }
        }

        private void increment(double x, double y) {
            // tmp is the cross term between the previous and current vertex; the sums weight it by
            // the coordinate sums, as the polygon centroid formula requires.
            double tmp = lastX * y - x * lastY;
            centroidX += (lastX + x) * tmp;
            centroidY += (lastY + y) * tmp;
            area += tmp;
            lastX = x;
            lastY = y;
        }

        /**
         * The area is half the summed cross terms and the centroid is each sum divided by 6 times
         * the area. The square (0,0),(4,0),(4,4),(0,4),(0,0) gives sums 192 and 192 and an area of
         * 16, so the centroid is 192/96 = (2,2).
         */
        private void compute() {
            area /= 2d;
            double sixArea = 6d * area;
            centroidX /= sixArea;
            centroidY /= sixArea;
            computed = true;
        }

        public void clear() {
            lastX = Double.NaN;
            firstX = Double.NaN;
            lastY = Double.NaN;
            firstY = Double.NaN;
            centroidX = 0;
            centroidY = 0;
            area = 0;
            computed = false;
        }

    }

    @Override
    public int hashCode() {
    	throw new RuntimeException("this needs work");
    }

    @Override
    public boolean equals(Object obj) {
    	throw new RuntimeException("this needs work");
    }

    @Override
    public boolean equals(Shape shp) {
        return equals((Object) shp);
    }

}
