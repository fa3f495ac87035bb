package gov.priretec.gsd.tools.glyph;

/**
 * <code>MenuAction</code> is a named menu action.
 */
public class MenuAction extends ConfigAction {

    /**
     * Constructs a menu item action with the given identifier and label.
     * 
     * @param aName
     *            the identifier of the item
     * @param aLabel
     *            human identification descriptor
     */
    public MenuAction(String aName, String aLabel) {
        // Both values pass unchanged to ConfigAction; this class adds no state of its own.
        super(aName, aLabel);
    }

}
