package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;
import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Shape;

/**
 * Implementation of an adornment that is a text label placed at a fraction of
 * the length of the glyph's path and rotated along it, such as a contour
 * value. Its text may be edited in place.
 */
public class LabelAdornment extends RenderedAdornment {

    // Protected Variables

    /**
     * Fraction of the path's length at which the label is centered.
     */
    protected double fraction;

    /**
     * Font of the label.
     */
    protected Font font;

    /**
     * Text of the label.
     */
    protected String text;

    /**
     * DGM font number of the label.
     */
    protected short dgmFont;

    /**
     * Text edit in progress, or null.
     */
    protected transient TextEditableGlyph.TextEdit edit = null;

    /**
     * Editor of the text edit in progress, or null.
     */
    protected transient GlyphTextEditor textEditor = null;

    // Public Constructors

    /**
     * Constructor.
     * 
     * @param glyph
     *            Glyph to which this adornment is to be attached.
     * @param fraction
     *            Fraction of the path's length at which the label is
     *            centered.
     * @param color
     *            Text color.
     * @param font
     *            Text font.
     * @param text
     *            Text of the label.
     * @param dgmFont
     *            DGM font number.
     */
    public LabelAdornment(MultiPointGlyph glyph, double fraction, Color color,
            Font font, String text, short dgmFont) {
        super(glyph, color);
        this.fraction = fraction;
        this.font = font;
        this.text = text;
        this.dgmFont = dgmFont;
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
        LabelAdornment label = (LabelAdornment) obj;
        return ((fraction == label.fraction)
                && ((font == null) ? label.font == null : font
                        .equals(label.font))
                && ((text == null) ? label.text == null : text
                        .equals(label.text)) && (dgmFont == label.dgmFont));
    }

    /**
     * @return An integer hash code for the calling object.
     */
    @Override
    public int hashCode() {
        return (int) (((long) super.hashCode()
                + Double.valueOf(fraction).hashCode()
                + (font == null ? 0L : font.hashCode())
                + (text == null ? 0L : text.hashCode()) + dgmFont) % Integer.MAX_VALUE);
    }

    @Override
    public void paint(Graphics gc, CoordConverter transformer,
            DisplayProperties properties, Glyph.EditVisualCues editCues,
            Color selectColor) {
        // TODO(glyph): behaviour
    }

    @Override
    public Shape getBoundingShape(Graphics gc, CoordConverter transformer) {
        // TODO(glyph): behaviour
        return null;
    }

    /**
     * @return Fraction of the path's length at which the label is centered.
     */
    public double getFraction() {
        return fraction;
    }

    /**
     * @param fraction
     *            Fraction of the path's length at which the label is to be
     *            centered.
     */
    public void setFraction(double fraction) {
        this.fraction = fraction;
    }

    /**
     * @param text
     *            New text of the label.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @param font
     *            New font of the label.
     */
    public void setFont(Font font) {
        this.font = font;
    }

    /**
     * Start editing the text of the label.
     * 
     * @param edit
     *            Text edit data, filled in when the label is painted.
     * @param textEditor
     *            Editor of the text.
     */
    public void startTextEdit(TextEditableGlyph.TextEdit edit,
            GlyphTextEditor textEditor) {
        this.edit = edit;
        this.textEditor = textEditor;
    }

    /**
     * Finish editing the text of the label.
     */
    public void finishTextEdit() {
        this.edit = null;
        this.textEditor = null;
    }

    // Protected Methods

    @Override
    protected void addToDGM(DGMArray dgm, CoordConverter transformer,
            boolean cartesian) {
        // TODO(glyph): behaviour
    }
}
