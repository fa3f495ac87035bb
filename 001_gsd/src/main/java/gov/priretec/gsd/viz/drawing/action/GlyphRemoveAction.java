/*
 * Deletes the topmost glyph under the pointer from the annotation drawing layer when an execution
 * begins. The mouse-press, drag and key handlers each return false and leave the layer untouched.
 * The only change therefore comes from beginExecution, which hit-tests the event position against
 * the layer and passes any match to the layer's delete method.
 */
package gov.priretec.gsd.viz.drawing.action;

import gov.priretec.gsd.tools.glyph.CoordConverter;
import gov.priretec.gsd.tools.glyph.Glyph;
import gov.priretec.gsd.viz.drawing.AnnoDrawingLayer;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Event;

public class GlyphRemoveAction extends GlyphAction {

	public GlyphRemoveAction(AnnoDrawingLayer annoDrawingLayer) {
		super(annoDrawingLayer);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * gov.priretec.gsd.viz.drawing.action.GlyphAction#consumeMouseLeftButtonPress
	 * (int, int, gov.priretec.gsd.tools.glyph.CoordConverter)
	 */
	@Override
	public boolean consumeMouseLeftButtonPress(int x, int y,
			CoordConverter transformer) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * gov.priretec.gsd.viz.drawing.action.GlyphAction#consumeMouseLeftButtonDrag
	 * (int, int, gov.priretec.gsd.tools.glyph.CoordConverter)
	 */
	@Override
	public boolean consumeMouseLeftButtonDrag(int x, int y,
			CoordConverter transformer) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * gov.priretec.gsd.viz.drawing.action.GlyphAction#consumeKeyPress(int,
	 * gov.priretec.gsd.tools.glyph.CoordConverter)
	 */
	@Override
	public boolean consumeKeyPress(int keyCode, CoordConverter transformer) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * gov.priretec.gsd.viz.drawing.action.GlyphAction#consumeKeyRelease(int,
	 * gov.priretec.gsd.tools.glyph.CoordConverter)
	 */
	@Override
	public boolean consumeKeyRelease(int keyCode, CoordConverter transformer) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * gov.priretec.gsd.viz.drawing.action.GlyphAction#beginExecution(org.eclipse
	 * .swt.widgets.Event, gov.priretec.gsd.tools.glyph.CoordConverter
	 * , java.util.List)
	 */
	@Override
	public void beginExecution(Event event, CoordConverter transformer,
			List<Glyph> glyphs) {
		// The raw event x and y go straight into the hit test as a java.awt.Point; where glyphs
		// overlap, the layer picks the topmost one containing that point.
		Glyph oldGlyph = annoDrawingLayer.getTopmostGlyphContainingPoint(new Point(event.x,
				event.y));
		// A press over empty space finds no glyph, so the layer is left unchanged.
		if (oldGlyph == null) {
			return;
		}

		// delete takes a list, so the single hit is wrapped in a one-element list.
		ArrayList<Glyph> oldGlyphs = new ArrayList<Glyph>();
		oldGlyphs.add(oldGlyph);
		annoDrawingLayer.delete(oldGlyphs);
	}

}
