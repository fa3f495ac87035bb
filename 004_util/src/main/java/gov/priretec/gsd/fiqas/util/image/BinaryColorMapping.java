/*
 * Maps a single numeric value to one of two ARGB colors, a set color when the value matches a rule
 * and a clear color otherwise. Three abstract branches, Short, Float and Double, each accept only
 * their own value type and throw UnsupportedOperationException from every other getRGB overload.
 * Under each branch, Unique matches one exact value, Threshold matches values at or above a limit,
 * and Range matches a half-open interval. Colors default to the constants below and can be changed
 * per instance with setColors. Inside this class the names Short, Float and Double refer to the
 * nested classes rather than the java.lang types.
 */
package gov.priretec.gsd.fiqas.util.image;

public abstract class BinaryColorMapping extends ColorMappingBase {

	/**
	 * Default set color: alpha byte 0 with red, green and blue all 0xff.
	 */
	private static final int defaultSetRGB = 0x00ffffff;
	/**
	 * Default clear color: opaque black, alpha 0xff and every color byte 0.
	 */
	private static final int defaultClearRGB = 0xff000000;

	public static void main(String[] args) {
	}
	
	protected BinaryColorMapping() { }
	
	
		/**
		 * Only getRGB(short) is left to subclasses; byte values are not widened to short, because
		 * the byte overload is chosen and throws.
		 */
		public static abstract class Short extends BinaryColorMapping {
		
		@Override
		public int getRGB(byte value) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public int getRGB(int value) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public int getRGB(float value) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public int getRGB(double value) {
			throw new UnsupportedOperationException();
		}
		
		public static class Unique extends Short {
			short unique;
			int setRGB = defaultSetRGB;
			int clearRGB = defaultClearRGB;
			
			public Unique(short unique) {
				super();
				this.unique = unique;
			}
			
			/**
			 * Runs the one-argument constructor, then replaces both default colors.
			 */
			public Unique(short unique, int setRGB, int clearRGB) {
				this(unique);
				setColors(setRGB, clearRGB);
			}
			
			public void setColors(int setRGB, int clearRGB) {
				this.setRGB = setRGB;
				this.clearRGB = clearRGB;
			}
			
			@Override
			public int getRGB(short value) {
				// Compares the raw value; the fill value and map chain kept by the base class are
				// not applied here.
				return value == unique ? setRGB : clearRGB;
			}
		}

		public static class Threshold extends Short {
			short threshold;
			int setRGB = defaultSetRGB;
			int clearRGB = defaultClearRGB;
			
			public Threshold(short thresh) {
				super();
				this.threshold = thresh;
			}
	
			public Threshold(short thresh, int setRGB, int clearRGB) {
				this(thresh);
				setColors(setRGB, clearRGB);
			}
			
			public void setColors(int setRGB, int clearRGB) {
				this.setRGB = setRGB;
				this.clearRGB = clearRGB;
			}
			
			@Override
			public int getRGB(short value) {
				// Inclusive at the limit: with threshold 100, 100 gives setRGB and 99 gives
				// clearRGB.
				return value >= threshold ? setRGB : clearRGB;
			}
		}
		
		public static class Range extends Short {
			short lower;
			short upper;
			int setRGB = defaultSetRGB;
			int clearRGB = defaultClearRGB;
			
			/**
			 * Lower bound is inclusive and upper exclusive; if upper is not above lower, no value
			 * matches.
			 */
			public Range(short inclusiveLower, short exclusiveUpper) {
				super();
				this.lower = inclusiveLower;
				this.upper = exclusiveUpper;
			}
			
			public Range(short inclusiveLower, short exclusiveUpper, int setRGB, int clearRGB) {
				this(inclusiveLower, exclusiveUpper);
				setColors(setRGB, clearRGB);
			}
			
			public void setColors(int setRGB, int clearRGB) {
				this.setRGB = setRGB;
				this.clearRGB = clearRGB;
			}
	
			@Override
			public int getRGB(short value) {
				// Example: Range(10, 20) maps 10 and 19 to setRGB and 20 to clearRGB.
				return value >= lower && value < upper ? setRGB : clearRGB;
			}
		}
	}
	
	
	/**
	 * Accepts only float values; double inputs hit the throwing overload unless the caller casts
	 * them to float.
	 */
	public static abstract class Float extends BinaryColorMapping {
		
		@Override
		public int getRGB(byte value) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public int getRGB(short value) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public int getRGB(int value) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public int getRGB(double value) {
			throw new UnsupportedOperationException();
		}
		
		public static class Unique extends Float {
			float unique;
			int setRGB = defaultSetRGB;
			int clearRGB = defaultClearRGB;
			
