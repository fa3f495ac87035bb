/*
 * Stand-in for Eclipse's IContextActivation: the token of one activation of a
 * command context.
 */
package org.eclipse.ui.contexts;

/**
 * Activation of a context.
 */
public interface IContextActivation {

    /**
     * @return Id of the activated context.
     */
    String getContextId();
}
