package gov.priretec.gsd.tools.glyph;

/**
 * <code>ConfigAction</code> is the base of the configurable actions that
 * describe an attribute or an editing action of a glyph: an identifier (the
 * attribute key or editing action identifier) and a human-readable label.
 */
public abstract class ConfigAction implements Cloneable {

    /**
     * Identifier of the action.
     */
    private String identifier;

    /**
     * Human-readable label of the action.
     */
    private String label;

    /**
     * Constructs an action with the given identifier and label.
     * 
     * @param identifier
     *            the identifier of the action.
     * @param label
     *            human identification descriptor.
     */
    public ConfigAction(String identifier, String label) {
        this.identifier = identifier;
        this.label = label;
    }

    /**
     * @return The identifier of the action.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * @return The human-readable label of the action.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Get a (shallow) copy of the calling object.
     * 
     * @return The copy.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            ApplicationEnvironment.getApplicationEnvironment().logBug(
                    "Clone error.", e);
        }
        return null;
    }

    /**
     * Reduce the calling action to the setting it has in common with the
     * given action, as when several glyphs are selected at once. An action
     * without a setting has nothing to reduce.
     * 
     * @param action
     *            Action of the same kind belonging to another glyph.
     */
    public void intersectWith(ConfigAction action) {
    }
}
