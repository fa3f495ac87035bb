/*
 * Stand-in for CAVE's TopoResource (the topography layer): this host draws no
 * topography; the type exists so that callers can recognize such a layer.
 */
package com.raytheon.uf.viz.topo;

import com.raytheon.uf.viz.core.map.MapDescriptor;
import com.raytheon.uf.viz.core.rsc.AbstractResourceData;
import com.raytheon.uf.viz.core.rsc.AbstractVizResource;
import com.raytheon.uf.viz.core.rsc.LoadProperties;

/**
 * Topography layer.
 */
public abstract class TopoResource extends
        AbstractVizResource<AbstractResourceData, MapDescriptor> {

    protected TopoResource(AbstractResourceData resourceData,
            LoadProperties loadProperties) {
        super(resourceData, loadProperties);
    }
}
