package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.BroadcastItem;
import gov.priretec.gsd.viz.common.DGMArray;
import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The String constants below are the identifiers that EditingAction wraps. Lookups compare them by
 * exact, case-sensitive equality, so changing a value changes which EditingAction a given string
 * resolves to.
 */
public interface Glyph extends BroadcastItem {
		
    public final static int ALL_FRAMES = -1000;

    /**
     * These are keys for properties of a Glyph rather than editing actions; none of them has a
     * matching EditingAction constant.
     */
    public final static String FRAME_INDEX = "frameIndex";
    public final static String CLOSED_SHAPE = "closedShape";
    public final static String ALOFT = "aloft";
    public final static String SPACE_BETWEEN_LABELS = "spaceBetweenLabels";
    public final static String IMAGE = "image";
    public final static String IDENTIFIER = "identifier";
    public final static String TEXT = "text";
    public final static String LOCATION = "location";
    public final static String POINTS = "points";
	
	/*
	 * The following represent identifiers for menus that group editing
	 * actions, and for the step that finishes the creation of a Glyph; they do
	 * not refer to any editing action that may be chosen on their own.
	 */
    public final static String LAYER_MENU = "layerMenu";
    public final static String COPY_TO_FRAME_MENU = "copyToFrameMenu";
    public final static String SHADOW_MENU = "shadowMenu";
    public final static String SHAPE_MENU = "shapeMenu";
    public final static String TEXT_MENU = "textMenu";
    public final static String CONTOUR_LABEL_MENU = "contourLabelMenu";
    public final static String FINISH_CREATION = "finishCreation";
	
	/*
	 * The following represent editing actions that may be performed on
	 * instances of Glyph:
	 */
    public final static String MOVE = "move";
    public final static String MOVE_ONLY = "moveOnly";
    public final static String MOVE_BACKWARD = "moveBackward";
    public final static String MOVE_FORWARD = "moveForward";
    public final static String MOVE_TO_BACK = "moveToBack";
    public final static String MOVE_TO_FRONT = "moveToFront";
    public final static String COPY = "copy";
    public final static String COPY_TO_PREVIOUS_FRAME = "copyToPreviousFrame";
    public final static String COPY_TO_NEXT_FRAME = "copyToNextFrame";
    public final static String COPY_TO_NEXT_FRAME_AND_ADVANCE = "copyToNextFrameAndAdvance";
    public final static String COPY_TO_ALL_FRAMES = "copyToAllFrames";
    public final static String COPY_TO_ALL_FRAMES_AND_ADVANCE = "copyToAllFramesAndAdvance";
    public final static String DELETE = "delete";
    public final static String RESIZE = "resize";
    public final static String INSERT_NODE = "insertNode";
    public final static String MOVE_NODE = "moveNode";
    public final static String DELETE_NODE = "deleteNode";
    public final static String INSERT_LABEL = "insertLabel";
    public final static String MOVE_LABEL = "moveLabel";
    public final static String DELETE_LABEL = "deleteLabel";
    public final static String CHANGE_PATH = "changePath";
    public final static String CHANGE_POLYGON = "changePath";
    public final static String CHANGE_TEXT = "changeText";
    public final static String ROTATE = "rotate";
    public final static String COLOR = "color";
    public final static String ORIENTED_ALONG_LATITUDE = "orientedAlongLatitude";
    public final static String DROP_SHADOW = "dropShadow";
    public final static String SHADOW_COLOR = "shadowColor";
    public final static String SHADOW_SIZE = "shadowSize";
    public final static String SHADOW_STRENGTH = "shadowStrength";
    public final static String SHADOW_OFFSET = "shadowOffset";
    public final static String SHADOW_DIRECTION = "shadowDirection";
    public final static String HORIZONTAL_ALIGNMENT = "horizontalAlignment";
    public final static String SIZE = "size";
    public final static String LINE_STYLE = "lineStyle";
    public final static String LINE_THICKNESS = "lineThickness";
    public final static String BORDER_STYLE = "borderStyle";
    public final static String FILL_STYLE = "fillStyle";
    public final static String FILL_OPACITY = "fillOpacity";
    public final static String SMOOTHING_TYPE = "smoothingType";
    public final static String DECORATIONS_SIDE = "decorationsSide";
    public final static String DECORATIONS_SPACING = "decorationsSpacing";
    public final static String LABEL_COLOR = "labelColor";
    public final static String FONT_NAME = "fontName";
    public final static String LABEL_FONT_NAME = "labelFontName";
    public final static String FONT_POINT_SIZE = "fontPointSize";
    public final static String LABEL_FONT_POINT_SIZE = "labelFontPointSize";
    public final static String FONT_BOLD = "fontBold";
    public final static String FONT_ITALIC = "fontItalic";
    public final static String BACKGROUND_COLOR = "backgroundColor";
    public final static String BACKGROUND_BORDER_COLOR = "backgroundBorderColor";
    public final static String BACKGROUND_BORDER_STYLE = "backgroundBorderStyle";
    public final static String BACKGROUND_FILL_OPACITY = "backgroundFillOpacity";
    public final static String SPEED = "speed";
    public final static String DURATION = "duration";
    public final static String RESET = "reset";
	
