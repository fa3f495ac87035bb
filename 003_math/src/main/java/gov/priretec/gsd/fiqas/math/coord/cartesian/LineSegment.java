package gov.priretec.gsd.fiqas.math.coord.cartesian;

import java.awt.geom.Line2D;
import java.util.Arrays;

/**
 * A line segment between two end points.
 */
public class LineSegment implements Shape
{
	public static void main(String[] args)
	{
		LineSegment ls1 = new LineSegment(-4, 0, 0, 0);
		LineSegment ls2 = new LineSegment(1, 0, 4, 0);
		System.out.println(ls1.intersection(ls2));
		double[] pnt = ls1.getPerpendicularLineSegmentWithEndPoint(1,-1).pnt2;
		System.out.println(pnt[0]+ ", "+pnt[1]);
		System.out.println("done");
	}
	
	private double epsilon = 1.e-9;
	private double uMin = 0-epsilon;
	private double uMax = 1+epsilon; 
    
    private double[] pnt1;
    private double[] pnt2;
    
    public LineSegment(double x1, double y1, double x2, double y2)
    {
    	pnt1 = new double[] {x1,y1};
    	pnt2 = new double[] {x2,y2};
    }
    
    public LineSegment(double[] point1, double[] point2)
    {
    	this(point1[0], point1[1], point2[0], point2[1]);
    }
    
    public LineSegment(double[] point1, double[] point2, double eps)
    {
    	this(point1[0], point1[1], point2[0], point2[1]);
    	setEpsilon(eps);
    }
    
    /**
     * points passed in are {x1,y1,x2,y2}
     * @param points
     */
    public LineSegment(double[] points) 
    {
    	this(points[0],points[1],points[2],points[3]);
    }
    
    /**
     * When usePassedMemory is true the passed arrays are used directly, otherwise
     * they are copied.
     * @param point1
     * @param point2
     * @param usePassedMemory
     */
    public LineSegment(double[] point1, double[] point2, boolean usePassedMemory)
    {
    	if (usePassedMemory) {
    		pnt1 = point1; 
    		pnt2 = point2;
    	} else { 
    		pnt1 = Arrays.copyOf(point1,point1.length);
    		pnt2 = Arrays.copyOf(point2,point2.length);
    	}
    }
    
    public LineSegment(double[][] points) 
    {
    	pnt1 = Arrays.copyOf(points[0],points[0].length);
    	if (points.length > 1) {
    		pnt2 = Arrays.copyOf(points[1],points[1].length);
    	} else {
    		pnt2 = Arrays.copyOf(points[0],points[0].length);
    	}
    		
    }
    
    public LineSegment(double[][] points, boolean usePassedMemory) 
    {
    	if (usePassedMemory) {
    		pnt1 = points[0];
    		pnt2 = points[1];
    	} else {
    		pnt1 = Arrays.copyOf(points[0],points[0].length);
    		pnt2 = Arrays.copyOf(points[1],points[1].length);
    	}
    }
    
    public LineSegment(Point pnt1, Point pnt2)
    {
    	this(pnt1.x,pnt1.y,pnt2.x,pnt2.y);
    }
    
    public LineSegment(LineSegment lineSeg)
    {
    	this(lineSeg.pnt1, lineSeg.pnt2, lineSeg.epsilon);
    }
    
    
    public double getEpsilon()
    {
    	return epsilon;
    }
    
    public void setEpsilon(double eps)
    {
    	epsilon = eps;
    	uMin = 0-epsilon;
    	uMax = 1+epsilon; 
    }
    
    public double[][] getEndPoints() 
    {
    	return new double[][] {Arrays.copyOf(pnt1,pnt1.length), Arrays.copyOf(pnt2,pnt2.length)};
    }
    
    public double getX1() { return pnt1[0]; }
    public double getY1() { return pnt1[1]; }
    public double getX2() { return pnt2[0]; }
    public double getY2() { return pnt2[1]; }
    
    public void setEndPoints(double[] point1, double[] point2, boolean usePassedMemory) 
    {
    	if (usePassedMemory) {
    		this.pnt1 = point1;
    		this.pnt2 = point2;
    	} else {
    		this.pnt1 = Arrays.copyOf(point1,point1.length);
    		this.pnt2 = Arrays.copyOf(point2,point2.length);
    	}
    }
    
