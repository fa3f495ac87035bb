/*
 * Holds an open chain of 2-D vertices as a list of double arrays and answers geometric questions
 * about it: length, walking a distance along it, intersections with lines, rays, segments and
 * other polylines, nearest points and vertices, shortest connections, and offset (parallel or
 * askew) copies. Edges are built on demand from consecutive vertex pairs, through getEdge or the
 * segment iterators, and most queries loop over them. Most constructors and the add/remove methods
 * fill the vertices field and then call computeMBR. computeMBR drops adjacent duplicate vertices,
 * rebuilds the list, refreshes the bounding box fields and throws when fewer than two distinct
 * vertices remain. Equality and hashing both read the box fields and the vertex arrays, so those
 * must stay in step.
 */
package gov.priretec.gsd.fiqas.math.coord.cartesian;

import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.math.exception.OutOfRangeException;

// NOT thread safe
public class Polyline implements Shape, Iterable<LineSegment> {

	/**
	 * Ordered vertices, each an array whose first two entries are x and y; consecutive entries
	 * form the edges. The arrays held here are handed out directly by vertexIterator,
	 * reverseVertexIterator and nearestVertex, so writing into those arrays changes the polyline
	 * without refreshing the box.
	 */
	protected List<double[]> vertices         = null;
	/**
	 * Bounding box of the vertices, kept by computeMBR; the infinite start values let the first
	 * compared vertex set every bound. applyOffset shifts these in place instead of recomputing
	 * them.
	 */
	protected double         minX             = Double.POSITIVE_INFINITY;
	protected double         maxX             = Double.NEGATIVE_INFINITY;
	protected double         minY             = Double.POSITIVE_INFINITY;
	protected double         maxY             = Double.NEGATIVE_INFINITY;
	/**
	 * Tolerance handed to each LineSegment built by getEdge, and used by getEdgeIndexThatContains
	 * to match the first vertex.
	 */
	double                   epsilon          =                     1.e-9;


	/**
	 * Leaves an empty list and skips computeMBR, so a caller that fills it, as the static
	 * factories do, must call computeMBR itself afterwards.
	 */
	protected Polyline() {
		vertices = new ArrayList<double[]>();
	}


	// NOTE: For internal use ONLY, by classes derived from Polyline, and this uses the passed memory for
	//       vertex without first copying it.
	protected void addVertexUseMemory(final double[] vertex) {
		// Appends the array itself; the bounding box is not updated here, so callers follow up
		// with computeMBR.
		vertices.add(vertex);
	}


	/**
	 * A negative index counts back from the end before inserting: with 3 vertices, -1 becomes 2,
	 * so the new vertex lands just before the last one.
	 */
	protected void addVertexUseMemory(int index, final double[] vertex) {
		if ( index < 0 ) {
			index += vertices.size();
		}

		vertices.add(index, vertex);
	}


	/**
	 * Reads the values in x,y pairs; with an odd count the last value is dropped, e.g. 1,2,3,4,5
	 * gives (1,2),(3,4).
	 */
	public Polyline(final            int  ... xys) {
		final double[][] points = new double[xys.length / 2][2];
		for ( int i = 0, ii = 0; i < points.length; i++ ) {
			points[i][0] = xys[ii++];
			points[i][1] = xys[ii++];
		}
		useVertices(points);
		computeMBR();
	}


	/**
	 * Same pairing as the int form; the freshly built pair arrays are stored without a further
	 * copy.
	 */
	public Polyline(final         double  ... xys) {
		final double[][] points = new double[xys.length / 2][2];
		for ( int i = 0, ii = 0; i < points.length; i++ ) {
			points[i][0] = xys[ii++];
			points[i][1] = xys[ii++];
		}
		useVertices(points);
		computeMBR();
	}


	/**
	 * Each row is converted into a new double array whose length is taken from the first row.
	 */
	public Polyline(final            int[] ... polyline) {
		copyVertices(polyline);
		computeMBR();
	}


	/**
	 * Every row is copied, so later changes to the caller's arrays do not reach this polyline.
	 */
	public Polyline(final         double[] ... polyline) {
		copyVertices(polyline);
		computeMBR();
	}


	/**
	 * Copies each array in the list; the list object itself is not kept.
	 */
	public Polyline(final List<double[]>     polyline) {
		copyVertices(polyline);
		computeMBR();
	}


	public Polyline(final double[] v1, final double[] v2, final boolean usePassedArrayMemory) {
		this();

		// With usePassedArrayMemory the caller's arrays go straight into the list.
		if ( usePassedArrayMemory ) {
			addVertexUseMemory(v1);
			addVertexUseMemory(v2);
		} else {
			// Copies are added directly; the MBR can only be computed once both vertices are present.
			addVertexUseMemory(Arrays.copyOf(v1, v1.length));
			addVertexUseMemory(Arrays.copyOf(v2, v2.length));
		}
		computeMBR();
	}


	/**
	 * Either stores the caller's row arrays in a new list or copies each row; computeMBR runs in
	 * both cases.
	 */
	public Polyline(final double[][] polyline, final boolean usePassedArrayMemory) {
		if ( usePassedArrayMemory ) {
			useVertices(polyline);
		} else {
			copyVertices(polyline);
		}
		computeMBR();
	}


	/**
	 * useVertices copies only the list and keeps the caller's arrays; copyVertices copies the
	 * arrays too.
	 */
	public Polyline(final List<double[]> polyline, final boolean usePassedVerticesMemory) {
		if ( usePassedVerticesMemory ) {
			useVertices(polyline);
		} else {
			copyVertices(polyline);
		}
		computeMBR();
	}


	/**
	 * Three levels of sharing: the caller's list object itself, a new list over the caller's
	 * arrays, or full copies. The list flag wins when both flags are set.
	 */
	public Polyline(final List<double[]> polyline, final boolean usePassedListsMemory, final boolean usePassedVerticesMemory) {
		if ( usePassedListsMemory ) {
			vertices = polyline;
		} else if ( usePassedVerticesMemory ) {
			useVertices(polyline);
		} else {
			copyVertices(polyline);
		}
		// computeMBR swaps in its own rebuilt list, so after it runs the field no longer refers to
		// the caller's list object.
		computeMBR();
	}


	public Polyline(final List<double[]> polyline, final double[][] mbr, final boolean usePassedListsMemory, final boolean usePassedVerticesMemory) {
		if ( usePassedListsMemory ) {
			vertices = polyline;
		} else if ( usePassedVerticesMemory ) {
			useVertices(polyline);
		} else {
			copyVertices(polyline);
		}
		computeMBR();
	}


	/**
	 * Builds from the other polyline's vertex list through the copying List constructor, so the
	 * two do not share arrays.
	 */
	public Polyline(final Polyline polyline) {
		this(polyline.vertices);
	}


	/**
	 * strIdx is inclusive and endIdx exclusive, per List.subList, and the range must hold at least
	 * two distinct adjacent vertices or computeMBR throws. E.g. (p, 1, 4) takes vertices 1, 2 and
	 * 3.
	 */
	public Polyline(final Polyline polyline, final int strIdx, final int endIdx) {
		this(polyline.vertices.subList(strIdx, endIdx));
	}


	/**
	 * Stores the end point arrays returned by the segment without copying them.
	 */
	public Polyline(final LineSegment lineSeg) {
		this(lineSeg.getEndPoints(), true);
	}