    /**
     * Get a copy of this Glyph.
     * 
     * @return A copy of this Glyph.
     */
    public Object clone();

    /**
     * Paint this Glyph as an image by utilizing any Graphics g as a generator
     * of the image.
     * 
     * @param g
     *            Graphics object to generate the image.
     * 
     * @param converter
     *            Instance of coordinate converter for converting geographical
     *            coordinates to display pixel coordinates and the obverse.
     * 
     * @param clipRegion
     *            Clip region for painting of the image.
     * 
     * @param editVisualCues
     *            Indicates whether and what type of edit visual cues to super-
     *            impose upon this Graphics for editing operations.
     * 
     * @param hideColor
     *            Color to use as a background color in place of using the alpha
     *            value of the backgroundColor of this Glyph to indicate an
     *            'invisible' background color.
     * 
     * @param handleHidden
     *            Flag indicating whether or not this Glyph's hidden property
     *            should be respected. When true, the hidden property will be
     *            respected, and the visibility of this Glyph will be in
     *            agreement with the hidden property. When false, the hidden
     *            property will be ignored, and this Glyph will be forced to
     *            become visible.
     * 
     * @return A ImageAndOffset, which is a tuple consisting of:
     * 
     *         (1) image - BufferedImage of this Glyph and
     * 
     *         (2) offset - Dimension specifying the offset of the upper left
     *         pixel in image.
     */
    public ImageAndOffset paintAsImage(Graphics g, CoordConverter converter,
            Rectangle clipRegion, EditVisualCues editVisualCues, Color hideColor,
            boolean handleHidden);

    /**
     * Paint this Glyph onto any Graphics g for which it may be applied.
     * 
     * @param g
     *            Graphics to paint onto.
     * 
     * @param converter
     *            Instance of coordinate converter for converting geographical
     *            coordinates to display pixel coordinates and the obverse.
     * 
     * @param props
     *            Display properties to paint with.
     * 
     * @param editVisualCues
     *            Indicates whether and what type of edit visual cues to super-
     *            impose upon this Graphics for editing operations.
     * 
     * @param hideColor
     *            Color to use as a background color in place of using the alpha
     *            value of the backgroundColor of this Glyph to indicate an
     *            'invisible' background color.
     */
    public void paint(Graphics g, CoordConverter converter,
            DisplayProperties props, EditVisualCues editVisualCues,
            Color hideColor);

    /**
     * For adding and appending the DGM equivalent of this Glyph to dgm.
     * 
     * @param dgm
     *            DGMArray to add or append the DGM equivalent of this Glyph.
     * 
     * @param g
     *            Graphics to paint onto if necessary.
     * 
     * @param converter
     *            Instance of coordinate converter for converting geographical
     *            coordinates to display pixel coordinates and the obverse.
     * 
     * @param useDegreeSymbol
     *            Whether to use the degree symbol or the letter 'd' to
     *            represent degrees for any text or labels reflecting degrees.
     */
    public void toDGM(DGMArray dgm, Graphics g, CoordConverter converter,
            boolean useDegreeSymbol);

    /**
     * For adding and appending the DGM equivalent of this Glyph to dgm using
     * extended syntax (i.e., where appropriate, color and text attribute
     * information is preserved).
     * 
     * @param dgm
     *            DGMArray to add or append the extended DGM equivalent of this
     *            Glyph.
     * 
     * @param g
     *            Graphics to paint onto if necessary.
     * 
     * @param converter
     *            Instance of coordinate converter for converting geographical
     *            coordinates to display pixel coordinates and the obverse.
     * 
     * @param useDegreeSymbol
     *            Whether to use the degree symbol or the letter 'd' to
     *            represent degrees for any text or labels reflecting degrees.
     */
    public void toExtendedDGM(DGMArray dgm, Graphics g,
            CoordConverter converter, boolean useDegreeSymbol);

