/*
 * Stand-in for Eclipse's context service: keeps the active command contexts
 * and the context tree declared in plugin.xml (a context is in force when it
 * or one of its descendants is active).
 */
package org.eclipse.ui.internal.contexts;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

/**
 * Active command contexts.
 */
public class ContextService implements IContextService {

    private final Map<String, String> parents = new HashMap<String, String>();

    private final CopyOnWriteArrayList<IContextActivation> activations = new CopyOnWriteArrayList<IContextActivation>();

    /**
     * Declare a context.
     * 
     * @param contextId
     *            Id of the context.
     * @param parentId
     *            Id of its parent, or null.
     */
    public synchronized void defineContext(String contextId, String parentId) {
        parents.put(contextId, parentId);
    }

    public IContextActivation activateContext(String contextId) {
        IContextActivation activation = () -> contextId;
        activations.add(activation);
        return activation;
    }

    public void deactivateContext(IContextActivation activation) {
        activations.remove(activation);
    }

    /**
     * @param contextId
     *            Id of a context.
     * @return Whether it or one of its descendants is active.
     */
    public synchronized boolean isInForce(String contextId) {
        for (IContextActivation activation : activations) {
            for (String id = activation.getContextId(); id != null; id = parents
                    .get(id)) {
                if (id.equals(contextId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param contextId
     *            Id of a context.
     * @return Number of its ancestors.
     */
    public synchronized int getDepth(String contextId) {
        int depth = 0;
        for (String id = parents.get(contextId); id != null; id = parents
                .get(id)) {
            depth++;
        }
        return depth;
    }
}
