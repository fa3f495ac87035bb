package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of an adornment that is an arrowhead at an end of the
 * glyph's path, pointing along it.
 */
public class ArrowAdornment extends StyledAdornment {

    // Protected Variables

    /**
     * Whether the arrowhead is at the end (rather than the start) of the path.
     */
    protected boolean atEnd;

    /**
     * Angle in radians between the two sides of the head.
     */
    protected double headAngle;

    /**
     * Length in pixels of the sides of the head.
     */
    protected double headLength;

    // Public Constructors

    /**
     * Constructor.
     * 
     * @param glyph
     *            Glyph to which this adornment is to be attached.
     * @param color
     *            Arrowhead color.
     * @param atEnd
     *            Whether the arrowhead is at the end of the path.
     * @param headAngle
     *            Angle in radians between the two sides of the head.
     * @param headLength
     *            Length in pixels of the sides of the head.
     */
    public ArrowAdornment(MultiPointGlyph glyph, Color color, boolean atEnd,
            double headAngle, double headLength) {
        super(glyph, color);
        this.atEnd = atEnd;
        this.headAngle = headAngle;
        this.headLength = headLength;
    }

    // Public Methods

    /**
     * Is this object equal to the calling object?
     * 
     * @param obj
     *            Object in question.
     * @return True if the two objects are equal, false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj) == false) {
            return false;
        }
        ArrowAdornment arrow = (ArrowAdornment) obj;
        return ((atEnd == arrow.atEnd) && (headAngle == arrow.headAngle) && (headLength == arrow.headLength));
    }

    /**
     * @return An integer hash code for the calling object.
     */
    @Override
    public int hashCode() {
        return (int) (((long) super.hashCode() + (atEnd ? 1L : 0L)
                + Double.valueOf(headAngle).hashCode() + Double.valueOf(
                headLength).hashCode()) % Integer.MAX_VALUE);
    }

    // Protected Methods

    /**
     * Build the arrowhead: a filled triangle whose tip is the end (or start)
     * of the path, pointing along the path as it runs over the length of
     * the head.
     * 
     * @param gc
     *            Graphics context.
     * @param transformer
     *            Coordinate converter.
     */
    @Override
    protected void createShape(Graphics gc, CoordConverter transformer) {
        shape = null;
        rawShape = null;
        boundingShape = null;
        double length = glyph.getLength(gc, transformer);
        if (length <= 0.0) {
            return;
        }
        Point tip = glyph.getPointAtFractionAlong((atEnd ? 1.0 : 0.0), gc,
                transformer);
        Point back = glyph.getPointAtDistanceAlong((atEnd ? Math.max(0.0,
                length - headLength) : Math.min(length, headLength)), gc,
                transformer);
        if ((tip == null) || (back == null) || tip.equals(back)) {
            return;
        }
        double direction = Math.atan2(back.y - tip.y, back.x - tip.x);
        Polygon head = new Polygon();
        head.addPoint(tip.x, tip.y);
        for (int side = -1; side <= 1; side += 2) {
            double angle = direction + side * headAngle / 2.0;
            head.addPoint((int) Math.round(tip.x + headLength * Math.cos(angle)),
                    (int) Math.round(tip.y + headLength * Math.sin(angle)));
        }
        rawShape = head;
        Area area = new Area(head);
        area.add(new Area(new BasicStroke(getThickness(), BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER).createStrokedShape(head)));
        shape = area;
        createBoundingShape();
    }

    /**
     * Add the outline of the arrowhead to a DGM.
     * 
     * @param dgm
     *            DGM to be added to.
     * @param transformer
     *            Coordinate converter.
     * @param cartesian
     *            Whether the DGM is written in display coordinates.
     */
    @Override
    protected void addToDGM(DGMArray dgm, CoordConverter transformer,
            boolean cartesian) {
        super.addToDGM(dgm, transformer, cartesian);
        for (Point[] outline : getHeadOutlines()) {
            short[][] coords = getDGMCoordinates(outline, transformer,
                    cartesian);
            dgm.addLinkedVectors((short) outline.length, coords[0], coords[1]);
        }
    }

    /**
     * Add the arrowhead, as a filled polygon, to an extended DGM.
     * 
     * @param dgm
     *            DGM to be added to.
     * @param transformer
     *            Coordinate converter.
     * @param cartesian
     *            Whether the DGM is written in display coordinates.
     */
    @Override
    protected void addToExtendedDGM(DGMArray dgm, CoordConverter transformer,
            boolean cartesian) {
        super.addToExtendedDGM(dgm, transformer, cartesian);
        for (Point[] outline : getHeadOutlines()) {
            short[][] coords = getDGMCoordinates(outline, transformer,
                    cartesian);
            dgm.addPolygonEx((short) outline.length, coords[0], coords[1]);
        }
    }

    /**
     * @return The closed outline of the arrowhead, as a list holding one
     *         array of points, or an empty list if there is no arrowhead.
     */
    private List<Point[]> getHeadOutlines() {
        return (rawShape == null ? new ArrayList<Point[]>()
                : getPolylines(rawShape));
    }
}
