/*
 * Draws one raster image read from a file, stretched across the full grid range of the display
 * instead of being placed by map projection. The path comes from the resource data when the
 * instance is built. initInternal loads the file into a graphics-target raster once, paintInternal
 * draws that raster on each paint, and disposeInternal releases it. If loading fails the image
 * stays null, so painting draws nothing.
 */
package gov.priretec.gsd.viz.drawing;

import com.raytheon.uf.viz.core.IExtent;
import com.raytheon.uf.viz.core.IGraphicsTarget;
import com.raytheon.uf.viz.core.PixelCoverage;
import com.raytheon.uf.viz.core.PixelExtent;
import com.raytheon.uf.viz.core.drawables.IImage;
import com.raytheon.uf.viz.core.drawables.PaintProperties;
import com.raytheon.uf.viz.core.exception.VizException;
import com.raytheon.uf.viz.core.map.MapDescriptor;
import com.raytheon.uf.viz.core.rsc.AbstractVizResource;
import com.raytheon.uf.viz.core.rsc.LoadProperties;
import com.vividsolutions.jts.geom.Coordinate;

import gov.priretec.gsd.viz.common.RenderedImageCallback;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * {@link AbstractVizResource} for drawing rasters that are not map projected
 * at a fixed place in the display.
 */
public class UnmappedImageResource extends AbstractVizResource<UnmappedImageResourceData, MapDescriptor> {

    /**
     * Field initializers run after the superclass constructor returns, so this reads the path once
     * at construction; later calls to setFilePath on the data are not seen here.
     */
    private final String filePath = this.resourceData.getFilePath();

    private IImage image;

    /**
     * Constructor
     * 
     * @param rscData
     * @param loadProperties
     * @throws IOException
     * @throws VizException
     */
    protected UnmappedImageResource(UnmappedImageResourceData rscData,
            LoadProperties loadProperties) throws VizException, IOException {

        super(rscData, loadProperties);

    }

    @Override
    protected void initInternal(IGraphicsTarget target) throws VizException {

        // Any failure, such as a missing or unreadable file, is printed to standard error rather
        // than thrown, which leaves image null.
        try {
            image = target.initializeRaster(new RenderedImageCallback(ImageIO
                    .read(new File(this.filePath))));
        } catch (Exception e) {
            System.err
                    .println("Could not initialize unmapped image from " + this.filePath + ".");
            e.printStackTrace(System.err);
        }

    }

    @Override
    protected void paintInternal(IGraphicsTarget target,
            PaintProperties paintProps) throws VizException {

        // Covers both a failed load and a paint that comes before initInternal.
        if (this.image == null) {
            return;
        }

        IExtent extent = new PixelExtent(this.descriptor
                .getGridGeometry().getGridRange());
        // Corners are given in the order (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY), so
        // the image fills the whole grid range; for a grid of 0..800 by 0..600 they are (0,0),
        // (800,0), (800,600), (0,600).
        PixelCoverage pc = new PixelCoverage(new Coordinate(extent.getMinX(),
                extent.getMinY(), 0), new Coordinate(extent.getMaxX(),
                extent.getMinY(), 0), new Coordinate(extent.getMaxX(),
                extent.getMaxY(), 0), new Coordinate(extent.getMinX(),
                extent.getMaxY(), 0));

        target.drawRaster(this.image, pc, paintProps);

    }

    @Override
    protected void disposeInternal() {

        // Null when initialization failed, so there is nothing to release.
        if (this.image != null) {
            this.image.dispose();
        }

    }

}