    /**
     * Add equivalent KML for this Glyph.
     * 
     * @param doc
     *            XML DOM document representation for the KML product being
     *            generated.
     * 
     * @param parents
     *            XML DOM elements container for accepting the root of this
     *            Glyph's KML as a child.
     * 
     * @param deposit
     *            Container to add any new XML DOM style elements used by this
     *            Glyph, keyed by style id.
     * 
     * @param referenced
     *            Container to note any File, image file (.png) or otherwise,
     *            that this Glyph references so that it can be added into the
     *            KMZ archive.
     * 
     * @param g
     *            Graphics to paint onto if necessary.
     * 
     * @param converter
     *            Instance of coordinate converter for converting geographical
     *            coordinates to display pixel coordinates and the obverse.
     */
    public void toKMZ(Document doc, ArrayList<Element> parents,
    		HashMap<String,Element> deposit, HashSet<File> referenced, Graphics g,
            CoordConverter converter);

    /**
     * Discard any transient, computationally obtained display coordinates
     * associated with this Glyph, so that they are recomputed for the current
     * state of the Graphics context when next needed.
     */
    public void flushDisplayCoordinates();

    /**
     * Return whether or not an extended rectangular area or other containment
     * region that includes this glyph contains the point parameter.
     * 
     * @param point
     *            Containment point.
     * 
     * @param g
     *            Graphics to paint onto if necessary.
     * 
     * @param converter
     *            Instance of coordinate converter for converting geographical
     *            coordinates to display pixel coordinates and the obverse.
     * 
     * @return Returns true if the containment region contains the point
     *         parameter; otherwise returns false.
     * 
     */
    public boolean contains(Point point, Graphics g,
            CoordConverter converter);

    /**
     * Return whether or not an extended rectangular area or other containment
     * region that includes this glyph intersects a target rectangle parameter.
     * 
     * @param rectangle
     *            Target rectangle intersection area.
     * 
     * @param g
     *            Graphics to paint onto if necessary.
     * 
     * @param converter
     *            Instance of coordinate converter for converting geographical
     *            coordinates to display pixel coordinates and the obverse.
     * 
     * @return Returns true if the containment region intersects with the
     *         rectangle parameter; otherwise returns false.
     * 
     */
    public boolean intersects(Rectangle rectangle, Graphics g,
            CoordConverter converter);

    /**
     * Return the smallest rectangle of this Glyph containing all of its
     * constituent parts and extent.
     * 
     * @param g
     *            Graphics to paint onto if necessary.
     * 
     * @param converter
     *            Instance of coordinate converter for converting geographical
     *            coordinates to display pixel coordinates and the obverse.
     * 
     * @return Returns the smallest rectangle of this Glyph containing all of its
     *         constituent parts and extent, including the extent implied by the
     *         line widths.
     * 
     */
    public Rectangle getBoundingRect(Graphics g, CoordConverter converter);

    /**
     * Get the editing actions that are valid at the given location.
     * 
     * @param defaultButtonLabels
     *            Default button labels mapped to their configured actions.
     * 
     * @param nodeLocationInPixels
     *            Location, specified in pixel screen coordinates.
     * 
     * @param g
     *            Default graphics instance for any implementational needs.
     * 
     * @param converter
     *            Instance of coordinate converter for converting geographical
     *            coordinates to display pixel coordinates and the obverse.
     * 
     * @param stopsAtFirstFound
     *            Whether the search should stop at the first action found
     *            rather than return all of them.
     * 
     * @return Map of button labels to the configured actions available at the
     *         location.
     */
    public Map<String, ConfigAction> getValidEditingActions(
            HashMap<String, ConfigAction> defaultButtonLabels,
            Point nodeLocationInPixels, Graphics g,
            CoordConverter converter, boolean stopsAtFirstFound);

    /**
     * Start an editing action on this Glyph.
     * 
     * @param editingAction
     *            Type of editing action to start for one of the actions
     *            returned by getValidEditingActions(...).
     * 
     * @param selection
     *            The value property for display or edit should be retrieved
     *            from selection for this edit action.
     * 
     * @param e
     *            MouseEvent of the click.
     * 
     * @param g
     *            Default graphics instance for any implementational needs.
     * 
     * @param converter
     *            Instance of coordinate converter for converting geographical
     *            coordinates to display pixel coordinates and the obverse.
     * 
     * @return True only if the current editing action continues immediately
     *         afterward.
     */
    public boolean startEdit(EditingAction editingAction,
            ConfigAction selection, MouseEvent e, Graphics g,
            CoordConverter converter);

    /**
     * Continue the current edit of this Glyph with the given mouse event.
     * 
     * @param e
     *            MouseEvent.
     * 
     * @param g
     *            Graphics to paint onto.
     * 
     * @param converter
     *            Instance of coordinate converter for converting geographical
     *            coordinates to display pixel coordinates and the obverse.
     * 
     * @return True if the update occurred; otherwise false.
     */
    public boolean edit(MouseEvent e, Graphics g, CoordConverter converter);

