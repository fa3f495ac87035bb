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
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The abstract base class containing behavior for all glyphs made of several
 * points along a path: it owns the adornments drawn along the path and
 * answers their questions about the path's geometry, all in display
 * coordinates on the path as painted (a closed path includes its closing
 * segment).
 */
public abstract class MultiPointGlyph extends GlyphImpl {

    // Protected Variables

    /**
     * Adornments drawn along the path.
     */
    protected ArrayList<Adornment> adornments = new ArrayList<Adornment>();

    /**
     * Bounding rectangle of the path in display coordinates.
     */
    protected transient Rectangle boundingRect = null;

    // Public Constructors

    /**
     * Create a multi-point glyph.
     * 
     * @param parameters
     *            Glyph parameters.
     * @param attributes
     *            Possible parameter attributes, with the keys being the
     *            parameter names and each value holding the appropriate
     *            attributes.
     */
    public MultiPointGlyph(HashMap<String, Object> parameters,
            HashMap<String, ConfigAction> attributes) {
        super(parameters, attributes);
    }

    // Public Methods

    /**
     * Get a deep copy of the calling object, whose adornments are copies
     * attached to the copy.
     * 
     * @return The copy.
     */
    @Override
    public Object clone() {
        MultiPointGlyph glyph = (MultiPointGlyph) super.clone();
        if (glyph != null) {
            glyph.boundingRect = null;
            glyph.adornments = new ArrayList<Adornment>(adornments.size());
            for (Adornment adornment : adornments) {
                Adornment copy = (Adornment) adornment.clone();
                copy.glyph = glyph;
                glyph.adornments.add(copy);
            }
        }
        return glyph;
    }

    /**
     * Paint the adornments of the calling object.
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
     *            Color that the glyph should be painted in, or null.
     */
    @Override
    public void paint(Graphics g, CoordConverter converter,
            DisplayProperties props, EditVisualCues editVisualCues,
            Color hideColor) {
        for (Adornment adornment : adornments) {
            if (adornment instanceof RenderedAdornment) {
                ((RenderedAdornment) adornment).paint(g, converter, props,
                        editVisualCues, hideColor);
            }
        }
    }

    /**
     * Add the adornments of the calling object to a DGM.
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
        for (Adornment adornment : adornments) {
            adornment.addToDGM(dgm, converter, cartesian);
        }
    }

    /**
     * Add the adornments of the calling object to an extended DGM.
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
        for (Adornment adornment : adornments) {
            adornment.addToExtendedDGM(dgm, converter, cartesian);
        }
    }

    /**
     * Add the adornments of the calling object to a KMZ document.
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
        for (Adornment adornment : adornments) {
            adornment.toKMZ(doc, parents, deposit, referenced, g, converter);
        }
    }

    /**
     * Drop the cached display data of the calling object and its
     * adornments.
     */
    @Override
    public void flushDisplayCoordinates() {
        super.flushDisplayCoordinates();
        boundingRect = null;
        flushAdornments();
    }

    /**
     * Drop the display shapes of the adornments, so that they are built
     * anew along the path when next needed.
     */
    protected void flushAdornments() {
        cachedImageAndOffset = null;
        for (Adornment adornment : adornments) {
            if (adornment instanceof StyledAdornment) {
                StyledAdornment styled = (StyledAdornment) adornment;
                styled.shape = null;
                styled.rawShape = null;
                styled.boundingShape = null;
            }
        }
    }

    /**
     * Start an edit of the calling object; a glyph drawn as a line takes a
     * new line style or thickness here.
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
        if ((this instanceof Linear)
                && (editingAction == EditingAction.LINE_STYLE)) {
            ((Linear) this).setLineStyle(Linear.LineStyle
                    .typeFor(((ChoiceAction) selection).getValue()));
            return false;
        } else if ((this instanceof Linear)
                && (editingAction == EditingAction.LINE_THICKNESS)) {
            ((Linear) this).setThickness(convertStringToInteger(
                    ((ChoiceAction) selection).getValue(), 0,
                    Integer.MAX_VALUE, 0));
            return false;
        }
        return super.startEdit(editingAction, selection, e, g, converter);
    }

    /**
     * Set the color of the calling object and of its adornments.
     * 
     * @param color
     *            New color.
     */
    @Override
    public void setColor(Color color) {
        super.setColor(color);
        for (Adornment adornment : adornments) {
            adornment.setColor(color);
        }
    }

