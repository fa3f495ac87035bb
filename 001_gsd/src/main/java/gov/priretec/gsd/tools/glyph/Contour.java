package gov.priretec.gsd.tools.glyph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.font.TextHitInfo;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

/**
 *
 * The <code>Contour</code> class extends <code>FreehandPath</code> with text labels positioned at fractions of the
 * glyph's total length.  Labels can be inserted, moved, deleted and have their text changed interactively.
 * <p>
 * In addition to parameters specific to <code>FreehandPath</code> that serves as the basis for <code>Contour</code>,
 * this glyph reads the following parameters:
 * </p>
 * <ul>
 * <li>
 * <p>
 * <code>labelFractions</code> - a <code>double</code> array indicating the fractions along the length of the
 * glyph at which to place labels.  Defaults to none.
 * </p>
 * </li>
 * <li>
 * <p>
 * <code>spaceBetweenLabels</code> - an <code>Integer</code> giving the spacing used to place labels automatically
 * when creation finishes.  Negative values are treated as zero; zero means no labels are placed.  Defaults to zero.
 * </p>
 * </li>
 * <li>
 * <p>
 * <code>text</code> - the label text.  Defaults to the label text most recently entered.
 * </p>
 * </li>
 * </ul>
 * <p>
 * Please see the parent classes for more parameter information.  The remaining <code>Contour</code> attributes are documented as follows.
 * </p>
 * <ul>
 * <li>
 * <p>
 * <code>labelColor</code> - provides access to the color of the labels of the glyph.
 * </p>
 * </li>
 * <li>
 * <p>
 * <code>labelFontName</code> - provides access to the Font family used to display the labels of the glyph.
 * </p>
 * </li>
 * <li>
 * <p>
 * <code>labelFontPointSize</code> - provides access to the Font point size used to display the labels of the glyph.
 * </p>
 * </li>
 * </ul>
 * <p>
 * Menu contributions of this glyph include the following:
 * </p>
 * <ul>
 * <li>
 * <p>
 * "Insert label" - attempts to add a new label on the glyph at the mouse press location.
 * </p>
 * </li>
 * <li>
 * <p>
 * "Move label" - prepares the glyph for moving a label on the glyph.  The point at which the glyph is clicked identifies
 * the particular label to move.
 * </p>
 * </li>
 * <li>
 * <p>
 * "Change text" - prepares the glyph for changing the text value of the labels on the glyph.  The label nearest the
 * point at which the glyph is clicked hosts the editor.
 * </p>
 * </li>
 * <li>
 * <p>
 * "Delete label" - removes the label at the mouse press location.
 * </p>
 * </li>
 * <li>
 * <p>
 * "Label Color" submenu - allows changing the Contour glyph text color.
 * </p>
 * </li>
 * <li>
 * <p>
 * "Label Font Name" submenu - allows changing the font used to draw all label text for the glyph.
 * </p>
 * </li>
 * <li>
 * <p>
 * "Label Point Size" submenu - allows changing the point size used to draw all label text for the glyph.
 * </p>
 * </li>
 * </ul>
 */
public class Contour extends FreehandPath implements TimerRefreshableGlyph, TextEditableGlyph {

    public static final String LABEL_FRACTIONS = "labelFractions";

