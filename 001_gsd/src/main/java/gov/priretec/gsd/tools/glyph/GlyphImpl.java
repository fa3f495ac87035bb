package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.BroadcastItem;
import gov.priretec.gsd.viz.common.DGMArray;
import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The abstract base class containing the state and behavior shared by all
 * glyphs: color, frame, drop shadow, edit state, the attribute helpers used by
 * the constructors, move editing, the bounding rectangle and painting as an
 * image with the shadow, visual cues and KML helpers.
 */
public abstract class GlyphImpl implements Glyph {

    // Public Static Classes

    /**
     * A visual cue drawn during editing: a shape painted (outlined or
     * filled) in a color.
     */
    public static class VisualCue {

        /**
         * Color of the cue.
         */
        public Color color;

        /**
         * Shape of the cue.
         */
        public Shape shape;

        /**
         * Whether the shape is filled (<code>false</code> means outlined).
         */
        public boolean fill;

        /**
         * Create a visual cue.
         * 
         * @param color
         *            Color of the cue.
         * @param shape
         *            Shape of the cue.
         * @param fill
         *            Whether the shape is filled.
         */
        public VisualCue(Color color, Shape shape, boolean fill) {
            this.color = color;
            this.shape = shape;
            this.fill = fill;
        }
    }

    // Protected Static Constants

    /**
     * Set of editing actions that are allowable for instances of every glyph.
     */
    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS = EnumSet
            .of(EditingAction.MOVE, EditingAction.LAYER_MENU,
                    EditingAction.MOVE_BACKWARD, EditingAction.MOVE_FORWARD,
                    EditingAction.MOVE_TO_BACK, EditingAction.MOVE_TO_FRONT,
                    EditingAction.COPY, EditingAction.COPY_TO_FRAME_MENU,
                    EditingAction.COPY_TO_PREVIOUS_FRAME,
                    EditingAction.COPY_TO_NEXT_FRAME,
                    EditingAction.COPY_TO_NEXT_FRAME_AND_ADVANCE,
                    EditingAction.COPY_TO_ALL_FRAMES,
                    EditingAction.COPY_TO_ALL_FRAMES_AND_ADVANCE,
                    EditingAction.DELETE, EditingAction.SHADOW_MENU,
                    EditingAction.DROP_SHADOW, EditingAction.SHADOW_COLOR,
                    EditingAction.SHADOW_SIZE, EditingAction.SHADOW_STRENGTH,
                    EditingAction.SHADOW_OFFSET,
                    EditingAction.SHADOW_DIRECTION, EditingAction.COLOR);

    /**
     * Core color of the primary visual cues.
     */
    protected static final Color VISUAL_CUE_PRIMARY_COLOR = new Color(255,
            255, 255);

    /**
     * Core color of the secondary visual cues.
     */
    protected static final Color VISUAL_CUE_SECONDARY_COLOR = new Color(255,
            255, 0);

    /**
     * Strong (innermost) halo color of the visual cues.
     */
    protected static final Color VISUAL_CUE_STRONG_HAZE_COLOR = new Color(0,
            0, 0, 160);

    /**
     * Medium halo color of the visual cues.
     */
    protected static final Color VISUAL_CUE_MEDIUM_HAZE_COLOR = new Color(0,
            0, 0, 96);

    /**
     * Light (outermost) halo color of the visual cues.
     */
    protected static final Color VISUAL_CUE_LIGHT_HAZE_COLOR = new Color(0, 0,
            0, 40);

    // Protected Static Methods

    /**
     * Get the choice action with the specified name.
     * 
     * @param name
     *            Name of the attribute.
     * @param attributes
     *            Possible attributes.
     * @return Choice action, or null if there is no choice action of that
     *         name.
     */
    protected static ChoiceAction getChoiceAction(String name,
            HashMap<String, ConfigAction> attributes) {
        // A missing map, a missing name, or an action of another type all give null.
        ConfigAction action = (attributes == null ? null : attributes
                .get(name));
        return (action instanceof ChoiceAction ? (ChoiceAction) action : null);
    }

    /**
     * Get the state of the toggle action with the specified name.
     * 
     * @param name
     *            Name of the attribute.
     * @param attributes
     *            Possible attributes.
     * @param defaultState
     *            State to be returned if there is no such toggle action.
     * @return Toggle state.
     */
    protected static boolean getToggleState(String name,
            HashMap<String, ConfigAction> attributes, boolean defaultState) {
        ConfigAction action = (attributes == null ? null : attributes
                .get(name));
        // The default applies both when the name is absent and when its action is not a toggle.
        return (action instanceof ToggleAction ? ((ToggleAction) action)
                .getState() : defaultState);
    }

    /**
     * Get the color held by the choice action with the specified name.
     * 
     * @param name
     *            Name of the attribute.
     * @param attributes
     *            Possible attributes.
     * @param defaultColor
     *            Color to be returned if there is no such choice action or
     *            it holds no color.
     * @return Color; may be null if <code>defaultColor</code> is.
     */
    protected static Color getColor(String name,
            HashMap<String, ConfigAction> attributes, Color defaultColor) {
        ChoiceAction choice = getChoiceAction(name, attributes);
        // An absent choice or an unparseable value falls back to the default color.
        Color result = (choice == null ? null : convertRGBStringToColor(choice
                .getValue()));
        return (result == null ? defaultColor : result);
    }

