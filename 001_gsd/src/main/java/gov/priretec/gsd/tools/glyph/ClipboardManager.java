package gov.priretec.gsd.tools.glyph;

/**
 * <code>ClipboardManager</code> gives the text editor access to the system
 * clipboard for the duration of a text edit.
 */
public interface ClipboardManager {

    /**
     * Start using the clipboard; called when a text edit begins.
     */
    public void start();

    /**
     * Stop using the clipboard; called when a text edit ends.
     */
    public void stop();

    /**
     * Copy the given text to the clipboard.
     * 
     * @param text
     *            Text to be copied.
     */
    public void copy(String text);

    /**
     * Get the text held by the clipboard.
     * 
     * @return The text on the clipboard, or null if there is none.
     */
    public String paste();
}
