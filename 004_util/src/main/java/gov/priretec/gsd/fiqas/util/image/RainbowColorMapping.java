package gov.priretec.gsd.fiqas.util.image;

import java.awt.Color;

/**
 * Rainbow color mapping for various number types to RGB.
 */
public class RainbowColorMapping extends ColorMappingBase {
	/**
	 * Copied from the constructor argument as doubles. They are expected in ascending order,
	 * because getIdx scans segments in order and takes the first whose closed range holds the
	 * value.
	 */
	private double [] anchors ;
	private LinearColorMapping [] lcs ;

	/**
	 * Given n anchor value "points" and n-1 linear mappings construct a
	 * <code>RainbowColorMapping</code> object to produce a partial set of
	 * Linear Colors.
	 * 
	 * @param anchors
	 *            n anchor values
	 * @param colors
	 *            linear mapping for each anchor pair
	 */
	public RainbowColorMapping(double [] anchors, LinearColorMapping [] colors) {
		this.anchors = new double [anchors.length] ;
		for (int i=0; i<anchors.length; i++) {
			this.anchors[i] = anchors[i] ;
		}
		
		// n anchors give n-1 segments, so colors needs at least n-1 entries. An empty anchors
		// array makes the size -1 and throws NegativeArraySizeException. A single anchor gives no
		// segments, so every value maps to fillRgb.
		this.lcs = new LinearColorMapping [anchors.length-1] ;
		for (int i=0; i<this.lcs.length; i++) {
			lcs[i] = new LinearColorMapping(colors[i]) ;
		}
	}
	
	/**
	 * Given n anchor value "points" and n colors construct a
	 * <code>RainbowColorMapping</code> object to produce a partial set of
	 * Linear Colors.
	 * 
	 * @param anchors
	 *            n anchor values
	 * @param colors
	 *            n colors, one per anchor
	 */
	public RainbowColorMapping(byte [] anchors, Color [] colors) {
		this.anchors = new double [anchors.length] ;
		for (int i=0; i<anchors.length; i++) {
			this.anchors[i] = anchors[i] ;
		}
		
		this.lcs = new LinearColorMapping [anchors.length-1] ;
		int i=0 ;
		int ii=1 ;
		while (i<lcs.length) {
			// Segment i runs from anchor i to anchor i+1 with colors i and i+1, so colors needs at
			// least as many entries as anchors.
			lcs[i] = new LinearColorMapping(this.anchors[i], this.anchors[ii], 
				colors[i], colors[ii]) ;
			i++ ;
			ii++ ;
		}
	}

	/**
	 * Given n anchor value "points" and n colors construct a
	 * <code>RainbowColorMapping</code> object to produce a partial set of
	 * Linear Colors.
	 * 
	 * @param anchors
	 *            n anchor values
	 * @param colors
	 *            n colors, one per anchor
	 */
	public RainbowColorMapping(short [] anchors, Color [] colors) {
		this.anchors = new double [anchors.length] ;
		for (int i=0; i<anchors.length; i++) {
			this.anchors[i] = anchors[i] ;
		}
		
		this.lcs = new LinearColorMapping [anchors.length-1] ;
		int i=0 ;
		int ii=1 ;
		while (i<lcs.length) {
			lcs[i] = new LinearColorMapping(this.anchors[i], this.anchors[ii], 
					colors[i], colors[ii]) ;
			i++ ;
			ii++ ;
		}
	}

	/**
	 * Given n anchor value "points" and n colors construct a
	 * <code>RainbowColorMapping</code> object to produce a partial set of
	 * Linear Colors.
	 * 
	 * @param anchors
	 *            n anchor values
	 * @param colors
	 *            n colors, one per anchor
	 */
	public RainbowColorMapping(int [] anchors, Color [] colors) {
		this.anchors = new double [anchors.length] ;
		for (int i=0; i<anchors.length; i++) {
			this.anchors[i] = anchors[i] ;
		}
		
		this.lcs = new LinearColorMapping [anchors.length-1] ;
		int i=0 ;
		int ii=1 ;
		while (i<lcs.length) {
			lcs[i] = new LinearColorMapping(this.anchors[i], this.anchors[ii], 
					colors[i], colors[ii]) ;
			i++ ;
			ii++ ;
		}
	}

