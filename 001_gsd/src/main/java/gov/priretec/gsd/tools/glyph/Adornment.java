package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The abstract base class of the adornments drawn along the path of a
 * multi-point glyph, such as arrowheads, labels and edge decorations. An
 * adornment belongs to one glyph and is saved and copied with it.
 */
public abstract class Adornment implements Cloneable, Serializable {

    // Protected Variables

    /**
     * Glyph to which this adornment is attached.
     */
    protected MultiPointGlyph glyph;

    /**
     * Adornment color.
     */
    protected Color color;

    // Public Constructors

    /**
     * Constructor; the adornment takes the color of the glyph.
     * 
     * @param glyph
     *            Glyph to which this adornment is to be attached.
     */
    public Adornment(MultiPointGlyph glyph) {
        this(glyph, glyph.getColor());
    }

    /**
     * Constructor.
     * 
     * @param glyph
     *            Glyph to which this adornment is to be attached.
     * @param color
     *            Adornment color.
     */
    public Adornment(MultiPointGlyph glyph, Color color) {
        this.glyph = glyph;
        this.color = color;
    }

    // Public Methods

    /**
     * Is this object equal to the calling object?
     * 
     * @param obj
     *            Object in question.
     * @return True if the two objects are of the same class and color.
     */
    @Override
    public boolean equals(Object obj) {
        if ((obj == null) || (obj.getClass() != getClass())) {
            return false;
        }
        Color other = ((Adornment) obj).color;
        return ((color == null) ? other == null : color.equals(other));
    }

    /**
     * @return An integer hash code for the calling object.
     */
    @Override
    public int hashCode() {
        return (int) (((long) getClass().getName().hashCode() + (color == null ? 0L
                : color.hashCode())) % Integer.MAX_VALUE);
    }

    /**
     * Set the adornment color.
     * 
     * @param color
     *            New color.
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Translate the adornment's display shapes by the specified amounts.
     * Nothing is cached at this level.
     * 
     * @param xDelta
     *            Amount in the X-direction in display coordinates.
     * @param yDelta
     *            Amount in the Y-direction in display coordinates.
     */
    public void translateBy(int xDelta, int yDelta) {
    }

    /**
     * Get the shape drawn to show the adornment as selected. An adornment
     * that draws nothing of its own has none; those that draw return the
     * area around what they draw.
     * 
     * @param gc
     *            Graphics context.
     * @param transformer
     *            Object that can be used to convert between lat/lon and
     *            graphic display coordinates.
     * @return Selection outline, or null if there is none.
     */
    public Shape getSelectionOutline(Graphics gc, CoordConverter transformer) {
        return null;
    }

