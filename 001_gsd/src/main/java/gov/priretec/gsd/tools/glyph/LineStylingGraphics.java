package gov.priretec.gsd.tools.glyph;

/**
 * Graphics whose lines carry line styling properties: line width (a.k.a.,
 * thickness) and line style (i.e., solid, dashed, dotted, or dash-dot.) The
 * properties are intended to be attached to line-based graphics such as line
 * strings and polygon edges, which will be rendered according to the property
 * values.
 * <p>
 * The interpretation of the properties is left unspecified.
 */

public interface LineStylingGraphics {

    /**
     * Line style enumeration type for basic line styles supported by
     * line styling graphics.
     */
    enum LineStyle {SOLID, DASHED, DOTTED, DASHDOT};

    /**
     * Get the style of the lines.
     * 
     * @return {@link LineStyle} of the line.
     */
    LineStyle getLineStyle();

    /**
     * Set the style of the lines.
     * 
     * @param newLineStyle
     *            Requested line style to apply to subsequent line drawing
     *            operations.
     */
    void setLineStyle(LineStyle newLineStyle);

    /**
     * Get the line thickness.
     * 
     * @return Line thickness. 
     */
    float getLineThickness();

    /**
     * Sets the line thickness.
     * 
     * @param newLineThickness
     *            Requested line thickness to use in subsequent line drawing
     *            operations.
     */
    void setLineThickness(float newLineThickness);

}
