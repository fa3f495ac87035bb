package gov.priretec.gsd.viz.drawing;

import com.raytheon.uf.viz.core.drawables.ResourcePair;
import com.raytheon.viz.ui.panes.VizDisplayPane;

import gov.priretec.gsd.example.DrawingExample;
import gov.priretec.gsd.tools.glyph.Glyph;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The example host with the drawing layer opened from its menu entry, and the
 * user's hand: mouse and key events sent to the map pane, toolbar buttons
 * pressed. User settings and drawings go to a new temporary folder.
 */
class DrawingHost {

    final Display display = Display.getDefault();

    final File dataDir;

    final DrawingExample example;

    final AnnoDrawingLayer layer;

    DrawingHost() throws Exception {
        this(3);
    }

    /** Open the example with a map of the given number of frames (0 for none). */
    DrawingHost(int frameCount) throws Exception {
        // Settings go under a fresh temporary folder per host. deleteOnExit only removes the
        // folder if it is empty by then.
        File tmp = Files.createTempDirectory("drawing").toFile();
        tmp.deleteOnExit();
        // Set before the example is built, so user settings are kept in the temporary folder.
        System.setProperty("osgi.user.area", tmp.toURI().toString());
        example = new DrawingExample(display, frameCount);
        dataDir = new File(tmp, "fxcData");
        // Stored before the layer is opened below, so drawings and scripts are kept under dataDir.
        Activator.getDefault().getPreferenceStore().setValue(
                AnnotationPreferences.BASE_DATA_DIR, dataDir.getPath());
        example.openDrawingLayer();
        // If several drawing layers are loaded, the last one in the list is kept. With none, layer
        // stays null.
        AnnoDrawingLayer found = null;
        for (ResourcePair pair : example.getEditor().getActiveDisplayPane()
                .getDescriptor().getResourceList()) {
            if (pair.getResource() instanceof AnnoDrawingLayer) {
                found = (AnnoDrawingLayer) pair.getResource();
            }
        }
        layer = found;
        // Lets the opening paint and any queued events finish before a test starts.
        dispatch();
    }

    /** Close the window (the layer is disposed with it, before the tool windows). */
    void close() {
        // The example window goes first, so the layer is disposed while the tool windows still
        // exist. getShells then returns only the windows left.
        example.getShell().dispose();
        for (Shell shell : display.getShells()) {
            shell.dispose();
        }
        dispatch();
    }

    Canvas canvas() {
        return ((VizDisplayPane) example.getEditor().getActiveDisplayPane())
                .getCanvas();
    }

    /** Handle every pending event and paint. */
    void dispatch() {
        // readAndDispatch returns false once the queue is empty. The loop never sleeps, so it ends
        // as soon as nothing is pending.
        while (display.readAndDispatch()) {
        }
    }

    /** Send a mouse or key event of the given SWT type to the map pane. */
    void send(int type, int x, int y, int button, int keyCode) {
        Event e = new Event();
        e.type = type;
        e.x = x;
        e.y = y;
        e.button = button;
        e.keyCode = keyCode;
        // A real event reports the pressed button in its state mask: button 1 gives BUTTON1, 2
        // gives BUTTON2, 3 gives BUTTON3. Button 0 means a move with no button down.
        e.stateMask = button == 0 ? 0 : SWT.BUTTON1 << (button - 1);
        // Listeners are called directly, with the canvas as the event's widget. Nothing reaches
        // the operating system.
        canvas().notifyListeners(type, e);
        dispatch();
    }

    /** Press a mouse button at the first point, drag through the others, release at the last. */
    void drag(int button, int... xy) {
        // xy holds x,y pairs and needs at least one pair. With exactly one pair there are no
        // moves, and down and up fall on the same point.
        send(SWT.MouseDown, xy[0], xy[1], button, 0);
        for (int i = 2; i < xy.length; i += 2) {
            send(SWT.MouseMove, xy[i], xy[i + 1], button, 0);
        }
        send(SWT.MouseUp, xy[xy.length - 2], xy[xy.length - 1], button, 0);
    }

