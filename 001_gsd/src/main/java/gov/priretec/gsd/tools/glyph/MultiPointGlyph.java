package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;
import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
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
        // TODO(glyph): behaviour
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
        // TODO(glyph): behaviour
        return 0.0;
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
        // TODO(glyph): behaviour
        return null;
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
        // TODO(glyph): behaviour
        return 0.0;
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
        // TODO(glyph): behaviour
        return new Point[0];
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
        // TODO(glyph): behaviour
        return -1.0;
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
        // TODO(glyph): behaviour
        return null;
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
        // TODO(glyph): behaviour
        return null;
    }
}
