/*
 * Stand-in for CAVE's D2DMapRenderableDisplay: a map display that knows the
 * name of its D2D scale (e.g. "CONUS", "N. Hemisphere").
 */
package com.raytheon.uf.viz.d2d.core.map;

import com.raytheon.uf.viz.core.map.MapDescriptor;
import com.raytheon.uf.viz.core.maps.display.MapRenderableDisplay;

/**
 * Map display with a scale name.
 */
public class D2DMapRenderableDisplay extends MapRenderableDisplay {

    private final String scale;

    /**
     * Constructor.
     * 
     * @param descriptor
     *            The map.
     * @param scale
     *            Name of the scale.
     */
    public D2DMapRenderableDisplay(MapDescriptor descriptor, String scale) {
        super(descriptor);
        this.scale = scale;
    }

    public String getScale() {
        return scale;
    }
}
