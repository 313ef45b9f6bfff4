package com.bokesoft.myerp.mid.web.billui;

import com.bokesoft.myerp.common.RttiUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.ui.IBillViewer;

/** The web viewers of each client (its Env's client ID), kept by the configured provider, and the active one of each context. */
public class WebBillViewerContainer {
	private static WebBillViewerProvider provider;

	static synchronized WebBillViewerProvider provider() {
		if (provider == null) {
			String cls = SharedBundle.getInvoke().getProperty("intf.IWebBillViewerProvider");
			provider = cls == null ? new WebBillViewerProvider() : (WebBillViewerProvider) RttiUtil.instance(cls.trim());
		}
		return provider;
	}

	private static WebClient client(String clientID, boolean create) {
		return provider().client(clientID == null ? "" : clientID, create);
	}

	public static IBillViewer findViewer(String clientID, String viewID) {
		WebClient c = client(clientID, false);
		return c == null ? null : c.findViewer(viewID);
	}

	/** The active viewer of the client's context if it is viewID's (viewID null: whichever), else null. */
	public static IBillViewer checkoutActiveBillViewer(String clientID, String contextID, String viewID) {
		WebClient c = client(clientID, false);
		IBillViewer v = c == null ? null : c.getActiveViewer(contextID);
		return v != null && (viewID == null || viewID.equals(v.getViewID())) ? v : null;
	}

	/** Keeps the viewer (activate: as the active one of its Env's context). */
	static void add(IBillViewer viewer, boolean activate) {
		Env env = viewer.getEnv();
		client(env.getClientID(), true).add(viewer, env.getContextID(false), activate);
	}

	/** Drops the viewer, and its client when it holds no other. */
	static void remove(IBillViewer viewer) {
		String id = viewer.getEnv().getClientID();
		WebClient c = client(id, false);
		if (c != null && c.remove(viewer)) {
			provider().drop(id == null ? "" : id);
		}
	}
}
