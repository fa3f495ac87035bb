package gov.priretec.gsd.tools.glyph;

import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

/**
 * Class implementing an open or closed Path whose edges are adorned with a
 * scalloping Arc.
 */

public class ScallopedPath extends EdgeAdornedPath {

    // Protected Static Final Variables

    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS_CLOSED = EnumSet
            .copyOf(EdgeAdornedPath.ALLOWABLE_EDITS_CLOSED);
    static {
        // Closed paths get no user choice of decorations side, because finishEdit picks the
        // outside edge itself.
        ALLOWABLE_EDITS_CLOSED.remove(Glyph.EditingAction.DECORATIONS_SIDE);
    }

    // Public Constructors

    /**
     * Constructs from public API parameters and internal attributes.
     * 
     * @param params
     *            public API parameters used to initialize state
     * @param attrs
     *            internal attributes used to initialize state
     */
    public ScallopedPath(HashMap<String, Object> params,
            HashMap<String, ConfigAction> attrs) {

        super(params, attrs);

        createAdornments();
    }

    // Public Methods

    @Override
    public boolean equals(Object that) {
        if (super.equals(that) && that instanceof ScallopedPath) {
            return true;
        }
        return false;
    }

    @Override
    public void finishEdit(MouseEvent event, Graphics gc, CoordConverter xform) {

        /*
         * The inside/outside test needs the finished path, so the decorations
         * side is only checked for flipping when the edit type was
         * FINISH_CREATION.
         */

        EditType type = editType;
        // The edit type is read before the superclass call, which may change it.
        super.finishEdit(event, gc, xform);

        if (type == EditType.FINISH_CREATION
                && flipDecorationsToOutsideEdge(gc, xform)) {
            // After a flip the adornments must be drawn on the other side, so cached display
            // coordinates are dropped.
            flushDisplayCoordinates();
        }
    }

    // Protected Get/Set methods

    @Override
    protected Set<EditingAction> getValidEditingActions() {
        return (closed ? ALLOWABLE_EDITS_CLOSED : ALLOWABLE_EDITS_OPEN);
    }

    @Override
    protected double getIntervalWithin() {
        // The scallop spacing grows with size; for example, a multiplier of 1.5 gives 36.
        return 24d * (size.getMultiplier());
    }

    @Override
    protected double getIntervalBetween() {
        // No gap between scallops, so the arcs run unbroken along each edge.
        return 0.0;
    }

    // Protected Methods

    /**
     * Flips the side on which decorations are drawn to the outside of the final
     * edge. This is done only if the path shape is closed and when more of the
     * first adornment's projection apexes fall inside the drawn path outline
     * than outside it.
     * 
     * @param gc
     *            graphics context to draw in
     * @param xform
     *            coordinate converter to map drawing coordinates when none are
     *            available
     * @return true if side was flipped; false if not
     */
    protected boolean flipDecorationsToOutsideEdge(Graphics gc,
            CoordConverter xform) {

        if (!isClosed()) {
            return false;
        }

        /*
         * Only the first adornment, the single arc adornment, is examined.
         */

        mapToDisplayCoordinates(gc, xform);

        // Display coordinates are mapped first so the apexes and pathShape are compared in the
        // same space.
        ArrayList<Point> apexes = ((ArcEdgeAdornment) getAdornments()[0])
                .getProjectionApexes(gc, xform);
        int positions = 0;
        for (int j = 0; j < apexes.size(); j++) {
            // Inside counts -1 and outside +1; for example, 5 inside and 3 outside gives -2 and
            // flips. A tie or no apexes leaves the side as it is.
            positions += (pathShape.contains(apexes.get(j)) ? (-1) : 1);
        }

        if (positions < 0) {
            setDecorationsSide(getDecorationsSide() == DecorationsSide.RIGHT ? DecorationsSide.LEFT
                    : DecorationsSide.RIGHT);
            return true;
        }

        return false;
    }

    @Override
    protected int getPaintingMode() {
        return 0;
    }

    @Override
    protected void createAdornments() {

        super.createAdornments();

        addAdornment(new ArcEdgeAdornment(this, color, rightSide, true,
                0.0, intervalWithin, 0.0, false));
    }

}
