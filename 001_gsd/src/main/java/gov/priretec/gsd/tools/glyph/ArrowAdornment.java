package gov.priretec.gsd.tools.glyph;

import java.awt.Color;
import java.awt.Graphics;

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

    @Override
    protected void createShape(Graphics gc, CoordConverter transformer) {
        // TODO(glyph): behaviour
    }
}
