package gov.priretec.gsd.viz.common;

import com.raytheon.viz.ui.tools.map.AbstractMapTool;

import gov.priretec.gsd.tools.glyph.GlyphEditor;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * This custom command handler class acts as a bridge moving a jface key command
 * up to the lightweight glyph editor.
 */
public class GlyphEditorKeyCommandHandler extends AbstractMapTool {

	/**
	 * A single editor is shared by every handler instance. It must be set before execute runs,
	 * because it is dereferenced there without a check.
	 */
	private static GlyphEditor glyphEditor = null;

	public static void setGlyphEditor(GlyphEditor glyphEditor) {
		GlyphEditorKeyCommandHandler.glyphEditor = glyphEditor;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		// The command id doubles as the editor command name. Ids the editor rejects are silently
		// ignored.
		String identifier = event.getCommand().getId();
		if (glyphEditor.isCommandValid(identifier)) {
			glyphEditor.performCommand(identifier);
		}
		// The result is always null.
		return null;
	}

}
