/*
 * Lets a user edit a path glyph node by node: inserting, moving and deleting its points with the
 * mouse or with node-editor keystrokes, and building the path point by point during creation.
 * startEdit picks or inserts a node and enters the CHANGE_NODES state, edit follows the drag, and
 * finishEdit or a left release ends it. During a drag, paint draws a rubber band and
 * processPointForNewNodeLocation stretches the bounding rectangle. The geographic points list and
 * the pixelPoints list are kept in step by calling flushDisplayCoordinates and then
 * mapToDisplayCoordinates after any change to points.
 */
package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

public class NodePath extends Path implements NodeEditableGlyph {

    // Editing actions allowed for open and for closed paths.
    protected static final EnumSet<Glyph.EditingAction> ALLOWABLE_EDITS_OPEN = EnumSet
            .copyOf(Path.ALLOWABLE_EDITS_OPEN);

    protected static final EnumSet<Glyph.EditingAction> ALLOWABLE_EDITS_CLOSED = EnumSet
            .copyOf(Path.ALLOWABLE_EDITS_CLOSED);

    // Add the node editing actions to those allowed for paths.
    static {
        EnumSet<Glyph.EditingAction> extraActions = EnumSet.of(
                Glyph.EditingAction.INSERT_NODE, Glyph.EditingAction.MOVE_NODE,
                Glyph.EditingAction.DELETE_NODE,
                Glyph.EditingAction.SHAPE_MENU);
        ALLOWABLE_EDITS_OPEN.addAll(extraActions);
        ALLOWABLE_EDITS_CLOSED.addAll(extraActions);
    }

    /**
     * Index into points of the node being moved; -1 after a search finds nothing.
     */
    protected transient int editingNode;

    /**
     * Pixel location where the dragged node is currently drawn; it is written to points only on a
     * left-button release.
     */
    protected transient Point editingPoint = null;

    /**
     * Bounding rectangle captured when a node edit starts, so each drag step can rebuild the
     * bounds from it instead of letting them grow without end.
     */
    protected transient Rectangle baseBoundingRect = null;

    protected transient GlyphNodeEditor nodeEditor = null;

    public NodePath(HashMap<String, Object> parameters,
            HashMap<String, ConfigAction> attributes) {

        super(parameters, attributes);
    }

