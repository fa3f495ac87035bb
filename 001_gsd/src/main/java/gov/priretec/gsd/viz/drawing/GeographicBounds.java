package gov.priretec.gsd.viz.drawing;

import com.raytheon.uf.viz.core.IDisplayPane;
import com.raytheon.uf.viz.core.maps.display.MapRenderableDisplay;
import com.raytheon.viz.ui.editor.VizMultiPaneEditor;

import org.eclipse.swt.graphics.Rectangle;

/**
 * The longitude/latitude box holding what the active pane of an editor shows,
 * found by converting points along the pane's edges to world coordinates (on
 * a projected map the extremes need not lie at the corners).
 */
public class GeographicBounds {

    /**
     * Number of steps along each edge of the pane.
     */
    private static final int STEPS = 32;

    private double northernMostLat = -Double.MAX_VALUE;

    private double southernMostLat = Double.MAX_VALUE;

    private double easternMostLon = -Double.MAX_VALUE;

    private double westernMostLon = Double.MAX_VALUE;

    /**
     * Constructor.
     * 
     * @param editor
     *            Editor whose active pane is bounded.
     */
    public GeographicBounds(VizMultiPaneEditor editor) {
        IDisplayPane pane = editor.getActiveDisplayPane();
        Rectangle bounds = pane.getBounds();
        for (int j = 0; j <= STEPS; j++) {
            double x = (double) j * bounds.width / STEPS;
            double y = (double) j * bounds.height / STEPS;
            include(pane, x, 0);
            include(pane, x, bounds.height);
            include(pane, 0, y);
            include(pane, bounds.width, y);
        }
    }

    public double getNorthernMostLat() {
        return northernMostLat;
    }

    public double getSouthernMostLat() {
        return southernMostLat;
    }

    public double getEasternMostLon() {
        return easternMostLon;
    }

    public double getWesternMostLon() {
        return westernMostLon;
    }

    /**
     * Widen the box to hold the world point shown at a point of the pane, if
     * that point is on the map.
     */
    private void include(IDisplayPane pane, double x, double y) {
        double[] grid = ((MapRenderableDisplay) pane.getRenderableDisplay())
                .screenToGrid(x, y, 0, pane.getTarget());
        double[] world = pane.getDescriptor().pixelToWorld(grid);
        if (world == null || Double.isNaN(world[0]) || Double.isNaN(world[1])) {
            return;
        }
        westernMostLon = Math.min(westernMostLon, world[0]);
        easternMostLon = Math.max(easternMostLon, world[0]);
        southernMostLat = Math.min(southernMostLat, world[1]);
        northernMostLat = Math.max(northernMostLat, world[1]);
    }
}
