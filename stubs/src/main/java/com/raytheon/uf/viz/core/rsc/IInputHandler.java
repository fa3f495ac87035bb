/*
 * Stand-in for CAVE's IInputHandler: receives a pane's mouse and key events;
 * returning true consumes the event, so handlers of lower priority do not see
 * it.
 */
package com.raytheon.uf.viz.core.rsc;

import org.eclipse.swt.widgets.Event;

/**
 * Handler of a pane's mouse and key events.
 */
public interface IInputHandler {

    /** Priorities, lowest first; handlers of higher priority are asked first. */
    public enum InputPriority {
        LOWEST, SYSTEM_RESOURCE_LOW, RESOURCE, SYSTEM_RESOURCE, PART, PERSPECTIVE, WINDOW
    }

    boolean handleMouseDown(int x, int y, int mouseButton);

    boolean handleMouseDownMove(int x, int y, int mouseButton);

    boolean handleMouseUp(int x, int y, int mouseButton);

    boolean handleMouseHover(int x, int y);

    boolean handleMouseMove(int x, int y);

    boolean handleDoubleClick(int x, int y, int button);

    boolean handleMouseWheel(Event event, int x, int y);

    boolean handleMouseEnter(Event event);

    boolean handleMouseExit(Event event);

    boolean handleKeyDown(int keyCode);

    boolean handleKeyUp(int keyCode);
}
