package com.bokesoft.myerp.soa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.bokesoft.myerp.common.HashMapKeyIgnoreCase;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.exp.Exp;
import com.bokesoft.myerp.exp.IExpContext;
import com.bokesoft.myerp.soa.ed.Task;

/**
 * A provider that stores things itself: cloud formulas run here on its own operations
 * (SetCache, GetCache, DelCache, SetOneRow, GetOneRow, DelOneRow, SetMessage, DBPrepareSQL,
 * Para, BatchExp).
 */
public abstract class AbstractCloudProvider implements ICloudProvider {
	/** Where large files go. */
	public abstract ICloudRequest getCloudRequest();

	public abstract void delOneRow(String tableName, String rowKey);

	/** The rows of a parameterised query on the default DSN's database. */
	public abstract Object dbPrepareSQL(String sql, Object[] paras);

	@Override
	public Object evaluateExp(String exp, Map<String, Object> paras) {
		try {
			return Exp.getInstance().eval(new CloudExp(paras, -1), exp);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	/** Text of a formula value; whole numbers without ".0" (Para(0) reads key "0"). */
	private static String key(Object o) {
		if (o instanceof Double && (Double) o == Math.rint((Double) o)) {
			return String.valueOf(((Double) o).longValue());
		}
		return o == Exp.getNull() ? "" : VarUtil.toString(o);
	}

	/** The formula context; in BatchExp's n-th run, Para(N) reads key n. */
	private class CloudExp implements IExpContext {
		private final Map<String, Object> paras;
		private final int n;

		CloudExp(Map<String, Object> paras, int n) {
			this.paras = paras;
			this.n = n;
		}

		@Override
		public Object functionEval(String name, Object[] a) throws Throwable {
			switch (name.toLowerCase()) {
			case "para":
				String k = key(a[0]);
				return paras == null ? null : paras.get(n >= 0 && k.equalsIgnoreCase("N") ? String.valueOf(n) : k);
			case "setcache":
				setCache(key(a[0]), a[1]);
				return true;
			case "getcache":
				return getCache(key(a[0]));
			case "delcache":
				Object old = getCache(key(a[0]));
				delCache(key(a[0]));
				return old;
			case "setonerow":
				@SuppressWarnings("unchecked")
				Map<String, Object> row = (Map<String, Object>) a[2];
				setOneRow(key(a[0]), key(a[1]), row);
				return true;
			case "getonerow":
				return getOneRow(key(a[0]), key(a[1]));
			case "delonerow":
				delOneRow(key(a[0]), key(a[1]));
				return true;
			case "setmessage":
				setMessage((Env) a[0], key(a[1]), (Task) a[2]);
				return true;
			case "dbpreparesql":
				return dbPrepareSQL(key(a[0]), a.length < 2 || a[1] == null ? new Object[0]
						: a[1] instanceof Object[] ? (Object[]) a[1] : new Object[] { a[1] });
			case "batchexp":
				List<Object> results = new ArrayList<Object>();
				for (int i = 0, count = VarUtil.toInt(a[1]); i < count; i++) {
					results.add(Exp.getInstance().eval(new CloudExp(paras, i), key(a[0])));
				}
				return results;
			}
			throw new BKException("unknown cloud function " + name);
		}

		@Override
		public boolean existPara(String paraName) {
			return false;
		}

		@Override
		public String[] getExtendImpClass() {
			return new String[0];
		}

		@Override
		public IExpContext getNextLayer() {
			return null;
		}

		@Override
		public Object getContextData() {
			return AbstractCloudProvider.this;
		}

		@Override
		public IExpContext newContext(HashMapKeyIgnoreCase<Object> expFunctionParas) {
			return new CloudExp(expFunctionParas, n);
		}

		@Override
		public void clear() {
			// nothing is registered on a cloud formula context
		}
	}
}
