/*
 * Builds a modeless drawing dialog with one SWT toolbar. Its fixed main section holds the
 * file-menu toggle, undo/redo, zoom reset, the palette and shadow toggles, the glyph edit modes,
 * the size/thickness/color drop-downs and a glyph-type chooser, and a swappable subtoolbar follows
 * it. Picking a glyph type calls showSubtoolbar, which disposes the previous subtoolbar's items
 * and menus, appends a new set of radio buttons and drop-downs, and reactivates the edit mode last
 * chosen for that type. Each radio button's identifier maps through actionsForModes to a
 * GlyphAction, whose input handler and visual cues go to the AnnoDrawingLayer when that button is
 * selected. Glyph properties live in the layer's shared attributes map, which the drop-downs and
 * toggles read and flip, and the constructor sizes the window by showing every subtoolbar in turn
 * with its widest drop-down texts.
 */
package gov.priretec.gsd.viz.drawing;

import com.raytheon.uf.viz.core.exception.VizException;

import gov.priretec.gsd.tools.glyph.Annotation;
import gov.priretec.gsd.tools.glyph.ArrowFreehandPath;
import gov.priretec.gsd.tools.glyph.ArrowLine;
import gov.priretec.gsd.tools.glyph.ChoiceAction;
import gov.priretec.gsd.tools.glyph.Circle;
import gov.priretec.gsd.tools.glyph.ColdFront;
import gov.priretec.gsd.tools.glyph.ConfigAction;
import gov.priretec.gsd.tools.glyph.Contour;
import gov.priretec.gsd.tools.glyph.DryLine;
import gov.priretec.gsd.tools.glyph.FreehandPath;
import gov.priretec.gsd.tools.glyph.Glyph;
import gov.priretec.gsd.tools.glyph.Line;
import gov.priretec.gsd.tools.glyph.NodePath;
import gov.priretec.gsd.tools.glyph.OccludedFront;
import gov.priretec.gsd.tools.glyph.Rect;
import gov.priretec.gsd.tools.glyph.RidgeLine;
import gov.priretec.gsd.tools.glyph.ScallopedPath;
import gov.priretec.gsd.tools.glyph.StationaryFront;
import gov.priretec.gsd.tools.glyph.ToggleAction;
import gov.priretec.gsd.tools.glyph.WarmFront;
import gov.priretec.gsd.tools.glyph.WindBarb;
import gov.priretec.gsd.viz.common.ImagedChoiceAction;
import gov.priretec.gsd.viz.drawing.action.BitmapAction;
import gov.priretec.gsd.viz.drawing.action.ContourDrawingAction;
import gov.priretec.gsd.viz.drawing.action.EditPathAction;
import gov.priretec.gsd.viz.drawing.action.EditPolygonAction;
import gov.priretec.gsd.viz.drawing.action.FreehandPathDrawingAction;
import gov.priretec.gsd.viz.drawing.action.GlyphAction;
import gov.priretec.gsd.viz.drawing.action.GlyphMoveOrCopyAction;
import gov.priretec.gsd.viz.drawing.action.GlyphMultipleSelectAction;
import gov.priretec.gsd.viz.drawing.action.GlyphRemoveAction;
import gov.priretec.gsd.viz.drawing.action.LineDrawingAction;
import gov.priretec.gsd.viz.drawing.action.NodePathDrawingAction;
import gov.priretec.gsd.viz.drawing.action.ShapeDrawingAction;
import gov.priretec.gsd.viz.drawing.action.TextDrawingAction;
import gov.priretec.gsd.viz.drawing.action.WeatherSymbolAction;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Toolbar for dialog for drawing on the display. When active, vertices and
 * finished glyphs can be clicked, dragged and on-screen edit variables
 * manipulated. A drop-down menu further allows the user to modify various
 * properties of the glyph.
 */

public class AnnoMainToolBar extends AnnoToolBar {
	/**
	 * Maximum characters shown for a font-name drop-down. Both setDropDownText and the
	 * constructor's sizing loop cut to this length, so the width reserved during sizing matches
	 * the text later displayed.
	 */
	private static final int MAX_COMBO_BOX_TEXT_LENGTH = 15;

	private static final String NEW_DRAWING_COMMAND = "New Drawing";

	private static final String OPEN_DRAWING_COMMAND = "Open Drawing";

	private static final String OPEN_BACKGROUND_IMAGE_COMMAND = "Open Background Image";

	private static final String SAVE_DRAWING_COMMAND = "Save Drawing";

	private static final String SAVE_POLY_AS_XML_COMMAND = "Save Polygons as XML";
	
	private static final String SAVE_POLY_AS_CAP_COMMAND = "Save Polygons as CAP";

	private static final String SAVE_AS_KMZ_COMMAND = "Save as KMZ";

	private static final String TAKE_SCREEN_SHOT_COMMAND = "Take Screen Shot";

	private static final String CREATE_LOOPING_GIF_COMMAND = "Create Animation";

	private static final String SEND_TO_WEB_COMMAND = "Send to Web";

	/**
	 * Command identifiers double as button tool tips. commandListener reads a clicked button's
	 * tool tip and compares it with these strings, so changing a value changes both the hover text
	 * and the dispatch key.
	 */
	private static final String UNDO_COMMAND = "Undo";

	private static final String REDO_COMMAND = "Redo";

	private static final String RESET_ZOOM_COMMAND = "Go to Default Zoom";

	private static final String CENTER_DRAWING_CURSOR_COMMAND = "Center Drawing Cursor";

	/* edit action modes */

	private static final String SELECTED_GLYPHS_PROPERTIES_PALETTE = "Properties Palette";

	/**
	 * Tool tip of the file-menu toggle; toggleListener matches a click on it against this string
	 * and pops up the file menu.
	 */
	private static final String CAT_FILE_MENU = "File Menu";

	/**
	 * Edit-mode identifiers serve as tool tip, widget data and map key at once, so each must be
	 * distinct across the main section and all subtoolbars. Two modes sharing one string would
	 * share one actionsForModes entry.
	 */
	private static final String MULTIPLE_SELECT_MODE = "Select Multiple Glyphs";

	private static final String MOVE_MODE = "Move";

	private static final String COPY_MODE = "Copy";

	private static final String EDIT_PATH_MODE = "Edit Freehand Path/Polygon";

	private static final String EDIT_POLYGON_MODE = "Edit Straight Line/Polygon";

	private static final String REMOVE_MODE = "Remove";

	/* line object modes */

	private static final String CREATE_STRAIGHT_LINE_MODE = "Draw Straight Line";

	private static final String CREATE_STRAIGHT_ARROW_MODE = "Draw Straight Arrow";

	private static final String CREATE_FREEHAND_PATH_MODE = "Draw Freehand Path";

	private static final String CREATE_FREEHAND_ARROW_MODE = "Draw Freehand Arrow";

	private static final String CREATE_SCALLOPED_PATH_MODE = "Draw Scalloped Path";

	private static final String CREATE_RIDGE_LINE_MODE = "Draw Ridge Line";

	private static final String CREATE_NODE_PATH_MODE = "Draw Straight-Edged Path";

	/* weather front modes */

	private static final String CREATE_GROUND_COLD_FRONT_MODE = "Draw Ground Cold Front";

	private static final String CREATE_ALOFT_COLD_FRONT_MODE = "Draw Aloft Cold Front";

	private static final String CREATE_GROUND_WARM_FRONT_MODE = "Draw Ground Warm Front";

	private static final String CREATE_ALOFT_WARM_FRONT_MODE = "Draw Aloft Warm Front";

	private static final String CREATE_GROUND_STATIONARY_FRONT_MODE = "Draw Ground Stationary Front";

	private static final String CREATE_ALOFT_STATIONARY_FRONT_MODE = "Draw Aloft Stationary Front";

