/*
 * Couples glyph-editor keystroke handling to the workbench. Starting activates each command
 * context the subclass names and keeps the activation tokens. It then hooks the subclass's key
 * filter onto key-down and key-up events of the default display and hands the glyph editor to the
 * key command handler. Stopping removes the filter and deactivates the stored tokens, so start
 * must run before stop, or the token array is still null.
 */
package gov.priretec.gsd.viz.common;

import gov.priretec.gsd.tools.glyph.GlyphEditor;
import gov.priretec.gsd.tools.glyph.KeystrokeMonitor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

/**
 * A KeystrokeMonitor that activates command contexts and installs a key
 * filter while monitoring keystrokes.
 * 
 * 
 */

public abstract class AnnoKeystrokeMonitor
        implements KeystrokeMonitor {

    /**
     * The context service.
     */
    private final IContextService contextService = (IContextService) PlatformUI
            .getWorkbench().getService(IContextService.class);

    /**
     * The list of activation tokens returned when activating a new command
     * context.
     */
    private IContextActivation[] contextActivations = null;

    public void startKeystrokeMonitoring() {
        // The array is sized from one call to getContexts() and the loop calls it again, so it
        // must return the same array each time.
        this.contextActivations = new IContextActivation[getContexts().length];
        for (int j = 0; j < this.getContexts().length; j++) {
            this.contextActivations[j] = this.contextService
                    .activateContext(this.getContexts()[j]);
        }
        if (getKeyFilter() != null) {
            // Stopping must get the same listener back from getKeyFilter(), since removal only
            // drops the instance that was added.
            Display.getDefault().addFilter(SWT.KeyDown, getKeyFilter());
            Display.getDefault().addFilter(SWT.KeyUp, getKeyFilter());
        }
        GlyphEditorKeyCommandHandler.setGlyphEditor(getGlyphEditor());
    }

    public void stopKeystrokeMonitoring() {
        if (getKeyFilter() != null) {
            Display.getDefault().removeFilter(SWT.KeyDown, getKeyFilter());
            Display.getDefault().removeFilter(SWT.KeyUp, getKeyFilter());
        }
        for (int j = 0; j < this.contextActivations.length; j++) {
            this.contextService.deactivateContext(this.contextActivations[j]);
        }
    }

    public abstract String[] getContexts();

    public abstract Listener getKeyFilter();

    public abstract GlyphEditor getGlyphEditor();

}
