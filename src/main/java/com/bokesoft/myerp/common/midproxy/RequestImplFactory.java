package com.bokesoft.myerp.common.midproxy;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/** Makes transports. */
public class RequestImplFactory {
	private static boolean urlHandlerSet;

	/** The transport that Request.TYPE names. */
	public static RequestImpl createRequestImpl() {
		switch (Request.TYPE) {
		case BIO:
			return new BIORequestImpl();
		case RMI:
			return new RMIRequestImpl();
		case HTTP:
			return new HttpRequestImpl();
		default:
			return new DefaultRequestImpl();
		}
	}

	/**
	 * The transport for a server address: http(s)://host:port[/context] HTTP, rmi://host:port RMI,
	 * bio://host:port or host:port BIO; an empty one means this JVM.
	 */
	public static RequestImpl createRequestImpl(String server) {
		String s = server == null ? "" : server.trim().toLowerCase();
		if (s.isEmpty()) {
			return new DefaultRequestImpl();
		} else if (s.startsWith("http://") || s.startsWith("https://")) {
			return new HttpRequestImpl(server);
		} else if (s.startsWith("rmi://")) {
			return new RMIRequestImpl(server);
		}
		return new BIORequestImpl(server);
	}

	/**
	 * Lets java.net.URL read the bio:// and rmi:// server addresses of the settings; such a URL
	 * names a server and opens no connection itself.
	 */
	public static synchronized void initURLHandler() {
		if (urlHandlerSet) {
			return;
		}
		URL.setURLStreamHandlerFactory(protocol -> "bio".equals(protocol) || "rmi".equals(protocol)
				? new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						throw new IOException("a " + u.getProtocol() + " address opens through its RequestImpl");
					}
				}
				: null);
		urlHandlerSet = true;
	}
}
