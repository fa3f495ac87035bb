/*
 * Shows the properties of the selected glyphs in a separate dialog shell titled "Properties". Each
 * call to updatePaletteForAttributes disposes of the previous tool bars and drop-down menus and
 * builds new ones. Attributes are placed in the order of Glyph.EditingAction.getList(), and only
 * choices and toggles get controls. A changed value is written into its action, which is then
 * passed to the drawing layer's handleEditOfSelectedGlyphs. Closing the shell is vetoed and
 * instead toggles the main tool bar's properties button, so the same palette is reused.
 */
package gov.priretec.gsd.viz.drawing;

import com.raytheon.uf.viz.core.exception.VizException;

import gov.priretec.gsd.tools.glyph.ChoiceAction;
import gov.priretec.gsd.tools.glyph.ConfigAction;
import gov.priretec.gsd.tools.glyph.Glyph;
import gov.priretec.gsd.tools.glyph.ToggleAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Properties palette of the selected glyphs: a drop-down list for each choice
 * and a check button for each toggle that the selected glyphs have in common,
 * showing their common value; a change is applied to the selected glyphs.
 */
public class AnnoEditPalette extends AnnoToolBar {

    /**
     * Width beyond which the palette's items wrap onto further rows.
     */
    private static final int MAXIMUM_WIDTH = 480;

    /**
     * Holds one single-item tool bar per shown control. Only createToolBar assigns it, and
     * updatePaletteForAttributes dereferences it.
     */
    private Composite panel = null;

    /**
     * Drop-down menus of the combo boxes, kept so that each rebuild disposes of them along with
     * the tool bars.
     */
    private final ArrayList<Menu> menus = new ArrayList<Menu>();

    /**
     * Used only to place the palette 250 pixels below the parent's top-left corner.
     */
    private final Shell parentShell;

    private class PaletteDropDownListSelectionListener extends
            AnnoToolBar.DropDownListSelectionListener {

        public PaletteDropDownListSelectionListener(ToolItem dropDown,
                Menu menu, ChoiceAction action) {
            super(dropDown, menu, action);
        }

        @Override
        protected void setDropDownText(ChoiceAction action, String text) {
            dropDown.setText(text);
        }

        /**
         * After a new choice, the tool tip is refreshed to the chosen value before the action is
         * applied to every selected glyph.
         */
        @Override
        protected void dropDownValueChanged(ToolItem dropDown,
                ChoiceAction action) {
            setDropDownToolTipText(dropDown, action);
            getDrawingLayer().handleEditOfSelectedGlyphs(action);
        }
    }

    public AnnoEditPalette(Shell parentShell,
            final AnnoDrawingLayer annoDrawingLayer) throws VizException {

        super(annoDrawingLayer);
        this.parentShell = parentShell;

        Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM
                | SWT.LEFT_TO_RIGHT);
        shell.setText("Properties");
        setShell(shell);

        shell.addShellListener(new ShellAdapter() {

            @Override
            public void shellClosed(ShellEvent event) {

                /*
                 * Toggle the toolbar button without disposing of the palette.
                 */
                getDrawingLayer().getMainToolBar().togglePropertiesPalette();

                // Vetoing the close keeps the shell alive, so later toggles can show it again
                // without rebuilding it.
                event.doit = false;
            }
        });

        finishConstruction();

        updatePaletteForAttributes(null);
    }

    /**
     * Show the attributes of the selected glyphs.
     * 
     * @param attributes
     *            Attributes the selected glyphs have in common, or null if
     *            none is selected.
     */
    public void updatePaletteForAttributes(Map<String, ConfigAction> attributes) {
        // The cast holds because only tool bars are ever added to the panel. Combo-box bookkeeping
        // is cleared before each bar is disposed.
        for (Control bar : panel.getChildren()) {
            for (ToolItem item : ((ToolBar) bar).getItems()) {
                clearChoiceActionForComboBox(item);
            }
            bar.dispose();
        }
        for (Menu menu : menus) {
            menu.dispose();
        }
        menus.clear();

        if (attributes != null) {
            // The LinkedHashSet drops repeated identifiers but keeps the order of first
            // occurrence, so no attribute gets two controls.
            for (String identifier : new LinkedHashSet<String>(
                    Arrays.asList(Glyph.EditingAction.getList()))) {
                // Identifiers absent from the map, or mapped to command or menu actions, produce
                // no control.
                ConfigAction action = (identifier == null ? null : attributes
                        .get(identifier));
                if (action instanceof ChoiceAction) {
                    ToolBarComboBoxItems items = createComboBox(
                            new ToolBar(panel, SWT.HORIZONTAL),
                            (ChoiceAction) action,
                            PaletteDropDownListSelectionListener.class);
                    setDropDownToolTipText(items.dropDown,
                            (ChoiceAction) action);
                    menus.add(items.menu);
                } else if (action instanceof ToggleAction) {
                    createToggle((ToggleAction) action);
                }
            }
        }
        // With null attributes or no matching ones, a disabled placeholder keeps the shell from
        // shrinking to nothing.
        if (panel.getChildren().length == 0) {
            ToolItem item = new ToolItem(new ToolBar(panel, SWT.HORIZONTAL),
                    SWT.PUSH);
            item.setText("No glyph selected");
            item.setEnabled(false);
        }

        // The width is capped so the wrapping layout reports the height of its extra rows. For
        // example, a natural width of 700 is laid out at 480 on more rows, while 300 stays 300.
        panel.setSize(panel.computeSize(
                Math.min(MAXIMUM_WIDTH, panel.computeSize(SWT.DEFAULT,
                        SWT.DEFAULT).x), SWT.DEFAULT));
        panel.layout();
        // computeTrim adds the title bar and borders, so the client area fits the panel exactly.
        Rectangle sizeRect = getShell().computeTrim(0, 0,
                panel.getSize().x, panel.getSize().y);
        getShell().setSize(sizeRect.width, sizeRect.height);
    }

    // -------------------------------------------------------------------
    // Protected methods
    // -------------------------------------------------------------------

    @Override
    protected Composite createToolBar() {
        panel = new Composite(getShell(), SWT.NONE);
        RowLayout layout = new RowLayout(SWT.HORIZONTAL);
        layout.wrap = true;
        layout.spacing = 0;
        panel.setLayout(layout);
        getShell().setLocation(parentShell.getLocation().x,
                parentShell.getLocation().y + 250);
        return panel;
    }

    // -------------------------------------------------------------------
    // Private methods
    // -------------------------------------------------------------------

    private void createToggle(final ToggleAction action) {
        // Each toggle gets its own tool bar so the row layout can wrap item by item.
        ToolItem button = new ToolItem(new ToolBar(panel, SWT.HORIZONTAL),
                SWT.CHECK);
        button.setText(action.getLabel());
        button.setToolTipText(action.getLabel());
        button.setSelection(action.getState());
        button.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                // The state is stored in the shared action itself before the drawing layer applies
                // it.
                action.setState(((ToolItem) event.widget).getSelection());
                getDrawingLayer().handleEditOfSelectedGlyphs(action);
            }
        });
    }
}
