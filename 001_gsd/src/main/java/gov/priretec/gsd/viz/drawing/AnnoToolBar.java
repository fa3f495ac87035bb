/*
 * Base for floating annotation toolbars: it holds the shell and drawing layer, offers helpers that
 * make separators, push and check buttons, icon images and menu-backed drop-down choosers, and
 * forwards key events typed in the toolbar to the drawing layer. A subclass calls setShell and
 * then finishConstruction, which calls the subclass's createToolBar and attaches key forwarding;
 * the shell must exist first because createComboBox parents each menu on it. Each drop-down is
 * tied to a ChoiceAction. One listener instance, built by reflection from a subclass-supplied
 * class, serves both the drop-down button and every item of its popup menu. It writes the chosen
 * value into the action and lets the subclass react through two abstract hooks.
 */
package gov.priretec.gsd.viz.drawing;

import com.raytheon.uf.viz.core.exception.VizException;

import gov.priretec.gsd.tools.glyph.ApplicationEnvironment;
import gov.priretec.gsd.tools.glyph.ChoiceAction;
import gov.priretec.gsd.viz.common.ColorChoiceAction;
import gov.priretec.gsd.viz.common.ImagableChoiceAction;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public abstract class AnnoToolBar {

    /**
     * One instance serves the drop-down button and every item in its menu, so widgetSelected tells
     * them apart by widget type.
     */
    protected abstract class DropDownListSelectionListener extends
            SelectionAdapter {

        protected ToolItem dropDown;

        protected Menu menu;

        protected ChoiceAction action;

        public DropDownListSelectionListener(ToolItem dropDown, Menu menu,
                ChoiceAction action) {
            this.dropDown = dropDown;
            this.menu = menu;
            this.action = action;
        }

        @Override
        public void widgetSelected(SelectionEvent event) {

            // A click on the drop-down itself opens the menu; any other source is taken to be a
            // menu item.
            if (event.widget instanceof ToolItem) {
                // Radio check marks are re-synced with the action's current value before showing,
                // in case the value changed since the menu was last open; image menus have no
                // radio items.
                if (!(action instanceof ImagableChoiceAction)) {
                    for (MenuItem item : menu.getItems()) {
                        item.setSelection(item.getText().equals(
                                action.getValue()));
                    }
                }

                // Bounds are relative to the toolbar, so the top-left corner is converted to
                // display coordinates and the menu is placed just below the item: an item at
                // toolbar (40, 0) with height 22, on a toolbar at display (100, 300), gives a menu
                // at (140, 322).
                Rectangle rect = dropDown.getBounds();
                Point point = dropDown.getParent().toDisplay(
                        new Point(rect.x, rect.y));
                menu.setLocation(point.x, point.y + rect.height);
                menu.setVisible(true);
            } else {
                dropDownListItemSelected(event);
            }
        }

        /**
         * Stores the picked value in the action, then calls dropDownValueChanged so the subclass
         * can react.
         */
        public void dropDownListItemSelected(SelectionEvent event) {

            MenuItem item = ((MenuItem) event.widget);

            if (action instanceof ImagableChoiceAction) {
                dropDown.setImage(item.getImage());
                // The value is recovered from the image, since image menu items carry no text.
                action.setValue(((ImagableChoiceAction) action)
                        .getValueForImage(item.getImage()));
            } else {
                // Picking a radio item also fires a selection event for the item being unchecked;
                // ignoring those keeps the action set only to the newly checked value.
                if (!item.getSelection()) {
                    return;
                }
                setDropDownText(action, item.getText());
                action.setValue(item.getText());
            }

            dropDownValueChanged(dropDown, action);
        }

        protected abstract void setDropDownText(ChoiceAction action, String text);

        protected abstract void dropDownValueChanged(ToolItem dropDown,
                ChoiceAction action);

    }

    protected class ToolBarComboBoxItems {

        public ToolItem dropDown;

        public Menu menu;

        public ToolBarComboBoxItems(ToolItem dropDown, Menu menu) {
            this.dropDown = dropDown;
            this.menu = menu;
        }
    }

    /**
     * Static, so all toolbars share one image per identifier; later calls with the same identifier
     * reuse it whatever file name they pass.
     */
    private static HashMap<String, Image> subtoolbarButtonImagesForModes = new HashMap<String, Image>();

    /**
     * Null until a subclass calls setShell; open, close and createComboBox all use it.
     */
    private Shell shell = null;

    private AnnoDrawingLayer annoDrawingLayer = null;

    /**
     * Filled by createComboBox to map each drop-down to its action.
     */
    private final HashMap<ToolItem, ChoiceAction> choiceActionsForComboBoxes = new HashMap<ToolItem, ChoiceAction>();

    public AnnoToolBar(AnnoDrawingLayer annoDrawingLayer) throws VizException {
        this.annoDrawingLayer = annoDrawingLayer;
    }

    public void open() {
        shell.open();
    }

    /**
     * Hides rather than disposes, so open can show the same shell again; does nothing once the
     * shell is disposed.
     */
    public void close() {
        if (!shell.isDisposed()) {
            shell.setVisible(false);
        }
    }

    /**
     * Subclasses call this from their constructor after setting the fields that createToolBar
     * needs.
     */
    protected void finishConstruction() {

        Composite toolBar = createToolBar();

        // Passes keys typed while this toolbar has focus on to the drawing layer.
        toolBar.addKeyListener(new KeyListener() {

            @Override
            public void keyPressed(KeyEvent e) {
                /*
                 * Forward the key press to the drawing layer.
                 */
                annoDrawingLayer.handleForwardedKeyPress(e);
            }

            @Override
            public void keyReleased(KeyEvent e) {
                /*
                 * Forward the key release to the drawing layer.
                 */
                annoDrawingLayer.handleForwardedKeyRelease(e);
            }
        });
    }

    // -------------------------------------------------------------------
    // Protected methods
    // -------------------------------------------------------------------

    protected abstract Composite createToolBar();

    protected Shell getShell() {
        return shell;
    }

    protected void setShell(Shell shell) {
        this.shell = shell;
    }

    protected AnnoDrawingLayer getDrawingLayer() {
        return annoDrawingLayer;
    }

    protected ChoiceAction getChoiceActionForComboBox(ToolItem comboBox) {
        return choiceActionsForComboBoxes.get(comboBox);
    }

    protected void clearChoiceActionForComboBox(ToolItem comboBox) {
        choiceActionsForComboBoxes.remove(comboBox);
    }

    protected ToolItem createSeparator(ToolBar toolBar) {
        return new ToolItem(toolBar, SWT.SEPARATOR);
    }

    /**
     * The identifier serves as both the tooltip and the item's data, so a listener can tell
     * buttons apart by the widget's data.
     */
    protected ToolItem createCommandButton(ToolBar toolBar,
            String identifier, Image image, Listener listener) {

        ToolItem button = new ToolItem(toolBar, SWT.PUSH);
        button.setImage(image);
        button.setToolTipText(identifier);
        button.setData(identifier);
        button.addListener(SWT.Selection, listener);

        return button;
    }

    /**
     * Same as createCommandButton, except the item keeps a checked state.
     */
    protected ToolItem createToggleButton(ToolBar toolBar,
            String identifier, Image image, Listener listener) {

        ToolItem button = new ToolItem(toolBar, SWT.CHECK);
        button.setImage(image);
        button.setToolTipText(identifier);
        button.setData(identifier);
        button.addListener(SWT.Selection, listener);

        return button;
    }

    /**
     * The path is the environment's icons directory, then "/", then the file name; each call loads
     * a new Image.
     */
    protected Image createImageFromFile(ToolBar toolBar, String fileName) {

        ApplicationEnvironment appEnvironment = ApplicationEnvironment
                .getApplicationEnvironment();

        return new Image(toolBar.getDisplay(),
                new StringBuilder(String.valueOf(appEnvironment.getIconsPath()))
                        .append("/").append(fileName).toString());
    }

    /**
     * Returns null if the listener cannot be built. The drop-down shows the current value as text,
     * or as an image for image choices.
     */
    protected ToolBarComboBoxItems createComboBox(ToolBar toolBar,
            ChoiceAction action,
            Class<? extends DropDownListSelectionListener> listenClass) {

        boolean imagableChoice = (action instanceof ImagableChoiceAction);

        ToolItem dropDown = new ToolItem(toolBar, SWT.DROP_DOWN);
        dropDown.setToolTipText(action.getLabel());
        dropDown.setData(action.getIdentifier());

        // The popup menu belongs to the shell, which setShell must already have supplied.
        Menu menu = new Menu(shell);

        if (imagableChoice) {
            dropDown.setImage(((ImagableChoiceAction) action)
                    .getImageForValue(action.getValue()));
        } else {
            dropDown.setText(action.getValue());
        }

        choiceActionsForComboBoxes.put(dropDown, action);

        /*
         * The listener is an inner class, so its constructor takes the
         * enclosing toolbar instance as its first argument.
         */
        Class<?>[] constructorArgTypes = new Class<?>[] {
                this.getClass(), ToolItem.class, Menu.class, ChoiceAction.class };

        Object[] constructorArgs = new Object[] { this, dropDown, menu, action };

        DropDownListSelectionListener listener = null;

        try {
            // getConstructor finds only public constructors, and the argument types above must
            // match the listener's inner-class signature exactly.
            listener = (DropDownListSelectionListener) listenClass
                    .getConstructor(constructorArgTypes).newInstance(
                            constructorArgs);
        } catch (Exception e) {
            System.err
                    .println("Drop-down list selection listener creation failed!");
            e.printStackTrace(System.err);
            return null;
        }

        dropDown.addSelectionListener(listener);

        String[] values = action.getPotentialValues();
        // A null entry becomes a separator, so values {"Red", null, "Blue"} give Red, a line, then
        // Blue; text entries are radio items so only one stays checked.
        for (int j = 0; j < values.length; j++) {

            if (values[j] == null) {

                new MenuItem(menu, SWT.SEPARATOR);

            } else {

                MenuItem menuItem = new MenuItem(menu,
                        imagableChoice ? SWT.NONE : SWT.RADIO);

                if (imagableChoice) {
                    menuItem.setImage(((ImagableChoiceAction) action)
                            .getImageForValue(values[j]));
                } else {
                    menuItem.setText(values[j]);
                }

                menuItem.addSelectionListener(listener);
            }
        }

        return new ToolBarComboBoxItems(dropDown, menu);
    }

    /**
     * Loads an image at most once per identifier and keeps it in the shared map.
     */
    protected Image getImageForSubtoolbarButton(ToolBar toolBar,
            String identifier, String fileName) {

        Image image = subtoolbarButtonImagesForModes.get(identifier);

        if (image == null) {
            image = createImageFromFile(toolBar, fileName);
            subtoolbarButtonImagesForModes.put(identifier, image);
        }

        return image;
    }

    protected void setDropDownToolTipText(ToolItem dropDown,
            ChoiceAction action) {

        // Everything from the first colon on is cut off, so repeated calls replace the value
        // rather than stack it: "Size: 3" becomes "Size" and then "Size: 5".
        String base = dropDown.getToolTipText();

        int index = base.indexOf(':');
        if (index != -1) {
            base = base.substring(0, index);
        }

        // A null action, or a null or empty value, leaves only the base label.
        if (action == null || action.getValue() == null
                || action.getValue().length() == 0) {
            dropDown.setToolTipText(base);
        } else if (action instanceof ColorChoiceAction) {
            dropDown.setToolTipText(new StringBuilder(base).append(": ")
                    .append(((ColorChoiceAction) action).getValueLabel())
                    .toString());
        } else {
            dropDown.setToolTipText(new StringBuilder(base).append(": ")
                    .append(action.getValue()).toString());
        }
    }
}