    /**
     * Finish editing this Glyph.
     * 
     * @param e
     *            MouseEvent, possibly null.
     * 
     * @param g
     *            Graphics to paint onto.
     * 
     * @param converter
     *            Instance of coordinate converter for converting geographical
     *            coordinates to display pixel coordinates and the obverse.
     */
    public void finishEdit(MouseEvent e, Graphics g,
            CoordConverter converter);

    /**
     * Reports the kind of edit in progress as an EditType. The enum includes NONE for the case
     * with no edit.
     */
    public EditType getEdit();

    /**
     * Returned as a plain int code that goes with the edit reported by getEdit().
     */
    public int getCursorForCurrentEdit();

    /**
     * Get the color.
     * 
     * @return color
     */
    public Color getColor();

    /**
     * Get the frame that this Glyph inhabits.
     * 
     * @return frame
     */
    public int getFrame();

    /**
     * Is this glyph being shadowed?
     * 
     * @return isShadowed
     */
    public boolean isShadowed();

    /**
     * Get the shadow color.
     * 
     * @return shadow color
     */
    public Color getShadowColor();

    /**
     * Get the shadow size.
     * 
     * @return shadow size
     */
    public ShadowSize getShadowSize();

    /**
     * Get the shadow strength.
     * 
     * @return shadow strength
     */
    public ShadowStrength getShadowStrength();

    /**
     * Get the shadow offset.
     * 
     * @return shadow offset
     */
    public ShadowOffset getShadowOffset();

    /**
     * Get the shadow direction.
     * 
     * @return shadow direction
     */
    public ShadowDirection getShadowDirection();

    /**
     * Set the color.
     * 
     * @param color
     *            Color.
     */
    public void setColor(Color color);

    /**
     * Set the frame that this Glyph inhabits.
     * 
     * @param frame
     *            Frame to assign to this Glyph.
     */
    public void setFrame(int frame);

    /**
     * Set whether this glyph is being shadowed.
     * 
     * @param isShadowed
     *            Is this Glyph being shadowed?
     */
    public void setShadowed(boolean isShadowed);

    /**
     * Set the shadow color.
     * 
     * @param color
     *            Color.
     */
    public void setShadowColor(Color color);

    /**
     * Set the shadow size.
     * 
     * @param size
     *            Size.
     */
    public void setShadowSize(ShadowSize size);

    /**
     * Set the shadow strength.
     * 
     * @param strength
     *            Strength.
     */
    public void setShadowStrength(ShadowStrength strength);

    /**
     * Set the shadow offset.
     * 
     * @param offset
     *            Offset.
     */
    public void setShadowOffset(ShadowOffset offset);

    /**
     * Set the shadow direction.
     * 
     * @param direction
     *            Direction.
     */
    public void setShadowDirection(ShadowDirection direction);

    /**
     * These kinds of edit are finer than EditingAction. A move splits into MOVE_LOC_1, MOVE_LOC_2,
     * MOVE_HORIZONTAL and MOVE_VERTICAL, and CHANGE_NODES and CHANGE_RADIUS have no EditingAction
     * of the same name.
     */
    public enum EditType {
        NONE, MOVE, MOVE_LOC_1, MOVE_LOC_2, MOVE_HORIZONTAL, MOVE_VERTICAL, MOVE_LABEL, FINISH_CREATION, CHANGE_NODES, CHANGE_RADIUS, RESIZE, CHANGE_TEXT, ROTATE
    };

    /**
     * Cursor guides that visually represent editing state of this Glyph
     */
    public enum EditVisualCues {
        /**
         * Selects which edit overlay paint() and paintAsImage() superimpose.
         */
        NONE, MOVE, FREEHAND_EDIT, NODE_EDIT
    };

    /**
     * A class nested in an interface is implicitly public and static, so it is created without any
     * Glyph instance. The fields are public and non-final, and the constructor stores the
     * references it is given. The image and offset are therefore shared with the caller and may be
     * reassigned after construction.
     */
    public class ImageAndOffset {

        public ImageAndOffset(BufferedImage image, Dimension offset) {
            this.image = image;
            this.offset = offset;
        }
        public BufferedImage image;
        public Dimension offset;
    }

    /**
     * Display size values.
     */
    public enum Size {

        /**
         * Multipliers are relative to M at 1.0. S, L and X are five-digit approximations of 2/3,
         * 4/3 and 5/3, so a base of 12 becomes about 8, 16 and 20.
         */
        S("S", 0.66666), M("M", 1.0), L("L", 1.33333), X("X", 1.66666);

        /**
         * EnumSet iterates in declaration order, so lookups walk S, M, L, X and return the first
         * match.
         */
        private static final EnumSet<Size> allSizes = EnumSet.allOf(Size.class);

        /**
         * This is an exact, case-sensitive match. "s", an unknown string or null returns null
         * rather than a default size.
         */
        public static Size typeFor(String identifier) {
            for (Size size : allSizes) {
                if (size.identifier.equals(identifier)) {
                    return size;
                }
            }
            return null;
        }

