/*
 * Stand-in for Eclipse's WorkbenchKeyboard: a display filter that runs the
 * command bound, in plugin.xml, to a pressed key in a context in force, and
 * then swallows the key event. Where several contexts in force bind the key,
 * the deepest one in the context tree wins, as in Eclipse; Escape and Delete
 * wait, as in Eclipse, until the focus widget has had the event unconsumed.
 */
package org.eclipse.ui.internal.keys;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.contexts.ContextService;

/**
 * Key binding dispatcher.
 */
public class WorkbenchKeyboard implements Listener {

    private final Workbench workbench;

    private final ContextService contextService;

    /**
     * Keys that, as in Eclipse, run their command only once the focus widget
     * has had the key event and left it unconsumed.
     */
    private static final KeyStroke[] OUT_OF_ORDER = {
            KeyStroke.getInstance(SWT.ESC), KeyStroke.getInstance(SWT.DEL) };

    private final List<Binding> bindings = new ArrayList<Binding>();

    /**
     * Constructor.
     * 
     * @param workbench
     *            Workbench running the commands.
     * @param contextService
     *            Active contexts.
     */
    public WorkbenchKeyboard(Workbench workbench, ContextService contextService) {
        this.workbench = workbench;
        this.contextService = contextService;
    }

    /**
     * Bind a key to a command in a context.
     * 
     * @param sequence
     *            Key in plugin.xml's formal form, e.g. "M1+ARROW_LEFT".
     * @param contextId
     *            Context of the binding.
     * @param commandId
     *            Command to run.
     * @throws ParseException
     *             If the key cannot be read.
     */
    public synchronized void addBinding(String sequence, String contextId,
            String commandId) throws ParseException {
        KeyStroke[] strokes = KeySequence.getInstance(sequence).getKeyStrokes();
        if (strokes.length != 1) {
            throw new ParseException("Only single keys are bound: " + sequence);
        }
        bindings.add(new Binding(strokes[0], contextId, commandId));
    }

    public void handleEvent(Event event) {
        if (event.keyCode == 0 && event.character == 0) {
            return;
        }
        List<KeyStroke> strokes = possibleKeyStrokes(event);
        if (strokes.contains(OUT_OF_ORDER[0])
                || strokes.contains(OUT_OF_ORDER[1])) {
            event.widget.addListener(SWT.KeyDown, new Listener() {
                public void handleEvent(Event e) {
                    e.widget.removeListener(SWT.KeyDown, this);
                    if (e.doit) {
                        press(possibleKeyStrokes(e), e);
                    }
                }
            });
            return;
        }
        press(strokes, event);
    }

    /**
     * Run the command bound to the first of the key strokes that has one in a
     * context in force, and swallow the key event.
     */
    private void press(List<KeyStroke> strokes, Event event) {
        for (KeyStroke stroke : strokes) {
            String commandId = findCommand(stroke);
            if (commandId != null) {
                try {
                    workbench.executeCommand(commandId, event);
                } catch (ExecutionException e) {
                    System.err.println("WorkbenchKeyboard: command "
                            + commandId + " failed: " + e);
                }
                event.doit = false;
                event.type = SWT.None;
                return;
            }
        }
    }

    /**
     * The key strokes an event may stand for, as Eclipse tries them: without
     * the character's shift, then with modifiers unshifted, then modified.
     */
    private static List<KeyStroke> possibleKeyStrokes(Event event) {
        List<KeyStroke> strokes = new ArrayList<KeyStroke>(3);
        int first = SWTKeySupport.convertEventToUnmodifiedAccelerator(event);
        strokes.add(SWTKeySupport.convertAcceleratorToKeyStroke(first));
        if (event.character == SWT.DEL) {
            return strokes;
        }
        int second = SWTKeySupport
                .convertEventToUnshiftedModifiedAccelerator(event);
        if (second != first) {
            strokes.add(SWTKeySupport.convertAcceleratorToKeyStroke(second));
        }
        int third = SWTKeySupport.convertEventToModifiedAccelerator(event);
        if (third != second && third != first) {
            strokes.add(SWTKeySupport.convertAcceleratorToKeyStroke(third));
        }
        return strokes;
    }

    private synchronized String findCommand(KeyStroke stroke) {
        String commandId = null;
        int bestDepth = -1;
        for (Binding binding : bindings) {
            if (binding.stroke.equals(stroke)
                    && contextService.isInForce(binding.contextId)) {
                int depth = contextService.getDepth(binding.contextId);
                if (depth > bestDepth) {
                    bestDepth = depth;
                    commandId = binding.commandId;
                }
            }
        }
        return commandId;
    }

    private static class Binding {

        final KeyStroke stroke;

        final String contextId;

        final String commandId;

        Binding(KeyStroke stroke, String contextId, String commandId) {
            this.stroke = stroke;
            this.contextId = contextId;
            this.commandId = commandId;
        }
    }
}
