package com.bokesoft.myerp.common.midproxy;

/** Makes the transport for each Request when Request.FACTORY is set. */
public interface RequestFactory {
	RequestImpl createImpl();
}
