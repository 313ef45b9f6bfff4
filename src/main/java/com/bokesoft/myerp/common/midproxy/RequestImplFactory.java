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
		case DEFAULT:
			return new DefaultRequestImpl();
		default:
			return createRequestImpl(Env.getGServer());
		}
	}

	/** The transport for a server address; an empty one means this JVM. */
	public static RequestImpl createRequestImpl(String server) {
		if (server == null || server.length() == 0) {
			return new DefaultRequestImpl();
		}
		throw new UnsupportedOperationException("no transport for " + server);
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
