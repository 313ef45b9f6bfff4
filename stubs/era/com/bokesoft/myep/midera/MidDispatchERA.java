// Stand-in for the outside ERA module's dispatch (com.bokesoft.myep.midera.MidDispatchERA) that
// test.ui.TestMidDispatch calls; the build compiles it with the main code (pom: compileSourceRoots).
package com.bokesoft.myep.midera;

import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.IDispatchImpl;

public class MidDispatchERA implements IDispatchImpl {
	/** Test: whether para 0, read as a number, is less than para 1. */
	@Override
	public Object dispatch(IContext context, String className, String methodName, Object[] paras) throws Throwable {
		if (!"Test".equals(methodName)) {
			throw new IllegalArgumentException("ERA has no method " + className + "." + methodName);
		}
		return Double.parseDouble(String.valueOf(paras[0])) < Double.parseDouble(String.valueOf(paras[1]));
	}
}
