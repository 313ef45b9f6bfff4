package com.bokesoft.myerp.billui;

import com.bokesoft.myerp.common.ui.IBillViewer;
import com.bokesoft.myerp.common.ui.IChildForm;

/**
 * Hosts the bill viewers of a client: the desktop's child forms, or a web client's viewers
 * (which have no window).
 */
public interface IBillViewerMgr {
	/** Shows a viewer's form as a child form. */
	void showChildForm(IChildForm form);

	/** Shows a form modally (a report's condition form) and returns once it is closed. */
	void showModalForm(IChildForm form);

	void activeChildForm(IChildForm form);

	void closeChildForm(IChildForm form);

	/** A viewer of this manager was made (the web manager keeps it; a desktop waits for its form). */
	default void addViewer(IBillViewer viewer) {
	}

	/** A viewer of this manager was closed. */
	default void removeViewer(IBillViewer viewer) {
	}
}
