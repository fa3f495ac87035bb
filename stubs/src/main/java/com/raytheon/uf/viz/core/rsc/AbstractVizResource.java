/*
 * Stand-in for CAVE's AbstractVizResource: a layer of a display. The host
 * calls init, paint and dispose, which call the resource's initInternal
 * (once, before the first paint), paintInternal and disposeInternal.
 */
package com.raytheon.uf.viz.core.rsc;

import com.raytheon.uf.viz.core.IDisplayPaneContainer;
import com.raytheon.uf.viz.core.IGraphicsTarget;
import com.raytheon.uf.viz.core.drawables.IDescriptor;
import com.raytheon.uf.viz.core.drawables.IRenderableDisplay;
import com.raytheon.uf.viz.core.drawables.PaintProperties;
import com.raytheon.uf.viz.core.exception.VizException;
import com.raytheon.uf.viz.core.rsc.capabilities.AbstractCapability;

import java.util.HashMap;
import java.util.Map;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * A layer of a display.
 * 
 * @param <T>
 *            Type of the resource data.
 * @param <D>
 *            Type of the descriptor.
 */
public abstract class AbstractVizResource<T extends AbstractResourceData, D extends IDescriptor> {

    /** Descriptor the resource is loaded into. */
    protected D descriptor;

    /** Description of the resource. */
    protected T resourceData;

    /** Load settings. */
    protected LoadProperties loadProperties;

    private final Map<Class<?>, AbstractCapability> capabilities = new HashMap<Class<?>, AbstractCapability>();

    private boolean initialized;

    /**
     * Constructor.
     * 
     * @param resourceData
     *            Description of the resource.
     * @param loadProperties
     *            Load settings.
     */
    protected AbstractVizResource(T resourceData, LoadProperties loadProperties) {
        this.resourceData = resourceData;
        this.loadProperties = loadProperties;
    }

    public D getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(D descriptor) {
        this.descriptor = descriptor;
    }

    public T getResourceData() {
        return resourceData;
    }

    public LoadProperties getLoadProperties() {
        return loadProperties;
    }

    /**
     * Get the resource's capability of the given class, creating it on first
     * use.
     * 
     * @param capabilityClass
     *            Class of the capability.
     * @return The capability.
     */
    public <C extends AbstractCapability> C getCapability(
            Class<C> capabilityClass) {
        AbstractCapability capability = capabilities.get(capabilityClass);
        if (capability == null) {
            try {
                capability = capabilityClass.getDeclaredConstructor()
                        .newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(
                        "Cannot create capability " + capabilityClass, e);
            }
            capability.setResourceData(resourceData);
            capabilities.put(capabilityClass, capability);
        }
        return capabilityClass.cast(capability);
    }

    /**
     * @return The name from the resource data's name generator, else the
     *         class name.
     */
    public String getName() {
        if (resourceData != null && resourceData.nameGenerator != null) {
            return resourceData.nameGenerator.getName(this);
        }
        return getClass().getSimpleName();
    }

    /**
     * @return The resource's own drawing order.
     */
    public RenderingOrderFactory.ResourceOrder getResourceOrder() {
        return RenderingOrderFactory.ResourceOrder.UNKNOWN;
    }

    /**
     * Take a new map projection; this host has only its lon/lat grid.
     */
    public void project(CoordinateReferenceSystem crs) throws VizException {
    }

    /**
     * Told when the resource's display settings change.
     */
    public void propertiesChanged(ResourceProperties updatedProps) {
    }

    /**
     * @return The editor whose pane shows this resource, or null.
     */
    public IDisplayPaneContainer getResourceContainer() {
        IRenderableDisplay display = descriptor == null ? null : descriptor
                .getRenderableDisplay();
        return display == null ? null : display.getContainer();
    }

    /**
     * Remove the resource from its descriptor (which disposes it) and repaint.
     */
    public void unload() {
        IDisplayPaneContainer container = getResourceContainer();
        if (descriptor != null) {
            descriptor.getResourceList().removeRsc(this);
        }
        if (container != null) {
            container.refresh();
        }
    }

    /**
     * Initialize the resource once for the given target.
     */
    public final void init(IGraphicsTarget target) throws VizException {
        if (!initialized) {
            initialized = true;
            initInternal(target);
        }
    }

    /**
     * Paint the resource, initializing it first if need be.
     */
    public final void paint(IGraphicsTarget target, PaintProperties paintProps)
            throws VizException {
        init(target);
        paintInternal(target, paintProps);
    }

    /**
     * Release the resource, if it was initialized.
     */
    public final void dispose() {
        if (initialized) {
            initialized = false;
            disposeInternal();
        }
    }

    protected abstract void initInternal(IGraphicsTarget target)
            throws VizException;

    protected abstract void paintInternal(IGraphicsTarget target,
            PaintProperties paintProps) throws VizException;

    protected abstract void disposeInternal();
}
