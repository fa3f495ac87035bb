/*
 * Stand-in for CAVE's IRenderedImageCallback: supplies the image a raster is
 * made from when the graphics target first needs it.
 */
package com.raytheon.uf.viz.core.data;

import com.raytheon.uf.viz.core.exception.VizException;

import java.awt.image.RenderedImage;

/**
 * Supplier of the image behind a raster.
 */
public interface IRenderedImageCallback {

    /**
     * @return The image to draw.
     * @throws VizException
     *             If the image cannot be made.
     */
    RenderedImage getImage() throws VizException;
}
