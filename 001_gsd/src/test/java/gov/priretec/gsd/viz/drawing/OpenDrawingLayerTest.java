package gov.priretec.gsd.viz.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raytheon.uf.viz.core.IDisplayPane;
import com.raytheon.uf.viz.core.drawables.ResourcePair;
import com.raytheon.uf.viz.core.map.MapDescriptor;
import com.raytheon.uf.viz.core.maps.display.MapRenderableDisplay;
import com.raytheon.viz.ui.editor.VizMultiPaneEditor;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;

import org.eclipse.core.runtime.FolderBundle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

/**
 * The drawing layer opened as CAVE opens it: the plug-in started from its
 * bundle, its plugin.xml read by the workbench, and the menu's command run on
 * a map editor.
 */
class OpenDrawingLayerTest {

    @Test
    void menuCommandLoadsAndPaintsTheDrawingLayer(@TempDir Path tmp)
            throws Exception {
        System.setProperty("osgi.user.area", tmp.toUri().toString());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new FillLayout());
            MapDescriptor descriptor = new MapDescriptor(-130, 20, -60, 55,
                    700, 350, 0);
            VizMultiPaneEditor editor = new VizMultiPaneEditor(shell,
                    new MapRenderableDisplay(descriptor));
            Workbench workbench = PlatformUI.createWorkbench(shell);

            ClassLoader loader = Activator.class.getClassLoader();
            Bundle bundle = FolderBundle.start(
                    new URL(loader.getResource("plugin.xml"), "."), loader);
            workbench.readPluginXml(bundle.getEntry("plugin.xml"), loader);
            assertEquals("GIF", Activator.getDefault().getPreferenceStore()
                    .getString(AnnotationPreferences.SEND_TO_WEB_IMAGE_TYPE));
            File dataDir = tmp.resolve("fxcData").toFile();
            Activator.getDefault().getPreferenceStore().setValue(
                    AnnotationPreferences.BASE_DATA_DIR, dataDir.getPath());
            shell.setSize(800, 450);
            shell.open();

            workbench.executeCommand(Activator.PLUGIN_ID + ".open", null);

            AnnoDrawingLayer layer = null;
            for (ResourcePair pair : descriptor.getResourceList()) {
                if (pair.getResource() instanceof AnnoDrawingLayer) {
                    layer = (AnnoDrawingLayer) pair.getResource();
                }
            }
            assertNotNull(layer);
            assertNotNull(layer.getMainToolBar());
            assertNotNull(layer.getPropertiesPalette());
            assertTrue(new File(dataDir, "drawings").isDirectory());

            IDisplayPane pane = editor.getActiveDisplayPane();
            for (long end = System.currentTimeMillis() + 10000; pane
                    .getTarget().isNeedsRefresh()
                    && System.currentTimeMillis() < end;) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            assertFalse(pane.getTarget().isNeedsRefresh());
            assertSame(pane.getTarget(), layer.getTarget());
        } finally {
            shell.dispose();
        }
    }
}
