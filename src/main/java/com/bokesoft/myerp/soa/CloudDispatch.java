package com.bokesoft.myerp.soa;

import java.lang.reflect.Method;

import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.IDispatchImpl;
import com.bokesoft.myerp.exception.BKError;

/** The cloud dispatch: runs the ICloudProvider method of the call's name on this server's provider. */
public class CloudDispatch implements IDispatchImpl {
	@Override
	public Object dispatch(IContext context, String className, String methodName, Object[] paras) throws Throwable {
		for (Method m : ICloudProvider.class.getMethods()) {
			if (m.getName().equals(methodName) && m.getParameterCount() == paras.length) {
				return m.invoke(CloudLadder.getProvider(), paras);
			}
		}
		throw new BKError("no cloud operation " + methodName + " with " + paras.length + " parameters");
	}
}
