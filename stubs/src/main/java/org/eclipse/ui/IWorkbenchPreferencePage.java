/*
 * Stand-in for Eclipse's IWorkbenchPreferencePage: a preference page that the
 * workbench initializes before showing.
 */
package org.eclipse.ui;

import org.eclipse.jface.preference.IPreferencePage;

/**
 * Preference page of the workbench.
 */
public interface IWorkbenchPreferencePage extends IPreferencePage {

    void init(IWorkbench workbench);
}
