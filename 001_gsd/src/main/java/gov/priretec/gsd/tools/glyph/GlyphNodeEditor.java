/*
 * Routes keystroke commands to a glyph whose nodes are being edited, through one shared editor
 * instance. initialize creates that instance or rebinds it to a new client and monitor, and
 * getGlyphNodeEditor hands it out. startEdit binds a glyph together with its graphics context and
 * coordinate converter. performCommand turns command text into a Command and wraps the glyph's
 * handling of it in the client's before and after callbacks. cancelEdit stops keystroke monitoring
 * and releases the glyph. A null glyph field marks the idle state that startEdit, cancelEdit and
 * initialize all test.
 */
package gov.priretec.gsd.tools.glyph;

import java.awt.Graphics;
import java.util.EnumSet;

public class GlyphNodeEditor implements GlyphEditor {

    protected Client client;

    protected KeystrokeMonitor keystrokeMonitor;

    protected NodeEditableGlyph glyph = null;

    protected Graphics gc = null;

    protected CoordConverter transformer = null;

    /**
     * Shared instance; it stays null until initialize is first called, so getGlyphNodeEditor
     * returns null before that.
     */
    private static GlyphNodeEditor nodeEditor = null;

    public static synchronized void initialize(Client client,
            KeystrokeMonitor keystrokeMonitor) {
        if (nodeEditor == null) {
            nodeEditor = new GlyphNodeEditor(client, keystrokeMonitor);
        } else {
            // Re-initializing while a glyph is bound ends that edit on the old monitor before the
            // monitor is replaced, so the hooks it started get stopped.
            if (nodeEditor.glyph != null) {
                nodeEditor.keystrokeMonitor.stopKeystrokeMonitoring();
                nodeEditor.glyph = null;
            }
            nodeEditor.client = client;
            nodeEditor.keystrokeMonitor = keystrokeMonitor;
        }
    }

    public static GlyphNodeEditor getGlyphNodeEditor() {
        return nodeEditor;
    }

    public GlyphNodeEditor(Client client, KeystrokeMonitor keystrokeMonitor) {
        this.client = client;
        this.keystrokeMonitor = keystrokeMonitor;
    }

    public void startEdit(NodeEditableGlyph glyph, Graphics gc,
            CoordConverter transformer) {
        // Monitoring starts only when going from idle to editing; switching straight to another
        // glyph keeps the hooks running and just rebinds the fields.
        if (this.glyph == null) {
            this.keystrokeMonitor.startKeystrokeMonitoring();
        }
        this.glyph = glyph;
        this.gc = gc;
        this.transformer = transformer;
    }

    @Override
    public boolean isCommandValid(String text) {
        return (Command.typeFor(text) != null ? true : false);
    }

    @Override
    public void performCommand(String text) {
        Command command = Command.typeFor(text);
        if (command != null) {
            // The client sees the same glyph before and after the change, in that order, around
            // the glyph's own handling.
            this.client.handleKeystrokeNodeChangeOccurring(this.glyph);
            this.glyph.handleKeystrokeCommand(command, this.gc, this.transformer);
            this.client.handleKeystrokeNodeChangeOccurred(this.glyph);
        }
    }

    public void cancelEdit() {
        if (this.glyph != null) {
            this.keystrokeMonitor.stopKeystrokeMonitoring();
            this.glyph= null;
        }
    }

    public enum Command {

        MOVE_LEFT("MoveLeft"),

        MOVE_RIGHT("MoveRight"),

        INSERT_NODE("Insert"),

        DELETE_NODE("DeleteRight");

        private static final EnumSet<Command> allCommands = EnumSet.allOf(Command.class);

        /**
         * Linear search by exact, case-sensitive identifier; unknown or null text yields null,
         * which is how isCommandValid rejects it.
         */
        public static Command typeFor(String text) {
            for (Command c : allCommands) {
                if (c.identifier.equals(text)) {
                    return c;
                }
            }
            return null;
        }

        private String identifier;

        Command(String identifier) {
            this.identifier = identifier;
        }

        public String getIdentifier() {
            return this.identifier;
        }

    }

    public interface Client {

        public void handleKeystrokeNodeChangeOccurring(Glyph g);

        public void handleKeystrokeNodeChangeOccurred(Glyph g);

    }

}