    /**
     * Add an adornment at the end of the list.
     * 
     * @param adornment
     *            Adornment to be added.
     */
    public void addAdornment(Adornment adornment) {
        adornments.add(adornment);
    }

    /**
     * Remove all adornments.
     */
    public void removeAllAdornments() {
        adornments.clear();
    }

    /**
     * @return A copy, as an array, of the list of adornments.
     */
    public Adornment[] getAdornments() {
        return adornments.toArray(new Adornment[adornments.size()]);
    }

    /**
     * Get the length of the path.
     * 
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return Length in pixels.
     */
    public double getLength(Graphics g, CoordConverter converter) {
        double[] distances = getDistancesAlong(getPathVertices(g, converter));
        return (distances.length == 0 ? 0.0
                : distances[distances.length - 1]);
    }

    /**
     * Get the point at the given distance along the path.
     * 
     * @param distance
     *            Distance in pixels from the start.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return Point, or null if past the end.
     */
    public Point getPointAtDistanceAlong(double distance, Graphics g,
            CoordConverter converter) {
        ArrayList<Point> vertices = getPathVertices(g, converter);
        Point2D point = getPointAtDistance(vertices,
                getDistancesAlong(vertices), distance);
        return (point == null ? null : new Point(
                (int) Math.round(point.getX()), (int) Math.round(point.getY())));
    }

    /**
     * Get the direction of the path at the given point on it.
     * 
     * @param point
     *            Point on the path.
     * @param span
     *            Window in pixels used to estimate the direction.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return Angle in degrees, display convention (y down).
     */
    public double getAngleAtPointAlong(Point point, int span, Graphics g,
            CoordConverter converter) {
        ArrayList<Point> vertices = getPathVertices(g, converter);
        double[] distances = getDistancesAlong(vertices);
        double distance = getDistanceAtPoint(vertices, distances, point);
        double length = (distance < 0.0 ? 0.0
                : distances[distances.length - 1]);
        if (length == 0.0) {
            return 0.0;
        }
        double before = distance - (span / 2.0);
        double after = distance + (span / 2.0);
        if ((this instanceof Path) && ((Path) this).isClosed()) {
            before = (before + length) % length;
            after = after % length;
        } else {
            before = Math.max(before, 0.0);
            after = Math.min(after, length);
        }
        Point2D start = getPointAtDistance(vertices, distances, before);
        Point2D end = getPointAtDistance(vertices, distances, after);
        if ((start == null) || (end == null) || start.equals(end)) {
            return 0.0;
        }
        double angle = Math.toDegrees(Math.atan2(end.getY() - start.getY(),
                end.getX() - start.getX()));
        return (angle < 0.0 ? angle + 360.0 : angle);
    }

    /**
     * Get the section of the path between two distances along it.
     * 
     * @param start
     *            Distance in pixels of the start of the section.
     * @param end
     *            Distance in pixels of the end of the section.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return Vertices of the section.
     */
    public Point[] getSectionAtDistanceAlong(double start, double end,
            Graphics g, CoordConverter converter) {
        ArrayList<Point> vertices = getPathVertices(g, converter);
        double[] distances = getDistancesAlong(vertices);
        ArrayList<Point> section = new ArrayList<Point>();
        Point2D first = getPointAtDistance(vertices, distances, start);
        Point2D last = getPointAtDistance(vertices, distances, end);
        if ((first == null) || (last == null)) {
            return new Point[0];
        }
        section.add(new Point((int) Math.round(first.getX()), (int) Math
                .round(first.getY())));
        for (int j = 0; j < vertices.size(); j++) {
            if ((distances[j] > start) && (distances[j] < end)) {
                section.add(new Point(vertices.get(j)));
            }
        }
        section.add(new Point((int) Math.round(last.getX()), (int) Math
                .round(last.getY())));
        return section.toArray(new Point[section.size()]);
    }

    /**
     * Get the fraction of the path's length at which the point of the path
     * nearest to the given point lies.
     * 
     * @param point
     *            Point in display coordinates.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return Fraction from 0 to 1, or -1 if there is none.
     */
    public double getFractionAtPointAlong(Point point, Graphics g,
            CoordConverter converter) {
        ArrayList<Point> vertices = getPathVertices(g, converter);
        double[] distances = getDistancesAlong(vertices);
        double distance = getDistanceAtPoint(vertices, distances, point);
        if ((distance < 0.0) || (distances[distances.length - 1] == 0.0)) {
            return -1.0;
        }
        return distance / distances[distances.length - 1];
    }

