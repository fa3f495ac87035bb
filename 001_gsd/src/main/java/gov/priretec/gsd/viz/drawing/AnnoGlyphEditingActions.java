/*
 * Fills a map with a new action for each listed editing identifier. Commands and menus carry only
 * an identifier and a label, toggles start off, colors choose from a fixed table, and the other
 * choices get a list and an initial value. Labels come from Glyph.EditingAction.typeFor, so every
 * identifier used must be known to it. Each call creates fresh action objects, and a later put for
 * the same key replaces the earlier one.
 */
package gov.priretec.gsd.viz.drawing;

import gov.priretec.gsd.tools.glyph.Annotation;
import gov.priretec.gsd.tools.glyph.ChoiceAction;
import gov.priretec.gsd.tools.glyph.CommandAction;
import gov.priretec.gsd.tools.glyph.ConfigAction;
import gov.priretec.gsd.tools.glyph.EdgeAdornedPath;
import gov.priretec.gsd.tools.glyph.Fillable;
import gov.priretec.gsd.tools.glyph.Front;
import gov.priretec.gsd.tools.glyph.Glyph;
import gov.priretec.gsd.tools.glyph.Linear;
import gov.priretec.gsd.tools.glyph.MenuAction;
import gov.priretec.gsd.tools.glyph.ToggleAction;
import gov.priretec.gsd.viz.common.ColorChoiceAction;

import java.util.HashMap;

/**
 * The editing actions of the drawing layer: for every attribute and command
 * identifier of {@link Glyph.EditingAction} that the tool bars, the palette
 * and the context menu look up, a new action with its label, potential values
 * and initial value.
 */
public class AnnoGlyphEditingActions {

    /**
     * Space-separated red, green and blue values, matched by index with COLOR_LABELS. Both hold 11
     * entries, and a new color needs an entry in each.
     */
    private static final String[] COLORS = { "0 0 0", "255 255 255",
            "128 128 128", "255 0 0", "255 128 0", "255 255 0", "0 192 0",
            "0 255 255", "0 0 255", "255 0 255", "128 64 0" };

    private static final String[] COLOR_LABELS = { "Black", "White", "Gray",
            "Red", "Orange", "Yellow", "Green", "Cyan", "Blue", "Magenta",
            "Brown" };

    private static final String[] LINE_THICKNESSES = { "1", "2", "3", "4",
            "5", "6", "8", "10" };

    private static final String[] FONT_NAMES = { "SansSerif", "Serif",
            "Monospaced", "Dialog" };

    private static final String[] FONT_POINT_SIZES = { "8", "10", "12", "14",
            "18", "24", "36", "48" };

    /**
     * Filled by the static block with "0 kt" through "150 kt" in steps of 5. For example, index 5
     * yields "25 kt", the initial speed below.
     */
    private static final String[] SPEEDS = new String[31];

    private static final String[] DURATIONS = { "0", "1", "2", "3", "4", "5",
            "6", "8", "10", "12" };

    /**
     * Used as both width and height of the color swatch icons.
     */
    private static final int ICON_SIZE = 16;

    static {
        for (int j = 0; j < SPEEDS.length; j++) {
            SPEEDS[j] = (j * 5) + " kt";
        }
    }

