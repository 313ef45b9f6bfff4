package com.bokesoft.myerp.mid.dispatch;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import com.bokesoft.myerp.common.ContextUtil;
import com.bokesoft.myerp.common.RttiUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.IDispatchImpl;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.midproxy.Response;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

/**
 * The middle tier's entry for every transport: finds the dispatch that the invoke bundle names
 * (dispatch.NAME=class) and runs the call in a context of its own, committed when the call ends
 * well and rolled back when it fails.
 */
public class DispatchCenter {
	private static final HashMap<String, IDispatchImpl> DISPATCHES = new HashMap<String, IDispatchImpl>();

	public static synchronized IDispatchImpl getDispatch(String name) {
		IDispatchImpl d = DISPATCHES.get(name);
		if (d == null) {
			String cls = SharedBundle.getInvoke().getProperty("dispatch." + name);
			if (cls == null) {
				throw new BKException("unknown dispatch: " + name);
			}
			d = (IDispatchImpl) RttiUtil.instance(cls.trim());
			DISPATCHES.put(name, d);
		}
		return d;
	}

	public static Response execute(Request.Call call) {
		Response r = new Response();
		IContext old = ContextUtil.get();
		MBillContext context = new MBillContext(call.env);
		ContextUtil.set(context);
		try {
			r.value = getDispatch(call.dispatchName).dispatch(context, call.className, call.methodName,
					call.paras.toArray());
			context.setComplete();
		} catch (Throwable e) {
			context.setFail();
			r.error = e instanceof InvocationTargetException ? e.getCause() : e;
		} finally {
			context.close();
			ContextUtil.set(old);
		}
		if (call.returnEnv) {
			r.env = context.getEnv();
		}
		return r;
	}
}
