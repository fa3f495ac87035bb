/*
 * Stand-in for CAVE's EditorUtil: which editor is active (the one most
 * recently opened or clicked).
 */
package com.raytheon.viz.ui;

import com.raytheon.viz.ui.editor.VizMultiPaneEditor;

/**
 * Access to the active editor.
 */
public class EditorUtil {

    private static volatile VizMultiPaneEditor activeEditor;

    /**
     * @return The active editor, or null.
     */
    public static VizMultiPaneEditor getActiveEditor() {
        // Gives only what setActiveEditor last stored, unlike CAVE, which asks the Eclipse
        // workbench for its active editor.
        return activeEditor;
    }

    /**
     * @param editor
     *            The editor becoming active.
     */
    public static void setActiveEditor(VizMultiPaneEditor editor) {
        activeEditor = editor;
    }
}
