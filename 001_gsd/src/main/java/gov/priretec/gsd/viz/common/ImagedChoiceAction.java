package gov.priretec.gsd.viz.common;

import gov.priretec.gsd.tools.glyph.ApplicationEnvironment;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Structure to hold both an editable pulldown menu of choice strings and the
 * potential choices as images. Presumably, the images displayed on the pulldown
 * list (and the button) represent the string values for the choice.
 * 
 * This action choice is intended to be used cleanly when similarly sized icon
 * images are associated to each string value so they can be located in a
 * naming convention under the icons path (i.e
 * "<icons path>/<identifier>-<value>.png", with spaces removed from the value).
 */
public class ImagedChoiceAction extends ImagableChoiceAction {

	public ImagedChoiceAction(String identifier, String label,
			String[] potentialValues, int imageWidth, int imageHeight) {
		this(identifier, label, potentialValues, null, imageWidth, imageHeight);
	}

	public ImagedChoiceAction(String identifier, String label,
			String[] potentialValues, String initialValue, int imageWidth,
			int imageHeight) {
		super(identifier, label, potentialValues, initialValue, imageWidth,
				imageHeight, null);
	}

	@Override
	protected Image createImageForChoice(String value, int width, int height,
			Rectangle clip) {
		// Spaces are removed so that "Heavy Rain" resolves to "<identifier>-HeavyRain.png".
		if (value.indexOf(' ') != -1) {
			value = value.replace(" ", "");
		}
		// Each call loads a separate Image, and width, height and clip are not used here. SWT's
		// Image constructor throws if the file cannot be loaded.
		return new Image(Display.getCurrent(), ApplicationEnvironment
				.getApplicationEnvironment().getIconsPath()
				+ "/" + getIdentifier() + "-" + value + ".png");
	}

}
