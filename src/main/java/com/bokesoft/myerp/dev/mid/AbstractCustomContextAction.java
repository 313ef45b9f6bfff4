package com.bokesoft.myerp.dev.mid;

/**
 * A custom action of the middle tier. Put in MBillContext.getMidDynamicClsInstance() under its class
 * name, its public methods are called from formulas as ClassName.method(...).
 */
public abstract class AbstractCustomContextAction {
	protected MidContext midContext;

	public void setMidContext(MidContext midContext) {
		this.midContext = midContext;
	}
}
