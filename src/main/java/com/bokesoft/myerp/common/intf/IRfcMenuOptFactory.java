package com.bokesoft.myerp.common.intf;

/** Makes the menu reader of a context (invoke bundle: intf.IRfcMenuOptFactory). */
public interface IRfcMenuOptFactory {
	IRfcMenuOpt createRfcMenuOpt(IContext context);
}