    public void setX1(double x1) { this.pnt1[0] = x1; }
    public void setY1(double y1) { this.pnt1[1] = y1; }
    public void setX2(double x2) { this.pnt2[0] = x2; }
    public void setY2(double y2) { this.pnt2[1] = y2; }
    
    public void setFirst(Point pnt)
    {
    	setFirst(pnt.asArray());
    }
    
    public void setSecond(Point pnt)
    {
    	setSecond(pnt.asArray());
    }
    
    public void setFirst(double... pnt)
    {
    	pnt1 = pnt;
    }
    
    public void setSecond(double... pnt)
    {
    	pnt2 = pnt;
    }
    
    public double[] getFirst()
    {
    	return Arrays.copyOf(pnt1,pnt1.length);
    }
    
    public double[] getSecond()
    {
    	return Arrays.copyOf(pnt2,pnt2.length);
    }
    
    public Point getFirstAsPoint()
    {
    	return new Point(pnt1);
    }
    
    public Point getSecondAsPoint()
    {
    	return new Point(pnt2);
    }
    
    /**
     * Returns length of line
     * @return Length 
     */
    @Override
    public double getLength() 
    {
        return Distance.magnitude(pnt1,pnt2);
    }
	
    /**
     * Returns a new Line2D representing this shape.
     */
    public Line2D toLine2D() {
    	return new Line2D.Double(pnt1[0], pnt1[1], pnt2[0], pnt2[1]);
    }
    
    /**
     * Returns a new java.awt.Shape of this shape.
     */
    @Override
    public java.awt.Shape toAwtShape() {
    	return toLine2D();
    }
    
    /**
     * Checks if the line segment is equivalent to the specified
     * object. Line segments are considered equivalent when they have the
     * same epsilon and the coordinates of the two end points, in either
     * order, are the same within epsilon.
     * 
     * @param shape the object to compare for equality
     * @return true if the objects are equal; false otherwise
     */
    @Override
    public boolean equals(Shape shape) {
    	if (shape == null || !(shape instanceof LineSegment)) return false;
    	LineSegment lineSeg = (LineSegment)shape;
    	
    	  // two lines are equivalent if their end points are equivalent
    	if (Double.doubleToLongBits(epsilon) != Double.doubleToLongBits(lineSeg.epsilon)) return false;
    	if (pnt1.length != lineSeg.pnt1.length || pnt2.length != lineSeg.pnt2.length) return false;
    	
    	boolean sameOrder = true;
    	// the end points may be given in the same order or in the reverse order
    	for (int i=pnt1.length-1; i>=0; i--) {
    		if (Math.abs(pnt1[i]-lineSeg.pnt1[i]) > epsilon) {
    			sameOrder=false;
        		break;    			
    		}
    	}
    	if (sameOrder) {
        	for (int i=pnt2.length-1; i>=0; i--) {
        		if (Math.abs(pnt2[i]-lineSeg.pnt2[i]) > epsilon) {
        			sameOrder=false;
            		break;    			
        		}
        	}
    	}
    	if (sameOrder) return true;
    	
    	//The lines were not in the same order check the other order
    	for (int i=pnt1.length-1; i>=0; i--) {
    		if (Math.abs(pnt1[i]-lineSeg.pnt2[i]) > epsilon) {
        		return false;    			
    		}
    	}
    	for (int i=pnt2.length-1; i>=0; i--) {
    		if (Math.abs(pnt2[i]-lineSeg.pnt1[i]) > epsilon) {
        		return false;    			
    		}
    	}
    	return true;
    }  
    
    public double[] getMidPoint() 
    {
    	int len = pnt1.length;
    	if (len > pnt2.length) len = pnt2.length; 
    	double[] pnt = new double[len];
    	for (int i=0; i<len; i++) {
    		pnt[i] = (pnt1[i]+pnt2[i])/2.0;
    	}
    	return pnt;
    }
    
    public double getDeltaX()
    {
    	return pnt2[0] - pnt1[0];
    }
    
    public double getDeltaY()
    {
    	return pnt2[1] - pnt1[1];
    }
    
    /**
     * This method returns the location of the point along the line that is distance away
     * to measured along the line starting from the first point toward the last point on the line
     * segment.  A distance less then zero starts from the last point moving to the first point on the line
     * segment (see {@code walkAlongPercent(double percent)} for a larger discussion).
     * @param distance distance to measure along the line segment
     * @return Returns the point along the line that is distance away, or null if a negative distance
     * goes beyond the line segment
     */
    public double[] walkAlongDistance(double distance)
    {
    	return walkAlongPercent(distance / getLength());
    }
    
