package com.bokesoft.myerp.mid.dispatch;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import com.bokesoft.myerp.common.midproxy.IRMIDispatch;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.midproxy.Response;
import com.bokesoft.myerp.exception.BKException;

/** The RMI server of RMIRequestImpl: a registry and the IRMIDispatch object on one port. */
public class RMIDispatchServer implements IRMIDispatch {
	/** The exported servers, kept reachable while the JVM runs. */
	private static final List<RMIDispatchServer> SERVERS = new ArrayList<RMIDispatchServer>();

	@Override
	public Response execute(Request.Call call) {
		return DispatchCenter.execute(call);
	}

	/** Serves on the port args[0], else server.rmi.port, until the JVM ends; returns once bound. */
	public static void main(String[] args) {
		int port = BIODispatchServer.port(args, "server.rmi.port");
		try {
			Registry registry = LocateRegistry.createRegistry(port);
			RMIDispatchServer server = new RMIDispatchServer();
			registry.rebind(NAME, UnicastRemoteObject.exportObject(server, port));
			synchronized (SERVERS) {
				SERVERS.add(server);
			}
		} catch (RemoteException e) {
			throw BKException.dealEx(e);
		}
		System.out.println("RMI dispatch server on port " + port);
	}
}
