package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;
import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The abstract base class containing behavior for all paths of several nodes,
 * open or closed. A closed path is a polygon, which may have a border and a
 * fill like a shape symbol.
 */
public abstract class Path extends MultiPointGlyph implements Linear, Fillable {

    // Protected Static Constants

    /**
     * Set of editing actions that are allowable for open paths.
     */
    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS_OPEN;

    /**
     * Set of editing actions that are allowable for closed paths.
     */
    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS_CLOSED;

    // Static Initializer

    static {
        ALLOWABLE_EDITS_OPEN = EnumSet.copyOf(GlyphImpl.ALLOWABLE_EDITS);
        ALLOWABLE_EDITS_OPEN.addAll(EnumSet.of(EditingAction.LINE_STYLE,
                EditingAction.LINE_THICKNESS));
        ALLOWABLE_EDITS_CLOSED = EnumSet.copyOf(GlyphImpl.ALLOWABLE_EDITS);
        ALLOWABLE_EDITS_CLOSED.addAll(EnumSet.of(EditingAction.SHAPE_MENU,
                EditingAction.BORDER_STYLE, EditingAction.LINE_THICKNESS,
                EditingAction.FILL_STYLE, EditingAction.FILL_OPACITY));
    }

    // Protected Variables

    /**
     * Nodes of the path in latitude and longitude.
     */
    protected ArrayList<Coordinate> points = new ArrayList<Coordinate>();

    /**
     * Nodes of the path in display coordinates; for a closed path, followed
     * by a copy of the first node.
     */
    protected transient ArrayList<Point> pixelPoints = null;

    /**
     * Whether the path is closed (a polygon).
     */
    protected boolean closed = false;

    /**
     * Line style of the path or border.
     */
    protected LineStyle style = LineStyle.SOLID;

    /**
     * Thickness of the line.
     */
    protected int thickness = 0;

    /**
     * Whether the border of a closed path is visible.
     */
    protected boolean border = true;

    /**
     * Interior fill color of a closed path, with the fill opacity as alpha.
     */
    protected Color fillColor = null;

    /**
     * Interior fill pattern of a closed path.
     */
    protected FillType fillPattern = FillType.SOLID;

    /**
     * Path through the display points, used for inside tests and filling.
     */
    protected transient Shape pathShape = null;

    /**
     * Drawing shape, with the thickness and line style taken into account.
     */
    protected transient Shape drawingShape = null;

    /**
     * Boundary shape used for selection purposes.
     */
    protected transient Shape boundingShape = null;

    /**
     * Visual cues to be used during editing.
     */
    protected transient ArrayList<VisualCue> visualCues = null;

    // Public Constructors

