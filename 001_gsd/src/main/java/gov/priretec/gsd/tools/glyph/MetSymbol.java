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
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents a meteorological symbol: a scalable glyph that can be oriented.
 */

public class MetSymbol extends ScalableSymbol {
    /**
     * The allowable editing actions on a meteorological symbol.
     */

    protected final static EnumSet<EditingAction> ALLOWABLE_EDITS = EnumSet.copyOf(ScalableSymbol.ALLOWABLE_EDITS);

    /* Intialize the allowable editing actions. */

    static {
        // This set is a copy of the superclass set, so these changes apply to met symbols only.
        ALLOWABLE_EDITS.remove(EditingAction.ORIENTED_ALONG_LATITUDE);
        ALLOWABLE_EDITS.add(EditingAction.LINE_THICKNESS);
    }
    /**
     * The array of symbol names.
     */

    protected static String[] symbolNames = null;

    /**
     * The arrays of image file names.
     */

    protected static String[] symbolFiles = null;

    /**
     * The arrays of symbol paths.
     */

    protected static Point[][][] symbolPaths = null;

    /**
     * The arrays of symbol polygons.
     */

    protected static Point[][][] symbolPolygons = null;

    /**
     * Get the lists of points for the named series type in a symbol.
     * 
     * @param symbol
     *            The symbol DOM.
     * @param type
     *            The series type.
     * @return The lists of points, or null if there are none.
     */

    protected final static Point[][] getPointsLists(Element symbol, String type) {

        // Extract the point groups of the given type.

        NodeList pointsList = symbol.getElementsByTagName(type);

        // This stays null when the symbol has no groups of the given type. Groups and points are
        // searched at any depth.
        Point[][] points = null;

        if ((pointsList != null) && (pointsList.getLength() > 0)) {
            points = new Point[pointsList.getLength()][];

            // Loop through the groups.

            for (int j = 0; j < pointsList.getLength(); j++) {
                Element group = (Element) pointsList.item(j);

                NodeList pointList = group.getElementsByTagName("POINT");

                points[j] = new Point[pointList.getLength()];

                // Loop through the group points.

                for (int k = 0; k < pointList.getLength(); k++) {
                    Element point = (Element) pointList.item(k);
                    // Missing or non-integer X or Y attributes make parseInt throw, which aborts
                    // the whole symbol load.
                    int x = Integer.parseInt(point.getAttribute("X"));
                    int y = Integer.parseInt(point.getAttribute("Y"));
                    points[j][k] = new Point(x, y);
                }
            }

            return points;
        }

        return points;
    }

    /**
     * Get the symbol identifier.
     * 
     * @param parameters
     *            The parameters.
     * @return The identifier, or null if none is given.
     */

    protected static String getIdentifier(
            HashMap<String, Object> parameters) {
        Object object = parameters.get("identifier");
        // A value that is not a String is treated as no identifier.
        if ((object != null) && (object instanceof String)) {
            return (String) object;
        }

        return null;
    }

    /**
     * Get the line thickness of the symbol.
     * 
     * @param name
     *            The name.
     * @param attributes
     *            The attributes.
     * @return The line thickness.
     */

    protected static int getLineThickness(String name,
            HashMap<String, ConfigAction> attributes) {
        ChoiceAction choice = getChoiceAction(name, attributes);

        // Thickness 0 is used when no choice action is configured.
        if (choice == null) {
            return 0;
        }

        return convertStringToInteger(choice.getValue(), 0, Integer.MAX_VALUE, 0);
    }

    /**
     * The line thickness.
     */

    protected int thickness;

    /**
     * The meteorological symbol's identifier; used for extracting the symbol
     * image file name, symbol paths and symbol polygons.
     */

    protected String id;

    /**
     * The symbol image file name.
     */

    protected String imageFile;

    /**
     * The symbol paths.
     */

    protected Point[][] paths;

    /**
     * The symbol polygons.
     */

    protected Point[][] polygons;

    /**
     * The bounding rectangle.
     */

    protected transient Rectangle boundingRect = null;

    /**
     * The line path coordinates, in display pixels.
     */

    protected transient int[][][] pixelPaths = null;

    /**
     * The polygon path coordinates, in display pixels.
     */

