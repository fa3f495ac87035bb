/*
 * Stand-in for CAVE's LoadProperties: how a resource is to be loaded.
 */
package com.raytheon.uf.viz.core.rsc;

/**
 * Load settings of a resource.
 */
public class LoadProperties {

    private boolean loadWithoutData;

    /**
     * @return Whether the resource loads even when it has no data.
     */
    public boolean isLoadWithoutData() {
        return loadWithoutData;
    }

    public void setLoadWithoutData(boolean loadWithoutData) {
        this.loadWithoutData = loadWithoutData;
    }
}
