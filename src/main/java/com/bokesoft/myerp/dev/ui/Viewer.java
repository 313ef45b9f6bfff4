package com.bokesoft.myerp.dev.ui;

import com.bokesoft.myerp.billui.BillViewer;

/** What a custom action of the client sees of the viewer it is called in. */
public class Viewer {
	private final BillViewer viewer;

	public Viewer(BillViewer viewer) {
		this.viewer = viewer;
	}

	public BillViewer getBillViewer() {
		return viewer;
	}
}