    /**
     * Create a path.
     * 
     * @param parameters
     *            Glyph parameters; "closedShape" (a Boolean) makes it a
     *            polygon, "points" (a list of Coordinate) gives its nodes if
     *            known at creation.
     * @param attributes
     *            Possible parameter attributes, with the keys being the
     *            parameter names and each value holding the appropriate
     *            attributes.
     */
    @SuppressWarnings("unchecked")
    public Path(HashMap<String, Object> parameters,
            HashMap<String, ConfigAction> attributes) {
        super(parameters, attributes);
        Object closedShape = (parameters == null ? null : parameters
                .get(CLOSED_SHAPE));
        this.closed = (closedShape instanceof Boolean)
                && ((Boolean) closedShape).booleanValue();
        Object nodes = (parameters == null ? null : parameters.get(POINTS));
        if (nodes instanceof ArrayList) {
            this.points = new ArrayList<Coordinate>(
                    (ArrayList<Coordinate>) nodes);
        }
        this.thickness = ShapeSymbol.getLineThickness(LINE_THICKNESS,
                attributes);
        if (closed) {
            BorderStyle borderStyle = ShapeSymbol.getBorderStyle(BORDER_STYLE,
                    attributes);
            this.style = (borderStyle == BorderStyle.DASHED ? LineStyle.DASHED
                    : LineStyle.SOLID);
            this.border = (borderStyle != BorderStyle.INVISIBLE);
            this.fillPattern = ShapeSymbol.getFillStyle(FILL_STYLE, attributes);
            FillOpacity opacity = ShapeSymbol.getFillOpacity(FILL_OPACITY,
                    attributes);
            this.fillColor = (color == null ? null : new Color(color.getRed(),
                    color.getGreen(), color.getBlue(), opacity.getAlpha()));
        } else {
            ChoiceAction choice = getChoiceAction(LINE_STYLE, attributes);
            LineStyle lineStyle = (choice == null ? null : LineStyle
                    .typeFor(choice.getValue()));
            this.style = (lineStyle == null ? LineStyle.SOLID : lineStyle);
        }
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
        if ((super.equals(obj) == false) || (obj instanceof Path == false)) {
            return false;
        }
        Path path = (Path) obj;
        return (points.equals(path.points) && (closed == path.closed)
                && (style == path.style) && (thickness == path.thickness)
                && (border == path.border)
                && ((fillColor == null) ? path.fillColor == null : fillColor
                        .equals(path.fillColor)) && (fillPattern == path.fillPattern));
    }

    /**
     * @return An integer hash code for the calling object.
     */
    @Override
    public int hashCode() {
        return (int) (((long) super.hashCode() + points.hashCode()
                + (closed ? 1L : 0L) + style.hashCode() + thickness
                + (border ? 1L : 0L)
                + (fillColor == null ? 0L : fillColor.hashCode()) + fillPattern
                .hashCode()) % Integer.MAX_VALUE);
    }

    /**
     * Get a deep copy of the calling object.
     * 
     * @return The copy.
     */
    @Override
    public Object clone() {
        Path glyph = (Path) super.clone();
        if (glyph != null) {
            glyph.points = new ArrayList<Coordinate>(points.size());
            for (Coordinate point : points) {
                glyph.points.add((Coordinate) point.clone());
            }
            glyph.pixelPoints = null;
            glyph.pathShape = null;
            glyph.drawingShape = null;
            glyph.boundingShape = null;
            glyph.visualCues = null;
        }
        return glyph;
    }