	/**
	 * Requests a flattened path iterator, so curves arrive as line segments and only move, line
	 * and close segments can appear. The path must start with a move; each line adds its end
	 * point, and a close adds a copy of the start and must be the last segment, else
	 * UnsupportedOperationException.
	 */
	public Polyline(final java.awt.Shape shape) {
		this();

		final double[] coords = new double[6];
		final PathIterator pIt = shape.getPathIterator(null, 0);
		if ( pIt.currentSegment(coords) != PathIterator.SEG_MOVETO ) {
			throw new UnsupportedOperationException("Can NOT make Polyline from given java.awt.Shape");
		}

		final double[] first = Arrays.copyOf(coords, 2);
		addVertexUseMemory(first);
		// The loop starts on the same first move segment already read, which matches neither
		// branch and is only skipped; any later move segment is skipped the same way.
		while ( !pIt.isDone() ) {
			if (  pIt.currentSegment(coords) == PathIterator.SEG_LINETO ) {
				addVertexUseMemory(Arrays.copyOf(coords, 2));
			} else if ( pIt.currentSegment(coords) == PathIterator.SEG_CLOSE ) {
				// Closing repeats the first vertex; if the path already ended on that point,
				// computeMBR's adjacent-duplicate check handles the repeat.
				addVertexUseMemory(Arrays.copyOf(first, 2));
				// Advancing past the close and finding more segments means a second subpath, which
				// a single polyline cannot hold.
				pIt.next();
				if ( !pIt.isDone() ) {
					throw new UnsupportedOperationException("Can NOT make Polyline from given java.awt.Shape");
				}
			}
			pIt.next();
		}

		computeMBR();
	}


	/**
	 * Builds a fresh x,y array per point, then computes the box once after all points are added.
	 */
	public static Polyline newInstanceFromPoint(final List<Point> polyline) {
		final Polyline poly = new Polyline();
		for ( final Point endPnt : polyline ) {
			poly.addVertexUseMemory(new double[] {endPnt.getX(), endPnt.getY()});
		}
		poly.computeMBR();
		return poly;
	}


	/**
	 * java.awt.Point holds int coordinates, read here through getX and getY as doubles.
	 */
	public static Polyline newInstanceFromAwtPoint(final List<java.awt.Point> polyline) {
		final Polyline poly = new Polyline();
		for ( final java.awt.Point endPnt : polyline ) {
			poly.addVertexUseMemory(new double[] {endPnt.getX(), endPnt.getY()});
		}
		poly.computeMBR();
		return poly;
	}


	/**
	 * Delegates to the sub-range constructor, so endIdx is exclusive.
	 */
	public Polyline copyRange(final int strIdx, final int endIdx) {
		return new Polyline(this, strIdx, endIdx);
	}


	/**
	 * Swaps mirrored pairs from the middle outward, leaving an odd middle vertex in place. With 5
	 * vertices dbl is 2.5, so pairs (1,3) then (0,4) are swapped; with 4, pairs (1,2) then (0,3).
	 * Only the list order changes, so the bounding box stays valid.
	 */
	public void reverseVertices() {
		double dbl = (double)vertices.size() / 2.0;
		for ( int i = (int)Math.floor(dbl)-1, j = (int)Math.ceil(dbl); i >= 0; --i, ++j ) {
			final double[] tmp = vertices.get(i);
			vertices.set(i, vertices.get(j));
			vertices.set(j, tmp);
		}
	}


	// NOTE: redundant vertices are adjacent vertices that are the same point.
	//       That is, in the case of (x,y) coords, v1[0] == v2[0] && v1[1] == v2[1].
	public void trimRedundantVertices() {
		// Compares each vertex with its current predecessor by exact array equality. After a
		// removal idx is not advanced, so a run of three equal vertices collapses to one. The box
		// is not recomputed, and removing duplicates cannot change it.
		for ( int idx = 1; idx < vertices.size(); ) {
			if ( Arrays.equals(vertices.get(idx-1), vertices.get(idx)) ) {
				vertices.remove(idx);
				continue;
			}

			++idx;
		}
	}


	/**
	 * Removes the middle vertex of a triple when it lies on the segment between its neighbours, as
	 * tested by areCollinearAndBetween. Each removal goes through removeVertex, which recomputes
	 * the box, and i and n are stepped back so the loop bound keeps matching the vertex count.
	 * Fewer than three vertices leave nothing to test.
	 */
	public void trimCollinearVertices() {
		int n = getNumVertices();
		if ( n < 3 ) {
			return;
		}

		// getVertex returns copies, so the held points stay valid while the list changes.
		double[] pnt1 = getVertex(0);
		double[] pnt2 = getVertex(1);

		for ( int i = 2; i < n; ++i ) {
			final double[] pnt3 = getVertex(i);
			if ( areCollinearAndBetween(pnt1, pnt2, pnt3) ) {
				removeVertex(i-1);
				--i;
				--n;
			}

			pnt1 = pnt2;
			pnt2 = pnt3;
		}
	}


	/**
	 * The determinant is twice the signed area of the triangle, and only an exact zero counts as
	 * collinear. pnt2 is between the others when neither of its distances to them exceeds the full
	 * pnt1-pnt3 distance. E.g. (0,0),(1,0),(2,0): area 0 and ratios 1/2 and 1/2, so true; with
	 * (3,0) as the middle point the first ratio is 3/2, so false.
	 */
	private boolean areCollinearAndBetween(final double[] pnt1, final double[] pnt2, final double[] pnt3) {
		final double determ =   pnt1[0] * ( pnt2[1] - pnt3[1] )
				              + pnt2[0] * ( pnt3[1] - pnt1[1] )
				              + pnt3[0] * ( pnt1[1] - pnt2[1] );
		if ( determ == 0 ) {
			double dist1 = Distance.magnitude(pnt1, pnt3);
			double dist2 = Distance.magnitude(pnt1, pnt2);
			if ( dist2 / dist1 > 1 ) {
				return false;
			}
			dist2 = Distance.magnitude(pnt2, pnt3);
			if ( dist2 / dist1 > 1 ) {
				return false;
			}

			return true;
		}

		return false;
	}


	/**
	 * Stores a copy of the vertex at the end and recomputes the box, so the caller keeps ownership
	 * of its array.
	 */
	public void addVertex(final double[] vertex) {
		addVertexUseMemory(Arrays.copyOf(vertex, vertex.length));
		computeMBR();
	}


	/**
	 * Negative indices count back from the end, as in addVertexUseMemory.
	 */
	public void addVertex(final int index, final double[] vertex) {
		addVertexUseMemory(index, Arrays.copyOf(vertex, vertex.length));
		computeMBR();
	}


	/**
	 * The iterator's arrays are added as they are, without the copy the List overload makes; the
	 * box is computed once at the end.
	 */
	public void addAllVertices(final Iterator<double[]> vertices) {
		while ( vertices.hasNext() ) {
			addVertexUseMemory(vertices.next());
		}
		computeMBR();
	}


	public void addAllVertices(final List<double[]> vertices) {
		for ( final double[] vertex : vertices ) {
			addVertexUseMemory(Arrays.copyOf(vertex, vertex.length));
		}
		computeMBR();
	}


	/**
	 * Passes the other polyline's list to the List overload, so its vertices are copied into this
	 * one.
	 */
	public void addAllVertices(final Polyline polyline) {
		addAllVertices(polyline.vertices);
	}


	/**
	 * A negative index counts back from the end, -1 being the last vertex. The recompute throws
	 * when fewer than two distinct vertices would remain, and by then the vertex is already gone.
	 */
	public void removeVertex(final int index) {
		int idx = index;
		if ( idx < 0 ) {
			idx += vertices.size();
		}

		vertices.remove(idx);
		computeMBR();
	}


	public int getNumVertices() {
		return vertices.size();
	}


	/**
	 * One less than the vertex count because the chain is open; no closing edge is counted.
	 */
	public int getNumEdges() {
		return vertices.size() - 1;
	}


	@Deprecated
	public double getTotalEdgeLength() {
		return getLength();
	}


	@Deprecated
	public double getTotalEdgeLength(final int strEdgeIdx, final int endEdgeIdx) {
		return getLength(strEdgeIdx, endEdgeIdx);
	}


	@Override
	public double getLength() {
		return getLength(0, getNumEdges());
	}


	/**
	 * Sums the edges from strEdgeIdx up to but not including endEdgeIdx; an empty range gives 0.
	 */
	public double getLength(final int strEdgeIdx, final int endEdgeIdx) {
		double length = 0;
		for ( int i = strEdgeIdx; i < endEdgeIdx; ++i ) {
			final LineSegment lineSeg = getEdge(i);
			length += lineSeg.getLength();
		}
		return length;
	}


