package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Implementation of a path drawn freehand: its points are collected while the
 * mouse is dragged and then smoothed as the smoothing type says. A section of
 * it may later be redrawn freehand.
 */
public class FreehandPath extends Path {

    // Public Static Classes

    /**
     * Smoothing applied to the points of a freehand path; each identifier
     * names the toolbar icon <code>smoothingType-&lt;identifier without
     * spaces&gt;.png</code>.
     */
    public static enum Smoothing {
        NONE("None", 0), LIGHT("Light", 1), MODERATE("Moderate", 3), HEAVY(
                "Heavy", 8);

        private static final EnumSet<Smoothing> allTypes = EnumSet
                .allOf(Smoothing.class);

        /**
         * Get the smoothing with the specified identifier.
         * 
         * @param identifier
         *            Identifier.
         * @return Smoothing, or null if there is none of that identifier.
         */
        public static Smoothing typeFor(String identifier) {
            for (Smoothing type : allTypes) {
                if (type.identifier.equals(identifier)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * @return Identifiers of all smoothing types, from none to heavy.
         */
        public static String[] getList() {
            return new String[] { NONE.identifier, LIGHT.identifier,
                    MODERATE.identifier, HEAVY.identifier };
        }

        private Smoothing(String identifier, int passes) {
            this.identifier = identifier;
            this.passes = passes;
        }

        /**
         * @return Identifier.
         */
        public String getIdentifier() {
            return identifier;
        }

        /**
         * @return Number of averaging passes over the points.
         */
        public int getPasses() {
            return passes;
        }

        private final String identifier;

        private final int passes;
    }

    // Protected Static Constants

    /**
     * Set of editing actions that are allowable for open paths.
     */
    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS_OPEN;

    /**
     * Set of editing actions that are allowable for closed paths.
     */
    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS_CLOSED;

    // Static Initializer

    static {
        ALLOWABLE_EDITS_OPEN = EnumSet.copyOf(Path.ALLOWABLE_EDITS_OPEN);
        ALLOWABLE_EDITS_OPEN.add(EditingAction.CHANGE_PATH);
        ALLOWABLE_EDITS_CLOSED = EnumSet.copyOf(Path.ALLOWABLE_EDITS_CLOSED);
        ALLOWABLE_EDITS_CLOSED.add(EditingAction.CHANGE_PATH);
    }

    /**
     * Largest distance in pixels from the path at which a redrawing of a
     * section may start or end.
     */
    protected static final double EDIT_SLOP = 10.0;

    // Protected Variables

    /**
     * Smoothing applied to the points drawn.
     */
    protected Smoothing smoothing = Smoothing.MODERATE;

    /**
     * Points drawn so far while a section of the path is redrawn, starting
     * on the path.
     */
    protected transient ArrayList<Point> changePoints = null;

    /**
     * Index of the first node of the segment on which the redrawing
     * started.
     */
    protected transient int changeStartIndex = -1;

    // Public Constructors

    /**
     * Create a freehand path.
     * 
     * @param parameters
     *            Glyph parameters.
     * @param attributes
     *            Possible parameter attributes, with the keys being the
     *            parameter names and each value holding the appropriate
     *            attributes; "smoothingType" gives the smoothing.
     */
    public FreehandPath(HashMap<String, Object> parameters,
            HashMap<String, ConfigAction> attributes) {
        super(parameters, attributes);
        ChoiceAction choice = getChoiceAction(SMOOTHING_TYPE, attributes);
        Smoothing type = (choice == null ? null : Smoothing.typeFor(choice
                .getValue()));
        this.smoothing = (type == null ? Smoothing.MODERATE : type);
    }

    // Public Methods

    /**
     * Is this object equal to the calling object?
     * 
     * @param obj
     *            Object in question.
     * @return True if the two objects are equal, false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        return (super.equals(obj) && (obj instanceof FreehandPath) && (smoothing == ((FreehandPath) obj).smoothing));
    }

    /**
     * @return An integer hash code for the calling object.
     */
    @Override
    public int hashCode() {
        return (int) (((long) super.hashCode() + smoothing.hashCode()) % Integer.MAX_VALUE);
    }

    /**
     * Get a copy of the calling object, with no redrawing in progress.
     * 
     * @return The copy.
     */
    @Override
    public Object clone() {
        FreehandPath glyph = (FreehandPath) super.clone();
        if (glyph != null) {
            glyph.changePoints = null;
        }
        return glyph;
    }

    /**
     * Paint the calling object, with the section being redrawn or the end
     * of the path being drawn.
     * 
     * @param g
     *            Graphics context on which this object should be painted.
     * @param converter
     *            Object that can be used to convert between lat/lon and
     *            graphic display coordinates.
     * @param props
     *            Properties for the paint operation.
     * @param editVisualCues
     *            Visual cues to indicate something about the edit state.
     * @param hideColor
     *            Color that the glyph should be painted in if it is being
     *            shown as selected, or null.
     */
    @Override
    public void paint(Graphics g, CoordConverter converter,
            DisplayProperties props, EditVisualCues editVisualCues,
            Color hideColor) {
        super.paint(g, converter, props, editVisualCues, hideColor);
        if (hideColor != null) {
            return;
        }
        Point activePoint = null;
        if ((editType == EditType.CHANGE_NODES) && (changePoints != null)) {
            g.setColor(props.transform(color));
            for (int j = 1; j < changePoints.size(); j++) {
                g.drawLine(changePoints.get(j - 1).x,
                        changePoints.get(j - 1).y, changePoints.get(j).x,
                        changePoints.get(j).y);
            }
            activePoint = changePoints.get(changePoints.size() - 1);
        } else if ((editType == EditType.FINISH_CREATION)
                && (points.size() > 0)) {
            activePoint = pixelPoints.get(points.size() - 1);
        }
        if (activePoint != null) {
            drawActiveEditingPoint(g, activePoint.getX(), activePoint.getY());
        }
    }

    /**
     * Start an edit of the calling object; changing the path starts a
     * redrawing of a section, at the point of the path nearest to the click.
     * 
     * @param editingAction
     *            Editing action chosen; may be null.
     * @param selection
     *            Action holding the chosen setting, or null.
     * @param e
     *            Mouse event that started the edit.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return True if the edit goes on with further mouse events.
     */
    @Override
    public boolean startEdit(EditingAction editingAction,
            ConfigAction selection, MouseEvent e, Graphics g,
            CoordConverter converter) {
        if (editingAction != EditingAction.CHANGE_PATH) {
            return super.startEdit(editingAction, selection, e, g, converter);
        }
        if ((e.getType() != MouseEvent.Type.RELEASE) || (e.getButton() != 1)) {
            return false;
        }
        mapToDisplayCoordinates(g, converter);
        Point start = new Point();
        changeStartIndex = findNearestPoint(new Point(e.getX(), e.getY()), 2,
                EDIT_SLOP, start);
        if (changeStartIndex == -1) {
            return false;
        }
        changePoints = new ArrayList<Point>();
        changePoints.add(start);
        editType = EditType.CHANGE_NODES;
        return true;
    }

    /**
     * Continue the edit in progress: during creation and redrawing, the
     * points follow the mouse until the first button is released; a new
     * path is then smoothed, a redrawn section is smoothed and spliced in.
     * 
     * @param e
     *            Mouse event.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return True if the edit goes on.
     */
    @Override
    public boolean edit(MouseEvent e, Graphics g, CoordConverter converter) {
        if (editType == EditType.FINISH_CREATION) {
            if (processEventDuringCreation(e, g, converter)) {
                return true;
            }
            smooth(g, converter);
            finishEdit(e, g, converter);
            return false;
        } else if (editType != EditType.CHANGE_NODES) {
            return super.edit(e, g, converter);
        }
        boolean release = ((e.getType() == MouseEvent.Type.RELEASE) && (e
                .getButton() == 1));
        Point point = new Point(e.getX(), e.getY());
        if (((e.getType() == MouseEvent.Type.MOVE) || release)
                && (point.distance(changePoints.get(changePoints.size() - 1)) > 2.0)) {
            changePoints.add(point);
            cachedImageAndOffset = null;
        }
        if (release == false) {
            return true;
        }
        changePath(converter);
        finishEdit(e, g, converter);
        return false;
    }

    /**
     * Finish the edit in progress.
     * 
     * @param e
     *            Mouse event that finished the edit.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     */
    @Override
    public void finishEdit(MouseEvent e, Graphics g, CoordConverter converter) {
        if (editType == EditType.CHANGE_NODES) {
            editType = EditType.NONE;
            changePoints = null;
            flushDisplayCoordinates();
        } else {
            super.finishEdit(e, g, converter);
        }
    }

    /**
     * @return Cursor for the edit in progress: a crosshair while drawing.
     */
    @Override
    public int getCursorForCurrentEdit() {
        if ((editType == EditType.CHANGE_NODES)
                || (editType == EditType.FINISH_CREATION)) {
            return Cursor.CROSSHAIR_CURSOR;
        }
        return super.getCursorForCurrentEdit();
    }

    // Protected Methods

    @Override
    protected Set<EditingAction> getValidEditingActions() {
        return (closed ? ALLOWABLE_EDITS_CLOSED : ALLOWABLE_EDITS_OPEN);
    }

    /**
     * Handle a mouse event while the path is being drawn: each move adds a
     * point more than two pixels from the last one, and the release of the
     * first button ends the drawing once there are two points.
     * 
     * @param e
     *            Mouse event.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return True while creation goes on, false when it is done.
     */
    @Override
    protected boolean processEventDuringCreation(MouseEvent e, Graphics g,
            CoordConverter converter) {
        boolean release = ((e.getType() == MouseEvent.Type.RELEASE) && (e
                .getButton() == 1));
        if ((e.getType() != MouseEvent.Type.MOVE) && (release == false)) {
            return true;
        }
        mapToDisplayCoordinates(g, converter);
        Point point = new Point(e.getX(), e.getY());
        Coordinate latLong = converter.convert(point);
        if ((latLong != null)
                && ((points.size() == 0) || (point.distance(pixelPoints
                        .get(points.size() - 1)) > 2.0))) {
            if (pixelPoints.size() > points.size()) {
                pixelPoints.remove(pixelPoints.size() - 1);
            }
            points.add(latLong);
            pixelPoints.add(point);
            boundingRect = (points.size() == 1 ? new Rectangle(point)
                    : boundingRect);
            boundingRect.add(point);
            createPathShape();
            createBoundingShape();
            flushAdornments();
        }
        return ((release == false) || (points.size() < 2));
    }

    /**
     * Smooth the points drawn as the smoothing type says.
     * 
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     */
    protected void smooth(Graphics g, CoordConverter converter) {
        if ((points.size() < 3) || (smoothing == Smoothing.NONE)) {
            return;
        }
        mapToDisplayCoordinates(g, converter);
        setNodes(smoothPoints(pixelPoints.subList(0, points.size()), closed),
                converter);
    }

    /**
     * Replace the section of the path between the start and the end of the
     * redrawing by the points drawn, smoothed. A closed path loses the
     * shorter of its two arcs between them, and keeps its nodes if the
     * drawing did not end on it; an open path drawn off its course keeps
     * only the part before the start.
     * 
     * @param converter
     *            Coordinate converter.
     */
    protected void changePath(CoordConverter converter) {
        int count = points.size();
        List<Point> nodes = pixelPoints.subList(0, count);
        ArrayList<Point> drawn = smoothPoints(changePoints, false);
        Point end = new Point();
        int endIndex = findNearestPoint(
                changePoints.get(changePoints.size() - 1), 2, EDIT_SLOP, end);
        int start = changeStartIndex;
        ArrayList<Point> result = new ArrayList<Point>();
        if (endIndex != -1) {
            drawn.add(end);
        }
        if (closed) {
            if (endIndex == -1) {
                return;
            }
            int keptAfterEnd = ((start - endIndex - 1 + count) % count) + 1;
            int keptAfterStart = ((endIndex - start - 1 + count) % count) + 1;
            if (keptAfterEnd < keptAfterStart) {
                Collections.reverse(drawn);
                endIndex = start;
                keptAfterEnd = keptAfterStart;
            }
            result.addAll(drawn);
            for (int j = 1; j <= keptAfterEnd; j++) {
                result.add(nodes.get((endIndex + j) % count));
            }
        } else if (endIndex == -1) {
            result.addAll(nodes.subList(0, start + 1));
            result.addAll(drawn);
        } else {
            Point startPoint = changePoints.get(0);
            if ((endIndex < start)
                    || ((endIndex == start) && (nodes.get(start).distance(end) < nodes
                            .get(start).distance(startPoint)))) {
                Collections.reverse(drawn);
                int temp = start;
                start = endIndex;
                endIndex = temp;
            }
            result.addAll(nodes.subList(0, start + 1));
            result.addAll(drawn);
            result.addAll(nodes.subList(endIndex + 1, count));
        }
        setNodes(result, converter);
    }

    /**
     * Replace the nodes of the path by the given display points.
     * 
     * @param nodes
     *            New nodes in display coordinates.
     * @param converter
     *            Coordinate converter.
     */
    protected void setNodes(List<Point> nodes, CoordConverter converter) {
        ArrayList<Coordinate> latLongs = new ArrayList<Coordinate>(
                nodes.size());
        for (Point node : nodes) {
            Coordinate latLong = converter.convert(node);
            if (latLong != null) {
                latLongs.add(latLong);
            }
        }
        if (latLongs.size() >= 2) {
            points = latLongs;
            flushDisplayCoordinates();
        }
    }

    /**
     * Smooth a series of points by repeated weighted averaging of each point
     * with its neighbours, as many times as the smoothing type says, then
     * drop points that end up less than three pixels apart.
     * 
     * @param input
     *            Points in display coordinates.
     * @param wrap
     *            Whether the points form a ring; if not, the first and last
     *            points stay in place.
     * @return A new list of the smoothed points.
     */
    protected ArrayList<Point> smoothPoints(List<Point> input, boolean wrap) {
        int count = input.size();
        double[][] current = new double[count][2];
        for (int j = 0; j < count; j++) {
            current[j][0] = input.get(j).x;
            current[j][1] = input.get(j).y;
        }
        for (int pass = 0; (pass < smoothing.getPasses()) && (count > 2); pass++) {
            double[][] next = new double[count][2];
            for (int j = 0; j < count; j++) {
                if ((wrap == false) && ((j == 0) || (j == count - 1))) {
                    next[j] = current[j];
                    continue;
                }
                double[] previous = current[(j + count - 1) % count];
                double[] following = current[(j + 1) % count];
                for (int k = 0; k < 2; k++) {
                    next[j][k] = (previous[k] + (2.0 * current[j][k]) + following[k]) / 4.0;
                }
            }
            current = next;
        }
        ArrayList<Point> result = new ArrayList<Point>(count);
        for (int j = 0; j < count; j++) {
            Point point = new Point((int) Math.round(current[j][0]),
                    (int) Math.round(current[j][1]));
            if ((j == 0) || (j == count - 1)
                    || (point.distance(result.get(result.size() - 1)) >= 3.0)) {
                result.add(point);
            }
        }
        return result;
    }
}
