/*
 * Stand-in for CAVE's MapStore (the tree of map bundles): this host loads no
 * map bundles, so no map name has a path, and the answer is null as CAVE's is
 * for a map it does not know.
 */
package com.raytheon.uf.viz.core.maps;

/**
 * Lookup of map bundle paths.
 */
public class MapStore {

    /**
     * @param mapName
     *            Name of a loaded map.
     * @return Path of its bundle, or null when the map is unknown.
     */
    public static String findMapPath(String mapName) {
        return null;
    }
}
