package com.bokesoft.myerp.mid.proxy.core;

import com.bokesoft.myerp.common.intf.IContext;

/** Told of the server's logins (MidSrvRFC.RFC_LISTENER). */
public interface IRfcListener {
	/** A session is made: its DSN session ID, before the context's Env takes it. */
	void login(IContext context, String dsnSessionID);
}
