/*
 * Lets the user draw and edit annotation glyphs over a map pane, export them in several formats,
 * and undo or redo every change. An input handler drives edits through startEdit, continueEdit and
 * finishEdit. Committed edits go through add, replace, order, remove or clear, and each of these
 * pushes its inverse onto the undo or redo stack and marks glyphs in glyphsNeedingRefresh.
 * paintInternal turns marked glyphs into cached rasters placed by world coordinates and draws them
 * in list order, with edited and selected versions on top. initInternal creates the glyph list and
 * the identity-keyed image caches, so it must run before painting and before most other methods.
 * Exports include drawing files, screenshots, animated GIFs, KMZ archives and a send-to-web
 * script, and the GIF and snapshot KMZ paths capture each frame on a worker thread.
 */
package gov.priretec.gsd.viz.drawing;

import com.raytheon.uf.viz.core.IDisplayPane;
import com.raytheon.uf.viz.core.IExtent;
import com.raytheon.uf.viz.core.IGraphicsTarget;
import com.raytheon.uf.viz.core.IRenderableDisplayChangedListener;
import com.raytheon.uf.viz.core.PixelCoverage;
import com.raytheon.uf.viz.core.PixelExtent;
import com.raytheon.uf.viz.core.VizApp;
import com.raytheon.uf.viz.core.drawables.IDescriptor;
import com.raytheon.uf.viz.core.drawables.IFrameCoordinator;
import com.raytheon.uf.viz.core.drawables.IImage;
import com.raytheon.uf.viz.core.drawables.IRenderableDisplay;
import com.raytheon.uf.viz.core.drawables.PaintProperties;
import com.raytheon.uf.viz.core.drawables.ResourcePair;
import com.raytheon.uf.viz.core.exception.VizException;
import com.raytheon.uf.viz.core.localization.LocalizationManager;
import com.raytheon.uf.viz.core.map.MapDescriptor;
import com.raytheon.uf.viz.core.maps.MapStore;
import com.raytheon.uf.viz.core.maps.display.MapRenderableDisplay;
import com.raytheon.uf.viz.core.rsc.IInputHandler;
import com.raytheon.uf.viz.core.rsc.LoadProperties;
import com.raytheon.uf.viz.core.rsc.ResourceList;
import com.raytheon.uf.viz.core.rsc.ResourceProperties;
import com.raytheon.uf.viz.d2d.core.map.D2DMapRenderableDisplay;
import com.raytheon.uf.viz.topo.TopoResource;
import com.raytheon.viz.ui.cmenu.IContextMenuContributor;
import com.raytheon.viz.ui.panes.VizDisplayPane;

import gov.priretec.gsd.tools.glyph.ChoiceAction;
import gov.priretec.gsd.tools.glyph.CommandAction;
import gov.priretec.gsd.tools.glyph.ConfigAction;
import gov.priretec.gsd.tools.glyph.CoordConverter;
import gov.priretec.gsd.tools.glyph.Coordinate;
import gov.priretec.gsd.tools.glyph.Glyph;
import gov.priretec.gsd.tools.glyph.GlyphNodeEditor;
import gov.priretec.gsd.tools.glyph.GlyphTextEditor;
import gov.priretec.gsd.tools.glyph.TimerRefreshableGlyph;
import gov.priretec.gsd.tools.glyph.ToggleAction;
import gov.priretec.gsd.viz.common.AbstractToolLayer;
import gov.priretec.gsd.viz.common.AnnoCoordConverter;
import gov.priretec.gsd.viz.common.AnnoEnvironment;
import gov.priretec.gsd.viz.common.ColorChoiceAction;
import gov.priretec.gsd.viz.common.IdentityHashSet;
import gov.priretec.gsd.viz.common.NodeEditKeystrokeMonitor;
import gov.priretec.gsd.viz.common.RenderedImageCallback;
import gov.priretec.gsd.viz.common.TextEditClipboardManager;
import gov.priretec.gsd.viz.common.TextEditKeystrokeMonitor;
import gov.priretec.gsd.viz.drawing.action.GlyphAction;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xalan.processor.TransformerFactoryImpl;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * AnnoDrawingLayer enables users to perform interactive drawing and annotating
 * over a map display. The tool closes itself if the display is switched to
 * multi-panel mode.
 */