    /**
     * Paint the calling object: the fill of a closed path, then its line
     * (interrupted under the adornments in painting mode 1), then its
     * adornments.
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
        mapToDisplayCoordinates(g, converter);
        Graphics2D g2 = (Graphics2D) g;
        boolean filled = (closed && (fillColor != null) && (fillColor
                .getAlpha() > 0));
        if ((hideColor == null) && filled) {
            if (fillPattern == FillType.SOLID) {
                g2.setColor(props.transform(fillColor));
            } else {
                g2.setPaint(createPatternPaint(props.transform(fillColor)));
            }
            g2.fill(pathShape);
        }
        if ((closed == false) || border || (hideColor != null)) {
            Shape oldClip = g2.getClip();
            if ((hideColor == null) && (getPaintingMode() == 1)) {
                Area clipArea = new Area(boundingShape.getBounds());
                for (Adornment adornment : adornments) {
                    Shape shape = (adornment instanceof RenderedAdornment ? ((RenderedAdornment) adornment)
                            .getBoundingShape(g, converter) : null);
                    if (shape != null) {
                        clipArea.subtract(new Area(shape));
                    }
                }
                g2.clip(clipArea);
            }
            Shape drawnShape = drawingShape;
            if ((hideColor != null) && filled) {
                Area area = new Area(drawingShape);
                area.add(new Area(pathShape));
                drawnShape = area;
            }
            paintLine(g, pathShape, drawnShape, boundingShape, style,
                    thickness, props.transform(color), hideColor);
            g2.setClip(oldClip);
        }
        super.paint(g, converter, props, editVisualCues, hideColor);
    }

    /**
     * Add the calling object to a DGM as linked vectors, followed by its
     * adornments.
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
        if (points.size() < 2) {
            return;
        }
        if ((closed == false) || border) {
            addPointsToDGM(dgm, getNodes(closed), converter, cartesian, style,
                    false);
        }
        super.toDGM(dgm, g, converter, cartesian);
    }

    /**
     * Add the calling object to an extended DGM, as a polygon with its
     * border and fill colors if closed, followed by its adornments.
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
        if (points.size() < 2) {
            return;
        }
        Color none = new Color(0, 0, 0, 0);
        dgm.setColorEx(((closed == false) || border) ? color : none);
        if (closed) {
            dgm.setFillColorEx(fillColor == null ? none : fillColor);
        }
        addPointsToDGM(dgm, getNodes(false), converter, cartesian, style,
                closed);
        super.toExtendedDGM(dgm, g, converter, cartesian);
    }

    /**
     * Add the calling object to a KMZ document as a line string placemark,
     * or a polygon placemark if closed, followed by its adornments.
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
        if (points.size() < 2) {
            return;
        }
        parents.add(createKMLLinePlacemark(doc, getNodes(closed),
                ((closed == false) || border) ? color : null, thickness + 1,
                closed ? (fillColor == null ? new Color(0, 0, 0, 0)
                        : fillColor) : null));
        super.toKMZ(doc, parents, deposit, referenced, g, converter);
    }

    /**
     * Determine whether the point is on the path, inside it if closed, or on
     * its adornments.
     * 
     * @param point
     *            Point in display coordinates.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return True if the point hits the calling object.
     */
    @Override
    public boolean contains(Point point, Graphics g, CoordConverter converter) {
        mapToDisplayCoordinates(g, converter);
        if (boundingShape.contains(point)) {
            return true;
        }
        Rectangle rect = getAdornmentBoundingRectangle(g, converter);
        return ((rect != null) && rect.contains(point));
    }

    /**
     * Determine whether the path passes through the rectangle.
     * 
     * @param rectangle
     *            Rectangle in display coordinates.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return True if the path intersects the rectangle.
     */
    @Override
    public boolean intersects(Rectangle rectangle, Graphics g,
            CoordConverter converter) {
        mapToDisplayCoordinates(g, converter);
        return boundingShape.intersects(rectangle);
    }

    /**
     * Start an edit of the calling object: creation, or a change of the
     * border or fill; other edits are left to the superclass.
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
            mapToDisplayCoordinates(g, converter);
            editType = EditType.FINISH_CREATION;
            return edit(e, g, converter);
        } else if (editingAction == EditingAction.BORDER_STYLE) {
            BorderStyle borderStyle = BorderStyle
                    .typeFor(((ChoiceAction) selection).getValue());
            border = (borderStyle != BorderStyle.INVISIBLE);
            setLineStyle(borderStyle == BorderStyle.DASHED ? LineStyle.DASHED
                    : LineStyle.SOLID);
            return false;
        } else if (editingAction == EditingAction.FILL_STYLE) {
            setFillPattern(FillType.typeFor(((ChoiceAction) selection)
                    .getValue()));
            return false;
        } else if (editingAction == EditingAction.FILL_OPACITY) {
            FillOpacity opacity = FillOpacity.typeFor(((ChoiceAction) selection)
                    .getValue());
            if ((fillColor == null) && (color != null)) {
                fillColor = color;
            }
            setFillOpacity(opacity);
            return false;
        }
        return super.startEdit(editingAction, selection, e, g, converter);
    }

    /**
     * Continue the edit in progress; during creation the events go to
     * {@link #processEventDuringCreation(MouseEvent, Graphics, CoordConverter)}.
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
        if (editType != EditType.FINISH_CREATION) {
            return super.edit(e, g, converter);
        }
        if (processEventDuringCreation(e, g, converter)) {
            return true;
        }
        finishEdit(e, g, converter);
        return false;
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
        if (editType == EditType.FINISH_CREATION) {
            editType = EditType.NONE;
            flushDisplayCoordinates();
        } else {
            super.finishEdit(e, g, converter);
        }
    }

    /**
     * Drop the display coordinates and shapes, so that they are built anew.
     */
    @Override
    public void flushDisplayCoordinates() {
        super.flushDisplayCoordinates();
        pixelPoints = null;
        pathShape = null;
        drawingShape = null;
        boundingShape = null;
        visualCues = null;
    }

