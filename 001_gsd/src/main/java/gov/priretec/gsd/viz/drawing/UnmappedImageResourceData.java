package gov.priretec.gsd.viz.drawing;

import com.raytheon.uf.viz.core.drawables.IDescriptor;
import com.raytheon.uf.viz.core.exception.VizException;
import com.raytheon.uf.viz.core.rsc.AbstractNameGenerator;
import com.raytheon.uf.viz.core.rsc.AbstractResourceData;
import com.raytheon.uf.viz.core.rsc.AbstractVizResource;
import com.raytheon.uf.viz.core.rsc.LoadProperties;

import java.io.File;

import javax.xml.bind.annotation.XmlElement;

/**
 * {@link IResourceData} that contains information about a raster image to be
 * rendered in a view in a fixed place, i.e., not map projected.
 */
public class UnmappedImageResourceData extends AbstractResourceData {

    /** The absolute path to the file containing the image to load. */
    @XmlElement(required = true)
    private String filePath = null;

    /**
     * Needed for XML unmarshalling, which then fills filePath. The name generator must still be
     * installed.
     */
    public UnmappedImageResourceData() {
        initialize();
    }

    /**
     * The name generator reads filePath when it is called, so setting the path after initialize()
     * is fine.
     */
    public UnmappedImageResourceData(String filePath) {
        initialize();
        this.filePath = filePath;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public UnmappedImageResource construct(LoadProperties loadProperties,
            IDescriptor descriptor) throws VizException {

        try {
            // Any constructor failure is rethrown as a VizException that names the file, keeping
            // the original as the cause.
            return new UnmappedImageResource(this, loadProperties);
        } catch (Exception e) {
            throw new VizException(
                    "Failed to initialize an UnmappedImagefResource for file "
                            + this.filePath, e);
        }

    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void update(Object updateData) {
        // nothing to do
    }

    /**
     * @return The absolute path to the file containing the image to load.
     */
    public String getFilePath() {
        return this.filePath;
    }

    /**
     * Set the absolute path to the file containing the image to load.
     * 
     * @param filePath
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public boolean equals(Object other) {

        if (this == other) {
            return true;
        }

        if ((other == null) || !(other instanceof UnmappedImageResourceData)) {
            return false;
        }

        UnmappedImageResourceData data = (UnmappedImageResourceData) other;

        // Two instances with null paths count as equal. A null and a non-null path never do.
        if ((this.filePath != null) && (data.filePath == null)) {
            return false;
        }

        if ((this.filePath == null) && (data.filePath != null)) {
            return false;
        }

        if ((this.filePath != null) && !this.filePath.equals(data.filePath)) {
            return false;
        }

        return true;
    }

    /**
     * The generator reads the outer filePath on every call, so later setFilePath changes show up
     * in the name.
     */
    protected void initialize() {

        this.nameGenerator = new AbstractNameGenerator() {

            @Override
            public String getName(AbstractVizResource<?, ?> resource) {

                // With no path there is no name.
                if (UnmappedImageResourceData.this.filePath == null) {
                    return null;
                }

                String name = new File(UnmappedImageResourceData.this.filePath).getName();

                // Only the last extension is dropped. For example, "/img/radar.png" gives "radar"
                // and "a.tar.gz" gives "a.tar". A name with no dot is kept whole, and ".hidden"
                // becomes an empty string.
                int index = name.lastIndexOf('.');

                if (index != -1) {
                    name = name.substring(0, index);
                }

                return name;
            }

        };

    }

}
