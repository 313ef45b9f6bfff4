package com.bokesoft.myerp.common.intf;

import java.io.File;

import com.bokesoft.myerp.billmeta.BillMetaData;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.common.IFileResolver;
import com.bokesoft.myerp.common.Ref;

/** A source of bill metadata that the designer and the clients can be given instead of the data file. */
public interface IBillMetaMgr {
	void saveSourceBefore(String type) throws Throwable;

	void saveSourceAfter(String type) throws Throwable;

	void deployConfig() throws Throwable;

	BillMetaData getBillMetaData() throws Throwable;

	BillMetaLinkedTable getMetaTable(String key) throws Throwable;

	void loadLinkedTable(Ref<BillMetaLinkedTable> ref, String key, IFileResolver resolver) throws Throwable;

	String getCacheMD5(String bmName) throws Throwable;

	String getCacheMD5(String bmName, String billKey) throws Throwable;

	File getBMCacheFile(String metaKey) throws Throwable;
}
