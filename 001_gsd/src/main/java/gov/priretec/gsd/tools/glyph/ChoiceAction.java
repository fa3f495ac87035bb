package gov.priretec.gsd.tools.glyph;

/**
 * <code>ChoiceAction</code> is a config action holding one value chosen among
 * a fixed array of potential values. Null entries of that array separate
 * groups of values; the value itself is one of the potential values or null.
 */
public class ChoiceAction extends ConfigAction {

    /**
     * Potential values; null entries are separators.
     */
    protected String[] potentialValues;

    /**
     * Current value, one of the potential values, or null.
     */
    protected String value;

    /**
     * Construct a choice action.
     * 
     * @param identifier
     *            the parameter identifier.
     * @param label
     *            the parameter label.
     * @param potentialValues
     *            the values that may be chosen; null entries are separators.
     * @param initialValue
     *            the initial value; ignored (leaving the value null) if it is
     *            not one of the potential values.
     */
    public ChoiceAction(String identifier, String label,
            String[] potentialValues, String initialValue) {
        super(identifier, label);
        this.potentialValues = potentialValues;
        this.value = (isPotentialValue(initialValue) ? initialValue : null);
    }

    /**
     * @return The current value, or null if none is chosen.
     */
    public String getValue() {
        return value;
    }

    /**
     * Set the value. A null value clears the choice; a value that is not one
     * of the potential values is ignored.
     * 
     * @param value
     *            New value.
     */
    public void setValue(String value) {
        if ((value == null) || isPotentialValue(value)) {
            this.value = value;
        }
    }

    /**
     * Return the array of potential values. The returned array should not be
     * modified.
     * 
     * @return Potential values; null entries are separators.
     */
    public String[] getPotentialValues() {
        return potentialValues;
    }

    /**
     * Reduce the value to the one in common with the given action: if the
     * two values differ, no value is chosen.
     * 
     * @param action
     *            Choice action belonging to another glyph.
     */
    @Override
    public void intersectWith(ConfigAction action) {
        String other = ((ChoiceAction) action).value;
        if ((value == null) || (value.equals(other) == false)) {
            value = null;
        }
    }

    /**
     * Determine whether the given string is one of the potential values.
     * 
     * @param candidate
     *            String to be checked.
     * @return True if it is a (non-separator) potential value.
     */
    private boolean isPotentialValue(String candidate) {
        if ((candidate == null) || (potentialValues == null)) {
            return false;
        }
        for (String potential : potentialValues) {
            if (candidate.equals(potential)) {
                return true;
            }
        }
        return false;
    }
}
