package com.bokesoft.myerp.common.datatype;

/** The same conversions as VarUtil, under the name older callers use. */
public class VariantConvertor {
	public static int toInt(Object o) {
		return VarUtil.toInt(o);
	}

	public static double toDouble(Object o) {
		return VarUtil.toDouble(o);
	}

	public static boolean toBoolean(Object o) {
		return VarUtil.toBoolean(o);
	}
}
