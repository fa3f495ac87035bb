package gov.priretec.gsd.viz.drawing;

import com.raytheon.uf.viz.core.localization.HierarchicalPreferenceStore;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator of the drawing plug-in: gives access to the plug-in's bundle
 * (its icons, configuration and images) and to its preferences, whose lower
 * level is the plug-in's shipped default settings (preferences.properties at
 * the bundle root) and whose user level is kept in the user location.
 */
public class Activator implements BundleActivator {

    public static final String PLUGIN_ID = "gov.priretec.gsd.viz.drawing";

    private static Activator plugin;

    private Bundle bundle;

    private HierarchicalPreferenceStore preferenceStore;

    @Override
    public void start(BundleContext context) throws Exception {
        bundle = context.getBundle();
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
    }

    /**
     * @return The shared instance.
     */
    public static Activator getDefault() {
        return plugin;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Get the preference store, reading it when first asked for. The base data
     * and image folders, which depend on where the user and the plug-in are,
     * default to the folders the preference page offers.
     * 
     * @return The preference store.
     */
    public synchronized HierarchicalPreferenceStore getPreferenceStore() {
        if (preferenceStore == null) {
            try {
                preferenceStore = new HierarchicalPreferenceStore(new File(
                        Platform.getUserLocation().getURL().getPath(),
                        PLUGIN_ID + ".prefs"),
                        bundle.getEntry("preferences.properties"));
                preferenceStore.setDefault(
                        AnnotationPreferences.BASE_DATA_DIR,
                        System.getProperty("user.home", ".") + "/fxcData");
                preferenceStore.setDefault(
                        AnnotationPreferences.BASE_IMAGE_DIR,
                        new File(FileLocator.resolve(
                                bundle.getEntry("glyphImages")).getPath())
                                .getPath());
            } catch (IOException e) {
                throw new IllegalStateException(
                        "Drawing preferences could not be read", e);
            }
        }
        return preferenceStore;
    }
}
