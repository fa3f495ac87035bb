package gov.priretec.gsd.viz.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raytheon.uf.viz.core.localization.HierarchicalPreferenceStore;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The plug-in's preference page, opened as the workbench opens it from the
 * plug-in's plugin.xml, and the shipped defaults it restores.
 */
class PreferencesTest {

    private DrawingHost host;

    @BeforeEach
    void open() throws Exception {
        host = new DrawingHost();
    }

    @AfterEach
    void close() {
        host.close();
    }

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

    private static void press(Shell shell, String text) {
        for (Control c : controls(shell)) {
            if (c instanceof Button && text.equals(((Button) c).getText())) {
                Button button = (Button) c;
                if ((button.getStyle() & SWT.CHECK) != 0) {
                    button.setSelection(!button.getSelection());
                }
                button.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    @Test
    void pageStoresChoicesAndRestoresShippedDefaults() throws Exception {
        HierarchicalPreferenceStore store = Activator.getDefault()
                .getPreferenceStore();
        assertEquals("Image", store.getString(AnnotationPreferences.SEND_TO_WEB_TYPE));
        assertEquals(1.0, store.getDouble(AnnotationPreferences.DEFAULT_ZOOM_LEVEL));
        assertEquals(1.0, store.getDouble(AnnotationPreferences.DEFAULT_ANIMATED_GIF_DELAY));

        Element page;
        try (InputStream in = Activator.getDefault().getBundle()
                .getEntry("plugin.xml").openStream()) {
            page = (Element) DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().parse(in)
                    .getElementsByTagName("page").item(0);
        }
        IWorkbenchPreferencePage prefs = (IWorkbenchPreferencePage) Class
                .forName(page.getAttribute("class")).getDeclaredConstructor()
                .newInstance();
        prefs.init(host.example.getWorkbench());
        Shell shell = new Shell(host.display);
        prefs.createControl(shell);

        host.example.getEditor().getActiveDisplayPane()
                .getRenderableDisplay().zoom(0.5);
        press(shell, "Current Display");
        press(shell, "Include display snapshots instead of individual glyphs");
        for (Control c : controls(shell)) {
            if (c instanceof Combo && ((Combo) c).indexOf("KML") >= 0) {
                ((Combo) c).select(((Combo) c).indexOf("KML"));
                c.notifyListeners(SWT.Selection, new Event());
            }
        }
        prefs.performOk();
        assertEquals(0.5, store.getDouble(AnnotationPreferences.DEFAULT_ZOOM_LEVEL), 1e-9);
        assertTrue(store.getBoolean(AnnotationPreferences.KMZ_AS_SNAPSHOT));
        assertEquals("KML", store.getString(AnnotationPreferences.SEND_TO_WEB_TYPE));

        press(shell, "Restore &Defaults");
        prefs.performOk();
        assertEquals(1.0, store.getDouble(AnnotationPreferences.DEFAULT_ZOOM_LEVEL));
        assertFalse(store.getBoolean(AnnotationPreferences.KMZ_AS_SNAPSHOT));
        assertEquals("Image", store.getString(AnnotationPreferences.SEND_TO_WEB_TYPE));
        store.setValue(AnnotationPreferences.BASE_DATA_DIR, host.dataDir.getPath());
    }
}
