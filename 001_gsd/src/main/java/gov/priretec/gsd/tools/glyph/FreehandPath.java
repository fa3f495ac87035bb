package gov.priretec.gsd.tools.glyph;

import java.awt.Graphics;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

/**
 * Implementation of a path drawn freehand: its points are collected while the
 * mouse is dragged and then smoothed as the smoothing type says. A section of
 * it may later be redrawn freehand.
 */
public class FreehandPath extends Path {

    // Public Static Classes

    /**
     * Smoothing applied to the points of a freehand path; each identifier
     * names the toolbar icon <code>smoothingType-&lt;identifier without
     * spaces&gt;.png</code>.
     */
    public static enum Smoothing {
        NONE("None"), LIGHT("Light"), MODERATE("Moderate"), HEAVY("Heavy");

        private static final EnumSet<Smoothing> allTypes = EnumSet
                .allOf(Smoothing.class);

        /**
         * Get the smoothing with the specified identifier.
         * 
         * @param identifier
         *            Identifier.
         * @return Smoothing, or null if there is none of that identifier.
         */
        public static Smoothing typeFor(String identifier) {
            for (Smoothing type : allTypes) {
                if (type.identifier.equals(identifier)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * @return Identifiers of all smoothing types, from none to heavy.
         */
        public static String[] getList() {
            return new String[] { NONE.identifier, LIGHT.identifier,
                    MODERATE.identifier, HEAVY.identifier };
        }

        private Smoothing(String identifier) {
            this.identifier = identifier;
        }

        /**
         * @return Identifier.
         */
        public String getIdentifier() {
            return identifier;
        }

        private final String identifier;
    }

    // Protected Static Constants

    /**
     * Set of editing actions that are allowable for open paths.
     */
    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS_OPEN;

    /**
     * Set of editing actions that are allowable for closed paths.
     */
    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS_CLOSED;

    // Static Initializer

    static {
        ALLOWABLE_EDITS_OPEN = EnumSet.copyOf(Path.ALLOWABLE_EDITS_OPEN);
        ALLOWABLE_EDITS_OPEN.add(EditingAction.CHANGE_PATH);
        ALLOWABLE_EDITS_CLOSED = EnumSet.copyOf(Path.ALLOWABLE_EDITS_CLOSED);
        ALLOWABLE_EDITS_CLOSED.add(EditingAction.CHANGE_PATH);
    }

    // Protected Variables

    /**
     * Smoothing applied to the points drawn.
     */
    protected Smoothing smoothing = Smoothing.MODERATE;

    // Public Constructors

    /**
     * Create a freehand path.
     * 
     * @param parameters
     *            Glyph parameters.
     * @param attributes
     *            Possible parameter attributes, with the keys being the
     *            parameter names and each value holding the appropriate
     *            attributes; "smoothingType" gives the smoothing.
     */
    public FreehandPath(HashMap<String, Object> parameters,
            HashMap<String, ConfigAction> attributes) {
        super(parameters, attributes);
        ChoiceAction choice = getChoiceAction(SMOOTHING_TYPE, attributes);
        Smoothing type = (choice == null ? null : Smoothing.typeFor(choice
                .getValue()));
        this.smoothing = (type == null ? Smoothing.MODERATE : type);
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
        return (super.equals(obj) && (obj instanceof FreehandPath) && (smoothing == ((FreehandPath) obj).smoothing));
    }

    /**
     * @return An integer hash code for the calling object.
     */
    @Override
    public int hashCode() {
        return (int) (((long) super.hashCode() + smoothing.hashCode()) % Integer.MAX_VALUE);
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

    // Protected Methods

    @Override
    protected Set<EditingAction> getValidEditingActions() {
        return (closed ? ALLOWABLE_EDITS_CLOSED : ALLOWABLE_EDITS_OPEN);
    }

    @Override
    protected boolean processEventDuringCreation(MouseEvent e, Graphics g,
            CoordConverter converter) {
        // TODO(glyph): behaviour
        return super.processEventDuringCreation(e, g, converter);
    }

    /**
     * Smooth the points drawn as the smoothing type says.
     * 
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     */
    protected void smooth(Graphics g, CoordConverter converter) {
        // TODO(glyph): behaviour
    }

    /**
     * Determine whether the calling object paints the given visual cues.
     * 
     * @param editVisualCues
     *            Visual cues.
     * @return True for freehand editing cues.
     */
    @Override
    protected boolean displaysVisualCues(EditVisualCues editVisualCues) {
        return (editVisualCues == EditVisualCues.FREEHAND_EDIT);
    }
}
