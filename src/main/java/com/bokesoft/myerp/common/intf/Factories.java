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

	/** The IBillDocIndexerInvoker that intf.IBillDocIndexerInvoker names, else the search index's own (arg: unused). */
	public static IBillDocIndexerInvoker createBillDocIndexerInvoker(Object arg) {
		return (IBillDocIndexerInvoker) create(IBillDocIndexerInvoker.class, com.bokesoft.myerp.soa.se.IndexerInvoker.class);
	}

	/** The IBillViewerIndexerInvoker that intf.IBillViewerIndexerInvoker names, else the search index's own (arg: unused). */
	public static IBillViewerIndexerInvoker createBillViewerIndexerInvoker(Object arg) {
		return (IBillViewerIndexerInvoker) create(IBillViewerIndexerInvoker.class, com.bokesoft.myerp.soa.se.IndexerInvoker.class);
	}

	/** The document store that intf.IBillDocStore names; null when none is set (arg: unused). */
	public static IBillDocStore createBillDocStore(Object arg) {
		return (IBillDocStore) create(IBillDocStore.class, null);
	}

	/** The IAttachmentMgr that intf.IAttachmentMgr names, else the files under server.path (arg: unused). */
	public static IAttachmentMgr createAttachmentMgr(Object arg) {
		return (IAttachmentMgr) create(IAttachmentMgr.class, com.bokesoft.myerp.mid.attachment.AttachmentMgr.class);
	}

	/** The IRfcMenuOptFactory that intf.IRfcMenuOptFactory names; null when none is set (arg: unused). */
	public static IRfcMenuOptFactory createRfcMenuOptFactory(Object arg) {
		return (IRfcMenuOptFactory) create(IRfcMenuOptFactory.class, null);
	}

	/** The IBillViewerMgr that intf.IBillViewerMgr names, else mgr. */
	public static com.bokesoft.myerp.billui.IBillViewerMgr createBillViewerMgr(com.bokesoft.myerp.mid.web.billui.WebBillViewerMgr mgr) {
		Object m = create(com.bokesoft.myerp.billui.IBillViewerMgr.class, null);
		return m == null ? mgr : (com.bokesoft.myerp.billui.IBillViewerMgr) m;
	}

	/** The IBillViewer that intf.IBillViewer names, else BillViewer; args as createBillDocument's. */
	public static com.bokesoft.myerp.common.ui.IBillViewer createBillViewer(Object[] args) {
		try {
			return (com.bokesoft.myerp.common.ui.IBillViewer) implOf(com.bokesoft.myerp.common.ui.IBillViewer.class,
					com.bokesoft.myerp.billui.BillViewer.class).getConstructor((Class<?>[]) args[0]).newInstance((Object[]) args[1]);
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}

	private static Object create(Class<?> intf, Class<?> def) {
		try {
			Class<?> c = implOf(intf, def);
			return c == null ? null : c.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}
}
