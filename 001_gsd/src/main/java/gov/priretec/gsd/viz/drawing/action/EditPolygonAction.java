/*
 * Starts a node or size edit on the topmost editable glyph under a mouse event. All event
 * consumption methods return false. beginExecution picks an editing action from the glyph's type,
 * clones the glyph, registers the clone and the original with the drawing layer, and starts the
 * edit on the clone. When the clone refuses, the layer's edit is cancelled and the caller's glyphs
 * list is cleared; otherwise the cursor changes to suit the edit.
 */
package gov.priretec.gsd.viz.drawing.action;

import gov.priretec.gsd.tools.glyph.CoordConverter;
import gov.priretec.gsd.tools.glyph.Glyph;
import gov.priretec.gsd.tools.glyph.Line;
import gov.priretec.gsd.tools.glyph.NodePath;
import gov.priretec.gsd.tools.glyph.ShapeSymbol;
import gov.priretec.gsd.tools.glyph.WindBarb;
import gov.priretec.gsd.viz.common.AnnoMouseEvent;
import gov.priretec.gsd.viz.drawing.AnnoDrawingLayer;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Event;

public class EditPolygonAction extends GlyphAction {

    public EditPolygonAction (AnnoDrawingLayer annoDrawingLayer) {

        super(annoDrawingLayer);
    }

    public Glyph.EditVisualCues getGlyphVisualCues() {

        return Glyph.EditVisualCues.NODE_EDIT;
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
        // NodePath is tested first, so a NodePath clicked near one of its nodes gets MOVE_NODE and
        // one clicked anywhere else gets INSERT_NODE, even if it would also match a later type.
        // Lines and wind barbs always get MOVE_NODE, and shape symbols get RESIZE.
        if (oldGlyph instanceof NodePath) {
            action = (((NodePath) oldGlyph).isNodeNearPoint(point,
                    this.annoDrawingLayer.getSampleGraphics(), transformer) ? Glyph.EditingAction.MOVE_NODE
                    : Glyph.EditingAction.INSERT_NODE);
        } else if ((oldGlyph instanceof Line) || (oldGlyph instanceof WindBarb)) {
            action = Glyph.EditingAction.MOVE_NODE;
        } else if (oldGlyph instanceof ShapeSymbol) {
            action = Glyph.EditingAction.RESIZE;
        } else {
            // Glyph types with no node or resize edit are skipped, and glyphs is left untouched.
            return;
        }

        Glyph glyph = (Glyph) oldGlyph.clone();
        glyphs.add(glyph);
        ArrayList<Glyph> oldGlyphs = new ArrayList<Glyph>();
        oldGlyphs.add(oldGlyph);
        this.annoDrawingLayer.startEdit(glyphs, oldGlyphs, true, true);

        if (!glyph.startEdit(action, null, new AnnoMouseEvent(event),
                this.annoDrawingLayer.getSampleGraphics(), transformer)) {
            this.annoDrawingLayer.cancelEdit();
            // Clearing removes the clone added above, so the caller gets an empty list when no
            // edit started.
            glyphs.clear();
        } else {
            this.annoDrawingLayer.changeCursorForEdit(glyph.getCursorForCurrentEdit());
        }
    }
}
