/*
 * Routes mouse and key input on an annotation drawing layer either into an in-progress glyph edit
 * or to the current action. One static GlyphInputHandler is shared by all actions, and
 * getInputHandler points it at the calling action, which cancels any running edit. While the
 * handler's glyph list is non-empty, each event is packed into one reused SWT Event, clamped to
 * valid coordinates and fed to every glyph's edit. The combined result then finishes, continues or
 * cancels the edit on the layer. With no edit, presses, drags and keys go to the action's consume
 * methods, and a left release calls beginExecution, which may fill the list to start an edit.
 */
package gov.priretec.gsd.viz.drawing.action;

import com.raytheon.uf.viz.core.rsc.IInputHandler;
import com.raytheon.viz.ui.editor.VizMultiPaneEditor;
import com.raytheon.viz.ui.panes.VizDisplayPane;

import gov.priretec.gsd.tools.glyph.CommandAction;
import gov.priretec.gsd.tools.glyph.ConfigAction;
import gov.priretec.gsd.tools.glyph.CoordConverter;
import gov.priretec.gsd.tools.glyph.Coordinate;
import gov.priretec.gsd.tools.glyph.Glyph;
import gov.priretec.gsd.tools.glyph.Glyph.EditVisualCues;
import gov.priretec.gsd.tools.glyph.Glyph.EditingAction;
import gov.priretec.gsd.viz.common.AnnoCoordConverter;
import gov.priretec.gsd.viz.common.AnnoEnvironment;
import gov.priretec.gsd.viz.common.AnnoMouseEvent;
import gov.priretec.gsd.viz.drawing.AnnoDrawingLayer;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * Base class for modes in which mouse and key input on an annotation drawing layer is
 * consumed. A single shared GlyphInputHandler routes events to the glyphs currently being
 * edited, or, when no edit is in progress, to the current action.
 */
public abstract class GlyphAction
{
	/**
	 * Holds the edit state: a non-empty glyph list means an edit is in progress. setCurrentAction
	 * must run before any handle method, because each one dereferences action.
	 */
	public static class GlyphInputHandler implements IInputHandler
    {
        /**
         * Read from Display.getCurrent() when the class initializes, so the class must first be
         * loaded on the SWT UI thread, where that call returns a display.
         */
        protected static final int DOUBLE_CLICK_TIME = Display.getCurrent().getDoubleClickTime();
        /**
         * Replaces the menu's action when a multi-glyph move or a copy is turned into a MOVE_ONLY
         * edit.
         */
        protected static final CommandAction MOVE_ONLY_ACTION = new CommandAction("moveOnly", "");
        /**
         * Stays null if the Robot cannot be created, and pointer warping after a menu invocation
         * is then skipped.
         */
        protected Robot robot = null;
        /**
         * Clones being edited. The same list object is handed to beginExecution, so an action that
         * adds glyphs to it puts the handler into edit mode.
         */
        protected ArrayList<Glyph> glyphs = new ArrayList<Glyph>();
        /**
         * One Event reused for every call, with only some fields set each time. For example,
         * keyCode and the last x/y persist from earlier events.
         */
        protected Event event = new Event();
        /**
         * Press time and clamped press position, recorded only while an edit is in progress, used
         * to turn a quick second press into a double-click.
         */
        protected long lastMouseDownTime = 0;
        protected Point lastMouseDownPoint = new Point();
        protected GlyphAction action;

        public GlyphInputHandler() 
        {
            super();
            
            try
            {
                robot = new Robot();
            }
            catch(Exception e)
            {
                System.err.println("Programmatic mouse movement will not be available.");
            }
        }
        
        /**
         * Clears only the handler's list and does not tell the layer; setCurrentAction does both.
         */
        public void cancelEdit()
        {
            this.glyphs.clear();
        }
        
        /**
         * Cancels the edit on the new action's layer and drops the handler's clones before
         * switching, so no edit carries over between actions.
         */
        public void setCurrentAction(GlyphAction action)
        {
            action.annoDrawingLayer.cancelEdit();
            this.glyphs.clear();
            this.action = action;
        }
        
