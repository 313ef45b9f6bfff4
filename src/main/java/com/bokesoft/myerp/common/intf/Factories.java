package com.bokesoft.myerp.common.intf;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.exception.BKException;

/** Creates the plug-in implementations that the invoke bundle names (intf.Interface=class), else the defaults. */
public class Factories {
	private static Class<?> implOf(Class<?> intf, Class<?> def) throws ClassNotFoundException {
		String cls = SharedBundle.getInvoke().getProperty("intf." + intf.getSimpleName());
		return cls == null ? def : Class.forName(cls.trim());
	}

	/** args: the constructor's parameter types (Class[]) and its arguments (Object[]). */
	public static IBillDocument createBillDocument(Object[] args) {
		try {
			return (IBillDocument) implOf(IBillDocument.class, BillDocument.class)
					.getConstructor((Class<?>[]) args[0]).newInstance((Object[]) args[1]);
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}

	/** The IDataCache that intf.IDataCache names, else DataCache (arg: unused, always null). */
	public static IDataCache createDateCache(Object arg) {
		try {
			return (IDataCache) implOf(IDataCache.class, com.bokesoft.myerp.common.DataCache.class).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}
}
