/*
 * Shows a separate dialog window holding a horizontal toolbar of five drop-down choosers for
 * shadow attributes. Each chooser is bound to a ChoiceAction taken from the drawing layer's glyph
 * attribute map. The constructor creates the shell, then relies on the base class's
 * finishConstruction to call back into createToolBar, which builds the drop-downs through the
 * base's reflective createComboBox using the nested listener class. That listener puts a picked
 * text value on its drop-down and refreshes the tooltip. Closing the window is turned into a
 * toggle on the main toolbar instead of disposal, so the same instance can be shown again.
 */
package gov.priretec.gsd.viz.drawing;

import com.raytheon.uf.viz.core.exception.VizException;

import gov.priretec.gsd.tools.glyph.ChoiceAction;
import gov.priretec.gsd.tools.glyph.ConfigAction;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class AnnoShadowToolBar extends AnnoToolBar {

    /**
     * Assigned by createToolBar during finishConstruction and read afterwards for sizing and
     * enabling items; null before that.
     */
    private ToolBar toolBar = null;

    /**
     * Must be set before finishConstruction runs, because createToolBar reads the shadow keys from
     * it.
     */
    private final HashMap<String, ConfigAction> attributes;

    /**
     * Instantiated by the base class through reflection, once per drop-down.
     */
    private class ShadowDropDownListSelectionListener extends
            AnnoToolBar.DropDownListSelectionListener {

        public ShadowDropDownListSelectionListener(ToolItem dropDown,
                Menu menu, ChoiceAction action) {
            super(dropDown, menu, action);
        }

        @Override
        protected void setDropDownText(ChoiceAction action, String text) {
            // Only reached for text choices; the action argument is not needed because the
            // drop-down is already held by the listener.
            dropDown.setText(text);
        }

        @Override
        protected void dropDownValueChanged(ToolItem dropDown,
                ChoiceAction action) {
            // Keeps the tooltip showing the value just stored in the action.
            setDropDownToolTipText(dropDown, action);
        }
    }

    public AnnoShadowToolBar(Shell parentShell,
            final AnnoDrawingLayer annoDrawingLayer) throws VizException {

        super(annoDrawingLayer);

        // Dialog trim gives the window a title bar and a close box.
        Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM
                | SWT.LEFT_TO_RIGHT);
        shell.setText("Shadows");
        setShell(shell);

        shell.addShellListener(new ShellAdapter() {

            @Override
            public void shellClosed(ShellEvent event) {

                /*
                 * Toggle the toolbar button without disposing of the toolbar.
                 */
                getDrawingLayer().getMainToolBar().toggleShadowToolbar();

                // Vetoing the close keeps the shell and its widgets from being disposed, so the
                // window can be shown again later.
                event.doit = false;
            }
        });

        attributes = annoDrawingLayer.getGlyphAttributes();

        /*
         * This is needed because creating the UI is down in the sub-class when
         * the derived instance variables needed by the UI creation code are
         * initialized.
         */
        finishConstruction();

        /*
         * Compute the minimum size for the shell finally.
         */
        int width = toolBar.getSize().x;
        // The toolbar was packed in createToolBar, so this is already its preferred size.
        int height = toolBar.getSize().y;

        toolBar.setSize(width, height);

        // computeTrim adds the title bar and borders, so the client area exactly fits the toolbar.
        Rectangle sizeRect = shell.computeTrim(0, 0, width, height);

        shell.setSize(sizeRect.width, sizeRect.height);

        // Places the window at the parent's left edge, 175 pixels below the parent's top.
        shell.setLocation(parentShell.getLocation().x,
                parentShell.getLocation().y + 175);
    }

    /**
     * Applies to every item, separators included, and runs later on the UI thread, so it may be
     * called from any thread and returns before the items change.
     */
    public void setItemsEnabled(final boolean state) {

        class SetItemsEnabled implements Runnable {

            private final boolean state;

            public SetItemsEnabled(boolean state) {
                this.state = state;
            }

            @Override
            public void run() {
                for (ToolItem item : toolBar.getItems()) {
                    item.setEnabled(state);
                }
            }
        }
        toolBar.getDisplay().asyncExec(new SetItemsEnabled(state));
    }

    // -------------------------------------------------------------------
    // Protected methods
    // -------------------------------------------------------------------

    @Override
    protected Composite createToolBar() {

        /*
         * Create the shadows toolbar.
         */
        toolBar = new ToolBar(getShell(), SWT.HORIZONTAL);

        createSeparator(toolBar);

        // Each key must map to a ChoiceAction or the cast fails; the drop-downs appear in this
        // order between the two separators.
        createComboBox(toolBar,
                (ChoiceAction) attributes.get("shadowColor"));
        
        createComboBox(toolBar,
                (ChoiceAction) attributes.get("shadowStrength"));
        
        createComboBox(toolBar,
                (ChoiceAction) attributes.get("shadowSize"));
        
        createComboBox(toolBar,
                (ChoiceAction) attributes.get("shadowOffset"));
        
        createComboBox(toolBar,
                (ChoiceAction) attributes.get("shadowDirection"));

        createSeparator(toolBar);

        toolBar.pack();

        return toolBar;
    }

    // -------------------------------------------------------------------
    // Private methods
    // -------------------------------------------------------------------

    private ToolItem createComboBox(ToolBar toolBar, ChoiceAction action) {

        // Passing the nested listener class makes the base build listeners whose hooks update text
        // and tooltip as defined above.
        ToolBarComboBoxItems items = createComboBox(toolBar, action,
                ShadowDropDownListSelectionListener.class);

        // Gives the new drop-down a tooltip that already includes the current value.
        setDropDownToolTipText(items.dropDown, action);

        return items.dropDown;
    }
}
