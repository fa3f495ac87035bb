/*
 * Drives area or click selection on the layer: a left press starts a selection attempt, drags
 * extend it, and the release ends it with the shift state. The handler calls these methods only
 * when no edit is in progress, so shiftDown is updated only from key events received then.
 */
package gov.priretec.gsd.viz.drawing.action;

import gov.priretec.gsd.tools.glyph.CoordConverter;
import gov.priretec.gsd.tools.glyph.Glyph;
import gov.priretec.gsd.tools.glyph.Glyph.EditVisualCues;
import gov.priretec.gsd.viz.drawing.AnnoDrawingLayer;

import java.awt.Point;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/**
 * Selects glyphs through left mouse button presses, drags and releases,
 * tracking whether the shift key is held down.
 */
public class GlyphMultipleSelectAction extends GlyphAction
{   
    /**
     * Not updated by shift releases that occur while an edit is in progress, since those keys go
     * to the edit instead.
     */
    boolean shiftDown = false;
    
    public GlyphMultipleSelectAction(AnnoDrawingLayer annoDrawingLayer)
    {
        super(annoDrawingLayer);
    }
    
    @Override
	public EditVisualCues getGlyphVisualCues()
	{
		return EditVisualCues.NONE;
	}
    
    @Override
    public boolean consumeMouseLeftButtonPress(int x, int y, CoordConverter transformer)
    {
        this.annoDrawingLayer.selectionAttemptStarted(new Point(x, y));
        // Returning true keeps the press from the layer's other handlers.
        return true;
    }
    
    @Override
    public boolean consumeMouseLeftButtonDrag(int x, int y, CoordConverter transformer)
    {
        this.annoDrawingLayer.selectionAttemptDragged(new Point(x, y));
        return true;
    }

    @Override
    public boolean consumeKeyPress(int keyCode, CoordConverter transformer)
    {
        // Only the shift key is consumed; all other keys return false.
        if(keyCode == SWT.SHIFT)
        {
            this.shiftDown = true;
            return true;
        }
        
        return false;
    }

    @Override
    public boolean consumeKeyRelease(int keyCode, CoordConverter transformer)
    {
        if(keyCode == SWT.SHIFT)
        {
            this.shiftDown = false;
            return true;
        }
        
        return false;
    }
    
    @Override
    public void beginExecution(Event event, CoordConverter transformer, List<Glyph> glyphs)
    {
        // The release point and shift state go to the layer to end the attempt; the glyph list is
        // left empty, so no edit starts.
        this.annoDrawingLayer.selectionAttemptEnded(new Point(event.x, event.y), this.shiftDown);
    }
}
