/*
 * Edits a glyph's text in place through a single shared editor. The editor keeps its own buffer,
 * caret and selection anchor, applies keystroke commands, typed characters, mouse events and
 * clipboard transfers to them, and pushes the resulting text, caret and selection back to the
 * glyph. Each later change is wrapped by the client's occurring and occurred callbacks around the
 * glyph's textChangeOccurred call. startEdit opens a session and starts the keystroke monitor and
 * clipboard manager; finishEdit gives the glyph either the original or the edited text, then
 * cancelEdit stops both. An anchor of -1 means no selection, and the glyph is sent -1 whenever
 * anchor equals caret.
 */
package gov.priretec.gsd.tools.glyph;

import java.awt.font.TextHitInfo;
import java.awt.geom.Point2D;
import java.util.EnumSet;

public class GlyphTextEditor implements GlyphEditor {

    protected Client client;

    protected KeystrokeMonitor keystrokeMonitor;

    protected ClipboardManager clipboardManager;

    protected TextEditableGlyph glyph;

    /**
     * Working copy of the text; it is reused across sessions and cleared in place by startEdit.
     */
    protected StringBuffer text;

    protected boolean multiline;

    /**
     * Text as it stood when the session began, handed back to the glyph when the edit is canceled.
     */
    protected String originalText;

    /**
     * Insertion index into text, from 0 to text.length(); -1 only before the first session.
     */
    protected int caretPos;

    /**
     * Other end of the selection, or -1 when nothing is selected; the selected range runs from the
     * smaller to the larger of caretPos and anchorPos.
     */
    protected int anchorPos;

    /**
     * True between a mouse press and a release inside the text, so that moves in between drag out
     * a selection.
     */
    protected boolean mouseDown;

    private static GlyphTextEditor textEditor = null;

    public static synchronized void initialize(Client client,
            KeystrokeMonitor keystrokeMonitor, ClipboardManager clipboardManager) {
        if (textEditor == null) {
            textEditor = new GlyphTextEditor(client, keystrokeMonitor,
                    clipboardManager);
        } else {
            // An edit still open on re-initialization is canceled and reported to the old client
            // before the client, monitor and clipboard manager are swapped.
            if (textEditor.glyph != null) {
                textEditor.finishEdit(true, true);
            }
            textEditor.client = client;
            textEditor.keystrokeMonitor = keystrokeMonitor;
            textEditor.clipboardManager = clipboardManager;
        }
    }

    public static GlyphTextEditor getGlyphTextEditor() {
        return textEditor;
    }

    public GlyphTextEditor(Client client, KeystrokeMonitor keystrokeMonitor,
            ClipboardManager clipboardManager) {
        this.glyph = null;

        this.text = new StringBuffer();
        this.multiline = false;
        this.originalText = null;
        this.caretPos = -1;
        this.anchorPos = -1;
        this.mouseDown = false;

        this.client = client;
        this.keystrokeMonitor = keystrokeMonitor;
        this.clipboardManager = clipboardManager;
    }

    public void startEdit(TextEditableGlyph glyph, String text, boolean multiline) {
        // Starting on a new glyph while another is open ends the old one as canceled with its
        // original text, without client callbacks, and keeps monitoring running; only a start from
        // idle turns the monitor and clipboard on.
        if (this.glyph != null) {
            this.glyph.textEditFinished(this.originalText, true);
        } else {
            this.keystrokeMonitor.startKeystrokeMonitoring();
            this.clipboardManager.start();
        }

        this.glyph = glyph;
        this.text.delete(0, this.text.length());
        this.text.append(text);
        this.originalText = text;
        // The session opens with everything selected: caret at the end, anchor at 0. For "abc" the
        // caret is 3 and the anchor 0, so the glyph gets selection 0..3; for empty text both are 0
        // and the glyph gets -1.
        this.caretPos = text.length();
        this.anchorPos = 0;
        this.mouseDown = false;
        this.multiline = multiline;

        // Unlike later changes, this first report is not wrapped in the client callbacks.
        this.glyph.textChangeOccurred(text, this.caretPos,
                (this.anchorPos == this.caretPos ? -1 : this.anchorPos));
    }

    @Override
    public boolean isCommandValid(String text) {
        // Any unrecognised single-character text counts as typing; longer text must match a
        // command identifier.
        return (((Command.typeFor(text) != null) || (text.length() == 1) ? true
                : false));
    }