    /** Click (press and release) a mouse button at a point. */
    void click(int button, int x, int y) {
        drag(button, x, y);
    }

    /** Press the toolbar button with the given tooltip, in any window. */
    void pressTool(String toolTip) {
        for (Shell shell : display.getShells()) {
            for (ToolItem item : toolItems(shell)) {
                if (toolTip.equals(item.getToolTipText())) {
                    // notifyListeners does not change the selection the way a real press does. A
                    // radio button is always set on, and a check button is toggled.
                    if ((item.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0) {
                        item.setSelection(!item.getSelection()
                                || (item.getStyle() & SWT.RADIO) != 0);
                    }
                    // Only the first match is pressed, searching windows in getShells order.
                    item.notifyListeners(SWT.Selection, new Event());
                    dispatch();
                    return;
                }
            }
        }
        throw new AssertionError("No tool " + toolTip);
    }

    /**
     * Depth-first in child order. The items of a ToolBar are taken as they are, and its child
     * controls are not searched.
     */
    private static List<ToolItem> toolItems(org.eclipse.swt.widgets.Composite c) {
        List<ToolItem> items = new ArrayList<>();
        for (org.eclipse.swt.widgets.Control child : c.getChildren()) {
            if (child instanceof ToolBar) {
                for (ToolItem item : ((ToolBar) child).getItems()) {
                    items.add(item);
                }
            } else if (child instanceof org.eclipse.swt.widgets.Composite) {
                items.addAll(toolItems((org.eclipse.swt.widgets.Composite) child));
            }
        }
        return items;
    }

    /** The glyphs drawn in the layer, in painting order. */
    @SuppressWarnings("unchecked")
    List<Glyph> glyphs() throws ReflectiveOperationException {
        // Read through reflection, so renaming the layer's "glyphs" field breaks this. The
        // returned copy does not follow later changes.
        Field f = AnnoDrawingLayer.class.getDeclaredField("glyphs");
        f.setAccessible(true);
        return new ArrayList<>((List<Glyph>) f.get(layer));
    }

    /**
     * Press the right button at a point (the layer selects the glyph there),
     * fill a menu from the layer as the pane's context menu does, and choose
     * the entry with the given labels, a submenu's label first.
     */
    void runMenuItem(int x, int y, String... labels) {
        // Only the press is sent, with no release. The layer picks its selection from it before
        // the menu is filled.
        send(SWT.MouseDown, x, y, 3, 0);
        MenuManager manager = new MenuManager();
        layer.addContextMenuItems(manager, x, y);
        List<IContributionItem> items = Arrays.asList(manager.getItems());
        IAction action = null;
        // At least one label is needed. Each label is looked up among the entries the previous one
        // opened, and the last entry with that text wins.
        for (String label : labels) {
            action = null;
            for (IContributionItem item : items) {
                if (item instanceof ActionContributionItem && label.equals(
                        ((ActionContributionItem) item).getAction().getText())) {
                    action = ((ActionContributionItem) item).getAction();
                }
            }
            if (action == null || !action.isEnabled()) {
                throw new AssertionError("No enabled menu entry " + label);
            }
            if (action.getMenuCreator() != null) {
                items = new ArrayList<>();
                for (MenuItem item : action.getMenuCreator()
                        .getMenu(new Menu(canvas())).getItems()) {
                    // Each submenu item's data is expected to be its contribution item.
                    items.add((IContributionItem) item.getData());
                }
            }
        }
        if (action.getStyle() == IAction.AS_CHECK_BOX
                || action.getStyle() == IAction.AS_RADIO_BUTTON) {
            // Repeats the toggle a real menu performs before running the action. A radio entry is
            // always checked, and a check box flips.
            action.setChecked(!action.isChecked()
                    || action.getStyle() == IAction.AS_RADIO_BUTTON);
        }
        action.run();
        dispatch();
    }

    /** Press and release a key on the map pane, through the display's key filters. */
    void key(int keyCode, char character, int modifiers) {
        for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
            Event e = new Event();
            e.keyCode = keyCode;
            e.character = character;
            e.stateMask = modifiers;
            // A new Event starts with doit false. Real key events start true, so a filter or
            // listener can still clear it.
            e.doit = true;
            canvas().notifyListeners(type, e);
            dispatch();
        }
    }

