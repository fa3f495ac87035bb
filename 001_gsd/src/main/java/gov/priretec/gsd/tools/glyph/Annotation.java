package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;
import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * The <code>Annotation</code> class provides the backing implementation of
 * the annotation glyph.  This glyph represents a string of text displayed
 * at a particular location on a graphic.
 * </p>
 * 
 */
public class Annotation extends Symbol implements TimerRefreshableGlyph, TextEditableGlyph, Linear, Fillable {

    // Namespaced constants
    /**
     * Stroking instance for edit mode bounding rectangle.
     */
    protected static final BasicStroke  EDIT_STROKER = new BasicStroke(0.5f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND,10f,new float[] {2f,2f},3f);

    // Namespaced statics
    /**
     * Set of editing actions that this class can perform.
     */
    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS;

    static {
        EnumSet<EditingAction> extraActions = EnumSet.of(
                EditingAction.CHANGE_TEXT,
                EditingAction.ROTATE,
                EditingAction.FONT_BOLD,
                EditingAction.FONT_ITALIC,
                EditingAction.HORIZONTAL_ALIGNMENT,
                EditingAction.FONT_NAME,
                EditingAction.FONT_POINT_SIZE,
                EditingAction.LINE_THICKNESS,
                EditingAction.BACKGROUND_COLOR,
                EditingAction.BACKGROUND_BORDER_COLOR,
                EditingAction.BACKGROUND_BORDER_STYLE,
                EditingAction.BACKGROUND_FILL_OPACITY,
                EditingAction.TEXT_MENU
                );
        // The parent's set is copied, so adding actions here does not change
        // Symbol.ALLOWABLE_EDITS.
        ALLOWABLE_EDITS = EnumSet.copyOf(Symbol.ALLOWABLE_EDITS);
        ALLOWABLE_EDITS.addAll(extraActions);
    }

    // Namespaced statics
    /**
     * Possible horizontal alignment strategies for text.
     */
    public enum HorizontalAlignment {
        LEFT("Left"), CENTER("Center"), RIGHT("Right");

        /**
         * Returns the horizontal alignment value for the identifier.
         * @param identifier Identifier
         * @return Horizontal alignment, or <code>null</code> if it could not be determined.
         */
        public static HorizontalAlignment typeFor(String identifier) {
            // Matching is exact and case-sensitive. A null identifier matches nothing and gives
            // null.
            for (HorizontalAlignment style : allStyles) {
                if (style.identifier.equals(identifier))
                    return style;
            }
            return null;
        }

        /**
         * Returns the list of possible identifiers for alignment values.
         * @return Array of strings.
         */
        public static String[] getList() {
            return new String[] { LEFT.identifier, CENTER.identifier, RIGHT.identifier };
        }

        /**
         * Set of all alignment strategies.
         */
        private static final EnumSet<HorizontalAlignment> allStyles = EnumSet.allOf(HorizontalAlignment.class);

        /**
         * Identifier for this style.
         */
        private String identifier;

        /**
         * Returns the identifier for this style.
         * @return Identifier string.
         */
        public String getIdentifier() {
            return identifier;
        }

        /**
         * Creates the horizontal alignment object with the given identifier.
         * @param identifier Textual representation of the value.
         */
        private HorizontalAlignment(String identifier) {
            this.identifier = identifier;
        }
    }

    /**
     * Attempts to determine the fill opacity from the background fill opacity
     * attribute.  This is a convenience method for subclasses to use in their
     * constructors when parsing their own familiar sets of attributes.
     * @param name Name of the background fill opacity attribute.
     * @param attributes Set of attributes to parse.
     * @return Fill opacity indicated by the attributes.  Will return
     * {@link Fillable.FillOpacity#HOLLOW} if not specified or if it cannot be
     * determined.
     */
    protected static Fillable.FillOpacity getFillOpacity(String name, HashMap<String, ConfigAction> attributes) {
        ChoiceAction choice = getChoiceAction(name,attributes);
        if (choice == null)
            return Fillable.FillOpacity.HOLLOW;
        // An unknown value falls back to HOLLOW, just as a missing attribute does.
        Fillable.FillOpacity style = Fillable.FillOpacity.typeFor(choice.getValue());
        return style == null ? Fillable.FillOpacity.HOLLOW : style;
    }

    /**
     * Attempts to determine the border style from the background border style
     * attribute.  This is a convenience method for subclasses to use in their
     * constructors when parsing their own familiar sets of attributes.
     * @param name Name of the background border style attribute.
     * @param attributes Set of attributes to parse.
     * @return Border style indicated by the attributes.  Will return
     * {@link Fillable.BorderStyle#INVISIBLE} if not specified or if it cannot be
     * determined.
     */
    protected static Fillable.BorderStyle getBorderStyle(String name, HashMap<String, ConfigAction> attributes) {
        ChoiceAction choice = getChoiceAction(name,attributes);
        if (choice == null)
            return Fillable.BorderStyle.INVISIBLE;
        Fillable.BorderStyle style = Fillable.BorderStyle.typeFor(choice.getValue());
        return style == null ? Fillable.BorderStyle.INVISIBLE : style;
    }

    /**
     * Attempts to determine the line thickness of the background border from the
     * background border thickness attribute.  This is a convenience method for
     * subclasses to use in their constructors when parsing their own familiar
     * sets of attributes.
     * @param name Name of the line thickness attribute.
     * @param attributes Set of attributes to parse.
     * @return Border thickness indicated by the attributes.  Will return 0 as
     * a default if not specified or if it cannot be determined.
     */
    protected static int getLineThickness(String name, HashMap<String, ConfigAction> attributes) {
        ChoiceAction choice = getChoiceAction(name,attributes);
        if (choice == null)
            return 0;
        // A thickness cannot go below 0, and the default is 0.
        return convertStringToInteger(choice.getValue(),0,Integer.MAX_VALUE,0);
    }

    /**
     * Attempts to determine the point size of the font from the font point size
     * attribute.  This is a convenience method for subclasses to use in their
     * constructors when parsing their own familiar sets of attributes.
     * @param name Name of the font point size attribute.
     * @param attributes Set of attributes to parse.
     * @return Point size indicated by the attribute, or 10 if not specified or if
     * it cannot be determined.
     */
    protected static int getFontPointSize(String name, HashMap<String, ConfigAction> attributes) {
        ChoiceAction choice = getChoiceAction(name,attributes);
        if (choice == null)
            return 10;
        // A point size cannot go below 4, and the default is 10.
        return convertStringToInteger(choice.getValue(),4,Integer.MAX_VALUE,10);
    }

    /**
     * Attempts to determine the horizontal alignment from the alignment adjustment
     * attribute.  This is a convenience method for subclasses to use in their
     * constructors when parsing their own familiar sets of attributes.
     * @param name Name of the alignment adjustment attribute.
     * @param attributes Set of attributes to parse.
     * @return Horizontal alignment indicated by the attribute, or
     * {@link HorizontalAlignment#CENTER} if not specified or if it cannot be
     * determined.
     */
    protected static HorizontalAlignment getHorizontalAlignment(String name, HashMap<String, ConfigAction> attributes) {
        ChoiceAction choice = getChoiceAction(name,attributes);
        if (choice == null)
            return HorizontalAlignment.CENTER;
        HorizontalAlignment alignment = HorizontalAlignment.typeFor(choice.getValue());
        return alignment == null ? HorizontalAlignment.CENTER : alignment;
    }

    /**
     * Returns the text parameter from the set of parameters.  This is a
     * convenience method for subclasses to use in their constructors when parsing
     * their own familiar sets of parameters.
     * @param parameters Set of parameters to parse.
     * @return Text string contained in the parameters, or an empty string if
     * not specified or if it cannot be determined (missing, wrong type).
     */
    protected static String getText(HashMap<String, Object> parameters) {
        Object object = parameters.get("text");
        // A non-String value is treated as missing, so text is never null after construction.
        if (object == null || !(object instanceof String))
            return "";
        return (String)object;
    }

    // Members
    /**
     * Text font.
     */
    protected Font              font;

    /**
     * Horizontal alignment strategy.
     */
    protected HorizontalAlignment horizontalAlignment;

    /**
     * Text to draw.
     */
    protected String            text;

