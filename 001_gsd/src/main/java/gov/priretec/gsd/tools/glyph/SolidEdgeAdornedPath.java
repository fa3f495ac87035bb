package gov.priretec.gsd.tools.glyph;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

/**
 * Abstract base class for open EdgeAdornedPath subclasses that are drawn with
 * solid lines. This is for use by subclasses that have no need of line
 * patterns (dashed, dotted, etc.).
 */

public abstract class SolidEdgeAdornedPath extends EdgeAdornedPath {

    // Protected Static Final Variables

    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS = EnumSet
            .copyOf(EdgeAdornedPath.ALLOWABLE_EDITS_OPEN);
    static {
        // The style is always SOLID, so a line style edit would have no effect.
        ALLOWABLE_EDITS.remove(Glyph.EditingAction.LINE_STYLE);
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
    public SolidEdgeAdornedPath(HashMap<String, Object> params,
            HashMap<String, ConfigAction> attrs) {

        super(params, attrs);

        // Set after the superclass constructor so that any style or closed value from params or
        // attrs is overridden; these paths are always solid and open.
        style = Linear.LineStyle.SOLID;
        closed = false;
    }

    // Protected Get/Set methods

    @Override
    protected Set<EditingAction> getValidEditingActions() {
        return ALLOWABLE_EDITS;
    }

}
