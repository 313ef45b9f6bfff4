package com.bokesoft.myerp.common.midproxy;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.bokesoft.myerp.common.ByteUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.web.util.WebFilter;

/**
 * The HTTP transport: POSTs the serialized Call to the WebFilter of the web app at
 * "http://host:port[/context]" and reads the serialized Response.
 */
public class HttpRequestImpl extends RequestImpl {
	private final String server;

	/** To Env.getGServer(), with Env.getGService() as the context path. */
	public HttpRequestImpl() {
		this(null);
	}

	public HttpRequestImpl(String server) {
		this.server = server;
	}

	@Override
	public Response request(Request request) throws IOException {
		URL url = new URL(url());
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", WebFilter.CONTENT_TYPE);
		try (OutputStream os = c.getOutputStream()) {
			os.write(ByteUtil.toBytes(request.getCall()));
		}
		if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new BKException("HTTP " + c.getResponseCode() + " from " + url);
		}
		return (Response) ByteUtil.toObject(ByteUtil.getBytes(c.getInputStream()));
	}

	/**
	 * The server (else localhost at server.web.port); when it names no path, the service (else
	 * server.web.context) is the context path; then the WebFilter's request path.
	 */
	private String url() throws IOException {
		String s = server != null ? server : Env.getGServer();
		if (StringUtil.isBlankOrNull(s)) {
			s = "http://localhost:" + SharedBundle.getProperties("server.web.port");
		}
		s = s.trim().replaceAll("/+$", "");
		if (new URL(s).getPath().isEmpty()) {
			String service = Env.getGService();
			s += StringUtil.isBlankOrNull(service) ? SharedBundle.getProperties("server.web.context")
					: "/" + service.trim().replaceAll("^/+", "");
		}
		return s + WebFilter.REQUEST_PATH;
	}
}
