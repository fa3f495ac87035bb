/*
 * Stand-in for CAVE's ResourcePair: one entry of a resource list, holding the
 * resource data, its load properties, display properties and (once
 * instantiated) the resource.
 */
package com.raytheon.uf.viz.core.drawables;

import com.raytheon.uf.viz.core.rsc.AbstractResourceData;
import com.raytheon.uf.viz.core.rsc.AbstractVizResource;
import com.raytheon.uf.viz.core.rsc.LoadProperties;
import com.raytheon.uf.viz.core.rsc.ResourceProperties;

/**
 * Entry of a resource list.
 */
public class ResourcePair {

    private AbstractVizResource<?, ?> resource;

    private AbstractResourceData resourceData;

    private LoadProperties loadProperties = new LoadProperties();

    private ResourceProperties properties = new ResourceProperties();

    public AbstractVizResource<?, ?> getResource() {
        return resource;
    }

    public void setResource(AbstractVizResource<?, ?> resource) {
        this.resource = resource;
    }

    public AbstractResourceData getResourceData() {
        return resourceData;
    }

    public void setResourceData(AbstractResourceData resourceData) {
        this.resourceData = resourceData;
    }

    public LoadProperties getLoadProperties() {
        return loadProperties;
    }

    public void setLoadProperties(LoadProperties loadProperties) {
        this.loadProperties = loadProperties;
    }

    public ResourceProperties getProperties() {
        return properties;
    }

    public void setProperties(ResourceProperties properties) {
        this.properties = properties;
    }
}
