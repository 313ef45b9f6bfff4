package com.bokesoft.myerp.mid;

import java.io.Serializable;

import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

/** Functions that middle-tier formulas may call: registered on one context or for all (see MBillFormula). */
public interface IMidFunction extends Serializable {
	/** The function names it answers, matched ignoring case. */
	String[] getNames();

	/** name: as written in the formula; paras: the evaluated arguments. */
	Object eval(MBillContext context, String name, Object[] paras) throws Throwable;
}