        @Override
        public boolean handleMouseDown(int x, int y, int button)
        {
            // Events on the layer's label are left to other handlers.
            if(this.action.annoDrawingLayer.isPointWithinLayerLabel(x, y))
            {
                return false;
            }
            
            if(!this.action.annoDrawingLayer.isEditable())
            {
                return false;
            }
            
            // The layer learns of every press before the edit/no-edit branch.
            this.action.annoDrawingLayer.mouseButtonPressed(button, x, y);
            
            if(this.glyphs.size() > 0)
            {        
                AnnoDrawingLayer afel = this.action.annoDrawingLayer;
            
                CoordConverter transformer = new AnnoCoordConverter(afel);
            
                this.event.type = SWT.MouseDown;
                this.event.button = button;
                this.event.x = x;
                this.event.y = y;
                
                // May change event.x/y, so the double-click test below compares clamped
                // coordinates.
                this.ensureCoordinatesValid(this.event, afel, transformer);
                
                long mouseDownTime = System.currentTimeMillis();
                
                //a quick second press close to the previous one is treated as a double-click
                if( mouseDownTime < this.lastMouseDownTime + DOUBLE_CLICK_TIME
                               && Math.abs(this.lastMouseDownPoint.x - this.event.x) < 4
                               && Math.abs(this.lastMouseDownPoint.y - this.event.y) < 4
                )
                {
                    // For example, with a 500 ms double-click time, a press at t=1000 at (100,100)
                    // then one at t=1300 at (103,98) differs by 3 and 2 pixels, under 4, within
                    // 1500 ms, so it becomes MouseDoubleClick.
                    this.event.type = SWT.MouseDoubleClick;
                }
                
                // Updated on every press, so each further quick press near the last one also
                // counts as a double-click.
                this.lastMouseDownTime = mouseDownTime;
                this.lastMouseDownPoint.x = this.event.x;
                this.lastMouseDownPoint.y = this.event.y;
                
                this.handleEventAsGlyphEdit(this.event, afel, transformer);
                
                if(this.glyphs.size() == 0)
                {
                    // The press ended the edit, so the matching release is flagged to be ignored
                    // and never reaches beginExecution.
                    afel.setIgnoreNextMouseRelease();
                }
                
                return true;
            }
            else
            {
                // No edit: the left press is offered to the action, with a fresh converter for its
                // layer.
                if(button == 1
                        && this.action.consumeMouseLeftButtonPress(x, y, new AnnoCoordConverter(this.action.annoDrawingLayer)))
                {
                    return true;
                }
            }
            
            if(button == 1)
            {
                //always consume button 1 events
                return true;
            }
            
            return false;
        }

        @Override
        public boolean handleMouseDownMove(int x, int y, int button)
        {   
            if(this.action.annoDrawingLayer.isPointWithinLayerLabel(x, y))
            {
                return false;
            }
            
            if(!this.action.annoDrawingLayer.isEditable())
            {
                return false;
            }
            
            // Drags are routed the same way as presses but without double-click detection.
            if(this.glyphs.size() > 0)
            {
                AnnoDrawingLayer afel = this.action.annoDrawingLayer;
            
                CoordConverter transformer = new AnnoCoordConverter(afel);
            
                this.event.type = SWT.MouseMove;
                this.event.button = button;
                this.event.x = x;
                this.event.y = y;
                
                this.ensureCoordinatesValid(this.event, afel, transformer);
                
                this.handleEventAsGlyphEdit(this.event, afel, transformer);
                
                return true;
            }
            else
            {
                if(button == 1
                        && this.action.consumeMouseLeftButtonDrag(x, y, new AnnoCoordConverter(this.action.annoDrawingLayer)))
                {
                    return true;
                }
            }
            
            if(button == 1)
            {
                //always consume button 1 events
                return true;
            }
            
            return false;
        }