	/**
	 * Uses exact array equality. When the vertex is absent it returns minus the vertex count minus
	 * one, e.g. -5 for 4 vertices.
	 */
	public int getVertexIndex(final double[] vertex) {
		final int numVertices = vertices.size();

		for ( int i = 0; i < numVertices; ++i ) {
			if ( Arrays.equals(vertices.get(i), vertex) ) {
				return i;
			}
		}

		return (-vertices.size()) - 1;
	}


	public Point getVertexAsPoint(final int index) {
		return new Point(getVertex(index));
	}


	/**
	 * A negative index counts back from the end; a copy is returned so callers cannot change the
	 * stored vertex.
	 */
	public double[] getVertex(final int index) {
		final int idx = ( index < 0 ) ? index + vertices.size() : index;
		final double[] vertex = vertices.get(idx);
		return Arrays.copyOf(vertex, vertex.length);
	}


	public double[][] getVertices() {
		return getVertices(0, getNumVertices());
	}


	/**
	 * len is capped at the vertex count but not at the count left after startIdx, so startIdx plus
	 * len must not exceed the count. Each vertex is copied.
	 */
	public double[][] getVertices(final int startIdx, int len) {
		len = Math.min(len, vertices.size());

		final double[][] vertexArray = new double[len][];
		for ( int i = 0, idx = startIdx; i < len; ++i, ++idx ) {
			final double[] vertex = vertices.get(idx);
			vertexArray[i] = Arrays.copyOf(vertex, vertex.length);
		}

		return vertexArray;
	}


	public List<double[]> getVerticesAsList() {
		return getVerticesAsList(0, getNumVertices());
	}


	/**
	 * Copies each vertex through getVertex; the same range rule as getVertices applies.
	 */
	public List<double[]> getVerticesAsList(final int startIdx, int len) {
		len = Math.min(len, vertices.size());

		final List<double[]> vertexList = new ArrayList<double[]>(len);
		for ( int i = 0, idx = startIdx; i < len; ++i, ++idx ) {
			vertexList.add(getVertex(idx));
		}

		return vertexList;
	}

    /**
     * Returns {{minX,minY},{maxX,maxY}} in new arrays.
     */
    public double[][] getMbr() {
    	return new double[][] {{minX, minY}, {maxX, maxY}};
    }


    /**
     * Traces the box as five vertices, starting and ending at (minX,minY) and passing (minX,maxY),
     * (maxX,maxY) and (maxX,minY).
     */
    public Polyline getMbrAsPolyline() {
    	final double[][] data = new double[5][2];
    	data[0][0] = minX;
    	data[0][1] = minY;

    	data[1][0] = minX;
    	data[1][1] = maxY;

    	data[2][0] = maxX;
    	data[2][1] = maxY;

    	data[3][0] = maxX;
    	data[3][1] = minY;

    	data[4][0] = minX;
    	data[4][1] = minY;

    	return new Polyline(data);
    }


    /**
     * Subtracts the offsets, so positive values move the polyline toward smaller coordinates, and
     * the box is shifted by the same amounts rather than recomputed. E.g. offset (2,3) turns
     * vertex (5,5) into (3,2).
     */
    public void applyOffset(final int xOffset, final int yOffset) {
    	for ( final double[] vertex : vertices ) {
    		vertex[0] -= xOffset;
    		vertex[1] -= yOffset;
    	}

    	minX -= xOffset;
    	maxX -= xOffset;
    	minY -= yOffset;
    	maxY -= yOffset;
    }


    /**
     * percent must lie in [-1,1], and negative values walk back from the end. E.g. -0.25 on a
     * polyline of length 8 asks walkAlongDistance for -2.
     */
    public double[] walkAlongPercent(final double percent) {
    	if ( percent < -1 || percent > 1 ) {
    		throw new OutOfRangeException(percent, -1, 1);
    	}
    	return walkAlongDistance(getLength() * percent);
    }


    /**
     * Walks the edges in order, subtracting each edge's length until the remainder fits in one,
     * then lets that edge find the point. E.g. with edges of length 3 and 4 and distance 5, 5 > 3
     * leaves 2, which fits the second edge. A distance longer than the polyline returns null.
     */
    public double[] walkAlongDistance(double distance) {
    	if ( distance < 0 ) {
    		return walkAlongDistanceBackwards(-distance);
    	}

    	// A request for exactly the total length returns the last vertex directly, without going
    	// through the edge walk.
    	if ( distance == getLength() ) {
    		return getVertex(-1);
    	}

    	for ( int i = 0; i < getNumEdges(); ++i ) {
    		final LineSegment lineSeg = getEdge(i);
    		final double length = lineSeg.getLength();

    		if ( distance <= length ) {
    			return lineSeg.walkAlongDistance(distance);
    		}

    		distance -= length;
    	}

    	return null;
    }


    /**
     * Mirrors the forward walk, starting at the last edge. Each edge receives the remaining
     * distance negated, so how a negative value is placed is up to LineSegment.walkAlongDistance.
     */
    private double[] walkAlongDistanceBackwards(double distance) {
    	for ( int i = getNumEdges() - 1; i >= 0; --i ) {
    		final LineSegment lineSeg = getEdge(i);
    		final double length = lineSeg.getLength();

    		if ( distance <= length ) {
    			return lineSeg.walkAlongDistance(-distance);
    		}

    		distance -= length;
    	}

    	return null;
    }


    @Override
	public boolean equals(final Shape shape) {
		if ( shape instanceof Polyline ) {
			final Polyline other = (Polyline)shape;

			if ( Double.doubleToLongBits(maxX) != Double.doubleToLongBits(other.maxX) ) {
				return false;
			}

			if ( Double.doubleToLongBits(maxY) != Double.doubleToLongBits(other.maxY) ) {
				return false;
			}

			if ( Double.doubleToLongBits(minX) != Double.doubleToLongBits(other.minX) ) {
				return false;
			}

			if ( Double.doubleToLongBits(minY) != Double.doubleToLongBits(other.minY) ) {
				return false;
			}

			if ( vertices == null ) {
				if ( other.vertices != null ) {
					return false;
				}
			} else if ( !Arrays.deepEquals(vertices.toArray(), other.vertices.toArray()) ) {
				return false;
			}

			return true;
		}
		return false;
	}


    @Override
	public Shape[] intersections(final Shape shape) {
		if ( shape instanceof Polyline ) {
			return intersections((Polyline)shape);
		}

		if ( shape instanceof Line ) {
			return intersections((Line)shape);
		}

		if ( shape instanceof LineSegment ) {
			return intersections((LineSegment)shape);
		}

		if ( shape instanceof Ray ) {
			return intersections((Ray)shape);
		}

		throw new UnsupportedOperationException("This method not currently support passed shape base type");
	}


	/**
	 * Intersects this polyline with each edge of the other and merges the pieces in a set, so
	 * equal results collapse. It then drops points already at an end of an overlap segment, and
	 * chains overlap segments that meet end to start into polylines.
	 */
	public Shape[] intersections(final Polyline polyline) {
		Set<Shape> set = new HashSet<Shape>();

		for ( final LineSegment lineSeg : polyline ) {
			final Shape[] shapes = intersections(lineSeg);
			for ( final Shape shp : shapes ) {
				set.add(shp);
			}
		}

		set = stitchPointsOntoLineSegment(set);
		set = stitchLineSegmentsIntoPolyline(set);

		return set.toArray(new Shape[set.size()]);
	}