    protected static final EnumSet<Glyph.EditingAction> ALLOWABLE_EDITS;
    /**
     * Shared by all Contour instances; it starts as an empty string.
     */
    protected static String lastLabelText;
    static {
        EnumSet<Glyph.EditingAction> extraActions = EnumSet.of(
                                                        Glyph.EditingAction.INSERT_LABEL,
                                                        Glyph.EditingAction.MOVE_LABEL,
                                                        Glyph.EditingAction.DELETE_LABEL,
                                                        Glyph.EditingAction.CHANGE_TEXT,
                                                        Glyph.EditingAction.TEXT_MENU,
                                                        Glyph.EditingAction.LABEL_COLOR,
                                                        Glyph.EditingAction.LABEL_FONT_NAME,
                                                        Glyph.EditingAction.LABEL_FONT_POINT_SIZE,
                                                        Glyph.EditingAction.CONTOUR_LABEL_MENU
                                                    );
        // copyOf gives Contour its own set, so adding the label actions leaves
        // ALLOWABLE_EDITS_OPEN unchanged.
        ALLOWABLE_EDITS = EnumSet.copyOf(ALLOWABLE_EDITS_OPEN);
        ALLOWABLE_EDITS.addAll(extraActions);
        lastLabelText = "";
    }
    protected static int getSpaceBetweenLabels(HashMap<String,Object> parameters) {
        int betweenLabels = 0;
        Object object = parameters.get("spaceBetweenLabels");
        if (object != null && object instanceof Integer) {
             betweenLabels = ((Integer)object).intValue();
             // Negative spacing is treated as zero, which means no automatic labels.
             if (betweenLabels < 0) betweenLabels = 0;
        }
        return betweenLabels;
    }
    protected static double[] getLabelFractions(HashMap<String,Object> parameters) {
        double[] fractions = null;
        Object object = parameters.get(LABEL_FRACTIONS);
        if (object != null && object instanceof double[]) fractions = (double[])object;
        return fractions;
    }
    protected static String getText(HashMap<String,Object> parameters) {
        String value = "";
        Object object = parameters.get("text");
        if (object != null && object instanceof String) {
            value = (String)object;
        } else {
            // return the last used label text if no text parameter specified
            value = lastLabelText;
        }
        return value;
    }
    protected static int getFontPointSize(String key, HashMap<String,ConfigAction> attributes) {
        ChoiceAction choice = getChoiceAction(key, attributes);
        if (choice == null) {
            return 10;
        } else {
            // These bounds and the fallback are the same ones used for the point-size menu in
            // startEdit, so both paths read the size the same way.
            return convertStringToInteger(choice.getValue(), 4, Integer.MAX_VALUE, 10);
        }
    }

    protected String value;
    protected Color labelColor;
    protected Font  labelFont;
    protected int   betweenLabels;
    protected short labelDGMFont;
    protected transient TimerRefreshableGlyph.TriggerProvider triggerProvider = null;
    protected transient TextEditableGlyph.TextEdit edit = null;
    protected transient GlyphTextEditor textEditor = null;
    protected LabelAdornment movingLabel;
    protected Dimension moveLabelOffset;
    protected LabelAdornment editingLabel;

    /** Initialize contour with parameter set and attribute specification.  */
    public Contour(HashMap<String,Object> parameters, HashMap<String,ConfigAction> attributes) {

        super(parameters, attributes);

        betweenLabels = getSpaceBetweenLabels(parameters);
        // no fill
        fillColor = null;
        labelColor = getColor("labelColor", attributes, Color.white);
        String family = getFontFamily("labelFontName", attributes);
        labelFont = new Font( family, Font.PLAIN, getFontPointSize("labelFontPointSize", attributes));
        double[] labelFractions = getLabelFractions(parameters);
        value = getText(parameters);
        if (labelFractions != null) {
            for (int i = 0; i < labelFractions.length; i++) {
                // Every label starts with the same fraction source, color, font and text.
                // labelDGMFont is still zero here, since nothing in the constructor sets it.
                addAdornment(new LabelAdornment(this, labelFractions[i], labelColor, labelFont, value, labelDGMFont));
            }
        }
    }

    /**
     * Creates a copy of this object.  The transient editing helpers are not shared with the copy.
     *
     * @return Object copy of this object.
     */
    public Object clone() {
        Contour glyph = null;
        try {
            glyph = (Contour)super.clone();
            // avoid cloning these unessential fields...
            glyph.triggerProvider = null;
            glyph.edit = null;
            glyph.textEditor = null;
        } catch (Exception e) {
            ApplicationEnvironment.getApplicationEnvironment().logBug("Clone error.", e);
        }
        return glyph;
    }

