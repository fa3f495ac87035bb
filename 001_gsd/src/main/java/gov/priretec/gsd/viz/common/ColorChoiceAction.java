package gov.priretec.gsd.viz.common;

import gov.priretec.gsd.tools.glyph.ApplicationEnvironment;

import java.util.StringTokenizer;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * A ChoiceAction class for color choices. Like any other ChoiceAction, its
 * value is restricted to one of the strings in the constructor-specified array
 * of potential values.
 * 
 * The labels correspond to each color in the array of potential values.  Each
 * label string should be unique.
 * 
 *
 */
public class ColorChoiceAction extends ImagableChoiceAction {
    /**
     * Valid color labels for the potential values. The number of potential
     * values and the number of valid labels should match.
     */
    protected String[] valueLabels;

    /**
     * Construct a color choice action whose value is initially null.
     */
    public ColorChoiceAction(String identifier, String label,
            String[] potentialValues, String[] valueLabels, int iconWidth,
            int iconHeight) {
        this(identifier, label, potentialValues, valueLabels, null, iconWidth,
                iconHeight);
    }

    /**
     * Construct a color choice action.
     */
    public ColorChoiceAction(String identifier, String label,
            String[] potentialValues, String[] valueLabels, String value,
            int iconWidth, int iconHeight) {
        super(identifier, label, potentialValues, value, iconWidth, iconHeight,
                null);
        this.valueLabels = valueLabels;
    }

    public Object clone() {
        try {
            ColorChoiceAction copy = (ColorChoiceAction) super.clone();
            // The label array is copied, so a clone and its original do not share label edits.
            copy.valueLabels = (valueLabels == null) ? null : valueLabels.clone();
            return copy;
        } catch (Exception e) {
            // If cloning fails, the failure is logged and null is returned.
            ApplicationEnvironment.getApplicationEnvironment().logBug(
                    "Could not clone object.", e);
        }
        return null;
    }

    /**
     * Return the array of potential value labels. The returned array should not
     * be modified. The labels correspond to the potential values.
     * 
     * @return Labels. The array should not be modified.
     */
    public String[] getPotentialValueLabels() {
        return this.valueLabels;
    }

    /**
     * Return the label associated with the current value.
     * 
     * @return The label for the current value, or null if the value is not any
     *         of the settings.
     */
    public String getValueLabel() {
        // Values and labels are matched by index, so valueLabels must be at least as long as
        // potentialValues.
        for (int j = 0; j < this.potentialValues.length; j++) {
            if (this.potentialValues[j].equals(this.value)) {
                return this.valueLabels[j];
            }
        }
        return null;
    }

    /**
     * Set the value to the specified value. If the specified value is null,
     * then the value is set to null. Else, the specified value is compared to
     * the potential values and value labels. If a match is found, then the
     * value is set. Otherwise, the request is ignored.
     * 
     * @param value
     *            New value.
     */
    @Override
    public void setValue(String value) {
        if (value == null) {
            this.value = null;
            return;
        }
        for (String thisValue : this.potentialValues) {
            if (value.equals(thisValue)) {
                this.value = value;
                return;
            }
        }
        // Labels are checked only after no exact value matched, so a string that is both a value
        // and a label resolves as a value. Unmatched input leaves the current value unchanged.
        for (int j = 0; j < this.potentialValues.length; j++) {
            if (value.equals(this.valueLabels[j])) {
                this.value = this.potentialValues[j];
                return;
            }
        }
    }

    /**
     * Create an image for the specified color string "255 255 255", or null if
     * the string cannot be parsed.
     * 
     * @param value
     *            Color value, presumably of the form "255 255 255".
     * @param width
     *            Icon width.
     * @param height
     *            Icon height.
     * @param bbox
     *            Bounding box of drawn objects.
     */
    @Override
    protected Image createImageForChoice(String value, int width, int height,
            Rectangle bbox) {
        // Verify the value.
        int[] values = new int[3];
        if (value == null) {
            return null;
        }
        StringTokenizer tokenizer = new StringTokenizer(value);
        // Exactly three whitespace-separated tokens are required. For example, "255 0" and "255 0
        // 0 0" both give null.
        if (tokenizer.countTokens() != 3) {
            return null;
        }
        int j = 0;
        while (tokenizer.hasMoreTokens()) {
            try {
                values[j] = Integer.parseInt(tokenizer.nextToken());
            } catch (Exception e) {
                return null;
            }
            // Each component must be in 0–255; "256 0 0" gives null.
            if (values[j] < 0 || values[j] > 255) {
                return null;
            }
            j++;
        }

        // Load the icon and recolor its white pixels.
        ImageData imageData = new ImageData(
                ApplicationEnvironment.getApplicationEnvironment()
                        .getIconsPath()
                        + "/" + this.getIdentifier() + ".png");
        // The components are packed as 0xRRGGBB, so "255 128 0" gives 0xFF8000. This value is
        // written as a raw pixel, so it shows the intended color only for icons with that pixel
        // layout. The icon is read from "<icons path>/<identifier>.png".
        int rgb = (values[0] << 16) + (values[1] << 8) + values[2];
        int[] lineData = new int[imageData.width];
        for (int y = 0; y < imageData.height; y++) {
            imageData.getPixels(0, y, imageData.width, lineData, 0);
            for (int x = 0; x < lineData.length; x++) {
                // Only pure white pixels, whose low 24 bits are all set, are recolored. Other
                // shades keep their original color.
                if ((lineData[x] & 0xFFFFFF) == 0xFFFFFF) {
                    imageData.setPixel(x, y, rgb);
                }
            }
        }
        // The caller owns the returned Image and must dispose it. This method also needs the UI
        // thread for Display.getCurrent.
        return new Image(Display.getCurrent(), imageData);
    }
}