	/**
	 * Keeps a point only when it does not exactly match the first or second end of any collected
	 * segment; points lying inside a segment are not matched. Segments are removed and re-added
	 * unchanged, and shapes of other types stay in the set.
	 */
	private Set<Shape> stitchPointsOntoLineSegment(final Set<Shape> shapeSet) {
		final List<Point> pointList = new ArrayList<Point>();
		final List<LineSegment> lineSegList = new ArrayList<LineSegment>();

		for ( final Shape shp : shapeSet ) {
			if ( shp instanceof Point ) {
				pointList.add((Point)shp);
			} else if ( shp instanceof LineSegment ) {
				lineSegList.add((LineSegment)shp);
			}
		}

		shapeSet.removeAll(pointList);
		shapeSet.removeAll(lineSegList);

		for ( final Point pnt : pointList ) {
			boolean found = false;
			for ( final LineSegment lineSeg : lineSegList ) {
				if ( (pnt.x == lineSeg.getX1() && pnt.y == lineSeg.getY1())
				   || (pnt.x == lineSeg.getX2() && pnt.y == lineSeg.getY2()) ) {
					found = true;
					break;
				}
			}
			if ( !found ) {
				shapeSet.add(pnt);
			}
		}

		shapeSet.addAll(lineSegList);
		return shapeSet;
	}


	/**
	 * Joins segments into chains wherever one ends exactly where another begins. links maps a
	 * segment index to its successor's index; when several successors match, the last one tried
	 * wins.
	 */
	private Set<Shape> stitchLineSegmentsIntoPolyline(final Set<Shape> shapeSet) {
		final List<LineSegment> lineSegList = new ArrayList<LineSegment>();
		for ( final Shape shp : shapeSet ) {
			if ( shp instanceof LineSegment ) {
				lineSegList.add((LineSegment)shp);
			}
		}
		shapeSet.removeAll(lineSegList);

		final int numLineSegs = lineSegList.size();
		final HashMap<Integer, Integer> links = new HashMap<Integer, Integer>();
		for ( int i = 0; i < numLineSegs; ++i ) {
			final LineSegment ls1 = lineSegList.get(i);

			for ( int j = 0; j < numLineSegs; ++j ) {
				if ( i == j ) {
					continue;
				}

				final LineSegment ls2 = lineSegList.get(j);
				if ( ls1.getX2() == ls2.getX1() && ls1.getY2() == ls2.getY1() ) {
				    links.put(i, j);
				}
			}
		}

		final List<double[]> verts = new ArrayList<double[]>();
		final List<Integer> idxsToRemove = new ArrayList<Integer>();
		final List<Polyline> polylineList = new ArrayList<Polyline>();

		// The first pass starts a chain at each linked segment that is no one's successor. It
		// follows links until they end or reach a segment already used, recording the start of
		// each segment plus the end of the last.
		for ( Integer key : links.keySet() ) {
			if ( !links.containsValue(key) ) {
				idxsToRemove.add(key);

				LineSegment lineSeg = lineSegList.get(key);
				verts.add(lineSeg.getFirst());

				while ( (key = links.get(key)) != null ) {
					if ( !idxsToRemove.contains(key) ) {
						idxsToRemove.add(key);

						lineSeg = lineSegList.get(key);
						verts.add(lineSeg.getFirst());
					} else {
						break;
					}
				}
				verts.add(lineSeg.getSecond());

				// Passing true makes the new Polyline build its own list from verts, so clearing
				// verts below does not affect it.
				polylineList.add(new Polyline(verts, true));

				verts.clear();
			}
		}

		// The second pass picks up chains in which every linked segment is also a successor, that
		// is closed loops. The used-index check stops the walk when the loop comes back to its
		// start.
		for ( Integer key : links.keySet() ) {
			if ( !idxsToRemove.contains(key) ) {
				idxsToRemove.add(key);

				LineSegment lineSeg = lineSegList.get(key);
				verts.add(lineSeg.getFirst());

				while ( (key = links.get(key)) != null ) {
					if ( !idxsToRemove.contains(key) ) {
						idxsToRemove.add(key);

						lineSeg = lineSegList.get(key);
						verts.add(lineSeg.getFirst());
					} else {
						break;
					}
				}
				verts.add(lineSeg.getSecond());

				polylineList.add(new Polyline(verts, true));

				verts.clear();
			}
		}

		// Segments that became part of a chain are removed; lone segments with no link in either
		// direction are put back unchanged.
		final List<LineSegment> removeLineSegList = new ArrayList<LineSegment>();
		for ( final Integer key : idxsToRemove ) {
			removeLineSegList.add(lineSegList.get(key));
		}
		lineSegList.removeAll(removeLineSegList);

		shapeSet.addAll(lineSegList);
		shapeSet.addAll(polylineList);

		return shapeSet;
	}


	/**
	 * Collects each edge's intersection with the line. Edges returning null add nothing, and the
	 * set merges results that compare equal.
	 */
	public Shape[] intersections(final Line line) {
		final Set<Shape> set = new HashSet<Shape>(getNumVertices());
		for ( final LineSegment part : this ) {
			final Shape shape = part.intersection(line);
			if ( shape != null ) {
				set.add(shape);
			}
		}

		return set.toArray(new Shape[set.size()]);
	}


	/**
	 * Splits each edge's result into points and overlap segments, and any other non-null type
	 * throws RuntimeException. A point is kept only if no overlap segment contains it, so a vertex
	 * at the end of an overlap is not reported twice.
	 */
	public Shape[] intersections(final LineSegment lineSeg) {
		final Set<Point> pointSet = new HashSet<Point>();
		final Set<LineSegment> lineSegSet = new HashSet<LineSegment>();

		for ( final LineSegment part : this ) {
			final Shape shape = part.intersection(lineSeg);
			if ( shape != null ) {
				if ( shape instanceof Point ) {
					pointSet.add((Point)shape);
				} else if ( shape instanceof LineSegment ) {
					lineSegSet.add((LineSegment)shape);
				} else {
					throw new RuntimeException("Unexpected Shape type found as intersection");
				}
			}
		}

		final Set<Shape> set = new HashSet<Shape>();

		if ( lineSegSet.size() >= 0 ) {
			for ( final Point pnt : pointSet ) {
				boolean unique = true;
				for ( final LineSegment ls : lineSegSet ) {
					if ( ls.contains(pnt) ) {
						unique = false;
						break;
					}
				}
				if ( unique ) {
					set.add(pnt);
				}
			}

			set.addAll(lineSegSet);
		} else {
			set.addAll(pointSet);
		}

		return set.toArray(new Shape[set.size()]);
	}


	public Shape[] intersections(final Ray ray) {
		final Set<Shape> set = new HashSet<Shape>(getNumVertices());
		for ( final LineSegment part : this ) {
			final Shape shape = part.intersection(ray);
			if ( shape != null ) {
				set.add(shape);
			}
		}

		return set.toArray(new Shape[set.size()]);
	}


	/**
	 * Minimum over the edges' own minimum distances; positive infinity if there are no edges.
	 */
	@Override
	public double minDistanceFrom(final double ... pnt) {
		double min = Double.POSITIVE_INFINITY;
		for ( final LineSegment lineSeg : this ) {
			final double dist = lineSeg.minDistanceFrom(pnt);
			if ( min > dist ) {
				min = dist;
			}
		}
		return min;
	}


	@Override
	public double maxDistanceFrom(final double ... pnt) {
		double max = Double.NEGATIVE_INFINITY;
		for ( final LineSegment lineSeg : this ) {
			final double dist = lineSeg.maxDistanceFrom(pnt);
			if ( max < dist ) {
				max = dist;
			}
		}
		return max;
	}


	/**
	 * Builds the edge from copies of vertices index and index+1. Indices at or past the edge count
	 * give null. Negative indices wrap through getVertex, so -1 yields the segment from the last
	 * vertex back to the first.
	 */
	public LineSegment getEdge(final int index) {
		if ( index >= getNumEdges() ) {
			return null;
		}

		final int next = index + 1;
		return new LineSegment(getVertex(index), getVertex(next), epsilon);
	}


	public int getEdgeIndexThatContains(final Point point) {
		return getEdgeIndexThatContains(point.asArray());
	}