    /** Configure (create, edit, respond) to simple mouse click which could be response to edits. */
    public boolean startEdit(Glyph.EditingAction type, ConfigAction action,
                             MouseEvent event, Graphics gc, CoordConverter transformer) {

        if (type == Glyph.EditingAction.INSERT_LABEL) {
            double fraction = getFractionAtPointAlong(new Point(event.getX(),event.getY()), gc, transformer);
            // -1 means the point is not on the path, so no label is inserted.
            if (fraction != -1f) {
                addAdornment(new LabelAdornment(this, fraction, labelColor, labelFont, value, labelDGMFont));
                flushDisplayCoordinates();
            }
            // Returning false ends the action at once; no further mouse events are tracked.
            return false;
        } else if (type == Glyph.EditingAction.MOVE_LABEL) {
            // Moving starts only on a button-1 release over a label.
            if (event.getType() != MouseEvent.Type.RELEASE) return false;
            if (event.getButton() != 1) return false;
            double fraction = getLabelFractionAtPoint(gc, new Point(event.getX(),event.getY()), transformer);
            if (fraction == -1) return false;
            mapToDisplayCoordinates(gc, transformer);
            editType = Glyph.EditType.MOVE_LABEL;
            for (int i = 0; i < adornments.size(); i++) {
                // Labels are matched by exact equality with the fraction that
                // getLabelFractionAtPoint just returned. That method returns the first label whose
                // shape contains the point, so the first label at that fraction is the one chosen.
                if (((LabelAdornment)adornments.get(i)).getFraction() == fraction) {
                    movingLabel = (LabelAdornment)adornments.get(i);
                    break;
                }
            }
            Point origin = getPointAtFractionAlong(fraction, gc, transformer);
            // This records where the press fell relative to the label's anchor on the path. The
            // move subtracts it again so the label does not jump under the cursor.
            moveLabelOffset = new Dimension(event.getX() - origin.x, event.getY() - origin.y);
            return true;
        } else if (type == Glyph.EditingAction.DELETE_LABEL) {
            mapToDisplayCoordinates(gc, transformer);
            double fraction = getLabelFractionAtPoint(gc, new Point(event.getX(),event.getY()), transformer);
            // -1 means no label was under the point, so nothing is removed.
            if (fraction != -1) {
                for (int i = 0; i < adornments.size(); i++) {
                    LabelAdornment adornment = (LabelAdornment)adornments.get(i);
                    if (adornment.getFraction() == fraction) {
                        adornments.remove(i);
                        flushDisplayCoordinates();
                        break;
                    }
                }
            }
            return false;
        } else if (type == Glyph.EditingAction.CHANGE_TEXT) {
            mapToDisplayCoordinates(gc, transformer);
            // At least one label is needed, since the nearest label becomes editingLabel and hosts
            // the editor.
            if (adornments.size() == 0) {
                ApplicationEnvironment.getApplicationEnvironment().logProblem("No label exists to edit in contour!");
                return false;
            }
            double pointFraction = getFractionAtPointAlong(new Point(event.getX(),event.getY()), gc, transformer);
            // The strict comparison below keeps the earliest label in the list when two labels are
            // equally near the click.
            double fractionDelta = 2;  // 2 -> not found result
            for (int i = 0; i < adornments.size(); i++) {
                double thisFractionDelta = Math.abs(((LabelAdornment)adornments.get(i)).getFraction() - pointFraction);
                if (thisFractionDelta < fractionDelta) {
                    editingLabel = (LabelAdornment)adornments.get(i);
                    fractionDelta = thisFractionDelta;
                }
            }
            editType = Glyph.EditType.CHANGE_TEXT;
            // edit and textEditor are created lazily and must exist before the editor starts,
            // because textChangeOccurred writes into edit.
            if (edit == null) edit = new TextEdit();
            if (textEditor == null) textEditor = GlyphTextEditor.getGlyphTextEditor();
            edit.caretInTextColor = true;
            editingLabel.startTextEdit(edit, textEditor);
            if (triggerProvider == null) {
                triggerProvider = ApplicationEnvironment.getApplicationEnvironment().getTimerTriggerProvider();
            }
            // The 500 ms timer calls timerTriggeredRefresh, which toggles the caret color to make
            // it blink.
            triggerProvider.startRefreshTimer(this, 500);
            textEditor.startEdit(this, value, false);
            return true;
        } else if (type == Glyph.EditingAction.LABEL_COLOR) {
            setLabelColor(convertRGBStringToColor(((ChoiceAction)action).getValue()));
            return false;
        } else if (type == Glyph.EditingAction.LABEL_FONT_NAME) {
            // Changing the family keeps the current size, and changing the size keeps the family.
            // The style is always PLAIN.
            setLabelFont(new Font(((ChoiceAction)action).getValue(), Font.PLAIN, labelFont.getSize()));
            return false;
        } else if (type == Glyph.EditingAction.LABEL_FONT_POINT_SIZE) {
            setLabelFont(new Font(labelFont.getFamily(), Font.PLAIN,
                                  convertStringToInteger(((ChoiceAction)action).getValue(), 4, Integer.MAX_VALUE, 10) ));
            return false;
        } else {

            // default behavior is to start edit process
            return super.startEdit(type, action, event, gc, transformer);
        }
    }

