package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementation of a circle symbol that consists of a center point and a
 * point on its rim, which sets the radius.
 */
public class Circle extends ShapeSymbol {
    // protected data

    /**
     * Point on the rim of the circle in latitude and longitude.
     */
    protected Coordinate location2 = null;

    /**
     * Point on the rim of the circle in screen coordinates.
     */
    protected transient Point pixelLoc2 = null;

    /**
     * Last location of the mouse in screen coordinates.
     */
    protected transient Point mousePoint = null;

    // public methods

    /**
     * Constructor.
     * 
     * @param parameters
     *            Symbol information.
     * @param attributes
     *            Action configuration information for this symbol.
     */
    public Circle(HashMap<String, Object> parameters,
            HashMap<String, ConfigAction> attributes) {
        super(parameters, attributes);
    }

    /**
     * Is this object equal to the calling object?
     * 
     * @param obj
     *            Object in question.
     * @return True if the two objects are equal, false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        return (super.equals(obj) && (obj instanceof Circle) && ((location2 == null) ? ((Circle) obj).location2 == null
                : location2.equals(((Circle) obj).location2)));
    }

    /**
     * @return An integer hash code for the calling object.
     */
    @Override
    public int hashCode() {
        return (int) ((super.hashCode() + (location2 == null ? 0L : location2
                .hashCode())) % Integer.MAX_VALUE);
    }

    /** Get a deep copy of the calling object. */
    @Override
    public Object clone() {
        Circle glyph = (Circle) super.clone();
        if (glyph != null) {
            glyph.location2 = (location2 == null ? null
                    : (Coordinate) location2.clone());
            glyph.pixelLoc2 = null;
        }
        return glyph;
    }

    /**
     * Paint the calling object, with the node-editing visual cues at the
     * four compass points of the rim, and the point being dragged while the
     * radius is changed.
     * 
     * @param gc
     *            Graphics context on which this object should be painted.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @param properties
     *            Properties for the paint operation.
     * @param editCues
     *            Visual cues to indicate something about the edit state of the
     *            glyph.
     * @param selectColor
     *            Color that the glyph should be painted in if that's what the
     *            program wants, or null.
     */
    @Override
    public void paint(Graphics gc, CoordConverter transformer,
            DisplayProperties properties, EditVisualCues editCues,
            Color selectColor) {
        if (editCues == EditVisualCues.NONE) {
            super.paint(gc, transformer, properties, editCues, selectColor);
            if (selectColor != null) {
                return;
            }
        }
        if ((editType == EditType.NONE)
                && (editCues == EditVisualCues.NODE_EDIT)
                && (pixelLoc2 != null)) {
            if (visualCues == null) {
                visualCues = new ArrayList<VisualCue>();
                double radius = pixelLoc.distance(pixelLoc2);
                for (int j = 0; j < 4; j++) {
                    createVisualCueCircle(pixelLoc.x + radius
                            * Math.cos(j * Math.PI / 2.0), pixelLoc.y
                            + radius * Math.sin(j * Math.PI / 2.0),
                            VISUAL_CUE_PRIMARY_COLOR,
                            VISUAL_CUE_STRONG_HAZE_COLOR,
                            VISUAL_CUE_MEDIUM_HAZE_COLOR, 5.0, false,
                            visualCues);
                }
            }
            for (VisualCue cue : visualCues) {
                gc.setColor(cue.color);
                ((Graphics2D) gc).draw(cue.shape);
                if (cue.fill) {
                    ((Graphics2D) gc).fill(cue.shape);
                }
            }
        }
        if (editType == EditType.CHANGE_RADIUS) {
            drawActiveEditingPoint(gc, mousePoint.x, mousePoint.y);
        }
    }

    /**
     * Start an edit on the calling object. Finishing the creation (at the
     * center) and resizing (clicking near the rim) start a change of the
     * radius, which follows the mouse; other edits are left to the
     * superclass.
     * 
     * @param type
     *            Type of start action requested.
     * @param action
     *            Editing menu item that represents the editing action
     *            described by this instance.
     * @param event
     *            Mouse event that initiated the start action.
     * @param gc
     *            Graphics context on which this object should be painted.
     * @param transformer
     *            Object that can be used to convert between lat/lon and
     *            graphic display coordinates.
     * @return Boolean flag indicating whether or not a valid edit action was
     *         started.
     */
    @Override
    public boolean startEdit(EditingAction type, ConfigAction action,
            MouseEvent event, Graphics gc, CoordConverter transformer) {
        if ((event.getType() != MouseEvent.Type.RELEASE)
                || (event.getButton() != 1)) {
            return false;
        }
        Point thisPoint = new Point(event.getX(), event.getY());
        if (type == EditingAction.FINISH_CREATION) {
            super.startEdit(type, action, event, gc, transformer);
        }
        mapToDisplayCoordinates(gc, transformer);
        if ((type != EditingAction.FINISH_CREATION)
                && ((type != EditingAction.RESIZE) || (pixelLoc2 == null) || (Math
                        .abs(thisPoint.distance(pixelLoc) - pixelLoc.distance(pixelLoc2)) >= 6))) {
            return super.startEdit(type, action, event, gc, transformer);
        }
        editType = EditType.CHANGE_RADIUS;
        moveRim(thisPoint, gc, transformer);
        return true;
    }

