package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of an edge adornment whose decorations are semicircles
 * rooted on the edge, filled or open, such as the bumps of a warm front or
 * the scallops of a cloud line.
 */
public class ArcEdgeAdornment extends RootedEdgeAdornment {

    /**
     * A decoration rooted on the edge, held as its outline in display
     * coordinates: from the start of its section of the edge, over its apex,
     * to the end of the section and, if it is solid, back along the section.
     * Other rooted adornments (triangles) use it too.
     */
    protected static class OutlineDecoration implements Decoration {

        /**
         * Adornment to which the decoration belongs.
         */
        protected RootedEdgeAdornment adornment;

        /**
         * Outline in display coordinates.
         */
        protected Point[] outline;

        /**
         * Apex in display coordinates.
         */
        protected Point apex;

        /**
         * Whether the outline encloses a filled area (otherwise it is an open
         * line).
         */
        protected boolean closed;

        /**
         * Constructor.
         * 
         * @param adornment
         *            Adornment to which the decoration belongs.
         * @param outline
         *            Outline in display coordinates.
         * @param apex
         *            Apex in display coordinates.
         * @param closed
         *            Whether the outline encloses a filled area.
         */
        public OutlineDecoration(RootedEdgeAdornment adornment,
                Point[] outline, Point apex, boolean closed) {
            this.adornment = adornment;
            this.outline = outline;
            this.apex = apex;
            this.closed = closed;
        }

        @Override
        public Shape getShape(CoordConverter transformer) {
            GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
            for (int j = 0; j < outline.length; j++) {
                if (j == 0) {
                    path.moveTo(outline[j].x, outline[j].y);
                } else {
                    path.lineTo(outline[j].x, outline[j].y);
                }
            }
            if (closed && (outline.length > 0)) {
                path.closePath();
            }
            return path;
        }

        @Override
        public Point getApex(CoordConverter transformer) {
            return apex;
        }

        @Override
        public void toDGM(DGMArray aDGM, CoordConverter transformer,
                boolean cartesianDGM) {
            Point[] points = getClosedOutline();
            if (points.length > 1) {
                short[][] coords = getDGMCoordinates(points, transformer,
                        cartesianDGM);
                aDGM.addLinkedVectors((short) points.length, coords[0],
                        coords[1]);
            }
        }

        @Override
        public void toExtendedDGM(DGMArray extDGM,
                CoordConverter transformer, boolean cartesianDGM) {
            if (closed == false) {
                toDGM(extDGM, transformer, cartesianDGM);
            } else if (outline.length > 2) {
                short[][] coords = getDGMCoordinates(outline, transformer,
                        cartesianDGM);
                extDGM.addPolygonEx((short) outline.length, coords[0],
                        coords[1]);
            }
        }

        @Override
        public Element toKMZ(Document document, Graphics gc,
                CoordConverter transformer) {
            return adornment.createKMLGeometry(document, outline, closed,
                    transformer);
        }

        @Override
        public void translateBy(int xDelta, int yDelta) {
            for (Point point : outline) {
                point.translate(xDelta, yDelta);
            }
            apex.translate(xDelta, yDelta);
        }

        /**
         * @return The outline, ending with its first point if it is closed.
         */
        protected Point[] getClosedOutline() {
            if ((closed == false) || (outline.length == 0)) {
                return outline;
            }
            Point[] points = new Point[outline.length + 1];
            System.arraycopy(outline, 0, points, 0, outline.length);
            points[outline.length] = outline[0];
            return points;
        }
    }

    /**
     * Number of straight segments used to draw each semicircle.
     */
    protected static final int ARC_SEGMENTS = 12;

    // Protected Variables

    /**
     * Whether the semicircles are filled.
     */
    protected boolean solid;

    // Public Constructors

