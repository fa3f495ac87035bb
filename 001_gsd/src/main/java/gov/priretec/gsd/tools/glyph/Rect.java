package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementation of a rectangle symbol that consists of two outline points at
 * opposite corners.
 */
public class Rect extends ShapeSymbol {
    // protected data

    /**
     * Second location of the symbol in latitude and longitude.
     */
    protected Coordinate location2 = null;

    /**
     * Second location of the symbol screen coordinates.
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
    public Rect(HashMap<String, Object> parameters,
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
        // Two rectangles are equal when the superclass says so and their second corners match. The
        // identity test comes first, so it also covers both location2 fields being null.
        if ((super.equals(obj)) && (obj instanceof Rect)
                && ((location2 == ((Rect) obj).location2) || ((location2 != null) && (location2
                        .equals(((Rect) obj).location2))))) {
            return true;
        }
        return false;
    }

    /**
     * @return An integer hash code for the calling object.
     */
    @Override
    public int hashCode() {
        // The 0L in the ternary makes the sum a long, so adding two large int hashes cannot wrap,
        // and the remainder brings it back into int range. For example, 2,000,000,000 +
        // 1,000,000,000 = 3,000,000,000, and 3,000,000,000 % 2,147,483,647 = 852,516,353.
        return (int) ((super.hashCode() + (location2 == null ? 0L
                : location2.hashCode())) % Integer.MAX_VALUE);
    }

    /** Get a deep copy of the calling object. */
    @Override
    public Object clone() {
        // If super.clone() throws, the error is logged and null is returned. A failure after that
        // point returns the partly copied glyph.
        Rect glyph = null;
        try {
            glyph = (Rect) super.clone();
            glyph.location2 = (Coordinate) this.location2.clone();
            // Cached screen coordinates are dropped, so the copy recomputes pixelLoc2 from
            // location2 when it is next mapped.
            glyph.pixelLoc2 = null;
        } catch (Exception e) {
            ApplicationEnvironment.getApplicationEnvironment().logBug(
                    "Clone error.", e);
        }
        return glyph;
    }

