/*
 * Checked exception that carries only a message, marked deprecated.
 */
package org.project.trunks.mobile.widget.shortcutbadger;

@Deprecated
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }
}