        /**
         * The comparison is exact on doubles, so only the literal values match. 2.0 / 3 evaluates
         * to 0.6666666666666666, which is not 0.66666, so it gives null, not S.
         */
        public static Size typeFor(double multiplier) {
            for (Size size : allSizes) {
                if (size.multiplier == multiplier) {
                    return size;
                }
            }
            return null;
        }

        /**
         * A fresh array is built on each call, in smallest-to-largest order, so a caller may
         * modify it without affecting the enum.
         */
        public static String[] getList() {
            return new String[] { S.identifier, M.identifier, L.identifier,
                    X.identifier };
        }

        private Size(String identifier, double multiplier) {
            this.identifier = identifier;
            this.multiplier = multiplier;
        }

        public String getIdentifier() {
            return identifier;
        }

        public double getMultiplier() {
            return multiplier;
        }

        private final String identifier;
        private final double multiplier;
    }

    /**
     * Shadow size values.
     */
    public enum ShadowSize {

        /**
         * The scale skips 3, so no constant has an increment of 3.
         */
        S("S", 0), M("M", 1), L("L", 2), X("X", 4);

        private static final EnumSet<ShadowSize> allSizes = EnumSet
                .allOf(ShadowSize.class);

        public static ShadowSize typeFor(String identifier) {
            for (ShadowSize size : allSizes) {
                if (size.identifier.equals(identifier)) {
                    return size;
                }
            }
            return null;
        }

        /**
         * The match on int is exact; any increment other than 0, 1, 2 or 4 returns null.
         */
        public static ShadowSize typeFor(int increment) {
            for (ShadowSize size : allSizes) {
                if (size.increment == increment) {
                    return size;
                }
            }
            return null;
        }

        public static String[] getList() {
            return new String[] { S.identifier, M.identifier, L.identifier,
                    X.identifier };
        }

        private ShadowSize(String identifier, int increment) {
            this.identifier = identifier;
            this.increment = increment;
        }

        public String getIdentifier() {
            return identifier;
        }

        public int getIncrement() {
            return increment;
        }

        private final String identifier;
        private final int increment;
    }

    /**
     * Shadow strength values.
     */
    public enum ShadowStrength {

        /**
         * Opacities run from 0.5 to 1.0, so no strength is weaker than half. STRONG is the only
         * fully opaque value.
         */
        WEAK("Weak", 0.5), LIGHT("Light", 0.65), MODERATE("Moderate", 0.8), STRONG(
                "Strong", 1.0);

        private static final EnumSet<ShadowStrength> allStrengths = EnumSet
                .allOf(ShadowStrength.class);

        public static ShadowStrength typeFor(String identifier) {
            for (ShadowStrength strength : allStrengths) {
                if (strength.identifier.equals(identifier)) {
                    return strength;
                }
            }
            return null;
        }

        /**
         * The comparison is exact on doubles, so an opacity computed by arithmetic that lands near
         * 0.8 but not exactly on it returns null.
         */
        public static ShadowStrength typeFor(double opacity) {
            for (ShadowStrength strength : allStrengths) {
                if (strength.opacity == opacity) {
                    return strength;
                }
            }
            return null;
        }

        public static String[] getList() {
            return new String[] { WEAK.identifier, LIGHT.identifier,
                    MODERATE.identifier, STRONG.identifier };
        }

        private ShadowStrength(String identifier, double opacity) {
            this.identifier = identifier;
            this.opacity = opacity;
        }

        public String getIdentifier() {
            return identifier;
        }

        public double getOpacity() {
            return opacity;
        }
        private final String identifier;
        private final double opacity;
    }

    /**
     * Shadow offset values.
     */
    public enum ShadowOffset {

        /**
         * Amplitudes are whole numbers with uneven steps of 4, 4, 6 and 6. NONE is 0.
         */
        NONE("None", 0), SMALL("Small", 4), MODERATE("Moderate", 8), LARGE(
                "Large", 14), VERY_LARGE("Very Large", 20);

        private static final EnumSet<ShadowOffset> allOffsets = EnumSet
                .allOf(ShadowOffset.class);

        public static ShadowOffset typeFor(String identifier) {
            for (ShadowOffset offset : allOffsets) {
                if (offset.identifier.equals(identifier)) {
                    return offset;
                }
            }
            return null;
        }

        /**
         * This takes an int while getAmplitude() returns a double, so passing that result back
         * needs a cast. Only 0, 4, 8, 14 and 20 match.
         */
        public static ShadowOffset typeFor(int amplitude) {
            for (ShadowOffset offset : allOffsets) {
                if (offset.amplitude == amplitude) {
                    return offset;
                }
            }
            return null;
        }