    /** Respond to mouse events after edit started with the startEdit method. */
    public boolean edit(MouseEvent event, Graphics gc, CoordConverter transformer) {

        // While creation is still taking events, the parent handles them. Labels are placed only
        // once creation ends.
        if (editType == Glyph.EditType.FINISH_CREATION) {

            // let parent class respond to mouse clicks
            if (! processEventDuringCreation(event,gc,transformer)) {

                // The path is smoothed before its length is measured, so the labels are spread
                // along the smoothed shape.
                smooth(gc, transformer);

                // Zero means no automatic labels. This check also keeps the division below from
                // dividing by zero; negative spacing was already clamped to zero when the
                // parameter was read.
                if (betweenLabels != 0) {
                    double length = getLength(gc, transformer);
                    // The cast binds to length+0.5 before the integer division, so the length is
                    // rounded to the nearest whole unit first. For example, length 250.3 with
                    // spacing 100 gives (int)250.8 = 250, and 250/100 = 2 labels.
                    int numLabels = (int)(length+0.5)/betweenLabels;
                    // A path shorter than the spacing still gets one label, centred at fraction
                    // 0.5.
                    if (numLabels < 1) numLabels = 1;
                    double fraction = 1d/(double)numLabels;
                    LabelAdornment adornment;
                    for (int i = 0; i < numLabels; i++) {
                        // Each label sits in the middle of its equal share of the path. With 2
                        // labels the fractions are 0.25 and 0.75; with 3 they are 1/6, 1/2 and
                        // 5/6.
                        adornment = new LabelAdornment(this, fraction*(i+1)-fraction/2d, labelColor,
                                                                   labelFont, value, labelDGMFont);
                        if (i==0) {
                            // The first label hosts the text editor.
                            editingLabel = adornment;
                        }
                        addAdornment(adornment);
                    }
                    // begin editing the text of the new labels
                    editType = Glyph.EditType.CHANGE_TEXT;
                    if (edit == null) edit = new TextEdit();
                    if (textEditor == null) textEditor = GlyphTextEditor.getGlyphTextEditor();
                    edit.caretInTextColor = true;
                    editingLabel.startTextEdit(edit, textEditor);
                    if (triggerProvider == null) {
                        triggerProvider = ApplicationEnvironment.getApplicationEnvironment().getTimerTriggerProvider();
                    }
                    triggerProvider.startRefreshTimer(this, 500);
                    textEditor.startEdit(this, value, false);
                    return true;
                } else {

                    finishEdit(event,gc,transformer);
                    return false;
                }
            } else {

                return true;
            }
        } else if (editType == Glyph.EditType.CHANGE_TEXT) {

            if (event.getType() == MouseEvent.Type.PRESS ||
                event.getType() == MouseEvent.Type.DOUBLECLICK ||
                event.getType() == MouseEvent.Type.RELEASE ||
                event.getType() == MouseEvent.Type.MOVE) {

                // The layout is cleared whenever the text changes, and mouse events are skipped
                // until it is rebuilt.
                if (edit.textLayout == null) {
                    ApplicationEnvironment.getApplicationEnvironment().logVerbose("Cannot process mouse event during edit.");
                    return true;
                }
                Point eventPoint = new Point(event.getX(), event.getY());
                TextHitInfo hitInfo;
                // Moves are always hit-tested so a drag selection keeps tracking outside the
                // label. A press or release outside the label passes -1 to the editor.
                if (event.getType() == MouseEvent.Type.MOVE ||
                    editingLabel.getBoundingShape(gc,transformer).contains(eventPoint)) {
                    Point point = edit.getRotatedLocation(eventPoint);
                    // the above point now lives in the TextLayout coordinate system
                    hitInfo = edit.textLayout[0].hitTestChar(point.x, point.y);
                    int index = hitInfo.getInsertionIndex();
                    // The hit test can report an insertion index past the end of the text, so it
                    // is clamped to the text length.
                    if (index > value.length()) index = value.length();
                    return textEditor.respondToMouseEvent(event.getType(), index);
                } else {
                    return textEditor.respondToMouseEvent(event.getType(), -1);
                }
            } else {
                return true;
            }
        } else if (editType == Glyph.EditType.MOVE_LABEL) {
            // Only moves and button-1 releases act. Other events are ignored, but the edit stays
            // active.
            if (event.getType() != MouseEvent.Type.MOVE &&
                (event.getType() != MouseEvent.Type.RELEASE ||
                 event.getButton() != 1)) return true;
            Point point = new Point(event.getX(), event.getY());
            // The grab offset is removed before snapping, so the label's anchor, not the cursor
            // itself, follows the path.
            Point offsetPoint = new Point(point.x - moveLabelOffset.width, point.y - moveLabelOffset.height);
            Point nearestPoint = new Point();
            int pointIndex = findNearestPoint(offsetPoint, nearestPoint);
            // -1 means no path point was found, and the move stops without changing the label.
            if (pointIndex == -1) return false;
            double fraction = getFractionAtPointAlong(nearestPoint, gc, transformer);
            movingLabel.setFraction(fraction);
            // The bounding rectangle is widened to cover the label at its new place, plus one
            // pixel, so the moved label lies inside the glyph's bounds.
            boundingRect.union(getAdornmentBoundingRectangle(gc,transformer));
            boundingRect.grow(1,1);
            if (event.getType() == MouseEvent.Type.RELEASE) {
                finishEdit(event,gc,transformer);
                return false;
            } else {
                return true;
            }
        } else {

            return super.edit(event, gc, transformer);
        }
    }

