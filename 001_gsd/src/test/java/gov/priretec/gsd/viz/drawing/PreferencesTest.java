/*
 * Drives the plug-in's preference dialog the way a user would, through the example host's Window >
 * Preferences menu, and checks what it stores. Each test gets a fresh DrawingHost, which is closed
 * after it. The preferences helper arms a repeating timer before choosing the menu item, so the
 * requested steps run on the dialog while it is open. The widget helpers find controls by walking
 * the shell's tree and firing SWT events by hand. The test applies choices, reads them back from
 * the saved .prefs file, then restores defaults and checks the store again.
 */
package gov.priretec.gsd.viz.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.raytheon.uf.viz.core.drawables.IRenderableDisplay;
import com.raytheon.uf.viz.core.localization.HierarchicalPreferenceStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The plug-in's preference page, opened from the example's Window >
 * Preferences as CAVE's user opens it, and the shipped defaults it restores.
 */
class PreferencesTest {

    /**
     * Host for the example application, created anew by open before each test and disposed by
     * close.
     */
    private DrawingHost host;

    @BeforeEach
    void open() throws Exception {
        host = new DrawingHost();
    }

    @AfterEach
    void close() {
        host.close();
    }

    /**
     * Depth-first walk that lists each parent before its children and descends into every nested
     * Composite; the starting composite itself is not in the list.
     */
    private static List<Control> controls(Composite parent) {
        List<Control> all = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            all.add(child);
            if (child instanceof Composite) {
                all.addAll(controls((Composite) child));
            }
        }
        return all;
    }

    /**
     * Presses the first Button in walk order whose text equals the given string exactly, mnemonic
     * ampersand included, and fails with an AssertionError if there is none.
     */
    private static void press(Shell shell, String text) {
        for (Control c : controls(shell)) {
            if (c instanceof Button && text.equals(((Button) c).getText())) {
                Button button = (Button) c;
                // notifyListeners only delivers the event and does not change widget state, so a
                // check box must be toggled here first or its listeners would read the old
                // selection.
                if ((button.getStyle() & SWT.CHECK) != 0) {
                    button.setSelection(!button.getSelection());
                }
                button.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    /**
     * Open Window > Preferences and, once the dialog is up, take the given
     * steps on its page, then press the dialog's button; return on close.
     */
    private void preferences(Consumer<Shell> steps, String button) {
        // The dialog may not be up on the first tick, so the runnable checks every 100 ms for a
        // shell titled "Preferences" and schedules itself again until it finds one.
        host.display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : host.display.getShells()) {
                    if ("Preferences".equals(shell.getText())) {
                        steps.accept(shell);
                        press(shell, button);
                        return;
                    }
                }
                host.display.timerExec(100, this);
            }
        });
        // The timer is armed before this call, so it is already pending while the menu opens the
        // dialog.
        host.chooseMenu("Window", "Preferences");
    }

    @Test
    void pageStoresChoicesAndRestoresShippedDefaults() throws Exception {
        // These are the shipped defaults that Restore Defaults must bring back later in the test.
        HierarchicalPreferenceStore store = Activator.getDefault()
                .getPreferenceStore();
        assertEquals("Image", store.getString(AnnotationPreferences.SEND_TO_WEB_TYPE));
        assertEquals(1.0, store.getDouble(AnnotationPreferences.DEFAULT_ZOOM_LEVEL));
        assertEquals(1.0, store.getDouble(AnnotationPreferences.DEFAULT_ANIMATED_GIF_DELAY));

        IRenderableDisplay display = host.example.getEditor()
                .getActiveDisplayPane().getRenderableDisplay();
        // "Current Display" takes the zoom from this display, so the stored default zoom becomes
        // 0.5.
        display.zoom(0.5);
        preferences(shell -> {
            press(shell, "Current Display");
            press(shell, "Include display snapshots instead of individual glyphs");
            // Combo.select fires no event, so a Selection event is sent after it so the page sees
            // the change; any combo that lists "KML" is set.
            for (Control c : controls(shell)) {
                if (c instanceof Combo && ((Combo) c).indexOf("KML") >= 0) {
                    ((Combo) c).select(((Combo) c).indexOf("KML"));
                    c.notifyListeners(SWT.Selection, new Event());
                }
            }
        }, "Apply and Close");
        // The page persists to a properties file named PLUGIN_ID + ".prefs" in the parent of the
        // host's data directory, and reading it shows what was actually written to disk.
        Properties file = new Properties();
        try (InputStream in = new FileInputStream(new File(host.dataDir
                .getParentFile(), Activator.PLUGIN_ID + ".prefs"))) {
            file.load(in);
        }
        assertEquals(0.5, Double.parseDouble(file.getProperty(AnnotationPreferences.DEFAULT_ZOOM_LEVEL)), 1e-9);
        assertEquals("true", file.getProperty(AnnotationPreferences.KMZ_AS_SNAPSHOT));
        assertEquals("KML", file.getProperty(AnnotationPreferences.SEND_TO_WEB_TYPE));
        // The zoom is moved to 2, and "Go to Default Zoom" must bring it back to the stored 0.5,
        // not the shipped 1.0.
        display.zoom(2);
        host.pressTool("Go to Default Zoom");
        assertEquals(0.5, display.getZoom(), 1e-9);

        // "&Apply" commits the restored defaults before "Cancel" closes the dialog, so the store
        // must hold 1.0, false and "Image" again.
        preferences(shell -> {
            press(shell, "Restore &Defaults");
            press(shell, "&Apply");
        }, "Cancel");
        assertEquals(1.0, store.getDouble(AnnotationPreferences.DEFAULT_ZOOM_LEVEL));
        assertFalse(store.getBoolean(AnnotationPreferences.KMZ_AS_SNAPSHOT));
        assertEquals("Image", store.getString(AnnotationPreferences.SEND_TO_WEB_TYPE));
        // Points BASE_DATA_DIR at the host's data directory again after the restore.
        store.setValue(AnnotationPreferences.BASE_DATA_DIR, host.dataDir.getPath());
    }
}
