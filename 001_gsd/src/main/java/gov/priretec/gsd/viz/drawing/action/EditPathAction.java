/*
 * Starts a freehand reshaping edit on the topmost FreehandPath under a mouse event. Left-button
 * press, drag and key events are all declined by returning false. beginExecution finds the glyph,
 * clones it, registers the clone and the original with the drawing layer, and asks the clone to
 * begin a CHANGE_PATH edit. If the clone refuses, the layer's edit is cancelled; otherwise the
 * cursor is changed to suit the edit.
 */
package gov.priretec.gsd.viz.drawing.action;

import gov.priretec.gsd.tools.glyph.CoordConverter;
import gov.priretec.gsd.tools.glyph.FreehandPath;
import gov.priretec.gsd.tools.glyph.Glyph;
import gov.priretec.gsd.viz.common.AnnoMouseEvent;
import gov.priretec.gsd.viz.drawing.AnnoDrawingLayer;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Event;

public class EditPathAction extends GlyphAction {

    public EditPathAction (AnnoDrawingLayer annoDrawingLayer) {

        super(annoDrawingLayer);
    }

    public Glyph.EditVisualCues getGlyphVisualCues() {

        return Glyph.EditVisualCues.FREEHAND_EDIT;
    }

    public boolean consumeMouseLeftButtonPress(int x, int y,
            CoordConverter transformer) {
        return false;
    }

    public boolean consumeMouseLeftButtonDrag(int x, int y,
            CoordConverter transformer) {
        return false;
    }

    public boolean consumeKeyPress(int keyCode, CoordConverter transformer) {
        return false;
    }

    public boolean consumeKeyRelease(int keyCode, CoordConverter transformer) {
        return false;
    }

    public void beginExecution(Event event, CoordConverter transformer,
            List<Glyph> glyphs) {

        Point point = new Point(event.x, event.y);

        /*
         * Determine if we have an editable glyph.
         */
        Glyph oldGlyph = this.annoDrawingLayer.getTopmostGlyphContainingPoint(point);
        if (oldGlyph == null) {
            return;
        }
        Glyph.EditingAction action = null;
        // Only freehand paths are edited by this action; any other glyph under the point is
        // ignored and glyphs is left unchanged.
        if (oldGlyph instanceof FreehandPath) {
            action = Glyph.EditingAction.CHANGE_PATH;
        } else {
            return;
        }

        // The edit works on a copy added to the caller's glyphs list, while the original goes into
        // oldGlyphs, so the layer holds both before the clone's edit begins.
        Glyph glyph = (Glyph) oldGlyph.clone();
        glyphs.add(glyph);
        ArrayList<Glyph> oldGlyphs = new ArrayList<Glyph>();
        oldGlyphs.add(oldGlyph);
        this.annoDrawingLayer.startEdit(glyphs, oldGlyphs, true, true);

        if (!glyph.startEdit(action, null, new AnnoMouseEvent(event),
                this.annoDrawingLayer.getSampleGraphics(), transformer)) {
            // Cancelling is needed because the layer's edit was already started above, before the
            // clone was asked to begin.
            this.annoDrawingLayer.cancelEdit();
            glyph = null;
        } else {
            this.annoDrawingLayer.changeCursorForEdit(glyph.getCursorForCurrentEdit());
        }
    }
}