    /**
     * Get the point at the given fraction of the path's length.
     * 
     * @param fraction
     *            Fraction from 0 to 1.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return Point, or null if there is none.
     */
    public Point getPointAtFractionAlong(double fraction, Graphics g,
            CoordConverter converter) {
        return getPointAtDistanceAlong(fraction * getLength(g, converter), g,
                converter);
    }

    // Protected Methods

    /**
     * Get the union of the bounds of the adornments.
     * 
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return Rectangle in display coordinates, or null if there are no
     *         adornments.
     */
    protected Rectangle getAdornmentBoundingRectangle(Graphics g,
            CoordConverter converter) {
        Rectangle rect = null;
        for (Adornment adornment : adornments) {
            Shape shape = (adornment instanceof RenderedAdornment ? ((RenderedAdornment) adornment)
                    .getBoundingShape(g, converter) : null);
            if (shape == null) {
                continue;
            }
            if (rect == null) {
                rect = shape.getBounds();
            } else {
                rect.add(shape.getBounds());
            }
        }
        return rect;
    }

    /**
     * Configure the given action with the calling object's current setting;
     * a glyph drawn as a line gives its line style and thickness here.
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
     * @return The configured action, or null if the action does not apply.
     */
    @Override
    protected ConfigAction getConfiguredEditingAction(
            EditingAction actionType, ConfigAction action, Point point,
            Graphics g, CoordConverter converter, boolean multipleGlyphs) {
        if ((this instanceof Linear)
                && ((actionType == EditingAction.LINE_STYLE) || (actionType == EditingAction.LINE_THICKNESS))) {
            action = (ChoiceAction) action.clone();
            ((ChoiceAction) action)
                    .setValue(actionType == EditingAction.LINE_STYLE ? ((Linear) this)
                            .getLineStyle().getIdentifier() : Integer
                            .toString(((Linear) this).getThickness()));
            return action;
        }
        return super.getConfiguredEditingAction(actionType, action, point, g,
                converter, multipleGlyphs);
    }

    /**
     * Get the vertices of the path as painted, in display coordinates; a
     * closed path ends with a copy of its first vertex.
     * 
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return Vertices; empty if the path has none yet.
     */
    protected abstract ArrayList<Point> getPathVertices(Graphics g,
            CoordConverter converter);

    /**
     * Translate the adornments whose display shapes exist by the specified
     * amounts; the others are built at the new place when next needed.
     * 
     * @param xDelta
     *            Amount in the X-direction in display coordinates.
     * @param yDelta
     *            Amount in the Y-direction in display coordinates.
     */
    protected void translateAdornments(int xDelta, int yDelta) {
        for (Adornment adornment : adornments) {
            if ((adornment instanceof StyledAdornment == false)
                    || (((StyledAdornment) adornment).shape != null)) {
                adornment.translateBy(xDelta, yDelta);
            }
        }
    }

    /**
     * Create the stroke with which a line of the given style and thickness
     * is drawn.
     * 
     * @param style
     *            Line style.
     * @param thickness
     *            Line thickness in pixels.
     * @return Stroke.
     */
    protected static BasicStroke createStroke(Linear.LineStyle style,
            int thickness) {
        float[] dashArray = { 6, 6 };
        return new BasicStroke(thickness, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_ROUND, 10f,
                (style == Linear.LineStyle.DASHED ? dashArray : null),
                (style == Linear.LineStyle.DASHED ? 9f : 0f));
    }

