/*
 * Stand-in for CAVE's AbstractNameGenerator: makes the name a resource shows
 * in the legend.
 */
package com.raytheon.uf.viz.core.rsc;

/**
 * Maker of resource names.
 */
public abstract class AbstractNameGenerator {

    /**
     * @param resource
     *            Resource to name.
     * @return Its name.
     */
    public abstract String getName(AbstractVizResource<?, ?> resource);
}