	/**
	 * A point within epsilon of the first vertex maps to edge 0. Otherwise the edges are scanned
	 * from the last down, so a vertex shared by edges i and i+1 reports i+1. Integer.MIN_VALUE
	 * means no edge contains the point.
	 */
	public int getEdgeIndexThatContains(final double ... point) {
		final double[] first = getVertex(0);
		if ( Distance.magnitude(first, point) < epsilon ) {
			return 0;
		}

		for ( int idx = getNumEdges() - 1; idx >= 0; --idx ) {
			if ( getEdge(idx).contains(point) ) {
				return idx;
			}
		}

		return Integer.MIN_VALUE;
	}


	/**
	 * Gathers the segment's intersection points with every edge, each tagged with its edge index;
	 * an overlap records both of its ends. No points gives an empty array and one point gives that
	 * edge's index. Otherwise the two points farthest apart decide the pair returned.
	 */
	public int[] getEdgeIndexThatItersect(final LineSegment lineSeg) {
		class PointIndex {
			Point pnt;
			int   idx;

			PointIndex(final Point pnt, final int idx) {
				this.pnt  = pnt;
				this.idx  = idx;
			}
		}

		final List<PointIndex> list = new ArrayList<PointIndex>(getNumVertices());
		int idx = 0;
		for ( final Iterator<LineSegment> it = iterator(); it.hasNext(); ++idx ) {
			final LineSegment part = it.next();
			final Shape shape = lineSeg.intersection(part);
			if ( shape instanceof LineSegment ) {
				list.add(new PointIndex(new Point(((LineSegment)shape).getFirst()), idx));
				list.add(new PointIndex(new Point(((LineSegment)shape).getSecond()), idx));
			} else if ( shape != null ) {
				list.add(new PointIndex((Point)shape, idx));
			}
		}

		if ( list.isEmpty() ) {
			return new int[0];
		} else if ( list.size() == 1 ) {
			return new int[] {list.get(0).idx};
		} else {
			PointIndex pi1 = null;
			PointIndex pi2 = null;
			double     dist;
			double     max = 0;

			// Entries are compared by identity, and a pair replaces the best only when strictly
			// farther, so the earlier entry in list order comes first. E.g. crossings on edges 0
			// and 2 give {0, 2}.
			for ( final PointIndex pi1Tmp : list ) {
				for ( final PointIndex pi2Tmp : list ) {
					if ( !pi1Tmp.equals(pi2Tmp) ) {
						dist = Distance.magnitude(pi1Tmp.pnt.asArray(), pi2Tmp.pnt.asArray());
						if ( max < dist ) {
							pi1 = pi1Tmp;
							pi2 = pi2Tmp;
							max = dist;
						}
					}
				}
			}
			return new int[] {pi1.idx, pi2.idx};
		}
	}


	/**
	 * Iterates over the stored arrays themselves, not copies; remove is unsupported.
	 */
	public Iterator<double[]> vertexIterator() {
		return new VertexIterator();
	}


	/**
	 * Walks the stored arrays from the last index down.
	 */
	public Iterator<double[]> reverseVertexIterator() {
		return new VertexReverseIterator();
	}


	/**
	 * Yields one segment per edge, first to last.
	 */
	@Override
	public Iterator<LineSegment> iterator() {
		return new PolylineIterator();
	}


	public Iterator<LineSegment> iteratorReverse() {
		return new PolylineIteratorReverse();
	}


    /**
     * Passes a result holding only a point buffer, so nearestPointAndDist writes the closest point
     * there and skips the distance.
     */
    public double[] nearestPoint(final double ... point) {
    	return nearestPointAndDist(point, new double[1][point.length])[0];
    }


    /**
     * The point slot stays null, so a fresh buffer is used internally, and the distance is written
     * into result[1][0].
     */
    public double nearestPointDistance(final double ... point) {
    	final double[][] result = new double[2][];
    	result[1] = new double[1];
    	return nearestPointAndDist(point, result)[1][0];
    }


    /**
     * Projects the point onto every edge and keeps the closest projection, in result[0] if
     * supplied or else in a new buffer. A null result returns a new {point, {distance}} pair;
     * otherwise result is filled and returned, with the distance only if it has a second row.
     * Reusing one result across calls overwrites the earlier point, so callers that keep it must
     * copy it.
     */
    private double[][] nearestPointAndDist(final double[] point, final double[][] result) {
		double[] v1 = vertices.get(0);
		if ( v1 == null ) {
			return null;
		}

		double[] v2;
		final int len = v1.length;
		double dist;
		double minDist = Double.POSITIVE_INFINITY;
		double[] pnt = new double[len];
		final double[] clstPnt;
		if ( result != null && result[0] != null ) {
			clstPnt = result[0];
		} else {
			clstPnt = new double[len];
		}

		int numVertices = vertices.size();
		for ( int i = 1; i < numVertices; ++i ) {
			v2 = vertices.get(i);

			pnt = Distance.closestPointLineSegment(point, v1, v2, pnt);
			dist = Distance.magnitude(point, pnt);
			// The strict comparison keeps the earlier edge on ties.
			if ( minDist > dist ) {
				minDist = dist;

				System.arraycopy(pnt, 0, clstPnt, 0, len);
			}
			v1 = v2;
		}

		if ( result == null ) {
			return new double[][] {clstPnt, {minDist}};
		}
		
		if ( result.length > 1 ) {
			result[1][0] = minDist;
		}
		return result;
    }


    /**
     * Returns the fractional position from nearestPointVertexIndexAndDist, typed as a double.
     */
    public double nearestPointVertexIndex(final double ... point) {
    	final double[] rtnVal = nearestPointVertexIndexAndDist(point);
    	return rtnVal[0];
    }


    /**
     * Finds the closest point on the polyline as an edge start index plus the fraction of that
     * edge's length covered, paired with the distance. E.g. vertices (0,0),(10,0),(10,10) and
     * point (4,3): edge 0 gives (4,0) at distance 3 and edge 1 gives (10,3) at 6, so the result is
     * {0.4, 3}. A tie at a shared vertex keeps the earlier edge, giving its index plus 1.0.
     */
    public double[] nearestPointVertexIndexAndDist(final double ... point) {
		double[] v1 = vertices.get(0);

		double[] v2;
		final int len = v1.length;
		double dist;
		int    clstVertexIdx = -1;
		double minDist       = Double.POSITIVE_INFINITY;
		double[] tmp;
		double[] clstPnt = new double[len];
		double[] pnt = new double[len];

		int numVertices = vertices.size();
		for ( int i = 1; i < numVertices; ++i ) {
			v2 = vertices.get(i);

			pnt = Distance.closestPointLineSegment(point, v1, v2, pnt);
			dist = Distance.magnitude(point, pnt);
			if ( minDist > dist ) {
				clstVertexIdx = i - 1;
				minDist       = dist;

				// Swaps the two buffers so the array holding the best point is never the one
				// passed as output to the next closestPointLineSegment call.
				tmp     = clstPnt;
				clstPnt = pnt;
				pnt     = tmp;
			}
			v1 = v2;
		}

	    final double[] origin = vertices.get(clstVertexIdx);
	    final double originClstDist = Distance.magnitude(origin, clstPnt);
	    final double originVertDist = Distance.magnitude(origin, vertices.get(clstVertexIdx+1));

		return new double[] {clstVertexIdx + (originClstDist/originVertDist), minDist};
    }


    /**
     * Returns the stored vertex array itself, or null when no vertex was closer than infinity.
     */
    public double[] nearestVertex(final double ... point) {
    	final double[] rtnVal = nearestVertexIndexAndDistance(point, null);

    	final int idx = (int)rtnVal[0];
    	if ( idx < 0 ) {
    		return null;
    	}

    	return vertices.get(idx);
    }


    public double nearestVertexDist(final double ... point) {
    	return nearestVertexIndexAndDistance(point, null)[1];
    }


