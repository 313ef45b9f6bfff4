package com.bokesoft.myerp.soa;

import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.midproxy.RequestImpl;

/** A request on a named dispatch, through the given transport or the configured one (impl null). */
public class SOARequest extends Request {
	public SOARequest(String className, String methodName, String dispatchName, Env env, RequestImpl impl) {
		super(className, methodName, dispatchName, env);
		requestImpl = impl;
	}

	/** Sends the call with its parameters and gives its value. */
	public static Object call(String className, String methodName, String dispatchName, Env env, RequestImpl impl,
			Object... paras) {
		SOARequest r = new SOARequest(className, methodName, dispatchName, env, impl);
		for (int i = 0; i < paras.length; i++) {
			r.addPara(i, paras[i]);
		}
		r.addReturnObject();
		r.request();
		return r.getReturnValue();
	}
}
