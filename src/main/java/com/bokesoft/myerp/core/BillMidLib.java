package com.bokesoft.myerp.core;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillMetaUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;

/** The client's calls of the bill operations; each is a Request on the core dispatch. */
public class BillMidLib {
	private static final String MID = "com.bokesoft.myerp.mid.BillMidLib.MBillOperation";

	/** Runs LoadObject or SaveObject (any letter case) on the document and takes the result into it. */
	public static void MBillContext_MidSubOperation(BillDocument doc, String optKey, Env env) {
		doc.loadFromStr(BillMetaUtil.getBillMetaData(), MBillContext_MidSubOperation(doc.saveToStr(), optKey, env));
	}

	public static String MBillContext_MidSubOperation(String sDoc, String optKey, Env env) {
		Request r = Request.create(MID, "midSubOperation", env, false);
		r.addPara(0, sDoc);
		r.addPara(1, optKey);
		r.addReturnString();
		r.request();
		return (String) r.getReturnValue();
	}

	/** ViewBill or a work-flow operation on the documents of the array string; gives the array back. */
	public static String MBillContext_MidOperation(String optKey, int nOpt, String sDocArray, Env env) {
		Request r = Request.create(MID, "midOperation", env, false);
		r.addPara(0, optKey);
		r.addPara(1, nOpt);
		r.addPara(2, sDocArray);
		r.addReturnString();
		r.request();
		return (String) r.getReturnValue();
	}
}