    @Override
    public void performCommand(String text) {
        Command command = Command.typeFor(text);
        if (command == null) {
            // Just a regular character, so handle it accordingly.

            addCharacter(text.charAt(0));
            // Returns at once because addCharacter already notifies the client and the glyph
            // itself.
            return;
        }

        // Each branch sets this when caret, anchor or text changed; the glyph and client are told
        // only then, once, at the end.
        boolean changeOccurred = false;
        switch (command) {
        case MOVE_LEFT:
            // Plain moves first collapse any selection; a collapse alone counts as a change even
            // when the caret cannot move. The word, line and vertical moves below keep that flag
            // and add a change only if the caret actually moved.
            changeOccurred = stopSelection();
            if (this.caretPos > 0) {
                changeOccurred = true;
                this.caretPos--;
            }
            break;
        case MOVE_RIGHT:
            changeOccurred = stopSelection();
            if (this.caretPos < this.text.length()) {
                changeOccurred = true;
                this.caretPos++;
            }
            break;
        case MOVE_WORD_LEFT:
            changeOccurred = stopSelection();
            int oldPos = this.caretPos;
            this.caretPos = getNextWordPosition(this.caretPos, true, true);
            if ((!changeOccurred) && (oldPos != this.caretPos)) {
                changeOccurred = true;
            }
            break;
        case MOVE_WORD_RIGHT:
            changeOccurred = stopSelection();
            oldPos = this.caretPos;
            this.caretPos = getNextWordPosition(this.caretPos, false, true);
            if ((!changeOccurred) && (oldPos != this.caretPos)) {
                changeOccurred = true;
            }
            break;
        case MOVE_LINE_START:
            changeOccurred = stopSelection();
            oldPos = this.caretPos;
            this.caretPos = getLineEndpointPosition(this.caretPos, true);
            if ((!changeOccurred) && (oldPos != this.caretPos)) {
                changeOccurred = true;
            }
            break;
        case MOVE_LINE_END:
            changeOccurred = stopSelection();
            oldPos = this.caretPos;
            this.caretPos = getLineEndpointPosition(this.caretPos, false);
            if ((!changeOccurred) && (oldPos != this.caretPos)) {
                changeOccurred = true;
            }
            break;
        case MOVE_UP:
            changeOccurred = stopSelection();
            oldPos = this.caretPos;
            this.caretPos = getNextLinePosition(this.caretPos, true);
            if ((!changeOccurred) && (oldPos != this.caretPos)) {
                changeOccurred = true;
            }
            break;
        case MOVE_DOWN:
            changeOccurred = stopSelection();
            oldPos = this.caretPos;
            this.caretPos = getNextLinePosition(this.caretPos, false);
            if ((!changeOccurred) && (oldPos != this.caretPos)) {
                changeOccurred = true;
            }
            break;
        case MOVE_START:
            // The flag is worked out before the move, since the caret is reset either way.
            changeOccurred = stopSelection()
                    || ((this.caretPos > 0) ? true : false);
            this.caretPos = 0;
            break;
        case MOVE_END:
            changeOccurred = stopSelection()
                    || ((this.caretPos < this.text.length()) ? true : false);
            this.caretPos = this.text.length();
            break;
        case SELECT_LEFT:
            // Select moves drop the anchor at the current caret only if no selection exists yet,
            // so repeated selects extend from the same anchor.
            if (this.caretPos > 0) {
                startSelection();
                this.caretPos--;
                changeOccurred = true;
            }
            break;
        case SELECT_RIGHT:
            if (this.caretPos < this.text.length()) {
                startSelection();
                this.caretPos++;
                changeOccurred = true;
            }
            break;
        case SELECT_WORD_LEFT:
            if (this.caretPos > 0) {
                startSelection();
                this.caretPos = getNextWordPosition(this.caretPos, true, true);
                changeOccurred = true;
            }
            break;
        case SELECT_WORD_RIGHT:
            if (this.caretPos < this.text.length()) {
                startSelection();
                this.caretPos = getNextWordPosition(this.caretPos, false, true);
                changeOccurred = true;
            }
            break;
        case SELECT_LINE_START:
            // Line and vertical selects compute the target first and set an anchor only if the
            // caret would really move.
            int newPos = getLineEndpointPosition(this.caretPos, true);
            if (newPos != this.caretPos) {
                startSelection();
                this.caretPos = newPos;
                changeOccurred = true;
            }
            break;
        case SELECT_LINE_END:
            newPos = getLineEndpointPosition(this.caretPos, false);
            if (newPos != this.caretPos) {
                startSelection();
                this.caretPos = newPos;
                changeOccurred = true;
            }
            break;
        case SELECT_UP:
            newPos = getNextLinePosition(this.caretPos, true);
            if (newPos != this.caretPos) {
                startSelection();
                this.caretPos = newPos;
                changeOccurred = true;
            }
            break;
        case SELECT_DOWN:
            newPos = getNextLinePosition(this.caretPos, false);
            if (newPos != this.caretPos) {
                startSelection();
                this.caretPos = newPos;
                changeOccurred = true;
            }
            break;
        case SELECT_START:
            if (this.caretPos > 0) {
                startSelection();
                this.caretPos = 0;
                changeOccurred = true;
            }
            break;
        case SELECT_END:
            if (this.caretPos < this.text.length()) {
                startSelection();
                this.caretPos = this.text.length();
                changeOccurred = true;
            }
            break;
        case SELECT_ALL:
            // With the caret already at the end and the anchor at 0 this reports no change; a full
            // selection the other way round (anchor at end, caret at 0) is reset to this
            // orientation.
            if ((this.caretPos != this.text.length()) || (this.anchorPos != 0)) {
                this.anchorPos = 0;
                this.caretPos = this.text.length();
                changeOccurred = true;
            }
            break;
        case DELETE_LEFT:
            // A non-empty selection is removed alone; otherwise the character before the caret
            // goes. In "abc" with caret 2 and no selection this leaves "ac" with caret 1.
            if (deleteSelection()) {
                changeOccurred = true;
            } else if (this.caretPos > 0) {
                this.text.delete(this.caretPos - 1, this.caretPos);
                this.caretPos--;
                changeOccurred = true;
            }
            break;
        case DELETE_RIGHT:
            if (deleteSelection()) {
                changeOccurred = true;
            } else if (this.caretPos < this.text.length()) {
                // Forward delete removes the character at the caret and leaves the caret where it
                // is.
                this.text.delete(this.caretPos, this.caretPos + 1);
                changeOccurred = true;
            }
            break;
        case CUT:
            // Copy has to come before deletion, because deleteSelection clears the anchor that
            // copyToClipboard reads.
            copyToClipboard();
            if (deleteSelection()) {
                changeOccurred = true;
            }
            break;
        case COPY:
            copyToClipboard();
            break;
        case PASTE:
            changeOccurred = pasteFromClipboard();
            break;
        case CANCEL:
            // finishEdit leaves glyph null; changeOccurred stays false here, so no change report
            // follows the finished edit.
            finishEdit(true, true);
            break;
        case ENTER:
            // Enter inserts a line break in multiline mode and otherwise commits the text, again
            // leaving changeOccurred false.
            if (this.multiline) {
                addCharacter('\n');
            } else {
                finishEdit(false, true);
            }
            break;
        }

        if (changeOccurred) {
            this.client.handleTextEditChangeOccurring(this.glyph);
            this.glyph.textChangeOccurred(this.text.toString(), this.caretPos,
                    (this.anchorPos == this.caretPos ? -1 : this.anchorPos));
            this.client.handleTextEditChangeOccurred(this.glyph);
        }
    }

