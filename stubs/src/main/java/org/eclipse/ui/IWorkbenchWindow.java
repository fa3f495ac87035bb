/*
 * Stand-in for Eclipse's IWorkbenchWindow: the program's main window.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Shell;

/**
 * Main window of the workbench.
 */
public interface IWorkbenchWindow {

    /**
     * @return The window's shell.
     */
    Shell getShell();

    void addPerspectiveListener(IPerspectiveListener listener);
}
