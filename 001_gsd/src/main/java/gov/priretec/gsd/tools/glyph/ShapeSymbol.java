package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;
import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/* ------------------------------------------------------------------------- */
/**
 * The abstract base class containing behavior for all symbols having a single
 * simple shape.
 */
public abstract class ShapeSymbol extends Symbol implements Linear, Fillable {

    // Protected Static Constants

    /**
     * Set of editing actions that are allowable for instances of this class.
     */
    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS;

    // Static Initializer

    static {
        // Start from a copy of the superclass set so the shared base set is left unchanged.
        // Latitude orientation is removed, and the shape editing actions are added.
        EnumSet<EditingAction> extraActions = EnumSet.of(EditingAction.RESIZE,
                EditingAction.BORDER_STYLE, EditingAction.LINE_THICKNESS,
                EditingAction.FILL_STYLE, EditingAction.FILL_OPACITY,
                EditingAction.SHAPE_MENU);
        ALLOWABLE_EDITS = EnumSet.copyOf(Symbol.ALLOWABLE_EDITS);
        ALLOWABLE_EDITS.remove(EditingAction.ORIENTED_ALONG_LATITUDE);
        ALLOWABLE_EDITS.addAll(extraActions);
    }

    // Protected Static Methods

    /**
     * Get the fill style for the specified set of parameters.
     * 
     * @param name
     *            Name of the parameter holding the fill style.
     * @param attributes
     *            Possible attributes.
     * @return Fill style.
     */
    protected static FillType getFillStyle(String name,
            HashMap<String, ConfigAction> attributes) {
        // A missing attribute and an unrecognised value both fall back to SOLID. The next two
        // helpers follow the same rule with OPAQUE and SOLID.
        ChoiceAction choice = getChoiceAction(name, attributes);
        if (choice == null) {
            return FillType.SOLID;
        }
        FillType style = FillType.typeFor(choice.getValue());
        return (style == null ? FillType.SOLID : style);
    }

    /**
     * Get the fill opacity for the specified set of parameters.
     * 
     * @param name
     *            Name of the parameter holding the fill opacity.
     * @param attributes
     *            Possible attributes.
     * @return Fill opacity.
     */
    protected static FillOpacity getFillOpacity(String name,
            HashMap<String, ConfigAction> attributes) {
        ChoiceAction choice = getChoiceAction(name, attributes);
        if (choice == null) {
            return FillOpacity.OPAQUE;
        }
        FillOpacity style = FillOpacity.typeFor(choice.getValue());
        return (style == null ? FillOpacity.OPAQUE : style);
    }

    /**
     * Get the border style for the specified set of parameters.
     * 
     * @param name
     *            Name of the parameter holding the border style.
     * @param attributes
     *            Possible attributes.
     * @return Border style.
     */
    protected static BorderStyle getBorderStyle(String name,
            HashMap<String, ConfigAction> attributes) {
        ChoiceAction choice = getChoiceAction(name, attributes);
        if (choice == null) {
            return BorderStyle.SOLID;
        }
        BorderStyle style = BorderStyle.typeFor(choice.getValue());
        return (style == null ? BorderStyle.SOLID : style);
    }

    /**
     * Get the line thickness for the specified set of parameters.
     * 
     * @param name
     *            Name of the parameter holding the line thickness.
     * @param attributes
     *            Possible attributes.
     * @return Line thickness.
     */
    protected static int getLineThickness(String name,
            HashMap<String, ConfigAction> attributes) {
        ChoiceAction choice = getChoiceAction(name, attributes);
        // With no attribute the thickness is 0.
        if (choice == null) {
            return 0;
        }
        return convertStringToInteger(choice.getValue(), 0, Integer.MAX_VALUE,
                0);
    }

    // Protected Variables

    /**
     * Whether the border is visible (<code>false</code> means invisible).
     */
    protected boolean border = true;

    /**
     * Line style for this shape.
     */
    protected LineStyle style = LineStyle.SOLID;

    /**
     * Thickness of the line.
     */
    protected int thickness = 0;

    /**
     * Interior fill color for the polygon. Note that this uses an alpha value
     * to assign a different opacity than the line color.
     */
    protected Color fillColor = Color.black;

    /**
     * Interior fill pattern for the polygon.
     */
    protected FillType fillPattern = FillType.SOLID;