    /**
     * Line style of the background fill decoration.
     */
    protected LineStyle         style = LineStyle.SOLID;

    /**
     * Line thickness of the background fill decoration.
     */
    protected int               thickness = 0;

    /**
     * True if a background border is present, false if it is drawn borderless.
     */
    protected boolean           border = false;

    /**
     * Border color of the background fill decoration.
     */
    protected Color             backgroundBorderColor;

    /**
     * Fill color of the background decoration.  Alpha represents the fill opacity.
     */
    protected Color             backgroundFillColor;

    /**
     * DGM font identifier.
     */
    protected short             dgmFont = 0;

    /**
     * Edit structure used to manipulate the text during editing.  This starts
     * off as uninitialized.
     */
    protected transient TextEdit                    edit = null;

    /**
     * Text editing helper.
     */
    protected transient GlyphTextEditor             textEditor = null;

    /**
     * Trigger provider responsible for supplying a timer for the caret.
     */
    protected transient TimerRefreshableGlyph.TriggerProvider triggerProvider = null;

    /**
     * Bounding shape for the glyph not considering rotation.  Includes the
     * background fill shape.
     */
    protected transient Rectangle                   unrotatedBackgroundShape = null;

    /**
     * Bounding shape for the glyph including rotation.  Includes the background
     * fill shape.
     */
    protected transient Shape                       backgroundShape = null;

    /**
     * Creates an annotation glyph using the supplied parameters and attributes.
     * @param parameters Parameters containing at least the <code>text</code> key,
     * and the <code>location</code> key from the parent class.
     * @param attributes Attributes containing at least the <code>fontName</code>,
     * <code>fontBold</code>, <code>fontItalic</code>,
     * <code>fontPointSize</code>, and
     * <code>color</code> keys from the parent classes.
     */
    public Annotation(HashMap<String, Object> parameters, HashMap<String, ConfigAction> attributes) {
        super(parameters,attributes);
        String family = getFontFamily("fontName",attributes);
        boolean bold = getToggleState("fontBold",attributes,false);
        boolean italic = getToggleState("fontItalic",attributes,false);
        // PLAIN is 0, so the sum combines the BOLD and ITALIC bits.
        font = new Font(family,Font.PLAIN + (bold ? Font.BOLD : 0) + (italic ? Font.ITALIC : 0),getFontPointSize("fontPointSize",attributes));
        horizontalAlignment = getHorizontalAlignment("horizontalAlignment",attributes);
        Fillable.BorderStyle borderStyle = getBorderStyle("backgroundBorderStyle",attributes);
        // Only dashed versus solid is kept in style. INVISIBLE is recorded by border being false.
        style = (borderStyle == Fillable.BorderStyle.DASHED ? LineStyle.DASHED : LineStyle.SOLID);
        thickness = getLineThickness("lineThickness",attributes);
        border = (borderStyle != Fillable.BorderStyle.INVISIBLE);
        FillOpacity opacity = getFillOpacity("backgroundFillOpacity",attributes);
        backgroundBorderColor = getColor("backgroundBorderColor",attributes,Color.white);
        Color color = getColor("backgroundColor",attributes,Color.black);
        // The opacity becomes the alpha of the fill color. If there is no fill color, later
        // opacity changes have nothing to apply to.
        backgroundFillColor = color == null ? null : new Color(color.getRed(),color.getGreen(),color.getBlue(),opacity.getAlpha());
        text = getText(parameters);
    }

    /**
     * Returns true if the given object is the same as this object.
     * @param obj Object to compare.
     * @return True if the object specified is the same as this one.
     */
    @Override
    public boolean equals(Object obj) {
        // dgmFont and the transient edit state are not compared.
        if (super.equals(obj) &&
                obj instanceof Annotation &&
                font.equals(((Annotation)obj).font) &&
                horizontalAlignment == ((Annotation)obj).horizontalAlignment &&
                border == ((Annotation)obj).border &&
                style == ((Annotation)obj).style &&
                thickness == ((Annotation)obj).thickness &&
                (backgroundBorderColor == null && ((Annotation)obj).backgroundBorderColor == null ||
                         backgroundBorderColor != null && backgroundBorderColor.equals(((Annotation)obj).backgroundBorderColor)) &&
                (backgroundFillColor == null && ((Annotation)obj).backgroundFillColor == null ||
                         backgroundFillColor != null && backgroundFillColor.equals(((Annotation)obj).backgroundFillColor)) &&
                text.equals(((Annotation)obj).text)) {
            return true;
        }
        return false;
    }

    /**
     * The hash code will be equal to that of the parent class plus the hash
     * codes of the font, border, line style, thickness, background colors,
     * horizontal alignment and text.
     * @return Hash code.
     */
    @Override
    public int hashCode() {
        // This sums the same fields that equals compares. A null style hashes as SOLID.
        return (super.hashCode() + font.hashCode() + (border ? 1 : 0) + (style == null ? LineStyle.SOLID : style).hashCode() + thickness +
                (backgroundBorderColor != null ? backgroundBorderColor.hashCode() : 0) +
                (backgroundFillColor != null ? backgroundFillColor.hashCode() : 0) +
                horizontalAlignment.hashCode() + text.hashCode());
    }

    /**
     * Clones this object, resetting the edit mode as in the constructor.
     * @return Cloned object.
     */
    @Override
    public Object clone() {
        Annotation glyph = null;
        try {
            glyph = (Annotation)super.clone();
            glyph.text = new String(text);
            // Edit state, the timer and the cached shapes are not shared with the original. The
            // clone rebuilds them lazily.
            glyph.edit = null;
            glyph.textEditor = null;
            glyph.triggerProvider = null;
            glyph.unrotatedBackgroundShape = null;
            glyph.backgroundShape = null;
        }
        catch(Exception e) {
            ApplicationEnvironment.getApplicationEnvironment().logBug("Clone error.",e);
            e.printStackTrace();
        }
        // This returns null if cloning failed.
        return glyph;
    }

