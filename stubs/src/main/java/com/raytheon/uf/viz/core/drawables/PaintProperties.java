/*
 * Stand-in for CAVE's PaintProperties: the state handed to each resource when
 * a pane is painted.
 */
package com.raytheon.uf.viz.core.drawables;

import com.raytheon.uf.viz.core.datastructure.LoopProperties;

import org.eclipse.swt.graphics.Rectangle;

/**
 * State of one paint of a pane.
 */
public class PaintProperties {

    private final Rectangle canvasBounds;

    private final float zoomLevel;

    private final LoopProperties loopProperties;

    private final boolean zooming;

    /**
     * Constructor.
     * 
     * @param canvasBounds
     *            Drawing area of the pane's canvas.
     * @param zoomLevel
     *            Zoom of the pane's display.
     * @param loopProperties
     *            Looping state of the editor.
     * @param zooming
     *            Whether a zoom is under way.
     */
    public PaintProperties(Rectangle canvasBounds, float zoomLevel,
            LoopProperties loopProperties, boolean zooming) {
        this.canvasBounds = canvasBounds;
        this.zoomLevel = zoomLevel;
        this.loopProperties = loopProperties;
        this.zooming = zooming;
    }

    public boolean isZooming() {
        return zooming;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public Rectangle getCanvasBounds() {
        return canvasBounds;
    }

    public LoopProperties getLoopProperties() {
        return loopProperties;
    }
}
