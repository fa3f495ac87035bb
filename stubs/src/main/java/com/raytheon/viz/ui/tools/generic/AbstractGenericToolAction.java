/*
 * Stand-in for CAVE's AbstractGenericToolAction: the command handler that
 * loads a tool layer, constructed from the subclass's resource data, into the
 * active pane of the active map editor.
 */
package com.raytheon.viz.ui.tools.generic;

import com.raytheon.uf.viz.core.drawables.IDescriptor;
import com.raytheon.uf.viz.core.exception.VizException;
import com.raytheon.uf.viz.core.rsc.AbstractVizResource;
import com.raytheon.uf.viz.core.rsc.LoadProperties;
import com.raytheon.uf.viz.core.rsc.tools.GenericToolsResourceData;
import com.raytheon.viz.ui.tools.map.AbstractMapTool;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Command handler loading a tool layer.
 * 
 * @param <T>
 *            Type of the tool layer.
 */
public abstract class AbstractGenericToolAction<T extends AbstractVizResource<?, ?>>
        extends AbstractMapTool {

    /**
     * @return Resource data constructing the tool layer.
     */
    protected abstract GenericToolsResourceData<T> getResourceData();

    /**
     * Construct the tool layer for the active pane's descriptor and add it to
     * the descriptor's resources (unless construct gives null), then repaint.
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        super.execute(event);
        if (editor == null) {
            return null;
        }
        IDescriptor descriptor = editor.getActiveDisplayPane().getDescriptor();
        try {
            T resource = getResourceData().construct(new LoadProperties(),
                    descriptor);
            if (resource != null) {
                descriptor.getResourceList().add(resource);
            }
        } catch (VizException e) {
            throw new ExecutionException("Could not load the tool layer", e);
        }
        editor.refresh();
        return null;
    }
}
