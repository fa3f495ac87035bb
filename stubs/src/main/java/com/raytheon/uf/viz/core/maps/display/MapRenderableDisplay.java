/*
 * Stand-in for CAVE's MapRenderableDisplay: the shown part (extent) of a map
 * descriptor's grid in a pane, mapped linearly onto the pane's canvas; its
 * pane is repainted when a resource is added to the descriptor.
 */
package com.raytheon.uf.viz.core.maps.display;

import com.raytheon.uf.viz.core.IDisplayPaneContainer;
import com.raytheon.uf.viz.core.IExtent;
import com.raytheon.uf.viz.core.IGraphicsTarget;
import com.raytheon.uf.viz.core.IView;
import com.raytheon.uf.viz.core.PixelExtent;
import com.raytheon.uf.viz.core.drawables.IDescriptor;
import com.raytheon.uf.viz.core.drawables.IRenderableDisplay;
import com.raytheon.uf.viz.core.map.MapDescriptor;

import org.eclipse.swt.graphics.Rectangle;

/**
 * View of a map descriptor in a pane.
 */
public class MapRenderableDisplay implements IRenderableDisplay {

    private final MapDescriptor descriptor;

    private final PixelExtent mapExtent;

    private final PixelExtent extent;

    private volatile Rectangle canvasBounds = new Rectangle(0, 0, 1, 1);

    private IDisplayPaneContainer container;

    private final IView view = new IView() {

        public double[] getDisplayCoords(double[] screen,
                IGraphicsTarget target) {
            return screenToGrid(screen[0], screen[1], 0, target);
        }
    };

    /**
     * Constructor; shows the whole grid of the descriptor, and repaints when a
     * resource is added to it.
     * 
     * @param descriptor
     *            The map.
     */
    public MapRenderableDisplay(MapDescriptor descriptor) {
        this.descriptor = descriptor;
        this.mapExtent = new PixelExtent(descriptor.getGridGeometry()
                .getGridRange());
        this.extent = new PixelExtent(descriptor.getGridGeometry()
                .getGridRange());
        descriptor.setRenderableDisplay(this);
        descriptor.getResourceList().addPostAddListener(rp -> {
            if (container != null) {
                container.refresh();
            }
        });
    }

    public IDescriptor getDescriptor() {
        return descriptor;
    }

    public IExtent getExtent() {
        return extent;
    }

    /**
     * @return The whole grid of the map.
     */
    public IExtent getMapExtent() {
        return mapExtent;
    }

    public IView getView() {
        return view;
    }

    public void recenter(double[] worldLonLat) {
        double[] pixel = descriptor.worldToPixel(worldLonLat);
        double[] center = extent.getCenter();
        extent.shift(pixel[0] - center[0], pixel[1] - center[1]);
    }

    public void zoom(double zoomLevel) {
        extent.scale(zoomLevel);
    }

    public double getZoom() {
        return extent.getWidth() / mapExtent.getWidth();
    }

    /**
     * @param grid
     *            Grid point { x, y, z }.
     * @param target
     *            Target of the pane.
     * @return Canvas point { x, y, z }.
     */
    public double[] gridToScreen(double[] grid, IGraphicsTarget target) {
        Rectangle bounds = canvasBounds;
        return new double[] {
                (grid[0] - extent.getMinX()) / extent.getWidth() * bounds.width,
                (grid[1] - extent.getMinY()) / extent.getHeight()
                        * bounds.height, grid.length > 2 ? grid[2] : 0 };
    }

    /**
     * @return Grid point { x, y, depth } of a canvas point.
     */
    public double[] screenToGrid(double x, double y, double depth,
            IGraphicsTarget target) {
        Rectangle bounds = canvasBounds;
        return new double[] {
                extent.getMinX() + x / bounds.width * extent.getWidth(),
                extent.getMinY() + y / bounds.height * extent.getHeight(),
                depth };
    }

    /**
     * @param canvasBounds
     *            Drawing area of the pane's canvas.
     */
    public void setCanvasBounds(Rectangle canvasBounds) {
        this.canvasBounds = canvasBounds;
    }

    public IDisplayPaneContainer getContainer() {
        return container;
    }

    public void setContainer(IDisplayPaneContainer container) {
        this.container = container;
    }
}
