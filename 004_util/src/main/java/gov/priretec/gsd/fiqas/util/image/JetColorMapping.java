package gov.priretec.gsd.fiqas.util.image;

import java.awt.Color;
import java.util.HashMap;

/**
 * Map numbers to RGB using the JET mapping. Each new unique value gets the
 * next color of the JET colorbar. Once the colorbar is used up, a new unique
 * value throws a <code>RuntimeException</code>.
 */
public class JetColorMapping extends ColorMappingBase {
	/**
	 * Keys keep the boxed type of the getRGB overload that added them. Byte 5, Short 5 and Integer
	 * 5 are never equal as keys, so one number seen through two overloads takes two colors.
	 * Likewise 1.0f and 1.0 are separate entries.
	 */
	private HashMap<Number, Integer> map ;
	/**
	 * Applied when a color is returned, not when it is assigned, so changing it recolors values
	 * already mapped. Only its low 8 bits survive the shift in getRGB; for example, 256 gives
	 * alpha 0.
	 */
	private int alfa ;
	/**
	 * Index of the next unused slot in table, from 0 up to table.length. Only reset and a newly
	 * seen value move it.
	 */
	private int idx ;
	
	public JetColorMapping() {
		// With capacity table.length and load factor 1, the map holds one entry per table slot
		// without rehashing, and it can never hold more than that.
		map = new HashMap<>(table.length, 1f) ;
		// reset also sets idx to 0 and alfa to 255. It clears map, so it must run after the map is
		// created.
		reset() ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then <code>color</code>
	 * is used.
	 * 
	 * @param value The "fill" value
	 * @param color The "fill" <code>Color</code>
	 */
	public JetColorMapping(byte value, Color color) {
		// this() runs first, so map, idx and alfa are ready before the fill is recorded.
		this() ;
		setFill(value, color) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then <code>color</code>
	 * is used.
	 * 
	 * @param value The "fill" value
	 * @param color The "fill" <code>Color</code>
	 */
	public JetColorMapping(short value, Color color) {
		this() ;
		setFill(value, color) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then <code>color</code>
	 * is used.
	 * 
	 * @param value The "fill" value
	 * @param color The "fill" <code>Color</code>
	 */
	public JetColorMapping(int value, Color color) {
		this() ;
		setFill(value, color) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then <code>color</code>
	 * is used.
	 * 
	 * @param value The "fill" value
	 * @param color The "fill" <code>Color</code>
	 */
	public JetColorMapping(float value, Color color) {
		this() ;
		setFill(value, color) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then <code>color</code>
	 * is used.
	 * 
	 * @param value The fill value
	 * @param color The fill color
	 */
	public JetColorMapping(double value, Color color) {
		this() ;
		setFill(value, color) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then <code>rgb</code>
	 * is used.
	 * 
	 * @param value The fill value
	 * @param rgb The fill rgb value
	 */
	public JetColorMapping(byte value, int rgb) {
		this() ;
		setFill(value, rgb) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then <code>rgb</code>
	 * is used.
	 * 
	 * @param value The fill value
	 * @param rgb The fill rgb value
	 */
	public JetColorMapping(short value, int rgb) {
		this() ;
		setFill(value, rgb) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then <code>rgb</code>
	 * is used.
	 * 
	 * @param value The fill value
	 * @param rgb The fill rgb value
	 */
	public JetColorMapping(int value, int rgb) {
		this() ;
		setFill(value, rgb) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then <code>rgb</code>
	 * is used.
	 * 
	 * @param value The fill value
	 * @param rgb The fill rgb value
	 */
	public JetColorMapping(float value, int rgb) {
		this() ;
		setFill(value, rgb) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then <code>rgb</code>
	 * is used.
	 * 
	 * @param value The fill value
	 * @param rgb The fill rgb value
	 */
	public JetColorMapping(double value, int rgb) {
		this() ;
		setFill(value, rgb) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then
	 * <code>color</code> is used. Start the color map at
	 * <code>min</code>.
	 * 
	 * @param value The fill value
	 * @param color The fill color
	 * @param min Start filling the color map here
	 */
	public JetColorMapping(byte value,  Color color, byte min) {
		// Presets table.length consecutive values starting at min, which fills every slot; for
		// example, min 10 maps 10 to 73. A fill value inside that range takes no slot and leaves
		// one free for a later value. For min above 63 the byte sum wraps to a negative max, so
		// nothing is preset.
		this(value, color, min, (byte)(table.length+min)) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then
	 * <code>color</code> is used. Start the color map at
	 * <code>min</code>.
	 * 
	 * @param value The fill value
	 * @param color The fill color
	 * @param min Start filling the color map here
	 */
	public JetColorMapping(short value,  Color color, short min) {
		// Same range as the byte form. The short sum only wraps for min above 32703.
		this(value, color, min, (short)(table.length+min)) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then
	 * <code>color</code> is used. Start the color map at
	 * <code>min</code>.
	 * 
	 * @param value The fill value
	 * @param color The fill color
	 * @param min Start filling the color map here
	 */
	public JetColorMapping(int value,  Color color, int min) {
		this(value, color, min, table.length+min) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then
	 * <code>color</code> is used. Start the color map at
	 * <code>min</code>.
	 * 
	 * @param value The fill value
	 * @param color The fill color
	 * @param min Start filling the color map here
	 */
	public JetColorMapping(float value,  Color color, float min) {
		// For float and double the preset keys are min, min+1, and so on, below min+table.length.
		// A fractional min gives fractional keys; for example, min 0.5 presets 0.5 to 63.5.
		this(value, color, min, table.length+min) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then
	 * <code>color</code> is used. Start the color map at
	 * <code>min</code>.
	 * 
	 * @param value The fill value
	 * @param color The fill color
	 * @param min Start filling the color map here
	 */
	public JetColorMapping(double value,  Color color, double min) {
		this(value, color, min, table.length+min) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then
	 * <code>rgb</code> is used. Start the color map at
	 * <code>min</code>.
	 * 
	 * @param value The fill value
	 * @param rgb The fill rgb
	 * @param min Start filling the color map here
	 */
	public JetColorMapping(byte value, int rgb, byte min) {
		this(value, rgb, min, (byte)(table.length+min)) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then
	 * <code>rgb</code> is used. Start the color map at
	 * <code>min</code>.
	 * 
	 * @param value The fill value
	 * @param rgb The fill rgb
	 * @param min Start filling the color map here
	 */
	public JetColorMapping(short value, int rgb, short min) {
		this(value, rgb, min, (short)(table.length+min)) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then
	 * <code>rgb</code> is used. Start the color map at
	 * <code>min</code>.
	 * 
	 * @param value The fill value
	 * @param rgb The fill rgb
	 * @param min Start filling the color map here
	 */
	public JetColorMapping(int value, int rgb, int min) {
		this(value, rgb, min, table.length+min) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then
	 * <code>rgb</code> is used. Start the color map at
	 * <code>min</code>.
	 * 
	 * @param value The fill value
	 * @param rgb The fill rgb
	 * @param min Start filling the color map here
	 */
	public JetColorMapping(float value, int rgb, float min) {
		this(value, rgb, min, table.length+min) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If
	 * <code>value</code> is encountered in map() then
	 * <code>rgb</code> is used. Start the color map at
	 * <code>min</code>.
	 * 
	 * @param value The fill value
	 * @param rgb The fill rgb
	 * @param min Start filling the color map here
	 */
	public JetColorMapping(double value, int rgb, double min) {
		this(value, rgb, min, table.length+min) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If this value is
	 * encountered in map() then
	 * <code>color</code> is used. Init the color values
	 * [<code>min</code>, <code>max</code>).
	 * 
	 * @param value The fill value
	 * @param color The fill color
	 * @param min Inclusive min of range of colors to compute
	 * @param max Exclusive max of range of colors to compute
	 */
	public JetColorMapping(byte value, Color color, byte min, byte max) {
		this(value, color) ;
		// initColors runs after the fill is set, so a fill value inside [min, max) is skipped and
		// uses no slot. More than table.length other values in the range makes getRGB throw during
		// construction.
		initColors(min, max) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If this value is
	 * encountered in map() then
	 * <code>color</code> is used. Init the color values
	 * [<code>min</code>, <code>max</code>).
	 * 
	 * @param value The fill value
	 * @param color The fill color
	 * @param min Inclusive min of range of colors to compute
	 * @param max Exclusive max of range of colors to compute
	 */
	public JetColorMapping(short value, Color color, short min, short max) {
		this(value, color) ;
		initColors(min, max) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If this value is
	 * encountered in map() then
	 * <code>color</code> is used. Init the color values
	 * [<code>min</code>, <code>max</code>).
	 * 
	 * @param value The fill value
	 * @param color The fill color
	 * @param min Inclusive min of range of colors to compute
	 * @param max Exclusive max of range of colors to compute
	 */
	public JetColorMapping(int value, Color color, int min, int max) {
		this(value, color) ;
		initColors(min, max) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If this value is
	 * encountered in map() then
	 * <code>color</code> is used. Init the color values
	 * [<code>min</code>, <code>max</code>).
	 * 
	 * @param value The fill value
	 * @param color The fill color
	 * @param min Inclusive min of range of colors to compute
	 * @param max Exclusive max of range of colors to compute
	 */
	public JetColorMapping(float value, Color color, float min, float max) {
		this(value, color) ;
		initColors(min, max) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If this value is
	 * encountered in map() then
	 * <code>color</code> is used. Init the color values
	 * [<code>min</code>, <code>max</code>).
	 * 
	 * @param value The fill value
	 * @param color The fill color
	 * @param min Inclusive min of range of colors to compute
	 * @param max Exclusive max of range of colors to compute
	 */
	public JetColorMapping(double value, Color color, double min, double max) {
		this(value, color) ;
		initColors(min, max) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If this value is
	 * encountered in map() then
	 * <code>rgb</code> is used. Init the color values
	 * [<code>min</code>, <code>max</code>).
	 * 
	 * @param value The fill value
	 * @param rgb The fill rgb
	 * @param min Inclusive min of range of colors to compute
	 * @param max Exclusive max of range of colors to compute
	 */
	public JetColorMapping(byte value, int rgb, byte min, byte max) {
		this(value, rgb) ;
		initColors(min, max) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If this value is
	 * encountered in map() then
	 * <code>rgb</code> is used. Init the color values
	 * [<code>min</code>, <code>max</code>).
	 * 
	 * @param value The fill value
	 * @param rgb The fill rgb
	 * @param min Inclusive min of range of colors to compute
	 * @param max Exclusive max of range of colors to compute
	 */
	public JetColorMapping(short value, int rgb, short min, short max) {
		this(value, rgb) ;
		initColors(min, max) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If this value is
	 * encountered in map() then
	 * <code>rgb</code> is used. Init the color values
	 * [<code>min</code>, <code>max</code>).
	 * 
	 * @param value The fill value
	 * @param rgb The fill rgb
	 * @param min Inclusive min of range of colors to compute
	 * @param max Exclusive max of range of colors to compute
	 */
	public JetColorMapping(int value, int rgb, int min, int max) {
		this(value, rgb) ;
		initColors(min, max) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If this value is
	 * encountered in map() then
	 * <code>rgb</code> is used. Init the color values
	 * [<code>min</code>, <code>max</code>).
	 * 
	 * @param value The fill value
	 * @param rgb The fill rgb
	 * @param min Inclusive min of range of colors to compute
	 * @param max Exclusive max of range of colors to compute
	 */
	public JetColorMapping(float value, int rgb, float min, float max) {
		this(value, rgb) ;
		initColors(min, max) ;
	}
	
	/**
	 * Set a given value as the "fill" value in the image. If this value is
	 * encountered in map() then
	 * <code>rgb</code> is used. Init the color values
	 * [<code>min</code>, <code>max</code>).
	 * 
	 * @param value The fill value
	 * @param rgb The fill rgb
	 * @param min Inclusive min of range of colors to compute
	 * @param max Exclusive max of range of colors to compute
	 */
	public JetColorMapping(double value, int rgb, double min, double max) {
		this(value, rgb) ;
		initColors(min, max) ;
	}

	/**
	 * Init the color values [<code>min</code>, <code>max</code>)
	 * 
	 * @param min Inclusive min of range of colors to compute
	 * @param max Exclusive max of range of colors to compute
	 */
	public void initColors(byte min, byte max) {
		// Slots go out in ascending order, so the lowest values get the first table colors. Values
		// preset before a throw stay mapped.
		for (byte v=min; v<max; v++) this.getRGB(v) ;
	}
	
	/**
	 * Init the color values [<code>min</code>, <code>max</code>)
	 * 
	 * @param min Inclusive min of range of colors to compute
	 * @param max Exclusive max of range of colors to compute
	 */
	public void initColors(short min, short max) {
		for (short v=min; v<max; v++) this.getRGB(v) ;
	}
	
	/**
	 * Init the color values [<code>min</code>, <code>max</code>)
	 * 
	 * @param min Inclusive min of range of colors to compute
	 * @param max Exclusive max of range of colors to compute
	 */
	public void initColors(int min, int max) {
		for (int v=min; v<max; v++) this.getRGB(v) ;
	}
	
	/**
	 * Init the color values [<code>min</code>, <code>max</code>)
	 * 
	 * @param min Inclusive min of range of colors to compute
	 * @param max Exclusive max of range of colors to compute
	 */
	public void initColors(float min, float max) {
		// Steps by whole units from min, so only min, min+1, and so on are preset. Other values in
		// the range get a slot when first seen.
		for (float v=min; v<max; v+=1f) this.getRGB(v) ;
	}
	
	/**
	 * Init the color values [<code>min</code>, <code>max</code>)
	 * 
	 * @param min Inclusive min of range of colors to compute
	 * @param max Exclusive max of range of colors to compute
	 */
	public void initColors(double min, double max) {
		for (double v=min; v<max; v+=1.0) this.getRGB(v) ;
	}
	
	/**
	 * Reset the mappings of values to colors
	 */
	public void reset() {
		// The fill value is not kept in map, so it survives reset. Values seen afterwards are
		// colored again from table[0].
		map.clear() ;
		idx = 0 ;
		alfa = 255 ;
	}
	
	/**
	 * Set the <code>alfa</code> value to be used in the creation of a color.
	 * 
	 * @param alfa Alfa value in [0,255]
	 */
	public void setAlfa(int alfa) {
		this.alfa = alfa ;
	}
	
	/**
	 * Get the current alfa channel value in [0,255].
	 * 
	 * @return Alfa value in [0,255]
	 */
	public int getAlfa() {
		return this.alfa ;
	}
	
	@Override
	public int getRGB(byte value) {
		// The fill is tested before the lookup, so it never takes a table slot. fillRgb is
		// returned without alfa applied.
		if (isFillValue(value)) return fillRgb ;
		Integer rgb = map.get(value) ;
		if (rgb == null) {
			// When this throws, neither map nor idx changes, so values already mapped keep
			// working.
			if (idx == table.length) {
				throw new RuntimeException("Num unique values exceeds JET color table length (" + value + ")") ;
			}
			rgb = table[idx++] ;
			map.put(value, rgb) ;
		}
		// Every table entry is below 2^24, so the OR leaves alfa alone in the top byte; for
		// example, alfa 128 with rgb 0x0000FF gives 0x800000FF.
		return (alfa << 24) | rgb ;
	}
	
	@Override
	public int getRGB(short value) {
		if (isFillValue(value)) return fillRgb ;
		Integer rgb = map.get(value) ;
		if (rgb == null) {
			if (idx == table.length) {
				// Prints every mapping with its boxed class before throwing. This shows when one
				// number was registered under several types.
				for (Number v : map.keySet()) {
					System.err.println(v.getClass() + " " + v + ": " + map.get(v)) ;
				}
				throw new RuntimeException("Num unique values exceeds JET color table length (" + value + ")") ;
			}
			rgb = table[idx++] ;
			map.put(value, rgb) ;
		}
		return (alfa << 24) | rgb ;
	}
	
	@Override
	public int getRGB(int value) {
		if (isFillValue(value)) return fillRgb ;
		Integer rgb = map.get(value) ;
		if (rgb == null) {
			if (idx == table.length) {
				throw new RuntimeException("Num unique values exceeds JET color table length" + 
					" (value: " + value + ")") ;
			}
			rgb = table[idx++] ;
			map.put(value, rgb) ;
		}
		return (alfa << 24) | rgb ;
	}
	
	@Override
	public int getRGB(float value) {
		if (isFillValue(value)) return fillRgb ;
		Integer rgb = map.get(value) ;
		if (rgb == null) {
			if (idx == table.length) {
				throw new RuntimeException("Num unique values exceeds JET color table length") ;
			}
			rgb = table[idx++] ;
			map.put(value, rgb) ;
		}
		return (alfa << 24) | rgb ;
	}
	
	@Override
	public int getRGB(double value) {
		if (isFillValue(value)) return fillRgb ;
		// Keys compare with Double.equals, so every NaN shares one slot, while 0.0 and -0.0 take
		// two.
		Integer rgb = map.get(value) ;
		if (rgb == null) {
			if (idx == table.length) {
				throw new RuntimeException("Num unique values exceeds JET color table length") ;
			}
			rgb = table[idx++] ;
			map.put(value, rgb) ;
		}
		return (alfa << 24) | rgb ;
	}
	
	// RGB values handed out in order to each new unique value
	public static int[] table = {
		143,
		8388608,
		9437040,
		36863,
		16740352,
		4351,
		1114095,
		16772864,
		15663104,
		207,
		20735,
		53247,
		5308335,
		13631280,
		16756480,
		16723968,
		11468800,
		175,
		239,
		12543,
		28927,
		45055,
		61439,
		3211215,
		7405455,
		11534160,
		15728400,
		16764672,
		16748288,
		16732160,
		16715776,
		13565952,
		9371648,
		159,
		191,
		223,
		255,
		8447,
		16639,
		24831,
		33023,
		40959,
		49151,
		57343,
		65535,
		2162655,
		4259775,
		6356895,
		8454016,
		10485600,
		12582720,
		14679840,
		16776960,
		16768768,
		16760576,
		16752384,
		16744448,
		16736256,
		16728064,
		16719872,
		16711680,
		14614528,
		12517376,
		10420224
	} ;
}
