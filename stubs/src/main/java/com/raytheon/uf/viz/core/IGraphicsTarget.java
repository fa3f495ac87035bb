/*
 * Stand-in for CAVE's IGraphicsTarget: draws rasters and shapes, given in
 * grid coordinates, onto a pane.
 */
package com.raytheon.uf.viz.core;

import com.raytheon.uf.viz.core.data.IRenderedImageCallback;
import com.raytheon.uf.viz.core.drawables.IImage;
import com.raytheon.uf.viz.core.drawables.PaintProperties;
import com.raytheon.uf.viz.core.exception.VizException;

import org.eclipse.swt.graphics.RGB;

/**
 * Drawing surface of a pane.
 */
public interface IGraphicsTarget {

    /**
     * @param callback
     *            Supplier of the image.
     * @return A raster of the image, to be drawn with drawRaster.
     */
    IImage initializeRaster(IRenderedImageCallback callback);

    /**
     * Draw a raster stretched over the given grid corners.
     * 
     * @return Whether it was drawn.
     */
    boolean drawRaster(IImage image, PixelCoverage extent,
            PaintProperties paintProps) throws VizException;

    /**
     * Draw the outline of a grid rectangle.
     */
    void drawRect(IExtent pe, RGB color, float lineWidth, double alpha)
            throws VizException;

    /**
     * @return Whether a repaint was asked for and has not happened yet.
     */
    boolean isNeedsRefresh();
}
