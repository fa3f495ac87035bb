/*
 * Configures a range color mapping with 16 fixed anchor values from 0 to 70 and 15 colors, one
 * fewer than the anchors.
 */
package gov.priretec.gsd.fiqas.util.image;

import java.awt.Color;

public class EtColorMapping extends RangeColorMapping {

	static final double anchors[] = {
		0.0, 1.0, 5.0, 10.0, 15.0, 20.0, 25.0, 30.0, 35.0, 40.0,
		45.0, 50.0, 55.0, 60.0, 65.0, 70.0
	};
	static final Color colors[] = {
			new Color(255, 255, 255),
			new Color(  0, 235, 235),
			new Color(  0, 143, 255),
			new Color(  0,  11, 255),
			new Color(  9, 255,   5),
			new Color(  7, 197,   4),
			new Color(  4, 125,   3),
			new Color(255, 255,   7),
			new Color(236, 178,   5),
			new Color(255, 124,   5),
			new Color(255,   0,   4),
			new Color(216,   0,   3),
			new Color(179,   0,   3),
			new Color(255,   6, 255),
			new Color(142,  75, 197)
		};

	public EtColorMapping() {
		super(anchors, colors);
		// Appends minimum 0 and maximum 70 entries to the inherited map chain; the anchor and
		// color arrays are static and shared by all instances.
		setMinValue(0.0);
		setMaxValue(70.0);
	}

}
