/*
 * Stand-in for CAVE's AbstractMapTool: a command handler working on the
 * active map editor.
 */
package com.raytheon.viz.ui.tools.map;

import com.raytheon.viz.ui.EditorUtil;
import com.raytheon.viz.ui.editor.VizMultiPaneEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Command handler on the active map editor.
 */
public abstract class AbstractMapTool extends AbstractHandler {

    /** The editor the command works on, set by execute. */
    protected VizMultiPaneEditor editor;

    /**
     * Take the active editor as the one to work on.
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        editor = EditorUtil.getActiveEditor();
        return null;
    }
}
