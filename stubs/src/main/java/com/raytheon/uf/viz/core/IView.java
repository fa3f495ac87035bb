/*
 * Stand-in for CAVE's IView: the screen <-> grid mapping of a renderable
 * display.
 */
package com.raytheon.uf.viz.core;

/**
 * Mapping of canvas points to the grid.
 */
public interface IView {

    /**
     * @param screen
     *            Canvas point { x, y }.
     * @param target
     *            Target of the pane.
     * @return Grid point { x, y, 0 }.
     */
    double[] getDisplayCoords(double[] screen, IGraphicsTarget target);
}
