/*
 * Stand-in for the Eclipse runtime's Platform (whose real class needs a running
 * OSGi framework): the user location, taken as Eclipse does from the
 * "osgi.user.area" property, else the user's home folder.
 */
package org.eclipse.core.runtime;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The running platform.
 */
public final class Platform {

    private Platform() {
    }

    /**
     * @return The user location.
     */
    public static Location getUserLocation() {
        String area = System.getProperty("osgi.user.area");
        try {
            // Unlike Eclipse, values such as @none or @user.home get no special meaning here.
            return new Location(area != null && area.contains(":") ? new URL(
                    area) : new File(area != null ? area : System
                    .getProperty("user.home")).toURI().toURL());
        } catch (MalformedURLException e) {
            throw new IllegalStateException("Bad user location " + area, e);
        }
    }

    /**
     * A location of the platform (stand-in for OSGi's datalocation.Location).
     */
    public static final class Location {

        private final URL url;

        Location(URL url) {
            this.url = url;
        }

        /**
         * @return URL of the location.
         */
        public URL getURL() {
            return url;
        }
    }
}
