/*
 * Stand-in for CAVE's IDisplayPane: one pane of an editor, showing one
 * renderable display through one graphics target.
 */
package com.raytheon.uf.viz.core;

import com.raytheon.uf.viz.core.drawables.IDescriptor;
import com.raytheon.uf.viz.core.drawables.IRenderableDisplay;

import org.eclipse.swt.graphics.Rectangle;

/**
 * A pane of an editor.
 */
public interface IDisplayPane {

    IGraphicsTarget getTarget();

    IRenderableDisplay getRenderableDisplay();

    IDescriptor getDescriptor();

    /**
     * Mark the pane for repainting; may be called from any thread.
     */
    void refresh();

    /**
     * @return The pane's drawing area, in its own coordinates.
     */
    Rectangle getBounds();

    /**
     * @return Width of the shown extent relative to the whole grid.
     */
    double getZoomLevel();
}