    /**
     * Paint the calling object.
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
        // With no edit cues the superclass paints the glyph itself. When a select color is given,
        // painting stops there and no cues or editing point are drawn. For other cue types the
        // superclass paint is not called here.
        if (editCues == EditVisualCues.NONE) {
            super.paint(gc, transformer, properties, editCues, selectColor);
            if (selectColor != null) {
                return;
            }
        }

        // Node-editing visual cues.
        if ((editType == EditType.NONE)
                && (editCues == EditVisualCues.NODE_EDIT)
                && (pixelLoc2 != null)) {
            // The cue circles are built once from the current corners and kept in visualCues for
            // later paints.
            if (visualCues == null) {
                visualCues = new ArrayList<VisualCue>();
                // p starts at the corner (pixelLoc.x, pixelLoc2.y), which the loop visits last, so
                // the first midpoint lands on the edge that closes the outline.
                Point p = new Point(this.pixelLoc.x, this.pixelLoc2.y);
                // j = 0..3 visits the corners in order around the outline: (pixelLoc.x,
                // pixelLoc.y), (pixelLoc2.x, pixelLoc.y), (pixelLoc2.x, pixelLoc2.y), (pixelLoc.x,
                // pixelLoc2.y). Each pass adds a corner circle and a circle at the midpoint of the
                // edge from the previous corner, eight cues in all.
                for (int j = 0; j < 4; ++j) {
                    Point oldP = p;
                    p = new Point((j % 3 == 0 ? this.pixelLoc.x : this.pixelLoc2.x),
                            (j < 2 ? this.pixelLoc.y : this.pixelLoc2.y));
                    this.createVisualCueCircle(p.getX(), p.getY(),
                            VISUAL_CUE_PRIMARY_COLOR,
                            VISUAL_CUE_STRONG_HAZE_COLOR,
                            VISUAL_CUE_MEDIUM_HAZE_COLOR, 5.0, false,
                            this.visualCues);
                    this.createVisualCueCircle((p.getX() + oldP.getX()) / 2.0,
                            (p.getY() + oldP.getY()) / 2.0,
                            VISUAL_CUE_SECONDARY_COLOR,
                            VISUAL_CUE_MEDIUM_HAZE_COLOR,
                            VISUAL_CUE_LIGHT_HAZE_COLOR, 5.0, false,
                            this.visualCues);
                }
            }
            // Every cue is outlined, and filled only when its fill flag is set. The casts assume
            // gc is a Graphics2D.
            for (VisualCue vc : this.visualCues) {
                gc.setColor(vc.color);
                ((Graphics2D) gc).draw(vc.shape);
                if (vc.fill) {
                    ((Graphics2D) gc).fill(vc.shape);
                }
            }
        }

        // While a point or edge is being edited, draw the active editing
        // point at the mouse location.
        if ((this.editType == EditType.MOVE_LOC_1)
                || (this.editType == EditType.MOVE_LOC_2)
                || (this.editType == EditType.MOVE_HORIZONTAL)
                || (this.editType == EditType.MOVE_VERTICAL)) {
            // This relies on mousePoint having been set when the edit type was chosen in startEdit
            // and on each edit step.
            this.drawActiveEditingPoint(gc, this.mousePoint.x, this.mousePoint.y);
        }
    }

    /**
     * Start an edit on the calling object.
     * 
     * @param type
     *            Type of start action requested.
     * @param action
     *            Editing menu item that represents the editing action described
     *            by this instance.
     * @param event
     *            Mouse event that initiated the start action.
     * @param gc
     *            Graphics context on which this object should be painted.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @return Boolean flag indicating whether or not a valid edit action was
     *         started.
     */
    @Override
    public boolean startEdit(EditingAction type, ConfigAction action,
            MouseEvent event, Graphics gc, CoordConverter transformer) {
        // Only allow this if the first mouse button was released.
        if ((event.getType() != MouseEvent.Type.RELEASE)
                || (event.getButton() != 1)) {
            // Any other event, or another button, starts nothing and leaves editType as it was.
            return false;
        }

        // Get the current mouse location.
        Point thisPoint = new Point(event.getX(), event.getY());

        // If the old style of editing was in use (i.e., creating and editing
        // at the same time) do the super's processing.
        if (type == EditingAction.FINISH_CREATION) {
            // The superclass result is ignored, and this method still goes on to pick an edit type
            // below.
            super.startEdit(type, action, event, gc, transformer);
        }

        // Calculate the pixel locations from the lat-lon locations.
        this.mapToDisplayCoordinates(gc, transformer);

        // Determine which kind of edit the point selects.
        this.editType = EditType.NONE;
        // Creation always drags the second corner. For a resize, a hit means within 5 pixels on
        // both axes, since the test is strictly below 6. Corners are tested before edges, so a
        // click near a corner never becomes an edge move.
        if (type == EditingAction.FINISH_CREATION) {
            this.editType = EditType.MOVE_LOC_2;
        } else if (type == EditingAction.RESIZE) {
            // Am I moving an outline point?
            if ((Math.abs(thisPoint.x - this.pixelLoc.x) < 6)
                    && (Math.abs(thisPoint.y - this.pixelLoc.y) < 6)) {
                this.editType = EditType.MOVE_LOC_1;
            } else if ((Math.abs(thisPoint.x - this.pixelLoc.x) < 6)
                    && (Math.abs(thisPoint.y - this.pixelLoc2.y) < 6)) {
                // This corner, (pixelLoc.x, pixelLoc2.y), is not a stored point. Swapping the y
                // values makes it pixelLoc while keeping the same four corners; for example,
                // pixelLoc (10,10) and pixelLoc2 (50,40) become (10,40) and (50,10). The lat-lon
                // points are then refreshed to match.
                int temp = this.pixelLoc2.y;
                this.pixelLoc2.y = this.pixelLoc.y;
                this.pixelLoc.y = temp;
                this.mapToLatLongCoordinates(gc, transformer);
                this.editType = EditType.MOVE_LOC_1;
            } else if ((Math.abs(thisPoint.x - this.pixelLoc2.x) < 6)
                    && (Math.abs(thisPoint.y - this.pixelLoc.y) < 6)) {
                // The same y swap for the corner (pixelLoc2.x, pixelLoc.y), which then becomes
                // pixelLoc2.
                int temp = this.pixelLoc2.y;
                this.pixelLoc2.y = this.pixelLoc.y;
                this.pixelLoc.y = temp;
                this.mapToLatLongCoordinates(gc, transformer);
                this.editType = EditType.MOVE_LOC_2;
            } else if ((Math.abs(thisPoint.x - this.pixelLoc2.x) < 6)
                    && (Math.abs(thisPoint.y - this.pixelLoc2.y) < 6)) {
                this.editType = EditType.MOVE_LOC_2;
            }

            // If an outline point wasn't selected, maybe one of the
            // edges was.
            if (this.editType == EditType.NONE) {
                // An edge hit needs x strictly between the two corner x values, so the ends of an
                // edge are left to the corner tests above.
                if (((this.pixelLoc.x < thisPoint.x) && (thisPoint.x < this.pixelLoc2.x))
                        || ((this.pixelLoc2.x < thisPoint.x) && (thisPoint.x < this.pixelLoc.x))) {
                    // MOVE_VERTICAL drags the horizontal edge at pixelLoc.y up or down.
                    if (Math.abs(thisPoint.y - this.pixelLoc.y) < 6) {
                        this.editType = EditType.MOVE_VERTICAL;
                    } else if (Math.abs(thisPoint.y - this.pixelLoc2.y) < 6) {
                        // The clicked edge sits at pixelLoc2.y. Swapping the y values moves it
                        // onto pixelLoc, so the same MOVE_VERTICAL handling applies.
                        int temp = this.pixelLoc2.y;
                        this.pixelLoc2.y = this.pixelLoc.y;
                        this.pixelLoc.y = temp;
                        this.mapToLatLongCoordinates(gc, transformer);
                        this.editType = EditType.MOVE_VERTICAL;
                    }
                }
                // Vertical edges are tested only if no horizontal edge was hit.
                if ((this.editType == EditType.NONE)
                        && (((this.pixelLoc.y < thisPoint.y) && (thisPoint.y < this.pixelLoc2.y)) || ((this.pixelLoc2.y < thisPoint.y) && (thisPoint.y < this.pixelLoc.y)))) {
                    if (Math.abs(thisPoint.x - this.pixelLoc.x) < 6) {
                        this.editType = EditType.MOVE_HORIZONTAL;
                    } else if (Math.abs(thisPoint.x - this.pixelLoc2.x) < 6) {
                        // Swap x so the clicked vertical edge belongs to pixelLoc before the
                        // sideways drag.
                        int temp = this.pixelLoc2.x;
                        this.pixelLoc2.x = this.pixelLoc.x;
                        this.pixelLoc.x = temp;
                        this.mapToLatLongCoordinates(gc, transformer);
                        this.editType = EditType.MOVE_HORIZONTAL;
                    }
                }
            }
        }

        // At this point, if no outline point or edge was selected, defer
        // to the superclass.
        if ((this.editType != EditType.MOVE_LOC_1)
                && (this.editType != EditType.MOVE_LOC_2)
                && (this.editType != EditType.MOVE_VERTICAL)
                && (this.editType != EditType.MOVE_HORIZONTAL)) {
            // Anything other than a corner or edge hit, including a resize click that hit nothing,
            // goes to the superclass, and its result is returned.
            return super.startEdit(type, action, event, gc, transformer);
        }

        // Move an outline point.
        if (this.editType == EditType.MOVE_LOC_1) {
            // The click itself is applied at once. Point moves replace the corner with thisPoint,
            // while edge moves change only one coordinate of pixelLoc.
            this.pixelLoc = thisPoint;
        } else if (this.editType == EditType.MOVE_LOC_2) {
            this.pixelLoc2 = thisPoint;
        } else if (this.editType == EditType.MOVE_VERTICAL) {
            this.pixelLoc.y = thisPoint.y;
        } else {
            this.pixelLoc.x = thisPoint.x;
        }
        // Shapes are rebuilt from the new pixel corners before the lat-lon points are updated from
        // them.
        this.createShapes(gc, transformer);
        // After a point move, mousePoint and the moved corner are the same Point object.
        this.mousePoint = thisPoint;
        this.mapToLatLongCoordinates(gc, transformer);

        // Return a successful click.
        return true;
    }

