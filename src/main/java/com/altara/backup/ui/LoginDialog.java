/*
 * Declares a dialog type that adds nothing to JDialog itself.
 */
package com.altara.backup.ui;

import javax.swing.JDialog;

public class LoginDialog extends JDialog {
}