        @Override
        public boolean handleMouseUp(int x, int y, int button)
        {
            if(this.action.annoDrawingLayer.isPointWithinLayerLabel(x, y))
            {
                return false;
            }
            
            if(!this.action.annoDrawingLayer.isEditable())
            {
                return false;
            }
            
            //if the preceding press ended an edit, this release is ignored so that
            //it does not start another action
            if(this.action.annoDrawingLayer.ignoreNextMouseRelease())
            {
                if(button == 1)
                {
                    //always consume button 1 events
                    return true;
                }
                
                return false;
            }
            
            // Coordinates are clamped before both branches, so beginExecution also receives a
            // valid point.
            AnnoDrawingLayer afel = this.action.annoDrawingLayer;
        
            CoordConverter transformer = new AnnoCoordConverter(afel);
        
            this.event.type = SWT.MouseUp;
            this.event.button = button;
            this.event.x = x;
            this.event.y = y;
            
            this.ensureCoordinatesValid(this.event, afel, transformer);
            
            if(this.glyphs.size() > 0)
            {
                this.handleEventAsGlyphEdit(this.event, afel, transformer);
                
                if(this.glyphs.size() > 0)//didn't end edit
                {
                    //NB: don't change cursor if edit ended
                    afel.changeCursorForEdit(this.glyphs.iterator().next().getCursorForCurrentEdit());
                }
                
                return true;
            }
            else
            {
                if(button == 1)
                {
                    // Passes the handler's empty list; glyphs the action adds and leaves there
                    // make later events take the edit path.
                    this.action.beginExecution(this.event, transformer, this.glyphs);
                    return true;
                }
            }
            
            // Releases of other buttons with no edit are not consumed.
            return false;        }

        @Override
        public boolean handleDoubleClick(int x, int y, int button)
        {
            if(this.action.annoDrawingLayer.isPointWithinLayerLabel(x, y))
            {
                return false;
            }
            
            if(!this.action.annoDrawingLayer.isEditable())
            {
                return false;
            }
            
            if(this.glyphs.size() > 0)
            {
                AnnoDrawingLayer afel = this.action.annoDrawingLayer;
            
                CoordConverter transformer = new AnnoCoordConverter(afel);
            
                this.event.type = SWT.MouseDoubleClick;
                this.event.button = 1; //any button will do... simplifies coding
                this.event.x = x;
                this.event.y = y;
                
                this.ensureCoordinatesValid(this.event, afel, transformer);
                
                this.handleEventAsGlyphEdit(this.event, afel, transformer);
                
                return true;
            }
            else
            {
                //no edit in progress: a double-click advances to the next frame
                this.action.annoDrawingLayer.advanceFrameIndex();
                
                // A double-click is consumed in both branches.
                return true;
            }
        }

        @Override
        public boolean handleMouseHover(int x, int y)
        {
            return false;
        }

        /**
         * Unlike the button handlers there is no label check. Plain moves matter only during an
         * edit, sent as button 0.
         */
        @Override
        public boolean handleMouseMove(int x, int y)
        {
            if(!this.action.annoDrawingLayer.isEditable())
            {
                return false;
            }
            
            if(this.glyphs.size() > 0)
            {
                AnnoDrawingLayer afel = this.action.annoDrawingLayer;
            
                CoordConverter transformer = new AnnoCoordConverter(afel);
            
                this.event.type = SWT.MouseMove;
                this.event.button = 0;
                this.event.x = x;
                this.event.y = y;
                
                this.ensureCoordinatesValid(this.event, afel, transformer);
                
                this.handleEventAsGlyphEdit(this.event, afel, transformer);
                
                return true;
            }
            
            return false;
        }

        @Override
        public boolean handleKeyDown(int keyCode)
        {
            if(!this.action.annoDrawingLayer.isEditable())
            {
                return false;
            }
            
            if(this.glyphs.size() > 0)
            {
                AnnoDrawingLayer afel = this.action.annoDrawingLayer;
            
                CoordConverter transformer = new AnnoCoordConverter(afel);
            
                this.event.type = SWT.KeyDown;
                // Key events skip coordinate clamping; x and y keep the last mouse values.
                this.event.keyCode = keyCode;
                
                this.handleEventAsGlyphEdit(this.event, afel, transformer);
                
                return true;
            }
            else
            {
                // No edit: every key press is offered to the action, not just some keys.
                if(this.action.consumeKeyPress(keyCode, new AnnoCoordConverter(this.action.annoDrawingLayer)))
                {
                    return true;
                }
            }
            
            return false;
        }