    /**
     * Add the adornment's placemarks to a KMZ document. An adornment that
     * draws nothing of its own adds none; those that draw add theirs.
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
    public void toKMZ(Document doc, ArrayList<Element> parents,
            HashMap<String, Element> deposit, HashSet<File> referenced,
            Graphics g, CoordConverter converter) {
    }

    // Protected Methods

    /**
     * Get a copy of the calling object, attached to the same glyph.
     * 
     * @return The copy.
     */
    @Override
    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            ApplicationEnvironment.getApplicationEnvironment().logBug(
                    "Clone error.", e);
        }
        return null;
    }

    /**
     * Add the adornment to a DGM. At this level only the line texture is
     * set, to solid; subclasses add their vectors and text.
     * 
     * @param dgm
     *            DGM to be added to.
     * @param transformer
     *            Coordinate converter.
     * @param cartesian
     *            Whether the DGM is written in display coordinates.
     */
    protected void addToDGM(DGMArray dgm, CoordConverter transformer,
            boolean cartesian) {
        dgm.setLineTexture((short) 0xFFFF, (short) 0);
    }

    /**
     * Add the adornment to an extended DGM. At this level the line and fill
     * colors are set to the adornment's color; subclasses add their vectors
     * and polygons.
     * 
     * @param dgm
     *            DGM to be added to.
     * @param transformer
     *            Coordinate converter.
     * @param cartesian
     *            Whether the DGM is written in display coordinates.
     */
    protected void addToExtendedDGM(DGMArray dgm, CoordConverter transformer,
            boolean cartesian) {
        Color extendedColor = (color == null ? Color.black : color);
        dgm.setColorEx(extendedColor);
        dgm.setFillColorEx(extendedColor);
    }

    /**
     * Get the DGM coordinates of points in display coordinates: the points
     * themselves in a Cartesian DGM, otherwise minutes of longitude and
     * negated minutes of latitude.
     * 
     * @param points
     *            Points in display coordinates.
     * @param transformer
     *            Coordinate converter.
     * @param cartesian
     *            Whether the DGM is written in display coordinates.
     * @return Array of two arrays, the X and the Y coordinates.
     */
    protected static short[][] getDGMCoordinates(Point[] points,
            CoordConverter transformer, boolean cartesian) {
        short[][] coords = new short[2][points.length];
        for (int j = 0; j < points.length; j++) {
            if (cartesian) {
                coords[0][j] = (short) points[j].x;
                coords[1][j] = (short) points[j].y;
            } else {
                Coordinate latLong = transformer.convert(points[j]);
                coords[0][j] = (short) (latLong.getX() * 60.0 + 0.5);
                coords[1][j] = (short) (latLong.getY() * -60.0 + 0.5);
            }
        }
        return coords;
    }

    /**
     * @param document
     *            Document object to be used for object creation.
     * @return A new KML Placemark element.
     */
    protected Element createKMLPlacemarkElement(Document document) {
        return glyph.createKMLPlacemarkElement(document);
    }

    /**
     * @param document
     *            Document object to be used for object creation.
     * @return A new KML IconStyle that hides the placemark pin.
     */
    protected Element createBlankKMLIconStyle(Document document) {
        return glyph.createBlankKMLIconStyle(document);
    }

    /**
     * @param document
     *            Document object to be used for object creation.
     * @return A new KML LineStyle in the adornment's color and the glyph's
     *         width.
     */
    protected Element createKMLLineStyle(Document document) {
        Element style = document.createElement("LineStyle");
        style.appendChild(createElement(document, "color",
                glyph.getColorAsABGR(color)));
        int thickness = (glyph instanceof Linear ? ((Linear) glyph)
                .getThickness() : 0);
        style.appendChild(createElement(document, "width",
                Integer.toString(thickness + 1)));
        return style;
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
        return glyph.createElement(document, name, value);
    }

    /**
     * @param document
     *            Document object to be used for object creation.
     * @param coordinates
     *            Points to be listed.
     * @return A new KML coordinates element, "lon,lat,0" for each point.
     */
    protected Element createKMLCoordinates(Document document,
            ArrayList<Coordinate> coordinates) {
        StringBuilder text = new StringBuilder();
        for (Coordinate coordinate : coordinates) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(coordinate.getX()).append(',')
                    .append(coordinate.getY()).append(",0");
        }
        return createElement(document, "coordinates", text.toString());
    }

    /**
     * @param document
     *            Document object to be used for object creation.
     * @param points
     *            Points in display coordinates.
     * @param closed
     *            Whether the points are the boundary of an area rather than a
     *            line.
     * @param transformer
     *            Coordinate converter.
     * @return A new KML Polygon with the points as its outer boundary if
     *         closed, otherwise a new KML LineString through the points.
     */
    protected Element createKMLGeometry(Document document, Point[] points,
            boolean closed, CoordConverter transformer) {
        ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>();
        for (Point point : points) {
            coordinates.add(transformer.convert(point));
        }
        if (closed && (points.length > 0)
                && (points[0].equals(points[points.length - 1]) == false)) {
            coordinates.add(coordinates.get(0));
        }
        Element line = document.createElement(closed ? "LinearRing"
                : "LineString");
        line.appendChild(createElement(document, "tessellate", "1"));
        line.appendChild(createKMLCoordinates(document, coordinates));
        if (closed == false) {
            return line;
        }
        Element boundary = document.createElement("outerBoundaryIs");
        boundary.appendChild(line);
        Element polygon = document.createElement("Polygon");
        polygon.appendChild(boundary);
        return polygon;
    }
}