    /**
     * If in edit mode, draws the text plus the edit decoration (which remains
     * invariant under rotation).  If a <code>null</code> selection color was
     * specified, draws the text interactively over the specified graphics context.
     * @param gc Graphics context.
     * @param transformer Coordinate conversion methods.
     * @param properties Display properties.
     * @param editCues Edit visual cues.
     * @param selectColor Color of selection decoration.  If a <code>null</code>
     * color was specified, a standard rendering will be drawn without the
     * decoration.
     */
    @Override
    public void paint(Graphics gc, CoordConverter transformer, DisplayProperties properties, EditVisualCues editCues, Color selectColor) {
        // While the text is being edited, the selection decoration is not drawn at all.
        if (editType == EditType.CHANGE_TEXT && selectColor != null)
            return;
        mapToDisplayCoordinates(gc,transformer);
        if (editType == EditType.CHANGE_TEXT || selectColor != null) {
            gc.setColor(properties.transform(selectColor != null ? selectColor : color));
            // The border thickness plus one is added to the padding, so the outline clears the
            // border. For example, with a thickness of 2 the inflation is 7 by 5.
            int extraInflateForBorder = (border ? thickness : 0) + 1;
            Shape boundingShape = getBoundingShape(gc,transformer,4 + extraInflateForBorder,2 + extraInflateForBorder);
            if (selectColor == null) {
                // In edit mode the dashed outline is produced by stroking the shape with
                // EDIT_STROKER and then drawing the result.
                boundingShape = EDIT_STROKER.createStrokedShape(boundingShape);
            }
            ((Graphics2D)gc).draw(boundingShape);

            // If selection, just draw the decoration and don't draw the text.
            if (selectColor != null) {
                return;
            }
        }

        Graphics2D gc2 = (Graphics2D)gc;
        gc2.setFont(font);

        // If a background shape was specified, draw it.
        if ((backgroundFillColor != null && backgroundFillColor.getAlpha() > 0)) {
            gc2.setColor(properties.transform(backgroundFillColor));
            gc2.fill(backgroundShape);
        }
        if ((backgroundBorderColor != null && border)) {

            gc2.setColor(properties.transform(backgroundBorderColor));
            if (gc instanceof LineStylingGraphics) {
                LineStylingGraphics lineStylingGC = (LineStylingGraphics)gc;
                LineStylingGraphics.LineStyle oldStyle = lineStylingGC.getLineStyle();
                // The previous style and thickness are restored afterwards, so later drawing on
                // this context is unaffected.
                lineStylingGC.setLineStyle(style == LineStyle.DASHED ? LineStylingGraphics.LineStyle.DASHED : LineStylingGraphics.LineStyle.SOLID);
                float oldThickness = lineStylingGC.getLineThickness();
                lineStylingGC.setLineThickness(border ? thickness : 0);
                ((Graphics2D)gc).draw(backgroundShape);
                lineStylingGC.setLineStyle(oldStyle);
                lineStylingGC.setLineThickness(oldThickness);
            }
            else {
                // Without a line-styling context, the outline is built as a stroked shape and then
                // drawn and filled, using dashes 6 px on and 6 px off.
                final float[] DASH_ARRAY = new float[] { 6.0f, 6.0f };
                final float DASH_OFFSET = (float)(style == LineStyle.DASHED ? 9.0 : 0.0);
                Shape shape = new BasicStroke(thickness,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,10f,style == LineStyle.DASHED ? DASH_ARRAY : null,DASH_OFFSET).createStrokedShape(backgroundShape);
                ((Graphics2D)gc).draw(shape);
                ((Graphics2D)gc).fill(shape);
            }
        }

        FontMetrics fm = gc.getFontMetrics(font);
        int delta = fm.getMaxAscent() + fm.getMaxDescent();
        double orientation = getActualOrientation(transformer);
        double adjustedAngle = Math.toRadians(orientation) * -1.;
        double xDelta = -delta * Math.sin(adjustedAngle);
        double yDelta =  delta * Math.cos(adjustedAngle);
        // Rounds half away from zero, so 3.5 becomes 4 and -3.5 becomes -4. At orientation 0 the
        // per-line step is (0, lineHeight). At 90 degrees the adjusted angle is -pi/2, so the step
        // becomes (lineHeight, 0).
        Dimension offsets = new Dimension((int)(xDelta + (xDelta < 0 ? -0.5 : 0.5)), (int)(yDelta + (yDelta < 0 ? -0.5 : 0.5)));
        // This is the same rotated step, but for the ascent only. It moves each line's baseline
        // below the rotated top edge, because drawString places text on its baseline.
        xDelta = -fm.getMaxAscent() * Math.sin(adjustedAngle);
        yDelta =  fm.getMaxAscent() * Math.cos(adjustedAngle);
        Dimension ascentOffsets = new Dimension((int)(xDelta + (xDelta < 0 ? -0.5 : 0.5)), (int)(yDelta + (yDelta < 0 ? -0.5 : 0.5)));

        // This is slightly different than the basic bounding rect because the orientation shifts
        // the upper-left.
        Rectangle boundingRect = getBoundingShapeBeforeRotation(gc,transformer);

        // Resolve the bounding rect coordinates to rotated coordinates.
        xDelta = (boundingRect.x - pixelLoc.x) * Math.cos(adjustedAngle) -
                 (boundingRect.y - pixelLoc.y) * Math.sin(adjustedAngle);
        // Rotates the unrotated top-left corner about pixelLoc by the same angle the text is drawn
        // at, giving where the first line starts on screen.
        yDelta = (boundingRect.x - pixelLoc.x) * Math.sin(adjustedAngle) +
                 (boundingRect.y - pixelLoc.y) * Math.cos(adjustedAngle);
        Point startPoint = new Point(pixelLoc.x + (int)(xDelta + (xDelta < 0 ? -0.5 : 0.5)),
                                     pixelLoc.y + (int)(yDelta + (yDelta < 0 ? -0.5 : 0.5)));

        if (edit == null)
            edit = new TextEdit();
        // Refreshed on every paint so that mouse hit-testing in edit() maps points using the
        // current orientation and location.
        edit.setRotationParameters(AffineTransform.getRotateInstance(Math.toRadians(orientation),pixelLoc.x,pixelLoc.y),
                                   new Dimension(boundingRect.width / 2 - pixelLoc.x,boundingRect.height / 2 - pixelLoc.y));
        int offset;
        int nextOffset;
        int endOfLine;
        int lines;
        String[] line = null;
        if (text != null && text.length() != 0) {
            // Counts the newline characters plus one. For example, "a\nb" gives 2 lines, and "a\n"
            // also gives 2 because the trailing empty line counts.
            int totalLines = 1;
            offset = -1;
            while ((offset = text.indexOf('\n',offset)) != -1) {
                totalLines++;
                offset++;
            }

            line = new String[totalLines];

            // The arrays are only reallocated when the layouts have been invalidated. Every change
            // to the text, font or alignment nulls textLayout, which keeps the array length equal
            // to the line count.
            if (edit.textLayout == null) {
                edit.textLayout = new TextLayout[totalLines];
                edit.lineOffsets = new int[totalLines];
                edit.linePixelOffsets = new int[totalLines];
            }

            lines = 0;
            offset = 0;
            // The loop ends when no further newline is found. In that case nextOffset is -1, so
            // offset becomes 0 and fails the test.
            do
            {
                nextOffset = text.indexOf('\n',offset);
                endOfLine = (nextOffset == -1 ? text.length() : nextOffset);
                line[lines] = text.substring(offset,endOfLine);

                // If the text layout hasn't been computed yet, do it and save the offset.
                if (edit.textLayout[lines] == null) {
                    // Use a " " in place of the empty string during layout purposes.

                    edit.textLayout[lines] = new TextLayout(line[lines].length() == 0 ? " " : line[lines],font,gc2.getFontRenderContext());
                    edit.lineOffsets[lines] = offset;

                    // The pixel offset for the horizontal alignment is computed relative to the
                    // unrotated bounding rectangle and stored along with the layout.
                    edit.linePixelOffsets[lines] = horizontalAlignment == HorizontalAlignment.LEFT ? 0 :
                        (boundingRect.width -
                                (line[lines].length() == 0 ? 0 : fm.stringWidth(line[lines])))
                                / (horizontalAlignment == HorizontalAlignment.CENTER ? 2 : 1);
                }
                lines++;
                offset = nextOffset + 1;
            } while (offset > 0);
        }
        else {
            // Need to specify something or the rotation strategy will fail because it will get confused with the arrays below.
            line = new String[] { "" };

            // If the text layout hasn't been computed yet, use a " " in place of the empty string.
            if (edit.textLayout == null) {
                // TextLayout does not accept an empty string, so a single space still gives a
                // caret shape and hit-testing for empty text.
                edit.textLayout = new TextLayout[] { new TextLayout(" ",font,gc2.getFontRenderContext()) };
                edit.lineOffsets = new int[1];
                edit.linePixelOffsets = new int[1];
            }
        }

        // Capture selection start and end.
        int selStart = -1;
        int selEnd = -1;
        // A selection exists only while text editing, with an anchor set that differs from the
        // caret. Selection start is always the lower of the two positions.
        if (editType == EditType.CHANGE_TEXT && edit.anchorPos != -1) {
            if (edit.anchorPos != edit.caretPos) {
                selStart = edit.anchorPos > edit.caretPos ? edit.caretPos : edit.anchorPos;
                selEnd =   edit.anchorPos < edit.caretPos ? edit.caretPos : edit.anchorPos;
            }
        }

        for (lines = 0; lines < line.length; lines++) {
            int rotateX = startPoint.x + ascentOffsets.width + offsets.width * lines;
            int rotateY = startPoint.y + ascentOffsets.height + offsets.height * lines;
            gc2.translate(rotateX,rotateY);
            gc2.rotate(Math.toRadians(-orientation));

            // Apply the stored pixel offset of the line for alignment.  If it's
            // left-aligned, this will be zero.
            if (edit.linePixelOffsets != null && edit.linePixelOffsets[lines] != 0) {
                gc.translate(edit.linePixelOffsets[lines],0);
            }

            // Draw the selection background under, and the highlight text on top of it.
            Shape selectionArea = null;
            if (selStart != -1) {
                // Converts the text-wide selection to this line's indices and clamps it to the
                // line. For example, selecting 1..5 in "ab\ncd" gives 1..2 on the first line and
                // 0..2 on the second.
                int thisSelStart = selStart - edit.lineOffsets[lines];
                int thisSelEnd = selEnd - edit.lineOffsets[lines];
                if (thisSelStart < line[lines].length() && thisSelEnd > 0) {
                    if (thisSelStart < 0)
                        thisSelStart = 0;
                    if (thisSelEnd > line[lines].length())
                        thisSelEnd = line[lines].length();

                    selectionArea = edit.textLayout[lines].getLogicalHighlightShape(thisSelStart,thisSelEnd);
                    gc2.setColor(properties.transform(ApplicationEnvironment.getApplicationEnvironment().getSelectedBackgroundColor()));
                    gc2.fill(selectionArea);
                }
            }
            // Lines that are blank or whitespace-only skip drawString, but they still get caret
            // and selection handling.
            if (line[lines].trim().length() > 0) {
                gc2.setColor(properties.transform(color));
                gc2.drawString(line[lines],0,0); // Offsets not needed because of the rotation strategy.
            }

            // If in edit mode, need to draw the highlighted selection after the material.
            if (editType == EditType.CHANGE_TEXT) {
                // Draw the selection text.
                if (selectionArea != null) {
                    // Better performance if I apply a clip and redraw.
                    gc2.setClip(selectionArea);
                    gc2.setColor(properties.transform(ApplicationEnvironment.getApplicationEnvironment().getSelectedForegroundColor()));
                    gc2.drawString(line[lines],0,0);
                    gc2.setClip(null);
                }

                // If the caret is currently active or passive for this line, draw it.
                int caretPos = edit.caretPos - edit.lineOffsets[lines];
                // The upper bound includes the line length, so the caret can sit after the last
                // character of a line.
                if (caretPos >= 0 && caretPos <= line[lines].length()) {
                    // If the color isn't in text color, make it a contrast color with the current draw color.
                    if (!edit.caretInTextColor) {
                        // The contrast is chosen against whatever color was set last. That is the
                        // text color or the selected foreground color.
                        gc2.setColor(gc2.getColor().equals(Color.black) ? Color.white : Color.black);
                    }
                    else {
                        gc2.setColor(properties.transform(color));
                    }
                    try {
                        Shape[] carets = edit.textLayout[lines].getCaretShapes(caretPos);
                        gc2.draw(carets[0]);
                        // The second caret shape is only present for a split caret, and is null
                        // otherwise.
                        if (carets[1] != null) {
                            gc2.draw(carets[1]);
                        }
                    }
                    catch(Exception e) {
                        ApplicationEnvironment.getApplicationEnvironment().logBug("Error occurred while attempting to draw carets for position " + caretPos,e);
                    }
                }
            }

            // Remove the translation for the selection and alignment.
            if (edit.linePixelOffsets != null && edit.linePixelOffsets[lines] != 0) {
                gc.translate(-edit.linePixelOffsets[lines],0);
            }

            // Undo the rotation and translation for this line.
            gc2.rotate(Math.toRadians(orientation));
            gc2.translate(-rotateX,-rotateY);
        }
    }

