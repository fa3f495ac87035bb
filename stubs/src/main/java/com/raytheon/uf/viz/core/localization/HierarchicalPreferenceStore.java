/*
 * Stand-in for CAVE's HierarchicalPreferenceStore: a plug-in's preferences
 * looked up through levels, the user's own file first, then the lower levels
 * (e.g. site, then the plug-in's shipped base settings) whose values are the
 * defaults. Only the user level is written.
 */
package com.raytheon.uf.viz.core.localization;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.eclipse.jface.preference.PreferenceStore;

/**
 * Preference store with a user level over read-only lower levels.
 */
public class HierarchicalPreferenceStore extends PreferenceStore {

    private final File userFile;

    /**
     * Constructor.
     * 
     * @param userFile
     *            Properties file of the user level; read if it exists, written
     *            by save().
     * @param lowerLevels
     *            Properties files of the lower levels, highest first; null
     *            entries are skipped.
     * @throws IOException
     *             If a level cannot be read.
     */
    public HierarchicalPreferenceStore(File userFile, URL... lowerLevels)
            throws IOException {
        super(userFile.getPath());
        this.userFile = userFile;
        for (int j = lowerLevels.length - 1; j >= 0; j--) {
            if (lowerLevels[j] == null) {
                continue;
            }
            Properties level = new Properties();
            try (InputStream in = lowerLevels[j].openStream()) {
                level.load(in);
            }
            for (String name : level.stringPropertyNames()) {
                setDefault(name, level.getProperty(name));
            }
        }
        if (userFile.exists()) {
            load();
        }
    }

    /**
     * Write the user level, creating its folder if need be.
     */
    @Override
    public void save() throws IOException {
        File parent = userFile.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        super.save();
    }
}