    /**
     * Constructor.
     * 
     * @param glyph
     *            Glyph to which this adornment is to be attached.
     * @param color
     *            Decoration color.
     * @param rightSide
     *            Flag indicating which side of the adorned edge should be
     *            painted with the adornment.
     * @param connected
     *            Flag indicating whether or not adjacent decorations should be
     *            connected by a line.
     * @param intervalBetween
     *            Interval between adjacent decorations.
     * @param intervalWithin
     *            Interval width within which each decoration is placed.
     * @param offsetForFirst
     *            Offset from the start of the line at which the first
     *            decoration should be painted.
     * @param solid
     *            Whether the semicircles are filled.
     */
    public ArcEdgeAdornment(MultiPointGlyph glyph, Color color,
            boolean rightSide, boolean connected, double intervalBetween,
            double intervalWithin, double offsetForFirst, boolean solid) {
        super(glyph, color, rightSide, connected, intervalBetween,
                intervalWithin, offsetForFirst);
        this.solid = solid;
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
        return (super.equals(obj) && (obj instanceof ArcEdgeAdornment) && (solid == ((ArcEdgeAdornment) obj).solid));
    }

    /**
     * @return An integer hash code for the calling object.
     */
    @Override
    public int hashCode() {
        return (int) (((long) super.hashCode() + (solid ? 1L : 0L)) % Integer.MAX_VALUE);
    }

    // Protected Methods

    @Override
    protected boolean decorationsArePolygons() {
        return solid;
    }

    @Override
    protected boolean decorationsAreSolid() {
        return solid;
    }

    /**
     * Get a semicircle on the chord from the first to the last of the
     * vertices, bulging to the adornment's side of the edge.
     * 
     * @param vertices
     *            Vertices of the section of the edge.
     * @return The decoration.
     */
    @Override
    protected Decoration getDecorationFor(Point[] vertices) {
        double[] frame = getChordFrame(vertices);
        if (frame == null) {
            return new OutlineDecoration(this, new Point[0], new Point(),
                    solid);
        }
        double radius = frame[6] / 2.0;
        ArrayList<Point> outline = new ArrayList<Point>();
        for (int j = 0; j <= ARC_SEGMENTS; j++) {
            double angle = Math.PI * j / ARC_SEGMENTS;
            outline.add(getFramePoint(frame, -radius * Math.cos(angle), radius
                    * Math.sin(angle)));
        }
        addReturnAlongEdge(outline, vertices);
        return new OutlineDecoration(this, outline.toArray(new Point[outline
                .size()]), getFramePoint(frame, 0.0, radius), solid);
    }

    /**
     * Get the frame of the chord from the first to the last of the vertices:
     * its midpoint, the unit vector along it, the unit normal toward the
     * adornment's side of the edge (right means the right hand of one
     * walking along the edge, on the display), and its length.
     * 
     * @param vertices
     *            Vertices of the section of the edge.
     * @return Array of the midpoint X and Y, the chord unit vector X and Y,
     *         the side normal X and Y and the chord length; or null if there
     *         are no vertices.
     */
    protected double[] getChordFrame(Point[] vertices) {
        if ((vertices == null) || (vertices.length == 0)) {
            return null;
        }
        Point first = vertices[0];
        Point last = vertices[vertices.length - 1];
        double length = first.distance(last);
        double ux = (length == 0.0 ? 1.0 : (last.x - first.x) / length);
        double uy = (length == 0.0 ? 0.0 : (last.y - first.y) / length);
        double side = (rightSide ? 1.0 : -1.0);
        return new double[] { (first.x + last.x) / 2.0,
                (first.y + last.y) / 2.0, ux, uy, -uy * side, ux * side, length };
    }

    /**
     * Get the display point at the given distances along the chord and
     * toward the adornment's side from the chord's midpoint.
     * 
     * @param frame
     *            Frame of the chord, as from <code>getChordFrame()</code>.
     * @param along
     *            Distance along the chord.
     * @param toward
     *            Distance toward the adornment's side.
     * @return Display point.
     */
    protected static Point getFramePoint(double[] frame, double along,
            double toward) {
        return new Point((int) Math.round(frame[0] + along * frame[2]
                + toward * frame[4]), (int) Math.round(frame[1] + along
                * frame[3] + toward * frame[5]));
    }

    /**
     * If the decorations are solid, close an outline that runs from the
     * first to the last of the vertices by adding the inner vertices in
     * reverse, so that the filled area follows the edge.
     * 
     * @param outline
     *            Outline to be added to.
     * @param vertices
     *            Vertices of the section of the edge.
     */
    protected void addReturnAlongEdge(ArrayList<Point> outline,
            Point[] vertices) {
        if (decorationsAreSolid()) {
            for (int j = vertices.length - 2; j > 0; j--) {
                outline.add(new Point(vertices[j]));
            }
        }
    }
}