        public static String[] getList() {
            return new String[] { NONE.identifier, SMALL.identifier,
                    MODERATE.identifier, LARGE.identifier,
                    VERY_LARGE.identifier };
        }

        private ShadowOffset(String identifier, int amplitude) {
            this.identifier = identifier;
            this.amplitude = amplitude;
        }

        public String getIdentifier() {
            return identifier;
        }

        /**
         * The value is widened from the int field, so it is always a whole number.
         */
        public double getAmplitude() {
            return amplitude;
        }
        private final String identifier;
        private final int amplitude;
    }

    /**
     * Direction of drop shadow values.
     */
    public enum ShadowDirection {

        /**
         * Each pair is an (x, y) direction with y growing downward, as in AWT screen coordinates,
         * so UPPER is (0, -1). The diagonals use 0.707 for 1/√2, which gives them a length of
         * about 0.99985 rather than exactly 1. Scaling 8 by UPPER_RIGHT gives (5.656, -5.656).
         */
        UPPER("Upper", 0.0, -1.0), UPPER_RIGHT("Upper Right", 0.707, -0.707), RIGHT(
                "Right", 1.0, 0.0), LOWER_RIGHT("Lower Right", 0.707, 0.707), LOWER(
                "Lower", 0.0, 1.0), LOWER_LEFT("Lower Left", -0.707, 0.707), LEFT(
                "Left", -1.0, 0.0), UPPER_LEFT("Upper Left", -0.707, -0.707);

        private static final EnumSet<ShadowDirection> allDirections = EnumSet
                .allOf(ShadowDirection.class);

        /**
         * Only a lookup by name exists; there is none by multipliers. The match is case-sensitive,
         * so "Upper right" returns null.
         */
        public static ShadowDirection typeFor(String identifier) {
            for (ShadowDirection direction : allDirections) {
                if (direction.identifier.equals(identifier)) {
                    return direction;
                }
            }
            return null;
        }

        /**
         * The eight directions are listed clockwise, starting from UPPER.
         */
        public static String[] getList() {
            return new String[] { UPPER.identifier, UPPER_RIGHT.identifier,
                    RIGHT.identifier, LOWER_RIGHT.identifier, LOWER.identifier,
                    LOWER_LEFT.identifier, LEFT.identifier,
                    UPPER_LEFT.identifier };
        }

        private ShadowDirection(String identifier, double xMultiplier,
                double yMultiplier) {
            this.identifier = identifier;
            this.xMultiplier = xMultiplier;
            this.yMultiplier = yMultiplier;
        }

        public String getIdentifier() {
            return identifier;
        }

        public double getXMultiplier() {
            return xMultiplier;
        }

        public double getYMultiplier() {
            return yMultiplier;
        }
        private final String identifier;
        private final double xMultiplier;
        private final double yMultiplier;
    }

    /**
     * All editing actions, plus menus, that the user can perform on an
     * instance of Glyph, searchable by identifier.
     */
    public enum EditingAction {

        /**
         * SEPARATOR uses the no-argument constructor, so both its identifier and its label are
         * null. typeFor(null) maps back to it.
         */
        SEPARATOR, LAYER_MENU(Glyph.LAYER_MENU, "Layer"), COPY_TO_FRAME_MENU(
                Glyph.COPY_TO_FRAME_MENU, "Copy to Frame"), SHADOW_MENU(
                Glyph.SHADOW_MENU, "Shadow"), SHAPE_MENU(Glyph.SHAPE_MENU,
                "Shape"), TEXT_MENU(Glyph.TEXT_MENU, "Text"), CONTOUR_LABEL_MENU(
                Glyph.CONTOUR_LABEL_MENU, "Contour Labels"), FINISH_CREATION(
                Glyph.FINISH_CREATION, ""),

        /**
         * MOVE_ONLY, like FINISH_CREATION above, has an empty label, and neither of them appears
         * in getList().
         */
        MOVE(Glyph.MOVE, "Move"), MOVE_ONLY(Glyph.MOVE_ONLY, ""), MOVE_BACKWARD(
                Glyph.MOVE_BACKWARD, "Move Backward"), MOVE_FORWARD(
                Glyph.MOVE_FORWARD, "Move Forward"), MOVE_TO_BACK(
                Glyph.MOVE_TO_BACK, "Send to Back"), MOVE_TO_FRONT(
                Glyph.MOVE_TO_FRONT, "Bring to Front"),