    /**
     * Set the color of the calling object; the fill keeps its opacity.
     * 
     * @param color
     *            New color.
     */
    @Override
    public void setColor(Color color) {
        super.setColor(color);
        if ((fillColor != null) && (color != null)) {
            fillColor = new Color(color.getRed(), color.getGreen(),
                    color.getBlue(), fillColor.getAlpha());
        }
    }

    /**
     * @return True if the path is closed (a polygon).
     */
    public boolean isClosed() {
        return closed;
    }

    public LineStyle getLineStyle() {
        return style;
    }

    public void setLineStyle(LineStyle style) {
        this.style = style;
        flushDisplayCoordinates();
    }

    public int getThickness() {
        return thickness;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
        flushDisplayCoordinates();
    }

    public boolean isBorderVisible() {
        return border;
    }

    public void setBorderVisible(boolean border) {
        this.border = border;
        flushDisplayCoordinates();
    }

    public FillOpacity getFillOpacity() {
        return (fillColor == null ? FillOpacity.HOLLOW : FillOpacity
                .typeFor(fillColor.getAlpha()));
    }

    public void setFillOpacity(FillOpacity opacity) {
        fillColor = (fillColor == null ? null : new Color(fillColor.getRed(),
                fillColor.getGreen(), fillColor.getBlue(), opacity.getAlpha()));
        flushDisplayCoordinates();
    }

    public FillType getFillPattern() {
        return fillPattern;
    }

    public void setFillPattern(FillType fillPattern) {
        this.fillPattern = fillPattern;
        flushDisplayCoordinates();
    }

    // Protected Methods

    /**
     * Get the bounding rectangle of the path, its hit area and its
     * adornments.
     * 
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return A new bounding rectangle in display coordinates.
     */
    @Override
    protected Rectangle getBasicBoundingRect(Graphics g,
            CoordConverter converter) {
        mapToDisplayCoordinates(g, converter);
        Rectangle rect = new Rectangle(boundingRect);
        if (pixelPoints.size() > 0) {
            rect.add(boundingShape.getBounds());
        }
        Rectangle adornmentRect = getAdornmentBoundingRectangle(g, converter);
        if (adornmentRect != null) {
            rect.add(adornmentRect);
        }
        return rect;
    }

    /**
     * Map the nodes to display coordinates, unless already mapped, and build
     * the bounding rectangle and the shapes.
     * 
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     */
    @Override
    protected void mapToDisplayCoordinates(Graphics g, CoordConverter converter) {
        if (pixelPoints != null) {
            return;
        }
        pixelPoints = new ArrayList<Point>(points.size() + 1);
        for (Coordinate point : points) {
            Point pixelPoint = converter.convert(point);
            if (pixelPoint != null) {
                pixelPoints.add(pixelPoint);
            }
        }
        if (closed && (pixelPoints.size() > 0)) {
            pixelPoints.add(new Point(pixelPoints.get(0)));
        }
        boundingRect = (pixelPoints.size() == 0 ? new Rectangle()
                : new Rectangle(pixelPoints.get(0)));
        for (Point point : pixelPoints) {
            boundingRect.add(point);
        }
        createPathShape();
        createBoundingShape();
    }

