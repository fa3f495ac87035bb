/*
 * Routes keystrokes typed while one of four drawing-editor contexts is active into the shared
 * glyph text editor. The filter takes printable ASCII, the printable Latin-1 supplement and four
 * editing keys, and turns each key release into an editor command. The key press and release for
 * these keys are both consumed, so other handlers never see them.
 */
package gov.priretec.gsd.viz.common;

import gov.priretec.gsd.tools.glyph.GlyphEditor;
import gov.priretec.gsd.tools.glyph.GlyphTextEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class TextEditKeystrokeMonitor extends AnnoKeystrokeMonitor
{

    @Override
    public String[] getContexts() {
        // Context ids in which this monitor's key bindings apply.
        return CONTEXTS;
    }

    private static final String[] CONTEXTS = {
            "gov.priretec.gsd.viz.drawing.editor1",
            "gov.priretec.gsd.viz.drawing.editor2",
            "gov.priretec.gsd.viz.drawing.editor3",
            "gov.priretec.gsd.viz.drawing.editor4" };

    @Override
    public Listener getKeyFilter() {
        // Returns one shared listener, created with this monitor.
        return keyFilter;
    }

    @Override
    public GlyphEditor getGlyphEditor() {
        return GlyphTextEditor.getGlyphTextEditor();
    }

    /**
     * Example: typing 'é' (character 233) swallows the key press and sends "é" on release, while
     * F1 falls outside every range and passes on untouched.
     */
    private final Listener keyFilter = new Listener() {
        public void handleEvent(Event event) {
            // printable ascii range and bksp, tab, return, del
            if (((event.character >= 32) && (event.character <= 126))
                    || (event.keyCode == 8) || (event.keyCode == 9)
                    || (event.keyCode == 13) || (event.keyCode == 127)
                    // printable/renderable latin 1 supplement range
                    || ((event.character >= 160) && (event.character <= 255))) {

                // Acting only on release sends each keystroke to the editor once, even though the
                // press is also swallowed.
                if (event.type == SWT.KeyUp) {
                    if (event.keyCode == 8) {
                        GlyphTextEditor.getGlyphTextEditor().performCommand(
                                "DeleteLeft");
                    } else if (event.keyCode == 9) {
                        // Tab moves the caret right instead of inserting a tab character.
                        GlyphTextEditor.getGlyphTextEditor().performCommand(
                                "MoveRight");
                    } else if (event.keyCode == 127) {
                        GlyphTextEditor.getGlyphTextEditor().performCommand(
                                "DeleteRight");
                    } else if (event.keyCode == 13) {
                        GlyphTextEditor.getGlyphTextEditor().performCommand(
                                "Enter");
                    } else {
                        // Any other accepted key is sent as its one-character string.
                        GlyphTextEditor.getGlyphTextEditor().performCommand(
                                Character.toString(event.character));
                    }
                }

                // swallow the key event so it is not processed further
                event.type = SWT.None;
            }
        }
    };
}
