package com.bokesoft.myerp.soa.ed;

import com.bokesoft.myerp.common.ByteUtil;
import com.bokesoft.myerp.common.RttiUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.IDispatchImpl;
import com.bokesoft.myerp.exception.BKError;

/**
 * The distribute (and maintenance) dispatch: cloud.CloudTask runs a job's map task (p[0]: the
 * serialized Task, its action the map class) and gives its result; every other call goes to the
 * plug-in class that intf.DistributeDispatch names.
 */
public class DistributeDispatch implements IDispatchImpl {
	@Override
	public Object dispatch(IContext context, String className, String methodName, Object[] paras) throws Throwable {
		if ("cloud".equalsIgnoreCase(className) && "CloudTask".equalsIgnoreCase(methodName)) {
			Task task = (Task) ByteUtil.toObject((byte[]) paras[0], Task.FILTER);
			return ((IMap) RttiUtil.instance(task.getAction())).map(task);
		}
		String plugin = SharedBundle.getInvoke().getProperty("intf.DistributeDispatch");
		if (plugin == null) {
			throw new BKError("intf.DistributeDispatch is not set: no class serves " + className + "." + methodName);
		}
		return ((IDispatchImpl) RttiUtil.instance(plugin.trim())).dispatch(context, className, methodName, paras);
	}
}
