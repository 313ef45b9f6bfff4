package com.bokesoft.myerp.common.intf;

/** Keeps the web clients (invoke bundle: intf.IWebBillViewerProvider, else WebBillViewerProvider). */
public interface IWebBillViewerProvider {
	IWebClient getClient(String clientID);
}