    /**
     * Method that is called after an edit has been started to accept calling
     * points for this object. While the radius is changed, the rim follows
     * the mouse until the first button is released.
     * 
     * @param event
     *            Mouse event to be used during the edit operation.
     * @param gc
     *            Graphics context on which this object should be painted.
     * @param transformer
     *            Object that can be used to convert between lat/lon and
     *            graphic display coordinates.
     * @return Boolean flag indicating whether or not the edit operation is
     *         still in progress.
     */
    @Override
    public boolean edit(MouseEvent event, Graphics gc, CoordConverter transformer) {
        if (editType != EditType.CHANGE_RADIUS) {
            return super.edit(event, gc, transformer);
        }
        boolean release = ((event.getType() == MouseEvent.Type.RELEASE) && (event
                .getButton() == 1));
        if ((event.getType() != MouseEvent.Type.MOVE) && (release == false)) {
            return true;
        }
        moveRim(new Point(event.getX(), event.getY()), gc, transformer);
        if (release) {
            finishEdit(event, gc, transformer);
        }
        return !release;
    }

    /**
     * Finish an edit started on the calling object.
     * 
     * @param event
     *            Mouse event that marks the finish of the editing operation.
     * @param gc
     *            Graphics context on which this object should be painted.
     * @param transformer
     *            Object that can be used to convert between lat/lon and
     *            graphic display coordinates.
     */
    @Override
    public void finishEdit(MouseEvent event, Graphics gc, CoordConverter transformer) {
        if (editType != EditType.CHANGE_RADIUS) {
            super.finishEdit(event, gc, transformer);
            return;
        }
        editType = EditType.NONE;
        flushDisplayCoordinates();
    }

    /**
     * @return Integer representing the type of cursor that should be
     *         displayed for the current edit.
     */
    @Override
    public int getCursorForCurrentEdit() {
        return (editType == EditType.CHANGE_RADIUS ? Cursor.CROSSHAIR_CURSOR
                : super.getCursorForCurrentEdit());
    }

    /** Remove calculated coordinates. */
    @Override
    public void flushDisplayCoordinates() {
        super.flushDisplayCoordinates();
        pixelLoc2 = null;
    }

    // protected methods

    /**
     * Check to see whether or not this object can display a particular set of
     * edit visual cues.
     * 
     * @param editCues
     *            EditVisualCues to check for.
     * @return True for node-editing cues.
     */
    @Override
    protected boolean displaysVisualCues(EditVisualCues editCues) {
        return (editCues == EditVisualCues.NODE_EDIT);
    }

    /**
     * Map the rim point to display coordinates, unless already mapped.
     * 
     * @param gc
     *            Graphics context on which to base the calculations.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     */
    @Override
    protected void mapBorderToDisplayCoordinates(Graphics gc,
            CoordConverter transformer) {
        if ((pixelLoc2 == null) && (location2 != null)) {
            pixelLoc2 = transformer.convert(location2);
        }
    }

    /**
     * Map the rim point back to latitude and longitude.
     * 
     * @param gc
     *            Graphics context on which to base the calculations.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     */
    @Override
    protected void mapBorderToLatLongCoordinates(Graphics gc,
            CoordConverter transformer) {
        if (pixelLoc2 != null) {
            location2 = transformer.convert(pixelLoc2);
        }
    }

    /**
     * @param xDelta
     *            Amount in the X-direction in display coordinates.
     * @param yDelta
     *            Amount in the Y-direction in display coordinates.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @return True unless the moved rim point would be off the map.
     */
    @Override
    protected boolean canTranslateBorderDisplayCoordinates(int xDelta,
            int yDelta, CoordConverter transformer) {
        return ((pixelLoc2 == null) || (transformer.convert(new Point(
                pixelLoc2.x + xDelta, pixelLoc2.y + yDelta)) != null));
    }

    /**
     * Move the rim point in display coordinates, unless it would be off the
     * map.
     * 
     * @param xDelta
     *            Amount in the X-direction in display coordinates.
     * @param yDelta
     *            Amount in the Y-direction in display coordinates.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @return True if the rim point was moved or there is none.
     */
    @Override
    protected boolean translateBorderDisplayCoordinates(int xDelta, int yDelta,
            CoordConverter transformer) {
        if (canTranslateBorderDisplayCoordinates(xDelta, yDelta, transformer) == false) {
            return false;
        }
        if (pixelLoc2 != null) {
            pixelLoc2.translate(xDelta, yDelta);
        }
        return true;
    }

    /**
     * @param gc
     *            Graphics context on which this object should be painted.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @return The circle through the rim point around the center, or null if
     *         there is no rim point yet.
     */
    @Override
    protected Shape createBasicShape(Graphics gc, CoordConverter transformer) {
        return createCircle(0.0);
    }

    /**
     * @param gc
     *            Graphics context on which this object should be painted.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @return The circle grown by the selection slop and half the line
     *         thickness, or null if there is no rim point yet.
     */
    @Override
    protected Shape createBoundaryShape(Graphics gc, CoordConverter transformer) {
        return createCircle(3 + thickness / 2);
    }

    /**
     * Move the rim point to the given display point, rebuilding the shapes.
     * 
     * @param point
     *            New rim point in display coordinates.
     * @param gc
     *            Graphics context.
     * @param transformer
     *            Coordinate converter.
     */
    protected void moveRim(Point point, Graphics gc, CoordConverter transformer) {
        pixelLoc2 = point;
        mousePoint = point;
        mapToLatLongCoordinates(gc, transformer);
    }

    /**
     * @param growth
     *            Amount in pixels added to the radius.
     * @return Circle around the center, or null if there is no rim point.
     */
    protected Shape createCircle(double growth) {
        if ((pixelLoc == null) || (pixelLoc2 == null)) {
            return null;
        }
        double radius = pixelLoc.distance(pixelLoc2) + growth;
        return new Ellipse2D.Double(pixelLoc.x - radius, pixelLoc.y - radius,
                2.0 * radius, 2.0 * radius);
    }
}
