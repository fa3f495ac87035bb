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
import org.eclipse.swt.widgets.Composite;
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

    private ToolBar toolBar = null;

    private final ArrayList<Menu> menus = new ArrayList<Menu>();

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
        for (ToolItem item : toolBar.getItems()) {
            clearChoiceActionForComboBox(item);
            item.dispose();
        }
        for (Menu menu : menus) {
            menu.dispose();
        }
        menus.clear();

        if (attributes != null) {
            for (String identifier : new LinkedHashSet<String>(
                    Arrays.asList(Glyph.EditingAction.getList()))) {
                ConfigAction action = (identifier == null ? null : attributes
                        .get(identifier));
                if (action instanceof ChoiceAction) {
                    ToolBarComboBoxItems items = createComboBox(toolBar,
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
        if (toolBar.getItemCount() == 0) {
            new ToolItem(toolBar, SWT.PUSH).setText("No glyph selected");
            toolBar.getItem(0).setEnabled(false);
        }

        toolBar.pack();
        Rectangle sizeRect = getShell().computeTrim(0, 0,
                toolBar.getSize().x, toolBar.getSize().y);
        getShell().setSize(sizeRect.width, sizeRect.height);
    }

    // -------------------------------------------------------------------
    // Protected methods
    // -------------------------------------------------------------------

    @Override
    protected Composite createToolBar() {
        toolBar = new ToolBar(getShell(), SWT.HORIZONTAL | SWT.WRAP);
        getShell().setLocation(parentShell.getLocation().x,
                parentShell.getLocation().y + 250);
        return toolBar;
    }

    // -------------------------------------------------------------------
    // Private methods
    // -------------------------------------------------------------------

    private void createToggle(final ToggleAction action) {
        ToolItem button = new ToolItem(toolBar, SWT.CHECK);
        button.setText(action.getLabel());
        button.setToolTipText(action.getLabel());
        button.setSelection(action.getState());
        button.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                action.setState(((ToolItem) event.widget).getSelection());
                getDrawingLayer().handleEditOfSelectedGlyphs(action);
            }
        });
    }
}
