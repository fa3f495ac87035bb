/*
 * Stand-in for CAVE's LoopProperties: whether the editor is looping through
 * its frames.
 */
package com.raytheon.uf.viz.core.datastructure;

/**
 * Looping state of an editor.
 */
public class LoopProperties {

    private volatile boolean looping;

    /**
     * @return Whether the frames are being looped.
     */
    public boolean isLooping() {
        return looping;
    }

    /**
     * @param looping
     *            Whether the frames are to be looped.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }
}