    /**
     * Responds to a mouse click.  If left-mouse released, this starts the
     * requested edit, otherwise it does nothing.
     * @param type Editing action requested.
     * @param action Configured action for the editing action.
     * @param event Mouse event.
     * @param gc Graphics context.
     * @param transformer Coordinate conversion methods.
     * @return True if mouse event was successfully accepted.
     */
    @Override
    public boolean startEdit(EditingAction type, ConfigAction action, MouseEvent event, Graphics gc, CoordConverter transformer) {
        // Only a left-button release starts an edit. Every other event is declined.
        if (event.getType() != MouseEvent.Type.RELEASE || event.getButton() != 1)
            return false;

        if (type == EditingAction.FINISH_CREATION) {
            // Start the edit with the parent type, then change to text editing.
            super.startEdit(type,action,event,gc,transformer);
            // After the parent has handled creation, a new annotation drops straight into text
            // editing.
            type = EditingAction.CHANGE_TEXT;
        }

        if (type == EditingAction.CHANGE_TEXT) {
            editType = EditType.CHANGE_TEXT;

            if (edit == null)
                edit = new TextEdit();
            if (textEditor == null)
                textEditor = GlyphTextEditor.getGlyphTextEditor();
    
            // The color of the caret starts as the text color, then gets set to a contrast color during each timer update.
            edit.caretInTextColor = true;
            // Nulling the layouts makes the next paint rebuild the per-line arrays.
            edit.textLayout = null; // Trigger re-build.
            FontMetrics fm = gc.getFontMetrics(font);
            edit.lineHeight = fm.getMaxAscent() + fm.getMaxDescent();
    
            // Start the timer for the caret trigger.
            if (triggerProvider == null)
                triggerProvider = ApplicationEnvironment.getApplicationEnvironment().getTimerTriggerProvider();
            // The caret color toggles every 500 ms through timerTriggeredRefresh.
            triggerProvider.startRefreshTimer(this,500);
            textEditor.startEdit(this,text,true);
    
            return true;
        }
        else if (type == EditingAction.ROTATE) {
            mapToDisplayCoordinates(gc,transformer);
            editType = EditType.ROTATE;
            return true;
        }
        else if (type == EditingAction.FONT_BOLD) {
            // The property edits below are applied at once and leave editType unchanged.
            boolean bold = ((ToggleAction)action).getState();
            setFont(new Font(font.getFamily(),font.PLAIN + (bold ? font.BOLD : 0) + (font.isItalic() ? font.ITALIC : 0),font.getSize()));
            return false;
        }
        else if (type == EditingAction.FONT_ITALIC) {
            boolean italic = ((ToggleAction)action).getState();
            setFont(new Font(font.getFamily(),font.PLAIN + (font.isBold() ? font.BOLD : 0) + (italic ? font.ITALIC : 0),font.getSize()));
            return false;
        }
        else if (type == EditingAction.HORIZONTAL_ALIGNMENT) {
            setHorizontalAlignment(HorizontalAlignment.typeFor(((ChoiceAction)action).getValue()));
            return false;
        }
        else if (type == EditingAction.FONT_NAME) {
            setFont(new Font(((ChoiceAction)action).getValue(),font.PLAIN + (font.isBold() ? font.BOLD : 0) + (font.isItalic() ? font.ITALIC : 0),font.getSize()));
            return false;
        }
        else if (type == EditingAction.FONT_POINT_SIZE) {
            // Uses the same bounds and fallback as getFontPointSize, so menu edits and loaded
            // attributes agree.
            int size = convertStringToInteger(((ChoiceAction)action).getValue(),4,Integer.MAX_VALUE,10);
            setFont(new Font(font.getFamily(),font.PLAIN + (font.isBold() ? font.BOLD : 0) + (font.isItalic() ? font.ITALIC : 0),size));
            return false;
        }
        else if (type == EditingAction.BACKGROUND_COLOR) {
            setBackgroundColor(convertRGBStringToColor(((ChoiceAction)action).getValue()));
            return false;
        }
        else if (type == EditingAction.BACKGROUND_BORDER_COLOR) {
            setBackgroundBorderColor(convertRGBStringToColor(((ChoiceAction)action).getValue()));
            return false;
        }
        else if (type == EditingAction.BACKGROUND_BORDER_STYLE) {
            setBorderStyle(Fillable.BorderStyle.typeFor(((ChoiceAction)action).getValue()));
            return false;
        }
        else if (type == EditingAction.LINE_THICKNESS) {
            setThickness(convertStringToInteger(((ChoiceAction)action).getValue(),0,Integer.MAX_VALUE,0));
            return false;
        }
        else if (type == EditingAction.BACKGROUND_FILL_OPACITY) {
            setFillOpacity(Fillable.FillOpacity.typeFor(((ChoiceAction)action).getValue()));
            return false;
        }
        else        
            return super.startEdit(type,action,event,gc,transformer);
    }

