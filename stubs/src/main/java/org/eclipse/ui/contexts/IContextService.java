/*
 * Stand-in for Eclipse's IContextService: activates command contexts, which
 * decide which key bindings are in force.
 */
package org.eclipse.ui.contexts;

/**
 * Activation of command contexts.
 */
public interface IContextService {

    /**
     * @param contextId
     *            Id of the context.
     * @return Token to deactivate it with.
     */
    IContextActivation activateContext(String contextId);

    void deactivateContext(IContextActivation activation);
}