    /**
     * This method returns the location of the point along the line
     * defined by percent times the length.
     * @param percent fraction of the length; negative values start from the last point
     * @return the point along the line, or null if a negative percent goes beyond the line segment
     */
    public double[] walkAlongPercent(double percent)
    {
    	if (percent < 0) return walkAlongPercentBackwards(-percent);
    	int len = pnt1.length;
    	if (len > pnt2.length) len = pnt2.length; 
    	double[] pnt = new double[len];
    	for (int i=0; i<len; i++) {
    		pnt[i] = pnt1[i] + percent* (pnt2[i]-pnt1[i]);
    	}
    	return pnt;
    }
    
    private double[] walkAlongPercentBackwards(double percent)
    {
    	if (percent < 0 || percent > 1) return null;
       	int len = pnt1.length;
    	if (len > pnt2.length) len = pnt2.length; 
    	double[] pnt = new double[len];
    	for (int i=0; i<len; i++) {
    		pnt[i] = pnt2[i] + percent* (pnt1[i]-pnt2[i]);
    	}
    	return pnt;
    }

    /**
     * Checks if a point is contained on the line
     */
    public boolean contains(Point point)
    {
    	return contains(point.asArray());
    }
    
    public boolean contains(double... point)
    {
    	return (minDistanceFrom(point) < epsilon);
    }
    
    /**
     * This method finds the point on the passed line segment that lies on one of the two
     * line segments parallel to this line segment at the given distance.
     * @param lineSeg line segment on which the point is searched
     * @param distance distance of the parallel line segments from this line segment
     * @return point where a parallel line segment intersects the passed line segment, or null if none.
     */
    public double[] findPointOnPassedLineSegment(LineSegment lineSeg,double distance)
    {
    	LineSegment[] lineSegs = getBothParallelLineSegments(distance);
    	Shape shp1 = lineSegs[0].intersection(lineSeg);
    	Shape shp2 = lineSegs[1].intersection(lineSeg);
    	if (shp1 != null && shp2 != null) System.err.println("There were two intersetion, first was returned");
    	if (shp1 != null) {
    		if (shp1 instanceof Point) {
    			return ((Point)shp1).asArray();
    		} else {
    			throw new RuntimeException("The intersection is not a point, FIX");
    		}
    	} else if (shp2 != null) {
    		if (shp2 instanceof Point) {
    			return ((Point)shp2).asArray();
    		} else {
    			throw new RuntimeException("The intersection is not a point, FIX");
    		}
       	}
    	return null;
    }    
    
    public LineSegment getParallelLineSegment(double distance) 
    {
    	double[][] thisEndPoints = getEndPoints();
    	double[][] endPoints = new double[2][];
    	double scale = distance/getLength();
    	double deltaX = scale * (thisEndPoints[1][0]-thisEndPoints[0][0]);
    	double deltaY = scale * (thisEndPoints[1][1]-thisEndPoints[0][1]);
    	endPoints[0] = new double[] {thisEndPoints[0][0] - deltaY,thisEndPoints[0][1] + deltaX};
    	endPoints[1] = new double[] {thisEndPoints[1][0] - deltaY,thisEndPoints[1][1] + deltaX};
    	return new LineSegment(endPoints, true);
    }
    
    /**
     * This method returns both line segments that is distance from this line segment
     * @param distance
     * @return the two parallel line segments, or null if this line segment has zero length
     */
	public LineSegment[] getBothParallelLineSegments(double distance)
    {
        double len = getLength();
        if (len == 0) return null;
        double[][] thisEndPoints = getEndPoints();
    	double[][] endPoints = new double[2][];
    	double scale = distance/len;
    	double deltaX = scale * (thisEndPoints[1][0]-thisEndPoints[0][0]);
    	double deltaY = scale * (thisEndPoints[1][1]-thisEndPoints[0][1]);
    	endPoints[0] = new double[] {thisEndPoints[0][0] - deltaY,thisEndPoints[0][1] + deltaX};
    	endPoints[1] = new double[] {thisEndPoints[1][0] - deltaY,thisEndPoints[1][1] + deltaX};
    	LineSegment ls1 = new LineSegment(endPoints, true);
    	endPoints[0] = new double[] {thisEndPoints[0][0] + deltaY,thisEndPoints[0][1] - deltaX};
    	endPoints[1] = new double[] {thisEndPoints[1][0] + deltaY,thisEndPoints[1][1] - deltaX};
    	return new LineSegment[] {ls1, new LineSegment(endPoints, true)};
    }
    
