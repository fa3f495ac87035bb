package gov.priretec.gsd.tools.glyph;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;

/**
 * Implementation of an edge adornment whose decorations are triangles rooted
 * on the edge, filled or open, such as the barbs of a cold front. It places
 * and outlines its decorations as the arc adornment does; only their shape
 * differs.
 */
public class TriangleEdgeAdornment extends ArcEdgeAdornment {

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
     *            Whether the triangles are filled.
     */
    public TriangleEdgeAdornment(MultiPointGlyph glyph, Color color,
            boolean rightSide, boolean connected, double intervalBetween,
            double intervalWithin, double offsetForFirst, boolean solid) {
        super(glyph, color, rightSide, connected, intervalBetween,
                intervalWithin, offsetForFirst, solid);
    }

    // Protected Methods

    /**
     * Get an equilateral triangle on the chord from the first to the last of
     * the vertices, pointing to the adornment's side of the edge.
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
        double halfBase = frame[6] / 2.0;
        Point apex = getFramePoint(frame, 0.0, halfBase * Math.sqrt(3.0));
        ArrayList<Point> outline = new ArrayList<Point>();
        outline.add(getFramePoint(frame, -halfBase, 0.0));
        outline.add(new Point(apex));
        outline.add(getFramePoint(frame, halfBase, 0.0));
        addReturnAlongEdge(outline, vertices);
        return new OutlineDecoration(this, outline.toArray(new Point[outline
                .size()]), apex, solid);
    }
}
