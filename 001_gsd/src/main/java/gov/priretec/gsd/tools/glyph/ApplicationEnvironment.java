/*
 * Abstract hook through which glyph code reaches its host application: data and icon paths,
 * selection colors, the timer trigger provider, the mapping between area-of-responsibility colors
 * and identifiers, font checks, whether glyphs paint to images, and logging. One instance is held
 * in a static field that the host installs with the setter; glyph code fetches it with the getter.
 */
package gov.priretec.gsd.tools.glyph;

import java.awt.Color;

abstract public class ApplicationEnvironment {

    protected static ApplicationEnvironment appEnvironment = null;

    /**
     * Returns null until setApplicationEnvironment has been called, so callers depend on the host
     * installing an instance first.
     */
    public static ApplicationEnvironment getApplicationEnvironment() {
        return appEnvironment;
    }

    public static void setApplicationEnvironment(
            ApplicationEnvironment appEnvironment) {
        ApplicationEnvironment.appEnvironment = appEnvironment;
    }

    protected ApplicationEnvironment() {
    }

    abstract public String getDataRootPath();

    abstract public String getIconsPath();

    public abstract Color getSelectedBackgroundColor();

    public abstract Color getSelectedForegroundColor();

    public abstract TimerRefreshableGlyph.TriggerProvider getTimerTriggerProvider();

    public abstract String getAreaOfResponsibilityIdentifierForColor(Color color);

    public abstract Color getAreaOfResponsibilityColorForIdentifier(String identifier);

    abstract public boolean doesFontFamilyExist(String fontFamilyName);

    abstract public boolean areGlyphsPaintedToImages();

    abstract public void logBug(String message, Exception ex);

    abstract public void logDebug(String message);

    abstract public void logProblem(String message);

    abstract public void logVerbose(String message);

    abstract public void logEvent(String message);

}
