package gov.priretec.gsd.viz.common;

import gov.priretec.gsd.tools.glyph.GlyphEditor;
import gov.priretec.gsd.tools.glyph.GlyphNodeEditor;

import org.eclipse.swt.widgets.Listener;

/**
 * Monitor keystroke events, intercepting selected accelerator key bindings and
 * redirecting them to the glyph editor.
 * 
 */
public class NodeEditKeystrokeMonitor extends AnnoKeystrokeMonitor
{

    @Override
    public String[] getContexts() {
        return CONTEXTS;
    }

    /**
     * Covers editor2 to editor4 only; unlike the text monitor, editor1 is not included.
     */
    private static final String[] CONTEXTS = {
            "gov.priretec.gsd.viz.drawing.editor2",
            "gov.priretec.gsd.viz.drawing.editor3",
            "gov.priretec.gsd.viz.drawing.editor4" };

    @Override
    public Listener getKeyFilter() {
        return null; // do not use a keyfilter for node edits
    }

    @Override
    public GlyphEditor getGlyphEditor() {
        return GlyphNodeEditor.getGlyphNodeEditor();
    }
}
