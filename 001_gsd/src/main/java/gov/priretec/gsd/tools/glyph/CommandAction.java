package gov.priretec.gsd.tools.glyph;

/**
 * <code>CommandAction</code> is a named action carried out at once when it is
 * chosen, such as a command item of a glyph's context menu.
 */
public class CommandAction extends ConfigAction {

    /**
     * Constructs a command action with the given identifier and label.
     * 
     * @param aName
     *            the identifier of the command
     * @param aLabel
     *            human identification descriptor
     */
    public CommandAction(String aName, String aLabel) {
        super(aName, aLabel);
    }

}
