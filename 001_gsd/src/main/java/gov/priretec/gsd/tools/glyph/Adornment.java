package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;

import java.awt.Color;
import java.awt.Graphics;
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
     * Get the shape drawn to show the adornment as selected.
     * 
     * @param gc
     *            Graphics context.
     * @param transformer
     *            Object that can be used to convert between lat/lon and
     *            graphic display coordinates.
     * @return Selection outline.
     */
    public Shape getSelectionOutline(Graphics gc, CoordConverter transformer) {
        // TODO(glyph): behaviour
        return null;
    }

    /**
     * Add the adornment's placemarks to a KMZ document.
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
        // TODO(glyph): behaviour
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
     * Add the adornment to a DGM.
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
        // TODO(glyph): behaviour
    }

    /**
     * Add the adornment to an extended DGM.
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
        // TODO(glyph): behaviour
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
        // TODO(glyph): behaviour
        return document.createElement("LineStyle");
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
}