    public boolean equals(Object obj) {

        // A NodePath never equals a plain Path, even when the Path-level comparison succeeds.
        if (super.equals(obj) && obj instanceof NodePath) {
            return true;
        } else {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public Object clone() {

        NodePath glyph = null;
        try {
            // The transient editing state is cleared so the copy does not share the editor, drag
            // point or base bounds with this glyph; if cloning fails, the bug is logged and null
            // is returned.
            glyph = (NodePath) super.clone();
            glyph.editingPoint = null;
            glyph.baseBoundingRect = null;
            glyph.nodeEditor = null;
        } catch (Exception e) {
            ApplicationEnvironment.getApplicationEnvironment()
                    .logBug("Clone error.", e);
            e.printStackTrace();
        }
        return glyph;
    }

    public void paint(Graphics gc, CoordConverter transformer,
            DisplayProperties properties, EditVisualCues editCues,
            Color selectColor) {

        if (editCues == EditVisualCues.NONE) {
            super.paint(gc, transformer, properties, editCues, selectColor);
        }
        if (editType == Glyph.EditType.NONE
                && editCues == EditVisualCues.NODE_EDIT && pixelPoints != null
                && selectColor == null) {
            // Cue shapes are built once and cached in visualCues; later paints reuse them until
            // the list is reset to null.
            if (visualCues == null) {
                visualCues = new ArrayList<VisualCue>();
                Point point, nextPoint;

                // For a closed path the last pixel entry is left out, and the modulo wraps the
                // final segment back to index 0.
                for (int j = 0; j < pixelPoints.size() - (closed ? 1 : 0); j++) {
                    point = pixelPoints.get(j);
                    nextPoint = pixelPoints.get((j + 1) % pixelPoints.size());

                    createVisualCueCircle(point.getX(), point.getY(),
                            VISUAL_CUE_PRIMARY_COLOR,
                            VISUAL_CUE_STRONG_HAZE_COLOR,
                            VISUAL_CUE_MEDIUM_HAZE_COLOR,
                            5.0, false, visualCues);

                    // The midpoint cue marks where a new node would go; an open path has no
                    // segment after its last point.
                    if (closed || j < pixelPoints.size() - 1) {
                        createVisualCueCircle(
                                (point.getX() + nextPoint.getX()) / 2.0,
                                (point.getY() + nextPoint.getY()) / 2.0,
                                VISUAL_CUE_SECONDARY_COLOR,
                                VISUAL_CUE_MEDIUM_HAZE_COLOR,
                                VISUAL_CUE_LIGHT_HAZE_COLOR,
                                5.0, false, visualCues);
                    }
                }
            }
            for (VisualCue visualCue : visualCues) {
                gc.setColor(visualCue.color);
                ((Graphics2D) gc).draw(visualCue.shape);
                if (visualCue.fill) {
                    ((Graphics2D) gc).fill(visualCue.shape);
                }
            }
        }
        // While dragging, a line is drawn from each neighbour through the dragged point, with a
        // thin line back to the node's old position.
        if (editType == Glyph.EditType.CHANGE_NODES && editingPoint != null
                && pixelPoints != null && selectColor == null) {
            gc.setColor(properties.transform(color));
            Point point = null;
            int[][] coords = null;

            if (closed) {
                coords = new int[2][3];
                // In a closed path, the neighbour before node 0 is taken from pixelPoints.size() -
                // 2, which skips the final pixel entry, just as the cue loop does.
                point = pixelPoints
                        .get(editingNode == 0 ? pixelPoints.size() - 2
                                : editingNode - 1);
                coords[0][0] = point.x;
                coords[1][0] = point.y;

                coords[0][1] = editingPoint.x;
                coords[1][1] = editingPoint.y;

                point = pixelPoints
                        .get(editingNode == points.size() - 1 ? 0 : editingNode + 1);
                coords[0][2] = point.x;
                coords[1][2] = point.y;
            } else {

                // Avoids attempt to perform lookup on invalid array index by
                // lessening the size of array 'coords' if editing node is at one
                // of the path ends.
                coords = new int[2][(editingNode != 0 && editingNode != points
                        .size() - 1) ? 3 : 2];
                // An endpoint has only one neighbour: node 0 links to index 1, and the last node
                // links to the one before it.
                if (editingNode == 0) {
                    coords[0][0] = editingPoint.x;
                    coords[1][0] = editingPoint.y;
                    point = pixelPoints.get(1);
                    coords[0][1] = point.x;
                    coords[1][1] = point.y;
                } else if (editingNode == points.size() - 1) {
                    point = pixelPoints.get(editingNode - 1);
                    coords[0][0] = point.x;
                    coords[1][0] = point.y;
                    coords[0][1] = editingPoint.x;
                    coords[1][1] = editingPoint.y;
                } else {
                    point = pixelPoints.get(editingNode - 1);
                    coords[0][0] = point.x;
                    coords[1][0] = point.y;
                    coords[0][1] = editingPoint.x;
                    coords[1][1] = editingPoint.y;
                    point = pixelPoints.get(editingNode + 1);
                    coords[0][2] = point.x;
                    coords[1][2] = point.y;
                }
            }

            gc.drawPolyline(coords[0], coords[1], coords[0].length);

            point = pixelPoints.get(editingNode);
            gc.drawLine(point.x, point.y, editingPoint.x, editingPoint.y);
            drawActiveEditingPoint(gc, editingPoint.getX(),
                    editingPoint.getY());
        } else if (editType == Glyph.EditType.FINISH_CREATION) {
            // Marks the last pixel point, where the next node will be added.
            drawActiveEditingPoint(gc, pixelPoints.get(pixelPoints.size() - 1)
                    .getX(), pixelPoints.get(pixelPoints.size() - 1).getY());
        }
    }

    public boolean startEdit(EditingAction type, ConfigAction action,
            MouseEvent event, Graphics gc, CoordConverter transformer) {

        // Only a left-button release starts any edit; all other events return false.
        if ((event.getType() == MouseEvent.Type.RELEASE)
                && (event.getButton() == 1)) {
            if ((type == EditingAction.INSERT_NODE)
                    || (type == EditingAction.MOVE_NODE)) {
                double slop = 6.0;
                Point point = null;

                if (type == EditingAction.MOVE_NODE) {
                    point = new Point(event.getX(), event.getY());
                    mapToDisplayCoordinates(gc, transformer);
                    // MOVE_NODE first looks for a node within 6 pixels; if none is found, the code
                    // falls through and inserts a node instead.
                    editingNode = findNearestPoint(point, 0, slop, null);
                }

                if ((type == EditingAction.INSERT_NODE)
                        || (editingNode == -1)) {
                    point = new Point(event.getX(), event.getY());
                    Point newPoint = new Point();
                    Coordinate latLong;
                    editingNode = -1;
                    mapToDisplayCoordinates(gc, transformer);
                    // The search widens by doubling the tolerance, trying 4, 8, 16 and so on up to
                    // 2048 pixels, for at most 11 tries. It stops at the first hit, and newPoint
                    // receives the matched location.
                    for (slop = 4.0; slop < 4096.0 && editingNode == -1; slop *= 2.0) {
                        editingNode = findNearestPoint(point, 2, slop, newPoint);
                    }

                    if (editingNode != -1) {
                        latLong = transformer.convert(newPoint);
                        // The index returned is the segment's start node, so the new node goes
                        // right after it and becomes the node being edited. The display lists are
                        // then rebuilt to include it.
                        points.add(++editingNode, latLong);
                        flushDisplayCoordinates();
                        mapToDisplayCoordinates(gc, transformer);
                    }
                }

                if (editingNode != -1) {
                    editType = Glyph.EditType.CHANGE_NODES;
                    // Baseline bounds are stored before the first processPointForNewNodeLocation
                    // call, which needs them.
                    baseBoundingRect = new Rectangle(boundingRect);
                    processPointForNewNodeLocation(point, gc, transformer);
                    if (nodeEditor == null) {
                        // The node editor is fetched once and kept, and it is told the edit has
                        // started so that keystrokes reach handleKeystrokeCommand.
                        nodeEditor = GlyphNodeEditor.getGlyphNodeEditor();
                    }
                    nodeEditor.startEdit(this, gc, transformer);
                    return true;
                } else {
                    return false;
                }
            } else if (type == EditingAction.DELETE_NODE) {
                deleteNodeNearPoint(new Point(event.getX(), event.getY()), gc,
                        transformer);
                // A delete completes at once, so no edit stays open.
                return false;
            }
            return super.startEdit(type, action, event, gc, transformer);
        }

        return false;
    }

    public boolean edit(MouseEvent event, Graphics gc,
            CoordConverter transformer) {

        if (editType == Glyph.EditType.CHANGE_NODES) {
            // Mouse moves only update the rubber band; points change on a left release, which also
            // ends the edit through finishEdit. Any other event keeps the edit going.
            if (event.getType() == MouseEvent.Type.MOVE) {
                processPointForNewNodeLocation(new Point(event.getX(),
                        event.getY()), gc, transformer);
                return true;
            } else if (event.getType() == MouseEvent.Type.RELEASE
                    && event.getButton() == 1) {
                Point point = new Point(event.getX(), event.getY());
                processPointForNewNodeLocation(point, gc, transformer);
                Coordinate latLong = transformer.convert(point);
                points.set(editingNode, latLong);
                finishEdit(event, gc, transformer);
                return false;
            } else {
                return true;
            }
        } else {
            return super.edit(event, gc, transformer);
        }
    }

    public void finishEdit(MouseEvent event, Graphics gc,
            CoordConverter transformer) {

        // Rebuilding the display lists here makes the next paint show the committed point.
        if (editType == Glyph.EditType.CHANGE_NODES) {
            flushDisplayCoordinates();
            editType = Glyph.EditType.NONE;
            nodeEditor.cancelEdit();
        } else {
            super.finishEdit(event, gc, transformer);
        }
    }

    public void handleKeystrokeCommand(GlyphNodeEditor.Command command,
            Graphics gc, CoordConverter transformer) {

        if (command == GlyphNodeEditor.Command.MOVE_RIGHT) {
            // Moving right past the last node wraps to node 0, and moving left from node 0 wraps
            // to the last node.
            if (++editingNode == points.size()) {
                editingNode = 0;
            }
        } else if (command == GlyphNodeEditor.Command.MOVE_LEFT) {
            if (--editingNode == -1) {
                editingNode = points.size() - 1;
            }
        } else if (command == GlyphNodeEditor.Command.INSERT_NODE) {
            // The insertion needs a following node. For an open path, or at the last node, the
            // selection steps back one first. For example, with three nodes and node 2 selected on
            // an open path, the midpoint of nodes 1 and 2 is inserted at index 2.
            if ((editingNode == points.size() - 1 || !closed)
                    && editingNode > 0) {
                editingNode--;
            }
            Point point1 = pixelPoints.get(editingNode);
            Point point2 = pixelPoints.get(editingNode + 1);
            // The integer midpoint truncates: from x=3 to x=8, (8-3)/2+3 gives 5.
            Point newPoint = new Point((point2.x - point1.x) / 2 + point1.x,
                    (point2.y - point1.y) / 2 + point1.y);
            Coordinate latLong = transformer.convert(newPoint);
            points.add(++editingNode, latLong);
            flushDisplayCoordinates();
            mapToDisplayCoordinates(gc, transformer);
            baseBoundingRect = new Rectangle(boundingRect);
            // The earlier drag location is reapplied to the new bounds, so the rubber band stays
            // where the mouse was.
            processPointForNewNodeLocation(editingPoint, gc, transformer);
        } else if (command == GlyphNodeEditor.Command.DELETE_NODE) {
            // At least two points always remain; a delete request on a two-point path does
            // nothing.
            if (points.size() > 2) {
                points.remove(editingNode);
                if (editingNode == points.size()) {
                    // If the removed node was the last one, a closed path wraps the selection to
                    // node 0, and an open path selects the new last node.
                    editingNode = closed ? 0 : editingNode - 1;
                }
                flushDisplayCoordinates();
                mapToDisplayCoordinates(gc, transformer);
                baseBoundingRect = new Rectangle(boundingRect);
                processPointForNewNodeLocation(editingPoint, gc, transformer);
            }
        }
    }

    public boolean isNodeNearPoint(Point point, Graphics gc,
            CoordConverter transformer) {

        // 6 pixels is the same hit tolerance that startEdit uses for MOVE_NODE, so this test
        // agrees with what a move would pick.
        double slop = 6.0;
        mapToDisplayCoordinates(gc, transformer);
        if (findNearestPoint(point, 0, slop, null) != -1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean deleteNodeNearPoint(Point point, Graphics gc,
            CoordConverter transformer) {

        // Like the keystroke delete, this keeps at least two points. The display lists are flushed
        // but not rebuilt; the next mapToDisplayCoordinates call rebuilds them.
        if (points.size() > 2) {
            double slop = 6.0;
            mapToDisplayCoordinates(gc, transformer);
            int node = findNearestPoint(point, 0, slop, null);
            if (node == -1) {
                return false;
            } else {
                points.remove(node);
                flushDisplayCoordinates();
                return true;
            }
        } else {
            return false;
        }
    }

    protected Rectangle getBasicBoundingRect(Graphics gc,
            CoordConverter transformer) {

        // This glyph's points are graphically linked by line
        // segment(s), which can visually obscure the bounding box
        // handles; the bounding rectangle is therefore grown beyond
        // the default.
        Rectangle rect = super.getBasicBoundingRect(gc, transformer);
        // Each side moves out by 10 pixels, so a 100 by 50 rectangle at (20,30) becomes 120 by 70
        // at (10,20).
        rect.grow(10, 10);

        return rect;
    }

    protected boolean displaysVisualCues(EditVisualCues editCues) {

        // Node cues are shown only in NODE_EDIT mode.
        if (editCues == EditVisualCues.NODE_EDIT) {
            return true;
        }
        return false;
    }

    protected Set<Glyph.EditingAction> getValidEditingActions() {

        // Both sets hold the same four node actions and differ only in what Path allows.
        return (closed ? ALLOWABLE_EDITS_CLOSED : ALLOWABLE_EDITS_OPEN);
    }

    protected ConfigAction getConfiguredEditingAction(
            Glyph.EditingAction actionType, ConfigAction action, Point point,
            Graphics gc, CoordConverter transformer, boolean multipleGlyphs) {

        switch (actionType) {
        case INSERT_NODE:
            // Insert is offered only when the pointer is not on a node, and move and delete only
            // when it is. None of the node actions are offered when several glyphs are selected or
            // when there is no pointer location.
            return (multipleGlyphs
                    || point == null
                    || isNodeNearPoint(point, gc, transformer) ? null : action);
        case MOVE_NODE:
        case DELETE_NODE:
            return (multipleGlyphs
                    || point == null
                    || !isNodeNearPoint(point, gc, transformer) ? null : action);
        case SHAPE_MENU:
            return (multipleGlyphs ? null : action);
        default:
            return super.getConfiguredEditingAction(actionType, action, point,
                    gc, transformer, multipleGlyphs);
        }
    }

    protected boolean processEventDuringCreation(MouseEvent event,
            Graphics gc, CoordConverter transformer) {

        // A middle-button release is ignored, and true is returned so creation goes on.
        if (event.getType() == MouseEvent.Type.MOVE
                || (event.getType() == MouseEvent.Type.RELEASE && event
                        .getButton() != 2)) {

            if (event.getType() == MouseEvent.Type.RELEASE
                    && event.getButton() == 3) {
                // A right-button release drops the last node and ends creation by returning false.
                // If pixelPoints holds one more entry than points, the entry before that extra one
                // is removed, so the extra one is kept.
                pixelPoints.remove(pixelPoints.size()
                        - (pixelPoints.size() > points.size() ? 2 : 1));
                points.remove(points.size() - 1);
                mapToDisplayCoordinates(gc, transformer);
                return false;
            } else {
                mapToDisplayCoordinates(gc, transformer);

                // Any trailing pixel entry beyond points is set aside so that the last entries of
                // both lists line up; it is appended again further down.
                Point extraPoint = (pixelPoints.size() > points.size() ? pixelPoints
                        .remove(pixelPoints.size() - 1) : null);
                Point point = new Point(event.getX(), event.getY());
                Coordinate latLong = transformer.convert(new Point(point));

                if (event.getType() == MouseEvent.Type.RELEASE) {
                    // The first click adds the point, and the distance check below adds it a
                    // second time. The second copy is the floating end that mouse moves then drag
                    // about.
                    if (points.size() == 0) {
                        points.add(latLong);
                        pixelPoints.add(point);
                    } else {
                        points.set(points.size() - 1, latLong);
                        pixelPoints.set(pixelPoints.size() - 1, point);
                    }
                    Point previousPoint = (pixelPoints.size() > 1 ? pixelPoints
                            .get(pixelPoints.size() - 2) : null);
                    // A new floating end is added only when the click is more than 2 pixels from
                    // the previous node in x or y. For example, a click at (100,100) after a node
                    // at (101,102) adds nothing, so a double-click makes no duplicate node.
                    if (previousPoint == null
                            || Math.abs(previousPoint.x - point.x) > 2
                            || Math.abs(previousPoint.y - point.y) > 2) {
                        points.add(latLong);
                        pixelPoints.add(point);
                    }
                } else {
                    points.set(points.size() - 1, latLong);
                    pixelPoints.set(pixelPoints.size() - 1, point);
                }
                if (extraPoint != null) {
                    pixelPoints.add(extraPoint);
                }

                // The bounds are rebuilt from all pixel points, starting as a zero-size rectangle
                // at the first point, and then the path and bounding shapes are recreated.
                Point firstPoint = pixelPoints.get(0);
                boundingRect.x = firstPoint.x;
                boundingRect.y = firstPoint.y;
                boundingRect.height = boundingRect.width = 0;

                for (int j = 1; j < pixelPoints.size(); j++) {
                    boundingRect.add(pixelPoints.get(j));
                }
                createPathShape();
                createBoundingShape();
                return true;
            }
        } else {
            return true;
        }
    }

    protected void processPointForNewNodeLocation(Point point, Graphics gc,
            CoordConverter transformer) {

        // Outside a node edit this does nothing. Each call resets the bounds to the baseline and
        // then adds the point, so they cover the path plus only the current drag position.
        if (editType == Glyph.EditType.CHANGE_NODES) {
            mapToDisplayCoordinates(gc, transformer);

            boundingRect.x = baseBoundingRect.x;
            boundingRect.y = baseBoundingRect.y;
            boundingRect.width = baseBoundingRect.width;
            boundingRect.height = baseBoundingRect.height;

            boundingRect.add(point);
            editingPoint = point;
        }
    }
}
