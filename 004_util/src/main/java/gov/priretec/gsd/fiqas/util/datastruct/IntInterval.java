/*
 * Represents a closed integer interval stored in the float x and y fields of Point2D.Float, with x
 * as the start and y as the end. getStart and getEnd cast them back to int, and contains includes
 * both ends.
 */
package gov.priretec.gsd.fiqas.util.datastruct;

import java.awt.geom.Point2D;

public class IntInterval extends Point2D.Float {
	private static final long serialVersionUID = 1L;

	public IntInterval(int start, int end) {
		this.x = start;
		this.y = end;
	}

	public IntInterval(IntInterval ii) {
		this.x = ii.getStart();
		this.y = ii.getEnd();
	}

	public void setInterval(int start, int end) {
		this.x = start;
		this.y = end;
	}

	public boolean contains(int val) {
		return (val >= x) && (val <= y);
	}

	/**
	 * Merges the given interval into this one when they overlap or share an endpoint. [1,5] and
	 * [5,9] become [1,9] and return true. [1,3] and [4,6] are left unchanged and return false.
	 */
	public boolean combineIntervals(IntInterval ii) {
		int iiX = ii.getStart();
		int iiY = ii.getEnd();
		if (((x >= iiX) && (x <= iiY)) || ((y >= iiX) && (y <= iiY))
				|| ((iiX >= x) && (iiX <= y))) {
			x = (x < iiX) ? x : iiX;
			y = (y > iiY) ? y : iiY;
			return true;
		}
		return false;
	}

	public int getStart() {
		return (int) getX();
	}

	public int getEnd() {
		return (int) getY();
	}

	@Override
	public String toString() {
		return new String("Int Interval: " + (int) x + "->" + (int) y);
	}
}
