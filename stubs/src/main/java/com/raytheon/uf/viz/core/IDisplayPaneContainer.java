/*
 * Stand-in for CAVE's IDisplayPaneContainer: the editor holding the panes.
 */
package com.raytheon.uf.viz.core;

/**
 * Holder of display panes.
 */
public interface IDisplayPaneContainer {

    void addRenderableDisplayChangedListener(
            IRenderableDisplayChangedListener listener);

    void removeRenderableDisplayChangedListener(
            IRenderableDisplayChangedListener listener);

    /**
     * Repaint all panes; may be called from any thread.
     */
    void refresh();
}
