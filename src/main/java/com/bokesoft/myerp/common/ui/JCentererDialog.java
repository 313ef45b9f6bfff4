package com.bokesoft.myerp.common.ui;

import com.bokesoft.myerp.billui.IBillViewerMgr;

/** Dialogs centred on the desktop of the viewer manager; with none, dialogs have no owner. */
public class JCentererDialog {
	private static IBillViewerMgr viewerMgr;

	public static void setViewerMgr(IBillViewerMgr mgr) {
		viewerMgr = mgr;
	}

	public static IBillViewerMgr getViewerMgr() {
		return viewerMgr;
	}
}