    /**
     * Put a new action for every editing action identifier into a map.
     * 
     * @param actions
     *            Map of identifiers to actions.
     */
    public static void addGlyphEditingActions(
            HashMap<String, ConfigAction> actions) {
        for (String id : new String[] { Glyph.MOVE, Glyph.MOVE_BACKWARD,
                Glyph.MOVE_FORWARD, Glyph.MOVE_TO_BACK, Glyph.MOVE_TO_FRONT,
                Glyph.COPY, Glyph.COPY_TO_PREVIOUS_FRAME,
                Glyph.COPY_TO_NEXT_FRAME, Glyph.COPY_TO_ALL_FRAMES,
                Glyph.DELETE, Glyph.ROTATE, Glyph.RESIZE, Glyph.DELETE_NODE,
                Glyph.CHANGE_TEXT, Glyph.INSERT_LABEL, Glyph.MOVE_LABEL,
                Glyph.DELETE_LABEL }) {
            actions.put(id, new CommandAction(id, label(id)));
        }
        for (String id : new String[] { Glyph.LAYER_MENU,
                Glyph.COPY_TO_FRAME_MENU, Glyph.SHADOW_MENU, Glyph.TEXT_MENU,
                Glyph.CONTOUR_LABEL_MENU }) {
            actions.put(id, new MenuAction(id, label(id)));
        }
        for (String id : new String[] { Glyph.DROP_SHADOW, Glyph.FONT_BOLD,
                Glyph.FONT_ITALIC, Glyph.ORIENTED_ALONG_LATITUDE }) {
            // Toggles always start unchecked, whatever the selected glyph holds.
            actions.put(id, new ToggleAction(id, label(id), false));
        }
        putColor(actions, Glyph.COLOR, "255 255 255");
        putColor(actions, Glyph.LABEL_COLOR, "255 255 255");
        putColor(actions, Glyph.BACKGROUND_COLOR, "255 255 255");
        putColor(actions, Glyph.BACKGROUND_BORDER_COLOR, "0 0 0");
        putColor(actions, Glyph.SHADOW_COLOR, "128 128 128");
        putChoice(actions, Glyph.SIZE, Glyph.Size.getList(), "M");
        putChoice(actions, Glyph.LINE_THICKNESS, LINE_THICKNESSES, "2");
        // A null initial value falls back to the first entry of the list, here the first line
        // style.
        putChoice(actions, Glyph.LINE_STYLE, Linear.LineStyle.getList(), null);
        putChoice(actions, Glyph.BORDER_STYLE,
                Fillable.BorderStyle.getList(), null);
        putChoice(actions, Glyph.BACKGROUND_BORDER_STYLE,
                Fillable.BorderStyle.getList(), null);
        putChoice(actions, Glyph.FILL_OPACITY,
                Fillable.FillOpacity.getList(), null);
        putChoice(actions, Glyph.BACKGROUND_FILL_OPACITY,
                Fillable.FillOpacity.getList(), null);
        putChoice(actions, Glyph.FILL_STYLE, Fillable.FillType.getList(),
                "Solid");
        putChoice(actions, Glyph.DECORATIONS_SIDE,
                EdgeAdornedPath.DecorationsSide.getList(), null);
        putChoice(actions, Glyph.DECORATIONS_SPACING,
                Front.DecorationsSpacing.getList(), "Moderate");
        // The initial value must match the generated text exactly, including the " kt" suffix.
        putChoice(actions, Glyph.SPEED, SPEEDS, "25 kt");
        putChoice(actions, Glyph.DURATION, DURATIONS, "0");
        putChoice(actions, Glyph.FONT_NAME, FONT_NAMES, null);
        putChoice(actions, Glyph.LABEL_FONT_NAME, FONT_NAMES, null);
        putChoice(actions, Glyph.FONT_POINT_SIZE, FONT_POINT_SIZES, "12");
        putChoice(actions, Glyph.LABEL_FONT_POINT_SIZE, FONT_POINT_SIZES,
                "10");
        putChoice(actions, Glyph.HORIZONTAL_ALIGNMENT,
                Annotation.HorizontalAlignment.getList(), "Center");
        putChoice(actions, Glyph.SHADOW_SIZE, Glyph.ShadowSize.getList(), "M");
        putChoice(actions, Glyph.SHADOW_STRENGTH,
                Glyph.ShadowStrength.getList(), "Moderate");
        putChoice(actions, Glyph.SHADOW_OFFSET, Glyph.ShadowOffset.getList(),
                "Small");
        putChoice(actions, Glyph.SHADOW_DIRECTION,
                Glyph.ShadowDirection.getList(), "Lower Right");
    }

    private static String label(String id) {
        return Glyph.EditingAction.typeFor(id).getLabel();
    }

    private static void putColor(HashMap<String, ConfigAction> actions,
            String id, String value) {
        // All colors share the same table, and the initial values given above are entries of
        // COLORS.
        actions.put(id, new ColorChoiceAction(id, label(id), COLORS,
                COLOR_LABELS, value, ICON_SIZE, ICON_SIZE));
    }

    /**
     * Put a choice whose initial value is the given one, or else the first
     * potential value.
     */
    private static void putChoice(HashMap<String, ConfigAction> actions,
            String id, String[] values, String value) {
        // With a null value, an empty values array would throw ArrayIndexOutOfBoundsException
        // here.
        actions.put(id, new ChoiceAction(id, label(id), values,
                value != null ? value : values[0]));
    }
}
