/*
 * A Line glyph that also carries a frame time, start and end times, a frame count and a text
 * description taken from the constructor's parameter map, plus a duration in minutes read from the
 * "duration" choice attribute. Only color and duration edits are offered; a duration edit is
 * stored at once and bounded by the minutes between frame time and end time. Two text methods
 * render these values, with timestamps formatted in GMT, for use outside the glyph.
 */
package gov.priretec.gsd.tools.glyph;

import java.awt.Graphics;
import java.awt.Point;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

public class ApproachLine extends Line {

    /*
     * Horizon glyph configuration attribute parameter keys.
     */
    public static final String FRAME_TIME = "frameTime";

    public static final String START_TIME = "startTime";

    public static final String END_TIME = "endTime";

    public static final String NUMBER_OF_FRAMES = "numFrames";

    public static final String TEXT_DESCRIPTION = "textDescription";

    /* Set of actions allowed for all horizon glyphs. */
    protected static final EnumSet<Glyph.EditingAction> ALLOWABLE_EDITS = EnumSet
            .of(Glyph.EditingAction.COLOR, Glyph.EditingAction.DURATION);

    /*
     * Configuration parameters.
     */
    protected Date frameTime;

    protected Date startTime;

    protected Date endTime;

    protected int numFrames;

    protected String textDescription;

    /*
     * Data.
     */
    protected int duration;

    /**
     * A missing key or a value of any other type yields null; the instanceof test is already false
     * for null.
     */
    protected static Date getTimeStamp(String key,
            HashMap<String, Object> params) {
        Object obj = params.get(key);
        if ((obj != null) && (obj instanceof Date)) {
            return ((Date) obj);
        } else
            return null;
    }

    /**
     * An absent or non-Integer value gives 0, and a negative count is raised to 0, so the field is
     * never negative.
     */
    protected static int getNumberOfFrames(HashMap<String, Object> params) {
        Object obj = params.get(NUMBER_OF_FRAMES);
        if ((obj != null) && (obj instanceof Integer)) {
            int nFrames = (Integer) obj;
            return ((nFrames < 0) ? 0 : nFrames);
        } else
            return 0;
    }

    /**
     * Without a "duration" choice the duration is 0; otherwise its string value is passed to
     * convertStringToInteger with bounds 0 and 360000 and default 0.
     */
    protected static int getDuration(HashMap<String, ConfigAction> attrs) {
        ChoiceAction durationAction = getChoiceAction("duration", attrs);
        if (durationAction == null) {
            return 0;
        } else {
            return convertStringToInteger(durationAction.getValue(), 0, 360000,
                    0);
        }
    }

    /*
     * Constructors.
     */
    public ApproachLine(HashMap<String, Object> params,
            HashMap<String, ConfigAction> attrs) {
        super(params, attrs);

        // Initialize configuration data.
        frameTime = getTimeStamp(FRAME_TIME, params);
        startTime = getTimeStamp(START_TIME, params);
        endTime = getTimeStamp(END_TIME, params);
        numFrames = getNumberOfFrames(params);
        // A null value stays null, but a non-String value under this key throws
        // ClassCastException.
        textDescription = (String) params.get(TEXT_DESCRIPTION);

        // Initialize data.
        this.duration = getDuration(attrs);
    }

    /*
     * Glyph implementation.
     */
    @Override
    public boolean equals(Object obj) {
        // Equal only when Line's equality holds and every configuration field and the duration
        // match; Objects.equals lets two null timestamps compare equal.
        if (super.equals(obj) && (obj instanceof ApproachLine)
                && Objects.equals(this.frameTime, ((ApproachLine) obj).frameTime)
                && Objects.equals(this.startTime, ((ApproachLine) obj).startTime)
                && Objects.equals(this.endTime, ((ApproachLine) obj).endTime)
                && (this.numFrames == ((ApproachLine) obj).numFrames)
                && Objects.equals(this.textDescription,
                        ((ApproachLine) obj).textDescription)
                && (this.duration == ((ApproachLine) obj).duration)) {
            return true;
        } else
            return false;
    }

    /**
     * Builds "description, RRGGBB, frameTime, duration". For example, description "A", color (10,
     * 200, 255), a 12:30 GMT frame time and duration 45 give "A, 0AC8FF, yyyyMMdd_1230, 45". A
     * null description prints as "null".
     */
    public String getOverrideDescription() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm");
        // GMT keeps the text independent of the JVM's default time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        StringBuilder sb = new StringBuilder();

        sb.append(this.textDescription + ", ");
        // Integer.toHexString drops the leading zero, so components below 16 are padded to keep
        // two digits each.
        sb.append(this.color.getRed() < 16 ? "0" : "");
        sb.append(Integer.toHexString(this.color.getRed()).toUpperCase());
        sb.append(this.color.getGreen() < 16 ? "0" : "");
        sb.append(Integer.toHexString(this.color.getGreen()).toUpperCase());
        sb.append(this.color.getBlue() < 16 ? "0" : "");
        sb.append(Integer.toHexString(this.color.getBlue()).toUpperCase());
        sb.append(", ");

        sb.append(sdf.format(this.frameTime) + ", ");
        sb.append(this.duration);

        return sb.toString();
    }

    /**
     * Gives start time, end time and frame count separated by spaces, all times in GMT.
     */
    public String getTimesAndFrames() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        StringBuilder sb = new StringBuilder();
        sb.append(sdf.format(this.startTime) + " ");
        sb.append(sdf.format(this.endTime) + " ");
        sb.append(this.numFrames);

        return sb.toString();
    }

    public int getDuration() {
        return this.duration;
    }

    public int getMaxDuration() {
        // Whole minutes from frame time to end time, truncated by integer division: an end time
        // 90.5 minutes after the frame time gives 90. Both timestamps must be non-null.
        return ((int) ((this.endTime.getTime() - this.frameTime.getTime()) / (60 * 1000)));
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public boolean startEdit(EditingAction type, ConfigAction attr,
            MouseEvent mouseEvent, Graphics gc, CoordConverter converter) {
        // A duration edit is applied directly from the choice value, bounded by 0 and
        // getMaxDuration with default 0, and returns false; every other action goes to Line.
        if (type == Glyph.EditingAction.DURATION) {
            ChoiceAction durationAttr = (ChoiceAction) attr;
            this.setDuration(convertStringToInteger(
                    durationAttr.getValue(), 0, this.getMaxDuration(), 0));
            return false;
        } else {
            return super.startEdit(type, attr, mouseEvent, gc, converter);
        }
    }

    @Override
    protected Set<EditingAction> getValidEditingActions() {
        return ALLOWABLE_EDITS;
    }

    @Override
    protected ConfigAction getConfiguredEditingAction(EditingAction actionType,
            ConfigAction action, Point worldPoint, Graphics gc,
            CoordConverter converter, boolean canApply) {
        if (actionType == Glyph.EditingAction.DURATION) {
            // Works on the copy from clone() rather than the argument, and fills in the current
            // duration so the choice shows the stored value.
            ConfigAction updatedAction = (ChoiceAction) action.clone();
            ((ChoiceAction) updatedAction).setValue(Integer
                    .toString(this.duration));
            return updatedAction;
        } else {
            return super.getConfiguredEditingAction(actionType, action,
                    worldPoint, gc, converter, canApply);
        }
    }

}