    /**
     * Responds to a mouse event.  During text editing, the event is mapped to
     * a character index and passed on to the text editor; during rotation, the
     * orientation follows the cursor.  Other edits are handled by the parent
     * class.
     * @param event Mouse event.
     * @param gc Graphics context.
     * @param transformer Coordinate conversion methods.
     * @return True to indicate the event was accepted.
     */
    @Override
    public boolean edit(MouseEvent event, Graphics gc, CoordConverter transformer) {
        if (editType == EditType.CHANGE_TEXT) {
            // Other event types are ignored but still reported as accepted.
            if (event.getType() != MouseEvent.Type.PRESS && event.getType() != MouseEvent.Type.DOUBLECLICK &&
                event.getType() != MouseEvent.Type.RELEASE && event.getType() != MouseEvent.Type.MOVE)
                return true;

            if (edit.textLayout == null) {
                ApplicationEnvironment.getApplicationEnvironment().logVerbose("Cannot process mouse event during edit.");
                return true;
            }

            Point eventPoint = new Point(event.getX(),event.getY());
            // Moves are mapped even outside the bounds, so a drag can keep extending a selection.
            // Other events outside the bounds pass -1 instead.
            if (event.getType() == event.getType().MOVE || contains(eventPoint,gc,transformer)) {
                // Transform to visual location.
                Point point = edit.getRotatedLocation(eventPoint);
                int line = point.y / edit.lineHeight;
                if (line < 0) {
                    line = 0;
                }
                else if (line >= edit.textLayout.length) {
                    line = edit.textLayout.length - 1;
                }
                // The alignment offset is removed so the hit test works in the layout's own
                // coordinates.
                TextHitInfo hitTestInfo = edit.textLayout[line].hitTestChar(point.x - (edit.linePixelOffsets != null ? edit.linePixelOffsets[line] : 0),point.y);
                int index = hitTestInfo.getInsertionIndex() + edit.lineOffsets[line];
    
                // Adjust the index.  If it's at the start of the next line,
                // back up one.  If it's over the actual text length, set it
                // to the length. 
                if (line + 1 < edit.lineOffsets.length && index == edit.lineOffsets[line + 1]) {
                    // For an empty line the laid-out single space can yield an index equal to the
                    // next line's offset. For example, in "ab\n\ncd" hitting past the space gives
                    // 4, which is backed up to 3.
                    index--;
                }
                // With empty text the laid-out space can return index 1, which is clamped to the
                // length.
                if (index > text.length()) {
                    index = text.length();
                }
                return textEditor.respondToMouseEvent(event.getType(),index);
            }
            else {
                return textEditor.respondToMouseEvent(event.getType(),-1);
            }
        }
        else if (editType == EditType.ROTATE) {
            if (event.getType() != MouseEvent.Type.MOVE && (event.getType() != MouseEvent.Type.RELEASE || event.getButton() != 1))
                return true;

            Point point = new Point(event.getX(),event.getY());
            setOrientationUsingBearingAngle(point,gc,transformer);
            if (event.getType() == MouseEvent.Type.RELEASE) {
                finishEdit(event,gc,transformer);
                return false;
            }
            else
                return true;
        }
        else
            return super.edit(event,gc,transformer);
    }

    /**
     * Finishes an edit operation, making the coordinates mode-invariant.
     * @param event Mouse event.
     * @param gc Graphics context.
     * @param transformer Coordinate conversion methods.
     */
    @Override
    public void finishEdit(MouseEvent event, Graphics gc, CoordConverter transformer) {
        if (editType == EditType.CHANGE_TEXT) {
            // Stop the timer for the caret trigger.
            triggerProvider.stopRefreshTimer(this);
            // Clearing the caret stops paint from drawing it once the edit ends.
            edit.caretPos = -1;
            editType = EditType.NONE;
            textEditor.cancelEdit();
            edit.textLayout = null; // Needs untransformed coordinates.
            // Re-map the display coordinates.
            mapToDisplayCoordinates(gc,transformer);
        }
        else if (editType == EditType.ROTATE) {
            editType = EditType.NONE;
            flushDisplayCoordinates();
        }
        else {
            super.finishEdit(event,gc,transformer);
        }
    }

    /**
     * Returns the cursor appropriate for the current state of the object during
     * an edit.
     * @return Cursor ID.
     */
    @Override
    public int getCursorForCurrentEdit() {
        return (editType == EditType.CHANGE_TEXT ? Cursor.TEXT_CURSOR : editType == EditType.ROTATE ? Cursor.CROSSHAIR_CURSOR : super.getCursorForCurrentEdit());
    }

    /**
     * Toggles the color of the caret, allowing it to flash.
     */
    public void timerTriggeredRefresh() {
        // paint reads this flag to choose the caret color on the next repaint.
        edit.caretInTextColor = !edit.caretInTextColor;
    }

    /**
     * Retrieves the edit structure used to contain information to be used by
     * the generic text editing algorithm.
     * @return Text edit structure.
     */
    public TextEdit getTextEditData() {
        return edit;
    }

    /**
     * Responds to notifications from the calling structure that a particular set
     * of changes has occurred.
     * @param text Current text.
     * @param caretPos The new position of the caret.
     * @param anchorPos The new position of the anchor.
     */
    public void textChangeOccurred(String text, int caretPos, int anchorPos) {
        // Invalidate the layout if the text changed.
        if (!this.text.equals(text)) {
            // Layouts are dropped only when the text itself changes. A caret or anchor move reuses
            // them.
            edit.textLayout = null;
        }
        // Update the caret and anchor positioning.
        this.text = text;
        edit.caretPos = caretPos;
        edit.anchorPos = anchorPos;
        // Unrotated and rotated background shapes are now obsolete, will be re-generated lazily during the next paint.
        unrotatedBackgroundShape = null;
        // Both shapes depend on the text size, so they are nulled and rebuilt lazily on the next
        // paint.
        backgroundShape = null;
    }

    /**
     * Notifies the glyph that the edit has finished or has been cancelled.
     * @param text Text to replace in the glyph.  Will never be <code>null</code>.
     * @param canceled True if the edit was cancelled, false if it was accepted.
     */
    public void textEditFinished(String text, boolean canceled) {
        this.text = text;
        triggerProvider.stopRefreshTimer(this);
        edit.anchorPos = edit.caretPos = -1;
        editType = Glyph.EditType.NONE;
        // Make sure the image and coordinates are invalidated.
        flushDisplayCoordinates();
        edit.textLayout = null; // Needs untransformed coordinates.
    }

    /**
     * Makes sure that the effects of the specified parameters are consistent with
     * the display coordinates after they have been set.
     */
    @Override
    public void flushDisplayCoordinates() {
        super.flushDisplayCoordinates();
        unrotatedBackgroundShape = null;
        backgroundShape = null;
    }

    /**
     * Returns true if this glyph 'contains' the location supplied.
     * @param point Location to test.
     * @param gc Graphics context.
     * @param transformer Map coordinate converter for the point being supplied.
     * @return True if the position is within the bounding shape.
     */
    public boolean contains(Point point, Graphics gc, CoordConverter transformer) {
        return getBoundingShape(gc,transformer,0,0).contains(point.x,point.y);
    }

    /**
     * Returns true if this glyph intersects the rectangle specified.
     * @param rectangle Rectangle to test.
     * @param gc Graphics context.
     * @param transformer Map coordinate converter for the rectangle being
     * supplied.
     * @return True if there is an intersection.
     */
    public boolean intersects(Rectangle rectangle, Graphics gc, CoordConverter transformer) {
        return getBoundingShape(gc,transformer,0,0).intersects(rectangle);
    }

    /**
     * Returns the font.
     * @return Font.
     */
    public Font getFont() {
        return font;
    }

    /**
     * Returns the horizontal alignment.
     * @return Horizontal alignment.
     */
    public HorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    /**
     * Returns the text string.
     * @return Text.
     */
    public String getText() {
        return text;
    }

    /**
     * Returns the background fill decoration line style.
     * @return Line style.
     */
    public LineStyle getLineStyle() {
        return style == null ? LineStyle.SOLID : style;
    }

    /**
     * Returns the background border style.
     * @return Border style.
     */
    public BorderStyle getBorderStyle() {
        return border ? (style == LineStyle.DASHED ? BorderStyle.DASHED : BorderStyle.SOLID) : BorderStyle.INVISIBLE;
    }

    /**
     * Returns the line thickness of the background fill decoration.
     * @return Line thickness.
     */
    public int getThickness() {
        return thickness;
    }

    /**
     * Returns true if the background border is visible.
     * @return True if the border is visible.
     */
    public boolean isBorderVisible() {
        return border;
    }

