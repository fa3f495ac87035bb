package gov.priretec.gsd.viz.drawing.action;

import gov.priretec.gsd.tools.glyph.Annotation;
import gov.priretec.gsd.viz.drawing.AnnoDrawingLayer;

import java.util.HashMap;

/**
 * A concrete drawing action for creating glyphs associated with textual
 * elements, such as {@link Annotation} glyphs.
 * 
 */
public class TextDrawingAction extends GlyphAdditionAction {

    /**
     * Constructor.
     * 
     * @param glyphClass
     */
    public TextDrawingAction(AnnoDrawingLayer annoDrawingLayer,
            Class<? extends Annotation> glyphClass) {
        // Only Annotation subclasses are accepted, so every glyph this action creates is an
        // Annotation.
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
        // Only the frame index is supplied here; no text content is set at creation.
        parameters.put("frameIndex", annoDrawingLayer.getFrameIndex());
        return true;
    }

}
