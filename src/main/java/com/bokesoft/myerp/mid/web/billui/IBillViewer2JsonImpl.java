package com.bokesoft.myerp.mid.web.billui;

import java.util.ArrayList;

import com.bokesoft.myerp.billui.BillViewer;

/** How a viewer is shown to the web client. */
public interface IBillViewer2JsonImpl {
	/** A grid cell's text as the client shows it; its value is added to list (when given). */
	Object getCellDisplayValue(BillViewer viewer, int gridIndex, int rowIndex, int colIndex, ArrayList<Object> list);
}
