package com.bokesoft.myerp.mid.web.util;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.BillMidLib.MBillDoc;
import com.bokesoft.myerp.mid.web.billui.BillViewer2HTML;

/** A bill's form for a portal page: the document is loaded by its filters in the context, then drawn as HTML. */
public class PortalFormLayout {
	private final BillDocument doc;

	public PortalFormLayout(BillDocument doc) {
		this.doc = doc;
	}

	public String doRender(MBillContext context) {
		MBillDoc.loadObject(context, doc);
		BillViewer viewer = new BillViewer(null, doc);
		viewer.show(false, false);
		return "<div class=\"portal\">" + BillViewer2HTML.billViewer2HTML(viewer, false) + "</div>";
	}
}
