/*
 * Stand-in for Eclipse's IWorkbench: the running program's window, display
 * and services.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;

/**
 * The workbench.
 */
public interface IWorkbench {

    IWorkbenchWindow getActiveWorkbenchWindow();

    Display getDisplay();

    /**
     * @param api
     *            Interface of the service, e.g. IContextService.
     * @return The service, or null if there is none.
     */
    <T> T getService(Class<T> api);
}
