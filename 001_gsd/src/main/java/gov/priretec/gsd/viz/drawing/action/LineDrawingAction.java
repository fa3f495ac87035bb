/*
 * Configures creation of line glyphs on the annotation drawing layer. The glyph class comes in
 * through the constructor, and setGlyphCreationParameters adds the layer's current frame index to
 * the parameter map before a glyph is created.
 */
package gov.priretec.gsd.viz.drawing.action;

import gov.priretec.gsd.tools.glyph.Line;
import gov.priretec.gsd.viz.drawing.AnnoDrawingLayer;

import java.util.HashMap;

public class LineDrawingAction extends GlyphAdditionAction {

    /**
     * Constructor.
     * 
     * @param glyphClass
     */
    public LineDrawingAction(AnnoDrawingLayer annoDrawingLayer,
            Class<? extends Line> glyphClass) {
        super(annoDrawingLayer, glyphClass);
        this.glyphClass = glyphClass;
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
        // The index is stored under the literal key frameIndex, and the method returns true in
        // every case.
        parameters.put("frameIndex", annoDrawingLayer.getFrameIndex());
        return true;
    }

}
