package com.bokesoft.myerp.billui;

/** A UI operation of a viewer, by key (null: the entry operation). */
public class UIOperation {
	private final String optKey;

	UIOperation(String optKey) {
		this.optKey = optKey;
	}

	/** Runs the operation on the viewer; gives the viewer to use next. */
	public BillViewer doOpt(BillViewer viewer) {
		if (optKey == null) {
			viewer.doEntryUIOperation();
			return viewer;
		}
		return viewer.operate(optKey);
	}
}
