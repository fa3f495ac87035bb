/*
 * Stand-in for CAVE's IRenderableDisplayChangedListener: told when a pane of
 * an editor gets or loses a renderable display.
 */
package com.raytheon.uf.viz.core;

import com.raytheon.uf.viz.core.drawables.IRenderableDisplay;

/**
 * Listener for renderable displays added to or removed from panes.
 */
public interface IRenderableDisplayChangedListener {

    /** Kind of change. */
    public enum DisplayChangeType {
        REMOVE, ADD
    }

    void renderableDisplayChanged(IDisplayPane pane,
            IRenderableDisplay newRenderableDisplay, DisplayChangeType type);
}