    /**
     * Scans from the last vertex down with a strict comparison, so on ties the highest index wins.
     * Index -1 and infinity come back when no distance is below infinity. The given result array
     * is filled, or a new one is made.
     */
    private double[] nearestVertexIndexAndDistance(final double[] point, final double[] result) {
    	double distance;
    	double minDist = Double.POSITIVE_INFINITY;
    	int clstIdx = -1;
		for ( int idx = vertices.size() - 1; idx >= 0; --idx ) {
			final double[] vertex = vertices.get(idx);
			if ( (distance = Distance.magnitude(vertex, point)) < minDist ) {
				clstIdx = idx;
				minDist = distance;
			}
		}

		if ( result == null ) {
			return new double[] {clstIdx, minDist};
		} else {
			result[0] = clstIdx;
			result[1] = minDist;

			return result;
		}
    }


    public double[] nearestPoint(final Point2D point) {
    	return nearestPoint(point.getX(), point.getY());
    }


	/**
	 * Builds a segment from the input point nearest this polyline to its closest point on the
	 * polyline.
	 */
	public LineSegment shortestConnectionSetOfPoint(final double[][] points) {
		return new LineSegment(shortestConnectionSetOfPointsAsVertices(points), true);
	}


	public LineSegment shortestConnectionSetOfPoints(final List<double[]> points) {
		return new LineSegment(shortestConnectionSetOfPointsAsVertices(points), true);
	}


    /**
     * For each given point, finds its closest point on this polyline and keeps the pair with the
     * smallest gap, as {copy of the given point, point on polyline}. The result buffer is reused
     * between calls, so the winning point is copied at once, before the next call overwrites it.
     * An empty array fails at points[0].
     */
    public double[][] shortestConnectionSetOfPointsAsVertices(final double[][] points) {
		final int len = points[0].length;
		double minDist = Double.POSITIVE_INFINITY;
		double[] endPnt1 = null;
		double[] endPnt2 = null;
		double[][] pntAndDist = null;
		for ( final double[] point : points ) {
			pntAndDist = nearestPointAndDist(point, pntAndDist);

			if ( minDist > pntAndDist[1][0] ) {
				minDist = pntAndDist[1][0];

				endPnt1 = point;
				endPnt2 = Arrays.copyOf(pntAndDist[0], len);
			}
		}

		return new double[][] {Arrays.copyOf(endPnt1, endPnt1.length), endPnt2};
	}


    /**
     * Same search as the array form, but null or empty input returns null.
     */
    public double[][] shortestConnectionSetOfPointsAsVertices(final List<double[]> points) {
		if ( points == null || points.size() == 0 ) {
			return null;
		}

		final int len = points.get(0).length;
		double minDist = Double.POSITIVE_INFINITY;
		double[] endPnt1 = null;
		double[] endPnt2 = null;
		double[][] pntAndDist = null;
		for ( final double[] point : points ) {
			pntAndDist = nearestPointAndDist(point, pntAndDist);

			if ( minDist > pntAndDist[1][0] ) {
				minDist = pntAndDist[1][0];

				endPnt1 = point;
				endPnt2 = Arrays.copyOf(pntAndDist[0], len);
			}
		}

		return new double[][] {Arrays.copyOf(endPnt1, endPnt1.length), endPnt2};
	}


	/**
	 * Wraps the given vertices in a copied Polyline first, so they must meet computeMBR's
	 * two-vertex rule.
	 */
	public LineSegment shortestConnectionPolyline(final double[][] polyline) {
		return new LineSegment(shortestConnectionAsVertices(new Polyline(polyline)), true);
	}


	public double[][] shortestConnectionPolylineAsVertices(final double[][] polyline) {
		return shortestConnectionAsVertices(new Polyline(polyline));
	}


	public LineSegment shortestConnectionPolyline(final List<double[]> polyline) {
		return new LineSegment(shortestConnectionAsVertices(new Polyline(polyline)), true);
	}


	public double[][] shortestConnectionPolylineAsVertices(final List<double[]> polyline) {
		return shortestConnectionAsVertices(new Polyline(polyline));
	}


    public LineSegment shortestConnection(final Polyline polyline) {
    	return new LineSegment(shortestConnectionAsVertices(polyline), true);
    }


    /**
     * Length of the connecting pair found by shortestConnectionAsVertices.
     */
    public double shortestConnectionDistance(final Polyline polyline) {
    	return Distance.magnitude(shortestConnectionAsVertices(polyline));
    }


    /**
     * Brute force over every vertex pair, O(n*m). Only vertices are compared, so points inside
     * edges are ignored. Returns copies of the two closest vertices.
     */
    public LineSegment shortestConnectionBetweenVertices(final Polyline polyline) {
		double dist;
		double minDist = Double.POSITIVE_INFINITY;
		double[] pnt1 = null;
		double[] pnt2 = null;
		for ( final double[] v1 : vertices ) {
			for ( final double[] v2 : polyline.vertices ) {
				dist = Distance.magnitude(v1, v2);

				if ( minDist > dist ) {
					minDist = dist;
					pnt1 = v1;
					pnt2 = v2;
				}
			}
		}

		return new LineSegment(Arrays.copyOf(pnt1, pnt1.length), Arrays.copyOf(pnt2, pnt2.length));
    }


    /**
     * Same pair search as shortestConnectionBetweenVertices, returning only the distance.
     */
    public double shortestConnectionBetweenVerticesDistance(final Polyline polyline) {
		double dist;
		double minDist = Double.POSITIVE_INFINITY;
		for ( final double[] v1 : vertices ) {
			for ( final double[] v2 : polyline.vertices ) {
				dist = Distance.magnitude(v1, v2);

				if ( minDist > dist ) {
					minDist = dist;
				}
			}
		}

		return minDist;
    }


    /**
     * Two segments that do not cross are nearest at an end point of one of them, so projecting
     * each polyline's vertices onto the other covers those cases. endPnts1 is {vertex of the
     * other, point on this} and endPnts2 is {vertex of this, point on the other}; ties keep
     * endPnts1.
     */
    public double[][] shortestConnectionAsVertices(final Polyline polyline) {
		final double[][] endPnts1 = shortestConnectionSetOfPointsAsVertices(polyline.vertices);
		final double[][] endPnts2 = polyline.shortestConnectionSetOfPointsAsVertices(vertices);
		if ( Distance.magnitude(endPnts1[0], endPnts1[1]) <= Distance.magnitude(endPnts2[0], endPnts2[1]) ) {
			return endPnts1;
		} else {
			return endPnts2;
		}
    }


    // WARNING: Polyline can NOT have self intersections for this method to work.
    public Polyline getParallelPolyline(final double distance) {
		// Offsets each edge by distance and joins consecutive offset edges where their infinite
		// lines meet; consecutive edges whose lines coincide add no corner. The ends are the start
		// of the first and the end of the last offset edge. A single edge returns its offset
		// segment alone.
		final int numEdges = getNumEdges();
		if ( numEdges == 0 ) {
			return null;
		}

		LineSegment lineSeg2 = null;
		LineSegment lineSeg1 = getEdge(0).getParallelLineSegment(distance);
		if ( numEdges == 1 ) {
			return new Polyline(lineSeg1);
		}

		final List<double[]> list = new ArrayList<double[]>(numEdges + 1);
		list.add(lineSeg1.getFirst());
		for ( int i = 1; i < numEdges; ++i ) {
			lineSeg2 = getEdge(i).getParallelLineSegment(distance);

			final Shape shape = new Line(lineSeg1).intersection(new Line(lineSeg2));

			if ( shape instanceof Point ) {
				list.add(((Point)shape).asArray());
			} else if ( !(shape instanceof Line) ) {
				// Any other intersection result, such as none for distinct parallel lines, aborts
				// with the polyline and the shape in the message.
				throw new RuntimeException("Line segments do not intersect at a point, FIX:\n"
						+ this + "\n" + shape);
			}

			lineSeg1 = lineSeg2;
		}
		list.add(lineSeg2.getSecond());

		return new Polyline(list, true);
	}


