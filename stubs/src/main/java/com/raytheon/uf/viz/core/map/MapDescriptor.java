/*
 * Stand-in for CAVE's MapDescriptor: a map whose grid (pixel) space is a
 * linear lon/lat box, with its resource list and frames.
 */
package com.raytheon.uf.viz.core.map;

import com.raytheon.uf.viz.core.drawables.IDescriptor;
import com.raytheon.uf.viz.core.drawables.IFrameCoordinator;
import com.raytheon.uf.viz.core.drawables.IRenderableDisplay;
import com.raytheon.uf.viz.core.rsc.ResourceList;

import org.geotools.coverage.grid.GeneralGridGeometry;

/**
 * Map with a linear lon/lat to grid mapping: the western longitude is grid x 0,
 * the northern latitude grid y 0.
 */
public class MapDescriptor implements IDescriptor {

    private final double west, south, east, north;

    private final int width, height;

    private final ResourceList resourceList = new ResourceList();

    private final int frameCount;

    private volatile int frameIndex;

    private IRenderableDisplay renderableDisplay;

    private final IFrameCoordinator frameCoordinator = new IFrameCoordinator() {

        public void changeFrame(FrameChangeOperation operation,
                FrameChangeMode mode) {
            if (frameCount > 0) {
                switch (operation) {
                case FIRST:
                    frameIndex = 0;
                    break;
                case LAST:
                    frameIndex = frameCount - 1;
                    break;
                case NEXT:
                    frameIndex = (frameIndex + 1) % frameCount;
                    break;
                case PREVIOUS:
                    frameIndex = (frameIndex + frameCount - 1) % frameCount;
                    break;
                }
            }
        }
    };

    /**
     * Constructor.
     * 
     * @param west
     *            Longitude of the left edge.
     * @param south
     *            Latitude of the bottom edge.
     * @param east
     *            Longitude of the right edge.
     * @param north
     *            Latitude of the top edge.
     * @param width
     *            Grid width.
     * @param height
     *            Grid height.
     * @param frameCount
     *            Number of frames of time-based data (0 for none).
     */
    public MapDescriptor(double west, double south, double east, double north,
            int width, int height, int frameCount) {
        this.west = west;
        this.south = south;
        this.east = east;
        this.north = north;
        this.width = width;
        this.height = height;
        this.frameCount = frameCount;
        this.frameIndex = frameCount > 0 ? 0 : -1;
    }

    public ResourceList getResourceList() {
        return resourceList;
    }

    public IFrameCoordinator getFrameCoordinator() {
        return frameCoordinator;
    }

    /**
     * @return The frame shown and the number of frames.
     */
    public FramesInfo getFramesInfo() {
        return new FramesInfo(frameIndex, frameCount);
    }

    public int getNumberOfFrames() {
        return frameCount;
    }

    /**
     * @return The grid, 0 to width by 0 to height.
     */
    public GeneralGridGeometry getGridGeometry() {
        return new GeneralGridGeometry(width, height);
    }

    public double[] pixelToWorld(double[] pixel) {
        return new double[] { west + pixel[0] / width * (east - west),
                north - pixel[1] / height * (north - south),
                pixel.length > 2 ? pixel[2] : 0 };
    }

    /**
     * @param world
     *            { lon, lat, z }.
     * @return Grid point { x, y, z }.
     */
    public double[] worldToPixel(double[] world) {
        return new double[] { (world[0] - west) / (east - west) * width,
                (north - world[1]) / (north - south) * height,
                world.length > 2 ? world[2] : 0 };
    }

    public IRenderableDisplay getRenderableDisplay() {
        return renderableDisplay;
    }

    public void setRenderableDisplay(IRenderableDisplay renderableDisplay) {
        this.renderableDisplay = renderableDisplay;
    }
}
