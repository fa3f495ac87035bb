package gov.priretec.gsd.viz.drawing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raytheon.uf.viz.core.IDisplayPane;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The drawing layer opened as CAVE opens it: the plug-in started from its
 * bundle, its plugin.xml read by the workbench, and the menu's command run on
 * a map editor.
 */
class OpenDrawingLayerTest {

    @Test
    void menuCommandLoadsAndPaintsTheDrawingLayer() throws Exception {
        // DrawingHost starts the plug-in and runs the menu command, so by this line the layer is
        // already loaded.
        DrawingHost host = new DrawingHost();
        try {
            AnnoDrawingLayer layer = host.layer;
            assertNotNull(layer);
            assertNotNull(layer.getMainToolBar());
            assertNotNull(layer.getPropertiesPalette());
            assertTrue(new File(host.dataDir, "drawings").isDirectory());

            IDisplayPane pane = host.example.getEditor().getActiveDisplayPane();
            // Pump SWT events until the pane has painted, giving up after 10 seconds. Sleep when
            // the queue is empty so the loop does not spin.
            for (long end = System.currentTimeMillis() + 10000; pane
                    .getTarget().isNeedsRefresh()
                    && System.currentTimeMillis() < end;) {
                if (!host.display.readAndDispatch()) {
                    host.display.sleep();
                }
            }
            assertFalse(pane.getTarget().isNeedsRefresh());
            assertSame(pane.getTarget(), layer.getTarget());
        } finally {
            // Closing in finally disposes the host even when an assertion above fails.
            host.close();
        }
    }
}