public class AnnoDrawingLayer extends AbstractToolLayer implements
        TimerRefreshableGlyph.TriggerProvider, GlyphNodeEditor.Client,
        GlyphTextEditor.Client, IContextMenuContributor {

    /* Generic enums. */

    private static enum DrawingActionType {

        /**
         * INITIAL marks a fresh user action, which also clears the redo stack. When an operation
         * runs with UNDO, its inverse goes onto the redo stack tagged REDO. When it runs with
         * INITIAL or REDO, its inverse goes onto the undo stack tagged UNDO.
         */
        INITIAL, UNDO, REDO

    };

    /* Constants. */

    public static final String DEFAULT_NAME = "Interactive Drawing";

    /**
     * Compared by exact string equality against the scale name of a D2D map display in
     * scaleEncompassesPolarRegion. A match blocks KMZ snapshots, both in saveAsKMZ and in
     * sendToWeb.
     */
    private static final String[] SCALES_ENCOMPASSING_POLES = { "N. Hemisphere" };

    /**
     * Passed to paintAsImage only when building a selected glyph's image. An alpha of 128 out of
     * 255 makes the highlight about half transparent over the map.
     */
    private static final Color SELECTION_COLOR = new Color(255, 175, 255, 128);

    /**
     * Colour of the rubber-band rectangle that paintInternal draws while selectionRectangle is
     * non-null during a drag selection.
     */
    private static final RGB SELECTION_RECTANGLE_COLOR = new RGB(255, 255, 255);

    private static final float SELECTION_RECTANGLE_LINE_WIDTH = 0.5f;

    private static final double SELECTION_RECTANGLE_ALPHA = 0.5;

    /**
     * Each TYPES array is a list of chooser filter labels that lines up index for index with its
     * EXTENSIONS array. saveAsImage picks IMAGE_FILE_TYPES[2], the PNG label, as its default
     * filter.
     */
    private static final String[] ANIMATION_FILE_TYPES = { "GIF Files (*.gif)" },
            ANIMATION_FILE_EXTENSIONS = { "*.gif" }, IMAGE_FILE_TYPES = {
                    "GIF Files (*.gif)", "JPEG Files (*.jpg)",
                    "PNG Files (*.png)", "TIFF Files (*.tif)" },
            IMAGE_FILE_EXTENSIONS = { "*.gif", "*.jpg", "*.png", "*.tif" },
            KMZ_FILE_TYPES = { "Google Earth Files (*.kmz)" },
            KMZ_FILE_EXTENSIONS = { "*.kmz" },
            DRAWING_TOOL_FILE_TYPES = { "Drawing Tool Files (*.fxd)" },
            DRAWING_TOOL_FILE_EXTENSIONS = { "*.fxd" };

    /**
     * Written as the xmlns attribute of the kml root element that createKMZ builds.
     */
    private static final String KML_NAMESPACE = "http://www.opengis.net/kml/2.2";

    /**
     * A one-pixel off-screen image whose Graphics becomes sampleGC. Glyphs use it for measuring,
     * hit testing and painting without a screen context.
     */
    private static final BufferedImage PLACEHOLDER_IMAGE = new BufferedImage(1,
            1, BufferedImage.TYPE_INT_ARGB);

    /**
     * Sentinel for lastZoomLevel. project resets lastZoomLevel to this value, so the next paint
     * sees a zoom change and rebuilds every glyph drawable, unless a real zoom level happens to
     * equal it.
     */
    private static final double STARTING_ZOOM_LEVEL = -1000.0;

    // Classes that a saved drawing holds; a drawing file naming any other is refused.
    private static final ObjectInputFilter DRAWING_FILE_CLASSES = ObjectInputFilter.Config
            .createFilter("gov.priretec.gsd.**;java.lang.*;java.util.*;java.awt.**;java.text.*;com.vividsolutions.jts.geom.*;!*");

    /* Generic internal class for delayed execution of actions. */

    private abstract class DrawingAction {

        // /////////////////////// Fields ///////////////////////////////

        protected DrawingActionType type;

        // /////////////////////// Delegate methods /////////////////////

        public DrawingAction(DrawingActionType type) {
            // The stored type is passed to the wrapped operation when execute runs. It therefore
            // decides which stack receives the inverse of that operation.
            this.type = type;
        }

        /**
         * Called by undo and redo right after the action is popped from its stack. The wrapped
         * operation then pushes its own inverse, so the pair keeps alternating between the stacks.
         */
        public abstract void execute();

    }

    /* Internal classes for delayed execution of actions. */

    private class AdditionAction extends DrawingAction {

        // /////////////////////// Fields ///////////////////////////////

        private final Glyph glyph;

        // /////////////////////// Delegate methods /////////////////////

        public AdditionAction(Glyph glyph, DrawingActionType type) {
            super(type);
            this.glyph = glyph;
        }

        @Override
        public void execute() {
            // Pushed as the inverse of a single removal, so undoing a delete puts the glyph back
            // at the end of the glyph list, not at its old index.
            add(glyph, type);
        }

    }

    /* Class for delayed execution of multiple actions. */

    private class MultipleAdditionAction extends DrawingAction {

        // /////////////////////// Fields ///////////////////////////////

        private final List<Glyph> glyphs;

        // /////////////////////// Delegate methods /////////////////////

        public MultipleAdditionAction(List<Glyph> glyphs,
                DrawingActionType type) {
            super(type);
            this.glyphs = glyphs;
        }

        @Override
        public void execute() {
            // The list is the same object that the matching remove call received, held by
            // reference. Re-adding appends each glyph in that list's order.
            add(glyphs, type);
        }

    }

    /* Internal class for delayed execution of actions. */

    private class ReplacementAction extends DrawingAction {

        // /////////////////////// Fields ///////////////////////////////

        private final Glyph oldGlyph;

        private final Glyph glyph;

        // /////////////////////// Delegate methods /////////////////////

        public ReplacementAction(Glyph oldGlyph, Glyph glyph,
                DrawingActionType type) {
            super(type);
            this.oldGlyph = oldGlyph;
            this.glyph = glyph;
        }

        @Override
        public void execute() {
            // Built by replace with its arguments swapped, so oldGlyph here is the version
            // currently in the list and glyph is the one to restore.
            replace(oldGlyph, glyph, type);
        }

    }

    /* Class for delayed execution of multiple actions. */

    private class MultipleReplacementAction extends DrawingAction {

        // /////////////////////// Fields ///////////////////////////////

        private final List<Glyph> oldGlyphs;

        private final List<Glyph> glyphs;

        // /////////////////////// Delegate methods /////////////////////

        public MultipleReplacementAction(List<Glyph> oldGlyphs,
                List<Glyph> glyphs, DrawingActionType type) {
            super(type);
            this.oldGlyphs = oldGlyphs;
            this.glyphs = glyphs;
        }

        @Override
        public void execute() {
            // The two lists are paired by index, like the replace method this calls. Entry j of
            // oldGlyphs is found in the glyph list and overwritten with entry j of glyphs.
            replace(oldGlyphs, glyphs, type);
        }

    }

    /* Internal class for delayed execution of actions. */

    private class ReorderAction extends DrawingAction {

        // /////////////////////// Fields ///////////////////////////////

        private final List<Glyph> glyphs;

        private final List<Integer> positions;

        // /////////////////////// Delegate methods /////////////////////

        public ReorderAction(List<Glyph> glyphs, List<Integer> positions,
                DrawingActionType type) {
            super(type);
            this.glyphs = glyphs;
            this.positions = positions;
        }

        @Override
        public void execute() {
            // The glyphs and positions come from order, recorded last move first. Replaying them
            // in this order moves each glyph back to the index it had before that move.
            order(glyphs, positions, type);
        }

    }

    /* Internal class for delayed execution of actions. */

    private class RemovalAction extends DrawingAction {

        // /////////////////////// Fields ///////////////////////////////

        private final Glyph glyph;

        // /////////////////////// Delegate methods /////////////////////

        public RemovalAction(Glyph glyph, DrawingActionType type) {
            super(type);
            this.glyph = glyph;
        }

        @Override
        public void execute() {
            // Pushed as the inverse of a single add. Removal takes the glyph out of the selection
            // too and drops its cached images.
            remove(glyph, type);
        }

    }

    /* Internal class for delayed execution of multiple actions. */

    private class MultipleRemovalAction extends DrawingAction {

        // /////////////////////// Fields ///////////////////////////////

        private final List<Glyph> glyphs;

        // /////////////////////// Delegate methods /////////////////////

        public MultipleRemovalAction(List<Glyph> glyphs, DrawingActionType type) {
            super(type);
            this.glyphs = glyphs;
        }

        @Override
        public void execute() {
            // Inverse of a multiple add. Removal goes by each glyph in the stored list, so the
            // same list can later be re-added by a MultipleAdditionAction.
            remove(glyphs, type);
        }

    }

    /* Internal class for delayed execution of actions. */

    private class ClearAction extends DrawingAction {

        // /////////////////////// Delegate methods /////////////////////

        public ClearAction(DrawingActionType type) {
            super(type);
        }

        @Override
        public void execute() {
            // Inverse of populate. Running it replaces the glyph list with a new empty one and
            // stores the populated list for the next reversal.
            clear(type);
        }

    }

    /* Internal class for delayed execution of actions. */

    private class PopulateAction extends DrawingAction {

        // /////////////////////// Fields ///////////////////////////////

        private final ArrayList<Glyph> glyphs;

        // /////////////////////// Delegate methods /////////////////////

        public PopulateAction(ArrayList<Glyph> glyphs, DrawingActionType type) {
            super(type);
            this.glyphs = glyphs;
        }

        @Override
        public void execute() {
            // Holds the very list object that clear swapped out. clear installs a new list instead
            // of emptying the old one, so this list still holds every glyph when populate restores
            // it.
            populate(glyphs, type);
        }

    }

    /* Internal class for right-click menu items. */

    private abstract class RightClickMenuItem extends Action {

        // /////////////////////// Fields ///////////////////////////////

        private final String label;

        private final Glyph.EditingAction action;

        // /////////////////////// Delegate methods /////////////////////

        public RightClickMenuItem(String label, Glyph.EditingAction action,
                int type) {
            // The label is also what choice items report as the chosen value. The action's
            // identifier is the key used to look up the ConfigAction in glyphEditingAttributes.
            super(label, type);
            this.label = label;
            this.action = action;
        }

        public abstract void run();

        public String getText() {
            return label;
        }

        // ////////////////////// Protected methods ////////////////////

        protected Glyph.EditingAction getEditingAction() {
            return action;
        }

    }

    /* Internal class for right-click menu items for specific, known commands. */

    private class RightClickCommandMenuItem extends RightClickMenuItem {

        // /////////////////////// Delegate methods /////////////////////

        public RightClickCommandMenuItem(String label,
                Glyph.EditingAction action) {
            // A push button that forwards its editing action to contextMenuCommandSelected each
            // time it is clicked.
            super(label, action, AS_PUSH_BUTTON);
        }

        @Override
        public void run() {
            contextMenuCommandSelected(getEditingAction());
        }

    }

    /* Internal class for right-click menu items for toggles. */

    private class RightClickToggleMenuItem extends RightClickMenuItem {

        // /////////////////////// Delegate methods /////////////////////

        public RightClickToggleMenuItem(String label,
                Glyph.EditingAction action, boolean state) {
            super(label, action, AS_CHECK_BOX);
            // The initial checked state comes from the ToggleAction when the menu is built.
            // addContextMenuItems updates it again before each display.
            setChecked(state);
        }

        @Override
        public void run() {
            contextMenuToggleSelected(getEditingAction(), isChecked());
        }

    }

    /* Internal class for right-click menu items for choices. */

    private class RightClickChoiceMenuItem extends RightClickMenuItem {

        // /////////////////////// Delegate methods /////////////////////

        public RightClickChoiceMenuItem(String label,
                Glyph.EditingAction action, boolean chosen) {
            super(label, action, AS_RADIO_BUTTON);
            setChecked(chosen);
        }

        @Override
        public void run() {

            // Ignore selections for other options in the same group.

            if (isChecked()) {
                // A radio group calls run on both the item being unchecked and the one being
                // checked. Only the newly checked item forwards, with its label as the new value.
                contextMenuChoiceSelected(getEditingAction(), getText());
            }
        }

    }

    /* Internal class for right-click menu items with submenus. */

    private class RightClickParentMenuItem extends RightClickMenuItem implements
            IMenuCreator {

        // /////////////////////// Fields ///////////////////////////////

        private Menu menu;

        private final RightClickMenuItem[] subItems;

        // /////////////////////// Delegate methods /////////////////////

        public RightClickParentMenuItem(String label,
                Glyph.EditingAction action, RightClickMenuItem[] subItems) {
            // The drop-down style makes the menu manager use getMenuCreator, so clicking the item
            // itself does nothing.
            super(label, action, Action.AS_DROP_DOWN_MENU);
            this.subItems = subItems;
        }

        @Override
        public void run() {
            // Ignored for drop-down menu items.
        }

        public void dispose() {
            // Disposes only the most recent menu created by createMenu. getMenu calls this first,
            // so a fresh submenu is built each time the menu is shown.
            if (menu != null) {
                menu.dispose();
            }
        }

        public Menu getMenu(Control parent) {
            dispose();
            Menu menu = new Menu(parent);
            createMenu(menu);
            return menu;
        }

        /**
         * Builds the submenu as a cascade of the given parent menu and returns it. The submenu is
         * rebuilt each time, so checked and enabled states set just before display are picked up.
         */
        public Menu getMenu(Menu parent) {
            dispose();
            createMenu(parent);
            return menu;
        }

        public IMenuCreator getMenuCreator() {
            return this;
        }

        /**
         * Enabled when at least one non-null sub-item is enabled. An empty array, or one holding
         * only separators, leaves the parent disabled. Run it only after the sub-items' own states
         * are set.
         */
        public void setEnabledAsNeeded() {
            boolean enable = false;

            for (RightClickMenuItem item : subItems) {
                if (item != null && item.isEnabled()) {
                    enable = true;
                    break;
                }
            }
            setEnabled(enable);
        }

        // ////////////////////// Protected methods ////////////////////

        protected void createMenu(Menu parent) {
            // A null entry becomes an SWT separator. Other entries are wrapped in an
            // ActionContributionItem and appended, since an index of -1 means the end of the menu.
            menu = new Menu(parent);
            for (RightClickMenuItem subItem : subItems) {
                if (subItem == null) {
                    new MenuItem(menu, SWT.SEPARATOR);
                } else {
                    ActionContributionItem item = new ActionContributionItem(
                            subItem);
                    item.fill(menu, -1);
                }
            }
        }

    }

    /* Internal task that takes a screenshot of each frame in turn. */

    private abstract class TakeScreenshotsTask implements Runnable {

        // /////////////////////// Delegate methods /////////////////////

        public TakeScreenshotsTask() {
            // Default, no-arg construction.
        }

        @Override
        public void run() {
            // Runs on a worker thread started by createKMZ or createAnimatedGIF. It rewinds to the
            // first frame, captures each frame in turn, then restores the frame that was showing.
            // Screenshots run on the UI thread through VizApp.runSync and come back through the
            // shared bufferedImage field.
            prepareForScreenshots();
            IDisplayPane[] panes = getEditor().getDisplayPanes();
            // Saved so the user's frame can be restored once all frames are captured, for example
            // frame 2 of 4.
            int originalFrameIndex = frameIndex;
            int frameCount = getFrameCount();

            // A single frame needs no rewind. It is captured as it is showing.
            if (frameCount > 1) {
                if (descriptor.getFramesInfo()
                        .getFrameCount() > 0) {
                    for (IDisplayPane pane : panes) {
                        IDescriptor descriptor = pane.getRenderableDisplay()
                                .getDescriptor();
                        descriptor
                                .getFrameCoordinator()
                                .changeFrame(
                                        IFrameCoordinator.FrameChangeOperation.FIRST,
                                        IFrameCoordinator.FrameChangeMode.TIME_AND_SPACE);
                    }
                } else {
                    frameIndex = 0;
                }
                getEditor().refresh();
                // Spins until the active target has finished repainting the new frame, so the
                // screenshot shows that frame rather than the previous one.
                while (getEditor().getActiveDisplayPane().getTarget()
                        .isNeedsRefresh()) {
                    Thread.yield();
                }
            }
            // runSync blocks until the screenshot is taken on the UI thread. Only after it returns
            // is bufferedImage read on this worker thread.
            VizApp.runSync(new Runnable() {

                @Override
                public void run() {
                    bufferedImage = getEditor().screenshot();
                }
            });

            handleScreenshot(0, bufferedImage);
            // Frame 0 was captured above. Each pass steps forward one frame, either through every
            // pane's frame coordinator or through the layer's own frameIndex, then waits for the
            // repaint and captures. Three frames give screenshots 0, 1 and 2.
            for (int j = 1; j < frameCount; j++) {
                if (syncWithCaveFrames) {
                    for (IDisplayPane pane : panes) {
                        IDescriptor descriptor = pane.getRenderableDisplay()
                                .getDescriptor();
                        descriptor
                                .getFrameCoordinator()
                                .changeFrame(
                                        IFrameCoordinator.FrameChangeOperation.NEXT,
                                        IFrameCoordinator.FrameChangeMode.TIME_AND_SPACE);
                    }
                } else {
                    frameIndex++;
                }
                getEditor().refresh();
                while (getEditor().getActiveDisplayPane().getTarget()
                        .isNeedsRefresh()) {
                    Thread.yield();
                }
                VizApp.runSync(new Runnable() {

                    @Override
                    public void run() {
                        bufferedImage = getEditor().screenshot();
                    }
                });

                handleScreenshot(j, bufferedImage);
            }
            // Own frames are restored directly. Display frames are rewound to FIRST and then
            // stepped NEXT originalFrameIndex times, so an original index of 2 means FIRST
            // followed by two NEXT steps in every pane.
            if (!syncWithCaveFrames) {
                frameIndex = originalFrameIndex;
            } else {
                for (IDisplayPane pane : panes) {
                    IFrameCoordinator frameCoordinator = pane
                            .getRenderableDisplay().getDescriptor()
                            .getFrameCoordinator();
                    frameCoordinator.changeFrame(
                            IFrameCoordinator.FrameChangeOperation.FIRST,
                            IFrameCoordinator.FrameChangeMode.TIME_AND_SPACE);
                    for (int j = 0; j < originalFrameIndex; j++) {
                        frameCoordinator.changeFrame(
                                IFrameCoordinator.FrameChangeOperation.NEXT,
                                IFrameCoordinator.FrameChangeMode.TIME_AND_SPACE);
                    }
                }
            }
            getEditor().refresh();
            finishWithScreenshots();
        }

        // ////////////////////// Protected methods ////////////////////

        protected abstract void prepareForScreenshots();

        protected abstract void handleScreenshot(int frameIndex,
                BufferedImage screenshot);

        protected abstract void finishWithScreenshots();

    }

    private class GenerateAnimatedGIFTask extends TakeScreenshotsTask {

        // /////////////////////// Fields ///////////////////////////////

        private final String filePath;

        private final Runnable runnable;

        private AnnoGIFEncoder gifEncoder;

        // /////////////////////// Delegate methods /////////////////////

        public GenerateAnimatedGIFTask(String filePath, Runnable runnable) {
            this.filePath = filePath;
            this.runnable = runnable;
        }

        // ////////////////////// Protected methods ////////////////////

        @Override
        protected void prepareForScreenshots() {
            // The encoder is opened on the target path before any frame is added. handleScreenshot
            // appends frames in capture order and finishWithScreenshots closes it.
            gifEncoder = new AnnoGIFEncoder();
            gifEncoder.start(filePath);
            IPersistentPreferenceStore preferenceStore = Activator.getDefault()
                    .getPreferenceStore();
            // The preference is in seconds. Values below one keep their fraction, so 0.5 gives 500
            // ms. Larger values are floored to whole seconds, so 2.7 gives 2000 ms.
            double gifFrameDelayTime = preferenceStore
                    .getDouble("defaultAnimatedGIFDelay");
            if (gifFrameDelayTime < 1.0) {
                gifEncoder.setDelay((int) (gifFrameDelayTime * 1000));
            } else {
                gifEncoder.setDelay((int) (Math.floor(gifFrameDelayTime) * 1000));
            }
            gifEncoder.setRepeat(0);
        }

        @Override
        protected void handleScreenshot(int frame, BufferedImage screenshot) {
            gifEncoder.addFrame(bufferedImage);
        }

        @Override
        protected void finishWithScreenshots() {
            // The file is completed before the optional callback runs. The callback continues
            // send-to-web on this worker thread.
            gifEncoder.finish();
            if (runnable != null) {
                runnable.run();
            }
        }

    }

    private class GenerateOverlayKMZTask extends TakeScreenshotsTask {

        // /////////////////////// Fields ///////////////////////////////

        private ArrayList<File> imageFiles;

        private final Rectangle clipRect;

        private final double north;

        private final double south;

        private final double east;

        private final double west;

        private final File kmzFile;

        private final Runnable runnable;

        // /////////////////////// Delegate methods /////////////////////

        public GenerateOverlayKMZTask(Rectangle clipRect, double north,
                double south, double east, double west, File kmzFile,
                Runnable runnable) {
            this.clipRect = clipRect;
            this.north = north;
            this.south = south;
            this.east = east;
            this.west = west;
            this.kmzFile = kmzFile;
            this.runnable = runnable;
        }

        // ////////////////////// Protected methods ////////////////////

        @Override
        protected void prepareForScreenshots() {
            // A fresh list per run. handleScreenshot adds one temporary PNG per captured frame,
            // and createKMZ zips these and then deletes them.
            imageFiles = new ArrayList<File>();

            // //////////////////////////////////////////////
            // Set the valid rect and clipping rect.
            // //////////////////////////////////////////////

            // Take the intersection of the valid coordinates rectangle and
            // clipRect. Note that getValidWorldCoordinatesClippingRect
            // returns a Rectangle in display coordinates.

            kmzImageDisplayCoordsRect = getValidWorldCoordinatesClippingRect();
            System.err
                    .println("AnnoDrawingLayer: Main pane valid coordinates rectangle: "
                            + kmzImageDisplayCoordsRect);
            System.err.println("AnnoDrawingLayer: Main pane clipping rectangle: "
                    + clipRect);

            // Trims the map's valid drawing area to the pane bounds handed in by createKMZ.
            kmzImageDisplayCoordsRect = kmzImageDisplayCoordsRect.intersection(clipRect);
            System.err.println("AnnoDrawingLayer: Combination rectangle: "
                    + kmzImageDisplayCoordsRect);

            // //////////////////////////////////////////////
            // End set valid rect
            // //////////////////////////////////////////////

        }

        @Override
        protected void handleScreenshot(int frame, BufferedImage screenshot) {

            // The conversion runs on the UI thread. If it throws, the error is logged and the
            // unconverted screenshot is what gets written.
            bufferedImage = screenshot; // Set the screenshot.

            // Convert the image for Google Earth.

            VizApp.runSync(new Runnable() {

                @Override
                public void run() {

                    ImageUtility imageUtility = new ImageUtility();

                    try {
                        bufferedImage = imageUtility.convertCaveImageToGoogleEarth(
                                bufferedImage, getEditor(), descriptor);
                    } catch (Exception e) {
                        System.err.println("AnnoDrawingLayer: Error!");
                        e.printStackTrace(System.err);
                    }
                }

            });

            screenshot = bufferedImage; // Reset screenshot.

            // Now write the converted image out.

            File imageFile = null;

            try {
                // Each frame gets its own temporary PNG. A file is added to imageFiles only if the
                // write completes, so failed frames are simply missing from the overlay list.
                imageFile = File.createTempFile("kmzOverlayImage", ".png");
                ImageWriter writer = ImageIO.getImageWritersByFormatName("png")
                        .next();
                ImageOutputStream outputStream = ImageIO
                        .createImageOutputStream(imageFile);
                writer.setOutput(outputStream);
                writer.write(screenshot);
                outputStream.close();
                outputStream = null; // ensure OutputStream closed
                imageFiles.add(imageFile);
            } catch (Exception e) {
                System.err
                        .println("AnnoDrawingLayer: Could not write out screenshot image to "
                                + imageFile.getPath() + ": " + e);
            }
        }

        @Override
        protected void finishWithScreenshots() {
            // Every image in the list becomes one ground overlay sharing the same north, south,
            // east and west bounds.
            createKMZ(kmzFile, imageFiles, north, south, east, west);
            if (runnable != null) {
                runnable.run();
            }
        }

    }

    // /////////////////////// Fields ///////////////////////////////

    private final Action deselectMenuItem = new RightClickCommandMenuItem(
            "Deselect", null) {

        // Selected glyphs are marked for refresh before the set is cleared. The next paint then
        // finds them unselected and drops their highlighted images.
        @Override
        public void run() {
            glyphsNeedingRefresh.addAll(glyphsSelected);
            glyphsSelected.clear();
            selectionChanged();
            getEditor().refresh();
        }

    };

    /**
     * Starts as null so the first checkBaseDataDirectory call always derives and creates the data
     * subdirectories.
     */
    private String lastBaseDataDirectory = null;

    private String defaultKMZDirectory = null;

    private String defaultKMZFile = "CAVEDrawing.kmz";

    private String sendToWebScriptDirectory = null;

    /**
     * The user location directory of the platform. Send-to-web writes its image, its KMZ and the
     * site identifier file here.
     */
    private final String sendToWebDataDirectory = Platform.getUserLocation()
            .getURL().getPath().toString();

    private String defaultImageDirectory = null;

    private String defaultImageFile = "CAVEDrawing.jpg";

    private String defaultAnimationFile = "graphiCast.gif";

    private String defaultBackgroundDirectory = null;

    private String defaultBackgroundImageFile = "";

    private String defaultDrawingDirectory = null;

    private String baseDrawingDirectory = null;

    private String defaultDrawingFile = "CAVEDrawing.fxd";

    /**
     * The last cursor set by changeCursorForEdit, with -1 meaning the default cursor. It lets
     * repeated requests for the same cursor return early.
     */
    private int cursor = -1;

    /**
     * The main pane's valid drawing rectangle from the current paint. paintInternal compares it
     * with the previous one to decide whether every glyph image must be rebuilt.
     */
    private Rectangle mainPaneRect = null;

    /**
     * mainPaneRect clipped to the canvas bounds. It is the clip passed to paintAsImage and sets
     * the size of side pane images.
     */
    private Rectangle mainPaneClippingRect = null;

    private Rectangle kmzImageDisplayCoordsRect = null; /*
                                                         * KMZ image area in
                                                         * display coordinates.
                                                         */

    private IImage[] sidePaneImages = null;

    /**
     * sidePaneImages holds one baked raster per frame for when painting moves off the main pane.
     * Unoccupied frames stay null. These coordinates are the shared upper-left and lower-right
     * world corners, each as x, y, z. While sidePaneImages is non-null, isEditable returns false.
     */
    private double[][] sidePaneImageCoords = null;

    /**
     * The last visibility seen by propertiesChanged, used to react only when visibility actually
     * flips.
     */
    private boolean isVisible = true;

    /**
     * A cached copy of the superclass editability. checkEditability compares it with
     * super.isEditable and flips it when they differ.
     */
    private boolean isEditable = true;

    /**
     * Kept in a field so the listener can remove itself before unloading the tool.
     */
    private IRenderableDisplayChangedListener fourPanelChangeListener = null;

    /**
     * Used as LIFO stacks through push and pop. Undo and redo pop from one stack and the executed
     * action pushes its inverse onto the other.
     */
    private final ArrayDeque<DrawingAction> undoStack = new ArrayDeque<DrawingAction>();

    private final ArrayDeque<DrawingAction> redoStack = new ArrayDeque<DrawingAction>();

    /**
     * Handed out to creation code through getGlyphCreationParams. It is only created here.
     */
    private final HashMap<String, Object> glyphCreationParams;

    /**
     * Each of the three maps is filled by its own call. Creation settings, context-menu states and
     * palette states are therefore looked up in separate maps.
     */
    private final HashMap<String, ConfigAction> glyphCreationAttributes;

    private final HashMap<String, ConfigAction> glyphEditingAttributes;

    private final HashMap<String, ConfigAction> glyphPaletteAttributes;

    /**
     * Top-level context-menu entries in display order, with null for separators.
     * allRightClickMenuItems also holds nested items and choice sub-items, so their states can be
     * updated before display.
     */
    private ArrayList<RightClickMenuItem> rightClickMenuItems = null;

    private ArrayList<RightClickMenuItem> allRightClickMenuItems = null;

    /**
     * glyphsBeingEdited holds the in-progress versions. The old versions list pairs with them by
     * index for replace, and is null when the edited glyphs are new. The identity set lets paint
     * skip the old images.
     */
    private ArrayList<Glyph> glyphsBeingEdited = null;

    private ArrayList<Glyph> oldVersionsOfGlyphsBeingEdited = null;

    private IdentityHashSet<Glyph> oldVersionsOfGlyphsBeingEditedSet = null;

    /**
     * Identity-based, so two glyphs that compare equal are still tracked separately.
     */
    private final IdentityHashSet<Glyph> glyphsSelected = new IdentityHashSet<Glyph>();

    /**
     * Uses equals and hashCode, unlike the identity maps. paintInternal rebuilds drawables for
     * these glyphs and then clears the set.
     */
    private final HashSet<Glyph> glyphsNeedingRefresh = new HashSet<Glyph>();

    /**
     * At most one glyph is refreshed by the timer at a time. While it is set, every paint rebuilds
     * that glyph's drawable.
     */
    private TimerRefreshableGlyph glyphRefreshingOnTimer = null;

    private Timer refreshTimer = null;

    private final Graphics sampleGC = PLACEHOLDER_IMAGE.getGraphics();

    private Glyph.EditVisualCues visualCues = Glyph.EditVisualCues.NONE;

    /**
     * Stays true once set until paintInternal rebuilds all drawables and clears it.
     */
    private boolean visualCuesChanged = false;

    private double lastZoomLevel = STARTING_ZOOM_LEVEL;

    /**
     * Whether the previous paint happened in the main pane. A change in this value triggers the
     * side pane image logic in paintInternal.
     */
    private boolean wasDrawingInMainPane = false;

    /**
     * Set when the tool becomes visible again. The next paint restores the input handler, tool
     * bars, palette and timer, then clears it.
     */
    private boolean justReactivated = false;

    /**
     * Set on reactivation so the mouse release that goes with an earlier press is ignored. Reading
     * it through ignoreNextMouseRelease resets it.
     */
    private boolean ignoreNextMouseRelease = false;

    /**
     * Screen position of the last right click. It is used to query editing actions and is passed
     * on when a context-menu action runs.
     */
    private final Point lastRightClick = new Point();

    private GlyphAction.GlyphInputHandler inputHandler = null;

    private AnnoMainToolBar toolBar = null;

    private AnnoShadowToolBar shadowToolBar = null;

    private AnnoEditPalette palette = null;

    private boolean shadowToolBarVisible = false;

    private boolean propertiesPaletteVisible = true;

    /**
     * Ordered bottom to top. Paint draws in list order and hit testing scans from the end.
     * initInternal creates the list, and clear and populate replace the whole object.
     */
    private ArrayList<Glyph> glyphs;

    /**
     * The four caches are keyed by glyph identity. Each world-coordinate entry holds two rows, the
     * upper-left and lower-right image corners, each as x, y, z.
     */
    private IdentityHashMap<Glyph, IImage> imagesForGlyphs;

    private IdentityHashMap<Glyph, double[][]> worldCoordsForGlyphs;

    private IdentityHashMap<Glyph, IImage> imagesSelectedForGlyphs;

    private IdentityHashMap<Glyph, double[][]> worldCoordsSelectedForGlyphs;

    private boolean isLooping = false;

    /**
     * True when the descriptor has frames. The layer then follows the display's frame index and
     * count. Otherwise it keeps its own frameIndex, and the frame count comes from the frames
     * glyphs occupy.
     */
    private boolean syncWithCaveFrames = true;

    private int frameIndex = 0;

    /**
     * Only meaningful while syncing with display frames. paintInternal sets it from the
     * descriptor.
     */
    private int frameCount = -1;

    /**
     * The drag start, the current drag end, and the rectangle drawn for them in grid coordinates.
     * All are cleared when the selection attempt ends.
     */
    private Point selectionPoint = null;

    private Point selectionPoint2 = null;

    private IExtent selectionRectangle = null;

    private boolean multipleSelectionAllowed = false;

    private IGraphicsTarget target;

    /**
     * A hand-off field. Code run through VizApp.runSync on the UI thread writes screenshots here,
     * and worker threads read them after runSync returns.
     */
    private BufferedImage bufferedImage;

    /**
     * Non-null only while a chooser is open. getFileFromUser returns null instead of opening a
     * second chooser.
     */
    private AnnoJFileChooser fileChooser = null;

    // /////////////////////// Public methods ///////////////////////////

    /**
     * Constructor. The tool bars, palette, context menu items and refresh
     * timer are set up on the display thread.
     */
    public AnnoDrawingLayer(final AnnotationResourceData resourceData,
            final LoadProperties loadProperties,
            final MapDescriptor mapDescriptor) {
        super(resourceData, loadProperties);
        // Set before the environment and the AnnoCoordConverter instances read this layer's
        // descriptor.
        descriptor = mapDescriptor;

        AnnoEnvironment.setApplicationEnvironment(new AnnoEnvironment(this));

        // Creates the image, script, background and drawing directories under the configured base
        // directory if they are missing.
        checkBaseDataDirectory();

        glyphCreationParams = new HashMap<String, Object>();

        glyphCreationAttributes = new HashMap<String, ConfigAction>();
        AnnoGlyphEditingActions.addGlyphEditingActions(glyphCreationAttributes);

        glyphEditingAttributes = new HashMap<String, ConfigAction>();
        AnnoGlyphEditingActions.addGlyphEditingActions(glyphEditingAttributes);

        glyphPaletteAttributes = new HashMap<String, ConfigAction>();
        AnnoGlyphEditingActions.addGlyphEditingActions(glyphPaletteAttributes);

        Runnable constructionFinisher = new Runnable() {

            @Override
            public void run() {

                // Opens the main tool bar now. The shadow tool bar is only created, because
                // shadowToolBarVisible starts false. The palette opens because
                // propertiesPaletteVisible starts true.
                getMainToolBar().open();

                getShadowToolBar();
                getPropertiesPalette().open();

                createRightClickMenuItems();

                // Activating any perspective unloads the tool. Perspective changes within the page
                // are ignored.
                PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .addPerspectiveListener(new IPerspectiveListener() {

                            @Override
                            public void perspectiveActivated(
                                    IWorkbenchPage page,
                                    IPerspectiveDescriptor perspective) {
                                unload();
                            }

                            @Override
                            public void perspectiveChanged(
                                    IWorkbenchPage page,
                                    IPerspectiveDescriptor perspective,
                                    String changeId) {
                                // Does nothing.
                            }

                        });

                // Create the glyph refresh timer.

                refreshTimer = new Timer(500, new ActionListener() {

                    // Fires every 500 ms once started. If a glyph asked for timed refresh, it is
                    // advanced and repainted. Otherwise a tick while outside side pane mode and
                    // with the editor not looping ends looping mode, which stops the timer. So
                    // this timer also detects the end of a loop.
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (glyphRefreshingOnTimer != null) {
                            glyphRefreshingOnTimer.timerTriggeredRefresh();
                            getEditor().refresh();
                        } else if (sidePaneImages == null
                                && !getEditor().getLoopProperties().isLooping()) {
                            loopingSet(false);
                            if (AnnoDrawingLayer.super.isEditable()
                                    && visualCues != Glyph.EditVisualCues.NONE) {
                                getEditor().refresh();
                            }
                        }
                    }

                });

                // Both editors get this layer as their client. Their change and finish callbacks
                // arrive through the handle methods below.
                GlyphTextEditor.initialize(AnnoDrawingLayer.this,
                        new TextEditKeystrokeMonitor(),
                        new TextEditClipboardManager());
                GlyphNodeEditor.initialize(AnnoDrawingLayer.this,
                        new NodeEditKeystrokeMonitor());
            }

        };

        // Runs inline on the SWT thread, otherwise asynchronously. Called off that thread, the
        // constructor can return before the tool bars, palette and timer exist.
        if (Display.getDefault().getThread() == Thread.currentThread()) {
            constructionFinisher.run();
        } else {
            Display.getDefault().asyncExec(constructionFinisher);
        }
    }

    // /////////////////////// Protected static methods /////////////////

    protected static boolean isGlyphShowingInFrame(Glyph glyph, int frameIndex) {

        // A frame value of -1000 means the glyph is shown in all frames.

        if (glyph.getFrame() == Glyph.ALL_FRAMES || glyph.getFrame() == frameIndex) {
            return true;
        }
        return false;
    }

    /**
     * A null value produces an empty element with no text child.
     */
    protected static Element createElement(Document document, String name,
            String value) {
        Element element = document.createElement(name);
        if (value != null) {
            element.appendChild(document.createTextNode(value));
        }
        return element;
    }

    // /////////////////////// Public methods ///////////////////////////

    @Override
    public boolean isEditable() {
        // Editing is refused while the display is looping or while side pane images are shown,
        // even when the superclass allows it.
        if (super.isEditable() && !isLooping && sidePaneImages == null) {
            return true;
        }
        return false;
    }

    /**
     * Enables or disables buttons and updates other state associated with
     * whether the tool layer is editable.
     */
    public void checkEditability() {
        // Acts only when the cached flag differs from the superclass. Becoming editable while
        // looping leaves the tool bar disabled, and loopingSet re-enables it later. Any change
        // with visual cues on forces all glyph images to be rebuilt.
        if (isEditable != super.isEditable()) {
            cancelEdit();
            resetSelection(true);
            isEditable = !isEditable;
            if (!isEditable) {
                toolBar.setItemsEnabled(false);
            } else if (!isLooping) {
                toolBar.setItemsEnabled(true);
                setUndoRedoState();
            }
            if (visualCues != Glyph.EditVisualCues.NONE) {
                visualCuesChanged = true;
            }
        }
    }

    public void handleForwardedKeyPress(KeyEvent e) {
        // Requires an input handler to be set. Key codes are the SWT codes from the forwarded
        // event.
        inputHandler.handleKeyDown(e.keyCode);
    }

    public void handleForwardedKeyRelease(KeyEvent e) {
        inputHandler.handleKeyUp(e.keyCode);
    }

    public Graphics getSampleGraphics() {
        return sampleGC;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    /**
     * With own frames and a count of 3, index 2 wraps to 0. The edit and selection are dropped
     * without an immediate refresh, and the editor refresh at the end repaints.
     */
    public void advanceFrameIndex() {

        // Does nothing if using CAVE frames.

        if (syncWithCaveFrames) {
            return;
        }

        // Cancels edit and removes selection, then increments the frame index,
        // rolling over to zero if needed.

        cancelEdit(false);
        resetSelection(false);
        if (++frameIndex >= getFrameCount()) {
            frameIndex = 0;
        }
        getEditor().refresh();
    }

    /**
     * With own frames this is the highest occupied frame plus one. Glyphs on frames 0 and 3 give
     * 4, and an empty drawing gives 1.
     */
    public int getFrameCount() {
        if (syncWithCaveFrames) {
            return frameCount;
        }
        return getFrameCountFromOccupiedFrames(getFrameIndicesContainingGlyphs());
    }

    public HashMap<String, Object> getGlyphCreationParams() {
        return glyphCreationParams;
    }

    public HashMap<String, ConfigAction> getGlyphAttributes() {
        return glyphCreationAttributes;
    }

    public HashMap<String, ConfigAction> getGlyphPaletteAttributes() {
        return glyphPaletteAttributes;
    }

    public Glyph getTopmostGlyphContainingPoint(Point point) {
        return getTopmostGlyphContainingPoint(point, new AnnoCoordConverter(
                this));
    }

    /**
     * The flag is remembered so that reactivating the tool reopens the shadow tool bar only if it
     * was showing.
     */
    public void setShadowToolbarVisibility(boolean visible) {
        shadowToolBarVisible = visible;
        if (visible) {
            shadowToolBar.open();
        } else {
            shadowToolBar.close();
        }
    }

    public void setSelectedGlyphsPropertiesPaletteVisibility(boolean visible) {
        propertiesPaletteVisible = visible;
        if (visible) {
            palette.open();
        } else {
            palette.close();
        }
    }

    @Override
    public void project(CoordinateReferenceSystem crs) throws VizException {
        // A new projection moves every glyph. Resetting lastZoomLevel makes the next paint rebuild
        // all drawables.
        cancelEdit();
        lastZoomLevel = STARTING_ZOOM_LEVEL;
        super.project(crs);
        getEditor().refresh();
    }

    public void startEdit(List<Glyph> glyphsBeingEdited,
            List<Glyph> oldVersionsOfGlyphsBeingEdited, boolean makeSelected,
            boolean updateProperties) {
        // Both lists are copied so later changes by the caller do not alter the edit. Passing null
        // old versions marks the glyphs as new, so finishEdit adds them instead of replacing.
        this.glyphsBeingEdited = new ArrayList<Glyph>(glyphsBeingEdited);
        glyphsNeedingRefresh.addAll(glyphsBeingEdited);
        this.oldVersionsOfGlyphsBeingEdited = oldVersionsOfGlyphsBeingEdited == null ? null
                : new ArrayList<Glyph>(oldVersionsOfGlyphsBeingEdited);
        this.oldVersionsOfGlyphsBeingEditedSet = oldVersionsOfGlyphsBeingEdited == null ? null
                : new IdentityHashSet<Glyph>(oldVersionsOfGlyphsBeingEdited);
        // The previous selection is marked for repaint before clearing. With makeSelected, the
        // edited glyphs become the selection.
        glyphsNeedingRefresh.addAll(glyphsSelected);
        glyphsSelected.clear();
        if (makeSelected) {
            glyphsSelected.addAll(glyphsBeingEdited);
        }
        if (updateProperties) {
            selectionChanged();
        }
        getEditor().refresh();
    }

    public void changeCursorForEdit(int cursor) {
        // Cursor changes apply only while an edit is in progress. finishEdit and cancelEdit
        // therefore reset the cursor before clearing glyphsBeingEdited.
        if (glyphsBeingEdited == null || glyphsBeingEdited.isEmpty()) {
            return;
        }

        // Map the AWT cursor type to the corresponding SWT cursor, with -1
        // meaning the default cursor.

        switch (cursor) {
        case 0:
            cursor = -1;
            break;
        case 1:
            cursor = 2;
            break;
        case 2:
            cursor = 19;
            break;
        case 6:
            cursor = 8;
            break;
        case 7:
            cursor = 6;
            break;
        case 8:
            cursor = 7;
            break;
        case 10:
            cursor = 9;
            break;
        case 12:
            cursor = 21;
            break;
        case 13:
            cursor = 5;
            break;
        default:
            // An unmapped AWT type is logged and leaves the cursor as it is.
            System.err.println("AnnoDrawingLayer: Unknown AWT cursor type "
                    + cursor + ".");
            return;
        }
        // The parameter now holds the mapped value. Matching the cached cursor skips creating a
        // new one.
        if (cursor == this.cursor) {
            return;
        }

        this.cursor = cursor;
        Canvas canvas = ((VizDisplayPane) getEditor().getActiveDisplayPane())
                .getCanvas();
        // The canvas's current cursor is disposed before a new one is set. A mapped value of -1
        // restores the default with null.
        Cursor theCursor = canvas.getCursor();
        if (theCursor != null) {
            theCursor.dispose();
        }
        if (cursor == -1) {
            canvas.setCursor(null);
        } else {
            canvas.setCursor(new Cursor(Display.getCurrent(), cursor));
        }
    }

    @Override
    public void handleKeystrokeNodeChangeOccurring(Glyph glyphBeingEdited) {
        // Does nothing.
    }

    @Override
    public void handleKeystrokeNodeChangeOccurred(Glyph glyphBeingEdited) {
        // Each keystroke that moves a node only repaints the glyph. Committing happens in
        // finishEdit.
        continueEdit(glyphBeingEdited);
    }

    @Override
    public void handleTextEditChangeOccurring(Glyph glyphBeingEdited) {
        // Does nothing.
    }

    @Override
    public void handleTextEditChangeOccurred(Glyph glyphBeingEdited) {
        continueEdit(glyphBeingEdited);
    }

    @Override
    public void handleTextEditFinished(Glyph glyphBeingEdited) {
        ArrayList<Glyph> list = new ArrayList<Glyph>();
        list.add(glyphBeingEdited);
        // Wraps the single glyph in a list for finishEdit.
        finishEdit(list);
    }

    public void continueEdit(Glyph glyphBeingEdited) {

        // Adds the specified glyph to the list needing refresh and refreshes the
        // editor.

        glyphsNeedingRefresh.add(glyphBeingEdited);
        // Marking the glyph makes the next paint rebuild only its drawables rather than every
        // glyph's.
        getEditor().refresh();

    }

    public void continueEdit(List<Glyph> glyphsBeingEdited) {

        // Adds the specified glyphs to the list needing refresh and refreshes
        // the editor.

        glyphsNeedingRefresh.addAll(glyphsBeingEdited);
        getEditor().refresh();

    }

    // Any place that could call this must ensure that it's only
    // called once per edit.

    public void finishEdit(List<Glyph> glyphsBeingEdited) {
        // Commits the layer's own glyphsBeingEdited and old versions. A call with no edit in
        // progress does nothing, so extra calls after the first are harmless. The cursor is reset
        // while the edit is still recorded, because changeCursorForEdit returns early without it.
        if (this.glyphsBeingEdited == null || this.glyphsBeingEdited.isEmpty()) {
            return;
        }

        // Change the cursor back to the default.

        changeCursorForEdit(0);

        // If old versions exist, the edit replaces them; otherwise the glyphs
        // are new.

        if (oldVersionsOfGlyphsBeingEdited != null) {

            // Old and new versions are paired by index, so entry j of the new list replaces entry
            // j of the old list in the drawing. Copies keep the undo entry independent of these
            // fields.
            ArrayList<Glyph> oldGlyphs = new ArrayList<Glyph>(
                    oldVersionsOfGlyphsBeingEdited);
            ArrayList<Glyph> newGlyphs = new ArrayList<Glyph>(glyphsBeingEdited);
            replace(oldGlyphs, newGlyphs);
            oldVersionsOfGlyphsBeingEdited = null;
            oldVersionsOfGlyphsBeingEditedSet = null;

        } else {
            add(new ArrayList(glyphsBeingEdited)); // Use copy in case
                                                   // original
                                                   // list changes
        }
        setUndoRedoState();

        // End the edit and refresh the editor.

        this.glyphsBeingEdited = null;
        getEditor().refresh();
    }

    public void cancelEdit() {
        cancelEdit(true);
    }

    public void clearAll() {
        // Calls methods to clear the state and visuals.

        cancelEdit(false);
        resetSelection(false);
        // clear pushes a PopulateAction holding the old list, so clearing everything can be
        // undone.
        clear();
        setUndoRedoState();
        getEditor().refresh();

    }

    public void addToOtherFrames(List<Glyph> glyphs) {
        // Appends the copies to the drawing as one undoable addition.
        add(glyphs);
        setUndoRedoState();
    }

    public void reorder(List<Glyph> glyphs, boolean forward, boolean allTheWay) {
        order(glyphs, forward, allTheWay);
        setUndoRedoState();
        getEditor().refresh();
    }

    public void delete(List<Glyph> glyphs) {
        remove(glyphs);
        setUndoRedoState();
        getEditor().refresh();
    }

    /**
     * The glyph's timerTriggeredRefresh runs on each tick of the shared timer's fixed period.
     * Stopping it drops the glyph.
     */
    @Override
    public void startRefreshTimer(TimerRefreshableGlyph glyph,
            int delayBeforeFirstTimeoutMilliseconds) {
        glyphRefreshingOnTimer = glyph;
        refreshTimer.restart();
    }

    @Override
    public void stopRefreshTimer(TimerRefreshableGlyph glyph) {
        refreshTimer.stop();
        glyphRefreshingOnTimer = null;
    }

    /**
     * A left or other press only resets the release flag. A right press (button 3) records the
     * point and selects the topmost glyph under it. Without multiple selection that glyph replaces
     * the selection. Clicking empty space leaves the selection as it is.
     */
    public void mouseButtonPressed(int button, int x, int y) {

        // Resets the ignore mouse release flag whenever the mouse is pressed,
        // regardless of whether or when
        // the next mouse release occurs.

        ignoreNextMouseRelease = false;

        // If the right button is clicked, then updates anything necessary for
        // the context menu.

        if (button == 3) {

            // Makes a note of the last right click.

            lastRightClick.x = x;
            lastRightClick.y = y;

            // Selects the glyph containing the right click, ONLY IF there was
            // one.

            Glyph glyph = getTopmostGlyphContainingPoint(lastRightClick,
                    new AnnoCoordConverter(this));
            if (glyph != null) {
                if (!multipleSelectionAllowed) {
                    glyphsNeedingRefresh.addAll(glyphsSelected);
                    glyphsSelected.clear();
                }
                glyphsNeedingRefresh.add(glyph);
                glyphsSelected.add(glyph);
                selectionChanged();
                getEditor().refresh();
            }
        }
    }

    public void addContextMenuItems(IMenuManager menuManager, int x, int y) {
        // No menu items are added during an edit, while not editable, or with nothing selected.
        if (glyphsBeingEdited != null && glyphsBeingEdited.size() > 0
                || !isEditable() || glyphsSelected.isEmpty()) {
            return;
        }

        // Intersect the valid editing actions of all selected glyphs.

        Map<String, ConfigAction> attributes = null;
        // The first glyph's valid actions start the result. Each later glyph removes actions it
        // lacks and narrows shared ones with intersectWith. If A offers colour and width and B
        // offers only colour, the menu enables only colour.
        CoordConverter transformer = new AnnoCoordConverter(this);

        for (Glyph glyph : glyphsSelected) {

            Map<String, ConfigAction> theseAttributes = glyph
                    .getValidEditingActions(glyphEditingAttributes,
                            lastRightClick, sampleGC, transformer,
                            glyphsSelected.size() > 1);
            if (attributes == null) {
                attributes = theseAttributes;
            } else {
                // Keys are collected and removed after the loop, since the map cannot be changed
                // while its key set is being iterated.
                Iterator<String> iter = attributes.keySet().iterator();
                HashSet<String> toBeRemoved = new HashSet<String>();
                while (iter.hasNext()) {
                    String name = iter.next();
                    ConfigAction action = theseAttributes.get(name);
                    if (action != null) {
                        attributes.get(name).intersectWith(action);
                    } else {
                        toBeRemoved.add(name);
                    }
                }
                iter = toBeRemoved.iterator();
                while (iter.hasNext()) {
                    attributes.remove(iter.next());
                }
            }
        }

        // Apply values and states as appropriate.

        for (RightClickMenuItem item : allRightClickMenuItems) {
            // Items whose identifier is absent from the intersected actions are disabled. Enabled
            // choice items are checked when their label equals the current value, using the value
            // label for colour choices. Toggles take the current state.
            if (item != null) {
                ConfigAction action = attributes
                        .get(item.action.getIdentifier());
                if (action == null) {
                    item.setEnabled(false);
                } else {
                    item.setEnabled(true);
                    if (item instanceof RightClickParentMenuItem) {
                        // No state variable.
                    } else if (action instanceof ColorChoiceAction) {
                        ((RightClickChoiceMenuItem) item)
                                .setChecked(item.getText().equals(
                                        ((ColorChoiceAction) action)
                                                .getValueLabel()));
                    } else if (action instanceof ChoiceAction) {
                        ((RightClickChoiceMenuItem) item).setChecked(item
                                .getText()
                                .equals(((ChoiceAction) action).getValue()));
                    } else if (action instanceof ToggleAction) {
                        ((RightClickToggleMenuItem) item)
                                .setChecked(((ToggleAction) action).getState());
                    }
                }
            }
        }

        // Runs after every child's state is set, so each parent is enabled exactly when one of its
        // children is.
        for (RightClickMenuItem item : allRightClickMenuItems) {
            if (item instanceof RightClickParentMenuItem) {
                ((RightClickParentMenuItem) item).setEnabledAsNeeded();
            }
        }

        // Actually add the menu items.

        for (RightClickMenuItem item : rightClickMenuItems) {
            // Only top-level items are added here. Nested items appear through their parent's menu
            // creator.
            if (item == null) {
                menuManager.add(new Separator());
            } else {
                menuManager.add(item);
            }
        }

        // Add separator and then add the option to deselect.

        menuManager.add(new Separator());
        menuManager.add(deselectMenuItem);
    }

    // Reverts to the default zoom amount and coordinate.

    public void resetZoomToDefault() {
        // Zoom level and centre come from preference keys. setZoom applies them to the active
        // pane.
        IPersistentPreferenceStore preferenceStore = Activator.getDefault()
                .getPreferenceStore();
        double[] zoomCenter = new double[] {
                preferenceStore.getDouble("defaultZoomCenterX"),
                preferenceStore.getDouble("defaultZoomCenterY") };
        double zoomLevel = preferenceStore.getDouble("defaultZoomLevel");
        setZoom(zoomLevel, zoomCenter);
    }

    public void centerDrawingCursor() {
        cancelEdit();
    }

    /**
     * Popping an empty ArrayDeque throws NoSuchElementException, so this must only be called when
     * the undo stack has entries.
     */
    public void undo() {

        // Cancels the edit and removes the selection.

        cancelEdit(false);
        resetSelection(false);

        // The popped action runs with type UNDO, so its inverse lands on the redo stack.
        undoStack.pop().execute();

        // Enables/disables tools and refreshes the editor.
        setUndoRedoState();
        getEditor().refresh();

    }

    public void redo() {

        // Cancels the edit and removes the selection.

        cancelEdit(false);
        resetSelection(false);

        // The popped action runs with type REDO, so its inverse goes back onto the undo stack
        // without clearing redo.
        redoStack.pop().execute();

        // Enables/disables tools and refreshes the editor.
        setUndoRedoState();
        getEditor().refresh();

    }

    public AnnoMainToolBar getMainToolBar() {
        // Created lazily against the workbench shell. A VizException is swallowed and the method
        // returns null.
        try {
            if (toolBar == null) {
                toolBar = new AnnoMainToolBar(PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getShell(), this);
            }
        } catch (VizException e) {
            // Ignore.
        }
        return toolBar;
    }

    public AnnoShadowToolBar getShadowToolBar() {
        try {
            if (shadowToolBar == null) {
                shadowToolBar = new AnnoShadowToolBar(PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getShell(), this);
            }
        } catch (VizException e) {
            // Ignore.
        }
        return shadowToolBar;
    }

    public AnnoEditPalette getPropertiesPalette() {
        try {
            if (palette == null) {
                palette = new AnnoEditPalette(PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getShell(), this);
            }
        } catch (VizException e) {
            // Ignore.
        }
        return palette;
    }

    public void selectionAttemptStarted(Point point) {

        // Force the point onto the valid drawing area, then accept it as the
        // initial point.

        ensurePointValid(point);
        // The point object itself is kept and later changed in place, so callers should not reuse
        // it.
        selectionPoint = point;
    }

    public void selectionAttemptDragged(Point point) {

        // Force the point onto the valid drawing area.

        ensurePointValid(point);

        // Accept this as the second point if it's not the initial point.

        if (point.equals(selectionPoint)) {
            // A drag back onto the start point drops the rubber-band rectangle.
            selectionPoint2 = null;
            selectionRectangle = null;
        } else {
            selectionPoint2 = point;

            MapRenderableDisplay renderableDisplay = (MapRenderableDisplay) getEditor()
                    .getActiveDisplayPane().getRenderableDisplay();
            // Both corners are converted to grid coordinates and ordered per axis. Corners at x 10
            // and 40 and y 50 and 20 give an extent of x 10 to 40 and y 20 to 50.
            double[] corner1 = renderableDisplay.screenToGrid(selectionPoint.x,
                    selectionPoint.y, 0.0, target);

            double[] corner2 = renderableDisplay.screenToGrid(
                    selectionPoint2.x, selectionPoint2.y, 0.0, target);

            selectionRectangle = new PixelExtent(
                    (corner1[0] > corner2[0]) ? corner2[0] : corner1[0],
                    (corner1[0] > corner2[0]) ? corner1[0] : corner2[0],
                    (corner1[1] > corner2[1]) ? corner2[1] : corner1[1],
                    (corner1[1] > corner2[1]) ? corner1[1] : corner2[1]);
        }
        getEditor().refresh();
    }

    public void selectionAttemptEnded(Point point, boolean modifyExisting) {

        ensurePointValid(point);

        Rectangle selectionRect = null;

        // A click with no drag selects with a 1 by 1 rectangle at the point.
        if (point.equals(selectionPoint)) {
            selectionRect = new Rectangle(selectionPoint.x, selectionPoint.y, 1,
                    1);
        } else {
            selectionPoint2 = point.equals(selectionPoint) ? null : point;
            // Coordinates are swapped so the first point is the upper left. A drag from (40,20) to
            // (10,50) becomes a rectangle at (10,20) with width 30 and height 30.
            if (selectionPoint.x > selectionPoint2.x) {
                int x = selectionPoint.x;
                selectionPoint.x = selectionPoint2.x;
                selectionPoint2.x = x;
            }
            if (selectionPoint.y > selectionPoint2.y) {
                int y = selectionPoint.y;
                selectionPoint.y = selectionPoint2.y;
                selectionPoint2.y = y;
            }

            selectionRect = new Rectangle(selectionPoint.x, selectionPoint.y,
                    selectionPoint2.x - selectionPoint.x, selectionPoint2.y
                            - selectionPoint.y);
        }

        CoordConverter transformer = new AnnoCoordConverter(this);
        // Only glyphs shown in the current frame are considered. Others keep their selection
        // state.
        for (Glyph glyph : glyphs) {
            if (!isGlyphShowingInFrame(glyph, frameIndex)) {
                continue;
            }
            boolean included = glyph.intersects(selectionRect, sampleGC,
                    transformer);
            // Without modifyExisting the selection becomes exactly the glyphs hit: hits are added
            // and misses removed. With modifyExisting misses are left alone and each hit flips
            // between selected and unselected.
            if (!included
                    && (modifyExisting || !glyphsSelected.contains(glyph))
                    || included
                    && !modifyExisting
                    && glyphsSelected.contains(glyph)) {
                continue;
            }
            if (glyphsSelected.contains(glyph)) {
                glyphsSelected.remove(glyph);
            } else {
                glyphsSelected.add(glyph);
            }
            glyphsNeedingRefresh.add(glyph);
        }

        // Clearing the drag state stops paint from drawing the rectangle.
        selectionPoint2 = null;
        selectionPoint = null;
        selectionRectangle = null;

        selectionChanged();

        getEditor().refresh();
    }

    @Override
    public String getName() {
        return DEFAULT_NAME;
    }

    public String[] getImageFileTypes() {
        return IMAGE_FILE_TYPES;
    }

    public String[] getImageFileExtensions() {
        return IMAGE_FILE_EXTENSIONS;
    }

    public void openDrawing() {
        cancelEdit();
        resetSelection(true);
        checkBaseDataDirectory();

        String result = getFileForOpeningFromUser("Open Drawing",
                defaultDrawingDirectory, defaultDrawingFile,
                DRAWING_TOOL_FILE_EXTENSIONS, DRAWING_TOOL_FILE_TYPES,
                DRAWING_TOOL_FILE_TYPES[0]);

        // Null means the user cancelled or a chooser was already open.
        if (result == null || result.trim().length() == 0) {
            return;
        }

        // The chosen folder and name become the defaults for the next open or save.
        File file = new File(result);
        defaultDrawingDirectory = file.getParent();
        defaultDrawingFile = file.getName();

        ArrayList<Glyph> newGlyphs = null;
        ArrayList<String> mapPaths = null;
        FileInputStream inStream;
        GZIPInputStream gzipInStream;
        ObjectInputStream objInStream;

        boolean gotDrawing = false;

        try {

            // Open the fxd file.

            inStream = new FileInputStream(file);
            // A drawing file is a gzip-compressed Java serialization of the whole glyph ArrayList.
            gzipInStream = new GZIPInputStream(inStream);
            objInStream = new ObjectInputStream(gzipInStream);
            // The filter is installed before readObject, so a stream naming a class outside the
            // listed packages is rejected while deserializing.
            objInStream.setObjectInputFilter(DRAWING_FILE_CLASSES);
            newGlyphs = (ArrayList<Glyph>) objInStream.readObject();
            objInStream.close();

            // From here on, failures only affect the view settings. The glyphs are still added.
            gotDrawing = true;

            // Now open the geo file, which should contain the zoom and maps.

            File geoFile = new File(defaultDrawingDirectory,
                    defaultDrawingFile.substring(0,
                            defaultDrawingFile.lastIndexOf('.'))
                            + ".geo");
            // The companion file shares the drawing's base name, so "storm.fxd" pairs with
            // "storm.geo". It holds zoom level, centre x and centre y as doubles, then a list of
            // map paths.
            inStream = new FileInputStream(geoFile);
            objInStream = new ObjectInputStream(inStream);
            objInStream.setObjectInputFilter(DRAWING_FILE_CLASSES);

            double level = objInStream.readDouble();
            double[] center = new double[2];
            center[0] = objInStream.readDouble();
            center[1] = objInStream.readDouble();
            setZoom(level, center);

            mapPaths = (ArrayList<String>) objInStream.readObject();

            objInStream.close();
        } catch (Exception e) {
            if (!gotDrawing) {
                System.err
                        .println("AnnoDrawingLayer: Problem opening drawing: "
                                + e);
                return;
            } else {
                System.err
                        .println("AnnoDrawingLayer: Problem opening GEO file with drawing: "
                                + e);
            }
        }

        // Add the new glyphs.
        synchronized (glyphs) {
            // Loaded glyphs are appended to the current drawing as one undoable addition rather
            // than replacing it.
            add(newGlyphs);
        }

        setUndoRedoState();
        getEditor().refresh();
    }

    public void saveDrawing() {
        cancelEdit();
        resetSelection(true);
        checkBaseDataDirectory();

        String result = getFileForSavingFromUser("Save Drawing",
                defaultDrawingDirectory, defaultDrawingFile,
                DRAWING_TOOL_FILE_EXTENSIONS, DRAWING_TOOL_FILE_TYPES,
                DRAWING_TOOL_FILE_TYPES[0]);

        if (result == null || result.trim().length() == 0) {
            return;
        }

        // The check ignores case, so "PLAN.FXD" is kept as given and "plan" becomes "plan.fxd".
        if (!result.toLowerCase().endsWith(".fxd")) {
            result += ".fxd";
        }
        File file = new File(result);
        defaultDrawingDirectory = file.getParent();
        defaultDrawingFile = file.getName();

        saveDrawing(file);
    }

    public void openBackgroundImage() {
        cancelEdit();
        resetSelection(true);
        checkBaseDataDirectory();

        String result = getFileForOpeningFromUser("Open Background Image",
                defaultBackgroundDirectory, defaultBackgroundImageFile,
                IMAGE_FILE_EXTENSIONS, IMAGE_FILE_TYPES, null);

        if (result == null || result.trim().length() == 0) {
            return;
        }

        File file = new File(result);
        defaultBackgroundDirectory = file.getParent();
        defaultBackgroundImageFile = file.getName();

        if (!file.exists()) {
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getShell();
            MessageDialog.openWarning(shell, "Open Background Image",
                    "The specified file does not exist.");
            return;
        }

        ResourceProperties props = new ResourceProperties();
        // One below this layer's rendering order, so the image draws beneath the glyphs.
        props.setRenderingOrder(getResourceOrder().value - 1);

        ResourcePair resourcePair = new ResourcePair();
        resourcePair.setProperties(props);
        resourcePair.setLoadProperties(new LoadProperties());
        resourcePair
                .setResourceData(new UnmappedImageResourceData(result.trim()));

        // Remove any existing background image resources before adding the
        // new one.

        ResourceList resourceList = descriptor
                .getResourceList();

        for (int j = 0; j < resourceList.size(); j++) {
            if (resourceList.get(j).getResource() instanceof UnmappedImageResource) {
                if ((resourceList.remove(j) != null)) {

                    // The next item has moved into slot j, so look at it
                    // again.

                    j--;
                }
            }
        }
        // Added after any earlier background image resources are removed, so at most one such
        // image is loaded by this path.
        resourceList.add(resourcePair);
        resourceList.instantiateResources(descriptor, true);
    }

    public void saveAsImage() {
        cancelEdit();
        resetSelection(true);
        checkBaseDataDirectory();

        String result = getFileForSavingFromUser("Save Screenshot",
                defaultImageDirectory, defaultImageFile, IMAGE_FILE_EXTENSIONS,
                IMAGE_FILE_TYPES, IMAGE_FILE_TYPES[2]);

        if (result == null || result.trim().length() == 0) {
            return;
        }

        File file = new File(result);
        defaultImageDirectory = file.getParent();
        defaultImageFile = file.getName();

        // Derive the image type from the file extension.

        String imageType = defaultImageFile
                .substring(defaultImageFile.lastIndexOf('.') + 1).toLowerCase();

        // Captures the editor as it is currently shown, glyphs included.
        BufferedImage image = getEditor().screenshot();

        try {
            // The format name is the lower-case extension, so "map.PNG" uses the "png" writer. An
            // extension with no ImageIO writer makes next() throw, and the error is logged.
            ImageWriter writer = ImageIO.getImageWritersByFormatName(imageType)
                    .next();
            ImageOutputStream outputStream = ImageIO
                    .createImageOutputStream(file);
            writer.setOutput(outputStream);
            writer.write(image);
            outputStream.close();
            outputStream = null; // ensure OutputStream closed
            writer.reset();
            image = null; // ensure BufferedImage freed
            System.gc();
        } catch (Exception e) {
            System.err
                    .println("AnnoDrawingLayer: Problem while saving screenshot: "
                            + e);
        }
    }

    public void createLoopingGIF() {
        cancelEdit();
        resetSelection(true);
        checkBaseDataDirectory();

        String result = getFileForSavingFromUser("Save Animation",
                defaultImageDirectory, defaultAnimationFile,
                ANIMATION_FILE_EXTENSIONS, ANIMATION_FILE_TYPES,
                ANIMATION_FILE_TYPES[0]);

        if (result == null || result.trim().length() == 0) {
            return;
        }

        File file = new File(result);
        defaultImageDirectory = file.getParent();
        defaultAnimationFile = file.getName();

        // Runs on a worker thread, so the method returns before the GIF is written.
        createAnimatedGIF(file.getPath(), null);
    }

    public void sendToWeb() {
        cancelEdit();
        resetSelection(true);

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell();
        boolean result = MessageDialog.openQuestion(shell, "Send to Web",
                "Send the current display to the web?");
        if (!result) {
            return;
        }

        IPersistentPreferenceStore preferenceStore = Activator.getDefault()
                .getPreferenceStore();

        // Save the display as the selected type and then use the script
        // "sendToWeb" in the script folder of the base data directory to
        // send the files.

        String sendToWebMode = preferenceStore.getString("sendToWebType");

        // Both flags use the SEND_TO_WEB_TYPES preference values. Entry 0 sends nothing, entry 1
        // only an image, entry 2 only KML. Any other value sends both.
        final boolean createKML = sendToWebMode
                .equals(AnnotationPreferences.SEND_TO_WEB_TYPES[0])
                || sendToWebMode
                        .equals(AnnotationPreferences.SEND_TO_WEB_TYPES[1]) ? false
                : true;

        final boolean createImage = sendToWebMode
                .equals(AnnotationPreferences.SEND_TO_WEB_TYPES[0])
                || sendToWebMode
                        .equals(AnnotationPreferences.SEND_TO_WEB_TYPES[2]) ? false
                : true;

        // Get the image type to use when saving to the server.

        String type = preferenceStore.getString("sendToWebImageType")
                .toLowerCase();

        // The value serves both as a file extension and as the ImageIO format name.
        if (type.equals("jpeg")) {
            type = "jpg";
        }

        final String imageType = type;
        final boolean animatedGIF = preferenceStore
                .getBoolean("sendToWebAnimated");

        if (createKML) {
            boolean asSnapshot = Activator.getDefault().getPreferenceStore()
                    .getBoolean("kmzAsSnapshot");
            // A KMZ snapshot on a polar scale sends nothing. Otherwise the image step runs as the
            // KMZ callback, so the image is saved after the KMZ exists.
            if (!asSnapshot || !scaleEncompassesPolarRegion()) {
                createKMZ(asSnapshot, new File(sendToWebDataDirectory,
                        "graphiCast.kmz"), new Runnable() {

                    @Override
                    public void run() {
                        continueSendToWeb(createKML, createImage, animatedGIF,
                                imageType);
                    }
                });
            }
        } else if (createImage) {
            continueSendToWeb(createKML, createImage, animatedGIF, imageType);
        }
    }

    public void saveAsKMZ() {
        cancelEdit();
        resetSelection(true);

        // Snapshots of scales encompassing a pole cannot be used by Google
        // Earth.

        boolean asSnapshot = Activator.getDefault().getPreferenceStore()
                .getBoolean("kmzAsSnapshot");
        // Snapshot mode on a polar scale stops with a warning before the chooser is shown.
        if (asSnapshot && scaleEncompassesPolarRegion()) {
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getShell();
            MessageDialog
                    .openWarning(
                            shell,
                            "Save as KMZ",
                            "Google Earth cannot handle display snapshots that encompass polar regions. To generate a KMZ file, please change the scale to one that does not cross either pole, or alter preferences (CAVE>Preferences...) to avoid generating KMZ as display snapshots.");
            return;
        }

        checkBaseDataDirectory();

        String result = getFileForSavingFromUser("Save as KMZ",
                defaultKMZDirectory, defaultKMZFile, KMZ_FILE_EXTENSIONS,
                KMZ_FILE_TYPES, KMZ_FILE_TYPES[0]);
        if (result == null || result.trim().length() == 0) {
            return;
        }
        // ".kmz" is appended unless already present in any case.
        if (!result.toLowerCase().endsWith(".kmz")) {
            result += ".kmz";
        }

        File file = new File(result);
        defaultKMZDirectory = file.getParent();
        defaultKMZFile = file.getName();

        createKMZ(asSnapshot, file, null);
    }

    public String getFileForOpeningFromUser(String title, String directory,
            String name, String[] filterExtensions, String[] filterNames,
            String defaultFilter) {
        // The SWT style constant only tells getFileFromUser whether to show an open or a save
        // dialog.
        return getFileFromUser(title, directory, name, filterExtensions,
                filterNames, defaultFilter, SWT.OPEN);
    }

    public String getFileForSavingFromUser(String title, String directory,
            String name, String[] filterExtensions, String[] filterNames,
            String defaultFilter) {
        return getFileFromUser(title, directory, name, filterExtensions,
                filterNames, defaultFilter, SWT.SAVE);
    }

    public IGraphicsTarget getTarget() {
        return target;
    }

    public void ensurePointValid(Point point) {
        Rectangle clippingRect = getValidWorldCoordinatesClippingRect();
        // Clamps the point onto the valid rectangle, right and bottom edges included. For x 10 and
        // width 100, x 5 becomes 10 and x 130 becomes 110.
        if (!clippingRect.contains(point)) {
            point.x = (point.x < clippingRect.x) ? clippingRect.x
                    : ((point.x > clippingRect.x + clippingRect.width) ? clippingRect.x
                            + clippingRect.width
                            : point.x);
            point.y = (point.y < clippingRect.y) ? clippingRect.y
                    : ((point.y > clippingRect.y + clippingRect.height) ? clippingRect.y
                            + clippingRect.height
                            : point.y);
        }
    }

    public Rectangle getValidWorldCoordinatesClippingRect() {
        MapRenderableDisplay renderableDisplay = (MapRenderableDisplay) getEditor()
                .getActiveDisplayPane().getRenderableDisplay();
        // The map extent corners are converted to screen pixels, with min rounded up and max
        // rounded down. Min 10.2 and max 99.8 give x 11 and width 88.
        IExtent extent = renderableDisplay.getMapExtent();

        // Convert the map extent to screen coordinates to find the valid
        // drawable part of the screen.

        double[] min = renderableDisplay.gridToScreen(new double[] {
                extent.getMinX(), extent.getMinY(), 0 }, target);
        double[] max = renderableDisplay.gridToScreen(new double[] {
                extent.getMaxX(), extent.getMaxY(), 0 }, target);

        int x, y;
        x = (int) Math.ceil(min[0]);
        y = (int) Math.ceil(min[1]);
        Rectangle clippingRect = new Rectangle(x, y,
                (int) Math.floor(max[0]) - x, (int) Math.floor(max[1]) - y);
        CoordConverter transformer = new AnnoCoordConverter(this);
        Coordinate worldMin = transformer.convert(new Point(clippingRect.x,
                clippingRect.y));
        Coordinate worldMax = transformer.convert(new Point(clippingRect.x
                + clippingRect.width, clippingRect.y + clippingRect.height));
        // Null is returned if either corner has no world coordinate.
        if (worldMin == null) {
            System.err.println("AnnoDrawingLayer: World minimum is null!");
            clippingRect = null;
        }
        if (worldMax == null) {
            System.err.println("AnnoDrawingLayer: World maximum is null!");
            clippingRect = null;
        }
        return clippingRect;

    }

    public void unsetInputHandler(GlyphAction.GlyphInputHandler inputHandler) {
        getEditor().unregisterMouseHandler(inputHandler);
        this.inputHandler = null;
    }

    public void setInputHandler(GlyphAction.GlyphInputHandler inputHandler) {
        // Only one handler is registered at a time. It takes the lowest input priority, so other
        // handlers see events first.
        if (this.inputHandler != null) {
            unsetInputHandler(this.inputHandler);
        }
        this.inputHandler = inputHandler;
        getEditor().registerMouseHandler(inputHandler,
                IInputHandler.InputPriority.LOWEST);
    }

    public void setGlyphVisualCues(Glyph.EditVisualCues visualCues) {
        // Once set, the changed flag stays true until paintInternal consumes it, even if the cues
        // are later set back.
        visualCuesChanged = (visualCuesChanged) ? true
                : this.visualCues != visualCues;
        this.visualCues = visualCues;
        if (visualCuesChanged) {
            getEditor().refresh();
        }
    }

    public void setMultipleSelectionAllowed(boolean enable) {
        multipleSelectionAllowed = enable;
        // Turning multiple selection off clears a selection of two or more glyphs. A single
        // selected glyph is kept.
        if (!enable && glyphsSelected.size() > 1) {
            glyphsNeedingRefresh.addAll(glyphsSelected);
            glyphsSelected.clear();
            selectionChanged();
            getEditor().refresh();
        }
    }

    @Override
    public LoadProperties getLoadProperties() {
        // The layer has no data of its own, so it is always flagged to load without data.
        loadProperties = super.getLoadProperties();
        loadProperties.setLoadWithoutData(true);
        return loadProperties;
    }

    public void propertiesChanged(ResourceProperties props) {
        if (isVisible == props.isVisible()) {
            return;
        }

        isVisible = props.isVisible();
        // Showing again only flags the change, and the next paint restores handlers and windows.
        // Hiding tears everything down at once.
        if (isVisible) {

            // The tool has been made visible again; the next paint
            // re-enables the input handler, tool bars and timer.

            justReactivated = true;
            ignoreNextMouseRelease = true;

        } else {

            // The tool has been hidden; cancel any edit, clear the selection,
            // remove the input handler and close the tool bars and palette.

            cancelEdit();
            resetSelection(true);
            getEditor().unregisterMouseHandler(inputHandler);

            toolBar.close();
            shadowToolBar.close();
            palette.close();

            // The timer runs while looping, so it is stopped. Otherwise it is already stopped.
            if (isLooping) {
                refreshTimer.stop();
            }
        }

    }

    public void setIgnoreNextMouseRelease() {
        ignoreNextMouseRelease = true;
    }

    public boolean ignoreNextMouseRelease() {
        // Reading the flag also resets it, so each flagged release is ignored only once.
        boolean ignore = ignoreNextMouseRelease;
        ignoreNextMouseRelease = false;
        return ignore;
    }

    public void handleEditOfSelectedGlyphs(ConfigAction action) {
        // Any edit in progress is cancelled first. The action then applies to the selected glyphs
        // as a context-menu choice.
        cancelEdit();
        handleContextMenuActionInvocation(
                Glyph.EditingAction.typeFor(action.getIdentifier()), action);
    }

    // /////////////////////// Protected methods ////////////////////////

    protected void saveDrawing(File file) {

        // Obtain the currently loaded background maps for saving
        // in the .geo file.

        ResourceList resourceList = descriptor
                .getResourceList();
        // Map layers and topography resources are recorded by the path MapStore finds for their
        // names.
        ArrayList<String> mapPaths = new ArrayList<String>(); // paths
        for (int j = 0; j < resourceList.size(); j++) {
            ResourcePair rscPair = resourceList.get(j);

            // Topography is included as well as map layers.

            if (rscPair.getProperties().isMapLayer()
                    || rscPair.getResource() instanceof TopoResource) {
                String name = rscPair.getResource().getName();
                String path = MapStore.findMapPath(name);
                mapPaths.add(path);
            }
        }

        // The whole glyph list is serialized under a lock on the current list object.
        synchronized (glyphs) {

            // Write the fxd file.

            try {
                FileOutputStream outStream = new FileOutputStream(file);
                GZIPOutputStream gzipOutStream = new GZIPOutputStream(outStream);
                ObjectOutputStream objOutStream = new ObjectOutputStream(
                        gzipOutStream);
                objOutStream.writeObject(glyphs);
                objOutStream.flush();
                objOutStream.close();

                // Now open the geo file and write the zoom and map paths there.

                File geoFile = new File(file.getParentFile(),
                        file.getName().substring(0,
                                file.getName().lastIndexOf('.'))
                                + ".geo");
                // The companion .geo file takes the drawing's base name, the same pairing
                // openDrawing reads back.
                outStream = new FileOutputStream(geoFile);
                objOutStream = new ObjectOutputStream(outStream);

                // Write the zoom level and center point.

                double level = getEditor().getActiveDisplayPane().getZoomLevel();
                objOutStream.writeDouble(level);
                double[] center;
                // The centre of the pane's pixel extent is converted to world coordinates before
                // being written.
                center = getDescriptor()
                        .pixelToWorld(getEditor().getActiveDisplayPane()
                                .getRenderableDisplay().getExtent().getCenter());
                objOutStream.writeDouble(center[0]);
                objOutStream.writeDouble(center[1]);

                // Now write the map paths.

                objOutStream.writeObject(mapPaths);

                objOutStream.close();

            } catch (Exception e) {
                System.err
                        .println("AnnoDrawingLayer: Problem saving drawing: "
                                + e);
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Works like the context menu intersection, but over the palette attributes and with no click
     * point. An empty selection passes null to the palette.
     */
    protected void selectionChanged() {
        Map<String, ConfigAction> attributes = null;
        CoordConverter transformer = new AnnoCoordConverter(this);

        for (Glyph glyph : glyphsSelected) {

            Map<String, ConfigAction> theseAttributes = glyph
                    .getValidEditingActions(glyphPaletteAttributes, null,
                            sampleGC, transformer, glyphsSelected.size() > 1);
            if (attributes == null) {
                attributes = theseAttributes;
            } else {
                Iterator<String> iter = attributes.keySet().iterator();
                HashSet<String> toBeRemoved = new HashSet<String>();
                while (iter.hasNext()) {
                    String name = iter.next();
                    ConfigAction action = theseAttributes.get(name);
                    if (action != null) {
                        attributes.get(name).intersectWith(action);
                    } else {
                        toBeRemoved.add(name);
                    }
                }
                iter = toBeRemoved.iterator();
                while (iter.hasNext()) {
                    attributes.remove(iter.next());
                }
            }
        }

        palette.updatePaletteForAttributes(attributes);
    }

    @Override
    protected void editabilityChanged(boolean editable) {
        checkEditability();
    }

    protected void checkBaseDataDirectory() {
        String baseDataDirectory = Activator.getDefault().getPreferenceStore()
                .getString("defaultBaseDataDirectory");
        // Directories are re-derived only when the preference changes. A base of "/data/x" gives
        // "/data/x/images", "/data/x/scripts", "/data/x/backgrounds" and "/data/x/drawings".
        if (!baseDataDirectory.equals(lastBaseDataDirectory)) {
            lastBaseDataDirectory = baseDataDirectory;

            // KMZ files and images start out in the same images directory.
            defaultKMZDirectory = defaultImageDirectory = lastBaseDataDirectory
                    + "/images";
            createDirectoryIfNonexistent(defaultImageDirectory);

            sendToWebScriptDirectory = lastBaseDataDirectory + "/scripts";
            createDirectoryIfNonexistent(sendToWebScriptDirectory);

            defaultBackgroundDirectory = lastBaseDataDirectory
                    + "/backgrounds";
            createDirectoryIfNonexistent(defaultBackgroundDirectory);

            defaultDrawingDirectory = lastBaseDataDirectory + "/drawings";
            baseDrawingDirectory = lastBaseDataDirectory + "/drawings";

            createDirectoryIfNonexistent(defaultDrawingDirectory);
        }
    }

    protected boolean scaleEncompassesPolarRegion() {
        MapRenderableDisplay renderableDisplay = (MapRenderableDisplay) getEditor()
                .getActiveDisplayPane().getRenderableDisplay();
        // Only D2D map displays carry a scale name. Any other display is never treated as polar.
        if (renderableDisplay instanceof D2DMapRenderableDisplay) {

            String scaleName = ((D2DMapRenderableDisplay) renderableDisplay)
                    .getScale();
            for (String polarScale : SCALES_ENCOMPASSING_POLES) {
                if (scaleName.equals(polarScale)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false if the directory cannot be made, if a plain file already has that name, or if
     * the check throws. Each failure is logged.
     */
    protected boolean createDirectoryIfNonexistent(String directory) {
        File dir = new File(directory);

        try {
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    System.err
                            .println("AnnoDrawingLayer: Could not create "
                                    + directory + " as a directory.");
                    return false;
                }
            } else {
                if (!dir.isDirectory()) {
                    System.err
                            .println("AnnoDrawingLayer: Could not create "
                                    + directory
                                    + ": file with same name already exists.");
                    return false;
                }
            }
        } catch (Exception e) {
            System.err
                    .println("AnnoDrawingLayer: Failed to ensure "
                            + directory + " exists as directory: " + e);
            return false;
        }

        return true;
    }

    protected void setZoom(double zoomLevel, double[] zoomCenter) {

        // Changes the zoom level and center coordinate of the active pane.

        IDisplayPane pane = getEditor().getActiveDisplayPane();

        // Reset the extent first.

        pane.getRenderableDisplay().getExtent().reset();

        // Set the new center and zoom levels.

        pane.getRenderableDisplay().recenter(zoomCenter);
        pane.getRenderableDisplay().zoom(zoomLevel);

        // Refresh solely the active pane.

        pane.refresh();
    }

    protected void cancelEdit(boolean refresh) {
        // An empty edit list is normalized to null and nothing else happens.
        if (glyphsBeingEdited == null || glyphsBeingEdited.size() <= 0) {
            if (glyphsBeingEdited != null) {
                glyphsBeingEdited = null;
            }
            return;
        }

        // The cursor is reset while the edit is still recorded, because changeCursorForEdit
        // returns early without it.
        changeCursorForEdit(0);

        // Cancels the edit timer if it is up.
        if (glyphRefreshingOnTimer != null) {
            stopRefreshTimer(glyphRefreshingOnTimer);
        }

        // Cancels node and text editing.
        if (GlyphNodeEditor.getGlyphNodeEditor() != null) {
            GlyphNodeEditor.getGlyphNodeEditor().cancelEdit();
        }
        if (GlyphTextEditor.getGlyphTextEditor() != null) {
            GlyphTextEditor.getGlyphTextEditor().cancelEdit();
        }

        // Cancels any drawing action in progress in the input handler.

        inputHandler.cancelEdit();

        // Mark the old versions for redrawing and remove the cached images of
        // the glyphs that were being edited.

        if (oldVersionsOfGlyphsBeingEdited != null) {
            // Old versions are marked so paint shows them again. The edited versions' cached
            // images are discarded.
            glyphsNeedingRefresh.addAll(oldVersionsOfGlyphsBeingEdited);
        }

        for (Glyph glyph : glyphsBeingEdited) {
            removeCachedGlyphImage(glyph);
        }

        glyphsBeingEdited = null;
        oldVersionsOfGlyphsBeingEdited = null;
        oldVersionsOfGlyphsBeingEditedSet = null;

        if (refresh) {
            getEditor().refresh();
        }

    }

    protected void resetSelection(boolean refresh) {

        // Empties the list of selected glyphs.

        if (glyphsSelected.isEmpty()) {
            return;
        }

        // Without refresh the selection is cleared and the palette updated, but the glyphs are not
        // marked for repaint.
        if (refresh) {
            glyphsNeedingRefresh.addAll(glyphsSelected);
        }
        glyphsSelected.clear();
        selectionChanged();

        if (refresh) {
            getEditor().refresh();
        }
    }

    protected String getFileFromUser(final String title,
            final String directory, final String name,
            final String[] filterExtensions, final String[] filterNames,
            final String defaultFilter, final int type) {

        String selectedFile = null;

        // Returns null while another chooser is open.
        if (fileChooser != null) {
            return selectedFile;
        }

        Display display = PlatformUI.getWorkbench().getDisplay();
        Composite composite = new Composite(PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getShell(), SWT.EMBEDDED);
        // An AWT frame is embedded in an SWT composite so the Swing chooser has a parent inside
        // the workbench window.
        Frame frame = SWT_AWT.new_Frame(composite);

        try {

            class FileChooserDialogDisplayer implements Runnable {
                Frame frame;

                String title;

                String[] filterExtensions;

                String[] filterNames;

                String defaultFilter;

                String name;

                String directory;

                int type;

                public FileChooserDialogDisplayer(Frame frame, String title,
                        String[] filterExtensions, String[] filterNames,
                        String defaultFilter, String name, String directory,
                        int type) {
                    this.frame = frame;
                    this.title = title;
                    this.filterExtensions = filterExtensions;
                    this.filterNames = filterNames;
                    this.defaultFilter = defaultFilter;
                    this.name = name;
                    this.directory = directory;
                    this.type = type;
                }

                @Override
                public void run() {
                    fileChooser = new AnnoJFileChooser(frame, title,
                            filterExtensions, filterNames, defaultFilter,
                            (name == null || name.length() == 0) ? new File(
                                    directory) : new File(directory, name));
                    if (type == SWT.OPEN) {
                        fileChooser.showOpenDialog(frame);
                    } else {
                        fileChooser.showSaveDialog(frame);
                    }
                }

            }

            // The chooser is created and shown on the Swing event thread. invokeAndWait returns
            // once that code has run.
            SwingUtilities
                    .invokeAndWait(new FileChooserDialogDisplayer(frame, title,
                            filterExtensions, filterNames, defaultFilter,
                            name, directory, type));

        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        // Keep the SWT event loop running until the chooser is dismissed.

        int returnValue = fileChooser.getReturnValue();
        // ERROR_OPTION is treated as not yet answered. The SWT event loop keeps running meanwhile
        // so the workbench stays responsive.
        while (returnValue == JFileChooser.ERROR_OPTION) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
            returnValue = fileChooser.getReturnValue();
        }

        if (returnValue == JFileChooser.APPROVE_OPTION) {
            selectedFile = fileChooser.getSelectedFile().toString();
        }

        // The frame, the composite and the chooser are released so the next call can open a new
        // chooser.
        frame.dispose();
        composite.dispose();
        fileChooser = null;

        return selectedFile;
    }

    protected Glyph getTopmostGlyphContainingPoint(Point point,
            CoordConverter transformer) {
        // Scans from the end because later glyphs are drawn on top. Only glyphs shown in the
        // current frame can be hit.
        for (int j = glyphs.size() - 1; j >= 0; j--) {
            if (!isGlyphShowingInFrame(glyphs.get(j), frameIndex)) {
                continue;
            }
            if (glyphs.get(j).contains(point, sampleGC, transformer)) {
                return glyphs.get(j);
            }
        }
        return null;
    }

    protected void createRightClickMenuItems() {

        // Build the context menu from the list of editing action identifiers.
        // An identifier that is not a command, toggle or choice opens a
        // submenu, and the same identifier appearing again closes it.

        String[] identifiers = Glyph.EditingAction.getList();

        // A stack tracks open submenus. For identifiers A, G, B, G, A is a top-level item. The
        // first G opens a submenu, B goes inside it, and the second G closes it, adding G's parent
        // item to the enclosing list.
        rightClickMenuItems = new ArrayList<RightClickMenuItem>();
        ArrayList<RightClickMenuItem> currentItems = rightClickMenuItems;
        Stack<String> submenusBeingCreated = new Stack<String>();
        Stack<ArrayList<RightClickMenuItem>> submenuItems = new Stack<ArrayList<RightClickMenuItem>>();
        submenuItems.push(currentItems);
        allRightClickMenuItems = new ArrayList<RightClickMenuItem>();

        for (int j = 0; j < identifiers.length; j++) {

            // Add the identifier.

            Glyph.EditingAction editingAction = Glyph.EditingAction
                    .typeFor(identifiers[j]);
            // A separator becomes a null entry, which later turns into a menu separator.
            if (editingAction == Glyph.EditingAction.SEPARATOR) {
                currentItems.add(null);
            } else {

                // Only identifiers that map to an editing action are looked up. Unknown
                // identifiers have no action and can only open submenus.
                ConfigAction
                        action = (editingAction != null) ? glyphEditingAttributes
                                .get(identifiers[j]) : null;
                ArrayList<RightClickMenuItem> subItems = null;
                RightClickMenuItem item = null;

                if (action instanceof CommandAction) {

                    // Command.

                    item = new RightClickCommandMenuItem(action.getLabel(),
                            editingAction);

                } else if (action instanceof ToggleAction) {

                    // Toggle.

                    item = new RightClickToggleMenuItem(action.getLabel(),
                            editingAction, ((ToggleAction) action).getState());

                } else if (action instanceof ChoiceAction) {

                    // We know we're dealing with a choice action (either
                    // ChoiceAction or ColorChoiceAction).

                    String[] choices = (action instanceof ColorChoiceAction) ? ((ColorChoiceAction) action)
                            .getPotentialValueLabels()
                            : ((ChoiceAction) action).getPotentialValues();
                    String choice = (action instanceof ColorChoiceAction) ? ((ColorChoiceAction) action)
                            .getValueLabel() : ((ChoiceAction) action)
                            .getValue();
                    // Each choice becomes a radio sub-item, with null choices as separators. The
                    // item whose label matches the current value starts checked.
                    subItems = new ArrayList<RightClickMenuItem>();
                    for (int k = 0; k < choices.length; k++) {
                        if (choices[k] == null) {
                            subItems.add(null);
                        } else {
                            subItems.add(new RightClickChoiceMenuItem(
                                    choices[k], editingAction, choices[k]
                                            .equals(choice)));
                        }
                    }
                    item = new RightClickParentMenuItem(action.getLabel(),
                            editingAction, subItems
                                    .toArray(new RightClickChoiceMenuItem[subItems
                                            .size()]));
                    // Choice sub-items, including null separators, also go into the full list so
                    // their checked state can be updated.
                    allRightClickMenuItems.addAll(subItems);

                } else if (!submenusBeingCreated.empty()
                        && submenusBeingCreated.peek()
                                .equals(identifiers[j])) {

                    // Submenu but done. Switch out the current menu.

                    submenusBeingCreated.pop();
                    // The closing identifier must have a ConfigAction of another kind, since its
                    // label names the parent item built here.
                    subItems = submenuItems.pop();
                    currentItems = submenuItems.peek();

                    item = new RightClickParentMenuItem(action.getLabel(),
                            editingAction, subItems
                                    .toArray(new RightClickMenuItem[subItems
                                            .size()]));

                } else {

                    // Start a new submenu; subsequent items are added to it
                    // until it is closed.

                    submenusBeingCreated.push(identifiers[j]);
                    // The first sighting of a non-command, non-toggle, non-choice identifier opens
                    // a submenu. Everything that follows is collected in it until the same
                    // identifier appears again.
                    subItems = new ArrayList<RightClickMenuItem>();
                    submenuItems.push(subItems);
                    currentItems = subItems;

                }

                // Submenu openings produce no item here. Their parent item is added when the
                // submenu closes.
                if (item != null) {
                    currentItems.add(item);
                    allRightClickMenuItems.add(item);
                }
            }
        }
    }

    protected void contextMenuCommandSelected(Glyph.EditingAction action) {
        CommandAction command = (CommandAction) glyphEditingAttributes
                .get(action.getIdentifier());
        handleContextMenuActionInvocation(action, command);
    }

    protected void contextMenuToggleSelected(Glyph.EditingAction action,
            boolean state) {
        ToggleAction toggle = (ToggleAction) glyphEditingAttributes.get(action
                .getIdentifier());
        // The state is stored in the shared context-menu action before it is handed on, so the
        // input handler receives the new value.
        toggle.setState(state);
        handleContextMenuActionInvocation(action, toggle);
    }

    protected void contextMenuChoiceSelected(Glyph.EditingAction action,
            String value) {
        ChoiceAction choice = (ChoiceAction) glyphEditingAttributes.get(action
                .getIdentifier());
        // The chosen label becomes the choice's value before the action is forwarded.
        choice.setValue(value);
        handleContextMenuActionInvocation(action, choice);
    }

    protected void handleContextMenuActionInvocation(
            Glyph.EditingAction action, ConfigAction result) {

        // Do nothing if not editable or nothing is selected.

        if (!isEditable() || glyphsSelected.isEmpty()) {
            return;
        }

        // Selected glyphs are collected in drawing order rather than in the selection set's order.
        ArrayList<Glyph> glyphsToBeModified = new ArrayList<Glyph>();
        for (Glyph glyph : glyphs) {
            if (glyphsSelected.contains(glyph)) {
                glyphsToBeModified.add(glyph);
            }
        }

        inputHandler.handleContextSensitiveMenuItemInvocation(lastRightClick.x,
                lastRightClick.y, glyphsToBeModified, action, result);
    }

    protected DrawingActionType getOppositeType(DrawingActionType type) {
        // INITIAL and REDO both invert to UNDO, and only UNDO inverts to REDO.
        return type == DrawingActionType.UNDO ? DrawingActionType.REDO
                : DrawingActionType.UNDO;
    }

    protected void add(Glyph newGlyph) {
        add(newGlyph, DrawingActionType.INITIAL);
    }

    protected void add(List<Glyph> newGlyphs) {
        add(newGlyphs, DrawingActionType.INITIAL);
    }

    protected void replace(Glyph oldGlyph, Glyph newGlyph) {
        replace(oldGlyph, newGlyph, DrawingActionType.INITIAL);
    }

    protected void replace(List<Glyph> oldGlyphs, List<Glyph> newGlyphs) {
        replace(oldGlyphs, newGlyphs, DrawingActionType.INITIAL);
    }

    protected void order(List<Glyph> glyphs, boolean forward, boolean allTheWay) {

        // Compute the new position of each glyph. If allTheWay is true, move
        // to the top (size - 1) or to the bottom; otherwise move one step, or
        // stay put if already at the end.

        ArrayList<Integer> positions = new ArrayList<Integer>();

        // Moving all the way forward gives every glyph the top index, so they land on top in list
        // order with the last one topmost. Moving all the way back gives positions 0, 1, 2 and so
        // on, so they keep their relative order at the bottom.
        if (allTheWay) {
            for (int j = 0; j < glyphs.size(); j++) {
                positions.add(forward ? this.glyphs.size() - 1 : j);
            }
        } else {
            // One step forward adds one unless the glyph is already on top. One step back
            // subtracts one unless the glyph is at or below its position in the moved list. In
            // [a,b,c,d], moving b and c back gives 0 and 1, ending as [b,c,a,d].
            for (int j = 0; j < glyphs.size(); j++) {
                int index = this.glyphs.indexOf(glyphs.get(j));
                positions.add(index
                        + (forward ? (index == this.glyphs.size() - 1) ? 0 : 1
                                : (index <= j) ? 0 : -1));
            }
        }

        order(glyphs, positions, DrawingActionType.INITIAL);
    }

    protected void remove(Glyph oldGlyph) {
        remove(oldGlyph, DrawingActionType.INITIAL);
    }

    protected void remove(List<Glyph> oldGlyphs) {
        remove(oldGlyphs, DrawingActionType.INITIAL);
    }

    protected void clear() {
        clear(DrawingActionType.INITIAL);
    }

    protected void populate(ArrayList<Glyph> glyphs) {
        populate(glyphs, DrawingActionType.INITIAL);
    }

    /**
     * Every primitive pushes its inverse before changing the list. A fresh action also clears the
     * redo stack, so redo history ends at the first new change.
     */
    protected void add(Glyph newGlyph, DrawingActionType type) {
        (type == DrawingActionType.UNDO ? redoStack : undoStack)
                .push(new RemovalAction(newGlyph, getOppositeType(type)));
        if (type == DrawingActionType.INITIAL) {
            redoStack.clear();
        }
        glyphs.add(newGlyph);
        glyphsNeedingRefresh.add(newGlyph);
    }

    protected void add(List<Glyph> newGlyphs, DrawingActionType type) {
        (type == DrawingActionType.UNDO ? redoStack : undoStack)
                .push(new MultipleRemovalAction(newGlyphs, getOppositeType(type)));
        if (type == DrawingActionType.INITIAL) {
            redoStack.clear();
        }
        for (Glyph glyph : newGlyphs) {
            glyphs.add(glyph);
            glyphsNeedingRefresh.add(glyph);
        }
    }

    /**
     * The inverse stores the arguments swapped, so undoing swaps the new glyph back out. oldGlyph
     * must be in the list, since indexOf returning -1 makes set throw.
     */
    protected void replace(Glyph oldGlyph, Glyph newGlyph,
            DrawingActionType type) {
        (type == DrawingActionType.UNDO ? redoStack : undoStack)
                .push(new ReplacementAction(newGlyph, oldGlyph,
                        getOppositeType(type)));
        if (type == DrawingActionType.INITIAL) {
            redoStack.clear();
        }
        glyphs.set(glyphs.indexOf(oldGlyph), newGlyph);
        glyphsNeedingRefresh.add(newGlyph);
        // Only the old glyph's images are dropped. The new one is marked so paint builds its
        // images.
        removeCachedGlyphImage(oldGlyph);
        selectionChanged();
    }

    protected void replace(List<Glyph> oldGlyphs, List<Glyph> newGlyphs,
            DrawingActionType type) {
        (type == DrawingActionType.UNDO ? redoStack : undoStack)
                .push(new MultipleReplacementAction(newGlyphs, oldGlyphs,
                        getOppositeType(type)));
        if (type == DrawingActionType.INITIAL) {
            redoStack.clear();
        }
        for (int j = 0; j < oldGlyphs.size(); j++) {
            // Lookups use indexOf, so each old glyph must be present and is matched by equals.
            glyphs.set(glyphs.indexOf(oldGlyphs.get(j)), newGlyphs.get(j));
        }
        // Just update the editor to reflect the new versions.
        glyphsNeedingRefresh.addAll(newGlyphs);
        for (Glyph glyph : oldGlyphs) {
            removeCachedGlyphImage(glyph);
        }
        selectionChanged();
    }

    protected void order(List<Glyph> glyphs, List<Integer> positions,
            DrawingActionType type) {
        // Unlike the other primitives, the inverse is pushed after the moves because the old
        // indices are only known then.
        if (type == DrawingActionType.INITIAL) {
            redoStack.clear();
        }

        // Use the positions to remap the order of the objects, noting the
        // old positions (last move first) for the opposite action.

        List<Glyph> oldGlyphs = new ArrayList<Glyph>();
        List<Integer> oldPositions = new ArrayList<Integer>();
        for (int j = 0; j < glyphs.size(); j++) {
            Glyph glyph = glyphs.get(j);
            int index = this.glyphs.indexOf(glyph);
            if (index == -1) {
                System.err
                        .println("AnnoDrawingLayer: Could not find glyph to be reordered.");
            } else {
                // Each move is a removal followed by an insertion at the target index, applied in
                // list order against the already changed list.
                this.glyphs.remove(index);
                this.glyphs.add(positions.get(j), glyph);
                // Entries are prepended so the inverse replays last move first. Moves of b from 1
                // to 0 and c from 2 to 1 record c at 2 and then b at 1, which restores [a,b,c,d].
                oldGlyphs.add(0, glyph);
                oldPositions.add(0, index);
            }
        }
        (type == DrawingActionType.UNDO ? redoStack : undoStack)
                .push(new ReorderAction(oldGlyphs, oldPositions,
                        getOppositeType(type)));
    }

    protected void remove(Glyph oldGlyph, DrawingActionType type) {
        (type == DrawingActionType.UNDO ? redoStack : undoStack)
                .push(new AdditionAction(oldGlyph, getOppositeType(type)));
        if (type == DrawingActionType.INITIAL) {
            redoStack.clear();
        }

        glyphs.remove(oldGlyph);
        // The palette is updated only if the removed glyph was selected.
        if (glyphsSelected.remove(oldGlyph)) {
            selectionChanged();
        }
        removeCachedGlyphImage(oldGlyph);
    }

    protected void remove(List<Glyph> oldGlyphs, DrawingActionType type) {
        (type == DrawingActionType.UNDO ? redoStack : undoStack)
                .push(new MultipleAdditionAction(oldGlyphs,
                        getOppositeType(type)));
        if (type == DrawingActionType.INITIAL) {
            redoStack.clear();
        }

        // Counting before and after triggers one palette update for the whole batch, and only if a
        // selected glyph was removed.
        int selectedCount = glyphsSelected.size();
        for (Glyph glyph : oldGlyphs) {
            glyphs.remove(glyph);
            glyphsSelected.remove(glyph);
            removeCachedGlyphImage(glyph);
        }

        if (selectedCount != glyphsSelected.size()) {
            selectionChanged();
        }
    }

    protected void clear(DrawingActionType type) {
        (type == DrawingActionType.UNDO ? redoStack : undoStack)
                .push(new PopulateAction(glyphs, getOppositeType(type)));
        if (type == DrawingActionType.INITIAL) {
            redoStack.clear();
        }

        // A new list is installed instead of clearing, so the PopulateAction keeps the old list
        // intact. Code that locked the old list object no longer shares a lock with new users.
        glyphs = new ArrayList<Glyph>();
        removeAllCachedGlyphImages();
        selectionChanged();
    }

    // Replaces the whole glyph list; the inverse of clear.

    protected void populate(ArrayList<Glyph> glyphs, DrawingActionType type) {
        (type == DrawingActionType.UNDO ? redoStack : undoStack)
                .push(new ClearAction(getOppositeType(type)));
        if (type == DrawingActionType.INITIAL) {
            redoStack.clear();
        }
        // The given list object is used directly, and all cached images are dropped. Marking every
        // glyph makes the next paint rebuild their drawables.
        this.glyphs = glyphs;

        removeAllCachedGlyphImages();
        glyphsNeedingRefresh.addAll(glyphs);
        selectionChanged();
    }

    protected void removeCachedGlyphImage(Glyph glyph) {
        // Both the normal and the selected image are disposed, and their world coordinates are
        // forgotten.
        IImage image = imagesForGlyphs.remove(glyph);
        if (image != null) {
            image.dispose();
        }
        worldCoordsForGlyphs.remove(glyph);
        image = imagesSelectedForGlyphs.remove(glyph);
        if (image != null) {
            image.dispose();
        }
        worldCoordsSelectedForGlyphs.remove(glyph);
    }

    protected void removeAllCachedGlyphImages() {
        for (IImage image : imagesForGlyphs.values()) {
            image.dispose();
        }
        imagesForGlyphs.clear();
        worldCoordsForGlyphs.clear();
        for (IImage image : imagesSelectedForGlyphs.values()) {
            image.dispose();
        }
        imagesSelectedForGlyphs.clear();
        worldCoordsSelectedForGlyphs.clear();
    }

    protected void setUndoRedoState() {
        // Requires the main tool bar to exist. Each button is enabled exactly when its stack is
        // non-empty.
        toolBar.enableUndoAndRedo(undoStack.size() > 0, redoStack.size() > 0);
    }

    protected void loopingSet(boolean state) {
        isLooping = state;
        // Entering looping cancels the edit, clears the selection, disables the tools and starts
        // the timer. The timer's ticks later detect the end of looping.
        if (state) {
            cancelEdit();
            resetSelection(true);
            toolBar.setItemsEnabled(false);
            refreshTimer.restart();
        } else {
            refreshTimer.stop();
            // Leaving looping re-enables the tools only if the superclass allows editing.
            if (super.isEditable()) {
                toolBar.setItemsEnabled(true);
                setUndoRedoState();
            }
        }
        if (super.isEditable() && visualCues != Glyph.EditVisualCues.NONE) {
            visualCuesChanged = true;
        }
    }

    protected void createKMZ(boolean snapshot, File file, Runnable runnable) {
        // Snapshot mode captures every frame on a worker thread, bounded by the pane and its
        // geographic extent. Otherwise the glyphs are written as KML on this thread and the
        // callback runs right after.
        if (snapshot) {
            org.eclipse.swt.graphics.Rectangle paneClippingRect = getEditor()
                    .getActiveDisplayPane().getBounds();
            Rectangle clipRect = new Rectangle(paneClippingRect.x,
                    paneClippingRect.y, paneClippingRect.width,
                    paneClippingRect.height);
            GeographicBounds bounds = new GeographicBounds(getEditor());
            new Thread(new GenerateOverlayKMZTask(clipRect,
                    bounds.getNorthernMostLat(), bounds.getSouthernMostLat(),
                    bounds.getEasternMostLon(), bounds.getWesternMostLon(),
                    file, runnable)).start();
        } else {
            createKMZ(file, null, 0.0, 0.0, 0.0, 0.0);
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Builds a KML document and writes it to a temporary file. A copy goes next to the KMZ, then
     * every included file is zipped into the KMZ. Included files in the temporary directory are
     * deleted afterwards.
     */
    public void createKMZ(File file, Collection<File> overlayImages,
            double north, double south, double east, double west) {

        // Create the XML document.

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        Document document = null;
        try {
            document = docFactory.newDocumentBuilder().newDocument();
        } catch (Exception e) {
            System.err
                    .println("AnnoDrawingLayer: XML document creation error: "
                            + e);
            return;
        }

        // Insert the root element and its document element.

        Element root = document.createElement("kml");
        // The namespace is set as a plain attribute rather than through a namespace-aware call.
        root.setAttribute("xmlns", KML_NAMESPACE);
        Element doc = document.createElement("Document");
        root.appendChild(doc);

        // Create styles and folders.

        Collection<File> includedFiles = null;
        if (overlayImages != null) {

            // One ground overlay per image; no styles or folders.
            includedFiles = overlayImages;

            int j = 0;
            for (File overlayImage : overlayImages) {

                Element overlay = document.createElement("GroundOverlay");
                overlay.appendChild(createElement(document, "name", "Frame "
                        + (j + 1)));
                // Only the first overlay starts visible, so a viewer shows frame 1 until the user
                // switches.
                overlay.appendChild(createElement(document, "visibility",
                        j == 0 ? "1" : "0"));

                // Add the icon containing the image.

                Element icon = document.createElement("Icon");
                icon.appendChild(createElement(document, "href",
                        overlayImage.getName()));
                overlay.appendChild(icon);

                // Add the bounding rectangle.

                Element latLonBox = document.createElement("LatLonBox");
                latLonBox.appendChild(createElement(document, "north",
                        Double.toString(north)));
                latLonBox.appendChild(createElement(document, "south",
                        Double.toString(south)));
                latLonBox.appendChild(createElement(document, "east",
                        Double.toString(east)));
                latLonBox.appendChild(createElement(document, "west",
                        Double.toString(west)));
                overlay.appendChild(latLonBox);

                doc.appendChild(overlay);

                j++;
            }

        } else {
            ArrayList<ArrayList<Element>> glyphsByFrame = new ArrayList<ArrayList<Element>>();
            // One list of elements per frame, each later written as a folder named "Frame n".
            int frameCount = getFrameCount();
            for (int j = 0; j < frameCount; j++) {
                glyphsByFrame.add(new ArrayList<Element>());
            }
            HashMap<String, Element> styles = new HashMap<String, Element>();
            HashSet<File> files = new HashSet<File>();

            Rectangle validBounds = getValidWorldCoordinatesClippingRect();
            // Shrinking by one pixel per side keeps glyphs touching the map edge out. A rectangle
            // 100 wide at x 10 becomes 98 wide at x 11.
            validBounds.grow(-1, -1);

            // Load it into the AWT clipping rectangle format.

            org.eclipse.swt.graphics.Rectangle paneClippingRect = getEditor()
                    .getActiveDisplayPane().getBounds();
            Rectangle paneClipRect = new Rectangle(paneClippingRect.x,
                    paneClippingRect.y, paneClippingRect.width,
                    paneClippingRect.height);

            // Get the intersection of the pane rectangle and the screen
            // rectangle.

            validBounds = validBounds.intersection(paneClipRect);

            CoordConverter transformer = new AnnoCoordConverter(this);
            synchronized (glyphs) {
                for (int j = 0; j < glyphs.size(); j++) {
                    Glyph glyph = glyphs.get(j);
                    // Only glyphs whose bounding rectangle lies wholly inside the valid area are
                    // exported.
                    if (validBounds.contains(glyph.getBoundingRect(sampleGC,
                            transformer))) {
                        // A glyph on every frame is written into every frame's list. Others go
                        // into the list for their own frame.
                        if (glyph.getFrame() == Glyph.ALL_FRAMES) {
                            for (int k = 0; k < frameCount; k++) {
                                glyph.toKMZ(document, glyphsByFrame.get(k),
                                        styles, files, sampleGC, transformer);
                            }
                        } else {
                            glyph.toKMZ(document,
                                    glyphsByFrame.get(glyph.getFrame()),
                                    styles, files, sampleGC, transformer);
                        }
                    }
                }
            }

            // Insert styles and folders.

            includedFiles = files;

            // Styles go in before the folders, in the HashMap's iteration order.
            Iterator<String> stylesIter = styles.keySet().iterator();
            while (stylesIter.hasNext()) {
                doc.appendChild(styles.get(stylesIter.next()));
            }
            for (int j = 0; j < glyphsByFrame.size(); j++) {
                Element folder = document.createElement("Folder");
                folder.appendChild(createElement(document, "name", "Frame "
                        + (j + 1)));
                ArrayList<Element> frameGlyphs = glyphsByFrame.get(j);
                for (int k = 0; k < frameGlyphs.size(); k++) {
                    folder.appendChild(frameGlyphs.get(k));
                }
                doc.appendChild(folder);
            }
        }

        // Add doc as the document element and output the XML document to a
        // temporary KML file.

        document.appendChild(root);

        File tempKML = null;
        try {
            Transformer kmlTransformer = new TransformerFactoryImpl()
                    .newTransformer();
            kmlTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
            tempKML = File.createTempFile("FXCDrawing", ".kml");
            BufferedOutputStream outStream = new BufferedOutputStream(
                    new FileOutputStream(tempKML));
            kmlTransformer.transform(new DOMSource(document), new StreamResult(
                    outStream));
            outStream.close();

            // The temporary KML joins the files to zip. In overlay mode this adds it to the
            // caller's image list.
            includedFiles.add(tempKML);

            // Also write a copy of the KML file next to the KMZ file.

            // Get the file name less extension from the string passed in.

            String fln = file.toString().substring(0, file.toString().lastIndexOf("."));
            
            // Now add the new extension, to change the extension.
            
            File tempKMLcopy = new File(fln + ".kml");
            BufferedOutputStream copyStream = new BufferedOutputStream(
                    new FileOutputStream(tempKMLcopy));
            kmlTransformer.transform(new DOMSource(document), new StreamResult(
                    copyStream));
            copyStream.close();

        } catch (Exception e) {
            System.err
                    .println("AnnoDrawingLayer: Unable to output KML document to file in the process of creating the KMZ file: "
                            + e);
            return;
        }

        // Output all files into a KMZ file.

        try {
            FileOutputStream destFile = new FileOutputStream(file);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    destFile));
            // Each file is copied into the zip in chunks of up to 2048 bytes.
            byte data[] = new byte[2048];
            Iterator<File> filesIter = includedFiles.iterator();
            while (filesIter.hasNext()) {
                File thisFile = filesIter.next();
                FileInputStream fileInStream = new FileInputStream(thisFile);
                BufferedInputStream origin = new BufferedInputStream(
                        fileInStream, 2048);
                // Entries are named by file name only, which is the form the overlay hrefs use.
                ZipEntry entry = new ZipEntry(thisFile.getName());
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            out.close();
        } catch (Exception e) {
            System.err
                    .println("AnnoDrawingLayer: Unable to output KMZ file: "
                            + e);
        }

        // Delete the included files that live in the temporary directory.

        try {
            // The temporary KML's folder identifies the temporary directory. Only included files
            // in that folder are deleted.
            File tempDir = tempKML.getParentFile();
            Iterator<File> filesIter = includedFiles.iterator();
            while (filesIter.hasNext()) {
                File thisFile = filesIter.next();
                if (tempDir.equals(thisFile.getParentFile())) {
                    try {
                        thisFile.delete();
                    } catch (Exception e) {
                        System.err.println("Unable to delete temp file "
                                + thisFile + ": " + e);
                    }
                }
            }
        } catch (Exception e) {
            System.err
                    .println("AnnoDrawingLayer: Unable to delete temporary filesused in the process of creating the KMZ file: "
                            + e);
        }

    }

    protected void createAnimatedGIF(String filePath, Runnable runnable) {
        // Returns at once. The worker captures the frames and runs the callback when done.
        new Thread(new GenerateAnimatedGIFTask(filePath, runnable)).start();
    }

    protected void continueSendToWeb(final boolean createKML,
            final boolean createImage, final boolean animatedGIF,
            String imageType) {

        // The image is named "graphiCast." plus the type in the user location directory.
        // defaultImageFile is overwritten too, which changes the default name of the next
        // screenshot save.
        if (createImage) {

            // Save a screenshot of the display, or an animated GIF, which is
            // created on another thread.

            defaultImageFile = "graphiCast." + imageType;

            String filePath = sendToWebDataDirectory + "/" + defaultImageFile;
            System.err.println("AnnoDrawingLayer: Place to save the file: "
                    + filePath);

            // For a GIF, finishing happens in the worker's callback. Returning here keeps
            // finishSendToWeb from running twice.
            if (animatedGIF) {
                createAnimatedGIF(filePath, new Runnable() {

                    @Override
                    public void run() {
                        finishSendToWeb(createKML, createImage);
                    }
                });
                return;
            } else {
                // The screenshot is taken on the UI thread because this may run on a worker
                // thread.
                VizApp.runSync(new Runnable() {

                    @Override
                    public void run() {
                        bufferedImage = getEditor().screenshot();
                    }
                });
                BufferedImage image = bufferedImage;
                try {
                    ImageWriter writer = ImageIO
                            .getImageWritersByFormatName(imageType).next();
                    ImageOutputStream outputStream = ImageIO
                            .createImageOutputStream(new File(filePath));
                    writer.setOutput(outputStream);
                    writer.write(image);
                    outputStream.close();
                    outputStream = null; // ensure OutputStream closed
                    writer.reset();
                    image = null; // ensure BufferedImage freed
                    System.gc();
                } catch (Exception e) {
                    System.err
                            .println("AnnoDrawingLayer: Problem while saving screenshot: "
                                    + e);
                }
            }
        }
        finishSendToWeb(createKML, createImage);
    }

    protected void finishSendToWeb(final boolean createKML,
            final boolean createImage) {

        // Ensure that the script folder exists.

        checkBaseDataDirectory();

        // Now execute the script.

        try {
            // Runs the sendToWeb script from the scripts directory with no arguments. This thread
            // waits for it to exit before the exit status is printed.
            Process p = Runtime.getRuntime().exec(
                    new String[] { sendToWebScriptDirectory + "/sendToWeb" });
            p.waitFor();
            System.out.println("send to web status: " + p.exitValue());
        } catch (Exception e) {
            System.err
                    .println("AnnoDrawingLayer: Problem while saving screenshot: "
                            + e);
        }

        // The confirmation dialog is shown on the UI thread, since this can run on a worker
        // thread.
        VizApp.runSync(new Runnable() {

            @Override
            public void run() {
                Shell shell = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getShell();
                MessageDialog.openInformation(shell, "Send To Web",
                        "The display was captured as "
                                + ((createKML && createImage) ? "both an image and KML"
                                        : (createKML ? "KML" : "an image"))
                                + " and sent to the server");
            }
        });
    }

    // /////////////////////// LayerTool methods ////////////////////////

    @Override
    protected void initInternal(IGraphicsTarget target) throws VizException {
        // Frame syncing is decided now and again each time a resource is added to or removed from
        // the descriptor.
        super.initInternal(target);

        // Determine whether or not frame coordination will be sought.

        determineWhetherToSyncWithCaveFrames();
        descriptor.getResourceList().addPostAddListener(
                new ResourceList.AddListener() {

                    @Override
                    public void notifyAdd(ResourcePair rp) throws VizException {
                        determineWhetherToSyncWithCaveFrames();
                    }
                });
        descriptor.getResourceList().addPostRemoveListener(
                new ResourceList.RemoveListener() {

                    @Override
                    public void notifyRemove(ResourcePair rp)
                            throws VizException {
                        determineWhetherToSyncWithCaveFrames();
                    }
                });

        // Create a listener to close the tool when entering multi-panel
        // mode.

        fourPanelChangeListener = new IRenderableDisplayChangedListener() {
            @Override
            public void renderableDisplayChanged(
                    IDisplayPane pane,
                    IRenderableDisplay newRenderableDisplay,
                    IRenderableDisplayChangedListener.DisplayChangeType type) {
                // Closes the tool only when a display is added, the active pane shows this
                // descriptor, and the editor then has more than one pane.
                if ((getEditor().getActiveDisplayPane().getDescriptor() == descriptor)
                        && type == IRenderableDisplayChangedListener.DisplayChangeType.ADD
                        && getEditor().getNumberofPanes() > 1) {
                    Shell shell = PlatformUI.getWorkbench()
                            .getActiveWorkbenchWindow().getShell();
                    MessageDialog
                            .openWarning(
                                    shell,
                                    "Drawing Tool",
                                    "The drawing tool may not be used in multi-panel mode, and is therefore closing.");
                    // The listener removes itself before unloading, so it does not fire again.
                    getResourceContainer().removeRenderableDisplayChangedListener(
                            fourPanelChangeListener);
                    unload();
                }
            }
        };

        getResourceContainer().addRenderableDisplayChangedListener(
                fourPanelChangeListener);

        // Initializes the cached editability from the overridden isEditable.
        isEditable = isEditable();
        this.target = target;
        // The glyph list and all four identity caches are created here, so paint and editing must
        // not run before initialization.
        glyphs = new ArrayList<Glyph>();
        imagesForGlyphs = new IdentityHashMap<Glyph, IImage>();
        worldCoordsForGlyphs = new IdentityHashMap<Glyph, double[][]>();
        imagesSelectedForGlyphs = new IdentityHashMap<Glyph, IImage>();
        worldCoordsSelectedForGlyphs = new IdentityHashMap<Glyph, double[][]>();

        // A loop already running when the tool loads puts the tool into looping mode at once.
        if (getEditor().getLoopProperties().isLooping()) {
            loopingSet(true);
        }

        ((Graphics2D) sampleGC).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        ((Graphics2D) sampleGC).setRenderingHint(
                RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        ((Graphics2D) sampleGC).setRenderingHint(
                RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        // Ensure the base data directory exists and then
        // write the WFO identifier for use by sendToWeb.

        checkBaseDataDirectory();

        // Writes the current localization site identifier, one line, to the "fxcWfo" file in the
        // user location directory. The send-to-web script can read it there.
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(new File(sendToWebDataDirectory
                            + "/fxcWfo"))));
            writer.write(LocalizationManager.getInstance().getSite() + "\n");
            writer.close();
        } catch (Exception e) {
            System.err.println("AnnoDrawingLayer: Unable to write "
                    + "WFO localization identifier currently in use to "
                    + sendToWebDataDirectory + "/fxcWfo: " + e);
        }
    }

    protected void determineWhetherToSyncWithCaveFrames() {
        // True whenever the descriptor has frames.
        syncWithCaveFrames = descriptor.getFramesInfo()
                .getFrameCount() > 0;
    }

    protected List<Integer> getFrameIndicesContainingGlyphs() {
        HashSet<Integer> indicesSet = new HashSet<Integer>();
        boolean allFrames = false;
        int greatestIndex = -1;
        // Example: glyphs on frames 2 and 5 give [2,5]. Adding a glyph on all frames fills 0
        // through 5, giving [0,1,2,3,4,5]. A drawing with only all-frames glyphs, or no glyphs,
        // gives [0].
        for (Glyph glyph : glyphs) {
            if (glyph.getFrame() == Glyph.ALL_FRAMES) {
                allFrames = true;
            } else {
                if (greatestIndex < glyph.getFrame()) {
                    greatestIndex = glyph.getFrame();
                }
                indicesSet.add(glyph.getFrame());
            }
        }
        if (allFrames) {
            for (int j = 0; j <= greatestIndex; j++) {
                indicesSet.add(j);
            }
        }

        // Ensure that at least one frame is included.

        if (indicesSet.isEmpty()) {
            indicesSet.add(0);
        }

        // Now sort the complete set of frame indices.

        ArrayList<Integer> indicesList = new ArrayList<Integer>(indicesSet);
        Collections.sort(indicesList);
        return indicesList;
    }

    protected int getFrameCountFromOccupiedFrames(List<Integer> indices) {
        // Expects the sorted, non-empty list from getFrameIndicesContainingGlyphs. [2,5] gives a
        // count of 6.
        return indices.get(indices.size() - 1) + 1;
    }

    @Override
    protected void paintInternal(IGraphicsTarget target,
            PaintProperties paintProps) throws VizException {

        // Determine if we're looping at this moment and keep the current frame
        // index.

        boolean isLooping = paintProps.getLoopProperties().isLooping();
        // Kept to detect a frame change during this paint.
        int oldFrameIndex = frameIndex;

        // Take the frame index and count from the CAVE frames if syncing.

        if (syncWithCaveFrames) {
            frameIndex = descriptor.getFramesInfo()
                    .getFrameIndex();
            // A negative frame index from the descriptor is treated as frame 0.
            if (frameIndex < 0) {
                frameIndex = 0;
            }
            frameCount = descriptor.getNumberOfFrames();
        }

        // While a zoom is in progress, the edit is cancelled even if the level has not changed
        // yet.
        boolean isZooming = paintProps.isZooming();
        float zoomLevel = paintProps.getZoomLevel();

        // Cancel the edit any time the displayed frame or the zoom changes.

        if (oldFrameIndex != frameIndex || zoomLevel != lastZoomLevel
                || isZooming) {
            cancelEdit(false);
        }

        // Reset the selection any time the displayed frame changes.

        if (oldFrameIndex != frameIndex) {
            resetSelection(false);
        }

        // True when the active pane shows this layer's descriptor. Otherwise this paint is for
        // another pane.
        boolean isDrawingInMainPane = getEditor().getActiveDisplayPane()
                .getDescriptor() == descriptor;
        Rectangle oldRect = null;

        if (isDrawingInMainPane) {
            oldRect = mainPaneRect;
            mainPaneRect = getValidWorldCoordinatesClippingRect();
            org.eclipse.swt.graphics.Rectangle paneClippingRect = paintProps
                    .getCanvasBounds();
            // The clip for glyph images is the valid map area trimmed to the canvas.
            mainPaneClippingRect = mainPaneRect.intersection(new Rectangle(
                    paneClippingRect.x, paneClippingRect.y,
                    paneClippingRect.width, paneClippingRect.height));
        }

        // The first paint after the tool is shown again restores looping state, the mouse handler,
        // the timer provider and the windows that were open.
        if (justReactivated) {
            if (isLooping != this.isLooping) {
                loopingSet(isLooping);
            } else if (isLooping) {
                refreshTimer.restart();
            }
            getEditor().registerMouseHandler(inputHandler,
                    IInputHandler.InputPriority.LOWEST);
            ((AnnoEnvironment) AnnoEnvironment.getApplicationEnvironment())
                    .setTimerTriggerProvider(this);
            toolBar.open();
            if (shadowToolBarVisible) {
                shadowToolBar.open();
            }
            if (propertiesPaletteVisible) {
                palette.open();
            }
            justReactivated = false;
        }

        // Handles a move onto or off the main pane, which shows up as a new target together with a
        // flip in main-pane status.
        if (this.target != target
                && isDrawingInMainPane != wasDrawingInMainPane) {

            // The paint context changed to or from the main pane.

            cancelEdit(false);

            // Back on the main pane, the shadow tool bar is not reopened here, unlike after
            // reactivation.
            if (isDrawingInMainPane) {

                // Drawing in the main pane again: restore looping state, mouse
                // handler, timer trigger provider, tool bar and palette.

                if (isLooping != this.isLooping) {
                    loopingSet(isLooping);
                } else if (isLooping) {
                    refreshTimer.restart();
                }
                getEditor().registerMouseHandler(inputHandler,
                        IInputHandler.InputPriority.LOWEST);
                ((AnnoEnvironment) AnnoEnvironment.getApplicationEnvironment())
                        .setTimerTriggerProvider(this);
                toolBar.open();

                if (propertiesPaletteVisible) {
                    palette.open();
                }

            } else {

                // No longer drawing in the main pane: remove the mouse
                // handler, close the tool bars and palette and stop the
                // timer.

                getEditor().unregisterMouseHandler(this.inputHandler);
                toolBar.close();
                shadowToolBar.close();
                palette.close();
                // The timer is stopped only if the layer was already looping.
                if (this.isLooping) { // actually is looping as opposed to about
                                      // to be looping
                    refreshTimer.stop();
                }
            }

            // Leaving the main pane bakes one image per occupied frame, so the glyphs can be shown
            // elsewhere without being edited.
            if (wasDrawingInMainPane) {

                // Create one side pane image per occupied frame, containing
                // all glyphs showing in that frame.

                List<Integer> framesOccupied = getFrameIndicesContainingGlyphs();
                // The frame count here is a local that follows the same rule as getFrameCount.
                int frameCount = syncWithCaveFrames ? this.frameCount
                        : getFrameCountFromOccupiedFrames(framesOccupied);

                if (sidePaneImages != null) {
                    for (IImage image : sidePaneImages) {
                        if (image != null) {
                            image.dispose();
                        }
                    }
                }
                // Frames no glyph occupies keep a null entry and draw nothing.
                sidePaneImages = new IImage[frameCount];

                IGraphicsTarget oldTarget = this.target;
                sidePaneImageCoords = null;
                for (int j = 0; j < frameCount; j++) {
                    if (!framesOccupied.contains(j)) {
                        continue;
                    }

                    // Paint with the old target so that coordinates are
                    // converted for the main pane.

                    this.target = oldTarget;

                    // Make sure to restrict the painting to the clipping
                    // rectangle.

                    CoordConverter transformer = new AnnoCoordConverter(this);
                    // Sized to the main pane's clip. Translating by the clip origin lets
                    // screen-positioned glyph images land at their right spot.
                    BufferedImage mainPaneImage = new BufferedImage(
                            mainPaneClippingRect.width,
                            mainPaneClippingRect.height,
                            BufferedImage.TYPE_INT_ARGB);
                    Graphics imageGC = mainPaneImage.getGraphics();
                    imageGC.translate(-mainPaneClippingRect.x,
                            -mainPaneClippingRect.y);

                    for (Glyph glyph : glyphs) {
                        if (!isGlyphShowingInFrame(glyph, j)) {
                            continue;
                        }
                        // Glyphs are painted without visual cues or highlight into the shared
                        // frame image.
                        Glyph.ImageAndOffset imageAndOffset = glyph
                                .paintAsImage(sampleGC, transformer,
                                        mainPaneClippingRect, Glyph.EditVisualCues.NONE, null, true);
                        if (imageAndOffset != null) {
                            imageGC.drawImage(imageAndOffset.image,
                                    imageAndOffset.offset.width,
                                    imageAndOffset.offset.height, null);
                        }
                    }

                    imageGC.dispose();
                    // Coordinates for the shared corners are computed after switching to the new
                    // target.
                    this.target = target;

                    // Next, create the corresponding world coordinates.

                    // Note that this only needs to be done once, as the same
                    // coordinates and size is used for every image.

                    if (sidePaneImageCoords == null) {

                        // Get the valid display corners.

                        transformer = new AnnoCoordConverter(this);
                        Rectangle clippingRect = getValidWorldCoordinatesClippingRect();
                        org.eclipse.swt.graphics.Rectangle paneClippingRect = paintProps
                                .getCanvasBounds();
                        clippingRect = clippingRect
                                .intersection(new Rectangle(
                                        paneClippingRect.x, paneClippingRect.y,
                                        paneClippingRect.width,
                                        paneClippingRect.height));
                        Point upperLeft = new Point(clippingRect.x,
                                clippingRect.y);
                        Point lowerRight = new Point(clippingRect.x
                                + clippingRect.width, clippingRect.y
                                + clippingRect.height);
                        Coordinate ul = transformer.convert(upperLeft);
                        Coordinate lr = transformer.convert(lowerRight);

                        // If either corner cannot be converted, every image built so far is
                        // disposed and side pane mode is abandoned. Normal glyph drawing then
                        // takes over.
                        if (ul == null || lr == null) {
                            System.err
                                    .println("AnnoDrawingLayer: Tried to create side pane image, but failed to transform coordinates.");

                            // Not acceptable for any side pane image.

                            for (IImage image : sidePaneImages) {
                                if (image != null) {
                                    image.dispose();
                                }
                            }
                            sidePaneImages = null;
                            break;

                        } else {
                            sidePaneImageCoords = new double[][] {
                                    { ul.getX(), ul.getY(), ul.getZ() },
                                    { lr.getX(), lr.getY(), lr.getZ() } };
                        }
                    }

                    // Create a raster from the image.

                    sidePaneImages[j] = target
                            .initializeRaster(new RenderedImageCallback(
                                    mainPaneImage));
                }

            } else {

                // Switch to the new target and drop any side pane images.

                this.target = target;
                if (sidePaneImages != null) {
                    for (IImage image : sidePaneImages) {
                        if (image != null) {
                            image.dispose();
                        }
                    }
                }
                sidePaneImages = null;
            }

        } else {
            // Back on the main pane with no target change, leftover side pane images are
            // discarded.
            if (isDrawingInMainPane && sidePaneImages != null) {
                for (IImage image : sidePaneImages) {
                    if (image != null) {
                        image.dispose();
                    }
                }
                sidePaneImages = null;
            }

            // We must consider this case in case we attempted to create side
            // pane images but failed.

            if (sidePaneImages == null && isLooping != this.isLooping) {
                loopingSet(isLooping);
            }
        }

        // Regenerate glyph images if needed: all of them if the zoom, the
        // clipping rectangle, the pane or the visual cues changed, otherwise
        // only those needing refresh.

        if (sidePaneImages == null
                && (isDrawingInMainPane && !wasDrawingInMainPane
                        || visualCuesChanged
                        || (zoomLevel != lastZoomLevel && !isZooming)
                        || (mainPaneRect != null && oldRect != null
                                && !mainPaneRect.equals(oldRect) && !isZooming)
                        || glyphsNeedingRefresh.size() > 0 || glyphRefreshingOnTimer != null)) {
            // Glyph images are rebuilt only outside side pane mode. Triggers are a move onto the
            // main pane, changed cues, a settled zoom change, a changed valid rectangle, marked
            // glyphs, or a timer glyph.
            CoordConverter transformer = new AnnoCoordConverter(this);
            // An incremental rebuild of marked glyphs is allowed only when zoom, rectangle, pane
            // and cues are all unchanged. Zooming counts as unchanged for zoom and rectangle. A
            // null previous rectangle fails the equality and forces a full rebuild.
            if ((zoomLevel == lastZoomLevel || isZooming)
                    && (mainPaneRect.equals(oldRect) || isZooming)
                    && isDrawingInMainPane == wasDrawingInMainPane
                    && !visualCuesChanged) {
                // The timer glyph is rebuilt on every such paint because its appearance changes
                // with each tick.
                if (glyphRefreshingOnTimer != null) {
                    glyphsNeedingRefresh.add(glyphRefreshingOnTimer);
                }
                Iterator<Glyph> glyphIter = glyphsNeedingRefresh.iterator();
                while (glyphIter.hasNext()) {
                    Glyph glyph = glyphIter.next();
                    if (glyph != null) {
                        createGlyphDrawables(glyph, transformer,
                                mainPaneClippingRect, true);
                    }
                }
            } else {

                // Refresh all glyphs, flushing their cached display
                // coordinates first.

                for (Glyph glyph : glyphs) {
                    // Cached display coordinates are flushed first so each glyph is re-projected
                    // for the new view.
                    glyph.flushDisplayCoordinates();
                    createGlyphDrawables(glyph, transformer,
                            mainPaneClippingRect, true);
                }
            }
            glyphsNeedingRefresh.clear();
            visualCuesChanged = false;
        }

        // Glyphs are drawn in list order, skipping old versions under edit and other frames. The
        // edited versions go on top, then the selection highlights.
        if (sidePaneImages == null) {
            for (Glyph glyph : glyphs) {
                if (oldVersionsOfGlyphsBeingEditedSet != null
                        && oldVersionsOfGlyphsBeingEditedSet.contains(glyph)) {

                    // The glyph is being edited; do not show its old image.

                    continue;
                }

                // Show only glyphs that are to be shown on the frame at this
                // index.

                if (!isGlyphShowingInFrame(glyph, frameIndex)) {
                    continue;
                }

                drawGlyphImage(glyph, paintProps);
            }
            if (glyphsBeingEdited != null) {
                for (Glyph glyph : glyphsBeingEdited) {
                    drawGlyphImage(glyph, paintProps);
                }
            }
            for (Glyph glyph : glyphsSelected) {
                drawGlyphSelectedImage(glyph, paintProps);
            }
        } else if (sidePaneImageCoords != null) {

            // Draw the side pane image for the current frame.

            if (frameIndex >= 0 && frameIndex < sidePaneImages.length) {
                // Frames without an image draw nothing. An index outside the array falls back to
                // the first image.
                if (sidePaneImages[frameIndex] != null) {
                    drawImage(sidePaneImages[frameIndex], sidePaneImageCoords,
                            paintProps);
                }
            } else {
                drawImage(sidePaneImages[0], sidePaneImageCoords, paintProps);
            }
        }

        // Handle the selection rectangle if it's appropriate.

        if (selectionRectangle != null) {
            target.drawRect(selectionRectangle, SELECTION_RECTANGLE_COLOR,
                    SELECTION_RECTANGLE_LINE_WIDTH, SELECTION_RECTANGLE_ALPHA);
        }

        // The zoom level is saved only once zooming stops, so the paint after a zoom sees the
        // change and rebuilds everything.
        if (!isZooming) {
            lastZoomLevel = zoomLevel;
        }
        wasDrawingInMainPane = isDrawingInMainPane;
    }

    @Override
    protected void disposeInternal() {

        // Save the current drawing to the base drawing directory if there is
        // something to save.

        if (glyphs.size() > 0) {
            // A non-empty drawing is saved as "lastSession.fxd" in the drawings directory,
            // replacing any earlier session file.
            cancelEdit();
            resetSelection(true);
            System.err.println("AnnoDrawingLayer: Saving drawing before unloading in " + baseDrawingDirectory + "/" + "lastSession.fxd");
            saveDrawing(new File(baseDrawingDirectory, "lastSession.fxd"));
        }

        // Cached rasters are disposed after the superclass cleanup, and the handler and windows
        // are removed only if they exist.
        super.disposeInternal();
        if (sidePaneImages != null) {
            for (IImage image : sidePaneImages) {
                if (image != null) {
                    image.dispose();
                }
            }
        }
        for (IImage image : imagesForGlyphs.values()) {
            image.dispose();
        }
        for (IImage image : imagesSelectedForGlyphs.values()) {
            image.dispose();
        }
        if (inputHandler != null && getEditor() != null) {
            getEditor().unregisterMouseHandler(inputHandler);
        }
        if (toolBar != null) {
            toolBar.close();
        }
        if (shadowToolBar != null) {
            shadowToolBar.close();
        }
        if (palette != null) {
            palette.close();
        }
    }

    protected void drawGlyphImage(Glyph glyph, PaintProperties paintProps)
            throws VizException {
        IImage image = imagesForGlyphs.get(glyph);
        // A missing image means the glyph painted nothing or its corners failed to convert. It is
        // skipped.
        if (image == null) {
            return;
        }

        double[][] worldCoords = worldCoordsForGlyphs.get(glyph);
        drawImage(image, worldCoords, paintProps);
    }

    protected void drawGlyphSelectedImage(Glyph glyph, PaintProperties paintProps)
            throws VizException {
        IImage image = imagesSelectedForGlyphs.get(glyph);
        if (image == null) {
            return;
        }

        double[][] worldCoords = worldCoordsSelectedForGlyphs.get(glyph);
        drawImage(image, worldCoords, paintProps);
    }

    protected void drawImage(IImage image, double[][] worldCoords,
            PaintProperties paintProps) throws VizException {
        if (descriptor == null) {
            System.err.println("AnnoDrawingLayer: Descriptor is null!!!");
        }
        // Both world corners are converted to pixels. If either fails, nothing is drawn.
        double[] pixelUL = descriptor
                .worldToPixel(worldCoords[0]);
        double[] pixelLR = descriptor
                .worldToPixel(worldCoords[1]);

        if (pixelUL == null || pixelLR == null) {
            return;
        }

        // The four corners go clockwise from the upper left: upper left, upper right, lower right,
        // lower left, built from the two stored corners.
        PixelCoverage pc = new PixelCoverage(
                new com.vividsolutions.jts.geom.Coordinate(pixelUL[0],
                        pixelUL[1], 0.0),
                new com.vividsolutions.jts.geom.Coordinate(pixelLR[0],
                        pixelUL[1], 0.0),
                new com.vividsolutions.jts.geom.Coordinate(pixelLR[0],
                        pixelLR[1], 0.0),
                new com.vividsolutions.jts.geom.Coordinate(pixelUL[0],
                        pixelLR[1], 0.0));
        target.drawRaster(image, pc, paintProps);
    }

    protected void createGlyphDrawables(Glyph glyph,
            CoordConverter transformer, Rectangle clippingRect,
            boolean forceRepaint) {
        // Builds the normal image, then builds or removes the selected image to match the glyph's
        // current selection state.
        createGlyphDrawables(glyph, transformer, clippingRect, forceRepaint,
                false);
        createOrRemoveGlyphSelectedDrawable(glyph, transformer, clippingRect,
                forceRepaint);
    }

    protected void createOrRemoveGlyphSelectedDrawable(Glyph glyph,
            CoordConverter transformer, Rectangle clippingRect,
            boolean forceRepaint) {

        // If the glyph is selected, create its selected image; otherwise
        // remove any selected image it has.

        if (glyphsSelected.contains(glyph)) {
            createGlyphDrawables(glyph, transformer, clippingRect,
                    forceRepaint, true);
        } else {
            IImage image = imagesSelectedForGlyphs.remove(glyph);
            if (image != null) {
                image.dispose();
            }
            worldCoordsSelectedForGlyphs.remove(glyph);
        }

    }

    @SuppressWarnings("unchecked")
    protected void createGlyphDrawables(Glyph glyph,
            CoordConverter transformer, Rectangle clippingRect,
            boolean forceRepaint, boolean selected) {

        // Store the drawables either in the locations for selected glyphs or in
        // the ordinary ones.

        IdentityHashMap<Glyph, IImage> imagesForGlyphs = selected ? imagesSelectedForGlyphs
                : this.imagesForGlyphs;
        IdentityHashMap<Glyph, double[][]> worldCoordsForGlyphs = selected ? worldCoordsSelectedForGlyphs
                : this.worldCoordsForGlyphs;

        // Paint the glyph as an image.

        Glyph.ImageAndOffset imageAndOffset = glyph.paintAsImage(sampleGC,
                transformer, clippingRect, isEditable() ? visualCues : Glyph.EditVisualCues.NONE,
                selected ? SELECTION_COLOR : null, forceRepaint);

        // A glyph that paints nothing loses any cached entry, so drawing skips it.
        if (imageAndOffset == null) {
            IImage image = imagesForGlyphs.remove(glyph);
            if (image != null) {
                image.dispose();
            }
            worldCoordsForGlyphs.remove(glyph);

        } else {
            // The offset is the image's screen position. An offset of (100,40) with a 30 by 20
            // image gives corners (100,40) and (130,60), each converted to world coordinates.
            Point upperLeft = new Point(imageAndOffset.offset.width,
                    imageAndOffset.offset.height);
            Point lowerRight = new Point(imageAndOffset.offset.width
                    + imageAndOffset.image.getWidth(),
                    imageAndOffset.offset.height
                            + imageAndOffset.image.getHeight());
            Coordinate ul = transformer.convert(upperLeft);
            Coordinate lr = transformer.convert(lowerRight);

            // If either corner has no world coordinate, the entry is removed instead of storing a
            // misplaced image.
            if (ul == null || lr == null) {
                System.err
                        .println("AnnoDrawingLayer: Tried to create image, but failed to transform coordinates.");
                IImage image = imagesForGlyphs.remove(glyph);
                if (image != null) {
                    image.dispose();
                }
                worldCoordsForGlyphs.remove(glyph);
            } else {
                double[][] worldCoords = new double[][] {
                        { ul.getX(), ul.getY(), ul.getZ() },
                        { lr.getX(), lr.getY(), lr.getZ() } };

                // Create a raster from the image and remember its world
                // coordinates.

                imagesForGlyphs.put(glyph, target
                        .initializeRaster(new RenderedImageCallback(
                                imageAndOffset.image)));
                worldCoordsForGlyphs.put(glyph, worldCoords);
            }
        }
    }
}
