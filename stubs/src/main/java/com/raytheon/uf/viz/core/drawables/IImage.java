/*
 * Stand-in for CAVE's IImage: a raster made by a graphics target.
 */
package com.raytheon.uf.viz.core.drawables;

/**
 * Raster held by a graphics target.
 */
public interface IImage {

    /**
     * Release the raster.
     */
    void dispose();
}
