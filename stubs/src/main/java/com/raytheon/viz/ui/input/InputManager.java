/*
 * Stand-in for CAVE's InputManager: hands a pane's SWT mouse and key events to
 * the registered input handlers, highest priority first, until one consumes
 * the event.
 */
package com.raytheon.viz.ui.input;

import com.raytheon.uf.viz.core.rsc.IInputHandler;
import com.raytheon.uf.viz.core.rsc.IInputHandler.InputPriority;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/**
 * Dispatcher of input events to handlers by priority.
 */
public class InputManager {

    /** SWT event types the manager listens to. */
    public static final int[] EVENT_TYPES = { SWT.MouseDown, SWT.MouseUp,
            SWT.MouseMove, SWT.MouseDoubleClick, SWT.MouseHover,
            SWT.MouseWheel, SWT.MouseEnter, SWT.MouseExit, SWT.KeyDown,
            SWT.KeyUp };

    private final List<IInputHandler> handlers = new ArrayList<IInputHandler>();

    private final List<InputPriority> priorities = new ArrayList<InputPriority>();

    private int buttonDown;

    /**
     * Register a handler; one already registered is moved to the new
     * priority. Among equal priorities the handler registered last is asked
     * first.
     */
    public synchronized void registerMouseHandler(IInputHandler handler,
            InputPriority priority) {
        unregisterMouseHandler(handler);
        int j = 0;
        while (j < priorities.size()
                && priorities.get(j).compareTo(priority) > 0) {
            j++;
        }
        handlers.add(j, handler);
        priorities.add(j, priority);
    }

    public synchronized void unregisterMouseHandler(IInputHandler handler) {
        int j = handlers.indexOf(handler);
        if (j >= 0) {
            handlers.remove(j);
            priorities.remove(j);
        }
    }

    private synchronized IInputHandler[] getHandlers() {
        return handlers.toArray(new IInputHandler[handlers.size()]);
    }

    /**
     * Hand an SWT event to the handlers.
     * 
     * @return Whether a handler consumed it.
     */
    public boolean handle(Event e) {
        if (e.type == SWT.MouseDown) {
            buttonDown = e.button;
        } else if (e.type == SWT.MouseUp) {
            buttonDown = 0;
        }
        for (IInputHandler h : getHandlers()) {
            if (dispatch(h, e)) {
                return true;
            }
        }
        return false;
    }

    private boolean dispatch(IInputHandler h, Event e) {
        switch (e.type) {
        case SWT.MouseDown:
            return h.handleMouseDown(e.x, e.y, e.button);
        case SWT.MouseUp:
            return h.handleMouseUp(e.x, e.y, e.button);
        case SWT.MouseMove:
            return buttonDown != 0 ? h.handleMouseDownMove(e.x, e.y,
                    buttonDown) : h.handleMouseMove(e.x, e.y);
        case SWT.MouseDoubleClick:
            return h.handleDoubleClick(e.x, e.y, e.button);
        case SWT.MouseHover:
            return h.handleMouseHover(e.x, e.y);
        case SWT.MouseWheel:
            return h.handleMouseWheel(e, e.x, e.y);
        case SWT.MouseEnter:
            return h.handleMouseEnter(e);
        case SWT.MouseExit:
            return h.handleMouseExit(e);
        case SWT.KeyDown:
            return h.handleKeyDown(e.keyCode);
        case SWT.KeyUp:
            return h.handleKeyUp(e.keyCode);
        default:
            return false;
        }
    }
}
