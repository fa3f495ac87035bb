package gov.priretec.gsd.viz.drawing.action;

import gov.priretec.gsd.tools.glyph.FreehandPath;
import gov.priretec.gsd.viz.drawing.AnnoDrawingLayer;

import java.util.HashMap;

/**
 * Drawing action adding support for glyphs (currently just 1)
 * of class {@link gov.priretec.gsd.tools.glyph.FreehandPath}.
 * <p/>
 * <b>WARNING</b>: This software is preliminary and subject
 * to change.
 * @see GlyphAction
 */
public class FreehandPathDrawingAction extends GlyphAdditionAction {

    protected boolean aloft;

    public FreehandPathDrawingAction (AnnoDrawingLayer annoDrawingLayer,
            Class<? extends FreehandPath> glyphClass, boolean aloft) {

        super(annoDrawingLayer, glyphClass);
        this.aloft = aloft;
    }

    @Override
    protected boolean setGlyphCreationParameters(
            HashMap<String, Object> parameters) {

        parameters.put("frameIndex", annoDrawingLayer.getFrameIndex());
        // Paths from this action are always open. Closed shapes come from ContourDrawingAction.
        parameters.put("closedShape", false);
        // The aloft flag is passed through unchanged from the constructor.
        parameters.put("aloft", this.aloft);
        return true;
    }

}
