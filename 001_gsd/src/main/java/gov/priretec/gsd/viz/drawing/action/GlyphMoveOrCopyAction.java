/*
 * Starts a move, or a copy, of the topmost glyph under a left release point. The clone is edited
 * while the original is either handed to the layer to be replaced (move) or left in place (copy).
 * If the clone declines to start editing, the layer's edit is cancelled and the handler stays
 * idle. Press, drag and key input is never consumed.
 */
package gov.priretec.gsd.viz.drawing.action;

import gov.priretec.gsd.tools.glyph.CoordConverter;
import gov.priretec.gsd.tools.glyph.Glyph;
import gov.priretec.gsd.tools.glyph.Glyph.EditVisualCues;
import gov.priretec.gsd.tools.glyph.Glyph.EditingAction;
import gov.priretec.gsd.viz.common.AnnoMouseEvent;
import gov.priretec.gsd.viz.drawing.AnnoDrawingLayer;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Event;

/**
 * Moves or copies the topmost glyph under the point where the left mouse
 * button is released.
 */
public class GlyphMoveOrCopyAction extends GlyphAction
{
    /**
     * True makes the edit a MOVE_ONLY of a clone that leaves the original in place.
     */
    protected boolean shouldCopy;
    
    public GlyphMoveOrCopyAction(AnnoDrawingLayer annoDrawingLayer, boolean shouldCopy)
    {
        super(annoDrawingLayer);
        
        this.shouldCopy = shouldCopy;
    }
    
    @Override
    public Glyph.EditVisualCues getGlyphVisualCues()
    {
        // Move mode shows MOVE cues; copy mode uses the default, NONE.
        return shouldCopy? super.getGlyphVisualCues() : EditVisualCues.MOVE;
    }

    @Override
    public boolean consumeMouseLeftButtonPress(int x, int y, CoordConverter transformer)
    {
        return false;
    }

    @Override
    public boolean consumeMouseLeftButtonDrag(int x, int y, CoordConverter transformer)
    {
        return false;
    }

    @Override
    public boolean consumeKeyPress(int keyCode, CoordConverter transformer)
    {
        return false;
    }

    @Override
    public boolean consumeKeyRelease(int keyCode, CoordConverter transformer)
    {
        return false;
    }
    
    @Override
    public void beginExecution(Event event, CoordConverter transformer, List<Glyph> glyphs)
    {
        Glyph oldGlyph = this.annoDrawingLayer.getTopmostGlyphContainingPoint(new Point(event.x, event.y));
        
        // A release over no glyph does nothing.
        if(oldGlyph == null) return;
        
        Glyph glyph = (Glyph)oldGlyph.clone();
        glyphs.add(glyph);
        
        ArrayList<Glyph> oldGlyphs = null;
        if(!shouldCopy)
        {
        	// Only for a move is the original passed as the glyph to replace; null means none.
        	oldGlyphs = new ArrayList<Glyph>();
        	oldGlyphs.add(oldGlyph);
        }
        
        this.annoDrawingLayer.startEdit(glyphs, oldGlyphs, true, true);
        
        // On a false start the edit is cancelled, not finished, so no copy or move takes effect.
        if(glyph.startEdit(shouldCopy? EditingAction.MOVE_ONLY : EditingAction.MOVE, null, new AnnoMouseEvent(event), this.annoDrawingLayer.getSampleGraphics(), transformer) == false)
        {
            this.annoDrawingLayer.cancelEdit();
            glyphs.clear();
        }
        else
        {
            this.annoDrawingLayer.changeCursorForEdit(glyph.getCursorForCurrentEdit());
        }
    }
}
