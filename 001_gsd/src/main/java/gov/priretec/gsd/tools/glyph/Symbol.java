package gov.priretec.gsd.tools.glyph;

import java.awt.Graphics;
import java.awt.Point;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * The abstract base class containing behavior for all glyphs anchored at a
 * single geographic point, which may have an orientation, possibly measured
 * relative to the local parallel of latitude.
 */
public abstract class Symbol extends GlyphImpl {

    // Private Static Classes

    /**
     * A point given by longitude and latitude, used to find where the local
     * parallel of latitude runs on the display.
     */
    private static class GeographicPoint implements Coordinate {

        /**
         * Serialization version.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Longitude in degrees.
         */
        private final double longitude;

        /**
         * Latitude in degrees.
         */
        private final double latitude;

        /**
         * Create a point at height zero.
         * 
         * @param longitude
         *            Longitude in degrees.
         * @param latitude
         *            Latitude in degrees.
         */
        public GeographicPoint(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }

        public double getX() {
            return longitude;
        }

        public double getY() {
            return latitude;
        }

        public double getZ() {
            return 0.0;
        }

        @Override
        public Object clone() {
            return new GeographicPoint(longitude, latitude);
        }
    }

    // Protected Static Constants

    /**
     * Set of editing actions that are allowable for instances of this class.
     */
    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS;

    /**
     * Orientation value meaning that no orientation has been set.
     */
    protected static final double ORIENTATION_NOT_SET = -10000.0;

    // Static Initializer

    static {
        ALLOWABLE_EDITS = EnumSet.copyOf(GlyphImpl.ALLOWABLE_EDITS);
        ALLOWABLE_EDITS.add(EditingAction.ORIENTED_ALONG_LATITUDE);
    }

    // Protected Variables

    /**
     * Location of the symbol in latitude and longitude.
     */
    protected Coordinate location = null;

    /**
     * Location of the symbol in display coordinates.
     */
    protected transient Point pixelLoc = null;

    /**
     * Orientation of the symbol in degrees, counter-clockwise, or
     * <code>ORIENTATION_NOT_SET</code>.
     */
    protected double orientation = ORIENTATION_NOT_SET;

    /**
     * Whether the orientation is measured relative to the local parallel of
     * latitude rather than to the display's horizontal.
     */
    protected boolean orientedAlongLatitude = false;

    // Public Constructors

    /**
     * Create a symbol.
     * 
     * @param parameters
     *            Symbol parameters; "location" (a Coordinate) is the anchor,
     *            if known at creation.
     * @param attributes
     *            Possible parameter attributes, with the keys being the
     *            parameter names and each value holding the appropriate
     *            attributes.
     */
    public Symbol(HashMap<String, Object> parameters,
            HashMap<String, ConfigAction> attributes) {
        super(parameters, attributes);
        Object loc = (parameters == null ? null : parameters.get(LOCATION));
        if (loc instanceof Coordinate) {
            this.location = (Coordinate) loc;
        }
        this.orientedAlongLatitude = getToggleState(ORIENTED_ALONG_LATITUDE,
                attributes, false);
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
        if ((super.equals(obj) == false) || (obj instanceof Symbol == false)) {
            return false;
        }
        Symbol symbol = (Symbol) obj;
        return (((location == null) ? symbol.location == null : location
                .equals(symbol.location))
                && (orientation == symbol.orientation) && (orientedAlongLatitude == symbol.orientedAlongLatitude));
    }

    /**
     * @return An integer hash code for the calling object.
     */
    @Override
    public int hashCode() {
        return (int) (((long) super.hashCode()
                + (location == null ? 0L : location.hashCode())
                + Double.valueOf(orientation).hashCode() + (orientedAlongLatitude ? 1L
                    : 0L)) % Integer.MAX_VALUE);
    }

    /**
     * Get a deep copy of the calling object.
     * 
     * @return The copy.
     */
    @Override
    public Object clone() {
        Symbol glyph = (Symbol) super.clone();
        if (glyph != null) {
            glyph.location = (location == null ? null : (Coordinate) location
                    .clone());
            glyph.pixelLoc = (pixelLoc == null ? null : new Point(pixelLoc));
        }
        return glyph;
    }