    /** The glyphs selected in the layer. */
    @SuppressWarnings("unchecked")
    Collection<Glyph> selected() throws ReflectiveOperationException {
        // Read through reflection from the "glyphsSelected" field. The copy does not follow later
        // changes.
        Field f = AnnoDrawingLayer.class.getDeclaredField("glyphsSelected");
        f.setAccessible(true);
        return new ArrayList<>((Collection<Glyph>) f.get(layer));
    }

    /**
     * Choose a value from the drop-down list of the given attribute in the
     * window with the given title (e.g. "Properties", "Shadows"; null for
     * any), as the user picks an entry of its menu; only a drop-down laid
     * out on screen can be picked.
     */
    void choose(String shellTitle, String identifier, String value) {
        for (Shell shell : display.getShells()) {
            if (shellTitle != null && !shellTitle.equals(shell.getText())) {
                continue;
            }
            for (ToolItem item : toolItems(shell)) {
                // A drop-down whose toolbar has zero width has not been laid out, so it is passed
                // over.
                if (!identifier.equals(item.getData())
                        || item.getParent().getSize().x == 0) {
                    continue;
                }
                AnnoToolBar.DropDownListSelectionListener listener = null;
                // Every Selection listener here is cast to TypedListener. If several are drop-down
                // listeners, the last one is used.
                for (org.eclipse.swt.widgets.Listener l : item
                        .getListeners(SWT.Selection)) {
                    Object o = ((org.eclipse.swt.widgets.TypedListener) l)
                            .getEventListener();
                    if (o instanceof AnnoToolBar.DropDownListSelectionListener) {
                        listener = (AnnoToolBar.DropDownListSelectionListener) o;
                    }
                }
                for (org.eclipse.swt.widgets.MenuItem entry : listener.menu
                        .getItems()) {
                    // Entries of an image choice action are compared by the value their image
                    // stands for. All others are compared by their text.
                    String v = listener.action instanceof gov.priretec.gsd.viz.common.ImagableChoiceAction
                            ? ((gov.priretec.gsd.viz.common.ImagableChoiceAction) listener.action)
                                    .getValueForImage(entry.getImage())
                            : entry.getText();
                    if (value.equals(v)) {
                        // Set first, as a real pick would, before the listeners read it.
                        entry.setSelection(true);
                        entry.notifyListeners(SWT.Selection, new Event());
                        dispatch();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("No choice " + value + " of " + identifier);
    }

    /**
     * Choose a sub-toolbar ("Lines", "Fronts", ...) from the main toolbar's
     * "Glyph Type" drop-down menu.
     */
    void chooseGlyphType(String type) {
        choose(null, "Glyph Type", type);
    }

    /**
     * Type text on the keyboard over the map pane: each character's key is
     * pressed and released, with the key code SWT gives it.
     */
    void type(String text) {
        for (char c : text.toCharArray()) {
            for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
                Event e = new Event();
                e.type = type;
                e.character = c;
                // The key code is the lower-case character, and upper case adds SHIFT. For
                // example, 'A' sends keyCode 'a' with SHIFT, while '!' is sent with no modifier.
                e.keyCode = Character.toLowerCase(c);
                e.stateMask = Character.isUpperCase(c) ? SWT.SHIFT : 0;
                canvas().notifyListeners(type, e);
                dispatch();
            }
        }
    }

    /** Choose an entry of a menu of the example window's menu bar. */
    void chooseMenu(String menu, String entry) {
        for (MenuItem bar : example.getShell().getMenuBar().getItems()) {
            if (!menu.equals(bar.getText())) {
                continue;
            }
            for (MenuItem item : bar.getMenu().getItems()) {
                if (entry.equals(item.getText())) {
                    item.notifyListeners(SWT.Selection, new Event());
                    dispatch();
                    return;
                }
            }
        }
        throw new AssertionError("No menu entry " + menu + " > " + entry);
    }

    /**
     * Press the toolbar button that pops up a menu, then choose the menu's
     * entry with the given label.
     */
    void pressToolMenu(String toolTip, String label) {
        Menu[] shown = new Menu[1];
        // Catches the menu the tool pops up. If several are shown, the last one wins.
        org.eclipse.swt.widgets.Listener filter = e -> {
            if (e.widget instanceof Menu) {
                shown[0] = (Menu) e.widget;
            }
        };
        display.addFilter(SWT.Show, filter);
        try {
            pressTool(toolTip);
        } finally {
            // Removed even if the press fails, so the filter never outlives this call.
            display.removeFilter(SWT.Show, filter);
        }
        if (shown[0] == null) {
            throw new AssertionError("No menu from " + toolTip);
        }
        // Hides the popup before one of its entries is chosen, as a real pick would.
        shown[0].setVisible(false);
        for (MenuItem item : shown[0].getItems()) {
            if (label.equals(item.getText())) {
                item.notifyListeners(SWT.Selection, new Event());
                dispatch();
                return;
            }
        }
        throw new AssertionError("No menu entry " + label);
    }

    /**
     * Choose the file in the next file chooser that opens, as a user does;
     * the chooser is modal, so this is done from another thread. Call before
     * the action that opens the chooser.
     * 
     * @return Set to the file the chooser offered, once it has opened.
     */
    static AtomicReference<File> chooseFile(File file) {
        AtomicReference<File> offered = new AtomicReference<>();
        // Polls the AWT windows every 50 ms, with no time limit, until a shown chooser appears or
        // the thread is interrupted.
        Thread chooser = new Thread(() -> {
            while (true) {
                for (java.awt.Window window : java.awt.Window.getWindows()) {
                    AnnoJFileChooser found = window.isShowing()
                            ? fileChooser(window) : null;
                    if (found != null) {
                        // Records what the chooser offered before it is overwritten. Until then
                        // the reference holds null.
                        offered.set(found.getSelectedFile());
                        // The chooser is a Swing component, so it is changed on the Swing event
                        // thread.
                        javax.swing.SwingUtilities.invokeLater(() -> {
                            found.setSelectedFile(file);
                            found.approveSelection();
                        });
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // A daemon thread, so a chooser that never opens does not keep the JVM running.
        chooser.setDaemon(true);
        chooser.start();
        return offered;
    }

    /**
     * Depth-first search. Returns the first chooser found, or null.
     */
    private static AnnoJFileChooser fileChooser(java.awt.Component c) {
        if (c instanceof AnnoJFileChooser) {
            return (AnnoJFileChooser) c;
        }
        if (c instanceof java.awt.Container) {
            for (java.awt.Component child : ((java.awt.Container) c)
                    .getComponents()) {
                AnnoJFileChooser found = fileChooser(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draw a straight line with the line tool, as a user does; return it. */
    Glyph drawLine(int x1, int y1, int x2, int y2)
            throws ReflectiveOperationException {
        pressTool("Draw Straight Line");
        click(1, x1, y1);
        // The mouse moves to the second end before it is clicked there.
        send(SWT.MouseMove, x2, y2, 0, 0);
        click(1, x2, y2);
        List<Glyph> glyphs = glyphs();
        // The newest glyph is taken to be the last one in painting order.
        return glyphs.get(glyphs.size() - 1);
    }
}
