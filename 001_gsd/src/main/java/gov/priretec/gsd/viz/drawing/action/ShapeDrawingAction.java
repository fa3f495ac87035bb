/*
 * Configures creation of closed-path glyphs on the annotation drawing layer. It passes the chosen
 * glyph class to the superclass and fills the creation parameters with the current frame index and
 * a closed-shape flag.
 */
package gov.priretec.gsd.viz.drawing.action;

import gov.priretec.gsd.tools.glyph.Glyph;
import gov.priretec.gsd.viz.drawing.AnnoDrawingLayer;

import java.util.HashMap;

/**
 * A concrete drawing action for creating closed paths.
 * 
 */
public class ShapeDrawingAction extends GlyphAdditionAction {

    /**
     * Constructor.
     * 
     * @param glyphClass
     */
    public ShapeDrawingAction(AnnoDrawingLayer annoDrawingLayer,
            Class<? extends Glyph> glyphClass) {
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
        // Setting closedShape to true is the only difference from NodePathDrawingAction, which
        // fills the same map but sets the flag to false for open paths.
        parameters.put("closedShape", true);
        return true;
    }

}
