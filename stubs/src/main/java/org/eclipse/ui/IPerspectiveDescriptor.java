/*
 * Stand-in for Eclipse's IPerspectiveDescriptor: a perspective (only the type
 * is used).
 */
package org.eclipse.ui;

/**
 * Description of a perspective.
 */
public interface IPerspectiveDescriptor {
}
