/*
 * Stand-in for CAVE's AbstractResourceData: the description of a resource,
 * which constructs it and tells listeners of changes.
 */
package com.raytheon.uf.viz.core.rsc;

import com.raytheon.uf.viz.core.drawables.IDescriptor;
import com.raytheon.uf.viz.core.exception.VizException;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description of a resource.
 */
public abstract class AbstractResourceData {

    /** Maker of the resource's name, or null. */
    protected AbstractNameGenerator nameGenerator;

    private final CopyOnWriteArrayList<IResourceDataChanged> listeners = new CopyOnWriteArrayList<IResourceDataChanged>();

    /**
     * Construct the resource this data describes.
     * 
     * @param loadProperties
     *            Load settings.
     * @param descriptor
     *            Descriptor it is loaded into.
     * @return The resource, or null if none is to be loaded.
     * @throws VizException
     *             If it cannot be constructed.
     */
    public abstract AbstractVizResource<?, ?> construct(
            LoadProperties loadProperties, IDescriptor descriptor)
            throws VizException;

    /**
     * Take new data.
     */
    public abstract void update(Object updateData);

    @Override
    public abstract boolean equals(Object obj);

    public void addChangeListener(IResourceDataChanged listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(IResourceDataChanged listener) {
        listeners.remove(listener);
    }

    /**
     * Tell every listener of a change.
     */
    public void fireChangeListeners(IResourceDataChanged.ChangeType type,
            Object object) {
        for (IResourceDataChanged listener : listeners) {
            listener.resourceChanged(type, object);
        }
    }
}
