/*
 * Stand-in for CAVE's IFrameCoordinator: steps a descriptor's frames.
 */
package com.raytheon.uf.viz.core.drawables;

/**
 * Changes the frame shown.
 */
public interface IFrameCoordinator {

    /** Which frame to go to. */
    public enum FrameChangeOperation {
        FIRST, LAST, NEXT, PREVIOUS
    }

    /** Which frame dimensions the change applies to. */
    public enum FrameChangeMode {
        TIME_AND_SPACE
    }

    /**
     * Go to another frame.
     * 
     * @param operation
     *            Which frame.
     * @param mode
     *            Which dimensions.
     */
    void changeFrame(FrameChangeOperation operation, FrameChangeMode mode);
}
