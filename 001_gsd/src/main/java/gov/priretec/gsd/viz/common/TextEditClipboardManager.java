/*
 * Gives glyph text editing copy and paste through the SWT system clipboard, holding plain text
 * only. The clipboard exists only between start and stop, so copy and paste must be called in that
 * window.
 */
package gov.priretec.gsd.viz.common;

import gov.priretec.gsd.tools.glyph.ClipboardManager;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;

public class TextEditClipboardManager implements ClipboardManager
{
    @Override
    public void start() {
        // The clipboard is bound to the default Display, so start should run on the UI thread.
        clipboard = new Clipboard(Display.getDefault());
    }

    @Override
    public void stop() {
        // Frees the native clipboard handle; nulling the field marks the manager as stopped until
        // start is called again.
        clipboard.dispose();
        clipboard = null;
    }

    @Override
    public void copy(String text) {
        TextTransfer textTransfer = TextTransfer.getInstance();
        clipboard.setContents(new Object[] { text },
                new TextTransfer[] { textTransfer });
    }

    @Override
    public String paste() {
        TextTransfer textTransfer = TextTransfer.getInstance();
        // Yields null when the clipboard holds no text-format data.
        return (String) clipboard.getContents(textTransfer);
    }

    private Clipboard clipboard = null;
}
