package gov.priretec.gsd.tools.glyph;

import java.awt.Graphics;

/**
 * <code>NodeEditableGlyph</code> is a glyph whose nodes can be moved, inserted
 * and deleted from the keyboard while it is being node-edited by a
 * {@link GlyphNodeEditor}.
 */
public interface NodeEditableGlyph extends Glyph {

    /**
     * Handle a keystroke command on the node being edited.
     * 
     * @param command
     *            Command to be carried out (move, insert or delete a node).
     * @param gc
     *            Graphics context being utilized for display or editing.
     * @param transformer
     *            Object that can be used to convert between lat/lon and
     *            graphic display coordinates.
     */
    public void handleKeystrokeCommand(GlyphNodeEditor.Command command,
            Graphics gc, CoordConverter transformer);
}
