package gov.priretec.gsd.tools.glyph;

/**
 * Editors call start when an edit begins and stop when it ends.
 */
public interface KeystrokeMonitor {

    /**
     * Start UI keystroke event hooks.
     */
    void startKeystrokeMonitoring();

    /**
     * Stop UI keystroke event hooks.
     */
    void stopKeystrokeMonitoring();

}
