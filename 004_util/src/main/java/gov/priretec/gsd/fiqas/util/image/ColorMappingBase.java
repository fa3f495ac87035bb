/*
 * Holds the state shared by color mappings: one fill color, an optional fill value for each
 * primitive type, and an ordered chain of MapValue transforms. It implements the setters of
 * ColorMapping and leaves every getRGB to subclasses. The protected helpers isFillValue and
 * applyMapValues let a subclass test a raw value against the fill and run it through the chain.
 * The fill color is shared by all types, while each type's fill value is tracked separately.
 */
package gov.priretec.gsd.fiqas.util.image;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ColorMappingBase implements ColorMapping {

	  /**
	   * Evaluates to 0xff000000, opaque black; the shift binds tighter than &, so the mask changes
	   * nothing.
	   */
	  static final int    defaultFillRgb = 0xff << 24 & 0xff000000;
    static final int    defaultAlfa    = 0xff;

    /**
     * One fill color for every value type; each setFill or setFillColor call replaces it.
     */
    protected int    fillRgb          = defaultFillRgb;

    /**
     * Each flag enables the fill test for one type only and stays true once setFillValue has set
     * it.
     */
    private boolean hasByteFill     = false;
    private boolean hasShortFill    = false;
    private boolean hasIntFill      = false;
    private boolean hasFloatFill    = false;
    private boolean hasDoubleFill   = false;

    private byte    byteFillValue;
    private short   shortFillValue;
    private int     intFillValue;
    private float   floatFillValue;
    private double  doubleFillValue;
    
    
    /**
     * Created on first add; while null, applyMapValues returns values unchanged.
     */
    private List<MapValue> mapList  = null;

    
    /**
     * Returns false here and getNonValue throws, so a subclass returning true must also override
     * getNonValue.
     */
    public boolean hasNonMapping() {
    	return false;
    }

    public int getNonValue() {
    	throw new RuntimeException("Inheriting class must implement");
    }
    
    /**
     * Sets the RGB color used to indicate no data, and data not in range for legend.
     * @param color
     */
    public void setFillColor(Color color){
        // Color.getRGB includes alpha, so a transparent Color gives a transparent fill.
        setFillColor(color.getRGB());
    }

    /**
     * Sets the RGB (alpha, red, green, blue) color used to indicate no data, and data not in range for legend.
     * @param rgb
     */
    public void setFillColor(int rgb) {
    	fillRgb = rgb;
    }

    /**
     * A later call replaces the earlier byte fill value; other types are unaffected.
     */
    public void setFillValue(byte value) {
        hasByteFill = true;
        byteFillValue = value;
    }

    public void setFillValue(short value) {
        hasShortFill = true;
        shortFillValue = value;
    }

    public void setFillValue(int value) {
        hasIntFill = true;
        intFillValue = value;
    }

    public void setFillValue(float value) {
        hasFloatFill = true;
        floatFillValue = value;
    }

    public void setFillValue(double value) {
        hasDoubleFill = true;
        doubleFillValue = value;
    }

    /**
     * Sets the fill (NaN) value that will not be mapped.
     */
    @Override
    public void setFill(byte fillValue, Color fillRgb) {
    	// The fill value is set only for byte, but the color applies to all types.
    	setFillValue(fillValue);
    	setFillColor(fillRgb);
    }
    @Override
    public void setFill(short fillValue, Color fillRgb) {
    	setFillValue(fillValue);
    	setFillColor(fillRgb);
    }
    @Override
    public void setFill(int fillValue, Color fillRgb) {
    	setFillValue(fillValue);
    	setFillColor(fillRgb);
    }
    @Override
    public void setFill(float fillValue, Color fillRgb) {
    	setFillValue(fillValue);
    	setFillColor(fillRgb);
    }
    @Override
    public void setFill(double fillValue, Color fillRgb) {
    	setFillValue(fillValue);
    	setFillColor(fillRgb);
    }

    /**
     * Sets the fill (NaN) value that will not be mapped.
     */
    @Override
    public void setFill(byte fillValue, int fillRgb) {
    	setFillValue(fillValue);
    	setFillColor(fillRgb);
    }
    @Override
    public void setFill(short fillValue, int fillRgb) {
    	setFillValue(fillValue);
    	setFillColor(fillRgb);
    }
    @Override
    public void setFill(int fillValue, int fillRgb) {
    	setFillValue(fillValue);
    	setFillColor(fillRgb);
    }
    @Override
    public void setFill(float fillValue, int fillRgb) {
    	setFillValue(fillValue);
    	setFillColor(fillRgb);
    }
    @Override
    public void setFill(double fillValue, int fillRgb) {
    	setFillValue(fillValue);
    	setFillColor(fillRgb);
    }

    /**
     * Each call appends another MinMapValue, so repeated calls leave several entries, applied in
     * call order.
     */
    public void setMinValue(byte value) {
    	addMap(new MinMapValue(value));
    }

    public void setMinValue(short value) {
    	addMap(new MinMapValue(value));
    }

    public void setMinValue(int value) {
    	addMap(new MinMapValue(value));
    }

    public void setMinValue(float value) {
    	addMap(new MinMapValue(value));
    }

    public void setMinValue(double value) {
    	addMap(new MinMapValue(value));
    }

    public void setMaxValue(byte value) {
    	addMap(new MaxMapValue(value));
    }

    public void setMaxValue(short value) {
    	addMap(new MaxMapValue(value));
    }

    public void setMaxValue(int value) {
    	addMap(new MaxMapValue(value));
    }

    public void setMaxValue(float value) {
    	addMap(new MaxMapValue(value));
    }

    public void setMaxValue(double value) {
    	addMap(new MaxMapValue(value));
    }


    /**
     * Entries run in list order, each receiving the previous entry's output.
     */
    public void addMap(MapValue map) {
    	if(mapList == null)
    		mapList = new ArrayList<>();
    	mapList.add(map);
    }

    /**
     * idx must lie in 0..size as ArrayList.add requires; the list starts empty, so only 0 works on
     * the first call.
     */
    public void addMap(MapValue map, int idx) {
    	if(mapList == null)
    		mapList = new ArrayList<>();
    	mapList.add(idx, map);
    }

    public boolean addAll(Collection<? extends MapValue> c) {
    	if(mapList == null)
    		mapList = new ArrayList<>();
		return mapList.addAll(c);
    }


	public boolean addAll(int index, Collection<? extends MapValue> c) {
    	if(mapList == null)
    		mapList = new ArrayList<>();
		return mapList.addAll(index, c);
	}

    /**
     * Example: with one GammaCorrection of gamma 2 in the chain, byte 100 comes back as 10.
     */
    protected byte applyMapValues(byte value) {
		if (mapList != null)
			for (MapValue mv : mapList)
				value = mv.map(value);
		return value;
	}

	protected short applyMapValues(short value) {
		if (mapList != null)
			for (MapValue mv : mapList)
				value = mv.map(value);
		return value;
	}

	protected int applyMapValues(int value) {
		if (mapList != null)
			for (MapValue mv : mapList)
				value = mv.map(value);
		return value;
	}

	protected float applyMapValues(float value) {
		if (mapList != null)
			for (MapValue mv : mapList)
				value = mv.map(value);
		return value;
	}

	protected double applyMapValues(double value) {
		if (mapList != null)
			for (MapValue mv : mapList)
				value = mv.map(value);
		return value;
	}

	protected boolean isFillValue(byte value) {
		return hasByteFill && value == byteFillValue;
	}

	protected boolean isFillValue(short value) {
		return hasShortFill && value == shortFillValue;
	}

	protected boolean isFillValue(int value) {
		return hasIntFill && value == intFillValue;
	}

	/**
	 * NaN counts as fill even with no float fill value set; since NaN == NaN is false, a stored
	 * NaN could never match anyway.
	 */
	protected boolean isFillValue(float value) {
		if (Float.isNaN(value))
			return true;
		return hasFloatFill && value == floatFillValue;
	}

	protected boolean isFillValue(double value) {
		if (Double.isNaN(value))
			return true;
		return hasDoubleFill && value == doubleFillValue;
	}
}
