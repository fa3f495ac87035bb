package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;
import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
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

    @Override
    public void paint(Graphics g, CoordConverter converter,
            DisplayProperties props, EditVisualCues editVisualCues,
            Color hideColor) {
        // TODO(glyph): behaviour
        super.paint(g, converter, props, editVisualCues, hideColor);
    }

    @Override
    public void toDGM(DGMArray dgm, Graphics g, CoordConverter converter,
            boolean cartesian) {
        // TODO(glyph): behaviour
        super.toDGM(dgm, g, converter, cartesian);
    }

    @Override
    public void toExtendedDGM(DGMArray dgm, Graphics g,
            CoordConverter converter, boolean cartesian) {
        // TODO(glyph): behaviour
        super.toExtendedDGM(dgm, g, converter, cartesian);
    }

    @Override
    public void toKMZ(Document doc, ArrayList<Element> parents,
            HashMap<String, Element> deposit, HashSet<File> referenced,
            Graphics g, CoordConverter converter) {
        // TODO(glyph): behaviour
        super.toKMZ(doc, parents, deposit, referenced, g, converter);
    }

    @Override
    public boolean contains(Point point, Graphics g, CoordConverter converter) {
        // TODO(glyph): behaviour
        return false;
    }

    @Override
    public boolean intersects(Rectangle rectangle, Graphics g,
            CoordConverter converter) {
        // TODO(glyph): behaviour
        return false;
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

    @Override
    protected Rectangle getBasicBoundingRect(Graphics g,
            CoordConverter converter) {
        // TODO(glyph): behaviour
        return (boundingRect == null ? new Rectangle() : boundingRect);
    }

    @Override
    protected void mapToDisplayCoordinates(Graphics g, CoordConverter converter) {
        // TODO(glyph): behaviour
    }

    @Override
    protected boolean translateDisplayCoordinates(Point point,
            CoordConverter converter) {
        // TODO(glyph): behaviour
        return super.translateDisplayCoordinates(point, converter);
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
        // TODO(glyph): behaviour
        return -1;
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
        // TODO(glyph): behaviour
        return -1;
    }

    /**
     * Build the path shape and the drawing shape from the display points.
     */
    protected void createPathShape() {
        // TODO(glyph): behaviour
    }

    /**
     * Build the boundary shape used for hit-testing from the path shape.
     */
    protected void createBoundingShape() {
        // TODO(glyph): behaviour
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
        // TODO(glyph): behaviour
        return false;
    }
}
