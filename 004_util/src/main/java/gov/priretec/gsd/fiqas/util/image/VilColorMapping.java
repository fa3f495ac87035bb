/*
 * Maps values to seven colors by range: each interval between consecutive anchors, from 0 to 80,
 * gets one fixed color through the range-mapping parent, and the value range is pinned to the
 * first and last anchors.
 */
package gov.priretec.gsd.fiqas.util.image;

import java.awt.Color;

public class VilColorMapping extends RangeColorMapping {

	final static double[] anchors = { 0, 0.14, 0.76, 3.5, 6.9, 12, 32, 80};
	final static Color[] colors = new Color[] {
		new Color (0xFF, 0xFF, 0xFF),	//  0 - 0.14	White
		new Color (0x72, 0xC8, 0x15), 	//  0.14 - 0.76 Light Green
		new Color (0x3A, 0x95, 0x17),   //  0.76 - 3.50	Dark Green 
		new Color (0xE5, 0xE3, 0x17),	//  3.50 - 6.90	Yellow
		new Color (0xEC, 0x90, 0x15),	//  6.90 - 12.0	Orange
		new Color (0xFE, 0x22, 0x01),	// 12.00 - 32.0	Red
		new Color (0xFD, 0x39, 0xFF),	// 32.00 - 80.0 Magenta
	};

	public VilColorMapping () {
		super(anchors, colors);
		setMinValue(0.0);
		setMaxValue(80.0);
	}
}
