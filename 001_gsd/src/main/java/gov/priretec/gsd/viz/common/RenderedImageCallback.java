/*
 * Wraps an already-drawn BufferedImage so it can be passed wherever the viz core expects an
 * IRenderedImageCallback.
 */
package gov.priretec.gsd.viz.common;

import com.raytheon.uf.viz.core.data.IRenderedImageCallback;
import com.raytheon.uf.viz.core.exception.VizException;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

public class RenderedImageCallback implements IRenderedImageCallback {

    public RenderedImageCallback(final BufferedImage image) {
        this.image = image;
    }

    /**
     * Hands back the image given to the constructor on every call, without rendering anything.
     */
    @Override
    public RenderedImage getImage() throws VizException {
        return image;
    }

    private final BufferedImage image;
}
