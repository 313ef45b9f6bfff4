/*
 * Stub IBillMetaMgr that does no real work: the save hooks and loadLinkedTable have empty bodies,
 * every lookup returns null, and deployConfig only prints a marker to standard error.
 */
package test.designer;

import com.bokesoft.myerp.billmeta.BillMetaData;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.common.IFileResolver;
import com.bokesoft.myerp.common.Ref;
import com.bokesoft.myerp.common.intf.IBillMetaMgr;

import java.io.File;

public class TestBillMetaMgr implements IBillMetaMgr {

	public void saveSourceBefore(String type) throws Throwable {
	}

	public void saveSourceAfter(String type) throws Throwable {
	}

	/**
	 * Writes only the marker text, so the call shows up on the console; no configuration is
	 * deployed.
	 */
	public void deployConfig() throws Throwable {
		System.err.println("deployConfig");
	}

	public BillMetaData getBillMetaData() throws Throwable {
		return null;
	}

	public BillMetaLinkedTable getMetaTable(String key) throws Throwable {
		return null;
	}

	public void loadLinkedTable(Ref<BillMetaLinkedTable> ref, String fileName,
			IFileResolver fileresolver) throws Throwable {
	}

	/**
	 * Both overloads return null whatever the arguments, so callers must cope with a missing
	 * digest.
	 */
	public String getCacheMD5(String bmName) throws Throwable {
		return null;
	}

	public String getCacheMD5(String bmName, String billKey) throws Throwable {
		return null;
	}

	public File getBMCacheFile(String metaKey) throws Throwable {
		return null;
	}

}
