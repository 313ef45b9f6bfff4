package com.bokesoft.myerp.mid.web.billui;

import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billui.BillUIForm;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.billui.IBillViewerMgr;
import com.bokesoft.myerp.common.EControlType;
import com.bokesoft.myerp.common.ui.IBillViewer;
import com.bokesoft.myerp.common.ui.IChildForm;

/**
 * The web tier's viewer manager: it shows nothing (the client draws the JSON), it keeps its viewers
 * in WebBillViewerContainer from their making to their closing; a form shown becomes its
 * context's active one.
 */
public class WebBillViewerMgr implements IBillViewerMgr {
	private static final WebBillViewerMgr INSTANCE = new WebBillViewerMgr();

	public static WebBillViewerMgr instance() {
		return INSTANCE;
	}

	@Override
	public void addViewer(IBillViewer viewer) {
		WebBillViewerContainer.add(viewer, false);
	}

	@Override
	public void removeViewer(IBillViewer viewer) {
		WebBillViewerContainer.remove(viewer);
	}

	@Override
	public void showChildForm(IChildForm form) {
		activeChildForm(form);
	}

	/** No one waits on a web client: the conditions are confirmed as they stand (its button); the client may set them again. */
	@Override
	public void showModalForm(IChildForm form) {
		BillViewer v = ((BillUIForm) form).getBillViewer();
		for (BillMetaField f : v.getMetaTable().HeadFields.values()) {
			if (f.ControlType == EControlType.etBUTTON) {
				v.setValue(f.Key, true, false, "ok");
				return;
			}
		}
	}

	@Override
	public void activeChildForm(IChildForm form) {
		WebBillViewerContainer.add(((BillUIForm) form).getBillViewer(), true);
	}

	/** A viewer's own form closed: it goes; a condition form closed: its viewer is active again. */
	@Override
	public void closeChildForm(IChildForm form) {
		BillViewer v = ((BillUIForm) form).getBillViewer();
		if (form == v.getBillUIForm()) {
			WebBillViewerContainer.remove(v);
		} else {
			WebBillViewerContainer.add(v, true);
		}
	}
}
