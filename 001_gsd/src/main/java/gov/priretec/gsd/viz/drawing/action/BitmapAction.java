/*
 * Adds a bitmap glyph to the drawing layer by asking the user for an image file, then passing the
 * loaded image and the current frame index as creation parameters.
 */
package gov.priretec.gsd.viz.drawing.action;

import gov.priretec.gsd.tools.glyph.Bitmap;
import gov.priretec.gsd.viz.drawing.Activator;
import gov.priretec.gsd.viz.drawing.AnnoDrawingLayer;

import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * Drawing action adding support for glyphs (currently just 1)
 * of class {@link gov.priretec.gsd.tools.glyph.Bitmap}.
 * <p>
 * <p/>
 * <b>WARNING</b>: This software is preliminary and subject
 * to change.
 * @see GlyphAdditionAction
 */
public class BitmapAction extends GlyphAdditionAction {

    public BitmapAction (AnnoDrawingLayer annoDrawingLayer) {
        super(annoDrawingLayer, Bitmap.class);
    }

    @Override
    protected boolean setGlyphCreationParameters(
            HashMap<String, Object> parameters) {

        // The file dialog opens in the directory held in the plug-in preference
        // "defaultBaseImageDirectory", with "blackDot.gif" offered as the default name.
        String imagesPath = Activator.getDefault().getPreferenceStore()
                .getString("defaultBaseImageDirectory");

        String fileName = annoDrawingLayer.getFileForOpeningFromUser(
                "Select Image", imagesPath, "blackDot.gif",
                annoDrawingLayer.getImageFileExtensions(),
                annoDrawingLayer.getImageFileTypes(), null);

        // Null means the user made no selection, and returning false signals that no parameters
        // were filled in.
        if (fileName == null) {
            return false;
        }

        parameters.put("frameIndex", annoDrawingLayer.getFrameIndex());
        parameters.put("image", (new ImageIcon(fileName)).getImage());

        return true;
    }
}
