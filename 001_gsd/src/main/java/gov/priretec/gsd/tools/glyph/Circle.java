package gov.priretec.gsd.tools.glyph;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.util.HashMap;

/**
 * Implementation of a circle symbol that consists of a center point and a
 * point on its rim, which sets the radius.
 */
public class Circle extends ShapeSymbol {
    // protected data

    /**
     * Point on the rim of the circle in latitude and longitude.
     */
    protected Coordinate location2 = null;

    /**
     * Point on the rim of the circle in screen coordinates.
     */
    protected transient Point pixelLoc2 = null;

    // public methods

    /**
     * Constructor.
     * 
     * @param parameters
     *            Symbol information.
     * @param attributes
     *            Action configuration information for this symbol.
     */
    public Circle(HashMap<String, Object> parameters,
            HashMap<String, ConfigAction> attributes) {
        super(parameters, attributes);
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
        return (super.equals(obj) && (obj instanceof Circle) && ((location2 == null) ? ((Circle) obj).location2 == null
                : location2.equals(((Circle) obj).location2)));
    }

    /**
     * @return An integer hash code for the calling object.
     */
    @Override
    public int hashCode() {
        return (int) ((super.hashCode() + (location2 == null ? 0L : location2
                .hashCode())) % Integer.MAX_VALUE);
    }

    /** Get a deep copy of the calling object. */
    @Override
    public Object clone() {
        Circle glyph = (Circle) super.clone();
        if (glyph != null) {
            glyph.location2 = (location2 == null ? null
                    : (Coordinate) location2.clone());
            glyph.pixelLoc2 = null;
        }
        return glyph;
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

    // protected methods

    @Override
    protected void mapBorderToDisplayCoordinates(Graphics gc,
            CoordConverter transformer) {
        // TODO(glyph): behaviour
    }

    @Override
    protected void mapBorderToLatLongCoordinates(Graphics gc,
            CoordConverter transformer) {
        // TODO(glyph): behaviour
    }

    @Override
    protected boolean canTranslateBorderDisplayCoordinates(int xDelta,
            int yDelta, CoordConverter transformer) {
        // TODO(glyph): behaviour
        return true;
    }

    @Override
    protected boolean translateBorderDisplayCoordinates(int xDelta, int yDelta,
            CoordConverter transformer) {
        // TODO(glyph): behaviour
        return true;
    }

    @Override
    protected Shape createBasicShape(Graphics gc, CoordConverter transformer) {
        // TODO(glyph): behaviour
        return null;
    }

    @Override
    protected Shape createBoundaryShape(Graphics gc, CoordConverter transformer) {
        // TODO(glyph): behaviour
        return null;
    }
}