    // WARNING: Polyline can NOT have self intersections for this method to work.
    public Polyline[] getBothParallelPolylines(final double distance) {
		// Builds both side offsets at once. It first finds the earliest edge for which
		// getBothParallelLineSegments is non-null, then joins each later edge's offsets to the
		// previous ones.
		final int numEdges = getNumEdges();
		if ( numEdges == 0 ) {
			throw new RuntimeException("Non-polyline, FIX:\n" + this);
		}

		LineSegment[] lineSegs2 = null;
		LineSegment[] lineSegs1 = null;

		int idx;
		for ( idx = 0; idx < numEdges; ++idx ) {
			lineSegs1 = getEdge(idx).getBothParallelLineSegments(distance);

			if ( lineSegs1 != null ) {
				break;
			}
		}

		// Degenerate polyline.
		if ( ++idx >= numEdges ) {
			// idx ends at the usable edge, or at numEdges if none was found, and the increment
			// moves past it. With no later edge the usable edge's two offsets come back as
			// polylines, or null if there was none. E.g. with 3 edges and edge 2 the first usable
			// one, idx becomes 3.
			if ( lineSegs1 == null ) {
				return null;
			} else {
				return new Polyline[] {new Polyline(lineSegs1[0].getEndPoints()),
						               new Polyline(lineSegs1[1].getEndPoints())};
			}
		}

		final List<double[]> list1 = new ArrayList<double[]>(numEdges + 1);
		final List<double[]> list2 = new ArrayList<double[]>(numEdges + 1);
		list1.add(lineSegs1[0].getFirst());
		list2.add(lineSegs1[1].getFirst());

		for ( ; idx < numEdges; ++idx ) {
			final LineSegment lineSeg = getEdge(idx);
			// Edges whose length is zero or not positive, which includes NaN, are skipped and keep
			// the previous offsets as the join partner.
			if ( lineSeg.getLength() == 0 || !( lineSeg.getLength() > 0 ) ) {
				continue;
			}

			lineSegs2 = lineSeg.getBothParallelLineSegments(distance);

			// The finite offset segments are tried first. If they do not cross, their infinite
			// lines are intersected, and coinciding lines add no corner.
			Point pnt = lineSegs1[0].crosses(lineSegs2[0]);
			if ( pnt != null ) {
				list1.add(pnt.asArray());
			} else {
				final Shape shape = new Line(lineSegs1[0]).intersection(new Line(lineSegs2[0]));
				if ( shape instanceof Point ) {
					list1.add(((Point)shape).asArray());
				} else if ( !(shape instanceof Line) ) {
					throw new RuntimeException(idx + ": Line segments do not intersect at a point, FIX:\n"
							+ getEdge(idx-1) + "\n" + lineSeg + "\n" + shape);
				}
			}

			// The second side repeats the same join on the other offsets.
			pnt = lineSegs1[1].crosses(lineSegs2[1]);
			if ( pnt != null ) {
				list2.add(pnt.asArray());
			} else {
				final Shape shape = new Line(lineSegs1[1]).intersection(new Line(lineSegs2[1]));
				if ( shape instanceof Point ) {
					list2.add(((Point)shape).asArray());
				} else if ( !(shape instanceof Line) ) {
					throw new RuntimeException(idx + ": Line segments do not intersect at a point, FIX:\n"
							+ lineSegs1[1] + "\n" + lineSegs2[1] + "\n" + shape);
				}
			}

			lineSegs1 = lineSegs2;
		}
		list1.add(lineSegs2[0].getSecond());
		list2.add(lineSegs2[1].getSecond());

		if ( list1.size() == 0 || list2.size() == 0 ) {
			throw new RuntimeException("A list is empty, FIX\n" + this);
		} else {
			return new Polyline[] {new Polyline(list1, true), new Polyline(list2, true)};
		}
	}


    // WARNING: Polyline can NOT have self intersections for this method to work.
    // NOTE: Polyline should also NOT extend beyond 90 degree.
    public Polyline[] getBothAskewPolylines(final double[] distances) {
		// Offsets each side by a distance chosen per vertex: distances[i] is used for both edges
		// meeting at vertex i, and the ends use distances[0] and distances[numEdges], so the array
		// needs numEdges+1 entries. E.g. two edges with {1,2,3} start 1 away, put the corner 2
		// away and end 3 away. Zero-length edges throw.
		final int numEdges = getNumEdges();
		if ( numEdges == 0 ) {
			throw new RuntimeException("Non-polyline, FIX:\n" + this);
		} else if ( getEdge(0).getLength() == 0 ) {
			throw new RuntimeException("First edge has no length, FIX:\n" + this);
		} else if ( numEdges == 1 ) {
			// A single edge delegates to getBothAskewLineSegments with the start and end
			// distances.
			final LineSegment[] lineSegs1 = getEdge(0).getBothAskewLineSegments(distances[0], distances[1]);
			return new Polyline[] {new Polyline(lineSegs1[0].getEndPoints()),
		                           new Polyline(lineSegs1[1].getEndPoints())};
		}

		final List<double[]> list1 = new ArrayList<double[]>(numEdges + 1);
		final List<double[]> list2 = new ArrayList<double[]>(numEdges + 1);

		LineSegment[] lineSegs2 = null;
		LineSegment[] lineSegs1 = null;

		lineSegs1 = getEdge(0).getBothParallelLineSegments(distances[0]);
		list1.add(lineSegs1[0].getFirst());
		list2.add(lineSegs1[1].getFirst());


		for ( int i = 1; i < numEdges; ++i ) {
			final LineSegment lineSeg1 = getEdge(i-1);
			final LineSegment lineSeg2 = getEdge(i);
			if ( lineSeg1.getLength() == 0 ) {
				throw new RuntimeException("Edge(" + (i-1) + ") has no length, FIX:\n" + this);
			} else if ( lineSeg2.getLength() == 0 ) {
				throw new RuntimeException("Edge(" + i + ") has no length, FIX:\n" + this);
			} else if ( !( lineSeg2.getLength() > 0 ) ) {
				continue;
			}

			// Both edges meeting at vertex i are offset by the same distance, so their
			// intersection lies that distance from each.
			lineSegs1 = lineSeg1.getBothParallelLineSegments(distances[i]);

			lineSegs2 = lineSeg2.getBothParallelLineSegments(distances[i]);

			Point pnt = lineSegs1[0].crosses(lineSegs2[0]);
			if ( pnt != null ) {
				list1.add(pnt.asArray());
			} else {
				final Shape shape = new Line(lineSegs1[0]).intersection(new Line(lineSegs2[0]));
				if ( shape instanceof Point ) {
					list1.add(((Point)shape).asArray());
				} else if ( !(shape instanceof Line) ) {
					throw new RuntimeException(i + ": Line segments do not intersect at a point, FIX:\n"
							+ getEdge(i-1) + "\n" + lineSeg2 + "\n" + shape);
				}
			}

			pnt = lineSegs1[1].crosses(lineSegs2[1]);
			if ( pnt != null ) {
				list2.add(pnt.asArray());
			} else {
				final Shape shape = new Line(lineSegs1[1]).intersection(new Line(lineSegs2[1]));
				if ( shape instanceof Point ) {
					list2.add(((Point)shape).asArray());
				} else if ( !(shape instanceof Line) ) {
					throw new RuntimeException(i + ": Line segments do not intersect at a point, FIX:\n"
							+ lineSegs1[1] + "\n" + lineSegs2[1] + "\n" + shape);
				}
			}

			lineSegs1 = lineSeg2.getBothParallelLineSegments(distances[i+1]);
		}
		// The closing ends come from the last edge offset by the last distance.
		lineSegs2 = getEdge(numEdges-1).getBothParallelLineSegments(distances[numEdges]);
		list1.add(lineSegs2[0].getSecond());
		list2.add(lineSegs2[1].getSecond());

		if ( list1.size() == 0 || list2.size() == 0 ) {
			throw new RuntimeException("A list is empty, FIX\n" + this);
		} else {
			return new Polyline[] {new Polyline(list1, true), new Polyline(list2, true)};
		}
	}


