/*
 * Stand-in for CAVE's VizMultiPaneEditor: the map editor, one pane (an SWT
 * Canvas) per renderable display, laid out two to a row; it becomes the
 * active editor when created or clicked, holds the input handlers and the
 * looping state, and disposes its resources when it or its window goes.
 */
package com.raytheon.viz.ui.editor;

import com.raytheon.uf.viz.core.IDisplayPane;
import com.raytheon.uf.viz.core.IDisplayPaneContainer;
import com.raytheon.uf.viz.core.IRenderableDisplayChangedListener;
import com.raytheon.uf.viz.core.datastructure.LoopProperties;
import com.raytheon.uf.viz.core.maps.display.MapRenderableDisplay;
import com.raytheon.uf.viz.core.rsc.IInputHandler;
import com.raytheon.viz.ui.EditorUtil;
import com.raytheon.viz.ui.input.InputManager;
import com.raytheon.viz.ui.panes.VizDisplayPane;

import java.awt.image.BufferedImage;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * Map editor with one or more panes.
 */
public class VizMultiPaneEditor implements IDisplayPaneContainer {

    private final VizDisplayPane[] panes;

    private volatile VizDisplayPane activePane;

    private final InputManager inputManager = new InputManager();

    private final LoopProperties loopProperties = new LoopProperties();

    private final CopyOnWriteArrayList<IRenderableDisplayChangedListener> displayChangedListeners = new CopyOnWriteArrayList<IRenderableDisplayChangedListener>();

    /**
     * Constructor; the editor fills its parent and becomes the active editor.
     * 
     * @param parent
     *            Parent of the editor's composite.
     * @param displays
     *            One display per pane.
     */
    public VizMultiPaneEditor(Composite parent, MapRenderableDisplay... displays) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(Math.min(displays.length, 2), true);
        layout.marginWidth = layout.marginHeight = 0;
        composite.setLayout(layout);
        panes = new VizDisplayPane[displays.length];
        for (int j = 0; j < displays.length; j++) {
            panes[j] = new VizDisplayPane(this, composite, displays[j],
                    inputManager);
            panes[j].getCanvas().setLayoutData(
                    new GridData(SWT.FILL, SWT.FILL, true, true));
        }
        activePane = panes[0];
        EditorUtil.setActiveEditor(this);

        Listener closer = e -> {
            for (VizDisplayPane pane : panes) {
                pane.disposeResources();
            }
            if (EditorUtil.getActiveEditor() == this) {
                EditorUtil.setActiveEditor(null);
            }
        };
        composite.addListener(SWT.Dispose, closer);
        composite.getShell().addListener(SWT.Dispose, closer);
    }

    public IDisplayPane getActiveDisplayPane() {
        return activePane;
    }

    /**
     * Make a pane, and this editor, active.
     */
    public void setActiveDisplayPane(VizDisplayPane pane) {
        activePane = pane;
        EditorUtil.setActiveEditor(this);
    }

    public IDisplayPane[] getDisplayPanes() {
        return panes.clone();
    }

    public int getNumberofPanes() {
        return panes.length;
    }

    public void refresh() {
        for (VizDisplayPane pane : panes) {
            pane.refresh();
        }
    }

    /**
     * @return A picture of the active pane (display thread only).
     */
    public BufferedImage screenshot() {
        return activePane.screenshot();
    }

    public LoopProperties getLoopProperties() {
        return loopProperties;
    }

    public void registerMouseHandler(IInputHandler handler,
            IInputHandler.InputPriority priority) {
        inputManager.registerMouseHandler(handler, priority);
    }

    public void unregisterMouseHandler(IInputHandler handler) {
        inputManager.unregisterMouseHandler(handler);
    }

    public void addRenderableDisplayChangedListener(
            IRenderableDisplayChangedListener listener) {
        displayChangedListeners.add(listener);
    }

    public void removeRenderableDisplayChangedListener(
            IRenderableDisplayChangedListener listener) {
        displayChangedListeners.remove(listener);
    }
}