    /**
     * Returns the fill opacity.
     * @return Fill opacity.
     */
    public FillOpacity getFillOpacity() {
        if (backgroundFillColor == null)
            return FillOpacity.HOLLOW;
        return FillOpacity.typeFor(backgroundFillColor.getAlpha());
    }

    /**
     * Returns the fill pattern.
     * @return <code>null</code> as background fill patterns are not supported.
     */
    public FillType getFillPattern() {
        return null;
    }

    /**
     * Sets the font and invalidates the bounding shapes.
     * @param font Font.
     */
    public void setFont(Font font) {
        this.font = font;
        // edit stays null until the first paint or edit, so it must be checked before its layouts
        // are cleared.
        if (edit != null)
            edit.textLayout = null;
        flushDisplayCoordinates();
    }

    /**
     * Sets the horizontal alignment and invalidates the bounding shapes.
     * @param horizontal Horizontal alignment strategy.
     */
    public void setHorizontalAlignment(HorizontalAlignment horizontal) {
        this.horizontalAlignment = horizontal;
        if (edit != null)
            edit.textLayout = null;
        flushDisplayCoordinates();
    }

    /**
     * Sets the text to draw and invalidates the bounding shapes.
     * @param text Text to draw.
     */
    public void setText(String text) {
        this.text = text;
        if (edit != null)
            edit.textLayout = null;
        flushDisplayCoordinates();
    }

    /**
     * Sets the text to draw and the DGM font identifier, and invalidates the
     * bounding shapes.
     * @param text Text to draw.
     * @param dgmFont DGM font identifier.
     */
    public void setText(String text, short dgmFont) {
        this.text = text;
        this.dgmFont = dgmFont;
        if (edit != null)
            edit.textLayout = null;
        flushDisplayCoordinates();
    }

    /**
     * Sets the background border color.
     * @param color Color of the border.
     */
    public void setBackgroundBorderColor(Color color) {
        // The border color does not affect geometry, so nothing is flushed.
        backgroundBorderColor = color;
    }

    /**
     * Sets the background fill color.
     * @param color Color of the fill.
     */
    public void setBackgroundColor(Color color) {
        // This is ignored while there is no fill color. It keeps the current alpha, so the opacity
        // survives a color change.
        if (backgroundFillColor != null) {
            backgroundFillColor = new Color(color.getRed(),color.getGreen(),color.getBlue(),backgroundFillColor.getAlpha());
        }
    }
    /**
     * Sets the line style of the background fill decoration.
     * @param style Desired style.
     */
    public void setLineStyle(LineStyle style) {
        this.style = style;
        flushDisplayCoordinates();
    }

    /**
     * Sets the background border style.
     * @param style Border style.
     */
    public void setBorderStyle(BorderStyle style) {
        // Only dashed versus solid is stored in style. INVISIBLE is represented by border being
        // false.
        this.border = (style != BorderStyle.INVISIBLE);
        this.style = (style == BorderStyle.DASHED ? LineStyle.DASHED : LineStyle.SOLID);
        flushDisplayCoordinates();
    }

    /**
     * Sets the line thickness of the background border.
     * @param thickness Thickness of the border decoration.
     */
    public void setThickness(int thickness) {
        this.thickness = thickness;
        flushDisplayCoordinates();
    }

    /**
     * Sets whether the background border is drawn or not.
     * @param visible True if the border is to be drawn.  If false, the line
     * style is reset to solid.
     */
    public void setBorderVisible(boolean visible) {
        this.border = visible;
        // Hiding the border also resets its style to solid.
        if (!visible)
            this.style = LineStyle.SOLID;
        flushDisplayCoordinates();
    }

    /**
     * Sets the fill opacity and invalidates the image.
     * @param opacity Fill opacity.
     */
    public void setFillOpacity(FillOpacity opacity) {
        // Keeps the RGB value and replaces only the alpha. The geometry is unchanged, so only the
        // cached image is cleared.
        backgroundFillColor = backgroundFillColor == null ? null : new Color(backgroundFillColor.getRed(),backgroundFillColor.getGreen(),backgroundFillColor.getBlue(),opacity.getAlpha());
        cachedImageAndOffset = null;
    }

    /**
     * Sets the fill pattern.  This is not used.
     * @param fillPattern Fill pattern.
     */
    public void setFillPattern(Fillable.FillType fillPattern) {
    }

    /**
     * Writes out a DGM image to the specified array.
     * @param dgm DGM array.
     * @param gc Graphics context.
     * @param transformer Coordinate converter.
     * @param cartesian <code>true</code> if cartesian coordinates are to be
     * used, <code>false</code> to use lat/lon.
     */
    public void toDGM(DGMArray dgm, Graphics gc, CoordConverter transformer, boolean cartesian) {
        try {
            // Alignment codes: 0 = left, 16 = center, 32 = right.
            dgm.setTextAlignment(horizontalAlignment == HorizontalAlignment.LEFT ? DGMArray.TEXT_ALIGNMENT_HORIZONTAL_LEFT :
                horizontalAlignment == HorizontalAlignment.CENTER ? DGMArray.TEXT_ALIGNMENT_HORIZONTAL_MIDDLE : DGMArray.TEXT_ALIGNMENT_HORIZONTAL_RIGHT,
                DGMArray.TEXT_ALIGNMENT_VERTICAL_TOP);

            /* Add 45 degrees to the current orientation so that it rounds to
             * the nearest DGM rotation.
             */
            double orientation = getActualOrientation(transformer);
            // Adding 45 before truncating to whole degrees makes the snap below pick the nearest
            // quarter turn. For example, 130 degrees gives 175, which snaps to 90, and 320 degrees
            // gives 365 % 360 = 5, which snaps to 0.
            short rotation = (short)(((orientation + 45.) % 360));

            /* There are only four possible rotations that can be represented
             * through the DGM format.  Take the appropriate one.
             */
            rotation = (short)((rotation / 90) * 90);
            // The input is a multiple of 90 after the integer division above. For example, 175 /
            // 90 * 90 = 90.
            switch (rotation) {
            case 0:
                rotation = DGMArray.TEXT_ORIENTATION_UPDATE_0;
                break;
            case 90:
                rotation = DGMArray.TEXT_ORIENTATION_UPDATE_90;
                break;
            case 180:
                rotation = DGMArray.TEXT_ORIENTATION_UPDATE_180;
                break;
            case 270:
                rotation = DGMArray.TEXT_ORIENTATION_UPDATE_270;
                break;
            }

            dgm.setTextOrientation(rotation,DGMArray.TEXT_ORIENTATION_INDIVIDUAL_0);
            dgm.setFont(dgmFont);
            int size = font.getSize();
            // Point sizes are bucketed into magnifications 1 to 5. For example, 12pt gives 1, 16pt
            // gives 2, 20pt gives 3, 30pt gives 4 and 48pt gives 5.
            if (size < 14)
                size = 1;
            else if (size < 18)
                size = 2;
            else if (size < 22)
                size = 3;
            else if (size < 40)
                size = 4;
            else
                size = 5;
            dgm.setCharacterMagnification((short)size);

            // Output the text.
            short x = 0;
            short y = 0;
            if (cartesian) {
                // The cast to short keeps only the low 16 bits of the pixel coordinates.
                Point point = transformer.convert(location,false);
                x = (short)point.x;
                y = (short)point.y;
            }
            else {
                // Degrees times 60 gives minutes, with 0.5 added so positive values round rather
                // than truncate. For example, 12.5 gives 750. The y value has its sign flipped.
                x = (short)(location.getX() * 60. + 0.5);
                y = (short)(location.getY() * -60. + 0.5);
            }

            // Fonts from 16 upward are Unicode character sets.
            if (dgmFont >= 16) {
                // Font identifiers from 16 up index CHARACTER_SETS starting at zero, so font 16
                // uses element 0.
                dgm.addUnicodeText(x,y,text,DGMArray.CHARACTER_SETS[dgmFont - 16]);
            }
            else {
                dgm.addText(x,y,text);
            }
        }
        catch(Exception e) {
            ApplicationEnvironment.getApplicationEnvironment().logBug("Error.",e);
        }
    }

