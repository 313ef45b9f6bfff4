package com.bokesoft.myerp.dev.ui;

/**
 * A custom action of the client. Put in BillViewer.getUIDynamicClsInstance() under its class name,
 * its public methods are called from the viewer's formulas as ClassName.method(...).
 */
public abstract class AbstractCustomViewerAction {
	protected Viewer viewer;

	public void setViewer(Viewer viewer) {
		this.viewer = viewer;
	}
}