	private static final String CREATE_OCCLUDED_FRONT_MODE = "Draw Occluded Front";

	private static final String CREATE_DRY_LINE_MODE = "Draw Dry Line";

	/* shape modes */

	private static final String CREATE_NODE_POLYGON_MODE = "Draw Node Polygon";

	private static final String CREATE_FREEHAND_POLYGON_MODE = "Draw Freehand Polygon";

	private static final String CREATE_CIRCLE_MODE = "Draw Circle";

	private static final String CREATE_RECTANGLE_MODE = "Draw Rectangle";

	private static final String CREATE_CLOUD_MODE = "Draw Cloud";

	/* weather contour modes */

	private static final String CREATE_CONTOUR_PATH_MODE = "Draw Contour Path";

	private static final String CREATE_CONTOUR_POLYGON_MODE = "Draw Contour Polygon";

	/* weather symbol modes */

	private static final String CREATE_LIGHT_INTERMITTENT_SNOW_MODE = "Draw Light Intermittent Snow Symbol";

	private static final String CREATE_LIGHT_CONTINUOUS_SNOW_MODE = "Draw Light Continuous Snow Symbol";

	private static final String CREATE_ICE_PELLETS_MODE = "Draw Ice Pellets Symbol";

	private static final String CREATE_FREEZING_DRIZZLE_MODE = "Draw Freezing Drizzle Symbol";

	private static final String CREATE_RAIN_MODE = "Draw Rain Symbol";

	private static final String CREATE_THUNDERSTORM_MODE = "Draw Thunderstorm Symbol";

	private static final String CREATE_SEVERE_THUNDERSTORM_MODE = "Draw Severe Thunderstorm Symbol";

	private static final String CREATE_RAIN_SHOWERS_MODE = "Draw Rain Showers Symbol";

	private static final String CREATE_BLOWING_SNOW_MODE = "Draw Blowing Snow Symbol";

	private static final String CREATE_BLIZZARD_MODE = "Draw Blizzard Symbol";

	private static final String CREATE_TURBULENCE_MODE = "Draw Turbulence Symbol";

	private static final String CREATE_SEVERE_TURBULENCE_MODE = "Draw Severe Turbulence Symbol";

	private static final String CREATE_ICING_MODE = "Draw Icing Symbol";

	private static final String CREATE_SEVERE_ICING_MODE = "Draw Severe Icing Symbol";

	private static final String CREATE_LIGHT_FOG_MODE = "Draw Light Fog Symbol";

	private static final String CREATE_FOG_MODE = "Draw Fog Symbol";

	private static final String CREATE_HAZE_MODE = "Draw Haze Symbol";

	private static final String CREATE_SMOKE_MODE = "Draw Smoke Symbol";

	private static final String CREATE_BLOWING_SAND_MODE = "Draw Blowing Sand Symbol";

	private static final String CREATE_BLOWING_DUST_MODE = "Draw Blowing Dust Symbol";

	private static final String CREATE_CLEAR_SKY_MODE = "Draw Clear Sky Symbol";

	private static final String CREATE_SCATTERED_CLOUDS_MODE = "Draw Scattered Clouds Symbol";

	private static final String CREATE_BROKEN_CLOUDS_MODE = "Draw Broken Clouds Symbol";

	private static final String CREATE_OVERCAST_MODE = "Draw Overcast Symbol";

	private static final String CREATE_RAIN_OR_DRIZZLE_MODE = "Draw Rain or Drizzle Symbol";

	private static final String CREATE_SLIGHT_TO_MODERATE_RAIN_MODE = "Draw Slight to Moderate Rain Symbol";

	private static final String CREATE_LOW_PRESSURE_MODE = "Draw Low Pressure Symbol";

	private static final String CREATE_HIGH_PRESSURE_MODE = "Draw High Pressure Symbol";

	private static final String CREATE_MARKER_MODE = "Draw Marker Symbol";

	private static final String CREATE_DUST_MODE = "Draw Dust Symbol";

	private static final String CREATE_TROPICAL_STORM_MODE = "Draw Tropical Storm Symbol";

	private static final String CREATE_HURRICANE_MODE = "Draw Hurricane Symbol";

	/* image, wind barb and text modes */

	private static final String CREATE_IMAGE_MODE = "Draw Image";

	private static final String CREATE_WIND_BARB_MODE = "Draw Wind Barb";

	private static final String CREATE_TEXT_ANNOTATION_MODE = "Draw Text Annotation";

	/* smoothing types */

	private static final String[] SMOOTHING_TYPES = FreehandPath.Smoothing.getList();

	/* subtoolbar definitions */

	private static final String SUBTOOLBAR_CHOICE = "Glyph Type";

	/**
	 * The order is significant: showSubtoolbar tests each index, index 0 (Lines) is the initial
	 * view and the chooser's default, and the constructor's sizing pass visits the entries in this
	 * order, ending on Text.
	 */
	private static final String[] SUBTOOLBAR_CHOICES = { "Lines", "Fronts",
			"Shapes", "Contours", "Precip", "Aviation", "Cloud", "Wind",
			"Images", "Text" };

	/* main toolbar */

	private ToolBar toolBar;

	/**
	 * A class that catches drop-down menu item selections. These events should
	 * modify the arrow buttons beside them.
	 * 
	 */
	private class MainDropDownListSelectionListener extends
			DropDownListSelectionListener {

		public MainDropDownListSelectionListener(ToolItem dropDown, Menu menu,
				ChoiceAction action) {
			super(dropDown, menu, action);
		}

		/**
		 * Font-name drop-downs are clipped to MAX_COMBO_BOX_TEXT_LENGTH characters, so the
		 * 20-character name "Times New Roman Bold" shows as "Times New Roman". Every other choice
		 * is shown in full. The constructor's sizing loop applies the same cut, so the measured
		 * width matches the visible text.
		 */
		@Override
		protected void setDropDownText(ChoiceAction action, String text) {
			if (action.getIdentifier().equals("fontName")
					|| action.getIdentifier().equals("labelFontName")) {
				if (text.length() > MAX_COMBO_BOX_TEXT_LENGTH) {
					dropDown.setText(text.substring(0,
							MAX_COMBO_BOX_TEXT_LENGTH));
				} else {
					dropDown.setText(text);
				}
			} else {
				dropDown.setText(text);
			}
		}

		// changes the tool tip when an option button in the combo box is
		// clicked
		@Override
		protected void dropDownValueChanged(ToolItem dropDown,
				ChoiceAction action) {
			// Delegates to the enclosing toolbar so the drop-down's tool tip follows the newly
			// chosen value, the same routine createComboBox uses to set the first tool tip.
			AnnoMainToolBar.this.setDropDownToolTipText(dropDown, action);
		}

	}

	/**
	 * Listener for the glyph-type drop-down only. After the inherited handling of the picked menu
	 * item, it rebuilds the subtoolbar. The menu item's text goes straight to showSubtoolbar, so
	 * it must equal one of the SUBTOOLBAR_CHOICES strings, which subtoolbarAction is built from.
	 */
	private class SubtoolbarSelectionListener extends
			MainDropDownListSelectionListener {

		public SubtoolbarSelectionListener(ToolItem dropDown, Menu menu,
				ChoiceAction action) {
			super(dropDown, menu, action);
		}

		@Override
		public void dropDownListItemSelected(SelectionEvent event) {
			super.dropDownListItemSelected(event);
			// The chooser itself is created with inSubtoolbar false, so it is not in
			// subtoolbarItems and survives the rebuild it triggers.
			showSubtoolbar(toolBar, ((MenuItem) event.widget).getText());
		}

	}

	/** A map that associates editing mode identifiers with their glyph actions. */
	private final HashMap<String, GlyphAction> actionsForModes = new HashMap<>();