        @Override
        public boolean handleKeyUp(int keyCode)
        {
            if(!this.action.annoDrawingLayer.isEditable())
            {
                return false;
            }
            
            if(this.glyphs.size() > 0)
            {
                AnnoDrawingLayer afel = this.action.annoDrawingLayer;
            
                CoordConverter transformer = new AnnoCoordConverter(afel);
            
                this.event.type = SWT.KeyUp;
                this.event.keyCode = keyCode;
                this.handleEventAsGlyphEdit(this.event, afel, transformer);
                
                return true;
            }
            else
            {
                if(this.action.consumeKeyRelease(keyCode, new AnnoCoordConverter(this.action.annoDrawingLayer)))
                {
                    return true;
                }
            }
            
            return false;
        }

        @Override
        public boolean handleMouseWheel(Event event, int x, int y)
        {
            return false;
        }

        @Override
        public boolean handleMouseEnter(Event event)
        {
            return false;
        }

        @Override
        public boolean handleMouseExit(Event event)
        {
            return false;
        }
        
        /**
         * Delete, reorder and copy-to-frame requests change the layer directly. Every other type
         * starts an edit on clones of the given glyphs. The glyphs parameter hides the field of
         * the same name.
         */
        public void handleContextSensitiveMenuItemInvocation(int x, int y, ArrayList<Glyph> glyphs, EditingAction type, ConfigAction editAction)
        {
            if(!this.action.annoDrawingLayer.isEditable())
            {
                return;
            }
            
            if(glyphs.isEmpty())
            {
                return;
            }
            
            if(type == EditingAction.DELETE)
            {
                this.action.annoDrawingLayer.delete(glyphs);
            }
            else if(type == EditingAction.MOVE_BACKWARD)
            {
               // The first reorder flag is true for the forward and front cases, and the second is
               // true for the to-back and to-front cases.
               this.action.annoDrawingLayer.reorder(glyphs, false, false);
            }  
            else if(type == EditingAction.MOVE_FORWARD)
            {
                this.action.annoDrawingLayer.reorder(glyphs, true, false);
            }  
            else if(type == EditingAction.MOVE_TO_BACK)
            {
                this.action.annoDrawingLayer.reorder(glyphs, false, true);
            }  
            else if(type == EditingAction.MOVE_TO_FRONT)
            {
                this.action.annoDrawingLayer.reorder(glyphs, true, true);
            } 
            else if(type == EditingAction.COPY_TO_PREVIOUS_FRAME
                    || type == EditingAction.COPY_TO_NEXT_FRAME
            )
            {
                ArrayList<Glyph> otherGlyphs = new ArrayList<Glyph>();
                
                for(Glyph glyph : glyphs)
                {
                    glyph = (Glyph)glyph.clone();
                
                    // A glyph on all frames is copied relative to the frame shown now.
                    int frameIndex = glyph.getFrame() == Glyph.ALL_FRAMES? this.action.annoDrawingLayer.getFrameIndex() : glyph.getFrame();
                    
                    if(type == EditingAction.COPY_TO_PREVIOUS_FRAME)
                    {
                        // Wraps around: with 5 frames, previous of 0 is 4 and next of 4 is 0. With
                        // 1 frame, both give 0.
                        frameIndex = frameIndex == 0? this.action.annoDrawingLayer.getFrameCount()-1 : frameIndex-1;
                    }
                    else
                    {
                        frameIndex = frameIndex == this.action.annoDrawingLayer.getFrameCount()-1? 0 : frameIndex+1;
                    }

                    glyph.setFrame(frameIndex);
                    // Each clone goes into otherGlyphs, and the whole list is added to other
                    // frames in one call.
                    otherGlyphs.add(glyph);
                }
                
                this.action.annoDrawingLayer.addToOtherFrames(otherGlyphs);
            }
            else if(type == EditingAction.COPY_TO_ALL_FRAMES)
            {
                int frameCount = this.action.annoDrawingLayer.getFrameCount();
                ArrayList<Glyph> allOtherGlyphs = new ArrayList<Glyph>();

                // With 4 frames and current frame 1, k glyphs give 3k clones on frames 0, 2 and 3,
                // whatever frame each source glyph had.
                for(int j = 0; j < frameCount; ++j)
                {
                    if(j == this.action.annoDrawingLayer.getFrameIndex()) continue; //don't copy to this one
                    
                    for(Glyph glyph : glyphs)
                    {
                        glyph = (Glyph)glyph.clone();
                        glyph.setFrame(j);
                        allOtherGlyphs.add(glyph);
                    }
                }
               
                this.action.annoDrawingLayer.addToOtherFrames(allOtherGlyphs);
            }
            else
            {
                if(type == EditingAction.MOVE && glyphs.size() > 1)
                {
                    // A move of more than one glyph becomes MOVE_ONLY with the shared command.
                    type = EditingAction.MOVE_ONLY;
                    editAction = MOVE_ONLY_ACTION;
                }
                       
                //edit clones of the selected glyphs
                for(Glyph glyph : glyphs)
                {
                    // Clones are edited, so the originals stay untouched until the layer applies
                    // the edit.
                    this.glyphs.add((Glyph) glyph.clone());
                }
                
                boolean shouldCopy = false;
                
                if(type == EditingAction.COPY)
                {
                    /*
                     * a copy is a move of the clones that leaves the originals
                     * in place, so no originals are handed over to be replaced
                     */
                    
                    type = EditingAction.MOVE_ONLY;
                    editAction = MOVE_ONLY_ACTION;
                    // For copies, null is passed in place of the originals, so nothing is replaced
                    // when the edit ends.
                    shouldCopy = true;
                }
                
                //user selected object(s), add them and start edit
                this.action.annoDrawingLayer.startEdit(this.glyphs, shouldCopy? null : glyphs, true, false);
                
                //move the pointer to the point where the menu was invoked
                if(robot != null && editAction instanceof CommandAction)
                {
                    // Maps canvas coordinates to display coordinates so the Robot can place the
                    // real pointer at the menu point, where the edit starts. MOVE_ONLY_ACTION is a
                    // CommandAction, so multi-glyph moves and copies always warp when a Robot
                    // exists.
                    org.eclipse.swt.graphics.Point screenPoint = Display.getCurrent().map(((VizDisplayPane) action.mapEditor.getActiveDisplayPane()).getCanvas(), null, x, y);
                    robot.mouseMove(screenPoint.x, screenPoint.y);
                }
                
                //start the edit with a synthetic left-button release at the invocation point
                this.event.type = SWT.MouseUp;
                this.event.button = 1;
                this.event.x = x;
                this.event.y = y;
                
                // Counts glyphs whose startEdit asks to keep editing. All glyphs must agree.
                int continueEditing = 0;
                CoordConverter transformer = new AnnoCoordConverter(this.action.annoDrawingLayer);
                
                for(Glyph glyph : this.glyphs)
                {
                    
                    if(glyph.startEdit(type, editAction, new AnnoMouseEvent(this.event), this.action.annoDrawingLayer.getSampleGraphics(), transformer))
                    {
                        ++continueEditing;
                    }
                }

                // A mixed answer, for example 2 of 3 glyphs continuing, is logged and the whole
                // edit is cancelled.
                if(continueEditing != 0 && continueEditing != this.glyphs.size())
                {
                    AnnoEnvironment.getApplicationEnvironment().logBug("Error.", new Exception("Not all glyphs having an edit started chose to continue or end the edit"));
                    
                    this.action.annoDrawingLayer.cancelEdit();
                    this.glyphs.clear();
                    return;
                }
                else if(continueEditing == 0) //no glyph continues, so the edit is already finished
                {
                    this.action.annoDrawingLayer.finishEdit(this.glyphs);
                    this.glyphs.clear();
                    return;
                }

                // Reached only when every glyph continues.
                this.action.annoDrawingLayer.changeCursorForEdit(this.glyphs.iterator().next().getCursorForCurrentEdit());
            }
        }

