package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;
import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The abstract base class of the adornments drawn as a shape styled like the
 * glyph's line (thickness and line style): the raw geometry is built along
 * the path, then stroked for drawing and widened for hit-testing.
 */
public abstract class StyledAdornment extends RenderedAdornment {

    // Protected Variables

    /**
     * Shape to be drawn, styled.
     */
    protected transient Shape shape = null;

    /**
     * Unstyled geometry of the adornment.
     */
    protected transient Shape rawShape = null;

    /**
     * Boundary shape used for selection purposes.
     */
    protected transient Shape boundingShape = null;

    // Public Constructors

    /**
     * Constructor.
     * 
     * @param glyph
     *            Glyph to which this adornment is to be attached.
     */
    public StyledAdornment(MultiPointGlyph glyph) {
        super(glyph);
    }

    /**
     * Constructor.
     * 
     * @param glyph
     *            Glyph to which this adornment is to be attached.
     * @param color
     *            Adornment color.
     */
    public StyledAdornment(MultiPointGlyph glyph, Color color) {
        super(glyph, color);
    }

    // Public Methods

    /**
     * Paint the calling object: the styled shape in the adornment's color,
     * or, if a selection color is given, the selection outline in that color.
     * 
     * @param gc
     *            Graphics context on which this object should be painted.
     * @param transformer
     *            Object that can be used to convert between lat/lon and
     *            graphic display coordinates.
     * @param properties
     *            Properties for the paint operation.
     * @param editCues
     *            Visual cues to indicate something about the edit state of
     *            the glyph.
     * @param selectColor
     *            Color that the glyph should be painted in if that's what the
     *            program wants, or null.
     */
    @Override
    public void paint(Graphics gc, CoordConverter transformer,
            DisplayProperties properties, Glyph.EditVisualCues editCues,
            Color selectColor) {
        if (shape == null) {
            createShape(gc, transformer);
        }
        if (selectColor != null) {
            Shape outline = getSelectionOutline(gc, transformer);
            if (outline != null) {
                gc.setColor(selectColor);
                ((Graphics2D) gc).fill(outline);
            }
            return;
        }
        if (shape != null) {
            gc.setColor(properties.transform(color));
            ((Graphics2D) gc).draw(shape);
            ((Graphics2D) gc).fill(shape);
        }
    }

    /**
     * @param gc
     *            Graphics context.
     * @param transformer
     *            Coordinate converter.
     * @return Shape representing the bounding area for this adornment.
     */
    @Override
    public Shape getBoundingShape(Graphics gc, CoordConverter transformer) {
        if (shape == null) {
            createShape(gc, transformer);
        }
        return boundingShape;
    }

    /**
     * @param gc
     *            Graphics context.
     * @param transformer
     *            Coordinate converter.
     * @return The bounding shape, which surrounds the styled shape.
     */
    @Override
    public Shape getSelectionOutline(Graphics gc, CoordConverter transformer) {
        return getBoundingShape(gc, transformer);
    }

    /**
     * Translate the shapes by the specified amounts.
     * 
     * @param xDelta
     *            Amount in the X-direction in display coordinates.
     * @param yDelta
     *            Amount in the Y-direction in display coordinates.
     */
    @Override
    public void translateBy(int xDelta, int yDelta) {
        super.translateBy(xDelta, yDelta);
        AffineTransform at = AffineTransform.getTranslateInstance(xDelta,
                yDelta);
        shape = (shape == null ? null : at.createTransformedShape(shape));
        rawShape = (rawShape == null ? null : at
                .createTransformedShape(rawShape));
        boundingShape = (boundingShape == null ? null : at
                .createTransformedShape(boundingShape));
    }

    /**
     * Add a placemark holding the styled shape, as filled polygons, to a KMZ
     * document.
     * 
     * @param doc
     *            Document object to be used for object creation.
     * @param parents
     *            Elements to which the placemark is added.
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
        if (shape == null) {
            createShape(g, converter);
        }
        if (shape == null) {
            return;
        }
        Element placemark = createKMLPlacemarkElement(doc);
        Element style = doc.createElement("Style");
        style.appendChild(createBlankKMLIconStyle(doc));
        style.appendChild(createKMLLineStyle(doc));
        Element polyStyle = doc.createElement("PolyStyle");
        polyStyle.appendChild(createElement(doc, "color",
                glyph.getColorAsABGR(color)));
        polyStyle.appendChild(createElement(doc, "fill", "1"));
        polyStyle.appendChild(createElement(doc, "outline", "0"));
        style.appendChild(polyStyle);
        placemark.appendChild(style);
        Element geometries = doc.createElement("MultiGeometry");
        for (Point[] polyline : getPolylines(shape)) {
            geometries.appendChild(createKMLGeometry(doc, polyline, true,
                    converter));
        }
        placemark.appendChild(geometries);
        parents.add(placemark);
    }

    // Protected Methods

    /**
     * Get a copy of the calling object, with no shapes built.
     * 
     * @return The copy.
     */
    @Override
    protected Object clone() {
        StyledAdornment adornment = (StyledAdornment) super.clone();
        if (adornment != null) {
            adornment.shape = null;
            adornment.rawShape = null;
            adornment.boundingShape = null;
        }
        return adornment;
    }

