/*
 * Stand-in for CAVE's EditableCapability: whether a resource takes edits.
 */
package com.raytheon.uf.viz.core.rsc.capabilities;

/**
 * Editability of a resource.
 */
public class EditableCapability extends AbstractCapability {

    private boolean editable;

    public boolean isEditable() {
        return editable;
    }

    /**
     * @param editable
     *            Whether the resource takes edits; a change is told to the
     *            resource data's listeners.
     */
    public void setEditable(boolean editable) {
        if (this.editable != editable) {
            this.editable = editable;
            capabilityChanged();
        }
    }
}
