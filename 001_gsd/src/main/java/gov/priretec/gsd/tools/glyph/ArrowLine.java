/*
 * A straight line with an arrowhead adornment sized by a selectable size, e.g. a multiplier of 1.5
 * gives a length of 30. SIZE is added to the line's editing actions, and a SIZE edit goes through
 * setSize. setSize replaces the arrow and flushes display coordinates. finishEdit does the same
 * rebuild after either endpoint is dragged, so the arrow follows the line's new geometry. The
 * configured SIZE action is a clone set to the current size identifier.
 */
package gov.priretec.gsd.tools.glyph;

import java.awt.Graphics;
import java.awt.Point;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

public class ArrowLine extends Line {
    /**
     * A copy, so Line's own edit set stays without SIZE.
     */
    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS =
        EnumSet.copyOf(Line.ALLOWABLE_EDITS);
    static {        
        ALLOWABLE_EDITS.add(EditingAction.SIZE);
    }
    
    /** 
     * The current size.
     */
    protected  Size  size;

    /**
     * Constructor.
     * 
     * @param parameters
     * @param attributes
     */
    public ArrowLine(HashMap<String, Object> parameters, 
            HashMap<String, ConfigAction> attributes) {
        super(parameters, attributes);
        size = getSize("size", attributes);
        addAdornment(new ArrowAdornment(this, color, true,
                Math.PI / 3, 20d * size.getMultiplier()));
    }
    
    @Override
    public boolean startEdit(EditingAction key, ConfigAction action,
            MouseEvent e, Graphics gc, CoordConverter transformer) {
        if (key == EditingAction.SIZE) {
            setSize(Size.typeFor(((ChoiceAction) action).getValue()));
            return false;
        } else {
            return super.startEdit(key, action, e, gc, transformer);
        }
    }
    
    @Override
    public void finishEdit(MouseEvent e, Graphics gc, CoordConverter transformer) {
        // Only endpoint moves change the line's direction, so only these need the arrow rebuilt.
        if ((editType == EditType.MOVE_LOC_1) || (editType == EditType.MOVE_LOC_2)) {
            // The superclass must finish the move first so the new arrow is built against the
            // updated endpoints.
            super.finishEdit(e, gc, transformer);            
            removeAllAdornments();
            addAdornment(new ArrowAdornment(this, color, true,
                    Math.PI / 3, 20d * size.getMultiplier()));
            // Drops cached display coordinates so the rebuilt arrow is drawn at the new position.
            flushDisplayCoordinates();
        } else {
            super.finishEdit(e, gc, transformer);
        }
    }

    public Size getSize() {
        return size;
    }

    public void setSize(Size size) {
        this.size = size;
        // Removing everything before adding leaves a single arrow at the new length.
        removeAllAdornments();
        addAdornment(new ArrowAdornment(this, color, true,
                Math.PI / 3, 20d * size.getMultiplier()));
        flushDisplayCoordinates();
    }    

    @Override
    protected Set<EditingAction> getValidEditingActions() {
        return ALLOWABLE_EDITS;
    }

    @Override
    protected ConfigAction getConfiguredEditingAction(EditingAction key,
            ConfigAction activeAction, Point mousePoint, Graphics gc,
            CoordConverter transformer, boolean useMousePoint) {
        if (key == EditingAction.SIZE) {
            // The clone keeps the shared configured action unchanged.
            activeAction = (ChoiceAction) activeAction.clone();
            ((ChoiceAction) activeAction).setValue(size.getIdentifier());
            return activeAction;
        } else {
            return super.getConfiguredEditingAction(
                    key, activeAction, mousePoint, gc, transformer, useMousePoint);
        }
    }
}
