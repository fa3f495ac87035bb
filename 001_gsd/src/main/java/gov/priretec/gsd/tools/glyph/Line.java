package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;
import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of a straight line between two points. It is created by
 * clicking at its first point and dragging to its second; either end may be
 * moved afterwards.
 */
public class Line extends MultiPointGlyph implements Linear {

    // Protected Static Constants

    /**
     * Set of editing actions that are allowable for instances of this class.
     */
    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS;

    // Static Initializer

    static {
        // The parent set is copied, so adding this class's edits leaves GlyphImpl.ALLOWABLE_EDITS
        // unchanged.
        ALLOWABLE_EDITS = EnumSet.copyOf(GlyphImpl.ALLOWABLE_EDITS);
        ALLOWABLE_EDITS.addAll(EnumSet.of(EditingAction.MOVE_NODE,
                EditingAction.LINE_STYLE, EditingAction.LINE_THICKNESS));
    }

    // Protected Variables

    /**
     * First point of the line in latitude and longitude.
     */
    protected Coordinate location1 = null;

    /**
     * Second point of the line in latitude and longitude.
     */
    protected Coordinate location2 = null;

    /**
     * First point of the line in display coordinates.
     */
    protected transient Point pixelLoc1 = null;

    /**
     * Second point of the line in display coordinates.
     */
    protected transient Point pixelLoc2 = null;

    /**
     * Line style.
     */
    protected LineStyle style = LineStyle.SOLID;

    /**
     * Thickness of the line.
     */
    protected int thickness = 0;

    // Public Constructors

    /**
     * Create a line.
     * 
     * @param parameters
     *            Glyph parameters.
     * @param attributes
     *            Possible parameter attributes, with the keys being the
     *            parameter names and each value holding the appropriate
     *            attributes.
     */
    public Line(HashMap<String, Object> parameters,
            HashMap<String, ConfigAction> attributes) {
        super(parameters, attributes);
        // The style falls back to SOLID when no style choice is configured or its value names no
        // known style.
        ChoiceAction choice = getChoiceAction(LINE_STYLE, attributes);
        LineStyle lineStyle = (choice == null ? null : LineStyle
                .typeFor(choice.getValue()));
        this.style = (lineStyle == null ? LineStyle.SOLID : lineStyle);
        this.thickness = ShapeSymbol.getLineThickness(LINE_THICKNESS,
                attributes);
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
        // The base class compares its own state first, and the instanceof test keeps a different
        // glyph type with equal base state from matching.
        if ((super.equals(obj) == false) || (obj instanceof Line == false)) {
            return false;
        }
        Line line = (Line) obj;
        return (((location1 == null) ? line.location1 == null : location1
                .equals(line.location1))
                && ((location2 == null) ? line.location2 == null : location2
                        .equals(line.location2))
                && (style == line.style) && (thickness == line.thickness));
    }

    /**
     * @return An integer hash code for the calling object.
     */
    @Override
    public int hashCode() {
        // The same fields as equals() go in, so equal lines hash alike. Summing in a long keeps
        // the addition from overflowing before the modulo: two terms of Integer.MAX_VALUE sum to
        // 4294967294, and % Integer.MAX_VALUE brings that back to 0.
        return (int) (((long) super.hashCode()
                + (location1 == null ? 0L : location1.hashCode())
                + (location2 == null ? 0L : location2.hashCode())
                + style.hashCode() + thickness) % Integer.MAX_VALUE);
    }

    /**
     * Get a deep copy of the calling object.
     * 
     * @return The copy.
     */
    @Override
    public Object clone() {
        // Points and coordinates are copied because translateDisplayCoordinates() moves pixelLoc1
        // and pixelLoc2 in place. Shared objects would move the original along with the copy.
        Line glyph = (Line) super.clone();
        if (glyph != null) {
            glyph.location1 = (location1 == null ? null
                    : (Coordinate) location1.clone());
            glyph.location2 = (location2 == null ? null
                    : (Coordinate) location2.clone());
            glyph.pixelLoc1 = (pixelLoc1 == null ? null : new Point(pixelLoc1));
            glyph.pixelLoc2 = (pixelLoc2 == null ? null : new Point(pixelLoc2));
        }
        return glyph;
    }