	/**
	 * Given n anchor value "points" and n colors construct a
	 * <code>RainbowColorMapping</code> object to produce a partial set of
	 * Linear Colors.
	 * 
	 * @param anchors
	 *            n anchor values
	 * @param colors
	 *            n colors, one per anchor
	 */
	public RainbowColorMapping(float [] anchors, Color [] colors) {
		this.anchors = new double [anchors.length] ;
		for (int i=0; i<anchors.length; i++) {
			this.anchors[i] = anchors[i] ;
		}
		
		this.lcs = new LinearColorMapping [anchors.length-1] ;
		int i=0 ;
		int ii=1 ;
		while (i<lcs.length) {
			lcs[i] = new LinearColorMapping(this.anchors[i], this.anchors[ii], 
					colors[i], colors[ii]) ;
			i++ ;
			ii++ ;
		}
	}

	/**
	 * Given n anchor value "points" and n colors construct a
	 * <code>RainbowColorMapping</code> object to produce a partial set of
	 * Linear Colors.
	 * 
	 * @param anchors
	 *            n anchor values
	 * @param colors
	 *            n colors, one per anchor
	 */
	public RainbowColorMapping(double [] anchors, Color [] colors) {
		this.anchors = new double [anchors.length] ;
		for (int i=0; i<anchors.length; i++) {
			this.anchors[i] = anchors[i] ;
		}
		
		this.lcs = new LinearColorMapping [anchors.length-1] ;
		int i=0 ;
		int ii=1 ;
		while (i<lcs.length) {
			// Reads the argument rather than the copy; both hold the same values.
			lcs[i] = new LinearColorMapping(anchors[i], anchors[ii], 
					colors[i], colors[ii]) ;
			i++ ;
			ii++ ;
		}
	}

	@Override
	public int getRGB(byte value) {
		return getColor(value) ;
	}
	
	@Override
	public int getRGB(short value) {
		return getColor(value) ;
	}
	
	@Override
	public int getRGB(int value) {
		return getColor(value) ;
	}
	
	@Override
	public int getRGB(float value) {
		return getColor(value) ;
	}
	
	@Override
	public int getRGB(double value) {
		return getColor(value) ;
	}

	private int getColor(byte value) {
		value = applyMapValues(value) ;
		// The value after applyMapValues is used both to pick the segment and to interpolate.
		int idx = getIdx(value) ;
		// Values below the first anchor, above the last, or NaN end up here.
		if (idx < 0) return fillRgb ;
		return lcs[idx].getRGB((double) value) ;
	}
	
	private int getColor(short value) {
		value = applyMapValues(value) ;
		int idx = getIdx(value) ;
		if (idx < 0) return fillRgb ;
		return lcs[idx].getRGB((double) value) ;
	}
	
	private int getColor(int value) {
		value = applyMapValues(value) ;
		int idx = getIdx(value) ;
		if (idx < 0) return fillRgb ;
		return lcs[idx].getRGB((double) value) ;
	}
	
	private int getColor(float value) {
		value = applyMapValues(value) ;
		int idx = getIdx(value) ;
		if (idx < 0) return fillRgb ;
		return lcs[idx].getRGB((double) value) ;
	}
	
	private int getColor(double value) {
		value = applyMapValues(value) ;
		int idx = getIdx(value) ;
		if (idx < 0) return fillRgb ;
		return lcs[idx].getRGB(value) ;
	}
	
	private int getIdx(double value) {
		if (value<anchors[0]) return -1 ;
		int i=0 ;
		int ii=1 ;
		while (ii<anchors.length) {
			// Both bounds are closed, so a value equal to an interior anchor goes to the lower
			// segment. For example, with anchors {0, 10, 20}, 10 uses segment 0, 20 uses segment
			// 1, and 25 returns -1.
			if (value>=anchors[i] && value<=anchors[ii]) return i ;
			i++; ii++ ;
		}
		return -1 ;
	}
}
