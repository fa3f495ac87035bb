/*
 * Looks up an exact color per value, with one HashMap for each number type, and falls back to the
 * fill color on a miss. A value set through one type's setColor is found only by that same type's
 * getRGB, so setting int 5 does not color float 5.0.
 */
package gov.priretec.gsd.fiqas.util.image;

import java.awt.Color;
import java.util.HashMap;

/**
 * Set color for a given value.
 */
public class SetColorMapping extends ColorMappingBase {
	HashMap<Byte, Integer> byteMap ;
	HashMap<Short, Integer> shortMap ;
	HashMap<Integer, Integer> intMap ;
	HashMap<Float, Integer> floatMap ;
	HashMap<Double, Integer> doubleMap ;
	
	public SetColorMapping() {
		byteMap = new HashMap<Byte, Integer>() ;
		shortMap = new HashMap<Short, Integer>() ;
		intMap = new HashMap<Integer, Integer>() ;
		floatMap = new HashMap<Float, Integer>() ;
		doubleMap = new HashMap<Double, Integer>() ;
	}
	
	public SetColorMapping(byte [] values, int [] rgbs) {
		this() ;
		// rgbs is read in step with values and must be at least as long; a duplicate value keeps
		// the later rgb.
		for (int i=0; i<values.length; i++) {
			setColor(values[i], rgbs[i]) ;
		}
	}
	
	public SetColorMapping(short [] values, int [] rgbs) {
		this() ;
		for (int i=0; i<values.length; i++) {
			setColor(values[i], rgbs[i]) ;
		}
	}
	
	public SetColorMapping(int [] values, int [] rgbs) {
		this() ;
		for (int i=0; i<values.length; i++) {
			setColor(values[i], rgbs[i]) ;
		}
	}
	
	public SetColorMapping(float [] values, int [] rgbs) {
		this() ;
		for (int i=0; i<values.length; i++) {
			setColor(values[i], rgbs[i]) ;
		}
	}
	
	public SetColorMapping(double [] values, int [] rgbs) {
		this() ;
		for (int i=0; i<values.length; i++) {
			setColor(values[i], rgbs[i]) ;
		}
	}

	public Integer setColor(byte value, Color c) {
		// Color.getRGB includes the alpha byte, and getRGB later returns the stored int unchanged.
		return setColor(value, c.getRGB()) ;
	}
	
	public Integer setColor(byte value, int rgb) {
		// Returns the rgb previously set for this value, or null if there was none.
		return byteMap.put(value, rgb) ;
	}
	
	public Integer setColor(short value, Color c) {
		return setColor(value, c.getRGB()) ;
	}
	
	public Integer setColor(short value, int rgb) {
		return shortMap.put(value, rgb) ;
	}
	
	public Integer setColor(int value, Color c) {
		return setColor(value, c.getRGB()) ;
	}
	
	public Integer setColor(int value, int rgb) {
		return intMap.put(value, rgb) ;
	}
	
	public Integer setColor(float value, Color c) {
		return setColor(value, c.getRGB()) ;
	}
	
	public Integer setColor(float value, int rgb) {
		// Float keys compare by Float.equals, so 0.0f and -0.0f are separate keys while NaN
		// matches NaN.
		return floatMap.put(value, rgb) ;
	}
	
	public Integer setColor(double value, Color c) {
		return setColor(value, c.getRGB()) ;
	}
	
	public Integer setColor(double value, int rgb) {
		return doubleMap.put(value, rgb) ;
	}

	@Override
	public int getRGB(byte value) {
		Integer ans = byteMap.get(value) ;
		// An unset value falls back to the inherited fillRgb instead of failing.
		if (ans == null) return fillRgb ;
		return ans ;
	}
	
	@Override
	public int getRGB(short value) {
		Integer ans = shortMap.get(value) ;
		if (ans == null) return fillRgb ;
		return ans ;
	}
	
	@Override
	public int getRGB(int value) {
		Integer ans = intMap.get(value) ;
		if (ans == null) return fillRgb ;
		return ans ;
	}
	
	@Override
	public int getRGB(float value) {
		Integer ans = floatMap.get(value) ;
		if (ans == null) return fillRgb ;
		return ans ;
	}
	
	@Override
	public int getRGB(double value) {
		Integer ans = doubleMap.get(value) ;
		if (ans == null) return fillRgb ;
		return ans ;
	}
}
