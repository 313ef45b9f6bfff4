package com.bokesoft.myerp.mid.dispatch;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import com.bokesoft.myerp.common.ByteUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.web.util.WebFilter;

/**
 * The socket server of BIORequestImpl: each connection brings one serialized Call (ended by the
 * client's half-close) and takes back the serialized Response, in a thread of its own.
 */
public class BIODispatchServer {
	/** Serves on the port args[0], else server.bio.port, until the JVM ends; returns once listening. */
	public static void main(String[] args) {
		int port = port(args, "server.bio.port");
		ServerSocket ss;
		try {
			ss = new ServerSocket(port);
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
		new Thread(() -> {
			while (true) {
				try {
					Socket s = ss.accept();
					new Thread(() -> serve(s), "BIODispatch-" + s.getRemoteSocketAddress()).start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "BIODispatchServer-" + port).start();
		System.out.println("BIO dispatch server on port " + port);
	}

	private static void serve(Socket s) {
		try (s) {
			s.getOutputStream().write(WebFilter.answer(ByteUtil.getBytes(s.getInputStream())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The port args[0], else the config key's. */
	static int port(String[] args, String key) {
		return VarUtil.toInt(args != null && args.length > 0 ? args[0] : SharedBundle.getProperties(key));
	}
}
