/*
 * Stand-in for Eclipse's IPerspectiveListener: told when a window's
 * perspective is activated or changed.
 */
package org.eclipse.ui;

/**
 * Listener on a window's perspective.
 */
public interface IPerspectiveListener {

    void perspectiveActivated(IWorkbenchPage page,
            IPerspectiveDescriptor perspective);

    void perspectiveChanged(IWorkbenchPage page,
            IPerspectiveDescriptor perspective, String changeId);
}
