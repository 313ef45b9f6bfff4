package com.bokesoft.myerp.common.midproxy;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** The middle tier as an RMI object: RMIDispatchServer binds it in its registry under NAME. */
public interface IRMIDispatch extends Remote {
	String NAME = "RMIDispatch";

	Response execute(Request.Call call) throws RemoteException;
}