        COPY(Glyph.COPY, "Copy"), COPY_TO_PREVIOUS_FRAME(
                Glyph.COPY_TO_PREVIOUS_FRAME, "Previous"), COPY_TO_NEXT_FRAME(
                Glyph.COPY_TO_NEXT_FRAME, "Next"), COPY_TO_NEXT_FRAME_AND_ADVANCE(
                Glyph.COPY_TO_NEXT_FRAME_AND_ADVANCE, "Next and Advance"), COPY_TO_ALL_FRAMES(
                Glyph.COPY_TO_ALL_FRAMES, "All"), COPY_TO_ALL_FRAMES_AND_ADVANCE(
                Glyph.COPY_TO_ALL_FRAMES_AND_ADVANCE, "All and Advance"),

        DELETE(Glyph.DELETE, "Delete"), RESIZE(Glyph.RESIZE, "Resize"),

        INSERT_NODE(Glyph.INSERT_NODE, "Insert Node"), MOVE_NODE(
                Glyph.MOVE_NODE, "Move Node"), DELETE_NODE(Glyph.DELETE_NODE,
                "Delete Node"),

        /**
         * These labels repeat ones used elsewhere ("Move", "Delete"), as FONT_NAME and
         * LABEL_FONT_NAME both read "Font". Labels are for display and are not unique; only
         * identifiers are matched by typeFor.
         */
        INSERT_LABEL(Glyph.INSERT_LABEL, "Insert"), MOVE_LABEL(
                Glyph.MOVE_LABEL, "Move"), DELETE_LABEL(Glyph.DELETE_LABEL,
                "Delete"),

        CHANGE_PATH(Glyph.CHANGE_PATH, "Change Path"), CHANGE_POLYGON(
                Glyph.CHANGE_POLYGON, "Change Polygon"), CHANGE_TEXT(
                Glyph.CHANGE_TEXT, "Change Text"), ROTATE(Glyph.ROTATE,
                "Rotate"), RESET(Glyph.RESET, "Reset"), ORIENTED_ALONG_LATITUDE(
                Glyph.ORIENTED_ALONG_LATITUDE, "Orient Along Latitude"),

        FONT_BOLD(Glyph.FONT_BOLD, "Bold"), FONT_ITALIC(Glyph.FONT_ITALIC,
                "Italic"), DROP_SHADOW(Glyph.DROP_SHADOW, "Shadow"),

        COLOR(Glyph.COLOR, "Color"), HORIZONTAL_ALIGNMENT(
                Glyph.HORIZONTAL_ALIGNMENT, "Alignment"), SIZE(Glyph.SIZE,
                "Symbol Size"),

        LINE_STYLE(Glyph.LINE_STYLE, "Line Style"), LINE_THICKNESS(
                Glyph.LINE_THICKNESS, "Line Thickness"), BORDER_STYLE(
                Glyph.BORDER_STYLE, "Border Style"), FILL_STYLE(
                Glyph.FILL_STYLE, "Fill Pattern"), FILL_OPACITY(
                Glyph.FILL_OPACITY, "Fill Style"), DECORATIONS_SIDE(
                Glyph.DECORATIONS_SIDE, "Decorations Side"), DECORATIONS_SPACING(
                Glyph.DECORATIONS_SPACING, "Decorations Spacing"),

        LABEL_COLOR(Glyph.LABEL_COLOR, "Label Color"), FONT_NAME(
                Glyph.FONT_NAME, "Font"), LABEL_FONT_NAME(Glyph.LABEL_FONT_NAME,
                "Font"),

        FONT_POINT_SIZE(Glyph.FONT_POINT_SIZE, "Point Size"),

        LABEL_FONT_POINT_SIZE(Glyph.LABEL_FONT_POINT_SIZE, "Point Size"),

        SHADOW_COLOR(Glyph.SHADOW_COLOR, "Shadow Color"), SHADOW_SIZE(
                Glyph.SHADOW_SIZE, "Shadow Size"), SHADOW_STRENGTH(
                Glyph.SHADOW_STRENGTH, "Shadow Strength"), SHADOW_OFFSET(
                Glyph.SHADOW_OFFSET, "Shadow Offset"), SHADOW_DIRECTION(
                Glyph.SHADOW_DIRECTION, "Shadow Direction"),

        BACKGROUND_COLOR(Glyph.BACKGROUND_COLOR, "Background Fill Color"), BACKGROUND_BORDER_COLOR(
                Glyph.BACKGROUND_BORDER_COLOR, "Background Border Color"), BACKGROUND_FILL_OPACITY(
                Glyph.BACKGROUND_FILL_OPACITY, "Background Fill Style"), BACKGROUND_BORDER_STYLE(
                Glyph.BACKGROUND_BORDER_STYLE, "Background Border Style"),

        SPEED(Glyph.SPEED, "Speed"), DURATION(Glyph.DURATION, "Duration");

