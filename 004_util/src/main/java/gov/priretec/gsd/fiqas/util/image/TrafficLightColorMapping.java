package gov.priretec.gsd.fiqas.util.image;

import java.awt.Color;

/**
 * Maps values to bands of five fixed colors by delegating to a range mapping or, when continues is
 * set, to an interpolating rainbow mapping.
 */
public class TrafficLightColorMapping extends ColorMappingBase {

	private final ColorMappingBase backingCM;
	private final Color [] colors = new Color [] {
		new Color (0x2D, 0xC9, 0x37),	
		new Color (0x99, 0xC1, 0x40),	
		new Color (0xE7, 0xB4, 0x16),	
		new Color (0xDB, 0x7B, 0x2B),	
		new Color (0xCC, 0x32, 0x32),	
	};
	
	public TrafficLightColorMapping (final double [] anchors) {
		this(anchors,false);
	}
	
	public TrafficLightColorMapping (double [] anchors, boolean continues) {

		// This will map each range to a single color.
		// For instance, if anchors = new double [] {0,1,2,3,4,5}
		// then the ranges are 0 - 1, 1 - 2, ..., 4 - 5
		// and each of theses ranges is assigned a color.
		// One has to specify 4 or 6 anchors; any other number is an error.

		Color [] colors = this.colors;
		
		// With four anchors there are only three ranges, so the first, middle and last colors are
		// used.
		if (anchors.length == 4)
			colors = new Color [] { this.colors[0], this.colors[2], this.colors[4] };
		
		else if (anchors.length != 6)
			throw new RuntimeException ("Invalid number of anchors");
			
		
		if (!continues) {
			backingCM = new RangeColorMapping (anchors, colors);			
		}
		else {
			// Interpolation between anchor/color pairs
			final int len = anchors.length - 1;
			
			// Each color is pinned at the midpoint of its range, and the outer anchors repeat the
			// end colors so edges stay flat. For anchors {0,1,2,3} this gives {0,0.5,1.5,2.5,3}
			// with colors {c0,c0,c2,c4,c4}.
			double [] tmpAnchors = new double [len+2];
			tmpAnchors[0] = anchors[0];
			tmpAnchors[len+1] = anchors[len];
			for (int i = 0, ii = 1; i < len; ++i, ++ii) {
				tmpAnchors[ii] = (anchors[i] + anchors[ii]) / 2;				
			}
			// The caller's array is left untouched, and the outer anchors used below for min and
			// max are unchanged.
			anchors = tmpAnchors;
			
			final int len2 = colors.length;
			Color [] tmpColors = new Color [len2+2];
			tmpColors[0] = colors[0];
			tmpColors[len2+1] = colors[len2-1];
			for (int i = 0, ii = 1; i < len2; ++i, ++ii)
				tmpColors[ii] = colors[i];
			
			colors = tmpColors;
			backingCM = new RainbowColorMapping(anchors, colors);
		}

		backingCM.setMinValue(anchors[0]);
		backingCM.setMaxValue(anchors[anchors.length - 1]);

	}

	@Override
	public int getRGB(byte value){
		return backingCM.getRGB(value);
	}

    @Override
    public int getRGB(short value){
    	return backingCM.getRGB(value);
    }

    @Override
    public int getRGB(int value){
    	return backingCM.getRGB(value);
    }

    @Override
    public int getRGB(float value){
    	return backingCM.getRGB(value);
    }

    @Override
    public int getRGB(double value){
    	return backingCM.getRGB(value);
    }

}
