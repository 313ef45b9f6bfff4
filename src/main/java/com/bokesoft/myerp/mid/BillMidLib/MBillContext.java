package com.bokesoft.myerp.mid.BillMidLib;

import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.mid.proxy.DBContextAdapter;

/**
 * The middle tier's context for one call or session: the Env, the transaction, and the bill
 * being worked on.
 */
public class MBillContext extends DBContextAdapter {
	private String remoteAddr = "127.0.0.1";

	public MBillContext(Env env) {
		super(env);
	}

	/** A context of its own (its own transaction) for the parent's Env. */
	public MBillContext(MBillContext parent) {
		super(parent.getEnv());
		remoteAddr = parent.remoteAddr;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}
}
