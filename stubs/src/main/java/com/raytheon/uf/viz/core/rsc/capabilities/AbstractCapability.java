/*
 * Stand-in for CAVE's AbstractCapability: a capability of a resource, which
 * tells the resource data's listeners when it changes.
 */
package com.raytheon.uf.viz.core.rsc.capabilities;

import com.raytheon.uf.viz.core.rsc.AbstractResourceData;
import com.raytheon.uf.viz.core.rsc.IResourceDataChanged;

/**
 * Capability of a resource.
 */
public abstract class AbstractCapability {

    private AbstractResourceData resourceData;

    /**
     * @param resourceData
     *            Data of the resource having this capability.
     */
    public void setResourceData(AbstractResourceData resourceData) {
        this.resourceData = resourceData;
    }

    /**
     * Tell the resource data's listeners that this capability changed.
     */
    protected void capabilityChanged() {
        if (resourceData != null) {
            resourceData.fireChangeListeners(
                    IResourceDataChanged.ChangeType.CAPABILITY, this);
        }
    }
}