    /**
     * Paint a line, or its selection halo if a selection color is given.
     * 
     * @param g
     *            Graphics context.
     * @param line
     *            Unstroked geometry of the line.
     * @param drawingShape
     *            Line stroked with its style and thickness.
     * @param boundingShape
     *            Hit area around the line; the halo is painted in it.
     * @param style
     *            Line style.
     * @param thickness
     *            Line thickness in pixels.
     * @param lineColor
     *            Color of the line.
     * @param selectColor
     *            Selection color, or null for an ordinary paint.
     */
    protected void paintLine(Graphics g, Shape line, Shape drawingShape,
            Shape boundingShape, Linear.LineStyle style, int thickness,
            Color lineColor, Color selectColor) {
        Graphics2D g2 = (Graphics2D) g;
        if (selectColor != null) {
            Area clipArea = new Area(boundingShape.getBounds());
            clipArea.subtract(new Area(drawingShape));
            Shape oldClip = g2.getClip();
            g2.setColor(selectColor);
            g2.clip(clipArea);
            g2.fill(boundingShape);
            g2.setClip(oldClip);
            return;
        }
        g2.setColor(lineColor);
        if (g instanceof LineStylingGraphics) {
            LineStylingGraphics lineStylingGC = (LineStylingGraphics) g;
            LineStylingGraphics.LineStyle oldStyle = lineStylingGC
                    .getLineStyle();
            float oldThickness = lineStylingGC.getLineThickness();
            lineStylingGC
                    .setLineStyle(style == Linear.LineStyle.DASHED ? LineStylingGraphics.LineStyle.DASHED
                            : LineStylingGraphics.LineStyle.SOLID);
            lineStylingGC.setLineThickness(thickness);
            g2.draw(line);
            lineStylingGC.setLineStyle(oldStyle);
            lineStylingGC.setLineThickness(oldThickness);
        } else {
            g2.draw(drawingShape);
            g2.fill(drawingShape);
        }
    }

    /**
     * Add a series of points to a DGM in a line style, as linked vectors or,
     * for an extended DGM, as a polygon.
     * 
     * @param dgm
     *            DGM to be added to.
     * @param coordinates
     *            Points in latitude and longitude.
     * @param converter
     *            Coordinate converter.
     * @param cartesian
     *            Whether the DGM is written in display coordinates.
     * @param style
     *            Line style.
     * @param polygon
     *            Whether the points are added as a filled polygon.
     */
    protected static void addPointsToDGM(DGMArray dgm,
            ArrayList<Coordinate> coordinates, CoordConverter converter,
            boolean cartesian, Linear.LineStyle style, boolean polygon) {
        dgm.setLineTexture(
                (short) (style == Linear.LineStyle.DASHED ? 0x00FF : 0xFFFF),
                (short) (style == Linear.LineStyle.DASHED ? 16 : 0));
        short xCoords[] = new short[coordinates.size()];
        short yCoords[] = new short[coordinates.size()];
        for (int i = 0; i < coordinates.size(); i++) {
            Coordinate latLong = coordinates.get(i);
            if (cartesian) {
                Point point = converter.convert(latLong, false);
                xCoords[i] = (short) point.x;
                yCoords[i] = (short) point.y;
            } else {
                xCoords[i] = (short) (latLong.getX() * 60.0 + 0.5);
                yCoords[i] = (short) (latLong.getY() * -60.0 + 0.5);
            }
        }
        if (polygon) {
            dgm.addPolygonEx((short) xCoords.length, xCoords, yCoords);
        } else {
            dgm.addLinkedVectors((short) xCoords.length, xCoords, yCoords);
        }
    }

    /**
     * Create a KML placemark holding a line or polygon and its style.
     * 
     * @param doc
     *            Document object to be used for object creation.
     * @param coordinates
     *            Points in latitude and longitude; for a polygon, the first
     *            is repeated at the end.
     * @param lineColor
     *            Color of the line, or null for an invisible line.
     * @param width
     *            Width of the line.
     * @param polygonColor
     *            Fill color of a polygon, or null for a line string.
     * @return Placemark element.
     */
    protected Element createKMLLinePlacemark(Document doc,
            ArrayList<Coordinate> coordinates, Color lineColor, int width,
            Color polygonColor) {
        Element placemark = createKMLPlacemarkElement(doc);
        Element style = doc.createElement("Style");
        style.appendChild(createBlankKMLIconStyle(doc));
        Element lineStyle = doc.createElement("LineStyle");
        lineStyle.appendChild(createElement(doc, "color",
                (lineColor == null ? "00000000" : getColorAsABGR(lineColor))));
        lineStyle.appendChild(createElement(doc, "width",
                Integer.toString(width)));
        style.appendChild(lineStyle);
        Element geometry;
        if (polygonColor == null) {
            geometry = doc.createElement("LineString");
            geometry.appendChild(createElement(doc, "tessellate", "1"));
            StringBuilder text = new StringBuilder();
            for (Coordinate coordinate : coordinates) {
                text.append(text.length() > 0 ? " " : "")
                        .append(coordinate.getX()).append(',')
                        .append(coordinate.getY()).append(",0");
            }
            geometry.appendChild(createElement(doc, "coordinates",
                    text.toString()));
        } else {
            Element polyStyle = doc.createElement("PolyStyle");
            polyStyle.appendChild(createElement(doc, "color",
                    getColorAsABGR(polygonColor)));
            polyStyle.appendChild(createElement(doc, "fill",
                    (polygonColor.getAlpha() == 0 ? "0" : "1")));
            polyStyle.appendChild(createElement(doc, "outline",
                    (lineColor == null ? "0" : "1")));
            style.appendChild(polyStyle);
            geometry = doc.createElement("Polygon");
            geometry.appendChild(createElement(doc, "tessellate", "1"));
            Element boundary = doc.createElement("outerBoundaryIs");
            boundary.appendChild(createKMLLinearRing(doc, coordinates));
            geometry.appendChild(boundary);
        }
        placemark.appendChild(style);
        placemark.appendChild(geometry);
        return placemark;
    }