    /**
     * Translate the nodes during a move so that the last point of the mouse
     * follows to the given point.
     * 
     * @param point
     *            New point of the mouse.
     * @param converter
     *            Coordinate converter.
     * @return True if the translation took place, false if a moved node
     *         would have no latitude and longitude.
     */
    @Override
    protected boolean translateDisplayCoordinates(Point point,
            CoordConverter converter) {
        mapToDisplayCoordinates(null, converter);
        int xDelta = point.x - lastPoint.x;
        int yDelta = point.y - lastPoint.y;
        ArrayList<Coordinate> moved = new ArrayList<Coordinate>(points.size());
        for (int j = 0; j < points.size(); j++) {
            Point pixelPoint = pixelPoints.get(j);
            Coordinate latLong = converter.convert(new Point(pixelPoint.x
                    + xDelta, pixelPoint.y + yDelta));
            if (latLong == null) {
                return false;
            }
            moved.add(latLong);
        }
        points = moved;
        for (Point pixelPoint : pixelPoints) {
            pixelPoint.translate(xDelta, yDelta);
        }
        boundingRect.translate(xDelta, yDelta);
        AffineTransform at = AffineTransform.getTranslateInstance(xDelta,
                yDelta);
        pathShape = at.createTransformedShape(pathShape);
        drawingShape = at.createTransformedShape(drawingShape);
        boundingShape = at.createTransformedShape(boundingShape);
        visualCues = null;
        translateAdornments(xDelta, yDelta);
        cachedImageAndOffset = null;
        lastPoint = point;
        return true;
    }

    @Override
    protected Set<EditingAction> getValidEditingActions() {
        return (closed ? ALLOWABLE_EDITS_CLOSED : ALLOWABLE_EDITS_OPEN);
    }

    /**
     * Find the node, or the point on a segment, nearest to the given point.
     * 
     * @param point
     *            Point in display coordinates.
     * @param mode
     *            0 to look for the nearest node, 2 for the nearest point on a
     *            segment.
     * @param slop
     *            Largest distance in pixels that counts as near.
     * @param nearest
     *            Set to the nearest point found.
     * @return Index of the node, or of the first node of the segment, or -1
     *         if nothing is near enough.
     */
    protected int findNearestPoint(Point point, int mode, double slop,
            Point nearest) {
        Point found = new Point();
        int index = -1;
        double best = slop;
        if (mode == 0) {
            for (int j = 0; j < points.size(); j++) {
                double distance = point.distance(pixelPoints.get(j));
                if (distance <= best) {
                    best = distance;
                    index = j;
                    found.setLocation(pixelPoints.get(j));
                }
            }
        } else {
            Point onSegment = new Point();
            for (int j = 0; j < pixelPoints.size() - 1; j++) {
                Point start = pixelPoints.get(j);
                Point end = pixelPoints.get(j + 1);
                double ratio = getRatioAlongSegment(point, start, end);
                onSegment.setLocation(
                        (int) Math.round(start.x + ratio * (end.x - start.x)),
                        (int) Math.round(start.y + ratio * (end.y - start.y)));
                double distance = point.distance(onSegment);
                if (distance <= best) {
                    best = distance;
                    index = j;
                    found.setLocation(onSegment);
                }
            }
        }
        if ((index != -1) && (nearest != null)) {
            nearest.setLocation(found);
        }
        return index;
    }

    /**
     * Find the point of the path nearest to the given point.
     * 
     * @param point
     *            Point in display coordinates.
     * @param nearest
     *            Set to the nearest point found.
     * @return Index of the first node of the segment holding it, or -1.
     */
    protected int findNearestPoint(Point point, Point nearest) {
        if (pixelPoints.size() == 1) {
            nearest.setLocation(pixelPoints.get(0));
            return 0;
        }
        return findNearestPoint(point, 2, Double.MAX_VALUE, nearest);
    }

