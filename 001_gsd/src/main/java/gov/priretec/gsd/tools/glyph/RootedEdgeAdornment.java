package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of an adornment that has decorations attached above a given
 * edge.
 */
abstract public class RootedEdgeAdornment extends EdgeAdornment {

    /**
     * A record for the decoration to be placed at a given location.
     */
    protected interface Decoration extends Serializable {
        /**
         * Get the display shape that corresponds to this decoration.
         * 
         * @param transformer
         *            Object that can be used to convert between lat/lon and
         *            graphic display coordinates.
         * @return Shape object corresponding to this decoration.
         */
        public Shape getShape(CoordConverter transformer);

        /**
         * Get the coordinates of the "apex" of the calling decoration.
         * 
         * @param transformer
         *            Object that can be used to convert between lat/lon and
         *            graphic display coordinates.
         * @return Apex point of the calling decoration.
         */
        public Point getApex(CoordConverter transformer);

        /**
         * Create the DGM representation of this object.
         * 
         * @param aDGM
         *            The parent DGM object.
         * @param transformer
         *            Object that can be used to convert between lat/lon and
         *            graphic display coordinates.
         * @param cartesianDGM
         *            Special flag that indicates the DGM being written is
         *            Cartesian in nature.
         */
        public void toDGM(DGMArray aDGM, CoordConverter transformer,
                boolean cartesianDGM);

        /**
         * Create the extended DGM representation of this object.
         * 
         * @param extDGM
         *            The parent DGM object.
         * @param transformer
         *            Object that can be used to convert between lat/lon and
         *            graphic display coordinates.
         * @param cartesianDGM
         *            Special flag that indicates the DGM being written is
         *            Cartesian in nature.
         */
        public void toExtendedDGM(DGMArray extDGM,
                CoordConverter transformer, boolean cartesianDGM);

        /**
         * @param document
         *            XML document object to be used for object creation.
         * @param gc
         *            Graphics context on which this object should be painted.
         * @param transformer
         *            Object that can be used to convert between lat/lon and
         *            graphic display coordinates.
         * @return Element representing the document
         */
        public Element toKMZ(Document document, Graphics gc,
                CoordConverter transformer);

        /**
         * Translate the decoration's location by the specified amounts in the X
         * and Y directions.
         * 
         * @param xDelta
         *            Amount by which the decoration is to be changed in the
         *            X-direction in display coordinates.
         * @param yDelta
         *            Amount by which the decoration is to be changed in the
         *            Y-direction in display coordinates.
         */
        public void translateBy(int xDelta, int yDelta);
    }

