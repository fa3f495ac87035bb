package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;
import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WindBarb extends ScalableSymbol {

    /**
     * Basic stroker for selection shapes.
     */
    protected static final BasicStroke SELECTION_STROKER = new BasicStroke(
            7.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

    /**
     * Length in pixels for the staff (measured from the rounded end to the end
     * away from the circle).
     */
    protected static final int STAFF_LENGTH = 40;

    /**
     * Length in pixels for the staff feathers and flags.
     */
    protected static final int PROJECTION_LENGTH = 20;

    /**
     * Spacing in pixels between staff feathers and flags.
     */
    protected static final int PROJECTION_INTERVAL = 7;

    /**
     * Data for the coordinates of the circle.
     */
    protected static final double[] CIRCLE_COORDS = { 1.0, 0.866025403784, 0.5,
            0.0 };

    /**
     * Set of allowably editing actions for this class.
     */
    protected static final EnumSet<Glyph.EditingAction> ALLOWABLE_EDITS = EnumSet
            .copyOf(ScalableSymbol.ALLOWABLE_EDITS);
    static {
        // EnumSet.copyOf made a separate set, so these changes do not alter
        // ScalableSymbol.ALLOWABLE_EDITS.
        ALLOWABLE_EDITS.remove(Glyph.EditingAction.ORIENTED_ALONG_LATITUDE);
        ALLOWABLE_EDITS.add(Glyph.EditingAction.MOVE_NODE);
        ALLOWABLE_EDITS.add(Glyph.EditingAction.SPEED);
    }

    /**
     * Function for extracting the speed from a ChoiceAction option with the
     * passed name.
     * 
     * @param name
     *            Name of the option to be examined.
     * @param attributes
     *            Attributes to apply in configuring the glyph's behavior.
     * @return Wind speed.
     */
    protected static int getSpeed(String name,
            HashMap<String, ConfigAction> attributes) {
        ChoiceAction choice = getChoiceAction(name, attributes);
        if (choice == null) {
            return 0;
        }
        return getSpeed(choice.getValue());
    }

    /**
     * Function for extracting the speed from the passed string.
     * 
     * @param string
     *            String from which to extract the speed.
     * @return Speed.
     */
    protected static int getSpeed(String string) {
        int speed = 0;
        // Only the text before the first space is parsed, so "25 something" gives 25. A value that
        // fails to parse gives 0.
        int index = string.indexOf(" ");
        if (index == -1) {
            index = string.length();
        }
        try {
            speed = Integer.parseInt(string.substring(0, index));
        } catch (Exception e) {
        }
        return speed;
    }

    /**
     * Function for getting the description string for a speed within the
     * potential values of the passed ChoiceAction.
     * 
     * @param speed
     *            Desired speed.
     * @param action
     *            Action from which the potential values may be obtained.
     * @return Desired string.
     */
    protected static String getStringFromSpeed(int speed, ChoiceAction action) {
        String speedString = Integer.toString(speed);
        String speedStartString = speedString + " ";
        for (String choice : action.getPotentialValues()) {
            // The trailing space in the prefix keeps speed 5 from matching a choice starting with
            // "50". The method returns null when no choice matches.
            if (choice.equals(speedString)
                    || choice.startsWith(speedStartString)) {
                return choice;
            }
        }
        return null;
    }

    /**
     * Wind speed.
     */
    protected int speed;

    /**
     * Bounding rectangle.
     */
    protected transient Rectangle boundingRect = null;

    /**
     * Array for the pixel coordinates of the lines representing the
     * <code>WindBarb</code>.
     */
    protected transient int[][][] pixelCoords = null;

    /**
     * Length of the staff given the size and speed of the wind barb in pixels.
     */
    protected transient int staffLength = 0;

    /**
     * Bounding shape.
     */
    protected transient Shape boundingShape = null;

    /**
     * Shape for drawing glyph.
     */
    protected transient Shape drawingShape = null;

    /**
     * Solid shape for filling glyph including feathers and flags.
     */
    protected transient Shape solidShape = null;

    /**
     * Shape for the selection highlight.
     */
    protected transient Shape selectionShape = null;

    /**
     * Visual cues used for node editing, if any.
     */
    protected transient ArrayList<GlyphImpl.VisualCue> visualCues = null;

    /**
     * Construct a standard instance.
     * 
     * @param parameters
     *            Parameters by which the glyph is distinguished from others in
     *            the same class (geographic extent, density, etc.).
     * @param attributes
     *            Attributes to apply in configuring the glyph's behavior.
     */
    public WindBarb(HashMap<String, Object> parameters,
            HashMap<String, ConfigAction> attributes) {
        super(parameters, attributes);
        speed = getSpeed("speed", attributes);
    }

    /**
     * Determine if this object is equal to the passed object. The object must
     * be of the same class, have the same parameters, have all of the same
     * configuration options, and have the same speed value.
     * 
     * @param object
     *            Object to be compared.
     * @return True, if the object is equal, false otherwise.
     */
    public boolean equals(Object object) {
        if (super.equals(object) == false
                || object instanceof WindBarb == false
                || speed != ((WindBarb) object).speed) {
            return false;
        }
        return true;
    }

    /**
     * Generate a hash code for the object based on its parameters, location,
     * size, and speed.
     * 
     * @return Hash code.
     */
    public int hashCode() {
        // The sum is done in long so super.hashCode() + speed cannot overflow int before the
        // modulo.
        return (int) (((long) super.hashCode() + speed) % Integer.MAX_VALUE);
    }

    /**
     * Clone the glyph.
     * 
     * @return Cloned object.
     */
    public Object clone() {
        WindBarb glyph = null;
        try {
            // Cached pixel geometry is cleared so the clone rebuilds its own rather than sharing
            // arrays and shapes. If cloning fails, null is returned.
            glyph = (WindBarb) super.clone();
            glyph.speed = speed;
            glyph.pixelCoords = null;
            glyph.boundingRect = null;
            glyph.boundingShape = null;
            glyph.drawingShape = null;
            glyph.solidShape = null;
            glyph.selectionShape = null;
        } catch (Exception e) {
            ApplicationEnvironment.getApplicationEnvironment().logBug(
                    "Clone error.", e);
        }
        return glyph;
    }

    /**
     * Paint the glyph on the display using the specified graphics context,
     * transformer, and display properties for any configuration options not
     * explicitly set. The color of the glyph can be overridden, which is used
     * for highlighting selected glyphs.
     * 
     * @param gc
     *            Graphics context.
     * @param transformer
     *            Transformer for converting between geographic and pixel
     *            coordinates.
     * @param properties
     *            Display properties.
     * @param editCues
     *            Cues for editing, if any.
     * @param overrideColor
     *            Color to use instead of the configured color (null to use
     *            configured color).
     */
    public void paint(Graphics gc, CoordConverter transformer,
            DisplayProperties properties, EditVisualCues editCues,
            Color overrideColor) {

        /*
         * Check pixel-space bounding rectangle.
         */
        mapToDisplayCoordinates(gc, transformer);

        // Highlight pass: the halo is clipped to the grown bounding rectangle minus the glyph's
        // own shapes, so only a rim around the glyph is colored. It returns early, so cues and the
        // active editing point are not drawn in this pass.
        if (overrideColor != null) {

            /*
             * Paint the selection shape with the passed color, clipped so that
             * the glyph itself is left untouched.
             */
            Area clipArea = new Area(getBasicBoundingRect(gc, transformer));
            clipArea.subtract(new Area(drawingShape));
            if (solidShape != null) {
                clipArea.subtract(new Area(solidShape));
            }
            gc.setColor(overrideColor);
            Shape oldClip = ((Graphics2D) gc).getClip();
            ((Graphics2D) gc).setClip(clipArea);
            ((Graphics2D) gc).fill(selectionShape);
            ((Graphics2D) gc).setClip(oldClip);
            return;
        } else {

            /*
             * Do a normal paint.
             */
            if (editCues == Glyph.EditVisualCues.NONE) {

                /*
                 * Draw the glyph in its configured color.
                 */
                gc.setColor(properties.transform(color));
                // drawingShape is already a stroked outline, so thickness is forced to 1 while it
                // is drawn and then restored. Otherwise the styled line width would be applied on
                // top.
                if (gc instanceof LineStylingGraphics) {
                    float oldThickness = ((LineStylingGraphics) gc)
                            .getLineThickness();
                    ((LineStylingGraphics) gc).setLineThickness(1.0f);
                    ((Graphics2D) gc).draw(drawingShape);
                    ((LineStylingGraphics) gc).setLineThickness(oldThickness);
                } else {
                    ((Graphics2D) gc).draw(drawingShape);
                    ((Graphics2D) gc).fill(drawingShape);
                }
                if (solidShape != null) {
                    ((Graphics2D) gc).fill(solidShape);
                }
            }

            /*
             * Draw any visual cues for moving the base of the staff.
             */
            if (editType == EditType.NONE
                    && editCues == Glyph.EditVisualCues.NODE_EDIT
                    && pixelCoords != null) {
                // Cues are cached until flushDisplayCoordinates or startEdit clears them. They are
                // built from segment 0 only: one cue at each end of the staff.
                if (visualCues == null) {
                    visualCues = new ArrayList<GlyphImpl.VisualCue>();
                    for (int j = 0; j < pixelCoords[0][0].length; j++) {
                        createVisualCueCircle(pixelCoords[0][0][j],
                                pixelCoords[0][1][j], VISUAL_CUE_PRIMARY_COLOR,
                                VISUAL_CUE_STRONG_HAZE_COLOR,
                                VISUAL_CUE_MEDIUM_HAZE_COLOR, 5.0, false,
                                visualCues);
                    }
                }
                for (GlyphImpl.VisualCue visualCue : visualCues) {
                    gc.setColor(visualCue.color);
                    ((Graphics2D) gc).draw(visualCue.shape);
                    if (visualCue.fill) {
                        ((Graphics2D) gc).fill(visualCue.shape);
                    }
                }
            }
        }

        /*
         * If being edited, draw the active editing point.
         */
        if (editType == EditType.MOVE_LOC_1) {
            // MOVE_LOC_1 is the base (point 0) and MOVE_LOC_2 the far end (point 1). These edit
            // types are entered only when a staff exists, so pixelCoords is set.
            drawActiveEditingPoint(gc, pixelCoords[0][0][0],
                    pixelCoords[0][1][0]);
        } else if (editType == EditType.MOVE_LOC_2) {
            drawActiveEditingPoint(gc, pixelCoords[0][0][1],
                    pixelCoords[0][1][1]);
        }
    }

    /**
     * Convert the glyph's configured values to a DGM and add it to the provided
     * array using the passed graphics context and transformer. The coordinates
     * for the DGM may be in the geographic plane or Cartesian plane. The
     * conversion may need to flush and reseed any display properties.
     * 
     * @param dgm
     *            DGM array to which a DGM to place at the origin will be added.
     * @param gc
     *            Graphics context into which the glyph will be painted to
     *            create text coordinates.
     * @param transformer
     *            Transformer for converting between geographic and pixel
     *            coordinates.
     * @param cartesian
     *            True to express the DGM in the Cartesian plane, false to
     *            express it in the geographic plane.
     */
    public void toDGM(DGMArray dgm, Graphics gc, CoordConverter transformer,
            boolean cartesian) {

        /*
         * Check pixel coordinates.
         */
        mapToDisplayCoordinates(gc, transformer);

        /*
         * Add a vector which places the DGM at the glyph location.
         */
        if (cartesian) {
            Point point = transformer.convert(location, false);
            dgm.setRelativeAddressing(DGMArray.RELATIVE_ADDRESSING_NORMAL, (short) (point.x),
                    (short) (point.y));
        } else {
            // Geographic coordinates are scaled by 60, with y negated, and 0.5 is added before the
            // narrowing cast.
            dgm.setRelativeAddressing(DGMArray.RELATIVE_ADDRESSING_NORMAL,
                    (short) (location.getX() * 60.0 + 0.5),
                    (short) (-location.getY() * 60.0 + 0.5));
        }

        /*
         * Add a vector which sets the DGM line texture.
         */
        dgm.setLineTexture((short) -1, (short) 0);

        if (pixelCoords == null) {

            /*
             * Add a vector which draws a closed circular polygon with the
             * default line color with the configured line width and line
             * pattern.
             */
            double radius = STAFF_LENGTH * size / 8.0;
            // 13 points gives 12 vertices at 30-degree steps plus the repeated first point.
            // Smaller glyphs use 7 points: 6 vertices at 60-degree steps.
            short[] xCircle = new short[size < 0.7 ? 7 : 13];
            short[] yCircle = new short[size < 0.7 ? 7 : 13];
            int j = 0;
            for (int k = 0; k < xCircle.length - 1; k++) {
                // CIRCLE_COORDS hold cos of 0, 30, 60 and 90 degrees. The index folding and sign
                // give (cos, sin) of 30*j degrees. The magnitude is rounded before the sign is
                // applied, so the polygon stays symmetric.
                xCircle[k] = (short) ((int) ((CIRCLE_COORDS[j % 6 > 3 ? 6 - j
                        % 6
                        : j % 6] * radius + 0.5) * (j > 3 && j < 9 ? -1 : 1)));
                yCircle[k] = (short) ((int) ((CIRCLE_COORDS[j % 6 > 3 ? 3
                        - (6 - j % 6)
                        : 3 - j % 6] * radius + 0.5) * (j > 6 ? -1 : 1)));
                j += size < 0.7 ? 2 : 1;
            }
            // Linked vectors are closed by repeating the first point.
            xCircle[xCircle.length - 1] = xCircle[0];
            yCircle[yCircle.length - 1] = yCircle[0];
            dgm.addLinkedVectors((short) xCircle.length, xCircle, yCircle);
        } else {

            /*
             * Add a set of vectors to draw the main staff and unlinked vectors
             * for the feathers/flags.
             */
            int roundedSpeed = speed + (speed % 5 > 2 ? 5 - (speed % 5)
                    : -(speed % 5));
            // Computed the same way as in mapToDisplayCoordinates, so indices 1 to numFlags are
            // exactly the flag segments.
            int numFlags = roundedSpeed / 50;
            // One pair of points per staff or feather segment, since flags are emitted separately.
            // The minimum of 3 lets the same arrays hold each 3-point flag: speed 50 gives 2
            // segments minus 1 flag, so the pair count alone would be 2.
            short[] xCoords = new short[(pixelCoords.length - numFlags) * 2 < 3 ? 3
                    : (pixelCoords.length - numFlags) * 2];
            short[] yCoords = new short[(pixelCoords.length - numFlags) * 2 < 3 ? 3
                    : (pixelCoords.length - numFlags) * 2];
            int cnt = 0;
            for (int j = 0; j < 2; j++, cnt++) {
                // Offsets from pixelLoc, because relative addressing was set at the glyph
                // location.
                xCoords[cnt] = (short) (pixelCoords[0][0][j] - pixelLoc.x);
                yCoords[cnt] = (short) (pixelCoords[0][1][j] - pixelLoc.y);
            }
            // Flag segments are skipped here. They are added below as closed triangles.
            for (int i = numFlags + 1; i < pixelCoords.length; i++) {
                for (int j = 0; j < 2; j++, cnt++) {
                    xCoords[cnt] = (short) (pixelCoords[i][0][j] - pixelLoc.x);
                    yCoords[cnt] = (short) (pixelCoords[i][1][j] - pixelLoc.y);
                }
            }
            // The count is the number of segments (point pairs), not the number of coordinates.
            dgm.addUnlinkedVectors((short) (pixelCoords.length - numFlags),
                    xCoords, yCoords);

            /*
             * Add a separate set of vectors to draw the flags.
             */
            for (int i = 1; i < numFlags + 1; i++) {
                for (int j = 0; j < 3; j++) {
                    xCoords[j] = (short) (pixelCoords[i][0][j] - pixelLoc.x);
                    yCoords[j] = (short) (pixelCoords[i][1][j] - pixelLoc.y);
                }
                dgm.addLinkedVectors((short) 3, xCoords, yCoords);
            }
        }

        /*
         * Add a vector which restores absolute addressing.
         */
        dgm.setAbsoluteAddressing(DGMArray.ABSOLUTE_ADDRESSING_NORMAL);
    }

    /**
     * Convert the glyph to an extended DGM and add it to the provided array
     * using the passed graphics context and transformer. The coordinates for
     * the DGM may be in the geographic plane or Cartesian plane. The conversion
     * may need to flush and reseed any display properties.
     * 
     * @param dgm
     *            DGM array to which an extended DGM to place at the origin will
     *            be added.
     * @param gc
     *            Graphics context into which the glyph will be painted to
     *            create text coordinates.
     * @param transformer
     *            Transformer for converting between geographic and pixel
     *            coordinates.
     * @param cartesian
     *            True to express the DGM in the Cartesian plane, false to
     *            express it in the geographic plane.
     */
    public void toExtendedDGM(DGMArray dgm, Graphics gc,
            CoordConverter transformer, boolean cartesian) {

        /*
         * Check pixel coordinates.
         */
        mapToDisplayCoordinates(gc, transformer);

        /*
         * For the color, add vectors which set the color and the fill color.
         */
        dgm.setColorEx(color);
        // Line and fill share the glyph color, so flags added with addPolygonEx below fill in that
        // color.
        dgm.setFillColorEx(color);

        /*
         * Add a vector which places the DGM at the glyph location.
         */
        if (cartesian) {
            Point point = transformer.convert(location, false);
            dgm.setRelativeAddressing(DGMArray.RELATIVE_ADDRESSING_NORMAL, (short) (point.x),
                    (short) (point.y));
        } else {
            dgm.setRelativeAddressing(DGMArray.RELATIVE_ADDRESSING_NORMAL,
                    (short) (location.getX() * 60.0 + 0.5),
                    (short) (-location.getY() * 60.0 + 0.5));
        }
        dgm.setLineTexture((short) -1, (short) 0);

        if (pixelCoords == null) {

            /*
             * Add a polygon vector which draws a closed circular polygon with
             * the default line color with the configured line width and line
             * pattern.
             */
            double radius = STAFF_LENGTH * size / 8.0;
            // Only the distinct vertices are passed to addPolygonEx, so there is no repeated
            // closing point, unlike toDGM.
            short[] xCircle = new short[size < 0.7 ? 6 : 12];
            short[] yCircle = new short[size < 0.7 ? 6 : 12];
            int j = 0;
            for (int k = 0; k < xCircle.length; k++) {
                xCircle[k] = (short) ((int) ((CIRCLE_COORDS[j % 6 > 3 ? 6 - j
                        % 6
                        : j % 6] * radius + 0.5) * (j > 3 && j < 9 ? -1 : 1)));
                yCircle[k] = (short) ((int) ((CIRCLE_COORDS[j % 6 > 3 ? 3
                        - (6 - j % 6)
                        : 3 - j % 6] * radius + 0.5) * (j > 6 ? -1 : 1)));
                j += size < 0.7 ? 2 : 1;
            }
            dgm.addPolygonEx((short) xCircle.length, xCircle, yCircle);
        } else {

            /*
             * Add a set of vectors to draw the main staff and unlinked vectors
             * for the feathers/flags.
             */
            int roundedSpeed = speed + (speed % 5 > 2 ? 5 - (speed % 5)
                    : -(speed % 5));
            int numFlags = roundedSpeed / 50;
            // Same sizing rule as in toDGM: at least 3, so each flag triangle can reuse these
            // arrays.
            short[] xCoords = new short[(pixelCoords.length - numFlags) * 2 < 3 ? 3
                    : (pixelCoords.length - numFlags) * 2];
            short[] yCoords = new short[(pixelCoords.length - numFlags) * 2 < 3 ? 3
                    : (pixelCoords.length - numFlags) * 2];
            int cnt = 0;
            for (int j = 0; j < 2; j++, cnt++) {
                xCoords[cnt] = (short) (pixelCoords[0][0][j] - pixelLoc.x);
                yCoords[cnt] = (short) (pixelCoords[0][1][j] - pixelLoc.y);
            }
            for (int i = numFlags + 1; i < pixelCoords.length; i++) {
                for (int j = 0; j < 2; j++, cnt++) {
                    xCoords[cnt] = (short) (pixelCoords[i][0][j] - pixelLoc.x);
                    yCoords[cnt] = (short) (pixelCoords[i][1][j] - pixelLoc.y);
                }
            }
            dgm.addUnlinkedVectors((short) (pixelCoords.length - numFlags),
                    xCoords, yCoords);

            /*
             * Add a separate set of vectors to draw the flags.
             */
            for (int i = 1; i < numFlags + 1; i++) {
                for (int j = 0; j < 3; j++) {
                    xCoords[j] = (short) (pixelCoords[i][0][j] - pixelLoc.x);
                    yCoords[j] = (short) (pixelCoords[i][1][j] - pixelLoc.y);
                }
                dgm.addPolygonEx((short) 3, xCoords, yCoords);
            }
        }

        /*
         * Add a vector which restores absolute addressing.
         */
        dgm.setAbsoluteAddressing(DGMArray.ABSOLUTE_ADDRESSING_NORMAL);
    }

    /**
     * Convert the glyph's configured values to KMZ format and add it to the
     * provided placemark style map and files set using the passed graphics
     * context and transformer. If an icon has already been added for the glyph
     * and the code and icon references within the icons directory may be
     * omitted assuming that the caller will have sorted out unique icons. This
     * conversion may need to flush and re-seed display properties.
     * 
     * @param document
     *            Document for creating new elements.
     * @param placemarks
     *            List of placemark elements to which a new placemark should be
     *            added.
     * @param styles
     *            Map between style hashes and style elements.
     * @param files
     *            Set of local file paths for the associated files, both icon
     *            image files and 3D model files (.dae files and textures),
     *            within the resources/icons directory.
     * @param gc
     *            Graphics context for text coordinates.
     * @param transformer
     *            Transformer for converting between geographic and pixel
     *            coordinates.
     */
    public void toKMZ(Document document, ArrayList<Element> placemarks,
            HashMap<String, Element> styles, HashSet<File> files, Graphics gc,
            CoordConverter transformer) {

        /*
         * Check pixel coordinates.
         */
        mapToDisplayCoordinates(gc, transformer);

        // -10000.0 is treated as no orientation (0). Otherwise the value is converted as (450 - o)
        // % 360, so 0 becomes 90 and 90 becomes 0.
        double thisOrientation = (getOrientation() == -10000.0 ? 0.0
                : (450.0 - (getOrientation() % 360.0)) % 360.0);

        /*
         * Determine the name of the icon image file required for the glyph,
         * including the rounded speed in the designation.
         */
        int roundedSpeed = speed + (speed % 5 > 2 ? 5 - (speed % 5) : -(speed % 5));
        // The icon name is zero-padded to three digits of the rounded speed: 5 gives
        // WindBarb005.png, and 165 gives WindBarb165.png.
        File file = new File(
                ApplicationEnvironment.getApplicationEnvironment()
                        .getDataRootPath() + "/icons/KML", "WindBarb"
                        + (roundedSpeed < 10 ? "00" + roundedSpeed
                                : (roundedSpeed < 100 ? "0" + roundedSpeed
                                        : roundedSpeed)) + ".png");
        files.add(file);

        /*
         * Create a new placemark element.
         */
        Element parent = createKMLPlacemarkElement(document);

        /*
         * Create a new style element for the placemark.
         */
        Element style = document.createElement("Style");
        // Glyphs without a staff use a smaller icon, 0.6 of the size, and the overload without the
        // two extra arguments.
        if (speed > 2) {
            style.appendChild(createKMLIconStyle(document, color, size,
                    thisOrientation, 6, 6, file));
        } else {
            style.appendChild(createKMLIconStyle(document, color, size * 0.6,
                    thisOrientation, file));
        }
        parent.appendChild(style);

        /*
         * Add a Point element to the placemark.
         */
        parent.appendChild(createKMLPoint(document, location));

        /*
         * Add the new placemark to the existing list.
         */
        placemarks.add(parent);
    }

    /**
     * Flush any previously-determined values (such as line points) for
     * coordinates as displayed on the current drawing surface.
     */
    public void flushDisplayCoordinates() {

        /*
         * Flush the previous coordinates.
         */
        super.flushDisplayCoordinates();
        boundingRect = null;
        boundingShape = null;
        drawingShape = null;
        solidShape = null;
        visualCues = null;
    }

    /**
     * Determine if the glyph contains the passed pixel point, using the
     * bounding shape and, if present, the solid shape.
     * 
     * @param point
     *            Point.
     * @param gc
     *            Graphics context for text coordinates.
     * @param transformer
     *            Transformer for converting between geographic and pixel
     *            coordinates.
     * @return True if the point is within the bounding polygon, false
     *         otherwise.
     */
    public boolean contains(Point point, Graphics gc, CoordConverter transformer) {
        mapToDisplayCoordinates(gc, transformer);
        // Hits count on the widened bounding shape, or the enlarged ellipse when there is no
        // staff, and also on the filled flags.
        if (boundingShape.contains(point.x, point.y)
                || (solidShape != null && solidShape.contains(point.x, point.y))) {
            return true;
        }
        return false;
    }

    /**
     * Determine if the glyph intersects the passed pixel rectangle, using the
     * bounding shape and, if present, the solid shape.
     * 
     * @param rectangle
     *            Rectangle.
     * @param gc
     *            Graphics context for text coordinates.
     * @param transformer
     *            Transformer for converting between geographic and pixel
     *            coordinates.
     * @return True if the rectangle intersects the glyph, false otherwise.
     */
    public boolean intersects(Rectangle rectangle, Graphics gc,
            CoordConverter transformer) {
        mapToDisplayCoordinates(gc, transformer);
        if (boundingShape.intersects(rectangle)
                || (solidShape != null && solidShape.intersects(rectangle))) {
            return true;
        }
        return false;
    }

    /**
     * Start an editing action on the glyph given the passed edit parameters,
     * possibly including a <code>ConfigAction</code> representing the new
     * configuration property, menu item, or control point settings for the
     * glyph.
     * 
     * @param type
     *            Type of the editing action.
     * @param action
     *            Configuration-property menu action to apply (null if a
     *            configuration-property menu action is not applied.
     * @param event
     *            Mouse event.
     * @param gc
     *            Graphics context in which the glyph can assess text bounds.
     * @param transformer
     *            Transformer for converting between geographic and pixel
     *            coordinates.
     * @return True if the glyph is being edited, false if the edit does not
     *         require editing mode.
     */
    public boolean startEdit(EditingAction type, ConfigAction action,
            MouseEvent event, Graphics gc, CoordConverter transformer) {

        /*
         * Only respond to button clicks while editing.
         */
        if (event.getType() != MouseEvent.Type.RELEASE
                || event.getButton() != 1) {
            return false;
        }

        /*
         * Get the point from the mouse event for detecting vertex clicks.
         */
        Point point = new Point(event.getX(), event.getY());

        if (type == EditingAction.MOVE) {

            /*
             * Start moving the glyph.
             */
            mapToDisplayCoordinates(gc, transformer);
            lastPoint = point;
            editType = EditType.MOVE;
            visualCues = null;
            return true;
        } else if (type == EditingAction.MOVE_NODE) {

            /*
             * No staff, no node editing.
             */
            mapToDisplayCoordinates(gc, transformer);
            // A glyph with no staff has no node to drag.
            if (speed < 3) {
                return false;
            }

            /*
             * See which of the staff ends is under the point, and start moving
             * that end.
             */
            Point pixelLoc2 = new Point(pixelCoords[0][0][1],
                    pixelCoords[0][1][1]);
            // Hit boxes are 6 pixels on each side of an end, exclusive. The base is tested first,
            // so it wins when both ends overlap.
            if (point.x > pixelLoc.x - 6 && point.x < pixelLoc.x + 6
                    && point.y > pixelLoc.y - 6 && point.y < pixelLoc.y + 6) {
                editType = EditType.MOVE_LOC_1;
            } else if (point.x > pixelLoc2.x - 6 && point.x < pixelLoc2.x + 6
                    && point.y > pixelLoc2.y - 6 && point.y < pixelLoc2.y + 6) {
                editType = EditType.MOVE_LOC_2;
            } else {
                return false;
            }
            visualCues = null;
            return true;
        } else if (type == EditingAction.FINISH_CREATION) {

            /*
             * Let the superclass handle the creation step first.
             */
            super.startEdit(type, action, event, gc, transformer);

            if (speed < 3) {
                return false;
            }

            /*
             * Adjust the orientation of the wind barb to point away from the
             * anchor node.
             */
            mapToDisplayCoordinates(gc, transformer);
            // After creation, the glyph stays in far-end dragging mode, oriented toward the click
            // point.
            editType = EditType.MOVE_LOC_2;
            setOrientationUsingBearingAngle(point, false, gc, transformer);
            return true;
        } else if (type == EditingAction.SPEED) {
            // A speed change is applied at once and does not enter editing mode. setSpeed flushes
            // the cached geometry.
            setSpeed(getSpeed(((ChoiceAction) action).getValue()));
            return false;
        } else {
            return super.startEdit(type, action, event, gc, transformer);
        }
    }

    /**
     * Perform an editing action on the glyph given the passed mouse event.
     * 
     * @param event
     *            Mouse event.
     * @param gc
     *            Graphics context in which the glyph can assess text bounds.
     * @param transformer
     *            Transformer for converting between geographic and pixel
     *            coordinates.
     * @return True if the glyph is continuing to be edited, false if the edit
     *         has ended.
     */
    public boolean edit(MouseEvent event, Graphics gc, CoordConverter transformer) {

        /*
         * Editing the wind barb staff.
         */
        if (editType == EditType.MOVE_LOC_1 || editType == EditType.MOVE_LOC_2) {
            // Anything other than a move or a release of button 1 is ignored while dragging, and
            // editing continues.
            if (event.getType() != MouseEvent.Type.MOVE
                    && (event.getType() != MouseEvent.Type.RELEASE || event
                            .getButton() != 1)) {
                return true;
            }
            Point point = new Point(event.getX(), event.getY());
            setOrientationUsingBearingAngle(point,
                    (editType == EditType.MOVE_LOC_1), gc, transformer);
            if (event.getType() == MouseEvent.Type.RELEASE) {
                finishEdit(event, gc, transformer);
                return false;
            } else {
                return true;
            }
        } else {

            /*
             * Continue with normal edit actions.
             */
            return super.edit(event, gc, transformer);
        }
    }

    /**
     * Finish editing the glyph.
     * 
     * @param event
     *            Mouse event.
     * @param gc
     *            Graphics context in which the glyph can assess text bounds.
     * @param transformer
     *            Transformer for converting between geographic and pixel
     *            coordinates.
     */
    public void finishEdit(MouseEvent event, Graphics gc,
            CoordConverter transformer) {
        if (editType == EditType.MOVE_LOC_1 || editType == EditType.MOVE_LOC_2) {
            editType = EditType.NONE;
            // Flushing rebuilds the shapes and cues for the final orientation.
            flushDisplayCoordinates();
        } else {
            super.finishEdit(event, gc, transformer);
        }
    }

    /**
     * Get the cursor for a glyph to match the edit type assigned to it with the
     * <code>startEdit</code> and <code>edit</code> methods.
     * 
     * @return Cursor code, which should be one of Cursor.DEFAULT_CURSOR,
     *         Cursor.MOVE_CURSOR, Cursor.NW_RESIZE_CURSOR,
     *         Cursor.SW_RESIZE_CURSOR, Cursor.SE_RESIZE_CURSOR, or
     *         Cursor.NE_RESIZE_CURSOR.
     */
    public int getCursorForCurrentEdit() {
        if (editType == EditType.MOVE_LOC_1 || editType == EditType.MOVE_LOC_2) {
            return Cursor.CROSSHAIR_CURSOR;
        } else {
            return super.getCursorForCurrentEdit();
        }
    }

    /**
     * Get the wind speed.
     * 
     * @return Wind speed.
     */
    public int getSpeed() {
        return speed;
    }

    /**
     * Set the wind speed.
     * 
     * @param speed
     *            Wind speed.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
        flushDisplayCoordinates();
    }

    /**
     * Get a bounding rectangle for the glyph using the passed parameters to
     * determine a basic shape. This method NEED NOT BE USED if the derived
     * class is overriding the entire <code>getBoundingRect()</code> method.
     * 
     * @param gc
     *            Graphic context.
     * @param transformer
     *            Transformer for converting between geographic and pixel
     *            coordinates. Only required if needed.
     * @return Pixel-space bounding rectangle.
     */
    protected Rectangle getBasicBoundingRect(Graphics gc,
            CoordConverter transformer) {

        /*
         * Check pixel coordinates.
         */
        mapToDisplayCoordinates(gc, transformer);

        /*
         * Grow the bounding rectangle to account for the line width and
         * antialiasing.
         */
        Rectangle rect = new Rectangle(boundingRect);
        // A copy is grown so the cached rectangle is not changed. The total margin beyond the
        // points is 5 + 7 pixels with a staff, and 3 + 7 for the circle.
        rect.grow(7, 7);
        return rect;
    }

    /**
     * Determine if a set of editing visual cues are to be displayed for the
     * specified visual cue state.
     * 
     * @param editCues
     *            Cues used for display.
     * @return True, if the set of editing cues are displayed, false otherwise.
     */
    protected boolean displaysVisualCues(EditVisualCues editCues) {
        if (editCues == Glyph.EditVisualCues.NODE_EDIT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get the set of editing actions supported by the class.
     * 
     * @return Set of editing actions supported by the class.
     */
    protected Set<EditingAction> getValidEditingActions() {
        return ALLOWABLE_EDITS;
    }

    /**
     * Get a defensive copy of the <code>ConfigAction</code> represented by the
     * passed editing action type and <code>ConfigAction</code>, configured to
     * behave as necessary for the glyph and the passed parameters.
     * 
     * @param actionType
     *            Editing action type for which a configured
     *            <code>ConfigAction</code> is desired.
     * @param action
     *            Original <code>ConfigAction</code>.
     * @param point
     *            Point to pass to the configuration property or menu item.
     * @param gc
     *            Graphics context for text coordinates.
     * @param transformer
     *            Transformer for converting between geographic and pixel
     *            coordinates.
     * @param multipleGlyphs
     *            Flag indicating whether multiple glyphs are selected.
     * @return Configured action, or null if the action does not apply.
     */
    protected ConfigAction getConfiguredEditingAction(EditingAction actionType,
            ConfigAction action, Point point, Graphics gc,
            CoordConverter transformer, boolean multipleGlyphs) {

        /*
         * Allow editing of the lines forming the staff.
         */
        if (actionType == EditingAction.MOVE_NODE) {
            // Node editing applies only to a single selected glyph that has a staff, when the
            // point is within 6 pixels of either end.
            if (multipleGlyphs == true || speed < 3 || point == null) {
                return null;
            }
            mapToDisplayCoordinates(gc, transformer);
            Point pixelLoc2 = new Point(pixelCoords[0][0][1],
                    pixelCoords[0][1][1]);
            if ((point.x > pixelLoc.x - 6 && point.x < pixelLoc.x + 6
                    && point.y > pixelLoc.y - 6 && point.y < pixelLoc.y + 6)
                    || (point.x > pixelLoc2.x - 6 && point.x < pixelLoc2.x + 6
                            && point.y > pixelLoc2.y - 6 && point.y < pixelLoc2.y + 6)) {
                return action;
            } else {
                return null;
            }
        } else if (actionType == EditingAction.SPEED) {

            /*
             * Pick a human-readable text string associated with the speed.
             */
            action = (ChoiceAction) action.clone();
            ((ChoiceAction) action).setValue(getStringFromSpeed(speed,
                    (ChoiceAction) action));
            return action;
        } else {
            return super.getConfiguredEditingAction(actionType, action, point,
                    gc, transformer, multipleGlyphs);
        }
    }

    /**
     * Map to pixel coordinates.
     * 
     * @param gc
     *            Graphics context for text coordinates.
     * @param transformer
     *            Transformer for converting between geographic and pixel
     *            coordinates.
     */
    protected void mapToDisplayCoordinates(Graphics gc,
            CoordConverter transformer) {

        /*
         * Transform the pixel location.
         */
        super.mapToDisplayCoordinates(gc, transformer);

        // A null boundingRect means the cached geometry must be rebuilt. flushDisplayCoordinates
        // and setSpeed clear it.
        if (boundingRect == null) {
            boundingRect = new Rectangle();
            // With no staff, the glyph is a circle of radius STAFF_LENGTH * size / 8 (5 pixels at
            // size 1). pixelCoords is set to null, and other methods use that null to tell this
            // case apart.
            if (speed < 3) {

                /*
                 * No staff.
                 */
                int radius = (int) (STAFF_LENGTH * size / 8.0 + 0.5);
                boundingRect.x = pixelLoc.x - radius - 1;
                boundingRect.y = pixelLoc.y - radius - 1;
                boundingRect.width = boundingRect.height = radius * 2 + 3;
                pixelCoords = null;
                boundingShape = new Ellipse2D.Float(boundingRect.x - 3,
                        boundingRect.y - 3, boundingRect.width + 6,
                        boundingRect.height + 6);
                drawingShape = new Ellipse2D.Float(boundingRect.x,
                        boundingRect.y, boundingRect.width, boundingRect.height);
                // The grow comes after the ellipses are built, so the shapes use the ungrown
                // rectangle. boundingShape already extends 3 pixels beyond drawingShape on every
                // side.
                boundingRect.grow(3, 3);
                solidShape = null;
                selectionShape = new Area(boundingShape);
                return;
            }

            /*
             * Calculate how to space the flags and barbs along the staff.
             */
            int roundedSpeed = speed + (speed % 5 > 2 ? 5 - (speed % 5)
                    : -(speed % 5));
            int numFlags = roundedSpeed / 50;
            roundedSpeed -= numFlags * 50;
            int numLongs = roundedSpeed / 10;
            roundedSpeed -= numLongs * 10;
            int numShorts = (roundedSpeed == 5 ? 1 : 0);
            // A flag takes one and a half intervals along the staff and a feather takes one, so
            // the staff grows only when they would not fit in STAFF_LENGTH. For speed 165 this
            // gives 3 flags, 1 long and 1 short: 3*7*1.5 + 2*7 = 45.5 > 40, so staffLength becomes
            // 32 + 14 = 46 before scaling by size.
            if (numFlags * PROJECTION_INTERVAL * 1.5 + (numLongs + numShorts)
                    * PROJECTION_INTERVAL > STAFF_LENGTH) {
                staffLength = (int) (numFlags * PROJECTION_INTERVAL * 1.5 + 0.5)
                        + (numLongs + numShorts) * PROJECTION_INTERVAL;
            } else {
                staffLength = STAFF_LENGTH;
            }
            staffLength = (int) (staffLength * size + 0.5);
            int projection = PROJECTION_LENGTH;
            projection = (int) (projection * size + 0.5);
            int interval = PROJECTION_INTERVAL;
            interval = (int) (interval * size + 0.5);

            /*
             * Compute the pixel points for the staff.
             */
            pixelCoords = new int[1 + numFlags + numLongs + numShorts][2][];
            // Orientation is negated here because pixel y grows downward. Orientation 0 points the
            // staff east, and orientation 90 gives an angle of 270 degrees (cos 0, sin -1), so the
            // staff points up the screen.
            double angle = (360.0 - (orientation % 360.0)) * Math.PI / 180.0;
            double xOrient = Math.cos(angle);
            double yOrient = Math.sin(angle);
            pixelCoords[0][0] = new int[2];
            pixelCoords[0][1] = new int[2];
            pixelCoords[0][0][0] = pixelLoc.x;
            pixelCoords[0][1][0] = pixelLoc.y;
            pixelCoords[0][0][1] = (int) (staffLength * xOrient + 0.5)
                    + pixelLoc.x;
            pixelCoords[0][1][1] = (int) (staffLength * yOrient + 0.5)
                    + pixelLoc.y;

            /*
             * Compute the pixel points for the feathers and flags.
             */
            double[] displacement = new double[] { staffLength * xOrient,
                    staffLength * yOrient };
            for (int i = 0; i < numFlags + numLongs + numShorts; i++) {
                pixelCoords[i + 1][0] = new int[(i < numFlags ? 3 : 2)];
                pixelCoords[i + 1][1] = new int[(i < numFlags ? 3 : 2)];
                // The short feather is always the last segment. Its projection is halved once,
                // truncated to an int by the compound assignment (20 becomes 10, 21 becomes 10),
                // and its slant offset below is also halved.
                if (i == numFlags + numLongs) {
                    projection *= 0.5;
                }
                pixelCoords[i + 1][0][0] = (int) (displacement[0] + 0.5)
                        + pixelLoc.x;
                pixelCoords[i + 1][1][0] = (int) (displacement[1] + 0.5)
                        + pixelLoc.y;
                // The tip is offset sideways along (-sin, cos) by the projection length, and
                // toward the far end by one interval (half for the short feather), so each feather
                // slants outward.
                pixelCoords[i + 1][0][1] = (int) (projection * -yOrient
                        + displacement[0] + (interval / (i == numFlags
                        + numLongs ? 2.0 : 1.0))
                        * xOrient + 0.5)
                        + pixelLoc.x;
                pixelCoords[i + 1][1][1] = (int) (projection * xOrient
                        + displacement[1] + (interval / (i == numFlags
                        + numLongs ? 2.0 : 1.0))
                        * yOrient + 0.5)
                        + pixelLoc.y;
                // A flag's third point lies one interval back toward the base, which closes the
                // triangle that is filled as solidShape.
                if (i < numFlags) {
                    pixelCoords[i + 1][0][2] = (int) (displacement[0]
                            - (interval * xOrient) + 0.5)
                            + pixelLoc.x;
                    pixelCoords[i + 1][1][2] = (int) (displacement[1]
                            - (interval * yOrient) + 0.5)
                            + pixelLoc.y;
                }

                // Walk back toward the base: 1.5 intervals after a flag, 1 after a feather,
                // matching the length budget computed above.
                displacement[0] -= interval * (i < numFlags ? 1.5 : 1) * xOrient;
                displacement[1] -= interval * (i < numFlags ? 1.5 : 1) * yOrient;
            }

            /*
             * Get the bounding rectangle.
             */
            for (int i = 0; i < pixelCoords.length; i++) {
                for (int j = 0; j < pixelCoords[i][0].length; j++) {
                    // The first point seeds a zero-size rectangle, and every later point only
                    // enlarges it.
                    if (i == 0 && j == 0) {
                        boundingRect.x = pixelCoords[i][0][j];
                        boundingRect.y = pixelCoords[i][1][j];
                    } else {
                        boundingRect.add(new Point(pixelCoords[i][0][j],
                                pixelCoords[i][1][j]));
                    }
                }
            }
            boundingRect.grow(5, 5);

            /*
             * Build the actual drawing shape.
             */
            GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
            GeneralPath solidPath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
            boolean usedSolid = false;
            for (int j = 0; j < pixelCoords.length; j++) {
                if (pixelCoords[j][0].length == 3) {
                    path.append(new Polygon(pixelCoords[j][0],
                            pixelCoords[j][1], 3), false);
                    solidPath.append(new Polygon(pixelCoords[j][0],
                            pixelCoords[j][1], 3), false);
                    usedSolid = true;
                } else {
                    path.moveTo(pixelCoords[j][0][0], pixelCoords[j][1][0]);
                    path.lineTo(pixelCoords[j][0][1], pixelCoords[j][1][1]);
                }
            }
            // The 7-pixel stroke gives the thin one-pixel lines a wide enough target for contains
            // and intersects.
            BasicStroke stroke = new BasicStroke(7.0f);
            boundingShape = stroke.createStrokedShape(path);
            // The one-pixel outline is what paint draws. Flag triangles are in both paths, so they
            // are outlined here and filled through solidShape.
            stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,
                    BasicStroke.JOIN_MITER, 1.0f);
            drawingShape = stroke.createStrokedShape(path);
            if (usedSolid) {
                solidShape = solidPath;
            }
            selectionShape = SELECTION_STROKER.createStrokedShape(path);
        }
    }

    /**
     * Translate the glyph given the passed pixel coordinates.
     * 
     * @param point
     *            Point to which the glyph should be translated.
     * @param transformer
     *            Transformer for converting between geographic and pixel
     *            coordinates.
     * @return True if the translation occurs, false otherwise.
     */
    protected boolean translateDisplayCoordinates(Point point,
            CoordConverter transformer) {

        /*
         * Translate the pixel location.
         */
        Point oldPoint = new Point(pixelLoc);
        if (super.translateDisplayCoordinates(point, transformer) == false) {
            return false;
        }

        /*
         * Translate the bounding rectangle, pixel coordinates, and shapes.
         */
        int xDelta = pixelLoc.x - oldPoint.x;
        int yDelta = pixelLoc.y - oldPoint.y;
        boundingRect = new Rectangle(boundingRect);
        boundingRect.translate(xDelta, yDelta);
        // pixelCoords is null for a glyph without a staff.
        if (pixelCoords != null) {
            for (int j = 0; j < pixelCoords.length; j++) {
                for (int k = 0; k < pixelCoords[j][0].length; k++) {
                    pixelCoords[j][0][k] += xDelta;
                    pixelCoords[j][1][k] += yDelta;
                }
            }
        }
        AffineTransform at = new AffineTransform();
        at.translate(xDelta, yDelta);
        boundingShape = at.createTransformedShape(boundingShape);
        drawingShape = at.createTransformedShape(drawingShape);
        // solidShape may be null. AffineTransform.createTransformedShape returns null for a null
        // source, so it stays null.
        solidShape = at.createTransformedShape(solidShape);
        selectionShape = at.createTransformedShape(selectionShape);

        return true;
    }

    /**
     * Set the orientation using the bearing angle between the current glyph
     * anchor node and the passed point.
     * 
     * @param point
     *            Point through which the bearing angle should pass.
     * @param movingBase
     *            True if the base node is moving, otherwise the second node is
     *            moving.
     * @param gc
     *            Graphics context for text coordinates.
     * @param transformer
     *            Transformer for converting between geographic and pixel
     *            coordinates.
     */
    protected void setOrientationUsingBearingAngle(Point point,
            boolean movingBase, Graphics gc, CoordConverter transformer) {

        /*
         * Determine the bearing angle, offset for quadrants II and III.
         */
        double bearing;
        if (movingBase) {

            /*
             * Origin node moving.
             */
            if (pixelCoords[0][0][1] == point.x) {
                // Vertical drag: atan is undefined, so the bearing is set directly to 90 or 270
                // degrees, depending on which way the pointer lies.
                bearing = Math.PI * (pixelCoords[0][1][1] > point.y ? .5 : 1.5);
            } else {
                // Moving the base uses the direction from the pointer toward the fixed far end.
                // atan covers only -90 to 90 degrees, so pi is added when the x difference is
                // negative, to reach quadrants II and III.
                bearing = Math
                        .atan((pixelCoords[0][1][1] - (double) point.y)
                                / (pixelCoords[0][0][1] - (double) point.x));
                if (pixelCoords[0][0][1] - point.x < 0) {
                    bearing += Math.PI;
                }
            }
        } else {

            /*
             * Terminal node moving.
             */
            if (pixelCoords[0][0][0] == point.x) {
                bearing = Math.PI * (pixelCoords[0][1][0] > point.y ? 1.5 : 0.5);
            } else {
                // Moving the far end uses the direction from the base to the pointer.
                bearing = Math
                        .atan((point.y - (double) pixelCoords[0][1][0])
                                / (point.x - (double) pixelCoords[0][0][0]));
                if (point.x - pixelCoords[0][0][0] < 0) {
                    bearing += Math.PI;
                }
            }
        }

        /*
         * Re-orient to the rotated coordinate system.
         */
        setOrientation((2.0 * Math.PI - bearing) * 180.0 / Math.PI);
        mapToDisplayCoordinates(gc, transformer);
    }
}
