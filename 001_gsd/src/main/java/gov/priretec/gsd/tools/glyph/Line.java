package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;
import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of a straight line between two points. It is created by
 * clicking at its first point and dragging to its second; either end may be
 * moved afterwards.
 */
public class Line extends MultiPointGlyph implements Linear {

    // Protected Static Constants

    /**
     * Set of editing actions that are allowable for instances of this class.
     */
    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS;

    // Static Initializer

    static {
        ALLOWABLE_EDITS = EnumSet.copyOf(GlyphImpl.ALLOWABLE_EDITS);
        ALLOWABLE_EDITS.addAll(EnumSet.of(EditingAction.MOVE_NODE,
                EditingAction.LINE_STYLE, EditingAction.LINE_THICKNESS));
    }

    // Protected Variables

    /**
     * First point of the line in latitude and longitude.
     */
    protected Coordinate location1 = null;

    /**
     * Second point of the line in latitude and longitude.
     */
    protected Coordinate location2 = null;

    /**
     * First point of the line in display coordinates.
     */
    protected transient Point pixelLoc1 = null;

    /**
     * Second point of the line in display coordinates.
     */
    protected transient Point pixelLoc2 = null;

    /**
     * Line style.
     */
    protected LineStyle style = LineStyle.SOLID;

    /**
     * Thickness of the line.
     */
    protected int thickness = 0;

    // Public Constructors

    /**
     * Create a line.
     * 
     * @param parameters
     *            Glyph parameters.
     * @param attributes
     *            Possible parameter attributes, with the keys being the
     *            parameter names and each value holding the appropriate
     *            attributes.
     */
    public Line(HashMap<String, Object> parameters,
            HashMap<String, ConfigAction> attributes) {
        super(parameters, attributes);
        ChoiceAction choice = getChoiceAction(LINE_STYLE, attributes);
        LineStyle lineStyle = (choice == null ? null : LineStyle
                .typeFor(choice.getValue()));
        this.style = (lineStyle == null ? LineStyle.SOLID : lineStyle);
        this.thickness = ShapeSymbol.getLineThickness(LINE_THICKNESS,
                attributes);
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
        if ((super.equals(obj) == false) || (obj instanceof Line == false)) {
            return false;
        }
        Line line = (Line) obj;
        return (((location1 == null) ? line.location1 == null : location1
                .equals(line.location1))
                && ((location2 == null) ? line.location2 == null : location2
                        .equals(line.location2))
                && (style == line.style) && (thickness == line.thickness));
    }

    /**
     * @return An integer hash code for the calling object.
     */
    @Override
    public int hashCode() {
        return (int) (((long) super.hashCode()
                + (location1 == null ? 0L : location1.hashCode())
                + (location2 == null ? 0L : location2.hashCode())
                + style.hashCode() + thickness) % Integer.MAX_VALUE);
    }

    /**
     * Get a deep copy of the calling object.
     * 
     * @return The copy.
     */
    @Override
    public Object clone() {
        Line glyph = (Line) super.clone();
        if (glyph != null) {
            glyph.location1 = (location1 == null ? null
                    : (Coordinate) location1.clone());
            glyph.location2 = (location2 == null ? null
                    : (Coordinate) location2.clone());
            glyph.pixelLoc1 = (pixelLoc1 == null ? null : new Point(pixelLoc1));
            glyph.pixelLoc2 = (pixelLoc2 == null ? null : new Point(pixelLoc2));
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

    @Override
    public boolean startEdit(EditingAction editingAction,
            ConfigAction selection, MouseEvent e, Graphics g,
            CoordConverter converter) {
        // TODO(glyph): behaviour
        return super.startEdit(editingAction, selection, e, g, converter);
    }

    @Override
    public boolean edit(MouseEvent e, Graphics g, CoordConverter converter) {
        // TODO(glyph): behaviour
        return super.edit(e, g, converter);
    }

    @Override
    public void finishEdit(MouseEvent e, Graphics g, CoordConverter converter) {
        // TODO(glyph): behaviour
        super.finishEdit(e, g, converter);
    }

    public LineStyle getLineStyle() {
        return style;
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.style = lineStyle;
        flushDisplayCoordinates();
    }

    public int getThickness() {
        return thickness;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
        flushDisplayCoordinates();
    }

    // Protected Methods

    @Override
    protected Rectangle getBasicBoundingRect(Graphics g,
            CoordConverter converter) {
        // TODO(glyph): behaviour
        return new Rectangle();
    }

    /**
     * Map the two points to display coordinates, unless already mapped.
     * 
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     */
    @Override
    protected void mapToDisplayCoordinates(Graphics g, CoordConverter converter) {
        if ((pixelLoc1 == null) && (location1 != null)) {
            pixelLoc1 = converter.convert(location1);
        }
        if ((pixelLoc2 == null) && (location2 != null)) {
            pixelLoc2 = converter.convert(location2);
        }
    }

    @Override
    protected Set<EditingAction> getValidEditingActions() {
        return ALLOWABLE_EDITS;
    }
}
