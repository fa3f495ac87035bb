/*
 * Stand-in for CAVE's IContextMenuContributor: a resource that adds items to
 * a pane's right-click menu.
 */
package com.raytheon.viz.ui.cmenu;

import org.eclipse.jface.action.IMenuManager;

/**
 * Contributor to the right-click menu.
 */
public interface IContextMenuContributor {

    /**
     * @param menuManager
     *            Menu being built.
     * @param x
     *            Canvas x of the click.
     * @param y
     *            Canvas y of the click.
     */
    void addContextMenuItems(IMenuManager menuManager, int x, int y);
}