        /**
         * Every glyph gets the event, and each returns true to keep editing. With 3 glyphs, 3
         * trues continue the edit, 0 finishes it, and any other count is logged and cancels it.
         * Both ending cases clear the list, returning the handler to no-edit mode.
         */
        protected void handleEventAsGlyphEdit(Event event, AnnoDrawingLayer afel, CoordConverter transformer)
        {
            int continueEditing = 0;

            for(Glyph glyph : this.glyphs)
            {
                if(glyph.edit(new AnnoMouseEvent(event), afel.getSampleGraphics(), transformer))
                {
                    ++continueEditing;
                }
            }

            if(continueEditing != 0 && continueEditing != this.glyphs.size())
            {
                AnnoEnvironment.getApplicationEnvironment().logBug("Error.", new Exception("Not all glyphs being edited chose to continue or end the edit"));
                
                afel.cancelEdit();
                this.glyphs.clear();
            }
            else if(continueEditing == 0) //no glyph continues, so the edit is finished
            {
                afel.finishEdit(this.glyphs);
                this.glyphs.clear();
            }
            else
            {
                afel.continueEdit(this.glyphs);
            }
        }
        
        /*
         * If moved off the screen (screen window has a coordinate outside of
         * the image's coordinates), coordinates aren't known; this conflicts
         * with polygon behavior (should clip to the edge of the screen and not
         * jump once off the screen), so fix the coords if we can't transform
         * them properly
         */
        protected void ensureCoordinatesValid(Event event, AnnoDrawingLayer afel, CoordConverter transformer)
        {
            // Up to 20 attempts. Each attempt checks that the point converts to world coordinates
            // and back. On failure it clamps into the clipping rectangle inset by offset pixels.
            // For example, with x=0 and width=800, an event at x=850 becomes 799, then 798 on the
            // next attempt. After the twentieth clamp there is no further check. The rectangle is
            // fetched once, on the first failure.
            Rectangle clippingRect = null;
            Coordinate coord = null;
            
            for(int offset = 0; offset < 20; ++offset)
            {
                if((coord = transformer.convert(new Point(event.x, event.y))) != null && transformer.convert(coord) != null) break;
                
                if(clippingRect == null)
                {
                    clippingRect = afel.getValidWorldCoordinatesClippingRect();
                }
                
                if(event.x < clippingRect.x+offset) event.x = clippingRect.x+offset;
                if(event.x >= clippingRect.x+clippingRect.width-offset) event.x = clippingRect.x + clippingRect.width-(offset+1);
                if(event.y < clippingRect.y+offset) event.y = clippingRect.y+offset;
                if(event.y >= clippingRect.y+clippingRect.height-offset) event.y = clippingRect.y + clippingRect.height-(offset+1);
            }
        } 
    }

