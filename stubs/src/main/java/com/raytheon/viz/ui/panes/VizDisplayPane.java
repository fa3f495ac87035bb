/*
 * Stand-in for CAVE's VizDisplayPane: a pane of an editor on an SWT Canvas.
 * It hands the canvas's mouse and key events to the editor's input handlers,
 * shows the right-click menu the resources contribute, and paints the
 * descriptor's resources, in drawing order, through its graphics target.
 */
package com.raytheon.viz.ui.panes;

import com.raytheon.uf.viz.core.IDisplayPane;
import com.raytheon.uf.viz.core.IGraphicsTarget;
import com.raytheon.uf.viz.core.drawables.IDescriptor;
import com.raytheon.uf.viz.core.drawables.IRenderableDisplay;
import com.raytheon.uf.viz.core.drawables.PaintProperties;
import com.raytheon.uf.viz.core.drawables.ResourcePair;
import com.raytheon.uf.viz.core.maps.display.MapRenderableDisplay;
import com.raytheon.uf.viz.core.rsc.AbstractVizResource;
import com.raytheon.viz.ui.cmenu.IContextMenuContributor;
import com.raytheon.viz.ui.editor.VizMultiPaneEditor;
import com.raytheon.viz.ui.input.InputManager;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

/**
 * Pane of an editor.
 */
public class VizDisplayPane implements IDisplayPane {

    private final VizMultiPaneEditor editor;

    private final MapRenderableDisplay renderableDisplay;

    private final Canvas canvas;

    private final Display display;

    private final CanvasTarget target;

    private final InputManager inputManager;

    private final MenuManager menuManager = new MenuManager();

    private final Menu menu;

    private final AtomicBoolean renderQueued = new AtomicBoolean();

    private Image buffer;

    private int menuX, menuY;