    /**
     * Paint the calling object.
     * 
     * @param g
     *            Graphics context on which this object should be painted.
     * @param converter
     *            Object that can be used to convert between lat/lon and
     *            graphic display coordinates.
     * @param props
     *            Properties for the paint operation.
     * @param editVisualCues
     *            Visual cues to indicate something about the edit state.
     * @param hideColor
     *            Color that the glyph should be painted in if it is being
     *            shown as selected, or null.
     */
    @Override
    public void paint(Graphics g, CoordConverter converter,
            DisplayProperties props, EditVisualCues editVisualCues,
            Color hideColor) {
        // The points stay null until both ends are placed, or while the converter cannot map them.
        // Nothing is drawn then.
        mapToDisplayCoordinates(g, converter);
        if ((pixelLoc1 == null) || (pixelLoc2 == null)) {
            return;
        }
        Line2D line = new Line2D.Double(pixelLoc1, pixelLoc2);
        // The stroked outline is what gets drawn. The wider bounding shape is passed along as the
        // line's hit area.
        paintLine(g, line, createStroke(style, thickness).createStrokedShape(
                line), createBoundingShape(line), style, thickness,
                props.transform(color), hideColor);
        // The superclass paints after the line, so whatever it draws lies over it.
        super.paint(g, converter, props, editVisualCues, hideColor);
        // The handle for the end being dragged is drawn only when the glyph is not painted in the
        // hide color.
        if ((hideColor == null)
                && ((editType == EditType.MOVE_LOC_1) || (editType == EditType.MOVE_LOC_2))) {
            Point point = (editType == EditType.MOVE_LOC_1 ? pixelLoc1
                    : pixelLoc2);
            drawActiveEditingPoint(g, point.getX(), point.getY());
        }
    }

    /**
     * Add the calling object to a DGM as a linked vector.
     * 
     * @param dgm
     *            DGM to be added to.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @param cartesian
     *            Whether the DGM is written in display coordinates.
     */
    @Override
    public void toDGM(DGMArray dgm, Graphics g, CoordConverter converter,
            boolean cartesian) {
        // Adornments are written only when the line itself was written, so none are left without
        // their line.
        if (addLineToDGM(dgm, converter, cartesian, false)) {
            super.toDGM(dgm, g, converter, cartesian);
        }
    }

    /**
     * Add the calling object to an extended DGM as a linked vector in its
     * color.
     * 
     * @param dgm
     *            DGM to be added to.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @param cartesian
     *            Whether the DGM is written in display coordinates.
     */
    @Override
    public void toExtendedDGM(DGMArray dgm, Graphics g,
            CoordConverter converter, boolean cartesian) {
        if (addLineToDGM(dgm, converter, cartesian, true)) {
            super.toExtendedDGM(dgm, g, converter, cartesian);
        }
    }

    /**
     * Add the calling object to a KMZ document as a line string placemark,
     * followed by its adornments.
     * 
     * @param doc
     *            Document object to be used for object creation.
     * @param parents
     *            Elements to which the placemarks are added.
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
        // A line missing either end adds no placemark and no adornments.
        if ((location1 == null) || (location2 == null)) {
            return;
        }
        // The KML width is one more than the thickness, so a thickness of 0 gives width 1.
        parents.add(createKMLLinePlacemark(doc, getLocations(), color,
                thickness + 1, null));
        super.toKMZ(doc, parents, deposit, referenced, g, converter);
    }

    /**
     * Determine whether the point is on the line or its adornments.
     * 
     * @param point
     *            Point in display coordinates.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return True if the point is within a few pixels of the line.
     */
    @Override
    public boolean contains(Point point, Graphics g, CoordConverter converter) {
        mapToDisplayCoordinates(g, converter);
        if ((pixelLoc1 == null) || (pixelLoc2 == null)) {
            return false;
        }
        // The hit area is the line widened by the stroke of createBoundingShape(). Only when that
        // misses are the adornments tried.
        if (createBoundingShape(new Line2D.Double(pixelLoc1, pixelLoc2))
                .contains(point)) {
            return true;
        }
        Rectangle rect = getAdornmentBoundingRectangle(g, converter);
        return ((rect != null) && rect.contains(point));
    }

