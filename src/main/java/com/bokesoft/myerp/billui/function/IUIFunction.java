package com.bokesoft.myerp.billui.function;

import java.io.Serializable;

import com.bokesoft.myerp.billui.BillViewer;

/** Functions that viewer formulas may call: registered on one viewer or for all (see BillUIExp). */
public interface IUIFunction extends Serializable {
	/** The function names it answers, matched ignoring case. */
	String[] getNames();

	/** name: as written in the formula; paras: the evaluated arguments. */
	Object eval(BillViewer viewer, String name, Object[] paras) throws Throwable;
}