    /**
     * index is the insertion index under the pointer, -1 when outside the text. Returns false only
     * for a press or release outside; that commits the edited text with notifyClient false, so the
     * client gets no callbacks for it.
     */
    public boolean respondToMouseEvent(MouseEvent.Type type, int index) {
        if (((type == MouseEvent.Type.PRESS) || (type == MouseEvent.Type.RELEASE))
                && (index == -1)) {

            // The mouse was clicked outside the text being edited.

            finishEdit(false, false);

            // Indicate that the click wasn't used.

            return false;
        }

        // mouseDown is updated before the branches so that a later MOVE knows a drag is under way;
        // a RELEASE inside the text changes nothing else.
        if (type == MouseEvent.Type.PRESS) {
            this.mouseDown = true;
        } else if (type == MouseEvent.Type.RELEASE) {
            this.mouseDown = false;
        }

        boolean changeOccurred = false;

        // Dragging anchors at the caret where the press left it and moves the caret to the
        // pointer, selecting the range between.
        if ((type == MouseEvent.Type.MOVE) && this.mouseDown) {
            startSelection();
            if (this.caretPos != index) {
                this.caretPos = index;
                changeOccurred = true;
            }
        } else if (type == MouseEvent.Type.PRESS) {
            // A press clears any selection and puts the caret at the pointer.
            changeOccurred = stopSelection();
            if (this.caretPos != index) {
                this.caretPos = index;
                changeOccurred = true;
            }
        } else if (type == MouseEvent.Type.DOUBLECLICK) {
            int oldCaretPos = this.caretPos;
            int oldAnchorPos = this.anchorPos;

            // Selects the run of non-whitespace around index: the anchor goes to its start and the
            // caret to its end. In "ab cd" at index 4 the anchor becomes 3 and the caret 5.
            this.anchorPos = getNextWordPosition(index, true, false);
            this.caretPos = getNextWordPosition(index, false, false);

            // Make sure something is selected, even if it is just a single
            // character, set of numbers, or set of space characters.

            if (this.anchorPos == this.caretPos) {
                // Example: in "a  b" at index 2 both word ends are 2, so the two spaces, 1..3, are
                // selected instead.
                this.anchorPos = getNextSpacePosition(index, true);
                this.caretPos = getNextSpacePosition(index, false);
            }

            changeOccurred = ((oldCaretPos != this.caretPos)
                    || (oldAnchorPos != this.anchorPos) ? true : false);
        }

        if (changeOccurred) {
            this.client.handleTextEditChangeOccurring(this.glyph);
            this.glyph.textChangeOccurred(this.text.toString(), this.caretPos,
                    (this.anchorPos == this.caretPos ? -1 : this.anchorPos));
            this.client.handleTextEditChangeOccurred(this.glyph);
        }

        // Indicate that the click was used.

        return true;
    }