    /**
     * Constructor.
     * 
     * @param editor
     *            Editor holding the pane.
     * @param parent
     *            Parent of the canvas.
     * @param renderableDisplay
     *            Display the pane shows.
     * @param inputManager
     *            Input handlers of the editor.
     */
    public VizDisplayPane(VizMultiPaneEditor editor, Composite parent,
            MapRenderableDisplay renderableDisplay, InputManager inputManager) {
        this.editor = editor;
        this.renderableDisplay = renderableDisplay;
        this.inputManager = inputManager;
        this.canvas = new Canvas(parent, SWT.NO_BACKGROUND);
        this.display = canvas.getDisplay();
        this.target = new CanvasTarget(display, renderableDisplay);
        renderableDisplay.setContainer(editor);

        canvas.addListener(SWT.Paint, new Listener() {
            public void handleEvent(Event e) {
                if (buffer == null || target.isNeedsRefresh()
                        || !buffer.getBounds().equals(area())) {
                    render();
                }
                e.gc.drawImage(buffer, 0, 0);
            }
        });
        canvas.addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event e) {
                VizDisplayPane.this.renderableDisplay.setCanvasBounds(area());
                refresh();
            }
        });
        Listener input = new Listener() {
            public void handleEvent(Event e) {
                if (e.type == SWT.MouseDown) {
                    canvas.setFocus();
                    VizDisplayPane.this.editor
                            .setActiveDisplayPane(VizDisplayPane.this);
                }
                boolean consumed = VizDisplayPane.this.inputManager.handle(e);
                if (e.type == SWT.MouseUp && e.button == 3 && !consumed) {
                    showContextMenu(e.x, e.y);
                }
            }
        };
        for (int type : InputManager.EVENT_TYPES) {
            canvas.addListener(type, input);
        }

        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(manager -> {
            for (ResourcePair rp : getDescriptor().getResourceList()) {
                if (rp.getResource() instanceof IContextMenuContributor) {
                    ((IContextMenuContributor) rp.getResource())
                            .addContextMenuItems(manager, menuX, menuY);
                }
            }
        });
        menu = menuManager.createContextMenu(canvas);
        canvas.addListener(SWT.Dispose, e -> {
            if (buffer != null) {
                buffer.dispose();
            }
            menuManager.dispose();
        });
    }

    /**
     * @return The canvas of the pane.
     */
    public Canvas getCanvas() {
        return canvas;
    }

    public IGraphicsTarget getTarget() {
        return target;
    }

    public IRenderableDisplay getRenderableDisplay() {
        return renderableDisplay;
    }

    public IDescriptor getDescriptor() {
        return renderableDisplay.getDescriptor();
    }

    public Rectangle getBounds() {
        return canvas.getClientArea();
    }

    public double getZoomLevel() {
        return renderableDisplay.getZoom();
    }

    /**
     * Ask for a repaint; the target's refresh flag stays set until it is done.
     * May be called from any thread.
     */
    public void refresh() {
        target.setNeedsRefresh(true);
        if (renderQueued.compareAndSet(false, true)) {
            display.asyncExec(() -> {
                renderQueued.set(false);
                if (!canvas.isDisposed()) {
                    render();
                    canvas.redraw();
                }
            });
        }
    }

    /**
     * Paint the resources into an image of the canvas's size (display thread
     * only).
     * 
     * @return The image, without transparency.
     */
    public BufferedImage screenshot() {
        render();
        ImageData data = buffer.getImageData();
        BufferedImage image = new BufferedImage(data.width, data.height,
                BufferedImage.TYPE_INT_RGB);
        int[] row = new int[data.width];
        for (int y = 0; y < data.height; y++) {
            data.getPixels(0, y, data.width, row, 0);
            for (int x = 0; x < data.width; x++) {
                RGB rgb = data.palette.getRGB(row[x]);
                image.setRGB(x, y, (rgb.red << 16) | (rgb.green << 8)
                        | rgb.blue);
            }
        }
        return image;
    }

    /**
     * Dispose the resources of the pane's descriptor.
     */
    public void disposeResources() {
        for (ResourcePair rp : getDescriptor().getResourceList()) {
            if (rp.getResource() != null) {
                rp.getResource().dispose();
            }
        }
    }

    /**
     * @return The canvas's drawing area, at least 1 by 1.
     */
    private Rectangle area() {
        Rectangle area = canvas.getClientArea();
        area.width = Math.max(area.width, 1);
        area.height = Math.max(area.height, 1);
        return area;
    }

    private void showContextMenu(int x, int y) {
        menuX = x;
        menuY = y;
        menu.setLocation(canvas.toDisplay(x, y));
        menu.setVisible(true);
    }

    /**
     * Paint every visible resource, lowest drawing order first, into the
     * off-screen buffer, on a black background as CAVE has.
     */
    private void render() {
        Rectangle area = area();
        if (buffer == null || !buffer.getBounds().equals(area)) {
            if (buffer != null) {
                buffer.dispose();
            }
            buffer = new Image(display, area.width, area.height);
        }
        renderableDisplay.setCanvasBounds(area);
        // In this stub the resources paint through an SWT GC into an off-screen image, which the
        // Paint listener then copies onto the canvas; CAVE's own panes draw through an OpenGL
        // graphics target instead.
        GC gc = new GC(buffer);
        try {
            gc.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
            gc.fillRectangle(area);
            target.beginFrame(gc);
            PaintProperties paintProps = new PaintProperties(area,
                    (float) renderableDisplay.getZoom(),
                    editor.getLoopProperties(), false);
            List<ResourcePair> pairs = new ArrayList<ResourcePair>(
                    getDescriptor().getResourceList());
            pairs.sort(Comparator.comparingInt(rp -> rp.getProperties()
                    .getRenderingOrder()));
            for (ResourcePair rp : pairs) {
                AbstractVizResource<?, ?> resource = rp.getResource();
                if (resource == null || !rp.getProperties().isVisible()) {
                    continue;
                }
                try {
                    resource.paint(target, paintProps);
                } catch (Exception e) {
                    System.err.println("VizDisplayPane: painting "
                            + resource.getName() + " failed: " + e);
                    e.printStackTrace(System.err);
                }
            }
        } finally {
            target.endFrame();
            gc.dispose();
        }
    }
}
