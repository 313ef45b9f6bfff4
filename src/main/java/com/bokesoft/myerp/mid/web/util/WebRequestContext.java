/*
 * Wraps one servlet request and response as a middle-tier context: parameters, the request object
 * and the context name come from the request, and text and cookies go to the response. The written
 * flag records the first write, so callers can tell whether the request should go on.
 */
package com.bokesoft.myerp.mid.web.util;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

/** The context of one web request: the middle tier's context with the servlet request and response. */
public class WebRequestContext extends MBillContext {
	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private boolean written;

	public WebRequestContext(Env env, HttpServletRequest request, HttpServletResponse response) {
		super(env);
		this.request = request;
		this.response = response;
		if (request != null) {
			// Copies the client's address into the context, where getRemoteAddr later reads it.
			setRemoteAddr(request.getRemoteAddr());
		}
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	/** Whether something was written to the response. */
	public boolean isWritten() {
		return written;
	}

	@Override
	public Object getParameter(String name) {
		return request == null ? null : request.getParameter(name);
	}

	@Override
	public Object getRequest() {
		return request;
	}

	@Override
	public void write(String s) {
		if (response == null) {
			return;
		}
		try {
			// Only the first write sets the content type; later writes append to the same writer.
			if (!written) {
				response.setContentType("text/html;charset=UTF-8");
			}
			response.getWriter().write(s);
			// Set only after the writer took the text, so a failed write leaves the flag
			// unchanged.
			written = true;
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
	}

	/** The cookie <service>.name, for the whole host, kept a year. */
	@Override
	public void setCookie(String name, String value) {
		if (response != null) {
			// The context path loses its leading slash: under "/erp" the name "SID" becomes
			// "erp.SID", and at the root context ".SID".
			Cookie c = new Cookie(request.getContextPath().replaceFirst("^/", "") + "." + name, value);
			c.setPath("/");
			// 365 days in seconds, 31,536,000.
			c.setMaxAge(365 * 24 * 60 * 60);
			response.addCookie(c);
		}
	}

	@Override
	public String getContextName() {
		return request == null ? null : request.getContextPath();
	}
}
