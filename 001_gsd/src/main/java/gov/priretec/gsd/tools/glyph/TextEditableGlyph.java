package gov.priretec.gsd.tools.glyph;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/*
 * Methods to support text editing with a glyph.
 * 
 * Methods are provided to get the text-editing data record and to receive string changes from
 * the text editing provider. 
 */
public interface TextEditableGlyph extends Glyph {

	/*
	 * Get the text-editing data record.
	 */
	public TextEdit getTextEditData();
	
	/*
	 * Signal that a text editing change has occurred in a GUI used to edit text.
	 * The change is specified by the changed text string, start offset, and end
	 * offset of the change.
	 */
	public void textChangeOccurred(String changeString, int startOffset, int endOffset);
	
	/* 
	 * Signal that the text editing is finished, and whether the text edits were 
	 * accepted or canceled.
	 */
	public void textEditFinished(String acceptedString, boolean isCanceled);
	
	/**
	 * Class to encapsulate text editing state that is passed in
	 * to and out of the text editing process.
	 */
	public class TextEdit {
		
		// Flag for remembering whether the caret is in text color
		public boolean caretInTextColor = true;

		// Positions of the caret and anchor offsets in the whole text
		public int caretPos = -1;
		/**
		 * Both offsets start at -1 until the editing process assigns positions.
		 */
		public int anchorPos = -1;

		// Height of a line in pixels
		public int lineHeight = 0;
		
		/*
		 * An array of the text layout of each text line
		 */
		public TextLayout[] textLayout = null;		
		
		/**
		 * An array whose elements are the offsets into the whole text string that begin 
		 * each text line.
		 */
		public int[] lineOffsets = null;
		
		/**
		 * An array of pixel offsets for each line of the text
		 */
		public int linePixelOffsets[] = null;

		/**
		 * The offset that is added to a rotated transformed point.
		 */
		protected Dimension rotateOffset = null;
		
		/**
		 * The transform to change unrotated text label points to points 
		 * in the rotated coordinates.
		 */
		protected AffineTransform rotateTransform = null;
		
		/*
		 * Set the rotation parameters
		 */
		public void setRotationParameters(AffineTransform rotateTransform, Dimension rotateOffset) {
			
			this.rotateTransform = rotateTransform;
			this.rotateOffset = rotateOffset;
		}
				
		/*
		 * Get a transformed point once the rotation parameters are set
		 */
		public Point getRotatedLocation(Point unrotatedPoint) {
			
			// Requires setRotationParameters to have been called first; while rotateTransform or
			// rotateOffset is still null this throws a NullPointerException.
			Point2D rot = rotateTransform.transform(unrotatedPoint, null);
			// Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel.
			// For example, 12.6 becomes 13, and a width offset of 5 then gives 18.
			return new Point((int) (rot.getX() + 0.5) + rotateOffset.width, (int) (rot.getY() + 0.5) + rotateOffset.height);
		}
	
	}

}
