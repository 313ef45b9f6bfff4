package com.bokesoft.myerp.soa;

import java.util.Map;

import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.RequestImplFactory;
import com.bokesoft.myerp.soa.ed.Task;

/**
 * The provider of a server reached over the BIO transport: each operation is a call on the
 * server's cloud dispatch (CloudDispatch), which runs it on that server's provider.
 */
public class CloudProviderClientBIO implements ICloudProvider {
	/**
	 * The dispatch name every call carries.
	 */
	public static final String DISPATCH = "cloud";
	private final String server;

	/** url: [scheme://]host:port[/path], e.g. file://localhost:6099/yigo. */
	public CloudProviderClientBIO(String url) {
		String s = url.replaceFirst("^\\w+://", "");
		server = "bio://" + (s.indexOf('/') < 0 ? s : s.substring(0, s.indexOf('/')));
	}

	/**
	 * Varargs pack the arguments in order; a null argument still takes its slot, so the count sent
	 * matches the interface method's parameter count, and the method name must match an
	 * ICloudProvider method exactly.
	 */
	private Object call(String method, Object... paras) {
		// A new request implementation is made for every call; nothing is kept between calls.
		return SOARequest.call(ICloudProvider.class.getName(), method, DISPATCH, null,
				RequestImplFactory.createRequestImpl(server), paras);
	}

	@Override
	public void setCache(String key, Object value) {
		call("setCache", key, value);
	}

	@Override
	public Object getCache(String key) {
		return call("getCache", key);
	}

	@Override
	public void delCache(String key) {
		call("delCache", key);
	}

	@Override
	public void setLocalCache(String cacheID, String key, Env env) {
		call("setLocalCache", cacheID, key, env);
	}

	@Override
	public Object getLocalCache(String cacheID, String key) {
		return call("getLocalCache", cacheID, key);
	}

	@Override
	public void delLocalCache(String cacheID, String key) {
		call("delLocalCache", cacheID, key);
	}

	@Override
	public void setOneRow(String tableName, String rowKey, Map<String, Object> data) {
		call("setOneRow", tableName, rowKey, data);
	}

	@Override
	public Object getOneRow(String tableName, String rowKey) {
		return call("getOneRow", tableName, rowKey);
	}

	@Override
	public void setData(String tableName, String rowKey, String family, String qualifier, Object value) {
		call("setData", tableName, rowKey, family, qualifier, value);
	}

	@Override
	public void saveFile(Env env, String path, byte[] bytes) {
		call("saveFile", env, path, bytes);
	}

	@Override
	public byte[] loadFile(Env env, String path) {
		// The cast expects the remote side to answer with a byte array or null.
		return (byte[]) call("loadFile", env, path);
	}

	@Override
	public void setMessage(Env env, String message, Task task) {
		call("setMessage", env, message, task);
	}

	@Override
	public void setEnv(String cacheID, String sid, Env env) {
		call("setEnv", cacheID, sid, env);
	}

	@Override
	public Env getEnv(String cacheID, String sid) {
		return (Env) call("getEnv", cacheID, sid);
	}

	/**
	 * The formula is evaluated by the remote provider, so its functions act on that provider's
	 * cache and rows, not on anything local.
	 */
	@Override
	public Object evaluateExp(String exp, Map<String, Object> paras) {
		return call("evaluateExp", exp, paras);
	}
}
