package gov.priretec.gsd.viz.common;

import com.raytheon.uf.viz.core.IExtent;
import com.raytheon.uf.viz.core.maps.display.MapRenderableDisplay;

import gov.priretec.gsd.tools.glyph.CoordConverter;
import gov.priretec.gsd.tools.glyph.Coordinate;
import gov.priretec.gsd.viz.drawing.AnnoDrawingLayer;

import java.awt.Point;

/**
 * Converts between screen points and lat/lon through the layer's editor's active display pane.
 * Each direction returns null when a point cannot be mapped.
 */
public class AnnoCoordConverter implements CoordConverter {

    private final AnnoDrawingLayer layer;

    public AnnoCoordConverter(AnnoDrawingLayer layer) {
        this.layer = layer;
    }

    /**
     * Convert screen coordinates to a world lat/lon point. The conversion is
     * restricted to the map extent of the screen display pane.
     * 
     * @param p
     *            Screen point.
     * @return The corresponding world coordinate.
     */
    public Coordinate convert(Point p) {
        double[] coords = null;
        MapRenderableDisplay renderableDisplay = (MapRenderableDisplay) layer
                .getEditor().getActiveDisplayPane().getRenderableDisplay();
        IExtent mapExtent = renderableDisplay.getMapExtent();

        // The pane and its map extent are fetched before this check, so the editor must have an
        // active pane even when the layer has no target yet.
        if (layer.getTarget() == null) {
            return null;
        }

        // Get the coordinates of the current display.
        double[] v1 = renderableDisplay.getView().getDisplayCoords(
                new double[] { p.x, p.y }, layer.getTarget());
        // A point outside the map extent gives null rather than a clamped coordinate.
        if (v1 == null || !mapExtent.contains(v1)) {
            return null;
        }

        // Get the latitude and longitude.
        coords = layer.getDescriptor().pixelToWorld(v1);
        if (Double.isNaN(coords[0]) || Double.isNaN(coords[1])
                || Double.isNaN(coords[2])) {
            return null;
        }

        // Filter the longitude.
        double newX = Math.IEEEremainder(coords[0], 360.0);
        // Filter the latitude.
        double newY = Math.max(-90.0, Math.min(90.0, coords[1]));
        return new AnnoCoordinate(newX, newY, 0.0f);
    }

    /**
     * Convert a world lat/lon point to screen coordinates.
     * 
     * @param c
     *            World coordinate.
     * @return The corresponding screen coordinates.
     */
    public Point convert(Coordinate c) {
        double[] coords = null;
        com.vividsolutions.jts.geom.Coordinate coord = new com.vividsolutions.jts.geom.Coordinate(
                c.getX(), c.getY(), c.getZ());
        // A NaN z is replaced by 0 so that worldToPixel receives a finite height.
        if (Double.isNaN(coord.z)) {
            coord.z = 0.0;
        }
        coords = layer.getDescriptor()
                .worldToPixel(new double[] { coord.x, coord.y, coord.z });
        MapRenderableDisplay renderableDisplay = (MapRenderableDisplay) layer
                .getEditor().getActiveDisplayPane().getRenderableDisplay();
        coords = renderableDisplay.gridToScreen(coords, layer.getTarget());
        if (Double.isNaN(coords[0]) || Double.isNaN(coords[1])
                || Double.isNaN(coords[2])) {
            return null;
        }
        // Adding 0.5 and then truncating rounds non-negative values to the nearest pixel, for
        // example 10.6 to 11. Negative values move toward zero instead, for example -2.7 to -2.
        return new Point((int) (coords[0] + 0.5), (int) (coords[1] + 0.5));
    }

    /**
     * Convert a world lat/lon point to screen coordinates. The adjustment flag
     * is ignored; the coordinate is converted as is.
     * 
     * @param coordinate
     *            World coordinate.
     * @param adjustCoordinate
     *            Whether the coordinate is to be adjusted (unused).
     * @return The corresponding screen coordinates.
     */
    public Point convert(Coordinate coordinate, boolean adjustCoordinate) {
        return convert(coordinate);
    }
}
