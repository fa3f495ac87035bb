/*
 * Stand-in for Eclipse's IWorkbenchPage: a page of a workbench window (only
 * the type is used).
 */
package org.eclipse.ui;

/**
 * Page of a workbench window.
 */
public interface IWorkbenchPage {
}
