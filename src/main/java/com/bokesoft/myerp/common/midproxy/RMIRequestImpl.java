package com.bokesoft.myerp.common.midproxy;

import java.net.InetSocketAddress;
import java.rmi.registry.LocateRegistry;

/** The RMI transport: the call goes to the IRMIDispatch of the registry at "[rmi://]host:port". */
public class RMIRequestImpl extends RequestImpl {
	private final String server;

	/** To Env.getGServer(). */
	public RMIRequestImpl() {
		this(null);
	}

	public RMIRequestImpl(String server) {
		this.server = server;
	}

	@Override
	public Response request(Request request) throws Exception {
		InetSocketAddress a = BIORequestImpl.address(server != null ? server : Env.getGServer(), "server.rmi.port");
		IRMIDispatch d = (IRMIDispatch) LocateRegistry.getRegistry(a.getHostString(), a.getPort())
				.lookup(IRMIDispatch.NAME);
		return d.execute(request.getCall());
	}
}