    /** Finish edit and release resources used for editing task. */
    public void finishEdit(MouseEvent event, Graphics gc, CoordConverter transformer) {
        if (editType == Glyph.EditType.CHANGE_TEXT) {
            // The refresh timer is stopped before the edit state is cleared. Otherwise
            // timerTriggeredRefresh would keep toggling the caret of a finished edit.
            triggerProvider.stopRefreshTimer(this);
            edit.caretPos = -1;
            editType = Glyph.EditType.NONE;
            textEditor.cancelEdit();
            editingLabel.finishTextEdit();
            editingLabel = null;
            edit.textLayout = null;
            mapToDisplayCoordinates(gc, transformer);
        } else
            // the rest of edits can be handled by the super class
        {
            super.finishEdit(event, gc, transformer);
        }
    }

    /** Provide cursor to indicate which button press can cause an edit. */
    public int getCursorForCurrentEdit() {
        if (editType == Glyph.EditType.MOVE_LABEL) {
            return java.awt.Cursor.HAND_CURSOR;
        } else if (editType == Glyph.EditType.CHANGE_TEXT) {
            return java.awt.Cursor.TEXT_CURSOR;
        } else {
            return super.getCursorForCurrentEdit();
        }
    }

// Interface TimerRefreshableGlyph:
    /** Toggle the caret color to make it flicker while editing. */
    public void timerTriggeredRefresh() {
        edit.caretInTextColor = ! edit.caretInTextColor;
    }

// Interface TextEditableGlyph:
    /** Return the text data currently being editing or maybe null if no edit is in progress. */
    public TextEdit getTextEditData() {
        return edit;
    }
    /** Called whenever the text of the glyph is changed in the editor. */
    public void textChangeOccurred(String newText, int caretPos, int anchorPos) {
        // The layout is cleared only when the text actually differs, so a caret or selection
        // change alone keeps the current layout.
        if (! value.equals(newText)) edit.textLayout = null;  // zero the text layout when it's a diff value
        value = newText;
        // All labels share one text value, so an edit on one label changes every label.
        Adornment[] adornments = getAdornments();
        for (int i = 0; i < adornments.length; i++) {
            ((LabelAdornment)adornments[i]).setText(newText);
        }
        edit.caretPos = caretPos;
        edit.anchorPos = anchorPos;
        flushDisplayCoordinates();
    }
    /** Called when the editing of the text label is finished by the user. */
    public void textEditFinished(String text, boolean cancel) { // ignore cancel here...
        value = text;
        Adornment[] adornments = getAdornments();
        for (int i = 0; i < adornments.length; i++) {
            ((LabelAdornment)adornments[i]).setText(value);
        }
        triggerProvider.stopRefreshTimer(this);
        edit.caretPos = edit.anchorPos = -1;
        editType = Glyph.EditType.NONE;
        editingLabel.finishTextEdit();
        editingLabel = null;
        edit.textLayout = null;
        // This text becomes the default for the next Contour created without a "text" parameter.
        lastLabelText = value;
        flushDisplayCoordinates();
    }

// Accessor and mutator methods:
    public void setColor(Color color) {
        // labelColor is reapplied after the glyph color changes, so the labels keep their own
        // color apart from the line color.
        super.setColor(color);
        for (int i = 0; i < adornments.size(); i++) {
            adornments.get(i).setColor(labelColor);
        }
        // cached image no longer accurate
        cachedImageAndOffset = null;
    }
    public String getValue() {return value;}
    public void setValue(String newValue) {
        value = newValue;
        for (int i = 0; i < adornments.size(); i++) {
            ((LabelAdornment)adornments.get(i)).setText(value);
        }
        // cached image no longer accurate
        cachedImageAndOffset = null;
    }
    public Color getLabelColor() {return labelColor;}
    public void setLabelColor(Color color) {
        labelColor = color;
        for (int i = 0; i < adornments.size(); i++) {
            adornments.get(i).setColor(labelColor);
        }
        // cached image no longer accurate
        cachedImageAndOffset = null;
    }
    public Font getLabelFont() {return labelFont;}

