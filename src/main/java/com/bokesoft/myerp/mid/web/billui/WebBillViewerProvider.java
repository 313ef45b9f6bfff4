package com.bokesoft.myerp.mid.web.billui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.bokesoft.myerp.common.intf.IWebBillViewerProvider;
import com.bokesoft.myerp.common.intf.IWebClient;

/**
 * Keeps the web clients, in this JVM; a subclass keeps them elsewhere (an HTTP session). What a
 * subclass can't keep (outside a request) stays in this JVM.
 */
public class WebBillViewerProvider implements IWebBillViewerProvider {
	private static final Map<String, IWebClient> LOCAL = new ConcurrentHashMap<String, IWebClient>();

	@Override
	public IWebClient getClient(String clientID) {
		return LOCAL.get(clientID);
	}

	protected void setClient(String clientID, WebClient webClient) {
		LOCAL.put(clientID, webClient);
	}

	protected void removeClient(String clientID) {
		LOCAL.remove(clientID);
	}

	protected boolean containsKey(String clientID) {
		return clientID != null && LOCAL.containsKey(clientID);
	}

	/** The client (create: a new one when it has none yet). */
	synchronized WebClient client(String clientID, boolean create) {
		IWebClient c = containsKey(clientID) ? getClient(clientID) : LOCAL.get(clientID);
		if (c == null && create) {
			c = new WebClient();
			setClient(clientID, (WebClient) c);
			if (!containsKey(clientID)) {
				LOCAL.put(clientID, c);
			}
		}
		return (WebClient) c;
	}

	synchronized void drop(String clientID) {
		removeClient(clientID);
		LOCAL.remove(clientID);
	}
}