    /**
     * This method returns the line segment the two passed in distances from this line segment.  The passed in points on
     * will be assigned to points on this line segment point 1 with distance one and point 2 with distance two.
     * @param distance1 distance to point one from this line segment
     * @param distance2 distance to point two from this line segment
     * @return line segment that points 1 and 2 lie on
     */
    public LineSegment getAskewLineSegment(double distance1, double distance2)
    {
    	double[][] thisEndPoints = getEndPoints();
    	double[][] endPoints = new double[2][];
    	double scale = distance1/getLength();
    	double deltaX = scale * (thisEndPoints[1][0]-thisEndPoints[0][0]);
    	double deltaY = scale * (thisEndPoints[1][1]-thisEndPoints[0][1]);
    	endPoints[0] = new double[] {thisEndPoints[0][0] - deltaY,thisEndPoints[0][1] + deltaX};
    	scale = distance2/getLength();
    	deltaX = scale * (thisEndPoints[1][0]-thisEndPoints[0][0]);
    	deltaY = scale * (thisEndPoints[1][1]-thisEndPoints[0][1]);
    	endPoints[1] = new double[] {thisEndPoints[1][0] - deltaY,thisEndPoints[1][1] + deltaX};
    	return new LineSegment(endPoints,true);
    }
    
    /**
     * This method returns the two line segments the lies along both sides of this line segment and are the two passed in distances 
     * from this line segment.
     * @param distance1 distance to point one from this line segment
     * @param distance2 distance to point two from this line segment
     * @return line segments that points 1 and 2 lie on
     */
    public LineSegment[] getBothAskewLineSegments(double distance1, double distance2)
    {
    	double[][] thisEndPoints = getEndPoints();
    	double[][] endPoints1 = new double[2][];
    	double[][] endPoints2 = new double[2][];
    	double scale = distance1/getLength();
    	double deltaX = scale * (thisEndPoints[1][0]-thisEndPoints[0][0]);
    	double deltaY = scale * (thisEndPoints[1][1]-thisEndPoints[0][1]);
    	endPoints1[0] = new double[] {thisEndPoints[0][0] - deltaY,thisEndPoints[0][1] + deltaX};
    	endPoints2[0] = new double[] {thisEndPoints[0][0] + deltaY,thisEndPoints[0][1] - deltaX};
    	scale = distance2/getLength();
    	deltaX = scale * (thisEndPoints[1][0]-thisEndPoints[0][0]);
    	deltaY = scale * (thisEndPoints[1][1]-thisEndPoints[0][1]);
    	endPoints1[1] = new double[] {thisEndPoints[1][0] - deltaY,thisEndPoints[1][1] + deltaX};
    	endPoints2[1] = new double[] {thisEndPoints[1][0] + deltaY,thisEndPoints[1][1] - deltaX};
    	return new LineSegment[] {new LineSegment(endPoints1,true), new LineSegment(endPoints2,true)};
    }
    
    /**
     * This method returns the line segment that is perpendicular to this line segment, crossing it
     * distanceFromEndPoint distance along this line segment starting from pnt1.
     * This new line segment will be of length 2*halfLengthOfNewLineSegment. 
     * @param distanceFromEndPoint distance along this line segment from pnt1 to draw perpendicular line segment from
     * @param halfLengthOfNewLineSegment half the length of the new line segment
     * @return line segment that is perpendicular to this line segment.
     */
    public LineSegment getPerpendicularLineSegment(double distanceFromEndPoint, double halfLengthOfNewLineSegment)
    {
    	LineSegment[] lineSegs = getBothParallelLineSegments(halfLengthOfNewLineSegment);
    	return new LineSegment(lineSegs[0].walkAlongDistance(distanceFromEndPoint), lineSegs[1].walkAlongDistance(distanceFromEndPoint),true);
    }
    
