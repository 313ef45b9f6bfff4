/*
 * Keeps each web client in the HTTP session of the request carried by the current context, under
 * "__WebClient_" plus the client ID. Every access finds that session through ContextUtil.get().
 * When there is no context or no request, reads return null and writes and removals do nothing.
 * containsKey goes through getClient, so it answers only for the current request's session.
 */
package test.web;

import com.bokesoft.myerp.common.ContextUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.IWebBillViewerProvider;
import com.bokesoft.myerp.common.intf.IWebClient;
import com.bokesoft.myerp.mid.web.billui.WebBillViewerProvider;
import com.bokesoft.myerp.mid.web.billui.WebClient;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class TestWebBillViewerProvider extends WebBillViewerProvider implements IWebBillViewerProvider, Runnable {

	private HttpSession getSession() {
		IContext context = ContextUtil.get();
		if (context == null || context.getRequest() == null) {
			return null;
		}
		// getSession(true) creates a session when the request has none, so setClient can store a
		// client on a first request.
		HttpSession session = ((HttpServletRequest) context.getRequest()).getSession(true);
		return session;
	}

	@Override
	public IWebClient getClient(String clientID) {
		HttpSession session = this.getSession();
		if (session == null) {
			return null;
		}

		// E.g. client ID abc is looked up under __WebClient_abc; the cast expects whatever is
		// stored there to be an IWebClient.
		IWebClient client = (IWebClient)session.getAttribute("__WebClient_" + clientID);
		return client;
	}

	@Override
	protected void setClient(String clientID, WebClient webClient) {
		HttpSession session = this.getSession();
		if (session == null) {
			return;
		}

		session.setAttribute("__WebClient_" + clientID, webClient);
	}

	@Override
	protected void removeClient(String clientID) {
		HttpSession session = this.getSession();
		if (session == null) {
			return;
		}

		session.removeAttribute("__WebClient_" + clientID);
	}

	@Override
	protected boolean containsKey(String clientID) {
		// A null client ID returns false without a lookup.
		if (clientID != null && this.getClient(clientID) != null) {
			return true;
		}

		return false;
	}

	@Override
	public void run() {
	}
}
