/*
 * Stand-in for the OSGi framework's part in running a plug-in: the bundle of a
 * plug-in installed from a folder (or jar) holding its META-INF/MANIFEST.MF,
 * which answers getEntry for the files under it and is started by running
 * start(BundleContext) of the Bundle-Activator the manifest names.
 */
package org.eclipse.core.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * A plug-in's bundle rooted at a folder; members other than getEntry,
 * getSymbolicName, getState, getBundleContext (getBundle, getProperty) throw
 * UnsupportedOperationException.
 */
public final class FolderBundle implements InvocationHandler {

    private final URL root;

    private final String symbolicName;

    private final Bundle bundle;

    private final BundleContext context;

    private FolderBundle(URL root, Manifest manifest) {
        this.root = root;
        this.symbolicName = manifest.getMainAttributes()
                .getValue("Bundle-SymbolicName").split(";")[0].trim();
        ClassLoader loader = FolderBundle.class.getClassLoader();
        bundle = (Bundle) Proxy.newProxyInstance(loader,
                new Class<?>[] { Bundle.class }, this);
        context = (BundleContext) Proxy.newProxyInstance(loader,
                new Class<?>[] { BundleContext.class }, this);
    }

    /**
     * Install the plug-in rooted at a folder and start it.
     * 
     * @param root
     *            URL of the folder, ending in "/".
     * @param loader
     *            Loader of the plug-in's classes.
     * @return The plug-in's bundle.
     * @throws Exception
     *             If the manifest cannot be read or the activator fails.
     */
    public static Bundle start(URL root, ClassLoader loader) throws Exception {
        Manifest manifest;
        try (InputStream in = new URL(root, "META-INF/MANIFEST.MF")
                .openStream()) {
            manifest = new Manifest(in);
        }
        FolderBundle folder = new FolderBundle(root, manifest);
        String activator = manifest.getMainAttributes().getValue(
                "Bundle-Activator");
        if (activator != null) {
            ((BundleActivator) Class.forName(activator.trim(), true, loader)
                    .getDeclaredConstructor().newInstance())
                    .start(folder.context);
        }
        return folder.bundle;
    }

    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        switch (method.getName()) {
        case "getEntry":
            return getEntry((String) args[0]);
        case "getSymbolicName":
            return symbolicName;
        case "getState":
            return Bundle.ACTIVE;
        case "getBundleContext":
        case "getBundle":
            return method.getParameterCount() == 0 ? (method.getName()
                    .equals("getBundle") ? bundle : context) : null;
        case "getProperty":
            return System.getProperty((String) args[0]);
        case "equals":
            return proxy == args[0];
        case "hashCode":
            return System.identityHashCode(proxy);
        case "toString":
            return symbolicName + " [" + root + "]";
        default:
            throw new UnsupportedOperationException(method.getName());
        }
    }

    /**
     * @return URL of the file or folder at a path under the root, or null if
     *         there is none.
     */
    private URL getEntry(String path) throws IOException {
        URL url = new URL(root, path.startsWith("/") ? path.substring(1) : path);
        try (InputStream in = url.openStream()) {
            return url;
        } catch (IOException e) {
            return null;
        }
    }
}
