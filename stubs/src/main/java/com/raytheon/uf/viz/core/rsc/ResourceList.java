/*
 * Stand-in for CAVE's ResourceList: the resources loaded into a descriptor.
 * Adding tells the post-add listeners; removing disposes the resource and
 * tells the post-remove listeners; instantiateResources constructs the
 * resources of entries that hold only resource data.
 */
package com.raytheon.uf.viz.core.rsc;

import com.raytheon.uf.viz.core.drawables.IDescriptor;
import com.raytheon.uf.viz.core.drawables.ResourcePair;
import com.raytheon.uf.viz.core.exception.VizException;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Resources of a descriptor.
 */
public class ResourceList extends CopyOnWriteArrayList<ResourcePair> {

    private static final long serialVersionUID = 1L;

    /** Told after a resource was added. */
    public interface AddListener {
        void notifyAdd(ResourcePair rp) throws VizException;
    }

    /** Told after a resource was removed. */
    public interface RemoveListener {
        void notifyRemove(ResourcePair rp) throws VizException;
    }

    private final CopyOnWriteArrayList<AddListener> addListeners = new CopyOnWriteArrayList<AddListener>();

    private final CopyOnWriteArrayList<RemoveListener> removeListeners = new CopyOnWriteArrayList<RemoveListener>();

    public void addPostAddListener(AddListener listener) {
        addListeners.add(listener);
    }

    public void addPostRemoveListener(RemoveListener listener) {
        removeListeners.add(listener);
    }

    @Override
    public boolean add(ResourcePair rp) {
        super.add(rp);
        if (rp.getResource() != null) {
            ensureOrder(rp);
            fireAdd(rp);
        }
        return true;
    }

    /**
     * Add a constructed resource with default properties.
     * 
     * @param resource
     *            The resource.
     * @return true.
     */
    public boolean add(AbstractVizResource<?, ?> resource) {
        ResourcePair rp = new ResourcePair();
        rp.setResource(resource);
        rp.setResourceData(resource.getResourceData());
        rp.setLoadProperties(resource.getLoadProperties());
        return add(rp);
    }

    @Override
    public ResourcePair remove(int index) {
        ResourcePair rp = super.remove(index);
        removed(rp);
        return rp;
    }

    /**
     * Remove the entry of a resource.
     * 
     * @param resource
     *            The resource.
     * @return Whether it was in the list.
     */
    public boolean removeRsc(AbstractVizResource<?, ?> resource) {
        for (ResourcePair rp : this) {
            if (rp.getResource() == resource && super.remove(rp)) {
                removed(rp);
                return true;
            }
        }
        return false;
    }

    /**
     * Construct the resources of the entries that hold only resource data.
     * 
     * @param descriptor
     *            Descriptor the resources are loaded into.
     * @param fireListeners
     *            Whether to tell the post-add listeners.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void instantiateResources(IDescriptor descriptor,
            boolean fireListeners) {
        for (ResourcePair rp : this) {
            if (rp.getResource() != null || rp.getResourceData() == null) {
                continue;
            }
            try {
                AbstractVizResource resource = rp.getResourceData().construct(
                        rp.getLoadProperties(), descriptor);
                if (resource == null) {
                    continue;
                }
                resource.setDescriptor(descriptor);
                rp.setResource(resource);
                ensureOrder(rp);
                if (fireListeners) {
                    fireAdd(rp);
                }
            } catch (VizException e) {
                System.err.println("ResourceList: could not instantiate "
                        + rp.getResourceData() + ": " + e);
            }
        }
    }

    private void ensureOrder(ResourcePair rp) {
        if (rp.getProperties().getRenderingOrder() == RenderingOrderFactory.ResourceOrder.NOT_SET.value) {
            rp.getProperties().setRenderingOrder(
                    rp.getResource().getResourceOrder().value);
        }
    }

    private void removed(ResourcePair rp) {
        if (rp == null) {
            return;
        }
        if (rp.getResource() != null) {
            rp.getResource().dispose();
        }
        for (RemoveListener listener : removeListeners) {
            try {
                listener.notifyRemove(rp);
            } catch (VizException e) {
                System.err.println("ResourceList: remove listener failed: " + e);
            }
        }
    }

    private void fireAdd(ResourcePair rp) {
        for (AddListener listener : addListeners) {
            try {
                listener.notifyAdd(rp);
            } catch (VizException e) {
                System.err.println("ResourceList: add listener failed: " + e);
            }
        }
    }
}