    /**
     * Get the ratio along a segment of the point of the segment nearest to
     * the given point.
     * 
     * @param point
     *            Point in display coordinates.
     * @param start
     *            Start of the segment.
     * @param end
     *            End of the segment.
     * @return Ratio from 0 (start) to 1 (end).
     */
    protected static double getRatioAlongSegment(Point point, Point start,
            Point end) {
        double segmentSquared = start.distanceSq(end);
        if (segmentSquared == 0.0) {
            return 0.0;
        }
        double ratio = ((point.x - start.x) * (end.x - start.x) + (point.y - start.y)
                * (end.y - start.y))
                / segmentSquared;
        return Math.max(0.0, Math.min(1.0, ratio));
    }

    // Private Static Methods

    /**
     * Get the distance along the path of each vertex.
     * 
     * @param vertices
     *            Vertices of the path.
     * @return Distance of each vertex from the start.
     */
    private static double[] getDistancesAlong(ArrayList<Point> vertices) {
        double[] distances = new double[vertices.size()];
        for (int j = 1; j < distances.length; j++) {
            distances[j] = distances[j - 1]
                    + vertices.get(j - 1).distance(vertices.get(j));
        }
        return distances;
    }

    /**
     * Get the point at the given distance along the path.
     * 
     * @param vertices
     *            Vertices of the path.
     * @param distances
     *            Distance of each vertex from the start.
     * @param distance
     *            Distance of the point from the start.
     * @return Point, or null if the distance is not on the path.
     */
    private static Point2D getPointAtDistance(ArrayList<Point> vertices,
            double[] distances, double distance) {
        if ((vertices.size() == 0) || (distance < 0.0)
                || (distance > distances[distances.length - 1])) {
            return null;
        }
        for (int j = 1; j < vertices.size(); j++) {
            if (distance <= distances[j]) {
                Point start = vertices.get(j - 1);
                Point end = vertices.get(j);
                double segment = distances[j] - distances[j - 1];
                double ratio = (segment == 0.0 ? 0.0
                        : (distance - distances[j - 1]) / segment);
                return new Point2D.Double(start.x + ratio * (end.x - start.x),
                        start.y + ratio * (end.y - start.y));
            }
        }
        return new Point2D.Double(vertices.get(0).x, vertices.get(0).y);
    }

    /**
     * Get the distance along the path of the point of the path nearest to
     * the given point.
     * 
     * @param vertices
     *            Vertices of the path.
     * @param distances
     *            Distance of each vertex from the start.
     * @param point
     *            Point in display coordinates.
     * @return Distance from the start, or -1 if the path has no vertices.
     */
    private static double getDistanceAtPoint(ArrayList<Point> vertices,
            double[] distances, Point point) {
        if (vertices.size() == 0) {
            return -1.0;
        }
        double bestDistance = 0.0;
        double bestSquared = point.distanceSq(vertices.get(0));
        for (int j = 1; j < vertices.size(); j++) {
            Point start = vertices.get(j - 1);
            Point end = vertices.get(j);
            double ratio = getRatioAlongSegment(point, start, end);
            double squared = point.distanceSq(start.x + ratio
                    * (end.x - start.x), start.y + ratio * (end.y - start.y));
            if (squared < bestSquared) {
                bestSquared = squared;
                bestDistance = distances[j - 1] + ratio
                        * (distances[j] - distances[j - 1]);
            }
        }
        return bestDistance;
    }
}
