/*
 * Defines a hook that adjusts colors, indexed color models and images before display; the shared
 * DEFAULT instance, a Default, passes each input back unchanged.
 */
package gov.priretec.gsd.viz.common;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.IndexColorModel;

/**
 * The interface for transforming display properties.
 */
public interface DisplayProperties {

	public static final DisplayProperties DEFAULT = new Default();

	public Color transform(Color c);

	public IndexColorModel transform(IndexColorModel icm);

	public Image transform(Image i);

	/**
	 * Default display properties that does nothing.
	 */
	public static class Default implements DisplayProperties {

		@Override
		public boolean equals(Object o) {
			// Any two Default instances compare equal, so a new Default matches DEFAULT.
			return (o instanceof DisplayProperties.Default);
		}

		@Override
		public Color transform(Color c) {
			return c;
		}

		@Override
		public IndexColorModel transform(IndexColorModel icm) {
			return icm;
		}

		@Override
		public Image transform(Image i) {
			return i;
		}

	}

}
