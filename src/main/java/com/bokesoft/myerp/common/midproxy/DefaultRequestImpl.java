package com.bokesoft.myerp.common.midproxy;

import com.bokesoft.myerp.mid.dispatch.DispatchCenter;

/** The in-JVM transport: the call runs through the same dispatch path as a remote one. */
public class DefaultRequestImpl extends RequestImpl {
	@Override
	public Response request(Request request) {
		return DispatchCenter.execute(request.getCall());
	}
}
