package gov.priretec.gsd.viz.common;

import gov.priretec.gsd.tools.glyph.ApplicationEnvironment;
import gov.priretec.gsd.tools.glyph.TimerRefreshableGlyph;
import gov.priretec.gsd.viz.drawing.Activator;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.util.HashSet;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * The anno bundle's proxy for the application environment for its glyph editors.
 * 
 *
 */

public class AnnoEnvironment extends ApplicationEnvironment {

    /**
     * Null if the bundle root could not be resolved when the class was loaded.
     */
    private static final String DATA_ROOT_PATH;

    private static final String ICONS_PATH;

    private static final HashSet<String> FONT_NAMES;

    private TimerRefreshableGlyph.TriggerProvider provider;

    static {
        /*
         * Record the plugin's root path.
         */
        String rootPath = null;
        // Resolving the entry "." can leave a trailing "." or "/" on the path, and the loop strips
        // these. For example, "/opt/plugin/./" becomes "/opt/plugin". Because j stops at 0, the
        // first character is always kept, so "/" stays "/".
        try {
            rootPath = FileLocator.resolve(
                    Activator.getDefault().getBundle().getEntry("."))
                    .getPath();
            int j = rootPath.length() - 1;
            while (j > 0
                    && (rootPath.charAt(j) == '.' || rootPath.charAt(j) == '/')) {
                j--;
            }
            if (j < rootPath.length() - 1) {
                rootPath = rootPath.substring(0, j + 1);
            }
        } catch (Exception e) {
            System.err.println("Plugin root path could not be found: " + e);
        }
        // Any failure above is only printed, and the class still loads with a null root path.
        DATA_ROOT_PATH = rootPath;

        /*
         * Record the plugin's icons path.
         */
        String iconsPath = null;
        try {
            iconsPath = FileLocator.resolve(
                    Activator.getDefault().getBundle().getEntry("icons"))
                    .getPath();
        } catch (Exception e) {
            System.err
                    .println("Will not be able to get button icons because couldn't resolve location: "
                            + e);
        }
        // Null if resolution failed. getIconsPath then returns null, and callers that build icon
        // file paths from it must expect this.
        ICONS_PATH = iconsPath;

        /*
         * Determine and record the available font family names.
         */
        HashSet<String> namesSet = new HashSet<String>();
        // Font families are captured once, at class load, so fonts installed later are not seen by
        // doesFontFamilyExist. Lookups are exact, case-sensitive string matches.
        String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getAvailableFontFamilyNames();
        for (String name : names) {
            namesSet.add(name);
        }

        FONT_NAMES = namesSet;
    }

    /**
     * Constructor.
     * 
     * @param triggerProvider
     *            Provides GlyphTriggers to glyphs when they need to update
     *            themselves.
     */
    public AnnoEnvironment(TimerRefreshableGlyph.TriggerProvider triggerProvider) {
        provider = triggerProvider;
    }

    @Override
    public String getDataRootPath() {
        return DATA_ROOT_PATH;
    }

    /**
     * Return the local filesystem root path of the directory containing the
     * desired icon resources.
     * 
     * @return The root path.
     */
    public String getIconsPath() {
        return ICONS_PATH;
    }

    @Override
    public java.awt.Color getSelectedBackgroundColor() {
        // Display.getCurrent is null off the SWT UI thread, so both selection color getters must
        // be called on that thread.
        org.eclipse.swt.graphics.Color swtColor = Display.getCurrent()
                .getSystemColor(SWT.COLOR_LIST_SELECTION);
        return new java.awt.Color(swtColor.getRed(), swtColor.getGreen(),
                swtColor.getBlue());
    }

    @Override
    public java.awt.Color getSelectedForegroundColor() {
        org.eclipse.swt.graphics.Color swtColor = Display.getCurrent()
                .getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
        return new java.awt.Color(swtColor.getRed(), swtColor.getGreen(),
                swtColor.getBlue());
    }

    @Override
    public TimerRefreshableGlyph.TriggerProvider getTimerTriggerProvider() {
        return provider;
    }

    public void setTimerTriggerProvider(
            TimerRefreshableGlyph.TriggerProvider provider) {
        this.provider = provider;
    }

    @Override
    public String getAreaOfResponsibilityIdentifierForColor(Color color) {
        // No area-of-responsibility mapping exists here; both lookups always return null.
        return null;
    }

    @Override
    public Color getAreaOfResponsibilityColorForIdentifier(String wfo) {
        return null;
    }
    
    @Override
    public boolean doesFontFamilyExist(String fontFamily) {
        return FONT_NAMES.contains(fontFamily);
    }

    @Override
    public boolean areGlyphsPaintedToImages() {
        // Always true for this environment.
        return true;
    }

    /**
     * Log an exception as a bug.
     * 
     * @param message
     *            A message about the bug.
     */
    @Override
    public void logBug(String message, Exception exception) {
        System.err.println("BUG: " + message);
        // The exception argument must be non-null.
        exception.printStackTrace(System.err);
    }

    /**
     * Log an informational message.
     * 
     * @param message
     *            The message to log.
     */
    @Override
    public void logDebug(String message) {
        System.err.println("DEBUG: " + message);
    }

    /**
     * Log a detected problem situation.
     * 
     * @param message
     *            The message to log.
     */
    @Override
    public void logProblem(String message) {
        System.err.println("PROBLEM: " + message);
    }

    /**
     * Log a verbose message.
     * 
     * @param message
     *            The message to log.
     */
    @Override
    public void logVerbose(String message) {
        // Verbose and event messages go to standard output, while bug, debug and problem messages
        // go to standard error.
        System.out.println("VERBOSE: " + message);
    }
    
    
    /**
     * Log an event.
     * 
     * @param message
     *            The message to log.
     */
    @Override
    public void logEvent(String message) {
        System.out.println("EVENT: " + message);
    }
}
