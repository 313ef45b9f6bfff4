package com.bokesoft.myerp.common;

/**
 * Global switches that launchers and tests set before the framework starts.
 */
public class DataConstant {
	public static boolean USESESSION = true;
	public static boolean ISDEBUG = false;
	public static boolean STARTWITHAPP = false;
	public static boolean SHOWMONITOR = false;
	public static boolean isNewDesigner = false;
	public static boolean isMidDevClassLoader = false;
}