    /**
     * Ends the session without telling the glyph or the client, and does nothing when no glyph is
     * bound; finishEdit relies on it to stop the monitor and the clipboard manager.
     */
    public void cancelEdit() {
        if (this.glyph != null) {
            this.clipboardManager.stop();
            this.keystrokeMonitor.stopKeystrokeMonitoring();
            this.glyph = null;
        }
    }

    /**
     * Typing replaces any selection, inserts at the caret and moves the caret past the new
     * character; the glyph is notified every time. deleteSelection always leaves anchorPos at -1,
     * so no selection is sent. Typing 'x' into "ab" with the caret at 1 gives "axb" with the caret
     * at 2.
     */
    protected void addCharacter(char character) {
        deleteSelection();

        this.text.insert(this.caretPos++, character);

        this.client.handleTextEditChangeOccurring(this.glyph);
        this.glyph.textChangeOccurred(this.text.toString(), this.caretPos,
                this.anchorPos);
        this.client.handleTextEditChangeOccurred(this.glyph);
    }

    /**
     * Returns true only when it creates a new anchor; an existing anchor is kept so a selection
     * keeps growing from its first end.
     */
    protected boolean startSelection() {
        if (this.anchorPos == -1) {
            this.anchorPos = this.caretPos;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns whether a selection existed, which the move commands use as their initial change
     * flag.
     */
    protected boolean stopSelection() {
        boolean stopped = (this.anchorPos == -1 ? false : true);
        this.anchorPos = -1;
        return stopped;
    }

    /**
     * Removes the selected text whatever its direction and leaves the caret at the lower end:
     * caret 5 with anchor 2 deletes [2,5) and the caret becomes 2; caret 2 with anchor 5 deletes
     * the same range and the caret stays 2. The anchor is cleared in both branches.
     */
    protected boolean deleteSelection() {
        if ((this.anchorPos != -1) && (this.anchorPos != this.caretPos)) {
            this.text.delete(
                    (this.caretPos > this.anchorPos ? this.anchorPos
                            : this.caretPos),
                    (this.caretPos > this.anchorPos ? this.caretPos
                            : this.anchorPos));
            if (this.caretPos > this.anchorPos) {
                this.caretPos = this.anchorPos;
            }
            this.anchorPos = -1;
            return true;
        } else {
            this.anchorPos = -1;
            return false;
        }
    }

    /**
     * With jumpSpace it first skips whitespace in the given direction and steps one more; it then
     * scans across non-whitespace. Left returns the word's start and right returns the first
     * whitespace or the text end. In "ab cd" from 5 going left, the space skip returns 5, the step
     * gives 4, the scan stops at 2, and the result is 3. Without jumpSpace, going left starts at
     * the character before startPos.
     */
    protected int getNextWordPosition(int startPos, boolean left,
            boolean jumpSpace) {
        int delta = (left ? -1 : 1);
        if (jumpSpace) {
            startPos = getNextSpacePosition(startPos, left);
            if (left && (startPos == 0)) {
                // Can't go any further back.

                return 0;
            } else if ((!left) && (startPos == this.text.length())) {
                // Can't go any further forward.

                return startPos;
            } else {
                startPos += delta;
            }
        } else if (left) {
            startPos--;
        }

        while ((startPos >= 0) && (startPos < this.text.length())
                && (!Character.isWhitespace(this.text.charAt(startPos)))) {
            startPos += delta;
        }

        return (left ? (startPos + 1) : startPos);
    }

    /**
     * In single-line mode the line ends are the text ends. Going left, the search starts at
     * startPos-1, so a caret right after '\n' stays put. Otherwise left returns the index after
     * the previous '\n' (0 when there is none, since lastIndexOf gives -1), and right returns the
     * next '\n' or the text length. For "ab\ncd" at 4, left gives 3 and right gives 5.
     */
    protected int getLineEndpointPosition(int startPos, boolean left) {
        if (!this.multiline) {
            return (left ? 0 : this.text.length());
        } else if (left) {
            if (startPos == 0) {
                return 0;
            } else {
                return this.text.lastIndexOf("\n", startPos - 1) + 1;
            }
        } else {
            int pos = this.text.indexOf("\n", startPos);
            return (pos == -1 ? this.text.length() : pos);
        }
    }

    /**
     * Uses the glyph's layout data and treats each lineOffsets entry as the starting character
     * index of its line, with one TextLayout and one pixel offset per line. The caret is turned
     * into a point on its own line, moved into the adjacent line's coordinates and hit-tested
     * there; that line's start index is then added back.
     */
    protected int getNextLinePosition(int startPos, boolean up) {
        TextEditableGlyph.TextEdit edit = this.glyph.getTextEditData();

        // Figure out what line contains the character underneath the current
        // caret position.

        int offset = 0;
        int line = 0;
        while (line < edit.lineOffsets.length) {
            offset += edit.lineOffsets[line];
            if ((line == (edit.lineOffsets.length - 1))
                    || (edit.lineOffsets[line + 1] > startPos)) {
                break;
            }
            line++;
        }

        // If the caret is already on the first/last line, we're done (nowhere
        // adjacent to go).

        if ((up && (line == 0))
                || ((!up) && (line == (edit.lineOffsets.length - 1)))) {
            // The caret is returned unchanged on the first line going up or on the last line going
            // down.
            return startPos;
        }

        // Figure out where the caret is on the current line (so we can be sure
        // we correctly remain horizontally aligned with the new insertion point
        // on a different line).

        Point2D.Float point = new Point2D.Float();

        TextHitInfo textHitInfo = TextHitInfo.leading(startPos
                - edit.lineOffsets[line]);
        edit.textLayout[line].hitToPoint(textHitInfo, point);

        // Figure out which the adjacent character is, horizontally, on the
        // new line, and convert that index into an insertion point.

        point.x += (float) edit.linePixelOffsets[line];
        point.x -= (float) edit.linePixelOffsets[line + (up ? -1 : 1)];
        textHitInfo = edit.textLayout[line + (up ? -1 : 1)].hitTestChar(point.x,
                point.y);

        return textHitInfo.getInsertionIndex() + edit.lineOffsets[line + (up ? -1 : 1)];
    }

    /**
     * Scans across whitespace: left starts at the character before startPos and returns the start
     * of the whitespace run, while right returns the first non-whitespace index at or after
     * startPos. If the first character examined is not whitespace, startPos comes back unchanged.
     */
    protected int getNextSpacePosition(int startPos, boolean left) {
        int delta = (left ? -1 : 1);
        if (left) {
            startPos--;
        }

        while ((startPos >= 0) && (startPos < this.text.length())
                && (Character.isWhitespace(this.text.charAt(startPos)))) {
            startPos += delta;
        }

        return (left ? (startPos + 1) : startPos);
    }

    /**
     * Copies only a non-empty selection, ordered low to high; with no selection the clipboard is
     * left as it was.
     */
    protected void copyToClipboard() {
        if ((this.anchorPos != -1) && (this.anchorPos != this.caretPos)) {
            String substring = this.text.substring(
                    this.caretPos > this.anchorPos ? this.anchorPos
                            : this.caretPos,
                    (this.caretPos > this.anchorPos ? this.caretPos
                            : this.anchorPos));
            this.clipboardManager.copy(substring);
        }
    }

    /**
     * A null paste counts as nothing to insert and reports no change. Single-line edits keep only
     * the text before the earlier of '\n' and '\r', so "ab\r\ncd" pastes as "ab". The pasted text
     * replaces any selection, and the caret ends after it.
     */
    protected boolean pasteFromClipboard() {
        String substring = this.clipboardManager.paste();
        if (substring == null) {
            return false;
        }

        if (!this.multiline) {
            int index = substring.indexOf('\n');
            int crIndex = substring.indexOf('\r');
            if (index != -1) {
                // New-line found, so stop at the earliest line break.

                index = (crIndex != -1 && crIndex < index ? crIndex : index);
            } else if (crIndex != -1) {
                // Only carriage-return, so stop at it.

                index = crIndex;
            }

            if (index != -1) {
                // New-line or carriage-return found, so chop substring.

                substring = substring.substring(0, index);
            }
        }

        deleteSelection();

        this.text.insert(this.caretPos, substring);
        this.caretPos = this.caretPos + substring.length();

        return true;
    }

    /**
     * A canceled edit gives the glyph its original text, otherwise the buffer's contents; the
     * client hears occurring and finished only when notifyClient is set. cancelEdit runs last and
     * nulls glyph, so a glyph must still be bound on entry.
     */
    protected void finishEdit(boolean canceled, boolean notifyClient) {
        if (notifyClient) {
            this.client.handleTextEditChangeOccurring(this.glyph);
        }
        this.glyph.textEditFinished((canceled ? this.originalText
                : this.text.toString()), canceled);
        if (notifyClient) {
            this.client.handleTextEditFinished(this.glyph);
        }

        cancelEdit();
    }

    /**
     * typeFor matches the identifier exactly and case-sensitively and returns null for anything
     * else, which performCommand treats as a typed character.
     */
    public enum Command {

        MOVE_LEFT("MoveLeft"),

        MOVE_RIGHT("MoveRight"),

        MOVE_WORD_LEFT("MoveLeftWord"),

        MOVE_WORD_RIGHT("MoveRightWord"),

        MOVE_LINE_START("MoveStartLine"),

        MOVE_LINE_END("MoveEndLine"),

        MOVE_UP("MoveUp"),

        MOVE_DOWN("MoveDown"),

        MOVE_START("MoveStart"),

        MOVE_END("MoveEnd"),

        SELECT_LEFT("SelectLeft"),

        SELECT_RIGHT("SelectRight"),

        SELECT_WORD_LEFT("SelectLeftWord"),

        SELECT_WORD_RIGHT("SelectRightWord"),

        SELECT_LINE_START("SelectStartLine"),

        SELECT_LINE_END("SelectEndLine"),

        SELECT_UP("SelectUp"),

        SELECT_DOWN("SelectDown"),

        SELECT_START("SelectStart"),

        SELECT_END("SelectEnd"),

        SELECT_ALL("SelectAll"),

        DELETE_LEFT("DeleteLeft"),

        DELETE_RIGHT("DeleteRight"),

        CUT("Cut"),

        COPY("Copy"),

        PASTE("Paste"),

        CANCEL("Cancel"),

        ENTER("Enter");

        private static final EnumSet<Command> allCommands = EnumSet.allOf(Command.class);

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

    /**
     * Occurring is called before the glyph is updated and occurred after it; finished is called
     * once when a session ends through finishEdit with notification.
     */
    public interface Client {

        public void handleTextEditChangeOccurring(Glyph g);

        public void handleTextEditChangeOccurred(Glyph g);

        public void handleTextEditFinished(Glyph g);

    }

}