    /**
     * Get the font family held by the choice action with the specified name.
     * 
     * @param name
     *            Name of the attribute.
     * @param attributes
     *            Possible attributes.
     * @return Font family; "SansSerif" if none is chosen or the chosen one
     *         does not exist.
     */
    protected static String getFontFamily(String name,
            HashMap<String, ConfigAction> attributes) {
        ChoiceAction choice = getChoiceAction(name, attributes);
        String family = (choice == null ? null : choice.getValue());
        // SansSerif is a Java logical font family and is always available, so the fallback needs
        // no existence check.
        if ((family == null)
                || (ApplicationEnvironment.getApplicationEnvironment()
                        .doesFontFamilyExist(family) == false)) {
            return "SansSerif";
        }
        return family;
    }

    /**
     * Get the size held by the choice action with the specified name.
     * 
     * @param name
     *            Name of the attribute.
     * @param attributes
     *            Possible attributes.
     * @return Size; never null, medium if none is chosen.
     */
    protected static Size getSize(String name,
            HashMap<String, ConfigAction> attributes) {
        ChoiceAction choice = getChoiceAction(name, attributes);
        // An unknown size identifier is treated like an absent one and gives medium.
        Size size = (choice == null ? null : Size.typeFor(choice.getValue()));
        return (size == null ? Size.M : size);
    }

