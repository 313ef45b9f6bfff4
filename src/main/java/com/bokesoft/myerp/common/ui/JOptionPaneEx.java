package com.bokesoft.myerp.common.ui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** JOptionPane's dialogs kept above every other window, so that one asked before the desktop shows is seen. */
public class JOptionPaneEx {
	/** As JOptionPane.showOptionDialog: the index of the chosen option, or CLOSED_OPTION. */
	public static int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType,
			Icon icon, Object[] options, Object initialValue) {
		JOptionPane pane = new JOptionPane(message, messageType, optionType, icon, options, initialValue);
		pane.setInitialValue(initialValue);
		JDialog dialog = pane.createDialog(parent, title);
		dialog.setAlwaysOnTop(true);
		pane.selectInitialValue();
		dialog.setVisible(true);
		dialog.dispose();
		Object value = pane.getValue();
		if (value == null) {
			return JOptionPane.CLOSED_OPTION;
		}
		if (options == null) {
			return value instanceof Integer ? (Integer) value : JOptionPane.CLOSED_OPTION;
		}
		for (int i = 0; i < options.length; i++) {
			if (options[i].equals(value)) {
				return i;
			}
		}
		return JOptionPane.CLOSED_OPTION;
	}
}