	/**
	 * Builds an open Path2D in vertex order with no closing segment; an empty polyline gives null.
	 */
	@Override
	public java.awt.Shape toAwtShape() {
		final int numVertices = getNumVertices();
		if ( numVertices == 0 ) {
			return null;
		}

		final Path2D path = new Path2D.Double();
		double[] vertex = vertices.get(0);
		path.moveTo(vertex[0], vertex[1]);
		for ( int i = 1; i < numVertices; ++i ) {
			vertex = vertices.get(i);
			path.lineTo(vertex[0], vertex[1]);
		}

		return path;
	}


    @Override
    public String toString() {
    	return toString(false);
    }


    /**
     * With more than four vertices the short form shows only the first, second and last vertices,
     * at two decimals. The verbose form, or a polyline of four or fewer vertices, lists every
     * vertex at five decimals.
     */
    public String toString(final boolean verbose) {
    	String string = null;

    	final int numVertices = getNumVertices();
    	if ( verbose || numVertices <= 4 ) {
        	double[] v = getVertex(0);
    		string = String.format("Polyline w/ %d vertices: (%.5f,%.5f)",
					               numVertices,
					               v[0], v[1]);
    		for ( int i = 1; i < numVertices; ++i ) {
    			v = getVertex(i);
    			string += String.format(",(%.5f,%.5f)", v[0], v[1]);
    		}
    	} else {
    		final double[] v1 = getVertex(0);
    		final double[] v2 = getVertex(1);
    		final double[] vN = getVertex(-1);
    		string = String.format("Polyline w/ %d vertices: (%.2f,%.2f),(%.2f,%.2f)...(%.2f,%.2f)",
    				               numVertices,
    				               v1[0], v1[1], v2[0], v2[1], vN[0], vN[1]);
    	}

		return string;
    }


	/**
	 * Puts the caller's row arrays into a new list without copying them.
	 */
	private void useVertices(final double[][] polyline) {
		vertices = new ArrayList<double[]>(polyline.length);
		for ( final double[] endPnt : polyline ) {
			vertices.add(endPnt);
		}
	}


	/**
	 * Converts ints to doubles, sizing every row by the first row's length, so each row must be at
	 * least that long.
	 */
	private void copyVertices(final int[][] polyline) {
		vertices = new ArrayList<double[]>(polyline.length);
		final int dLen = polyline[0].length;
		for ( final int[] pnt : polyline ) {
			final double[] dPnt = new double[dLen];
			for ( int i = 0; i < dLen; ++i ) {
				dPnt[i] = pnt[i];
			}
			vertices.add(dPnt);
		}
	}


	private void copyVertices(final double[][] polyline) {
		vertices = new ArrayList<double[]>(polyline.length);
		for ( final double[] pnt : polyline ) {
			vertices.add(Arrays.copyOf(pnt, pnt.length));
		}
	}


	/**
	 * ArrayList's copy constructor copies the list but shares the element arrays, so later list
	 * edits on either side stay separate.
	 */
	private void useVertices(final List<double[]> polyline) {
		vertices = new ArrayList<double[]>(polyline);
	}


	private void copyVertices(final List<double[]> polyline) {
		vertices = new ArrayList<double[]>(polyline.size());
		for ( final double[] endPnt : polyline ) {
			vertices.add(Arrays.copyOf(endPnt, endPnt.length));
		}
	}


	/**
	 * Walks the vertices, skipping any vertex that equals the previously kept one by Point.equals.
	 * Each kept vertex widens the box and its Point.asArray() goes into a new list. Only adjacent
	 * repeats are dropped, so a closed loop keeps its repeated start. With fewer than two kept
	 * vertices it throws ExceptionInInitializerError after the box fields are updated; otherwise
	 * the new list replaces the field, so any list stored earlier is no longer held.
	 */
	protected void computeMBR() {
		final List<double[]> uniqueVertices = new ArrayList<double[]>();

		// Start from an empty box so removed vertices no longer count.
		minX = Double.POSITIVE_INFINITY;
		maxX = Double.NEGATIVE_INFINITY;
		minY = Double.POSITIVE_INFINITY;
		maxY = Double.NEGATIVE_INFINITY;

		Point prevVert = null;
		Point vert;
		for ( final double[] vertex : vertices ) {
			vert = new Point(vertex);

			if ( prevVert != null && prevVert.equals(vert) ) {
				continue;
			}

			if ( minX > vertex[0] ) {
				minX = vertex[0];
			}
			if ( maxX < vertex[0] ) {
				maxX = vertex[0];
			}
			if ( minY > vertex[1] ) {
				minY = vertex[1];
			}
			if ( maxY < vertex[1] ) {
				maxY = vertex[1];
			}

			uniqueVertices.add(vert.asArray());

			prevVert = vert;
		}

		if ( uniqueVertices.size() < 2 ) {
			throw new ExceptionInInitializerError("Polyline must have at least two unique vertices");
		}

		vertices = uniqueVertices;
	}


	/**
	 * Wraps the list's iterator at creation, so it walks the list object current at that moment.
	 */
	public class VertexIterator implements Iterator<double[]> {
		Iterator<double[]> it;

		private VertexIterator() {
			it = vertices.iterator();
		}

		@Override
		public boolean hasNext() {
			return it.hasNext();
		}

		@Override
		public double[] next() {
			return it.next();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("This method has not been implemented");
		}
	}


	/**
	 * Index-based walk from the last vertex to the first, reading the list at each step.
	 */
	public class VertexReverseIterator implements Iterator<double[]> {
		int idx;

		private VertexReverseIterator() {
			idx = vertices.size() - 1;
		}

		@Override
		public boolean hasNext() {
			return idx >= 0;
		}

		@Override
		public double[] next() {
			return vertices.get(idx--);
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("This method has not been implemented");
		}
	}


	/**
	 * Holds the previous vertex and pairs it with each next one, yielding one segment fewer than
	 * the vertex count. The segments are built from the stored arrays and without epsilon, unlike
	 * getEdge.
	 */
	public class PolylineIterator implements Iterator<LineSegment> {

		Iterator<double[]> it;
		double[]           pnt1  = null;

		private PolylineIterator() {
			it = vertices.iterator();
			if ( it != null ) {
				if ( it.hasNext() ) {
					pnt1 = it.next();
				}
			}
		}

		@Override
		public boolean hasNext() {
			return it.hasNext();
		}

		@Override
		public LineSegment next() {
		    final double[] pnt2    = it.next();
		    final LineSegment ret  = new LineSegment(pnt1, pnt2);
		    pnt1                   = pnt2;
		    return ret;
		}


		@Override
		public void remove() {
			throw new UnsupportedOperationException("This method has not been implemented");
		}

	}


	public class PolylineIteratorReverse implements Iterator<LineSegment> {

		int    idx;
		double[] pnt1 = null;

		/**
		 * With more than one vertex, the last vertex is held and idx moves to the one before it;
		 * segments run from the higher index to the lower.
		 */
		private PolylineIteratorReverse() {
			idx = vertices.size() - 1;
			if ( idx > 0 ) {
				pnt1 = vertices.get(idx--);
			}
		}

		@Override
		public boolean hasNext() {
			return idx >= 0;
		}

		@Override
		public LineSegment next() {
		    final double[] pnt2  = vertices.get(idx--);
		    final LineSegment ret = new LineSegment(pnt1, pnt2);
		    pnt1                  = pnt2;
		    return ret;
		}


		@Override
		public void remove() {
			throw new UnsupportedOperationException("This method has not been implemented");
		}

	}


	/**
	 * Mixes the same box fields and vertex arrays that equals(Shape) compares, so equal polylines
	 * hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(maxX);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(maxY);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(minX);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(minY);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((vertices == null) ? 0 : Arrays.deepHashCode(vertices.toArray()));
		return result;
	}


	/**
	 * Requires exactly the same class, then defers to the Shape overload, which compares the box
	 * bounds and the vertices.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		return equals((Polyline) obj);
	}

}
