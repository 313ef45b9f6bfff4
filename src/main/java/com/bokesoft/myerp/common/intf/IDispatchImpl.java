package com.bokesoft.myerp.common.intf;

/** Serves the calls of one dispatch name on the middle tier. */
public interface IDispatchImpl {
	Object dispatch(IContext context, String className, String methodName, Object[] paras) throws Throwable;
}
