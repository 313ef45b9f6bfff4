package com.bokesoft.myerp.mid.web.util;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import com.bokesoft.myerp.common.ByteUtil;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.midproxy.RequestType;
import com.bokesoft.myerp.common.midproxy.Response;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.BillMidLib.MBillMetaData;
import com.bokesoft.myerp.mid.dispatch.DispatchCenter;

/**
 * The web app's entry to the middle tier: a POST to REQUEST_PATH carries a serialized
 * Request.Call (HttpRequestImpl) and gets the serialized Response; other requests go on.
 */
public class WebFilter implements Filter {
	public static final String REQUEST_PATH = "/request";
	public static final String CONTENT_TYPE = "application/x-java-serialized-object";

	/** Prepares the middle tier: its own requests run in this JVM, and the metadata is loaded. */
	public static void init() {
		Request.TYPE = RequestType.DEFAULT;
		MBillMetaData.getBillMetaData();
	}

	@Override
	public void init(FilterConfig filterConfig) {
		init();
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest r = (HttpServletRequest) request;
		if ("POST".equals(r.getMethod()) && r.getRequestURI().equals(r.getContextPath() + REQUEST_PATH)) {
			byte[] b = answer(ByteUtil.getBytes(request.getInputStream()));
			response.setContentType(CONTENT_TYPE);
			response.setContentLength(b.length);
			response.getOutputStream().write(b);
		} else {
			chain.doFilter(request, response);
		}
	}

	/** Runs a serialized call; the serialized Response (an answer that can't be serialized is sent as its error). */
	public static byte[] answer(byte[] call) {
		Response r = DispatchCenter.execute((Request.Call) ByteUtil.toObject(call));
		try {
			return ByteUtil.toBytes(r);
		} catch (BKException e) {
			Response failed = new Response();
			failed.error = new BKException("the answer can't be sent: " + e.getMessage());
			return ByteUtil.toBytes(failed);
		}
	}
}