    /**
     * Stroker object used to get the selection outline.
     */
    protected final static BasicStroke SELECTION_STROKER = new BasicStroke(6,
            BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

    /**
     * Flag indicating whether or not adjacent decorations are connected.
     */
    protected boolean connected;

    /**
     * Offset interval between decorations.
     */
    protected double intervalBetween;

    /**
     * Offset from the start of the line at which the first decoration should be
     * painted.
     */
    protected double offsetForFirst;

    /**
     * Set of decorations.
     */
    protected transient ArrayList<Decoration> decorations = null;

    /**
     * Shape used for selection/detection purposes. This may or may not be the
     * same as boundingShape, depending upon whether or not the decorations are
     * solid components.
     */
    protected transient Shape selectionShape = null;

    // public methods
    /**
     * Constructor.
     * 
     * @param glyph
     *            Glyph to which this adornment is to be attached.
     */
    public RootedEdgeAdornment(MultiPointGlyph glyph) {
        // Defaults: decorations are not joined, they are 10 display units apart, and the first has
        // no offset.
        super(glyph);
        this.connected = false;
        this.intervalBetween = 10.0;
        this.offsetForFirst = 0;
    }

    /**
     * Constructor that allows the user to specify some of the decoration
     * settings.
     * 
     * @param glyph
     *            Glyph to which this adornment is to be attached.
     * @param color
     *            Decoration color.
     * @param rightSide
     *            Flag indicating which side of the adorned edge should be
     *            painted with the adornment.
     * @param connected
     *            Flag indicating whether or not adjacent decorations should be
     *            connected by a line.
     * @param intervalBetween
     *            Interval between adjacent decorations.
     * @param intervalWithin
     *            Interval width within which each pair of adjacent decorations
     *            should be placed.
     * @param offsetForFirst
     *            Offset from the start of the line at which the first
     *            decoration should be painted.
     */
    public RootedEdgeAdornment(MultiPointGlyph glyph, Color color,
            boolean rightSide, boolean connected, double intervalBetween,
            double intervalWithin, double offsetForFirst) {
        super(glyph, color, rightSide, intervalWithin);
        this.connected = connected;
        this.intervalBetween = intervalBetween;
        this.offsetForFirst = offsetForFirst;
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
        // Besides the superclass test, only intervalBetween and offsetForFirst are compared, as
        // exact doubles. connected takes no part in equality.
        if ((super.equals(obj)) && (obj instanceof RootedEdgeAdornment)
                && (this.intervalBetween == ((RootedEdgeAdornment) obj).intervalBetween)
                && (this.offsetForFirst == ((RootedEdgeAdornment) obj).offsetForFirst)) {
            return true;
        }
        return false;
    }

    /**
     * @return An integer hash code for the calling object.
     */
    @Override
    public int hashCode() {
        // The first hash is widened to long, so summing three int hashes cannot wrap, and the
        // remainder brings the total back into int range.
        return (int) (((long) super.hashCode()
                + new Double(this.intervalBetween).hashCode() + new Double(
                this.offsetForFirst).hashCode()) % Integer.MAX_VALUE);
    }

    /**
     * Get the shape to use for select operations and for drawing the
     * highlighted version of the Adornment that has been selected.
     * 
     * @param gc
     *            Graphics context on which this object should be painted.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @return Shape representing the selectable area for this Adornment.
     */
    @Override
    public Shape getSelectionOutline(Graphics gc, CoordConverter transformer) {
        // A null shape means nothing has been built yet. createShape also sets selectionShape.
        if (this.shape == null) {
            this.createShape(gc, transformer);
        }
        return this.selectionShape;
    }

    /**
     * @return A double representing the interval offset between decorations.
     *         The units for the value will be the default display units.
     */
    public double getIntervalBetween() {
        return this.intervalBetween;
    }

    /**
     * @param gc
     *            Graphics context to be used for screen-related questions.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @return A double representing the actual interval offset between
     *         decorations that should be used with this adornment's glyph. The
     *         units for the value will be the default display units.
     */
    public double getActualIntervalBetween(Graphics gc,
            CoordConverter transformer) {
        // This fits as many whole periods of intervalBetween plus intervalWithin as the glyph
        // length holds and spreads the leftover over the gaps. For example, length 100, between 10
        // and within 24 give period 34, count 2, remainder 32, and a result of 10 + 32 / 2 = 26. A
        // glyph shorter than one period gives a count of 0, so the division yields infinity, or
        // NaN for zero length.
        double glyphLength = this.glyph.getLength(gc, transformer);
        double count = Math.floor(glyphLength
                / (this.intervalBetween + this.intervalWithin));
        double remainder = glyphLength
                - (count * (this.intervalBetween + this.intervalWithin));
        return (this.intervalBetween + (remainder / count));
    }

    /**
     * @return Offset from the start of the line at which the first decoration
     *         should be painted. The units for the value will be the default
     *         display units.
     */
    public double getOffsetForFirst() {
        return this.offsetForFirst;
    }

    /**
     * Translate the adornment by the specified amounts in the X and Y
     * directions.
     * 
     * @param xDelta
     *            Amount by which the adornment is to be translated in the
     *            X-direction.
     * @param yDelta
     *            Amount by which the adornment is to be translated in the
     *            Y-direction.
     */
    @Override
    public void translateBy(int xDelta, int yDelta) {
        super.translateBy(xDelta, yDelta);
        // The selection shape and every decoration move by the same offset as the adornment. This
        // needs createShape to have run, since decorations starts out null.
        AffineTransform at = new AffineTransform();
        at.translate(xDelta, yDelta);
        this.selectionShape = at.createTransformedShape(this.selectionShape);
        for (int j = 0; j < this.decorations.size(); ++j) {
            this.decorations.get(j).translateBy(xDelta, yDelta);
        }
    }

    /**
     * @param gc
     *            Graphics context to be used for screen-related questions.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @return ArrayList containing apex points for this RootedEdgeAdornment.
     */
    public ArrayList<Point> getProjectionApexes(Graphics gc,
            CoordConverter transformer) {
        // Build the decorations first if they do not exist yet. The list holds one apex per
        // decoration, in order along the line.
        if (this.shape == null) {
            this.createShape(gc, transformer);
        }
        ArrayList<Point> apexes = new ArrayList<Point>();
        for (int j = 0; j < this.decorations.size(); ++j) {
            apexes.add(this.decorations.get(j).getApex(transformer));
        }
        return apexes;
    }

    // protected methods
    /**
     * Get a deep copy of the calling object.
     */
    @Override
    protected Object clone() {
        RootedEdgeAdornment adornment = null;
        try {
            adornment = (RootedEdgeAdornment) super.clone();
            adornment.intervalBetween = this.intervalBetween;
            adornment.offsetForFirst = this.offsetForFirst;
            // The copy does not share built decorations or a selection shape with the original.
            // These are cleared, not copied.
            adornment.decorations = null;
            adornment.selectionShape = null;
        } catch (Exception e) {
            ApplicationEnvironment.getApplicationEnvironment().logBug(
                    "Clone error.", e);
        }
        return adornment;
    }

    /**
     * Create the shape(s) used to display the adornment.
     * 
     * @param gc
     *            Graphics context to be used for screen-related questions.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     */
    @Override
    protected void createShape(Graphics gc, CoordConverter transformer) {
        double glyphLength = this.glyph.getLength(gc, transformer);
        double between = this.getActualIntervalBetween(gc, transformer);
        this.decorations = new ArrayList<Decoration>();
        // gp keeps decorations apart, and gp2 joins each one to the previous when connected is
        // true. gp becomes shape and gp2 becomes rawShape.
        GeneralPath gp = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        GeneralPath gp2 = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        // The first decoration starts half a gap plus offsetForFirst from the line start. A
        // decoration is placed only while its whole section ends before the line end. With between
        // 26, within 24, length 100 and offset 0, sections run 13 to 37 and 63 to 87, and the next
        // start, 113, stops the loop. An infinite or NaN gap places none.
        double soFar = (between / 2) + this.offsetForFirst;
        while (soFar + this.intervalWithin < glyphLength) {
            Decoration decoration = getDecorationFor(this.glyph
                    .getSectionAtDistanceAlong(soFar, soFar
                            + this.intervalWithin, gc, transformer));
            this.decorations.add(decoration);
            gp.append(decoration.getShape(transformer), false);
            gp2.append(decoration.getShape(transformer), this.connected);
            soFar += between + this.intervalWithin;
        }
        this.shape = gp;
        this.rawShape = gp2;

        // Get the bounding shape if decorations are not solid.
        if (decorationsAreSolid() == false) {
            // Non-solid decorations get a separately built and styled bounding shape, while solid
            // ones use the raw outline itself.
            this.createBoundingShape();
            this.styleShape(0, 0);
        } else {
            this.boundingShape = gp2;
        }

        // Get the selection shape. If the decorations are solid, this is
        // the area itself, plus the stroked area (so the combination
        // of the stroked area and the decoration area can be detected).
        // Otherwise this is the same as the bounding shape.
        createSelectionShape();
    }

    /**
     * Create the shape used for selection/detection purposes.
     */
    protected void createSelectionShape() {
        // This reads rawShape and boundingShape, so it must run after both are set.
        if (decorationsAreSolid() == true) {
            // For solid decorations, the filled area is joined with a 6-pixel round stroke of the
            // outline. Clicks up to 3 pixels outside an edge then also select the adornment.
            this.selectionShape = new Area(this.rawShape);
            ((Area) this.selectionShape).add(new Area(
                    SELECTION_STROKER.createStrokedShape(this.rawShape)));
        } else {
            // For non-solid decorations, this is the same object as boundingShape, not a copy.
            this.selectionShape = this.boundingShape;
        }

    }

    /**
     * Add the locations of all the decorations for this adornment to the
     * calling DGM.
     * 
     * @param aDGM
     *            The parent DGM object.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @param cartesianDGM
     *            Special flag that indicates the DGM being written is Cartesian
     *            in nature.
     */
    @Override
    protected void addDecorationsToDGM(DGMArray aDGM,
            CoordConverter transformer, boolean cartesianDGM) {
        // Unlike toKMZ, this does not build the decorations first, so createShape must already
        // have run.
        for (int j = 0; j < this.decorations.size(); ++j) {
            this.decorations.get(j).toDGM(aDGM, transformer, cartesianDGM);
        }
    }

    /**
     * Add the locations of all the decorations for this adornment to the
     * calling extended DGM.
     * 
     * @param extDGM
     *            The parent extended DGM object.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     * @param cartesianDGM
     *            Special flag that indicates the DGM being written is Cartesian
     *            in nature.
     */
    @Override
    protected void addDecorationsToExtendedDGM(DGMArray extDGM,
            CoordConverter transformer, boolean cartesianDGM) {
        // Same precondition as addDecorationsToDGM: the decorations must already be built.
        for (int j = 0; j < this.decorations.size(); ++j) {
            this.decorations.get(j).toExtendedDGM(extDGM, transformer,
                    cartesianDGM);
        }
    }

    /**
     * Add a KML placemark for this adornment to the specified list.
     * 
     * @param document
     *            XML document object to be used for object creation.
     * @param placemarks
     *            List to which the placemark is added.
     * @param styles
     *            Map of shared styles.
     * @param files
     *            Set of files to be included.
     * @param gc
     *            Graphics context to be used for screen-related questions.
     * @param transformer
     *            Object that can be used to convert between lat/lon and graphic
     *            display coordinates.
     */
    @Override
    public void toKMZ(Document document, ArrayList<Element> placemarks,
            HashMap<String, Element> styles, HashSet<File> files, Graphics gc,
            CoordConverter transformer) {
        // Decorations are built on demand before export.
        if (this.shape == null) {
            this.createShape(gc, transformer);
        }

        // Initialize the placemark.
        Element placemark = createKMLPlacemarkElement(document);

        // Initialize the element's style.
        Element style = document.createElement("Style");
        style.appendChild(this.createBlankKMLIconStyle(document));
        style.appendChild(this.createKMLLineStyle(document));
        // A PolyStyle is added only for polygon decorations. The blank icon style and line style
        // are always present.
        if (decorationsArePolygons() == true) {
            style.appendChild(this.createKMLPolygonStyle(document));
        }
        placemark.appendChild(style);

        // Add the children that make up this glyph.
        Element geometryCollection = document.createElement("MultiGeometry");
        // Each decoration adds one geometry, and all of them go into a single MultiGeometry.
        for (int j = 0; j < this.decorations.size(); ++j) {
            geometryCollection.appendChild(this.decorations.get(j).toKMZ(
                    document, gc, transformer));
        }
        placemark.appendChild(geometryCollection);

        // Add the placemark to the list.
        placemarks.add(placemark);
    }

    /**
     * Does this object use a polygon to draw the placemark?
     * 
     * @return Boolean indicating whether or not a Polygon objects will be used
     *         to draw the placemark.
     */
    abstract protected boolean decorationsArePolygons();

    /**
     * Check to see if the decorations are solid or not.
     * 
     * @return Boolean indicating whether or not the decorations are to be drawn
     *         with a solid fill.
     */
    abstract protected boolean decorationsAreSolid();

    /**
     * Get a set of objects that describe a decoration for this adornment.
     * 
     * @param vertices
     *            Array of vertices between which this decoration should be
     *            placed.
     * @return Decoration object describing the decoration that should be placed
     *         at the specified location.
     */
    abstract protected Decoration getDecorationFor(Point[] vertices);

    /**
     * @param document
     *            Document object to be used for object creation.
     * @return The newly created PolyStyle element.
     */
    protected Element createKMLPolygonStyle(Document document) {
        Element polystyle = document.createElement("PolyStyle");
        // Solid decorations are filled with the glyph color in KML's aabbggrr order. Otherwise the
        // fill color has alpha 00, which is fully transparent, and fill is off. The outline is
        // drawn either way.
        polystyle.appendChild(this.glyph.createElement(document, "color",
                decorationsAreSolid() == true ? this.glyph
                        .getColorAsABGR(this.color) : "00000000"));
        polystyle.appendChild(this.glyph.createElement(document, "fill",
                decorationsAreSolid() == true ? "1" : "0"));
        polystyle.appendChild(this.glyph.createElement(document, "outline",
                "1"));
        return polystyle;
    }
}