    protected transient int[][][] pixelPolygons = null;

    /**
     * The unstroked symbol outline.
     */

    protected transient Shape symbolShape = null;

    /**
     * The bounding shape.
     */

    protected transient Shape boundingShape = null;

    /**
     * The drawing shape.
     */

    protected transient Shape drawingShape = null;

    /**
     * The fill shape.
     */

    protected transient Shape fillShape = null;

    /**
     * Primary constructor.
     * 
     * @param parameters
     *            Parameters.
     * @param attributes
     *            Attributes.
     */

    public MetSymbol(HashMap<String, Object> parameters,
            HashMap<String, ConfigAction> attributes) {
        super(parameters, attributes);

        // The starting line thickness depends only on the size multiplier: 0 below 1.3, otherwise
        // 1. It can be changed later through setThickness.
        thickness = (getSize().getMultiplier() < 1.3) ? 0 : 1;

        id = MetSymbol.getIdentifier(parameters);

        // This must run after id is assigned, because the lookup calls id.equals.
        extractSymbolData();
    }

    /**
     * Override of equals().
     * 
     * @param obj
     *            The object to check for equality.
     * @return The check result.
     */

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof MetSymbol)) {
            return false;
        }
        if (!(thickness == ((MetSymbol) obj).thickness)) {
            return false;
        }
        if (!(id.equals(((MetSymbol) obj).id))) {
            return false;
        }
        // paths and polygons are not compared here because they are looked up by id.
        if (!Objects.equals(imageFile, ((MetSymbol) obj).imageFile)) {
            return false;
        }

        return true;
    }

    /*
     * Override of hashCode().
     * 
     * @return The hash code.
     */

    @Override
    public int hashCode() {
        // The sum is formed in a long so the int terms cannot wrap before the modulo. For example
        // 2,000,000,000 + 1 + 300,000,000 = 2,300,000,001, which becomes 152,516,354.
        return (int) (((long) super.hashCode() + thickness + id.hashCode() + Objects
                .hashCode(imageFile)) % Integer.MAX_VALUE);
    }

    /**
     * Do a shallow copy of this object.
     */

    @Override
    public Object clone() {
        MetSymbol glyph = null;

        /* Make the clone and nullify the transients. */

        try {
            // The point arrays are shared with the original, and the transient caches are cleared
            // so the clone rebuilds them on first use.
            glyph = (MetSymbol) super.clone();
            glyph.thickness = thickness;
            glyph.id = id;
            glyph.imageFile = imageFile;
            glyph.paths = paths;
            glyph.polygons = polygons;
            glyph.boundingRect = null;
            glyph.pixelPaths = null;
            glyph.pixelPolygons = null;
            glyph.symbolShape = null;
            glyph.boundingShape = null;
            glyph.drawingShape = null;
            glyph.fillShape = null;
        } catch (Exception e) {
            ApplicationEnvironment.getApplicationEnvironment().logBug(
                    "Clone error.", e);
        }

        // This is null if cloning threw an exception; the error is logged first.
        return glyph;
    }

    /**
     * Paint the glyph.
     * 
     * @param gc
     *            The graphics context.
     * @param transformer
     *            The coordinate conversion utility.
     * @param properties
     *            Application properties.
     * @param editCues
     *            Unused.
     * @param selectColor
     *            The pre-configured selection color, if any. If this glyph is
     *            not selected, then this is null.
     */

    @Override
    public void paint(Graphics gc, CoordConverter transformer,
            DisplayProperties properties, EditVisualCues editCues,
            Color selectColor) {
        mapToDisplayCoordinates(gc, transformer);

        /* Exit if the glyph doesn't need to be painted. */

        if (drawingShape == null) {
            return;
        }

        /* Draw a rectangle if the glyph is selected. */

        if (selectColor != null) {
            gc.setColor(selectColor);
            // A selected glyph shows only its bounding rectangle, not the symbol. The width and
            // height are reduced by one because drawRect covers width + 1 by height + 1 pixels.
            gc.drawRect(boundingRect.x, boundingRect.y, boundingRect.width - 1,
                    boundingRect.height - 1);
            return;
        }

        /* Draw the glyph with the specified coloring. */

        gc.setColor(properties.transform(color));

        // This graphics type strokes the raw outline itself at the glyph thickness, and its
        // previous thickness is restored afterwards.
        if (gc instanceof LineStylingGraphics) {
            float oldThickness = ((LineStylingGraphics) gc).getLineThickness();
            ((LineStylingGraphics) gc).setLineThickness(thickness);
            ((Graphics2D) gc).draw(symbolShape);
            ((LineStylingGraphics) gc).setLineThickness(oldThickness);
            if (fillShape != null) {
                ((Graphics2D) gc).fill(fillShape);
            }
        } else {
            if (fillShape != null) {
                ((Graphics2D) gc).fill(fillShape);
            }
            ((Graphics2D) gc).draw(drawingShape);
            ((Graphics2D) gc).fill(drawingShape);
        }
    }

    /**
     * Draw this met symbol into a DGMArray.
     * 
     * @param dgm
     *            The DGMArray.
     * @param gc
     *            A graphics context.
     * @param transformer
     *            A coordinate converter.
     * @param usePixelCoords
     *            If true, the symbol is anchored at its pixel location;
     *            otherwise at its geographic location.
     */

    @Override
    public void toDGM(DGMArray dgm, Graphics gc, CoordConverter transformer,
            boolean usePixelCoords) {
        mapToDisplayCoordinates(gc, transformer);

        if ((pixelPaths == null) && (pixelPolygons == null)) {
            return;
        }

        // Subsequent vectors use the 0xffff line texture with 0 as the second argument.
        dgm.setLineTexture((short) 0xffff, (short) 0);

        if (usePixelCoords) {
            Point point = transformer.convert(this.location, false);
            dgm.setRelativeAddressing(DGMArray.RELATIVE_ADDRESSING_NORMAL, (short) point.x,
                    (short) point.y);
        } else {
            // The anchor is the geographic location scaled by 60 with Y negated, rounded by adding
            // 0.5, and cast to short.
            dgm.setRelativeAddressing(DGMArray.RELATIVE_ADDRESSING_NORMAL,
                    (short) (this.location.getX() * 60.0 + 0.5),
                    (short) (this.location.getY() * -60.0 + 0.5));
        }

        if (pixelPaths != null) {
            // Index 0 of the pixel arrays holds X coordinates and index 1 holds Y. Coordinates are
            // written relative to pixelLoc and cast to short.
            for (int j = 0; j < pixelPaths[0].length; j++) {
                short[] xCoords = new short[pixelPaths[0][j].length];
                short[] yCoords = new short[pixelPaths[0][j].length];
                for (int k = 0; k < pixelPaths[0][j].length; k++) {
                    xCoords[k] = (short) (pixelPaths[0][j][k] - pixelLoc.x);
                    yCoords[k] = (short) (pixelPaths[1][j][k] - pixelLoc.y);
                }

                dgm.addLinkedVectors((short) xCoords.length, xCoords, yCoords);
            }
        }

        if (pixelPolygons != null) {
            for (int j = 0; j < pixelPolygons[0].length; j++) {
                // The linked vectors form an open line, so one extra slot repeats the first vertex
                // to close each polygon.
                short[] xCoords = new short[pixelPolygons[0][j].length + 1];
                short[] yCoords = new short[pixelPolygons[0][j].length + 1];
                for (int k = 0; k < pixelPolygons[0][j].length; k++) {
                    xCoords[k] = (short) (pixelPolygons[0][j][k] - pixelLoc.x);
                    yCoords[k] = (short) (pixelPolygons[1][j][k] - pixelLoc.y);
                }
                xCoords[xCoords.length - 1] = xCoords[0];
                yCoords[yCoords.length - 1] = yCoords[0];

                dgm.addLinkedVectors((short) xCoords.length, xCoords, yCoords);
            }
        }

        dgm.setAbsoluteAddressing(DGMArray.ABSOLUTE_ADDRESSING_NORMAL);
    }


    /**
     * Draw this met symbol into an extended DGMArray.
     * 
     * @param dgm
     *            The DGMArray.
     * @param gc
     *            A graphics context.
     * @param transformer
     *            A coordinate converter.
     * @param usePixelCoords
     *            If true, the symbol is anchored at its pixel location;
     *            otherwise at its geographic location.
     */

    @Override
    public void toExtendedDGM(DGMArray dgm, Graphics gc,
            CoordConverter transformer, boolean usePixelCoords) {
        mapToDisplayCoordinates(gc, transformer);

        if ((pixelPaths == null) && (pixelPolygons == null)) {
            return;
        }

        dgm.setColorEx(this.color);
        dgm.setFillColorEx(this.color);
        dgm.setLineTexture((short) 0xffff, (short) 0);

        if (usePixelCoords) {
            Point point = transformer.convert(this.location, false);
            dgm.setRelativeAddressing(DGMArray.RELATIVE_ADDRESSING_NORMAL, (short) point.x,
                    (short) point.y);
        } else {
            dgm.setRelativeAddressing(DGMArray.RELATIVE_ADDRESSING_NORMAL,
                    (short) (this.location.getX() * 60.0 + 0.5),
                    (short) (this.location.getY() * -60.0 + 0.5));
        }

        if (pixelPaths != null) {
            for (int j = 0; j < pixelPaths[0].length; j++) {
                short[] xCoords = new short[pixelPaths[0][j].length];
                short[] yCoords = new short[pixelPaths[0][j].length];
                for (int k = 0; k < pixelPaths[0][j].length; k++) {
                    xCoords[k] = (short) (pixelPaths[0][j][k] - pixelLoc.x);
                    yCoords[k] = (short) (pixelPaths[1][j][k] - pixelLoc.y);
                }

                dgm.addLinkedVectors((short) xCoords.length, xCoords, yCoords);
            }
        }

        if (pixelPolygons != null) {
            for (int j = 0; j < pixelPolygons[0].length; j++) {
                // addPolygonEx takes the vertices without the repeated closing point that toDGM
                // adds.
                short[] xCoords = new short[pixelPolygons[0][j].length];
                short[] yCoords = new short[pixelPolygons[0][j].length];
                for (int k = 0; k < pixelPolygons[0][j].length; k++) {
                    xCoords[k] = (short) (pixelPolygons[0][j][k] - pixelLoc.x);
                    yCoords[k] = (short) (pixelPolygons[1][j][k] - pixelLoc.y);
                }

                dgm.addPolygonEx((short) xCoords.length, xCoords, yCoords);
            }
        }

        dgm.setAbsoluteAddressing(DGMArray.ABSOLUTE_ADDRESSING_NORMAL);
    }


    /**
     * Write this symbol to a KMZ document.
     * 
     * @param document
     *            The document.
     * @param placemarks
     *            The placemark storage.
     * @param styles
     *            The styles storage.
     * @param files
     *            The set of files that need to be added to the KMZ.
     * @param gc
     *            A graphics context.
     * @param transformer
     *            A coordinate converter.
     */

    @Override
    public void toKMZ(Document document, ArrayList<Element> placemarks,
            HashMap<String, Element> styles, HashSet<File> files, Graphics gc,
            CoordConverter transformer) {
        mapToDisplayCoordinates(gc, transformer);

        // With no image file, no placemark or icon is added.
        if (imageFile == null) {
            return;
        }

        // The orientation is flipped in direction and kept in 0 to 359; an unset orientation gives
        // 0. For example 90 gives 270, 0 gives 0, and -90 gives 90.
        double thisOrientation = (this.getOrientation() == ORIENTATION_NOT_SET) ? 0.0
                : (360.0 - this.getOrientation() % 360.0) % 360.0;

        /* At this point we need to build the icon's file name and add the icon
         * file to the set of files in the document. */

        File file = new File(ApplicationEnvironment
                .getApplicationEnvironment().getDataRootPath()
                + "/icons/kml", imageFile);
        files.add(file);

        /* Now we proceed with the construction of the placemark. */

        Element parent = createKMLPlacemarkElement(document);

        Element style = document.createElement("Style");
        style.appendChild(createKMLIconStyle(document, color,
                size * 2.0 * 0.33, thisOrientation, file));
        parent.appendChild(style);

        parent.appendChild(createKMLPoint(document, location));

        placemarks.add(parent);
    }

    /**
     * Flush any cached display coordinates.
     */

    @Override
    public void flushDisplayCoordinates() {
        super.flushDisplayCoordinates();

        // Clearing boundingRect is what forces mapToDisplayCoordinates to rebuild every cached
        // shape.
        boundingRect = null;
        pixelPaths = null;
        pixelPolygons = null;
        symbolShape = null;
        boundingShape = null;
        drawingShape = null;
        fillShape = null;
    }

    /**
     * Check if this glyph contains a specified display location.
     * 
     * @param point
     *            The location.
     * @param gc
     *            The graphics context.
     * @param transformer
     *            The coordinate conversion utility.
     */

    @Override
    public boolean contains(Point point, Graphics gc,
            CoordConverter transformer) {
        mapToDisplayCoordinates(gc, transformer);

        // A point counts as inside if it falls within the widened stroke outline or inside a
        // filled polygon.
        if ((boundingShape == null) || !boundingShape.contains(point.x, point.y)) {
            if ((fillShape == null) || !fillShape.contains(point.x, point.y)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Check if this glyph intersects a given rectangle.
     * 
     * @param rectangle
     *            The rectangle.
     * @param gc
     *            The graphics context.
     * @param transformer
     *            The coordinate conversion utility.
     */

    @Override
    public boolean intersects(Rectangle rectangle, Graphics gc,
            CoordConverter transformer) {
        mapToDisplayCoordinates(gc, transformer);

        // This uses the same two-shape test as contains, applied to a rectangle.
        if ((boundingShape == null) || !boundingShape.intersects(rectangle)) {
            if ((fillShape == null) || !fillShape.intersects(rectangle)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Issue an edit command on this glyph.
     * 
     * @param type
     *            The command type.
     * @param action
     *            The command action.
     * @param event
     *            The mouse event that initiated the command, if any.
     * @param gc
     *            The graphics context.
     * @param transformer
     *            The coordinate conversion utility.
     * @return False for a line thickness change; otherwise the result of the
     *         superclass edit.
     */

    @Override
    public boolean startEdit(EditingAction type, ConfigAction action,
            MouseEvent event, Graphics gc, CoordConverter transformer) {
        if (type == EditingAction.LINE_THICKNESS) {
            // The new thickness is applied at once, and no further edit interaction follows. The
            // action is assumed to be a ChoiceAction.
            setThickness(convertStringToInteger(
                    ((ChoiceAction) action).getValue(), 0, Integer.MAX_VALUE,
                    0));
            return false;
        } else {
            return super.startEdit(type, action, event, gc, transformer);
        }
    }

    /**
     * Get the line thickness.
     * 
     * @return The line thickness.
     */

    public int getThickness() {
        return thickness;
    }

    /**
     * Set the line thickness.
     * 
     * @param thickness
     *            The new thickness.
     */

    public void setThickness(int thickness) {
        this.thickness = thickness;
        // The bounds and strokes depend on thickness, so the caches are cleared.
        this.flushDisplayCoordinates();
    }

    /**
     * Get the symbol type.
     * 
     * @return The symbol type.
     */

    public String getType() {
        return id;
    }

    /**
     * Get the basic bounding rectangle.
     * 
     * @param gc
     *            The graphics context.
     * @param transformer
     *            The coordinate conversion utility.
     */

    @Override
    protected Rectangle getBasicBoundingRect(Graphics gc,
            CoordConverter transformer) {
        this.mapToDisplayCoordinates(gc, transformer);
        // A copy is returned so callers cannot change the cached rectangle.
        return new Rectangle(boundingRect);
    }

    /**
     * Get the valid editing actions that can be performed by the user on this
     * glyph.
     * 
     * @return The valid editing actions.
     */

    @Override
    protected Set<EditingAction> getValidEditingActions() {
        return ALLOWABLE_EDITS;
    }

    /**
     * Get a configured edit action. This method is used by glyphs to provide a
     * user-interface for choosing an editing option.
     * 
     * @param actionType
     *            The type of editing action.
     * @param action
     *            The default action.
     * @param point
     *            The point at which the configuration menu will be placed.
     * @param gc
     *            The graphics context.
     * @param transformer
     *            The coordinate conversion utility.
     * @param multipleGlyphs
     *            True if multiple glyphs will be affected by this action, false
     *            if only this glyph will be affected.
     * @return The configured action.
     */

    @Override
    protected ConfigAction getConfiguredEditingAction(EditingAction actionType,
            ConfigAction action, Point point, Graphics gc,
            CoordConverter transformer, boolean multipleGlyphs) {
        if (actionType == EditingAction.LINE_THICKNESS) {
            // The default action is cloned so that showing this glyph's thickness does not alter
            // the shared default.
            action = (ChoiceAction) action.clone();
            ((ChoiceAction) action).setValue(Integer.toString(thickness));

            return action;
        }

        return super.getConfiguredEditingAction(actionType, action, point, gc,
                transformer, multipleGlyphs);
    }

    /**
     * Extract the symbol data from the DOM.
     */

    protected void extractSymbolData() {
        // The symbol tables are static and loaded once, on the first construction that finds them
        // unset. If loading fails they stay null, so the next construction tries again.
        if (symbolNames == null) {

            // Extract the names from the document.

            String[] names = null;
            String[] files = null;
            Point[][][] paths = null;
            Point[][][] polygons = null;
            try {
                File file = new File(ApplicationEnvironment
                        .getApplicationEnvironment().getDataRootPath()
                        + "/config", "MeteorologicalSymbols.xml");
                DocumentBuilderFactory docFactory = DocumentBuilderFactory
                        .newInstance();
                docFactory.setFeature(
                        "http://xml.org/sax/features/external-general-entities",
                        false);
                docFactory.setFeature(
                        "http://xml.org/sax/features/external-parameter-entities",
                        false);
                Document document = docFactory.newDocumentBuilder().parse(file);
                Element root = document.getDocumentElement();

                // "*" matches every descendant element at any depth, in document order, and each
                // one gets a slot in the four tables. Absent NAME or IMAGE attributes come back as
                // empty strings.
                NodeList symbolList = root.getElementsByTagName("*");
                names = new String[symbolList.getLength()];
                files = new String[symbolList.getLength()];
                paths = new Point[symbolList.getLength()][][];
                polygons = new Point[symbolList.getLength()][][];

                for (int j = 0; j < symbolList.getLength(); j++) {
                    Element symbol = (Element) symbolList.item(j);

                    names[j] = symbol.getAttribute("NAME");
                    files[j] = symbol.getAttribute("IMAGE");
                    paths[j] = MetSymbol.getPointsLists(symbol, "PATH");

                    polygons[j] = MetSymbol.getPointsLists(symbol, "POLYGON");
                }
            } catch (Exception e) {
                ApplicationEnvironment.getApplicationEnvironment().logProblem(
                        "XML document creation error: " + e);
                names = null;
                files = null;
                paths = null;
                polygons = null;
            }

            // The static tables are published only after a complete parse, so a failure never
            // leaves them half filled.
            if (names != null) {
                symbolNames = names;
                symbolFiles = files;
                symbolPaths = paths;
                symbolPolygons = polygons;
            }
        }

        /* Find the index of this symbol's data. */

        int j;
        // The first entry whose name equals id wins when names repeat. If none matches, the loop
        // ends with j equal to the table length.
        for (j = 0; (symbolNames != null) && (j < symbolNames.length); j++) {
            if (id.equals(symbolNames[j])) {
                break;
            }
        }

        // An unknown identifier leaves paths and polygons null, so no display data is built and
        // paint draws nothing.
        if ((symbolNames == null) || (j == symbolNames.length)) {
            ApplicationEnvironment.getApplicationEnvironment().logProblem(
                    "Cannot find symbol with identifier \"" + id
                            + "\"; symbol will be empty.");
            paths = null;
            polygons = null;
        } else {
            imageFile = symbolFiles[j];
            // The instance shares the static point arrays rather than copying them, so they must
            // not be modified.
            paths = symbolPaths[j];
            polygons = symbolPolygons[j];
        }
    }

    /**
     * Map geographic locations to display locations and store the result.
     * 
     * @param gc
     *            The graphics context.
     * @param transformer
     *            The coordinate conversion utility.
     */

    @Override
    protected void mapToDisplayCoordinates(Graphics gc,
            CoordConverter transformer) {
        /* Do the parent operations. */

        super.mapToDisplayCoordinates(gc, transformer);

        /* Adjust the paths and polygons by the scale value. */

        if ((boundingRect == null) && ((paths != null) || (polygons != null))) {
            // boundingRect doubles as the cache flag: everything below is rebuilt only when it is
            // null, which flushDisplayCoordinates arranges.
            boundingRect = new Rectangle();
            int totalPoints = 0;

            if (paths != null) {
                pixelPaths = new int[2][paths.length][];
                for (int j = 0; j < paths.length; j++) {
                    int numPoints = paths[j].length;
                    pixelPaths[0][j] = new int[numPoints];
                    pixelPaths[1][j] = new int[numPoints];
                    totalPoints += numPoints;

                    Point adjustedPoint = new Point();
                    for (int k = 0; k < numPoints; k++) {
                        // Cached points are source points scaled by size * 5, rounded by adding
                        // 0.5 and truncating, then offset by pixelLoc. For example point (3, -2),
                        // size 1.5 and pixelLoc (100, 200) give 22.5 + 0.5 = 23, so x = 123, and
                        // -15 + 0.5 = -14.5, which truncates toward zero to -14, so y = 186.
                        adjustedPoint.x = pixelPaths[0][j][k] = (int) (paths[j][k].x
                                * size * 5.0 + 0.5)
                                + pixelLoc.x;
                        adjustedPoint.y = pixelPaths[1][j][k] = (int) (paths[j][k].y
                                * size * 5.0 + 0.5)
                                + pixelLoc.y;

                        // The rectangle is seeded at the first point rather than grown from its
                        // default origin, which would otherwise always pull (0, 0) into the
                        // bounds.
                        if ((j == 0) && (k == 0)) {
                            boundingRect.x = adjustedPoint.x;
                            boundingRect.y = adjustedPoint.y;
                        } else {
                            boundingRect.add(adjustedPoint);
                        }
                    }
                }
            } else {
                pixelPaths = null;
            }

            if (polygons != null) {
                pixelPolygons = new int[2][polygons.length][];
                for (int j = 0; j < polygons.length; j++) {
                    int numPoints = polygons[j].length;
                    pixelPolygons[0][j] = new int[numPoints];
                    pixelPolygons[1][j] = new int[numPoints];
                    totalPoints += numPoints;

                    Point adjustedPoint = new Point();
                    for (int k = 0; k < numPoints; k++) {
                        adjustedPoint.x = pixelPolygons[0][j][k] = (int) (polygons[j][k].x
                                * size * 5.0 + 0.5)
                                + pixelLoc.x;
                        adjustedPoint.y = pixelPolygons[1][j][k] = (int) (polygons[j][k].y
                                * size * 5.0 + 0.5)
                                + pixelLoc.y;

                        // Polygons seed the rectangle only when there are no paths; otherwise the
                        // paths have already seeded it.
                        if ((paths == null) && (j == 0) && (k == 0)) {
                            boundingRect.x = adjustedPoint.x;
                            boundingRect.y = adjustedPoint.y;
                        } else {
                            boundingRect.add(adjustedPoint);
                        }
                    }
                }
            } else {
                pixelPolygons = null;
            }

            // For example, thickness 3 gives growAmount 4, so the rectangle grows 6 pixels on each
            // side. Thickness 0 or 1 gives 4 pixels.
            int growAmount = 2 + ((thickness > 1) ? (thickness - 1) : 0);
            boundingRect.grow(growAmount + 2, growAmount + 2);

            // Both shapes use the non-zero winding rule.

            symbolShape = new GeneralPath(Path2D.WIND_NON_ZERO, totalPoints);
            fillShape = new GeneralPath(Path2D.WIND_NON_ZERO, totalPoints);

            if (paths != null) {
                for (int j = 0; j < pixelPaths[0].length; j++) {
                    for (int k = 0; k < pixelPaths[0][j].length; k++) {
                        if (k == 0) {
                            ((GeneralPath) symbolShape).moveTo(
                                    pixelPaths[0][j][k], pixelPaths[1][j][k]);
                        } else {
                            ((GeneralPath) symbolShape).lineTo(
                                    pixelPaths[0][j][k], pixelPaths[1][j][k]);
                        }
                    }
                }
            }

            if (polygons != null) {
                for (int j = 0; j < pixelPolygons[0].length; j++) {
                    int k;
                    for (k = 0; k < pixelPolygons[0][j].length; k++) {
                        if (k == 0) {
                            ((GeneralPath) symbolShape).moveTo(
                                    pixelPolygons[0][j][k],
                                    pixelPolygons[1][j][k]);
                            ((GeneralPath) fillShape).moveTo(
                                    pixelPolygons[0][j][k],
                                    pixelPolygons[1][j][k]);
                        } else {
                            ((GeneralPath) symbolShape).lineTo(
                                    pixelPolygons[0][j][k],
                                    pixelPolygons[1][j][k]);
                            ((GeneralPath) fillShape).lineTo(
                                    pixelPolygons[0][j][k],
                                    pixelPolygons[1][j][k]);
                        }
                    }
                    // Polygons are closed with an explicit segment in the outline and with
                    // closePath in the fill. The k > 0 guard skips empty polygons.
                    if (k > 0) {
                        ((GeneralPath) symbolShape).lineTo(
                                pixelPolygons[0][j][0], pixelPolygons[1][j][0]);
                        ((GeneralPath) fillShape).closePath();
                    }
                }
            }

            BasicStroke stroke;

            // The hit-test outline is at least 5 pixels wide, so thin symbols can still be picked.
            stroke = new BasicStroke((thickness > 5) ? thickness : 5);
            boundingShape = stroke.createStrokedShape(symbolShape);

            stroke = new BasicStroke(thickness);
            // drawingShape is the outline already stroked, so the fallback paint path fills it to
            // get solid lines.
            drawingShape = stroke.createStrokedShape(symbolShape);
        }
    }

    /**
     * Translate display coordinates of this glyph by a given amount. This
     * method modifies the center coordinates of this glyph and adjusts the
     * display coordinates accordingly.
     * 
     * @param point
     *            The translation amount.
     * @param transformer
     *            The coordinate conversion utility.
     * @return True if the coordinates were translated, false otherwise.
     */

    @Override
    protected boolean translateDisplayCoordinates(Point point,
            CoordConverter transformer) {
        /* Store the old pixel location for comparison to determine the offset
         * values. */

        Point oldPoint = new Point(pixelLoc);

        /* Translate geo and pixel coordinates by translating the location. */

        if (!super.translateDisplayCoordinates(point, transformer)) {
            return false;
        }

        /* Determine the display offset. */

        int xDelta = pixelLoc.x - oldPoint.x;
        int yDelta = pixelLoc.y - oldPoint.y;

        /* Adjust display coordinates, if they have been computed. */

        if ((pixelPaths == null) && (pixelPolygons == null)) {
            return true;
        }

        if (pixelPaths != null) {
            for (int j = 0; j < pixelPaths[0].length; j++) {
                for (int k = 0; k < pixelPaths[0][j].length; k++) {
                    pixelPaths[0][j][k] += xDelta;
                    pixelPaths[1][j][k] += yDelta;
                }
            }
        }

        if (pixelPolygons != null) {
            for (int j = 0; j < pixelPolygons[0].length; j++) {
                for (int k = 0; k < pixelPolygons[0][j].length; k++) {
                    pixelPolygons[0][j][k] += xDelta;
                    pixelPolygons[1][j][k] += yDelta;
                }
            }
        }

        // A new rectangle is translated so that an earlier holder of the old instance does not see
        // it move.
        boundingRect = new Rectangle(boundingRect);
        boundingRect.translate(xDelta, yDelta);

        // The cached data is shifted by the pixel offset instead of being rebuilt, keeping the
        // size and thickness it was built with.
        AffineTransform at = new AffineTransform();
        at.translate(xDelta, yDelta);

        symbolShape = at.createTransformedShape(symbolShape);
        boundingShape = at.createTransformedShape(boundingShape);
        drawingShape = at.createTransformedShape(drawingShape);
        fillShape = at.createTransformedShape(fillShape);

        return true;
    }
}