    /**
     * Start an edit of the calling object; handles the creation click and
     * the oriented-along-latitude toggle, passing other edits up.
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
    @Override
    public boolean startEdit(EditingAction editingAction,
            ConfigAction selection, MouseEvent e, Graphics g,
            CoordConverter converter) {
        if (editingAction == EditingAction.FINISH_CREATION) {

            /*
             * Anchor the symbol at the point of the click; the display
             * coordinates follow from it when next needed.
             */
            Coordinate clicked = converter.convert(new Point(e.getX(), e
                    .getY()));
            if (clicked != null) {
                flushDisplayCoordinates();
                location = clicked;
            }
            return false;
        } else if (editingAction == EditingAction.ORIENTED_ALONG_LATITUDE) {
            orientedAlongLatitude = ((ToggleAction) selection).getState();
            flushDisplayCoordinates();
            return false;
        }
        return super.startEdit(editingAction, selection, e, g, converter);
    }

    /**
     * Finish the edit in progress; a move is mapped back to latitude and
     * longitude first.
     * 
     * @param e
     *            Mouse event that finished the edit.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     */
    @Override
    public void finishEdit(MouseEvent e, Graphics g, CoordConverter converter) {
        if (editType == EditType.MOVE) {
            mapToLatLongCoordinates(g, converter);
        }
        super.finishEdit(e, g, converter);
    }

    /**
     * Drop the cached display data, the display location included.
     */
    @Override
    public void flushDisplayCoordinates() {
        super.flushDisplayCoordinates();
        pixelLoc = null;
    }

    /**
     * @return Orientation in degrees, or -10000.0 if not set.
     */
    public double getOrientation() {
        return orientation;
    }

    /**
     * Set the orientation, dropping the display data built for the old one.
     * 
     * @param orientation
     *            Orientation in degrees, counter-clockwise.
     */
    public void setOrientation(double orientation) {
        this.orientation = orientation;
        flushDisplayCoordinates();
    }

    // Protected Methods

    /**
     * Map the location to display coordinates, unless already mapped.
     * 
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     */
    @Override
    protected void mapToDisplayCoordinates(Graphics g, CoordConverter converter) {
        if ((pixelLoc == null) && (location != null)) {
            pixelLoc = converter.convert(location);
        }
    }

    /**
     * Map the display location back to latitude and longitude.
     * 
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     */
    protected void mapToLatLongCoordinates(Graphics g, CoordConverter converter) {
        if (pixelLoc != null) {
            location = converter.convert(pixelLoc);
        }
    }

    /**
     * Translate the display location during a move so that it follows the
     * mouse from the last point to the given point.
     * 
     * @param point
     *            New point of the mouse.
     * @param converter
     *            Coordinate converter.
     * @return True if the translation took place.
     */
    @Override
    protected boolean translateDisplayCoordinates(Point point,
            CoordConverter converter) {
        Point newPixelLoc = new Point(pixelLoc.x + point.x - lastPoint.x,
                pixelLoc.y + point.y - lastPoint.y);
        Coordinate newLocation = converter.convert(newPixelLoc);
        if (newLocation == null) {
            return false;
        }
        pixelLoc = newPixelLoc;
        location = newLocation;
        return super.translateDisplayCoordinates(point, converter);
    }

    /**
     * Configure the given action with the symbol's current setting.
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
     * @return The configured action.
     */
    @Override
    protected ConfigAction getConfiguredEditingAction(
            EditingAction actionType, ConfigAction action, Point point,
            Graphics g, CoordConverter converter, boolean multipleGlyphs) {
        if (actionType == EditingAction.ORIENTED_ALONG_LATITUDE) {
            action = (ToggleAction) action.clone();
            ((ToggleAction) action).setState(orientedAlongLatitude);
            return action;
        }
        return super.getConfiguredEditingAction(actionType, action, point, g,
                converter, multipleGlyphs);
    }

    /**
     * Get the orientation as painted: 0 if not set; otherwise the
     * orientation, plus the display angle of the local parallel of latitude
     * when oriented along latitude.
     * 
     * @param converter
     *            Coordinate converter.
     * @return Orientation in degrees, counter-clockwise.
     */
    protected double getActualOrientation(CoordConverter converter) {
        double actual = (orientation == ORIENTATION_NOT_SET ? 0.0
                : orientation);
        if (orientedAlongLatitude) {
            actual += getParallelAngle(converter);
        }
        return actual;
    }

    /**
     * Set the orientation to the bearing from the display location to the
     * given point.
     * 
     * @param point
     *            Point in display coordinates.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     */
    protected void setOrientationUsingBearingAngle(Point point, Graphics g,
            CoordConverter converter) {
        mapToDisplayCoordinates(g, converter);
        double bearing = Math.toDegrees(Math.atan2(pixelLoc.y - point.y,
                point.x - pixelLoc.x));
        if (orientedAlongLatitude) {
            bearing -= getParallelAngle(converter);
        }
        setOrientation(((bearing % 360.0) + 360.0) % 360.0);
    }

    // Private Methods

    /**
     * Get the display angle of the local parallel of latitude at the
     * location, in degrees counter-clockwise from the display's horizontal.
     * 
     * @param converter
     *            Coordinate converter.
     * @return Angle in degrees; 0 if it cannot be determined.
     */
    private double getParallelAngle(CoordConverter converter) {
        if (location == null) {
            return 0.0;
        }
        Point west = converter.convert(location);
        Point east = converter.convert(new GeographicPoint(
                location.getX() + 1.0, location.getY()));
        if ((west == null) || (east == null) || west.equals(east)) {
            return 0.0;
        }
        return Math.toDegrees(Math.atan2(west.y - east.y, east.x - west.x));
    }
}