    /**
     * Add the adornment to a DGM: the shapes are built if need be, and the
     * line texture is set to the glyph's line style. The vectors are added
     * by the subclasses.
     * 
     * @param dgm
     *            DGM to be added to.
     * @param transformer
     *            Coordinate converter.
     * @param cartesian
     *            Whether the DGM is written in display coordinates.
     */
    @Override
    protected void addToDGM(DGMArray dgm, CoordConverter transformer,
            boolean cartesian) {
        prepareDGM(dgm, transformer);
    }

    /**
     * Add the adornment to an extended DGM: the shapes are built if need be,
     * and the colors and the line texture are set. The vectors and polygons
     * are added by the subclasses.
     * 
     * @param dgm
     *            DGM to be added to.
     * @param transformer
     *            Coordinate converter.
     * @param cartesian
     *            Whether the DGM is written in display coordinates.
     */
    @Override
    protected void addToExtendedDGM(DGMArray dgm, CoordConverter transformer,
            boolean cartesian) {
        super.addToExtendedDGM(dgm, transformer, cartesian);
        prepareDGM(dgm, transformer);
    }

    /**
     * Build the raw shape, the styled shape and the bounding shape along
     * the glyph's path.
     * 
     * @param gc
     *            Graphics context.
     * @param transformer
     *            Coordinate converter.
     */
    protected abstract void createShape(Graphics gc, CoordConverter transformer);

    /**
     * Build the bounding shape from the raw shape.
     */
    protected void createBoundingShape() {
        boundingShape = (rawShape == null ? null : new BasicStroke(
                getThickness() + 6, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND).createStrokedShape(rawShape));
    }

    /**
     * Build the styled shape from the raw shape with the glyph's thickness
     * and line style.
     * 
     * @param extraWidth
     *            Width added to the glyph's thickness.
     * @param dashPhase
     *            Phase of the dash pattern.
     */
    protected void styleShape(int extraWidth, int dashPhase) {
        if (rawShape == null) {
            shape = null;
            return;
        }
        float[] dashArray = { 6, 6 };
        boolean dashed = isDashed();
        shape = new BasicStroke(getThickness() + extraWidth,
                BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f,
                (dashed ? dashArray : null), (dashed ? 9 + dashPhase : 0))
                .createStrokedShape(rawShape);
    }

    /**
     * Build the shapes if need be, and set the DGM's line texture to the
     * glyph's line style.
     * 
     * @param dgm
     *            DGM to be added to.
     * @param transformer
     *            Coordinate converter.
     */
    private void prepareDGM(DGMArray dgm, CoordConverter transformer) {
        if (shape == null) {
            createShape(null, transformer);
        }
        boolean dashed = isDashed();
        dgm.setLineTexture((short) (dashed ? 0x00FF : 0xFFFF),
                (short) (dashed ? 16 : 0));
    }

    /**
     * @return Thickness of the glyph's line, or 0 if it has none.
     */
    protected int getThickness() {
        return (glyph instanceof Linear ? ((Linear) glyph).getThickness() : 0);
    }

    /**
     * @return True if the glyph's line is dashed.
     */
    protected boolean isDashed() {
        return ((glyph instanceof Linear) && (((Linear) glyph).getLineStyle() == Linear.LineStyle.DASHED));
    }

    /**
     * Get the polylines that make up a shape, flattened; a closed subpath
     * ends with its first point.
     * 
     * @param outline
     *            Shape to be flattened.
     * @return List of polylines, each an array of points.
     */
    protected static ArrayList<Point[]> getPolylines(Shape outline) {
        ArrayList<Point[]> polylines = new ArrayList<Point[]>();
        ArrayList<Point> points = new ArrayList<Point>();
        float[] coords = new float[6];
        for (PathIterator iterator = new FlatteningPathIterator(
                outline.getPathIterator(null), 1.0); iterator.isDone() == false; iterator
                .next()) {
            int type = iterator.currentSegment(coords);
            if ((type == PathIterator.SEG_MOVETO) && (points.size() > 1)) {
                polylines.add(points.toArray(new Point[points.size()]));
            }
            if (type == PathIterator.SEG_MOVETO) {
                points = new ArrayList<Point>();
            }
            if (type == PathIterator.SEG_CLOSE) {
                if (points.isEmpty() == false) {
                    points.add(new Point(points.get(0)));
                }
            } else {
                points.add(new Point(Math.round(coords[0]), Math
                        .round(coords[1])));
            }
        }
        if (points.size() > 1) {
            polylines.add(points.toArray(new Point[points.size()]));
        }
        return polylines;
    }
}
