package com.bokesoft.myerp.soa.ed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import com.bokesoft.myerp.common.ByteUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.RttiUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.thread.ThreadPoolUtil;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.proxy.DBContextAdapter;
import com.bokesoft.myerp.soa.SOARequest;

/**
 * A map/reduce job: its split class cuts the work its context's attributes describe into tasks,
 * each task goes as a request (the serialized task) to the job's dispatch, class and method,
 * which runs the map class on it; the merger class makes one result of the tasks' results.
 */
public class Job {
	final String id;
	final Class<?> splitClass, mapClass, mergerClass;
	String dispatchName, className, methodName;
	boolean sync = true;
	final HashMap<String, Object> attributes = new HashMap<String, Object>();
	private final IContext context = new DBContextAdapter(null) {
		@Override
		public void setAttribute(String name, Object value) {
			attributes.put(name, value);
		}

		@Override
		public Object getAttribute(String name) {
			return attributes.get(name);
		}
	};

	Job(String id, Class<?> splitClass, Class<?> mapClass, Class<?> mergerClass) {
		this.id = id;
		this.splitClass = splitClass;
		this.mapClass = mapClass;
		this.mergerClass = mergerClass;
	}

	public Object getID() {
		return id;
	}

	public void setJobDispatchName(String name) {
		dispatchName = name;
	}

	public void setJobClassName(String name) {
		className = name;
	}

	public void setJobMethodName(String name) {
		methodName = name;
	}

	/** The job's attributes (what its split step reads); its Env, if set, is the tasks' Env. */
	public IContext getContext() {
		return context;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}

	/** The merged result; in the background (not sync) a Future of it. */
	public Object execute() {
		Callable<Object> run = () -> {
			Env env = context.getEnv() != null ? context.getEnv()
					: EnvUtil.createEnv(EnvUtil.getDefaultDSN(), EnvUtil.getDefaultDBType());
			List<Task> tasks = ((ISplit) RttiUtil.instance(splitClass.getName())).split(context);
			List<Object> results = new ArrayList<Object>();
			for (int i = 0; i < tasks.size(); i++) {
				Task t = tasks.get(i);
				t.setMsgID(id + "-" + i);
				t.setSubject(id);
				t.setAction(mapClass.getName());
				t.setMsgType("map");
				t.setEnv(env);
				results.add(SOARequest.call(className, methodName, dispatchName, env, null, ByteUtil.toBytes(t)));
			}
			return ((IMerger) RttiUtil.instance(mergerClass.getName())).merge(results);
		};
		if (!sync) {
			FutureTask<Object> f = new FutureTask<Object>(run);
			ThreadPoolUtil.execute(f);
			return f;
		}
		try {
			return run.call();
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}
}
