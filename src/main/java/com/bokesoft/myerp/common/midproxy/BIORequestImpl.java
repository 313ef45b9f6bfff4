package com.bokesoft.myerp.common.midproxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.bokesoft.myerp.common.ByteUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.datatype.VarUtil;

/**
 * The socket transport: one connection per call to the BIODispatchServer at "host:port" (or
 * "bio://host:port"), the serialized Call out and the serialized Response back.
 */
public class BIORequestImpl extends RequestImpl {
	private final String server;

	/** To Env.getGServer(). */
	public BIORequestImpl() {
		this(null);
	}

	public BIORequestImpl(String server) {
		this.server = server;
	}

	@Override
	public Response request(Request request) throws IOException {
		InetSocketAddress a = address(server != null ? server : Env.getGServer(), "server.bio.port");
		try (Socket s = new Socket(a.getHostString(), a.getPort())) {
			s.getOutputStream().write(ByteUtil.toBytes(request.getCall()));
			s.shutdownOutput();
			return (Response) ByteUtil.toObject(ByteUtil.getBytes(s.getInputStream()));
		}
	}

	/**
	 * Host and port of an address "[scheme://]host[:port][/...]"; localhost and the port of the
	 * config key fill in what it lacks.
	 */
	static InetSocketAddress address(String server, String portKey) {
		String s = server == null ? "" : server.trim().replaceFirst("^\\w+://", "");
		if (s.indexOf('/') >= 0) {
			s = s.substring(0, s.indexOf('/'));
		}
		int colon = s.lastIndexOf(':');
		String host = colon < 0 ? s : s.substring(0, colon);
		int port = VarUtil.toInt(colon < 0 ? SharedBundle.getProperties(portKey) : s.substring(colon + 1));
		return InetSocketAddress.createUnresolved(host.isEmpty() ? "localhost" : host, port);
	}
}
