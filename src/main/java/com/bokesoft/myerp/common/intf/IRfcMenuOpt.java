package com.bokesoft.myerp.common.intf;

/** The menu of the context's operator. */
public interface IRfcMenuOpt {
	/** The menu XML (<all><menu ...><item key=.../>...), only what the operator's role may open. */
	String getAllMenuByOperator() throws Throwable;
}