    /**
     * Drawing shape, with the thickness taken into account.
     */
    protected transient Shape drawingShape = null;

    /**
     * Filling shape.
     */
    protected transient Shape fillShape = null;

    /**
     * Boundary shape used for selection purposes.
     */
    protected transient Shape boundingShape = null;

    /**
     * Paint to be used for filling the interior with a pattern.
     */
    protected transient TexturePaint patternPaint = null;

    /**
     * Visual cues to be used during editing.
     */
    protected transient ArrayList<VisualCue> visualCues = null;

    // Public Constructors

    /**
     * Create a shape symbol.
     * 
     * @param parameters
     *            Symbol parameters.
     * @param attributes
     *            Possible parameter attributes, with the keys being the
     *            parameter names and each value holding the appropriate
     *            attributes.
     */
    public ShapeSymbol(HashMap<String, Object> parameters,
            HashMap<String, ConfigAction> attributes) {
        // The superclass constructor runs first because the fill color is derived from the color
        // it sets.
        super(parameters, attributes);

        BorderStyle borderStyle = getBorderStyle("borderStyle", attributes);
        // An INVISIBLE border keeps a SOLID line style and clears the border flag.
        this.style = (borderStyle == BorderStyle.DASHED ? LineStyle.DASHED
                : LineStyle.SOLID);
        this.thickness = getLineThickness("lineThickness", attributes);
        this.border = (borderStyle != BorderStyle.INVISIBLE);
        this.fillPattern = getFillStyle("fillStyle", attributes);
        FillOpacity opacity = getFillOpacity("fillOpacity", attributes);
        // The fill takes the RGB of the line color and the alpha of the chosen opacity. A null
        // color leaves the fill null, which reads as HOLLOW.
        this.fillColor = (color == null ? null : new Color(color.getRed(),
                color.getGreen(), color.getBlue(), opacity.getAlpha()));
    }

    // Public Methods