    /**
     * This method returns the line segment starting from pnt1 that is perpendicular to this line segment and
     * ends at the point given by {@link #getReflectivePoint(double...)}.
     * @param pnt1 pnt1 is used as the start point of the line segment being created.
     * @return line segment starting from pnt1 that is perpendicular to this line segment
     */
    public LineSegment getPerpendicularLineSegmentWithEndPoint(double... pnt1)
    {
    	return new LineSegment(pnt1,getReflectivePoint(pnt1));
    }
    
    /**
     * Returns the point on the other side of this line that lies at the same perpendicular
     * distance as the passed point, i.e. the end point of a line segment from the passed point
     * that is perpendicular to this line segment.
     * @param pnt
     * @return returns the end point of a line segment that is perpendicular to this line segment.
     */
    public double[] getReflectivePoint(double... pnt)
    {
    	double perpDist = Distance.distancePointLine(pnt, pnt1, pnt2);
    	boolean positiveSign = (pnt[0]-pnt1[0])*getDeltaY() - (pnt[1]-pnt1[1])*getDeltaX() > 0;
    	double percent = ((pnt[0]-pnt1[0])*getDeltaX() + (pnt[1]-pnt1[1])*getDeltaY()) / (getLength()*getLength());
    	LineSegment[] lineSegs = getBothParallelLineSegments(perpDist);
    	if (positiveSign) {
    		return Distance.getResult(percent, lineSegs[0].pnt1, lineSegs[0].pnt2);
    	} else {
    		return Distance.getResult(percent, lineSegs[1].pnt1, lineSegs[1].pnt2);
    	}
    }

	@Override
	public Shape[] intersections(Shape shape) {
		// TODO To be implmeneted later
		throw new UnsupportedOperationException("This method has not been implemented");
	}


    /**
     * Returns the intersection between the passed {@link Line} and this 
     * {@code LineSegment}. If there is no intersection of these two shapes the 
     * returned value will be null.  If the line lies along this {@code LineSegment}
     * a copy of this {@code LineSegment} is returned (or a {@link Point} if it has
     * zero length), otherwise the intersecting {@link Point}.
     * @see {@link #crosses(double, double, double, double)}
     * @param line line to find the intersection point with this {@code LineSegment}
     * @return {@link Shape}
     */
	public Shape intersection(Line line)
	{
		double[] linePnt1 = line.getFirst();
		double[] linePnt2 = line.getSecond();
		double denom = (linePnt2[1] - linePnt1[1])*(pnt2[0] - pnt1[0]) - (linePnt2[0] - linePnt1[0])*(pnt2[1] - pnt1[1]);
		double nume_a = (linePnt2[0] - linePnt1[0])*(pnt1[1] - linePnt1[1]) - (linePnt2[1] - linePnt1[1])*(pnt1[0] - linePnt1[0]);
		double nume_b = (pnt2[0] - pnt1[0])*(pnt1[1] - linePnt1[1]) - (pnt2[1] - pnt1[1])*(pnt1[0] - linePnt1[0]);
		
		if (denom == 0.0) {
			if ( Math.abs(nume_a) < epsilon  &&  Math.abs(nume_b) < epsilon ) {
				if (pnt1[0] == pnt2[0] && pnt1[1] == pnt2[1]) {
					return new Point(pnt1);
				}
				return new LineSegment(this);
			}
			return null; // parallel lines
		}
		
	    double ua = nume_a / denom;
		if (ua >= uMin && ua <= uMax) {
			double x = pnt1[0] + ua*(pnt2[0] - pnt1[0]);
			double y = pnt1[1] + ua*(pnt2[1] - pnt1[1]);
			return new Point(x, y);
		}
		return null;
	}

    /**
     * Returns the first point of intersection between the passed {code lineSeg} and this 
     * {code LineSegment}. It throws away all other information for the overlapping 
     * segment. If there is no intersection of these two shapes the 
     * returned value will be <code>null</code>.
     * @see {@link #intersection}
     * @param lineSeg line to test for intersection with this {code LineSegment}
     * @return {@link Point} associated to intersection
     */
    public Point crosses(LineSegment lineSeg)
    {
    	return crosses(lineSeg.getX1(), lineSeg.getY1(), lineSeg.getX2(), lineSeg.getY2());
    }
    
