package gov.priretec.gsd.viz.drawing.action;

import gov.priretec.gsd.tools.glyph.FreehandPath;
import gov.priretec.gsd.viz.drawing.AnnoDrawingLayer;

import java.awt.Rectangle;
import java.util.HashMap;

/**
 * Action for drawing open and closed curves.
 * <p>
 * This action works like {@link FreehandPathDrawingAction} but also creates labels on the curve.
 * <p/>
 * <b>WARNING</b>: This software is preliminary and subject
 * to change.
 * @see GlyphAction
 */
public class ContourDrawingAction extends GlyphAdditionAction {

    /**
     * When true, the created path is closed, as a polygon.
     */
    protected boolean polygon;

    public ContourDrawingAction (AnnoDrawingLayer annoDrawingLayer,
            Class<? extends FreehandPath> glyphClass, boolean polygon) {

        super(annoDrawingLayer, glyphClass);
        this.polygon = polygon;
    }

    @Override
    protected boolean setGlyphCreationParameters(
            HashMap<String, Object> parameters) {

        parameters.put("frameIndex", annoDrawingLayer.getFrameIndex());
        parameters.put("closedShape", this.polygon);

        /*
         * Space labels at a quarter of the diagonal of the valid world
         * coordinates clipping rectangle, subject to a minimum value of
         * 50 pixels.
         */
        Rectangle clippingRect = annoDrawingLayer.getValidWorldCoordinatesClippingRect();
        // Label spacing is a quarter of the diagonal, truncated to int. An 800x600 rectangle gives
        // 1000 / 4 = 250 pixels. A 100x100 one gives 141 / 4 = 35, which is raised to 50 below.
        int pixelsPerLabel = (int) (Math.sqrt((clippingRect.width * clippingRect.width)
                + (clippingRect.height * clippingRect.height)) / 4.0);
        if (pixelsPerLabel < 50) {
            pixelsPerLabel = 50;
        }
        parameters.put("spaceBetweenLabels", pixelsPerLabel);

        return true;
    }
}
