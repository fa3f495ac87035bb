/*
 * Stand-in for Eclipse's PlatformUI: access to the running workbench, which
 * here the program creates on its own shell with createWorkbench.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.Workbench;

/**
 * Access to the workbench.
 */
public final class PlatformUI {

    private static volatile Workbench workbench;

    private PlatformUI() {
    }

    /**
     * @return The workbench.
     * @throws IllegalStateException
     *             If none was created, as Eclipse's does.
     */
    public static IWorkbench getWorkbench() {
        if (workbench == null) {
            throw new IllegalStateException("Workbench has not been created yet.");
        }
        return workbench;
    }

    /**
     * Create the workbench on the program's main window.
     * 
     * @param shell
     *            Shell of the main window.
     * @return The workbench.
     */
    public static Workbench createWorkbench(Shell shell) {
        workbench = new Workbench(shell);
        return workbench;
    }
}