        /**
         * Declaration order is the order in which typeFor tries the constants. Where two constants
         * carry the same identifier, the one declared first is returned.
         */
        private static final EnumSet<EditingAction> allActions = EnumSet
                .allOf(EditingAction.class);
        /**
         * FINISH_CREATION is left out of this set even though the identifier comment groups it
         * with the menus. isMenu() is therefore false for it, and also for SEPARATOR.
         */
        private static final EnumSet<EditingAction> menuActions = EnumSet.of(
				LAYER_MENU, COPY_TO_FRAME_MENU, SHADOW_MENU,
				SHAPE_MENU,TEXT_MENU,CONTOUR_LABEL_MENU);

        /**
         * A null identifier means a separator, not a miss, while an unknown non-null identifier
         * returns null. The null check in the loop skips SEPARATOR, whose identifier is null.
         * Matching is exact and case-sensitive.
         */
        public static EditingAction typeFor(String identifier) {
            if (identifier == null)
                return SEPARATOR;
            for (EditingAction action : allActions) {
                if ((action.identifier != null)
                        && action.identifier.equals(identifier)) {
                    return action;
                }
            }
            return null;
        }

        /**
         * EnumSet.contains(null) returns false, so a null action is reported as not a menu rather
         * than throwing.
         */
        public static boolean isMenu(EditingAction action) {
            return menuActions.contains(action);
        }

        /**
         * For building the menu of the default editing actions that are
         * available to all types of Glyph; a menu identifier opens and closes
         * its group of entries.
         */
        public static String[] getList() {
            // Array order is the menu order. Each menu identifier appears twice, opening and
            // closing its group, and the null entries come from SEPARATOR, which typeFor turns
            // back into SEPARATOR. DELETE_NODE sits after the shadow group closes, outside any
            // menu. CONTOUR_LABEL_MENU follows the closing TEXT_MENU with no separator between
            // them. Actions such as INSERT_NODE, MOVE_NODE, CHANGE_PATH, RESET, DURATION and the
            // two "and Advance" copies are not listed here.
            return new String[] {
            		MOVE.identifier,
            		LAYER_MENU.identifier, MOVE_BACKWARD.identifier, MOVE_FORWARD.identifier,
                    MOVE_TO_BACK.identifier, MOVE_TO_FRONT.identifier, LAYER_MENU.identifier,
                    COPY.identifier, COPY_TO_FRAME_MENU.identifier, COPY_TO_PREVIOUS_FRAME.identifier,
                    COPY_TO_NEXT_FRAME.identifier, COPY_TO_ALL_FRAMES.identifier, COPY_TO_FRAME_MENU.identifier,
                    DELETE.identifier, SEPARATOR.identifier, ROTATE.identifier, RESIZE.identifier,
                    
                    SHADOW_MENU.identifier, DROP_SHADOW.identifier, SHADOW_COLOR.identifier,
                    SHADOW_STRENGTH.identifier, SHADOW_SIZE.identifier, SHADOW_OFFSET.identifier,
                    SHADOW_DIRECTION.identifier, SHADOW_MENU.identifier, DELETE_NODE.identifier,
                    
                    SEPARATOR.identifier, COLOR.identifier, SIZE.identifier, LINE_STYLE.identifier,
            		LINE_THICKNESS.identifier, SEPARATOR.identifier, BORDER_STYLE.identifier,
            		FILL_OPACITY.identifier, FILL_STYLE.identifier, SEPARATOR.identifier,
            		DECORATIONS_SIDE.identifier, DECORATIONS_SPACING.identifier, SPEED.identifier,
            		ORIENTED_ALONG_LATITUDE.identifier,
            		
                    SEPARATOR.identifier, TEXT_MENU.identifier, CHANGE_TEXT.identifier,
            		FONT_NAME.identifier, FONT_BOLD.identifier, FONT_ITALIC.identifier,
            		HORIZONTAL_ALIGNMENT.identifier, FONT_POINT_SIZE.identifier, SEPARATOR.identifier,
            		BACKGROUND_BORDER_COLOR.identifier, BACKGROUND_BORDER_STYLE.identifier, BACKGROUND_COLOR.identifier,
            		BACKGROUND_FILL_OPACITY.identifier,
            		TEXT_MENU.identifier,
            		
            		CONTOUR_LABEL_MENU.identifier,
                    LABEL_FONT_NAME.identifier, LABEL_FONT_POINT_SIZE.identifier, LABEL_COLOR.identifier,
                    INSERT_LABEL.identifier, MOVE_LABEL.identifier, DELETE_LABEL.identifier,
            		CONTOUR_LABEL_MENU.identifier
            };
        }

        /**
         * Used only by SEPARATOR.
         */
        private EditingAction() {
            this.identifier = null;
            this.label = null;
        }

        private EditingAction(String identifier, String label) {
            this.identifier = identifier;
            this.label = label;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getLabel() {
            return label;
        }
        private final String identifier;
        private final String label;
    }
}
