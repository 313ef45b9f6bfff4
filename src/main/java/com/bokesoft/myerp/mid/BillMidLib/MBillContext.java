package com.bokesoft.myerp.mid.BillMidLib;

import java.util.Map;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.mid.IMidFunction;
import com.bokesoft.myerp.mid.proxy.DBContextAdapter;

/**
 * The middle tier's context for one call or session: the Env, the transaction, and the bill
 * being worked on.
 */
public class MBillContext extends DBContextAdapter {
	private String remoteAddr = "127.0.0.1";
	private BillDocument billDoc;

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

	public BillDocument getBillDoc() {
		return billDoc;
	}

	public void setBillDoc(BillDocument billDoc) {
		this.billDoc = billDoc;
	}

	/** Instances whose public methods this context's formulas call as ClassName.method(...), by class name. */
	public Map<String, Object> getMidDynamicClsInstance() {
		return getMidExp().getInstances();
	}

	/** Registers a function for this context's formulas; null drops those registered so far (see MBillFormula). */
	public void registerMidFunction(IMidFunction function) {
		getMidExp().register(function);
	}
}