    /**
     * Determine whether the line passes through the rectangle.
     * 
     * @param rectangle
     *            Rectangle in display coordinates.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return True if the line intersects the rectangle.
     */
    @Override
    public boolean intersects(Rectangle rectangle, Graphics g,
            CoordConverter converter) {
        mapToDisplayCoordinates(g, converter);
        return ((pixelLoc1 != null) && (pixelLoc2 != null) && createBoundingShape(
                new Line2D.Double(pixelLoc1, pixelLoc2)).intersects(rectangle));
    }

    /**
     * Start an edit of the calling object. Creation places the first point
     * at the click and then drags the second; moving a node drags the end
     * point nearest to the click.
     * 
     * @param editingAction
     *            Editing action chosen.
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
        // Only creation and node moves are handled here. Every other action goes to the
        // superclass.
        if ((editingAction != EditingAction.FINISH_CREATION)
                && (editingAction != EditingAction.MOVE_NODE)) {
            return super.startEdit(editingAction, selection, e, g, converter);
        }
        // Only a release of the first button starts either edit. Any other event leaves the line
        // untouched.
        if ((e.getType() != MouseEvent.Type.RELEASE) || (e.getButton() != 1)) {
            return false;
        }
        Point point = new Point(e.getX(), e.getY());
        if (editingAction == EditingAction.FINISH_CREATION) {
            // When creating, both ends start at the click. The second end gets its own object so
            // the two ends never share one Coordinate.
            location1 = converter.convert(point);
            // A click the converter cannot map starts no line.
            if (location1 == null) {
                return false;
            }
            location2 = (Coordinate) location1.clone();
            editType = EditType.MOVE_LOC_2;
        } else {
            mapToDisplayCoordinates(g, converter);
            // An end within 6 pixels of the click is grabbed. When both ends are that close, the
            // first end wins.
            if (point.distance(pixelLoc1) < 6.0) {
                editType = EditType.MOVE_LOC_1;
            } else if (point.distance(pixelLoc2) < 6.0) {
                editType = EditType.MOVE_LOC_2;
            } else {
                return false;
            }
        }
        // For creation this sets the second end to the click again, giving a zero-length line
        // until the mouse moves.
        moveEndPoint(point, converter);
        return true;
    }

    /**
     * Continue the edit in progress: the end point being moved follows the
     * mouse until the first button is released.
     * 
     * @param e
     *            Mouse event.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return True if the edit goes on.
     */
    @Override
    public boolean edit(MouseEvent e, Graphics g, CoordConverter converter) {
        if ((editType != EditType.MOVE_LOC_1)
                && (editType != EditType.MOVE_LOC_2)) {
            return super.edit(e, g, converter);
        }
        // Only a first-button release ends the edit. Presses and other buttons are ignored while
        // the edit goes on.
        boolean release = ((e.getType() == MouseEvent.Type.RELEASE) && (e
                .getButton() == 1));
        if ((e.getType() != MouseEvent.Type.MOVE) && (release == false)) {
            return true;
        }
        // The release point is applied before finishing, so the end lands where the button was
        // released.
        moveEndPoint(new Point(e.getX(), e.getY()), converter);
        if (release) {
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
    @Override
    public void finishEdit(MouseEvent e, Graphics g, CoordConverter converter) {
        if ((editType == EditType.MOVE_LOC_1)
                || (editType == EditType.MOVE_LOC_2)) {
            // Flushing after the edit makes the next paint map both ends from their new
            // coordinates.
            editType = EditType.NONE;
            flushDisplayCoordinates();
        } else {
            super.finishEdit(e, g, converter);
        }
    }

    /**
     * @return Cursor for the edit in progress: a crosshair while an end point
     *         is moved.
     */
    @Override
    public int getCursorForCurrentEdit() {
        if ((editType == EditType.MOVE_LOC_1)
                || (editType == EditType.MOVE_LOC_2)) {
            return Cursor.CROSSHAIR_CURSOR;
        }
        return super.getCursorForCurrentEdit();
    }

    /**
     * Drop the display coordinates of the points, so that they are mapped
     * anew.
     */
    @Override
    public void flushDisplayCoordinates() {
        // The superclass flushes first, then both points are dropped so mapToDisplayCoordinates()
        // maps them again.
        super.flushDisplayCoordinates();
        pixelLoc1 = null;
        pixelLoc2 = null;
    }

    public LineStyle getLineStyle() {
        return style;
    }

    public void setLineStyle(LineStyle lineStyle) {
        // Flushing makes the next paint remap the line rather than reuse earlier display state.
        this.style = lineStyle;
        flushDisplayCoordinates();
    }

    public int getThickness() {
        return thickness;
    }

    public void setThickness(int thickness) {
        // Flushing makes the next paint remap the line rather than reuse earlier display state.
        this.thickness = thickness;
        flushDisplayCoordinates();
    }

    // Protected Methods

    /**
     * Get the bounding rectangle of the line and its adornments.
     * 
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return Bounding rectangle in display coordinates.
     */
    @Override
    protected Rectangle getBasicBoundingRect(Graphics g,
            CoordConverter converter) {
        mapToDisplayCoordinates(g, converter);
        if ((pixelLoc1 == null) || (pixelLoc2 == null)) {
            // An empty rectangle stands in while either end is unplaced.
            return new Rectangle();
        }
        Rectangle rect = createBoundingShape(
                new Line2D.Double(pixelLoc1, pixelLoc2)).getBounds();
        Rectangle adornmentRect = getAdornmentBoundingRectangle(g, converter);
        if (adornmentRect != null) {
            rect.add(adornmentRect);
        }
        // The bounds are grown by one pixel on every side.
        rect.grow(1, 1);
        return rect;
    }

    /**
     * Map the two points to display coordinates, unless already mapped.
     * 
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     */
    @Override
    protected void mapToDisplayCoordinates(Graphics g, CoordConverter converter) {
        // Only a null point is mapped, so any change to location1 or location2 must be followed by
        // a flush. If the converter returns null, the point stays null and is tried again on the
        // next call.
        if ((pixelLoc1 == null) && (location1 != null)) {
            pixelLoc1 = converter.convert(location1);
        }
        if ((pixelLoc2 == null) && (location2 != null)) {
            pixelLoc2 = converter.convert(location2);
        }
    }

    @Override
    protected Set<EditingAction> getValidEditingActions() {
        return ALLOWABLE_EDITS;
    }

    @Override
    protected ConfigAction getConfiguredEditingAction(
            EditingAction actionType, ConfigAction action, Point point,
            Graphics g, CoordConverter converter, boolean multipleGlyphs) {
        if (actionType == EditingAction.MOVE_NODE) {
            // Node moves are offered only when this glyph is the sole selection.
            return (multipleGlyphs ? null : action);
        }
        return super.getConfiguredEditingAction(actionType, action, point, g,
                converter, multipleGlyphs);
    }

    /**
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return The points of the line that are placed, in display
     *         coordinates.
     */
    @Override
    protected ArrayList<Point> getPathVertices(Graphics g,
            CoordConverter converter) {
        mapToDisplayCoordinates(g, converter);
        ArrayList<Point> vertices = new ArrayList<Point>();
        // Unplaced ends are left out, so the list holds zero, one or two points.
        if (pixelLoc1 != null) {
            vertices.add(pixelLoc1);
        }
        if (pixelLoc2 != null) {
            vertices.add(pixelLoc2);
        }
        return vertices;
    }

    /**
     * Translate the points of the line during a move so that the last point
     * of the mouse follows to the given point.
     * 
     * @param point
     *            New point of the mouse.
     * @param converter
     *            Coordinate converter.
     * @return True if the translation took place, false if a moved point
     *         would have no latitude and longitude.
     */
    @Override
    protected boolean translateDisplayCoordinates(Point point,
            CoordConverter converter) {
        // The graphics context is not needed to map the points, so null is passed. The deltas come
        // from the previous mouse point: from (100,100) to (110,95) gives (10,-5).
        mapToDisplayCoordinates(null, converter);
        int xDelta = point.x - lastPoint.x;
        int yDelta = point.y - lastPoint.y;
        Coordinate moved1 = converter.convert(new Point(pixelLoc1.x + xDelta,
                pixelLoc1.y + yDelta));
        Coordinate moved2 = converter.convert(new Point(pixelLoc2.x + xDelta,
                pixelLoc2.y + yDelta));
        // Both moved ends are converted before either is stored. If one cannot be mapped, the line
        // stays exactly as it was.
        if ((moved1 == null) || (moved2 == null)) {
            return false;
        }
        location1 = moved1;
        location2 = moved2;
        pixelLoc1.translate(xDelta, yDelta);
        pixelLoc2.translate(xDelta, yDelta);
        translateAdornments(xDelta, yDelta);
        // Dropping the cached image makes the next paint draw the moved line.
        cachedImageAndOffset = null;
        // The mouse point is kept so the next call translates only by the change since this one.
        lastPoint = point;
        return true;
    }

    /**
     * Create the hit area around the line, a few pixels wider than it.
     * 
     * @param line
     *            Line in display coordinates.
     * @return Bounding shape.
     */
    protected Shape createBoundingShape(Line2D line) {
        // The stroke is 6 pixels wider than the line, so a thickness of 0 gives a 6-pixel band, 3
        // pixels on each side. The round caps reach 3 pixels past each end.
        return new BasicStroke(thickness + 6, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND).createStrokedShape(line);
    }

    /**
     * Add the line to a DGM, in its color if the DGM is extended.
     * 
     * @param dgm
     *            DGM to be added to.
     * @param converter
     *            Coordinate converter.
     * @param cartesian
     *            Whether the DGM is written in display coordinates.
     * @param extended
     *            Whether the DGM is extended.
     * @return True if the line was added, false if it has no points yet.
     */
    protected boolean addLineToDGM(DGMArray dgm, CoordConverter converter,
            boolean cartesian, boolean extended) {
        if ((location1 == null) || (location2 == null)) {
            return false;
        }
        if (extended) {
            // Only the extended DGM carries the line's color.
            dgm.setColorEx(color);
        }
        addPointsToDGM(dgm, getLocations(), converter, cartesian, style, false);
        return true;
    }

    /**
     * @return A new list of the two points in latitude and longitude.
     */
    protected ArrayList<Coordinate> getLocations() {
        // A new list is built on each call, so callers may change it freely.
        ArrayList<Coordinate> locations = new ArrayList<Coordinate>();
        locations.add(location1);
        locations.add(location2);
        return locations;
    }

    /**
     * Move the end point being edited to the given point, unless it has no
     * latitude and longitude.
     * 
     * @param point
     *            New point in display coordinates.
     * @param converter
     *            Coordinate converter.
     */
    protected void moveEndPoint(Point point, CoordConverter converter) {
        Coordinate location = converter.convert(point);
        // A point the converter cannot map leaves the end where it was.
        if (location == null) {
            return;
        }
        // Any edit type other than MOVE_LOC_1 moves the second end.
        if (editType == EditType.MOVE_LOC_1) {
            location1 = location;
        } else {
            location2 = location;
        }
        flushDisplayCoordinates();
    }
}
