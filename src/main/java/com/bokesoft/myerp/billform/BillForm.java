package com.bokesoft.myerp.billform;

import com.bokesoft.myerp.billform.grid2.BillFormGrid2;
import com.bokesoft.myerp.billui.BillViewer;

/** The layout of a viewer's form: its grids. */
public class BillForm {
	private final BillViewer viewer;

	public BillForm(BillViewer viewer) {
		this.viewer = viewer;
	}

	public BillFormGrid2 getGrid(int gridIndex) {
		return new BillFormGrid2(viewer, gridIndex);
	}
}