    public void setLabelFont(Font font) {
        labelFont = font;
        for (int i = 0; i < adornments.size(); i++) {
            ((LabelAdornment)adornments.get(i)).setFont(labelFont);
        }
        flushDisplayCoordinates();  // changing font may change bounds
    }

    public void setLabelFont(Font font, short fontDGM) {
        labelFont = font;
        labelDGMFont = fontDGM;
        for (int i = 0; i < adornments.size(); i++) {
            ((LabelAdornment)adornments.get(i)).setFont(labelFont);
        }
        flushDisplayCoordinates();  // changing font may change bounds
    }

    protected Set<Glyph.EditingAction> getValidEditingActions() {
        return ALLOWABLE_EDITS;
    }

    protected ConfigAction getConfiguredEditingAction(Glyph.EditingAction actionType, ConfigAction action, Point point,
                                                      Graphics gc, CoordConverter transformer,
                                                      boolean multipleGlyphs) {
        switch (actionType) {
            case TEXT_MENU:
            case CONTOUR_LABEL_MENU:
                return action;
            case INSERT_LABEL:
                // Insert is offered only off any existing label, and move and delete only on one.
                // All three are withheld when several glyphs are selected.
                return (! multipleGlyphs && point != null && getLabelFractionAtPoint(gc, point, transformer) == -1) ? action : null;
            case MOVE_LABEL:
            case DELETE_LABEL:
                return (! multipleGlyphs && point != null && getLabelFractionAtPoint(gc, point, transformer) != -1) ? action : null;
            case CHANGE_TEXT:
                return (multipleGlyphs) ? null : action;
            case LABEL_COLOR:
                // A clone is filled with the current value so the shared menu action is left
                // unchanged.
                action = (ChoiceAction)action.clone();
                ((ChoiceAction)action).setValue(convertColorToRGBString(labelColor));
                return action;
            case LABEL_FONT_NAME:
                action = (ChoiceAction)action.clone();
                ((ChoiceAction)action).setValue((ApplicationEnvironment.getApplicationEnvironment()
                                                                       .doesFontFamilyExist(labelFont.getFamily()))?
                                                    labelFont.getFamily() : "SansSerif");
                return action;
            case LABEL_FONT_POINT_SIZE:
                action = (ChoiceAction)action.clone();
                ((ChoiceAction)action).setValue(Integer.toString(labelFont.getSize()));
                return action;
            default:
                return super.getConfiguredEditingAction(actionType, action, point, gc, transformer, multipleGlyphs);
        }
    }

    protected double getLabelFractionAtPoint(Graphics gc, Point point, CoordConverter transformer) {
        // Display coordinates are mapped first so the label shapes tested below match the current
        // view.
        mapToDisplayCoordinates(gc, transformer);
        LabelAdornment adornment;
        for (int j = 0; j < adornments.size(); j++) {
            adornment = (LabelAdornment)adornments.get(j);
            if (adornment.getBoundingShape(gc, transformer).contains(point)) {
                return adornment.getFraction();
            }
        }
        // -1 means no label contains the point; callers test for this value.
        return -1;
    }

    protected int getPaintingMode() {
        return 1;
    }

}
