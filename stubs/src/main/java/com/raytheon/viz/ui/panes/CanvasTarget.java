/*
 * Stand-in for CAVE's GLTarget (the OpenGL graphics target of a pane): paints
 * rasters and rectangles, given in grid coordinates, onto the pane's SWT
 * canvas with a GC, and clears its refresh flag once a paint is done.
 */
package com.raytheon.viz.ui.panes;

import com.raytheon.uf.viz.core.IExtent;
import com.raytheon.uf.viz.core.IGraphicsTarget;
import com.raytheon.uf.viz.core.PixelCoverage;
import com.raytheon.uf.viz.core.data.IRenderedImageCallback;
import com.raytheon.uf.viz.core.drawables.IImage;
import com.raytheon.uf.viz.core.drawables.PaintProperties;
import com.raytheon.uf.viz.core.exception.VizException;
import com.raytheon.uf.viz.core.maps.display.MapRenderableDisplay;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Graphics target drawing with an SWT GC.
 */
public class CanvasTarget implements IGraphicsTarget {

    private final Display display;

    private final MapRenderableDisplay renderableDisplay;

    private volatile boolean needsRefresh = true;

    private GC gc;

    /**
     * Constructor.
     * 
     * @param display
     *            Display of the canvas.
     * @param renderableDisplay
     *            Mapping of grid to canvas coordinates.
     */
    public CanvasTarget(Display display, MapRenderableDisplay renderableDisplay) {
        this.display = display;
        this.renderableDisplay = renderableDisplay;
    }

    public IImage initializeRaster(IRenderedImageCallback callback) {
        return new Raster(callback);
    }

    public boolean drawRaster(IImage image, PixelCoverage extent,
            PaintProperties paintProps) throws VizException {
        Image swtImage = ((Raster) image).getSwtImage();
        if (gc == null || swtImage == null) {
            return false;
        }
        double[] ul = renderableDisplay.gridToScreen(new double[] {
                extent.getUl().x, extent.getUl().y }, this);
        double[] lr = renderableDisplay.gridToScreen(new double[] {
                extent.getLr().x, extent.getLr().y }, this);
        int x = (int) Math.round(ul[0]);
        int y = (int) Math.round(ul[1]);
        int width = (int) Math.round(lr[0]) - x;
        int height = (int) Math.round(lr[1]) - y;
        if (width <= 0 || height <= 0) {
            return false;
        }
        Rectangle size = swtImage.getBounds();
        gc.drawImage(swtImage, 0, 0, size.width, size.height, x, y, width,
                height);
        return true;
    }

    public void drawRect(IExtent pe, RGB color, float lineWidth, double alpha)
            throws VizException {
        if (gc == null) {
            return;
        }
        double[] min = renderableDisplay.gridToScreen(new double[] {
                pe.getMinX(), pe.getMinY() }, this);
        double[] max = renderableDisplay.gridToScreen(new double[] {
                pe.getMaxX(), pe.getMaxY() }, this);
        gc.setForeground(new Color(color));
        gc.setAlpha((int) Math.round(alpha * 255));
        gc.setLineWidth(Math.max(1, Math.round(lineWidth)));
        gc.drawRectangle((int) Math.round(min[0]), (int) Math.round(min[1]),
                (int) Math.round(max[0] - min[0]),
                (int) Math.round(max[1] - min[1]));
        gc.setAlpha(255);
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /**
     * Start a paint onto the given GC.
     */
    void beginFrame(GC gc) {
        this.gc = gc;
    }

    /**
     * End the paint; the refresh asked for has happened.
     */
    void endFrame() {
        this.gc = null;
        this.needsRefresh = false;
    }

    /**
     * Convert an AWT image, with its transparency, to SWT image data.
     */
    static ImageData toImageData(RenderedImage rendered) {
        BufferedImage image;
        if (rendered instanceof BufferedImage) {
            image = (BufferedImage) rendered;
        } else {
            image = new BufferedImage(rendered.getWidth(),
                    rendered.getHeight(), BufferedImage.TYPE_INT_ARGB);
            image.createGraphics().drawRenderedImage(rendered,
                    new AffineTransform());
        }
        int width = image.getWidth();
        ImageData data = new ImageData(width, image.getHeight(), 24,
                new PaletteData(0xFF0000, 0xFF00, 0xFF));
        int[] row = new int[width];
        byte[] alphas = new byte[width];
        for (int y = 0; y < data.height; y++) {
            image.getRGB(0, y, width, 1, row, 0, width);
            for (int x = 0; x < width; x++) {
                alphas[x] = (byte) (row[x] >>> 24);
                row[x] &= 0xFFFFFF;
            }
            data.setPixels(0, y, width, row, 0);
            data.setAlphas(0, y, width, alphas, 0);
        }
        return data;
    }

    /**
     * Raster whose SWT image is made from the callback's image when first
     * drawn.
     */
    private class Raster implements IImage {

        private IRenderedImageCallback callback;

        private Image image;

        Raster(IRenderedImageCallback callback) {
            this.callback = callback;
        }

        Image getSwtImage() throws VizException {
            if (image == null && callback != null) {
                RenderedImage rendered = callback.getImage();
                callback = null;
                if (rendered != null) {
                    image = new Image(display, toImageData(rendered));
                }
            }
            return image;
        }

        public void dispose() {
            callback = null;
            if (image != null) {
                image.dispose();
                image = null;
            }
        }
    }
}
