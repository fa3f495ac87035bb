/*
 * Example program that does CAVE's part for the Interactive Drawing plug-in
 * (001_gsd): a window with the stand-in map editor, the plug-in started from
 * its bundle, its plugin.xml read by the stand-in workbench, a Tools menu
 * whose entry runs the plug-in's open command as CAVE's menu does, a Frames
 * menu stepping the map's frames as CAVE's frame controls do, and Window >
 * Preferences opening the preference pages of the plug-in's plugin.xml in a
 * PreferenceDialog, as CAVE's entry does. Run it with 001_gsd's classes and
 * resources on the class path.
 */
package gov.priretec.gsd.example;

import com.raytheon.uf.viz.core.drawables.IFrameCoordinator.FrameChangeMode;
import com.raytheon.uf.viz.core.drawables.IFrameCoordinator.FrameChangeOperation;
import com.raytheon.uf.viz.core.map.MapDescriptor;
import com.raytheon.uf.viz.core.maps.display.MapRenderableDisplay;
import com.raytheon.viz.ui.editor.VizMultiPaneEditor;

import java.net.URL;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.FolderBundle;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.osgi.framework.Bundle;

/**
 * The host window of the drawing plug-in: a map of the continental US in one
 * pane with three frames.
 */
public class DrawingExample {

    /** Id of the plug-in's command that opens the drawing layer. */
    public static final String OPEN_COMMAND = "gov.priretec.gsd.viz.drawing.open";

    private final Shell shell;

    private final VizMultiPaneEditor editor;

    private final Workbench workbench;

    /**
     * Create the window and start the plug-in whose plugin.xml the class path
     * holds.
     * 
     * @param display
     *            The display, created on this thread.
     */
    public DrawingExample(Display display) throws Exception {
        this(display, 3);
    }

    /**
     * Create the window with a map of the given number of frames and start
     * the plug-in whose plugin.xml the class path holds.
     * 
     * @param display
     *            The display, created on this thread.
     * @param frameCount
     *            Number of frames of the map (0 for none).
     */
    public DrawingExample(Display display, int frameCount) throws Exception {
        shell = new Shell(display);
        shell.setText("CAVE");
        shell.setLayout(new FillLayout());
        editor = new VizMultiPaneEditor(shell, new MapRenderableDisplay(
                new MapDescriptor(-130, 20, -60, 55, 700, 350, frameCount)));
        workbench = PlatformUI.createWorkbench(shell);
        ClassLoader loader = DrawingExample.class.getClassLoader();
        Bundle bundle = FolderBundle.start(
                new URL(loader.getResource("plugin.xml"), "."), loader);
        workbench.readPluginXml(bundle.getEntry("plugin.xml"), loader);

        Menu bar = new Menu(shell, SWT.BAR);
        Menu toolsMenu = dropDown(bar, "Tools");
        MenuItem open = new MenuItem(toolsMenu, SWT.PUSH);
        open.setText("Interactive Drawing");
        open.addListener(SWT.Selection, e -> openDrawingLayer());

        Menu framesMenu = dropDown(bar, "Frames");
        String[] labels = { "First", "Previous", "Next", "Last" };
        FrameChangeOperation[] operations = { FrameChangeOperation.FIRST,
                FrameChangeOperation.PREVIOUS, FrameChangeOperation.NEXT,
                FrameChangeOperation.LAST };
        for (int j = 0; j < labels.length; j++) {
            MenuItem step = new MenuItem(framesMenu, SWT.PUSH);
            step.setText(labels[j]);
            FrameChangeOperation operation = operations[j];
            step.addListener(SWT.Selection, e -> changeFrame(operation));
        }

        Menu windowMenu = dropDown(bar, "Window");
        MenuItem preferences = new MenuItem(windowMenu, SWT.PUSH);
        preferences.setText("Preferences");
        preferences.addListener(SWT.Selection, e -> new PreferenceDialog(shell,
                workbench.getPreferenceManager()).open());
        shell.setMenuBar(bar);
        shell.setSize(800, 500);
        shell.open();
    }

    /**
     * Add an entry to the menu bar, with the drop-down menu it opens.
     */
    private Menu dropDown(Menu bar, String text) {
        MenuItem item = new MenuItem(bar, SWT.CASCADE);
        item.setText(text);
        Menu menu = new Menu(shell, SWT.DROP_DOWN);
        item.setMenu(menu);
        return menu;
    }

    /**
     * Run the plug-in's open command, as the Tools menu entry does.
     */
    public void openDrawingLayer() {
        try {
            workbench.executeCommand(OPEN_COMMAND, null);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Step the frames of the active pane, as CAVE's frame controls do.
     */
    private void changeFrame(FrameChangeOperation operation) {
        editor.getActiveDisplayPane().getDescriptor().getFrameCoordinator()
                .changeFrame(operation, FrameChangeMode.TIME_AND_SPACE);
        editor.refresh();
    }

    public Shell getShell() {
        return shell;
    }

    public VizMultiPaneEditor getEditor() {
        return editor;
    }

    public Workbench getWorkbench() {
        return workbench;
    }

    /**
     * Open the window with the drawing layer loaded and run the event loop
     * until the window is closed.
     */
    public static void main(String[] args) throws Exception {
        Display display = Display.getDefault();
        DrawingExample example = new DrawingExample(display);
        example.openDrawingLayer();
        while (!example.getShell().isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }
}
