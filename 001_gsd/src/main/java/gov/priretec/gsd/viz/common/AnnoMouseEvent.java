/*
 * Adapts an SWT Event to the glyph toolkit's mouse event: the SWT type becomes a press, release,
 * move or double-click, and the button and x/y pass through unchanged.
 */
package gov.priretec.gsd.viz.common;

import gov.priretec.gsd.tools.glyph.MouseEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

public class AnnoMouseEvent implements MouseEvent {

    protected Event event;

    public AnnoMouseEvent(Event event) {
        this.event = event;
    }

    public Type getType() {
        switch (event.type) {
        case SWT.MouseDown:
            return Type.PRESS;
        case SWT.MouseUp:
            return Type.RELEASE;
        case SWT.MouseMove:
            return Type.MOVE;
        case SWT.MouseDoubleClick:
            return Type.DOUBLECLICK;
        // Any other SWT type yields null, so callers must check it before use.
        default:
            return null;
        }
    }

    public int getButton() {
        return event.button;
    }

    public int getX() {
        return event.x;
    }

    public int getY() {
        return event.y;
    }

}