    /**
     * Static, so one handler and one edit state are shared by every GlyphAction instance.
     */
    protected static GlyphInputHandler inputHandler;
    
    protected VizMultiPaneEditor mapEditor;
    protected AnnoDrawingLayer annoDrawingLayer;
    
    public GlyphAction(AnnoDrawingLayer annoDrawingLayer)
    {
        this.annoDrawingLayer = annoDrawingLayer;
        // The editor's active pane is used to map menu points to screen coordinates for pointer
        // warping.
        this.mapEditor = annoDrawingLayer.getEditor();
    }
    
    /**
     * Creates the handler on first use. Every call makes this the current action, which cancels
     * any edit in progress.
     */
    public GlyphInputHandler getInputHandler()
    {
        if(inputHandler == null)
        {
            inputHandler = new GlyphInputHandler();
        }
        
        inputHandler.setCurrentAction(this);
        return inputHandler;
    }
    
    public Glyph.EditVisualCues getGlyphVisualCues()
    {
        return EditVisualCues.NONE;
    }
    
    /**
     * Return true to consume. Called only for button 1 when no edit is in progress. The handler
     * consumes button-1 presses and drags anyway.
     */
    public abstract boolean consumeMouseLeftButtonPress(int x, int y, CoordConverter transformer);

    public abstract boolean consumeMouseLeftButtonDrag(int x, int y, CoordConverter transformer);

    public abstract boolean consumeKeyPress(int keyCode, CoordConverter transformer);

    public abstract boolean consumeKeyRelease(int keyCode, CoordConverter transformer);

    /**
     * Called on a left release with no edit in progress. glyphs is the handler's live list; glyphs
     * added to it and left there become the edit.
     */
    public abstract void beginExecution(Event event, CoordConverter transformer, List<Glyph> glyphs);
}
