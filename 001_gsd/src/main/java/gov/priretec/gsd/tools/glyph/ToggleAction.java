package gov.priretec.gsd.tools.glyph;

/**
 * A config action holding an on/off toggle state.
 */
public class ToggleAction extends ConfigAction  {

    /**
     * True if toggled on, false otherwise.
     */
    private boolean state;

    /**
     * Create a toggle action that is off.
     * @param identifier the parameter identifier.
     * @param label the parameter label.
     */
    public ToggleAction(final String identifier, final String label) {
        // A new toggle starts off.
        this(identifier, label, false);
    }


    /**
     * Create a toggle action with the given state.
     * @param identifier the parameter identifier.
     * @param label the parameter label.
     * @param state the toggle state value (true=on, false=off).
     */
    public ToggleAction(final String identifier, final String label, boolean state) {
        super(identifier, label);
        this.state = state;
    }


    /**
     * Copy constructor.
     * @param action the action to copy.
     */
    public ToggleAction(ToggleAction action) {
        super(action.getIdentifier(), action.getLabel());
        this.state = action.state;
    }


    /**
     * Get the current toggle state.
     * 
     * @return true if toggled on.
     */
    public boolean getState() {
        return this.state;
    }


    /**
     * Set the current toggle state.
     * 
     * @param state the new toggle state.
     */
    public void setState(boolean state) {
        this.state = state;
    }


	@Override
	public void intersectWith(ConfigAction action) {
		// The argument must be a ToggleAction, or the cast throws ClassCastException. The result
		// stays on only when both actions are on, so differing states turn it off.
		if (this.state != ((ToggleAction)action).state) {
			this.state = false;
		}
	}


}