    /**
     * Writes out a KML image to the specified array.
     * @param document XML document.
     * @param placemarks List of placemarks to add item(s) to in KMZ mode.
     * @param styles List of styles to add item(s) to in KMZ mode.
     * @param files Set of files to stash referenced files in.
     * @param gc Graphics context.
     * @param transformer Coordinate converter.
     */
    public void toKMZ(Document document, ArrayList<Element> placemarks, HashMap<String,Element> styles, HashSet<File> files, Graphics gc, CoordConverter transformer) {
        mapToDisplayCoordinates(gc,transformer);

        /* Because the text is hand-fuzzed, put in a higher resolution bold font for the image
         * such that the scaling later on will be easier to view.
         */
        Font font = this.font;
        // The font is swapped for a bold version at twice the size while the image is drawn, and
        // the original is restored afterwards. Any cached layouts are dropped on both swaps
        // because they were measured with the other font.
        this.font = new Font(font.getName(),font.BOLD + (font.isItalic() ? font.ITALIC : 0),font.getSize() * 2);
        if (edit != null)
            edit.textLayout = null;
        Rectangle rect = getBasicBoundingRect(gc,transformer);

        // Add padding to accommodate the fuzzing effort.
        rect.grow(rect.width / 2, rect.height / 2);

        // Draw the image.
        BufferedImage image = new BufferedImage(rect.width,rect.height,BufferedImage.TYPE_INT_ARGB);
        Graphics imageGraphics = image.getGraphics();
        // Shifting by the rectangle's origin maps its top-left corner to pixel (0,0) of the image.
        imageGraphics.translate(-rect.x,-rect.y);
        ((Graphics2D)imageGraphics).setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        ((Graphics2D)imageGraphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        ((Graphics2D)imageGraphics).setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        /* Draw the background under it if there was a decoration.  The decoration is
         * inflated by 8 and 6 pixels on the image.
         */
        if (border || (backgroundFillColor != null && backgroundFillColor.getAlpha() > 0)) {
            Shape backgroundShape = this.backgroundShape;
            Rectangle unrotatedBackgroundShape = this.unrotatedBackgroundShape;
            // Nulling the unrotated shape forces it to be recomputed with the enlarged KMZ font.
            // Both cached shapes are restored after this paint so that screen rendering keeps its
            // own geometry.
            this.unrotatedBackgroundShape = null;
            // Here the background shape is built with 8/6 padding instead of the on-screen 4/2.
            this.backgroundShape = getBoundingShape(gc,transformer,8,6);
            paint(imageGraphics,transformer,DisplayProperties.DEFAULT,EditVisualCues.NONE,null);
            this.unrotatedBackgroundShape = unrotatedBackgroundShape;
            this.backgroundShape = backgroundShape;
        }

        /* Take the main body, and fuzz it out.  Fuzz-up the image to get a more bold impression.
         */
        Color color = this.color;
        this.color = Color.BLACK;
        boolean border = this.border;
        this.border = false;
        Color backgroundFillColor = this.backgroundFillColor;
        this.backgroundFillColor = null;
        // These are relative steps, so the cumulative offsets visit a 3x3 grid around the origin:
        // (-1,-1), (0,-1), (1,-1), (-1,0), (0,0), (1,0), (-1,1), (0,1) and (1,1). The last step
        // returns to (0,0). The steps sum to zero, so the graphics context ends up untranslated.
        int[] xOffsets = { -1,  1,  1, -2,  1,  1, -2,  1,  1, -1 };
        int[] yOffsets = { -1,  0,  0,  1,  0,  0,  1,  0,  0, -1 };
        for (int j = 0; j < xOffsets.length; j++) {
            imageGraphics.translate(xOffsets[j],yOffsets[j]);
            // Only the final pass, at the centre, uses the glyph's own color. The eight
            // surrounding black copies give the outline.
            if (j == xOffsets.length - 1) {
                this.color = color;
            }
            paint(imageGraphics,transformer,DisplayProperties.DEFAULT,Glyph.EditVisualCues.NONE,null);
        }
        // The text color was already restored in the final fuzz pass; the font, border and fill
        // are restored here.
        this.font = font;
        if (edit != null)
            edit.textLayout = null;
        this.border = border;
        this.backgroundFillColor = backgroundFillColor;

        imageGraphics.dispose();
        File file = null;

        // Write the file.
        try {
            file = File.createTempFile("kmlImage",".png");
            ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
            ImageOutputStream outputStream = ImageIO.createImageOutputStream(file);
            writer.setOutput(outputStream);
            writer.write(image);
            outputStream.close();
            outputStream = null;
            writer.reset();
            System.gc();
        }
        catch(Exception e) {
            ApplicationEnvironment.getApplicationEnvironment().logProblem("Could not create PNG image of annotation glyph: " + e);
            return;
        }

        // The temporary PNG is handed to the caller through this set.
        files.add(file);

        Element parent = createKMLPlacemarkElement(document);
        Element style = document.createElement("Style");

        // Scale the icon based on the height of the generated image.
        double gscale = ((double)rect.height / 150.) + 1.0;
        // The icon scale grows with the image height. For example, a 150 px image gives 2.0 and a
        // 300 px image gives 3.0.
        style.appendChild(createKMLIconStyle(document,null,gscale,0,file));
        parent.appendChild(style);
        parent.appendChild(createKMLPoint(document,location));
        placemarks.add(parent);
    }

    /**
     * Returns the rectangle, in screen coordinates, that represents the bounding
     * box of the glyph.
     * @param gc Graphics context.
     * @param transformer Map coordinate converter for the locations being supplied.
     * @return Rectangle cast around the glyph-space location supplied.
     */
    @Override
    protected Rectangle getBasicBoundingRect(Graphics gc, CoordConverter transformer) {
        Rectangle boundingRect = getBoundingShape(gc,transformer,0,0).getBounds();
        if (editType == EditType.CHANGE_TEXT) {
            // The padding on every side is wider in text edit mode than otherwise.
            boundingRect.grow(16,16);
        }
        else {
            boundingRect.grow(12,12);
        }
        return boundingRect;
    }

    /**
     * Returns the set of all valid editing actions for this class.
     * @return Set of editing actions that this class uses.
     */
    @Override
    protected Set<EditingAction> getValidEditingActions() {
        return ALLOWABLE_EDITS;
    }

    /**
     * Provides a default {@link ConfigAction} for the action specified.
     * this will provide the property specifications for the
     * {@link EditingAction#CHANGE_TEXT} editing action.
     * @param actionType Editing action that is desired.
     * @param action Preconfigured action provided by the parent type.
     * @param point Location in display coordinates.  Can be used to determine if
     * a particular instance has been clicked on.
     * @param gc Graphics context to use if necessary.
     * @param transformer Coordinate converter.
     * @param multipleGlyphs True if multiple glyphs are involved.  This is
     * useful for commands that should not attempt to process if multiple
     * glyphs are selected.
     * @return Fully configured action for the editing action, or <code>null</code>
     * if this one is not applicable. 
     */
    @Override
    protected ConfigAction getConfiguredEditingAction(EditingAction actionType, ConfigAction action, Point point, Graphics gc, CoordConverter transformer, boolean multipleGlyphs) {
        switch(actionType) {
        case TEXT_MENU: // Do nothing.
            return action;
        case CHANGE_TEXT:
        case ROTATE:
            // Text changes and rotation are offered only when a single glyph is selected.
            return (multipleGlyphs ? null : action);
        case FONT_BOLD:
            action = (ToggleAction)action.clone();
            ((ToggleAction)action).setState(font.isBold());
            return action;
        case FONT_ITALIC:
            action = (ToggleAction)action.clone();
            ((ToggleAction)action).setState(font.isItalic());
            return action;
        case HORIZONTAL_ALIGNMENT:
            action = (ChoiceAction)action.clone();
            ((ChoiceAction)action).setValue(horizontalAlignment.getIdentifier());
            return action;
        case LINE_THICKNESS:
            action = (ChoiceAction)action.clone();
            ((ChoiceAction)action).setValue(Integer.toString(thickness));
            return action;
        case FONT_NAME:
            // "SansSerif" is used when the font's family is not available.
            action = (ChoiceAction)action.clone();
            ((ChoiceAction)action).setValue(ApplicationEnvironment.getApplicationEnvironment().doesFontFamilyExist(font.getFamily()) ? font.getFamily() : "SansSerif");
            return action;
        case FONT_POINT_SIZE:
            action = (ChoiceAction)action.clone();
            ((ChoiceAction)action).setValue(Integer.toString(font.getSize()));
            return action;
        case BACKGROUND_COLOR:
            // There is no background color action while there is no fill color.
            if (backgroundFillColor != null) {
                action = (ChoiceAction)action.clone();
                ((ChoiceAction)action).setValue(convertColorToRGBString(backgroundFillColor));
                return action;
            }
            return null;
        case BACKGROUND_BORDER_COLOR:
            if (backgroundBorderColor != null) {
                action = (ChoiceAction)action.clone();
                ((ChoiceAction)action).setValue(convertColorToRGBString(backgroundBorderColor));
                return action;
            }
            return null;
        case BACKGROUND_FILL_OPACITY:
            action = (ChoiceAction)action.clone();
            ((ChoiceAction)action).setValue(backgroundFillColor == null ? FillOpacity.HOLLOW.getIdentifier() : FillOpacity.typeFor(backgroundFillColor.getAlpha()).getIdentifier());
            return action;
        case BACKGROUND_BORDER_STYLE:
            action = (ChoiceAction)action.clone();
            ((ChoiceAction)action).setValue(border ? (style == null ? LineStyle.SOLID : style).getIdentifier() : BorderStyle.INVISIBLE.getIdentifier());
            return action;
        default:
            return super.getConfiguredEditingAction(actionType,action,point,gc,transformer,multipleGlyphs);
        }
    }

    /**
     * Re-calculates and stores the coordinates in screen space, using the
     * transformer specified, and generates the background shape if it is
     * not yet present.
     * @param gc Graphics context.
     * @param transformer Coordinate transformation method.
     */
    @Override
    protected void mapToDisplayCoordinates(Graphics gc, CoordConverter transformer) {
        boolean generateShape = false;
        // Placeholder so that the nested calls triggered below see a non-null shape.
        // getBoundingShape can reach getBoundingShapeBeforeRotation, which calls this method
        // again; without the placeholder that inner call would also try to build the shape and
        // recurse.
        if (backgroundShape == null) {
            /* Make sure not to generate it twice, asymmetrically, depending on
             * when it's first requested.  The straight-line object serves as a
             * placeholder Shape.
             */
            backgroundShape = new Line2D.Float();
            generateShape = true;
        }
        super.mapToDisplayCoordinates(gc,transformer);
        if (generateShape) {
            // Built only after the parent has refreshed pixelLoc, so the rotation pivot matches
            // the current display location. The 4/2 inflation is the padding between the text and
            // the background decoration.
            backgroundShape = getBoundingShape(gc,transformer,4,2);
        }
    }

    /**
     * Translates all coordinates of this element by the delta specified.
     * @param point Location to translate to.
     * @param transformer Coordinate converter for the point being supplied.
     * @return True if the translation was successfully applied.
     */
    @Override
    protected boolean translateDisplayCoordinates(Point point, CoordConverter transformer) {
        // Capture the last point BEFORE it gets translated.
        int xDelta = point.x - lastPoint.x;
        int yDelta = point.y - lastPoint.y;

        // The remaining shape updates require unrotatedBackgroundShape and backgroundShape to be
        // non-null at this point.
        if (!super.translateDisplayCoordinates(point,transformer)) {
            return false;
        }

        // Because displayed shapes are valid, translate them as well.
        unrotatedBackgroundShape.translate(xDelta,yDelta);
        /* The rotated shape is regenerated if the orientation is unknown
         * (-10000), otherwise it is translated by the same delta.
         */
        if (orientation == ORIENTATION_NOT_SET) {
            // A null graphics context is acceptable here only because the unrotated shape is
            // already cached. With the cache in place, getBoundingShapeBeforeRotation is not
            // reached.
            backgroundShape = getBoundingShape(null,transformer,4,2);
        }
        else {
            // With a fixed orientation, moving the shape by the same delta is equivalent to
            // rebuilding it.
            AffineTransform at = new AffineTransform();
            at.translate(xDelta,yDelta);
            backgroundShape = at.createTransformedShape(backgroundShape);
        }

        return true;
    }

    /**
     * Creates an XML style element suitable for including in the placemark
     * style to handle drawing of a styled KMZ label.
     * @param document Document to create elements within.
     * @return Style element for the label.
     */
    protected Element createKMLLabelStyle(Document document) {
        Element style = document.createElement("LabelStyle");
        style.appendChild(createElement(document,"color",getColorAsABGR(color)));
        // The label scale is relative to 12pt, so a 24pt font gives 2.0.
        style.appendChild(createElement(document,"scale",Float.toString(font.getSize2D() / 12.0f)));
        return style;
    }

    /**
     * Computes the bounding rectangle that closely matches the bounding rectangle
     * that the AWT renderer would return if this glyph was rotated to zero
     * degrees.  This differs from the basic bounding rectangle computation
     * performed by {@link Glyph#getBasicBoundingRect(Graphics, CoordConverter)}
     * because that method operates on the rotated data at its present rotation,
     * and this needs to compute the unrotated coordinates.
     * @param gc Graphics context.
     * @param transformer Coordinate converter for the point supplied.
     * @return Bounding rectangle for the unrotated glyph.
     */
    protected Rectangle getBoundingShapeBeforeRotation(Graphics gc, CoordConverter transformer) {
        FontMetrics fm= gc.getFontMetrics(font);
        int lines = 0;
        int length = 0;
        String line;
        int thisLength;
        // Delimiters are returned as tokens, so each newline counts once and the line width is
        // measured only on text tokens. For example, "a\n\nb" gives 3 lines.
        StringTokenizer st = new StringTokenizer(text,"\n",true);
        while (st.hasMoreTokens()) {
            line = st.nextToken();
            if (line.length() == 0) {
                continue;
            }
            else if (line.equals("\n")) {
                lines++;
            }
            else {
                thisLength = fm.stringWidth(line);
                if (thisLength > length)
                    length = thisLength;
            }
        }
        // Count the last line, which has no terminating newline.
        lines++;

        // Refreshes pixelLoc, which is the centre of the rectangle.
        mapToDisplayCoordinates(gc,transformer);
        Rectangle boundingRect = new java.awt.Rectangle();

        // Insert the location (the center of the rectangle) into the bounds.
        boundingRect.x = pixelLoc.x;
        boundingRect.y = pixelLoc.y;
        boundingRect.width = length;
        // For example, 3 lines with 12 px of ascent and 3 px of descent give a height of 45. A
        // width of 80 is then centred at 40 px to the left of the location.
        boundingRect.height = (fm.getMaxAscent() + fm.getMaxDescent()) * lines;

        // Center the rectangle on the location.
        boundingRect.x -= (boundingRect.width / 2);
        boundingRect.y -= (boundingRect.height / 2);
        return boundingRect;
    }

    /**
     * Gets the bounding shape for the annotation with rotation applied.
     * @param gc Reference graphics context.
     * @param transformer Coordinate converter for going to lat/lon.
     * @param xInflate Additional pixels to move to the left and right of the
     * rectangle.  Allows padding for stubs.
     * @param yInflate Additional pixels to move to the top and bottom of the
     * rectangle.  Allows padding for stubs.
     * @return Bounding shape.
     */
    protected Shape getBoundingShape(Graphics gc, CoordConverter transformer, int xInflate, int yInflate) {
        if (unrotatedBackgroundShape == null) {
            unrotatedBackgroundShape = getBoundingShapeBeforeRotation(gc,transformer);
        }

        Rectangle rect = new Rectangle(unrotatedBackgroundShape);
        // With zero inflation the cached rectangle's copy is used as is.
        if (xInflate > 0 || yInflate > 0)
            rect.grow(xInflate,yInflate);
        double orientation = getActualOrientation(transformer);

        Rectangle2D.Double rect2D = new Rectangle2D.Double(rect.x,rect.y,rect.width,rect.height);
        AffineTransform at = new AffineTransform();
        // The rotation is by the negated orientation about pixelLoc, the same as the text rotation
        // in paint.
        at.rotate(Math.toRadians(-orientation),pixelLoc.x,pixelLoc.y);
        return at.createTransformedShape(rect2D);
    }
}