    /**
     * Returns the first point of intersection between the line segment given by the passed end points and this 
     * {code LineSegment}. It throws away all other information for the overlapping 
     * segment. If there is no intersection of these two shapes the 
     * returned value will be <code>null</code>.
     * @see {@link #intersection}
     * @param endPnt1 first end point of the line segment to test for intersection with this {code LineSegment}
     * @param endPnt2 second end point of the line segment to test for intersection with this {code LineSegment}
     * @return {@link Point} associated to intersection
     */
    public Point crosses(double[] endPnt1, double[] endPnt2)
    {
    	return crosses(endPnt1[0], endPnt1[1], endPnt2[0], endPnt2[1]);
    }


    /**
     * Returns the first point of intersection between the line segment between the given two-dimensional points
     * {x1,y1,x2,y2} and this {code LineSegment}. It throws away all other information for the overlapping 
     * segment. If there is no intersection of these two shapes the 
     * returned value will be <code>null</code>.
     * @see {@link #intersection}
     * @param x1 x coord for start end point of line segment to test for intersection of
     * @param y1 y coord for start end point of line segment to test for intersection of
     * @param x2 x coord for last end point of line segment to test for intersection of
     * @param y2 y coord for last end point of line segment to test for intersection of
     * @return {@link Point} associated to intersection
     */
    public Point crosses(double x1, double y1, double x2, double y2)
    {
    	// eliminate some of the special cases first
    	if (Distance.magnitudeD2(pnt1[0],pnt1[1],x1,y1) < epsilon) return new Point(pnt1);
    	if (Distance.magnitudeD2(pnt1[0],pnt1[1],x2,y2) < epsilon) return new Point(pnt1);
    	if (Distance.magnitudeD2(pnt2[0],pnt2[1],x1,y1) < epsilon) return new Point(pnt2);
    	if (Distance.magnitudeD2(pnt2[0],pnt2[1],x2,y2) < epsilon) return new Point(pnt2);
    	
    	double denom = (y2 - y1)*(pnt2[0] - pnt1[0]) - (x2 - x1)*(pnt2[1] - pnt1[1]);
    	double nume_a = (x2 - x1)*(pnt1[1] - y1) - (y2 - y1)*(pnt1[0] - x1);
    	double nume_b = (pnt2[0] - pnt1[0])*(pnt1[1] - y1) - (pnt2[1] - pnt1[1])*(pnt1[0] - x1);
    	
    	if (denom == 0) {
    		// lines are parallel (overlapping lines are treated the same way)
    		return null;
    	}
    	
    	double ua = nume_a / denom;
    	double ub = nume_b / denom;
    	
    	if (ua >= uMin && ua <= uMax && ub >= uMin && ub <= uMax) {
    		double x = pnt1[0] + (ua*(pnt2[0] - pnt1[0]));
    	    double y = pnt1[1] + (ua*(pnt2[1] - pnt1[1]));
    	    return new Point(x, y);
    	}
    	return null;
    }
    
    
    /**
     * This method returns the point where the two line segments intersect
     * @param lineSeg LineSegment to find intersecting point
     * @return {@code Point} containing the point that the two line segments intersect at, a
     * {@code LineSegment} for the overlap of coincidental line segments, or null
     */
    public Shape intersection(LineSegment lineSeg)
    {
    	double len = lineSeg.getLength();
    	if (getLength() == 0) {
    		if (len == 0 || !lineSeg.contains(pnt1)) return null;
    		return new Point(pnt1);
    	}
    	if (len == 0) {
    		if (!contains(lineSeg.pnt1)) return null;
    		return new Point(lineSeg.pnt1);
    	}	
    	
		double denom = (lineSeg.pnt2[1] - lineSeg.pnt1[1])*(pnt2[0] - pnt1[0]) - (lineSeg.pnt2[0] - lineSeg.pnt1[0])*(pnt2[1] - pnt1[1]);
		double nume_a = (lineSeg.pnt2[0] - lineSeg.pnt1[0])*(pnt1[1] - lineSeg.pnt1[1]) - (lineSeg.pnt2[1] - lineSeg.pnt1[1])*(pnt1[0] - lineSeg.pnt1[0]);
		double nume_b = (pnt2[0] - pnt1[0])*(pnt1[1] - lineSeg.pnt1[1]) - (pnt2[1] - pnt1[1])*(pnt1[0] - lineSeg.pnt1[0]);

		if (Math.abs(denom) < epsilon) {
			if (Math.abs(nume_a) < epsilon && Math.abs(nume_b) < epsilon ) {
				// coincidental lines
				if (!isThereOverlap(pnt1,pnt2,lineSeg.pnt1,lineSeg.pnt2)) return null;
				//line segments overlap or coincidental with one of the points matching up
				double[][] overlap = findOverlap(pnt1,pnt2,lineSeg.pnt1,lineSeg.pnt2);
				if (overlap.length == 1) {
					return new Point(overlap[0][0],overlap[0][1]);
				} else {
					return new LineSegment(overlap[0],overlap[1]);
				}
			}
			return null; // parallel lines
		}
		double ua = nume_a / denom;
		double ub = nume_b / denom;
		if (ua >= uMin && ua <= uMax && ub >= uMin && ub <= uMax) {
			double x = pnt1[0] + ua*(pnt2[0] - pnt1[0]);
			double y = pnt1[1] + ua*(pnt2[1] - pnt1[1]);
			return new Point(x, y);
		}
		return null;
    }