			public Unique(float unique) {
				super();
				this.unique = unique;
			}
			
			public Unique(float unique, int setRGB, int clearRGB) {
				this(unique);
				setColors(setRGB, clearRGB);
			}
			
			public void setColors(int setRGB, int clearRGB) {
				this.setRGB = setRGB;
				this.clearRGB = clearRGB;
			}
			
			@Override
			public int getRGB(float value) {
				// Exact equality: a NaN unique value never matches, and values that differ only by
				// rounding do not match.
				return value == unique ? setRGB : clearRGB;
			}
		}

		public static class Threshold extends Float {
			float threshold;
			int setRGB = defaultSetRGB;
			int clearRGB = defaultClearRGB;
			
			public Threshold(float thresh) {
				super();
				this.threshold = thresh;
			}
	
			public Threshold(float thresh, int setRGB, int clearRGB) {
				this(thresh);
				setColors(setRGB, clearRGB);
			}
			
			public void setColors(int setRGB, int clearRGB) {
				this.setRGB = setRGB;
				this.clearRGB = clearRGB;
			}
			
			@Override
			public int getRGB(float value) {
				// Every comparison with NaN is false, so NaN input always gets clearRGB.
				return value >= threshold ? setRGB : clearRGB;
			}
		}
		
		public static class Range extends Float {
			float lower;
			float upper;
			int setRGB = defaultSetRGB;
			int clearRGB = defaultClearRGB;
			
			public Range(float inclusiveLower, float exclusiveUpper) {
				super();
				this.lower = inclusiveLower;
				this.upper = exclusiveUpper;
			}
			
			public Range(float inclusiveLower, float exclusiveUpper, int setRGB, int clearRGB) {
				this(inclusiveLower, exclusiveUpper);
				setColors(setRGB, clearRGB);
			}
			
			public void setColors(int setRGB, int clearRGB) {
				this.setRGB = setRGB;
				this.clearRGB = clearRGB;
			}
	
			@Override
			public int getRGB(float value) {
				// NaN input fails both bounds checks and gets clearRGB.
				return value >= lower && value < upper ? setRGB : clearRGB;
			}
		}
	}
	
	
	/**
	 * Accepts only double values; float arguments pick the throwing float overload instead of
	 * widening.
	 */
	public static abstract class Double extends BinaryColorMapping {
		
		@Override
		public int getRGB(byte value) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public int getRGB(short value) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public int getRGB(int value) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public int getRGB(float value) {
			throw new UnsupportedOperationException();
		}
		
		public static class Unique extends Double {
			double unique;
			int setRGB = defaultSetRGB;
			int clearRGB = defaultClearRGB;
			
			public Unique(double unique) {
				super();
				this.unique = unique;
			}
			
			public Unique(double unique, int setRGB, int clearRGB) {
				this(unique);
				setColors(setRGB, clearRGB);
			}
			
			public void setColors(int setRGB, int clearRGB) {
				this.setRGB = setRGB;
				this.clearRGB = clearRGB;
			}
			
			@Override
			public int getRGB(double value) {
				// Same exact-equality rule as the float version, including NaN never matching.
				return value == unique ? setRGB : clearRGB;
			}
		}

		public static class Threshold extends Double {
			double threshold;
			int setRGB = defaultSetRGB;
			int clearRGB = defaultClearRGB;
			
			public Threshold(double thresh) {
				super();
				this.threshold = thresh;
			}
	
			public Threshold(double thresh, int setRGB, int clearRGB) {
				this(thresh);
				setColors(setRGB, clearRGB);
			}
			
			public void setColors(int setRGB, int clearRGB) {
				this.setRGB = setRGB;
				this.clearRGB = clearRGB;
			}
			
			@Override
			public int getRGB(double value) {
				return value >= threshold ? setRGB : clearRGB;
			}
		}
		
		public static class Range extends Double {
			double lower;
			double upper;
			int setRGB = defaultSetRGB;
			int clearRGB = defaultClearRGB;
			
			public Range(double inclusiveLower, double exclusiveUpper) {
				super();
				this.lower = inclusiveLower;
				this.upper = exclusiveUpper;
			}
			
			public Range(double inclusiveLower, double exclusiveUpper, int setRGB, int clearRGB) {
				this(inclusiveLower, exclusiveUpper);
				setColors(setRGB, clearRGB);
			}
			
			public void setColors(int setRGB, int clearRGB) {
				this.setRGB = setRGB;
				this.clearRGB = clearRGB;
			}
	
			@Override
			public int getRGB(double value) {
				// Half-open like the other Range classes: upper itself gets clearRGB.
				return value >= lower && value < upper ? setRGB : clearRGB;
			}
		}
	}
}
