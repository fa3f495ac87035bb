/*
 * Creates a glyph of a configured class on a left release when no edit is in progress. It builds
 * the glyph by reflection from subclass-supplied parameters plus the layer's glyph attributes,
 * then starts a creation edit on the layer. If the glyph does not continue after its first event,
 * creation finishes at once. Press, drag and key input is never consumed here.
 */
package gov.priretec.gsd.viz.drawing.action;

import gov.priretec.gsd.tools.glyph.ConfigAction;
import gov.priretec.gsd.tools.glyph.CoordConverter;
import gov.priretec.gsd.tools.glyph.Glyph;
import gov.priretec.gsd.tools.glyph.Glyph.EditingAction;
import gov.priretec.gsd.viz.common.AnnoMouseEvent;
import gov.priretec.gsd.viz.drawing.AnnoDrawingLayer;

import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.widgets.Event;

/**
 * A GlyphAction that creates a new glyph of a given class when the left mouse
 * button is released.
 */
public abstract class GlyphAdditionAction extends GlyphAction
{
    /**
     * Static, so all addition actions share one map. It is cleared at the start of every
     * execution.
     */
    private static HashMap<String, Object> parameters = new HashMap<String, Object>();
    
    protected Class<? extends Glyph> glyphClass;
    
    public GlyphAdditionAction(AnnoDrawingLayer annoDrawingLayer, Class<? extends Glyph> glyphClass)
    {
        super(annoDrawingLayer);
        
        this.glyphClass = glyphClass;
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
        HashMap<String, ConfigAction> atts = this.annoDrawingLayer.getGlyphAttributes();
        
        parameters.clear();
        
        // The subclass fills the map; false aborts without creating anything.
        if(!setGlyphCreationParameters(parameters))
        {
            return;
        }
        //the glyph class is built through its (parameters, attributes) constructor
        Class[] constructorArgTypes = { parameters.getClass(), atts.getClass() };
        // getConstructor needs exact types, so the glyph class must declare a public constructor
        // taking HashMap and the runtime class of the attribute map.
        Object[] constructorArgs = { parameters, atts };
        Glyph glyph = null;
        
        try
        {
            glyph = glyphClass.getConstructor(constructorArgTypes).newInstance(constructorArgs);
        }
        catch(Exception e)
        {
            // On failure nothing is added and no edit starts.
            System.err.println("Glyph creation failed!");
            e.printStackTrace(System.err);
            return;
        }
        
        // Added to the handler's list, so later events go to this glyph's edit.
        glyphs.add(glyph);
        
        this.annoDrawingLayer.startEdit(glyphs, null, false, true);
        
        // False means the glyph is complete after this one event. It is finished, and the list is
        // cleared so the handler leaves edit mode.
        if(glyph.startEdit(EditingAction.FINISH_CREATION, null, new AnnoMouseEvent(event), this.annoDrawingLayer.getSampleGraphics(), transformer) == false)
        {
            this.annoDrawingLayer.finishEdit(glyphs);
            glyphs.clear();
        }
        else
        {
            this.annoDrawingLayer.changeCursorForEdit(glyph.getCursorForCurrentEdit());
        }
    }   
    
    protected abstract boolean setGlyphCreationParameters(HashMap<String, Object> map);
}
