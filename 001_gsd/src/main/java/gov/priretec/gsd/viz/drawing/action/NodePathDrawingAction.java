package gov.priretec.gsd.viz.drawing.action;

import gov.priretec.gsd.tools.glyph.Glyph;
import gov.priretec.gsd.viz.drawing.AnnoDrawingLayer;

import java.util.HashMap;

/**
 * A concrete drawing action for creating glyphs associated with painting of
 * open node paths.
 * 
 */
public class NodePathDrawingAction extends GlyphAdditionAction {

    /**
     * Constructor.
     * 
     * @param glyphClass
     */
    public NodePathDrawingAction(AnnoDrawingLayer annoDrawingLayer,
            Class<? extends Glyph> glyphClass) {
        // Accepts any Glyph subclass, the same range as ShapeDrawingAction.
        super(annoDrawingLayer, glyphClass);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * gov.priretec.gsd.viz.drawing.action.GlyphAdditionAction#setGlyphCreationParameters
     * (java.util.HashMap)
     */
    @Override
    protected boolean setGlyphCreationParameters(
            HashMap<String, Object> parameters) {
        parameters.put("frameIndex", annoDrawingLayer.getFrameIndex());
        // This false flag is the only parameter that separates open node paths from the closed
        // shapes made by ShapeDrawingAction.
        parameters.put("closedShape", false);
        return true;
    }

}
