/*
 * Stand-in for CAVE's IDescriptor: what a display shows (its resources, frames
 * and the pixel <-> lon/lat mapping).
 */
package com.raytheon.uf.viz.core.drawables;

import com.raytheon.uf.viz.core.rsc.ResourceList;

/**
 * Contents and coordinate mapping of a display.
 */
public interface IDescriptor {

    /**
     * @return The resources loaded into this descriptor.
     */
    ResourceList getResourceList();

    /**
     * @return The object that steps through this descriptor's frames.
     */
    IFrameCoordinator getFrameCoordinator();

    /**
     * @param pixel
     *            Grid point { x, y, z }.
     * @return World point { lon, lat, z }.
     */
    double[] pixelToWorld(double[] pixel);

    /**
     * @return The display showing this descriptor, or null.
     */
    IRenderableDisplay getRenderableDisplay();

    /**
     * The current frame and the number of frames of a descriptor.
     */
    public static class FramesInfo {

        private final int frameIndex;

        private final int frameCount;

        public FramesInfo(int frameIndex, int frameCount) {
            this.frameIndex = frameIndex;
            this.frameCount = frameCount;
        }

        /**
         * @return Index of the frame shown, -1 when there are no frames.
         */
        public int getFrameIndex() {
            return frameIndex;
        }

        /**
         * @return Number of frames (0 when no time-based data is loaded).
         */
        public int getFrameCount() {
            return frameCount;
        }
    }
}
