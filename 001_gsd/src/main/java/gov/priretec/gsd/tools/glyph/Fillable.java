/*
 * Describes glyphs with a border that can be shown or hidden, a fill opacity and a fill pattern,
 * together with the enums naming those choices. Each enum maps a display identifier to a constant
 * through typeFor and returns its identifiers in declaration order through getList. FillOpacity
 * also holds an alpha value and can find the constant nearest a given alpha. AnnotatedTexturePaint
 * is a texture paint that also records which FillType produced it, so the pattern can be read back
 * from the paint.
 */
package gov.priretec.gsd.tools.glyph;

import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;

/**
 * Describes visual glyphs having an optionally styled border (solid, dashed or 
 * invisible) and filled shape (possibly transparent).
 *
 */
public interface Fillable {

	public boolean isBorderVisible();
	public void setBorderVisible(boolean borderVisible);
	
	public FillOpacity getFillOpacity();
	public void setFillOpacity(FillOpacity fillOpacity);

	public FillType getFillPattern();
	public void setFillPattern(FillType fillPattern);
	
	public static class AnnotatedTexturePaint extends TexturePaint {
		
		private final FillType type;
		
		public AnnotatedTexturePaint(
				FillType type, 
				BufferedImage texture, 
				Rectangle2D size) {
			super(texture, size);
			this.type = type;
		}

		public FillType getPatternType() {
			return type;
		}

	}
	
	public static enum FillOpacity {
	
		/**
		 * Alphas use the 0-255 scale: 0, 76 (0.3 times 255 = 76.5, truncated), 128, 192 and 255.
		 */
		HOLLOW		("Hollow",(int)(0.0*255)),
		TRANSPARENT ("Transparent",(int)(.3*255)),
		TRANSLUCENT ("Translucent",128),
		FROSTED 	("Frosted",192),
		OPAQUE		("Opaque",(int)(1.0*255));
	
        private static final EnumSet<FillOpacity> allStyles = 
        	EnumSet.allOf(FillOpacity.class);

		/**
		 * Exact, case-sensitive match on the identifier. Returns null when nothing matches.
		 */
		public static FillOpacity typeFor(String identifier) {
			for (FillOpacity style : allStyles) {
				if (style.identifier.equals(identifier)) {
					return style;
				}
			}
			return null;
		}

		/**
		 * Returns the constant whose alpha is nearest, and stops early on an exact match. EnumSet
		 * iterates in declaration order and the test is strict, so a tie goes to the earlier
		 * constant. For example, 102 is 26 from both 76 and 128 and yields TRANSPARENT; 160 yields
		 * TRANSLUCENT.
		 */
		public static FillOpacity typeFor(int alpha) {
	    	FillOpacity result = null;
	    	// The starting closeness is larger than any distance for alphas in 0-255, so a
	    	// constant is always chosen there.
	    	int closeness = 100000;
			for (FillOpacity type : allStyles) {
				int distance = Math.abs(type.alpha - alpha);
				if (distance == 0) {
					result = type;
					break;
				}
				if (distance < closeness) {
					result = type;
					closeness = distance;
				}			
			}
			return result;
		}

		public static String[] getList() {
			return new String[] {
					HOLLOW.getIdentifier(),
					TRANSPARENT.getIdentifier(),
					TRANSLUCENT.getIdentifier(),
					FROSTED.getIdentifier(),
					OPAQUE.getIdentifier()
			};
		}

		private final String identifier;

		private final int alpha;

		private FillOpacity(String identifier, int alpha) {
			this.identifier = identifier;
			this.alpha = alpha;
		}

		public String getIdentifier() {
			return identifier;
		}

		public int getAlpha() {
			return alpha;
		}

	}
	
	public static enum FillType {
	
		SPARSE		("Sparse"),
		MEDIUM 		("Medium"),
		DENSE 		("Dense"),
		SOLID		("Solid");
	
        private static final EnumSet<FillType> allStyles = 
        	EnumSet.allOf(FillType.class);

		/**
		 * Exact match on the identifier. Returns null when no pattern matches.
		 */
		public static FillType typeFor(String identifier) {
			for (FillType style : allStyles) {
				if (style.identifier.equals(identifier)) {
					return style;
				}
			}
			return null;
		}

		public static String[] getList() {
			return new String[] {
					SPARSE.getIdentifier(),
					MEDIUM.getIdentifier(),
					DENSE.getIdentifier(),
					SOLID.getIdentifier()
			};
		}

		private final String identifier;

		private FillType(String identifier) {
			this.identifier = identifier;
		}

		public String getIdentifier() {
			return identifier;
		}

	}

	public static enum BorderStyle {
	
		/**
		 * These are separate from FillType, even though both enums use the identifier "Solid".
		 */
		SOLID ("Solid"),
		DASHED ("Dashed"),
		INVISIBLE("Invisible");

        private static final EnumSet<BorderStyle> allStyles = 
        	EnumSet.allOf(BorderStyle.class);

        /**
         * Exact match on the identifier. Returns null for an unknown style.
         */
        public static BorderStyle typeFor(String identifier) {
			for (BorderStyle style : allStyles) {
				if (style.identifier.equals(identifier)) {
					return style;
				}
			}
			return null;
        }

		public static String[] getList() {
			return new String[] {
					SOLID.identifier,
					DASHED.identifier,
					INVISIBLE.identifier
			};
		}

		private final String identifier;

		private BorderStyle(String identifier) {
			this.identifier = identifier;
		}

		public String getIdentifier() {
			return identifier;
		}

	}

}
