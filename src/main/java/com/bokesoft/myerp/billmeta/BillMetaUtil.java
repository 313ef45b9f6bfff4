/*
 * Gives the client one BillMetaData: the registered manager's when it has one, else a copy loaded
 * from the data file and cached.
 */
package com.bokesoft.myerp.billmeta;

import com.bokesoft.myerp.common.intf.IBillMetaMgr;
import com.bokesoft.myerp.exception.BKException;

/** The client's metadata: from the registered manager, else read from the data file once. */
public class BillMetaUtil {
	private static IBillMetaMgr mgr;
	private static BillMetaData metaData;

	public static void register(IBillMetaMgr m) {
		mgr = m;
	}

	public static IBillMetaMgr getBillMetaMgr() {
		return mgr;
	}

	public static synchronized BillMetaData getBillMetaData() {
		try {
			// The manager is asked on every call, so one registered later takes over from the
			// cached copy; its failures are wrapped by BKException.dealEx.
			if (mgr != null && mgr.getBillMetaData() != null) {
				return mgr.getBillMetaData();
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
		if (metaData == null) {
			metaData = BillMetaData.load();
		}
		return metaData;
	}

	public static BillMetaLinkedTable getMetaTable(String key) {
		return getBillMetaData().getLinkedTable(key);
	}
}
