/*
 * Stand-in for CAVE's IRenderableDisplay: the visible part (extent) of a
 * descriptor's grid in one pane.
 */
package com.raytheon.uf.viz.core.drawables;

import com.raytheon.uf.viz.core.IDisplayPaneContainer;
import com.raytheon.uf.viz.core.IExtent;

/**
 * The view of a descriptor shown by a pane.
 */
public interface IRenderableDisplay {

    IDescriptor getDescriptor();

    /**
     * @return The part of the grid that is shown.
     */
    IExtent getExtent();

    /**
     * Centre the shown extent on a world point.
     * 
     * @param worldLonLat
     *            { lon, lat, ... }.
     */
    void recenter(double[] worldLonLat);

    /**
     * Scale the shown extent about its centre.
     * 
     * @param zoomLevel
     *            Factor applied to the extent (less than 1 zooms in).
     */
    void zoom(double zoomLevel);

    /**
     * @return Width of the shown extent relative to the whole grid.
     */
    double getZoom();

    /**
     * @return The editor holding the pane of this display, or null.
     */
    IDisplayPaneContainer getContainer();
}
