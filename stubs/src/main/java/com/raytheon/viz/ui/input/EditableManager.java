/*
 * Stand-in for CAVE's EditableManager: at most one resource of a descriptor
 * is editable; making one editable makes the others not.
 */
package com.raytheon.viz.ui.input;

import com.raytheon.uf.viz.core.drawables.ResourcePair;
import com.raytheon.uf.viz.core.rsc.AbstractVizResource;
import com.raytheon.uf.viz.core.rsc.capabilities.EditableCapability;

/**
 * Switches the editability of resources.
 */
public class EditableManager {

    /**
     * @param resource
     *            Resource to switch.
     * @param editable
     *            Whether it is to be editable.
     */
    public static void makeEditable(AbstractVizResource<?, ?> resource,
            boolean editable) {
        if (editable && resource.getDescriptor() != null) {
            for (ResourcePair rp : resource.getDescriptor().getResourceList()) {
                AbstractVizResource<?, ?> other = rp.getResource();
                if (other != null && other != resource) {
                    other.getCapability(EditableCapability.class).setEditable(
                            false);
                }
            }
        }
        resource.getCapability(EditableCapability.class).setEditable(editable);
    }
}
