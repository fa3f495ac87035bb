package gov.priretec.gsd.tools.glyph;

import java.awt.Graphics;
import java.awt.Point;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

/**
 * Abstract base class for Symbol subclasses that may be scaled by the user.
 */

public abstract class ScalableSymbol extends Symbol {

    // Protected Static Final Variables

    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS = EnumSet
            .copyOf(Symbol.ALLOWABLE_EDITS);
    static {
        // Copies the parent's set and adds SIZE, so the parent's set stays unchanged and only
        // scalable symbols offer a size edit.
        ALLOWABLE_EDITS.add(Glyph.EditingAction.SIZE);
    }

    // Protected Mutable State Variables

    /**
     * The symbol "size" factor.
     */
    protected double size;

    // Public Constructors

    /**
     * Constructs from public API parameters and internal attributes.
     * 
     * @param params
     *            public API parameters used to initialize state
     * @param attrs
     *            internal attributes used to initialize state
     */
    public ScalableSymbol(HashMap<String, Object> params,
            HashMap<String, ConfigAction> attrs) {

        super(params, attrs);

        // Size is held as its numeric multiplier; getSize() maps it back to a Glyph.Size through
        // typeFor.
        size = getSize("size", attrs).getMultiplier();
    }

    // Public Methods

    @Override
    public boolean equals(Object that) {
        if (super.equals(that) && that instanceof ScalableSymbol
                && size == ((ScalableSymbol) that).size) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {

        /*
         * Combine the superclass hash with the size hash, keeping the result
         * within the int range.
         */

        long h = super.hashCode();
        h = h + new Double(size).hashCode();
        // The long sum can go past the int range; the remainder by 2147483647 always fits in an
        // int. Equal objects have equal sizes, so their hashes still match.
        return (int) (h % 2147483647);
    }

    @Override
    public Object clone() {
        ScalableSymbol glyph = null;
        try {
            glyph = (ScalableSymbol) super.clone();
            glyph.size = size;
        } catch (Exception e) {
            ApplicationEnvironment.getApplicationEnvironment().logBug(
                    "Clone error.", e);
            e.printStackTrace();
        }
        // Returns null if the superclass clone fails, after logging the error.
        return glyph;
    }

    @Override
    public boolean startEdit(Glyph.EditingAction type, ConfigAction act,
            MouseEvent event, Graphics gc, CoordConverter xform) {

        if (type == Glyph.EditingAction.SIZE) {
            // Use configured value directly
            setSize(Glyph.Size.typeFor(((ChoiceAction) act).getValue()));
            // A size edit takes effect at once from the chosen value and returns false without
            // calling the superclass.
            return false;
        }

        return super.startEdit(type, act, event, gc, xform);
    }

    // Public Get/Set methods

    public Glyph.Size getSize() {
        return Glyph.Size.typeFor(size);
    }

    public void setSize(Glyph.Size size) {
        this.size = size.getMultiplier();
        // Cached display coordinates depend on the multiplier, so they are dropped and rebuilt
        // with the new size.
        flushDisplayCoordinates();
    }

    @Override
    protected Set<EditingAction> getValidEditingActions() {
        return ALLOWABLE_EDITS;
    }

    @Override
    protected ConfigAction getConfiguredEditingAction(EditingAction actionType,
            ConfigAction action, Point p, Graphics gc, CoordConverter xform,
            boolean needPath) {

        if (actionType == Glyph.EditingAction.SIZE) {
            // Works on a clone so the shared configured action is not changed; the copy is preset
            // to the current size.
            action = (ChoiceAction) action.clone();
            ((ChoiceAction) action).setValue(Glyph.Size.typeFor(size)
                    .getIdentifier());
            return action;
        }

        return super.getConfiguredEditingAction(actionType, action, p, gc,
                xform, needPath);
    }

}