    /**
     * Build the path shape and the drawing shape from the display points.
     */
    protected void createPathShape() {
        GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        for (int j = 0; j < pixelPoints.size(); j++) {
            Point point = pixelPoints.get(j);
            if (j == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        if (closed && (pixelPoints.size() > 0)) {
            path.closePath();
        }
        pathShape = path;
        drawingShape = createStroke(style, thickness).createStrokedShape(path);
    }

    /**
     * Build the boundary shape used for hit-testing from the path shape: a
     * band a few pixels wider than the line, plus the inside if closed.
     */
    protected void createBoundingShape() {
        Area area = new Area(new BasicStroke(thickness + 6,
                BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)
                .createStrokedShape(pathShape));
        if (closed) {
            area.add(new Area(pathShape));
        }
        boundingShape = area;
    }

    /**
     * Get the way the path and its adornments are painted together.
     * 
     * @return 0 if the adornments are drawn beside an unbroken line, 1 if the
     *         line is interrupted under the adornments.
     */
    protected int getPaintingMode() {
        return 0;
    }

    /**
     * Handle a mouse event while the path is being created.
     * 
     * @param e
     *            Mouse event.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return True while creation goes on, false when it is done.
     */
    protected boolean processEventDuringCreation(MouseEvent e, Graphics g,
            CoordConverter converter) {

        // The nodes of this path came with its parameters.
        return false;
    }

    @Override
    protected ConfigAction getConfiguredEditingAction(
            EditingAction actionType, ConfigAction action, Point point,
            Graphics g, CoordConverter converter, boolean multipleGlyphs) {
        String value = null;
        switch (actionType) {
        case SHAPE_MENU:
            return (multipleGlyphs ? null : action);
        case BORDER_STYLE:
            value = (border ? style.getIdentifier() : BorderStyle.INVISIBLE
                    .getIdentifier());
            break;
        case FILL_STYLE:
            value = fillPattern.getIdentifier();
            break;
        case FILL_OPACITY:
            value = getFillOpacity().getIdentifier();
            break;
        default:
            return super.getConfiguredEditingAction(actionType, action, point,
                    g, converter, multipleGlyphs);
        }
        action = (ChoiceAction) action.clone();
        ((ChoiceAction) action).setValue(value);
        return action;
    }

    /**
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return The display points of the path; a closed path ends with a
     *         copy of its first point.
     */
    @Override
    protected ArrayList<Point> getPathVertices(Graphics g,
            CoordConverter converter) {
        mapToDisplayCoordinates(g, converter);
        if (closed && (pixelPoints.size() > 1)
                && (pixelPoints.get(0).equals(
                        pixelPoints.get(pixelPoints.size() - 1)) == false)) {
            ArrayList<Point> vertices = new ArrayList<Point>(pixelPoints);
            vertices.add(pixelPoints.get(0));
            return vertices;
        }
        return pixelPoints;
    }

    /**
     * Get the nodes of the path.
     * 
     * @param repeatFirst
     *            Whether the first node is repeated at the end.
     * @return A new list of the nodes in latitude and longitude.
     */
    protected ArrayList<Coordinate> getNodes(boolean repeatFirst) {
        ArrayList<Coordinate> nodes = new ArrayList<Coordinate>(points);
        if (repeatFirst) {
            nodes.add(points.get(0));
        }
        return nodes;
    }

    /**
     * Create the paint with which the inside is filled with the fill
     * pattern: diagonal lines, spaced as the pattern says.
     * 
     * @param patternColor
     *            Color of the lines.
     * @return Paint.
     */
    protected TexturePaint createPatternPaint(Color patternColor) {
        int size = (fillPattern == FillType.SPARSE ? 12
                : (fillPattern == FillType.MEDIUM ? 6 : 3));
        BufferedImage image = new BufferedImage(size, size,
                BufferedImage.TYPE_INT_ARGB);
        for (int j = 0; j < size; j++) {
            image.setRGB(j, size - (1 + j), patternColor.getRGB());
        }
        return new AnnotatedTexturePaint(fillPattern, image, new Rectangle(0,
                0, size, size));
    }
}
