package com.bokesoft.myerp.common.intf;

/** A plug-in's answer to a framework call it hooks; null lets the framework go on with its own work. */
public enum IntfType {
	/** The plug-in did the work: the framework skips its own. */
	INTERCEPT
}