	/**
	 * Returns the intersection of the passed ray with this line segment.
	 * @param ray
	 * @return the intersection computed by the ray
	 */
	public Shape intersection(Ray ray) {
		return ray.intersection(this);
	}
	
    private boolean isThereOverlap(double[] pnt1,double[] pnt2, double[] pnt3, double[] pnt4) 
    {
    	// if either entire line segment is within the other line segment there is an overlap
    	double dist34 = Distance.magnitude(pnt3, pnt4);
    	double dist13 = Distance.magnitude(pnt1, pnt3);
    	double dist14 = Distance.magnitude(pnt1, pnt4);
    	if (dist13 <= dist14) {
    		if (dist14 <= dist34) return true;
    	} else {
    		if (dist13 <= dist34) return true;
    	}

    	double dist23 = Distance.magnitude(pnt2, pnt3);
    	double dist24 = Distance.magnitude(pnt2, pnt4);
    	if (dist23 <= dist24) {
    		if (dist24 <= dist34) return true;
    	} else {
    		if (dist23 <= dist34) return true;
    	}
    	
    	double dist12 = Distance.magnitude(pnt1, pnt2);
    	if (dist13 <= dist23) {
    		if (dist23 <= dist12) return true;
    	} else {
    		if (dist13 <= dist12) return true;
    	}
    	if (dist14 <= dist24) {
    		if (dist24 <= dist12) return true;
    	} else {
    		if (dist14 <= dist12) return true;
    	}					

    	return false;
    }
    
    private double[][] findOverlap(double[] pnt1,double[] pnt2, double[] pnt3, double[] pnt4) 
    {
    	// For this method to work properly we are assuming that the lines are co-linear and that one
    	// of the corners is shared with each polygon.  This is because we are only finding limited
    	// connections.  We will search for the corners that are in each polygon.
    	double minX = pnt1[0];
    	double maxX = pnt1[0];
    	double minY = pnt1[1];
    	double maxY = pnt1[1];
    	if (minX > pnt2[0]) minX = pnt2[0];
    	if (minX > pnt3[0]) minX = pnt3[0];
    	if (minX > pnt4[0]) minX = pnt4[0];
    	if (maxX < pnt2[0]) maxX = pnt2[0];
    	if (maxX < pnt3[0]) maxX = pnt3[0];
    	if (maxX < pnt4[0]) maxX = pnt4[0];
    	if (minY > pnt2[1]) minY = pnt2[1];
    	if (minY > pnt3[1]) minY = pnt3[1];
    	if (minY > pnt4[1]) minY = pnt4[1];
    	if (maxY < pnt2[1]) maxY = pnt2[1];
    	if (maxY < pnt3[1]) maxY = pnt3[1];
    	if (maxY < pnt4[1]) maxY = pnt4[1];
    	
    	int pnt1Corner = isCorner(pnt1[0],pnt1[1],minX,minY,maxX,maxY);
    	int pnt2Corner = isCorner(pnt2[0],pnt2[1],minX,minY,maxX,maxY);
    	int pnt3Corner = isCorner(pnt3[0],pnt3[1],minX,minY,maxX,maxY);
    	int pnt4Corner = isCorner(pnt4[0],pnt4[1],minX,minY,maxX,maxY);
    	
    	double[][] ans = new double[2][];
    	
    	if (pnt1Corner != 0) {
    		if (pnt2Corner != 0) {
    			// pnt1 and pnt2 both being corners means this line segment contains the other one,
    			// so the overlap must be the other two points
    			return new double[][] {pnt3, pnt4};
    		} else {
    			ans[0] = pnt2;
    		}
    	} else if (pnt2Corner != 0) {
    		ans[0] = pnt1;
    	}
    	if (pnt3Corner != 0) {
    		if (pnt4Corner != 0) {
    			// pnt3 and pnt4 both being corners means the other line segment contains this one
    			return new double[][] {pnt1, pnt2};
    		} else {
    			ans[1] = pnt4;
    		}
    	} else if (pnt4Corner != 0) {
    		ans[1] = pnt3;
    	}
    	if (ans[0] == null || ans[1] == null) throw new RuntimeException("Line segments are not coincidental, this method should not have been called");
    	// The overlap line segments started from the same point
    	if (ans[0][0] == ans[1][0] && ans[0][1] == ans[1][1]) return new double[][] {ans[0]};
    	return ans;
    }

