/*
 * Stand-in for CAVE's GenericToolsResourceData: resource data of a tool
 * layer, naming it and constructing it from its class.
 */
package com.raytheon.uf.viz.core.rsc.tools;

import com.raytheon.uf.viz.core.drawables.IDescriptor;
import com.raytheon.uf.viz.core.exception.VizException;
import com.raytheon.uf.viz.core.rsc.AbstractNameGenerator;
import com.raytheon.uf.viz.core.rsc.AbstractResourceData;
import com.raytheon.uf.viz.core.rsc.AbstractVizResource;
import com.raytheon.uf.viz.core.rsc.LoadProperties;

/**
 * Resource data of a tool layer.
 * 
 * @param <T>
 *            Type of the tool layer.
 */
public class GenericToolsResourceData<T extends AbstractVizResource<?, ?>>
        extends AbstractResourceData {

    private final String name;

    private final Class<? extends T> classT;

    /**
     * Constructor.
     * 
     * @param name
     *            Name of the tool layer.
     * @param classT
     *            Class of the tool layer; it must have a constructor taking
     *            (GenericToolsResourceData, LoadProperties) unless construct is
     *            overridden.
     */
    public GenericToolsResourceData(String name, Class<? extends T> classT) {
        this.name = name;
        this.classT = classT;
        this.nameGenerator = new AbstractNameGenerator() {

            @Override
            public String getName(AbstractVizResource<?, ?> resource) {
                return GenericToolsResourceData.this.name;
            }
        };
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public T construct(LoadProperties loadProperties, IDescriptor descriptor)
            throws VizException {
        try {
            T resource = classT.getConstructor(GenericToolsResourceData.class,
                    LoadProperties.class).newInstance(this, loadProperties);
            ((AbstractVizResource) resource).setDescriptor(descriptor);
            return resource;
        } catch (ReflectiveOperationException e) {
            throw new VizException("Cannot construct " + classT.getName(), e);
        }
    }

    @Override
    public void update(Object updateData) {
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof GenericToolsResourceData
                && ((GenericToolsResourceData<?>) obj).classT == classT;
    }

    @Override
    public int hashCode() {
        return classT.hashCode();
    }
}