    /**
     * Method that is called after an edit has been started to accept calling
     * points for this object.
     * 
     * @param event
     *            Mouse event to be used during the edit operation.
     * @param gc
     *            Graphics context on which this object should be painted.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @return Boolean flag indicating whether or not the edit operation is
     *         still in progress.
     */
    @Override
    public boolean edit(MouseEvent event, Graphics gc, CoordConverter transformer) {
        // Make sure an edit was started.
        if ((this.editType != EditType.MOVE_LOC_1)
                && (this.editType != EditType.MOVE_LOC_2)
                && (this.editType != EditType.MOVE_VERTICAL)
                && (this.editType != EditType.MOVE_HORIZONTAL)) {
            // No corner or edge drag is active, so the superclass handles the event.
            return super.edit(event, gc, transformer);
        }

        // Check for mouse moves and releases.
        if ((event.getType() != MouseEvent.Type.MOVE)
                && ((event.getType() != MouseEvent.Type.RELEASE) || (event
                        .getButton() != 1))) {
            // Only mouse moves and button-1 releases change the rectangle. Other events are
            // ignored while the edit stays active.
            return true;
        }

        // Get the current mouse location.
        Point thisPoint = new Point(event.getX(), event.getY());

        // Move the dynamically selected point.
        if (this.editType == EditType.MOVE_LOC_1) {
            this.pixelLoc = thisPoint;
        } else if (this.editType == EditType.MOVE_LOC_2) {
            this.pixelLoc2 = thisPoint;
        } else if (this.editType == EditType.MOVE_VERTICAL) {
            this.pixelLoc.y = thisPoint.y;
        } else {
            this.pixelLoc.x = thisPoint.x;
        }
        this.createShapes(gc, transformer);
        this.mousePoint = thisPoint;
        this.mapToLatLongCoordinates(gc, transformer);

        // Return a boolean value indicating if the edit operation is still
        // in progress.
        if (event.getType() == MouseEvent.Type.RELEASE) {
            // A release ends the edit: finishEdit clears the edit type and the cached pixel
            // corners, and false reports that editing is over.
            this.finishEdit(event, gc, transformer);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Finish an edit started on the calling object.
     * 
     * @param event
     *            Mouse event that marks the finish of the editing operation.
     * @param gc
     *            Graphics context on which this object should be painted.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     */
    @Override
    public void finishEdit(MouseEvent event, Graphics gc, CoordConverter transformer) {
        // Make sure an edit was started.
        if ((this.editType != EditType.MOVE_LOC_1)
                && (this.editType != EditType.MOVE_LOC_2)
                && (this.editType != EditType.MOVE_VERTICAL)
                && (this.editType != EditType.MOVE_HORIZONTAL)) {
            // This is not a Rect edit, so the superclass finishes it and nothing here is reset.
            super.finishEdit(event, gc, transformer);
            return;
        }

        // Reset the editing type.
        this.editType = EditType.NONE;
        // The lat-lon points were already updated during the drag. The pixel corners are dropped
        // and recomputed from them on the next mapping.
        this.flushDisplayCoordinates();
    }

    /**
     * @return Integer representing the type of cursor that should be displayed
     *         when the mouse is hovering in the glyph's selection area, but not
     *         yet dragging.
     */
    @Override
    public int getCursorForCurrentEdit() {
        if ((this.editType == EditType.MOVE_LOC_1)
                || (this.editType == EditType.MOVE_LOC_2)) {
            return Cursor.CROSSHAIR_CURSOR;
        } else if (this.editType == EditType.MOVE_HORIZONTAL) {
            // An edge dragged sideways gets a horizontal resize cursor, and one dragged up or down
            // gets a vertical one.
            return Cursor.W_RESIZE_CURSOR;
        } else if (this.editType == EditType.MOVE_VERTICAL) {
            return Cursor.N_RESIZE_CURSOR;
        } else {
            return super.getCursorForCurrentEdit();
        }
    }

    /** Remove calculated coordinates. */
    @Override
    public void flushDisplayCoordinates() {
        super.flushDisplayCoordinates();
        // Clearing pixelLoc2 as well makes mapBorderToDisplayCoordinates recompute it from
        // location2.
        this.pixelLoc2 = null;
    }

    // protected methods
    /**
     * Check to see whether or not this object can display a particular set of
     * edit visual cues.
     * 
     * @param editCues
     *            EditVisualCues to check for.
     * @return Flag indictating if this object can/will display the specified
     *         type of visual cues.
     */
    @Override
    protected boolean displaysVisualCues(EditVisualCues editCues) {
        // Only node-edit cues are shown by this glyph, matching the NODE_EDIT branch in paint.
        if (editCues == EditVisualCues.NODE_EDIT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Make sure that the most up-to-date display coordinates exist for the
     * calling border object.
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
        // An existing pixelLoc2 is kept, so it is refreshed only after a flush. With no location2,
        // pixelLoc2 stays null and no shape is built.
        if ((this.pixelLoc2 == null) && (this.location2 != null)) {
            this.pixelLoc2 = transformer.convert(this.location2);
        }
    }

    /**
     * Make sure that the most up-to-date lat-lon coordinates exist for the
     * calling border object.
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
        // With no pixel corner there is nothing to convert, and location2 keeps its last value.
        if (pixelLoc2 != null) {
            this.location2 = transformer.convert(this.pixelLoc2);
        }
    }

    /**
     * Check to make sure that translating the border as indicated by the
     * displacement arguments is proper.
     * 
     * @param xDelta
     *            Amount by which the border is to be changed in the X-direction
     *            in display coordinates.
     * @param yDelta
     *            Amount by which the border is to be changed in the Y-direction
     *            in display coordinates.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @return Flag indicating if the operation can be completed
     */
    @Override
    protected boolean canTranslateBorderDisplayCoordinates(int xDelta,
            int yDelta, CoordConverter transformer) {
        // The moved second corner must still convert to lat-lon, and a null result refuses the
        // move. With no pixelLoc2 there is nothing to check.
        if (this.pixelLoc2 != null) {
            Point thisPoint = new Point(this.pixelLoc2.x + xDelta,
                    this.pixelLoc2.y + yDelta);
            if (transformer.convert(thisPoint) != null) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Apply a translation to the calling border object defined by the specified
     * translation argument to the display coordinates.
     * 
     * @param xDelta
     *            Amount by which the border is to be changed in the X-direction
     *            in display coordinates.
     * @param yDelta
     *            Amount by which the border is to be changed in the Y-direction
     *            in display coordinates.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @return Flag indicating if the operation was successful.
     */
    @Override
    protected boolean translateBorderDisplayCoordinates(int xDelta, int yDelta,
            CoordConverter transformer) {
        if (this.pixelLoc2 != null) {
            Point thisPoint = new Point(pixelLoc2.x + xDelta, pixelLoc2.y
                    + yDelta);
            // pixelLoc2 is moved in place only after the check passes. On failure it is left
            // unchanged and false is returned.
            if (transformer.convert(thisPoint) != null) {
                this.pixelLoc2.translate(xDelta, yDelta);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Create the basic (white-filled and un-stroked) shape for the glyph
     * represented by the current arguments.
     * 
     * @param gc
     *            Graphics context on which this object should be painted.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @return Shape representing the basic version of this glyph at the
     *         specified location and size on the screen.
     */
    @Override
    protected Shape createBasicShape(Graphics gc, CoordConverter transformer) {
        // There is no shape until the second corner is known.
        if (this.pixelLoc2 == null) {
            return null;
        }
        // The corners may lie in any order, so the top-left is the minimum on each axis and the
        // size is the absolute difference. For example, (50,40) and (10,10) give x 10, y 10, width
        // 40, height 30.
        return new Rectangle(Math.min(pixelLoc.x, pixelLoc2.x), Math.min(
                pixelLoc.y, pixelLoc2.y), Math.abs(pixelLoc.x - pixelLoc2.x),
                Math.abs(pixelLoc.y - pixelLoc2.y));
    }

    /**
     * Create a bounding shape for the glyph represented by the current
     * arguments.
     * 
     * @param gc
     *            Graphics context on which this object should be painted.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @return Shape representing the bounding area of this glyph at the
     *         specified location and size on the screen.
     */
    @Override
    protected Shape createBoundaryShape(Graphics gc, CoordConverter transformer) {
        if (this.pixelLoc2 == null) {
            return null;
        }
        // Adding 1 counts both edge pixels. grow then pads every side by 3 plus half the line
        // thickness in whole pixels. With thickness 4, a 41 by 31 box at (10,10) becomes 51 by 41
        // at (5,5).
        Rectangle rect = new Rectangle(Math.min(pixelLoc.x, pixelLoc2.x),
                Math.min(pixelLoc.y, pixelLoc2.y), Math.abs(pixelLoc.x
                        - pixelLoc2.x) + 1, Math.abs(pixelLoc.y - pixelLoc2.y)
                        + 1);
        rect.grow(3 + this.thickness / 2, 3 + this.thickness / 2);
        return rect;
    }
}
