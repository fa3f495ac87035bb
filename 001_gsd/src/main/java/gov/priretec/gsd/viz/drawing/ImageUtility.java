package gov.priretec.gsd.viz.drawing;

import com.raytheon.uf.viz.core.IDisplayPane;
import com.raytheon.uf.viz.core.map.MapDescriptor;
import com.raytheon.uf.viz.core.maps.display.MapRenderableDisplay;
import com.raytheon.viz.ui.editor.VizMultiPaneEditor;

import java.awt.image.BufferedImage;

/**
 * Conversion of screenshots of the map into images for Google Earth.
 */
public class ImageUtility {

    /**
     * Resample a screenshot of an editor's active pane into an image whose
     * columns are evenly spaced in longitude and rows in latitude, covering the
     * pane's {@link GeographicBounds} (as a KML ground overlay is laid out).
     * Points off the screenshot are transparent.
     * 
     * @param image
     *            Screenshot of the active pane.
     * @param editor
     *            Editor.
     * @param descriptor
     *            Map shown in the pane.
     * @return Image of the same size.
     * @throws Exception
     *             If a point cannot be converted.
     */
    public BufferedImage convertCaveImageToGoogleEarth(BufferedImage image,
            VizMultiPaneEditor editor, MapDescriptor descriptor)
            throws Exception {
        IDisplayPane pane = editor.getActiveDisplayPane();
        MapRenderableDisplay display = (MapRenderableDisplay) pane
                .getRenderableDisplay();
        GeographicBounds bounds = new GeographicBounds(editor);
        int width = image.getWidth(), height = image.getHeight();
        double west = bounds.getWesternMostLon();
        double lonStep = (bounds.getEasternMostLon() - west) / width;
        double north = bounds.getNorthernMostLat();
        double latStep = (north - bounds.getSouthernMostLat()) / height;
        BufferedImage result = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double[] grid = descriptor.worldToPixel(new double[] {
                        west + (x + 0.5) * lonStep,
                        north - (y + 0.5) * latStep, 0 });
                double[] screen = (grid == null ? null : display.gridToScreen(
                        grid, pane.getTarget()));
                if (screen == null || !(screen[0] >= 0 && screen[0] < width)
                        || !(screen[1] >= 0 && screen[1] < height)) {
                    continue;
                }
                result.setRGB(x, y, 0xFF000000 | image.getRGB(
                        (int) screen[0], (int) screen[1]));
            }
        }
        return result;
    }
}
