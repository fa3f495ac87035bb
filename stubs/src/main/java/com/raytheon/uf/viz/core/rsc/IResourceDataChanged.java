/*
 * Stand-in for CAVE's IResourceDataChanged: told when a resource's data or
 * capabilities change.
 */
package com.raytheon.uf.viz.core.rsc;

/**
 * Listener on resource data.
 */
public interface IResourceDataChanged {

    /** Kind of change. */
    public enum ChangeType {
        CAPABILITY
    }

    /**
     * @param type
     *            Kind of change.
     * @param object
     *            What changed (for CAPABILITY, the capability).
     */
    void resourceChanged(ChangeType type, Object object);
}
