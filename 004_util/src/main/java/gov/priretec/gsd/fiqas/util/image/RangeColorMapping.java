/*
 * Colors a number by the anchor interval it falls in, with one flat color per interval. Each
 * getRGB overload widens to double and passes to getRGB(double), which checks a per-value cache,
 * then scans the anchors as ascending bounds and caches the hit. Out-of-range and non-finite
 * values get the fill color.
 */
package gov.priretec.gsd.fiqas.util.image;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;

public class RangeColorMapping extends ColorMappingBase {
	double [] anchors = null ;
	HashMap<Double, Color> doubleMap = null ;
	Color [] colors = null ;
	Color fillColor = null ;
	
	public RangeColorMapping(float [] anchors, Color [] colors) {
		// The default fill is opaque black, because the hasalpha flag keeps the top byte as alpha.
		this(anchors, colors, new Color(0xff000000, true)) ;
	}
	
	public RangeColorMapping(float [] anchors, Color [] colors, Color fillColor) {
		this(copyToDouble(anchors), colors, fillColor) ;
	}
	
	public RangeColorMapping(double [] anchors, Color [] colors) {
		this(anchors, colors, new Color(0xff000000, true)) ;
	}
	
	public RangeColorMapping(double [] anchors, Color [] colors, Color fillColor) {
		setFillColor(fillColor) ;
		// colors[i] paints [anchors[i], anchors[i+1]), so colors needs at least anchors.length-1
		// entries.
		this.anchors = Arrays.copyOf(anchors, anchors.length) ;
		this.colors = Arrays.copyOf(colors, colors.length) ;
		this.doubleMap = new HashMap<Double, Color>() ;
	}
	
	private static double [] copyToDouble(float [] values) {
		int len = values.length ;
		double [] ans = new double [len] ;
		for (int i=0; i<len; i++) {
			ans[i] = values[i] ;
		}
		return ans ;
	}
	
	@Override
	public void setFillColor(Color fillColor) {
		// Stored in this class's own field, which getRGB(double) reads for out-of-range and
		// non-finite values.
		this.fillColor = new Color(fillColor.getRGB(), true) ;
	}
	
	@Override
	public void setFillColor(int rgb) {
		setFillColor(new Color(rgb, true)) ;
	}
	
	@Override
	public int getRGB(byte value) {
		return getRGB((double)applyMapValues(value)) ;
	}

	@Override
	public int getRGB(short value) {
		return getRGB((double)applyMapValues(value)) ;
	}

	@Override
	public int getRGB(int value) {
		return getRGB((double)applyMapValues(value)) ;
	}

	@Override
	public int getRGB(float value) {
		return getRGB((double)applyMapValues(value)) ;
	}

	@Override
	public int getRGB(double value) {
		value = applyMapValues(value) ;
		
		Color color ;
		// Only finite values reach the cache, so NaN and infinities never become keys.
		if (Double.isFinite(value)) {
			color = doubleMap.get(value) ;
		} else {
			color = fillColor ;
		}
		
		if (color == null) {
			int len = anchors.length ;
			if (value<anchors[0] || value>anchors[len-1]) {
				color = fillColor ;
			} else {
				int i=0 ;
				int ii=1 ;
				// Intervals are half-open: with anchors {0,10,20}, value 10 fails interval 0 and
				// falls to the closed last check, giving colors[1], as does 20.
				while (ii<len-1) {
					if (value>=anchors[i] && value<anchors[ii]) {
						color = colors[i] ;
						doubleMap.put(value, color) ;
						break ;
					}
					i++; ii++ ;
				}
				// the last range includes its upper anchor
				if (color == null) {
					if (value>=anchors[len-2] && value<=anchors[len-1]) {
						color = colors[len-2] ;
						doubleMap.put(value, color) ;
					}
				}
			}
		}
		if (color == null) {
			throw new RuntimeException(String.format(
				"value(%f) is outside of range[%f, %f]", value, anchors[0], anchors[anchors.length-1])) ;
		}
		return color.getRGB() ;
	}
}
