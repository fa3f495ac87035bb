package gov.priretec.gsd.tools.glyph;

import java.awt.Color;
import java.awt.Point;

/**
 * Implementation of an edge adornment whose decorations are semicircles
 * rooted on the edge, filled or open, such as the bumps of a warm front or
 * the scallops of a cloud line.
 */
public class ArcEdgeAdornment extends RootedEdgeAdornment {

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

    @Override
    protected Decoration getDecorationFor(Point[] vertices) {
        // TODO(glyph): behaviour
        return null;
    }
}
