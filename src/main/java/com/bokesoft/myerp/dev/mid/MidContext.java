package com.bokesoft.myerp.dev.mid;

import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

/** What a custom action of the middle tier sees of the context it is called in. */
public class MidContext {
	private final MBillContext context;

	public MidContext(MBillContext context) {
		this.context = context;
	}

	public MBillContext getContext() {
		return context;
	}
}
