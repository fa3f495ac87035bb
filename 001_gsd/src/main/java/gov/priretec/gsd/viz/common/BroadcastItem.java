package gov.priretec.gsd.viz.common;

import java.io.Serializable;

/**
 * Interface for all classes whose contents will be broadcast between 
 * CAVE instances in a syncing session.
 * 
 * All objects that can be passed around must implement .equals()
 * 
 * Objects which are shared between systems need to only transmit what
 * they really need and should rely on the receiving system to 'fill in
 * the blanks' rather than transmitting a full copy of the object.
 * 
 *
 */

public interface BroadcastItem extends Serializable, Cloneable {
    
    /**
     * A standardized copy method to return a duplicate instance of the current
     * BroadcastItem
     * Implementers must implement this or will not work with sync'ing.
     * 
     * @return A copy of the item that can be put in an array
     */
    public Object clone();
    
    /**
     * Gets 'this' and returns a duplicate instance of the current object with its 
     * fields set properly (ie. deep copy).
     * 
     * Should not be called with source==null unless you know that nothing of 
     * the object cares what is the source.
     * 
     * @param source The object being cloned (optional))
     * @param changed_id the key being changed (optional, and only applicable if source != null)
     * @return A reference to an altered 'this'.
     */
    public BroadcastItem createModifiedCopy(BroadcastItem source, int changed_id);
    
    
    /**
     * Obtain a minimal-space consuming identifer, which expects that the receiver will obtain
     * the appropriate references from the receiving array duplicate.
     * 
     * As such the item returned should have all of the necessary fields and the items
     * information should in theory be able to fill in the rest.
     * 
     * A "shadow copy", as we refer to it. This copy could theoretically be unfitted to standalone status.
     * 
     * @return The copied instance that should be exactly like this. (As another object instance)
     */
    public BroadcastItem createShadowCopy();

    /**
     * Obtains a representation of the objects 'sub-items' which could be used to 
     * potentially "fill in the gaps" on the sending side.
     * 
     * This should return the subitems like
     *    Object thisChild = (Object) <this-objects-type>;
     * 
     * So that we can do:
     * instanceof comparison to gather that data.
     * 
     * @return An array to a representation of the objects children.
     */
    public Object[] breakDownIntoComponents();
 
    
}