	/** The currently visible subtoolbar. */
	private String visibleSubtoolbar = null;

	/**
	 * The subtoolbar items for the currently visible subtoolbar. These are
	 * empty if the main toolbar is visible.
	 */
	private final ArrayList<ToolItem> subtoolbarItems = new ArrayList<>();

	/** The listener for toggle buttons. */
	private Listener toggleListener = null;

	/**
	 * The listener for the edit mode choice buttons (glyph draw, move, etc.).
	 * This should be attached to glyph draw, move, etc. buttons.
	 */
	private Listener editModeChoiceListener = null;

	/** The menus that belong to subtoolbar items. */
	private final ArrayList<Menu> subtoolbarMenus = new ArrayList<>();

	/**
	 * A map that associates subtoolbar identifiers with the selected glyph
	 * editing action for that subtoolbar.
	 */
	private final HashMap<String, String> editModesForSubtoolbars = new HashMap<>();

	/* toolbar items that need to remain under direct manipulation */

	private ToolItem catButton = null;

	/**
	 * Kept so enableUndoAndRedo can change the enabled state later; createToolBar starts both
	 * buttons disabled.
	 */
	private ToolItem undoButton = null;

	private ToolItem redoButton = null;

	/**
	 * Held so toggleShadowToolbar can flip the button's selection without a click, together with
	 * the dropShadow ToggleAction.
	 */
	private ToolItem shadowToolbarToggle = null;

	/**
	 * Starts pressed in createToolBar; togglePropertiesPalette flips it without a click.
	 */
	private ToolItem propertiesPaletteToggle = null;

	/**
	 * toggleListener opens createFileMenu on each click of this button without consulting its
	 * selection state.
	 */
	private ToolItem fileMenuToggle = null;

	/** The subtoolbar action. */
	private final ChoiceAction subtoolbarAction = new ChoiceAction(
			SUBTOOLBAR_CHOICE, SUBTOOLBAR_CHOICE, SUBTOOLBAR_CHOICES,
			SUBTOOLBAR_CHOICES[0]);

	/** The glyph attributes. */
	private final HashMap<String, ConfigAction> attributes;

