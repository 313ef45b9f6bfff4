/*
 * Finds a public static method of the named class by name through reflection, prepends the context
 * when the method takes it as an extra first parameter, and invokes the first method whose
 * parameter types fit the arguments.
 */
package com.bokesoft.myerp.mid.dispatch;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.IDispatchImpl;
import com.bokesoft.myerp.exception.BKException;

/**
 * The framework's own dispatch: calls the public static method of the named class whose
 * parameters match; a method whose first parameter takes the context gets it first.
 */
public class CoreDispatch implements IDispatchImpl {
	@Override
	public Object dispatch(IContext context, String className, String methodName, Object[] paras)
			throws Throwable {
		for (Method m : Class.forName(className).getMethods()) {
			if (!m.getName().equals(methodName) || !Modifier.isStatic(m.getModifiers())) {
				continue;
			}
			Class<?>[] types = m.getParameterTypes();
			Object[] args = paras;
			// For example, two paras and a three-parameter method whose first type accepts the
			// context become the context plus those two.
			if (types.length == paras.length + 1 && types[0].isInstance(context)) {
				args = new Object[types.length];
				args[0] = context;
				System.arraycopy(paras, 0, args, 1, paras.length);
			}
			if (fits(types, args)) {
				return m.invoke(null, args);
			}
		}
		throw new BKException("no method " + className + "." + methodName + " for " + paras.length + " parameters");
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// A primitive type is boxed to its wrapper, so an Integer argument fits an int
			// parameter.
			Class<?> t = types[i].isPrimitive() ? java.lang.invoke.MethodType.methodType(types[i]).wrap().returnType()
					: types[i];
			// A null argument fits any reference parameter but no primitive one.
			if (args[i] == null ? types[i].isPrimitive() : !t.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}
