package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;
import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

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
        // The cast below holds only if super.equals returns false for anything that is not a
        // LabelAdornment.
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
        // The int hashes are summed in a long so the sum cannot overflow, and the remainder by
        // Integer.MAX_VALUE brings it back into int range. The sign of the sum is kept.
        return (int) (((long) super.hashCode()
                + Double.valueOf(fraction).hashCode()
                + (font == null ? 0L : font.hashCode())
                + (text == null ? 0L : text.hashCode()) + dgmFont) % Integer.MAX_VALUE);
    }

    /**
     * Paint the label: the text centered on its point of the path and
     * rotated along the path, kept upright. While its text is edited, the
     * text edit data is filled in and the selection and caret are drawn. If
     * a selection color is given, only the outline of the label's box is
     * drawn, in that color.
     * 
     * @param gc
     *            Graphics context on which this object should be painted.
     * @param transformer
     *            Object that can be used to convert between lat/lon and
     *            graphic display coordinates.
     * @param properties
     *            Properties for the paint operation.
     * @param editCues
     *            Visual cues to indicate something about the edit state of
     *            the glyph.
     * @param selectColor
     *            Color that the glyph should be painted in if that's what the
     *            program wants, or null.
     */
    @Override
    public void paint(Graphics gc, CoordConverter transformer,
            DisplayProperties properties, Glyph.EditVisualCues editCues,
            Color selectColor) {
        double[] placement = getPlacement(gc, transformer);
        // While the text is being edited, no selection outline is drawn.
        if ((placement == null) || ((edit != null) && (selectColor != null))) {
            return;
        }
        TextLayout layout = getLayout(gc);
        if (selectColor != null) {
            gc.setColor(selectColor);
            ((Graphics2D) gc).draw(getBoundingShape(gc, transformer));
            return;
        }
        float x = -layout.getAdvance() / 2.0f;
        // Putting the baseline at half of ascent minus descent centers the text box on the point.
        // For example, ascent 12 and descent 4 put the baseline 4 below the point, so the box
        // spans -8 to +8.
        float y = (layout.getAscent() - layout.getDescent()) / 2.0f;
        if (edit != null) {
            fillTextEdit(layout, placement);
        }
        // This works on a copy so the translations, rotation, clip and font do not leak into the
        // caller's context. The copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) gc.create();
        g2.translate(placement[0], placement[1]);
        g2.rotate(placement[2]);
        g2.translate(x, y);
        g2.setFont(font);

        // Draw the selected text, if any, over a highlight.
        Shape selectionArea = null;
        // An anchor of -1 means there is no selection. The bounds are clamped to the text so a
        // stale position cannot fall outside it.
        if ((edit != null) && (edit.anchorPos != -1)
                && (edit.anchorPos != edit.caretPos) && (text != null)) {
            selectionArea = layout.getLogicalHighlightShape(
                    Math.max(0, Math.min(edit.anchorPos, edit.caretPos)),
                    Math.min(text.length(),
                            Math.max(edit.anchorPos, edit.caretPos)));
            g2.setColor(properties.transform(ApplicationEnvironment
                    .getApplicationEnvironment().getSelectedBackgroundColor()));
            g2.fill(selectionArea);
        }
        if ((text != null) && (text.length() > 0)) {
            g2.setColor(properties.transform(color));
            g2.drawString(text, 0, 0);
            // The whole text is drawn in the text color first. It is then redrawn, clipped to the
            // selection, in the selected foreground color, so only the selected characters change
            // color.
            if (selectionArea != null) {
                g2.clip(selectionArea);
                g2.setColor(properties.transform(ApplicationEnvironment
                        .getApplicationEnvironment()
                        .getSelectedForegroundColor()));
                g2.drawString(text, 0, 0);
                // This clears the clip so the caret below is not confined to the selection.
                g2.setClip(null);
            }
        }

        // Draw the caret, in the text color or a contrasting one.
        int length = (text == null ? 0 : text.length());
        // A caret position outside 0 to the text length is not drawn. With empty text only
        // position 0 is drawn, and it is valid in the one-space layout.
        if ((edit != null) && (edit.caretPos >= 0) && (edit.caretPos <= length)) {
            Color textColor = properties.transform(color);
            // The caret is drawn in the text color, or else in black, or in white when the text
            // color is black.
            g2.setColor(edit.caretInTextColor ? textColor : (Color.black
                    .equals(textColor) ? Color.white : Color.black));
            Shape[] carets = layout.getCaretShapes(edit.caretPos);
            g2.draw(carets[0]);
            // The second caret shape is null unless the caret falls at a boundary between text of
            // different directions.
            if (carets[1] != null) {
                g2.draw(carets[1]);
            }
        }
        g2.dispose();
    }

    /**
     * @param gc
     *            Graphics context.
     * @param transformer
     *            Coordinate converter.
     * @return The box around the text, rotated along the path, in display
     *         coordinates; empty if the label has no place on the path.
     */
    @Override
    public Shape getBoundingShape(Graphics gc, CoordConverter transformer) {
        double[] placement = getPlacement(gc, transformer);
        if (placement == null) {
            return new Rectangle();
        }
        TextLayout layout = getLayout(gc);
        double width = layout.getAdvance();
        double height = layout.getAscent() + layout.getDescent();
        AffineTransform at = AffineTransform.getTranslateInstance(
                placement[0], placement[1]);
        at.rotate(placement[2]);
        // The box is padded by 2 pixels on the left and right and 1 pixel on the top and bottom.
        // For example, a 40 by 16 text gives a 44 by 18 box from (-22, -9).
        return at.createTransformedShape(new Rectangle2D.Double(
                -width / 2.0 - 2.0, -height / 2.0 - 1.0, width + 4.0,
                height + 2.0));
    }

    /**
     * @param gc
     *            Graphics context.
     * @param transformer
     *            Coordinate converter.
     * @return The box around the text.
     */
    @Override
    public Shape getSelectionOutline(Graphics gc, CoordConverter transformer) {
        return getBoundingShape(gc, transformer);
    }

    /**
     * Add a placemark showing the text at the label's point to a KMZ
     * document.
     * 
     * @param doc
     *            Document object to be used for object creation.
     * @param parents
     *            Elements to which the placemark is added.
     * @param deposit
     *            Shared styles, by identifier.
     * @param referenced
     *            Files the document refers to.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     */
    @Override
    public void toKMZ(Document doc, ArrayList<Element> parents,
            HashMap<String, Element> deposit, HashSet<File> referenced,
            Graphics g, CoordConverter converter) {
        double[] placement = getPlacement(g, converter);
        if (placement == null) {
            return;
        }
        Element placemark = createKMLPlacemarkElement(doc);
        // A null text gives an empty name.
        placemark.appendChild(createElement(doc, "name", (text == null ? ""
                : text)));
        Element style = doc.createElement("Style");
        style.appendChild(createBlankKMLIconStyle(doc));
        Element labelStyle = doc.createElement("LabelStyle");
        labelStyle.appendChild(createElement(doc, "color",
                glyph.getColorAsABGR(color)));
        style.appendChild(labelStyle);
        placemark.appendChild(style);
        placemark.appendChild(glyph.createKMLPoint(doc, converter
                .convert(new Point((int) Math.round(placement[0]), (int) Math
                        .round(placement[1])))));
        parents.add(placemark);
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
        // The edit data is filled in on the next paint, not here.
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

    /**
     * Add the text of the label, centered on its point and turned to the
     * nearest of the four DGM orientations, to a DGM.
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
        addTextToDGM(dgm, transformer, cartesian);
    }

    /**
     * Add the text of the label, in its color, to an extended DGM.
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
        addTextToDGM(dgm, transformer, cartesian);
    }

    // Private Methods

    /**
     * Add the text of the label to a DGM.
     * 
     * @param dgm
     *            DGM to be added to.
     * @param transformer
     *            Coordinate converter.
     * @param cartesian
     *            Whether the DGM is written in display coordinates.
     */
    private void addTextToDGM(DGMArray dgm, CoordConverter transformer,
            boolean cartesian) {
        // The placement is found without a graphics context.
        double[] placement = getPlacement(null, transformer);
        if ((placement == null) || (text == null) || (text.length() == 0)) {
            return;
        }
        try {
            dgm.setTextAlignment(DGMArray.TEXT_ALIGNMENT_HORIZONTAL_MIDDLE,
                    DGMArray.TEXT_ALIGNMENT_VERTICAL_MIDDLE);

            // DGM orientation codes for 0, 90, 180 and 270 degrees
            // counter-clockwise.
            short[] rotations = { DGMArray.TEXT_ORIENTATION_UPDATE_0,
                    DGMArray.TEXT_ORIENTATION_UPDATE_90,
                    DGMArray.TEXT_ORIENTATION_UPDATE_180,
                    DGMArray.TEXT_ORIENTATION_UPDATE_270 };
            // placement[2] is clockwise in display terms, so 360 minus it gives the
            // counter-clockwise angle, and adding 45 before dividing by 90 rounds to the nearest
            // quarter turn. For example, -60 degrees gives 465 % 360 = 105, which is index 1 (90
            // degrees), and 30 gives 15, which is index 0. The sum is always positive, so the
            // index is never negative.
            double degrees = (360.0 - Math.toDegrees(placement[2]) + 45.0) % 360.0;
            dgm.setTextOrientation(rotations[(int) (degrees / 90.0) % 4],
                    DGMArray.TEXT_ORIENTATION_INDIVIDUAL_0);
            dgm.setFont(dgmFont);
            int size = font.getSize();
            // Font sizes below 14 map to 1, 14 to 17 map to 2, 18 to 21 map to 3, 22 to 39 map to
            // 4, and 40 and up map to 5.
            dgm.setCharacterMagnification((short) (size < 14 ? 1
                    : (size < 18 ? 2 : (size < 22 ? 3 : (size < 40 ? 4 : 5)))));
            short[][] coords = getDGMCoordinates(new Point[] { new Point(
                    (int) Math.round(placement[0]),
                    (int) Math.round(placement[1])) }, transformer, cartesian);
            // DGM font numbers of 16 and up select CHARACTER_SETS entry dgmFont - 16 and write
            // Unicode text. Lower numbers write plain text.
            if (dgmFont >= 16) {
                dgm.addUnicodeText(coords[0][0], coords[1][0], text,
                        DGMArray.CHARACTER_SETS[dgmFont - 16]);
            } else {
                dgm.addText(coords[0][0], coords[1][0], text);
            }
        } catch (Exception e) {
            ApplicationEnvironment.getApplicationEnvironment().logBug(
                    "Error.", e);
        }
    }

    /**
     * Get the placement of the label: its point on the path and the angle of
     * the path there, turned by half a turn if need be so that the text is
     * upright.
     * 
     * @param gc
     *            Graphics context.
     * @param transformer
     *            Coordinate converter.
     * @return Array of the X and Y display coordinates of the point and the
     *         angle in radians (display convention, y down); or null if the
     *         path has no point at the label's fraction.
     */
    private double[] getPlacement(Graphics gc, CoordConverter transformer) {
        Point center = glyph.getPointAtFractionAlong(fraction, gc,
                transformer);
        if (center == null) {
            return null;
        }
        double angle = glyph.getAngleAtPointAlong(center, 10, gc, transformer);
        // Java's % keeps the sign of the dividend, so adding 360 and taking the remainder again
        // maps any angle into [0, 360). For example, -30 becomes 330.
        angle = ((angle % 360.0) + 360.0) % 360.0;
        // Angles between 90 and 270 would draw the text upside down, so they are turned by half a
        // turn. For example, 200 becomes 20. The result lies in (-90, 90] or [270, 360).
        if ((angle > 90.0) && (angle < 270.0)) {
            angle -= 180.0;
        }
        return new double[] { center.x, center.y, Math.toRadians(angle) };
    }

    /**
     * @param gc
     *            Graphics context, or null.
     * @return Layout of the text (a space if there is none) in the label's
     *         font.
     */
    private TextLayout getLayout(Graphics gc) {
        // Without a Graphics2D, the text is measured with antialiasing and fractional metrics on.
        // The result may differ slightly from what a screen context measures.
        FontRenderContext context = (gc instanceof Graphics2D ? ((Graphics2D) gc)
                .getFontRenderContext() : new FontRenderContext(null, true,
                true));
        // TextLayout rejects an empty string, so a single space stands in for missing text. This
        // still gives the layout a height and a caret position at 0.
        return new TextLayout(((text == null) || (text.length() == 0) ? " "
                : text), font, context);
    }

    /**
     * Fill in the text edit data for the label as painted: its one line's
     * layout, offsets and height, and the rotation that takes display points
     * into the layout's coordinates, measured from the top left of the text.
     * 
     * @param layout
     *            Layout of the text.
     * @param placement
     *            Placement of the label, as from <code>getPlacement()</code>.
     */
    private void fillTextEdit(TextLayout layout, double[] placement) {
        edit.textLayout = new TextLayout[] { layout };
        edit.lineOffsets = new int[] { 0 };
        edit.linePixelOffsets = new int[] { 0 };
        // The height is rounded up so the line is never shorter than the text.
        edit.lineHeight = (int) Math.ceil(layout.getAscent()
                + layout.getDescent());
        // The translation is applied before the rotation. A display point is first taken relative
        // to the label's center and then turned back by the path angle.
        AffineTransform unrotate = AffineTransform
                .getRotateInstance(-placement[2]);
        unrotate.translate(-placement[0], -placement[1]);
        // The Dimension is the center's offset from the text's top left. For example, an advance
        // of 41 and a line height of 17 give (21, 8).
        edit.setRotationParameters(unrotate, new Dimension(
                Math.round(layout.getAdvance() / 2.0f), edit.lineHeight / 2));
    }
}
