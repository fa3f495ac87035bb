package gov.priretec.gsd.viz.common;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * Set whose members are told apart by identity (==) rather than by equals,
 * for objects such as glyphs whose equal copies must be kept apart.
 * 
 * @param <T>
 *            Type of the members.
 */
public class IdentityHashSet<T> extends AbstractSet<T> {

    private final IdentityHashMap<T, Boolean> map = new IdentityHashMap<T, Boolean>();

    /**
     * Construct an empty set.
     */
    public IdentityHashSet() {
    }

    /**
     * Construct a set holding the members of a collection.
     * 
     * @param members
     *            Members.
     */
    public IdentityHashSet(Collection<? extends T> members) {
        addAll(members);
    }

    @Override
    public boolean add(T member) {
        return map.put(member, Boolean.TRUE) == null;
    }

    @Override
    public boolean remove(Object member) {
        return map.remove(member) != null;
    }

    @Override
    public boolean contains(Object member) {
        return map.containsKey(member);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public Iterator<T> iterator() {
        return map.keySet().iterator();
    }
}
