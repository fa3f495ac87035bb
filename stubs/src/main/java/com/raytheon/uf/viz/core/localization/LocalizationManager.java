/*
 * Stand-in for CAVE's LocalizationManager: the site (forecast office) the
 * program is localized for, from the AWIPS environment variable
 * AW_SITE_IDENTIFIER or the system property "localization.site".
 */
package com.raytheon.uf.viz.core.localization;

/**
 * Localization settings.
 */
public class LocalizationManager {

    private static final LocalizationManager INSTANCE = new LocalizationManager();

    public static LocalizationManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return The site identifier, or "" when none is set.
     */
    public String getSite() {
        String site = System.getProperty("localization.site");
        if (site == null) {
            site = System.getenv("AW_SITE_IDENTIFIER");
        }
        return site == null ? "" : site;
    }
}
