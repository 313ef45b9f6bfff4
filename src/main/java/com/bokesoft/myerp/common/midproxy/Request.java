package com.bokesoft.myerp.common.midproxy;

import java.io.Serializable;
import java.util.ArrayList;

import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.exception.BKException;

/**
 * One middle-tier call: a method of a class, served by the named dispatch, for an Env, with
 * positional parameters. The transport (RequestImpl) comes from FACTORY, or from TYPE.
 */
public class Request {
	public static RequestType TYPE = RequestType.DEFAULT;
	public static RequestFactory FACTORY;

	/** The part of a request that crosses to the middle tier. */
	public static class Call implements Serializable {
		private static final long serialVersionUID = 1L;
		public String className, methodName, dispatchName;
		public Env env;
		public boolean returnEnv;
		public ArrayList<Object> paras = new ArrayList<Object>();
	}

	protected RequestImpl requestImpl;
	private final Call call = new Call();
	private Class<?> returnType;
	private Object returnValue;

	protected Request(String midClassName, String midMethodName, String dispatchName, Env env) {
		this(midClassName, midMethodName, dispatchName, env, false);
	}

	protected Request(String midClassName, String midMethodName, String dispatchName, Env env, boolean returnEnv) {
		call.className = midClassName;
		call.methodName = midMethodName;
		call.dispatchName = dispatchName;
		call.env = env;
		call.returnEnv = returnEnv;
	}

	/** A request on the framework's core dispatch. */
	public static Request create(String midClassName, String midMethodName, Env env, boolean returnEnv) {
		return new Request(midClassName, midMethodName, "core", env, returnEnv);
	}

	protected void createImpl() {
		requestImpl = FACTORY != null ? FACTORY.createImpl() : RequestImplFactory.createRequestImpl();
	}

	public Call getCall() {
		return call;
	}

	public void addPara(int index, Object value) {
		while (call.paras.size() <= index) {
			call.paras.add(null);
		}
		call.paras.set(index, value);
	}

	public void addReturnString() {
		returnType = String.class;
	}

	public void addReturnObject() {
		returnType = Object.class;
	}

	public void addReturnBoolean() {
		returnType = Boolean.class;
	}

	public void addReturnInt() {
		returnType = Integer.class;
	}

	/** Sends the call and keeps its value; an error on the other side is thrown here. */
	public void request() {
		if (requestImpl == null) {
			createImpl();
		}
		Response r;
		try {
			r = requestImpl.request(this);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
		if (r.error != null) {
			throw BKException.dealEx(r.error);
		}
		if (call.returnEnv && r.env != null && call.env != null && r.env != call.env) {
			call.env.copyFrom(r.env);
		}
		returnValue = r.value;
	}

	/** The value, converted to the declared return type. */
	public Object getReturnValue() {
		if (returnType == String.class) {
			return returnValue == null ? null : VarUtil.toString(returnValue);
		} else if (returnType == Boolean.class) {
			return VarUtil.toBoolean(returnValue);
		} else if (returnType == Integer.class) {
			return VarUtil.toInt(returnValue);
		}
		return returnValue;
	}
}
