/*
 * Stand-in for CAVE's RenderingOrderFactory: the drawing order values of
 * resources.
 */
package com.raytheon.uf.viz.core.rsc;

/**
 * Drawing order values.
 */
public class RenderingOrderFactory {

    /**
     * A drawing order; lower values are drawn first.
     */
    public static class ResourceOrder {

        /** Order not set yet: the resource's own order applies. */
        public static final ResourceOrder NOT_SET = new ResourceOrder(
                Integer.MIN_VALUE);

        /** Order of a resource that names none (drawn above maps). */
        public static final ResourceOrder UNKNOWN = new ResourceOrder(500);

        public int value;

        public ResourceOrder(int value) {
            this.value = value;
        }
    }
}