    @Override
    public boolean equals(Object obj) {
        // Fill colors are compared with null treated as a distinct value. Two hollow shapes
        // compare equal on fill.
        if ((super.equals(obj) == false)
                || !(obj instanceof ShapeSymbol)
                || (border != ((ShapeSymbol) obj).border)
                || (style != ((ShapeSymbol) obj).style)
                || (thickness != ((ShapeSymbol) obj).thickness)
                || ((fillColor == null && ((ShapeSymbol) obj).fillColor != null) || ((fillColor != null) && (fillColor
                        .equals(((ShapeSymbol) obj).fillColor) == false)))
                || (fillPattern != ((ShapeSymbol) obj).fillPattern)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The sum is taken in long so it cannot overflow before the reduction. The result stays
        // strictly between -Integer.MAX_VALUE and Integer.MAX_VALUE.
        return (int) (((long) super.hashCode() + style.hashCode() + thickness
                + (fillColor == null ? 0 : fillColor.hashCode()) + fillPattern
                .hashCode()) % Integer.MAX_VALUE);
    }

    @Override
    public Object clone() {
        // The derived shapes and pixelLoc are cleared so the copy rebuilds its own display
        // geometry on first use instead of sharing the original's. If cloning fails, the error is
        // logged and null is returned.
        ShapeSymbol glyph = null;
        try {
            glyph = (ShapeSymbol) super.clone();
            glyph.style = style;
            glyph.thickness = thickness;
            glyph.fillColor = fillColor;
            glyph.fillPattern = fillPattern;
            glyph.patternPaint = null;
            glyph.drawingShape = null;
            glyph.fillShape = null;
            glyph.boundingShape = null;
            glyph.pixelLoc = null;
        } catch (Exception e) {
            ApplicationEnvironment.getApplicationEnvironment().logBug(
                    "Clone error.", e);
        }
        return glyph;
    }

    @Override
    public void paint(Graphics gc, CoordConverter transformer,
            DisplayProperties properties,
            EditVisualCues editCues, Color selectColor) {
        mapToDisplayCoordinates(gc, transformer);

        /*
         * See if this is to be a selection indication rather than an ordinary
         * paint. If so, fill in the area outside of the drawing lines and fill
         * shape, making sure to use the selection color.
         */
        if (selectColor != null) {
            // Selection highlight: the grown bounding rectangle minus the stroked border and the
            // fill becomes the clip, so filling boundingShape paints only the margin around the
            // visible glyph. The old clip is restored, and the ordinary paint is skipped.
            Area clipArea = new Area(getBasicBoundingRect(gc, transformer));
            if (border && (drawingShape != null)) {
                clipArea.subtract(new Area(drawingShape));
            }
            if (fillShape != null && (fillColor != null)) {
                clipArea.subtract(new Area(fillShape));
            }
            Shape oldClip = ((Graphics2D) gc).getClip();
            gc.setColor(selectColor);
            ((Graphics2D) gc).setClip(clipArea);
            ((Graphics2D) gc).fill(boundingShape);
            ((Graphics2D) gc).setClip(oldClip);
            return;
        }

        /*
         * Paint the background of the shape, if there is some fill color for
         * the interior.
         */
        if (fillShape != null && (fillColor != null)) {
            if (fillPattern == FillType.SOLID) {
                // A solid fill uses the fill color directly. Any other pattern uses the cached
                // texture, and the previous paint is restored afterwards.
                gc.setColor(properties.transform(fillColor));
                ((Graphics2D) gc).fill(fillShape);
            } else {
                Paint oldPaint = ((Graphics2D) gc).getPaint();
                createPatternFillPaintObject(properties);
                ((Graphics2D) gc).setPaint(patternPaint);
                ((Graphics2D) gc).fill(fillShape);
                ((Graphics2D) gc).setPaint(oldPaint);
            }
        }

        /*
         * Paint the border if that is desired.
         */
        if (border && (drawingShape != null)) {
            // A LineStylingGraphics strokes the fill path itself using its own style and
            // thickness, and both settings are restored afterwards. Other contexts render the
            // pre-stroked drawingShape.
            gc.setColor(properties.transform(color));
            if (gc instanceof LineStylingGraphics) {
                LineStylingGraphics lineStylingGC = (LineStylingGraphics) gc;
                LineStylingGraphics.LineStyle oldStyle = lineStylingGC
                        .getLineStyle();
                lineStylingGC
                        .setLineStyle(style == LineStyle.DASHED ? LineStylingGraphics.LineStyle.DASHED
                                : LineStylingGraphics.LineStyle.SOLID);
                float oldThickness = lineStylingGC.getLineThickness();
                lineStylingGC.setLineThickness(border ? thickness : 0);
                ((Graphics2D) gc).draw(fillShape);
                lineStylingGC.setLineStyle(oldStyle);
                lineStylingGC.setLineThickness(oldThickness);
            } else {
                if (border) {
                    ((Graphics2D) gc).draw(drawingShape);
                    ((Graphics2D) gc).fill(drawingShape);
                } else {
                    ((Graphics2D) gc).draw(fillShape);
                }
            }
        }
    }

    @Override
    public void flushDisplayCoordinates() {
        super.flushDisplayCoordinates();
        // Only the shapes derived from display coordinates and the cues are discarded. The pattern
        // texture is kept.
        drawingShape = null;
        fillShape = null;
        boundingShape = null;
        visualCues = null;
    }

    @Override
    public boolean contains(Point point, Graphics gc, CoordConverter transformer) {
        mapToDisplayCoordinates(gc, transformer);
        // A glyph with no bounding shape never registers a hit.
        return (boundingShape == null ? false : boundingShape.contains(point.x,
                point.y));
    }

    @Override
    public boolean intersects(Rectangle rectangle, Graphics gc,
            CoordConverter transformer) {
        mapToDisplayCoordinates(gc, transformer);
        return (boundingShape == null ? false : boundingShape
                .intersects(rectangle));
    }

    @Override
    public void toDGM(DGMArray dgm, Graphics gc, CoordConverter transformer,
            boolean cartesian) {
        mapToDisplayCoordinates(gc, transformer);
        if (fillShape == null) {
            return;
        }

        /*
         * Set up the long DGM vector.
         */
        dgm.setLineTexture(
                (short) (style == LineStyle.DASHED ? 0x00FF : 0xFFFF),
                (short) (style == LineStyle.DASHED ? 16 : 0));

        /*
         * Flatten the path and add coordinates until it ends. For each
         * coordinate, add this as a vector.
         */
        FlatteningPathIterator iterator = new FlatteningPathIterator(
                fillShape.getPathIterator(null), 2.0, 4);
        Coordinate startingPoint = null;
        Coordinate currentPoint = null;
        Point thisPoint = null;
        float coords[] = new float[6];
        ArrayList<Coordinate> points = new ArrayList<Coordinate>();
        while (iterator.isDone() == false) {
            switch (iterator.currentSegment(coords)) {
            case PathIterator.SEG_MOVETO:
                // Adding 0.5 and truncating rounds non-negative pixels to the nearest integer,
                // e.g. 10.6 becomes 11. Negative values round toward zero, e.g. -0.7 becomes 0.
                thisPoint = new Point((int) (coords[0] + 0.5f),
                        (int) (coords[1] + 0.5f));
                currentPoint = transformer.convert(thisPoint);
                startingPoint = currentPoint;
                points.add(currentPoint);
                break;

            case PathIterator.SEG_LINETO:
                thisPoint = new Point((int) (coords[0] + 0.5f),
                        (int) (coords[1] + 0.5f));
                currentPoint = transformer.convert(thisPoint);
                points.add(currentPoint);
                break;

            // The starting point is repeated so the linked vector closes back on itself. Every
            // subpath goes into one point list.
            case PathIterator.SEG_CLOSE:
                points.add(startingPoint);
                break;
            }
            iterator.next();
        }

        /*
         * Add the completed series of vectors.
         */
        short xCoords[] = new short[points.size()];
        short yCoords[] = new short[points.size()];
        for (int i = 0; i < points.size(); i++) {
            Coordinate latLong = points.get(i);
            if (cartesian) {
                Point point = transformer.convert(latLong, false);
                // The short cast keeps only the low 16 bits, so pixel coordinates must lie within
                // -32768..32767.
                xCoords[i] = (short) point.x;
                yCoords[i] = (short) point.y;
            } else {
                // Geographic output is in minutes of arc, with Y negated. For example, 45.5
                // degrees becomes 2730. A Y of 30.25 gives -1815 + 0.5 = -1814.5, which truncates
                // to -1814.
                xCoords[i] = (short) (latLong.getX() * 60.0 + 0.5);
                yCoords[i] = (short) (latLong.getY() * -60.0 + 0.5);
            }
        }
        dgm.addLinkedVectors((short) xCoords.length, xCoords, yCoords);
    }

    @Override
    public void toExtendedDGM(DGMArray dgm, Graphics gc,
            CoordConverter transformer, boolean cartesian) {
        mapToDisplayCoordinates(gc, transformer);
        if (fillShape == null) {
            return;
        }

        /*
         * Set up the long DGM vector.
         */
        dgm.setColorEx(border ? color : new Color(0, 0, 0, 0));
        dgm.setFillColorEx(fillColor == null ? new Color(0, 0, 0, 0)
                : fillColor);
        dgm.setLineTexture(
                (short) (style == LineStyle.DASHED ? 0x00FF : 0xFFFF),
                (short) (style == LineStyle.DASHED ? 16 : 0));

        /*
         * Flatten the path and add coordinates until it ends. For each
         * coordinate, add this as a vector.
         */
        FlatteningPathIterator iterator = new FlatteningPathIterator(
                fillShape.getPathIterator(null), 2.0, 4);
        Coordinate currentPoint = null;
        Point thisPoint = null;
        float coords[] = new float[6];
        ArrayList<Coordinate> points = new ArrayList<Coordinate>();
        while (iterator.isDone() == false) {
            switch (iterator.currentSegment(coords)) {
            // Close segments are ignored here, so the polygon's closing point is not repeated.
            case PathIterator.SEG_MOVETO:
            case PathIterator.SEG_LINETO:
                thisPoint = new Point((int) (coords[0] + 0.5f),
                        (int) (coords[1] + 0.5f));
                currentPoint = transformer.convert(thisPoint);
                points.add(currentPoint);
                break;                
            }
            iterator.next();
        }

        /*
         * Add the completed series of vectors.
         */
        short xCoords[] = new short[points.size()];
        short yCoords[] = new short[points.size()];
        for (int i = 0; i < points.size(); i++) {
            Coordinate latLong = points.get(i);
            if (cartesian) {
                Point point = transformer.convert(latLong, false);
                xCoords[i] = (short) point.x;
                yCoords[i] = (short) point.y;
            } else {
                xCoords[i] = (short) (latLong.getX() * 60.0 + 0.5);
                yCoords[i] = (short) (latLong.getY() * -60.0 + 0.5);
            }
        }
        dgm.addPolygonEx((short) xCoords.length, xCoords, yCoords);
    }

    @Override
    public void toKMZ(Document document, ArrayList<Element> placemarks,
            HashMap<String, Element> styles, HashSet<File> files, Graphics gc,
            CoordConverter transformer) {
        mapToDisplayCoordinates(gc, transformer);
        if (fillShape == null) {
            return;
        }

        /*
         * Create the placemark element.
         */
        Element parent = createKMLPlacemarkElement(document);

        /*
         * Create the style element.
         */
        Element style = document.createElement("Style");
        style.appendChild(createBlankKMLIconStyle(document));
        style.appendChild(createKMLLineStyle(document));
        style.appendChild(createKMLPolygonStyle(document));
        parent.appendChild(style);

        /*
         * Create the polygon.
         */
        Element polygon = document.createElement("Polygon");
        // The tessellate flag is set to 1 so the KML outline follows the terrain.
        polygon.appendChild(createElement(document, "tessellate", "1"));
        Element child = document.createElement("outerBoundaryIs");

        /*
         * Flatten the path and add coordinates until it ends.
         */
        FlatteningPathIterator iterator = new FlatteningPathIterator(
                fillShape.getPathIterator(null), 2.0, 4);
        Coordinate currentPoint = null;
        Point thisPoint = null;
        float coords[] = new float[6];
        ArrayList<Coordinate> points = new ArrayList<Coordinate>();
        while (iterator.isDone() == false) {
            switch (iterator.currentSegment(coords)) {
            case PathIterator.SEG_MOVETO:
            case PathIterator.SEG_LINETO:
                thisPoint = new Point((int) (coords[0] + 0.5f),
                        (int) (coords[1] + 0.5f));
                currentPoint = transformer.convert(thisPoint);
                points.add(currentPoint);
                break;                
            }
            iterator.next();
        }

        /*
         * Add the completed series of vectors to the polygon.
         */
        child.appendChild(createKMLLinearRing(document, points));
        polygon.appendChild(child);

        /*
         * Add the polygon to the placemark element, and add the element to the
         * placemark collection.
         */
        parent.appendChild(polygon);
        placemarks.add(parent);
    }

    @Override
    public boolean startEdit(EditingAction type, ConfigAction action,
            MouseEvent event, Graphics gc, CoordConverter transformer) {
        // The four menu-driven edits are applied at once and return false without reaching the
        // superclass.
        if (type == EditingAction.BORDER_STYLE) {
            setBorderStyle(BorderStyle.typeFor(((ChoiceAction) action)
                    .getValue()));
            return false;
        } else if (type == EditingAction.LINE_THICKNESS) {
            setThickness(convertStringToInteger(
                    ((ChoiceAction) action).getValue(), 0, Integer.MAX_VALUE, 0));
            return false;
        } else if (type == EditingAction.FILL_OPACITY) {
            setFillOpacity(FillOpacity.typeFor(((ChoiceAction) action)
                    .getValue()));
            return false;
        } else if (type == EditingAction.FILL_STYLE) {
            setFillPattern(FillType.typeFor(((ChoiceAction) action).getValue()));
            return false;
        }
        return super.startEdit(type, action, event, gc, transformer);
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        // The fill keeps its own alpha and takes the new RGB. A hollow fill stays null. The
        // texture is discarded because it bakes in the fill color.
        if (fillColor != null) {
            fillColor = new Color(color.getRed(), color.getGreen(),
                    color.getBlue(), fillColor.getAlpha());
        }
        patternPaint = null;
    }

    @Override
    public LineStyle getLineStyle() {
        return style;
    }

    @Override
    public void setLineStyle(LineStyle style) {
        this.style = style;
        flushDisplayCoordinates();
    }

    public BorderStyle getBorderStyle() {
        // The reverse of setBorderStyle: a hidden border reads as INVISIBLE whatever the stored
        // line style is.
        return (border ? (style == LineStyle.DASHED ? BorderStyle.DASHED
                : BorderStyle.SOLID) : BorderStyle.INVISIBLE);
    }

    public void setBorderStyle(BorderStyle style) {
        // Any style other than INVISIBLE shows the border, and only DASHED gives a dashed line.
        border = (style != BorderStyle.INVISIBLE);
        this.style = (style == BorderStyle.DASHED ? LineStyle.DASHED
                : LineStyle.SOLID);
        flushDisplayCoordinates();
    }

    @Override
    public int getThickness() {
        return thickness;
    }

    @Override
    public void setThickness(int thickness) {
        this.thickness = thickness;
        flushDisplayCoordinates();
    }

    @Override
    public boolean isBorderVisible() {
        return border;
    }

    @Override
    public void setBorderVisible(boolean border) {
        this.border = border;
        // Hiding the border resets the line style to SOLID. Showing it again leaves the style as
        // it is.
        if (border == false) {
            this.style = LineStyle.SOLID;
        }
        flushDisplayCoordinates();
    }

    @Override
    public FillOpacity getFillOpacity() {
        // A null fill color means HOLLOW, and any other fill maps its alpha back to an opacity.
        if (fillColor == null) {
            return FillOpacity.HOLLOW;
        }
        return FillOpacity.typeFor(fillColor.getAlpha());
    }

    @Override
    public void setFillOpacity(FillOpacity opacity) {
        // A hollow fill stays hollow here, and only the alpha changes. Fill changes drop the
        // cached texture and image but leave the shapes in place, since the geometry does not
        // depend on the fill.
        fillColor = (fillColor == null ? null : new Color(fillColor.getRed(),
                fillColor.getGreen(), fillColor.getBlue(), opacity.getAlpha()));
        patternPaint = null;
        cachedImageAndOffset = null;
    }

    @Override
    public FillType getFillPattern() {
        return fillPattern;
    }

    @Override
    public void setFillPattern(FillType fillPattern) {
        this.fillPattern = fillPattern;
        patternPaint = null;
        cachedImageAndOffset = null;
    }

    // Protected Methods

    @Override
    protected Rectangle getBasicBoundingRect(Graphics gc,
            CoordConverter transformer) {
        mapToDisplayCoordinates(gc, transformer);
        Rectangle rect = null;
        if (boundingShape == null) {
            // Without a bounding shape, the rectangle is a zero-size box at the glyph's pixel
            // location. Both cases grow by 7 pixels on each side. For example, (100,50,10,20)
            // becomes (93,43,24,34).
            rect = new Rectangle(pixelLoc.x, pixelLoc.y, 0, 0);
        } else {
            rect = boundingShape.getBounds();
        }
        rect.grow(7, 7);
        return rect;
    }

    @Override
    protected Set<EditingAction> getValidEditingActions() {
        return ALLOWABLE_EDITS;
    }

    @Override
    protected ConfigAction getConfiguredEditingAction(EditingAction actionType,
            ConfigAction action, Point point, Graphics gc,
            CoordConverter transformer, boolean multipleGlyphs) {
        switch (actionType) {
        case SHAPE_MENU:
        // Resize and the shape menu are offered only when a single glyph is selected.
        case RESIZE:
            return (multipleGlyphs ? null : action);
        case LINE_THICKNESS:
            // The shared action is cloned before its value is set to this glyph's current state,
            // so other glyphs' menus are not changed.
            action = (ChoiceAction) action.clone();
            ((ChoiceAction) action).setValue(Integer.toString(thickness));
            return action;
        case BORDER_STYLE:
            action = (ChoiceAction) action.clone();
            ((ChoiceAction) action).setValue(border ? style.getIdentifier()
                    : BorderStyle.INVISIBLE.getIdentifier());
            return action;
        case FILL_STYLE:
            action = (ChoiceAction) action.clone();
            ((ChoiceAction) action).setValue(fillPattern.getIdentifier());
            return action;
        case FILL_OPACITY:
            action = (ChoiceAction) action.clone();
            ((ChoiceAction) action)
                    .setValue(fillColor == null ? FillOpacity.HOLLOW
                            .getIdentifier() : FillOpacity.typeFor(
                            fillColor.getAlpha()).getIdentifier());
            return action;
        }
        return super.getConfiguredEditingAction(actionType, action, point, gc,
                transformer, multipleGlyphs);
    }

    /**
     * Create the specified KML line style element.
     * 
     * @param document
     *            Document to which this element will eventually be attached via
     *            insertion into other nodes that will be added. This is used to
     *            generate the element.
     * @return Element that was created.
     */
    protected Element createKMLLineStyle(Document document) {
        Element style = document.createElement("LineStyle");
        style.appendChild(createElement(document, "color",
                (border ? getColorAsABGR(color) : "00000000")));
        style.appendChild(createElement(document, "width",
                Integer.toString(getThickness() + 1)));
        return style;
    }

    /**
     * Create the specified KML polygon style element.
     * 
     * @param document
     *            Document to which this element will eventually be attached via
     *            insertion into other nodes that will be added. This is used to
     *            generate the element.
     * @return Element that was created.
     */
    protected Element createKMLPolygonStyle(Document document) {
        Element style = document.createElement("PolyStyle");
        style.appendChild(createElement(
                document,
                "color",
                (fillColor == null ? "00000000" : getColorAsABGR(fillColor))));
        // A hollow shape is written with fill 0 and a transparent color, and the outline flag
        // follows border visibility.
        style.appendChild(createElement(document, "fill",
                (fillColor == null ? "0" : "1")));
        style.appendChild(createElement(document, "outline",
                (border ? "1" : "0")));
        return style;
    }

    /**
     * Display mapping runs only while pixelLoc is null, so any change that alters the shapes must
     * clear pixelLoc to have them rebuilt. The order matters: the superclass mapping comes first,
     * then the border mapping, and then createShapes builds its shapes from the mapped border.
     */
    @Override
    protected void mapToDisplayCoordinates(Graphics gc,
            CoordConverter transformer) {
        if (pixelLoc == null) {
            super.mapToDisplayCoordinates(gc, transformer);
            mapBorderToDisplayCoordinates(gc, transformer);
            createShapes(gc, transformer);
        }
    }

    @Override
    protected void mapToLatLongCoordinates(Graphics gc,
            CoordConverter transformer) {
        // Unlike display mapping, this always runs and rebuilds the shapes from the new
        // coordinates.
        super.mapToLatLongCoordinates(gc, transformer);
        mapBorderToLatLongCoordinates(gc, transformer);
        createShapes(gc, transformer);
    }

    @Override
    protected boolean translateDisplayCoordinates(Point point,
            CoordConverter transformer) {
        // Both deltas are taken from lastPoint before the superclass call runs. The border check
        // comes first and short-circuits, so nothing moves unless both the border and the base
        // position can be translated.
        int xDelta = point.x - lastPoint.x;
        int yDelta = point.y - lastPoint.y;
        if (canTranslateBorderDisplayCoordinates(xDelta, yDelta, transformer)
                && super.translateDisplayCoordinates(point, transformer)) {
            translateBorderDisplayCoordinates(xDelta, yDelta, transformer);
            // The cached shapes are shifted by the same pixel delta instead of being rebuilt from
            // coordinates.
            AffineTransform at = new AffineTransform();
            at.translate(xDelta, yDelta);
            drawingShape = at.createTransformedShape(drawingShape);
            fillShape = at.createTransformedShape(fillShape);
            boundingShape = at.createTransformedShape(boundingShape);
            return true;
        }
        return false;
    }

    /**
     * Create the shapes necessary for displaying and editing this glyph.
     * 
     * @param gc
     *            Graphics context being utilized for display or editing.
     * @param transformer
     *            Coordinate converter that may be used to map between geographic
     *            coordinates and display pixels.
     */
    protected void createShapes(Graphics gc, CoordConverter transformer) {
        /*
         * Create the basic fill shape for rendering the polygon, and create the
         * bounding shape for selection purposes.
         */
        fillShape = createBasicShape(gc, transformer);
        // With no basic shape, all three shapes become null. Hit tests then return false, and the
        // DGM and KMZ exports write nothing.
        if (fillShape == null) {
            drawingShape = null;
            boundingShape = null;
            return;
        }
        boundingShape = createBoundaryShape(gc, transformer);

        /*
         * Apply the stroke to the basic shape to create the drawing shape.
         */
        float[] dashArray = { 6, 6 };
        // A dashed border uses 6 pixels on and 6 off, starting 9 pixels into the pattern. The
        // miter limit of 10 has no effect because joins are round. The stroke width is the
        // thickness, so changing style or thickness must flush the shapes.
        float dashOffset = (float) (style == LineStyle.DASHED ? 9 : 0);
        BasicStroke stroke = new BasicStroke(thickness, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_ROUND, 10f,
                style == LineStyle.DASHED ? dashArray : null, dashOffset);
        // The drawing shape is the outline of the stroke, not the path itself. This is why the
        // non-styling paint branch both draws and fills it.
        drawingShape = stroke.createStrokedShape(fillShape);
    }

    /**
     * Map the border to display coordinates. If there is no border, this method
     * should do nothing; otherwise it should map the border points and/or other
     * stored coordinates to their display coordinate counterparts.
     * 
     * @param gc
     *            Graphics context applicable to current rendering or editing
     *            operations.
     * @param coordConverter
     *            Converter capable of mapping between geographical and display
     *            coordinates, given the current rendering or editing setup.
     */
    protected abstract void mapBorderToDisplayCoordinates(Graphics gc,
            CoordConverter coordConverter);

    /**
     * Map the border to latitude/longitude coordinates from its current state,
     * assumed to be display coordinates. If there is no border, this method
     * should do nothing; otherwise it should map the border points and/or other
     * stored coordinates to their latitude/longitude counterparts.
     * 
     * @param gc
     *            Graphics context applicable to current rendering or editing
     *            operations.
     * @param coordConverter
     *            Converter capable of mapping between geographical and display
     *            coordinates, given the current rendering or editing setup.
     */
    protected abstract void mapBorderToLatLongCoordinates(Graphics gc,
            CoordConverter coordConverter);

    /**
     * Determine whether the border display coordinates can be translated.
     * 
     * @param xDelta
     *            X axis delta.
     * @param yDelta
     *            Y axis delta.
     * @param converter
     *            Coordinate converter.
     * @return <code>true</code> if translation is possible, <code>false</code>
     *         otherwise.
     */
    protected abstract boolean canTranslateBorderDisplayCoordinates(
            int xDelta, int yDelta, CoordConverter converter);

    /**
     * Translate the border display coordinates in the specified amounts.
     * 
     * @param xDelta
     *            X axis delta.
     * @param yDelta
     *            Y axis delta.
     * @param converter
     *            Coordinate converter.
     * @return <code>true</code> if translation occurred, <code>false</code>
     *         otherwise.
     */
    protected abstract boolean translateBorderDisplayCoordinates(int xDelta,
            int yDelta, CoordConverter converter);

    /**
     * Create the polygon basic shape that is to be used for filling the
     * interior as well as possibly for defining the outline.
     * 
     * @param gc
     *            Graphics context being utilized for display or editing.
     * @param transformer
     *            Coordinate converter that may be used to map between geographic
     *            coordinates and display pixels.
     * @return Polygon shape.
     */
    protected abstract Shape createBasicShape(Graphics gc,
            CoordConverter transformer);

    /**
     * Create the polygon boundary shape to be used for hit-testing for
     * selection.
     * 
     * @param gc
     *            Graphics context being utilized for display or editing.
     * @param transformer
     *            Coordinate converter that may be used to map between geographic
     *            coordinates and display pixels.
     * @return Boundary shape.
     */
    protected abstract Shape createBoundaryShape(Graphics gc,
            CoordConverter transformer);

    /**
     * Create the texture paint object using the glyph's display properties.
     * This is used when the fill pattern is something other than solid.
     * 
     * @param properties
     *            Display properties.
     */
    private void createPatternFillPaintObject(DisplayProperties properties) {
        // The texture is built once and reused until a fill color, opacity or pattern change
        // clears patternPaint. A change in display properties alone does not rebuild it.
        if (patternPaint != null) {
            return;
        }
        // The tile size sets the pattern density: 12 pixels for SPARSE, 6 for MEDIUM and 3
        // otherwise.
        int patternSize = (fillPattern == FillType.SPARSE ? 12
                : (fillPattern == FillType.MEDIUM ? 6 : 3));
        BufferedImage image = new BufferedImage(patternSize, patternSize,
                BufferedImage.TYPE_INT_ARGB);
        Graphics imageGraphics = image.getGraphics();
        imageGraphics.setColor(new Color(0, 0, 0, 0));
        imageGraphics.fillRect(0, 0, patternSize, patternSize);
        imageGraphics.setColor(properties.transform(fillColor));
        // One pixel per column forms a diagonal from bottom-left to top-right on a transparent
        // background. For size 3 these are (0,2), (1,1) and (2,0). Tiling the image turns this
        // into parallel stripes.
        for (int j = 0; j < patternSize; j++) {
            imageGraphics.drawLine(j, patternSize - (1 + j), j, patternSize
                    - (1 + j));
        }
        imageGraphics.dispose();
        patternPaint = new AnnotatedTexturePaint(fillPattern, image,
                new Rectangle(0, 0, patternSize, patternSize));
    }
}