	/**
	 * Returns the distance of the nearest point on this {@code LineSegment} to the provided coordinate
	 * 
	 * @param pnt
	 * @see gov.priretec.gsd.fiqas.math.coord.cartesian.Shape#minDistanceFrom(double[])
	 */
	@Override
	public double minDistanceFrom(double... pnt) {
		return Distance.distancePointLineSegment(pnt, pnt1, pnt2);
	}
	
	/**
	 * Returns the distance of the farthest point on this {@code LineSegment} to the specified coordinate
	 * 
	 * @param pnt
	 * @see gov.priretec.gsd.fiqas.math.coord.cartesian.Shape#maxDistanceFrom(double[])
	 */
	@Override
	public double maxDistanceFrom(double... pnt) 
	{
		return Math.max(Distance.magnitude(pnt, pnt1),
				Distance.magnitude(pnt, pnt2));
	}
	

	/**
	 * Return the slope of this {code LineSegment}
	 * @return a double representing the slope of this object, positive infinity for a vertical line segment
	 */
	public double getSlope()
	{
		double deltaX = pnt2[0] - pnt1[0];
		if (deltaX == 0) return Double.POSITIVE_INFINITY;
		return (pnt2[1] - pnt1[1]) / deltaX;
	}
	
	/**
	 * Prints details of this line segment
	 */
	@Override
	public String toString()
	{
		return String.format("Line Segment: (%f,%f)->(%f,%f)",pnt1[0],pnt1[1],pnt2[0],pnt2[1]);
	}
	
	private int isCorner(double x, double y, double minX, double minY, double maxX, double maxY)
	{
		if (x == minX) {
			if (y == minY) {
				return 1;
			} else if (y == maxY) {
				return 2;
			}
		} else if (x == maxX) {
			if (y == minY) {
				return 4;
			} else if (y == maxY) {
				return 3;
			}
		}
		return 0;
	}

	/**
	 * Returns a Point along this shape that is the closest point to the specified coordinates
	 * @param point specified coordinates to find closest point on shape
	 * @return Coordinates of closet point along this shape
	 */
	public double[] closest(double... point) {
		return Distance.closestPointLineSegment(point, pnt1, pnt2);
	}	
	
	/**
	 * Returns a value that represents the percent along this shape that is the closest point to the specified coordinates
	 * @param point specified coordinates to find closest point on shape, percent is measured starting from pnt1 
	 * @see {@link #closest(double...)}
	 * @return Percent along this shape is closest to specified coordinates
	 */
	public double closestPercent(double... point) {
		return Distance.closestPercentLineSegment(point, pnt1, pnt2);
	}

	/**
	 * Returns the end point of this shape that is the closest to the specified coordinates
	 * @param point specified coordinates to find closest end point on shape
	 * @return Coordinates of the end point that is closer (the second end point if a tie)
	 */
	public double[] closestEndPoint(double... point) {
		return (Distance.magnitude(point, pnt1) < Distance.magnitude(point, pnt2)) ? getFirst() : getSecond();
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		// equality is tolerance-based, so the hash depends only on epsilon and the dimensions
		temp = Double.doubleToLongBits(epsilon);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + pnt1.length;
		result = prime * result + pnt2.length;
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		return equals((LineSegment) obj);
	}
	
}
