/*
 * Stand-in for CAVE's VizApp: runs work on the display (UI) thread.
 */
package com.raytheon.uf.viz.core;

import org.eclipse.swt.widgets.Display;

/**
 * Access to the display thread.
 */
public class VizApp {

    /**
     * Run the given work on the display thread and wait until it is done;
     * on the display thread itself it runs at once.
     * 
     * @param runnable
     *            Work to run.
     */
    public static void runSync(Runnable runnable) {
        Display.getDefault().syncExec(runnable);
    }
}
