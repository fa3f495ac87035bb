/*
 * Stand-in for CAVE's VizException: the checked exception of the display
 * framework.
 */
package com.raytheon.uf.viz.core.exception;

/**
 * A failure inside the display framework or a resource.
 */
public class VizException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param message
     *            Description of the failure.
     * @param cause
     *            Underlying cause.
     */
    public VizException(String message, Throwable cause) {
        super(message, cause);
    }
}
