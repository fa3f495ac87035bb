package gov.priretec.gsd.viz.common;

import gov.priretec.gsd.tools.glyph.ApplicationEnvironment;
import gov.priretec.gsd.tools.glyph.ChoiceAction;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public abstract class ImagableChoiceAction extends ChoiceAction {

	/**
	 * This image is loaded once, when the class initializes. Display.getCurrent() is null off the
	 * SWT user-interface thread, so the class must first be used on that thread.
	 */
	protected static final Image BLANK_IMAGE = new Image(Display.getCurrent(),
			ApplicationEnvironment.getApplicationEnvironment().getIconsPath()
					+ "/" + "blank.png");

	protected Image[] images = null;

	public ImagableChoiceAction(String identifier, String label,
			String[] potentialValues, int imageWidth, int imageHeight,
			Rectangle clip) {
		this(identifier, label, potentialValues, null, imageWidth, imageHeight,
				clip);
	}

	public ImagableChoiceAction(String identifier, String label,
			String[] potentialValues, String initialValue, int imageWidth,
			int imageHeight, Rectangle clip) {
		super(identifier, label, potentialValues, initialValue);
		// The images array runs parallel to potentialValues by index, and a null value gets a null
		// image.
		images = new Image[potentialValues.length];
		for (int i = 0; i < images.length; i++) {
			// This calls the abstract factory from inside the constructor. A subclass override
			// therefore runs before that subclass's own field initializers.
			images[i] = (potentialValues[i] == null) ? null
					: createImageForChoice(potentialValues[i], imageWidth,
							imageHeight, clip);
		}
	}

	@Override
	public Object clone() {
		ImagableChoiceAction copy = null;
		try {
			copy = (ImagableChoiceAction) super.clone();
			// Only the array is copied. The copy and the original share the same Image objects, so
			// disposing one affects both.
			copy.images = (images == null) ? null : images.clone();
		} catch (Exception e) {
			ApplicationEnvironment.getApplicationEnvironment().logBug(
					"Could not clone object.", e);
		}
		return copy;
	}

	public Image[] getPotentialValuesAsImages() {
		return images;
	}

	public String getValueForImage(Image image) {
		for (int i = 0; i < images.length; i++) {
			// The match is by identity, so only the instances held in images are found.
			if (images[i] == image)
				return potentialValues[i];
		}
		return null;
	}

	public Image getImageForValue(String value) {
		// A null value always maps to the blank image, while a value that is not listed returns
		// null.
		if (value == null)
			return BLANK_IMAGE;
		for (int i = 0; i < potentialValues.length; i++) {
			if ((potentialValues[i] != null)
					&& (potentialValues[i].equals(value))) {
				return images[i];
			}
		}
		return null;
	}

	/**
	 * Must create a new image of the appropriate size for the specified string
	 * value here. Width and height are provided to help calculated the offsets
	 * required to "clip" image drawing within the overall image canvas.
	 * 
	 * @param value
	 *            The string value to represent in the image.
	 * @param width
	 *            The width in pixels of the canvas in which the image will be
	 *            displayed. Useful for calculating clip offsets.
	 * @param height
	 *            The height in pixels of the canvas in which the image will be
	 *            displayed. Useful for calculating clip offsets.
	 * @param clip
	 * 	            May be null unless the image is intended to be cropped
	 *            when drawn onto the final canvas.
	 * @return A new image of the appropriate size for the specified string
	 *         value.
	 */
	protected abstract Image createImageForChoice(String value, int width,
			int height, Rectangle clip);

}