    /**
     * Convert the specified string to an integer within the given range.
     * 
     * @param value
     *            String to be converted; leading digits are used, so that
     *            "25 kt" gives 25.
     * @param min
     *            Minimum allowable value.
     * @param max
     *            Maximum allowable value.
     * @param defaultValue
     *            Value returned if the string holds no integer.
     * @return The integer, clamped to the range.
     */
    protected static int convertStringToInteger(String value, int min,
            int max, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        // Only the first whitespace-separated token is parsed. "25 kt" gives 25, but "25kt" fails
        // to parse and gives the default. A null, empty or blank string also gives the default.
        StringTokenizer tokenizer = new StringTokenizer(value);
        if (tokenizer.hasMoreTokens() == false) {
            return defaultValue;
        }
        int result;
        try {
            result = Integer.parseInt(tokenizer.nextToken());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        // The result is clamped to the range. For example, with min 0 and max 100, "150" gives 100
        // and "-5" gives 0.
        return (result < min ? min : (result > max ? max : result));
    }

    /**
     * Convert the specified "R G B" string to a color.
     * 
     * @param value
     *            String holding red, green and blue components (0-255)
     *            separated by white space.
     * @return Color, or null if the string cannot be parsed.
     */
    protected static Color convertRGBStringToColor(String value) {
        if (value == null) {
            return null;
        }
        StringTokenizer tokenizer = new StringTokenizer(value);
        // Exactly three tokens are required. Two values, or four with an alpha, are rejected.
        if (tokenizer.countTokens() != 3) {
            return null;
        }
        // NumberFormatException is a subclass of IllegalArgumentException, and Color throws the
        // latter for a component outside 0-255. This one catch therefore covers both a non-number
        // and a value such as 256. The resulting color is always opaque.
        try {
            return new Color(Integer.parseInt(tokenizer.nextToken()),
                    Integer.parseInt(tokenizer.nextToken()),
                    Integer.parseInt(tokenizer.nextToken()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Convert the specified color to an "R G B" string.
     * 
     * @param color
     *            Color to be converted.
     * @return "R G B" string, or null if the color is null.
     */
    protected static String convertColorToRGBString(Color color) {
        if (color == null) {
            return null;
        }
        // Alpha is not written, so a translucent color comes back opaque after a round trip
        // through convertRGBStringToColor.
        return color.getRed() + " " + color.getGreen() + " " + color.getBlue();
    }

    // Protected Variables

    /**
     * Color of the glyph.
     */
    protected Color color = null;

    /**
     * Frame in which the glyph is displayed, or <code>ALL_FRAMES</code>.
     */
    protected int frame = ALL_FRAMES;

    /**
     * Whether the glyph casts a drop shadow.
     */
    protected boolean shadowed = false;

    /**
     * Color of the drop shadow.
     */
    protected Color shadowColor = Color.black;

    /**
     * Size of the drop shadow.
     */
    protected ShadowSize shadowSize = ShadowSize.S;

    /**
     * Strength of the drop shadow.
     */
    protected ShadowStrength shadowStrength = ShadowStrength.MODERATE;

    /**
     * Offset of the drop shadow.
     */
    protected ShadowOffset shadowOffset = ShadowOffset.SMALL;

    /**
     * Direction of the drop shadow.
     */
    protected ShadowDirection shadowDirection = ShadowDirection.LOWER_RIGHT;

    /**
     * Type of the edit in progress.
     */
    protected transient EditType editType = EditType.NONE;

    /**
     * Last point of the mouse during a move, in display coordinates.
     */
    protected transient Point lastPoint = null;

    /**
     * Image of the glyph, with its shadow, and the offset of its upper left
     * corner in display coordinates, as last painted.
     */
    protected transient ImageAndOffset cachedImageAndOffset = null;

    /**
     * Clip region with which the cached image was painted, or null.
     */
    private transient Rectangle cachedClipRegion = null;

    /**
     * Visual cues with which the cached image was painted.
     */
    private transient EditVisualCues cachedEditVisualCues = null;

    // Public Constructors

    /**
     * Create a glyph.
     * 
     * @param parameters
     *            Glyph parameters; "frameIndex" (an Integer) is the frame.
     * @param attributes
     *            Possible parameter attributes, with the keys being the
     *            parameter names and each value holding the appropriate
     *            attributes.
     */
    public GlyphImpl(HashMap<String, Object> parameters,
            HashMap<String, ConfigAction> attributes) {
        // The frame is taken only from an Integer; a missing or differently typed value leaves
        // ALL_FRAMES.
        Object frameIndex = (parameters == null ? null : parameters
                .get(FRAME_INDEX));
        if (frameIndex instanceof Integer) {
            this.frame = ((Integer) frameIndex).intValue();
        }
        this.color = getColor(COLOR, attributes, null);
        this.shadowed = getToggleState(DROP_SHADOW, attributes, false);
        this.shadowColor = getColor(SHADOW_COLOR, attributes, Color.black);
        // An absent or unrecognized shadow setting leaves the field's declared default in place;
        // the same rule holds for strength, offset and direction below.
        ChoiceAction choice = getChoiceAction(SHADOW_SIZE, attributes);
        if ((choice != null) && (ShadowSize.typeFor(choice.getValue()) != null)) {
            this.shadowSize = ShadowSize.typeFor(choice.getValue());
        }
        choice = getChoiceAction(SHADOW_STRENGTH, attributes);
        if ((choice != null)
                && (ShadowStrength.typeFor(choice.getValue()) != null)) {
            this.shadowStrength = ShadowStrength.typeFor(choice.getValue());
        }
        choice = getChoiceAction(SHADOW_OFFSET, attributes);
        if ((choice != null)
                && (ShadowOffset.typeFor(choice.getValue()) != null)) {
            this.shadowOffset = ShadowOffset.typeFor(choice.getValue());
        }
        choice = getChoiceAction(SHADOW_DIRECTION, attributes);
        if ((choice != null)
                && (ShadowDirection.typeFor(choice.getValue()) != null)) {
            this.shadowDirection = ShadowDirection.typeFor(choice.getValue());
        }
    }

    // Public Methods

    /**
     * Is this object equal to the calling object?
     * 
     * @param obj
     *            Object in question.
     * @return True if the two objects are of the same class and have the same
     *         color, frame and shadow settings.
     */
    @Override
    public boolean equals(Object obj) {
        // The classes must match exactly, so a subclass is never equal to its parent. Edit state
        // and cached display data take no part in equality.
        if ((obj == null) || (obj.getClass() != getClass())) {
            return false;
        }
        GlyphImpl glyph = (GlyphImpl) obj;
        return (((color == null) ? glyph.color == null : color
                .equals(glyph.color))
                && (frame == glyph.frame)
                && (shadowed == glyph.shadowed)
                && ((shadowColor == null) ? glyph.shadowColor == null
                        : shadowColor.equals(glyph.shadowColor))
                && (shadowSize == glyph.shadowSize)
                && (shadowStrength == glyph.shadowStrength)
                && (shadowOffset == glyph.shadowOffset) && (shadowDirection == glyph.shadowDirection));
    }

    /**
     * @return An integer hash code for the calling object.
     */
    @Override
    public int hashCode() {
        // The sum is formed as a long and then reduced modulo Integer.MAX_VALUE, so the cast to
        // int cannot overflow. The result may be negative when component hash codes are. Enum hash
        // codes are identity based, so the value holds only within one run and must not be stored.
        // It uses the same fields as equals, so equal glyphs hash alike.
        return (int) (((long) getClass().getName().hashCode()
                + (color == null ? 0L : color.hashCode()) + frame
                + (shadowed ? 1L : 0L)
                + (shadowColor == null ? 0L : shadowColor.hashCode())
                + shadowSize.hashCode() + shadowStrength.hashCode()
                + shadowOffset.hashCode() + shadowDirection.hashCode()) % Integer.MAX_VALUE);
    }

    /**
     * Get a copy of the calling object, with no edit in progress and no
     * cached display data.
     * 
     * @return The copy.
     */
    @Override
    public Object clone() {
        GlyphImpl glyph = null;
        try {
            // The copy is shallow. The edit state and cached image are cleared so that the copy
            // neither continues the original's edit nor shows the original's image. With the
            // cached image null, the copied clip region and cues cannot cause a cache hit.
            glyph = (GlyphImpl) super.clone();
            glyph.editType = EditType.NONE;
            glyph.lastPoint = null;
            glyph.cachedImageAndOffset = null;
        } catch (CloneNotSupportedException e) {
            // If cloning fails, the error is logged and null is returned.
            ApplicationEnvironment.getApplicationEnvironment().logBug(
                    "Clone error.", e);
        }
        return glyph;
    }

    /**
     * Create a modified copy of the calling object.
     * 
     * @param source
     *            Item holding the modification.
     * @param identifier
     *            Identifier of the modification.
     * @return The copy.
     */
    public BroadcastItem createModifiedCopy(BroadcastItem source,
            int identifier) {
        return (BroadcastItem) clone();
    }

    /**
     * @return A shadow (copy) of the calling object.
     */
    public BroadcastItem createShadowCopy() {
        return (BroadcastItem) clone();
    }

    /**
     * @return The components of the calling object: the object itself.
     */
    public Object[] breakDownIntoComponents() {
        return new Object[] { this };
    }

    /**
     * Paint the calling object, with its drop shadow if any, into an image.
     * 
     * @param g
     *            Graphics context being utilized for display.
     * @param converter
     *            Object that can be used to convert between lat/lon and
     *            graphic display coordinates.
     * @param clipRegion
     *            Region of the display to be covered, or null.
     * @param editVisualCues
     *            Visual cues to indicate something about the edit state.
     * @param hideColor
     *            Color that the glyph should be painted in, or null.
     * @param handleHidden
     *            Whether a hidden glyph is painted.
     * @return The image and the display coordinates of its upper left corner,
     *         or null if nothing is to be painted.
     */
    public ImageAndOffset paintAsImage(Graphics g, CoordConverter converter,
            Rectangle clipRegion, EditVisualCues editVisualCues,
            Color hideColor, boolean handleHidden) {
        // The cached image is reused only for a plain paint: not hidden, no hide color, and the
        // same clip region and visual cues as the last cached paint. Any setter that changes the
        // look clears the cache through flushDisplayCoordinates, so a stale image is never
        // returned after one of them.
        if ((handleHidden == false) && (hideColor == null)
                && (cachedImageAndOffset != null)
                && (clipRegion == null ? cachedClipRegion == null : clipRegion
                        .equals(cachedClipRegion))
                && (editVisualCues == null ? cachedEditVisualCues == null
                        : editVisualCues.equals(cachedEditVisualCues))) {
            return cachedImageAndOffset;
        }

        /*
         * Determine the area to be covered: the whole glyph with its shadow,
         * restricted to the clip region.
         */
        Rectangle bounds = getBoundingRect(g, converter);
        // With no clip region the area is the whole bounding rectangle. Otherwise it is the
        // overlap, which may be empty when the glyph lies outside the clip.
        Rectangle area = (clipRegion == null ? new Rectangle(bounds) : bounds
                .intersection(clipRegion));
        // An empty or negative overlap means nothing is visible. Returning here also avoids
        // creating a BufferedImage of zero size, which would throw.
        if ((area.width <= 0) || (area.height <= 0)) {
            return null;
        }

        /*
         * Paint the glyph into an image covering all of it, so that parts
         * outside the clip region may still cast their shadow into it.
         */
        BufferedImage glyphImage = new BufferedImage(bounds.width,
                bounds.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D glyphGraphics = glyphImage.createGraphics();
        // Shift the origin so that a glyph painted at its display coordinates lands at (0, 0) of
        // an image exactly the size of its bounds.
        glyphGraphics.translate(-bounds.x, -bounds.y);
        // The first pass paints the glyph without cues. The cues are painted over it in a second
        // pass, only when the subclass reports that it draws them.
        paint(glyphGraphics, converter, DisplayProperties.DEFAULT,
                EditVisualCues.NONE, hideColor);
        if ((hideColor == null) && displaysVisualCues(editVisualCues)) {
            paint(glyphGraphics, converter, DisplayProperties.DEFAULT,
                    editVisualCues, hideColor);
        }
        glyphGraphics.dispose();

        /*
         * Compose the image of the area: the shadow, if any, and then the
         * glyph on top of it. The selection decoration casts no shadow.
         */
        BufferedImage image = new BufferedImage(area.width, area.height,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D imageGraphics = image.createGraphics();
        if (shadowed && (hideColor == null)) {
            // The shadow image is larger than the glyph image by the margin on every side, so it
            // is moved back by the margin and then by the shadow offset. For example, with bounds
            // at (100, 50), area at (120, 60), offset (3, 3) and margin 2, it is drawn at x = 100
            // - 120 + 3 - 2 = -19 and y = 50 - 60 + 3 - 2 = -9.
            int margin = shadowSize.getIncrement();
            imageGraphics.drawImage(createShadowImage(glyphImage), bounds.x
                    - area.x + getShadowXOffset() - margin, bounds.y - area.y
                    + getShadowYOffset() - margin, null);
        }
        // The glyph is drawn after the shadow so it sits on top. Any part outside the area gets a
        // negative position and is cropped.
        imageGraphics.drawImage(glyphImage, bounds.x - area.x, bounds.y
                - area.y, null);
        imageGraphics.dispose();
        ImageAndOffset result = new ImageAndOffset(image, new Dimension(
                area.x, area.y));
        // Images painted with a hide color are never cached, so they cannot be returned later for
        // a normal paint.
        if (hideColor == null) {
            cachedImageAndOffset = result;
            // The clip region is copied because the caller may reuse or change its Rectangle; a
            // change would otherwise alter the cache key.
            cachedClipRegion = (clipRegion == null ? null : new Rectangle(
                    clipRegion));
            cachedEditVisualCues = editVisualCues;
        }
        return result;
    }

    public abstract void paint(Graphics g, CoordConverter converter,
            DisplayProperties props, EditVisualCues editVisualCues,
            Color hideColor);

    public abstract void toDGM(DGMArray dgm, Graphics g,
            CoordConverter converter, boolean cartesian);

    /**
     * Create the extended DGM representation of the calling object.
     * 
     * @param dgm
     *            DGM to be added to.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @param cartesian
     *            Whether the DGM is written in display (cartesian)
     *            coordinates.
     */
    public void toExtendedDGM(DGMArray dgm, Graphics g,
            CoordConverter converter, boolean cartesian) {
        // The color is set before toDGM, so the subclass's output is drawn in it. A null color
        // leaves the DGM's current color as it was.
        if (color != null) {
            dgm.setColorEx(color);
            dgm.setFillColorEx(color);
        }
        toDGM(dgm, g, converter, cartesian);
    }

    public abstract void toKMZ(Document doc, ArrayList<Element> parents,
            HashMap<String, Element> deposit, HashSet<File> referenced,
            Graphics g, CoordConverter converter);

    /**
     * Drop the cached display data, so that it is built anew at the next
     * paint.
     */
    public void flushDisplayCoordinates() {
        // Only the image is dropped. The stale clip region and cues then never match, because the
        // cache is used only when an image exists.
        cachedImageAndOffset = null;
    }

    public abstract boolean contains(Point point, Graphics g,
            CoordConverter converter);

    public abstract boolean intersects(Rectangle rectangle, Graphics g,
            CoordConverter converter);

    /**
     * Get the bounding rectangle of the calling object, shadow included.
     * 
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return Bounding rectangle in display coordinates.
     */
    public Rectangle getBoundingRect(Graphics g, CoordConverter converter) {
        Rectangle rect = getBasicBoundingRect(g, converter);
        if (shadowed == false) {
            return rect;
        }
        // The shadow is the glyph's rectangle grown by the size increment on every side and then
        // shifted by the offset. For example, with a rect of (10, 10, 20, 20), increment 2 and
        // offset (3, 3), the shadow rect is (11, 11, 24, 24) and the union is (10, 10, 25, 25).
        Rectangle shadowRect = new Rectangle(rect);
        shadowRect.grow(shadowSize.getIncrement(), shadowSize.getIncrement());
        shadowRect.translate(getShadowXOffset(), getShadowYOffset());
        return rect.union(shadowRect);
    }

    /**
     * Get the editing actions valid for the calling object, each configured
     * with the object's current setting.
     * 
     * @param defaultButtonLabels
     *            Actions of the layer, keyed by identifier.
     * @param nodeLocationInPixels
     *            Point at which the edit was requested, or null.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @param multipleGlyphs
     *            Whether more than one glyph is selected.
     * @return A new mutable map of the configured actions.
     */
    public Map<String, ConfigAction> getValidEditingActions(
            HashMap<String, ConfigAction> defaultButtonLabels,
            Point nodeLocationInPixels, Graphics g, CoordConverter converter,
            boolean multipleGlyphs) {
        // Actions without an identifier, or without an entry in the layer's map, are left out. The
        // result is keyed by identifier.
        Map<String, ConfigAction> actions = new HashMap<String, ConfigAction>();
        for (EditingAction actionType : getValidEditingActions()) {
            ConfigAction action = (actionType.getIdentifier() == null ? null
                    : defaultButtonLabels.get(actionType.getIdentifier()));
            if (action == null) {
                continue;
            }
            // A null result means the subclass ruled the action out for this glyph.
            action = getConfiguredEditingAction(actionType, action,
                    nodeLocationInPixels, g, converter, multipleGlyphs);
            if (action != null) {
                actions.put(actionType.getIdentifier(), action);
            }
        }
        return actions;
    }

    /**
     * Start an edit of the calling object.
     * 
     * @param editingAction
     *            Editing action chosen; may be null.
     * @param selection
     *            Action holding the chosen setting, or null.
     * @param e
     *            Mouse event that started the edit.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return True if the edit goes on with further mouse events.
     */
    public boolean startEdit(EditingAction editingAction,
            ConfigAction selection, MouseEvent e, Graphics g,
            CoordConverter converter) {
        // For the setting actions, the selection must be a ChoiceAction, or a ToggleAction for
        // DROP_SHADOW, holding the chosen value. An unparseable value is ignored. Only a move
        // continues with further mouse events.
        if (editingAction == null) {
            return false;
        }
        switch (editingAction) {
        case MOVE:
        case MOVE_ONLY:
            // Display coordinates must exist before the move begins, because the move translates
            // them relative to lastPoint.
            mapToDisplayCoordinates(g, converter);
            lastPoint = new Point(e.getX(), e.getY());
            editType = EditType.MOVE;
            return true;
        case COLOR:
            Color newColor = convertRGBStringToColor(((ChoiceAction) selection)
                    .getValue());
            if (newColor != null) {
                setColor(newColor);
            }
            return false;
        case DROP_SHADOW:
            setShadowed(((ToggleAction) selection).getState());
            return false;
        case SHADOW_COLOR:
            Color newShadowColor = convertRGBStringToColor(((ChoiceAction) selection)
                    .getValue());
            if (newShadowColor != null) {
                setShadowColor(newShadowColor);
            }
            return false;
        case SHADOW_SIZE:
            ShadowSize size = ShadowSize.typeFor(((ChoiceAction) selection)
                    .getValue());
            if (size != null) {
                setShadowSize(size);
            }
            return false;
        case SHADOW_STRENGTH:
            ShadowStrength strength = ShadowStrength
                    .typeFor(((ChoiceAction) selection).getValue());
            if (strength != null) {
                setShadowStrength(strength);
            }
            return false;
        case SHADOW_OFFSET:
            ShadowOffset offset = ShadowOffset
                    .typeFor(((ChoiceAction) selection).getValue());
            if (offset != null) {
                setShadowOffset(offset);
            }
            return false;
        case SHADOW_DIRECTION:
            ShadowDirection direction = ShadowDirection
                    .typeFor(((ChoiceAction) selection).getValue());
            if (direction != null) {
                setShadowDirection(direction);
            }
            return false;
        default:
            return false;
        }
    }

    /**
     * Continue the edit in progress.
     * 
     * @param e
     *            Mouse event.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return True if the edit goes on.
     */
    public boolean edit(MouseEvent e, Graphics g, CoordConverter converter) {
        // Only a move consumes further events. Any other edit state ends the edit at once.
        if (editType != EditType.MOVE) {
            return false;
        }

        /*
         * Follow the mouse as it moves, and finish when the first button is
         * released.
         */
        if ((e.getType() != MouseEvent.Type.MOVE)
                && ((e.getType() != MouseEvent.Type.RELEASE) || (e.getButton() != 1))) {
            return true;
        }
        // The release position is applied before finishing, so the final mouse position is not
        // lost.
        translateDisplayCoordinates(new Point(e.getX(), e.getY()), converter);
        if (e.getType() == MouseEvent.Type.RELEASE) {
            finishEdit(e, g, converter);
            return false;
        }
        return true;
    }

    /**
     * Finish the edit in progress.
     * 
     * @param e
     *            Mouse event that finished the edit.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     */
    public void finishEdit(MouseEvent e, Graphics g, CoordConverter converter) {
        // The cache is dropped because the move changed where the glyph is drawn.
        editType = EditType.NONE;
        lastPoint = null;
        flushDisplayCoordinates();
    }

    /**
     * @return Type of the edit in progress.
     */
    public EditType getEdit() {
        return editType;
    }

    /**
     * @return Cursor (a <code>java.awt.Cursor</code> type) for the edit in
     *         progress.
     */
    public int getCursorForCurrentEdit() {
        return (editType == EditType.MOVE ? Cursor.MOVE_CURSOR
                : Cursor.DEFAULT_CURSOR);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        flushDisplayCoordinates();
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public boolean isShadowed() {
        return shadowed;
    }

    public void setShadowed(boolean isShadowed) {
        this.shadowed = isShadowed;
        flushDisplayCoordinates();
    }

    public Color getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(Color color) {
        this.shadowColor = color;
        flushDisplayCoordinates();
    }

    public ShadowSize getShadowSize() {
        return shadowSize;
    }

    public void setShadowSize(ShadowSize size) {
        this.shadowSize = size;
        flushDisplayCoordinates();
    }

    public ShadowStrength getShadowStrength() {
        return shadowStrength;
    }

    public void setShadowStrength(ShadowStrength strength) {
        this.shadowStrength = strength;
        flushDisplayCoordinates();
    }

    public ShadowOffset getShadowOffset() {
        return shadowOffset;
    }

    public void setShadowOffset(ShadowOffset offset) {
        this.shadowOffset = offset;
        flushDisplayCoordinates();
    }

    public ShadowDirection getShadowDirection() {
        return shadowDirection;
    }

    public void setShadowDirection(ShadowDirection direction) {
        this.shadowDirection = direction;
        flushDisplayCoordinates();
    }

    // Private Methods

    /**
     * Read the calling object from a stream, with no edit in progress.
     * 
     * @param in
     *            Stream to be read from.
     * @throws IOException
     *             If the stream cannot be read.
     * @throws ClassNotFoundException
     *             If a class of the stream is unknown.
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        // Transient fields are not restored by default reading and would leave editType null, so
        // it is reset to NONE. The point and caches stay null, which forces a fresh paint.
        in.defaultReadObject();
        // NONE is what getEdit and getCursorForCurrentEdit expect when no edit is in progress.
        editType = EditType.NONE;
    }

    /**
     * @return Horizontal offset of the drop shadow in display pixels.
     */
    private int getShadowXOffset() {
        // The offset is the amplitude scaled by the direction's multiplier and rounded to whole
        // pixels. For example, an amplitude of 4 and a multiplier of 0.5 give 2.
        return (int) Math.round(shadowOffset.getAmplitude()
                * shadowDirection.getXMultiplier());
    }

    /**
     * @return Vertical offset of the drop shadow in display pixels.
     */
    private int getShadowYOffset() {
        return (int) Math.round(shadowOffset.getAmplitude()
                * shadowDirection.getYMultiplier());
    }

    /**
     * Create the drop shadow of a painted glyph: its painted pixels grown by
     * the shadow size increment, in the shadow color, at the opacity of the
     * shadow strength.
     * 
     * @param glyphImage
     *            Image of the painted glyph.
     * @return Shadow image, larger than the glyph image by the shadow size
     *         increment on every side.
     */
    private BufferedImage createShadowImage(BufferedImage glyphImage) {
        int margin = shadowSize.getIncrement();
        int width = glyphImage.getWidth() + (2 * margin);
        int height = glyphImage.getHeight() + (2 * margin);
        // The glyph's alpha is copied into the centre of a buffer padded by the margin on every
        // side, leaving room for the grown shadow.
        int[] alpha = new int[width * height];
        for (int y = 0; y < glyphImage.getHeight(); y++) {
            for (int x = 0; x < glyphImage.getWidth(); x++) {
                // The unsigned shift keeps alpha within 0-255. A signed shift would make every
                // opaque pixel negative.
                alpha[((y + margin) * width) + x + margin] = glyphImage.getRGB(
                        x, y) >>> 24;
            }
        }

        /*
         * Grow the opaque pixels by the increment, first along the rows and
         * then along the columns.
         */
        if (margin > 0) {
            // A row maximum followed by a column maximum equals the maximum over a square of side
            // 2 * margin + 1. This costs about width * height * margin per pass instead of width *
            // height * margin squared. A second buffer is needed because each pass reads values
            // the same pass would otherwise overwrite.
            int[] grown = new int[alpha.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int max = 0;
                    for (int k = Math.max(0, x - margin); k <= Math.min(
                            width - 1, x + margin); k++) {
                        max = Math.max(max, alpha[(y * width) + k]);
                    }
                    grown[(y * width) + x] = max;
                }
            }
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int max = 0;
                    for (int k = Math.max(0, y - margin); k <= Math.min(
                            height - 1, y + margin); k++) {
                        max = Math.max(max, grown[(k * width) + x]);
                    }
                    alpha[(y * width) + x] = max;
                }
            }
        }

        /*
         * Color the shadow.
         */
        Color baseColor = (shadowColor == null ? Color.black : shadowColor);
        // The shadow color's own alpha is masked off; opacity comes only from the grown glyph
        // alpha and the strength.
        int rgb = baseColor.getRGB() & 0x00FFFFFF;
        BufferedImage shadowImage = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Adding 0.5 rounds to the nearest value. For example, alpha 255 at opacity 0.5
                // gives 128. The opacity must stay within 0-1, or the shift would spill into the
                // color bits.
                int a = (int) ((alpha[(y * width) + x] * shadowStrength
                        .getOpacity()) + 0.5);
                shadowImage.setRGB(x, y, (a << 24) | rgb);
            }
        }
        return shadowImage;
    }

    /**
     * Create a ring shape.
     * 
     * @param x
     *            X display coordinate of the center.
     * @param y
     *            Y display coordinate of the center.
     * @param innerRadius
     *            Inner radius; a negative one is taken as zero.
     * @param outerRadius
     *            Outer radius.
     * @return Ring shape.
     */
    private static Shape createRing(double x, double y, double innerRadius,
            double outerRadius) {
        // A zero or negative inner radius skips the subtraction and gives a full disc.
        Area ring = new Area(new Ellipse2D.Double(x - outerRadius, y
                - outerRadius, outerRadius * 2.0, outerRadius * 2.0));
        if (innerRadius > 0.0) {
            ring.subtract(new Area(new Ellipse2D.Double(x - innerRadius, y
                    - innerRadius, innerRadius * 2.0, innerRadius * 2.0)));
        }
        return ring;
    }

    // Protected Methods

    /**
     * Get the bounding rectangle of the calling object without its shadow.
     * 
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return Bounding rectangle in display coordinates.
     */
    protected abstract Rectangle getBasicBoundingRect(Graphics g,
            CoordConverter converter);

    /**
     * Map the lat/lon coordinates of the calling object to display
     * coordinates, unless already mapped.
     * 
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     */
    protected abstract void mapToDisplayCoordinates(Graphics g,
            CoordConverter converter);

    /**
     * Translate the display coordinates of the calling object during a move
     * so that the last point of the mouse follows to the given point.
     * 
     * @param point
     *            New point of the mouse.
     * @param converter
     *            Coordinate converter.
     * @return True if the translation took place.
     */
    protected boolean translateDisplayCoordinates(Point point,
            CoordConverter converter) {
        // The base version only records the point. A version that also moves the glyph must still
        // record it, since each later step is measured from lastPoint.
        lastPoint = point;
        return true;
    }

    /**
     * @return The set of editing actions allowable for the calling object.
     */
    protected abstract Set<EditingAction> getValidEditingActions();

    /**
     * Configure the given action with the calling object's current setting.
     * 
     * @param actionType
     *            Editing action.
     * @param action
     *            Action of the layer for it.
     * @param point
     *            Point at which the edit was requested, or null.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @param multipleGlyphs
     *            Whether more than one glyph is selected.
     * @return The configured action (a copy when its setting is changed), or
     *         null if the action does not apply.
     */
    protected ConfigAction getConfiguredEditingAction(
            EditingAction actionType, ConfigAction action, Point point,
            Graphics g, CoordConverter converter, boolean multipleGlyphs) {
        String value;
        switch (actionType) {
        case DROP_SHADOW:
            // The layer's action is cloned before its state is set, so the shared action keeps its
            // own setting.
            action = (ToggleAction) action.clone();
            ((ToggleAction) action).setState(shadowed);
            return action;
        case COLOR:
            // A null color gives a null value in the copied action.
            value = convertColorToRGBString(color);
            break;
        case SHADOW_COLOR:
            value = convertColorToRGBString(shadowColor);
            break;
        case SHADOW_SIZE:
            value = shadowSize.getIdentifier();
            break;
        case SHADOW_STRENGTH:
            value = shadowStrength.getIdentifier();
            break;
        case SHADOW_OFFSET:
            value = shadowOffset.getIdentifier();
            break;
        case SHADOW_DIRECTION:
            value = shadowDirection.getIdentifier();
            break;
        default:
            // Actions without a per-glyph setting are returned as the layer's own object,
            // uncopied.
            return action;
        }
        action = (ChoiceAction) action.clone();
        ((ChoiceAction) action).setValue(value);
        return action;
    }

    /**
     * Determine whether the calling object paints the given visual cues.
     * 
     * @param editVisualCues
     *            Visual cues.
     * @return False; subclasses that paint cues say so.
     */
    protected boolean displaysVisualCues(EditVisualCues editVisualCues) {
        // With false, paintAsImage skips the second paint pass for the cues.
        return false;
    }

    /**
     * Draw a marker at the point being dragged.
     * 
     * @param g
     *            Graphics context.
     * @param x
     *            X display coordinate.
     * @param y
     *            Y display coordinate.
     */
    protected void drawActiveEditingPoint(Graphics g, double x, double y) {
        // The graphics context must be a Graphics2D. Each cue is outlined and then, if filled,
        // filled.
        ArrayList<VisualCue> cues = new ArrayList<VisualCue>();
        createVisualCueCircle(x, y, VISUAL_CUE_PRIMARY_COLOR,
                VISUAL_CUE_STRONG_HAZE_COLOR, VISUAL_CUE_MEDIUM_HAZE_COLOR,
                4.0, true, cues);
        for (VisualCue cue : cues) {
            g.setColor(cue.color);
            ((Graphics2D) g).draw(cue.shape);
            if (cue.fill) {
                ((Graphics2D) g).fill(cue.shape);
            }
        }
    }

    /**
     * Append a visual cue circle, a core with up to two halos, to a list.
     * 
     * @param x
     *            X display coordinate of the center.
     * @param y
     *            Y display coordinate of the center.
     * @param coreColor
     *            Color of the core.
     * @param haze1Color
     *            Color of the inner halo, or null.
     * @param haze2Color
     *            Color of the outer halo, or null.
     * @param radius
     *            Radius of the core.
     * @param fill
     *            Whether the core is filled.
     * @param cues
     *            List to which the cues are appended.
     */
    protected void createVisualCueCircle(double x, double y, Color coreColor,
            Color haze1Color, Color haze2Color, double radius, boolean fill,
            ArrayList<VisualCue> cues) {

        /*
         * The halos are rings around the core's outline, the outer one first
         * so that the cues are painted in list order.
         */
        if (haze2Color != null) {
            // For a core radius of 4, the outer halo covers radii 1 to 7 and the inner halo radii
            // 2 to 6. Both straddle the core's outline. The cues are painted in list order, so the
            // outer halo must come first for the inner halo and the core to lie on top.
            cues.add(new VisualCue(haze2Color, createRing(x, y, radius - 3.0,
                    radius + 3.0), true));
        }
        if (haze1Color != null) {
            cues.add(new VisualCue(haze1Color, createRing(x, y, radius - 2.0,
                    radius + 2.0), true));
        }
        cues.add(new VisualCue(coreColor, new Ellipse2D.Double(x - radius, y
                - radius, radius * 2.0, radius * 2.0), fill));
    }

    /**
     * @param document
     *            Document object to be used for object creation.
     * @return A new KML Placemark element.
     */
    protected Element createKMLPlacemarkElement(Document document) {
        return document.createElement("Placemark");
    }

    /**
     * @param document
     *            Document object to be used for object creation.
     * @param name
     *            Name of the element.
     * @param value
     *            Text of the element.
     * @return A new element holding the text.
     */
    protected Element createElement(Document document, String name,
            String value) {
        Element element = document.createElement(name);
        element.appendChild(document.createTextNode(value));
        return element;
    }

    /**
     * @param document
     *            Document object to be used for object creation.
     * @return A new KML IconStyle that hides the placemark pin.
     */
    protected Element createBlankKMLIconStyle(Document document) {
        Element style = document.createElement("IconStyle");
        // A scale of 0 hides the placemark's pin; the Icon element is left empty.
        style.appendChild(createElement(document, "scale", "0"));
        style.appendChild(document.createElement("Icon"));
        return style;
    }

    /**
     * @param document
     *            Document object to be used for object creation.
     * @param color
     *            Icon color, or null.
     * @param scale
     *            Icon scale.
     * @param heading
     *            Icon heading in degrees.
     * @param file
     *            Icon file, referenced by name.
     * @return A new KML IconStyle.
     */
    protected Element createKMLIconStyle(Document document, Color color,
            double scale, double heading, File file) {
        Element style = document.createElement("IconStyle");
        if (color != null) {
            style.appendChild(createElement(document, "color",
                    getColorAsABGR(color)));
        }
        style.appendChild(createElement(document, "scale",
                Double.toString(scale)));
        style.appendChild(createElement(document, "heading",
                Double.toString(heading)));
        Element icon = document.createElement("Icon");
        // Only the file name is written, without its directories.
        icon.appendChild(createElement(document, "href", file.getName()));
        style.appendChild(icon);
        return style;
    }

    /**
     * @param document
     *            Document object to be used for object creation.
     * @param color
     *            Icon color, or null.
     * @param scale
     *            Icon scale.
     * @param heading
     *            Icon heading in degrees.
     * @param hotSpotX
     *            X pixel of the icon's hot spot.
     * @param hotSpotY
     *            Y pixel of the icon's hot spot.
     * @param file
     *            Icon file, referenced by name.
     * @return A new KML IconStyle.
     */
    protected Element createKMLIconStyle(Document document, Color color,
            double scale, double heading, int hotSpotX, int hotSpotY, File file) {
        Element style = createKMLIconStyle(document, color, scale, heading,
                file);
        Element hotSpot = document.createElement("hotSpot");
        hotSpot.setAttribute("x", Integer.toString(hotSpotX));
        hotSpot.setAttribute("y", Integer.toString(hotSpotY));
        // The hot spot is given in pixels of the icon image.
        hotSpot.setAttribute("xunits", "pixels");
        hotSpot.setAttribute("yunits", "pixels");
        style.appendChild(hotSpot);
        return style;
    }

    /**
     * @param document
     *            Document object to be used for object creation.
     * @param coordinate
     *            Location of the point.
     * @return A new KML Point at "lon,lat,0".
     */
    protected Element createKMLPoint(Document document, Coordinate coordinate) {
        Element point = document.createElement("Point");
        // KML orders a tuple as longitude, latitude, height. The height is always written as 0,
        // and getZ is not used.
        point.appendChild(createElement(document, "coordinates",
                coordinate.getX() + "," + coordinate.getY() + ",0"));
        return point;
    }

    /**
     * @param document
     *            Document object to be used for object creation.
     * @param coordinates
     *            Vertices of the ring.
     * @return A new KML LinearRing.
     */
    protected Element createKMLLinearRing(Document document,
            ArrayList<Coordinate> coordinates) {
        StringBuilder text = new StringBuilder();
        Coordinate first = null;
        Coordinate last = null;
        for (Coordinate coordinate : coordinates) {
            // Null vertices are skipped. An empty or all-null list gives an empty coordinates
            // element.
            if (coordinate == null) {
                continue;
            }
            if (first == null) {
                first = coordinate;
            }
            last = coordinate;
            text.append(coordinate.getX()).append(',')
                    .append(coordinate.getY()).append(",0 ");
        }

        /*
         * A KML ring ends where it starts.
         */
        if ((first != null)
                && ((first.getX() != last.getX()) || (first.getY() != last
                        .getY()))) {
            text.append(first.getX()).append(',').append(first.getY())
                    .append(",0 ");
        }
        Element ring = document.createElement("LinearRing");
        // Trimming removes the trailing space after the last tuple.
        ring.appendChild(createElement(document, "coordinates", text
                .toString().trim()));
        return ring;
    }

    /**
     * Get the specified color as a KML "aabbggrr" hexadecimal string.
     * 
     * @param color
     *            Color, or null (taken as opaque black).
     * @return Hexadecimal string.
     */
    protected String getColorAsABGR(Color color) {
        Color c = (color == null ? Color.black : color);
        // KML puts alpha first and red last. For example, opaque red, Color(255, 0, 0), gives
        // "ff0000ff".
        return String.format("%02x%02x%02x%02x", c.getAlpha(), c.getBlue(),
                c.getGreen(), c.getRed());
    }
}
