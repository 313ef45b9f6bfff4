/*
 * Opens its DBManager only on the first getDBM and its MBillFormula only on the first getMidExp.
 * setComplete, setFail and close pass on to the manager only once it exists, so a context that
 * never reached the database has nothing to end. close also forgets the manager, and a later
 * getDBM opens a new one. Attributes live in a plain map held by this instance alone.
 */
package com.bokesoft.myerp.mid.proxy;

import java.util.HashMap;

import com.bokesoft.myerp.billmeta.BillMetaData;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.db.DBManager;
import com.bokesoft.myerp.mid.BillMidLib.MBillFormula;
import com.bokesoft.myerp.mid.BillMidLib.MBillMetaData;

/** A context with database access only, for an Env and no login. */
public class DBContextAdapter implements IContext {
	/**
	 * getDBM reads env only when it opens a manager, so a setEnv after that is not seen by getDBM
	 * until close has cleared the manager.
	 */
	protected Env env;
	private DBManager dbm;
	private MBillFormula midExp;
	private final HashMap<String, Object> attributes = new HashMap<String, Object>();

	public DBContextAdapter(Env env) {
		this.env = env;
	}

	@Override
	public Env getEnv() {
		return env;
	}

	@Override
	public void setEnv(Env env) {
		this.env = env;
	}

	@Override
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public BillMetaData getBillMetaData() {
		return MBillMetaData.getBillMetaData();
	}

	@Override
	public BillMetaLinkedTable getMetaTable(String key) {
		return getBillMetaData().getLinkedTable(key);
	}

	/** The transaction's manager, opened on first use. */
	@Override
	public DBManager getDBM() {
		if (dbm == null) {
			dbm = new DBManager(env);
		}
		return dbm;
	}

	@Override
	public BKRowSet getPrepareResultSet(String sql, Object[] paras) {
		return getDBM().getPrepareResultSet(sql, paras);
	}

	/** The formulas of this context, made on first use. */
	public MBillFormula getMidExp() {
		if (midExp == null) {
			// Built on this context, so formulas evaluate against it; close leaves it in place, so
			// the same one is used before and after a close.
			midExp = new MBillFormula(this);
		}
		return midExp;
	}

	@Override
	public Object evaluate(String exp, String name) {
		return getMidExp().evaluate(exp, name);
	}

	@Override
	public void setComplete() {
		if (dbm != null) {
			dbm.setComplete();
		}
	}

	/** Rolls back what was not completed. */
	public void setFail() {
		if (dbm != null) {
			dbm.setFail();
		}
	}

	@Override
	public void close() {
		if (dbm != null) {
			dbm.close();
			// Clearing the field makes a later setComplete or setFail do nothing and makes the
			// next getDBM open a new manager.
			dbm = null;
		}
	}

	// Not in a web request: no parameters, no request, nothing is written.
	@Override
	public Object getParameter(String name) {
		return null;
	}

	@Override
	public Object getRequest() {
		return null;
	}

	@Override
	public void write(String s) {
	}

	@Override
	public void setCookie(String name, String value) {
	}

	@Override
	public String T(String s) {
		// Text comes back as given, untranslated.
		return s;
	}

	@Override
	public String getContextName() {
		return null;
	}
}
