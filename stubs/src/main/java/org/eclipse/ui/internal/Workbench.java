/*
 * Stand-in for Eclipse's Workbench and its one WorkbenchWindow: hands out the
 * program's shell and display and the context service, and runs the commands
 * a plug-in's plugin.xml declares (contexts, commands with their handlers, key
 * bindings), read with readPluginXml: a key bound in a context in force runs
 * its command's handler, as does executeCommand (what a menu item does). The
 * preference pages it declares are held, initialized when first shown, in the
 * preference manager a PreferenceDialog shows.
 */
package org.eclipse.ui.internal;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.contexts.ContextService;
import org.eclipse.ui.internal.keys.WorkbenchKeyboard;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The workbench with its single window.
 */
public class Workbench implements IWorkbench, IWorkbenchWindow {

    /** Context in force whenever the window is. */
    public static final String WINDOW_CONTEXT = "org.eclipse.ui.contexts.window";

    private final Shell shell;

    private final ContextService contextService = new ContextService();

    private final WorkbenchKeyboard keyboard;

    private final CommandManager commandManager = new CommandManager();

    private final Map<String, String> handlerClassNames = new HashMap<String, String>();

    private final Map<String, IHandler> handlers = new HashMap<String, IHandler>();

    private ClassLoader handlerLoader = Workbench.class.getClassLoader();

    private final PreferenceManager preferenceManager = new PreferenceManager();

    private final CopyOnWriteArrayList<IPerspectiveListener> perspectiveListeners = new CopyOnWriteArrayList<IPerspectiveListener>();

    /**
     * Constructor; installs the key binding filter on the shell's display.
     * 
     * @param shell
     *            Shell of the main window.
     */
    public Workbench(Shell shell) {
        this.shell = shell;
        this.keyboard = new WorkbenchKeyboard(this, contextService);
        contextService.defineContext(WINDOW_CONTEXT,
                "org.eclipse.ui.contexts.dialogAndWindow");
        contextService.activateContext(WINDOW_CONTEXT);
        shell.getDisplay().addFilter(SWT.KeyDown, keyboard);
    }

    public IWorkbenchWindow getActiveWorkbenchWindow() {
        return this;
    }

    public Display getDisplay() {
        return shell.getDisplay();
    }

    public <T> T getService(Class<T> api) {
        return api.isInstance(contextService) ? api.cast(contextService) : null;
    }

    public Shell getShell() {
        return shell;
    }

    public void addPerspectiveListener(IPerspectiveListener listener) {
        perspectiveListeners.add(listener);
    }

    /**
     * @return The preference pages of the plug-ins read.
     */
    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    /**
     * Read a plug-in's contexts, command handlers, key bindings and preference
     * pages.
     * 
     * @param pluginXml
     *            The plugin.xml.
     * @param loader
     *            Loader of the handler classes it names.
     * @throws IOException
     *             If it cannot be read.
     */
    public synchronized void readPluginXml(URL pluginXml, ClassLoader loader)
            throws IOException {
        handlerLoader = loader;
        NodeList extensions;
        try (InputStream in = pluginXml.openStream()) {
            extensions = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().parse(in)
                    .getElementsByTagName("extension");
        } catch (Exception e) {
            throw new IOException("Cannot read " + pluginXml, e);
        }
        for (int j = 0; j < extensions.getLength(); j++) {
            Element extension = (Element) extensions.item(j);
            String point = extension.getAttribute("point");
            if (point.equals("org.eclipse.ui.contexts")) {
                for (Element e : children(extension, "context")) {
                    contextService.defineContext(e.getAttribute("id"), e
                            .hasAttribute("parentId") ? e
                            .getAttribute("parentId") : null);
                }
            } else if (point.equals("org.eclipse.ui.commands")) {
                for (Element e : children(extension, "command")) {
                    if (e.hasAttribute("defaultHandler")) {
                        handlerClassNames.put(e.getAttribute("id"),
                                e.getAttribute("defaultHandler"));
                    }
                }
            } else if (point.equals("org.eclipse.ui.handlers")) {
                for (Element e : children(extension, "handler")) {
                    handlerClassNames.put(e.getAttribute("commandId"),
                            e.getAttribute("class"));
                }
            } else if (point.equals("org.eclipse.ui.bindings")) {
                for (Element e : children(extension, "key")) {
                    String platform = e.getAttribute("platform");
                    if (!platform.isEmpty()
                            && !platform.equals(SWT.getPlatform())) {
                        continue;
                    }
                    String contextId = e.getAttribute("contextId");
                    try {
                        keyboard.addBinding(e.getAttribute("sequence"),
                                contextId.isEmpty() ? WINDOW_CONTEXT
                                        : contextId, e
                                        .getAttribute("commandId"));
                    } catch (ParseException ex) {
                        System.err.println("Workbench: skipped key binding: "
                                + ex.getMessage());
                    }
                }
            } else if (point.equals("org.eclipse.ui.preferencePages")) {
                for (Element e : children(extension, "page")) {
                    String className = e.getAttribute("class");
                    preferenceManager.addToRoot(new PreferenceNode(e
                            .getAttribute("id"), e.getAttribute("name"), null,
                            className) {
                        @Override
                        public void createPage() {
                            IWorkbenchPreferencePage page;
                            try {
                                page = (IWorkbenchPreferencePage) Class
                                        .forName(className, true, loader)
                                        .getDeclaredConstructor().newInstance();
                            } catch (ReflectiveOperationException ex) {
                                throw new IllegalStateException(
                                        "Cannot create preference page "
                                                + className, ex);
                            }
                            page.init(Workbench.this);
                            page.setTitle(getLabelText());
                            setPage(page);
                        }
                    });
                }
            }
        }
    }

    /**
     * Run the handler of a command.
     * 
     * @param commandId
     *            Id of the command.
     * @param trigger
     *            Event that caused it, or null.
     * @return What the handler returned.
     * @throws ExecutionException
     *             If there is no handler or it failed.
     */
    public Object executeCommand(String commandId, Event trigger)
            throws ExecutionException {
        IHandler handler = getHandler(commandId);
        return handler.execute(new ExecutionEvent(commandManager
                .getCommand(commandId), Collections.emptyMap(), trigger, null));
    }

    private synchronized IHandler getHandler(String commandId)
            throws ExecutionException {
        IHandler handler = handlers.get(commandId);
        if (handler == null) {
            String className = handlerClassNames.get(commandId);
            if (className == null) {
                throw new ExecutionException("No handler for " + commandId);
            }
            try {
                handler = (IHandler) Class.forName(className, true,
                        handlerLoader).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new ExecutionException("Cannot create handler "
                        + className, e);
            }
            handlers.put(commandId, handler);
        }
        return handler;
    }

    private static Iterable<Element> children(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        Element[] elements = new Element[nodes.getLength()];
        for (int j = 0; j < elements.length; j++) {
            elements[j] = (Element) nodes.item(j);
        }
        return Arrays.asList(elements);
    }
}
