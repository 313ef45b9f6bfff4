package com.bokesoft.myerp.mid.web.billui;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billui.BillViewer;

/** A web viewer (of WebBillViewerMgr) made from its document alone. */
public class DevBillViewer extends BillViewer {
	public DevBillViewer(BillDocument doc) {
		super(WebBillViewerMgr.instance(), doc);
	}
}