	/**
	 * Creates the dialog shell under parentShell and adds the smoothing attribute. It lets
	 * finishConstruction build the widgets, then measures every subtoolbar to fix the window
	 * width, and returns with the Lines subtoolbar showing.
	 */
	public AnnoMainToolBar(Shell parentShell, AnnoDrawingLayer annoDrawingLayer)
			throws VizException {
		super(annoDrawingLayer);
		// DIALOG_TRIM gives a title bar and close box; MODELESS lets the user keep working in the
		// parent window while this toolbar stays open.
		Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.MODELESS
				| SWT.LEFT_TO_RIGHT);
		shell.setText("Drawing");
		setShell(shell);
		// Closing the window only hides it. The drawing layer is unloaded, the shell is made
		// invisible, and doit=false cancels SWT's disposal, so the same shell and widgets can be
		// shown again.
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent event) {
				getDrawingLayer().unload();
				getShell().setVisible(false);
				event.doit = false;
			}
		});

		/*
		 * This must come after the shell is created, but before we start
		 * creating all of the widgets.
		 */
		attributes = annoDrawingLayer.getGlyphAttributes();
		// The Lines, Fronts, Shapes and Contours subtoolbars all call get("smoothingType"), so
		// this entry must exist before any subtoolbar is built, or createComboBox would receive
		// null. The default is SMOOTHING_TYPES[2], so the smoothing list must hold at least three
		// entries.
		attributes
				.put("smoothingType", new ImagedChoiceAction("smoothingType",
						"Smoothing", SMOOTHING_TYPES, SMOOTHING_TYPES[2], 22,
						22));

		// Everything after this call uses toolBar, which only createToolBar assigns, so the
		// widgets must exist by the time this call returns.
		this.finishConstruction();

		// size the toolbar and shell to fit the widest subtoolbar

		int longestLength = 0;
		// Each pass shows one subtoolbar, fills every text drop-down with its widest possible
		// value, packs the toolbar to read its width, and restores the texts. The largest width
		// over all ten passes becomes the window width. Each pass also records that subtoolbar's
		// first radio button in editModesForSubtoolbars as its default mode.
		for (int j = 0; j < SUBTOOLBAR_CHOICES.length; j++) {
			showSubtoolbar(toolBar, SUBTOOLBAR_CHOICES[j]);
			ToolItem[] items = toolBar.getItems();
			HashMap<ToolItem, String> valuesForDropDowns = new HashMap<ToolItem, String>();
			// A fresh GC set to the toolbar's font measures rendered pixel widths rather than
			// character counts. It is disposed after each pass because SWT graphics contexts hold
			// native resources.
			GC testGC = new GC(shell);
			testGC.setFont(toolBar.getFont());
			for (ToolItem item : items) {
				// Only text drop-downs are widened: items with an image keep their size, and the
				// glyph-type chooser is recognised by its data and skipped so its text stays
				// untouched.
				if ((item.getStyle() & SWT.DROP_DOWN) != 0
						&& item.getImage() == null
						&& !item.getData().equals(SUBTOOLBAR_CHOICE)) {
					ChoiceAction action = this.getChoiceActionForComboBox(item);
					int largestWidth = -1;
					String largestValue = null;
					// Keeps the value with the greatest pixel width, not the most characters: of
					// "WWW" and "iiiii", "WWW" can win because textExtent measures rendered width.
					// Null values are skipped, and font names are first cut to
					// MAX_COMBO_BOX_TEXT_LENGTH so the measurement matches what setDropDownText
					// would show.
					for (String value : action.getPotentialValues()) {
						if (value != null) {
							if (action.getIdentifier().equals("fontName")
									|| action.getIdentifier().equals(
											"labelFontName")) {
								if (value.length() > MAX_COMBO_BOX_TEXT_LENGTH) {
									value = value.substring(0,
											MAX_COMBO_BOX_TEXT_LENGTH);
								}
							}
							int thisLength = testGC.textExtent(value).x;
							if (thisLength > largestWidth) {
								largestWidth = thisLength;
								largestValue = value;
							}
						}
					}
					// Saves the current text before the widest value replaces it, so the loop
					// below can restore exactly what the user saw.
					valuesForDropDowns.put(item, item.getText());
					item.setText(largestValue);
				}
			}
			testGC.dispose();
			// pack(true) recomputes the layout with the temporary texts, so getSize reports this
			// subtoolbar in its widest state.
			toolBar.pack(true);
			int barWidth = toolBar.getSize().x;
			if (barWidth > longestLength) {
				longestLength = barWidth;
			}
			// Restoring matters most for the main-section drop-downs such as size and color, which
			// persist across passes. The subtoolbar items are disposed by the next showSubtoolbar
			// call anyway.
			for (ToolItem item : valuesForDropDowns.keySet()) {
				item.setText(valuesForDropDowns.get(item));
			}
		}
		int width = longestLength;
		// The height comes from the last pass's pack.
		int height = toolBar.getSize().y;
		toolBar.setSize(width, height);
		// computeTrim adds the title bar and borders to the requested client area, so the shell's
		// outer size leaves exactly width by height for the toolbar.
		Rectangle sizeRect = shell.computeTrim(0, 0, width, height);
		shell.setSize(sizeRect.width, sizeRect.height);
		// The dialog opens at the parent's left edge, 110 pixels below the parent's top.
		shell.setLocation(parentShell.getLocation().x,
				parentShell.getLocation().y + 110);
		// The sizing loop ended on the Text subtoolbar, so Lines is shown again as the starting
		// view. Its first radio button, recorded during sizing, becomes the active mode.
		showSubtoolbar(toolBar, SUBTOOLBAR_CHOICES[0]);

	}

	/**
	 * Enables or disables every item on the toolbar at the moment the queued runnable runs, which
	 * is after this method returns. Items created by a later showSubtoolbar are new widgets and
	 * start enabled regardless of an earlier call here.
	 */
	public void setItemsEnabled(final boolean state) {

		class SetItemsEnabled implements Runnable {
			private final boolean state;

			public SetItemsEnabled(boolean state) {
				this.state = state;
			}

			@Override
			public void run() {
				ToolItem[] items = toolBar.getItems();
				for (ToolItem item : items) {
					item.setEnabled(state);
				}
			}
		}
		// asyncExec hands the work to the display's UI thread, so this method can be called from
		// other threads without an SWT thread-access error.
		toolBar.getDisplay().asyncExec(new SetItemsEnabled(state));
	}

	/**
	 * Sets the two buttons independently: for example, (true, false) enables undo and greys out
	 * redo. The change is queued on the UI thread like setItemsEnabled.
	 */
	public void enableUndoAndRedo(final boolean undoEnable,
			final boolean redoEnable) {

		class EnableUndoAndRedo implements Runnable {
			private final boolean undoEnable;

			private final boolean redoEnable;

			public EnableUndoAndRedo(boolean undoEnable, boolean redoEnable) {
				this.undoEnable = undoEnable;
				this.redoEnable = redoEnable;
			}

			@Override
			public void run() {
				undoButton.setEnabled(undoEnable);
				redoButton.setEnabled(redoEnable);
			}
		}
		toolBar.getDisplay().asyncExec(
				new EnableUndoAndRedo(undoEnable, redoEnable));
	}

	/**
	 * Flips the shadow toolbar from code rather than from a click. SWT's setSelection sends no
	 * Selection event, so toggleListener does not run; this method repeats that work by flipping
	 * the dropShadow ToggleAction and telling the layer. The new visibility is the negation of the
	 * old selection: if the button was up, the shadow toolbar is shown.
	 */
	public void toggleShadowToolbar() {
		boolean show = !shadowToolbarToggle.getSelection();
		shadowToolbarToggle.setSelection(show);
		ToggleAction action = (ToggleAction) attributes.get("dropShadow");
		action.setState(!action.getState());
		getDrawingLayer().setShadowToolbarVisibility(show);
	}

	/**
	 * Same pattern as toggleShadowToolbar, for the properties palette, with no attribute to flip.
	 */
	public void togglePropertiesPalette() {
		boolean show = !propertiesPaletteToggle.getSelection();
		propertiesPaletteToggle.setSelection(show);
		getDrawingLayer().setSelectedGlyphsPropertiesPaletteVisibility(show);
	}

	/**
	 * Builds the fixed main section from left to right and then the first subtoolbar. The three
	 * shared listeners are created first because the buttons below are wired to them, and
	 * editModeChoiceListener must exist before any radio button is made.
	 */
	@Override
	protected Composite createToolBar() {

		toolBar = new ToolBar(getShell(), SWT.HORIZONTAL);

		// Command buttons are told apart by their tool tip text, which is the *_COMMAND identifier
		// each button was created with; a tip matching none of the four does nothing.
		Listener commandListener = new Listener() {

			@Override
			public void handleEvent(Event event) {
				String command = ((ToolItem) event.widget).getToolTipText();

				if (command.equals(UNDO_COMMAND)) {
					getDrawingLayer().undo();
				} else if (command.equals(REDO_COMMAND)) {
					getDrawingLayer().redo();
				} else if (command.equals(RESET_ZOOM_COMMAND)) {
					getDrawingLayer().resetZoomToDefault();
				} else if (command.equals(CENTER_DRAWING_CURSOR_COMMAND)) {
					getDrawingLayer().centerDrawingCursor();
				}
			}
		};

		// Handles every toggle button, in the main section and in subtoolbars, by matching on tool
		// tip. The palette toggle and the file menu act directly and return. The text-style and
		// drop-shadow toggles flip their ToggleAction in the shared attributes map, and a tip that
		// matches nothing leaves action null, so nothing happens.
		toggleListener = new Listener() {

			@Override
			public void handleEvent(Event event) {
				ToolItem item = (ToolItem) event.widget;
				String toggle = item.getToolTipText();

				if (toggle.equals(SELECTED_GLYPHS_PROPERTIES_PALETTE)) {
					getDrawingLayer()
							.setSelectedGlyphsPropertiesPaletteVisibility(
									item.getSelection());
					return;
				}

				ToggleAction action = null;
				// A new pop-up file menu is built on every click of this button.
				if (toggle.equals(CAT_FILE_MENU)) {
					createFileMenu();
					return;

				} else if (toggle.equals(Glyph.EditingAction.FONT_BOLD
						.getLabel())) {
					action = (ToggleAction) attributes.get("fontBold");
				} else if (toggle.equals(Glyph.EditingAction.FONT_ITALIC
						.getLabel())) {
					action = (ToggleAction) attributes.get("fontItalic");
				} else if (toggle
						.equals(Glyph.EditingAction.ORIENTED_ALONG_LATITUDE
								.getLabel())) {
					action = (ToggleAction) attributes
							.get("orientedAlongLatitude");
				} else if (toggle.equals(Glyph.EditingAction.DROP_SHADOW
						.getLabel())) {
					action = (ToggleAction) attributes.get("dropShadow");
					// Besides flipping the attribute, the drop-shadow toggle shows or hides the
					// shadow toolbar to match the button's new selection.
					getDrawingLayer().setShadowToolbarVisibility(
							item.getSelection());

				}

				// The state is flipped rather than set from item.getSelection(), so it stays in
				// step with the button only while every change of the button passes through here
				// or through toggleShadowToolbar.
				if (action != null) {
					action.setState(!action.getState());
				}
			}
		};

		/* The edit mode choice listener. */
		editModeChoiceListener = new Listener() {

			// Adjacent SWT radio tool items form one group, and clicking one fires Selection on
			// both the item being released and the item being pressed; the early return ignores
			// the release. Main edit buttons and subtoolbar buttons sit in separate groups, which
			// is why other radios are cleared by hand below.
			@Override
			public void handleEvent(Event event) {
				ToolItem thisItem = (ToolItem) event.widget;
				if (!thisItem.getSelection()) {
					return;
				}

				// deselect all other choice items and switch to this action
				String choice = (String) thisItem.getData();
				// Finds the action the button was created with, keyed by the identifier stored as
				// widget data. The layer then receives its input handler, its visual cues, and
				// whether multiple selection is allowed, which is true only for the
				// GlyphMultipleSelectAction mode.
				GlyphAction action = actionsForModes.get(choice);
				GlyphAction.GlyphInputHandler inputHandler = action
						.getInputHandler();
				getDrawingLayer().setInputHandler(inputHandler);
				getDrawingLayer().setMultipleSelectionAllowed(
						action instanceof GlyphMultipleSelectAction);
				getDrawingLayer().setGlyphVisualCues(
						action.getGlyphVisualCues());

				// see if we need to remember this as the default edit mode
				// for a subtoolbar
				for (int j = 0; j < subtoolbarItems.size(); j++) {
					// Only subtoolbar buttons are remembered, so returning to a glyph type
					// restores its drawing mode; choosing Move, Copy or another main-section mode
					// is never stored here.
					if (subtoolbarItems.get(j) == thisItem) {
						// uses visibleSubtoolbar, not the choice from
						// SUBTOOLBAR_CHOICE
						editModesForSubtoolbars.put(visibleSubtoolbar,
								(String) thisItem.getData());
						break;
					}
				}

				// deselect all other choice items
				ToolItem[] items = toolBar.getItems();
				// Clears every other radio item in both sections, so after this handler only the
				// clicked button appears pressed across the whole toolbar.
				for (ToolItem item : items) {
					if (item != thisItem && (item.getStyle() & SWT.RADIO) != 0) {
						item.setSelection(false);
					}
				}
				thisItem.setSelection(true);
			}
		};

		/** The file menu toggle. */
		fileMenuToggle = createToggleButton(toolBar, CAT_FILE_MENU,
				createImageFromFile(toolBar, "CAT.gif"), toggleListener);
		fileMenuToggle.setSelection(false);

		createSeparator(toolBar, false);

		/* Undo and redo */

		undoButton = createCommandButton(toolBar, UNDO_COMMAND,
				createImageFromFile(toolBar, "undo.gif"), commandListener,
				false);
		// Undo and redo start disabled; enableUndoAndRedo is the shown way to turn them on later.
		undoButton.setEnabled(false);
		redoButton = createCommandButton(toolBar, REDO_COMMAND,
				createImageFromFile(toolBar, "redo.gif"), commandListener,
				false);
		redoButton.setEnabled(false);

		/* Zoom */

		createSeparator(toolBar, false);
		createCommandButton(toolBar, RESET_ZOOM_COMMAND,
				createImageFromFile(toolBar, "resetZoom.gif"),
				commandListener, false);

		/* Toggle properties palette and shadow toolbar */

		propertiesPaletteToggle = createToggleButton(toolBar,
				SELECTED_GLYPHS_PROPERTIES_PALETTE,
				createImageFromFile(toolBar, "propPalette.gif"), toggleListener);
		propertiesPaletteToggle.setSelection(true);

		// The shadow toggle's tool tip is the dropShadow action's label, the same string
		// toggleListener compares with Glyph.EditingAction.DROP_SHADOW's label, so the two must
		// agree for clicks to reach the drop-shadow branch.
		ToggleAction action = (ToggleAction) attributes.get("dropShadow");
		shadowToolbarToggle = createToggleButton(toolBar, action.getLabel(),
				createImageFromFile(toolBar, "shadow.gif"), toggleListener);

		/* Glyph editing actions. */

		createSeparator(toolBar, false);
		// These six main-section modes get their GlyphAction objects once. Because inSubtoolbar is
		// false, they survive every subtoolbar switch and their actionsForModes entries are never
		// replaced.
		createEditModeChoiceButton(toolBar, MULTIPLE_SELECT_MODE,
				createImageFromFile(toolBar, "select.gif"),
				new GlyphMultipleSelectAction(getDrawingLayer()),
				editModeChoiceListener, false);
		createEditModeChoiceButton(toolBar, MOVE_MODE,
				createImageFromFile(toolBar, "moveGlyph.gif"),
				new GlyphMoveOrCopyAction(getDrawingLayer(), false),
				editModeChoiceListener, false);
		createEditModeChoiceButton(toolBar, COPY_MODE,
				createImageFromFile(toolBar, "copyGlyph.gif"),
				new GlyphMoveOrCopyAction(getDrawingLayer(), true),
				editModeChoiceListener, false);
		createEditModeChoiceButton(toolBar, REMOVE_MODE,
				createImageFromFile(toolBar, "eraseGlyph.gif"),
				new GlyphRemoveAction(getDrawingLayer()),
				editModeChoiceListener, false);
		createEditModeChoiceButton(toolBar, EDIT_PATH_MODE,
				createImageFromFile(toolBar, "changePath.gif"),
				new EditPathAction(getDrawingLayer()), editModeChoiceListener,
				false);
		createEditModeChoiceButton(toolBar, EDIT_POLYGON_MODE,
				createImageFromFile(toolBar, "changePolygon.gif"),
				new EditPolygonAction(getDrawingLayer()),
				editModeChoiceListener, false);

		/*
		 * Toolbar items that modify common properties of an object. These are
		 * always visible.
		 */
		createSeparator(toolBar, false);
		// Size, thickness and color are shared by all glyph types and use the default
		// MainDropDownListSelectionListener through the three-argument createComboBox.
		createComboBox(toolBar, (ChoiceAction) attributes.get("size"), false);
		createComboBox(toolBar, (ChoiceAction) attributes.get("lineThickness"),
				false);
		createComboBox(toolBar, (ChoiceAction) attributes.get("color"), false);

		/*
		 * These items govern different subtoolbars. Changing them toggles the
		 * visibility of whole different groups of buttons and combo boxes.
		 */
		createSeparator(toolBar, false);
		// The glyph-type chooser is the last main-section item; it uses
		// SubtoolbarSelectionListener, so choosing an entry rebuilds everything that follows.
		createComboBox(toolBar, subtoolbarAction,
				SubtoolbarSelectionListener.class, false);
		// Builds the Lines subtoolbar immediately, so the toolbar is packed with a complete item
		// set and has an active edit mode.
		this.showSubtoolbar(toolBar, SUBTOOLBAR_CHOICES[0]);
		// Appended after the first subtoolbar's items but kept out of subtoolbarItems, so this
		// separator survives rebuilds and later subtoolbars are appended after it.
		createSeparator(toolBar, false);

		toolBar.pack();
		return toolBar;
	}

	/**
	 * Shows a particular subtoolbar. This completely replaces all buttons,
	 * combo boxes and toggle buttons.
	 * 
	 * @param toolBar
	 *            The toolbar.
	 * @param choice
	 *            The subtoolbar.
	 */
	private void showSubtoolbar(ToolBar toolBar, String choice) {
		// dispose of previous subtoolbar items
		for (int j = 0; j < subtoolbarItems.size(); j++) {
			// Every tracked item is passed to clearChoiceActionForComboBox before it is disposed:
			// radio buttons and separators as well as drop-downs.
			ToolItem item = subtoolbarItems.get(j);
			clearChoiceActionForComboBox(item);
			item.dispose();
		}
		subtoolbarItems.clear();
		// Drop-down menus are separate widgets from their arrow items, so they are tracked in
		// their own list and disposed here alongside the items.
		for (int j = 0; j < subtoolbarMenus.size(); j++) {
			subtoolbarMenus.get(j).dispose();
		}
		subtoolbarMenus.clear();
		// Deselects all remaining radio buttons, including the main edit modes, because the mode
		// chosen for the new subtoolbar is activated at the end.
		ToolItem[] items = toolBar.getItems();
		for (ToolItem item : items) {
			if ((item.getStyle() & SWT.RADIO) != 0) {
				item.setSelection(false);
			}
		}

		// set visible elements
		visibleSubtoolbar = choice;
		// Each branch appends its radio buttons first and then its separators, drop-downs and
		// toggles, an order the default-mode search at the end relies on. The choice must equal
		// one of SUBTOOLBAR_CHOICES, since an unmatched string builds no radio button for that
		// search to find.
		if (choice.equals(SUBTOOLBAR_CHOICES[0])) {
			// Line objects
			createEditModeChoiceButton(toolBar, CREATE_STRAIGHT_LINE_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_STRAIGHT_LINE_MODE, "line.gif"),
					new LineDrawingAction(getDrawingLayer(), Line.class),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_STRAIGHT_ARROW_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_STRAIGHT_ARROW_MODE, "arrowLine.gif"),
					new LineDrawingAction(getDrawingLayer(), ArrowLine.class),
					editModeChoiceListener, true);
			createEditModeChoiceButton(
					toolBar,
					CREATE_FREEHAND_PATH_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_FREEHAND_PATH_MODE, "path.gif"),
					new FreehandPathDrawingAction(getDrawingLayer(),
							FreehandPath.class, false), editModeChoiceListener,
					true);
			createEditModeChoiceButton(
					toolBar,
					CREATE_FREEHAND_ARROW_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_FREEHAND_ARROW_MODE, "arrowPath.gif"),
					new FreehandPathDrawingAction(getDrawingLayer(),
							ArrowFreehandPath.class, false),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_SCALLOPED_PATH_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_SCALLOPED_PATH_MODE, "scallopedPath.gif"),
					new FreehandPathDrawingAction(getDrawingLayer(),
							ScallopedPath.class, false),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_RIDGE_LINE_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_RIDGE_LINE_MODE, "ridgeLine.gif"),
					new FreehandPathDrawingAction(getDrawingLayer(),
							RidgeLine.class, false), editModeChoiceListener,
					true);
			createEditModeChoiceButton(toolBar, CREATE_NODE_PATH_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_NODE_PATH_MODE, "nodePath.gif"),
					new NodePathDrawingAction(getDrawingLayer(),
							NodePath.class), editModeChoiceListener, true);
			// lineStyle, smoothingType and decorationsSide are read from the shared attributes
			// map, so a value changed here is seen on every subtoolbar that shows the same
			// attribute.
			createSeparator(toolBar, true);
			createComboBox(toolBar, (ChoiceAction) attributes.get("lineStyle"),
					true);
			createComboBox(toolBar,
					(ChoiceAction) attributes.get("smoothingType"), true);
			createComboBox(toolBar,
					(ChoiceAction) attributes.get("decorationsSide"), true);
		} else if (choice.equals(SUBTOOLBAR_CHOICES[1])) {
			// Front objects
			createEditModeChoiceButton(toolBar, CREATE_GROUND_COLD_FRONT_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_GROUND_COLD_FRONT_MODE, "groundColdFront.gif"),
					new FreehandPathDrawingAction(getDrawingLayer(),
							ColdFront.class, false), editModeChoiceListener,
					true);
			// Ground and aloft variants of each front share a glyph class and differ only in the
			// boolean given to FreehandPathDrawingAction: false for ground, true for aloft.
			createEditModeChoiceButton(toolBar, CREATE_ALOFT_COLD_FRONT_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_ALOFT_COLD_FRONT_MODE, "coldFront.gif"),
					new FreehandPathDrawingAction(getDrawingLayer(),
							ColdFront.class, true), editModeChoiceListener,
					true);
			createEditModeChoiceButton(toolBar, CREATE_GROUND_WARM_FRONT_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_GROUND_WARM_FRONT_MODE, "groundWarmFront.gif"),
					new FreehandPathDrawingAction(getDrawingLayer(),
							WarmFront.class, false), editModeChoiceListener,
					true);
			createEditModeChoiceButton(toolBar, CREATE_ALOFT_WARM_FRONT_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_ALOFT_WARM_FRONT_MODE, "warmFront.gif"),
					new FreehandPathDrawingAction(getDrawingLayer(),
							WarmFront.class, true), editModeChoiceListener,
					true);
			createEditModeChoiceButton(toolBar,
					CREATE_GROUND_STATIONARY_FRONT_MODE, getImageForSubtoolbarButton(toolBar, CREATE_GROUND_STATIONARY_FRONT_MODE, "groundStationaryFront.gif"),
					new FreehandPathDrawingAction(getDrawingLayer(),
							StationaryFront.class, false),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar,
					CREATE_ALOFT_STATIONARY_FRONT_MODE, getImageForSubtoolbarButton(toolBar, CREATE_ALOFT_STATIONARY_FRONT_MODE, "stationaryFront.gif"),
					new FreehandPathDrawingAction(getDrawingLayer(),
							StationaryFront.class, true),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_OCCLUDED_FRONT_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_OCCLUDED_FRONT_MODE, "occludedFront.gif"),
					new FreehandPathDrawingAction(getDrawingLayer(),
							OccludedFront.class, false),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_DRY_LINE_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_DRY_LINE_MODE, "dryLine.gif"),
					new FreehandPathDrawingAction(getDrawingLayer(),
							DryLine.class, false), editModeChoiceListener, true);
			createSeparator(toolBar, true);
			createComboBox(toolBar,
					(ChoiceAction) attributes.get("smoothingType"), true);
			createComboBox(toolBar,
					(ChoiceAction) attributes.get("decorationsSide"), true);
			createComboBox(toolBar,
					(ChoiceAction) attributes.get("decorationsSpacing"), true);
		} else if (choice.equals(SUBTOOLBAR_CHOICES[2])) {
			// Shape objects
			createEditModeChoiceButton(toolBar, CREATE_NODE_POLYGON_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_NODE_POLYGON_MODE, "nodePolygon.gif"),
					new ShapeDrawingAction(getDrawingLayer(), NodePath.class),
					editModeChoiceListener, true);
			// Shapes reuse path glyph classes: NodePath, FreehandPath and ScallopedPath are drawn
			// through ShapeDrawingAction for the node polygon, freehand polygon and cloud modes.
			createEditModeChoiceButton(toolBar, CREATE_FREEHAND_POLYGON_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_FREEHAND_POLYGON_MODE, "freehandPolygon.gif"),
					new ShapeDrawingAction(getDrawingLayer(), FreehandPath.class),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_CIRCLE_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_CIRCLE_MODE, "circle.gif"),
					new ShapeDrawingAction(getDrawingLayer(), Circle.class),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_RECTANGLE_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_RECTANGLE_MODE, "rectangle.gif"),
					new ShapeDrawingAction(getDrawingLayer(), Rect.class),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_CLOUD_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_CLOUD_MODE, "cloud.gif"),
					new ShapeDrawingAction(getDrawingLayer(), ScallopedPath.class),
					editModeChoiceListener, true);
			createSeparator(toolBar, true);
			createComboBox(toolBar,
					(ChoiceAction) attributes.get("smoothingType"), true);
			createComboBox(toolBar, (ChoiceAction) attributes.get("borderStyle"),
					true);
			createComboBox(toolBar, (ChoiceAction) attributes.get("fillOpacity"),
					true);
			createComboBox(toolBar, (ChoiceAction) attributes.get("fillStyle"),
					true);
		} else if (choice.equals(SUBTOOLBAR_CHOICES[3])) {
			// Contour objects
			createEditModeChoiceButton(toolBar, CREATE_CONTOUR_PATH_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_CONTOUR_PATH_MODE, "contourPath.gif"),
					new ContourDrawingAction(getDrawingLayer(),
							Contour.class, false), editModeChoiceListener, true);
			// Both contour modes build Contour glyphs; path and polygon differ only by the false
			// or true flag.
			createEditModeChoiceButton(toolBar, CREATE_CONTOUR_POLYGON_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_CONTOUR_POLYGON_MODE, "contourPolygon.gif"),
					new ContourDrawingAction(getDrawingLayer(),
							Contour.class, true), editModeChoiceListener, true);
			createSeparator(toolBar, true);
			createComboBox(toolBar,
					(ChoiceAction) attributes.get("smoothingType"), true);
			// labelFontName is a font-name drop-down, so it is clipped to
			// MAX_COMBO_BOX_TEXT_LENGTH characters like fontName on the Text subtoolbar.
			createComboBox(toolBar,
					(ChoiceAction) attributes.get("labelFontName"), true);
			createComboBox(toolBar,
					(ChoiceAction) attributes.get("labelFontPointSize"), true);
			createComboBox(toolBar,
					(ChoiceAction) attributes.get("labelColor"), true);
		} else if (choice.equals(SUBTOOLBAR_CHOICES[4])) {
			// Precipitation weather objects
			createEditModeChoiceButton(toolBar,
					CREATE_LIGHT_INTERMITTENT_SNOW_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_LIGHT_INTERMITTENT_SNOW_MODE, "snow.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "lightInterSnow"),
					editModeChoiceListener, true);
			// Precipitation, aviation and cloud symbols all use WeatherSymbolAction with a string
			// name rather than a glyph class. These three subtoolbars add no drop-downs, only the
			// trailing separator created after the branch.
			createEditModeChoiceButton(toolBar,
					CREATE_LIGHT_CONTINUOUS_SNOW_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_LIGHT_CONTINUOUS_SNOW_MODE, "snow2.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "lightContSnow"),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_ICE_PELLETS_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_ICE_PELLETS_MODE, "sleet.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "sleet"), editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_FREEZING_DRIZZLE_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_FREEZING_DRIZZLE_MODE, "freezingDrizzle.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "freezingDrizzle"),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_RAIN_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_RAIN_MODE, "rain.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "rain"), editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_THUNDERSTORM_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_THUNDERSTORM_MODE, "thunderstorm.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "thunderstorm"),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar,
					CREATE_SEVERE_THUNDERSTORM_MODE, getImageForSubtoolbarButton(toolBar, CREATE_SEVERE_THUNDERSTORM_MODE, "severeStorm.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "severeThunderstorm"),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_RAIN_SHOWERS_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_RAIN_SHOWERS_MODE, "rainShowers.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "rainShowers"),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_BLOWING_SNOW_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_BLOWING_SNOW_MODE, "blowingSnow.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "blowingSnow"),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_BLIZZARD_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_BLIZZARD_MODE, "blizzard.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "blizzard"),
					editModeChoiceListener, true);
		} else if (choice.equals(SUBTOOLBAR_CHOICES[5])) {
			// Aviation weather objects
			createEditModeChoiceButton(toolBar, CREATE_TURBULENCE_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_TURBULENCE_MODE, "turbulence.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "turbulence"),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_SEVERE_TURBULENCE_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_SEVERE_TURBULENCE_MODE, "severeTurb.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "severeTurbulence"),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_ICING_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_ICING_MODE, "icing.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "icing"), editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_SEVERE_ICING_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_SEVERE_ICING_MODE, "severeIcing.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "severeIcing"),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_LIGHT_FOG_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_LIGHT_FOG_MODE, "lightFog.gif"), new WeatherSymbolAction(getDrawingLayer(), "lightFog"),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_FOG_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_FOG_MODE, "fog.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "fog"), editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_HAZE_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_HAZE_MODE, "haze.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "haze"), editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_SMOKE_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_SMOKE_MODE, "smoke.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "smoke"), editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_BLOWING_SAND_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_BLOWING_SAND_MODE, "blowingSand.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "blowingSand"),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_BLOWING_DUST_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_BLOWING_DUST_MODE, "blowingDust.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "blowingDust"),
					editModeChoiceListener, true);
		} else if (choice.equals(SUBTOOLBAR_CHOICES[6])) {
			// Cloud shape objects
			createEditModeChoiceButton(toolBar, CREATE_CLEAR_SKY_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_CLEAR_SKY_MODE, "clearSky.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "clearSky"), editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_SCATTERED_CLOUDS_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_SCATTERED_CLOUDS_MODE, "scattered.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "scattered"),
					editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_BROKEN_CLOUDS_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_BROKEN_CLOUDS_MODE, "brokenSky.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "broken"), editModeChoiceListener, true);
			createEditModeChoiceButton(toolBar, CREATE_OVERCAST_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_OVERCAST_MODE, "overcast.gif"), new WeatherSymbolAction(
							getDrawingLayer(), "overcast"), editModeChoiceListener, true);
		} else if (choice.equals(SUBTOOLBAR_CHOICES[7])) {
			// Wind barb objects
			createEditModeChoiceButton(toolBar, CREATE_WIND_BARB_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_WIND_BARB_MODE, "windBarb.gif"), new WeatherSymbolAction(
							getDrawingLayer(), WindBarb.class),
					editModeChoiceListener, true);
			createSeparator(toolBar, true);
			// Wind Barb is the one WeatherSymbolAction here built from a glyph class, and this is
			// the only subtoolbar showing the speed drop-down.
			createComboBox(toolBar, (ChoiceAction) attributes.get("speed"), true);
		} else if (choice.equals(SUBTOOLBAR_CHOICES[8])) {
			// Bitmap objects
			createEditModeChoiceButton(toolBar, CREATE_IMAGE_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_IMAGE_MODE, "mountain.gif"), new BitmapAction(
							getDrawingLayer()), editModeChoiceListener, true);
		} else if (choice.equals(SUBTOOLBAR_CHOICES[9])) {
			// Text objects
			createEditModeChoiceButton(toolBar, CREATE_TEXT_ANNOTATION_MODE,
					getImageForSubtoolbarButton(toolBar, CREATE_TEXT_ANNOTATION_MODE, "annotation.gif"), new TextDrawingAction(
							getDrawingLayer(), Annotation.class),
					editModeChoiceListener, true);
			createSeparator(toolBar, true);
			createComboBox(toolBar, (ChoiceAction) attributes.get("fontName"), true);
			createComboBox(toolBar,
					(ChoiceAction) attributes.get("fontPointSize"), true);
			createComboBox(toolBar,
					(ChoiceAction) attributes.get("horizontalAlignment"), true);
			// Bold and italic use the ToggleAction overload, so their pressed state starts from
			// the attribute's current state. They also carry the action label as tool tip, which
			// toggleListener matches.
			ToggleAction action = (ToggleAction) attributes.get("fontBold");
			createToggleButton(toolBar, action,
					getImageForSubtoolbarButton(toolBar, action.getLabel(), "bold.gif"),
					toggleListener, true);
			action = (ToggleAction) attributes.get("fontItalic");
			createToggleButton(toolBar, action,
					getImageForSubtoolbarButton(toolBar, action.getLabel(), "italic.gif"),
					toggleListener, true);
			createSeparator(toolBar, true);
			createComboBox(toolBar,
					(ChoiceAction) attributes.get("backgroundBorderStyle"),
					true);
			createComboBox(toolBar,
					(ChoiceAction) attributes.get("backgroundBorderColor"),
					true);
			createComboBox(toolBar,
					(ChoiceAction) attributes.get("backgroundFillOpacity"),
					true);
			createComboBox(toolBar,
					(ChoiceAction) attributes.get("backgroundColor"), true);
		}

		// Set the default mode for this subtoolbar.
		createSeparator(toolBar, true);
		// Chooses the mode to activate: the remembered identifier if there is one, otherwise the
		// first radio button. Because && binds tighter than ||, the test reads (nothing remembered
		// and the item is a radio) or (something remembered and the item's data equals it).
		String selectedIdentifier = editModesForSubtoolbars.get(choice);
		ToolItem selectedMode = null;
		for (int j = 0; j < subtoolbarItems.size(); j++) {
			if (selectedIdentifier == null
					&& (subtoolbarItems.get(j).getStyle() & SWT.RADIO) != 0
					|| selectedIdentifier != null
					&& subtoolbarItems.get(j).getData()
							.equals(selectedIdentifier)) {
				selectedMode = subtoolbarItems.get(j);
				break;
			}
		}
		// For the ten known choices a radio button is always found first in the list. A remembered
		// identifier always names one of this subtoolbar's radio buttons, because identifiers are
		// stored only from those buttons.
		selectedMode.setSelection(true);
		selectedIdentifier = (String) selectedMode.getData();
		// actionsForModes now holds the GlyphAction created during this rebuild, since
		// createEditModeChoiceButton replaced the entry under the same identifier.
		GlyphAction action = actionsForModes.get(selectedIdentifier);
		GlyphAction.GlyphInputHandler inputHandler = action.getInputHandler();
		getDrawingLayer().setInputHandler(inputHandler);
		getDrawingLayer().setGlyphVisualCues(action.getGlyphVisualCues());
		// The first visit fixes the default, for example Draw Straight Line for Lines, and later
		// visits reuse whatever the user picked last there.
		editModesForSubtoolbars.put(choice, selectedIdentifier);
	}

	/**
	 * Adds a separator and marks it as part of the ones helping to show the
	 * current subtoolbar.
	 * 
	 * @param toolBar
	 *            The toolbar to add the separator to.
	 * @param inSubtoolbar
	 *            Flag indicating whether the separator is part of a subtoolbar.
	 */
	private void createSeparator(ToolBar toolBar, boolean inSubtoolbar) {
		// The inherited overload creates the separator; recording it in subtoolbarItems is what
		// makes the next showSubtoolbar dispose it.
		ToolItem item = createSeparator(toolBar);
		if (inSubtoolbar) {
			subtoolbarItems.add(item);
		}
	}

	/**
	 * Creates a command button on the toolbar and marks it as part of the ones
	 * helping to show the current subtoolbar.
	 * 
	 * @param toolBar
	 *            The toolbar to add the button to.
	 * @param identifier
	 *            The tooltip text.
	 * @param image
	 *            The image for the button.
	 * @param listener
	 *            The selection listener.
	 * @param inSubtoolbar
	 *            Flag indicating whether the button is part of a subtoolbar.
	 * @return The tool item.
	 */
	private ToolItem createCommandButton(ToolBar toolBar, String identifier,
			Image image, Listener listener, boolean inSubtoolbar) {
		// Same recording rule as the separator wrapper; every command button in the main section
		// is created with false, so no subtoolbar switch disposes one.
		ToolItem button = createCommandButton(toolBar, identifier, image,
				listener);
		if (inSubtoolbar) {
			subtoolbarItems.add(button);
		}
		return button;
	}

	/**
	 * Creates a toggle button on the toolbar and marks it as part of the ones
	 * helping to show the current subtoolbar.
	 * 
	 * @param toolBar
	 *            The toolbar to add the button to.
	 * @param action
	 *            The toggle action.
	 * @param image
	 *            The image for the button.
	 * @param listener
	 *            The selection listener.
	 * @param inSubtoolbar
	 *            Flag indicating whether the button is part of a subtoolbar.
	 * @return The tool item.
	 */
	private ToolItem createToggleButton(ToolBar toolBar, ToggleAction action,
			Image image, Listener listener, boolean inSubtoolbar) {
		ToolItem button = createToggleButton(toolBar, action.getLabel(), image,
				listener);
		// The button starts pressed or not according to the ToggleAction, so switching back to
		// Text shows bold or italic as currently set.
		button.setSelection(action.getState());
		if (inSubtoolbar) {
			subtoolbarItems.add(button);
		}
		return button;
	}

	/**
	 * Creates an edit mode button and marks it as part of the ones helping to
	 * show the current subtoolbar.
	 * 
	 * @param toolBar
	 *            The toolbar to add the button to.
	 * @param identifier
	 *            The tooltip text.
	 * @param image
	 *            The image for the button.
	 * @param action
	 *            The corresponding user interaction.
	 * @param listener
	 *            The selection listener.
	 * @param inSubtoolbar
	 *            Flag indicating whether the button is part of a subtoolbar.
	 * @return The tool item.
	 */
	private ToolItem createEditModeChoiceButton(ToolBar toolBar,
			String identifier, Image image, GlyphAction action,
			Listener listener, boolean inSubtoolbar) {
		// RADIO style joins the button to SWT's grouping of adjacent radio items and gives it the
		// pressed state editModeChoiceListener reads.
		ToolItem button = new ToolItem(toolBar, SWT.RADIO);
		button.setImage(image);
		button.setToolTipText(identifier);
		// The identifier is stored as both tool tip and widget data; the listener and
		// showSubtoolbar read the data as the key into actionsForModes and
		// editModesForSubtoolbars.
		button.setData(identifier);
		// put replaces any earlier action under this identifier, so rebuilding a subtoolbar swaps
		// in a fresh action instead of adding a second entry.
		actionsForModes.put(identifier, action);
		button.addListener(SWT.Selection, listener);
		if (inSubtoolbar) {
			subtoolbarItems.add(button);
		}
		return button;
	}

	/**
	 * Shortcut for ordinary drop-downs; only the glyph-type chooser supplies its own listener
	 * class.
	 */
	private ToolItem createComboBox(ToolBar toolBar, ChoiceAction action,
			boolean inSubtoolbar) {
		return createComboBox(toolBar, action,
				MainDropDownListSelectionListener.class, inSubtoolbar);
	}

	/**
	 * Creates a combo box.
	 * 
	 * @param toolBar
	 *            The toolbar to add the combo box to.
	 * @param action
	 *            The corresponding choice action.
	 * @param listenClass
	 *            The combo box selection listener class.
	 * @param inSubtoolbar
	 *            Flag indicating whether the button is part of a subtoolbar.
	 * @return The tool item for the arrow button.
	 */
	private ToolItem createComboBox(ToolBar toolBar, ChoiceAction action,
			Class<? extends DropDownListSelectionListener> listenClass,
			boolean inSubtoolbar) {
		// The inherited method returns both the arrow tool item and its menu; both are kept
		// because showSubtoolbar disposes items and menus from separate lists.
		ToolBarComboBoxItems items = createComboBox(toolBar, action,
				listenClass);

		// Sets the first tool tip from the action; MainDropDownListSelectionListener refreshes it
		// later through dropDownValueChanged.
		this.setDropDownToolTipText(items.dropDown, action);

		if (inSubtoolbar) {
			subtoolbarItems.add(items.dropDown);
			subtoolbarMenus.add(items.menu);
		}
		return items.dropDown;
	}

	/**
	 * Create a drop-down menu for saving and opening files.
	 */
	private void createFileMenu() {
		// Builds a new pop-up menu on each call and shows it at once. The visible labels are set
		// here, not taken from the *_COMMAND constants.
		final Menu cat_menu = new Menu(getShell(), SWT.POP_UP);
		MenuItem blank = new MenuItem(cat_menu, SWT.PUSH);
		MenuItem open = new MenuItem(cat_menu, SWT.PUSH);
		MenuItem background = new MenuItem(cat_menu, SWT.PUSH);
		MenuItem save = new MenuItem(cat_menu, SWT.PUSH);
		MenuItem saveKMZ = new MenuItem(cat_menu, SWT.PUSH);
		MenuItem screenShot = new MenuItem(cat_menu, SWT.PUSH);
		MenuItem animation = new MenuItem(cat_menu, SWT.PUSH);
		MenuItem sendWeb = new MenuItem(cat_menu, SWT.PUSH);
		blank.setText("New Drawing");
		open.setText("Open File");
		background.setText("Get Background Image");
		save.setText("Save File");
		saveKMZ.setText("Save as KMZ");
		screenShot.setText("Capture Screen");
		animation.setText("Create Animated GIF");
		sendWeb.setText("Send To Web");
		cat_menu.setVisible(true);
		// Each entry forwards to one AnnoDrawingLayer operation; New Drawing calls clearAll.
		blank.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				getDrawingLayer().clearAll();
			}
		});
		open.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				getDrawingLayer().openDrawing();
			}
		});
		background.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				getDrawingLayer().openBackgroundImage();
			}
		});
		save.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				getDrawingLayer().saveDrawing();
			}
		});
		saveKMZ.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				getDrawingLayer().saveAsKMZ();
			}
		});
		screenShot.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Capture Screen maps to saveAsImage and Create Animated GIF to createLoopingGIF,
				// so the menu labels and layer method names differ.
				getDrawingLayer().saveAsImage();
			}

		});
		animation.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				getDrawingLayer().createLoopingGIF();
			}
		});
		sendWeb.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				getDrawingLayer().sendToWeb();
			}

		});

	}

}
